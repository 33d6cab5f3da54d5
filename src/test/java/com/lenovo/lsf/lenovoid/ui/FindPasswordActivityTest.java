/*
 * Drives the password-reset screen under Robolectric against the local account server. Each test
 * starts with a newly registered phone account whose password is secret1, and with the screen
 * opened for that account and a client id. The success test requests an SMS code and reads it back
 * from AccountServer. It then commits a new password and checks both the screen's result and a
 * separate server login. The other test commits with no code and reads the inline error.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountServer;
import server.Stubs;

/** A forgotten password replaced by one set with an SMS code; an empty code. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {
    private String phone;
    private FindPasswordActivity screen;

    @Before
    public void open() throws Exception {
        ScreenTestSupport.startServers();
        phone = ScreenTestSupport.newPhone();
        // The account is created through the SDK's own calls before the screen exists, so the
        // reset targets an account the server really holds.
        ScreenTestSupport.registerPhone(RuntimeEnvironment.getApplication(), phone, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
                .putExtra("current_account", phone).putExtra("rid", "netdisk.example");
        screen = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void newPasswordIsSetAndLogsIn() throws Exception {
        screen.findViewById(R.id.verify_code_btn).performClick();
        // The code request runs off the main thread, and AccountServer.code stays null until the
        // server has issued a code for this number.
        waitFor(() -> AccountServer.code(phone) != null);
        ((EditText) screen.findViewById(R.id.verify_code_etext)).setText(AccountServer.code(phone));
        ((EditText) screen.findViewById(R.id.password_etext)).setText("secret2");
        screen.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(FindPasswordActivity.RESULT_PASSWORD_SET, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(phone, result.getStringExtra("UserName"));
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result.getStringExtra("st")));
        // Confirms on the server side, through a separate login call, that secret2 is now
        // accepted, rather than trusting only the screen's result.
        assertFalse(LenovoIdServerApi.getTgtData(screen, phone, "secret2", false).startsWith("USS"));
    }

    @Test
    public void emptyCodeIsAskedFor() {
        ((EditText) screen.findViewById(R.id.password_etext)).setText("secret2");
        screen.findViewById(R.id.commit_btn).performClick();
        // No wait comes first because the empty-code check answers on the click itself, before any
        // server call.
        assertEquals(screen.getString(R.string.com_lenovo_lsf_error_empty_verycode),
                ((TextView) screen.findViewById(R.id.error_msg)).getText().toString());
    }
}
