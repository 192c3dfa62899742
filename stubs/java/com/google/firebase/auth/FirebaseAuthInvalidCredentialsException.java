// Stand-in for the Firebase Auth error of the same name.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {
    public FirebaseAuthInvalidCredentialsException(String message) { super(message); }
}
