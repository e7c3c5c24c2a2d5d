/*
 * Lists the quotations received for one accident, whose id arrives as the "id" intent extra.
 * onCreate builds the screen and sends a single GetAccidentQuotations request carrying the client
 * token and that id. The reply comes back through onFetchCompleted, which parses the details array
 * into the shared list and installs a new QuotationAdapter. There is no refetch on resume or on
 * broadcast, so the rows reflect the moment the screen was opened. Errors are reported only by
 * toasts, and no empty-state view is shown.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.QuotationAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.QuotationList;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.GeneralUtil;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AccidentQuotationActivity extends AppCompatActivity implements OnFetchCompletedListener {

    /**
     * Filled only by onFetchCompleted. The single request for each instance is sent from onCreate,
     * so the list is empty when that reply arrives.
     */
    List<QuotationList> list = new ArrayList<>();
    RecyclerView recyclerView;
    QuotationAdapter adapter;
    String userid;
    String id;
    LinearLayout progressBar;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TinyDB db = new TinyDB(getApplicationContext());
        String lang = db.getString("language", "en");
        // Only a stored "ar" gives right-to-left. A missing setting defaults to "en".
        if (lang.equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.quotation_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.received_quotaton);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        Window window = AccidentQuotationActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(AccidentQuotationActivity.this, R.color.colorPrimaryDark));
        progressBar = (LinearLayout) findViewById(R.id.pLoader);
        AppUtils utils = new AppUtils(getApplicationContext());
        userid = utils.getLoginuserid();
        // If the extra is absent, id is null and goes into the request map as it is, since HashMap
        // accepts null values.
        id = getIntent().getStringExtra("id");

        recyclerView = (RecyclerView) findViewById(R.id.quo_recycler);
        progressBar = (LinearLayout) findViewById(R.id.pLoader);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        makeQuotationRequest();
    }

    private void makeQuotationRequest() {
        progressBar.setVisibility(View.VISIBLE);
        String URL = Constants.URL + "GetAccidentQuotations";
        AppUtils utils = new AppUtils(getApplicationContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", utils.getToken());
        params.put("accident_id", id);

        // When offline, the loader is hidden at once and no callback follows, which leaves the
        // list empty with no toast from this class.
        if (NetworkUtil.isNetworkAvailable(AccidentQuotationActivity.this, true)) {
            TalrirenMapRequest serverRequest = new TalrirenMapRequest(AccidentQuotationActivity.this, params, AccidentQuotationActivity.this, URL, Constants.TASK_getQuotation);
            serverRequest.executeRequest("GetAccidentQuotations");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onFetchCompleted(int status, String response, int taskId) {
        // The loader is hidden before any branch. taskId is not checked because TASK_getQuotation
        // is the only request this activity sends.
        progressBar.setVisibility(View.GONE);
        Log.d("Result :", String.valueOf(response));
        if (response != null) {
            switch (status) {
                // Status 0 is handled as a reply, and 1 as a server error. Rows are appended
                // to the list without clearing it first.
                case Constants.SUCCESS:
                    try {
                        JSONObject obj = new JSONObject(response);
                        // optString gives the JSON text of details, so an empty array reads as []
                        // and a missing key gives an empty string. GeneralUtil.isEmptyString
                        // decides which of these counts as empty, and the else branch then toasts
                        // the server's msg.
                        if (!GeneralUtil.isEmptyString(obj.optString("details"))) {
                            JSONArray jArray = obj.getJSONArray("details");
                            // getString here, and for id, qoutation_notes and service_amount
                            // below, throws when the key is missing and sends control to the
                            // catch. Only status_client falls back to an empty string.
                            String msg = obj.getString("msg");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                QuotationList quotationList = new QuotationList();
                                quotationList.setId(jsonObject.getString("id"));
                                quotationList.setDetail(jsonObject.getString("qoutation_notes"));
                                quotationList.setCost(jsonObject.getString("service_amount"));
                                quotationList.setStatusText(jsonObject.optString("status_client"));
                                // If a later element fails to parse, the rows already added stay
                                // in the list but no adapter is set, because the exception skips
                                // the lines below.
                                list.add(quotationList);
                            }
                            // With an empty details array the loop adds nothing, so this check
                            // shows the server's msg as the only feedback.
                            if (list.size() == 0) {
                                Toast.makeText(AccidentQuotationActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            // A new adapter is built over the whole list even when it is empty,
                            // and it replaces any earlier adapter.
                            adapter = new QuotationAdapter(AccidentQuotationActivity.this, list);
                            recyclerView.setAdapter(adapter);
                        } else {
                            Toast.makeText(AccidentQuotationActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON, a details value that is not an array, or a missing
                        // required field all end here with the generic error toast.
                        Toast.makeText(AccidentQuotationActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constants.FAILURE:
                    // A failure status and a null reply get the same generic toast. Unknown
                    // statuses fall to default and do nothing beyond hiding the loader.
                    Toast.makeText(AccidentQuotationActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(AccidentQuotationActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
