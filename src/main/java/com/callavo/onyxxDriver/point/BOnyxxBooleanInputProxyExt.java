package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Universal input extension limited to the boolean input point type. It adds a hidden threshold
 * (default 2000) and a hidden read-only raw value.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "booleanThreshold", type = "int", defaultValue = "2000", flags = Flags.HIDDEN),
        @NiagaraProperty(name = "raw", type = "double", defaultValue = "0.00", flags = Flags.HIDDEN | Flags.READONLY)
})
public class BOnyxxBooleanInputProxyExt
        extends BOnyxxUniversalInputProxyExt
{

    //region Property "booleanThreshold"

    /**
     * Slot for the {@code booleanThreshold} property.
     * @see BOnyxxBooleanInputProxyExt#getBooleanThreshold
     * @see BOnyxxBooleanInputProxyExt#setBooleanThreshold
     */
    public static final Property booleanThreshold = newProperty(Flags.HIDDEN, 2000,null);

    /**
     * Get the {@code booleanThreshold} property.
     * @see BOnyxxBooleanInputProxyExt#booleanThreshold
     */
    public int getBooleanThreshold() { return getInt(booleanThreshold); }

    /**
     * Set the {@code booleanThreshold} property.
     * @see BOnyxxBooleanInputProxyExt#booleanThreshold
     */
    public void setBooleanThreshold(int v) { setInt(booleanThreshold, v, null); }

    //endregion Property "booleanThreshold"

    //region Property "raw"

    /**
     * Slot for the {@code raw} property.
     * @see BOnyxxBooleanInputProxyExt#getRaw
     * @see BOnyxxBooleanInputProxyExt#setRaw
     */
    public static final Property raw = newProperty(Flags.HIDDEN | Flags.READONLY, 0.00,null);

    /**
     * Get the {@code raw} property.
     * @see BOnyxxBooleanInputProxyExt#raw
     */
    public double getRaw() { return getDouble(raw); }

    /**
     * Set the {@code raw} property.
     * @see BOnyxxBooleanInputProxyExt#raw
     */
    public void setRaw(double v) { setDouble(raw, v, null); }

    //endregion Property "raw"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxBooleanInputProxyExt.class);

    //endregion Type

    //region Component Interface

    @Override
    public void started() throws Exception {
        // The base start-up runs first, so the point type checked below is the one in effect after
        // it.
        super.started();
        //check if point type is correct
        if(!getPointType().isBooleanInput()){
            // The existing status bits are kept and the fault bit is added.
            setStatus(BStatus.makeFault(getStatus(),true));
            String msg = "Point Type is not boolean input";
            setFaultCause(msg);
            // The exception is created only to give the logged error a stack trace.
            BOnyxxNetwork.LOG.error(msg, new BajaRuntimeException());
        }
    }

}
