// Stand-in for the net.margaritov colour picker dialog: a Dialog showing the starting colour above
// a row of colour swatches. Tapping a swatch tells the listener that colour and closes the dialog.
// Each swatch view carries its colour (an Integer) as its tag.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Only these eight fixed colours can be picked, unlike the library dialog, whose hue and
	 * saturation panels can pick any colour.
	 */
	private static final int[] CORES = { Color.RED, 0xffff8800, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK };

	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		int lado = (int) (40 * context.getResources().getDisplayMetrics().density);

		LinearLayout raiz = new LinearLayout(context);
		raiz.setOrientation(LinearLayout.VERTICAL);
		View atual = new View(context);
		atual.setBackgroundColor(initialColor);
		raiz.addView(atual, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lado));

		LinearLayout amostras = new LinearLayout(context);
		for (int cor : CORES) {
			View v = new View(context);
			v.setBackgroundColor(cor);
			v.setTag(cor);
			v.setOnClickListener(this);
			amostras.addView(v, new LinearLayout.LayoutParams(lado, lado));
		}
		raiz.addView(amostras);
		setContentView(raiz);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onColorChanged((Integer) v.getTag());
		dismiss();
	}
}
