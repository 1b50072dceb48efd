package com.bridania.apparpaltd.birthdayreminder;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

/**
 * Turns each incoming FCM data message into a same-day occasion notification.
 */
public class FcmMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> mapData = remoteMessage.getData();

        // Keys missing from the payload come back as null. They then appear as "null" in the
        // notification text.
        String name = mapData.get("name");
        String occasion = mapData.get("occasion");
        // Notifications started by a push never carry an SMS, so the status is fixed to "No".
        String smsStatus = "No";
        String contactNo = mapData.get("contactNo");
        String smsData = mapData.get("smsData");

        currentDayNotificationHandling(name,occasion,smsStatus,contactNo,smsData);
    }

    public void currentDayNotificationHandling(String name, String occasion, String smsStatus, String contactNo, String smsData) {
        int notiID;
        Random random = new Random();
        // A random ID keeps each notification separate instead of replacing the previous one.
        // nextInt() may be negative, and adding 210 can wrap around, so IDs are not guaranteed to
        // be unique.
        notiID = random.nextInt() + 210;

        //Intent for more Info
        Intent mreInfoIntent = new Intent(getApplicationContext(), MoreInfoNotification.class);
        mreInfoIntent.putExtra("name", name);
        mreInfoIntent.putExtra("occasion", occasion);
        mreInfoIntent.putExtra("smsStatus", smsStatus);
        mreInfoIntent.putExtra("contactNo",contactNo);
        mreInfoIntent.putExtra("smsData",smsData);
        mreInfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This ensures that navigating backward from the Activity leads out of your app to the Home screen.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the back stack for the Intent (but not the Intent itself)
        taskStackBuilder.addParentStack(MoreInfoNotification.class);
        // Adds the Intent that starts the Activity to the top of the stack
        taskStackBuilder.addNextIntent(mreInfoIntent);
        // The same ID is used as the request code. With FLAG_UPDATE_CURRENT, each notification
        // then keeps its own extras rather than sharing one PendingIntent.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(notiID,PendingIntent.FLAG_UPDATE_CURRENT);

        //Check for android 8 and above for notification channel
        createNotificationChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),getString(R.string.channel_id))
                .setContentTitle(name + "'s " + occasion)
                .setContentText("Hello! Its " + name + "'s " + occasion + " today.")
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // From Lollipop on, the small icon is the separate icon2 drawable with an accent colour.
        // Earlier versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.icon2);  // icon
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)); //large icon
            mBuilder.setColor(getResources().getColor(R.color.IconColor));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(notiID, mBuilder.build());    // to show notification
    }

    /**
     * This is called for every message. Creating a channel whose ID already exists does not add a
     * second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            String CHANNEL_ID = getString(R.string.channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
