/*
 * Checks the statistic on the start screen, with two finished routes and one recording in progress
 * stored. Without pro, a tap opens the upgrade screen and leaves the value as it was. With pro,
 * each tap moves to the next statistic in a fixed cycle. After a switch to imperial units, the
 * chosen statistic is still shown once the database is reopened and a new start screen is built.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.Definicoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap on the start screen's value cycles the statistics of the finished routes. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void proTapShowsNextStatisticNonProTapOpensGoPro() throws Exception {
		RoutesTest.rota(1500, 50, 120);
		RoutesTest.rota(3200, 80, 90);
		// A recording in progress counts in no statistic.
		RoutesTest.inicia();
		App.DB().updateRotaCoordenada(Host.ponto(38.7, -9.1, 900), 9000);

		EcraInicialActivity a = Host.start().get();
		TextView valor = a.findViewById(R.id.lbl_valor);
		assertEquals("2", valor.getText().toString());
		tap(valor);
		assertEquals(GoProActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", valor.getText().toString());

		Host.pro();
		String km = " " + a.getString(R.string.unidade_km), m = " " + a.getString(R.string.unidade_m);
		// Seven taps, one for each statistic, bring the value back to the route count. 4.7 km is
		// 1500 + 3200 m. 120 and 50 m are the highest and lowest of the values passed to rota. The
		// null entry is tapped past without a check.
		String[] esperado = { "00:00:00", "4.7" + km, "0 " + a.getString(R.string.unidade_kcal), null, "120" + m, "50" + m, "2" };
		for (String e : esperado) {
			tap(valor);
			if (e != null)
				assertEquals(e, valor.getText().toString());
		}
		assertTrue(((TextView) a.findViewById(R.id.lbl_nomeMetrica)).getText().length() > 0);

		// Imperial units; the chosen statistic is still shown after a restart.
		Definicoes.setIsMetrico(false);
		// After the loop the value shows the count again, so two taps reach the distance: 4700 m
		// is about 2.92 mi, shown as 2.9.
		tap(valor);
		tap(valor);
		assertEquals("2.9 " + a.getString(R.string.unidade_mi), valor.getText().toString());
		App.DB().close();
		App.DB().open();
		EcraInicialActivity b = Robolectric.buildActivity(EcraInicialActivity.class).setup().get();
		assertEquals("2.9 " + a.getString(R.string.unidade_mi), ((TextView) b.findViewById(R.id.lbl_valor)).getText().toString());
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A DOWN and then an UP, at the same instant and at a point inside the view, make one
		// complete tap for the view's touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
