package com.callavo.onyxxDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.baja.sys.Sys;

import org.junit.Test;

public class OlderClassesTest
{
    @Test
    public void aTypeNameSharedByAnOlderAndAFullerClassAnswersTheFuller()
    {
        assertSame(com.callavo.onyxxDriver.network.BOnyxxNetwork.class, Sys.getType("onyxxDriver:OnyxxNetwork").getTypeClass());
        assertSame(com.callavo.onyxxDriver.devices.BOnyxxDevice.class, Sys.getType("onyxxDriver:OnyxxDevice").getTypeClass());
        assertSame(com.callavo.onyxxDriver.devices.BOnyxxDeviceFolder.class, Sys.getType("onyxxDriver:OnyxxDeviceFolder").getTypeClass());
        assertSame(com.callavo.onyxxDriver.network.BOnyxxPingMonitor.class, Sys.getType("onyxxDriver:OnyxxPingMonitor").getTypeClass());
        assertSame(com.callavo.onyxxDriver.network.BOnyxxPollScheduler.class, Sys.getType("onyxxDriver:OnyxxPollScheduler").getTypeClass());
        assertSame(com.callavo.onyxxDriver.jobs.BOnyxxPointDiscoveryJob.class, Sys.getType("onyxxDriver:OnyxxPointDiscoveryJob").getTypeClass());
        // the older classes stay loadable under the same name
        assertEquals("onyxxDriver:OnyxxNetwork", com.callavo.onyxxDriver.BOnyxxNetwork.TYPE.toString());
        assertEquals("onyxxDriver:OnyxxWriteScheduler", Sys.getType("onyxxDriver:OnyxxWriteScheduler").toString());
    }
}
