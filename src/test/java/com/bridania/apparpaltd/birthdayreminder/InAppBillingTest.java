/*
 * Checks that each entry point of the app opens the InAppBilling screen and that only a purchase
 * answered as OK turns on the ad-free state. Both tests read the same preference file that
 * MainActivityTest.prefs writes. The first test uses the screen's own billing client, which
 * answers unpaid; the second replaces that client with one that answers OK at once.
 */
package com.bridania.apparpaltd.birthdayreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);

    /**
     * Returns the class name of the activity most recently started from the given one, for
     * comparing against InAppBilling.
     */
    static String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void everyEntryOpensThePurchaseScreenWhichAnswersUnpaid() {
        MainActivityTest.prefs("firstRun", false);
        MainActivityTest.prefs("isPremium", false);
        MainActivity activity = MainActivityTest.launch(null);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The four entry points are drawer item 9, the first drawer row, the settings page's
        // remove-ads button and the about page's button; each must start InAppBilling.
        drawer.performItemClick(null, 9, 9);
        assertEquals(InAppBilling.class.getName(), opened(activity));
        drawer.getChildAt(0).performClick();
        assertEquals(InAppBilling.class.getName(), opened(activity));
        drawer.performItemClick(null, 6, 6);
        Fragment settingsPage = MainActivityTest.shown(activity);
        EventsTest.click(settingsPage, R.id.btmRemoveAdds);
        assertEquals(InAppBilling.class.getName(), opened(activity));
        drawer.performItemClick(null, 3, 3);
        EventsTest.click(MainActivityTest.shown(activity), R.id.btnaboutOpenInAPP);
        assertEquals(InAppBilling.class.getName(), opened(activity));

        InAppBilling billing = Robolectric.buildActivity(InAppBilling.class).setup().get();
        // With the screen's own client the purchase is not completed: the status text says so and
        // isAddFree stays false.
        billing.removeAds(null);
        assertEquals("Purchase not completed, ads stay", ((TextView) billing.findViewById(R.id.billingStatus)).getText().toString());
        assertFalse(prefs.getBoolean("isAddFree", false));
        // A fresh launch of MainActivity still hides the banner view.
        assertEquals(View.GONE, MainActivityTest.launch(null).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aPaidAnswerRemovesTheAds() {
        InAppBilling billing = Robolectric.buildActivity(InAppBilling.class).setup().get();
        // Test code alone answers paid.
        billing.billingClient = new BillingClient() {
            @Override
            public void launchBillingFlow(Activity activity, String sku, PurchasesUpdatedListener listener) {
                listener.onPurchasesUpdated(OK, sku);
            }
        };
        billing.removeAds(null);
        assertTrue(prefs.getBoolean("isAddFree", false));
        MainActivityTest.prefs("firstRun", false);
        ListView drawer = MainActivityTest.launch(null).findViewById(R.id.left_drawer);
        // Once isAddFree is set, the drawer lists 9 entries and ends with "Rate App", where an
        // unpaid launch lists 10.
        assertEquals(9, drawer.getAdapter().getCount());
        assertEquals("Rate App", ((MenuItemDto) drawer.getAdapter().getItem(8)).getTitle());
    }
}
