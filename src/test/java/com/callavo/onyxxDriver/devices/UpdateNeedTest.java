/*
 * Builds a TestStation per product, writes subsystem version files into the controller folders
 * before start, and calls each device type's own check method. Each check fills a list of
 * UpdateParams, and text flattens that list to type, CAN ID and chip ID. The expected strings show
 * which chips were judged out of date against the versions listed in the test's comments. The 534
 * case also adds and pings a remote XM device through the command interface, so both a local and a
 * remote check run against separate folders.
 */
package com.callavo.onyxxDriver.devices;

import static org.junit.Assert.assertEquals;

import com.callavo.onyxxDriver.TestStation;
import com.callavo.onyxxDriver.update.UpdateParams;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

/** Which chips each device type reports for runOnyxxUpdates, from its subsystems' version files. */
public class UpdateNeedTest
{
    private TestStation t;

    @After
    public void stop()
    {
        if (t != null) t.close();
    }

    @Test
    public void eachTypeReportsTheChipsWhoseVersionIsNotTheDriversOne() throws Exception
    {
        // 414 and 514: chip 1 ld 1.1.8, 3 ao 1.1.19, 5 u1 1.1.8; a missing file reads as 0.0.9
        t = new TestStation("Onyxx 414");
        t.file("onyxx_123456/ld_subsystem/version", "1.1.8");
        t.file("onyxx_123456/ao_subsystem/version", "1.1.18");
        t.start();
        ArrayList<UpdateParams> need = new ArrayList<>();
        ((BOnyxx414Device)main()).check414UpdateNeed(need);
        // 414: ld matches 1.1.8; ao at 1.1.18 is not 1.1.19, so chip 3 is listed; u1 has no file
        // and reads 0.0.9, so chip 5 is listed too.
        assertEquals("onyxxDriver:Onyxx414Device 123456 3, onyxxDriver:Onyxx414Device 123456 5", text(need));
        t.close();

        t = new TestStation("Onyxx 514 APC-DP");
        t.file("onyxx_123456/ld_subsystem/version", "1.0.8");
        t.file("onyxx_123456/ao_subsystem/version", "1.1.19");
        t.file("onyxx_123456/u1_subsystem/version", "1.1.8");
        t.start();
        need.clear();
        ((BOnyxx514Device)main()).check514UpdateNeed(need);
        // 514: only ld differs, 1.0.8 against 1.1.8, so only chip 1 is listed.
        assertEquals("onyxxDriver:Onyxx514Device 123456 1", text(need));
        t.close();

        // 534 and XM: chip 1 ld 1.0.8, 2 do 1.0.3, 3 ao 1.0.6, 5 u1 1.0.6, 6 u9 1.0.6 (do and ao not mixed up)
        t = new TestStation("Onyxx 534 VAV");
        // Each row is subsystem, local version, remote version; a null local version leaves that
        // file unwritten on the local controller.
        String[][] files = { { "ld", "1.0.8", "1.0.8" }, { "do", "1.0.3", "1.0.2" }, { "ao", "1.0.5", "1.0.6" },
                             { "u1", "1.0.6", "1.0.5" }, { "u9", null, "1.0.6" } };
        for (String[] f : files)
        {
            if (f[1] != null) t.file("onyxx_123456/" + f[0] + "_subsystem/version", f[1]);
            t.file("onyxx_654321/" + f[0] + "_subsystem/version", f[2]);
        }
        t.start();
        // The remote device is added, given its folder and pinged before the checks run.
        t.cmd("add /Drivers/OnyxxNetwork Remote onyxxDriver:OnyxxXm34Device");
        t.cmd("set /Drivers/OnyxxNetwork/Remote devicePath onyxx_654321/");
        t.cmd("invoke /Drivers/OnyxxNetwork/Remote ping");
        need.clear();
        ((BOnyxx534Device)main()).check534UpdateNeed(need);
        // Local 534: ld and do match; ao at 1.0.5 is not 1.0.6 (chip 3); u1 matches; u9 is missing
        // and reads 0.0.9 (chip 6).
        assertEquals("onyxxDriver:Onyxx534Device 123456 3, onyxxDriver:Onyxx534Device 123456 6", text(need));
        need.clear();
        ((BOnyxxXm34Device)t.get("/Drivers/OnyxxNetwork/Remote")).checkXMUpdateNeed(need);
        // Remote XM: do at 1.0.2 is not 1.0.3 (chip 2), ao matches 1.0.6, and u1 at 1.0.5 is not
        // 1.0.6 (chip 5); listing chip 2 but not 3 shows each of do and ao was compared with its
        // own version.
        assertEquals("onyxxDriver:OnyxxXm34Device 654321 2, onyxxDriver:OnyxxXm34Device 654321 5", text(need));
    }

    private BOnyxxDevice main() { return (BOnyxxDevice)t.get("/Drivers/OnyxxNetwork/MainOnyxxDevice"); }

    private static String text(List<UpdateParams> need)
    {
        // Joins in list order, so the expected strings also pin the order in which chips are
        // reported.
        return need.stream().map(u -> u.getDeviceType() + " " + u.getCanID() + " " + u.getChipID()).collect(Collectors.joining(", "));
    }
}
