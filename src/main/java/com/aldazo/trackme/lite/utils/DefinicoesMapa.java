package com.aldazo.trackme.lite.utils;

import android.net.Uri;
import android.os.Environment;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.Rota;
import com.skobbler.ngx.SKMaps;

import java.io.File;

/**
 * The app's map and export folders and the offline map SDK set-up. init() must run first
 * (App.onCreate calls it).
 */
public class DefinicoesMapa {

	/** Pasta onde são exportados os ficheiros KML e GPX (termina em '/') */
	public static String URL_PASTA_ROTAS;

	/** Ícones dos marcadores nos ficheiros KML; o servidor vem da propriedade trackme.icons.url */
	public static String URL_SERVIDOR_ICONE_INICIO;
	public static String URL_SERVIDOR_ICONE_FIM;
	public static String URL_SERVIDOR_ICONE_POI;
	public static String URL_SERVIDOR_ICONE_PICTURE;

	private static String pastaMapasRotas;
	private static String mapResourcesDirPath;

	public static void init() {
		String pastaApp = Environment.getExternalStorageDirectory() + "/Android/data/" + App.getContext().getPackageName();

		URL_PASTA_ROTAS = pastaApp + "/rotas/";

		// Imagens dos mapas das rotas (FileCopy.guardaScreenshot não cria a pasta)
		pastaMapasRotas = pastaApp + "/mapas/";
		new File(pastaMapasRotas).mkdirs();

		// Recursos dos mapas offline: os pacotes instalados e os downloads ficam aqui
		mapResourcesDirPath = pastaApp + "/SKMaps";
		new File(mapResourcesDirPath).mkdirs();
		SKMaps.getInstance().initializeSKMaps(mapResourcesDirPath);

		String icones = System.getProperty("trackme.icons.url", "http://localhost:8091/icones");
		URL_SERVIDOR_ICONE_INICIO = icones + "/inicio.png";
		URL_SERVIDOR_ICONE_FIM = icones + "/fim.png";
		URL_SERVIDOR_ICONE_POI = icones + "/poi.png";
		URL_SERVIDOR_ICONE_PICTURE = icones + "/foto.png";
	}

	/** Pasta dos recursos dos mapas offline (sem '/' final) */
	public static String getMapResourcesDirPath() {
		return mapResourcesDirPath;
	}

	/** Uri (file://) da imagem do mapa da rota */
	public static Uri getMapaRota(Rota rota) {
		return Uri.fromFile(new File(pastaMapasRotas, rota.ID + ".png"));
	}
}
