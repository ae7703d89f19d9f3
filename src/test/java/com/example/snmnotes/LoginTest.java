/*
 * Tests the login screen's checks and its saved session, the parent login screen, and the offline
 * redirect of every screen that checks the network. It also tests that logout from the Dashboard
 * clears the session, after which the Dashboard sends the user to log in.
 */
package com.example.snmnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void adminLogsInAndStaysLoggedIn() {
        MainActivity main = open(MainActivity.class);
        // Each missing field shows a dialog and starts nothing, so no session is stored.
        click(main, R.id.login);
        assertEquals("Please Enter Your Username!", dialogText());
        type(main, R.id.username, "admin");
        click(main, R.id.login);
        assertEquals("Please Enter Your Password!", dialogText());
        assertFalse(session.isLogin());

        type(main, R.id.password, "wrong");
        click(main, R.id.login);
        // A wrong password shows a toast and opens no screen.
        assertEquals("Invalid Username or Password!", ShadowToast.getTextOfLatestToast());
        assertNull(started(main));

        type(main, R.id.password, "admin123");
        click(main, R.id.login);
        assertStarted(main, Dashboard.class);
        // The session holds values from the service's reply, not what was typed.
        assertEquals("SUPER_ADMIN", session.getMode());
        assertEquals("admin@school.example", session.getEmail());

        // With a stored session, the login screen goes straight to the Dashboard and finishes.
        MainActivity later = open(MainActivity.class);
        assertStarted(later, Dashboard.class);
        assertTrue(later.isFinishing());
    }

    @Test
    public void parentLoginScreenAndBack() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.red_plogin);
        ParentLogin parent = (ParentLogin) follow(main);
        Spinner classes = parent.findViewById(R.id.puser);
        // Four entries, the first of which is the prompt.
        assertEquals(4, classes.getCount());
        assertEquals("-- Select Class --", classes.getItemAtPosition(0));
        click(parent, R.id.red_login);
        assertStarted(parent, MainActivity.class);
    }

    @Test
    public void withoutNetworkEveryCheckedScreenOpensOffline() {
        logIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes checkConnection return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        Class<?>[] screens = {Dashboard.class, Teacher_All.class, Class_All.class, Section_All.class,
                Subject_All.class, Generate_Passcode.class, Add_Teacher.class, Add_Class.class, Add_Section.class,
                Add_Subject.class, Add_Passcode.class, Add_Parent.class, Add_Notes.class, MainActivity.class};
        for (Class<?> screen : screens) {
            // edit_id makes the form screens take their edit path as well.
            Intent intent = new Intent(app, screen).putExtra("edit_id", 1);
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            assertStarted(activity, Offline.class);
            // Offline is the only screen started, and no request is queued.
            assertNull(screen.getSimpleName(), started(activity));
            assertFalse(screen.getSimpleName() + " sent a request", executor.hasQueuedTasks());
        }
        session.logoutUser();
        // The login screen checks the network even without a session.
        assertStarted(open(MainActivity.class), Offline.class);
        Offline offline = open(Offline.class);
        // Refresh leads back to the login screen.
        click(offline, R.id.refresh);
        assertStarted(offline, MainActivity.class);
    }

    @Test
    public void dashboardShowsItsTableAndLogsOut() {
        logIn();
        Dashboard dashboard = open(Dashboard.class);
        assertTrue(dashboard.getSupportActionBar() != null);
        assertTrue(dashboard.findViewById(R.id.nav_view) != null);
        TableRow header = (TableRow) cell(dashboard, R.id.tbl, 0, 0).getParent();
        // The Dashboard's table header has five cells, the fourth reading "Notes Desc.".
        assertEquals(5, header.getChildCount());
        assertEquals("Notes Desc.", ((TextView) header.getChildAt(3)).getText().toString());

        // Logout clears the session, opens the login screen and finishes the Dashboard.
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        assertFalse(session.isLogin());
        assertStarted(dashboard, MainActivity.class);
        assertTrue(dashboard.isFinishing());

        // Without a session, the Dashboard opens the login screen and finishes.
        Dashboard again = open(Dashboard.class);
        assertStarted(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }
}
