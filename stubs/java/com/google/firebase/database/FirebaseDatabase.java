// Stand-in for Firebase Realtime Database: one in-memory tree of nested maps per process.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<String, Object> root = new LinkedHashMap<String, Object>();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // Returns a copy of the value at the path, or null when absent.
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Object converted = convert(value);
        if (path.isEmpty()) throw new IllegalArgumentException("setValue on the root is not supported");
        Map<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            Object next = node.get(key);
            if (!(next instanceof Map)) node.put(key, next = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        // Removing a value leaves its parent maps in place even when they end up empty, while
        // Firebase drops a node once it has no children.
        if (converted == null) node.remove(last); else node.put(last, converted);
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    // Leaves stay as they are; maps are copied; other objects become maps of their getters.
    private static Object convert(Object v) {
        // Numbers keep their Java type, while Firebase reads whole numbers back as Long; a list
        // has no qualifying getters, so it becomes an empty map, and empty maps are kept, while
        // Firebase stores no empty node.
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = convert(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m;
        }
        for (Method g : v.getClass().getMethods()) {
            String n = g.getName();
            if (!n.startsWith("get") || n.length() < 4 || n.equals("getClass")
                    || g.getParameterTypes().length != 0 || Modifier.isStatic(g.getModifiers())) continue;
            try {
                Object c = convert(g.invoke(v));
                if (c != null) m.put(Character.toLowerCase(n.charAt(3)) + n.substring(4), c);
            } catch (Exception e) {
                throw new RuntimeException("Cannot read " + n + " of " + v.getClass().getName(), e);
            }
        }
        return m;
    }
}
