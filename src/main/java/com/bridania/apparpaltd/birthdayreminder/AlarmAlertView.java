/*
 * Shows the ringing screen for one occasion from the intent extras name, occasion, contactNo,
 * smsData and sendSMSAutoFlag. On a fresh start onCreate reads MuteAllAlarm and RingtonePath
 * through DataBaseHelper and plays the tone on a looping MediaPlayer. It then sends the wish by
 * SMS when the flag is Yes and SEND_SMS is granted. The player is kept in the static
 * TheService.mMediaPlayer, so it outlives this activity instance; dismiss releases that shared
 * player and closes the screen.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

/**
 * The ringing alarm screen. It plays the tone chosen in settings ("Default" is the default alarm
 * tone) unless all alarms are muted, sends the wish by SMS when the event asks for it, and Dismiss
 * stops the tone.
 */
public class AlarmAlertView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_alert_view);

        String name = getIntent().getStringExtra("name");
        String occasion = getIntent().getStringExtra("occasion");
        String contactNo = getIntent().getStringExtra("contactNo");
        String smsData = getIntent().getStringExtra("smsData");
        ((TextView) findViewById(R.id.alarmTitle)).setText(name + "'s " + occasion);

        if (savedInstanceState != null) {
            return; // turned while ringing: the tone plays on and the wish is already sent
        }
        DataBaseHelper db = new DataBaseHelper(this);
        // Any value other than Yes lets the tone play, including the empty string a missing
        // parameter gives.
        if (!"Yes".equalsIgnoreCase(configValue(db, "MuteAllAlarm"))) {
            playTone(configValue(db, "RingtonePath"));
        }

        // Both conditions are needed: without the granted permission no SMS is attempted and the
        // status line is left unchanged.
        if ("Yes".equalsIgnoreCase(getIntent().getStringExtra("sendSMSAutoFlag"))
                && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            SmsManager.getDefault().sendTextMessage(contactNo, null, smsData, null, null);
            ((TextView) findViewById(R.id.alarmSmsStatus)).setText("Wish sent to " + contactNo);
        }
    }

    private String configValue(DataBaseHelper db, String paramName) {
        Cursor cursor = db.getConfigParamValue(paramName);
        // A missing parameter gives an empty string rather than null, so callers can compare the
        // result without a null check.
        String value = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }

    private void playTone(String ringtonePath) {
        // Default in any case maps to the system alarm tone; any other text is parsed as a tone
        // URI.
        Uri tone = "Default".equalsIgnoreCase(ringtonePath)
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(ringtonePath);
        try {
            if (TheService.mMediaPlayer != null) {
                TheService.mMediaPlayer.release(); // one tone at a time
            }
            TheService.mMediaPlayer = new MediaPlayer();
            TheService.mMediaPlayer.setDataSource(this, tone);
            TheService.mMediaPlayer.setLooping(true);
            TheService.mMediaPlayer.prepare();
            TheService.mMediaPlayer.start();
        } catch (Exception e) {
            // A failure to load or start the tone is only logged; the screen and the SMS step
            // still go ahead.
            e.printStackTrace();
        }
    }

    public void dismiss(View view) {
        // Nulling the field after release tells playTone and any later dismiss that no player is
        // left, so a second dismiss does nothing.
        if (TheService.mMediaPlayer != null) {
            TheService.mMediaPlayer.release();
            TheService.mMediaPlayer = null;
        }
        finish();
    }
}
