// Small working replacement for Firestore's Query (firebase-firestore is not served): equality and
// range filters, orderBy and limit, run over the in-process collections. As in Firestore, a filter
// or order on a field drops documents without that field, values of different kinds never match,
// and documents are finally ordered by id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    private final List<Object[]> filters = new ArrayList<>(); // {field, op, value}
    private final List<Object[]> orders = new ArrayList<>();  // {field, Direction}
    private long limit = -1;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    private Query copy() {
        Query q = new Query(db, collection);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        return q;
    }

    private Query where(String field, String op, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, op, value});
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // Zero and negative limits pass here (negative means none); Firestore throws unless the
        // limit is positive.
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> doc : db.documents(collection).entrySet()) {
                if (matches(doc.getValue())) {
                    result.add(new QueryDocumentSnapshot(doc.getKey(), new LinkedHashMap<>(doc.getValue())));
                }
            }
        }
        Comparator<QueryDocumentSnapshot> order = (a, b) -> 0;
        for (Object[] o : orders) {
            String field = (String) o[0];
            Comparator<QueryDocumentSnapshot> byField = (a, b) -> compare(a.get(field), b.get(field));
            order = order.thenComparing(o[1] == Direction.DESCENDING ? byField.reversed() : byField);
        }
        result.sort(order.thenComparing(DocumentSnapshot::getId));
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        // Already complete on return, unlike Firestore's task.
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] o : orders) {
            // A stored null counts as missing: orderBy drops it and whereEqualTo(field, null)
            // matches nothing, while Firestore keeps and matches nulls.
            if (data.get(o[0]) == null) return false;
        }
        for (Object[] f : filters) {
            Object actual = data.get(f[0]);
            Object wanted = f[2];
            if (actual == null || !sameKind(actual, wanted)) return false;
            int c = compare(actual, wanted);
            if ("==".equals(f[1]) ? c != 0 : c >= 0) return false;
        }
        return true;
    }

    private static boolean sameKind(Object a, Object b) {
        if (a instanceof Number) return b instanceof Number;
        return b != null && a.getClass() == b.getClass();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        // Mixed kinds are ordered by their text here; Firestore orders them by a fixed rank of
        // types.
        return Objects.equals(a, b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
