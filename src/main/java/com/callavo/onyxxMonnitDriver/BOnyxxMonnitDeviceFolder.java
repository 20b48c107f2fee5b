/*
 * Niagara device folder for the Monnit driver network, used to group devices beneath it. Its
 * parent check lets folders sit directly under the network or nest inside one another, and
 * getOnyxxMonnitNetwork returns the inherited network lookup cast to the Monnit network type.
 */
package com.callavo.onyxxMonnitDriver;

import com.tridium.ndriver.BNDeviceFolder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BOnyxxMonnitDeviceFolder extends BNDeviceFolder {

    //region / BOnyxxMonnitDeviceFolder Methods

    /**
     * Helper method which gets the parent network.
     */
    public final BOnyxxMonnitNetwork getOnyxxMonnitNetwork() { return (BOnyxxMonnitNetwork) getNetwork(); }


    //endregion / BOnyxxMonnitDeviceFolder Methods

    ///////////////////////////////////////////////////////////////
    // Component
    ///////////////////////////////////////////////////////////////

    public boolean isParentLegal(BComponent c)
    {
        // Any other parent is rejected, so a folder can only be placed inside a Monnit network
        // tree.
        return (c instanceof BOnyxxMonnitNetwork) || (c instanceof BOnyxxMonnitDeviceFolder);
    }

    ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxMonnitDeviceFolder.class);

}
