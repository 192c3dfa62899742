package com.jalvanix.rastreadordecelular;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanix.rastreadordecelular.atributos.Atributos;
import com.jalvanix.rastreadordecelular.atributos.PermissionUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Pattern;

public class MainActivity extends ClasseBase {

    // Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    // Atributos
    private String tipoInstalacaoVerificado;
    private AlertDialog alerta;
    private AlertDialog alertaMenu;
    private Atributos atributos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Atributos
        atributos = new Atributos();

        // Obtenha o Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Above LOLLIPOP_MR1 (API 22) dangerous permissions must be granted at runtime. Older
        // versions grant them at install time, so no request is made there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] permissoes = new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.GET_ACCOUNTS",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE"
            };
            // Request code 0; the answer arrives in onRequestPermissionsResult, which does not
            // check the code.
            PermissionUtils.validate(this, 0, permissoes);
        }

        // Sinaliza que o intersticial pode ser usado.
        setaPermiteIntersticial( true );

        // Inicia a execução normal do processo.
        // Trata da saída completa do app
        if(getIntent().getBooleanExtra("EXIT", false)){
            // finish() only schedules the close; return skips the policy and update checks below.
            finish();
            return;
        }

        // Verifica se o usuário já aceitou o termo de privacidade
        // exibe na tela.
        tipoInstalacaoVerificado = retornaTipoInstalacao();
        // Value 1 is what a refusal stores, and 2 is stored on acceptance.
        int politicaPrivacidade = acessaAceitePolitica();
        boolean msgAtualizado = acessaEstatusMensagemAtualiza();

        // The policy dialog has priority, so the update notice never appears on a launch that
        // shows the policy.
        if( politicaPrivacidade == 1 ) {
            // Exibe a página de pollítica de uso.
            politicaPrivacidade();
        }
        else if( msgAtualizado == false ){
            // Exibe a mensagem de atuaização do app.
            exibeMensagemAtualiza();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single refusal is enough to close the app. An empty array, such as from an
        // interrupted request, shows nothing.
        for( int el : grantResults ){
            if( el == PackageManager.PERMISSION_DENIED ){
                // Houve recusa de alguma permissão.
                alertAndFinish();
                // Stops after the first refusal so that only one dialog is opened.
                break;
            }
        }
    }
    private void alertAndFinish() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage("Para utilizar este aplicativo, você precisa aceitar todas as permissões.");

        // Add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void iniciar(View v){
        // Inicia a execução normal do app.
        if( naoConfigurado() == true ){
            // Deve fazer a configuração inicial.
            cadastrar(getCurrentFocus());
        }
        else{
            // App não precisa de configuração.
            // Atualiza o contador de utilização
            setaContadorDeUtilizacao( acessaContadorDeUtilizacao() + 1 );

            // Direciona para a activity Menu.
            Intent itmenu = new Intent();
            itmenu.setClass(MainActivity.this, MenuActivity.class);
            startActivity(itmenu);
        }
    }
    public void travaUso(View v){
        // Exibe mensagem de fim de uso
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("O aplicativo expirou");
        builder.setMessage( "Seu aplicativo expirou.\n" +
                "\n" +
                " Para continuar usando, adquira agora a versão completa do Rastreador de Carro.  \n" +
                "\n" +
                "Deseja adquirira agora a versão completa do Rastreaddor de Carro?\n" );

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Fecha a caixa de alerta
                dialog.dismiss();

                // Chama a caixa de compra.
                acessoComprar(getCurrentFocus());
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Fecha a caixa de alerta
                dialog.dismiss();

                // Fecha a aplicação
                finish();
            }
        });

        // Exibe o dialogo
        builder.show();
    }
    // Política de Uso - exibida após a onCreate
    public void politicaPrivacidade(){

        // Chama o layout de bloqueio
        final View viewSobre = getLayoutInflater().inflate(R.layout.alerta_politica, null);

        // Define o botão Aceito
        View alertSobreEditButOk = viewSobre.findViewById(R.id.politicaAceito);
        alertSobreEditButOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // alertaMenu is assigned below before show(), so it is already set when this click
                // can happen.
                alertaMenu.dismiss();
                setaAceitePolitica( 2 );

                // Evita exibir a mensagem de atualização
                setaEstatusMensagemAtualiza( true );
            }
        });

        // Define o botão Não Aceito
        View alertSobreEditButNo = viewSobre.findViewById(R.id.politicaNaoAceito);
        alertSobreEditButNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Storing 1 makes the policy dialog appear again on the next launch.
                setaAceitePolitica( 1 );
                finish();
            }
        });

        // Exibe o layout de Bloqueio.
        AlertDialog.Builder builderSobre = new AlertDialog.Builder(this);
        final EditText inputSobre = new EditText(this);
        builderSobre.setView( inputSobre);
        builderSobre.setTitle("Licença de Uso");
        // This second setView replaces the EditText above, so only the inflated layout is
        // displayed.
        builderSobre.setView( viewSobre );
        alertaMenu = builderSobre.create();
        alertaMenu.show();
    }

    // Retorna qual é o tipo de ógica de acordo com a instalação. O app possui 2 tipos.
    public String retornaTipoInstalacao( ){

        Boolean tempStatusRegistrado = acessaEstatusRegistrado();
        int tempTipoInstalacao = acessaTipoInstalacao();

        // Verifica se já foi trocado
        if( tempStatusRegistrado == true && tempTipoInstalacao == 1 ){
            return "JaInstaladoBDVelho";
        }
        return "OutrosCasos";
    }

    // Exibirá informações sobre atualização do app.
    public void exibeMensagemAtualiza( ){

        // Exibe o aviso de atualização
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso importante");
        builder.setMessage( "Recentemente atualizamos o servidor do banco de dados do app Rastreador de Celular.\n" +
                "\n" +
                "Se você monitora outros celulares, atualize todos eles para a nova versão para continuar monitorando.\n" +
                "\n" +
                " Qualquer problema ou dúvida, envia um email para: contato@suporte.example" );

        builder.setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Inica que a mensagem foi lida pelo usuário.
                setaEstatusMensagemAtualiza( true );

                // Fecha a caixa de alerta
                dialog.dismiss();

            }
        });

        // Exibe o dialogo
        builder.show();
    }

    public void cadastrar (View view){

        // Verifica se pode obter o email
        String meuemail = "";
        try {
            // If the lookup throws, the e-mail field starts empty.
            meuemail = retornaMeuEmail();
        }catch (Exception e){
        }

        // Obtem a tela de autenticação no alerta
        final View viewConfiguracao = getLayoutInflater().inflate(R.layout.alerta_configuracao, null);

        // Mapeia os editText
        final EditText configRenavaEt = (EditText)viewConfiguracao.findViewById(R.id.configEtRenavam);
        final EditText configMotoristaEt = (EditText)viewConfiguracao.findViewById(R.id.configEtMotorista);
        final EditText configMotoristaEt2 = (EditText)viewConfiguracao.findViewById(R.id.configEtMotorista2);
        final EditText configEmailEt = (EditText)viewConfiguracao.findViewById(R.id.configEtEmail);
        // Preenche com o email padrão do celular.
        configEmailEt.setText( meuemail );
        final TextView avisoTv = (TextView)viewConfiguracao.findViewById(R.id.AvisoTv);

        // resolve ação do click no alerta
        View buttonOk = viewConfiguracao.findViewById(R.id.salvaConfiguracao);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Every field is trimmed, so one made only of spaces fails the blank check.
                atributos.setRenavam(configRenavaEt.getText().toString().trim());
                // The two name fields are joined with a space, e.g. "Ana" and "Silva" become
                // "Ana Silva".
                atributos.setNome( (configMotoristaEt.getText().toString().trim() + " " + configMotoristaEt2.getText().toString().trim()).trim() );
                atributos.setEmail( configEmailEt.getText().toString().trim() );

                // Verify EditText for Blank.
                if(  atributos.getRenavam().equals("") || atributos.getNome().equals("")
                        || atributos.getEmail().equals("") ){
                    // The form stays open so the user can correct it.
                    avisoTv.setText( "Warning! Some fields were left blank. Please, fill out all fields. " );
                } else {

                    // The values are persisted before the dialog closes and the next screen opens.
                    salvarRenavam(atributos.getRenavam());
                    salvarNome(atributos.getNome());
                    salvarEmail(atributos.getEmail());

                    Toast.makeText(MainActivity.this, "Data saved!", Toast.LENGTH_SHORT).show();

                    // Fecha o alerta
                    alerta.dismiss();

                    estatusRegistrado( false );

                    // Avança para a tela de aviso
                    avançarTelaRegistroSenha(getCurrentFocus());
                }
            }
        });

        // Exibe o layout de Bloqueio.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setTitle("Register Screen");
        builder.setView(viewConfiguracao);
        alerta = builder.create();
        alerta.show();

    }

    /**
     * MainActivity stays on the back stack beneath AvisoActivity.
     */
    public void avançarTelaRegistroSenha(View v){
        Intent itAviso = new Intent();
        itAviso.setClass(MainActivity.this, AvisoActivity.class);
        startActivity(itAviso);
    }

    // Retorna o último e-mail das contas do aparelho, ou null se nenhum for encontrado.
    private String retornaMeuEmail(){
        // On an exception this returns "" rather than null.
        String email;
        try {
            email = null;
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accManager = AccountManager.get(this);
            Account[] accounts = accManager.getAccounts();
            // The loop keeps overwriting the result, so the last matching account wins.
            for (Account accout : accounts) {
                if (emailPattern.matcher(accout.name).matches()) {
                    email = accout.name;
                }
            }
        }catch (Exception e){
            return "";
        }

        return email;
    }
}
