/*
 * Lists the current route's points of interest and, in recording mode, lets the user add a named
 * POI at the current GPS coordinate. carregaDadosVisualizar starts GetPOITask on the thread pool:
 * it reads the POIs from App.DB() in the background and rebuilds the list on the UI thread,
 * showing a progress dialog that can be cancelled in the meantime. onClick checks the input,
 * inserts the POI, clears the field, reloads the list and passes the new POI to PercursoActivity.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperPercursoFragment;
import com.aldazo.trackme.lite.interfaces.OnPercursoFragmentLoaded;
import com.aldazo.trackme.lite.lista.POIListItem;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.PopUp;
import com.aldazo.trackme.lite.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public class PercursoPOIFragment extends SuperPercursoFragment implements View.OnClickListener{

    public PercursoPOIFragment() {
        super();
    }

    public PercursoPOIFragment(OnPercursoFragmentLoaded nListener) {
    super(nListener);
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_pontos_interesse_percurso, container, false);
    }

    @Override
    public String getNome() {
        return FRAGMENT_POI_PERCURSO;
    }

    /**
     * In recording mode the new-POI panel is shown, and any typing clears a validation error left
     * on the name field.
     */
    @Override
    protected void setUpEcraGravar() {
        getView().findViewById(R.id.rl_novoPOI).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btn_adicionarPOI).setOnClickListener(this);
        ((EditText)getView().findViewById(R.id.txt_nomeNovoPOI)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((EditText)getView().findViewById(R.id.txt_nomeNovoPOI)).setError(null);
            }
        });
    }

    @Override
    protected void setUpEcraVisualizar() {
        getView().findViewById(R.id.rl_novoPOI).setVisibility(View.GONE);
    }

    @Override
    protected void carregaDadosGravar() {
        carregaDadosVisualizar();
    }

    @Override
    protected void carregaDadosVisualizar() {
        // Without a current route no task starts, so the list keeps its current contents.
        if(getRotaAtual() != null) {
            new GetPOITask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * View.inflate with a parent attaches the item and returns the parent, so the new item is
     * fetched by position; index matches because removeAllViews emptied the layout first, and the
     * item_poi root must be a POIListItem for the cast to hold.
     */
    private void constroiLista(ArrayList<POI> lista){
        LinearLayout ll = ((LinearLayout)getView().findViewById(R.id.ll_lista_poi));
        ll.removeAllViews();
        if(lista != null) {
            int index = 0;
            POIListItem pli;
            for (POI p : lista) {
                View.inflate(getActivity(), R.layout.item_poi, ll);

                pli = (POIListItem) ll.getChildAt(index);
                pli.setListObject(p);
                index++;
            }
        }
    }

    /**
     * Checks run in order: route started, GPS coordinate available, name not empty. Only the first
     * failing check sets its error, and the POI is inserted only when all three pass.
     */
    @Override
    public void onClick(View v) {
        EditText txt_nomePOI = (EditText)getView().findViewById(R.id.txt_nomeNovoPOI);
        if(getRotaAtual() == null) {
            txt_nomePOI.setError(App.getMyString(R.string.erro_deve_iniciar_rota));
        }else if(getCoordenadaAtual() == null){
            txt_nomePOI.setError(App.getMyString(R.string.erro_sinal_gps_indisponivel));
        }else if(Utils.isEmpty(txt_nomePOI.getText().toString())){
            txt_nomePOI.setError(App.getMyString(R.string.erro_nome_vazio));
        }else{
            Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory("Percurso").setAction("Gravar").setLabel("POI").build());

            txt_nomePOI.setError(null);
            POI poi = App.DB().insertPOI(getRotaAtual().ID, txt_nomePOI.getText().toString(), getCoordenadaAtual());
            txt_nomePOI.setText("");
            // Reloads the list so the new POI appears before the activity is notified.
            carregaDados();

            ((PercursoActivity)getActivity()).POIAdicionado(poi);
        }
    }

    /**
     * Hides the keyboard for the name field; clearing its error is wrapped so that a missing view
     * is ignored.
     */
    public void fechaTeclado() {
        Utils.fechaTeclado(getActivity(), ((EditText)getView().findViewById(R.id.txt_nomeNovoPOI)).getWindowToken());

        try {
            ((EditText) getView().findViewById(R.id.txt_nomeNovoPOI)).setError(null);
        }catch(Exception e){}
    }

    /**
     * pd is shared by onPreExecute, the cancel listener, onPostExecute and onCancelled; each of
     * them dismisses it only when it is non-null and then nulls it, so it is never dismissed
     * twice.
     */
    private class GetPOITask extends AsyncTask<String, Integer, ArrayList<POI>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                buildProgressDialog(getActivity());
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<POI> doInBackground(String... params) {
            return App.DB().getPOIs(getRotaAtual().ID);
        }

        @Override
        protected void onPostExecute(ArrayList<POI> result) {
            // A null result leaves the list as it was, but the dialog is still dismissed.
            if(result != null)
                constroiLista(result);
            try{
                if(pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            }catch(Exception e){e.printStackTrace();}
        }

        @Override
        protected void onCancelled() {
            try{
                if(pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            }catch(Exception e){e.printStackTrace();}
        }

        private void buildProgressDialog(Context ctx){
            // Cancelling the dialog dismisses it and cancels the task with interruption allowed;
            // AsyncTask then calls onCancelled instead of onPostExecute, so the list is not
            // rebuilt.
            pd = PopUp.getProgressDialog(ctx, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        if (pd != null) {
                            pd.dismiss();
                            pd = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
