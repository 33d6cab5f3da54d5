/*
 * Demo screen for the update dialog. onCreate builds a sample AppUpdateInfo, creates the dialog
 * once and shows it on each button tap, then logs the installed apps. listInstalledApps asks the
 * package manager for each app's version and label. It logs a failure for one app and carries on
 * with the rest.
 */
package com.lenovo.leos.appstore.sdk.query;

import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lenovo.leos.appstore.sdk.query.log.QueryLog;

public class MainActivity extends Activity {

    private void listInstalledApps() {
        List<ApplicationInfo> installedPackages = getPackageManager().getInstalledApplications(PackageManager.GET_ACTIVITIES);
        for (ApplicationInfo app : installedPackages) {
            String packageName = app.packageName;
            PackageInfo info = null;
            // A failed lookup for one app is caught and logged, so the loop still reaches every
            // remaining app.
            try {
                info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(app.processName,
                        PackageManager.GET_META_DATA);
                CharSequence name = getPackageManager().getApplicationLabel(appInfo);
                QueryLog.debug("TT", "PkgName=" + info.packageName + " vn=" + info.versionName + " Vc=" + info.versionCode
                        + " name=" + name);
            } catch (Exception e) {
                QueryLog.error("TT", "", e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_main);

        Button button = (Button) findViewById(R$id.button);

        AppUpdateInfo info = new AppUpdateInfo();
        info.setPackageName("rexsee.noza");
        info.setVersionCode("60");
        info.setVersion("1.1.333skdjflskdjflksdjflksdjfldjf");
        info.setUpdateDesc("1.dskjfksdjfldjfldsjflj\n2.sdlkjflsdjflksdjflksdjflkj\n3.sdljflsdjflskdjfljd");
        // The dialog is built once, and every tap shows that same instance; the sample has a
        // package name and a version, so createDialog does not return null and show() can rely on
        // that.
        final Dialog dialog = DialogHelper.createDialog(this, info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // Called last, after the button is wired; it only writes to the log and changes nothing on
        // screen.
        listInstalledApps();
    }
}
