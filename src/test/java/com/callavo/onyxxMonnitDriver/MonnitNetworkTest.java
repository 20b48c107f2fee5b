/*
 * Tests the Monnit network driver against a gateway file tree in a temporary directory, with the
 * test acting as the gateway by writing and reading that tree's files through MonnitStation. Each
 * test keeps its station in the field m, and the @After hook closes whichever station m holds
 * last. A test that closes a station partway through must therefore assign the next one to m. The
 * tests cover the registration check on start, the ping's staleness check, the command files of
 * the hidden actions, and the validation of networkPath.
 */
package com.callavo.onyxxMonnitDriver;

import static com.callavo.onyxxMonnitDriver.MonnitStation.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callavo.onyxxMonnitDriver.sensor.BOnyxxMonnitDryContactDevice;
import com.callavo.onyxxMonnitDriver.sensor.BOnyxxMonnitTemperatureDevice;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class MonnitNetworkTest
{
    private MonnitStation m;

    @After
    public void stop()
    {
        // m is still null when the constructor of the first station threw.
        if (m != null) m.close();
    }

    /**
     * Writing 0 to registered_with_apn marks a sensor as unregistered, and this happens before the
     * devices are added and before start, so the start check sees it.
     */
    private MonnitStation station(String... unregistered) throws Exception
    {
        m = new MonnitStation();
        for (String id : unregistered) m.write("sensors/sensor_" + id + "/registered_with_apn", 0);
        m.add("Temp", new BOnyxxMonnitTemperatureDevice(), 123456, "AAA");
        m.add("Door", new BOnyxxMonnitDryContactDevice(), 654321, "BBB");
        return m;
    }

    @Test
    public void steadyStateReformsAndReAddsEveryDevice_whenStationAndGatewayDisagree() throws Exception
    {
        // With 222222 unregistered, the gateway's registered set is 123456 and 654321, which
        // matches the two station devices, so reform_network stays empty.
        station("222222");
        m.start();
        assertEquals("gateway and station agree", "", m.read("reform_network"));
        m.close();

        station();   // 222222 registered, not in the station
        // capture must run before start, or the add_device writes made on start would go to a
        // plain file instead of the pipe.
        List<String> added = m.capture("add_device");
        m.start();
        assertEquals("\n", m.read("reform_network"));
        // The pipe is read on another thread, so this waits up to 40 × 50 ms = 2 s for all four
        // lines.
        for (int i = 0; i < 40 && added.size() < 4; i++) Thread.sleep(50);
        assertEquals("each device on start, then again after the reform",
            Arrays.asList("123456,AAA", "654321,BBB", "123456,AAA", "654321,BBB"), added);
        m.close();

        // 654321 is a station device that is not registered, which is a mismatch in the other
        // direction and also triggers a reform.
        station("222222", "654321");   // a station sensor not registered
        m.start();
        assertEquals("\n", m.read("reform_network"));
    }

    @Test
    public void pingIsOkOnFreshMessages_staleWritesActivateNetworkAndGoesDown() throws Exception
    {
        m = new MonnitStation().start();
        BOnyxxMonnitNetwork net = m.network();
        long fresh = now();
        m.write("network_status/last_received_message_time", fresh);
        m.cmd("invoke /Drivers/OnyxxMonnitNetwork ping");
        assertTrue(net.getStatus().isOk());
        // The file holds epoch seconds, so the expected time is multiplied by 1000 to get
        // milliseconds.
        assertEquals(fresh * 1000, net.getLastIncomingMessageTime().getMillis());
        assertEquals("", m.read("activate_network"));

        m.write("network_status/last_received_message_time", now() - 11);
        m.cmd("invoke /Drivers/OnyxxMonnitNetwork ping");
        assertEquals("\n", m.read("activate_network"));
        assertTrue(net.getStatus().isDown());
        assertEquals("No messages from APN in ping interval", net.getFaultCause());

        m.write("network_status/last_received_message_time", now());
        m.cmd("invoke /Drivers/OnyxxMonnitNetwork ping");
        assertTrue(net.getStatus().isOk());

        // The file holds only a newline, as if half rewritten, and the ping must report down
        // rather than throw.
        m.write("network_status/last_received_message_time", "");   // being rewritten: no number, no crash
        m.cmd("invoke /Drivers/OnyxxMonnitNetwork ping");
        assertTrue(net.getStatus().isDown());
    }

    @Test
    public void hiddenActionsEachWriteTheirCommandFile() throws Exception
    {
        m = new MonnitStation().start();
        String[] actions = { "apnPowerOff", "apnPowerOn", "forceActivateNetwork", "forceDeactivateNetwork", "forceReformNetwork" };
        String[] files = { "apn_power_off", "apn_power_on", "activate_network", "deactivate_network", "reform_network" };
        // A fresh station has no devices while the tree registers three sensors, so the start
        // check has already written reform_network; clearing it here leaves forceReformNetwork as
        // its only writer.
        Files.writeString(m.tree.resolve("reform_network"), "");   // the steady-state check's reform
        for (int i = 0; i < actions.length; i++)
        {
            m.cmd("invoke /Drivers/OnyxxMonnitNetwork " + actions[i]);
            for (int j = 0; j < files.length; j++)
                assertEquals(actions[i] + ": " + files[j], j <= i ? "\n" : "", m.read(files[j]));
        }
    }

    @Test
    public void networkPathIsChecked() throws Exception
    {
        m = new MonnitStation().start();
        BOnyxxMonnitNetwork net = m.network();
        m.cmd("set /Drivers/OnyxxMonnitNetwork networkPath " + m.tree.resolve("missing"));
        // The trailing slash is appended even when the path is rejected.
        assertEquals(m.tree.resolve("missing") + "/", net.getNetworkPath());
        assertEquals("Network path does not exist", net.getFaultCause());
        // fs_version exists in the tree as a plain file.
        m.cmd("set /Drivers/OnyxxMonnitNetwork networkPath " + m.tree.resolve("fs_version"));
        assertEquals("Network path is not a directory", net.getFaultCause());
        m.cmd("set /Drivers/OnyxxMonnitNetwork networkPath " + m.tree);
        assertTrue(net.getStatus().isOk());
        assertEquals(m.tree + "/", net.getNetworkPath());
    }
}
