package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Counter input. Each reading is the value file minus a base captured at start or reset, plus
 * 65536 for each detected wrap of the file value.
 */
@NiagaraType

@NiagaraProperties({
  @NiagaraProperty(name = "enableRollover", type = "boolean", defaultValue = "false", facets = @Facet("BFacets.makeBoolean(\"enabled\", \"disabled\")")),
  @NiagaraProperty(name = "maxValueForRollover", type = "int", defaultValue = "5000")
})
@NiagaraAction(name = "resetCounter")
public class BOnyxxCounterInputProxyExt
        extends BOnyxxUniversalInputProxyExt {

//region Property "enableRollover"

  /**
   * Slot for the {@code enableRollover} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#getEnableRollover
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#setEnableRollover
   */
  public static final Property enableRollover = newProperty(0, false, BFacets.makeBoolean("enabled","disabled"));

  /**
   * Get the {@code enableRollover} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#enableRollover
   */
  public boolean getEnableRollover() { return getBoolean(enableRollover); }

  /**
   * Set the {@code enableRollover} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#enableRollover
   */
  public void setEnableRollover(boolean v) { setBoolean(enableRollover, v, null); }

//endregion Property "enableRollover"

//region Property "maxValueForRollover"

  /**
   * Slot for the {@code maxValueForRollover} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#getMaxValueForRollover
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#setMaxValueForRollover
   */
  public static final Property maxValueForRollover = newProperty(0, 5000,null);

  /**
   * Get the {@code maxValueForRollover} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#maxValueForRollover
   */
  public int getMaxValueForRollover() { return getInt(maxValueForRollover); }

  /**
   * Set the {@code maxValueForRollover} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#maxValueForRollover
   */
  public void setMaxValueForRollover(int v) { setInt(maxValueForRollover, v, null); }

//endregion Property "maxValueForRollover"

//region Action "resetCounter"

  /**
   * Slot for the {@code resetCounter} action.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#resetCounter()
   */
  public static final Action resetCounter = newAction(0, null);

  /**
   * Invoke the {@code resetCounter} action.
   * @see com.callavo.onyxxDriver.point.BOnyxxCounterInputProxyExt#resetCounter
   */
  public void resetCounter() { invoke(resetCounter, null, null); }

//endregion Action "resetCounter"

//region Type

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxCounterInputProxyExt.class);

  //endregion Type

  public BOnyxxCounterInputProxyExt() {
    super();
    if (getPointType().equals(BPointTypeEnum.DEFAULT)) {
      // Only a DEFAULT point type is replaced with the pulse input type.
      setPointType(BPointTypeEnum.resistivePulseInput);
    }
  }

  @Override
  public void started() throws Exception {
    super.started();
    //check if point type is correct
    if (!getPointType().equals(BPointTypeEnum.resistivePulseInput)) {
      String msg = "Point Type is not pulse input";
      BOnyxxNetwork.LOG.warning(msg);
    }
    // The base is captured at start, so the reported count begins near zero.
    baseCounterValue = readValueFileToSetInitialValue();
  }

  @Override
  public void changed(Property p, Context cx) {
    //look for the rollover setting and the change
    if (getEnableRollover() && p == raw) {
      // When rollover is enabled and the corrected raw exceeds the maximum, the counter is reset.
      if (getRaw() > getMaxValueForRollover()) {
        BOnyxxNetwork.LOG.trace("Rollover value achieved.  Resetting the Counter Point");
        doResetCounter();
        // After the reset the base is one below the file value, so the next read reports 1, not 0.
        // Example: the file reads 5001, the base becomes 5000, and raw reads 1.
        baseCounterValue -= 1.0f;
      }
    }
  }

  public void doResetCounter() {
    BOnyxxNetwork.LOG.trace("Counter Point is being reset");

    // Wrap tracking is cleared along with the base so old wraps are not added to the new count.
    rolloverCount = 0;

    // prevRaw is zeroed so the first read after a reset is not taken as a wrap.
    prevRaw = 0.0f;

    baseCounterValue = readValueFileToSetInitialValue();

    BOnyxxNetwork.LOG.trace("Counter Point reset has finished");
  }

  // Reads the value file directly and returns its number. On any failure, including an empty file,
  // it marks the read failed, checks the device and returns 0.
  public float readValueFileToSetInitialValue() {
    float raw = 0.0f;
    BufferedReader buf = null;
    try {
      //only want the value file
      File valueFile = new File(getFullPointPath(), "value");

      //read in the file
      String valueFileValue = (buf = (new BufferedReader(new FileReader(valueFile)))).readLine().trim();

      raw = Float.parseFloat(valueFileValue);
    } catch (Exception e) {
      //log the original error
      BOnyxxNetwork.COMM_LOG.error("Universal Input Read Error during value reset\n\t\tSlot Path: " + getSlotPath() + "\n\t\tPoint Path:  " + getFullPointPath(), e);
      //output the failed message to the output slot
      readFail(e.getMessage());
      //before exiting check the device status
      getOnyxxDevice().checkDevice();
    } finally {
      try {
        if (buf != null) {
          buf.close();
        }
      } catch (IOException e) {
        BOnyxxNetwork.COMM_LOG.trace("Read UI Numeric point errored during it's close method\n\t\tSlot Path: " + getSlotPath() + "\n\t\tPoint Path:  " + getFullPointPath());
      }
    }
    return raw;
  }

  @Override
  public void readFile(){
    float raw = 0.0f;
    try{
      String valueFileValue = "";
      // read in from the value file
      valueFileValue = OnyxxFileAccess.FileIO(getFullPointPath(),"value","",false);
      // parse into a more desired format
      raw = Float.parseFloat(valueFileValue);
      // Any drop in the file value counts as exactly one wrap.
      if(raw < prevRaw){
        // counter rolled over, increment by one
        BOnyxxNetwork.LOG.trace("Counter Point rollover has occured");
        rolloverCount++;
      }

      // correct raw value 
      setRaw((raw-baseCounterValue)+(rolloverCount*ROLLOVER_VALUE));

      // prevRaw is updated only after a successful parse, so a failed read does not disturb wrap
      // detection.
      prevRaw = raw;
    }catch (Exception e){
      //every error marks the read as failed; I/O errors also check the device
      if(e instanceof IOException){
        BOnyxxNetwork.COMM_LOG.error("Counter Input Read Error\n\t\tSlot Path: "+ getSlotPath() +"\n\t\tPoint Path:  "+getFullPointPath(),e);
        readFail(e.getMessage());
        getOnyxxDevice().checkDevice();
      } else{
        BOnyxxNetwork.COMM_LOG.trace(e.getMessage());
        readFail(e.getMessage());
      }
      // Returning here keeps readOk from overwriting the failure.
      return;
    }
    // The reported value is the corrected raw, not the file value.
    readOk(new BStatusNumeric(getRaw()));
  }

  private int rolloverCount = 0;
  private float prevRaw = 0.0f;
  // The base has no initializer; it stays 0 until started or reset reads the file.
  private float baseCounterValue;
  // The amount added to the count for each detected wrap.
  private static final int ROLLOVER_VALUE = 65536;

}
