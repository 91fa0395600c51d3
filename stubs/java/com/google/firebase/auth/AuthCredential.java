// Stand-in for Firebase Auth's AuthCredential (firebase-auth is not served): the Google tokens a
// sign-in with credential hands over.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
