/*
 * Checks two trimmed text fields, sends them with the stored client token to AddFeedback, and
 * closes once the server reports status 1. The submit button is disabled while the request is
 * pending and is enabled again when onFetchCompleted runs, whatever the outcome. Any other status
 * keeps the screen open and shows the server's msg.
 */
package com.talriren.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a title and a feedback text to AddFeedback, then closes.
 */
public class FeedbackActivity extends AppCompatActivity implements OnFetchCompletedListener {
    private EditText etTitle, etFeedback;
    private Button btnSubmit;
    private LinearLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_feedback);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        etTitle = findViewById(R.id.etTitle);
        etFeedback = findViewById(R.id.etFeedback);
        btnSubmit = findViewById(R.id.btnSubmit);
        progressBar = findViewById(R.id.pLoader);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // Both fields are trimmed, so input made only of whitespace counts as empty.
        String title = etTitle.getText().toString().trim();
        String feedback = etFeedback.getText().toString().trim();
        // The title is checked first; only the first empty field gets the error and the focus.
        if (title.isEmpty()) {
            etTitle.setError(getString(R.string.feedback_enter_title));
            etTitle.requestFocus();
            return;
        }
        if (feedback.isEmpty()) {
            etFeedback.setError(getString(R.string.feedback_enter_text));
            etFeedback.requestFocus();
            return;
        }
        // The parameters are built before the network check. With no connection, nothing is sent,
        // and the button stays enabled because it is never disabled.
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.CLIENT_TOKEN, new AppUtils(this).getToken());
        params.put(Constants.TITLE, title);
        params.put(Constants.FEEDBACK, feedback);
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Disabling the button prevents a second submit while this one is pending;
            // onFetchCompleted enables it again.
            btnSubmit.setEnabled(false);
            new TalrirenMapRequest(this, params, this, Constants.URL + "AddFeedback",
                    Constants.TASK_FEEDBACK).executeRequest("AddFeedback");
        }
    }

    @Override
    public void onFetchCompleted(int code, String response, int task) {
        progressBar.setVisibility(View.GONE);
        // Enabled again on every reply, failures included, so the user can retry.
        btnSubmit.setEnabled(true);
        if (code != Constants.SUCCESS) {
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // optInt returns 0 when status is missing, which is treated as a failure.
            if (object.optInt("status") == 1) {
                Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
                // The screen closes only on success, so the typed text survives a failed attempt.
                finish();
            } else {
                // The generic error string is used only when msg is absent; a msg that is present
                // but empty is shown as it is.
                Toast.makeText(this, object.optString("msg", getString(R.string.unknown_server_error)), Toast.LENGTH_SHORT).show();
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
