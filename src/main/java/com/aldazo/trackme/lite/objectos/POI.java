/*
 * Builds a point of interest from the current row of a database cursor, reading its ids, name and
 * coordinate text.
 */
package com.aldazo.trackme.lite.objectos;

import android.database.Cursor;

public class POI {

	public int ID;
	public int IDRota;
	public String Nome;
	public WMLatLng Coordenadas;
	
	public static POI constroiPOI (Cursor c) {
		POI p = new POI();
		
		p.ID = c.getInt(c.getColumnIndex("idPoi"));
		p.IDRota = c.getInt(c.getColumnIndex("idRota"));
		p.Nome = c.getString(c.getColumnIndex("Nome"));
		// Null when the text is empty or malformed.
		p.setCoordenadas(c.getString(c.getColumnIndex("Coordenadas")));
		
		return p;
	}
	
	public void setCoordenadas(String coordenada) {
		this.Coordenadas = WMLatLng.constroiCoordenada(coordenada);
	}
}
