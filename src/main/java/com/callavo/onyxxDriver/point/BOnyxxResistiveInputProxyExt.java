/*
 * Proxy extension for resistive input points. It defaults to ohm units and the resistive-input
 * point type, and accepts the resistive pulse type as well. It turns the raw reading, or the
 * hysteresis value when hysteresis is on, into a resistance. A user correction factor is added,
 * and the result is clamped to 0 to 100000.
 */
package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.query.BNull;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;

@NiagaraType
@NiagaraProperty(
    name = "correctionFactor",
    type = "double",
    defaultValue = "0.0",
    facets = {
        @Facet("BFacets.makeInt(UnitDatabase.getUnit(\"ohm\"))"),
        @Facet("BFacets.make(\"min\", BDouble.make(-100000), \"max\", BDouble.make(100000))")
})
/**
 * BOnyxxResistiveInputProxyExt is the proxy extension for resistive input points.
 */
public class BOnyxxResistiveInputProxyExt
        extends BOnyxxUniversalInputProxyExt
        implements BIOnyxxConvertedInput
{

    ////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
// BOnyxxResistiveInputProxyExt
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
// Properties
//////////////////////////////////////////////////////////////////
    /**
     * Slot for the {@code correctionFactor} property.
     * Works as an offset value for the unit type
     * @see BUnit
     */
    public double getCorrectionFactor() { return getDouble(correctionFactor); }

    public void setCorrectionFactor(double v) { setDouble(correctionFactor, v, null); }


    // The correction factor carries ohm units and min/max facets of -100000 to 100000, and is
    // added after the raw-to-resistance formula.
    public static final Property correctionFactor = newProperty(0, 0.0,BFacets.make(BFacets.makeInt(UnitDatabase.getUnit("ohm")), BFacets.make("min", BDouble.make(-100000), "max", BDouble.make(100000))));

    public BOnyxxResistiveInputProxyExt()
    {
        // Whenever the stored units facet is not the ohm unit object, the device facets are
        // replaced by integer facets with ohm units.
        if (getDeviceFacets().get("units", BNull.DEFAULT) != BUnit.getUnit("ohm")) setDeviceFacets(BFacets.makeInt(UnitDatabase.getUnit("ohm")));
        // The point type is set only while it is still the default, so a resistive pulse type
        // already set is kept.
        if (getPointType().equals(BPointTypeEnum.DEFAULT)) setPointType(BPointTypeEnum.resistiveInput);
    }

    @Override public void started() throws Exception
    {
        super.started();

        // Both resistive types are accepted; any other type only logs a warning.
        if (!getPointType().equals(BPointTypeEnum.resistiveInput)
            && !getPointType().equals(BPointTypeEnum.resistivePulseInput))
        {
            String msg = "Point Type is not resistance input";
            BOnyxxNetwork.LOG.warning(msg);
        }
    }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
    /**
     * {@inheritDoc}
     *
     * @category Type
     */
    public Type getType() { return TYPE; }

    /**
     * Type for this object.
     *
     * @category Type
     */
    public static final Type TYPE = Sys.loadType(BOnyxxResistiveInputProxyExt.class);

    @Override
    public double convertReadValue()
    {
        // The conversion runs in float precision, so the double raw value is narrowed first.
        float value = (float)getRaw();

        if (getHysteresis())
        {
            value = (float)getHysteresisValue();
        }

        float conValue;
        // For readings below 4095, resistance is value*10000/(4095-value) plus the correction. For
        // example, 2047.5 gives 10000 and 1000 gives about 3231. The 4095 cut-off also keeps the
        // divisor above zero.
        if (value < 4095.0F)
        {
            conValue = value * 10000.0F / (4095.0F - value) + (float)getCorrectionFactor();
            // Clamping stops a negative correction or a negative reading from going below 0, and a
            // large correction from going above 100000.
            if (conValue < 0.0F) conValue = 0.0F;
            if (conValue > 100000.0F) conValue = 100000.0F;
        }
        else
        {
            // Readings of 4095 and above are pinned at the 100000 maximum, and the correction
            // factor is not applied.
            conValue = 100000.0F;
        }
        return conValue;
    }
}
