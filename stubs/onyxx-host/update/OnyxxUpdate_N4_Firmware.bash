#!/bin/bash
# Stand-in for the Onyxx chip flashing tool: flashes nothing, writes the version the driver expects for the chip.
# Run by BOnyxxChipFirmwareUpdateJob as "/bin/bash /tmp/resources/Firmware/OnyxxUpdate_N4_Firmware.bash".
# Reads parameters.txt next to it (DeviceName:, CanID:, ChipID:, LogName: ) and writes complete/failed into
# <DeviceName>_<CanID>_<ChipID>_Process.txt there, a line into /opt/niagara/lib/updateLogs/Firmware/<LogName>.
# Controller tree: $ONYXX_TREE (default /home/niagara/shared/mp/, the network's default networkPath).
set -u
cd "$(dirname "$0")" || exit 1
T=${ONYXX_TREE:-/home/niagara/shared/mp}; T=${T%/}
get() { sed -n "s/^$1: *//p" parameters.txt | tr -d '\r'; }
dev=$(get DeviceName); can=$(get CanID); chip=$(get ChipID)
# chip -> subsystem and the version the driver expects (devices/BOnyxx{414,514,534,Xm34}Device.java)
case $dev:$chip in
  Onyxx_414:1 | Onyxx_514:1) s=ld v=1.1.8 ;;
  Onyxx_414:3 | Onyxx_514:3) s=ao v=1.1.19 ;;
  Onyxx_414:5 | Onyxx_514:5) s=u1 v=1.1.8 ;;
  Onyxx_534:1 | Onyxx_Xm34:1) s=ld v=1.0.8 ;;
  Onyxx_534:2 | Onyxx_Xm34:2) s=do v=1.0.3 ;;
  Onyxx_534:3 | Onyxx_Xm34:3) s=ao v=1.0.6 ;;
  Onyxx_534:5 | Onyxx_Xm34:5) s=u1 v=1.0.6 ;;
  Onyxx_534:6 | Onyxx_Xm34:6) s=u9 v=1.0.6 ;;
  *) s= v= ;;
esac
f=$T/onyxx_$can/${s}_subsystem/version
r=failed
if [ -n "$s" ] && [ -d "$T/onyxx_$can" ] && mkdir -p "${f%/*}" && printf %s "$v" > "$f~" && mv -f "$f~" "$f"; then
  r=complete
fi
echo "$(date '+%F %T') $dev $can chip $chip -> ${s:-?}_subsystem $v: $r" | tee -a "/opt/niagara/lib/updateLogs/Firmware/$(get LogName)"
p=${dev}_${can}_${chip}_Process.txt
echo $r > "$p~" && mv -f "$p~" "$p"
