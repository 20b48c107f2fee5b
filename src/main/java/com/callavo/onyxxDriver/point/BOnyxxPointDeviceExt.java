/*
 * Device-level point extension for this driver. It tells the framework which device, folder and
 * proxy types belong under it. It exposes a hidden action that submits a point discovery job. It
 * also runs the duplicate-address check each proxy calls when it starts or its port address
 * changes. A proxy whose full point path matches another proxy's is disabled and put in config
 * fault. Otherwise it is cleared back to config OK.
 */
package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.jobs.BOnyxxPointDiscoveryJob;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraAction(name = "submitDiscoveryJob",
        returnType = "BOrd",
        flags = Flags.HIDDEN)
/**
 * BOnyxxPointDeviceExt is the point device extension for this driver.
 */
public class BOnyxxPointDeviceExt
        extends BPointDeviceExt
{

    ////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
// BOnyxxPointDeviceExt
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////
// Actions
//////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code submitDiscoveryJob} action.
     * Runs the point discovery job
     */
    public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }
    /**
     * Hidden action whose handler is doSubmitDiscoveryJob; invoking it returns the ord that the
     * job's submit call produces.
     */
    public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

    @Override public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOnyxxPointDeviceExt.class);

//////////////////////////////////////////////////////////////////
// Map Cascade Stuff
//////////////////////////////////////////////////////////////////

    public final BOnyxxNetwork getOnyxxNetwork() { return (BOnyxxNetwork)getNetwork(); }
    public final BOnyxxDevice getOnyxxDevice() { return (BOnyxxDevice)getDevice(); }
    /**
     * These type getters tell the framework which device, point folder and proxy extension types
     * this extension accepts, so points here must carry a BOnyxxProxyExt.
     */
    public Type getDeviceType() { return BOnyxxDevice.TYPE; }
    public Type getPointFolderType() { return BOnyxxPointFolder.TYPE; }
    public Type getProxyExtType() { return BOnyxxProxyExt.TYPE; }

    public BOrd doSubmitDiscoveryJob(Context cx) throws Exception
    {
        // A new discovery job is built around this extension on every call, so repeated
        // invocations submit separate jobs.
        return new BOnyxxPointDiscoveryJob(this).submit(cx);
    }

    /**
     * Called from BOnyxxProxyExt when it starts and when its port address changes. The proxy cast
     * fails with ClassCastException for points whose proxy is not a BOnyxxProxyExt.
     */
    public void pointChanged(BControlPoint point)
    {
        LOG.trace("point was changed for " + point.getName());
        BOnyxxProxyExt pext = (BOnyxxProxyExt)point.getProxyExt();
        // Check For Duplicate Point
        if (isDupPoint(point, pext.getFullPointPath()))
        {
            return;
        }
        // Reached only when no other proxy shares the path; configOk clears the config fault and
        // resets the read state.
        pext.configOk();
    }

    /**
     * Scans every point of the device extension and flags the given point when any other
     * BOnyxxProxyExt has the same full point path. Proxies of other types are skipped by the
     * instanceof test. The loop does not stop at the first match.
     */
    private final boolean isDupPoint(BControlPoint point, String fullPointPath)
    {
        boolean isDuplicate = false;
        BOnyxxProxyExt proxy = (BOnyxxProxyExt)point.getProxyExt();
        BControlPoint[] points = getDeviceExt().getPoints();
        for(int i = 0; i < points.length; i++)
        {
            BOnyxxProxyExt pext = (points[i].getProxyExt() instanceof BOnyxxProxyExt) ? (BOnyxxProxyExt)points[i].getProxyExt() : null;
            // The reference check `pext != proxy` keeps the point from matching itself.
            if ((pext != null) && (pext != proxy) && (pext.getFullPointPath().equals(proxy.getFullPointPath())))
            {
                isDuplicate = true;
            }
        }
        if (isDuplicate)
        {
            // Only the point passed in is disabled and failed; the other point with the same path
            // is left untouched.
            proxy.setEnabled(false);
            proxy.configFail("duplicate Point: Point port addresses must be unique "
                             + "or point type must be unique");
            return true;
        }
        return false;
    }

    /**
     * Log named after the module that contains BOnyxxNetwork.
     */
    public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxNetwork.class).getModuleName());

}
