/*
 * Performs the app's scheduled background work, selected by the "Flag" extra of the starting
 * intent. "SchedulerReceiver" starts TheThread to register an alarm per row through
 * AlarmSchedularReciever, and meanwhile posts a notification per row from serviceData on the
 * calling thread. The same run posts a monthly count on day 1, may start an automatic backup on
 * days that are multiples of 7, and prunes old custom events. It then joins the thread and stops
 * itself. "AlarmSchedularReciever" opens the ringing-alarm screen unless the CancelAllAlarm
 * setting is "Yes". Settings come from DataBaseHelper.getConfigParamValue, defaulting to "No" when
 * no row exists.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class TheService extends Service {
    public static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 12;
    public static MediaPlayer mMediaPlayer;
    public static Ringtone ringtone;
    Common common;

    //Create object of Calendar
    final Calendar cal=Calendar.getInstance();

    /**
     * Used by setAlarm_method to register one alarm per row.
     */
    AlarmSchedularReciever alarmSchedularReciever = new AlarmSchedularReciever();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notification_method(){
        DataBaseHelper dbh = new DataBaseHelper(this); // for data access

        Boolean flag = true;
        if(flag){
            Cursor c = dbh.serviceData();
            int count = c.getCount();

            // Retrieving current date
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(new GregorianCalendar().getTimeInMillis());
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int noti_int;
            if(day%2==0){
                noti_int = day+0;
            }else{
                noti_int = day+100;
            }

            // The inner loop walks every row and decrements count once per row, so count reaches 0
            // and the outer loop ends after one pass. An empty cursor skips both loops.
            while(count>0){
                while(c.moveToNext()){
                    String name = c.getString(1);
                    String occasion = c.getString(0);
                    String contactNo = c.getString(9);
                    String sendSMSAutoFlag = c.getString(10);
                    String smsData = c.getString(11);
                    String smsStatus = null;
                    Intent mreInfoIntent;
                    mreInfoIntent = new Intent(this, MoreInfoNotification.class);
                    mreInfoIntent.putExtra("name",name);
                    mreInfoIntent.putExtra("occasion",occasion);
                    // smsStatus is always null at this point, so the extra is present but empty.
                    mreInfoIntent.putExtra("smsStatus",smsStatus);
                    mreInfoIntent.putExtra("contactNo",contactNo);
                    mreInfoIntent.putExtra("smsData",smsData);

                    // SINGLE_TOP with CLEAR_TOP reuses a MoreInfoNotification already on top
                    // rather than stacking another copy.
                    mreInfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    TaskStackBuilder stackBuilder;

                    //TaskStackBuilder
                    stackBuilder = TaskStackBuilder.create(this);
                    // Adds the parent activities declared for MoreInfoNotification in the
                    // manifest, so Back from the opened screen goes to the parent rather than
                    // leaving the app.
                    stackBuilder.addParentStack(MoreInfoNotification.class);
                    stackBuilder.addNextIntent(mreInfoIntent);

                    // noti_int serves as both the request code and, below, the notification id.
                    // Each row therefore gets its own PendingIntent, and FLAG_UPDATE_CURRENT
                    // refreshes the extras if that code is reused.
                    PendingIntent pending_intent = stackBuilder.getPendingIntent(noti_int, PendingIntent.FLAG_UPDATE_CURRENT);
                    //this PendingIntent, When it is fired it will cause my application
                    //to extract information out of the intent and then display the MoreInfoNotification

                    NotificationCompat.Builder mBuilder;

                    // Create notification channel for Android Oreo and above
                    createNotificationChannel();

                    // The channel id is required on API 26 and above and ignored below it.
                    mBuilder = new NotificationCompat.Builder(this, getString(R.string.channel_id))
                            .setContentTitle(name+"'s "+occasion)
                            .setContentText("Hello! Its "+name+"'s "+occasion+" today.")
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setContentIntent(pending_intent);

                    // The monochrome small icon, large icon and accent colour are used only from
                    // Lollipop; older versions fall back to the launcher icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.drawable.icon2);
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        mBuilder.setColor(getResources().getColor(R.color.IconColor));
                    } else {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    }

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Posting with an id already in use replaces that notification instead of
                    // adding another.
                    notificationManager.notify(noti_int, mBuilder.build());
                    noti_int++;
                    count--;
                }
            }
            c.close();
            dbh.close();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            String CHANNEL_ID = getString(R.string.channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @SuppressWarnings("deprecation")
    public void setAlarm_method(){

        DataBaseHelper dbh = new DataBaseHelper(this); // for data access

        Boolean flag = true;
        if(flag){
            Cursor c = dbh.alarmServiceData();
            int count = c.getCount();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(new GregorianCalendar().getTimeInMillis());
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int noti_int;
            if(day%2==0){
                noti_int = day+0;
            }else{
                noti_int = day+100;
            }

            while(count>0){
                while(c.moveToNext()){

                    String name = c.getString(1);
                    String occasion = c.getString(0);
                    String time = c.getString(8);
                    String contactNo = c.getString(9);
                    String sendSMSAutoFlag = c.getString(10);
                    String smsData = c.getString(11);
                    String[] parts = time.split(":");
                    int hr,  min;
                    hr = Integer.parseInt(parts[0]);
                    min = Integer.parseInt(parts[1]);
                    //set received time from event table
                    alarmSchedularReciever.setAlarm(this, name, occasion, contactNo, smsData, hr, min, noti_int, sendSMSAutoFlag);
                    noti_int++;
                    count--;
                }
            }
            c.close();
        }
    }

    /**
     * Counts this month's rows for "Birthday" and "Anniversary" and picks the wording for the
     * monthly notification. The cursors are closed right away because only their row counts are
     * needed. The single & on booleans evaluates both sides but gives the same result as &&.
     * Example: 2 birthdays and 3 anniversaries fall to the last branch, "There are 2 Birthdays and
     * 3 anniversaries this month."
     */
    public void month_event_count(int day, int month) {
        System.out.println("in month_event_count");
        DataBaseHelper dbh = new DataBaseHelper(this); // for data access

        Cursor c1 = dbh.eventCount("Birthday", day, month);
        int birthday_count = c1.getCount();

        Cursor c2 = dbh.eventCount("Anniversary", day, month);
        int anniversary_count = c2.getCount();
        c1.close();
        c2.close();


        String noti_text="";
        if(anniversary_count==0 & birthday_count==0) {
            noti_text = "Hi, There is no Birthday or Anniversary this month. Keep tracking.";
        } else if(anniversary_count==0 & birthday_count>0) {
            if(birthday_count==1)
                noti_text = "Hi, There is 1 Birthday and 0 anniversary this month.";
            else
                noti_text = "Hi, There are "+birthday_count+" Birthdays and 0 anniversary this month.";
        } else if(birthday_count==0 & anniversary_count>0) {
            if(anniversary_count==1)
                noti_text = "Hi, There is 1 anniversary and 0 Birthday this month.";
            else
                noti_text = "Hi, There are "+anniversary_count+" anniversaries and 0 Birthday this month.";
        } else if(1==anniversary_count & 1==birthday_count){
            noti_text = "Hi, There is 1 Birthday and 1 anniversary this month.";
        } else {
            noti_text = "Hi, There are "+birthday_count+" Birthdays and "+anniversary_count+" anniversaries this month.";
        }
        eventCountNotification(noti_text);
    }

    /**
     * Posts the monthly summary; tapping it opens MainActivity with the text in the "eventMsg"
     * extra.
     */
    public void eventCountNotification(String noti_text){
        // Notification with this month's events count
        Random random = new Random();
        // nextInt() spans the whole int range, so adding 250 does not bound the id and can wrap
        // past Integer.MAX_VALUE. Each monthly notification and its PendingIntent get a fresh id,
        // so this one does not replace the per-event notifications.
        int noti_int = random.nextInt()+250;

        NotificationCompat.Builder mBuilder;
        Intent mreInfoIntent;
        mreInfoIntent = new Intent(this, MainActivity.class);
        mreInfoIntent.putExtra("eventMsg",noti_text);
        mreInfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder;
        //TaskStackBuilder
        stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MoreInfoNotification.class);
        stackBuilder.addNextIntent(mreInfoIntent);

        PendingIntent pending_intent = stackBuilder.getPendingIntent(noti_int, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create notification channel for Android Oreo and above
        createNotificationChannel();

        mBuilder = new NotificationCompat.Builder(this, getString(R.string.channel_id))
                .setContentTitle("This month events count")
                .setContentText(noti_text)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pending_intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.icon2);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            mBuilder.setColor(getResources().getColor(R.color.IconColor));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(noti_int, mBuilder.build());
        
    }//end eventCountNotification()

    //Handling Alarm because, alarm buzzer
    public void setRingingAlarm(Context context, String name, String occasion, String contactNo, String smsData, String sendSMSAutoFlag) {
        DataBaseHelper db = new DataBaseHelper(this);
        Cursor cs = db.getConfigParamValue("CancelAllAlarm");
        String paramValue = "No";
        while (cs.moveToNext()){
            paramValue = cs.getString(0);
        }
        cs.close();
        if("Yes".equalsIgnoreCase(paramValue)) {
            System.out.println("All Alarm cancelled from setting");
        } else {
            // Start the ringing alarm screen
            Intent ringingAlarm = new Intent("com.bridania.apparpaltd.birthdayreminder.AlarmAlertView");
            ringingAlarm.putExtra("name",name);
            ringingAlarm.putExtra("occasion",occasion);
            ringingAlarm.putExtra("contactNo",contactNo);
            ringingAlarm.putExtra("smsData",smsData);
            ringingAlarm.putExtra("sendSMSAutoFlag",sendSMSAutoFlag);
            ringingAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(ringingAlarm);
        }
    }

    // Setting the alarms of the events in a separate thread
    final class TheThread implements Runnable {
        int serviceID;
        TheThread(int serviceID) {
            this.serviceID = serviceID;
        }

        public void run() {
            synchronized (this) {
                setAlarm_method();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String serviceFlag = intent != null ? intent.getStringExtra("Flag") : null;
        if("SchedulerReceiver".equalsIgnoreCase(serviceFlag)){
            System.out.println("SchedulerReceiver");
            Thread thread = new Thread(new TheThread(startId));
            thread.start();
            notification_method();

            //To find current month and date
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so one is added: March reads 2 and becomes 3.
            int month_x = cal.get(Calendar.MONTH)+1;
            int day_x = cal.get(Calendar.DAY_OF_MONTH);
            //If it's 1st date of any month
            if(1==day_x) {
                month_event_count(day_x, month_x);
            }

            //Implement weekly Auto back-up starts here
            //If the day of the month is a multiple of 7
            if((day_x%7==0)) {
                //Checking Runtime permission for API23 and above
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    DataBaseHelper db = new DataBaseHelper(this);
                    Cursor cs = db.getConfigParamValue("AutomaticBackup"); //"No"
                    String paramValue = "No";
                    while (cs.moveToNext()){
                        paramValue = cs.getString(0);
                    }
                    cs.close();
                    if("Yes".equalsIgnoreCase(paramValue)) {
                        // Do Backup both and store it in SDcard automatically
                        // Storing the backup file at root path of sdcard, user can get it from the application
                        Intent intentToService = new Intent(TheService.this, BackgroundService.class);
                        intentToService.setAction("exportToSDCard");
                        intentToService.putExtra("method", "Automatic");
                        TheService.this.startService(intentToService);
                    }
                }
            }
            //Implement weekly Auto back-up ends here

            deleteOldCustomEvents();

            //Before exiting from the thread we are joining the thread with the main thread. so now at this point main thread will wait for this thread to complete
            try {
                // Waits for alarm registration to finish before stopping, so stopSelf cannot run
                // while TheThread is still working.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //To stop the service after completion this process
            this.stopSelf(startId);
        } else if("AlarmSchedularReciever".equalsIgnoreCase(serviceFlag)) {
            System.out.println("AlarmSchedularReciever");
            // The intent is non-null here, because the flag matched a value read from it.
            String name = intent.getStringExtra("name");
            String occasion = intent.getStringExtra("occasion");
            String contactNo = intent.getStringExtra("contactNo");
            String smsData = intent.getStringExtra("smsData");
            String sendSMSAutoFlag = intent.getStringExtra("sendSMSAutoFlag");
            //alarm buzzer function here
            setRingingAlarm(this, name, occasion, contactNo, smsData, sendSMSAutoFlag);
            this.stopSelf(startId);
        }
        //Restart the service automatically if killed from background.
        return START_STICKY;
    }

    /**
     * Runs only when DeleteOldCusEvents is "Yes". It then reads the first NoOfDays row, trims it
     * and parses it; an empty or non-numeric value throws NumberFormatException. fromDate is
     * midnight NoOfDays days ago, and toDate is midnight one day earlier. Each is formatted as
     * day-month-year and as day-month, using Common.getMonth with a 1-based month, and all four
     * strings go to deleteCustomEvent.
     */
    public void deleteOldCustomEvents() {
        DataBaseHelper db = new DataBaseHelper(this);
        Cursor cs = db.getConfigParamValue("DeleteOldCusEvents"); //"No"
        String paramValue = "No";
        while (cs.moveToNext()){
            paramValue = cs.getString(0);
        }
        cs.close();
        if("Yes".equalsIgnoreCase(paramValue)) {
            String daysInString = "";
            cs = db.getConfigParamValue("NoOfDays");
            if (cs.moveToNext()){
                daysInString = cs.getString(0);
            }
            cs.close();
            daysInString = daysInString.trim();
            System.out.println("daysInString : "+daysInString);
            int days = Integer.parseInt(daysInString);

            Calendar fromDate = Calendar.getInstance();
            Calendar toDate = Calendar.getInstance();

            // 24L keeps the product in long: 30 days is 2,592,000,000 ms, which would overflow
            // int, whose maximum is 2,147,483,647.
            fromDate.setTimeInMillis(new GregorianCalendar().getTimeInMillis() - (days*24L*60*60*1000) );
            fromDate.set(Calendar.HOUR_OF_DAY, 0);//set hour to midnight
            fromDate.set(Calendar.MINUTE, 0);//set minute in hour
            fromDate.set(Calendar.SECOND, 0);//set second in minute
            fromDate.set(Calendar.MILLISECOND, 0); //set millisecond in second
            toDate.setTimeInMillis(new GregorianCalendar().getTimeInMillis() - ((days+1)*24L*60*60*1000));
            toDate.set(Calendar.HOUR_OF_DAY, 0);//set hour to midnight
            toDate.set(Calendar.MINUTE, 0);//set minute in hour
            toDate.set(Calendar.SECOND, 0);//set second in minute
            toDate.set(Calendar.MILLISECOND, 0); //set millisecond in second

            Common common = new Common();
            String fromDateDate = fromDate.get(Calendar.DAY_OF_MONTH)+"-"+common.getMonth(fromDate.get(Calendar.MONTH)+1)+"-"+fromDate.get(Calendar.YEAR);
            String fromDateWithoutYear = fromDate.get(Calendar.DAY_OF_MONTH)+"-"+common.getMonth(fromDate.get(Calendar.MONTH)+1);

            String toDateDate = ""+toDate.get(Calendar.DAY_OF_MONTH)+"-"+common.getMonth(toDate.get(Calendar.MONTH)+1)+"-"+toDate.get(Calendar.YEAR);
            String toDateWithoutYear = ""+toDate.get(Calendar.DAY_OF_MONTH)+"-"+common.getMonth(toDate.get(Calendar.MONTH)+1);

            System.out.println(fromDateDate+" | "+fromDateWithoutYear+" | "+toDateDate+" | "+toDateWithoutYear);

            // Connects to DB and deletes the old Custom Occasions
            DataBaseHelper dbh = new DataBaseHelper(this);
            dbh.deleteCustomEvent(fromDateDate, fromDateWithoutYear, toDateDate, toDateWithoutYear);
        }
    }

    @Override
    public void onDestroy() {

    }
}
