/*
 * Contract for a map fragment that can be backed by either of two implementations, named by the
 * tag constants below. It covers setting up the map, its type and its line, and following the
 * user's location. It also covers adding and removing coordinates, routes, points of interest and
 * photos, and reading back the map's centre coordinates, zoom and direction.
 */
package com.aldazo.trackme.lite.interfaces;

import android.view.View;

import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;

import java.util.ArrayList;

public interface MapaFragmentInterface
{
	/**
	 * Tag strings identifying the two map fragment implementations.
	 */
	String MAPA_OSM = "OMapaFragment" ;
	String MAPA_GOOGLE = "GMapaFragment" ;

	void setUpMapa();
	void setTipoMapa(int tipoMapa);
	void setUpLinha();
	void LocalizacaoBtn_click(View view, boolean goToLocation);
	boolean isSeguindoUtilizador();
	void zoomInPOI();
	void setEstado(MapaFragmentInterface mapaFragment);
	void adicionaCoordenada(WMLatLng mLatLng);
	void adicionaCoordenadas(ArrayList<WMLatLng> mLista);
	void adicionaRotas(ArrayList<Rota> mLista);
	void adicionaPOIs(ArrayList<POI> mLista);
	void adicionaPOI(POI pontoInteresse);
	void removePOI(POI pontoInteresse);
	void adicionaFotos(ArrayList<Foto> mLista);
	void adicionaFoto(Foto foto);
	void removeFoto(Foto foto);
	WMLatLng getCoordenadasCentroMapa();
	double getZoomMapa();
	double getDirecaoMapa();
}
