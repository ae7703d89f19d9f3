/*
 * Builds a table of parent entries in code and hosts a navigation drawer and options menu that
 * route to other screens. onCreate wires the toolbar, drawer toggle and listeners, then calls
 * parentList once for a bold header row and once per sample row, each call appending one TableRow
 * to parentTable. The counter no is shared across calls and hands out view IDs in order. Tapping a
 * data row's user ID cell opens showDialog with that row's details.
 */
package com.example.snmnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class Parent_All extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    TableLayout parentTable;
    String select_session_id;
    /**
     * Pre-incremented once per row and once per cell, so with six views per row the header takes
     * IDs 2 to 7 and the first data row 8 to 13.
     */
    int no=1;
    /**
     * Returns the screen class for a menu item ID, or null when the item maps to none; shared by
     * the options menu and the drawer.
     */
    CheckNavigationMenu cnm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent__all);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cnm=new CheckNavigationMenu();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // syncState after registering the toggle makes the toolbar icon match the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        TextView add_parent = (TextView) findViewById(R.id.add_parent);
        add_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Add_Parent.class);
                startActivity(i);
            }
        });

        parentTable= (TableLayout) findViewById(R.id.tbl);
        // id 0 marks the header: bold text and no click listener. The blank last title leaves
        // Delete under an empty heading.
        parentList("Sr.","User Id","Name","Action","",0,12);

        // parentList only compares id with 0, so any nonzero value makes a data row.
        parentList("1","P100001","Alex Carter","Edit","Delete",1,12);
        parentList("2","P100002","Sam Turner","Edit","Delete",2,12);
        parentList("3","P100003","Kim Rowe","Edit","Delete",3,12);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press; only with it closed does back leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        Class<?> redirect_to= cnm.checkMenu(id);
        if(redirect_to!=null){
            // On logout the session is cleared and this screen finished before the redirect
            // starts, so back from the next screen does not return here.
            if(id==R.id.action_logout){ new SessionManager(getApplicationContext()).logoutUser(); finish(); }
            startActivity(new Intent(getApplicationContext(),redirect_to));
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // A null mapping launches nothing, but the drawer still closes below.
        Class<?> redirect_to= cnm.checkMenu(id);
        if(redirect_to!=null){
            startActivity(new Intent(getApplicationContext(),redirect_to));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

 /**
  * Appends one five-cell row. With size 12, col1 is drawn at 13 sp and the rest at 12 sp; col2 and
  * col3 are final because the click listener reads them later.
  */
 public void  parentList(String col1, final String col2, final String col3, String col4, String col5, final int id, int size){
        final TableRow thead = new TableRow(this);
        thead.setId(++no);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(3, 8, 3, 8);

        final TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // A one-pixel bottom margin leaves a gap under each white row.
        parms.setMargins(0, 0, 0, 1);
        thead.setLayoutParams(parms);

        TextView tv1 = new TextView(this);
        tv1.setId(++no);
        tv1.setText(col1);
        tv1.setTag(col1);
        tv1.setTextSize(size+1);
        if (id == 0) tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
            thead.addView(tv1);

        TextView tv2 = new TextView(this);
        tv2.setId(++no);
        tv2.setText(col2);
        tv2.setTextSize(size);
        if (id == 0) tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);

        // Only data rows get a tappable user ID cell; the dialog title is the ID plus " Details"
        // and the message adds ID and name to fixed fields.
        if(id!=0) {
            tv2.setClickable(true);
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(col2+" Details", "Name : " + col3 + "\nUser Id : " + col2 + "\nPassword : 000000\nClass : NURSERY (A)\nGender : Male\nMobile : 5550000000");
                }
            });
        }
        thead.addView(tv2);

        TextView tv3 = new TextView(this);
        tv3.setId(++no);
        tv3.setText(col3);
        tv3.setTextSize(size);
        if (id == 0) tv3.setTypeface(tv3.getTypeface(), Typeface.BOLD);
        thead.addView(tv3);

        TextView tv4 = new TextView(this);
        tv4.setId(++no);
        tv4.setText(col4);
        tv4.setTextSize(size);
        if (id == 0) tv4.setTypeface(tv4.getTypeface(), Typeface.BOLD);
        thead.addView(tv4);

        TextView tv5 = new TextView(this);
        tv5.setId(++no);
        tv5.setText(col5);
        tv5.setTextSize(size);
        if (id == 0) tv5.setTypeface(tv5.getTypeface(), Typeface.BOLD);
        thead.addView(tv5);

        parentTable.addView(thead, parms);
    }

    public void showDialog(String title, String Message) {
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(Message);

        // The empty listener still closes the dialog, since alert buttons dismiss it by default.
        dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create();
        dialog.show();
    }
}
