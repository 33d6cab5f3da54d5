/*
 * Tests the account-binding screen opened with a third-party login's extras. Servers are started
 * and a fresh screen is built before each test. Binding the login to a newly registered phone
 * account must finish the screen with RESULT_OK, the user name and a ticket the server issued.
 * Submitting with no account must show an error.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ledriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Stubs;

/** A QQ login bound to an existing account of the SDK; an empty account. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {
    private AccountBindingActivity screen;

    @Before
    public void open() throws Exception {
        ScreenTestSupport.startServers();
        Context context = RuntimeEnvironment.getApplication();
        // The SIM state is set to absent before the activity is built, so the screen sees no SIM
        // from its creation on.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Intent intent = new Intent(context, AccountBindingActivity.class).putExtra("name", "qqsns")
                .putExtra("appkey", "qqsns-app").putExtra("accesstoken", "qq-" + ScreenTestSupport.newPhone())
                .putExtra("oauthversion", "2.0").putExtra("rid", "netdisk.example");
        screen = Robolectric.buildActivity(AccountBindingActivity.class, intent).setup().get();
    }

    @Test
    public void qqLoginIsBoundToTheAccount() throws Exception {
        String phone = ScreenTestSupport.newPhone();
        // The phone account must exist on the server before the screen can bind the login to it.
        ScreenTestSupport.registerPhone(screen, phone, "secret1");
        ((EditText) screen.findViewById(R.id.account_binging_edit_account)).setText(phone);
        ((EditText) screen.findViewById(R.id.account_binging_edit_password)).setText("secret1");
        screen.findViewById(R.id.account_binding_ok).performClick();
        // Submission completes asynchronously, so the test waits until the screen finishes itself
        // before reading its result.
        waitFor(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(phone, result.getStringExtra("username"));
        // The returned st is checked as a key of SERVICE_TICKETS, so it must be a ticket the
        // server actually issued.
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result.getStringExtra("st")));
    }

    @Test
    public void emptyAccountIsAskedFor() {
        screen.findViewById(R.id.account_binding_ok).performClick();
        // The error is read right after the click with no wait, so the click itself must set it
        // synchronously.
        assertEquals(screen.getString(R.string.lenovouser_login_error5),
                ((TextView) screen.findViewById(R.id.text_error)).getText().toString());
    }
}
