/*
 * Covers Monnit wireless sensor devices on an Onyxx gateway through MonnitStation, which runs a
 * station over a tree of per-sensor folders. The driver registers and unregisters sensors by
 * writing the add_device and remove_device files. Pings read a sensor's files to set status, fault
 * cause, battery, signal strength, check-in time and reported settings, and set properties write
 * config *_set files. Times in those files are in seconds, which is why now() values are
 * multiplied by 1000 before being compared with millis. Tests either call start() for one
 * temperature sensor or build their own station, adding devices before starting it.
 */
package com.callavo.onyxxMonnitDriver;

import static com.callavo.onyxxMonnitDriver.MonnitStation.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensitivityEnum;
import com.callavo.onyxxMonnitDriver.point.BOnyxxMonnitProxyExt;
import com.callavo.onyxxMonnitDriver.sensor.BOnyxxMonnitDryContactDevice;
import com.callavo.onyxxMonnitDriver.sensor.BOnyxxMonnitHumidityDevice;
import com.callavo.onyxxMonnitDriver.sensor.BOnyxxMonnitPirMotionDetectDevice;
import com.callavo.onyxxMonnitDriver.sensor.BOnyxxMonnitTemperatureDevice;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BRelTime;

import org.junit.After;
import org.junit.Test;

public class MonnitDeviceTest
{
    private static final String NET = "/Drivers/OnyxxMonnitNetwork";
    /**
     * Folder of sensor 123456, the one start() attaches Temp to.
     */
    private static final String S = "sensors/sensor_123456/";
    private MonnitStation m;
    /**
     * Set only by start(). Tests that build their own station leave it unset.
     */
    private BOnyxxMonnitDevice temp;

    @After
    public void stop()
    {
        if (m != null) m.close();
    }

    /** The station with Temp on the gateway's temperature sensor 123456. */
    private void start() throws Exception
    {
        m = new MonnitStation();
        // Added before start so that the device exists when the station comes up, and start()
        // asserts that it pinged ok.
        temp = m.add("Temp", new BOnyxxMonnitTemperatureDevice(), 123456, "AAA");
        m.start();
        assertTrue(temp.getStatus().isOk());
    }

    /**
     * action is "ping" or "pingWithForcedSync".
     */
    private void ping(String action) { m.cmd("invoke " + NET + "/Temp " + action); }

    @Test
    public void addedDeviceRegisters_writesItsType_pingsOkWithItsValues() throws Exception
    {
        m = new MonnitStation().start();
        m.tree("777777");   // the gateway's answer to add_device: the sensor joined, not heard from yet
        m.cmd("add " + NET + " New onyxxMonnitDriver:OnyxxMonnitTemperatureDevice");
        m.cmd("set " + NET + "/New deviceId 777777");
        m.cmd("set " + NET + "/New securityCode SECRET");
        // Registration writes "id,code" and a newline to add_device, and writes type code 2 for a
        // temperature sensor. A sensor not yet heard from is overdue.
        assertEquals("777777,SECRET\n", m.read("add_device"));
        assertEquals("2", m.read("sensors/sensor_777777/type"));
        BOnyxxMonnitDevice d = (BOnyxxMonnitDevice)m.t.get(NET + "/New");
        assertEquals("Device is overdue for check-in", d.getFaultCause());

        m.tree("777777 2");   // its first message
        m.write("sensors/sensor_777777/battery_voltage", 2.9);
        m.write("sensors/sensor_777777/ap_rssi", -100);
        m.cmd("invoke " + NET + "/New ping");
        // RSSI -100 falls in the band from -94 to -104, which gives strength 3. The next check-in
        // is the last update plus the reported 600 s heartbeat.
        assertTrue(d.getStatus().isOk());
        assertTrue(d.getRegisteredWithWirelessGateway());
        assertEquals(2.9, d.getBatteryVoltage(), 1e-6);
        assertEquals(-100, d.getApnRssi());
        assertEquals(3, d.getSignalStrength());
        assertEquals(BRelTime.make(600000L), d.getHeartbeatTimeReported());
        assertEquals(d.getLastUpdateTime().add(BRelTime.make(600000L)), d.getExpectedNextCheckIn());
    }

    @Test
    public void deviceGoesDownWhenOverdue_faultsOnTypeMismatchOrNotRegistered() throws Exception
    {
        start();
        // The last update was 700 s ago and the heartbeat is 600 s, so the check-in was due 100 s
        // ago and the device goes down.
        m.write(S + "last_update_time_os", now() - 700);
        ping("ping");
        assertTrue(temp.getStatus().isDown());
        assertEquals("Device is overdue for check-in", temp.getFaultCause());

        m.write(S + "last_update_time_os", now());
        // Type 3 is reported as dryContact, and the fault names both the expected type and the
        // reported one.
        m.write(S + "type", 3);
        ping("ping");
        assertTrue(temp.getStatus().isFault());
        assertEquals("Sensor type mismatch: Expected temperature, sensor reports dryContact", temp.getFaultCause());

        m.write(S + "type", 2);
        // Once the type matches, registered_with_apn 0 faults the device with the security-code
        // cause, and 1 clears it.
        m.write(S + "registered_with_apn", 0);
        ping("ping");
        assertEquals("Device is not registered with wireless gateway; check security code", temp.getFaultCause());
        m.write(S + "registered_with_apn", 1);
        ping("ping");
        assertTrue(temp.getStatus().isOk());
    }

    @Test
    public void editingIdOrCodeReRegisters_removingUnregisters() throws Exception
    {
        start();
        m.tree("777777 2");
        // A new id removes the old one, adds the new one with the unchanged code and moves the
        // device path.
        m.cmd("set " + NET + "/Temp deviceId 777777");
        assertEquals("123456", m.read("remove_device"));
        assertEquals("777777,AAA\n", m.read("add_device"));
        assertEquals("sensors/sensor_777777/", temp.getDevicePath());
        assertTrue(temp.getStatus().isOk());

        // A new code re-registers the same id.
        m.cmd("set " + NET + "/Temp securityCode BBB");
        assertEquals("777777", m.read("remove_device"));
        assertEquals("777777,BBB\n", m.read("add_device"));

        // Cleared so that the value read next can only come from the removal.
        m.write("remove_device", "");
        m.cmd("remove " + NET + "/Temp");
        assertEquals("777777", m.read("remove_device"));
    }

    @Test
    public void pingWithForcedSyncRereadsWhatAPingSkips() throws Exception
    {
        start();
        m.write(S + "last_update_time_os", now() - 60);   // no newer message, none in the last 10 s
        m.write(S + "battery_voltage", 2.5);
        ping("ping");
        // The plain ping skips reading and keeps the 3.05 read at start. Only the forced sync
        // picks up 2.5.
        assertEquals(3.05, temp.getBatteryVoltage(), 1e-6);
        ping("pingWithForcedSync");
        assertEquals(2.5, temp.getBatteryVoltage(), 1e-6);
    }

    @Test
    public void setPropertiesWriteTheirConfigSetFiles() throws Exception
    {
        start();
        m.add("Door", new BOnyxxMonnitDryContactDevice(), 654321, "BBB");
        // Each row holds the device, property, value set, file and expected content. Times are set
        // in ms and written in s (900000 becomes 900, 5000 becomes 5), and the choice open is
        // written as 1.
        String[][] sets = {
            { "Temp", "heartbeatTimeSet", "900000", S + "config/heartbeat_interval_set", "900" },
            { "Temp", "awareHeartbeatTimeSet", "1200000", S + "config/aware_heartbeat_interval_set", "1200" },
            { "Temp", "recoveryLimitSet", "5", S + "config/recovery_limit_set", "5" },
            { "Temp", "awareStateLowerLimitSet", "-10", S + "config/minimum_aware_threshold_set", "-10" },
            { "Temp", "awareStateUpperLimitSet", "60", S + "config/maximum_aware_threshold_set", "60" },
            { "Temp", "awareStateBufferSet", "2", S + "config/hysteresis_set", "2" },
            { "Temp", "calibrationValueSet", "3", S + "config/calibration_offset_set", "3" },
            { "Door", "timeToRearmSet", "5000", "sensors/sensor_654321/config/time_to_rearm_set", "5" },
            { "Door", "awareStateWhenStateSet", "open", "sensors/sensor_654321/config/event_detection_set", "1" } };
        for (String[] s : sets)
        {
            m.cmd("set " + NET + "/" + s[0] + " " + s[1] + " " + s[2]);
            // The property name is the assertion message.
            assertEquals(s[1], s[4], m.read(s[3]));
        }
    }

    @Test
    public void duplicateIdConfigFaultsTheSecondDevice() throws Exception
    {
        start();
        m.cmd("add " + NET + " Copy onyxxMonnitDriver:OnyxxMonnitTemperatureDevice");
        // The second device with Temp's id faults and is disabled, while Temp stays ok.
        m.cmd("set " + NET + "/Copy deviceId 123456");
        BOnyxxMonnitDevice copy = (BOnyxxMonnitDevice)m.t.get(NET + "/Copy");
        assertTrue(copy.getStatus().isFault());
        assertFalse(copy.getEnabled());
        assertEquals("duplicate device: Device IDs must be unique.", copy.getFaultCause());
        assertTrue(temp.getStatus().isOk());
    }

    @Test
    public void pointsReadTheirValueFile() throws Exception
    {
        m = new MonnitStation();
        m.add("Door", new BOnyxxMonnitDryContactDevice(), 654321, "BBB");
        m.add("Hum", new BOnyxxMonnitHumidityDevice(), 222222, "CCC");
        m.start();
        m.cmd("add " + NET + "/Door/points Open control:BooleanPoint");
        m.cmd("set " + NET + "/Door/points/Open proxyExt onyxxMonnitDriver:OnyxxMonnitBooleanInputProxyExt");
        m.cmd("add " + NET + "/Hum/points Temp control:NumericPoint");
        m.cmd("set " + NET + "/Hum/points/Temp proxyExt onyxxMonnitDriver:OnyxxMonnitNumericInputProxyExt");
        // valueIndex 1 makes the point read value_decoded_1, and a point left at its default reads
        // the first value.
        m.cmd("set " + NET + "/Hum/points/Temp/proxyExt valueIndex 1");
        m.cmd("set " + NET + "/Hum/points/Temp/proxyExt displayOffset -0.25");
        m.cmd("add " + NET + "/Hum/points Humidity control:NumericPoint");
        m.cmd("set " + NET + "/Hum/points/Humidity proxyExt onyxxMonnitDriver:OnyxxMonnitNumericInputProxyExt");
        assertEquals("value_decoded_1", ((BOnyxxMonnitProxyExt)((BControlPoint)m.t.get(NET + "/Hum/points/Temp")).getProxyExt()).getPointPath());
        assertEquals("true {ok}", polled(NET + "/Door/points/Open", "true {ok}"));
        assertEquals("21.5 {ok}", polled(NET + "/Hum/points/Temp", "21.5 {ok}"));
        assertEquals("45.5 {ok}", polled(NET + "/Hum/points/Humidity", "45.5 {ok}"));
        // The door's value file drops to 0 and the point follows on the next poll.
        m.write("sensors/sensor_654321/value_decoded_0", 0);
        assertEquals("false {ok}", polled(NET + "/Door/points/Open", "false {ok}"));
    }

    /** The point's out once the poll scheduler (1 s) has read it, or what it is after 3 s. */
    private String polled(String point, String expected) throws Exception
    {
        String out = "";
        // Checks at once, then up to 60 more times 50 ms apart, and returns the last text so that
        // a failing assertEquals shows the actual value.
        for (int i = 0; i < 60 && !(out = String.valueOf(((BControlPoint)m.t.get(point)).getOutStatusValue())).equals(expected); i++)
            Thread.sleep(50);
        return out;
    }

    @Test
    public void signalStrengthBands() throws Exception
    {
        start();
        // Bands: -74 gives 5, -75 to -93 give 4, -94 to -104 give 3, -105 to -110 give 2, -111 to
        // -114 give 1, and -115 gives 0.
        int[][] bands = { { -74, 5 }, { -75, 4 }, { -93, 4 }, { -94, 3 }, { -104, 3 }, { -105, 2 }, { -110, 2 }, { -111, 1 }, { -114, 1 }, { -115, 0 } };
        for (int[] b : bands)
        {
            m.write(S + "ap_rssi", b[0]);
            ping("pingWithForcedSync");
            assertEquals("ap_rssi " + b[0], b[1], temp.getSignalStrength());
        }
    }

    @Test
    public void checkInIsLastUpdatePlusTheReportedHeartbeat() throws Exception
    {
        start();
        long last = now() - 590;
        m.write(S + "last_update_time_os", last);
        ping("pingWithForcedSync");
        // last = now − 590, so last + 600 is now + 10 and still ahead, and the device is ok.
        assertEquals((last + 600) * 1000, temp.getExpectedNextCheckIn().getMillis());
        assertTrue(temp.getStatus().isOk());

        m.write(S + "last_update_time_os", last - 20);
        ping("pingWithForcedSync");
        // last − 20 + 600 is now − 10, already past, so the device goes down.
        assertTrue(temp.getStatus().isDown());

        m.write(S + "config/heartbeat_interval_reported", 1200);   // read in the same ping, it decides
        ping("pingWithForcedSync");
        // With a 1200 s heartbeat the check-in is now + 590, so the device is ok again.
        assertEquals((last - 20 + 1200) * 1000, temp.getExpectedNextCheckIn().getMillis());
        assertTrue(temp.getStatus().isOk());
        assertEquals(BRelTime.make(1200000L), temp.getHeartbeatTimeReported());
    }

    @Test
    public void typeAndRegistrationFaults() throws Exception
    {
        start();
        m.write(S + "type", 5);
        ping("pingWithForcedSync");
        // An application id with no known sensor type faults with that id.
        assertEquals("Unknown sensor type: Application ID 5", temp.getFaultCause());

        m.write(S + "type", 43);
        m.write(S + "registered_with_apn", 0);
        m.write(S + "battery_voltage", 2.5);
        ping("pingWithForcedSync");
        // Type 43 reads as humidity. Mismatch and non-registration are both present, and only the
        // mismatch is reported.
        assertEquals("the mismatch comes first", "Sensor type mismatch: Expected temperature, sensor reports humidity", temp.getFaultCause());
        assertEquals("a mismatched sensor's values are not read", 3.05, temp.getBatteryVoltage(), 1e-6);

        m.write(S + "type", 2);
        ping("pingWithForcedSync");
        assertEquals("Device is not registered with wireless gateway; check security code", temp.getFaultCause());
        assertEquals("nor a sensor's not registered", 3.05, temp.getBatteryVoltage(), 1e-6);
        m.write(S + "registered_with_apn", 1);
        ping("pingWithForcedSync");
        assertTrue(temp.getStatus().isOk());
        assertEquals(2.5, temp.getBatteryVoltage(), 1e-6);
    }

    @Test
    public void enumSettingsWriteOrdinals_readReportedOrdinals_stopOnOnesOutOfRange() throws Exception
    {
        m = new MonnitStation();
        m.tree("888888 101");
        BOnyxxMonnitPirMotionDetectDevice pir = m.add("Pir", new BOnyxxMonnitPirMotionDetectDevice(), 888888, "DDD");
        m.start();
        String c = "sensors/sensor_888888/config/";
        // Enum settings write their number: twelveFt writes 12 and motion writes 1.
        m.cmd("set " + NET + "/Pir sensitivitySet twelveFt");
        m.cmd("set " + NET + "/Pir eventAwareStateSet motion");
        assertEquals("12", m.read(c + "sensitivity_distance_set"));
        assertEquals("1", m.read(c + "aware_state_trigger_set"));

        m.write(c + "sensitivity_distance_reported", 9);
        m.cmd("invoke " + NET + "/Pir pingWithForcedSync");
        // Reported 9 reads as nineFt while the set value stays twelveFt.
        assertEquals(BOnyxxMonnitSensitivityEnum.nineFt, pir.getSensitivityReported());
        assertEquals(BOnyxxMonnitSensitivityEnum.twelveFt, pir.getSensitivitySet());

        m.write(c + "sensitivity_distance_reported", 7);
        m.write(c + "time_to_rearm_reported", 30);
        m.cmd("invoke " + NET + "/Pir pingWithForcedSync");
        // 7 matches no sensitivity, so the reported value keeps nineFt and the ping stops there.
        // The time_to_rearm_reported of 30 is never read and stays at 1 s, and the status stays
        // ok.
        assertEquals(BOnyxxMonnitSensitivityEnum.nineFt, pir.getSensitivityReported());
        assertEquals("the ping stopped there", BRelTime.make(1000L), pir.getTimeToRearmReported());
        assertTrue("without a fault", pir.getStatus().isOk());
    }
}
