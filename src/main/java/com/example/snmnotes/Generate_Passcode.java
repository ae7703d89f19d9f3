/*
 * Shows the logged-in admin's passcode entries as a table built from a server fetch, and lets the
 * user view, edit or delete each row. onCreate checks the connection and the login through
 * SessionManager, copies the session credentials into fields, sets up the drawer, adds a header
 * row and then starts getPasscodeDetails. That task's onPostExecute calls passcodeList once per
 * JSON entry. A confirmed delete stores the row's id in delete_id and the row in DelThead, then
 * runs DeleteAdminPasscode, which posts the delete and removes DelThead when the server answers 1.
 * Both tasks share pDialog, success and error_msg, and an answer of 2 logs out and returns to
 * MainActivity.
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

public class Generate_Passcode extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	TextView add_pass;
	SessionManager sessionManager;
    CheckNavigationMenu cnm;
    Toolbar toolbar;
	
	/**
	 * Session values copied once in onCreate; both tasks send them as POST parameters on every
	 * request.
	 */
	String username, email, auth, password;
    String mode;
    
    /**
     * Holds the header row plus one row per passcode; passcodeList appends to it.
     */
    TableLayout passcodeTable;
    /**
     * The row whose deletion was confirmed most recently; DeleteAdminPasscode removes exactly this
     * row on success.
     */
    TableRow DelThead;
    ImageView iv;
	
	/**
	 * One dialog shared by both tasks: each onPreExecute creates and shows a new one, and the
	 * matching onPostExecute dismisses whatever this field then holds.
	 */
	private ProgressDialog pDialog;

    /**
     * Filled only when the fetch returns success 1, and read by that task's onPostExecute in the
     * same case.
     */
    JSONArray jsonArray = null;
	
	private static final String BASE_URL = "https://app-host.example/App/";
	private static final String SUCCESS = "success";

	/**
	 * Status written in doInBackground of either task and read in its onPostExecute: 1 means the
	 * request worked, 2 triggers a logout, and any other value shows error_msg.
	 */
	int success;
	String error_msg;

	String status;
	
	/**
	 * Set from the row's server id when a delete is confirmed, and sent as the delete_id
	 * parameter.
	 */
	int delete_id;
    int deact_id;
    /**
     * View-id counter that passcodeList pre-increments for the row and for each of its six cells,
     * so each call takes seven ids. The header gets 1 to 7 and the first data row 8 to 14.
     */
    int no = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate__passcode);

        // Replaces this thread's StrictMode policy with one that permits everything, on API levels
        // above 9.
        if (android.os.Build.VERSION.SDK_INT > 9) {
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }

        sessionManager = new SessionManager(getApplicationContext());

        // With no connection, this opens the class that NoInternet returns and passes this
        // screen's name as CLASS. The return stops setup, so no views are built and no request is
        // sent.
        if(!sessionManager.checkConnection())
        {
            Class clsObj = sessionManager.NoInternet();
            Intent in = new Intent(getApplicationContext(), clsObj);
            in.putExtra("CLASS", "Generate_Passcode");
            startActivity(in);
            finish();
            return;
        }

        // Without a login the session is cleared and Dashboard is opened before any credential is
        // read.
        if(!sessionManager.isLogin())
        {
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

        // This local androidx toolbar shadows the toolbar field; the action bar and the drawer
        // toggle both use the local one.
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cnm = new CheckNavigationMenu();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle links the drawer to the toolbar's navigation button, and syncState sets its
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        passcodeTable = (TableLayout)findViewById(R.id.add_new);
        // The header row must be added before the fetch starts so that data rows land below it. Id
        // 0 selects header styling, and size 12 makes its bold cells 13.
        passcodeList("Sr.","Class","Section","Passcode","","",0,12);
        // The fetch runs asynchronously; the data rows appear only in its onPostExecute.
        new getPasscodeDetails().execute();

        add_pass = (TextView)findViewById(R.id.add_pass_code);
        add_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts Add_Passcode with no edit_id extra, unlike the edit icon in each row.
                Intent i = new Intent(getApplicationContext(),Add_Passcode.class);
                startActivity(i);
            }
        });

    }	

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only otherwise falls through to the default back
        // behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // checkMenu maps the item id to an activity class, or to null, in which case nothing is
        // started.
        Class clsObj = cnm.checkMenu(id);

        if(clsObj != null)
        {
            // For logout the session is cleared before the next screen starts, and this activity
            // then finishes so back cannot return to it.
            if(id == R.id.action_logout)
                sessionManager.logoutUser();
            startActivity(new Intent(getApplicationContext(), (clsObj)));
            if(id == R.id.action_logout)
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Class clsObj = cnm.checkMenu(id);

        // The drawer is closed and true is returned whether or not an activity was started.
        if(clsObj != null)
            startActivity(new Intent(getApplicationContext(), (clsObj)));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Adds one table row; id 0 builds the bold header row, any other id a passcode row with action icons
    public void passcodeList(final String col1, final String col2, final String col3,final String col4,final String col5, final String col6,final int id,int size){
        // Each row gets the next counter id and a white background. A 1-pixel bottom margin leaves
        // a gap between consecutive rows.
        TableRow thead = new TableRow(this);
        thead.setId(++no);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(10, 20, 10, 20);
        TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
        parms.setMargins(0,0,0,1);
        thead.setLayoutParams(parms);

        TextView tv1 = new TextView(this);
        tv1.setId(++no);
        tv1.setText(col1);
        tv1.setTag(col1);
        tv1.setTextSize(size);
        // Header cells are bold and one size larger; for example, size 12 gives 13 in the header.
        if(id == 0)
        {
            tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
            tv1.setTextSize(size+1);
        }
        thead.addView(tv1);

        TextView tv2 = new TextView(this);
        tv2.setId(++no);
        // Shows an empty cell instead of the literal text "null", which org.json's getString
        // returns for a JSON null value.
        if(!"null".equals(col2))
            tv2.setText(col2);
        else
            tv2.setText("");
        tv2.setTextSize(size);
        if(id == 0)
        {
            tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);
            tv2.setTextSize(size+1);
        }
        thead.addView(tv2);

        TextView tv3 = new TextView(this);
        tv3.setId(++no);
        if(!"null".equals(col3))
            tv3.setText(col3);
        else
            tv3.setText("");
        tv3.setTextSize(size);
        if(id == 0)
        {
            tv3.setTypeface(tv3.getTypeface(), Typeface.BOLD);
            tv3.setTextSize(size+1);
        }
        thead.addView(tv3);

        final TextView tv4 = new TextView(this);
        final ImageView iv4 = new ImageView(this);
        // The header shows col4 as a title. A data row instead shows a lock icon that reveals the
        // class, section and passcode in a dialog, so the passcode itself is not visible in the
        // table.
        if(id == 0)
        {
            tv4.setId(++no);
            tv4.setText(col4);
            tv4.setTextSize(size+1);
            tv4.setGravity(Gravity.CENTER_HORIZONTAL);
            tv4.setTypeface(tv4.getTypeface(), Typeface.BOLD);
            thead.addView(tv4);
        }
        else
        {
            iv4.setId(++no);
            iv4.setClickable(true);
            iv4.setImageResource(R.drawable.ic_lock_outline_black_24dp);
            iv4.setColorFilter(Color.parseColor("#0d649a"));
            iv4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog text uses col2 to col4 as captured when the row was built.
                    showDialog("Subject Details", "\nClass Name : " + col2 + "\n\nSection Name : " + col3 + "\n\nPasscode : " + col4);
                }
            });
            thead.addView(iv4);
        }

        final TextView tv5 = new TextView(this);
        final ImageView iv5 = new ImageView(this);
        if(id == 0)
        {
            tv5.setId(++no);
            tv5.setText("Edit");
            tv5.setTextSize(size+1);
            tv5.setGravity(Gravity.CENTER_HORIZONTAL);
            tv5.setTypeface(tv5.getTypeface(), Typeface.BOLD);
            thead.addView(tv5);
        }
        else
        {
            iv5.setId(++no);
            iv5.setClickable(true);
            iv5.setImageResource(R.drawable.ic_edit_white_24dp);
            iv5.setColorFilter(Color.parseColor("#139016"));
            iv5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Add_Passcode.class);
                    // Passes this row's server id as the edit_id extra; it comes from the final id
                    // parameter that the listener captures.
                    intent.putExtra("edit_id", id);
                    startActivity(intent);
                }
            });
            thead.addView(iv5);
        }

        final TextView tv6 = new TextView(this);
        final ImageView iv6 = new ImageView(this);
        if(id == 0)
        {
            tv6.setId(++no);
            tv6.setText("Delete");
            tv6.setTextSize(size+1);
            tv6.setGravity(Gravity.CENTER_HORIZONTAL);
            tv6.setTypeface(tv6.getTypeface(), Typeface.BOLD);
            thead.addView(tv6);
        }
        else
        {
            iv6.setId(++no);
            iv6.setClickable(true);
            iv6.setImageResource(R.drawable.ic_delete_white_24dp);
            iv6.setColorFilter(Color.parseColor("#e42e28"));
            iv6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Deletion waits for a YES in this confirmation; NO just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Generate_Passcode.this);
                    builder.setTitle("ALERT!");
                    builder.setMessage("Are You Sure to Delete?");
                    builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // delete_id and DelThead are shared fields, so only the latest
                            // confirmed delete is tracked. DelThead is set after execute but is
                            // still in place before onPostExecute, which is posted to the main
                            // thread and runs after this click handler returns.
                            delete_id = id;
                            new DeleteAdminPasscode().execute();
                            DelThead = thead;
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    builder.create();
                    builder.show();
                }
            });
            thead.addView(iv6);
        }

        // The row is added to the table with the same layout params that were set on it above.
        passcodeTable.addView(thead,parms);
    }

    public void showDialog(String title, String Message)
    {
        // A plain message box whose single OK button only dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder (this);
        dialog.setTitle(title);
        dialog.setMessage(Message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.create();
        dialog.show();
    }
	
	/**
	 * Sends a DELETE request for delete_id with the session credentials, then updates the table
	 * and shows the server's message.
	 */
	private class DeleteAdminPasscode extends AsyncTask<String, String, String> {
           
          /**
            * Before starting background thread Show Progress Dialog
            * */
           @Override
           protected void onPreExecute() {
                  super.onPreExecute();
                  pDialog = new ProgressDialog(Generate_Passcode.this);
                  pDialog.setMessage("Please wait...");
                  pDialog.setIndeterminate(false);
                  // The dialog cannot be cancelled, so the screen stays blocked until
                  // onPostExecute dismisses it.
                  pDialog.setCancelable(false);
                  pDialog.show();
           }
           
          /**
            * Deleting the selected passcode
            * */
           protected String doInBackground(String... args) {
        	  
                  HttpJsonParser httpJsonParser = new HttpJsonParser();
                  Map<String, String> httpParams = new HashMap<>();
                  
                  httpParams.put("mode",mode);
				  httpParams.put("username", username);
                  httpParams.put("email", email);
                  httpParams.put("authentication", auth);
                  httpParams.put("password", password);
                  httpParams.put("delete_id", String.valueOf(delete_id));                   
                  
                  // Uses the same endpoint as the fetch; the TYPE value tells the server which
                  // action to take.
                  httpParams.put("TYPE", "DELETE");
                  
                  JSONObject jsonObject = httpJsonParser.makeHttpRequest(BASE_URL + "admin_passcodes.php", "POST", httpParams);
                
                  try {
                         success = jsonObject.getInt(SUCCESS);
                         error_msg = jsonObject.getString("details");
                  } catch (JSONException e) {
                         e.printStackTrace();
                         success = 0;
                  }
                  return null;
           }
           
          protected void onPostExecute(String result) {
          	 pDialog.dismiss();
          	 // Only success 1 removes the row; the toast with error_msg is shown in every case,
          	 // including right after a logout.
          	 if (success == 1) {
        		  passcodeTable.removeView(DelThead);
          	 }
     		else if (success == 2)
     		{
	          	// Success 2 clears the session, opens MainActivity and closes this screen.
	          	sessionManager.logoutUser();
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
	          	finish();	
	        }
          	Toast.makeText(getApplicationContext(), error_msg,Toast.LENGTH_LONG).show();
          }
    }
	
	/**
	 * Fetches every passcode entry for the session with a FETCH request and turns each one into a
	 * table row.
	 */
	private class getPasscodeDetails extends AsyncTask<String, String, String> {
        
          /**
            * Before starting background thread Show Progress Dialog
            * */
           @Override
           protected void onPreExecute() {
                  super.onPreExecute();
                  pDialog = new ProgressDialog(Generate_Passcode.this);
                  pDialog.setMessage("Please wait...");
                  pDialog.setIndeterminate(false);
                  pDialog.setCancelable(false);
                  pDialog.show();
           }
           
          /**
             * Fetching the passcode list
            * */
           
           protected String doInBackground(String... args) {
               HttpJsonParser httpJsonParser = new HttpJsonParser();
                  Map<String, String> httpParams = new HashMap<>();
                  
                  httpParams.put("mode",mode);
				  httpParams.put("username", username);
                  httpParams.put("email", email);
                  httpParams.put("authentication", auth);
				  httpParams.put("password", password);
                  
                  // Carries the same credentials as the delete request but no id.
                  httpParams.put("TYPE", "FETCH");
                  
                  JSONObject jsonObject = httpJsonParser.makeHttpRequest(BASE_URL + "admin_passcodes.php", "POST", httpParams);
                  try {
                         success = jsonObject.getInt(SUCCESS);                         
                         // On success details is an array of entries; otherwise it is a message
                         // string, which is kept for the toast.
                         if(success == 1)
                         {
                        	 	error_msg = "";
                              jsonArray = jsonObject.getJSONArray("details");
                         }
                         else {
                        	 error_msg = jsonObject.getString("details");
                         }
                  } catch (JSONException e) {
                         e.printStackTrace();
                         // A parse failure is treated like a server error, and the exception
                         // message becomes the toast text.
                         success = 0;
                         error_msg = e.getMessage();
                  }
                  return null;
           }
           
          protected void onPostExecute(String result) {
              pDialog.dismiss();
                  if(success == 1)
                  {
                	  int i;
                	  String class_name, sec_name, passcode;
                	  int id;
                      // The Sr. column shows i+1, so numbering follows array order and not the
                      // server id. Size 14 makes these cells larger than the header's 12 and 13.
                      for(i = 0; i < jsonArray.length(); i++)
                      {
                           try {
                                  JSONObject product = jsonArray.getJSONObject(i);                                  
                                  class_name = product.getString("class_name");
                                  sec_name = product.getString("sec_name");
                                  passcode = product.getString("passcode");
                                  id = product.getInt("id");
                                  
                                  passcodeList(String.valueOf(i+1),class_name, sec_name, passcode,"","",id,14);                                  
                           } catch (JSONException e) {
                                  e.printStackTrace();
                           }
                      }
                  }
                  else if (success == 2)
                  {
                	  sessionManager.logoutUser();
				      startActivity(new Intent(getApplicationContext(), MainActivity.class));
                	  finish();	
                  }
                  else {
                	  Toast.makeText(getApplicationContext(), error_msg,Toast.LENGTH_LONG).show();
                  } 
           }
    }
}
