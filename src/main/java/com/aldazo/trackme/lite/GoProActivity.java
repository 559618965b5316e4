/*
 * Upgrade screen whose button starts the in-app purchase and which closes itself once the purchase
 * succeeds. The price text is replaced by the cached price when one is stored. The buy button is
 * hidden for users who are already Pro. getActivity and getContext hand this activity to the
 * billing code.
 */
package com.aldazo.trackme.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldazo.trackme.lite.billing.InApp;
import com.aldazo.trackme.lite.billing.OnInAppListener;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.Utils;

public class GoProActivity extends SuperActivity implements OnInAppListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gopro);
		
		findViewById(R.id.btn_goPRO).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InApp.iniciaCompra(GoProActivity.this, App.getMyString(R.string.in_app_go_pro), false);
			}
		});
		
		// Cached price under a fixed DB key; when Utils.isEmptyDB says it is empty, the layout's
		// own price text stays.
		String preco = App.DB().getValue("InAppin_app_go_proPreco");
		if (!Utils.isEmptyDB(preco))
			((TextView)findViewById(R.id.txt_preco)).setText(preco);
		findViewById(R.id.ll_goProButton).setVisibility(Definicoes.IsPro()?View.GONE : View.VISIBLE);
		
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public void onInAppComplete(boolean sucesso) {
		// A failed or cancelled purchase leaves the screen open.
		if (sucesso)
			finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 159753 go to InApp.activityResult; all other results take the
		// default path.
		if (requestCode == 159753)
			InApp.activityResult(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

}
