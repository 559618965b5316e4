/*
 * Writes by hand a version-27 database whose route table has no activity column. It holds one
 * finished route, one recording in progress, their points of interest and photos, a map and saved
 * settings. The app then opens it, and the checks show that the finished route and its data
 * survive with a default activity. The recording and everything tied to it are gone, and the saved
 * settings still apply.
 */
package com.aldazo.trackme.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.TextView;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.utils.DB;
import com.aldazo.trackme.lite.utils.Definicoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A database left by an older version is rebuilt when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Test
	public void olderDatabaseIsRebuiltKeepingItsDataAndDroppingTheRecording() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The app's connection is closed and its file deleted, so the old schema can be written
		// from scratch at the same path.
		App.DB().close();
		ctx.deleteDatabase(DB.NOME_BD);
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(DB.NOME_BD), null);
		// An older route table, from before the activity column.
		old.execSQL("CREATE TABLE rota (idRota integer primary key autoincrement, Nome text, Coordenadas text, Duracao text,"
				+ " Distancia text, Data text, AltitudeMinima text, AltitudeMaxima text, Calorias text, VelocidadeMedia text, EstaGravar integer)");
		// Every statement of DB.CREATE_DB except the first is run, so the other tables used below
		// already have their current shape.
		for (int i = 1; i < DB.CREATE_DB.length; i++)
			old.execSQL(DB.CREATE_DB[i]);
		// Saved settings: imperial units, distance as the start screen's statistic, a weight of
		// 70, and route 3 marked as being recorded.
		String[][] valores = { { DB.CAMPO_IS_METRICO, "nao" }, { DB.CAMPO_HISTORICO_INDEX, "distancia" },
				{ DB.CAMPO_CALORIAS_PESO, "70" }, { DB.CAMPO_IS_GRAVAR, "sim" }, { DB.CAMPO_ROTA_A_GRAVAR, "3" } };
		for (String[] v : valores)
			old.execSQL("INSERT INTO SavedValues VALUES (?, ?)", v);
		String rota = "INSERT INTO rota VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		String pontos = "-9.1,38.7,50,0 -9.2,38.8,90,4.0";
		old.execSQL(rota, new Object[] { 1, "Serra", pontos, "600000", "4.0", "1600000000000", "50", "90", "120", "24.0", 0 });
		// The recording in progress.
		old.execSQL(rota, new Object[] { 3, "", pontos, "1700000000000", "9.0", "1700000000000", "50", "90", "0", "0", 1 });
		for (int id = 1; id <= 3; id += 2) {
			old.execSQL("INSERT INTO poi VALUES (?, ?, ?, ?)", new Object[] { id, id, "-9.1,38.7,50", "Fonte" });
			old.execSQL("INSERT INTO foto VALUES (?, ?, ?, ?)", new Object[] { id, id, "-9.1,38.7,50", "file:///foto.jpg" });
		}
		old.execSQL("INSERT INTO mapa VALUES (?, ?, ?, ?, ?, ?)", new Object[] { 1, "-1", "Portugal", "1000", "PT", "sim" });
		// Version 27 marks the file as older, so the app's next open goes through its upgrade.
		old.setVersion(27);
		old.close();

		App.DB().open();
		EcraInicialActivity a = Host.start().get();

		// Route 1's distance of 4.0 km, shown in miles as the saved imperial setting asks: about
		// 2.49, shown as 2.5.
		assertEquals("2.5 " + a.getString(R.string.unidade_mi), ((TextView) a.findViewById(R.id.lbl_valor)).getText().toString());
		// The record button has no drawable at its left, so the start screen no longer shows a
		// recording.
		assertNull(((Button) a.findViewById(R.id.btn_gravarPercurso)).getCompoundDrawables()[0]);
		ArrayList<Rota> rotas = App.DB().getRotas();
		assertEquals(1, rotas.size());
		assertEquals("Serra", rotas.get(0).Nome);
		assertEquals("andar", rotas.get(0).Atividade);
		// Route 3 was the recording, and neither it nor its points of interest and photos are
		// kept.
		assertNull(App.DB().getRota(3));
		assertTrue(App.DB().getPOIs(3).isEmpty() && App.DB().getFotos(3).isEmpty());
		assertEquals("Fonte", App.DB().getPOIs(1).get(0).Nome);
		assertEquals(1, App.DB().getFotos(1).size());
		assertTrue(App.DB().getMapa("PT").isOffline);
		assertEquals("70", Definicoes.getPeso(true));
	}
}
