/*
 * Carries a message to the main thread and shows it in the shared custom-styled toast.
 */
package com.lenovo.ledriver.utils;

final class ShowCustomToastRunnable implements Runnable {
    final String message;

    ShowCustomToastRunnable(String msg) {

        this.message = msg;
    }

    @Override
    public void run() {
        ToastUtils.showCustomToastInternal(message);
    }
}
