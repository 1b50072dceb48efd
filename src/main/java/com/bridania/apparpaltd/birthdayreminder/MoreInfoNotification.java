/*
 * Shows one occasion's details from intent extras and lets the user send the wish. onCreate and
 * onNewIntent both go through showInfo. onNewIntent also stores the new intent, so sendWish works
 * on the occasion now on screen.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Opened by an occasion notification: shows the occasion, its contact and wish, and sends the wish
 * through the SMS app.
 */
public class MoreInfoNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info_notification);
        showInfo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in sendWish would still return the first intent's number
        // and text.
        setIntent(intent);
        showInfo(intent);
    }

    private void showInfo(Intent intent) {
        ((TextView) findViewById(R.id.infoTitle)).setText(intent.getStringExtra("name") + "'s " + intent.getStringExtra("occasion"));
        ((TextView) findViewById(R.id.infoContactNo)).setText(intent.getStringExtra("contactNo"));
        ((TextView) findViewById(R.id.infoSmsData)).setText(intent.getStringExtra("smsData"));
        ((TextView) findViewById(R.id.infoSmsStatus)).setText("Yes".equalsIgnoreCase(intent.getStringExtra("smsStatus")) ? "SMS sent" : "");
    }

    public void sendWish(View view) {
        // ACTION_SENDTO with an smsto: URI opens an SMS app on that number with sms_body filled
        // in; the user still has to send it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getIntent().getStringExtra("contactNo")));
        intent.putExtra("sms_body", getIntent().getStringExtra("smsData"));
        startActivity(intent);
    }
}
