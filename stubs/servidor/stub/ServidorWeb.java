// Stand-in for the tracking web server (www.servidor-rastreio.example and
// www.servidor-notificacoes.example, pointed here by stubs/hosts). It answers the two pages the
// app calls: conexaobanco<N>/json/jsonresultado.php from the same MariaDB tables that the app
// writes, and enviamsgfirebase.php, which records each notification it is asked to send instead
// of sending it. The tests start and stop it in their own JVM, on port 443 of 127.0.0.1, over
// HTTPS with a certificate that keytool makes at start and that only this JVM trusts.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ServidorWeb {

    /** Each notification asked for: {token (idrecebido), message (mensagemrecebida)}. */
    public static final List<String[]> notificacoes = Collections.synchronizedList(new ArrayList<String[]>());

    private static final Pattern CONSULTA = Pattern.compile(".*/conexaobanco(2[234])/json/jsonresultado\\.php");
    private static final String[] COLUNAS = {"latitude", "longitude", "data", "hora", "adicional01"};
    private static HttpsServer servidor;
    private static SSLContext tls;

    public static synchronized void inicia() throws Exception {
        if (servidor != null) {
            return;
        }
        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        if (tls == null) {
            tls = contextoTls();
        }
        servidor.setHttpsConfigurator(new HttpsConfigurator(tls));
        servidor.createContext("/", new HttpHandler() {
            public void handle(HttpExchange troca) throws IOException {
                int codigo = 200;
                String resposta;
                try {
                    resposta = responde(troca.getRequestURI().getPath(), parametros(troca.getRequestURI().getRawQuery()));
                    if (resposta == null) {
                        codigo = 404;
                        resposta = "";
                    }
                } catch (Exception e) {
                    codigo = 500;
                    resposta = String.valueOf(e);
                }
                byte[] corpo = resposta.getBytes("UTF-8");
                troca.sendResponseHeaders(codigo, corpo.length);
                OutputStream saida = troca.getResponseBody();
                saida.write(corpo);
                saida.close();
            }
        });
        servidor.start();
    }

    public static synchronized void para() {
        if (servidor != null) {
            servidor.stop(0);
            servidor = null;
        }
    }

    /** A key and self-signed certificate for both host names, made once; this JVM's HTTPS clients trust it. */
    private static SSLContext contextoTls() throws Exception {
        File arquivo = File.createTempFile("servidor", ".p12");
        arquivo.delete();
        arquivo.deleteOnExit();
        char[] senha = "servidor".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", arquivo.getPath(), "-storetype", "PKCS12", "-storepass", "servidor", "-alias", "servidor",
                "-keyalg", "RSA", "-validity", "2", "-dname", "CN=www.servidor-rastreio.example",
                "-ext", "SAN=dns:www.servidor-rastreio.example,dns:www.servidor-notificacoes.example")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool falhou");
        }
        KeyStore chaves = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream entrada = new FileInputStream(arquivo)) {
            chaves.load(entrada, senha);
        }
        KeyManagerFactory gerentes = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        gerentes.init(chaves, senha);
        TrustManagerFactory confianca = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        confianca.init(chaves);
        SSLContext contexto = SSLContext.getInstance("TLS", "SunJSSE");
        contexto.init(gerentes.getKeyManagers(), confianca.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(contexto.getSocketFactory());
        return contexto;
    }

    private static String responde(String caminho, Map<String, String> parametros) throws Exception {
        if (caminho.endsWith("/enviamsgfirebase.php")) {
            notificacoes.add(new String[] {parametros.get("idrecebido"), parametros.get("mensagemrecebida")});
            return "ok";
        }
        Matcher consulta = CONSULTA.matcher(caminho);
        String tabela = parametros.get("designacaoDeTabela");
        if (!consulta.matches() || tabela == null || !tabela.matches("[a-z0-9]|outros")) {
            return null;
        }
        String banco = consulta.group(1);
        JSONObject coordenadas = new JSONObject();
        for (String coluna : COLUNAS) {
            coordenadas.put(coluna, "");
        }
        Class.forName("com.mysql.jdbc.Driver");
        Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1/bancorastreio" + banco,
                "bancorastreio" + banco, "DB_PASSWORD_PLACEHOLDER");
        try {
            PreparedStatement stmt = con.prepareStatement("select latitude, longitude, data, hora, adicional01 from rastreadorpessoal"
                    + tabela + " where placa=?");
            stmt.setString(1, parametros.get("chave"));
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                for (String coluna : COLUNAS) {
                    coordenadas.put(coluna, rs.getString(coluna));
                }
            }
        } finally {
            con.close();
        }
        return new JSONObject().put("Coordenadas", new JSONArray().put(coordenadas)).toString();
    }

    private static Map<String, String> parametros(String query) throws Exception {
        Map<String, String> parametros = new HashMap<String, String>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] chaveValor = par.split("=", 2);
                parametros.put(URLDecoder.decode(chaveValor[0], "UTF-8"),
                        chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], "UTF-8") : "");
            }
        }
        return parametros;
    }
}
