// Stand-in for the Skobbler map SDK's SKMapSurfaceListener (com.skobbler.ngx.map), written from the
// methods OSMapsFragment and PercursoDadosFragment implement. The renderer stand-in raises only
// onSurfaceCreated (see SKMapSurfaceView.onResume); there are no touches or map events to report.
package com.skobbler.ngx.map;

public interface SKMapSurfaceListener {

	void onSurfaceCreated();

	void onAnnotationSelected(SKAnnotation annotation);

	void onCustomPOISelected(SKMapCustomPOI customPoi);

	void onMapPOISelected(SKMapPOI mapPoi);

	void onPOIClusterSelected(SKPOICluster cluster);

	void onSingleTap(SKScreenPoint point);

	void onDoubleTap(SKScreenPoint point);

	void onLongPress(SKScreenPoint point);

	void onMapActionDown(SKScreenPoint point);

	void onMapActionUp(SKScreenPoint point);

	void onActionPan();

	void onActionZoom();

	void onRotateMap();

	void onCompassSelected();

	void onCurrentPositionSelected();

	void onObjectSelected(int id);

	void onInternationalisationCalled(int result);

	void onInternetConnectionNeeded();

	void onScreenOrientationChanged();

	void onMapRegionChanged(SKCoordinateRegion region);

	void onMapRegionChangeStarted(SKCoordinateRegion region);

	void onMapRegionChangeEnded(SKCoordinateRegion region);

	void onOffportRequestCompleted(int requestId);
}
