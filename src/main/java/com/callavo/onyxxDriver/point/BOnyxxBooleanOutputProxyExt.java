package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import java.io.IOException;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Proxy extension for a boolean output. The write value goes to the point's value file, and reads
 * take that file back.
 */
@NiagaraType
@NiagaraProperty(name = "raw", type = "double", defaultValue = "0.00", flags = Flags.HIDDEN | Flags.READONLY)
public class BOnyxxBooleanOutputProxyExt
        extends BOnyxxProxyExt
        implements BIOnyxxWritable {


  //region Property "raw"

  /**
   * Slot for the {@code raw} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxBooleanOutputProxyExt#getRaw
   * @see com.callavo.onyxxDriver.point.BOnyxxBooleanOutputProxyExt#setRaw
   */
  public static final Property raw = newProperty(Flags.HIDDEN | Flags.READONLY, 0.00,null);

  /**
   * Get the {@code raw} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxBooleanOutputProxyExt#raw
   */
  public double getRaw() { return getDouble(raw); }

  /**
   * Set the {@code raw} property.
   * @see com.callavo.onyxxDriver.point.BOnyxxBooleanOutputProxyExt#raw
   */
  public void setRaw(double v) { setDouble(raw, v, null); }

  //endregion Property "raw"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxBooleanOutputProxyExt.class);

  //endregion Type

  public BOnyxxBooleanOutputProxyExt(){
      super();
      //set the default point type
      if(getPointType().equals(BPointTypeEnum.DEFAULT)){
        setPointType(BPointTypeEnum.booleanOutput);
      }
  }

  @Override
  public void started() throws Exception {
      super.started();
      // The current write value is written as soon as the extension starts, so the file matches
      // the point without waiting for a change.
      writeFile();
  }

  //the output is written to the value file
    @Override
    public String getOutputFilename() {
        return "value";
    }

    //implement the method to return the string value to be written to the file
    @Override
    public String getStringValue() {
        String toWrite = "0";
        // The write value must be a BStatusBoolean. True is written as "1" and false as "0".
        if(((BStatusBoolean) getWriteValue()).getBoolean()){
            toWrite = "1";
        }
        return toWrite;
    }

    @Override
    public void readFile(){
      try{
        variableSleep();
        int raw = 0;
        String valueFileValue = "";

        valueFileValue = OnyxxFileAccess.FileIO(getFullPointPath(),"value","",false);

        // Only a file value of exactly 1 reads as true, and any other integer reads as false. Text
        // that is not an integer throws, and the read is marked failed without a device check.
        raw = Integer.parseInt(valueFileValue);

        setRaw(raw);
        readOk(new BStatusBoolean(raw==1));
      } catch (Exception e){
        //every error marks the read as failed; I/O errors also check the device
        if(e instanceof IOException) {

            // I/O errors are logged in full and also trigger a device status check.
            BOnyxxNetwork.COMM_LOG.error("Boolean Output Read Error\n\t\tSlot Path: " + getSlotPath() + "\n\t\tPoint Path: " + getFullPointPath(), e);
            readFail(e.getMessage());
            //check device status
            getOnyxxDevice().checkDevice();

        }else{
          BOnyxxNetwork.COMM_LOG.trace(e.getMessage());
          readFail(e.getMessage());
        }
      }
    }
}
