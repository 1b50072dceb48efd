/*
 * Logs a user in. loginUser checks the email format and that a password is present, builds the
 * JSON body in jsonParams and shows the progress dialog. CheckConnectionAndLogin then probes the
 * network and the backend off the main thread and, when both answer, calls invokeWS to post to
 * brLogin. The response handler hides the dialog in each case. On a success status it saves userId
 * to shared preferences, starts BackgroundService with loginSyncUp and the same userId, and
 * returns to MainActivity.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen: posts email and password to the server's login endpoint. On success it stores
 * userId, starts the login sync and returns to MainActivity.
 */
public class Login extends AppCompatActivity {
    EditText emailET, pwdET;
    /**
     * Filled by loginUser and read later by the async task, so it must be set before the task
     * runs.
     */
    JSONObject jsonParams;
    /**
     * Shown before the check starts and hidden in each reply handler; onDestroy dismisses it so it
     * does not outlive the activity.
     */
    ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailET = (EditText) findViewById(R.id.loginEmail);
        pwdET = (EditText) findViewById(R.id.loginPassword);
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);
    }

    public void loginUser(View view) {
        String email = emailET.getText().toString();
        String password = pwdET.getText().toString();
        if (Common.isNotNull(email) && Common.validate(email)) {
            if (Common.isNotNull(password)) {
                try {
                    jsonParams = new JSONObject();
                    jsonParams.put("emailId", email);
                    jsonParams.put("password", password);
                    prgDialog.show();
                    new CheckConnectionAndLogin().execute("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Password is needed", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Email Id is not valid", Toast.LENGTH_LONG).show();
        }
    }

    public void navigateToRegisterActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), SignUp.class);
        // CLEAR_TOP reuses a SignUp already in the back stack and drops the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void navigateToForgetPassword(View view) {
        startActivity(new Intent(getApplicationContext(), ForgetPassword.class));
    }

    /**
     * Returns at once; the outcome arrives later in one of the handler's callbacks below.
     */
    public void invokeWS(JSONObject jsonRequest) throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = new StringEntity(jsonRequest.toString());
        client.post(getApplicationContext(), Common.URL + "brLogin", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                prgDialog.hide();
                try {
                    // Only a status of success in any case logs in; any other status shows the
                    // server's msg and leaves the user on this screen.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        String userId = response.getString("userId");
                        getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE)
                                .edit().putString("userId", userId).commit();
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();

                        // The sync service gets the userId as an extra as well as through
                        // preferences.
                        Intent syncIntent = new Intent(getApplicationContext(), BackgroundService.class);
                        syncIntent.setAction("loginSyncUp");
                        syncIntent.putExtra("userId", userId);
                        startService(syncIntent);

                        Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP together with finish leaves MainActivity on top with no login
                        // screen behind it.
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when status, userId or msg is missing from the reply.
                    Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                prgDialog.hide();
                Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
            }

            // A failure without a body, or with a JSON body, comes here: it is handled the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
                onFailure(statusCode, headers, String.valueOf(res), error);
            }
        });
    }

    /**
     * Checks the connection off the main thread, then logs in from the UI thread.
     */
    public class CheckConnectionAndLogin extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread because checkNetworkConnection opens an HTTP connection and
            // may block for up to its 5-second connect and read timeouts.
            return Common.checkNetworkConnection(getApplicationContext());
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            // Runs on the UI thread, so the dialog and the toasts can be touched here.
            if (connected) {
                try {
                    invokeWS(jsonParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                prgDialog.hide();
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prgDialog.dismiss();
    }
}
