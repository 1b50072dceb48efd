/*
 * Runs the app's background work one intent at a time on the IntentService worker thread, choosing
 * the work by the intent's action string. Contact import, export to a comma-separated file and
 * import from such a file read and write the local event table through DataBaseHelper. The online
 * actions build JSON on the worker thread and post the HTTP call to the main looper through
 * mHandler, so responses arrive later in main-thread callbacks that show toasts or write the
 * database. The toastMessage field is set on the worker thread and read by a runnable posted to
 * the main thread, so it holds whatever value it has when that runnable runs.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService queues incoming intents and hands them to onHandleIntent one after another on a
 * single worker thread, so the file and database steps here never overlap each other. The HTTP
 * requests started from posted runnables can still be in flight after onHandleIntent returns.
 */
public class BackgroundService extends IntentService {

    /**
     * IntentService needs a public no-argument constructor to be created from its manifest entry;
     * the string names the worker thread.
     */
    public BackgroundService(){
        super("BackgroundService");
    }

    /**
     * Bound to the main looper in onCreate; every toast and every HTTP request in this class goes
     * through it.
     */
    Handler mHandler;
    DataBaseHelper db;
    FileWriter fw;
    BufferedWriter bw;
    /**
     * Written by importFromContacts and importFromSdCard and read later inside a posted runnable,
     * so the toast shows the last value set before the main thread runs it.
     */
    String toastMessage = "";
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than per call so every method shares one handler on the main thread,
        // which is the only thread that may show a Toast.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Each action is checked in its own if, and the strings differ, so at most one branch
        // runs; a null action matches none because equalsIgnoreCase returns false for null.
        final String action = intent.getAction();

        if ("importFromContacts".equalsIgnoreCase(action)) {
            // The alarm flag and time are passed to every event the contact import inserts.
            final String alarmStatus = intent.getStringExtra("AlarmStatus");
            final String alarmTime = intent.getStringExtra("AlarmTime");

            importFromContacts(alarmStatus,alarmTime);
        }
        if ("exportToSDCard".equalsIgnoreCase(action)) {
            // Only "Manual" makes exportToSDCard show its finish toast.
            final String method = intent.getStringExtra("method");

            exportToSDCard(method);

            //Check online access
            sharedPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);
            // A null userId means no one is signed in, which skips the automatic online copy after
            // the export.
            String userId = sharedPreferences.getString("userId",null);
            if(null != userId & Common.checkNetworkConnection(getApplicationContext())) {
                // The empty method string suppresses the success toast in the backup callback,
                // while server errors and failures still show a toast.
                onlineBackup(userId,"");
            }
        }
        if ("importFromSdCard".equalsIgnoreCase(action)) {
            final String path = intent.getStringExtra("path");
            importFromSdCard(path);
        }
        if ("onlineBackup".equalsIgnoreCase(action)) {
            final String userId = intent.getStringExtra("userId");
            // "Manual" makes a successful backup response show "Online backup Finished ...".
            onlineBackup(userId,"Manual");
        }
        if ("onlineRestore".equalsIgnoreCase(action)) {
            final String userId = intent.getStringExtra("userId");
            onlineRestore(userId,"Manual");
        }
        if ("addToServer".equalsIgnoreCase(action)) {
            addEventToServer(intent);
        }
        if ("updateDataToServer".equalsIgnoreCase(action)) {
            updateEventToServer(intent);
        }
        if ("deleteDataFromServer".equalsIgnoreCase(action)) {
            deleteDataFromServer(intent);
        }
        if ("loginSyncUp".equalsIgnoreCase(action)) {
            String userId = intent.getStringExtra("userId");
            // The restore request is posted first, but onlineBackup reads the local table here on
            // the worker thread at once, without waiting for the restore response, so the uploaded
            // rows are those present now.
            onlineRestore(userId,"Manual");
            onlineBackup(userId,"Manual");
        }
        if ("updateFcmToken".equalsIgnoreCase(action)) {
            String userId = intent.getStringExtra("userId");
            String fcmToken = intent.getStringExtra("fcmToken");
            // Both values go to the server as one JSON object; the token is saved locally only
            // after a successful response.
            updateFcmTokenToServer(userId, fcmToken);
        }
    }

    /**
     * Assigned at the start of each contact import and used only to turn a month number into its
     * name.
     */
    Common common;
    /**
     * Walks every contact, asks the contacts provider for that contact's birthday rows and then
     * its anniversary rows, parses each date, looks up the contact's first phone number and
     * inserts one event per date. Events with a day or month of 0 are never inserted, and i counts
     * the inserts for the closing toast.
     */
    public void importFromContacts(String alarmFlag, String alarmTime){

        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        // As on the add form, the alarm day and month stay 0 when the alarm is off.
        boolean withAlarm = "Yes".equalsIgnoreCase(alarmFlag);
        // Computed once before the loop: when the table starts empty the duplicate check is
        // skipped for the whole run, including rows this run itself inserts.
        boolean isEventsAdded;
        Cursor cursor = dataBaseHelper.viewdata();
        if (cursor.getCount() > 0) {
            isEventsAdded = true;
        } else {
            isEventsAdded = false;
        }
        cursor.close();

        ContentResolver cr = getContentResolver();
        // A null projection returns all columns; the loop reads _ID, DISPLAY_NAME and
        // HAS_PHONE_NUMBER from it.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,null);

        // Counts inserted events only; skipped duplicates and unparsed dates are not counted.
        Integer i = 0;

        System.out.println("Inside Onclick");
        common = new Common();

        // With no contacts at all the loop and the toast are both skipped.
        if (cur.getCount() > 0) {
            System.out.println("cur.getCount() : " + cur.getCount());

            while (cur.moveToNext())
            {
                String id1 = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));	//Get the ID
                String name1= cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));   //Get the Name


                ContentResolver bd = getContentResolver();

                // Selects only Event rows of this contact whose type is birthday; the contact ID
                // is concatenated into the selection string rather than passed as an argument.
                Cursor bdc = bd.query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Event.START_DATE},
                        ContactsContract.Data.CONTACT_ID + " = " + id1 + " AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = " + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                        null, ContactsContract.Data.DISPLAY_NAME);

                if(bdc.getCount()>0) {
                    System.out.println("bdc.getCount() : " + bdc.getCount());

                    String occasion = "Birthday";
                    String monthName = "";
                    String birth_date = "";

                    while (bdc.moveToNext()) {
                        birth_date = bdc.getString(0);
                        // Splitting on "-" gives 3 parts for a full date and 4 parts for a date
                        // without a year, because the leading "--" yields two empty strings.
                        String[] birth_array = birth_date.split("-");
                        String dob = "";

                        int length = birth_array.length;
                        Log.i("birth date","Birth date while importing from contact : " + birth_date + " | Length : " + length);

                        //For birth date of format 1990-12-17 [Year-Month-Date]
                        int dayInt=0;
                        int monthInt=0;
                        // Example: "1990-12-17" splits to ["1990","12","17"]; the pre-decremented
                        // index reads 17 as the day, 12 as the month and 1990 as the year, giving
                        // dob "17-" + getMonth(12) + "-1990".
                        if (3 == length) {
                            dayInt = Integer.parseInt(birth_array[--length].trim());
                            monthInt = Integer.parseInt(birth_array[--length]);
                            monthName = common.getMonth(monthInt);
                            dob = dayInt + "-" + monthName + "-" + Integer.parseInt(birth_array[--length]);
                        }
                        //For birth date of format --12-17 [--Month-Date]
                        else if (4 == length || 2 == length) {
                            // Example: "--12-17" splits to ["","","12","17"], so the last two
                            // parts give day 17 and month 12 and dob has no year; the two leading
                            // empty parts are never read. Any other part count leaves day and
                            // month at 0.
                            dayInt = Integer.parseInt(birth_array[--length].trim());
                            monthInt = Integer.parseInt(birth_array[--length]);
                            dob = dayInt + "-" +common.getMonth(monthInt);
                        }

                        String cNumber = "";
                        // The provider stores HAS_PHONE_NUMBER as "1" or "0"; for a "1" the first
                        // phone row's data1 column, which holds the number, is taken and its
                        // spaces removed.
                        String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id1, null, null);

                            phones.moveToFirst();
                            cNumber = phones.getString(phones.getColumnIndex("data1"));
                            cNumber = cNumber.replaceAll(" ","");
                            phones.close();
                        }

                        System.out.println("Birthday date : " + birth_date + " Name : " + name1 + " Occasion :  " + occasion + " cNumber : " + cNumber + " Alarm flag : " + alarmFlag + " alarm time : " + alarmTime);

                        //Checking if event exist or not to avoid event duplication
                        if (isEventsAdded) {
                            // Duplicates are matched on occasion, name, day and month only, so the
                            // same person with a different birthday date is inserted again.
                            int countOfDuplicate = dataBaseHelper.eventCountForSyncingForContacts("Birthday", name1,dayInt,monthInt);
                            System.out.println("Birthday Count of Duplicate : " + countOfDuplicate);
                            if (countOfDuplicate == 0 && (dayInt !=0) && (monthInt!=0)) {
                                // The last two arguments store the SMS flag as "No" with empty SMS
                                // text for every imported event.
                                dataBaseHelper.addData(occasion, name1, dob, dayInt, monthInt, alarmFlag, withAlarm ? dayInt : 0, withAlarm ? monthInt : 0, alarmTime, cNumber,"No","");
                                i = i+1;
                            }
                        } else if ((dayInt !=0) && (monthInt!=0)) {
                            System.out.println("Birthday No event added : " + isEventsAdded);
                            dataBaseHelper.addData(occasion, name1, dob, dayInt, monthInt, alarmFlag, withAlarm ? dayInt : 0, withAlarm ? monthInt : 0, alarmTime, cNumber,"No","");
                            i = i+1;
                        }

                    }
                }
                bdc.close();


                // Same query as the birthday one with the anniversary type, so a contact can yield
                // events of both kinds.
                Cursor anc = bd.query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Event.START_DATE},
                        ContactsContract.Data.CONTACT_ID + " = " + id1 + " AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = " + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY,
                        null, ContactsContract.Data.DISPLAY_NAME);

                if(anc.getCount()>0) {
                    System.out.println("anc.getCount() : " + anc.getCount());
                    String occasion = "Anniversary";
                    String monthName = "";
                    String ani_date = "";

                    while (anc.moveToNext()) {
                        ani_date = anc.getString(0);
                        String[] ani_array = ani_date.split("-");
                        String doa = "";

                        int length = ani_array.length;

                        //For anniversary date of format 1990-12-17 [Year-Month-Date]
                        int dayInt=0;
                        int monthInt=0;
                        if (3 == length) {
                            // Parse errors are swallowed here; if the year fails after day and
                            // month parsed, doa stays empty while day and month are nonzero, so
                            // the event is still stored with an empty date text.
                            try {
                                dayInt = Integer.parseInt(ani_array[--length].trim());
                                monthInt = Integer.parseInt(ani_array[--length]);
                                monthName = common.getMonth(monthInt);
                                doa = dayInt + "-" + monthName + "-" + Integer.parseInt(ani_array[--length]);
                            } catch (Exception e) {
                            }
                        }
                        //For anniversary date of format --12-17 [--Month-Date]
                        else if (4 == length || 2 == length) {
                            // If the month part fails, monthInt stays 0 and the insert guard below
                            // skips the event.
                            try {
                                dayInt = Integer.parseInt(ani_array[--length].trim());
                                monthInt = Integer.parseInt(ani_array[--length]);
                                doa = dayInt + "-" + common.getMonth(monthInt);
                            } catch (Exception e) {
                            }
                        }

                        String cNumber = "";
                        String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id1, null, null);
                            phones.moveToFirst();
                            cNumber = phones.getString(phones.getColumnIndex("data1"));
                            cNumber = cNumber.replaceAll(" ","");
                            phones.close();
                        }

                        System.out.println("Anniversary date : " + ani_date + " Name : " + name1 + " Occasion :  " + occasion + " cNumber : " + cNumber + " Alarm flag : " + alarmFlag + " alarm time : " + alarmTime);

                        //Checking if event exist or not to avoid event duplication
                        if (isEventsAdded) {
                            int countOfDuplicate = dataBaseHelper.eventCountForSyncingForContacts("Anniversary", name1,dayInt,monthInt);
                            System.out.println("Birthday Count of Duplicate : " + countOfDuplicate);
                            // Inserts only when no event with the same occasion, name, day and
                            // month exists and both numbers are nonzero.
                            if (countOfDuplicate == 0 && (dayInt !=0) && (monthInt!=0)) {
                                dataBaseHelper.addData(occasion, name1, doa, dayInt, monthInt, alarmFlag, withAlarm ? dayInt : 0, withAlarm ? monthInt : 0, alarmTime, cNumber,"No","");
                                i = i+1;
                            }
                        } else if ((dayInt !=0) && (monthInt!=0)) {
                            System.out.println("Birthday No event added : " + isEventsAdded);
                            dataBaseHelper.addData(occasion, name1, doa, dayInt, monthInt, alarmFlag, withAlarm ? dayInt : 0, withAlarm ? monthInt : 0, alarmTime, cNumber,"No","");
                            i = i+1;
                        }
                    }
                }
                anc.close();
            }
            System.out.println("After Importing ...");
            // Chooses singular or plural: 0 or 1 gives "0 Event Imported" or "1 Event Imported", 2
            // gives "2 Events Imported".
            if(i < 2 ) {
                toastMessage = i + " Event Imported";
            }
            else {
                toastMessage = i + " Events Imported";
            }

            // The runnable reads the toastMessage field when the main thread runs it, not when it
            // is posted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackgroundService.this, toastMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
        cur.close();
    }

    /**
     * Writes every row of the event table as one line of twelve comma-joined columns to
     * BirthdayReminder/BR.txt on external storage, replacing the file's old contents. Column
     * values are not escaped, so only the last column may contain commas and still read back
     * correctly through importFromSdCard.
     */
    public void exportToSDCard(final String method){

        db = new DataBaseHelper(this);
        Cursor cursor = db.viewdata();
        // If the directory cannot be created, opening the writer below throws an IOException,
        // which is only printed.
        File myDirectory = new File(Environment.getExternalStorageDirectory(), "BirthdayReminder");

        if (!myDirectory.exists()) {
            myDirectory.mkdirs();
        }

        String path = Environment.getExternalStorageDirectory().getPath() + "/BirthdayReminder/BR.txt";
        System.out.println("path : " + path);
        File file = new File(path);

        try {
            // false opens the file in overwrite mode, so each export replaces the previous one
            // instead of adding to it.
            fw = new FileWriter(file.getAbsoluteFile(), false);
            bw = new BufferedWriter(fw);
            while (cursor.moveToNext()) {
                // String concatenation turns a null column into the text "null", which is what the
                // file then holds for that field.
                bw.append(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2)
                        + "," + cursor.getString(3) + "," + cursor.getString(4) + "," + cursor.getString(5)
                        + "," + cursor.getString(6) + "," + cursor.getString(7) + "," + cursor.getString(8)
                        + "," + cursor.getString(9) + "," + cursor.getString(10)+ "," + cursor.getString(11));

                bw.append("\n");
            }
            // Closing the BufferedWriter flushes it and closes the underlying FileWriter as well.
            bw.close();
            if("Manual".equalsIgnoreCase(method)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackgroundService.this, "Export Finished ...", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        cursor.close();
    }

    /**
     * Reads the chosen backup file line by line and inserts each line as an event unless an
     * identical one already exists. Rows before a bad line stay inserted, since nothing is rolled
     * back when the loop stops or throws.
     */
    public void importFromSdCard(String path){

        String csvFile = Environment.getExternalStorageDirectory().getPath() + "/BAR.csv";
        BufferedReader br = null;
        String line = "";
        String cvsSplitBy = ",";
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);

        try {
            br = new BufferedReader(new FileReader(path));
            Integer i = 0;
            String smsData="";
            // An empty file skips the loop, so the final toast shows whatever toastMessage already
            // held.
            while ((line = br.readLine()) != null) {

                String[] dataBackup = line.split(cvsSplitBy, 12); // the wish, last, keeps its commas

                System.out.println("Length : " + dataBackup.length);
                // Example: "Birthday,Ann,17-Dec,17,12,Yes,17,12,09:00,123,No,Hi, see you" gives 12
                // fields with the last being "Hi, see you"; a line with 11 fields has no SMS text,
                // and any other count stops the import.
                if(dataBackup.length == 11) {
                    smsData = "";
                }
                else if(dataBackup.length == 12) {
                    smsData = dataBackup[11];
                }
                else{
                    toastMessage = "Wrong file selected. Please select BAR.txt file.";
                    // After the break the toast below shows this message instead of a count.
                    break;
                }
                System.out.println(dataBackup[0] + " | " + dataBackup[1] + " | " + dataBackup[2] + " | " + dataBackup[4] + " | " + dataBackup[5] + " | " + dataBackup[6] + " | " + dataBackup[7] + " | " + dataBackup[8] + " | " + dataBackup[9] + " | " + dataBackup[10]);
                                // The duplicate check compares every column except the date text
                                // at index 2; a non-numeric day, month, alarm day or alarm month
                                // throws NumberFormatException, handled by the catch below.
                                int countOfDuplicate = dataBaseHelper.eventCountForSyncing(dataBackup[0], dataBackup[1],Integer.parseInt(dataBackup[3]),Integer.parseInt(dataBackup[4]),dataBackup[5],Integer.parseInt(dataBackup[6]),Integer.parseInt(dataBackup[7]),dataBackup[8],dataBackup[9],dataBackup[10],smsData);
                                System.out.println("Count of Duplicate : " + countOfDuplicate);
                                if (countOfDuplicate == 0) {
                                    dataBaseHelper.addData(dataBackup[0], dataBackup[1], dataBackup[2], Integer.parseInt(dataBackup[3]), Integer.parseInt(dataBackup[4]), dataBackup[5], Integer.parseInt(dataBackup[6]), Integer.parseInt(dataBackup[7]), dataBackup[8], dataBackup[9], dataBackup[10],smsData);
                                    i = i + 1;
                                }
                                // Rewritten after every line so the message always reflects the
                                // inserts so far.
                                if (i < 2) {
                                    toastMessage = i + " Event Imported";
                                } else {
                                    toastMessage = i + " Events Imported";
                                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackgroundService.this, toastMessage, Toast.LENGTH_LONG).show();
                }
            });
        }catch (FileNotFoundException e) {
            // Toasts must be shown from the main thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackgroundService.this,"Wrong file selected. Please select BAR.txt file.", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }catch (IOException | NumberFormatException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackgroundService.this,"Wrong file selected. Please select BAR.txt file.", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        } finally {
            // The reader is closed whether the loop finished, broke or threw.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns the whole event table into a JSON array, one object per row with the user's ID added,
     * and posts the upload to the main thread. An empty table still sends an empty array.
     */
    public void onlineBackup(final String userId, final String method){
        //Exporting all records for backup
        db = new DataBaseHelper(this);
        Cursor cursor = db.viewdata();
        try {
            JSONArray jsonArray = new JSONArray();
            while ((cursor.moveToNext())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put(Constant.col1, cursor.getString(0));
                jsonObject.put(Constant.col2, cursor.getString(1));
                jsonObject.put(Constant.col3, cursor.getString(2));
                // Day, month, alarm day and alarm month are sent as numbers, the other columns as
                // strings.
                jsonObject.put(Constant.col4, cursor.getInt(3));
                jsonObject.put(Constant.col5, cursor.getInt(4));
                jsonObject.put(Constant.col6, cursor.getString(5));
                jsonObject.put(Constant.col7, cursor.getInt(6));
                jsonObject.put(Constant.col8, cursor.getInt(7));
                jsonObject.put(Constant.col9, cursor.getString(8));
                jsonObject.put(Constant.col10, cursor.getString(9));
                jsonObject.put(Constant.col11, cursor.getString(10));
                jsonObject.put(Constant.col12, cursor.getString(11));
                jsonArray.put(jsonObject);
            }
            cursor.close();
            System.out.println(jsonArray.toString());
            // Starting the request on the main thread makes the response handler's callbacks run
            // there too, which is why they can show toasts directly; jsonArray is captured by the
            // runnable, so it must not be reassigned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        invokeWSForOnlineBacupAndAddNewEvent(jsonArray,method);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Posts the JSON array to the bronlinebackup endpoint with a 30 second response timeout. It
     * serves both the full backup and the single-event add, and only the "Manual" method makes a
     * successful reply show a toast.
     */
    public void invokeWSForOnlineBacupAndAddNewEvent(JSONArray jsonRequest, final String method)throws Exception{
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = new StringEntity(jsonRequest.toString());
        client.setResponseTimeout(30000);
        client.post(getApplicationContext(), Common.URL + "bronlinebackup", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A reply without a "status" or "msg" key throws JSONException, which is only
                    // printed.
                    if(response.getString("status").equalsIgnoreCase("success")){
                        if("Manual".equalsIgnoreCase(method)) {
                            Toast.makeText(BackgroundService.this, "Online backup Finished ...", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                // Network errors and non-2xx replies with a text body land here and always show
                // this toast.
                Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
            }

            // A failure without a body, or with a JSON body, comes here: it is handled the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
                onFailure(statusCode, headers, String.valueOf(res), error);
            }
        });
    }

    /**
     * Only posts the restore request to the main thread; the method argument is not read.
     */
    public void onlineRestore(final String userId, final String method){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    invokeWSToRestoreData(userId);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the user ID as the raw request body and expects a JSON array of events, which goes to
     * onlineDataRestore on the main thread.
     */
    public void invokeWSToRestoreData(String userId)throws Exception{

            AsyncHttpClient client = new AsyncHttpClient();
            StringEntity entity = new StringEntity(userId);
            client.post(getApplicationContext(), Common.URL + "bronlinerestore", entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        onlineDataRestore(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }

                // A failure without a body, or with a JSON body, comes here: it is handled the same way.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
                    onFailure(statusCode, headers, String.valueOf(res), error);
                }
            });
    }

    /**
     * Inserts each event from the server reply unless an event with the same occasion, name, day
     * and month already exists, then toasts the count. It runs on the main thread, so the database
     * writes happen there.
     */
    public void onlineDataRestore(JSONArray dataArray) {

        // This local variable is separate from the field, so a restore does not change the text a
        // pending import toast will show.
        String toastMessage = "";
        DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());

        Integer i = 0;
        try {
            for(int index=0;index<dataArray.length();index++) {
                JSONObject data = dataArray.getJSONObject(index);
                //Checking if event exist or not to avoid event duplication
                int countOfDuplicate = dataBaseHelper.eventCountForSyncingForContacts(data.getString("occasion"), data.getString("name"), data.getInt("day"), data.getInt("month"));
                if (countOfDuplicate == 0) {
                    dataBaseHelper.addData(data.getString("occasion"), data.getString("name"), data.getString("date"), data.getInt("day"), data.getInt("month"), data.getString("alarmFlag"), data.getInt("alarmDay"), data.getInt("alarmMonth"), data.getString("alarmTime"), data.getString("contactNo"), data.getString("smsFlag"), data.getString("smsData"));
                    i = i + 1;
                }
                // With an empty array this never runs, so the toast below is shown with empty
                // text.
                if (i < 2) {
                    toastMessage = i + " Event Imported";
                } else {
                    toastMessage = i + " Events Imported";
                }
            }
            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-element array from the intent extras for a newly added event; missing integer
     * extras default to 0. It reuses the backup endpoint with "AUTO", so a success is silent.
     */
    private void addEventToServer(Intent intent){
        try {
            JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", intent.getStringExtra("userId"));
                jsonObject.put(Constant.col1, intent.getStringExtra("eventText"));
                jsonObject.put(Constant.col2, intent.getStringExtra("name"));
                jsonObject.put(Constant.col3, intent.getStringExtra("date"));
                jsonObject.put(Constant.col4, intent.getIntExtra("birth_day",0));
                jsonObject.put(Constant.col5, intent.getIntExtra("birth_month",0));
                jsonObject.put(Constant.col6, intent.getStringExtra("alarmFlag"));
                jsonObject.put(Constant.col7, intent.getIntExtra("alarm_day",0));
                jsonObject.put(Constant.col8, intent.getIntExtra("alarm_month",0));
                jsonObject.put(Constant.col9, intent.getStringExtra("alarm_time"));
                jsonObject.put(Constant.col10, intent.getStringExtra("contactNo"));
                jsonObject.put(Constant.col11, intent.getStringExtra("SMSFlag"));
                jsonObject.put(Constant.col12, intent.getStringExtra("SMSData"));
                jsonArray.put(jsonObject);
            System.out.println(jsonArray.toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        invokeWSForOnlineBacupAndAddNewEvent(jsonArray,"AUTO");
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The intent's jsonData extra is sent unchanged; this service does not build or check it.
     */
    private void updateEventToServer(final Intent intent){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    invokeWSForUpdateEvent(intent.getStringExtra("jsonData"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A successful update is silent, a non-success status shows the server's msg, and failures are
     * ignored.
     */
    private void invokeWSForUpdateEvent(String jsonData)throws Exception{
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = new StringEntity(jsonData);
        client.post(getApplicationContext(), Common.URL + "brUpdateEvent", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
            }
        });
    }

    /**
     * Like the update, the jsonData extra is sent as is and the work is posted to the main thread.
     */
    private void deleteDataFromServer(final Intent intent){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    invokeWSForDeleteEvent(intent.getStringExtra("jsonData"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    private void invokeWSForDeleteEvent(String jsonData)throws Exception{
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = new StringEntity(jsonData);
        client.post(getApplicationContext(), Common.URL + "brDeleteEvent", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // Deletion success shows this same toast text.
                        Toast.makeText(BackgroundService.this, "Online Update Finished ...", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
            }
        });
    }

    /**
     * Posted to the main thread like the other requests so the response callbacks can use the main
     * looper.
     */
    private void updateFcmTokenToServer(final String userId, final String fcmToken){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    invokeWStoUpdateFcmToken(userId,fcmToken);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the token and user ID as one JSON object to updateBrFcmColumn.
     */
    public void invokeWStoUpdateFcmToken(final String userId, final String recentToken) throws Exception{
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("fcmToken",recentToken);
        paramsJson.put("userId",userId);
        StringEntity entity = new StringEntity(paramsJson.toString());
        client.post(getApplicationContext(),  Common.URL + "updateBrFcmColumn", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The token is saved in its own preferences file before the status is checked,
                    // so any JSON object reply stores it even when status is not "success".
                    SharedPreferences mPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder.fcmInstance", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("lastFcmToken",recentToken);
                    // commit writes synchronously and returns only after the value is stored.
                    editor.commit();

                    if(response.getString("status").equalsIgnoreCase("success")){
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // A failed request only logs, so lastFcmToken keeps its previous value.
                System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + responseBody + " error : " + error);
            }
        });
    }
}
