/*
 * Drives the route list's export, upload and share actions end to end under Robolectric. setUp
 * starts a local upload server with one known account, points the app at it through a system
 * property, launches the app through Host and stores one finished route with three fixes, a point
 * of interest and a photo. Each test opens the list, expands the first row's options and answers
 * the dialogs by button. It then checks the chooser intent, the written files or what the server
 * received. The helpers wait on the main looper through Host, because uploads and file writes
 * finish on background threads.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.lista.ListItem;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.DefinicoesMapa;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.everytrail.EveryTrailServer;

/** Export, EveryTrail and share, driven from the route list's options. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	private EcraInicialActivity inicio;
	private EveryTrailServer servidor;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port, and the map holds the only account it
		// accepts.
		servidor = EveryTrailServer.start(0, Collections.singletonMap("ana", "segredo"));
		// Set before the app starts so that uploads go to the local server, and cleared in
		// tearDown so the setting does not reach other tests.
		System.setProperty("trackme.everytrail.url", "http://localhost:" + servidor.getPort());
		inicio = Host.start().get();
		// A finished route with three fixes, a POI and a photo, stored as the recording stores them.
		int id = RoutesTest.inicia();
		// The fixes are stored in this order, and the KML check below expects them back in the
		// same order.
		App.DB().updateRotaCoordenada(Host.ponto(38.701, -9.141, 10), 0);
		App.DB().updateRotaCoordenada(Host.ponto(38.702, -9.142, 20), 150);
		App.DB().updateRotaCoordenada(Host.ponto(38.703, -9.143, 30), 300);
		App.DB().insertPOI(id, "Miradouro", Host.ponto(38.702, -9.142, 20));
		App.DB().insertFoto(id, "file:///foto.jpg", Host.ponto(38.703, -9.143, 30));
		// The POI and photo are inserted before finalizaRota, while the route opened by
		// RoutesTest.inicia is still being recorded.
		App.DB().finalizaRota(null);
	}

	@After
	public void tearDown() {
		// Stopped after every test, so each test gets a new server with an empty upload list.
		servidor.stop();
		System.clearProperty("trackme.everytrail.url");
	}

	@Test
	public void exportaKmlEGpxPorEmailEParaOutraApp() throws Exception {
		ListaActivity lista = abreLista();
		ListItem linha = opcoes(lista);
		linha.findViewById(R.id.btn_exportarPercurso).performClick();
		// Without the purchase, export opens the Go Pro screen instead of its dialog.
		assertEquals(GoProActivity.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());

		// Once Host.pro marks the purchase as owned, the export tap opens the dialog, and its
		// neutral button starts the email path.
		Host.pro();
		AlertDialog email = escolhe(linha, AlertDialog.BUTTON_NEUTRAL);
		// No saved address: it is asked for, and an invalid one keeps the dialog with an error.
		EditText campo = (EditText) shadowOf(email).getView();
		campo.setText("nao-e-email");
		clica(email, AlertDialog.BUTTON_POSITIVE);
		assertTrue(email.isShowing());
		assertEquals(lista.getString(R.string.erro_email_invalido), campo.getError().toString());
		campo.setText("ana@exemplo.pt");
		clica(email, AlertDialog.BUTTON_POSITIVE);

		// The email goes through a chooser, and escolhido unwraps the send intent inside it.
		Intent envio = escolhido(lista);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
		assertEquals("ana@exemplo.pt", envio.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> ficheiros = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The attachments come in a fixed order: KML first, then GPX.
		String kml = le(ficheiros.get(0)), gpx = le(ficheiros.get(1));
		// KML writes each point as lon,lat,alt followed by a space, so the three fixes form one
		// run such as -9.141,38.701,10.0 and so on.
		assertTrue(kml, kml.contains("-9.141,38.701,10.0 -9.142,38.702,20.0 -9.143,38.703,30.0 "));
		assertTrue(kml, kml.contains("<name>Miradouro</name>") && kml.contains("#waypointFotoStyle"));
		// GPX puts lat before lon as attributes and the altitude in ele; this checks the last fix.
		assertTrue(gpx, gpx.contains("<trkpt lat=\"38.703\" lon=\"-9.143\"><ele>30.0</ele>"));
		// The POI is a named waypoint in both formats, and the photo point uses its own KML style.
		assertTrue(gpx, gpx.contains("<name>Miradouro</name>") && gpx.contains("<sym>Scenic Area</sym>"));

		// A renamed route is exported under its new name, both files well-formed XML.
		linha.findViewById(R.id.btn_editarPercurso).performClick();
		Host.idle();
		AlertDialog nome = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nome).getView()).setText("Serra & Mar");
		// Confirming saves the new name. It holds an ampersand, so the XML parse below fails
		// unless both files escape it.
		clica(nome, AlertDialog.BUTTON_POSITIVE);
		// The positive choice shares to another app. It sends the same file URIs, now rewritten
		// under the new name.
		escolhe(linha, AlertDialog.BUTTON_POSITIVE);
		Intent outro = escolhido(lista);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, outro.getAction());
		assertEquals(ficheiros, outro.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// In each file, the first name element read by a real XML parser is the route name.
		for (Uri f : ficheiros)
			assertEquals("Serra & Mar", DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(f.getPath())).getElementsByTagName("name").item(0).getTextContent());
	}

	@Test
	public void enviaParaEveryTrailDepoisDoLogin() throws Exception {
		// Set to pro first, because export is behind the purchase.
		Host.pro();
		ListaActivity lista = abreLista();
		ConnectivityManager cm = (ConnectivityManager) lista.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		// With a null active network, TestConnection.test reports offline. The original info is
		// kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		// No saved account: the login dialog opens; offline, the connection error shows and the
		// dialog comes back with what was typed.
		AlertDialog login = escolhe(opcoes(lista), AlertDialog.BUTTON_NEGATIVE);
		// The negative choice is the upload; with no saved account it opens the login dialog.
		entra(login, "ana", "segredo");
		// espera blocks until the connection error shows, and dismissing it brings back the login
		// dialog.
		clica(espera(lista, R.string.erro_necessario_conexao), AlertDialog.BUTTON_POSITIVE);
		shadowOf(cm).setActiveNetworkInfo(rede);
		login = ShadowAlertDialog.getLatestAlertDialog();
		// The typed username survives the failed attempt, so only confirm is pressed again.
		assertEquals("ana", campos(login)[0].getText().toString());
		clica(login, AlertDialog.BUTTON_POSITIVE);

		// The upload runs off the main thread, so success is seen only when its dialog shows.
		espera(lista, R.string.upload_sucesso);
		// A successful login is saved in the settings.
		assertEquals("ana", Definicoes.getEveryTrailUsername());
		EveryTrailServer.Upload u = servidor.getUploads().get(0);
		assertEquals("ana", u.username);
		// Both files arrive in one upload, KML then GPX, judged by the part of each name after its
		// last dot.
		assertEquals(Arrays.asList("kml", "gpx"), u.files.keySet().stream()
				.map(n -> n.substring(n.lastIndexOf('.') + 1)).collect(Collectors.toList()));
		// Each file holds the last fix's latitude, so both carry route data.
		for (byte[] ficheiro : u.files.values())
			assertTrue(new String(ficheiro, "UTF-8").contains("38.703"));
	}

	@Test
	public void loginInvalidoNasDefinicoesReabreODialogo() throws Exception {
		// Login is reached here from settings, with no route involved, and a wrong password is
		// tried first.
		Host.pro();
		inicio.findViewById(R.id.btn_opcoes).performClick();
		DefinicoesActivity defs = Host.next(inicio);
		defs.findViewById(R.id.tr_exportarEverytrail).performClick();
		entra(ShadowAlertDialog.getLatestAlertDialog(), "ana", "errada");

		// After the invalid-login error is dismissed, the login dialog reopens with both fields as
		// typed.
		clica(espera(defs, R.string.erro_login_invalido), AlertDialog.BUTTON_POSITIVE);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ana", campos(login)[0].getText().toString());
		assertEquals("errada", campos(login)[1].getText().toString());
		// Nothing is saved for the failed attempt.
		assertEquals("", Definicoes.getEveryTrailUsername());

		entra(login, "ana", "segredo");
		// The username is saved from a background task, so the test polls for it before checking
		// the label.
		Host.espera(() -> "ana".equals(Definicoes.getEveryTrailUsername()));
		assertEquals("ana", ((TextView) defs.findViewById(R.id.lbl_usernameEverytrail)).getText().toString());
	}

	@Test
	public void partilhaDistanciaEMapa() {
		ListaActivity lista = abreLista();
		ListItem linha = opcoes(lista);
		linha.findViewById(R.id.btn_partilharPercurso).performClick();
		Intent envio = escolhido(lista);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		// The share text uses the distance exactly as the row shows it, trimmed, together with the
		// app name.
		String distancia = ((TextView) linha.findViewById(R.id.lbl_distanciaPercurso)).getText().toString().trim();
		assertEquals(lista.getString(R.string.partilhar_texto, distancia, lista.getString(R.string.app_name)),
				envio.getStringExtra(Intent.EXTRA_TEXT));
		// The attached image is the route's map URI from DefinicoesMapa.
		assertEquals(DefinicoesMapa.getMapaRota(linha.getListObject()), envio.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private ListaActivity abreLista() {
		inicio.findViewById(R.id.btn_verPercursos).performClick();
		// Host.next builds the activity the click asked for, because Robolectric does not start it
		// by itself.
		return Host.next(inicio);
	}

	/** Expands the first row's options. */
	private static ListItem opcoes(ListaActivity lista) {
		// Rows are ListItem views placed directly in the list's LinearLayout, so child 0 is the
		// single stored route.
		ListItem linha = (ListItem) ((LinearLayout) lista.findViewById(R.id.ll_lista_percursos)).getChildAt(0);
		linha.findViewById(R.id.btn_opcoesPercurso).performClick();
		return linha;
	}

	/** Taps export and one of its three buttons; answers the dialog that opens next. */
	private static AlertDialog escolhe(ListItem linha, int botao) {
		linha.findViewById(R.id.btn_exportarPercurso).performClick();
		// As the tests use the three buttons, positive shares to another app, neutral emails and
		// negative uploads.
		clica(ShadowAlertDialog.getLatestAlertDialog(), botao);
		// The dialog opened by the choice is now the latest one; if none opened, the export dialog
		// itself comes back.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clica(AlertDialog d, int botao) {
		d.getButton(botao).performClick();
		// Idling runs the work the click posted, so any dialog it opens exists before the next
		// lookup.
		Host.idle();
	}

	private static EditText[] campos(AlertDialog login) {
		ViewGroup ll = (ViewGroup) shadowOf(login).getView();
		// The login view is a layout with the username field first and the password field second.
		return new EditText[] { (EditText) ll.getChildAt(0), (EditText) ll.getChildAt(1) };
	}

	private static void entra(AlertDialog login, String username, String password) {
		campos(login)[0].setText(username);
		campos(login)[1].setText(password);
		clica(login, AlertDialog.BUTTON_POSITIVE);
	}

	/** Waits for the dialog showing the given message. */
	private static AlertDialog espera(Activity a, int mensagem) {
		String texto = a.getString(mensagem);
		// Matches on the message text rather than a dialog reference, because the dialog appears
		// on a later looper pass after a background task.
		Host.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& texto.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the chooser the activity starts and answers the intent inside it. */
	private static Intent escolhido(Activity a) {
		Intent[] i = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait, because
		// getNextStartedActivity removes it from the queue.
		Host.espera(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, i[0].getAction());
		Intent dentro = i[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(dentro);
		return dentro;
	}

	private static String le(Uri uri) throws Exception {
		// Files are read straight from disk through the URI's path, which relies on these being
		// file URIs.
		return new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8");
	}
}
