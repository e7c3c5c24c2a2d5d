/*
 * Keeps one booking's chat in step with the server. onResume registers the push receiver and loads
 * the thread, and onPause unregisters it. So pushes reload only while the screen is in front, and
 * returning always fetches afresh. Both requests share onFetchCompleted, told apart by task: a
 * loaded thread replaces messages, and a successful send clears the box and loads the thread
 * again. threadParams supplies the token and booking fields to both.
 */
package com.talriren.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.SingleMessageAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.MessageSingle;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message thread of one booking ("booking_id", "booking_type" extras; "workshop_name" as the
 * title). Loads from GetMessageDetails, sends with AddMessage, and reloads on the
 * "SingleMessageActivity" broadcast a message push sends.
 */
public class SingleMessageActivity extends AppCompatActivity implements View.OnClickListener, OnFetchCompletedListener {
    /**
     * Marks send replies in onFetchCompleted; it has to differ from
     * Constants.TASK_GET_MESSAGE_DETAILS, which is checked first there.
     */
    private static final int TASK_ADD_MESSAGE = 42;
    private RecyclerView rvMessages;
    private EditText etMessage;
    private ImageButton btnSend;
    private LinearLayout progressBar;
    private LinearLayout noContent;
    private String bookingId;
    private String bookingType;
    /**
     * The same list object the adapter was built with; it is refilled in place and never replaced.
     */
    private List<MessageSingle> messages = new ArrayList<>();
    private SingleMessageAdapter adapter;

    /**
     * Any "SingleMessageActivity" broadcast triggers a full reload of the thread; the intent's
     * content is not read.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMessagesRequest();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_message);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getCharSequenceExtra("workshop_name"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Both extras go into every request through threadParams.
        bookingId = getIntent().getStringExtra("booking_id");
        bookingType = getIntent().getStringExtra("booking_type");
        rvMessages = findViewById(R.id.rvMessages);
        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        progressBar = findViewById(R.id.pLoader);
        noContent = findViewById(R.id.noContent);
        adapter = new SingleMessageAdapter(messages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        rvMessages.setAdapter(adapter);
        btnSend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("SingleMessageActivity"));
        // This is also the first load, since onCreate sends no request.
        getMessagesRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; a push that arrives while paused is caught up
        // by the reload on the next onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    /**
     * Builds a fresh map on each call, so the message added when sending never leaks into a later
     * load.
     */
    private HashMap<String, String> threadParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", new AppUtils(this).getToken());
        params.put("booking_id", bookingId);
        params.put("booking_type", bookingType);
        return params;
    }

    private void getMessagesRequest() {
        HashMap<String, String> params = threadParams();
        Log.d("PARAMS>>", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetMessageDetails",
                    Constants.TASK_GET_MESSAGE_DETAILS).executeRequest("GetMessageDetails");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            // Trimmed, so text of only spaces counts as empty and is not sent.
            String message = etMessage.getText().toString().trim();
            if (message.isEmpty()) {
                Toast.makeText(this, R.string.message_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap<String, String> params = threadParams();
            params.put("message", message);
            // Without network nothing is sent, and the button stays enabled.
            if (NetworkUtil.isNetworkAvailable(this, true)) {
                progressBar.setVisibility(View.VISIBLE);
                // Disabled until a reply with task TASK_ADD_MESSAGE arrives, successful or not, so
                // a double tap cannot send twice.
                btnSend.setEnabled(false);
                new TalrirenMapRequest(this, params, this, Constants.URL + "AddMessage",
                        TASK_ADD_MESSAGE).executeRequest("AddMessage");
            }
        }
    }

    private void setMessages(JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.getJSONArray("details");
        // Parsed into a separate list first, so a JSONException partway through leaves the shown
        // messages untouched.
        List<MessageSingle> loaded = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MessageSingle single = new MessageSingle();
            single.setMessage(json.getString("message"));
            // "client" for the user's own messages, "workshop" for the replies.
            single.setSenderId(json.getString("sender"));
            // sender_name may be absent; it then becomes an empty string.
            single.setSenderName(json.optString("sender_name", ""));
            single.setTime(AppUtils.getDefaultDate(json.getString("date_created")));
            loaded.add(single);
        }
        messages.clear();
        messages.addAll(loaded);
        adapter.notifyDataSetChanged();
        noContent.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        if (!messages.isEmpty()) {
            // Scrolls to the last item, e.g. index 4 of five messages, to show the end of the
            // thread.
            rvMessages.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void onFetchCompleted(int code, String response, int task) {
        progressBar.setVisibility(View.GONE);
        // Re-enabled before the code check, so a failed send leaves the button usable.
        if (task == TASK_ADD_MESSAGE) {
            btnSend.setEnabled(true);
        }
        if (code != Constants.SUCCESS) {
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (task == Constants.TASK_GET_MESSAGE_DETAILS) {
                setMessages(object);
            } else if (task == TASK_ADD_MESSAGE) {
                // A missing status reads as 0 and counts as a failure, showing the server's msg or
                // the generic error.
                if (object.optInt("status") == 1) {
                    etMessage.setText("");
                    // The box is cleared only after the server accepted the message, so a failed
                    // send keeps the text for another try.
                    getMessagesRequest();
                } else {
                    Toast.makeText(this, object.optString("msg", getString(R.string.unknown_server_error)), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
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
