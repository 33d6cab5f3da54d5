/*
 * Tests phone registration across its two screens. The first screen takes the number and requests
 * the SMS code, then finishes and starts the second step with the number as current_account.
 * secondStep performs that hand-off and builds the second screen from the started intent. The
 * tests then enter the issued code and a password, drive the resend countdown with looper time,
 * and check the empty-field errors on both screens.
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.AccountServer;
import server.Stubs;

/** Registration by phone in two steps: number, then SMS code and password; resending; empty fields. */
@RunWith(RobolectricTestRunner.class)
public class RegistByPhoneActivityTest {
    private RegistByPhoneActivity first;

    @Before
    public void open() throws Exception {
        ScreenTestSupport.startServers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistByPhoneActivity.class)
                .putExtra("rid", "netdisk.example");
        first = Robolectric.buildActivity(RegistByPhoneActivity.class, intent).setup().get();
    }

    /**
     * The number must be one the first screen accepts; otherwise that screen never finishes and
     * the wait fails by timeout.
     */
    private RegistByPhoneActivitySecondStep secondStep(String phone) throws Exception {
        ((EditText) first.findViewById(R.id.et_set_phone_number)).setText(phone);
        first.findViewById(R.id.next_btn).performClick();
        waitFor(() -> first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(phone, next.getStringExtra("current_account"));
        return Robolectric.buildActivity(RegistByPhoneActivitySecondStep.class, next).setup().get();
    }

    @Test
    public void registersInTwoStepsAndReturnsTheSt() throws Exception {
        String phone = ScreenTestSupport.newPhone();
        final RegistByPhoneActivitySecondStep second = secondStep(phone);
        ((EditText) second.findViewById(R.id.verify_code_etext)).setText(AccountServer.code(phone));
        ((EditText) second.findViewById(R.id.et_set_pwd_newpwd)).setText("secret1");
        second.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> second.isFinishing());
        Intent result = shadowOf(second).getResultIntent();
        assertTrue(result.getBooleanExtra("ret", false));
        assertEquals(phone, result.getStringExtra("name"));
        assertTrue(Stubs.SERVICE_TICKETS.containsKey(result.getStringExtra("st")));
    }

    /** Without the SMS permission a resent code counts down again, and resend opens once more. */
    @Test
    public void resendCountsDownAgainWithoutSmsPermission() throws Exception {
        RegistByPhoneActivitySecondStep second = secondStep(ScreenTestSupport.newPhone());
        final TextView resend = (TextView) second.findViewById(R.id.resend_btn);
        // Advances the main looper clock by 61 seconds so the countdown started with the second
        // step has run out and resend is enabled.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        resend.performClick();
        // A text ending in ")" shows that a new countdown is running, which means the resend was
        // taken.
        waitFor(() -> resend.getText().toString().endsWith(")"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
    }

    @Test
    public void emptyFieldsAreAskedFor() throws Exception {
        first.findViewById(R.id.next_btn).performClick();
        // An empty number is rejected on the first screen without starting the second.
        assertEquals(first.getString(R.string.com_lenovo_lsf_string_empty_phone_number),
                ((TextView) first.findViewById(R.id.error_msg)).getText().toString());
        RegistByPhoneActivitySecondStep second = secondStep(ScreenTestSupport.newPhone());
        // The second screen likewise rejects an empty code on the click, before any server call.
        second.findViewById(R.id.commit_btn).performClick();
        assertEquals(second.getString(R.string.com_lenovo_lsf_error_empty_verycode),
                ((TextView) second.findViewById(R.id.error_msg)).getText().toString());
    }
}
