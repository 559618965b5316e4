/*
 * Base activity for the app's screens. Setting a layout wires the optional back, options and
 * go-pro buttons, and each resume updates the go-pro views from the pro state and sends an
 * Analytics screen view. A receiver for the "killGlobal" broadcast is held from onCreate to
 * onDestroy. Back on the root of the task returns to the start screen, unless this is the start
 * screen, where the location service is stopped before finishing.
 */
package com.aldazo.trackme.lite.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.aldazo.trackme.lite.DefinicoesActivity;
import com.aldazo.trackme.lite.EcraInicialActivity;
import com.aldazo.trackme.lite.GoProActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.locationservices.ServiceManager;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public class SuperActivity extends Activity{

	/**
	 * Registered in onCreate and unregistered in onDestroy; set to null afterwards so a later
	 * onDestroy call does not unregister it a second time.
	 */
	BroadcastReceiver br_killMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUpBroadcast();
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER);

		if(App.primeiraVez){
			App.primeiraVez=false;
		}
	}

	/**
	 * Each view sits in its own try because findViewById returns null when the layout lacks that
	 * id; the NullPointerException is swallowed, so only that button is skipped.
	 */
	@Override
	public void setContentView(int id) {
		
		super.setContentView(id);

		try{
			findViewById(R.id.btn_voltar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					VoltarBtn_click();
				}
			});
		}catch(Exception e){
		}
		try{
			findViewById(R.id.btn_opcoes).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DefinicoesBtn_click(v);
				}
			});
		}catch(Exception e){
		}

		try{
			// The button is hidden only for pro users on screens other than EcraInicialActivity.
			// On the start screen a pro user still sees it, labelled with R.string.pro instead of
			// R.string.go_pro.
			findViewById(R.id.btn_goPRO).setVisibility(Definicoes.IsPro()&&!(this instanceof EcraInicialActivity)?View.GONE:View.VISIBLE);
			findViewById(R.id.btn_goPRO).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GoProBtn_click();
				}
			});
			((Button)findViewById(R.id.btn_goPRO)).setText(Definicoes.IsPro()&&this instanceof EcraInicialActivity?R.string.pro:R.string.go_pro);
		}catch(Exception e){
		}

		try{
			// The go-pro banner is shown only while the user is not pro.
			findViewById(R.id.rl_goPro).setVisibility(Definicoes.IsPro()?View.GONE:View.VISIBLE);
		}catch(Exception e){
		}
	}

	private void setUpBroadcast() {
		// create the broadcast receiver
		br_killMain=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

			}
		};
		registerReceiver(br_killMain, new IntentFilter("killGlobal"));
	}

	public void DefinicoesBtn_click(View v) {
		goToActivity(DefinicoesActivity.class);
	}
	public void GoProBtn_click() {
		goToActivity(GoProActivity.class);
	}
	protected void VoltarBtn_click() {
		onBackPressed();
	}

	public void goToActivity(Class<?> next)
	{
		startActivity(new Intent(SuperActivity.this, next));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reapplies the go-pro visibility and label rules from setContentView, so a pro state that
	 * changed on another screen shows when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).setScreenName(getClass().getSimpleName());
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.AppViewBuilder().build()); 

		try{
			findViewById(R.id.btn_goPRO).setVisibility(Definicoes.IsPro()&&!(this instanceof EcraInicialActivity)?View.GONE:View.VISIBLE);
			((Button)findViewById(R.id.btn_goPRO)).setText(Definicoes.IsPro()&&this instanceof EcraInicialActivity?R.string.pro:R.string.go_pro);
		}catch(Exception e){
		}

		try{
			findViewById(R.id.rl_goPro).setVisibility(Definicoes.IsPro()?View.GONE:View.VISIBLE);
		}catch(Exception e){
		}

	}
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy() {
		if(br_killMain!=null) {
			unregisterReceiver(br_killMain);
			br_killMain = null;
		}

		super.onDestroy();
		Log.e(getLocalClassName(), "DESTROY");
	}


	/**
	 * Three cases: at the task root on any screen but the start screen, the start screen is opened
	 * and this one finishes; at the task root on the start screen, ServiceManager is stopped first
	 * and then the activity finishes; otherwise it simply finishes and returns to the previous
	 * activity.
	 */
	@Override
	public void onBackPressed() {

		if (this.isTaskRoot()&&!(this instanceof EcraInicialActivity)) {
			goToActivity(EcraInicialActivity.class);
			finish();
		}else{
			if (this.isTaskRoot()) {
				ServiceManager.stop();
			}
			finish();
			super.onBackPressed();
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		return true;
	}
}
