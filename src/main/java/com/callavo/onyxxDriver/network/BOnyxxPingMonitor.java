/*
 * Keeps the driver's ping frequency fixed at 10 seconds. The slot is read-only with a default of
 * 10000 ms, and changed() resets any runtime edit to that value and logs a message. Edits made
 * while decoding, or while the monitor is not running, are left alone.
 */
package com.callavo.onyxxDriver.network;

import javax.baja.driver.ping.BPingMonitor;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(
        name = "pingFrequency",
        type = "BRelTime",
        defaultValue = "BRelTime.make(10000)",
        flags = Flags.READONLY
)
public class BOnyxxPingMonitor extends BPingMonitor {
    /*
    Only need to concern myself with ping frequency.. the rest can stay the same
     */

    //default ping freq of every 10 seconds, readonly
  public static final Property pingFrequency = newProperty(Flags.READONLY, BRelTime.make(10000),null);

  public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }

  public void setPingFrequency(BRelTime v) { set(pingFrequency, v, null); }

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxPingMonitor.class);

    @Override
    public void changed(Property p, Context cx) {
        // Skipping the decoding context lets a stored value load at startup without being reset or
        // logged.
        if(isRunning() && cx != Context.decoding){
            if(p==pingFrequency){
                // 10000 ms is 10 seconds, the same value as the slot's default.
                setPingFrequency(BRelTime.make(10000));
                String msg =  "Ping Frequency cannot be modified from 10 seconds";
                // log the rejected change
                BOnyxxNetwork.COMM_LOG.message(msg);
            }
        }
    }
}
