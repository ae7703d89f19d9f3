/*
 * Shows a form for adding a teacher, or for updating one when the activity is started with a
 * nonzero "edit_id" extra, and sends it to admin_teacher.php. onCreate first checks the connection
 * and the login, then reads the credentials from SessionManager and binds the views. It then runs
 * OpenTeacherAPI to fill the class spinner. Only when that call succeeds in edit mode does it
 * chain getTeacherEdit to prefill the form. Save checks name, class and mobile and then runs
 * AddTeacherAPI. The three tasks share success, error_msg and pDialog: doInBackground writes them
 * and onPostExecute reads them, and a code of 2 logs the user out.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Teacher extends AppCompatActivity {
    /**
     * Every request in this class posts to BASE_URL plus "admin_teacher.php", and the "TYPE"
     * parameter chooses the operation (OPEN_ADD_ACTIVITY, EDIT or INSERT).
     */
    private static final String BASE_URL = "https://school.example/App/";
    private static final String SUCCESS = "success";
    /**
     * gender1 starts null and only the radio group listener sets it, so a save with no gender
     * checked puts null under "gender". chkgen holds the gender text returned by an edit lookup.
     */
    String username, email, mode, auth, password, name1, class1, mobile1, email1, address1, gender1 = null, chkgen;
    RadioGroup gender;
    RadioButton male, female;
    /**
     * jsonArray receives the "details" array from getTeacherEdit, and classArray receives the
     * "class_list" array from OpenTeacherAPI.
     */
    JSONArray jsonArray, classArray;
    EditText Tname, Tmobile, Temail, Taddress;
    Spinner setclass;
    Button save, cancel;
    ArrayAdapter<String> adapter;
    String error_msg = null;
    /**
     * Each task creates a new dialog here in onPreExecute and dismisses it in onPostExecute, so
     * only the latest task's dialog is referenced.
     */
    private ProgressDialog pDialog;
    TextView msg;
    /**
     * Spinner items: index 0 is the placeholder "Class -- Section", followed by one entry per
     * class_list element in server order.
     */
    String[] classS;
    /**
     * Holds the result code of whichever task finished last: 1 means success, 2 means the session
     * is no longer valid and the user is logged out, and any other value is treated as an error.
     */
    int success;
    SessionManager sessionManager;
    /**
     * 0 means add mode; any other value is the id of the teacher to load and send back.
     */
    int edit_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add__teacher);

        // When the extra is missing, the default of 0 puts the screen in add mode.
        edit_id = getIntent().getIntExtra("edit_id", 0);
        //Relax the Strict Mode thread policy so network calls are allowed on the main thread
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //Object Declaration for SessionManager
        sessionManager = new SessionManager(getApplicationContext());

        //Check whether device is not connected to Internet
        if (sessionManager.checkConnection() == false) {
            // The "CLASS" extra passes this activity's name along with the no-internet screen's
            // intent.
            Class internet = sessionManager.NoInternet();
            Intent intent = new Intent(getApplicationContext(), internet);
            intent.putExtra("CLASS", "Add_Teacher");
            startActivity(intent);
            finish();
            // Returning stops onCreate here, so no views are bound and no request is started once
            // the activity is finishing.
            return;

        }
        // Without a login the session is cleared and the user is sent to MainActivity.
        if (sessionManager.isLogin() == false) {
            sessionManager.logoutUser();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        //Retrieving Data from Session Manager like Username, Email, Mode, Password, and Authentication Code
        username = sessionManager.getUsername();
        email = sessionManager.getEmail();
        mode = sessionManager.getMode();
        auth = sessionManager.getAUTH();
        password = sessionManager.getPassword();
        if (edit_id == 0)
            getSupportActionBar().setTitle("Add Teacher"); //To Give Title to the Activity dynamically
        else
            getSupportActionBar().setTitle("Update Teacher"); //To Give Title to the Activity dynamically
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//For back button of Action Bar
        //Finding view by id of EditText, Radio Button, Spinner, Button, Textview and Edit Text
        Tname = (EditText) findViewById(R.id.name);
        gender = (RadioGroup) findViewById(R.id.gender);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        setclass = (Spinner) findViewById(R.id.setclass);
        Tmobile = (EditText) findViewById(R.id.mobile);
        Temail = (EditText) findViewById(R.id.email);
        Taddress = (EditText) findViewById(R.id.address);
        save = (Button) findViewById(R.id.save);
        msg = (TextView) findViewById(R.id.message);
        cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Cancel opens the teacher list without finishing this activity.
                Intent j = new Intent(getApplicationContext(),Teacher_All.class);
                startActivity(j);
            }
        });
        // Started before the listeners are attached. It loads the class list, and in edit mode its
        // onPostExecute then starts getTeacherEdit.
        new OpenTeacherAPI().execute();
        //Save Button on Click Listener
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Retrieving all fields Value from text field and spinner
                name1 = Tname.getText().toString();
                class1 = setclass.getSelectedItem().toString();
                mobile1 = Tmobile.getText().toString();
                email1 = Temail.getText().toString();
                address1 = Taddress.getText().toString();

                //Checking if Name is Entered by User
                if (name1.equals("")) {
                    showDialog("ALERT!", "Please Enter Full Name");
                    Tname.requestFocus();
                } else if (class1.equals("") || class1.equals("-- Select Class --") || class1.equals("Class -- Section")) {
                    showDialog("ALERT!", "Please Select Class");
                    setclass.requestFocusFromTouch();
                    // performClick opens the dropdown so the user can pick a class straight away.
                    setclass.performClick();
                } else if (mobile1.equals("")) {
                    showDialog("ALERT!", "Please Enter Mobile Number");
                    Tmobile.requestFocus();
                } else {

                    // Email, address and gender are not checked, so they may be sent empty or, for
                    // gender, null.
                    new AddTeacherAPI().execute();
                }
            }
        });

        //Getting Selected Radio Button Using Radio Group OnCheckedChange Listener
        gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other checked id leaves gender1 as it was.
                if (R.id.male == i) {
                    gender1 = "Male";
                } else if (R.id.female == i) {
                    gender1 = "Female";
                }
            }
        });
    }

    //For Back Button Implementation
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home button is handled. It opens the teacher list, and the item is
        // still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, Teacher_All.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //For Alert Dialog to Show Some Alert to User
    public void showDialog(String title, String Message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(Message);
        // The listener is empty; the positive button only closes the dialog.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.create().show();
    }

    //Progress Bar is Started and the teacher details are posted to the Server
    //From the Response, Success Code and message are Extracted
    private class AddTeacherAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Teacher.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            //Object Declaration for HttpJsonParser Class
            HttpJsonParser jsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<String, String>();
            //Passing Values for mode, username, email, password, and authentication
            params.put("mode", mode);
            params.put("username", username);
            params.put("email", email);
            params.put("password", password);
            params.put("authentication", auth);
            // The request always uses TYPE "INSERT" and sends the current edit_id under "id",
            // which is 0 in add mode.
            params.put("TYPE", "INSERT");
            params.put("name", name1);
            params.put("gender", gender1);
            params.put("class", class1);
            params.put("mobile", mobile1);
            params.put("email1", email1);
            params.put("address", address1);
            params.put("id", String.valueOf(edit_id));


            // The request runs on the background thread, and the result is handed to onPostExecute
            // through the fields.
            JSONObject json = jsonParser.makeHttpRequest(BASE_URL + "admin_teacher.php", "POST", params);
            try {
                success = json.getInt(SUCCESS);
                // success is read before "details". For example, {"success":1} with no "details"
                // key sets success to 1, then getString throws and the catch resets it to 0.
                error_msg = json.getString("details");
            } catch (JSONException e) {
                e.printStackTrace();
                // As a result, a response missing either key is shown as a failure.
                success = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (success == 1) {  //If Success Code is 1 it represents the successful operation
                // The icon and text colour mark success; the message text itself is set below for
                // every branch.
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_all_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Teacher.this, R.color.succesDark));
            } else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {  //Any other Success Code states that there is some error in the operation
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Teacher.this, R.color.warningDark));
            }
            // The server's "details" text is shown whatever the code, including after a logout.
            msg.setText(error_msg);
            msg.setFocusable(true);
            msg.setVisibility(View.VISIBLE);
            // The message stays visible for 2500 ms, then the posted runnable hides it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    msg.setVisibility(View.GONE);
                }
            }, 2500);
        }
    }

    //Progress Bar is Started and the class list is requested from the Server
    //From the Response, Success Code and class list are Extracted
    private class OpenTeacherAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Teacher.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            //Object Declaration for HttpJsonParser Class
            HttpJsonParser jsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<String, String>();
            //Passing Values for mode, username, email, password, and authentication
            params.put("mode", mode);
            params.put("username", username);
            params.put("email", email);
            params.put("password", password);
            params.put("authentication", auth);
            // This TYPE asks only for the class list used to fill the spinner.
            params.put("TYPE", "OPEN_ADD_ACTIVITY");

            JSONObject json = jsonParser.makeHttpRequest(BASE_URL + "admin_teacher.php", "POST", params);
            try {
                success = json.getInt(SUCCESS);
                error_msg = json.getString("details");
                classArray = json.getJSONArray("class_list");
            } catch (JSONException e) {
                // Unlike the other tasks, a parse failure does not reset success, so it keeps its
                // earlier value, which is 0 on the first run.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (success == 1) {
                // One slot more than the class count. For example, a class_list of 3 entries gives
                // 4 items, with the placeholder at 0 and the classes at 1 to 3.
                classS = new String[classArray.length() + 1];
                classS[0] = "Class -- Section";
                for (int i = 0; i < classArray.length(); i++) {
                    try {
                        JSONObject c = classArray.getJSONObject(i);
                        String name = c.getString("class");
                        classS[i + 1] = name;


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                adapter = new ArrayAdapter<String>(Add_Teacher.this, android.R.layout.simple_spinner_item, classS);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                setclass.setAdapter(adapter);
                // Chained here so that the adapter already exists when getTeacherEdit selects the
                // teacher's class through adapter.getPosition.
                if (edit_id != 0)
                    new getTeacherEdit().execute();
            }
            else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
            else { //Any other Success Code states that there is some error in the operation
                // For other codes the server's "details" text is shown in a toast, and the spinner
                // keeps no adapter.
                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
            }
        }
    }


    //Progress Bar is Started and the teacher to edit is requested from the Server
    //From the Response, Success Code and teacher details are Extracted
    private class  getTeacherEdit extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Teacher.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            //Object Declaration for HttpJsonParser Class
            HttpJsonParser jsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<String, String>();
            //Passing Values for mode, username, email, password, and authentication
            params.put("mode", mode);
            params.put("username", username);
            params.put("email", email);
            params.put("authentication", auth);
            params.put("password", password);
            // Identifies which teacher's stored details are returned.
            params.put("edit_id", String.valueOf(edit_id));
            params.put("TYPE", "EDIT");


            JSONObject json = jsonParser.makeHttpRequest(BASE_URL + "admin_teacher.php", "POST", params);
            try {
                success = json.getInt(SUCCESS);
                // On success, "details" is an array of teacher rows; otherwise it is a message
                // string.
                if (success == 1) {
                    error_msg = "";
                    jsonArray = json.getJSONArray("details");
                } else
                    error_msg = json.getString("details");
            } catch (JSONException e) {
                e.printStackTrace();
                success = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (success == 1) {
                try {
                    // Only the first row is used to fill the form.
                    JSONObject json = jsonArray.getJSONObject(0); //To Store the first object of JSON Array
                    Tname.setText(json.getString("tch_name"));
                    chkgen = json.getString("tch_gender");
                    // Gender text other than "Male" or "Female" falls back to checking Male.
                    // Checking a button also fires the listener, which sets gender1.
                    if (chkgen.equals("Male"))
                        gender.check(R.id.male);
                    else if (chkgen.equals("Female"))
                        gender.check(R.id.female);
                    else
                        gender.check(R.id.male);
                    // The class is found by matching its text against the adapter items built from
                    // class_list.
                    setclass.setSelection(adapter.getPosition(json.getString("tch_class")));
                    Tmobile.setText(json.getString("tch_mobile"));
                    Temail.setText(json.getString("tch_email"));
                    Taddress.setText(json.getString("tch_address"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }

        }
    }
}
