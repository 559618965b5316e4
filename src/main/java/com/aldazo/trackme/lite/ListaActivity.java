/*
 * Shows saved routes either as a list or as a map, using two fragments stacked in one container
 * with the map hidden at first, and two tab buttons that switch between them. Routes are read from
 * the database once, on a background thread, while a progress dialog is shown; the dialog is then
 * dismissed on the UI thread. fragment_atual holds the name of the visible fragment. It decides
 * which fragment a switch hides and which tab button is disabled. removeRota trims the cached list
 * and makes the map fragment reload.
 */
package com.aldazo.trackme.lite;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.classes.SuperListaFragment;
import com.aldazo.trackme.lite.fragmentos.ListaPercursosListaFragment;
import com.aldazo.trackme.lite.fragmentos.ListaPercursosMapaFragment;
import com.aldazo.trackme.lite.interfaces.OnListaFragmentLoaded;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.utils.PopUp;

import java.util.ArrayList;

public class ListaActivity extends SuperActivity implements OnListaFragmentLoaded
{
	private ListaPercursosListaFragment lista_fragment;
	private ListaPercursosMapaFragment mapa_fragment;
	
	private ProgressDialog pd;

	private ArrayList<Rota> rotas;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Saved fragments are not restored: the fragments below are added afresh on every create.
		super.onCreate(null);

		setContentView(R.layout.base_lista_mapa);
		findViewById(R.id.btn_listaPercursos).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v){MudaTabBtn_click(v);}});
		findViewById(R.id.btn_mapaPercursos).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v){MudaTabBtn_click(v);}});

		lista_fragment = new ListaPercursosListaFragment(this);
		mapa_fragment = new ListaPercursosMapaFragment(this);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
		ft.add(R.id.fl_container_lista, lista_fragment, lista_fragment.getNome());
		ft.add(R.id.fl_container_lista, mapa_fragment, mapa_fragment.getNome());
		// Only the list starts visible, which matches the initial value of fragment_atual.
		ft.hide(mapa_fragment);
		ft.commit();

		// fragment_atual starts as the list, so this disables the list button and enables the map
		// button.
		setTabs();
		
		pd = PopUp.getProgressDialog(this, false, null);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Filling the cache here keeps the database query off the UI thread.
				getRotas();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						OnRotasLoadFinished();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Loads the routes from the database on the first call and returns that same list afterwards,
	 * so removals made by removeRota are seen by later callers.
	 */
	public ArrayList<Rota> getRotas()
	{
		if (rotas == null)
			rotas = App.DB().getRotas();
		return rotas;
	}
	
	public void OnRotasLoadFinished()
	{
		// Any exception thrown by dismiss is swallowed.
		if (pd != null)
			try
			{
				pd.dismiss();
			}
			catch (Exception e)
			{
			}
	}

	@Override
	public void onListaFragmentLoaded(String fragment_nome)
	{
	}

	public void MudaTabBtn_click(View v)
	{
		// A null view or an unknown id leaves this null, and nothing changes.
		SuperListaFragment novo_fragment = null;
		
		if (v != null)
			switch (v.getId())
			{
			case R.id.btn_listaPercursos:
				novo_fragment = lista_fragment;
				break;
			case R.id.btn_mapaPercursos:
				novo_fragment = mapa_fragment;
				break;
			}

		// Clicking the tab of the fragment that is already visible does nothing.
		if (novo_fragment != null && !novo_fragment.getNome().equals(fragment_atual))
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
			// getFragmentoAtual must run before fragment_atual is updated below, so that it
			// returns the fragment being hidden.
			ft.hide(getFragmentoAtual());
			ft.show(novo_fragment);
			ft.commit();

			fragment_atual = novo_fragment.getNome();
			novo_fragment.carregaDados();

			setTabs();
		}
	}

	/**
	 * Must start as the list's name, because the list is shown at creation. setTabs compares it
	 * with the names that the fragments' getNome returns.
	 */
	private String fragment_atual = SuperListaFragment.FRAGMENT_LISTA;
	/**
	 * Each button is enabled only while its fragment is hidden. For example, with the map shown,
	 * the list button is enabled and the map button is disabled.
	 */
	private void setTabs()
	{
		findViewById(R.id.btn_listaPercursos).setEnabled(!fragment_atual.equals(SuperListaFragment.FRAGMENT_LISTA));
		findViewById(R.id.btn_mapaPercursos).setEnabled(!fragment_atual.equals(SuperListaFragment.FRAGMENT_MAPA));
	}

	/**
	 * Matches fragment_atual against each fragment's name and returns null if neither matches.
	 */
	private Fragment getFragmentoAtual()
	{
		Fragment f = null;

		if (fragment_atual.equals(lista_fragment.getNome()))
			f = lista_fragment;
		else if (fragment_atual.equals(mapa_fragment.getNome()))
			f = mapa_fragment;

		return f;
	}
	
	
	public void hideOpcoes()
	{
		if (lista_fragment != null)
			lista_fragment.hideOpcoes();
	}

	public void removeRota(Rota r)
	{
		// The cache is null until the background load has run, so in that case only the map reload
		// happens.
		if (rotas != null)
			rotas.remove(r);
		mapa_fragment.carregaDados();
	}
	
	
	
}
