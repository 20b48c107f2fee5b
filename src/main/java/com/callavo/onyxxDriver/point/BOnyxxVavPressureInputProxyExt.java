package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.conv.BCfmAtOneInchWcConversion;
import com.callavo.onyxxDriver.conv.BKFactorConversion;
import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import java.io.IOException;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.query.BNull;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;

/**
 * Proxy for a VAV differential-pressure input. It reads a 14-bit raw value, applies the
 * recalibration offset and the optional hysteresis average, and reports differential pressure in
 * inches of water. It extends BOnyxxProxyExt directly, so it keeps its own copy of the hysteresis
 * code and never writes a mode file.
 */
@NiagaraType
@NiagaraProperties
({
	@NiagaraProperty(
		name = "diffPressureLowerLimit",
		type = "double",
			defaultValue = "0.00",
			flags = 12,
		facets = {@Facet("BFacets.makeInt(UnitDatabase.getUnit(\"inches of water\"))"),
				@Facet("BFacets.make(\"min\", BDouble.NEGATIVE_INFINITY, \"max\", BDouble.POSITIVE_INFINITY)")}
	),
	@NiagaraProperty(
			name = "differentialPressure",
			type = "double",
			defaultValue = "0.0",
			flags = Flags.READONLY,
			facets = {@Facet("BFacets.makeInt(UnitDatabase.getUnit(\"inches of water\"))"),
				@Facet("BFacets.make(\"min\", BDouble.NEGATIVE_INFINITY, \"max\", BDouble.POSITIVE_INFINITY)")}
		),
	@NiagaraProperty(
			name = "velocityAirFlow",
			type = "double",
			defaultValue = "0.0",
			flags = Flags.HIDDEN | Flags.READONLY,
			facets = {@Facet("BFacets.makeInt(UnitDatabase.getUnit(\"feet per minute\"))"),
				@Facet("BFacets.make(\"min\", BDouble.NEGATIVE_INFINITY, \"max\", BDouble.POSITIVE_INFINITY)")}
		),
	@NiagaraProperty(
		name = "hysteresis",
		type = "boolean",
		defaultValue = "false",
		flags = Flags.HIDDEN,
		facets = @Facet("BFacets.makeBoolean(\"Enabled\", \"Disabled\")")
	),
@NiagaraProperty(
 name = "hysteresisSize",
 type = "int",
 defaultValue = "10",
 flags = Flags.HIDDEN
),
@NiagaraProperty(
		name = "cfm_1inch",
		type = "double",
		defaultValue = "0.0",
		flags = Flags.HIDDEN
	),
	@NiagaraProperty(
		name = "calibrationFactor",
		type = "int",
		defaultValue = "0",
		flags = Flags.HIDDEN | Flags.READONLY
	)
})
@NiagaraAction(name = "recalibrate", flags = Flags.HIDDEN)
public class BOnyxxVavPressureInputProxyExt 
extends BOnyxxProxyExt 
{ 
	/*+ ------------------------------------------------------------ +*/
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
	/*+ ------------------------------------------------------------ +*/
  
	// BEGIN PROPERTY: Differential Pressure Lower Limit
	/**
	 * Slot for the diffPressureLowerLimit property.
	 * @see #getDiffPressureLowerLimit
	 * @see #setDiffPressureLowerLimit
	 */
	public static final Property diffPressureLowerLimit = newProperty(12, 0.00, BFacets.make(BFacets.makeInt(UnitDatabase.getUnit("inches of water")), BFacets.make("min", BDouble.NEGATIVE_INFINITY, "max", BDouble.POSITIVE_INFINITY)));

	/**
	 * Get the diffPressureLowerLimit property.
	 * @see #diffPressureLowerLimit
	 */
	public double getDiffPressureLowerLimit() { return getDouble(diffPressureLowerLimit); }

	/**
	 * Set the diffPressureLowerLimit property.
	 * @see #diffPressureLowerLimit
	 */
	public void setDiffPressureLowerLimit(double v) { setDouble(diffPressureLowerLimit, v, null); }
	// END PROPERTY: diffPressureLowerLimit

	// BEGIN PROPERTY: Differential Pressure
	/**
	 * Slot for the differentialPressure property.
	 * @see #getDifferentialPressure
	 * @see #setDifferentialPressure
	 */
	public static final Property differentialPressure = newProperty(Flags.READONLY, 0.0, BFacets.make(BFacets.makeInt(UnitDatabase.getUnit("inches of water")), BFacets.make("min", BDouble.NEGATIVE_INFINITY, "max", BDouble.POSITIVE_INFINITY)));

	/**
	 * Get the differentialPressureproperty.
	 * @see #differentialPressure
	 */
	public double getDifferentialPressure() { return getDouble(differentialPressure); }

	/**
	 * Set the differentialPressureproperty.
	 * @see #differentialPressure 
	 */
	public void setDifferentialPressure(double v) { setDouble(differentialPressure, v, null); }
	// END PROPERTY: differentialPressure

	// BEGIN PROPERTY: Velocity Air Flow 
	/**
	 * Slot for the velocityAirFlow property.
	 * @see #getVelocityAirFlow 
	 * @see #setVelocityAirFlow 
	 */
	public static final Property velocityAirFlow = newProperty(Flags.HIDDEN | Flags.READONLY, 0.0, BFacets.make(BFacets.makeInt(UnitDatabase.getUnit("feet per minute")), BFacets.make("min", BDouble.NEGATIVE_INFINITY, "max", BDouble.POSITIVE_INFINITY)));

	/**
	 * Get the velocityAirFlowproperty.
	 * @see #velocityAirFlow
	 */
	public double getVelocityAirFlow() { return getDouble(velocityAirFlow); }

	/**
	 * Set the velocityAirFlow property.
	 * @see #velocityAirFlow 
	 */
	public void setVelocityAirFlow(double v) { setDouble(velocityAirFlow, v, null); }
	// END PROPERTY: velocityAirFlow

	// BEGIN PROPERTY: hysteresis
	/**
	* Slot for the hysteresis property.
	* @see #getHysteresis
	* @see #setHysteresis
	*/
	public static final Property hysteresis = newProperty(Flags.HIDDEN, false, BFacets.makeBoolean("Enabled","Disabled"));
 
	/**
	* Get the hysteresis property.
	* Checks the Hysteresis State
	* @see #hysteresis
	*/
	public boolean getHysteresis() { return getBoolean(hysteresis); }
 
	/**
	* Set the hysteresis property.
	* @see #hysteresis
	*/
	public void setHysteresis(boolean v) { setBoolean(hysteresis, v, null); }
	// END PROPERTY: hysteresis

	// BEGIN PROPERTY: hysteresisSize
	/**
	* Slot for the hysteresisSize property.
	* @see #getHysteresisSize
	* @see #setHysteresisSize
	*/
	public static final Property hysteresisSize = newProperty(Flags.HIDDEN, 10, null);
 
	/**
	* Get the hysteresisSize property.
	* Get the size of the Hysteresis Array
	* @see #hysteresisSize
	*/
	public int getHysteresisSize() { return getInt(hysteresisSize); }
 
	/**
	* Set the hysteresisSize property.
	* @see #hysteresisSize
	*/
	public void setHysteresisSize(int v) { setInt(hysteresisSize, v, null); }
	// END PROPERTY: hysteresisSize

	// BEGIN PROPERTY: cfm_1inch
	/**
	 * Slot for the cfm_1inch property.
	 * @see #getCfm_1inch
	 * @see #setCfm_1inch
	 */
	public static final Property cfm_1inch = newProperty(Flags.HIDDEN, 0.0, null);

	/**
	 * Get the cfm_1inch property.
	 * @see #cfm_1inch 
	 */
	public double getCfm_1inch() { return getDouble(cfm_1inch); }

	/**
	 * Set the cfm_1inch property.
	 * @see #cfm_1inch 
	 */
	public void setCfm_1inch(double v) { setDouble(cfm_1inch, v, null); }
	// END PROPERTY: cfm_1inch 

	// BEGIN PROPERTY: calibrationFactor
	/**
	 * Slot for the calibrationFactor property: the raw offset set by recalibrate.
	 * @see #getCalibrationFactor
	 * @see #setCalibrationFactor
	 */
	public static final Property calibrationFactor = newProperty(Flags.HIDDEN | Flags.READONLY, 0, null);

	/**
	 * Get the calibrationFactor property.
	 * @see #calibrationFactor
	 */
	public int getCalibrationFactor() { return getInt(calibrationFactor); }

	/**
	 * Set the calibrationFactor property.
	 * @see #calibrationFactor
	 */
	public void setCalibrationFactor(int v) { setInt(calibrationFactor, v, null); }
	// END PROPERTY: calibrationFactor

	// BEGIN ACTION: recalibrate
	/**
	 * Slot for the recalibrate action.
	 * @see #recalibrate()
	 */
	public static final Action recalibrate = newAction(Flags.HIDDEN, null);
  
	/**
	 * Invoke the recalibrate action.
	 * @see #recalibrate
	 */
	public void recalibrate() { invoke(recalibrate, null, null); }
	// END ACTION: recalibrate

	//////////////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the type for this object.
	 */
	public Type getType() { return TYPE; }

	/** The Type instance for this type. */
	public static final Type TYPE = Sys.loadType(BOnyxxVavPressureInputProxyExt.class);

	/*+ ------------------------------------------------------------ +*/
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	/*+ ------------------------------------------------------------ +*/

	/**
	 * Constructs a BOnyxxVAVPressureInputProxyExt object.
	 * The facets are set to inches of water.
	 * If no point type is set then it is set to be a pressure input
	 */
  public BOnyxxVavPressureInputProxyExt()
	{
		//If the facets have not been set to be in inches of water then set it to be inches of water
		if (getDeviceFacets().get("units", BNull.DEFAULT) != BUnit.getUnit("inches of water"))
		{
			// The unit check compares references, and any other device facets are replaced by
			// inches-of-water facets.
			setDeviceFacets(BFacets.makeInt(UnitDatabase.getUnit("inches of water")));
		}
		
		// Only a default point type is replaced, so a type that is already set is kept.
		if (getPointType().equals(BPointTypeEnum.DEFAULT))
		{
			setPointType(BPointTypeEnum.pressureInput);
		}
	}

	/**
	 * Started overriden to set up the hysteresis array and the parent point's CFM facets.
	 */  
	@Override
	public void started()
	throws Exception
	{
	  instantiateHysteresisArray();
	  super.started();
	  
	  // The parent point's facets are replaced with cubic-feet-per-minute facets whenever they
	  // carry a different unit, which drops any other facets it had.
	  if (getParentPoint().getFacets().get("units", BNull.DEFAULT) != BUnit.getUnit("cubic feet per minute"))
		{
	    getParentPoint().setFacets(BFacets.makeInt(UnitDatabase.getUnit("cubic feet per minute")));
		}
	}

	/**
	 * Changed overriden to rebuild the hysteresis array and pass the CFM value to the conversion.
	 */  
	@Override
	public void changed(Property p, Context c)
	{
	  // Changes made while stopped or while decoding are ignored, because started() builds the
	  // array anyway.
	  if (!isRunning() || c == Context.decoding) return;
 
	  if (p == hysteresisSize)
	  {
		// The array is cleared first because instantiateHysteresisArray returns early when one
		// already exists, and all stored readings are lost.
		hysteresisArray = null;
		instantiateHysteresisArray();
		BOnyxxNetwork.LOG.trace("Hysteresis array size was changed to " + getHysteresisSize() + " for point " + getParent().getDisplayName(null) + ".");
	  }
	  // cfm_1inch is copied into the conversion only when a BCfmAtOneInchWcConversion is attached.
	  // With any other conversion, changing the property has no effect.
	  if ( p == cfm_1inch )
	  {
		  BProxyConversion pc = this.getConversion();
		  if (pc instanceof BCfmAtOneInchWcConversion)
		  {
			  BCfmAtOneInchWcConversion conv = (BCfmAtOneInchWcConversion)pc;
			  conv.setcfm1inch(this.getCfm_1inch());
		  }
	  }
	  else return;
	}

	/**
	 * DoRecalibrate is run when the recalibration action is called.
	 */
  public void doRecalibrate( )
  {
	  // Zero the sensor: offset the present raw reading onto the zero pressure value
	  float value = (float) getRaw();
	  // This uses the same source value as convertReadValue, so the offset zeroes exactly what the
	  // next conversion would see.
	  if (getHysteresis())
		  value = (float) getHysteresisValue();
	  // The factor is computed from the uncorrected reading and replaces the old one, so
	  // recalibrating twice at the same reading gives the same factor. For example, raw 8300 gives
	  // 8191 - 8300 = -109, and convertReadValue then sees 8191, which is 0.00 inWc.
	  setCalibrationFactor(Math.round(ZERO_DELTA_PRESSURE - value));
  }

  /**
   * Check if correct conversion is being used, the conversion objects initial fields do not equal 0 before reading.
   * Calls convertReadValue if everything is correct
   */
	@Override
	public void readFile()
	{
		//Verify/Warning user can't convert with wrong conversion object
		BProxyConversion pc = this.getConversion();
		// The conversion is checked before the file is read, so a zero setting fails the read
		// without reading the value file or touching the hysteresis window.
		if (pc instanceof BCfmAtOneInchWcConversion)
		{
			BCfmAtOneInchWcConversion conv = (BCfmAtOneInchWcConversion)pc;
			if (conv.getcfm1inch() == 0.0)
			{
				readFail("CFM Value needs set in conversion!  Currently set at 0");
				return;
			}
		}
		else if (pc instanceof BKFactorConversion)
		{
			//Verify they're not trying to divide by 0
			BKFactorConversion conv = (BKFactorConversion)pc;
			if ((conv.getK_factor() == 0.0) || (conv.getCrossSectional() == 0.0))
			{
				readFail("K-Factor or Cross-Sectional Area values need set in conversion!  Currently one or both are set at 0");
				return;
			}
		}
		else
		{
		  // A conversion of any other type fails every read.
		  readFail("Incorrect Conversion Used!");
		  return;
		}
		
	  float raw = 0;
	  try
	  {
	    String valueFileValue = "";
	    valueFileValue = OnyxxFileAccess.FileIO(getFullPointPath(),"value", "", false);
	    // Non-numeric content goes to the non-IO branch, where it is traced and the read fails
	    // without a device check.
	    raw = Float.parseFloat(valueFileValue);
	
	    // An over-range reading becomes 0 and is stored and averaged as 0. With calibration 0 it
	    // converts to -2.0 inWc, which the default lower limit of 0.00 turns into 0.
	    raw = checkRawValuePressure(raw);
	    setRaw(raw);
	    addHysteresisValue(raw);
	  }
	  catch (Exception e)
	  {
	    // Only IO errors are logged as errors and make the device check itself.
	    if (e instanceof IOException)
	    {
	      BOnyxxNetwork.COMM_LOG.error("VAV Pressure Input Read Error\n\t\tSlot Path: " + getSlotPath() + "\n\t\tPoint Path:  " + getFullPointPath()+ "",e);
	      readFail(e.getMessage());
	      getOnyxxDevice().checkDevice();
	    }
	    else
	    {
	      BOnyxxNetwork.COMM_LOG.trace(e.getMessage());
	      readFail(e.getMessage());
	    }
	    return;
	  }
	
	 	//convertReadValue applies the hysteresis value when enabled
	  readOk(new BStatusNumeric(convertReadValue()));
	 
	}
	
	/**
	 * Check the value that is stored in the value file
	 * In the case that it is over the 14-bit limit (16383), set it to 0
	 * since there isn't enough information to report a valid value.
	 * 
	 * @param x the value from the value file
	 * @return x the checked value
	 */
	private float checkRawValuePressure(float x)
	{   
	  if (x > 16383 )
	    x = 0;
	  return x;
	}
	 
	/**
	 * Remove white spaces in a string
	 * 
	 * @param s the String to remove values from
	 * @return withoutspaces
	 */
	public static String removeSpace(String s)
	{
	  String withoutspaces = "";
	
	  for (int i = 0; i < s.length(); i++)
	  {
	    if (s.charAt(i) != ' ')
	    {
	        withoutspaces = withoutspaces + s.charAt(i);
	    }
	  }
	  return withoutspaces;
	}

	/**
   * Takes the raw value (or the hysteresis average if it is enabled), applies the calibration factor
   * and translates it into a differential pressure in inches of water column.
   * Sets: the differential pressure field of this class
   * 
   * @return diffPressure the new value of the differential pressure field of this class
   */
  public double convertReadValue()
  {
    float value = (float) getRaw();			//New raw value is delivered immediately 
    float diffPressure = 0;
    
    if (getHysteresis())
    	value = (float) getHysteresisValue();
    
    // The offset is applied before clamping, so the corrected value always ends up within 0 to
    // 16383.
    value += (float) getCalibrationFactor();		//Raw value may have offset based on calibration factor
    
    // Clamp to the sensor's 14-bit range
    if (value > 16383)
    	value = 16383;
    
    if (value < 0)
    	value = 0;
    							
// 	delta pressure = (integer value - 8191) * 2.0 / 8191 inWc, with 8191 = 0.00 inWc
    
    diffPressure = (value - ZERO_DELTA_PRESSURE) * (MAX_WATER_COLUMN / 8191.0f);		//Calculate the differential pressure
  
    //Set the information into the BOnyxxVavPressureInputProxyExt Object for use elsewhere
	// Apply the lower limit to the differential pressure
    if (diffPressure < getDiffPressureLowerLimit())
    	diffPressure = 0;
    // The result is in inWc: raw 12286 with calibration 0 gives (12286 - 8191) * 2 / 8191, about
    // 1.0. The clamp limits it to -2.0 through about 2.0002. A value below the lower limit becomes
    // 0, not the limit itself. Every call writes the property.
    setDifferentialPressure(diffPressure);
    
    return (diffPressure);
  }
  
	/*
	 * Hysteresis methods
	 */
  
	 protected void instantiateHysteresisArray()
	{
	// Check to see if it has already been created
	// if is hasn't been created then create an instance of it
	if (hysteresisArray != null)
	 return;
	  
	// Create an array of Float Objects
	hysteresisArray = new Float[getHysteresisSize()];
	// Clear out the array by making all values = to null
	for (int x = 0; x < getHysteresisSize(); x++)
	{
	 hysteresisArray[x] = null;
	}
	currentHysteresisIndex = 0;
	}
	
	// Values fill from index 0 without gaps, so the first null marks the end of the valid ones. An
	// empty window returns 0.
	protected double getHysteresisValue()
	{
	 double totalSum = 0.0;
	 int x = 0;
	  
	 // Find Out How many valid values in the array
	 for (x = 0; x < getHysteresisSize(); x++)
	 {
	   if (hysteresisArray[x] == null)
	     break;
	     
	   totalSum += hysteresisArray[x].doubleValue();
	 }
	  
	 // Avoid divide by zero
	 if (x == 0)
	   return totalSum;
	 
	 return (totalSum / x);
	}
	
	protected void addHysteresisValue(float value)
	{
	// The index wraps after the last slot. With hysteresisSize 0 this store throws, and readFile
	// reports a failed read.
	hysteresisArray[currentHysteresisIndex] = new Float(value);
	currentHysteresisIndex++;
	if (currentHysteresisIndex >= getHysteresisSize())
	 currentHysteresisIndex = 0;
	}

	//Instance Fields
	protected Float[] hysteresisArray = null;
	protected int currentHysteresisIndex;
  
	//Constants
	protected static final float EQUATION_CONSTANT = 4005.0f;
	// Each raw count is 2.0 / 8191 inWc, about 0.000244.
	protected static final int ZERO_DELTA_PRESSURE = 8191;			//In INT value, value of 8191 corresponds to pressure value of 0 inches water column
	protected static final float MAX_WATER_COLUMN = 2.0f;			//inches water column
	
/*
 * Set up COMM Log
 */

  public static Log COMM_LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName() + "Comm");

} // End class definition
