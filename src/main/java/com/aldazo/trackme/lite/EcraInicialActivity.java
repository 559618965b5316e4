/*
 * Home screen with three entry points: record a route, list saved routes, and a tappable
 * statistic. Both navigation buttons set the view mode in Definicoes before opening their
 * activity. The statistic value cycles through Historico on each completed tap, and when there is
 * no next entry it opens the Go Pro flow instead. Each onResume refreshes the shown statistic and
 * the recording indicator. Google Play services availability is checked at start; cancelling the
 * error dialog closes the screen.
 */
package com.aldazo.trackme.lite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.objectos.ValorHistorico;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.Historico;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class EcraInicialActivity extends SuperActivity {
	
	private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 147;
	
	/**
	 * Id of the pointer currently pressing the statistic, or -1 when none is; only that pointer
	 * can complete or cancel a press.
	 */
	private int CURRENT_POINTER = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);

		// Returning true consumes every event, so the view keeps receiving the later UP and CANCEL
		// events of a press.
		findViewById(R.id.lbl_valor).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HistoricoBtn_click(v, event);
				return true;
			}
		});
		findViewById(R.id.btn_gravarPercurso).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Definicoes.setModoVisualizacao(DB.VALOR_MODO_GRAVAR);
				goToActivity(PercursoActivity.class);
			}
		});
		findViewById(R.id.btn_verPercursos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Definicoes.setModoVisualizacao(DB.VALOR_MODO_VISUALIZAR);
				goToActivity(ListaActivity.class);
			}
		});

		checkGooglePlayServices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateHistorico();
		checkIsGravando();
	}

	private void checkIsGravando() {
		((Button)findViewById(R.id.btn_gravarPercurso)).setCompoundDrawablesWithIntrinsicBounds(Definicoes.IsGravando() ? R.drawable.icn_circulo_gravando : 0, 0, 0, 0);
		
		// The recording icon is set at once and again one second later, so a change in the
		// recording state that lands shortly after the resume is still shown.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				((Button)findViewById(R.id.btn_gravarPercurso)).setCompoundDrawablesWithIntrinsicBounds(Definicoes.IsGravando() ? R.drawable.icn_circulo_gravando : 0, 0, 0, 0);
			}
		}, 1000);
	}

	private void updateHistorico() {
		// Shows the current Historico entry's name and value.
		ValorHistorico vh = Historico.get();
		((TextView) findViewById(R.id.lbl_nomeMetrica)).setText(vh.Nome);
		((TextView) findViewById(R.id.lbl_valor)).setText(vh.Valor);
	}
	private void HistoricoBtn_click(View v, MotionEvent event) {
		// A press begins only when no pointer is already tracked. It completes only when the same
		// pointer goes up, and that both advances the statistic and restores the size. CANCEL only
		// restores the size.
		if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) && CURRENT_POINTER == -1) {
			CURRENT_POINTER = event.getPointerId(event.getActionIndex());
			animaView(v, true);
		} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) &&
				 CURRENT_POINTER != -1 && CURRENT_POINTER == event.getPointerId(event.getActionIndex())
				) {
			// A null from Historico.next() means there is no further entry, so the Go Pro flow
			// opens instead.
			if (Historico.next() == null)
				GoProBtn_click();
			else
				updateHistorico();
			animaView(v, false);
			CURRENT_POINTER = -1;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL &&
				 CURRENT_POINTER != -1 && CURRENT_POINTER == event.getPointerId(event.getActionIndex())
				) {
			animaView(v, false);
			CURRENT_POINTER = -1;
		}
	}
	private void animaView(View v, boolean encolhe) {
		// The view shrinks from full size to 80% on press and grows back on release, scaling about
		// its centre over 150 ms. setFillAfter keeps the shrunken size while the finger is down.
		ScaleAnimation anim = new ScaleAnimation(
				encolhe ? 1.0f : 0.8f,
				encolhe ? 0.8f : 1.0f,
				encolhe ? 1.0f : 0.8f,
				encolhe ? 0.8f : 1.0f,
				Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF , 0.5f);
		anim.setFillAfter(true);
		anim.setDuration(150);
		anim.setRepeatCount(0);
		anim.setInterpolator(this, android.R.interpolator.accelerate_decelerate);
		v.startAnimation(anim);
	}

	private void checkGooglePlayServices() {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (code != ConnectionResult.SUCCESS) {
			// Cancelling the Play services error dialog closes the activity. A resolution attempt
			// returns through onActivityResult with request code 147, which runs the check again.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, this, GOOGLE_PLAY_SERVICES_REQUEST_CODE, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					finish();
				}
			});
			// getErrorDialog may return null, and then nothing is shown.
			if (dialog != null)
				dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GOOGLE_PLAY_SERVICES_REQUEST_CODE) {
			checkGooglePlayServices();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
