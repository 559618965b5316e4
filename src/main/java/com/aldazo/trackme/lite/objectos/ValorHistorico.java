/*
 * Holds one named value with an index, all strings defaulting empty.
 */
package com.aldazo.trackme.lite.objectos;

public class ValorHistorico {

	public String Index = "";
	public String Nome = "";
	public String Valor = "";
}
