/*
 * Frozen Niagara enum for a sensitivity setting whose ordinals are given explicitly as 0, 9, 12
 * and 15 instead of following declaration order. The int constants repeat those ordinals, the
 * private constructor makes the four singletons the only instances, and both make methods resolve
 * through the range shared by all members.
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
                @Range(value = "notSet", ordinal = 0),
                @Range(value = "nineFt", ordinal = 9),
                @Range(value = "twelveFt", ordinal = 12),
                @Range(value = "fifteenFt", ordinal = 15)
        }
)

public final class BOnyxxMonnitSensitivityEnum
        extends BFrozenEnum
{

   public static BOnyxxMonnitSensitivityEnum make(int ordinal)
   {
      // Lookup is by the explicit ordinal, not by position: make(12) returns twelveFt, and values
      // between the listed ones, such as 1 or 10, match no entry.
      return (BOnyxxMonnitSensitivityEnum) notSet.getRange().get(ordinal, false);
   }

   public static BOnyxxMonnitSensitivityEnum make(String tag)
   {
      return (BOnyxxMonnitSensitivityEnum) notSet.getRange().get(tag);
   }

   // Each constant must equal its @Range ordinal above; changing one without the other leaves
   // make(int) and the constants out of step.
   public static final int NOT_SET = 0;

   public static final int NINE_FT = 9;

   public static final int TWELVE_FT = 12;

   public static final int FIFTEEN_FT = 15;

   public static final BOnyxxMonnitSensitivityEnum notSet = new BOnyxxMonnitSensitivityEnum(NOT_SET);
   public static final BOnyxxMonnitSensitivityEnum nineFt = new BOnyxxMonnitSensitivityEnum(NINE_FT);
   public static final BOnyxxMonnitSensitivityEnum twelveFt = new BOnyxxMonnitSensitivityEnum(TWELVE_FT);
   public static final BOnyxxMonnitSensitivityEnum fifteenFt = new BOnyxxMonnitSensitivityEnum(FIFTEEN_FT);


   private BOnyxxMonnitSensitivityEnum(int ordinal)
   {
      super(ordinal);
   }

   // notSet, ordinal 0, is the value used as DEFAULT.
   public static final BOnyxxMonnitSensitivityEnum DEFAULT = notSet;

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BOnyxxMonnitSensitivityEnum.class);

}
