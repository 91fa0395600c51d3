// Stand-in for Firestore's QueryDocumentSnapshot (firebase-firestore is not served): a document that a
// query of the in-process replacement matched (it always exists).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
