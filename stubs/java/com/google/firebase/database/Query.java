// Stand-in for a Firebase Database query: orderByChild + equalTo + limitToFirst over one node.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy, equalTo;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String equalTo, int limit) {
        this.db = db; this.path = path; this.orderBy = orderBy; this.equalTo = equalTo; this.limit = limit;
    }

    public Query orderByChild(String child) { return new Query(db, path, child, equalTo, limit); }
    public Query equalTo(String value) { return new Query(db, path, orderBy, value, limit); }
    public Query limitToFirst(int n) { return new Query(db, path, orderBy, equalTo, n); }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object node = db.read(path);
        if (orderBy != null && node instanceof Map) {
            Map<String, Object> hits = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                // Children are taken in insertion order rather than sorted by the child value as
                // in Firebase, so the limit keeps the earliest-written matches.
                if (hits.size() >= limit) break;
                Object v = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
                if (equalTo == null || equalTo.equals(v)) hits.put((String) e.getKey(), e.getValue());
            }
            node = hits;
        } else if (orderBy != null) {
            node = null;
        }
        listener.onDataChange(new DataSnapshot(node));
    }
}
