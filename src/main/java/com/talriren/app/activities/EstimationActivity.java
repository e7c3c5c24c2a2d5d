/*
 * Builds the estimate screen from state that earlier screens left in Constants: the workshop name
 * from currentWorkshop, the services from selectedServices, and the total from the price string.
 * Every chosen service is marked selected before the list is passed to EstimationAdapter. The
 * price layout is hidden when the price parses to zero. Row clicks reach this activity but are
 * ignored.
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
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.adapters.EstimationAdapter;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The services chosen for the booking at Constants.currentWorkshop, with the workshop's price for
 * them (Constants.price; 0 means a quotation is needed, so no total is shown).
 */
public class EstimationActivity extends AppCompatActivity implements EstimationAdapter.OnItemClickListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language decides the layout direction; only "ar" is right-to-left, and a
        // missing value counts as "en".
        if (new TinyDB(getApplicationContext()).getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_estimation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_estimation);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        ((TextView) findViewById(R.id.tvWorkshopName)).setText(Constants.currentWorkshop.getName());

        // Sets the flag on the shared items themselves, so they remain selected in
        // Constants.selectedServices after this screen closes.
        for (SubServiceItem service : Constants.selectedServices) {
            service.setSelected(true);
        }
        RecyclerView rvServices = (RecyclerView) findViewById(R.id.rvServices);
        rvServices.setLayoutManager(new LinearLayoutManager(this));
        rvServices.setAdapter(new EstimationAdapter(this, Constants.selectedServices));

        // Constants.price must parse as a number; a null or non-numeric value throws here. Any
        // zero form, for example "0" or "0.00", hides the whole price layout.
        if (Double.parseDouble(Constants.price) == 0) {
            findViewById(R.id.priceLayout).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvTotal)).setText(Constants.price + " AED");
        }
    }

    /**
     * Required by EstimationAdapter.OnItemClickListener; tapping a row has no effect on this
     * screen.
     */
    @Override
    public void OnItemClick(int pos) {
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
