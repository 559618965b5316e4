/*
 * Checks the first start of a fresh install: the defaults App writes to the database, the image
 * loader's setup and the start screen's route count of zero. A second test shows the record button
 * gets a left drawable only when a recording is in progress.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App from the manifest, then the start screen of a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsRouteCountAndNoRecordingMark() {
		EcraInicialActivity a = Host.start().get();

		// The history index, metric units and a line width of "3" are the defaults stored on first
		// start.
		assertEquals("numero_percursos", App.DB().getValue(DB.CAMPO_HISTORICO_INDEX));
		assertEquals(DB.VALOR_SIM, App.DB().getValue(DB.CAMPO_IS_METRICO));
		assertEquals("3", Definicoes.getMapaEspessuraLinha());
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(a.getString(R.string.percursos), ((TextView) a.findViewById(R.id.lbl_nomeMetrica)).getText().toString());
		assertEquals("0", ((TextView) a.findViewById(R.id.lbl_valor)).getText().toString());
		// getCompoundDrawables()[0] is the left drawable; null means no recording mark.
		assertNull(((Button) a.findViewById(R.id.btn_gravarPercurso)).getCompoundDrawables()[0]);
	}

	@Test
	public void recordingInProgressShowsTheMark() {
		// inicia runs before Host.start, so the start screen finds a route in progress when it is
		// built.
		RoutesTest.inicia();
		EcraInicialActivity a = Host.start().get();
		assertNotNull(((Button) a.findViewById(R.id.btn_gravarPercurso)).getCompoundDrawables()[0]);
	}
}
