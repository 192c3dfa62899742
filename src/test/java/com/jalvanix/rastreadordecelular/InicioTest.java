/*
 * Robolectric tests that walk the app from first launch through the policy and notice dialogs,
 * registration, the menu and exit, clicking real activities with the helpers in Telas. Each test
 * seeds stored state through preferencias() and then checks what the activities write back, or
 * what they leave in the Firebase database, read through usuarioNoFirebase. Screens are chained
 * with abreProxima, which opens only the activity the previous screen asked for, so a step fails
 * if the app navigates elsewhere. registra and abreJaAceita preset the state that lets a test skip
 * earlier screens, and registra is also used by the other test classes.
 */
package com.jalvanix.rastreadordecelular;

import static com.jalvanix.rastreadordecelular.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvanix.rastreadordecelular.config.Base64Custom;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2, 3 e 11: primeira abertura, registro, menu e saída. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /** O início do app (README): a tela que o manifesto declara como launcher, e o que ela mostra. */
    @Test
    public void iniciaPedindoPermissoesEMostrandoAPolitica() throws Exception {
        // The launcher is resolved from the package manager rather than named, so the test checks
        // which class the manifest actually starts; the instanceof check below then pins it to
        // MainActivity.
        Intent launcher = contexto().getPackageManager().getLaunchIntentForPackage(contexto().getPackageName());
        Activity tela = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Robolectric keeps the last permission request made by the activity; the test expects six
        // permissions in it.
        String[] pedidas = shadowOf(tela).getLastRequestedPermission().requestedPermissions;
        // Printed before the assertions, so the output shows what was requested and displayed even
        // when an assertion fails.
        System.out.println("== " + tela.getClass().getSimpleName() + "\nPermissões pedidas: " + String.join(", ", pedidas));
        System.out.println("Diálogo: " + textoDoDialogo());
        assertTrue(tela instanceof MainActivity);
        assertEquals(6, pedidas.length);
        assertTrue(textoDoDialogo().startsWith("Licença de Uso"));

        // Accepting must close the dialog and leave the policy state at 2, while refusing leaves
        // it at 1 in the next test.
        clica(dialogo().getWindow().getDecorView(), "Aceito");
        assertFalse(dialogo().isShowing());
        assertEquals(2, preferencias().acessaAceitePolitica());
    }

    @Test
    public void recusaDePermissaoOuDaPoliticaFechaOApp() {
        MainActivity tela = abre(MainActivity.class);
        // The callback is called directly with one granted (0) and one denied (-1) result, showing
        // that a single denial is enough for the must-accept-all message and for finishing on OK.
        tela.onRequestPermissionsResult(0, new String[] {"a", "b"}, new int[] {0, -1});
        assertTrue(textoDoDialogo().contains("você precisa aceitar todas as permissões"));
        clica(dialogo().getWindow().getDecorView(), "OK");
        assertTrue(tela.isFinishing());

        // dialogo() returns the latest dialog, which is now the policy dialog of this second
        // activity, not the first one's.
        MainActivity outra = abre(MainActivity.class);
        clica(dialogo().getWindow().getDecorView(), "Não aceito");
        assertTrue(outra.isFinishing());
        assertEquals(1, preferencias().acessaAceitePolitica());
    }

    @Test
    public void politicaAceitaEAvisoNaoLidoMostraOAviso() {
        // With the policy already accepted and the notice not yet marked read, MainActivity shows
        // the notice, and "Entendi" marks it read.
        preferencias().setaAceitePolitica(2);
        abre(MainActivity.class);
        assertTrue(textoDoDialogo().startsWith("Aviso importante"));
        clica(dialogo().getWindow().getDecorView(), "Entendi");
        assertTrue(preferencias().acessaEstatusMensagemAtualiza());
    }

    @Test
    public void registroMostraAChaveEChegaAoMenu() throws Exception {
        MainActivity tela = abreJaAceita();
        clica(tela, "Iniciar");
        EditText renavam = (EditText) dialogo().findViewById(R.id.configEtRenavam);
        // Only this field is filled on the first save, so the dialog must stay open with a
        // warning.
        renavam.setText("11999990000");
        clica(dialogo().getWindow().getDecorView(), "Salvar");
        assertTrue(((TextView) dialogo().findViewById(R.id.AvisoTv)).getText().toString().startsWith("Warning!"));
        assertTrue(dialogo().isShowing());

        ((EditText) dialogo().findViewById(R.id.configEtMotorista)).setText("Ana");
        ((EditText) dialogo().findViewById(R.id.configEtMotorista2)).setText("Silva");
        ((EditText) dialogo().findViewById(R.id.configEtEmail)).setText("  Ana.Silva@Exemplo.com ");
        // The email was typed with surrounding spaces and capitals; the key shown and stored
        // afterwards is trimmed and lowercased.
        clica(dialogo().getWindow().getDecorView(), "Salvar");

        AvisoActivity aviso = abreProxima(tela, AvisoActivity.class);
        assertEquals("ana.silva@exemplo.com", ((TextView) aviso.findViewById(R.id.tvAvisoChave)).getText().toString());
        clica(aviso, "Concluir registro");
        // The same key is stored as placa, and the name is stored as first and last name joined by
        // a space under NOME in the preferencias_3 file.
        assertEquals("ana.silva@exemplo.com", preferencias().acessaPlaca());
        assertEquals("Ana Silva", contexto().getSharedPreferences("preferencias_3", 0).getString("NOME", ""));
        assertFalse(preferencias().naoConfigurado());

        IntersticialActivity intersticial = abreProxima(aviso, IntersticialActivity.class);
        // The interstitial starts the menu later, so the test polls until that intent exists
        // before opening it.
        espera(() -> shadowOf(intersticial).peekNextStartedActivity() != null);
        abreProxima(intersticial, MenuActivity.class);
    }

    /** Quinto uso: o pedido de avaliação; depois do anúncio, a chave, o aviso de GPS e o cadastro no Firebase. */
    @Test
    public void menuNoQuintoUsoCadastraOUsuarioNoFirebase() throws Exception {
        registra("bruno@exemplo.com");
        // The counter is preset to 4, so this launch raises it to 5, the use that brings up the
        // rating prompt.
        preferencias().setaContadorDeUtilizacao(4);
        // GPS is turned off so that the menu also shows its GPS-disabled dialog.
        shadowOf((LocationManager) contexto().getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity tela = abreJaAceita();
        clica(tela, "Iniciar");
        assertEquals(5, preferencias().acessaContadorDeUtilizacao());
        MenuActivity menu = abreProxima(tela, MenuActivity.class);

        assertEquals("bruno@exemplo.com", ((TextView) menu.findViewById(R.id.textview_motoristaconfigurado)).getText().toString());
        // All shown dialogs are joined because the rating and GPS dialogs are both shown and
        // dialogo() only returns the latest.
        String dialogos = "";
        for (android.app.Dialog dialogo : ShadowDialog.getShownDialogs()) {
            dialogos += textos(dialogo.getWindow().getDecorView());
        }
        assertTrue(dialogos, dialogos.contains("Avalie nosso aplicativo") && dialogos.contains("GPS desativado"));
        assertEquals(1, preferencias().acessaControleExecucao());
        assertTrue(preferencias().acessaJaconfiguradoNoFirebase());
        // The user node must hold the key as nome and a token.
        DataSnapshot usuario = usuarioNoFirebase("bruno@exemplo.com");
        assertEquals("bruno@exemplo.com", usuario.child("nome").getValue());
        assertNotNull(usuario.child("token").getValue());
    }

    @Test
    public void emailJaCadastradoNoFirebaseEntraEGuardaOToken() throws Exception {
        registra("carla@exemplo.com");
        // The auth account is created first, with the email as password, so the menu signs in to
        // an existing account; then only the token is written and nome stays null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("carla@exemplo.com", "carla@exemplo.com");
        abre(MenuActivity.class);
        espera(() -> preferencias().acessaJaconfiguradoNoFirebase());
        DataSnapshot usuario = usuarioNoFirebase("carla@exemplo.com");
        assertNull(usuario.child("nome").getValue());
        assertNotNull(usuario.child("token").getValue());
    }

    @Test
    public void sairVoltaAoInicioQueFecha() {
        registra("davi@exemplo.com");
        MenuActivity menu = abre(MenuActivity.class);
        clica(menu, "Sair");
        // Sair restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        Intent intent = shadowOf(menu).peekNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The dialog count is recorded so the reopened MainActivity can be shown to finish without
        // showing any new dialog.
        int dialogos = ShadowDialog.getShownDialogs().size();
        assertTrue(abreProxima(menu, MainActivity.class).isFinishing());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Presets the policy as accepted and the notice as read, so MainActivity opens without either
     * start dialog.
     */
    private static MainActivity abreJaAceita() {
        preferencias().setaAceitePolitica(2);
        preferencias().setaEstatusMensagemAtualiza(true);
        return abre(MainActivity.class);
    }

    /**
     * Stores the key as both email and placa and marks the app registered, so a test can open the
     * menu directly; unlike the registration flow, it stores no NOME.
     */
    static void registra(String chave) {
        ClasseBase base = preferencias();
        base.salvarEmail(chave);
        base.salvarPlaca(chave);
        base.estatusRegistrado(true);
    }

    /**
     * Reads novos_usuarios/<1st char>/<2nd>/<3rd>/<4th>/<Base64Custom of the key>; for a key
     * "abcd@x" the path is novos_usuarios/a/b/c/d/ followed by the encoded key. A key shorter than
     * four characters makes substring throw.
     */
    private static DataSnapshot usuarioNoFirebase(String chave) throws Exception {
        // One-element array so the anonymous listener can hand back the snapshot.
        final DataSnapshot[] achado = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("novos_usuarios").child(chave.substring(0, 1))
                .child(chave.substring(1, 2)).child(chave.substring(2, 3)).child(chave.substring(3, 4))
                .child(Base64Custom.codificarBase64(chave))
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    public void onDataChange(DataSnapshot dados) { achado[0] = dados; }
                    // A cancelled read leaves the result null.
                    public void onCancelled(com.google.firebase.database.DatabaseError erro) { }
                });
        return achado[0];
    }
}
