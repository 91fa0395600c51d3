// Stand-in for Firestore's CollectionReference (firebase-firestore is not served): a query over a
// whole collection of the in-process replacement, and the way to its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }
}
