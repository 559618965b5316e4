/*
 * Base fragment for the route screens hosted by PercursoActivity. It has the same load sequence as
 * the list fragment, but setUpEcra and carregaDados split on Definicoes.IsModoGravar() into
 * recording and viewing hooks, which subclasses override. The current location and route are read
 * from and stored on the host activity, so these helpers need it to be a PercursoActivity.
 */
package com.aldazo.trackme.lite.classes;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.interfaces.OnPercursoFragmentLoaded;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.google.android.gms.analytics.HitBuilders;

public class SuperPercursoFragment extends Fragment {
	/**
	 * Tag names for the POI, data, chart, map and photo fragments of a route.
	 */
	public final static String FRAGMENT_POI_PERCURSO = "fragment_poi_percuso";
	public final static String FRAGMENT_DADOS_PERCURSO= "fragment_dados_percuso";
	public final static String FRAGMENT_GRAFICO_PERCURSO = "fragment_grafico_percuso";
	public final static String FRAGMENT_MAPA_PERCURSO = "fragment_mapa_percuso";
	public final static String FRAGMENT_FOTOS_PERCURSO = "fragment_fotos_percuso";

	protected OnPercursoFragmentLoaded mListener;
	public SuperPercursoFragment() {
	}
	public SuperPercursoFragment(OnPercursoFragmentLoaded nListener) {
		mListener=nListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mListener != null) {
			mListener.onPercursoFragmentLoaded(getNome());
		}
		setUpEcra();
		carregaDados();
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).setScreenName(getClass().getSimpleName());
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.AppViewBuilder().build()); 
		try{carregaDados();}catch(Exception e){}
	}
	public String getNome(){
		return "";
	}
	public void setUpEcra(){
		// The mode is read on every call, so a change between setup and a later resume sends the
		// reload to the other hook.
		if(Definicoes.IsModoGravar())
			setUpEcraGravar();
		else
			setUpEcraVisualizar();

		carregaDados();
	}

	public void carregaDados(){
		if(Definicoes.IsModoGravar())
			carregaDadosGravar();
		else
			carregaDadosVisualizar();
	}

	protected void setUpEcraGravar(){ }
	protected void setUpEcraVisualizar(){ }

	protected void carregaDadosGravar(){ }
	protected void carregaDadosVisualizar(){ }

	/**
	 * The cast throws ClassCastException if the host is not a PercursoActivity; the value is the
	 * activity's LastLocation field as it stands.
	 */
	public Location getCoordenadaAtual(){
		return ((PercursoActivity)getActivity()).LastLocation;
	}

	public Rota getRotaAtual(){

		return getRotaAtual(false,false);
	}
	/**
	 * recria wins over recarrega: (true, true) only rebuilds the route from
	 * Definicoes.getRotaAtual(). (false, true) reloads the stored route through App.DB(). (false,
	 * false) returns the stored route unchanged. Each result is written back to the activity.
	 */
	public Rota getRotaAtual(boolean recria,boolean recarrega){
		if(recria){
			((PercursoActivity)getActivity()).rotaAtual=Definicoes.getRotaAtual();
		}
		else if(recarrega)
		{
			((PercursoActivity)getActivity()).rotaAtual=App.DB().recarregaRota(((PercursoActivity)getActivity()).rotaAtual);
		}

		return ((PercursoActivity)getActivity()).rotaAtual;
	}

	/**
	 * Same animator handling as in SuperListaFragment: the view runs on a hardware layer during
	 * the animation, and its layer type is restored on end or cancel.
	 */
	@Override
    public Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
        Animator animation = super.onCreateAnimator(transit, enter, nextAnim);
        if (animation == null && nextAnim != 0) {
            animation = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            
        }
        if (animation != null) {
              final int layerType = getView().getLayerType(); //make a note of the layer type
              getView().setLayerType(View.LAYER_TYPE_HARDWARE,null);
               
              animation.addListener(
                  new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                	// Ignores the failure when the view no longer exists once the animation
                	// finishes.
                	try{
                    getView().setLayerType(layerType, null);
                	}catch(Exception e){
                		
                	}
                }
            });
        }
        return animation;
	}
}
