// Stand-in for the Skobbler map SDK's SKPackageManager (com.skobbler.ngx.packages), written from
// the app's calls. Installed packages are the files in the install folder
// <SKMaps map resources path>/Maps/packages: a package is installed when its code.skm is there,
// and its size is that of its four files (code.skm, .txg, .ngi, .ngi.dat).
// URLs point at the map-server stand-in (stubs.mapserver.MapServer), whose base URL is the system
// property trackme.mapserver.url (default http://localhost:8091). The stand-in knows no map
// version, so package URLs carry version 0 ("v1/0/"), which DownloadMap rewrites to the version
// the server holds; the name-browser files are named as one .zip, which DownloadMap turns into the
// .ngi and .ngi.dat URLs.
package com.skobbler.ngx.packages;

import com.skobbler.ngx.SKMaps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SKPackageManager {

	public static final String MAP_SERVER_URL_PROPERTY = "trackme.mapserver.url";
	static final String[] EXTENSIONS = { ".skm", ".txg", ".ngi", ".ngi.dat" };

	private static final SKPackageManager instance = new SKPackageManager();

	public static SKPackageManager getInstance() {
		return instance;
	}

	private static String baseUrl() {
		return System.getProperty(MAP_SERVER_URL_PROPERTY, "http://localhost:8091");
	}

	private File installFolder() {
		return new File(SKMaps.getInstance().getMapResourcesPath(), "Maps/packages");
	}

	public synchronized SKPackage[] getInstalledPackages() {
		List<SKPackage> packages = new ArrayList<>();
		String[] names = installFolder().list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names)
				if (name.endsWith(".skm")) {
					String code = name.substring(0, name.length() - ".skm".length());
					long size = 0;
					for (String ext : EXTENSIONS)
						size += new File(installFolder(), code + ext).length();
					packages.add(new SKPackage(code, size));
				}
		}
		return packages.toArray(new SKPackage[0]);
	}

	/**
	 * Moves code.skm, .txg, .ngi and .ngi.dat from path into the install folder. Returns 0, or 1
	 * (nothing moved) when one of them is missing, 2 when a move fails.
	 */
	public synchronized int addOfflinePackage(String path, String code) {
		for (String ext : EXTENSIONS)
			if (!new File(path, code + ext).isFile())
				return 1;
		File folder = installFolder();
		folder.mkdirs();
		try {
			for (String ext : EXTENSIONS)
				Files.move(new File(path, code + ext).toPath(), new File(folder, code + ext).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return 2;
		}
		return 0;
	}

	/** Removes the package's files; true when it was installed. */
	public synchronized boolean deleteOfflinePackage(String code) {
		boolean installed = new File(installFolder(), code + ".skm").isFile();
		for (String ext : EXTENSIONS)
			new File(installFolder(), code + ext).delete();
		return installed;
	}

	public String getMapsXMLPathForCurrentVersion() {
		return baseUrl() + "/maps.xml";
	}

	public SKPackageURLInfo getURLInfoForPackageWithCode(String code) {
		String packages = baseUrl() + "/v1/0/packages/" + code;
		return new SKPackageURLInfo(packages + ".skm", packages + ".txg", packages + ".zip");
	}
}
