package com.lenovo.lsf.lenovoid.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.AccountTestBase;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.Stubs;

/** Another app binds the SDK's service and asks it for the user, an ST and the account behind it. */
public class LenovoIDIpcServiceTest extends AccountTestBase {

    @Test
    public void boundServiceAnswersForTheLoggedInUser() throws Exception {
        login();
        LenovoIDIpcService service = Robolectric.setupService(LenovoIDIpcService.class);
        LenovoIDIpcInterface api = LenovoIDIpcInterface.Stub.asInterface(
                service.onBind(new Intent(activity, LenovoIDIpcService.class)));
        api.init(REALM);
        assertEquals(account, api.getUserName());
        assertEquals(2, api.getStatus());

        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        api.getStData(REALM, true, new OnAuthenListenerIpc.Stub() {
            @Override
            public void onFinished(boolean ret, String data) {
                result[0] = String.valueOf(ret);
                result[1] = data;
                done.countDown();
            }
        }, new Bundle());
        await(done);
        assertEquals("true", result[0]);
        String userId = NormalSingleUserAuth.getUserId(activity);
        assertEquals(userId, Stubs.SERVICE_TICKETS.get(result[1]));
        Map<String, Object> info = api.getAccountInfo(result[1], REALM);
        assertEquals(userId, info.get("userid"));
        assertTrue(info.containsKey("isbinded"));
    }
}
