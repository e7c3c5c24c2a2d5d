/*
 * Shows the shared Constants.selectedServices list and lets the user empty it with one button. The
 * adapter is built over that static list. An observer on the adapter calls updateLayout on every
 * full data-change notification, so the list, the clear button and the empty message switch
 * together. updateLayout also runs once at the end of onCreate, after every view field it touches
 * has been assigned.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.adapters.SubServiceAdapter;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The chosen services (Constants.selectedServices): each row can be removed, or all cleared at
 * once. The caller re-reads the selection when it resumes.
 */
public class CartPageActivity extends AppCompatActivity {

    private RecyclerView rvServices;
    private TextView noContent;
    private Button btnClear;
    private SubServiceAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a stored "ar" language gives a right-to-left layout; a missing preference falls
        // back to "en".
        if (new TinyDB(getApplicationContext()).getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_cart_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_cart);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        noContent = (TextView) findViewById(R.id.noContent);
        rvServices = (RecyclerView) findViewById(R.id.rvServices);
        rvServices.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubServiceAdapter(Constants.selectedServices);
        // Only onChanged is overridden. notifyDataSetChanged reaches updateLayout, but item-level
        // calls such as notifyItemRemoved go to the observer's other callbacks, which do nothing
        // by default, so the visibilities would not update.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateLayout();
            }
        });
        rvServices.setAdapter(adapter);

        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the static selection itself, so every screen that reads
                // Constants.selectedServices afterwards sees an empty cart.
                Constants.selectedServices.clear();
                // Triggers onChanged on the observer above, which hides the list and the button
                // and shows the empty message.
                adapter.notifyDataSetChanged();
            }
        });
        // Sets the initial visibilities, because registering the observer does not call it.
        updateLayout();
    }

    /**
     * All three visibilities come from one empty check, so the list, the button and the message
     * can never disagree.
     */
    private void updateLayout() {
        boolean empty = Constants.selectedServices.isEmpty();
        rvServices.setVisibility(empty ? View.GONE : View.VISIBLE);
        btnClear.setVisibility(empty ? View.GONE : View.VISIBLE);
        noContent.setVisibility(empty ? View.VISIBLE : View.GONE);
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
