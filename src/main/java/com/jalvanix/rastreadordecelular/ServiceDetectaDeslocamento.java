/*
 * Reads a distance limit in meters and a start and end coordinate pair from separate private
 * preference files, then checks once, when the service is created, whether the great-circle
 * distance between the pairs exceeds the limit. If it does, a repeating timer posts to the
 * main-thread handler, which acquires a timed wake lock, plays a siren and shows toasts. The same
 * step cancels the broadcast alarms registered under request code 111. onStartCommand builds the
 * wake lock that each timer tick acquires, so the alert path needs that call to have happened
 * before the first tick, 5 s after creation. onDestroy stops the timer and frees the sound pool.
 */
package com.jalvanix.rastreadordecelular;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaDistancia;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaHora;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverHoraFinal;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverHoraInicial;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverLatitudeFinal;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceDetectaDeslocamento extends Service {

    private double latitudeinicialDb = 0.00000000;//0.00000000 São totalmente válidos. Não modificar!
    private double longitudeinicialDb = 0.00000000;
    private double latitudefinalDb = 0.00000000;
    private double longitudefinalDb = 0.00000000;
    private String latitudeinicialStr = "0.0";
    private String longitudeinicialStr = "0.0";
    private String latitudefinalStr = "0.0";
    private String longitudefinalStr = "0.0";
    /**
     * Both values are in km and are compared only in verificaDeslocamento, where a strictly larger
     * km starts the alert.
     */
    double km; //distância entre os pontos em km
    double distanciaLimiteDb; //distância limite em km
    /**
     * One Timer serves the whole service life; once onDestroy cancels it, Timer.schedule would
     * throw IllegalStateException, so it cannot be reused.
     */
    private Timer timerAlertaDeslocamento = new Timer();
    private TimerTask taskAlertaDeslocamento;
    /**
     * Created on the thread that builds the service, the main thread, so posted runnables run
     * where Toast and UI work are allowed.
     */
    private final Handler handler = new Handler();
    /**
     * These static fields are filled only by cancelaPendingIntentDeOrigem and are shared by every
     * instance of the service.
     */
    static PendingIntent pendingIntentPrimeiraHora;
    static PendingIntent pendingIntentSegundaHora;
    static PendingIntent pendingIntentComparaHora;
    static PendingIntent pendingIntentCordFinal;
    static PendingIntent pendingIntentDetDesloc;
    static AlarmManager alarmManagerPrimeiraHora;
    static AlarmManager alarmManagerSegundaHora;
    static AlarmManager alarmManagerComparaHora;
    static AlarmManager alarmManagerCordFinal;
    static AlarmManager alarmManagerDetDesloc;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Created lazily on the first alert; idSirene holds the sample id returned by load and is used
     * by later ticks.
     */
    private SoundPool sp;
    private int idSirene;

    @Override
    public void onCreate() {
        //Acessando o valor da distância limite no arquivo de preferências
        int distanciaLimiteInt = acessaDistanciaLimite();
        // The preference stores whole meters: 500 becomes 0.5 km, and the default of 1 when unset
        // becomes 0.001 km.
        distanciaLimiteDb = distanciaLimiteInt / 1000.0; //o valor da distancia deve ser em km.

        //Acessando o valor os pares de latitudeinicialDb e longitudeinicialDbs no arquivo de preferências:
        latitudeinicialStr = acessaLatitudeInicial();
        longitudeinicialStr = acessaLongitudeInicial();

        latitudefinalStr = acessaLatitudeFinal();
        longitudefinalStr = acessaLongitudeFinal();

        //Convertendo as Strings em Double para processamento futuro:
        latitudeinicialDb = Double.valueOf(latitudeinicialStr);
        longitudeinicialDb = Double.valueOf(longitudeinicialStr);
        latitudefinalDb = Double.valueOf(latitudefinalStr);
        longitudefinalDb = Double.valueOf(longitudefinalStr);

        Toast.makeText(this, "Cerca Eletrônica Ativada.", Toast.LENGTH_LONG).show();

        // The comparison runs once per creation, with the coordinates read just above; nothing
        // re-reads them later.
        verificaDeslocamento();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU on with the screen off; it is only acquired later,
        // with a timeout, in exibeToastExisteDeslocamento.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops any further alert ticks before the sound pool is released, so no tick can play
        // through a released pool.
        timerAlertaDeslocamento.cancel();
        if (sp != null) {
            sp.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Example: with a 0.5 km limit, a distance of exactly 0.5 km is not greater, so only the "no
     * displacement" toast appears.
     */
    public void verificaDeslocamento() {

        km = getDistanceFromLatLonInKm(latitudeinicialDb, longitudeinicialDb, latitudefinalDb, longitudefinalDb);
        if (km > distanciaLimiteDb) {//condição que envolve a lógica que emite o bip e gera a notificação de movimentação do celular!
            ativaTimerAlerta();
            // Removing the alarms after the timer starts means the alert keeps sounding while the
            // scheduled checks stop firing.
            cancelaPendingIntentDeOrigem();
        } else {
            Toast.makeText(this, "Não foi detectado deslocamento", Toast.LENGTH_LONG).show();
        }
    }

    protected void ativaTimerAlerta() {
        // The TimerTask runs on the Timer's own thread, so it only hands the work to the handler
        // instead of touching Toast or sound directly.
        taskAlertaDeslocamento=new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        exibeToastExisteDeslocamento();
                    }
                });
            }
        };
        //emite uma série de mensagens a cada 8000milisegundos, começando a emissão 5s após a ativação
        timerAlertaDeslocamento.schedule(taskAlertaDeslocamento, 5000, 8000);
    }

    public void exibeToastExisteDeslocamento() {
        // The 10 s timeout releases the lock on its own; with ticks every 8 s, each new acquire
        // comes before the previous one lapses.
        wakeLock.acquire(10000);
        // Each tick plays the siren through both the SoundPool and a new MediaPlayer.
        emiteAlertaDeslocamento();
        Toast.makeText(this, "Detectado possível deslocamento!", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "Você pode abrir o modo mapa para verificar a posição atual do seu celular", Toast.LENGTH_LONG).show();

    }

    public void emiteAlertaDeslocamento() {
        //a primeira vez carrega a sirene e toca quando terminar de carregar; as seguintes tocam a já carregada
        if (sp == null) {
            // Up to 5 simultaneous streams on the music stream; load is asynchronous, so the first
            // play happens in the completion listener, not here.
            sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
            idSirene = sp.load(this, R.raw.sirene, 1);
        } else {
            // Later ticks reuse the sample id that load returned on the first call.
            sp.play(idSirene, 1, 1, 0, 0, 1);
        }

        // A new player each tick, released in its own completion listener, so overlapping ticks do
        // not share or leak one instance.
        MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.sirene);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start();

    }

    /**
     * AlarmManager.cancel matches pending intents by Intent.filterEquals plus request code, so
     * each rebuilt Intent names the same receiver class and uses code 111 to match the alarm
     * originally set.
     */
    public void cancelaPendingIntentDeOrigem(){
        //Desligando os alarms principais e o alarme de comparação de distância (código 111):

        Intent intentPrimeiraHora = new Intent(this, AlarmReceiverHoraInicial.class);
        pendingIntentPrimeiraHora = PendingIntent.getBroadcast(this, 111, intentPrimeiraHora, 0);
        alarmManagerPrimeiraHora = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManagerPrimeiraHora.cancel(pendingIntentPrimeiraHora);

        Intent intentSegundaHora = new Intent(this, AlarmReceiverHoraFinal.class);
        pendingIntentSegundaHora = PendingIntent.getBroadcast(this, 111, intentSegundaHora, 0);
        alarmManagerSegundaHora = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManagerSegundaHora.cancel(pendingIntentSegundaHora);

        Intent intentComparaHora = new Intent(this, AlarmReceiverComparaHora.class);
        pendingIntentComparaHora = PendingIntent.getBroadcast(this, 111, intentComparaHora, 0);
        alarmManagerComparaHora = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManagerComparaHora.cancel(pendingIntentComparaHora);

        Intent intentCordFinal = new Intent(this, AlarmReceiverLatitudeFinal.class);
        pendingIntentCordFinal = PendingIntent.getBroadcast(this, 111, intentCordFinal, 0);
        alarmManagerCordFinal = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManagerCordFinal.cancel(pendingIntentCordFinal);

        Intent intentDetectdesloc = new Intent(this, AlarmReceiverComparaDistancia.class);
        pendingIntentDetDesloc = PendingIntent.getBroadcast(this, 111, intentDetectdesloc, 0);
        alarmManagerDetDesloc = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManagerDetDesloc.cancel(pendingIntentDetDesloc);

    }


    /**
     * Haversine formula on a sphere of radius 6371 km. Example: (0,0) to (0,1) gives dLon ≈
     * 0.017453 rad, a ≈ 7.615e-5, c ≈ 0.017453, so d ≈ 111.19 km.
     */
    public double getDistanceFromLatLonInKm(double lat1, double lon1, double lat2, double lon2) {
        double R = 6371; // Radius of the earth in km
        double dLat = deg2rad(lat2 - lat1);  // deg2rad below
        double dLon = deg2rad(lon2 - lon1);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2)
                ;
        // atan2 keeps c between 0 and π for any a between 0 and 1, giving a distance from 0 to
        // about 20015 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c; // Distance in km
        return d;
    }

    public double deg2rad(double deg) {
        // Example: 180 degrees gives π radians.
        return deg * (Math.PI / 180);
    }

    /**
     * Each value has its own preference file, numbered 14 to 19, and a key that the matching
     * acessa method reads with the exact same spelling, so renaming either side breaks the read;
     * commit writes synchronously before returning.
     */
    public void salvarLatitudeInicial(String texto) {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_14", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("LatituteInicial", texto);
        ed.commit();
    }

    public void salvarLongitudeInicial(String texto) {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_15", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("LongitudeInicial", texto);
        ed.commit();
    }

    public void salvarLatitudeFinal(String texto) {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_16", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("LatituteFinal", texto);
        ed.commit();
    }
    public void salvarLongitudeFinal(String texto) {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_17", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("LongitudeFinal", texto);
        ed.commit();
    }

    public void salvarHoraInicial(String texto) {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_18", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("horaInicial", texto);
        ed.commit();
    }

    public void salvarHoraFinal(String texto) {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_19", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("horafinal", texto);
        ed.commit();
    }

    /**
     * Returns "0" when nothing was saved, which onCreate parses as 0.0.
     */
    public String acessaLatitudeInicial() {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_14", Context.MODE_PRIVATE);
        String texto1 = prefs.getString("LatituteInicial", "0");
        return texto1;
    }

    public String acessaLongitudeInicial() {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_15", Context.MODE_PRIVATE);
        String texto1 = prefs.getString("LongitudeInicial", "0");
        return texto1;
    }

    public String acessaLatitudeFinal() {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_16", Context.MODE_PRIVATE);
        String texto1 = prefs.getString("LatituteFinal", "0");
        return texto1;
    }

    public String acessaLongitudeFinal() {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_17", Context.MODE_PRIVATE);
        String texto1 = prefs.getString("LongitudeFinal", "0");
        return texto1;
    }

    public String acessaHoraInicial() {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_18", Context.MODE_PRIVATE);
        String texto1 = prefs.getString("horaInicial", "0");
        return texto1;
    }

    public String acessaHoraFinal() {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_19", Context.MODE_PRIVATE);
        String texto1 = prefs.getString("horafinal", "0");
        return texto1;
    }

    public int acessaDistanciaLimite() {
        SharedPreferences prefs = getSharedPreferences(
                "preferencias_13", Context.MODE_PRIVATE);
        // The limit is stored as an int in meters; when unset the default of 1 means 1 meter.
        int texto1 = prefs.getInt("DISTANCIA", 1);
        return texto1;
    }

}
