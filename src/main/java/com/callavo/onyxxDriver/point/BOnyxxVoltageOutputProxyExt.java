/*
 * Drives a 0–10 volt analog output. The constructor defaults the device units to volts and the
 * point type to voltageOutput. started runs the base start and then calls writeFile.
 * getOutputFilename and getStringValue supply "value" and the scaled raw text. readFile reads that
 * same file back and reports it in volts.
 */
package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import java.io.IOException;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.query.BNull;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;

@NiagaraType
public class BOnyxxVoltageOutputProxyExt  
  extends BOnyxxProxyExt
  implements BIOnyxxWritable
{ 

  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Returns the type for this object.
   */
  public Type getType() { return TYPE; }
  
  /** The Type instance for this type. */
  public static final Type TYPE = Sys.loadType(BOnyxxVoltageOutputProxyExt.class);
  
  //////////////////////////////////////////////////////////////////////////
  // Construction
  //////////////////////////////////////////////////////////////////////////
  
  public BOnyxxVoltageOutputProxyExt()
  {
	  // When the units differ from volts, the whole facet set is replaced by one that carries only
	  // the volt unit.
	  if (getDeviceFacets().get("units", BNull.DEFAULT) != BUnit.getUnit("volt"))
	    {
	      setDeviceFacets(BFacets.makeInt(UnitDatabase.getUnit("volt")));
	    }
	  
	  // Only a DEFAULT point type is overwritten, so a type that is already configured is kept.
	  if (getPointType().equals(BPointTypeEnum.DEFAULT))
	    {
	      setPointType(BPointTypeEnum.voltageOutput);
	    }
  }    
    
  /**
   * started overriden to provide Writable proxy read/write handling.
   */    
  @Override
  public void started()
    throws Exception
  {
    super.started();

    // The write comes after super.started so that the base start-up has run before the first
    // output write.
    writeFile(); 
  } 

  @Override
  public String getOutputFilename()
  {
    return "value";
  }

  @Override
  public String getStringValue()
  {
    String strValue = "" + ((BStatusNumeric)getWriteValue()).getNumeric();
    
    // Clamp to 0-10 volts and scale to the raw output range
    if (!strValue.equals("null"))
    {
      // Clamps to 0–10 before scaling, and the int cast truncates: 12.3 clamps to 10.0 and gives
      // 4095; 5.0 gives 2047.5 and becomes 2047; -1 gives 0.
      double currentValue = Math.max(Math.min(Double.parseDouble(strValue), 10.0), 0.0);
      int rawValue = (int)(currentValue * 409.5);
      strValue = "" + rawValue;
    }

    return strValue;    
  }
  
  @Override
  public void readFile()
  {
    try
    {
      variableSleep();

      String valueFileValue = "";
      valueFileValue = OnyxxFileAccess.FileIO(getFullPointPath(),"value", "", false);

      float raw = Float.parseFloat(valueFileValue);
      setRaw(raw);
      // Converts with the voltage input's divide-by-409.5, so a written 5.0 reads back as 2047 /
      // 409.5, about 4.9988 volts.
      readOk(new BStatusNumeric(BOnyxxVoltageInputProxyExt.convert(getRaw())));
    }
    catch (Exception e)
    {
      // Only an IOException also triggers the device check. A parse failure just fails the read.
      if (e instanceof IOException)
      {
        BOnyxxNetwork.COMM_LOG.error("Voltage Output Read Error\n\t\tSlot Path: " + getSlotPath() + "\n\t\tPoint Path: " + getFullPointPath()+ "",e);
        readFail(e.getMessage());
        getOnyxxDevice().checkDevice();
      }
      else
      {
        BOnyxxNetwork.COMM_LOG.trace(e.getMessage());
        readFail(e.getMessage());
      }
    }
  }
} // End class definition
