/*
 * Looks up the last stored location for the key from acessaPlacaRastreada and, when one is found,
 * saves it and opens the map. onCreate shows a progress dialog, starts a timer that raises the
 * attempt counter and launches RecebeDados. Its callback onConsultaConcluida parses the result
 * into atributos and posts a Message to handler, so updateUI runs on the main thread. updateUI
 * then shows a not-found text, retries the query while the counter is below 11, or on success
 * notifies the key's owner. That notification is a Firebase token lookup followed by an HTTP GET
 * sent on a background thread.
 */
package com.jalvanix.rastreadordecelular;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalvanix.rastreadordecelular.acessoaobd.RecebeDados;
import com.jalvanix.rastreadordecelular.atributos.Atributos;
import com.jalvanix.rastreadordecelular.config.Usuario;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class CarregaActivity extends ClasseBase implements RecebeDados.RecebeDadosListener{

    private Atributos atributos;
    private String designacaoDeTabela;
    private String designacaoDeBanco;
    private TextView placadoCarro;
    private TextView textView;
    private ProgressDialog progress;
    /**
     * Cancelled when the lookup ends or the activity is finishing. A cancelled java.util.Timer
     * can't be scheduled again, so the counter stops for the rest of this activity's life.
     */
    private Timer timerAtualizaTentativas = new Timer();
    private TimerTask taskAtualizaTentativas;
    private final Handler handlerAtualizaTentativas = new Handler();
    /**
     * Counts query attempts, but only the timer task raises it, not each retry, so it tracks
     * elapsed time. It goes from 1 to 2 at 5 s, then adds 1 every 8 s, and reaches 11 at about 77
     * s.
     */
    private int numeroTentativas = 1;
    private String identificadorUsuarioLogado;
    private String tokenDest;
    private Thread threadEnviaNotificacao;
    private Usuario usuario;
    private FirebaseAuth mAuth;
    private ValueEventListener valueEventListenerUsuario;
    private FirebaseAuth autenticacao;
    private DatabaseReference firebase;
    /**
     * Created on the main thread while the activity is constructed, so messages sent from
     * onConsultaConcluida are handled there and updateUI can touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            updateUI(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrega);
        atributos = new Atributos();
        // The key is read once here, and every retry reuses it from atributos.
        atributos.setPlacaRastreada(acessaPlacaRastreada());
        placadoCarro = (TextView) findViewById(R.id.tvCarregandoMotorista);
        placadoCarro.setText(acessaPlacaRastreada());
        textView = (TextView) findViewById(R.id.tvStatusConexao);
        textView.setText("AGUARDE...");
        progress = new ProgressDialog(this);
        progress.setMessage("Localizando usuário. Aguarde...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.show();
        try {
            ativaTimerAtualizaTentativas();
        } catch (Exception e) {
        }


        // First query; its result comes back through onConsultaConcluida because this activity is
        // the listener.
        new RecebeDados(this, atributos.getPlacaRastreada()).execute();
    }


    private void updateUI(Message msg) {
        // Stops the timer when the user is leaving, so no further retries or counter updates
        // happen.
        if (isFinishing()) {
            timerAtualizaTentativas.cancel();
            return;
        }

        if (msg.what == 1) {
            progress.dismiss();
            // Only the parsing branch of onConsultaConcluida sets the latitude. A ";;;;" result
            // leaves it as it was, and this branch reports that nothing was found for the key.
            if (atributos.getLatitudeStr() == null) {

                try {
                    timerAtualizaTentativas.cancel();
                } catch (Exception e) {

                }
                TextView textView = (TextView) findViewById(R.id.tvStatusConexao);
                textView.setText("Usuário não encontrado. Verifique a chave de localização digitada e tente novamente.");

            } else {

                try {
                    timerAtualizaTentativas.cancel();
                } catch (Exception e) {

                }
                // The Firebase lookup and the HTTP call finish asynchronously, so opening the map
                // below does not wait for them.
                enviaNotificacao(atributos.getPlacaRastreada());
                // abreMapa passes no extras, so the position reaches MapaActivity only through
                // these saved values, and they must be saved before the map opens.
                salvarLatitude(atributos.getLatitudeStr());//usa o metodo que salva na classe base
                salvarLongitude(atributos.getLongitudeStr());//usa o metodo que salva na classe base
                salvarData(atributos.getDataBancoStr());//usa o metodo que salva na classe base
                salvarHora(atributos.getHoraBancoStr());//usa o metodo que salva na classe base
                salvaPrecisao(atributos.getPrecisaoStr());//usa o metodo que salva na classe base
                // abreMapa ignores its View argument, so this works even when no view has focus
                // and getCurrentFocus() returns null.
                abreMapa(getCurrentFocus());
            }

        } else if (msg.what == 2) {//erro mostrou o erro no layout
            // Retries at once with the same key while the counter is below 11. Example: a failure
            // at 30 s sees 5 (2 at 5 s, 3 at 13 s, 4 at 21 s, 5 at 29 s), shows "Tentativa 5 de
            // 10" and queries again.
            if (numeroTentativas < 11) {

                TextView textView = (TextView) findViewById(R.id.tvStatusConexao);
                textView.setText("Tentando conexão com o Servidor. Tentativa " + numeroTentativas + " de 10. Aguarde...");
                new RecebeDados(this, atributos.getPlacaRastreada()).execute();

            } else {
                // Past the limit, the error text carried in msg.obj replaces the status line and
                // no new query starts.
                progress.dismiss();
                try {
                    timerAtualizaTentativas.cancel();
                } catch (Exception e) {

                }

                String texto = (String) msg.obj;
                TextView textView = (TextView) findViewById(R.id.tvStatusConexao);
                textView.setText(texto);
            }
        } else if (msg.what == 3) {
            // Handled exactly like code 2: retry under the limit, otherwise show msg.obj.
            if (numeroTentativas < 11) {

                TextView textView = (TextView) findViewById(R.id.tvStatusConexao);
                textView.setText("Tentando conexão com o Servidor. Tentativa " + numeroTentativas + " de 10. Aguarde...");
                new RecebeDados(this, atributos.getPlacaRastreada()).execute();

            } else {
                progress.dismiss();
                try {
                    timerAtualizaTentativas.cancel();
                } catch (Exception e) {

                }
                String texto = (String) msg.obj;
                TextView textView = (TextView) findViewById(R.id.tvStatusConexao);
                textView.setText(texto);
            }
        }
    }

    /**
     * Método para abrir a tela do mapa
     */
    public void abreMapa(View v) {
        Intent itMapa = new Intent();
        itMapa.setClass(this, MapaActivity.class);
        startActivity(itMapa);
    }

    /**
     * Método que inicia o timerAtualizaTentativas, que após 5 segundos incrementa o número de tentativas a cada 8 segundos.
     */
    private void ativaTimerAtualizaTentativas() {
        // The timer thread only posts to handlerAtualizaTentativas, so the increment runs on the
        // main thread, where updateUI reads numeroTentativas.
        taskAtualizaTentativas = new TimerTask() {

            @Override
            public void run() {
                handlerAtualizaTentativas.post(new Runnable() {

                    public void run() {
                        numeroTentativas = numeroTentativas + 1;
                    }
                });
            }

        };
        // First run after 5000 ms, then every 8000 ms until cancelled.
        timerAtualizaTentativas.schedule(taskAtualizaTentativas, 5000, 8000);
    }

    /**
     * Método para definir a tabela e banco do Servidor conforme a identificação da placa digitada
     */
    public void defineTabelaEBanco() {
        // Only the first character decides, case-insensitively. Letters a–l give bank "22", m–x
        // give "23", and y, z, digits and anything else give "24". The table is that character, or
        // "outros" for anything else. For example, "M123" gives table "m" and bank "23", while
        // "#99" gives "outros" and "24". An empty key makes substring throw.
        String chaveEscolhida = acessaPlacaRastreada().substring(0, 1);
        chaveEscolhida = chaveEscolhida.toLowerCase();
        if ("a".equals(chaveEscolhida)) {
            designacaoDeTabela = "a";
            designacaoDeBanco = "22";
        } else if ("b".equals(chaveEscolhida)) {
            designacaoDeTabela = "b";
            designacaoDeBanco = "22";
        } else if ("c".equals(chaveEscolhida)) {
            designacaoDeTabela = "c";
            designacaoDeBanco = "22";
        } else if ("d".equals(chaveEscolhida)) {
            designacaoDeTabela = "d";
            designacaoDeBanco = "22";
        } else if ("e".equals(chaveEscolhida)) {
            designacaoDeTabela = "e";
            designacaoDeBanco = "22";
        } else if ("f".equals(chaveEscolhida)) {
            designacaoDeTabela = "f";
            designacaoDeBanco = "22";
        } else if ("g".equals(chaveEscolhida)) {
            designacaoDeTabela = "g";
            designacaoDeBanco = "22";
        } else if ("h".equals(chaveEscolhida)) {
            designacaoDeTabela = "h";
            designacaoDeBanco = "22";
        } else if ("i".equals(chaveEscolhida)) {
            designacaoDeTabela = "i";
            designacaoDeBanco = "22";
        } else if ("j".equals(chaveEscolhida)) {
            designacaoDeTabela = "j";
            designacaoDeBanco = "22";
        } else if ("k".equals(chaveEscolhida)) {
            designacaoDeTabela = "k";
            designacaoDeBanco = "22";
        } else if ("l".equals(chaveEscolhida)) {
            designacaoDeTabela = "l";
            designacaoDeBanco = "22";
        } else if ("m".equals(chaveEscolhida)) {
            designacaoDeTabela = "m";
            designacaoDeBanco = "23";
        } else if ("n".equals(chaveEscolhida)) {
            designacaoDeTabela = "n";
            designacaoDeBanco = "23";
        } else if ("o".equals(chaveEscolhida)) {
            designacaoDeTabela = "o";
            designacaoDeBanco = "23";
        } else if ("p".equals(chaveEscolhida)) {
            designacaoDeTabela = "p";
            designacaoDeBanco = "23";
        } else if ("q".equals(chaveEscolhida)) {
            designacaoDeTabela = "q";
            designacaoDeBanco = "23";
        } else if ("r".equals(chaveEscolhida)) {
            designacaoDeTabela = "r";
            designacaoDeBanco = "23";
        } else if ("s".equals(chaveEscolhida)) {
            designacaoDeTabela = "s";
            designacaoDeBanco = "23";
        } else if ("t".equals(chaveEscolhida)) {
            designacaoDeTabela = "t";
            designacaoDeBanco = "23";
        } else if ("u".equals(chaveEscolhida)) {
            designacaoDeTabela = "u";
            designacaoDeBanco = "23";
        } else if ("v".equals(chaveEscolhida)) {
            designacaoDeTabela = "v";
            designacaoDeBanco = "23";
        } else if ("w".equals(chaveEscolhida)) {
            designacaoDeTabela = "w";
            designacaoDeBanco = "23";
        } else if ("x".equals(chaveEscolhida)) {
            designacaoDeTabela = "x";
            designacaoDeBanco = "23";
        } else if ("y".equals(chaveEscolhida)) {
            designacaoDeTabela = "y";
            designacaoDeBanco = "24";
        } else if ("z".equals(chaveEscolhida)) {
            designacaoDeTabela = "z";
            designacaoDeBanco = "24";
        } else if ("1".equals(chaveEscolhida)) {
            designacaoDeTabela = "1";
            designacaoDeBanco = "24";
        } else if ("2".equals(chaveEscolhida)) {
            designacaoDeTabela = "2";
            designacaoDeBanco = "24";
        } else if ("3".equals(chaveEscolhida)) {
            designacaoDeTabela = "3";
            designacaoDeBanco = "24";
        } else if ("4".equals(chaveEscolhida)) {
            designacaoDeTabela = "4";
            designacaoDeBanco = "24";
        } else if ("5".equals(chaveEscolhida)) {
            designacaoDeTabela = "5";
            designacaoDeBanco = "24";
        } else if ("6".equals(chaveEscolhida)) {
            designacaoDeTabela = "6";
            designacaoDeBanco = "24";
        } else if ("7".equals(chaveEscolhida)) {
            designacaoDeTabela = "7";
            designacaoDeBanco = "24";
        } else if ("8".equals(chaveEscolhida)) {
            designacaoDeTabela = "8";
            designacaoDeBanco = "24";
        } else if ("9".equals(chaveEscolhida)) {
            designacaoDeTabela = "9";
            designacaoDeBanco = "24";
        } else if ("0".equals(chaveEscolhida)) {
            designacaoDeTabela = "0";
            designacaoDeBanco = "24";
        } else {
            designacaoDeTabela = "outros";
            designacaoDeBanco = "24";
        }
    }

    /**
     * Método para fechar a tela e voltar
     */
    public void voltar(View v) {
        finish();
    }

    /**
     * Recebe o resultado da consulta. O valor contém latitude, longitude, data, hora e precisão separadas por ponto e vírgula,
     * ou é o código "erro" para caso a conexão não consiga conectar
     */
    @Override
    public void onConsultaConcluida(String resultado) {
        // A fresh Message for each result. Each branch sets what (1 = finished, 2 = connection
        // error) and obj, then hands it to handler.
        Message message = new Message();
        // The dialog is dismissed on every result, including ones that updateUI will retry.
        progress.dismiss();
        // Expects a non-null result; the text "erro" marks a failed connection.
        if (resultado.equals("erro")) {
            message.what = 2;
            message.obj = "O aplicativo não conseguiu conexão com o servidor. Verifique o funcionamento da sua conexão com a internet e tente novamente.";
            handler.sendMessage(message);
        } else if (resultado.equals(";;;;")) {
            message.what = 1;
            message.obj = "Abrindo mapa com a localização";
            handler.sendMessage(message);
        } else {

            // The -1 limit keeps trailing empty fields, so "-23.5;-46.6;;;" still yields five
            // entries. A result with fewer than four semicolons would make the dados[4] access
            // throw.
            String[] dados = resultado.split(";", -1);
            atributos.setLatitudeStr(dados[0]);
            atributos.setLongitudeStr(dados[1]);
            atributos.setDataBancoStr(dados[2]);
            atributos.setHoraBancoStr(dados[3]);
            atributos.setPrecisaoStr(dados[4]);
            message.what = 1;
            message.obj = "Abrindo mapa com a localização";
            handler.sendMessage(message);
        }
    }

    /**
     * Método que busca o token do dono da chave e envia a notificação de mensagem
     */
    public void enviaNotificacao(String idDestinatario) {
        DatabaseReference raiz;
        raiz = FirebaseDatabase.getInstance().getReference();
        // The key must have at least four characters, and each of the first four names one nesting
        // level under novos_usuarios. For example, "ab12xy" is searched in novos_usuarios/a/b/1/2
        // for a child whose "nome" equals "ab12xy".
        String indice1 = idDestinatario.substring(0, 1);
        String indice2 = idDestinatario.substring(1, 2);
        String indice3 = idDestinatario.substring(2, 3);
        String indice4 = idDestinatario.substring(3, 4);
        // limitToFirst(1) means the loop below handles at most one match; with no match it does
        // nothing and no notification is sent.
        Query query1 = raiz.child("novos_usuarios").child(indice1).child(indice2).child(indice3).child(indice4).orderByChild("nome").equalTo(idDestinatario).limitToFirst(1);
        query1.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot dadosSnapShot : dataSnapshot.getChildren()) {
                    String token = (String) dadosSnapShot.child("token").getValue();
                    // The token is stored in tokenDest before sending. The message text is the
                    // value from acessaPlaca(), not the tracked key.
                    associaToken(token);
                    try {
                        // Errors from building or starting the request are ignored, and nothing
                        // retries it.
                        criaNotificacaoMensagem(token, acessaPlaca());
                    } catch (Exception e) {
                    }
                }
            }

            // Database errors are ignored, and the notification is simply not sent.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * O método associa o token recebido do dono para a variável global
     */
    public void associaToken(String token) {
        tokenDest = token;
    }

    /**
     * Método que constrói a URL de postagem e envia a notificação
     */
    public void criaNotificacaoMensagem(final String token, String quemRastreou) throws Exception {//envia token e idDoLogado e faz conexão

        // Both values are URL-encoded as UTF-8 query parameters. String.valueOf turns a null token
        // or text into "null" instead of throwing.
        final String URL_STRING = "https://www.servidor-notificacoes.example/rastreadordecelulargratis/enviamsgfirebase.php?mensagemrecebida=" + URLEncoder.encode(String.valueOf(quemRastreou), "UTF-8") + "&idrecebido=" + URLEncoder.encode(String.valueOf(token), "UTF-8");

        // The request runs on its own thread because Android forbids network access on the main
        // thread, and this method is called from the Firebase callback on that thread.
        threadEnviaNotificacao = new Thread(new Runnable() {

            public void run() {
                try {
                    URL url = new URL(URL_STRING);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    // Reading the response code sends the request and waits for the reply, but the
                    // code itself is not checked. Any exception, including the 15 s connect or 10
                    // s read timeout, is swallowed.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {

                }

            }

        });
        threadEnviaNotificacao.start();
    }
}
