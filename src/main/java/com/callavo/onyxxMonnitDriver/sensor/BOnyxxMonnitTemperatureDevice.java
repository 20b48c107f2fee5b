/*
 * Models a temperature sensor by keeping eight integer Celsius properties in Reported/Set pairs
 * (lower aware limit, upper aware limit, buffer and calibration) and mirroring each one with a
 * plain file under the device's config directory. On start it sets the expected sensor type to
 * temperature. pingUniqueProperties first runs the parent's checks, then reads all eight files in
 * a fixed order and loads each value into its property, stopping at the first failure. changed
 * pushes edits of the four Set properties back to their set files, writing only when the file
 * holds a different number. Both paths build paths from getFullDevicePath() plus "config/" and the
 * file-name constants at the end of the class.
 */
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
 * BOnyxxMonnitTemperatureDevice represents a specific remote object/module/device: Temperature Sensor
 */
@NiagaraType
@NiagaraProperties({
    // Each limit has a read-only Reported twin and an editable Set twin. pingUniqueProperties
    // fills the Reported values from files, while the Set values move both ways between the
    // property and its file.
    @NiagaraProperty(
        name = "awareStateLowerLimitReported",
        type = "int",
        defaultValue = "-40",
        facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "awareStateLowerLimitSet",
        type = "int",
        defaultValue = "-40",
        facets = { @Facet(name = "BFacets.MIN", value = "-40"), @Facet(name = "BFacets.MAX", value = "125"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
    ),
    @NiagaraProperty(
        name = "awareStateUpperLimitReported",
        type = "int",
        defaultValue = "125",
        facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "awareStateUpperLimitSet",
        type = "int",
        defaultValue = "125",
        facets = { @Facet(name = "BFacets.MIN", value = "-40"), @Facet(name = "BFacets.MAX", value = "125"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
    ),
    @NiagaraProperty(
        name = "awareStateBufferReported",
        type = "int",
        defaultValue = "0",
        facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "awareStateBufferSet",
        type = "int",
        defaultValue = "0",
        facets = { @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "5"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
    ),
    @NiagaraProperty(
        name = "calibrationValueReported",
        type = "int",
        defaultValue = "0",
        flags = Flags.READONLY,
        facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")")
    ),
    @NiagaraProperty(
        name = "calibrationValueSet",
        type = "int",
        defaultValue = "0",
        facets = { @Facet(name = "BFacets.MIN", value = "-50"), @Facet(name = "BFacets.MAX", value = "50"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
    )
})
public class BOnyxxMonnitTemperatureDevice
    extends BOnyxxMonnitIntervalDevice
{

    // .awareStateLowerLimitReported
    /**
     * Slot for the <b>.awareStateLowerLimitReported</b> property.
     *
     * @see #getAwareStateLowerLimitReported
     * @see #setAwareStateLowerLimitReported
     */
    public static final Property awareStateLowerLimitReported = newProperty(Flags.READONLY, -40, BFacets.make("units",BUnit.getUnit("celsius")));

    /**
     * Get the <b>awareStateLowerLimitReported</b> property.
     *
     * @see #awareStateLowerLimitReported
     */
    public int getAwareStateLowerLimitReported() {
        // Returns the lower limit last loaded from the minimum_aware_threshold_reported file by
        // pingUniqueProperties, or -40 if nothing has been loaded yet.
        return getInt(awareStateLowerLimitReported);
    }

    /**
     * Set the <b>awareStateLowerLimitReported</b> property.
     *
     * @see #awareStateLowerLimitReported
     */
    public void setAwareStateLowerLimitReported(int value) {
        // setInt with a null context still fires changed, but changed only acts on the Set
        // properties, so this write never touches a file.
        setInt(awareStateLowerLimitReported, value, null);
    }

    // .awareStateLowerLimitSet

    /**
     * Slot for the <b>awareStateLowerLimitSet</b> property.
     */
    public static final Property awareStateLowerLimitSet = newProperty(0, -40, BFacets.make(
        BFacets.make(
            BFacets.make("min", -40),
            BFacets.make("max", 125)
        ),
        BFacets.make("units",BUnit.getUnit("celsius"))
    ));

    /**
     * Get the <b>awareStateLowerLimitSet</b> property.
     *
     * @see #awareStateLowerLimitSet
     */
    public int getAwareStateLowerLimitSet() {
        // The MIN/MAX facets bound editing to -40 through 125 Celsius. The getter itself returns
        // whatever integer was stored.
        return getInt(awareStateLowerLimitSet);
    }

    /**
     * Set the <b>awareStateLowerLimitSet</b> property.
     *
     * @see #awareStateLowerLimitSet
     */
    public void setAwareStateLowerLimitSet(int value) {
        // While the component runs, this setter triggers changed. changed compares the new value
        // with the minimum_aware_threshold_set file and rewrites the file only if the two differ.
        setInt(awareStateLowerLimitSet, value, null);
    }


    // .awareStateUpperLimitReported
    /**
     * Slot for the <b>.awareStateUpperLimitReported</b> property.
     *
     * @see #getAwareStateUpperLimitReported
     * @see #setAwareStateUpperLimitReported
     */
    public static final Property awareStateUpperLimitReported = newProperty(Flags.READONLY, 125, BFacets.make("units",BUnit.getUnit("celsius")));

    /**
     * Get the <b>awareStateUpperLimitReported</b> property.
     *
     * @see #awareStateUpperLimitReported
     */
    public int getAwareStateUpperLimitReported() {
        return getInt(awareStateUpperLimitReported);
    }

    /**
     * Set the <b>awareStateUpperLimitReported</b> property.
     *
     * @see #awareStateUpperLimitReported
     */
    public void setAwareStateUpperLimitReported(int value) {
        setInt(awareStateUpperLimitReported, value, null);
    }

    // .awareStateUpperLimitSet

    /**
     * Slot for the <b>awareStateUpperLimitSet</b> property.
     */
    public static final Property awareStateUpperLimitSet = newProperty(0, 125, BFacets.make(
        BFacets.make(
            BFacets.make("min", -40),
            BFacets.make("max", 125)
        ),
        BFacets.make("units",BUnit.getUnit("celsius"))
    ));

    /**
     * Get the <b>awareStateUpperLimitSet</b> property.
     *
     * @see #awareStateUpperLimitSet
     */
    public int getAwareStateUpperLimitSet() {
        // Defaults to 125, the top of its facet range, so a fresh device covers the whole -40 to
        // 125 window together with the lower limit's -40 default.
        return getInt(awareStateUpperLimitSet);
    }

    /**
     * Set the <b>awareStateUpperLimitSet</b> property.
     *
     * @see #awareStateUpperLimitSet
     */
    public void setAwareStateUpperLimitSet(int value) {
        setInt(awareStateUpperLimitSet, value, null);
    }


    // .awareStateBufferReported
    /**
     * Slot for the <b>.awareStateBufferReported</b> property.
     *
     * @see #getAwareStateBufferReported
     * @see #setAwareStateBufferReported
     */
    public static final Property awareStateBufferReported = newProperty(Flags.READONLY, 0, BFacets.make("units",BUnit.getUnit("celsius")));

    /**
     * Get the <b>awareStateBufferReported</b> property.
     *
     * @see #awareStateBufferReported
     */
    public int getAwareStateBufferReported() {
        return getInt(awareStateBufferReported);
    }

    /**
     * Set the <b>awareStateBufferReported</b> property.
     *
     * @see #awareStateBufferReported
     */
    public void setAwareStateBufferReported(int value) {
        setInt(awareStateBufferReported, value, null);
    }

    // .awareStateBufferSet

    /**
     * Slot for the <b>awareStateBufferSet</b> property.
     */
    public static final Property awareStateBufferSet = newProperty(0, 0, BFacets.make(
        BFacets.make(
            BFacets.make("min", 0),
            BFacets.make("max", 5)
        ),
        BFacets.make("units",BUnit.getUnit("celsius"))
    ));

    /**
     * Get the <b>awareStateBufferSet</b> property.
     *
     * @see #awareStateBufferSet
     */
    public int getAwareStateBufferSet() {
        // The facets limit the buffer to 0 through 5 degrees Celsius in the editor, and the
        // default 0 is the bottom of that range.
        return getInt(awareStateBufferSet);
    }

    /**
     * Set the <b>awareStateBufferSet</b> property.
     *
     * @see #awareStateBufferSet
     */
    public void setAwareStateBufferSet(int value) {
        setInt(awareStateBufferSet, value, null);
    }


    // .calibrationValueReported

    /**
     * Slot for the <b>.calibrationValueReported</b> property.
     *
     * @see #getCalibrationValueReported()
     * @see #setCalibrationValueReported(int)
     */
    public static final Property calibrationValueReported = newProperty(Flags.READONLY, 0, BFacets.make("units",BUnit.getUnit("celsius")));

    /**
     * Get the <b>calibrationValueReported</b> property.
     *
     * @see #calibrationValueReported
     */
    public int getCalibrationValueReported() {
        return getInt(calibrationValueReported);
    }

    /**
     * Set the <b>calibrationValueReported</b> property.
     *
     * @see #calibrationValueReported
     */
    public void setCalibrationValueReported(int value) {
        setInt(calibrationValueReported, value, null);
    }

    // .calibrationValueSet

    /**
     * Slot for the <b>.calibrationValueSet</b> property.
     *
     * @see #getCalibrationValueSet()
     * @see #setCalibrationValueSet(int)
     */
    public static final Property calibrationValueSet = newProperty(0, 0, BFacets.make(
        BFacets.make(
            BFacets.make("min", -50),
            BFacets.make("max", 50)
        ),
        BFacets.make("units",BUnit.getUnit("celsius"))
    ));

    /**
     * Get the <b>calibrationValueSet</b> property.
     *
     * @see #calibrationValueSet
     */
    public int getCalibrationValueSet() {
        return getInt(calibrationValueSet);
    }

    /**
     * Set the <b>calibrationValueSet</b> property.
     *
     * @see #calibrationValueSet
     */
    public void setCalibrationValueSet(int value) {
        // As with the other Set setters, a running component copies this value to the
        // calibration_offset_set file through changed.
        setInt(calibrationValueSet, value, null);
    }


  //region Type

  @Override
  public Type getType() { return TYPE; }
  // Registers this class with the Niagara type system. getType returns it so the framework can
  // resolve this component's slots.
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitTemperatureDevice.class);

  //endregion Type

  /*
  BEGIN LIFECYCLE METHODS
   */

  @Override
  public void started() throws Exception {
    // The parent's start-up runs first, and only then is the expected sensor type set to
    // temperature.
    super.started();
    setExpectedSensorType(BOnyxxMonnitSensorTypeEnum.temperature);
  }

  // Runs the parent's handling for every property, then, only while running, syncs one edited Set
  // property to its file. The current file is read first and the new value is written only if it
  // differs. For example, setting the lower limit to 10 while the file holds 10 writes nothing,
  // but if the file holds 5 it is rewritten to 10. pingUniqueProperties loads the Set values
  // through these same setters, and this check keeps those freshly loaded values from being
  // written straight back.
  @Override
  public void changed(Property property, Context context) {
      super.changed(property, context);
      // Properties set while the component is not running, for example while it is being loaded,
      // skip file access entirely.
      if (isRunning()) {
        if (property == awareStateLowerLimitSet) {
          try {
            // FileIO called with an empty value and false acts as a read here: its string result
            // is parsed as the currently stored number.
            String strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_LOWER_LIMIT_SET_FILE, "", false);
            // One side is a primitive int, so the Integer is unboxed and the two are compared by
            // value. A file holding non-numeric text throws NumberFormatException, which lands in
            // the catch.
            if (getAwareStateLowerLimitSet() != new Integer(strFromFile)) {
              // The true flag, together with the formatted value, writes the new setting into the
              // same file.
              OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_LOWER_LIMIT_SET_FILE, Integer.toString(getAwareStateLowerLimitSet()), true);
            }
          } catch (Exception e) {
            // Any read, parse or write failure is traced and reported through configFail. The
            // return then ends the handler, since only one branch can match the property.
            BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware state lower limit file: ", e);
            configFail("Error when accessing set aware state lower limit file: " + e);
            return;
          }
        }
        // Same read-compare-write sequence as above, against the maximum_aware_threshold_set file.
        if (property == awareStateUpperLimitSet) {
          try {
            String strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_UPPER_LIMIT_SET_FILE, "", false);
            if (getAwareStateUpperLimitSet() != new Integer(strFromFile)) {
              OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_UPPER_LIMIT_SET_FILE, Integer.toString(getAwareStateUpperLimitSet()), true);
            }
          } catch (Exception e) {
            BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware state upper limit file: ", e);
            configFail("Error when accessing set aware state upper limit file: " + e);
            return;
          }
        }
        // Same read-compare-write sequence, against the hysteresis_set file that backs the buffer
        // property.
        if (property == awareStateBufferSet) {
          try {
            String strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_BUFFER_SET_FILE, "", false);
            if (getAwareStateBufferSet() != new Integer(strFromFile)) {
              OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_BUFFER_SET_FILE, Integer.toString(getAwareStateBufferSet()), true);
            }
          } catch (Exception e) {
            BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware state buffer file: ", e);
            configFail("Error when accessing set aware state buffer file: " + e);
            return;
          }
        }
        // Same read-compare-write sequence, against the calibration_offset_set file.
        if (property == calibrationValueSet) {
          try {
            String strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", CALIBRATION_VALUE_SET_FILE, "", false);
            if (getCalibrationValueSet() != new Integer(strFromFile)) {
              OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", CALIBRATION_VALUE_SET_FILE, Integer.toString(getCalibrationValueSet()), true);
            }
          } catch (Exception e) {
            BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set calibration file: ", e);
            configFail("Error when accessing set calibration file: " + e);
            return;
          }
        }
      }
    }


  // Loads the device-specific values once the parent's checks pass. The eight files are read in a
  // fixed order, each Reported file before its Set file, and each value is set as soon as it is
  // parsed. On the first failure the method returns false, and any properties already loaded keep
  // their new values. It returns true only when all eight reads succeed.
  @Override
  protected boolean pingUniqueProperties() {
    // A failed parent check stops the ping here, before any of this class's files are read.
    if (!super.pingUniqueProperties()) {
      return false;
    }

    // Shared by every step below; each try overwrites it with the contents of the next file.
    String strFromFile = null;

    try {
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_LOWER_LIMIT_REPORTED_FILE, "", false);
      // new Integer parses the text, so "-20" becomes -20, and the result is unboxed for the int
      // setter.
      setAwareStateLowerLimitReported(new Integer(strFromFile));
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware state lower limit file: ", e);
      // Only an IOException marks the configuration as failed. A NumberFormatException from bad
      // file text is traced and simply makes the ping return false.
      if (e instanceof IOException) {
        configFail("Error when reading reported aware state lower limit file: " + e);
      }
      // Returning here skips every later file, so one unreadable file leaves the remaining
      // properties at their previous values.
      return false;
    }

    try {
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_LOWER_LIMIT_SET_FILE, "", false);
      // Setting a Set property here fires changed, which rereads this same file, finds no
      // difference and rewrites nothing.
      setAwareStateLowerLimitSet(new Integer(strFromFile));
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware state lower limit file: ", e);
      if (e instanceof IOException) {
        configFail("Error when reading set aware state lower limit file: " + e);
      }
      return false;
    }

    try {
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_UPPER_LIMIT_REPORTED_FILE, "", false);
      setAwareStateUpperLimitReported(new Integer(strFromFile));
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware state upper limit file: ", e);
      if (e instanceof IOException) {
        configFail("Error when reading reported aware state upper limit file: " + e);
      }
      return false;
    }

    try {
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_UPPER_LIMIT_SET_FILE, "", false);
      setAwareStateUpperLimitSet(new Integer(strFromFile));
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware state upper limit file: ", e);
      if (e instanceof IOException) {
        configFail("Error when reading set aware state upper limit file: " + e);
      }
      return false;
    }

    try {
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_BUFFER_REPORTED_FILE, "", false);
      setAwareStateBufferReported(new Integer(strFromFile));
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware state buffer file: ", e);
      if (e instanceof IOException) {
        configFail("Error when reading reported aware state buffer file: " + e);
      }
      return false;
    }

    try {
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_BUFFER_SET_FILE, "", false);
      setAwareStateBufferSet(new Integer(strFromFile));
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware state buffer file: ", e);
      if (e instanceof IOException) {
        configFail("Error when reading set aware state buffer file: " + e);
      }
      return false;
    }

    try {
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", CALIBRATION_VALUE_REPORTED_FILE, "", false);
      setCalibrationValueReported(new Integer(strFromFile));
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported calibration file: ", e);
      if (e instanceof IOException) {
        configFail("Error when reading reported calibration file: " + e);
      }
      return false;
    }

    try {
      // This is the last file; reaching the return below is the only way the method reports
      // success.
      strFromFile = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", CALIBRATION_VALUE_SET_FILE, "", false);
      setCalibrationValueSet(new Integer(strFromFile));
      return true;
    } catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set calibration file: ", e);
      if (e instanceof IOException) {
        configFail("Error when reading set calibration file: " + e);
      }
    }
    // Reached only when the calibration Set read fails, because every earlier failure returns
    // inside its own catch.
    return false;
  }

  /*------------------------------------------------------------------------------
                                         LOG
  -------------------------------------------------------------------------------*/

  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

  /*------------------------------------------------------------------------------
                                 FILE PATHS and NAMES
  -------------------------------------------------------------------------------*/

  private static String ASSESSMENTS_REPORTED_FILE = "";
  private static String ASSESSMENTS_SET_FILE = "";
  // File names within the config directory. Each Reported/Set pair backs the matching pair of
  // properties above.
  private static String AWARE_STATE_LOWER_LIMIT_REPORTED_FILE = "minimum_aware_threshold_reported";
  private static String AWARE_STATE_LOWER_LIMIT_SET_FILE = "minimum_aware_threshold_set";
  private static String AWARE_STATE_UPPER_LIMIT_REPORTED_FILE = "maximum_aware_threshold_reported";
  private static String AWARE_STATE_UPPER_LIMIT_SET_FILE = "maximum_aware_threshold_set";
  private static String AWARE_STATE_BUFFER_REPORTED_FILE = "hysteresis_reported";
  private static String AWARE_STATE_BUFFER_SET_FILE = "hysteresis_set";
  private static String AWARE_STATE_SYNCHRONIZE_REPORTED_FILE = "";
  private static String AWARE_STATE_SYNCHRONIZE_SET_FILE = "";
  private static String CALIBRATION_VALUE_REPORTED_FILE = "calibration_offset_reported";
  private static String CALIBRATION_VALUE_SET_FILE = "calibration_offset_set";

}
