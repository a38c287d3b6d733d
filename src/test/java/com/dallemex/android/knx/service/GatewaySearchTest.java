/*
 * Checks against the gateway that TestSupport starts that testConnection succeeds on GATEWAY_PORT
 * and fails one port higher. It then restarts the gateway with the "discovery" argument and
 * expects the search to return exactly one response carrying that port and the expected device
 * name.
 */
package com.dallemex.android.knx.service;

import com.dallemex.android.knx.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tuwien.auto.calimero.knxnetip.servicetype.SearchResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** KNXService.testConnection and startDiscovery (which always waits its full 60 s search). */
@RunWith(RobolectricTestRunner.class)
public class GatewaySearchTest extends TestSupport {

    @Test
    public void testConnectionAnswersTheGatewayAndDiscoveryFindsIt() throws Exception {
        // PHONEIP is static, so this loopback value stays set for any later test in the same
        // process.
        KNXService.PHONEIP = "127.0.0.1";
        KNXService service = Robolectric.buildService(KNXService.class).get();
        startGateway();
        assertTrue(service.testConnection("127.0.0.1", GATEWAY_PORT, true, false));
        // Only GATEWAY_PORT was started, so the same call one port higher is expected to give
        // false.
        assertFalse(service.testConnection("127.0.0.1", GATEWAY_PORT + 1, true, false));
        stopGateway();

        // The first gateway is stopped before this one starts, so the search can report only the
        // gateway started here.
        startGateway("discovery");
        SearchResponse[] found = KNXService.startDiscovery(false);
        assertEquals(1, found.length);
        assertEquals(GATEWAY_PORT, found[0].getControlEndpoint().getPort());
        assertEquals("KNX gateway stand-in", found[0].getDevice().getName());
    }
}
