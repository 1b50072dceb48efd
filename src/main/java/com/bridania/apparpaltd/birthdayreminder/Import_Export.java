/*
 * Screen for moving events in and out. Each button only checks the needed permission and starts
 * BackgroundService with an action. The actions are importFromContacts with AlarmStatus and
 * AlarmTime, exportToSDCard with method Manual, or importFromSdCard with the path typed in the
 * text field. The alarm time is picked through TimePickerFragment and kept in alarmTime. The
 * contacts permission answer comes back to onRequestPermissionsResult, which resumes the import.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

/**
 * Imports birthdays and anniversaries from contacts, with an optional alarm time, exports all
 * events to BirthdayReminder/BR.txt on external storage, and imports such a file again. The work
 * is done by BackgroundService.
 */
public class Import_Export extends Fragment {

    /**
     * Request code that marks the contacts permission answer in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 30;

    private CheckBox checkBoxImportAlarm;
    private EditText textImportAlarmTime, textFilePath;
    /**
     * Empty until a time is picked, then unpadded 24-hour text such as 7:5, while the field shows
     * the 12-hour form from Common.convertTime, 07:05 AM.
     */
    private String alarmTime = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_export, container, false);
        checkBoxImportAlarm = (CheckBox) view.findViewById(R.id.checkBoxImportAlarm);
        textImportAlarmTime = (EditText) view.findViewById(R.id.textImportAlarmTime);
        textFilePath = (EditText) view.findViewById(R.id.textFilePath);
        // The default path is the BirthdayReminder/BR.txt file the export writes, so an import
        // right after an export reads that file back.
        textFilePath.setText(Environment.getExternalStorageDirectory().getPath() + "/BirthdayReminder/BR.txt");

        textImportAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment time = new TimePickerFragment();
                time.setCallBack(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                        alarmTime = hourOfDay + ":" + minute;
                        textImportAlarmTime.setText(Common.convertTime(alarmTime));
                        // Picking a time also ticks the checkbox, so the chosen time is used
                        // unless the user unticks it.
                        checkBoxImportAlarm.setChecked(true);
                    }
                });
                time.show(getFragmentManager(), "time picker");
            }
        });

        ((Button) view.findViewById(R.id.btnImportContacts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // Fragment.requestPermissions delivers the answer to this fragment's
                    // onRequestPermissionsResult rather than only to the activity.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    importFromContacts();
                }
            }
        });

        ((Button) view.findViewById(R.id.btnExport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storageGranted()) {
                    Intent intent = new Intent(getActivity(), BackgroundService.class);
                    intent.setAction("exportToSDCard");
                    intent.putExtra("method", "Manual");
                    getActivity().startService(intent);
                }
            }
        });

        ((Button) view.findViewById(R.id.btnImportFile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storageGranted()) {
                    Intent intent = new Intent(getActivity(), BackgroundService.class);
                    intent.setAction("importFromSdCard");
                    intent.putExtra("path", textFilePath.getText().toString());
                    getActivity().startService(intent);
                }
            }
        });
        return view;
    }

    private boolean storageGranted() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((MainActivity) getActivity()).checkAndGetWriteExternalStoragePermission();
            return false;
        }
        return true;
    }

    private void importFromContacts() {
        // The alarm goes with the import only when the box is ticked and a time was picked; a
        // ticked box with no time imports without an alarm.
        boolean withAlarm = checkBoxImportAlarm.isChecked() && !"".equals(alarmTime);
        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.setAction("importFromContacts");
        intent.putExtra("AlarmStatus", withAlarm ? "Yes" : "No");
        intent.putExtra("AlarmTime", withAlarm ? alarmTime : "");
        getActivity().startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            // An empty grantResults, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importFromContacts();
            } else {
                Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }
}
