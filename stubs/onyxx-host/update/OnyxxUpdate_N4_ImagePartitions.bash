#!/bin/bash
# Stand-in for the Onyxx file-system update step "ImagePartitions": changes nothing, only reports completion.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_ImagePartitions.bash &".
cd "$(dirname "$0")" || exit 1
echo "$(date '+%F %T') ImagePartitions: stand-in, nothing changed: complete" >> /opt/niagara/lib/updateLogs/FileSystem/ImagePartition.log
echo complete > ImagePartitionProcess.txt~ && mv -f ImagePartitionProcess.txt~ ImagePartitionProcess.txt
