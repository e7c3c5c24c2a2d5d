// Stand-in for the Facebook SDK (Facebook cannot be reached here): the session of the person who
// signed in on LoginStandInActivity, holding what they typed there.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final JSONObject person;

    public AccessToken(JSONObject person) {
        this.person = person;
    }
}
