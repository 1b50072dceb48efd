/*
 * A wakeful broadcast receiver that starts TheService each time its alarm fires and then sets the
 * alarm again for the next local midnight. onReceive starts TheService with the extra Flag, and
 * five seconds later a one-shot Timer calls setAlarm. The alarm broadcasts back to this class, so
 * each delivery schedules the next one.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class SchedularReciever extends WakefulBroadcastReceiver {


    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        final Context timerContext = context;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SchedularReciever");
        wakeLock.acquire();

        Intent service1 = new Intent( context, TheService.class );
        service1.putExtra("Flag", "SchedulerReceiver");
        // startWakefulService keeps its own wake lock until the service releases it through
        // completeWakefulIntent.
        startWakefulService(context, service1);

        /* Reset Scheduler's time.*/
        Timer setTrigger =new Timer();
        setTrigger.schedule(new TimerTask() {
            @Override
            public void run() {
                // reschedule the next alarm.
                setAlarm(timerContext);
                // The timer has done its one task, so its thread ends.
                setTrigger.cancel();
            }
        }, 5000);

        wakeLock.release();
    }



    public void setAlarm(Context context) {

        Long alarmTime = new GregorianCalendar().getTimeInMillis() + (20 * 1000);

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, SchedularReciever.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent1, 0);


        // find current time and set alarm for midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new GregorianCalendar().getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Example at 14:30: the calendar becomes today at 00:00:00 (milliseconds left as they
        // were), the difference is positive, and the alarm moves to tomorrow's midnight.
        Long difference =  System.currentTimeMillis() - calendar.getTimeInMillis();
        // The lenient calendar rolls day 32 of January over to February 1.
        if(difference > 0) {
            //if time has crossed alarm, set next day.
            calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
        }

        // Each branch uses request code 1 with FLAG_UPDATE_CURRENT, so a later call replaces the
        // pending alarm instead of adding a second one. setExactAndAllowWhileIdle also fires while
        // the device is in Doze.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT));

            }else{
                alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else {

            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        ComponentName receiver = new ComponentName(context, BootReciever.class);
        PackageManager pm = context.getPackageManager();

        // The enabled state persists across restarts, and DONT_KILL_APP keeps the app's process
        // alive while the state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


}
