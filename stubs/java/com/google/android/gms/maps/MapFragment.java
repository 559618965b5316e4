// Stand-in for Google Play services MapFragment: a Fragment whose view is a plain View and whose
// GoogleMap (held in memory) exists from onCreateView on; getMap() is null before.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null)
			map = new GoogleMap(getActivity());
		// This stub returns an empty View, where the real fragment returns its rendered map.
		return new View(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (map != null)
			map.setMyLocationEnabled(false);
	}

	public final GoogleMap getMap() {
		return map;
	}
}
