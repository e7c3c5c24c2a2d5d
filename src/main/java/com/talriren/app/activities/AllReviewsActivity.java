/*
 * Shows one merchant's reviews in a vertical list. onCreate picks the layout direction from the
 * saved language, sets up the toolbar and list, reads the merchant id from the intent extra "id"
 * and calls makeReviewRequest. That method posts the id as "merchant_id" to the MerchantReviews
 * endpoint, with this activity as the listener. The reply arrives in onFetchCompleted, which turns
 * the reply's "details" array into Review objects in the reviews field and sets a new
 * AllReviewAdapter over them. A failure status shows the reply's "msg" instead, and the progress
 * bar stays visible from the request until a reply arrives or the network check stops it.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.AllReviewAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Review;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AllReviewsActivity extends AppCompatActivity implements OnFetchCompletedListener {
    private final String TAG = this.getClass().getSimpleName();
    RecyclerView recyclerView;
    AllReviewAdapter allReviewAdapter;
    ProgressBar progressBar;
    String id;
    /**
     * Each parsed reply appends to this same list, and the adapter is built over it, so the list
     * holds every review added since the activity was created.
     */
    ArrayList<Review> reviews = new ArrayList<Review>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy font library so its fonts apply to the views
        // this activity inflates; it has to happen here, before any view is created.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TinyDB tinyDB = new TinyDB(getApplicationContext());
        // The direction is set before setContentView so the layout inflates right-to-left only for
        // "ar"; any other stored value, or the "en" default when nothing is stored, gives
        // left-to-right.
        if (tinyDB.getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_allreviews);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.reviews);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Window window = this.getWindow();
        // The translucent flag is cleared and system bar backgrounds are enabled because
        // setStatusBarColor has no visible effect otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        recyclerView = findViewById(R.id.rev_recycler);
        progressBar = findViewById(R.id.progress);

        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressBar.setVisibility(View.VISIBLE);

        // If the extra is missing, id is null and is put into the request map as it is.
        id = getIntent().getStringExtra("id");

        makeReviewRequest();

    }

    /**
     * The progress bar is hidden in onFetchCompleted, or here when the network check stops the
     * request.
     */
    private void makeReviewRequest() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("merchant_id", id);

        // The request is sent only when NetworkUtil reports a connection; otherwise the bar is
        // hidden here, because no reply will come to hide it.
        if (NetworkUtil.isNetworkAvailable(this, true))
            new TalrirenMapRequest(this, params, this,Constants.URL+"MerchantReviews", Constants.TASK_getReviews).executeRequest("MerchantReviews");
        else
            progressBar.setVisibility(View.GONE);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the merchant id field; only the toolbar's home arrow is handled
        // here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Called right after finish so the closing screen slides out to the right instead of
            // using the default transition.
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onFetchCompleted(int status, String data, int taskId) {
        // Hidden before any parsing so that every outcome, including a body that fails to parse,
        // ends with the bar gone.
        progressBar.setVisibility(View.GONE);
        JSONObject object = null;
        String msg = "";
        try {
            if (data != null) {
                object = new JSONObject(data);
                // object is assigned before "msg" is read, so a reply such as {"details":[...]}
                // with no "msg" still keeps object set and msg "" and goes on to the success
                // branch.
                msg = object.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A body that is not JSON leaves object null and gets the generic server error.
        if (object != null) {
            // A status that is neither SUCCESS nor FAILURE falls through the switch and shows
            // nothing.
            switch (status) {
                case Constants.SUCCESS:
                    try {
                        JSONArray jsonArray = object.getJSONArray("details");
                        // Each element needs all four keys; if one is missing, getString throws
                        // and leaves the loop, so the reviews already added stay in the list but
                        // no adapter is set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Review review = new Review();
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            review.setName(object1.getString("client_name"));
                            review.setDate(object1.getString("date_created"));
                            review.setRating(object1.getString("rating"));
                            review.setReview(object1.getString("review"));
                            reviews.add(review);
                        }

                        // An empty "details" array gives an adapter over an empty list, so the
                        // screen shows no rows and no message.
                        allReviewAdapter = new AllReviewAdapter(AllReviewsActivity.this, reviews);
                        recyclerView.setAdapter(allReviewAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.FAILURE:
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }


}
