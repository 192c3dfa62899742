/*
 * Loading screen for fence mode. It reads the stored phone identifier and derives a table suffix
 * and a database suffix from its first character. On a worker thread it queries a MySQL server
 * over JDBC for that identifier's latitude and longitude, and saves them through the base class as
 * both the initial and final values. The thread reports the outcome to a Handler as a Message
 * whose what field is 1, 2 or 3. The Handler calls updateUI on the main thread, which either opens
 * ModoAlertaActivity or shows an error text.
 */
package com.jalvanix.rastreadordecelular;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalvanix.rastreadordecelular.atributos.Atributos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ModoAlertaCarregaActivity extends ClasseBase implements Runnable{
	private TextView placadoCarro;
	private String longitudeInicialStr;
	private String latitudeInicialStr;
	/**
	 * Suffix appended to the table name in the query; set by defineTabelaEBanco.
	 */
	private String designacaoDeTabela;
	/**
	 * Suffix appended to both the database name and the user name of the connection.
	 */
	private String designacaoDeBanco;
	/**
	 * Written by onCreate and by the worker thread; updateUI reads the latitude from it once the
	 * message arrives.
	 */
	private Atributos atributos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrega_modoalerta);
		// Must run before the thread starts, since run() concatenates designacaoDeBanco and
		// designacaoDeTabela into the connection and query strings.
		defineTabelaEBanco();
		atributos = new Atributos();
		// The value stored here is bound as the query parameter in run().
		atributos.setPlacaRastreada(acessaPlacaRastreada());
		placadoCarro = (TextView)findViewById(R.id.tvCarregandoMotoristaModoAlerta);
		placadoCarro.setText(acessaPlacaRastreada());
		// Network access runs off the main thread; results come back only through handler.
		Thread thread = new Thread(this);
		thread.start();
	}

	public void abreModoAlerta(View v){
		Intent itModoAlerta = new Intent();
		itModoAlerta.setClass(this, ModoAlertaActivity.class);
		startActivity(itModoAlerta);
	}
	
	public void voltar(View v) {
		volta(getCurrentFocus());
	}

	@Override
	public void run() {
		//Iniciou a conexão
		Message message = new Message(); 
		// One Message carries the result code that updateUI switches on: 1 after the query ran, 2
		// when the query failed, 3 when loading the driver or connecting failed.
		try {
			// Loads the MySQL driver by class name; if it is missing, ClassNotFoundException
			// reaches the outer catch as code 3.
			Class.forName("com.mysql.jdbc.Driver");
			// Connection attempts give up after 30 seconds.
			DriverManager.setLoginTimeout(30);
			// The database name and the user name both end with designacaoDeBanco, so a suffix of
			// "23" is appended to each.
			Connection con = DriverManager.getConnection("jdbc:mysql://mysql.rastreador.example/bancorastreio" 
					+ designacaoDeBanco,"usuariorastreio" + designacaoDeBanco,"SENHA_DO_BANCO");
			//Criei um statement SQL

			try {
				// The table name is built by concatenation because a table name cannot be a bind
				// parameter; the identifier itself is bound through the placeholder.
				PreparedStatement stmt = con.prepareStatement("select latitude, longitude, data, hora from rastreadorpessoal" 
						+ designacaoDeTabela + " where placa=?");
				stmt.setString(1, atributos.getPlacaRastreada());
				ResultSet rs = stmt.executeQuery();

				// Each matching row overwrites the previous values, so with several rows the last
				// one returned is kept; with no rows nothing is written, which updateUI detects by
				// a null latitude.
				while (rs.next()){
					String lat  = rs.getString("latitude");
					atributos.setLatitudeStr(lat);
					// The same value is saved as both the initial and the final position, so the
					// two start out equal.
					salvarLatitudeInicial(lat);
					salvarLatitudeFinal(lat);
					String lon  = rs.getString("longitude");
					salvarLongitudeInicial(lon);
					salvarLongitudeFinal(lon);
				}
				stmt.close();
				con.close();
				// Code 1 is sent even when no row matched; updateUI separates the two cases.
				message.what =1; 
				message.obj="Celular Localizado";
				//encaminha para a interface grafica do usuario (invoca o método updateUI)
				handler.sendMessage(message);

				//tratamento de exceções

			}catch (SQLException e){
				// The connection succeeded but preparing or running the query failed.
				System.out.println("SQL statement is not executed!");
				message.what =2; 
				message.obj="Erro interno no banco de dados. Tente novamente mais tarde";
				handler.sendMessage(message);
			} finally {
				con.close();
			}
		} catch (Exception e) {
			// Driver-load failures, connection failures and any other exception thrown above all
			// end here as code 3.
			e.printStackTrace();
			System.out.println("Database not conected");
			message.what =3; 
			message.obj="O aplicativo não conseguiu conexão com o servidor. Verifique o funcionamento da sua conexão com a internet e tente novamente.";
			handler.sendMessage(message);
		}
	}

	/**
	 * Runs on the main thread through handler, so it can update views.
	 */
	private void updateUI(Message msg) {
		
		if(msg.what == 1){
			// No row matched: the status text is shown and the user stays on this screen.
			if (atributos.getLatitudeStr()==null){
				TextView txtStatus = (TextView)findViewById(R.id.tvStatusConexaoModoAlerta);
				txtStatus.setText("E-mail não encontrado. Verifique o e-mail digitado e tente novamente.");
			}
			else{
				//Carregando dados salvos na thread
				abreModoAlerta(getCurrentFocus());
			}
		} else if(msg.what == 2){
			// Codes 2 and 3 both show the text carried in the message.
			String texto = (String) msg.obj;
			TextView textView = (TextView) findViewById(R.id.tvStatusConexaoModoAlerta);
			textView.setText(texto);						
		} else if(msg.what == 3){
			String texto = (String) msg.obj;
			TextView textView = (TextView) findViewById(R.id.tvStatusConexaoModoAlerta);
			textView.setText(texto);
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so the no-argument
	 * Handler binds to the main looper and handleMessage runs there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			updateUI(msg);
		}
	};
	
	public void defineTabelaEBanco(){
		// The stored identifier needs at least one character for substring(0, 1); lowercasing
		// makes "M" and "m" pick the same table.
		String chaveEscolhida =  acessaPlacaRastreada().substring(0, 1);
		 chaveEscolhida = chaveEscolhida.toLowerCase();
			// The table suffix is the first character itself; a to l take database suffix "22", m
			// to x take "23", and y, z and the digits take "24".
			if ("a".equals(chaveEscolhida)){
				designacaoDeTabela = "a";
				designacaoDeBanco = "22";
			}
			else if ("b".equals(chaveEscolhida)){
				designacaoDeTabela = "b";
				designacaoDeBanco = "22";
			}
			else if ("c".equals(chaveEscolhida)){
				designacaoDeTabela = "c";
				designacaoDeBanco = "22";
			}
			else if ("d".equals(chaveEscolhida)){
				designacaoDeTabela = "d";
				designacaoDeBanco = "22";
			}
			else if ("e".equals(chaveEscolhida)){
				designacaoDeTabela = "e";
				designacaoDeBanco = "22";
			}
			else if ("f".equals(chaveEscolhida)){
				designacaoDeTabela = "f";
				designacaoDeBanco = "22";
			}
			else if ("g".equals(chaveEscolhida)){
				designacaoDeTabela = "g";
				designacaoDeBanco = "22";
			}
			else if ("h".equals(chaveEscolhida)){
				designacaoDeTabela = "h";
				designacaoDeBanco = "22";
			}
			else if ("i".equals(chaveEscolhida)){
				designacaoDeTabela = "i";
				designacaoDeBanco = "22";
			}

			else if ("j".equals(chaveEscolhida)){
				designacaoDeTabela = "j";
				designacaoDeBanco = "22";
			}

			else if ("k".equals(chaveEscolhida)){
				designacaoDeTabela = "k";
				designacaoDeBanco = "22";
			}

			else if ("l".equals(chaveEscolhida)){
				designacaoDeTabela = "l";
				designacaoDeBanco = "22";
			}
			
			else if ("m".equals(chaveEscolhida)){
				designacaoDeTabela = "m";
				designacaoDeBanco = "23";
			}
			else if ("n".equals(chaveEscolhida)){
				designacaoDeTabela = "n";
				designacaoDeBanco = "23";
			}
			else if ("o".equals(chaveEscolhida)){
				designacaoDeTabela = "o";
				designacaoDeBanco = "23";
			}
			else if ("p".equals(chaveEscolhida)){
				designacaoDeTabela = "p";
				designacaoDeBanco = "23";
			}
			else if ("q".equals(chaveEscolhida)){
				designacaoDeTabela = "q";
				designacaoDeBanco = "23";
			}
			else if ("r".equals(chaveEscolhida)){
				designacaoDeTabela = "r";
				designacaoDeBanco = "23";
			}
			else if ("s".equals(chaveEscolhida)){
				designacaoDeTabela = "s";
				designacaoDeBanco = "23";
			}
			else if ("t".equals(chaveEscolhida)){
				designacaoDeTabela = "t";
				designacaoDeBanco = "23";
			}

			else if ("u".equals(chaveEscolhida)){
				designacaoDeTabela = "u";
				designacaoDeBanco = "23";
			}

			else if ("v".equals(chaveEscolhida)){
				designacaoDeTabela = "v";
				designacaoDeBanco = "23";
			}

			else if ("w".equals(chaveEscolhida)){
				designacaoDeTabela = "w";
				designacaoDeBanco = "23";
			}
			
			else if ("x".equals(chaveEscolhida)){
				designacaoDeTabela = "x";
				designacaoDeBanco = "23";
			}
			else if ("y".equals(chaveEscolhida)){
				designacaoDeTabela = "y";
				designacaoDeBanco = "24";
			}
			else if ("z".equals(chaveEscolhida)){
				designacaoDeTabela = "z";
				designacaoDeBanco = "24";
			}
			
			else if ("1".equals(chaveEscolhida)){
				designacaoDeTabela = "1";
				designacaoDeBanco = "24";
			}
			else if ("2".equals(chaveEscolhida)){
				designacaoDeTabela = "2";
				designacaoDeBanco = "24";
			}
			else if ("3".equals(chaveEscolhida)){
				designacaoDeTabela = "3";
				designacaoDeBanco = "24";
			}
			else if ("4".equals(chaveEscolhida)){
				designacaoDeTabela = "4";
				designacaoDeBanco = "24";
			}
			else if ("5".equals(chaveEscolhida)){
				designacaoDeTabela = "5";
				designacaoDeBanco = "24";
			}
			else if ("6".equals(chaveEscolhida)){
				designacaoDeTabela = "6";
				designacaoDeBanco = "24";
			}
			else if ("7".equals(chaveEscolhida)){
				designacaoDeTabela = "7";
				designacaoDeBanco = "24";
			}
			else if ("8".equals(chaveEscolhida)){
				designacaoDeTabela = "8";
				designacaoDeBanco = "24";
			}

			else if ("9".equals(chaveEscolhida)){
				designacaoDeTabela = "9";
				designacaoDeBanco = "24";
			}

			else if ("0".equals(chaveEscolhida)){
				designacaoDeTabela = "0";
				designacaoDeBanco = "24";
			}

			else {
				// Any other first character, such as "-" or an accented letter, uses the table
				// suffix "outros".
				designacaoDeTabela = "outros";
				designacaoDeBanco = "24";
			}

	}	

}
