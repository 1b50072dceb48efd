/*
 * Schedules and handles one-time occasion alarms. setAlarm packs the event's details into a
 * broadcast addressed to this receiver and sets it, keyed by requestCode, for the given hour and
 * minute of the current day. When the broadcast arrives, onReceive forwards every extra to
 * TheService with Flag set to AlarmSchedularReciever.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Sets an exact alarm for one event today at the given time; when it fires, TheService is started
 * with Flag "AlarmSchedularReciever" and the event's extras, and opens the ringing screen.
 */
public class AlarmSchedularReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, TheService.class);
        // Copying all extras keeps name, occasion, contactNo, smsData and sendSMSAutoFlag intact
        // for the service.
        service.putExtras(intent);
        service.putExtra("Flag", "AlarmSchedularReciever");
        context.startService(service);
    }

    public void setAlarm(Context context, String name, String occasion, String contactNo, String smsData,
                         int hour, int minute, int requestCode, String sendSMSAutoFlag) {
        Intent intent = new Intent(context, AlarmSchedularReciever.class);
        intent.putExtra("name", name);
        intent.putExtra("occasion", occasion);
        intent.putExtra("contactNo", contactNo);
        intent.putExtra("smsData", smsData);
        intent.putExtra("sendSMSAutoFlag", sendSMSAutoFlag);
        // With FLAG_UPDATE_CURRENT, a second call with the same requestCode replaces the extras of
        // the alarm already set under that code, so each event needs its own code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android M, setExactAndAllowWhileIdle lets the alarm fire while the device is idle;
        // older versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
