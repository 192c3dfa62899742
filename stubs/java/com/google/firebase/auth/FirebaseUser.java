// Stand-in for a signed-in Firebase user: just the e-mail.
package com.google.firebase.auth;

public class FirebaseUser {
    final String email;

    FirebaseUser(String email) { this.email = email; }
}
