#!/bin/bash
# Stand-in for the Onyxx file-system update step "FilePermissions": changes nothing, only reports completion.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_FilePermissions.bash &".
cd "$(dirname "$0")" || exit 1
echo "$(date '+%F %T') FilePermissions: stand-in, nothing changed: complete" >> /opt/niagara/lib/updateLogs/FileSystem/FilePermissions.log
echo complete > FilePermissionsProcess.txt~ && mv -f FilePermissionsProcess.txt~ FilePermissionsProcess.txt
