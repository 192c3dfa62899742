/*
 * Reads the tracked plate from shared preferences when the service is created and uses its first
 * character to pick a table suffix and a database suffix. It then queries the remote MySQL
 * database for that plate's rows on a background thread. Each returned row's hora column
 * overwrites horaStr and is committed to the preference file that acessaHoraInicial reads, so the
 * last row the server returns is the value that stays stored. Query and connection errors are
 * reported as toasts posted back through handler to the main thread. The remaining helpers each
 * save or read one string in its own preference file, and reads default to "0".
 */
package com.jalvanix.rastreadordecelular.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ServiceHoraInicial extends Service{

	/**
	 * Plate used as the query parameter; it is set in onCreate after defineTabelaEBanco has read
	 * the same preference.
	 */
	private String placaStr;
	/**
	 * Suffix appended to both the database name and the user name in the connection;
	 * defineTabelaEBanco sets it to "22", "23" or "24".
	 */
	private String designacaoDeBanco;
    /**
     * Suffix appended to the table name rastreadorpessoal; it equals the plate's lowercased first
     * character or "outros".
     */
    private String designacaoDeTabela;
	private Thread threadAtualiza; 
	/**
	 * Created when the service is constructed on the main thread, so runnables posted from the
	 * worker thread run where toasts can be shown.
	 */
	private final Handler handler = new Handler();
    /**
     * Holds the hour from the most recent row read, and stays "00:00" if the query returns no rows
     * or fails.
     */
    private String horaStr="00:00";

	
    @Override
	public void onCreate() {
		// Order matters here: both suffixes must be set before the worker thread started by
		// exibeToast builds its connection and query.
		defineTabelaEBanco();
		placaStr = acessaPlacaRastreada();
		exibeToast();
	}
	
    
	 /**
	  * Returns the base class's default start mode; all work is started once in onCreate, not on
	  * each start request.
	  */
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	     return super.onStartCommand(intent, flags, startId);
	    }
	
	/**
	 * Nothing here stops threadAtualiza, so a query already running continues after the service is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
	}


	/**
	 * Binding is not supported, so callers must start the service instead.
	 */
	@Override
	public IBinder onBind(Intent intent) {
			
		return null;
	}
	

	/**
	 * Runs on threadAtualiza. It connects with a 30 second login timeout, selects every row for
	 * placaStr in the table chosen by defineTabelaEBanco, and saves each row's hora in turn, so
	 * the stored value ends as the last row's. For plate "ABC1234" the query reads table
	 * rastreadorpessoala in database bancorastreio22.
	 */
	public void recebeDadosServidor() throws Exception {
		
		try{
			//MySQLdriver JDBC
			Class.forName("com.mysql.jdbc.Driver");
			DriverManager.setLoginTimeout(30);
			Connection con = DriverManager.getConnection("jdbc:mysql://db.rastreio.example/bancorastreio"+designacaoDeBanco,"bancorastreio"+designacaoDeBanco,"DB_PASSWORD_PLACEHOLDER");
			
			try {
				// The plate is bound as a parameter, while the table suffix is concatenated; the
				// suffix only ever takes one of the fixed values set in defineTabelaEBanco.
				PreparedStatement stmt = con.prepareStatement("select latitude, longitude, data, hora from rastreadorpessoal"+designacaoDeTabela+" where placa=?");
				stmt.setString(1, placaStr);
				ResultSet rs = stmt.executeQuery();
				while(rs.next())
				{
					horaStr= rs.getString("hora");
				// Committed once per row, so with three rows the preference is written three times
				// and keeps the third hour.
				salvarHoraInicial(horaStr);
				}
				stmt.close();
				con.close();
			} catch (SQLException e) {
				// SQL failures after connecting end here; the toast is posted to handler because
				// this code runs off the main thread.
				System.out.println("SQL statement is not executed!");
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(ServiceHoraInicial.this, "Erro SQL statement is not executed", Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				// Runs on every exit from the inner block; an exception thrown by this close goes
				// to the outer catch.
				con.close();
			}
		} catch (Exception e) {
			// Catches driver loading and connection failures, plus anything thrown from the inner
			// block or its finally, and reports them with a toast on the main thread.
			e.printStackTrace();
			System.out.println("Database not conected");
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(ServiceHoraInicial.this, "Erro Database not conected", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	
	/**
	 * Starts the background query so the network work stays off the main thread, then shows the
	 * monitoring toast at once without waiting for the query's result.
	 */
	public void exibeToast(){
		threadAtualiza = new Thread(new Runnable(){
            public void run(){
                try{
                    recebeDadosServidor();
                }catch(Exception ex){
                	ex.printStackTrace();
                }
            }
        });
        threadAtualiza.start();
        acessaHoraFinal();
        Toast.makeText(this, "Modo Cerca Eletrônica Monitorando...",
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Maps the plate's first character to a table suffix equal to that character and to a database
	 * suffix: a to l use "22", m to x use "23", and y, z and the digits use "24". Any other
	 * character gives table "outros" with "24". With no stored plate, the default "0" yields table
	 * "0" and database "24"; an empty stored plate makes substring throw during onCreate.
	 */
	public void defineTabelaEBanco() {
		// escolhe tabela e banco pela primeira letra da placa
		String chaveEscolhida;
		chaveEscolhida = acessaPlacaRastreada().substring(0, 1);
		// Lowercasing lets plates that start with an upper or lower case letter map to the same
		// table.
		chaveEscolhida = chaveEscolhida.toLowerCase();
		if("a".equals(chaveEscolhida)){designacaoDeTabela = "a"; designacaoDeBanco = "22";}
		else if("b".equals(chaveEscolhida)){designacaoDeTabela = "b"; designacaoDeBanco = "22";}
		else if("c".equals(chaveEscolhida)){designacaoDeTabela = "c"; designacaoDeBanco = "22";}
		else if("d".equals(chaveEscolhida)){designacaoDeTabela = "d"; designacaoDeBanco = "22"; }
		else if("e".equals(chaveEscolhida)){designacaoDeTabela = "e"; designacaoDeBanco = "22";}
		else if("f".equals(chaveEscolhida)){designacaoDeTabela = "f"; designacaoDeBanco = "22";}
		else if("g".equals(chaveEscolhida)){designacaoDeTabela = "g"; designacaoDeBanco = "22";}
		else if("h".equals(chaveEscolhida)){designacaoDeTabela = "h"; designacaoDeBanco = "22";}
		else if("i".equals(chaveEscolhida)){designacaoDeTabela = "i"; designacaoDeBanco = "22";}
		else if("j".equals(chaveEscolhida)){designacaoDeTabela = "j"; designacaoDeBanco = "22";}
		else if("k".equals(chaveEscolhida)){designacaoDeTabela = "k"; designacaoDeBanco = "22";}
		else if("l".equals(chaveEscolhida)){designacaoDeTabela = "l"; designacaoDeBanco = "22";}
		else if("m".equals(chaveEscolhida)){designacaoDeTabela = "m"; designacaoDeBanco = "23";}
		else if("n".equals(chaveEscolhida)){designacaoDeTabela = "n"; designacaoDeBanco = "23";}
		else if("o".equals(chaveEscolhida)){designacaoDeTabela = "o"; designacaoDeBanco = "23";}
		else if("p".equals(chaveEscolhida)){designacaoDeTabela = "p"; designacaoDeBanco = "23";}
		else if("q".equals(chaveEscolhida)){designacaoDeTabela = "q"; designacaoDeBanco = "23";}
		else if("r".equals(chaveEscolhida)){designacaoDeTabela = "r"; designacaoDeBanco = "23";}
		else if("s".equals(chaveEscolhida)){designacaoDeTabela = "s"; designacaoDeBanco = "23";}
		else if("t".equals(chaveEscolhida)){designacaoDeTabela = "t"; designacaoDeBanco = "23";}
		else if("u".equals(chaveEscolhida)){designacaoDeTabela = "u"; designacaoDeBanco = "23";}
		else if("v".equals(chaveEscolhida)){designacaoDeTabela = "v"; designacaoDeBanco = "23";}
		else if("w".equals(chaveEscolhida)){designacaoDeTabela = "w"; designacaoDeBanco = "23";}
		else if("x".equals(chaveEscolhida)){designacaoDeTabela = "x"; designacaoDeBanco = "23";}
		else if("y".equals(chaveEscolhida)){designacaoDeTabela = "y"; designacaoDeBanco = "24";}
		else if("z".equals(chaveEscolhida)){designacaoDeTabela = "z"; designacaoDeBanco = "24";}
		else if("1".equals(chaveEscolhida)){designacaoDeTabela = "1"; designacaoDeBanco = "24";}
		else if("2".equals(chaveEscolhida)){designacaoDeTabela = "2"; designacaoDeBanco = "24";}
		else if("3".equals(chaveEscolhida)){designacaoDeTabela = "3"; designacaoDeBanco = "24";}
		else if("4".equals(chaveEscolhida)){designacaoDeTabela = "4"; designacaoDeBanco = "24";}
		else if("5".equals(chaveEscolhida)){designacaoDeTabela = "5"; designacaoDeBanco = "24";}
		else if("6".equals(chaveEscolhida)){designacaoDeTabela = "6"; designacaoDeBanco = "24";}
		else if("7".equals(chaveEscolhida)){designacaoDeTabela = "7"; designacaoDeBanco = "24";}
		else if("8".equals(chaveEscolhida)){designacaoDeTabela = "8"; designacaoDeBanco = "24";}
		else if("9".equals(chaveEscolhida)){designacaoDeTabela = "9"; designacaoDeBanco = "24";}
		else if("0".equals(chaveEscolhida)){designacaoDeTabela = "0"; designacaoDeBanco = "24";}
		else { designacaoDeTabela = "outros"; designacaoDeBanco = "24"; }

	}

	
	/**
	 * Each value lives in its own preference file under its own key, and commit writes
	 * synchronously before returning.
	 */
	public void salvarLatitudeInicial(String texto){
		//SALVA STRING NA PREFERENCE
		SharedPreferences prefs = getSharedPreferences("preferencias_14", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("LatituteInicial", texto);
		ed.commit();
	}
	public void salvarLongitudeInicial(String texto){
		//SALVA STRING NA PREFERENCE
		SharedPreferences prefs = getSharedPreferences("preferencias_15", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("LongitudeInicial", texto);
		ed.commit();
	}
	public void salvarLatitudeFinal(String texto){
		//SALVA STRING NA PREFERENCE
		SharedPreferences prefs = getSharedPreferences("preferencias_16", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("LatituteFinal", texto);
		ed.commit();
	}
	public void salvarLongitudeFinal(String texto){
		//SALVA STRING NA PREFERENCE
		SharedPreferences prefs = getSharedPreferences("preferencias_17", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("LongitudeFinal", texto);
		ed.commit();
	}
	/**
	 * Called from the worker thread once for each row the query returns.
	 */
	public void salvarHoraInicial(String texto){
		//SALVA STRING NA PREFERENCE
		SharedPreferences prefs = getSharedPreferences("preferencias_18", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("horaInicial", texto);
		ed.commit();
	}
	public void salvarHoraFinal(String texto){
		//SALVA STRING NA PREFERENCE
		SharedPreferences prefs = getSharedPreferences("preferencias_19", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("horafinal", texto);
		ed.commit();
	}
	/**
	 * Each reader returns "0" when its key has never been saved.
	 */
	public String acessaLatitudeInicial(){
		String texto1;
		SharedPreferences prefs = getSharedPreferences("preferencias_14", MODE_PRIVATE);
		texto1 = prefs.getString("LatituteInicial", "0");
		return texto1;
	}
	public String acessaLongitudeInicial(){
		String texto1;
		SharedPreferences prefs = getSharedPreferences("preferencias_15", MODE_PRIVATE);
		texto1 = prefs.getString("LongitudeInicial", "0");
		return texto1;
	}
	public String acessaLatitudeFinal(){
		String texto1;
		SharedPreferences prefs = getSharedPreferences("preferencias_16", MODE_PRIVATE);
		texto1 = prefs.getString("LatituteFinal", "0");
		return texto1;
	}
	public String acessaLongitudeFinal(){
		String texto1;
		SharedPreferences prefs = getSharedPreferences("preferencias_17", MODE_PRIVATE);
		texto1 = prefs.getString("LongitudeFinal", "0");
		return texto1;
	}
	public String acessaHoraInicial(){
		String texto1;
		SharedPreferences prefs = getSharedPreferences("preferencias_18", MODE_PRIVATE);
		texto1 = prefs.getString("horaInicial", "0");
		return texto1;
	}
	public String acessaHoraFinal(){
		String texto1;
		SharedPreferences prefs = getSharedPreferences("preferencias_19", MODE_PRIVATE);
		texto1 = prefs.getString("horafinal", "0");
		return texto1;
	}
	/**
	 * Reads the plate that the query filters by; it also supplies the character that
	 * defineTabelaEBanco maps to a table and a database.
	 */
	public String acessaPlacaRastreada(){
		String texto1;
		SharedPreferences prefs = getSharedPreferences("preferencias_10", MODE_PRIVATE);
		texto1 = prefs.getString("PLACARASTREIO", "0");
		return texto1;
	}
	

}
