// Stand-in for a Firebase Database error (the in-memory tree never fails).
package com.google.firebase.database;

public class DatabaseError {}
