/*
 * Checks that ConversionImportUtil.getMatchingOnyxxConversion turns each NRIO and NDIO conversion
 * into its Onyxx counterpart, lets the framework's own conversions through, and answers null for
 * anything else. The single test sends one instance of each kind through the map helper and
 * compares the result with an Onyxx conversion built directly. It uses assertSame where the
 * framework hands out a shared DEFAULT instance, and assertEquals where only an equal object can
 * be expected.
 */
package com.callavo.onyxxConverter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.callavo.onyxxDriver.conv.BShunt500OhmConversion;
import com.callavo.onyxxDriver.conv.BTabularThermistorConversion;
import com.callavo.onyxxDriver.conv.BThermistorType3Conversion;
import com.tridium.nrio.conv.BNrioShunt500OhmConversion;
import com.tridium.nrio.conv.BNrioTabularThermistorConversion;
import com.tridium.nrio.conv.BNrioThermistorType3Conversion;

import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.conv.BLinearConversion;
import javax.baja.driver.point.conv.BReversePolarityConversion;

import org.junit.Test;

public class ConversionImportUtilTest
{
    /**
     * Short alias, so each assertion reads as an input and the conversion the lookup should give
     * for it.
     */
    private static BProxyConversion map(BProxyConversion c) { return ConversionImportUtil.getMatchingOnyxxConversion(c); }

    @Test
    public void eachNrioAndNdioConversionBecomesItsOnyxxConversion()
    {
        // the framework's own conversions are kept
        assertSame(BDefaultProxyConversion.DEFAULT, map(BDefaultProxyConversion.DEFAULT));
        // Compared by equality because the expected value is a second make(2, 1) instance, so the
        // assertion holds whether the lookup returns its argument or an equal one.
        assertEquals(BLinearConversion.make(2, 1), map(BLinearConversion.make(2, 1)));
        assertSame(BReversePolarityConversion.DEFAULT, map(BReversePolarityConversion.DEFAULT));
        // shunts: the Onyxx shunt around the mapped sub-conversion
        BShunt500OhmConversion shunt = BShunt500OhmConversion.make(BLinearConversion.make(2, 1));
        // The shunt built with scale 2 and offset 1 must come out with that sub-conversion intact,
        // not only as a bare Onyxx shunt.
        assertEquals(shunt, map(new BNrioShunt500OhmConversion(BLinearConversion.make(2, 1))));
        // The NDIO shunt has the same simple name as the Onyxx one, so it is written fully
        // qualified, and it must map to the same result as the NRIO shunt.
        assertEquals(shunt, map(new com.tridium.ndio.conv.BShunt500OhmConversion(BLinearConversion.make(2, 1))));
        // tables keep their rows
        BTabularThermistorConversion table = BTabularThermistorConversion.make("10000=25;5000=40");
        assertEquals(table, map(new BNrioTabularThermistorConversion("10000=25;5000=40")));
        assertEquals(table, map(new com.tridium.ndio.conv.BTabularThermistorConversion("10000=25;5000=40")));
        // type 3 thermistors take the Onyxx one's defaults
        assertEquals(new BThermistorType3Conversion(), map(new BNrioThermistorType3Conversion()));
        assertEquals(new BThermistorType3Conversion(), map(new com.tridium.ndio.conv.BThermistorType3Conversion()));
        // any other conversion has no match: the point keeps the Onyxx default
        assertNull(map(new BThermistorType3Conversion()));
    }
}
