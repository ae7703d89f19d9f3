/*
 * Shown when there is no connection. The refresh button calls ReDirectPage, which starts
 * MainActivity with a tabs extra of 0. This activity is not finished, so it stays on the back
 * stack.
 */
package com.example.snmnotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Offline extends AppCompatActivity {

    SessionManager sessionManager;
    Button refresh;
    String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline);

        Intent intent = getIntent();
        // page stays null when the activity is launched without extras.
        if(intent.getExtras() != null)
            page = intent.getExtras().getString("CLASS");

        refresh = (Button)findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReDirectPage(page);
            }
        });
    }

    public void ReDirectPage(String page)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tabs", 0);
        startActivity(intent);
    }
}
