/*
 * Draws an elevation-against-distance chart for the current route in a ChartView that lives for
 * the whole fragment and is attached to the layout between onStart and onStop.
 * carregaDadosVisualizar polls every 500 ms until the route is loaded and the fragment resumed,
 * then rebuilds every point on a background thread; adicionaCoordenada adds live points one at a
 * time. Points collect in pendingPoints through onSampledInTrackPoint and are moved into the chart
 * by onNewTrackPointsDone, which posts updateChart to the UI thread. The route object is the lock
 * that keeps a rebuild and live additions from interleaving.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.SuperPercursoFragment;
import com.aldazo.trackme.lite.grafico.ChartView;
import com.aldazo.trackme.lite.interfaces.OnChartDrawListener;
import com.aldazo.trackme.lite.interfaces.OnPercursoFragmentLoaded;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;
import com.aldazo.trackme.lite.utils.Conversor;
import com.aldazo.trackme.lite.utils.Definicoes;

import java.util.ArrayList;
import java.util.Locale;

public class PercursoGraficoFragment extends SuperPercursoFragment implements OnChartDrawListener {


    public static final String CHART_FRAGMENT_TAG = "PercursoGraficoFragment";
    /**
     * Each entry is {distance, elevation}; filled by onSampledInTrackPoint and emptied by
     * onNewTrackPointsDone or clearTrackPoints.
     */
    private final ArrayList<double[]> pendingPoints = new ArrayList<>();
    private ChartView chartView;
    private ZoomControls zoomControls;
    /**
     * One series flag at index 0, starting true.
     */
    private boolean[] chartShow = new boolean[]{true};
    /**
     * Limits the progress bar to the first draw.
     */
    private boolean firstDraw = true;
    private boolean metricUnits = true;
    /**
     * True while a rebuild thread runs, so no second one starts; onNewTrackPointsDone clears it.
     */
    private boolean isAdicionandoPontos = false;
    /**
     * In viewing mode the full rebuild runs once; onResume clears it when the units change so the
     * points are rebuilt.
     */
    boolean jaAdicionou = false;
    /**
     * Matches the zoom buttons to the chart, hides the pointer and redraws; it checks isResumed
     * because it is posted from other threads.
     */
    private final Runnable updateChart = new Runnable() {
        public void run() {
            if (PercursoGraficoFragment.this.isResumed()) {
                PercursoGraficoFragment.this.zoomControls.setIsZoomInEnabled(PercursoGraficoFragment.this.chartView.canZoomIn());
                PercursoGraficoFragment.this.zoomControls.setIsZoomOutEnabled(PercursoGraficoFragment.this.chartView.canZoomOut());
                PercursoGraficoFragment.this.chartView.setShowPointer(false);
                PercursoGraficoFragment.this.chartView.invalidate();
            }
        }
    };

    public PercursoGraficoFragment() {
    }


    public PercursoGraficoFragment(OnPercursoFragmentLoaded nListener) {
        super(nListener);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance, so the chart outlives view recreation.
        chartView = new ChartView(getActivity());
        chartView.setOnDrawChartListener(this);

        // Since the flag already starts true, this call returns without touching the chart view.
        setSeriesEnabled(0, true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_grafico_percurso, container, false);
        this.zoomControls = (ZoomControls) view.findViewById(R.id.chart_zoom_controls);
        this.zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PercursoGraficoFragment.this.zoomIn();
            }
        });
        this.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PercursoGraficoFragment.this.zoomOut();
            }
        });
        return view;
    }

    public void onStart() {
        super.onStart();
        // Added on every start and removed on every stop, so the view never has two parents, which
        // Android rejects with an exception.
        ViewGroup layout = (ViewGroup) getActivity().findViewById(R.id.chart_view_layout);
        layout.addView(this.chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onResume() {
        super.onResume();
        getActivity().runOnUiThread(this.updateChart);
        // metricUnits starts true; a unit setting changed while the fragment was away is applied
        // here, and the points, built in the former unit, are built again.
        if (Definicoes.IsMetrico() != this.metricUnits) {
            onMetricUnitsChanged(Definicoes.IsMetrico());
            this.jaAdicionou = false;
            carregaDados();
        }
    }

    public void onStop() {
        super.onStop();
        ViewGroup layout = (ViewGroup) getActivity().findViewById(R.id.chart_view_layout);
        layout.removeView(this.chartView);
    }

    @Override
    public String getNome() {
        return FRAGMENT_GRAFICO_PERCURSO;
    }

    @Override
    protected void setUpEcraGravar() {
        setUpEcraVisualizar();
    }

    @Override
    protected void setUpEcraVisualizar() {
    }

    @Override
    protected void carregaDadosGravar() {
        carregaDadosVisualizar();
    }

    @Override
    protected synchronized void carregaDadosVisualizar() {
        Rota r = getRotaAtual();
        // Waits until the route has finished loading and the fragment is resumed. Otherwise
        // carregaDados is retried every 500 ms while the fragment is added.
        if ((r == null || r.isDoneLoading) && isResumed()) {
            if (r != null && r.getCoordenadas() != null && r.getCoordenadas().size() > 0) {
                // Example: in viewing mode the first call rebuilds and later calls do nothing;
                // when recording, every call rebuilds unless one is already running.
                if (!this.isAdicionandoPontos && (!Definicoes.IsModoVisualizar() || !this.jaAdicionou)) {
                    this.jaAdicionou = true;
                    this.isAdicionandoPontos = true;
                    new Thread(new Runnable() {
                        public void run() {
                            ArrayList<WMLatLng> coordenadas = r.getCoordenadas();
                            // The route is locked, as Rota.adicionaCoordenada and the live
                            // adicionaCoordenada below lock it, so its list and the pending
                            // points cannot change during the full rebuild.
                            synchronized (r) {
                                PercursoGraficoFragment.this.clearTrackPoints();
                                for (int i = 0; i < coordenadas.size(); i++) {
                                    // Each coordinate becomes one {distance, elevation} point.
                                    PercursoGraficoFragment.this.onSampledInTrackPoint(coordenadas.get(i).getLocation(), coordenadas.get(i).Distancia, i == 0);
                                }
                                PercursoGraficoFragment.this.onNewTrackPointsDone();
                            }
                        }
                    }).start();
                }
            }
        } else {
            if (r != null && !r.isDoneLoading) {
                r.getCoordenadas();
            }
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    // The isAdded check ends the polling once the fragment is removed.
                    if (isAdded())
                        PercursoGraficoFragment.this.carregaDados();
                }
            }, 500);
        }
    }

    /**
     * Needs a current route, which serves as the lock; the point is flushed to the chart at once.
     */
    public void adicionaCoordenada(Location loc, double distancia) {
        // Live points are ignored while the route is still loading, and wait for a running rebuild.
        synchronized (getRotaAtual()) {
            if (getRotaAtual().isDoneLoading) {
                onSampledInTrackPoint(loc, distancia, false);
                onNewTrackPointsDone();
            }
        }
    }

    /**
     * Does nothing unless resumed; the buffer and chart data are reset on the calling thread and
     * the scroll reset is posted to the UI thread.
     */
    public void clearTrackPoints() {
        if (isResumed()) {
            pendingPoints.clear();
            chartView.reset();
            runOnUiThread(new Runnable() {
                public void run() {
                    if (PercursoGraficoFragment.this.isResumed()) {
                        chartView.resetScroll();
                    }
                }
            });
        }
    }

    public void onSampledInTrackPoint(Location location, double distancia, boolean first) {
        // While not resumed the point is dropped.
        if (isResumed()) {
            double[] data = new double[2];

            fillDataPoint(location, data, distancia, first);
            if (data != null) {
                this.pendingPoints.add(data);
            }
        }
    }

    public void onNewTrackPointsDone() {
        if (isResumed()) {
            this.chartView.addDataPoints(this.pendingPoints);
            this.pendingPoints.clear();
            runOnUiThread(this.updateChart);
        }
        // Cleared even when not resumed, so a later carregaDados can start a rebuild.
        this.isAdicionandoPontos = false;
    }

    /**
     * Returns true only when resumed and the unit really changes.
     */
    public boolean onMetricUnitsChanged(boolean metric) {
        if (!isResumed() || this.metricUnits == metric) {
            return false;
        }
        this.metricUnits = metric;
        this.chartView.setMetricUnits(this.metricUnits);
        runOnUiThread(new Runnable() {
            public void run() {
                if (PercursoGraficoFragment.this.isResumed()) {
                    PercursoGraficoFragment.this.chartView.requestLayout();
                }
            }
        });
        return true;
    }

    /**
     * Returns whether the flag changed, and tells the chart only then.
     */
    private boolean setSeriesEnabled(int index, boolean value) {
        if (this.chartShow[index] == value) {
            return false;
        }
        this.chartShow[index] = value;
        this.chartView.setChartValueSeriesEnabled(index, value);
        return true;
    }

    private void zoomIn() {
        this.chartView.zoomIn();
        this.zoomControls.setIsZoomInEnabled(this.chartView.canZoomIn());
        this.zoomControls.setIsZoomOutEnabled(this.chartView.canZoomOut());
    }

    private void zoomOut() {
        this.chartView.zoomOut();
        this.zoomControls.setIsZoomInEnabled(this.chartView.canZoomIn());
        this.zoomControls.setIsZoomOutEnabled(this.chartView.canZoomOut());
    }

    /**
     * With no activity the runnable is dropped.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.runOnUiThread(runnable);
        }
    }

    /**
     * X is the distance as given; Y is the altitude rounded to one decimal, converted to feet in
     * imperial mode, or 0 with no location. Example: altitude 123.456 m becomes "123.5" and then
     * 123.5; the English locale keeps the decimal point that parseDouble expects. The first flag
     * is not used.
     */
    void fillDataPoint(Location location, double[] data, double distancia, boolean first) {
        double timeOrDistance = distancia;
        double elevation = 0.0D;
        if (location != null) {
            String sAltitude = String.format(Locale.ENGLISH, "%.1f", location.getAltitude());
            if (!Definicoes.IsMetrico()) {
                sAltitude = Conversor.Metros2Feets(sAltitude);
            }
            elevation = Double.parseDouble(sAltitude);
        }
        if (data != null) {
            data[0] = timeOrDistance;
            data[1] = elevation;
        }
    }

    ChartView getChartView() {
        return this.chartView;
    }

    void setChartView(ChartView view) {
        this.chartView = view;
    }

    /**
     * Shows the progress bar on the first draw start only, while onChartDrawEnd hides it after
     * every draw.
     */
    public synchronized void onChartDrawStart() {
        if (this.firstDraw) {
            this.firstDraw = false;
            getView().findViewById(R.id.rl_progress_bar).setVisibility(View.VISIBLE);
        }
    }

    public void onChartDrawEnd() {
        getView().findViewById(R.id.rl_progress_bar).setVisibility(View.GONE);
    }
}
