/*
 * Checks the route list's map tab with two stored routes after the list screen is recreated. The
 * Google map gets one marker per route, the offline map gets one annotation per route keyed by
 * route ID, and tapping a marker opens that route's screen. The routes are stored in the database
 * before the app starts.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.Rota;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The route list's map tab, one start marker per route; a tapped marker opens its route. */
@RunWith(RobolectricTestRunner.class)
public class ListaMapaTest {

	@Test
	public void mapTabMarksEachRouteStartAndATapOpensTheRoute() throws Exception {
		Rota lisboa = rota(38.70, -9.10, 2);
		Rota porto = rota(41.15, -8.61, 1);

		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_verPercursos).performClick();
		// Turned, the screen holds its list and map once.
		ListaActivity l = Host.controller(Host.<ListaActivity>next(a)).recreate().get();
		// Two children, the list and the map; adding them again on recreation would raise the
		// count.
		assertEquals(2, ((ViewGroup) l.findViewById(R.id.fl_container_lista)).getChildCount());
		l.findViewById(R.id.btn_mapaPercursos).performClick();
		Host.idle();

		GoogleMap g = ((MapFragment) l.getFragmentManager().findFragmentByTag("GMapaFragment")).getMap();
		assertEquals(2, g.getMarkers().size());
		// Marker order is not fixed, so porto's marker is chosen by its title.
		Marker m = g.getMarkers().get(0).getTitle().equals(porto.Nome) ? g.getMarkers().get(0) : g.getMarkers().get(1);
		// porto's only fix is at 41.15, -8.61, and that is where its marker sits.
		assertEquals(new LatLng(41.15, -8.61), m.getPosition());
		Set<Integer> ids = new HashSet<>();
		// The annotation IDs go into a set, so their order does not matter.
		for (SKAnnotation s : ((SKMapViewHolder) l.getFragmentManager().findFragmentByTag("OMapaFragment").getView()
				.findViewById(R.id.mv_mapa_osm)).getMapSurfaceView().getAnnotations())
			ids.add(s.getUniqueID());
		assertEquals(new HashSet<>(java.util.Arrays.asList(lisboa.ID, porto.ID)), ids);

		// The click listener the app registered on the map is called directly with porto's marker.
		g.getOnMarkerClickListener().onMarkerClick(m);
		PercursoActivity p = Host.next(l);
		// The opened screen holds the tapped route.
		assertEquals(porto.ID, p.rotaAtual.ID);
	}

	private static Rota rota(double lat, double lon, int fixes) {
		RoutesTest.inicia();
		for (int i = 0; i < fixes; i++) {
			// Each further fix lies 0.01 further north with times 0, 1000, 2000 and so on, so the
			// route starts at the given point.
			App.DB().updateRotaCoordenada(Host.ponto(lat + i * 0.01, lon, 0), i * 1000);
		}
		// finalizaRota returns the finished Rota, whose Nome and ID the assertions use.
		return App.DB().finalizaRota(null);
	}
}
