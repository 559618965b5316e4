// Stand-in for the Skobbler map SDK's SKPackage (com.skobbler.ngx.packages), written from the app's
// calls: an installed offline map package, by name (its code) and size in bytes.
package com.skobbler.ngx.packages;

public class SKPackage {

	private final String name;
	private final long size;

	SKPackage(String name, long size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
