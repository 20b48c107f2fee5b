/*
 * Frozen Niagara enum listing the supported sensor kinds, with eleven entries whose ordinals are
 * given explicitly and are sparse: 0, 2, 3, 4, 11, 43, 67, 75, 90, 101 and 124. The int constants
 * repeat those ordinals so that switch statements and comparisons can use plain ints, and the
 * private constructor makes the eleven singletons the only instances. make(int) maps a numeric
 * code to its singleton through the range shared by all members, and make(String) does the same by
 * tag name. Supporting another kind takes a new @Range entry, a matching constant and a singleton
 * built from that constant.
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
                @Range(value = "unknown", ordinal = 0),
                @Range(value = "temperature", ordinal = 2),
                @Range(value = "dryContact", ordinal = 3),
                @Range(value = "waterDetect", ordinal = 4),
                @Range(value = "button", ordinal = 11),
                @Range(value = "humidity", ordinal = 43),
                @Range(value = "ultrasonicCom", ordinal = 67),
                @Range(value = "tilt", ordinal = 75),
                @Range(value = "pulseCounter", ordinal = 90),
                @Range(value = "pirMotionDetect", ordinal = 101),
                @Range(value = "pulseCounter1Unit64Bit", ordinal = 124),
        }
)

public final class BOnyxxMonnitSensorTypeEnum
        extends BFrozenEnum
{

   public static BOnyxxMonnitSensorTypeEnum make(int ordinal)
   {
      // Lookup uses the explicit ordinal: make(101) returns pirMotionDetect and make(124) returns
      // pulseCounter1Unit64Bit, while a code absent from the list, such as 1, matches no entry.
      return (BOnyxxMonnitSensorTypeEnum) unknown.getRange().get(ordinal, false);
   }

   public static BOnyxxMonnitSensorTypeEnum make(String tag)
   {
      // The tag is the @Range value text, so make("dryContact") returns the same singleton as
      // make(3).
      return (BOnyxxMonnitSensorTypeEnum) unknown.getRange().get(tag);
   }

   // Each constant must equal its @Range ordinal above; a mismatch would make the int constant and
   // make(int) disagree.
   public static final int UNKNOWN = 0;

   public static final int TEMPERATURE = 2;

   public static final int DRY_CONTACT = 3;

   public static final int WATER_DETECT = 4;

   public static final int BUTTON = 11;

   public static final int HUMIDITY = 43;

   public static final int ULTRASONIC_COM = 67;

   public static final int TILT = 75;

   public static final int PULSE_COUNTER = 90;

   public static final int PIR_MOTION_DETECT = 101;

   public static final int PULSE_COUNTER_1_UNIT_64_BIT = 124;

   public static final BOnyxxMonnitSensorTypeEnum unknown = new BOnyxxMonnitSensorTypeEnum(UNKNOWN);
   public static final BOnyxxMonnitSensorTypeEnum temperature = new BOnyxxMonnitSensorTypeEnum(TEMPERATURE);
   public static final BOnyxxMonnitSensorTypeEnum dryContact = new BOnyxxMonnitSensorTypeEnum(DRY_CONTACT);
   public static final BOnyxxMonnitSensorTypeEnum waterDetect = new BOnyxxMonnitSensorTypeEnum(WATER_DETECT);
   public static final BOnyxxMonnitSensorTypeEnum button = new BOnyxxMonnitSensorTypeEnum(BUTTON);
   public static final BOnyxxMonnitSensorTypeEnum humidity = new BOnyxxMonnitSensorTypeEnum(HUMIDITY);
   public static final BOnyxxMonnitSensorTypeEnum ultrasonicCom = new BOnyxxMonnitSensorTypeEnum(ULTRASONIC_COM);
   public static final BOnyxxMonnitSensorTypeEnum tilt = new BOnyxxMonnitSensorTypeEnum(TILT);
   public static final BOnyxxMonnitSensorTypeEnum pulseCounter = new BOnyxxMonnitSensorTypeEnum(PULSE_COUNTER);
   public static final BOnyxxMonnitSensorTypeEnum pirMotionDetect = new BOnyxxMonnitSensorTypeEnum(PIR_MOTION_DETECT);
   public static final BOnyxxMonnitSensorTypeEnum pulseCounter1Unit64Bit = new BOnyxxMonnitSensorTypeEnum(PULSE_COUNTER_1_UNIT_64_BIT);

   private BOnyxxMonnitSensorTypeEnum(int ordinal)
   {
      super(ordinal);
   }

   // unknown, ordinal 0, is the value used as DEFAULT.
   public static final BOnyxxMonnitSensorTypeEnum DEFAULT = unknown;

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BOnyxxMonnitSensorTypeEnum.class);

}
