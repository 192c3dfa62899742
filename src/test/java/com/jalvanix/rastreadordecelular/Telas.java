/*
 * Static helpers shared by the three test classes: opening activities through Robolectric, finding
 * and clicking views by exact text, collecting visible text, and polling for results from other
 * threads. Clicks and waits idle the main looper, so callbacks posted by the app run before the
 * next assertion. preferencias() and contexto() give the tests the app's stored state and context.
 */
package com.jalvanix.rastreadordecelular;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Ajudas dos testes: abrir telas como o app as abre, achar textos e esperar o que roda em outra thread. */
class Telas {

    static <T extends Activity> T abre(Class<T> classe) {
        // setup() carries the activity through create, start, resume and visibility, as a normal
        // launch does.
        return Robolectric.buildActivity(classe).setup().get();
    }

    /** Abre a próxima tela que a activity pediu, com a intent que ela mandou. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abreProxima(Activity origem, Class<T> esperada) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be opened only once, and a missing or different target fails with the intent in the
        // message.
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertTrue("esperava " + esperada.getSimpleName() + ", veio " + intent,
                intent != null && esperada.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(esperada, intent).setup().get();
    }

    static void espera(Callable<Boolean> condicao) throws Exception {
        // Polls every 50 ms for up to 20 s, idling the main looper each round so results posted
        // from background threads arrive; if the condition already holds, the looper is not idled
        // at all.
        for (long fim = System.currentTimeMillis() + 20000; !condicao.call(); Thread.sleep(50)) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Todos os textos visíveis dentro da view, um por linha. */
    static String textos(View view) {
        StringBuilder saida = new StringBuilder();
        // Only a TextView's own visibility is checked; children of a hidden group are still
        // visited, and button labels count as text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            saida.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                saida.append(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return saida.toString();
    }

    /** Clica na view cujo texto é exatamente o dado. */
    static void clica(View raiz, String texto) {
        View view = acha(raiz, texto);
        assertTrue("sem botão " + texto + " em:\n" + textos(raiz), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clica(Activity activity, String texto) {
        clica(activity.getWindow().getDecorView(), texto);
    }

    static View acha(View view, String texto) {
        // Exact match through contentEquals; the search is depth-first in child order, returns the
        // first match and ignores visibility.
        if (view instanceof TextView && texto.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View achada = acha(((ViewGroup) view).getChildAt(i), texto);
            if (achada != null) {
                return achada;
            }
        }
        return null;
    }

    static AlertDialog dialogo() {
        // Cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String textoDoDialogo() {
        AlertDialog dialogo = dialogo();
        return textos(dialogo.getWindow().getDecorView());
    }

    static ClasseBase preferencias() {
        // A new ClasseBase activity is created on every call and used only to read and write
        // stored values.
        return Robolectric.buildActivity(ClasseBase.class).create().get();
    }

    static android.content.Context contexto() {
        return RuntimeEnvironment.getApplication();
    }
}
