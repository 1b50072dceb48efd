/*
 * Covers MainActivity: the first-run flow, the SMS permission explanation, the add form opened
 * from the + button, the rating and online dialogs, search, and the drawer. The static helpers
 * launch, shown and prefs are shared by the other test classes. A test writes preferences with
 * prefs before calling launch, because the activity reads them while it starts. shown idles the
 * main looper first, so fragment transactions from a drawer click or a result are committed before
 * the container is read.
 */
package com.bridania.apparpaltd.birthdayreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume; a null intent is accepted.
        // Idling afterwards lets posted startup work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Writes to the app's named preference file, choosing the setter by the value's class; any
     * value that is neither Integer nor Boolean is cast to String. commit writes synchronously, so
     * a launch right after sees the value.
     */
    static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    @Test
    public void firstRunShowsDrawerTabsPopUpAndHidesBanner() {
        // No firstRun value is written, so the launch takes the first-run path: 10 drawer entries
        // ending in "Remove Ad", three tab pages, the banner hidden, SEND_SMS requested and Pop_up
        // started for a result.
        MainActivity activity = launch(null);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("Remove Ad", ((MenuItemDto) drawer.getAdapter().getItem(9)).getTitle());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(android.Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent popUp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Pop_up.class.getName(), popUp.getComponent().getClassName());

        // The pop-up's two answers lead to the Import/Export screen and the add form.
        Activity popUpActivity = Robolectric.buildActivity(Pop_up.class).setup().get();
        ((Pop_up) popUpActivity).importEvents(null);
        Intent answer = shadowOf(popUpActivity).getResultIntent();
        // Pop_up's import answer, delivered as request 1, shows Import_Export; an answer with
        // popUpFlag "Add" shows TabFragment on page 2, the add form.
        activity.onActivityResult(1, Activity.RESULT_OK, answer);
        assertTrue(shown(activity) instanceof Import_Export);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("popUpFlag", "Add"));
        assertEquals(2, ((ViewPager) shown(activity).getView().findViewById(R.id.viewpager)).getCurrentItem());
        // The add form takes the Import/Export screen's place, and search, which cannot reach it, hides.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertFalse(activity.mSearchMenuItem.isVisible());
    }

    @Test
    public void deniedSmsPermissionIsAskedAgainFromItsExplanation() {
        // With askSmsPermission false and the rationale flag on, a denied SEND_SMS shows an
        // explanation dialog whose positive button requests the permission again.
        prefs("askSmsPermission", false);
        MainActivity activity = launch(null);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.SEND_SMS, true);
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_SEND_SMS,
                new String[]{android.Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void addFormFromThePlusButtonCoversTheHomeScreen() {
        prefs("firstRun", false);
        MainActivity activity = launch(null);
        View plus = activity.tabFragment.upcomingEventsFragment.getView().findViewById(R.id.fab1);
        plus.performClick();
        View form = shown(activity).getView();
        assertEquals(2, ((ViewPager) form.findViewById(R.id.viewpager)).getCurrentItem());
        // An alpha of 255 means the form's background is fully opaque.
        assertEquals(255, ((android.graphics.drawable.ColorDrawable) form.getBackground()).getAlpha());

        // DOWN and UP are dispatched at 5 px inside the + button's window position; afterwards the
        // fragment manager holds two fragments.
        int[] at = new int[2];
        plus.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());

        // Back on Home through the drawer, the same + button opens the form again.
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Item 1 returns to Home, and the same + button view, clicked again, shows page 2 once
        // more.
        shadowOf(Looper.getMainLooper()).idle();
        plus.performClick();
        assertEquals(2, ((ViewPager) shown(activity).getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void rateAndGoOnlineDialogsAndEventCountAlert() {
        prefs("firstRun", false);
        // With counter 30 the launch shows "Rate This App" first and "Go Online" last; with
        // counter 31 and an eventMsg extra, the latest dialog is "Count" with that message.
        prefs("counter", 30);
        launch(null);
        assertEquals("Go Online", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Rate This App", shadowOf((AlertDialog) ShadowAlertDialog.getShownDialogs().get(0)).getTitle());

        prefs("counter", 31);
        ShadowAlertDialog.reset();
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("eventMsg", "Hi, There is 1 Birthday"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Count", shadowOf(alert).getTitle());
        assertEquals("Hi, There is 1 Birthday", shadowOf(alert).getMessage());
    }

    @Test
    public void searchFiltersBothListsByName() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        java.util.Calendar today = java.util.Calendar.getInstance();
        int day = today.get(java.util.Calendar.DAY_OF_MONTH), month = today.get(java.util.Calendar.MONTH) + 1;
        // Two events today give the upcoming list two rows and the All list three, one being the
        // month header.
        db.addData("Birthday", "Alice", day + "-" + new Common().getMonth(month), day, month, "No", 0, 0, "", "", "No", "");
        db.addData("Anniversary", "Bob", day + "-" + new Common().getMonth(month), day, month, "No", 0, 0, "", "", "No", "");
        prefs("firstRun", false);
        MainActivity activity = launch(null);
        RecyclerView upcoming = activity.tabFragment.upcomingEventsFragment.getView().findViewById(R.id.cardList);
        RecyclerView all = activity.tabFragment.viewAllEventsFragment.getView().findViewById(R.id.cardList);
        assertEquals(2, upcoming.getAdapter().getItemCount());
        assertEquals(3, all.getAdapter().getItemCount());

        // The query "ali" leaves only Alice in both lists, and the All list loses its header.
        activity.mSearchView.setQuery("ali", false);
        assertEquals(1, upcoming.getAdapter().getItemCount());
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("Alice", ((CardAdapter) all.getAdapter()).getItem(0).getName());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        prefs("firstRun", false);
        MainActivity activity = launch(null);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Array index equals drawer position; positions 0 and 4 hold null and are skipped because
        // they do not show a page.
        Class<?>[] pages = {null, TabFragment.class, FeaturesFragment.class, AboutUsFragment.class, null,
                Import_Export.class, settings.class, HelpFragment.class};
        for (int position = 2; position < pages.length; position++) {
            if (pages[position] == null) continue;
            drawer.performItemClick(null, position, position);
            assertEquals(pages[position], shown(activity).getClass());
        }
        drawer.performItemClick(null, 1, 1);
        assertEquals(TabFragment.class, shown(activity).getClass());
        assertEquals("Home", activity.getSupportActionBar().getTitle());

        // Position 4 starts a share chooser whose text begins "Hi, Try this app.", position 8
        // opens the store page for the app's package, and position 9 starts InAppBilling.
        drawer.performItemClick(null, 4, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi, Try this app."));

        drawer.performItemClick(null, 8, 8);
        assertEquals("market://details?id=com.bridania.apparpaltd.birthdayreminder", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer.performItemClick(null, 9, 9);
        assertEquals(InAppBilling.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
