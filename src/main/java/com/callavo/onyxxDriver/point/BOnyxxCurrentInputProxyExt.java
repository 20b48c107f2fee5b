/*
 * Proxy extension for current-input points. It defaults its device facets to milliampere units and
 * its point type to current input. It turns the raw reading, or the hysteresis value when
 * hysteresis is on, into a current by running it through the voltage-input conversion and scaling
 * the result.
 */
package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.query.BNull;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;

@NiagaraType
public class BOnyxxCurrentInputProxyExt extends BOnyxxUniversalInputProxyExt implements BIOnyxxConvertedInput
{

    ////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
// BOnyxxCurrentInputProxyExt
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////
////  Type Definition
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
    public static final Type TYPE = Sys.loadType(BOnyxxCurrentInputProxyExt.class);

//////////////////////////////////////////////////////////////////
////  Constructors
//////////////////////////////////////////////////////////////////
    public BOnyxxCurrentInputProxyExt()
    {
        // Compares the stored units facet against the milliampere unit object; whenever they
        // differ, the whole device facets value is replaced by integer facets carrying milliampere
        // units.
        if (getDeviceFacets().get("units", BNull.DEFAULT) != BUnit.getUnit("milliampere")) setDeviceFacets(BFacets.makeInt(UnitDatabase.getUnit("milliampere")));
        // Sets the point type only while it still holds the default, so a type already set to
        // something else is kept.
        if (getPointType().equals(BPointTypeEnum.DEFAULT)) setPointType(BPointTypeEnum.currentInput);
    }

    @Override public void started() throws Exception
    {
        super.started();
        // A mismatched point type only logs a warning; the extension still starts and runs.
        if (!getPointType().equals(BPointTypeEnum.currentInput))
        {
            String msg = "Point Type is not current input";
            BOnyxxNetwork.LOG.warning(msg);
        }
    }

    @Override
    public double convertReadValue()
    {
        double parallelResistanceOffset = 1.035;
        double value = getRaw();

        if (getHysteresis()) {
            value = getHysteresisValue();
        }
        // The voltage-converted value is doubled and then multiplied by the offset; if convert
        // returned 5.0, the result would be 5.0 * 2 * 1.035 = 10.35.
        return BOnyxxVoltageInputProxyExt.convert(value)*2*parallelResistanceOffset;
    }
}
