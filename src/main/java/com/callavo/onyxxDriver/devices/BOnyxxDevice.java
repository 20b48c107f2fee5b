/*
 * Represents one Onyxx device, whose health is judged by reading files kept in a device directory
 * under the network path. doPing reads a ping_status file there, which holds a runtime and a ping
 * value, and reports the result through pingOk or pingFail. Starting the component, or changing
 * devicePath, refreshes the network's view of the device, the LocalDevice flag and the ping. A
 * devicePath change also makes each Onyxx proxy under points rewrite its file. checkDevice
 * separately counts consecutive checks that find no directory and faults the device on the second.
 * The last runtime read is kept between pings so a fresh ping file can be told from a stale one.
 */
package com.callavo.onyxxDriver.devices;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.point.BOnyxxPointDeviceExt;
import com.callavo.onyxxDriver.point.BOnyxxProxyExt;
import com.tridium.ndriver.BNDevice;
import com.tridium.ndriver.util.SfUtil;

import java.io.File;

import javax.baja.control.BControlPoint;
import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Onyxx Device Class
 */
@NiagaraType
/*
 Onyxx Device Class.
 
 This class contains functionality for how to check for device issues.  Namely, if there's an issue with the ping file, 
 check for directory path and put the device in fault if it goes down a certain number of times.
 
 */
@NiagaraProperties({
  @NiagaraProperty(
    name = "points",
    type = "BOnyxxPointDeviceExt",
    defaultValue = "new BOnyxxPointDeviceExt()"
  ),
  @NiagaraProperty(
    name = "devicePath",
    type = "String",
    defaultValue = "",
    facets = {@Facet("SfUtil.incl(SfUtil.MGR_EDIT)")})
    ,
  @NiagaraProperty(
    name = "LocalDevice",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.READONLY | Flags.HIDDEN,
    facets = @Facet("BFacets.makeBoolean(\"True\", \"False\")")
  )
}
)
public class BOnyxxDevice extends BNDevice
{

  ////////////////////////////////////////////////////////////////
  // Points
  ////////////////////////////////////////////////////////////////

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.callavo.onyxxDriver.devices.BOnyxxDevice(2979906276)1.0$ @*/

  //-----------------Points-------------------------

	/**
	 * Slot for the {@code status} property.
	 */
	public static final Property status = newProperty(75, BStatus.ok, SfUtil.incl("ed.ro"));

  /**
	  * Slot for the {@code points} property.
	  * @see #getPoints
	  * @see #setPoints
	  */
	public static final Property points = newProperty(0, new BOnyxxPointDeviceExt(), null);
	
	/**
	 * Get the {@code points} property.
	 * @see #points
	 */
	public BOnyxxPointDeviceExt getPoints() { return (BOnyxxPointDeviceExt)get(points); }
	
	/**
	 * Set the {@code points} property.
	 * @see #points
	 */
	public void setPoints(BOnyxxPointDeviceExt v) { set(points,v,null); }
	 
	/**
	 * Slot for the {@code Device Path} property.
	 * @see #getDevicePath
	 * @see #setDevicePath
	 */
	public static final Property devicePath = newProperty(0, "", SfUtil.incl("ed"));
		
		/**
	 * Get the {@code Device Path} property.
	 * @see #devicePath
	 * @see #setDevicePath
	 */
	public String getDevicePath() { return getString(devicePath); }
		
		/**
	 * Set the {@code Device Path} property.
	 * @see #devicePath
	 * @see #getDevicePath
	 */
	public void setDevicePath(String v) { setString(devicePath,v,null); }

    
	/**
	 * Device Local or Global ?
	 */
     
	public static final Property LocalDevice = newProperty(Flags.HIDDEN | Flags.READONLY, false, BFacets.makeBoolean("True","False"));
    
          
	/**
	 * Get the {@code LocalDevice property}.
	 * @see #LocalDevice
	 */

	public boolean getLocalDevice() { return getBoolean(LocalDevice); }
        
	/**
	 * Set the {@code LocalDevice} property.
	 * @see #LocalDevice
	 */
	public void setLocalDevice(boolean v) { setBoolean(LocalDevice,v,null); }

  //-----------------Points-------------------------
  
	////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
	@Override public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOnyxxDevice.class);
	
	///////////////////////////////////////////////////////////////
	// Associations
	///////////////////////////////////////////////////////////////
    @Override
	public Type getNetworkType() { return BOnyxxNetwork.TYPE; } /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  
  
	@Override
	public void started() throws Exception
	{
		super.started();
		
		// The network is told about the device before the local flag and the ping are worked out,
		// matching the order used when devicePath changes.
		getOnyxxNetwork().deviceChanged(this);
                          
                // LocalDevice is true only when the network's parsed host ID equals this device's
                // CAN bus ID and the device is not an XM34. For example, host ID "12" with
                // devicePath "onyxx_12" gives true for a plain device but false for an XM34.
                setLocalDevice(getOnyxxNetwork().parseHostID().equals(getCanbusID()) && !getType().equals(BOnyxxXm34Device.TYPE));
	  
		// Unlike in changed, an exception thrown here, such as an unparseable ping value, is not
		// caught and leaves started.
		doPing();
	
	}

	@Override
	public void changed(Property prop, Context cx) {
		super.changed(prop, cx);
                              
		// Changes that arrive before the component is running are ignored, so no network call,
		// ping or file write happens then.
		if(!isRunning()){
		    return;
		}
                
		if(prop == devicePath){
			getOnyxxNetwork().deviceChanged(this);
                        validateDevicePath(); 
                        
                        // The same rule as in started is applied again, so the flag follows the
                        // new path.
                        if((getOnyxxNetwork().parseHostID().equals(getCanbusID())) && (!getType().equals(BOnyxxXm34Device.TYPE))){
                           setLocalDevice(true);   
                        }
                        else {
                           setLocalDevice(false);                          
                        }

			// The ping is skipped while isConfigFault holds. Exceptions from doPing are logged
			// rather than propagated, so the point files below are still rewritten.
			if (!isConfigFault()){
				try
				{
                                    doPing();                                                             
				}
				catch (Exception e)
				{
					LOG.error("deviceChanged: " + e.getMessage(), e);
				}
			}  
                        
                 //If path changes, make sure to tell points          
                 BOnyxxPointDeviceExt pde = getPoints();
                 // Only direct children of the points extension are visited, so points inside
                 // folders under it are not rewritten. Only control points whose proxy is a
                 // BOnyxxProxyExt get writeFile, and this runs even when the ping was skipped.
                 BComponent[] c = pde.getChildComponents();
                        for (int i = 0; i < c.length; i++) {
                        if(c[i] instanceof BControlPoint){
                          if (((BControlPoint) c[i]).getProxyExt() instanceof BOnyxxProxyExt){
                              BOnyxxProxyExt pext = (BOnyxxProxyExt) ((BControlPoint) c[i]).getProxyExt();
                              pext.writeFile();
                          }
                        }
                 }
		}
            

	}
	
        // Only warns and leaves the stored path unchanged; the other path helpers add the missing
        // slash themselves through checkTrailSlash.
        public void validateDevicePath(){
             String devicePath = getDevicePath();
            if(!devicePath.endsWith("/")){
            LOG.warning("Device path " + devicePath + " is missing trailing slash.");
            }   
        }
        
        // Appends one slash when it is missing: "dev" gives "dev/", and "dev/" stays as it is. A
        // null path throws NullPointerException.
        public static String checkTrailSlash(String pathStr){
            if(!pathStr.endsWith("/")){
            pathStr = pathStr +"/";
            }
            
            return pathStr;
	}
	
	// True only for a fault confined to the device: the device is in fault, the fault is not
	// fatal, and the network is not in fault. Every other combination, a healthy device included,
	// gives false.
	public boolean isConfigFault(){
		
		boolean isFault = false;
		
		if (isFault()){
			if (!isFatalFault()){
				if (!getNetwork().isFault()){
					isFault = true;
				}	
			}			
		}
		
		return isFault;
	}
		
        // The outcome is a pingOk or pingFail call, plus an ok status on success; nothing is
        // returned.
        public void doPing(){ 

            // The runtime is captured before the read because readPingFile overwrites
            // devicePingStatusRuntime as a side effect. Comparing the two afterwards shows whether
            // the file's runtime field changed since the previous read.
            long previousRuntime = devicePingStatusRuntime;
            long pingTime = readPingFile();
      
            // -1 covers both a file that cannot be read and text without a usable comma layout.
            if (pingTime == -1)
            {
                BOnyxxNetwork.COMM_LOG.trace("System Error.  No Ping File found!");
                pingFail("Ping File Not Found"); 
                return;
            }
            
            // The first way to success needs a value below PING_MAX (4999 passes, 5000 fails) and
            // a changed runtime. The field starts at -1, so a first read of "12345,200" passes.
            // Reading the same file again leaves the runtime at 12345 and falls through to the
            // network check.
            if ((pingTime < PING_MAX) && (previousRuntime != devicePingStatusRuntime))
            {
                // success, 
                BOnyxxNetwork.COMM_LOG.trace("Onyxx Device Ping:  " + getDisplayName(null) + " is up");
                setStatus(BStatus.ok);
                pingOk();
                return;
            }
            else
            {
                // Any network status other than 1 is reported as the network being down, and the
                // file is not read again.
                if (getOnyxxNetwork().getNetworkStatus() == 1)
                {
                    // The second read checks only the value against PING_MAX, so an unchanged
                    // runtime is accepted here. This read also overwrites devicePingStatusRuntime
                    // again.
                    pingTime = readPingFile();
                    if ((pingTime != -1) && (pingTime < PING_MAX))
                    {
                     BOnyxxNetwork.COMM_LOG.trace("Onyxx Device Ping:  " + getDisplayName(null) + " is up");
                     setStatus(BStatus.ok);
                     pingOk(); 
                     return;
                    }
                    else
                    {
                       pingFail("No Communication with device.  Was device removed from network?  Unpowered?");
                       BOnyxxNetwork.COMM_LOG.trace(getDisplayName(null) +" has stopped communicating.\n\t\tEnsure device is powered and gray network cable is plugged in to all devices.\n\t\tIssue is not with Onyxx Network");
                       return;
                    }

                }
                else
                {
                   pingFail("Onyxx Network is Down");
                   return;
                }// Network is Down!
            }  

        }
	
	//Reads ping file.  Ping file contains the runtime and the time of the last ping.  Returns -1 if the file cannot be read.
        public long readPingFile(){
                
            // The value after the comma is returned, and the part before it is stored in
            // devicePingStatusRuntime for the freshness check in doPing.
            String textValue = "";
            long currentPingValue = 0;

            try 
            {
                 textValue = OnyxxFileAccess.FileIO(getFullDevicePath(), getPingFileName(), "", false);      
            } 
            catch (Exception e) 
            {
                BOnyxxNetwork.COMM_LOG.trace("Error when reading Ping file: ", e);
                return -1;
            }
            // Nothing to parse (empty, truncated or no comma): report the ping file as missing
            if (textValue.indexOf(",") < 1 || textValue.endsWith(","))
                return -1;
            
            //Systems from 1.0.2 on write the full runtime before the comma; older ones the last 9 characters.
            String VERSION_WITH_CHANGE = "1.0.2";
            String currentVersion = getOnyxxNetwork().getOnyxxSystemVersion();
            long numVerWithCorrection = getOnyxxNetwork().numericConvertFirmwareVersion (VERSION_WITH_CHANGE);
            long numCurVersion = getOnyxxNetwork().numericConvertFirmwareVersion (currentVersion);
            
            // Firmware at or above 1.0.2, as numbered by the network's conversion, uses everything
            // before the comma. Older firmware uses the nine characters just before the comma, so
            // its text needs at least nine characters there or substring throws. For example,
            // "99000012345,200" gives 99000012345 on new firmware but 12345 on old.
            if (numCurVersion >= numVerWithCorrection)
            {
                devicePingStatusRuntime = Long.parseLong(textValue.substring(0, textValue.indexOf(",")));
            }
            else
            {
                devicePingStatusRuntime = Long.parseLong(textValue.substring(textValue.indexOf(",") -9, textValue.indexOf(",")));  
            }
                
            // Everything after the first comma must parse as a long. Text such as "12,3,4", or a
            // value with a trailing newline, makes Long.parseLong throw NumberFormatException, and
            // this method does not catch it.
            currentPingValue = Long.parseLong(textValue.substring(textValue.indexOf(",") +1));

            return currentPingValue;
        }

        
         /********************************************************************************************
         * Methods to help facilitate status and updates of the device nodes.   
         ********************************************************************************************/
	 
        /*
	 * checkDevice puts the device in fault once its directory has been missing two checks in a row.
	 */
	public void checkDevice(){
            
         try {          
                    // The directory is resolved as devicePath relative to the network path. Any
                    // exception is only logged and leaves the count and the status untouched.
                    File devDir = new File(getOnyxxNetwork().getNetworkPath(), getDevicePath());
                    if (devDir.exists() || devDir.isDirectory())
                    {
                        LOG.trace("Device Check:  Device Directory Found.  readFaultCount reset to 0.");
                        readFaultCount = 0;
                    }
                    else
                    {
                        LOG.trace("Device Check: Device Directory not Found.  readFaultCount incremented");
                        readFaultCount = readFaultCount +1;
                    }
                    
                    // Trace: two missing checks raise the count to 2 and fault the device. A found
                    // directory resets the count to 0 but does not clear the fault, because the
                    // else branch only rewrites the current status; the setStatus(ok) in doPing is
                    // what restores it.
                    if (readFaultCount >= 2)
                    {
                        BOnyxxNetwork.COMM_LOG.trace("Device Check:  failed 2 or more times.  Putting device in Fault");
                        setStatus(BStatus.fault);
                    }
                    else
                    {
                        setStatus(getStatus());
                    }
                   
		} 
                catch (Exception e)
		  {
                        BOnyxxNetwork.COMM_LOG.trace("Checking Device failed", e);
		  }
    }
    
    
    // Takes the text between the first underscore and the final slash: "onyxx_12" becomes
    // "onyxx_12/" and gives "12". With no underscore, indexOf returns -1, so "dev" gives "dev".
    public String getCanbusID(){
	
        String devicePath = getDevicePath();
        devicePath = checkTrailSlash(devicePath);
        return devicePath.substring(devicePath.indexOf("_") + 1, devicePath.length() - 1);
    }
    
    // Both parts get a trailing slash before joining: network path "/data" and device path
    // "onyxx_12" give "/data/onyxx_12/".
    public String getFullDevicePath(){
	
        String devicePath = getDevicePath();
	String networkPath = getOnyxxNetwork().getNetworkPath();
        
        devicePath = checkTrailSlash(devicePath);
        networkPath = checkTrailSlash(networkPath);
        
	return (networkPath + devicePath);
    }
    
    public long getPingMax(){
	return PING_MAX;
    }
	
	public String getPingFileName(){
		return PING_FILE_NAME;
	}
	
	public final BOnyxxNetwork getOnyxxNetwork(){
		return (BOnyxxNetwork)getNetwork();		
	}    
	////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////
 
  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName());
    
    private static final String PING_FILE_NAME = "ping_status";
    // Exclusive upper bound for the ping value in doPing, also exposed through getPingMax.
    private static final long PING_MAX = 5000;
    // Runtime from the last parsed ping file. It is -1 until a read parses, so the first
    // successful read counts as changed unless the file itself holds -1.
    private long devicePingStatusRuntime = -1;
    // Counts consecutive checkDevice calls that found no directory; only a found directory resets
    // it.
    private int readFaultCount = 0;
  
	/////////////////////////////////////////////////////////
}
