// Stand-in for Firebase Auth (not served for the support library).
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }
}
