package com.callavo.onyxxMonnitDriver;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;
import com.callavo.onyxxMonnitDriver.point.BOnyxxMonnitPointDeviceExt;
import com.tridium.ndriver.BNDevice;
import com.tridium.ndriver.util.SfUtil;

import java.io.File;
import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.InvalidEnumException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType


@NiagaraProperties
({
	@NiagaraProperty
		(
				name = "points", 
				type = "BOnyxxMonnitPointDeviceExt",
				defaultValue = "new BOnyxxMonnitPointDeviceExt()"
		),	
	@NiagaraProperty
		(
				name = "deviceId", 
				type = "int", 
				defaultValue = "0",
				flags = 8,
				facets = {
					@Facet(value="SfUtil.incl(SfUtil.MGR_EDIT)"),
					@Facet(name="BFacets.MIN", value="1"),
					@Facet(name="BFacets.MAX", value="999999")
				}
		),
	@NiagaraProperty
		(
				name = "securityCode", 
				type = "String", 
				defaultValue = "\"\"",
				facets = {
					@Facet(name = "BFacets.FIELD_EDITOR", value = "BString.make(\"onyxxDriver:SecurityCodeFE\")"),
				}
		),
	@NiagaraProperty
		(
				name = "devicePath", 
				type = "String", 
				defaultValue = "deviceIDToDevicePath(0)",
				flags = Flags.READONLY,
				facets = @Facet(value = "SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
		),	
	@NiagaraProperty
		(
				// Corresponds to "type" file in device folder
				name = "expectedSensorType", 
				type = "BOnyxxMonnitSensorTypeEnum", 
				defaultValue = "BOnyxxMonnitSensorTypeEnum.unknown",
				flags = 9,
				facets = {
					@Facet(value="SfUtil.incl(SfUtil.MGR_EDIT_READONLY)"),
				}
		),
	@NiagaraProperty
		(
				// Corresponds to "type" file in device folder
				// Holds the number equivalent from "type" file
				name = "expectedApplicationId", 
				type = "int", 
				defaultValue = "0",
				flags = 13
		),
	@NiagaraProperty
		(
				// Corresponds to "type" file in device folder
				name = "reportedSensorType", 
				type = "BOnyxxMonnitSensorTypeEnum", 
				defaultValue = "BOnyxxMonnitSensorTypeEnum.unknown",
				flags = 9,
				facets = {
					@Facet(value="SfUtil.incl(SfUtil.MGR_EDIT_READONLY)"),
				}
		),
	@NiagaraProperty
		(
				// Corresponds to "type" file in device folder
				// Holds the number equivalent from "type" file
				name = "reportedApplicationId", 
				type = "int", 
				defaultValue = "0",
				flags = 13
		),
	@NiagaraProperty
		(
				// Corresponds to "registered_with_apn" file in device folder
				name = "registeredWithWirelessGateway", 
				type = "boolean", 
				defaultValue = "false",
				flags = Flags.HIDDEN | Flags.READONLY
		),
	@NiagaraProperty
		(
				name = "batteryVoltage", 
				type = "float", 
				defaultValue = "0",
				flags = 9,
				facets = {
					@Facet(name = "BFacets.UNITS", 
							value = "BUnit.getUnit(\"volt\")"),
					@Facet(value = "SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
	@NiagaraProperty
		(
				name = "signalStrength", 
				type = "int", 
				defaultValue = "0",
				facets = @Facet(value = "SfUtil.incl(SfUtil.MGR_EDIT_READONLY)"),
				flags = 9
		),
	@NiagaraProperty
		(
				// Corresponds to "ap_rssi" value in device folder
				name = "apnRssi", 
				type = "int", 
				defaultValue = "0",
				flags = 13,
				facets = {
					@Facet(value="SfUtil.incl(SfUtil.MGR_EDIT_READONLY)"),
				}
		),
	@NiagaraProperty
		(
				// Read from the "ap_rssi" value in device folder
				name = "fieldRssi", 
				type = "int", 
				defaultValue = "0",
				flags = 13,
				facets = {
					@Facet(value="SfUtil.incl(SfUtil.MGR_EDIT_READONLY)"),
				}
		),
	@NiagaraProperty
		(
				// Corresponds to "last_update_time_os" value in device folder
				name = "lastUpdateTime", 
				type = "BAbsTime", 
				defaultValue = "BAbsTime.make(0)",
				flags = Flags.READONLY,
				facets = {
						@Facet(value = "SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
	@NiagaraProperty
		(
				// Corresponds to "config_change_pending" value in device folder
				name = "settingsUpdatePending", 
				type = "boolean", 
				defaultValue = "false",
				flags = Flags.READONLY
		),
	@NiagaraProperty
		(
				// Corresponds to "last_update_time_sensor" value in device folder
				name = "lastUpdateTimeReportedBySensor", 
				type = "BAbsTime", 
				defaultValue = "BAbsTime.make(0)",
				flags = Flags.HIDDEN | Flags.READONLY
		),
	@NiagaraProperty
		(
				// expectedNextCheckIn == lastUpdateTime + heartbeatTimeReported
				name = "expectedNextCheckIn", 
				type = "BAbsTime", 
				defaultValue = "BAbsTime.make(0)",
				flags = Flags.READONLY,
				facets = @Facet(value="SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
		),
	@NiagaraProperty
		(
				// Default value is 2 hr
				// Corresponds to "heartbeat_interval_reported" value in "config/" subfolder
				name = "heartbeatTimeReported", 
				type = "BRelTime", 
				defaultValue = "BRelTime.make(7200000)",
				flags = Flags.READONLY
		),
	@NiagaraProperty
		(
				// Corresponds to "heartbeat_interval_set" value in "config/" subfolder.
				// Minimum heartbeatTimeSet value is 10 minutes; maximum is 12 hours.
				name = "heartbeatTimeSet", 
				type = "BRelTime", 
				defaultValue = "BRelTime.make(7200000)",
				facets = {
					@Facet(name = "BFacets.MIN", value = "BRelTime.make(600*1000)"),
					@Facet(name = "BFacets.MAX", value = "BRelTime.make(43200*1000)")
				}
		),
	@NiagaraProperty
		(
				// Default value is 2 hr
				// Corresponds to "aware_heartbeat_interval_reported" value in "config/" subfolder.
				name = "awareHeartbeatTimeReported", 
				type = "BRelTime", 
				defaultValue = "BRelTime.make(7200000)",
				flags = Flags.READONLY
		),
	@NiagaraProperty
		(
				// Corresponds to "aware_heartbeat_interval_set" value in "config/" subfolder.
				// Minimum awareHeartbeatTimeSet value is 10 minutes; maximum is 12 hours.
				name = "awareHeartbeatTimeSet", 
				type = "BRelTime", 
				defaultValue = "BRelTime.make(7200000)",
				facets = {
					@Facet(name = "BFacets.MIN", value = "BRelTime.make(600*1000)"),
					@Facet(name = "BFacets.MAX", value = "BRelTime.make(43200*1000)")
				}
		),
	@NiagaraProperty
		(
				// Corresponds to "recovery_limit_reported" value in "config/" subfolder.
				name = "recoveryLimitReported", 
				type = "int", 
				defaultValue = "2",
				flags = Flags.READONLY
		),
	@NiagaraProperty
		(
				// Corresponds to "recovery_limit_set" value in "config/" subfolder.
				// Minimum is 0; maximum is 10.
				name = "recoveryLimitSet", 
				type = "int", 
				defaultValue = "2",
				facets = {
						@Facet(name = "BFacets.MIN", value = "0"),
						@Facet(name = "BFacets.MAX", value = "10")
				}
		)
})
@NiagaraAction(
	name = "pingWithForcedSync",
	flags = Flags.HIDDEN
)
public abstract class BOnyxxMonnitDevice extends BNDevice 
{
	// Status is shown read-only in the manager
	public static final Property status = newProperty(75, BStatus.ok, SfUtil.incl("ed.ro"));

	public static final Property points = newProperty(0, new BOnyxxMonnitPointDeviceExt(), null);
	public BOnyxxMonnitPointDeviceExt getPoints() { return (BOnyxxMonnitPointDeviceExt)get(points); }
	public void setPoints(BOnyxxMonnitPointDeviceExt v) { set(points, v, null); }

	// Device ID is a 6-digit base 10 number that identifies a Monnit sensor
	public static final Property deviceId = newProperty
			(
					8, 
					0,
					BFacets.make(
							BFacets.make(SfUtil.incl("ed"),
									BFacets.make("min",1)), 
							BFacets.make("max",999999)
					)
			);
	public int getDeviceId() { return getInt(deviceId); }
	public void setDeviceId(int v) { setInt(deviceId, v, null); }
	
	public static final Property securityCode = newProperty
			(
					0, 
					"",
					BFacets.make(BFacets.FIELD_EDITOR, BString.make
							("onyxxDriver:SecurityCodeFE"))
			);
	public String getSecurityCode() { return getString(securityCode); }
	public void setSecurityCode(String v) { setString(securityCode, v, null); }

	public static final Property devicePath = newProperty
			(Flags.READONLY, 
			deviceIDToDevicePath(0),
			SfUtil.incl("ed.ro"));
	public String getDevicePath() { return getString(devicePath); }
	public void setDevicePath(String v) { setString(devicePath, v, null); }
	
	// Corresponds to "type" file in device folder
	public static final Property expectedSensorType = newProperty
			(9, 
					BOnyxxMonnitSensorTypeEnum.unknown, 
					SfUtil.incl("ed.ro"));
	public BOnyxxMonnitSensorTypeEnum getExpectedSensorType() {
		return (BOnyxxMonnitSensorTypeEnum)get(expectedSensorType); 
	}
	public void setExpectedSensorType(BOnyxxMonnitSensorTypeEnum v) { 
		set(expectedSensorType, v, null); 
	}
	// Corresponds to "type" file in device folder
	// Holds the number equivalent from "type" file
	public static final Property expectedApplicationId = newProperty
			(13, 0, null);
	public int getExpectedApplicationId() { return getInt(expectedApplicationId); }
	public void setExpectedApplicationId(int v) { setInt(expectedApplicationId, v, null); }

	// Corresponds to "type" file in device folder
	public static final Property reportedSensorType = newProperty
			(9, 
					BOnyxxMonnitSensorTypeEnum.unknown, 
					SfUtil.incl("ed.ro"));
	public BOnyxxMonnitSensorTypeEnum getReportedSensorType() {
		return (BOnyxxMonnitSensorTypeEnum)get(reportedSensorType); 
	}
	public void setReportedSensorType(BOnyxxMonnitSensorTypeEnum v) { 
		set(reportedSensorType, v, null); 
	}
	// Corresponds to "type" file in device folder
	// Holds the number equivalent from "type" file
	public static final Property reportedApplicationId = newProperty
			(13, 0, null);
	public int getReportedApplicationId() { return getInt(reportedApplicationId); }
	public void setReportedApplicationId(int v) { setInt(reportedApplicationId, v, null); }

	// Corresponds to "registered_with_apn" file in device folder
	public static final Property registeredWithWirelessGateway = newProperty
			(Flags.HIDDEN | Flags.READONLY, false, null);
	public boolean getRegisteredWithWirelessGateway() { 
		return getBoolean(registeredWithWirelessGateway); 
	}
	public void setRegisteredWithWirelessGateway(boolean v) { 
		setBoolean(registeredWithWirelessGateway, v, null); 
	}
	public static final Property batteryVoltage = newProperty
			(
					9, 
					0, 
					BFacets.make(
							BFacets.make(
									BFacets.UNITS, 
									BUnit.getUnit("volt")), 
									SfUtil.incl("ed.ro")
					)
			);
	public float getBatteryVoltage() { return getFloat(batteryVoltage); }
	public void setBatteryVoltage(float v) { setFloat(batteryVoltage, v, null); }
	
	// Signal strength level from 0 to 5, derived from apnRssi
	public static final Property signalStrength = newProperty
			(9, 0, 
					SfUtil.incl("ed.ro"));
	public int getSignalStrength() { return getInt(signalStrength); }
	public void setSignalStrength(int v) { setInt(signalStrength, v, null); }
	
	// Corresponds to "ap_rssi" value in device folder
	public static final Property apnRssi = newProperty
			(13, 0, SfUtil.incl("ed.ro"));
	public int getApnRssi() { 
		return getInt(apnRssi);
	}
	
	public void setApnRssi(int v) { 
		setInt(apnRssi, v, null);
	}

	public static final Property fieldRssi = newProperty
			(13, 0, SfUtil.incl("ed.ro"));
	public int getFieldRssi() { return getInt(fieldRssi); }
	public void setFieldRssi(int v) { setInt(fieldRssi, v, null); }
	
	// Corresponds to "last_update_time_os" value in device folder
	public static final Property lastUpdateTime = newProperty
			(Flags.READONLY, 
					BAbsTime.make(0), 
					SfUtil.incl("ed.ro"));
	public BAbsTime getLastUpdateTime() { return (BAbsTime)get(lastUpdateTime); }
	public void setLastUpdateTime(BAbsTime v) { set(lastUpdateTime, v, null); }

	// Corresponds to "config_change_pending" value in device folder
	public static final Property settingsUpdatePending = newProperty(Flags.READONLY, false, null);
	public boolean getSettingsUpdatePending() {
		return getBoolean(settingsUpdatePending); }
	public void setSettingsUpdatePending(boolean v) { 
		setBoolean(settingsUpdatePending, v, null); 
	}
	
	// Corresponds to "last_update_time_sensor" value in device folder
	public static final Property lastUpdateTimeReportedBySensor = 
			newProperty(Flags.HIDDEN | Flags.READONLY, BAbsTime.make(0), null);
	public BAbsTime getLastUpdateTimeReportedBySensor() {
		return (BAbsTime)get(lastUpdateTimeReportedBySensor); 
	}
	public void setLastUpdateTimeReportedBySensor(BAbsTime v) { 
		set(lastUpdateTimeReportedBySensor, v, null); 
	}
	
	// expectedNextCheckIn == lastUpdateTime + heartbeatTimeReported
	public static final Property expectedNextCheckIn = newProperty(Flags.READONLY, 
			BAbsTime.make(0),
			SfUtil.incl("ed.ro"));
	public BAbsTime getExpectedNextCheckIn() { 
		return (BAbsTime)get(expectedNextCheckIn); 
	}
	public void setExpectedNextCheckIn(BAbsTime v) { 
		set(expectedNextCheckIn, v, null); 
	}
	
	// Default value is 2 hr
	// Corresponds to "heartbeat_interval_reported" value in "config/" subfolder
	public static final Property heartbeatTimeReported = newProperty(Flags.READONLY, 
			BRelTime.make(7200000L),
			null);
	public BRelTime getHeartbeatTimeReported() { 
		return (BRelTime)get(heartbeatTimeReported); 
	}
	public void setHeartbeatTimeReported(BRelTime v) { 
		set(heartbeatTimeReported, v, null); 
	}
	
	// Corresponds to "heartbeat_interval_set" value in "config/" subfolder.
	// Minimum heartbeatTimeSet value is 10 minutes; maximum is 12 hours.
	public static final Property heartbeatTimeSet = newProperty(0, 
			BRelTime.make(7200000L),
			BFacets.make(
					BFacets.make(BFacets.MIN, BRelTime.make(600000L)),
					BFacets.make(BFacets.MAX, BRelTime.make(43200000L))
			)			
	);
	public BRelTime getHeartbeatTimeSet() {
		return (BRelTime)get(heartbeatTimeSet); 
	}
	public void setHeartbeatTimeSet(BRelTime v) { 
		set(heartbeatTimeSet, v, null); 
	}
	
	// Default value is 2 hr
	// Corresponds to "aware_heartbeat_interval_reported" value in "config/" subfolder.
	public static final Property awareHeartbeatTimeReported = newProperty(Flags.READONLY, 
			BRelTime.make(7200000L),
			null);
	public BRelTime getAwareHeartbeatTimeReported() { 
		return (BRelTime)get(awareHeartbeatTimeReported); 
	}
	public void setAwareHeartbeatTimeReported(BRelTime v) { 
		set(awareHeartbeatTimeReported, v, null); 
	}
	
	// Corresponds to "aware_heartbeat_interval_set" value in "config/" subfolder.
	// Minimum awareHeartbeatTimeSet value is 10 minutes; maximum is 12 hours.
	public static final Property awareHeartbeatTimeSet = newProperty(0, 
			BRelTime.make(7200000L),
			BFacets.make(
					BFacets.make(BFacets.MIN, BRelTime.make(600000L)),
					BFacets.make(BFacets.MAX, BRelTime.make(43200000L))
			)			
	);
	public BRelTime getAwareHeartbeatTimeSet() {
		return (BRelTime)get(awareHeartbeatTimeSet); 
	}
	public void setAwareHeartbeatTimeSet(BRelTime v) { 
		set(awareHeartbeatTimeSet, v, null); 
	}
	
	// Corresponds to "recovery_limit_reported" value in "config/" subfolder.
	public static final Property recoveryLimitReported = newProperty(Flags.READONLY, 
			2,
			null);
	public int getRecoveryLimitReported() { 
		return getInt(recoveryLimitReported); 
	}
	public void setRecoveryLimitReported(int v)
	{ 
		setInt(recoveryLimitReported, v, null); 
	}
	
	// Corresponds to "recovery_limit_set" value in "config/" subfolder.
	// Minimum is 0; maximum is 10.
	public static final Property recoveryLimitSet = newProperty(0, 
			2,
			BFacets.make(
					BFacets.make(BFacets.MIN, 0),
					BFacets.make(BFacets.MAX, 10)
			)	
	);
	public int getRecoveryLimitSet() {
		return getInt(recoveryLimitSet); 
	}
	public void setRecoveryLimitSet(int v) { 
		setInt(recoveryLimitSet, v, null); 
	}
	
	public static final Action pingWithForcedSync = newAction(Flags.HIDDEN, null);
	public void pingWithForcedSync() { invoke(pingWithForcedSync, null, null); }
	
	@Override public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOnyxxMonnitDevice.class);
	
	// Monnit uses a 6-digit decimal device ID. This function creates the
	// name of the folder corresponding to a device.
	protected static String deviceIDToDevicePath(int deviceID) { 
		// Zero-pads to six digits: ID 42 gives "sensors/sensor_000042/". The trailing slash lets
		// CONFIG_DIR_NAME be appended directly.
		return String.format("sensors/sensor_%06d/", deviceID);
	}
	
	public Type getNetworkType() { return BOnyxxMonnitNetwork.TYPE; }
	
	@Override
	public void atSteadyState() throws Exception
	{		
		super.atSteadyState();
		// Configure the device path
		if (getDeviceId() != 0) {
			setDevicePath(deviceIDToDevicePath(getDeviceId()));
		}
		// The network is told about the device before the forced ping, so the ping sees the
		// current path and registration.
		getOnyxxMonnitNetwork().deviceChanged(this);
		doPing(true);
	}
	
	@Override public void started() throws Exception 
	{
		super.started();
		// Access files only while the station is running
		if (Sys.getStation().isRunning())
		{
			// Configure the device path
			if (getDeviceId() != 0) {
				setDevicePath(deviceIDToDevicePath(getDeviceId()));
			}			
			// Passes the current security code so the network can register the device under it.
			addDevToSystem(getDeviceId(), getSecurityCode());
		}
	}

	@Override
	public void stopped() throws Exception
	{
		super.stopped();
		// Access files only while the station is running
		if (Sys.getStation().isRunning())
		{
			// Removal runs only while the station runs. Removal during station shutdown is
			// skipped.
			getOnyxxMonnitNetwork().removeDevice(getDeviceId());
		}
	}
	
	/**
	 * Tries for up to one second to write the expected sensor type to the device's
	 * "type" file, retrying every tenth of a second. The type file is written only
	 * when the "last_update_time_os" value is 0.
	 */
	private void writeTypeFile()
	{
		BAbsTime startTime = BAbsTime.now();
		// Try for only one second
		while (BAbsTime.now().getMillis() - startTime.getMillis() < 1000)
		{
			try
			{
				// If "last_update_time_os" value is 0, set the type file
				String textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
						PING_FILE_NAME, "", false);
				// Writes the type only while "last_update_time_os" holds 0. The value written is
				// the expected type's ordinal, matching expectedApplicationId.
				if (0 == new Integer(textValue))
				{
					OnyxxFileAccess.FileIO(getFullDevicePath(), 
						SENSOR_TYPE_FILE_NAME, Integer.toString(getExpectedSensorType().getOrdinal()), true);				
				}
				break;
			}
			catch (Exception e)
			{
				// Try again in one tenth of a second
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) { }
			}
		}
	}
	
	private void addDevToSystem(int devId) {
		addDevToSystem(devId, null);
	}
	
	private void addDevToSystem(int devId, String securityCode) {
		// The add device method in the network should add the device to the network's
		// hash map	
		if (!getOnyxxMonnitNetwork().addDevice(devId, securityCode) )
		{
			configFail("Device " + devId + " failed to add to system." 
					+ (devId == 0 ? "" : "See application director for more details."));
		}
		else if (devId != 0)
		{
			writeTypeFile();
		}
		
		// Recorded even when the add fails, so a later change removes and re-adds against this ID.
		oldDeviceId = devId;
	}
	
	@Override public void changed(Property prop, Context cx) 
	{ 
		super.changed(prop, cx); 		
		
		if (isRunning())
		{
			// If deviceId changed remove old deviceId and add new
			// Update path property
			if ((prop == deviceId && getDeviceId() != oldDeviceId) ||
				(prop == securityCode && getDeviceId() != 0))
			{
				setDevicePath(deviceIDToDevicePath(getDeviceId()));
				getOnyxxMonnitNetwork().deviceChanged(this);
				
				 // Don't add/remove devices if there is a config fault
				if (!isConfigFault())
				{
					// If the old device ID is nonzero, remove the old device from the
					// directory; if that fails on a device ID change, restore the old ID
					if (oldDeviceId != 0
							&& !getOnyxxMonnitNetwork().removeDevice(oldDeviceId)
							&& prop != securityCode)
					{
						// Restoring the ID fires changed() again, but the ID then equals
						// oldDeviceId, so the block is skipped and there is no loop.
						setDeviceId(oldDeviceId);
					}
					// Otherwise, if the new device ID is nonzero and a security code is
					// set, add the new device to the tree and directory
					else if (getDeviceId() != 0 && !getSecurityCode().isEmpty())
					{
						addDevToSystem(getDeviceId(), getSecurityCode());
					}
					
					try {
						doPing(true);
					} catch (Exception e) { LOG.error("deviceChanged: " + e.getMessage(), e); }
				}
			}		
			
			// When lastUpdateTime or heartbeatTimeReported is set, calculate the
			// expected next check-in accordingly
			if (prop == lastUpdateTime || prop == heartbeatTimeReported)
			{
				// lastUpdateTime plus the reported heartbeat: an update at T with the default
				// 7200000 ms heartbeat expects the next check-in at T plus 2 h.
				setExpectedNextCheckIn(getLastUpdateTime().add(getHeartbeatTimeReported()));
			}
			
			// Write heartbeat setting to the device config file
			if (prop == heartbeatTimeSet)
			{
				try {
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() +
							CONFIG_DIR_NAME, HEARTBEAT_SET_FILE_NAME, "", false);
					// Writes only when the file differs from the property. doPing sets this
					// property from the same file, which fires changed() again, and the read-back
					// value then matches, so nothing is written.
					if (getHeartbeatTimeSet().getSeconds() != new Integer(textValue))
					{
						OnyxxFileAccess.FileIO(getFullDevicePath() +
								CONFIG_DIR_NAME, HEARTBEAT_SET_FILE_NAME,
								Integer.toString(getHeartbeatTimeSet().getSeconds()), true);				
					}
				}
				catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set heartbeat file: ", e);
					// A failed read or write of the set heartbeat file puts the device into config
					// fault with the exception text.
					configFail("Error when accessing set heartbeat file: " + e);
					// Returning ends this call. Each call handles only the single property that
					// changed, so no other block is skipped.
					return;
				}
			}
			
			// Calculate signal strength
			if (prop == apnRssi)
			{
				int rssi = getApnRssi();
				int rssiPercent = 0;
				// Two linear scales meet near -90. Above it, -80 gives 70 (level 4) and -60 gives
				// 90 (level 5). At or below it, -100 gives 36 (level 3), -110 gives 12 (level 2)
				// and -115 gives 0 (level 0).
				if (rssi > -90) {
					rssiPercent = rssi + 90 + 60;
				}
				else {
					// The cast truncates toward zero, so -114 gives 2.4, which becomes 2 (level
					// 1). Readings below -115 give negative percentages, which map to level 0.
					rssiPercent = (int)((rssi + 115)*2.4);
				}
				
				// Map the percentage to a signal strength level from 0 to 5
				if (rssiPercent <= 0) {
					setSignalStrength(0);
				}
				else if (rssiPercent <= 10) {
					setSignalStrength(1);
				}
				else if (rssiPercent <= 25) {
					setSignalStrength(2);
				}
				else if (rssiPercent <= 50) {
					setSignalStrength(3);
				}
				else if (rssiPercent <= 75) {
					setSignalStrength(4);
				}
				else {
					setSignalStrength(5);
				}
			}
			
			// Write aware heartbeat setting to the device config file
			if (prop == awareHeartbeatTimeSet)
			{
				try {
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() +
							CONFIG_DIR_NAME, AWARE_SET_FILE_NAME, "", false);
					if (getAwareHeartbeatTimeSet().getSeconds() != new Integer(textValue))
					{
						OnyxxFileAccess.FileIO(getFullDevicePath() +
								CONFIG_DIR_NAME, AWARE_SET_FILE_NAME,
								Integer.toString(getAwareHeartbeatTimeSet().getSeconds()), true);				
					}
				}
				catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware heartbeat file: ", e);
					configFail("Error when accessing set aware heartbeat file: " + e);
					return;
				}
			}
			// Write recovery limit setting to the device config file
			if (prop == recoveryLimitSet)
			{
				try {
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() +
							CONFIG_DIR_NAME, REC_LIMIT_SET_FILE_NAME, "", false);
					if (getRecoveryLimitSet() != new Integer(textValue))
					{
						OnyxxFileAccess.FileIO(getFullDevicePath() +
								CONFIG_DIR_NAME, REC_LIMIT_SET_FILE_NAME,
								Integer.toString(getRecoveryLimitSet()), true);				
					}
				}
				catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set recovery limit file: ", e);
					configFail("Error when accessing set recovery limit file: " + e);
					return;
				}
			}
			// When sensor type is set, write file
			if (prop == expectedSensorType)
			{
				writeTypeFile();
			}
		}
	}
	
	/**
	 * Returns true if the device is in a nonfatal fault while the network is not
	 * in fault
	 */
	public boolean isConfigFault() {
		// A fault that comes from the network is not counted as this device's config fault.
		return isFault() && !isFatalFault() && !getNetwork().isFault();
	}
	
	// A plain ping reads the device files only when the conditions in doPing(boolean) call for it.
	public void doPing() {
		doPing(false);
	}
	
	/**
	 * forceReadAll == true reads the device files even if the last update time has
	 * not changed
	 */
	public void doPing(boolean forceReadAll) 
	{
		boolean deviceIsDown = false;
		BAbsTime oldUpdateTime = null;
		String textValue = null;
		// True if the reported sensor type differs from the expected sensor type
		boolean typeMismatch = false;
		
		// Refreshed on every ping, so it always mirrors the expected type's ordinal, even when the
		// ping fails early.
		setExpectedApplicationId(this.getExpectedSensorType().getOrdinal());
		
		// If device is not configured, config fail
		if (getDeviceId() == 0 || getSecurityCode().isEmpty())
		{
			String errorString = String.format("Device ID must be nonzero and security code must not be empty");
			BOnyxxMonnitNetwork.COMM_LOG.trace(errorString);
			BOnyxxMonnitNetwork.COMM_LOG.trace(String.format("(Device ID = %06d & security code %s)",
					getDeviceId(), getSecurityCode().isEmpty() ? "empty" : "set"));
			configFail(errorString);
			return;
		}
		
		// If device's directory is not present, config fail
		if (!(new File(getFullDevicePath()).exists()))
		{
			String errorString = String.format("Device %06d is not present in file system", getDeviceId());
			BOnyxxMonnitNetwork.COMM_LOG.trace(errorString);
			configFail(errorString);
			// With no directory, registration is cleared so that later passes report an
			// unregistered device.
			setRegisteredWithWirelessGateway(false);
			return;
		}
		
		// Check device's last update time
		try 
		{
			oldUpdateTime = getLastUpdateTime();
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
					PING_FILE_NAME, "", false);
			// The file holds whole seconds, so they are scaled to milliseconds; "1700000000"
			// becomes 1700000000000 ms. When running, this set makes changed() recompute
			// expectedNextCheckIn before the overdue test below reads it.
			setLastUpdateTime(BAbsTime.make(new Long(textValue)*1000));
		}
		catch (Exception e) { 
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading ping file: ", e);
			if (e instanceof IOException) {
				configFail("Error when reading ping file: " + e);
			}
			return; 
			}
		
		// Device is overdue if the expected check-in time has passed
		deviceIsDown = BAbsTime.make().isAfter(getExpectedNextCheckIn());
				
		// Read the device files only if the last update time has changed or is
		// recent, the device is overdue, in fault or down, or a full read is forced
		if (getLastUpdateTime().isAfter(oldUpdateTime) || 
				
				// Last update is less than ten seconds old
				BAbsTime.make().isBefore(getLastUpdateTime().add(BRelTime.make(10000L))) ||
				
				// Always proceed (going past the "If" clause) if the gateway is overdue
				deviceIsDown ||
				
				getStatus().isFault() || getStatus().isDown() || forceReadAll)
		{
			// Check sensor type
			try 
			{
				textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
						SENSOR_TYPE_FILE_NAME, "", false);
				setReportedApplicationId(new Integer(textValue));
				setReportedSensorType(BOnyxxMonnitSensorTypeEnum.make(new Integer(textValue)));
			 }
			catch (InvalidEnumException e) {
				BOnyxxMonnitNetwork.COMM_LOG.trace("Error processing sensor type: ", e);
				// The parse already succeeded before make() threw, so parsing again here cannot
				// throw.
				configFail("Unknown sensor type: Application ID " + new Integer(textValue));
				return; 
			}
			catch (Exception e) {
				BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading sensor type file: ", e);
				if (e instanceof IOException) {
					configFail("Error when reading sensor type file: " + e);
				}
				return; 
			}
			
			// Check whether device is registered with the gateway
			try 
			{
				textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
						REGISTERED_WITH_APN_FILE_NAME, "", false);
				// Any text other than exactly "1" counts as not registered.
				setRegisteredWithWirelessGateway(textValue.equals("1"));
			}
			catch (Exception e) 
			{ 
				BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading gateway registration file: ", e);
				if (e instanceof IOException) {
					configFail("Error when reading gateway registration file: " + e);
				}
				return; 
			}
			
			// Heartbeat reported always updates to reflect the last reported
			// value from the sensor
			try {
				textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, 
						HEARTBEAT_REPORTED_FILE_NAME, "", false);
				// Seconds scaled to milliseconds, as above. When running, this also recomputes
				// expectedNextCheckIn.
				setHeartbeatTimeReported(BRelTime.make(new Long(textValue)*1000));				
			}
			catch (Exception e) 
			{
				BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported heartbeat file: ", e);
				if (e instanceof IOException) {
					configFail("Error when reading reported heartbeat file: " + e);
				}
				return; 
			}
			
			/*
			 * The remaining values are read only if the sensor type matches and the
			 * device is registered with the gateway and is not overdue
			 */
			typeMismatch = !getExpectedSensorType().equals(getReportedSensorType());
			// Recomputed because reading the reported heartbeat above also makes changed() move
			// expectedNextCheckIn, so the first result may be stale.
			deviceIsDown = BAbsTime.make().isAfter(getExpectedNextCheckIn());
			
			// On a type mismatch, with no registration or when overdue, the remaining settings
			// keep their last values and the device-specific checks are not run.
			if (!typeMismatch && getRegisteredWithWirelessGateway() && !deviceIsDown) {
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, 
							HEARTBEAT_SET_FILE_NAME, "", false);
					setHeartbeatTimeSet(BRelTime.make(new Long(textValue)*1000));
				} catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set heartbeat file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading set heartbeat file: " + e);
					}
					return; 
				}
				
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, 
							AWARE_REPORTED_FILE_NAME, "", false);
					setAwareHeartbeatTimeReported(BRelTime.make(new Long(textValue)*1000));				
				}
				catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware heartbeat file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading reported aware heartbeat file: " + e);
					}
					return; 
				}
				
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, 
							AWARE_SET_FILE_NAME, "", false);
					setAwareHeartbeatTimeSet(BRelTime.make(new Long(textValue)*1000));				
				}
				catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware heartbeat file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading set aware heartbeat file: " + e);
					}
					return; 
				}
				
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, 
							REC_LIMIT_REPORTED_FILE_NAME, "", false);
					setRecoveryLimitReported(Integer.parseInt(textValue));	
				}
				catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported recovery limit file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading reported recovery limit file: " + e);
					}
					return; 
				}
				
				try 
				{
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, 
							REC_LIMIT_SET_FILE_NAME, "", false);
					// Integer.parseInt, unlike the other readers here, so a malformed value fails
					// the same way as elsewhere and returns without a status change.
					setRecoveryLimitSet(Integer.parseInt(textValue));
				}
				catch (Exception e) 
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set recovery limit file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading set recovery limit file: " + e);
					}
					return;
				}				
				
				// Check sensor's last update time
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
							PING_ALT_FILE_NAME, "", false);
					setLastUpdateTimeReportedBySensor(BAbsTime.make(new Long(textValue)*1000));					
				}
				catch (Exception e) 
				{ 
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading sensor time file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading sensor time file: " + e);
					}
					return;
				}
				
				// Check battery voltage						
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
							BATTERY_VOLTAGE_FILE_NAME, "", false);			
					// Parsed as a float, so fractional voltages such as "3.05" are kept.
					setBatteryVoltage(new Float(textValue));
				}
				catch (Exception e) { 
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading battery voltage file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading battery voltage file: " + e);
					}
					return;
				}
				
				// Check APN RSSI
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
							APN_RSSI_FILE_NAME, "", false);			
					setApnRssi(new Integer(textValue));
				}
				catch (Exception e) { 
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading APN RSSI file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading APN RSSI file: " + e);
					}
					return;
				}
				
				// Check field RSSI
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
							FIELD_RSSI_FILE_NAME, "", false);			
					setFieldRssi(new Integer(textValue));
				}
				catch (Exception e) { 
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading field RSSI file: ", e);
					if (e instanceof IOException) {
						configFail("Error when reading field RSSI file: " + e);
					}
					return;
				}
				
				// A subclass returning false ends the ping before the pending flag and the status
				// updates, leaving the status unchanged.
				if (!pingUniqueProperties()) {
					return;
				}
			}
		}
		
		// If config change update is in progress, set property
		// Check always, even if device is in fault
		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), 
					SETTINGS_UPDATE_PENDING_FILE_NAME, "", false);
			setSettingsUpdatePending(textValue.equals("1"));
		}
		catch (Exception e) {
			// Any failure here returns before the type, registration and overdue checks, so none
			// of them update the status.
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reported heartbeat file: ", e);
			if (e instanceof IOException) {
				configFail("Error when reading reported heartbeat file: " + e);
			}
			return;
		}
		
		// typeMismatch is set only on passes that read the type file; otherwise it stays false and
		// no mismatch is reported.
		if (typeMismatch) {
			BOnyxxMonnitNetwork.COMM_LOG.trace(String.format("Error: Sensor %06d is wrong type; " +
					"expected %s, got %s.",
					getDeviceId(),
					getExpectedSensorType().toString(),
					getReportedSensorType().toString()));
			configFail(String.format("Sensor type mismatch: Expected %s, sensor reports %s", 
					getExpectedSensorType().toString(),
					getReportedSensorType().toString()));
			return;
		}
		
		// Reaching here with no registration means either this pass read the file as not "1", or
		// the block was skipped and an earlier value stands.
		if (!getRegisteredWithWirelessGateway()) {
			configFail("Device is not registered with wireless gateway; " +
					"check security code");
			return;
		}

		// If all the above comm tests were able to complete, configOk
		configOk();

		
		if (deviceIsDown) {
			pingFail("Device is overdue for check-in");
			return;
		}
		else {
			pingOk();
		}
		
	}
	
	// Backs the hidden pingWithForcedSync action; it always reads all files.
	public void doPingWithForcedSync() { doPing(true); }
	
	public String getFullDevicePath() { 
		// Joined with no separator added. The device path itself starts with "sensors/", and
		// appending CONFIG_DIR_NAME gives ".../sensors/sensor_000042/config/".
		return getOnyxxMonnitNetwork().getNetworkPath() + 
				this.getDevicePath(); 
	}
	
	public final BOnyxxMonnitNetwork getOnyxxMonnitNetwork() { return (BOnyxxMonnitNetwork)getNetwork(); }
	
	/**
	 * Allows extending classes to add tests for properties unique to the
	 * extending class. Returning false stops the ping.
	 */
	protected boolean pingUniqueProperties() { return true; }
	
	// Uses the network class's module, so devices and the network share one log.
	public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());
	
	// File names
	private static final String APN_RSSI_FILE_NAME = "ap_rssi";
	private static final String BATTERY_VOLTAGE_FILE_NAME = "battery_voltage";
	private static final String REGISTERED_WITH_APN_FILE_NAME = "registered_with_apn";
	
	// Protected so subclasses can build paths to their own files in the config subfolder.
	protected static final String CONFIG_DIR_NAME = "config/";
	private static final String FIELD_RSSI_FILE_NAME = "ap_rssi";
	private static final String HEARTBEAT_REPORTED_FILE_NAME = "heartbeat_interval_reported";
	private static final String HEARTBEAT_SET_FILE_NAME = "heartbeat_interval_set";
	private static final String PING_ALT_FILE_NAME = "last_update_time_sensor";
	private static final String PING_FILE_NAME = "last_update_time_os";
	private static final String SENSOR_TYPE_FILE_NAME = "type";
	private static final String SETTINGS_UPDATE_PENDING_FILE_NAME = "config_change_pending";
	private static final String AWARE_REPORTED_FILE_NAME = "aware_heartbeat_interval_reported";
	private static final String AWARE_SET_FILE_NAME = "aware_heartbeat_interval_set";
	private static final String REC_LIMIT_REPORTED_FILE_NAME = "recovery_limit_reported";
	private static final String REC_LIMIT_SET_FILE_NAME = "recovery_limit_set";
	
	// Device ID last added to the system
	private int oldDeviceId;
}
