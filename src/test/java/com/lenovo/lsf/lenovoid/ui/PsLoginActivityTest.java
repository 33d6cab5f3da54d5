/*
 * Exercises the SDK login screen end to end. Each test starts the local servers and builds
 * PsLoginActivity, either directly or from the intent the SDK entry point starts. It then acts on
 * the screen's views and polls with waitFor until the background work is done. Results are read
 * from the activity's result intent or from a listener, and a service ticket counts only if
 * Stubs.SERVICE_TICKETS holds it. Phone numbers come from newPhone so accounts never collide
 * between tests, and the SIM state is fixed in the one-key and bound-account tests.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.ScreenTestSupport.registerPhone;
import static com.lenovo.lsf.lenovoid.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import server.AccountServer;
import server.Stubs;

/**
 * The SDK's login screen: the app's login through it, one-key login (and the password the account it made
 * is asked for), QQ and Sina login, a wrong password, an empty account.
 */
@RunWith(RobolectricTestRunner.class)
public class PsLoginActivityTest {
    /**
     * This value is sent as the rid extra. The tests that leave it out stop at an input or
     * missing-app error before any login completes.
     */
    private static final String RID = "netdisk.example";

    @Before
    public void startServers() throws Exception {
        ScreenTestSupport.startServers();
    }

    /**
     * Fills in the account and password and presses login but does not wait, because the login
     * runs in the background and callers must poll for its outcome.
     */
    private PsLoginActivity open(Intent intent, String account, String password) {
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.accountName)).setText(account);
        ((EditText) login.findViewById(R.id.accountPassword)).setText(password);
        login.findViewById(R.id.b_login).performClick();
        return login;
    }

    @Test
    public void appLoginOpensTheLoginScreenAndGetsTheSt() throws Exception {
        Activity app = Robolectric.setupActivity(Activity.class);
        String phone = ScreenTestSupport.newPhone();
        registerPhone(app, phone, "secret1");
        // Holds ret and data from the listener, since an array lets the anonymous class store
        // values that the test thread then polls.
        final String[] result = new String[2];
        LenovoIDApi.init(app, RID, null);
        // Here the call answers by starting PsLoginActivity from app instead of calling the
        // listener at once. The test drives that screen, and the listener fires only after the
        // screen's login.
        LenovoIDApi.getStData(app, RID, new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data) {
                result[0] = String.valueOf(ret);
                result[1] = data;
            }
        }, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), started.getComponent().getClassName());
        PsLoginActivity login = open(started, phone, "secret1");
        waitFor(() -> result[0] != null);
        assertEquals("true", result[0]);
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result[1]));
        assertTrue(login.isFinishing());
        assertEquals(phone, LenovoIDApi.getUserName(app));
    }

    @Test
    public void oneKeyLoginTextsTheServerLogsInAndTheNewAccountSetsAPassword() throws Exception {
        Activity app = Robolectric.setupActivity(Activity.class);
        // The SIM is set to ready before the screen is built, because one-key login sends an SMS
        // from the device.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Intent intent = new Intent(app, PsLoginActivity.class).putExtra("rid", RID);
        ActivityController<PsLoginActivity> screen = Robolectric.buildActivity(PsLoginActivity.class, intent).setup();
        screen.get().findViewById(R.id.ps_login_onekey).performClick();
        // Robolectric's SmsManager shadow records the text instead of sending it, and its params
        // stay null until the screen's background step has sent one.
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        // The operator hands the text the phone sent on to the service.
        String phone = ScreenTestSupport.newPhone();
        // The number is chosen only now because the account is identified by the number the text
        // arrives from, not by anything the screen knows.
        AccountServer.receiveSms(phone, sms.getLastSentTextMessageParams().getText());
        waitFor(() -> screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("ret", false));
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result.getStringExtra("st")));
        assertEquals(phone, LenovoIDApi.getUserName(app));
        // The account was made by the text: its page asks for a password, which then logs in.
        final AccountInfoActivity page = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // The prompt is taken as the latest dialog, so no other dialog may open between building
        // the page and this line.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("set-password prompt", prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.pw_password_edit)).setText("secret2");
        // Clearing earlier toasts keeps a stale success message from satisfying the wait below.
        ShadowToast.reset();
        AccountScreensTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> page.getString(R.string.string_login_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qqAndSinaLoginsTellThatTheirAppsAreMissing() throws Exception {
        Activity app = Robolectric.setupActivity(Activity.class);
        // There is no rid extra and no registered account, so this check ends at the missing-app
        // error before any login.
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent(app, PsLoginActivity.class)).setup().get();
        final TextView error = (TextView) login.findViewById(R.id.error_msg);
        // Each service's key comes from the account server before its own login is asked.
        login.findViewById(R.id.ps_login_qq).performClick();
        // The texts must match exactly, and each names the app id the screen was given for that
        // service. A changed id or wording therefore fails by timeout, not by an assertion.
        waitFor(() -> error.getText().toString().equals("QQ is not installed (app qqsns-app)"));
        login.findViewById(R.id.ps_login_sina).performClick();
        waitFor(() -> error.getText().toString().equals("Weibo is not installed (app sina-app)"));
    }

    @Test
    public void qqAccountNewToTheSdkIsBoundToAnAccountAndLogsIn() throws Exception {
        Activity app = Robolectric.setupActivity(Activity.class);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        String phone = ScreenTestSupport.newPhone();
        registerPhone(app, phone, "secret1");
        final PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent(app, PsLoginActivity.class).putExtra("rid", RID)).setup().get();
        // What QQ's login answers: the user's QQ id and access token.
        login.new ThirdListener("qqsns", "qqsns-app").onComplete(
                new JSONObject().put("openid", "qq" + phone).put("access_token", "token" + phone));
        // An unbound openid makes the screen open AccountBindingActivity for a result. Peeking
        // waits without taking the intent, which the next line removes.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bind = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AccountBindingActivity.class.getName(), bind.intent.getComponent().getClassName());
        final AccountBindingActivity binding = Robolectric.buildActivity(AccountBindingActivity.class,
                bind.intent).setup().get();
        ((EditText) binding.findViewById(R.id.account_binging_edit_account)).setText(phone);
        ((EditText) binding.findViewById(R.id.account_binging_edit_password)).setText("secret1");
        binding.findViewById(R.id.account_binding_ok).performClick();
        waitFor(() -> binding.isFinishing());
        // Robolectric does not route a separately built activity's result to its caller, so the
        // binding screen's code and intent are handed back by hand.
        shadowOf(login).receiveResult(bind.intent, shadowOf(binding).getResultCode(),
                shadowOf(binding).getResultIntent());
        // This is checked without waiting, so the screen must finish within its result handling.
        assertTrue(login.isFinishing());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(phone, result.getStringExtra("name"));
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result.getStringExtra("st")));
        // Once bound, the next QQ login goes straight to the account.
        final PsLoginActivity again = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent(app, PsLoginActivity.class).putExtra("rid", RID)).setup().get();
        // Same openid with a new token. The binding made above lets the screen finish directly,
        // and no binding screen is expected.
        again.new ThirdListener("qqsns", "qqsns-app").onComplete(
                new JSONObject().put("openid", "qq" + phone).put("access_token", "token2" + phone));
        waitFor(() -> again.isFinishing());
        assertEquals(phone, shadowOf(again).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void wrongPasswordIsShown() throws Exception {
        String phone = ScreenTestSupport.newPhone();
        Activity app = Robolectric.setupActivity(Activity.class);
        registerPhone(app, phone, "secret1");
        Intent intent = new Intent(app, PsLoginActivity.class).putExtra("rid", RID);
        final PsLoginActivity login = open(intent, phone, "secret2");
        final TextView error = (TextView) login.findViewById(R.id.error_msg);
        // Waits only for some error text and then compares it, so a different message fails on the
        // assertion rather than by timeout.
        waitFor(() -> error.getText().length() > 0);
        assertEquals(login.getString(R.string.lenovouser_login_error2), error.getText().toString());
        // A failed login leaves the screen open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyAccountIsAskedFor() {
        Activity app = Robolectric.setupActivity(Activity.class);
        // An empty account name is rejected on the click itself, so no wait comes before the
        // check.
        PsLoginActivity login = open(new Intent(app, PsLoginActivity.class), "", "secret1");
        assertEquals(login.getString(R.string.lenovouser_login_error5),
                ((TextView) login.findViewById(R.id.error_msg)).getText().toString());
    }
}
