/*
 * Downloads the four files of one offline map package in turn, each on a new background thread,
 * and then registers them with SKPackageManager. The constructor builds the URL and extension
 * lists and starts the first download. When a download ends, updateOnFinishDownload either starts
 * the next index or, after the last, adds the package and tells the listener of success or error.
 * Every listener call runs on a download thread.
 */
package com.aldazo.trackme.lite.mapas;

import android.util.Log;

import com.aldazo.trackme.lite.interfaces.OnDownloadMapaListener;
import com.aldazo.trackme.lite.objectos.Mapa;
import com.aldazo.trackme.lite.utils.DefinicoesMapa;
import com.skobbler.ngx.packages.SKPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadMap {

	private static final int NO_BYTES_INTO_ONE_MB = 1048576;
	
	private OnDownloadMapaListener mListener;
	private Mapa dowloadPackage;
	/**
	 * Static, so all instances share it; each constructor sets it again.
	 */
	private static String packagesPath;
	private List<String> downloadResourceUrls;
	private List<String> downloadResourceExtensions;
	/**
	 * Position in the two parallel lists of the file now downloading; the download thread reads it
	 * to decide whether to report progress.
	 */
	private int downloadResourceIndex;
	
	public DownloadMap(Mapa nMapa,OnDownloadMapaListener nListener){
		
		mListener = nListener;
		packagesPath=DefinicoesMapa.getMapResourcesDirPath()+"/Maps/downloads/";
		dowloadPackage = nMapa;
		prepareDownloadResources();
		// The download begins at once, so the listener must be ready before the constructor
		// returns.
		downloadResource(downloadResourceUrls.get(0),downloadResourceExtensions.get(0));
	}
	
	/**
	 * Fills two parallel lists of equal length in download order: map .skm, textures .txg, then
	 * .ngi and .ngi.dat. Each URL comes from SKPackageManager for the package code, with the path
	 * segment "v1/0/" rewritten to a fixed one.
	 */
	private void prepareDownloadResources() {
		
		downloadResourceUrls = new ArrayList<String>();
		downloadResourceExtensions = new ArrayList<String>();
		downloadResourceIndex = 0;		
		// mapa		
		downloadResourceUrls.add(SKPackageManager.getInstance().getURLInfoForPackageWithCode(dowloadPackage.Codigo).getMapURL().replace("v1/0/", "v1/20140320/"));
		downloadResourceExtensions.add(".skm");	
		// texturas
		downloadResourceUrls.add(SKPackageManager.getInstance().getURLInfoForPackageWithCode(dowloadPackage.Codigo).getTexturesURL().replace("v1/0/", "v1/20140320/"));	
		downloadResourceExtensions.add(".txg");
		// nb		
		String nbFilesZipUrl = SKPackageManager.getInstance().getURLInfoForPackageWithCode(dowloadPackage.Codigo).getNameBrowserFilesURL().replace("v1/0/", "v1/20140320/");		
		// The two name browser files come from the zip URL by replacing its first ".zip", e.g.
		// ".../x.zip" gives ".../x.ngi" and ".../x.ngi.dat".
		downloadResourceUrls.add(nbFilesZipUrl.replaceFirst("\\.zip", ".ngi"));
		downloadResourceExtensions.add(".ngi");	
		downloadResourceUrls.add(nbFilesZipUrl.replaceFirst("\\.zip", ".ngi.dat"));
		downloadResourceExtensions.add(".ngi.dat");		
	}
	
	private void downloadResource(final String url,final String extension) {
		Thread downloadThread = new Thread() {			
			private long lastProgressUpdateTime = System.currentTimeMillis();
			
			@Override
			public void run() {
				super.run();
				
				HttpGet request = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(request);
					// An error status, such as not found, ends in onDownloadError before anything is
					// written.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					InputStream responseStream = response.getEntity().getContent();
					if (!new File(packagesPath).exists()) {
						new File(packagesPath).mkdirs();
					}
					// Named as package code plus extension inside the downloads folder, the folder
					// later passed to addOfflinePackage.
					RandomAccessFile localFile = new RandomAccessFile(packagesPath + dowloadPackage.Codigo + extension, "rw");
					// The server sends the whole file, so whatever an earlier download left in the
					// file is cut away first.
					long downloadedSize = 0;
					localFile.setLength(downloadedSize);
					byte[] data = new byte[NO_BYTES_INTO_ONE_MB];
					int readCount = 0;
					while (true) {
						// With a null stream readCount stays 0, so the loop ends at once and
						// leaves an empty file.
						if (responseStream != null) {
							readCount = responseStream.read(data, 0, data.length);
						}
						if (readCount <= 0) {
							break;
						}
						downloadedSize += readCount;
						localFile.write(data, 0, readCount);
						if (downloadResourceExtensions.get(downloadResourceIndex).equals(".skm")) {
							// we report progress only for map file
							long now = System.currentTimeMillis();
							// At most about one update every 100 ms. The total comes from
							// Mapa.Size; a non-numeric value throws and ends in onDownloadError.
							if (now - lastProgressUpdateTime > 100) {
								// report progress 
								// not very precise, but enough for progress indicator (usually 0% .. 100%)
								updateDownloadProgress(downloadedSize, Long.parseLong(dowloadPackage.Size));
								lastProgressUpdateTime = now;	
							}
						}
					}
					localFile.close();
					updateOnFinishDownload();
				} catch (Exception e) {
					e.printStackTrace();
					if (mListener != null) {
						mListener.onDownloadError();
					}
				}
			}
		};
		downloadThread.start();
	}
	
	private void updateDownloadProgress(long nrBytesDownloaded, long sizeOfMap) {
		if (mListener != null) {
			mListener.onUpdateProgresso(nrBytesDownloaded, sizeOfMap);
		}
	}

	private void updateOnFinishDownload() {
		
		// Reports 1 of 1, a full bar, after every file.
		updateDownloadProgress(1, 1);
		
		// With four resources the last index is 3; earlier indexes start the next download from
		// this thread.
		if (downloadResourceIndex >= downloadResourceUrls.size() - 1) {
			
			final int result = SKPackageManager.getInstance().addOfflinePackage(packagesPath, dowloadPackage.Codigo);
			Log.e("RES","R: "+result);
			if (mListener != null) {				
				// Only a result of 0 from addOfflinePackage counts as success.
				if (result == 0) {
					mListener.onDownloadFinalizado();	
				} else {
					mListener.onDownloadError();
				}						
			}
		} else {
			downloadResourceIndex ++;
			downloadResource(
					downloadResourceUrls.get(downloadResourceIndex), 
					downloadResourceExtensions.get(downloadResourceIndex));
		}	
	}
}
