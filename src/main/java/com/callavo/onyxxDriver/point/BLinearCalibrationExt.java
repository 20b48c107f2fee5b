package com.callavo.onyxxDriver.point;

import javax.baja.control.BNumericPoint;
import javax.baja.control.BPointExtension;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Point extension that rescales a numeric point's output as scale * value + offset. When the
 * point's units and the extension's units are convertible, the math is done in the extension's
 * units.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "scale", type = "float", defaultValue = "1.0F", facets = @Facet("BFacets.make(\"precision\", BInteger.make(5))")),
        @NiagaraProperty(name = "offset", type = "float", defaultValue = "0.0F", facets = @Facet("BFacets.make(\"precision\", BInteger.make(5))")),
        @NiagaraProperty(name = "units", type = "BUnit", defaultValue = "BUnit.DEFAULT"),
        @NiagaraProperty(name = "faultCause", type = "String", defaultValue = "", flags = 3)
})
public class BLinearCalibrationExt
        extends BPointExtension
{

  //region Property "scale"

  /**
   * Slot for the {@code scale} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#getScale
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#setScale
   */
  public static final Property scale = newProperty(0, 1.0F,BFacets.make("precision", BInteger.make(5)));

  /**
   * Get the {@code scale} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#scale
   */
  public float getScale() { return getFloat(scale); }

  /**
   * Set the {@code scale} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#scale
   */
  public void setScale(float v) { setFloat(scale, v, null); }

  //endregion Property "scale"

  //region Property "offset"

  /**
   * Slot for the {@code offset} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#getOffset
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#setOffset
   */
  public static final Property offset = newProperty(0, 0.0F,BFacets.make("precision", BInteger.make(5)));

  /**
   * Get the {@code offset} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#offset
   */
  public float getOffset() { return getFloat(offset); }

  /**
   * Set the {@code offset} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#offset
   */
  public void setOffset(float v) { setFloat(offset, v, null); }

  //endregion Property "offset"

  //region Property "units"

  /**
   * Slot for the {@code units} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#getUnits
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#setUnits
   */
  public static final Property units = newProperty(0, BUnit.DEFAULT,null);

  /**
   * Get the {@code units} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#units
   */
  public BUnit getUnits() { return (BUnit)get(units); }

  /**
   * Set the {@code units} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#units
   */
  public void setUnits(BUnit v) { set(units, v, null); }

  //endregion Property "units"

  //region Property "faultCause"

  /**
   * Slot for the {@code faultCause} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#getFaultCause
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#setFaultCause
   */
  public static final Property faultCause = newProperty(3, "",null);

  /**
   * Get the {@code faultCause} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#faultCause
   */
  public String getFaultCause() { return getString(faultCause); }

  /**
   * Set the {@code faultCause} property.
   * @see com.callavo.onyxxDriver.point.BLinearCalibrationExt#faultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  //endregion Property "faultCause"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLinearCalibrationExt.class);

  //endregion Type

  //region Constructors
  public BLinearCalibrationExt()
  {}

  // Sets the units the scale and offset are expressed in.
  public BLinearCalibrationExt(BUnit units)
  {
    setUnits(units);
  }
  //endregion Constructors


  public boolean isParentLegal(BComponent parent)
  {
    // Only numeric points are accepted, which is what lets onExecute cast the output to
    // BStatusNumeric.
    return parent instanceof BNumericPoint;
  }

  public void onExecute(BStatusValue outValue, Context cx)
  {
    BStatusNumeric outNumeric = (BStatusNumeric)outValue;

    // The point's units come from its facets, and BUnit.NULL is used when none are set.
    BUnit unit = (BUnit)getPointFacets().get("units", BUnit.NULL);
    //both have units
    if (unit.isConvertible(getUnits()))
    {
      double pointValue = outNumeric.getValue();
      double extValue = unit.convertTo(getUnits(), pointValue);
      // first generate temp result and then convert
      extValue = getScale() * extValue + getOffset();
      pointValue = getUnits().convertTo(unit, extValue);
      outValue.setValueValue(BDouble.make(pointValue));
      // A success clears any earlier fault text so a past mismatch does not linger.
      setFaultCause("");
    }
    else if (!unit.isNull() && !getUnits().isNull())
    {
      // Both units are set but cannot be converted. The value is left untouched and only the
      // status is faulted.
      outValue.setStatusFault(true);
      setFaultCause("Units between point and extension are not convertible.");
    }
    else
    {
      //one or both do not have units defined
      //point just a number
      double pointValue = outNumeric.getValue();
      // Example with no units: scale 2 and offset 1 turn 10 into 21.
      pointValue = getScale() * pointValue + getOffset();
      outValue.setValueValue(BDouble.make(pointValue));
      setFaultCause("");
    }
  }
}
