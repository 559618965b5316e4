package com.aldazo.trackme.lite.mapas;

import android.util.Xml;

import com.aldazo.trackme.lite.utils.AcessoExterno;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the offline map catalogue at a URL:
 * <pre>
 * &lt;maps&gt;
 *   &lt;version&gt;N&lt;/version&gt;
 *   &lt;package code="PT" type="country" name="Portugal" size="123"/&gt;
 *   &lt;package code="PT-LIS" type="region" parent="PT" name="Lisboa" size="45"/&gt;
 * &lt;/maps&gt;
 * </pre>
 * An entry without a parent attribute is a top-level one.
 */
public class MapDataParser {

	private final String url;
	private final Map<String, DownloadPackage> packageMap = new LinkedHashMap<String, DownloadPackage>();

	public MapDataParser(String url) {
		this.url = url;
	}

	/**
	 * Downloads and parses the catalogue. A connection failure, an HTTP error or bad XML throws.
	 */
	public void parse() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(AcessoExterno.downloadTextGet(url)));
		for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
			if (ev == XmlPullParser.START_TAG && parser.getName().equals("package")) {
				String code = parser.getAttributeValue(null, "code");
				packageMap.put(code, new DownloadPackage(
						code,
						parser.getAttributeValue(null, "parent"),
						parser.getAttributeValue(null, "name"),
						Long.parseLong(parser.getAttributeValue(null, "size")),
						parser.getAttributeValue(null, "type")));
			}
		}
	}

	/** The parsed entries by code, in catalogue order. */
	public Map<String, DownloadPackage> getPackageMap() {
		return packageMap;
	}
}
