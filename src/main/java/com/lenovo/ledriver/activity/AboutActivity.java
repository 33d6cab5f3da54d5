/*
 * Builds the About screen, which shows the installed version name, syncs a data-collection toggle
 * with a stored preference, and checks for app updates. initData registers listeners with the
 * LeSUS instance and, when no upgrade is already running, starts a version query.
 * UpdateQueryCallback stores the query result in suPkgInfo, and checkUpdate reads it when the
 * update button is tapped. The preference key and its values "isOpen"/"unOpen" are shared by
 * reportBigdataChoice and BigdataToggleListener. onDestroy removes both registered listeners.
 */
package com.lenovo.ledriver.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.upgrade.DownloadListener;
import com.lenovo.ledriver.utils.upgrade.LeSUS;
import com.lenovo.ledriver.utils.upgrade.SUSPkgInfo;
import com.lenovo.ledriver.view.OnToggleChangedListener;
import com.lenovo.ledriver.view.ToggleButton;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static boolean enabledFlag = false;
    private ImageView backImage;
    private ToggleButton bigdataToggle;
    private LinearLayout detailsLayout;
    LeSUS suUpdater;
    /**
     * Null until a query reports SUCCESS with non-null info; any other result resets it to null,
     * and checkUpdate treats null as "already the latest version".
     */
    SUSPkgInfo suPkgInfo;
    final String logTag = AboutActivity.class.getSimpleName();
    /**
     * Both listeners are created once with the activity, so the same instances passed to add* in
     * initData can be passed to remove* in onDestroy.
     */
    private DownloadListener updateListener = new UpgradeDownloadListener(this);
    private LeSUS.SUSPkgInfoCallback pkgInfoCallback = new UpdateQueryCallback(this);
    private TextView versionText;
    private Button updateButton;

    /**
     * Reads versionName for this app's own package; if the lookup throws NameNotFoundException,
     * the version text is left as the layout set it.
     */
    private void showAppVersion() {
        PackageManager packageManager = getPackageManager();
        String appVersionName = null;
        try {
            appVersionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            this.versionText.setText(getResources().getString(R.string.current_verson) + ":" + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once at startup: it sets the toggle to match the stored value and sends a tracking
     * event with the state. A value other than the two known strings leaves the toggle alone and
     * sends the event with no Bigdata_Collection extra.
     */
    private void reportBigdataChoice() {
        // A missing preference defaults to "isOpen", so collection shows as on until turned off.
        // The key, spelling included, must match the one BigdataToggleListener writes.
        String value = (String) PrefsUtils.getValue(this.currentActivity, "bigdata_conllection_flag", "isOpen");
        ParamMap param = new ParamMap();
        if (value.equals("isOpen")) {
            this.bigdataToggle.setToggleOn();
            param.putExtra("Bigdata_Collection", "true");
        } else if (value.equals("unOpen")) {
            this.bigdataToggle.setToggleOff();
            param.putExtra("Bigdata_Collection", "false");
        }
        AnalyticsTracker.getInstance().trackEvent("Mine", "Click_Bigdata_Collection", param);
    }

    private void onUpdateButtonClick() {
        checkUpdate();
    }

    /**
     * Checks in order: an upgrade in progress shows a toast; otherwise an existing APK install is
     * tried; otherwise a known newer package opens UpgradeActivity; otherwise a toast says the app
     * is current.
     */
    private void checkUpdate() {
        if (this.suUpdater.isUpgradeRunning()) {
            // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER, so the toast
            // appears briefly in the middle of the screen.
            Toast toast = Toast.makeText(this, getResources().getString(R.string.being_updated), 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else if (this.suUpdater.installExistingApk()) {
        } else {
            if (this.suPkgInfo != null) {
                // Copies the description, version code, version name, force flag and size of the
                // queried package into extras for the upgrade screen.
                Intent intent = new Intent(this, UpgradeActivity.class);
                intent.putExtra("update_info", this.suPkgInfo.getUpdateDesc());
                intent.putExtra("updateVersion", this.suPkgInfo.getVerCode());
                intent.putExtra("updateName", this.suPkgInfo.getVerName());
                intent.putExtra("ForceorNot", this.suPkgInfo.getForceUpdate());
                intent.putExtra("apksize", this.suPkgInfo.getSize());
                startActivity(intent);
                return;
            }
            Toast toast = Toast.makeText(this, getResources().getString(R.string.is_the_latest_version), 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    }

    /**
     * initData dereferences every view found here, so these lookups must have run before it.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        this.backImage = (ImageView) findViewById(R.id.iv_back_about);
        this.versionText = (TextView) findViewById(R.id.tv_version);
        this.updateButton = (Button) findViewById(R.id.btn_detection_update);
        this.bigdataToggle = (ToggleButton) findViewById(R.id.togbtn_improve_plan);
        this.detailsLayout = (LinearLayout) findViewById(R.id.ll_about_details);
    }

    @Override
    public void initData() {
        super.initData();
        showAppVersion();
        this.suUpdater = LeSUS.getInstance(this);
        this.suUpdater.addDownloadListener(this.updateListener);
        // The query runs only when no upgrade is running; otherwise the callback is never added
        // and suPkgInfo stays null on this screen.
        if (!this.suUpdater.isUpgradeRunning()) {
            Log.w(this.logTag, "  !lesus.isUpdateStarte...");
            this.suUpdater.addCallback(this.pkgInfoCallback);
            this.suUpdater.checkVersion(true);
        }
        // Runs before the toggle listener is attached, so changing the toggle here cannot reach
        // BigdataToggleListener and rewrite the preference.
        reportBigdataChoice();
        this.backImage.setOnClickListener(this);
        this.updateButton.setOnClickListener(this);
        this.detailsLayout.setOnClickListener(this);
        this.bigdataToggle.setOnToggleChanged(new BigdataToggleListener(this));
    }

    @Override
    public void onClick(View v) {
        // Separate ifs rather than else-if, but the three views are distinct objects, so at most
        // one branch runs per click.
        if (v == this.backImage) {
            finish();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
        if (v == this.updateButton) {
            onUpdateButtonClick();
        }
        if (v == this.detailsLayout) {
            startActivity(new Intent(this, AboutDetailActivity.class));
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both listeners stops the updater from calling into this destroyed activity
        // through suUpdater or suPkgInfo.
        this.suUpdater.removeCallback(this.pkgInfoCallback);
        this.suUpdater.removeDownloadListener(this.updateListener);
    }

    /**
     * Saves the new toggle state using the static BaseActivity.currentActivity as context, not its
     * own activity field, then sends the same tracking event that reportBigdataChoice sends.
     */
    static class BigdataToggleListener implements OnToggleChangedListener {
        final AboutActivity activity;

        BigdataToggleListener(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onToggleChanged(boolean on) {
            ParamMap param = new ParamMap();
            if (on) {
                PrefsUtils.putValue(BaseActivity.currentActivity, "bigdata_conllection_flag", "isOpen");
                param.putExtra("Bigdata_Collection", "true");
            } else {
                PrefsUtils.putValue(BaseActivity.currentActivity, "bigdata_conllection_flag", "unOpen");
                param.putExtra("Bigdata_Collection", "false");
            }
            AnalyticsTracker.getInstance().trackEvent("Mine", "Click_Bigdata_Collection", param);
        }
    }

    static class UpgradeDownloadListener implements DownloadListener {
        final AboutActivity activity;

        UpgradeDownloadListener(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onProgress(int i) {
        }

        @Override
        public void onDownloadComplete() {
        }

        /**
         * Only failure is acted on; stopUpgrade(true) is called on the updater, while start,
         * progress and completion are ignored.
         */
        @Override
        public void onDownloadFailed() {
            this.activity.suUpdater.stopUpgrade(true);
        }
    }

    static class UpdateQueryCallback implements LeSUS.SUSPkgInfoCallback {
        final AboutActivity activity;

        UpdateQueryCallback(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(LeSUS.SUSPkgInfoCallback.Result result, SUSPkgInfo suspkgInfo) {
            Log.w(this.activity.logTag, "SUSPkgInfoCallback onQueryCompleted Result:" + result + " SUSPkgInfo:" + suspkgInfo);
            if (result != LeSUS.SUSPkgInfoCallback.Result.SUCCESS || suspkgInfo == null) {
                this.activity.suPkgInfo = null;
            } else {
                this.activity.suPkgInfo = suspkgInfo;
            }
        }
    }
}
