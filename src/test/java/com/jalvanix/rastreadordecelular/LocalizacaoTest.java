/*
 * Tests looking up another phone by its key: the menu's search dialog, CarregaActivity fetching
 * the position through the local HTTPS stub ServidorWeb, the notification sent to the phone's
 * owner, and MapaActivity drawing the result. Positions are written straight into the local
 * MariaDB with grava, so the server path reads real rows. ServidorWeb is started before each test
 * and stopped once after the class. The map is checked through the visible text of its views,
 * where camera, circle and marker each appear as a line.
 */
package com.jalvanix.rastreadordecelular;

import static com.jalvanix.rastreadordecelular.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvanix.rastreadordecelular.acessoaobd.RecebeDados;
import com.jalvanix.rastreadordecelular.config.Usuario;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Connection;
import java.sql.DriverManager;

import stub.ServidorWeb;

/** Jobs 6 e 7: localizar um celular pela chave, pelo servidor web, e vê-lo no mapa. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // o HTTPS do servidor web usa o TLS do próprio JDK
public class LocalizacaoTest {

    /**
     * Runs before every test: one row with a numeric precision and one with "GPS desativado" in
     * the precision column, whose key also contains a space.
     */
    @Before
    public void servidores() throws Exception {
        ServidorWeb.inicia();
        grava("23", "m", "maria@exemplo.com", "-23.55", "-46.63", "12.7");
        grava("23", "m", "maria joana@exemplo.com", "-22.9", "-43.2", "GPS desativado");
    }

    @AfterClass
    public static void para() {
        ServidorWeb.para();
    }

    @Test
    public void localizaPelaChaveAvisaODonoEMostraNoMapa() throws Exception {
        // The tracker's own key is what the owner's notification carries as its second element.
        InicioTest.registra("rastreador@exemplo.com");
        // The owner record pairs the looked-up key with a token, and the notification must be
        // addressed to that token.
        Usuario dono = new Usuario();
        dono.setNome("maria@exemplo.com");
        dono.setId("id-maria");
        dono.setToken("token-maria");
        dono.salvar();

        MenuActivity menu = abre(MenuActivity.class);
        clica(menu, "Localizar celular");
        // OK with the field still empty keeps the dialog and shows the warning.
        clica(dialogo().getWindow().getDecorView(), "OK");
        assertEquals("A V I S O ! Você não preencheu o campo!",
                ((TextView) dialogo().findViewById(R.id.AvisoRastreioTv)).getText().toString());
        ((EditText) dialogo().findViewById(R.id.configEtPlacaRastreioLetra)).setText(" Maria@Exemplo.com ");
        clica(dialogo().getWindow().getDecorView(), "OK");
        CarregaActivity carrega = abreProxima(menu, CarregaActivity.class);
        espera(() -> shadowOf(carrega).peekNextStartedActivity() != null);
        // The stub records each notification as {token, requesting key}.
        espera(() -> !ServidorWeb.notificacoes.isEmpty());
        assertArrayEquals(new String[] {"token-maria", "rastreador@exemplo.com"}, ServidorWeb.notificacoes.get(0));

        MapaActivity mapa = abreProxima(carrega, MapaActivity.class);
        String tela = textos(mapa.getWindow().getDecorView());
        // The map lists the key and then today's date as nowData formats it, each on its own line.
        assertTrue(tela, tela.contains("maria@exemplo.com\n" + preferencias().nowData() + "\n"));
        assertTrue(tela, tela.contains("Câmera: -23.55,-46.63 zoom 15.0"));
        // Precision 12.7 yields a radius of 24.0 m, while "GPS desativado" yields 500.0 m in
        // menuEBotoesDoMapa.
        assertTrue(tela, tela.contains("Círculo: centro -23.55,-46.63 raio 24.0 m"));
        assertTrue(tela, tela.contains("Marcador: Localização do celular rastreado em -23.55,-46.63"));
    }

    /** Uma posição gravada sem precisão ainda abre o mapa. */
    @Test
    public void posicaoSemPrecisaoAbreOMapa() throws Exception {
        // Empty precision column, so the map must open without a precision value.
        grava("23", "m", "marta@exemplo.com", "-23.5", "-46.6", "");
        // Sets the key to look up directly, so CarregaActivity can be opened without the menu.
        preferencias().salvarPlacaParaRastrear("marta@exemplo.com", "");
        CarregaActivity carrega = abre(CarregaActivity.class);
        espera(() -> shadowOf(carrega).peekNextStartedActivity() != null);
        assertTrue(textos(abreProxima(carrega, MapaActivity.class).getWindow().getDecorView()).contains("-23.5,-46.6"));
    }

    /** Localizar logo que o menu abre, antes que o anúncio responda. */
    @Test
    public void localizaAntesDoAnuncioResponder() {
        InicioTest.registra("rastreador@exemplo.com");
        // Only create() runs, not the rest of setup, and the looper is not idled, so the search
        // must start CarregaActivity from that early state.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).create().get();
        acha(menu.getWindow().getDecorView(), "Localizar celular").performClick();
        ((EditText) dialogo().findViewById(R.id.configEtPlacaRastreioLetra)).setText("maria@exemplo.com");
        dialogo().findViewById(R.id.salvaPlacaRastreio).performClick();
        assertEquals(CarregaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chaveDesconhecidaOuServidorForaDoAr() throws Exception {
        preferencias().salvarPlacaParaRastrear("ninguem@exemplo.com", "");
        CarregaActivity carrega = abre(CarregaActivity.class);
        TextView estatus = (TextView) carrega.findViewById(R.id.tvStatusConexao);
        // An unknown key yields the not-found status.
        espera(() -> estatus.getText().toString().startsWith("Usuário não encontrado."));

        // The server is stopped to see the retry messages, and the finally block restarts it so
        // later tests find it running.
        ServidorWeb.para();
        try {
            CarregaActivity semServidor = abre(CarregaActivity.class);
            TextView outroEstatus = (TextView) semServidor.findViewById(R.id.tvStatusConexao);
            espera(() -> outroEstatus.getText().toString().startsWith("Tentando conexão com o Servidor. Tentativa 1 de 10."));
            // O relógio das tentativas conta uma a cada 8 s; o teste pula para depois da décima.
            ReflectionHelpers.setField(semServidor, "numeroTentativas", 11);
            espera(() -> outroEstatus.getText().toString().startsWith("O aplicativo não conseguiu conexão com o servidor."));
        } finally {
            ServidorWeb.inicia();
        }
    }

    @Test
    public void recebeDadosLeAResposta() throws Exception {
        final String[] resultado = new String[1];
        // RecebeDados is run directly with a callback, bypassing the activities.
        new RecebeDados(dados -> resultado[0] = dados, "maria joana@exemplo.com").execute();
        espera(() -> resultado[0] != null);
        // The reply is semicolon-separated: latitude, longitude, dd/mm/yyyy date, eight
        // digits-or-colons time, and the precision text.
        assertTrue(resultado[0], resultado[0].matches("-22\\.9;-43\\.2;\\d\\d/\\d\\d/\\d{4};[0-9:]{8};GPS desativado"));
    }

    @Test
    public void mapaSemCoordenadaValidaMostraOErro() {
        // Latitude "0" is treated as no valid coordinate: an error dialog, though my-location is
        // still enabled.
        preferencias().salvarLatitude("0");
        MapaActivity mapa = abre(MapaActivity.class);
        assertTrue(textoDoDialogo().contains("Este usuário ainda não enviou nenhuma coordenada válida."));
        assertTrue(textos(mapa.getWindow().getDecorView()).contains("Minha localização: ativada"));
    }

    @Test
    public void menuEBotoesDoMapa() {
        preferencias().salvarLatitude("-23.55");
        preferencias().salvarLongitude("-46.63");
        preferencias().salvaPrecisao("GPS desativado");
        MapaActivity mapa = abre(MapaActivity.class);
        assertTrue(textos(mapa.getWindow().getDecorView()).contains("raio 500.0 m"));

        // getNextStartedActivity removes each intent it returns, so every assertion sees the
        // intent started by the item just clicked.
        shadowOf(mapa).clickMenuItem(R.id.menuAjuda);
        assertTrue(textoDoDialogo().startsWith("Ajuda"));
        shadowOf(mapa).clickMenuItem(R.id.menuSobre);
        clica(dialogo().getWindow().getDecorView(), "Ir para a página");
        assertTrue(shadowOf(mapa).getNextStartedActivity().getDataString().endsWith("id=com.jalvanix.rastreadordecelular"));
        shadowOf(mapa).clickMenuItem(R.id.menuAvalie);
        assertTrue(shadowOf(mapa).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));
        shadowOf(mapa).clickMenuItem(R.id.menuDicas);
        assertEquals("http://app-dicas.example/index.php/dicas", shadowOf(mapa).getNextStartedActivity().getDataString());

        // Recarregar finishes the map and starts CarregaActivity again.
        clica(mapa, "Recarregar");
        assertTrue(mapa.isFinishing());
        abreProxima(mapa, CarregaActivity.class);
        clica(mapa, "Voltar");
        Intent menu = shadowOf(mapa).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The back key must start the same menu activity as Voltar.
        mapa.onBackPressed();
        assertEquals(menu.getComponent(), shadowOf(mapa).getNextStartedActivity().getComponent());
    }

    /**
     * Writes one row into table rastreadorpessoal<tabela> of database bancorastreio<banco>, dated
     * with nowData and nowHora so it looks freshly sent; the precision goes in adicional01.
     * grava("23", "m", ...) writes to rastreadorpessoalm in bancorastreio23.
     */
    static void grava(String banco, String tabela, String chave, String latitude, String longitude, String precisao) throws Exception {
        try (Connection con = conecta(banco)) {
            java.sql.PreparedStatement stmt = con.prepareStatement("replace into rastreadorpessoal" + tabela
                    + " (placa, latitude, longitude, data, hora, adicional01) values (?, ?, ?, ?, ?, ?)");
            String[] valores = {chave, latitude, longitude, preferencias().nowData(), preferencias().nowHora(), precisao};
            for (int i = 0; i < valores.length; i++) {
                // JDBC parameters are 1-based, hence i + 1.
                stmt.setString(i + 1, valores[i]);
            }
            stmt.executeUpdate();
        }
    }

    /** Conexão ao banco bancorastreio<banco> da MariaDB local, com o usuário que o app usa. */
    static Connection conecta(String banco) throws Exception {
        // Database name and user name are both bancorastreio followed by banco.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1/bancorastreio" + banco,
                "bancorastreio" + banco, "DB_PASSWORD_PLACEHOLDER");
    }
}
