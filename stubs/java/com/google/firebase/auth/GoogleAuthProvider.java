// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth is not served): wraps a Google
// sign-in's tokens as a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is dropped here; Firebase keeps it.
        return new AuthCredential(idToken);
    }
}
