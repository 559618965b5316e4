/*
 * Callback fired when the route fragment has loaded, receiving its tag.
 */
package com.aldazo.trackme.lite.interfaces;

public interface OnPercursoFragmentLoaded {
	public void onPercursoFragmentLoaded(String TAG);
}
