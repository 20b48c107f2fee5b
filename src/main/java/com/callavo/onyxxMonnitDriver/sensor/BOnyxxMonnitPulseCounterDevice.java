/*
 * Models a pulse counter sensor as an interval device whose five settings are each held as a pair
 * of properties: a read-only Reported value and an editable Set value. Each setting is stored as a
 * text file in the device's config directory, whose path is getFullDevicePath() followed by
 * "config/". When a Set property changes on a running component, changed() reads the matching _set
 * file and writes the new value only if it differs. pingUniqueProperties() first runs the base
 * class's ping, then copies all ten files into the properties in a fixed order and stops at the
 * first file that cannot be read or parsed.
 */
package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitIntervalDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitEdgeDetectionEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitPulseFilterEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLong;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class is a pulse counter device.
 */
@NiagaraType
@NiagaraProperties(
{
	// Each setting is declared twice: the Reported form is READONLY and is filled only from the
	// device's _reported files, while the Set form can be edited and is written back to the
	// device's _set files.
	@NiagaraProperty(
		name = "overflowCountReported",
		type = "BLong",
		defaultValue = "BLong.make(1L)",
		flags = Flags.READONLY
	),
	@NiagaraProperty(
			name = "overflowCountSet",
			type = "BLong",
			defaultValue = "BLong.make(1L)",
			facets = 
				{
					@Facet(name = "BFacets.MIN", value = "1L"), 
					@Facet(name = "BFacets.MAX", value = "4294967295L")
				}
		),
	@NiagaraProperty(
		name = "awareStateOverflowCountReported",
		type = "BLong",
		defaultValue = "BLong.make(1L)",
		flags = Flags.READONLY
	),
	@NiagaraProperty(
			name = "awareStateOverflowCountSet",
			type = "BLong",
			defaultValue = "BLong.make(1L)",
			facets = 
				{
					@Facet(name = "BFacets.MIN", value = "1L"), 
					@Facet(name = "BFacets.MAX", value = "4294967295L")
				}
		),
	@NiagaraProperty(
		name = "accumulateReported",
		type = "boolean",
		defaultValue = "false",
		flags = Flags.READONLY
	),
	@NiagaraProperty(
			name = "accumulateSet",
			type = "boolean",
			defaultValue = "false"
		),
	@NiagaraProperty(
		name = "pulseEdgeDetectionReported",
		type = "BOnyxxMonnitEdgeDetectionEnum",
		defaultValue = "BOnyxxMonnitEdgeDetectionEnum.positiveEdge",
		flags = Flags.READONLY
	),
	@NiagaraProperty(
			name = "pulseEdgeDetectionSet",
			type = "BOnyxxMonnitEdgeDetectionEnum",
			defaultValue = "BOnyxxMonnitEdgeDetectionEnum.positiveEdge"
		),
	@NiagaraProperty(
		name = "filterReported",
		type = "BOnyxxMonnitPulseFilterEnum",
		defaultValue = "BOnyxxMonnitPulseFilterEnum.none",
		flags = Flags.READONLY
	),
	@NiagaraProperty(
			name = "filterSet",
			type = "BOnyxxMonnitPulseFilterEnum",
			defaultValue = "BOnyxxMonnitPulseFilterEnum.none"
		)
})
public class BOnyxxMonnitPulseCounterDevice extends BOnyxxMonnitIntervalDevice
{
//BEGIN DEFAULT GENERATED CODE

//properties

	public long getOverflowCountReported()
	{
		// Returns the stored value of the generated property; the getter and setter pairs below
		// follow this same pattern, with the setters passing a null context.
		return getLong(overflowCountReported);
	}

	public void setOverflowCountReported(long value)
	{
		setLong(overflowCountReported, value, null);
	}

	// The READONLY flag keeps users from editing this value; pingUniqueProperties() changes it
	// through the setter.
	public static final Property overflowCountReported =
		newProperty(Flags.READONLY, BLong.make(1L).getLong(),  null);

	public long getOverflowCountSet()
	{
		return getLong(overflowCountSet);
	}

	public void setOverflowCountSet(long value)
	{
		setLong(overflowCountSet, value, null);
	}

	// Flags 0 makes this editable. The min and max facets declare the range 1 to 4294967295, which
	// is the largest value that fits in an unsigned 32-bit integer.
	public static final Property overflowCountSet =
		newProperty(0, BLong.make(1L).getLong(), BFacets.make(BFacets.make("min", 1L), BFacets.make("max", 4294967295L)));

	public long getAwareStateOverflowCountReported()
	{
		return getLong(awareStateOverflowCountReported);
	}

	public void setAwareStateOverflowCountReported(long value)
	{
		setLong(awareStateOverflowCountReported, value, null);
	}

	// Read-only mirror of the aware-state overflow file, refreshed on each ping.
	public static final Property awareStateOverflowCountReported =
		newProperty(Flags.READONLY, BLong.make(1L).getLong(),  null);

	public long getAwareStateOverflowCountSet()
	{
		return getLong(awareStateOverflowCountSet);
	}

	public void setAwareStateOverflowCountSet(long value)
	{
		setLong(awareStateOverflowCountSet, value, null);
	}

	// Editable, with the same 1 to 4294967295 range facets as overflowCountSet.
	public static final Property awareStateOverflowCountSet =
		newProperty(0, BLong.make(1L).getLong(), BFacets.make(BFacets.make("min", 1L), BFacets.make("max", 4294967295L)));

	public boolean getAccumulateReported()
	{
		return getBoolean(accumulateReported);
	}

	public void setAccumulateReported(boolean value)
	{
		setBoolean(accumulateReported, value, null);
	}

	// Stored on the device as the integer 1 for true; any other number reads back as false.
	public static final Property accumulateReported =
		newProperty(Flags.READONLY, false,  null);

	public boolean getAccumulateSet()
	{
		return getBoolean(accumulateSet);
	}

	public void setAccumulateSet(boolean value)
	{
		setBoolean(accumulateSet, value, null);
	}

	// Editable. Changes to it are written to the device as 1 or 0.
	public static final Property accumulateSet =
		newProperty(0, false,  null);

	public BOnyxxMonnitEdgeDetectionEnum getPulseEdgeDetectionReported()
	{
		return (BOnyxxMonnitEdgeDetectionEnum)get(pulseEdgeDetectionReported);
	}

	public void setPulseEdgeDetectionReported(BOnyxxMonnitEdgeDetectionEnum value)
	{
		set(pulseEdgeDetectionReported, value, null);
	}

	// Holds the enum built from the integer ordinal found in the reported edge detection file.
	public static final Property pulseEdgeDetectionReported =
		newProperty(Flags.READONLY, BOnyxxMonnitEdgeDetectionEnum.positiveEdge, null);

	public BOnyxxMonnitEdgeDetectionEnum getPulseEdgeDetectionSet()
	{
		return (BOnyxxMonnitEdgeDetectionEnum)get(pulseEdgeDetectionSet);
	}

	public void setPulseEdgeDetectionSet(BOnyxxMonnitEdgeDetectionEnum value)
	{
		set(pulseEdgeDetectionSet, value, null);
	}

	// Written to the device as its ordinal, so the enum's ordinals must match the numbers the
	// device uses.
	public static final Property pulseEdgeDetectionSet =
		newProperty(0, BOnyxxMonnitEdgeDetectionEnum.positiveEdge, null);

	public BOnyxxMonnitPulseFilterEnum getFilterReported()
	{
		return (BOnyxxMonnitPulseFilterEnum)get(filterReported);
	}

	public void setFilterReported(BOnyxxMonnitPulseFilterEnum value)
	{
		set(filterReported, value, null);
	}

	// Holds the enum built from the integer ordinal found in the reported filter file.
	public static final Property filterReported =
		newProperty(Flags.READONLY, BOnyxxMonnitPulseFilterEnum.none, null);

	public BOnyxxMonnitPulseFilterEnum getFilterSet()
	{
		return (BOnyxxMonnitPulseFilterEnum)get(filterSet);
	}

	public void setFilterSet(BOnyxxMonnitPulseFilterEnum value)
	{
		set(filterSet, value, null);
	}

	// Written to the device as the ordinal of the chosen filter enum.
	public static final Property filterSet =
		newProperty(0, BOnyxxMonnitPulseFilterEnum.none, null);

//type

	@Override
	public Type getType()
	{
		return TYPE; 
	}
	
	// Type registered through Sys.loadType; getType() returns it so the framework can identify
	// this component.
	public static final Type TYPE = Sys.loadType(BOnyxxMonnitPulseCounterDevice.class);
	
//END DEFAULT GENERATED CODE


	@Override
	public void started() throws Exception {
		// The base class finishes its own startup before this class records the sensor type it
		// expects.
		super.started();

		this.setExpectedSensorType(BOnyxxMonnitSensorTypeEnum.pulseCounter);//Make sure the sensor added is a pulse counter
	}

	@Override
	public void changed(Property prop, Context cx) {
		// The base class handles its own properties first; the branches below respond only to this
		// class's five Set properties, which are compared by identity.
		super.changed(prop, cx);

		// Edits made while the component is not running, such as values restored when the station
		// loads, pass this check without writing any file.
		if (this.isRunning()) {// Only act once the component is running.
			if (prop == BOnyxxMonnitPulseCounterDevice.overflowCountSet) {
				//Set Overflow File
				try{
					// The last argument false and the empty value make this a read of the current
					// file text, which is then compared with the property.
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", OVERFLOW_COUNT_SET_FILE, "", false);
					// Comparing before writing means that when a ping copies the file into this
					// property, the change event that follows finds equal values and does not
					// rewrite the file. Text that is not a number throws, and the catch below
					// handles it.
					if(this.getOverflowCountSet() != new Long(textValue).longValue()){//Do not write if value is the same
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", OVERFLOW_COUNT_SET_FILE, Long.toString(this.getOverflowCountSet()), true);
					}
				}
				catch(Exception e){
					// The error is traced and also passed to configFail, so both a file access
					// failure and a parse failure are reported as configuration failures.
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set overflow count file: ", e);
					this.configFail("Error when accessing set overflow count file: " + e);
					return;
				}
			}
			else if (prop == BOnyxxMonnitPulseCounterDevice.awareStateOverflowCountSet) {
				//Set Aware State Overflow File
				try{
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_SET_FILE, "", false);
					// Follows the same read, compare and write-if-different sequence as the
					// overflow count.
					if(this.getAwareStateOverflowCountSet() != new Long(textValue).longValue()){//Do not write if value is the same
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_SET_FILE, Long.toString(this.getAwareStateOverflowCountSet()), true);
					}
				}
				catch(Exception e){
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware state overflow count file: ", e);
					this.configFail("Error when accessing set aware state overflow count file: " + e);
					return;
				}
			}
			else if (prop == BOnyxxMonnitPulseCounterDevice.accumulateSet) {
				//Set Accumulate File
				try{
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", ACCUMULATE_SET_FILE, "", false);
					// The boolean is turned into 1 or 0 before the compare. For example, if
					// accumulateSet is true and the file holds "0", then 1 != 0 and "1" is
					// written; if the file already holds "1", nothing is written.
					if((this.getAccumulateSet() ? 1 : 0) != new Integer(textValue).intValue()){//Do not write if value is the same
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", ACCUMULATE_SET_FILE, Integer.toString(this.getAccumulateSet() ? 1:0), true);
					}
				}
				catch(Exception e){
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set accumulate file: ", e);
					this.configFail("Error when accessing set accumulate file: " + e);
					return;
				}
			}
			else if (prop == BOnyxxMonnitPulseCounterDevice.pulseEdgeDetectionSet) {
				//Set Pulse Edge Detection File
				try{
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_SET_FILE, "", false);
					// The enum is stored as its integer ordinal. If the file's ordinal matches the
					// selected one, no write happens.
					if(this.getPulseEdgeDetectionSet().getOrdinal() != new Integer(textValue).intValue()){//Do not write if value is the same
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_SET_FILE, Integer.toString(this.getPulseEdgeDetectionSet().getOrdinal()), true);
					}
				}
				catch(Exception e){
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set pulse edge detection file: ", e);
					this.configFail("Error when accessing set pulse edge detection file: " + e);
					return;
				}
			}
			else if (prop == BOnyxxMonnitPulseCounterDevice.filterSet) {
				//Set pulse filter file
				try{
					String textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", FILTER_SET_FILE, "", false);
					// Uses the same ordinal compare and write as edge detection, this time for the
					// filter mode file.
					if(this.getFilterSet().getOrdinal() != new Integer(textValue).intValue()){//Do not write if value is the same
						OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", FILTER_SET_FILE, Integer.toString(this.getFilterSet().getOrdinal()), true);
					}
				}
				catch(Exception e){
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set filter file: ", e);
					this.configFail("Error when accessing set filter file: " + e);
					return;
				}
			}
		}
	}
	
	// Returns false as soon as the base ping or any of the ten reads fails, and true only when
	// every file has been read and parsed.
	@Override
	protected boolean pingUniqueProperties() {
		// The base class's properties are checked before any pulse counter file is opened.
		if(!super.pingUniqueProperties()){
			return false;
		}
		// Reused for each file in turn; it only holds the text of the most recent read.
		String textValue = null;

		//Get reported overflow file
		try{
			// Reported values change only here, because their properties are read-only to users.
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", OVERFLOW_COUNT_REPORTED_FILE, "", false);
			this.setOverflowCountReported(new Long(textValue));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported overflow count file: ", e);
			// Only I/O errors mark the configuration as failed. A parse error, such as a file
			// containing "abc", is traced and makes the ping return false without calling
			// configFail.
			if(e instanceof IOException){
				this.configFail("Error when reading reported overflow count file: " + e);
			}
			return false;
		}

		//Get set overflow file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", OVERFLOW_COUNT_SET_FILE, "", false);
			// Setting the property from the file fires changed(). There the file value equals the
			// property value, so the compare finds them equal and nothing is written back.
			this.setOverflowCountSet(new Long(textValue));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set overflow count file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading set overflow count file: " + e);
			}
			return false;
		}
		
		//Get reported aware state overflow file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_REPORTED_FILE, "", false);
			// Reads the reported aware-state overflow count, handling errors the same way as the
			// overflow files above.
			this.setAwareStateOverflowCountReported(new Long(textValue));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware state overflow count file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading reported aware state overflow count file: " + e);
			}
			return false;
		}

		//Get set aware state overflow file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_SET_FILE, "", false);
			// Loads the editable aware-state value; the compare in changed() stops it from being
			// echoed back to the file.
			this.setAwareStateOverflowCountSet(new Long(textValue));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware state overflow count file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading set aware state overflow count file: " + e);
			}
			return false;
		}
		
		//Get reported accumulate file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", ACCUMULATE_REPORTED_FILE, "", false);
			// The Integer is unboxed, so this is a numeric comparison. For example, "1" gives
			// true, while "0" or "2" gives false.
			this.setAccumulateReported((new Integer(textValue) == 1));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported accumulate file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading reported accumulate file: " + e);
			}
			return false;
		}

		//Get set accumulate file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", ACCUMULATE_SET_FILE, "", false);
			// Decodes the set accumulate file the same way: only the number 1 means true.
			this.setAccumulateSet((new Integer(textValue) == 1));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set accumulate file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading set accumulate file: " + e);
			}
			return false;
		}
		
		//Get reported pulse edge detection file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_REPORTED_FILE, "", false);
			// The file holds an integer ordinal, which make() turns into the edge detection enum.
			// Any exception thrown by make() is handled by the catch below.
			this.setPulseEdgeDetectionReported(BOnyxxMonnitEdgeDetectionEnum.make(new Integer(textValue)));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported pulse edge detection file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading reported pulse edge detection file: " + e);
			}
			return false;
		}
		
		//Get set pulse edge detection file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_SET_FILE, "", false);
			// After the value is loaded, the change event finds the same ordinal in the file and
			// skips the write.
			this.setPulseEdgeDetectionSet(BOnyxxMonnitEdgeDetectionEnum.make(new Integer(textValue)));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set pulse edge detection file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading set pulse edge detection file: " + e);
			}
			return false;
		}
		
		//Get reported filter file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", FILTER_REPORTED_FILE, "", false);
			// Builds the reported filter enum from the integer ordinal in the file.
			this.setFilterReported(BOnyxxMonnitPulseFilterEnum.make(new Integer(textValue)));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported filter file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading reported filter file: " + e);
			}
			return false;
		}

		//Get set filter file
		try{
			textValue = OnyxxFileAccess.FileIO(this.getFullDevicePath() + "config/", FILTER_SET_FILE, "", false);
			// This is the last read in the sequence, so a failure here leaves the earlier values
			// already updated.
			this.setFilterSet(BOnyxxMonnitPulseFilterEnum.make(new Integer(textValue)));
		}
		catch(Exception e){
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set filter file: ", e);
			if(e instanceof IOException){
				this.configFail("Error when reading set filter file: " + e);
			}
			return false;
		}
		// Reached only when the base ping succeeded and all ten files were read and parsed.
		return true;
	}

	// This log is named after the module that contains BOnyxxMonnitNetwork; the file access errors
	// above are traced to that class's COMM_LOG.
	public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

	/////////////////////////////////////////////////////////////////////////////////////////////
	//File and Directory Names
	/////////////////////////////////////////////////////////////////////////////////////////////
	private static String OVERFLOW_COUNT_REPORTED_FILE = "overflow_reported";
	// The names come in reported and set pairs, one pair per setting. Each is resolved against the
	// device's config directory; changed() writes only the _set files, while the ping reads both
	// kinds.
	private static String OVERFLOW_COUNT_SET_FILE = "overflow_set";
	private static String AWARE_STATE_OVERFLOW_COUNT_REPORTED_FILE = "aware_overflow_reported";
	private static String AWARE_STATE_OVERFLOW_COUNT_SET_FILE = "aware_overflow_set";
	private static String ACCUMULATE_REPORTED_FILE = "accumulate_on_reported";
	private static String ACCUMULATE_SET_FILE = "accumulate_on_set";
	private static String PULSE_EDGE_DETECTION_REPORTED_FILE = "pulse_detection_mode_reported";
	private static String PULSE_EDGE_DETECTION_SET_FILE = "pulse_detection_mode_set";
	private static String FILTER_REPORTED_FILE = "filter_mode_reported";
	private static String FILTER_SET_FILE = "filter_mode_set";

}
