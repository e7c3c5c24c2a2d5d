// Stand-in for Google Sign-In (Play services is absent here): reads the account SignInStandInActivity returned.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * The options are ignored here, unlike Play services, whose client follows them, e.g. whether
     * to request e-mail.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(SignInStandInActivity.EXTRA_ID),
                data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInStandInActivity.EXTRA_NAME)));
    }
}
