// Stand-in for play-services-auth's GoogleAuthException (not served), which google-api-client-android's
// GoogleAccountCredential catches: a failure to get an OAuth token.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
