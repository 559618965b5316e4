/*
 * Shows the data panel for a route, with time, distance, altitude, calories and average speed. In
 * recording mode the start, pause and stop buttons change the current route's mode, the GPS
 * service and a one-second stopwatch chain. In view mode the labels are filled from the route's
 * stored values. Stopping runs on a worker thread: it stops GPS, starts an ad load, finalizes the
 * route, then draws the route on an off-screen map holder and saves a screenshot in a background
 * task. It then moves to the list activity, either right away or after the ad closes. The fields
 * pd, timer and isLoadingAd are shared between the UI thread, the worker thread, the timer thread
 * and that task.
 */
package com.aldazo.trackme.lite.fragmentos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldazo.trackme.lite.ListaActivity;
import com.aldazo.trackme.lite.PercursoActivity;
import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.classes.SuperActivity;
import com.aldazo.trackme.lite.classes.SuperPercursoFragment;
import com.aldazo.trackme.lite.interfaces.OnPercursoFragmentLoaded;
import com.aldazo.trackme.lite.locationservices.GoogleLocationUtils;
import com.aldazo.trackme.lite.locationservices.ServiceManager;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;
import com.aldazo.trackme.lite.utils.Analytics;
import com.aldazo.trackme.lite.utils.Calorias;
import com.aldazo.trackme.lite.utils.Conversor;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.DefinicoesMapa;
import com.aldazo.trackme.lite.utils.FileCopy;
import com.aldazo.trackme.lite.utils.PopUp;
import com.aldazo.trackme.lite.utils.Publicidade;
import com.aldazo.trackme.lite.utils.TestConnection;
import com.aldazo.trackme.lite.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.SKScreenPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PercursoDadosFragment extends SuperPercursoFragment implements
		SKMapSurfaceListener {

	public PercursoDadosFragment() {
		super();
	}

	/**
	 * Hands the load listener to the superclass; the no-argument constructor above leaves that to
	 * the superclass default.
	 */
	public PercursoDadosFragment(OnPercursoFragmentLoaded nListener) {
		super(nListener);
	}

	/**
	 * Progress dialog shown while a stopped route is finalized; both the cancel listener and
	 * hideProgressDialog dismiss it and set it to null, so a second dismissal does nothing.
	 */
	ProgressDialog pd;
	/**
	 * Null means no stopwatch is running; only the synchronized startTimer and stopTimer assign
	 * it.
	 */
	private Timer timer = null;
	/**
	 * True from just before the ad load is posted until the ad listener reports loaded or failed;
	 * volatile because the UI thread writes it while the screenshot task polls it on a pool
	 * thread.
	 */
	private volatile boolean isLoadingAd = false;
	/**
	 * Opens the settings flow through the host activity so the user can enter a weight for the
	 * calorie estimate; the cast needs the host to be a SuperActivity.
	 */
	private OnClickListener caloriasClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((SuperActivity) getActivity()).DefinicoesBtn_click(v);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is not attached to container here; the returned view is attached to it
		// afterwards.
		View v = inflater.inflate(R.layout.activity_detalhes_percurso,
				container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		// Cancels the stopwatch before the fragment goes away so no further ticks are scheduled.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public String getNome() {
		return FRAGMENT_DADOS_PERCURSO;
	}

	@Override
	protected void setUpEcraGravar() {
		// Returns early with no view, since every later step looks up widgets in it.
		if (getView() == null)
			return;

		// Listeners
		getView().findViewById(R.id.btn_iniciar).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						IniciarBtn_click();
					}
				});
		getView().findViewById(R.id.btn_pausa).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						PausarBtn_click();
					}
				});
		getView().findViewById(R.id.btn_parar).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						PararBtn_click();
					}
				});

		// Mostra parar/pausa
		int modo = Rota.MODO_FINALIZADO;
		// With no current route the screen acts as if the route were finished and shows only the
		// start button.
		if (getRotaAtual() != null)
			modo = getRotaAtual().ModoAtual;
		getView().findViewById(R.id.btn_iniciar).setVisibility(
				modo == Rota.MODO_FINALIZADO ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.tr_pausaParar).setVisibility(
				modo == Rota.MODO_FINALIZADO ? View.GONE : View.VISIBLE);
		((Button) getView().findViewById(R.id.btn_pausa))
				.setText(modo == Rota.MODO_PAUSADO ? R.string.retomar : R.string.pausa);
		((Button) getView().findViewById(R.id.btn_pausa))
				.setBackgroundResource(modo == Rota.MODO_PAUSADO ? R.drawable.style_btn_iniciar
						: R.drawable.style_btn_pausa);

		// Timer
		if (timer == null) {
			// Starts the stopwatch only if none is running and the route is recording;
			// RetomarBtn_click calls startTimer before this method, so it finds timer set and does
			// not start a second chain.
			if (getRotaAtual() != null
					&& getRotaAtual().ModoAtual == Rota.MODO_GRAVANDO)
				startTimer();
		}
	}

	@Override
	protected void setUpEcraVisualizar() {
		// In view mode the recording controls are hidden and the altitude label names both the
		// minimum and maximum, matching the "min/max" value that carregaDadosVisualizar writes.
		getView().findViewById(R.id.btn_iniciar).setVisibility(View.GONE);
		getView().findViewById(R.id.tr_pausaParar).setVisibility(View.GONE);
		((TextView) getView().findViewById(R.id.lbl_altitudeLabel))
				.setText(getString(R.string.altitude)
						+ " "
						+ getString(R.string.altitude_minima)
						+ "/"
						+ getString(R.string.altitude_maxima));
	}

	@Override
	protected void carregaDadosGravar() {
		// The clock is written first, then the distance, altitude, speed and calorie labels.
		setTempo();
		calculaDados();
	}

	@Override
	protected void carregaDadosVisualizar() {
		boolean isMetrico = Definicoes.IsMetrico();

		// Vai buscar os dados da rota
		Rota r = getRotaAtual();

		// Formata valores
		String sDuracao = "0";
		try {
			// Duracao is formatted directly as a length of time here; if it cannot be parsed the
			// label shows "0".
			sDuracao = Utils.constroiStringTempo(Long.parseLong(r.Duracao));
		} catch (Exception ex) {
		}
		// Stored values are strings in metric units; for imperial display they are passed through
		// Conversor as strings.
		String sDistancia = isMetrico ? r.Distancia : Conversor
				.Quilometros2Milhas(r.Distancia);
		String sDistanciaUnidade = getString(isMetrico ? R.string.unidade_km
				: R.string.unidade_mi);
		String sAltitude = isMetrico ? r.AltitudeMinima + "/"
				+ r.AltitudeMaxima : Conversor.Metros2Feets(r.AltitudeMinima)
				+ "/" + Conversor.Metros2Feets(r.AltitudeMaxima);
		String sAltitudeUnidade = getString(isMetrico ? R.string.unidade_m
				: R.string.unidade_ft);
		String sCalorias = r.Calorias;
		String sVelocidade = isMetrico ? r.VelocidadeMedia : Conversor
				.Quilometros2Milhas(r.VelocidadeMedia);
		String sVelocidadeUnidade = getString(isMetrico ? R.string.unidade_kmh
				: R.string.unidade_mh);

		// Preenche ecrã
		((TextView) getView().findViewById(R.id.lbl_tempo)).setText(sDuracao);
		((TextView) getView().findViewById(R.id.lbl_distancia))
				.setText(sDistancia);
		((TextView) getView().findViewById(R.id.lbl_unidadesDistancia))
				.setText(sDistanciaUnidade);
		((TextView) getView().findViewById(R.id.lbl_calorias))
				.setText(sCalorias);
		// The calorie settings button is always hidden in view mode; the stored calorie value is
		// shown as it is.
		getView().findViewById(R.id.btn_configurarCalorias).setVisibility(
				View.GONE);
		((TextView) getView().findViewById(R.id.lbl_velocidade))
				.setText(sVelocidade);
		((TextView) getView().findViewById(R.id.lbl_unidadesVelocidade))
				.setText(sVelocidadeUnidade);
		((TextView) getView().findViewById(R.id.lbl_altitude))
				.setText(sAltitude);
		((TextView) getView().findViewById(R.id.lbl_unidadesAltitude))
				.setText(sAltitudeUnidade);
	}

	/**
	 * Evento chamado quando se clica no botão iniciar
	 */
	private void IniciarBtn_click() {
		// Acts only when there is no current route, so a tap while a route exists does nothing.
		if (getRotaAtual() == null) {
			// Perguntar ao utilizador para ligar o GPS
			if (!GoogleLocationUtils.isGPSEnabled(this.getActivity())) {
				// The GPS prompt does not block: recording starts right away, and the OK button
				// only opens the location settings.
				PopUp.showAlertDialog1Botao(getActivity(),
						GoogleLocationUtils.getGpsDisabledMessage(getActivity()), 
						getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PercursoDadosFragment.this.startActivity(GoogleLocationUtils.newLocationSettingsIntent(getActivity()));
					}
				});
			}
			Definicoes.setIsGravar(true);
			// The next line dereferences getRotaAtual() with no null check, so this call is relied
			// on to leave a current route.
			getRotaAtual(true, false);
			getRotaAtual().ModoAtual = Rota.MODO_GRAVANDO;
			setUpEcraGravar();
			ServiceManager.startGPS();
			Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Gravar").setLabel("Iniciar").build());
		}
	}

	/**
	 * Evento chamado quando se clica no botão de pausa
	 */
	private void PausarBtn_click() {
		// With no current route, getRotaAtual(false, true) is tried once; if there is still none,
		// the tap has no effect.
		if (getRotaAtual() == null)
			getRotaAtual(false, true);

		if (getRotaAtual() != null) {
			// The same button both pauses and resumes, depending on the current mode.
			if (getRotaAtual().ModoAtual == Rota.MODO_PAUSADO) {
				RetomarBtn_click();
			} else {
				Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Gravar").setLabel("Pausar").build());
				// The stopwatch stops before the mode changes so no tick runs between the two;
				// while paused, setTempo freezes the clock at the stored pause start.
				stopTimer();
				getRotaAtual().ModoAtual = Rota.MODO_PAUSADO;
				App.DB().pausaRota();
				setUpEcraGravar();
				ServiceManager.pauseGPS();
			}
		}
	}

	/**
	 * Evento chamado quando se clica no botão de retomar
	 */
	private void RetomarBtn_click() {
		// The mode is set to recording before startTimer and setUpEcraGravar, so the buttons show
		// pause and the timer check finds the chain already running.
		getRotaAtual().ModoAtual = Rota.MODO_GRAVANDO;
		App.DB().retomaRota();
		getRotaAtual(false, true);
		startTimer();
		setUpEcraGravar();
		ServiceManager.resumeGPS();
		Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Gravar").setLabel("Retomar").build());
	}
	
	/**
	 * Evento chamado quando se clica no botão parar
	 */
	private void PararBtn_click() {
		// Asks for confirmation; only "yes" goes on, running the continuation on the UI thread
		// after the dialog is dismissed.
		PopUp.showAlertDialog2Botoes(getActivity(),
			R.string.finalizar_percurso,
			R.string.sim,
			R.string.nao,
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Percurso").setAction("Gravar").setLabel("Parar").build());
							PararBtn_click_continuacao();
						}
					});
				}
			},
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	}

	private void PararBtn_click_continuacao() {
		// The dialog stays up until hideProgressDialog runs from the screenshot task or the user
		// cancels it.
		pd = PopUp.getProgressDialog(
			getActivity(),
			false,
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						if (pd != null) {
							pd.dismiss();
							pd = null;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

		// GPS stop and route finalization run on a plain thread; every view change in it is posted
		// back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				// Interrompe servicos
				((PercursoActivity) getActivity()).isEsperaFimServico = true;
				ServiceManager.stopGPS();

				// Carrega publicidade, on the UI thread as ads are loaded there
				isLoadingAd = true;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Publicidade.carregaPublicidade(getActivity(), new AdListener() {
							@Override
							public void onAdFailedToLoad(int errorCode) {
								isLoadingAd = false;
							}

							@Override
							public void onAdLoaded() {
								isLoadingAd = false;
							}

							// When an ad is shown, this is where navigation to the list happens
							// instead of in onPostExecute.
							@Override
							public void onAdClosed() {
								// Muda para lista de percursos
								Definicoes.setModoVisualizacao(DB.VALOR_MODO_VISUALIZAR);
								((SuperActivity) getActivity()).goToActivity(ListaActivity.class);
								getActivity().finish();
							}
						});
					}
				});

				Definicoes.setIsGravar(false);
				// A null result means there was no route to finalize; only Pro users are then sent
				// straight to the list.
				Rota temp = App.DB().finalizaRota(null);

				// Se não há rota para finalizar
				if (temp == null) {
					// Se for PRO entao já pode deixar de gravar
					if (Definicoes.IsPro()) {
						Definicoes.setModoVisualizacao(DB.VALOR_MODO_VISUALIZAR);
						((SuperActivity) getActivity()).goToActivity(ListaActivity.class);
						getActivity().finish();
					}
				} else {
					// Gera screenshot do mapa
					final int idRota = temp.ID;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							stopTimer();
							SKMapViewHolder map = new SKMapViewHolder(getActivity());
							map.setVisibility(View.VISIBLE);
							Point size = new Point();
							getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
							// Placing the holder one screen width plus 100 pixels to the right
							// keeps it outside the visible area while it still lays out and
							// renders.
							map.setX(size.x + 100);
							map.setY(0);
							// Id 123 is how onPostExecute and onSurfaceCreated find this holder
							// again in the fragment's view.
							map.setId(123);
							map.setTag(idRota);
							map.getMapSurfaceView().setTag(map.getTag());
							map.getMapSurfaceView().getMapSettings().setCompassShown(false);
							// The holder is added only when the fragment's root view is a
							// ViewGroup; the task still starts either way.
							if (getView() instanceof ViewGroup) {
								((ViewGroup)getView()).addView(map);
							}
							new GeraScreenshotTask(map.getMapSurfaceView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Draws a finished route with its markers on the given surface view, captures a bitmap, saves
	 * it, waits for a pending ad, then removes the holder and navigates.
	 */
	class GeraScreenshotTask extends AsyncTask<String, Integer, String> {
		SKMapSurfaceView map;

		public GeraScreenshotTask(SKMapSurfaceView nMap) {
			map = nMap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Turns the stored colour, an int kept as a decimal string, into RGBA floats from 0 to 1.
		 * For example -16776961 becomes hex "ff0000ff", so alpha 255, red 0, green 0, blue 255,
		 * which returns {0, 0, 1, 1}.
		 */
		private float[] getCores() {
			// Constroi linha
			String hex = Integer.toHexString(Integer.parseInt(Definicoes
					.getMapaCorLinha()));
			// Keeps the last eight hex digits, alpha then red, green and blue, two digits each.
			if (hex.length() > 8) {
				hex = hex.substring(hex.length() - 8);
			}

			int alpha = Integer.parseInt(hex.substring(0, 2), 16);
			int red = Integer.parseInt(hex.substring(2, 4), 16);
			int green = Integer.parseInt(hex.substring(4, 6), 16);
			int blue = Integer.parseInt(hex.substring(6, 8), 16);
			return new float[] { red / 255f, green / 255f,
					blue / 255f, alpha / 255f };
		}

		@Override
		protected String doInBackground(String... params) {
			// Vai buscar a rota
			Rota r = App.DB().getRota((Integer) map.getTag());

			map.onResume();

			// Preenche com coordenadas
			synchronized (this) {
				// Starts loading the coordinates if needed, then polls isDoneLoading every 500 ms
				// on this task's monitor until it is true.
				if (!r.isDoneLoading)
					r.getCoordenadas();
				while (!r.isDoneLoading) {
					try {
						this.wait(500);
					} catch (InterruptedException e) {
					}
				}
			}
			// The returned array is read as minLat, minLng, maxLat, maxLng.
			double[] arr = WMLatLng.getBoundingBox(r.getCoordenadas());
			double minLat = arr[0];
			double minLng = arr[1];
			double maxLat = arr[2];
			double maxLng = arr[3];

			// Compoe a linha
			SKBoundingBox bb = new SKBoundingBox(maxLat, minLng, minLat, maxLng);
			map.fitBoundingBox(bb, 1, 1);
			List<SKCoordinate> nodes = new ArrayList<SKCoordinate>();
			WMLatLng ll_inicio = null;
			WMLatLng ll_fim = null;
			int index = 0;
			// Keeps the first and last coordinates for the start and end markers; with a single
			// point both are the same point, and with none both stay null and those markers are
			// skipped.
			for (WMLatLng latlng : r.getCoordenadas()) {
				nodes.add(latlng.getSKCoordinate());
				if (index == 0)
					ll_inicio = latlng;
				if (index == r.getCoordenadas().size() - 1)
					ll_fim = latlng;
				index++;
			}

			// Desenha o percurso
			SKPolyline linhaMapa = new SKPolyline();
			// The width in dp is truncated to an int, and the outline uses the same width and
			// colour as the line.
			linhaMapa.setLineSize((int)Definicoes.getMapaEspessuraLinhaDp());
			linhaMapa.setColor(getCores());
			linhaMapa.setOutlineColor(getCores());
			linhaMapa.setOutlineSize((int)Definicoes.getMapaEspessuraLinhaDp());
			linhaMapa.setNodes(nodes);
			map.addPolyline(linhaMapa);

			// Lista de POIs
			ArrayList<POI> pois = App.DB().getPOIs(r.ID);
			for (POI poi : pois) {
				SKAnnotation marker = new SKAnnotation();
				marker.setLocation(poi.Coordenadas.getSKCoordinate());
				marker.setUniqueID(poi.ID);
				marker.setAnnotationType(32);
				map.addAnnotation(marker, SKAnimationSettings.ANIMATION_NONE);
			}

			// Lista de Fotos
			ArrayList<Foto> fotos = App.DB().getFotos(r.ID);
			for (Foto foto : fotos) {
				SKAnnotation marker = new SKAnnotation();
				marker.setLocation(foto.Coordenadas.getSKCoordinate());
				// Photo IDs are negated so they stay apart from the positive POI IDs on the same
				// map.
				marker.setUniqueID(foto.ID * -1); // Pode ser igual há do POI,
													// temos de marcar que é
													// foto
				marker.setAnnotationType(39);
				map.addAnnotation(marker, SKAnimationSettings.ANIMATION_NONE);
			}

			// Marcador de fim
			if (ll_fim != null) {
				SKAnnotation marker = new SKAnnotation();
				marker.setLocation(ll_fim.getSKCoordinate());
				// The end and start markers use fixed IDs, -1000 and 1000.
				marker.setUniqueID(-1000);
				marker.setAnnotationType(38);
				map.addAnnotation(marker, SKAnimationSettings.ANIMATION_NONE);
			}

			// Marcador de inicio
			if (ll_inicio != null) {
				SKAnnotation marker = new SKAnnotation();
				marker.setLocation(ll_inicio.getSKCoordinate());
				marker.setUniqueID(1000);
				marker.setAnnotationType(33);
				map.addAnnotation(marker, SKAnimationSettings.ANIMATION_NONE);
			}

			// Gera bitmap
			Bitmap bmp = null;
			map.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
			// The screenshot is requested before the render; then the thread waits on the map
			// object with no timeout until another thread notifies that same object.
			map.requestScreenshot();
			synchronized (map) {
				map.requestRender();
				try {
					map.wait();
					// If the wait fails, bmp stays null and nothing is saved.
					bmp = map.getScreenshot();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Guarda Bitmap
			if (bmp != null) {
				FileCopy.guardaScreenshot(DefinicoesMapa.getMapaRota(r)
						.toString().replace("file://", ""), bmp);
			}

			// Espera pela publidade
			if (!Definicoes.IsPro() && TestConnection.test())
				synchronized (this) {
					// Only for non-Pro users with a connection, it polls every second until the ad
					// listener clears isLoadingAd.
					while (isLoadingAd) {
						try {
							this.wait(1000);
						} catch (InterruptedException e) {
						}
					}
				}

			// Retorna
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is hidden first; the holder removal and navigation that follow are
			// wrapped in a try, and any exception there is swallowed.
			hideProgressDialog();
			try {
				// Remove o mapa
				SKMapViewHolder map = (SKMapViewHolder) getView().findViewById(
						123);
				((ViewGroup) map.getParent()).removeView(map);

				// Mostra a publicidade
				if (Publicidade.mostraPublicidade()) {

				} else {
					// When no ad is shown, it goes to the list in view mode here; otherwise
					// onAdClosed does that.
					Definicoes.setModoVisualizacao(DB.VALOR_MODO_VISUALIZAR);
					((SuperActivity) getActivity()).goToActivity(ListaActivity.class);
					getActivity().finish();
				}
			} catch (Exception ex) {
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still dismisses the progress dialog.
			hideProgressDialog();
		}
	}

	/**
	 * These map surface callbacks do nothing on this screen; only onSurfaceCreated below does any
	 * work.
	 */
	@Override
	public void onAnnotationSelected(SKAnnotation arg0) {
	}

	@Override
	public void onSingleTap(SKScreenPoint arg0) {
	}

	@Override
	public void onActionPan() {
	}

	@Override
	public void onActionZoom() {
	}

	@Override
	public void onCompassSelected() {
	}

	@Override
	public void onCustomPOISelected(SKMapCustomPOI arg0) {
	}

	@Override
	public void onDoubleTap(SKScreenPoint arg0) {
	}

	@Override
	public void onInternationalisationCalled(int arg0) {
	}

	@Override
	public void onInternetConnectionNeeded() {
	}

	@Override
	public void onLongPress(SKScreenPoint arg0) {
	}

	@Override
	public void onMapActionDown(SKScreenPoint arg0) {
	}

	@Override
	public void onMapActionUp(SKScreenPoint arg0) {
	}

	@Override
	public void onMapPOISelected(SKMapPOI arg0) {
	}

	@Override
	public void onPOIClusterSelected(SKPOICluster arg0) {
	}

	@Override
	public void onRotateMap() {
	}

	@Override
	public void onScreenOrientationChanged() {
	}

	@Override
	public void onMapRegionChangeEnded(SKCoordinateRegion arg0) {
	}

	@Override
	public void onMapRegionChangeStarted(SKCoordinateRegion arg0) {
	}

	@Override
	public void onOffportRequestCompleted(int arg0) {
	}

	@Override
	public void onMapRegionChanged(SKCoordinateRegion arg0) {
	}

	@Override
	public void onCurrentPositionSelected() {
	}

	@Override
	public void onObjectSelected(int arg0) {
	}

	@Override
	public void onSurfaceCreated() {
		// Looks up the holder by id 123, copies its tag to the surface view and starts a
		// screenshot task for it, on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				SKMapViewHolder map = (SKMapViewHolder) getView().findViewById(
						123);
				map.getMapSurfaceView().setTag(map.getTag());
				map.getMapSurfaceView().getMapSettings().setCompassShown(false);
				new GeraScreenshotTask(map.getMapSurfaceView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Shared with the dialog's cancel listener; it sets pd to null so a second call does nothing,
	 * and it only logs exceptions from dismiss.
	 */
	private void hideProgressDialog() {
		try {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Stopwatch
	
	/**
	 * Inicia o timer
	 */
	private synchronized void startTimer() {
		// Any running timer is cancelled first so only one tick chain exists at a time.
		stopTimer();

		// Cria timer
		timer = new Timer();
		// Each Timer runs one task after 1000 ms. That task posts to the UI thread, updates the
		// clock and calls startTimer again, giving a chain of one-shot ticks.
		timer.schedule(
			new TimerTask() {
				public void run() {
					// Envia para UI
					if (getActivity() == null)
						return;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// If stopTimer ran between the post and this runnable, timer is null
							// and the chain stops here.
							if (timer != null) {
								setTempo();

								// Reinicia timer
								startTimer();
							}
						}
					});
				}
			}, 
			1000);
	}

	/**
	 * Para o timer
	 */
	private synchronized void stopTimer() {
		if (timer != null) {
			try {
				// Cancel and purge are best effort and their exceptions are ignored; timer is
				// always set to null afterwards.
				timer.cancel();
				timer.purge();
			} catch (Exception ex) {
			}
			timer = null;
		}
	}

	/**
	 * Actualiza o cronometro
	 */
	private synchronized void setTempo() {
		String duracao = "00:00:00";

		if (getRotaAtual() != null) {
			// While recording, Duracao holds the start time in milliseconds. For example, with a
			// start of 1,000,000 and now at 3,662,000 the elapsed time is 2,662,000 ms, about 44
			// minutes.
			long inicio = Long.parseLong(getRotaAtual().Duracao);
			long now = System.currentTimeMillis();
			if (getRotaAtual().ModoAtual == Rota.MODO_PAUSADO)
				now = Long.parseLong(App.DB().getValue(DB.CAMPO_ROTA_INICIO_PAUSA));
			duracao = Utils.constroiStringTempo(now - inicio);
		}

		// The clock label is only written when the view exists, since timer ticks can come after
		// the view is gone.
		if (getView() != null)
			((TextView) getView().findViewById(R.id.lbl_tempo)).setText(duracao);
	}

	/**
	 * Calcula os dados relativos âo percurso
	 */
	private synchronized void calculaDados() {
		// Every value defaults to "0" with units from the metric setting, so with no current route
		// the labels show zeros.
		boolean isMetrico = Definicoes.IsMetrico();

		// Valores por defeito
		String sDistancia = "0";
		String sDistanciaUnidade = getString(isMetrico ? R.string.unidade_km
				: R.string.unidade_mi);
		String sAltitude = "0";
		String sAltitudeUnidade = getString(isMetrico ? R.string.unidade_m
				: R.string.unidade_ft);
		String sCalorias = "0";
		String sVelocidade = "0";
		String sVelocidadeUnidade = getString(isMetrico ? R.string.unidade_kmh
				: R.string.unidade_mh);

		// Vai buscar os dados da rota
		Rota r = getRotaAtual();
		if (r != null) {
			// =================================================
			// Distancia
			double distanciaTotal = 0;
			// Distance is the Distancia field of the last coordinate, used as the route total;
			// with no coordinate it stays 0.
			if (r.getUltimaCoordenada() != null)
				distanciaTotal = r.getUltimaCoordenada().Distancia;
			// An English locale keeps a dot as the decimal separator in these strings, whatever
			// the device locale.
			sDistancia = String.format(Locale.ENGLISH, "%.1f", distanciaTotal);
			if (!isMetrico)
				sDistancia = Conversor.Quilometros2Milhas(sDistancia);

			// =================================================
			// Altitude
			if (r.getCoordenadas() != null && r.getCoordenadas().size() > 0) {
				sAltitude = String.format(Locale.ENGLISH, "%.1f",
						r.getUltimaCoordenada().Altitude);
				if (!isMetrico)
					sAltitude = Conversor.Metros2Feets(sAltitude);
			} else {
				sAltitude = "0";
			}

			// =================================================
			// Velocidade média
			long inicio = Long.parseLong(r.Duracao);
			long now = System.currentTimeMillis();
			long duracao = now - inicio;
			// Speed is the unrounded distance divided by hours since the start; for example 5.0 km
			// over 1,800,000 ms is 0.5 h, giving "10.0". With zero or negative elapsed time, speed
			// is 0.
			double horas = duracao / 1000.0 / 60.0 / 60.0;
			double velocidade;
			if (horas > 0)
				velocidade = distanciaTotal / horas;
			else
				velocidade = 0;

			sVelocidade = String.format(Locale.US, "%.1f", velocidade);
			if (!isMetrico)
				sVelocidade = Conversor.Quilometros2Milhas(sVelocidade);

			// =================================================
			// Calorias
			double peso = 0;
			// If the weight cannot be parsed it stays 0, and the calorie estimate still runs with
			// that value.
			String sPeso = Definicoes.getPeso(true);
			if (!Utils.isEmptyDB(sPeso)) {
				try {
					peso = Double.parseDouble(sPeso);
				} catch (Exception ex) {
				}
			}

			// The same elapsed time is given in minutes, so 1,800,000 ms becomes 30 minutes.
			double minutos = duracao / 1000.0 / 60.0;
			sCalorias = ""
					+ Calorias.calculaCalorias(r.Atividade, velocidade,
							peso, minutos);
		}

		// =================================================
		// Envia para ecrá
		((TextView) getView().findViewById(R.id.lbl_distancia))
				.setText(sDistancia);
		((TextView) getView().findViewById(R.id.lbl_unidadesDistancia))
				.setText(sDistanciaUnidade);
		// With no weight set, or a weight of "0", the configure button replaces the calorie
		// values; otherwise the button is hidden and its listener removed.
		if (Utils.isEmptyDB(Definicoes.getPeso())
				|| Definicoes.getPeso().equals("0")) {
			getView().findViewById(R.id.btn_configurarCalorias).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.btn_configurarCalorias)
					.setOnClickListener(caloriasClickListener);
			getView().findViewById(R.id.ll_valoresCalorias).setVisibility(
					View.GONE);
		} else {
			getView().findViewById(R.id.btn_configurarCalorias).setVisibility(
					View.GONE);
			getView().findViewById(R.id.btn_configurarCalorias)
					.setOnClickListener(null);
			getView().findViewById(R.id.ll_valoresCalorias).setVisibility(
					View.VISIBLE);
			((TextView) getView().findViewById(R.id.lbl_calorias))
					.setText(sCalorias);
		}
		((TextView) getView().findViewById(R.id.lbl_velocidade))
				.setText(sVelocidade);
		((TextView) getView().findViewById(R.id.lbl_unidadesVelocidade))
				.setText(sVelocidadeUnidade);
		((TextView) getView().findViewById(R.id.lbl_altitude))
				.setText(sAltitude);
		((TextView) getView().findViewById(R.id.lbl_unidadesAltitude))
				.setText(sAltitudeUnidade);
	}
}
