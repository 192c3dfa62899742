package com.jalvanix.rastreadordecelular.atributos;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Pede as permissões que ainda não foram concedidas; a resposta chega em
     * onRequestPermissionsResult da activity.
     */
    public static void validate(Activity activity, int requestCode, String... permissions) {
        List<String> negadas = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                negadas.add(permission);
            }
        }
        if (!negadas.isEmpty()) {
            ActivityCompat.requestPermissions(activity, negadas.toArray(new String[0]), requestCode);
        }
    }
}
