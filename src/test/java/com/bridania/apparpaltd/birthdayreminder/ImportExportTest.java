/*
 * Tests the Import/Export screen: importing contact events, exporting every event to a text file
 * and importing it back, and rejecting files that do not match the export format. open grants the
 * needed permissions and reaches the screen through drawer item 5. Each button hands its work to
 * BackgroundService; run performs that work in the test thread and returns the toast it produced.
 * rows renders the table as comma-joined strings so whole contents can be compared in one
 * assertion.
 */
package com.bridania.apparpaltd.birthdayreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    final Application app = RuntimeEnvironment.getApplication();
    final DataBaseHelper db = new DataBaseHelper(app);

    Import_Export open() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS);
        MainActivityTest.prefs("firstRun", false);
        MainActivity activity = MainActivityTest.launch(null);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        // Item 5 of the drawer shows Import_Export in the main container.
        return (Import_Export) MainActivityTest.shown(activity);
    }

    /** Clicks the button and runs the BackgroundService work that it starts, as the service would. */
    String run(Import_Export page, int button) {
        EventsTest.click(page, button);
        // The button only starts BackgroundService, which Robolectric does not run; the test
        // builds the service and calls onHandleIntent with the same intent, synchronously, then
        // idles so the toast is posted.
        Intent work = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BackgroundService.class, work).create().get().onHandleIntent(work);
        EventsTest.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * One string per row in cursor order, with columns 0 to 9 and 11 joined by commas; column 10,
     * the SMS flag, is left out.
     */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.viewdata();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getInt(3) + ","
                    + cursor.getInt(4) + "," + cursor.getString(5) + "," + cursor.getInt(6) + "," + cursor.getInt(7) + ","
                    + cursor.getString(8) + "," + cursor.getString(9) + "," + cursor.getString(11));
        }
        return rows;
    }

    @Test
    public void importsContactDatesInBothFormsOnceWithAlarmTime() {
        // Ann has a type 3 date with a year and a type 1 date without; Ben has no number; Cid has
        // no events, so three events are imported. Per the expected rows, type 3 becomes Birthday
        // and type 1 Anniversary, spaces are stripped from the number, and every import gets an
        // alarm on its own day at the picked 7:30.
        FakeContacts.install(new Object[]{1, "Ann", new String[]{"111 222"}, new String[][]{{"3", "1990-12-17"}, {"1", "--03-05"}}},
                new Object[]{2, "Ben", new String[0], new String[][]{{"3", "--07-04"}}},
                new Object[]{3, "Cid", new String[]{"9"}, new String[0][]});
        Import_Export page = open();
        EventsTest.click(page, R.id.textImportAlarmTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventsTest.idle();

        assertEquals("3 Events Imported", run(page, R.id.btnImportContacts));
        assertEquals("[Anniversary,Ann,5-Mar,5,3,Yes,5,3,7:30,111222,, Birthday,Ben,4-Jul,4,7,Yes,4,7,7:30,,, Birthday,Ann,17-Dec-1990,17,12,Yes,17,12,7:30,111222,]",
                rows().toString());
        // A second import adds nothing, since each contact event is already stored.
        assertEquals("0 Event Imported", run(page, R.id.btnImportContacts));
        assertEquals(3, rows().size());
    }

    @Test
    public void contactImportedTodayWithoutAlarmIsNotifiedAndOtherAlarmsStillSet() throws Exception {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH), month = today.get(Calendar.MONTH) + 1;
        // The contact's only event is today's date in the "--MM-DD" form.
        FakeContacts.install(new Object[]{1, "Ann", new String[0], new String[][]{{"3", String.format("--%02d-%02d", month, day)}}});
        assertEquals("1 Event Imported", run(open(), R.id.btnImportContacts));
        // Zed is added with an alarm today at 9:30.
        db.addData("Birthday", "Zed", new EventsTest().date(today, ""), day, month, "Yes", day, month, "9:30", "", "No", "");

        RemindersTest reminders = new RemindersTest();
        // TheService with the SchedulerReceiver flag does its scheduling off the test thread, so
        // the loop polls up to 50 times at 100 ms until an alarm appears.
        Robolectric.buildService(TheService.class, new Intent().putExtra("Flag", "SchedulerReceiver")).create().startCommand(0, 1);
        for (int wait = 0; wait < 50 && reminders.alarms(AlarmSchedularReciever.class).isEmpty(); wait++) Thread.sleep(100);
        List<Intent> alarms = reminders.alarms(AlarmSchedularReciever.class);
        // Exactly one AlarmSchedularReciever alarm is set, for Zed, and two notifications have
        // been posted.
        assertEquals(1, alarms.size());
        assertEquals("Zed", alarms.get(0).getStringExtra("name"));
        assertEquals(2, reminders.notifications().size());
    }

    @Test
    public void exportWritesAFileThatImportRestores() throws Exception {
        db.addData("Birthday", "Ann", "17-Dec-1990", 17, 12, "Yes", 17, 12, "7:30", "111", "Yes", "Happy birthday, Ann!");
        db.addData("Party", "Ben", "4-Jul", 4, 7, "No", 0, 0, "", "", "No", "");
        Import_Export page = open();
        // The export holds one line per event, fields in column order including the SMS text, so a
        // comma inside the text also appears on the line.
        assertEquals("Export Finished ...", run(page, R.id.btnExport));
        File file = new File(Environment.getExternalStorageDirectory(), "BirthdayReminder/BR.txt");
        assertEquals("[Party,Ben,4-Jul,4,7,No,0,0,,,No,, Birthday,Ann,17-Dec-1990,17,12,Yes,17,12,7:30,111,Yes,Happy birthday, Ann!]",
                Files.readAllLines(file.toPath()).toString());

        List<String> before = rows();
        // The table is emptied directly so the import has to restore every row exactly as it was.
        db.getWritableDatabase().delete("Reminder_data2", null, null);
        EventsTest.type(page, R.id.textFilePath, file.getPath());
        assertEquals("2 Events Imported", run(page, R.id.btnImportFile));
        assertEquals(before, rows());

        // A file whose lines lack the export's field count is refused with a toast and leaves the
        // table unchanged.
        File wrong = new File(app.getFilesDir(), "other.txt");
        try (FileWriter writer = new FileWriter(wrong)) {
            writer.write("name,date\n");
        }
        EventsTest.type(page, R.id.textFilePath, wrong.getPath());
        assertEquals("Wrong file selected. Please select BAR.txt file.", run(page, R.id.btnImportFile));
        assertEquals(2, rows().size());

        // A line with the right number of fields but a day that is not a number is refused too.
        try (FileWriter writer = new FileWriter(wrong)) {
            writer.write("Birthday,Cy,x-Jan,x,1,No,0,0,,,No,\n");
        }
        // The previous run left the same toast text, so resetting makes the assertion read this
        // run's toast.
        ShadowToast.reset();
        assertEquals("Wrong file selected. Please select BAR.txt file.", run(page, R.id.btnImportFile));
        assertEquals(2, rows().size());
    }
}
