/*
 * Shows the tracker settings: the configured key, whether tracking is on, the deactivation
 * password and the transmission interval, all read through base-class accessors in onCreate.
 * Tapping an interval radio button saves its value at once. The password is saved only by
 * salvarConfigs, so cancelarConfigs discards a password edit but not an interval change.
 * desativarRastreador stops transmission and returns to MenuActivity.
 */
package com.jalvanix.rastreadordecelular;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class ConfiguracoesActivity extends ClasseBase {
    private RadioButton mapaNormal;
    private RadioButton mapaSatelite;
    private TextView usuarioConfiguradoTv;
    private boolean estatusAtualRastreador;
    private TextView estatusRastreadorTv;
    private String usuarioConfigurado;
    private EditText senhaDesativaRastreadorEt;
    private RadioButton rb05;
    private RadioButton rb10;
    private RadioButton rb15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        estatusAtualRastreador = acessaEstatusAtivado();
        usuarioConfigurado = acessaPlaca();
        // Views must be bound before the setText calls and verificaStatusAtualDasConfiguracoes
        // below, which dereference them.
        carregaVariaveisDeTela();
        usuarioConfiguradoTv.setText(usuarioConfigurado);
        senhaDesativaRastreadorEt.setText(acessaSenhaDesativaRastreador());
        verificaStatusAtualDasConfiguracoes();
    }

    /**
     * método para associar as variáveis com os identificadores do layout
     */
    public void carregaVariaveisDeTela() {
        usuarioConfiguradoTv = (TextView) findViewById(R.id.telaConfiguracoesUsuarioConfigurado);
        estatusRastreadorTv = (TextView) findViewById(R.id.telaConfiguracoesEstatusRastreador);
        senhaDesativaRastreadorEt = (EditText) findViewById(R.id.telaConfiguracoesSenha);
        rb05 = (RadioButton) findViewById(R.id.telaConfiguracao5minutos);
        rb10 = (RadioButton) findViewById(R.id.telaConfiguracao10minutos);
        rb15 = (RadioButton) findViewById(R.id.telaConfiguracao15minutos);
    }

    /**
     * método para verificar e atualizar o status atual da config.
     */
    public void verificaStatusAtualDasConfiguracoes() {
        int intervaloDeTransmissão = acessaTempoIntervaloDeTransmissão();
        // Stored values 8, 15 and 20 pair with rb05, rb10 and rb15, matching what setaIntervalo5,
        // setaIntervalo10 and setaIntervalo15 write. Any other value leaves all three unchecked.
        if (intervaloDeTransmissão == 8) {
            rb05.setChecked(true);
        }
        if (intervaloDeTransmissão == 15) {
            rb10.setChecked(true);
        }
        if (intervaloDeTransmissão == 20) {
            rb15.setChecked(true);
        }
        if (estatusAtualRastreador == true) {
            estatusRastreadorTv.setText("Ativado");
        } else {
            estatusRastreadorTv.setText("Desativado");
        }
    }

    /**
     * método para desativar o rastreador
     */
    public void desativarRastreador(View v) {
        // Transmission is stopped before navigating, so it stays stopped even if starting the menu
        // fails.
        paraTransmissão(getCurrentFocus());
        try {
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            // CLEAR_TOP brings an existing MenuActivity to the front and closes the activities
            // above it, this screen included. The EXIT extra is left for MenuActivity to read.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * método para setar o tempo de transmissão de 15 minutos
     */
    public void setaIntervalo15(View v) {
        // Saved immediately, so the choice is kept even if the user then cancels.
        setaTempoIntervaloDeTransmissão(20);
    }

    /**
     * método para setar o tempo de transmissão de 10 minutos
     */
    public void setaIntervalo10(View v) {
        setaTempoIntervaloDeTransmissão(15);
    }

    /**
     * método para setar o tempo de transmissão de 5 minutos
     */
    public void setaIntervalo5(View v) {
        setaTempoIntervaloDeTransmissão(8);
    }

    /**
     * método para salvar a senha alterada
     */
    public void salvarConfigs(View v) {
        String senhaDesativaRastreador = senhaDesativaRastreadorEt.getText().toString();
        // Saves the text exactly as typed, including an empty string, then closes the screen.
        setaSenhaDesativaRastreador(senhaDesativaRastreador);
        finish();
    }

    /**
     * método para cancelar e fechar a tela
     */
    public void cancelarConfigs(View v) {
        finish();
    }
}
