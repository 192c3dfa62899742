// Stand-in for a Firebase Database snapshot: a copied value (Map for nodes, null when absent).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) { this.value = value; }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Object v : ((Map<?, ?>) value).values()) list.add(new DataSnapshot(v));
        }
        return list;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(name) : null);
    }

    public Object getValue() { return value; }
}
