/*
 * Main menu screen. On start it may ask for a rating on every fifth use, and it shows an
 * indeterminate progress dialog while an interstitial ad loads. It finishes setting up through
 * terminaInicializacao only after the ad is closed or fails to load. That setup runs the GPS check
 * on the first execution and, once, registers the device in Firebase Auth using the stored email
 * as login and the acessaPlaca value as password. On a collision it signs in instead and writes
 * the messaging token under a path built from that value. The button handlers open registration
 * and tracking dialogs or start other screens, and the dialog currently open is kept in alerta.
 */
package com.jalvanix.rastreadordecelular;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanix.rastreadordecelular.atributos.Atributos;
import com.jalvanix.rastreadordecelular.config.Base64Custom;
import com.jalvanix.rastreadordecelular.config.ConfiguracaoFirebase;
import com.jalvanix.rastreadordecelular.config.Usuario;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Pattern;

public class MenuActivity extends ClasseBase {

    private ValueEventListener valueEventListenerUsuario;
    private Thread threadEnviaNotificacao;
    private Usuario usuario;
    /**
     * Shared by both input dialogs to hold what was typed; terminaInicializacao replaces it with a
     * fresh instance.
     */
    private Atributos atributos = new Atributos();
    /**
     * Holds whichever dialog cadastrar or escolhePlaca opened last, so that dialog's save button
     * can dismiss it.
     */
    private AlertDialog alerta;
    /**
     * progressFirebase is created in cadastrarUsuarioAtualNoFirebase and dismissed in its
     * callbacks and in validarLogin's, so validarLogin must run after it was created.
     */
    private ProgressDialog progressFirebase, progressIntersticial;
    private FirebaseAuth autenticacao;
    private DatabaseReference firebase;
    private FirebaseAuth mAuth;
    private String identificadorUsuarioLogado, tokenDest;
    private TextView veiculoConfigurado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        try{
            // The usage counter modulo 5 triggers the prompt on multiples of five: a count of 10
            // gives 0 and asks, 12 gives 2 and does not. Any failure is swallowed so startup
            // carries on.
            int resultado = acessaContadorDeUtilizacao() % 5 ;
            if(resultado == 0){
                if(!acessaJaAvaliou()){
                    exibePopUpGostoudoApp(getCurrentFocus());
                }
            }
        }catch(Exception e){}

        progressIntersticial = new ProgressDialog(this);
        progressIntersticial.setMessage("Carregando ... Aguarde");
        progressIntersticial.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressIntersticial.setIndeterminate(true);
        // Dismissed by either ad callback, or by the catch below if loading throws.
        progressIntersticial.show();

        try{
            carregaInterstitial();

            // The ad listener drives the rest of startup, so terminaInicializacao runs from
            // onAdClosed, from onAdFailedToLoad, or from the catch.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try{
                        progressIntersticial.dismiss();
                    }catch (Exception e){}
                    // A loaded ad is shown first; setup waits until the user closes it.
                    exibirInterstitial(getCurrentFocus());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    try{
                        progressIntersticial.dismiss();
                    }catch (Exception e){}
                    terminaInicializacao();
                }

                @Override
                public void onAdLeftApplication() {}

                @Override
                public void onAdClosed() {
                    terminaInicializacao();
                }
            });

        }catch (Exception e){
            progressIntersticial.dismiss();
            terminaInicializacao();
        }

    }

    public void terminaInicializacao() {

        atributos = new Atributos();

        exibeMotoristaConfigurado();

        // Only value 0 has a case: the GPS check runs on the first execution, then the flag
        // becomes 1 so later starts skip it.
        switch (acessaControleExecucao()) {
            case 0:
                verificaGPSativado();
                setaControleExcucao(1);
                break;
        }

        // Registration runs until it succeeds; its success path calls this method again, and
        // because the flag is then true it does not loop.
        if (!acessaJaconfiguradoNoFirebase()) {
            cadastrarUsuarioAtualNoFirebase();
        }

    }

    public void localizacarro(View v)
    {
        escolhePlaca(getCurrentFocus());
    }

    public void modoAlerta (View v){
        Intent ModoAlertaAviso01=new Intent();
        ModoAlertaAviso01.setClass(this, ModoAlertaAviso01Activity.class);
        startActivity(ModoAlertaAviso01);
    }

    public void transmitir(View v) {

        // The authorization flag is set before the configuration check, whichever screen follows.
        setaAutorizaExecucao(1);

        // When naoConfigurado returns true the registration dialog opens; otherwise TimerActivity
        // starts.
        boolean verificaConfiguracao = naoConfigurado();

        if(verificaConfiguracao){
            cadastrar(getCurrentFocus());
        }else{
            Intent itTransmitindo = new Intent();
            itTransmitindo.setClass(this,TimerActivity.class);
            startActivity(itTransmitindo);
        }
    }

    public void sair(View v) {
        sairAplicativo(getCurrentFocus());
    }

    public void pararTransmissao(View v){

        // With no deactivation password stored, transmission stops directly; otherwise the user is
        // asked for the password first.
        if(acessaSenhaDesativaRastreador().equals("")){
            paraTransmissão (getCurrentFocus());
        } else{
            popUpSenhaDesativaRastreador();
        }
    }

    public void pararModoAlerta(View v){
        paraModoAlerta(getCurrentFocus());
    }

    public void exibePopUpGostoudoApp(View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Avalie nosso aplicativo");
        builder.setMessage("Olá, notamos que você utilizou o Localizador de Celular o suficiente para opinar. Sua opnião será muito importante para nós.\n\n Você gostou do aplicativo Localizador de Celular?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Marking the app as rated stops the prompt for good; "Não" leaves the flag unset,
                // so it can return on a later multiple of five.
                setaJaAvaliou(true);
                goToUrl ( "https://play.google.com/store/apps/details?id=com.jalvanix.rastreadordecelular");
            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    public void cadastrar(View v) {

        // The email field therefore starts empty.
        String meuemail = "";

        View view = getLayoutInflater().inflate( R.layout.alerta_configuracao, null);

        final EditText configRenavaEt = (EditText) view.findViewById(R.id.configEtRenavam);
        final EditText configMotoristaEt = (EditText) view.findViewById(R.id.configEtMotorista);
        final EditText configMotoristaEt2 = (EditText) view.findViewById(R.id.configEtMotorista2);
        final EditText configEmailEt = (EditText) view.findViewById(R.id.configEtEmail);

        configEmailEt.setText(meuemail);

        final TextView avisoTv = (TextView) view.findViewById(R.id.AvisoTv);


        view.findViewById(R.id.salvaConfiguracao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Runs on every tap of save, even when validation fails below.
                setaTipoInstalacao(3);

                atributos.setRenavam(configRenavaEt.getText().toString().trim());

                // The two name fields are joined with a space and trimmed again, so a first part
                // "A" with an empty second part is stored as "A", not "A ".
                atributos.setNome((configMotoristaEt.getText().toString().trim() + " " + configMotoristaEt2.getText().toString().trim()).trim());

                atributos.setEmail(configEmailEt.getText().toString().trim());

                // All three fields are required; otherwise a warning appears and the dialog stays
                // open for correction.
                if (!atributos.getRenavam().equals("")
                        && !atributos.getNome().equals("")
                        && !atributos.getEmail().equals("")) {

                    salvarRenavam(atributos.getRenavam());

                    salvarNome(atributos.getNome());

                    salvarEmail(atributos.getEmail());

                    Toast.makeText(MenuActivity.this, "Dados salvos para registro.", Toast.LENGTH_SHORT).show();

                    // alerta is already set here, because the dialog is created and shown before
                    // the user can tap save.
                    alerta.dismiss();
                    // The device is marked as not registered before moving on to AvisoActivity.
                    estatusRegistrado(false);

                    avançarTelaRegistroSenha(getCurrentFocus());

                } else {
                    avisoTv.setText("A V I S O ! Algum campo foi deixado em branco. Preencha todos os campos.");
                }

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setTitle("Tela de Registro");
        builder.setView(view);
        alerta = builder.create();
        alerta.show();

    }


    public void escolhePlaca(View v) {

        View view = getLayoutInflater().inflate( R.layout.alerta_escolheplaca, null);

        final EditText configPlcaRastreioLetraEt = (EditText) view.findViewById(R.id.configEtPlacaRastreioLetra);
        // Prefilled with the value typed last time, which is saved below.
        configPlcaRastreioLetraEt.setText(acessaEmailDigitado());
        final TextView avisoRastreioTv = (TextView) view.findViewById(R.id.AvisoRastreioTv);

        view.findViewById(R.id.salvaPlacaRastreio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The second part passed to salvarPlacaParaRastrear is always empty.
                String placaNumeroNulo = "";

                // Stored trimmed and in lowercase, so mixed-case input becomes a single form.
                atributos.setPlacaRastreadaLetra(configPlcaRastreioLetraEt.getText().toString().trim().toLowerCase());

                if (atributos.getPlacaRastreadaLetra().equals("")) {
                    avisoRastreioTv.setText("A V I S O ! Você não preencheu o campo!");
                } else {

                    salvarPlacaParaRastrear(atributos.getPlacaRastreadaLetra(), placaNumeroNulo);

                    Toast.makeText(MenuActivity.this, "Acessando a localização", Toast.LENGTH_SHORT).show();

                    alerta.dismiss();

                    // Saved so the next opening of this dialog is prefilled.
                    salvarEmailDigitado(atributos.getPlacaRastreadaLetra());

                    AbrirIntentCarrega(getCurrentFocus());

                }


            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setTitle("Rastrear Celular");
        builder.setView(view);
        alerta = builder.create();
        alerta.show();
    }

    public void exibeMotoristaConfigurado(){

        // Looked up on each call and filled with the stored acessaPlaca value.
        veiculoConfigurado = (TextView) findViewById(R.id.textview_motoristaconfigurado);

        veiculoConfigurado.setText(acessaPlaca());

    }

    public void avançarTelaRegistroSenha(View v){
        Intent itAviso = new Intent();
        itAviso.setClass(this, AvisoActivity.class);
        startActivity(itAviso);
    }

    /**
     * Checks every device account and keeps the last name that matches the email pattern. It
     * returns null when none match and an empty string if reading the accounts throws.
     */
    private String retornaMeuEmail(){

        String gmail;

        try{
            gmail = null;
            Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();

            for (Account account : accounts) {
                if (gmailPattern.matcher(account.name).matches()) {
                    gmail = account.name;

                }
            }

        }catch (Exception e){
            gmail = "";
        }

        return gmail;
    }

    public void AbrirIntentCarrega(View v) {
        Intent itCarrega = new Intent();
        itCarrega.setClass(this, CarregaActivity.class);
        startActivity(itCarrega);
    }

    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Opens a chooser for mail apps through the message/rfc822 type, with subject and body
     * prefilled; a failure to start it is ignored.
     */
    public void enviaEmailSugestao(){

        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contato@suporte.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sugestão - Localizador de Celular");
            intent.putExtra(Intent.EXTRA_TEXT, "Escreva aqui sua sugestão");
            startActivity(Intent.createChooser(intent, "Send Email"));

        }catch(Exception e){}

    }

    public void cadastrarUsuarioAtualNoFirebase(){

        progressFirebase = new ProgressDialog(this);
        progressFirebase.setMessage("Atualizando seu app... aguarde");
        progressFirebase.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
        progressFirebase.setIndeterminate(true);
        progressFirebase.show();

        autenticacao = ConfiguracaoFirebase.getFirebaseAutenticacao();

        // The stored email is the login and the acessaPlaca value is the password; the callback
        // runs on this activity.
        autenticacao.createUserWithEmailAndPassword(
                acessaEmail(),
                acessaPlaca()
        ).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if(task.isSuccessful()){

                    // The user id is the Base64Custom encoding of the email, the same id
                    // validarLogin derives, so both paths use one key.
                    String identificadorUsuario = Base64Custom.codificarBase64(acessaEmail());
                    setaIdidentificadorUsuario(identificadorUsuario);
                    String tokenUsuario = FirebaseInstanceId.getInstance().getToken();
                    setaToken(FirebaseInstanceId.getInstance().getToken());

                    usuario = new Usuario();
                    usuario.setNome(acessaPlaca());
                    usuario.setEmail(acessaEmail());
                    usuario.setSenha(acessaPlaca());
                    usuario.setToken(tokenUsuario);
                    usuario.setId(identificadorUsuario);
                    usuario.setData(nowData());
                    usuario.setHora(nowHora());
                    usuario.setIp(acessaIpUsuario());

                    // After saving, the flag is set and setup is re-run; that second run skips
                    // registration.
                    usuario.salvar();
                    progressFirebase.dismiss();

                    setaJaconfiguradoNoFirebase(true);
                    terminaInicializacao();

                }else {

                    String erroExcecao = "";

                    try {
                        // The task's exception is rethrown so the catches below can branch on its
                        // type.
                        throw task.getException();
                    } catch (FirebaseAuthWeakPasswordException e) {
                        progressFirebase.dismiss();
                        erroExcecao = "Erro ao atualizar seu app. Voce precisa reinstalar o app Rastreador de Celular";
                        estatusRegistrado(false);
                        finish();
                    } catch (FirebaseAuthInvalidCredentialsException e) {
                        progressFirebase.dismiss();
                        erroExcecao = "Erro ao atualizar seu app. Voce precisa reinstalar o app Rastreador de Celular";
                        estatusRegistrado(false);
                        finish();
                    } catch (FirebaseAuthUserCollisionException e) {

                        // A collision means the account already exists, so it signs in instead.
                        // The return skips the toast and leaves the progress dialog open for
                        // validarLogin to dismiss.
                        validarLogin();
                        return;

                    } catch (Exception e) {
                        progressFirebase.dismiss();
                        erroExcecao = "Erro ao atualizar seu app. Voce precisa reinstalar o app Rastreador de Celular";
                        estatusRegistrado(false);
                        finish();
                    }
                    // Reached by the three failure branches, after finish() was already requested.
                    Toast.makeText(MenuActivity.this, erroExcecao, Toast.LENGTH_SHORT).show();
                }

            }});
    }

    public void validarLogin(){

        mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithEmailAndPassword(
                acessaEmail(),
                acessaPlaca()
        ).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if(task.isSuccessful()){

                    mAuth.getCurrentUser();

                    identificadorUsuarioLogado = Base64Custom.codificarBase64( acessaEmail() );
                    setaIdidentificadorUsuario(identificadorUsuarioLogado);
                    String tokenUsuario = FirebaseInstanceId.getInstance().getToken();
                    setaToken(tokenUsuario);

                    firebase = ConfiguracaoFirebase.getFirebase();

                    // Needs at least four characters in acessaPlaca, or substring throws inside
                    // this callback. For "ABC1234" the pieces are A, B, C and 1, so the token goes
                    // under novos_usuarios/A/B/C/1/<id>/token.
                    String indice1 = acessaPlaca().substring(0, 1);
                    String indice2 = acessaPlaca().substring(1, 2);
                    String indice3 = acessaPlaca().substring(2, 3);
                    String indice4 = acessaPlaca().substring(3, 4);

                    firebase.child("novos_usuarios")
                            .child(indice1)
                            .child(indice2)
                            .child(indice3)
                            .child(indice4)
                            .child(acessaIdidentificadorUsuario())
                            .child("token")
                            .setValue(tokenUsuario);
                    progressFirebase.dismiss();

                    setaJaconfiguradoNoFirebase(true);
                    terminaInicializacao();
                }else {
                    // Failed sign-in dismisses the dialog, marks the device unregistered and
                    // closes the screen.
                    progressFirebase.dismiss();
                    Toast.makeText(MenuActivity.this, "Erro ao atualizar seu app. Voce precisa reinstalar o app Rastreador de Celular", Toast.LENGTH_SHORT).show();
                    estatusRegistrado(false);
                    finish();
                }
            }});
    }

}
