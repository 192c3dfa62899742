// Stand-in for the Firebase Auth sign-in result (carries nothing).
package com.google.firebase.auth;

public interface AuthResult {}
