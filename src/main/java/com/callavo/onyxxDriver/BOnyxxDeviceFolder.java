package com.callavo.onyxxDriver;

import com.tridium.ndriver.BNDeviceFolder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Folder for grouping Onyxx devices under the Onyxx network.
 */
@NiagaraType
public class BOnyxxDeviceFolder
  extends BNDeviceFolder
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxDeviceFolder.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

 /**
   * Get the parent Network.
   */
  public final BOnyxxNetwork getOnyxxNetwork() { return (BOnyxxNetwork)getNetwork(); }

  /**
   * A Device Folder may be a child of a Network or another Folder.
   */
  public boolean isParentLegal(BComponent parent)
  {
    // Folders may nest under the network or under another Onyxx folder. Any other parent is
    // rejected.
    return ((parent instanceof BOnyxxNetwork) || (parent instanceof BOnyxxDeviceFolder));
  }
}
