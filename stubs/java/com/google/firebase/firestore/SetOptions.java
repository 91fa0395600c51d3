// Stand-in for Firestore's SetOptions (firebase-firestore is not served): merge() makes a set write
// only the given fields into the stored document.
package com.google.firebase.firestore;

public final class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
