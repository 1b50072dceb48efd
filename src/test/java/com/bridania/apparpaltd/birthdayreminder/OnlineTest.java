/*
 * Robolectric tests that drive sign-up, login, password reset, profile edits, online backup and
 * restore, server sync of local events, and push handling against a local BackendServer. @Before
 * starts a fresh server and points Common.URL at it, and @After stops it. Replies reach the app
 * asynchronously, so the tests poll with await until a toast, a dialog state or a server record
 * shows the expected outcome. Robolectric does not run queued BackgroundService work by itself, so
 * runService pulls the started intent and calls onHandleIntent directly. Results on the server
 * side are read back through server.events(userId), server.fcmToken and server.lastMail.
 */
package com.bridania.apparpaltd.birthdayreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    final Application app = RuntimeEnvironment.getApplication();
    final DataBaseHelper db = new DataBaseHelper(app);
    /**
     * This is the preferences file the app uses for userId and profileName, as the assertions
     * below read those keys from it.
     */
    final SharedPreferences prefs = app.getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test keeps accounts and events from carrying over, so the first sign-up
        // in every test gets user id "1". start(0) lets the OS pick a free port, and the returned
        // base URL is what the screens send requests to.
        server = new BackendServer();
        Common.URL = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where the HTTP answers arrive, until done or about 15 seconds pass. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 750 times with a 20 ms sleep, which gives about 15 s. The
        // condition is checked before each idle, so await returns at once if it already holds. On
        // timeout it returns silently, and the caller's assertion reports the failure.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String awaitToast(String expected) throws InterruptedException {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // The latest toast is returned even on timeout, so the caller's assertEquals shows the
        // text that actually appeared.
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the BackgroundService work last started, as the service would, and waits for its calls. */
    void runService(BooleanSupplier done) throws InterruptedException {
        // getNextStartedService takes the intent off the shadow's record, so a later runService
        // sees the next start and not this one again. onHandleIntent then runs the work on the
        // test thread, and await covers the HTTP replies it triggers.
        Intent work = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BackgroundService.class, work).create().get().onHandleIntent(work);
        await(done);
    }

    String firstName() {
        List<JSONObject> events = server.events("1");
        // Returning "" for an empty list lets the runService conditions compare names before
        // anything has been uploaded, without an index error.
        return events.isEmpty() ? "" : events.get(0).optString("name");
    }

    /**
     * Name, phone and password are fixed, so only the email varies between sign-ups. logIn relies
     * on the password "secret" and the name "Ann".
     */
    String signUp(String email) throws Exception {
        SignUp screen = Robolectric.buildActivity(SignUp.class).setup().get();
        type(screen, R.id.registerName, "Ann");
        type(screen, R.id.registerEmail, email);
        type(screen, R.id.registerContactNo, "111");
        type(screen, R.id.registerPassword, "secret");
        type(screen, R.id.registerConfirmPassword, "secret");
        screen.registerUser(screen.findViewById(R.id.registerName));
        // String.valueOf turns a missing toast into "null", so the count check is what rules out
        // the no-toast case. Callers that showed toasts earlier reset ShadowToast first, so only
        // this attempt's reply counts.
        await(() -> !"".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    String logIn(String password) throws Exception {
        // The reset is needed because the wait below only checks that some toast was shown.
        // Without it, a toast from sign-up would end the wait at once.
        ShadowToast.reset();
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        type(screen, R.id.loginEmail, "ann@mail.com");
        type(screen, R.id.loginPassword, password);
        screen.loginUser(null);
        await(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpChecksFieldsAndRefusesASecondSignUp() throws Exception {
        SignUp screen = Robolectric.buildActivity(SignUp.class).setup().get();
        screen.registerUser(screen.findViewById(R.id.registerName));
        // This toast is asserted without waiting, which shows that the empty-name check runs
        // before any request is sent.
        assertEquals("Name is needed", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.registerName, "Ann");
        type(screen, R.id.registerEmail, "ann@");
        screen.registerUser(screen.findViewById(R.id.registerName));
        assertEquals("Email Id is not valid", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        assertEquals("Registered successfully, please log in", signUp("ann@mail.com"));
        ShadowToast.reset();
        // The second email differs only in letter case, and the test expects it to be refused as
        // already registered.
        assertEquals("Email Id already registered", signUp("ANN@mail.com"));
    }

    @Test
    public void logInStoresUserAndSyncsWrongPasswordIsRefused() throws Exception {
        signUp("ann@mail.com");
        assertEquals("Invalid email or password", logIn("wrong"));
        // A refused login must leave userId unset.
        assertEquals("", prefs.getString("userId", ""));

        // A local event is added before the successful login, so the sync that login starts has
        // exactly one event to upload.
        db.addData("Birthday", "Bea", "2-Feb", 2, 2, "No", 0, 0, "", "", "No", "");
        assertEquals("Welcome Ann", logIn("secret"));
        assertEquals("1", prefs.getString("userId", ""));
        runService(() -> server.events("1").size() == 1);
        assertEquals(1, server.events("1").size());
        assertEquals("Bea", server.events("1").get(0).getString("name"));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        signUp("ann@mail.com");
        ActivityController<ForgetPassword> controller = Robolectric.buildActivity(ForgetPassword.class).setup();
        ForgetPassword screen = controller.get();
        type(screen, R.id.loginEmail, "ann@mail.com");
        screen.resetPassword(screen.findViewById(R.id.loginEmail));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventsTest.idle();
        controller.recreate(); // the device turns while the request runs
        assertEquals("Password send successfully!", awaitToast("Password send successfully!"));
        // The old activity instance is queried, because it is the one that started Login before
        // the rotation.
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The new password is taken as the second space-separated word of the last mail the server
        // sent. Logging in with it proves the reset took effect.
        assertEquals("Welcome Ann", logIn(server.lastMail.split(" ")[1]));
    }

    static void awaitClosed(Dialog wait) throws InterruptedException {
        await(() -> !wait.isShowing());
        // The assertion after the wait makes a dialog that stays open fail the test instead of
        // passing silently.
        assertFalse(wait.isShowing());
    }

    @Test
    public void serverErrorsCloseTheWaitDialogAndAreReported() throws Exception {
        // A throwaway JDK HttpServer on loopback answers every path with HTTP 500 and a fail body.
        // Common.URL is then overridden after @Before, so the BackendServer keeps running but
        // receives none of these requests.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"fail\",\"msg\":\"down\"}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        Common.URL = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        try {
            assertEquals("Something went wrong at server end", signUp("ann@mail.com"));
            assertEquals("Something went wrong at server end", logIn("secret"));

            ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class).setup().get();
            type(reset, R.id.loginEmail, "ann@mail.com");
            reset.resetPassword(reset.findViewById(R.id.loginEmail));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitClosed(ShadowDialog.getLatestDialog());

            // No account exists on the failing server, so userId is forced to "1". Profile sends
            // its load request during setup, and that request's wait dialog must close too.
            prefs.edit().putString("userId", "1").commit();
            Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
            awaitClosed(ShadowDialog.getLatestDialog());
            screen.showUpdateProfileView(null);
            type(screen, R.id.profileUpdateName, "Ann");
            type(screen, R.id.profileUpdateEmail, "ann@mail.com");
            type(screen, R.id.profileUpdateContactNo, "111");
            type(screen, R.id.profileCurrentPassword, "secret");
            screen.updateProfile(screen.findViewById(R.id.profileUpdateName));
            awaitClosed(ShadowDialog.getLatestDialog());
            screen.showUpdatePasswordView(null);
            type(screen, R.id.updateOldPassword, "secret");
            type(screen, R.id.updateNewPassword, "better");
            type(screen, R.id.updateConfirmPassword, "better");
            screen.updatePassword(screen.findViewById(R.id.updateOldPassword));
            awaitClosed(ShadowDialog.getLatestDialog());

            ShadowToast.reset();
            // Nothing started this service, so the backup intent is built by hand with the
            // "onlineBackup" action and a userId extra instead of going through runService.
            Robolectric.buildService(BackgroundService.class).create().get().onHandleIntent(new Intent("onlineBackup").putExtra("userId", "1"));
            assertEquals("Something went wrong at server end", awaitToast("Something went wrong at server end"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            failing.stop(0);
        }
    }

    @Test
    public void profileShowsEditsChangesPasswordAndLogsOut() throws Exception {
        signUp("ann@mail.com");
        prefs.edit().putString("userId", "1").commit();
        Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
        // contentEquals is used because getText returns a CharSequence. The wait ends once the
        // profile request has filled in the name.
        await(() -> "Ann".contentEquals(((TextView) screen.findViewById(R.id.textProfileName)).getText()));
        assertEquals("ann@mail.com", ((TextView) screen.findViewById(R.id.textProfileEmail)).getText().toString());

        screen.showUpdateProfileView(null);
        type(screen, R.id.profileUpdateName, "Ann B");
        type(screen, R.id.profileCurrentPassword, "wrong");
        screen.updateProfile(screen.findViewById(R.id.profileUpdateName));
        assertEquals("Current password is wrong", awaitToast("Current password is wrong"));
        type(screen, R.id.profileCurrentPassword, "secret");
        screen.updateProfile(screen.findViewById(R.id.profileUpdateName));
        assertEquals("Successfully updated profile detail.", awaitToast("Successfully updated profile detail."));
        // A successful update also stores the new name in preferences.
        assertEquals("Ann B", prefs.getString("profileName", ""));

        screen.showUpdatePasswordView(null);
        type(screen, R.id.updateOldPassword, "wrong");
        type(screen, R.id.updateNewPassword, "better");
        type(screen, R.id.updateConfirmPassword, "better");
        screen.updatePassword(screen.findViewById(R.id.updateOldPassword));
        assertEquals("Old password is wrong", awaitToast("Old password is wrong"));
        type(screen, R.id.updateOldPassword, "secret");
        screen.updatePassword(screen.findViewById(R.id.updateOldPassword));
        assertEquals("Password successfully updated.", awaitToast("Password successfully updated."));
        // Logging in with the new password and getting the new name in the greeting shows the
        // server stored both changes.
        assertEquals("Welcome Ann B", logIn("better"));

        screen.logout(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventsTest.idle();
        // The logout confirmation must clear userId.
        assertEquals("", prefs.getString("userId", ""));
    }

    @Test
    public void onlineBackupAndRestoreFromAboutUs() throws Exception {
        signUp("ann@mail.com");
        prefs.edit().putString("userId", "1").putBoolean("firstRun", false).commit();
        // One event has every alarm and SMS field filled and the other has none, so the backup and
        // restore round trip covers both shapes.
        db.addData("Birthday", "Bea", "2-Feb-1980", 2, 2, "Yes", 2, 2, "8:0", "222", "Yes", "Hi Bea");
        db.addData("Party", "Cal", "9-Sep", 9, 9, "No", 0, 0, "", "", "No", "");
        MainActivity activity = MainActivityTest.launch(null);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        AboutUsFragment about = (AboutUsFragment) MainActivityTest.shown(activity);
        EventsTest.click(about, R.id.btnaboutOnlineBackup);
        runService(() -> "Online backup Finished ...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Online backup Finished ...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.events("1").size());

        // The rows are captured before the table is emptied, so the restore must reproduce exactly
        // the same rows.
        List<String> before = new ImportExportTest().rows();
        db.getWritableDatabase().delete("Reminder_data2", null, null);
        EventsTest.click(about, R.id.btnaboutOnlineRestore);
        runService(() -> "2 Events Imported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2 Events Imported", ShadowToast.getTextOfLatestToast());
        assertEquals(before, new ImportExportTest().rows());
    }

    @Test
    public void serverCopyFollowsAddUpdateAndDelete() throws Exception {
        signUp("ann@mail.com");
        prefs.edit().putString("userId", "1").commit();
        EventsTest events = new EventsTest();
        AddNewItemFragment form = events.addForm(events.addFormActivity());
        EventsTest.type(form, R.id.textname, "Dan");
        EventsTest.type(form, R.id.textdate, "3-Mar");
        ((android.widget.CheckBox) EventsTest.view(form, R.id.checkBoxAlarm)).setChecked(false);
        EventsTest.click(form, R.id.btmadd);
        runService(() -> "Dan".equals(firstName()));
        assertEquals("Dan", server.events("1").get(0).getString("name"));

        // Detail is opened with its action and the occasion, name and date extras, and it looks up
        // the event by these.
        Intent open = new Intent("com.bridania.apparpaltd.birthdayreminder.Detail")
                .putExtra("occasion", "Birthday").putExtra("name", "Dan").putExtra("date", "3-Mar");
        Detail detail = Robolectric.buildActivity(Detail.class, open).setup().get();
        detail.update();
        // detail.update() starts Update, and the started intent is replayed here to build that
        // activity.
        Update update = Robolectric.buildActivity(Update.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) update.findViewById(R.id.textname)).setText("Dan B");
        update.findViewById(R.id.btmUpdate).performClick();
        runService(() -> "Dan B".equals(firstName()));
        assertEquals("Dan B", server.events("1").get(0).getString("name"));

        // putExtra changes the same intent in place, so open now carries the renamed "Dan B" and
        // Detail finds the updated row.
        detail = Robolectric.buildActivity(Detail.class, open.putExtra("name", "Dan B")).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventsTest.idle();
        runService(() -> server.events("1").isEmpty());
        assertEquals(0, server.events("1").size());
    }

    @Test
    public void pushTokenIsStoredAndSentAndAMessageBecomesANotification() throws Exception {
        signUp("ann@mail.com");
        prefs.edit().putString("userId", "1").commit();
        // Starting the token service stores a token in a separate fcmInstance preferences file and
        // queues BackgroundService work to send it.
        Robolectric.buildService(FcmInstanceIdService.class).create().startCommand(0, 1);
        String token = app.getSharedPreferences("com.bridania.apparpaltd.birthdayreminder.fcmInstance", Context.MODE_PRIVATE).getString("fcmToken", "");
        assertTrue(token.length() > 0);
        runService(() -> token.equals(server.fcmToken("1")));
        assertEquals(token, server.fcmToken("1"));

        // The push is delivered as an intent with name, occasion, contact and message extras. The
        // title is expected to read name + "'s " + occasion.
        Intent push = new Intent().putExtra("name", "Eve").putExtra("occasion", "Anniversary").putExtra("contactNo", "9").putExtra("smsData", "Cheers");
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Eve's Anniversary", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        // A notification needs a registered channel on API 26 and later, so its channel must
        // exist.
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()));
    }
}
