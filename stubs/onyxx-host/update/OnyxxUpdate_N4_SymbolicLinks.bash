#!/bin/bash
# Stand-in for the Onyxx file-system update step "SymbolicLinks": changes nothing, only reports completion.
# Run by BOnyxxFileSystemUpdateJob as "nohup /bin/bash /tmp/resources/FileSystem/OnyxxUpdate_N4_SymbolicLinks.bash &".
cd "$(dirname "$0")" || exit 1
echo "$(date '+%F %T') SymbolicLinks: stand-in, nothing changed: complete" >> /opt/niagara/lib/updateLogs/FileSystem/SymbolicLinks.log
echo complete > SymbolicLinksProcess.txt~ && mv -f SymbolicLinksProcess.txt~ SymbolicLinksProcess.txt
