package com.lenovo.ledriver.activity;

import com.lenovo.ledriver.utils.upgrade.DownloadListener;

class AboutActivity$2 implements DownloadListener {
    final AboutActivity activity;

    AboutActivity$2(AboutActivity activity) {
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

    @Override
    public void onDownloadFailed() {
        // Start, progress and completion are ignored. Only a failed download acts, by stopping the
        // upgrade.
        this.activity.suUpdater.stopUpgrade(true);
    }
}
