// Stand-in for Firebase Auth (firebase-auth is not served, and its server is not here): signs in a
// local user held for the life of the process. Anonymous sign-in and sign-in with a Google credential
// each make a new user with a random uid (the Google one is not anonymous); results come back through
// real gms Tasks.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), true, null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The credential is not read, so there is no display name and a fresh uid each time, where
        // Firebase keeps one uid per Google account.
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), false, null));
    }

    private synchronized Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
