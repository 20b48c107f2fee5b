#!/bin/bash
# Stand-in for the Onyxx file-system update step "FilePermissions": changes nothing, only reports completion.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_FilePermissions.bash &".
cd "$(dirname "$0")" || exit 1
echo complete > FilePermissionsProcess.txt~ && mv -f FilePermissionsProcess.txt~ FilePermissionsProcess.txt
