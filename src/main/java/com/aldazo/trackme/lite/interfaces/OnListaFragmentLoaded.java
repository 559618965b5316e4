/*
 * Callback fired when the list fragment has loaded, receiving its tag.
 */
package com.aldazo.trackme.lite.interfaces;

public interface OnListaFragmentLoaded {
	public void onListaFragmentLoaded(String TAG);
}
