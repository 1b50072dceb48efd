/*
 * Runs the registration screen: it checks the form, builds a JSON request and posts it to the
 * server's "brusercreate" endpoint, then returns to Login when the server reports success.
 * registerUser validates the fields in a fixed order and stores the request in the shared
 * jsonParams field. It then shows the progress dialog and starts CheckConnectionAndLogin, which
 * checks connectivity off the UI thread and, back on the UI thread, calls invokeWS with that
 * field. The response handlers in invokeWS and the no-connection branch hide the dialog again. In
 * onCreate, a banner ad loads unless the "isAddFree" preference is set.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class SignUp extends AppCompatActivity {
    /**
     * Form inputs, bound in onCreate and read when registerUser runs.
     */
    EditText nameET,emailET,pwdET,confirmPwdET,contactNoET;
    TextView errorMsg;
    ProgressDialog prgDialog;
    /**
     * Carries the request from registerUser to the task's onPostExecute; a second tap replaces it
     * before the next task reads it.
     */
    JSONObject jsonParams;
    /**
     * The app's main preferences file, read in onCreate for the ad flags.
     */
    SharedPreferences sharedPreferences = null;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // setStatusBarColor exists only from API 21, and the colour shows only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set Status Bar Color to Cyan
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.BarkCyan));
        }

        errorMsg = (TextView) findViewById(R.id.register_error);
        nameET = (EditText) findViewById(R.id.registerName);
        emailET = (EditText) findViewById(R.id.registerEmail);
        pwdET = (EditText) findViewById(R.id.registerPassword);
        confirmPwdET = (EditText) findViewById(R.id.registerConfirmPassword);
        contactNoET = (EditText) findViewById(R.id.registerContactNo);
        // The dialog is not cancelable, so the user cannot dismiss it while the connectivity check
        // or request is pending.
        prgDialog = new ProgressDialog(this);
        // Set Progress Dialog Text
        prgDialog.setMessage("Please wait...");
        // Set Cancelable as False
        prgDialog.setCancelable(false);

        //To show back buttom
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get reference to the sharedPreferences
        sharedPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);

        //Loading ad starts here
        mAdView = (AdView) findViewById(R.id.adViewUpdate);
        // The banner becomes visible only once an ad has actually loaded, and is removed from
        // layout (GONE) when loading fails.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                System.out.println("Inside onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
                System.out.println("Inside onAdFailedToLoad");
                // Code to be executed when an ad request fails.
            }
        });

        // check for AddFree & Premium Flag
        Boolean isAddFree = sharedPreferences.getBoolean("isAddFree", false);
        // isPremium is read only for the log line; whether an ad is requested depends on isAddFree
        // alone.
        Boolean isPremium = sharedPreferences.getBoolean("isPremium", false);
        // When isAddFree is true no request is made, so neither listener callback fires and the
        // AdView keeps the visibility the layout gives it.
        if (isAddFree) {
            // ad free
            System.out.println("AddRemove Update Act, Add not showing. isAddFree : "+isAddFree +" | isPremium : "+isPremium);
        } else {
            // admob
            // Load ads into Banner Ads
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // Load ads into Banner Ads - ENDS HERE

    }
    /**
     * Takes the tapped view so its window token can close the keyboard. The checks are nested, so
     * each runs only if every earlier one passed, and the first failing field shows one toast and
     * sends nothing. The order is name, email (non-null and Common.validate), contact number,
     * password, then the match with the confirmation.
     */
    public void registerUser(View v){

        // Hide Keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        String name = nameET.getText().toString();
        String email = emailET.getText().toString();
        String password = pwdET.getText().toString();
        String contactNo = contactNoET.getText().toString();
        String confirmPwd = confirmPwdET.getText().toString();

        if(Common.isNotNull(name)){
            if(Common.isNotNull(email) && Common.validate(email)) {
                if(Common.isNotNull(contactNo)){
                    if(Common.isNotNull(password)){
                        // An exact, case-sensitive match: "abc" against "abc " or "ABC" fails and
                        // shows the mismatch toast.
                        if(password.equals(confirmPwd)){
                            jsonParams = new JSONObject();
                            try {
                                jsonParams.put("name", name);
                                // A fixed value sent with every registration request.
                                jsonParams.put("appName", "BirthdayReminderOne");
                                jsonParams.put("emailId", email);
                                jsonParams.put("contactNo", contactNo);
                                jsonParams.put("password", password);

                                // fetching FCM token from SharedPreference
                                SharedPreferences sharedPreferences = SignUp.this.getSharedPreferences("com.bridania.apparpaltd.birthdayreminder"
                                        + ".fcmInstance", Context.MODE_PRIVATE);
                                // The token comes from a separate preferences file with the
                                // ".fcmInstance" suffix; when none is stored the empty string is
                                // sent, and the request still goes out.
                                String fcmToken = sharedPreferences.getString("fcmToken", "");
                                jsonParams.put("fcmToken", fcmToken);

                                // The request holds the password, so it is not printed
                                System.out.println("jsonParams prepared");

                                // Shown before the task starts; the no-connection branch or one of
                                // the response handlers hides it.
                                prgDialog.show();
                                CheckConnectionAndLogin checkConnectionAndLogin = new CheckConnectionAndLogin();
                                // The argument is ignored by doInBackground.
                                checkConnectionAndLogin.execute("");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Password and confirm password not matched", Toast.LENGTH_LONG).show();
                        }
                    } else{
                        Toast.makeText(getApplicationContext(), "Password is needed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Contact no is needed", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Email Id is not valid", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Name is needed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means an existing Login instance in the back stack is brought
     * forward and the activities above it are removed, instead of a second Login being stacked.
     */
    public void navigateToLoginActivity(View view) {
        // Return to the Login activity
        Intent loginIntent = new Intent(getApplicationContext(), Login.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }

    /**
     * Sends the JSON as an application/json body to Common.URL + "brusercreate". The call returns
     * at once; the outcome arrives later in one of the handler callbacks below. StringEntity
     * construction can throw, hence the throws clause that onPostExecute catches.
     */
    public void invokeWS(JSONObject jsonRequest) throws Exception{
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS");
        StringEntity entity = new StringEntity(jsonRequest.toString());
        client.post(getApplicationContext(), Common.URL+"brusercreate", entity, "application/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        try {
                            System.out.println("Inside response : "+response.toString());
                            System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+response);
                            // The reply must hold "status" and "msg". status is compared
                            // case-insensitively, and a missing key makes getString throw
                            // JSONException, which lands in the catch below.
                            if(response.getString("status").equalsIgnoreCase("success")){
                                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();

                                // Navigate to Login
                                Intent homeIntent = new Intent(getApplicationContext(), Login.class);
                                // Same CLEAR_TOP behaviour as navigateToLoginActivity; finish()
                                // then removes this screen so Back does not return to the filled
                                // form.
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException exception) {
                            Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                            exception.printStackTrace();
                        }
                    }
                    // When the response returned by REST has Http response code other than '200'
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        // Hide Progress Dialog
                        System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+res+" error : "+error);
                        prgDialog.hide();
                        // When Http response code is '404'
                        if(statusCode == 404){
                            Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if(statusCode == 500){
                            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '405'
                        else if(statusCode == 405){
                            Toast.makeText(getApplicationContext(), "Error 405 found", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Unexpected Error occurred! [Most common Error: Device might not be " +
                                    "connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                        }
                    }

                    // A failure without a body, or with a JSON body, comes here: it is handled the same way.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
                        // String.valueOf turns a null body into "null", so the shared handler can
                        // log it without a null check.
                        onFailure(statusCode, headers, String.valueOf(res), error);
                    }
                }
        );
    }

    /**
     * Non-static inner class, so it reaches jsonParams, prgDialog and invokeWS directly.
     * doInBackground runs on a worker thread and returns "success" or "fail"; onPostExecute runs
     * on the UI thread, where the network call can start and toasts can show.
     */
    public class CheckConnectionAndLogin extends AsyncTask< String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String flagResponse = "";
            // Before connecting to Server, check Internet connection
            boolean status = Common.checkNetworkConnection(getApplicationContext());
            if (status) {
                flagResponse = "success";
            } else {
                flagResponse = "fail";
            }
            return flagResponse;
        }

        @Override
        protected void onPostExecute(String flagResponse) {
            // If Internet connection is available, make REST call
            if ("success".equalsIgnoreCase(flagResponse)) {
                try {
                    // Reads jsonParams as it is now, which is the value the latest registerUser
                    // call stored.
                    invokeWS(jsonParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Hide Progress Dialog
                prgDialog.hide();
                // else display error message
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }


    // For Back Button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;
        // android.R.id.home is the up arrow enabled in onCreate; it is mapped to Back, so it pops
        // this screen rather than opening a parent activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            response = true;
        } else {
            response = super.onOptionsItemSelected(item);
        }
        return response;
    }

    /**
     * Only delegates to the default Back behaviour.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

}
