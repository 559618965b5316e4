// Stand-in for the Skobbler map SDK's SKMaps (com.skobbler.ngx), written from the app's calls: the
// SDK singleton, holding the map resources folder it was initialised with (the package manager
// stand-in installs packages under it) and the connectivity mode the screens set.
package com.skobbler.ngx;

public class SKMaps {

	private static final SKMaps instance = new SKMaps();

	private String mapResourcesPath;
	private byte connectivityMode;

	public static SKMaps getInstance() {
		return instance;
	}

	public void initializeSKMaps(String mapResourcesPath) {
		this.mapResourcesPath = mapResourcesPath;
	}

	public String getMapResourcesPath() {
		if (mapResourcesPath == null)
			throw new IllegalStateException("SKMaps not initialised");
		return mapResourcesPath;
	}

	/**
	 * The mode is only stored, and nothing in this stub reads it, while in the Skobbler SDK it
	 * decides whether map data may be fetched online.
	 */
	public void setConnectivityMode(byte connectivityMode) {
		this.connectivityMode = connectivityMode;
	}
}
