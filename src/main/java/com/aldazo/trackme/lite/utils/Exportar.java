/*
 * Exports a recorded route to a KML or GPX file and returns a file Uri for it. geraKML and geraGPX
 * build the same dated folder and file name from the route's timestamp. Each then hands the
 * escaped route name, the route and the target File to a nested writer. Both writers draw on the
 * route's own point list and on the POIs and photos that App.DB() returns for the route's ID. Each
 * writer opens the file itself and closes it in a finally block, so the caller only has to create
 * the folder first.
 */
package com.aldazo.trackme.lite.utils;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.objectos.Foto;
import com.aldazo.trackme.lite.objectos.POI;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Exportar {
	
	/**
	 * Builds the path under DefinicoesMapa.URL_PASTA_ROTAS as one folder per date and one file per
	 * date and time. rota.Data must hold a whole number: Long.parseLong throws
	 * NumberFormatException otherwise, and since that happens before the try, it reaches the
	 * caller.
	 */
	public static Uri geraKML(Rota rota) {
		
		// Folder name is the date alone, so all routes of one day share a folder; turning "/" and
		// ":" into "-" keeps the date from adding folder levels to the path.
		String url_pasta = Utils.constroiStringData(Long.parseLong(rota.Data)).replace("/", "-").replace(":", "-");
		// File name is date and time joined by "_", so two routes with the same date and time
		// strings write to the same file.
		String data = (Utils.constroiStringData(Long.parseLong(rota.Data)) + "_" + Utils.constroiStringHora(Long.parseLong(rota.Data))).replace("/", "-").replace(":", "-");
		
		File ficheiro = new File(DefinicoesMapa.URL_PASTA_ROTAS + url_pasta + "/" + data + ".kml");
		File pasta = new File(DefinicoesMapa.URL_PASTA_ROTAS + url_pasta);
        // If mkdirs fails, the writer below cannot open the file.
        if(!pasta.exists())
            pasta.mkdirs();
        
        // The file is written on each export, so it holds the route's current name, POIs and
        // photos. Write failures are swallowed, so the returned Uri may point to a missing or
        // partial file.
        try {
          // Escaped, since the name goes into the XML as text.
          String trackName = TextUtils.htmlEncode(rota.Nome);
          KMLFileWriter.writeKmlFile(trackName, rota, ficheiro);
          
        } catch (Exception e) {
        	
        }
        
        String texto = Uri.fromFile(ficheiro).toString();
        if(!texto.contains("file://"))
        	texto = "file://" + texto;
        
		return Uri.parse(texto);
	}
	
	/**
	 * Same path rules and rewrite of the file as geraKML, with the ".gpx" extension.
	 */
	public static Uri geraGPX(Rota rota) {
		
		String url_pasta = Utils.constroiStringData(Long.parseLong(rota.Data)).replace("/", "-").replace(":", "-");
		String data = (Utils.constroiStringData(Long.parseLong(rota.Data)) + "_" + Utils.constroiStringHora(Long.parseLong(rota.Data))).replace("/", "-").replace(":", "-");
		
		File ficheiro = new File(DefinicoesMapa.URL_PASTA_ROTAS + url_pasta + "/" + data + ".gpx");
		File pasta = new File(DefinicoesMapa.URL_PASTA_ROTAS + url_pasta);
        if(!pasta.exists())
            pasta.mkdirs();
        
        try {
          String trackName = TextUtils.htmlEncode(rota.Nome);
          GPXFileWriter.writeGpxFile(trackName, rota, ficheiro);
          
        } catch (Exception e) {
        	
        }
        
        String texto = Uri.fromFile(ficheiro).toString();
        if(!texto.contains("file://"))
        	texto = "file://" + texto;
        
		return Uri.parse(texto);
	}
	
	static class KMLFileWriter {

        /**
         * The FileWriter constructor creates or truncates the file before the string is built, so
         * if building throws, an empty file is left.
         */
        public static void writeKmlFile(String trackName, Rota r, File file) throws IOException {

            FileWriter fileWriter = new FileWriter(file);
            try {
                String kmlString = geraKMLString(trackName, r);

                fileWriter.write(kmlString);
            } finally {
                fileWriter.close();
            }
        }
        
        /**
         * Assembles the KML as one string with no line breaks: shared styles, then a "Trails"
         * folder holding a subfolder named after the route. That subfolder holds start and end
         * markers, one placemark per POI, one per photo, and finally the path. nome is inserted as
         * given, so it must arrive already escaped.
         */
        private static String geraKMLString(String nome, Rota rota) {
        	String coordenadas = "";
        	String primeiroPonto = "";
        	String ultimoPonto = "";
        	List<WMLatLng> pontos = rota.getCoordenadas();
        	for(int i = 0; i < pontos.size(); i++) {
        		// KML coordinates are longitude, latitude, altitude, with tuples separated by
        		// spaces, so two points give "x1,y1,z1 x2,y2,z2 " with a trailing space.
        		coordenadas += pontos.get(i).Longitude + "," + pontos.get(i).Latitude + "," + pontos.get(i).Altitude + " ";
        		// With a single point, both markers are on it. With no points, both markers and
        		// the path are empty.
        		if(i==0)
        			primeiroPonto = pontos.get(i).Longitude + "," + pontos.get(i).Latitude + ",0.0";
        		// Start and end markers use a fixed altitude of 0.0, while the path keeps each
        		// point's recorded altitude.
        		if(i==pontos.size()-1)
        			ultimoPonto = pontos.get(i).Longitude + "," + pontos.get(i).Latitude + ",0.0";
        	}
        	
        	String POIs = "";
        	// POIs are read from the database by route ID, not from the Rota object, so the file
        	// holds what is stored at export time.
        	List<POI> pois = App.DB().getPOIs(rota.ID);
        	for(int i = 0; i < pois.size(); i++) {
        		// POI names are user text inside XML, so they are escaped; the styleUrl must match
        		// a Style id declared in the document.
        		String placemark = "<Placemark>" +
        				"<name>" + TextUtils.htmlEncode(pois.get(i).Nome) + "</name>" +
        				"<styleUrl>#waypointPOIStyle</styleUrl>" +
        				"<Snippet maxLines=\"0\"/>" +
        				"<Point>" +
        					"<coordinates>" + pois.get(i).Coordenadas.Longitude + "," + pois.get(i).Coordenadas.Latitude + "," + pois.get(i).Coordenadas.Altitude + "</coordinates>" +
        				"</Point>" +
        			"</Placemark>";
        		POIs += placemark;
        	}
        	
        	String Fotos = "";
        	List<Foto> fotos = App.DB().getFotos(rota.ID);
        	for(int i = 0; i < fotos.size(); i++) {
        		// Photos carry an empty name and differ from POIs only by their style.
        		String placemark = "<Placemark>" +
        				"<name></name>" +
        				"<styleUrl>#waypointFotoStyle</styleUrl>" +
        				"<Snippet maxLines=\"0\"/>" +
        				"<Point>" +
        					"<coordinates>" + fotos.get(i).Coordenadas.Longitude + "," + fotos.get(i).Coordenadas.Latitude + "," + fotos.get(i).Coordenadas.Altitude + "</coordinates>" +
        				"</Point>" +
        			"</Placemark>";
        		Fotos += placemark;
        	}
        	
        	// Each Style id here is referenced as "#id" by a placemark's styleUrl, so renaming one
        	// needs both sides changed. ff00ff00 is KML's aabbggrr order, which gives an opaque
        	// green line.
        	String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
        	"<kml xmlns=\"http://www.opengis.net/kml/2.2\">" +
        	"<Document>" +
        	"<name>" + nome + "</name>" +
        	"<Style id=\"lineStyle\">" +
        	"<LineStyle>" +
        	"<color>ff00ff00</color>" +
        	"<width>4</width>" +
        	"</LineStyle>" +
        	"</Style>" +
        	"<Style id=\"waypointStyle\">" +
        	"<IconStyle>" +
        	"<Icon>" +
        	 "<href>" + DefinicoesMapa.URL_SERVIDOR_ICONE_INICIO + "</href>" +
        	 "</Icon>" +
        	 "</IconStyle>" +
        	 "</Style>" +
        	 "<Style id=\"waypointFimStyle\">" +
        	 "<IconStyle>" +
        	 "<Icon>" +
        	 "<href>" + DefinicoesMapa.URL_SERVIDOR_ICONE_FIM + "</href>" +
        	 "</Icon>" +
        	 "</IconStyle>" +
        	 "</Style>" +
        	 "<Style id=\"waypointPOIStyle\">" +
        	 "<IconStyle>" +
        	 "<Icon>" +
        	 "<href>" + DefinicoesMapa.URL_SERVIDOR_ICONE_POI + "</href>" +
        	 "</Icon>" +
        	 "</IconStyle>" +
        	 "</Style>" +
        	 "<Style id=\"waypointFotoStyle\">" +
        	 "<IconStyle>" +
        	 "<Icon>" +
        	 "<href>" + DefinicoesMapa.URL_SERVIDOR_ICONE_PICTURE + "</href>" +
        	 "</Icon>" +
        	 "</IconStyle>" +
        	 "</Style>" +
        	 "<Folder>" +
        	 "<name>Trails</name>" +
        	 "<open>true</open>" +
        	 "<Folder>" +
        	 "<open>false</open>" +
        	 "<name>" + nome + "</name>" +
        	"<Placemark>" +
        	"<name>" + nome + "</name>" +
        	"<styleUrl>#waypointStyle</styleUrl>" +
        	"<Snippet maxLines=\"0\"/>" +
        	"<Point>" +
        	"<coordinates>" + primeiroPonto + "</coordinates>" +
        	"</Point>" +
        	"</Placemark>" +
        	"<Placemark>" +
        	"<name>" + nome + "</name>" +
        	"<styleUrl>#waypointFimStyle</styleUrl>" +
        	"<Snippet maxLines=\"0\"/>" +
        	"<Point>" +
        	"<coordinates>" + ultimoPonto + "</coordinates>" +
        	"</Point>" +
        	"</Placemark>" +
        	POIs +
        	Fotos +
        	"<Placemark>" +
        	"<name>Path</name>" +
        	"<styleUrl>#lineStyle</styleUrl>" +
        	 "<MultiGeometry>" +
        	"<LineString>" +
        	"<coordinates>" + coordenadas + "</coordinates>" +
        	"</LineString>" +
        	"</MultiGeometry>" +
        	"</Placemark>" +
        	"</Folder>" +
        	"</Folder>" +
        	 "</Document>" +
        	"</kml>";
			            
            return kml;
        }
    }
	
	/**
	 * Streams a GPX 1.1 file piece by piece instead of building it in memory: one track with one
	 * segment, then one waypoint per POI and one per photo.
	 */
	static class GPXFileWriter {

        private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        private static final String TAG_GPX = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">";
        @SuppressLint("SimpleDateFormat")
        private static final SimpleDateFormat POINT_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        /**
         * Writes in a fixed order: header, root element, track, POI waypoints, photo waypoints and
         * the closing tag. If any step throws, finally still closes the file, which is then left
         * without "</gpx>".
         */
        public static void writeGpxFile(String trackName, Rota r, File file) throws IOException {

            FileWriter fileWriter = new FileWriter(file);
            try {
                fileWriter.write(XML_HEADER + "\n");
                fileWriter.write(TAG_GPX + "\n");

                writeTrackPoints(trackName, fileWriter, r.getCoordenadas());
                writeWayPoints(fileWriter, App.DB().getPOIs(r.ID));
                writeFotoWayPoints(fileWriter, App.DB().getFotos(r.ID));

                fileWriter.write("</gpx>");
            } finally {
                fileWriter.close();
            }
        }

        /**
         * Every route point becomes a trkpt in a single trkseg, and an empty list still writes an
         * empty segment. trackName goes in unchanged, so it must already be escaped. GPX puts
         * latitude before longitude, the reverse of the KML order.
         */
        public static void writeTrackPoints(String trackName, FileWriter fileWriter, ArrayList<WMLatLng> coordenadas) throws IOException {
            fileWriter.write("\t<trk>");
            fileWriter.write("\t\t<name>" + trackName + "</name>\n");
            fileWriter.write("\t\t<trkseg>\n");
            for (WMLatLng ll : coordenadas) {

                StringBuffer buffer = new StringBuffer();
                buffer.append("\t\t\t<trkpt lat=\"" + ll.Latitude + "\" lon=\"" + ll.Longitude + "\">");
                buffer.append("<ele>" + ll.Altitude + "</ele>");
                buffer.append("</trkpt>\n");

                fileWriter.write(buffer.toString());
            }
            fileWriter.write("\t\t</trkseg>\n");
            fileWriter.write("\t</trk>\n");
        }
        
        /**
         * One wpt per POI, with its elevation and escaped name; an empty list writes nothing.
         */
        public static void writeWayPoints(FileWriter fileWriter, ArrayList<POI> pois) throws IOException {
            for (POI p : pois) {

                StringBuffer buffer = new StringBuffer();
                buffer.append("\t<wpt lat=\"" + p.Coordenadas.Latitude + "\" lon=\"" + p.Coordenadas.Longitude + "\">\n");
                buffer.append("\t\t<ele>" + p.Coordenadas.Altitude + "</ele>\n");
                buffer.append("\t\t<name>" + TextUtils.htmlEncode(p.Nome) + "</name>\n");
                buffer.append("\t</wpt>\n");

                fileWriter.write(buffer.toString());
            }
        }
        
        /**
         * Photos become wpt entries with an empty name and the "Scenic Area" symbol, which is what
         * sets them apart from POIs in the file.
         */
        public static void writeFotoWayPoints(FileWriter fileWriter, ArrayList<Foto> fotos) throws IOException {
            for (Foto f : fotos) {

                StringBuffer buffer = new StringBuffer();
                buffer.append("\t<wpt lat=\"" + f.Coordenadas.Latitude + "\" lon=\"" + f.Coordenadas.Longitude + "\">\n");
                buffer.append("\t\t<ele>" + f.Coordenadas.Altitude + "</ele>\n");
                buffer.append("\t\t<name></name>\n");
                buffer.append("\t\t<sym>Scenic Area</sym>\n");
                buffer.append("\t</wpt>\n");

                fileWriter.write(buffer.toString());
            }
        }
    }

}
