package com.jalvanix.rastreadordecelular;

import static com.jalvanix.rastreadordecelular.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaDistancia;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverComparaHora;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverHoraFinal;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverLatitudeFinal;
import com.jalvanix.rastreadordecelular.receivers.AlarmReceiverLatitudeInicial;
import com.jalvanix.rastreadordecelular.services.ServiceHoraFinal;
import com.jalvanix.rastreadordecelular.services.ServiceLatitudeFinal;
import com.jalvanix.rastreadordecelular.services.ServiceLatitudeInicial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 8, 9 e 10: montar a Cerca Eletrônica, os alarmes e serviços que a vigiam, e pará-la. */
@RunWith(RobolectricTestRunner.class)
public class CercaEletronicaTest {

    /** Quantas vezes a sirene começou a tocar. */
    private final AtomicInteger sirenes = new AtomicInteger();
    private final List<ShadowMediaPlayer> tocadores = new ArrayList<>();
    private final List<ServiceController<?>> servicos = new ArrayList<>();

    @Before
    public void sirene() {
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> {
            sirenes.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(600, 0);
        });
        ShadowMediaPlayer.setCreateListener((tocador, sombra) -> tocadores.add(sombra));
    }

    /** Para os serviços criados, e com eles a sirene que repete. */
    @After
    public void paraServicos() {
        for (ServiceController<?> servico : servicos) {
            servico.destroy();
        }
    }

    @Test
    public void montagemTerminaComOsCincoAlarmes() throws Exception {
        LocalizacaoTest.grava("23", "p", "paulo@exemplo.com", "-23.55", "-46.63", "10");
        InicioTest.registra("rastreador@exemplo.com");
        MenuActivity menu = abre(MenuActivity.class);
        clica(menu, "Cerca Eletrônica");
        ModoAlertaAviso01Activity aviso01 = abreProxima(menu, ModoAlertaAviso01Activity.class);
        assertTrue(textoDoDialogo().startsWith("Modo Cerca Eletrônica:"));
        clica(aviso01, "Prosseguir");
        ModoAlertaAviso02Activity aviso02 = abreProxima(aviso01, ModoAlertaAviso02Activity.class);
        Spinner distancia = (Spinner) aviso02.findViewById(R.id.comboboxDistancia);
        distancia.setSelection(2);
        espera(() -> getDistancia() == 500);
        clica(aviso02, "Prosseguir");
        ModoAlertaAviso03Activity aviso03 = abreProxima(aviso02, ModoAlertaAviso03Activity.class);
        clica(aviso03, "Ouvir o alerta");
        assertEquals(1, sirenes.get());

        clica(aviso03, "Prosseguir");
        clica(dialogo().getWindow().getDecorView(), "OK");
        assertEquals("A V I S O ! Você não preencheu o campo!",
                ((TextView) dialogo().findViewById(R.id.AvisoRastreioTv)).getText().toString());
        ((EditText) dialogo().findViewById(R.id.configEtPlacaRastreioLetra)).setText("Paulo@Exemplo.com");
        clica(dialogo().getWindow().getDecorView(), "OK");
        ModoAlertaCarregaActivity carrega = abreProxima(aviso03, ModoAlertaCarregaActivity.class);
        espera(() -> shadowOf(carrega).peekNextStartedActivity() != null);
        assertEquals("-23.55", preferencia(14, "LatituteInicial"));
        assertEquals("-46.63", preferencia(17, "LongitudeFinal"));

        ModoAlertaActivity modoAlerta = abreProxima(carrega, ModoAlertaActivity.class);
        assertTrue(textoDoDialogo().startsWith("Cerca Eletrônica ativada"));
        assertEquals(5, alarmes().getScheduledAlarms().size());
        clica(modoAlerta, "Iniciar monitoramento");
        assertEquals(6, alarmes().getScheduledAlarms().size());

        // Parar pelo menu cancela os cinco alarmes e para os dois serviços de detecção.
        clica(menu, "Parar Cerca Eletrônica");
        assertEquals(1, alarmes().getScheduledAlarms().size());
        assertEquals(ServiceDetectaDeslocamento.class.getName(),
                shadowOf(aplicacao()).getNextStoppedService().getComponent().getClassName());
        assertEquals(ServiceDetectaInatividade.class.getName(),
                shadowOf(aplicacao()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void chaveDesconhecidaNaoMontaACerca() throws Exception {
        preferencias().salvarPlacaParaRastrear("ninguem@exemplo.com", "");
        ModoAlertaCarregaActivity carrega = abre(ModoAlertaCarregaActivity.class);
        TextView estatus = (TextView) carrega.findViewById(R.id.tvStatusConexaoModoAlerta);
        espera(() -> estatus.getText().toString().startsWith("E-mail não encontrado."));
    }

    /** Cada alarme inicia seu serviço de novo; o de hora final e o de latitude inicial leem o banco. */
    @Test
    public void alarmesReiniciamOsServicosQueLeemOBanco() throws Exception {
        LocalizacaoTest.grava("24", "outros", "_zeca@exemplo.com", "-3.1", "-60.0", "10");
        preferencias().salvarPlacaParaRastrear("_zeca@exemplo.com", "");
        recebe(new AlarmReceiverHoraFinal(), ServiceHoraFinal.class);
        recebe(new AlarmReceiverLatitudeInicial(), ServiceLatitudeInicial.class);
        espera(() -> preferencia(19, "horafinal").matches("[0-9:]{8}") && preferencia(14, "LatituteInicial").equals("-3.1"));
    }

    @Test
    public void deslocamentoForaEDentroDaCerca() throws Exception {
        preferencias().setaDistanciaLimite(1000);
        preferencias().salvarLatitudeInicial("-23.55");
        preferencias().salvarLongitudeInicial("-46.63");
        preferencias().salvarLatitudeFinal("-23.555");
        preferencias().salvarLongitudeFinal("-46.63");
        recebe(new AlarmReceiverComparaDistancia(), ServiceDetectaDeslocamento.class);
        assertTrue(ShadowToast.showedToast("Não foi detectado deslocamento"));

        preferencias().salvarLatitudeFinal("-23.58");
        Robolectric.buildActivity(ModoAlertaActivity.class).setup();
        recebe(new AlarmReceiverComparaDistancia(), ServiceDetectaDeslocamento.class);
        assertEquals(0, alarmes().getScheduledAlarms().size());
        espera(() -> sirenes.get() > 0);
        assertTrue(ShadowToast.showedToast("Detectado possível deslocamento!"));
        // Ao fim de cada toque (600 ms) o tocador é liberado.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, tocadores.get(0).getState());
    }

    @Test
    public void inatividadeQuandoAsHorasSaoIguais() throws Exception {
        salvaHoras("10:00:00", "10:20:00");
        recebe(new AlarmReceiverComparaHora(), ServiceDetectaInatividade.class);
        assertTrue(ShadowToast.showedToast("Não foi detectada inatividade"));

        salvaHoras("10:00:00", "10:00:00");
        recebe(new AlarmReceiverComparaHora(), ServiceDetectaInatividade.class);
        assertEquals(DesligaAlertaInatividadeActivity.class.getName(),
                shadowOf(aplicacao()).getNextStartedActivity().getComponent().getClassName());
        espera(() -> sirenes.get() > 0);
    }

    /** Sem a tabela do banco, os serviços que o leem mostram o erro ao usuário. */
    @Test
    public void erroNoBancoApareceAoUsuario() throws Exception {
        preferencias().salvarPlacaParaRastrear("quiteria@exemplo.com", "");
        renomeia("rastreadorpessoalq", "rastreadorpessoalq_fora");
        try {
            recebe(new AlarmReceiverHoraFinal(), ServiceHoraFinal.class);
            espera(() -> ShadowToast.showedToast("Erro SQL statement is not executed"));
            ShadowToast.reset();
            recebe(new AlarmReceiverLatitudeFinal(), ServiceLatitudeFinal.class);
            espera(() -> ShadowToast.showedToast("Erro SQL statement is not executed"));
        } finally {
            renomeia("rastreadorpessoalq_fora", "rastreadorpessoalq");
        }
    }

    private static void renomeia(String tabela, String nova) throws Exception {
        try (Connection con = LocalizacaoTest.conecta("23")) {
            con.createStatement().execute("rename table " + tabela + " to " + nova);
        }
    }

    /** Entrega o alarme ao receiver e cria o serviço que ele iniciou, como o Android faz. */
    private void recebe(BroadcastReceiver receiver, Class<? extends Service> servico) {
        receiver.onReceive(aplicacao(), new Intent());
        assertEquals(servico.getName(), shadowOf(aplicacao()).getNextStoppedService().getComponent().getClassName());
        Intent iniciado = shadowOf(aplicacao()).getNextStartedService();
        assertEquals(servico.getName(), iniciado.getComponent().getClassName());
        servicos.add(Robolectric.buildService(servico, iniciado).create().startCommand(0, 1));
    }

    private static void salvaHoras(String inicial, String final_) {
        aplicacao().getSharedPreferences("preferencias_18", 0).edit().putString("horaInicial", inicial).commit();
        aplicacao().getSharedPreferences("preferencias_19", 0).edit().putString("horafinal", final_).commit();
    }

    private static String preferencia(int numero, String chave) {
        return aplicacao().getSharedPreferences("preferencias_" + numero, 0).getString(chave, "0");
    }

    private static int getDistancia() {
        return aplicacao().getSharedPreferences("preferencias_13", 0).getInt("DISTANCIA", 1);
    }

    private static org.robolectric.shadows.ShadowAlarmManager alarmes() {
        return shadowOf((AlarmManager) aplicacao().getSystemService(Context.ALARM_SERVICE));
    }

    private static Application aplicacao() {
        return (Application) contexto();
    }
}
