/*
 * Lists the user's cars in a single-column grid and fetches them again from GetCarClient on every
 * resume, so the list is current whenever the screen comes back to the front. The request sends
 * the stored client token. onFetchCompleted rebuilds the cars list from the response's details
 * array, then notifies the adapter and shows or hides the empty view. The loader stays visible
 * from the request until the callback arrives. With no network, no request is made and the loader
 * and list stay as they were.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.talriren.app.R;
import com.talriren.app.adapters.CarAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.itemdecaration.GridSpacingItemDecoration;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The user's saved cars; tapping one goes on to the search results with it (CarAdapter). The add
 * button opens AddCarActivity, which goes on to the search results itself after saving.
 */
public class CarListingActivity extends AppCompatActivity implements OnFetchCompletedListener {

    /**
     * Cleared and refilled in place rather than replaced, because this same list object is the one
     * given to CarAdapter when the adapter is created.
     */
    private List<Car> cars = new ArrayList<>();
    private CarAdapter adapter;
    private LinearLayout pLoader;
    private LinearLayout noContent;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply its fonts to the views inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout direction follows the stored language preference, which defaults to "en" when
        // none is saved; only "ar" gives right-to-left.
        if (new TinyDB(getApplicationContext()).getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_car_listing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_my_cars);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        pLoader = (LinearLayout) findViewById(R.id.pLoader);
        noContent = (LinearLayout) findViewById(R.id.noContent);
        RecyclerView cardList = (RecyclerView) findViewById(R.id.cardList);
        // A span count of 1 makes the grid a single column of cards.
        cardList.setLayoutManager(new GridLayoutManager(this, 1));
        cardList.addItemDecoration(new GridSpacingItemDecoration(1, 10, true));
        adapter = new CarAdapter(this, cars);
        cardList.setAdapter(adapter);

        FloatingActionButton btnAddCar = (FloatingActionButton) findViewById(R.id.btnAddCar);
        btnAddCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CarListingActivity.this, AddCarActivity.class));
                // Slides the new screen in from the left; the Up handler below uses the right-hand
                // pair of animations for the way back.
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen returns to
        // the front, not only on first launch.
        makeCarsRequest();
    }

    private void makeCarsRequest() {
        // When isNetworkAvailable reports no connection, no request is sent and no loader is
        // shown; the list keeps its previous contents.
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            pLoader.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("client_token", new AppUtils(getApplicationContext()).getToken());
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetCarClient", Constants.TASK_CAR_LIST)
                    .executeRequest("GetCarClient");
        }
    }

    @Override
    public void onFetchCompleted(int code, String result, int task) {
        // Hidden first, so it is cleared whatever the outcome of the request.
        pLoader.setVisibility(View.GONE);
        if (code == Constants.SUCCESS) {
            // Cleared before parsing, so a reply without details leaves an empty list and shows
            // the empty view rather than stale cars.
            cars.clear();
            try {
                JSONObject json = new JSONObject(result);
                // optJSONArray yields null when details is absent or is not an array; the server's
                // msg is then shown, or an empty string if msg is absent too.
                JSONArray details = json.optJSONArray("details");
                if (details == null) {
                    Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject object = details.getJSONObject(i);
                        Car car = new Car();
                        // optString gives an empty string for any missing field, so a partial
                        // record still becomes a Car instead of failing the parse.
                        car.setId(object.optString("client_vehicle_id"));
                        car.setEngine(object.optString("engine_capacity_liter"));
                        car.setMake(object.optString("make"));
                        car.setModel(object.optString("model"));
                        car.setBodyType(object.optString("car_body"));
                        car.setYear(object.optString("year"));
                        cars.add(car);
                    }
                }
            } catch (JSONException e) {
                // An error partway through the array keeps the cars read before it; the adapter
                // refresh and empty-view check below still run on that partial list.
                e.printStackTrace();
                Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
            }
            adapter.notifyDataSetChanged();
            noContent.setVisibility(cars.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // On a non-success code, the current list and the empty view are left unchanged.
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity instead of starting a parent, and the right-slide
            // animations reverse the entry animation.
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
