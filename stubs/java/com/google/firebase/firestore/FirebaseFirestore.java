// Small in-process replacement for Cloud Firestore (firebase-firestore is not served and its server
// is not here). Collections live in memory; they start from the data file firestore/data.json on
// the class path (stubs/resources): {"collection": {"documentId": {field: value}}}. Whole numbers
// are kept as Long, as Firestore returns them.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /**
     * Held only in memory: changes never reach data.json and are gone when the process ends, where
     * Firestore keeps them on its server.
     */
    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.load("/firestore/data.json");
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        // Any string, slashes included, names one flat collection here; Firestore splits the path
        // and throws for an even number of segments.
        return new CollectionReference(this, path);
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, k -> new LinkedHashMap<>());
    }

    private void load(String resource) {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream(resource)) {
            if (in == null) return;
            JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> col : root.getAsJsonObject().entrySet()) {
                for (Map.Entry<String, JsonElement> doc : col.getValue().getAsJsonObject().entrySet()) {
                    documents(col.getKey()).put(doc.getKey(), toMap(doc.getValue()));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    /** Converts a JSON object to the value map a document holds. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(JsonElement object) {
        return (Map<String, Object>) toValue(object);
    }

    private static Object toValue(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                map.put(f.getKey(), toValue(f.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(toValue(item));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) && !p.getAsString().contains(".") ? (Object) p.getAsLong() : (Object) d;
    }
}
