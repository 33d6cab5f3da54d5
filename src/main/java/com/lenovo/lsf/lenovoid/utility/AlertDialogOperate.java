/*
 * For non-keep dialogs, DialogUtil closes the dialog before calling operate or cancel.
 */
package com.lenovo.lsf.lenovoid.utility;

/**
 * What a DialogUtil dialog does: operate() for the first button, cancel() for the second,
 * physicalclose() when the dialog is closed by the back key or a touch outside.
 */
public interface AlertDialogOperate {
    void operate();

    void cancel();

    void physicalclose();
}
