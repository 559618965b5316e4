package com.aldazo.trackme.lite.mapas;

/**
 * One entry of the offline map catalogue: a package's code, its parent's code (null for a
 * top-level entry), name, size in bytes and type ("continent", "country", "region").
 */
public class DownloadPackage {

	private final String code;
	private final String parentCode;
	private final String name;
	private final long size;
	private final String type;

	public DownloadPackage(String code, String parentCode, String name, long size, String type) {
		this.code = code;
		this.parentCode = parentCode;
		this.name = name;
		this.size = size;
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}
}
