// Stand-in for the Facebook SDK (Facebook cannot be reached here): the stand-in keeps no session
// between logins, so logging out has nothing to end.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
