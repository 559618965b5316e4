/*
 * Opens settings from the start screen and drives each row, checking the value saved through
 * Definicoes or App.DB() and the intent each row starts. Weight, units, activity type, line width,
 * export, rating, Facebook and offline maps are covered in one test, in sequence. The order
 * matters: the imperial switch changes the weight checks that follow, and Host.pro() changes what
 * the Everytrail row does.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.Calorias;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen's rows, reached from the start screen's header. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@SuppressWarnings("unchecked")
	@Test
	public void rowsSaveTheSettingsAndSendTheirIntents() {
		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_opcoes).performClick();
		DefinicoesActivity d = Host.next(a);

		EditText peso = d.findViewById(R.id.txt_peso);
		peso.setText("70");
		// Switching to imperial converts the shown 70 kg to 154 lbs and changes the unit label.
		d.findViewById(R.id.tr_imperial).performClick();
		assertFalse(Definicoes.IsMetrico());
		assertEquals("154", peso.getText().toString());
		assertEquals(d.getString(R.string.unidade_lbs), ((TextView) d.findViewById(R.id.lbl_unidadesPeso)).getText().toString());
		// Text that is not a number shows an error and leaves the stored 70; 176 lbs then stores
		// 80 kg.
		peso.setText("17a");
		assertEquals(d.getString(R.string.erro_nao_e_numero), peso.getError().toString());
		assertEquals("70", App.DB().getValue(DB.CAMPO_CALORIAS_PESO));
		peso.setText("176");
		assertEquals("80", App.DB().getValue(DB.CAMPO_CALORIAS_PESO));

		Spinner atividade = d.findViewById(R.id.spinner_atividade);
		atividade.setSelection(((ArrayAdapter<String>) atividade.getAdapter()).getPosition(d.getString(R.string.correr)));
		Host.idle();
		assertEquals(Calorias.ATIVIDADE_CORRER, Definicoes.getTipoAtividade());

		SeekBar espessura = d.findViewById(R.id.barra_espessuraLinha);
		// Three right-key presses on the bar lead to a stored width of "5".
		for (int i = 0; i < 3; i++)
			espessura.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("5", Definicoes.getMapaEspessuraLinha());

		d.findViewById(R.id.tr_exportarEmail).performClick();
		assertEquals(GoProActivity.class.getName(), next(d).getComponent().getClassName());
		d.findViewById(R.id.tr_exportarEverytrail).performClick();
		assertEquals(GoProActivity.class.getName(), next(d).getComponent().getClassName());
		// Once PRO, the Everytrail row starts no activity and shows a dialog instead.
		Host.pro();
		d.findViewById(R.id.tr_exportarEverytrail).performClick();
		assertNull(next(d));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		d.findViewById(R.id.tr_avaliar).performClick();
		// Rating opens the market details link for this package.
		assertEquals("market://details?id=" + d.getPackageName(), next(d).getDataString());
		d.findViewById(R.id.tr_facebook).performClick();
		Intent fb = next(d);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals(d.getString(R.string.walkme_facebook_url), fb.getDataString());
		d.findViewById(R.id.tr_mapasOffline).performClick();
		assertEquals(ListaMapasOfflineActivity.class.getName(), next(d).getComponent().getClassName());
	}

	private static Intent next(DefinicoesActivity d) {
		// Takes the next started intent off the queue; null when the click started nothing.
		return shadowOf(d).getNextStartedActivity();
	}
}
