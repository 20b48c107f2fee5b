/*
 * Drives device and point discovery through TestStation commands, as a user would, against a
 * temporary controller tree. The run helper submits a job, waits while it is running and requires
 * that it ends in success; entries flattens the job's children into type@address or device names.
 * Device discovery is checked for which folders count as controllers, for learn and for a missing
 * network path. Point discovery is checked for order, pressure inputs only on a local VAV, a bad
 * device path and an older system version.
 */
package com.callavo.onyxxDriver.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callavo.onyxxDriver.TestStation;
import com.callavo.onyxxDriver.devices.BOnyxxDevice;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;

import org.junit.After;
import org.junit.Test;

public class DiscoveryTest
{
    private TestStation t;

    @After
    public void stop()
    {
        if (t != null) t.close();
    }

    private BJob run(String invoke) throws Exception
    {
        // The invoke command answers with the new job's ord, which is resolved against the station
        // to get the job.
        BJob job = (BJob)javax.baja.naming.BOrd.make(t.cmd(invoke)).get(t.station);
        // Polls every 50 ms for at most 100 rounds, about 5 seconds; a job still running after
        // that fails the success check.
        for (int i = 0; i < 100 && job.getJobState() == BJobState.running; i++) Thread.sleep(50);
        assertEquals(BJobState.success, job.getJobState());
        return job;
    }

    private static List<String> entries(BJob job)
    {
        List<String> list = new ArrayList<>();
        // Point entries read as type@address and device leaves as their device name; any other
        // child would fail the cast.
        for (BComponent c : job.getChildComponents())
            list.add(c instanceof BOnyxxPointEntry ? ((BOnyxxPointEntry)c).getPointType() + "@" + ((BOnyxxPointEntry)c).getAddress()
                                                  : ((BOnyxxDriverDeviceDiscoveryLeaf)c).getDeviceName());
        return list;
    }

    @Test
    public void deviceDiscoveryFindsFreshControllers_learnAddsOne() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV").start();
        // None of these four must be found: two folders with these ping contents, one folder with
        // no ping file and one plain file.
        t.file("onyxx_010000/ping_status", "5,10");
        t.file("onyxx_777777/ping_status", "5,60001");
        Files.createDirectories(t.tree.resolve("onyxx_888888"));
        t.file("onyxx_999999", "not a directory");
        BJob job = run("invoke /Drivers/OnyxxNetwork submitDiscoveryJob");
        List<String> found = entries(job);
        // Sorted, so the assertion does not depend on the order in which the job adds its leaves.
        found.sort(null);
        // Only the two fixture controllers come back, the local one marked by its suffix.
        assertEquals(List.of("onyxx_123456 ( local device )", "onyxx_654321"), found);

        BOnyxxDriverDeviceDiscoveryLeaf remote = null, local = null;
        for (BComponent c : job.getChildComponents())
            if (((BOnyxxDriverDeviceDiscoveryLeaf)c).getDeviceName().equals("onyxx_654321")) remote = (BOnyxxDriverDeviceDiscoveryLeaf)c;
            else local = (BOnyxxDriverDeviceDiscoveryLeaf)c;
        assertEquals("Onyxx Device ( local device )", local.getDiscoveryName());
        // learn takes the leaf's slot path, the parent, the new name and the type, and creates the
        // device from the leaf.
        t.cmd("learn " + remote.getSlotPath().getBody() + " /Drivers/OnyxxNetwork Remote onyxxDriver:Onyxx414Device");
        BOnyxxDevice device = (BOnyxxDevice)t.get("/Drivers/OnyxxNetwork/Remote");
        assertEquals("onyxx_654321/", device.getDevicePath());
        assertTrue(device.getStatus().isOk());
        // isExisting matches the learned device to the remote leaf only, not to the local one.
        assertTrue(remote.isExisting(device));
        assertFalse(local.isExisting(device));

        t.cmd("set /Drivers/OnyxxNetwork networkPath " + t.tree.resolve("missing"));
        // A network path that does not exist gives a successful job with no leaves.
        assertEquals(0, run("invoke /Drivers/OnyxxNetwork submitDiscoveryJob").getChildComponents().length);
    }

    @Test
    public void pointDiscoveryListsPointDirectoriesSorted_pressureOnlyOnALocalVav() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV");
        for (String dir : new String[] { "ui/u.1", "ui/u.0", "d0/d.0", "a0/a.2", "vav/p.0", "vav/t.0" })
            Files.createDirectories(t.tree.resolve("onyxx_123456/" + dir));
        t.file("onyxx_123456/ui/mode", "voltage");
        Files.createDirectories(t.tree.resolve("onyxx_654321/vav/p.0"));
        t.start();
        t.cmd("add /Drivers/OnyxxNetwork Remote onyxxDriver:OnyxxXm34Device");
        t.cmd("set /Drivers/OnyxxNetwork/Remote devicePath onyxx_654321/");

        BJob job = run("invoke /Drivers/OnyxxNetwork/MainOnyxxDevice/points submitDiscoveryJob");
        // Addresses are the folder number plus one, so u.0 is 1 and a.2 is 3; inputs come in
        // number order although u.1 was created first, and vav/t.0 gives no entry.
        assertEquals(List.of("universalInput@1", "universalInput@2", "booleanOutput@1", "analogOutput@3", "pressureInput@1"), entries(job));
        assertEquals(100, job.getProgress());
        List<String> log = job.log().getEntries();
        assertEquals("success: Discovery done", log.get(log.size() - 1));
        // The remote XM has a vav/p.0 folder, but pressure inputs are offered only on the local
        // VAV, so it yields nothing.
        assertTrue(run("invoke /Drivers/OnyxxNetwork/Remote/points submitDiscoveryJob").getChildComponents().length == 0);

        t.cmd("set /Drivers/OnyxxNetwork/Remote devicePath onyxx_555555/");
        // A device path with no folder puts this failure as the log's second entry, while the job
        // itself still ends in success, as run requires.
        assertEquals("failed: The Device Path has not been set", run("invoke /Drivers/OnyxxNetwork/Remote/points submitDiscoveryJob").log().getEntries().get(1));
        t.close();

        // a 534 without VAV has no pressure inputs; system 1.0.3 lists everything under ui as inputs
        t = new TestStation("Onyxx 534");
        // Written before start, so the station sees system version 1.0.3.
        t.file("platform/version", "1.0.3");
        t.file("onyxx_123456/ui/mode", "voltage");
        Files.createDirectories(t.tree.resolve("onyxx_123456/ui/u.0"));
        Files.createDirectories(t.tree.resolve("onyxx_123456/vav/p.0"));
        t.start();
        // vav/p.0 is skipped on a 534 without VAV, and ui holds the mode file and the u.0 folder,
        // giving two entries, @1 and @2.
        assertEquals(List.of("universalInput@1", "universalInput@2"), entries(run("invoke /Drivers/OnyxxNetwork/MainOnyxxDevice/points submitDiscoveryJob")));
    }
}
