/*
 * Tests the SMS-code login screen. Setup opens it for a client id and waits until its startup
 * captcha task is done, so tests can read the captcha key in localVerifyCode. The success test
 * answers the captcha through AccountServer, requests and enters the SMS code, logs in and checks
 * the returned ticket. The other test presses login with nothing filled in.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ledriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountServer;
import server.Stubs;

/** Login with a code sent by SMS: captcha, code, login; an empty phone number. */
@RunWith(RobolectricTestRunner.class)
public class PsLoginPhoneCodeActivityTest {
    private PsLoginPhoneCodeActivity screen;

    @Before
    public void open() throws Exception {
        ScreenTestSupport.startServers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PsLoginPhoneCodeActivity.class)
                .putExtra("rid", "netdisk.example");
        screen = Robolectric.buildActivity(PsLoginPhoneCodeActivity.class, intent).setup().get();
        // Until verifyCodeTask is null again, the captcha load begun when the screen started is
        // still running.
        waitFor(() -> screen.verifyCodeTask == null);
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        final String phone = ScreenTestSupport.newPhone();
        ((EditText) screen.findViewById(R.id.at_account)).setText(phone);
        ((EditText) screen.findViewById(R.id.verifyCode)).setText(AccountServer.captcha(screen.localVerifyCode));
        screen.findViewById(R.id.tv_get_sms_authen_code).performClick();
        waitFor(() -> AccountServer.code(phone) != null);
        ((EditText) screen.findViewById(R.id.et_authen_code)).setText(AccountServer.code(phone));
        screen.findViewById(R.id.b_login).performClick();
        waitFor(() -> screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("ret", false));
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result.getStringExtra("st")));
    }

    @Test
    public void emptyPhoneIsAskedFor() {
        screen.findViewById(R.id.b_login).performClick();
        // This is the same message the password login screen shows for an empty account, shown
        // here in tv_commonError and checked without any wait.
        assertEquals(screen.getString(R.string.lenovouser_login_error5),
                ((TextView) screen.findViewById(R.id.tv_commonError)).getText().toString());
    }
}
