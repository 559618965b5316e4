/*
 * Builds finished routes directly through App.DB() calls, then checks the route list's rows and
 * order, opening a route for viewing, and renaming and deleting one from its options. inicia
 * switches the app into recording mode and returns the new route's id. rota adds two points to
 * that route and finishes it. RecordingTest and StartTest also use inicia. Routes are named with a
 * number in the order they were created, as in " Percurso 2".
 */
package com.aldazo.trackme.lite;

import static com.aldazo.trackme.lite.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.utils.Calorias;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The route list and details; rename and delete from a route's options. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

	@Test
	public void listShowsFinishedRoutesNewestFirstAndOpensOneInViewMode() throws Exception {
		// The older route keeps the default activity; cycling is set before the second, so only
		// the newest row shows the cycling icon.
		Rota antiga = rota(1500, 50, 120);
		Definicoes.setTipoAtividade(Calorias.ATIVIDADE_BICICLETA);
		rota(3200, 80, 90);
		// The third route is left unfinished and is not listed; only the two finished routes
		// appear.
		inicia();

		ListaActivity l = lista();
		LinearLayout ll = l.findViewById(R.id.ll_lista_percursos);
		assertEquals(2, ll.getChildCount());
		View nova = ll.getChildAt(0);
		// Newest first: row 0 is route 2, its 3200 m shown as " 3.2 km" with the leading space the
		// labels carry.
		assertEquals(" " + l.getString(R.string.percurso) + " 2", text(nova, R.id.lbl_nomePercurso));
		assertTrue(text(nova, R.id.lbl_dataPercurso).matches(" \\d\\d/\\d\\d/\\d{4}"));
		assertTrue(text(nova, R.id.lbl_horaPercurso).matches(" \\d\\d:\\d\\d"));
		assertEquals(" 3.2 " + l.getString(R.string.unidade_km), text(nova, R.id.lbl_distanciaPercurso));
		// Both fixes are written back to back, so the duration shows zero seconds.
		assertEquals(" 00:00:00", text(nova, R.id.lbl_duracaoPercurso));
		assertEquals(R.drawable.icn_activity_cycling,
				shadowOf(((ImageView) nova.findViewById(R.id.img_icnPercurso)).getDrawable()).getCreatedFromResId());

		ll.getChildAt(1).performClick();
		PercursoActivity p = Host.next(l);
		View v = p.getWindow().getDecorView();
		// Opening the older route shows its stored values, altitude as "minimum/maximum", with
		// Iniciar hidden.
		assertEquals(Utils.constroiStringTempo(Long.parseLong(antiga.Duracao)), text(v, R.id.lbl_tempo));
		assertEquals("1.5", text(v, R.id.lbl_distancia));
		assertEquals("50/120", text(v, R.id.lbl_altitude));
		assertEquals(antiga.Calorias, text(v, R.id.lbl_calorias));
		assertEquals(antiga.VelocidadeMedia, text(v, R.id.lbl_velocidade));
		assertEquals(View.GONE, p.findViewById(R.id.btn_iniciar).getVisibility());
	}

	@Test
	public void optionsRenameAndDeleteTheRouteWithItsPoisAndPhotos() throws Exception {
		// A new route cancels the unfinished one, with its POI and photo.
		int cancelada = inicia();
		App.DB().insertPOI(cancelada, "Poço", Host.ponto(38.6, -9.1, 10));
		App.DB().insertFoto(cancelada, "file:///poco.jpg", Host.ponto(38.6, -9.1, 10));
		App.DB().criaNovaRota();
		assertTrue(App.DB().getPOIs(cancelada).isEmpty() && App.DB().getFotos(cancelada).isEmpty());
		int id = inicia();
		App.DB().insertPOI(id, "Fonte", Host.ponto(38.7, -9.1, 10));
		App.DB().insertFoto(id, "file:///foto.jpg", Host.ponto(38.7, -9.1, 10));
		// One point at 500 m, then finalizaRota(null) closes the route so it is listed.
		App.DB().updateRotaCoordenada(Host.ponto(38.7, -9.1, 10), 500);
		App.DB().finalizaRota(null);

		ListaActivity l = lista();
		LinearLayout ll = l.findViewById(R.id.ll_lista_percursos);
		ll.findViewById(R.id.btn_opcoesPercurso).performClick();
		// ll.findViewById returns the first match, which is this route's button because only one
		// route is listed.
		ll.findViewById(R.id.btn_editarPercurso).performClick();
		Host.idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText nome = (EditText) shadowOf(d).getView();
		nome.setText("");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An empty name leaves the dialog open with the empty-name error on the field.
		assertTrue(d.isShowing());
		assertEquals(l.getString(R.string.erro_nome_vazio), nome.getError().toString());
		nome.setText("Serra");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(d.isShowing());
		assertEquals("Serra", App.DB().getRota(id).Nome);
		// Trimmed because the list labels begin with a space.
		assertEquals("Serra", text(ll, R.id.lbl_nomePercurso).trim());

		ll.findViewById(R.id.btn_eliminarPercurso).performClick();
		Host.idle();
		AlertDialog confirma = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The delete confirmation is a new dialog, not the rename dialog shown again.
		assertTrue(confirma != d && confirma.isShowing());
		confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertNull(App.DB().getRota(id));
		assertTrue(App.DB().getPOIs(id).isEmpty());
		assertTrue(App.DB().getFotos(id).isEmpty());
		assertEquals(0, ll.getChildCount());
	}

	private static ListaActivity lista() {
		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_verPercursos).performClick();
		return Host.next(a);
	}

	/** A recording begun, its route row created; gives the route's id. */
	public static int inicia() {
		// Both settings are written before getRotaAtual is read, and its ID is the route row of
		// this recording.
		Definicoes.setModoVisualizacao(DB.VALOR_MODO_GRAVAR);
		Definicoes.setIsGravar(true);
		return Definicoes.getRotaAtual().ID;
	}

	/** A finished route of two fixes, recorded through the app's DB calls as the service does. */
	static Rota rota(double metros, double alt1, double alt2) throws InterruptedException {
		Thread.sleep(5); // routes are ordered by their start time
		inicia();
		// Both points share one position and differ only in altitude, so the distance comes from
		// the values passed: 1500 gives 750 m, then 1500 m.
		App.DB().updateRotaCoordenada(Host.ponto(38.7, -9.1, alt1), metros / 2);
		App.DB().updateRotaCoordenada(Host.ponto(38.7, -9.1, alt2), metros);
		return App.DB().finalizaRota(null);
	}
}
