// Stand-in for the Niagara framework: a unit of measure; one instance per unit, converted through its dimension's base unit.
package javax.baja.units;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;

public final class BUnit
  extends BValue
{
  static final Map<String, BUnit> units = new ConcurrentHashMap<>();

  public static final BUnit NULL = unit("null", "", "", 1, 0);
  public static final BUnit DEFAULT = NULL;

  /**
   * Only these units exist in this stub, while Niagara's unit database holds many more, so any
   * other name fails in getUnit.
   */
  static
  {
    unit("kelvin", "temperature", "K", 1, 0);
    unit("celsius", "temperature", "°C", 1, 273.15);
    unit("fahrenheit", "temperature", "°F", 5.0 / 9, 273.15 - 32 * 5.0 / 9);
    unit("volt", "voltage", "V", 1, 0);
    unit("millivolt", "voltage", "mV", 0.001, 0);
    unit("ampere", "current", "A", 1, 0);
    unit("milliampere", "current", "mA", 0.001, 0);
    unit("ohm", "resistance", "Ω", 1, 0);
    unit("kilohm", "resistance", "kΩ", 1000, 0);
    unit("percent", "ratio", "%", 0.01, 0);
    unit("pascal", "pressure", "Pa", 1, 0);
    unit("inches of water", "pressure", "in/wc", 249.0889, 0);
    unit("cubic feet per minute", "flow", "cfm", 0.000471947, 0);
    unit("liters per second", "flow", "L/s", 0.001, 0);
    unit("feet per minute", "speed", "fpm", 0.00508, 0);
    unit("meters per second", "speed", "m/s", 1, 0);
    unit("degrees angular", "angle", "°", 1, 0);
  }

  private static BUnit unit(String name, String dimension, String symbol, double scale, double offset)
  {
    BUnit u = new BUnit(name, dimension, symbol, scale, offset);
    units.put(name, u);
    return u;
  }

  public static BUnit getUnit(String name)
  {
    BUnit u = units.get(name);
    if (u == null) throw new BajaRuntimeException("Unknown unit " + name);
    return u;
  }

  private BUnit(String name, String dimension, String symbol, double scale, double offset)
  {
    this.name = name;
    this.dimension = dimension;
    this.symbol = symbol;
    this.scale = scale;
    this.offset = offset;
  }

  public String getUnitName() { return name; }

  public boolean isNull() { return this == NULL; }

  public boolean isConvertible(BUnit to) { return !isNull() && dimension.equals(to.dimension); }

  public double convertTo(BUnit to, double value)
  {
    if (!isConvertible(to)) throw new BajaRuntimeException("Cannot convert " + name + " to " + to.name);
    return (value * scale + offset - to.offset) / to.scale;
  }

  public String toString() { return symbol; }

  private final String name;
  private final String dimension;
  private final String symbol;
  private final double scale;
  private final double offset;
}
