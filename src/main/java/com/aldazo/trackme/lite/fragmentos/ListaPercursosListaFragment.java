/*
 * Fills a vertical container with one item view per route taken from the hosting ListaActivity.
 * carregaDados rebuilds the whole list from scratch, and hideOpcoes collapses the options on every
 * item. Both require a created view and a ListaActivity host.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldazo.trackme.lite.ListaActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.SuperListaFragment;
import com.aldazo.trackme.lite.interfaces.OnListaFragmentLoaded;
import com.aldazo.trackme.lite.lista.ListItem;
import com.aldazo.trackme.lite.objectos.Rota;

import java.util.ArrayList;

public class ListaPercursosListaFragment extends SuperListaFragment{

	public ListaPercursosListaFragment(){}
	
	public ListaPercursosListaFragment(OnListaFragmentLoaded nListener){
		super(nListener);
  	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_percursos, container, false);
    }
    
    @Override
    public String getNome() {
        return FRAGMENT_LISTA;
	}
    
    @Override
	public void setUpEcra() {
    	if (getView() == null){
    		return;
    	}
	}

	@Override
	public void carregaDados() {
		constroiLista();
	}
    
	private void constroiLista(){
		ArrayList<Rota> rotas = ((ListaActivity)getActivity()).getRotas();
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll_lista_percursos);
        ll.removeAllViews();
        
        for(Rota r : rotas){
        	// View.inflate with a root attaches the new item to ll, so it is read back as the last
        	// child. The root of item_percurso must therefore be a ListItem.
        	View.inflate(getActivity(), R.layout.item_percurso, ll);
        	ListItem li = (ListItem)ll.getChildAt(ll.getChildCount()-1);
        	li.setListObject(r);
        }
    }
    
	public void hideOpcoes(){
		// getView() must be non-null here, meaning the view has been created.
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll_lista_percursos);
		for(int i=0;i<ll.getChildCount();i++)
			((ListItem)ll.getChildAt(i)).mostraOpcoes(false);
	}
}
