/*
 * Frozen Niagara enum naming which signal edge to detect: positiveEdge, negativeEdge or both, at
 * ordinals 0, 1 and 2 in declaration order. The int constants mirror those ordinals, the private
 * constructor leaves the three singletons as the only instances, and both make methods resolve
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
                @Range("positiveEdge"),
                @Range("negativeEdge"),
                @Range("both")
        }
)

public final class BOnyxxMonnitEdgeDetectionEnum
        extends BFrozenEnum
{

   public static BOnyxxMonnitEdgeDetectionEnum make(int ordinal)
   {
      // positiveEdge is only a handle to the common range; make(2) returns both.
      return (BOnyxxMonnitEdgeDetectionEnum) positiveEdge.getRange().get(ordinal, false);
   }

   public static BOnyxxMonnitEdgeDetectionEnum make(String tag)
   {
      return (BOnyxxMonnitEdgeDetectionEnum) positiveEdge.getRange().get(tag);
   }

   // Must equal the @Range position above; adding a value means a new range entry, constant and
   // singleton with the same ordinal.
   public static final int POSITIVE_EDGE = 0;

   public static final int NEGATIVE_EDGE = 1;

   public static final int BOTH = 2;

   public static final BOnyxxMonnitEdgeDetectionEnum positiveEdge = new BOnyxxMonnitEdgeDetectionEnum(POSITIVE_EDGE);
   public static final BOnyxxMonnitEdgeDetectionEnum negativeEdge = new BOnyxxMonnitEdgeDetectionEnum(NEGATIVE_EDGE);
   public static final BOnyxxMonnitEdgeDetectionEnum both = new BOnyxxMonnitEdgeDetectionEnum(BOTH);

   private BOnyxxMonnitEdgeDetectionEnum(int ordinal)
   {
      super(ordinal);
   }

   public static final BOnyxxMonnitEdgeDetectionEnum DEFAULT = positiveEdge;

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BOnyxxMonnitEdgeDetectionEnum.class);

}
