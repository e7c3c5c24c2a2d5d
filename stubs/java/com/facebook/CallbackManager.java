// Stand-in for the Facebook SDK (Facebook cannot be reached here): hands the result of
// LoginStandInActivity, which the host activity passes on, to the login callback registered for it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.facebook.login.LoginResult;

public final class CallbackManager {
    private final SparseArray<FacebookCallback<LoginResult>> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            callback.onSuccess(LoginResult.from(data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
