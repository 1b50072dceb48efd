/*
 * Edits one saved reminder event that arrives as extras on the launching Intent. onCreate binds
 * the views, then populateData fills the form from the extras and keeps those values in a BirthDto
 * as the record being replaced; it then calls updateData, which attaches every listener and hands
 * that record to the save handler. Date and time pickers are built by onCreateDialog, and their
 * listeners write formatted text back into the fields. globalBirthDate holds the last date entered
 * so the year checkbox can drop or restore the year. On save, the fields are checked in order and
 * the database row is updated; for birthdays and anniversaries the old and new values are also
 * sent as JSON to BackgroundService, and the screen then returns to MainActivity.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields and picker values below are shared by all the listeners attached in updateData,
 * so each listener reads whatever the others last wrote.
 */
public class Update extends AppCompatActivity {

  private EditText textName, textDate, textAlarmDate, textSMSData, textContactNo, textCustomEvent;
  /**
   * textAlarmTime holds the display form of the alarm time; textAlarmTimeHidden holds the raw
   * "hour:minute" text, which is what gets saved.
   */
  private EditText textAlarmTime, textAlarmTimeHidden;
  private Button btmUpdate, btmCancel;
  private ImageButton btmDate, btmAlarmDate, btmAlarmTime, btmSelectContactNo, btmSelectMsg;
  private RadioGroup rdGroup;
  private RadioButton rdBtm;
  private RadioButton rdBtmBday;
  private RadioButton rdBtmAniversary;
  private RadioButton rdBtmCustom;
  private CheckBox checkBoxAlarm, checkBoxSMS, checkBoxYear;
  /**
   * Scratch values for the pickers: onCreateDialog sets them before building a dialog, and the
   * date listeners overwrite them. month_x is 0-based when handed to a DatePickerDialog but
   * 1-based after onDateSet adds 1.
   */
  int year_x, month_x, day_x, hour_x, minute_x;
  /**
   * Dialog ids passed to showDialog and dispatched in onCreateDialog.
   */
  static final int DIALOG_BIRTH_DATE = 0;
  static final int DIALOG_ALARM_DATE = 1;
  static final int DIALOG_ALARM_TIME = 2;
  /**
   * Captured once when the activity is created, so every "today" fallback uses that moment, not
   * the moment a picker opens.
   */
  final Calendar cal = Calendar.getInstance();
  DataBaseHelper myDbh;
  Common common;
  private AdView mAdView;

  /**
   * Snapshot of the event as it was when the screen opened; it reaches the save handler as oldData
   * so the database update and the server payload can refer to the previous values.
   */
  BirthDto dto;

  /**
   * Private preferences file read for the ad flags and for the stored userId used by server sync.
   */
  SharedPreferences sharedPreferences = null;

  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update);
    sharedPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);

    mAdView = (AdView) findViewById(R.id.adViewUpdate);

    // The banner becomes visible only after an ad loads and is set to GONE on failure, so a failed
    // request leaves no empty space.
    mAdView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        mAdView.setVisibility(View.VISIBLE);
        System.out.println("Inside onAdLoaded");
      }

      @Override
      public void onAdFailedToLoad(int error) {
        mAdView.setVisibility(View.GONE);
        System.out.println("Inside onAdFailedToLoad");
      }
    });
    // Only isAddFree decides whether an ad is requested; isPremium is read here just for the log
    // line.
    Boolean isAddFree = sharedPreferences.getBoolean("isAddFree", false);
    Boolean isPremium = sharedPreferences.getBoolean("isPremium", false);
    if (isAddFree) {
      System.out.println("AddRemove Update Act, Add not showing. isAddFree : " + isAddFree + " | isPremium : " + isPremium);
    } else {
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }

    // setStatusBarColor exists only from API 21, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(this.getResources().getColor(R.color.BarkCyan));
    }

    rdBtmBday = (RadioButton) findViewById(R.id.rdbtmbday);
    rdBtmAniversary = (RadioButton) findViewById(R.id.rdbtmaniversary);
    rdBtmCustom = (RadioButton) findViewById(R.id.rdbtmCustomEvent);
    textName = (EditText) findViewById(R.id.textname);
    textDate = (EditText) findViewById(R.id.textdate);
    textAlarmDate = (EditText) findViewById(R.id.textAlarmDate);
    textAlarmTime = (EditText) findViewById(R.id.textAlarmTime);
    textContactNo = (EditText) findViewById(R.id.textContactNo);
    textSMSData = (EditText) findViewById(R.id.textSMSData);
    textCustomEvent = (EditText) findViewById(R.id.textCustomEvent);
    btmUpdate = (Button) findViewById(R.id.btmUpdate);
    btmDate = (ImageButton) findViewById(R.id.btmDate);
    btmAlarmDate = (ImageButton) findViewById(R.id.btmAlarmDate);
    btmAlarmTime = (ImageButton) findViewById(R.id.btmAlarmTime);
    btmCancel = (Button) findViewById(R.id.btmCancel);
    btmSelectContactNo = (ImageButton) findViewById(R.id.btmContactNo);
    rdGroup = (RadioGroup) findViewById(R.id.rdgroup);
    checkBoxAlarm = (CheckBox) findViewById(R.id.checkBoxAlarm);
    checkBoxSMS = (CheckBox) findViewById(R.id.checkBoxSMS);
    checkBoxYear = (CheckBox) findViewById(R.id.checkBoxYear);

    // Starts the picker values at today's date until a dialog seeds them from the form.
    year_x = cal.get(Calendar.YEAR);
    month_x = cal.get(Calendar.MONTH);
    day_x = cal.get(Calendar.DAY_OF_MONTH);
    myDbh = new DataBaseHelper(this);
    common = new Common();

    btmDate.setColorFilter(getResources().getColor(R.color.IconColor));
    btmAlarmDate.setColorFilter(getResources().getColor(R.color.IconColor));
    btmAlarmTime.setColorFilter(getResources().getColor(R.color.IconColor));
    btmSelectContactNo.setColorFilter(getResources().getColor(R.color.IconColor));
    btmSelectMsg = (ImageButton) findViewById(R.id.btmSelectMsg);
    btmSelectMsg.setColorFilter(getResources().getColor(R.color.IconColor));
    textAlarmTimeHidden = (EditText) findViewById(R.id.textAlarmTimeHidden);

    // The up arrow arrives as android.R.id.home in onOptionsItemSelected and behaves like Back.
    getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    // Must run after every findViewById above, because populateData writes into these views and
    // then attaches their listeners.
    populateData();

  }

  // Method to populate data as per selection
  public void populateData() {

    dto = new BirthDto();
    Common common = new Common();
    Intent intent = getIntent();
    String occasion = intent.getStringExtra("occasion");
    String name = intent.getStringExtra("name");
    String birth_Date = intent.getStringExtra("birth_Date");
    globalBirthDate = birth_Date;
    String alarm_Flag = intent.getStringExtra("alarm_Flag");
    String alarm_Date = intent.getStringExtra("alarm_Date");
    // Both default to 0 when the extra is absent.
    int alarm_day = intent.getIntExtra("alarm_day", 0);
    int alarm_month = intent.getIntExtra("alarm_month", 0);
    String alarm_Time = intent.getStringExtra("alarm_Time");
    String contact_no = intent.getStringExtra("contactNo");
    String sms_flag = intent.getStringExtra("smsFlag");
    String sms_data = intent.getStringExtra("smsData");

    dto.setOccasion(occasion);
    dto.setName(name);
    dto.setBirthDate(birth_Date);
    dto.setAlarmFlag(alarm_Flag);
    dto.setAlarmDay(alarm_day);
    dto.setAlarmMonth(alarm_month);
    dto.setAlarmTime(alarm_Time);
    dto.setContactNo(contact_no);
    dto.setSmsFlag(sms_flag);
    dto.setSmsData(sms_data);
    dto.setActivity("com.bridania.apparpaltd.birthdayreminder.Detail");

    // Occasions are matched case-insensitively; anything other than Birthday or Anniversary
    // selects Custom and shows the occasion text in the custom field.
    if ("Birthday".equalsIgnoreCase(occasion)) {
      rdBtmBday.setChecked(true);
    } else if ("Anniversary".equalsIgnoreCase(occasion)) {
      rdBtmAniversary.setChecked(true);
    } else {
      rdBtmCustom.setChecked(true);
      textCustomEvent.setVisibility(View.VISIBLE);
      textCustomEvent.setText(occasion);
    }
    textName.setText(name);

    // Dates are "day-month" or "day-month-year". Three dash-separated parts mean a year is
    // present, so the box that hides the year is left unchecked; two parts check it.
    if (birth_Date.split("-").length > 2) {
      checkBoxYear.setChecked(false);
    } else {
      checkBoxYear.setChecked(true);
    }
    textDate.setText(birth_Date);

    // With the alarm on, the day and month are rebuilt into display text, and the time goes raw
    // into the hidden field and converted into the visible one. With it off, the fields are
    // cleared and disabled and the icons greyed until the alarm checkbox listener enables them
    // again.
    if ("Yes".equalsIgnoreCase(alarm_Flag)) {
      checkBoxAlarm.setChecked(true);
      textAlarmDate.setText(alarm_day + "-" + common.getMonth(alarm_month));
      textAlarmTimeHidden.setText(alarm_Time);
      textAlarmTime.setText(Common.convertTime(alarm_Time));
    } else {
      checkBoxAlarm.setChecked(false);
      textAlarmDate.setText("");
      textAlarmDate.setEnabled(false);
      textAlarmTime.setText("");
      textAlarmTime.setEnabled(false);
      btmAlarmDate.setEnabled(false);
      btmAlarmTime.setEnabled(false);
      btmAlarmDate.setColorFilter(getResources().getColor(R.color.IconDisableColor));
      btmAlarmTime.setColorFilter(getResources().getColor(R.color.IconDisableColor));
      textAlarmTimeHidden.setText("");
    }
    textContactNo.setText(contact_no);
    if ("Yes".equalsIgnoreCase(sms_flag)) {
      checkBoxSMS.setChecked(true);
    } else {
      checkBoxSMS.setChecked(false);
    }
    textSMSData.setText(sms_data);
    // Listeners are attached only after the fields are filled, so the setChecked calls above do
    // not fire the year, alarm or custom-event listeners.
    updateData(dto);
  }

  // Method to update details
  public void updateData(final BirthDto oldData) {

    // The date field and its icon both open the event date picker. The keyboard is hidden because
    // tapping an EditText may bring it up.
    textDate.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        showDialog(DIALOG_BIRTH_DATE);
        hideKeyboardFrom(Update.this, v);
      }
    });

    btmDate.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        showDialog(DIALOG_BIRTH_DATE);
        hideKeyboardFrom(Update.this, v);
      }
    });

    // The alarm date and time fields and their icons open their pickers; they respond only while
    // enabled by the alarm checkbox.
    textAlarmDate.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        showDialog(DIALOG_ALARM_DATE);
      }
    });

    btmAlarmDate.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        showDialog(DIALOG_ALARM_DATE);
      }
    });

    textAlarmTime.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        showDialog(DIALOG_ALARM_TIME);
      }
    });

    btmAlarmTime.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        showDialog(DIALOG_ALARM_TIME);
      }
    });

    // Switches the shown date between the full globalBirthDate and its first two parts. For
    // example "7-<month>-2001" becomes "7-<month>" when checked and is restored when unchecked. If
    // the last picked date had no year, unchecking shows the same two-part text.
    checkBoxYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (globalBirthDate != null && !"".equalsIgnoreCase(globalBirthDate)) {
          if (!isChecked) {
            textDate.setText(globalBirthDate);
          } else {
            String arr[] = globalBirthDate.split("-");
            textDate.setText(arr[0] + "-" + arr[1]);
          }
        }

      }
    });

    // Without READ_CONTACTS, permission is requested with code 10 and onRequestPermissionsResult
    // opens the picker once granted. Otherwise the contact picker opens at once, and its result
    // comes back to onActivityResult under PICK_CONTACT.
    btmSelectContactNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(Update.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

          //ask for permission
          ActivityCompat.requestPermissions(Update.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
          Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(intent, PICK_CONTACT);
        }

      }
    });

    // The branch follows the checked radio button's label text, so renaming a label changes which
    // list appears. Birthday offers 11 stored wishes, and any other non-Custom label offers the 10
    // anniversary wishes.
    btmSelectMsg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int selectedRdBtmId = rdGroup.getCheckedRadioButtonId();
        rdBtm = (RadioButton) findViewById(selectedRdBtmId);
        String event = rdBtm.getText().toString();

        if ("Custom".equalsIgnoreCase(event)) {
          Toast.makeText(getApplicationContext(), "No text available for Custom events", Toast.LENGTH_LONG).show();
        } else if ("Birthday".equalsIgnoreCase(event)) {
          CharSequence receivers[] = new CharSequence[]{getString(R.string.Birthday_1), getString(R.string.Birthday_2), getString(R.string.Birthday_3), getString(R.string.Birthday_4), getString(R.string.Birthday_5), getString(R.string.Birthday_6), getString(R.string.Birthday_7), getString(R.string.Birthday_8), getString(R.string.Birthday_9), getString(R.string.Birthday_10), getString(R.string.Birthday_11)};
          showSelectReceiversDialog(event, receivers);
        } else {
          CharSequence receivers[] = new CharSequence[]{getString(R.string.Anniversary_1), getString(R.string.Anniversary_2), getString(R.string.Anniversary_3), getString(R.string.Anniversary_4), getString(R.string.Anniversary_5), getString(R.string.Anniversary_6), getString(R.string.Anniversary_7), getString(R.string.Anniversary_8), getString(R.string.Anniversary_9), getString(R.string.Anniversary_10)};
          showSelectReceiversDialog(event, receivers);
        }

      }
    });

    // Only enables or disables the alarm inputs and tints the icons; values already typed stay in
    // the fields. Saving with the box unchecked stores "No", an empty time, and day and month 0
    // whatever the fields contain.
    checkBoxAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          textAlarmDate.setEnabled(true);
          textAlarmTime.setEnabled(true);
          btmAlarmDate.setEnabled(true);
          btmAlarmTime.setEnabled(true);
          btmAlarmDate.setColorFilter(getResources().getColor(R.color.IconColor));
          btmAlarmTime.setColorFilter(getResources().getColor(R.color.IconColor));
        } else {
          textAlarmDate.setEnabled(false);
          textAlarmTime.setEnabled(false);
          btmAlarmDate.setEnabled(false);
          btmAlarmTime.setEnabled(false);
          btmAlarmDate.setColorFilter(getResources().getColor(R.color.IconDisableColor));
          btmAlarmTime.setColorFilter(getResources().getColor(R.color.IconDisableColor));
        }

      }
    });

    // Checking another button in the group unchecks this one, which fires this listener with false
    // and hides the custom text field.
    rdBtmCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
          textCustomEvent.setVisibility(View.VISIBLE);
        } else {
          textCustomEvent.setVisibility(View.GONE);
        }

      }
    });

    // Validation runs in this order: name, date, alarm date, alarm time, contact number, SMS text.
    // The first failure shows a toast and stops, and nothing is written.
    btmUpdate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int selectedRdBtmId = rdGroup.getCheckedRadioButtonId();
        rdBtm = (RadioButton) findViewById(selectedRdBtmId);
        // The radio label is the stored occasion unless it is Custom, in which case the typed
        // custom text replaces it.
        String eventText = rdBtm.getText().toString();
        if ("Custom".equalsIgnoreCase(eventText)) {
          eventText = textCustomEvent.getText().toString();
        }
        String name = textName.getText().toString();
        String date = textDate.getText().toString();
        int alarm_day = 0;
        int alarm_month = 0;
        String contactNo = textContactNo.getText().toString();
        String SMSData = textSMSData.getText().toString();
        Boolean alarmCheck = true, smsCheck = true;
        String alarmFlag, alarm_time, SMSFlag;

        if (!name.equalsIgnoreCase("") && name != null) {

          if (!date.equalsIgnoreCase("") && date != null) {

            if (checkBoxAlarm.isChecked()) {
              alarmFlag = "Yes";

              String alarm_date = textAlarmDate.getText().toString();
              if (!"".equalsIgnoreCase(alarm_date) && alarm_date != null) {
                // Alarm date text is "day-month". For example "14-<month>" gives alarm_day 14 and
                // alarm_month from getMonthInInt on the second part.
                String alarm_arr[] = alarm_date.split("-");
                alarm_day = Integer.parseInt(alarm_arr[0]);
                alarm_month = common.getMonthInInt(alarm_arr[1]);
              } else {
                Toast.makeText(Update.this, "Alarm date cannot be blank", Toast.LENGTH_SHORT).show();
                alarmCheck = false;
              }

              // Raw time as written by timePicerListner, for example "9:5" for 9:05. It is checked
              // only when the alarm date passed.
              alarm_time = textAlarmTimeHidden.getText().toString();
              if (alarmCheck && ("".equalsIgnoreCase(alarm_time) || alarm_time == null)) {
                Toast.makeText(Update.this, "Alarm Time cannot be blank", Toast.LENGTH_SHORT).show();
                alarmCheck = false;
              }

            } else {
              alarmFlag = "No";
              alarm_time = "";
            }

            if (alarmCheck) {
              if (checkBoxSMS.isChecked()) {
                SMSFlag = "Yes";
                if (contactNo.equalsIgnoreCase("") || contactNo == null) {
                  Toast.makeText(Update.this, "Contact no cannot be blank", Toast.LENGTH_SHORT).show();
                  smsCheck = false;
                }

                if (smsCheck && (SMSData.equalsIgnoreCase("") || SMSData == null)) {
                  Toast.makeText(Update.this, "SMS data cannot be blank", Toast.LENGTH_SHORT).show();
                  smsCheck = false;
                }

              } else {
                SMSFlag = "No";
              }

              if (smsCheck) {
                // Day and month columns come from the first two parts of the date, so any year
                // part does not affect them.
                String birth_arr[] = date.split("-");
                int birth_day = Integer.parseInt(birth_arr[0]);
                int birth_month = common.getMonthInInt(birth_arr[1]);

                // The helper receives the old record to locate the existing entry along with every
                // new value, and returns whether the update succeeded.
                boolean flag = myDbh.updateData(oldData, eventText,
                    name, date, birth_day, birth_month, alarmFlag, alarm_day, alarm_month, alarm_time, contactNo, SMSFlag, SMSData);
                if (flag) {
                  String userId = sharedPreferences.getString("userId", null);
                  // Sync happens only when a userId is stored, the event's occasion before editing
                  // was Birthday or Anniversary, and a network is available. Otherwise only the
                  // local database is changed.
                  if (userId != null & ("Birthday".equalsIgnoreCase(oldData.getOccasion())
                      | "Anniversary".equalsIgnoreCase(oldData.getOccasion())) & Common.isNetworkAvailable(getApplicationContext())) {
                    // Payload has a userId plus oldData and newData, each a nested JSON object
                    // serialized to a string. oldData carries no col4 or col5 entries, while
                    // newData includes the parsed birth day and month.
                    JSONObject jsonObject = new JSONObject();
                    try {
                      jsonObject.put("userId", userId);

                      JSONObject oldJsonData = new JSONObject();
                      oldJsonData.put(Constant.col1, oldData.getOccasion());
                      oldJsonData.put(Constant.col2, oldData.getName());
                      oldJsonData.put(Constant.col3, oldData.getBirthDate());
                      oldJsonData.put(Constant.col6, oldData.getAlarmFlag());
                      oldJsonData.put(Constant.col7, oldData.getAlarmDay());
                      oldJsonData.put(Constant.col8, oldData.getAlarmMonth());
                      oldJsonData.put(Constant.col9, oldData.getAlarmTime());
                      oldJsonData.put(Constant.col10, oldData.getContactNo());
                      oldJsonData.put(Constant.col11, oldData.getSmsFlag());
                      oldJsonData.put(Constant.col12, oldData.getSmsData());
                      jsonObject.put("oldData", oldJsonData.toString());

                      JSONObject newData = new JSONObject();
                      newData.put(Constant.col1, eventText);
                      newData.put(Constant.col2, name);
                      newData.put(Constant.col3, date);
                      newData.put(Constant.col4, birth_day);
                      newData.put(Constant.col5, birth_month);
                      newData.put(Constant.col6, alarmFlag);
                      newData.put(Constant.col7, alarm_day);
                      newData.put(Constant.col8, alarm_month);
                      newData.put(Constant.col9, alarm_time);
                      newData.put(Constant.col10, contactNo);
                      newData.put(Constant.col11, SMSFlag);
                      newData.put(Constant.col12, SMSData);
                      jsonObject.put("newData", newData.toString());

                      // The service receives the action "updateDataToServer" and the whole payload
                      // as the "jsonData" extra.
                      Intent intent1 = new Intent(getApplicationContext(), BackgroundService.class);
                      intent1.setAction("updateDataToServer");
                      intent1.putExtra("jsonData", jsonObject.toString());
                      startService(intent1);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }

                  }
                  Toast.makeText(Update.this, "Event updated", Toast.LENGTH_SHORT).show();
                  Intent intent = new Intent(Update.this, MainActivity.class);
                  // CLEAR_TOP reuses an existing MainActivity and finishes the activities above
                  // it, this one included.
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                } else {
                  Toast.makeText(Update.this, "Event not updated", Toast.LENGTH_SHORT).show();
                }
              }
            }
          } else {
            Toast.makeText(Update.this, "Birth date cannot be blank", Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(Update.this, "Name cannot be blank", Toast.LENGTH_SHORT).show();
        }

      }
    });

    btmCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Cancel behaves exactly like the Back key.
        onBackPressed();
      }
    });
  }

  /**
   * Separate request codes let the contact-pick result and the permission result be told apart.
   */
  static final int PICK_CONTACT = 11;
  public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10;

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // On grant, the contact picker opens right away, so the user need not tap again.
      case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
        // if request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(intent, PICK_CONTACT);
        } else {
          Toast.makeText(Update.this, "Permission denied", Toast.LENGTH_LONG).show();
        }
        return;
      }

    }
  }

  /**
   * Handles the contact picker's result. When data is null nothing changes; otherwise the phone
   * rows are queried using the contact id from the last segment of the returned URI.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Numbers are compared with spaces removed. The LinkedHashSet keeps first-seen order, so the
    // list follows cursor order.
    LinkedHashSet<String> check_duplicate = new LinkedHashSet<>();
    if (PICK_CONTACT == requestCode) {
      if (data != null) {
        Uri contactData = data.getData();
        String id = contactData.getLastPathSegment();
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
        final int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        final int phoneType = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

        // With several phone rows, each distinct number becomes "type: number", so "+1 555 0100"
        // and "+15550100" collapse into one entry. If one entry remains it is used directly;
        // otherwise a chooser is shown.
        if (c.getCount() > 1) {
          final List<String> numbers = new ArrayList<>();
          if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
              // Gets the localized label for the phone type code; the empty string is the label
              // used when a custom type has none.
              String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), c.getInt(phoneType), "");
              String MSISDN = c.getString(phoneIdx);
              System.out.println("Before MSISDN  :" + MSISDN);
              MSISDN = MSISDN.replaceAll(" ", "");
              System.out.println("After MSISDN  :" + MSISDN);
              if (check_duplicate.add(MSISDN)) {
                String number = type + ": " + MSISDN;
                System.out.println("number  :" + number);
                numbers.add(number);
              }
              c.moveToNext();
            }
            final CharSequence[] finalNumbers = numbers.toArray(new CharSequence[]{});
            if (finalNumbers.length == 1) {
              // Drops the label by taking text two characters after the colon, for example
              // "Mobile: 5550100" gives indexOf 6 and substring(8) "5550100".
              String number = (String) finalNumbers[0];
              int index = number.indexOf(":");
              number = number.substring(index + 2);
              textContactNo.setText(number);
            } else {
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setTitle("Select");
              builder.setItems(finalNumbers, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                  String number = (String) finalNumbers[item];
                  int index = number.indexOf(":");
                  number = number.substring(index + 2);
                  textContactNo.setText(number);
                }
              });
              AlertDialog alert = builder.create();
              alert.setOwnerActivity(this);
              alert.show();
            }
          } else {
            System.out.println("No Contact no found");
          }
        } else if (c.getCount() == 1) {
          if (c.moveToFirst()) {
            String contactID = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1")) {
              Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
              phones.moveToFirst();
              // "data1" is the column name that Phone.NUMBER refers to.
              String cNumber = phones.getString(phones.getColumnIndex("data1"));
              textContactNo.setText(cNumber);
              phones.close();
            }
          }
        }
        // Closes the first cursor on both the several-rows and single-row paths.
        c.close();
      }
    }

  }

  /**
   * DatePicker months are 0-based, so 1 is added before getMonth. The year is written only when
   * the no-year box is unchecked, and globalBirthDate then takes the shown text so the year toggle
   * works from the newest pick.
   */
  private DatePickerDialog.OnDateSetListener dpickerlistner = new DatePickerDialog.OnDateSetListener() {
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      year_x = year;
      month_x = monthOfYear + 1;
      day_x = dayOfMonth;
      if (checkBoxYear.isChecked()) {
        textDate.setText(day_x + "-" + common.getMonth(month_x));
      } else {
        textDate.setText(day_x + "-" + common.getMonth(month_x) + "-" + year);
      }
      globalBirthDate = textDate.getText().toString();
    }
  };

  /**
   * Alarm dates are always "day-month"; the picked year is dropped.
   */
  private DatePickerDialog.OnDateSetListener alarmdpickerlistner = new DatePickerDialog.OnDateSetListener() {
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      year_x = year;
      month_x = monthOfYear + 1;
      day_x = dayOfMonth;

      textAlarmDate.setText(day_x + "-" + common.getMonth(month_x));
    }
  };

  /**
   * Writes hour and minute without zero padding, for example 9:05 becomes "9:5", and convertTime
   * produces the display text.
   */
  private TimePickerDialog.OnTimeSetListener timePicerListner = new TimePickerDialog.OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker timePicker, int hr, int min) {

      textAlarmTimeHidden.setText(hr + ":" + min);
      textAlarmTime.setText(Common.convertTime(hr + ":" + min));

    }
  };

  /**
   * Last date entered through populateData or the event date picker; the year checkbox reads it.
   */
  protected String globalBirthDate = "";

  /**
   * With managed dialogs, Android calls this only the first time each id is shown and reuses that
   * dialog afterwards, so the initial dates below are computed once per id.
   */
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case DIALOG_BIRTH_DATE: {
        String birthDate = textDate.getText().toString();
        if (!birthDate.equalsIgnoreCase("") && birthDate != null) {
          String birth_arr[] = birthDate.split("-");
          // Month text is turned into a 1-based number and reduced by 1 for the picker. The year
          // comes from a third part when present; otherwise the current year is used.
          month_x = common.getMonthInInt(birth_arr[1]) - 1;
          day_x = Integer.parseInt(birth_arr[0]);
          if (birth_arr != null && 3 == birth_arr.length) {
            year_x = Integer.parseInt(birth_arr[2]);
          } else {
            year_x = cal.get(Calendar.YEAR);
          }
        } else {
          year_x = cal.get(Calendar.YEAR);
          month_x = cal.get(Calendar.MONTH);
          day_x = cal.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dlg;
        // Tries the Holo panel theme first; any exception falls back to the default-themed
        // constructor.
        try {
          dlg = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, dpickerlistner, year_x, month_x, day_x);
        } catch (Exception e) {
          dlg = new DatePickerDialog(this, dpickerlistner, year_x, month_x, day_x);
        }
        dlg.setTitle("Event Date");
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
      }
      // The alarm picker opens on the event's day and month in the current year, since the alarm
      // repeats by day and month.
      case DIALOG_ALARM_DATE: {
        String birthDate = textDate.getText().toString();
        if (!birthDate.equalsIgnoreCase("") && birthDate != null) {
          String birth_arr[] = birthDate.split("-");
          year_x = cal.get(Calendar.YEAR);
          month_x = common.getMonthInInt(birth_arr[1]) - 1;
          day_x = Integer.parseInt(birth_arr[0]);
        } else {
          year_x = cal.get(Calendar.YEAR);
          month_x = cal.get(Calendar.MONTH);
          day_x = cal.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dlg = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, alarmdpickerlistner, year_x, month_x, day_x) {
          @Override
          protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Hide the year spinner: the alarm date only needs day and month
            int year = this.getContext().getResources().getIdentifier("android:id/year", null, null);

            // getIdentifier returns 0 when the framework has no such id, and findViewById may find
            // no view. In either case the year stays visible.
            if (year != 0) {
              View yearPicker = this.findViewById(year);
              if (yearPicker != null) {
                yearPicker.setVisibility(View.GONE);
              }
            }
          }

        };
        dlg.setTitle("Alarm Date");
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
      }
      // The time picker always opens at 00:00 in 12-hour mode (the final false).
      case DIALOG_ALARM_TIME: {
        hour_x = 0;
        minute_x = 0;
        return new TimePickerDialog(this, timePicerListner, hour_x, minute_x, false);
      }
    }
    return null;
  }

  /**
   * Hiding the keyboard needs the token of the window holding the tapped view.
   */
  public static void hideKeyboardFrom(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating a menu, so the toolbar shows only the up arrow.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean value;
    int id = item.getItemId();

    // The up arrow and the Back key both leave the screen without saving.
    if (id == android.R.id.home) {
      onBackPressed();
      value = true;
    } else {
      value = super.onOptionsItemSelected(item);
    }
    return value;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  protected ArrayList<CharSequence> selectedReceivers = new ArrayList<>();

  protected String wishText = "";

  /**
   * Shows the wishes as a single-choice list. Tapping a row only sets wishText, and OK copies it,
   * trimmed, into the SMS field. Cancel leaves the field unchanged.
   */
  protected void showSelectReceiversDialog(String event, CharSequence[] receivers) {
    boolean[] checkedReceivers = new boolean[receivers.length];
    // Item 0 is shown as selected, so it is the wish that OK writes until another item is tapped.
    int checkedReceiver = 0;
    wishText = receivers[checkedReceiver].toString();
    int count = receivers.length;

    for (int i = 0; i < count; i++) {
      checkedReceivers[i] = selectedReceivers.contains(receivers[i]);
    }

    DialogInterface.OnClickListener receiversDialogListeners = new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        wishText = receivers[which].toString();
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // setCancelable(false) stops Back and outside taps from closing the dialog, so only OK or
    // Cancel end it.
    builder.setTitle(event + " Wishes").setSingleChoiceItems(receivers, checkedReceiver, receiversDialogListeners).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        textSMSData.setText(wishText.trim());
        dialog.dismiss();
      }
    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
