/*
 * Settings screen built on ConsentAdActivity: it gives its layout and no start listener, and wires
 * one click back and one to LicenseDetailActivity.
 */
package com.lorronia.stickermaker.activities;

import android.content.Intent;
import android.os.Bundle;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.callbacks.OnActionListener;

/**
 * Settings screen; its one entry opens the license credits.
 */
public class SettingActivity extends ConsentAdActivity {

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected OnActionListener getConsentCallback() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups run after super.onCreate, which is where the layout is set; called any
        // earlier, findViewById would return null.
        findViewById(R.id.ivEnd).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tvLicenseCredits).setOnClickListener(v ->
                launchActivity(new Intent(this, LicenseDetailActivity.class)));
    }
}
