package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitIntervalDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Tilt sensor device whose pitch and roll thresholds live as text files in the device's config
 * directory. Each threshold comes as a pair: a read-only Reported value and a user-editable Set
 * value. The Set value is pushed out when it changes, and both values are refreshed from the files
 * on every ping.
 */
@NiagaraType
@NiagaraProperties({
	// Only the Set slots carry MIN and MAX facets of -180 and 180. The Reported slots have no
	// range, so whatever integer the file holds is shown as it is.
	@NiagaraProperty(
		name = "minPitchThresholdReported",
		type = "int",
		defaultValue = "-180",
		flags = Flags.READONLY,
		facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")")
	),
	@NiagaraProperty(
		name = "minPitchThresholdSet",
		type = "int",
		defaultValue = "-180",
		facets = { @Facet(name = "BFacets.MIN", value = "-180"), @Facet(name = "BFacets.MAX", value = "180"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")") }
	),
	@NiagaraProperty(
		name = "maxPitchThresholdReported",
		type = "int",
		defaultValue = "180",
		flags = Flags.READONLY,
		facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")")
	),
	@NiagaraProperty(
		name = "maxPitchThresholdSet",
		type = "int",
		defaultValue = "180",
		facets = { @Facet(name = "BFacets.MIN", value = "-180"), @Facet(name = "BFacets.MAX", value = "180"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")") }
	),
	@NiagaraProperty(
		name = "minRollThresholdReported",
		type = "int",
		defaultValue = "-180",
		flags = Flags.READONLY,
		facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")")
	),
	@NiagaraProperty(
		name = "minRollThresholdSet",
		type = "int",
		defaultValue = "-180",
		facets = { @Facet(name = "BFacets.MIN", value = "-180"), @Facet(name = "BFacets.MAX", value = "180"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")") }
	),
	@NiagaraProperty(
		name = "maxRollThresholdReported",
		type = "int",
		defaultValue = "180",
		flags = Flags.READONLY,
		facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")")
	),
	@NiagaraProperty(
		name = "maxRollThresholdSet",
		type = "int",
		defaultValue = "180",
		facets = { @Facet(name = "BFacets.MIN", value = "-180"), @Facet(name = "BFacets.MAX", value = "180"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"degrees angular\")") }
	)
})
public class BOnyxxMonnitTiltDevice
	extends BOnyxxMonnitIntervalDevice {

	/*+------------------------------------------------------------+*/
	/*|                          Properties                        |*/
	/*+------------------------------------------------------------+*/

	/**Slot for the {@link #getMinPitchThresholdReported () minPitchThresholdReported} property.
	 * <p>
	 * The minimum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for minimum pitch set on the physical sensor.
	 * </p>
	 */
	public static final Property minPitchThresholdReported = newProperty(Flags.READONLY, -180, BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular")));

	/**Get the {@link #getMinPitchThresholdReported () minPitchThresholdReported} property.
	 * <p>
	 * The minimum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for minimum pitch set on the physical sensor.
	 * </p>
	 * @see #minPitchThresholdReported
	 */
	public int getMinPitchThresholdReported() { return getInt(minPitchThresholdReported); }

	/**Set the {@link #getMinPitchThresholdReported () minPitchThresholdReported} property.
	 * <p>
	 * The minimum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for minimum pitch set on the physical sensor.
	 * </p>
	 * @see #minPitchThresholdReported
	 */
	public void setMinPitchThresholdReported(int value) { setInt(minPitchThresholdReported, value, null); }

	//////////////////////////////////////////////////////////////////
	// Property "minPitchThresholdSet"
	//////////////////////////////////////////////////////////////////

	/**Slot for the {@link #getMinPitchThresholdSet () minPitchThresholdSet} property.
	 * <p>
	 * The minimum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default pitch value to consider tilted is negative 180 (-180).
	 * </p>
	 * @see #minPitchThresholdReported
	 */
	public static final Property minPitchThresholdSet = newProperty(0, -180, BFacets.make(BFacets.make(BFacets.make(BFacets.MIN, -180), BFacets.make(BFacets.MAX, 180)), BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular"))));

	/**Get the {@link #getMinPitchThresholdSet () minPitchThresholdSet} property.
	 * <p>
	 * The minimum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default pitch value to consider tilted is negative 180 (-180).
	 * </p>
	 * @see #minPitchThresholdSet
	 */
	public int getMinPitchThresholdSet() { return getInt(minPitchThresholdSet); }

	/**Set the {@link #getMinPitchThresholdSet () minPitchThresholdSet} property.
	 * <p>
	 * The minimum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default pitch value to consider tilted is negative 180 (-180).
	 * </p>
	 * @see #minPitchThresholdSet
	 */
	public void setMinPitchThresholdSet(int value) { setInt(minPitchThresholdSet, value, null); }

	//////////////////////////////////////////////////////////////////
	// Property "maxPitchThresholdReported"
	//////////////////////////////////////////////////////////////////

	/**Slot for the {@link #getMaxPitchThresholdReported () maxPitchThresholdReported} property.
	 * <p>
	 * The maximum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for maximum pitch set on the physical sensor.
	 * </p>
	 */
	public static final Property maxPitchThresholdReported = newProperty(Flags.READONLY, 180, BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular")));

	/**Get the {@link #getMaxPitchThresholdReported () maxPitchThresholdReported} property.
	 * <p>
	 * The maximum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for maximum pitch set on the physical sensor.
	 * </p>
	 * @see #maxPitchThresholdReported
	 */
	public int getMaxPitchThresholdReported() { return getInt(maxPitchThresholdReported); }

	/**Set the {@link #getMaxPitchThresholdReported () maxPitchThresholdReported} property.
	 * <p>
	 * The maximum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for maximum pitch set on the physical sensor.
	 * </p>
	 * @see #maxPitchThresholdReported
	 */
	public void setMaxPitchThresholdReported(int value) { setInt(maxPitchThresholdReported, value, null); }

	//////////////////////////////////////////////////////////////////
	// Property "maxPitchThresholdSet"
	//////////////////////////////////////////////////////////////////

	/**Slot for the {@link #getMaxPitchThresholdSet () maxPitchThresholdSet} property.
	 * <p>
	 * The maximum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default maximum pitch rotation of the sensor to be considered tilted is 180 degrees.
	 * </p>
	 * @see #maxPitchThresholdReported
	 */
	public static final Property maxPitchThresholdSet = newProperty(0, 180, BFacets.make(BFacets.make(BFacets.make(BFacets.MIN, -180), BFacets.make(BFacets.MAX, 180)), BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular"))));

	/**Get the {@link #getMaxPitchThresholdSet () maxPitchThresholdSet} property.
	 * <p>
	 * The maximum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default maximum pitch rotation of the sensor to be considered tilted is 180 degrees.
	 * </p>
	 * @see #maxPitchThresholdSet
	 */
	public int getMaxPitchThresholdSet() { return getInt(maxPitchThresholdSet); }

	/**Set the {@link #getMaxPitchThresholdSet () maxPitchThresholdSet} property.
	 * <p>
	 * The maximum pitch rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default maximum pitch rotation of the sensor to be considered tilted is 180 degrees.
	 * </p>
	 * @see #maxPitchThresholdSet
	 */
	public void setMaxPitchThresholdSet(int value) { setInt(maxPitchThresholdSet, value, null); }

	//////////////////////////////////////////////////////////////////
	// Property "minRollThresholdReported"
	//////////////////////////////////////////////////////////////////

	/**Slot for the {@link #getMinRollThresholdReported () minRollThresholdReported} property.
	 * <p>
	 * The minimum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for minimum roll set on the physical sensor.
	 * </p>
	 */
	public static final Property minRollThresholdReported = newProperty(Flags.READONLY, -180, BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular")));

	/**Get the {@link #getMinRollThresholdReported () minRollThresholdReported} property.
	 * <p>
	 * The minimum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for minimum roll set on the physical sensor.
	 * </p>
	 * @see #minRollThresholdReported
	 */
	public int getMinRollThresholdReported() { return getInt(minRollThresholdReported); }

	/**Set the {@link #getMinRollThresholdReported () minRollThresholdReported} property.
	 * <p>
	 * The minimum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for minimum roll set on the physical sensor.
	 * </p>
	 * @see #minRollThresholdReported
	 */
	public void setMinRollThresholdReported(int value) { setInt(minRollThresholdReported, value, null); }

	//////////////////////////////////////////////////////////////////
	// Property "minRollThresholdSet"
	//////////////////////////////////////////////////////////////////

	/**Slot for the {@link #getMinRollThresholdSet () minRollThresholdSet} property.
	 * <p>
	 * The minimum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default roll value to consider tilted is negative 180 (-180).
	 * </p>
	 * @see #minRollThresholdReported
	 */
	public static final Property minRollThresholdSet = newProperty(0, -180, BFacets.make(BFacets.make(BFacets.make(BFacets.MIN, -180), BFacets.make(BFacets.MAX, 180)), BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular"))));

	/**Get the {@link #getMinRollThresholdSet () minRollThresholdSet} property.
	 * <p>
	 * The minimum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default roll value to consider tilted is negative 180 (-180).
	 * </p>
	 * @see #minRollThresholdSet
	 */
	public int getMinRollThresholdSet() { return getInt(minRollThresholdSet); }

	/**Set the {@link #getMinRollThresholdSet () minRollThresholdSet} property.
	 * <p>
	 * The minimum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default roll value to consider tilted is negative 180 (-180).
	 * </p>
	 * @see #minRollThresholdSet
	 */
	public void setMinRollThresholdSet(int value) { setInt(minRollThresholdSet, value, null); }

	//////////////////////////////////////////////////////////////////
	// Property "maxRollThresholdReported"
	//////////////////////////////////////////////////////////////////

	/**Slot for the {@link #getMaxRollThresholdReported () maxRollThresholdReported} property.
	 * <p>
	 * The maximum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for maximum roll set on the physical sensor.
	 * </p>
	 */
	public static final Property maxRollThresholdReported = newProperty(Flags.READONLY, 180, BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular")));

	/**Get the {@link #getMaxRollThresholdReported () maxRollThresholdReported} property.
	 * <p>
	 * The maximum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for maximum roll set on the physical sensor.
	 * </p>
	 * @see #maxRollThresholdReported
	 */
	public int getMaxRollThresholdReported() { return getInt(maxRollThresholdReported); }

	/**Set the {@link #getMaxRollThresholdReported () maxRollThresholdReported} property.
	 * <p>
	 * The maximum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * This property is readonly and contains the value for maximum roll set on the physical sensor.
	 * </p>
	 * @see #maxRollThresholdReported
	 */
	public void setMaxRollThresholdReported(int value) { setInt(maxRollThresholdReported, value, null); }

	//////////////////////////////////////////////////////////////////
	// Property "maxRollThresholdSet"
	//////////////////////////////////////////////////////////////////

	/**Slot for the {@link #getMaxRollThresholdSet () maxRollThresholdSet} property.
	 * <p>
	 * The maximum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default maximum roll rotation of the sensor to be considered tilted is 180 degrees.
	 * </p>
	 * @see #maxRollThresholdReported
	 */
	public static final Property maxRollThresholdSet = newProperty(0, 180, BFacets.make(BFacets.make(BFacets.make(BFacets.MIN, -180), BFacets.make(BFacets.MAX, 180)), BFacets.make(BFacets.UNITS, BUnit.getUnit("degrees angular"))));

	/**Get the {@link #getMaxRollThresholdSet () maxRollThresholdSet} property.
	 * <p>
	 * The maximum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default maximum roll rotation of the sensor to be considered tilted is 180 degrees.
	 * </p>
	 * @see #maxRollThresholdSet
	 */
	public int getMaxRollThresholdSet() { return getInt(maxRollThresholdSet); }

	/**Set the {@link #getMaxRollThresholdSet () maxRollThresholdSet} property.
	 * <p>
	 * The maximum roll rotation of the sensor to be considered tilted.
	 * </p>
	 * <p>
	 * The default maximum roll rotation of the sensor to be considered tilted is 180 degrees.
	 * </p>
	 * @see #maxRollThresholdSet
	 */
	public void setMaxRollThresholdSet(int value) { setInt(maxRollThresholdSet, value, null); }

	//////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see javax.baja.sys.BComponent#getType()
	 */
	@Override
	public Type getType() { return TYPE; }
	// Registers this class with the Niagara type system. getType returns this instance.
	public static final Type TYPE = Sys.loadType(BOnyxxMonnitTiltDevice.class);

	/*+------------------------------------------------------------+
	  | Lifecycle                                                  |
	  +------------------------------------------------------------+*/

	public void started() throws Exception {
		// The parent start-up runs first, and only then is the expected sensor type narrowed to
		// tilt.
		super.started();
		setExpectedSensorType(BOnyxxMonnitSensorTypeEnum.tilt);
	}


	// Writes an edited Set threshold to its file, but only when the value differs from what the
	// file already holds. Reported slots and all other properties fall through without file
	// access.
	public void changed(Property prop, Context cx) {
		// The parent handles its own properties first. This method then adds file writes only for
		// the four Set slots.
		super.changed(prop, cx);
		// changed() can fire while the component is loading or stopped. File access is skipped
		// until the device is running, so the stored values are not written at that point.
		if(isRunning()) {
			// pingUniqueProperties sets this slot from the same file. If that fires changed(), the
			// value read back here equals the slot, so nothing is written back. Example: the user
			// sets -30, the file holds -180, so "-30" is written. The next ping reads "-30", sets
			// -30, and this compare finds them equal.
			if (prop == minPitchThresholdSet) {
				String textValue;
				try {
					// FileIO is called here with an empty value and false to read, and with the
					// text and true to write.
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_PITCH_SET_FILE, "", false);
					// The file text must parse as a decimal int. Otherwise the parse throws, and
					// that lands in the catch below like an I/O error.
					if (getMinPitchThresholdSet() != new Integer(textValue).intValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_PITCH_SET_FILE, Integer.toString(getMinPitchThresholdSet()), true);
					}
				} catch (Exception e) {
					// Any exception here, parse errors included, is logged at trace level and
					// marks the device with a config failure. The slot keeps the user's value, but
					// the next successful ping replaces it with the file's value.
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set min pitch file: ", e);
					this.configFail("Error when accessing set min pitch file: "+e);
					return;
				}
			} else if (prop == maxPitchThresholdSet) {
				String textValue;
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_PITCH_SET_FILE, "", false);
					if (getMaxPitchThresholdSet() != new Integer(textValue).intValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_PITCH_SET_FILE, Integer.toString(getMaxPitchThresholdSet()), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set max pitch file: ", e);
					this.configFail("Error when accessing set max pitch file: "+e);
					return;
				}
			} else if (prop == minRollThresholdSet) {
				String textValue;
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_ROLL_SET_FILE, "", false);
					if (getMinRollThresholdSet() != new Integer(textValue).intValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_ROLL_SET_FILE, Integer.toString(getMinRollThresholdSet()), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set min roll file: ", e);
					this.configFail("Error when accessing set min roll file: "+e);
					return;
				}
			} else if (prop == maxRollThresholdSet) {
				String textValue;
				try {
					textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_ROLL_SET_FILE, "", false);
					if (getMaxRollThresholdSet() != new Integer(textValue).intValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_ROLL_SET_FILE, Integer.toString(getMaxRollThresholdSet()), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set max roll file: ", e);
					this.configFail("Error when accessing set max roll file: "+e);
					return;
				}
			}
		}
	}

	/*+------------------------------------------------------------+
	  | Runtime Methods                                            |
	  +------------------------------------------------------------+*/
	protected boolean pingUniqueProperties(){
		// The parent's checks run first. If they fail, no threshold file is read and the slots
		// keep their last values.
		if(!super.pingUniqueProperties()){
			return false;
		}

		// Reads the eight threshold files in a fixed order: pitch before roll, and within each,
		// min before max and reported before set. The first failure returns false. Slots updated
		// before that point keep their new values, and files after it are not read on this ping.
		String textValue = null;
		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_PITCH_REPORTED_FILE, "", false);
			// The file text must be a bare decimal int. Any surrounding text makes the Integer
			// constructor throw NumberFormatException.
			this.setMinPitchThresholdReported(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported min pitch file: ", e);
			// Only I/O errors raise a config failure. A file that cannot be parsed just makes the
			// ping return false, and the failure message is the trace log line above.
			if(e instanceof IOException) {
				this.configFail("Error when reading reported min pitch file: "+e);
			}
			return false;
		}
		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_PITCH_SET_FILE, "", false);
			// Setting a Set slot here can reach changed(). There, the file is reread and matches,
			// so nothing is written. The Set slot is also overwritten with the file's value, so an
			// edit that failed to write is lost on the next successful ping.
			this.setMinPitchThresholdSet(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set min pitch file: ", e);
			if(e instanceof IOException) {
				this.configFail("Error when reading set min pitch file: "+e);
			}
			return false;
		}
		try {
			// Same read and parse rules as the minimum pitch files.
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_PITCH_REPORTED_FILE, "", false);
			this.setMaxPitchThresholdReported(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported max pitch file: ", e);
			if(e instanceof IOException) {
				this.configFail("Error when reading reported max pitch file: "+e);
			}
			return false;
		}
		try {
			// Same rules as the other Set files. The trace message here omits the word "set",
			// while the config failure message includes it.
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_PITCH_SET_FILE, "", false);
			this.setMaxPitchThresholdSet(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading max pitch file: ", e);
			if(e instanceof IOException) {
				this.configFail("Error when reading set max pitch file: "+e);
			}
			return false;
		}

		try {
			// Roll thresholds follow the same pattern as pitch, with min before max and reported
			// before set.
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_ROLL_REPORTED_FILE, "", false);
			this.setMinRollThresholdReported(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported min roll file: ", e);
			if(e instanceof IOException) {
				this.configFail("Error when reading reported min roll file: "+e);
			}
			return false;
		}
		try {
			// Same rules as the minimum pitch Set file. This value can also reach changed(), where
			// matching values cause no write.
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_ROLL_SET_FILE, "", false);
			this.setMinRollThresholdSet(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set min roll file: ", e);
			if(e instanceof IOException) {
				this.configFail("Error when reading set min roll file: "+e);
			}
			return false;
		}
		try {
			// Same read and parse rules as the other Reported files.
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_ROLL_REPORTED_FILE, "", false);
			this.setMaxRollThresholdReported(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported max roll file: ", e);
			if(e instanceof IOException) {
				this.configFail("Error when reading reported max roll file: "+e);
			}
			return false;
		}
		try {
			// Last file read. Reaching the return below means all eight slots now hold the file
			// values.
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_ROLL_SET_FILE, "", false);
			this.setMaxRollThresholdSet(new Integer(textValue));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set max roll file: ", e);
			if(e instanceof IOException) {
				this.configFail("Error when reading set max roll file: "+e);
			}
			return false;
		}
		// True only when the parent's checks passed and all eight files were read and parsed.
		return true;
	}

	/*+------------------------------------------------------------+*/
	/*|                        Fields                              |*/
	/*+------------------------------------------------------------+*/

	public static Log LOG =     Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

	/*+------------------------------------------------------------+*/
	/*|                          Constants                         |*/
	/*+------------------------------------------------------------+*/

	private static String MIN_PITCH_REPORTED_FILE = "pitch_minimum_reported";
	// File names are appended to getFullDevicePath() plus "config/". Each threshold has a reported
	// file that backs a read-only slot and a set file that backs an editable slot. changed() only
	// writes to the set files.
	private static String MIN_PITCH_SET_FILE = "pitch_minimum_set";
	private static String MAX_PITCH_REPORTED_FILE = "pitch_maximum_reported";
	private static String MAX_PITCH_SET_FILE = "pitch_maximum_set";
	private static String MIN_ROLL_REPORTED_FILE = "roll_minimum_reported";
	private static String MIN_ROLL_SET_FILE = "roll_minimum_set";
	private static String MAX_ROLL_REPORTED_FILE = "roll_maximum_reported";
	private static String MAX_ROLL_SET_FILE = "roll_maximum_set";

	// Unused parameter files, left empty
	private static String AWARE_STATE_BUFFER_REPORTED_FILE = "";
	private static String AWARE_STATE_BUFFER_SET_FILE = "";
	private static String TIME_TO_REARM_REPORTED_FILE = "";
	private static String TIME_TO_REARM_SET_FILE = "";

	private static String PITCH_CALIBRATION_REPORTED_FILE = "";
	private static String PITCH_CALIBRATION_SET_FILE = "";
	private static String ROLL_CALIBRATION_REPORTED_FILE = "";
	private static String ROLL_CALIBRATION_SET_FILE = "";

}
