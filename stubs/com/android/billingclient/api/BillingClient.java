// Stand-in for the Play billing library, which is not served here: every purchase is answered
// as not paid (billing unavailable).
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String sku);
    }

    public void launchBillingFlow(Activity activity, String sku, PurchasesUpdatedListener listener) {
        listener.onPurchasesUpdated(BILLING_UNAVAILABLE, sku);
    }
}
