/*
 * Carries a message to the main thread and shows it in the shared plain toast, always with the
 * short duration.
 */
package com.lenovo.ledriver.utils;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
    final String message;

    ShowToastRunnable(String msg) {

        this.message = msg;
    }

    @Override
    public void run() {
        ToastUtils.showToastWithDuration(message, Toast.LENGTH_SHORT);
    }
}
