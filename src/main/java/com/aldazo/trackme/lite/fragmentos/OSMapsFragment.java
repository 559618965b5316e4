/*
 * Shows a recorded track, routes, points of interest and photos on a Skobbler map surface, and
 * keeps the camera and the user's position in step with it, as one implementation of
 * MapaFragmentInterface. The host feeds points through adicionaCoordenada or adicionaCoordenadas,
 * which build one SKPolyline whose overlay id is kept in polylineID; restyling or extending the
 * line removes that overlay and adds the line again. POIs, photos and route starts become
 * annotations whose unique IDs tell their kind apart, and onAnnotationSelected decodes those IDs
 * to show a popup, open a route or open a photo. setUpMapa must run once the view exists, because
 * it attaches the surface listener and creates the position provider that onResume and onPause
 * later restart and stop.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.List;

public class OSMapsFragment extends Fragment implements MapaFragmentInterface, SKMapSurfaceListener, SKCurrentPositionListener {

    /**
     * Looks up the holder in the inflated layout on every call. It returns null before
     * onCreateView or after the view is destroyed, and also when the lookup throws. Callers such
     * as onResume, onPause and removePOI dereference the result without a check, so they depend on
     * the view being alive.
     */
    private SKMapSurfaceView getMap() {
        if (getView() != null) {
            try {
                return ((SKMapViewHolder) getView().findViewById(R.id.mv_mapa_osm)).getMapSurfaceView();
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Stays null until setUpMapa creates it, so the lifecycle methods below only restart or stop
     * updates once the map has been set up.
     */
    private SKCurrentPositionProvider currentPositionProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mapa_osm, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        SKMaps.getInstance().setConnectivityMode((byte) 2);
        // Reapplying the line after the surface resumes picks up any thickness or colour change
        // made in the settings while the fragment was paused.
        getMap().onResume();
        setUpLinha();
        if (currentPositionProvider != null)
            currentPositionProvider.requestLocationUpdates(true, true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMap().onPause();
        if (currentPositionProvider != null)
            currentPositionProvider.stopLocationUpdates();
    }

    /**
     * The track line and the overlay id that addPolyline returned for it. -1 means no line is on
     * the map; the id is needed to clearOverlay the old copy before the line is added again.
     */
    SKPolyline linhaMapa;
    int polylineID = -1;

    public OSMapsFragment() {
    }

    /**
     * The listener is not called here; onActivityCreated calls it once the callout popup is ready,
     * so the host can then call setUpMapa and feed data.
     */
    public OSMapsFragment(OnMapLoadedListener nListener) {
        mListener = nListener;
    }

    SKCalloutView mapPopup;

    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One callout view is shared by every annotation. It gets a custom layout holding the text
        // that onAnnotationSelected fills, and it starts hidden.
        mapPopup = ((SKMapViewHolder) getView().findViewById(R.id.mv_mapa_osm)).getCalloutView();
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = vi.inflate(R.layout.balao_mapa_osm, null);
        mapPopup.setCustomView(view);
        if (isModoRotas)
            mapPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        mapPopup.setVisibility(View.GONE);
        if (mListener != null)
            mListener.onMapLoaded(MAPA_OSM);
    }

    /**
     * Starts a new line holding just the given point and styles it from the current settings. The
     * id from addPolyline is stored so that later points can replace this overlay.
     */
    private void initLinha(WMLatLng latlng) {
        if (getMap() != null) {
            List<SKCoordinate> nodes = new ArrayList<>();
            nodes.add(latlng.getSKCoordinate());
            linhaMapa = new SKPolyline();
            linhaMapa.setLineSize((int) Definicoes.getMapaEspessuraLinhaDp());
            linhaMapa.setColor(getCores());
            linhaMapa.setOutlineColor(getCores());
            linhaMapa.setOutlineSize((int) Definicoes.getMapaEspessuraLinhaDp());
            linhaMapa.setNodes(nodes);
            polylineID = getMap().addPolyline(linhaMapa);
            getMap().invalidate();
        }
    }

    /**
     * Reads the line colour setting as a decimal int and converts it to the RGBA floats, each 0 to
     * 1, that SKPolyline takes. The hex digits are read as AARRGGBB. Example: "-16776961" gives
     * hex "ff0000ff", so a=255, r=0, g=0, b=255, which returns {0, 0, 1, 1}.
     */
    private float[] getCores() {
        String hex = Integer.toHexString(Integer.parseInt(Definicoes.getMapaCorLinha()));
        if (hex.length() > 8)
            hex = hex.substring(hex.length() - 8);
        // Alpha is taken from the first two hex digits but placed last in the returned array,
        // because the result is in r, g, b, a order.
        int a = Integer.parseInt(hex.substring(0, 2), 16);
        int r = Integer.parseInt(hex.substring(2, 4), 16);
        int g = Integer.parseInt(hex.substring(4, 6), 16);
        int b = Integer.parseInt(hex.substring(6, 8), 16);
        return new float[]{r / 255.0F, g / 255.0F, b / 255.0F, a / 255.0F};
    }

    @Override
    public void setTipoMapa(final int tipoMapa) {

    }

    @Override
    public void setUpMapa() {
        if (getMap() != null) {
            getMap().getMapSettings().setCompassShown(true);
            SKScreenPoint compa = getMap().getMapSettings().getCompassPosition();
            DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
            // Converts the screen width from pixels to dp and places the compass 70 units from the
            // right edge. Example: 1080 px at density 3 gives 360 - 70 = 290.
            compa.setX((displaymetrics.widthPixels / displaymetrics.density) - 70);
            getMap().getMapSettings().setCompassPosition(compa);
            getMap().getMapSettings().setCurrentPositionShown(true);
            getMap().setMapSurfaceListener(this);
            // Stops any earlier provider before replacing it, so that calling setUpMapa twice does
            // not leave two providers sending updates.
            if (currentPositionProvider != null)
                currentPositionProvider.stopLocationUpdates();
            currentPositionProvider = new SKCurrentPositionProvider(getActivity());
            currentPositionProvider.setCurrentPositionListener(this);
            currentPositionProvider.requestLocationUpdates(true, true, true);
            getMap().centerMapOnCurrentPosition();
        }
    }

    @Override
    public void LocalizacaoBtn_click(final View v, boolean muda) {
        // When the map is following with heading, a press with muda set stops following.
        // Otherwise a press with muda set recentres the map and starts following. The button
        // image reflects the result.
        if (getMap().getMapSettings().getFollowerMode() == SKMapSettings.SKMapFollowerMode.POSITION_PLUS_HEADING) {
            if (muda) {
                getMap().getMapSettings().setFollowerMode(SKMapSettings.SKMapFollowerMode.NONE);
                ((ImageButton) v).setImageResource(R.drawable.style_btn_map_location);
            } else {
                getMap().centerMapOnCurrentPosition();
                ((ImageButton) v).setImageResource(R.drawable.style_btn_map_location_active);
            }
        } else {
            if (muda) {
                getMap().centerMapOnCurrentPosition();
                getMap().getMapSettings().setFollowerMode(SKMapSettings.SKMapFollowerMode.POSITION_PLUS_HEADING);
                ((ImageButton) v).setImageResource(R.drawable.style_btn_map_location_active);
            } else {
                ((ImageButton) v).setImageResource(R.drawable.style_btn_map_location);
            }
        }
    }

    @Override
    public void adicionaCoordenada(final WMLatLng coordenada) {
        // A null point is ignored. The first point creates the line and the start marker. Each
        // later point is appended to the stored nodes, and the line is removed and added again
        // because it is only drawn from its nodes when it is added.
        if (coordenada != null) {
            if (polylineID == -1) {
                initLinha(coordenada);
                adicionaPontoInicio(coordenada);
            } else {
                getMap().clearOverlay(polylineID);
                List<SKCoordinate> points = linhaMapa.getNodes();
                points.add(coordenada.getSKCoordinate());
                linhaMapa.setLineSize((int) Definicoes.getMapaEspessuraLinhaDp());
                linhaMapa.setColor(getCores());
                linhaMapa.setOutlineColor(getCores());
                linhaMapa.setOutlineSize((int) Definicoes.getMapaEspessuraLinhaDp());
                linhaMapa.setNodes(points);
                polylineID = getMap().addPolyline(linhaMapa);
                getMap().invalidate();
            }
        }
    }

    @Override
    public void adicionaCoordenadas(final ArrayList<WMLatLng> coordenadas) {
        // Replaces the whole track. polylineID is reset to -1 so that adicionaCoordenada below
        // takes the first-point path, building a new line and start marker from the first element.
        // An empty list changes nothing.
        if (coordenadas.size() != 0) {
            getMap().clearOverlay(polylineID);
            polylineID = -1;
            // getBoundingBox is read as minLat, minLng, maxLat, maxLng. The box is built from the
            // north-west corner (maxLat, minLng) to the south-east corner (minLat, maxLng).
            double[] arr = WMLatLng.getBoundingBox(coordenadas);
            double minLat = arr[0];
            double minLng = arr[1];
            double maxLat = arr[2];
            double maxLng = arr[3];
            SKBoundingBox m = new SKBoundingBox(maxLat, minLng, minLat, maxLng);
            getMap().fitBoundingBox(m, 10, 10);
            // A full copy is kept so that onSurfaceCreated can fit the view to the whole track
            // again when the surface is recreated.
            coordenadasSaved = (ArrayList<WMLatLng>) coordenadas.clone();
            adicionaCoordenada(coordenadas.get(0));
            // The caller's list loses its first element here, so callers must not rely on it
            // staying unchanged after this call.
            coordenadas.remove(0);
            List<SKCoordinate> points = linhaMapa.getNodes();
            for (WMLatLng ll : coordenadas) {
                points.add(ll.getSKCoordinate());
            }
            linhaMapa.setLineSize((int) Definicoes.getMapaEspessuraLinhaDp());
            linhaMapa.setColor(getCores());
            linhaMapa.setOutlineColor(getCores());
            linhaMapa.setOutlineSize((int) Definicoes.getMapaEspessuraLinhaDp());
            linhaMapa.setNodes(points);
            polylineID = getMap().addPolyline(linhaMapa);
            // The end marker is added only in view mode and only when at least two points were
            // given. With a single point, the list is empty after the removal above.
            if (Definicoes.IsModoVisualizar() && !coordenadas.isEmpty())
                adicionaPontoFim(coordenadas.get(coordenadas.size() - 1));
            getMap().invalidate();
        }
    }

    /**
     * The start and end markers use the two highest int IDs so they cannot clash with POI or route
     * IDs. onAnnotationSelected ignores both IDs, so tapping either marker does nothing.
     */
    public void adicionaPontoInicio(WMLatLng coordenada) {
        SKAnnotation annotation = new SKAnnotation();
        annotation.setLocation(coordenada.getSKCoordinate());
        annotation.setUniqueID(Integer.MAX_VALUE);
        annotation.setAnnotationType(33);
        getMap().addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    /**
     * Uses Integer.MAX_VALUE - 1, one below the start marker, so that the two markers can be
     * removed or replaced independently.
     */
    public void adicionaPontoFim(WMLatLng coordenada) {
        SKAnnotation annotation = new SKAnnotation();
        annotation.setLocation(coordenada.getSKCoordinate());
        annotation.setUniqueID(Integer.MAX_VALUE - 1);
        annotation.setAnnotationType(38);
        getMap().addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    @Override
    public void adicionaPOI(final POI poi) {
        if (getMap() != null && poi != null) {
            SKAnnotation annotation = new SKAnnotation();
            annotation.setLocation(poi.Coordenadas.getSKCoordinate());
            annotation.setUniqueID(poi.ID);
            // The POI ID is used as the annotation's unique ID, which lets removePOI delete it and
            // lets onAnnotationSelected look the POI up again to show its name.
            annotation.setAnnotationType(32);
            getMap().addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        }
    }

    @Override
    public void adicionaPOIs(final ArrayList<POI> pois) {
        if (getMap() != null && pois != null && pois.size() != 0)
            for (POI p : pois) {
                // Deleting by ID first means that feeding the same POI again replaces its
                // annotation instead of stacking a second one at the same ID.
                removePOI(p);
                adicionaPOI(p);
            }
    }

    @Override
    public void removePOI(final POI poi) {
        getMap().deleteAnnotation(poi.ID);
    }

    @Override
    public void adicionaFoto(final Foto foto) {
        if (getMap() != null && foto != null) {
            SKAnnotation annotation = new SKAnnotation();
            annotation.setLocation(foto.Coordenadas.getSKCoordinate());
            // The photo ID is negated so photo annotations occupy the negative ID range and stay
            // apart from POI and route IDs. Example: photo 7 becomes annotation -7, and
            // onAnnotationSelected multiplies by -1 to load photo 7.
            annotation.setUniqueID(foto.ID * -1);
            annotation.setAnnotationType(39);
            getMap().addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        }
    }

    @Override
    public void removeFoto(final Foto foto) {
        getMap().deleteAnnotation(foto.ID * -1);
    }

    @Override
    public void adicionaFotos(final ArrayList<Foto> fotos) {
        if (getMap() != null && fotos != null && fotos.size() != 0)
            for (Foto f : fotos) {
                removeFoto(f);
                adicionaFoto(f);
            }
    }

    /**
     * The POI annotation whose popup is showing, or null once the popup is dismissed or a route is
     * opened.
     */
    SKAnnotation poiAtual = null;

    @Override
    public void adicionaRotas(ArrayList<Rota> rotas) {
        if (getMap() != null) {
            // Route mode clears every annotation and overlay and forgets the track line, so a
            // later adicionaCoordenada starts a new line.
            getMap().deleteAllAnnotationsAndCustomPOIs();
            getMap().clearAllOverlays();
            polylineID = -1;
            linhaMapa = null;
            // These start values lie outside the valid latitude and longitude ranges, so the first
            // route's starting point always replaces them. If minLat is still 1000 after the loop,
            // no route had a first coordinate and the view is left where it is.
            double minLat = 1000;
            double maxLat = -1000;
            double minLng = 1000;
            double maxLng = -1000;
            for (Rota r : rotas) {
                if (r.getPrimeiraCoordenada() != null) {
                    getMap().deleteAnnotation(r.ID);
                    SKAnnotation annotation = new SKAnnotation();
                    annotation.setLocation(r.getPrimeiraCoordenada().getSKCoordinate());
                    // The route ID becomes the annotation ID, and onAnnotationSelected passes it
                    // to Definicoes.setRotaAtual when the marker is tapped.
                    annotation.setUniqueID(r.ID);
                    annotation.setAnnotationType(33);
                    if (minLat > r.getPrimeiraCoordenada().Latitude)
                        minLat = r.getPrimeiraCoordenada().Latitude;
                    if (maxLat < r.getPrimeiraCoordenada().Latitude)
                        maxLat = r.getPrimeiraCoordenada().Latitude;
                    if (minLng > r.getPrimeiraCoordenada().Longitude)
                        minLng = r.getPrimeiraCoordenada().Longitude;
                    if (maxLng < r.getPrimeiraCoordenada().Longitude)
                        maxLng = r.getPrimeiraCoordenada().Longitude;
                    getMap().addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
                }
            }
            if (minLat != 1000) {
                SKBoundingBox m = new SKBoundingBox(maxLat, minLng, minLat, maxLng);
                getMap().fitBoundingBox(m, 10, 10);
            }
        }
    }

    OnMapLoadedListener mListener;
    boolean isModoRotas = false;

    @Override
    public void setEstado(final MapaFragmentInterface mapa) {
        if (getMap() != null && mapa != null) {
            if (mapa.getCoordenadasCentroMapa() != null && mapa.getCoordenadasCentroMapa().getSKCoordinate() != null)
                getMap().centerMapOnPosition(mapa.getCoordenadasCentroMapa().getSKCoordinate());
            getMap().setZoom(mapa.getZoomMapa() > 0 ? (float) mapa.getZoomMapa() : getMap().getZoomLevel());
            getMap().setMapHeading((float) mapa.getDirecaoMapa(), true);
            getMap().getMapSettings().setFollowerMode(mapa.isSeguindoUtilizador() ? SKMapSettings.SKMapFollowerMode.POSITION_PLUS_HEADING : SKMapSettings.SKMapFollowerMode.NONE);
            zoomInPOI();
        }
    }

    @Override
    public WMLatLng getCoordenadasCentroMapa() {
        WMLatLng latlngalt = WMLatLng.constroiCoordenada("0,0,0");
        if (getMap() != null) {
            // The string puts the longitude first and the latitude second. Any change to
            // constroiCoordenada's parsing must keep this order in step.
            latlngalt = WMLatLng.constroiCoordenada(getMap().getMapCenter().getLongitude() + "," + getMap().getMapCenter().getLatitude());
        }
        return latlngalt;
    }

    @Override
    public double getZoomMapa() {
        double zoom = 0;
        if (getMap() != null) {
            zoom = getMap().getZoomLevel();
        }
        return zoom;
    }

    @Override
    public double getDirecaoMapa() {
        double bearing = 0;
        if (getMap() != null) {
            bearing = getMap().getMapBearing();
        }
        return bearing;
    }

    @Override
    public boolean isSeguindoUtilizador() {
        return getMap() != null && getMap().getMapSettings().getFollowerMode() == SKMapSettings.SKMapFollowerMode.POSITION_PLUS_HEADING;
    }

    @Override
    public void setUpLinha() {
        // Does nothing until a line exists. Otherwise it restyles the stored line from the current
        // settings and replaces its overlay, keeping the nodes unchanged.
        if (polylineID != -1 && linhaMapa != null) {
            getMap().clearOverlay(polylineID);
            linhaMapa.setLineSize((int) Definicoes.getMapaEspessuraLinhaDp());
            linhaMapa.setColor(getCores());
            linhaMapa.setOutlineColor(getCores());
            linhaMapa.setOutlineSize((int) Definicoes.getMapaEspessuraLinhaDp());
            polylineID = getMap().addPolyline(linhaMapa);
            getMap().invalidate();
        }
    }

    @Override
    public void zoomInPOI() {
        if (getMap() != null) {
            // A POI chosen elsewhere is handed over through a stored value, where "-1" means none.
            // The value is reset to "-1" even when the POI no longer exists, so each selection
            // zooms the map at most once.
            String sID = App.DB().getValue(DB.CAMPO_MAPA_POI_SELECIONADO);
            if (!Utils.isEmptyDB(sID) && !sID.equals("-1")) {
                POI p = App.DB().getPOI(Integer.parseInt(sID));
                if (p != null) {
                    // Zoom level 18 with a smooth centring over 1000, to frame a single point
                    // closely.
                    getMap().setZoom(18);
                    getMap().centerMapOnPositionSmooth(p.Coordenadas.getSKCoordinate(), 1000);
                }
                App.DB().insertValue("-1", DB.CAMPO_MAPA_POI_SELECIONADO);
            }
        }
    }

    ArrayList<WMLatLng> coordenadasSaved = null;

    @Override
    public synchronized void onSurfaceCreated() {
        // The surface callback is posted to the UI thread before it touches the map and views.
        // Route mode requires the host activity to be a ListaActivity.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isModoRotas)
                    adicionaRotas(((ListaActivity) getActivity()).getRotas());
                else {
                    // The saved track is fitted only once and only when it has more than one
                    // point; it is cleared afterwards so later surface recreations keep the user's
                    // camera. setUpLinha then reattaches the line to the new surface.
                    if (coordenadasSaved != null && coordenadasSaved.size() > 1) {
                        double[] arr = WMLatLng.getBoundingBox(coordenadasSaved);
                        double minLat = arr[0];
                        double minLng = arr[1];
                        double maxLat = arr[2];
                        double maxLng = arr[3];
                        SKBoundingBox m = new SKBoundingBox(maxLat, minLng, minLat, maxLng);
                        getMap().fitBoundingBox(m, 1, 1);
                        coordenadasSaved = null;
                        zoomInPOI();
                    }
                    setUpLinha();
                }
            }
        });
    }

    @Override
    public void onAnnotationSelected(SKAnnotation arg0) {

        mapPopup.setVisibility(View.GONE);
        // Routing by ID and type. Positive IDs, or types 32 or 33, below the two reserved marker
        // IDs are either POIs (type 32, which show a popup with their name) or route starts (which
        // open PercursoActivity). Negative IDs or type 39 are photos. The start marker at
        // Integer.MAX_VALUE fails both tests, so it is ignored.
        if ((arg0.getUniqueID() > 0 || arg0.getAnnotationType() == 33 || arg0.getAnnotationType() == 32) && arg0.getUniqueID() < Integer.MAX_VALUE - 1) {
            if (arg0.getAnnotationType() == 32) {
                poiAtual = arg0;
                ((TextView) mapPopup.findViewById(R.id.txt_texto_popup)).setText(App.DB().getPOI(arg0.getUniqueID()).Nome);
                mapPopup.showAtLocation(arg0.getLocation(), true);
            } else {
                // The annotation ID is the route ID set in adicionaRotas. The cast requires the
                // host to be a ListaActivity.
                Definicoes.setRotaAtual(arg0.getUniqueID());
                poiAtual = null;
                mapPopup.setVisibility(View.GONE);
                ((ListaActivity) getActivity()).goToActivity(PercursoActivity.class);
            }
        } else if (arg0.getUniqueID() < 0 || arg0.getAnnotationType() == 39) {
            // Undoes the negation applied in adicionaFoto to get the stored photo ID back, then
            // opens its URL with any app that views images.
            Foto f = App.DB().getFoto(arg0.getUniqueID() * -1);
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(f.URL), "image/*");
            startActivity(intent);
        }
    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion arg0) {

    }

    @Override
    public void onSingleTap(SKScreenPoint arg0) {

        // Any tap on the map dismisses the popup and clears the selected POI. The work is posted
        // to the UI thread because it changes a view.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                poiAtual = null;
                mapPopup.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onActionPan() {

    }

    @Override
    public void onActionZoom() {

    }

    @Override
    public void onCompassSelected() {
        // Tapping the compass turns the map back to heading 0 with animation.
        getMap().setMapHeading(0, true);
    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI arg0) {

    }

    @Override
    public void onDoubleTap(SKScreenPoint arg0) {

    }

    @Override
    public void onInternationalisationCalled(int arg0) {

    }

    @Override
    public void onInternetConnectionNeeded() {

    }

    @Override
    public void onLongPress(SKScreenPoint arg0) {

    }

    @Override
    public void onMapActionDown(SKScreenPoint arg0) {

    }

    @Override
    public void onMapActionUp(SKScreenPoint arg0) {

    }

    @Override
    public void onMapPOISelected(SKMapPOI arg0) {

    }

    @Override
    public void onPOIClusterSelected(SKPOICluster arg0) {

    }

    @Override
    public void onRotateMap() {

    }

    @Override
    public void onScreenOrientationChanged() {

    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion arg0) {

    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion arg0) {

    }

    @Override
    public void onOffportRequestCompleted(int arg0) {

    }

    @Override
    public void onCurrentPositionSelected() {
    }

    @Override
    public void onObjectSelected(int arg0) {
    }
// CUrrent POSITION

    @Override
    public void onCurrentPositionUpdate(final SKPosition currentPosition) {
        try {
            // Forwards each fix so the map draws the current position and follow mode can track
            // it. This throws once the view is gone, because getMap then returns null.
            getMap().reportNewGPSPosition(currentPosition);
        } catch (final Exception ex) {
            try {
                // After a failure, updates are stopped only if the activity is gone or finishing.
                // If even that check throws, updates are stopped anyway, and any error from
                // stopping is swallowed so the provider callback never throws.
                if (getActivity() == null || getActivity().isFinishing()) {
                    currentPositionProvider.stopLocationUpdates();
                }

            } catch (final Exception ex2) {
                try {
                    currentPositionProvider.stopLocationUpdates();
                } catch (final Exception ex3) {
                }
            }
        }
    }
// Fim de position

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animation = super.onCreateAnimator(transit, enter, nextAnim);

        // Falls back to inflating the animator resource when the framework supplies none. A
        // resource id of 0 means no animation is set.
        if (animation == null && nextAnim != 0) {
            animation = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        }

        if (animation != null) {
            // The view is put on a hardware layer for the length of the transition, and its
            // original layer type is captured here so it can be restored afterwards.
            final int layerType = getView().getLayerType();

            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

            animation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // Restoring can fail if the view has already been destroyed when the
                        // animation finishes, so the error is ignored.
                        getView().setLayerType(layerType, null);
                    } catch (final Exception ex) {
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation restores the layer type in the same way as one that
                    // finishes.
                    onAnimationEnd(animation);

                }
            });
        }

        return animation;
    }

}
