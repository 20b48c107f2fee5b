/*
 * Pins the mappings the point-type enumerations carry. These are the folder prefix for each type,
 * the universal input mode each input type selects, the pulse and boolean-input flags, and lookup
 * by ordinal and by tag. A second test expects make to reject an ordinal the enumeration does not
 * define.
 */
package com.callavo.onyxxDriver.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.baja.sys.BajaRuntimeException;

import org.junit.Test;

public class PointTypeEnumTest
{
    @Test
    public void pointTypesMapToPathPartsAndUniversalModes()
    {
        // Each path part is a folder name plus a prefix for numbered point folders, as in the
        // ui/u.0 folders that point discovery reads.
        assertEquals("ui/u.", BIoTypeEnum.universalInput.getPathPart());
        assertEquals("d0/d.", BIoTypeEnum.booleanOutput.getPathPart());
        assertEquals("a0/a.", BIoTypeEnum.analogOutput.getPathPart());
        assertEquals("vav/p.", BIoTypeEnum.pressureInput.getPathPart());

        assertEquals("d0/d.", BPointTypeEnum.booleanOutput.getPathPart());
        assertEquals("a0/a.", BPointTypeEnum.voltageOutput.getPathPart());
        assertEquals("vav/p.", BPointTypeEnum.pressureInput.getPathPart());
        // A resistive pulse input still lives under the universal input folder; only its mode,
        // contact_pulse, sets it apart.
        assertEquals("ui/u.", BPointTypeEnum.resistivePulseInput.getPathPart());

        assertEquals("resistance", BPointTypeEnum.booleanResistiveInput.getUniversalMode().toString());
        assertEquals("current", BPointTypeEnum.currentInput.getUniversalMode().toString());
        assertEquals("contact_pulse", BPointTypeEnum.resistivePulseInput.getUniversalMode().toString());
        assertEquals("voltage", BPointTypeEnum.booleanVoltageInput.getUniversalMode().toString());
        assertTrue(BPointTypeEnum.resistivePulseInput.isPulse());
        assertTrue(BPointTypeEnum.booleanCurrentInput.isBooleanInput());
        assertFalse(BPointTypeEnum.voltageInput.isBooleanInput());

        // The default must come back unchanged through its own ordinal.
        assertEquals(BPointTypeEnum.DEFAULT, BPointTypeEnum.make(BPointTypeEnum.DEFAULT.getOrdinal()));
        assertEquals(BIoTypeEnum.analogOutput, BIoTypeEnum.make("analogOutput"));
    }

    @Test(expected = BajaRuntimeException.class)
    public void unknownOrdinalIsRejected()
    {
        // An undefined ordinal throws rather than falling back to some default value.
        BIoTypeEnum.make(9);
    }
}
