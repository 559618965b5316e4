/*
 * Binds one offline-map entry to its row view and runs its download. setListObject must be called
 * after the layout is inflated, because it looks up the child views by id. It then picks the
 * action icon, the row click and the download button from the isOffline flag and from the packages
 * installed in SKPackageManager. For a Pro user, pressing download starts DownloadMapaTask, whose
 * background thread creates a DownloadMap and polls flags set by the listener callbacks.
 * onPostExecute then marks the map in the database and asks ListaMapasOfflineActivity to reload,
 * or shows an error.
 */
package com.aldazo.trackme.lite.lista;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.trackme.lite.ListaMapasOfflineActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.interfaces.OnDownloadMapaListener;
import com.aldazo.trackme.lite.mapas.DownloadMap;
import com.aldazo.trackme.lite.objectos.Mapa;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.Conversor;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.PopUp;
import com.google.android.gms.analytics.HitBuilders;
import com.skobbler.ngx.packages.SKPackage;
import com.skobbler.ngx.packages.SKPackageManager;

/**
 * Item da lista de mapas offline
 */
public class MapaListItem extends LinearLayout {

    /**
     * Entry shown by this row; set by setListObject and read by the click handlers and by the
     * download task.
     */
    protected Mapa item;
    protected ImageButton btn_downloadMapa, btn_acaoMapa;
    protected TextView lbl_nomeMapa;

    public MapaListItem(Context context) {
        super(context);
    }

    public MapaListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapaListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListObject(Mapa object, final boolean isOffline, boolean isLastItemDaLista) {
        item = object;

        lbl_nomeMapa = (TextView) findViewById(R.id.lbl_nomeMapa);
        btn_downloadMapa = (ImageButton) findViewById(R.id.btn_downloadMapa);
        btn_acaoMapa = (ImageButton) findViewById(R.id.btn_acaoMapa);

        // -1 means no icon. An offline row gets the current-map icon, and an online row gets the
        // enter icon only when at least one child map is not yet installed. Otherwise the action
        // button is hidden.
        int resourceBtnAcaoMapa = -1;
        if (isOffline) {
            resourceBtnAcaoMapa = R.drawable.btn_mapa_atual;
        } else if (hasMapas(item)) {
            resourceBtnAcaoMapa = R.drawable.btn_entrar_mapa;
        }

        // Label is the name followed by the size text from Conversor in parentheses.
        lbl_nomeMapa.setText(item.Nome + " (" + Conversor.getSizeString(item.Size) + ")");

        if (resourceBtnAcaoMapa != -1) {
            btn_acaoMapa.setImageResource(resourceBtnAcaoMapa);
        } else {
            btn_acaoMapa.setVisibility(View.GONE);
        }

        if (!isOffline) {

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only entries with child maps open a sublevel: the activity records this
                    // entry as current and rebuilds the list from its children. A click on an
                    // entry without children does nothing.
                    if (item.Mapas != null && item.Mapas.size() != 0) {
                        ((ListaMapasOfflineActivity) getContext()).setMapaAtual(item);
                        ((ListaMapasOfflineActivity) getContext()).constroiListaMapasOnline(item.Mapas);
                    }

                }
            });

            // A package whose name equals Codigo is already installed, so there is nothing to
            // download.
            if (isOffline(item)) {
                btn_downloadMapa.setVisibility(View.GONE);
            } else {
                btn_downloadMapa.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Non-Pro users are sent to the upgrade flow instead. The task runs on the
                        // thread pool, so it does not queue behind other AsyncTasks on the serial
                        // executor.
                        if (Definicoes.IsPro()) {
                            new DownloadMapaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            ((SuperActivity) getContext()).GoProBtn_click();
                        }
                    }
                });
            }

        } else {
            btn_downloadMapa.setVisibility(View.GONE);
        }

        // The separator line is hidden only on the last row.
        findViewById(R.id.view_mapa_separador).setVisibility(isLastItemDaLista ? View.GONE : View.VISIBLE);
    }

    /**
     * Linear scan of the installed packages that returns true on the first name equal to
     * item.Codigo; an empty array gives false.
     */
    private boolean isOffline(Mapa item) {

        boolean estaDownloaded = false;

        SKPackage[] packages = SKPackageManager.getInstance().getInstalledPackages();
        for (SKPackage p : packages) {
            if (p.getName().equals(item.Codigo)) {
                estaDownloaded = true;
                break;
            }
        }

        return estaDownloaded;
    }

    /**
     * True when the entry has children and at least one child is not installed; null or empty
     * children give false. Only one level of children is checked.
     */
    private boolean hasMapas(Mapa mapa) {

        if (mapa.Mapas == null || mapa.Mapas.size() == 0) {
            return false;
        }

        for (Mapa m : mapa.Mapas) {
            if (!isOffline(m)) {
                return true;
            }
        }

        return false;
    }

    public Mapa getListObject() {
        return item;
    }

    class DownloadMapaTask extends AsyncTask<String, Integer, String> implements
            OnDownloadMapaListener {

        /**
         * Created on the UI thread in onPreExecute and set to null once dismissed, so later
         * dismiss calls do nothing.
         */
        ProgressDialog pd;
        // Written by the download thread's callbacks, read by the waiting task.
        volatile boolean isErro = false, isFim = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                buildProgressDialog(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                // Scales downloaded/total to the dialog maximum; for example, a max of 100 with 25
                // of 200 gives 12. Failures, such as pd being null after a cancel, are ignored.
                int valor = (int) (pd.getMax() * ((float) progress[0] / (float) progress[1]));
                pd.setProgress(valor);
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                isErro = false;
                isFim = false;
                // DownloadMap receives this task as its listener, and the callbacks below set
                // isFim when the download finishes or fails.
                DownloadMap mapa = new DownloadMap(item, this);

                // Espera até o download terminar ou falhar
                synchronized (this) {
                    // The callbacks never call notify, so the one-second timeout is what makes the
                    // loop recheck isFim. cancel(true) interrupts this thread, and the
                    // InterruptedException leaves through the catch.
                    while (!isFim) {
                        wait(1000);
                    }
                }

                mapa.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // An exception raised before the download ended is counted as an error.
                isErro = !isFim;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // After a cancel, AsyncTask does not call this method, so in that case the cancel
            // listener has already hidden the dialog.
            if (!isErro) {
                // Analítica:
                Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Mapas offline")
                        .setAction("Download")
                        .setLabel(item.Nome)
                        .build());

                // Records the map as downloaded, then has the activity reload its list.
                App.DB().updateEstadoMapa(item.ID, true);
                ((ListaMapasOfflineActivity) getContext()).reloadLista();
            } else {
                PopUp.showAlertDialog1Botao(
                        getContext(),
                        R.string.erro_geral,
                        R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

            }

            hideProgressDialog();
        }

        /**
         * Cancelable dialog: cancelling it hides the dialog and calls cancel(true), which
         * interrupts the background wait.
         */
        private void buildProgressDialog(Context ctx) {
            pd = PopUp.getProgressBar(
                    ctx,
                    App.getMyString(R.string.download),
                    item.Nome,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            hideProgressDialog();
                            try {
                                cancel(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    true
            );
        }

        private void hideProgressDialog() {
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // OnDownloadMapaListener
        @Override
        public void onUpdateProgresso(long downloadedSize, long totalSize) {
            // Called by DownloadMap; publishProgress hands both sizes to onProgressUpdate on the
            // UI thread.
            publishProgress((int) downloadedSize, (int) totalSize);
        }

        @Override
        public void onDownloadFinalizado() {
            isErro = false;
            isFim = true;
        }

        @Override
        public void onDownloadError() {
            // Both flags are volatile so the waiting thread sees them. Setting isFim ends the
            // wait, and isErro decides the outcome in onPostExecute.
            isErro = true;
            isFim = true;
        }
    }
}
