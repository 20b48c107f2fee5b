package com.callavo.onyxxDriver;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.point.BOnyxxPointDeviceExt;
import com.callavo.onyxxDriver.point.BOnyxxProxyExt;
import com.tridium.ndriver.BNDevice;
import com.tridium.ndriver.util.SfUtil;

import java.io.File;

import javax.baja.control.BControlPoint;
import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Onyxx device whose state is read from files under the network path plus devicePath. The firmware
 * versions are read-only and are filled in from files each time the device starts.
 */
@NiagaraType
@NiagaraProperties(
{
  @NiagaraProperty(
    name = "points",
    type = "BOnyxxPointDeviceExt",
    defaultValue = "new BOnyxxPointDeviceExt()"
  ),
    @NiagaraProperty(
            name = "devicePath",
            type = "String",
            defaultValue = "",
            facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT)")
    ),
        @NiagaraProperty(
        name = "ledFirmwareVersion",
        type = "String",
        defaultValue = "0.0.0",
        flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "analogOutputFirmwareVersion",
    type = "String",
    defaultValue = "0.0.0",
    flags = Flags.READONLY
  ),
    @NiagaraProperty(
        name = "digitalOutputFirmwareVersion",
        type = "String",
        defaultValue = "0.0.0",
        flags = Flags.READONLY
  ),
    @NiagaraProperty(
        name = "universalInputFirmwareVersion_LowerPorts",
        type = "String",
        defaultValue = "0.0.0",
        flags = Flags.READONLY
  ),
    @NiagaraProperty(
        name = "universalInputFirmwareVersion_HigherPorts",
        type = "String",
        defaultValue = "0.0.0",
        flags = Flags.READONLY
  )
})
public class BOnyxxDevice
  extends BNDevice
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    /**
     * Override of the {@code status} property.
     */
    public static final Property status = newProperty(75, BStatus.ok, SfUtil.incl("ed.ro"));

    //region Property "points"

    /**
     * Slot for the {@code points} property.
     * @see #getPoints
     * @see #setPoints
     */
    public static final Property points = newProperty(0, new BOnyxxPointDeviceExt(), null);

    /**
     * Get the {@code points} property.
     * @see #points
     */
    public BOnyxxPointDeviceExt getPoints() { return (BOnyxxPointDeviceExt)get(points); }

    /**
     * Set the {@code points} property.
     * @see #points
     */
    public void setPoints(BOnyxxPointDeviceExt v) { set(points, v, null); }

    //endregion Property "points"

    //region Property "devicePath"

    /**
     * Slot for the {@code devicePath} property.
     * @see #getDevicePath
     * @see #setDevicePath
     */
    public static final Property devicePath = newProperty(0, "", SfUtil.incl("ed"));

    /**
     * Get the {@code devicePath} property.
     * @see #devicePath
     */
    public String getDevicePath() { return getString(devicePath); }

    /**
     * Set the {@code devicePath} property.
     * @see #devicePath
     */
    public void setDevicePath(String v) { setString(devicePath, v, null); }

    //endregion Property "devicePath"

    //region Property "ledFirmwareVersion"

    /**
     * Slot for the {@code ledFirmwareVersion} property.
     * @see #getLedFirmwareVersion
     * @see #setLedFirmwareVersion
     */
    public static final Property ledFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);

    /**
     * Get the {@code ledFirmwareVersion} property.
     * @see #ledFirmwareVersion
     */
    public String getLedFirmwareVersion() { return getString(ledFirmwareVersion); }

    /**
     * Set the {@code ledFirmwareVersion} property.
     * @see #ledFirmwareVersion
     */
    public void setLedFirmwareVersion(String v) { setString(ledFirmwareVersion, v, null); }

    //endregion Property "ledFirmwareVersion"

    //region Property "analogOutputFirmwareVersion"

    /**
     * Slot for the {@code analogOutputFirmwareVersion} property.
     * @see #getAnalogOutputFirmwareVersion
     * @see #setAnalogOutputFirmwareVersion
     */
    public static final Property analogOutputFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);

    /**
     * Get the {@code analogOutputFirmwareVersion} property.
     * @see #analogOutputFirmwareVersion
     */
    public String getAnalogOutputFirmwareVersion() { return getString(analogOutputFirmwareVersion); }

    /**
     * Set the {@code analogOutputFirmwareVersion} property.
     * @see #analogOutputFirmwareVersion
     */
    public void setAnalogOutputFirmwareVersion(String v) { setString(analogOutputFirmwareVersion, v, null); }

    //endregion Property "analogOutputFirmwareVersion"

    //region Property "digitalOutputFirmwareVersion"

    /**
     * Slot for the {@code digitalOutputFirmwareVersion} property.
     * @see #getDigitalOutputFirmwareVersion
     * @see #setDigitalOutputFirmwareVersion
     */
    public static final Property digitalOutputFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);

    /**
     * Get the {@code digitalOutputFirmwareVersion} property.
     * @see #digitalOutputFirmwareVersion
     */
    public String getDigitalOutputFirmwareVersion() { return getString(digitalOutputFirmwareVersion); }

    /**
     * Set the {@code digitalOutputFirmwareVersion} property.
     * @see #digitalOutputFirmwareVersion
     */
    public void setDigitalOutputFirmwareVersion(String v) { setString(digitalOutputFirmwareVersion, v, null); }

    //endregion Property "digitalOutputFirmwareVersion"

    //region Property "universalInputFirmwareVersion_LowerPorts"

    /**
     * Slot for the {@code universalInputFirmwareVersion_LowerPorts} property.
     * @see #getUniversalInputFirmwareVersion_LowerPorts
     * @see #setUniversalInputFirmwareVersion_LowerPorts
     */
    public static final Property universalInputFirmwareVersion_LowerPorts = newProperty(Flags.READONLY, "0.0.0", null);

    /**
     * Get the {@code universalInputFirmwareVersion_LowerPorts} property.
     * @see #universalInputFirmwareVersion_LowerPorts
     */
    public String getUniversalInputFirmwareVersion_LowerPorts() { return getString(universalInputFirmwareVersion_LowerPorts); }

    /**
     * Set the {@code universalInputFirmwareVersion_LowerPorts} property.
     * @see #universalInputFirmwareVersion_LowerPorts
     */
    public void setUniversalInputFirmwareVersion_LowerPorts(String v) { setString(universalInputFirmwareVersion_LowerPorts, v, null); }

    //endregion Property "universalInputFirmwareVersion_LowerPorts"

    //region Property "universalInputFirmwareVersion_HigherPorts"

    /**
     * Slot for the {@code universalInputFirmwareVersion_HigherPorts} property.
     * @see #getUniversalInputFirmwareVersion_HigherPorts
     * @see #setUniversalInputFirmwareVersion_HigherPorts
     */
    public static final Property universalInputFirmwareVersion_HigherPorts = newProperty(Flags.READONLY, "0.0.0", null);

    /**
     * Get the {@code universalInputFirmwareVersion_HigherPorts} property.
     * @see #universalInputFirmwareVersion_HigherPorts
     */
    public String getUniversalInputFirmwareVersion_HigherPorts() { return getString(universalInputFirmwareVersion_HigherPorts); }

    /**
     * Set the {@code universalInputFirmwareVersion_HigherPorts} property.
     * @see #universalInputFirmwareVersion_HigherPorts
     */
    public void setUniversalInputFirmwareVersion_HigherPorts(String v) { setString(universalInputFirmwareVersion_HigherPorts, v, null); }

    //endregion Property "universalInputFirmwareVersion_HigherPorts"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxDevice.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    /**
     * Return the type of the BNetwork that this BNDevice must be added under
     */
    public Type getNetworkType()
    {
        return BOnyxxNetwork.TYPE;
    }

    // Order matters: the base start runs first, then the network is told about the device, then
    // each chip's version file is read, then the first ping.
    @Override
    public void started() throws Exception
    {
        super.started();
        getOnyxxNetwork().deviceChanged(this);
        // Grab the firmware version
        populateFirmwareVersion(LED_CHIP);
        populateFirmwareVersion(AO_CHIP);
        populateFirmwareVersion(DO_CHIP);
        populateFirmwareVersion(UI18_CHIP);
        populateFirmwareVersion(UI916_CHIP);
        doPing();
    }

    // Reacts only to devicePath edits while the station is running. Changes to any other property,
    // or changes made while stopped, go no further than the base class.
    @Override
    public void changed(Property prop, Context cx)
    {
        super.changed(prop, cx);
        if (isRunning() && prop == devicePath)
        {
            getOnyxxNetwork().deviceChanged(this);
            // No ping while the device is in config fault. A ping error is logged here, not
            // thrown.
            if (!isConfigFault())
            {
                try
                {
                    doPing();
                } catch (Exception e)
                {
                    LOG.error("deviceChanged: " + e.getMessage(), e);
                }
            }
            // Every Onyxx proxy point under this device rewrites its file after the path change.
            BOnyxxPointDeviceExt pde = getPoints();
            BComponent[] c = pde.getChildComponents();
            for (int i = 0; i < c.length; ++i)
            {
                // Children that are not control points, or whose proxy ext is not an Onyxx one,
                // are skipped.
                if (c[i] instanceof BControlPoint && ((BControlPoint) c[i]).getProxyExt() instanceof BOnyxxProxyExt)
                {
                    BOnyxxProxyExt pext = (BOnyxxProxyExt) ((BControlPoint) c[i]).getProxyExt();
                    pext.writeFile();
                }

            }
        }
    }

    // True only for a non-fatal fault while the parent network itself is not in fault. A network
    // fault or a fatal fault never counts as a config fault.
    public boolean isConfigFault()
    {
        boolean isFault = false;
        if (isFault() && !isFatalFault())
        {
            // but not configFault if it is flagged as a network fault
            if (!getNetwork().isFault())
            {
                isFault = true;
            }
        }
        return isFault;
    }

    // readPingFile updates devicePingStatusRuntime, so the old runtime is captured first. The
    // device counts as up on the first branch only if the ping is below PING_MAX and the runtime
    // has moved since the last read.
    public void doPing()
    {
        long previousRuntime = devicePingStatusRuntime;

        long pingTime = readPingFile();
        // -1 means the ping file was missing, unreadable or had no usable "runtime,value" form.
        if (pingTime == -1)
        {
            BOnyxxNetwork.COMM_LOG.trace("System Error.  No Ping File found!");
            pingFail("Ping File Not Found");
        }
        else if (pingTime < PING_MAX && previousRuntime != devicePingStatusRuntime)
        {
            //device is "up"
            BOnyxxNetwork.COMM_LOG.trace("Onyxx Device Ping:  " + this.getDisplayName(null) + " is up");
            this.setStatus(BStatus.ok);
            pingOk();
        }
        else if (getOnyxxNetwork().getNetworkStatus() == 1)
        {
            //Check again to make sure the Device didn't fail
            pingTime = readPingFile();
            // When the network status is 1, the file is read once more. This time a ping below
            // PING_MAX is enough, and the runtime does not have to change.
            if (pingTime != -1 && pingTime < PING_MAX)
            {
                //Luckily it was still alive.  don't put it in fault now.
                BOnyxxNetwork.COMM_LOG.trace("Onyxx Device Ping:  " + this.getDisplayName(null) + " is up");
                this.setStatus(BStatus.ok);
                pingOk();
            }
            else
            {
                pingFail("No Communication with device.  Was device removed from network?  Unpowered?");
                BOnyxxNetwork.COMM_LOG.trace(this.getDisplayName(null) + " has stopped communicating.\n\t\tEnsure device is powered and gray network cable is plugged in to all devices.\n\t\tIssue is not with Onyxx Network");
            }
        }
        else
        {
            // Network status is not ok
            pingFail("Onyxx Network is Down");
        }
    }

  // Returns the value after the comma and, as a side effect, stores the runtime before it. For
  // example, "123456,42" on version 1.0.2 or later stores 123456 and returns 42.
  public long readPingFile()
  {
      String textValue = "";
      long currentPingValue = 0;
    try
    {
      // On an exception textValue stays "", which fails the comma check below, so -1 is returned.
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), getPingFileName(), "", false);
    }
      catch (Exception e)
      {
          BOnyxxNetwork.COMM_LOG.trace("Error when reading Ping file: ", e);
      }
      // Nothing to parse: report the ping file as missing
      if (textValue == null || textValue.indexOf(",") < 1 || textValue.endsWith(","))
          return -1L;
      // Ping file is "runtime,pingValue"; older firmware keeps only the last 9 characters before the comma as runtime
      String VERSION_WITH_CHANGE = "1.0.2";
      String currentVersion = getOnyxxNetwork().getOnyxxSystemVersion();
      // Versions are compared as numbers through the network's conversion. Older systems keep only
      // the 9 characters just before the comma, so "A123456789,7" stores 123456789.
      long numVerWithCorrection = getOnyxxNetwork().numericConvertFirmwareVersion(VERSION_WITH_CHANGE);
      long numCurVersion = getOnyxxNetwork().numericConvertFirmwareVersion(currentVersion);

      if (numCurVersion >= numVerWithCorrection)
          devicePingStatusRuntime = Long.parseLong(textValue.substring(0,textValue.indexOf(",")));
    else
        devicePingStatusRuntime = Long.parseLong(textValue.substring(textValue.indexOf(",") - 9, textValue.indexOf(",")));
    // Fields that are not plain numbers throw NumberFormatException out of this method.
    currentPingValue = Long.parseLong(textValue.substring(textValue.indexOf(",") + 1));

    return currentPingValue;
  }

    // Plain concatenation with no separator added, so devicePath must end in its own separator.
    // The subsystem paths are appended straight after it.
    public String getFullDevicePath()
    {
        String networkPath = ((BOnyxxNetwork) getNetwork()).getNetworkPath();
        String devicePath = getDevicePath();
        return networkPath + devicePath;
    }

    public String getPingFileName()
    {

        return PING_FILE_NAME;
    }

    // The condition is true only when the path neither exists nor is a directory. One miss leaves
    // the status as it is; two in a row set fault.
    public void checkDevice()
    {
        try
        {
            File devDir = new File(((BOnyxxNetwork) getNetwork()).getNetworkPath(), getDevicePath());
            if (!devDir.exists() && !devDir.isDirectory())
            {
                LOG.trace("Device Check: Device Directory not Found.  readFaultCount incremented");
                ++readFaultCount;      //increment readfaultcount to put it to fault later if failed more than once
            }
            else
            {
                LOG.trace("Device Check:  Device Directory Found.  readFaultCount reset to 0.");
                // A found directory resets the count but does not itself clear an earlier fault
                // status.
                readFaultCount = 0;
            }
            //Only fault the device if it happened 2 times in a row.  If not - it will recover on the next read
            if (readFaultCount >= 2)
            {
                BOnyxxNetwork.COMM_LOG.trace("Device Check:  failed 2 or more times.  Putting device in Fault");
                setStatus(BStatus.fault);
            }
            else
            {
                // Re-applies the current status unchanged.
                setStatus(getStatus());
            }
        } catch (Exception e)
        {
            BOnyxxNetwork.COMM_LOG.trace("Checking Device failed", e);
        }
    }

    public String getCanbusID()
    {
        // Text after the first underscore, minus the final character. For example, "dev_12/" gives
        // "12". With no underscore it is the whole path minus its last character.
        return getDevicePath().substring(getDevicePath().indexOf("_") + 1, getDevicePath().length() - 1);
    }

    public long getPingMax()
    {
        return PING_MAX;
    }

    public final BOnyxxNetwork getOnyxxNetwork()
    {
        return (BOnyxxNetwork) getNetwork();
    }

    // Named after the module that holds the network class.
    public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName());

    private static final String PING_FILE_NAME = "ping_status";
    private static final long PING_MAX = 5000L; // ping value at or above which the device is declared 'down'
    // Stays -1 until a ping file has been parsed.
    private long devicePingStatusRuntime = -1;

    private static final String LED_SUBSYSTEM_PATH = "ld_subsystem/";
    private static final String AO_SUBSYSTEM_PATH = "ao_subsystem/";
    private static final String DO_SUBSYSTEM_PATH = "do_subsystem/";
    private static final String UI18_SUBSYSTEM_PATH = "u1_subsystem/";
    private static final String UI916_SUBSYSTEM_PATH = "u9_subsystem/";

    // These codes only select a branch in populateFirmwareVersion.
    private static final int LED_CHIP = 0x1;
    private static final int AO_CHIP = 0x2;
    private static final int DO_CHIP = 0x3;
    private static final int UI18_CHIP = 0x4;
    private static final int UI916_CHIP = 0x5;

    private int readFaultCount = 0; //consecutive failed device directory checks

    // Reads the "version" file in the chip's subsystem directory under the device path. On any
    // exception "0.0.9" is stored instead. An unknown chip code is logged, and no property is set
    // for it.
    private void populateFirmwareVersion(int chip)
    {
        String fw_version = "0.0.9";
        try
        {
            switch (chip)
            {
                case (LED_CHIP):
                    fw_version = OnyxxFileAccess.FileIO(getOnyxxNetwork().getNetworkPath() + getDevicePath() + LED_SUBSYSTEM_PATH, "version", "", false);
                    break;
                case (AO_CHIP):
                    fw_version = OnyxxFileAccess.FileIO(getOnyxxNetwork().getNetworkPath() + getDevicePath() + AO_SUBSYSTEM_PATH, "version", "", false);
                    break;
                case (DO_CHIP):
                    fw_version = OnyxxFileAccess.FileIO(getOnyxxNetwork().getNetworkPath() + getDevicePath() + DO_SUBSYSTEM_PATH, "version", "", false);
                    break;
                case (UI18_CHIP):
                    fw_version = OnyxxFileAccess.FileIO(getOnyxxNetwork().getNetworkPath() + getDevicePath() + UI18_SUBSYSTEM_PATH, "version", "", false);
                    break;
                case (UI916_CHIP):
                    fw_version = OnyxxFileAccess.FileIO(getOnyxxNetwork().getNetworkPath() + getDevicePath() + UI916_SUBSYSTEM_PATH, "version", "", false);
                    break;
                default:
                    getLog().trace("Could not retrieve Device Firmware Versioning for " + chip + ".  Unknown chip type!");
            }
        }
        catch (Exception e)
        {
            fw_version = "0.0.9";
        }finally
        {
            // Runs on both success and failure, so the matching property always gets a value for a
            // known chip.
            switch (chip)
            {
                case (LED_CHIP):
                    setLedFirmwareVersion(fw_version);
                    break;
                case (AO_CHIP):
                    setAnalogOutputFirmwareVersion(fw_version);
                    break;
                case (DO_CHIP):
                    setDigitalOutputFirmwareVersion(fw_version);
                    break;
                case (UI18_CHIP):
                    setUniversalInputFirmwareVersion_LowerPorts(fw_version);
                    break;
                case (UI916_CHIP):
                    setUniversalInputFirmwareVersion_HigherPorts(fw_version);
                    break;
            }
        }
    }
}
