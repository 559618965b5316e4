/*
 * Tests the Go Pro screen opened from the launcher. The first test shows the price stored in the
 * app's database; a purchase attempt then ends in the in-app-unavailable error while the user
 * stays unpaid. The second test checks that after Host.pro marks the product as owned, the buy
 * area is hidden.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.Definicoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Go Pro screen; billing's stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GoProTest {

	@Test
	public void showsStoredPriceAndBuyingEndsInTheAppsErrorStillUnpaid() {
		// The screen reads the price from the database, so it is stored before the screen opens.
		App.DB().insertValue("2,99 €", "InAppin_app_go_proPreco");
		GoProActivity g = goPro();
		assertEquals("2,99 €", ((TextView) g.findViewById(R.id.txt_preco)).getText().toString());

		g.findViewById(R.id.btn_goPRO).performClick();
		Host.idle();
		assertEquals(g.getString(R.string.erro_in_app_nao_disponivel),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(Definicoes.IsPro());
		// The screen stays open after the error.
		assertFalse(g.isFinishing());
	}

	@Test
	public void anOwnedPurchaseMakesTheUserProAndHidesTheBuyButton() {
		Host.pro();
		assertTrue(Definicoes.IsPro());
		// GONE rather than INVISIBLE, so the buy area takes up no space.
		assertEquals(View.GONE, goPro().findViewById(R.id.ll_goProButton).getVisibility());
	}

	private static GoProActivity goPro() {
		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_goPRO).performClick();
		return Host.next(a);
	}
}
