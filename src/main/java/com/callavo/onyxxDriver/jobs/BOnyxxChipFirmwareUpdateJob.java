/*
 * Upgrades chip firmware on the devices of one Onyxx network by unpacking bundled resources into
 * /tmp/resources/Firmware and running a bash script once for each entry of the chip list. run
 * first waits on the static update_running flag shared with other update jobs, then clears network
 * reset and disables the network. transferTarBall stages the files, using running_on_Debian to
 * pick the extract command. For each chip, run writes parameters.txt, launches the script and
 * polls for a per-chip Process.txt file whose first line must read "complete". After the network
 * has been disabled, every exit path, whether success or exception, restores the flag, network
 * reset and the network's original enabled state.
 */
package com.callavo.onyxxDriver.jobs;

import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.update.UpdateParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import javax.baja.job.BSimpleJob;
import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A job that runs updates on chip fw in for a network.
 */

@NiagaraType
public class BOnyxxChipFirmwareUpdateJob extends BSimpleJob{
 
  //region Type
   @Override
   public Type getType() { return TYPE; }
               
   public static final Type TYPE = Sys.loadType(BOnyxxChipFirmwareUpdateJob.class);
        
   /**
    * Leaves net and devChipList null, so only the two-argument constructor yields a job that run
    * can work with.
    */
   public BOnyxxChipFirmwareUpdateJob(){}
   
   /**
    * The list is kept by reference; each UpdateParams entry becomes one update step with its own
    * script run.
    */
   public BOnyxxChipFirmwareUpdateJob(BOnyxxNetwork network, ArrayList<UpdateParams> chipList)  {
       net = network;
       devChipList = chipList;
   }
   
   /**
    * These overrides only delegate to BSimpleJob and add no behaviour.
    */
   @Override
   public int getProgress() {
       return super.getProgress();
   }
   
   @Override
   public void setProgress(int i) {
       super.setProgress(i);
   }
   
   @Override
   public boolean isAlive() {
       return super.isAlive();
   }
   
   @Override
   public void doRun(Context context) {
       super.doRun(context);
   }
   
  @Override
  public void doCancel(Context cx) {
  }

  /**
   * Sends the text both to this job's own log and to the shared static log.
   */
  private void message(String m)  {
      log().message(m);
      log.message(m);
  }
  
  /**
   * The detail goes only to the job log; the static log gets just the message.
   */
  private void message(String m, String detail)  {
      log().message(m,detail);
      log.message(m);
  }
 //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////
  //Job methods
  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////
  @Override
  public void run(Context cx) throws Exception
  {
      int attempts = 0;
      int stepNumber = 0;
      int numSteps = 0;
      boolean isFile = false;
      int numberOfTries = 0;
      setProgress(0); //0% done
      String cmd = "";
      String tarFileName = "Firmware_N4.tar.gz";
      String scriptName = "OnyxxUpdate_N4_Firmware.bash";
      // Track the original enabled state of the network so it can be 
      //  restored when the job is done.
      boolean originalNetworkEnabledState = false;      
      
      // Total steps are the chip count plus two; with 3 chips numSteps is 5, so progress moves in
      // steps of 20%.
      numSteps++; // Unzipping 
      numSteps += devChipList.size(); //each chip file application
      numSteps++; // Deleting Resources 
     
      log.message("");
      log.message("---------------------------------------------------------------------------------");
      log.message("------                   !! FIRMWARE UPDATE NEED DETECTED !!                   --");
      log.message("------   One or more Onyxx devices was found to need a firmware update.        --");
      log.message("------   Job progress will be displayed below and output lines are             --");
      log.message("------   signified by \"------\".                                                --");
      log.message("---------------------------------------------------------------------------------");

      // One update job at a time: the check and the set of the flag are one step
      synchronized (OnyxxJobsUtil.class)
      {
      // Holding the class lock, this polls up to 16 times with a 30 second pause each (about 8
      // minutes) while another update holds the flag; when attempts reaches MAX_ATTEMPTS it
      // returns without touching the network.
      while (BOnyxxNetwork.update_running && attempts <= MAX_ATTEMPTS)
      {
          if( attempts == MAX_ATTEMPTS )
          {
          log.message( "------   ---> Firmware Update: Max Attempts reached.  Exiting upgrade!! ...");
          log.message( "------   ---> Firmware Update: Will try again at next Station Start");
          return;
          }
          
          net.sleepTime(30000);
          log.message("------   ---> Firmware Update:  Other Upgrade Running (File System) -- Pausing 30 sec...");
          attempts++;
      }
      // The flag is set inside the same synchronized block as the check, so two jobs cannot both
      // pass the wait loop.
      BOnyxxNetwork.update_running = true;
      }
      // Network reset stays off until the job finishes or fails; both the success path and the
      // catch block set it back to true.
      BOnyxxNetwork.networkResetIsEnabled = false;

      // Store the current values before forcing the network down
      originalNetworkEnabledState = net.getEnabled();
      // The network is disabled for the whole update; originalNetworkEnabledState, saved just
      // above, is what gets restored afterwards.
      net.setEnabled(false);
      // Any exception from here on reaches the catch block, which releases the flag, network reset
      // and the network before rethrowing.
      try
      {
      
      setProgress(5);
      log.message("------   ---> Firmware Update Progress:  " + getProgress() +"%   --  Firmware Upgrade Started...");
      
      /////////// STEP: UNZIP FILES
      stepNumber++;
      
      transferTarBall();
      
      cmd = "rm -fr /opt/niagara/lib/updateLogs/Firmware";
      OnyxxJobsUtil.runCommand(cmd);
      
      cmd = "mkdir -p /opt/niagara/lib/updateLogs/Firmware";
      OnyxxJobsUtil.runCommand(cmd);
      
      // Integer division: with 1 chip numSteps is 3 and 100/3 is 33, so step 1 shows 33% and step
      // 2 shows 66%; the last step sets 100 directly.
      setProgress(100/numSteps*stepNumber);
      log.message("------   ---> Firmware Update Progress (" + stepNumber + "/" + numSteps + "):  " + getProgress() +"%  --  Needed Files have been Unzipped...");
      log().success("Needed Files have been unzipped for Firmware Upgrade Process");

      scriptName = "OnyxxUpdate_N4_Firmware.bash";

      // Unpacks the firmware archive that transferTarBall placed in the Firmware folder; the
      // script and the Kuro file must exist before the chmod calls below.
      cmd = "tar xf /tmp/resources/Firmware/" + tarFileName + " -C /tmp/resources/Firmware";
      OnyxxJobsUtil.runCommand(cmd);
      cmd = "chmod 755 /tmp/resources/Firmware/" + scriptName;
      OnyxxJobsUtil.runCommand(cmd);
      cmd = "chmod 755 /tmp/resources/Firmware/Kuro";
      OnyxxJobsUtil.runCommand(cmd);

      for (UpdateParams up : devChipList)
      {
    	  stepNumber++;
    	  
    	  String scriptCheck = "";
    	  String devType = up.getDeviceType();
    	  String devName = "";
    	  String canID = up.getCanID();
    	  String chipID = up.getChipID().toString();
    	  
    	  // The checks run in order and a later match overwrites an earlier one; a type matching
    	  // none leaves devName empty, so the file names start with "_".
    	  if (devType.contains("414"))
    		  devName = "Onyxx_414";
    	  if (devType.contains("514"))
    		  devName= "Onyxx_514";
    	  if (devType.contains("534"))
    		  devName = "Onyxx_534";
    	  if (devType.contains("Xm34"))
    		  devName = "Onyxx_Xm34";
          // For devName Onyxx_514, canID 3 and chipID 1 this gives
          // FirmwareUpdate_Onyxx_514_3_1.log, and the check file becomes
          // Onyxx_514_3_1_Process.txt.
          String logName = "FirmwareUpdate_" + devName + "_" +  canID + "_" + chipID + ".log";
          String checkFilename = "" + devName + "_" + canID + "_" + chipID + '_' + "Process.txt";
          
    	  //Create parameters.txt file
          String parameters = "DeviceName:" + devName + "\n"
                  + "CanID:" + canID + "\n"
                  + "ChipID:" + chipID + "\n"
                  + "LogName: " + logName + "\n";
          // parameters.txt is overwritten before each chip's launch, so it only ever holds the
          // current chip's values.
          OnyxxFileAccess.FileIO("/tmp/resources/Firmware", "parameters.txt", parameters, true);
          
    	  log.message("------ <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    	  log.message("------   Running Firmware upgrade for device " + devName + " -- " + canID);
    	  log.message("------     -- Updating Chip Number " + chipID + ".");    	  
    	  log.message("------ <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    	  
          //run script
          cmd = "/bin/bash /tmp/resources/Firmware/" + scriptName + " >> /opt/niagara/lib/updateLogs/Firmware/DriverLevel_FW.log 2>&1 &";
          // The command ends with & and appends its output to DriverLevel_FW.log; completion is
          // judged below by polling for the check file, not by this call.
          OnyxxJobsUtil.runCommand(cmd);
          
          isFile = false;
          numberOfTries = 0;
          
          // Up to 16 checks with 15 sleeps of 5 seconds (75 seconds in all); when the file is
          // still missing after the 15th sleep, the job times out.
          while(!isFile)
          {
        	  log.message("------     Checking for Completion...");
              File f = new File("/tmp/resources/Firmware/" + checkFilename);

              if(f.exists())
              {
                  // Exit the loop
                  isFile = true;
                  // FileIO returns the trimmed first line of the check file, which the test
                  // further down compares with "complete".
                  scriptCheck = OnyxxFileAccess.FileIO("/tmp/resources/Firmware", checkFilename, null, false);
              }
              else if(numberOfTries < MAX_TRIES)
              {
            	  log.message("------     Still running, checking again in 5 seconds!");
                  net.sleepTime(5000);
                  numberOfTries++;
              }
              else
              {
                  Exception exception = new TimeoutException("Update of device " + canID + " chip " + chipID + " exceeded allotted time.");

                  log.message("------   #### ERROR:  FIRMWARE UPDATE FAILED!!! ####");
                  log.message("------   #### Exiting Update Job... ####");     
                  log().failed("Update of device " + canID + " chip " + chipID + " did not complete in the expected time", exception);

                  BOnyxxNetwork.update_running = false;
                  net.setEnabled(originalNetworkEnabledState);
                  
                  // Thrown into the outer catch, which also re-enables network reset before
                  // rethrowing.
                  throw exception;
              }
          }
          setProgress(100/numSteps*stepNumber);
          // Finds the display name by CAN bus ID for the log text; if no device matches, the name
          // stays empty, and if several match, the last one wins.
          BOnyxxDevice[] devices = net.getOnyxxDevices();
          String devDisName = "";
          for ( BOnyxxDevice dev : devices )
		    {
		       if( dev.getCanbusID().equals(canID) )
		       {
		       	   devDisName = dev.getDisplayName(null);
		       }
		    }
          // The comparison is exact and case-sensitive on the trimmed first line; any other
          // content, including an empty file, is treated as a failure.
          if (scriptCheck.equals("complete"))
          {
        	  log.message("------   ---> Firmware Update Progress (" + stepNumber + "/" + numSteps + "):  " + getProgress() +"%  --  Chip " + chipID + " Firmware updated on device " + devDisName + "...");
        	  log().success("Firmware Update Complete for chip " + chipID + " on device " + devDisName + ".");
        	  
        	  // This will cause the FW update to reset the LED state
              //   by writing to the LED device state file.
              if ( up.getChipID().intValue() == 1 )
              {
                  //the network path already contains a trailing slash
                  try
                  {
                      // Runs only after chip 1 succeeds; a write failure is only logged and does
                      // not fail the job.
                      OnyxxFileAccess.FileIO(net.getNetworkPath() + "platform/", "heartbeat", "running", true);
                  }
                  catch (Exception e)
                  {
                      log.error("Error when resetting heartbeat LED's state: " + e.getMessage());
                  }
              }
          }
          else
          {
              Exception exception = new Exception("An error occurred while updating device " + canID + " chip " + chipID + ".");

              log.message("------   #### ERROR:  FIRMWARE UPDATE FAILED!!! ####");
              log.message("------   #### Exiting Update Job... ####");     
              log().failed("Update of device " + canID + " chip " + chipID + " encountered an error", exception);

              BOnyxxNetwork.update_running = false;
              net.setEnabled(originalNetworkEnabledState);

              throw exception;
          }
      }
      
      ///////////STEP: DELETE NEEDED FILES
      stepNumber++;
      // Removes the whole working folder, including parameters.txt and the check files, so a later
      // run starts empty.
      cmd = "rm -rf /tmp/resources/Firmware";
      OnyxxJobsUtil.runCommand(cmd);
      // Set to 100 directly because the integer step formula can stop short, for example at 99
      // with 33-point steps.
      setProgress(100);
      log.message("------   ---> Firmware Update Progress (" + stepNumber + "/" + numSteps + "):  " + getProgress() +"%");
      log.message("--------------------------------------------------------------------------------------");
      log.message("------   ~~ FIRMWARE UPDATE HAS FINISHED FOR ALL DEVICES ON THE ONYXX NETWORK ~~    --");
      log.message("--------------------------------------------------------------------------------------");      
      log.message("");
      log.message("");
      
      // Clear the update running flag and re-enable network reset
      BOnyxxNetwork.update_running = false;
      BOnyxxNetwork.networkResetIsEnabled = true;
      
      // Toggle the network back to its original enabled/disabled state.
      net.setEnabled(originalNetworkEnabledState);
      
      log().success("Un-needed Files have been removed.");
      }
      catch (Exception e)
      {
          // A failed step ends the job: release the update flag, network reset and the network
          BOnyxxNetwork.update_running = false;
          BOnyxxNetwork.networkResetIsEnabled = true;
          net.setEnabled(originalNetworkEnabledState);
          throw e;
      }
  }
    
    /**
     * Rebuilds /tmp/resources, saves a copy of /etc/os-release, extracts resources/ from the
     * module jar, moves the station's resources folder into /tmp/resources, then unpacks the job
     * tarball into Firmware. Both extract commands write resources/ relative to the process's
     * current directory, while the mv reads from the folder under /home/niagara/stations named
     * after this station.
     */
    private void transferTarBall()
    {
        String cmd = null;
        String helixxEnvironmentVariableContents = null;
        String jarPath = "/opt/niagara/modules/onyxxDriver-rt.jar";
        String resourcesPath = "/home/niagara/stations/" + Sys.getStation().getStationName() + "/resources";
        /*
         * Delete and re-create the directory where the resources will be
         * extracted.
         */
        cmd = "rm -rf /tmp/resources";
        OnyxxJobsUtil.runCommand(cmd);
        
        cmd = "mkdir -p /tmp/resources/Firmware";
        OnyxxJobsUtil.runCommand(cmd);
        
        // save off an os-release file to parse
        cmd = "cat /etc/os-release > /tmp/resources/Firmware/os_release.txt";
        // This copy must exist before running_on_Debian, which reads it rather than
        // /etc/os-release.
        OnyxxJobsUtil.runCommand(cmd);
        
        cmd = "chmod 644 /tmp/resources/Firmware/os_release.txt";
        OnyxxJobsUtil.runCommand(cmd);
        
        // Debian uses the JDK jar tool at a fixed path; any other system uses unzip.
        if ( running_on_Debian() )
        {
            cmd = "/usr/lib/jvm/jdk1.8.0_101/bin/jar xf " + jarPath + " resources/";
        } else {
            cmd = "unzip -q -d . " + jarPath + " resources/*";
        }
        
        OnyxxJobsUtil.runCommand(cmd);
        
        cmd = "mv " + resourcesPath + "/* /tmp/resources/";
        OnyxxJobsUtil.runCommand(cmd);

        cmd = "tar xfz /tmp/resources/OnyxxUpdate_N4_ChipFirmwareJob.tar.gz -C /tmp/resources/Firmware";
        OnyxxJobsUtil.runCommand(cmd);
        
        cmd = "rm -rf /opt/niagara/lib/updateLogs/Firmware";
        OnyxxJobsUtil.runCommand(cmd);
        
        cmd = "mkdir -p /opt/niagara/lib/updateLogs/Firmware";
        OnyxxJobsUtil.runCommand(cmd);
    }
    
    /**
     * Scans the saved os-release copy line by line for DEBIAN_OS_DEF; it returns false when
     * nothing matches and also when the file cannot be opened or read, since the error is only
     * logged.
     */
    private boolean running_on_Debian()
    {
        boolean returnValue = false;
        
        String line = "";
        BufferedReader br = null;
        
        try
        {
            br = new BufferedReader(new FileReader("/tmp/resources/Firmware/os_release.txt"));
            
            line = br.readLine();
            
            while (line != null)
            {
                if (line.indexOf(DEBIAN_OS_DEF) > -1)
                {
                    returnValue = true;
                    break;
                }
                line = br.readLine();
            }
        }
        catch (IOException e)
        {
            log.error("Error reading OS Definition file");
        }
        finally
        {
            try
            {
                if (br != null) br.close();
            }
            catch (Exception finale)
            {
                log.error("Error occurred during buffered reader close method"); 
            }
        }
        return returnValue;
    }
    
  //////////////////////////////////////////////////////////////////////////////
  //Instance Variables
  //////////////////////////////////////////////////////////////////////////////
  private BOnyxxNetwork net = null; 
  /**
   * Each entry supplies the device type, CAN ID and chip ID for one script run; the order of the
   * list sets the order of the updates.
   */
  private ArrayList<UpdateParams> devChipList = null;
  
  //////////////////////////////////////////////////////////////////////////////
  //Constants &/or Private Variables
  //////////////////////////////////////////////////////////////////////////////
  public static final Log log = Log.getLog("Chip Firmware Update");

  /**
   * The number of 5-second sleeps allowed while waiting for a chip's check file.
   */
  private static final int MAX_TRIES = 15;
  /**
   * The number of 30-second waits for another update to clear the shared flag before this job
   * gives up.
   */
  private static final int MAX_ATTEMPTS = 16;
  
  /**
   * Matched as a substring anywhere in a line, so any os-release line containing it counts.
   */
  private static final String DEBIAN_OS_DEF = "Debian GNU/Linux";
}
