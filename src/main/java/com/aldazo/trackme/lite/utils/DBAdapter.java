/*
 * Stores GPS routes, their POIs and photos, map entries and a Name/Value settings table in one
 * SQLite database. Callers must call open() before any other method, because every query goes
 * through the db field set there, and close() when done; iniciaTransacao and finalizaTransacao
 * bracket a batch of writes. The route being recorded is tracked by its id, kept in SavedValues
 * under DB.CAMPO_ROTA_A_GRAVAR. criaNovaRota sets that id, the update, pause and resume methods
 * read it, and finalizaRota resets it to "-1". When the schema version changes, the inner helper
 * copies the old rows into the saved* lists, drops the tables, and onCreate rebuilds them and
 * reinserts the copies.
 */
package com.aldazo.trackme.lite.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.Mapa;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;

import java.util.ArrayList;
import java.util.Locale;

public class DBAdapter {
	// Nome da Base de Dados
	private static final String DATABASE_NAME = "TrackMe_v2";
	// Versao da Base de Dados
	private static final int DATABASE_VERSION = 28;
	// Tag de log
	private static final String TAG = "DBAdapter";
	// Objecto com acesso a Base de Dados
	private SQLiteDatabase db;
	// Contexto
	private final Context context;
	/**
	 * Opens, creates and upgrades the database; close() goes through it.
	 */
	private DatabaseHelper DBHelper;

	/**
	 * Snapshots taken by onUpgrade just before the tables are dropped, then read and set back to
	 * null by onCreate. Null means there is nothing to restore, as on a fresh install.
	 */
	private ArrayList<ContentValues> savedValues;
	private ArrayList<ContentValues> savedRotas;
	private ArrayList<ContentValues> savedPOIs;
	private ArrayList<ContentValues> savedFotos;
	private ArrayList<ContentValues> savedMapas;

	/**
	 * Only builds the helper; the database is not opened until open() is called.
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// Abre a Base de Dados
	public DBAdapter open() throws SQLException {
		// The first call creates or upgrades the file, which runs onCreate or onUpgrade in the
		// helper.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// Fecha a Base de Dados
	public void close() {
		// Closing the helper closes db as well, so open() must be called again before any further
		// use.
		DBHelper.close();
	}

	// Iniciar transacao
	public void iniciaTransacao() {
		db.beginTransaction();
	}

	// Finalizar transacao
	public void finalizaTransacao(boolean val) {
		// Calling endTransaction without setTransactionSuccessful rolls back every write since
		// iniciaTransacao.
		if (val) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
	}

	/**
	 * A missing "Versao" row gives "" and so -1. A stored value that is not numeric throws
	 * NumberFormatException.
	 */
	public int getVersao() {
		String versao = this.getValue("Versao");
		return versao.equals("") ? -1 : Integer.parseInt(versao);
	}

	/** Metodos de Ler */
	// Retorna um SavedObject especifico
	public String getValue(String Field) {
		// Returns "" when no row has this Name, which callers test for, or fail to parse.
		String ret = "";
		Cursor c = db.rawQuery("SELECT * FROM SavedValues WHERE Name = ?;",
				new String[] { String.valueOf(Field) });

		if (c.moveToFirst()) {
			ret = c.getString(c.getColumnIndex("Value"));
		}
		c.close();
		return ret;
	}

	// Retorna a altitude maxima
	public String getAltitudeMaxima() {
		String val = "0";
		// The columns hold text, so they are cast before the aggregate. MAX over zero rows yields
		// NULL, which is turned into "0" below. Only rows with EstaGravar '0' are counted here and
		// in the other totals.
		String query = "SELECT MAX(CAST(AltitudeMaxima AS INTEGER)) as val FROM rota WHERE EstaGravar = '0'";
		Cursor c = db.rawQuery(query, null);
		if (c.moveToNext()) {
			val = c.getString(c.getColumnIndex("val"));
			if (Utils.isEmptyDB(val)) {
				val = "0";
			}
		}
		c.close();
		return val;
	}

	// Retorna a altitude minima
	public String getAltitudeMinima() {
		String val = "0";
		String query = "SELECT MIN(CAST(AltitudeMinima AS INTEGER)) as val FROM rota WHERE EstaGravar = '0'";
		Cursor c = db.rawQuery(query, null);
		if (c.moveToNext()) {
			val = c.getString(c.getColumnIndex("val"));
			if (Utils.isEmptyDB(val)) {
				val = "0";
			}
		}
		c.close();
		return val;
	}

	// Retorna a soma de todas as calorias
	public String getSomaCalorias() {
		String val = "0";
		// TOTAL returns 0.0 instead of NULL when no rows match, so an empty table still gives a
		// number.
		String query = "SELECT CAST(TOTAL(CAST(Calorias AS NUMERIC)) AS NUMERIC) as val FROM rota WHERE EstaGravar = '0'";
		Cursor c = db.rawQuery(query, null);
		if (c.moveToNext()) {
			val = c.getString(c.getColumnIndex("val"));
			if (Utils.isEmptyDB(val)) {
				val = "0";
			}
		}
		c.close();
		return val;
	}

	// Retorna a soma das distancias
	public String getSomaDistancia() {
		String val = "0";
		String query = "SELECT CAST(TOTAL(CAST(Distancia AS NUMERIC)) AS NUMERIC) as val FROM rota WHERE EstaGravar = '0'";
		Cursor c = db.rawQuery(query, null);
		if (c.moveToNext()) {
			val = c.getString(c.getColumnIndex("val"));
			if (Utils.isEmptyDB(val)) {
				val = "0";
			}
		}
		c.close();
		return val;
	}

	// Retorna a soma de todas as duracoes
	public String getSomaDuracao() {
		String val = "0";
		String query = "SELECT CAST(TOTAL(CAST(Duracao AS INTEGER)) AS INTEGER) as val FROM rota WHERE EstaGravar = '0'";
		Cursor c = db.rawQuery(query, null);
		if (c.moveToNext()) {
			val = c.getString(c.getColumnIndex("val"));
			if (Utils.isEmptyDB(val)) {
				val = "0";
			}
		}
		c.close();
		return val;
	}

	// Retorna o numero de percursos
	public String getNumeroPercursos() {
		String val = "0";
		String query = "SELECT COUNT(idRota) as val FROM rota WHERE EstaGravar = '0'";
		Cursor c = db.rawQuery(query, null);
		if (c.moveToNext()) {
			val = c.getString(c.getColumnIndex("val"));
			if (Utils.isEmptyDB(val)) {
				val = "0";
			}
		}
		c.close();
		return val;
	}

	// Retorna a velocidade media
	public String getVelocidadeMedia() {
		String val = "0";
		// Skips the query when no routes are counted, so the result stays "0". The figure is the
		// mean of the per-route averages, not total distance over total time: routes at 10 and 20
		// give 15.
		if (!getNumeroPercursos().equals("0")) {
			String query = "SELECT (CAST(TOTAL(CAST(VelocidadeMedia AS NUMERIC)) AS NUMERIC) / COUNT(idRota)) as val FROM rota WHERE EstaGravar = '0'";
			Cursor c = db.rawQuery(query, null);
			if (c.moveToNext()) {
				val = c.getString(c.getColumnIndex("val"));
				if (Utils.isEmptyDB(val)) {
					val = "0";
				}
			}
			c.close();
		}
		return val;
	}

	// Retorna a Rota que estah em progresso
	public Rota getRotaEmProgresso() {
		Rota r = null;
		try {
			// An empty or non-numeric stored id makes parseInt throw, and null is returned. The
			// "-1" left by finalizaRota reaches getRota(-1), which returns null unless a row has
			// that id.
			r = getRota(Integer.parseInt(getValue(DB.CAMPO_ROTA_A_GRAVAR)));
		} catch (Exception e) {
		}
		return r;
	}

	// Retorna a Rota pretendida
	public Rota getRota(int id) {
		Rota r = null;
		// The int id is concatenated into the SQL, so only digits can reach the query.
		Cursor c = db.rawQuery("SELECT * FROM rota WHERE idRota = '" + id + "'", null);

		if (c.moveToNext()) {
			r = Rota.constroiRota(c);
		}
		c.close();
		return r;
	}

	// Retorna todas as Rotas
	public ArrayList<Rota> getRotas() {
		ArrayList<Rota> rotas = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM rota WHERE EstaGravar = '0' ORDER BY Data DESC", null);

		while (c.moveToNext()) {
			Rota r = Rota.constroiRota(c);
			rotas.add(r);
		}
		c.close();
		return rotas;
	}

	// Retorna todas os POIs de uma dada rota
	public ArrayList<POI> getPOIs(int idRota) {
		ArrayList<POI> pois = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM poi WHERE idRota= '" + idRota
				+ "' ORDER BY idPoi DESC", null);
		while (c.moveToNext()) {
			POI p = POI.constroiPOI(c);
			pois.add(p);
		}
		c.close();
		return pois;
	}

	// Retorna o POI pretendido
	public POI getPOI(int idPOI) {
		POI p = null;
		Cursor c = db.rawQuery("SELECT * FROM poi WHERE idPoi= '" + idPOI + "'", null);

		if (c.moveToNext()) {
			p = POI.constroiPOI(c);
		}
		c.close();
		return p;
	}

	// Retorna todas as Fotos de uma dada rota
	public ArrayList<Foto> getFotos(int idRota) {
		ArrayList<Foto> fotos = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM foto WHERE idRota= '" + idRota
				+ "' ORDER BY idFoto DESC", null);
		while (c.moveToNext()) {
			Foto f = Foto.constroiFoto(c);
			fotos.add(f);
		}
		c.close();
		return fotos;
	}

	// Retorna a Foto pretendida
	public Foto getFoto(int idFoto) {
		Foto foto = null;
		Cursor c = db.rawQuery("SELECT * FROM foto WHERE idFoto= '" + idFoto + "'", null);

		if (c.moveToNext()) {
			foto = Foto.constroiFoto(c);
		}
		c.close();
		return foto;
	}

	// Retorna todos os Mapas
	public ArrayList<Mapa> getMapas() {
		ArrayList<Mapa> mapas = new ArrayList<>();
		// Top-level maps carry idParent '-1'; their children come from getMapasByParentId.
		Cursor c = db.rawQuery("SELECT * FROM mapa WHERE idParent = '-1' ORDER BY Nome ASC", null);

		while (c.moveToNext()) {
			Mapa m = Mapa.constroiMapa(c);
			mapas.add(m);
		}
		c.close();

		return mapas;
	}

	// Retorna o Mapa pretendido
	public Mapa getMapa(int idMapa) {
		Mapa mapa = null;
		Cursor c = db.rawQuery("SELECT * FROM mapa WHERE idMapa= '" + idMapa + "'", null);

		if (c.moveToNext()) {
			mapa = Mapa.constroiMapa(c);
		}
		c.close();
		return mapa;
	}

	// Retorna o Mapa pretendido
	public Mapa getMapa(String codigo) {
		Mapa mapa = null;
		Cursor c = db.rawQuery("SELECT * FROM mapa WHERE Codigo = ?",
				new String[] { String.valueOf(codigo) });

		if (c.moveToNext()) {
			mapa = Mapa.constroiMapa(c);
		}
		c.close();
		return mapa;
	}

	// Retorna todos os Mapas filhos de um dado mapa
	public ArrayList<Mapa> getMapasByParentId(String id) {
		ArrayList<Mapa> mapas = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM mapa WHERE idParent = ? ORDER BY Nome ASC",
				new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			Mapa m = Mapa.constroiMapa(c);
			mapas.add(m);
		}
		c.close();
		return mapas;
	}

	/** Metodos de Escrever */
	// Insere ou substitui um Objecto SavedValue
	public void insertValue(String Value, String Field) {
		ContentValues cv = new ContentValues();
		cv.put("Name", Field);
		cv.put("Value", Value);
		// The value comes first and the key second. CONFLICT_REPLACE deletes any row that breaks a
		// unique constraint and inserts this one, so if Name is unique, each key keeps a single
		// value.
		db.insertWithOnConflict("SavedValues", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Cria uma nova Rota
	public void criaNovaRota() {
		// Deletes every route whose EstaGravar is not '0', along with its POIs and photos. After
		// that, the new row is the only one in that state.
		cancelaRotas();
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("Nome", "");
		cv.put("Coordenadas", "");
		// While a route is recording, Duracao holds its start time in milliseconds, not a length.
		// retomaRota adds each pause to it and finalizaRota subtracts it from now. For example, a
		// start of 1,000,000 plus a 60,000 pause gives 1,060,000; finishing at 4,660,000 then
		// gives 3,600,000 ms, one hour of recording.
		cv.put("Duracao", "" + now);
		cv.put("Distancia", "0");
		cv.put("Data", "" + now);
		// These sentinels make the first altitude replace both bounds. finalizaRota turns any
		// bound still at its sentinel into "0".
		cv.put("AltitudeMinima", "" + Integer.MAX_VALUE);
		cv.put("AltitudeMaxima", "" + Integer.MIN_VALUE);
		cv.put("Calorias", "0");
		cv.put("VelocidadeMedia", "0");
		cv.put("Atividade", Definicoes.getTipoAtividade());
		cv.put("EstaGravar", Rota.MODO_GRAVANDO);
		// insert returns -1 on failure, so the stored id then reads the same as "no route
		// recording".
		long id = db.insert("rota", null, cv);
		insertValue("" + id, DB.CAMPO_ROTA_A_GRAVAR);
	}

	// Insere um novo POI
	public POI insertPOI(int idRota, String nome, Location loc) {
		// Points are stored as "lon,lat,alt". Route coordinates written by updateRotaCoordenada
		// add a fourth, distance field.
		String coordenadas = loc.getLongitude() + "," + loc.getLatitude() + ","
				+ loc.getAltitude();
		ContentValues cv = new ContentValues();
		cv.put("idRota", "" + idRota);
		cv.put("Coordenadas", coordenadas);
		cv.put("Nome", nome);
		long id = db.insert("poi", null, cv);
		// The new row is read back by its id, so the returned POI reflects what the database
		// holds.
		return getPOI((int) id);
	}

	// Insere uma nova Foto
	public Foto insertFoto(int idRota, String url, Location loc) {
		String coordenadas = loc.getLongitude() + "," + loc.getLatitude() + ","
				+ loc.getAltitude();
		ContentValues cv = new ContentValues();
		cv.put("idRota", "" + idRota);
		cv.put("Coordenadas", coordenadas);
		cv.put("url", url);
		long id = db.insert("foto", null, cv);
		return getFoto((int) id);
	}

	// Insere ou actualiza um novo Mapa
	public void insertMapa(Mapa mapa) {
		String val = "nao";
		String id = "";
		// Looks up any existing row with the same Codigo. Its idMapa is reused so the replace
		// targets that row instead of adding another, and its IsOffline is kept. A new Codigo
		// starts with "nao".
		Cursor c = db.rawQuery("SELECT idMapa, idParent, IsOffline FROM mapa WHERE Codigo = ?",
				new String[] { String.valueOf(mapa.Codigo) });
		if (c.moveToNext()) {
			val = c.getString(c.getColumnIndex("IsOffline"));
			id = c.getString(c.getColumnIndex("idMapa"));
		}
		c.close();
		ContentValues cv = new ContentValues();
		if (!Utils.isEmpty(id)) {
			cv.put("idMapa", id);
		}
		cv.put("idParent", mapa.IDParent);
		cv.put("Nome", mapa.Nome);
		cv.put("Tamanho", mapa.Size);
		cv.put("Codigo", mapa.Codigo);
		cv.put("IsOffline", val);
		db.insertWithOnConflict("mapa", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateVersao(int novaVersao) {
		// The value stored here is what onCreate compares against the default VersaoOnline during
		// an upgrade.
		insertValue("" + novaVersao, DB.CAMPO_VERSAO_ONLINE);
	}

	/** Metodos de Update */
	// Adiciona uma nova coordenada (Localizacao) na Rota actual
	public void updateRotaCoordenada(Location loc, double distanciaTotal) {
		// -1 means no route is recording. It also covers an empty or unparseable stored id, and
		// the "-1" written by finalizaRota.
		int id = -1;
		try {
			id = Integer.parseInt(getValue(DB.CAMPO_ROTA_A_GRAVAR));
		} catch (Exception e) {
		}
		if (id != -1) {
			Cursor c;
			String coordenadas = "";
			String altitudeMin = "" + Integer.MAX_VALUE;
			String altitudeMax = "" + Integer.MIN_VALUE;

			c = db.rawQuery("SELECT * FROM rota WHERE idRota = '" + id + "'", null);
			if (c.moveToNext()) {
				coordenadas = c.getString(c
						.getColumnIndex("Coordenadas"));
				altitudeMin = c.getString(c
						.getColumnIndex("AltitudeMinima"));
				altitudeMax = c.getString(c
						.getColumnIndex("AltitudeMaxima"));
			}
			c.close();

			// The whole coordinate string is read, extended and written back on every fix. Each
			// point is appended, separated by a space, as "lon,lat,alt,distanciaTotal", where the
			// distance is the running total passed in by the caller.
			coordenadas += (Utils.isEmptyDB(coordenadas) ? "" : " ")
					+ loc.getLongitude() + "," + loc.getLatitude() + ""
					+ "," + loc.getAltitude() + ""
					+ "," + distanciaTotal;

			// Passes the stored bounds and the new altitude to
			// WMLatLng.getAltitudeMinMaxFromDouble. Its first two results are written back rounded
			// to whole numbers with no decimal point (for example 123.6 becomes "124"), which
			// finalizaRota's Integer.parseInt needs.
			double[] ret = WMLatLng.getAltitudeMinMaxFromDouble(
					Double.parseDouble(altitudeMin),
					Double.parseDouble(altitudeMax), loc.getAltitude());
			String sAltitudeMinima = String.format(Locale.US, "%.0f", ret[0]);
			String sAltitudeMaxima = String.format(Locale.US, "%.0f", ret[1]);

			ContentValues cv = new ContentValues();
			cv.put("Coordenadas", coordenadas);
			cv.put("AltitudeMinima", sAltitudeMinima);
			cv.put("AltitudeMaxima", sAltitudeMaxima);
			db.update("rota", cv, "idRota = '" + id + "'",
					null);
		}
	}

	// Pausa a rota em progresso
	public void pausaRota() {
		int id = -1;
		try {
			id = Integer.parseInt(getValue(DB.CAMPO_ROTA_A_GRAVAR));
		} catch (Exception e) {
		}
		if (id != -1) {
			long now = System.currentTimeMillis();
			// The pause start time is kept in SavedValues, because retomaRota needs it to measure
			// the pause.
			insertValue("" + now, DB.CAMPO_ROTA_INICIO_PAUSA);

			ContentValues cv = new ContentValues();
			cv.put("EstaGravar", Rota.MODO_PAUSADO);
			db.update("rota", cv, "idRota = '" + id + "'",
					null);
		}
	}

	// Retoma a rota em progresso
	public void retomaRota() {
		int id = -1;
		try {
			id = Integer.parseInt(getValue(DB.CAMPO_ROTA_A_GRAVAR));
		} catch (Exception e) {
		}
		if (id != -1) {
			long now = System.currentTimeMillis();
			// Throws NumberFormatException if no pause start is stored, so pausaRota must run
			// first.
			long pausa = Long.parseLong(getValue(DB.CAMPO_ROTA_INICIO_PAUSA));
			long intervalo = now - pausa;
			long duracao = 0;

			Cursor c;
			c = db.rawQuery("SELECT * FROM rota WHERE idRota = '" + id + "'", null);
			if (c.moveToNext()) {
				duracao = Long.parseLong(c.getString(c
						.getColumnIndex("Duracao")));
			}
			c.close();

			// Moving the stored start forward by the pause length means the paused time is left
			// out of the final duration.
			duracao += intervalo;

			ContentValues cv = new ContentValues();
			cv.put("Duracao", duracao);
			cv.put("EstaGravar", Rota.MODO_GRAVANDO);
			db.update("rota", cv, "idRota = '" + id + "'",
					null);
		}
	}

	// Finaliza uma rota
	public Rota finalizaRota(Location loc) {
		int id = -1;
		try {
			id = Integer.parseInt(getValue(DB.CAMPO_ROTA_A_GRAVAR));
		} catch (Exception e) {
		}
		if (id == -1) {
			return null;
		}

		// The route name is the "percurso" string plus a counter kept in SavedValues. With a
		// stored 3, the name ends in " 3" and 4 is stored for the next route. With no counter
		// stored, the name ends in " 1".
		String nome = App.getMyString(R.string.percurso);
		int indice = 1;
		try {
			indice = Integer.parseInt(getValue(DB.CAMPO_ROTA_INDICE_ATUAL));
		} catch (Exception e) {
		}
		insertValue("" + (indice + 1), DB.CAMPO_ROTA_INDICE_ATUAL);
		nome += " " + indice;

		long now = System.currentTimeMillis();
		long duracao = 0;
		String coordenadas = "";
		String tipoAtividade = "andar";
		String altMin = "" + Integer.MAX_VALUE;
		String altMax = "" + Integer.MIN_VALUE;

		Cursor c = db.rawQuery("SELECT * FROM rota WHERE idRota = '" + id + "'", null);
		if (c.moveToNext()) {
			duracao = Long.parseLong(c.getString(c
					.getColumnIndex("Duracao")));
			coordenadas = c.getString(c.getColumnIndex("Coordenadas"));
			tipoAtividade = c
					.getString(c.getColumnIndex("Atividade"));
			altMin = c.getString(c.getColumnIndex("AltitudeMinima"));
			altMax = c.getString(c.getColumnIndex("AltitudeMaxima"));
		}
		c.close();

		// Turns the stored start time into elapsed milliseconds of recording.
		duracao = now - duracao;
		// The final location is appended with three fields only, with no distance.
		if (loc != null) {
			coordenadas += (Utils.isEmptyDB(coordenadas) ? "" : " ")
					+ loc.getLongitude() + "," + loc.getLatitude() + ""
					+ "," + loc.getAltitude() + "";
		}

		double distancia = 0;
		// Distance is the Distancia of whatever coordinate WMLatLng.getUltimaCoordenada returns
		// for the string. If it returns null, the distance stays 0.
		WMLatLng lastCoordenada = WMLatLng.getUltimaCoordenada(coordenadas);
		if (lastCoordenada != null) {
			distancia = lastCoordenada.Distancia;
		}

		// Speed is distance per hour of recording. For example, 5.0 over 1,800,000 ms (0.5 h)
		// gives 10.0. A zero duration leaves the speed at 0 instead of dividing by zero.
		double horas = ((double) duracao / 1000.0 / 60.0 / 60.0);
		double velocidade = 0;
		if (horas > 0) {
			velocidade = distancia / horas;
		}

		// Locale.US forces a '.' decimal separator, so the text can later be cast by SQLite and
		// parsed in Java.
		String sDistancia = String.format(Locale.US, "%.1f", distancia);
		String sVelocidade = String.format(Locale.US, "%.1f", velocidade);

		double peso = 0;
		// Weight is optional; an empty or unparseable value leaves it at 0 for the calorie
		// calculation.
		String sPeso = getValue(DB.CAMPO_CALORIAS_PESO);
		if (!Utils.isEmptyDB(sPeso)) {
			try {
				peso = Double.parseDouble(sPeso);
			} catch (Exception e) {
			}
		}
		double minutos = (double) duracao / 1000.0 / 60.0;
		String calorias = "" + Calorias.calculaCalorias(tipoAtividade, velocidade, peso, minutos);
		// A route that never received an altitude still holds the sentinels, which are stored as
		// "0". parseInt throws if a bound is not a whole-number string.
		if (Integer.parseInt(altMin) == Integer.MAX_VALUE) {
			altMin = "0";
		}
		if (Integer.parseInt(altMax) == Integer.MIN_VALUE) {
			altMax = "0";
		}

		ContentValues cv = new ContentValues();
		cv.put("Nome", nome);
		cv.put("Coordenadas", coordenadas);
		cv.put("Duracao", "" + duracao);
		cv.put("Distancia", sDistancia);
		cv.put("AltitudeMinima", altMin);
		cv.put("AltitudeMaxima", altMax);
		cv.put("Calorias", calorias);
		cv.put("VelocidadeMedia", sVelocidade);
		cv.put("EstaGravar", Rota.MODO_FINALIZADO);
		db.update("rota", cv, "idRota = '" + id + "'", null);

		// Clears the recording flag kept by Definicoes.
		Definicoes.setIsGravar(false);

		// "-1" marks that no route is recording. The methods above read it as id -1 and do
		// nothing.
		insertValue("-1", DB.CAMPO_ROTA_A_GRAVAR);
		// Returns the finished row as re-read from the table, or null if it is gone.
		return getRota(id);
	}

	// Actualiza o nome de uma rota
	public void updateNomeRota(int id, String nome) {
		ContentValues cv = new ContentValues();
		cv.put("Nome", nome);
		db.update("rota", cv, "idRota = '" + id + "'", null);
	}

	// Actualiza o nome de um POI
	public void updateNomePOI(int id, String nome) {
		ContentValues cv = new ContentValues();
		cv.put("Nome", nome);
		db.update("poi", cv, "idPoi = '" + id + "'", null);
	}

	// Actualiza o estado de um Mapa
	public void updateEstadoMapa(int id, boolean isOffline) {
		// IsOffline is stored as the strings "sim" or "nao", not as a boolean.
		String s = "";

		if (isOffline) {
			s = "sim";
		} else {
			s = "nao";
		}

		ContentValues cv = new ContentValues();
		cv.put("IsOffline", s);
		db.update("mapa", cv, "idMapa = '" + id + "'", null);
	}

	/** Metodos de APAGAR */
	// Apaga todas as Rotas que se encontram com status != 0 (parado)
	public void cancelaRotas() {
		ArrayList<Integer> ids = new ArrayList<>();
		// Ids are collected before the delete, because afterwards the POIs and photos of those
		// routes could no longer be found.
		Cursor c = db.rawQuery("SELECT idRota FROM rota WHERE EstaGravar != '0'", null);
		while (c.moveToNext())
			ids.add(c.getInt(0));
		c.close();

		// Apaga as rotas nao paradas
		db.delete("rota", "EstaGravar != '0'", null);

		// Apaga todos os pois e fotos associados
		for (int id : ids) {
			deletePOIByRota(id);
			deleteFotosByRota(id);
		}
	}

	// Apaga a Rota pretendida
	public void deleteRota(int id) {
		// The three deletes run as separate statements; they are atomic only when the caller wraps
		// them in a transaction.
		db.delete("rota", "idRota = '" + id + "'", null);
		deletePOIByRota(id);
		deleteFotosByRota(id);
	}

	// Apaga o POI pretendido
	public void deletePOI(int id) {
		db.delete("poi", "idPoi = '" + id + "'", null);
	}

	// Apaga todos os POIs associados a uma dada rota
	public void deletePOIByRota(int id) {
		db.delete("poi", "idRota = '" + id + "'", null);
	}

	// Apaga a Foto pretendida
	public void deleteFoto(int id) {
		db.delete("foto", "idFoto = '" + id + "'", null);
	}

	// Apaga todas as fotos associadasa a uma dada rota
	public void deleteFotosByRota(int id) {
		db.delete("foto", "idRota = '" + id + "'", null);
	}

	// Apaga o Mapa pretendido
	public void deleteMapa(String Codigo) {
		// The row is not deleted. It is only marked as not offline, so the map still shows up in
		// getMapas and getMapasByParentId.
		ContentValues cv = new ContentValues();
		cv.put("IsOffline", "nao");
		db.update("mapa", cv, "Codigo = ?",
				new String[] { String.valueOf(Codigo) });
	}

	// Recarrega todos os dados de uma dada rota
	public Rota recarregaRota(Rota r) {
		// Copies the listed fields from the stored row into the object passed in and returns that
		// same object. If the row no longer exists, the object is returned unchanged.
		if (r == null) {
			return null;
		}
		Rota temp = getRota(r.ID);
		if (temp != null) {
			r.AltitudeMaxima = temp.AltitudeMaxima;
			r.AltitudeMinima = temp.AltitudeMinima;
			r.Atividade = temp.Atividade;
			r.Calorias = temp.Calorias;
			r.Data = temp.Data;
			r.Distancia = temp.Distancia;
			r.Duracao = temp.Duracao;
			r.ModoAtual = temp.ModoAtual;
			r.Nome = temp.Nome;
			r.VelocidadeMedia = temp.VelocidadeMedia;
		}
		return r;
	}

	/** Constroi todas as tabelas da Base de Dados */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Raising DATABASE_VERSION above the version on the device makes the first
			// getWritableDatabase call run onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// Cria todas as Tabelas da Base de Dados
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the tables and default rows first, then restores any rows saved by
			// onUpgrade. On a fresh install all saved lists are null.
			int i;
			for (i = 0; i < DB.CREATE_DB.length; i++) {
				db.execSQL(DB.CREATE_DB[i]);
			}

			// Insere os dados por omissao
			for (i = 0; i < DB.INSERT_DEFAULT.length; i++) {
				db.execSQL(DB.INSERT_DEFAULT[i]);
			}

			boolean isVersaoPro = false;
			if (savedValues != null) {
				for (ContentValues cv : savedValues) {
					// The recording in progress is dropped with its route, so its state is not kept.
					if (cv.get("Name").equals(DB.CAMPO_IS_GRAVAR) || cv.get("Name").equals(DB.CAMPO_ROTA_A_GRAVAR))
						continue;
					// Compares the default VersaoOnline just inserted with the old one. If the
					// default is higher, the old value is skipped. For example, a default of 5 and
					// an old value of 3 keeps 5, while an old value of 7 is reinserted.
					if (cv.get("Name").equals(DB.CAMPO_VERSAO_ONLINE)) {
						boolean mantemVersaoGuardada = true;
						Cursor c = db.rawQuery("SELECT * FROM SavedValues WHERE Name = 'VersaoOnline'", null);
						if (c.moveToFirst()) {
							int versao = c.getInt(c
									.getColumnIndex("Value"));
							int versaoAntiga = Integer.parseInt(""
									+ cv.get("Value"));
							if (versao > versaoAntiga) {
								mantemVersaoGuardada = false;
							}
						}
						c.close();
						if (!mantemVersaoGuardada) {
							continue;
						}
					}
					// Converts the old "normal" map type value to "1".
					if (cv.get("Name").equals(DB.CAMPO_MAPA_TIPO)
							&& cv.get("Value").equals("normal")) {
						cv.put("Name", DB.CAMPO_MAPA_TIPO);
						cv.put("Value", "1");
					}
					// A stored "nao" is checked again against whether the app with that package
					// name is installed, and becomes "sim" if it is.
					if (cv.get("Name").equals("TemVersaoPro")
							&& cv.get("Value").equals("nao")) {
						isVersaoPro = Utils.isPackageInstalled(
								"com.aldazo.trackme", App.getContext());
						if (isVersaoPro) {
							cv.put("Value", "sim");
						}
					}
					db.insertWithOnConflict("SavedValues", null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
				// Cleared so that a later onCreate on this adapter does not apply the same rows
				// again.
				savedValues = null;
			} else {
				// With no saved settings, the pro flag is written only when the package is
				// installed; otherwise the defaults stand.
				isVersaoPro = Utils.isPackageInstalled("com.aldazo.trackme",
						App.getContext());
				if (isVersaoPro) {
					ContentValues cv = new ContentValues();
					cv.put("Name", "TemVersaoPro");
					cv.put("Value", "sim");
					db.insertWithOnConflict("SavedValues", null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
			}

			// Routes are reinserted with their original idRota, so the idRota of the restored POIs
			// and photos still matches.
			if (savedRotas != null) {
				for (ContentValues cv : savedRotas) {
					db.insertWithOnConflict("rota", null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
				savedRotas = null;
			}

			if (savedPOIs != null) {
				for (ContentValues cv : savedPOIs) {
					// POIs and photos whose route was not restored are dropped, as temRota
					// describes.
					if (temRota(db, cv))
						db.insertWithOnConflict("poi", null, cv,
								SQLiteDatabase.CONFLICT_REPLACE);
				}
				savedPOIs = null;
			}

			if (savedFotos != null) {
				for (ContentValues cv : savedFotos) {
					if (temRota(db, cv))
						db.insertWithOnConflict("foto", null, cv,
								SQLiteDatabase.CONFLICT_REPLACE);
				}
				savedFotos = null;
			}

			if (savedMapas != null) {
				for (ContentValues cv : savedMapas) {
					db.insertWithOnConflict("mapa", null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
				savedMapas = null;
			}
		}

		/** Whether the row's route was kept: the route being recorded is dropped, and so are its POIs and photos. */
		private boolean temRota(SQLiteDatabase db, ContentValues cv) {
			// Counts the rota rows with this row's idRota; any count above zero means the route
			// exists.
			return DatabaseUtils.queryNumEntries(db, "rota", "idRota = ?", new String[] { cv.getAsString("idRota") }) > 0;
		}

		/**
		 * Version numbers are ignored: every upgrade takes a snapshot, drops the tables and
		 * recreates them. Each read sits in its own try, so a table or column missing from the old
		 * schema leaves that list null, and those rows are not restored.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Guarda temporariamente os Values para o caso de ter de ser feito
			// um DROP
			Cursor c;
			int i = 0;

			try {
				c = db.rawQuery("SELECT * FROM SavedValues", null);
				if (c.moveToFirst()) {
					savedValues = new ArrayList<>();
					while (!c.isAfterLast()) {
						ContentValues cv = new ContentValues();
						cv.put("Name", c.getString(c
								.getColumnIndex("Name")));
						cv.put("Value", c.getString(c
								.getColumnIndex("Value")));
						savedValues.add(cv);
						c.moveToNext();
					}
				}
				c.close();
			} catch (Exception e) {
			}

			try {
				// Only rows with EstaGravar '0' are copied, so a route that was recording or
				// paused is lost in the upgrade.
				c = db.rawQuery("SELECT * FROM rota WHERE EstaGravar = '0'", null);
				if (c.moveToFirst()) {
					savedRotas = new ArrayList<>();
					do {
						ContentValues cv = new ContentValues();
						cv.put("idRota",
								c.getString(c.getColumnIndex("idRota")));
						cv.put("Nome",
								c.getString(c.getColumnIndex("Nome")));
						cv.put("Coordenadas",
								c.getString(c
										.getColumnIndex("Coordenadas")));
						cv.put("Duracao",
								c.getString(c.getColumnIndex("Duracao")));
						cv.put("Distancia",
								c.getString(c
										.getColumnIndex("Distancia")));
						cv.put("Data",
								c.getString(c.getColumnIndex("Data")));
						cv.put("AltitudeMinima",
								c.getString(c
										.getColumnIndex("AltitudeMinima")));
						cv.put("AltitudeMaxima",
								c.getString(c
										.getColumnIndex("AltitudeMaxima")));
						cv.put("Calorias",
								c.getString(c.getColumnIndex("Calorias")));
						cv.put("VelocidadeMedia",
								c.getString(c
										.getColumnIndex("VelocidadeMedia")));
						cv.put("EstaGravar",
								c.getString(c.getColumnIndex("EstaGravar")));
						// Older schemas may lack the Atividade column; if reading it fails, the
						// route is restored with "andar".
						try {
							cv.put("Atividade",
									c.getString(c
											.getColumnIndex("Atividade")));
						} catch (Exception e) {
							cv.put("Atividade", "andar");
						}
						savedRotas.add(cv);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
			}

			try {
				c = db.rawQuery("SELECT * FROM poi", null);
				if (c.moveToFirst()) {
					savedPOIs = new ArrayList<>();
					do {
						ContentValues cv = new ContentValues();
						cv.put("idPoi",
								c.getString(c.getColumnIndex("idPoi")));
						cv.put("idRota",
								c.getString(c.getColumnIndex("idRota")));
						cv.put("Coordenadas",
								c.getString(c
										.getColumnIndex("Coordenadas")));
						cv.put("Nome",
								c.getString(c.getColumnIndex("Nome")));
						savedPOIs.add(cv);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
			}

			try {
				c = db.rawQuery("SELECT * FROM foto", null);
				if (c.moveToFirst()) {
					savedFotos = new ArrayList<>();
					do {
						ContentValues cv = new ContentValues();
						cv.put("idFoto",
								c.getString(c.getColumnIndex("idFoto")));
						cv.put("idRota",
								c.getString(c.getColumnIndex("idRota")));
						cv.put("Coordenadas",
								c.getString(c
										.getColumnIndex("Coordenadas")));
						cv.put("url",
								c.getString(c.getColumnIndex("url")));
						savedFotos.add(cv);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
			}

			try {
				c = db.rawQuery("SELECT * FROM mapa", null);
				if (c.moveToFirst()) {
					savedMapas = new ArrayList<>();
					do {
						ContentValues cv = new ContentValues();
						cv.put("idMapa",
								c.getString(c.getColumnIndex("idMapa")));
						cv.put("idParent",
								c.getString(c
										.getColumnIndex("idParent")));
						cv.put("Nome",
								c.getString(c.getColumnIndex("Nome")));
						cv.put("Tamanho",
								c.getString(c.getColumnIndex("Tamanho")));
						cv.put("Codigo",
								c.getString(c.getColumnIndex("Codigo")));
						cv.put("IsOffline",
								c.getString(c
										.getColumnIndex("IsOffline")));
						savedMapas.add(cv);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
			}

			// Drops every table named in DB.DB_TABLES. Recreating them and reinserting the
			// snapshots is left to onCreate.
			for (i = 0; i < DB.DB_TABLES.length; i++) {
				db.execSQL("DROP TABLE IF EXISTS " + DB.DB_TABLES[i]);
			}
			onCreate(db);
		}
	}

}
