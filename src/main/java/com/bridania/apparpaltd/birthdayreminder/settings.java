/*
 * A settings screen that loads stored configuration rows into switches, radio buttons and text
 * fields, lets the user change them, and writes them back on save. onViewCreated binds the widgets
 * and opens the preferences file, then populateData fills the widgets from the database cursor,
 * updateData attaches the listeners, and showOptimizationOption may show a battery dialog.
 * Choosing a custom tone goes through a read-storage permission request and an audio picker whose
 * result arrives in onActivityResult. The tone path, tone name and day count are kept in static
 * fields that the loader, the picker result and the save handler all share. Saving checks the tone
 * and day count, updates each key and then starts MainActivity.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

/**
 * Each setting is a name/value string pair, with booleans stored as "Yes" or "No" and the default
 * tone stored as "Default".
 */
public class settings extends Fragment {

    private EditText textChoose;
    private Button btmChoose,btmSave,btmRemoveAdds;
    private RadioButton radioBtmDefault,radioBtmCustom;
    private RadioGroup radioGroup;
    private Switch switchSyncAutomatically,switchCancelAllAlarm,switchMuteAllAlarm,switchDeleteAutomatically;
    /**
     * Declared but never assigned or read here.
     */
    Common common;
    DataBaseHelper dataBaseHelper;
    private EditText textNoOfDays;
    private LinearLayout noOfDaysLayout,addRemovalLayout;

    /**
     * Reassigned each time the battery-dialog checkbox changes.
     */
    SharedPreferences.Editor editor;
    /**
     * Null until onViewCreated runs, so populateData and showOptimizationOption must not be called
     * before it.
     */
    SharedPreferences sharedPreferences = null;


    /**
     * These are static, so values set by one fragment instance stay visible to later ones. If a
     * row is missing from the database, a value left by an earlier instance is what gets saved.
     */
    private static String alarmtonePath,alarmtoneName,NoOfDays;

    /**
     * The two request codes let onRequestPermissionsResult tell the picker request from the
     * backup-switch request.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 202;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 120;


    /**
     * Only inflates the layout. All view lookups wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    /**
     * Binds every widget before populateData runs, because populateData and the listeners use all
     * of these fields without null checks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textChoose =  (EditText) view.findViewById(R.id.textChoose);
        btmChoose = (Button) view.findViewById(R.id.btmChoose);
        btmSave= (Button) view.findViewById(R.id.btmSave);

        radioBtmDefault= (RadioButton) view.findViewById(R.id.radioBtmDefault);
        radioBtmCustom= (RadioButton) view.findViewById(R.id.radioBtmCustom);
        radioGroup= (RadioGroup) view.findViewById(R.id.radioGroup1);

        switchSyncAutomatically= (Switch)view.findViewById(R.id.switchSyncAutomatically);
        switchCancelAllAlarm= (Switch)view.findViewById(R.id.switchCancelAllAlarm);
        switchMuteAllAlarm= (Switch)view.findViewById(R.id.switchMuteAllAlarm);

        dataBaseHelper= new DataBaseHelper(getActivity());

        switchDeleteAutomatically = (Switch)view.findViewById(R.id.switchAutomaticallyDeleteCusEvents);
        textNoOfDays = (EditText) view.findViewById(R.id.textNoOfDays);
        noOfDaysLayout = (LinearLayout) view.findViewById(R.id.noOfDaysLayout);

        btmRemoveAdds = (Button) view.findViewById(R.id.btmRemoveAdds);
        addRemovalLayout = (LinearLayout) view.findViewById(R.id.addRemovalLayout);


        // Holds the "isAddFree" and "BatteryOptimization" flags. It has to be opened before
        // populateData, which reads it in its loop and again in showOptimizationOption.
        sharedPreferences = getActivity().getSharedPreferences("com.bridania.apparpaltd.birthdayreminder",Context.MODE_PRIVATE);
        populateData(view);

    }

    /**
     * Walks every settings row, reading column 0 as the name and column 1 as the value, and
     * compares the names case-insensitively. Unknown names are ignored. An empty cursor leaves the
     * widgets as the layout defines them. After the loop it closes the cursor, attaches listeners
     * and may show the battery dialog.
     */
    public void populateData(View view){

        Cursor cursor = dataBaseHelper.settingData();

        while (cursor.moveToNext()){
            String param_name = cursor.getString(0);
            String param_value = cursor.getString(1);
            System.out.println("param_name : "+param_name+", param_value : "+param_value);

            if("RingtonePath".equalsIgnoreCase(param_name)){
                if("Default".equalsIgnoreCase(param_value)){
                    radioBtmDefault.setChecked(true);
                    radioBtmCustom.setChecked(false);
                    // "Choose one" is the placeholder text that the save handler treats as "no
                    // tone picked".
                    textChoose.setText("Choose one");
                    textChoose.setEnabled(false);
                    btmChoose.setEnabled(false);
                }else {
                    // Only the path is stored here. The chooser field is enabled and filled only
                    // by the RingtoneName row below, so the two rows work together.
                    alarmtonePath  = param_value;
                    radioBtmDefault.setChecked(false);
                    radioBtmCustom.setChecked(true);
                }
            }

            if("RingtoneName".equalsIgnoreCase(param_name)){
                if(!"Default".equalsIgnoreCase(param_value)){
                    alarmtoneName = param_value;
                    textChoose.setText(param_value);
                    textChoose.setEnabled(true);
                    btmChoose.setEnabled(true);
                }
            }

            // A stored "Yes" shows as checked only while write permission is still granted.
            // Otherwise the switch shows unchecked, and the next save will store "No".
            if("AutomaticBackup".equalsIgnoreCase(param_name)){
                if("Yes".equalsIgnoreCase(param_value)){
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(permissionCheck == PackageManager.PERMISSION_GRANTED){
                        switchSyncAutomatically.setChecked(true);
                    }else {
                        switchSyncAutomatically.setChecked(false);
                    }

                }else {
                    switchSyncAutomatically.setChecked(false);
                }
            }

            // Read on every row. When it is true, the ad-removal section is hidden. When it is
            // false, the layout's own visibility is kept.
            Boolean isAddFree = sharedPreferences.getBoolean("isAddFree", false);
            if(isAddFree){
                addRemovalLayout.setVisibility(View.GONE);
            }

            // When the setting is off, the day-count row is INVISIBLE for ad-free users and GONE
            // otherwise. Toggling the switch later always uses VISIBLE or INVISIBLE.
            if("DeleteOldCusEvents".equalsIgnoreCase(param_name)){
                if("Yes".equalsIgnoreCase(param_value)){
                    switchDeleteAutomatically.setChecked(true);
                    noOfDaysLayout.setVisibility(View.VISIBLE);
                }else {
                    switchDeleteAutomatically.setChecked(false);
                    if(isAddFree){
                        noOfDaysLayout.setVisibility(View.INVISIBLE);
                    }else {
                        noOfDaysLayout.setVisibility(View.GONE);
                    }

                }
            }

            if("NoOfDays".equalsIgnoreCase(param_name)){
                // Kept as the raw stored text and never parsed as a number in this class.
                NoOfDays =param_value;
                textNoOfDays.setText(param_value);
            }


            if("CancelAllAlarm".equalsIgnoreCase(param_name)){
                if("Yes".equalsIgnoreCase(param_value)){
                    switchCancelAllAlarm.setChecked(true);
                }else {
                    switchCancelAllAlarm.setChecked(false);
                }
            }

            if("MuteAllAlarm".equalsIgnoreCase(param_name)){
                if("Yes".equalsIgnoreCase(param_value)){
                    switchMuteAllAlarm.setChecked(true);
                }else {
                    switchMuteAllAlarm.setChecked(false);
                }
            }



        }
        // The cursor is closed before listeners are attached, since nothing reads it afterwards.
        cursor.close();
        // The listeners are attached only after the widgets have their loaded state. That way the
        // setChecked calls above don't fire the radio-group listener, and the switches react only
        // to clicks.
        updateData(view);

        showOptimizationOption();
    }


    /**
     * The view is passed in so that the radio listener can find the checked button by its id.
     */
    public void updateData(final View view){

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Decides by the button's label text, so the default button's label must read
                // "Default" for the chooser to be disabled.
                RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                String radioValue = radioButton.getText().toString();
                if("Default".equalsIgnoreCase(radioValue)){
                    textChoose.setEnabled(false);
                    btmChoose.setEnabled(false);
                }else {
                    textChoose.setEnabled(true);
                    btmChoose.setEnabled(true);
                }
            }
        });

        btmChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permission, the picker is launched later from onRequestPermissionsResult
                // once access is granted. With permission, it opens at once.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if(permissionCheck != PackageManager.PERMISSION_GRANTED)
                {
                    settings.this.requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                else
                {

                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    // Request code 10 is the code onActivityResult matches.
                    startActivityForResult(intent,10);
                }


            }
        });

        // An OnClickListener fires only on taps, not on setChecked calls. Permission is asked for
        // only when the switch is turned on, and a denial is handled in onRequestPermissionsResult
        // by unchecking it.
        switchSyncAutomatically.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchSyncAutomatically.isChecked()){
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        settings.this.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        });

        switchDeleteAutomatically.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch off hides the day-count row but keeps its space.
                if(switchDeleteAutomatically.isChecked()){
                    noOfDaysLayout.setVisibility(View.VISIBLE);
                }else {
                    noOfDaysLayout.setVisibility(View.INVISIBLE);
                }


            }
        });

        btmRemoveAdds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent loginIntent = new Intent(getActivity(), InAppBilling.class);
                // CLEAR_TOP reuses an existing InAppBilling instance in the task instead of
                // stacking a new one.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);

            }
        });

        // Builds a "Yes"/"No" value for each switch, checks the tone and day count, and writes all
        // seven keys only when both checks pass.
        btmSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The target activity receives AddNewItemFlag set to 1.
                intent.putExtra("AddNewItemFlag",1);


                boolean updateFlag = true;

                String AutomaticSyncValue;
                if(switchSyncAutomatically.isChecked()){
                    AutomaticSyncValue = "Yes";
                }else {
                    AutomaticSyncValue = "No";
                }

                String AutomaticDeleteCusEvents;
                if(switchDeleteAutomatically.isChecked()){
                    AutomaticDeleteCusEvents = "Yes";
                    // The day count is re-read from the field only when deletion is on. When it is
                    // off, the previously loaded or saved NoOfDays is written back unchanged.
                    NoOfDays = textNoOfDays.getText().toString();
                }else {
                    AutomaticDeleteCusEvents = "No";
                }

                String CancelAllAlarm;
                if(switchCancelAllAlarm.isChecked()){
                    CancelAllAlarm = "Yes";
                }else {
                    CancelAllAlarm = "No";
                }

                String MuteAllAlarm;
                if(switchMuteAllAlarm.isChecked()){
                    MuteAllAlarm = "Yes";
                }else {
                    MuteAllAlarm = "No";
                }

                // In the custom case, whatever path and name the loader or the picker left in the
                // static fields is saved. Only the untouched placeholder text blocks the save.
                if(radioBtmDefault.isChecked()){
                    alarmtonePath = "Default";
                    alarmtoneName = "Default";
                }else {
                    if("Choose one".equalsIgnoreCase(textChoose.getText().toString())){
                        updateFlag = false;
                        Toast.makeText(getActivity(),"Please select a AlarmTone",Toast.LENGTH_LONG).show();
                    }
                }

                if(updateFlag){
                    if("Yes".equalsIgnoreCase(AutomaticDeleteCusEvents)) {
                        // Only an exactly empty entry is rejected. Any other text, including
                        // spaces, is saved as it is.
                        if ("".equalsIgnoreCase(NoOfDays)){
                            updateFlag = false;
                            Toast.makeText(getActivity(),"Please enter no of days",Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // If either check fails, nothing is written and the screen stays open after a
                // toast.
                if(updateFlag) {
                    dataBaseHelper.configUpdate("RingtonePath", alarmtonePath);
                    dataBaseHelper.configUpdate("RingtoneName", alarmtoneName);
                    dataBaseHelper.configUpdate("AutomaticBackup", AutomaticSyncValue);

                    dataBaseHelper.configUpdate("DeleteOldCusEvents", AutomaticDeleteCusEvents);
                    dataBaseHelper.configUpdate("NoOfDays", NoOfDays);

                    dataBaseHelper.configUpdate("CancelAllAlarm", CancelAllAlarm);
                    dataBaseHelper.configUpdate("MuteAllAlarm", MuteAllAlarm);

                    // Started through the host activity with CLEAR_TOP, so an existing
                    // MainActivity below is brought back with this intent.
                    getActivity().startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the request code is checked. A null data intent, as when the picker returns no
        // selection, leaves the tone unchanged.
        if (requestCode == 10) {
            if(data!=null){
                Uri uriSound = data.getData();

                String[] pro = { MediaStore.Audio.Media.DATA };
                // Asks the media provider for the file's DATA column, which is used only to derive
                // the name shown in the field.
                Cursor cursor =getActivity().managedQuery(uriSound, pro, null, null, null);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                cursor.moveToFirst();

                String nameWithPath = cursor.getString(index);
                // The display name is the file name after the last '/', up to its last '.' when it
                // has one, e.g. "/sdcard/Music/tone.mp3" gives "tone" and ".../tone" gives "tone".
                String name = nameWithPath.substring(nameWithPath.lastIndexOf("/")+1);
                if (name.contains(".")) name = name.substring(0, name.lastIndexOf("."));
                System.out.println("Uri toString : "+uriSound.toString());
                System.out.println("Name : "+name);

                // The stored path is the content URI string, not the file path read above. Both
                // are written on the next save.
                alarmtonePath = uriSound.toString();
                alarmtoneName = name;

                textChoose.setText(name);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first entry of grantResults is checked, since each request here asks for a
        // single permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // A grant repeats the picker launch that the choose button would have made.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent,10);

                } else {
                    Toast.makeText(getActivity(),"Permission denied",Toast.LENGTH_LONG).show();
                }
                return;
            }

            // If write permission is granted, nothing is done and the switch stays checked. An empty
            // grantResults also leaves the switch as it is.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:{
                // A denial for backup writing either sends the user to the app's settings page or
                // unchecks the switch at once.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){

                    // When no rationale is to be shown, the dialog points the user to the system
                    // app-details screen to grant access there.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
                        // The dialog cannot be dismissed by tapping outside it, so the user must
                        // press OK or CANCEL.
                        final AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity());
                        alert_builder.setTitle("Write External Storage disabled");
                        alert_builder.setMessage("Please enable write external storage permission.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                final String appPackageName = getContext().getPackageName();
                                final Uri uri = Uri.fromParts("package", appPackageName, null);
                                i.setData(uri);
                                // Pressing OK leaves the switch checked. populateData rechecks the
                                // permission the next time the screen loads.
                                startActivity(i);
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(),"Permission denied",Toast.LENGTH_LONG).show();
                                // CANCEL unchecks the switch, so the next save stores "No" for
                                // backup.
                                switchSyncAutomatically.setChecked(false);
                                dialog.cancel();

                            }
                        });
                        final AlertDialog alert = alert_builder.create();
                        alert.show();

                    }else{
                        // When a rationale applies, the denial is simply reported and the switch
                        // reverts to unchecked.
                        Toast.makeText(getActivity(),"Permission denied",Toast.LENGTH_LONG).show();
                        switchSyncAutomatically.setChecked(false);
                    }
                }
                break;
            }

        }
    }

    /**
     * Battery-optimization exemption exists only from API 23 (M), so older devices never see this
     * dialog.
     */
    public void showOptimizationOption(){
    
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Defaults to true, so the dialog appears on each visit until the user ticks "Do not
            // show again".
            Boolean BatteryOptimization = sharedPreferences.getBoolean("BatteryOptimization", true);
            if (BatteryOptimization) {

                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                // The dialog is skipped once the app is already exempt from optimization.
                if (!pm.isIgnoringBatteryOptimizations(getActivity().getApplicationContext().getPackageName())) {

                    View checkBoxView = View.inflate(getActivity(), R.layout.checkbox, null);
                    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                    // The flag is written the moment the box changes, whichever dialog button is
                    // pressed later. Unticking the box sets it back to true. commit writes
                    // synchronously.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                editor = sharedPreferences.edit();
                                editor.putBoolean("BatteryOptimization", false);
                                editor.commit();
                            } else {
                                editor = sharedPreferences.edit();
                                editor.putBoolean("BatteryOptimization", true);
                                editor.commit();
                            }
                        }
                    });
                    checkBox.setText("Do not show again");

                    final AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity());
                    alert_builder.setTitle("Optimization !!");
                    alert_builder.setView(checkBoxView);
                    alert_builder.setCancelable(false);
                    alert_builder.setMessage("Starting from version 6.0, Android introduced power-saving mode that manage apps behavior by deferring background process.\n\nThis app has only one background process and it consumes very little power.\n\nTo make the alarm work perfectly, Kindly disable optimization for Birthday Reminder.")
                            .setCancelable(false).setPositiveButton("DISABLE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens the system list of optimization settings rather than a per-app
                            // prompt, so the user must find the app there.
                            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            getActivity().startActivity(intent);
                            dialog.cancel();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cancel only closes the dialog. The dialog returns on the next visit
                            // unless the box was ticked.
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = alert_builder.create();
                    alert.show();

                }
            }
        }
    }




}
