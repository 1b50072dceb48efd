/*
 * Shows a TimePickerDialog starting at 00:00 in 12-hour mode and reports the chosen time to the
 * listener, which must be passed to setCallBack before the dialog is created.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class TimePickerFragment extends DialogFragment {
    TimePickerDialog.OnTimeSetListener onTimeSet;

    public void setCallBack(TimePickerDialog.OnTimeSetListener ondTime) {
        onTimeSet = ondTime;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), onTimeSet, 0, 0, false);
    }
}
