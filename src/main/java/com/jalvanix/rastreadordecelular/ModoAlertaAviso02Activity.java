/*
 * Second setup step, where the user picks the size of the fence. criaSpinner fills a spinner with
 * four fixed FormatoPeriodo entries. On each selection it passes that entry's multiplier, which is
 * the distance in meters shown in its label, to setaDistanciaLimite. prosseguir then opens
 * ModoAlertaAviso03Activity. The usage dialog is shown after the spinner is set up.
 */
package com.jalvanix.rastreadordecelular;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalvanix.rastreadordecelular.atributos.Atributos;
import com.jalvanix.rastreadordecelular.atributos.FormatoPeriodo;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity onde se escolhe o tamanho da cerca eletronica (distancia limite).
 *
 */
public class ModoAlertaAviso02Activity extends ClasseBase{

	private AlertDialog alerta;
	/**
	 * Bound to the distance spinner of the layout inside criaSpinner.
	 */
	Spinner mComboboxPeriodo;
	/**
	 * Backing list for mAdapter; its order is the display order, so the first entry (1 km) is the
	 * initial selection.
	 */
	private List<FormatoPeriodo> mItens;
	private ArrayAdapter<FormatoPeriodo> mAdapter;
	Atributos atributos =new Atributos();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avisomodoalerta02);
		// The spinner is built first, because the initial selection fires onItemSelected once the
		// layout is drawn, so a distance is stored even if the user never touches the spinner.
		criaSpinner();
		alertaModoDeUso(getCurrentFocus());
	}

	public void prosseguir(View v) {
		Intent ModoAlertaAviso03 = new Intent();
		ModoAlertaAviso03.setClass(this, ModoAlertaAviso03Activity.class);
		startActivity(ModoAlertaAviso03);
	}
	
	/**
	 * Delegates to volta from the base class; the focused view is passed, not v.
	 */
	public void voltar(View v) {		
		volta(getCurrentFocus());
	}

	public void criaSpinner() {
		// Each entry pairs a label with a multiplier equal to its distance in meters, e.g. "800
		// metros" has 800; ids 1 to 4 follow the list order.
		mItens = new ArrayList<FormatoPeriodo>();
		FormatoPeriodo e1 = new FormatoPeriodo();
		e1.setId(1L);
		e1.setNome("1 quilômetro");
		e1.setMultiplicador(1000);

		mItens.add(e1);
		FormatoPeriodo e2 = new FormatoPeriodo();
		e2.setId(2L);
		e2.setNome("800 metros");
		e2.setMultiplicador(800);

		mItens.add(e2);
		FormatoPeriodo e3 = new FormatoPeriodo();
		e3.setId(3L);
		e3.setNome("500 metros");
		e3.setMultiplicador(500);

		mItens.add(e3);
		FormatoPeriodo e4 = new FormatoPeriodo();
		e4.setId(4L);
		e4.setNome("100 metros");
		e4.setMultiplicador(100);

		mItens.add(e4);
		
		// ArrayAdapter draws each row from the item's toString(), so the text shown depends on
		// FormatoPeriodo.
		mAdapter = new ArrayAdapter<FormatoPeriodo>(this,R.layout.activity_spinner_form,mItens);
		mComboboxPeriodo = (Spinner)findViewById(R.id.comboboxDistancia);
		mComboboxPeriodo.setAdapter(mAdapter);
		mComboboxPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0,	View arg1, int arg2, long arg3) {
				// The item comes from the adapter view, which is backed by mItens, so it is the
				// same entry as mItens.get(arg2).
				FormatoPeriodo p = (FormatoPeriodo) arg0.getSelectedItem();
				// For example, choosing "500 metros" passes 500.
				setaDistanciaLimite(p.getMultiplicador());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * Informational dialog about fence size, closed by its single button.
	 */
	public void alertaModoDeUso(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Tamanho da cerca eletrônica:");
		builder.setMessage("Agora você vai configurar o tamanho de sua cerca eletrônica, que é a distância limite que ativará o alerta . " +
				"\n\nPrefira distâncias maiores quando seu celular estiver em ambientes fechados como shoppings, supermercados, teatros, dentro de casa e outros semelhantes. " +
				"Isso vale também para dias chuvosos ou com maior nebulosidade.\n" +
				"\nDistâncias menores são recomendadas para quando ele estiver em locais a céu aberto ou sujeito a pouca interferência no sinal GPS. \n\n" +
				"Caso o aplicativo gere falsos alertas de deslocamento, tente aumentar o tamanho da cerca eletrônica." +
				"\n\nO tempo médio de detecção de deslocamento pode variar entre 10 a 20 minutos ou mais, dependendo da distância configurada e velocidade de deslocamento da pessoa.");
		builder.setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
