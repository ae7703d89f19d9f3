/*
 * Robolectric tests of the parent screens, the notes screens and the navigation drawer, each run
 * against the local service that AppTestBase starts and points the app at. A test logs in through
 * MainActivity and then opens screens directly or through the drawer. It clicks views and checks
 * the dialogs, messages, table rows and started screens that follow.
 */
package com.example.snmnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class ParentNotesDrawerTest extends AppTestBase {

    @Test
    public void parentsListShowsDetailsAndOpensTheForm() {
        logIn();
        Activity list = viaDrawer(open(Dashboard.class), R.id.nav_p_details);
        assertTrue(list instanceof Parent_All);
        // Four children are the header row plus the three parent records the service holds at
        // start.
        assertEquals(4, rows(list, R.id.tbl));
        click(cell(list, R.id.tbl, 1, 1));
        assertContains(dialogText(), "Name : Alex Carter", "User Id : P100001");
        click(list, R.id.add_parent);
        assertStarted(list, Add_Parent.class);
    }

    @Test
    public void parentFormChecksAndAdds() {
        logIn();
        // A class is inserted first so that position 1 of the class spinner holds a real class;
        // position 0 is what the class check refuses.
        call("admin_class.php", "TYPE", "INSERT", "class", "LKG", "descr", "", "id", "0");
        Add_Parent form = open(Add_Parent.class);
        // Each save stops at the first unmet check, in the order name, class, mobile, and the
        // alert text tells which check failed.
        click(form, R.id.save);
        assertEquals("Please Enter Full Name", dialogText());
        type(form, R.id.name, "Dana Cole");
        click(form, R.id.save);
        assertEquals("Please Select Class", dialogText());
        ((Spinner) form.findViewById(R.id.setclass)).setSelection(1);
        click(form, R.id.save);
        assertEquals("Please Enter Mobile Number", dialogText());
        type(form, R.id.mobile, "5550101");
        click(form, R.id.male);
        click(form, R.id.save);
        // The success message carries the new user id, which starts with P.
        assertMessage(form, "User Id: P", R.color.succesDark);

        click(form, R.id.cancel);
        // started() takes the next started intent off the queue, so the two assertions check
        // separate starts, first from cancel and then from Up.
        assertStarted(form, Parent_All.class);
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertStarted(form, Parent_All.class);
    }

    @Test
    public void notesListShowsDetailsAndOpensTheForm() {
        logIn();
        Activity list = viaDrawer(open(Dashboard.class), R.id.nav_pub_notes);
        assertTrue(list instanceof Publish_Notes);
        // The header plus two notes.
        assertEquals(3, rows(list, R.id.tbl));
        click(cell(list, R.id.tbl, 2, 2));
        assertContains(dialogText(), "Class : L.K.G", "Subject : BENGALI");
        click(list, R.id.add_notes);
        assertStarted(list, Add_Notes.class);
    }

    @Test
    public void notesFormChecksAndPublishes() {
        logIn();
        call("admin_class.php", "TYPE", "INSERT", "class", "LKG", "descr", "", "id", "0");
        call("admin_section.php", "TYPE", "INSERT", "section", "A", "descr", "", "id", "0");
        call("admin_subject.php", "TYPE", "INSERT", "subject", "English", "descr", "", "id", "0");
        Add_Notes form = open(Add_Notes.class);
        assertEquals("Publish Notes", form.getSupportActionBar().getTitle());
        int[] spinners = {R.id.setclass, R.id.setsection, R.id.setsubject};
        String[] alerts = {"Please Select Class", "Please Select Section", "Please Select Subject"};
        // Each round clicks save, expects the alert for spinner i and then picks its position 1.
        // Round 0 sets the class, round 1 the section and round 2 the subject.
        for (int i = 0; i < 3; i++) {
            click(form, R.id.save);
            assertEquals(alerts[i], dialogText());
            ((Spinner) form.findViewById(spinners[i])).setSelection(1);
        }
        type(form, R.id.descr, "Chapter one");
        click(form, R.id.save);
        assertMessage(form, "Notes Published", R.color.succesDark);

        click(form, R.id.cancel);
        assertStarted(form, Publish_Notes.class);
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertStarted(form, Publish_Notes.class);
    }

    @Test
    public void everyDrawerScreenOpensEachItemAndLogsOut() {
        int[] items = {R.id.dashboard, R.id.nav_t_details, R.id.nav_p_details, R.id.nav_mclass, R.id.nav_msec,
                R.id.nav_msub, R.id.nav_pub_notes, R.id.nav_gpass};
        Class<?>[] screens = {Dashboard.class, Teacher_All.class, Parent_All.class, Class_All.class, Section_All.class,
                Subject_All.class, Publish_Notes.class, Generate_Passcode.class};
        for (Class<?> screen : screens) {
            // A fresh login is needed each round, because the round before ends by logging out.
            logIn();
            Activity from = open(screen.asSubclass(Activity.class));
            NavigationView nav = from.findViewById(R.id.nav_view);
            for (int i = 0; i < items.length; i++) {
                nav.getMenu().performIdentifierAction(items[i], 0);
                // items[i] and screens[i] line up, so each drawer item must start its own screen,
                // even the screen already open.
                assertStarted(from, screens[i]);
            }
            shadowOf(from).clickMenuItem(R.id.action_logout);
            assertFalse(session.isLogin());
            assertStarted(from, MainActivity.class);
            assertTrue(from.isFinishing());
        }
    }
}
