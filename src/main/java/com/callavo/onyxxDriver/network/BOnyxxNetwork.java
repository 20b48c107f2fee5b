package com.callavo.onyxxDriver.network;

import com.callavo.onyxxConverter.jobs.BOnyxxConverterDeviceDiscoveryJob;
import com.callavo.onyxxConverter.jobs.BOnyxxConverterImportJob;
import com.callavo.onyxxConverter.util.BOnyxxConverterParameters;
import com.callavo.onyxxDriver.devices.BOnyxx414Device;
import com.callavo.onyxxDriver.devices.BOnyxx514Device;
import com.callavo.onyxxDriver.devices.BOnyxx534Device;
import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.devices.BOnyxxDeviceFolder;
import com.callavo.onyxxDriver.devices.BOnyxxXm34Device;
import com.callavo.onyxxDriver.fileIO.BOnyxxCollisionArbitrationFeatures;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.jobs.BOnyxxChipFirmwareUpdateJob;
import com.callavo.onyxxDriver.jobs.BOnyxxFactoryResetCheckJob;
import com.callavo.onyxxDriver.jobs.BOnyxxFileSystemUpdateJob;
import com.callavo.onyxxDriver.learn.BOnyxxDriverDeviceDiscoveryLeaf;
import com.callavo.onyxxDriver.learn.BOnyxxDriverDeviceDiscoveryPreferences;
import com.callavo.onyxxDriver.update.UpdateParams;
import com.callavo.platOnyxx.BOnyxxPlatformService;
import com.tridium.ndriver.BNNetwork;
import com.tridium.ndriver.discover.BINDiscoveryHost;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.BNDiscoveryJob;
import com.tridium.ndriver.discover.BNDiscoveryPreferences;
import com.tridium.ndriver.poll.BNPollScheduler;
import com.tridium.platform.BPlatformService;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.sys.transfer.CompToComp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.baja.agent.AgentList;
import javax.baja.driver.BDevice;
import javax.baja.driver.ping.BPingMonitor;
import javax.baja.file.BIFile;
import javax.baja.job.BJobService;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.Mark;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BOnyxxNetwork
 * <p>
 * Network component for Onyxx devices. Handles device discovery, device
 * type conversion, Onyxx updates and CAN messaging to the devices.
 * </p>
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "monitor",
                type = "BPingMonitor",
                defaultValue = "new BOnyxxPingMonitor()"
        ),
        @NiagaraProperty(
                name = "failSafe",
                type = "boolean",
                defaultValue = "true",
                flags = Flags.HIDDEN,
                facets = { @Facet( "BFacets.makeBoolean(\"enabled\", \"disabled\")" ) }
        ),
        @NiagaraProperty(
                name = "AutoUpdateOnyxxSystem",
                type = "boolean",
                defaultValue = "false",
                flags = Flags.HIDDEN | Flags.READONLY,
                facets = { @Facet( "BFacets.makeBoolean(\"enabled\", \"disabled\")" ) }
        ),
        @NiagaraProperty(
                name = "AutoUpdateOnyxxFirmware",
                type = "boolean",
                defaultValue = "false",
                flags = Flags.HIDDEN | Flags.READONLY,
                facets = { @Facet( "BFacets.makeBoolean(\"enabled\", \"disabled\")" ) }
        ),
        @NiagaraProperty(
                name = "pollScheduler",
                type = "BNPollScheduler",
                defaultValue = "new BOnyxxPollScheduler()"
        ),
        @NiagaraProperty(
                name = "collisionArbitrationFeatures",
                type = "BOnyxxCollisionArbitrationFeatures",
                defaultValue = "new BOnyxxCollisionArbitrationFeatures()"
        ),
        @NiagaraProperty(
                name = "discoveryPreferences",
                type = "BNDiscoveryPreferences",
                defaultValue = "new BOnyxxDriverDeviceDiscoveryPreferences()",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "networkPath",
                type = "String",
                defaultValue = "/home/niagara/shared/mp/"
        ),
        @NiagaraProperty(
                name = "oversampleTuning",
                type = "int",
                defaultValue = "255",
                facets = { @Facet( "BFacets.make(\"min\", BInteger.make(5), " +
                        "\"max\",  BInteger.make(255))" ) }
        ),
        @NiagaraProperty(
                name = "onyxxSystemVersion",
                type = "String",
                defaultValue = "0.0.0",
                flags = Flags.READONLY
        )
})
@NiagaraActions({
        @NiagaraAction(
                name = "submitDiscoveryJob",
                parameterType = "BNDiscoveryPreferences",
                defaultValue = "new BOnyxxDriverDeviceDiscoveryPreferences()",
                returnType = "BOrd",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "submitIoDeviceDiscoveryJob",
                returnType = "BOrd",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "submitIoDeviceImportJob",
                parameterType = "BOnyxxConverterParameters",
                defaultValue = "new BOnyxxConverterParameters()",
                returnType = "BOrd",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "resetNetwork",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "runOnyxxUpdates",
                flags = 20
        )
})
public final class BOnyxxNetwork
        extends BNNetwork
        implements BINDiscoveryHost {
    /*------------------------------------------------------------------------
     *                          P R O P E R T I E S
     *------------------------------------------------------------------------
     */

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "monitor"

    /**
     * Slot for the {@code monitor} property.
     *
     * @see #getMonitor
     * @see #setMonitor
     */
    public static final Property monitor = newProperty(
            0,
            new BOnyxxPingMonitor(),
            null
    );

    /**
     * Get the {@code monitor} property.
     *
     * @see #monitor
     */
    public BPingMonitor getMonitor() {
        return (BPingMonitor) get(monitor);
    }

    /**
     * Set the {@code monitor} property.
     *
     * @see #monitor
     */
    public void setMonitor(BPingMonitor v) {
        set(monitor, v, null);
    }

    //endregion Property "monitor"

    //region Property "failSafe"

    /**
     * Slot for the {@code failSafe} property.
     *
     * @see #getFailSafe
     * @see #setFailSafe
     */
    public static final Property failSafe = newProperty(
            Flags.HIDDEN,
            true,
            BFacets.makeBoolean("enabled", "disabled")
    );

    /**
     * Get the {@code failSafe} property.
     *
     * @see #failSafe
     */
    public boolean getFailSafe() {
        return getBoolean(failSafe);
    }

    /**
     * Set the {@code failSafe} property.
     *
     * @see #failSafe
     */
    public void setFailSafe(boolean v) {
        setBoolean(failSafe, v, null);
    }

    //endregion Property "failSafe"

    // region Property "AutoUpdateOnyxxSystem"

    /**
     * Slot for the {@code AutoUpdateOnyxxSystem} property.
     *
     * @see #getAutoUpdateOnyxxSystem
     * @see #setAutoUpdateOnyxxSystem
     */
    public static final Property AutoUpdateOnyxxSystem = newProperty(
            Flags.HIDDEN | Flags.READONLY,
            false,
            BFacets.makeBoolean("enabled", "disabled")
    );

    /**
     * Get the {@code AutoUpdateOnyxxSystem} property.
     *
     * @see #AutoUpdateOnyxxSystem
     */
    public boolean getAutoUpdateOnyxxSystem() {
        return getBoolean(AutoUpdateOnyxxSystem);
    }

    /**
     * Set the {@code AutoUpdateOnyxxSystem} property.
     *
     * @see #AutoUpdateOnyxxSystem
     */
    public void setAutoUpdateOnyxxSystem(boolean v) {
        setBoolean(AutoUpdateOnyxxSystem, v, null);
    }

    // endregion Property "AutoUpdateOnyxxSystem"

    // region Property "AutoUpdateOnyxxFirmware"

    /**
     * Slot for the {@code AutoUpdateOnyxxFirmware} property.
     *
     * @see #getAutoUpdateOnyxxFirmware
     * @see #setAutoUpdateOnyxxFirmware
     */
    public static final Property AutoUpdateOnyxxFirmware = newProperty(
            Flags.HIDDEN | Flags.READONLY,
            false,
            BFacets.makeBoolean("enabled", "disabled")
    );

    /**
     * Get the {@code AutoUpdateOnyxxFirmware} property.
     *
     * @see #AutoUpdateOnyxxFirmware
     */
    public boolean getAutoUpdateOnyxxFirmware() {
        return getBoolean(AutoUpdateOnyxxFirmware);
    }

    /**
     * Set the {@code AutoUpdateOnyxxFirmware} property.
     *
     * @see #AutoUpdateOnyxxFirmware
     */
    public void setAutoUpdateOnyxxFirmware(boolean v) {
        setBoolean(AutoUpdateOnyxxFirmware, v, null);
    }

    // endregion Property "AutoUpdateOnyxxFirmware"

    //region Property "pollScheduler"

    /**
     * Slot for the {@code pollScheduler} property.
     *
     * @see #getPollScheduler
     * @see #setPollScheduler
     */
    public static final Property pollScheduler = newProperty(
            0,
            new BOnyxxPollScheduler(),
            null
    );

    /**
     * Get the {@code pollScheduler} property.
     *
     * @see #pollScheduler
     */
    public BNPollScheduler getPollScheduler() {
        return (BNPollScheduler) get(pollScheduler);
    }

    /**
     * Set the {@code pollScheduler} property.
     *
     * @see #pollScheduler
     */
    public void setPollScheduler(BNPollScheduler v) {
        set(pollScheduler, v, null);
    }

    //endregion Property "pollScheduler"

    //region Property "collisionArbitrationFeatures"

    /**
     * Slot for the {@code collisionArbitrationFeatures} property.
     *
     * @see #getCollisionArbitrationFeatures
     * @see #setCollisionArbitrationFeatures
     */
    public static final Property collisionArbitrationFeatures = newProperty(
            0,
            new BOnyxxCollisionArbitrationFeatures(),
            null
    );

    /**
     * Get the {@code collisionArbitrationFeatures} property.
     *
     * @see #collisionArbitrationFeatures
     */
    public BOnyxxCollisionArbitrationFeatures getCollisionArbitrationFeatures() {
        return (BOnyxxCollisionArbitrationFeatures) get(collisionArbitrationFeatures);
    }

    /**
     * Set the {@code collisionArbitrationFeatures} property.
     *
     * @see #collisionArbitrationFeatures
     */
    public void setCollisionArbitrationFeatures(BOnyxxCollisionArbitrationFeatures v) {
        set(collisionArbitrationFeatures, v, null);
    }

    //endregion Property "collisionArbitrationFeatures"

    //region Property "discoveryPreferences"

    /**
     * Slot for the {@code discoveryPreferences} property.
     *
     * @see #getDiscoveryPreferences
     * @see #setDiscoveryPreferences
     */
    public static final Property discoveryPreferences = newProperty(
            Flags.HIDDEN,
            new BOnyxxDriverDeviceDiscoveryPreferences(),
            null
    );

    /**
     * Get the {@code discoveryPreferences} property.
     *
     * @see #discoveryPreferences
     */
    public BNDiscoveryPreferences getDiscoveryPreferences() {
        return (BNDiscoveryPreferences) get(discoveryPreferences);
    }

    /**
     * Set the {@code discoveryPreferences} property.
     *
     * @see #discoveryPreferences
     */
    public void setDiscoveryPreferences(BNDiscoveryPreferences v) {
        set(discoveryPreferences, v, null);
    }

    //endregion Property "discoveryPreferences"

    //region Property "networkPath"

    /**
     * Slot for the {@code networkPath} property.
     *
     * @see #getNetworkPath
     * @see #setNetworkPath
     */
    public static final Property networkPath = newProperty(
            0,
            "/home/niagara/shared/mp/",
            null
    );

    /**
     * Get the {@code networkPath} property.
     *
     * @see #networkPath
     */
    public String getNetworkPath() {
        return getString(networkPath);
    }

    /**
     * Set the {@code networkPath} property.
     *
     * @see #networkPath
     */
    public void setNetworkPath(String v) {
        setString(networkPath, v, null);
    }

    //endregion Property "networkPath"

    //region Property "oversampleTuning"

    /**
     * Slot for the {@code oversampleTuning} property.
     *
     * @see #getOversampleTuning
     * @see #setOversampleTuning
     */
    public static final Property oversampleTuning = newProperty(
            0,
            255,
            BFacets.make(
                    "min", BInteger.make(5),
                    "max", BInteger.make(255)
            )
    );

    /**
     * Get the {@code oversampleTuning} property.
     *
     * @see #oversampleTuning
     */
    public int getOversampleTuning() {
        return getInt(oversampleTuning);
    }

    /**
     * Set the {@code oversampleTuning} property.
     *
     * @see #oversampleTuning
     */
    public void setOversampleTuning(int v) {
        setInt(oversampleTuning, v, null);
    }

    //endregion Property "oversampleTuning"

    // region Property "onyxxSystemVersion"

    /**
     * Slot for the {@code onyxxSystemVersion} property.
     *
     * @see #getOnyxxSystemVersion
     * @see #setOnyxxSystemVersion
     */
    public static final Property onyxxSystemVersion = newProperty(
            Flags.READONLY,
            "0.0.0",
            null
    );

    /**
     * Get the {@code onyxxSystemVersion} property.
     *
     * @see #onyxxSystemVersion
     */
    public String getOnyxxSystemVersion() {
        return getString(onyxxSystemVersion);
    }

    /**
     * Set the {@code onyxxSystemVersion} property.
     *
     * @see #onyxxSystemVersion
     */
    public void setOnyxxSystemVersion(String v) {
        setString(onyxxSystemVersion, v, null);
    }

    // endregion Property "onyxxSystemVersion"

    //region Actions

    //region Action "submitDiscoveryJob"

    /**
     * Slot for the {@code submitDiscoveryJob} action.
     *
     * @see #submitDiscoveryJob(BNDiscoveryPreferences parameter)
     */
    public static final Action submitDiscoveryJob = newAction(
            Flags.HIDDEN,
            new BOnyxxDriverDeviceDiscoveryPreferences(),
            null
    );

    /**
     * Invoke the new {@code submitDiscoveryJob} action.
     *
     * @see #submitDiscoveryJob
     */
    public BOrd submitDiscoveryJob(BNDiscoveryPreferences parameter) {
        return (BOrd) invoke(submitDiscoveryJob, parameter, null);
    }

    //endregion Action "submitDiscoveryJob"

    //region Action "submitIoDeviceDiscoveryJob"

    /**
     * Slot for the {@code submitIoDeviceDiscoveryJob} action.
     *
     * @see #submitIoDeviceDiscoveryJob()
     */
    public static final Action submitIoDeviceDiscoveryJob = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the new {@code submitIoDeviceDiscoveryJob} action.
     *
     * @see #submitIoDeviceDiscoveryJob
     */
    public BOrd submitIoDeviceDiscoveryJob() {
        return (BOrd) invoke(submitIoDeviceDiscoveryJob, null, null);
    }

    //endregion Action "submitIoDeviceDiscoveryJob"

    //region Action "submitIoDeviceImportJob"

    /**
     * Slot for the {@code submitIoDeviceImportJob} action.
     *
     * @see #submitIoDeviceImportJob(BOnyxxConverterParameters parameter)
     */
    public static final Action submitIoDeviceImportJob = newAction(
            Flags.HIDDEN,
            new BOnyxxConverterParameters(),
            null
    );

    /**
     * Invoke the new {@code submitIoDeviceImportJob} action.
     *
     * @see #submitIoDeviceImportJob
     */
    public BOrd submitIoDeviceImportJob(BOnyxxConverterParameters parameter) {
        return (BOrd) invoke(submitIoDeviceImportJob, parameter, null);
    }

    //endregion Action "submitIoDeviceImportJob"

    //region Action "resetNetwork"

    /**
     * Slot for the {@code resetNetwork} action.
     *
     * @see #resetNetwork()
     */
    public static final Action resetNetwork = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the new {@code resetNetwork} action.
     *
     * @see #resetNetwork
     */
    public void resetNetwork() {
        invoke(resetNetwork, null, null);
    }

    //endregion Action "resetNetwork"

    // region Action "runOnyxxUpdates"

    /**
     * Slot for the {@code runOnyxxUpdates} action.
     *
     * @see #runOnyxxUpdates()
     */
    public static final Action runOnyxxUpdates = newAction(20, null);

    /**
     * Invoke the new {@code runOnyxxUpdates} action.
     *
     * @see #runOnyxxUpdates
     */
    public void runOnyxxUpdates() {
        invoke(runOnyxxUpdates, null, null);
    }

    // endregion Action "runOnyxxUpdates"

    //endregion Actions

    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BOnyxxNetwork.class);

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

    /*
     * ------------------------------------------------------------------------
     * ---- Component Lifecycle
     * ------------------------------------------------------------------------
     * ----
     */

    /**
     * At started()...
     * <li>Load the native library</li>
     * <li>Ensure failSafeDevice messages are set correctly</li>
     * <li>Send Oversampling message</li>
     * <li>Get Onyxx System Version</li>
     * <li>Ensure default device is in DB</li>
     * <li>Verify/Set Ping Monitor</li>
     */
    @Override
    public void started()
            throws Exception {
        // Order matters here. The native library must be loaded before any message is sent,
        // because runCommand tries the native call first and falls back to the platform service
        // only when the library is missing. A failed load is printed and startup continues.
        super.started();
        // load the native library
        AccessController.doPrivileged( new PrivilegedAction<Void>() {
            public Void run() {
                try {
                    // Runs inside doPrivileged, so the load uses this module's own permissions.
                    System.loadLibrary( "onyxxdriver");
                } catch( Throwable t) {
                    System.out.println( "Unable to load npsdkjni native library");
                    t.printStackTrace();
                }
                return null;
            }
        });

        // ensure device failSafe values are set appropriately.
        if( getFailSafe())
            failSafeDevicesToOn();
        else
            failSafeDevicesToOff();

        // (re)send oversampling message to all onyxx controllers
        sendOversamplingMessage();

        // get/populate version number
        populateOnyxxSystemVersion();

        // ensure default device is in DB.... no duplicates
        addLocalDeviceToDB();

        // ensure the correct ping monitor exists
        ensureCorrectPingMonitor();
    }

    /**
     * Override getAgents so the converter device manager agent is not first
     * in the list.
     */
    @Override
    public AgentList getAgents( Context cx) {
        AgentList agentList = super.getAgents( cx);

        // Keeps the converter device manager from being the first agent by swapping it with the
        // second. When it is first, this needs at least two agents.
        if( agentList.get( 0).getAgentType().getTypeName().equals( "OnyxxConverterDeviceManager"))
            agentList.swap( 0, 1);

        return agentList;
    }

    /**
     * Override atSteadyState() to correct device types and start any
     * automatic updates.
     */
    @Override
    public void atSteadyState()
            throws Exception {
        super.atSteadyState();

        // correct any devices that are not in correct state
        correctDeviceTypes();

        // correctDeviceTypes must run before this point so the instanceof tests below see the
        // converted types. A device still of the plain BOnyxxDevice type matches none of the
        // branches and is skipped.
        if( getAutoUpdateOnyxxSystem()) {
            String productStr = getProductStr();
            // The version is compared by exact string equality, so any difference from the
            // driver's file system version, older or newer, submits the update. The product string
            // decides which constant applies; a product naming none of 414, 514 or 534 never gets
            // this job.
            if(( !getOnyxxSystemVersion().equals( DRIVER_FS_VERSION_414) && productStr.contains( ONYXX_414_STRING)) ||
                    ( !getOnyxxSystemVersion().equals( DRIVER_FS_VERSION_514) && productStr.contains( ONYXX_514_STRING)) ||
                    ( !getOnyxxSystemVersion().equals( DRIVER_FS_VERSION_534) && productStr.contains( ONYXX_534_STRING))) {
                BJobService.getService().submit( new BOnyxxFileSystemUpdateJob( this), getSession().getSessionContext());
            }
        }

        if( getAutoUpdateOnyxxFirmware()) {
            // Unlike doRunOnyxxUpdates, this automatic path checks every device, including
            // disabled or faulted ones.
            BOnyxxDevice[] devices = getOnyxxDevices();
            //make a single arrayList to pass to the updater
            ArrayList<UpdateParams> devParamList = new ArrayList<UpdateParams>();
            for( int i = 0; i < devices.length; i++) {
                if( devices[i] instanceof BOnyxx414Device) {
                    BOnyxx414Device device = (BOnyxx414Device) devices[i];
                    device.check414UpdateNeed( devParamList);
                }
                else if( devices[i] instanceof BOnyxx514Device) {
                    BOnyxx514Device device = (BOnyxx514Device) devices[i];
                    device.check514UpdateNeed( devParamList);
                }
                else if( devices[i] instanceof BOnyxx534Device) {
                    BOnyxx534Device device = (BOnyxx534Device) devices[i];
                    device.check534UpdateNeed( devParamList);
                }
                else if( devices[i] instanceof BOnyxxXm34Device) {
                    BOnyxxXm34Device device = (BOnyxxXm34Device) devices[i];
                    device.checkXMUpdateNeed( devParamList);
                }
            }

            // All devices that need firmware go into a single job. No job is submitted when the
            // list is empty.
            if( !devParamList.isEmpty())
                BJobService.getService().submit( new BOnyxxChipFirmwareUpdateJob( this, devParamList), getSession().getSessionContext());

        }

        // Reset is enabled again only at steady state. The flag is static, so it is shared by
        // every network in the VM.
        networkResetIsEnabled = true;

    }

    /**
     * React to a property change on the network. These may include...<br/>
     * <li>networkPath</li>
     * <li>enabled</li>
     * <li>failSafe</li>
     * <li>oversampleTuning</li>
     */
    @Override
    public void changed( final Property p, final Context cx) {
        // do nothing unless we're running
        if( isRunning() && cx != Context.decoding) {
            // If this is ever changed by an external program we want to
            // make sure it always ends in a forward slash
            if( p == BOnyxxNetwork.networkPath) {
                // Changes made while decoding or while not running are ignored above. Setting the
                // path from inside changed() fires changed() again for the same property; on that
                // second pass the path already ends with "/", so it goes no deeper. Other code
                // appends names directly to this value, so the slash is required.
                if( !getNetworkPath().endsWith( "/"))
                    setNetworkPath( getNetworkPath() + "/");

                // The path is checked on every change, but only the config status reflects the
                // result; the value itself is kept either way.
                File f = new File( getNetworkPath());
                if( !f.exists() || !f.isDirectory())
                    configFail( "Network path " + (f.exists() ? "is not a directory" : "does not exist"));
                else
                    configOk();
            }

            if( p == BOnyxxNetwork.enabled) {
                // When enabling, collision arbitration starts before polling. When disabling,
                // polling stops first, then collision arbitration, and then an all-off message
                // goes to every device.
                if( getEnabled()) {
                    getCollisionArbitrationFeatures().setEnabled( true);
                    getPollScheduler().setPollEnabled( true);
                }
                else {
                    getPollScheduler().setPollEnabled( false);
                    getCollisionArbitrationFeatures().setEnabled( false);
                    sendAllOff();
                }
            }

            // The failSafe state is broadcast again whenever it changes, as well as at start.
            if( p == BOnyxxNetwork.failSafe) {
                if( getFailSafe()) {
                    failSafeDevicesToOn();
                }
                else {
                    failSafeDevicesToOff();
                }
            }

            // Any change to the tuning value is broadcast immediately.
            if( p == BOnyxxNetwork.oversampleTuning)
                sendOversamplingMessage();
        }
    }

    /**
     * Before the station closes, ensure all devices are turned off.
     */
    @Override
    public void stopped()
            throws Exception {
        sendAllOff();
        super.stopped();
    }

    /**
     * Cast the collection of devices to the BOnyxxDevice[] type for easier
     * iteration
     *
     * @return the child devices as BOnyxxDevice[]
     */
    public BOnyxxDevice[] getOnyxxDevices() {
        // Every child device must be a BOnyxxDevice; arraycopy throws ArrayStoreException for any
        // other device type.
        BDevice[] devices = getDevices();
        BOnyxxDevice[] onyxxDevices = new BOnyxxDevice[devices.length];
        System.arraycopy( devices, 0, onyxxDevices, 0, devices.length);
        return onyxxDevices;
    }

    /*
     * ------------------------------------------------------------------------
     * ---- Device Lifecycle
     * ------------------------------------------------------------------------
     * ----
     */

    /**
     * Ensure that the devicePath is not a duplicate of another device
     *
     * @param device     the device to check
     * @param devicePath the device path of that device
     * @return true if another device uses the same path
     */
    final private boolean isDupDevice( BOnyxxDevice device, String devicePath) {
        boolean isDuplicate = false;
        BOnyxxDevice[] devices = getOnyxxDevices();
        for( int i = 0; i < devices.length; i++) {
            // make sure all devicePath are consistent with trailing slash
            devicePath = BOnyxxDevice.checkTrailSlash( devicePath);
            // A device is compared by identity, so it never counts as a duplicate of itself. Both
            // paths go through checkTrailSlash, so they are normalized the same way before
            // comparing.
            if( devices[i] != device) {
                if( devicePath.equals( BOnyxxDevice.checkTrailSlash( devices[i].getDevicePath())))
                    isDuplicate = true;
            }
        }

        // Only the device passed in is marked; the other device that shares its path keeps its
        // state.
        if( isDuplicate) {
            // A duplicate is disabled as well as faulted. configOk in the callers does not enable
            // it again.
            device.setEnabled( false);
            device.configFail( "duplicate device: Device Paths must be unique.");
            return true;
        }
        else
            return false;
    }

    /**
     * Intercept devicePath property changes and verify we do not have duplicate
     * devicePaths
     *
     * @param device the changed device
     */
    public void deviceChanged( BOnyxxDevice device) {
        LOG.trace( "device was changed for " + device.getName());
        String devicePath = device.getDevicePath();
        devicePath = BOnyxxDevice.checkTrailSlash( devicePath);

        // Only a unique path clears the fault; a duplicate stays disabled until someone enables
        // it.
        if( !isDupDevice( device, devicePath))
            device.configOk();
    }

    /**
     * Verify an added device does not duplicate another device's devicePath
     *
     * @param device the added device
     */
    public void deviceAdded( BOnyxxDevice device) {
        LOG.trace( "device " + device.getName() + " was added.");
        String devicePath = device.getDevicePath();
        devicePath = BOnyxxDevice.checkTrailSlash( devicePath);

        if( !isDupDevice( device, devicePath))
            device.configOk();
    }

    /*
     * ------------------------------------------------------------------------
     * ---- Discovery
     * ------------------------------------------------------------------------
     * ----
     */

    public String getNetworkName() {
        return "OnyxxDeviceNetwork";
    }

    public Type getDeviceFolderType() {
        return BOnyxxDeviceFolder.TYPE;
    }

    public Type getDeviceType() {
        return BOnyxxDevice.TYPE;
    }

    // Onyxx discovery does not use a port; devices are found by looping
    // through the "onyxx_" folders in the shared network path.
    public BINDiscoveryObject[] getDiscoveryObjects( BNDiscoveryPreferences prefs)
            throws Exception {
        // if the job has been canceled, don't do any more work
        if( prefs.getJob().isCanceled())
            return null;

        ArrayList al = new ArrayList();
        File file = new File( getNetworkPath());
        // A missing or non-directory network path returns null rather than an empty array, as does
        // a canceled job.
        if( !file.exists() || !file.isDirectory()) {
            String msg = "The Net Path has not been set!!  Cannot discover devices.";
            LOG.trace( msg);
            return null;
        }

        String[] dirNames = file.list();
        for( int i = 0; i < dirNames.length; i++) {
            // Only folders that start with "onyxx_" are considered, and names ending in "0000" are
            // skipped.
            if( dirNames[i].startsWith( "onyxx_") && !dirNames[i].endsWith( "0000")) {
                String currPath = getNetworkPath() + '/' + dirNames[i];
                if( new File( currPath).isDirectory()) {
                    long pingTime = readPingFile( currPath);
                    // A folder is offered as a device only when its ping value is known and at
                    // most 60000.
                    if( pingTime != -1 && pingTime <= 60000) {
                        BOnyxxDriverDeviceDiscoveryLeaf dev = new BOnyxxDriverDeviceDiscoveryLeaf();
                        String hostID = parseHostID();
                        String dirID = parseDirectoryID( dirNames[i]);
                        // The folder whose id matches this host's id is labelled as the local
                        // device.
                        if( hostID.equals( dirID)) {
                            dev.setDeviceName( dirNames[i] + " ( local device )");
                        }
                        else {
                            dev.setDeviceName( dirNames[i]);
                        }
                        al.add( dev);
                    }
                }
            }
        }

        BINDiscoveryObject[] disObjs = new BINDiscoveryObject[al.size()];
        al.toArray( disObjs);
        return disObjs;
    }

    public String parseHostID() {
        String hostID = getOnyxxHostID();
        // Keeps the last seven characters of the host id and drops any dashes, so "12-3456"
        // becomes "123456". That is the same six-character form parseDirectoryID cuts from a
        // folder name. A host id shorter than seven characters makes substring throw
        // StringIndexOutOfBoundsException.
        hostID = hostID.substring( hostID.length() - 7);
        char[] charArray = hostID.toCharArray();
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < charArray.length; i++) {
            if( charArray[i] != '-')
                sb.append( charArray[i]);
        }
        hostID = sb.toString();
        return hostID;
    }

    public String getOnyxxHostID() {
        return Sys.getHostId();
    }

    public String getDevTypeFromHost() {
        String devType = getOnyxxHostID();
        // Takes the first eight characters of the host id. A shorter host id makes substring
        // throw.
        devType = devType.substring( 0, 8);
        return devType;
    }

    public String parseDirectoryID( String dirName) {
        // The last six characters of the folder name are the id. A name shorter than six
        // characters throws StringIndexOutOfBoundsException; discovery only passes names that
        // start with "onyxx_".
        dirName = dirName.substring( dirName.length() - 6);
        return dirName;
    }

    private long readPingFile( String currPath) {
        // Starts just above the 60000 limit used by discovery. A ping file that exists but cannot
        // be read or parsed therefore fails the discovery check instead of passing it.
        long value = 60001;
        try {
            File pingFile = new File( currPath, "ping_status");
            if( !pingFile.exists()) {
                String msg = "Ping File not found in discovery";
                LOG.trace( msg);
                // -1 marks a missing ping file, and callers treat it as a failed ping.
                return -1;
            }

            String textValue = OnyxxFileAccess.FileIO( currPath, "ping_status", "", false);
            // Keeps the text after the first comma. If there is no comma, indexOf returns -1 and
            // the whole text is parsed.
            textValue = textValue.substring( (textValue.indexOf( ",") + 1));

            value = Long.parseLong( textValue);
        }
        catch( Exception e) {
            COMM_LOG.trace( "Ping status read error", e);
        }
        return value;
    }

    // The stored preferences are a copy, so later changes to the ones given to the job do not
    // alter them. The cast requires BOnyxxDriverDeviceDiscoveryPreferences; any other preference
    // type throws ClassCastException.
    public BOrd doSubmitDiscoveryJob( BNDiscoveryPreferences preferences) {
        // Save the discovery preferences to apply the same preferences the
        // next time the user runs discovery
        setDiscoveryPreferences( (BOnyxxDriverDeviceDiscoveryPreferences) preferences.newCopy());

        BNDiscoveryJob job = new BNDiscoveryJob( this);
        job.setDiscoveryPreferences( preferences);
        return job.submit( null);
    }

    /*
     * ------------------------------------------------------------------------
     * ---- Methods
     * ------------------------------------------------------------------------
     * ----
     */
    public void doPing() {
        // While update_running is set, the ping reports ok without reading any ping files.
        if( update_running) {
            COMM_LOG.trace( "Update Running... Ping OK");
            setStatus( BStatus.ok);
            pingOk();
        }
        else {
            int netStatus = getNetworkStatus();
            // 0 means there are no devices and 2 means none answered; see getNetworkStatus.
            if( netStatus == 0) {
                pingFail( "NO ONYXX DEVICES!!  Minimum of 1 device needed.  Do discovery and add local device.");
                COMM_LOG.trace( "Network Level Ping... No Onyxx devices in Database");
            }
            else if( netStatus == 2) {
                pingFail( "All devices are down!!");
                COMM_LOG.trace( "Network Level Ping... Onyxx Network is down");
            }
            else {
                COMM_LOG.trace( "Network Level Ping... Onyxx Network is up");
                setStatus( BStatus.ok);
                pingOk();
            }

            // populate Onyxx System Version Property
            populateOnyxxSystemVersion();
            COMM_LOG.trace( "Onyxx System Version Property has been updated");

            // The counter grows on every ping outside an update but resets only when the banner
            // prints. While reboot_needed is set, the banner therefore repeats every tenth ping,
            // about every 100 seconds at a 10-second frequency.
            pingCounter++;
            if( BOnyxxFileSystemUpdateJob.reboot_needed && pingCounter >= 10) {
                LOG.message( "---------------------------------------------------------------------------------");
                LOG.message( "---                  !!!!!!!!!  REBOOT NEEDED  !!!!!!!!!!                     ---");
                LOG.message( "---  An Update Process requires a reboot of the Main device.  When safe to    ---");
                LOG.message( "---  do so, please reboot or powercycle the main Onyxx device.                ---");
                LOG.message( "---------------------------------------------------------------------------------");
                pingCounter = 0;
            }
        }
    }

    public int getNetworkStatus() {
        final int NO_DEVICES = 0;
        final int NET_UP = 1;
        final int NET_DOWN = 2;
        // Starts at NET_DOWN, so the network counts as up only when at least one device proves it.
        int netStatus = NET_DOWN;

        // get the child devices and check each ping result.
        BOnyxxDevice[] devices = getOnyxxDevices();
        if( devices.length == 0) {
            netStatus = NO_DEVICES;
            return netStatus;
        }

        for( int i = 0; i < devices.length; i++) {
            long pingValue = devices[i].readPingFile();
            // One device whose ping value is known and below its own pingMax is enough for the
            // whole network to count as up.
            if( pingValue != -1 && pingValue < devices[i].getPingMax()) {
                netStatus = NET_UP;
                COMM_LOG.trace( "Onyxx Network Check:  Network is up.");
                break;
            }
        }

        // if we still have a failure, reset the network
        if( netStatus == NET_DOWN) {
            COMM_LOG.trace( "Onyxx Network Check:  Network is down.");
            // When every device is down, a network reset is requested and the ping files are read
            // once more.
            doResetNetwork();

            // check network status again and return result
            for( int i = 0; i < devices.length; i++) {
                long pingValue = devices[i].readPingFile();
                if( pingValue != -1 && pingValue < devices[i].getPingMax()) {
                    netStatus = NET_UP;
                    COMM_LOG.trace( "OnyxxNetwork Hang, Graceful reset executed and fixed issue");
                    return netStatus;
                }
            }
        }
        return netStatus;
    }

    public void doResetNetwork() {
        boolean noNeed = true;
        if( noNeed)
            return;

        networkResetIsEnabled = false;

        if( false != false) {
            LOG.message( "Unable to reset Onyxx Network.  Flag to do so was disabled");
            LOG.message( "Try again later if issue doesn't resolve itself.");
            return;
        }

        // invoke the network reset on the platform service
        try {
            BPlatformService service = (BPlatformService) Sys.getService( BOnyxxPlatformService.TYPE);
            Action action = service.getAction( "resetOnyxxNetwork");
            service.invoke( action, null);
        }
        catch( Exception e) {
            COMM_LOG.trace( "Error when running doResetNetwork", e);
        }
    }

    /**
     * Sends a CANBUS message using the BOnyxxPlatformService.
     *
     * @param address      -- generally 6 digit HEX String for the address of the
     *                     Onyxx device to message.
     * @param canService   -- Onyxx CANBUS service code, which specifies the
     *                     service
     * @param command      -- Onyxx command code
     * @param payload      -- the payload following the canService, consisting of
     *                     up to 8 bytes. These can be irrelevant, but are
     *                     generally
     *                     data sent to the service for use
     */
    public void doSendOnyxxMessage( String address, String canService, String command, String payload) {
        try {
            // Failures are only traced to COMM_LOG. Callers get no error and cannot tell whether
            // the message was sent.
            BOnyxxPlatformService service = (BOnyxxPlatformService) Sys.getService( BOnyxxPlatformService.TYPE);
            service.doSendOnyxxMessage( address, canService, command, payload);
        }
        catch( Exception e) {
            COMM_LOG.trace( "Error when running doSendOnyxxMessage", e);
        }
    }

    public void doRunOnyxxUpdates() {
        // check any device in network for status
        String productStr = getProductStr();

        boolean update_needed = false;
        BOnyxxDevice[] devices = getOnyxxDevices();

        // Build dev list which can be passed to updater in order to do
        // concurrent updates
        ArrayList<UpdateParams> devParamList = new ArrayList<UpdateParams>();

        // Disabled devices and devices whose status is not ok are skipped here, unlike in the
        // automatic update at steady state.
        for( int i = 0; i < devices.length; i++) {
            if( devices[i].isDisabled())
                LOG.message( "------   ONYXX UPDATE: Skipping device " + devices[i].getCanbusID() + "; device is disabled.");
            else if( !devices[i].getStatus().isOk())
                LOG.message( "------   ONYXX UPDATE: Skipping device " + devices[i].getCanbusID() + "; device status is " + devices[i].getStatus() + ".");
            else if( devices[i] instanceof BOnyxx414Device) {
                BOnyxx414Device device = (BOnyxx414Device) devices[i];
                device.check414UpdateNeed( devParamList);
            }
            else if( devices[i] instanceof BOnyxx514Device) {
                BOnyxx514Device device = (BOnyxx514Device) devices[i];
                device.check514UpdateNeed( devParamList);
            }
            else if( devices[i] instanceof BOnyxx534Device) {
                BOnyxx534Device device = (BOnyxx534Device) devices[i];
                device.check534UpdateNeed( devParamList);
            }
            else if( devices[i] instanceof BOnyxxXm34Device) {
                BOnyxxXm34Device device = (BOnyxxXm34Device) devices[i];
                device.checkXMUpdateNeed( devParamList);
            }
        }

        // The firmware job and the file system job are independent, and both may be submitted in
        // one run.
        if( !devParamList.isEmpty()) {
            update_needed = true;
            BJobService.getService().submit( new BOnyxxChipFirmwareUpdateJob( this, devParamList), getSession().getSessionContext());
        }

        // Uses the same exact-equality version rule as atSteadyState.
        if(( !getOnyxxSystemVersion().equals( DRIVER_FS_VERSION_414) && productStr.contains( ONYXX_414_STRING)) ||
                ( !getOnyxxSystemVersion().equals( DRIVER_FS_VERSION_514) && productStr.contains( ONYXX_514_STRING)) ||
                ( !getOnyxxSystemVersion().equals( DRIVER_FS_VERSION_534) && productStr.contains( ONYXX_534_STRING))) {
            update_needed = true;
            BJobService.getService().submit( new BOnyxxFileSystemUpdateJob( this), getSession().getSessionContext());
        }

        // check if this Onyxx has been set to factory setting and needs to do a
        // special update
        BJobService.getService().submit( new BOnyxxFactoryResetCheckJob( this), getSession().getSessionContext());

        // The factory reset check job is submitted on every run but does not count toward
        // update_needed. The "no updates" banner can therefore print even though that job was
        // submitted.
        if( !update_needed) {
            LOG.message( " ");
            LOG.message( "------------------------------------------------------------------------------------------");
            LOG.message( "            >>>>>>>>>  No Onyxx Updates Needed At This Time  <<<<<<<<<");
            LOG.message( "------------------------------------------------------------------------------------------");
            LOG.message( " ");
        }
    }

    /**
     * Calls for the job that will discover devices for the driver.
     *
     * @return BOrd to the discovery job results.
     */
    public BOrd doSubmitIoDeviceDiscoveryJob( Context cx) {
        return new BOnyxxConverterDeviceDiscoveryJob( this).submit( cx);
    }

    /**
     * Calls for the job that will import data from the discovery database to the
     * driver database.
     *
     * @return BOrd to the import job results.
     */
    public BOrd doSubmitIoDeviceImportJob( BOnyxxConverterParameters deviceParams) {
        return new BOnyxxConverterImportJob( this, deviceParams).submit( null);
    }

    /**
     * Never used...
     */
    private void transferZipToFile( BIFile file, String outputPath) {
        BufferedReader br = null;
        BufferedWriter bw = null;
        try( InputStream is = file.getInputStream(); OutputStream os = new FileOutputStream( outputPath)) {
            br = new BufferedReader( new InputStreamReader( is));
            bw = new BufferedWriter( new OutputStreamWriter( os));
            String line;
            while(( line = br.readLine()) != null) {
                bw.write( line + '\n');
            }
            bw.close();
        }
        catch( IOException e) {
            COMM_LOG.trace( "Error transfering Onyxx Upgrade file:  ", e);
        }
    }

    // ---- Commonly Used Convenience Methods Below ----

    /**
     * Convenience method which sets all devices to failsafeON mode
     */
    private void failSafeDevicesToOn() {
        // Sent to the GLOBAL address, so every device on the bus receives it. The payload differs
        // from failSafeDevicesToOff only in its last byte.
        String address = GLOBAL;
        String service = SRV_SPECIAL;
        String command = "aa";
        String payload = "2101";
        this.doSendOnyxxMessage( address, service, command, payload);
    }

    /**
     * Convenience method which sets all devices to failsafe OFF mode
     */
    private void failSafeDevicesToOff() {
        // Same message as failSafeDevicesToOn except for the last payload byte.
        String address = GLOBAL;
        String service = SRV_SPECIAL;
        String command = "aa";
        String payload = "2100";
        this.doSendOnyxxMessage( address, service, command, payload);
    }

    /**
     * Simple Method for sleeping for specified amount of time (millisec)
     *
     * @param millis milliseconds to sleep
     */
    public void sleepTime( int millis) {
        try {
            Thread.sleep( millis);
        }
        catch( InterruptedException e) {
            // The interrupt flag is set again so code further up can still see the interrupt; in
            // that case the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public void sendOversamplingMessage() {
        String address = GLOBAL;
        String service = "04";
        String command = "18";
        String payload;
        // Pads to two hex digits so the payload is always one full byte: 10 becomes "0a" and 255
        // becomes "ff". The property facets give the range 5 to 255; a value above 255 would
        // produce three digits.
        if( getOversampleTuning() < 16)
            payload = "0" + Integer.toHexString( getOversampleTuning());
        else
            payload = Integer.toHexString( getOversampleTuning());

        this.doSendOnyxxMessage( address, service, command, payload);
    }

    /**
     * Run a Linux command. Callers must pass in a command string fully formed.
     * Do not use this to create special functions, only for single use commands.
     *
     * @param cmd the full command line
     */
    private void runCommand( String cmd) {
        try {
            // try to run the command through the native library
            try {
                // The native call is tried first. On an UnsatisfiedLinkError, for example when the
                // library failed to load in started(), the command goes through the platform
                // service instead.
                processStringInput0( cmd);
            }
            catch( UnsatisfiedLinkError ule) {
                // native library not available, send the command via the platform service
                BOnyxxPlatformService service = (BOnyxxPlatformService) Sys.getService( BOnyxxPlatformService.TYPE);
                // This is called by reflection, so the method name and its single String parameter
                // must match the service exactly. A mismatch throws NoSuchMethodException, which
                // is only traced.
                service.getClass().getMethod( "doFwSndCmd", String.class).invoke( service, cmd);
            }
            catch( Exception e) {
                COMM_LOG.trace( "Error when trying to run Linux command", e);
            }
        }
        catch( Exception e) {
            COMM_LOG.trace( "Error when trying to run Linux command", e);
        }
    }

    // The version file is read from networkPath + "platform/", which relies on networkPath ending
    // in "/".
    private void populateOnyxxSystemVersion() {
        String version = "";
        try {
            // extract the version data from file store.
            version = OnyxxFileAccess.FileIO( getNetworkPath() + "platform/", "version", "", false);
        }
        catch( Exception e) {
            // The fallback matches none of the DRIVER_FS_VERSION constants. An unreadable version
            // file therefore makes the file system update look necessary on a 414, 514 or 534
            // product.
            version = "0.0.9"; // fallback version when the file cannot be read
        }
        finally {
            // Set in finally, so the property is refreshed on every call.
            setOnyxxSystemVersion( version);
        }
    }

    /**
     * Convert a dotted version into a numeric value so versions can be
     * compared when deciding if a firmware update is needed. Each of the three
     * parts is padded with leading zeros to three digits, the parts are concatenated
     * and the result is parsed as hex.
     *
     * @param version version string such as "1.0.125"
     * @return -- numeric representation of the given version
     */
    public long numericConvertFirmwareVersion( String version) {
        // Builds a comparable number from a dotted version. Example: "1.0.125" pads to "001",
        // "000" and "125", joins them to "001000125" and parses that as hex, giving 16777509.
        long numericRepresentation = 0;
        String hexRepresentation = "";
        String[] tokens = new String[3];
        StringTokenizer st = new StringTokenizer( version, ".");
        // Only the first three parts are read. A version with fewer parts makes nextToken throw
        // NoSuchElementException, and any parts after the third are ignored.
        for( int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
            // Padding to a fixed width keeps the digit places aligned, so the numbers order the
            // same way as the versions as long as no part has more than three digits. A longer
            // part is kept whole and shifts the others. Every part must be digits or hex letters,
            // or parseLong throws NumberFormatException.
            while( tokens[i].length() < 3)
                tokens[i] = "0" + tokens[i];
        }

        hexRepresentation = tokens[0] + tokens[1] + tokens[2];
        numericRepresentation = Long.parseLong( hexRepresentation, 16);
        return numericRepresentation;
    }

    /**
     * Forces a CAN message out the bus which commands all devices to turn OFF ALL
     * outputs. The message is sent twice, half a second apart.
     */
    private void sendAllOff() {
        String address = GLOBAL;
        String service = SRV_SPECIAL;
        String command = ALL_OFF;
        // With GLOBAL and the constants below, the command is "cansend can0 00000001#551B". The
        // "00" prefix makes an eight-digit identifier, which cansend sends as an extended frame,
        // and the data is the service byte followed by the command byte.
        String cmd = "cansend can0 00" + address + "#" + service + command;
        // The command is sent twice with 500 ms between sends. This call therefore blocks its
        // thread for at least half a second, including when it is called from stopped() and
        // changed().
        this.runCommand( cmd);
        this.sleepTime( 500);
        this.runCommand( cmd);
    }

    private void addLocalDeviceToDB() {
        BDevice[] devices = getDevices();
        // The local device path is "onyxx_" plus the six-character host id. This is the same
        // folder name that discovery matches against the host.
        String path = "onyxx_" + this.parseHostID() + "/";
        // With no devices at all, the local device is created straight away under the slot name
        // "MainOnyxxDevice".
        if( devices.length == 0) {
            BOnyxxDevice d = makeOnyxxDeviceForProduct();
            d.setDevicePath( path);
            this.add( "MainOnyxxDevice", d);
        }
        else {
            boolean isPresent = false;
            for( int i = 0; i < devices.length; i++) {
                BOnyxxDevice dev = (BOnyxxDevice) devices[i];
                // A device flagged as local gets its path rewritten to the host folder, and that
                // ends the search.
                if( dev.getLocalDevice()) {
                    dev.setDevicePath( path);
                    LOG.trace( "Main Onyxx Device already present. Device addition skipped");
                    isPresent = true;
                    return;
                }
                else if( dev.getCanbusID().equals( this.parseHostID())) {
                    LOG.trace( "Main Onyxx Device found. Device addition skipped");
                    isPresent = true;
                }
            }
            // The type of the added device is chosen from the product string.
            if( !isPresent) {
                BOnyxxDevice d = makeOnyxxDeviceForProduct();
                d.setDevicePath( path);
                this.add( "MainOnyxxDevice", d);
            }
        }
    }

    private void ensureCorrectPingMonitor() {
        // A monitor of any other type is replaced. The enable, alarm and startup delay settings
        // are kept, but the frequency is always set to 10 seconds.
        if( !( getMonitor() instanceof BOnyxxPingMonitor)) {
            BOnyxxPingMonitor bpm = new BOnyxxPingMonitor();
            bpm.setPingEnabled( this.getMonitor().getPingEnabled());
            bpm.setAlarmOnFailure( this.getMonitor().getAlarmOnFailure());
            bpm.setStartupAlarmDelay( this.getMonitor().getStartupAlarmDelay());
            bpm.setPingFrequency( BRelTime.makeSeconds( 10));
            this.setMonitor( bpm);
            String msg = "Old Ping Monitor found.  Updating to new Onyxx Ping Monitor.";
            LOG.trace( msg);
        }
    }

    /**
     * Update deprecated BOnyxxDevice types to: <br/>
     * BOnyxx414Device, <br/>
     * BOnyxx514Device, <br/>
     * BOnyxx534Device, <br/>
     * and BOnyxxXm34Device
     */
    private void correctDeviceTypes() {
        BOnyxxDevice[] onyxxDevices = getOnyxxDevices();
        final String productStr = getProductStr();

        boolean msgDisplay = false;
        boolean conversion_running = false;
        // First pass: at most one local device, meaning one whose CAN bus id equals the host id,
        // is converted. It becomes the 414, 514 or 534 type named by the product string.
        for( int i = 0; i < onyxxDevices.length; i++) {
            // check again for finding the type "onyxx Device" and prompt user to update
            if( onyxxDevices[i].getType().equals( BOnyxxDevice.TYPE)) {
                // Only devices of exactly the base type are reported here; subclasses are not.
                // Each one found adds a three-second sleep, which delays steady state.
                conversion_running = true;
                LOG.message( " ");
                LOG.message( " ");
                LOG.message( " ");
                LOG.message( "=======================================================================================");
                LOG.message( "Found deprecated device type \"Onyxx Device\"... ");
                if( !msgDisplay) {
                    LOG.message( "This driver will convert these type devices to a 414, 514, 534, or XM.");
                    LOG.message( "If this station was created using an onyxxDriver version");
                    LOG.message( "before 4.2.36.0.24.2.7, you will need to delete the NEW device");
                    LOG.message( "created named \"MainOnyxxDevice\".  Additionally, to ensure");
                    LOG.message( "your device type is correct, you will need to do a discovery");
                    LOG.message( "then do a match for the local device to correct the device");
                    LOG.message( "path.  Once this is done, re-start the station and the device");
                    LOG.message( "type will be corrected.");
                    LOG.message( " ");
                    LOG.message( "Due to timing issues, you may see a few \"fault\" messages or similar.");
                    LOG.message( "output messages while devices and points are being converted. ");
                    LOG.message( " ");
                    msgDisplay = true;
                }
                LOG.message( "=======================================================================================");
                sleepTime( 3000);
                LOG.message( " ");
                LOG.message( " ");
                LOG.message( " ");
            }

            // first check if device is the local onyxx
            if( onyxxDevices[i].getCanbusID().equals( parseHostID())) {

                String controllerTypeStr = null;

                // This break ends the whole first pass, not just this device, once the local
                // device already has a product type. A local XM34 device is not in this list, so
                // it is converted if the product names 414, 514 or 534.
                if( onyxxDevices[i].getType().equals( BOnyxx414Device.TYPE) ||
                        onyxxDevices[i].getType().equals( BOnyxx514Device.TYPE) ||
                        onyxxDevices[i].getType().equals( BOnyxx534Device.TYPE))
                    break;

                if( productStr.contains( ONYXX_414_STRING))
                    controllerTypeStr = "414";
                else if( productStr.contains( ONYXX_514_STRING))
                    controllerTypeStr = "514";
                else if( productStr.contains( ONYXX_534_STRING))
                    controllerTypeStr = "534";

                // If the product string names none of the three types, the local device is left as
                // it is.
                if( controllerTypeStr != null) {
                    LOG.message( "=======================================================================================");
                    LOG.message( "Deprecated Device Found is a " + controllerTypeStr + "... Converting device to correct device type.");

                    String deviceName = onyxxDevices[i].getDisplayName( null);
                    String devicePath = onyxxDevices[i].getDevicePath();
                    devicePath = BOnyxxDevice.checkTrailSlash( devicePath);

                    LOG.message( "Converting " + deviceName + "...");

                    // The old device is disabled before anything is moved, and the new device is
                    // enabled only at the very end.
                    onyxxDevices[i].setEnabled( false);

                    BOnyxxDevice newOnyxxDevice = null;

                    switch( controllerTypeStr) {
                        case "414":
                            newOnyxxDevice = new BOnyxx414Device();
                            break;
                        case "514":
                            newOnyxxDevice = new BOnyxx514Device();
                            break;
                        default:
                            newOnyxxDevice = new BOnyxx534Device();
                            break;
                    }
                    newOnyxxDevice.setDevicePath( devicePath);
                    // The new device is added under a temporary name. It is renamed to the old
                    // device's escaped display name only after the old device is removed, so the
                    // two never need the same slot name at the same time. The add fails if a child
                    // already uses the temporary name.
                    this.add( "tempOnyxxDevice", newOnyxxDevice);

                    // move everything except alarmSourceInfo, points and versioning
                    BComponent[] containers = onyxxDevices[i].getChildComponents();

                    for( int g = 0; g < containers.length; g++) {
                        // alarmSourceInfo, points and versioning are left behind; every other
                        // child component is transferred to the new device. A failed transfer is
                        // printed and the rest still go ahead.
                        if( !containers[g].getName().equals( "alarmSourceInfo") && !containers[g].getName().equals( "points") && !containers[g].getName().equals( "versioning")) {
                            LOG.message( "    >>> Moving " + containers[g].getName() + " to new device");
                            Mark mark = new Mark( containers[g]);
                            CompToComp ctc = (CompToComp) CompToComp.make( 32, mark, newOnyxxDevice, null, null);
                            try {
                                ctc.transfer();
                            }
                            catch( Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // move onyxx points over to newOnyxxDevice
                    BComponent[] componentList = onyxxDevices[i].getPoints().getChildComponents();
                    LOG.message( "Moving Points from old \"onyxx device\" to converted device...");
                    // Points are transferred one at a time into the new device's own points
                    // folder. A failed point is printed and the loop continues.
                    for( int j = 0; j < componentList.length; j++) {
                        Mark mark = new Mark( componentList[j]);
                        CompToComp ctc = (CompToComp) CompToComp.make( 32, mark, newOnyxxDevice.getPoints(), null, null);
                        try {
                            ctc.transfer();
                        }
                        catch( Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // If either device has no "Display Name" slot, the display name is left
                        // unchanged.
                        newOnyxxDevice.setDisplayName( newOnyxxDevice.getSlot( "Display Name").asProperty(), onyxxDevices[i].getDisplayNameFormat( onyxxDevices[i].getSlot( "Display Name").asProperty()), null);
                    }
                    catch( Exception e) {
                        if( e instanceof NullPointerException) {

                        }
                    }

                    // make this new device the localDevice
                    newOnyxxDevice.setLocalDevice( true);

                    // remove it from current device list (eliminates the old device)
                    this.remove( onyxxDevices[i]);

                    // rename new device as old device name
                    this.rename( newOnyxxDevice.getPropertyInParent(), SlotPath.escape( deviceName));

                    LOG.message( "Conversion of " + deviceName + " is complete!!");
                    LOG.message( "=======================================================================================");
                    newOnyxxDevice.setEnabled( true);
                    newOnyxxDevice.ping();
                    // Only one local device is converted per run.
                    break;
                }
            }
        }

        // reload the device list after the conversion above
        onyxxDevices = getOnyxxDevices();
        // now check for non-local Onyxx devices which require XM Conversion
        for( int i = 0; i < onyxxDevices.length; i++) {
            // Second pass: every device that is not the local one and is not already an XM34 is
            // converted to XM34. This includes devices already typed 414, 514 or 534.
            if( !onyxxDevices[i].getCanbusID().equals( parseHostID()) && !( onyxxDevices[i] instanceof BOnyxxXm34Device)) {
                LOG.message( "=======================================================================================");
                LOG.message( "Found Onyxx Device needing converted to an XM... ");
                LOG.message( "Device Name is " + onyxxDevices[i].getDisplayName( null) + ".");
                LOG.message( "Converting... ");

                String deviceName = onyxxDevices[i].getDisplayName( null);
                String devicePath = onyxxDevices[i].getDevicePath();
                devicePath = BOnyxxDevice.checkTrailSlash( devicePath);

                LOG.message( "Converting " + deviceName + "...");

                onyxxDevices[i].setEnabled( false);

                BOnyxxXm34Device xmDevice = new BOnyxxXm34Device();
                xmDevice.setDevicePath( devicePath);
                // Follows the same temporary-name, transfer, remove and rename steps as the local
                // conversion above.
                this.add( "tempXMDevice", xmDevice);

                // move everything except alarmSourceInfo, points and versioning
                BComponent[] containers = onyxxDevices[i].getChildComponents();

                for( int g = 0; g < containers.length; g++) {
                    if( !containers[g].getName().equals( "alarmSourceInfo") && !containers[g].getName().equals( "points") && !containers[g].getName().equals( "versioning")) {
                        LOG.message( "    >>> Moving " + containers[g].getName() + " to new device");
                        Mark mark = new Mark( containers[g]);
                        CompToComp ctc = (CompToComp) CompToComp.make( 32, mark, xmDevice, null, null);
                        try {
                            ctc.transfer();
                        }
                        catch( Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // move onyxx points over to the XM device
                BComponent[] componentList = onyxxDevices[i].getPoints().getChildComponents();
                LOG.message( "Moving Points from old device to converted device...");
                for( int j = 0; j < componentList.length; j++) {
                    Mark mark = new Mark( componentList[j]);
                    CompToComp ctc = (CompToComp) CompToComp.make( 32, mark, xmDevice.getPoints(), null, null);
                    try {
                        ctc.transfer();
                    }
                    catch( Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    xmDevice.setDisplayName( xmDevice.getSlot( "Display Name").asProperty(), onyxxDevices[i].getDisplayNameFormat( onyxxDevices[i].getSlot( "Display Name").asProperty()), null);
                }
                catch( Exception e) {
                    if( e instanceof NullPointerException) {

                    }
                }

                // Devices converted in this pass are always marked non-local.
                xmDevice.setLocalDevice( false);

                // remove it from current device list (eliminates the old device)
                this.remove( onyxxDevices[i]);

                // rename new device as old device name
                this.rename( xmDevice.getPropertyInParent(), SlotPath.escape( deviceName));

                LOG.message( "Conversion of " + deviceName + " is complete!!");
                LOG.message( "=======================================================================================");
                xmDevice.setEnabled( true);
                xmDevice.ping();
            }
        }
        // Collision arbitration is restarted after every run, whether or not anything was
        // converted.
        this.getCollisionArbitrationFeatures().reStartThread();
        if( conversion_running) {
            LOG.message( "");
            LOG.message( "");
            LOG.message( "=======================================================================================");
            LOG.message( "                  ----->   Conversion Process has Finished   <------                   ");
            LOG.message( "=======================================================================================");
            LOG.message( "");
            LOG.message( "");
            conversion_running = false;
        }
    }

    private BOnyxxDevice makeOnyxxDeviceForProduct() {
        BOnyxxDevice device = null;
        String productStr = getProductStr();

        // Checked in the order 414, 514, 534, so a product string containing more than one picks
        // the first in that order. Any other product gets an XM34 device and a warning.
        if( productStr.contains( ONYXX_414_STRING))
            device = new BOnyxx414Device();
        else if( productStr.contains( ONYXX_514_STRING))
            device = new BOnyxx514Device();
        else if( productStr.contains( ONYXX_534_STRING))
            device = new BOnyxx534Device();
        else {
            device = new BOnyxxXm34Device();
            LOG.warning( "Device Found was not in list of Onyxx Devices!!  This should be checked.");
            LOG.warning( "If this station was copied from another device, restart the station to fix.");
            LOG.warning( "XM Device was created!!");
        }

        return device;
    }

    public static String getProductStr() {
        String productStr = ((BOnyxxPlatformService) Sys.getService( BOnyxxPlatformService.TYPE)).getProduct();
        // An empty product from the Onyxx platform service falls back to the system platform
        // service's product. If that is unavailable too, the empty string is returned and no
        // product check matches.
        if( productStr.isEmpty()) {
            BPlatformServiceContainer psc = (BPlatformServiceContainer) Sys.getService( BPlatformServiceContainer.TYPE);
            if( psc != null) {
                BSystemPlatformService sps = (BSystemPlatformService) psc.get( "SystemService");
                if( sps != null) {
                    productStr = sps.getProduct();
                }
            }
        }
        return productStr;
    }

    // native commands
    private native int processStringInput0( String cmd);

    /*
     * ------------------------------------------------------------------------
     * ---- data
     * ------------------------------------------------------------------------
     * ----
     */
    public static boolean update_running = false;
    // Static, like update_running, so it is shared by every network instance in the VM.
    public static boolean networkResetIsEnabled = true;
    private int pingCounter = 0;

    // logging object
    public static Log LOG = Log.getLog( Sys.getModuleForClass( BOnyxxNetwork.class).getModuleName());
    public static Log COMM_LOG = Log.getLog( Sys.getModuleForClass( BOnyxxNetwork.class).getModuleName() + "Comm");

    // lexicon for the this driver
    public static Lexicon LEX = Lexicon.make( BOnyxxNetwork.class);

    // statics
    private static final String GLOBAL = "000001";
    // SRV_SPECIAL and ALL_OFF are hex strings placed directly into message fields.
    private static final String SRV_SPECIAL = "55";
    private static final String ALL_OFF = "1B";

    // These are matched with contains against the product string, not compared as the whole
    // string.
    public final static String ONYXX_414_STRING = "414";
    public final static String ONYXX_514_STRING = "514";
    public final static String ONYXX_534_STRING = "534";

    // Compared by exact string equality with onyxxSystemVersion. All three hold the same value, so
    // each product requires the same file system version.
    public final static String DRIVER_FS_VERSION_414 = "1.0.21";
    public final static String DRIVER_FS_VERSION_514 = "1.0.21";
    public final static String DRIVER_FS_VERSION_534 = "1.0.21";
}
