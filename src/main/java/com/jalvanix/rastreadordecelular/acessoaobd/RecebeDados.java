/*
 * Fetches the latest coordinates for a key from a remote HTTP endpoint on a background thread and
 * passes a semicolon-joined result to a listener on the main thread. The constructor chooses a
 * table and a database suffix from the key's first character. consultaServidor builds a GET URL
 * with those values and the URL-encoded key and reads the whole body, and interpretaResultado
 * turns its first "Coordenadas" entry into a string. A network or JSON failure delivers "erro"
 * instead.
 */
package com.jalvanix.rastreadordecelular.acessoaobd;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no parameters, reports no progress and yields a String.
 */
public class RecebeDados extends AsyncTask<Void, Void, String> {

	/**
	 * setChave changes only the key sent in the query; the table and database chosen in the
	 * constructor stay as they were.
	 */
	public String chave;

    private RecebeDadosListener listener;
    private String designacaoDeBanco;
    private String designacaoDeTabela;

    public RecebeDados(RecebeDadosListener listener, String placa) {
    	this.chave =placa;
        this.listener = listener;
        // Runs at construction, so placa must have at least one character or substring throws
        // StringIndexOutOfBoundsException.
        defineTabelaEBanco(chave);
    }

	@Override
	protected String doInBackground(Void... arg0) {
		// A JSONException leaves this initial "erro" in place, so the listener sees the same value
		// for both failure kinds.
		String retorno ="erro";
		try {
            String resultado = consultaServidor();
            retorno = interpretaResultado(resultado);
        }catch (IOException e) {e.printStackTrace();
		retorno ="erro";
        }
        catch (JSONException e) {
        }
        return retorno;
	}

    private String interpretaResultado(String resultado) throws JSONException{
        // Example:
        // {"Coordenadas":[{"latitude":"-23.5","longitude":"-46.6","data":"d","hora":"h","adicional01":"x"}]}
        // yields "-23.5;-46.6;d;h;x"; a missing key or an empty array throws JSONException.
        JSONObject jsonCoordenadas = new JSONObject(resultado).getJSONArray(
                "Coordenadas").
                getJSONObject(0);

        String latitude 	= jsonCoordenadas.getString("latitude");
        String longitude 	= jsonCoordenadas.getString("longitude");
        String data 	= jsonCoordenadas.getString("data");
        String hora 	= jsonCoordenadas.getString("hora");
        String adicional01 	= jsonCoordenadas.getString("adicional01");

        return  latitude+";"+longitude+";"+data+";"+hora+";"+adicional01;

    }

    //Fazemos a consulta no servidor server;
    private String consultaServidor() throws IOException{

        InputStream inputStream = null;
        try {
            // The database suffix goes into the path, while the table and the encoded key go into
            // the query string.
            String URL_STRING = "https://www.servidor-rastreio.example/rastreadordecelulargratis/conexaobanco"+designacaoDeBanco+"/json/jsonresultado.php?designacaoDeTabela="+designacaoDeTabela+"&chave="+URLEncoder.encode(chave, "UTF-8");

            URL url = new URL(URL_STRING);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts of 10 s to read and 15 s to connect surface as SocketTimeoutException, an
            // IOException, and so end as "erro".
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            conn.getResponseCode();
            // HttpURLConnection throws an IOException here for error statuses, so only a
            // successful body is parsed.
            inputStream = conn.getInputStream();
            // Convert the InputStream into a string
            Reader reader = new InputStreamReader(inputStream);
            StringBuilder resposta = new StringBuilder();
            char[] buffer = new char[2048];
            // Reads up to 2048 chars per pass and appends only the count read, until read returns
            // -1.
            for (int lidos; (lidos = reader.read(buffer)) != -1; ) {
                resposta.append(buffer, 0, lidos);
            }
            return resposta.toString();

        } finally {
            // Closing in finally runs on both success and failure.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

	@Override
	protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground, with either the joined coordinate string
        // or "erro".
        listener.onConsultaConcluida(result);
    }

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave=chave;
	}

	public void defineTabelaEBanco(String placaRastreada){
		// Example: "Abc123" gives "a", so table "a" and database "22"; letters a–l map to 22, m–x
		// to 23, and y, z, digits and any other character to 24, with "outros" as the table for
		// others.
		String chaveEscolhida  = placaRastreada.substring(0,1);//pegando o primeiro caractere da chave
		
	    chaveEscolhida=chaveEscolhida.toLowerCase(); //Caso o usuário tenha ativado o caps lock ou utilizado letras maiúscula da chave
	    
	   if("a".equals(chaveEscolhida)){designacaoDeTabela="a";designacaoDeBanco="22";
	          }else if("b".equals(chaveEscolhida)){designacaoDeTabela="b";designacaoDeBanco="22";
	          }else if("c".equals(chaveEscolhida)){designacaoDeTabela="c";designacaoDeBanco="22";
	          }else if("d".equals(chaveEscolhida)){designacaoDeTabela="d";designacaoDeBanco="22";
	          }else if("e".equals(chaveEscolhida)){designacaoDeTabela="e";designacaoDeBanco="22";
	          }else if("f".equals(chaveEscolhida)){designacaoDeTabela="f";designacaoDeBanco="22";
	          }else if("g".equals(chaveEscolhida)){designacaoDeTabela="g";designacaoDeBanco="22";
	          }else if("h".equals(chaveEscolhida)){designacaoDeTabela="h";designacaoDeBanco="22";
	          }else if("i".equals(chaveEscolhida)){designacaoDeTabela="i";designacaoDeBanco="22";
	          }else if("j".equals(chaveEscolhida)){designacaoDeTabela="j";designacaoDeBanco="22";
	          }else if("k".equals(chaveEscolhida)){designacaoDeTabela="k";designacaoDeBanco="22";
	          }else if("l".equals(chaveEscolhida)){designacaoDeTabela="l";designacaoDeBanco="22";
	          }else if("m".equals(chaveEscolhida)){designacaoDeTabela="m";designacaoDeBanco="23";
	          }else if("n".equals(chaveEscolhida)){designacaoDeTabela="n";designacaoDeBanco="23";
	          }else if("o".equals(chaveEscolhida)){designacaoDeTabela="o";designacaoDeBanco="23";
	          }else if("p".equals(chaveEscolhida)){designacaoDeTabela="p";designacaoDeBanco="23";
	          }else if("q".equals(chaveEscolhida)){designacaoDeTabela="q";designacaoDeBanco="23";
	          }else if("r".equals(chaveEscolhida)){designacaoDeTabela="r";designacaoDeBanco="23";
	          }else if("s".equals(chaveEscolhida)){designacaoDeTabela="s";designacaoDeBanco="23";
	          }else if("t".equals(chaveEscolhida)){designacaoDeTabela="t";designacaoDeBanco="23";
	          }else if("u".equals(chaveEscolhida)){designacaoDeTabela="u";designacaoDeBanco="23";
	          }else if("v".equals(chaveEscolhida)){designacaoDeTabela="v";designacaoDeBanco="23";
	          }else if("w".equals(chaveEscolhida)){designacaoDeTabela="w";designacaoDeBanco="23";
	          }else if("x".equals(chaveEscolhida)){designacaoDeTabela="x";designacaoDeBanco="23";
	          }else if("y".equals(chaveEscolhida)){designacaoDeTabela="y";designacaoDeBanco="24";
	          }else if("z".equals(chaveEscolhida)){designacaoDeTabela="z";designacaoDeBanco="24";
	          }else if("1".equals(chaveEscolhida)){designacaoDeTabela="1";designacaoDeBanco="24";
	          }else if("2".equals(chaveEscolhida)){designacaoDeTabela="2";designacaoDeBanco="24";
	          }else if("3".equals(chaveEscolhida)){designacaoDeTabela="3";designacaoDeBanco="24";
	          }else if("4".equals(chaveEscolhida)){designacaoDeTabela="4";designacaoDeBanco="24";
	          }else if("5".equals(chaveEscolhida)){designacaoDeTabela="5";designacaoDeBanco="24";
	          }else if("6".equals(chaveEscolhida)){designacaoDeTabela="6";designacaoDeBanco="24";
	          }else if("7".equals(chaveEscolhida)){designacaoDeTabela="7";designacaoDeBanco="24";
	          }else if("8".equals(chaveEscolhida)){designacaoDeTabela="8";designacaoDeBanco="24";
	          }else if("9".equals(chaveEscolhida)){designacaoDeTabela="9";designacaoDeBanco="24";
	          }else if("0".equals(chaveEscolhida)){designacaoDeTabela="0";designacaoDeBanco="24";
	          }else{designacaoDeTabela="outros";designacaoDeBanco="24";//mesmo tratamento que o 0
	          }
	}
    
	/**
	 * Receives the joined coordinate string, or "erro", once the query finishes.
	 */
	public interface RecebeDadosListener {
        void onConsultaConcluida(String resultado);
    }
}
