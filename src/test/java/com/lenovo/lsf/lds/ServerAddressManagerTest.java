/*
 * After Stubs.start(), asks ServerAddressManager for the address of sid uss. It then reads the
 * cache file uss-address.cache back through ServerAddress.restore and expects the same address as
 * its first entry.
 */
package com.lenovo.lsf.lds;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Stubs;

/** The discovery service gives the account server's address for sid "uss", and it is kept. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressManagerTest {

    @Test
    public void ussAddressComesFromTheDiscoveryService() throws Exception {
        Stubs.start();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("https://uss.example/", ServerAddressManager.getServerAddress(context, "uss"));
        // The second assertion passes only if the lookup above also wrote the result to the cache
        // file under this name.
        assertEquals("https://uss.example/",
                ServerAddress.restore(context, "uss-address.cache").getAddress()[0]);
    }
}
