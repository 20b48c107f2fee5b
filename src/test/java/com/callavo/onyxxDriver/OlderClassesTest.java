/*
 * Covers the driver's older top-level classes, which sit beside fuller classes of the same type
 * name in subpackages. One test checks that the type registry binds each shared name to the
 * subpackage class while the older classes still load. The other two drive the older network,
 * device and write scheduler directly: one against a temporary controller tree, the other with a
 * point that belongs to another driver.
 */
package com.callavo.onyxxDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tridium.nrio.points.BNrioResistiveInputProxyExt;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.control.BNumericPoint;
import javax.baja.sys.Sys;

import org.junit.Test;

public class OlderClassesTest
{
    @Test
    public void aTypeNameSharedByAnOlderAndAFullerClassAnswersTheFuller()
    {
        // Each name is looked up through the Baja type registry, and assertSame on the Class
        // object proves which of the two same-named classes the registry bound to it.
        assertSame(com.callavo.onyxxDriver.network.BOnyxxNetwork.class, Sys.getType("onyxxDriver:OnyxxNetwork").getTypeClass());
        assertSame(com.callavo.onyxxDriver.devices.BOnyxxDevice.class, Sys.getType("onyxxDriver:OnyxxDevice").getTypeClass());
        assertSame(com.callavo.onyxxDriver.devices.BOnyxxDeviceFolder.class, Sys.getType("onyxxDriver:OnyxxDeviceFolder").getTypeClass());
        assertSame(com.callavo.onyxxDriver.network.BOnyxxPingMonitor.class, Sys.getType("onyxxDriver:OnyxxPingMonitor").getTypeClass());
        assertSame(com.callavo.onyxxDriver.network.BOnyxxPollScheduler.class, Sys.getType("onyxxDriver:OnyxxPollScheduler").getTypeClass());
        assertSame(com.callavo.onyxxDriver.jobs.BOnyxxPointDiscoveryJob.class, Sys.getType("onyxxDriver:OnyxxPointDiscoveryJob").getTypeClass());
        // the older classes stay loadable under the same name
        assertEquals("onyxxDriver:OnyxxNetwork", com.callavo.onyxxDriver.BOnyxxNetwork.TYPE.toString());
        // Only the name is checked here, so this just proves the write scheduler's type resolves.
        assertEquals("onyxxDriver:OnyxxWriteScheduler", Sys.getType("onyxxDriver:OnyxxWriteScheduler").toString());
    }

    @Test
    public void olderNetworkAndDevice_aTruncatedPingFileFailsThePing_noPingFileIsNoNetwork() throws Exception
    {
        // A fresh temporary directory serves as the network path, so nothing depends on an
        // existing controller filesystem.
        Path tree = Files.createTempDirectory("mp");
        BOnyxxNetwork net = new BOnyxxNetwork();
        net.setNetworkPath(tree + "/");
        net.setOnyxxSystemVersion("1.0.21");
        BOnyxxDevice dev = new BOnyxxDevice();
        dev.setDevicePath("onyxx_654321/");
        net.add("Remote", dev);
        Path ping = Files.createDirectories(tree.resolve("onyxx_654321")).resolve("ping_status");
        // The ping file holds only a first field and a comma; the older device must treat this
        // cut-short content as a failed ping and report the same cause as for a missing file.
        Files.writeString(ping, "201,");
        dev.doPing();
        assertEquals("Ping File Not Found", dev.getFaultCause());

        // With the only ping file deleted, the network-level ping finds no device up, so the
        // network itself goes down with the all-devices cause.
        Files.delete(ping);
        net.doPing();
        assertTrue(net.getStatus().isDown());
        assertEquals("All devices are down!!", net.getFaultCause());
    }

    @Test
    public void olderWriteSchedulerSurvivesAPointOfAnotherDriver() throws Exception
    {
        BOnyxxNetwork net = new BOnyxxNetwork();
        BOnyxxWriteScheduler ws = new BOnyxxWriteScheduler();
        net.add("writeScheduler", ws);
        BOnyxxDevice dev = new BOnyxxDevice();
        net.add("Dev", dev);
        BNumericPoint point = new BNumericPoint();
        // An NRIO proxy extension puts another driver's point under the Onyxx device, and the
        // write scheduler's loop must step over it without its thread dying.
        point.setProxyExt(new BNrioResistiveInputProxyExt());
        dev.getPoints().add("Nrio", point);
        ws.startThread();
        // The 200 ms pause gives the write thread time to reach the foreign point before its
        // liveness is sampled.
        Thread.sleep(200);
        // Looks for the scheduler's thread among all JVM threads by the name "Write All:" plus the
        // network's name; the result is taken before stopThread, so stopping the thread cannot
        // hide a crash.
        boolean alive = Thread.getAllStackTraces().keySet().stream().anyMatch(th -> th.getName().equals("Write All:" + net.getName()) && th.isAlive());
        ws.stopThread();
        assertTrue(alive);
    }
}
