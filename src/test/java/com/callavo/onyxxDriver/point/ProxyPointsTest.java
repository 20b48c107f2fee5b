/*
 * Checks Onyxx proxy points against the value files in the main device's folder of a "Onyxx 534
 * VAV" station. Each test seeds raw files, starts the station and adds points with proxy exts
 * through the same commands a user issues. Input values arrive asynchronously, so the tests wait
 * on conditions through await, while outputs are checked by reading back the files they write.
 * Covered cases are input scaling and modes, output scaling and clamping, VAV flow conversions and
 * recalibration, faults on bad files, calibration, duplicate ports, device-down propagation and
 * the write-all resend loop.
 */
package com.callavo.onyxxDriver.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callavo.onyxxDriver.TestStation;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BRelTime;

import org.junit.After;
import org.junit.Test;

public class ProxyPointsTest
{
    private static final String DEV = "onyxx_123456/";
    private static final String POINTS = "/Drivers/OnyxxNetwork/MainOnyxxDevice/points/";
    private TestStation t;

    @After
    public void stop()
    {
        if (t != null) t.close();
    }

    /** A point added and given its proxy ext, as a user does it. */
    private BControlPoint point(String name, String pointType, String extType, String extProps)
    {
        t.cmd("add " + POINTS + " " + name + " control:" + pointType);
        // extProps follows the ext type in the set command as semicolon-separated key=value pairs,
        // such as "pointType=booleanResistiveInput;portAddress=4".
        t.cmd("set " + POINTS + name + " proxyExt onyxxDriver:" + extType + " " + extProps);
        return (BControlPoint)t.get(POINTS + name);
    }

    /**
     * Casts the point's out value. The helper suits numeric points only, and bool below suits
     * boolean points only.
     */
    private static double number(BControlPoint p) { return ((BStatusNumeric)p.getOutStatusValue()).getValue(); }

    private static boolean bool(BControlPoint p) { return ((BStatusBoolean)p.getOutStatusValue()).getBoolean(); }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        // Checks up to 80 times, 50 ms apart (about 4 s), then asserts once more so that the
        // failure message names the condition that never held.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Paths are relative to the main device's folder.
     */
    private String read(String path) throws Exception { return Files.readString(t.tree.resolve(DEV + path)); }

    @Test
    public void universalInputsWriteTheirModeAndReadTheirValue() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV");
        // Raw readings for u.0 to u.5, which belong to port addresses 1 to 6, as the mode files
        // asserted below show.
        String[] values = { "2048", "1000", "3000", "1000", "3000", "5" };
        for (int i = 0; i < values.length; i++) t.file(DEV + "ui/u." + i + "/value", values[i]);
        t.start();
        BControlPoint volts = point("V", "NumericPoint", "OnyxxVoltageInputProxyExt", "portAddress=1");
        BControlPoint current = point("I", "NumericPoint", "OnyxxCurrentInputProxyExt", "portAddress=2");
        BControlPoint ohms = point("R", "NumericPoint", "OnyxxResistiveInputProxyExt", "portAddress=3");
        BControlPoint resistive = point("BR", "BooleanPoint", "OnyxxBooleanInputProxyExt", "pointType=booleanResistiveInput;portAddress=4");
        BControlPoint voltage = point("BV", "BooleanPoint", "OnyxxBooleanInputProxyExt", "pointType=booleanVoltageInput;portAddress=5");
        BControlPoint counter = point("C", "NumericPoint", "OnyxxCounterInputProxyExt", "portAddress=6");
        // The counter's raw value moves from 5 to 12 after the point exists, and the expected
        // counter value is 7, the change since the first reading.
        t.file(DEV + "ui/u.5/value", "12");

        await("all read", () -> number(counter) == 7 && bool(resistive) && bool(voltage));
        // 2048 / 409.5 ≈ 5.001 V. The current input scales 1000 / 409.5 × 2 × 1.035 ≈ 5.055, and
        // the resistive input scales 3000 × 10000 / 1095 ≈ 27397 Ω, hence its 0.1 tolerance.
        assertEquals(2048 / 409.5, number(volts), 1e-3);
        assertEquals(1000 / 409.5 * 2 * 1.035, number(current), 1e-3);
        assertEquals(3000 * 10000.0 / 1095, number(ohms), 0.1);
        // Boolean inputs write resistance or voltage according to their pointType, and the counter
        // writes contact_pulse.
        String[] modes = { "voltage", "current", "resistance", "resistance", "voltage", "contact_pulse" };
        for (int i = 0; i < modes.length; i++) assertEquals(modes[i], read("ui/u." + i + "/mode"));

        // a resistive input is true below its threshold, a voltage input above it
        t.file(DEV + "ui/u.3/value", "3000");
        t.file(DEV + "ui/u.4/value", "1000");
        // At start the resistive input read 1000 and the voltage input read 3000, and both were
        // true. Swapping the readings makes both false.
        await("thresholds", () -> !bool(resistive) && !bool(voltage));

        // with hysteresis the value is the mean of the last readings
        t.cmd("set " + POINTS + "V/proxyExt hysteresis true");
        t.file(DEV + "ui/u.0/value", "4095");
        // 4095 alone would give 10 V, and the previous reading gave about 5 V, so a value strictly
        // between 6 and 10 shows a mix of readings rather than only the latest.
        await("mean", () -> number(volts) > 6);
        assertTrue(number(volts) < 10);
    }

    @Test
    public void outputsWriteTheirScaledValueAndReadItBack() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV");
        // Relay port 1 writes d0/d.0 and analog port 2 writes a0/a.1. Both files exist before
        // start.
        t.file(DEV + "d0/d.0/value", "0");
        t.file(DEV + "a0/a.1/value", "0");
        t.start();
        BControlPoint relay = point("B", "BooleanWritable", "OnyxxBooleanOutputProxyExt", "portAddress=1");
        BControlPoint analog = point("A", "NumericWritable", "OnyxxVoltageOutputProxyExt", "portAddress=2");
        t.cmd("invoke " + POINTS + "B set true");
        assertEquals("1", read("d0/d.0/value"));
        assertTrue(bool(relay));
        t.cmd("invoke " + POINTS + "A set 5");
        // 5 × 409.5 = 2047.5 is written as 2047. 12 V is clamped to 4095 and -3 V to 0.
        assertEquals("2047", read("a0/a.1/value"));
        t.cmd("invoke " + POINTS + "A set 12");
        assertEquals("4095", read("a0/a.1/value"));
        t.cmd("invoke " + POINTS + "A set -3");
        assertEquals("0", read("a0/a.1/value"));

        t.file(DEV + "a0/a.1/value", "819");
        // 819 / 409.5 = 2.0 shows up in the proxy value read from the file, while the point's out
        // stays at the commanded -3.
        await("read back", () -> Math.abs(((BStatusNumeric)analog.getProxyExt().getProxyValue()).getValue() - 2.0) < 1e-3);
        assertEquals(-3.0, number(analog), 0);
    }

    @Test
    public void vavPressureGivesFlowThroughItsConversion_recalibrateZeroesIt() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV");
        t.file(DEV + "vav/p.0/value", "8601");
        t.start();
        BControlPoint flow = point("F", "NumericPoint", "OnyxxVavPressureInputProxyExt", "portAddress=1");
        BOnyxxVavPressureInputProxyExt ext = (BOnyxxVavPressureInputProxyExt)flow.getProxyExt();
        // Without a conversion the pressure ext cannot produce flow and faults.
        await("needs a conversion", () -> ext.getStatus().isFault());

        t.cmd("set " + POINTS + "F/proxyExt conversion onyxxDriver:KFactorConversion 1.0;0.5");
        // (8601 − 8191) × 2 / 8191 ≈ 0.1001 in. WC. KFactorConversion "1.0;0.5" should give 0.5 ×
        // 4005 × √0.1001 ≈ 634 cfm, with the point's units set to cubic feet per minute.
        double inches = (8601 - 8191) * 2.0 / 8191;
        await("k-factor flow", () -> Math.abs(number(flow) - 0.5 * 4005 * Math.sqrt(inches)) < 0.5);
        assertEquals(inches, ext.getDifferentialPressure(), 1e-4);
        assertEquals(4005 * Math.sqrt(inches), ext.getVelocityAirFlow(), 0.5);
        assertEquals("cubic feet per minute", ((javax.baja.units.BUnit)flow.getFacets().get("units")).getUnitName());

        // With 800 cfm at one inch, the flow is 800 × √0.1001 ≈ 253.
        t.cmd("set " + POINTS + "F/proxyExt conversion onyxxDriver:CfmAtOneInchWcConversion 800;");
        await("cfm at one inch", () -> Math.abs(number(flow) - 800 * Math.sqrt(inches)) < 0.5);

        // Recalibrating takes the current reading as zero. Raising the raw value by 410, to 9011,
        // then yields the same 0.1001 in. as before, which shows that the offset is subtracted.
        t.cmd("invoke " + POINTS + "F/proxyExt recalibrate");
        await("zeroed", () -> number(flow) == 0);
        t.file(DEV + "vav/p.0/value", "9011");
        await("offset kept", () -> Math.abs(ext.getDifferentialPressure() - inches) < 1e-4);

        // a station saved and loaded again keeps the ext's properties, not its fields
        flow.setProxyExt((BProxyExt)ext.newCopy());
        t.file(DEV + "vav/p.0/value", "8601");
        // The copy keeps properties only, so flow reading 0 again at raw 8601 shows the offset is
        // held in a property.
        await("offset kept over a restart", () -> number(flow) == 0);
    }

    @Test
    public void aValueFileThatCannotBeReadOrParsedFaultsThePoint() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV");
        // The files are seeded with a valid number so that every point is ok first. Afterwards
        // unreadable ones get a directory in place of the file, and notNumbers get "abc".
        String[] unreadable = { "ui/u.0", "ui/u.5", "vav/p.0" };
        String[] notNumbers = { "ui/u.1", "ui/u.6", "vav/p.1", "d0/d.0", "a0/a.1" };
        for (String f : unreadable) t.file(DEV + f + "/value", "8601");
        for (String f : notNumbers) t.file(DEV + f + "/value", "8601");
        t.start();
        BControlPoint[] points = {
            point("V", "NumericPoint", "OnyxxVoltageInputProxyExt", "portAddress=1"),
            point("C", "NumericPoint", "OnyxxCounterInputProxyExt", "portAddress=6"),
            point("F", "NumericPoint", "OnyxxVavPressureInputProxyExt", "portAddress=1"),
            point("V2", "NumericPoint", "OnyxxVoltageInputProxyExt", "portAddress=2"),
            point("C2", "NumericPoint", "OnyxxCounterInputProxyExt", "portAddress=7"),
            point("F2", "NumericPoint", "OnyxxVavPressureInputProxyExt", "portAddress=2"),
            point("B", "BooleanWritable", "OnyxxBooleanOutputProxyExt", "portAddress=1"),
            point("A", "NumericWritable", "OnyxxVoltageOutputProxyExt", "portAddress=2") };
        // The pressure points need a conversion before they can be ok.
        t.cmd("set " + POINTS + "F/proxyExt conversion onyxxDriver:KFactorConversion 1.0;0.5");
        t.cmd("set " + POINTS + "F2/proxyExt conversion onyxxDriver:KFactorConversion 1.0;0.5");
        // Waits for all eight points to be ok, so the faults that follow come from the broken
        // files.
        await("all ok", () -> Arrays.stream(points).allMatch(p -> p.getOutStatusValue().getStatus().isOk()));

        // a directory in place of the value file (an I/O error), or text that is no number
        for (String f : unreadable)
        {
            Files.delete(t.tree.resolve(DEV + f + "/value"));
            Files.createDirectory(t.tree.resolve(DEV + f + "/value"));
        }
        for (String f : notNumbers) t.file(DEV + f + "/value", "abc");
        for (BControlPoint p : points) await(p.getName() + " fault", () -> p.getOutStatusValue().getStatus().isFault());
    }

    @Test
    public void calibrationCorrects_duplicatesFault_aDownDeviceDownsItsPoints() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV");
        t.file(DEV + "ui/u.0/value", "2048");
        t.start();
        BControlPoint volts = point("V", "NumericPoint", "OnyxxVoltageInputProxyExt", "portAddress=1");
        t.cmd("add " + POINTS + "V linearCalibration onyxxDriver:LinearCalibrationExt");
        t.cmd("set " + POINTS + "V/linearCalibration scale 2");
        t.cmd("set " + POINTS + "V/linearCalibration offset 1");
        // The LinearCalibrationExt child applies scale then offset: 2 × 5.001 + 1 ≈ 11.003.
        await("calibrated", () -> Math.abs(number(volts) - (2 * 2048 / 409.5 + 1)) < 1e-3);

        // V2 takes V's port address, so its ext is disabled and the point faults with the
        // duplicate cause.
        BControlPoint twin = point("V2", "NumericPoint", "OnyxxVoltageInputProxyExt", "portAddress=1");
        assertFalse(twin.getProxyExt().get("enabled").toString().equals("true"));
        assertTrue(twin.getOutStatusValue().getStatus().isFault());
        assertEquals("duplicate Point: Point port addresses must be unique or point type must be unique", twin.getProxyExt().get("faultCause").toString());

        // Without its ping file the device goes down on the invoked ping, and its points follow it
        // to down.
        Files.delete(t.tree.resolve(DEV + "ping_status"));
        t.cmd("invoke /Drivers/OnyxxNetwork/MainOnyxxDevice ping");
        await("down", () -> volts.getOutStatusValue().getStatus().isDown());
    }

    @Test
    public void writeAllRewritesEveryWritablePoint_untilTheNetworkIsDisabled() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV");
        t.file(DEV + "d0/d.0/value", "0");
        t.start();
        point("B", "BooleanWritable", "OnyxxBooleanOutputProxyExt", "portAddress=1");
        t.cmd("invoke " + POINTS + "B set true");
        // The file is reset to 0 after the set, so only a write-all pass can restore "1". The
        // resend interval of 200 ms makes that pass come soon.
        t.network().getCollisionArbitrationFeatures().setInterPointDelay(BRelTime.make(10));
        t.file(DEV + "d0/d.0/value", "0");
        t.network().getCollisionArbitrationFeatures().setResendInterval(BRelTime.make(200));
        await("rewritten", () -> { try { return read("d0/d.0/value").equals("1"); } catch (Exception e) { return false; } });

        t.cmd("set /Drivers/OnyxxNetwork enabled false");
        t.file(DEV + "d0/d.0/value", "0");
        // 600 ms is three resend intervals, and the file still reads 0 because disabling the
        // network stops the rewrites.
        Thread.sleep(600);
        assertEquals("0", read("d0/d.0/value"));
    }
}
