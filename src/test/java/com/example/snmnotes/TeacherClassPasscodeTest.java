/*
 * Robolectric tests of the teacher, class and passcode screens, and of the logout that follows
 * when the service refuses a stored session. Records are put in place with call(), which posts
 * straight to the service using the logged-in session, and read back with first(), which fetches
 * the first listed record. The screens are then driven by clicks and checked through their rows,
 * dialogs, messages and started intents. Table columns are picked by index, so each list test
 * depends on the column layout of its screen.
 */
package com.example.snmnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TeacherClassPasscodeTest extends AppTestBase {

    /**
     * Sends id 0, as the screens do for a new record.
     */
    void addTeacher() {
        call("admin_teacher.php", "TYPE", "INSERT", "name", "Ann Lee", "gender", "Female", "class", "LKG",
                "mobile", "5551234", "email1", "ann@school.example", "address", "1 Main St", "id", "0");
    }

    @Test
    public void teachersListShowsDeletesAndOpensTheForm() throws Exception {
        logIn();
        addTeacher();
        JSONObject teacher = first("admin_teacher.php");
        Activity list = viaDrawer(open(Dashboard.class), R.id.nav_t_details);
        // The header plus the one teacher just added.
        assertEquals(2, rows(list, R.id.add_new));

        // Column 1 opens the details dialog.
        click(cell(list, R.id.add_new, 1, 1));
        assertContains(dialogText(), "Name : Ann Lee", "User Id : " + teacher.getString("user_id"),
                "Password : " + teacher.getString("pass_word"), "Class : LKG", "Gender : Female", "Mobile : 5551234");
        // Column 3 starts the edit form, carrying the record's id as edit_id.
        click(cell(list, R.id.add_new, 1, 3));
        Intent edit = started(list);
        assertEquals(Add_Teacher.class.getName(), edit.getComponent().getClassName());
        assertEquals(teacher.getInt("id"), edit.getIntExtra("edit_id", 0));
        click(list, R.id.add_teacher);
        assertStarted(list, Add_Teacher.class);

        // Column 4 asks before deleting, and confirm() presses YES and waits for the request.
        click(cell(list, R.id.add_new, 1, 4));
        confirm();
        assertEquals(1, rows(list, R.id.add_new));
        // With no teacher left, FETCH answers success 0.
        assertEquals(0, call("admin_teacher.php", "TYPE", "FETCH").getInt("success"));
    }

    @Test
    public void teacherFormChecksAddsAndUpdates() throws Exception {
        logIn();
        call("admin_class.php", "TYPE", "INSERT", "class", "LKG", "descr", "", "id", "0");
        Add_Teacher form = open(Add_Teacher.class);
        Spinner classes = form.findViewById(R.id.setclass);
        // Two entries: position 0, which the class check refuses, plus the inserted class.
        assertEquals(2, classes.getCount());
        click(form, R.id.save);
        assertEquals("Please Enter Full Name", dialogText());
        type(form, R.id.name, "Ann Lee");
        click(form, R.id.save);
        assertEquals("Please Select Class", dialogText());
        classes.setSelection(1);
        click(form, R.id.save);
        assertEquals("Please Enter Mobile Number", dialogText());
        // None of the refused saves added a teacher.
        assertEquals(0, call("admin_teacher.php", "TYPE", "FETCH").getInt("success"));

        type(form, R.id.mobile, "5551234");
        click(form, R.id.save);
        assertMessage(form, "Teacher Added", R.color.succesDark);
        Activity list = open(Teacher_All.class);
        assertTrue(((TextView) cell(list, R.id.add_new, 1, 1)).getText().toString().startsWith("T"));
        click(cell(list, R.id.add_new, 1, 1));
        // No gender was picked when adding, so the details show an empty gender line.
        assertContains(dialogText(), "Gender : \n", "Password : " + first("admin_teacher.php").getString("pass_word"));

        // The id read from the service opens the form in update mode, and open() waits for the
        // record to load.
        Intent intent = new Intent(app, Add_Teacher.class).putExtra("edit_id", first("admin_teacher.php").getInt("id"));
        Add_Teacher edit = open(Add_Teacher.class, intent);
        assertEquals("Ann Lee", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        assertEquals(R.id.male, ((RadioGroup) edit.findViewById(R.id.gender)).getCheckedRadioButtonId());
        assertEquals("LKG", ((Spinner) edit.findViewById(R.id.setclass)).getSelectedItem());
        type(edit, R.id.mobile, "5559999");
        click(edit, R.id.female);
        click(edit, R.id.save);
        assertMessage(edit, "Teacher Updated", R.color.succesDark);
        assertEquals("5559999", first("admin_teacher.php").getString("mobile"));
        assertEquals("Female", first("admin_teacher.php").getString("gender"));

        // Cancel and Up each start the teacher list; each assertion takes its own started intent.
        click(edit, R.id.cancel);
        assertStarted(edit, Teacher_All.class);
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertStarted(edit, Teacher_All.class);
    }

    @Test
    public void classesListShowsTurnsDeletesAndOpensTheForm() throws Exception {
        logIn();
        Activity empty = open(Class_All.class);
        // An empty class list shows a toast instead of rows.
        assertEquals("No Class Found!", ShadowToast.getTextOfLatestToast());
        call("admin_class.php", "TYPE", "INSERT", "class", "LKG", "descr", "Lower KG", "id", "0");
        // Reopening through the drawer loads the list again, now with the inserted class.
        Activity list = viaDrawer(empty, R.id.nav_mclass);
        assertEquals(2, rows(list, R.id.add_new));
        click(cell(list, R.id.add_new, 1, 1));
        assertContains(dialogText(), "Class Name : LKG", "Description : Lower KG");

        ImageView status = (ImageView) cell(list, R.id.add_new, 1, 3);
        // The tag names the action that the next click asks to confirm. It flips after the
        // confirm, and the service's status follows it.
        assertEquals("Deactivate", status.getTag());
        click(status);
        assertEquals("Are You Sure to Deactivate?", dialogText());
        confirm();
        assertEquals("Activate", status.getTag());
        assertEquals(R.drawable.ic_visibility_off_white_24dp, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals("Activate", first("admin_class.php").getString("status"));
        click(status);
        confirm();
        assertEquals(R.drawable.ic_visibility_white_24dp, shadowOf(status.getDrawable()).getCreatedFromResId());

        // In this table column 2 edits, column 3 changes the status and column 4 deletes.
        click(cell(list, R.id.add_new, 1, 2));
        Intent edit = started(list);
        assertEquals(Add_Class.class.getName(), edit.getComponent().getClassName());
        assertEquals(first("admin_class.php").getInt("id"), edit.getIntExtra("edit_id", 0));
        click(list, R.id.add_class_link);
        assertStarted(list, Add_Class.class);

        click(cell(list, R.id.add_new, 1, 4));
        confirm();
        assertEquals(1, rows(list, R.id.add_new));
    }

    @Test
    public void passcodesListShowsDeletesAndOpensTheForm() throws Exception {
        logIn();
        // The stored passcode is read back with first() and expected in the details dialog.
        call("admin_passcodes.php", "TYPE", "INSERT", "class", "LKG", "section", "A", "pass_code", "", "id", "0");
        JSONObject passcode = first("admin_passcodes.php");
        Activity list = viaDrawer(open(Dashboard.class), R.id.nav_gpass);
        assertEquals(2, rows(list, R.id.add_new));
        // Here column 3 opens details, column 4 edits and column 5 deletes.
        click(cell(list, R.id.add_new, 1, 3));
        assertContains(dialogText(), "Class Name : LKG", "Section Name : A", "Passcode : " + passcode.getString("passcode"));

        click(cell(list, R.id.add_new, 1, 4));
        Intent edit = started(list);
        assertEquals(Add_Passcode.class.getName(), edit.getComponent().getClassName());
        assertEquals(passcode.getInt("id"), edit.getIntExtra("edit_id", 0));
        click(list, R.id.add_pass_code);
        assertStarted(list, Add_Passcode.class);

        click(cell(list, R.id.add_new, 1, 5));
        confirm();
        assertEquals(1, rows(list, R.id.add_new));
    }

    @Test
    public void passcodeFormChecksGeneratesAndUpdates() throws Exception {
        logIn();
        call("admin_class.php", "TYPE", "INSERT", "class", "LKG", "descr", "", "id", "0");
        call("admin_section.php", "TYPE", "INSERT", "section", "A", "descr", "", "id", "0");
        Add_Passcode form = open(Add_Passcode.class);
        Spinner classes = form.findViewById(R.id.setclass), sections = form.findViewById(R.id.setsection);
        // Two entries: position 0 plus section A.
        assertEquals(2, sections.getCount());
        // The passcode box is hidden in add mode; the update form below shows it.
        assertEquals(View.GONE, form.findViewById(R.id.editpass).getVisibility());
        click(form, R.id.save);
        assertEquals("Please Select Class", dialogText());
        classes.setSelection(1);
        click(form, R.id.save);
        assertEquals("Please Select Section", dialogText());
        sections.setSelection(1);
        click(form, R.id.save);
        assertMessage(form, "Passcode Generated", R.color.succesDark);
        JSONObject passcode = first("admin_passcodes.php");
        // A generated passcode is exactly six digits.
        assertTrue(passcode.getString("passcode").matches("\\d{6}"));
        assertEquals(2, rows(open(Generate_Passcode.class), R.id.add_new));
        // Saving the same class and section again is refused, and the message turns the warning
        // colour.
        click(form, R.id.save);
        assertMessage(form, "Already Exists", R.color.warningDark);

        Intent intent = new Intent(app, Add_Passcode.class).putExtra("edit_id", passcode.getInt("id"));
        Add_Passcode edit = open(Add_Passcode.class, intent);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.editpass).getVisibility());
        // In update mode the loaded record's section is selected and its passcode filled in.
        assertEquals("A", ((Spinner) edit.findViewById(R.id.setsection)).getSelectedItem());
        assertEquals(passcode.getString("passcode"), ((TextView) edit.findViewById(R.id.passcode)).getText().toString());
        type(edit, R.id.passcode, "424242");
        click(edit, R.id.save);
        assertMessage(edit, "Passcode Updated", R.color.succesDark);
        assertEquals("424242", first("admin_passcodes.php").getString("passcode"));
    }

    @Test
    public void refusedSessionLogsOut() {
        // Each screen's first request after opening is refused.
        Class<?>[] screens = {Class_All.class, Add_Teacher.class};
        for (Class<?> screen : screens) {
            logIn();
            //The admin logs in again elsewhere: the stored token is stale
            assertEquals(1, call("login.php", "mode", "ADMIN").optInt("success"));
            // Opening sends the stale token. The refusal clears the session, starts MainActivity
            // and finishes the screen.
            Activity refused = open(screen.asSubclass(Activity.class));
            assertFalse(session.isLogin());
            assertStarted(refused, MainActivity.class);
            assertTrue(refused.isFinishing());
        }
        logIn();
        call("admin_class.php", "TYPE", "INSERT", "class", "LKG", "descr", "", "id", "0");
        // The list loads before the token goes stale, so the refusal comes from the status change
        // confirmed below.
        Activity list = open(Class_All.class);
        assertEquals(1, call("login.php", "mode", "ADMIN").optInt("success"));
        click(cell(list, R.id.add_new, 1, 3));
        confirm();
        assertFalse(session.isLogin());
        assertStarted(list, MainActivity.class);
        assertTrue(list.isFinishing());
    }
}
