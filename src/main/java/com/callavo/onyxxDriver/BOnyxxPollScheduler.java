package com.callavo.onyxxDriver;

import com.tridium.ndriver.poll.BNPollScheduler;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  This is the poll scheduler (BNPollScheduler) implementation
 *  for the Onyxx driver.  It is responsible for setting up
 *  slow, normal, and fast poll rates.
 *  The default poll rates are:
 *  1) slow: 30 seconds
 *  2) normal: 1 second
 *  3) fast: 333 milliseconds
 */

//declaring the class as a Niagara Type
@NiagaraType
@NiagaraProperties({

  // Rates are BRelTime values in milliseconds: slow defaults to 30000, normal to 1000 and fast to
  // 333. All three share the same facets. "min" makes 100 ms the lowest rate offered to editors,
  // and "showMilliseconds" lets sub-second rates like 333 display exactly.
  @NiagaraProperty(
    name = "slowRate",
    type = "BRelTime",
    defaultValue = "BRelTime.make(30000)",  //half minute
    facets = @Facet("BFacets.make(\"min\", BRelTime.make(100), \"showMilliseconds\", BBoolean.make(true))")
  ),
  @NiagaraProperty(
    name = "normalRate",
    type = "BRelTime",
    defaultValue = "BRelTime.make(1000)",  //one second
    facets = @Facet("BFacets.make(\"min\", BRelTime.make(100), \"showMilliseconds\", BBoolean.make(true))")
  ),
  @NiagaraProperty(
    name = "fastRate",
    type = "BRelTime",
    defaultValue = "BRelTime.make(333)",  //333 milliseconds
    facets = @Facet("BFacets.make(\"min\", BRelTime.make(100), \"showMilliseconds\", BBoolean.make(true))")
  )
      
})

public class BOnyxxPollScheduler
  extends BNPollScheduler
{

  ////////////////////////////////////////////////////////////////
  //Standard code - accessors and factory methods
  ////////////////////////////////////////////////////////////////

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "slowRate"

  /**
   * Slot for the {@code slowRate} property.
   * @see #getSlowRate
   * @see #setSlowRate
   */
  public static final Property slowRate = newProperty(0, BRelTime.make(30000L),BFacets.make("min", BRelTime.make(100L), "showMilliseconds", BBoolean.make(true)));

  /**
   * Get the {@code slowRate} property.
   * @see #slowRate
   */
  public BRelTime getSlowRate() { return (BRelTime)get(slowRate); }

  /**
   * Set the {@code slowRate} property.
   * @see #slowRate
   */
  public void setSlowRate(BRelTime v) { set(slowRate, v, null); }

  //endregion Property "slowRate"

  //region Property "normalRate"

  /**
   * Slot for the {@code normalRate} property.
   * @see #getNormalRate
   * @see #setNormalRate
   */
  public static final Property normalRate = newProperty(0, BRelTime.make(1000L),BFacets.make("min", BRelTime.make(100L), "showMilliseconds", BBoolean.make(true)));

  /**
   * Get the {@code normalRate} property.
   * @see #normalRate
   */
  public BRelTime getNormalRate() { return (BRelTime)get(normalRate); }

  /**
   * Set the {@code normalRate} property.
   * @see #normalRate
   */
  public void setNormalRate(BRelTime v) { set(normalRate, v, null); }

  //endregion Property "normalRate"

  //region Property "fastRate"

  /**
   * Slot for the {@code fastRate} property.
   * @see #getFastRate
   * @see #setFastRate
   */
  public static final Property fastRate = newProperty(0, BRelTime.make(333L),BFacets.make("min", BRelTime.make(100L), "showMilliseconds", BBoolean.make(true)));

  /**
   * Get the {@code fastRate} property.
   * @see #fastRate
   */
  public BRelTime getFastRate() { return (BRelTime)get(fastRate); }

  /**
   * Set the {@code fastRate} property.
   * @see #fastRate
   */
  public void setFastRate(BRelTime v) { set(fastRate, v, null); }

  //endregion Property "fastRate"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  // The code between the BEGIN and END markers is generated from the @NiagaraProperties annotation
  // above. Change defaults and facets there and regenerate, or the annotation and the newProperty
  // calls will disagree. TYPE ties this class to its Niagara type for getType().
  public static final Type TYPE = Sys.loadType(BOnyxxPollScheduler.class);

  //endregion Type

  

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  
}
