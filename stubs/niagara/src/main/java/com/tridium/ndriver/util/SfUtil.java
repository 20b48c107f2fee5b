// Stand-in for the Niagara framework: slot facets for the driver managers.
package com.tridium.ndriver.util;

import javax.baja.sys.BFacets;

public final class SfUtil
{
  /** Facets that show the slot in the manager: "ed" editable, "ed.ro" read-only. */
  public static BFacets incl(String how) { return BFacets.make("mgrIncl", how); }
}
