// Stand-in for the URL set the Skobbler map SDK's SKPackageManager.getURLInfoForPackageWithCode
// gives (com.skobbler.ngx.packages), written from DownloadMap's calls: where a package's map,
// textures and name-browser files are downloaded from.
package com.skobbler.ngx.packages;

public class SKPackageURLInfo {

	private final String mapURL, texturesURL, nameBrowserFilesURL;

	SKPackageURLInfo(String mapURL, String texturesURL, String nameBrowserFilesURL) {
		this.mapURL = mapURL;
		this.texturesURL = texturesURL;
		this.nameBrowserFilesURL = nameBrowserFilesURL;
	}

	public String getMapURL() {
		return mapURL;
	}

	public String getTexturesURL() {
		return texturesURL;
	}

	public String getNameBrowserFilesURL() {
		return nameBrowserFilesURL;
	}
}
