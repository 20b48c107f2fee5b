/*
 * Scans a device's folder under the network path and turns the point folders it finds into sorted
 * BOnyxxPointEntry children of this job. Only the a0, d0, ui and vav subfolders of the device
 * folder are read. Each point folder name is split on '.' into a type letter and a zero-based
 * address. The exception is ui when the firmware compares equal to 1.0.3: there the position in
 * the listing gives the address. Entries gather in a local Array and are added only after the
 * whole scan, so an early return or exception leaves the job with no children.
 */
package com.callavo.onyxxDriver.jobs;

import com.callavo.onyxxDriver.enums.BIoTypeEnum;
import com.callavo.onyxxDriver.learn.BOnyxxPointEntry;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.point.BOnyxxPointDeviceExt;

import java.io.File;
import java.util.Comparator;

import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *
 * Checks for any files in the file system that match an Onyxx Point
 *
 */
@NiagaraType
public class BOnyxxPointDiscoveryJob
        extends BSimpleJob
{
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxPointDiscoveryJob.class);

    public BOnyxxPointDiscoveryJob() {}
    /**
     * Binds the job to the point extension whose network and device supply the paths. The
     * no-argument constructor leaves this null, and run then throws before doing anything.
     */
    public BOnyxxPointDiscoveryJob(BOnyxxPointDeviceExt ext)
    {
        this.ext = ext;
    }

    public void run(Context cx)
    {
        if (ext == null) {
            throw new IllegalStateException("Must submit thru OnyxxPointDeviceExt.submitDiscoveryJob()");
        }

        log().start("Point discovery");
        // Removes the job's dynamic children, such as entries from an earlier run, so repeated
        // discovery does not stack duplicates.
        removeAll();
        progress(0);

        String networkPath = ext.getOnyxxNetwork().getNetworkPath();
        String devicePath = ext.getOnyxxDevice().getDevicePath();
        // The network path and device path are concatenated directly. If the result is not an
        // existing folder, the else branch at the end reports the device path as unset.
        File deviceDirectory = new File(networkPath + devicePath);
        if (deviceDirectory.exists() && deviceDirectory.isDirectory())
        {
            String[] subDirectoryNames = deviceDirectory.list();
            Array points = new Array();

            final String VERSION_WITH_ISSUE = "1.0.3";
            String currentVersion = ext.getOnyxxNetwork().getOnyxxSystemVersion();
            // Both version strings go through the network's numeric conversion so they compare as
            // numbers. When they are equal, ui folders switch to position-based addressing below.
            long numVerWithIssue = ext.getOnyxxNetwork().numericConvertFirmwareVersion(VERSION_WITH_ISSUE);
            long numCurVersion = ext.getOnyxxNetwork().numericConvertFirmwareVersion(currentVersion);

            for (int dirCount = 0; dirCount < subDirectoryNames.length; dirCount++)
            {
                if (new File(networkPath + devicePath + '/' + subDirectoryNames[dirCount]).isDirectory())
                {
                    File pointDirectory = new File(networkPath + devicePath + '/' + subDirectoryNames[dirCount]);
                    if (pointDirectory.exists() && pointDirectory.isDirectory())
                    {
                        String[] pointDirectoryNames = pointDirectory.list();

                        for (int pointCount = 0; pointCount < pointDirectoryNames.length; pointCount++)
                        {
                            // only the a0, d0, ui and vav directories hold points
                            if (pointDirectory.getName().equals("a0") || pointDirectory.getName().equals("d0") || pointDirectory.getName().equals("ui") || pointDirectory.getName().equals("vav")) {
                                // On the matching firmware every ui entry, file or folder, becomes
                                // a universal input addressed by its listing index. For example,
                                // the third name listed (index 2) is stored as address 3 and
                                // logged as '@ 3'.
                                if (numCurVersion == numVerWithIssue && pointDirectory.getName().equals("ui"))
                                {
                                    BOnyxxPointEntry point = new BOnyxxPointEntry();

                                    int address = pointCount;

                                    point.setPortAddress(address);

                                    point.setPointType(BIoTypeEnum.universalInput);

                                    log().success("Identified universal input @ " + (pointCount + 1));
                                    points.add(point);
                                }
                                else if (new File(networkPath + devicePath + '/' + subDirectoryNames[dirCount] + '/' + pointDirectoryNames[pointCount]).isDirectory())
                                {
                                    BOnyxxPointEntry point = new BOnyxxPointEntry();

                                    // A name such as 'a.3' splits into type 'a' and address 3,
                                    // which is stored as 4 through setPortAddress and logged as '@
                                    // 4'. A name without a '.', or with a non-numeric part after
                                    // it, throws here and ends the run.
                                    String[] ptInfo = TextUtil.split(pointDirectoryNames[pointCount], '.');
                                    int address = Integer.parseInt(ptInfo[1], 10);
                                    point.setPortAddress(address);

                                    // 't' entries under the vav directory are not discovered as points
                                    if (pointDirectory.getName().equals("vav") && ptInfo[0].charAt(0) == 't') {
                                        continue;
                                    }

                                    // Only the first character of the type part is examined, and
                                    // an unknown letter throws and stops the whole job.
                                    switch (ptInfo[0].charAt(0))
                                    {
                                        case 'a':
                                            point.setPointType(BIoTypeEnum.analogOutput);

                                            log().success("Identified analog output @ " + (address + 1));
                                            break;
                                        case 'd':
                                            point.setPointType(BIoTypeEnum.booleanOutput);

                                            log().success("Identified boolean output @ " + (address + 1));
                                            break;
                                        case 'u':
                                            point.setPointType(BIoTypeEnum.universalInput);

                                            log().success("Identified universal input @ " + (address + 1));
                                            break;
                                        case 'p':
                                            // pressure inputs only on a local VAV or APC-DP product
                                            String productStr = BOnyxxNetwork.getProductStr();
                                            // The product string comes from a static call on the
                                            // network, not from this device. When the test fails,
                                            // continue drops the entry before it is added.
                                            if(ext.getOnyxxDevice().getLocalDevice() && (productStr.contains("VAV") || productStr.contains("APC-DP"))) {
                                                point.setPointType(BIoTypeEnum.pressureInput);

                                                log().success("Identified pressure input @ " + (address + 1));
                                            } else {
                                                continue;
                                            }

                                            break;
                                        default:
                                            throw new BajaRuntimeException("Invalid path char found : " + ptInfo[0]);
                                    }

                                    points.add(point);
                                }
                            }
                        }
                    }
                    else
                    {
                        String msg = "There was an error with the point directory path";
                        BOnyxxNetwork.LOG.trace(msg);
                        log().failed(msg);
                        return;
                    }
                }
            }

            // Entries are grouped by point type using the enum's compareTo, and each group is
            // ordered by ascending stored address. So 'a.1' (stored 2) precedes 'a.2' (stored 3).
            points = points.sort(
                    new Comparator() {
                        public int compare(Object o1, Object o2) {
                            BOnyxxPointEntry p1 = (BOnyxxPointEntry)o1;
                            BOnyxxPointEntry p2 = (BOnyxxPointEntry)o2;

                            if (p1.getPointType().equals(p2.getPointType()))
                                return Integer.compare(p1.getAddress(), p2.getAddress());
                            else
                                return p1.getPointType().compareTo(p2.getPointType());

                        }
                    });

            // Loop thru, and add back in sorted order.
            for (int i = 0; i < points.size(); i++) {
                // A null name lets the component framework pick a unique slot name for each entry.
                add(null, (BOnyxxPointEntry)points.get(i));
            }

            log().success("Discovery done");
        }
        else
        {
            String msg = "The Device Path has not been set";
            BOnyxxNetwork.LOG.trace(msg);
            log().failed(msg);
        }
    }

    ////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////

    private BOnyxxPointDeviceExt ext = null;
}
