// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served): the local user the
// FirebaseAuth stand-in signs in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;
    private final String displayName;

    FirebaseUser(String uid, boolean anonymous, String displayName) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDisplayName() {
        return displayName;
    }
}
