/*
 * Opens a finished route's map tab and checks what both maps draw. On the Google map that means
 * the polyline in the saved colour and width, the start, end, POI and photo markers, the satellite
 * switch and following a new fix. On the offline map it means the polyline and annotations. The
 * test also checks that the offline map's network updates stop on pause, and that leaving the
 * screen while its points still load raises nothing later. The route and the line settings are
 * stored before the app starts.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPolyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

/** A finished route's map tab, on the Google map and on the offline map. */
@RunWith(RobolectricTestRunner.class)
public class MapaPercursoTest {

	@Test
	public void mapTabDrawsTheRouteAndSwitchesMaps() throws Exception {
		int id = RoutesTest.inicia();
		App.DB().updateRotaCoordenada(Host.ponto(38.70, -9.10, 50), 0);
		App.DB().updateRotaCoordenada(Host.ponto(38.71, -9.11, 50), 1500);
		App.DB().insertPOI(id, "Fonte", Host.ponto(38.71, -9.11, 50));
		App.DB().updateRotaCoordenada(Host.ponto(38.72, -9.12, 50), 3000);
		App.DB().insertFoto(id, "file:///foto.jpg", Host.ponto(38.72, -9.12, 50));
		App.DB().finalizaRota(null);
		// The colour is stored as the decimal text of its int, the same way the picker saves it.
		Definicoes.setMapaCorLinha("" + Color.RED);
		// The width is stored as text, and the polyline is expected at the dp value derived from
		// it.
		Definicoes.setMapaEspessuraLinha("5");

		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_verPercursos).performClick();
		ListaActivity l = Host.next(a);
		((LinearLayout) l.findViewById(R.id.ll_lista_percursos)).getChildAt(0).performClick();
		PercursoActivity p = Host.next(l);
		p.findViewById(R.id.btn_mapaPercurso).performClick();
		GoogleMap g = ((MapFragment) p.getFragmentManager().findFragmentByTag("GMapaFragment")).getMap();
		// The map retries every 500 ms while the route's points load on another thread: the clock moves on at each try.
		Host.espera(() -> {
			// Each try advances the paused clock by 500 ms so the map's delayed retries run; a
			// plain idle would never reach them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return !g.getPolylines().isEmpty();
		});

		Polyline linha = g.getPolylines().get(0);
		LatLng a1 = new LatLng(38.70, -9.10), b = new LatLng(38.71, -9.11), c = new LatLng(38.72, -9.12);
		// All three fixes, in the order they were stored.
		assertEquals(Arrays.asList(a1, b, c), linha.getPoints());
		assertEquals(Color.RED, linha.getColor());
		// Compared with zero tolerance to the dp value from Definicoes.
		assertEquals(Definicoes.getMapaEspessuraLinhaDp(), linha.getWidth(), 0);
		// Four markers: start, end, the POI and the photo.
		assertEquals(4, g.getMarkers().size());
		// The start marker has an empty title, and index 1 holds the end marker at the last fix.
		assertEquals(a1, marker(g, "").getPosition());
		assertEquals(c, g.getMarkers().get(1).getPosition());
		assertEquals(b, marker(g, "Fonte").getPosition());
		// The photo marker's title is its file URI, and its snippet marks it as a photo.
		assertEquals("foto", marker(g, "file:///foto.jpg").getSnippet());

		p.findViewById(R.id.btn_mapaSatelite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, g.getMapType());

		ImageView local = p.findViewById(R.id.btn_mapLocation);
		local.performClick();
		// The active drawable shows that following the location is on.
		assertEquals(R.drawable.style_btn_map_location_active, shadowOf(local.getDrawable()).getCreatedFromResId());
		Host.fix(38.73, -9.13, 0);
		// The camera moves to the new fix, which Host.fix dates a minute later so that it is not
		// dropped.
		assertEquals(new LatLng(38.73, -9.13), g.getCameraPosition().target);

		p.findViewById(R.id.btn_mapaOSM).performClick();
		// Idling completes the fragment transaction that swaps the maps.
		Host.idle();
		Fragment osm = p.getFragmentManager().findFragmentByTag("OMapaFragment");
		assertTrue(osm.isVisible());
		assertFalse(p.getFragmentManager().findFragmentByTag("GMapaFragment").isVisible());
		SKMapSurfaceView s = ((SKMapViewHolder) osm.getView().findViewById(R.id.mv_mapa_osm)).getMapSurfaceView();
		SKPolyline sl = s.getPolylines().iterator().next();
		// The offline map has the same three nodes, starting at the first fix.
		assertEquals(3, sl.getNodes().size());
		assertEquals(38.70, sl.getNodes().get(0).getLatitude(), 1e-9);
		assertEquals(4, s.getAnnotations().size());

		// The offline map's position updates stop while the screen is paused.
		ShadowLocationManager lm = shadowOf((LocationManager) p.getSystemService(Context.LOCATION_SERVICE));
		// Counted rather than fixed, since other listeners may also be registered for the network
		// provider.
		int ativos = lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size();
		Host.controller(p).pause();
		// Pausing removes exactly one listener, and resuming adds it back.
		assertEquals(ativos - 1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		Host.controller(p).resume();
		assertEquals(ativos, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

		// Left while its points still load, the route's maps stop waiting for them.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		((LinearLayout) l.findViewById(R.id.ll_lista_percursos)).getChildAt(0).performClick();
		// The same row opens a second route screen, which is torn down at once while its points
		// are still pending.
		Host.controller(Host.next(l)).pause().stop().destroy();
		// One second of looper time runs any retries still posted; the test passes only if none of
		// them fails after destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Finds a marker by its exact title; a missing title fails the test.
	 */
	private static Marker marker(GoogleMap g, String titulo) {
		for (Marker m : g.getMarkers())
			if (titulo.equals(m.getTitle()))
				return m;
		throw new AssertionError("no marker " + titulo);
	}
}
