#!/bin/bash
# Stand-in for the Onyxx file-system update step "ImagePartitions": changes nothing, only reports completion.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_ImagePartitions.bash &".
cd "$(dirname "$0")" || exit 1
echo complete > ImagePartitionProcess.txt~ && mv -f ImagePartitionProcess.txt~ ImagePartitionProcess.txt
