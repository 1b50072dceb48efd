package com.bridania.apparpaltd.birthdayreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are cleared on reboot; this sets SchedularReciever's midnight alarm again. It is disabled
 * in the manifest until SchedularReciever enables it.
 */
public class BootReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new SchedularReciever().setAlarm(context);
        }
    }
}
