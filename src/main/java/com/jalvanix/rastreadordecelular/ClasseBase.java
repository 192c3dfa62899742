package com.jalvanix.rastreadordecelular;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaDistancia;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaHora;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverHoraFinal;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverHoraInicial;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverLatitudeFinal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Base das telas do app: os valores guardados (um arquivo de preferências "preferencias_N" por
 * valor, com as chaves e padrões que MapaActivity e os serviços também usam), o intersticial e
 * as ações comuns dos menus.
 */
public class ClasseBase extends Activity {

    protected InterstitialAd interstitial;

    private AlertDialog alertaSenha;

    private SharedPreferences preferencias(int numero) {
        return getSharedPreferences("preferencias_" + numero, MODE_PRIVATE);
    }

    private void salva(int numero, String chave, String texto) {
        preferencias(numero).edit().putString(chave, texto).commit();
    }

    private void salva(int numero, String chave, int valor) {
        preferencias(numero).edit().putInt(chave, valor).commit();
    }

    private void salva(int numero, String chave, boolean valor) {
        preferencias(numero).edit().putBoolean(chave, valor).commit();
    }

    // Cadastro
    public void salvarPlaca(String texto) { salva(1, "PLACA", texto); }
    public String acessaPlaca() { return preferencias(1).getString("PLACA", "Nenhuma"); }
    public void salvarRenavam(String texto) { salva(2, "RENAVAM", texto); }
    public void salvarNome(String texto) { salva(3, "NOME", texto); }
    public void salvarEmail(String texto) { salva(4, "EMAIL", texto); }
    public String acessaEmail() { return preferencias(4).getString("EMAIL", ""); }
    public void estatusRegistrado(boolean valor) { salva(9, "registrado", valor); }
    public Boolean acessaEstatusRegistrado() { return preferencias(9).getBoolean("registrado", false); }
    public boolean naoConfigurado() { return !acessaEstatusRegistrado(); }
    public void setaTipoInstalacao(int valor) { salva(11, "tipoInstalacao", valor); }
    public int acessaTipoInstalacao() { return preferencias(11).getInt("tipoInstalacao", 0); }

    // Posição do celular localizado
    public void salvarLatitude(String texto) { salva(5, "LATITUDE", texto); }
    public void salvarLongitude(String texto) { salva(6, "LONGITUDE", texto); }
    public void salvarData(String texto) { salva(7, "DATA", texto); }
    public void salvarHora(String texto) { salva(8, "HORA", texto); }
    public void salvaPrecisao(String texto) { salva(33, "precisao", texto); }
    public void salvarPlacaParaRastrear(String letra, String numero) { salva(10, "PLACARASTREIO", letra + numero); }
    public String acessaPlacaRastreada() { return preferencias(10).getString("PLACARASTREIO", "0"); }
    public void salvarEmailDigitado(String texto) { salva(28, "emailDigitado", texto); }
    public String acessaEmailDigitado() { return preferencias(28).getString("emailDigitado", ""); }

    // Cerca Eletrônica
    public void setaDistanciaLimite(int valor) { salva(13, "DISTANCIA", valor); }
    public void salvarLatitudeInicial(String texto) { salva(14, "LatituteInicial", texto); }
    public void salvarLongitudeInicial(String texto) { salva(15, "LongitudeInicial", texto); }
    public void salvarLatitudeFinal(String texto) { salva(16, "LatituteFinal", texto); }
    public void salvarLongitudeFinal(String texto) { salva(17, "LongitudeFinal", texto); }

    // Uso do app
    public void setaContadorDeUtilizacao(int valor) { salva(12, "contador", valor); }
    public int acessaContadorDeUtilizacao() { return preferencias(12).getInt("contador", 0); }
    public void setaAceitePolitica(int valor) { salva(20, "aceitePolitica", valor); }
    public int acessaAceitePolitica() { return preferencias(20).getInt("aceitePolitica", 1); }
    public void setaEstatusMensagemAtualiza(boolean valor) { salva(21, "mensagemAtualiza", valor); }
    public boolean acessaEstatusMensagemAtualiza() { return preferencias(21).getBoolean("mensagemAtualiza", false); }
    public void setaPermiteIntersticial(boolean valor) { salva(22, "permiteIntersticial", valor); }
    public void setaJaAvaliou(boolean valor) { salva(23, "jaAvaliou", valor); }
    public boolean acessaJaAvaliou() { return preferencias(23).getBoolean("jaAvaliou", false); }
    public void setaControleExcucao(int valor) { salva(24, "controleExecucao", valor); }
    public int acessaControleExecucao() { return preferencias(24).getInt("controleExecucao", 0); }

    // Firebase
    public void setaJaconfiguradoNoFirebase(boolean valor) { salva(25, "jaConfiguradoNoFirebase", valor); }
    public boolean acessaJaconfiguradoNoFirebase() { return preferencias(25).getBoolean("jaConfiguradoNoFirebase", false); }
    public void setaIdidentificadorUsuario(String texto) { salva(29, "identificadorUsuario", texto); }
    public String acessaIdidentificadorUsuario() { return preferencias(29).getString("identificadorUsuario", ""); }
    public void setaToken(String texto) { salva(30, "token", texto); }
    public String acessaIpUsuario() { return preferencias(31).getString("ipUsuario", ""); }

    // Transmissão
    public void setaAutorizaExecucao(int valor) { salva(26, "autorizaExecucao", valor); }
    public int acessaAutorizaExecucao() { return preferencias(26).getInt("autorizaExecucao", 0); }
    public void setaEstatusAtivado(boolean valor) { salva(32, "estatusAtivado", valor); }
    public boolean acessaEstatusAtivado() { return preferencias(32).getBoolean("estatusAtivado", false); }
    public void setaSenhaDesativaRastreador(String texto) { salva(27, "senhaDesativa", texto); }
    public String acessaSenhaDesativaRastreador() { return preferencias(27).getString("senhaDesativa", ""); }
    public void setaTempoIntervaloDeTransmissão(int valor) { salva(34, "intervalo", valor); }
    public int acessaTempoIntervaloDeTransmissão() { return preferencias(34).getInt("intervalo", 8); }

    public String nowHora() {
        return new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    public String nowData() {
        return new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
    }

    public void carregaInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void exibirInterstitial(View v) {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void acessoComprar(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.jalvanix.rastreadordecelular")));
    }

    public void verificaGPSativado() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("GPS desativado");
        builder.setMessage("Ative o GPS para que a localização deste celular seja mais precisa.");
        builder.setPositiveButton("Ativar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("Agora não", null);
        builder.show();
    }

    public void minimiza(View v) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    public void volta(View v) {
        finish();
    }

    public void voltaMenu(View v) {
        startActivity(new Intent(this, MenuActivity.class));
    }

    public void sairAplicativo(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

    public void paraTransmissão(View v) {
        setaEstatusAtivado(false);
        setaAutorizaExecucao(0);
        Toast.makeText(this, "Transmissão desativada", Toast.LENGTH_LONG).show();
    }

    public void popUpSenhaDesativaRastreador() {
        pedeSenha(new Runnable() {
            public void run() {
                paraTransmissão(getCurrentFocus());
            }
        });
    }

    /**
     * Pede a senha de desativação (alerta_pedesenha) e, se ela confere, executa a ação. Uma
     * senha errada mantém o diálogo aberto com o aviso.
     */
    protected void pedeSenha(final Runnable acao) {
        View viewSenha = getLayoutInflater().inflate(R.layout.alerta_pedesenha, null);
        final EditText campoSenhaEt = (EditText) viewSenha.findViewById(R.id.telaSenhaSenhaDigitada);
        final TextView campoSenhaTv = (TextView) viewSenha.findViewById(R.id.TelaSenhaSenhaConfigurada);
        viewSenha.findViewById(R.id.TelaSenhaOK).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (campoSenhaEt.getText().toString().equals(acessaSenhaDesativaRastreador())) {
                    alertaSenha.dismiss();
                    acao.run();
                } else {
                    campoSenhaTv.setText("A senha digitada está incorreta");
                }
            }
        });
        viewSenha.findViewById(R.id.TelaSenhaCancelar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertaSenha.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Digite sua senha");
        builder.setView(viewSenha);
        alertaSenha = builder.create();
        alertaSenha.show();
    }

    public void paraModoAlerta(View v) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Class<?>[] receivers = {AlarmReceiverLatitudeFinal.class, AlarmReceiverComparaDistancia.class,
                AlarmReceiverHoraInicial.class, AlarmReceiverHoraFinal.class, AlarmReceiverComparaHora.class};
        for (Class<?> receiver : receivers) {
            alarmManager.cancel(PendingIntent.getBroadcast(this, 111, new Intent(this, receiver), 0));
        }
        stopService(new Intent(this, ServiceDetectaDeslocamento.class));
        stopService(new Intent(this, ServiceDetectaInatividade.class));
        Toast.makeText(this, "Cerca Eletrônica Desativada", Toast.LENGTH_LONG).show();
    }
}
