package com.jalvanix.rastreadordecelular.config;

import android.util.Base64;

public class Base64Custom {

    /** Identificador do usuário no Firebase: o e-mail em Base64, numa linha só. */
    public static String codificarBase64(String texto) {
        return Base64.encodeToString(texto.getBytes(), Base64.NO_WRAP);
    }
}
