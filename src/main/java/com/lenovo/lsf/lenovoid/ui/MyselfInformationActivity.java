/*
 * Shows and edits the signed-in account's profile. onCreate shows any cached portrait at once and
 * starts LoadTask, which fetches the profile with the token from st() and keeps it in uki as the
 * baseline for later edits. The commit button compares each field with uki through changed() and
 * passes only the differing ones to SaveTask, always in the order nickname, sex, birthday,
 * address; SaveTask stops at the first server error and, on full success, copies the sent values
 * into uki and finishes. AvatarTask decodes a picked picture, shrinks it, uploads it as Base64 PNG
 * and caches it for currentAccount.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.PortraitResult;
import com.lenovo.lsf.lenovoid.net.UKIResult;
import com.lenovo.lsf.lenovoid.ui.widget.CircleImageDrawable;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PreferencesHelper;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Personal information of the signed-in account (current_account): nickname, sex, birthday,
 * address and avatar, read with uki/1.0/getukiuserinfohtml and written field by field with
 * setukiuserinfohtml; a picked picture is uploaded as the avatar (uki/1.0/uploadjhtml), cached as
 * the account's portrait, and pref protrait_cache_changed tells the account page to show it.
 * Sex is sent as "1" (male) or "2" (female); birthday as yyyy-MM-dd.
 */
public class MyselfInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed both to the token lookup in st() and to every profile call, so the token and the
     * requests name the same realm.
     */
    static final String REALM = "lenovoid_example.lenovo.com";
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    static final int REQUEST_AVATAR = 1;

    /**
     * Account whose cached portrait is shown on open and under which an uploaded portrait is
     * saved; null when the caller sent no extra.
     */
    String currentAccount;
    ImageView avatar;
    EditText alias;
    RadioButton male;
    RadioButton female;
    TextView birthday;
    EditText address;
    /**
     * Profile as last read by LoadTask and patched by SaveTask; it stays null until a load
     * succeeds, so until then the commit button does nothing.
     */
    UKIResult uki;

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("myself_information"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAccount = getIntent().getStringExtra("current_account");
        setContentView(layout("com_lenovo_lsf_activity_myself_information"));
        avatar = (ImageView) findViewById(id("avatar_icon"));
        alias = (EditText) findViewById(id("et_alias"));
        male = (RadioButton) findViewById(id("gender_male"));
        female = (RadioButton) findViewById(id("gender_female"));
        birthday = (TextView) findViewById(id("birthday_info"));
        address = (EditText) findViewById(id("address_info"));
        findViewById(id("avatar_info")).setOnClickListener(this);
        birthday.setOnClickListener(this);
        findViewById(id("commit_btn")).setOnClickListener(this);
        // The cached portrait shows before any network work, drawn as an 80 dp circle.
        Bitmap cached = Utility.getPortrait(this, currentAccount);
        if (cached != null) {
            avatar.setImageDrawable(new CircleImageDrawable(cached, Utility.dip2px(this, 80)));
        }
        new LoadTask().execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkLogin();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == id("avatar_info")) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_AVATAR);
        } else if (v.getId() == id("birthday_info")) {
            // Seeds the picker from the shown text; only three all-digit parts are used, else it
            // opens at 1 January 1990. DatePickerDialog months are 0-based, so "1985-07-04" opens
            // at 1985, month 6, day 4.
            String[] ymd = birthday.getText().toString().split("-");
            int year = 1990, month = 0, day = 1;
            if (ymd.length == 3 && TextUtils.isDigitsOnly(ymd[0] + ymd[1] + ymd[2])) {
                year = Integer.parseInt(ymd[0]);
                month = Integer.parseInt(ymd[1]) - 1;
                day = Integer.parseInt(ymd[2]);
            }
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int y, int m, int d) {
                    // Converts the 0-based month back, so (1985, 6, 4) becomes "1985-07-04";
                    // Locale.US keeps the digits ASCII whatever the device language is.
                    birthday.setText(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d));
                }
            }, year, month, day).show();
        } else if (v.getId() == id("commit_btn")) {
            if (!NetworkUtil.hasNetwork(this)) {
                ErrorLocal("string_no_net_work");
            } else if (uki != null) {
                // Neither button checked gives null, so no sex is sent.
                String sex = male.isChecked() ? "1" : female.isChecked() ? "2" : null;
                // Argument order is the contract with SaveTask, which maps index 0 to 3 onto
                // nickname, sex, birthday and address.
                new SaveTask().execute(changed(alias.getText().toString().trim(), uki.getNickname()),
                        changed(sex, uki.getGender()), changed(birthday.getText().toString(), uki.getBirthday()),
                        changed(address.getText().toString().trim(), uki.getAddress()));
            }
        }
    }

    /** The new value when it differs from the stored one, else null (not sent). */
    private static String changed(String value, String old) {
        // Empty values also give null, so clearing a field never sends an empty value; an alias
        // equal to the stored nickname is likewise skipped.
        return TextUtils.isEmpty(value) || value.equals(old) ? null : value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an answer without a URI starts no upload.
        if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new AvatarTask().execute(data.getData());
        }
    }

    /**
     * Returns null when no valid token is held; the profile calls are then made with a null token.
     */
    static String st(android.content.Context context) {
        STInfo info = NormalSingleUserAuth.getStDataInfo(context, REALM, false);
        return info != null && info.isStinfo() ? info.getSt() : null;
    }

    /** Reads the profile and fills the fields. */
    class LoadTask extends AsyncTask<Void, Void, UKIResult> {
        @Override
        protected UKIResult doInBackground(Void... params) {
            return LenovoIdServerApi.getUki(MyselfInformationActivity.this, REALM, st(MyselfInformationActivity.this));
        }

        @Override
        protected void onPostExecute(UKIResult result) {
            // The screen is closing, so its views are left alone.
            if (isFinishing()) {
                return;
            }
            // On failure uki stays null, which keeps the commit button inert.
            if (result == null || !TextUtils.isEmpty(result.getError())) {
                ErrorNet("string_getting_failure");
                return;
            }
            uki = result;
            alias.setText(result.getNickname());
            // Both buttons are set, so a stored sex other than "1" or "2" leaves neither checked.
            male.setChecked("1".equals(result.getGender()));
            female.setChecked("2".equals(result.getGender()));
            birthday.setText(result.getBirthday());
            address.setText(result.getAddress());
        }
    }

    /** Sends each changed field (nickname, sex, birthday, address); null = unchanged. */
    class SaveTask extends AsyncTask<String, Void, String> {
        /**
         * Kept so onPostExecute knows which values were sent.
         */
        private String[] values;

        @Override
        protected String doInBackground(String... params) {
            values = params;
            String st = st(MyselfInformationActivity.this);
            String error = null;
            // Stops at the first error; fields sent before it stay saved on the server.
            for (int i = 0; i < params.length && error == null; i++) {
                if (params[i] == null) {
                    continue;
                }
                String result;
                if (i == 0) {
                    result = LenovoIdServerApi.setUki_Nickname(MyselfInformationActivity.this, REALM, st, params[i]);
                } else if (i == 1) {
                    result = LenovoIdServerApi.setUki_Gender(MyselfInformationActivity.this, REALM, st, params[i]);
                } else if (i == 2) {
                    result = LenovoIdServerApi.setUki_Birthday(MyselfInformationActivity.this, REALM, st, params[i]);
                } else {
                    result = LenovoIdServerApi.setUki_Address(MyselfInformationActivity.this, REALM, st, params[i]);
                }
                // Only a result beginning with "USS" counts as an error; any other result, null
                // included, counts as saved.
                if (result != null && result.startsWith("USS")) {
                    error = result;
                }
            }
            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                ErrorNet("myself_information_save_failed");
                return;
            }
            // Brings the in-memory baseline up to date; the nickname is also stored in the
            // nick_name preference.
            if (values[0] != null) {
                uki.setNickname(values[0]);
                new PreferencesHelper(MyselfInformationActivity.this).put("nick_name", values[0]);
            }
            if (values[1] != null) {
                uki.setGender(values[1]);
            }
            if (values[2] != null) {
                uki.setBirthday(values[2]);
            }
            if (values[3] != null) {
                uki.setAddress(values[3]);
            }
            finish();
        }
    }

    /** Uploads the picked picture as the avatar and caches it as the account's portrait. */
    class AvatarTask extends AsyncTask<Uri, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Uri... uris) {
            try {
                // Any exception here, from an unreadable URI onwards, is caught below and reported
                // as a failure.
                InputStream in = getContentResolver().openInputStream(uris[0]);
                Bitmap picked;
                try {
                    picked = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                // Data that is not a decodable image.
                if (picked == null) {
                    return null;
                }
                // The limit is twice the avatar circle's pixel size. If that is 240 px, a
                // 1920×1080 picture scales by min(480/1920, 480/1080) = 0.25 to 480×270.
                int size = Utility.dip2px(MyselfInformationActivity.this, 80) * 2;
                if (picked.getWidth() > size || picked.getHeight() > size) {
                    float scale = Math.min((float) size / picked.getWidth(), (float) size / picked.getHeight());
                    // Math.max keeps a very thin picture from scaling to a zero side.
                    picked = Bitmap.createScaledBitmap(picked, Math.max(1, (int) (picked.getWidth() * scale)),
                            Math.max(1, (int) (picked.getHeight() * scale)), true);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect.
                picked.compress(Bitmap.CompressFormat.PNG, 100, png);
                PortraitResult result = LenovoIdServerApi.setPortrait(MyselfInformationActivity.this, REALM,
                        st(MyselfInformationActivity.this), Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
                if (!TextUtils.isEmpty(result.getError())) {
                    return null;
                }
                // The portrait is cached only after the server has accepted it, together with the
                // version the server returned.
                Utility.savePortrait(MyselfInformationActivity.this, picked, currentAccount);
                PreferencesHelper prefs = new PreferencesHelper(MyselfInformationActivity.this);
                prefs.put("protrait_version", result.getVersion());
                prefs.put("protrait_cache_changed", true);
                return picked;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap picked) {
            // Null stands for every failure: unreadable, not an image, upload rejected or an
            // exception.
            if (picked == null) {
                ErrorNet("string_getting_failure");
            } else if (!isFinishing()) {
                avatar.setImageDrawable(new CircleImageDrawable(picked, Utility.dip2px(MyselfInformationActivity.this, 80)));
            }
        }
    }
}
