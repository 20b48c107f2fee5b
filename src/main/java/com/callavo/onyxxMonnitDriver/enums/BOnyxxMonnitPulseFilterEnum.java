/*
 * Frozen Niagara enum selecting a pulse filter: none, fourHz or fortyHz, at ordinals 0, 1 and 2 in
 * declaration order. The int constants mirror those ordinals, the private constructor makes the
 * three singletons the only instances, and both make methods look values up in the range shared by
 * all members.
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
                @Range("none"),
                @Range("fourHz"),
                @Range("fortyHz")
        }
)

public final class BOnyxxMonnitPulseFilterEnum
        extends BFrozenEnum
{

   public static BOnyxxMonnitPulseFilterEnum make(int ordinal)
   {
      // none is only the handle to the common range; make(2) returns fortyHz.
      return (BOnyxxMonnitPulseFilterEnum) none.getRange().get(ordinal, false);
   }

   public static BOnyxxMonnitPulseFilterEnum make(String tag)
   {
      return (BOnyxxMonnitPulseFilterEnum) none.getRange().get(tag);
   }

   // Must equal the @Range position above, so the annotation order fixes these numbers.
   public static final int NONE = 0;

   public static final int FOUR_HZ = 1;

   public static final int FORTY_HZ = 2;

   public static final BOnyxxMonnitPulseFilterEnum none = new BOnyxxMonnitPulseFilterEnum(NONE);
   public static final BOnyxxMonnitPulseFilterEnum fourHz = new BOnyxxMonnitPulseFilterEnum(FOUR_HZ);
   public static final BOnyxxMonnitPulseFilterEnum fortyHz = new BOnyxxMonnitPulseFilterEnum(FORTY_HZ);

   private BOnyxxMonnitPulseFilterEnum(int ordinal)
   {
      super(ordinal);
   }

   public static final BOnyxxMonnitPulseFilterEnum DEFAULT = none;

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BOnyxxMonnitPulseFilterEnum.class);

}
