/*
 * Records routes through the app's screens and through ServiceManager, feeding fixes on one
 * meridian at latitudes A to D. It checks the stored points, their running distance, the screen's
 * labels, pause, stop and a restart. Helpers shared with other tests: grava opens the recording
 * screen and presses Iniciar, pontos waits until a route's points are parsed, and d gives the
 * distance in metres between two latitudes through Location.distanceTo. Each stored point's
 * Distancia is the total in kilometres from the route's start.
 */
package com.aldazo.trackme.lite;

import static com.aldazo.trackme.lite.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.lista.ListItem;
import com.aldazo.trackme.lite.locationservices.ServiceManager;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;
import com.aldazo.trackme.lite.services.TrackRecordingService;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.DefinicoesMapa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/** Recording a route from the start screen; the service's running distance. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	// Points some 333 m apart, south to north.
	static final double LON = -9.14, A = 38.700, B = 38.703, C = 38.706, D = 38.709;

	@Test
	public void recordingStoresAndShowsEachFix() throws Exception {
		PercursoActivity p = grava("70");
		View v = p.getWindow().getDecorView();
		Host.fix(A, LON, 50);
		Host.fix(B, LON, 60);
		Host.fix(C, LON, 55);

		ArrayList<WMLatLng> pts = pontos(App.DB().getRotaEmProgresso());
		assertEquals(3, pts.size());
		// Running totals in km: 0 for A, d(A,B)/1000 for B and the sum for C, about 0.67 km at
		// roughly 333 m a step.
		double total = d(A, B) + d(B, C);
		assertEquals(0, pts.get(0).Distancia, 1e-9);
		assertEquals(d(A, B) / 1000, pts.get(1).Distancia, 1e-6);
		assertEquals(total / 1000, pts.get(2).Distancia, 1e-6);
		// The screen's route holds them all.
		Host.espera(() -> p.rotaAtual.isDoneLoading);
		assertEquals(3, p.rotaAtual.getCoordenadas().size());
		Rota r = App.DB().getRotaEmProgresso();
		// Minimum and maximum altitude are stored as whole-number strings, 50 and 60, while the
		// altitude label shows the last fix as "55.0".
		assertEquals("50", r.AltitudeMinima);
		assertEquals("60", r.AltitudeMaxima);

		// The distance label uses one decimal in an English locale, so about 666 m shows as "0.7".
		assertEquals(String.format(Locale.ENGLISH, "%.1f", total / 1000), text(v, R.id.lbl_distancia));
		assertEquals("55.0", text(v, R.id.lbl_altitude));
		assertTrue(Double.parseDouble(text(v, R.id.lbl_velocidade)) > 0);
		// With the weight that grava("70") set, calories are shown and the configure button is
		// hidden; the pause test, with no weight, sees the button.
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_valoresCalorias).getVisibility());
		Double.parseDouble(text(v, R.id.lbl_calorias));
		assertEquals(View.GONE, p.findViewById(R.id.btn_configurarCalorias).getVisibility());
		// A real sleep of more than a second lets the clock move before the looper runs the posted
		// label updates.
		Thread.sleep(1100);
		Host.idle();
		assertNotEquals("00:00:00", text(v, R.id.lbl_tempo));

		// Points set again before the first parse ran: only one parse, of the new ones, counts.
		ArrayList<Runnable> tarefas = new ArrayList<>();
		// Queuing AsyncTask work in a list lets both parses start before either runs; running them
		// in order then keeps only the two points of the new string.
		ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
		r.getCoordenadas();
		r.setCoordenadas("-9.14,38.7 -9.14,38.8");
		r.getCoordenadas();
		tarefas.forEach(Runnable::run);
		assertEquals(2, r.getCoordenadas().size());
	}

	@Test
	public void pauseStopsClockAndStoringAndIsLeftOutOfTheDuration() throws Exception {
		PercursoActivity p = grava(null);
		View v = p.getWindow().getDecorView();
		Host.fix(A, LON, 0);
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_configurarCalorias).getVisibility());
		long inicio = Long.parseLong(App.DB().getRotaEmProgresso().Duracao);

		p.findViewById(R.id.btn_pausa).performClick();
		assertEquals(p.getString(R.string.retomar), text(v, R.id.btn_pausa));
		assertEquals(Rota.MODO_PAUSADO, App.DB().getRotaEmProgresso().ModoAtual);
		String tempo = text(v, R.id.lbl_tempo);
		// A fix during the pause is not stored and does not replace LastLocation, which stays at
		// A.
		Host.fix(B, LON, 0);
		Thread.sleep(1100);
		Host.idle();
		assertEquals(tempo, text(v, R.id.lbl_tempo));
		assertEquals(1, pontos(App.DB().getRotaEmProgresso()).size());
		assertEquals(A, p.LastLocation.getLatitude(), 0);

		p.findViewById(R.id.btn_pausa).performClick();
		assertEquals(p.getString(R.string.pausa), text(v, R.id.btn_pausa));
		assertTrue(Long.parseLong(App.DB().getRotaEmProgresso().Duracao) - inicio >= 1100);
		// After resuming, the next fix is stored again and becomes LastLocation.
		Host.fix(C, LON, 0);
		assertEquals(2, pontos(App.DB().getRotaEmProgresso()).size());
		assertEquals(C, p.LastLocation.getLatitude(), 0);
	}

	@Test
	public void stopFinishesTheRouteAndOpensTheList() throws Exception {
		PercursoActivity p = grava("70");
		Host.fix(A, LON, 0);
		Host.fix(B, LON, 0);
		p.findViewById(R.id.btn_parar).performClick();
		// Confirming the stop ends the route; the activity finishes, stops TrackRecordingService
		// and opens ListaActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.espera(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertTrue(p.isFinishing());
		assertFalse(p.isEsperaFimServico);
		assertEquals(TrackRecordingService.class.getName(),
				shadowOf(p.getApplication()).getNextStoppedService().getComponent().getClassName());

		ListaActivity l = Host.next(p);
		ListItem linha = (ListItem) ((android.view.ViewGroup) l.findViewById(R.id.ll_lista_percursos)).getChildAt(0);
		Rota r = linha.getListObject();
		assertEquals(" " + p.getString(R.string.percurso) + " 1", text(linha, R.id.lbl_nomePercurso));
		// A finished route keeps its distance as one-decimal text in US format.
		assertEquals(String.format(Locale.US, "%.1f", d(A, B) / 1000), r.Distancia);
		assertTrue(Long.parseLong(r.Duracao) > 0);
		assertTrue(Double.parseDouble(r.VelocidadeMedia) > 0);
		assertTrue(Double.parseDouble(r.Calorias) >= 0);
		assertEquals(Rota.MODO_FINALIZADO, r.ModoAtual);
		// Finishing also writes the route's map file at the path DefinicoesMapa gives.
		assertTrue(new File(DefinicoesMapa.getMapaRota(r).getPath()).exists());
	}

	@Test
	public void distanceGoesOnAcrossARestartAndLeavesOutThePause() throws Exception {
		Host.start();
		// A recording stopped by the app's end: one point stored, 1000 m run.
		RoutesTest.inicia();
		// A is stored with a running distance of 1000 m.
		App.DB().updateRotaCoordenada(Host.ponto(A, LON, 0), 1000);
		// The app's start again, as App.onCreate does it.
		ServiceManager.init();
		Host.idle();

		Host.fix(B, LON, 0);
		// C arrives while GPS is paused and is not stored, yet D's step is measured from C, so
		// only the stretch from B to C is left out.
		ServiceManager.pauseGPS();
		Host.fix(C, LON, 0);
		ServiceManager.resumeGPS();
		Host.fix(D, LON, 0);

		ArrayList<WMLatLng> pts = pontos(App.DB().getRotaEmProgresso());
		assertEquals(3, pts.size());
		assertEquals((1000 + d(A, B)) / 1000, pts.get(1).Distancia, 1e-6);
		assertEquals((1000 + d(A, B) + d(C, D)) / 1000, pts.get(2).Distancia, 1e-6);
	}

	/** Start screen, Gravar, Iniciar; with the weight given, if any. */
	static PercursoActivity grava(String peso) {
		// The app starts before the weight is written, so the setting is stored after the app's
		// own setup; null leaves the weight as it is.
		EcraInicialActivity e = Host.start().get();
		if (peso != null)
			Definicoes.setPeso(peso);
		e.findViewById(R.id.btn_gravarPercurso).performClick();
		PercursoActivity p = Host.next(e);
		p.findViewById(R.id.btn_iniciar).performClick();
		Host.idle();
		return p;
	}

	static ArrayList<WMLatLng> pontos(Rota r) throws InterruptedException {
		// getCoordenadas gives null while a parse is still running, so this loops with 5 ms sleeps
		// and has no time limit.
		ArrayList<WMLatLng> l;
		while ((l = r.getCoordenadas()) == null)
			Thread.sleep(5);
		return l;
	}

	static double d(double lat1, double lat2) {
		// Both points share LON and altitude 0, so only the latitude differs; a step of 0.003
		// degrees is about 333 m.
		return Host.ponto(lat1, LON, 0).distanceTo(Host.ponto(lat2, LON, 0));
	}
}
