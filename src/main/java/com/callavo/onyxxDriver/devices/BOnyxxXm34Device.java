/*
 * Extends the Onyxx device with a Versioning component that holds one firmware version string per
 * chip. Each ping first reads a version file from each of five subsystem folders under the device
 * directory into Versioning, then runs the base ping. checkXMUpdateNeed compares the stored
 * strings with the expected versions declared here and appends one UpdateParams for each
 * mismatching chip to a list supplied by the caller. The base class never marks this type as a
 * local device.
 */
package com.callavo.onyxxDriver.devices;

import com.callavo.onyxxDriver.devices.versioning.BOnyxxXm34FirmwareVersion;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.update.UpdateParams;
import com.tridium.ndriver.util.SfUtil;

import java.util.ArrayList;

import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(
  name = "Versioning",
  type = "BOnyxxXm34FirmwareVersion",
  defaultValue = "new BOnyxxXm34FirmwareVersion()"
)
public class BOnyxxXm34Device extends BOnyxxDevice
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.callavo.onyxxDriver.devices.BOnyxxXm34Device(3124455047)1.0$ @*/

  //-----------------Points-------------------------

  /**
   * Slot for the {@code status} property.
   */
  public static final Property status = newProperty(75, BStatus.ok, SfUtil.incl("ed.ro"));

  /**
   * Slot for the {@code Versioning} property.
   * @see #getVersioning
   * @see #setVersioning
   */
  public static final Property Versioning = newProperty(0, new BOnyxxXm34FirmwareVersion(), null);

  /**
   * Get the {@code Versioning} property.
   * @see #Versioning
   */
  public BOnyxxXm34FirmwareVersion getVersioning() { return (BOnyxxXm34FirmwareVersion)get(Versioning); }

  /**
   * Set the {@code Versioning} property.
   * @see #Versioning
   */
  public void setVersioning(BOnyxxXm34FirmwareVersion v) { set(Versioning, v, null); }

  //-----------------Points-------------------------
	
	////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
	  
	@Override public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOnyxxXm34Device.class); /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	  

	@Override
	public void started() throws Exception
	{
		super.started();
		// super.started already pings through this class's doPing override, so startup reads the
		// firmware files and the ping file twice.
		doPing();
	}


   @Override
   public void changed(Property prop, Context cx) {
      super.changed(prop, cx);
   }
  
   @Override
   public void doPing(){
     //Populate the firmware versions before pinging.  
     populateFirmwareVersion(LED_CHIP);
     populateFirmwareVersion(DO_CHIP);
     populateFirmwareVersion(AO_CHIP);
     populateFirmwareVersion(UI18_CHIP);
     populateFirmwareVersion(UI916_CHIP);
     // The versions are read in a fixed order on every ping, before the ping file, so Versioning
     // is refreshed even when the ping then fails.
     super.doPing();         
   }

    /**
     * The folder is the network path plus the device path, each given a trailing slash, then the
     * subsystem folder. For example, "/data" and "onyxx_12" with LED_CHIP read the file "version"
     * in "/data/onyxx_12/ld_subsystem/".
     */
    private void populateFirmwareVersion(int chip) {
     
        // This value stays when a read fails. It equals none of the expected versions, so a field
        // set from a failed read is always listed by checkXMUpdateNeed.
        String fw_version = "0.0.9";
        String devicePath = getDevicePath();
	String networkPath = getOnyxxNetwork().getNetworkPath();

        devicePath = checkTrailSlash(devicePath);
        networkPath = checkTrailSlash(networkPath);
                           
        try
        { 
           switch (chip) {
            case LED_CHIP:
                fw_version = OnyxxFileAccess.FileIO(networkPath+devicePath + LED_SUBSYSTEM_PATH, "version", "", false);
                break; 
            case DO_CHIP:
                fw_version = OnyxxFileAccess.FileIO(networkPath+devicePath + AO_SUBSYSTEM_PATH, "version", "", false);
                break;    
            case AO_CHIP:
                fw_version = OnyxxFileAccess.FileIO(networkPath+devicePath + DO_SUBSYSTEM_PATH, "version", "", false);
                break;
            case UI18_CHIP:
                fw_version = OnyxxFileAccess.FileIO(networkPath+devicePath + UI18_SUBSYSTEM_PATH, "version", "", false);
                break;
            case UI916_CHIP:
                fw_version = OnyxxFileAccess.FileIO(networkPath+devicePath + UI916_SUBSYSTEM_PATH, "version", "", false);
                break;
              
            // An unknown code only logs; the finally switch has no default, so Versioning is left
            // unchanged.
            default:
                getLog().trace("Could not retrieve Device Firmware Versioning for " + chip + ".  Unknown chip type!");
                    break; 
           }                                    
        } 
        catch(Exception e)
        {
            fw_version = "0.0.9";
        }
        finally
        {
           // This runs after both the read and the catch, so each of the five known chips gets a
           // value stored on every ping, failed reads included.
           switch (chip) {
                case LED_CHIP:
                    getVersioning().setLedFirmwareVersion(fw_version);
                    break; 
                case DO_CHIP:
                    getVersioning().setAnalogOutputFirmwareVersion(fw_version);
                    break;
                case AO_CHIP:
                    getVersioning().setDigitalOutputFirmwareVersion(fw_version);
                    break;
                case UI18_CHIP:
                    getVersioning().setUniversalInputFirmwareVersion_LowerPorts(fw_version);
                    break;
                case UI916_CHIP:
                    getVersioning().setUniversalInputFirmwareVersion_HigherPorts(fw_version);
                    break;
           } 
        }

    }
    
    /**
     * Appends to the caller's list without clearing it, adding at most five entries. Each entry
     * carries this type's name, the CAN bus ID from devicePath and the chip code. Matching is
     * exact string equality, so "1.0.8" matches LED_FIRMWARE_XM but "1.0.8 " does not.
     */
    public void checkXMUpdateNeed(ArrayList<UpdateParams> al)
    {
        if (!getVersioning().getLedFirmwareVersion().equals(LED_FIRMWARE_XM))
        {
            UpdateParams up = new UpdateParams(TYPE.toString(), this.getCanbusID(), LED_CHIP);
            al.add(up);
        }
        
        if (!getVersioning().getDigitalOutputFirmwareVersion().equals(DO_FIRMWARE_XM))
        {
            UpdateParams up = new UpdateParams(TYPE.toString(), this.getCanbusID(), DO_CHIP);
            al.add(up);
        }
        
        if (!getVersioning().getAnalogOutputFirmwareVersion().equals(AO_FIRMWARE_XM))
        {
            UpdateParams up = new UpdateParams(TYPE.toString(), this.getCanbusID(), AO_CHIP);
            al.add(up);
        }
        
        if (!getVersioning().getUniversalInputFirmwareVersion_LowerPorts().equals(UI1_FIRMWARE_XM))
        {
            UpdateParams up = new UpdateParams(TYPE.toString(), this.getCanbusID(), UI18_CHIP);
            al.add(up);
        }
        
        if (!getVersioning().getUniversalInputFirmwareVersion_HigherPorts().equals(UI9_FIRMWARE_XM))
        {
            UpdateParams up = new UpdateParams(TYPE.toString(), this.getCanbusID(), UI916_CHIP);
            al.add(up);
        }
        
    }
    
    
    public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName());
    
    /**
     * Each subsystem folder ends in a slash because it is appended directly to the device path
     * with its own trailing slash.
     */
    private static final String LED_SUBSYSTEM_PATH = "ld_subsystem/";
    private static final String AO_SUBSYSTEM_PATH = "ao_subsystem/";
    private static final String DO_SUBSYSTEM_PATH = "do_subsystem/";
    private static final String UI18_SUBSYSTEM_PATH = "u1_subsystem/";
    private static final String UI916_SUBSYSTEM_PATH = "u9_subsystem/";
   
    /**
     * These codes select both the subsystem folder and the Versioning field, and they travel
     * inside UpdateParams. Code 4 is not used.
     */
    private static final int LED_CHIP = 1;
    private static final int DO_CHIP = 2;
    private static final int AO_CHIP = 3;
    private static final int UI18_CHIP = 5;
    private static final int UI916_CHIP = 6;
            
    /**
     * Expected versions. Any stored value not exactly equal to its constant is listed by
     * checkXMUpdateNeed.
     */
    public static final String LED_FIRMWARE_XM = "1.0.8";
    public static final String AO_FIRMWARE_XM = "1.0.6";
    public static final String DO_FIRMWARE_XM = "1.0.3";
    public static final String UI1_FIRMWARE_XM = "1.0.6";
    public static final String UI9_FIRMWARE_XM = "1.0.6";
    
}
