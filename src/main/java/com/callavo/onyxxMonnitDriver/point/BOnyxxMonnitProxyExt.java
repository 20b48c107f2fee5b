package com.callavo.onyxxMonnitDriver.point;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.tridium.driver.util.DrUtil;
import com.tridium.ndriver.poll.BINPollable;

import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Monnit proxy extension for points.
 */
@NiagaraType
@NiagaraProperties({
  // The pointPath default is built with valueIndexToFileName(0), which matches the valueIndex
  // default of 0. The two only stay in step through changed(), and only while the point is
  // running.
  @NiagaraProperty(
    name = "pollFrequency",
    type = "BPollFrequency",
    defaultValue = "BPollFrequency.normal"
  ),
  @NiagaraProperty(
    name = "valueIndex",
    type = "int",
    defaultValue = "0"
  ),
  @NiagaraProperty(
    name = "pointPath",
    type = "String",
    defaultValue = "valueIndexToFileName(0)",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "raw",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  )
})
/*
 This is a Niagara Type that will be used as the basis for where all of the polling logic for the various associated
 points on any given device.
 */
public abstract class BOnyxxMonnitProxyExt
  extends BProxyExt
  implements BINPollable
{
  /*-
  abstract class BOnyxxMonnitProxyExt
  {
  }
  -*/

////////////////////////////////////////////////////////////////
  //region Properties
////////////////////////////////////////////////////////////////

  /**
   * Get the pollFrequency property.
   * This is the default property that allows you to modify how frequently the file is checked for this
   * point.
   */
  public BPollFrequency getPollFrequency() { return (BPollFrequency)get(pollFrequency); }
  /**
   * Set the pollFrequency property.
   */
  public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }
  /**
   * This is the poll frequency of this point.
   */
  public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

  /**
   * Get the valueIndex property.
   * This is the index of the value file that this point reads its value from.
   */
  public int getValueIndex() { return getInt(valueIndex); }

  /**
   * Set the valueIndex property.
   */
  public void setValueIndex(int v) { setInt(valueIndex, v, null); }

  /**
   * This is the value stored in the valueIndex property for the points extension.
   */
  public static final Property valueIndex = newProperty(0, 0, null);

  /**
   * Get the pointPath property.
   * The name of the value file for this point.
   */
  public String getPointPath() { return getString(pointPath); }

  /**
   * Set the pointPath property.
   */
  public void setPointPath(String v) { setString(pointPath, v, null); }

  /**
   * This is the name of the value file for this point extension. It is read only, but it can be
   * used as a check to ensure that you are indeed reading the proper file.
   */
  public static final Property pointPath = newProperty(Flags.READONLY, valueIndexToFileName(0), null);

  /**
   * Get the raw property.
   * This is the last raw value that was read from the associated value file.
   */
  public String getRaw() { return getString(raw); }

  /**
   * Set the raw property.
   */
  public void setRaw(String v) { setString(raw, v, null); }

  /**
   * This is the last raw value that was read from the associated value file. It is set every time read() is
   * called.
   */
  public static final Property raw = newProperty(Flags.READONLY, "", null);

  //endregion Properties

////////////////////////////////////////////////////////////////
  //region Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitProxyExt.class);

  //endregion Type

////////////////////////////////////////////////////////////////
  //region Relationships
////////////////////////////////////////////////////////////////

  /**
   * Retrieves the name of the file that would be read from when a value is polled for the given index.
   */
  private static String valueIndexToFileName(int valueIndex)
  {
    // Index 3 gives "value_decoded_3". The index is not range-checked, so -1 gives
    // "value_decoded_-1".
    return "value_decoded_" + valueIndex;
  }

////////////////////////////////////////////////////////////////
  //region Polling
////////////////////////////////////////////////////////////////

  /**
   * This sets the raw property to the string contained within the value file selected by the
   * valueIndex property.
   */
  protected void read(Context cx)
    throws Exception
  {
    // Get String from designated file
    setRaw(OnyxxFileAccess.FileIO(getOnyxxMonnitDevice().getFullDevicePath(),valueIndexToFileName(getValueIndex()),"",false));
  }

  //endregion Polling

////////////////////////////////////////////////////////////////
  //region Driver Lifecycle
////////////////////////////////////////////////////////////////

  /**
   * This ensures that when the extension enters the stopped state it is unsubscribed.
   */
  public void stopped() throws Exception
  {
    super.stopped();
    // The unsubscribe comes after the base stop, so a stopped point is taken off the poll
    // scheduler even if readUnsubscribed was never called.
    getOnyxxMonnitNetwork().getPollScheduler().unsubscribe(this);
  }

  //endregion Driver Lifecycle

////////////////////////////////////////////////////////////////
  //region Relationships
////////////////////////////////////////////////////////////////

  /**
   * Get the network
   */
  public final BOnyxxMonnitNetwork getOnyxxMonnitNetwork()
  {
    // The cast throws ClassCastException if the point is not under a BOnyxxMonnitNetwork.
    return (BOnyxxMonnitNetwork)getNetwork();
  }

  /**
   * Get the device this point is parented under.
   */
  public final BOnyxxMonnitDevice getOnyxxMonnitDevice()
  {
    // The device is found by searching the parent chain for the Monnit device type, so points
    // nested in sub-folders still resolve it.
    return (BOnyxxMonnitDevice)DrUtil.getParent(this, BOnyxxMonnitDevice.TYPE);
  }

  /**
   * Get the device extension this point is parented under.
   */
  public final BOnyxxMonnitPointDeviceExt getOnyxxMonnitPointDeviceExt()
  {
    return (BOnyxxMonnitPointDeviceExt)getDeviceExt();
  }

  /**
   * Subscribes this point to the network's poll scheduler.
   */
  @Override
  public void readSubscribed(Context cx)
    throws Exception
  {
    // Once subscribed, the network's scheduler polls this point through doPoll at its
    // pollFrequency.
    getOnyxxMonnitNetwork().getPollScheduler().subscribe(this);
  }

  /**
   * Unsubscribes this point from the network's poll scheduler so the file is no longer read from.
   */
  @Override
  public void readUnsubscribed(Context cx)
    throws Exception
  {
    getOnyxxMonnitNetwork().getPollScheduler().unsubscribe(this);
  }
  /**
   * The type of the device extension this proxy extension belongs to.
   */
  public Type getDeviceExtType()
  {
    return BOnyxxMonnitPointDeviceExt.TYPE; // device extension uses driver's point device ext
  }

  /**
   * The read write mode for this point. Points of this driver are
   * {@link BReadWriteMode#readonly read only}.
   */
  public BReadWriteMode getMode() { return BReadWriteMode.readonly; }

////////////////////////////////////////////////////////////////
  //region Write
////////////////////////////////////////////////////////////////

  /**
   * Writing is not supported; always returns false.
   */
  public boolean write(Context cx)
    throws Exception
  {
    // Returning false reports that nothing was written, which matches the readonly mode above.
    return false;
  }

  //endregion Write

  //endregion Relationships

////////////////////////////////////////////////////////////////
  //region Changed Actions
////////////////////////////////////////////////////////////////

  /**
   * While running, logs the point's paths when its status becomes disabled, fault, down or stale, and keeps
   * pointPath in sync with valueIndex.
   */
  @Override
  public void changed(Property p, Context cx)
  {
    // The base handling runs first, so status and other slot changes are processed before the
    // driver-specific steps below.
    super.changed(p, cx);

    // Changes made while the point is not running are ignored. A valueIndex edited then leaves
    // pointPath showing the old file name until the next change made while running.
    if (isRunning())
    {
      if (p == status)
      {
        // Only these four statuses are logged. A change back to ok, or to any other status, writes
        // nothing.
        if (getStatus().equals(BStatus.disabled) || getStatus().equals(BStatus.fault) || getStatus().equals(BStatus.down) || getStatus().equals(BStatus.stale)) {
          // The message joins the status, the slot path, and the network, device and file path, so
          // the failing file can be found.
          BOnyxxMonnitNetwork.COMM_LOG.message("Status Value: " + getStatus() + "\n\t\tSlot Path: " + getSlotPath() + "\n\t\tPoint Path:  " + getFullPointPath());
        }
      }
      // Update the pointPath whenever the valueIndex is changed.
      else if (p == valueIndex)
      {
        // This keeps the read-only pointPath naming the file read() will open, for example
        // valueIndex 2 gives "value_decoded_2".
        setPointPath(valueIndexToFileName(getValueIndex()));
      }
    }
  }

  //endregion Changed Actions

////////////////////////////////////////////////////////////////
  //region Local Members
////////////////////////////////////////////////////////////////

  /**
   * This returns the full path to the point, used for troubleshooting.
   */
  public String getFullPointPath()
  {
    BOnyxxMonnitDevice dev = getOnyxxMonnitDevice();
    BOnyxxMonnitNetwork net = dev.getOnyxxMonnitNetwork();
    String npath = net.getNetworkPath();
    String dpath = getOnyxxMonnitDevice().getDevicePath();
    String spath = getPointPath();
    // The three parts are joined with no separator. The result is a usable path only if the
    // network and device paths end with their own separators.
    return npath + dpath + spath;
  }
  //endregion Local Members

  /**
   * This checks to see if the device itself is not up and if that's the case the point sets that status to its device status.
   */
  public void doPoll()
  {
    try
    {
      // While the device is down, in fault or disabled, the point copies the device status and no
      // file read is attempted. A stale device status does not stop the read.
      if(getOnyxxMonnitDevice().getStatus().isDown() || getOnyxxMonnitDevice().getStatus().isFault() || getOnyxxMonnitDevice().getStatus().isDisabled())
      {
        setStatus(getDevice().getStatus());
        return;
      }

      // This calls the subclass override, so the boolean or numeric parsing also runs inside this
      // try block.
      read(Context.NULL);
    }
    catch (Exception e)
    {
      // Any exception, whether from file access or from parsing in a subclass, becomes readFail
      // with the exception's message.
      readFail(e.getMessage());
    }
  }
}
