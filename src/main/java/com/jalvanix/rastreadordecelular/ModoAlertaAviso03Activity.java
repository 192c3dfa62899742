/*
 * Third setup step. It can play a siren sound as a test, and prosseguir opens a dialog where the
 * user types the identifier of the phone to fence. A non-blank entry is lowercased and saved
 * through salvarPlacaParaRastrear with an empty second part, and then ModoAlertaCarregaActivity is
 * started. The SoundPool is created on first playback and released in onDestroy.
 */
package com.jalvanix.rastreadordecelular;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvanix.rastreadordecelular.atributos.Atributos;

public class ModoAlertaAviso03Activity extends ClasseBase{
	
    private AlertDialog alerta;
	private Atributos atributos;
	/**
	 * Stays null until the first call to tocaAlerta, which onDestroy checks before releasing it.
	 */
	private SoundPool sp;
	/**
	 * Sample id returned by load; it can be played only after loading has completed.
	 */
	private int idSirene;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avisomodoalerta03);
		this.atributos = new Atributos();
	}

	public void prosseguir(View v) {
		escolhePlacaModoAlerta(getCurrentFocus());
	}
	
	public void tocaAlerta(View v){
	    // On the first call, loading is asynchronous, so playback happens in the load-complete
	    // listener rather than right after load().
	    if (sp == null) {
	        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	                soundPool.play(sampleId, 1, 1, 0, 0, 1);
	            }
	        });
	        idSirene = sp.load(this, R.raw.sirene, 1);
	    } else {
	        // Later calls replay the loaded sample at full volume on both channels, with no loop
	        // and at normal rate.
	        sp.play(idSirene, 1, 1, 0, 0, 1);
	    }
	    	    
		// Separate player for the same resource; it releases itself when playback ends, so each
		// call creates and frees its own instance.
		MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.sirene);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mPlayer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the case where the test sound was never played.
		if (sp != null) {
			sp.release();
		}
	}

	public void escolhePlacaModoAlerta(View v){
    View view = getLayoutInflater().inflate(R.layout.alerta_placacercar, null);
    final EditText configPlcaRastreioLetraEt = (EditText) view.findViewById(R.id.configEtPlacaRastreioLetra);
    final TextView avisoRastreioTv = (TextView) view.findViewById(R.id.AvisoRastreioTv);
    view.findViewById(R.id.salvaPlacaRastreio).setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v){
        	   String placaNumeroNulo = "";   
               // Trimmed and lowercased, so " XyZ " is stored as "xyz"; a blank field gives "" and
               // the warning below.
               atributos.setPlacaRastreadaLetra(configPlcaRastreioLetraEt.getText().toString().trim().toLowerCase());
            if(atributos.getPlacaRastreadaLetra().equals("")){
                avisoRastreioTv.setText("A V I S O ! Você não preencheu o campo!");
            }
            else{
            	// Only the letter part is entered here, so an empty string goes in as the second
            	// argument.
            	salvarPlacaParaRastrear(atributos.getPlacaRastreadaLetra(), placaNumeroNulo);
                // The dialog is closed before the next activity starts, so it is not left attached
                // to this one.
                alerta.dismiss();
                AbrirIntentModoAlerta(getCurrentFocus());
            } 
        }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final EditText input = new EditText(this);
    builder.setView(input);
    builder.setTitle("Celular a cercar");
    builder.setView(view);
    alerta = builder.create();
    alerta.show();
}
	
	public void AbrirIntentModoAlerta(View v){
		Intent itCarregaModoAlerta = new Intent();
		itCarregaModoAlerta.setClass(this, ModoAlertaCarregaActivity.class);
		startActivity(itCarregaModoAlerta);
	}
	
	
}
