/*
 * Drives each account-management screen from the Intent it is normally started with, using
 * Robolectric activities against the account server. Results are verified both on screen and
 * through direct server calls such as getUserInfoByTgt, getUki and getPortraitUrl. The screens do
 * server work on worker threads, so tests poll with until, which drains the main looper between
 * checks. A screen's successor is taken with started, which consumes the recorded Intent, and then
 * built with start. Waits for a launch use peekNextStartedActivity so the Intent is left for
 * started. Verification codes come from AccountServer.code, and wrong codes are chosen to differ
 * from the real one.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.AccountTestBase;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.ui.widget.CircleImageDrawable;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.AccountServer;

/** The account page and the account-management screens, each from its own entry, against the account stand-in. */
public class AccountScreensTest extends AccountTestBase {
    /**
     * Realm used for nickname, profile and portrait calls, kept separate from the base class's
     * REALM that the screens are opened with.
     */
    static final String PAGE_REALM = "lenovoid_example.lenovo.com";

    /** Runs the main looper until cond holds (the screens' tasks finish on worker threads). */
    static void until(String what, Callable<Boolean> cond) throws Exception {
        // Polls for up to 15 seconds. The condition is checked first, then the main looper is
        // drained so results posted by worker threads reach the screen, then a 10 ms sleep gives
        // those threads time. On timeout, fail reports what.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail(what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static View view(Activity a, String id) {
        // Ids are resolved by name at run time through ResourceProxy, so a misspelt id shows up
        // only when the lookup is made.
        return a.findViewById(ResourceProxy.getResource(a, "id", id));
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static void type(Activity a, String id, String value) {
        ((EditText) view(a, id)).setText(value);
    }

    static String string(Activity a, String name) {
        return a.getString(ResourceProxy.getResource(a, "string", name));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its onCreate tasks have
        // already been started when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the given one started; asserts its class. */
    static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the Intent it returns, so a second call for the same
        // launch fails the assertNotNull. Waits that must leave the Intent in place use
        // peekNextStartedActivity instead.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static Intent forAccount(Class<?> screen, String account) {
        // The component is set by class name so the Intent can be handed to start. The account
        // goes under the current_account extra, which every screen started this way receives.
        return new Intent().setClassName("com.lenovo.ledriver", screen.getName()).putExtra("current_account", account);
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    UserInfo serverInfo(String name) {
        // Asks the server directly, using the TGT cached for name, so the answer reflects server
        // state rather than anything a screen displays. name must be logged in for a TGT to be
        // cached.
        return LenovoIdServerApi.getUserInfoByTgt(activity, name,
                DataCache.getInstance().getUserData(activity, "TgtData", name));
    }

    String registerAndLogin(String name) throws Exception {
        // A per-call token from the current nanosecond time. captGetImage registers it with the
        // server, so AccountServer.captcha(t) can return the matching captcha for registration.
        String t = Long.toHexString(System.nanoTime()) + "0000";
        LenovoIdServerApi.captGetImage(activity, t);
        // registerAccount returns 0 on success. The login right after makes the new account the
        // current user and caches its TGT, which serverInfo relies on.
        assertEquals(0, LenovoIdServerApi.registerAccount(activity, name, PASSWORD, t, AccountServer.captcha(t), null));
        LoginResultInfo info = NormalSingleUserAuthHelper.loginUser(activity, name, PASSWORD,
                Utility.getSigninType(name), true, false, null);
        assertFalse(info.getResultData(), info.errFlag);
        return name;
    }

    static String newPhone() {
        // Builds an 11-digit number starting with 139. Adding 10^8 to the remainder pads it to
        // nine digits, and the leading 1 is then dropped. For example, 56789012 becomes 156789012,
        // then "56789012", giving 13956789012; a remainder of 42 gives 13900000042.
        return "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
    }

    @Test
    public void accountPageShowsNameNicknameAvatarAndActivateButton() throws Exception {
        login();
        // The nickname is set under PAGE_REALM, so the account page has a known alias to show.
        assertEquals("", LenovoIdServerApi.setUki_Nickname(activity, PAGE_REALM,
                LenovoIDApi.getStData(activity, PAGE_REALM), "Nick"));
        LenovoIDApi.showAccountPage(activity, REALM);
        // showAccountPage starts an entry screen, which in turn starts the account page. Each
        // screen is built from the Intent recorded on the screen before it.
        PsUserSettingActivity entry = start(PsUserSettingActivity.class, started(activity, PsUserSettingActivity.class));
        final AccountInfoActivity page = start(AccountInfoActivity.class, started(entry, AccountInfoActivity.class));
        assertEquals(account, text(page, "tv_account"));
        // Nickname, user info and avatar load separately, so all three are awaited together before
        // the button is checked.
        until("nickname, user info and avatar", new Callable<Boolean>() {
            public Boolean call() {
                return "Nick".equals(text(page, "tv_alias")) && page.userInfo != null
                        && page.account_logo.getDrawable() instanceof CircleImageDrawable;
            }
        });
        assertEquals(View.VISIBLE, page.btn_activate.getVisibility());
        // The activate button must lead to the mail activation screen.
        page.btn_activate.performClick();
        started(page, ActivationbyMailActivity.class);
    }

    @Test
    public void logoutAsksThenDropsTheAccountAndTellsTheApp() throws Exception {
        login();
        final boolean[] told = new boolean[1];
        LenovoIDApi.setLogoutFinishListener(new OnLogoutFinishListener() {
            public void onLogoutFinish() {
                told[0] = true;
            }
        });
        // An empty Intent is enough here, so the page works without any extras.
        final AccountInfoActivity page = start(AccountInfoActivity.class, new Intent());
        view(page, "rl_account_setting_logout").performClick();
        // Logout goes ahead only after the confirmation dialog's positive button is clicked.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until("logged out", new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the page closes itself and the app's logout listener has been
                // told.
                return page.isFinishing() && told[0];
            }
        });
        assertNull(NormalSingleUserAuth.getUserName(activity));
        // After logout, no ticket can be issued because no account is stored.
        assertNull(LenovoIDApi.getStData(activity, REALM));
    }

    @Test
    public void activationMailIsSentToTheAccount() throws Exception {
        login();
        final ActivationbyMailActivity screen = start(ActivationbyMailActivity.class,
                forAccount(ActivationbyMailActivity.class, account));
        assertEquals(account, text(screen, "name_mail"));
        until("activation mail sent", new Callable<Boolean>() {
            public Boolean call() {
                // The screen clears getVerifyCodeTask when its send completes, so null means the
                // mail code has been requested and can be read from the server.
                return screen.getVerifyCodeTask == null;
            }
        });
        assertNotNull(AccountServer.code(account));
        view(screen, "ac_ok").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneIsActivatedWithTheTextedCodeAndAWrongCodeIsRefused() throws Exception {
        String phone = registerAndLogin(newPhone());
        final ActivationbyPhoneActivity wrong = start(ActivationbyPhoneActivity.class,
                forAccount(ActivationbyPhoneActivity.class, phone));
        until("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return wrong.getSMSVerifyCodeTask == null;
            }
        });
        String code = AccountServer.code(phone);
        // Picks a code certain to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(wrong, "ac_verify_code_etext", code.equals("000000") ? "111111" : "000000");
        view(wrong, "ac_active").performClick();
        until("refused", new Callable<Boolean>() {
            public Boolean call() {
                return wrong.isFinishing();
            }
        });
        // A refused code finishes this screen with the error toast and leaves the account
        // unverified on the server.
        assertEquals(string(wrong, "com_lenovo_lsf_error_uss_0140"), ShadowToast.getTextOfLatestToast());
        assertFalse(serverInfo(phone).isVerified());

        // The retry opens a new screen, which requests a new code. The code is read only after
        // that request completes, so the latest one is typed.
        final ActivationbyPhoneActivity screen = start(ActivationbyPhoneActivity.class,
                forAccount(ActivationbyPhoneActivity.class, phone));
        until("code sent again", new Callable<Boolean>() {
            public Boolean call() {
                return screen.getSMSVerifyCodeTask == null;
            }
        });
        type(screen, "ac_verify_code_etext", AccountServer.code(phone));
        view(screen, "ac_active").performClick();
        until("activated", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(string(screen, "com_lenovo_lsf_activing_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(serverInfo(phone).isVerified());
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        login();
        // disable_account_change is passed as the entry would pass it. A wrong old password is
        // tried first, then the right one.
        Intent entry = forAccount(ChangePasswordFirstActivity.class, account).putExtra("disable_account_change", true);
        final ChangePasswordFirstActivity first = start(ChangePasswordFirstActivity.class, entry);
        type(first, "et_change_pwd_first_oldpwd", "wrong11");
        first.btn_changepwd_first_next.performClick();
        until("old password refused", new Callable<Boolean>() {
            public Boolean call() {
                // The wrong password is judged by the server, so the wait ends only when the check
                // task is cleared and the error is showing.
                return first.checkOldPasswordTask == null && first.isErrorShowing;
            }
        });
        assertEquals(string(first, "com_lenovo_lsf_lenovouser_login_error2"),
                text(first, "tv_change_password_firststep_error_tip"));
        // A refused old password must start no next step.
        assertNull(shadowOf(first).peekNextStartedActivity());

        type(first, "et_change_pwd_first_oldpwd", PASSWORD);
        first.btn_changepwd_first_next.performClick();
        until("old password accepted", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(first).peekNextStartedActivity() != null;
            }
        });
        Intent next = started(first, ChangePasswordCompleteActivity.class);
        final ChangePasswordCompleteActivity complete = start(ChangePasswordCompleteActivity.class, next);
        type(complete, "et_change_pwd_complete_newpwd", "newpass9");
        complete.btn_changepwd_complete_ok.performClick();
        until("password changed", new Callable<Boolean>() {
            public Boolean call() {
                return complete.isFinishing();
            }
        });
        // The complete step finishes with result code 4. Because it was built separately, that
        // result is handed back to the first step by hand, which then finishes too.
        assertEquals(4, shadowOf(complete).getResultCode());
        shadowOf(first).receiveResult(next, 4, null);
        assertTrue(first.isFinishing());
        assertEquals(account, NormalSingleUserAuth.getUserName(activity));
        // The user stays logged in as the same account, the old password now fails, and the new
        // one logs in.
        assertTrue(NormalSingleUserAuthHelper.loginUser(activity, account, PASSWORD,
                Utility.getSigninType(account), true, false, null).errFlag);
        assertFalse(NormalSingleUserAuthHelper.loginUser(activity, account, "newpass9",
                Utility.getSigninType(account), true, false, null).errFlag);
    }

    @Test
    public void phoneIsBoundWithItsCodeThenUnbound() throws Exception {
        login();
        final String phone = newPhone();
        // isBindDeputyAccount false opens the screen in bind mode. The unbind entry below passes
        // true along with the bound name.
        Intent entry = forAccount(SetSafemailOrBindPhoneNumActivity.class, account).putExtra("isBindDeputyAccount", false);
        final SetSafemailOrBindPhoneNumActivity bind = start(SetSafemailOrBindPhoneNumActivity.class, entry);
        type(bind, "et_set_phone_number", phone);
        view(bind, "btn_send_verify_message").performClick();
        until("code sent to the phone", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(bind).peekNextStartedActivity() != null;
            }
        });
        Intent next = started(bind, SetSafemailOrBindPhoneNumConfirmActivity.class);
        final SetSafemailOrBindPhoneNumConfirmActivity confirm = start(SetSafemailOrBindPhoneNumConfirmActivity.class, next);
        String code = AccountServer.code(phone);
        type(confirm, "et_associated_phone_verify_code", code.equals("000000") ? "111111" : "000000");
        view(confirm, "btn_associated_phone_ok").performClick();
        until("wrong code refused", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only when the bind task is cleared and the wrong-captcha text is
                // shown, so the second attempt starts from an idle screen.
                return confirm.bindSubaccountTask == null
                        && string(confirm, "com_lenovo_lsf_string_wrong_captcha").equals(text(confirm, "tv_associated_phone_number_confirm_error_tip"));
            }
        });
        type(confirm, "et_associated_phone_verify_code", code);
        view(confirm, "btn_associated_phone_ok").performClick();
        until("phone bound", new Callable<Boolean>() {
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        assertEquals(6, shadowOf(confirm).getResultCode());
        // Result 6 from the confirm screen is handed back to the bind screen, which must then
        // finish.
        shadowOf(bind).receiveResult(next, 6, null);
        assertTrue(bind.isFinishing());
        // The server must now list the phone as the account's bound name.
        assertEquals(phone, serverInfo(account).getBindAccount().getBindName());

        Intent unbindEntry = forAccount(SetSafemailOrBindPhoneNumActivity.class, account)
                .putExtra("isBindDeputyAccount", true).putExtra("bindAccountName", phone);
        final SetSafemailOrBindPhoneNumActivity unbind = start(SetSafemailOrBindPhoneNumActivity.class, unbindEntry);
        view(unbind, "btn_set_unbind").performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until("unbound", new Callable<Boolean>() {
            public Boolean call() {
                return unbind.isFinishing();
            }
        });
        UserInfo info = serverInfo(account);
        // After unbinding, either no bind record or one without a name counts as unbound.
        assertTrue(info.getBindAccount() == null || info.getBindAccount().getBindName() == null);
    }

    @Test
    public void accountNameChangesInFourStepsThenTheNewNameIsLoggedIn() throws Exception {
        login();
        // The new name is the current account with a leading n. The verification code for the
        // rename is sent to it.
        final String newName = "n" + account;
        UpdateAccountNameActivity step0 = start(UpdateAccountNameActivity.class, forAccount(UpdateAccountNameActivity.class, account));
        // The first step's next button opens the second step at once, so no wait is needed.
        view(step0, "next_btn").performClick();
        final UpdateAccountNameActivityStepSecond step1 = start(UpdateAccountNameActivityStepSecond.class,
                started(step0, UpdateAccountNameActivityStepSecond.class));
        type(step1, "new_account_etext", newName);
        view(step1, "next_btn").performClick();
        until("code sent to the new name", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(step1).peekNextStartedActivity() != null;
            }
        });
        final UpdateAccountNameActivityStepThird step2 = start(UpdateAccountNameActivityStepThird.class,
                started(step1, UpdateAccountNameActivityStepThird.class));
        // The code is read from the server under the new name, not the current one.
        type(step2, "verify_code_etext", AccountServer.code(newName));
        view(step2, "commit_btn").performClick();
        until("code checked", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(step2).peekNextStartedActivity() != null;
            }
        });
        final UpdateAccountNameActivityStepForth step3 = start(UpdateAccountNameActivityStepForth.class,
                started(step2, UpdateAccountNameActivityStepForth.class));
        type(step3, "password_etext", PASSWORD);
        view(step3, "commit_btn").performClick();
        until("renamed and logged in, screens closed", new Callable<Boolean>() {
            public Boolean call() {
                return step3.isFinishing();
            }
        });
        // Finishing the last step must close all four rename screens, not just the last one.
        assertTrue(step0.isFinishing() && step1.isFinishing() && step2.isFinishing());
        assertEquals(newName, NormalSingleUserAuth.getUserName(activity));
        assertEquals(newName, serverInfo(newName).getUserName());
    }

    @Test
    public void wrongCodeKeepsTheRenameAtTheCodeStep() throws Exception {
        login();
        final String newName = "n" + account;
        final UpdateAccountNameActivityStepThird step2 = start(UpdateAccountNameActivityStepThird.class,
                forAccount(UpdateAccountNameActivityStepThird.class, account).putExtra("newAccountname", newName));
        type(step2, "verify_code_etext", "123456");
        view(step2, "commit_btn").performClick();
        until("code refused", new Callable<Boolean>() {
            public Boolean call() {
                return string(step2, "com_lenovo_lsf_string_wrong_captcha").equals(text(step2, "error_msg"));
            }
        });
        assertNull(shadowOf(step2).peekNextStartedActivity());
    }

    static String hint(Activity a, String row) {
        // A row's state text is the TextView with the platform id android.R.id.hint inside that
        // row's group.
        return ((TextView) ((android.view.ViewGroup) view(a, row)).findViewById(android.R.id.hint)).getText().toString();
    }

    /** Loads the page a web view would show and gives the app address it ends at. */
    static String webPageTarget(String url) throws Exception {
        // Loads the page over a plain HttpURLConnection and reads the whole body as one token
        // using the \A delimiter. It returns the first link matching the pattern, ending before a
        // quote, and asserts that one exists.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("openapp\\.lenovoid://[^'\"]*").matcher(in.next());
        assertTrue(m.find());
        return m.group();
    }

    static AccountSettingActivity bindingList() throws Exception {
        final AccountSettingActivity list = start(AccountSettingActivity.class, new Intent());
        until("binding list loaded", new Callable<Boolean>() {
            public Boolean call() {
                // A successful load clears the task and sets bThirdAccount. A failed load clears
                // the task with bThirdAccount false, which is the state the test further down
                // waits for.
                return list.thirdAccountBindInfoTask == null && list.bThirdAccount;
            }
        });
        return list;
    }

    @Test
    public void thirdPartyAccountIsBoundThroughTheWebPageAndUnbound() throws Exception {
        login();
        AccountSettingActivity list = bindingList();
        // Before binding, the qq row shows the unbound state text.
        assertEquals(string(list, "com_lenovo_lsf_third_unbind"), hint(list, "qq_account_state"));
        view(list, "qq_account_state").performClick();
        final BindThirdActivity bind = start(BindThirdActivity.class, started(list, BindThirdActivity.class));
        view(bind, "bindedthird_btn").performClick();
        until("binding page opened", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(bind).peekNextStartedActivity() != null;
            }
        });
        Intent web = started(bind, ThirdLoginWebView.class);
        // The web view is not run. Its page is loaded directly, and the app link it ends at is
        // delivered as the result data, as the web view would return it.
        shadowOf(bind).receiveResult(web, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse(webPageTarget(web.getStringExtra("url")))));
        assertEquals("bound", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());

        // A fresh list is loaded, because the bound state is read only when the list loads.
        list = bindingList();
        assertEquals(string(list, "com_lenovo_lsf_third_bind"), hint(list, "qq_account_state"));
        view(list, "qq_account_state").performClick();
        final BindThirdActivity unbind = start(BindThirdActivity.class, started(list, BindThirdActivity.class));
        view(unbind, "bindedthird_btn").performClick();
        until("unbound", new Callable<Boolean>() {
            public Boolean call() {
                return unbind.isFinishing();
            }
        });
        assertEquals(string(unbind, "com_lenovo_lsf_unbind_success"), ShadowToast.getTextOfLatestToast());
        // After unbinding, a newly loaded list shows the unbound text again.
        assertEquals(string(list, "com_lenovo_lsf_third_unbind"), hint(bindingList(), "qq_account_state"));
    }

    @Test
    public void personalInfoIsSavedAndANewAvatarReachesTheAccountPage() throws Exception {
        login();
        final MyselfInformationActivity info = start(MyselfInformationActivity.class,
                forAccount(MyselfInformationActivity.class, account));
        until("profile loaded", new Callable<Boolean>() {
            public Boolean call() {
                return info.uki != null;
            }
        });
        type(info, "et_alias", "Nick2");
        info.female.performClick();
        // The birthday is set on the field directly rather than typed through type.
        info.birthday.setText("1990-05-06");
        type(info, "address_info", "Main St 1");
        view(info, "commit_btn").performClick();
        until("saved", new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        com.lenovo.lsf.lenovoid.net.UKIResult uki = LenovoIdServerApi.getUki(activity, PAGE_REALM,
                LenovoIDApi.getStData(activity, PAGE_REALM));
        // All four fields are checked in one string from the server. The female choice reads back
        // as gender 2.
        assertEquals("Nick2 2 1990-05-06 Main St 1",
                uki.getNickname() + " " + uki.getGender() + " " + uki.getBirthday() + " " + uki.getAddress());

        final MyselfInformationActivity again = start(MyselfInformationActivity.class,
                forAccount(MyselfInformationActivity.class, account));
        java.io.File picked = new java.io.File(activity.getCacheDir(), "picked.png");
        // Writes a 40x40 PNG into the cache directory to act as the picked image.
        java.io.FileOutputStream out = new java.io.FileOutputStream(picked);
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The portrait version before the upload, to be compared once the upload is done.
        String before = LenovoIdServerApi.getPortraitUrl(activity, PAGE_REALM, LenovoIDApi.getStData(activity, PAGE_REALM)).getVersion();
        view(again, "avatar_info").performClick();
        Intent pick = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The content picker is not run. Its result is delivered by hand with the file's Uri.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        final com.lenovo.lsf.lenovoid.utility.PreferencesHelper prefs = new com.lenovo.lsf.lenovoid.utility.PreferencesHelper(activity);
        until("avatar uploaded", new Callable<Boolean>() {
            public Boolean call() {
                // The upload sets protrait_cache_changed in preferences, so the flag signals that
                // the upload finished.
                return prefs.getBoolean("protrait_cache_changed", false);
            }
        });
        assertFalse(before.equals(LenovoIdServerApi.getPortraitUrl(activity, PAGE_REALM,
                LenovoIDApi.getStData(activity, PAGE_REALM)).getVersion()));
        start(AccountInfoActivity.class, new Intent());
        // Opening the account page must take the change and reset the flag to false.
        assertFalse("the account page took the change", prefs.getBoolean("protrait_cache_changed", false));
    }

    @Test
    public void apkStyleAccountPageShowsTheAccountAndOpensItsSettings() throws Exception {
        login();
        assertEquals("", LenovoIdServerApi.setUki_Nickname(activity, PAGE_REALM,
                LenovoIDApi.getStData(activity, PAGE_REALM), "Nick"));
        final ApkAccountInfoActivity page = start(ApkAccountInfoActivity.class,
                forAccount(ApkAccountInfoActivity.class, account));
        until("nickname and avatar", new Callable<Boolean>() {
            public Boolean call() {
                return "Nick".equals(page.tv_nickname.getText().toString())
                        && page.account_logo.getDrawable() instanceof CircleImageDrawable;
            }
        });
        // tv_account is looked up inside the avatar's parent view rather than across the whole
        // screen.
        assertEquals(account, ((TextView) ((View) page.account_logo.getParent()).findViewById(
                ResourceProxy.getResource(page, "id", "tv_account"))).getText().toString());
        android.widget.ListView list = (android.widget.ListView) view(page, "containerList");
        String settings = string(page, "com_lenovo_lsf_account_settings");
        // Rows are built with getView and no recycled view, then matched on their first text. A
        // click is issued only on the row whose text equals the settings string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof android.view.ViewGroup && settings.equals(firstText((android.view.ViewGroup) row))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                break;
            }
        }
        // If no row matched, no screen was started and this assertion fails.
        started(page, AccountInfoActivity.class);
        page.account_logo.performClick();
        started(page, MyselfInformationActivity.class);
    }

    static String firstText(android.view.ViewGroup group) {
        // Depth-first: returns the text of the first TextView found, searching nested groups in
        // order, and null if there is none. A nested group that contains text is searched twice,
        // once to test and once to return.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) {
                return ((TextView) v).getText().toString();
            }
            if (v instanceof android.view.ViewGroup && firstText((android.view.ViewGroup) v) != null) {
                return firstText((android.view.ViewGroup) v);
            }
        }
        return null;
    }

    @Test
    public void sinaRowRetriesAFailedListEvenWhenQqIsBound() throws Exception {
        login();
        String tgt = DataCache.getInstance().getUserData(activity, "TgtData", account);
        // Loading this page with the TGT and singleAuth=qqsns marks the qq account as bound on the
        // server. The link the page ends at is not used.
        webPageTarget("https://uss.example/wsdk/ssostatussingle.jhtml?ticket=" + tgt + "&singleAuth=qqsns");
        org.robolectric.android.controller.ActivityController<AccountSettingActivity> screen =
                Robolectric.buildActivity(AccountSettingActivity.class, new Intent()).setup();
        final AccountSettingActivity list = screen.get();
        until("list loaded", new Callable<Boolean>() {
            public Boolean call() {
                return list.thirdAccountBindInfoTask == null && list.bThirdAccount;
            }
        });
        // Ending the TGT on the server makes the next list request fail. The pause and resume that
        // follow make the screen request the list again.
        LenovoIdServerApi.logout(activity, account, tgt);
        screen.pause().resume();
        until("list failed", new Callable<Boolean>() {
            public Boolean call() {
                return list.thirdAccountBindInfoTask == null && !list.bThirdAccount;
            }
        });
        // On a list that failed to load, the sina row must start no screen and must start a new
        // list fetch, even though qq is bound.
        view(list, "sina_account_state").performClick();
        assertNull("no bind screen on a list that did not load", shadowOf(list).peekNextStartedActivity());
        assertNotNull("the list is fetched again", list.thirdAccountBindInfoTask);
    }

    @Test
    public void phoneAccountBindsASafeMailWithItsCode() throws Exception {
        String phone = registerAndLogin(newPhone());
        // The safe mail is derived from the base account, so it differs from the phone account
        // being logged in.
        final String mail = "safe" + account;
        Intent entry = forAccount(SetSafemailOrBindPhoneNumActivity.class, phone).putExtra("isBindDeputyAccount", false);
        final SetSafemailOrBindPhoneNumActivity bind = start(SetSafemailOrBindPhoneNumActivity.class, entry);
        type(bind, "et_set_safemail_mailbox", mail);
        view(bind, "btn_set_safemail_verify").performClick();
        until("code sent to the mail", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(bind).peekNextStartedActivity() != null;
            }
        });
        final SetSafemailOrBindPhoneNumConfirmActivity confirm = start(SetSafemailOrBindPhoneNumConfirmActivity.class,
                started(bind, SetSafemailOrBindPhoneNumConfirmActivity.class));
        type(confirm, "et_set_safemail_verify_code", AccountServer.code(mail));
        view(confirm, "btn_set_safemail_ok").performClick();
        until("mail bound", new Callable<Boolean>() {
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        // Result 6 again marks a completed binding. The server must list the mail as the phone
        // account's bound name.
        assertEquals(6, shadowOf(confirm).getResultCode());
        assertEquals(mail, serverInfo(phone).getBindAccount().getBindName());
    }

    @Test
    public void accountPageLeadsToLoginWhenNobodyOrADroppedTicketIsLoggedIn() throws Exception {
        // With nobody logged in, the entry screen goes straight to the login screen.
        LenovoIDApi.showAccountPage(activity, REALM);
        PsUserSettingActivity entry = start(PsUserSettingActivity.class, started(activity, PsUserSettingActivity.class));
        started(entry, PsLoginActivity.class);

        login();
        // The TGT is ended on the server while the app keeps it, so the page's load fails. The
        // page then shows the TGT error toast, starts login, finishes and clears the stored
        // account.
        LenovoIdServerApi.logout(activity, account, DataCache.getInstance().getUserData(activity, "TgtData", account));
        final AccountInfoActivity page = start(AccountInfoActivity.class, new Intent());
        until("page closed", new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertEquals(string(page, "com_lenovo_lsf_tgt_error"), ShadowToast.getTextOfLatestToast());
        started(page, PsLoginActivity.class);
        assertNull(NormalSingleUserAuth.getUserName(activity));
    }
}
