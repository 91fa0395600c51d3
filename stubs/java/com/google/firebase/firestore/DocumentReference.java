// Stand-in for Firestore's DocumentReference (firebase-firestore is not served): reads and writes one
// document of the in-process replacement; results come back through real gms Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            Map<String, Object> data = db.documents(collection).get(id);
            return Tasks.forResult(new DocumentSnapshot(id, data == null ? null : new LinkedHashMap<>(data)));
        }
    }

    /** Replaces the document with the fields of data (a Map or an object with fields). */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = FirebaseFirestore.toMap(new Gson().toJsonTree(data));
        synchronized (db) {
            db.documents(collection).put(id, fields);
        }
        return Tasks.forResult(null);
    }

    /** Writes the fields of data into the document (SetOptions.merge()), keeping its other fields. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = FirebaseFirestore.toMap(new Gson().toJsonTree(data));
        synchronized (db) {
            // options is not read, and putAll replaces each top-level field whole, so a nested map
            // is not combined as Firestore's merge combines it.
            db.documents(collection).computeIfAbsent(id, k -> new LinkedHashMap<>()).putAll(fields);
        }
        return Tasks.forResult(null);
    }
}
