package com.jalvanix.rastreadordecelular;

import static com.jalvanix.rastreadordecelular.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2, 3 e 11: primeira abertura, registro, menu e saída. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /** O início do app (README): a tela que o manifesto declara como launcher, e o que ela mostra. */
    @Test
    public void iniciaPedindoPermissoesEMostrandoAPolitica() throws Exception {
        Intent launcher = contexto().getPackageManager().getLaunchIntentForPackage(contexto().getPackageName());
        Activity tela = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        String[] pedidas = shadowOf(tela).getLastRequestedPermission().requestedPermissions;
        System.out.println("== " + tela.getClass().getSimpleName() + "\nPermissões pedidas: " + String.join(", ", pedidas));
        System.out.println("Diálogo: " + textoDoDialogo());
        assertTrue(tela instanceof MainActivity);
        assertEquals(6, pedidas.length);
        assertTrue(textoDoDialogo().startsWith("Licença de Uso"));

        clica(dialogo().getWindow().getDecorView(), "Aceito");
        assertFalse(dialogo().isShowing());
        assertEquals(2, preferencias().acessaAceitePolitica());
    }
}
