// Stand-in for a Firebase Database reference: a path into the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, Integer.MAX_VALUE);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<String>(path);
        for (String part : pathString.split("/")) if (!part.isEmpty()) p.add(part);
        return new DatabaseReference(db, p);
    }

    public void setValue(Object value) { db.write(path, value); }
}
