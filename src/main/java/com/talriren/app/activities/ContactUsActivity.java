/*
 * Displays the static contact layout under a toolbar with its title and an Up button that simply
 * closes the screen.
 */
package com.talriren.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talriren.app.R;

/**
 * A plain page with the company's contact details.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // The generic form of findViewById infers the Toolbar type, so no cast is needed here.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_contact_us);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity and returns to whichever screen started it; no parent
            // activity is launched.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
