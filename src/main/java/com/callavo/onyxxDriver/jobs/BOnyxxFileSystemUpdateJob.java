package com.callavo.onyxxDriver.jobs;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.baja.job.BSimpleJob;
import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

/**
 * Runs the file system update steps in a fixed order. Each scripted step unpacks its own tarball,
 * starts its script and then waits for a check file that must read "complete". Only one such job
 * runs at a time, guarded by BOnyxxNetwork.update_running.
 */
@NiagaraType
//--------------------------------------------------------------
//This Jobs is used to update the Onyxx Four series Edge device
//File system Base Layer
//--------------------------------------------------------------
public class BOnyxxFileSystemUpdateJob
  extends BSimpleJob
{
  /*-------------------------------------------------------------
   ------------------------Public Methods-----------------------
   --------------------------------------------------------------*/
  /*+-/--/-/--/-/--/-/--/-/--/-/--/--/-/+*\
   * -+- Public Methods -+-
  \*+-/--/-/--/-/--/-/--/-/--/-/--/--/-/+*/
  public Type getType() { return TYPE; }

  /**
   * Type registration for the Niagara framework; getType returns this value.
   */
  public static final Type TYPE = Sys.loadType(BOnyxxFileSystemUpdateJob.class);

  /** nullary constructor */
  public BOnyxxFileSystemUpdateJob() {}

  /**
   * run needs this network, because it disables it for the whole job and reads the system version
   * from it. The nullary constructor leaves net null, so a job built that way fails once run
   * reaches the network calls.
   */
  public BOnyxxFileSystemUpdateJob(BOnyxxNetwork network)
  {
    net = network;
  }

  @Override
  public int getProgress() { return super.getProgress(); }

  @Override
  public void setProgress(int progress) { super.setProgress(progress); }

  @Override
  public boolean isAlive() { return super.isAlive(); }

  @Override
  public void doRun(Context cx) { super.doRun(cx); }

  public void doCancel(Context cx) {}

  /*-------------------------------------------------------------
   ------------------------Private Methods----------------------
   --------------------------------------------------------------*/
  /** send message to the log */
  private void message(String msg) { log().message(msg); log.message(msg); }

  /** send message to the log */
  private void message(String msg, String detail)
  {
    // The detail goes only to the job log; the static log gets the message alone.
    log().message(msg, detail);
    log.message(msg);
  }

  /*+-/--/-/--/-/--/-/--/-/--/-/--/--/-/+*\
 * -+- Main Control -+-
\*+-/--/-/--/-/--/-/--/-/--/-/--/--/-/+*/
  public void run(Context cx) throws Exception
  {
    int attempts = 0;

    int stepNumber = 0;
    int numSteps = 0;

    setProgress(0);

    String cmd = "";
    String tarFileName = "";
    String scriptName = "";
    String logName = "";
    String checkFilename = "";

    String scriptCheck = "";

    boolean originalNetworkEnabledState = false;

    // These numbers need to be changed if steps are added or removed

    numSteps++;
    numSteps++;
    numSteps++;
    numSteps++;
    numSteps++;
    numSteps++;
    numSteps++;
    numSteps++;
    numSteps++;
    //------------------------------------------------------------------
    log.message("");
    log.message("---------------------------------------------------------------------------------");
    log.message(">>>>>>                  !! FILE SYSTEM UPDATE NEED DETECTED !!                 --");
    log.message(">>>>>>   The File System or one of its attributes was found to need an update. --");
    log.message(">>>>>>   Job progress will be displayed below and output lines are             --");
    log.message(">>>>>>   signified by \">>>>>>\".                                                --");
    log.message("---------------------------------------------------------------------------------");

    // One update job at a time: the check and the set of the flag are one step
    synchronized (OnyxxJobsUtil.class)
    {
    // Waits while another job holds the flag, pausing 30 s each round. After 8 pauses (about 4
    // minutes) attempts equals MAX_ATTEMPTS and the job returns. In that case the flag is never
    // set, the network is never touched and progress stays at 0. The lock is held during the
    // pauses, so other jobs queue on it as well as on the flag.
    while ((BOnyxxNetwork.update_running) && (attempts <= MAX_ATTEMPTS))
    {
      if (attempts == MAX_ATTEMPTS)
      {
        log.message(">>>>>>    ---> File System Update:  Max Attempts reached.  Exiting upgrade!! ...");
        log.message(">>>>>>    ---> File System Update:  Will try again at next Station Start");
        return;
      }
      else
      {
        net.sleepTime(30000); // Check for another running Update every 30 secs
        log.message(">>>>>>    ---> File System Update:  Waiting for another Upgrade to finish -- Pausing 30 sec...");
        attempts++;
      }
    }


    // This flag marks that an update job is running so that
    //  other update jobs wait until this one has finished.
    BOnyxxNetwork.update_running = true;
    }
    // Saved before disabling so that every exit restores the state the network had, rather than
    // simply turning it on.
    originalNetworkEnabledState = net.getEnabled();// Set this so the original state can be replace at the end of the job
    // The network stays off from here on. Every later exit must restore it, and both the normal
    // end and the catch below do.
    net.setEnabled(false);// Turn off Network
    try
    {
    setProgress(5);

    log.message(">>>>>>   ---> File System Update Progress:  " + getProgress() + "%   --  File System Upgrade Started...");

    //------------------------------------------------------------------
    //-------------------------------------------
    //------------------------------------------------------------------
    // Setup the access to the needed files
    //------------------------------------------------------------------
    stepNumber++;

    // This must run before any running_on_Debian call, because it writes os_release.txt, which
    // that check reads. It also wipes /tmp/resources first, so a check file left from an earlier
    // run cannot be mistaken for completion.
    transferTarBall();

    // Remove the logging folder to preclude a previous run of the job from keeping it from working
    cmd = "rm -fr /opt/niagara/lib/updateLogs/FileSystem";
    OnyxxJobsUtil.runCommand(cmd);

    // Create a log file directory for this Asset
    cmd = "mkdir -p /opt/niagara/lib/updateLogs/FileSystem";
    OnyxxJobsUtil.runCommand(cmd);

    // Integer division: the nine increments above make numSteps 9, and 100 / 9 = 11. So step 1
    // shows 11%, step 3 shows 33% and step 6 shows 66%. The last step sets 100 directly.
    setProgress((100 / numSteps) * stepNumber);
    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%  --  Needed Files have been Unzipped...");
    log().success("Needed Files have been unzipped.");

    //------------------------------------------------------------------
    //------------------------------------------------------------------
    stepNumber++;
    // Reset for each step so that a "complete" read in an earlier step cannot pass this one.
    scriptCheck = "";

    // Image Partitions.  This step requires that the device be rebooted.
    boolean updateNeed = false;

    tarFileName  = "ImagePartitions_N4.tar.gz";
    scriptName   = "OnyxxUpdate_N4_ImagePartitions.bash";
    logName      = "ImagePartition.log";
    checkFilename = "ImagePartitionProcess.txt";

    // The version check is strict: it is true only when the current system version is below
    // 1.0.17. A device on exactly 1.0.17 skips this step.
    if (check_FS_Version_To_Specific("1.0.17") && running_on_Debian()) // Check against version 1.0.17, Debian only
    {
      updateNeed = true;
      // reboot_needed is static, and this class only ever sets it to true.
      reboot_needed = true;
    }

    if ( updateNeed )
    {
      // Unzip the step specific files
      cmd = "tar xf /tmp/resources/FileSystem/"+tarFileName+" -C /tmp/resources/FileSystem";
      OnyxxJobsUtil.runCommand(cmd);

      // chmod the bash script
      cmd = "chmod 755 /tmp/resources/FileSystem/"+scriptName;
      OnyxxJobsUtil.runCommand(cmd);

      // Execute the Bash Script
      cmd = "nohup /bin/bash /tmp/resources/FileSystem/"+scriptName +" &";
      // The script is started in the background, so its end is learned only from the check file it
      // writes.
      OnyxxJobsUtil.runCommand(cmd);
    }

    // Check for a return file written by the above executed script
    if (updateNeed)
    {
      boolean isFile = false;
      int numberOfTries = 0;
      // Polls up to MAX_TRIES times with 2 s pauses, 60 x 2 s = 120 s, then gives up. On a timeout
      // scriptCheck stays "" and the check below fails the step.
      while (!isFile)
      {
        log.message(">>>>>>     Checking for Completion...");
        File f = new File("/tmp/resources/FileSystem/"+checkFilename);
        if(f.exists())
        {
          isFile = true;
          // The content read must equal "complete" exactly; any other text fails the step.
          scriptCheck = OnyxxFileAccess.FileIO("/tmp/resources/FileSystem", checkFilename, null, false);
        }
        else if (numberOfTries < MAX_TRIES)
        {
          log.message(">>>>>>     Still running, checking again in 2 seconds!");
          net.sleepTime(2000);
          numberOfTries++;
        }
        else
        {
          break; // no completion file in the allotted time: the step failed
        }
      }
    }

    setProgress((100 / numSteps) * stepNumber);
    // A skipped step (updateNeed false) never fails here and still logs its success line.
    if(!scriptCheck.equals("complete") && updateNeed)
    {
      log.message(">>>>>>   #### ERROR:  IMAGE PARTITION UPDATE FAILED!!! ####");
      log.message(">>>>>>   #### Exiting Update Job... ####");
      // The catch below repeats this release after the throw.
      BOnyxxNetwork.update_running = false; // Release the update flag
      net.setEnabled(originalNetworkEnabledState);
      throw new Exception("Image partition update failed");// WE NEED TO EXIT HERE DUE TO ERROR RUNNING SCRIPT
    }

    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%  --  Image Partitions Authenticated...");
    log().success("Image Partitions Updated");

    //------------------------------------------------------------------
    //------------------------------------------------------------------
    stepNumber++;
    scriptCheck = "";

    // Nre Properties Files
    updateNeed = false;

    tarFileName  = "NreProperties_N4.tar.gz";
    scriptName   = "OnyxxUpdate_N4_NreProperties.bash";
    logName      = "NreProperties.log";
    checkFilename = "NrePropertiesProcess.txt";

    // Unlike the partition and symbolic link steps, this one has no Debian condition and runs on
    // any OS below 1.0.17.
    if (check_FS_Version_To_Specific("1.0.17"))
    {
      updateNeed = true;
      reboot_needed = true;
    }

    if ( updateNeed )
    {
      // Unzip the step specific files
      cmd = "tar xf /tmp/resources/FileSystem/"+tarFileName+" -C /tmp/resources/FileSystem";
      OnyxxJobsUtil.runCommand(cmd);

      // chmod the bash script
      cmd = "chmod 755 /tmp/resources/FileSystem/"+scriptName;
      OnyxxJobsUtil.runCommand(cmd);

      // Execute the Bash Script
      cmd = "nohup /bin/bash /tmp/resources/FileSystem/"+scriptName +" &";
      OnyxxJobsUtil.runCommand(cmd);
    }

    // Check for a return file written by the above executed script
    if (updateNeed)
    {
      boolean isFile = false;
      int numberOfTries = 0;
      while (!isFile)
      {
        log.message(">>>>>>     Checking for Completion...");
        File f = new File("/tmp/resources/FileSystem/"+checkFilename);
        if(f.exists())
        {
          isFile = true;
          scriptCheck = OnyxxFileAccess.FileIO("/tmp/resources/FileSystem", checkFilename, null, false);
        }
        else if (numberOfTries < MAX_TRIES)
        {
          log.message(">>>>>>     Still running, checking again in 2 seconds!");
          net.sleepTime(2000);
          numberOfTries++;
        }
        else
        {
          break; // no completion file in the allotted time: the step failed
        }
      }
    }

    setProgress((100 / numSteps) * stepNumber);
    if(!scriptCheck.equals("complete") && updateNeed)
    {
      log.message(">>>>>>   #### ERROR:  NRE PROPERTIES FILE UPDATE FAILED!!! ####");
      log.message(">>>>>>   #### Exiting Update Job... ####");
      BOnyxxNetwork.update_running = false; // Release the update flag
      net.setEnabled(originalNetworkEnabledState);
      throw new Exception("Nre properties file update failed");// WE NEED TO EXIT HERE DUE TO ERROR RUNNING SCRIPT
    }

    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%  --  Nre Properties file checked...");
    log().success("nre.properties file updated");

    //------------------------------------------------------------------
    //------------------------------------------------------------------
    stepNumber++;
    scriptCheck = "";

    // Symbolic Links
    updateNeed = false;

    tarFileName  = "SymbolicLinks_N4.tar.gz";
    scriptName   = "OnyxxUpdate_N4_SymbolicLinks.bash";
    logName      = "SymbolicLinks.log";
    checkFilename = "SymbolicLinksProcess.txt";

    // This step does not set reboot_needed.
    if (check_FS_Version_To_Specific("1.0.17") && running_on_Debian()) // Only needed when running on Debian
    {
      updateNeed = true;
    }

    if ( updateNeed )
    {
      // Unzip the step specific files
      cmd = "tar xf /tmp/resources/FileSystem/"+tarFileName+" -C /tmp/resources/FileSystem";
      OnyxxJobsUtil.runCommand(cmd);

      // chmod the bash script
      cmd = "chmod 755 /tmp/resources/FileSystem/"+scriptName;
      OnyxxJobsUtil.runCommand(cmd);

      // Execute the Bash Script
      cmd = "nohup /bin/bash /tmp/resources/FileSystem/"+scriptName +" &";
      OnyxxJobsUtil.runCommand(cmd);
    }

    // Check for a return file written by the above executed script
    if (updateNeed)
    {
      boolean isFile = false;
      int numberOfTries = 0;
      while (!isFile)
      {
        log.message(">>>>>>     Checking for Completion...");
        File f = new File("/tmp/resources/FileSystem/"+checkFilename);
        if(f.exists())
        {
          isFile = true;
          scriptCheck = OnyxxFileAccess.FileIO("/tmp/resources/FileSystem", checkFilename, null, false);
        }
        else if (numberOfTries < MAX_TRIES)
        {
          log.message(">>>>>>     Still running, checking again in 2 seconds!");
          net.sleepTime(2000);
          numberOfTries++;
        }
        else
        {
          break; // no completion file in the allotted time: the step failed
        }
      }
    }

    setProgress((100 / numSteps) * stepNumber);
    if(!scriptCheck.equals("complete") && updateNeed)
    {
      log.message(">>>>>>   #### ERROR:  SYMBOLIC LINK VERIFICATION FAILED!!! ####");
      log.message(">>>>>>   #### Exiting Update Job... ####");
      BOnyxxNetwork.update_running = false; // Release the update flag
      net.setEnabled(originalNetworkEnabledState);
      throw new Exception("Symbolic link verification failed");// WE NEED TO EXIT HERE DUE TO ERROR RUNNING SCRIPT
    }

    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%  --  Symbolic Links verified");
    log().success("Symbolic Links have been verified");

    //------------------------------------------------------------------
    //------------------------------------------------------------------
    stepNumber++;
    scriptCheck = "";

    // File Permissions
    updateNeed = false;

    tarFileName  = "FilePermissions_N4.tar.gz";
    scriptName   = "OnyxxUpdate_N4_FilePermissions.bash";
    logName      = "FilePermissions.log";
    checkFilename = "FilePermissionsProcess.txt";

    // Runs on every job regardless of version, so every job has at least this scripted step and
    // its completion wait.
    updateNeed = true; // We need to verify this each time the job is ran

    if ( updateNeed )
    {
      // Unzip the step specific files
      cmd = "tar xf /tmp/resources/FileSystem/"+tarFileName+" -C /tmp/resources/FileSystem";
      OnyxxJobsUtil.runCommand(cmd);

      // chmod the bash script
      cmd = "chmod 755 /tmp/resources/FileSystem/"+scriptName;
      OnyxxJobsUtil.runCommand(cmd);

      // Execute the Bash Script
      cmd = "nohup /bin/bash /tmp/resources/FileSystem/"+scriptName +" &";
      OnyxxJobsUtil.runCommand(cmd);
    }

    // Check for a return file written by the above executed script
    if (updateNeed)
    {
      boolean isFile = false;
      int numberOfTries = 0;
      while (!isFile)
      {
        log.message(">>>>>>     Checking for Completion...");
        File f = new File("/tmp/resources/FileSystem/"+checkFilename);
        if(f.exists())
        {
          isFile = true;
          scriptCheck = OnyxxFileAccess.FileIO("/tmp/resources/FileSystem", checkFilename, null, false);
        }
        else if (numberOfTries < MAX_TRIES)
        {
          log.message(">>>>>>     Still running, checking again in 2 seconds!");
          net.sleepTime(2000);
          numberOfTries++;
        }
        else
        {
          break; // no completion file in the allotted time: the step failed
        }
      }
    }

    setProgress((100 / numSteps) * stepNumber);
    if(!scriptCheck.equals("complete") && updateNeed)
    {
      log.message(">>>>>>   #### ERROR:  FILE PERMISSIONS CONFIRMATION FAILED!!! ####");
      log.message(">>>>>>   #### Exiting Update Job... ####");
      BOnyxxNetwork.update_running = false; // Release the update flag
      net.setEnabled(originalNetworkEnabledState);
      throw new Exception("File permissions confirmation failed");// WE NEED TO EXIT HERE DUE TO ERROR RUNNING SCRIPT
    }

    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%  --  File Permissions Confirmed...");
    log().success("File Permissions Confirmed.");

    //------------------------------------------------------------------
    //------------------------------------------------------------------
    stepNumber++;
    scriptCheck = "";

    // CanStartScript
    updateNeed = false;

    tarFileName  = "CanStartScript_N4.tar.gz";
    scriptName   = "OnyxxUpdate_N4_CanStartScript.bash";
    logName      = "CanStartScript.log";
    checkFilename = "CanStartScriptProcess.txt";

    if (check_FS_Version_To_Specific("1.0.17"))
    {
      updateNeed = true;
      reboot_needed = true;
    }

    if ( updateNeed )
    {
      // Unzip the step specific files
      cmd = "tar xf /tmp/resources/FileSystem/"+tarFileName+" -C /tmp/resources/FileSystem";
      OnyxxJobsUtil.runCommand(cmd);

      // chmod the bash script
      cmd = "chmod 755 /tmp/resources/FileSystem/"+scriptName;
      OnyxxJobsUtil.runCommand(cmd);

      // Execute the Bash Script
      cmd = "nohup /bin/bash /tmp/resources/FileSystem/"+scriptName +" &";
      OnyxxJobsUtil.runCommand(cmd);
    }

    // Check for a return file written by the above executed script
    if (updateNeed)
    {
      boolean isFile = false;
      int numberOfTries = 0;
      while (!isFile)
      {
        log.message(">>>>>>     Checking for Completion...");
        File f = new File("/tmp/resources/FileSystem/"+checkFilename);
        if(f.exists())
        {
          isFile = true;
          scriptCheck = OnyxxFileAccess.FileIO("/tmp/resources/FileSystem", checkFilename, null, false);
        }
        else if (numberOfTries < MAX_TRIES)
        {
          log.message(">>>>>>     Still running, checking again in 2 seconds!");
          net.sleepTime(2000);
          numberOfTries++;
        }
        else
        {
          break; // no completion file in the allotted time: the step failed
        }
      }
    }

    setProgress((100 / numSteps) * stepNumber);
    if(!scriptCheck.equals("complete") && updateNeed)
    {
      log.message(">>>>>>   #### ERROR:  CAN INITIALIATION VALIDATION CHECK FAILED!!! ####");
      log.message(">>>>>>   #### Exiting Update Job... ####");
      BOnyxxNetwork.update_running = false; // Release the update flag
      net.setEnabled(originalNetworkEnabledState);
      throw new Exception("CAN initialization validation check failed");// WE NEED TO EXIT HERE DUE TO ERROR RUNNING SCRIPT
    }

    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%  --  CAN Initialization File Validated...");
    log().success("CANbus Initialization File Validated.");

    //------------------------------------------------------------------
    //------------------------------------------------------------------
    stepNumber++;
    scriptCheck = "";

    // File System
    updateNeed = false;

    tarFileName  = "FileSystem_N4.tar.gz";
    scriptName   = "OnyxxUpdate_N4_FileSystem.bash";
    logName      = "FileSystemStructure.log";
    checkFilename = "FileSystemProcess.txt";

    // Like the file permissions step, this runs every time.
    updateNeed = true; // We need to verify this each time the job is ran

    if ( updateNeed )
    {
      // Unzip the step specific files
      cmd = "tar xf /tmp/resources/FileSystem/"+tarFileName+" -C /tmp/resources/FileSystem";
      OnyxxJobsUtil.runCommand(cmd);

      // chmod the bash script
      cmd = "chmod 755 /tmp/resources/FileSystem/"+scriptName;
      OnyxxJobsUtil.runCommand(cmd);

      // Execute the Bash Script
      cmd = "nohup /bin/bash /tmp/resources/FileSystem/"+scriptName +" &";
      OnyxxJobsUtil.runCommand(cmd);
    }

    // Check for a return file written by the above executed script
    if (updateNeed)
    {
      boolean isFile = false;
      int numberOfTries = 0;
      while (!isFile)
      {
        log.message(">>>>>>     Checking for Completion...");
        File f = new File("/tmp/resources/FileSystem/"+checkFilename);
        if(f.exists())
        {
          isFile = true;
          scriptCheck = OnyxxFileAccess.FileIO("/tmp/resources/FileSystem", checkFilename, null, false);
        }
        else if (numberOfTries < MAX_TRIES)
        {
          log.message(">>>>>>     Still running, checking again in 2 seconds!");
          net.sleepTime(2000);
          numberOfTries++;
        }
        else
        {
          break; // no completion file in the allotted time: the step failed
        }
      }
    }

    setProgress((100 / numSteps) * stepNumber);
    if(!scriptCheck.equals("complete") && updateNeed)
    {
      log.message(">>>>>>   #### ERROR:  FILE SYSTEM STRUCTURE UPDATE FAILED!!! ####");
      log.message(">>>>>>   #### Exiting Update Job... ####");
      BOnyxxNetwork.update_running = false; // Release the update flag
      net.setEnabled(originalNetworkEnabledState);
      throw new Exception("File system structure update failed");// WE NEED TO EXIT HERE DUE TO ERROR RUNNING SCRIPT
    }

    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%  --  File System Structure Updated...");
    log().success("File System Structure Updated.");

    //------------------------------------------------------------------
    stepNumber++;
    //------------------------------------------------------------------
    // Clean up directory structures
    // This removes the FileSystem folder in the tmp directory
    cmd = "rm -rf /tmp/resources/FileSystem";
    // This also deletes os_release.txt, so running_on_Debian returns false from here on.
    OnyxxJobsUtil.runCommand(cmd);

    setProgress((100));
    log.message(">>>>>>   ---> File System Update Progress ("+stepNumber+"/"+numSteps+"):  " + getProgress() + "%");
    log.message("--------------------------------------------------------------------------------------");
    log.message(">>>>>>                    ~~ FILE SYSTEM UPDATE HAS FINISHED ~~                     --");
    // Because reboot_needed is static and never cleared in this class, a step that needed a reboot
    // in any earlier job in this station keeps this notice showing.
    if ( reboot_needed )
    {
      log.message(">>>>>>                    !!!!!!!!!  REBOOT NEEDED  !!!!!!!!!!                   --");
      log.message(">>>>>>  Update Process requires a reboot of the device.  When safe to do so,     --");
      log.message(">>>>>>  please reboot or powercycle the onyxx device.                            --");
    }
    log.message("--------------------------------------------------------------------------------------");
    log.message("");log.message("");
    log().success("Un-needed files have been removed");

    BOnyxxNetwork.update_running = false; // Release the update flag
    net.setEnabled(originalNetworkEnabledState);

    return;
    }
    catch (Exception e)
    {
      // A failed step ends the job: release the update flag and the network
      BOnyxxNetwork.update_running = false;
      net.setEnabled(originalNetworkEnabledState);
      // Any exception in the try, including the step failures thrown above, arrives here after the
      // release and is rethrown so the job ends in failure.
      throw e;
    }

  }

  //--------------------------------------------------------------
  // This function transfers the needed Multi layer Job file
  //--------------------------------------------------------------
  private void transferTarBall()
  {
    String cmd = null;
    String helixxEnvironmentVariableContents = null;

    String jarPath       = "/opt/niagara/modules/onyxxDriver-rt.jar";
    // The station's resources folder, built from the running station's name.
    String resourcesPath = "/home/niagara/stations/"+Sys.getStation().getStationName()+"/resources";

    //------------------------------------------------------------------
    // Setup the access to the needed files
    //------------------------------------------------------------------
    // Remove the resources directory if one exist
    cmd = "rm -rf /tmp/resources";
    // Clears everything from earlier runs, including the per-step check files in the FileSystem
    // folder.
    OnyxxJobsUtil.runCommand(cmd);
    // Create the tmp directory to unzip the needed files into
    cmd = "mkdir -p /tmp/resources/FileSystem";
    OnyxxJobsUtil.runCommand(cmd);
    // Log the os version
    cmd = "cat /etc/os-release > /tmp/resources/FileSystem/os_release.txt";
    OnyxxJobsUtil.runCommand(cmd);
    // chmod the os release file to ensure it can be worked with
    cmd = "chmod 644 /tmp/resources/FileSystem/os_release.txt";
    OnyxxJobsUtil.runCommand(cmd);
    // Unpack the transfered files to the resources directory
    if (running_on_Debian())
    {
      // Both extraction commands write resources/ relative to the process working directory. The
      // move below reads from the station's resources folder, so the two must be the same
      // directory for it to find the files.
      cmd = "/usr/lib/jvm/jdk1.8.0_101/bin/jar xf "+jarPath+" resources/";
    }
    else
    {
      cmd = "unzip -q -d . " + jarPath + " resources/*";
    }
    OnyxxJobsUtil.runCommand(cmd);
    // Move the resources directory from the station folder to the tmp directory so it can be worked with and continue
    cmd = "mv " + resourcesPath + "/* /tmp/resources/";
    OnyxxJobsUtil.runCommand(cmd);
    // Unpack the Needed tarball to a folder in the resources dir
    cmd = "tar xfz /tmp/resources/OnyxxUpdate_N4_FileSystemJob.tar.gz -C /tmp/resources/FileSystem";
    // run expects the per-step tarballs in /tmp/resources/FileSystem after this unpack.
    OnyxxJobsUtil.runCommand(cmd);
    // Remove the logging folder to preclude a previous run of the job from keeping it from working
    cmd = "rm -rf /opt/niagara/lib/updateLogs/FileSystem";
    OnyxxJobsUtil.runCommand(cmd);
    // Create a log file directory for this Asset
    cmd = "mkdir -p /opt/niagara/lib/updateLogs/FileSystem";
    OnyxxJobsUtil.runCommand(cmd);

    return;

  }

  //--------------------------------------------------------------
  // This Functions is used to check for a linux environment.  This addresses
  // the systems that have proper symbolic links already installed on standard
  // linux based systems
  //--------------------------------------------------------------
  private boolean running_on_Debian()
  {
    // True only if some line of os_release.txt contains "Debian GNU/Linux". A missing or
    // unreadable file is logged and treated as not Debian.
    boolean returnValue = false;
    String line   = "";

    // Check the os_release file for a returned "Debian" value
    BufferedReader br = null;
    try
    {
      br = new BufferedReader(new FileReader("/tmp/resources/FileSystem/os_release.txt"));
      line = br.readLine();
      while (line != null)
      {
        if ((line.indexOf("Debian GNU/Linux") > -1))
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
        if (br != null)
          br.close();
      }
      catch (Exception e1)
      {
        log.error("Error occurred during buffered reader close method");
      }
    }

    return returnValue;
  }

  //--------------------------------------------------------------
  private boolean check_FS_Version_To_Base()
  {
    // True only when the current system version is below the base version; an equal version gives
    // false. The base is 1.0.21 for every product string.
    Version currVersion = new Version(net.getOnyxxSystemVersion());
    boolean isLower = false;

    String productStr = BOnyxxNetwork.getProductStr();

    /* VERSION LINE*/
    Version baseVersion;

    if (productStr.contains("414"))
      baseVersion = new Version("1.0.21");
    else if (productStr.contains("514"))
      baseVersion = new Version("1.0.21");
    else
      baseVersion = new Version("1.0.21");
    /* VERSION LINE*/

    // Check the major dot
    if ( currVersion.major() != baseVersion.major() )
    {
      isLower = currVersion.major() < baseVersion.major();
      return isLower;
    }

    // Check the minor dot
    if ( currVersion.minor() != baseVersion.minor() )
    {
      isLower = currVersion.minor() < baseVersion.minor();
      return isLower;
    }

    // Check the build dot
    if ( currVersion.build() != baseVersion.build())
    {
      isLower = currVersion.build() < baseVersion.build();
      return isLower;
    }

    // Check the patch number
    if ( currVersion.patch() < baseVersion.patch() )
    {
      isLower = true;
      return isLower;
    }

    // An equal or higher patch ends here as false.
    return isLower;
  }

  /*--------------------------------------------------------------*/
  private boolean check_FS_Version_To_Specific(String version)
  {
    // True only when the current system version is strictly below the given one; an equal version
    // gives false.
    boolean isLower = false;

    Version currVersion = new Version(net.getOnyxxSystemVersion());
    Version specifiedVersion = new Version(version);

    // Check the major dot
    if ( currVersion.major() != specifiedVersion.major() )
    {
      // Fields are compared from major down, and the first field that differs decides. Example:
      // 1.0.16 against 1.0.17 has equal major and minor, and build 16 < 17, so the result is true.
      // 1.2.0 against 1.0.17 is decided at minor, 2 > 0, so the result is false even though build
      // 0 < 17.
      isLower = currVersion.major() < specifiedVersion.major();
      return isLower;
    }

    // Check the minor dot
    if ( currVersion.minor() != specifiedVersion.minor() )
    {
      isLower = currVersion.minor() < specifiedVersion.minor();
      return isLower;
    }

    // Check the build dot
    if ( currVersion.build() != specifiedVersion.build())
    {
      isLower = currVersion.build() < specifiedVersion.build();
      return isLower;
    }

    // Check the patch number
    if ( currVersion.patch() < specifiedVersion.patch() )
    {
      isLower = true;
      return isLower;
    }

    // An equal or higher patch ends here as false.
    return isLower;
  }

  /*-------------------------------------------------------------
   ------------------------Instance State-----------------------
   --------------------------------------------------------------*/
  private BOnyxxNetwork net = null; // Reference to the network being updated
  public static boolean reboot_needed = false;   // Some updates do not need a reboot to succeed, therefor,
                                                 //   we will assume any update following an update that requires a reboot to
                                                 //   register the new state will need the same reboot.

  // Setup a log to record when this class is used
  public final static Log log = Log.getLog("File System Update");   // Use this to log anything that might have anything to do with this whole process.

  /** Max number of 30 second attempts to wait while another update is running (MAX = 4min) */
  private static final int MAX_ATTEMPTS = 8;

  /** Max number of 2 second checks for the completion file of an update script (MAX = 2min) */
  private static final int MAX_TRIES = 60;


}
