package com.callavo.platOnyxx;

import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.tridium.platform.BPlatformService;

import java.lang.ProcessBuilder.Redirect;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOnyxxPlatformService
 * <p>
 * Platform service of the Onyxx controller: names the controller's product,
 * sends CAN frames and runs Linux commands for the Onyxx driver.
 * </p>
 */
@NiagaraType
@NiagaraProperty(
        name = "product",
        type = "String",
        defaultValue = "",
        flags = Flags.READONLY
)
@NiagaraAction(
        name = "resetOnyxxNetwork",
        flags = 4
)
public class BOnyxxPlatformService
        extends BPlatformService {

    //region Property "product"

    /**
     * Slot for the {@code product} property: the controller's product, such as "Onyxx 534 VAV".
     */
    public static final Property product = newProperty(Flags.READONLY, "", null);

    public String getProduct() {
        return getString(product);
    }

    public void setProduct(String v) {
        // READONLY keeps users from editing it. Code sets it here, e.g. from onyxx.product when
        // the station is built.
        setString(product, v, null);
    }

    //endregion Property "product"

    //region Action "resetOnyxxNetwork"

    public static final Action resetOnyxxNetwork = newAction(4, null);

    public void resetOnyxxNetwork() {
        // Goes through the action slot, which runs doResetOnyxxNetwork.
        invoke(resetOnyxxNetwork, null, null);
    }

    //endregion Action "resetOnyxxNetwork"

    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BOnyxxPlatformService.class);

    /**
     * Send one CAN frame to the Onyxx controllers.
     */
    public void doSendOnyxxMessage( String address, String canService, String command, String payload) {
        // Example: address "12", service "0A", command "01", payload "FF" give "cansend can0
        // 0012#0A01FF".
        doFwSndCmd( "cansend can0 00" + address + "#" + canService + command + payload);
    }

    /**
     * Run a Linux command through the shell, in the station's working
     * directory, and wait for it to end.
     */
    public void doFwSndCmd( String cmd) {
        try {
            // Running through /bin/sh -c lets the text use shell syntax. Output is discarded;
            // errors go to the station's own error stream.
            Process process = new ProcessBuilder( "/bin/sh", "-c", cmd)
                    .redirectOutput( Redirect.DISCARD)
                    .redirectError( Redirect.INHERIT)
                    .start();
            // The calling thread blocks until the command ends.
            int exit = process.waitFor();
            // Failures are only logged, never thrown, so callers go on either way.
            if( exit != 0)
                LOG.error( "Command failed (exit " + exit + "): " + cmd);
        }
        catch( Exception e) {
            LOG.error( "Command failed: " + cmd, e);
        }
    }

    /**
     * Reset the controllers' CAN interface.
     */
    public void doResetOnyxxNetwork() {
        // Down before up; each command finishes before the next starts.
        doFwSndCmd( "ip link set can0 down");
        doFwSndCmd( "ip link set can0 up");
    }

    /**
     * Run the Onyxx updates on the station's Onyxx networks.
     */
    public void doTestOnyxxUpdate() {
        // The BQL query from the root finds every Onyxx network anywhere in the station.
        BITable networks = (BITable) BOrd.make( "station:|slot:/|bql:select from onyxxDriver:OnyxxNetwork").get();
        for( TableCursor c = networks.cursor(); c.next(); )
            ((BOnyxxNetwork) c.get()).runOnyxxUpdates();
    }

    public static final Log LOG = Log.getLog( "platOnyxx");
}
