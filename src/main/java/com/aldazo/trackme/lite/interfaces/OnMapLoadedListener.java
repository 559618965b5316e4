package com.aldazo.trackme.lite.interfaces;

//espera que o mapa tenha terminado de carregar para executar
public interface OnMapLoadedListener {
	/**
	 * TAG identifies which map fragment finished loading.
	 */
	public void onMapLoaded(String TAG);
}
