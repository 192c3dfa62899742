package com.jalvanix.rastreadordecelular.config;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ConfiguracaoFirebase {

    public static DatabaseReference getFirebase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static FirebaseAuth getFirebaseAutenticacao() {
        return FirebaseAuth.getInstance();
    }
}
