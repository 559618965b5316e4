/*
 * Builds and shows the app's common dialogs: message boxes with one, two or three buttons, spinner
 * and horizontal progress dialogs, and the bare EditText and vertical LinearLayout used as a
 * dialog's input view. The alert methods show the dialog at once and return nothing. The progress
 * methods show the dialog and also hand it back, so the caller can update it and must dismiss it.
 */
package com.aldazo.trackme.lite.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PopUp {

	public static void showAlertDialog1Botao(Context ctx, int msg, int btn, DialogInterface.OnClickListener l) {
		// Resolves both string resources through the context, then defers to the String overload.
		showAlertDialog1Botao(ctx, ctx.getString(msg), ctx.getString(btn), l);
	}

	public static void showAlertDialog1Botao(Context ctx, String msg, String btn, DialogInterface.OnClickListener l) {
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(btn, l).show();
	}

	public static void showAlertDialog2Botoes(Context ctx, int msg, int btn1, int btn2,
			DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(btn1, l1).setNegativeButton(btn2, l2).show();
	}

	public static void showAlertDialog3Botoes(Context ctx, int msg, int btn1, int btn2, int btn3,
			DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2, DialogInterface.OnClickListener l3) {
		// Each listener answers the button in its own position: l1 for the positive btn1, l2 for
		// the neutral btn2 and l3 for the negative btn3.
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(btn1, l1)
				.setNeutralButton(btn2, l2).setNegativeButton(btn3, l3).show();
	}

	public static ProgressDialog getProgressDialog(Context ctx, boolean cancelavel, DialogInterface.OnCancelListener l) {
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setCancelable(cancelavel);
		pd.setOnCancelListener(l);
		// The dialog is already showing when it is returned, and the caller owns dismissing it.
		pd.show();
		return pd;
	}

	public static ProgressDialog getProgressBar(Context ctx, String titulo, String mensagem,
			DialogInterface.OnCancelListener l, boolean cancelavel) {
		ProgressDialog pd = new ProgressDialog(ctx);
		// The horizontal style gives a bar the caller fills with progress values, not a spinner.
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle(titulo);
		pd.setMessage(mensagem);
		pd.setCancelable(cancelavel);
		pd.setOnCancelListener(l);
		pd.show();
		return pd;
	}

	/**
	 * The EditText is returned without a parent; the caller adds it to a layout or sets it as a
	 * dialog's view.
	 */
	public static EditText getEditTextLayout(Context ctx, String texto, String dica, int inputType) {
		EditText et = new EditText(ctx);
		et.setText(texto);
		et.setHint(dica);
		et.setInputType(inputType);
		return et;
	}

	public static LinearLayout getLinearLayout(Context ctx) {
		LinearLayout ll = new LinearLayout(ctx);
		// Vertical, so fields added to it stack one per row.
		ll.setOrientation(LinearLayout.VERTICAL);
		return ll;
	}
}
