package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.enums.BPointTypeEnum;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import java.io.IOException;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base proxy extension for universal inputs. Writes the input mode file
 * and reads the input value, optionally averaged over a hysteresis window.
 */

@NiagaraType

@NiagaraProperties
({
// When hysteresis is enabled, readFile uses the mean of the last hysteresisSize raw readings
// instead of only the newest one.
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
)
})
public abstract class BOnyxxUniversalInputProxyExt  
  extends BOnyxxProxyExt
  implements BIOnyxxWritable
{ 

  
  /*+ ------------------------------------------------------------ +*/
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*+ ------------------------------------------------------------ +*/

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
  
  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Returns the type for this object.
   */
  public Type getType() { return TYPE; }
  
  /** The Type instance for this type. */
  public static final Type TYPE = Sys.loadType(BOnyxxUniversalInputProxyExt.class);
  
  /*+ ------------------------------------------------------------ +*/
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  /*+ ------------------------------------------------------------ +*/
  
  /**
   * Started overridden to set up the hysteresis array and write the mode file.
   */    
  @Override
  public void started()
    throws Exception
  {
    // The array is built before super.started() because addHysteresisValue indexes it without a
    // null check, so it must exist before the first read.
    instantiateHysteresisArray();
    super.started();
    
    writeFile();
  }
  
  /**
   * Changed overridden to rebuild the hysteresis array on size changes
   * and rewrite the mode file on status changes.
   */  
  @Override
  public void changed(Property p, Context c)
  {
    // Changes made while stopped or while decoding are ignored, because started() builds the array
    // and writes the mode file anyway.
    if (!isRunning() || c == Context.decoding) return;

    if (p == hysteresisSize)
    {
        // The array is cleared first because instantiateHysteresisArray returns early when one
        // already exists. The rebuild also drops every stored reading.
        hysteresisArray = null;
        instantiateHysteresisArray();
        BOnyxxNetwork.LOG.trace("Hysteresis array size was changed to " + getHysteresisSize() + " for point " + getParent().getDisplayName(null) + ".");
    }

		if (p == status)
		{
			// The mode file is rewritten only when the status is ok, not on every status change.
			if (getStatus().equals(BStatus.ok)) {writeFile();}
			BOnyxxNetwork.LOG.trace("Re-wrote Mode file for point " + getParent().getDisplayName(null) + ".");
		} 
    else return;
  }
  
  @Override
  public String getOutputFilename()
  {
    return "mode";
  }

  @Override
  public String getStringValue()
  {
    // The mode name is lower-cased and stripped of spaces, so a name "Ab Cd" is written as "abcd".
    String mode = getPointType().getUniversalMode().toString().toLowerCase();
    mode = removeSpace(mode);

    return mode;  
  }  
 
  @Override
  public void readFile()
  {
    float raw = 0;
    try
    {
      String valueFileValue = "";
      valueFileValue = OnyxxFileAccess.FileIO(getFullPointPath(),"value", "", false);
      // Content that does not parse goes to the non-IO branch, where it is traced and the read
      // fails without a device check.
      raw = Float.parseFloat(valueFileValue);

      //Resistive pulse inputs skip the 12-bit range check
      if (!getPointType().equals(BPointTypeEnum.resistivePulseInput) )
        raw = checkRawValue(raw);
      // The stored raw value is the range-checked one, and the same value goes into the hysteresis
      // window.
      setRaw(raw);
      addHysteresisValue(raw);
    }
    catch (Exception e)
    {
      // Only IO errors are logged as errors and make the device check itself.
      if (e instanceof IOException)
      {
        BOnyxxNetwork.COMM_LOG.error("Universal Input Read Error\n\t\tSlot Path: " + getSlotPath() + "\n\t\tPoint Path:  " + getFullPointPath()+ "",e);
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
    float valueToUtilize = raw;
    if (getHysteresis())
      valueToUtilize = (float)getHysteresisValue();

    // Order matters here: boolean and counter subclasses are matched first. Every other subclass
    // must implement BIOnyxxConvertedInput, and that cast sits outside the try.
    if (this instanceof BOnyxxBooleanInputProxyExt)
    {
    	// When the type name contains "Resistive" past its first character, the comparison is
    	// inverted and a value below the threshold reads true.
    	if (getPointType().toString().indexOf("Resistive")>0)
    		readOk(new BStatusBoolean(valueToUtilize < ((BOnyxxBooleanInputProxyExt)this).getBooleanThreshold()));
    	else
        readOk(new BStatusBoolean(valueToUtilize > ((BOnyxxBooleanInputProxyExt)this).getBooleanThreshold()));
    }
    else if (this instanceof BOnyxxCounterInputProxyExt)
    {
      // Counters report the latest raw value, and the hysteresis average is never used.
      readOk(new BStatusNumeric(getRaw()));
    }
    else
    {
      readOk(new BStatusNumeric(((BIOnyxxConvertedInput)this).convertReadValue()));
    }
  }
 
  private float checkRawValue(float x)
  {   
    // Readings above 4095, the 12-bit maximum, are reported as 0.
    if (x > 4095 )
      x = 0;
    return x;
  }
  
  private float checkRawValuePressure(float x)
  {   
    if (x > 16383 )
      x = 0;
    return x;
  }

  // Only the space character is removed, so tabs and other whitespace stay.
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
  
  // Values fill from index 0 without gaps, so the first null marks the end of the valid ones. With
  // readings 100, 200 and 300 in a window of 10, the result is 200. An empty window returns 0.
  protected double getHysteresisValue()
  {
    double totalSum = 0.0;
    int x=0;
    
    // Find Out How many valid values in the array
    for (x=0; x<getHysteresisSize(); x++)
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
    // With hysteresisSize 0 the array is empty, so this store throws and readFile reports a failed
    // read.
    hysteresisArray[currentHysteresisIndex] = new Float(value);
    // The index wraps to 0 after the last slot, so once the window is full the oldest reading is
    // overwritten.
    currentHysteresisIndex++;
    if (currentHysteresisIndex >= getHysteresisSize())
      currentHysteresisIndex = 0;
  }

  protected Float[] hysteresisArray = null;
  protected int currentHysteresisIndex;

  private void runModeCanMsg()
  {
    String address = "";
    String service = "";
    String command = "";
    String payload = "";

    String CAN_CHIP5_SERVICE = "05";
    String CAN_CHIP6_SERVICE = "06";
    String CAN_MODE_COMMAND = "02";
    String CAN_RESISTANCE_VALUE = "00";
    String CAN_NONRESISTANCE_VALUE = "01";

    if (getPortAddress() >= 1 && getPortAddress() <= 16)
    {
      address = getOnyxxDevice().getCanbusID();

      if (getPortAddress() <= 8)
        service = CAN_CHIP5_SERVICE;
      else
        service = CAN_CHIP6_SERVICE;

      command = CAN_MODE_COMMAND;

      String channel = getCanChannelAsString();
      String modeValue = "";
      if (getPointType().toString().toLowerCase().indexOf("resistive") >= 0)
      {
        modeValue = CAN_RESISTANCE_VALUE;
        BOnyxxNetwork.COMM_LOG.trace("Can message built for resistive point");
      }
      else
      {
        modeValue = CAN_NONRESISTANCE_VALUE;
        BOnyxxNetwork.COMM_LOG.trace("Can message built for non-resistive point");
      }

      payload = channel + modeValue;

      BOnyxxNetwork.COMM_LOG.trace("Can message sent based off mode type");
      
      getOnyxxNetwork().doSendOnyxxMessage(address, service, command, payload);
    }
    else
    {
      BOnyxxNetwork.COMM_LOG.trace("Unable to set the canbus mode value.  Invalid Port Address number.\n" +
                                "Port Address value: " + getPortAddress());
    }
  }
  
  private String getCanChannelAsString()
  {
    String channel = "";

    if (getPortAddress() >= 1 && getPortAddress() <= 16)
    {
     
      if (getPortAddress() < 16)
      {
        channel = "0" + Integer.toHexString(getPortAddress());
      }
      else
      {
        channel = Integer.toHexString(getPortAddress());
      }

      return channel;
    }
    else
    {
      BOnyxxNetwork.COMM_LOG.trace("Unable to set the canbus mode value.  Invalid Port Address number.\n" +
                                "Port Address value: " + getPortAddress());
      return "";
    }
  }
}
