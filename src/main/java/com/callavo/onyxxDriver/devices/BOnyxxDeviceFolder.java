/*
 * Groups Onyxx devices inside an Onyxx network and can nest within other such folders;
 * getOnyxxNetwork casts the owning network to the Onyxx type.
 */
package com.callavo.onyxxDriver.devices;

import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.tridium.ndriver.BNDeviceFolder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BOnyxxDeviceFolder
  extends BNDeviceFolder
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxDeviceFolder.class);

///////////////////////////////////////////////////////////////
// Associations
///////////////////////////////////////////////////////////////

  public final BOnyxxNetwork getOnyxxNetwork(){
    return (BOnyxxNetwork)getNetwork();
  }

/////////////////////////////////////////////////////////////
  //Topology
////////////////////////////////////////////////////////////

   @Override
   public boolean isParentLegal(BComponent parent)
   {
        // A folder is accepted only directly under an Onyxx network or inside another Onyxx device
        // folder, so folders can nest but always stay within the network.
        return parent instanceof BOnyxxNetwork || parent instanceof BOnyxxDeviceFolder;
   }

}
