/*
 * Verifies the phone number passed in the intent through Firebase phone authentication. On a
 * successful sign-in it stores the number and a verified flag in TinyDB, then closes. onCreate
 * normalises the number, displays it and starts verification. onCodeSent keeps the verification id
 * that verifyVerificationCode needs, and both a typed code and an automatically received
 * credential end in signInWithPhoneAuthCredential. mCallbacks must be assigned before
 * sendVerificationCode runs, and onCreate keeps that order.
 */
package com.talriren.app.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.talriren.app.R;
import com.talriren.app.utils.TinyDB;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VerifyPhoneActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Null until onCodeSent runs. Until then verifyVerificationCode turns every code away with a
     * prompt.
     */
    private String mVerificationId;
    private Button btnVerify;
    private EditText etCode;
    private TextView tvPhone;
    private String mobile;
    /**
     * The number in +country form. It is used both for verification and as the value saved after
     * success.
     */
    private String correctMobile;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Verify Phone");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        initViews();
        tinyDB = new TinyDB(this);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyVerificationCode(etCode.getText().toString());
            }
        });
        Bundle extras = getIntent().getExtras();
        mobile = Objects.requireNonNull(extras).getString("phone");
        mAuth = FirebaseAuth.getInstance();
        correctMobile = "";
        // Brings the number to international form. A 13-character number is taken as complete,
        // e.g. +971500000000. A 10-digit number loses its leading 0 and gets +971, e.g. 0500000000
        // gives +971500000000. Any other length drops two leading characters and adds +, e.g.
        // 00971500000000 gives +971500000000.
        if (mobile.length() == 13) {
            correctMobile = mobile;
        } else if (mobile.length() == 10) {
            correctMobile = "+971" + mobile.substring(1);
        } else {
            correctMobile = "+" + mobile.substring(2);
        }

        Log.d("Correct Mobile", correctMobile);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Formatted only for display, using the device locale's country; correctMobile itself
            // stays unformatted.
            tvPhone.setText(PhoneNumberUtils.formatNumber(correctMobile,
                    Locale.getDefault().getCountry()));
        } else {
            tvPhone.setText(PhoneNumberUtils.formatNumber(correctMobile, Locale.getDefault().getCountry()));

        }
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // The credential can arrive without an SMS code, when the number was verified
                // instantly. In that case nothing is filled in and it signs in as it is.
                String code = credential.getSmsCode();
                Log.d(getLocalClassName(), "onVerificationCompleted");

                if (code != null) {
                    etCode.setText(code);
                    verifyVerificationCode(code);
                } else {
                    signInWithPhoneAuthCredential(credential);
                }

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // A failure only shows Firebase's message, and the user stays on this screen.
                Toast.makeText(VerifyPhoneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                super.onCodeSent(verificationId, token);
                Log.d(getLocalClassName(), "mVerificationId : " + verificationId);

                // Kept so that a code typed later can be turned into a credential.
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };
        // Called last, once mCallbacks is assigned, because verifyPhoneNumber reports through it.
        sendVerificationCode(correctMobile);

    }

    private void initViews() {
        etCode = findViewById(R.id.etCode);
        tvPhone = findViewById(R.id.tvPhoneNumber);
        btnVerify = findViewById(R.id.btnVerify);
    }

    /**
     * Asks Firebase to send a code to the number with a 60-second timeout, and delivers the
     * callbacks on the main thread.
     */
    private void sendVerificationCode(String phone) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallbacks);
    }

    private void verifyVerificationCode(String code) {
        Log.d(getLocalClassName(), "verifyVerificationCode");

        // An empty code, or one typed before a code was sent, only shows a prompt. No credential
        // is built.
        if (!code.equalsIgnoreCase("") && mVerificationId != null) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        } else {
            Toast.makeText(this, "Please type the OTP we sent to your number.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success it saves the normalised number and is_verified, then closes. On failure it shows
     * "Invalid code entered..." for a wrong code and a general message for anything else, and
     * stays open for another try.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            tinyDB.putString("phone", correctMobile);
                            tinyDB.putBoolean("is_verified", true);
                            VerifyPhoneActivity.this.finish();
                        } else {
                            String message = "Something is wrong, we will fix it soon...";
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }
                            Toast.makeText(VerifyPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes the screen without saving anything.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
