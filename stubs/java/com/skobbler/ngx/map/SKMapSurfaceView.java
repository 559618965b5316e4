// Stand-in for the Skobbler map SDK's SKMapSurfaceView (com.skobbler.ngx.map), written from the
// app's calls. The map renderer is not rebuilt: annotations, polylines, centre, zoom, heading, the
// last reported position, settings and listener are held in memory. onResume reports
// onSurfaceCreated to the listener (on the main thread) once the view is in a window.
// requestScreenshot + requestRender make, on another thread, a Bitmap of the view's size (at least
// 1x1, filled with the drawing-cache background colour) and then notify the threads waiting on
// this object.
package com.skobbler.ngx.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SKMapSurfaceView extends View {

	private final SKMapSettings mapSettings = new SKMapSettings();
	private SKMapSurfaceListener listener;
	private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
	private final Map<Integer, SKPolyline> polylines = new LinkedHashMap<>();
	private int nextOverlayId = 1;
	private SKCoordinate mapCenter = new SKCoordinate(0, 0);
	private float zoom = 5;
	private float heading;
	private SKPosition currentPosition;
	private boolean screenshotRequested;
	private Bitmap screenshot;

	public SKMapSurfaceView(Context context) {
		super(context);
	}

	public SKMapSettings getMapSettings() {
		return mapSettings;
	}

	public void setMapSurfaceListener(SKMapSurfaceListener listener) {
		this.listener = listener;
	}

	public void onResume() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && isAttachedToWindow())
					listener.onSurfaceCreated();
			}
		});
	}

	public void onPause() {
		// No render thread runs between renders, so there is nothing to stop.
	}

	public synchronized void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
		annotations.put(annotation.getUniqueID(), annotation);
	}

	public synchronized void deleteAnnotation(int uniqueID) {
		annotations.remove(uniqueID);
	}

	public synchronized void deleteAllAnnotationsAndCustomPOIs() {
		annotations.clear();
	}

	/** Returns the id that clearOverlay takes. */
	public synchronized int addPolyline(SKPolyline polyline) {
		int id = nextOverlayId++;
		polylines.put(id, polyline);
		return id;
	}

	public synchronized void clearOverlay(int id) {
		polylines.remove(id);
	}

	public synchronized void clearAllOverlays() {
		polylines.clear();
	}

	/** What the map shows, for tests. */
	public synchronized Collection<SKAnnotation> getAnnotations() {
		return Collections.unmodifiableCollection(new ArrayList<>(annotations.values()));
	}

	/** What the map shows, for tests. */
	public synchronized Collection<SKPolyline> getPolylines() {
		return Collections.unmodifiableCollection(new ArrayList<>(polylines.values()));
	}

	public SKCoordinate getMapCenter() {
		return mapCenter;
	}

	public void centerMapOnPosition(SKCoordinate coordinate) {
		mapCenter = coordinate;
	}

	/**
	 * The durationMs argument is ignored and the centre jumps at once, while the SDK moves the map
	 * smoothly over that time.
	 */
	public void centerMapOnPositionSmooth(SKCoordinate coordinate, int durationMs) {
		mapCenter = coordinate;
	}

	public void centerMapOnCurrentPosition() {
		if (currentPosition != null)
			mapCenter = currentPosition.getCoordinate();
	}

	/** Centres on the box and zooms so that its larger side (in degrees) fits the world's 360. */
	public void fitBoundingBox(SKBoundingBox box, int paddingX, int paddingY) {
		mapCenter = new SKCoordinate((box.topLeftLongitude + box.bottomRightLongitude) / 2,
				(box.topLeftLatitude + box.bottomRightLatitude) / 2);
		double span = Math.max(Math.abs(box.bottomRightLongitude - box.topLeftLongitude),
				Math.abs(box.topLeftLatitude - box.bottomRightLatitude));
		// The zoom ignores paddingX, paddingY and the view's size, unlike the SDK, which fits the
		// box inside the padded view. A larger side of 0.5 degrees gives log2(720), about 9.5, and
		// a box of a single point gives 17.
		zoom = span <= 0 ? 17 : (float) Math.max(1, Math.min(17, Math.log(360 / span) / Math.log(2)));
	}

	public float getZoomLevel() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getMapBearing() {
		return heading;
	}

	public void setMapHeading(float heading, boolean animated) {
		this.heading = heading;
	}

	/** Keeps the fix; a following map is centred on it, and with heading turned to its bearing. */
	public void reportNewGPSPosition(SKPosition position) {
		currentPosition = position;
		SKMapSettings.SKMapFollowerMode mode = mapSettings.getFollowerMode();
		if (mode != SKMapSettings.SKMapFollowerMode.NONE)
			mapCenter = position.getCoordinate();
		if (mode == SKMapSettings.SKMapFollowerMode.POSITION_PLUS_HEADING)
			heading = (float) position.getHeading();
	}

	public synchronized void requestScreenshot() {
		screenshotRequested = true;
	}

	public void requestRender() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (SKMapSurfaceView.this) {
					if (screenshotRequested) {
						Bitmap bmp = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
								Bitmap.Config.ARGB_8888);
						bmp.eraseColor(getDrawingCacheBackgroundColor());
						screenshot = bmp;
						screenshotRequested = false;
					}
					SKMapSurfaceView.this.notifyAll();
				}
			}
		}, "SKMapSurfaceView render").start();
	}

	public synchronized Bitmap getScreenshot() {
		return screenshot;
	}
}
