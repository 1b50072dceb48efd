/*
 * Shows one saved event, looked up in the local database by the occasion, name and "day-month"
 * date passed in the launching intent, and lets the user edit or delete it. onCreate sets up the
 * toolbar, the optional banner ad and the views, then calls showDetails. showDetails fills the
 * instance fields that update and delete later reuse, so both rely on it having run first. Editing
 * hands every field to another screen through an intent action. Deleting asks for confirmation,
 * removes the row, may queue a server-side delete through BackgroundService, and returns to
 * MainActivity.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Detail extends AppCompatActivity {

    CollapsingToolbarLayout collapsingToolbarLayout;
    private AdView mAdView;
    /**
     * Taken straight from intent extras; date must be in "day-month" form, since showDetails
     * splits it on "-".
     */
    private String occasion, name, date;
    /**
     * Filled from the matching database row in showDetails, except alarmDate, which is built there
     * from alarmDay and alarmMonth; they stay null when no row matches.
     */
    private String birthDate = null, alarmFlag = null, alarmDate = null, alarmTime = null, contactNo = null, smsFlag = null, smsData = null;
    private TextView textOccasion, textDate, textAlarmFlag, textAlarmDateAndTime, textContactNo, textSmsData;
    private TextView textNoOfDays,textNoOfDaysDisc;
    LinearLayout noOfDaysLayout;
    /**
     * Both 0 means no alarm date is stored, which showDetails turns into an empty alarmDate.
     */
    private int alarmDay = 0, alarmMonth =0;
    /**
     * Read for the ad flag in onCreate and for the signed-in userId in delete.
     */
    SharedPreferences sharedPreferences = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Set up the toolbar.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This is the same preferences file in which FcmInstanceIdService looks up "userId".
        sharedPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);

        mAdView = (AdView) findViewById(R.id.adViewDetail);
        // The listener shows the banner only after a successful load, and on failure sets it GONE
        // so it takes no layout space.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int error) {
                mAdView.setVisibility(View.GONE);
            }
        });

        Boolean isAddFree = sharedPreferences.getBoolean("isAddFree",false);
        Boolean isPremium = sharedPreferences.getBoolean("isPremium",false);
        // When isAddFree is true no request is made, so neither callback fires and the view keeps
        // the visibility set by the layout; isPremium is only logged.
        if ( isAddFree ) {
            System.out.println("AddRemove MainActivity, Add not showing. isAddFree : "+isAddFree+" | isPremium : "+isPremium);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        //Set status bar color
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect once the window draws its own system bar
            // backgrounds, and both calls need API 21; older devices keep the theme's colour.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.BarkCyan));
        }

        textOccasion = (TextView) findViewById(R.id.occassion);
        textDate = (TextView) findViewById(R.id.date);
        textAlarmFlag = (TextView) findViewById(R.id.alarmFlag);
        textAlarmDateAndTime = (TextView) findViewById(R.id.alarmDate);
        textContactNo = (TextView) findViewById(R.id.contactNo);
        textSmsData = (TextView) findViewById(R.id.smsData);
        textNoOfDays = (TextView) findViewById(R.id.countOfDays);
        textNoOfDaysDisc = (TextView) findViewById(R.id.noOfDaysDisc);
        noOfDaysLayout = (LinearLayout) findViewById(R.id.noOfDaysLayout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Opens the edit screen with whatever values showDetails loaded.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Detail.this.update();
            }
        });

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // Must come after the views above are bound, because showDetails writes into them.
        showDetails();
    }


    /**
     * Splits the intent date into a day number and a month token, converts the token with
     * Common.getMonthInInt, and fetches the row matching occasion, name, day and month. It then
     * formats the alarm, contact, SMS and countdown lines from that row.
     */
    public void showDetails(){
        Intent intent = getIntent();
        occasion = intent.getStringExtra("occasion");
        name= intent.getStringExtra("name");
        date= intent.getStringExtra("date");
        // Only the first two parts are used; a date without "-" throws
        // ArrayIndexOutOfBoundsException, and a non-numeric day throws NumberFormatException.
        String date_arr[] = date.split("-");
        Common common = new Common();
        int day = Integer.parseInt(date_arr[0]);
        int month = common.getMonthInInt(date_arr[1]);
        DataBaseHelper dbh = new DataBaseHelper(this);

        // Columns are read by position: 2 is the birth date, 5 the alarm flag, 6 and 7 the alarm
        // day and month, 8 the time, 9 the contact, 10 the SMS flag and 11 the SMS text. If
        // several rows match, the last one wins; if none match, the fields keep their previous
        // values.
        Cursor cursor = dbh.viewDetail(occasion,name,day,month);
        while(cursor.moveToNext()) {
            birthDate = cursor.getString(2);
            alarmFlag = cursor.getString(5);
            alarmDay = cursor.getInt(6);
            alarmMonth = cursor.getInt(7);
            alarmTime = cursor.getString(8);
            contactNo = cursor.getString(9);
            smsFlag = cursor.getString(10);
            smsData = cursor.getString(11);

        }
        cursor.close();

        // For example, alarmDay 7 and alarmMonth 3 give "7-" followed by common.getMonth(3), while
        // 0 and 0 give "".
        if (alarmDay == 0 && alarmMonth == 0) {
            alarmDate = "";
        } else {
            alarmDate = alarmDay + "-" + common.getMonth(alarmMonth);
        }

        Calendar cal = Calendar.getInstance();
        String time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);

        if(time.equalsIgnoreCase(alarmTime)){
        }

        collapsingToolbarLayout.setTitle(name);

        textOccasion.setText(occasion);
        textDate.setText(birthDate);
        // The alarm text is shown only when the flag equals "Yes", ignoring case, and reads
        // alarmDate + " at " + the converted alarmTime.
        if ("Yes".equalsIgnoreCase(alarmFlag)) {
            textAlarmFlag.setText(alarmFlag);
            textAlarmDateAndTime.setText(alarmDate + " at " + common.convertTime(alarmTime));
        } else {
            textAlarmFlag.setText("Alarm Not set");
            textAlarmDateAndTime.setText("Alarm");
        }
        // A blank or whitespace-only value is shown as "Not Available"; the same rule applies to
        // the SMS text below.
        if ("".equalsIgnoreCase(contactNo.trim())) {
            textContactNo.setText("Not Available");
        } else {
            textContactNo.setText(contactNo);
        }
        if ("".equalsIgnoreCase(smsData.trim())) {
            textSmsData.setText("Not Available");
        } else {
            textSmsData.setText(smsData);
        }

        // The countdown is shown only for Birthday or Anniversary, in any case. It uses the day
        // and month parsed from the intent date, not the stored birthDate; other occasions hide
        // the whole countdown row.
        if ("Birthday".equalsIgnoreCase(occasion) || "Anniversary".equalsIgnoreCase(occasion)) {
            int noOfDays = new Common().calculateDays(day, month);
            textNoOfDays.setText(noOfDays + "");
            textNoOfDaysDisc.setText("Days until next "+occasion);
        }else{
            noOfDaysLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setCancelable(false) means back and outside touches do not close the dialog; only Yes or No
     * does.
     */
    public void delete(){
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(Detail.this);
        alert_builder
                .setMessage("Do you want to delete this event?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                boolean deleteFlag = false;
                                // The DTO is rebuilt from every field showDetails loaded;
                                // deletedta receives it and returns whether the delete succeeded.
                                BirthDto dto = new BirthDto();
                                Common common = new Common();
                                DataBaseHelper dbh = new DataBaseHelper(Detail.this);
                                dto.setOccasion(occasion);
                                dto.setName(name);
                                dto.setBirthDate(birthDate);
                                dto.setAlarmFlag(alarmFlag);
                                dto.setAlarmDay(alarmDay);
                                dto.setAlarmMonth(alarmMonth);
                                dto.setAlarmTime(alarmTime);
                                dto.setContactNo(contactNo);
                                dto.setSmsFlag(smsFlag);
                                dto.setSmsData(smsData);

                                deleteFlag = dbh.deletedta(dto);

                                if(deleteFlag) {
                                    // A null userId means no account is stored, so only the local
                                    // row is removed.
                                    String userId = sharedPreferences.getString("userId",null);
                                    // The server is told only when there is a userId, the occasion
                                    // is Birthday or Anniversary, and a network is available.
                                    if((userId!=null) & ( ("Birthday".equalsIgnoreCase(occasion) | "Anniversary".equalsIgnoreCase(occasion)) & Common.isNetworkAvailable(getApplicationContext()) )){
                                        //Send data to WS
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId",userId);
                                            // The deleted record is keyed by the Constant column
                                            // names and is nested as a JSON string, not as an
                                            // object, under "oldData".
                                            JSONObject oldJsonData = new JSONObject();
                                            oldJsonData.put(Constant.col1, occasion);
                                            oldJsonData.put(Constant.col2, name);
                                            oldJsonData.put(Constant.col3, birthDate);
                                            oldJsonData.put(Constant.col6, alarmFlag);
                                            oldJsonData.put(Constant.col7, alarmDay);
                                            oldJsonData.put(Constant.col8, alarmMonth);
                                            oldJsonData.put(Constant.col9, alarmTime);
                                            oldJsonData.put(Constant.col10, contactNo);
                                            oldJsonData.put(Constant.col11, smsFlag);
                                            oldJsonData.put(Constant.col12, smsData);

                                            jsonObject.put("oldData",oldJsonData.toString());
                                            // The request goes to BackgroundService with action
                                            // "deleteDataFromServer"; this screen does not wait
                                            // for a result.
                                            Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
                                            intent.setAction("deleteDataFromServer");
                                            intent.putExtra("jsonData", jsonObject.toString());
                                            startService(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Toast.makeText(Detail.this, "Event deleted", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(Detail.this,MainActivity.class);
                                    // CLEAR_TOP returns to an existing MainActivity in the task
                                    // and finishes this screen and anything above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Detail.this.startActivity(intent);
                                }
                                else {
                                    Toast.makeText(Detail.this, "Event not deleted", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alert_builder.create();
        alert.setTitle("Confirm Delete");
        alert.show();
    }


    /**
     * Starts the edit screen through an implicit action string. The extra keys differ from the
     * ones this screen receives, for example "birth_Date". The formatted alarmDate text is sent
     * alongside the raw alarm day and month.
     */
    public void update(){
        Intent intent = new Intent("com.bridania.apparpaltd.birthdayreminder.Update");
        intent.putExtra("occasion", occasion);
        intent.putExtra("name", name);
        intent.putExtra("birth_Date",birthDate);
        intent.putExtra("alarm_Flag",alarmFlag);
        intent.putExtra("alarm_Date",alarmDate);
        intent.putExtra("alarm_Time",alarmTime);
        intent.putExtra("alarm_day",alarmDay);
        intent.putExtra("alarm_month",alarmMonth);
        intent.putExtra("contactNo", contactNo);
        intent.putExtra("smsFlag",smsFlag);
        intent.putExtra("smsData",smsData);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean retValue = true;

        int id = item.getItemId();
        // The delete menu item opens the confirmation dialog, and Up is handled as a normal back
        // press.
        if (id == R.id.action_delete) {
            delete();
        } else if (id == android.R.id.home){
            this.onBackPressed();
        } else {
            // Any other item goes to the superclass, whose result is returned.
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
