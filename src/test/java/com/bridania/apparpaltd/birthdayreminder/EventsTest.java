/*
 * Exercises the app's event screens under Robolectric: saving an event through the add form, the
 * upcoming and all-event lists, the detail, update and delete screens, and the date and text
 * helpers in Common. The helpers seed rows straight into DataBaseHelper and launch MainActivity
 * through MainActivityTest with the firstRun preference set to false. They reach the add form by
 * searching the children of the displayed TabFragment. After each UI action the main looper is
 * idled so dialogs, toasts and posted work finish before any assertion. Dates are taken relative
 * to the current day, so expected texts are built with the same helpers at run time rather than
 * written as fixed strings.
 */
package com.bridania.apparpaltd.birthdayreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Common common = new Common();
    /**
     * The helper works on the same test application as the activities, so rows inserted here are
     * the rows the screens later read.
     */
    final DataBaseHelper db = new DataBaseHelper(app);

    /**
     * Runs every task queued on the main looper, so click handlers that post work, open dialogs or
     * show toasts have finished before the caller asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the current moment shifted by the given number of days, with Calendar rolling over
     * month and year; in(0) is today and in(-1) is yesterday.
     */
    Calendar in(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /**
     * Builds the date text in the form the app stores it: the day, a dash, the short month name
     * from Common.getMonth (Calendar months start at 0, hence the +1), then the year suffix as
     * given. Example: 5 March with "-1990" gives "5-Mar-1990", and with "" it gives "5-Mar".
     */
    String date(Calendar day, String year) {
        return day.get(Calendar.DAY_OF_MONTH) + "-" + common.getMonth(day.get(Calendar.MONTH) + 1) + year;
    }

    /**
     * Inserts an event with no alarm ("No", alarm day and month 0, empty alarm time) and the SMS
     * flag "No", with the day and month also stored as separate numbers; contact number and SMS
     * text are stored as passed.
     */
    void add(String occasion, String name, Calendar day, String year, String contactNo, String smsData) {
        db.addData(occasion, name, date(day, year), day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1,
                "No", 0, 0, "", contactNo, "No", smsData);
    }

    /**
     * Setting firstRun to false before launch keeps the first-run pop-up and permission request
     * out of the way.
     */
    MainActivity home() {
        MainActivityTest.prefs("firstRun", false);
        return MainActivityTest.launch(null);
    }

    MainActivity addFormActivity() {
        MainActivityTest.prefs("firstRun", false);
        // The AddNewItemFlag extra of 0 makes MainActivity open with the add form among the tab
        // pages, which addForm then looks for.
        return MainActivityTest.launch(new Intent(app, MainActivity.class).putExtra("AddNewItemFlag", 0));
    }

    AddNewItemFragment addForm(MainActivity activity) {
        // Fails with an AssertionError rather than returning null when no child of the shown
        // TabFragment is an AddNewItemFragment.
        TabFragment tabs = (TabFragment) MainActivityTest.shown(activity);
        for (Fragment child : tabs.getChildFragmentManager().getFragments()) {
            if (child instanceof AddNewItemFragment) return (AddNewItemFragment) child;
        }
        throw new AssertionError("no add form");
    }

    static View view(Fragment fragment, int id) {
        // The fragment must already have its view created; findViewById is called on it directly.
        return fragment.getView().findViewById(id);
    }

    static void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        idle();
    }

    static String texts(View row) {
        // Delegates to StartAppTexts, whose output the assertions read as the row's texts, each
        // followed by "|".
        return StartAppTexts.of(row);
    }

    @Test
    public void addFormSavesEventTodayWithNotificationAlarmAndWish() {
        // Picks today's day and month in 1990, so the saved event falls today and the app both
        // posts a notification at once and sets an alarm.
        MainActivity activity = addFormActivity();
        AddNewItemFragment form = addForm(activity);
        type(form, R.id.textname, "Alice");
        Calendar today = Calendar.getInstance();
        click(form, R.id.textdate);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the year differs from today; the form then shows the date with the "-1990" suffix,
        // and the alarm time field starts at "12:00 AM" before any time is picked.
        datePicker.updateDate(1990, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(date(today, "-1990"), ((EditText) view(form, R.id.textdate)).getText().toString());
        assertEquals("12:00 AM", ((EditText) view(form, R.id.textAlarmTime)).getText().toString());

        click(form, R.id.textAlarmTime);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A picked 23:59 is stored later in column 8 as "23:59", in 24-hour form.
        timePicker.updateTime(23, 59);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((CheckBox) view(form, R.id.checkBoxSMS)).setChecked(true);
        type(form, R.id.textContactNo, "98765");
        click(form, R.id.btmSelectMsg);
        AlertDialog wishes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects the second wish in the list (position 1); after confirming, the SMS text holds
        // R.string.Birthday_2.
        wishes.getListView().performItemClick(null, 1, 1);
        wishes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.Birthday_2), ((EditText) view(form, R.id.textSMSData)).getText().toString());

        click(form, R.id.btmadd);
        assertEquals("Event Added", ShadowToast.getTextOfLatestToast());
        // viewDetail finds the row by occasion, name, day and month; per these assertions, column
        // 5 is the alarm flag, 8 the alarm time, 9 the contact number and 10 the SMS flag.
        android.database.Cursor row = db.viewDetail("Birthday", "Alice", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1);
        assertTrue(row.moveToFirst());
        assertEquals("Yes", row.getString(5));
        assertEquals("23:59", row.getString(8));
        assertEquals("98765", row.getString(9));
        assertEquals("Yes", row.getString(10));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is titled with the person's name plus "'s Birthday", and
        // its channel id must be registered with the NotificationManager.
        assertEquals("Alice's Birthday", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()));
        boolean alarmSet = false;
        // Scans every scheduled alarm, in any order, for one whose PendingIntent targets
        // AlarmSchedularReciever with "Alice" as its name extra.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            alarmSet |= AlarmSchedularReciever.class.getName().equals(fired.getComponent().getClassName()) && "Alice".equals(fired.getStringExtra("name"));
        }
        assertTrue(alarmSet);
        // After saving, MainActivity is started again with AddNewItemFlag 0; a missing extra would
        // read as the default 1 and fail.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("AddNewItemFlag", 1));
    }

    @Test
    public void addFormRefusesBlankFields() {
        AddNewItemFragment form = addForm(addFormActivity());
        // Each step fills one more field and expects the next refusal, which pins the order of the
        // checks: custom event text, name, birth date, alarm date, alarm time, contact number, SMS
        // text.
        String[] expected = {"Custom event cannot be blank", "Name cannot be blank", "Birth date cannot be blank",
                "Alarm Date cannot be blank", "Alarm Time cannot be blank", "Contact no cannot be blank", "SMS data cannot be blank"};
        ((RadioButton) view(form, R.id.rdbtmCustomEvent)).setChecked(true);
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) ((RadioButton) view(form, R.id.rdbtmbday)).setChecked(true);
            if (step == 2) type(form, R.id.textname, "Bob");
            // Step 3 gives a birth date and empties both alarm fields, so the alarm date is the
            // next thing reported blank.
            if (step == 3) { type(form, R.id.textdate, "5-Mar"); type(form, R.id.textAlarmDate, ""); type(form, R.id.textAlarmHiddenTime, ""); }
            if (step == 4) type(form, R.id.textAlarmDate, "5-Mar");
            // The alarm time is read from the hidden time field; ticking the SMS box makes the
            // contact number and SMS text required.
            if (step == 5) { type(form, R.id.textAlarmHiddenTime, "7:30"); ((CheckBox) view(form, R.id.checkBoxSMS)).setChecked(true); }
            if (step == 6) type(form, R.id.textContactNo, "123");
            click(form, R.id.btmadd);
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
        }
        // None of the seven refused attempts wrote a row.
        assertEquals(0, db.viewdata().getCount());
    }

    @Test
    public void contactPickerFillsNumberThroughTabFragment() {
        // Ann has a single number and Ben two, so the two picks take different paths; neither has
        // events.
        FakeContacts.install(new Object[]{1, "Ann", new String[]{"111 222"}, new String[0][]},
                new Object[]{2, "Ben", new String[]{"333", "4 44"}, new String[0][]});
        MainActivity activity = addFormActivity();
        AddNewItemFragment form = addForm(activity);
        // The permission answer reaches the form through TabFragment: unanswered, it is a denial.
        click(form, R.id.btmContactNo);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // With READ_CONTACTS granted, the click starts a pick activity; any other activity started
        // for result before it is skipped by the loop below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(form, R.id.btmContactNo);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(picker.getAction())) {
            picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        }

        // Picking contact 1, who has one number, fills the field directly and keeps the space in
        // "111 222".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        assertEquals("111 222", ((EditText) view(form, R.id.textContactNo)).getText().toString());

        click(form, R.id.btmContactNo);
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Contact 2 has two numbers, so a choice dialog with two entries appears; choosing
        // position 1 fills "444", the stored "4 44" with its space removed.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice.getListView()).performItemClick(1);
        assertEquals("444", ((EditText) view(form, R.id.textContactNo)).getText().toString());
    }

    @Test
    public void upcomingListsNextMonthSoonestFirstWithButtons() {
        MainActivity activity = home();
        RecyclerView list = activity.tabFragment.upcomingEventsFragment.getView().findViewById(R.id.cardList);
        // With an empty database the list still has a row, whose first text reads "No event
        // added".
        assertEquals("No event added", texts(list.getChildAt(0)).split("\\|")[0]);

        // Events 5, 1, 0 and 45 days ahead are inserted out of order to test the sorting.
        add("Party", "Carol", in(5), "", "", "");
        add("Anniversary", "Bob", in(1), "", "", "");
        add("Birthday", "Alice", in(0), "-1990", "12345", "Happy day");
        add("Birthday", "Far", in(45), "", "", "");
        activity = home();
        list = activity.tabFragment.upcomingEventsFragment.getView().findViewById(R.id.cardList);
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // The event 45 days away falls outside the upcoming list, leaving three rows ordered
        // soonest first.
        assertEquals(3, list.getAdapter().getItemCount());
        // Per these assertions, today's row shows the age and "Today", tomorrow's row shows
        // "Tomorrow", and a later row shows the occasion, the day count and "To Go"; the age is
        // this year minus the birth year 1990.
        assertEquals("Alice|" + date(in(0), "-1990") + "|turns " + age + "|Today|", texts(list.getChildAt(0)));
        assertEquals("Bob|" + date(in(1), "") + "|Tomorrow|", texts(list.getChildAt(1)));
        assertEquals("Carol|" + date(in(5), "") + "|Party|5 Days|To Go|", texts(list.getChildAt(2)));

        View alice = list.getChildAt(0);
        // With CALL_PHONE granted, the call button starts ACTION_CALL on a tel: URI built from the
        // stored contact number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        alice.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
        // The SMS button opens an sms: URI for the same number, with the stored SMS text as the
        // sms_body extra.
        alice.findViewById(R.id.btnSMS).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:12345", sms.getDataString());
        assertEquals("Happy day", sms.getStringExtra("sms_body"));
        alice.findViewById(R.id.btnWhatsApp).performClick();
        // No WhatsApp package is installed under Robolectric, so that button shows a toast instead
        // of starting anything.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allTabGroupsEventsUnderMonthHeadersWithAges() {
        add("Birthday", "Dora", in(0), "-2000", "", "");
        Calendar later = in(0);
        // Moving Eve two months ahead puts her under a second month header.
        later.add(Calendar.MONTH, 2);
        add("Anniversary", "Eve", later, "", "", "");
        RecyclerView list = home().tabFragment.viewAllEventsFragment.getView().findViewById(R.id.cardList);
        // Two events plus two month headers make four rows; because their positions are not
        // assumed, rows are keyed by their first text, a month's full name or a person's name.
        assertEquals(4, list.getAdapter().getItemCount());
        java.util.Map<String, String> rows = new java.util.HashMap<>();
        for (int i = 0; i < 4; i++) rows.put(texts(list.getChildAt(i)).split("\\|")[0], texts(list.getChildAt(i)));
        assertEquals(Common.getMonthFullName(in(0).get(Calendar.MONTH) + 1) + "|", rows.get(Common.getMonthFullName(in(0).get(Calendar.MONTH) + 1)));
        assertNotNull(rows.get(Common.getMonthFullName(later.get(Calendar.MONTH) + 1)));
        // An event stored with a year shows "turns" and the age as separate texts; Eve's date has
        // no year, so her row has no age.
        assertEquals("Dora|" + date(in(0), "-2000") + "|turns|" + (in(0).get(Calendar.YEAR) - 2000) + "|", rows.get("Dora"));
        assertEquals("Eve|" + date(later, "") + "|", rows.get("Eve"));
    }

    @Test
    public void eachBindColoursTheCardOfTheRowItIsBoundTo() {
        add("Birthday", "Dora", in(0), "", "", "");
        MainActivity activity = home();
        for (Fragment page : new Fragment[]{activity.tabFragment.upcomingEventsFragment, activity.tabFragment.viewAllEventsFragment}) {
            RecyclerView list = page.getView().findViewById(R.id.cardList);
            RecyclerView.Adapter adapter = list.getAdapter();
            // Two holders from the same adapter are painted red before every bind; binding only
            // the first must change its colour and leave the second red, at every position.
            RecyclerView.ViewHolder first = adapter.createViewHolder(list, 0), second = adapter.createViewHolder(list, 0);
            // Every row, the All tab's month header included, colours its own card.
            for (int position = 0; position < adapter.getItemCount(); position++) {
                ((CardView) first.itemView).setCardBackgroundColor(Color.RED);
                ((CardView) second.itemView).setCardBackgroundColor(Color.RED);
                adapter.bindViewHolder(first, position);
                assertTrue(((CardView) first.itemView).getCardBackgroundColor().getDefaultColor() != Color.RED);
                assertEquals(Color.RED, ((CardView) second.itemView).getCardBackgroundColor().getDefaultColor());
            }
        }
    }

    @Test
    public void cardOpensDetailWhichUpdatesAndDeletes() {
        // Seeds one event with an alarm on 5 March at 7:30, contact 123 and SMS on.
        db.addData("Birthday", "Alice", "5-Mar-1990", 5, 3, "Yes", 5, 3, "7:30", "123", "Yes", "Hi");
        MainActivity activity = home();
        RecyclerView list = activity.tabFragment.viewAllEventsFragment.getView().findViewById(R.id.cardList);
        // Child 0 of the All list is the month header, so child 1 is the event's card.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the check holds however
        // the intent names its target.
        assertEquals(Detail.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        Detail detail = Robolectric.buildActivity(Detail.class, open).setup().get();
        assertEquals("5-Mar-1990", ((TextView) detail.findViewById(R.id.date)).getText().toString());
        // The alarm line joins the alarm day-month with the time in 12-hour form with a two-digit
        // hour: stored "7:30" shows as "07:30 AM".
        assertEquals("5-Mar at 07:30 AM", ((TextView) detail.findViewById(R.id.alarmDate)).getText().toString());
        assertEquals("123", ((TextView) detail.findViewById(R.id.contactNo)).getText().toString());
        // Expected with Common.noOfDays for 5 March, so the check holds on any run date.
        assertEquals("" + common.noOfDays(5, 3), ((TextView) detail.findViewById(R.id.countOfDays)).getText().toString());

        detail.findViewById(R.id.fab).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(Update.class.getName(), app.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
        Update update = Robolectric.buildActivity(Update.class, edit).setup().get();
        ((EditText) update.findViewById(R.id.textname)).setText("Alice B");
        ((EditText) update.findViewById(R.id.textContactNo)).setText("456");
        update.findViewById(R.id.btmUpdate).performClick();
        assertEquals("Event updated", ShadowToast.getTextOfLatestToast());
        // The update rewrites the existing row: it is found under the new name, and the row count
        // stays 1.
        android.database.Cursor row = db.viewDetail("Birthday", "Alice B", 5, 3);
        assertTrue(row.moveToFirst());
        assertEquals("456", row.getString(9));
        assertEquals(1, db.viewdata().getCount());

        // Detail is reopened with the name extra changed to "Alice B" so it reads the updated row;
        // the delete menu item asks for confirmation, and the positive button removes the row.
        Detail again = Robolectric.buildActivity(Detail.class, new Intent(open).putExtra("name", "Alice B")).setup().get();
        shadowOf(again).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Event deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.viewdata().getCount());
    }

    @Test
    public void commonMonthNamesDaysTimeAndEmailRules() {
        // getMonthInInt accepts the short name, the full name in any case, and a number; "13", an
        // unknown name and an empty string throw IllegalArgumentException.
        assertEquals("Mar", common.getMonth(3));
        assertEquals(3, common.getMonthInInt("Mar"));
        assertEquals(12, common.getMonthInInt("december"));
        assertEquals(7, common.getMonthInInt("7"));
        for (String wrong : new String[]{"13", "Marc", ""}) {
            try {
                common.getMonthInInt(wrong);
                fail(wrong);
            } catch (IllegalArgumentException expected) {
            }
        }
        Calendar yesterday = in(-1);
        int daysInYear = in(364).get(Calendar.DAY_OF_YEAR) == in(0).get(Calendar.DAY_OF_YEAR) ? 364 : 365;
        // noOfDays for today is 0 and calculateDays for tomorrow is 1; for yesterday noOfDays
        // counts up to the next year's date, 364 or 365 depending on the year's length.
        assertEquals(0, common.noOfDays(in(0).get(Calendar.DAY_OF_MONTH), in(0).get(Calendar.MONTH) + 1));
        assertEquals(1, common.calculateDays(in(1).get(Calendar.DAY_OF_MONTH), in(1).get(Calendar.MONTH) + 1));
        int toYesterday = common.noOfDays(yesterday.get(Calendar.DAY_OF_MONTH), yesterday.get(Calendar.MONTH) + 1);
        assertTrue(toYesterday == 364 || toYesterday == 365);
        // convertTime takes unpadded 24-hour "H:M" text and returns 12-hour text with padded
        // minutes: "0:0" gives "12:00 AM", "12:5" gives "12:05 PM".
        assertEquals("12:00 AM", Common.convertTime("0:0"));
        assertEquals("12:05 PM", Common.convertTime("12:5"));
        assertEquals("11:59 PM", Common.convertTime("23:59"));
        // validate rejects an address without a dotted domain and text without an @; isNotNull is
        // false for text that is only spaces.
        assertTrue(Common.validate("a.b@mail.co"));
        assertTrue(!Common.validate("a@b") && !Common.validate("no mail") && !Common.isNotNull("  "));
    }
}
