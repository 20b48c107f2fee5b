/*
 * Maps a point's proxy conversion to its Onyxx driver equivalent so it can be used on the new
 * point. Default, linear and reverse polarity conversions are deep-copied; the two 500 ohm shunt
 * types are rebuilt as the Onyxx shunt conversion around a mapped sub-conversion; the two tabular
 * thermistor types are rebuilt from their encoded table; the two type 3 thermistor types become a
 * fresh Onyxx instance. Any other conversion type gives null.
 */
package com.callavo.onyxxConverter.util;

import com.callavo.onyxxDriver.conv.BShunt500OhmConversion;
import com.callavo.onyxxDriver.conv.BTabularThermistorConversion;
import com.tridium.ndio.conv.BThermistorType3Conversion;
import com.tridium.nrio.conv.BNrioShunt500OhmConversion;
import com.tridium.nrio.conv.BNrioTabularThermistorConversion;
import com.tridium.nrio.conv.BNrioThermistorType3Conversion;

import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.conv.BLinearConversion;
import javax.baja.driver.point.conv.BReversePolarityConversion;

public class ConversionImportUtil
{
  private ConversionImportUtil() {}

  public static BProxyConversion getMatchingOnyxxConversion(BProxyConversion origConv)
  {
      BProxyConversion newProxyConversion = null;
      // Branches are tried in order and the first match wins; Type.is also matches subtypes, so a
      // subclass of one of these three is copied here too.
      if (origConv.getType().is(BDefaultProxyConversion.TYPE) || origConv.getType().is(BLinearConversion.TYPE) || origConv.getType().is(
              BReversePolarityConversion.TYPE))
      {
          newProxyConversion = (BProxyConversion) origConv.newCopy(true); // complete copy
      }
      else if (origConv.getType().is(BNrioShunt500OhmConversion.TYPE)) //use onyxx 500 Ohm conversion instead
      {
          BNrioShunt500OhmConversion castedConv = (BNrioShunt500OhmConversion)origConv;
          // The wrapped sub-conversion goes through the same mapping first, so a shunt around a
          // linear conversion becomes an Onyxx shunt around a copy of that linear conversion.
          BProxyConversion subConversion = ConversionImportUtil.getMatchingOnyxxConversion(castedConv.getSubConversion());
          newProxyConversion = BShunt500OhmConversion.make(subConversion);
      }
      else if (origConv.getType().is(com.tridium.ndio.conv.BShunt500OhmConversion.TYPE))
      {
          com.tridium.ndio.conv.BShunt500OhmConversion castedConv = (com.tridium.ndio.conv.BShunt500OhmConversion) origConv;
          BProxyConversion subConversion = ConversionImportUtil.getMatchingOnyxxConversion(castedConv.getSubConversion());
          newProxyConversion = BShunt500OhmConversion.make(subConversion);
      }
      else if (origConv.getType().is(BNrioTabularThermistorConversion.TYPE))
      {
          BNrioTabularThermistorConversion castedConv = (BNrioTabularThermistorConversion) origConv; //use onyxx Tabular Conversion instead
          // The table travels as its string encoding, so the Onyxx conversion gets the same table
          // without copying slot by slot.
          newProxyConversion = BTabularThermistorConversion.make(castedConv.encodeToString());
      }
      else if (origConv.getType().is(com.tridium.ndio.conv.BTabularThermistorConversion.TYPE))
      {
          com.tridium.ndio.conv.BTabularThermistorConversion castedConv = (com.tridium.ndio.conv.BTabularThermistorConversion) origConv;
          newProxyConversion = BTabularThermistorConversion.make(castedConv.encodeToString());
      }
      else if (origConv.getType().is(BNrioThermistorType3Conversion.TYPE) || origConv.getType().is(BThermistorType3Conversion.TYPE))
      {
          // No settings are carried over from the source conversion; the Onyxx type's own defaults
          // apply.
          newProxyConversion = new com.callavo.onyxxDriver.conv.BThermistorType3Conversion(); //use defaults
      }
      // Stays null when no branch matched, so callers must handle a null result.
      return newProxyConversion;
  }
}
