/*
 * Sells the remove_ads item. removeAds starts the billing flow with this activity as listener.
 * onPurchasesUpdated records a successful remove_ads purchase as isAddFree in the app's shared
 * preferences, and onCreate reads that flag to show the status on later visits.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;

/**
 * Offers ad removal through the billing service. A paid answer stores isAddFree; any other answer
 * is shown to the user and changes nothing.
 */
public class InAppBilling extends AppCompatActivity implements BillingClient.PurchasesUpdatedListener {

    static final String SKU_REMOVE_ADS = "remove_ads";
    BillingClient billingClient = new BillingClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        if (getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE).getBoolean("isAddFree", false)) {
            ((TextView) findViewById(R.id.billingStatus)).setText("Ads are removed");
        }
    }

    public void removeAds(View view) {
        billingClient.launchBillingFlow(this, SKU_REMOVE_ADS, this);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, String sku) {
        TextView status = (TextView) findViewById(R.id.billingStatus);
        // Both an OK response and the remove_ads item are needed; any other code or item only
        // updates the status line and the toast.
        if (responseCode == BillingClient.OK && SKU_REMOVE_ADS.equals(sku)) {
            getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE)
                    .edit().putBoolean("isAddFree", true).commit();
            status.setText("Ads are removed");
            Toast.makeText(this, "Thank you! Ads are removed", Toast.LENGTH_LONG).show();
        } else {
            status.setText("Purchase not completed, ads stay");
            Toast.makeText(this, "Purchase not completed", Toast.LENGTH_LONG).show();
        }
    }
}
