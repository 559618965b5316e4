/*
 * Base fragment for list screens. After the activity is created it passes getNome() to an optional
 * OnListaFragmentLoaded listener, then calls setUpEcra and carregaDados, and each resume sends an
 * Analytics screen view and reloads the data. Subclasses override getNome, setUpEcra and
 * carregaDados. When setUpEcra is not overridden, carregaDados runs twice during
 * onActivityCreated, because the default setUpEcra calls it too.
 */
package com.aldazo.trackme.lite.classes;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.aldazo.trackme.lite.interfaces.OnListaFragmentLoaded;
import com.aldazo.trackme.lite.utils.Analytics;
import com.google.android.gms.analytics.HitBuilders;

public class SuperListaFragment extends Fragment {
	/**
	 * Tag names for the list and map fragments.
	 */
	public final static String FRAGMENT_LISTA = "fragment_lista_lista";
	public final static String FRAGMENT_MAPA = "fragment_mapa_lista";

	OnListaFragmentLoaded mListener;
	public SuperListaFragment() {
	}
	/**
	 * The listener is set only through this constructor; an instance made with the no-argument
	 * constructor leaves mListener null, which onActivityCreated checks for.
	 */
	public SuperListaFragment(OnListaFragmentLoaded nListener) {
		mListener=nListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mListener != null) {
			mListener.onListaFragmentLoaded(getNome());
		}
		setUpEcra();
		carregaDados();
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).setScreenName(getClass().getSimpleName());
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.AppViewBuilder().build()); 
		// Errors from the reload on resume are swallowed so that a failing load does not crash the
		// screen.
		try{carregaDados();}catch(Exception e){}
	}
	public String getNome(){
		return "";
	}
	public void setUpEcra(){
		carregaDados();
	}

	public void carregaDados(){

	}
	
    /**
     * Uses the framework animator, or inflates nextAnim when there is none and the resource id is
     * nonzero. While the animation runs the view draws on a hardware layer, and its previous layer
     * type is put back when the animation ends or is cancelled.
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
                    // Cancel forwards to end, so the layer type is restored in both cases.
                    onAnimationEnd(animation);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                	// The view may already be gone when the animation ends; the exception is
                	// ignored then.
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
