/*
 * Shows the first file found in the app's "license" asset folder inside a full-screen WebView,
 * under a custom toolbar whose end icon goes back. onCreate lets the base activity set up the
 * layout from getLayoutResId. setUpScreen then styles the toolbar, the web view margins and the
 * status bar before loading the file, so the view fields must already be bound when it runs.
 */
package com.lorronia.stickermaker.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.callbacks.OnActionListener;

import java.io.IOException;

public class LicenseDetailActivity extends ConsentAdActivity {

    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    RelativeLayout tbMain;
    @BindView(R.id.wvAll)
    WebView wvAll;

    String assetFolder = "license";
    String pathSeparator = "/";

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_webview_all;
    }

    @Override
    protected OnActionListener getConsentCallback() {
        // Returns null, so this screen passes no consent listener to the base class.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen();
    }

    private void setUpScreen() {

        setUpToolbar();
        // The cast to MarginLayoutParams holds only while the WebView's parent supplies
        // margin-aware params; the side margins of 20 are raw pixels, not dp.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) wvAll.getLayoutParams();
        marginLayoutParams.setMargins(20, 0, 20, 0);
        wvAll.setLayoutParams(marginLayoutParams);

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        loadLicenseFile();
    }

    private void setUpToolbar() {
        ivEnd.setImageResource(R.drawable.ic_back);
        tvToolbarTitle.setText(getString(R.string.license_credits));

        // Guarded because the activity may have no support action bar, in which case only the
        // custom toolbar views are used.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the screen through the plain back behaviour, and the return
        // value still comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadLicenseFile() {
        // Clears the cache, disk files included, so the asset is not served from an old copy; the
        // zoom and wide-viewport settings let a wide page open zoomed out and be pinch-zoomed.
        wvAll.clearCache(true);
        wvAll.getSettings().setBuiltInZoomControls(true);
        wvAll.setInitialScale(2);
        wvAll.getSettings().setLoadWithOverviewMode(true);
        wvAll.getSettings().setUseWideViewPort(true);
        try {
            // Only the first name the folder listing returns is used; a blank name loads nothing,
            // and an IOException from the listing is only printed, leaving the view empty.
            String filePath = getAssets().list(assetFolder)[0];

            if (!TextUtils.isEmpty(filePath)) {
                String url = "file:///android_asset" + pathSeparator + assetFolder + pathSeparator + filePath;
                wvAll.loadUrl(url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.ivEnd)
    public void onViewClicked() {
        onBackPressed();
    }
}
