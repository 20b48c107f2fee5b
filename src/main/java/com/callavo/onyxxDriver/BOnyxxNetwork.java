/*
 * Runs a Niagara driver network for Onyxx devices. It finds devices by scanning `onyxx_` folders
 * under `networkPath` and judges network health from each device's ping file. It pushes settings
 * to the devices as CAN messages sent through `BOnyxxPlatformService`. On start it broadcasts the
 * fail-safe and oversampling settings, reads the system version and swaps any older ping monitor
 * for a `BOnyxxPingMonitor`. Later edits to `enabled`, `failSafe` and `oversampleTuning` are
 * routed through `changed` to the same message senders. Pings call `getNetworkStatus`, which
 * requests one platform reset when no device answers. The `networkResetIsEnabled` flag is set at
 * steady state and cleared when updates run.
 */
package com.callavo.onyxxDriver;

import com.callavo.onyxxDriver.fileIO.BOnyxxCollisionArbitrationFeatures;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.learn.BOnyxxDriverDeviceDiscoveryLeaf;
import com.callavo.onyxxDriver.learn.BOnyxxDriverDeviceDiscoveryPreferences;
import com.callavo.platOnyxx.BOnyxxPlatformService;
import com.tridium.ndriver.BNNetwork;
import com.tridium.ndriver.discover.BINDiscoveryHost;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.BNDiscoveryJob;
import com.tridium.ndriver.discover.BNDiscoveryPreferences;
import com.tridium.ndriver.poll.BNPollScheduler;
import com.tridium.platform.BPlatformService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.baja.driver.BDevice;
import javax.baja.driver.ping.BPingMonitor;
import javax.baja.file.BIFile;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * The annotations declare the slots; the generated block below mirrors them, so a slot's default,
 * flags or facets must be changed in the annotation and in the generated code together.
 */
@NiagaraType
@NiagaraProperties
({/*The monitor is responsible for pinging the Network, to verify if it is alive.  The monitor is also responsible for all startup and steady state alarm conditions. An undefined monitor defaults to BPingMonitor, the new custom Onyxx Ping Monitor will be the default for Onyxx based systems*/
  @NiagaraProperty(name = "monitor", type = "BPingMonitor", defaultValue = "new BOnyxxPingMonitor()"),
  @NiagaraProperty(name = "failSafe", type = "boolean", defaultValue = "true", flags = Flags.HIDDEN,facets = {@Facet("BFacets.makeBoolean(\"enabled\", \"disabled\")")}),
  @NiagaraProperty(name = "pollScheduler", type = "BNPollScheduler", defaultValue = "new BOnyxxPollScheduler()"),
  /*Automated collision arbitration using the collision arbitration features virtual device component*/
  @NiagaraProperty(name = "collisionArbitrationFeatures", type = "BOnyxxCollisionArbitrationFeatures", defaultValue = "new BOnyxxCollisionArbitrationFeatures()"),
  @NiagaraProperty(name = "discoveryPreferences", type = "BNDiscoveryPreferences", defaultValue = "new BOnyxxDriverDeviceDiscoveryPreferences()", flags = Flags.HIDDEN),
  @NiagaraProperty(name = "networkPath", type = "String", defaultValue = "/home/niagara/shared/mp/"),
  @NiagaraProperty(name = "oversampleTuning", type = "int", defaultValue = "255", facets = @Facet("BFacets.make(\"min\", BInteger.make(5), \"max\",  BInteger.make(255))")),
  @NiagaraProperty(name = "onyxxSystemVersion", type = "String", defaultValue = "0.0.0", flags = Flags.READONLY)
  })
@NiagaraActions
({@NiagaraAction(name = "submitDiscoveryJob", parameterType = "BNDiscoveryPreferences", defaultValue = "new BOnyxxDriverDeviceDiscoveryPreferences()", returnType = "BOrd", flags = Flags.HIDDEN),
  @NiagaraAction(name = "resetNetwork", flags = Flags.HIDDEN),
  @NiagaraAction(name = "runOnyxxUpdates", flags = 20)})
public class BOnyxxNetwork extends BNNetwork implements BINDiscoveryHost
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------+*/
/*@ $com.callavo.onyxxDriver.BOnyxxNetwork(2778371129)1.0$ @*/

  ////////////////////////////////////////////////////////////////
  // Property "monitor"
  ////////////////////////////////////////////////////////////////
  
  /*
   *  The monitor is responsible for pinging the Network, to verify 
                               *  if it is alive.  The monitor is also
                               *  responsible for all startup and 
                               *  steady state alarm conditions.  An 
                               *  undefined monitor defaults to 
                               *  BPingMonitor, the new custom Onyxx
                               *  Ping Monitor will be the default for
                               *  Onyxx based systems
                               * 
   */
  public static final Property monitor = newProperty(0, new BOnyxxPingMonitor(),null);
  
  /*
   *  The monitor is responsible for pinging the Network, to verify 
                               *  if it is alive.  The monitor is also
                               *  responsible for all startup and 
                               *  steady state alarm conditions.  An 
                               *  undefined monitor defaults to 
                               *  BPingMonitor, the new custom Onyxx
                               *  Ping Monitor will be the default for
                               *  Onyxx based systems
                               * 
   */
  public BPingMonitor getMonitor() { return (BPingMonitor)get(monitor); }
  
  /*
   *  The monitor is responsible for pinging the Network, to verify 
                               *  if it is alive.  The monitor is also
                               *  responsible for all startup and 
                               *  steady state alarm conditions.  An 
                               *  undefined monitor defaults to 
                               *  BPingMonitor, the new custom Onyxx
                               *  Ping Monitor will be the default for
                               *  Onyxx based systems
                               * 
   */
  public void setMonitor(BPingMonitor v) { set(monitor,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "failSafe"
  ////////////////////////////////////////////////////////////////
  
  public static final Property failSafe = newProperty(Flags.HIDDEN, true,
    BFacets.makeBoolean("enabled", "disabled"));
  
  public boolean getFailSafe() { return getBoolean(failSafe); }
  
  public void setFailSafe(boolean v) { setBoolean(failSafe,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "pollScheduler"
  ////////////////////////////////////////////////////////////////
  
  public static final Property pollScheduler = newProperty(0, new BOnyxxPollScheduler(),null);
  
  public BNPollScheduler getPollScheduler() { return (BNPollScheduler)get(pollScheduler); }
  
  public void setPollScheduler(BNPollScheduler v) { set(pollScheduler,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "collisionArbitrationFeatures"
  ////////////////////////////////////////////////////////////////
  
  /*
   * Automated collision arbitration using the 
                               * collision arbitration features virtual 
                               * device component
                               */
  public static final Property collisionArbitrationFeatures = newProperty(0, new BOnyxxCollisionArbitrationFeatures(),null);
  
  /*
   * Automated collision arbitration using the 
                               * collision arbitration features virtual 
                               * device component
                               */
  public BOnyxxCollisionArbitrationFeatures getCollisionArbitrationFeatures() { return (BOnyxxCollisionArbitrationFeatures)get(collisionArbitrationFeatures); }
  
  /*
   * Automated collision arbitration using the 
                               * collision arbitration features virtual 
                               * device component
                               */
  public void setCollisionArbitrationFeatures(BOnyxxCollisionArbitrationFeatures v) { set(collisionArbitrationFeatures,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "discoveryPreferences"
  ////////////////////////////////////////////////////////////////
  
  public static final Property discoveryPreferences = newProperty(Flags.HIDDEN, new BOnyxxDriverDeviceDiscoveryPreferences(),null);
  
  public BNDiscoveryPreferences getDiscoveryPreferences() { return (BNDiscoveryPreferences)get(discoveryPreferences); }
  
  public void setDiscoveryPreferences(BNDiscoveryPreferences v) { set(discoveryPreferences,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "networkPath"
  ////////////////////////////////////////////////////////////////
  
  public static final Property networkPath = newProperty(0, "/home/niagara/shared/mp/",null);
  
  public String getNetworkPath() { return getString(networkPath); }
  
  public void setNetworkPath(String v) { setString(networkPath,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "oversampleTuning"
  ////////////////////////////////////////////////////////////////
  
  public static final Property oversampleTuning = newProperty(0, 255,
    BFacets.make("min", BInteger.make(5),
    "max",  BInteger.make(255)));
  
  public int getOversampleTuning() { return getInt(oversampleTuning); }
  
  public void setOversampleTuning(int v) { setInt(oversampleTuning,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "onyxxSystemVersion"
  ////////////////////////////////////////////////////////////////
  
  public static final Property onyxxSystemVersion = newProperty(Flags.READONLY, "0.0.0",null);
  
  public String getOnyxxSystemVersion() { return getString(onyxxSystemVersion); }
  
  public void setOnyxxSystemVersion(String v) { setString(onyxxSystemVersion,v,null); }

  ////////////////////////////////////////////////////////////////
  // Action "submitDiscoveryJob"
  ////////////////////////////////////////////////////////////////
  
  public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN,new BOnyxxDriverDeviceDiscoveryPreferences(),null);
  
  public BOrd submitDiscoveryJob(BNDiscoveryPreferences parameter) { return (BOrd)invoke(submitDiscoveryJob,parameter,null); }

  ////////////////////////////////////////////////////////////////
  // Action "resetNetwork"
  ////////////////////////////////////////////////////////////////
  
  public static final Action resetNetwork = newAction(Flags.HIDDEN,null);
  
  public void resetNetwork() { invoke(resetNetwork,null,null); }

  ////////////////////////////////////////////////////////////////
  // Action "runOnyxxUpdates"
  ////////////////////////////////////////////////////////////////
  
  public static final Action runOnyxxUpdates = newAction(20,null);
  
  public void runOnyxxUpdates() { invoke(runOnyxxUpdates,null,null); }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxNetwork.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------+*/

  @Override
  public void started()
    throws Exception
  {
    // The base network start runs first; the broadcasts below then go out through the platform
    // service.
    super.started();

    // the fail safe message is sent while the ping frequency is raised to one minute
    getMonitor().setPingFrequency(BRelTime.makeMinutes(1));
    // The broadcast state follows the stored `failSafe` value, so a station restart re-sends
    // whichever setting was last saved.
    if (getFailSafe()) failSafeDevicesToOn(); else failSafeDevicesToOff();
    // Whatever frequency the monitor held before the fail-safe message, it leaves this step at 10
    // seconds, the same value `BOnyxxPingMonitor` enforces.
    getMonitor().setPingFrequency(BRelTime.makeSeconds(10));

    sendOversamplingMessage();

    populateOnyxxSystemVersion();

    
    // A network saved with a plain `BPingMonitor` is upgraded here. Its enable, alarm and
    // startup-delay settings are copied, but its frequency is not: it is fixed at 10 seconds. This
    // runs after the fail-safe step, so that step used whichever monitor was present at start.
    if (!(getMonitor() instanceof BOnyxxPingMonitor))
    {
      BOnyxxPingMonitor bpm = new BOnyxxPingMonitor();
      bpm.setPingEnabled(getMonitor().getPingEnabled());
      bpm.setAlarmOnFailure(getMonitor().getAlarmOnFailure());
      bpm.setStartupAlarmDelay(getMonitor().getStartupAlarmDelay());
      bpm.setPingFrequency(BRelTime.makeSeconds(10));
      setMonitor(bpm);
      String msg = "Old Ping Monitor found.  Updating to new Onyxx Ping Monitor.";
      LOG.trace (msg);
    }
  }

  // Marks the network as allowed to reset once the station has settled; `doRunOnyxxUpdates` clears
  // the same flag.
  @Override
  public void atSteadyState()
          throws Exception
  {
    super.atSteadyState();
    networkResetIsEnabled = true;
  }


  // Reacts to edits of this network's own slots by validating the path or broadcasting new
  // settings.
  @Override
  public void changed(Property p, Context cx)
  {
      // Changes while stopped or while the station is being decoded from storage are ignored, so
      // loading a saved network sends no messages and raises no config faults.
      if (!isRunning() || (cx == Context.decoding)) { return; }

      //we likely need to validate the discovery file path
      if (p == networkPath)
      {
        // The path is normalised to end in "/" so later joins such as `getNetworkPath() +
        // "platform/"` form a valid path, e.g. "/data/mp" becomes "/data/mp/". The `set` re-enters
        // `changed` for the same property, where the check passes, so the recursion stops after
        // one level.
        if (!getNetworkPath().endsWith("/"))
        {
            setNetworkPath(getNetworkPath() + "/");
        }

        File f = new File(getNetworkPath());
        if (!f.exists() || !f.isDirectory())
        {
          // The fault text separates a path that exists as a file from one that is missing.
          configFail("Network path " + (f.exists()?"is not a directory":"does not exist"));
        }
      }

      // On enable, arbitration starts before polling. On disable, polling stops first and an
      // all-off broadcast then zeroes every output load.
      if (p == enabled)
      {
        if (getEnabled())
        {
          getCollisionArbitrationFeatures().setEnabled(true);
          getPollScheduler().setPollEnabled(true);
        }
        else
        {
          getPollScheduler().setPollEnabled(false);
          getCollisionArbitrationFeatures().setEnabled(false);
          //Set all output loads to zero
          sendAllOff();
        }
      }

      //we likely need to do a mass update to the devices
      if (p == failSafe)
      {
        if (getFailSafe())
        {
          failSafeDevicesToOn();
        }
        else
        {
          failSafeDevicesToOff();
        }
      }

      if (p == oversampleTuning)
      {
          sendOversamplingMessage();
      }
  }

  // Zeroes all outputs before the base class stops the network.
  @Override
  public void stopped()
      throws Exception
  {
      sendAllOff();
      super.stopped();
  }

  // Every child device must be a `BOnyxxDevice`; otherwise `System.arraycopy` throws
  // `ArrayStoreException`.
  public BOnyxxDevice[] getOnyxxDevices()
  {
    BDevice[] devices = getDevices();
    BOnyxxDevice[] onyxxDevices = new BOnyxxDevice[devices.length];
    System.arraycopy(devices, 0, onyxxDevices, 0, devices.length);
    return onyxxDevices;
  }

  // Compares the device's path with every other device by object identity and path equality. Only
  // the device passed in is disabled and faulted; the existing device with the same path is left
  // as it is.
  private final boolean isDupDevice( BOnyxxDevice device, String devicePath)
  {
    boolean isDuplicate = false;

    // check for uniqueness
    BOnyxxDevice[] devices = getOnyxxDevices();
    for (int i = 0; i < devices.length; ++i)
    {
        if (devices[i] != device && devices[i].getDevicePath().equals(device.getDevicePath()))
        {
            isDuplicate = true;
        }
    }
    if (isDuplicate)
    {
        device.setEnabled(false);
        device.configFail("duplicate device: Device Paths must be unique.");
        return true;
    }
    else
    {
        return false;
    }
  }

  // A changed device whose path is unique has any earlier config fault cleared.
  public void deviceChanged(BOnyxxDevice device)
  {
      LOG.trace("device was changed for " + device.getName());
      if (!isDupDevice(device, device.getDevicePath()))
      {
        device.configOk();
      }
  }

  // Applies the same uniqueness check to a newly added device before marking its configuration
  // good.
  public void deviceAdded(BOnyxxDevice device)
  {
    LOG.trace("device " + device.getName() + " was added.");
    if (!isDupDevice(device, device.getDevicePath()))
    {
      device.configOk();
    }
  }

  ///////////////////////////////////////////////////////////////
  // discover implementation
  ///////////////////////////////////////////////////////////////

  public String getNetworkName() { return "OnyxxDeviceNetwork"; }
  // The discovery host uses these types when the user adds discovered leaves to the database.
  public Type getDeviceFolderType() { return BOnyxxDeviceFolder.TYPE; }
  public Type getDeviceType() { return BOnyxxDevice.TYPE; }

  // Builds discovery leaves from sub-directories of `networkPath`. It returns null when the job is
  // cancelled or the path is not a directory, and an empty array when nothing qualifies.
  public BINDiscoveryObject[] getDiscoveryObjects(BNDiscoveryPreferences prefs)
          throws Exception
  {

    if (prefs.getJob().isCanceled())
    {
      return null;
    }

    ArrayList al = new ArrayList();

    File file = new File( getNetworkPath() );

    if (file.exists() && file.isDirectory())
    {
      long pingTime;

      // Each entry name, not a full path, is tested below. A name such as "onyxx_0000" is skipped,
      // while "onyxx_AB34CD" goes on to the directory and ping checks.
      String[] dirNames = file.list();

      for(int i=0; i < dirNames.length; i++)
      {
        //If the discovery directories are not prefaced with 'onyxx_', then they are skipped.
        if (dirNames[i].startsWith("onyxx_"))
        {
          //names ending in '0000' are skipped
          if(!dirNames[i].endsWith("0000"))
          {
            // `networkPath` normally ends in "/", so the joined path holds "//", which `File`
            // accepts.
            String currPath = getNetworkPath() + '/' + dirNames[i];

            //Only want to process directories.
            if (!(new File(currPath)).isDirectory())
            {
              continue;
            }

            // The result is -1 when the directory has no `ping_status` file, 60001 when the file
            // cannot be read or parsed, and otherwise the parsed number.
            pingTime = readPingFile(currPath);

            if (pingTime == -1)
            {
              continue;
            }

            //ping values above 60 seconds are not discovered
            if (pingTime > 60000)
            {
              continue;
            }

            BOnyxxDriverDeviceDiscoveryLeaf dev = new BOnyxxDriverDeviceDiscoveryLeaf();

            String hostID = parseHostID();
            String dirID = parseDirectoryID(dirNames[i]);


            // Example: if the host ID ends "AB-34CD", `parseHostID` gives "AB34CD". Directory
            // "onyxx_AB34CD" gives the same six characters and is labelled as the local device.
            // The comparison is case-sensitive.
            if (hostID.equals(dirID))
            {
               dev.setDeviceName(dirNames[i] + " ( local device )" );
            }
            else
            {
                dev.setDeviceName(dirNames[i]);
            }

            al.add(dev);
          }
        }
      }
      // The leaves are copied into a typed array because the discovery framework expects
      // `BINDiscoveryObject[]`.
      BINDiscoveryObject[] disObjs = new BINDiscoveryObject[al.size()];
      al.toArray(disObjs);
      return disObjs;
    }
    else
    {
      String msg = "The Net Path has not been set!!  Cannot discover devices.";
      LOG.trace(msg);
      return null;
    }
  }
  
  /**
   * Takes the last seven characters of the host ID and strips the dashes.
   */
  public String parseHostID()
  {
      // Throws `StringIndexOutOfBoundsException` if the host ID is shorter than seven characters.
      // The result's length depends on how many dashes fall in those seven characters.
      String hostID = Sys.getHostId();
      hostID = hostID.substring(hostID.length()-7);   
    
      char[] charArray = hostID.toCharArray();
    
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < charArray.length; i++)
      {  
        if (charArray[i] != '-')
        {
          sb.append(charArray[i]);
        }
      }
      hostID = sb.toString();
      
    return hostID;
  }
  
  /**
   * Parses out the directory name, so it can be compared against the local device.
   */
  public String parseDirectoryID(String dirName)
  {
    // Callers pass only names starting with "onyxx_", which gives at least six characters. A
    // folder named exactly "onyxx_" therefore yields "onyxx_" itself.
    dirName = dirName.substring(dirName.length()-6);
    return dirName;
  }

  private long readPingFile(String currPath)
  {
    // 60001 is one above the 60000 discovery limit, so any exception below leaves a value that the
    // caller rejects.
    long value = 60001L;  //returns max + 1 so we know it's bad
    BufferedReader br = null;
    
    try
    {
      File pingFile = new File(currPath, "ping_status");
      if (!pingFile.exists())
      {
        String msg = "Ping File not found in discovery";
        LOG.trace(msg);
        return -1;
      }
      br = new BufferedReader(new FileReader(pingFile));
      
      // An empty file makes `readLine` return null. The resulting `NullPointerException` is
      // caught, leaving 60001.
      String textValue = br.readLine().trim();
      // Keeps the text after the first comma, e.g. "x,250" becomes 250. With no comma, `indexOf`
      // gives -1, so the whole line is parsed.
      textValue = textValue.substring(textValue.indexOf(",") + 1);

      value = Long.parseLong(textValue);
    }
    catch (Exception e)
    {
      COMM_LOG.trace("Ping status read error", e);
    }
    finally
    {
      try
      {
        if (br != null)
        {
          br.close();
        }
      }
      catch (IOException e)
      {
        COMM_LOG.trace("Read ping_status errored during its close method", e);
      }
    }

    return value;

  }

  public BOrd doSubmitDiscoveryJob(BNDiscoveryPreferences preferences)
  {
    // A copy of the preferences is stored so the next discovery opens with the same settings. The
    // cast requires Onyxx discovery preferences and throws `ClassCastException` for any other
    // kind.
    setDiscoveryPreferences((BOnyxxDriverDeviceDiscoveryPreferences)preferences.newCopy());

    BNDiscoveryJob job = new BNDiscoveryJob(this);
    job.setDiscoveryPreferences(preferences);

    // Returns the ord of the submitted job; the job calls back into `getDiscoveryObjects` on this
    // network.
    return job.submit(null);
  }
  
  // Maps `getNetworkStatus` codes to ping results: 0 means no devices, 2 means all devices are
  // down, and anything else is OK. The version property is refreshed on every ping whatever the
  // result.
  public void doPing()
  {      
      int netStatus = getNetworkStatus();
            
      if (netStatus == 0)   //no devices
      {
        pingFail("NO ONYXX DEVICES!!  Minimum of 1 device needed.  Do discovery and add local device.");
        COMM_LOG.trace("Network Level Ping... No Onyxx Devices in Database");
      }
      else if (netStatus == 2)   //network down
      {
        pingFail("All devices are down!!");
        COMM_LOG.trace("Network Level Ping... Onyxx Network is down");
      }
      else
      {
        COMM_LOG.trace("Network Level Ping... Onyxx Network is up");
        setStatus(BStatus.ok);
        pingOk();
      }
      
      populateOnyxxSystemVersion();
      COMM_LOG.trace("Onyxx System Version Property has been updated");
    
  }
  
  /**
   * Checks whether any device answers its ping.  If none does, the network is reset once and the
   * devices are checked again.
   */
   public int getNetworkStatus()
   {
        // These codes are the contract with `doPing`, which tests the same literal values 0 and 2.
        int NO_DEVICES = 0;
        int NET_UP = 1;
        int NET_DOWN = 2;

        int netStatus = NET_DOWN;

        //condition one, have no devices been discovered
        BOnyxxDevice[] devices = getOnyxxDevices();
        if (devices.length == 0)
        {
          netStatus = NO_DEVICES;
          return netStatus;    //*** EARLY RETURN ****
        }

        //condition two, is one device still alive
        for (int i = 0; i < devices.length; i++)
        {
          // A device counts as alive when its own ping file gives a value other than -1 that is
          // below that device's `getPingMax`. The first such device ends the loop.
          long pingValue = devices[i].readPingFile();

          if (pingValue != -1 && pingValue < devices[i].getPingMax())
          {
              netStatus = NET_UP;
              COMM_LOG.trace("Onyxx Network Check:  Network is up.");
              
              break; 
          }
        }

        //condition three, attempt a reset of the network to try to get the ping to return 
        if (netStatus == NET_DOWN)
        {
            // Only one reset is attempted per check. The devices are re-read straight after the
            // reset request returns, without any wait in this method.
            COMM_LOG.trace("Onyxx Network Check:  Network is down.");
            doResetNetwork();
            
            //recheck the devices after the reset
            for (int i = 0; i < devices.length; i++)
            {
              long pingValue = devices[i].readPingFile();
              if (pingValue != -1 && pingValue < devices[i].getPingMax())
              {
                  netStatus = NET_UP;
                  COMM_LOG.trace("OnyxxNetwork Hang, Graceful reset executed and fixed issue");
                  break; 
              }
            }       
        }
        return netStatus;       
   }

  public void doResetNetwork()
  {
    try
    {
        // The service is looked up by the Onyxx platform type, and the reset action is then
        // invoked by its slot name. Any failure, including a missing service, is only traced.
        BPlatformService service = (BPlatformService)Sys.getService(BOnyxxPlatformService.TYPE);
        Action action = service.getAction("resetOnyxxNetwork");
        service.invoke(action,null);
    }
    catch (Exception e)
    {
        COMM_LOG.trace("Error when running doResetNetwork", e);
    }
  }

  // Every CAN broadcast in this class passes through here. Failures are traced and swallowed, so
  // callers such as `started` and `changed` carry on as if the send succeeded.
  public void doSendOnyxxMessage(String address, String canService, String command, String payload)
  {
    try
    {
        BOnyxxPlatformService service = (BOnyxxPlatformService)Sys.getService(BOnyxxPlatformService.TYPE);
        service.doSendOnyxxMessage(address, canService, command, payload);
    }
    catch (Exception e)
    {
        COMM_LOG.trace("Error when running doSendOnyxxMessage", e);
    }

  }
    
  /**
   * Disables the network and starts the Onyxx update through the platform service.
   */
  public void doRunOnyxxUpdates()
  {
    // Disabling the network fires `changed` for `enabled` while running. That stops polling and
    // arbitration and sends all-off before the update starts.
    networkResetIsEnabled = false;
    this.setEnabled(false);

    try
    {
        BOnyxxPlatformService service = (BOnyxxPlatformService)Sys.getService(BOnyxxPlatformService.TYPE);
        service.doTestOnyxxUpdate();

    }
    catch (Exception e)
    {
        COMM_LOG.trace("Error when running doRunOnyxxUpdates", e);
    }

  }

  /**
   * Copies the given file line by line to outputPath.
   */
  private void transferZipToFile(BIFile file, String outputPath)
  {
      // Uses text readers, so the copy is rewritten line by line with each line ending in "\n".
      // The writer is closed inside the try, and both streams are closed by try-with-resources.
      BufferedReader br  = null;
      BufferedWriter bw  = null;

      try (InputStream is = file.getInputStream(); OutputStream os = new FileOutputStream(outputPath))
      {
          br = new BufferedReader(new InputStreamReader(is));
          bw = new BufferedWriter(new OutputStreamWriter(os));

          String line;

          while ((line = br.readLine()) != null)
          {
              bw.write( line + "\n");
          }
          bw.close();

      }
      catch (IOException e)
      {
          COMM_LOG.trace("Error transfering Onyxx Upgrade file:  ", e);
      }
  }

  // Broadcasts the fail-safe setting to the global address. The on and off messages differ only in
  // the final payload byte, "01" here and "00" in `failSafeDevicesToOff`.
  private void failSafeDevicesToOn()
  {
      String address  = GLOBAL;
      String service  = SRV_SPECIAL;
      String command  = "aa";
      String payload  = "2101";

      doSendOnyxxMessage(address, service,command, payload);
  }

  private void failSafeDevicesToOff()
  {
      String address  = GLOBAL;
      String service  = SRV_SPECIAL;
      String command  = "aa";
      String payload  = "2100";

      doSendOnyxxMessage(address, service, command, payload);
  }

  // Re-sets the interrupt flag so the calling thread can still see the interruption after the
  // sleep ends early.
  public void sleepTime(int millis)
  {
      try
      {
          Thread.sleep(millis);
      }
      catch(InterruptedException e)
      { Thread.currentThread().interrupt(); }
  }

  // Within the facet range 5–255, the payload is always two lowercase hex digits: 5 gives "05", 16
  // gives "10" and 255 gives "ff".
  public void sendOversamplingMessage()
  {
    String address = GLOBAL;
    String service = "04";
    String command = "18";
    String payload;

    if ( getOversampleTuning() < 16)
    {
        payload = "0" + Integer.toHexString(getOversampleTuning());
    }
    else
    {
        payload = Integer.toHexString(getOversampleTuning());
    }
    
    doSendOnyxxMessage(address, service,command, payload);
  }

    // Passes a whole command line to the platform service's `doFwSndCmd`. Errors are only traced.
    public void runCommand(String cmd)
    {
        try
        {
            BOnyxxPlatformService service = (BOnyxxPlatformService)Sys.getService(BOnyxxPlatformService.TYPE);
            service.doFwSndCmd(cmd);
        }
        catch (Exception e)
        {
             COMM_LOG.trace("Error when trying to run Linux command", e);
        }

    }


  // Reads the "version" file under `networkPath` + "platform/". If the read throws, the value
  // "0.0.9" is set, because the `finally` block still runs after the `return` in the catch.
  private void populateOnyxxSystemVersion()
  {
      String version = "";

        try 
        {

            version =  OnyxxFileAccess.FileIO(getNetworkPath() + "platform/", "version", "", false);
        }

        catch (Exception e)
        {
            version = "0.0.9";
            return;
        }
        finally
        {
            setOnyxxSystemVersion(version);
        }
  }

//Converts a dotted version into a number by reading the parts, zero padded to three digits, as one hex value
public long numericConvertFirmwareVersion(String version)
{
   // Example: "1.2.10" pads to "001", "002" and "010", which joins to hex "001002010", i.e.
   // 16785424. Fewer than three parts throws `NoSuchElementException`, parts after the third are
   // ignored, parts longer than three characters are kept whole, and non-hex characters throw
   // `NumberFormatException`.
   long numericRepresentation = 0;
   String hexRepresentation = "";
   String[] tokens = new String[3];
   StringTokenizer st = new StringTokenizer(version, ".");

    for (int i=0; i < tokens.length; i++)
    {
        tokens[i] = st.nextToken();
        while (tokens[i].length() < 3)
        {
            tokens[i] = "0" + tokens[i];
        }
    }
    hexRepresentation = tokens[0] + tokens[1] + tokens[2];

    numericRepresentation = Long.parseLong(hexRepresentation, 16);

    return numericRepresentation;
}

  private void sendAllOff()
  {

      String address  = GLOBAL;
      String service  = SRV_SPECIAL;
      String command  = ALL_OFF;

      // With the constants below, the command line is "cansend can0 00000001#551B".
      String cmd = "cansend can0 00" + address + "#" + service + command;

      runCommand(cmd);

      // The same frame is sent twice, 500 ms apart. The calling thread, such as the one running
      // `stopped` or `changed`, blocks for that half second.
      sleepTime(500);

      runCommand(cmd);
  }

  // `LOG` covers lifecycle and configuration tracing, and `COMM_LOG` (module name plus "Comm")
  // covers pings, ping files and message sends.
  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName() );
  public static Log COMM_LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName() + "Comm");
  public static Lexicon LEX = Lexicon.make(BOnyxxNetwork.class);

  // Destination address shared by every broadcast in this class; `SRV_SPECIAL` is the service used
  // by the fail-safe and all-off messages.
  private static final String GLOBAL = "000001";
  private static final String SRV_SPECIAL = "55";
  private static final String ALL_OFF = "1B";

  // Set true at steady state and false when `doRunOnyxxUpdates` starts an update.
  public boolean networkResetIsEnabled = true;
}
