package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.query.BNull;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;

/**
 * Analog voltage input, where raw counts 0 to 4095 map to 0 to 10 volts.
 */
@NiagaraType
public class BOnyxxVoltageInputProxyExt  
  extends BOnyxxUniversalInputProxyExt
  implements BIOnyxxConvertedInput
{ 

  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Returns the type for this object.
   */
  public Type getType() { return TYPE; }
  
  /** The Type instance for this type. */
  public static final Type TYPE = Sys.loadType(BOnyxxVoltageInputProxyExt.class);
  
  //////////////////////////////////////////////////////////////////////////
  // Construction
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Constructs a BOnyxxVoltageInputProxyExt object.
   * The facets are set to volts.
   */    
  public BOnyxxVoltageInputProxyExt()
  {
    if (getDeviceFacets().get("units", BNull.DEFAULT) != BUnit.getUnit("volt"))
    {
      setDeviceFacets(BFacets.makeInt(UnitDatabase.getUnit("volt")));
    }
    
    if (getPointType().equals(BPointTypeEnum.DEFAULT))
    {
      setPointType(BPointTypeEnum.voltageInput);
    }
   
  }    
    
  /**
   * Started overriden to warn when the point type is not a voltage input.
   */    
  @Override
  public void started()
    throws Exception
  {
    super.started();
    
    // This only warns, and the point keeps its configured type.
    if (!getPointType().equals(BPointTypeEnum.voltageInput))
    {
      String msg = "Point Type is not voltage input";
      BOnyxxNetwork.LOG.warning(msg);
    }      
  }
  
  /**
   * Takes the raw value provided by the hysteresis method (if it is enabled), and translates it into a value that makes sense in volts.
   * 
   * @return The voltage of the current analog input point
   */
  @Override
  public double convertReadValue()
  {
	  // Both branches use the same 409.5 scaling, done in float precision. Raw 2048 gives about
	  // 5.001 V and 4095 gives 10.0 V. The hysteresis branch scales the mean of the stored raw
	  // values.
	  if (getHysteresis())
	      return convert(getHysteresisValue());
	    else
	      return convert(getRaw());
  }
  
   /**
	*  @param value The value that needs to be converted
	*  @return The values converted to volts
	*/
   static double convert(double value)
   {
	   // Range is 0 to 10 volts
	   //to scale values divide by 409.5 (4095/10)
	   return (float) value / 409.5f;
   }
} // End class definition
