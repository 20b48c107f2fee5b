/*
 * Exercises the Onyxx network driver through a TestStation, which runs a station for a product
 * name over a file tree and records the frames it sends. Each test builds and starts a station,
 * drives it with the add, set and invoke commands a user would issue, and then checks device
 * classes, statuses, fault causes, frames and files. The @After hook closes only the station left
 * in t, so a test that reuses t must close the earlier station itself. Whether write-all is
 * running is judged by the presence of a live thread named after the network.
 */
package com.callavo.onyxxDriver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callavo.onyxxDriver.TestStation;
import com.callavo.onyxxDriver.devices.BOnyxx414Device;
import com.callavo.onyxxDriver.devices.BOnyxx514Device;
import com.callavo.onyxxDriver.devices.BOnyxx534Device;
import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.devices.BOnyxxXm34Device;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.baja.control.BNumericWritable;
import javax.baja.sys.BComponent;

import org.junit.After;
import org.junit.Test;

public class OnyxxNetworkTest
{
    /**
     * Holds the station of the current test so that stop() can close it after the test, even when
     * an assertion has failed.
     */
    private TestStation t;

    @After
    public void stop()
    {
        if (t != null) t.close();
    }

    @Test
    public void startSendsFrames_readsVersion_addsTheProductsDevice() throws Exception
    {
        // Starting sends two frames, reads the system version, installs the ping monitor and
        // creates MainOnyxxDevice. That device's class matches the product name, it has the local
        // device path, and it is marked local and ok.
        t = new TestStation("Onyxx 534 VAV").start();
        assertEquals(Arrays.asList("can0 00000001#55aa2101", "can0 00000001#0418ff"), t.frames());
        assertEquals("1.0.21", t.network().getOnyxxSystemVersion());
        assertTrue(t.network().getMonitor() instanceof BOnyxxPingMonitor);
        BOnyxxDevice main = (BOnyxxDevice)t.get("/Drivers/OnyxxNetwork/MainOnyxxDevice");
        assertTrue(main instanceof BOnyxx534Device);
        assertEquals("onyxx_123456/", main.getDevicePath());
        assertTrue(main.getLocalDevice());
        assertTrue(main.getStatus().isOk());
        // Closed here because t is about to be replaced, and @After would close only the last
        // station.
        t.close();

        String[][] products = { { "Onyxx 414", "414" }, { "Onyxx 514 APC-DP", "514" }, { "Onyxx XM", "Xm34" } };
        Class<?>[] types = { BOnyxx414Device.class, BOnyxx514Device.class, BOnyxxXm34Device.class };
        for (int i = 0; i < types.length; i++)
        {
            t = new TestStation(products[i][0]).start();
            // The product name is the assertion message, so a failure names the product whose main
            // device had the wrong class.
            assertEquals(products[i][0], types[i], t.get("/Drivers/OnyxxNetwork/MainOnyxxDevice").getClass());
            t.close();
        }
    }

    @Test
    public void pingMonitorTakesADeviceDownWhenItsPingFileGoes_networkDownWhenAllAre() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV").start();
        t.cmd("add /Drivers/OnyxxNetwork Remote onyxxDriver:OnyxxXm34Device");
        t.cmd("set /Drivers/OnyxxNetwork/Remote devicePath onyxx_654321/");
        BOnyxxDevice main = (BOnyxxDevice)t.get("/Drivers/OnyxxNetwork/MainOnyxxDevice");
        BOnyxxDevice remote = (BOnyxxDevice)t.get("/Drivers/OnyxxNetwork/Remote");
        assertTrue(remote.getStatus().isOk());
        // A ping file holding one field, or a comma with an empty second field, counts as no ping
        // file at all.
        for (String text : new String[] { "201", "202," })
        {
            t.file("onyxx_654321/ping_status", text);
            t.cmd("invoke /Drivers/OnyxxNetwork/Remote ping");
            assertEquals(text, "Ping File Not Found", remote.getFaultCause());
        }
        // Two comma-separated fields make the ping succeed again.
        t.file("onyxx_654321/ping_status", "203,15");
        t.cmd("invoke /Drivers/OnyxxNetwork/Remote ping");
        assertTrue(remote.getStatus().isOk());

        Files.delete(t.tree.resolve("onyxx_654321/ping_status"));
        // Polls for up to 130 × 100 ms = 13 s, which is longer than the monitor's 10 s period. The
        // remote device therefore goes down through the monitor's own ping, with no invoke, while
        // main stays ok because its file is still there.
        for (int i = 0; i < 130 && !remote.getStatus().isDown(); i++) Thread.sleep(100);
        assertTrue("the monitor pinged within its 10 s", remote.getStatus().isDown());
        assertEquals("Ping File Not Found", remote.getFaultCause());
        assertTrue(main.getStatus().isOk());

        // The network stays ok while one device is up. Once main's file is deleted as well, every
        // device is down and the network ping faults the network itself.
        t.cmd("invoke /Drivers/OnyxxNetwork ping");
        assertTrue(t.network().getStatus().isOk());
        Files.delete(t.tree.resolve("onyxx_123456/ping_status"));
        t.cmd("invoke /Drivers/OnyxxNetwork ping");
        assertTrue(t.network().getStatus().isDown());
        assertEquals("All devices are down!!", t.network().getFaultCause());
        // While the network is down, a device ping that finds its file reports the network as the
        // cause. The next ping, with new file content, brings main back to ok.
        t.file("onyxx_123456/ping_status", "300,9000");
        t.cmd("invoke /Drivers/OnyxxNetwork/MainOnyxxDevice ping");
        assertEquals("Onyxx Network is Down", main.getFaultCause());
        t.file("onyxx_123456/ping_status", "301,20");
        t.cmd("invoke /Drivers/OnyxxNetwork/MainOnyxxDevice ping");
        assertTrue(main.getStatus().isOk());
    }

    @Test
    public void settingsSendFrames_disablingStopsWriteAll_pathsAreChecked() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV").start();
        // frames() drains what has been recorded, so this call discards the start-up frames and
        // each later assertion sees only frames sent since the previous call.
        t.frames();
        t.cmd("set /Drivers/OnyxxNetwork failSafe false");
        t.cmd("set /Drivers/OnyxxNetwork failSafe true");
        t.cmd("set /Drivers/OnyxxNetwork oversampleTuning 10");
        // Each setting change sends one frame, in order. The two failSafe frames differ only in
        // their last byte, and the tuning frame ends in 0a, which is hex for the value 10.
        assertEquals(Arrays.asList("can0 00000001#55aa2100", "can0 00000001#55aa2101", "can0 00000001#04180a"), t.frames());

        assertTrue(writeAllRunning());
        t.cmd("set /Drivers/OnyxxNetwork enabled false");
        // Disabling sends the same frame twice. The 200 ms sleep gives the write-all thread time
        // to end, and enabling starts it again.
        assertEquals(Arrays.asList("can0 00000001#551B", "can0 00000001#551B"), t.frames());
        Thread.sleep(200);
        assertFalse(writeAllRunning());
        t.cmd("set /Drivers/OnyxxNetwork enabled true");
        assertTrue(writeAllRunning());

        // A second device given the main device's path faults as a duplicate, is disabled and is
        // marked local. A unique path clears both the fault and the local flag.
        t.cmd("add /Drivers/OnyxxNetwork Second onyxxDriver:Onyxx534Device");
        BOnyxxDevice second = (BOnyxxDevice)t.get("/Drivers/OnyxxNetwork/Second");
        t.cmd("set /Drivers/OnyxxNetwork/Second devicePath onyxx_123456/");
        assertTrue(second.isFault());
        assertFalse(second.getEnabled());
        assertEquals("duplicate device: Device Paths must be unique.", second.getFaultCause());
        assertTrue(second.getLocalDevice());
        t.cmd("set /Drivers/OnyxxNetwork/Second devicePath onyxx_654321/");
        assertFalse(second.isFault());
        assertFalse(second.getLocalDevice());

        // The stored network path gains a trailing slash. A missing path and a regular file each
        // fault the network with their own cause, and pointing back at the tree clears the fault.
        t.cmd("set /Drivers/OnyxxNetwork networkPath " + t.tree.resolve("missing"));
        assertEquals(t.tree.resolve("missing") + "/", t.network().getNetworkPath());
        assertEquals("Network path does not exist", t.network().getFaultCause());
        t.cmd("set /Drivers/OnyxxNetwork networkPath " + t.file("afile", "x"));
        assertEquals("Network path is not a directory", t.network().getFaultCause());
        t.cmd("set /Drivers/OnyxxNetwork networkPath " + t.tree);
        assertFalse(t.network().isFault());
    }

    @Test
    public void writeAllStaysOffWhileDisabledAtStart_survivesAPointOfAnotherDriver() throws Exception
    {
        // Settings made before start() apply at start, so a network that is disabled from the
        // beginning never starts its write-all thread.
        t = new TestStation("Onyxx 534 VAV");
        t.network().setEnabled(false);
        t.network().getCollisionArbitrationFeatures().setEnabled(false);
        t.start();
        Thread.sleep(200);
        assertFalse(writeAllRunning());
        t.cmd("set /Drivers/OnyxxNetwork enabled true");
        assertTrue(writeAllRunning());

        // Neither a point carrying another driver's proxy ext under an Onyxx device nor a change
        // to resendInterval may stop the write-all thread.
        t.cmd("add /Drivers/OnyxxNetwork/MainOnyxxDevice/points Nrio control:NumericPoint");
        t.cmd("set /Drivers/OnyxxNetwork/MainOnyxxDevice/points/Nrio proxyExt nrio:NrioResistiveInputProxyExt instance=3");
        t.cmd("set /Drivers/OnyxxNetwork/collisionArbitrationFeatures resendInterval 20000");
        Thread.sleep(200);
        assertTrue(writeAllRunning());
        for (String v : new String[] { "V1", "V2" })   // the duplicate check passes it by too
        {
            t.cmd("add /Drivers/OnyxxNetwork/MainOnyxxDevice/points " + v + " control:NumericPoint");
            t.cmd("set /Drivers/OnyxxNetwork/MainOnyxxDevice/points/" + v + " proxyExt onyxxDriver:OnyxxVoltageInputProxyExt portAddress=1");
        }
        // V2 repeats V1's port address, so the duplicate check disables V2's ext.
        assertEquals("duplicate disabled", "false", t.get("/Drivers/OnyxxNetwork/MainOnyxxDevice/points/V2/proxyExt").get("enabled").toString());
    }

    private static boolean writeAllRunning()
    {
        // The write-all worker runs on a thread named "Write All:" followed by the network's name,
        // and a live thread of that name means it is running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(th -> th.getName().equals("Write All:OnyxxNetwork") && th.isAlive());
    }

    @Test
    public void steadyStateConvertsDeprecatedDevicesWithTheirPoints() throws Exception
    {
        // The station is built but not yet started, so plain deprecated BOnyxxDevice instances can
        // be added first. Starting converts them.
        t = new TestStation("Onyxx 514");
        BComponent net = t.network();
        BOnyxxDevice local = new BOnyxxDevice();
        local.setDevicePath("onyxx_123456/");
        net.add("Local$20Ctl", local);
        local.getPoints().add("Fan", new BNumericWritable());
        BOnyxxDevice remote = new BOnyxxDevice();
        remote.setDevicePath("onyxx_654321/");
        net.add("Remote", remote);
        t.start();

        // The device on the local path becomes a 514, matching the product, and keeps its escaped
        // name (shown as "Local Ctl") and its Fan point. The remote one becomes an Xm34, no
        // MainOnyxxDevice is added, and no tempXMDevice is left behind.
        BComponent converted = t.get("/Drivers/OnyxxNetwork/Local$20Ctl");
        assertTrue(converted instanceof BOnyxx514Device);
        assertEquals("Local Ctl", converted.getDisplayName(null));
        assertTrue(((BOnyxxDevice)converted).getPoints().get("Fan") instanceof BNumericWritable);
        assertTrue(t.get("/Drivers/OnyxxNetwork/Remote") instanceof BOnyxxXm34Device);
        List<String> names = Arrays.asList(Arrays.stream(net.getChildComponents()).map(BComponent::getName).toArray(String[]::new));
        assertFalse(names.contains("MainOnyxxDevice"));
        assertFalse(names.contains("tempXMDevice"));
    }

    @Test
    public void numericConvertFirmwareVersion_padsEachPartAndReadsHex()
    {
        // Each part is padded to three digits, and the digits are joined and read as hex: "1.0.21"
        // gives 0x001000021. Padding orders 1.0.17 (0x001000017) above 1.0.9 (0x001000009), and
        // 1.0.125 (0x001000125) below 1.1.0 (0x001001000).
        BOnyxxNetwork net = new BOnyxxNetwork();
        assertEquals(0x001000021L, net.numericConvertFirmwareVersion("1.0.21"));
        assertEquals(0x001000009L, net.numericConvertFirmwareVersion("1.0.9"));
        assertTrue(net.numericConvertFirmwareVersion("1.0.17") > net.numericConvertFirmwareVersion("1.0.9"));
        assertTrue(net.numericConvertFirmwareVersion("1.0.125") < net.numericConvertFirmwareVersion("1.1.0"));
    }
}
