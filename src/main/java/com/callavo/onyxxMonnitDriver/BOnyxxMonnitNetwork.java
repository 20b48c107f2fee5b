/*
 * Drives a Niagara network of wireless sensors entirely through plain files under the configurable
 * networkPath, which serve as the link to the APN. Control actions and the add, remove and reform
 * helpers each write a short text line into a named control file that must already exist. Status
 * values are parsed from files in the network_status/ subdirectory into read-only properties. At
 * steady state the network refreshes those properties and compares its child devices with the
 * per-sensor directories under sensors/, reforming the network and re-adding every device when
 * they disagree. doPing judges the link by the time stamp in the last-received-message file and
 * writes the activate file when that time is older than the monitor's ping frequency.
 */
package com.callavo.onyxxMonnitDriver;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxPingMonitor;
import com.callavo.onyxxDriver.network.BOnyxxPollScheduler;
import com.tridium.ndriver.BNNetwork;
import com.tridium.ndriver.poll.BNPollScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import javax.baja.driver.BDevice;
import javax.baja.driver.ping.BPingMonitor;
import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * The populate methods fill the read-only properties, and most of them are also hidden; the five
 * hidden actions are dispatched by Niagara to the matching do methods below.
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "monitor", type = "BPingMonitor", defaultValue = "new BOnyxxPingMonitor()"), @NiagaraProperty(name = "pollScheduler", type = "BNPollScheduler", defaultValue = "new BOnyxxPollScheduler()"), @NiagaraProperty(name = "networkPath", type = "String", defaultValue = "/home/niagara/shared/mp_monnit/"), @NiagaraProperty(name = "apnDeviceId", type = "int", defaultValue = "0", flags = Flags.READONLY), @NiagaraProperty(name = "apnNetworkDeviceCount", type = "int", defaultValue = "0", flags = Flags.HIDDEN | Flags.READONLY), @NiagaraProperty(name = "networkId", type = "int", defaultValue = "0", flags = Flags.HIDDEN | Flags.READONLY), @NiagaraProperty(name = "protocolVersion", type = "int", defaultValue = "0", flags = Flags.HIDDEN | Flags.READONLY), @NiagaraProperty(name = "apnStateInt", type = "int", defaultValue = "0", flags = Flags.HIDDEN | Flags.READONLY), @NiagaraProperty(name = "selectedChannel", type = "int", defaultValue = "0", flags = Flags.HIDDEN | Flags.READONLY), @NiagaraProperty(name = "lastIncomingMessageTime", type = "BAbsTime", defaultValue = "BAbsTime.make(0)", flags = Flags.HIDDEN | Flags.READONLY), @NiagaraProperty(name = "firmwareVersion", type = "String", defaultValue = "0.0.0", flags = Flags.READONLY)})
@NiagaraActions({@NiagaraAction(name = "apnPowerOff", flags = Flags.HIDDEN), @NiagaraAction(name = "apnPowerOn", flags = Flags.HIDDEN), @NiagaraAction(name = "forceActivateNetwork", flags = Flags.HIDDEN), @NiagaraAction(name = "forceDeactivateNetwork", flags = Flags.HIDDEN), @NiagaraAction(name = "forceReformNetwork", flags = Flags.HIDDEN)})
public class BOnyxxMonnitNetwork extends BNNetwork {

	/*
	 * monitor
	 */

	public BPingMonitor getMonitor() {
		return (BPingMonitor) get(monitor);
	}

	public void setMonitor(BPingMonitor v) {
		set(monitor, v, null);
	}

	// Its ping frequency is the staleness window that doPing uses: the last APN message must be no
	// older than now minus this frequency.
	public static final Property monitor = newProperty(0, new BOnyxxPingMonitor(), null);

	/*
	 * poll scheduler
	 */

	public BNPollScheduler getPollScheduler() {
		return (BNPollScheduler) get(pollScheduler);
	}

	public void setPollScheduler(BNPollScheduler v) {
		set(pollScheduler, v, null);
	}

	public static final Property pollScheduler = newProperty(0, new BOnyxxPollScheduler(), null);

	/*
	 * Network Path
	 */

	public String getNetworkPath() {
		return getString(networkPath);
	}

	public void setNetworkPath(String v) {
		// Editing through this setter runs changed(), which appends a trailing "/" and
		// re-validates the directory.
		setString(networkPath, v, null);
	}

	// Every control and status path is built by plain string concatenation onto this value, so it
	// must end in a separator before a file name is appended.
	public static final Property networkPath = newProperty(0, "/home/niagara/shared/mp_monnit/", null);

	/*
	 * APN Device ID
	 */

	public int getApnDeviceId() {
		return getInt(apnDeviceId);
	}

	public void setApnDeviceId(int v) {
		setInt(apnDeviceId, v, null);
	}

	// Filled from network_status/apn_serial_number; it is stored as 0 whenever that file cannot be
	// read or parsed.
	public static final Property apnDeviceId = newProperty(Flags.READONLY, 0, null);

	/*
	 * Number of Monnit devices in network according to APN
	 */

	public int getApnNetworkDeviceCount() {
		return getInt(apnNetworkDeviceCount);
	}

	public void setApnNetworkDeviceCount(int v) {
		setInt(apnNetworkDeviceCount, v, null);
	}

	// Filled from network_status/network_device_count, or 0 on a read or parse failure.
	public static final Property apnNetworkDeviceCount = newProperty(Flags.HIDDEN | Flags.READONLY, 0, null);

	/*
	 * Network ID
	 */

	public int getNetworkId() {
		return getInt(networkId);
	}

	public void setNetworkId(int v) {
		setInt(networkId, v, null);
	}

	// Filled from network_status/network_id, or 0 on a read or parse failure.
	public static final Property networkId = newProperty(Flags.HIDDEN | Flags.READONLY, 0, null);

	/*
	 * Protocol version
	 */

	public int getProtocolVersion() {
		return getInt(protocolVersion);
	}

	public void setProtocolVersion(int v) {
		setInt(protocolVersion, v, null);
	}

	// Filled from network_status/protocol_version, or 0 on a read or parse failure.
	public static final Property protocolVersion = newProperty(Flags.HIDDEN | Flags.READONLY, 0, null);

	/*
	 * APN state int
	 */

	public int getApnStateInt() {
		return getInt(apnStateInt);
	}

	public void setApnStateInt(int v) {
		setInt(apnStateInt, v, null);
	}

	// Filled from network_status/current_state as a raw integer, or 0 on a read or parse failure.
	public static final Property apnStateInt = newProperty(Flags.HIDDEN | Flags.READONLY, 0, null);

	/*
	 * Selected channel
	 */

	public int getSelectedChannel() {
		return getInt(selectedChannel);
	}

	public void setSelectedChannel(int v) {
		setInt(selectedChannel, v, null);
	}

	// Filled from network_status/selected_channel, or 0 on a read or parse failure.
	public static final Property selectedChannel = newProperty(Flags.HIDDEN | Flags.READONLY, 0, null);

	/*
	 * Last time last message was received from APN (via ping file)
	 */

	public BAbsTime getLastIncomingMessageTime() {
		return (BAbsTime) get(lastIncomingMessageTime);
	}

	public void setLastIncomingMessageTime(BAbsTime v) {
		set(lastIncomingMessageTime, v, null);
	}

	// Holds the ping file's seconds value scaled to milliseconds; a failed read resets it to the
	// epoch, BAbsTime.make(0).
	public static final Property lastIncomingMessageTime = newProperty(Flags.HIDDEN | Flags.READONLY, BAbsTime.make(0L), null);

	/*
	 * Firmware version
	 */

	public String getFirmwareVersion() {
		return getString(firmwareVersion);
	}

	public void setFirmwareVersion(String v) {
		setString(firmwareVersion, v, null);
	}

	// Read from fs_version directly under networkPath rather than from network_status; an empty
	// string is stored when the read fails.
	public static final Property firmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);

	/*
	 * apnPowerOff
	 */

	public void apnPowerOff() {
		invoke(apnPowerOff, null, null);
	}

	// Handled by doApnPowerOff, which writes a newline into the apn_power_off file.
	public static final Action apnPowerOff = newAction(Flags.HIDDEN, null);

	/*
	 * apnPowerOn
	 */

	public void apnPowerOn() {
		invoke(apnPowerOn, null, null);
	}

	// Handled by doApnPowerOn, which writes a newline into the apn_power_on file.
	public static final Action apnPowerOn = newAction(Flags.HIDDEN, null);

	/*
	 * forceActivateNetwork
	 */

	public void forceActivateNetwork() {
		invoke(forceActivateNetwork, null, null);
	}

	// Handled by doForceActivateNetwork, which writes to activate_network, waits 500 ms and then
	// refreshes the status properties.
	public static final Action forceActivateNetwork = newAction(Flags.HIDDEN, null);

	/*
	 * forceDeactivateNetwork
	 */

	public void forceDeactivateNetwork() {
		invoke(forceDeactivateNetwork, null, null);
	}

	// Handled by doForceDeactivateNetwork, which writes to deactivate_network, waits 500 ms and
	// then refreshes the status properties.
	public static final Action forceDeactivateNetwork = newAction(Flags.HIDDEN, null);

	/*
	 * forceReformNetwork
	 */

	public void forceReformNetwork() {
		invoke(forceReformNetwork, null, null);
	}

	// Handled by doForceReformNetwork; unlike reformNetwork(), it also waits and refreshes the
	// status properties afterward.
	public static final Action forceReformNetwork = newAction(Flags.HIDDEN, null);

	//region Type

	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BOnyxxMonnitNetwork.class);

	//endregion Type

    /////////////////////////////////////////////////////////////////
    // Methods

	@Override
	public void atSteadyState() throws Exception {
		// The base class steady-state work runs first, before any file under networkPath is read.
		super.atSteadyState();

		// Loads the status files before the device check so the read-only properties show the
		// APN's values at startup; any unreadable file sets a config fault and disables the
		// network.
		updateReadOnlyProperties();  //TODO - move call elsewhere?

		//TODO - Figure out how to deal with manually deleted network and device files
		checkMonnitSystemStatus();
	}

	@Override
    public void changed(Property p, Context cx) {

        // Skips edits made while the component is not running and while it is being decoded, so
        // loading a station neither rewrites networkPath nor changes config status.
        if (!isRunning() || cx == Context.decoding) { return; }

        if (p == networkPath) {

			// Make sure path ends in "/" so that directory and filename can be added to it
			//TODO - does this work on Windows too?
			if (!getNetworkPath().endsWith("/")) {
				// Setting the property again re-enters changed(); that inner pass already sees the
				// trailing slash, so it does not append a second one.
				setNetworkPath(getNetworkPath() + "/");
			}

			// A missing path and a path that names a plain file both give a config fault, each
			// with its own message; only an existing directory gives configOk.
			File f = new File(getNetworkPath());
        	if (!f.exists() || !f.isDirectory()) {
				configFail("Network path " + (f.exists() ? "is not a directory" : "does not exist"));
			} else {
				configOk();
			}
		}
    }

    // Copies getDevices() into a typed array of the same length, so every child device must be a
    // BOnyxxMonnitDevice for the copy to succeed.
    public BOnyxxMonnitDevice[] getOnyxxMonnitDevices() {

    	BDevice[] devices = getDevices();
        BOnyxxMonnitDevice[] onyxxMonnitDevices = new BOnyxxMonnitDevice[devices.length];
        System.arraycopy(devices, 0, onyxxMonnitDevices, 0, devices.length);
        return onyxxMonnitDevices;
    }

    // Compares dev, by identity, against every other device on the network. On a shared device ID,
    // only dev is disabled and given a config fault; the other device with that ID is left alone,
    // and the method returns true.
    private final boolean isDupDevice(BOnyxxMonnitDevice dev) {
        boolean isDuplicate = false;
        BOnyxxMonnitDevice[] devices = getOnyxxMonnitDevices();
        for (int i = 0; i < devices.length; i++) {
            // check the deviceID of the other devices on the network, this one excluded
            if (devices[i] != dev && devices[i].getDeviceId() == dev.getDeviceId()) {
                // The loop does not stop at the first match; further matches leave the result
                // unchanged.
                isDuplicate = true;
            }
        }
        if (isDuplicate) {
			dev.setEnabled(false);
			dev.configFail("duplicate device: Device IDs must be unique.");
            return true;
        }
        return false;
    }

    // Clears dev's config fault only when its ID is unique. It does not re-enable a device that
    // isDupDevice disabled earlier.
    public void deviceChanged(BOnyxxMonnitDevice dev) {
        LOG.trace("device was changed for " + dev.getName());

        if (isDupDevice(dev)) return;
        dev.configOk();
    }

	/**
     * Get the display name of Monnit network type.
     *
     * @return String for display network type.
     */
    public String getNetworkName() {
        return "OnyxxMonnitDeviceNetwork";
    }

    /**
     * Get the device folder type.
     *
     * @return Type for device folder.
     */
    public Type getDeviceFolderType() {
        return BOnyxxMonnitDeviceFolder.TYPE;
    }

    /**
     * Get the device type.
     *
     * @return Type for device.
     */
    public Type getDeviceType() {
        return BOnyxxMonnitDevice.TYPE;
    }

    // Files.write would create a missing file, so the explicit exists check turns a missing
    // control file into NoSuchFileException instead. Every IOException is only printed, so the
    // action itself never reports failure.
    public void doApnPowerOff() {
        try {

            Path apn_power_off_file = Paths.get(getNetworkPath() + APN_POWER_OFF_FILE_NAME);
            if (!Files.exists(apn_power_off_file)) { throw new NoSuchFileException(apn_power_off_file.toString()); }
            Files.write(apn_power_off_file, "\n".getBytes());
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
    }

	// Same contract as doApnPowerOff, but it uses the apn_power_on control file.
	public void doApnPowerOn() {
		try {
			Path apn_power_on_file = Paths.get(getNetworkPath() + APN_POWER_ON_FILE_NAME);
			if (!Files.exists(apn_power_on_file)) { throw new NoSuchFileException(apn_power_on_file.toString()); }
			Files.write(apn_power_on_file, "\n".getBytes());
		}
		catch (IOException ioe) { ioe.printStackTrace(); }
	}

	// Writes one newline to activate_network; the file must already exist.
	public void doForceActivateNetwork() {
		try {
			Path activate_network_file = Paths.get(getNetworkPath() + ACTIVATE_FILE_NAME);
			if (!Files.exists(activate_network_file)) { throw new NoSuchFileException(activate_network_file.toString()); }
			Files.write(activate_network_file, "\n".getBytes());

			try {
				// Gives the APN half a second to act before the status files are read again; an
				// interrupted sleep is logged and the refresh still runs.
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				LOG.warning("Thread sleep interrupted: ", ie);
			}
			// Skipped whenever the write threw, because the IOException jumps straight to the
			// outer catch.
			updateReadOnlyProperties();
		}
		catch (IOException ioe) { ioe.printStackTrace(); }
	}

	// Same steps as doForceActivateNetwork, but it uses the deactivate_network control file.
	public void doForceDeactivateNetwork() {
        try {
            Path deactivate_network_file = Paths.get(getNetworkPath() + DEACTIVATE_FILE_NAME);
            if (!Files.exists(deactivate_network_file)) { throw new NoSuchFileException(deactivate_network_file.toString()); }
            Files.write(deactivate_network_file, "\n".getBytes());

			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				LOG.warning("Thread sleep interrupted: ", ie);
			}
			updateReadOnlyProperties();
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
    }

	// Same steps as doForceActivateNetwork, but it uses the reform_network control file.
	public void doForceReformNetwork() {
        try {
            Path reform_network_file = Paths.get(getNetworkPath() + REFORM_FILE_NAME);
            if (!Files.exists(reform_network_file)) { throw new NoSuchFileException(reform_network_file.toString()); }
            Files.write(reform_network_file, "\n".getBytes());

			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				LOG.warning("Thread sleep interrupted: ", ie);
			}
			updateReadOnlyProperties();
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
    }

	// Leaves ping and config status untouched while the network is disabled.
	public void doPing() {

		if (isDisabled()) { return; }

		// Find last time driver got a message from APN
		populateLastIncomingMessageTime();

		// A null time is treated as an unreadable ping file and reported as a config fault; no
		// ping is attempted.
		if (getLastIncomingMessageTime() == null) {
			
			configFail("Error when reading ping file");

		} else {

			// Figure out if there's a problem
			boolean noCurrentConfigProblems = true;
			// The two flags decide separately whether configOk and pingOk run at the end, so a
			// flag that stays true clears a fault set by an earlier ping.
			boolean noCurrentPingProblems = true;

			// If the APN hasn't contacted us, try to contact it
			if (BAbsTime.make().compareTo(getLastIncomingMessageTime().add(getMonitor().getPingFrequency())) > 0) {

				// This branch is taken when now is later than the last message time plus the ping
				// frequency; for example, with a 5-minute frequency and a last message at 10:00, a
				// ping at 10:06 comes here.
				try {
					try {
						// A missing activate file is counted as a ping fault rather than a config
						// fault, and it also skips the re-check below.
						File activateNetworkFile = new File(getNetworkPath() + ACTIVATE_FILE_NAME);
						if (!activateNetworkFile.exists()) { 
							pingFail("Cannot open \"activate network\" file! File path " + activateNetworkFile.getPath());
							noCurrentPingProblems = false;
						} else {
							try (FileOutputStream activateNetworkStream = new FileOutputStream(activateNetworkFile)) {
								activateNetworkStream.write('\n');
							}
						}
					} catch (Exception e) {
						// A "resource temporarily unavailable" failure is only logged, and
						// noCurrentPingProblems stays true so the re-check still runs; any other
						// exception is rethrown to the outer catch and becomes a config fault.
						if (e.getMessage().toLowerCase().contains("resource temporarily unavailable")) {
							LOG.warning("Unable to send ping to APN: ", e);
						} else {
							throw e;
						}
					}

					if (noCurrentPingProblems) {
						// Check if the APN answered us
						Thread.sleep(50);  // TODO - Make figure out how long it takes to ping APN
						populateLastIncomingMessageTime();
						if (getLastIncomingMessageTime() == null) {
							configFail("Error when reading ping file");
							noCurrentConfigProblems = false;
						} else if (BAbsTime.make().compareTo(getLastIncomingMessageTime().add(getMonitor().getPingFrequency())) > 0) {
							pingFail("No messages from APN in ping interval");
							noCurrentPingProblems = false;
						}
					}
				} catch (Exception e) {

					// Also catches an interrupted sleep, which is reported as a config fault like
					// any other error.
					LOG.error("Error sending ping to APN: ", e);
					configFail("Error sending ping to APN");
					noCurrentConfigProblems = false;
				}
			}

			// If there are no problems, let the driver know
			if (noCurrentConfigProblems) {
				// configOk can run even after a ping fault, and pingOk even after a config fault.
				configOk();
			}
			if (noCurrentPingProblems) {
				pingOk();
			}
		}

		// Refreshes the status properties on every enabled ping, including after a failed read.
		updateReadOnlyProperties();
		COMM_LOG.trace("APN device ID, firmware version, and status properties have been updated.");
	}

	// Parses the file text as a decimal int. On any read or parse failure it sets a config fault,
	// logs the error and disables the whole network, and the finally block then stores 0.
	private void populateAPNDeviceID() {
		if (isDisabled()) { return; }

		int serialNumber = 0;
		try {
			String should_be_int_serial_number = OnyxxFileAccess.FileIO(getNetworkPath() + NETWORK_STATUS_DIRECTORY,
					"apn_serial_number", "", false);
			serialNumber = new Integer(should_be_int_serial_number);
		} catch (Exception e) {
			configFail("Error reading APN device ID.");
			LOG.error("Error reading APN device ID.", e);
			setEnabled(false);
		} finally {
			setApnDeviceId(serialNumber);
		}
	}

	// Same pattern as populateAPNDeviceID, but it reads network_device_count.
	private void populateAPNNetworkDeviceCount() {
		if (isDisabled()) { return; }

		int networkDeviceCount = 0;
		try {
			String should_be_int_network_device_count = OnyxxFileAccess.FileIO(getNetworkPath() + NETWORK_STATUS_DIRECTORY,
					"network_device_count", "", false);
			networkDeviceCount = new Integer(should_be_int_network_device_count);
		} catch (Exception e) {
			configFail("Error reading APN network device count.");
			LOG.error("Error reading APN network device count.", e);
			setEnabled(false);
		} finally {
			setApnNetworkDeviceCount(networkDeviceCount);
		}
	}

	// Same pattern as populateAPNDeviceID, but it reads network_id; the local variable hides the
	// static Property of the same name.
	private void populateNetworkId() {
		if (isDisabled()) { return; }

		int networkId = 0;
		try {
			String should_be_int_network_id = OnyxxFileAccess.FileIO(getNetworkPath() + 
					NETWORK_STATUS_DIRECTORY, "network_id", "", false);
			networkId = new Integer(should_be_int_network_id);
		} catch (Exception e) {
			configFail("Error reading APN network ID.");
			LOG.error("Error reading APN network ID.", e);
			setEnabled(false); 
		} finally {
			setNetworkId(networkId);
		}
    }

	// Same pattern as populateAPNDeviceID, but it reads protocol_version; the local variable hides
	// the static Property.
	private void populateProtocolVersion() {
		if (isDisabled()) { return; }

		int protocolVersion = 0;
		try {
			String should_be_int_protocol_version = OnyxxFileAccess.FileIO(getNetworkPath() + 
					NETWORK_STATUS_DIRECTORY, "protocol_version", "", false);
			protocolVersion = new Integer(should_be_int_protocol_version);
		} catch (Exception e) {
			configFail("Error reading APN protocol version.");
			LOG.error("Error reading APN protocol version.", e);
			setEnabled(false); 
		} finally {
			setProtocolVersion(protocolVersion);
		}
    }

	// Same pattern as populateAPNDeviceID, but it reads selected_channel.
	private void populateSelectedChannel() {
		if (isDisabled()) { return; }

		int selectedChannel = 0;
		try {
			String should_be_int_channel = OnyxxFileAccess.FileIO(getNetworkPath() + 
					NETWORK_STATUS_DIRECTORY, "selected_channel", "", false);
			selectedChannel = new Integer(should_be_int_channel);
		} catch (Exception e) {
			configFail("Error reading selected network channel.");
			LOG.error("Error reading selected network channel.", e);
			setEnabled(false);
		} finally {
			setSelectedChannel(selectedChannel);
		}
	}

	// Same pattern as populateAPNDeviceID, but it reads current_state.
	private void populateAPNState() {
		if (isDisabled()) { return; }

        int state = 0;
        try {
			String should_be_int_state = OnyxxFileAccess.FileIO(
					getNetworkPath() + NETWORK_STATUS_DIRECTORY, "current_state", "", false);
            state = new Integer(should_be_int_state);
        } catch (Exception e) {
            configFail("Error reading APN state.");
            LOG.error("Error reading APN state.", e);
			setEnabled(false);
        } finally {
			setApnStateInt(state);
		}
    }

	// Keeps the file text unparsed; a failure sets a config fault, disables the network and stores
	// an empty string.
	private void populateFirmwareVersion() {
		if (isDisabled()) { return; }

        String version = "";
        try {
            version = OnyxxFileAccess.FileIO(getNetworkPath(), "fs_version", "", false);
        } catch (Exception e) {
            configFail("Error reading file-system version.");
            LOG.error("Error reading file-system version.", e);
			setEnabled(false);
        } finally {
			setFirmwareVersion(version);
		}
    }

	// Only an IOException also sets a config fault. A parse failure is only logged, but both kinds
	// of failure disable the network.
	private void populateLastIncomingMessageTime() {

		if (isDisabled()) { return; }

		long time = 0L;
		try {
			String timeString = OnyxxFileAccess.FileIO(getNetworkPath() + NETWORK_STATUS_DIRECTORY, PING_FILE_NAME, "", false);
			time = new Long(timeString);
		} catch (Exception e) {
			if (e instanceof IOException) {
				configFail("Error when reading ping file: " + e.toString());
			}
			LOG.error("Error when reading ping file: ", e);
			setEnabled(false);
		} finally {
			// The file holds seconds, so it is scaled to milliseconds; for example, a file value
			// of 1000 gives BAbsTime.make(1000000). The value stays 0, the epoch, after a failure.
			setLastIncomingMessageTime(BAbsTime.make(time * 1000L));
		}
	}

	// Runs the status reads in a fixed order: at steady state, after each enabled ping and after
	// each forced network action.
	private void updateReadOnlyProperties() {
		populateAPNDeviceID();
        populateAPNNetworkDeviceCount();
        populateNetworkId();
        populateProtocolVersion();
        populateAPNState();
        populateSelectedChannel();
        populateFirmwareVersion();
	}

	//TODO - Move checkMonnitSystemStatus and its helper methods to the driver instead of the network (how?)
	/**
	 * Get the Monnit sensor IDs from the directories in the sensor directory
	 */
	private Integer getSensorIDFromDir(String directoryName){
		// Strips the sensor_ prefix and parses the rest, so "sensor_000123" gives 123; a name that
		// is shorter than the prefix or has non-numeric text after it throws.
		return Integer.parseInt(directoryName.substring(SENSOR_NAME_PREFIX.length()));
	}

	/**
	 * Check to make sure that all devices in the network driver and the APN are consistent
	 */
	private void checkMonnitSystemStatus() {

		// Set by the first failing check; each loop breaks at that point, so only one reason ever
		// triggers a reform.
		boolean needReform = false;

		// Make sure all devices have registered with the APN
		BOnyxxMonnitDevice[] omDevArray = getOnyxxMonnitDevices();
		// Collects the device IDs for the extra-sensor comparison below; the loop breaks early on
		// a failure, and in that case the list is not used.
		ArrayList<Integer> devIdList = new ArrayList<>(omDevArray.length);

		for (BOnyxxMonnitDevice dev : omDevArray) {

			// Add to list of devices
			devIdList.add(dev.getDeviceId());

			// See if device directory has been created
			File devDir = new File(dev.getFullDevicePath());
			// A device whose directory does not exist yet forces a reform.
			if (!devDir.exists()) {
				needReform = true;
				break;
			}

			// Check if device has registered with APN
			try {
				String regStatus = OnyxxFileAccess.FileIO(dev.getFullDevicePath(), REGISTERED_FILE_NAME, "", false);
				int registeredVal = Integer.parseInt(regStatus);
				if (registeredVal != 1) {  // 0 = not registered; 1 = registered
					needReform = true;
					break;
				}
			} catch (Exception e) {
				//TODO - Diagnose - is this resource temporarily unavailable exception correct behavior?
				needReform = true;
				break;
			}
		}

		// If everything looks good so far, make sure there are no extra devices controlling points on the APN
		// Making the assumption that each sensor has (or need only have) one point
		if (!needReform) {

			Collections.sort(devIdList);

			// Compare list of known devices to list of sensor directories
			// Reform if there are extra sensors
			File[] monnitDeviceArray = new File(getNetworkPath() + SENSOR_DIRECTORY).listFiles();
			// listFiles returns null when sensors/ is missing or is not a directory, and in that
			// case the extra-sensor check is skipped.
			if (monnitDeviceArray != null) {
				for (File sensor : monnitDeviceArray) {
					// If there is a sensor subdirectory without a corresponding driver device
					if (!devIdList.contains(getSensorIDFromDir(sensor.getName()))) {

						// Make sure it's not just a subdirectory of a not-yet-deleted device
						try {
							// A sensor directory with no matching device is tolerated only while
							// its registration file reads 0; for example, directory sensor_42
							// reading 1 with no device 42 forces a reform.
							String regStatus = OnyxxFileAccess.FileIO(sensor.toPath().toString(), REGISTERED_FILE_NAME, "", false);
							int registeredVal = Integer.parseInt(regStatus);
							if (registeredVal != 0) {  // 0 = not registered; 1 = registered
								needReform = true;
								break;
							}
						} catch (Exception e) {
							needReform = true;
							break;
						}
					}
				}
			}
		}

		// If something looks wrong with the Monnit network, reform it
		// TODO - identify problem states for specific devices
		if (needReform) {
			// Devices are re-added only when the reform file was written. Each add rewrites the
			// same add_device file, in the order the devices were listed at the start of the
			// check.
			if (reformNetwork()) {

				// Add all devices
				for (BOnyxxMonnitDevice dev : omDevArray) {
					addDevice(dev.getDeviceId(), dev.getSecurityCode());
				}
			}
		}
	}

	protected boolean addDevice(int deviceId) {
		// Adds without a security code, so only the ID and a newline are written.
		return addDevice(deviceId, null);
	}

	/**
	 * Writes device id to Add Sensor system file.
	 * Optionally writes security code as well, if it is neither null nor empty.
	 */
	protected boolean addDevice(int id, String securityCode) {

		// An ID of zero or below writes nothing but is still reported as success.
		if (id > 0) {
			Path add_dev_file = Paths.get(getNetworkPath() + ADD_FILE_NAME);
			try {
				if (!Files.exists(add_dev_file)) { throw new NoSuchFileException(add_dev_file.toString()); }

				if (securityCode == null || securityCode.isEmpty()) {
					// Files.write truncates the file first, so each call replaces its contents;
					// for example, ID 42 with code AB12 writes "42,AB12\n".
					Files.write(add_dev_file, ("" + id + "\n").getBytes());
				} else {
					Files.write(add_dev_file, ("" + id + "," + securityCode + "\n").getBytes());
				}
				return true;
			}
			catch (IOException ioe) {
				// An "invalid argument" error is read as a rejected security code and logged with
				// the ID zero-padded to six digits, for example 000042. Any other error is only
				// printed.
				if (ioe.getMessage().toLowerCase().contains("invalid argument")) {
					//TODO - Add information about the driver device that the file was trying to add (if known)
					LOG.error(String.format("Could not add sensor %06d; security code \"%s\" is invalid.", id, securityCode));
				} else {
					ioe.printStackTrace();
				}
				return false;
			}
		}
		return true;
	}

	// Writes the ID, with no newline, to remove_device, then calls doPing on every device that is
	// currently in fault. Exceptions from those pings are printed and skipped, and true is
	// returned unless the write failed.
	protected boolean removeDevice(int id) {

		if (id > 0) {
			try {
				Path remove_dev_file = Paths.get(getNetworkPath() + REMOVE_FILE_NAME);
				if (!Files.exists(remove_dev_file)) { throw new NoSuchFileException(remove_dev_file.toString()); }
				Files.write(remove_dev_file, ("" + id).getBytes());
			}
			catch (IOException ioe) { ioe.printStackTrace(); return false; }
		}

		for (BDevice device : getBDeviceList()) {
			try {
				if (device.isFault()) {
					device.doPing();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	// Writes one newline to reform_network and reports whether that write succeeded; unlike
	// doForceReformNetwork, it neither waits nor refreshes the status properties.
	protected boolean reformNetwork() {
		try {
			Path reform_network_file = Paths.get(getNetworkPath() + REFORM_FILE_NAME);
			if (!Files.exists(reform_network_file)) { throw new NoSuchFileException(reform_network_file.toString()); }
			Files.write(reform_network_file, "\n".getBytes());
		}
		catch (IOException ioe) { ioe.printStackTrace(); return false; }

		return true;
	}

	// General driver log, named after the module.
	public static Log LOG;
	// Separate log, named after the module plus "Comm", used for the trace message at the end of
	// each ping.
	public static Log COMM_LOG;
	public static Lexicon LEX;
	static {
		LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());
		COMM_LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName() +  "Comm");
		LEX = Lexicon.make(BOnyxxMonnitNetwork.class);
	}

	// The directory-name prefix that getSensorIDFromDir strips before parsing the sensor ID.
	private static final String SENSOR_NAME_PREFIX = "sensor_";
	private static final String ADD_FILE_NAME = "add_device";
	private static final String ACTIVATE_FILE_NAME = "activate_network";
	private static final String DEACTIVATE_FILE_NAME = "deactivate_network";
	private static final String REFORM_FILE_NAME = "reform_network";
	private static final String REMOVE_FILE_NAME = "remove_device";
	private static final String APN_POWER_OFF_FILE_NAME = "apn_power_off";
	private static final String APN_POWER_ON_FILE_NAME = "apn_power_on";
	private static final String PING_FILE_NAME = "last_received_message_time";
	// Both directory names end in "/" so that a file name can be appended to them directly.
	private static final String NETWORK_STATUS_DIRECTORY = "network_status/";
	private static final String SENSOR_DIRECTORY = "sensors/";
	// Each device directory and sensor directory holds a registration file of this name, where 0
	// means not registered and 1 means registered.
	protected static final String REGISTERED_FILE_NAME = "registered_with_apn";
	// TODO - make more file and directory names available via studio
}
