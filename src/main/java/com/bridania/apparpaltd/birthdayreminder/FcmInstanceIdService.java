/*
 * Keeps the Firebase messaging token current. On each refresh it saves the token in its own
 * preferences file and, when a userId is stored in the main app preferences, asks
 * BackgroundService with action "updateFcmToken" to send the token for that user.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIdService extends FirebaseInstanceIdService {

    SharedPreferences sharedPreferences;

    @Override
    public void onTokenRefresh() {
        String recentToken = FirebaseInstanceId.getInstance().getToken();
        sharedPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder.fcmInstance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fcmToken",recentToken);
        editor.commit();


        // This local variable shadows the field. The empty-string default stands for no signed-in
        // user, in which case the token is only stored locally.
        SharedPreferences sharedPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder",Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId","");
        if(!"".equals(userId)) {
            Intent intent = new Intent(FcmInstanceIdService.this, BackgroundService.class);
            intent.setAction("updateFcmToken");
            intent.putExtra("userId", userId);
            intent.putExtra("fcmToken", recentToken);
            getApplicationContext().startService(intent);
        }
    }
}
