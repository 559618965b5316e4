/*
 * Records a route, then adds a named point of interest and a camera photo, and checks the stored
 * rows, the screen's list or grid, and deletion. GPS fixes are given at RecordingTest's point A.
 * Each add is tried first without a fix or with bad input, to check the error that is shown. The
 * photo test plays the camera round trip by hand: it pauses and stops the activity, creates the
 * file at the intent's output URI, delivers the result and then restarts the activity, the order
 * in which Android returns a result to an activity that was covered.
 */
package com.aldazo.trackme.lite;

import static com.aldazo.trackme.lite.RecordingTest.A;
import static com.aldazo.trackme.lite.RecordingTest.LON;
import static com.aldazo.trackme.lite.RecordingTest.grava;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.fragmentos.GoogleMapsFragment;
import com.aldazo.trackme.lite.lista.POIListItem;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.POI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** Points of interest and photos while recording. */
@RunWith(RobolectricTestRunner.class)
public class PoiFotoTest {

	@Test
	public void poiIsNamedAtTheFixListedShownOnTheMapAndDeleted() throws Exception {
		PercursoActivity p = grava(null);
		p.findViewById(R.id.btn_pontosInteressePercurso).performClick();
		EditText nome = p.findViewById(R.id.txt_nomeNovoPOI);
		nome.setText("Fonte");
		p.findViewById(R.id.btn_adicionarPOI).performClick();
		// The first add, made before any fix, is refused with the no-GPS error even though a name
		// is given.
		assertEquals(p.getString(R.string.erro_sinal_gps_indisponivel), nome.getError().toString());
		Host.fix(A, LON, 40);
		// Once a fix is present, an empty name is refused with its own error.
		nome.setText("");
		p.findViewById(R.id.btn_adicionarPOI).performClick();
		assertEquals(p.getString(R.string.erro_nome_vazio), nome.getError().toString());
		nome.setText("Fonte");
		p.findViewById(R.id.btn_adicionarPOI).performClick();
		assertNull(nome.getError());

		int rota = App.DB().getRotaEmProgresso().ID;
		ArrayList<POI> pois = App.DB().getPOIs(rota);
		assertEquals(1, pois.size());
		// The POI takes the last fix's latitude, A.
		assertEquals(A, pois.get(0).Coordenadas.Latitude, 1e-9);
		ViewGroup lista = p.findViewById(R.id.ll_lista_poi);
		Host.espera(() -> lista.getChildCount() == 1);
		POIListItem linha = (POIListItem) lista.getChildAt(0);
		assertEquals("Fonte", ((TextView) linha.findViewById(R.id.txt_nomePOI)).getText().toString());

		// Clicking the row switches to the map: the map tab's button becomes disabled and the map
		// fragment centres on the POI at zoom 18.
		linha.performClick();
		Host.idle();
		assertFalse(p.findViewById(R.id.btn_mapaPercurso).isEnabled());
		GoogleMapsFragment mapa = (GoogleMapsFragment) p.getFragmentManager().findFragmentByTag("GMapaFragment");
		assertEquals(18, mapa.getZoomMapa(), 0);
		assertEquals(A, mapa.getCoordenadasCentroMapa().Latitude, 1e-9);

		p.findViewById(R.id.btn_pontosInteressePercurso).performClick();
		// Reopening the tab rebuilds the list, so the test waits for a new row object before using
		// it.
		Host.espera(() -> lista.getChildAt(0) != linha);
		lista.getChildAt(0).findViewById(R.id.btn_removerPOI).performClick();
		// Confirming removes both the database entry and the list row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(0, App.DB().getPOIs(rota).size());
		assertEquals(0, lista.getChildCount());
	}

	@Test
	public void cameraResultIsStoredAtTheFixShownAndDeletedByLongPress() throws Exception {
		EcraInicialActivity e = Host.start().get();
		e.findViewById(R.id.btn_gravarPercurso).performClick();
		PercursoActivity p = Host.next(e);
		// A device without a camera does not open the tab.
		p.findViewById(R.id.btn_fotografiasPercurso).performClick();
		// The first click finds no camera feature and shows the unsupported message, leaving the
		// tab button enabled.
		assertEquals(p.getString(R.string.erro_funcionaliade_nao_suportada), mensagem());
		assertTrue(p.findViewById(R.id.btn_fotografiasPercurso).isEnabled());
		shadowOf(p.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		p.findViewById(R.id.btn_fotografiasPercurso).performClick();
		p.findViewById(R.id.rl_novaFoto).performClick();
		// With a camera present, a photo is refused before Iniciar and, after Iniciar, refused
		// again while there is no fix.
		assertEquals(p.getString(R.string.erro_deve_iniciar_rota), mensagem());
		p.findViewById(R.id.btn_iniciar).performClick();
		Host.idle();
		p.findViewById(R.id.rl_novaFoto).performClick();
		assertEquals(p.getString(R.string.erro_sinal_gps_indisponivel), mensagem());

		Host.fix(A, LON, 40);
		p.findViewById(R.id.rl_novaFoto).performClick();
		// The camera is asked for with ACTION_IMAGE_CAPTURE and an EXTRA_OUTPUT URI naming the
		// file the photo must be written to.
		ShadowActivity.IntentForResult camara = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		// The camera app covers the screen, writes the photo and returns.
		ActivityController<PercursoActivity> c = Host.controller(p);
		c.pause().stop();
		File foto = new File(((Uri) camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// createNewFile returns true only if the file did not exist yet, so a leftover file would
		// fail here.
		assertTrue(foto.createNewFile());
		shadowOf(p).receiveResult(camara.intent, Activity.RESULT_OK, null);
		c.restart().start().resume();
		Host.idle();

		int rota = App.DB().getRotaEmProgresso().ID;
		ArrayList<Foto> fotos = App.DB().getFotos(rota);
		assertEquals(1, fotos.size());
		assertEquals(A, fotos.get(0).Coordenadas.Latitude, 1e-9);
		GridView grelha = p.findViewById(R.id.grid_galeriaFotos);
		Host.espera(() -> grelha.getChildCount() == 1);

		// A long press opens a list dialog whose first item deletes the photo from the grid and
		// the database.
		grelha.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.espera(() -> grelha.getChildCount() == 0);
		assertEquals(0, App.DB().getFotos(rota).size());
	}

	/** The last dialog's message; the dialog is closed. */
	private static String mensagem() {
		// The message is read from the shadow after dismiss, which still holds the text set on the
		// dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}
}
