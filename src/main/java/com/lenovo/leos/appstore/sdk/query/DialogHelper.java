/*
 * Builds and wires the update dialog for one AppUpdateInfo: createDialog checks the record, then
 * fillDialog inflates the layout, fills the title and description and hooks up the buttons. The
 * action that appears depends on whether the package com.lenovo.leos.appstore is installed when
 * the dialog is built. If it is, the upgrade button opens that app at this app's page through a
 * leapp link; if not, the download button opens the store web page. When no app handles the leapp
 * link, openLeStoreApp falls back to the web page. When nothing handles that either, a toast is
 * shown. Every button also dismisses the dialog.
 */
package com.lenovo.leos.appstore.sdk.query;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.appstore.sdk.query.log.QueryLog;

/**
 * Dialog显示助手
 */
public class DialogHelper {

    /**
     * Returns null when the record, its package name or its version is null, so a caller must
     * check the result before calling show().
     */
    public static Dialog createDialog(Context context, final AppUpdateInfo appInfo) {
        if (appInfo == null || appInfo.getPackageName() == null || appInfo.getVersion() == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R$style.Dialog); // 创建自定义样式dialog
        fillDialog(context, dialog, appInfo);
        return dialog;
    }

    private static void fillDialog(final Context context, final Dialog dialog, final AppUpdateInfo appInfo) {
        dialog.setContentView(R$layout.lequerysdk_update_dialog); // 设置布局

        TextView title2 = (TextView) dialog.findViewById(R$id.title2);
        // The text already in title2 is used as a format pattern with the version as its only
        // argument, so a pattern with %s shows, for example, 2.1 in its place.
        title2.setText(String.format(title2.getText().toString(), appInfo.getVersion()));
        TextView desc = (TextView) dialog.findViewById(R$id.desc);
        desc.setText(appInfo.getUpdateDesc());
        View closeButton = dialog.findViewById(R$id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // 如果安装了乐商店，则显示“升级”按钮，否则要显示“去下载”部分。
        final Button gotoLeStoreButton = (Button) dialog.findViewById(R$id.goto_lestore_button);
        final View noLeStoreView = dialog.findViewById(R$id.no_lestore_view);
        final Button gotoDownloadLeStoreButton = (Button) dialog.findViewById(R$id.goto_download_lestore_button);
        // Checked only once, while the dialog is built; installing or removing the store later
        // leaves the earlier button choice in place.
        if (isLeStoreInstalled(context)) {
            gotoLeStoreButton.setVisibility(View.VISIBLE);
            noLeStoreView.setVisibility(View.GONE);
            gotoLeStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store page for this package and version code; dismiss runs after
                    // the store opens or after the web fallback returns.
                    openLeStoreApp(context, appInfo.getPackageName(), appInfo.getVersionCode());
                    dialog.dismiss();
                }
            });
        } else {
            gotoLeStoreButton.setVisibility(View.GONE);
            noLeStoreView.setVisibility(View.VISIBLE);
            gotoDownloadLeStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLeStoreSite(context);
                    dialog.dismiss();
                }
            });
        }
    }

    // 打开LeStore的网页版，前往下载。
    static void openLeStoreSite(Context context) {
        Intent i = null;
        try {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://appstore.example/w3g/"));
            context.startActivity(i);
        } catch (android.content.ActivityNotFoundException e) {
            // Reached when no installed app can open the web link, for example when there is no
            // browser.
            Toast.makeText(context, context.getText(R$string.not_found_lestore_toast),
                    Toast.LENGTH_LONG).show();
        }
    }

    static void openLeStoreApp(Context context, String packageName, String versionCode) {
        Intent i = null;
        try {
            i = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("leapp://ptn/appinfo.do?packagename=" + packageName + "&versioncode=" + versionCode);
            i.setData(data);
            i.putExtra("Source", "AppQueryUpdateSdk");
            i.putExtra("AutoDownload", "true");
            i.putExtra("ReturnTarget", "back");
            context.startActivity(i);
        } catch (ActivityNotFoundException exp) {
            // No app is registered for the leapp scheme, so the web page is opened instead.
            QueryLog.info("LestoreUpdate", "Lestore is not installed.");
            openLeStoreSite(context);
        }
    }

    // 判断LeStore是否安装
    private static boolean isLeStoreInstalled(Context context) {
        // The store counts as installed only if getPackageInfo returns without
        // NameNotFoundException; flag 0 asks for no extra package details.
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo("com.lenovo.leos.appstore", 0);
        } catch (PackageManager.NameNotFoundException e) {
            QueryLog.debug("DialogHelper", "If LeStore is not installed, this exception is expected.", e);
        }
        return info != null;
    }
}
