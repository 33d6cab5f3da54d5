/*
 * Checks the app-facing calls of LenovoIDApi against the account server's stubs. Each test logs in
 * through the base class, then checks tickets, user ids, names, profile data or logout against
 * Stubs.SERVICE_TICKETS and the DataCache. SERVICE_TICKETS maps each issued service ticket to the
 * user id it was issued for, so a ticket is verified by looking it up rather than by its text.
 * Asynchronous calls are joined with a CountDownLatch and the base class's await, so no assertion
 * runs before its callback has fired.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.Utility;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import server.Stubs;

/** The app's calls into the account SDK (LenovoIDApi), against the account stand-in. */
public class LenovoIDApiTest extends AccountTestBase {

    @Test
    public void syncStIsIssuedForTheLoggedInUserAndCached() throws Exception {
        login();
        String st = LenovoIDApi.getStData(activity, REALM);
        assertEquals(NormalSingleUserAuth.getUserId(activity), Stubs.SERVICE_TICKETS.get(st));
        // The second synchronous call must give back the same ticket string. A fresh ticket on
        // every call would fail here, so equality shows the first ticket was cached.
        assertEquals(st, LenovoIDApi.getStData(activity, REALM));
    }

    @Test
    public void asyncStReachesTheListenerOnTheUiThread() throws Exception {
        login();
        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        LenovoIDApi.getStData(activity, REALM, new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data) {
                // Joins ret with whether the callback ran on the main looper's thread, so the
                // single "truetrue" assertion checks both success and thread. For example, a
                // success delivered on a worker thread gives "truefalse".
                result[0] = String.valueOf(ret) + (Thread.currentThread() == activity.getMainLooper().getThread());
                result[1] = data;
                done.countDown();
            }
        }, true);
        await(done);
        assertEquals("truetrue", result[0]);
        assertEquals(NormalSingleUserAuth.getUserId(activity), Stubs.SERVICE_TICKETS.get(result[1]));
    }

    @Test
    public void userIdForAToken() throws Exception {
        login();
        String st = LenovoIDApi.getStData(activity, REALM);
        AccountInfo info = LenovoIDApi.getUserId(activity, st, REALM);
        assertEquals(Stubs.SERVICE_TICKETS.get(st), info.getUserId());
    }

    @Test
    public void userNameIsTheLoggedInAccount() throws Exception {
        assertNull(LenovoIDApi.getUserName(activity));
        login();
        assertEquals(account, LenovoIDApi.getUserName(activity));
    }

    @Test
    public void ukiInfoGivesNicknameAndAvatar() throws Exception {
        login();
        String realm = "app-realm.example";
        // The nickname is set first under a separate realm, using a ticket for that realm, so
        // getUkiInfo below has something to return. An empty string is the success value asserted
        // here.
        assertEquals("", LenovoIdServerApi.setUki_Nickname(activity, realm, LenovoIDApi.getStData(activity, realm), "Nick"));
        final UkiInfo[] result = new UkiInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        LenovoIDApi.getUkiInfo(activity, new OnUkiInfoListener() {
            @Override
            public void onResult(UkiInfo info) {
                result[0] = info;
                done.countDown();
            }
        }, realm);
        await(done);
        assertEquals("", result[0].getErrorcode());
        assertEquals("Nick", result[0].getAlias());
        assertNotNull(result[0].getAvatar());
    }

    @Test
    public void logoutTellsTheAppAndDropsTheAccount() throws Exception {
        login();
        final CountDownLatch done = new CountDownLatch(1);
        LenovoIDApi.setLogoutFinishListener(new OnLogoutFinishListener() {
            @Override
            public void onLogoutFinish() {
                done.countDown();
            }
        });
        // What the account page's logout does.
        NormalSingleUserAuthHelper.logout(activity, account, true);
        // Without waiting on the latch, the checks below could run before the logout listener had
        // fired.
        await(done);
        assertNull(LenovoIDApi.getUserName(activity));
        // The login's TGT must also be gone from the cache under the "TgtData" key, not only the
        // user name.
        assertNull(DataCache.getInstance().getUserData(activity, "TgtData", account));
    }

    @Test
    public void wrongPasswordReachesTheCaller() throws Exception {
        LoginResultInfo info = NormalSingleUserAuthHelper.loginUser(activity, account, "wrong-one",
                Utility.getSigninType(account), true, false, null);
        // errFlag marks the failure, and the server's error code comes back unchanged as the
        // result data. No account may be stored after a refused login.
        assertTrue(info.errFlag);
        assertEquals("USS-0101", info.getResultData());
        assertNull(LenovoIDApi.getUserName(activity));
    }

    @Test
    public void tgtTheServerNoLongerKnowsLogsTheAccountOut() throws Exception {
        login();
        // The server ends the login (e.g. from another device); the app still holds the TGT.
        LenovoIdServerApi.logout(activity, account, DataCache.getInstance().getUserData(activity, "TgtData", account));
        // The next ticket request is refused, and the SDK then drops the account, so both the
        // ticket and the user name come back null.
        assertNull(LenovoIDApi.getStData(activity, REALM));
        assertNull(LenovoIDApi.getUserName(activity));
    }
}
