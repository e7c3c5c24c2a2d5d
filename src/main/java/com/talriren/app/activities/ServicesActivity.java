/*
 * Shows the maintenance categories from ConstantData.maintenanceServices in a two-column grid. A
 * tap writes Constants.CURRENT_SUPER_PARENT_ID, Constants.parent_ids and two TinyDB flags, then
 * opens the service list. These are global values that outlive this screen, so they are all set
 * before startActivity.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.talriren.app.R;
import com.talriren.app.adapters.ParentServiceAdapter;
import com.talriren.app.utils.ConstantData;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The maintenance service categories; a category opens ListServiceActivity (MODE "1") over its
 * services, selected through Constants.parent_ids.
 */
public class ServicesActivity extends AppCompatActivity implements ParentServiceAdapter.OnItemClickListener {

    /**
     * Kept from onCreate for the flag writes on a tap.
     */
    private TinyDB tinyDB;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(getApplicationContext());
        if (tinyDB.getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_services);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_services);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView rvServices = (RecyclerView) findViewById(R.id.rvServices);
        rvServices.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        rvServices.setHasFixedSize(true);
        rvServices.setAdapter(new ParentServiceAdapter(ConstantData.maintenanceServices, this, this));
    }

    @Override
    public void OnParentItemClicked(int position) {
        // A tap on an item with no adapter position, such as one being removed, is ignored, so
        // get(-1) is never reached.
        if (position == RecyclerView.NO_POSITION) return;
        Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
        // Cleared first so exactly one category id is selected; for a category with index 3, the
        // list becomes ["3"].
        Constants.parent_ids.clear();
        Constants.parent_ids.add(String.valueOf(ConstantData.maintenanceServices.get(position).index));
        // Both flags are written on every tap alongside the static selection, so an earlier value
        // never carries over.
        tinyDB.putBoolean("quotationAttrib", true);
        tinyDB.putBoolean("searchAttrib", false);
        Intent intent = new Intent(this, ListServiceActivity.class);
        intent.putExtra("MODE", Constants.LIST_SERVICE);
        startActivity(intent);
        // Slides forward to the left; going up slides back to the right.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
