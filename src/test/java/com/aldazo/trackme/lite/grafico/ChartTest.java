/*
 * Drives the elevation chart through the real screens. openChart stores three fixes, finishes the
 * route and opens its chart tab from the route list. The tests then read the chart's points, the
 * texts onDraw writes and the visible range. One test changes units while the route screen is
 * paused. Another holds the route's lock so that a chart rebuild ends during a pause. A third
 * walks the zoom controls to both ends.
 */
package com.aldazo.trackme.lite.grafico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.aldazo.trackme.lite.EcraInicialActivity;
import com.aldazo.trackme.lite.Host;
import com.aldazo.trackme.lite.ListaActivity;
import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.RoutesTest;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.Definicoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The elevation chart of a finished route, opened from the route list. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	/** {metres along the route, altitude in m} of each stored fix. */
	private static final double[][] FIXES = { { 0, 100.44 }, { 250, 112 }, { 600, 95.5 } };

	@Test
	public void chartTabShowsTheRouteProfileAndFeetAfterAUnitsChange() throws Exception {
		PercursoActivity a = openChart();
		ChartView chart = chart(a);
		// Altitudes come back with one decimal: 100.44 m becomes 100.4.
		assertProfile(chart, new double[] { 100.4, 112, 95.5 });
		assertTrue(axisTexts(chart).containsAll(List.of(a.getString(R.string.unidade_m), a.getString(R.string.unidade_km))));

		// Units changed in the settings while the route screen was away.
		Host.controller(a).pause();
		Definicoes.setIsMetrico(false);
		Host.controller(a).resume();
		// Waits until the rebuild has replaced the metric first altitude.
		Host.espera(() -> chart.getPontos().length == FIXES.length && chart.getPontos()[0][1] != 100.4);
		// Feet at about 3.28 per metre: 112 m becomes 367 ft.
		assertProfile(chart, new double[] { 329, 367, 313 });
		assertTrue(axisTexts(chart).containsAll(List.of(a.getString(R.string.unidade_ft), a.getString(R.string.unidade_mi))));
		assertEquals(View.GONE, a.findViewById(R.id.rl_progress_bar).getVisibility());
	}

	@Test
	public void whileRecordingAChartRebuiltDuringAPauseIsRebuiltOnResume() throws Exception {
		RoutesTest.inicia();
		for (double[] f : FIXES)
			App.DB().updateRotaCoordenada(Host.ponto(38.7, -9.1, f[1]), f[0]);
		// From here on, AsyncTasks queue on this executor and run only at runAll, so the test
		// decides when they run.
		PausedExecutorService parse = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(parse);
		EcraInicialActivity start = Host.start().get();
		start.findViewById(R.id.btn_gravarPercurso).performClick();
		PercursoActivity a = Host.next(start);
		parse.runAll();
		// The chart's rebuild waits for the route, which the test holds, and ends while paused.
		synchronized (a.rotaAtual) {
			a.findViewById(R.id.btn_graficoPercurso).performClick();
			Host.controller(a).pause();
		}
		// Once the lock is released, the sleep gives the rebuild time to end while the screen is
		// still paused.
		Thread.sleep(300);
		Host.controller(a).resume();
		// The chart must hold all three points again after resume.
		Host.espera(() -> chart(a).getPontos().length == FIXES.length);
	}

	private static void assertProfile(ChartView chart, double[] altitudes) {
		double[][] p = chart.getPontos();
		assertEquals(FIXES.length, p.length);
		for (int i = 0; i < FIXES.length; i++) {
			// x is the fix's distance in metres divided by 1000: 250 m gives 0.25.
			assertEquals(FIXES[i][0] / 1000, p[i][0], 1e-9);
			assertEquals(altitudes[i], p[i][1], 1e-9);
		}
	}

	/** The texts that onDraw writes: the axes' units and values. */
	private static List<String> axisTexts(ChartView chart) {
		final List<String> texts = new ArrayList<>();
		// onDraw is called directly on a Canvas over a 300×200 bitmap. Its four-argument String
		// drawText only records the text, so texts drawn through other drawText overloads are not
		// collected.
		chart.onDraw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void zoomStopsAtItsBounds() throws Exception {
		PercursoActivity a = openChart();
		ChartView chart = chart(a);
		ViewGroup zoom = a.findViewById(R.id.chart_zoom_controls);
		View out = zoom.getChildAt(0), in = zoom.getChildAt(1);
		// Child 0 zooms out and child 1 zooms in. Zoom-out starts disabled because the chart opens
		// on the whole route.
		assertFalse(out.isEnabled());

		int clicks = 0;
		for (; in.isEnabled(); clicks++)
			in.performClick();
		assertTrue(clicks > 0);
		// Each zoom-in halves the visible width, starting from the full 0.6 (600 m divided by
		// 1000). After 3 clicks, for example, the width is 0.075.
		assertEquals(0.6 / (1 << clicks), width(chart), 1e-9);
		// One more click at the bound leaves the width unchanged.
		in.performClick();
		assertEquals(0.6 / (1 << clicks), width(chart), 1e-9);
		assertTrue(out.isEnabled());

		while (out.isEnabled())
			out.performClick();
		assertEquals(0.6, width(chart), 1e-9);
		assertTrue(in.isEnabled());
	}

	/** Stores the fixes as a recording does, finishes the route, and opens its chart tab from the route list. */
	private static PercursoActivity openChart() {
		RoutesTest.inicia();
		for (int i = 0; i < FIXES.length; i++)
			App.DB().updateRotaCoordenada(Host.ponto(38.7 + i * 0.002, -9.1, FIXES[i][1]), FIXES[i][0]);
		// Finishing the route makes it the first entry of the route list.
		App.DB().finalizaRota(null);

		EcraInicialActivity start = Host.start().get();
		start.findViewById(R.id.btn_verPercursos).performClick();
		ListaActivity list = Host.next(start);
		((ViewGroup) list.findViewById(R.id.ll_lista_percursos)).getChildAt(0).performClick();
		PercursoActivity a = Host.next(list);
		// The chart tab is clicked only after the route has finished loading.
		Host.espera(() -> a.rotaAtual.isDoneLoading);
		a.findViewById(R.id.btn_graficoPercurso).performClick();
		Host.espera(() -> chart(a).getPontos().length == FIXES.length);
		return a;
	}

	private static ChartView chart(PercursoActivity a) {
		return (ChartView) ((ViewGroup) a.findViewById(R.id.chart_view_layout)).getChildAt(0);
	}

	private static double width(ChartView chart) {
		// getIntervaloVisivel gives the start and end of the visible x range for these points.
		double[] r = chart.getIntervaloVisivel(chart.getPontos());
		return r[1] - r[0];
	}
}
