/*
 * Parent login screen that fills the puser spinner from the fixed cls list. Its text link opens
 * MainActivity and finishes this screen, so the two login screens do not pile up on the back
 * stack.
 */
package com.example.snmnotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ParentLogin extends AppCompatActivity {

	/**
	 * Position 0 is a prompt entry, and the class choices follow it in this order.
	 */
	private String[] cls= {"-- Select Class --","L.K.G (A)","NURSERY (A)","U.K.G (A)"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_login);

		TextView red_login = (TextView)findViewById(R.id.red_login);
		Button login = (Button)findViewById(R.id.plogin);

		red_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(i);
				finish();
			}
		});

		Spinner puser = (Spinner)findViewById(R.id.puser);
		// Uses the platform's simple spinner layouts for both the closed view and the dropdown
		// rows.
		ArrayAdapter<String> prog_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cls);
		prog_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		puser.setAdapter(prog_adapter);
	}
}
