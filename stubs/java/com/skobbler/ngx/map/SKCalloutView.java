// Stand-in for the Skobbler map SDK's SKCalloutView (com.skobbler.ngx.map), written from the app's
// calls: the pop-up balloon of SKMapViewHolder, showing the app's own view; showAtLocation makes it
// visible and keeps the location.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

	private SKCoordinate location;

	public SKCalloutView(Context context) {
		super(context);
	}

	public void setCustomView(View view) {
		removeAllViews();
		addView(view);
	}

	public void showAtLocation(SKCoordinate location, boolean animated) {
		// The view is not placed over this map point and animated is ignored, unlike the SDK,
		// whose callout is drawn at that location.
		this.location = location;
		setVisibility(VISIBLE);
	}
}
