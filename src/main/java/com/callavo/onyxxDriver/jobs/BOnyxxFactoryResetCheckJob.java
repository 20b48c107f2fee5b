/*
 * Decides whether the device lacks factory-reset capability, and fails the job when it does. run
 * calls check_factory_reset. That check reports the capability as missing only when the network's
 * product string contains "534", /etc/os-release names Debian GNU/Linux, and the backup archive
 * under /opt/callavo/factory_reset is absent. Shell commands run through OnyxxJobsUtil.runCommand
 * and write scratch files under /tmp/resources, which the Java code then reads back. The network
 * passed to the constructor is needed because the check calls its sleepTime.
 */
package com.callavo.onyxxDriver.jobs;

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

@NiagaraType
public class BOnyxxFactoryResetCheckJob extends BSimpleJob
{

  public BOnyxxFactoryResetCheckJob()
  {
  }
  
  /**
   * Use this constructor for a real run, because check_factory_reset calls net.sleepTime and the
   * no-argument constructor leaves net null.
   */
  public BOnyxxFactoryResetCheckJob(BOnyxxNetwork n)
  {
	  net = n;
  }

  /**
   * These overrides only delegate to BSimpleJob and add no behaviour of their own.
   */
  @Override
  public int getProgress() {
    return super.getProgress();
  }

  @Override
  public void setProgress(int val) {
    super.setProgress(val);
  }

  @Override
  public boolean isAlive() {
    return super.isAlive();
  }

  @Override
  public void doRun(Context cx) {
    super.doRun(cx);
  }

  public void doCancel(Context cx) {
  }

  /**
   * Each helper writes to both the job's own log, through log(), and the static log field.
   */
  private void message(String level, String text) { log().message(level, text); log.message(level);}
  private void message(String text)               { log().message(text); log.message(text);}

  @Override
  public void run(Context cx) throws Exception {
	  // Run the job
	  boolean factoryResetMissing = check_factory_reset();
	  
	  // When the check returns false, run returns normally; the exception is raised only for the
	  // missing case, so it propagates out of run.
	  if(factoryResetMissing) {
	      log.message("\n\n");
          log.message("====================================================================================");
          log.message("=                  DEVICE DOES NOT HAVE FACTORY RESET CAPABILITY!                  =");
          log.message("=           Download and install onyxxSupport module to add this feature.          =");
          log.message("====================================================================================");
          log.message("\n\n");
          
          throw new Exception("Factory reset capability is not currently installed.");
	  }
  }
  
  /**
   * Returns true only when every step passes: a product string without "534" skips the Debian and
   * archive tests. For example, "534" on Debian with the archive present yields false.
   */
  private boolean check_factory_reset() {
      
      String dev_type = "";
      File bckup_archive = new File("/opt/callavo/factory_reset/etc_niagara.tar.gz");
      boolean return_value = false;
      String cmd = "";
      BufferedReader br = null;
      String line = "";
      
      // Get product string
      dev_type = BOnyxxNetwork.getProductStr();
      
      // Recreate resources directory under tmp
      cmd = "rm -f /tmp/resources/os_release.txt /tmp/resources/bckup_sts";
      // Stale status files are deleted first so a previous run's os_release.txt or bckup_sts
      // cannot be read as this run's result.
      OnyxxJobsUtil.runCommand(cmd);
      cmd = "mkdir -p /tmp/resources/";
      OnyxxJobsUtil.runCommand(cmd);
      
      // net must be non-null here, or this call fails before any model check.
      net.sleepTime(3000);
      
      // Check for compatible models first
      if(dev_type.contains("534")) {
          return_value = true;
      }
      
      if(true == return_value) {
          // Next, confirm that Debian is running
          return_value = running_on_Debian();
      }
      
      if(true == return_value) {
          // Check to see if 'etc_niagara.tar.gz' exists
          cmd = "if [ ! -f " + bckup_archive + " ] ; then echo true > /tmp/resources/bckup_sts ; else echo false > /tmp/resources/bckup_sts ; fi";
          OnyxxJobsUtil.runCommand(cmd);
          
          // Open
          try {
              br = new BufferedReader(new FileReader("/tmp/resources/bckup_sts"));
              
              // Get the first line
              line = br.readLine();
              
              // Look for 'true'; if found, file does not exist
              if(line.indexOf("true") > -1) {
                  return_value = true;
              }
              else {
                  return_value = false;
              }
          }
          catch(IOException e) {
              // An unreadable status file counts as capability present, so the job does not fail
              // on this error.
              log.error("Error reading backup status file");
              return_value = false;
          }
          finally {
              try {
                  if (br != null) {
                      br.close();
                  }
              }
              catch (Exception e) {
                  log.error("Error occurred during buffered reader close method");
              }
          }
      }
      
      return return_value;
  }
  
  /**
   * Check whether the operating system is Debian.
   *
   * @return true if /etc/os-release names Debian GNU/Linux
   */
  private boolean running_on_Debian() {

      // Define value storage
      boolean returnValue = false;
      String line = "";
      BufferedReader br = null;
      String cmd = "";

      // Make sure the 'resources' directory exists
      try {
          cmd = "mkdir -p /tmp/resources";
          OnyxxJobsUtil.runCommand(cmd);
      }
      catch (Exception e) {
          log.error("Unable to create /tmp/resources directory.");
      }

      // Create text file containing OS definition in tmp/resources
      cmd = "cat /etc/os-release > /tmp/resources/os_release.txt";
      // /etc/os-release is copied into /tmp/resources and made world-readable (644) so the
      // FileReader below can open it.
      OnyxxJobsUtil.runCommand(cmd);
      cmd = "chmod 644 /tmp/resources/os_release.txt";
      OnyxxJobsUtil.runCommand(cmd);

      // Read the text file we created
      try {
          br = new BufferedReader(new FileReader("/tmp/resources/os_release.txt"));

          // Cycle through the definition looking for 'Debian GNU/Linux'
          line = br.readLine();

          // Cycle through FileReader until we encounter null
          while (line != null) {

              // Check for matching substrings
              if (line.indexOf("Debian GNU/Linux") > -1) {

                  // We are running on Debian!
                  returnValue = true;
                  // Any line containing the substring matches, such as PRETTY_NAME="Debian
                  // GNU/Linux"; reading stops at the first hit.
                  break;
              }

              // Read next line of file
              line = br.readLine();
          }
      }
      catch (IOException e) {
          // On a read error, returnValue stays false, so the caller treats the system as not
          // Debian.
          log.error("Error reading OS Definition file");
      }
      finally {
          try {
              if (br != null) {
                  br.close();
              }
          }
          catch (Exception e) {
              log.error("Error occurred during buffered reader close method");
          }
      }

      return returnValue;
  }
  
  
  @Override
  public Type getType()
  {
    return TYPE;
  }
  /**
   * getType returns this TYPE, loaded once from the class for the Niagara type system.
   */
  public static final Type TYPE = Sys.loadType(BOnyxxFactoryResetCheckJob.class);

  /**
   * Stays null when the no-argument constructor is used.
   */
  private BOnyxxNetwork net = null;

  /////////////////////////////////////////////////////////////////
  // Fields
  /////////////////////////////////////////////////////////////////
	public static final Log log  = Log.getLog("Onyxx Factory Reset Update");
}
