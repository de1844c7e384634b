package stubs;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase
 * answers unpaid; only a test's own call to setPaidForTest changes that.
 */
public final class BillingService {
    public static final String REMOVE_ADS = "remove_ads";

    private static boolean paid;

    private BillingService() {
    }

    /**
     * For tests only.
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Returns whether the product is paid for.
     */
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
