/*
 * Builds an admin list screen. It checks the network and the stored login first, then fetches
 * records from a web service and adds one table row per record, with controls to view, edit and
 * delete that record. The fields page, key, label, addPage, layout and addLink pick which kind of
 * record is listed; Subject_All reassigns them in an instance initializer, which runs before
 * onCreate reads them. onCreate adds the header row and starts getListDetails, whose background
 * request fills the shared fields success, error_msg and jsonArray for onPostExecute to read.
 * Deleting stores delete_id and DelThead, and DeleteListItem then sends the request and removes
 * that row when the service accepts it; a status of 2 from either task ends the session.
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

/**
 * Lists the sections of the web service; Subject_All lists the subjects through the same screen.
 */
public class Section_All extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Joined with page for every request, giving the full address of the list's service file, such
     * as BASE_URL followed by "admin_section.php".
     */
    private static final String BASE_URL = "https://school-notes.example/App/";
    private static final String SUCCESS = "success";
    //What the list shows: its service file, the name's key, its label, its form and its layout
    String page = "admin_section.php", key = "section", label = "Section";
    Class addPage = Add_Section.class;
    /**
     * The inflated layout must hold toolbar, drawer_layout, nav_view, add_new and the view that
     * addLink names, because onCreate looks each of them up.
     */
    int layout = R.layout.section__all, addLink = R.id.add_section_link;

    TableLayout listTable;
    SessionManager sessionManager;
    CheckNavigationMenu cnm;
    TextView add_link;
    String username,email,mode,auth,password;
    private ProgressDialog pDialog;
    /**
     * Written by request on the background thread and read in each task's onPostExecute, so every
     * task overwrites what the one before it left.
     */
    int success;
    String error_msg;
    JSONArray jsonArray;
    /**
     * Set only when the user presses YES in the delete dialog, and read by DeleteListItem instead
     * of passing task parameters.
     */
    int delete_id;
    TableRow DelThead;
    /**
     * Counter for view ids: each row takes consecutive ids. The header row takes 1 to 5 (row, two
     * text cells, two head cells), so the first record row takes 6 to 10.
     */
    int no=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        sessionManager=new SessionManager(getApplicationContext());
        // With no network, the offline screen opens with this class's simple name under CLASS. The
        // activity then finishes and returns before any request is queued.
        if(!sessionManager.checkConnection()){
            Class internet=sessionManager.NoInternet();
            Intent intent = new Intent(getApplicationContext(), internet);
            intent.putExtra("CLASS",getClass().getSimpleName());
            startActivity(intent);
            finish();
            return;
        }
        // Without a stored login, whatever session data is left is cleared and the Dashboard is
        // started in place of this screen.
        if(!sessionManager.isLogin()){
            sessionManager.logoutUser();
            startActivity(new Intent(getApplicationContext(),Dashboard.class));
            finish();
            return;
        }
        // Read once here; request sends these values with every call, so a later change to the
        // stored session does not reach this screen.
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

        listTable = (TableLayout) findViewById(R.id.add_new);
        // Id 0 takes the header branch of itemList. Size 12 gives header text of 13, since header
        // cells add one. Adding it before the fetch keeps it at row 0, with records from row 1 on.
        itemList("Sr.",label+" Name","",0,12);
        // Runs asynchronously; record rows are appended only in onPostExecute, once the request is
        // done.
        new getListDetails().execute();

        add_link=(TextView)findViewById(addLink);
        add_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the form without an edit_id extra, whereas the edit icon passes one.
                startActivity(new Intent(getApplicationContext(),addPage));
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press; only a closed drawer lets back leave the
        // screen.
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
        // checkMenu maps the item to a screen or to null. For logout, the session is cleared
        // before the next screen starts, and this screen finishes so back cannot return to it.
        Class redirect=cnm.checkMenu(id);
        if(redirect!=null){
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
        // The drawer closes after every pick, including one that checkMenu maps to null.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Adds one table row; id 0 builds the bold header row, any other id a record with its icons
    public void itemList(final String col1, final String col2, final String col3, final int id, int size){
        // Final because the delete listener captures it as DelThead, the row that is removed once
        // the delete succeeds.
        final TableRow thead = new TableRow(this);
        thead.setId(++no);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(10, 20, 10, 20);

        TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        parms.setMargins(0, 0, 0, 1);
        thead.setLayoutParams(parms);

        TextView tv1 = new TextView(this);
        tv1.setId(++no);
        tv1.setText(col1);
        // The tag holds the row's shown number, or "Sr." for the header.
        tv1.setTag(col1);
        tv1.setTextSize(size);
        // Header cells are bold and one size larger: 12 becomes 13, while record rows use 14.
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
        else{
            // The record's name works as a link that shows its details.
            tv2.setClickable(true);
            tv2.setTextColor(Color.parseColor("#0d649a"));
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For label "Section", name "A" and description "First", the message holds
                    // "Section Name : A" and "Description : First".
                    showDialog(label+" Details","\n"+label+" Name : "+col2+"\n\nDescription : "+col3);
                }
            });
        }
        thead.addView(tv2);

        if(id==0){
            // The header gets two text cells where a record gets two icons, so every row has four
            // cells and the columns line up.
            thead.addView(headCell("Edit",size));
            thead.addView(headCell("Delete",size));
        }
        else{
            ImageView iv3 = new ImageView(this);
            iv3.setId(++no);
            iv3.setClickable(true);
            iv3.setImageResource(R.drawable.ic_edit_white_24dp);
            iv3.setColorFilter(Color.parseColor("#139016"));
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(getApplicationContext(), addPage);
                    // The form gets the record's service id, not its shown number.
                    intent.putExtra("edit_id",id);
                    startActivity(intent);
                }
            });
            thead.addView(iv3);

            ImageView iv4 = new ImageView(this);
            iv4.setId(++no);
            iv4.setClickable(true);
            iv4.setImageResource(R.drawable.ic_delete_white_24dp);
            iv4.setColorFilter(Color.parseColor("#e42e28"));
            iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Section_All.this);
                    builder.setTitle("ALERT!");
                    builder.setMessage("Are You Sure to Delete?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Nothing is stored if NO is pressed, so only a confirmed delete
                            // reaches the service.
                            delete_id =id;
                            DelThead=thead;
                            new DeleteListItem().execute();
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

        // The one-pixel bottom margin leaves a thin gap between the white rows.
        listTable.addView(thead, parms);
    }

    TextView headCell(String text, int size){
        TextView tv = new TextView(this);
        tv.setId(++no);
        tv.setText(text);
        tv.setTextSize(size+1);
        // Centred so each label sits over its icon column.
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        return tv;
    }

    public void showDialog(String title, String Message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(Message);
        // OK has no action of its own; pressing it only closes the dialog.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.create();
        dialog.show();
    }

    //Sends TYPE with the session's fields and reads success and details
    void request(Map<String, String> httpParams, String type){
        // Session fields and TYPE are added to the caller's map, so extra keys such as delete_id
        // go out with them.
        httpParams.put("mode", mode);
        httpParams.put("username", username);
        httpParams.put("email", email);
        httpParams.put("authentication", auth);
        httpParams.put("password", password);
        httpParams.put("TYPE", type);
        JSONObject jsonObject = new HttpJsonParser().makeHttpRequest(BASE_URL+page, "POST", httpParams);
        try {
            // Only a FETCH that returns 1 reads details as an array. Every other reply, success
            // included, reads details as a message for the toast. A JSON error sets success to 0
            // and shows the exception's message.
            success = jsonObject.getInt(SUCCESS);
            if(success==1 && type.equals("FETCH")){
                error_msg="";
                jsonArray=jsonObject.getJSONArray("details");
            }else{
                error_msg = jsonObject.getString("details");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = 0;
            error_msg = e.getMessage();
        }
    }

    void showProgress(){
        // Not cancelable, so the screen is blocked until onPostExecute dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    //Status 2: the service refused the session
    void logout(){
        // Clears the stored login and opens the login screen, finishing this one so back cannot
        // return to the list.
        sessionManager.logoutUser();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Deletes the record in delete_id and removes DelThead from the table once the service returns
     * 1.
     */
    private class DeleteListItem extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("delete_id", String.valueOf(delete_id));
            request(httpParams, "DELETE");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (success == 1) {
                // Only the confirmed row leaves the table; the other rows keep their shown
                // numbers.
                listTable.removeView(DelThead);
            } else if (success == 2) {
                logout();
            }
            // Shown for every outcome; on success it carries the service's details text.
            Toast.makeText(getApplicationContext(),error_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the list and adds one row per record below the header.
     */
    private class getListDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            request(new HashMap<String, String>(), "FETCH");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (success == 1) {
                // Rows are numbered i+1 by position, not by id. A record missing the key,
                // description or id is skipped, leaving a gap: if record 2 fails, the rows read 1
                // and 3.
                for(int i=0;i<jsonArray.length();i++){
                    try {
                        JSONObject product = jsonArray.getJSONObject(i);
                        String name =product.getString(key);
                        String description =product.getString("description");
                        int id=product.getInt("id");
                        itemList(String.valueOf(i+1),name,description,id,14);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (success == 2) {
                logout();
            }
            else{
                // Any other status, such as 0 for an empty list or a JSON error, is shown only as
                // a toast.
                Toast.makeText(getApplicationContext(),error_msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
