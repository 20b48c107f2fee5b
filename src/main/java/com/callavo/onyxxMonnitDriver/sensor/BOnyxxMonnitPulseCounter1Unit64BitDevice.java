/*
 * Keeps a 64-bit pulse counter sensor's settings in step with the text files in its device config
 * directory. Each setting has a read-only "Reported" property and an editable "Set" property.
 * pingUniqueProperties fills both kinds from their files, one file at a time, and stops at the
 * first failure. While the component is running, changed() writes a Set property back to its file,
 * but only when the new value differs from the file's contents. Booleans are stored as 0 or 1,
 * enums as their ordinal, and counts as decimal longs.
 */
package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitIntervalDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitEdgeDetectionEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitPulseFilterEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;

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
 * Pulse counter (1 unit, 64 bit) sensor device. Mirrors the reported and set
 * configuration values kept in the device's config files.
 */
@NiagaraType
@NiagaraProperties( {
	// Only the Set counts carry facets: a minimum of 1 and a maximum of 4294967295 (2^32−1). The
	// Reported counts have no range facets because they only echo what the device file holds.
	@NiagaraProperty(name = "overflowCountReported", type = "BLong", facets = {}, defaultValue = "BLong.make(1L)", flags = Flags.READONLY),
	@NiagaraProperty(name = "overflowCountSet", type = "BLong", facets = { @Facet(name = "BFacets.MIN", value = "1L"), @Facet(name = "BFacets.MAX", value = "4294967295L") }, defaultValue = "BLong.make(1L)"),
	@NiagaraProperty(name = "awareStateOverflowCountReported", type = "BLong", facets = {}, defaultValue = "BLong.make(1L)", flags = Flags.READONLY),
	@NiagaraProperty(name = "awareStateOverflowCountSet", type = "BLong", facets = { @Facet(name = "BFacets.MIN", value = "1L"), @Facet(name = "BFacets.MAX", value = "4294967295L") }, defaultValue = "BLong.make(1L)"),
	@NiagaraProperty(name = "accumulateReported", type = "boolean", facets = {}, defaultValue = "false", flags = Flags.READONLY),
	@NiagaraProperty(name = "accumulateSet", type = "boolean", facets = {}, defaultValue = "false"),
	@NiagaraProperty(name = "pulseEdgeDetectionReported", type = "BOnyxxMonnitEdgeDetectionEnum", facets = {}, defaultValue = "BOnyxxMonnitEdgeDetectionEnum.positiveEdge", flags = Flags.READONLY),
	@NiagaraProperty(name = "pulseEdgeDetectionSet", type = "BOnyxxMonnitEdgeDetectionEnum", facets = {}, defaultValue = "BOnyxxMonnitEdgeDetectionEnum.positiveEdge"),
	@NiagaraProperty(name = "filterReported", type = "BOnyxxMonnitPulseFilterEnum", facets = {}, defaultValue = "BOnyxxMonnitPulseFilterEnum.none", flags = Flags.READONLY),
	@NiagaraProperty(name = "filterSet", type = "BOnyxxMonnitPulseFilterEnum", facets = {}, defaultValue = "BOnyxxMonnitPulseFilterEnum.none")
})
public class BOnyxxMonnitPulseCounter1Unit64BitDevice extends BOnyxxMonnitIntervalDevice {

	/*-
	 ------ Properties ------
	 */

	// @formatter:off

	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
	public static final Property overflowCountReported = newProperty(Flags.READONLY, BLong.make(1L).getLong(), null);
	public long getOverflowCountReported() { return getLong(overflowCountReported); }
	public void setOverflowCountReported(long v) { setLong(overflowCountReported, v, null); }

	// The min/max facets describe the allowed range to editors, but the setter stores any long. A
	// value read from the file in pingUniqueProperties therefore lands here unchecked.
	public static final Property overflowCountSet = newProperty(0, BLong.make(1L).getLong(), BFacets.make(BFacets.make("min", 1L), BFacets.make("max", 4294967295L)));
	public long getOverflowCountSet() { return getLong(overflowCountSet); }
	public void setOverflowCountSet(long v) { setLong(overflowCountSet, v, null); }

	public static final Property awareStateOverflowCountReported = newProperty(Flags.READONLY, BLong.make(1L).getLong(), null);
	public long getAwareStateOverflowCountReported() { return getLong(awareStateOverflowCountReported); }
	public void setAwareStateOverflowCountReported(long v) { setLong(awareStateOverflowCountReported, v, null); }

	public static final Property awareStateOverflowCountSet = newProperty(0, BLong.make(1L).getLong(), BFacets.make(BFacets.make("min", 1L), BFacets.make("max", 4294967295L)));
	public long getAwareStateOverflowCountSet() { return getLong(awareStateOverflowCountSet); }
	public void setAwareStateOverflowCountSet(long v) { setLong(awareStateOverflowCountSet, v, null); }

	public static final Property accumulateReported = newProperty(Flags.READONLY, false, null);
	public boolean getAccumulateReported() { return getBoolean(accumulateReported); }
	public void setAccumulateReported(boolean v) { setBoolean(accumulateReported, v, null); }

	public static final Property accumulateSet = newProperty(0, false, null);
	public boolean getAccumulateSet() { return getBoolean(accumulateSet); }
	public void setAccumulateSet(boolean v) { setBoolean(accumulateSet, v, null); }

	public static final Property pulseEdgeDetectionReported = newProperty(Flags.READONLY, BOnyxxMonnitEdgeDetectionEnum.positiveEdge, null);
	public BOnyxxMonnitEdgeDetectionEnum getPulseEdgeDetectionReported() { return (BOnyxxMonnitEdgeDetectionEnum)get(pulseEdgeDetectionReported); }
	public void setPulseEdgeDetectionReported(BOnyxxMonnitEdgeDetectionEnum v) { set(pulseEdgeDetectionReported, v, null); }

	public static final Property pulseEdgeDetectionSet = newProperty(0, BOnyxxMonnitEdgeDetectionEnum.positiveEdge, null);
	public BOnyxxMonnitEdgeDetectionEnum getPulseEdgeDetectionSet() { return (BOnyxxMonnitEdgeDetectionEnum)get(pulseEdgeDetectionSet); }
	public void setPulseEdgeDetectionSet(BOnyxxMonnitEdgeDetectionEnum v) { set(pulseEdgeDetectionSet, v, null); }

	public static final Property filterReported = newProperty(Flags.READONLY, BOnyxxMonnitPulseFilterEnum.none, null);
	public BOnyxxMonnitPulseFilterEnum getFilterReported() { return (BOnyxxMonnitPulseFilterEnum)get(filterReported); }
	public void setFilterReported(BOnyxxMonnitPulseFilterEnum v) { set(filterReported, v, null); }

	public static final Property filterSet = newProperty(0, BOnyxxMonnitPulseFilterEnum.none, null);
	public BOnyxxMonnitPulseFilterEnum getFilterSet() { return (BOnyxxMonnitPulseFilterEnum)get(filterSet); }
	public void setFilterSet(BOnyxxMonnitPulseFilterEnum v) { set(filterSet, v, null); }

	// @formatter:on

	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BOnyxxMonnitPulseCounter1Unit64BitDevice.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	@Override
	public void started() throws Exception {
		// The base start-up runs first, then this class records pulseCounter1Unit64Bit as the
		// sensor type it expects.
		super.started();
		setExpectedSensorType(BOnyxxMonnitSensorTypeEnum.pulseCounter1Unit64Bit);
	}

	@Override
	public void changed(Property prop, Context cx) {
		// The base class handles its own properties first, so only the five Set properties below
		// are handled here.
		super.changed(prop, cx);
		// File access happens only once the component is running. Property values applied while
		// loading the station, before start, never touch the device files.
		if (isRunning()) {
			// Each Set property has its own branch of the same shape: read the file, compare, and
			// write only on a difference. Any read, parse or write error is logged at trace level
			// and reported through configFail.
			if (prop == overflowCountSet) {
				// Check the file to see if the value has actually changed.
				try {
					// The file is read before writing because pingUniqueProperties also calls
					// setOverflowCountSet, which fires this method. The comparison stops that from
					// writing back the value just read. For example, if the file holds "5" and the
					// property becomes 5, nothing is written; if it becomes 10, "10" is written.
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", OVERFLOW_COUNT_SET_FILE, "", false);
					// If the file holds anything that is not a decimal long, new Long throws
					// NumberFormatException. Control then goes to the catch, and the new value is
					// not written at all.
					if (getOverflowCountSet() != new Long(textValue).longValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", OVERFLOW_COUNT_SET_FILE, Long.toString(getOverflowCountSet()), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set overflow count file: ", e);
					configFail("Error when accessing set overflow count file: " + e);
					// The return leaves changed() early. No later branch could run anyway, since
					// the branches are exclusive.
					return;
				}
			} else if (prop == awareStateOverflowCountSet) {
				// Check the file to see if the value has actually changed.
				try {
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_SET_FILE, "", false);
					if (getAwareStateOverflowCountSet() != new Long(textValue).longValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_SET_FILE,
								Long.toString(getAwareStateOverflowCountSet()), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware state overflow count file: ", e);
					configFail("Error when accessing set aware state overflow count file: " + e);
					return;
				}
			} else if (prop == accumulateSet) {
				// Check the file to see if the value has actually changed.
				try {
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ACCUMULATE_SET_FILE, "", false);
					// The flag is compared as an integer: true is 1 and false is 0. A file holding
					// "1" with accumulateSet true causes no write.
					if ((getAccumulateSet() ? 1 : 0) != new Integer(textValue).intValue()) {
						// The boolean is written as "1" or "0", the same encoding
						// pingUniqueProperties reads back as equal-to-1.
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ACCUMULATE_SET_FILE, Integer.toString((getAccumulateSet() ? 1 : 0)), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set accumulate file: ", e);
					configFail("Error when accessing set accumulate file: " + e);
					return;
				}
			} else if (prop == pulseEdgeDetectionSet) {
				// Check the file to see if the value has actually changed.
				try {
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_SET_FILE, "", false);
					// Enums travel as their ordinal. The ordinal of the current Set value is
					// compared with the integer in the file, and written as a decimal string when
					// they differ.
					if (getPulseEdgeDetectionSet().getOrdinal() != new Integer(textValue).intValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_SET_FILE,
								Integer.toString(getPulseEdgeDetectionSet().getOrdinal()), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set pulse edge detection file: ", e);
					configFail("Error when accessing set pulse edge detection file: " + e);
					return;
				}
			} else if (prop == filterSet) {
				// Check the file to see if the value has actually changed.
				try {
					String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", FILTER_SET_FILE, "", false);
					// Same ordinal encoding as edge detection, using BOnyxxMonnitPulseFilterEnum.
					// A change from none to another filter writes that filter's ordinal.
					if (getFilterSet().getOrdinal() != new Integer(textValue).intValue()) {
						OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", FILTER_SET_FILE, Integer.toString(getFilterSet().getOrdinal()), true);
					}
				} catch (Exception e) {
					BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set filter file: ", e);
					configFail("Error when accessing set filter file: " + e);
					return;
				}
			}
		}
	}

	@Override
	protected boolean pingUniqueProperties() {
		// If the base ping fails, none of this device's config files are read and the failure is
		// passed straight up.
		if (!super.pingUniqueProperties()) {
			return false;
		}
		// textValue is reused for each of the ten reads in turn and is overwritten before every
		// use.
		String textValue = null;

		try {
			// The ten files are read in a fixed order: overflow, aware overflow, accumulate, edge
			// detection and filter, each as a reported/set pair. The first failure returns false,
			// so later files are skipped and their properties keep their previous values.
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", OVERFLOW_COUNT_REPORTED_FILE, "", false);
			setOverflowCountReported((new Long(textValue)).longValue());
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported overflow count file: ", e);
			// Only an IOException from the file access raises configFail. A NumberFormatException
			// from bad content, or an exception from a setter, is traced and makes the ping return
			// false without a config fault.
			if (e instanceof java.io.IOException) {
				configFail("Error when reading reported overflow count file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", OVERFLOW_COUNT_SET_FILE, "", false);
			// Setting a Set property here fires changed(). That rereads the same file, finds the
			// values equal and writes nothing, so loading never echoes a value back.
			setOverflowCountSet((new Long(textValue)).longValue());
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set overflow count file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading set overflow count file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_REPORTED_FILE, "", false);
			// The aware-state pair follows the same read-and-parse pattern as the overflow pair,
			// from its own files.
			setAwareStateOverflowCountReported((new Long(textValue)).longValue());
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware state overflow count file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading reported aware state overflow count file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_OVERFLOW_COUNT_SET_FILE, "", false);
			setAwareStateOverflowCountSet((new Long(textValue)).longValue());
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware state overflow count file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading set aware state overflow count file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ACCUMULATE_REPORTED_FILE, "", false);
			// Only the integer 1 maps to true. A file holding "0", "2" or "-1" yields false, while
			// non-integer text throws and ends the ping.
			setAccumulateReported(((new Integer(textValue)).intValue() == 1));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported accumulate file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading reported accumulate file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ACCUMULATE_SET_FILE, "", false);
			// The same rule sets accumulateSet. The resulting changed() call compares it as 1 or 0
			// against this file's integer.
			setAccumulateSet(((new Integer(textValue)).intValue() == 1));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set accumulate file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading set accumulate file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_REPORTED_FILE, "", false);
			// The file's integer is treated as an enum ordinal and converted through make. Any
			// exception make raises is caught below like a parse error.
			setPulseEdgeDetectionReported(BOnyxxMonnitEdgeDetectionEnum.make((new Integer(textValue)).intValue()));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported pulse edge detection file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading reported pulse edge detection file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", PULSE_EDGE_DETECTION_SET_FILE, "", false);
			// Applying the Set edge-detection value fires changed(). That compares this ordinal
			// with the file just read, so nothing is written back.
			setPulseEdgeDetectionSet(BOnyxxMonnitEdgeDetectionEnum.make((new Integer(textValue)).intValue()));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set pulse edge detection file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading set pulse edge detection file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", FILTER_REPORTED_FILE, "", false);
			// The filter mode is decoded from its ordinal in the same way as edge detection, using
			// BOnyxxMonnitPulseFilterEnum.make.
			setFilterReported(BOnyxxMonnitPulseFilterEnum.make((new Integer(textValue)).intValue()));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported filter file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading reported filter file: " + e);
			}
			return false;
		}

		try {
			textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", FILTER_SET_FILE, "", false);
			// This is the last file in the sequence, so reaching its end means every earlier read
			// succeeded.
			setFilterSet(BOnyxxMonnitPulseFilterEnum.make((new Integer(textValue)).intValue()));
		} catch (Exception e) {
			BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set filter file: ", e);
			if (e instanceof java.io.IOException) {
				configFail("Error when reading set filter file: " + e);
			}
			return false;
		}

		// True is returned only after all ten files were read, parsed and applied.
		return true;
	}

	/*-
	 ------ Implementation ------
	 */

	// Log
	public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

	// Config file names
	private static String OVERFLOW_COUNT_REPORTED_FILE = "overflow_reported";
	// File names are relative to getFullDevicePath() + "config/". They come in reported/set pairs,
	// one pair per setting. changed() reads and writes only the set files, while
	// pingUniqueProperties reads all ten.
	private static String OVERFLOW_COUNT_SET_FILE = "overflow_set";
	private static String AWARE_STATE_OVERFLOW_COUNT_REPORTED_FILE = "aware_overflow_reported";
	private static String AWARE_STATE_OVERFLOW_COUNT_SET_FILE = "aware_overflow_set";
	private static String ACCUMULATE_REPORTED_FILE = "accumulate_on_reported";
	private static String ACCUMULATE_SET_FILE = "accumulate_on_set";
	// Edge detection and filter mode files hold enum ordinals, not names, so their numbering must
	// match the enum classes' ordinals.
	private static String PULSE_EDGE_DETECTION_REPORTED_FILE = "pulse_detection_mode_reported";
	private static String PULSE_EDGE_DETECTION_SET_FILE = "pulse_detection_mode_set";
	private static String FILTER_REPORTED_FILE = "filter_mode_reported";
	private static String FILTER_SET_FILE = "filter_mode_set";
}
