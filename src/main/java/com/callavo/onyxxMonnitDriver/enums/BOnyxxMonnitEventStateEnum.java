/*
 * Frozen Niagara enum for a sensor event state: noMotion, motion or stateChange, at ordinals 0, 1
 * and 2 in declaration order. The int constants mirror those ordinals, the private constructor
 * keeps the three singletons as the only instances, and both make methods resolve values through
 * the shared range.
 */
package com.callavo.onyxxMonnitDriver.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
        range = {
                @Range("noMotion"),
                @Range("motion"),
                @Range("stateChange")
        }
)

@SuppressWarnings("unused")
public final class BOnyxxMonnitEventStateEnum
        extends BFrozenEnum
{

   public static BOnyxxMonnitEventStateEnum make(int ordinal)
   {
      // Any member's range is the same, so noMotion acts as the handle; make(1) returns motion.
      return (BOnyxxMonnitEventStateEnum) noMotion.getRange().get(ordinal, false);
   }

   public static BOnyxxMonnitEventStateEnum make(String tag)
   {
      return (BOnyxxMonnitEventStateEnum) noMotion.getRange().get(tag);
   }

   // Must match the position of each @Range above; reordering the annotation changes what every
   // ordinal means.
   public static final int NO_MOTION = 0;

   public static final int MOTION = 1;

   public static final int STATE_CHANGE = 2;

   public static final BOnyxxMonnitEventStateEnum noMotion = new BOnyxxMonnitEventStateEnum(NO_MOTION);
   public static final BOnyxxMonnitEventStateEnum motion = new BOnyxxMonnitEventStateEnum(MOTION);
   public static final BOnyxxMonnitEventStateEnum stateChange = new BOnyxxMonnitEventStateEnum(STATE_CHANGE);

   private BOnyxxMonnitEventStateEnum(int ordinal)
   {
      super(ordinal);
   }

   public static final BOnyxxMonnitEventStateEnum DEFAULT = noMotion;

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BOnyxxMonnitEventStateEnum.class);

}
