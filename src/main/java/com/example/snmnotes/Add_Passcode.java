/*
 * Lets a logged-in user generate a new passcode or update an existing one for a chosen class and
 * section, through one server script reached by three background tasks. onCreate checks
 * connectivity and login, then starts OpenPasscodeAPI, which fetches the class and section lists
 * and fills both spinners, each with a prompt entry at position 0. When the edit_id extra is
 * nonzero, that task then starts getPasscodeEdit, which preselects the stored class and section
 * and fills the passcode field. Pressing save checks both spinners and runs AddPasscodeAPI, which
 * posts the selection and shows the server's message for 2.5 seconds. The tasks share the success,
 * error_msg and pDialog fields; a success code of 1 means the request worked and 2 logs the user
 * out.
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
import android.widget.LinearLayout;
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

public class Add_Passcode extends AppCompatActivity {
    SessionManager sessionManager;
    /**
     * Session values are read once in onCreate and sent with every request; class1, section1 and
     * pass_code are set only when save is pressed.
     */
    String username,email,mode,password,auth,error_msg,class1,section1,pass_code;
    /**
     * success is written in each task's doInBackground and read in that task's onPostExecute; an
     * edit_id of 0 means create mode.
     */
    int success,edit_id;
    private static final String SUCCESS = "success";
    private static final String BASE_URL = "https://notes-host.example/App/";
    Spinner setclass,setsection;
    EditText passcode;
    Button save,cancel;
    LinearLayout editpass;
    JSONArray classArray,sectionArray,jsonArray;
    TextView msg;
    /**
     * Each array holds the prompt string at index 0, followed by the fetched names, so JSON
     * element i sits at index i + 1.
     */
    String[] classS,sectionS;
    private ProgressDialog pDialog;
    ArrayAdapter<String> adapter,adapter1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add__passcode);

        // A missing extra gives 0, which selects create mode: the "Generate" title, a hidden
        // passcode field and an empty pass_code on save.
        edit_id = getIntent().getIntExtra("edit_id",0);

        // Relaxes the StrictMode thread policy for this thread so that no thread-policy violation
        // is reported from it.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        sessionManager = new SessionManager(getApplicationContext());
        // The offline screen gets a CLASS extra naming this activity, and the return stops setup,
        // so no views are bound and no request starts.
        if (!sessionManager.checkConnection()) {
            Class internet = sessionManager.NoInternet();
            Intent intent = new Intent(getApplicationContext(), internet);
            intent.putExtra("CLASS","Add_Passcode");
            startActivity(intent);
            finish();
            return;
        }
        if(!sessionManager.isLogin()){
            sessionManager.logoutUser();
            startActivity(new Intent(this,MainActivity.class));
            finish();
            return;
        }

        // Read only after both checks pass; these values go into every request body below.
        username = sessionManager.getUsername();
        email = sessionManager.getEmail();
        mode = sessionManager.getMode();
        auth = sessionManager.getAUTH();
        password = sessionManager.getPassword();

        if(edit_id==0){
            getSupportActionBar().setTitle("Generate Passcode");
        }else {
            getSupportActionBar().setTitle("Update Passcode");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setclass=(Spinner)findViewById(R.id.setclass);
        setsection=(Spinner)findViewById(R.id.setsection);
        passcode=(EditText)findViewById(R.id.passcode);
        editpass=(LinearLayout)findViewById(R.id.editpass);
        save=(Button)findViewById(R.id.save);
        msg=(TextView)findViewById(R.id.message);
        // In edit mode the layout holding the passcode field is shown so the stored value can be
        // changed.
        if(edit_id!=0){
            editpass.setVisibility(View.VISIBLE);
        }

        // Started before the button listeners are attached; the spinners have no adapter until
        // this task succeeds.
        new OpenPasscodeAPI().execute();

        cancel=(Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the passcode list without finishing this activity, so this screen stays on
                // the back stack.
                Intent j = new Intent(getApplicationContext(),Generate_Passcode.class);
                startActivity(j);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                class1 = setclass.getSelectedItem().toString();
                section1 = setsection.getSelectedItem().toString();

                // Create mode always sends an empty passcode; edit mode sends whatever is in the
                // text field.
                if(edit_id==0){
                    pass_code="";
                }else{
                    pass_code = passcode.getText().toString();
                }

                // The prompt strings must match those put at index 0 in OpenPasscodeAPI, or the
                // prompt would be accepted as a real choice.
                if (class1.equals("") || class1.equals("-- Select Class --")) {
                    showDialog("ALERT!", "Please Select Class");
                    // Focuses the spinner and opens its dropdown so the user can pick at once.
                    setclass.requestFocusFromTouch();
                    setclass.performClick();
                } else if (section1.equals("") || section1.equals("-- Select Section --")) {
                    showDialog("ALERT!", "Please Select Section");
                    setsection.requestFocusFromTouch();
                    setsection.performClick();
                }else {
                    new AddPasscodeAPI().execute();
                }
            }
        });

    }


    /*--------------------------METHOD TO CLICK BUTTON AND EVENTS--------------------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts the passcode list; the super call still supplies the return value.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this,Generate_Passcode.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a one-button alert; the OK listener is empty, so pressing it only closes the dialog.
     */
    public  void showDialog(String title,String Message){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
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

    /*-------------------------ASYNCTASK METHOD TO CALL API AND LOAD VALUES-------------------------*/
    private class OpenPasscodeAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is one shared field; the tasks run one after another, so each onPostExecute
            // dismisses the dialog its own onPreExecute created.
            pDialog = new ProgressDialog(Add_Passcode.this);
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
            httpParams.put("username",username);
            httpParams.put("email", email);
            httpParams.put("password", password);
            httpParams.put("authentication", auth);
            // This TYPE asks the script for the class and section lists rather than a record or an
            // insert.
            httpParams.put("TYPE", "OPEN_ADD_ACTIVITY");

            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL+"admin_passcodes.php", "POST", httpParams);
            try {
                // Keys are read in order, so if one is absent the exception skips the remaining
                // reads and those fields keep their previous values.
                success = jsonObject.getInt(SUCCESS);
                error_msg = jsonObject.getString("details");
                classArray = jsonObject.getJSONArray("class_list");
                sectionArray = jsonObject.getJSONArray("section_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String res) {
            pDialog.dismiss();
            if (success == 1) {

                // Sized one larger than the fetched list for the prompt: three classes give an
                // array of length 4, with names at 1 to 3.
                classS = new String[classArray.length() + 1];
                sectionS = new String[sectionArray.length() + 1];

                classS[0] = "-- Select Class --";
                sectionS[0] = "-- Select Section --";

                for (int i = 0; i < classArray.length(); i++) {
                    try {
                        JSONObject std = (JSONObject) classArray.getJSONObject(i);
                        String name = std.getString("class");
                        // If an element fails to parse, its slot is left null while the other
                        // names are still filled.
                        classS[i + 1] = name;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < sectionArray.length(); i++) {
                    try {
                        JSONObject std = (JSONObject) sectionArray.getJSONObject(i);
                        String name = std.getString("section");
                        sectionS[i + 1] = name;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                adapter = new ArrayAdapter<String>(Add_Passcode.this, android.R.layout.simple_spinner_item, classS);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                setclass.setAdapter(adapter);

                adapter1 = new ArrayAdapter<String>(Add_Passcode.this, android.R.layout.simple_spinner_item, sectionS);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                setsection.setAdapter(adapter1);

                // Chained here so both adapters already hold the lists before getPasscodeEdit
                // looks up positions in them.
                if(edit_id!=0){
                    new getPasscodeEdit().execute();
                }

            }else if (success == 2) {
                // Code 2 clears the session and returns to the login activity.
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {
                // Any other code shows the server's details text as a toast.
                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the stored record for edit_id and applies it to the spinners and the passcode field.
     */
    private class getPasscodeEdit extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Passcode.this);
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
            httpParams.put("username",username);
            httpParams.put("email", email);
            httpParams.put("authentication", auth);
            httpParams.put("password", password);
            httpParams.put("edit_id", String.valueOf(edit_id));
            // The EDIT type with edit_id asks for that single record.
            httpParams.put("TYPE", "EDIT");

            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL + "admin_passcodes.php", "POST", httpParams);
            try {
                success = jsonObject.getInt(SUCCESS);

                // On success details is an array of records; otherwise it is a message string, so
                // it is read with a different getter in each case.
                if (success == 1) {
                    error_msg = "";
                    jsonArray = jsonObject.getJSONArray("details");
                } else {
                    error_msg = jsonObject.getString("details");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure sets the code to 0, and onPostExecute has no branch for 0, so
                // the form is left as it is.
                success = 0;
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String res) {
            pDialog.dismiss();
            if (success == 1) {

                try {
                    // Only the first record is used.
                    JSONObject obj = jsonArray.getJSONObject(0);
                    // getPosition matches the exact stored name against the adapter list, so a
                    // name at JSON index 0 selects spinner position 1 because of the prompt.
                    setclass.setSelection(adapter.getPosition(obj.getString("clas_name")));
                    setsection.setSelection(adapter1.getPosition(obj.getString("sec_name")));
                    passcode.setText(obj.getString("pass_code"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
    }

    /**
     * Sends the chosen class, section and passcode, then shows the outcome in the message view.
     */
    private class AddPasscodeAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Add_Passcode.this);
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
            httpParams.put("username",username);
            httpParams.put("email", email);
            httpParams.put("password", password);
            httpParams.put("authentication", auth);
            // The same INSERT type serves both modes; id carries edit_id, which is 0 for a new
            // passcode.
            httpParams.put("TYPE", "INSERT");
            httpParams.put("class", class1);
            httpParams.put("section", section1);
            httpParams.put("pass_code", pass_code);
            httpParams.put("id", String.valueOf(edit_id));

            JSONObject jsonObject = httpJsonParser.makeHttpRequest(
                    BASE_URL+"admin_passcodes.php", "POST", httpParams);
            try {
                success = jsonObject.getInt(SUCCESS);
                // details holds the text displayed below on both success and failure.
                error_msg = jsonObject.getString("details");
            } catch (JSONException e) {
                e.printStackTrace();
                success = 0;
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String res) {
            pDialog.dismiss();
            if (success == 1) {
                // Success shows a done icon and the success colour; any code other than 1 or 2
                // gets the warning icon and colour.
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_all_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Passcode.this, R.color.succesDark));
            }else if (success == 2) {
                sessionManager.logoutUser();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Passcode.this, R.color.warningDark));
            }

            // The details text is set and shown for every code.
            msg.setText(error_msg);
            msg.setFocusable(true);
            msg.setVisibility(View.VISIBLE);

            // The Handler is created in onPostExecute on the main thread, so the hide runs there
            // 2500 ms later; each save schedules its own hide.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    msg.setVisibility(View.GONE);
                }
            }, 2500);

        }
    }
}
