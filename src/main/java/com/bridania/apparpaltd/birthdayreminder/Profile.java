/*
 * Shows the signed-in user's profile and lets them edit it, change their password or log out,
 * keeping a copy of the profile in the app's private SharedPreferences. onCreate binds the views
 * and sets up the banner ad. It then shows the cached name, email and contact number, or fetches
 * them from the server when no name is cached. Click handlers switch between read-only and edit
 * panels, check the input and post JSON to endpoints under Common.URL. The async callbacks hide
 * the shared progress dialog, update the panels and refresh the cache; logging out removes the
 * cached user keys and returns to MainActivity.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    /**
     * The profile and the password sections each have a read-only panel and an edit panel; the
     * handlers below show one and hide the other by switching between VISIBLE and GONE.
     */
    LinearLayout profileViewLayout ,profileEditLayout ,pswdViewLayout ,pswdEditLayout ,logoutLayout;
    TextView textProfileName , textProfileEmail , textProfileContact;
    EditText profileUpdateName , profileUpdateEmail , profileUpdateContactNo , profileCurrentPassword ;
    EditText updateOldPassword , updateNewPassword , updateConfirmPassword ;
    /**
     * One dialog is shared by all three requests: it is shown before a request starts and hidden
     * in that request's success or failure callback.
     */
    ProgressDialog prgDialog;
    /**
     * Null until onCreate assigns it, so every handler relies on onCreate having run; it holds
     * userId, the cached profile keys and the ad flags.
     */
    SharedPreferences sharedPreferences = null;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Colour the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag the status bar colour set on the next line does not take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.BarkCyan));
        }

        profileViewLayout = (LinearLayout) findViewById(R.id.profileViewLayout);
        profileEditLayout = (LinearLayout) findViewById(R.id.profileEditLayout);
        pswdViewLayout    = (LinearLayout) findViewById(R.id.pswdViewLayout);
        pswdEditLayout    = (LinearLayout) findViewById(R.id.pswdEditLayout);
        logoutLayout      = (LinearLayout) findViewById(R.id.logoutLayout);


        textProfileName    = (TextView) findViewById(R.id.textProfileName);
        textProfileEmail   = (TextView) findViewById(R.id.textProfileEmail);
        textProfileContact = (TextView) findViewById(R.id.textProfileContact);


        profileUpdateName      = (EditText) findViewById(R.id.profileUpdateName);
        profileUpdateEmail     = (EditText) findViewById(R.id.profileUpdateEmail);
        profileUpdateContactNo = (EditText) findViewById(R.id.profileUpdateContactNo);
        profileCurrentPassword = (EditText) findViewById(R.id.profileCurrentPassword);

        updateOldPassword      = (EditText) findViewById(R.id.updateOldPassword);
        updateNewPassword      = (EditText) findViewById(R.id.updateNewPassword);
        updateConfirmPassword  = (EditText) findViewById(R.id.updateConfirmPassword);


        // Instantiate Progress Dialog object
        prgDialog = new ProgressDialog(this);
        // Set Progress Dialog Text
        prgDialog.setMessage("Please wait...");
        // Set Cancelable as False
        prgDialog.setCancelable(false);


        // Shows the Up arrow; its click reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = this.getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);


        //********* AD Start for Banner *********//
        mAdView = (AdView) findViewById(R.id.adViewUpdate);

        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished loading.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is made visible only once an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
                System.out.println("Inside onAdLoaded");
            }

            // On a failed ad request the banner is set GONE rather than INVISIBLE, so it takes no
            // space in the layout.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
                System.out.println("Inside onAdFailedToLoad");
            }
        });


        //set visibility of add
        Boolean isAddFree = sharedPreferences.getBoolean("isAddFree", false);
        // isPremium is read only for the log line; isAddFree alone decides whether an ad is
        // requested at all.
        Boolean isPremium = sharedPreferences.getBoolean("isPremium", false);

        if(isAddFree) {
            System.out.println("AddRemove Update Act, Add not showing. isAddFree : " + isAddFree + " | isPremium : " + isPremium);

        } else {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        }
       //********* AD end for Banner *********//



        if(sharedPreferences.getString("profileName", "").equals("")) {

            // An empty cached name means no profile is stored yet, for example after logout
            // removed it, so the profile is fetched using the stored userId, or an empty string
            // when none is stored.
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("userId", sharedPreferences.getString("userId", ""));

                // Check if network is available
                if (Common.isNetworkAvailable(getApplicationContext())) {

                    // Make HTTP call to get user profile detail.
                    invokeWsToGetUserProfile(jsonObject);

                } else {
                    // Offline, the read-only panel keeps whatever the layout holds, and no retry
                    // happens until the screen is created again.
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // Any exception from building the request or from invokeWsToGetUserProfile is only
                // logged; the user sees no message.
                e.printStackTrace();
            }  catch(Exception e){
                e.printStackTrace();
            }

        } else {

            // A cached name is written together with the email and contact number by the fetch and
            // update callbacks, so all three are shown without a network call.
            textProfileName.setText(sharedPreferences.getString("profileName", ""));
            textProfileEmail.setText(sharedPreferences.getString("profileEmail", ""));
            textProfileContact.setText(sharedPreferences.getString("profileContactNo", ""));
        }

    }

    /**
     * Opens the profile editor filled from the cache and closes the password editor;
     * showUpdatePasswordView does the reverse, so at most one editor is open at a time.
     */
    public void showUpdateProfileView(View view) {

        profileViewLayout.setVisibility(View.GONE);
        profileEditLayout.setVisibility(View.VISIBLE);
        pswdViewLayout.setVisibility(View.VISIBLE);
        pswdEditLayout.setVisibility(View.GONE);

        profileUpdateName.setText(sharedPreferences.getString("profileName", ""));
        profileUpdateEmail.setText(sharedPreferences.getString("profileEmail", ""));
        profileUpdateContactNo.setText(sharedPreferences.getString("profileContactNo", ""));
    }


    /**
     * Cancels profile editing: hides the keyboard using the clicked view's window token and
     * returns to the read-only panel without saving. Edited text stays in the fields until
     * showUpdateProfileView refills them from the cache.
     */
    public void hideUpdateProfileView(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        profileViewLayout.setVisibility(View.VISIBLE);
        profileEditLayout.setVisibility(View.GONE);
    }

    /**
     * Checks the form in the order name, email, contact number, current password; the first check
     * that fails shows its own toast and nothing is sent. When all pass, it builds the request and
     * shows the progress dialog, which the callbacks in invokeWsToUpdateProfile hide.
     */
    public void updateProfile(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String name = profileUpdateName.getText().toString();
        String email = profileUpdateEmail.getText().toString();
        String contactNo = profileUpdateContactNo.getText().toString();
        String password = profileCurrentPassword.getText().toString();

        if(Common.isNotNull(name)) {

            // The email must pass both Common checks; if either fails the same "not valid" toast
            // is shown.
            if (Common.isNotNull(email) && Common.validate(email)) {

                if (Common.isNotNull(contactNo)) {

                    if (Common.isNotNull(password)) {

                        JSONObject jsonParams = new JSONObject();
                            try {

                            // userId is sent as a JSON number here, parsed from the stored string,
                            // while the other two requests send the string as stored. An empty or
                            // non-numeric stored id makes parseInt throw before the dialog is
                            // shown, and the generic catch below only logs it.
                            jsonParams.put("userId", Integer.parseInt(sharedPreferences.getString("userId", "")));
                            jsonParams.put("name", name);
                            jsonParams.put("emailId", email);
                            jsonParams.put("contactNo", contactNo);
                            jsonParams.put("password", password);

                            // Show Progress Dialog
                            prgDialog.show();
                            // Check if network is available
                            if (Common.isNetworkAvailable(getApplicationContext())) {

                                // Make HTTP call to update the profile details.
                                invokeWsToUpdateProfile(jsonParams);
                            } else {
                                // Hidden here because no request starts, so no callback will run
                                // to hide it.
                                prgDialog.hide();
                                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }  catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{

                        Toast.makeText(getApplicationContext(), "Current password is blank", Toast.LENGTH_LONG).show();
                    }
                }else{

                    Toast.makeText(getApplicationContext(), "Contact no is blank", Toast.LENGTH_LONG).show();
                }
            }else{

                Toast.makeText(getApplicationContext(), "Email Id is not valid", Toast.LENGTH_LONG).show();
            }
        }else{

            Toast.makeText(getApplicationContext(), "Name is blank", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens the password editor and closes the profile editor, mirroring showUpdateProfileView.
     */
    public void showUpdatePasswordView(View view) {

        pswdViewLayout.setVisibility(View.GONE);
        pswdEditLayout.setVisibility(View.VISIBLE);
        profileViewLayout.setVisibility(View.VISIBLE);
        profileEditLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels the password change; the typed passwords stay in their fields.
     */
    public void hideUpdatePasswordView(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        pswdViewLayout.setVisibility(View.VISIBLE);
        pswdEditLayout.setVisibility(View.GONE);
    }

    /**
     * Requires an old password, a new password and a confirmation that equals the new one exactly,
     * case included: new "Abc1" with confirm "abc1" is rejected. Only oldPwd and newPwd are sent
     * to the server; the confirmation is checked here only.
     */
    public void updatePassword(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String oldPwd = updateOldPassword.getText().toString();
        String newPwd = updateNewPassword.getText().toString();
        String confirmPwd = updateConfirmPassword.getText().toString();

        if(Common.isNotNull(oldPwd)) {

            if (Common.isNotNull(newPwd)) {

                if (newPwd.equals(confirmPwd)) {

                        JSONObject jsonParams = new JSONObject();
                        try {

                            jsonParams.put("userId", sharedPreferences.getString("userId", ""));
                            jsonParams.put("oldPwd", oldPwd);
                            jsonParams.put("newPwd", newPwd);

                        // Show Progress Dialog
                        prgDialog.show();
                        // Check if network is available
                        if (Common.isNetworkAvailable(getApplicationContext())) {
                            // Make HTTP call to update the password.
                            invokeWsToUpdatePassword(jsonParams);
                        } else {
                            prgDialog.hide();
                            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }  catch(Exception e){
                        e.printStackTrace();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), "New Password and confirm password not matched", Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(getApplicationContext(), "New Password is needed", Toast.LENGTH_LONG).show();
            }
        }else{

            Toast.makeText(getApplicationContext(), "Old Password is needed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Nothing is removed until the user confirms; Cancel just closes the dialog.
     */
    public void logout(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(Profile.this, R.style.StackedAlertDialogStyle);
        alert.setTitle("Confirm Logout");
        alert.setMessage("You are about to Logout from app. Please Confirm.");

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Clear the stored user id and profile, then return to MainActivity.
                sharedPreferences.edit().remove("userId").commit();
                // Each removal commits on its own; isAddFree and isPremium are kept. With
                // profileName gone, the next Profile screen fetches the profile from the server
                // again.
                sharedPreferences.edit().remove("profileName").commit();
                sharedPreferences.edit().remove("profileEmail").commit();
                sharedPreferences.edit().remove("profileContactNo").commit();

                Intent homeIntent = new Intent(Profile.this, MainActivity.class);
                // If a MainActivity is already in the task, CLEAR_TOP finishes every activity
                // above it, including this screen.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        });
        alert.show();
    }

    /**
     * Returns true without inflating a menu, so no items are added to the action bar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up behaves exactly like Back and is reported as handled; every other item goes to the
        // superclass.
        boolean ret = false;
        // Handle action bar item clicks here; the Home/Up button goes back.
         if (item.getItemId() == android.R.id.home) {
            onBackPressed();
             ret = true;
         } else {
             ret = super.onOptionsItemSelected(item);
         }

        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unlike the other two request methods, this one shows the progress dialog itself, because
     * onCreate does not show it. It posts the userId JSON to brGetUserProfile, and its declared
     * Exception is caught by the caller in onCreate.
     */
    public void invokeWsToGetUserProfile(JSONObject jsonRequest) throws Exception{
        // Show Progress Dialog
        prgDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWsToGetUserProfile");
        StringEntity entity = new StringEntity(jsonRequest.toString());

        client.post(getApplicationContext(), Common.URL + "brGetUserProfile", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                prgDialog.hide();

                try {

                    System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+response);

                    // A status of "success" in any letter case counts; any other status shows the
                    // server's msg text. A missing status, name, email, contactNo or msg key
                    // raises JSONException and the generic "Error Occurred" toast.
                    if(response.getString("status").equalsIgnoreCase("success")){

                        textProfileName.setText(response.getString("name"));
                        textProfileEmail.setText(response.getString("email"));
                        textProfileContact.setText(response.getString("contactNo"));

                        // Caching the three values lets later onCreate calls show them without a
                        // request.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("profileName", response.getString("name"));
                        editor.putString("profileEmail", response.getString("email"));
                        editor.putString("profileContactNo",response.getString("contactNo"));
                        editor.commit();

                    } else {

                        Toast.makeText(getApplicationContext(), response.getString("msg") , Toast.LENGTH_LONG).show();
                    }

                }  catch (JSONException e) {

                    Toast.makeText(getApplicationContext(), "Error Occurred" , Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String res, Throwable t) {
                // called when the request fails

                System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+res+" error : "+t);

                // Network or HTTP errors only log and close the dialog; the user sees no message.
                prgDialog.hide();
            }

            // A failure without a body, or with a JSON body, comes here: it is handled the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                // String.valueOf turns a null JSON body into the text "null", so the shared
                // handler can always log it.
                onFailure(statusCode, headers, String.valueOf(res), t);
            }
        });
    }

    /**
     * jsonRequest is final because the success callback reads the submitted values back from it.
     */
    public void invokeWsToUpdateProfile(final JSONObject jsonRequest) throws Exception{
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS");
        StringEntity entity = new StringEntity(jsonRequest.toString());

        client.post(getApplicationContext(), Common.URL + "brUpdateProfile", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                prgDialog.hide();

                try {

                    System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+response);

                    if(response.getString("status").equalsIgnoreCase("success")){

                        // The screen and the cache take the values that were sent, not values from
                        // the response, so the response only needs status, plus msg when the
                        // status is not success. The request key emailId is stored under the cache
                        // key profileEmail.
                        textProfileName.setText(jsonRequest.getString("name"));
                        textProfileEmail.setText(jsonRequest.getString("emailId"));
                        textProfileContact.setText(jsonRequest.getString("contactNo"));

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("profileName", jsonRequest.getString("name"));
                        editor.putString("profileEmail", jsonRequest.getString("emailId"));
                        editor.putString("profileContactNo",jsonRequest.getString("contactNo"));
                        editor.commit();

                        Toast.makeText(getApplicationContext(), "Successfully updated profile detail." , Toast.LENGTH_LONG).show();

                        // The current password is cleared, so every later edit needs it typed
                        // again; the other fields are refilled from the cache by
                        // showUpdateProfileView.
                        profileCurrentPassword.setText("");
                        profileViewLayout.setVisibility(View.VISIBLE);
                        profileEditLayout.setVisibility(View.GONE);

                    } else {

                        // On a non-success status the editor stays open with the input intact, so
                        // the user can correct it.
                        Toast.makeText(getApplicationContext(), response.getString("msg") , Toast.LENGTH_LONG).show();
                    }

                }  catch (JSONException e) {

                    Toast.makeText(getApplicationContext(), "Error Occurred" , Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String res, Throwable t) {
                // called when the request fails

                System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+res+" error : "+t);

                prgDialog.hide();
            }

            // A failure without a body, or with a JSON body, comes here: it is handled the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                onFailure(statusCode, headers, String.valueOf(res), t);
            }
        });
    }

    /**
     * Posts userId, oldPwd and newPwd to brUpdatePassword; the caller has already shown the
     * progress dialog.
     */
    public void invokeWsToUpdatePassword(JSONObject jsonRequest) throws Exception{
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS");
        StringEntity entity = new StringEntity(jsonRequest.toString());

        client.post(getApplicationContext(), Common.URL + "brUpdatePassword", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                prgDialog.hide();

                try {

                    System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+response);

                    if(response.getString("status").equalsIgnoreCase("success")){

                        Toast.makeText(getApplicationContext(), "Password successfully updated." , Toast.LENGTH_LONG).show();

                        // The three password fields are cleared and the editor closed only on
                        // success; a rejected change keeps them for correction.
                        updateOldPassword.setText("");
                        updateNewPassword.setText("");
                        updateConfirmPassword.setText("");

                        pswdViewLayout.setVisibility(View.VISIBLE);
                        pswdEditLayout.setVisibility(View.GONE);

                    } else {

                        Toast.makeText(getApplicationContext(), response.getString("msg") , Toast.LENGTH_LONG).show();
                    }

                }  catch (JSONException e) {

                    Toast.makeText(getApplicationContext(), "Error Occurred" , Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String res, Throwable t) {
                // called when the request fails

                System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+res+" error : "+t);

                prgDialog.hide();
            }

            // A failure without a body, or with a JSON body, comes here: it is handled the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                onFailure(statusCode, headers, String.valueOf(res), t);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog's window must not outlive the screen when it closes mid-request.
        prgDialog.dismiss();
    }
}
