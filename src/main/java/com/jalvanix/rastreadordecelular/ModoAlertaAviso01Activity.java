/*
 * First screen of the fence-mode setup. On creation it shows a usage dialog. From there the user
 * either continues to ModoAlertaAviso02Activity or opens a dialog to type the identifier of a
 * phone. A non-blank entry is lowercased, handed to salvarPlacaParaRastrear with an empty second
 * part, and CarregaActivity is started. The dialog is kept in the alerta field so that the save
 * button's listener can close it.
 */
package com.jalvanix.rastreadordecelular;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanix.rastreadordecelular.atributos.Atributos;

public class ModoAlertaAviso01Activity extends ClasseBase {

    /**
     * Assigned by escolhePlaca before the dialog is shown, and read by the save listener to
     * dismiss it.
     */
    private AlertDialog alerta;
    private Atributos atributos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avisomodoalerta01);
        // Created before any dialog, because the save listener in escolhePlaca writes the entered
        // value into this instance.
        this.atributos = new Atributos();
        // The explanation dialog appears on every creation of the activity; the View argument is
        // not read by alertaModoDeUso.
        alertaModoDeUso(getCurrentFocus());
    }

    /**
     * Starts the second setup step without finishing this one, so Back returns here.
     */
    public void prosseguir(View v) {
        Intent ModoAlertaAviso02 = new Intent();
        ModoAlertaAviso02.setClass(this, ModoAlertaAviso02Activity.class);
        startActivity(ModoAlertaAviso02);
    }

    /**
     * Opens the identifier dialog; the View passed in is ignored and the focused view is forwarded
     * instead.
     */
    public void abrirMapa(View v){
        escolhePlaca(getCurrentFocus());
    }

    public void escolhePlaca(View v){
        // Inflated with no parent because the view becomes the content of an AlertDialog rather
        // than part of this layout.
        View view = getLayoutInflater().inflate(R.layout.alerta_escolheplaca, null);
        final EditText configPlcaRastreioLetraEt = (EditText) view.findViewById(R.id.configEtPlacaRastreioLetra);
        final TextView avisoRastreioTv = (TextView) view.findViewById(R.id.AvisoRastreioTv);
        view.findViewById(R.id.salvaPlacaRastreio).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only the letter part is entered on this screen, so the second argument to
                // salvarPlacaParaRastrear is always empty.
                String placaNumeroNulo = "";
                // The input is trimmed and lowercased before it is stored, so "  AbC " becomes
                // "abc"; a field holding only spaces becomes "" and is caught by the check below.
                atributos.setPlacaRastreadaLetra(configPlcaRastreioLetraEt.getText().toString().trim().toLowerCase());
                if (atributos.getPlacaRastreadaLetra().equals("")){
                    // The dialog stays open so the user can fill in the field and press save
                    // again.
                    avisoRastreioTv.setText("A V I S O ! Você não preencheu o campo!");
                } else {
                    salvarPlacaParaRastrear(atributos.getPlacaRastreadaLetra(), placaNumeroNulo);
                    Toast.makeText(ModoAlertaAviso01Activity.this, "Acessando a localização", Toast.LENGTH_SHORT).show();
                    // The dialog is dismissed before the next activity starts, so it is not left
                    // attached to this one.
                    alerta.dismiss();
                    AbrirIntentCarrega(getCurrentFocus());
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setTitle("Rastrear Celular");
        builder.setView(view);
        // Stored in the field before show() so the save listener can reach it.
        alerta = builder.create();
        alerta.show();
    }

    public void AbrirIntentCarrega(View v){
        Intent itCarrega = new Intent();
        itCarrega.setClass(this, CarregaActivity.class);
        startActivity(itCarrega);
    }

    /**
     * Informational dialog with a single button that only closes it.
     */
    public void alertaModoDeUso(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Modo Cerca Eletrônica:");
        builder.setMessage("Neste modo você ativa uma cerca eletrônica virtual em volta do seu celular. " +
                "Caso o aplicativo detecte alguma movimentação para fora da cerca, alarmes sonoros serão emitidos." +
                "\n\nA Cerca Eletrônica pode ajudar a identificar as mais diversas situações, " +
                "uma vez que ele opera de modo a alertar o usuário caso detecte alguma alteração significativa na posição do celular monitorado.\n" +
                "\nPara o uso deste modo, é necessário que o celular da pessoa monitorada esteja com o aplicativo instalado e com o rastreador ativado. \n\n" +
                "O modo Cerca Eletrônica também funciona para detectar inatividade do envio de dados de localização por parte do celular monitorado. Caso o celular deste pare de enviar dados de localização por um período de 20 a 40 minutos, um alerta é emitido ao usuário.");
        builder.setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
