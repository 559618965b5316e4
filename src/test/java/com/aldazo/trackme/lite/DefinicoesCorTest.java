/*
 * Checks the settings screen's line-colour picker under Robolectric. The test goes from the
 * launcher into settings, taps the colour row and picks blue in the dialog that opens. It then
 * expects the dialog to be closed, the colour to be saved in Definicoes and the swatch button to
 * be repainted.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageButton;

import com.aldazo.trackme.lite.utils.Definicoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The map line colour, picked in the settings' colour picker. */
@RunWith(RobolectricTestRunner.class)
public class DefinicoesCorTest {

	@Test
	public void pickedColourIsSavedAndShownOnTheSwatch() {
		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_opcoes).performClick();
		DefinicoesActivity d = Host.next(a);

		d.findViewById(R.id.tr_corLinha).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's swatches are found by a tag equal to their colour int, so the lookup uses
		// Color.BLUE itself.
		picker.getWindow().getDecorView().findViewWithTag(Color.BLUE).performClick();
		Host.idle();

		assertFalse(picker.isShowing());
		// The setting is stored as text holding the colour's int, so it is parsed before the
		// comparison.
		assertEquals(Color.BLUE, Integer.parseInt(Definicoes.getMapaCorLinha()));
		GradientDrawable swatch = (GradientDrawable) ((ImageButton) d.findViewById(R.id.btn_pickerCorLinha)).getDrawable();
		assertEquals(Color.BLUE, swatch.getColor().getDefaultColor());
	}
}
