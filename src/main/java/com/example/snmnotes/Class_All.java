/*
 * Lists classes fetched from the server in a table and lets each row be edited, toggled between
 * active and inactive, or deleted. onCreate checks connectivity and login, wires the drawer and
 * menus, adds a bold header row through classList and starts getClassDetails, whose result adds
 * one row per class. Row buttons open confirmation dialogs that store the target id and view in
 * activity fields before starting DeactivateAdminClass or DeleteAdminClass. Each task posts the
 * session credentials and a TYPE value to admin_class.php, writes success, error_msg and related
 * fields on the worker thread, and reads them back in onPostExecute, where a success of 2 logs the
 * user out.
 */
package com.example.snmnotes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Class_All extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    /**
     * Base address; each task appends admin_class.php to it.
     */
    private static final String BASE_URL = "https://school-notes.example/App/";
    private static final String SUCCESS = "success";
    TableLayout classTable;
    SessionManager sessionManager;
    CheckNavigationMenu cnm;
    TextView add_class;
    /**
     * Session values copied in onCreate and sent as credentials with every request.
     */
    String username,email,mode,auth,password;
    private ProgressDialog pDialog;
    /**
     * Result code written by whichever task ran last: 1 means success, 2 means the server rejected
     * the session and triggers logout, and other values are treated as failure.
     */
    int success;
    String error_msg;
    /**
     * Class entries from the last successful fetch, read in getClassDetails.onPostExecute.
     */
    JSONArray jsonArray;
    /**
     * Status text returned by a toggle request; it decides which icon and tag the toggled image
     * gets.
     */
    String status;
    /**
     * deact_id and iv hold the row id and status image chosen in the confirmation dialog, because
     * DeactivateAdminClass takes no arguments.
     */
    int deact_id;
    ImageView iv;
    /**
     * delete_id and DelThead hand the row id and the row view to DeleteAdminClass in the same way.
     */
    int delete_id;
    TableRow DelThead;
    /**
     * Counter for generated view ids; every row and cell takes the next value, so ids stay unique
     * within this activity.
     */
    int no=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class__all);

        // Relaxes the main-thread policy to permit everything, including disk and network access,
        // on API levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        sessionManager=new SessionManager(getApplicationContext());
        // Without a connection this screen is replaced by the activity class that NoInternet()
        // returns; the CLASS extra names this screen, and return skips the rest of the setup.
        if(!sessionManager.checkConnection()){
            Class internet=sessionManager.NoInternet();
            Intent intent = new Intent(getApplicationContext(), internet);
            intent.putExtra("CLASS","Class_All");
            startActivity(intent);
            finish();
            return;
        }
        // A missing login clears the session and opens Dashboard instead of building this screen.
        if(!sessionManager.isLogin()){
            sessionManager.logoutUser();
            startActivity(new Intent(Class_All.this,Dashboard.class));
            finish();
            return;
        }
        username=sessionManager.getUsername();
        email=sessionManager.getEmail();
        mode=sessionManager.getMode();
        auth=sessionManager.getAUTH();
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

        classTable = (TableLayout) findViewById(R.id.add_new);
        // An id of 0 marks the header row: its cells are bold and one size larger, so size 12
        // gives 13 sp text, and no click actions are attached.
        classList("Sr.","Class Name","","","","",0,12);
        // The fetch starts after the header row is added, so data rows always appear beneath it.
        new getClassDetails().execute();

        add_class=(TextView)findViewById(R.id.add_class_link);
        add_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(getApplicationContext(),Add_Class.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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
        // checkMenu maps the item id to an activity class; null means the item leads nowhere.
        Class redirect=cnm.checkMenu(id);
        if(redirect!=null){
            // Logout clears the session before the next screen starts, and only logout finishes
            // this activity, so Back cannot return to it.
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
     * Builds one table row with cells for the serial number and class name, followed by edit,
     * status and delete cells. With id 0 those last three cells are text headings; otherwise they
     * are tinted icons bound to the row's server id. Starting from no = 0, the header row gets id
     * 1 and its cells 2 to 6, and the first data row gets 7 with cells 8 to 12.
     */
    public void classList(final String col1, final String col2, final String col3, final String col4 ,final String col5,final String col6,final int id, int size){
        TableRow thead = new TableRow(this);
        thead.setId(++no);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(10, 20, 10, 20);

        TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        parms.setMargins(0, 0, 0, 1);
        thead.setLayoutParams(parms);

        TextView tv1 = new TextView(this);
        tv1.setId(++no);
        tv1.setText(col1);
        // The serial number is also kept as the cell's tag.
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
        // In data rows the name is clickable and shows the name and the description (col6) in a
        // dialog.
        if(id!=0){
            tv2.setClickable(true);
            tv2.setTextColor(Color.parseColor("#0d649a"));
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog("Class Details","\nClass Name : "+col2+"\n\nDescription : "+col6);
                }
            });
        }
        thead.addView(tv2);


        TextView tv3 = new TextView(this);
        ImageView iv3 = new ImageView(this);
        if(id==0){
            tv3.setId(++no);
            tv3.setText("Edit");
            tv3.setTextSize(size+1);
            tv3.setGravity(Gravity.CENTER_HORIZONTAL);
            tv3.setTypeface(tv3.getTypeface(), Typeface.BOLD);
            thead.addView(tv3);
        }
        else{
            iv3.setId(++no);
            iv3.setClickable(true);
            iv3.setImageResource(R.drawable.ic_edit_white_24dp);
            iv3.setColorFilter(Color.parseColor("#139016"));
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(getApplicationContext(), Add_Class.class);
                    intent.putExtra("edit_id",id);
                    startActivity(intent);
                }
            });
            thead.addView(iv3);
        }


        TextView tv4 = new TextView(this);
        ImageView iv4 = new ImageView(this);
        if(id==0){
            tv4.setId(++no);
            tv4.setText("Status");
            tv4.setTextSize(size+1);
            tv4.setGravity(Gravity.CENTER_HORIZONTAL);
            tv4.setTypeface(tv4.getTypeface(), Typeface.BOLD);
            thead.addView(tv4);
        }
        else{
            iv4.setId(++no);
            iv4.setClickable(true);
            // The server status picks the icon: "Activate" shows the crossed-out eye and tags the
            // image "Activate"; any other value shows the open eye and tags it "Deactivate". Later
            // clicks read the tag rather than col4, so the prompt follows updates made by
            // DeactivateAdminClass.
            if(col4.equals("Activate")){
                iv4.setImageResource(R.drawable.ic_visibility_off_white_24dp);
                iv4.setTag("Activate");
            }
            else{
                iv4.setImageResource(R.drawable.ic_visibility_white_24dp);
                iv4.setTag("Deactivate");
            }
            // A one-element array lets the listener assign the action word while col4 stays final.
            final String[] cols = {col4};
            iv4.setColorFilter(Color.parseColor("#29a4c7"));
            final ImageView finalIv = iv4;
            iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(finalIv.getTag().equals("Activate")){
                        cols[0] ="Activate";
                    }else if(finalIv.getTag().equals("Deactivate")){
                        cols[0] ="Deactivate";
                    }else{
                        cols[0] =col4;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(Class_All.this);
                    builder.setTitle("ALERT!");
                    // For a tag of "Activate" the prompt reads "Are You Sure to Activate?".
                    builder.setMessage("Are You Sure to "+cols[0]+"?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The task reads these fields, so they are set before execute.
                            deact_id =id;
                            iv =finalIv;
                            new DeactivateAdminClass().execute();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create();
                    builder.show();
                }
            });
            thead.addView(iv4);
        }


        TextView tv5 = new TextView(this);
        ImageView iv5 = new ImageView(this);
        if(id==0){
            tv5.setId(++no);
            tv5.setText("Delete");
            tv5.setTextSize(size+1);
            tv5.setGravity(Gravity.CENTER_HORIZONTAL);
            tv5.setTypeface(tv5.getTypeface(), Typeface.BOLD);
            thead.addView(tv5);
        }
        else{
            iv5.setId(++no);
            iv5.setClickable(true);
            iv5.setImageResource(R.drawable.ic_delete_white_24dp);
            iv5.setColorFilter(Color.parseColor("#e42e28"));
            iv5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Class_All.this);
                    builder.setTitle("ALERT!");
                    builder.setMessage("Are You Sure to Delete?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            delete_id =id;
                            new DeleteAdminClass().execute();
                            // DelThead is assigned after execute but before removeView reads it,
                            // because onPostExecute runs on the main thread only after this click
                            // handler returns.
                            DelThead=thead;
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create();
                    builder.show();
                }
            });
            thead.addView(iv5);
        }

        // parms is the same object given to setLayoutParams; its bottom margin of 1 leaves a
        // one-pixel gap under each row.
        classTable.addView(thead, parms);
    }

    /**
     * Shows a message dialog whose OK button only dismisses it.
     */
    public void showDialog(String title, String Message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(Class_All.this);
        dialog.setTitle(title);
        dialog.setMessage(Message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Asks the server to change the status of the class in deact_id and updates the image in iv
     * from the status it returns.
     */
    private class DeactivateAdminClass extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is shared by all three tasks; each creates a new non-cancelable dialog here
            // and dismisses it in onPostExecute.
            pDialog = new ProgressDialog(Class_All.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("mode", mode);
            httpParams.put("username", username);
            httpParams.put("email", email);
            httpParams.put("authentication", auth);
            httpParams.put("password", password);
            httpParams.put("deact_id", String.valueOf(deact_id));
            httpParams.put("TYPE", "DEACTIVATE");

            //Making a request to url and getting response
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL+"admin_class.php", "POST", httpParams);
            // On a JSON parse failure only the stack trace is printed, and the fields keep their
            // earlier values.
            try {
                success = jsonObject.getInt(SUCCESS);
                error_msg = jsonObject.getString("details");
                status = jsonObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (success == 1) {
                // The returned status, not the requested action, sets the icon and tag, using the
                // same mapping as classList.
                if(status.equals("Activate")){
                    iv.setImageResource(R.drawable.ic_visibility_off_white_24dp);
                    iv.setTag("Activate");
                }else{
                    iv.setImageResource(R.drawable.ic_visibility_white_24dp);
                    iv.setTag("Deactivate");
                }
            } else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
            // The details message is shown for every outcome, including success.
            Toast.makeText(getApplicationContext(),error_msg, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks the server to delete the class in delete_id and removes DelThead from the table when
     * the server reports success.
     */
    private class DeleteAdminClass extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Class_All.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("mode", mode);
            httpParams.put("username", username);
            httpParams.put("email", email);
            httpParams.put("authentication", auth);
            httpParams.put("password", password);
            httpParams.put("delete_id", String.valueOf(delete_id));
            httpParams.put("TYPE", "DELETE");

            //Making a request to url and getting response
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL+"admin_class.php", "POST", httpParams);
            try {
                success = jsonObject.getInt(SUCCESS);
                error_msg = jsonObject.getString("details");
            } catch (JSONException e) {
                e.printStackTrace();
                // Setting 0 on a parse failure means neither the row removal nor the logout branch
                // runs.
                success = 0;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (success == 1) {
                classTable.removeView(DelThead);
            } else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
            // As in the toggle task, the details message is shown whatever the outcome.
            Toast.makeText(getApplicationContext(),error_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches all classes with TYPE FETCH and adds one table row per entry.
     */
    private class getClassDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Class_All.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("mode", mode);
            httpParams.put("username", username);
            httpParams.put("email", email);
            httpParams.put("authentication", auth);
            httpParams.put("password", password);
            httpParams.put("TYPE", "FETCH");

            //Making a request to url and getting response
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL+"admin_class.php", "POST", httpParams);
            try {
                success = jsonObject.getInt(SUCCESS);
                // A success of 1 carries the class array under details; other codes carry a
                // message there instead.
                if(success==1){
                    error_msg="";
                    jsonArray=jsonObject.getJSONArray("details");
                }else{
                    error_msg = jsonObject.getString("details");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = 0;
                // Parse failures are reported to the user through the exception message.
                error_msg = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (success == 1) {
                // Rows are numbered from the array index, so if entry 2 of 3 fails to parse it is
                // skipped and the table shows 1 and 3. Data rows use size 14 and get no header
                // size increase.
                for(int i=0;i<jsonArray.length();i++){
                    try {
                        JSONObject product = jsonArray.getJSONObject(i);
                        String class_name =product.getString("class");
                        String description =product.getString("description");
                        String class_status =product.getString("status");
                        int id=product.getInt("id");
                        classList(String.valueOf(i+1),class_name,"Edit",class_status,"Delete",description,id,14);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (success == 2) {
                // A success of 2 means the server rejected the session: clear it, open
                // MainActivity and finish this screen.
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
            else{
                // Only a failed fetch shows a toast; a successful fetch shows none.
                Toast.makeText(getApplicationContext(),error_msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
