/*
 * Maps a navigation menu item id to the activity class that should be opened for it, and returns
 * null for any id not listed.
 */
package com.example.snmnotes;

import androidx.appcompat.app.AppCompatActivity;

public class CheckNavigationMenu extends AppCompatActivity {
    /**
     * Each listed id maps to a single activity, and the logout action maps to MainActivity, the
     * screen that onCreate methods open after logoutUser.
     */
    public Class checkMenu(int id){
        if (id == R.id.dashboard) {
            return Dashboard.class;
        } else if (id == R.id.nav_t_details) {
            return Teacher_All.class;
        } else if (id == R.id.nav_p_details) {
            return Parent_All.class;
        } else if (id == R.id.nav_mclass) {
            return Class_All.class;
        } else if (id == R.id.nav_msec) {
            return Section_All.class;
        } else if (id == R.id.nav_msub) {
            return Subject_All.class;
        } else if (id == R.id.nav_pub_notes) {
            return Publish_Notes.class;
        } else if (id == R.id.nav_gpass) {
            return Generate_Passcode.class;
        } else if (id == R.id.action_logout) {
            return MainActivity.class;
        }
    return null;
    }
}
