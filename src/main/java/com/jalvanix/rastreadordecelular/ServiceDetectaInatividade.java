package com.jalvanix.rastreadordecelular;

import android.content.Intent;
import android.widget.Toast;

/**
 * Compara as horas do último envio lidas pelos alarmes de hora inicial e final: iguais, o celular
 * cercado parou de enviar a localização, e o alerta sonoro toca repetidamente como em
 * ServiceDetectaDeslocamento.
 */
public class ServiceDetectaInatividade extends ServiceDetectaDeslocamento {

    @Override
    public void onCreate() {
        if (acessaHoraInicial().equals(acessaHoraFinal())) {
            ativaTimerAlerta();
            Intent itDesliga = new Intent(this, DesligaAlertaInatividadeActivity.class);
            itDesliga.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(itDesliga);
        } else {
            Toast.makeText(this, "Não foi detectada inatividade", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void exibeToastExisteDeslocamento() {
        wakeLock.acquire(10000);
        emiteAlertaDeslocamento();
        Toast.makeText(this, "Detectada inatividade: o celular monitorado parou de enviar a localização!", Toast.LENGTH_LONG).show();
    }
}
