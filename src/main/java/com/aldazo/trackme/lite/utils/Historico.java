/*
 * Cycles through a fixed set of summary statistics over all stored routes and formats the current
 * one for display. The key of the shown statistic is stored in the database under
 * DB.CAMPO_HISTORICO_INDEX. get reads that key and builds a ValorHistorico, and next first
 * advances it along nextIndice.
 */
package com.aldazo.trackme.lite.utils;

import android.util.Log;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.ValorHistorico;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Locale;

public class Historico {
		
	/**
	 * Each key maps to the one shown after it, forming a loop: NUMERO_PERCURSOS, DURACAO,
	 * DISTANCIA, CALORIAS, VELOCIDADE_MEDIA, ALTITUDE_MAXIMA, ALTITUDE_MINIMA, then back to
	 * NUMERO_PERCURSOS. The keys are compile-time constants, so the map gets their values even
	 * though it is declared above them.
	 */
	public final static HashMap<String, String> nextIndice = constroiIndices();
	
	public final static String DURACAO = "tempo";
	public final static String DISTANCIA = "distancia";
	public final static String CALORIAS = "calorias";
	public final static String VELOCIDADE_MEDIA = "velocidade_media";
	public final static String NUMERO_PERCURSOS = "numero_percursos";
	public final static String ALTITUDE_MINIMA = "altitude_minima";
	public final static String ALTITUDE_MAXIMA = "altitude_maxima";
	
    private static HashMap<String, String> constroiIndices () {
	  	 HashMap<String, String> temp = new HashMap<String, String>();
	  	 
	  	 	temp.put(ALTITUDE_MAXIMA, ALTITUDE_MINIMA);
	  	 	temp.put(ALTITUDE_MINIMA, NUMERO_PERCURSOS);
	  	 	temp.put(CALORIAS, VELOCIDADE_MEDIA);
	  	 	temp.put(DISTANCIA, CALORIAS);
	  	 	temp.put(DURACAO, DISTANCIA);
	  	 	temp.put(NUMERO_PERCURSOS, DURACAO);
	  	 	temp.put(VELOCIDADE_MEDIA, ALTITUDE_MAXIMA);

		 return temp;
   	}
	
	public static ValorHistorico get() {
		Log.e("INDICE","GET: " + App.DB().getValue(DB.CAMPO_HISTORICO_INDEX));
		return constroiValorHistorico(App.DB().getValue(DB.CAMPO_HISTORICO_INDEX));
	}
	
	/**
	 * For non-pro users, returns null without sending the event or moving the index. Otherwise it
	 * stores the successor key and rereads through get; for example, a stored DISTANCIA is
	 * replaced by CALORIAS.
	 */
	public static ValorHistorico next() {
		
		if(!Definicoes.IsPro())
			return null;

        Analytics.getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder("Histórico", "Click").build());

		Log.e("INDICE","NEXT: " + nextIndice.get(App.DB().getValue(DB.CAMPO_HISTORICO_INDEX)));
		App.DB().insertValue(nextIndice.get(App.DB().getValue(DB.CAMPO_HISTORICO_INDEX)), DB.CAMPO_HISTORICO_INDEX);
		return get();
	}
	
	/**
	 * Matches index against the seven keys and fills Nome and Valor from database totals; any
	 * other index leaves only Index set. Unit text is appended after the number, and the imperial
	 * branch converts the number first.
	 */
	private static ValorHistorico constroiValorHistorico(String index) {
		ValorHistorico vh = new ValorHistorico();
		vh.Index = index;
		
		if(index.equals(DURACAO)) {
			vh.Nome = App.getMyString(R.string.duracao).replace(":", "").toUpperCase(Locale.ENGLISH);
			vh.Valor = Utils.constroiStringTempo(Long.parseLong(App.DB().getSomaDuracao()));
		}
		else if(index.equals(DISTANCIA)) {
			vh.Nome = App.getMyString(R.string.distancia);
			vh.Valor = App.DB().getSomaDistancia();
			if(vh.Valor != null) {
				// The exact value "0" skips formatting. Others have a comma decimal turned into a
				// dot so parseDouble accepts them, then are rounded to one decimal: "12,345"
				// becomes 12.3. String.format uses the default locale, so the output may show a
				// comma again.
				if(!vh.Valor.equals("0"))
					vh.Valor = String.format("%.1f", Double.parseDouble(vh.Valor.replace(",", ".")));
			}
			if(Definicoes.IsMetrico())
				vh.Valor += " " + App.getMyString(R.string.unidade_km);
			else
				vh.Valor = Conversor.Quilometros2Milhas(vh.Valor) + " " + App.getMyString(R.string.unidade_mi);
		}
		else if(index.equals(CALORIAS)) {
			vh.Nome = App.getMyString(R.string.calorias);
			vh.Valor = App.DB().getSomaCalorias() + " " + App.getMyString(R.string.unidade_kcal);
		}
		else if(index.equals(VELOCIDADE_MEDIA)) {
			vh.Nome = App.getMyString(R.string.velocidade_media);
			vh.Valor = App.DB().getVelocidadeMedia();
			if(vh.Valor != null) {
				// Same comma-to-dot parsing and one-decimal rounding as the distance branch.
				if(!vh.Valor.equals("0"))
					vh.Valor = String.format("%.1f", Double.parseDouble(vh.Valor.replace(",", ".")));
			}
			if(Definicoes.IsMetrico())
				vh.Valor += " " + App.getMyString(R.string.unidade_kmh);
			else
				vh.Valor = Conversor.Quilometros2Milhas(vh.Valor) + " " + App.getMyString(R.string.unidade_mh);
		}
		else if(index.equals(NUMERO_PERCURSOS)) {
			vh.Nome = App.getMyString(R.string.percursos);
			vh.Valor = App.DB().getNumeroPercursos();
		}
		else if(index.equals(ALTITUDE_MINIMA)) {
			vh.Nome = App.getMyString(R.string.altitude) + " " + App.getMyString(R.string.altitude_minima);
			vh.Valor = App.DB().getAltitudeMinima();
			// Altitudes are used as stored, with no rounding; only the unit text or the conversion
			// to feet is added.
			if(Definicoes.IsMetrico())
				vh.Valor += " " + App.getMyString(R.string.unidade_m);
			else
				vh.Valor = Conversor.Metros2Feets(vh.Valor) + " " + App.getMyString(R.string.unidade_ft);
		}
		else if(index.equals(ALTITUDE_MAXIMA)) {
			vh.Nome = App.getMyString(R.string.altitude) + " " + App.getMyString(R.string.altitude_maxima);
			vh.Valor = App.DB().getAltitudeMaxima();
			if(Definicoes.IsMetrico())
				vh.Valor += " " + App.getMyString(R.string.unidade_m);
			else
				vh.Valor = Conversor.Metros2Feets(vh.Valor) + " " + App.getMyString(R.string.unidade_ft);
		}
		
		return vh;
	}
}
