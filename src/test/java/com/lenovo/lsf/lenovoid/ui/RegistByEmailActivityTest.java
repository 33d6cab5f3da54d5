/*
 * Tests e-mail registration. Setup opens the screen with a client id and waits for its startup
 * captcha load. A test then fills in the address, password and captcha answer from AccountServer,
 * and commits. A finished registration shows a progress dialog and then a notice whose positive
 * button ends the screen with the new name and a service ticket. The other tests cover an empty
 * address and the terms link.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;

import server.AccountServer;
import server.Stubs;

/** Registration by e-mail with a captcha; an empty address; the terms page it links to. */
@RunWith(RobolectricTestRunner.class)
public class RegistByEmailActivityTest {
    private RegistByEmailActivity screen;

    @Before
    public void open() throws Exception {
        ScreenTestSupport.startServers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistByEmailActivity.class)
                .putExtra("rid", "netdisk.example");
        screen = Robolectric.buildActivity(RegistByEmailActivity.class, intent).setup().get();
        waitFor(() -> screen.verifyCodeTask == null);
    }

    @Test
    public void registersLogsInAndReturnsTheSt() throws Exception {
        // The address reuses newPhone, so each run registers an address that no other test has
        // used.
        String mail = "u" + ScreenTestSupport.newPhone() + "@example.com";
        ((EditText) screen.findViewById(R.id.accountName)).setText(mail);
        ((EditText) screen.findViewById(R.id.accountPassword)).setText("secret1");
        ((EditText) screen.findViewById(R.id.verifyCode)).setText(AccountServer.captcha(screen.localVerifyCode));
        screen.findViewById(R.id.commit_login).performClick();
        // The "mail sent" notice follows the progress dialog; its button hands the result back.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No wait is needed here because the button's click finishes the screen itself.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(mail, result.getStringExtra("name"));
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result.getStringExtra("st")));
    }

    @Test
    public void emptyAddressIsAskedFor() {
        screen.findViewById(R.id.commit_login).performClick();
        // Checked right after the click, because an empty address is rejected before any server
        // call.
        assertEquals(screen.getString(R.string.com_lenovo_lsf_username_not_null),
                ((TextView) screen.findViewById(R.id.error_msg)).getText().toString());
    }

    @Test
    public void termsPageShowsTheTerms() {
        screen.findViewById(R.id.register_term).performClick();
        // The terms link starts ServiceProtocolActivity, and the test builds that activity from
        // the started intent because Robolectric only records the start.
        Intent started = shadowOf(screen).getNextStartedActivity();
        ServiceProtocolActivity terms = Robolectric.buildActivity(ServiceProtocolActivity.class, started).setup().get();
        assertEquals(terms.getString(R.string.com_lenovo_lsf_service_protocol_text),
                ((TextView) terms.findViewById(R.id.text)).getText().toString());
    }
}
