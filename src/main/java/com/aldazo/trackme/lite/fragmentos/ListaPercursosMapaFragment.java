/*
 * Keeps a Google map fragment and an OSM map fragment in one container and lets three buttons
 * switch between Google normal, Google satellite and the offline map. setUpEcra wires the buttons
 * and restores the saved map type through trocaMapaAtual, which adds both fragments on its first
 * call and afterwards hides or shows them, handing map state across when the choice moves to or
 * from offline. When a child map reports it has loaded, onMapLoaded gives it the current type and
 * the activity's routes.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldazo.trackme.lite.ListaActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.SuperListaFragment;
import com.aldazo.trackme.lite.interfaces.MapaFragmentInterface;
import com.aldazo.trackme.lite.interfaces.OnListaFragmentLoaded;
import com.aldazo.trackme.lite.interfaces.OnMapLoadedListener;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.google.android.gms.maps.GoogleMap;

public class ListaPercursosMapaFragment extends SuperListaFragment implements OnMapLoadedListener{
	/**
	 * -1 means the child fragments have not been added yet; trocaMapaAtual checks for it to create
	 * both fragments once.
	 */
	private int mapaAtual = -1;
	private GoogleMapsFragment gmaps_frag;
	private OSMapsFragment osmaps_frag;
	
	public ListaPercursosMapaFragment() {
		super();
	}
	
	public ListaPercursosMapaFragment(OnListaFragmentLoaded nListener) {
		super(nListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mapa_global, container, false);
		return view;
	}
	
	@Override
	public String getNome() {
		return FRAGMENT_MAPA;
	}
	
	@Override
	public void setUpEcra() {
		// With no view the buttons cannot be found, so nothing is wired and no map fragment is
		// added.
		if (this.getView() != null){
			this.getView().findViewById(R.id.btn_mapaNormal).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					trocaMapaAtual(GoogleMap.MAP_TYPE_NORMAL);
				}
			});
			this.getView().findViewById(R.id.btn_mapaSatelite).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					trocaMapaAtual(GoogleMap.MAP_TYPE_SATELLITE);
				}
			});
			this.getView().findViewById(R.id.btn_mapaOSM).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					trocaMapaAtual(Definicoes.MAPA_OFFLINE);
				}
			});
			
			getView().findViewById(R.id.btn_mapLocation).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each child map is tried in its own try, so a missing or failing fragment
					// does not stop the other from centring.
					try {
						((MapaFragmentInterface) getFragmentManager().findFragmentByTag(MapaFragmentInterface.MAPA_GOOGLE)).LocalizacaoBtn_click(v, true);
					}catch (Exception e){}
					
					try {
						((MapaFragmentInterface) getFragmentManager().findFragmentByTag(MapaFragmentInterface.MAPA_OSM)).LocalizacaoBtn_click(v, true);
					}catch (Exception e){}
				}
			});
			
			// The saved type is held as a string, so it is parsed back to the int that
			// trocaMapaAtual compares against.
			trocaMapaAtual(Integer.parseInt(Definicoes.getMapaTipo()));
		}
	}
	
	@Override
	public void carregaDados() {
		// Routes go to both maps, so switching later needs no reload.
		carregaDados(MapaFragmentInterface.MAPA_GOOGLE);
		carregaDados(MapaFragmentInterface.MAPA_OSM);
	}
	
	public void carregaDados(String nome) {
		// Any failure, such as a fragment not yet added under this tag, is silently ignored.
		try {
			MapaFragmentInterface mfi = (MapaFragmentInterface)getFragmentManager().findFragmentByTag(nome);
			mfi.adicionaRotas(((ListaActivity)getActivity()).getRotas());
			mfi.LocalizacaoBtn_click(getView().findViewById(R.id.btn_mapLocation), false);
		}catch (Exception e){}
	}
	
	private void trocaMapaAtual(int novoMapa) {
		if (novoMapa != mapaAtual) {
			FragmentTransaction ft;
			
			// Both fragments are added in the same transaction, with the one not chosen hidden, so
			// later switches only toggle visibility.
			if (mapaAtual == -1) {
				gmaps_frag = new GoogleMapsFragment(this);
				osmaps_frag = new OSMapsFragment(this);
				
				ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
				ft.add(R.id.fl_mapa_global, gmaps_frag, MapaFragmentInterface.MAPA_GOOGLE);
				ft.add(R.id.fl_mapa_global, osmaps_frag, MapaFragmentInterface.MAPA_OSM);
				
				if (novoMapa == Definicoes.MAPA_OFFLINE) {
					ft.hide(gmaps_frag);
				}else {
					ft.hide(osmaps_frag);
					gmaps_frag.setTipoMapa(novoMapa);
				}
				ft.commit();
			}
			
			// A show/hide transaction runs only when the choice crosses the offline boundary;
			// normal to satellite just retypes the Google map, while normal to offline hides
			// Google, shows OSM and copies Google's state into OSM.
			if (novoMapa == Definicoes.MAPA_OFFLINE && mapaAtual != Definicoes.MAPA_OFFLINE || novoMapa != Definicoes.MAPA_OFFLINE && mapaAtual == Definicoes.MAPA_OFFLINE) {
				ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
				if (novoMapa == Definicoes.MAPA_OFFLINE) {
					ft.hide(gmaps_frag);
					ft.show(osmaps_frag);
					osmaps_frag.setEstado(gmaps_frag);
				}else {
					ft.hide(osmaps_frag);
					ft.show(gmaps_frag);
					gmaps_frag.setTipoMapa(novoMapa);
					gmaps_frag.setEstado(osmaps_frag);
				}
				ft.commit();
			}else if (novoMapa != mapaAtual) {
				gmaps_frag.setTipoMapa(novoMapa);
			}
			
			mapaAtual = novoMapa;
			
			// Stored so the next setUpEcra call restores this choice.
			Definicoes.setMapaTipo(""+mapaAtual);
			
			// The button for the active type is disabled, which also blocks a repeat switch to it.
			getView().findViewById(R.id.btn_mapaNormal).setEnabled(novoMapa != GoogleMap.MAP_TYPE_NORMAL);
			getView().findViewById(R.id.btn_mapaSatelite).setEnabled(novoMapa != GoogleMap.MAP_TYPE_SATELLITE);
			getView().findViewById(R.id.btn_mapaOSM).setEnabled(novoMapa != Definicoes.MAPA_OFFLINE);
		}
	}
	
	synchronized private void setUpMapa(String mapa) {
		MapaFragmentInterface mfi = (MapaFragmentInterface)getFragmentManager().findFragmentByTag(mapa);
		// Uses mapaAtual so a map that finishes loading after a switch still gets the current
		// type.
		mfi.setTipoMapa(mapaAtual);
		mfi.setUpMapa();
	}

	@Override
	public void onMapLoaded(String mapa) {
		// The map is set up before its routes are loaded; errors are ignored.
		try {			
			setUpMapa(mapa);
			carregaDados(mapa);
		}catch (Exception e){}
	}
}
