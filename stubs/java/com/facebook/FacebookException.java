// Stand-in for the Facebook SDK (Facebook cannot be reached here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
