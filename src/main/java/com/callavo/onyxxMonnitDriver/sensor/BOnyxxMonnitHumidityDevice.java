/*
 * Exposes a humidity sensor's configuration as Niagara properties backed by small text files in
 * the device's "config/" directory under getFullDevicePath(). Each of four settings has a
 * read-only "Reported" property and an editable "Set" property. pingUniqueProperties runs the
 * parent's checks, then reads all eight files in a fixed order and copies each integer into its
 * property. changed writes an edited "Set" value back to its file only when it differs from what
 * the file already holds. started registers the expected sensor type after the parent has started.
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
 * Humidity device built on the interval device base, adding assessment, threshold and hysteresis
 * settings that are read from and written to per-device config files.
 */
@NiagaraType
@NiagaraProperties({
  // Properties come in Reported/Set pairs. Reported values are read-only and are only filled from
  // files by pingUniqueProperties. Set values can be edited, and an edit is pushed to the matching
  // "_set" file by changed.
  @NiagaraProperty (
    name = "assessmentsPerHeartbeatReported", 
    type = "int", 
    defaultValue = "1",
    flags = Flags.HIDDEN | Flags.READONLY
  ),
  @NiagaraProperty (
    name = "assessmentsPerHeartbeatSet", 
    type = "int", 
    defaultValue = "1",
    flags = Flags.HIDDEN,
    facets = { 
      @Facet(name = "BFacets.MIN", value = "1"),
      @Facet(name = "BFacets.MAX", value = "250")
    }
  ),
  @NiagaraProperty (
    name = "minHumidityThresholdReported", 
    type = "int", 
    defaultValue = "0",
    flags = Flags.READONLY,
    facets = { 
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")")
    }
  ),
  @NiagaraProperty (
    name = "minHumidityThresholdSet", 
    type = "int", 
    defaultValue = "0",
    facets = { 
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "100"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")")
    }
  ),
  @NiagaraProperty (
    name = "maxHumidityThresholdReported", 
    type = "int", 
    defaultValue = "100",
    flags = Flags.READONLY,
    facets = { 
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")")
    }
  ),
  @NiagaraProperty (
    name = "maxHumidityThresholdSet", 
    type = "int", 
    defaultValue = "100",
    facets = { 
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "100"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")")
    }
  ),
  @NiagaraProperty (
    name = "awareStateBufferReported", 
    type = "int", 
    defaultValue = "0",
    flags = Flags.READONLY,
    facets = { 
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")")
    }
  ),
  @NiagaraProperty (
    name = "awareStateBufferSet", 
    type = "int", 
    defaultValue = "0",
    facets = { 
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "5"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")")
    }
  )
})
public class BOnyxxMonnitHumidityDevice
  extends BOnyxxMonnitIntervalDevice
{  
  //region Properties
  public int getAssessmentsPerHeartbeatReported() { return getInt(assessmentsPerHeartbeatReported); }
  public void setAssessmentsPerHeartbeatReported(int v) { setInt(assessmentsPerHeartbeatReported, v, null); }
  // Hidden and read-only, holding the assessments-per-heartbeat value last read from
  // ASSESSMENTS_PER_HEARTBEAT_REPORTED_FILE. The default is 1 until the first successful read.
  public static final Property assessmentsPerHeartbeatReported = newProperty(Flags.HIDDEN | Flags.READONLY, 1, null);

  public int getAssessmentsPerHeartbeatSet() { return getInt(assessmentsPerHeartbeatSet); }
  public void setAssessmentsPerHeartbeatSet(int v) { setInt(assessmentsPerHeartbeatSet, v, null); }
  // The min and max facets give editors a range of 1 to 250. The value itself comes from, or goes
  // to, ASSESSMENTS_PER_HEARTBEAT_SET_FILE.
  public static final Property assessmentsPerHeartbeatSet = newProperty(Flags.HIDDEN, 1, BFacets.make(BFacets.make("min", 1),BFacets.make("max", 250)));

  public int getMinHumidityThresholdReported() { return getInt(minHumidityThresholdReported); }
  public void setMinHumidityThresholdReported(int v) { setInt(minHumidityThresholdReported, v, null); }
  public static final Property minHumidityThresholdReported = newProperty(Flags.READONLY, 0, BFacets.make("units",BUnit.getUnit("percent")));

  public int getMinHumidityThresholdSet() { return getInt(minHumidityThresholdSet); }
  public void setMinHumidityThresholdSet(int v) { setInt(minHumidityThresholdSet, v, null); }
  // The facets bound the edited lower humidity threshold to 0 through 100 percent. Nothing in this
  // class checks it against maxHumidityThresholdSet, so min may be set above max.
  public static final Property minHumidityThresholdSet = newProperty(0, 0, BFacets.make(BFacets.make(BFacets.make("min", 0),BFacets.make("max", 100)),BFacets.make("units",BUnit.getUnit("percent"))));

  public int getMaxHumidityThresholdReported() { return getInt(maxHumidityThresholdReported); }
  public void setMaxHumidityThresholdReported(int v) { setInt(maxHumidityThresholdReported, v, null); }
  public static final Property maxHumidityThresholdReported = newProperty(Flags.READONLY, 100, BFacets.make("units",BUnit.getUnit("percent")));

  public int getMaxHumidityThresholdSet() { return getInt(maxHumidityThresholdSet); }
  public void setMaxHumidityThresholdSet(int v) { setInt(maxHumidityThresholdSet, v, null); }
  // Upper humidity threshold, 0 through 100 percent. The default of 100 matches the facet maximum.
  public static final Property maxHumidityThresholdSet = newProperty(0, 100, BFacets.make(BFacets.make(BFacets.make("min", 0),BFacets.make("max", 100)),BFacets.make("units",BUnit.getUnit("percent"))));

  public int getAwareStateBufferReported() { return getInt(awareStateBufferReported); }
  public void setAwareStateBufferReported(int v) { setInt(awareStateBufferReported, v, null); }
  public static final Property awareStateBufferReported = newProperty(Flags.READONLY, 0, BFacets.make("units",BUnit.getUnit("percent")));

  public int getAwareStateBufferSet() { return getInt(awareStateBufferSet); }
  public void setAwareStateBufferSet(int v) { setInt(awareStateBufferSet, v, null); }
  // Stored in HUMIDITY_HYSTERESIS_SET_FILE, and its facets limit edits to 0 through 5 percent. It
  // is the only Set property whose write in changed is followed by doPing(true).
  public static final Property awareStateBufferSet = newProperty(0, 0, BFacets.make(BFacets.make(BFacets.make("min", 0),BFacets.make("max", 5)),BFacets.make("units",BUnit.getUnit("percent"))));
  //endregion Properties

  //region Type
  @Override
  public Type getType() { return TYPE; }
  // Niagara type handle returned by getType, loaded once per class through Sys.loadType.
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitHumidityDevice.class);
  //endregion Type
  
  public void started()
    throws Exception
  {
    // The parent is started before the expected sensor type is assigned, so the type is set only
    // after the base class has finished its own start-up.
    super.started();
    setExpectedSensorType(BOnyxxMonnitSensorTypeEnum.humidity);
  }
  
  // Writes a changed "set" property to its config file when it differs from the stored value
  public void changed(Property prop, Context cx) {
    // The parent handles its own properties first. Each branch below matches one property by
    // identity, so a property not listed here does nothing more.
    super.changed(prop, cx);
    
    // File access runs only on a running component, so property values applied before the
    // component is running never touch the config files.
    if (isRunning()) 
    {
      if(prop == assessmentsPerHeartbeatSet)
      {
        try
        {
          // An empty value with false reads the current file contents. The comparison then unboxes
          // the parsed Integer, so a non-numeric file throws NumberFormatException and lands in
          // the catch. Example: a file holding "1" and a new value of 5 differ, so "5" is written
          // with the true flag.
          String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ASSESSMENTS_PER_HEARTBEAT_SET_FILE, "", false);    
          if( getAssessmentsPerHeartbeatSet() !=  new Integer(textValue) )
          {
            OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ASSESSMENTS_PER_HEARTBEAT_SET_FILE, Integer.toString(getAssessmentsPerHeartbeatSet()), true);
          }
        }
        catch( Exception e )
        {
          BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set assessments per heartbeat file: ", e);
          configFail("Error when accessing set assessments per heartbeat file: " + e);
          // Any exception from the read, parse or write is logged at trace level and reported
          // through configFail. The return ends processing of this change.
          return;
        }
      }
      else if(prop == minHumidityThresholdSet)
      {
        try
        {
          String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_HUMIDITY_SET_FILE, "", false);   
          // Write-back happens only when the values differ. This stops a value that
          // pingUniqueProperties just loaded from the same file from being rewritten: set 30 from
          // a file holding "30", then the compare is equal and nothing is written.
          if( getMinHumidityThresholdSet() !=  new Integer(textValue) )
          {
            OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_HUMIDITY_SET_FILE, Integer.toString(getMinHumidityThresholdSet()), true);
          }
        }
        catch( Exception e )
        {
          BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set min humidity file: ", e);
          configFail("Error when accessing set min humidity file: " + e);
          return;
        }
      }
      else if(prop == maxHumidityThresholdSet)
      {
        try
        {
          String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_HUMIDITY_SET_FILE, "", false);      
          // Same read, compare and write sequence as the other branches, using
          // MAX_HUMIDITY_SET_FILE for the upper threshold.
          if( getMaxHumidityThresholdSet() !=  new Integer(textValue) )
          {
            OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_HUMIDITY_SET_FILE, Integer.toString(getMaxHumidityThresholdSet()), true);
          }
        }
        catch( Exception e )
        {
          BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set max humidity file: ", e);
          configFail("Error when accessing set max humidity file: " + e);
          return;
        }
      }
      else if(prop == awareStateBufferSet)
      {
        try
        {
          String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", HUMIDITY_HYSTERESIS_SET_FILE, "", false);    
          if( getAwareStateBufferSet() !=  new Integer(textValue) )
          {
            OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", HUMIDITY_HYSTERESIS_SET_FILE, Integer.toString(getAwareStateBufferSet()), true);
            // After a new buffer value has been written, doPing(true) is called. The other Set
            // properties only write their file.
            doPing(true);
          }
        }
        catch( Exception e )
        {
          BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware state buffer file: ", e);
          configFail("Error when accessing set aware state buffer file: " + e);
          return;
        }
      }
    }
  }
  
  // Returns true only when the parent's checks and all eight file reads succeed. Reading stops at
  // the first failure, so properties later in the order keep their previous values.
  protected boolean pingUniqueProperties() 
  {
    // If the parent reports failure, no humidity files are read.
    if( !super.pingUniqueProperties() )
    {
      return false;
    }
    
    // One variable is reused for each file's text, and every step overwrites it before use.
    String textValue = null;
    try
    {
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ASSESSMENTS_PER_HEARTBEAT_REPORTED_FILE, "", false);
      // new Integer parses the text, and a file that is not a plain integer throws
      // NumberFormatException.
      setAssessmentsPerHeartbeatReported(new Integer(textValue));
    }
    catch( Exception e )
    {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported assessments per heartbeat file: ", e);
      // Only an IOException is reported through configFail. A parse error or other exception is
      // just logged at trace level, but it still makes the method return false.
      if( e instanceof IOException )
      {
        configFail("Error when reading reported assessments per heartbeat file: " + e);
      }
      return false;
    }
    try
    {
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", ASSESSMENTS_PER_HEARTBEAT_SET_FILE, "", false);
      // Setting a Set property here fires changed, which reads the same file again, sees equal
      // values and skips the write. A value with surrounding whitespace would fail the parse both
      // here and there.
      setAssessmentsPerHeartbeatSet(new Integer(textValue));
    }
    catch( Exception e )
    {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set assessments per heartbeat file: ", e);
      if( e instanceof IOException )
      {
        configFail("Error when reading set assessments per heartbeat file: " + e);
      }
      return false;
    }
    try
    {
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_HUMIDITY_REPORTED_FILE, "", false);
      setMinHumidityThresholdReported(new Integer(textValue));
    }
    catch( Exception e )
    {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported min humidity file: ", e);
      if( e instanceof IOException )
      {
        configFail("Error when reading reported min humidity file: " + e);
      }
      return false;
    }
    try
    {
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MIN_HUMIDITY_SET_FILE, "", false);
      setMinHumidityThresholdSet(new Integer(textValue));
    }
    catch( Exception e )
    {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set min humidity file: ", e);
      if( e instanceof IOException )
      {
        configFail("Error when reading set min humidity file: " + e);
      }
      return false;
    }
    try
    {
      // Reported values go into read-only properties, and changed has no branch for them, so these
      // reads never cause a file write.
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_HUMIDITY_REPORTED_FILE, "", false);
      setMaxHumidityThresholdReported(new Integer(textValue));
    }
    catch( Exception e )
    {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported max humidity file: ", e);
      if( e instanceof IOException )
      {
        configFail("Error when reading reported max humidity file: " + e);
      }
      return false;
    }
    try
    {
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", MAX_HUMIDITY_SET_FILE, "", false);
      setMaxHumidityThresholdSet(new Integer(textValue));
    }
    catch( Exception e )
    {
      // The trace text for this step leaves out the word "set", unlike its configFail text below.
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading max humidity file: ", e);
      if( e instanceof IOException )
      {
        configFail("Error when reading set max humidity file: " + e);
      }
      return false;
    }
    try
    {
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", HUMIDITY_HYSTERESIS_REPORTED_FILE, "", false);
      setAwareStateBufferReported(new Integer(textValue));
    }
    catch( Exception e )
    {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware state buffer file: ", e);
      if( e instanceof IOException )
      {
        configFail("Error when reading reported aware state buffer file: " + e);
      }
      return false;
    }
    try
    {
      textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", HUMIDITY_HYSTERESIS_SET_FILE, "", false);
      // This is the last file read. The set buffer value goes through changed like the other Set
      // properties, and the equal value skips both the write and the doPing(true) call.
      setAwareStateBufferSet(new Integer(textValue));
    }
    catch( Exception e )
    {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware state buffer file: ", e);
      if( e instanceof IOException )
      {
        configFail("Error when reading set aware state buffer file: " + e);
      }
      return false;
    }
    
    // True is reached only after all eight reads and parses have succeeded, in the order given
    // above.
    return true;
  }

  // Log named after the module that contains BOnyxxMonnitNetwork. The error paths above write to
  // BOnyxxMonnitNetwork.COMM_LOG instead.
  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName()); 
  
  // File names are relative to getFullDevicePath() plus "config/". Files ending in "_reported"
  // only feed read-only properties, while files ending in "_set" are both read by
  // pingUniqueProperties and written by changed.
  private static String ASSESSMENTS_PER_HEARTBEAT_REPORTED_FILE = "assessments_per_heartbeat_reported";
  private static String ASSESSMENTS_PER_HEARTBEAT_SET_FILE = "assessments_per_heartbeat_set";
  
  private static String MIN_HUMIDITY_REPORTED_FILE = "humidity_minimum_reported";
  private static String MIN_HUMIDITY_SET_FILE = "humidity_minimum_set";
  private static String MAX_HUMIDITY_REPORTED_FILE = "humidity_maximum_reported";
  private static String MAX_HUMIDITY_SET_FILE = "humidity_maximum_set";
  // The hysteresis files back the awareStateBuffer properties, so the property name and the file
  // name differ for this one setting.
  private static String HUMIDITY_HYSTERESIS_REPORTED_FILE = "humidity_hysteresis_reported";
  private static String HUMIDITY_HYSTERESIS_SET_FILE = "humidity_hysteresis_set";

}
