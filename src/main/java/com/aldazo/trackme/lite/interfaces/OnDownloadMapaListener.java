/*
 * Callbacks for map download progress (downloaded so far against total), completion and error.
 */
package com.aldazo.trackme.lite.interfaces;

public interface OnDownloadMapaListener
{
	void onUpdateProgresso(long download, long total);
	void onDownloadFinalizado();
	void onDownloadError();

}
