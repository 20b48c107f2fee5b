/*
 * Searches the station for IO devices and lists each one as a read-only child of this job. run()
 * gets its results from getIoDeviceOrds(), which resolves a BQL query against the network given to
 * the constructor and turns each row into a BOnyxxImportDevice. A job built without a network
 * throws in run().
 */
package com.callavo.onyxxConverter.jobs;

import com.callavo.onyxxConverter.BOnyxxImportDevice;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.tridium.util.ArrayUtil;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.driver.BDevice;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BOnyxxConverterDeviceDiscoveryJob extends BSimpleJob
{
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BOnyxxConverterDeviceDiscoveryJob.class);

    public static BIcon icon = BIcon.std("find.png");

    public BOnyxxConverterDeviceDiscoveryJob(BOnyxxNetwork network)
    {
        this.network = network;
    }

    public BOnyxxConverterDeviceDiscoveryJob()
    {
        this.network = null;
    }

    @Override
    public void run(Context cx) throws Exception
    {
        // The no-argument constructor leaves network null, so such a job fails here before it logs
        // anything or changes its children.
        if(network==null)
        {
            throw new IllegalStateException("Must submit through submitDiscoveryJob()");
        }
        log().start("Device discovery");
        // Clears the children from an earlier run so the list shows only this run and the names
        // s0, s1 and so on start fresh.
        removeAll();
        BOnyxxImportDevice[] importDeviceArray = getIoDeviceOrds();
        //Cycle through all devices found
        //Add each device as a child of this job
        for (int i=0; i<importDeviceArray.length; i++)
        {
            BOnyxxImportDevice importDevice = importDeviceArray[i];
            log().success("Found: " + importDevice.getDeviceName() + " - " + importDevice.getDeviceType());
            // Three devices give children s0, s1 and s2, and the summary below then reports 3.
            add("s"+i, importDevice, Flags.READONLY);
        }
        log().success("Discovered " + importDeviceArray.length + " IO Devices");
    }

    private BOnyxxImportDevice[] getIoDeviceOrds()
    {
        BOnyxxImportDevice[] importDeviceArray = new BOnyxxImportDevice[0];
        // Selects the handle ord of every nrio:NrioDevice and ndio:NdioBoard, and each row is cast
        // to BDevice below.
        BOrd ord = BOrd.make("slot:/|bql:select handleOrd from nrio:NrioDevice, ndio:NdioBoard");
        BITable result = (BITable)ord.resolve(network).get();

        for(TableCursor cursor = result.cursor(); cursor.next();)
        {
            BDevice dev = (BDevice)cursor.get();

            //Get Device Name, Type, Ord
            BOnyxxImportDevice impDev = new BOnyxxImportDevice(dev.getName(), dev.getType().toString(), dev.getHandleOrd());

            // The ioImportTag slot is optional, and when it is missing, imported stays empty.
            if(dev.get(TAG_PROP_LABEL) != null)
            {
                impDev.setImported(dev.get(TAG_PROP_LABEL).toString());
            }

            // The array grows by one copy per row, and with no rows an empty array is returned.
            importDeviceArray = (BOnyxxImportDevice[])ArrayUtil.addOne(importDeviceArray, impDev);
        }

        return importDeviceArray;
    }

    public void completed(int percentComplete)
    {
        progress(percentComplete);
    }

    public BIcon getIcon()
    {
        return icon;
    }

    private final String TAG_PROP_LABEL = "ioImportTag";

    BOnyxxNetwork network;
}
