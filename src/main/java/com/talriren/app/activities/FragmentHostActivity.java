/*
 * Base for screens that show a single fragment. Subclasses pass a title resource to the
 * constructor and build the fragment in newFragment. onCreate sets up the toolbar and places that
 * fragment in content_frame.
 */
package com.talriren.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talriren.app.R;

/**
 * One fragment under a toolbar with its title and Up, for the screens that show a tab of the
 * dashboard on its own.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    private final int titleRes;

    protected FragmentHostActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Called at most once per activity instance, and only when the activity is first created.
     */
    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleRes);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // On recreation, the fragment manager restores the existing fragment itself. newFragment
        // is skipped so the restored fragment is not replaced and its state is not lost.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, newFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
