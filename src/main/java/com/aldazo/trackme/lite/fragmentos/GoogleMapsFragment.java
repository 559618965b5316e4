/*
 * Draws a recorded path with start and end markers, plus POI, photo and route markers, on a Google
 * map, and reports its camera state to other map implementations. Coordinates arrive one at a time
 * through adicionaCoordenada or as a batch through adicionaCoordenadas. The first coordinate
 * creates the polyline and the start marker, and later ones extend the polyline. The batch loaders
 * for coordinates, POIs and photos re-post themselves every 500 ms through a Handler while the map
 * or its layout is not ready. adicionaRotas switches to a global mode in which clicking a route's
 * start marker opens that route, and setEstado copies the camera and follow state from another map
 * fragment.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;

import com.aldazo.trackme.lite.ListaActivity;
import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.interfaces.MapaFragmentInterface;
import com.aldazo.trackme.lite.interfaces.OnMapLoadedListener;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleMapsFragment extends MapFragment implements MapaFragmentInterface, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * The single path polyline. It is null until the first coordinate arrives and is reset to null
	 * by a batch load, so the next coordinate recreates it together with a start marker.
	 */
	Polyline linhaMapa;
	
	/**
	 * While true, every location update from the map animates the camera to the user.
	 * LocalizacaoBtn_click toggles it, and setEstado can only set it to true.
	 */
	boolean isSeguindoUtilizador = false;
	/**
	 * Set by adicionaRotas; onMarkerClick treats route markers as clickable only while this is
	 * true.
	 */
	boolean isModoGlobal = false;
	
	/**
	 * Each marker is created at most once, because adicionaPontoInicio and adicionaPontoFim do
	 * nothing while the field is non-null.
	 */
	Marker marker_inicio = null;
	Marker marker_fim = null;
	
	/**
	 * POI and photo markers are keyed by the object's ID, so removePOI and removeFoto can find and
	 * remove a single marker.
	 */
	private SparseArray<Marker> markers_poi = new SparseArray<Marker>();
	private SparseArray<Marker> markers_foto = new SparseArray<Marker>();
	/**
	 * Maps each route start marker to its route ID; it is rebuilt on every adicionaRotas call and
	 * read by onMarkerClick.
	 */
	private HashMap<Marker,Integer> markers_rota;
	OnMapLoadedListener mListener;
	
	public GoogleMapsFragment(){
		
	}
	
	public GoogleMapsFragment(OnMapLoadedListener nListener){
		this.mListener = nListener;
	  }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)  {

		super.onActivityCreated(savedInstanceState);
		
		// Tells the listener, with MAPA_GOOGLE, which map implementation has finished loading.
		if (mListener != null) {
    		mListener.onMapLoaded(MAPA_GOOGLE);
    	}
	}
	
	
    public void onResume() {
    	super.onResume();
        // Reapplies the line colour and width from Definicoes, so settings changed while paused
        // take effect.
        setUpLinha();
    }
	
    /**
     * The colour setting is stored as a string and parsed as a decimal integer colour, so a
     * non-numeric value throws NumberFormatException here and everywhere else it is parsed.
     */
    private void initLinha(WMLatLng latlng){
    	if (getMap() != null){
    		linhaMapa = getMap().addPolyline(new PolylineOptions()
												.add(latlng.getLatLng())
												.color(Integer.parseInt(Definicoes.getMapaCorLinha()))
												.width(Definicoes.getMapaEspessuraLinhaDp()));
    	}
    }
    
	public void setUpMapa() {
		if(getMap() != null){
			getMap().getUiSettings().setCompassEnabled(true);
		    getMap().getUiSettings().setMyLocationButtonEnabled(false);
		    getMap().getUiSettings().setZoomControlsEnabled(true);
		    getMap().setMyLocationEnabled(true);
		    getMap().setOnMarkerClickListener(this);
		    getMap().setOnInfoWindowClickListener(this);
		    // Exceptions from animateCamera are swallowed, so a failed follow step is simply
		    // skipped.
		    getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
		        @Override public void onMyLocationChange(Location location) {
		            if (isSeguindoUtilizador){
		            	try{
		            		getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		            	}catch(Exception ex){}
		            }
		        }
		    });
		}
	}
	
	/**
	 * When muda is true, the follow mode is toggled. When it is false, only the button icon is
	 * refreshed to match the current state. When following and a fix is known, the camera centres
	 * on the user immediately instead of waiting for the next location update.
	 */
	public void LocalizacaoBtn_click(View v, boolean muda){
    	if (muda) isSeguindoUtilizador = !isSeguindoUtilizador;
    	((ImageButton)v).setImageResource(isSeguindoUtilizador ? R.drawable.style_btn_map_location_active : R.drawable.style_btn_map_location);
    	
    	if (isSeguindoUtilizador && getMap() != null && getMap().getMyLocation() != null){
    		try{
    			getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(getMap().getMyLocation().getLatitude(), getMap().getMyLocation().getLongitude())));
    		}catch(Exception ex){}
    	}
    } 

	public void setTipoMapa(int type){
    	if(getMap() != null)
    		getMap().setMapType(type == Definicoes.MAPA_NORMAL ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);
	}
	
	
	@Override
	public void adicionaCoordenada(WMLatLng coordenada) {
		// Null is ignored. For the rest, the points list is read, appended to and written back
		// with setPoints, and the style is reapplied each time.
		if (coordenada != null){
		   if (linhaMapa == null){
		    	initLinha(coordenada);
		    	adicionaPontoInicio(coordenada);
		    }else{
		        List<LatLng> points = linhaMapa.getPoints();
		        points.add(coordenada.getLatLng());
		        linhaMapa.setColor(Integer.parseInt(Definicoes.getMapaCorLinha()));
		        linhaMapa.setWidth(Definicoes.getMapaEspessuraLinhaDp());
		        linhaMapa.setPoints(points);
		    }
		}
	}
	
	@Override
	public synchronized void adicionaCoordenadas(final ArrayList<WMLatLng> coordenadas){
		adicionaCoordenadas(coordenadas, false);
	}
	
	/**
	 * Set after the first successful batch load. Once it is set, a retry posted from a Handler
	 * (isHandler true) does nothing, so a delayed retry cannot redraw over a newer load.
	 */
	boolean jaAdicionouCoordenadas = false;
	
	public synchronized void adicionaCoordenadas(final ArrayList<WMLatLng> coordenadas,final boolean isHandler){
		// An empty list leaves the current line unchanged.
		if(coordenadas.size() != 0){
			 if (getMap() == null){
				// map not ready yet: try again later
				final Handler h = new Handler();
				h.postDelayed(new Runnable(){
					@Override
					public void run(){
						adicionaCoordenadas(coordenadas, true);
					}
				}, 500);
			}else{
				// Direct calls always redraw, while Handler retries redraw only if no batch has
				// loaded yet.
				if (!isHandler || !jaAdicionouCoordenadas){
				    if(linhaMapa != null)
				    	linhaMapa.remove();
				    linhaMapa = null;
				    LatLngBounds llb = null;
					
					Log.e("COORDENADAS", "NUM: " + coordenadas.size());
		        	
					try{
		        		double[] arr = WMLatLng.getBoundingBox(coordenadas);
				        
		        		double minLat = arr[0];
				        double minLng = arr[1];
				        double maxLat = arr[2];
				        double maxLng = arr[3];
				    	// getBoundingBox returns [minLat, minLng, maxLat, maxLng]. Adding 0.0001
				    	// to the maximum latitude gives the box some height even when all points
				    	// share one latitude, for example a single point. The 50 is the padding in
				    	// pixels.
				    	llb = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat + 0.0001, maxLng));
				    	// newLatLngBounds throws if the map has no layout yet, which leads to the
				    	// retry below.
				    	getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(llb, 50));
		        	}catch(Exception ex){
		        		// camera can't be moved before the map has a layout: try again later
		        		Handler h = new Handler();
		    			h.postDelayed(new Runnable(){
		    				@Override
		    				public void run(){
		    					adicionaCoordenadas(coordenadas, true);
		    				}
		    			}, 500);
		    			return;
		        	}
					// Set only after the camera has moved, so a failed attempt can still be
					// retried.
					jaAdicionouCoordenadas = true;
					
					// The line was reset above, so the first coordinate creates the line and the
					// start marker. It is then removed from the caller's list, so the list the
					// caller passed in loses its first element.
					if (linhaMapa == null){
						adicionaCoordenada(coordenadas.get(0));
						coordenadas.remove(0);
					}
			        List<LatLng> points = linhaMapa.getPoints();
			        
			        // Coordinates already on the line are skipped, so [A, B, A] draws A, B.
			        // Because contains is a linear search, this loop is quadratic in the track
			        // length.
			        for(WMLatLng ll : coordenadas){
			        	if(!points.contains(ll.getLatLng()))
			        		points.add(ll.getLatLng());
			        }
			        
			        linhaMapa.setColor(Integer.parseInt(Definicoes.getMapaCorLinha()));
			        linhaMapa.setWidth(Definicoes.getMapaEspessuraLinhaDp());
			        linhaMapa.setPoints(points);
			        
			        // The end marker is placed only in view mode, at the last coordinate. A
			        // one-point batch is empty after the removal above, so it gets no end marker.
			        if (Definicoes.IsModoVisualizar()){
			        	if (coordenadas.size() > 0){
			        		adicionaPontoFim(coordenadas.get(coordenadas.size()-1));
			        	}
			        }
				}
			}
		}
	}	
	
	/**
	 * The marker needs the map to exist, and once the marker exists later calls do nothing.
	 */
	public void adicionaPontoInicio(WMLatLng coordenada){
		
		if(marker_inicio == null && getMap() != null)
			marker_inicio = getMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_start)).position(coordenada.getLatLng()).snippet("").title(""));
		
	}
	
	public void adicionaPontoFim(WMLatLng coordenada){
		if(marker_fim == null)
			marker_fim = getMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_end)).position(coordenada.getLatLng()).snippet("").title(""));
	}

	@Override
	public void adicionaPOI(POI poi) {
		if(getMap() != null && poi != null)
			markers_poi.put(poi.ID,getMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_poi)).position(poi.Coordenadas.getLatLng()).snippet("").title(poi.Nome)));
	}
	
	@Override
	public void removePOI(POI poi) {
		// Removes the marker from both the map and the array, and any exception is swallowed.
		if(markers_poi.get(poi.ID) != null){
			
			try{
				markers_poi.get(poi.ID).remove();
				markers_poi.remove(poi.ID);
			}catch(Exception ex){}
		}
	}
	
	@Override
	public void adicionaPOIs(final ArrayList<POI> pois){
		
		// Re-posts every 500 ms until the map exists. A null or empty list then leaves the
		// existing markers untouched.
		if (getMap() == null){
			final Handler h = new Handler();
			h.postDelayed(new Runnable(){
				@Override
				public void run(){
					adicionaPOIs(pois);
				}
			}, 500);
		}else{
			if( getMap() != null && pois != null && pois.size() != 0){
				
				// Removes the old markers from the map before the array is replaced, so rebuilding
				// does not leave duplicate markers.
				for(int i=0;i<markers_poi.size();i++)
					try{ markers_poi.valueAt(i).remove(); }catch(Exception ex){}
				
				markers_poi = new SparseArray<Marker>();
				
				for(POI p : pois){
					adicionaPOI(p);
				}
			}
		}
	}
	
	@Override
	public void adicionaFoto(Foto foto) {
		if(getMap() != null && foto != null)
			markers_foto.put(foto.ID,getMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_picture)).position(foto.Coordenadas.getLatLng()).snippet("foto").title(foto.URL)));
	}
	
	@Override
	public void removeFoto(Foto foto) {
		if(markers_foto.get(foto.ID) != null){
			
			try{
				markers_foto.get(foto.ID).remove();
				markers_foto.remove(foto.ID);
			}catch(Exception ex){}
		}
	}
	
	@Override
	public void adicionaFotos(final ArrayList<Foto> fotos){
		if (getMap() == null){
			final Handler h = new Handler();
			h.postDelayed(new Runnable(){
				@Override
				public void run(){
					adicionaFotos(fotos);
				}
			}, 500);
		}else{
			if( getMap() != null && fotos != null && fotos.size() != 0){
				
				for(int i=0;i<markers_foto.size();i++)
					try{ markers_foto.valueAt(i).remove(); }catch(Exception ex){}
				
				markers_foto = new SparseArray<Marker>();
				
				for(Foto f : fotos){
					adicionaFoto(f);
				}
			}
		}

	}
	
	@Override
	public void adicionaRotas(ArrayList<Rota> rotas) {
		// Global mode is turned on even when the map is missing or the list is empty.
		isModoGlobal = true;
		if( getMap() != null && rotas != null && rotas.size() != 0){
			// Removes every overlay on the map, including the path line and the POI and photo
			// markers.
			getMap().clear();
			markers_rota = new HashMap<Marker,Integer>();
			
			// The starting values of 1000 and -1000 lie outside any valid latitude or longitude,
			// so the first start coordinate replaces them. If minLat is still 1000 afterwards, no
			// route had a first coordinate.
			double minLat = 1000;
			double maxLat = -1000;
			
			double minLng = 1000;
			double maxLng = -1000;
			
			for(Rota r : rotas){
				
				if(r.getPrimeiraCoordenada() != null){
				
					Marker m = getMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_start)).position(r.getPrimeiraCoordenada().getLatLng()).snippet("").title(r.Nome));
					
					if (minLat > r.getPrimeiraCoordenada().Latitude)
					    minLat = r.getPrimeiraCoordenada().Latitude;
					
					if (maxLat < r.getPrimeiraCoordenada().Latitude)
					    maxLat = r.getPrimeiraCoordenada().Latitude;
					
					if (minLng > r.getPrimeiraCoordenada().Longitude)
					    minLng = r.getPrimeiraCoordenada().Longitude;
					
					if (maxLng < r.getPrimeiraCoordenada().Longitude)
						maxLng = r.getPrimeiraCoordenada().Longitude;
					
					markers_rota.put(m,r.ID);
				}
			}
			
			if (minLat != 1000){
				final LatLng cLeft = new LatLng(minLat, minLng);
		    	final LatLng cRight = new LatLng(maxLat + 0.0001, maxLng);
		    	// The camera is moved only when at least one start marker was added.
		    	setMapaBounds(cLeft,cRight);
			}
		}
	}
	
	/**
	 * Re-posts every 500 ms, running on the UI thread, until the camera can be moved, and stops
	 * once the fragment has no activity.
	 */
	private void setMapaBounds(final LatLng cLeft,final LatLng cRight){
		try{
			LatLngBounds llb = new LatLngBounds(cLeft, cRight);
	        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(llb, 50));
		}catch(Exception ex){
			// camera can't be moved before the map has a layout: try again later on the UI thread
			final Handler h = new Handler();
    		h.postDelayed(new Runnable(){
    			@Override
    			public void run(){
    				try{
    					if (getActivity() != null){
	    					getActivity().runOnUiThread(new Runnable() {
	    					     public void run() {
	    					    	 setMapaBounds(cLeft,cRight);
	    					     }
	    					});
    					}
    				}catch(Exception e1){}
    			}
    		}, 500);
		}
	}
	
	@Override
	public void setEstado(MapaFragmentInterface mapa) {
		if (getMap() != null && mapa != null){
			LatLng target;
			if(mapa.getCoordenadasCentroMapa() != null){
				target = new LatLng(mapa.getCoordenadasCentroMapa().Latitude,mapa.getCoordenadasCentroMapa().Longitude);
			}else{
				target = getMap().getCameraPosition().target;
			}
			
			getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
					CameraPosition.builder()
				    .target(target)
					.tilt(getMap().getCameraPosition().tilt)
					.zoom(mapa.getZoomMapa() > 0 ? (float)mapa.getZoomMapa() : getMap().getCameraPosition().zoom)
					.bearing((float)mapa.getDirecaoMapa())
					.build()));
			
			if (mapa.isSeguindoUtilizador())
				isSeguindoUtilizador = true;
			
			// A pending POI selection then overrides the copied camera.
			zoomInPOI();
		}
	}

   	@Override
	public WMLatLng getCoordenadasCentroMapa() {
		// This default is returned when there is no map. The string passed to constroiCoordenada
		// puts longitude before latitude.
		WMLatLng latlngalt = WMLatLng.constroiCoordenada("0,0,0");
		
		if (getMap() != null)
			latlngalt = WMLatLng.constroiCoordenada(getMap().getCameraPosition().target.longitude + "," + getMap().getCameraPosition().target.latitude);
		
		return latlngalt;
	}
	
	@Override
	public double getZoomMapa() {
    	// Returns 0 without a map, which setEstado reads as keeping the current zoom.
    	double zoom = 0;
    	
		if (getMap() != null)
    		zoom = getMap().getCameraPosition().zoom;
    	
		return zoom;
	}
	
	@Override
	public double getDirecaoMapa() {
		double bearing = 0;
    	
		if (getMap() != null)
			bearing = getMap().getCameraPosition().bearing;
		
		return bearing;
	}
	
	@Override
	public boolean isSeguindoUtilizador() {
		return isSeguindoUtilizador;
	}
	
	@Override
	public void setUpLinha() {
		if (linhaMapa != null){
			linhaMapa.setColor(Integer.parseInt(Definicoes.getMapaCorLinha()));
			linhaMapa.setWidth(Definicoes.getMapaEspessuraLinhaDp());
		}
	}
	
	@Override
	public void zoomInPOI() {
		if (getMap() != null){
			// The selected POI is kept in the DB, with "-1" meaning none. After zooming to 18 it
			// is reset to "-1", so the zoom happens only once, even if the POI was not found.
			String sID = App.DB().getValue(DB.CAMPO_MAPA_POI_SELECIONADO);
	    	if (!Utils.isEmptyDB(sID) && !sID.equals("-1")){
	    		POI p = App.DB().getPOI(Integer.parseInt(sID));
	    		if (p != null)
	    			getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(p.Coordenadas.getLatLng(), 18));
	    		App.DB().insertValue("-1", DB.CAMPO_MAPA_POI_SELECIONADO);
	    	}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so no info window appears. Photo markers open the
		// image URL in a viewer, and a route marker in global mode sets the current route and
		// opens PercursoActivity. Other markers are consumed only when both snippet and title are
		// empty, as with the start and end markers, while named POI markers return false and show
		// their info window.
		boolean ret = false;
		
		if(!Utils.isEmpty(marker.getSnippet()) && !Utils.isEmpty(marker.getTitle()) && marker.getSnippet().equals("foto")){
			// photo markers keep the image URL in the title
			Intent intent = new Intent();                  
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(marker.getTitle()), "image/*");
			startActivity(intent);						
			ret = true;
		}else{
			if(isModoGlobal && markers_rota != null && markers_rota.containsKey(marker)){
				Definicoes.setRotaAtual(markers_rota.get(marker));
				((ListaActivity)getActivity()).goToActivity(PercursoActivity.class);
				ret = true;
			}else{
				ret = Utils.isEmpty(marker.getSnippet()) && Utils.isEmpty(marker.getTitle()); 
			}
		}
		
		return ret;
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}
	
	
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		
		Animator animation = super.onCreateAnimator(transit, enter, nextAnim);

		if (animation == null && nextAnim != 0)
            animation = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        
        if (animation != null){
        	// use a hardware layer while animating, then restore the previous layer type
        	final int layerType = getView().getLayerType();
        	getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        	animation.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					onAnimationEnd(arg0);
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					try { 
						getView().setLayerType(layerType,null);
					} catch (Exception ex){}
				}
        	});
        }
        return animation;
	
	}
}
