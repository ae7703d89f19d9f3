/*
 * Tests the Class, Section and Subject admin screens against the local service that AppTestBase
 * starts for each test. checkForm drives an add and update form, and checkList drives a list
 * screen opened from the drawer. Each test passes one kind's screens, service file, view ids and
 * label to one of these two checks.
 */
package com.example.snmnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

public class ClassSectionSubjectTest extends AppTestBase {

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** Adds through the form, refuses a name that exists, then updates from the list's edit icon. */
    void checkForm(Class<? extends Activity> form, Class<?> list, String file, int name, int descr, String label) throws Exception {
        // Logs in first, so both the screens and call send a valid session.
        logIn();
        Activity add = open(form);
        assertEquals("Add " + label, title(add));
        click(add, R.id.save);
        assertEquals("Please Enter " + label + " Name", dialogText());
        // A save without a name adds nothing, so a FETCH still reports 0, meaning no records.
        assertEquals(0, call(file, "TYPE", "FETCH").getInt("success"));

        type(add, name, "Alpha");
        type(add, descr, "First one");
        click(add, R.id.save);
        assertMessage(add, label + " Added", R.color.succesDark);
        // The form empties the name after a successful add.
        assertEquals("", text(add, name));
        type(add, name, "alpha");
        click(add, R.id.save);
        // The lowercase "alpha" is refused, so the service matches names without regard to case.
        assertMessage(add, "Already Exists", R.color.warningDark);

        Activity listed = open(list.asSubclass(Activity.class));
        // Column 2 of the first record row is the edit icon; follow opens the form with its
        // intent, including edit_id.
        click(cell(listed, R.id.add_new, 1, 2));
        Activity edit = follow(listed);
        assertEquals("Update " + label, title(edit));
        assertEquals("Alpha", text(edit, name));
        assertEquals("First one", text(edit, descr));
        type(edit, name, "Beta");
        click(edit, R.id.save);
        assertMessage(edit, label + " Updated", R.color.succesDark);
        assertEquals("Beta", text(edit, name));
        // A newly opened list shows the new name, so the update reached the service.
        assertEquals("Beta", ((TextView) cell(open(list.asSubclass(Activity.class)), R.id.add_new, 1, 1)).getText().toString());

        click(edit, R.id.cancel);
        // Both Cancel and the toolbar's home button return to the list.
        assertStarted(edit, list);
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertStarted(edit, list);
    }

    /** Lists the records from the drawer, shows one, opens the form, and deletes one. */
    void checkList(Class<?> list, int item, String file, String key, int addLink, Class<?> form, String label) throws Exception {
        logIn();
        // Adds a record straight through the service, so the list has exactly one row to show.
        call(file, "TYPE", "INSERT", key, "A", "descr", "First", "id", "0");
        Activity screen = viaDrawer(open(Dashboard.class), item);
        assertTrue(list.isInstance(screen));
        assertEquals(2, rows(screen, R.id.add_new));
        // The header row holds four cells: Sr., name, Edit and Delete.
        assertEquals(4, ((android.view.ViewGroup) cell(screen, R.id.add_new, 0, 0).getParent()).getChildCount());
        click(cell(screen, R.id.add_new, 1, 1));
        assertContains(dialogText(), label + " Name : A", "Description : First");

        click(cell(screen, R.id.add_new, 1, 2));
        Intent edit = started(screen);
        assertEquals(form.getName(), edit.getComponent().getClassName());
        // The edit intent carries the service's id for the record.
        assertEquals(first(file).getInt("id"), edit.getIntExtra("edit_id", 0));
        click(screen, addLink);
        assertStarted(screen, form);

        click(cell(screen, R.id.add_new, 1, 3));
        confirm();
        // Only the header row remains in the table, and the service lists nothing.
        assertEquals(1, rows(screen, R.id.add_new));
        assertEquals(0, call(file, "TYPE", "FETCH").getInt("success"));
    }

    @Test
    public void classForm() throws Exception {
        checkForm(Add_Class.class, Class_All.class, "admin_class.php", R.id.class_name, R.id.class_desc, "Class");
    }

    @Test
    public void sectionsList() throws Exception {
        checkList(Section_All.class, R.id.nav_msec, "admin_section.php", "section", R.id.add_section_link, Add_Section.class, "Section");
    }

    @Test
    public void sectionForm() throws Exception {
        checkForm(Add_Section.class, Section_All.class, "admin_section.php", R.id.section_name, R.id.section_desc, "Section");
    }

    @Test
    public void subjectsList() throws Exception {
        checkList(Subject_All.class, R.id.nav_msub, "admin_subject.php", "subject", R.id.add_subject_link, Add_Subject.class, "Subject");
    }

    @Test
    public void subjectForm() throws Exception {
        checkForm(Add_Subject.class, Subject_All.class, "admin_subject.php", R.id.sub_name, R.id.sub_desc, "Subject");
    }
}
