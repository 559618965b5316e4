/*
 * Builds a map package entry from a database cursor row, together with its child entries.
 */
package com.aldazo.trackme.lite.objectos;

import android.database.Cursor;

import com.aldazo.trackme.lite.classes.App;

import java.util.ArrayList;

public class Mapa {
	
	public int ID;
	public String IDParent;
	public String Nome;
	public String Size;
	public String Codigo;
	public ArrayList<Mapa> Mapas = new ArrayList<Mapa>();
	public boolean isOffline = false;
	
	public static Mapa constroiMapa(Cursor c) {
		Mapa m = new Mapa();
		
		m.ID = c.getInt(c.getColumnIndex("idMapa"));
		m.IDParent = c.getString(c.getColumnIndex("idParent"));
		m.Nome = c.getString(c.getColumnIndex("Nome"));
		m.Size = c.getString(c.getColumnIndex("Tamanho"));
		m.Codigo = c.getString(c.getColumnIndex("Codigo"));		
		// True only when the column text is exactly "sim".
		m.isOffline = c.getString(c.getColumnIndex("IsOffline")).equals("sim");		
		// Children are looked up with this entry's Codigo as parent id, one more database query
		// per entry.
		m.Mapas = App.DB().getMapasByParentId(m.Codigo);
		
		return m;
	}
}
