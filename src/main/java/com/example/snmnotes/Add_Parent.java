/*
 * Lets a signed-in user enter a parent's name, gender, class and mobile number and register the
 * parent with the parent service. onCreate leaves for the no-internet or login screen when a
 * session check fails, then starts OpenParentAPI, which fetches the class list into the spinner
 * under a placeholder row. The save button checks the name, class and mobile in that order before
 * AddParentAPI sends them. Both tasks call request, which adds the session fields and stores the
 * reply's status in the shared success field read by onPostExecute: 1 proceeds, 2 logs out, any
 * other value reports the details text.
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

/**
 * Adds a parent; the service makes the parent's user id and password and names them in its message.
 */
public class Add_Parent extends AppCompatActivity {
    private static final String BASE_URL = "https://school.example/App/";
    private static final String SUCCESS = "success";
    /**
     * gender1 stays null until a radio button is checked; HttpJsonParser sends a null value as an
     * empty string, so a parent saved without a choice goes out with an empty gender.
     */
    String username, email, mode, auth, password, name1, class1, mobile1, gender1 = null;
    RadioGroup gender;
    JSONArray classArray;
    EditText Pname, Pmobile;
    Spinner setclass;
    Button save, cancel;
    String error_msg = null;
    private ProgressDialog pDialog;
    TextView msg;
    /**
     * Spinner entries: the placeholder at index 0 followed by one class name per record of
     * classArray.
     */
    String[] classS;
    int success;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add__parent);

        //Relax the Strict Mode thread policy so network calls are allowed on the main thread
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        sessionManager = new SessionManager(getApplicationContext());
        // Each failed check returns right away, so nothing below runs on a screen that has
        // finished.
        if (!sessionManager.checkConnection()) {
            Intent intent = new Intent(getApplicationContext(), sessionManager.NoInternet());
            intent.putExtra("CLASS", "Add_Parent");
            startActivity(intent);
            finish();
            return;
        }
        if (!sessionManager.isLogin()) {
            sessionManager.logoutUser();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        username = sessionManager.getUsername();
        email = sessionManager.getEmail();
        mode = sessionManager.getMode();
        auth = sessionManager.getAUTH();
        password = sessionManager.getPassword();
        getSupportActionBar().setTitle("Add Parent");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Pname = (EditText) findViewById(R.id.name);
        gender = (RadioGroup) findViewById(R.id.gender);
        setclass = (Spinner) findViewById(R.id.setclass);
        Pmobile = (EditText) findViewById(R.id.mobile);
        save = (Button) findViewById(R.id.save);
        msg = (TextView) findViewById(R.id.message);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Parent_All.class));
            }
        });
        // The class list loads once when the screen opens; the spinner has no entries until status
        // 1 comes back.
        new OpenParentAPI().execute();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name1 = Pname.getText().toString();
                class1 = setclass.getSelectedItem().toString();
                mobile1 = Pmobile.getText().toString();

                // Checks stop at the first empty field and move focus there; text is not trimmed,
                // so spaces alone pass, and gender is not checked at all.
                if (name1.equals("")) {
                    showDialog("ALERT!", "Please Enter Full Name");
                    Pname.requestFocus();
                } else if (class1.equals("") || class1.equals("-- Select Class --")) {
                    showDialog("ALERT!", "Please Select Class");
                    setclass.requestFocusFromTouch();
                    // performClick opens the class drop-down for the user.
                    setclass.performClick();
                } else if (mobile1.equals("")) {
                    showDialog("ALERT!", "Please Enter Mobile Number");
                    Pmobile.requestFocus();
                } else {
                    new AddParentAPI().execute();
                }
            }
        });

        gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // R.id.male gives Male and any other checked id gives Female.
                gender1 = R.id.male == i ? "Male" : "Female";
            }
        });
    }

    //For Back Button Implementation
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens Parent_All without finishing this screen, and the super call still runs.
        if (item.getItemId() == android.R.id.home)
            startActivity(new Intent(this, Parent_All.class));
        return super.onOptionsItemSelected(item);
    }

    public void showDialog(String title, String Message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(Message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // The OK listener is empty, so the button only closes the alert.
        dialog.create().show();
    }

    //Sends TYPE with the session's fields, and reads success (and the class list when it opens)
    JSONObject request(Map<String, String> params, String type) throws JSONException {
        // The session fields go into the caller's map, replacing any entries with the same keys.
        params.put("mode", mode);
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        params.put("authentication", auth);
        params.put("TYPE", type);
        JSONObject json = new HttpJsonParser().makeHttpRequest(BASE_URL + "admin_parent.php", "POST", params);
        // getInt throws JSONException when success is missing or not a number, which the caller's
        // catch handles; a failed connection arrives from HttpJsonParser as success 0 with a
        // details text.
        success = json.getInt(SUCCESS);
        return json;
    }

    void showProgress() {
        // Each call replaces pDialog, so dismiss in onPostExecute closes the most recently shown
        // dialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    //Status 2: the service refused the session
    void logout() {
        sessionManager.logoutUser();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // finish removes this screen so Back does not return to it after logging out.
        finish();
    }

    private class AddParentAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("name", name1);
            params.put("gender", gender1);
            // The class sent is the name shown in the spinner, not an index.
            params.put("class", class1);
            params.put("mobile", mobile1);
            try {
                // The details text is kept for every status and shown under the form, success
                // included.
                error_msg = request(params, "INSERT").getString("details");
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply missing success or details falls to the warning style.
                success = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (success == 1) {
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_all_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Parent.this, R.color.succesDark));
            } else if (success == 2) {
                logout();
            } else {
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Parent.this, R.color.warningDark));
            }
            msg.setText(error_msg);
            msg.setVisibility(View.VISIBLE);
            // The message hides itself 2500 ms after it is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    msg.setVisibility(View.GONE);
                }
            }, 2500);
        }
    }

    private class OpenParentAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // An empty map sends only the session fields and TYPE, asking for the class list.
                JSONObject json = request(new HashMap<String, String>(), "OPEN_ADD_ACTIVITY");
                error_msg = json.getString("details");
                // Read after details, so a missing details key leaves classArray unchanged.
                classArray = json.getJSONArray("class_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (success == 1) {
                // One slot more than the records: two classes give an array of 3, with the
                // placeholder at 0 and the names at 1 and 2; optString gives an empty string for a
                // record without class.
                classS = new String[classArray.length() + 1];
                classS[0] = "-- Select Class --";
                for (int i = 0; i < classArray.length(); i++) {
                    classS[i + 1] = classArray.optJSONObject(i).optString("class");
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Add_Parent.this, android.R.layout.simple_spinner_item, classS);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                setclass.setAdapter(adapter);
            } else if (success == 2) {
                logout();
            } else {
                // Any status other than 1 or 2 shows the details text as a long toast and leaves
                // the spinner without entries.
                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
