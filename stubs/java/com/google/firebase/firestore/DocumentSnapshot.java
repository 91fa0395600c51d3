// Stand-in for Firestore's DocumentSnapshot (firebase-firestore is not served): one document's fields
// as the in-process replacement holds them; toObject maps them onto a class's fields with Gson.
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        Gson gson = new Gson();
        // Gson sets fields directly, bypassing setters and @Exclude, unlike Firestore's mapper.
        return gson.fromJson(gson.toJsonTree(data), valueType);
    }
}
