// Stand-in for Firebase phone auth (not served for the support library): each request makes a random
// 6-digit code and posts it as a notification, as an SMS would arrive.
package com.google.firebase.auth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseException;
import com.google.firebase.provider.FirebaseInitProvider;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final String CHANNEL = "phone_auth";
    private static final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * A code works once, because redeem removes it on success. Codes live only in this process's
     * memory.
     */
    static synchronized boolean redeem(String verificationId, String code) {
        String expected = verificationId == null ? null : codes.get(verificationId);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        codes.remove(verificationId);
        return true;
    }

    /**
     * timeout and unit are ignored, and onVerificationCompleted is never called. Firebase, by
     * contrast, can finish verification itself through instant validation or SMS auto-retrieval.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            codes.put(verificationId, code);
        }
        deliver(phoneNumber, code);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    private void deliver(String phoneNumber, String code) {
        Context context = FirebaseInitProvider.appContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Verification codes",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("Verification code")
                .setContentText("Your verification code for " + phoneNumber + " is " + code)
                .setAutoCancel(true);
        // The code arrives as a notification, not an SMS. Each new code replaces the last, since
        // the tag and id are fixed.
        manager.notify(CHANNEL, 0, builder.build());
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
