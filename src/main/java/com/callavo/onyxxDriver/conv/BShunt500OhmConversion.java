/*
 * Implements a proxy conversion for current inputs: a numeric device reading in volts is turned
 * into milliamps across a fixed 500 Ohm shunt, and the milliamps are handed to a nested sub
 * conversion that produces the proxy value. Instances hold only their sub conversion, are
 * interned, and share one DEFAULT wrapping the default conversion.
 */
package com.callavo.onyxxDriver.conv;

import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  Converts the volts read across a 500 Ohm shunt to milliamps, then
 *  applies the sub conversion to the milliamps.
 */
public final class BShunt500OhmConversion extends BProxyConversion
{
    public static final BShunt500OhmConversion DEFAULT = new BShunt500OhmConversion(BDefaultProxyConversion.DEFAULT);

    public static BShunt500OhmConversion make(BProxyConversion sub)
    {
        // A null or default sub conversion maps to the shared DEFAULT; any other is interned, so
        // equal sub conversions share one instance.
        if (sub == null || sub == BDefaultProxyConversion.DEFAULT)
            return DEFAULT;
        else
            return (BShunt500OhmConversion)new BShunt500OhmConversion(sub).intern();
    }

    private BShunt500OhmConversion(BProxyConversion sub)
    {
        this.sub = sub;
    }

    public BProxyConversion getSubConversion() { return sub; }

    ////////////////////////////////////////////////////////////////
// Conversion
////////////////////////////////////////////////////////////////

    public void convertDeviceToProxy(BProxyExt ext, BStatusValue deviceValue, BStatusValue proxyValue)
            throws Exception
    {
        if (deviceValue instanceof BStatusNumeric)
        {
            // mA = V / 500 Ohm * 1000
            BStatusNumeric milliamps = new BStatusNumeric(((BStatusNumeric)deviceValue).getValue() * 1000 / SHUNT_OHMS);
            milliamps.setStatus(deviceValue.getStatus());
            sub.convertDeviceToProxy(ext, milliamps, proxyValue);
        }
        else
            proxyValue.copyFrom(deviceValue);
    }

    public boolean equals(Object obj)
    {
        // Equality and hash depend only on the sub conversion, which make's interning relies on.
        return obj instanceof BShunt500OhmConversion && ((BShunt500OhmConversion)obj).sub.equals(sub);
    }

    public int hashCode() { return sub.hashCode(); }

    public String toString(Context context)
    {
        return TYPE.getDisplayName(context) + " then " + sub.toString(context);
    }

    private static final double SHUNT_OHMS = 500;
    private final BProxyConversion sub;

    public static final Type TYPE = Sys.loadType(BShunt500OhmConversion.class);
    public Type getType() { return TYPE; }
}
