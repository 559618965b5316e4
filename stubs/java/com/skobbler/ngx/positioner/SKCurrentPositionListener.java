// Stand-in for the Skobbler map SDK's SKCurrentPositionListener (com.skobbler.ngx.positioner),
// written from the method OSMapsFragment implements.
package com.skobbler.ngx.positioner;

public interface SKCurrentPositionListener {

	void onCurrentPositionUpdate(SKPosition currentPosition);
}
