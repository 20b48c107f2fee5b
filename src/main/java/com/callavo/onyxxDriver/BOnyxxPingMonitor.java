package com.callavo.onyxxDriver;

import javax.baja.driver.ping.BPingMonitor;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Replaces the inherited ping frequency with a read-only slot fixed at 10000 ms. The getter and
 * setter are overridden so the base monitor reads this slot.
 */
@NiagaraType
@NiagaraProperty(name = "pingFrequency", type = "BRelTime", defaultValue = "BRelTime.make(10000)", flags = Flags.READONLY)
public class BOnyxxPingMonitor
        extends BPingMonitor
{

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    /*@ $com.callavo.onyxxDriver.BOnyxxPingMonitor(3705355280)1.0$ @*/

    /**
     * Slot for the {@code pingFrequency} property.
     * @see com.callavo.onyxxDriver.BOnyxxPingMonitor#getPingFrequency
     * @see com.callavo.onyxxDriver.BOnyxxPingMonitor#setPingFrequency
     */
    public static final Property pingFrequency = newProperty(Flags.READONLY, BRelTime.make(10000L),null);

    /**
     * Get the {@code pingFrequency} property.
     * @see com.callavo.onyxxDriver.BOnyxxPingMonitor#pingFrequency
     */
    @Override
    public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }

    /**
     * Set the {@code pingFrequency} property.
     * @see com.callavo.onyxxDriver.BOnyxxPingMonitor#pingFrequency
     */
    @Override
    public void setPingFrequency(BRelTime v) { set(pingFrequency,v,null); }

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxPingMonitor.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    /*
    The ping frequency is fixed at 10 seconds; any change made while running is reverted.
     */
    @Override
    public void changed(Property p, Context cx)
    {
        // A value restored while decoding, or set before the monitor is running, is kept rather
        // than reverted.
        if (!isRunning() || (cx == Context.decoding))
        {
          return;
        }

        if (p == pingFrequency)
        {
            // Any running change is overwritten with 10 seconds, and a message is logged each
            // time.
            setPingFrequency( BRelTime.make(10000L) );

            String msg = "Ping Frequency cannot be modified from 10 seconds";
            BOnyxxNetwork.COMM_LOG.message(msg);
        }
    }

}
