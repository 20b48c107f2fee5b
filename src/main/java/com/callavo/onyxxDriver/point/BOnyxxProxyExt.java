/*
 * Abstract base proxy extension that ties a control point to a per-port file on an Onyxx device.
 * While a point is read-subscribed it is registered with the network's poll scheduler. Each poll
 * either rechecks a down, faulted or disabled device or hands the extension to the read request.
 * Framework writes go to the write request, and writeFile writes a value straight to the point's
 * file after a delay that depends on the address. Starting, or changing the port address, runs the
 * device extension's duplicate-path check. That check drives configOk and configFail, which keep
 * the configFault flag.
 */
package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.message.BOnyxxDriverPointReadRequest;
import com.callavo.onyxxDriver.message.BOnyxxDriverPointWriteRequest;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.tridium.driver.util.DrUtil;
import com.tridium.ndriver.poll.BINPollable;

import java.io.IOException;

import javax.baja.control.BIWritablePoint;
import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties(
{
    @NiagaraProperty(
        name = "conversion",
        type = "BProxyConversion",
        defaultValue = "BDefaultProxyConversion.DEFAULT",
        facets = {
            @Facet("BFacets.make(\"fieldEditor\", " +
                "\"onyxxDriver:OnyxxProxyConversionFE\")" )
    }),
    @NiagaraProperty(
        name = "pointType",
        type = "BPointTypeEnum",
        defaultValue = "BPointTypeEnum.DEFAULT",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "portAddress",
        type = "int",
        defaultValue = "0"
    ),
    @NiagaraProperty(
        name = "pollFrequency",
        type = "BPollFrequency",
        defaultValue = "BPollFrequency.normal"
    ),
    @NiagaraProperty(
        name = "raw",
        type = "double",
        defaultValue = "0.00",
        flags = Flags.READONLY
    )
})
/**
 * BOnyxxProxyExt is the abstract base proxy extension for this driver.
 */
public abstract class BOnyxxProxyExt
        extends BProxyExt
        implements BINPollable
{

    ////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
// BOnyxxProxyExt
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
    public static final String MODE_FILENAME = "mode";
    public static final String VALUE_FILENAME = "value";

//////////////////////////////////////////////////////////////////
// Properties
//////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code conversion} property.
     * Different types of Proxy Conversion
     */
    public BProxyConversion getConversion() { return (BProxyConversion)get(conversion); }

    public void setConversion(BProxyConversion v) { set(conversion, v, null); }


    // The conversion property carries a field-editor facet, so it is edited with the driver's
    // OnyxxProxyConversionFE editor.
    public static final Property conversion = newProperty(0, BDefaultProxyConversion.DEFAULT, BFacets.make("fieldEditor", "onyxxDriver:OnyxxProxyConversionFE" ));

    /* pointType */
    public static final Property pointType = newProperty(Flags.READONLY,
        BPointTypeEnum.DEFAULT, null);
    // Point type is read-only; subclass constructors set it when it is still the default, and it
    // supplies the path part of getFullPointPath.
    public BPointTypeEnum getPointType() { return (BPointTypeEnum)get(pointType); }
    public void setPointType(BPointTypeEnum v) { set(pointType, v, null); }

    /**
     * Slot for the {@code portAddress} property.
     * Port address of the device that corresponds the point used for reading
     * and writing to the point file
     */
    public int getPortAddress() { return getInt(portAddress); }

    public void setPortAddress(int v) { setInt(portAddress, v, null); }


    // Port address is one-based relative to the directory address: getDirectoryAddress subtracts
    // one, so the default 0 gives -1, and variableSleep then skips its delay.
    public static final Property portAddress = newProperty(0, 0, null);

    /**
     * Slot for the {@code pollFrequency} property.
     * Determines how often to update point value
     * @see javax.baja.driver.util.BPollFrequency
     */
    public BPollFrequency getPollFrequency() { return (BPollFrequency)get(pollFrequency); }

    public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }


    public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

    /**
     * Slot for the {@code raw} property.
     * Raw value from device
     */
    public double getRaw() { return getDouble(raw); }

    public void setRaw(double v) { setDouble(raw, v, null); }


    // Read-only unconverted reading that subclasses feed into convertReadValue.
    public static final Property raw = newProperty(Flags.READONLY, 0.00d, null);

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

    @Override public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxProxyExt.class);

//////////////////////////////////////////////////////////////////
//    Lifecycle   
//////////////////////////////////////////////////////////////////
    
    @Override public void started() throws Exception
    {     
        super.started();
        // Runs the duplicate-path check at start-up so a clashing point is faulted before it is
        // polled; skipped when there is no parent point.
        if (getParentPoint() != null) getOnyxxPointDeviceExt().pointChanged(getParentPoint());
    }
    
    @Override public void stopped() throws Exception
    {
        super.stopped();
        // Unsubscribing on stop keeps the poll scheduler from polling an extension that is no
        // longer running.
        getOnyxxNetwork().getPollScheduler().unsubscribe(this);
    }

    public final BOnyxxNetwork getOnyxxNetwork() { return (BOnyxxNetwork)getNetwork(); }
    public final BOnyxxDevice getOnyxxDevice()
    { 
        // Finds the device by walking up the parent chain to the first BOnyxxDevice, not by going
        // through the device extension.
        return (BOnyxxDevice)DrUtil.getParent(this, BOnyxxDevice.TYPE);
    }
    public final BOnyxxPointDeviceExt getOnyxxPointDeviceExt() { return (BOnyxxPointDeviceExt)getDeviceExt(); }

//////////////////////////////////////////////////////////////////
// Read/Write
//////////////////////////////////////////////////////////////////

    @Override
    public void readSubscribed(Context cx) throws Exception
    {
        // Subscribe for polling
        getOnyxxNetwork().getPollScheduler().subscribe(this);
    }

    @Override public void readUnsubscribed(Context cx) throws Exception
    {
        // Unsubscribe from polling
        getOnyxxNetwork().getPollScheduler().unsubscribe(this);
    }

    // The read itself is done by the read request; this method returns true whatever that request
    // does, unless it throws.
    public boolean read(Context cx) throws Exception
    {
        // Use the read request
        BOnyxxDriverPointReadRequest.READ(this);
        return true;
    }

    @Override
    public Type getDeviceExtType() { return BOnyxxPointDeviceExt.TYPE; }

    @Override public BReadWriteMode getMode()
    {
        // Mode follows the parent point: writable points get read-write, all others read-only.
        if (getParentPoint() instanceof BIWritablePoint) return BReadWriteMode.readWrite;
        else return BReadWriteMode.readonly;
    }
    // These type tests look at the parent point's current out status value, so they need a parent
    // point to be present.
    public boolean isBoolean() { return getParentPoint().getOutStatusValue() instanceof BStatusBoolean; }
    public boolean isNumeric() { return getParentPoint().getOutStatusValue() instanceof BStatusNumeric; }
    public boolean isString() { return getParentPoint().getOutStatusValue() instanceof BStatusString; }
    public boolean isEnum() { return getParentPoint().getOutStatusValue() instanceof BStatusEnum; }
    @Override public boolean write(Context cx) throws Exception
    {
        // When the device or network is disabled the write is skipped, yet true is still returned.
        // The cast requires the subclass to implement BIOnyxxWritable.
        if (!(getOnyxxDevice().isDisabled() || getNetwork().isDisabled()))
        {
            BOnyxxDriverPointWriteRequest.WRITE((BIOnyxxWritable)this);
        }
        return true;
    }
    
    // Set by configFail and cleared by configOk, which the device extension calls after each
    // duplicate-path check.
    private boolean configFault;
    
    public void configOk()
    {
        configFault = false;
        readReset();
    }
    
    public void configFail(String msg)
    {
        configFault = true;
        readFail(msg);
    }
    
    @Override public void changed(Property p, Context cx)
    {
        super.changed(p, cx);
        // When a running extension is enabled again, its current value is written back to the
        // point file.
        if (p == enabled && isRunning() && getEnabled())
        {
            writeFile();
        }
        if (p == status)
        {
            // Disabled, fault and down statuses are logged at message level with slot and point
            // paths; stale is logged only at trace level.
            if (getStatus().equals(BStatus.disabled) || getStatus().equals(BStatus.fault) || getStatus().equals(BStatus.down))
                {
                    BOnyxxNetwork.COMM_LOG.message("Status Value: " + 
                                    getStatus() + "\n\t\t" + 
                                    "Slot Path: " + 
                                    getSlotPath() + "\n\t\t" + 
                                    "Point Path:  " + 
                                    getFullPointPath());
                }
            if (getStatus().equals(BStatus.stale))
                {
                    BOnyxxNetwork.COMM_LOG.trace("Status Value: " + 
                                     getStatus() + "\n\t\t" + 
                                     "Slot Path: " + 
                                     getSlotPath() + "\n\t\t" + 
                                     "Point Path:  " + 
                                     getFullPointPath());
                }
        }
        // The full point path contains the directory address, so a port address change must rerun
        // the duplicate check.
        if (isRunning() && p == portAddress && getParentPoint() != null)
        {
            getOnyxxPointDeviceExt().pointChanged(getParentPoint());
        }
    }
    
    public boolean isConfigFault()
    {
        return configFault;
    }
    
    public void writeFile()
    {
        // Passing an empty string makes writeFile take its value from
        // BIOnyxxWritable.getStringValue.
        writeFile("");
    }
    
    public void writeFile(String writeValue)
    {
        // VAV pressure inputs are never written
        if (this instanceof BOnyxxVavPressureInputProxyExt) return;
        String strValue = writeValue;
        if (strValue.equals(""))
        {
            strValue = ((BIOnyxxWritable)this).getStringValue();
        }
        // A literal "null" string value means nothing is written and no write status is set.
        if ("null".equals(strValue)) return;
        try
        {
            // Delay first so that writes to different addresses are spread out in time.
            variableSleep();
            // writes to point file
            OnyxxFileAccess.FileIO(getFullPointPath(), ((BIOnyxxWritable)this).getOutputFilename(), strValue, true);
            // After the file write succeeds, the extension's current write value is reported as
            // written.
            writeOk(this.getWriteValue());
        }
        catch(Exception e)
        {
            // IOExceptions are logged as errors with the stack trace; any other failure is logged
            // only at trace level. Both mark the write as failed with the exception message.
            if (e instanceof IOException)
            {
                BOnyxxNetwork.COMM_LOG.error("Write Error \n\t\t" + 
                                "Slot Path: " + 
                                getSlotPath() + "\n\t\t" + 
                                "Point Path:  " + 
                                getFullPointPath(), e);
                writeFail(e.getMessage());
            }
            else
            {
                BOnyxxNetwork.COMM_LOG.trace(e.getMessage());
                writeFail(e.getMessage());
            }
        }
    }

    public void variableSleep() throws Exception
    {
    // staggers writes by delaying according to the channel address
        String pointPath = this.getFullPointPath();
        int directoryAddress = this.getDirectoryAddress();
        int sleeplen = 0;

        // A negative directory address, from port address 0, means no delay.
        if (directoryAddress < 0) return;

        // Paths containing "a." wait 60 ms per address step, so directory address 3 waits 180 ms.
        // Paths containing "d." wait 10 ms per step, so 3 waits 30 ms. Addresses outside a table
        // keep a zero delay. The "d." check runs second, so it wins if both substrings appear.
        if (pointPath.indexOf("a.") >= 0)
        {
            switch(directoryAddress)
            {
                case 0: { sleeplen = 0; break;}
                case 1: { sleeplen = 60; break;}
                case 2: { sleeplen = 120; break;}
                case 3: { sleeplen = 180; break;}
                case 4: { sleeplen = 240; break;}
                case 5: { sleeplen = 300; break;}
                case 6: { sleeplen = 360; break;}
                case 7: { sleeplen = 420; break;}
            }
        }
        if (pointPath.indexOf("d.") >= 0)
        {
            switch(directoryAddress)
            {
                case 0: { sleeplen = 0; break;}
                case 1: { sleeplen = 10; break;}
                case 2: { sleeplen = 20; break;}
                case 3: { sleeplen = 30; break;}
                case 4: { sleeplen = 40; break;}
                case 5: { sleeplen = 50; break;}
                case 6: { sleeplen = 60; break;}
                case 7: { sleeplen = 70; break;}
                case 8: { sleeplen = 80; break;}
                case 9: { sleeplen = 90; break;}
            }
        }
        if (sleeplen > 0) Thread.sleep(sleeplen);
    }

    // Joins the network path, the device path and a point part; each of the first two is first
    // passed through checkTrailSlash. The point part is the type's path part followed by the
    // directory address, so port address 4 appends 3.
    public String getFullPointPath()
    {
        String networkPath = getOnyxxDevice().getOnyxxNetwork().getNetworkPath();
        String devicePath = getOnyxxDevice().getDevicePath();
        String pointPath = getPointType().getPathPart() + getDirectoryAddress();

        networkPath = BOnyxxDevice.checkTrailSlash(networkPath);
        devicePath = BOnyxxDevice.checkTrailSlash(devicePath);

        return networkPath + devicePath + pointPath;
    }
    public void doPoll()
    {
        try
        {
            // check device for disabled, down, or fault
            if (getOnyxxDevice().getStatus().isDown() || getOnyxxDevice().getStatus().isFault() || getOnyxxDevice().getStatus().isDisabled())
            {
                getOnyxxDevice().checkDevice();
                setStatus(getDevice().getStatus());
            } else read(Context.NULL);
        }
        catch (Exception e)
        {
            // Any exception from the check or the read becomes a read failure carrying the
            // exception message.
            readFail(e.getMessage());
        }
    }
//////////////////////////////////////////////////////////////////
// functions
//////////////////////////////////////////////////////////////////
    public int getDirectoryAddress() { return getPortAddress() - 1;  };
    // Subclasses supply how the point file is read.
    public abstract void readFile();

}
