// Stand-in for Firebase Auth: e-mail/password accounts kept in memory for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final AuthResult RESULT = new AuthResult() {};
    private final Map<String, String> passwords = new HashMap<String, String>();
    private FirebaseUser current;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        }
        // Any e-mail and password are accepted here, while Firebase Auth rejects a malformed
        // e-mail and a password under six characters (FirebaseAuthWeakPasswordException).
        passwords.put(email, password);
        current = new FirebaseUser(email);
        return Tasks.forResult(RESULT);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String stored = passwords.get(email);
        if (stored == null || !stored.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password."));
        }
        current = new FirebaseUser(email);
        return Tasks.forResult(RESULT);
    }

    public synchronized FirebaseUser getCurrentUser() { return current; }
}
