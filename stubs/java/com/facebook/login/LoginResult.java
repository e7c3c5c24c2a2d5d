// Stand-in for the Facebook SDK (Facebook cannot be reached here): a completed login, read off the
// result of LoginStandInActivity.
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResult {
    private final AccessToken accessToken;

    private LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public static LoginResult from(Intent data) {
        try {
            return new LoginResult(new AccessToken(new JSONObject(data.getStringExtra(LoginStandInActivity.EXTRA_PERSON))));
        } catch (JSONException e) {
            throw new FacebookException("No person in the login result");
        }
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
