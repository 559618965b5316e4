// Stand-in for the Skobbler map SDK's SKAnnotation (com.skobbler.ngx.map), written from the app's
// calls: a marker with a location, a unique id and an annotation type.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

	private SKCoordinate location;
	private int uniqueID;
	private int annotationType;

	public SKCoordinate getLocation() {
		return location;
	}

	public void setLocation(SKCoordinate location) {
		this.location = location;
	}

	public int getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	public int getAnnotationType() {
		return annotationType;
	}

	public void setAnnotationType(int annotationType) {
		this.annotationType = annotationType;
	}
}
