/*
 * Screen for the electronic fence mode. On creation it explains the mode in a dialog and schedules
 * five repeating wake-up broadcast alarms. These alarms capture a final coordinate, compare
 * distances, record two times and compare the times. The alarm managers and pending intents are
 * kept in static fields so pararTransmissão can cancel them later. That method also stops the
 * displacement and inactivity services.
 */
package com.jalvanix.rastreadordecelular;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaDistancia;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaHora;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverHoraFinal;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverHoraInicial;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverLatitudeFinal;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverLatitudeInicial;

public class ModoAlertaActivity extends ClasseBase {

    /**
     * Static so a later call to pararTransmissão reaches the alarms scheduled by onCreate; only
     * the last scheduled set is kept.
     */
    static AlarmManager alarmManagerCordFinal, alarmManagerDetDesloc, alarmManagerPrimeiraHora, alarmManagerSegundaHora, alarmManagerComparaHora;
    static PendingIntent pendingIntentCordFinal, pendingIntentDetDesloc, pendingIntentPrimeiraHora, pendingIntentSegundaHora, pendingIntentComparaHora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The explanation dialog is built before the layout is set; it is shown over the screen
        // once it appears.
        alertaModoAlertaFurto(getCurrentFocus());

        setContentView(R.layout.activity_modoalerta);

        pegaCoordenadaFinalAlarm(getCurrentFocus());
        detectaDeslocamentoAlarm(getCurrentFocus());
        pegaPrimeiraHora(getCurrentFocus());
        pegaSegundaHora(getCurrentFocus());
        comparaHoras(getCurrentFocus());

    }

    public void minimizar(View v) {minimiza(getCurrentFocus());}

    /**
     * Cancels the five stored alarms using the static handles, so the scheduling methods must have
     * run first in this process.
     */
    public void pararTransmissão (View v){

        alarmManagerCordFinal.cancel(pendingIntentCordFinal);
        alarmManagerDetDesloc.cancel(pendingIntentDetDesloc);
        alarmManagerPrimeiraHora.cancel(pendingIntentPrimeiraHora);
        alarmManagerSegundaHora.cancel(pendingIntentSegundaHora);
        alarmManagerComparaHora.cancel(pendingIntentComparaHora);

        Intent locationService = new Intent(this, ServiceDetectaDeslocamento.class);
        stopService(locationService);

        Intent locationService2 = new Intent(this, ServiceDetectaInatividade.class);
        stopService(locationService2);

        Toast.makeText(this, "Cerca Eletrônica Desativada", Toast.LENGTH_LONG).show();

    }

    public void voltarMenu(View v) {
        voltaMenu(getCurrentFocus());
    }

    public void alertaModoAlertaFurto(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cerca Eletrônica ativada");
        builder.setMessage("A partir deste momento o aplicativo começará a captar sinais de localização do seu celular a fim de detectar mudanças na posição ou inatividade no envio da localização. \n\nCaso seja detectado que seu celular está fora da cerca eletrônica ou inatividade, você ouvirá vários alertas sonoros. \n\n Você pode minimizar o aplicativo se quiser utilizar o telefone para outras finalidades ou deixar ele em modo de espera, pois o Modo Cerca Eletrônica trabalha em background.");
        builder.setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * A trigger time of 1 ms after the epoch is already past, so the alarm fires at once. Its
     * request code 1 with FLAG_UPDATE_CURRENT replaces any earlier one, and its PendingIntent is
     * not stored, so pararTransmissão does not cancel it.
     */
    public void pegaCoordenadaInicialAlarm(View V){
        int timeInicial = 1;
        Intent intentAlarmCordInicial = new Intent(this, AlarmReceiverLatitudeInicial.class);

        AlarmManager alarmManagerCordInicial = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManagerCordInicial.set(AlarmManager.RTC_WAKEUP, timeInicial, PendingIntent.getBroadcast(this, 1, intentAlarmCordInicial, PendingIntent.FLAG_UPDATE_CURRENT));
        Toast.makeText(this, "Iniciando Modo Cerca Eletrônica", Toast.LENGTH_LONG).show();
    }

    public void pegaCoordenadaFinalAlarm(View V){
        Intent intentCordFinal = new Intent(this, AlarmReceiverLatitudeFinal.class);
        // All five alarms use request code 111, but each targets a different receiver class, so
        // their PendingIntents stay distinct and do not replace one another.
        pendingIntentCordFinal = PendingIntent.getBroadcast(this, 111, intentCordFinal, 0);

        alarmManagerCordFinal = (AlarmManager)getSystemService(ALARM_SERVICE);
        // First capture after 4 minutes, then every 10 minutes.
        alarmManagerCordFinal.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 240000, 600000, pendingIntentCordFinal);

    }

    public void detectaDeslocamentoAlarm (View v){
        Intent intentDetectdesloc = new Intent(this, AlarmReceiverComparaDistancia.class);
        pendingIntentDetDesloc = PendingIntent.getBroadcast(this, 111, intentDetectdesloc, 0);

        alarmManagerDetDesloc = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Starts after 5 minutes and repeats every 10, so each distance check comes one minute
        // after a coordinate capture.
        alarmManagerDetDesloc.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000, 600000, pendingIntentDetDesloc);

    }

    public void pegaPrimeiraHora(View v){
        Intent intentPrimeiraHora = new Intent(this, AlarmReceiverHoraInicial.class);
        pendingIntentPrimeiraHora = PendingIntent.getBroadcast(this, 111, intentPrimeiraHora, 0);

        alarmManagerPrimeiraHora = (AlarmManager)getSystemService(ALARM_SERVICE);
        // First time recorded after 2 minutes, then every 40 minutes.
        alarmManagerPrimeiraHora.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 120000, 2400000, pendingIntentPrimeiraHora);

    }

    public void pegaSegundaHora(View v){
        Intent intentSegundaHora = new Intent(this, AlarmReceiverHoraFinal.class);
        pendingIntentSegundaHora = PendingIntent.getBroadcast(this, 111, intentSegundaHora, 0);

        alarmManagerSegundaHora = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Starts after 22 minutes and repeats every 40, so each second time is taken 20 minutes
        // after the first.
        alarmManagerSegundaHora.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1320000, 2400000, pendingIntentSegundaHora);

    }

    public void comparaHoras(View v){
        Intent intentComparaHora = new Intent(this, AlarmReceiverComparaHora.class);
        pendingIntentComparaHora = PendingIntent.getBroadcast(this, 111, intentComparaHora, 0);

        alarmManagerComparaHora = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Starts after 23 minutes and repeats every 40, one minute after each second time is
        // recorded.
        alarmManagerComparaHora.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1380000, 2400000, pendingIntentComparaHora);

    }

}
