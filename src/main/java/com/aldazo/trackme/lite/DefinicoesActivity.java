/*
 * Settings screen that loads the stored preferences from Definicoes into its controls and writes
 * the user's edits back, one preference per control. setListeners attaches the handlers first,
 * then setInterface fills the static content and carregaDados copies the stored values in. Because
 * the handlers are already attached at that point, every programmatic update is bracketed by
 * isUserChanges = false/true, so the handlers can tell it apart from real input. After most edits
 * carregaDados runs again to re-sync the whole screen, including the unit label and the Pro-only
 * labels. The e-mail and EveryTrail dialogs reopen themselves with the typed values after a
 * failure.
 */
package com.aldazo.trackme.lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.interfaces.EveryTrailInterface;
import com.aldazo.trackme.lite.utils.Calorias;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.EveryTrail;
import com.aldazo.trackme.lite.utils.PopUp;
import com.aldazo.trackme.lite.utils.TestConnection;
import com.aldazo.trackme.lite.utils.Utils;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class DefinicoesActivity extends SuperActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialog.OnColorChangedListener, DialogInterface.OnDismissListener, EveryTrailInterface {
	
	/**
	 * Set to false while code itself sets widget values; onClick, onItemSelected,
	 * onProgressChanged, onCheckedChanged and the weight watcher all check it, so those updates
	 * are neither saved nor acted on.
	 */
	boolean isUserChanges = true;
	/**
	 * Stays false for the whole of onCreate, so the weight watcher also ignores the setText made
	 * by the first carregaDados call.
	 */
	boolean finishedLayout = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_definicoes);
		
		finishedLayout = false;
		setListeners();
		setInterface();
		carregaDados();
		finishedLayout = true;
	}
	
	private void setListeners() {
		((RadioButton)findViewById(R.id.sw_sistemaMetrico)).setClickable(false);
		((RadioButton)findViewById(R.id.sw_sistemaImperial)).setClickable(false);
		findViewById(R.id.tr_metrico).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((RadioButton)findViewById(R.id.sw_sistemaMetrico)).isChecked())
					onCheckedChanged((RadioButton)findViewById(R.id.sw_sistemaMetrico), true);
			}
		});
		findViewById(R.id.tr_imperial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((RadioButton)findViewById(R.id.sw_sistemaImperial)).isChecked())
					onCheckedChanged((RadioButton)findViewById(R.id.sw_sistemaImperial), true);
			}
		});
		((Spinner) findViewById(R.id.spinner_atividade)).setOnItemSelectedListener(this);
		((EditText) findViewById(R.id.txt_peso)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				onPesoChangeListener();
			}
		});
		((SeekBar) findViewById(R.id.barra_espessuraLinha)).setOnSeekBarChangeListener(this);
		
		findViewById(R.id.tr_corLinha).setOnClickListener(this);
		findViewById(R.id.tr_mapasOffline).setOnClickListener(this);
		findViewById(R.id.tr_exportarEmail).setOnClickListener(this);
		findViewById(R.id.tr_exportarEverytrail).setOnClickListener(this);
		findViewById(R.id.tr_avaliar).setOnClickListener(this);
		findViewById(R.id.tr_facebook).setOnClickListener(this);
	}
	
	private void setInterface() {
		isUserChanges = false;
	
		// GONE for Pro users hides the Pro badges and shows the e-mail and EveryTrail username
		// labels; non-Pro users get the reverse.
		final int ocultar = Definicoes.IsPro() ? View.GONE : View.VISIBLE;
		findViewById(R.id.btn_mapasOffline).setClickable(false);
		findViewById(R.id.btn_exportarEmailPro).setVisibility(ocultar);
		findViewById(R.id.btn_exportarEverytrailPro).setVisibility(ocultar);
		findViewById(R.id.lbl_emailUtilizador).setVisibility(ocultar == View.GONE ? View.VISIBLE : View.GONE);
		findViewById(R.id.lbl_usernameEverytrail).setVisibility(ocultar == View.GONE ? View.VISIBLE : View.GONE);
		
		// The spinner shows the keys of Calorias.getAtividades() in the map's iteration order,
		// while Definicoes stores the matching map value.
		ArrayList<String> atividades = new ArrayList<String>(Calorias.getAtividades().keySet());
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, atividades);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.spinner_atividade)).setAdapter(adapter);
		((Spinner) findViewById(R.id.spinner_atividade)).setSelection(0);
		((SeekBar) findViewById(R.id.barra_espessuraLinha)).setMax(4);
		
		isUserChanges = true;
	}

	private void carregaDados() {
		isUserChanges = false;
		
		//Sistema de Medidas
		((RadioButton) findViewById(R.id.sw_sistemaMetrico)).setChecked(Definicoes.IsMetrico());
		((RadioButton) findViewById(R.id.sw_sistemaImperial)).setChecked(!Definicoes.IsMetrico());
		
		//Tipo Atividade
		String atividade = Definicoes.getTipoAtividade();
		// Reverse lookup from the stored value to its display key. If no entry matches, the raw
		// stored string is passed to getPosition instead.
		for (String key : Calorias.getAtividades().keySet())
			if (Calorias.getAtividades().get(key).equals(atividade)) {
				atividade = key;
				break;
			}
		int pos = ((ArrayAdapter<String>) ((Spinner) findViewById(R.id.spinner_atividade)).getAdapter()).getPosition(atividade);
		((Spinner) findViewById(R.id.spinner_atividade)).setSelection(pos);
		
		//Peso
		((TextView) findViewById(R.id.txt_peso)).setText(Definicoes.getPeso());
		((TextView) findViewById(R.id.lbl_unidadesPeso)).setText(Definicoes.IsMetrico()? R.string.unidade_kg : R.string.unidade_lbs);
		
		//Mapas
			//Cor da Linha
		final GradientDrawable sd = (GradientDrawable)((ImageButton)findViewById(R.id.btn_pickerCorLinha)).getDrawable();
        // The colour is stored as the decimal string of an ARGB int, so opaque red is "-65536". A
        // non-numeric value makes parseInt throw.
        sd.setColor(Integer.parseInt(Definicoes.getMapaCorLinha()));
		
        	//Espessura da Linha
        ((SeekBar) findViewById(R.id.barra_espessuraLinha)).setProgress(Integer.parseInt(Definicoes.getMapaEspessuraLinha())-1);
        
		//Exportar Email
        if (Definicoes.IsPro()) {
        	((TextView)findViewById(R.id.lbl_emailUtilizador)).setText(Definicoes.getEmail());
        	((TextView)findViewById(R.id.lbl_usernameEverytrail)).setText(Definicoes.getEveryTrailUsername());
        }
        
		isUserChanges = true;
	}
	
	/**
	 * Runs on every keystroke. Text made only of digits, such as "72", is saved at once, as is
	 * text that Utils.isEmptyDB treats as empty. "72.5" gets the error mark and is not saved.
	 */
	protected void onPesoChangeListener() {
		if (isUserChanges && finishedLayout) {
			String peso = ((EditText)findViewById(R.id.txt_peso)).getText().toString();
			if (!Utils.isEmptyDB(peso) && !peso.matches("([0-9]+)"))
				((EditText)findViewById(R.id.txt_peso)).setError(getString(R.string.erro_nao_e_numero));
			else {
				((EditText)findViewById(R.id.txt_peso)).setError(null);
				Definicoes.setPeso(peso);
			}
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The fromUser check skips the setProgress call made in carregaDados. For example,
		// dragging to progress 2 saves "3".
		if (isUserChanges && fromUser)
			Definicoes.setMapaEspessuraLinha((progress+1)+"");
	}
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onClick(View v) {
		// Row taps are ignored while the screen is being filled programmatically.
		if (isUserChanges) {
			switch(v.getId()) {
			case R.id.tr_corLinha:
				CorLinhaBtn_click();
				break;
			case R.id.tr_mapasOffline:
				MapasOfflineBtn_click();
				break;
			case R.id.tr_exportarEmail:
				ExportarEmailBtn_click();
				break;
			case R.id.tr_exportarEverytrail:
				// Null credentials make the dialog prefill from the stored EveryTrail username and
				// password.
				ExportarEveryTrailBtn_click(null, null);
				break;
			case R.id.tr_avaliar:
				AvaliarBtn_click();
				break;
			case R.id.tr_facebook:
				FacebookBtn_click();
				break;
			}
		}
	}

	private void CorLinhaBtn_click() {
		// The picker opens on the stored colour. onColorChanged saves each pick, and onDismiss
		// reloads the screen so the swatch shows the saved colour.
		ColorPickerDialog cpd = new ColorPickerDialog(this, Integer.parseInt(Definicoes.getMapaCorLinha()));
		cpd.setOnColorChangedListener(this);
		cpd.setOnDismissListener(this);
        cpd.show();
	}

	private void MapasOfflineBtn_click() {
		goToActivity(ListaMapasOfflineActivity.class);
	}

	private void ExportarEmailBtn_click() {
		if (!Definicoes.IsPro())
			GoProBtn_click();
		else {
			// Non-Pro users are sent to the Go Pro flow instead; Pro users get a dialog that edits
			// the export e-mail address.
			final EditText txt_email = PopUp.getEditTextLayout(this, Definicoes.getEmail(), getString(R.string.email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			
			// The positive button gets no listener here. Its real handler is attached in onShow,
			// so a click does not close the dialog automatically and an invalid address can keep
			// it open.
			final AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(R.string.texto_email_exportar)
				.setView(txt_email)
				.setPositiveButton(App.getMyString(R.string.ok), null)
				.setNegativeButton(App.getMyString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.fechaTeclado(DefinicoesActivity.this, txt_email.getWindowToken());
						dialog.dismiss();
					}
				})
				.create();
			
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
			    @Override
			    public void onShow(DialogInterface dialog) {
			        Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			        b.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {
			            	String email = txt_email.getText().toString();
			            	// An empty address is accepted and clears the stored e-mail. Anything
			            	// else must match Patterns.EMAIL_ADDRESS, or the field is marked and
			            	// the dialog stays open.
			            	if (Utils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
								Utils.fechaTeclado(DefinicoesActivity.this, txt_email.getWindowToken());
								alert.dismiss();
								Definicoes.setEmail(email);
								carregaDados();
			            	} else
			            		txt_email.setError(getString(R.string.erro_email_invalido));
			            }
			        });
			    }
			});
			
			// The message view is only looked up after show(), and its text is then centred.
			alert.show();
			((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		}
	}

	/**
	 * tempUsername and tempPassword let the dialog reopen with what the user typed after a failed
	 * attempt; null means use the stored values.
	 */
	private void ExportarEveryTrailBtn_click(String tempUsername, String tempPassword) {
		if (!Definicoes.IsPro())
			GoProBtn_click();
		else {
			LinearLayout ll = PopUp.getLinearLayout(this);
			
			final EditText txt_username = PopUp.getEditTextLayout(this, tempUsername==null ? Definicoes.getEveryTrailUsername() : tempUsername, getString(R.string.username), InputType.TYPE_CLASS_TEXT);
			final EditText txt_password = PopUp.getEditTextLayout(this, tempPassword==null ? Definicoes.getEveryTrailPassword() : tempPassword, getString(R.string.password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			ll.addView(txt_username);
			ll.addView(txt_password);
			
			AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(R.string.everytrail)
				.setView(ll)
				.setPositiveButton(App.getMyString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String username = txt_username.getText().toString();
						final String password = txt_password.getText().toString();
						
						Utils.fechaTeclado(DefinicoesActivity.this, txt_username.getWindowToken());
						dialog.dismiss();
						
						// If either field is empty, both stored credentials are cleared and no
						// login is attempted.
						if (Utils.isEmpty(username) || Utils.isEmpty(password)) {
							Definicoes.setEveryTrailUsername("");
							Definicoes.setEveryTrailPassword("");
							carregaDados();
						} else {
							// Login is attempted only when TestConnection.test() passes. This
							// activity, which implements EveryTrailInterface, is passed to
							// EveryTrail.login.
							if (TestConnection.test())
								EveryTrail.login(DefinicoesActivity.this, username, password);
							else
								PopUp.showAlertDialog1Botao(DefinicoesActivity.this, R.string.erro_necessario_conexao, R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Reopens the credentials dialog with the same input after
										// the no-connection notice is closed.
										ExportarEveryTrailBtn_click(username, password);
									}
								});
						}
					}
				})
				.setNegativeButton(App.getMyString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.fechaTeclado(DefinicoesActivity.this, txt_username.getWindowToken());
						dialog.dismiss();
					}
				})
				.create();
			
			alert.show();
			((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		}
	}
	
	@Override
	public void OnEveryTrailTaskCompleted(int result, final String... params) {
		// Result 0 stores params[0] as the username and params[1] as the password. Any other
		// result shows an error (11 gets the invalid-login text) and then reopens the dialog
		// prefilled with those params.
		if (result == 0) {
			Definicoes.setEveryTrailUsername(params[0]);
			Definicoes.setEveryTrailPassword(params[1]);
			carregaDados();
		} else {
			PopUp.showAlertDialog1Botao(this,
					(result == 11) ? R.string.erro_login_invalido : R.string.erro_geral,
							R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ExportarEveryTrailBtn_click(params[0], params[1]);
								}
							}
					);
		}
	}

	private void AvaliarBtn_click() {
		final String appPackageName = getPackageName();
		// Opens this app's own store page by its package name, using the market: scheme.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	}

	private void FacebookBtn_click() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.walkme_facebook_url))));
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (isUserChanges) {
			// Maps the chosen display key back to the value that Definicoes stores.
			String value = ((Spinner) findViewById(R.id.spinner_atividade)).getItemAtPosition(pos).toString();
			Definicoes.setTipoAtividade(Calorias.getAtividades().get(value));
		}
	}

	public void onNothingSelected(AdapterView<?> parent) { }

	/**
	 * Called from the row listeners. The flag is cleared so that setting the other radio button is
	 * not handled again as user input. For example, a tap on the imperial row saves metric = false
	 * and unchecks metric, and carregaDados then switches the weight unit label to lbs.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isUserChanges) {
			isUserChanges = false;
			if (buttonView.getId() == R.id.sw_sistemaMetrico) {
				Definicoes.setIsMetrico(isChecked);
				((RadioButton) findViewById(R.id.sw_sistemaImperial)).setChecked(isChecked ? false : true);
			} else if (buttonView.getId() == R.id.sw_sistemaImperial) {
				Definicoes.setIsMetrico(isChecked ? false : true);
				((RadioButton) findViewById(R.id.sw_sistemaMetrico)).setChecked(isChecked ? false : true);
			}
			isUserChanges = true;
			carregaDados();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Fired when the colour picker closes.
		carregaDados();
	}

	@Override
	public void onColorChanged(int color) {
		// Saves each colour as it is picked.
		Definicoes.setMapaCorLinha("" + color);
	}
	
}
