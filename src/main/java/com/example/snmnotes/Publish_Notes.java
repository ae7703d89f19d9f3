/*
 * Builds a table of notes in code under a toolbar with a navigation drawer and options menu that
 * route to other screens. onCreate wires the drawer toggle and listeners, then calls notesList for
 * a bold header row and for each sample row, each call appending a six-cell TableRow to
 * notesTable. Every call draws fresh view IDs from the shared counter no. Tapping a data row's
 * subject cell opens showDialog with that row's class and subject.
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

public class Publish_Notes extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    TableLayout notesTable;
    String select_session_id;
    /**
     * Pre-incremented for the row and each of its six cells, seven IDs per call: the header uses 2
     * to 8 and the first data row 9 to 15.
     */
    int no=1;
    /**
     * Gives the screen class for a menu item ID or null; the options menu and the drawer both
     * consult it.
     */
    CheckNavigationMenu cnm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish__notes);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cnm=new CheckNavigationMenu();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        TextView add_notes = (TextView) findViewById(R.id.add_notes);
        add_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Add_Notes.class);
                startActivity(i);
            }
        });

        // The table must be looked up before the first notesList call, which adds to it.
        notesTable= (TableLayout) findViewById(R.id.tbl);
        // With id 0 the header is bold and not clickable; Action heads the Edit column and the
        // Delete column has an empty heading.
        notesList("Sr.","Class", "Subject","File","Action", "",0,12);

        // The File cell is left empty in these rows; notesList only tests whether id is 0.
        notesList("1","L.K.G", "ENGLISH","","Edit", "Delete",1,12);
        notesList("2","L.K.G", "BENGALI","","Edit", "Delete",2,12);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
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
            // Logout clears the session and finishes this screen, then still starts the mapped
            // screen, so it is not left on the back stack.
            if(id==R.id.action_logout){ new SessionManager(getApplicationContext()).logoutUser(); finish(); }
            startActivity(new Intent(getApplicationContext(),redirect_to));
        }

        // The superclass result is returned whether or not a redirect happened.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Class<?> redirect_to= cnm.checkMenu(id);
        if(redirect_to!=null){
            startActivity(new Intent(getApplicationContext(),redirect_to));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes whether or not the item mapped to a screen, and true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Appends one row of six TextViews in column order. col1 alone is tagged with its text and
     * drawn one unit larger, 13 sp for size 12; col2 and col3 are final so the click listener can
     * read them after this call returns.
     */
    public void  notesList(String col1, final String col2, final String col3, String col4, String col5, String col6, final int id, int size){
        final TableRow thead = new TableRow(this);
        thead.setId(++no);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(3, 8, 3, 8);

        // The same params go to setLayoutParams and to addView at the end; the one-pixel bottom
        // margin separates rows.
        final TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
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
        thead.addView(tv2);

        TextView tv3 = new TextView(this);
        tv3.setId(++no);
        tv3.setText(col3);
        tv3.setTextSize(size);
        if (id == 0) tv3.setTypeface(tv3.getTypeface(), Typeface.BOLD);

        // Header row excluded, the subject cell opens a dialog whose message combines class and
        // subject with fixed text.
        if(id!=0) {
            tv3.setClickable(true);
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog("Notes Details",
                            "Class : " + col2 + "\nSection : A\nSubject : " + col3 + "\nDate : 07-Aug-2019\nDescr : New Text New Text");
                }
            });
        }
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

        TextView tv6 = new TextView(this);
        tv6.setId(++no);
        tv6.setText(col6);
        tv6.setTextSize(size);
        if (id == 0) tv6.setTypeface(tv6.getTypeface(), Typeface.BOLD);
        thead.addView(tv6);

        notesTable.addView(thead, parms);
    }

    public void showDialog(String title, String Message) {
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(Message);

        // The button needs no code: tapping it dismisses the dialog by default.
        dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create();
        dialog.show();
    }

}
