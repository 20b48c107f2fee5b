/*
 * Holds one discovered I/O point as a type and a one-based address, and tells whether an existing
 * control point already represents it. Discovery jobs fill entries through setPortAddress with the
 * zero-based folder number, and getDirectoryAddress reverses that step. For example, 'd.0' is
 * stored as 1 and maps back to 0.
 */
package com.callavo.onyxxDriver.learn;

import com.callavo.onyxxDriver.enums.BIoTypeEnum;
import com.callavo.onyxxDriver.point.BOnyxxProxyExt;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BProxyExt;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties(
        {
                @NiagaraProperty(
                        name = "pointType",
                        type = "BIoTypeEnum",
                        defaultValue = "BIoTypeEnum.universalInput"
                ),
                @NiagaraProperty(
                        name = "address",
                        type = "int",
                        defaultValue = "0"
                )
        }
)
public class BOnyxxPointEntry
        extends BComponent
{
    public static final Property pointType = newProperty(0, BIoTypeEnum.universalInput, null);

    public BIoTypeEnum getPointType() {
        return (BIoTypeEnum) get(pointType);
    }

    public void setPointType(BIoTypeEnum v) {
        set(pointType, v, null);
    }

    // Stores the one-based connection number. setAddress keeps its argument as given, so start
    // from a folder number through setPortAddress instead.
    public static final Property address = newProperty(0, 0, null);

    public int getAddress()
    {
        return getInt(address);
    }

    public void setAddress(int v)
    {
        setInt(address, v, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOnyxxPointEntry.class);

    public boolean is(BComponent component)
    {
        // Only control points whose proxy extension is a BOnyxxProxyExt can match. Anything else,
        // including a component that is not a control point, returns false.
        if (component instanceof BControlPoint) {
            BControlPoint point = (BControlPoint)component;
            BProxyExt proxy = (BProxyExt)point.getProxyExt();
            if (proxy instanceof BOnyxxProxyExt)
            {
                BOnyxxProxyExt onyxxProxy = (BOnyxxProxyExt)proxy;
                // Both the I/O type and the port address must agree. The proxy's port address is
                // compared with the stored one-based value, not with the folder number.
                return onyxxProxy.getPointType().getIoType().equals(getPointType()) && onyxxProxy.getPortAddress() == getAddress();
            }
        }
        return false;
    }

    /**
     * The address in the UI is the CONNECTION code, which is 1 larger than the actual address.
     */
    public void setPortAddress(int address)
    {
        setAddress(address + 1);
    }

    /**
     * Directory address is the actual address.
     */
    public int getDirectoryAddress()
    {
        return getAddress() - 1;
    }
}
