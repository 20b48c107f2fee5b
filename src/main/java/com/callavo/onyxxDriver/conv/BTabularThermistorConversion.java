/*
 * Implements a proxy conversion that maps a resistance to a temperature by piecewise linear
 * interpolation over a table parsed once, in the constructor, into a TreeMap keyed by Ohms. make
 * trims and interns the table text; the text is kept for encoding while equality compares only the
 * parsed rows.
 */
package com.callavo.onyxxDriver.conv;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  Converts a thermistor's resistance (Ohms) to a temperature through a
 *  table of "ohms=temperature" rows separated by ';', as the IO modules'
 *  tabular conversion encodes it. Between rows the temperature is
 *  interpolated; beyond the first or last row the nearest two rows are
 *  extended. A table of fewer than two rows passes the value unchanged.
 */
public final class BTabularThermistorConversion extends BProxyConversion
{
    public static final BTabularThermistorConversion DEFAULT = new BTabularThermistorConversion("");

    public static BTabularThermistorConversion make(String table)
    {
        if (table == null || table.trim().isEmpty())
            return DEFAULT;
        else
            return (BTabularThermistorConversion)new BTabularThermistorConversion(table.trim()).intern();
    }

    private BTabularThermistorConversion(String table)
    {
        this.table = table;
        // A row without '=' or starting with it is skipped; a non-numeric side throws
        // NumberFormatException, which decodeFromString turns into an IOException; a repeated Ohms
        // value keeps its last row.
        for (String row : table.split(";"))
        {
            int eq = row.indexOf('=');
            if (eq > 0)
                rows.put(Double.parseDouble(row.substring(0, eq).trim()), Double.parseDouble(row.substring(eq + 1).trim()));
        }
    }

    public void convertDeviceToProxy(BProxyExt ext, BStatusValue deviceValue, BStatusValue proxyValue)
            throws Exception
    {
        proxyValue.copyFrom(deviceValue);
        // The copy keeps the device status; the value is replaced only for numeric readings when
        // at least two rows exist.
        if (deviceValue instanceof BStatusNumeric && rows.size() > 1)
            ((BStatusNumeric)proxyValue).setValue(temperature(((BStatusNumeric)deviceValue).getValue()));
    }

    private double temperature(double ohms)
    {
        Map.Entry<Double, Double> lo = rows.floorEntry(ohms);
        Map.Entry<Double, Double> hi = rows.higherEntry(ohms);
        // Below the first key the first two rows are used, at or above the last key the last two,
        // so the line is extended; with rows 1000=30;2000=20;3000=10, 2500 Ohms gives 20 + 500 *
        // (10 - 20) / 1000 = 15 and 500 Ohms gives 30 + (-500) * (-10) / 1000 = 35.
        if (lo == null) { lo = rows.firstEntry(); hi = rows.higherEntry(lo.getKey()); }
        if (hi == null) { hi = rows.lastEntry(); lo = rows.lowerEntry(hi.getKey()); }
        return lo.getValue() + (ohms - lo.getKey()) * (hi.getValue() - lo.getValue()) / (hi.getKey() - lo.getKey());
    }

    public String encodeToString() { return table; }

    public BObject decodeFromString(String s) throws IOException
    {
        try
        {
            return make(s);
        }
        catch (NumberFormatException e)
        {
            throw new IOException("Invalid thermistor table: " + s);
        }
    }

    public boolean equals(Object obj)
    {
        // Because rows are compared, tables written with different spacing or row order are equal
        // when they parse alike.
        return obj instanceof BTabularThermistorConversion && ((BTabularThermistorConversion)obj).rows.equals(rows);
    }

    public int hashCode() { return rows.hashCode(); }

    private final String table;
    private final TreeMap<Double, Double> rows = new TreeMap<Double, Double>();

    public static final Type TYPE = Sys.loadType(BTabularThermistorConversion.class);
    public Type getType() { return TYPE; }
}
