package com.callavo.onyxxDriver.network;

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
 * Poll scheduler with three rates in milliseconds. Slow is 30000 ms (30 s), normal is 1000 ms (1
 * s), and fast is 333 ms (about three polls a second).
 */
@NiagaraType
@NiagaraProperties({
        // Each rate carries a min facet of 100 ms and shows milliseconds in editors. The defaults
        // and facets here must match the newProperty calls below, or the annotation and the
        // generated slots will drift apart.
        @NiagaraProperty(name = "slowRate", type = "BRelTime", defaultValue = "BRelTime.make(30000)", facets = @Facet("BFacets.make(\"min\", BRelTime.make(100), \"showMilliseconds\", BBoolean.make(true))")),
        @NiagaraProperty(name = "normalRate", type = "BRelTime", defaultValue = "BRelTime.make(1000)", facets = @Facet("BFacets.make(\"min\", BRelTime.make(100), \"showMilliseconds\", BBoolean.make(true))")),
        @NiagaraProperty(name = "fastRate", type = "BRelTime", defaultValue = "BRelTime.make(333)", facets = @Facet("BFacets.make(\"min\", BRelTime.make(100), \"showMilliseconds\", BBoolean.make(true))"))
})
public class BOnyxxPollScheduler extends BNPollScheduler {

  //region Property "slowRate"

  /**
   * Slot for the {@code slowRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#getSlowRate
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#setSlowRate
   */
  public static final Property slowRate = newProperty(0, BRelTime.make(30000),BFacets.make(BFacets.MIN, BRelTime.make(100), BFacets.SHOW_MILLISECONDS, BBoolean.make(true)));

  /**
   * Get the {@code slowRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#slowRate
   */
  public BRelTime getSlowRate() { return (BRelTime)get(slowRate); }

  /**
   * Set the {@code slowRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#slowRate
   */
  public void setSlowRate(BRelTime v) { set(slowRate, v, null); }

  //endregion Property "slowRate"

  //region Property "normalRate"

  /**
   * Slot for the {@code normalRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#getNormalRate
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#setNormalRate
   */
  public static final Property normalRate = newProperty(0, BRelTime.make(1000),BFacets.make(BFacets.MIN, BRelTime.make(100), BFacets.SHOW_MILLISECONDS, BBoolean.make(true)));

  /**
   * Get the {@code normalRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#normalRate
   */
  public BRelTime getNormalRate() { return (BRelTime)get(normalRate); }

  /**
   * Set the {@code normalRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#normalRate
   */
  public void setNormalRate(BRelTime v) { set(normalRate, v, null); }

  //endregion Property "normalRate"

  //region Property "fastRate"

  /**
   * Slot for the {@code fastRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#getFastRate
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#setFastRate
   */
  public static final Property fastRate = newProperty(0, BRelTime.make(333), BFacets.make(BFacets.MIN, BRelTime.make(100), BFacets.SHOW_MILLISECONDS, BBoolean.make(true)));

  /**
   * Get the {@code fastRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#fastRate
   */
  public BRelTime getFastRate() { return (BRelTime)get(fastRate); }

  /**
   * Set the {@code fastRate} property.
   * @see com.callavo.onyxxDriver.network.BOnyxxPollScheduler#fastRate
   */
  public void setFastRate(BRelTime v) { set(fastRate, v, null); }

  //endregion Property "fastRate"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // The type is loaded once when the class is initialised; getType returns the same instance for
  // every scheduler.
  public static final Type TYPE = Sys.loadType(BOnyxxPollScheduler.class);

  //endregion Type

}
