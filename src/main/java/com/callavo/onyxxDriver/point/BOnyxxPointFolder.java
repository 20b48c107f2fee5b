/*
 * Point folder type for this driver, returned by BOnyxxPointDeviceExt.getPointFolderType, with
 * accessors that cast the enclosing network and device to this driver's types.
 */
package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import javax.baja.driver.point.BPointFolder;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
/**
 * BOnyxxPointFolder is the point folder extension for this driver.
 */
public class BOnyxxPointFolder
        extends BPointFolder
{

    ////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
// BOnyxxPointFolder
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////
// Map Cascade Stuff
//////////////////////////////////////////////////////////////////

    public final BOnyxxNetwork getOnyxxNetwork() { return (BOnyxxNetwork)getNetwork(); }
    /**
     * Both casts throw ClassCastException if the folder sits under a network or device of another
     * driver.
     */
    public final BOnyxxDevice getOnyxxDevice() { return (BOnyxxDevice)getDevice(); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

    @Override public Type getType() { return TYPE; }
    /**
     * Registers the class with the Niagara type system; getType returns this instance.
     */
    public static final Type TYPE = Sys.loadType(BOnyxxPointFolder.class);

}
