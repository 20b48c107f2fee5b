/*
 * Models a PIR motion sensor as a Niagara component whose settings live in text files under the
 * device's config/ directory, one file per value. Each setting appears twice: as a read-only
 * Reported property and as an editable Set property. pingUniqueProperties copies every file into
 * its property, but only after the base class ping succeeds. changed pushes an edited Set property
 * back to its set file once the component is running, writing only when the file's number differs.
 * Enums are stored as ordinals, booleans as 1 or 0, and the rearm time as whole seconds.
 */
package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitIntervalDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitEventStateEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensitivityEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
//  Monnit PIR Motion Detect Sensor
*/

@NiagaraType
/*
 The Event Aware State defines what the Event (Motion or no motion), the device will notify us of. It can be No
 Motion, Motion, or Both. This is a Reported only.
 */
@NiagaraProperty( name  = "eventAwareStateReported",
        type  = "BOnyxxMonnitEventStateEnum",
        defaultValue = "BOnyxxMonnitEventStateEnum.motion",
        flags = Flags.READONLY )
/*
 The Event Aware State defines what the Event (Motion or no motion), the device will notify us of. It can be No
 Motion, Motion, or Both. This is a Set only.
 */
@NiagaraProperty( name  = "eventAwareStateSet",
        type  = "BOnyxxMonnitEventStateEnum",
        defaultValue = "BOnyxxMonnitEventStateEnum.motion" )
/*
 The Report Immediately property defines whether the device will notify us of status changes or readings. This is a
 Reported only.
 */
@NiagaraProperty( name  = "reportImmediatelyOnStatusReported",
        type  = "boolean",
        defaultValue = "false",
        flags = Flags.READONLY,
        facets = {
                @Facet(name = "BFacets.FALSE_TEXT", value = "\"Aware Reading\""),
                @Facet(name = "BFacets.TRUE_TEXT", value = "\"All State Changes\"")} )
/*
 The Report Immediately property defines whether the device will notify us of status changes or readings. This is a
 Set only.
 */
@NiagaraProperty( name  = "reportImmediatelyOnStatusSet",
        type  = "boolean",
        defaultValue = "false",
        facets = {
                @Facet(name = "BFacets.FALSE_TEXT", value = "\"Aware Reading\""),
                @Facet(name = "BFacets.TRUE_TEXT", value = "\"All State Changes\"")} )
/*
 This is the Motion Detection Sensitivity for the device.  This is a Reported only.
 */
@NiagaraProperty( name  = "sensitivityReported",
        type  = "BOnyxxMonnitSensitivityEnum",
        defaultValue = "BOnyxxMonnitSensitivityEnum.notSet",
        flags = Flags.READONLY )
/*
 This is the Motion Detection Sensitivity for the device.  This is a Set only.
 */
@NiagaraProperty( name  = "sensitivitySet",
        type  = "BOnyxxMonnitSensitivityEnum",
        defaultValue = "BOnyxxMonnitSensitivityEnum.notSet" )
/*
 This is the Time to Rearm property.  It determines how long the sensor needs to be, in motion or not, before it is
 willing to change state again.  This is a Reported only.
 */
@NiagaraProperty( name  = "timeToRearmReported",
        type  = "BRelTime",
        defaultValue = "BRelTime.make(1000)",
        flags = Flags.READONLY )
/*
 This is the Time to Rearm property.  It determines how long the sensor needs to be, in motion or not, before it is
 willing to change state again.  This is a Set only.
 */
@NiagaraProperty( name  = "timeToRearmSet",
        type  = "BRelTime",
        defaultValue = "BRelTime.make(1000)",
        facets = {
                @Facet(name = "BFacets.MIN", value = "BRelTime.make(1000)"),
                @Facet(name = "BFacets.MAX", value = "BRelTime.make(600*1000)")} )
public class BOnyxxMonnitPirMotionDetectDevice extends BOnyxxMonnitIntervalDevice
{
	/*-  Type Information -*/
	
	public static final Property eventAwareStateReported = newProperty( Flags.READONLY, BOnyxxMonnitEventStateEnum.motion, null );
	
	public BOnyxxMonnitEventStateEnum getEventAwareStateReported() { return (BOnyxxMonnitEventStateEnum) get( eventAwareStateReported ); }
	
	// Called by pingUniqueProperties with the enum made from the reported file's ordinal;
	// changed() acts only on Set properties, so nothing is written back for this one.
	public void setEventAwareStateReported( BOnyxxMonnitEventStateEnum v ) { set( eventAwareStateReported, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final Property eventAwareStateSet = newProperty( 0, BOnyxxMonnitEventStateEnum.motion, null );
	
	public BOnyxxMonnitEventStateEnum getEventAwareStateSet() { return (BOnyxxMonnitEventStateEnum) get( eventAwareStateSet ); }
	
	// While the component is running, a change made here reaches changed(), which writes the new
	// ordinal to aware_state_trigger_set unless the file already holds it.
	public void setEventAwareStateSet( BOnyxxMonnitEventStateEnum v ) { set( eventAwareStateSet, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final Property reportImmediatelyOnStatusReported = newProperty( Flags.READONLY, false, BFacets.make( BFacets.make("falseText", "Aware Reading"),  BFacets.make("trueText", "All State Changes")) );
	
	public boolean getReportImmediatelyOnStatusReported() { return getBoolean( reportImmediatelyOnStatusReported ); }
	
	// The file holds an integer, and pingUniqueProperties treats only 1 as true, so 0, 2 or any
	// other number reads as false.
	public void setReportImmediatelyOnStatusReported( boolean v ) { setBoolean( reportImmediatelyOnStatusReported, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final Property reportImmediatelyOnStatusSet = newProperty( 0, false, BFacets.make( BFacets.make("falseText", "Aware Reading"),  BFacets.make("trueText", "All State Changes")) );
	
	public boolean getReportImmediatelyOnStatusSet() { return getBoolean( reportImmediatelyOnStatusSet ); }
	
	// While running, changed() stores true as 1 and false as 0 in report_on_all_state_changes_set;
	// the facets show true as All State Changes and false as Aware Reading.
	public void setReportImmediatelyOnStatusSet( boolean v ) { setBoolean( reportImmediatelyOnStatusSet, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final Property sensitivityReported = newProperty( Flags.READONLY, BOnyxxMonnitSensitivityEnum.notSet, null );
	
	public BOnyxxMonnitSensitivityEnum getSensitivityReported() { return (BOnyxxMonnitSensitivityEnum) get( sensitivityReported ); }
	
	// Stays notSet until pingUniqueProperties first reads sensitivity_distance_reported.
	public void setSensitivityReported( BOnyxxMonnitSensitivityEnum v ) { set( sensitivityReported, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final Property sensitivitySet = newProperty( 0, BOnyxxMonnitSensitivityEnum.notSet, null );
	
	public BOnyxxMonnitSensitivityEnum getSensitivitySet() { return (BOnyxxMonnitSensitivityEnum) get( sensitivitySet ); }
	
	// While running, changed() writes this enum's ordinal to sensitivity_distance_set when the
	// file's number differs.
	public void setSensitivitySet( BOnyxxMonnitSensitivityEnum v ) { set( sensitivitySet, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final Property timeToRearmReported = newProperty( Flags.READONLY, BRelTime.make(1000), null );
	
	public BRelTime getTimeToRearmReported() { return (BRelTime) get( timeToRearmReported ); }
	
	// Receives milliseconds built from the file's seconds, e.g. a file value of 30 becomes
	// BRelTime.make(30000).
	public void setTimeToRearmReported( BRelTime v ) { set( timeToRearmReported, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final Property timeToRearmSet = newProperty( 0, BRelTime.make(1000), BFacets.make( BFacets.make("min", BRelTime.make(1*1000)), BFacets.make( "max",BRelTime.make(600*1000)) ) );
	
	public BRelTime getTimeToRearmSet() { return (BRelTime) get( timeToRearmSet ); }
	
	// changed() stores getSeconds() of this value, so sub-second parts are dropped: 1500 ms is
	// written as 1 and reads back as 1000 ms; the facets declare a 1 to 600 second range.
	public void setTimeToRearmSet( BRelTime v ) { set( timeToRearmSet, v, null ); }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public Type getType() { return TYPE; }
	
	// Type handle from Sys.loadType, returned by getType so the framework can resolve this
	// component's declared properties.
	public static final Type TYPE = Sys.loadType( BOnyxxMonnitPirMotionDetectDevice.class );

	// Base startup runs first, then pirMotionDetect is recorded as the expected sensor type for
	// this component.
	@Override
	public void started() throws Exception
	{
		super.started();
		this.setExpectedSensorType( BOnyxxMonnitSensorTypeEnum.pirMotionDetect );
	}

	@Override
	public void changed( Property prop, Context cx )
	{
		// The base class handles every change first, including inherited properties; the checks
		// below act only on the four Set properties.
		super.changed(prop, cx);
		// Before the component is running, for example while saved values load, no file access
		// happens, so loading never pushes values into the device files.
		if(isRunning()) // runtime property set
		{
			if(prop == eventAwareStateSet)
			{
				try
				{
					// FileIO with false and empty content reads the current set file; a missing
					// file or non-numeric text throws and lands in the catch.
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", EVENT_AWARE_STATE_SET_FILE, "", false);
					// Compares the enum's ordinal with the file's integer; if the file holds 1 and
					// the new value has ordinal 1, the write is skipped.
					if(getEventAwareStateSet().getOrdinal() != new Integer(textValue).intValue())
					{
						// Passing true makes FileIO write the given text, here the ordinal as
						// decimal digits.
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", EVENT_AWARE_STATE_SET_FILE, Integer.toString(getEventAwareStateSet().getOrdinal()), true);
					}
				}
				catch(Exception e)
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set event aware state file: " , e);
					// configFail runs for every failure here, including a NumberFormatException
					// from bad file text, whereas pingUniqueProperties raises it only for
					// IOException.
					this.configFail("Error when accessing set event aware state file: " + e);
					// The property keeps its new value even though the file was not updated.
					return;

				}
			}
			else if(prop == reportImmediatelyOnStatusSet)
			{
				try
				{
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", REPORT_STATUS_SET_FILE, "", false);
					// The boolean becomes 1 or 0 before comparing, so a file holding 2 counts as
					// different and is overwritten with 0 or 1.
					if((getReportImmediatelyOnStatusSet()?1:0) != new Integer(textValue).intValue())
					{
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", REPORT_STATUS_SET_FILE, Integer.toString(getReportImmediatelyOnStatusSet()?1:0), true);
					}
				}
				catch(Exception e)
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set report status file: " , e);
					this.configFail("Error when accessing set report status file: " + e);
					return;
				}
			}
			else if(prop == sensitivitySet)
			{
				try
				{
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", SENSITIVITY_SET_FILE, "", false);
					// Same read-compare-write pattern as the event aware state, using the
					// sensitivity ordinal.
					if(getSensitivitySet().getOrdinal() != new Integer(textValue).intValue())
					{
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", SENSITIVITY_SET_FILE, Integer.toString(getSensitivitySet().getOrdinal()), true);
					}
				}
				catch(Exception e)
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set sensitivity file: " , e);
					this.configFail("Error when accessing set sensitivity file: " + e);
					return;
				}
			}
			else if(prop == timeToRearmSet)
			{
				try
				{
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", TIME_TO_REARM_SET_FILE, "", false);
					// getSeconds() gives whole seconds, the unit kept in the file; a value of
					// 90000 ms is compared against 90.
					if(getTimeToRearmSet().getSeconds() != new Integer(textValue).intValue())
					{
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", TIME_TO_REARM_SET_FILE, Integer.toString(getTimeToRearmSet().getSeconds()), true);
					}
				}
				catch(Exception e)
				{
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing time to rearm file: " , e);
					this.configFail("Error when accessing time to rearm file: " + e);
					return;
				}
			}
		}
	}

	@Override
	protected boolean pingUniqueProperties()
	{
		// If the base ping fails, none of this device's files are read and the failure is passed
		// on.
		if(!super.pingUniqueProperties()) return false;

		String textValue = null;

		try
		{
			// The eight reads run in a fixed order, Reported then Set for each setting; the first
			// failure returns false and skips the rest, so later properties keep their previous
			// values.
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", EVENT_AWARE_STATE_REPORTED_FILE, "", false);
			this.setEventAwareStateReported(BOnyxxMonnitEventStateEnum.make(new Integer(textValue).intValue()));
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported event aware file: ", e);
			// Only an IOException counts as a config failure; a NumberFormatException from
			// non-numeric text, or any other exception, just makes the ping return false after the
			// trace log.
			if(e instanceof IOException)
				configFail("Error when reading reported event aware file: " + e);
			return false;
		}
		try
		{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", EVENT_AWARE_STATE_SET_FILE, "", false);
			// While running, setting this reaches changed(), which rereads the same file, finds
			// the ordinal equal when the enum maps back to the file's number, and so writes
			// nothing.
			this.setEventAwareStateSet(BOnyxxMonnitEventStateEnum.make(new Integer(textValue).intValue()));
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set event aware file: ", e);
			if(e instanceof IOException)
				configFail("Error when reading set event aware file: " + e);
			return false;
		}
		try
		{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", REPORT_STATUS_REPORTED_FILE, "", false);
			// Only a file value of exactly 1 yields true.
			this.setReportImmediatelyOnStatusReported(new Integer(textValue).intValue() == 1);
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported report status file: ", e);
			if(e instanceof IOException)
				configFail("Error when reading reported report status file: " + e);
			return false;
		}
		try
		{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", REPORT_STATUS_SET_FILE, "", false);
			// A file value other than 0 or 1 reads as false; if running, changed() then sees 0
			// against that number and rewrites the file with 0.
			this.setReportImmediatelyOnStatusSet(new Integer(textValue).intValue() == 1);
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set report status file: ", e);
			if(e instanceof IOException)
				configFail("Error when reading set report status file: " + e);
			return false;
		}
		try
		{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", SENSITIVITY_REPORTED_FILE, "", false);
			// new Integer does not trim, so text with a trailing newline or spaces fails to parse
			// and the ping returns false.
			this.setSensitivityReported(BOnyxxMonnitSensitivityEnum.make(new Integer(textValue).intValue()));
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported sensitivity file: ", e);
			if(e instanceof IOException)
				configFail("Error when reading reported sensitivity file: " + e);
			return false;
		}
		try
		{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", SENSITIVITY_SET_FILE, "", false);
			this.setSensitivitySet(BOnyxxMonnitSensitivityEnum.make(new Integer(textValue).intValue()));
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set sensitivity file: ", e);
			if(e instanceof IOException)
				configFail("Error when reading set sensitivity file: " + e);
			return false;
		}
		try
		{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", TIME_TO_REARM_REPORTED_FILE, "", false);
			// The file holds seconds, and multiplying by 1000l gives milliseconds: 45 becomes
			// BRelTime.make(45000). new Long throws NumberFormatException on non-numeric text.
			this.setTimeToRearmReported(BRelTime.make(new Long(textValue) * 1000l));
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported time to rearm file: ", e);
			if(e instanceof IOException)
				configFail("Error when reading reported time to rearm file: " + e);
			return false;
		}
		try
		{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", TIME_TO_REARM_SET_FILE, "", false);
			// Converted the same way as the reported value; when running, changed() then compares
			// getSeconds() with the same file number and skips the write.
			this.setTimeToRearmSet(BRelTime.make(new Long(textValue) * 1000l));
		}
		catch(Exception e)
		{
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set time to rearm file: ", e);
			if(e instanceof IOException)
				configFail("Error when reading set time to rearm file: " + e);
			return false;
		}
		// Reached only after all eight files parsed and were stored.
		return true;

	}

	// Static log named after the module that holds BOnyxxMonnitNetwork.
	public static Log LOG = Log.getLog( Sys.getModuleForClass( BOnyxxMonnitNetwork.class ).getModuleName() );

	// Each name is joined to getFullDevicePath() plus config/. Each setting has a _reported file
	// that pingUniqueProperties reads into the read-only property, and a _set file that ping reads
	// and changed() writes.
	private static String EVENT_AWARE_STATE_REPORTED_FILE = "aware_state_trigger_reported";
	private static String EVENT_AWARE_STATE_SET_FILE = "aware_state_trigger_set";
	private static String REPORT_STATUS_REPORTED_FILE = "report_on_all_state_changes_reported";
	private static String REPORT_STATUS_SET_FILE = "report_on_all_state_changes_set";
	private static String SENSITIVITY_REPORTED_FILE = "sensitivity_distance_reported";
	private static String SENSITIVITY_SET_FILE = "sensitivity_distance_set";
	private static final String TIME_TO_REARM_REPORTED_FILE = "time_to_rearm_reported";
	private static final String TIME_TO_REARM_SET_FILE = "time_to_rearm_set";


}
