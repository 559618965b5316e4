/*
 * Starts the app as StartTest does and prints the start screen: the app name, the metric label and
 * value, and each header button's text. The record button is marked when it has a left drawable,
 * the same rule StartTest checks for a recording in progress.
 */
package com.aldazo.trackme.lite;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README: "Start the app"): App is created from
 * the manifest, then the launcher activity, and what the start screen shows is printed. Left out of
 * the test run; `mvn test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		EcraInicialActivity a = Host.start().get();
		View v = a.getWindow().getDecorView();
		System.out.println("=== " + a.getString(R.string.app_name) + " ===");
		System.out.println(Host.text(v, R.id.lbl_nomeMetrica) + ": " + Host.text(v, R.id.lbl_valor));
		for (int id : new int[] { R.id.btn_gravarPercurso, R.id.btn_verPercursos, R.id.btn_opcoes, R.id.btn_goPRO }) {
			Button b = a.findViewById(id);
			System.out.println("[" + b.getText() + "]" + (b.getCompoundDrawables()[0] != null ? " (a gravar)" : ""));
		}
	}
}
