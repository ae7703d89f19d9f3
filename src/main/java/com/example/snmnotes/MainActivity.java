/*
 * Handles admin login: it checks that both fields are filled, then getLoginDetails posts them with
 * mode ADMIN to the login endpoint. On success the returned profile is saved through
 * createLoginSession. A stored or fresh login whose mode is SUPER_ADMIN leads to Dashboard, and a
 * text link switches to ParentLogin. success, error_msg and the profile fields are written in
 * doInBackground and read in onPostExecute.
 */
package com.example.snmnotes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	EditText user, password;
	SessionManager sessionManager;
	private ProgressDialog pDialog;
	String usr, pwd;
	int success;
	Button login;
	/**
	 * Profile values parsed from the server's reply; onPostExecute passes them to
	 * createLoginSession.
	 */
	String username, name, emailid, pass_word, image, mode, authentication;

	private static final String BASE_URL = "https://app-host.example/App/";
	private static final String SUCCESS = "success";
	String error_msg;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
                
        if (android.os.Build.VERSION.SDK_INT > 9) {
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }
        
        sessionManager = new SessionManager(getApplicationContext());
		
		// With no connection, the NoInternet screen opens with this class name as CLASS, and setup
		// stops.
		if(!sessionManager.checkConnection())
        {
            Class clsObj = sessionManager.NoInternet();
            Intent in = new Intent(getApplicationContext(), clsObj);
            in.putExtra("CLASS", "MainActivity");
            startActivity(in);
            finish();
            return;
        }		
		
		// Only a saved SUPER_ADMIN session opens Dashboard; other logged-in modes see the login
		// form. There is no return here, so the rest of onCreate still runs.
		if (sessionManager.isLogin() && sessionManager.getMode().equals("SUPER_ADMIN"))
		{
			Intent in = new Intent(getApplicationContext(),Dashboard.class);
			startActivity(in);
			finish();
		}
	    		
		TextView red_plogin = (TextView)findViewById(R.id.red_plogin);
		
		Button login = (Button)findViewById(R.id.login);

		user = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
        
        login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usr = user.getText().toString();
                pwd = password.getText().toString();
                
                // The trim means whitespace-only input counts as empty, but the untrimmed text is
                // what gets sent.
                if(usr.trim().equals(""))
                {
                	showDialog("ALERT!", "Please Enter Your Username!");
                	user.requestFocus();
                }
                else if(pwd.trim().equals(""))
                {
                	showDialog("ALERT!","Please Enter Your Password!");
                	password.requestFocus();
                }
                else
                {
                	// A request runs only when both fields hold non-blank text.
                	new getLoginDetails().execute();
                }
			}
		});
		
		red_plogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),ParentLogin.class);
				startActivity(i);
				// Finishing here means back from ParentLogin does not return to this screen.
				finish();
			}
		});
		
	}

    public void showDialog(String title, String Message)
    {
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
    
    private class getLoginDetails extends AsyncTask<String, String, String> {
        
        /**
          * Before starting background thread Show Progress Dialog
          * */
         @Override
         protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setMessage("Please Wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
         }
         
        /**
          * Verifying Login
          * */
         protected String doInBackground(String... args) {
        	 HttpJsonParser httpJsonParser = new HttpJsonParser();
             Map<String, String> httpParams = new HashMap<>();
             //Populating request parameters
             
             httpParams.put("mode", "ADMIN");
			 httpParams.put("username", usr);
             httpParams.put("password", pwd);             

             JSONObject jsonObject = httpJsonParser.makeHttpRequest(BASE_URL+"login.php", "POST", httpParams);                  

			 try {     
				 success = jsonObject.getInt(SUCCESS);
                      
				 if (success == 1) {
					 			
					// The profile is the first object of the details array; every field is read by
					// name and must be present.
					JSONObject product = jsonObject.getJSONArray("details").getJSONObject(0);
					authentication = product.getString("authentication");
					name = product.getString("name");
					username = product.getString("username");
					emailid = product.getString("email");
					pass_word = product.getString("password");
					mode=product.getString("mode");
					
					error_msg = "";
                 }
                 else{                 	
                	 // On failure, details carries the message shown in the toast.
                	 error_msg = jsonObject.getString("details");
                 }
                     
        	 }
        	 catch (JSONException e) {
        		 e.printStackTrace();
        	 }
    		return null;
        }	
                  
       protected void onPostExecute(String result) {
           pDialog.dismiss();//dismiss the dialog once got all details
           if (success == 1) {
        	   // The session is saved for any successful login, but only a SUPER_ADMIN mode starts
        	   // Dashboard; other modes stay on this screen.
        	   sessionManager.createLoginSession(name,emailid,username,pass_word,mode,authentication);
               
               if( mode.equals("SUPER_ADMIN"))
               {
            	   Intent in = new Intent(getApplicationContext(),Dashboard.class);
            	   startActivity(in);
               }
           }
           else {            	  
        	   Toast.makeText(getApplicationContext(), error_msg,Toast.LENGTH_LONG).show();
           }           
       }
    }    
}
