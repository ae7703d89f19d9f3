/*
 * Shows a table of teacher records fetched from the server and lets each row be viewed, edited or
 * deleted. onCreate checks the connection and login, sets up the toolbar and drawer, adds a bold
 * header row through teacherList, then starts getTeacherDetails, which appends one row per record
 * it receives. A row's delete icon asks for confirmation, stores that record's id and row in
 * fields, and runs DeleteAdminTeacher, which removes the row when the server reports success. Both
 * background tasks share the fields success, error_msg and pDialog with the activity, and send the
 * session values that onCreate copies into fields.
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

public class Teacher_All extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    CheckNavigationMenu cnm;
    Toolbar toolbar;
    SessionManager sessionManager;
    /**
     * Copied from the session in onCreate and sent with every request, so they must be set before
     * either background task runs.
     */
    String username, email, auth, password, mode;
    String error_msg;
    /**
     * Result code shared by both tasks: 1 means the request worked, 2 ends the session and returns
     * to MainActivity, and any other value shows error_msg in a toast.
     */
    int success;

    ImageView iv;
    JSONArray jsonArray;

    TableLayout teacherTable;
    TextView add_teacher;

    /**
     * no is a running view-id counter that each row advances by six. The header takes ids 1 to 6
     * and the first data row takes 7 to 12. delete_id holds the record id that the next delete
     * request sends.
     */
    int no=0,delete_id;
    /**
     * The row chosen for deletion, kept here so the delete task can remove it from the table after
     * the server reply.
     */
    TableRow DelThead;

    private static final String BASE_URL = "https://school-app.example/App/";
    private static final String SUCCESS = "success";

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher__all);

        // permitAll turns off StrictMode's thread-policy checks for this thread, so disk or
        // network work on the main thread is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        sessionManager = new SessionManager(getApplicationContext());

        // Without a connection this screen hands over to the class returned by NoInternet, passing
        // its own name as "CLASS". The return stops the rest of the setup from running after
        // finish().
        if(!sessionManager.checkConnection()){
            Class internet = sessionManager.NoInternet();
            Intent intent = new Intent(getApplicationContext(), internet);
            intent.putExtra("CLASS", "Teacher_All");
            startActivity(intent);
            finish();
            return;
        }

        // A session that is not logged in is cleared and sent to Dashboard before any user fields
        // are read.
        if (!sessionManager.isLogin()) {
            sessionManager.logoutUser();
            startActivity(new Intent(this, Dashboard.class));
            finish();
            return;
        }

        username = sessionManager.getUsername();
        email = sessionManager.getEmail();
        mode = sessionManager.getMode();
        auth = sessionManager.getAUTH();
        password = sessionManager.getPassword();


        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cnm = new CheckNavigationMenu();

        // Populating the Side Menu
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        teacherTable = (TableLayout) findViewById(R.id.add_new);

        // The header row is added first so it stays at the top. An id of 0 marks it as a header,
        // and size 12 becomes 13 for its bold cells.
        teacherList("Sr.", "User Id", "Name", "", "", "", "", "", "", 0, 12);
        // Records are fetched asynchronously, so data rows are appended after onCreate returns.
        new getTeacherDetails().execute();

        add_teacher = (TextView) findViewById(R.id.add_teacher);
        add_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Add_Teacher.class);
                startActivity(i);
            }
        });

    }

    /**
     * A back press with the drawer open only closes the drawer. Otherwise it falls through to the
     * default behavior.
     */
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
        int id = item.getItemId();
        Class redirect = cnm.checkMenu(id);
        if (redirect != null) {
            // Logout clears the session before the redirect starts, and this screen is finished
            // afterwards so back does not return to it. Other menu targets leave this screen on
            // the back stack.
            if (id == R.id.action_logout) {
                sessionManager.logoutUser();
            }
            startActivity(new Intent(getApplicationContext(), redirect));
            if (id == R.id.action_logout) {
                finish();
            }
        }
        // super is called for every item, including ones checkMenu maps to no class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Items that checkMenu maps to null only close the drawer. Returning true still marks the
        // item as selected.
        Class redirect = cnm.checkMenu(id);
        if (redirect != null) {
            startActivity(new Intent(getApplicationContext(), redirect));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds one table row of five cells. id is 0 for the header, which gets bold text one size
     * larger and plain "Edit"/"Delete" labels. Any other id is a record id, which gets a clickable
     * user-id cell and edit and delete icons bound to that id. col4 and col5 are never shown. col6
     * to col9 appear only in the details dialog. A record whose id is 0 would be drawn as a header
     * row.
     */
    public void teacherList(String col1, String col2, String col3, String col4, String col5, String col6, String col7, String col8, String col9, final int id, int size) {
        final TableRow thead = new TableRow(this);
        // Each call uses six ids from no: one for the row and one for each cell.
        thead.setId(++no);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(10, 20, 10, 20);
        final TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        parms.setMargins(0, 0, 0, 1);
        thead.setLayoutParams(parms);

        TextView tv1 = new TextView(this);
        tv1.setId(++no);
        tv1.setText(col1);
        tv1.setTag(col1);
        tv1.setTextSize(size);
        if (id == 0) {
            tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
            tv1.setTextSize(size + 1);
        }
        thead.addView(tv1);

        TextView tv2 = new TextView(this);
        tv2.setId(++no);
        tv2.setText(col2);
        tv2.setTextSize(size);
        if (id == 0) {
            tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);
            tv2.setTextSize(size + 1);
        } if (id != 0) {
            tv2.setClickable(true);
            tv2.setTextColor(Color.parseColor("#0d649a"));
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog("Teacher Details", "\nName : " + col3 + "\n\nUser Id : " + col2 + "\n\nPassword : " + col6 + "\n\nClass : " + col7 + "\n\nGender : " + col8 + "\n\nMobile : " + col9);

                }
            });
        }
        thead.addView(tv2);

        TextView tv3 = new TextView(this);
        tv3.setId(++no);
        tv3.setText(col3);
        tv3.setTextSize(size);
        if (id == 0) {
            tv3.setTypeface(tv3.getTypeface(), Typeface.BOLD);
            tv3.setTextSize(size + 1);
        }
        thead.addView(tv3);

        final TextView tv4 = new TextView(this);
        final ImageView iv4 = new ImageView(this);
        // Only one of tv4 and iv4 is added to the row. The other is created but never used.
        if (id == 0) {
            tv4.setId(++no);
            tv4.setText("Edit");
            tv4.setTextSize(size + 1);
            tv4.setGravity(Gravity.CENTER_HORIZONTAL);
            tv4.setTypeface(tv4.getTypeface(), Typeface.BOLD);
            thead.addView(tv4);
        } else {
            iv4.setId(++no);
            iv4.setClickable(true);
            iv4.setImageResource(R.drawable.ic_edit_white_24dp);
            iv4.setColorFilter(Color.parseColor("#139016"));
            // Add_Teacher is opened with "edit_id" set to this row's record id.
            iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Add_Teacher.class);
                    intent.putExtra("edit_id", id);
                    startActivity(intent);
                }
            });
            thead.addView(iv4);
        }

        final TextView tv5 = new TextView(this);
        final ImageView iv5 = new ImageView(this);
        if (id == 0) {
            tv5.setId(++no);
            tv5.setText("Delete");
            tv5.setTextSize(size + 1);
            tv5.setGravity(Gravity.CENTER_HORIZONTAL);
            tv5.setTypeface(tv5.getTypeface(), Typeface.BOLD);
            thead.addView(tv5);
        } else {
            iv5.setId(++no);
            iv5.setClickable(true);
            iv5.setImageResource(R.drawable.ic_delete_white_24dp);
            iv5.setColorFilter(Color.parseColor("#e42e28"));
            iv5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Teacher_All.this);
                    builder.setTitle("ALERT!");
                    builder.setMessage("Are You Sure to Delete?");
                    // Choosing YES records the id and the row in fields shared with
                    // DeleteAdminTeacher. DelThead is set right after execute(), but it is read
                    // only in onPostExecute, which runs later on the main thread.
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            delete_id = id;
                            new DeleteAdminTeacher().execute();
                            DelThead = thead;
                        }
                    });
                    // NO has an empty listener. The dialog simply closes and nothing is deleted.
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create();
                    builder.show();

                }
            });
            thead.addView(iv5);
        }
        // The row is appended after any rows already in the table, so rows keep their call order.
        teacherTable.addView(thead, parms);
    }

    /**
     * Shows a message with one OK button. Its empty listener relies on the dialog closing by
     * itself when a button is pressed.
     */
    public void showDialog(String title, String Message) {

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(Message);
        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {

                    }
                });
        dialog.create();
        dialog.show();

    }

    /**
     * Loads all teacher records. onPreExecute shows a non-cancelable progress dialog,
     * doInBackground posts the session fields with TYPE FETCH, and onPostExecute turns the stored
     * result into table rows.
     */
    private class getTeacherDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // pDialog is shared with DeleteAdminTeacher. Whichever task starts last owns the
            // field, and each task dismisses whatever pDialog holds when it finishes.
            pDialog = new ProgressDialog(Teacher_All.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> httpParams = new HashMap<String, String>();

            httpParams.put("mode", mode);
            httpParams.put("username", username);
            httpParams.put("email", email);
            httpParams.put("authentication", auth);
            httpParams.put("password", password);

            // TYPE selects the server action. The same endpoint also takes DELETE.
            httpParams.put("TYPE", "FETCH");

            // Getting JSON Object
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL + "admin_teacher.php", "POST",
                    httpParams);

            try {
                success = jsonObject.getInt("success");
                if (success == 1) {
                    error_msg = "";
                    // On success "details" is the array of records. On failure it is read as a
                    // string message instead.
                    jsonArray = jsonObject.getJSONArray("details");
                } else {
                    error_msg = jsonObject.getString("details");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply missing the expected keys is treated as a failure, and the exception's
                // message becomes the toast text.
                success = 0;
                error_msg = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String result) {

            pDialog.dismiss();
            String user_id, name, pass_word, clas_name, gender, mobile;
            int id;

            if (success == 1) {

                // The serial number comes from the array position, not from the record id. If
                // record 2 of 3 lacks a field, it is skipped by the catch below, and the rows
                // shown are numbered 1 and 3.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {

                        JSONObject Product = jsonArray.getJSONObject(i);

                        user_id = Product.getString("user_id");
                        name = Product.getString("name");
                        pass_word = Product.getString("pass_word");
                        clas_name = Product.getString("clas_name");
                        gender = Product.getString("gender");
                        mobile = Product.getString("mobile");
                        id = Product.getInt("id");

                        // col4 and col5 are passed empty. Size 14 makes data rows larger than the
                        // header's 13.
                        teacherList(String.valueOf(i + 1), user_id, name, "", "", pass_word, clas_name, gender, mobile, id, 14);
                    }

                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            else if(success==2){
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
            else {
                Toast.makeText(getApplicationContext(), error_msg,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes the record stored in delete_id with a TYPE DELETE post to the same endpoint. It then
     * removes DelThead from the table on success or logs out on code 2.
     */
    private class DeleteAdminTeacher extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Teacher_All.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> httpParams = new HashMap<String, String>();

            httpParams.put("mode", mode);
            httpParams.put("username", username);
            httpParams.put("email", email);
            httpParams.put("authentication", auth);
            httpParams.put("password", password);

            // delete_id must be set before execute(), because doInBackground reads the field and
            // takes no arguments.
            httpParams.put("delete_id", String.valueOf(delete_id));

            httpParams.put("TYPE", "DELETE");

            // Getting JSON Object
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL + "admin_teacher.php", "POST",
                    httpParams);
            try {
                success = jsonObject.getInt("success");
                // Here "details" is read for every result code, so it also supplies the
                // confirmation text on success.
                error_msg = jsonObject.getString("details");


            } catch (JSONException e) {
                e.printStackTrace();
                success = 0;
            }

            return null;
        }

        protected void onPostExecute(String result) {

            pDialog.dismiss();
            if (success == 1) {
                // Only the stored row leaves the table. Rows above and below keep their serial
                // numbers, so the numbering can have a gap until the list reloads.
                teacherTable.removeView(DelThead);
            } else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }

            // The toast shows for every outcome, including success and the logout path.
            Toast.makeText(getApplicationContext(), error_msg,
                    Toast.LENGTH_LONG).show();
        }
    }
}
