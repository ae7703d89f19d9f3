package com.example.snmnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import school.SchoolService;

/** Runs the app against the stand-in service of stubs/, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    HttpServer server;
    PausedExecutorService executor = new PausedExecutorService();
    Context app = RuntimeEnvironment.getApplication();
    SessionManager session = new SessionManager(app);

    @Before
    public void startService() throws Exception {
        server = new SchoolService("stubs/admin.properties").start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopService() {
        server.stop(0);
        System.clearProperty("server.url");
        executor.shutdownNow();
    }

    /** Runs each AsyncTask's background work and then its onPostExecute, until none is left. */
    void settle() {
        do {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
    }

    <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Logs in through MainActivity with the account of stubs/admin.properties. */
    void logIn() {
        MainActivity main = open(MainActivity.class);
        type(main, R.id.username, "admin");
        type(main, R.id.password, "admin123");
        click(main, R.id.login);
        assertEquals(Dashboard.class.getName(), started(main).getComponent().getClassName());
    }

    /** Calls the service with the stored session, as the screens do. */
    JSONObject call(String file, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        params.put("mode", session.getMode());
        params.put("username", session.getUsername());
        params.put("email", session.getEmail());
        params.put("password", session.getPassword());
        params.put("authentication", session.getAUTH());
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return new HttpJsonParser().makeHttpRequest("http://any.example/App/" + file, "POST", params);
    }

    void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    void click(View view) {
        view.performClick();
        settle();
    }

    /** The screen that the activity started last, opened. */
    Activity follow(Activity from) {
        Intent intent = started(from);
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    void assertStarted(Activity from, Class<?> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** The message of the dialog shown last. */
    String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses YES on the confirmation shown last, and lets its request finish. */
    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** A cell of a list screen's table: row 0 is the header. */
    View cell(Activity activity, int table, int row, int column) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(table)).getChildAt(row)).getChildAt(column);
    }

    /** The first record that the service lists. */
    JSONObject first(String file) throws Exception {
        return call(file, "TYPE", "FETCH").getJSONArray("details").getJSONObject(0);
    }

    /** The form's message shows the text in the colour of its style. */
    void assertMessage(Activity form, String text, int colour) {
        TextView msg = form.findViewById(R.id.message);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertContains(msg.getText().toString(), text);
        assertEquals(ContextCompat.getColor(app, colour), msg.getCurrentTextColor());
    }

    /** Picks an item of the screen's drawer, and opens the screen that it starts. */
    Activity viaDrawer(Activity from, int item) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return follow(from);
    }

    static void assertContains(String text, String... parts) {
        for (String part : parts) assertTrue(text + " lacks " + part, text.contains(part));
    }

    int rows(Activity activity, int table) {
        return ((ViewGroup) activity.findViewById(table)).getChildCount();
    }
}
