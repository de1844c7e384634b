package stubs;

import android.app.Activity;
import android.content.Context;

import com.lorronia.stickermaker.datalayers.serverad.OnAdLoaded;

/**
 * Stand-in for the ad network, which is not rebuilt here: it never has an ad to show, and says
 * so through OnAdLoaded.
 */
public final class AdService {

    private AdService() {
    }

    public static void initialize(Context context) {
    }

    public static void loadNativeAd(Context context, OnAdLoaded listener) {
        listener.adLoad(false);
    }

    public static void showInterstitial(Activity activity, OnAdLoaded listener) {
        listener.adLoad(false);
    }
}
