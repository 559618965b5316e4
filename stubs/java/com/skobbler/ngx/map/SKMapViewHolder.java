// Stand-in for the Skobbler map SDK's SKMapViewHolder (com.skobbler.ngx.map), written from the
// app's calls: a FrameLayout, inflated from layouts or made in code, holding the map surface view
// and its callout view.
package com.skobbler.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {

	private SKMapSurfaceView mapSurfaceView;
	private SKCalloutView calloutView;

	public SKMapViewHolder(Context context) {
		super(context);
		init(context);
	}

	public SKMapViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mapSurfaceView = new SKMapSurfaceView(context);
		addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		calloutView = new SKCalloutView(context);
		calloutView.setVisibility(View.GONE);
		addView(calloutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public SKMapSurfaceView getMapSurfaceView() {
		return mapSurfaceView;
	}

	public SKCalloutView getCalloutView() {
		return calloutView;
	}
}
