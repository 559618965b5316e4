/*
 * Exercises the offline-maps screen, reached through the settings row, against a MapServer that
 * serves the files under stubs/data/maps. Before each test the server starts and its URL is
 * published through the system property SKPackageManager reads. After each test the server stops
 * and the property is cleared, so no test sees another's server. open() walks from the start
 * screen through settings to the maps screen and stores the catalogue and installed lists in
 * fields that the tests read through names(). Checks compare the visible row labels, which carry
 * the size.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.DefinicoesMapa;
import com.skobbler.ngx.packages.SKPackageManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.mapserver.MapServer;

/** Offline maps, from the settings screen, against the map-server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {

	/**
	 * Directory the server serves, also read directly to compare downloaded package bytes.
	 */
	private static final File DATA = new File("stubs/data/maps");
	private HttpServer server;
	private DefinicoesActivity settings;
	/**
	 * Set by open(): online holds catalogue rows that can still be downloaded, installed holds the
	 * packages on disk.
	 */
	private LinearLayout online, installed;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back from the server's
		// address on the next line.
		server = MapServer.start(0, DATA);
		System.setProperty(SKPackageManager.MAP_SERVER_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty(SKPackageManager.MAP_SERVER_URL_PROPERTY);
	}

	@Test
	public void catalogueIsStoredOnceAndBrowsedByCountry() throws Exception {
		ListaMapasOfflineActivity m = open();
		Host.espera(() -> names(online).size() == 2);
		assertEquals(Arrays.asList("Espanha (132 B)", "Portugal (132 B)"), names(online));
		// The catalogue's version and the cleared download flag are saved, and only country rows
		// are stored: "EUR" is absent and "PT" has parent "-1" rather than a continent row.
		assertEquals("20140320", Definicoes.getMapaVersaoOffline());
		assertFalse(Definicoes.getMapaDeveFazerDownload());
		assertNull(App.DB().getMapa("EUR"));
		assertEquals("-1", App.DB().getMapa("PT").IDParent);

		// Clicking Portugal replaces the list with its child, Lisboa; back then restores the
		// countries instead of finishing the activity.
		online.getChildAt(1).performClick();
		assertEquals(Arrays.asList("Lisboa (148 B)"), names(online));
		m.onBackPressed();
		Host.espera(() -> names(online).size() == 2);
		assertFalse(m.isFinishing());
		assertEquals(Arrays.asList("Espanha (132 B)", "Portugal (132 B)"), names(online));
	}

	@Test
	public void proDownloadInstallsThePackageAndItsMenuDeletesIt() throws Exception {
		open();
		Host.pro();
		Host.espera(() -> names(online).size() == 2);
		// A download cut short earlier left part of the map file behind.
		File partes = new File(DefinicoesMapa.getMapResourcesDirPath(), "Maps/downloads");
		partes.mkdirs();
		// The byte-for-byte comparison below shows these three leftover bytes did not end up in
		// the installed package.
		Files.write(new File(partes, "ES.skm").toPath(), new byte[] { 1, 2, 3 });

		online.getChildAt(0).findViewById(R.id.btn_downloadMapa).performClick();
		// The progress dialog is taken right after the click, before the download ends, so its
		// final state can be checked afterwards.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		Host.espera(() -> names(installed).size() == 1 && names(online).size() == 1);
		assertFalse(pd.isShowing());
		// Progress equal to max means the bar was full before the dialog closed.
		assertEquals(pd.getMax(), pd.getProgress());
		assertEquals(Arrays.asList("Espanha (132 B)"), names(installed));
		assertEquals(Arrays.asList("Portugal (132 B)"), names(online));
		File pkgs = new File(DefinicoesMapa.getMapResourcesDirPath(), "Maps/packages");
		// All four files of a package are compared with the served copies under
		// v1/20140320/packages.
		for (String ext : new String[] { ".skm", ".txg", ".ngi", ".ngi.dat" })
			assertArrayEquals(Files.readAllBytes(new File(DATA, "v1/20140320/packages/ES" + ext).toPath()),
					Files.readAllBytes(new File(pkgs, "ES" + ext).toPath()));
		assertTrue(App.DB().getMapa("ES").isOffline);

		installed.getChildAt(0).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// Item 0 of the installed row's menu deletes the package: the row returns to the
		// catalogue, the files go and the offline flag is cleared.
		shadowOf((AlertDialog) menu).clickOnItem(0);
		Host.espera(() -> names(installed).isEmpty() && names(online).size() == 2);
		assertFalse(new File(pkgs, "ES.skm").exists());
		assertFalse(App.DB().getMapa("ES").isOffline);

		// The server does not hold the package: not found installs nothing.
		System.setProperty(SKPackageManager.MAP_SERVER_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/nada");
		online.getChildAt(0).findViewById(R.id.btn_downloadMapa).performClick();
		Dialog falha = ShadowDialog.getLatestDialog();
		// Only the dialog's closing is awaited here; the absent file then shows that nothing was
		// installed.
		Host.espera(() -> !falha.isShowing());
		assertFalse(new File(pkgs, "ES.skm").exists());
	}

	@Test
	public void nonProDownloadGoesProAndAFailedRefreshShowsTheStoredCatalogue() throws Exception {
		ListaMapasOfflineActivity m = open();
		Host.espera(() -> names(online).size() == 2);
		// Without PRO, the download button opens GoProActivity instead of downloading.
		online.getChildAt(0).findViewById(R.id.btn_downloadMapa).performClick();
		assertEquals(GoProActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// With the server stopped and the download flag forced on, reopening the screen still
		// lists the stored catalogue; the flag stays set and the stored version is unchanged.
		server.stop(0);
		Definicoes.setMapaDeveFazerDownload(true);
		settings.findViewById(R.id.tr_mapasOffline).performClick();
		ListaMapasOfflineActivity again = Host.next(settings);
		LinearLayout list = again.findViewById(R.id.ll_listaMapasContinentes);
		Host.espera(() -> names(list).size() == 2);
		assertTrue(Definicoes.getMapaDeveFazerDownload());
		assertEquals("20140320", Definicoes.getMapaVersaoOffline());
	}

	/**
	 * Must run before the list fields are used; it also sets settings, whose offline-maps row the
	 * third test clicks again.
	 */
	private ListaMapasOfflineActivity open() {
		EcraInicialActivity a = Host.start().get();
		a.findViewById(R.id.btn_opcoes).performClick();
		settings = Host.next(a);
		settings.findViewById(R.id.tr_mapasOffline).performClick();
		ListaMapasOfflineActivity m = Host.next(settings);
		online = m.findViewById(R.id.ll_listaMapasContinentes);
		installed = m.findViewById(R.id.ll_listaMapasArmazenados);
		return m;
	}

	/**
	 * Collects each row's lbl_nomeMapa text, such as "Portugal (132 B)".
	 */
	private static List<String> names(LinearLayout list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			names.add(((TextView) item.findViewById(R.id.lbl_nomeMapa)).getText().toString());
		}
		return names;
	}
}
