/*
 * Hosts the five tabs of a route screen (data, map, chart, points of interest, photos) as
 * fragments stacked in one container, with one visible at a time. onCreate adds all five and hides
 * all but the data tab. Tab clicks go through MudaTabBtn_click, which swaps visibility, records
 * the new tab name in fragment_atual and refreshes the buttons. In recording mode, a receiver
 * registered in onStart takes location broadcasts from TrackRecordingService, appends them to
 * rotaAtual and pushes them to the data, map and chart fragments through updateDados. The POI and
 * photo notification methods let callers mirror those changes on the map fragment.
 */
package com.aldazo.trackme.lite;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.classes.SuperPercursoFragment;
import com.aldazo.trackme.lite.fragmentos.PercursoDadosFragment;
import com.aldazo.trackme.lite.fragmentos.PercursoFotosFragment;
import com.aldazo.trackme.lite.fragmentos.PercursoGraficoFragment;
import com.aldazo.trackme.lite.fragmentos.PercursoMapaFragment;
import com.aldazo.trackme.lite.fragmentos.PercursoPOIFragment;
import com.aldazo.trackme.lite.interfaces.OnPercursoFragmentLoaded;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.services.TrackRecordingService;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.PopUp;

public class PercursoActivity extends SuperActivity implements OnPercursoFragmentLoaded {

    /**
     * Name of the visible tab, compared against each fragment's getNome(). It starts at the data
     * tab because onCreate leaves only that fragment shown.
     */
    private String fragment_atual = SuperPercursoFragment.FRAGMENT_DADOS_PERCURSO;

    /**
     * Only ever set to false in this class, when the recording service broadcasts
     * TM_PERCURSO_TERMINADO.
     */
    public boolean isEsperaFimServico = false;

    //COORDENADA ATUAL
    public Location LastLocation = null;

    //HELPER
    public Rota rotaAtual;

    //FRAGMENTOS
    private PercursoDadosFragment dados_fragment;
    private PercursoMapaFragment mapa_fragment;
    private PercursoGraficoFragment grafico_fragment;
    private PercursoPOIFragment poi_fragment;
    private PercursoFotosFragment fotos_fragment;

    /**
     * Receives the three actions registered in onStart; TM_PERCURSO_PAUSADO matches neither
     * branch, so it does nothing.
     */
    private final BroadcastReceiver br_gps_updates = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) return;
            if (intent.getAction().equals(TrackRecordingService.TM_PERCURSO_TERMINADO)) {
                isEsperaFimServico = false;
            } else if (intent.getAction().equals(TrackRecordingService.TM_PERCURSO_UPDATE)) {
                // An update carries the new Location keyed by the action name itself, and the
                // distance as a double that defaults to 0 when absent.
                Location loc = intent.getExtras().getParcelable(TrackRecordingService.TM_PERCURSO_UPDATE);
                double distancia = intent.getExtras().getDouble(TrackRecordingService.TM_PERCURSO_UPDATE_DISTANCIA, 0);

                // LastLocation is overwritten even with null, but the route and the fragments are
                // only touched for a non-null fix.
                LastLocation = loc;
                if (loc != null) {
                    // rotaAtual is null when Definicoes had no current route at create time;
                    // updateDados still runs, and its map and chart steps then throw into their
                    // own catch blocks.
                    if (rotaAtual != null)
                        rotaAtual.adicionaCoordenada(loc, distancia);
                    updateDados(loc);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the fragments below are added afresh on every create.
        super.onCreate(null);

        setContentView(R.layout.base_detalhes_percurso);
        /*
        * Se recebemos o modo de visualizacao passamos para o modo gravar
         */
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("ModoVisualizacao") != null) {
            // Any non-null ModoVisualizacao extra switches the stored mode to DB.VALOR_MODO_GRAVAR
            // here, before onStart checks IsModoGravar to decide whether to register the receiver.
            Definicoes.setModoVisualizacao(DB.VALOR_MODO_GRAVAR);
        }
        // Read once per create; the receiver later appends coordinates to this same object.
        rotaAtual = Definicoes.getRotaAtual();

        //COLOCA OS CLICK CHECK NOS BUTTONS DAS TABS
        findViewById(R.id.btn_dadosPercurso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five buttons share MudaTabBtn_click, which picks the target fragment from
                // the clicked view's id.
                MudaTabBtn_click(v);
            }
        });
        findViewById(R.id.btn_mapaPercurso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MudaTabBtn_click(v);
            }
        });
        findViewById(R.id.btn_graficoPercurso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MudaTabBtn_click(v);
            }
        });
        findViewById(R.id.btn_pontosInteressePercurso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MudaTabBtn_click(v);
            }
        });
        findViewById(R.id.btn_fotografiasPercurso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MudaTabBtn_click(v);
            }
        });

        //CRIA OS FRAGMENTOS TODOS EM CIMA DA ACTIVITY
        dados_fragment = new PercursoDadosFragment(this);
        mapa_fragment = new PercursoMapaFragment(this);
        grafico_fragment = new PercursoGraficoFragment(this);
        poi_fragment = new PercursoPOIFragment(this);
        fotos_fragment = new PercursoFotosFragment(this);

        //COLOCA TODOS OS FRAGMENTOS NA FRAGMENT MANAGER
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);

        // All five share one container and are tagged with getNome(), the same string that
        // fragment_atual stores and getFragmentoAtual matches against.
        ft.add(R.id.fl_container_percurso, dados_fragment, dados_fragment.getNome());
        ft.add(R.id.fl_container_percurso, mapa_fragment, mapa_fragment.getNome());
        ft.add(R.id.fl_container_percurso, grafico_fragment, grafico_fragment.getNome());
        ft.add(R.id.fl_container_percurso, poi_fragment, poi_fragment.getNome());
        ft.add(R.id.fl_container_percurso, fotos_fragment, fotos_fragment.getNome());

        // Hiding four in the same transaction leaves the data fragment as the only one shown,
        // matching the initial fragment_atual. Because every fragment is added once, later tab
        // switches only toggle visibility.
        ft.hide(mapa_fragment);
        ft.hide(grafico_fragment);
        ft.hide(poi_fragment);
        ft.hide(fotos_fragment);

        // commit() schedules the transaction rather than running it at once; setTabs below only
        // touches the buttons, so it does not depend on the fragments being attached yet.
        ft.commit();

        //ATUALIZA AS TABS.. ASSIM SABEMOS QUAIS DAS TABS ESTAO ATIVAS E QUAIS NAO ESTAO
        setTabs();
    }

    @Override
    public void onPercursoFragmentLoaded(String tag) {

    }

    @Override
    public void onStart() {
        super.onStart();

        /*
        * Se estamos a gravar um percurso registamos o receiver das atualizacoes do gps
         */
        if (Definicoes.IsModoGravar()) {
            // The receiver is registered only in recording mode, and only broadcasts sent with the
            // permission named by the permission_notification_value string are delivered to it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TrackRecordingService.TM_PERCURSO_PAUSADO);
            intentFilter.addAction(TrackRecordingService.TM_PERCURSO_TERMINADO);
            intentFilter.addAction(TrackRecordingService.TM_PERCURSO_UPDATE);
            registerReceiver(br_gps_updates, intentFilter, getString(R.string.permission_notification_value), null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // br_gps_updates is a final non-null field, so unregistering is always attempted. When
        // onStart skipped registration, the exception thrown by unregisterReceiver is swallowed by
        // the empty catch.
        if (Definicoes.IsModoGravar() || br_gps_updates != null) {
            try {
                unregisterReceiver(br_gps_updates);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Switches the visible tab to the fragment whose button was clicked. A null view, an unknown
     * id or the already active tab returns at once. The photos tab is refused with a one-button
     * alert when the device reports no camera feature, and the current tab is left unchanged.
     * Otherwise the current fragment is hidden, the new one is shown and its name is recorded. The
     * new fragment then reloads through carregaDados, and the buttons are refreshed.
     */
    public void MudaTabBtn_click(View p) {
        SuperPercursoFragment nextFragmento = null;
        if (p != null) {
            switch (p.getId()) {
                case R.id.btn_dadosPercurso:
                    nextFragmento = dados_fragment;
                    break;
                case R.id.btn_mapaPercurso:
                    nextFragmento = mapa_fragment;
                    break;
                case R.id.btn_graficoPercurso:
                    nextFragmento = grafico_fragment;
                    break;
                case R.id.btn_pontosInteressePercurso:
                    nextFragmento = poi_fragment;
                    break;
                case R.id.btn_fotografiasPercurso:
                    nextFragmento = fotos_fragment;
                    break;
            }
        }

        // For example, a map click while fragment_atual already holds the map name returns here.
        // setTabs normally keeps that button disabled anyway.
        if (nextFragmento == null || nextFragmento.getNome().equals(fragment_atual)) return;

        /*
        * Se o fragmento actual for o POI entao escondemos o teclado
         */
        if (fragment_atual.equals(SuperPercursoFragment.FRAGMENT_POI_PERCURSO)) {
            // This runs before the camera check, so the keyboard is closed even when the switch to
            // photos is then refused.
            poi_fragment.fechaTeclado();
        }
        if (nextFragmento == fotos_fragment) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                PopUp.showAlertDialog1Botao(this, R.string.erro_funcionaliade_nao_suportada, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return;
            }
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
        // getFragmentoAtual resolves the fragment to hide from fragment_atual, so that field may
        // only change after this hide, as it does below.
        ft.hide(getFragmentoAtual());
        ft.show(nextFragmento);
        ft.commit();
        fragment_atual = nextFragmento.getNome();
        // The newly shown fragment reloads its data on every switch, not only the first time it
        // appears.
        nextFragmento.carregaDados();
        setTabs();
    }

    /**
     * Disables only the button of the visible tab and enables the other four; with fragment_atual
     * equal to FRAGMENT_MAPA_PERCURSO, only btn_mapaPercurso is disabled. This relies on each
     * fragment's getNome() equalling its matching SuperPercursoFragment constant.
     */
    private void setTabs() {
        findViewById(R.id.btn_dadosPercurso).setEnabled(fragment_atual.equals(SuperPercursoFragment.FRAGMENT_DADOS_PERCURSO) ? false : true);
        findViewById(R.id.btn_mapaPercurso).setEnabled(fragment_atual.equals(SuperPercursoFragment.FRAGMENT_MAPA_PERCURSO) ? false : true);
        findViewById(R.id.btn_graficoPercurso).setEnabled(fragment_atual.equals(SuperPercursoFragment.FRAGMENT_GRAFICO_PERCURSO) ? false : true);
        findViewById(R.id.btn_pontosInteressePercurso).setEnabled(fragment_atual.equals(SuperPercursoFragment.FRAGMENT_POI_PERCURSO) ? false : true);
        findViewById(R.id.btn_fotografiasPercurso).setEnabled(fragment_atual.equals(SuperPercursoFragment.FRAGMENT_FOTOS_PERCURSO) ? false : true);
    }

    /**
     * Maps the stored tab name back to its fragment instance by comparing it with each getNome(),
     * and returns null when no name matches.
     */
    private Fragment getFragmentoAtual() {
        Fragment f = null;

        if (fragment_atual.equals(dados_fragment.getNome())) f = dados_fragment;
        else if (fragment_atual.equals(mapa_fragment.getNome())) f = mapa_fragment;
        else if (fragment_atual.equals(grafico_fragment.getNome())) f = grafico_fragment;
        else if (fragment_atual.equals(poi_fragment.getNome())) f = poi_fragment;
        else if (fragment_atual.equals(fotos_fragment.getNome())) f = fotos_fragment;

        return f;
    }

    /*
    * Adiciona um POI ao mapa
     */
    public void POIAdicionado(POI p) {
        try {
            // Map updates are best-effort: any exception from the map fragment is swallowed, so
            // the caller is never interrupted. The three methods below follow the same pattern.
            mapa_fragment.adicionaPOI(p);
        } catch (Exception ignored) {
        }
    }

    /*
    * Idem .. mas para quando remove
     */
    public void POIRemovido(POI p) {
        try {
            mapa_fragment.removePOI(p);
        } catch (Exception ignored) {
        }
    }

    /*
    * Idem .. mas para quando adiciona uma foto
     */
    public void FotoAdicionada(Foto f) {
        try {
            mapa_fragment.adicionaFoto(f);
        } catch (Exception ignored) {
        }
    }

    /*
    * Idem .. mas para quando remove uma foto
     */
    public void FotoRemovida(Foto f) {
        try {
            mapa_fragment.removeFoto(f);
        } catch (Exception ignored) {
        }
    }

    /*
    * Este metodo e chamado cada vez que recebemos uma update do gps
     */
    public void updateDados(Location loc) {

        /*
        * Actualiza os dados fragment
         */
        try {
            // Each of the three refreshes has its own try, so a failure in one, such as a null
            // rotaAtual, does not stop the others.
            dados_fragment.carregaDados();
        } catch (Exception ignored) {
        }

        /*
        * Actualiza o mapa
         */
        try {
            // The map receives the route's last stored coordinate, which the receiver has just
            // appended, rather than the raw Location.
            mapa_fragment.adicionaCoordenada(rotaAtual.getUltimaCoordenada());
        } catch (Exception ignored) {
        }

        /*
        * Actualizamos o grafico tambem
         */
        try {
            // The chart receives the raw Location plus the Distancia of the route's last
            // coordinate, so it relies on rotaAtual having been updated before this call.
            grafico_fragment.adicionaCoordenada(loc, rotaAtual.getUltimaCoordenada().Distancia);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
