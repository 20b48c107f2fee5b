#!/bin/bash
# Stand-in for the Onyxx file-system update step "NreProperties": changes nothing, only reports completion.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_NreProperties.bash &".
cd "$(dirname "$0")" || exit 1
echo "$(date '+%F %T') NreProperties: stand-in, nothing changed: complete" >> /opt/niagara/lib/updateLogs/FileSystem/NreProperties.log
echo complete > NrePropertiesProcess.txt~ && mv -f NrePropertiesProcess.txt~ NrePropertiesProcess.txt
