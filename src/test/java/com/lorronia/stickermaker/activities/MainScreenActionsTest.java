/*
 * Exercises the main screen's toolbar actions on an activity started through
 * DefaultStickerFragmentTest.startMainScreen. Covered are the rate and exit dialogs, the
 * no-internet and ad-free purchase dialogs, settings leading to the license page, the hidden
 * native ad slot and the started notification service. Each test gets a fresh controller and
 * activity from start. The stub BillingService's paid flag is static, so unpaid resets it after
 * every test. Results are read from Robolectric's shadows: the latest dialog and the next started
 * activity or service.
 */
package com.lorronia.stickermaker.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.datalayers.storage.AppPref;
import com.lorronia.stickermaker.fragments.DefaultStickerFragmentTest;
import com.lorronia.stickermaker.notification.service.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws InterruptedException {
        Host.prepare();
        controller = DefaultStickerFragmentTest.startMainScreen();
        activity = controller.get();
    }

    @After
    public void unpaid() {
        BillingService.setPaidForTest(false);
    }

    /**
     * ButterKnife takes one click per frame, so the frame is let run after each.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rateIconAndBackOfferTheRateDialog() {
        click(R.id.ivRateApp);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The rate dialog's dismiss button reads Later; the back-press dialog below reuses the
        // same view id with the label Exit.
        assertEquals("Later", text(rate, R.id.tvNoThanx));
        rate.findViewById(R.id.tvNoThanx).performClick();
        assertFalse(rate.isShowing());

        click(R.id.ivRateApp);
        // Rate now opens the app's store page with a view intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRateNow).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorronia.stickermaker", store.getDataString());

        // Back opens a dialog built on the same layout, this time labelled Exit.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit", text(exit, R.id.tvNoThanx));
    }

    @Test
    public void adsIconWithoutNetworkShowsTheNoInternetDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection, so the ads icon shows the
        // offline dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        click(R.id.ivAds);
        Dialog offline = ShadowDialog.getLatestDialog();
        offline.findViewById(R.id.ivClose).performClick();

        assertFalse(offline.isShowing());
    }

    @Test
    public void buyingAdFreeIsUnpaidUnlessTheBillingServiceSaysPaid() {
        click(R.id.ivAds);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBuy).performClick();
        // The purchase state is checked after a pause and resume, the way the activity comes back
        // from a purchase flow.
        controller.pause().resume();
        // While the stub is unpaid, REMOVE_ADS_KEY stays false and the ads icon stays visible.
        assertFalse(AppPref.getInstance(activity).getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAds).getVisibility());

        // Once the stub reports paid, the same steps store REMOVE_ADS_KEY as true and hide the ads
        // icon.
        BillingService.setPaidForTest(true);
        click(R.id.ivAds);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBuy).performClick();
        controller.pause().resume();
        assertTrue(AppPref.getInstance(activity).getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.GONE, activity.findViewById(R.id.ivAds).getVisibility());
    }

    @Test
    public void settingsOpenTheLicenseCredits() {
        click(R.id.ivEnd);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // The recorded intent is replayed into a real SettingActivity so that its own click can be
        // followed.
        SettingActivity settingActivity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        settingActivity.findViewById(R.id.tvLicenseCredits).performClick();
        Intent credits = shadowOf(settingActivity).getNextStartedActivity();
        // The credits intent is replayed the same way and must reach LicenseDetailActivity.
        LicenseDetailActivity license = Robolectric.buildActivity(LicenseDetailActivity.class, credits).setup().get();

        // The license page loads an HTML file bundled in the app's assets.
        assertEquals("file:///android_asset/license/licenses.html",
                shadowOf((WebView) license.findViewById(R.id.wvAll)).getLastLoadedUrl());
        license.findViewById(R.id.ivEnd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(license.isFinishing());
    }

    @Test
    public void nativeAdSlotStaysHiddenAsNoAdLoads() {
        // Even with ads consent given and the activity resumed, the native ad slot stays gone
        // because no ad arrives in the test.
        AppPref.getInstance(activity).setValue("ADS_CONSENT_SET_KEY", true);
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.flNativeAd).getVisibility());

        Intent editor = new Intent(RuntimeEnvironment.getApplication(), StickerEditorActivity.class)
                .putExtra(StickerEditorActivity.launcher.getPackIdentifierKey(), "");
        StickerEditorActivity editorActivity = Robolectric.buildActivity(StickerEditorActivity.class, editor).setup().get();
        assertEquals(View.GONE, editorActivity.findViewById(R.id.flNativeAd).getVisibility());
    }

    @Test
    public void notificationServiceIsStarted() {
        // Starting the main screen in start already started the service, so it is the next service
        // recorded on the application.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
    }
}
