/*
 * Robolectric tests for local reminders. In the midnight pass, a SchedularReciever alarm starts
 * TheService, which posts notifications for today's events and schedules AlarmSchedularReciever
 * alarms. When such an alarm rings, TheService is started again and opens AlarmAlertView, which
 * plays a tone and may send an SMS. Receivers are called directly with intents read from the
 * shadow AlarmManager, and started services are built with buildService and startCommand because
 * Robolectric runs neither. Other tests cover the monthly summary wording, deletion of old custom
 * events, and the settings screen, whose saved values are read back from the config table through
 * config.
 */
package com.bridania.apparpaltd.birthdayreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    final Application app = RuntimeEnvironment.getApplication();
    final DataBaseHelper db = new DataBaseHelper(app);
    final EventsTest events = new EventsTest();

    /**
     * Scheduled alarms are told apart by the component of each PendingIntent's saved intent. This
     * lets the midnight alarm and the per-event alarms be counted separately.
     */
    List<Intent> alarms(Class<?> receiver) {
        List<Intent> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (receiver.getName().equals(intent.getComponent().getClassName())) found.add(intent);
        }
        return found;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    String config(String name) {
        // Only the first column of the first row is read, so the config row for the name must
        // exist.
        android.database.Cursor cursor = db.getConfigParamValue(name);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    @Test
    public void midnightPassNotifiesTodayAndSchedulesTodaysAlarms() {
        Calendar today = events.in(0);
        // Alice's date and her alarm day and month are both today, at 9:30, with auto SMS on.
        // Bob's anniversary is three days ahead, so only Alice should produce a notification and
        // an alarm.
        db.addData("Birthday", "Alice", events.date(today, ""), today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
                "Yes", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, "9:30", "555", "Yes", "Happy birthday");
        events.add("Anniversary", "Bob", events.in(3), "", "", "");
        MainActivityTest.prefs("firstRun", false);
        MainActivityTest.launch(null);
        // Launching MainActivity must schedule exactly one midnight alarm and enable BootReciever,
        // so the alarm survives a reboot.
        assertEquals(1, alarms(SchedularReciever.class).size());
        ComponentName boot = new ComponentName(app, BootReciever.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // The scheduled midnight intent is delivered by hand, and the receiver is expected to
        // start TheService.
        new SchedularReciever().onReceive(app, alarms(SchedularReciever.class).get(0));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TheService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(TheService.class, start).create().startCommand(0, 1);

        // Only Alice counts: an event three days away gives no notification in this pass.
        assertEquals(1, notifications().size());
        assertEquals("Alice's Birthday", shadowOf(notifications().get(0)).getContentTitle());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notifications().get(0).getChannelId()));
        // The per-event alarm must carry the event's details, because the ringing path reads them
        // from these extras.
        Intent alarm = alarms(AlarmSchedularReciever.class).get(0);
        assertEquals("Alice", alarm.getStringExtra("name"));
        assertEquals("Yes", alarm.getStringExtra("sendSMSAutoFlag"));

        // The notification opens the occasion with its contact and wish, from which it is sent.
        Intent info = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        MoreInfoNotification screen = Robolectric.buildActivity(MoreInfoNotification.class, info).setup().get();
        assertEquals("Alice's Birthday", ((TextView) screen.findViewById(R.id.infoTitle)).getText().toString());
        assertEquals("555", ((TextView) screen.findViewById(R.id.infoContactNo)).getText().toString());
        screen.sendWish(null);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The wish opens an SMS screen through an smsto: URI with the contact number, and puts the
        // text in the sms_body extra.
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("Happy birthday", sms.getStringExtra("sms_body"));

        // After boot the midnight alarm is set again.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().clear();
        new BootReciever().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms(SchedularReciever.class).size());
    }

    Intent ring(String sendSMSAutoFlag) {
        // The intent matches the one an event alarm fires. Only sendSMSAutoFlag varies between
        // callers.
        Intent fired = new Intent(app, AlarmSchedularReciever.class).putExtra("name", "Alice").putExtra("occasion", "Birthday")
                .putExtra("contactNo", "555").putExtra("smsData", "Happy birthday").putExtra("sendSMSAutoFlag", sendSMSAutoFlag);
        new AlarmSchedularReciever().onReceive(app, fired);
        Robolectric.buildService(TheService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Returns the activity TheService started, or null if it started none, which the
        // CancelAllAlarm check relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ringingAlarmPlaysToneSendsSmsAndDismisses() {
        // With SEND_SMS granted, the automatic wish is actually sent through SmsManager.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Intent alert = ring("Yes");
        assertEquals(AlarmAlertView.class.getName(), app.getPackageManager().resolveActivity(alert, 0).activityInfo.name);
        // ShadowMediaPlayer only prepares sources it has media info for. Registering the default
        // alarm tone with a 1000 ms length lets playback start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmAlertView screen = Robolectric.buildActivity(AlarmAlertView.class, alert).setup().get();
        assertEquals("Alice's Birthday", ((TextView) screen.findViewById(R.id.alarmTitle)).getText().toString());
        assertTrue(TheService.mMediaPlayer.isPlaying());
        assertEquals("555", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Happy birthday", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        screen.dismiss(null);
        // Dismissing releases the shared static player and sets it to null.
        assertNull(TheService.mMediaPlayer);
        assertTrue(screen.isFinishing());

        // Two alarms ring together and the second is turned: one tone plays, one SMS each, and
        // dismissing both leaves no tone.
        AlarmAlertView first = Robolectric.buildActivity(AlarmAlertView.class, ring("Yes")).setup().get();
        MediaPlayer firstTone = TheService.mMediaPlayer;
        ActivityController<AlarmAlertView> second = Robolectric.buildActivity(AlarmAlertView.class, ring("Yes")).setup();
        MediaPlayer secondTone = TheService.mMediaPlayer;
        // The player is one static field, so the second ring ends the first tone, and only one
        // tone plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstTone).getState());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        second.recreate();
        // Recreating the second screen must not send its SMS again, yet it must still show the
        // sent status.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("Wish sent to 555", ((TextView) second.get().findViewById(R.id.alarmSmsStatus)).getText().toString());
        first.dismiss(null);
        second.get().dismiss(null);
        // After both dismissals, the second tone is released as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(secondTone).getState());
    }

    @Test
    public void muteKeepsAlarmSilentAndCancelStopsIt() {
        db.configUpdate("MuteAllAlarm", "Yes");
        // mMediaPlayer is static and may still hold a player from an earlier ring, so it is
        // cleared first. The null check then reflects this ring only.
        TheService.mMediaPlayer = null;
        Robolectric.buildActivity(AlarmAlertView.class, ring("No")).setup();
        assertNull(TheService.mMediaPlayer);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        db.configUpdate("CancelAllAlarm", "Yes");
        // With CancelAllAlarm set, a ringing alarm opens no screen at all.
        assertNull(ring("No"));
    }

    @Test
    public void monthCountWording() {
        TheService service = Robolectric.buildService(TheService.class).create().get();
        int month = events.in(0).get(Calendar.MONTH) + 1;
        String[] expected = {"Hi, There is no Birthday or Anniversary this month. Keep tracking.",
                "Hi, There is 1 Birthday and 0 anniversary this month.",
                "Hi, There is 1 Birthday and 1 anniversary this month.",
                "Hi, There are 2 Birthdays and 1 anniversaries this month."};
        for (int step = 0; step < expected.length; step++) {
            // Events accumulate across steps. The day and month columns use the current month,
            // while the date strings are fixed text, and the expected counts follow the month
            // column. The expected texts show singular wording for one event and plural for two.
            if (step == 1) db.addData("Birthday", "A", "2-Mar", 2, month, "No", 0, 0, "", "", "No", "");
            if (step == 2) db.addData("Anniversary", "B", "3-Mar", 3, month, "No", 0, 0, "", "", "No", "");
            if (step == 3) db.addData("Birthday", "C", "31-Mar", 31, month, "No", 0, 0, "", "", "No", "");
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            service.month_event_count(1, month);
            Notification last = notifications().get(0);
            assertEquals(expected[step], shadowOf(last).getContentText());
            assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(last.getChannelId()));
        }
    }

    @Test
    public void oldCustomEventsAreDeletedAfterTheSetDays() {
        for (int ago : new int[]{2, 3, 4, 5}) {
            events.add("Party", "P" + ago, events.in(-ago), "", "", "");
            // For each age from 2 to 5 days, one party has no year and one has a "-year" suffix.
            // Together with the birthday this makes 9 events.
            events.add("Party", "Y" + ago, events.in(-ago), "-" + events.in(-ago).get(Calendar.YEAR), "", "");
        }
        events.add("Birthday", "B3", events.in(-3), "", "", "");
        TheService service = Robolectric.buildService(TheService.class).create().get();
        service.deleteOldCustomEvents();
        // Under the default config nothing is deleted.
        assertEquals(9, db.viewdata().getCount());

        db.configUpdate("DeleteOldCusEvents", "Yes");
        db.configUpdate("NoOfDays", "3");
        service.deleteOldCustomEvents();
        List<String> left = new ArrayList<>();
        android.database.Cursor cursor = db.viewdata();
        while (cursor.moveToNext()) left.add(cursor.getString(1));
        java.util.Collections.sort(left);
        // With deletion on and 3 days set, the parties 3 and 4 days old are removed, the 2- and
        // 5-day ones remain, and the 3-day-old birthday stays.
        assertEquals("[B3, P2, P5, Y2, Y5]", left.toString());
    }

    @Test
    public void settingsLoadSaveAndRefuse() {
        MainActivityTest.prefs("firstRun", false);
        MainActivity activity = MainActivityTest.launch(null);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        // Drawer position 6 is expected to show the settings fragment, which opens with an
        // "Optimization !!" dialog and loads its defaults.
        settings page = (settings) MainActivityTest.shown(activity);
        assertEquals("Optimization !!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(((RadioButton) EventsTest.view(page, R.id.radioBtmDefault)).isChecked());
        assertEquals("1", ((EditText) EventsTest.view(page, R.id.textNoOfDays)).getText().toString());

        ((RadioButton) EventsTest.view(page, R.id.radioBtmCustom)).setChecked(true);
        EventsTest.click(page, R.id.btmSave);
        // Choosing a custom tone without picking one is refused.
        assertEquals("Please select a AlarmTone", ShadowToast.getTextOfLatestToast());
        // A picked tone whose file name has no extension is named by the whole file name.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FakeContacts.installTone("/sdcard/Music/chime");
        EventsTest.click(page, R.id.btmChoose);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
        assertEquals("chime", ((TextView) EventsTest.view(page, R.id.textChoose)).getText().toString());
        ((RadioButton) EventsTest.view(page, R.id.radioBtmDefault)).setChecked(true);
        ((Switch) EventsTest.view(page, R.id.switchAutomaticallyDeleteCusEvents)).setChecked(true);
        EventsTest.type(page, R.id.textNoOfDays, "");
        EventsTest.click(page, R.id.btmSave);
        assertEquals("Please enter no of days", ShadowToast.getTextOfLatestToast());
        // A refused save with an empty day count must leave the config unchanged.
        assertEquals("No", config("DeleteOldCusEvents"));

        EventsTest.type(page, R.id.textNoOfDays, "30");
        ((Switch) EventsTest.view(page, R.id.switchMuteAllAlarm)).setChecked(true);
        ((Switch) EventsTest.view(page, R.id.switchCancelAllAlarm)).setChecked(true);
        ((Switch) EventsTest.view(page, R.id.switchSyncAutomatically)).setChecked(false);
        EventsTest.click(page, R.id.btmSave);
        assertEquals("Yes", config("DeleteOldCusEvents"));
        assertEquals("30", config("NoOfDays"));
        assertEquals("Yes", config("MuteAllAlarm"));
        assertEquals("Yes", config("CancelAllAlarm"));
        assertEquals("No", config("AutomaticBackup"));
        // The default tone is chosen again, so the stored path is "Default". A successful save
        // then restarts MainActivity.
        assertEquals("Default", config("RingtonePath"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
