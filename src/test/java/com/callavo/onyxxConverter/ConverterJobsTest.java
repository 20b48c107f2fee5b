/*
 * Exercises the Onyxx network's IO device discovery and import jobs against a running TestStation,
 * building nrio and ndio modules and points with text commands and then invoking the network's job
 * actions. Each test starts its own station and keeps it in t, so the @After method closes it even
 * when an assertion fails. The checks cover which modules are found, and how IO points become
 * Onyxx points with matching proxy extensions, terminals, facets, calibration, folders and links.
 * They also check how both sides are tagged and how a job without handles fails.
 */
package com.callavo.onyxxConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callavo.onyxxDriver.TestStation;
import com.callavo.onyxxDriver.conv.BThermistorType3Conversion;
import com.callavo.onyxxDriver.point.BLinearCalibrationExt;
import com.callavo.onyxxDriver.point.BOnyxxBooleanInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxBooleanOutputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxPointFolder;
import com.callavo.onyxxDriver.point.BOnyxxProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxResistiveInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxVoltageInputProxyExt;
import com.callavo.onyxxDriver.point.BOnyxxVoltageOutputProxyExt;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BPointExtension;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

import org.junit.After;
import org.junit.Test;

public class ConverterJobsTest
{
    private static final String MAIN = "/Drivers/OnyxxNetwork/MainOnyxxDevice";
    private TestStation t;

    @After
    public void stop()
    {
        // t is still null when a test failed before its station was made, so there is nothing to
        // close.
        if (t != null) t.close();
    }

    /** Runs a job through the network's action as a user invokes it; waits for its end. */
    private BJob job(String invoke) throws Exception
    {
        // The invoke command answers with the job's ord as text, resolved against the test
        // station; the loop then polls every 50 ms for up to 100 rounds, about 5 seconds, and
        // returns the job in whatever state it has reached.
        BJob job = (BJob)BOrd.make(t.cmd("invoke /Drivers/OnyxxNetwork " + invoke)).get(t.station);
        for (int i = 0; i < 100 && job.getJobState() == BJobState.running; i++) Thread.sleep(50);
        return job;
    }

    private BJob importInto(String ioDevice, String onyxxDevice) throws Exception
    {
        // The argument is name=value pairs joined by ';' that fill the action's parameter: the IO
        // module by its handle ord and the Onyxx device by slot path.
        return job("submitIoDeviceImportJob importHandle=" + t.get(ioDevice).getHandleOrd() + ";onyxxHandle=slot:" + onyxxDevice);
    }

    private void point(String path, String pointType, String ext, String address)
    {
        // The path is split at its last slash into parent and name, so /Drivers/Nrio/points/Temp
        // adds a point named Temp under /Drivers/Nrio/points.
        t.cmd("add " + path.substring(0, path.lastIndexOf('/')) + " " + path.substring(path.lastIndexOf('/') + 1) + " " + pointType);
        t.cmd("set " + path + " proxyExt " + ext);
        // nrio proxy extensions take their terminal as instance, the others as address.
        t.cmd("set " + path + "/proxyExt " + (ext.startsWith("nrio") ? "instance " : "address ") + address);
    }

    @Test
    public void discoveryListsTheNrioAndNdioModulesAnywhereInTheStation() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV").start();
        t.cmd("add /Drivers Io baja:Folder");
        t.cmd("add /Drivers/Io Nrio nrio:Nrio34Module");
        t.cmd("add /Drivers Board ndio:NdioBoard");
        // The Ndio board carries an ioImportTag so discovery reports it as already imported into
        // MainOnyxxDevice, while the untagged Nrio reports an empty imported value.
        t.get("/Drivers/Board").add("ioImportTag", BString.make("MainOnyxxDevice"));

        BJob job = job("submitIoDeviceDiscoveryJob");
        assertEquals(BJobState.success, job.getJobState());
        BComponent[] found = job.getChildComponents();
        // Both modules are found, the Nrio even though it sits in a subfolder, and the Nrio comes
        // first.
        assertEquals(2, found.length);
        BOnyxxImportDevice nrio = (BOnyxxImportDevice)found[0], ndio = (BOnyxxImportDevice)found[1];
        assertEquals("Nrio nrio:Nrio34Module", nrio.getDeviceName() + " " + nrio.getDeviceType());
        assertSame(t.get("/Drivers/Io/Nrio"), nrio.getDeviceHandle().get(t.station));
        assertEquals("", nrio.getImported());
        assertEquals("Board ndio:NdioBoard MainOnyxxDevice", ndio.getDeviceName() + " " + ndio.getDeviceType() + " " + ndio.getImported());
    }

    @Test
    public void importRecreatesPointsFoldersAndLinks_movesTheRest_tagsBoth_thenReadsTheController() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV").start();
        t.cmd("add /Drivers Nrio nrio:Nrio16Module");
        // The module gets a thermistor input on terminal 3 with device facets in Celsius, point
        // facets in Fahrenheit and a calibration offset of 1.5, plus a relay in a point folder
        // linked from a point outside the module, and a writable linked from Temp.
        point("/Drivers/Nrio/points/Temp", "control:NumericPoint", "nrio:NrioResistiveInputProxyExt", "3");
        t.cmd("set /Drivers/Nrio/points/Temp/proxyExt conversion nrio:NrioThermistorType3Conversion");
        t.cmd("set /Drivers/Nrio/points/Temp/proxyExt deviceFacets baja:Facets units=celsius,precision=1");
        t.cmd("set /Drivers/Nrio/points/Temp facets baja:Facets units=fahrenheit,precision=1");
        t.cmd("add /Drivers/Nrio/points/Temp linearCalibration onyxxDriver:LinearCalibrationExt");
        t.cmd("set /Drivers/Nrio/points/Temp/linearCalibration offset 1.5");
        t.cmd("add /Drivers/Nrio/points Outputs driver:PointFolder");
        point("/Drivers/Nrio/points/Outputs/Fan", "control:BooleanWritable", "nrio:NrioRelayOutputProxyExt", "2");
        t.cmd("add /Drivers Logic control:BooleanWritable");
        t.cmd("add /Drivers/Nrio/points/Outputs/Fan fromLogic baja:Link slot:/Drivers/Logic/out -> fallback");
        t.cmd("add /Drivers/Nrio/points Setpoint control:NumericWritable");
        t.cmd("add /Drivers/Nrio/points/Setpoint fromTemp baja:Link slot:/Drivers/Nrio/points/Temp/out -> fallback");

        BJob job = importInto("/Drivers/Nrio", MAIN);
        assertEquals(job.log().getEntries().toString(), BJobState.success, job.getJobState());

        BControlPoint temp = (BControlPoint)t.get(MAIN + "/points/Temp");
        BOnyxxResistiveInputProxyExt ext = (BOnyxxResistiveInputProxyExt)temp.getProxyExt();
        // The Onyxx point keeps the terminal, both facets and the calibration, and has the Onyxx
        // thermistor conversion in place of the nrio one.
        assertEquals(3, ext.getPortAddress());
        assertEquals("units=°C,precision=1", ext.getDeviceFacets().toString());
        assertEquals("units=°F,precision=1", temp.getFacets().toString());
        assertTrue(ext.getConversion() instanceof BThermistorType3Conversion);
        assertEquals(1.5, ((BLinearCalibrationExt)temp.get("linearCalibration")).getOffset(), 0);
        assertTrue(t.get(MAIN + "/points/Outputs") instanceof BOnyxxPointFolder);
        BControlPoint fan = (BControlPoint)t.get(MAIN + "/points/Outputs/Fan");
        // The link into the recreated relay point is carried over and still comes from its outside
        // source.
        assertEquals(1, fan.getLinks().length);
        assertSame(t.get("/Drivers/Logic"), ((BLink)fan.get("fromLogic")).getSourceComponent());
        // the other children move; links from an IO point are re-pointed to its Onyxx point
        assertNull(t.get("/Drivers/Nrio/points").get("Setpoint"));
        assertSame(temp, ((BLink)t.get(MAIN + "/points/Setpoint").get("fromTemp")).getSourceComponent());
        // The IO module is tagged with the Onyxx device's name and the Onyxx device with the IO
        // module's handle ord.
        assertEquals("MainOnyxxDevice", t.get("/Drivers/Nrio").get("ioImportTag").toString());
        assertEquals(t.get("/Drivers/Nrio").getHandleOrd().toString(), t.get(MAIN).get("ioImportTag").toString());

        // A raw reading of 2000 is supplied for the controller's input through t.file; Temp's
        // output is then polled every 100 ms for up to 6 seconds until it is within 0.01 of the
        // expected value.
        t.file("onyxx_123456/ui/u.2/value", "2000");
        double out = 0; // the type 3 thermistor at 2000 counts in the point's °F, plus the calibration's offset
        for (int i = 0; i < 60 && Math.abs((out = ((BStatusNumeric)temp.getOutStatusValue()).getValue()) - 80.41) > 0.01; i++) Thread.sleep(100);
        assertEquals(80.41, out, 0.01);
    }

    /** Another driver's linear calibration, as an IO point may carry it. */
    public static class BIoCalibration extends BPointExtension
    {
        /**
         * offset defaults to 1.5 so the test can tell the value reached the Onyxx calibration
         * without ever setting it.
         */
        public static final Property offset = newProperty(0, 1.5F, null);
        public static final Property scale = newProperty(0, 1.0F, null);
        public static final Property units = newProperty(0, BUnit.DEFAULT, null);
        public Type getType() { return TYPE; }
        public static final Type TYPE = Sys.loadType(BIoCalibration.class);
    }

    @Test
    public void anotherDriversCalibrationIsMadeAgainNotMoved_aSecondModuleKeepsTakenNamesApart() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV").start();
        // Two identical modules make the second import meet names that are already taken on the
        // Onyxx device.
        for (String module : new String[] { "Nrio", "Nrio2" })
        {
            t.cmd("add /Drivers " + module + " nrio:Nrio16Module");
            point("/Drivers/" + module + "/points/Temp", "control:NumericPoint", "nrio:NrioResistiveInputProxyExt", "3");
            t.cmd("add /Drivers/" + module + "/points Outputs driver:PointFolder");
        }
        t.get("/Drivers/Nrio/points/Temp").add("linearCalibration", new BIoCalibration());

        assertEquals(BJobState.success, importInto("/Drivers/Nrio", MAIN).getJobState());
        BControlPoint temp = (BControlPoint)t.get(MAIN + "/points/Temp");
        assertEquals(1.5, ((BLinearCalibrationExt)temp.get("linearCalibration")).getOffset(), 0);
        // A calibration of a foreign type stays on the IO point, a LinearCalibrationExt with its
        // offset is made on the Onyxx point, and no second calibration slot appears.
        assertTrue(t.get("/Drivers/Nrio/points/Temp").get("linearCalibration") instanceof BIoCalibration);
        assertNull(temp.get("linearCalibration1"));

        BJob second = importInto("/Drivers/Nrio2", MAIN);
        assertEquals(second.log().getEntries().toString(), BJobState.success, second.getJobState());
        // The second module's Temp and Outputs arrive as Temp1 and Outputs1 instead of replacing
        // the first module's.
        assertTrue(t.get(MAIN + "/points/Temp1").get("proxyExt") instanceof BOnyxxResistiveInputProxyExt);
        assertTrue(t.get(MAIN + "/points/Outputs1") instanceof BOnyxxPointFolder);
    }

    @Test
    public void importWithoutHandlesEndsFailedWithItsMessage() throws Exception
    {
        t = new TestStation("Onyxx 534 VAV").start();
        // Invoked without a parameter, the import job has no devices and must end failed with its
        // message in the log.
        BJob job = job("submitIoDeviceImportJob");
        assertEquals(BJobState.failed, job.getJobState());
        assertTrue(job.log().getEntries().toString().contains("Must have devices submitted with Job"));
    }

    @Test
    public void eachNrioAndNdioPointKindBecomesItsOnyxxPointAndProxyOnItsTerminal() throws Exception
    {
        // Each row gives the shared kind name, the point type to build, and the expected Onyxx
        // point class and proxy extension class.
        Object[][] kinds = {
            { "BooleanInput", "control:BooleanPoint", BBooleanPoint.class, BOnyxxBooleanInputProxyExt.class },
            { "CounterInput", "control:NumericPoint", BNumericPoint.class, BOnyxxCounterInputProxyExt.class },
            { "ResistiveInput", "control:NumericPoint", BNumericPoint.class, BOnyxxResistiveInputProxyExt.class },
            { "VoltageInput", "control:NumericPoint", BNumericPoint.class, BOnyxxVoltageInputProxyExt.class },
            { "VoltageOutput", "control:NumericWritable", BNumericWritable.class, BOnyxxVoltageOutputProxyExt.class },
            { "BooleanOutput", "control:BooleanWritable", BBooleanWritable.class, BOnyxxBooleanOutputProxyExt.class } };
        t = new TestStation("Onyxx 534 VAV").start();
        t.cmd("add /Drivers Nrio nrio:Nrio34Module");
        t.cmd("add /Drivers Ndio ndio:NdioBoard");
        for (int i = 0; i < kinds.length; i++)
        {
            // The nrio name for a boolean output is RelayOutput; ndio uses the kind as listed.
            String nrioKind = kinds[i][0].equals("BooleanOutput") ? "RelayOutput" : (String)kinds[i][0];
            // Point i is placed on terminal i + 1 of both modules, named n0 to n5 on the Nrio and
            // d0 to d5 on the Ndio.
            point("/Drivers/Nrio/points/n" + i, (String)kinds[i][1], "nrio:Nrio" + nrioKind + "ProxyExt", "" + (i + 1));
            point("/Drivers/Ndio/points/d" + i, (String)kinds[i][1], "ndio:Ndio" + kinds[i][0] + "ProxyExt", "" + (i + 1));
        }
        assertEquals(BJobState.success, importInto("/Drivers/Nrio", MAIN).getJobState());
        assertEquals(BJobState.success, importInto("/Drivers/Ndio", MAIN).getJobState());
        for (int i = 0; i < kinds.length; i++)
            for (String name : new String[] { "n" + i, "d" + i })
            {
                BControlPoint p = (BControlPoint)t.get(MAIN + "/points/" + name);
                assertEquals(name, kinds[i][2], p.getClass());
                assertEquals(name, kinds[i][3], p.getProxyExt().getClass());
                // The terminal carries over unchanged for every kind on both modules.
                assertEquals(name, i + 1, ((BOnyxxProxyExt)p.getProxyExt()).getPortAddress());
            }
    }
}
