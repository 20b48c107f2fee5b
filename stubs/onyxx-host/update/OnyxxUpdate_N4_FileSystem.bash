#!/bin/bash
# Stand-in for the Onyxx file-system update step "FileSystem": only writes the system version the driver expects.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_FileSystem.bash &".
# Writes 1.0.21 (DRIVER_FS_VERSION_* in BOnyxxNetwork) into <tree>/platform/version; tree: $ONYXX_TREE
# (default /home/niagara/shared/mp/). Then writes complete/failed into FileSystemProcess.txt.
cd "$(dirname "$0")" || exit 1
T=${ONYXX_TREE:-/home/niagara/shared/mp}; T=${T%/}
r=failed
printf 1.0.21 > "$T/platform/version~" && mv -f "$T/platform/version~" "$T/platform/version" && r=complete
echo "$(date '+%F %T') FileSystem: $T/platform/version 1.0.21: $r" >> /opt/niagara/lib/updateLogs/FileSystem/FileSystemStructure.log
echo $r > FileSystemProcess.txt~ && mv -f FileSystemProcess.txt~ FileSystemProcess.txt
