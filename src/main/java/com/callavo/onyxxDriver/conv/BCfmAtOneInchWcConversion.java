/*
 * Converts between a VAV pressure reading and airflow using one factor, the flow at one inch of
 * water column. Reading the device, the square root of the pressure is scaled by the factor;
 * writing, the flow is divided by the factor and squared. Non-numeric values pass through whole,
 * and status always comes from the source value. Instances come from make, and both the binary and
 * string encodings store just the factor.
 */
package com.callavo.onyxxDriver.conv;

import com.callavo.onyxxDriver.point.BOnyxxVavPressureInputProxyExt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDouble;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  Converts a VAV pressure reading to airflow using the flow
 *  at one inch of water column.
 */
public final class BCfmAtOneInchWcConversion extends BProxyConversion
{
    // Shared instance for a zero factor
    public static final BCfmAtOneInchWcConversion DEFAULT = new BCfmAtOneInchWcConversion(0);

    /**
     * A zero factor returns DEFAULT; any other value builds a new instance and interns it, so
     * equal conversions can share one object.
     */
    public static BCfmAtOneInchWcConversion make(double cfm1inch)
    {
        if ((cfm1inch == 0))
            return DEFAULT;
        else
            return (BCfmAtOneInchWcConversion)new BCfmAtOneInchWcConversion(cfm1inch).intern();
    }

    private BCfmAtOneInchWcConversion(double cfm1inch)
    {
        this.cfm1inch = cfm1inch;
    }

    public double getcfm1inch() { return cfm1inch; }

    public void setcfm1inch(double x)
    {
        cfm1inch = x;
    }

    ////////////////////////////////////////////////////////////////
// Conversion
////////////////////////////////////////////////////////////////

    /**
     * Map deviceValue to proxyValue status value.
     */
    public void convertDeviceToProxy(BProxyExt ext, BStatusValue deviceValue, BStatusValue proxyValue)
            throws Exception
    {
        // Only numeric values are scaled; any other status value is copied across unchanged,
        // status included.
        if (deviceValue instanceof BStatusNumeric)
            convert(ext, (BStatusNumeric)deviceValue, (BStatusNumeric)proxyValue, true);
        else
            proxyValue.copyFrom(deviceValue);
    }

    /**
     * Map proxyValue to deviceValue status value.
     */
    public void convertProxyToDevice(BProxyExt ext, BStatusValue proxyValue, BStatusValue deviceValue)
            throws Exception
    {
        if (proxyValue instanceof BStatusNumeric)
            convert(ext, (BStatusNumeric)proxyValue, (BStatusNumeric)deviceValue, false);
        else
            deviceValue.copyFrom(proxyValue);
    }

    /**
     * The extension is cast to the VAV pressure input type, so this conversion must sit on that
     * kind of proxy, or a ClassCastException follows.
     */
    private void convert(BProxyExt ext, BStatusNumeric from, BStatusNumeric to, boolean deviceToProxy)
    {
        BOnyxxVavPressureInputProxyExt vav_ext = (BOnyxxVavPressureInputProxyExt)ext;
        double fromValue = from.getValue();
        double toValue;

        // Example with factor 1000: a reading of 0.25 gives 1000 * sqrt(0.25) = 500, and writing
        // 500 gives (500 / 1000)^2 = 0.25. A negative reading makes Math.sqrt return NaN.
        if(deviceToProxy)
            toValue = cfm1inch * Math.sqrt((fromValue));
        else
            toValue = Math.pow(((fromValue)/cfm1inch),2);

        // Status is taken from the source value, so faults and overrides carry across while only
        // the number changes.
        to.setStatus(from.getStatus());
        to.setValue(toValue);

    }
    /**
     * Is this conversion equal to the specified object.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof BCfmAtOneInchWcConversion)) return false;
        BCfmAtOneInchWcConversion convObj = (BCfmAtOneInchWcConversion)obj;
        return (this.cfm1inch==convObj.cfm1inch);
    }

    ////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

    public String toString(Context context)
    {
        StringBuffer s = new StringBuffer();
        s.append(TYPE.getDisplayName(context));
        s.append("K-Factor: ").append(BDouble.toString(cfm1inch, context));
        return s.toString();
    }

    public void encode(DataOutput out)
            throws IOException
    {
        // The binary form is the single factor as an eight-byte double, and decode reads it back
        // through make.
        out.writeDouble(cfm1inch);
    }

    public BObject decode(DataInput in)
            throws IOException
    {
        return BCfmAtOneInchWcConversion.make(in.readDouble());
    }


    ////////////////////////////////////////////////////////////////
// String Encoding
////////////////////////////////////////////////////////////////

    public String encodeToString()
    { return BDouble.encode(cfm1inch) + ';'; }

    public BObject decodeFromString(String s)
            throws IOException
    {
        // The string form is the factor followed by ';', so only the text before the first
        // semicolon is parsed; a string with no ';' makes substring throw.
        int semi = s.indexOf(';');
        return BCfmAtOneInchWcConversion.make(
                BDouble.decode(s.substring(0, semi)));
    }

    ////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

    public int hashCode()
    {
        // The hash is cached, with -1 meaning not yet computed. The 64-bit sum of 23 and the
        // factor's raw bits is folded to 32 bits by XORing its high and low halves.
        if (hashCode == -1)
        {
            long hash = 23L + (Double.doubleToRawLongBits(cfm1inch));
            hashCode = (int)(hash >>> 32) ^ (int)hash;
        }
        return hashCode;
    }

    ////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    private double cfm1inch;
    private int hashCode = -1;

    ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BCfmAtOneInchWcConversion.class);
}
