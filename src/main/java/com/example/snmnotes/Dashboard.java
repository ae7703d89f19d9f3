/*
 * Shows the main screen after checking connectivity and login, then sets up the navigation drawer
 * and menu routing the same way as the class list screen. Its table receives only a bold header
 * row of five column titles built by dashboardlist; nothing in this activity fetches data or adds
 * further rows.
 */
package com.example.snmnotes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    private static final String BASE_URL = "https://school-notes.example/App/";
    TableLayout publishTable;
    SessionManager sessionManager;
    CheckNavigationMenu cnm;
    String name,username,email,mode,auth,password;
    private ProgressDialog pDialog;
    int success;
    String error_msg;
    /**
     * Counter for generated view ids; the header row takes 1 and its five cells take 2 to 6.
     */
    int no=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        // Relaxes the main-thread policy to permit everything, including network access, on API
        // levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        sessionManager=new SessionManager(getApplicationContext());
        // Without a connection the activity class returned by NoInternet() opens with CLASS set to
        // "Dashboard", and return skips the rest of the setup.
        if(!sessionManager.checkConnection()){
            Class internet=sessionManager.NoInternet();
            Intent intent = new Intent(getApplicationContext(), internet);
            intent.putExtra("CLASS","Dashboard");
            startActivity(intent);
            finish();
            return;
        }
        // A missing login clears the session and sends the user to MainActivity.
        if(!sessionManager.isLogin()){
            sessionManager.logoutUser();
            startActivity(new Intent(Dashboard.this,MainActivity.class));
            finish();
            return;
        }
        username=sessionManager.getUsername();
        name=sessionManager.getName();
        email=sessionManager.getEmail();
        mode=sessionManager.getMode();
        password=sessionManager.getPassword();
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

        publishTable = (TableLayout) findViewById(R.id.tbl);
        // An id of 0 marks the header, so size 12 becomes bold 13 sp text.
        dashboardlist("Sr.","Class","Subject","Notes Desc.","File",0,12);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when the drawer is closed does the activity
        // handle Back.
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
        // A null result from checkMenu means the item leads nowhere.
        Class redirect=cnm.checkMenu(id);
        if(redirect!=null){
            // Logout clears the session before the next screen starts, and only logout finishes
            // this activity.
            if(id==R.id.action_logout){
                sessionManager.logoutUser();
            }
            startActivity(new Intent(getApplicationContext(),redirect));
            if(id==R.id.action_logout){
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Class redirect=cnm.checkMenu(id);
        if(redirect!=null){
            startActivity(new Intent(getApplicationContext(),redirect));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds one row of five text cells, where id only decides styling: 0 makes every cell bold
     * and one size larger, and any other value leaves plain text at the given size. No cell gets a
     * click action.
     */
    public void dashboardlist(final String col1, final String col2, final String col3, final String col4, final String col5, final int id, int size){
        TableRow thead = new TableRow(this);
        thead.setId(++no);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(10, 20, 10, 20);

        TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin of 1 leaves a one-pixel gap under each row.
        parms.setMargins(0, 0, 0, 1);
        thead.setLayoutParams(parms);

        TextView tv1 = new TextView(this);
        tv1.setId(++no);
        tv1.setText(col1);
        tv1.setTag(col1);
        tv1.setTextSize(size);
        if(id==0) {
            tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
            tv1.setTextSize(size+1);
        }
        thead.addView(tv1);

        TextView tv2 = new TextView(this);
        tv2.setId(++no);
        tv2.setText(col2);
        tv2.setTextSize(size);
        if(id==0) {
            tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);
            tv2.setTextSize(size+1);
        }
        thead.addView(tv2);

        TextView tv3 = new TextView(this);
        tv3.setId(++no);
        tv3.setText(col3);
        tv3.setTextSize(size);
        if(id==0) {
            tv3.setTypeface(tv3.getTypeface(), Typeface.BOLD);
            tv3.setTextSize(size+1);
        }
        thead.addView(tv3);

        TextView tv4 = new TextView(this);
        tv4.setId(++no);
        tv4.setText(col4);
        tv4.setTextSize(size);
        if(id==0) {
            tv4.setTypeface(tv4.getTypeface(), Typeface.BOLD);
            tv4.setTextSize(size+1);
        }
        thead.addView(tv4);

        TextView tv5 = new TextView(this);
        tv5.setId(++no);
        tv5.setText(col5);
        tv5.setTextSize(size);
        if(id==0) {
            tv5.setTypeface(tv5.getTypeface(), Typeface.BOLD);
            tv5.setTextSize(size+1);
        }
        thead.addView(tv5);

        publishTable.addView(thead, parms);
    }
}
