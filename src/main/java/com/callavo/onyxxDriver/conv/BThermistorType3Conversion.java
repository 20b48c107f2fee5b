package com.callavo.onyxxDriver.conv;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 *  Converts the resistance (Ohms) of a standard 10 kOhm Type 3 thermistor to
 *  a temperature by the Steinhart-Hart equation of its curve. The temperature
 *  is in the units of the point's facets when they are a temperature unit,
 *  else in degrees Celsius.
 */
public final class BThermistorType3Conversion extends BProxyConversion
{
    public BThermistorType3Conversion()
    {
    }

    public void convertDeviceToProxy(BProxyExt ext, BStatusValue deviceValue, BStatusValue proxyValue)
            throws Exception
    {
        // The copy comes first, so status passes through and non-numeric values stay unchanged.
        proxyValue.copyFrom(deviceValue);
        if (!(deviceValue instanceof BStatusNumeric))
            return;
        double lnR = Math.log(((BStatusNumeric)deviceValue).getValue());
        // Steinhart-Hart gives 1/T in Kelvin. Example: 10000 Ohms, lnR = 9.2103, gives 1/0.0033540
        // = 298.15 K, which is 25 C. 0 Ohms gives -273.15; a negative resistance gives NaN.
        double temperature = 1 / (A + B * lnR + C * lnR * lnR * lnR) - 273.15;
        BUnit celsiusUnit = BUnit.getUnit("celsius");
        BControlPoint point = ext == null ? null : ext.getParentPoint();
        BObject units = point == null ? null : point.getFacets().get("units");
        // Conversion runs only when the point's units facet is convertible from Celsius. With no
        // ext, point or units, or non-temperature units, the value stays in Celsius.
        if (units instanceof BUnit && celsiusUnit.isConvertible((BUnit)units))
            temperature = celsiusUnit.convertTo((BUnit)units, temperature);
        ((BStatusNumeric)proxyValue).setValue(temperature);
    }

    /**
     * The conversion holds no state, so all instances are equal.
     */
    public boolean equals(Object obj) { return obj instanceof BThermistorType3Conversion; }

    public int hashCode() { return TYPE.hashCode(); }

    // Steinhart-Hart coefficients of the 10 kOhm Type 3 curve (10 kOhm at 25 C)
    private static final double A = 1.129148e-3;
    private static final double B = 2.34125e-4;
    private static final double C = 8.76741e-8;

    public static final Type TYPE = Sys.loadType(BThermistorType3Conversion.class);
    public Type getType() { return TYPE; }
}
