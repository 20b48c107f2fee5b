/*
 * Abstract Niagara device base for trigger-style sensors that keeps two rearm delays in step
 * between component properties and text files in the device's config directory. After the
 * superclass ping succeeds, pingUniqueProperties reads both files as whole seconds and stores them
 * as millisecond BRelTime values. While the component is running, changed pushes an edit of
 * timeToRearmSet back to its file, writing only when the stored seconds differ. Read and parse
 * errors are traced to the network communication log, and some of them put the device into config
 * fault.
 */
package com.callavo.onyxxMonnitDriver;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
        // Filled by pingUniqueProperties from the reported file; the READONLY flag keeps users
        // from editing it.
        @NiagaraProperty(
                name = "timeToRearmReported",
                type = "BRelTime",
                defaultValue = "BRelTime.make(1000)",
                flags=Flags.READONLY
        ),
        @NiagaraProperty(
                name = "timeToRearmSet",
                type = "BRelTime",
                defaultValue = "BRelTime.make(1000)",
                facets = {
                        @Facet(name = "BFacets.MIN", value = "BRelTime.make(1000)"),
                        @Facet(name = "BFacets.MAX", value = "BRelTime.make(600*1000)")
                }
        ),
})
public abstract class BOnyxxMonnitTriggerDevice extends BOnyxxMonnitDevice
{
////////////////////////////////////////////////////////////////
   // Properties
   ////////////////////////////////////////////////////////////////

   /*
   This is the time in seconds that this sensor waits following a trigger before reporting another.
    */

   public BRelTime getTimeToRearmReported() { return (BRelTime)get(timeToRearmReported); }
   public void setTimeToRearmReported(BRelTime v) { set(timeToRearmReported, v, null); }
   /**
    * Slot for the {@code timeToRearmReported} property.
    * @see #getTimeToRearmReported
    * @see #setTimeToRearmReported
    */
   public static final Property timeToRearmReported = newProperty(Flags.READONLY, BRelTime.make(1000), null);


   // Values are in milliseconds: the default 1000 is one second, and the facets bound edits to
   // between 1 s and 600*1000 ms, which is 600 s.
   public BRelTime getTimeToRearmSet() { return (BRelTime)get(timeToRearmSet); }
   public void setTimeToRearmSet(BRelTime v) { set(timeToRearmSet, v, null); }
   /**
    * Slot for the {@code timeToRearmSet} property.
    * @see #getTimeToRearmSet
    * @see #setTimeToRearmSet
    */
   public static final Property timeToRearmSet = newProperty(0, BRelTime.make(1000), BFacets.make(BFacets.make(BFacets.MIN, BRelTime.make(1000)), BFacets.make(BFacets.MAX, BRelTime.make(600*1000))));


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

   @Override public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BOnyxxMonnitTriggerDevice.class);

   // Named after the module that holds BOnyxxMonnitNetwork, so it writes to that module's log.
   public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

   // File names under getFullDevicePath() + CONFIG_DIR_NAME; each file holds a count of seconds as
   // text.
   private final static String TIME_TO_REARM_REPORTED_FILE = "time_to_rearm_reported";
   private final static String TIME_TO_REARM_SET_FILE = "time_to_rearm_set";


   @Override
   public void changed(Property prop, Context cx)
   {
      super.changed(prop, cx);

      // Edits made while the component is not running leave the file untouched.
      if(isRunning())
      {
         if (prop == timeToRearmSet)
         {
            try
            {
               //read from whatever the containing directory is
               String textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, TIME_TO_REARM_SET_FILE, "", false);

               // An empty or non-numeric file throws NumberFormatException here, which the catch
               // below handles the same way as an I/O error.
               int fileValue = new Integer(textValue).intValue();

               //only write when the file differs from the property
               if (getTimeToRearmSet().getSeconds() != fileValue)
                  OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, TIME_TO_REARM_SET_FILE, Integer.toString(getTimeToRearmSet().getSeconds()), true);
            }
            catch (Exception e)
            {
               // Unlike pingUniqueProperties, this path calls configFail for every exception,
               // parse errors included.
               BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing time to rearm file: ", e);

               //note the error
               configFail("Error when accessing time to rearm file: " + e);

               //and stop going any further
               return;
            }
         }
      }
   }
   @Override
   protected boolean pingUniqueProperties()
   {
      // The superclass checks run first; if they fail, neither file is read.
      if(!super.pingUniqueProperties())
         return false;

      String textValue = null;

      try
      {
         textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, TIME_TO_REARM_REPORTED_FILE, "", false);
         // Example: file "30" becomes 30*1000 = 30000 ms, a 30 s BRelTime.
         setTimeToRearmReported(BRelTime.make(new Long(textValue).longValue()*1000));
      }
      catch (Exception e)
      {
         BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported time to rearm file: ", e);

         //note the error
         if(e instanceof IOException)
            configFail("Error when reading reported time to rearm file: " + e);
         // Only I/O failures set config fault; a bad number is logged and fails the ping.
         return false;
      }

      try
      {
         textValue = OnyxxFileAccess.FileIO(getFullDevicePath() + CONFIG_DIR_NAME, TIME_TO_REARM_SET_FILE, "", false);
         // This reads the same file that changed writes, so a value found on the device replaces
         // the property at the next ping.
         setTimeToRearmSet(BRelTime.make(new Long(textValue).longValue()*1000));
      }
      catch (Exception e)
      {
         BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set time to rearm file: ", e);

         //note the error
         if(e instanceof IOException)
            configFail("Error when reading set time to rearm file: " + e);
         return false;
      }
      return true;
   }
}
