/*
 * Tracks the firmware version of each of three chips on this panel model and lists the chips whose
 * firmware differs from what is required. Each start or ping reads a version string from every
 * chip's subsystem directory, built from the network path, device path and subsystem name, and
 * writes it into the versioning property. A read that throws stores "0.0.9" instead.
 * check514UpdateNeed only compares stored strings, so it reflects the most recent ping.
 */
package com.callavo.onyxxDriver.devices;

import com.callavo.onyxxDriver.devices.versioning.BOnyxx514FirmwareVersion;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.update.UpdateParams;
import com.tridium.ndriver.util.SfUtil;

import java.util.ArrayList;

import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOnyxx514Device
 * @desc: Onyxx hardware panel specializations with NiagaraAX implementation
 **/
@NiagaraType
@NiagaraProperty(
        name = "versioning",
        type = "BOnyxx514FirmwareVersion",
        defaultValue = "new BOnyxx514FirmwareVersion()"
)
public class BOnyxx514Device extends BOnyxxDevice {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    public static final Property status = newProperty(75, BStatus.ok, SfUtil.incl("ed.ro"));

    /**
     * Per-chip version strings: written by populateFirmwareVersion and read by check514UpdateNeed.
     */
    public static final Property versioning = newProperty(0, new BOnyxx514FirmwareVersion(), null);

    public BOnyxx514FirmwareVersion getVersioning() { return (BOnyxx514FirmwareVersion) get(versioning); }

    public void setVersioning(BOnyxx514FirmwareVersion v) { set(versioning, v, null); }

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BOnyxx514Device.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    /**
     * Called when the component starts.
     */
    @Override
    public void started() throws Exception
    {
        // Base start first, so the paths used by the ping below are available.
        super.started();

        // The initial ping fills the versioning property from the chips at start, rather than
        // leaving it to later pings.
        doPing();
    }

    /**
     * Called whenever any property of the component changes.
     * @param prop is the Property that changed.
     * @param cx is the Context
     */
    @Override
    public void changed(Property prop, Context cx) {
        super.changed(prop, cx);
    }

    @Override
    public void doPing()
    {
        // Versions are refreshed before the base ping runs. Each read catches its own exceptions,
        // so one failing chip does not stop the others or the base ping.
        populateFirmwareVersion(LED_CHIP);
        populateFirmwareVersion(OUTPUTS_CHIP);
        populateFirmwareVersion(INPUTS_CHIP);

        super.doPing();
    }

    /**
     * Stores one chip's version into its versioning field. Chip numbers other than LED_CHIP,
     * OUTPUTS_CHIP and INPUTS_CHIP are only traced, and no field changes.
     */
    private void populateFirmwareVersion(int chip)
    {
        // This fallback does not equal any of the three required versions, so a chip holding it is
        // added by check514UpdateNeed.
        String fw_version = "0.0.9";
        String devicePath = getDevicePath();
        String networkPath = getOnyxxNetwork().getNetworkPath();
        // The paths pass through checkTrailSlash before concatenation. They are fetched outside
        // the try, so a failure here propagates instead of falling back.
        devicePath=checkTrailSlash(devicePath);
        networkPath=checkTrailSlash(networkPath);

        try
        {
            switch (chip)
            {
                case LED_CHIP:
                    fw_version = OnyxxFileAccess.FileIO(networkPath + devicePath + LED_SUBSYSTEM_PATH, "version", "", false);
                    break;
                case OUTPUTS_CHIP:
                    // For network path "net/" and device path "dev/", this reads from
                    // "net/dev/ao_subsystem/".
                    fw_version = OnyxxFileAccess.FileIO(networkPath + devicePath + OUTPUTS_SUBSYSTEM_PATH, "version", "", false);
                    break;
                case INPUTS_CHIP:
                    fw_version = OnyxxFileAccess.FileIO(networkPath + devicePath + INPUTS_SUBSYSTEM_PATH, "version", "", false);
                    break;
                default:
                    getLog().trace("Could not retrieve Device Firmware Versioning for " + chip + ".  Unknown chip type!");
                    break;
            }
        }
        catch (Exception e)
        {
            // A thrown read replaces the value with the fallback.
            fw_version = "0.0.9";
        }
        finally
        {
            // Placed in finally so the matching field is updated on success and on failure,
            // leaving no value from an earlier ping.
            switch (chip)
            {
                case LED_CHIP:
                    getVersioning().setLedFirmwareVersion(fw_version);
                    break;
                case OUTPUTS_CHIP:
                    getVersioning().setOutputsFirmwareVersion(fw_version);
                    break;
                case INPUTS_CHIP:
                    getVersioning().setInputsFirmwareVersion(fw_version);
                    break;
            }
        }
    }

    /**
     * Adds an UpdateParams to the caller's list for every chip whose stored version is not exactly
     * its required constant. Entries are added in LED, outputs, inputs order, and the list is
     * never cleared, so repeated calls add repeated entries.
     */
    public void check514UpdateNeed(ArrayList<UpdateParams> al)
    {
        //LedFirmware
        if (!(getVersioning().getLedFirmwareVersion().equals(LED_FIRMWARE_514)))
        {
            // Each entry holds this type's name, the getCanbusID() value and the chip number also
            // used to read that chip.
            UpdateParams up = new UpdateParams(TYPE.toString(), getCanbusID(),LED_CHIP);
            al.add(up);
        }
        //OutputsFirmware
        if (!(getVersioning().getOutputsFirmwareVersion().equals(OUTPUTS_FIRMWARE_514)))
        {
            // Strings are compared, not version numbers, so "1.1.20" against "1.1.19" still adds
            // an entry.
            UpdateParams up = new UpdateParams(TYPE.toString(), getCanbusID(),OUTPUTS_CHIP);
            al.add(up);
        }
        //InputsFirmware
        if (!(getVersioning().getInputsFirmwareVersion().equals(INPUTS_FIRMWARE_514)))
        {
            UpdateParams up = new UpdateParams(TYPE.toString(), getCanbusID(),INPUTS_CHIP);
            al.add(up);
        }
    }

    /************************************ Member Variables **********************************************/
    public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName());
    private static final String PING_FILE_NAME = "ping_status";
    private static final long PING_MAX = 5000;
    private long devicePingStatusRuntime = -1;
    private static final String LED_SUBSYSTEM_PATH = "ld_subsystem/";
    private static final String OUTPUTS_SUBSYSTEM_PATH = "ao_subsystem/";
    private static final String INPUTS_SUBSYSTEM_PATH = "u1_subsystem/";
    /**
     * Chip numbers act both as switch keys for reading and storing and as the chip value put into
     * each UpdateParams.
     */
    private static final int LED_CHIP = 1;
    private static final int OUTPUTS_CHIP = 3;
    private static final int INPUTS_CHIP = 5;
    /**
     * Required versions; any stored value not exactly equal to one of these flags that chip.
     */
    public static final String LED_FIRMWARE_514 = "1.1.8";
    public static final String OUTPUTS_FIRMWARE_514 = "1.1.19";
    public static final String INPUTS_FIRMWARE_514 = "1.1.8";
    private int readFaultCount = 0;
}
