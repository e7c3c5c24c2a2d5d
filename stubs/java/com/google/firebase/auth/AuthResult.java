// Stand-in for Firebase Auth (not served for the support library): the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
