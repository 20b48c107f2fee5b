package com.callavo.onyxxDriver.point;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The interface type is registered with Sys so components can be tested for it at runtime.
 */
public interface BIOnyxxConvertedInput extends BInterface {
    Type TYPE = Sys.loadType(BIOnyxxConvertedInput.class);

    /*@returns converted value as a double to be applied to output of proxy ext read*/
    public double convertReadValue();
}
