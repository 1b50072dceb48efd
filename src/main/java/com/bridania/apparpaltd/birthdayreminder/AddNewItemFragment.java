/*
 * Collects a new reminder event (birthday, anniversary or a custom event), with an optional alarm
 * and an optional SMS, and saves it. onCreateView binds the widgets, and onViewCreated then calls
 * addNewItem to attach every listener. The date and time pickers write formatted text into the
 * fields, and a hidden field keeps the raw 24-hour alarm time. The Add button checks the fields in
 * order and splits the "day-month" text into numbers. It then stores the event through
 * DataBaseHelper, handles events that fall on today and may send the event to the server through
 * BackgroundService, before returning to MainActivity. Contact numbers come from the system
 * contact picker, behind the READ_CONTACTS permission, and both the request and the picker are
 * started through the parent fragment.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

/**
 * Every widget field is null until onCreateView binds it, so the listeners in addNewItem can only
 * be attached after that, which onViewCreated does.
 */
public class AddNewItemFragment extends Fragment {
    private RadioGroup rdGroup;
    private RadioButton rdBtm;
    private RadioButton rdBtmBday;
    private RadioButton rdBtmAniversary;
    private Button btmAdd;

    private EditText textName;
    private EditText textDate;
    private EditText textAlarmDate;
    private EditText textAlarmTime;
    private EditText textContactNo;
    private EditText textSMSData;

    private ImageButton btmDate;
    private ImageButton btmAlarmDate;
    private ImageButton btmAlarmTime;
    private ImageButton btmSelectContactNo;

    private CheckBox checkBoxAlarm;
    private CheckBox checkBoxSMS;

    /**
     * Shared by the date listeners. Before a picker opens they hold a 0-based month for the
     * dialog. After onDate or onAlarmDate they hold a 1-based month, as passed to common.getMonth.
     */
    int year_x, month_x, day_x;
    /**
     * Captured once when the fragment object is built. The birth date picker opens on this date,
     * and the alarm picker takes its year from it.
     */
    final Calendar cal = Calendar.getInstance();
    static final int DIALOG_BIRTH_DATE = 0;
    static final int DIALOG_ALARM_DATE = 1;
    static final int DIALOG_ALARM_TIME = 2;

    DataBaseHelper myDbh;
    Common common;
    Context context;
    /**
     * Request code for the contact picker; onActivityResult acts only on this code.
     */
    static final int PICK_CONTACT = 11;

    private EditText textOtherEvent;
    private RadioButton rdBtmCustom;
    private CheckBox checkBoxYear;
    private ImageButton btmSelectMsg;

    /**
     * Holds the alarm time as raw "hour:minute" in 24-hour form without zero padding, e.g. "7:5".
     * The save path and currentDayAlarmHandling parse this field, while textAlarmTime only shows
     * the converted text.
     */
    private EditText textAlarmHiddenTime;

    /**
     * App-private preferences; the save path reads their "userId" entry to decide whether to send
     * the event to the server.
     */
    private SharedPreferences mSharedPreferences;

    protected ArrayList<CharSequence> selectedReceivers = new ArrayList<>();
    /**
     * Holds the wish last tapped in the wishes dialog until OK copies it into the SMS field.
     */
    protected String wishText = ""; // Store the text selected by the user

    private AdView mAdView;

    private Button btnFullscreenAd;

    /**
     * Request code for the READ_CONTACTS permission, matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10;

    /**
     * Static, so the count is shared by every instance of this fragment and lasts as long as the
     * class stays loaded. The contact field acts only on odd counts.
     */
    public static int presstextContactNoCount = 0;

    public AddNewItemFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_add_new_item, container, false);

        rdBtmBday = (RadioButton) view.findViewById(R.id.rdbtmbday);
        rdBtmAniversary = (RadioButton) view.findViewById(R.id.rdbtmaniversary);

        textName = (EditText) view.findViewById(R.id.textname);
        textDate = (EditText) view.findViewById(R.id.textdate);
        textAlarmDate = (EditText) view.findViewById(R.id.textAlarmDate);
        textAlarmTime = (EditText) view.findViewById(R.id.textAlarmTime);
        textContactNo = (EditText) view.findViewById(R.id.textContactNo);
        textSMSData = (EditText) view.findViewById(R.id.textSMSData);

        btmAdd = (Button) view.findViewById(R.id.btmadd);
        btmDate = (ImageButton) view.findViewById(R.id.btmDate);
        btmAlarmDate = (ImageButton) view.findViewById(R.id.btmAlarmDate);
        btmAlarmTime = (ImageButton) view.findViewById(R.id.btmAlarmTime);
        btmSelectContactNo = (ImageButton) view.findViewById(R.id.btmContactNo);

        rdGroup = (RadioGroup) view.findViewById(R.id.rdgroup);
        checkBoxAlarm = (CheckBox) view.findViewById(R.id.checkBoxAlarm);
        checkBoxSMS = (CheckBox) view.findViewById(R.id.checkBoxSMS);

        //Get the current date
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        // The host activity. The listeners use it for toasts, resources, the keyboard and the
        // database helper.
        context = this.getActivity();

        // A new helper is built each time the view is created; the save path calls addData on it.
        myDbh = new DataBaseHelper(context);

        common= new Common();

        // Every icon button starts with the normal tint; the alarm checkbox listener later swaps
        // the two alarm icons between normal and disabled tints.
        btmDate.setColorFilter(context.getResources().getColor(R.color.IconColor));
        btmAlarmDate.setColorFilter(context.getResources().getColor(R.color.IconColor));
        btmAlarmTime.setColorFilter(context.getResources().getColor(R.color.IconColor));
        btmSelectContactNo.setColorFilter(context.getResources().getColor(R.color.IconColor));

        textOtherEvent = (EditText) view.findViewById(R.id.textOtherEvent);
        rdBtmCustom = (RadioButton) view.findViewById(R.id.rdbtmCustomEvent);
        checkBoxYear = (CheckBox) view.findViewById(R.id.checkBoxYear);
        btmSelectMsg= (ImageButton) view.findViewById(R.id.btmSelectMsg);

        btmSelectMsg.setColorFilter(context.getResources().getColor(R.color.IconColor));

        textAlarmHiddenTime = (EditText) view.findViewById(R.id.textAlarmHiddenTime);

        // Same preferences file as the rest of the app uses for the stored userId.
        mSharedPreferences = getActivity().getSharedPreferences(
                "com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is passed on so the message and Add listeners can find the checked radio
        // button by its id.
        addNewItem(view);
    }

    /**
     * Attaches every listener: the pickers for birth date, alarm date and alarm time, contact
     * picking, the checkbox and radio toggles, the wishes dialog and the Add button that saves the
     * event.
     */
    public void addNewItem(final View view) {

        //Birth date picked
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            // When textview date field is touched open the date dialog
            public void onClick(View v) {
                // The picker gets its opening date and a "method" value through the arguments; the
                // chosen date comes back through onDate.
                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Bundle args = new Bundle();
                // Opens on cal's date, not on any birth date already in the field.
                args.putInt("year", cal.get(Calendar.YEAR));
                args.putInt("month", cal.get(Calendar.MONTH));
                args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
                args.putString("method", "birthDate");

                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(onDate);
                date.show(getFragmentManager(), "date picker");

                // Touching the EditText can raise the soft keyboard, so it is hidden while the
                // dialog is up.
                hideKeyboardFrom(context, v);
            }
        });

        //Birth date picked
        btmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            // When the date button is touched open the date dialog
            public void onClick(View v) {
                // Same flow as tapping the date field, but started from the icon button.
                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Bundle args = new Bundle();
                args.putInt("year", cal.get(Calendar.YEAR));
                args.putInt("month", cal.get(Calendar.MONTH));
                args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
                args.putCharSequence("method", "birthDate");

                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(onDate);
                date.show(getFragmentManager(), "date picker");

                hideKeyboardFrom(context, v);
            }
        });

        //Alarm date picked listener
        textAlarmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            // When textview date field is touched open the date dialog
            public void onClick(View v) {
                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Bundle args = new Bundle();

                // When a birth date is set, the alarm picker opens on that day and month in cal's
                // year; otherwise it opens on cal's date.
                String birthDate = textDate.getText().toString();
                if (birthDate == null||birthDate.equalsIgnoreCase("")){
                    year_x = cal.get(Calendar.YEAR);
                    month_x = cal.get(Calendar.MONTH);
                    day_x = cal.get(Calendar.DAY_OF_MONTH);

                }else{
                    // Index 0 is the day and index 1 the month text written by onDate. A year
                    // part, present when the year box was unchecked, is not read here.
                    String[] birth_arr = birthDate.split("-");

                    year_x = cal.get(Calendar.YEAR);
                    // getMonthInInt is treated as 1-based in this class (the save path compares it
                    // with Calendar.MONTH + 1), so one is taken off because the date picker
                    // expects a 0-based month.
                    month_x = common.getMonthInInt(birth_arr[1])-1;
                    day_x = Integer.parseInt(birth_arr[0]);
                }

                args.putInt("year", year_x);
                args.putInt("month", month_x);
                args.putInt("day", day_x);
                args.putCharSequence("method", "alarmDate");

                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(onAlarmDate);
                date.show(getFragmentManager(), "date picker");
            }
        });

        //Alarm date picked 'button' listener
        btmAlarmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            // When the alarm date button is touched open the date dialog
            public void onClick(View v) {
                // Same flow as tapping the alarm date field.
                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Bundle args = new Bundle();

                String birthDate = textDate.getText().toString();
                if (birthDate.equalsIgnoreCase("")||birthDate==null){
                    year_x = cal.get(Calendar.YEAR);
                    month_x = cal.get(Calendar.MONTH);
                    day_x = cal.get(Calendar.DAY_OF_MONTH);

                }else{
                    String[] birth_arr = birthDate.split("-");

                    year_x = cal.get(Calendar.YEAR);
                    month_x = common.getMonthInInt(birth_arr[1])-1;
                    day_x = Integer.parseInt(birth_arr[0]);
                }

                args.putInt("year", year_x);
                args.putInt("month", month_x);
                args.putInt("day", day_x);
                args.putCharSequence("method", "alarmDate");

                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(onAlarmDate);
                date.show(getFragmentManager(), "date picker");
            }
        });

        //Alarm time picked
        textAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            // When textview time field is touched open the time dialog
            public void onClick(View v) {
                // Shown with no arguments; the chosen time comes back through onTime, which fills
                // both the visible and the hidden time fields.
                TimePickerFragment time = new TimePickerFragment();

                // The listener to collect the captured data
                time.setCallBack(onTime);
                time.show(getFragmentManager(), "time picker");
            }
        });

        //Alarm time picked 'button' listener
        btmAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            // When the alarm time button is touched open the time dialog
            public void onClick(View v) {
                TimePickerFragment time = new TimePickerFragment();

                // The listener to collect the captured data
                time.setCallBack(onTime);
                time.show(getFragmentManager(), "time picker");
            }
        });

        //Contact no. listener
        textContactNo.setOnClickListener(new View.OnClickListener() {
            @Override
            // Every other tap on the field opens the contact picker
            public void onClick(View v) {

                // Taps 1, 3, 5 and so on ask for the permission or open the picker; taps 2, 4 and
                // so on do nothing.
                presstextContactNoCount++;

                if(presstextContactNoCount%2!=0) {

                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // Requested through the parent fragment, so the result is delivered to
                        // that fragment. onRequestPermissionsResult below opens the picker for
                        // this same code when the result reaches it.
                        getParentFragment().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                    } else {

                        Intent i = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        // Started from the parent fragment; onActivityResult below fills the
                        // contact field when the PICK_CONTACT result is passed to it.
                        getParentFragment().startActivityForResult(i, PICK_CONTACT);
                    }

                }
            }
        });

        //Contact no. 'button' listener
        btmSelectContactNo.setOnClickListener(new View.OnClickListener() {
            @Override
            // Open the contact picker, asking for the permission first if needed
            public void onClick(View v) {

                // Unlike the text field, the button acts on every tap.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                        getParentFragment().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                        // The callback method gets the result of the request.
                } else {

                    Intent i = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    getParentFragment().startActivityForResult(i, PICK_CONTACT);
                }
            }
        });

        //Alarm checkbox listener
        checkBoxAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Unchecking only disables the alarm fields and keeps their text. The save path
                // reads them only while this box is checked.
                if (isChecked) {
                    textAlarmDate.setEnabled(true);
                    textAlarmTime.setEnabled(true);
                    btmAlarmDate.setEnabled(true);
                    btmAlarmTime.setEnabled(true);

                    btmAlarmDate.setColorFilter(context.getResources().getColor(R.color.IconColor));
                    btmAlarmTime.setColorFilter(context.getResources().getColor(R.color.IconColor));
                } else {
                    textAlarmDate.setEnabled(false);
                    textAlarmTime.setEnabled(false);
                    btmAlarmDate.setEnabled(false);
                    btmAlarmTime.setEnabled(false);

                    btmAlarmDate.setColorFilter(context.getResources().getColor(R.color.IconDisableColor));
                    btmAlarmTime.setColorFilter(context.getResources().getColor(R.color.IconDisableColor));
                }
            }
        });

        //SMS checkbox listener
        checkBoxSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Only the hint changes here; the save path is what requires an SMS text while the
                // box is checked.
                if (isChecked) {
                    textSMSData.setHint("SMS Text");

                } else {

                    textSMSData.setHint("SMS Text(Optional)");
                }
            }
        });

        //Custom event radio button listener
        rdBtmCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // The custom event text field is shown only while the Custom option is checked; on
                // save its text replaces the label as the event name.
                if (isChecked) {
                    textOtherEvent.setVisibility(View.VISIBLE);

                } else {
                    textOtherEvent.setVisibility(View.GONE);
                }
            }
        });

        //Select msg button listener
        btmSelectMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            // Show the pre-defined wishes for the selected event
            public void onClick(View v) {
                // The event type is read from the checked button's label. "Custom" gets only a
                // toast, "Birthday" gets the birthday list, and any other label gets the
                // anniversary list.
                int selectedRdBtmId = rdGroup.getCheckedRadioButtonId();
                rdBtm = (RadioButton) view.findViewById(selectedRdBtmId);

                String event = rdBtm.getText().toString();

                if ("Custom".equalsIgnoreCase(event)){
                    Toast.makeText(getActivity(), "No text available for Custom events", Toast.LENGTH_LONG).show();

                } else if ("Birthday".equalsIgnoreCase(event)){
                    // Eleven birthday wishes read from string resources; the list order is the
                    // order shown in the dialog.
                    final CharSequence[] receivers = {getString(R.string.Birthday_1), getString(R.string.Birthday_2), getString(R.string.Birthday_3),
                            getString(R.string.Birthday_4), getString(R.string.Birthday_5), getString(R.string.Birthday_6),
                            getString(R.string.Birthday_7),getString(R.string.Birthday_8), getString(R.string.Birthday_9),
                            getString(R.string.Birthday_10), getString(R.string.Birthday_11)
                    };
                    showSelectReceiversDialog(event, receivers);

                } else {
                    // Ten anniversary wishes, used for every label other than Custom and Birthday.
                    final CharSequence[] receivers = {getString(R.string.Anniversary_1), getString(R.string.Anniversary_2), getString(R.string.Anniversary_3),
                            getString(R.string.Anniversary_4), getString(R.string.Anniversary_5), getString(R.string.Anniversary_6),
                            getString(R.string.Anniversary_7),getString(R.string.Anniversary_8), getString(R.string.Anniversary_9),
                            getString(R.string.Anniversary_10)
                    };
                    showSelectReceiversDialog(event, receivers);
                }
            }
        });

        // Saves the form. It checks the required fields, then the alarm and SMS parts, stores the
        // row, raises today's notification or alarm if the dates match, may send the event to the
        // server and returns to MainActivity.
        btmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //display selected values
                int selectedRdBtmId = rdGroup.getCheckedRadioButtonId();
                rdBtm = (RadioButton) view.findViewById(selectedRdBtmId);

                // For a custom event the typed text becomes the event name, so a blank custom text
                // stops the save at the first check.
                String eventText = rdBtm.getText().toString();
                if("Custom".equalsIgnoreCase(eventText)) {
                    eventText = textOtherEvent.getText().toString();
                }

                String name = textName.getText().toString();
                String date = textDate.getText().toString();

                // When the alarm box is unchecked these keep 0, 0 and "" and are stored that way.
                // A day of 0 never equals a day of the month, so no alarm is scheduled for today.
                String alarmFlag = "";
                int alarm_day = 0;
                int alarm_month = 0;
                String alarm_time = "";

                String contactNo = textContactNo.getText().toString();
                String SMSData = textSMSData.getText().toString();

                String SMSFlag;

                // alarmCheck gates the SMS step and smsCheck gates the save, so each failed check
                // shows one toast and nothing is stored.
                Boolean alarmCheck = true;
                Boolean smsCheck = true;

                //--------------------Check if a field is blank--------------------

                if(eventText.equalsIgnoreCase("")||eventText==null){
                    // The checks run in order and stop at the first blank field.
                    Toast.makeText(context,"Custom event cannot be blank",Toast.LENGTH_SHORT).show();

                } else if(name .equalsIgnoreCase("")||name ==null){
                    Toast.makeText(context,"Name cannot be blank",Toast.LENGTH_SHORT).show();

                } else if(date.equalsIgnoreCase("")||date ==null){
                    Toast.makeText(context,"Birth date cannot be blank",Toast.LENGTH_SHORT).show();

                } else {

                    //--------------------Check Alarm Option--------------------

                    if(checkBoxAlarm.isChecked()) {

                        // The alarm and SMS flags are stored as the text "Yes" or "No".
                        alarmFlag = "Yes";

                        //Alarm Date
                        String alarm_date = textAlarmDate.getText().toString();

                        if (alarm_date.equalsIgnoreCase("") || alarm_date == null) {
                            Toast.makeText(context, "Alarm Date cannot be blank", Toast.LENGTH_SHORT).show();
                            alarmCheck = false;

                        } else {

                            // Unlike the picker listeners, the month is kept 1-based here, to
                            // match the Calendar.MONTH + 1 test after the save.
                            String[] alarm_arr = alarm_date.split("-");
                            alarm_day = Integer.parseInt(alarm_arr[0]);
                            alarm_month = common.getMonthInInt(alarm_arr[1]);
                        }

                        //Alarm time
                        alarm_time = textAlarmHiddenTime.getText().toString();

                        // The time is read from the hidden raw field. It is checked only when the
                        // alarm date passed, so at most one alarm toast is shown.
                        if (alarmCheck && (alarm_time.equalsIgnoreCase("") || alarm_time == null)) {
                            Toast.makeText(context, "Alarm Time cannot be blank", Toast.LENGTH_SHORT).show();
                            alarmCheck = false;
                        }
                    } else {
                        alarmFlag = "No";
                    }

                    //--------------------Check SMS Option--------------------

                    if(alarmCheck) {

                        if(checkBoxSMS.isChecked()) {
                            // SMSFlag is assigned only inside the alarmCheck branch, so it has a
                            // value on every path that reaches addData.
                            SMSFlag = "Yes";

                            if (contactNo.equalsIgnoreCase("") || contactNo == null) {
                                Toast.makeText(context, "Contact no cannot be blank", Toast.LENGTH_SHORT).show();
                                smsCheck = false;
                            }

                            // The SMS text is checked only after the contact number, so a blank
                            // number hides a blank text.
                            if (smsCheck){

                                if(SMSData.equalsIgnoreCase("")||SMSData==null){
                                    Toast.makeText(context,"SMS data cannot be blank",Toast.LENGTH_SHORT).show();
                                    smsCheck=false;
                                }
                            }

                        }else{
                            SMSFlag = "No";
                        }
                        
                        //--------------------Add Data To Event List--------------------
                        
                        if (smsCheck) {

                            //Split date into day and month
                            String[] birth_arr = date.split("-");

                            // The day and month are parsed again from the birth date text for the
                            // numeric columns. Any year part is ignored, while the full text is
                            // stored as it is in the date column.
                            int birth_day = Integer.parseInt(birth_arr[0]);
                            int birth_month = common.getMonthInInt(birth_arr[1]);

                            // addData receives both the original date text and the parsed numbers.
                            // Its boolean result decides whether anything after the save happens.
                            boolean flag = myDbh.addData(eventText, name, date, birth_day, birth_month, alarmFlag, alarm_day, alarm_month, alarm_time, contactNo, SMSFlag, SMSData);

                            if (flag) {

                                Toast.makeText(context, "Event Added", Toast.LENGTH_SHORT).show();

                                //--------------------Check For Current Day--------------------

                                Calendar calendar = Calendar.getInstance();
                                // Set to the current time. Calendar.MONTH is 0-based, hence the +
                                // 1 in both comparisons below.
                                calendar.setTimeInMillis(new GregorianCalendar().getTimeInMillis());

                                // An event dated today gets a notification at once, with smsStatus
                                // "No".
                                if ((birth_day == calendar.get(Calendar.DAY_OF_MONTH))&&(birth_month== calendar.get(Calendar.MONTH)+1)) {
                                    currentDayNotificationHandling(name, eventText, "No", contactNo, SMSData);
                                }

                                // An alarm dated today is handed to currentDayAlarmHandling, which
                                // schedules it only if its time has not yet passed.
                                if ((alarm_day == calendar.get(Calendar.DAY_OF_MONTH))&&(alarm_month== calendar.get(Calendar.MONTH)+1)) {
                                    currentDayAlarmHandling(name, eventText, contactNo, SMSData, alarm_time, "No");
                                }

                                //--------------------Add event to server--------------------

                                String userId = mSharedPreferences.getString("userId",null);

                                // Sends the event only when a userId is stored, the event text is
                                // Birthday or Anniversary ignoring case, and the network is
                                // available. Custom events therefore stay local.
                                if (userId != null & ("Birthday".equalsIgnoreCase(eventText)|"Anniversary".equalsIgnoreCase(eventText))&Common.isNetworkAvailable(getActivity())) { //If user has registered on server

                                    final Intent intent = new Intent(getActivity(), BackgroundService.class);
                                    // The service gets the "addToServer" action, the userId and
                                    // the same values that were passed to addData.
                                    intent.setAction("addToServer");
                                    intent.putExtra("userId",userId);
                                    intent.putExtra("eventText", eventText);
                                    intent.putExtra("name", name);
                                    intent.putExtra("date", date);

                                    intent.putExtra("birth_day", birth_day);
                                    intent.putExtra("birth_month", birth_month);

                                    intent.putExtra("alarmFlag", alarmFlag);

                                    intent.putExtra("alarm_day", alarm_day);
                                    intent.putExtra("alarm_month", alarm_month);
                                    intent.putExtra("alarm_time",alarm_time);

                                    intent.putExtra("contactNo", contactNo);

                                    intent.putExtra("SMSFlag", SMSFlag);
                                    intent.putExtra("SMSData", SMSData);

                                    getActivity().startService(intent);

                                }

                                // CLEAR_TOP brings an existing MainActivity in the task to the
                                // front and finishes the activities above it. MainActivity
                                // receives AddNewItemFlag as 0.
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("AddNewItemFlag", 0);
                                startActivity(intent);

                            } else {
                                // No navigation happens on failure, so the form stays filled in
                                // for another try.
                                Toast.makeText(context, "Event not added", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the contacts request code is handled; other codes are ignored after the super call.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A grant opens the picker right away. An empty result array, as from a
                    // cancelled request, falls to the denial toast.
                    Intent i = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    getParentFragment().startActivityForResult(i, PICK_CONTACT);

                } else {

                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Holds the numbers already listed, with spaces removed, in the order they were added.
        final LinkedHashSet<String> check_duplicate = new LinkedHashSet<String>();

        switch (reqCode) {
            case (PICK_CONTACT):
                // resultCode is not read; a result without data, as from a cancelled pick, changes
                // nothing.
                if (data != null){

                    Uri contactData = data.getData();
                    // The last path segment of the picked contact URI is the contact ID, which
                    // selects that contact's rows in the phone table.
                    String id = contactData.getLastPathSegment();
                    Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);

                    // Column positions are looked up once and then reused for every row.
                    int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneType = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

                    // With several phone rows, the numbers are listed as "label: number" after
                    // removing duplicates.
                    if (c.getCount() > 1){

                        List<String> numbers = new ArrayList();

                        if (c.moveToFirst()) {

                            while (!c.isAfterLast()) {

                                // Label text from the platform for the row's numeric phone type,
                                // used only for display in the list.
                                String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), c.getInt(phoneType), "");

                                String MSISDN = c.getString(phoneIdx);

                                System.out.println("Before MSISDN  :" + MSISDN);
                                // Spaces are removed so that, for example, "555 1234" and
                                // "5551234" count as one number.
                                MSISDN = MSISDN.replaceAll(" ", "");
                                System.out.println("After MSISDN  :" + MSISDN);

                                // add returns false for a number already seen, so repeats are
                                // skipped and the first label wins.
                                if (check_duplicate.add(MSISDN)) {
                                    String number = type + ": " + MSISDN;
                                    System.out.println("number  :" + number);
                                    numbers.add(number);
                                }
                                c.moveToNext();
                            }


                            final CharSequence[] finalNumbers = numbers.toArray(new CharSequence[numbers.size()]);

                            // If removing duplicates leaves one number, it is filled in directly
                            // without a dialog.
                            if (finalNumbers.length == 1) {
                                String number = (String) finalNumbers[0];

                                // For "Mobile: 5551234" the colon is at index 6, so substring(8)
                                // gives "5551234".
                                int index = number.indexOf(":");

                                // Strip the "type: " label in front of the number
                                number = number.substring(index + 2);

                                textContactNo.setText(number);
                            } else {
                                // The dialog lists the numbers; the one tapped has its label
                                // stripped the same way before it fills the contact field.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Select");
                                builder.setItems(finalNumbers, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {

                                        String number = (String) finalNumbers[item];

                                        int index = number.indexOf(":");

                                        // Strip the "type: " label in front of the number
                                        number = number.substring(index + 2);

                                        textContactNo.setText(number);
                                    }
                                });

                                AlertDialog alert = builder.create();
                                // Ties the dialog to the host activity.
                                alert.setOwnerActivity(getActivity());
                                alert.show();
                            }
                        }
                        else {
                            System.out.println("No Contact no found");
                        }
                    }
                    else if (c.getCount() == 1) {
                        // A single phone row: the contact ID and the has-phone flag are read from
                        // that row.
                        if (c.moveToFirst()) {

                            String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            if (hasPhone.equalsIgnoreCase("1")) {
                                // Queries the phone rows again for the same ID and takes the first
                                // row's "data1" column, which holds the number for phone rows.
                                // Spaces are not removed on this path.
                                Cursor phones = getActivity().getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                + " = " + id, null, null);

                                phones.moveToFirst();
                                String cNumber = phones.getString(phones.getColumnIndex("data1"));
                                textContactNo.setText(cNumber);
                                phones.close();
                            }
                        }
                    }
                    // The cursor is closed for every row count, zero included; with zero rows the
                    // contact field is left as it was.
                    c.close();
                }
                break;
        }
    }

    /**
     * Posts an immediate notification for an event that falls on today. Tapping it opens
     * MoreInfoNotification with the event details.
     */
    public void currentDayNotificationHandling(String name, String occasion, String smsStatus, String contactNo, String smsData){

        Random random = new Random();
        // nextInt covers the whole int range, so the sum can wrap around and the 210 offset does
        // not reserve a range. The id only keeps separate calls from likely sharing a
        // notification.
        int notiID = random.nextInt() + 210;

        Intent mreInfoIntent = new Intent(getActivity(),MoreInfoNotification.class);

        mreInfoIntent.putExtra("name", name);
        mreInfoIntent.putExtra("occasion", occasion);
        mreInfoIntent.putExtra("smsStatus", smsStatus);
        mreInfoIntent.putExtra("contactNo", contactNo);
        mreInfoIntent.putExtra("smsData", smsData);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MoreInfoNotification at the top instead of
        // stacking a second one.
        mreInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // addParentStack adds the parent activities declared for MoreInfoNotification in the
        // manifest, so Back from it goes up to those rather than out of the app.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getActivity());
        taskStackBuilder.addParentStack(MoreInfoNotification.class);
        taskStackBuilder.addNextIntent(mreInfoIntent);

        // Using notiID as the request code keeps each notification's pending intent separate.
        // FLAG_UPDATE_CURRENT replaces the extras if a matching one exists.
        PendingIntent pendingIntent =
                taskStackBuilder.getPendingIntent(notiID, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification

        createNotificationChannel();

        // The channel is created just before this. On API 26 and later, a notification posted to a
        // channel that does not exist is not shown.
        NotificationCompat.Builder mBuilder =

                new NotificationCompat.Builder(getActivity(),getString(R.string.channel_id))
                        .setContentTitle(name+"'s "+occasion)
                        .setContentText("Hello! Its "+name+"'s "+occasion+" today.")
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        // Set the notification icon

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // API 21 and later get the separate small icon, the launcher bitmap as large icon and
            // an accent color.
            mBuilder.setSmallIcon(R.drawable.icon2);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            mBuilder.setLargeIcon(icon);

            mBuilder.setColor(getResources().getColor(R.color.IconColor));

        }else{

            // Older versions use the launcher icon as the small icon.
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        }

        // NotificationManagerCompat posts through the platform manager for the running API level.
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(getActivity());

        // notificationID allows you to update the notification later on.
        notificationManager.notify(notiID, mBuilder.build());
    }

    /**
     * The annotation only quiets the API level check at build time; the SDK_INT test is what keeps
     * older devices from running these calls.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            String CHANNEL_ID= getString(R.string.channel_id);
            // Default importance; per the comment above, this cannot be changed by code once the
            // channel exists.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Schedules an alarm for later today. The time is "hour:minute" text from the hidden field,
     * and sendSMSAutoFlag is passed on unchanged.
     */
    public void currentDayAlarmHandling(String name, String occasion, String contactNo, String smsData, String time, String sendSMSAutoFlag){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new GregorianCalendar().getTimeInMillis());

        // For "19:5" this gives hour 19 and minute 5, i.e. 19:05 today.
        String[] time_arr = time.split(":");
        int hour = Integer.parseInt(time_arr[0]);
        int minute = Integer.parseInt(time_arr[1]);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // Current time minus the alarm time, so a negative value means the alarm is still ahead;
        // e.g. at 18:30 an alarm at 19:05 gives about minus 35 minutes.
        Long difference = new GregorianCalendar().getTimeInMillis() - calendar.getTimeInMillis();

        // Only schedule the alarm if its time today has not passed yet
        if (difference <= 0) {

            Random random = new Random();
            // Same random id scheme as the notification, with a 220 offset.
            int notiID = random.nextInt() + 220;

            // The receiver is given only the hour and minute, not a date, along with the event
            // details and the id.
            AlarmSchedularReciever alarmSchedularReciever = new AlarmSchedularReciever();
            alarmSchedularReciever.setAlarm(getActivity(), name, occasion, contactNo, smsData, hour, minute, notiID, sendSMSAutoFlag);
        }
    }

    /**
     * Static, so any caller with a context can use it; the soft keyboard tied to the view's window
     * is hidden.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search action is hidden while this form is shown.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a dialog with a list of options of pre-defined text
     */
    protected void showSelectReceiversDialog(String event, final CharSequence[] receivers) {

        // Check which checkboxes should be preset
        boolean[] checkedReceivers = new boolean[receivers.length];

        // The index shown as selected when the dialog opens: the first wish.
        int checkedReceiver=0;

        // Marks each wish that is already in selectedReceivers.
        int count = receivers.length;
        for (int i = 0; i < count; i++) {
            checkedReceivers[i] = selectedReceivers.contains(receivers[i]);
        }

        // A tap only records the wish; nothing is written to the SMS field until OK.
        DialogInterface.OnClickListener receiversDialogListeners = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                wishText = receivers[which].toString();
            }
        };

        // The first wish is shown selected, so it is the one taken until another is tapped.
        wishText = receivers[checkedReceiver].toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is not cancelable, so only OK or Cancel closes it. OK copies the selected
        // wish, trimmed, into the SMS field.
        builder.setTitle(event + " Wishes")
                .setSingleChoiceItems(receivers, checkedReceiver, receiversDialogListeners)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        textSMSData.setText(wishText.trim());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel leaves the SMS field as it was; wishText keeps the last tap until the
                    // dialog is opened again and resets it.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Receives the birth date from the picker and also pre-fills the alarm date and time from it.
     */
    DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year_x = selectedYear;
            // The picker month is 0-based; e.g. picking March gives selectedMonth 2, so month_x
            // becomes 3 for common.getMonth.
            month_x = selectedMonth + 1;
            day_x = selectedDay;

            // A checked year box stores only "day-month"; otherwise the year is appended as a
            // third part, which the save path and alarm picker do not parse.
            if(checkBoxYear.isChecked())
                textDate.setText(day_x + "-" + common.getMonth(month_x));
            else
                textDate.setText(day_x + "-" + common.getMonth(month_x) + "-" + year_x);

            // The alarm date defaults to the same day and month as the event.
            textAlarmDate.setText(day_x + "-" + common.getMonth(month_x));
            // The alarm time is reset to midnight as raw "0:0" in the hidden field, and the
            // visible field gets its converted text.
            textAlarmHiddenTime.setText("0:0");
            textAlarmTime.setText(Common.convertTime("0:0"));

        }
    };

    /**
     * Receives the alarm date; only the day and month are written, so the chosen year has no
     * effect on what is saved.
     */
    DatePickerDialog.OnDateSetListener onAlarmDate = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year_x = selectedYear;
            month_x = selectedMonth + 1;
            day_x = selectedDay;

            textAlarmDate.setText(day_x + "-" + common.getMonth(month_x));

        }
    };

    /**
     * Receives the alarm time and writes it in both forms.
     */
    TimePickerDialog.OnTimeSetListener onTime = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Stored unpadded, e.g. 19:05 becomes "19:5", which currentDayAlarmHandling later
            // splits back into 19 and 5.
            textAlarmHiddenTime.setText(hourOfDay +":"+ minute);
            textAlarmTime.setText(Common.convertTime(hourOfDay +":"+ minute));
        }
    };

}
