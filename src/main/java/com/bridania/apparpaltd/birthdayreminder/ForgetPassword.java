/*
 * Requests a password reset for an email address. resetPassword hides the keyboard, validates the
 * email, stores it in jsonParams and, after the user confirms, shows the progress dialog and runs
 * CheckConnectionAndInvokeWs. That task checks connectivity off the UI thread and, when online,
 * calls invokeWS, which POSTs jsonParams to the brResetPassword endpoint under Common.URL. The
 * shared progress dialog is hidden on no network and on both server outcomes, and dismissed in
 * onDestroy. A successful reset returns to Login.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {

    EditText emailET;
    /**
     * Built by resetPassword and read later by the background task; each new tap replaces it.
     */
    JSONObject jsonParams;
    /**
     * Made non-cancelable so the user cannot dismiss it while a request runs. It is set to null in
     * onDestroy, which is why callbacks null-check it.
     */
    ProgressDialog prgDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set status bar color
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.BarkCyan));
        }

        //Show the Up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_forget_password);
        emailET = (EditText)findViewById(R.id.loginEmail);

        //progress bar
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);
    }


    /**
     * Takes a View so a layout click attribute can call it; the view's window token is used to
     * hide the keyboard.
     */
    public void resetPassword(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String email = emailET.getText().toString();
        jsonParams = new JSONObject();
        // An address failing Common.isNotNull or Common.validate only shows a toast, and no
        // request is built.
        if (Common.isNotNull(email) && Common.validate(email)) {
            try {
                jsonParams.put("emailId", email);


                //Logic for showing dialog box
                AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
                // This dialog is cancelable, so closing it without pressing Ok sends nothing.
                alert_builder
                        .setMessage("A temporary password will be send to your Email id. Use same for login and change password to secure one for safety.")
                        .setCancelable(true)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        prgDialog.show();
                                        // The "" argument is ignored by doInBackground.
                                        new CheckConnectionAndInvokeWs().execute("");
                                    }
                                    });
                AlertDialog alert = alert_builder.create();
                alert.show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please enter valid email", Toast.LENGTH_LONG).show();
        }
    }


    /* Check network is available or not and invoke webservice for password reset*/
    public class CheckConnectionAndInvokeWs extends AsyncTask<String, Void,String>{

        @Override
        protected String doInBackground(String... params) {
            // The connectivity check runs on a background thread; its result is passed as
            // "success" or "fail" to onPostExecute on the UI thread.
            boolean status = Common.checkNetworkConnection(getApplicationContext());

            return status ? "success" : "fail";
        }

        @Override
        protected void onPostExecute(String netStatus) {
            if("success".equalsIgnoreCase(netStatus)){
                try {
                    // invokeWS only starts the asynchronous POST; the response handler below hides
                    // the dialog.
                    invokeWS(jsonParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (prgDialog != null) prgDialog.hide();
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Method that performs RESTful webservice invocations
     *
     * @param jsonRequest
     * @throws Exception
     */
    public void invokeWS(JSONObject jsonRequest) throws Exception {
        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        // Both the connect and the response timeouts are 30 seconds, given in milliseconds.
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);

        // The body is the JSON text, sent with content type application/json.
        StringEntity entity = new StringEntity(jsonRequest.toString());

        client.post(getApplicationContext(), Common.URL + "brResetPassword",entity, "application/json", new JsonHttpResponseHandler(){
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Hide Progress Dialog
                if (prgDialog != null) prgDialog.hide();
                try {
                    // The reply must carry "status"; anything but "success" shows the server's
                    // "msg". A missing key throws JSONException, which is printed, and no toast
                    // appears.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(getApplicationContext(), "Password send successfully!", Toast.LENGTH_LONG).show();
                        // backToLogin ignores its argument, so a fresh View is enough.
                        backToLogin(new View(getApplicationContext()));
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                // Hide Progress Dialog
                if (prgDialog != null) prgDialog.hide();
            }

            // A failure without a body, or with a JSON body, comes here: it is handled the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
                // A JSON error body is passed on as its text, or as "null" when there is none.
                onFailure(statusCode, headers, String.valueOf(res), error);
            }
        });
    }

    /*
    Start login activity, when back to login button pressed
     */
    public void backToLogin(View view) {
        Intent loginIntent = new Intent(getApplicationContext(),Login.class);
        // CLEAR_TOP reuses a Login already in the task and finishes the screens above it,
        // including this one.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }

    /*
    * Performing some destructive operations before app destroy
    * */
    @Override
    public void onDestroy() {
        // Dismiss the progress bar when application is closed
        super.onDestroy();

        // dismiss releases the dialog's window, and nulling the field makes late network callbacks
        // skip it.
        if (prgDialog != null) {
            prgDialog.dismiss();
            prgDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        int id = item.getItemId();
        // Up is treated the same as the back key.
        if (id == android.R.id.home) {
            this.onBackPressed();
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
