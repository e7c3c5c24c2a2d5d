/*
 * A single screen switches between sign-in and account creation through isSignUp. The flag changes
 * the visible fields and the texts, and it decides the endpoint and task id that submit uses. A
 * successful reply carries a details object. That object is saved through AppUtils, then a
 * broadcast is sent, the Firebase push token is posted to registerMobile, and goOn runs. Errors
 * are shown in a Snackbar on the root coordinator layout.
 */
package com.talriren.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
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
 * E-mail sign-in and account creation. On success the session is stored as the social sign-in
 * stores it, the push token is registered and the int "login_attribute" extra picks the next
 * screen; without one it only closes.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnFetchCompletedListener {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private CoordinatorLayout parentLayout;
    private EditText etName, etEmail, etPassword;
    private Button btnLogin;
    private TextView tvSwitchMode;
    private LinearLayout progressBar;
    /**
     * Starts false, so the screen opens in sign-in mode; each tap on tvSwitchMode flips it.
     */
    private boolean isSignUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        parentLayout = findViewById(R.id.parentLayout);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        tvSwitchMode = findViewById(R.id.tvSwitchMode);
        progressBar = findViewById(R.id.pLoader);
        btnLogin.setOnClickListener(this);
        tvSwitchMode.setOnClickListener(this);
        // Applies the sign-in texts and hides the name field before the screen is first shown.
        updateMode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                submit();
                break;
            case R.id.tvSwitchMode:
                // Only the mode flips; typed fields keep their contents, including a name that
                // becomes hidden on returning to sign-in.
                isSignUp = !isSignUp;
                updateMode();
                break;
        }
    }

    private void updateMode() {
        etName.setVisibility(isSignUp ? View.VISIBLE : View.GONE);
        btnLogin.setText(isSignUp ? R.string.login_create_account : R.string.login_sign_in);
        tvSwitchMode.setText(isSignUp ? R.string.login_have_account : R.string.login_no_account);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(isSignUp ? R.string.login_create_account : R.string.login_sign_in);
        }
    }

    private void submit() {
        // Email and name are trimmed, but the password is taken as typed, so any leading or
        // trailing spaces in it are sent.
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        // The name is required only in sign-up mode; the checks stop at the first missing field.
        if (isSignUp && name.isEmpty()) {
            Snackbar.make(parentLayout, R.string.login_enter_name, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (email.isEmpty()) {
            Snackbar.make(parentLayout, R.string.login_enter_email, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Snackbar.make(parentLayout, R.string.login_enter_password, Snackbar.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // first_name is added only for sign-up, so a name left in the hidden field is not sent
        // when signing in.
        if (isSignUp) {
            params.put("first_name", name);
        }
        // The same flag picks both the endpoint path and the task id; for example, sign-up posts
        // to SignUp with TASK_getSignUp.
        String endpoint = isSignUp ? "SignUp" : "Login";
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            // The loader is shown only when a request is actually sent.
            progressBar.setVisibility(View.VISIBLE);
            new TalrirenMapRequest(this, params, this, Constants.URL + endpoint,
                    isSignUp ? Constants.TASK_getSignUp : Constants.TASK_LOGIN).executeRequest(endpoint);
        }
    }

    @Override
    public void onFetchCompleted(int code, String response, int task) {
        // Hidden on every reply before its outcome is checked.
        progressBar.setVisibility(View.GONE);
        if (code != Constants.SUCCESS) {
            Snackbar.make(parentLayout, R.string.unknown_server_error, Snackbar.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A refused sign-in or sign-up has no details; its message is shown.
            if (!object.has("details")) {
                Snackbar.make(parentLayout, object.optString("msg", getString(R.string.unknown_server_error)),
                        Snackbar.LENGTH_LONG).show();
                return;
            }
            // getJSONObject throws if details exists but is not an object, and the catch below
            // then shows a server error.
            storeSession(object.getJSONObject("details"));
        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(parentLayout, R.string.unknown_server_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void storeSession(JSONObject details) throws JSONException {
        // Runs before the token lookup in sendTokenToServer, which reads the client token through
        // AppUtils.
        AppUtils.storeSession(this, details);
        AppUtils.sendBroadcast(this, "com.talriren.app.activities.DashboardActivity");

        // Any exception while getting or sending the push token is logged and then ignored, so
        // goOn still runs and the sign-in completes.
        try {
            sendTokenToServer(FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        goOn();
    }

    private void sendTokenToServer(String refreshedToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("registrationId", refreshedToken);
        map.put("device_platform", "Android");
        map.put("client_token", new AppUtils(this).getToken());
        // Logs only the parameter names, not the token values.
        Log.d(TAG, map.keySet().toString());
        // With no network at this point, the push token is simply not registered, and the sign-in
        // still goes on.
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, map, Constants.URL + "registerMobile").executeRequest("registerMobile");
        }
    }

    /**
     * Starts the screen the int login_attribute names, then closes. WorkshopDetailActivity passes
     * a String there (a workshop id): like no extra, that only closes, back to the caller.
     */
    private void goOn() {
        // getExtras returns null when the intent carries no extras, so that case is checked before
        // get is called.
        Bundle extras = getIntent().getExtras();
        Object attribute = extras == null ? null : extras.get(Constants.LOGIN_ATTR);
        Intent next = null;
        // The instanceof test also covers a missing extra, since null is not an Integer.
        if (attribute instanceof Integer) {
            switch ((Integer) attribute) {
                case Constants.MODE_MY_ACCOUNT:
                    next = new Intent(this, MyAccountActivity.class);
                    break;
                case Constants.MODE_BOOKING:
                    next = new Intent(this, BookingActivity.class);
                    break;
                case Constants.MODE_ACCIDENT:
                    next = new Intent(this, AccidentListingActivity.class);
                    break;
                case Constants.MODE_DIRECT_ACCIDENT:
                    next = new Intent(this, ReportAccidentActivity.class);
                    break;
                case Constants.MODE_CAR_LISTING:
                // Both modes share one branch. With a chosen car, its make, model, year, body and
                // engine are copied into the search fields in Constants and the search results
                // open directly; otherwise the car list opens so that a car can be chosen.
                case Constants.MODE_LOG_BOOK:
                    if (Constants.currentCar != null) {
                        Constants.make = Constants.currentCar.getMake();
                        Constants.model = Constants.currentCar.getModel();
                        Constants.year = Constants.currentCar.getYear();
                        Constants.body = Constants.currentCar.getBodyType();
                        Constants.capacity = Constants.currentCar.getEngine();
                        next = new Intent(this, SearchResultActivity.class);
                    } else {
                        next = new Intent(this, CarListingActivity.class);
                    }
                    break;
                case Constants.MODE_FAULT_FIND:
                    next = new Intent(this, FaultFindActivity.class);
                    break;
                case Constants.MODE_BOOK_NOW:
                    next = new Intent(this, BookNowActivity.class);
                    break;
            }
        }
        // An integer that matches no case also leaves next null, so the screen just closes.
        if (next != null) {
            startActivity(next);
        }
        // Finishing in every case removes the login screen from the back stack, so Back from the
        // next screen does not return to it.
        finish();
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
