/*
 * Lists the map packages installed through the Skobbler package manager and, below them, the maps
 * from the database that are not fully offline. On create it switches the SDK to offline
 * connectivity and builds the installed list directly. It then starts GetMapasOnlineTask, which
 * refreshes the map table from the packages XML when a flag says so and a connection test passes,
 * and returns every stored map for the second list. Tapping an installed item selects it and opens
 * a context menu whose delete entry removes the package and rebuilds both lists. mapaAtual tracks
 * the map being browsed, and back climbs to its parent before leaving.
 */
package com.aldazo.trackme.lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.lista.MapaListItem;
import com.aldazo.trackme.lite.mapas.DownloadPackage;
import com.aldazo.trackme.lite.mapas.MapDataParser;
import com.aldazo.trackme.lite.objectos.Mapa;
import com.aldazo.trackme.lite.utils.AcessoExterno;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.PopUp;
import com.aldazo.trackme.lite.utils.TestConnection;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.packages.SKPackage;
import com.skobbler.ngx.packages.SKPackageManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListaMapasOfflineActivity extends SuperActivity
{
	/**
	 * Mapa de onde estamos navegando no momento (caso seja diferente do Mundo)
	 */
	Mapa mapaAtual = null;

	Mapa mapaSelecionado = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_mapas_offline);

		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		// Modo de conectividade offline
		SKMaps.getInstance().setConnectivityMode((byte) 1);

		// Registering the container lets the item click below open its menu with openContextMenu.
		registerForContextMenu(findViewById(R.id.ll_listaMapasArmazenados));

		constroiLista();
	}

	public void reloadLista()
	{
		// Dropping mapaAtual sends constroiLista to the top level, so the online list is fetched
		// again through the task.
		mapaAtual = null;
		constroiLista();
	}

	private void constroiLista()
	{
		constroiListaMapasOffline();
		constroiListaMapasOnline(null);
	}

	/**
	 * Preenche o UI com a lista de mapas armazenados internamente
	 */
	private void constroiListaMapasOffline()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_listaMapasArmazenados);
		ll.removeAllViews();

		SKPackage[] packages = SKPackageManager.getInstance().getInstalledPackages();

		// index lets the last item be flagged: the third argument is true only when index equals
		// the package count. For example, with 3 packages only the third item is flagged.
		int index = 0;
		for (SKPackage pack : packages)
		{
			/* Este "Mapa" é criado de forma oportunista para poder ser utilzado em MapaListItem */
			Mapa mapa = new Mapa();
			mapa.Codigo = pack.getName();
			mapa.ID = App.DB().getMapa(mapa.Codigo).ID;
			mapa.Nome = App.DB().getMapa(mapa.Codigo).Nome;
			mapa.Size = "" + pack.getSize();
			mapa.isOffline = true;

			View.inflate(this, R.layout.item_mapa_offline, ll);

			// Inflating with ll as root attaches the new item as the last child of ll, so it is
			// fetched by the last index.
			MapaListItem mli = (MapaListItem) ll.getChildAt(ll.getChildCount() - 1);
			index++;
			mli.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mapaSelecionado = ((MapaListItem) v).getListObject();
					openContextMenu(findViewById(R.id.ll_listaMapasArmazenados));
				}
			});
			mli.setListObject(mapa, true, index == packages.length);
		}
	}

	/**
	 * Preenche o UI com a lista de mapas disponibilizados pela SKM
	 * @param mapasOnline A lista dos mapas a apresentar no UI, ou <b>null</b> se é necessário descarregá-la da internet
	 */
	public void constroiListaMapasOnline(ArrayList<Mapa> mapasOnline)
	{
		if (mapasOnline == null)
		{
			// The thread pool executor lets this task run alongside other AsyncTasks instead of
			// queuing behind them.
			new GetMapasOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_listaMapasContinentes);
			ll.removeAllViews();

			// total is counted first so the last shown item can be flagged. Offline maps are
			// skipped in both passes, so with 5 maps of which 2 are offline, total is 3 and the
			// third shown item is flagged last.
			int index = 0;
			int total = 0;
			for (Mapa mapa : mapasOnline)
				if (!isMapaOffline(mapa))
					total++;
			for (Mapa mapa : mapasOnline)
			{
				if (!isMapaOffline(mapa))
				{
					View.inflate(this, R.layout.item_mapa_offline, ll);

					MapaListItem mli = (MapaListItem) ll.getChildAt(ll.getChildCount() - 1);
					index++;
					mli.setListObject(mapa, false, index == total);
				}
			}
		}
	}

	public void setMapaAtual(Mapa mapa)
	{
		mapaAtual = mapa;
	}

	@Override
	public void onBackPressed()
	{
		if (mapaAtual != null)
		{
			// "-1" marks a map with no parent, as stored by the task. Reaching it clears
			// mapaAtual, and the null argument refetches the whole list; otherwise the parent's
			// child maps are shown.
			if (mapaAtual.IDParent.equals("-1"))
				mapaAtual = null;
			else
				mapaAtual = App.DB().getMapa(mapaAtual.IDParent);
			constroiListaMapasOnline(mapaAtual == null ? null : mapaAtual.Mapas);
		}
		else
			super.onBackPressed();
	}

	/**
	 * Verifica se o mapa está em Offline ou não
	 * @param mapa O mapa a procurar
	 * @return <b>true</b> se o mapa está em Offline
	 */
	private boolean isMapaOffline(Mapa mapa)
	{
		// A map counts as offline only if its own flag is set, every child in Mapas has its flag
		// set, and a package with its code is installed. For example, a flagged map with all
		// children flagged but no installed package gives false.
		boolean isOffline = mapa.isOffline;

		if (mapa.Mapas.size() > 0)
		{
			for (Mapa m : mapa.Mapas)
			{
				if (!m.isOffline)
				{
					isOffline = false;
					break;
				}
			}
		}

		boolean found = false;
		for (SKPackage p : SKPackageManager.getInstance().getInstalledPackages())
			if (p.getName().equals(mapa.Codigo))
			{
				found = true;
				break;
			}

		isOffline = isOffline && found;

		return isOffline;
	}

	/**
	 * The id of the delete entry, matched in onContextItemSelected.
	 */
	final private int MENU_ITEM_APAGAR = 272427;

	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_ITEM_APAGAR, 0, getString(R.string.apagar));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// mapaSelecionado is set only by tapping an installed item; without it, any menu choice is
		// ignored.
		if (mapaSelecionado != null)
		{
			switch (item.getItemId())
			{
			case MENU_ITEM_APAGAR:
				// Once its package is deleted, the map is no longer offline by isMapaOffline, so
				// the rebuild lists it with the online maps again.
				App.DB().updateEstadoMapa(mapaSelecionado.ID, false);
				SKPackageManager.getInstance().deleteOfflinePackage(mapaSelecionado.Codigo);
				reloadLista();
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * Runs the refresh off the UI thread behind a cancellable progress dialog, then hands the
	 * stored maps to constroiListaMapasOnline.
	 */
	class GetMapasOnlineTask extends AsyncTask<String, Integer, ArrayList<Mapa>>
	{
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				buildProgressDialog(ListaMapasOfflineActivity.this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected ArrayList<Mapa> doInBackground(String... params)
		{
			// Apenas se for necessário fazer o download e houver ligação à internet, realizar o refresh das listas
			if (Definicoes.getMapaDeveFazerDownload() && TestConnection.test())
			{
				try
				{
					MapDataParser parser = new MapDataParser(SKPackageManager.getInstance().getMapsXMLPathForCurrentVersion());
					parser.parse();
					
					// These checks stop the work between steps after cancel. When cancelled,
					// onCancelled runs instead of onPostExecute and sets the refresh flag again.
					if (isCancelled())
						return null;

					Map<String, DownloadPackage> map = parser.getPackageMap();
					for (Map.Entry<String, DownloadPackage> entry : map.entrySet())
					{
						if (isCancelled())
							return null;

						DownloadPackage value = entry.getValue();
						// Continents are not stored. A missing parent code becomes "-1", which
						// onBackPressed treats as the top level.
						if (!value.getType().equalsIgnoreCase("continent"))
						{
							Mapa mapa = new Mapa();
							mapa.Codigo = value.getCode();
							mapa.IDParent = value.getParentCode()==null?"-1":value.getParentCode();
							mapa.Nome = value.getName();
							mapa.Size = "" + value.getSize();
							App.DB().insertMapa(mapa);
						}
					}
					
					if (isCancelled())
						return null;

					// Obter a versão dos mapas offline
					String versao = Definicoes.getMapaVersaoOffline();
					// The same XML is fetched as text only to read its version. If no tag matches,
					// the stored version is kept.
					String xml = AcessoExterno.downloadTextGet(SKPackageManager.getInstance().getMapsXMLPathForCurrentVersion());
					
					if (isCancelled())
						return null;

					// For example, "<version>20</version>" yields "20".
					Pattern pattern = Pattern.compile("<version>([0-9]+)</version>");
					Matcher matcher = pattern.matcher(xml);
					if (matcher.find())
					{
						try
						{
							versao = matcher.group(1);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					if (isCancelled())
						return null;

					// The flag is cleared only after the whole refresh finishes; an exception
					// caught below skips this, so the next opening retries.
					Definicoes.setMapaDeveFazerDownload(false);
					Definicoes.setMapaVersaoOffline(versao);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Returns the stored maps even when no refresh ran or the refresh failed.
			return App.DB().getMapas();
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			Definicoes.setMapaDeveFazerDownload(true);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Mapa> result)
		{
			// A null result sets the flag again so that the next opening refreshes.
			if (result != null)
				constroiListaMapasOnline(result);
			else
				Definicoes.setMapaDeveFazerDownload(true);
			hideProgressDialog();
		}
		
		
		
		private void buildProgressDialog(Context ctx)
		{
			// Cancelling the dialog hides it and cancels the task with interrupt, so the
			// isCancelled checks stop the background work.
			pd = PopUp.getProgressDialog(ctx, false, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					hideProgressDialog();
					try
					{
						cancel(true);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		
		private void hideProgressDialog()
		{
			try
			{
				if (pd != null)
				{
					pd.dismiss();
					// Clearing pd makes later calls do nothing, since onCancel and onPostExecute
					// may both arrive here.
					pd = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
