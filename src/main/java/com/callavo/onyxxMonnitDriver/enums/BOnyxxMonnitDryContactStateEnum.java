/*
 * Frozen Niagara enum for a dry contact reading with three states, closed, open and changed, at
 * ordinals 0, 1 and 2 in declaration order. The int constants mirror those ordinals, the private
 * constructor makes the three singletons the only instances, and both make methods look values up
 * in the shared range.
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
                @Range("closed"),
                @Range("open"),
                @Range("changed")
        }
)

public final class BOnyxxMonnitDryContactStateEnum
        extends BFrozenEnum
{

   public static BOnyxxMonnitDryContactStateEnum make(int ordinal)
   {
      // Every member shares one range, so closed serves as the handle; make(1) returns open.
      return (BOnyxxMonnitDryContactStateEnum) closed.getRange().get(ordinal, false);
   }

   public static BOnyxxMonnitDryContactStateEnum make(String tag)
   {
      return (BOnyxxMonnitDryContactStateEnum) closed.getRange().get(tag);
   }

   // Must match each @Range position above; reordering the annotation would break this mapping.
   public static final int CLOSED = 0;

   public static final int OPEN = 1;

   public static final int CHANGED = 2;

   public static final BOnyxxMonnitDryContactStateEnum closed = new BOnyxxMonnitDryContactStateEnum(CLOSED);
   public static final BOnyxxMonnitDryContactStateEnum open = new BOnyxxMonnitDryContactStateEnum(OPEN);
   public static final BOnyxxMonnitDryContactStateEnum changed = new BOnyxxMonnitDryContactStateEnum(CHANGED);

   private BOnyxxMonnitDryContactStateEnum(int ordinal)
   {
      super(ordinal);
   }

   public static final BOnyxxMonnitDryContactStateEnum DEFAULT = closed;

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BOnyxxMonnitDryContactStateEnum.class);

}
