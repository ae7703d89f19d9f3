/*
 * Shows a form for one class record: in add mode when the launching intent has no edit_id or an
 * edit_id of 0, and in update mode otherwise. onCreate first leaves for the no-internet screen or
 * the login screen when needed. It then copies the session's credentials into fields that both
 * background tasks send. In update mode getClassEdit fetches the record and fills the two text
 * boxes, and each valid save runs getClassDetails, which posts the form with edit_id as the id.
 * Both tasks share the success and error_msg fields and the progress dialog: doInBackground writes
 * them and onPostExecute reads them on the main thread.
 */
package com.example.snmnotes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a new class when edit_id is 0; otherwise it loads that class and saves changes to it.
 */
public class Add_Class extends AppCompatActivity {
    //Base URL of the web service
    private static final String BASE_URL = "https://notes-portal.example/App/";
    /**
     * Key of the status code in every response. 1 means done and 2 means the session was refused,
     * which leads to logout. Any other value, including the 0 the parser returns when a request
     * fails, shows the warning style in the save task and changes nothing in the load task.
     */
    private static final String SUCCESS = "success";

    /**
     * Holds three groups of values: request values copied from the session in onCreate, form
     * values read on each save click (class1, descr), and response values written by the
     * background tasks (cls_name, cls_desc, error_msg).
     */
    String class1,email,mode,password,descr,auth,cls_name,cls_desc,username,error_msg;
    /**
     * success is written in doInBackground and read in onPostExecute of the same task. edit_id is
     * 0 for a new class and otherwise the id of the record being edited.
     */
    int success = 0,edit_id;
    EditText class_name,class_descr;
    Button save,cancel;
    TextView msg;
    SessionManager sessionManager;
    //Progress Dialog
    private ProgressDialog pDialog;
    JSONArray jsonArray;

    //Loads the class being edited
    private class getClassEdit extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Showing progress dialog
            pDialog = new ProgressDialog(Add_Class.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            //Request parameters
            Map<String, String> params1 = new HashMap<>();
            params1.put("mode",mode);
            params1.put("username",username);
            params1.put("email",email);
            params1.put("authentication",auth);
            params1.put("password",password);
            params1.put("edit_id",String.valueOf(edit_id));
            params1.put("TYPE","EDIT");
            //getting class details by making HTTP request
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(BASE_URL + "admin_class.php",
                    "POST",params1);

            try{
                // A failed request comes back as success 0 plus details with no class key.
                // getString("class") then throws, the catch leaves success at 0, and onPostExecute
                // leaves both boxes empty.
                success = jsonObject.getInt(SUCCESS);
                error_msg = jsonObject.getString("details");
                cls_name = jsonObject.getString("class");
                cls_desc = jsonObject.getString("description");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            //Dismiss the progress dialog
            pDialog.dismiss();
            //Checking success from JSON
            if (success == 1) {
                class_name.setText(cls_name);
                class_descr.setText(cls_desc);
            }
            else if(success == 2){
                //Calling logout function
                sessionManager.logoutUser();
                // The session is cleared and the login screen opened; finish removes this form
                // from the back stack.
                Intent m = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(m);
                finish();
            }
        }
    }
    //Saves the class (insert, or update when edit_id is set)
    private class getClassDetails extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Showing progress dialog
            pDialog = new ProgressDialog(Add_Class.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            //Request parameters
            Map<String, String> params1 = new HashMap<>();
            params1.put("mode",mode);
            params1.put("username",username);
            params1.put("email",email);
            params1.put("authentication",auth);
            params1.put("password",password);
            // TYPE is always INSERT; the id sent below (0 for a new class) is what separates
            // adding from updating.
            params1.put("TYPE","INSERT");
            params1.put("class",class1);
            params1.put("descr",descr);
            params1.put("id",String.valueOf(edit_id));
            //sending class details by making HTTP request
            JSONObject jsonObject = httpJsonParser.makeHttpRequest(BASE_URL + "admin_class.php",
                    "POST",params1);

            try{
                success = jsonObject.getInt(SUCCESS);
                error_msg = jsonObject.getString("details");
            }
            catch (JSONException e) {
                e.printStackTrace();
                // Resetting here means a reply without a readable status or details lands in the
                // warning branch instead of keeping the status of an earlier request.
                success = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            //Dismiss the progress dialog
            pDialog.dismiss();
            //Checking success from JSON
            if (success == 1) {
                // After a new class is added, the form is cleared for the next one; in update
                // mode the saved values stay visible.
                if (edit_id==0) {
                    class_name.setText("");
                    class_descr.setText("");
                }
                // Icon and colour mark success; the text shown below is whatever details the
                // service returned.
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_all_black_24dp,0,0,0);
                msg.setTextColor(ContextCompat.getColor(Add_Class.this, R.color.succesDark));
            }
            else if(success == 2){
                //Calling logout function
                sessionManager.logoutUser();
                Intent m = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(m);
                finish();
            }
            else{
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_black_24dp,0,0,0);
                msg.setTextColor(ContextCompat.getColor(Add_Class.this, R.color.warningDark));
            }
            // Runs for every outcome. For a failed connection the text is the parser's "Connection
            // failed: ..." details.
            msg.setText(error_msg);
            msg.setVisibility(View.VISIBLE);
            // The Handler is created in onPostExecute on the main thread, so the message is hidden
            // there 2500 ms after it appears.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    msg.setVisibility(View.GONE);
                }
            }, 2500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add__class);

        //get values from intent
        Intent in = getIntent();
        // A missing extra gives 0, which picks add mode for the title, skips loading a record and
        // clears the form after each save.
        edit_id=in.getIntExtra("edit_id",0);

        //allow to use web service on main thread
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Each check below finishes and returns, so the rest of onCreate runs only with a
        // connection and a stored login.
        sessionManager=new SessionManager(getApplicationContext());
        //Checking the connection of device to the internet
        if(!sessionManager.checkConnection()){
            Class cls = sessionManager.NoInternet();
            Intent no_connect = new Intent(getApplicationContext(),cls);
            // Passes this screen's name to the no-internet screen under the key CLASS.
            no_connect.putExtra("CLASS","Add_Class");
            startActivity(no_connect);
            finish();
            return;
        }

        if(sessionManager.isLogin() == false){
            //Calling logout function
            sessionManager.logoutUser();
            Intent m = new Intent(this,MainActivity.class);
            startActivity(m);
            finish();
            return;
        }

        //Get users detail
        username = sessionManager.getUsername();
        email=sessionManager.getEmail();
        mode = sessionManager.getMode();
        auth = sessionManager.getAUTH();
        password = sessionManager.getPassword();

        //Title depends on adding or updating
        if (edit_id==0)
            getSupportActionBar().setTitle("Add Class");
        else
            getSupportActionBar().setTitle("Update Class");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The views are looked up before getClassEdit starts, because its onPostExecute writes
        // into class_name and class_descr.
        class_name=(EditText)findViewById(R.id.class_name);
        class_descr=(EditText)findViewById(R.id.class_desc);
        save = (Button)findViewById(R.id.save);
        msg = (TextView)findViewById(R.id.message);

        //For edit class
        if (edit_id!=0)
            new getClassEdit().execute();

        cancel=(Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the class list without finishing this screen.
                Intent j = new Intent(getApplicationContext(),Class_All.class);
                startActivity(j);
            }
        });

        //save button clicked
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class1 = class_name.getText().toString();
                descr = class_descr.getText().toString();
                // Only an exact empty string is refused: a name made of spaces passes, and the
                // description may be empty.
                if(class1.equals("")){
                    showDialog("ALERT!","Please Enter Class Name");
                    class_name.requestFocus();
                }
                else{
                    // A new task instance is made for each click, because an AsyncTask can be
                    // executed only once.
                    new getClassDetails().execute();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // Up opens the class list directly, and the super call still runs afterwards.
            startActivity(new Intent(this,Class_All.class));
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDialog(String title, String Message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(Message);
        // The listener is empty; pressing OK only closes the dialog, which AlertDialog buttons do
        // by default.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create();
        dialog.show();
    }
}
