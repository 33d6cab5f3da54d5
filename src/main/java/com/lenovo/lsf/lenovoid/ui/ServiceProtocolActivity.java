/*
 * Shows a fixed layout under the terms title; it reads no extras and sets no result.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;

/** The terms of service, opened from the registration screens. */
public class ServiceProtocolActivity extends BaseActivity {
    @Override
    public String getCustomTitle() {
        return getString(stringInternal("lenovouser_userinfo_registerlegalt"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("com_lenovo_lsf_activity_service_protocol"));
    }
}
