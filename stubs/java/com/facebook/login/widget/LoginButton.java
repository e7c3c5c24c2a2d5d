// Stand-in for the Facebook SDK's login button (Facebook cannot be reached here): a click opens
// LoginStandInActivity for a result, which the host activity passes to the registered callback
// through its CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginStandInActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private static final int LOGIN_REQUEST_CODE = 0xFB;
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Activity host = (Activity) getContext();
            host.startActivityForResult(new Intent(host, LoginStandInActivity.class)
                    .putExtra(LoginStandInActivity.EXTRA_PERMISSIONS, TextUtils.join(", ", readPermissions)), LOGIN_REQUEST_CODE);
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, callback);
    }
}
