/*
 * Lets a signed-in user pick a class, section and subject from lists the notes service supplies,
 * add a description, and post them as a new note. onCreate first leaves for the no-internet screen
 * or the login screen when a session check fails, then starts OpenNotesAPI, which fetches all
 * three lists and fills the spinners through fill. The save button checks that no spinner is on
 * its placeholder row before AddNotesAPI sends the choice. Both tasks go through request, which
 * adds the session fields and stores the server's status in the shared success field that each
 * onPostExecute reads: 1 proceeds, 2 logs out, anything else reports the details text.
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
 * Publishes notes for a class, section and subject that the service offers.
 */
public class Add_Notes extends AppCompatActivity {
    private static final String BASE_URL = "https://school.example/App/";
    private static final String SUCCESS = "success";
    /**
     * The first five are session values copied once in onCreate and sent with every request; the
     * last four hold the form values read on the save click, for AddNotesAPI to send from its
     * background thread.
     */
    String username, email, mode, auth, password, class1, section1, subject1, descr1;
    JSONArray classArray, sectionArray, subjectArray;
    EditText Ndescr;
    Spinner setclass, setsection, setsubject;
    Button save, cancel;
    String error_msg = null;
    private ProgressDialog pDialog;
    TextView msg;
    /**
     * Status of the latest request, set by request on the background thread and read by the tasks'
     * onPostExecute: 1 is success, 2 means the session was refused, any other value is a failure.
     */
    int success;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add__notes);

        //Relax the Strict Mode thread policy so network calls are allowed on the main thread
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        sessionManager = new SessionManager(getApplicationContext());
        // Each failed check ends with return, so the views below are never looked up on a screen
        // that has already finished.
        if (!sessionManager.checkConnection()) {
            Intent intent = new Intent(getApplicationContext(), sessionManager.NoInternet());
            intent.putExtra("CLASS", "Add_Notes");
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
        getSupportActionBar().setTitle("Publish Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setclass = (Spinner) findViewById(R.id.setclass);
        setsection = (Spinner) findViewById(R.id.setsection);
        setsubject = (Spinner) findViewById(R.id.setsubject);
        Ndescr = (EditText) findViewById(R.id.descr);
        save = (Button) findViewById(R.id.save);
        msg = (TextView) findViewById(R.id.message);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Publish_Notes.class));
            }
        });
        // The lists load once, when the screen opens; the spinners have no entries until this task
        // answers with status 1.
        new OpenNotesAPI().execute();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values sent are the names shown in the spinners, not positions or ids.
                class1 = setclass.getSelectedItem().toString();
                section1 = setsection.getSelectedItem().toString();
                subject1 = setsubject.getSelectedItem().toString();
                descr1 = Ndescr.getText().toString();

                // Position 0 is the placeholder row that fill puts first, so it means nothing was
                // chosen; the checks stop at the first unchosen spinner and open it for the user.
                // The description is not checked, so an empty one is sent.
                if (setclass.getSelectedItemPosition() == 0) {
                    showDialog("ALERT!", "Please Select Class");
                    setclass.performClick();
                } else if (setsection.getSelectedItemPosition() == 0) {
                    showDialog("ALERT!", "Please Select Section");
                    setsection.performClick();
                } else if (setsubject.getSelectedItemPosition() == 0) {
                    showDialog("ALERT!", "Please Select Subject");
                    setsubject.performClick();
                } else {
                    new AddNotesAPI().execute();
                }
            }
        });
    }

    //For Back Button Implementation
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens Publish_Notes without finishing this screen, and the super call still runs.
        if (item.getItemId() == android.R.id.home)
            startActivity(new Intent(this, Publish_Notes.class));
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
        // The OK listener is empty, so the button only dismisses the alert.
        dialog.create().show();
    }

    //Sends TYPE with the session's fields and reads success
    JSONObject request(Map<String, String> params, String type) throws JSONException {
        // The session fields go into the caller's map, so they replace any entry with the same key
        // the caller put there.
        params.put("mode", mode);
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        params.put("authentication", auth);
        params.put("TYPE", type);
        JSONObject json = new HttpJsonParser().makeHttpRequest(BASE_URL + "admin_notes.php", "POST", params);
        // getInt throws JSONException when success is missing or not a number, so the caller's
        // catch runs; a failed connection comes back from HttpJsonParser with success 0 and a
        // details text, so it arrives here as an ordinary failure.
        success = json.getInt(SUCCESS);
        return json;
    }

    void showProgress() {
        // Each call replaces pDialog, so onPostExecute dismisses whichever dialog the most recent
        // task showed.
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
        // finish removes this screen so Back from the login screen does not return to it.
        finish();
    }

    //Offers the records' names under a first entry that chooses none
    void fill(Spinner spinner, JSONArray records, String key, String none) {
        // One slot more than the records, for the placeholder: three records give an array of
        // length 4, with the names at indexes 1 to 3.
        String[] names = new String[records.length() + 1];
        names[0] = none;
        for (int i = 0; i < records.length(); i++) {
            // optString gives an empty string when a record lacks the key, so such a record shows
            // as a blank row that still counts as a choice.
            names[i + 1] = records.optJSONObject(i).optString(key);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private class AddNotesAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("class", class1);
            params.put("section", section1);
            params.put("subject", subject1);
            params.put("descr", descr1);
            try {
                // request adds the session fields and TYPE to this map; the details text is kept
                // for every status, success included.
                error_msg = request(params, "INSERT").getString("details");
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without success or details is shown with the warning style.
                success = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (success == 1) {
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_all_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Notes.this, R.color.succesDark));
            } else if (success == 2) {
                logout();
            } else {
                msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_black_24dp, 0, 0, 0);
                msg.setTextColor(ContextCompat.getColor(Add_Notes.this, R.color.warningDark));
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

    private class OpenNotesAPI extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // An empty map carries only the session fields and TYPE, asking for the three
                // lists.
                JSONObject json = request(new HashMap<String, String>(), "OPEN_ADD_ACTIVITY");
                error_msg = json.getString("details");
                // The arrays are read after details, so a missing key stops parsing there and
                // leaves the later arrays as they were.
                classArray = json.getJSONArray("class_list");
                sectionArray = json.getJSONArray("section_list");
                subjectArray = json.getJSONArray("subject_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            // Only status 1 fills the spinners; status 2 logs out and any other status shows the
            // details text as a long toast.
            if (success == 1) {
                fill(setclass, classArray, "class", "-- Select Class --");
                fill(setsection, sectionArray, "section", "-- Select Section --");
                fill(setsubject, subjectArray, "subject", "-- Select Subject --");
            } else if (success == 2) {
                logout();
            } else {
                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
