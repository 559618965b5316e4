package com.aldazo.trackme.lite.objectos;

import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import com.aldazo.trackme.lite.utils.Utils;

import java.util.ArrayList;

public class Rota{

	public static final int MODO_FINALIZADO=0;
	public static final int MODO_GRAVANDO=1;
	public static final int MODO_PAUSADO=2;
	
	
	public int ID;
	public int ModoAtual=MODO_FINALIZADO;
	public String Nome;
	public String Duracao;
	public String Distancia;
	public String Data;
	public String AltitudeMinima;
	public String AltitudeMaxima;
	public String Calorias;
	public String VelocidadeMedia;
	private ArrayList<WMLatLng> Coordenadas;
	public String Atividade;
	public volatile boolean isDoneLoading=false;
	
	
	private String coordenadasStr="";
	private boolean isLoading=false;
	private WMLatLng primeiraCoordenada=null;
	private WMLatLng ultimaCoordenada=null;
	
	public static Rota constroiRota(Cursor c){
		
		Rota r= new Rota();
				
		r.ID=c.getInt(c.getColumnIndex("idRota"));
		r.Nome = c.getString(c.getColumnIndex("Nome"));
		r.Duracao = c.getString(c.getColumnIndex("Duracao"));
		r.Distancia= c.getString(c.getColumnIndex("Distancia"));
		r.Data = c.getString(c.getColumnIndex("Data"));
		
		r.AltitudeMinima = c.getString(c.getColumnIndex("AltitudeMinima"));
		r.AltitudeMaxima = c.getString(c.getColumnIndex("AltitudeMaxima"));
		r.Calorias = c.getString(c.getColumnIndex("Calorias"));
		r.VelocidadeMedia=c.getString(c.getColumnIndex("VelocidadeMedia"));

		// The EstaGravar column holds one of the MODO_ values.
		r.ModoAtual = c.getInt(c.getColumnIndex("EstaGravar"));
		r.Atividade = c.getString(c.getColumnIndex("Atividade"));
		
		
		r.Coordenadas= new ArrayList<WMLatLng>();
		r.isDoneLoading=false;
		// Only the raw string is kept here. Points are parsed later, on demand, by getCoordenadas.
		r.coordenadasStr=c.getString(c.getColumnIndex("Coordenadas"));
		
		return r;	
	}
	
	/**
	 * Clears every cache so the getters derive their values again from the new string. A parse
	 * started before this call is dropped when it ends.
	 */
	public synchronized void setCoordenadas(String coordenada) {		
		coordenadasStr = coordenada;
		isDoneLoading=false;
		isLoading=false;
		primeiraCoordenada=null;
		ultimaCoordenada=null;
		Coordenadas = new ArrayList<>();
	}
	
	/**
	 * Returns null until a background parse has finished. The first call starts the parse, and
	 * calls made while it runs start nothing, so callers must call again.
	 */
	public synchronized ArrayList<WMLatLng> getCoordenadas(){
		
		if(!isLoading){
			
			if(isDoneLoading){
				return Coordenadas;
			}	
			else{
				isLoading=true;
				new CarregaCoordenadasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}	
		return null;
	}

	
	public WMLatLng getPrimeiraCoordenada(){
		
		if(primeiraCoordenada!=null){
			return primeiraCoordenada;
		}
		else{	
			// The first point is the text before the first space, or the whole string when there
			// is a single point. An empty string gives null, recomputed on the next call.
			final String[] coord =coordenadasStr.split(" ", 2);
			
			primeiraCoordenada=WMLatLng.constroiCoordenada(coord[0]);
			
			return primeiraCoordenada;
		}	
	}
	
	public WMLatLng getUltimaCoordenada(){
		
		if(ultimaCoordenada!=null){
			return ultimaCoordenada;
		}
		else{	
			// The last point is the text after the last space, or the whole string when there is a
			// single point.
			int index = coordenadasStr.lastIndexOf(" ");
			
	        if (index != -1){
	        	ultimaCoordenada=WMLatLng.constroiCoordenada(coordenadasStr.substring(index + 1));	            
	        }
	        else{	            
	        	ultimaCoordenada=WMLatLng.constroiCoordenada(coordenadasStr);
	        }
	            
			return ultimaCoordenada;
		}	
	}
	
	
	/**
	 * Updates the cached last point and the in-memory list, but not coordenadasStr.
	 */
	public synchronized void adicionaCoordenada(Location loc,double distancia){
		ultimaCoordenada=WMLatLng.constroiCoordenada(loc,distancia);
		Coordenadas.add(ultimaCoordenada);
	}

	public String getDuracaoString(){
		String res="";

		try{
			// Duracao must parse as a long. An empty value or any failure yields an empty string.
			res=Utils.isEmptyDB(Duracao)?"":Utils.constroiStringTempo(Long.parseLong(Duracao));
		}catch(Exception e){
		}

		return res;
	}

	
	private class CarregaCoordenadasTask extends AsyncTask<String, Integer, ArrayList<WMLatLng>>{

		// Taken under the lock in getCoordenadas. setCoordenadas puts in a new list, so a task
		// whose list was replaced parsed an old string.
		private final String str = coordenadasStr;
		private final ArrayList<WMLatLng> inicial = Coordenadas;

		@Override
		protected ArrayList<WMLatLng> doInBackground(String... params) {
			// The points added while the string was parsed follow the parsed ones. The task's
			// result is unused.
			ArrayList<WMLatLng> lista=WMLatLng.constroiListaCoordenadas(str);
			synchronized (Rota.this) {
				if (Coordenadas != inicial) {
					return null;
				}
				lista.addAll(Coordenadas);
				Coordenadas=lista;
				isDoneLoading=true;
				isLoading=false;
			}
			return null;
		}
	}
	
}
