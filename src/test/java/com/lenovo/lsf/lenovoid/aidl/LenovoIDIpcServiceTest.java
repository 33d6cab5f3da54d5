/*
 * Exercises the SDK's binder service as a separate process would. bind() forces every call through
 * a transaction, and Answer is a callback the service can reach only as a remote proxy. Each test
 * logs in, initialises the binder with the realm, then asks for the user name, a service ticket
 * and account info. It blocks on Answer's latch until the service calls back, and checks tickets
 * against Stubs.SERVICE_TICKETS.
 */
package com.lenovo.lsf.lenovoid.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.lsf.lenovoid.AccountTestBase;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.Stubs;

/** Another app binds the SDK's service and asks it, through its binder, for the user, an ST and its account. */
public class LenovoIDIpcServiceTest extends AccountTestBase {

    /** The service's binder as another app holds it: no local object, each call a transaction. */
    private LenovoIDIpcInterface bind() {
        // setupService takes the service through its creation lifecycle, and onBind returns the
        // binder the service itself hands out.
        final IBinder service = Robolectric.setupService(LenovoIDIpcService.class)
                .onBind(new Intent(activity, LenovoIDIpcService.class));
        // The real binder is wrapped in a plain Binder that only forwards transact, which hides
        // the local interface. asInterface therefore returns a proxy, and every call is marshalled
        // through Parcels as it would be across processes.
        return LenovoIDIpcInterface.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
    }

    /** A callback of another app: the service reaches it only through its binder. */
    private static class Answer extends OnAuthenListenerIpc.Stub {
        /**
         * The test awaits this latch, and onFinished counts it down after storing ret and data, so
         * both fields are set before the waiting test reads them.
         */
        final CountDownLatch done = new CountDownLatch(1);
        boolean ret;
        String data;

        @Override
        public void onFinished(boolean ret, String data) {
            this.ret = ret;
            this.data = data;
            done.countDown();
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null keeps the service from unwrapping this stub into a local object. Its
            // onFinished is then reached only through a transaction.
            return null;
        }
    }

    @Test
    public void boundServiceAnswersForTheLoggedInUser() throws Exception {
        login();
        LenovoIDIpcInterface api = bind();
        api.init(REALM);
        assertEquals(account, api.getUserName());
        assertEquals(2, api.getStatus());

        Answer answer = new Answer();
        // The Bundle is passed empty, and the answer arrives on Answer, not as a return value.
        api.getStData(REALM, true, answer, new Bundle());
        await(answer.done);
        assertTrue(answer.ret);
        String userId = NormalSingleUserAuth.getUserId(activity);
        assertEquals(userId, Stubs.SERVICE_TICKETS.get(answer.data));
        // The ticket just received is used to ask for account info. Of the returned Map, only
        // "userid" is checked for its value; "isbinded" is checked only for presence.
        Map<?, ?> info = api.getAccountInfo(answer.data, REALM);
        assertEquals(userId, info.get("userid"));
        assertTrue(info.containsKey("isbinded"));
    }

    @Test
    public void quickLoginWithoutStAnswersTheUserName() throws Exception {
        login();
        LenovoIDIpcInterface api = bind();
        api.init(REALM);
        Answer answer = new Answer();
        // With false as the third argument, the callback receives the account name rather than a
        // service ticket, as the assertion below shows.
        api.getStDataByQuickLogin(api.getDeviceId(), answer, false, new Bundle());
        await(answer.done);
        assertTrue(answer.ret);
        assertEquals(account, answer.data);
    }
}
