package com.jalvanix.rastreadordecelular;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Transmite a posição deste celular: de imediato e depois a cada
 * acessaTempoIntervaloDeTransmissão() minutos, enquanto a execução estiver autorizada, grava a
 * última localização conhecida na tabela da chave configurada.
 */
public class TimerActivity extends ClasseBase {

    private TextView estatusTransmissaoTv;
    private Timer timerTransmissao = new Timer();
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        estatusTransmissaoTv = (TextView) findViewById(R.id.tvEstatusTransmissao);
        setaEstatusAtivado(true);
        timerTransmissao.schedule(new TimerTask() {
            @Override
            public void run() {
                if (acessaAutorizaExecucao() != 1) {
                    timerTransmissao.cancel();
                    return;
                }
                final String estatus = transmitePosicao();
                handler.post(new Runnable() {
                    public void run() {
                        estatusTransmissaoTv.setText(estatus);
                    }
                });
            }
        }, 0, acessaTempoIntervaloDeTransmissão() * 60000L);
    }

    /**
     * Grava a última posição conhecida (GPS, senão rede) na linha da chave: atualiza, senão
     * insere. Devolve o texto a mostrar na tela.
     */
    private String transmitePosicao() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location local = null;
        try {
            local = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (local == null) {
                local = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
        }
        if (local == null) {
            return "Nenhuma localização disponível neste celular. Nova tentativa no próximo envio.";
        }
        String precisao = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? String.valueOf(local.getAccuracy()) : "GPS desativado";
        String chave = acessaPlaca();
        String data = nowData();
        String hora = nowHora();
        String[] valores = {String.valueOf(local.getLatitude()), String.valueOf(local.getLongitude()),
                data, hora, precisao, chave};

        // Tabela pela primeira letra da chave e banco pela sua faixa, como em defineTabelaEBanco.
        String chaveEscolhida = chave.substring(0, 1).toLowerCase();
        String designacaoDeTabela = chaveEscolhida.matches("[a-z0-9]") ? chaveEscolhida : "outros";
        String designacaoDeBanco = chaveEscolhida.matches("[a-l]") ? "22" : chaveEscolhida.matches("[m-x]") ? "23" : "24";
        try {
            Class.forName("com.mysql.jdbc.Driver");
            DriverManager.setLoginTimeout(30);
            Connection con = DriverManager.getConnection("jdbc:mysql://db.rastreio.example/bancorastreio"
                    + designacaoDeBanco, "bancorastreio" + designacaoDeBanco, "DB_PASSWORD_PLACEHOLDER");
            try {
                String[] comandos = {
                        "update rastreadorpessoal" + designacaoDeTabela
                                + " set latitude=?, longitude=?, data=?, hora=?, adicional01=? where placa=?",
                        "insert into rastreadorpessoal" + designacaoDeTabela
                                + " (latitude, longitude, data, hora, adicional01, placa) values (?, ?, ?, ?, ?, ?)"};
                for (String comando : comandos) {
                    PreparedStatement stmt = con.prepareStatement(comando);
                    for (int i = 0; i < valores.length; i++) {
                        stmt.setString(i + 1, valores[i]);
                    }
                    if (stmt.executeUpdate() > 0) {
                        break;
                    }
                }
            } finally {
                con.close();
            }
            return "Posição enviada em " + data + " às " + hora + ".";
        } catch (Exception e) {
            return "O aplicativo não conseguiu conexão com o servidor. A posição será enviada no próximo envio.";
        }
    }

    public void abreConfiguracoes(View v) {
        Runnable abre = new Runnable() {
            public void run() {
                startActivity(new Intent(TimerActivity.this, ConfiguracoesActivity.class));
            }
        };
        if (acessaSenhaDesativaRastreador().equals("")) {
            abre.run();
        } else {
            pedeSenha(abre);
        }
    }
}
