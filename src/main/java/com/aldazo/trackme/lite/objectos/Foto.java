/*
 * Builds a photo record from the current row of a database cursor, reading its ids, URL and
 * coordinate text.
 */
package com.aldazo.trackme.lite.objectos;

import android.database.Cursor;

public class Foto {

	public int ID;
	public int IDRota;
	public String URL;
	public WMLatLng Coordenadas;
	
	public static Foto constroiFoto (Cursor c) {
		Foto f = new Foto();
		
		f.ID = c.getInt(c.getColumnIndex("idFoto"));
		f.IDRota = c.getInt(c.getColumnIndex("idRota"));
		f.URL = c.getString(c.getColumnIndex("url"));
		// Null when the text is empty or malformed.
		f.setCoordenadas(c.getString(c.getColumnIndex("Coordenadas")));
		
		return f;
	}
	
	public void setCoordenadas(String coordenada) {
		this.Coordenadas = WMLatLng.constroiCoordenada(coordenada);
	}
}
