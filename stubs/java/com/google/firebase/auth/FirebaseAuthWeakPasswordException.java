// Stand-in for the Firebase Auth error of the same name.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends Exception {
    public FirebaseAuthWeakPasswordException(String message) { super(message); }
}
