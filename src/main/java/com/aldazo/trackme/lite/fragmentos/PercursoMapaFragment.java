/*
 * Shows the route on one of two child map fragments, Google or OSM, stacked in the same container,
 * with only one of them visible at a time. trocaMapaAtual creates both children on the first
 * switch and then toggles them with hide/show transactions, recording the visible one in
 * fragment_tag and saving the chosen type through Definicoes. When a child reports that it has
 * loaded, onMapLoaded calls setUpMapa, which fills it with the route's coordinates, POIs and
 * photos from App.DB(), retrying every 500 ms until the route has finished loading. The public
 * add/remove methods forward each change to both children, so the hidden map stays in step with
 * the shown one.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperPercursoFragment;
import com.aldazo.trackme.lite.interfaces.MapaFragmentInterface;
import com.aldazo.trackme.lite.interfaces.OnMapLoadedListener;
import com.aldazo.trackme.lite.interfaces.OnPercursoFragmentLoaded;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public class PercursoMapaFragment extends SuperPercursoFragment implements OnMapLoadedListener{

    private GoogleMapsFragment gmaps_frag;
    private OSMapsFragment osmaps_frag;
    /**
     * -1 means no map type has been applied yet; trocaMapaAtual creates and adds the two child
     * fragments only while it holds this value.
     */
    private int mapaAtual = -1;
    /**
     * Tag of the child map fragment currently shown, set by trocaMapaAtual; the location button
     * and carregaDadosVisualizar look the child up by this tag.
     */
    private String fragment_tag = "";

    public PercursoMapaFragment() {
        super();
    }

    public PercursoMapaFragment(OnPercursoFragmentLoaded nListener) {
        super(nListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mapa_percurso, container, false);
    }

    @Override
    public String getNome() {
        return FRAGMENT_MAPA_PERCURSO;
    }

    /**
     * Recording and viewing use the same map screen, so both recording hooks delegate to the
     * viewing versions.
     */
    @Override
    protected void setUpEcraGravar() {
        setUpEcraVisualizar();
    }

    @Override
    protected void carregaDadosGravar() {
        carregaDadosVisualizar();
    }

    /**
     * Wires the three map-type buttons to trocaMapaAtual and the location button to whichever
     * child is shown, then applies the saved map type.
     */
    @Override
    protected void setUpEcraVisualizar() {
        getView().findViewById(R.id.btn_mapaNormal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                trocaMapaAtual(Definicoes.MAPA_NORMAL);
            }
        });
        getView().findViewById(R.id.btn_mapaSatelite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                trocaMapaAtual(Definicoes.MAPA_SATELITE);
            }
        });
        getView().findViewById(R.id.btn_mapaOSM).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                trocaMapaAtual(Definicoes.MAPA_OFFLINE);
            }
        });
        getView().findViewById(R.id.btn_mapLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapaFragmentInterface) getFragmentManager().findFragmentByTag(fragment_tag)).LocalizacaoBtn_click(v, true);
            }
        });

        // The first call reaches trocaMapaAtual with mapaAtual still -1, so it is the call that
        // creates the child fragments; the saved type must parse as an integer or parseInt throws.
        trocaMapaAtual(Integer.parseInt(Definicoes.getMapaTipo()));
    }

    @Override
    protected void carregaDadosVisualizar(){
        // On the shown map, centres on the location (passing false rather than the true the button
        // click sends), draws the route line and zooms to the POIs; any exception is swallowed.
        try {
            MapaFragmentInterface mfi = ((MapaFragmentInterface) getFragmentManager().findFragmentByTag(fragment_tag));
            mfi.LocalizacaoBtn_click(getView().findViewById(R.id.btn_mapLocation), false);
            mfi.setUpLinha();
            mfi.zoomInPOI();
        } catch (Exception e) { }
    }

    //trocar mapas (1 = normal, 2 = satelite, 3 = offline)
    private void trocaMapaAtual(int novoMapa){
        // Picking the type already shown does nothing, so the buttons and the saved setting change
        // only on a real switch.
        if(novoMapa != mapaAtual) {
            //Create and save Fragments
            if(mapaAtual == -1) {
                gmaps_frag = new GoogleMapsFragment(PercursoMapaFragment.this);
                osmaps_frag = new OSMapsFragment(PercursoMapaFragment.this);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_animation_fade_in,R.anim.fragment_animation_fade_out);
                ft.add(R.id.fl_mapa_percurso, gmaps_frag, MapaFragmentInterface.MAPA_GOOGLE);
                ft.add(R.id.fl_mapa_percurso, osmaps_frag, MapaFragmentInterface.MAPA_OSM);

                if(novoMapa == Definicoes.MAPA_OFFLINE) {
                    fragment_tag = MapaFragmentInterface.MAPA_OSM;
                    ft.hide(gmaps_frag);
                }else {
                    fragment_tag = MapaFragmentInterface.MAPA_GOOGLE;
                    ft.hide(osmaps_frag);
                    // Normal and satellite are both served by the Google child, so only its map
                    // type changes.
                    gmaps_frag.setTipoMapa(novoMapa);
                }

                ft.commit();
            }

            // A switch between providers (Google and OSM) needs a show/hide transaction. On the
            // first call with novoMapa offline, mapaAtual is -1, which is not MAPA_OFFLINE, so
            // this branch also runs and the OSM child is shown again and receives setEstado.
            if(   (novoMapa != Definicoes.MAPA_OFFLINE
                && mapaAtual == Definicoes.MAPA_OFFLINE)
            ||(novoMapa == Definicoes.MAPA_OFFLINE
                && mapaAtual != Definicoes.MAPA_OFFLINE)) {

                FragmentTransaction t = getFragmentManager().beginTransaction();
                t.setCustomAnimations(R.anim.fragment_animation_fade_in,R.anim.fragment_animation_fade_out);

                if(novoMapa == Definicoes.MAPA_OFFLINE) {
                    fragment_tag = MapaFragmentInterface.MAPA_OSM;
                    t.hide(gmaps_frag);
                    t.show(osmaps_frag);
                    // The OSM fragment receives the Google fragment being hidden; the reverse
                    // happens in the else branch below.
                    osmaps_frag.setEstado(gmaps_frag);
                    Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Mapas offline")
                            .setAction("Ver")
                            .build());
                }else {
                    fragment_tag = MapaFragmentInterface.MAPA_GOOGLE;
                    t.hide(osmaps_frag);
                    t.show(gmaps_frag);
                    gmaps_frag.setTipoMapa(novoMapa);
                    gmaps_frag.setEstado(osmaps_frag);
                }

                t.commit();
            }else if(novoMapa != mapaAtual) {
                gmaps_frag.setTipoMapa(novoMapa);
            }

            mapaAtual = novoMapa;
            // Saved as a string so the parseInt in setUpEcraVisualizar restores it on the next setup.
            Definicoes.setMapaTipo(""+mapaAtual);

            // The button for the active map type is disabled, and the other two are enabled.
            getView().findViewById(R.id.btn_mapaNormal).setEnabled(novoMapa != Definicoes.MAPA_NORMAL);
            getView().findViewById(R.id.btn_mapaSatelite).setEnabled(novoMapa != Definicoes.MAPA_SATELITE);
            getView().findViewById(R.id.btn_mapaOSM).setEnabled(novoMapa != Definicoes.MAPA_OFFLINE);
        }
    }

    /**
     * Called from onMapLoaded with the tag of the child that loaded, which need not be the visible
     * one; it is given the current map type before it is set up.
     */
    private synchronized void setUpMapa(final String mapa){
        final MapaFragmentInterface mfi = (MapaFragmentInterface) getFragmentManager().findFragmentByTag(mapa);
        mfi.setTipoMapa(mapaAtual);
        mfi.setUpMapa();
        Rota r = getRotaAtual();
        if(r != null){
            // While the route is still loading, the check repeats every 500 ms through
            // adicionaPontosMapa and keeps polling, while the fragment is added, until
            // isDoneLoading is true. new Handler() posts to the current thread's Looper.
            if( !r.isDoneLoading) {
                r.getCoordenadas();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            adicionaPontosMapa(mapa);
                    }
                }, 500);
            }else {
                // The map receives a new list built from the route's coordinates, followed by the
                // route's POIs and photos, which are read from the database by route ID.
                mfi.adicionaCoordenadas(new ArrayList<>(r.getCoordenadas()));

                ArrayList<POI> pois = App.DB().getPOIs(r.ID);
                mfi.adicionaPOIs(pois);
                ArrayList<Foto> fotos = App.DB().getFotos(r.ID);
                mfi.adicionaFotos(fotos);
            }
        }
    }

    /**
     * Retry target for setUpMapa: it repeats only the data step, posting itself again every 500 ms
     * until the route's isDoneLoading is true, and it stops once the fragment is no longer added.
     */
    public void adicionaPontosMapa(final String mapa){
        final MapaFragmentInterface mfi = (MapaFragmentInterface) getFragmentManager().findFragmentByTag(mapa);
        Rota r = getRotaAtual();
        if(r != null){
            if( !r.isDoneLoading){
                r.getCoordenadas();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            adicionaPontosMapa(mapa);
                    }
                }, 500);
            }else {
                mfi.adicionaCoordenadas(new ArrayList<>(r.getCoordenadas()));

                ArrayList<POI> pois = App.DB().getPOIs(r.ID);
                mfi.adicionaPOIs(pois);
                ArrayList<Foto> fotos = App.DB().getFotos(r.ID);
                mfi.adicionaFotos(fotos);
            }
        }
    }

    @Override
    public void onMapLoaded(String mapa) {
        // Exceptions during setup are swallowed, so a failed load leaves the map empty without any
        // error.
        try {
            setUpMapa(mapa);
        }catch(Exception e){}
    }

    /**
     * Each child gets its own try block, so a failure on one child (for example before
     * trocaMapaAtual has created them) still lets the other update; the remove, photo and
     * coordinate methods below follow the same pattern.
     */
    public void adicionaPOI(POI p){
        try {
            gmaps_frag.adicionaPOI(p);
        }catch(Exception e){}
        try {
            osmaps_frag.adicionaPOI(p);
        }catch(Exception e){}
    }

    public void removePOI(POI p){
        try {
            gmaps_frag.removePOI(p);
        }catch(Exception e){}
        try {
            osmaps_frag.removePOI(p);
        }catch(Exception e){}
    }

    public void adicionaFoto(Foto f){
        try {
            gmaps_frag.adicionaFoto(f);
        }catch(Exception e){}
        try {
            osmaps_frag.adicionaFoto(f);
        }catch(Exception e){}
    }

    public void removeFoto(Foto f){
        try {
            gmaps_frag.removeFoto(f);
        }catch(Exception e){}
        try {
            osmaps_frag.removeFoto(f);
        }catch(Exception e){}
    }

    public void adicionaCoordenada(WMLatLng coordenada){
        try {
            gmaps_frag.adicionaCoordenada(coordenada);
        }catch(Exception e){}
        try {
            osmaps_frag.adicionaCoordenada(coordenada);
        }catch(Exception e){}
    }

    public void adicionaCoordenadas(ArrayList<WMLatLng> coordenadas){
        try {
            gmaps_frag.adicionaCoordenadas(coordenadas);
        }catch(Exception e){}
        try {
            osmaps_frag.adicionaCoordenadas(coordenadas);
        }catch(Exception e){}
    }
}
