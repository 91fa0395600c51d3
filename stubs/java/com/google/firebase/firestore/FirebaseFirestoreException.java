// Stand-in for Firestore's FirebaseFirestoreException (firebase-firestore is not served): the error a
// failed query or write reports.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Carries no error Code, unlike Firestore's exception.
     */
    public FirebaseFirestoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
