/*
 * Shows on a Google map where a tracked phone last reported itself, using the coordinates,
 * precision, date and time that other screens store in SharedPreferences. onCreate reads those
 * values into an Atributos object and the text views, adds a banner ad, and asks the map fragment
 * for its map. onMapReady then either centres on the stored point with a precision circle and a
 * marker or, when the stored latitude is 0, turns on the device's own location layer. A Timer
 * task, posted to the main thread through handler, can call pegaPosicaoAtual to redraw the map
 * whenever the last known network or GPS fix is more precise. The options menu, a password dialog
 * and several alert dialogs handle help, about, store links and errors, and every exit path
 * cancels the timer.
 */
package com.jalvanix.rastreadordecelular;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanix.rastreadordecelular.atributos.Atributos;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements LocationListener only so it can be passed to requestLocationUpdates; all four
 * callbacks ignore their input, so positions come from getLastKnownLocation in pegaPosicaoAtual.
 */
public class MapaActivity extends FragmentActivity implements OnMapReadyCallback,
		LocationListener {

	private SupportMapFragment mapFragment = null;
	private GoogleMap googleMap;
	private Atributos atributos;
	private TextView placadoCarro;
	private TextView data;
	private TextView horario;
	/**
	 * Set in onCreate when the stored latitude is 0; onMapReady then shows the device's own
	 * location instead of a stored point.
	 */
	private boolean exibirMinhaLocalizacao = false;
	
	// Para pegar data
	private String dataStr;
	
	// Para pegar hora
	private String horarioStr;
	/**
	 * Pattern for nowHora: 24-hour clock with seconds, e.g. 14:05:09.
	 */
	private static final String DATE_FORMAT_NOW_Hora = "HH:mm:ss";
	
	// Para pegar localizacao
	public Location locToast;
	/**
	 * Together with locToast above, holds the last known fix of each provider, overwritten on each
	 * pegaPosicaoAtual pass; a null fix skips drawing for that provider.
	 */
	public Location locToastNetwork;
	
	private Thread threadAtualizaLoc;
	
    //ADS
	private InterstitialAd interstitial;
	private AdView adView;
 
	double melhorLatitudedb;
	double melhorLongitudedb;
	double melhorPrecisaodb;
	LatLng loclizacaoPlaca;
	
	// Para garantir que nao sera colocado uma posicao no mapa que tem precisao menor
	double auxMelhorPrecisao = 0;
	
	// Raio base da area de precisao exibida no mapa
	double precisaoArea = 0;
	
	// Para definir a primeira localização que pode ser rastreada.
	private int contadorDaPrimeiraLocalizacao = 1;
	
	// Para verificar se a senha foi digitada certa
	private String senhaDigitada = null;
	
	// Para atualizar a posicao periodicamente
	private Timer timerAtualiza = new Timer();
	/**
	 * Replaced by each ativaTimerAtualiza call; the task only posts pegaPosicaoAtual to handler,
	 * so the map and views are touched on the main thread, not the timer thread.
	 */
	private TimerTask taskAtualiza;
	/**
	 * Created while the activity is constructed on the main thread, so it posts to that thread's
	 * looper; requestLocationUpdates in pegaPosicaoAtual also needs a looper thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Kept in a field so the OK and Cancel listeners built in popUpSenhaAbreMenu can dismiss it;
	 * they read the field at click time, after create has assigned it.
	 */
	private AlertDialog alertaSenha;

	/**
	 * Mensagens do menu superior
	 */
	
	private AlertDialog alertaMenu;

	private AlertDialog alertaFrase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because every findViewById below looks up views in it.
		setContentView(R.layout.activity_mapa);
		
		adView = new AdView(this);
		
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.tela_mapa);
		// Index 0 puts the banner above the other children of tela_mapa.
		layout.addView(adView,0);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		
		atributos = new Atributos();
		
		atributos.setLatitudeStr(carregaLatitude());
		atributos.setLongitudeStr(carregaLongitude());
		// Latitude is set to 0 before parsing, so a non-numeric stored value, or the default "0",
		// leaves 0.0, which the branches below treat as no coordinate received.
		atributos.setLatidudeDb(0.0);
		try{
			atributos.setLatidudeDb(Double.valueOf(atributos.getLatitudeStr()));
			atributos.setLongitudeDb(Double.valueOf(atributos.getLongitudeStr()));
		}catch(Exception e){
			
		}
		
		placadoCarro = (TextView) findViewById(R.id.tvMapaPlacaRastreadaLocalizada);
		placadoCarro.setText(acessaPlacaRastreada());
		
		data = (TextView) findViewById(R.id.tvMapaData);
		data.setText(carregaData());
		
		horario = (TextView) findViewById(R.id.tvMapaHora);
		horario.setText(carregaHora());
		
		// Example: "12.5" gives 12.5, an unparsable string gives 250, and the default "0" gives 0,
		// which onMapReady turns into a 500 m radius.
		String precisaoStr = acessaPrecisao();
		if (precisaoStr.equals("GPS desativado")) {
			// Sem GPS, usa precisao de 250
			precisaoArea = 250;
		} else {
			double precisaoDb = 250;
			try {
				precisaoDb = Double.valueOf(precisaoStr);
			} catch (Exception e) {
			}
			precisaoArea = precisaoDb;

		}
			
		// Se a placa rastreada é a placa configurada no celular e a latitude é == 0
		if (acessaPlacaRastreada().equals(acessaPlaca()) && (0 == atributos.getLatidudeDb())) {
			// In both latitude-0 branches the flag is set before getMapAsync so onMapReady sees
			// it, and the error dialog appears at once without waiting for the map.
			exibirMinhaLocalizacao = true;
			try{
				// findFragmentById returns null when R.id.map is not a fragment in the layout;
				// getMapAsync on null then throws and the catch offers the Play Services download.
				mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
				
				// Exibe mensagem de erro
				exibeErroUsuarioNaoEnviouCoordenadaValida(getCurrentFocus());
			}catch(Exception e){
				exibeErroAoAbrirMapa(getCurrentFocus());
			}
		} else if (0 == atributos.getLatidudeDb()) {
			// Se a placa rastreada é diferente da placa configurada no celular e a latitude é == 0
			try{
				exibirMinhaLocalizacao = true;
				mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
				
				// Exibe mensagem de erro
				exibeErroUsuarioNaoEnviouCoordenadaValida(getCurrentFocus());
			}catch(Exception e){
				exibeErroAoAbrirMapa(getCurrentFocus());
			}
		} else {
			try{
				// A stored coordinate exists, so exibirMinhaLocalizacao stays false and onMapReady
				// draws that point.
				mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
			}catch(Exception e){
				exibeErroAoAbrirMapa(getCurrentFocus());
			}
		}

	}
	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The handled items act here, yet the method returns false for every item, including
	    // unhandled ones.
	    switch (item.getItemId()) {
	        case R.id.menuAjuda:
				View viewAjuda = getLayoutInflater().inflate(
						R.layout.alerta_ajuda, null);
	    		// alertaMenu is read when the button is clicked, after create assigns it below;
	    		// help and about share this field, so it refers to whichever of the two dialogs
	    		// was opened last.
	    		viewAjuda.findViewById(R.id.ajudaFechaTela).setOnClickListener(
	    				  	new View.OnClickListener() {
	    				 
	    				  		@Override
	    				  		public void onClick(View arg0) {
	    				  			alertaMenu.dismiss();
	    				  		}
	    				  	});

	    		AlertDialog.Builder builderAjuda = new AlertDialog.Builder(this);
	    		EditText inputAjuda = new EditText(this);
	    		builderAjuda.setView(inputAjuda);

	    		builderAjuda.setTitle("Ajuda");
	    		builderAjuda.setView(viewAjuda);
	    		alertaMenu = builderAjuda.create();
	    		alertaMenu.show();
	            break;

	        case R.id.menuAvalie:
	        	// Opens the app's store page through an ACTION_VIEW intent in goToUrl.
	        	goToUrl("https://play.google.com/store/apps/details?id=com.jalvanix.rastreadordecelular");
	            break;

	        case R.id.menuDicas:
	        	goToUrl("http://app-dicas.example/index.php/dicas");
	            break;

	        case R.id.menuSobre:
				View viewSobre = getLayoutInflater().inflate(
						R.layout.alerta_sobre, null);
	    		viewSobre.findViewById(R.id.sobreIrPagina).setOnClickListener(
	    				  	new View.OnClickListener() {
	    				 
	    				  		@Override
	    				  		public void onClick(View v) {
	    							// acesso opens the same store page as the Avalie menu item.
	    							acesso(v);
	    				  		}
	    				  	});
	    		viewSobre.findViewById(R.id.sobreFechaTela).setOnClickListener(
	    				  	new View.OnClickListener() {
	    				 
	    				  		@Override
	    				  		public void onClick(View arg0) {
	    				  			alertaMenu.dismiss();
	    				  		}
	    				  	});

	    		AlertDialog.Builder builderSobre = new AlertDialog.Builder(this);
	    		EditText inputSobre = new EditText(this);
	    		builderSobre.setView(inputSobre);

	    		builderSobre.setTitle("Sobre");
	    		builderSobre.setView(viewSobre);
	    		alertaMenu = builderSobre.create();
	    		alertaMenu.show();
				
	            break;


	    }
		return false;
	}
	
	/**
	 * Finishes this screen and returns to MenuActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities
	 * above an existing MenuActivity in the task, and the EXIT extra goes along for it to read.
	 */
	public void voltar(View v){
		finish();
		Intent itVoltar = new Intent();
		itVoltar.setClass(this, MenuActivity.class);
		itVoltar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itVoltar.putExtra("EXIT", true);
		startActivity(itVoltar);
		
		try{
			// Timer.cancel may be called more than once with no further effect, so cancelling here
			// and again in onDestroy does no harm.
			timerAtualiza.cancel();
		}catch(Exception e){

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no further pegaPosicaoAtual pass is posted for a destroyed
		// activity.
		timerAtualiza.cancel();
	}

	/**
	 * Same steps as voltar, but the activity started is CarregaActivity.
	 */
	public void recarregar(View v){
		finish();
		Intent itCarrega = new Intent();
		itCarrega.setClass(this, CarregaActivity.class);
		itCarrega.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itCarrega.putExtra("EXIT", true);
		startActivity(itCarrega);
		
		try{
			timerAtualiza.cancel();
		}catch(Exception e){

		}
	}
	
	/**
	 * Back follows the same path as voltar: finish, start MenuActivity, cancel the timer.
	 */
	@Override
	public void onBackPressed() {
		finish();
		
		Intent itVoltar = new Intent();
		itVoltar.setClass(this, MenuActivity.class);
		itVoltar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itVoltar.putExtra("EXIT", true);
		startActivity(itVoltar);
		
		try{
			timerAtualiza.cancel();
		}catch(Exception e){

		}
	}
	
	/**
	 * Reads the network provider, then GPS, through getLastKnownLocation, and draws a fix when it
	 * is the first of this screen or more precise than any drawn before. Example: network accuracy
	 * 30 is drawn first and sets auxMelhorPrecisao to 30; a GPS accuracy of 20 then redraws with
	 * radius 40; a later 25 is ignored.
	 */
	public void pegaPosicaoAtual(){
		try {
			LocationManager LMnetwork = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String locationProviderNetwork = LocationManager.NETWORK_PROVIDER;
			try{
				// 160000 ms minimum interval and 0 m minimum distance; without location permission
				// this throws SecurityException and locToastNetwork keeps its value from the
				// previous pass.
				LMnetwork.requestLocationUpdates(locationProviderNetwork, 160000, 0,this);
				// Captura a precisao atual
				locToastNetwork = LMnetwork.getLastKnownLocation(locationProviderNetwork);
			}catch(SecurityException e){
				// Ignora esta tentativa de capturar a localizacao ...
			}
		} catch (Exception e) {
		}
		
		// Exibe a localização da rede
		if(locToastNetwork != null){
			double LatitudeTestedb = 0;
			double LongitudeTestedb = 0;
			double PrecisaoTestedb = 0;

			LatitudeTestedb = locToastNetwork.getLatitude();

			LongitudeTestedb = locToastNetwork.getLongitude();

			try{
				// Accuracy in meters, 0.0 when the fix has none, which the radius fallback below
				// turns into 500 m.
				PrecisaoTestedb = locToastNetwork.getAccuracy();
			}catch(Exception e){

			}
			
			// Ao abrir a tela, da inicio a contagem, com a 1° localiacao capturada
			if (contadorDaPrimeiraLocalizacao == 1) {
				
				// Carrega hora
				horarioStr = nowHora();
				// horarioStr also feeds the marker snippet below, so it must be set before the
				// marker is built.
				horario.setText(horarioStr);

				// Exibe a posicao no mapa
				try {
					// This local shadows the loclizacaoPlaca field, which stays unchanged.
					LatLng loclizacaoPlaca = new LatLng(LatitudeTestedb, LongitudeTestedb);
					// clear removes the previous circle and marker, so only the current fix stays
					// on the map.
					googleMap.clear();
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(loclizacaoPlaca));
					// The radius is twice the accuracy, truncated: an accuracy of 12.7 m gives
					// 25 m. The precisaoArea field, read by onMapReady, keeps its value from onCreate.
					int auxRadius = (int) (PrecisaoTestedb * 2);
					// Accuracies under 0.5 m truncate to 0, e.g. 0.4 * 2 = 0.8 gives 0, so a 500 m
					// circle is drawn instead.
					if(auxRadius == 0){
						auxRadius = 500;
					}
					CircleOptions circleOptions = new CircleOptions().center(loclizacaoPlaca)
						     .radius(auxRadius)
						     .fillColor(0x552183B0)
						     .strokeColor(0x10000000)
						     .strokeWidth(5);
					googleMap.addCircle(circleOptions);
					googleMap.addMarker(new MarkerOptions().title("Celular rastreado")
						     .snippet("Posição enviada em: " + dataStr + " As: " + horarioStr)
						     .position(loclizacaoPlaca)
						     .icon(BitmapDescriptorFactory.fromResource(R.drawable.iconemapa)));
				} catch (Exception e) {
					// Any failure while drawing cancels timerAtualiza, ending all later periodic
					// passes; the counter below still advances.
					timerAtualiza.cancel();
				}
				
				// Adiciona +1
				contadorDaPrimeiraLocalizacao++;
				
			}

			// Caso seja a primeira passada
			if(auxMelhorPrecisao == 0){
				// auxMelhorPrecisao is 0 only until a fix with nonzero accuracy arrives; a fix
				// with accuracy 0 leaves it 0, so the next fix becomes the reference.
				auxMelhorPrecisao = PrecisaoTestedb;
			}
			
			// Se o usuario enviar uma precisao melhor, atualiza o mapa
			if (PrecisaoTestedb < auxMelhorPrecisao) {
				// Atualiza melhor precisao
				auxMelhorPrecisao = PrecisaoTestedb;
				
				// Carrega hora
				horarioStr = nowHora();				
				// Only a strictly smaller accuracy gets here, so an equal one does not redraw;
				// network and GPS share auxMelhorPrecisao, so a fix from either replaces the other
				// only when it is tighter.
				horario.setText(horarioStr);
				
				// Exibe a posicao no mapa
				try {
					LatLng loclizacaoPlaca = new LatLng(LatitudeTestedb, LongitudeTestedb);
					googleMap.clear();
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(loclizacaoPlaca));
					// auxMelhorPrecisao now equals this fix's accuracy, so 20 m gives a 40 m
					// radius.
					int auxRadius = (int) (auxMelhorPrecisao * 2);
					if(auxRadius == 0){
						auxRadius = 500;
					}
					CircleOptions circleOptions = new CircleOptions().center(loclizacaoPlaca)
						     .radius(auxRadius)
						     .fillColor(0x552183B0)
						     .strokeColor(0x10000000)
						     .strokeWidth(5);
					googleMap.addCircle(circleOptions);
					googleMap.addMarker(new MarkerOptions().title("Celular rastreado")
						     .snippet("Posição enviada em: " + dataStr + " As: " + horarioStr)
						     .position(loclizacaoPlaca)
						     .icon(BitmapDescriptorFactory.fromResource(R.drawable.iconemapa)));
				} catch (Exception e) {
					timerAtualiza.cancel();
				}
			}
		}
		
		// Same steps for the GPS provider; if the network block already drew the first fix, the
		// counter is 2 and the first-fix branch below is skipped.
		try {
			LocationManager LM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String locationProvider = LocationManager.GPS_PROVIDER;
			try{
				LM.requestLocationUpdates(locationProvider, 160000, 0,this);
				// Captura a precisao atual
				locToast = LM.getLastKnownLocation(locationProvider);
			}catch(SecurityException e){
				// Ignora esta tentativa de capturar a localizacao ...
			}
		} catch (Exception e) {
		}
		
		// Exibe a localização do GPS
		if(locToast != null){
			double LatitudeTestedb = 0;
			double LongitudeTestedb = 0;
			double PrecisaoTestedb = 0;

			LatitudeTestedb = locToast.getLatitude();

			LongitudeTestedb = locToast.getLongitude();

			try{
				PrecisaoTestedb = locToast.getAccuracy();
			}catch(Exception e){

			}
			
			// Ao abrir a tela, da inicio a contagem, com a 1° localiacao capturada
			if (contadorDaPrimeiraLocalizacao == 1) {
				
				// Carrega hora
				horarioStr = nowHora();
				horario.setText(horarioStr);

				// Exibe a posicao no mapa
				try {
					LatLng loclizacaoPlaca = new LatLng(LatitudeTestedb, LongitudeTestedb);
					googleMap.clear();
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(loclizacaoPlaca));
					int auxRadius = (int) (PrecisaoTestedb * 2);
					if(auxRadius == 0){
						auxRadius = 500;
					}
					CircleOptions circleOptions = new CircleOptions().center(loclizacaoPlaca)
						     .radius(auxRadius)
						     .fillColor(0x552183B0)
						     .strokeColor(0x10000000)
						     .strokeWidth(5);
					googleMap.addCircle(circleOptions);
					googleMap.addMarker(new MarkerOptions().title("Celular rastreado")
						     .snippet("Posição enviada em: " + dataStr + " As: " + horarioStr)
						     .position(loclizacaoPlaca)
						     .icon(BitmapDescriptorFactory.fromResource(R.drawable.iconemapa)));
				} catch (Exception e) {
					timerAtualiza.cancel();
				}
				
				// Adiciona +1
				contadorDaPrimeiraLocalizacao++;
				
			}

			// Caso seja a primeira passada
			if(auxMelhorPrecisao == 0){
				auxMelhorPrecisao = PrecisaoTestedb;
			}
			
			// Se o usuario enviar uma precisao melhor, atualiza o mapa
			if (PrecisaoTestedb < auxMelhorPrecisao) {
				// Atualiza melhor precisao
				auxMelhorPrecisao = PrecisaoTestedb;
				
				// Carrega hora
				horarioStr = nowHora();				
				horario.setText(horarioStr);
				
				// Exibe a posicao no mapa
				try {
					LatLng loclizacaoPlaca = new LatLng(LatitudeTestedb, LongitudeTestedb);
					googleMap.clear();
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(loclizacaoPlaca));
					int auxRadius = (int) (auxMelhorPrecisao * 2);
					if(auxRadius == 0){
						auxRadius = 500;
					}
					CircleOptions circleOptions = new CircleOptions().center(loclizacaoPlaca)
						     .radius(auxRadius)
						     .fillColor(0x552183B0)
						     .strokeColor(0x10000000)
						     .strokeWidth(5);
					googleMap.addCircle(circleOptions);
					googleMap.addMarker(new MarkerOptions().title("Celular rastreado")
						     .snippet("Posição enviada em: " + dataStr + " As: " + horarioStr)
						     .position(loclizacaoPlaca)
						     .icon(BitmapDescriptorFactory.fromResource(R.drawable.iconemapa)));
				} catch (Exception e) {
					timerAtualiza.cancel();
				}
			}
		}
		

	}
	
	/**
	 * First run after 5000 ms, then about every 8000 ms after the previous run, e.g. near 5 s, 13
	 * s, 21 s. Timer.schedule throws IllegalStateException once timerAtualiza is cancelled, and
	 * the timer is created only once per activity.
	 */
	private void ativaTimerAtualiza() {
		// Cria uma tarefa que atualiza a posicao atual na thread da interface
        taskAtualiza = new TimerTask() {  
                 
            @Override  
            public void run() {  
                // The timer thread only posts; pegaPosicaoAtual runs later on the main thread,
                // where the map and views may be touched.
                handler.post(new Runnable() {
                    public void run() {  
                    	pegaPosicaoAtual();
                    }  

				
                });  
            }
			

        }; 
        // timer.schedule(task, atraso de 5s, repetir a cada 8000 mili segundos)
		timerAtualiza.schedule(taskAtualiza, 5000, 8000);  
	}
	@Override
	public void onLocationChanged(Location location) {
		// Ignora a localizacao
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Ignora desativar o GPS/Network
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Ignora ativar GPS/Network
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Ignora manipular status
		
	}
	
	
	/**
	 * Warns that not all location sensors are on; its only button, OK, just dismisses the dialog.
	 */
	public void detectaGpsDesativado(View v){
		// Cria a instancia
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Titulo
		builder.setTitle("Aviso");

		// Colocar a mensagem
		builder.setMessage("Foi detectado que este usuário ainda não está com todos os sensores de localização ativados. \n\nSua posição foi enviada mesmo assim, porém em alguns casos isto pode resultar em uma menor precisão na sua localização.");

		// Colocar acao do botao OK, que fecha a tela
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Fecha a texmessage
				dialog.dismiss();
			}
		});

		// Mostra o texmessage
		builder.show();
	}
	
	/**
	 * Asks for the password before opening ConfiguracoesActivity; the typed text must equal the
	 * stored one exactly, with case and spaces counting, and on a mismatch the dialog stays open
	 * with an error message so the user can try again.
	 */
	public void popUpSenhaAbreMenu() {

		final View viewSenha = getLayoutInflater().inflate(
				R.layout.alerta_pedesenha, null);
		final EditText campoSenhaEt = (EditText) viewSenha
				.findViewById(R.id.telaSenhaSenhaDigitada);
		final TextView campoSenhaTv = (TextView) viewSenha
				.findViewById(R.id.TelaSenhaSenhaConfigurada);

		viewSenha.findViewById(R.id.TelaSenhaOK).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						senhaDigitada = campoSenhaEt.getText().toString();

						String senhaSalva = acessaSenhaDesativaRastreador();
						if (senhaDigitada.equals(senhaSalva)) {
							alertaSenha.dismiss();
							abreMenu(getCurrentFocus());
						} else {
							campoSenhaTv
									.setText("A senha digitada está incorreta");
						}
					}
				});

		viewSenha.findViewById(R.id.TelaSenhaCancelar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alertaSenha.dismiss();
					}
				});

		AlertDialog.Builder builderSenha = new AlertDialog.Builder(this);
		EditText inputSenha = new EditText(this);
		builderSenha.setView(inputSenha);

		builderSenha.setTitle("Digite sua senha");
		builderSenha.setView(viewSenha);
		alertaSenha = builderSenha.create();
		alertaSenha.show();
	}
	
	/**
	 * Offers to install Google Play Services: OK first tries the market URI of the Play Store app
	 * and, if no activity handles it, falls back to the https store page.
	 */
	public void exibeErroAoAbrirMapa(View v){
		// Cria a instancia
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Titulo
		builder.setTitle("Erro");

		// Colocar a mensagem
		builder.setMessage("O aplicativo não conseguiu abrir o mapa com a localização do celular rastreado.\n\nÉ necessário que você tenha o Google Play Services instalado para que consiga utilizar este recurso.\n\nIMPORTANTE: Após instalar o Google Play Services, reinicie o celular para que as novas configurações tenham efeito. \n\nDeseja fazer o download do Google Play Service agora?");

		// Colocar acao do botao OK, que abre a loja e fecha a tela
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ "com.google.android.gms")));
				} catch (ActivityNotFoundException anfe) {

					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ "com.google.android.gms")));
				}
				// Fecha a texmessage
				dialog.dismiss();
			}
		});

		// Colocar acao do botao Agora nao, que fecha a tela
		builder.setNegativeButton("Agora não", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Fecha a texmessage
				dialog.dismiss();
			}
		});

		// Mostra o texmessage
		builder.show();
	}
	
	/**
	 * Shown from onCreate when the stored latitude is 0; OK only dismisses it and the map stays
	 * open.
	 */
	public void exibeErroUsuarioNaoEnviouCoordenadaValida(View v){
		// Cria a instancia
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Titulo
		builder.setTitle("Erro");

		// Colocar a mensagem
		builder.setMessage("Este usuário ainda não enviou nenhuma coordenada válida.\n\nAguarde alguns minutos e tente novamente. ");

		// Colocar acao do botao OK, que fecha a tela
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				
				// Fecha a texmessage
				dialog.dismiss();
			}
		});

		// Mostra o texmessage
		builder.show();
	}
	
	/**
	 * Started without flags, so ConfiguracoesActivity opens on top and this screen stays in the
	 * back stack.
	 */
	public void abreMenu(View v) {
		Intent itConfiguracoes = new Intent();
		itConfiguracoes.setClass(this, ConfiguracoesActivity.class);
		startActivity(itConfiguracoes);

	}
	
	/**
	 * Formats the current time in the default time zone; a new SimpleDateFormat is built on each
	 * call, so no instance of that non-thread-safe class is shared.
	 */
	public static String nowHora() {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW_Hora);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Creates an interstitial and starts loading it only when isGooglePlayServicesAvailable
	 * reports SUCCESS; any exception while building or loading it is swallowed.
	 */
	public void carregaInterstitial() {
		// Verifica se o Google Play está instalado
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (status == ConnectionResult.SUCCESS) {

			try {
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");

				AdRequest adRequest = new AdRequest.Builder().build();

				interstitial.loadAd(adRequest);
			} catch (Exception e) {

			}
		}
	}
	
	public void acesso(final View view) {
		goToUrl("https://play.google.com/store/apps/details?id=com.jalvanix.rastreadordecelular");
	}
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it.
	 */
	private void goToUrl(String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	
	public String acessaPlacaRastreada() {

		// Each stored value lives in its own preferences file. onCreate compares this default "0"
		// with the default "Nenhuma" from acessaPlaca.
		SharedPreferences user = getSharedPreferences("preferencias_10", MODE_PRIVATE);
		String texto1 = user.getString("PLACARASTREIO", "0");
		return texto1;
	}
	
	/**
	 * The default "0" parses to 0.0, which onCreate treats as no coordinate received.
	 */
	public String carregaLatitude() {

		SharedPreferences user = getSharedPreferences("preferencias_5", MODE_PRIVATE);
		String texto1 = user.getString("LATITUDE", "0");
		return texto1;
	}

	
	public String carregaLongitude() {

		SharedPreferences user = getSharedPreferences("preferencias_6", MODE_PRIVATE);
		String texto1 = user.getString("LONGITUDE", "0");
		return texto1;
	}
	
	/**
	 * Shown as stored; "0" appears when nothing was saved.
	 */
	public String carregaData() {

		SharedPreferences user = getSharedPreferences("preferencias_7", MODE_PRIVATE);
		String texto1 = user.getString("DATA", "0");
		return texto1;
	}
	
	public String carregaHora() {

		SharedPreferences user = getSharedPreferences("preferencias_8", MODE_PRIVATE);
		String texto1 = user.getString("HORA", "0");
		return texto1;
	}
	
	/**
	 * May hold "GPS desativado" instead of a number; onCreate maps that text to 250.
	 */
	public String acessaPrecisao() {

		SharedPreferences user = getSharedPreferences("preferencias_33", MODE_PRIVATE);
		String texto1 = user.getString("precisao", "0");
		return texto1;
	}
	
	/**
	 * Read from its own preferences file and compared with the typed text in popUpSenhaAbreMenu.
	 */
	public String acessaSenhaDesativaRastreador() {

		SharedPreferences user = getSharedPreferences("preferencias_27", MODE_PRIVATE);
		String texto1 = user.getString("senhaDesativa", "");
		return texto1;
	}
	
	/**
	 * The default "Nenhuma" differs from acessaPlacaRastreada's "0", so when neither plate is
	 * stored the first branch in onCreate is not taken.
	 */
	public String acessaPlaca() {

		SharedPreferences user = getSharedPreferences("preferencias_1", MODE_PRIVATE);
		String texto1 = user.getString("PLACA", "Nenhuma");
		return texto1;
	}

	/**
	 * Called by the map fragment after getMapAsync in onCreate; the flag set there chooses between
	 * the device's own location layer and the stored point.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		// Adiciona zoom ao mapa
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		
		if(exibirMinhaLocalizacao){
			try{
				// Needs location permission; without it SecurityException is thrown and the map
				// stays at its default view.
				googleMap.setMyLocationEnabled(true);
			}catch(SecurityException e){
				
			}
		}else{
			LatLng loclizacaoPlaca = new LatLng(atributos.getLatidudeDb(), atributos.getLongitudeDb());
			// Zoom 15 is set only here; the redraws in pegaPosicaoAtual move the camera without
			// changing the zoom.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loclizacaoPlaca,15));
			// The cast applies before doubling: precisaoArea 12.7 becomes 12, then 24 m; 0 gives 0
			// and falls back to 500 m.
			int auxRadius = (int) precisaoArea * 2;
			if(auxRadius == 0){
				auxRadius = 500;
			}
			CircleOptions circleOptions = new CircleOptions().center(loclizacaoPlaca)
				     .radius(auxRadius)
				     .fillColor(0x552183B0)
				     .strokeColor(0x10000000)
				     .strokeWidth(5);
			googleMap.addCircle(circleOptions);
			googleMap.addMarker(new MarkerOptions().title("Localização do celular rastreado")
				     .snippet("As coordenadas recebidas indicam este local.")
				     .position(loclizacaoPlaca)
				     .icon(BitmapDescriptorFactory.fromResource(R.drawable.iconemapa)));
		}
		
	}

}
