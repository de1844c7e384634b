/*
 * Screen-side wrappers around AdService for setup, loading a native ad into a container, and an
 * interstitial on back.
 */
package com.lorronia.stickermaker.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import stubs.AdService;

/**
 * Ad hooks of the screens. The slot is shown only when the ad service reports a loaded ad.
 */
public class ActivityUtils {

    public static void setUp(Activity activity) {
        AdService.initialize(activity);
    }

    public static void loadNativeAd(FrameLayout adContainer, boolean isLarge, Activity activity) {
        // The callback is the only thing that changes visibility, so the container keeps its
        // layout visibility until the load result arrives.
        AdService.loadNativeAd(activity, isLoaded -> adContainer.setVisibility(isLoaded ? View.VISIBLE : View.GONE));
    }

    public static void showNativeAd(FrameLayout adContainer, boolean isLarge, Activity activity) {
        // Showing is the same call as loading; the slot's visibility follows the load result.
        loadNativeAd(adContainer, isLarge, activity);
    }

    public static void onBackPressed(Activity activity) {
        // The interstitial result is ignored; leaving the screen stays up to the caller.
        AdService.showInterstitial(activity, isLoaded -> {
        });
    }
}
