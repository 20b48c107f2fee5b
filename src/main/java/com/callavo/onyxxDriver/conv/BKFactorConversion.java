/*
 * Converts between a VAV pressure reading and airflow using a K-factor and a duct cross-sectional
 * area. Reading the device, the pressure divided by the K-factor is square-rooted and scaled by a
 * fixed constant to get air velocity. That velocity is also set on the VAV proxy extension, and
 * velocity times area gives the flow. Writing reverses these steps. Non-numeric values pass
 * through whole, and status always comes from the source value. Instances come from make, and both
 * factors are stored in the binary and string encodings.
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
 *  Converts a VAV pressure reading to airflow using a K-factor
 *  and the duct cross-sectional area.
 */
public final class BKFactorConversion extends BProxyConversion
{
    // Shared instance for zero factors
    public static final BKFactorConversion DEFAULT = new BKFactorConversion(0, 0);

    /**
     * DEFAULT is returned only when both factors are zero; if just one is zero, a new instance is
     * still built and interned.
     */
    public static BKFactorConversion make(double k_factor, double crossSectional)
    {
        if ((k_factor == 0) && (crossSectional == 0))
            return DEFAULT;
        else
            return (BKFactorConversion)new BKFactorConversion(k_factor, crossSectional).intern();
    }

    private BKFactorConversion(double k_factor, double crossSectional)
    {
        this.k_factor = k_factor;
        this.crossSectional = crossSectional;
    }

    public double getK_factor()
    {
        return k_factor;
    }
    public double getCrossSectional()
    {
        return crossSectional;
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
        // Only numeric values are transformed; any other status value is copied across whole.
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
     * Declared as a float, so the velocity product in convert is computed in float arithmetic.
     */
    protected static final float EQUATION_CONSTANT = 4005;

    private void convert(BProxyExt ext, BStatusNumeric from, BStatusNumeric to, boolean deviceToProxy)
    {
        // The cast requires the conversion to sit on a VAV pressure input proxy extension; any
        // other proxy throws ClassCastException here.
        BOnyxxVavPressureInputProxyExt vav_ext = (BOnyxxVavPressureInputProxyExt)ext;
        double fromValue = from.getValue();
        float airVelocity = 0;
        float airFlow = 0;
        double toValue;

        if(deviceToProxy) {
            // Example with K-factor 1 and area 0.5: a reading of 0.25 gives velocity 4005 *
            // sqrt(0.25) = 2002.5 and flow 0.5 * 2002.5 = 1001.25. Both are held as floats, so
            // results round to float precision.
            airVelocity = EQUATION_CONSTANT * (float) Math.sqrt((fromValue / k_factor));
            // also publish the air velocity on the VAV extension
            vav_ext.setVelocityAirFlow(airVelocity);
            airFlow = (float)crossSectional * airVelocity;
            toValue = airFlow;
        }
        else {
            // Reverses the read path: 1001.25 / (0.5 * 4005) = 0.5, which squared is 0.25, and
            // times a K-factor of 1 gives back 0.25.
            double denom = crossSectional * EQUATION_CONSTANT;
            toValue = Math.pow(fromValue/denom,2) * k_factor;
        }
        // Status is copied from the source, so only the number is transformed.
        to.setStatus(from.getStatus());
        to.setValue(toValue);
    }

    /**
     * Is this conversion equal to the specified object.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof BKFactorConversion)) return false;
        BKFactorConversion convObj = (BKFactorConversion)obj;
        // Both factors must match exactly with ==, the same two fields that hashCode mixes.
        return ((k_factor == convObj.k_factor) && (crossSectional == convObj.crossSectional));
    }

    ////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

    public String toString(Context context)
    {
        StringBuffer s = new StringBuffer();
        s.append(TYPE.getDisplayName(context));
        s.append(" K-Factor: ").append(BDouble.toString(k_factor, context));
        s.append(" Cross Sectional: ").append(BDouble.toString(crossSectional, context));
        return s.toString();
    }

    public void encode(DataOutput out)
            throws IOException
    {
        // The K-factor is written before the area. Decode reads them in the same order, since Java
        // evaluates the make arguments left to right.
        out.writeDouble(k_factor);
        out.writeDouble(crossSectional);
    }

    public BObject decode(DataInput in)
            throws IOException
    {
        return BKFactorConversion.make(in.readDouble(), in.readDouble());
    }

    ////////////////////////////////////////////////////////////////
// String Encoding
////////////////////////////////////////////////////////////////

    public String encodeToString()
    { return BDouble.encode(k_factor) + ';' + BDouble.encode(crossSectional); }

    public BObject decodeFromString(String s)
            throws IOException
    {
        // The string form is the K-factor, then ';', then the area, split at the first semicolon.
        // A string without one makes substring throw.
        int semi = s.indexOf(';');
        return BKFactorConversion.make(
                BDouble.decode(s.substring(0, semi)),
                BDouble.decode(s.substring(semi+1)));
    }

    ////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

    public int hashCode()
    {
        if (hashCode == -1)
        {
            // The hash is cached, with -1 meaning not yet computed. The K-factor's raw bits are
            // added to 23 first. That sum is multiplied by 37 before the area's bits are added,
            // and the 64-bit result is folded to 32 bits by XORing its halves.
            long hash = 23L + (Double.doubleToRawLongBits(k_factor));
            hash = hash * 37L + (Double.doubleToRawLongBits(crossSectional));
            hashCode = (int)(hash >>> 32) ^ (int)hash;
        }
        return hashCode;
    }

    ////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    private double k_factor;
    private double crossSectional;
    private int hashCode = -1;

    ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public static final Type TYPE = Sys.loadType(BKFactorConversion.class);
    public Type getType() { return TYPE; }

}
