/*
 * Discovery preferences for the Onyxx driver. The single override tells the discovery framework to
 * build its result rows as BOnyxxDriverDeviceDiscoveryLeaf.
 */
package com.callavo.onyxxDriver.learn;

import com.tridium.ndriver.discover.BNDiscoveryPreferences;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BOnyxxDriverDeviceDiscoveryPreferences
        extends BNDiscoveryPreferences
{
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOnyxxDriverDeviceDiscoveryPreferences.class);

    @Override
    public Type getDiscoveryLeafType() {
        return BOnyxxDriverDeviceDiscoveryLeaf.TYPE;
    }
}
