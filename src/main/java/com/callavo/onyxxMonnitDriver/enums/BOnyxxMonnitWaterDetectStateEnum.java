/*
 * Frozen Niagara enum for a water detector reading: present, absent or changed, at ordinals 0, 1
 * and 2 in declaration order. The int constants mirror those ordinals, the private constructor
 * makes the three singletons the only instances, and both make methods resolve values through the
 * range that all members share.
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
                @Range("present"),
                @Range("absent"),
                @Range("changed")
        }
)

public final class BOnyxxMonnitWaterDetectStateEnum
        extends BFrozenEnum
{

   public static BOnyxxMonnitWaterDetectStateEnum make(int ordinal)
   {
      // Every member shares one range, so present serves as the handle; make(1) returns absent.
      return (BOnyxxMonnitWaterDetectStateEnum) present.getRange().get(ordinal, false);
   }

   public static BOnyxxMonnitWaterDetectStateEnum make(String tag)
   {
      return (BOnyxxMonnitWaterDetectStateEnum) present.getRange().get(tag);
   }

   // Must match the position of each @Range above; reordering the annotation would change these
   // meanings.
   public static final int PRESENT = 0;

   public static final int ABSENT = 1;

   public static final int CHANGED = 2;

   public static final BOnyxxMonnitWaterDetectStateEnum present = new BOnyxxMonnitWaterDetectStateEnum(PRESENT);
   public static final BOnyxxMonnitWaterDetectStateEnum absent = new BOnyxxMonnitWaterDetectStateEnum(ABSENT);
   public static final BOnyxxMonnitWaterDetectStateEnum changed = new BOnyxxMonnitWaterDetectStateEnum(CHANGED);

   private BOnyxxMonnitWaterDetectStateEnum(int ordinal)
   {
      super(ordinal);
   }

   public static final BOnyxxMonnitWaterDetectStateEnum DEFAULT = present;

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BOnyxxMonnitWaterDetectStateEnum.class);

}
