package com.callavo.onyxxDriver.point;

import com.callavo.onyxxDriver.network.BOnyxxNetwork;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Implemented by proxy extensions that push a value to a file. The write request calls writeFile
 * on the implementer and does nothing else.
 */
public interface BIOnyxxWritable extends BInterface {
    Type TYPE = Sys.loadType(BIOnyxxWritable.class);

    /*@returns reference to the BOnyxxNetwork parent to the proxyExt implementing this interface.*/
    public BOnyxxNetwork getOnyxxNetwork();

    /*Writes the FileIO for the proxy point implementing this interface.*/
    void writeFile();

    /*Returns the filename needed to write - output or value.*/
    String getOutputFilename();

    /*Returns the value to be written to the file handled by the component implementing this interface.*/
    String getStringValue();
}
