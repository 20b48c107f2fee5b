/*
 * Holds one discovered device as a component with four properties: its name, type text, handle ord
 * and an imported label. The discovery job creates one of these for each device its query finds
 * and adds it as a child of the job.
 */
package com.callavo.onyxxConverter;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "deviceName",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "deviceType",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "deviceHandle",
                type = "BOrd",
                defaultValue = "BOrd.NULL"
        ),
        @NiagaraProperty(
                name = "imported",
                type = "String",
                defaultValue = ""
        )
})
public class BOnyxxImportDevice extends BComponent{
    // Property "deviceName"
    public static final Property deviceName = newProperty(0, "", null);

    public String getDeviceName() { return getString(deviceName); }

    public void setDeviceName(String v) { setString(deviceName, v, null); }

    // Property "deviceType"
    public static final Property deviceType = newProperty(0, "", null);

    public String getDeviceType() { return getString(deviceType); }

    public void setDeviceType(String v) { setString(deviceType, v, null); }

    // Property "deviceHandle"
    public static final Property deviceHandle = newProperty(0, BOrd.NULL, null);

    // The stored value is read back as a BOrd, which is the type this property was created with.
    public BOrd getDeviceHandle() { return (BOrd)get(deviceHandle); }

    public void setDeviceHandle(BOrd v) { set(deviceHandle, v, null); }

    // Property "imported"
    public static final Property imported = newProperty(0, "", null);

    // This stays an empty string until a value is set. The discovery job sets it only when the
    // source device has an ioImportTag slot.
    public String getImported() { return getString(imported); }

    public void setImported(String v) { setString(imported, v, null); }

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BOnyxxImportDevice.class);

    // The no-argument form leaves all four properties at their defaults, which are empty strings
    // and BOrd.NULL.
    public BOnyxxImportDevice() {
    }

    // Sets name, type and handle, while imported keeps its empty default.
    public BOnyxxImportDevice(String devName, String devType, BOrd devHandle) {
        setDeviceName(devName);
        setDeviceType(devType);
        setDeviceHandle(devHandle);
    }

    public BOnyxxImportDevice(String devName, String devType, BOrd devHandle, String imported) {
        setDeviceName(devName);
        setDeviceType(devType);
        setDeviceHandle(devHandle);
        setImported(imported);
    }
}
