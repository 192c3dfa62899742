package com.jalvanix.rastreadordecelular;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Mostra a chave de localização deste celular (o e-mail digitado, sem espaços nas pontas e em
 * minúsculas) e conclui o registro.
 */
public class AvisoActivity extends ClasseBase {

    private String chave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso);
        chave = acessaEmail().trim().toLowerCase();
        TextView chaveTv = (TextView) findViewById(R.id.tvAvisoChave);
        chaveTv.setText(chave);
    }

    public void registrar(View v) {
        salvarPlaca(chave);
        estatusRegistrado(true);
        Intent itIntersticial = new Intent();
        itIntersticial.setClass(this, IntersticialActivity.class);
        startActivity(itIntersticial);
    }
}
