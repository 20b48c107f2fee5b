/*
 * Runs the driver's own proxy conversions on sample device values: the 500 ohm shunt, the tabular
 * thermistor and the type 3 thermistor curve. Each case goes through convert, which passes a
 * device-side value to convertDeviceToProxy and reads back the proxy value. The last case attaches
 * the conversion's extension to a point to show that the point's units facet changes the output.
 */
package com.callavo.onyxxDriver.conv;

import static org.junit.Assert.assertEquals;

import com.callavo.onyxxDriver.point.BOnyxxResistiveInputProxyExt;

import javax.baja.control.BNumericPoint;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.conv.BLinearConversion;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.units.BUnit;

import org.junit.Test;

public class ConversionsTest
{
    /**
     * Wraps the raw reading in a status numeric and returns what the conversion writes into a
     * fresh proxy status; ext may be null when the conversion needs no point context.
     */
    private static double convert(BProxyConversion conv, BProxyExt ext, double device) throws Exception
    {
        BStatusNumeric proxy = new BStatusNumeric();
        conv.convertDeviceToProxy(ext, new BStatusNumeric(device), proxy);
        return proxy.getValue();
    }

    @Test
    public void shuntTurnsVoltsIntoMilliampsThenAppliesItsSubConversion() throws Exception
    {
        // Worked numbers: 5 V across 500 ohm is 5/500 A = 10 mA; a null sub-conversion leaves 10,
        // and scale 2 with offset 1 gives 2*10 + 1 = 21.
        assertEquals(10.0, convert(BShunt500OhmConversion.make(null), null, 5.0), 1e-9);
        assertEquals(21.0, convert(BShunt500OhmConversion.make(BLinearConversion.make(2, 1)), null, 5.0), 1e-9);
    }

    @Test
    public void tableInterpolatesBetweenRowsAndExtendsBeyondThem() throws Exception
    {
        BProxyConversion table = BTabularThermistorConversion.make("5000=40;10000=25;20000=5");
        // 7500 ohm is halfway between rows 5000=40 and 10000=25, so it reads 40 + (25 - 40) * 0.5
        // = 32.5.
        assertEquals(32.5, convert(table, null, 7500), 1e-9);
        assertEquals(25.0, convert(table, null, 10000), 1e-9);
        // Past the last row the last segment's slope goes on, -20 per 10000 ohm, so 25000 gives 5
        // - 10 = -5; below the first row 3000 follows the first slope, -15 per 5000 ohm, giving 40
        // + 6 = 46.
        assertEquals(-5.0, convert(table, null, 25000), 1e-9);
        assertEquals(46.0, convert(table, null, 3000), 1e-9);
        // An empty table passes the device value through unchanged.
        assertEquals(123.0, convert(BTabularThermistorConversion.make(""), null, 123), 1e-9);
    }

    @Test
    public void type3ThermistorFollowsItsCurveInThePointsUnits() throws Exception
    {
        BThermistorType3Conversion conv = new BThermistorType3Conversion();
        // With no point attached the output is in Celsius: 10 kohm reads 25 and 32650 ohm about 0.
        assertEquals(25.0, convert(conv, null, 10000), 0.05);
        assertEquals(0.0, convert(conv, null, 32650), 0.2);
        BNumericPoint point = new BNumericPoint();
        point.setFacets(BFacets.make("units", BUnit.getUnit("fahrenheit")));
        BOnyxxResistiveInputProxyExt ext = new BOnyxxResistiveInputProxyExt();
        point.setProxyExt(ext);
        // Once the extension sits on a point whose units facet is Fahrenheit, the same 10 kohm
        // reading comes out as 25 °C = 77 °F.
        assertEquals(77.0, convert(conv, ext, 10000), 0.1);
    }
}
