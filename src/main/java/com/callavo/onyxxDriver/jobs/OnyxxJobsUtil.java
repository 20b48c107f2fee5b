/*
 * Runs a shell command for the driver's jobs, first through the native processStringInput0. When
 * that native method is not linked, it falls back to the platform service's doFwSndCmd method,
 * found by reflection.
 */
package com.callavo.onyxxDriver.jobs;

import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.platOnyxx.BOnyxxPlatformService;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;

final class OnyxxJobsUtil
{
  /**
   * Run Linux system command
   * @param cmd Linux terminal command
   */
  protected static void runCommand(String cmd) {
    try
    {
      processStringInput0(cmd);
    }
    catch(UnsatisfiedLinkError ule) {
      try
      {
        BOnyxxPlatformService service =
            (BOnyxxPlatformService) Sys.getService(BOnyxxPlatformService.TYPE);

        service.getClass().getMethod(
            "doFwSndCmd",
            String.class)
          .invoke(service, cmd);
      }
      catch(Exception e)
      {
        BOnyxxNetwork.COMM_LOG.trace("Error when trying to run Linux command", e);
        // Any failure in the service lookup or the reflective call is traced and rethrown, so the
        // caller sees it.
        throw new BajaRuntimeException("Could not run Linux command: " + cmd, e);
      }
    }
    catch(Exception e)
    {
      // Exceptions from a linked native call are only traced here, so the caller gets no error.
      BOnyxxNetwork.COMM_LOG.trace("Error when trying to run Linux command", e);
    }
  }

  /**
   * Platform native implementation of processStringInput0
   */
  private static native int processStringInput0(String input);

}
