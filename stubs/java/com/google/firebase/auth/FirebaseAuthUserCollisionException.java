// Stand-in for the Firebase Auth error of the same name.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) { super(message); }
}
