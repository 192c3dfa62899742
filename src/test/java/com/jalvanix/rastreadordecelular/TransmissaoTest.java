/*
 * Tests sending this phone's position: TimerActivity takes the last known location from the
 * shadowed LocationManager and the test reads the database row back with linha. It also checks the
 * password-protected settings screen, stopping the transmission, and disabling it from the
 * settings. Each test starts with GPS enabled at -23.5, -46.6 with precision 12.5; tests needing
 * another position change the same shadow through gps.
 */
package com.jalvanix.rastreadordecelular;

import static com.jalvanix.rastreadordecelular.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Jobs 4 e 5: transmitir a posição deste celular ao MariaDB, as configurações e a parada. */
@RunWith(RobolectricTestRunner.class)
public class TransmissaoTest {

    /**
     * Shadow of the system LocationManager, set up in posicao and changed by the tests.
     */
    private ShadowLocationManager gps;

    @Before
    public void posicao() {
        gps = shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix is what the first assertion of the first test expects in the row: "-23.5",
        // "-46.6", today's date, "12.5".
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, local(LocationManager.GPS_PROVIDER, -23.5, -46.6, 12.5f));
    }

    @Test
    public void transmitirGravaAPosicaoNoBancoEAtualizaAMesmaLinha() throws Exception {
        InicioTest.registra("tiago@exemplo.com");
        MenuActivity menu = abre(MenuActivity.class);
        clica(menu, "Transmitir minha localização");
        TimerActivity timer = abreProxima(menu, TimerActivity.class);
        TextView estatus = (TextView) timer.findViewById(R.id.tvEstatusTransmissao);
        espera(() -> estatus.getText().toString().startsWith("Posição enviada"));
        assertTrue(preferencias().acessaEstatusAtivado());
        // In every call here the table suffix is the key's first letter, in database 23.
        assertArrayEquals(new String[] {"-23.5", "-46.6", preferencias().nowData(), "12.5"},
                linha("23", "t", "tiago@exemplo.com"));

        // Sem GPS: a posição da rede, com "GPS desativado" no lugar da precisão, na mesma linha.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // GPS is cleared and disabled so that the network location must be used.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, local(LocationManager.NETWORK_PROVIDER, -22.9, -43.2, 300f));
        TimerActivity outro = abre(TimerActivity.class);
        espera(() -> ((TextView) outro.findViewById(R.id.tvEstatusTransmissao)).getText().length() > 0);
        // linha asserts exactly one row, so the second send updated the first row instead of
        // adding one.
        assertArrayEquals(new String[] {"-22.9", "-43.2", preferencias().nowData(), "GPS desativado"},
                linha("23", "t", "tiago@exemplo.com"));
    }

    @Test
    public void configuracoesPedemASenhaQuandoHaUma() {
        InicioTest.registra("ursula@exemplo.com");
        // With a password set, Configurações asks for it; a wrong one keeps the dialog with an
        // error and starts nothing.
        preferencias().setaSenhaDesativaRastreador("1234");
        TimerActivity timer = abre(TimerActivity.class);
        clica(timer, "Configurações");
        ((EditText) dialogo().findViewById(R.id.telaSenhaSenhaDigitada)).setText("9999");
        clica(dialogo().getWindow().getDecorView(), "OK");
        assertEquals("A senha digitada está incorreta",
                ((TextView) dialogo().findViewById(R.id.TelaSenhaSenhaConfigurada)).getText().toString());
        assertNull(shadowOf(timer).peekNextStartedActivity());

        ((EditText) dialogo().findViewById(R.id.telaSenhaSenhaDigitada)).setText("1234");
        clica(dialogo().getWindow().getDecorView(), "OK");
        ConfiguracoesActivity configuracoes = abreProxima(timer, ConfiguracoesActivity.class);
        String tela = textos(configuracoes.getWindow().getDecorView());
        // The settings screen shows key, state and password on consecutive lines.
        assertTrue(tela, tela.contains("ursula@exemplo.com\nAtivado\n1234"));
        clica(configuracoes, "20 minutos");
        ((EditText) configuracoes.findViewById(R.id.telaConfiguracoesSenha)).setText("4321");
        clica(configuracoes, "Salvar");
        // The "20 minutos" choice saved an interval of 20, and the new password replaced the old
        // one.
        assertEquals(20, preferencias().acessaTempoIntervaloDeTransmissão());
        assertEquals("4321", preferencias().acessaSenhaDesativaRastreador());
        assertTrue(configuracoes.isFinishing());
    }

    @Test
    public void pararTransmissaoPedeASenhaEDesautorizaOEnvio() throws Exception {
        InicioTest.registra("vera@exemplo.com");
        preferencias().setaSenhaDesativaRastreador("1234");
        MenuActivity menu = abre(MenuActivity.class);
        clica(menu, "Transmitir minha localização");
        TimerActivity timer = abreProxima(menu, TimerActivity.class);
        espera(() -> ((TextView) timer.findViewById(R.id.tvEstatusTransmissao)).getText().length() > 0);

        // The menu is still alive in the test, so its stop button can be clicked while
        // TimerActivity is open.
        clica(menu, "Parar transmissão");
        ((EditText) dialogo().findViewById(R.id.telaSenhaSenhaDigitada)).setText("1234");
        clica(dialogo().getWindow().getDecorView(), "OK");
        assertFalse(preferencias().acessaEstatusAtivado());
        assertEquals(0, preferencias().acessaAutorizaExecucao());

        // Sem autorização, o envio seguinte não grava nada.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, local(LocationManager.GPS_PROVIDER, 1.0, 2.0, 5f));
        TimerActivity parado = abre(TimerActivity.class);
        // There is nothing to poll for, so a fixed wait; afterwards the status must be empty and
        // the row must still hold the earlier -23.5.
        Thread.sleep(1500);
        assertEquals("", ((TextView) parado.findViewById(R.id.tvEstatusTransmissao)).getText().toString());
        assertEquals("-23.5", linha("23", "v", "vera@exemplo.com")[0]);
    }

    @Test
    public void desativarNasConfiguracoesParaATransmissao() {
        // Execution authorized first, so the button is seen to reset it to 0 and return to the
        // menu.
        preferencias().setaAutorizaExecucao(1);
        ConfiguracoesActivity configuracoes = abre(ConfiguracoesActivity.class);
        clica(configuracoes, "Desativar rastreador");
        assertEquals(0, preferencias().acessaAutorizaExecucao());
        abreProxima(configuracoes, MenuActivity.class);
    }

    private static Location local(String provedor, double latitude, double longitude, float precisao) {
        Location local = new Location(provedor);
        local.setLatitude(latitude);
        local.setLongitude(longitude);
        local.setAccuracy(precisao);
        // Timestamped now, so the fix is current.
        local.setTime(System.currentTimeMillis());
        return local;
    }

    /** latitude, longitude, data e precisão gravadas para a chave. */
    static String[] linha(String banco, String tabela, String chave) throws Exception {
        // Same database and user naming as LocalizacaoTest.conecta.
        try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1/bancorastreio" + banco,
                "bancorastreio" + banco, "DB_PASSWORD_PLACEHOLDER")) {
            PreparedStatement stmt = con.prepareStatement(
                    "select latitude, longitude, data, adicional01 from rastreadorpessoal" + tabela + " where placa=?");
            stmt.setString(1, chave);
            ResultSet rs = stmt.executeQuery();
            // Exactly one row must exist for the key: one next() succeeds and a second must not.
            assertTrue(rs.next());
            String[] valores = {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)};
            assertFalse(rs.next());
            return valores;
        }
    }
}
