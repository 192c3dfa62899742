package com.jalvanix.rastreadordecelular;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

public class DesligaAlertaInatividadeActivity extends ClasseBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desliga_alerta_inatividade);
    }

    /**
     * método para acessar o menu de configurações para realizar a desativação
     */
    public void acessarConfigurcoes(View v) {
        Intent i = new Intent(Settings.ACTION_SETTINGS);
        startActivity(i);
    }

    /**
     * método para finalização da Activity
     */
    public void fechar(View v) {
        finish();
    }
}
