/*
 * Before each test, signs a new phone account in and opens the My tab once its name, avatar and
 * space have been filled in. The sign-in runs as a user who has already seen the main screen. The
 * tests check that data and the account row. They also check that the two backup switches reach
 * the photo observer and are read back by a new main screen. Finally, logging out from the account
 * pages must finish every tracked activity and clear the sign-in.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.Start;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.activity.SplashActivity;
import com.lenovo.ledriver.netdisk.db.PhotoObserver;
import com.lenovo.ledriver.utils.ActivityStack;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.view.ToggleButton;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The My tab of the signed-in app, against the account and cloud-drive stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    String phone;
    MainActivity main;

    @Before
    public void signInAndOpenMyTab() throws Exception {
        Start.servers();
        // Set before the splash screen is created, since the splash is set up on the next line and
        // may read it.
        PrefsUtils.putValue(RuntimeEnvironment.getApplication(), "is_open_main_activity_key", true);
        Robolectric.setupActivity(SplashActivity.class);
        phone = Start.phone();
        // Start.signIn hands back the activity the sign-in ends on; the cast expects the main
        // screen.
        main = (MainActivity) Start.signIn(phone, "secret1");
        openMyTab(main);
    }

    /** Runs the main looper until the condition holds (server round trips run on worker threads). */
    static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once, 15 seconds from entry, and the condition is checked before
        // each turn, so one that is already true returns at once. Sleeping 10 ms lets worker
        // threads post results before the next idle.
        for (long end = System.currentTimeMillis() + 15000; !condition.call();) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Opens the My tab and waits for the account's name, avatar and space to arrive. */
    static void openMyTab(final MainActivity main) throws Exception {
        main.findViewById(R.id.my_layout).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Both the memory text and a BitmapDrawable avatar are required, since they arrive
                // separately; any other drawable type keeps the wait going.
                return ((TextView) main.findViewById(R.id.tv_my_memory)).length() > 0
                        && ((ImageView) main.findViewById(R.id.image_my_headpic)).getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    /**
     * Waits, without consuming it, until the application has recorded a started activity, then
     * gives the class name to Start.started for the activity to use; the 15-second limit of until
     * applies.
     */
    static Activity next(String name) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return Start.started(name);
    }

    /**
     * Reads a private boolean field of the PhotoObserver instance by reflection; a wrong name
     * throws NoSuchFieldException.
     */
    static boolean photoBackupOption(String name) throws Exception {
        Field f = PhotoObserver.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(PhotoObserver.getInstance(null, null));
    }

    @Test
    public void showsTheAccountsNameAvatarAndSpace() {
        assertEquals(phone, ((TextView) main.findViewById(R.id.my_user_name)).getText().toString());
        // A new account must show zero used out of 10.00 GB, in used/total form.
        assertEquals("0B/10.00 GB", ((TextView) main.findViewById(R.id.tv_my_memory)).getText().toString());
        Drawable avatar = ((ImageView) main.findViewById(R.id.image_my_headpic)).getDrawable();
        assertTrue(avatar instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) avatar).getBitmap().getWidth());
    }

    @Test
    public void accountRowOpensTheAccountPage() throws Exception {
        main.findViewById(R.id.rl_account_security).performClick();
        next("PsUserSettingActivity");
    }

    @Test
    public void backupSwitchesPersistAndReachPhotoBackup() throws Exception {
        // Defaults are Wi-Fi-only on and charging off; one click each flips both, and the observer
        // fields follow at once, with no wait.
        ToggleButton wifi = (ToggleButton) main.findViewById(R.id.switch_backup_wifi);
        ToggleButton power = (ToggleButton) main.findViewById(R.id.switch_backup_power);
        assertTrue(wifi.isOpen());
        assertFalse(power.isOpen());
        wifi.performClick();
        power.performClick();
        assertFalse(photoBackupOption("wifiOnly"));
        assertTrue(photoBackupOption("batteryOk"));

        // A second main screen built from scratch must read the flipped values back, so they were
        // stored, not just held in the first screen's views.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        openMyTab(again);
        assertFalse(((ToggleButton) again.findViewById(R.id.switch_backup_wifi)).isOpen());
        assertTrue(((ToggleButton) again.findViewById(R.id.switch_backup_power)).isOpen());
    }

    @Test
    public void logoutFromTheAccountPageClosesTheApp() throws Exception {
        main.findViewById(R.id.rl_account_security).performClick();
        // The account row starts PsUserSettingActivity, which goes on to AccountInfoActivity; next
        // consumes them in that order.
        next("PsUserSettingActivity");
        Activity page = next("AccountInfoActivity");
        // The logout row belongs to the account library's layout, so its id is looked up by name
        // through ResourceProxy, not through R.
        page.findViewById(ResourceProxy.getResource(page, "id", "rl_account_setting_logout")).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes the main screen asynchronously, so the test waits for isFinishing before
        // checking the stack.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
        for (Activity a : ActivityStack.activities) {
            assertTrue(a.getClass().getName(), a.isFinishing());
        }
        // The default of true makes a missing key fail, so the key must exist and read false.
        assertEquals(false, PrefsUtils.getValue(main, "is_logged_in", true));
        assertNull(LenovoIDApi.getUserName(main));
    }
}
