/*
 * Describes one discovered Onyxx device for the driver's device manager, holding its read-only
 * deviceName. The first 12 characters of that name plus '/' form the device path. updateTarget
 * writes that path into a new device, and isExisting compares it against a station device to tell
 * whether the row is already added. A name shorter than 12 characters makes both methods throw.
 */
package com.callavo.onyxxDriver.learn;

import com.callavo.onyxxDriver.devices.BOnyxx414Device;
import com.callavo.onyxxDriver.devices.BOnyxx514Device;
import com.callavo.onyxxDriver.devices.BOnyxx534Device;
import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.devices.BOnyxxXm34Device;
import com.tridium.ndriver.discover.BINDiscoveryIcon;
import com.tridium.ndriver.discover.BNDiscoveryLeaf;
import com.tridium.ndriver.util.SfUtil;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType(
)
@NiagaraProperty(
        name = "deviceName",
        type = "String",
        defaultValue = "",
        facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
)
public class BOnyxxDriverDeviceDiscoveryLeaf
        extends BNDiscoveryLeaf
        implements BINDiscoveryIcon
{

    /**
     * Slot for the {@code deviceName} property.
     *
     * @see #getDeviceName
     * @see #setDeviceName
     */
    public static final Property deviceName = newProperty(0, "", SfUtil.incl("ed.ro"));

    /**
     * Get the {@code deviceName} property.
     *
     * @see #deviceName
     */
    public String getDeviceName() {
        return getString(deviceName);
    }

    /**
     * Set the {@code deviceName} property.
     *
     * @see #deviceName
     */
    public void setDeviceName(String v) {
        setString(deviceName, v, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOnyxxDriverDeviceDiscoveryLeaf.class);

    @Override
    public TypeInfo[] getValidDatabaseTypes() {
        // These are the device types a user may choose when adding this discovered row to the
        // station.
        return new TypeInfo[]
                {
                        BOnyxx414Device.TYPE.getTypeInfo(),
                        BOnyxx514Device.TYPE.getTypeInfo(),
                        BOnyxx534Device.TYPE.getTypeInfo(),
                        BOnyxxXm34Device.TYPE.getTypeInfo()
                };

    }

    @Override
    public String getDiscoveryName() {
        String name = "Onyxx Device";
        // The marker counts only if it starts after index 0. For example, 'ABCDEFGHIJKL ( local
        // device )' gets the local label, while a name that is only the marker does not.
        if(getDeviceName().indexOf("( local device )") > 0)
        {
            name = "Onyxx Device ( local device )";
        }
        return name;
    }

    @Override
    public void updateTarget(BComponent target) {
        BOnyxxDevice dev = (BOnyxxDevice)target;
        // For example, deviceName 'ABCDEFGHIJKL ( local device )' gives device path
        // 'ABCDEFGHIJKL/'. isExisting builds the path the same way, which is what lets the two
        // match.
        dev.setDevicePath(getDeviceName().substring(0, 12) + "/");
    }

    @Override
    public boolean isExisting(BComponent target) {
        BOnyxxDevice dev = (BOnyxxDevice)target;
        String leafName = getDeviceName().substring(0, 12) + '/';
        return leafName.equals(dev.getDevicePath());
    }

    @Override
    public BIcon getDiscoveryIcon() {
        return BIcon.make("module://icons/x16/device.png");
    }
}
