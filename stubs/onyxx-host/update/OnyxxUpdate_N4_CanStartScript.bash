#!/bin/bash
# Stand-in for the Onyxx file-system update step "CanStartScript": changes nothing, only reports completion.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_CanStartScript.bash &".
cd "$(dirname "$0")" || exit 1
echo "$(date '+%F %T') CanStartScript: stand-in, nothing changed: complete" >> /opt/niagara/lib/updateLogs/FileSystem/CanStartScript.log
echo complete > CanStartScriptProcess.txt~ && mv -f CanStartScriptProcess.txt~ CanStartScriptProcess.txt
