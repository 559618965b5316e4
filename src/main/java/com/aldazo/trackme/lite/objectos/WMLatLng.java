/*
 * Represents one track point as latitude, longitude, altitude and a distance divided by 1000, and
 * converts it to Google Maps, Skobbler and Android location types. Points come from a Location or
 * from comma-separated text, longitude first, with points separated by spaces. Static helpers turn
 * such text or lists into path length, altitude range and bounding box.
 */
package com.aldazo.trackme.lite.objectos;

import android.location.Location;
import android.location.LocationManager;

import com.aldazo.trackme.lite.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;

public class WMLatLng{

	public double Latitude;
	public double Longitude;
	public double Altitude;
	public double Distancia;
	
	private WMLatLng(){}
	
	public LatLng getLatLng(){
		return new LatLng(Latitude, Longitude);
	}
	
	public SKCoordinate getSKCoordinate(){
		// SKCoordinate takes longitude before latitude.
		return new SKCoordinate(Longitude, Latitude);
	}

	public Location getLocation(){
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		
		loc.setAltitude(Altitude);
		loc.setLatitude(Latitude);
		loc.setLongitude(Longitude);
		
		
		return loc;
	}
	
	public static WMLatLng constroiCoordenada(Location coordenada,double distancia){
		WMLatLng ll =new WMLatLng();
		
		ll.Latitude = coordenada.getLatitude();
		ll.Longitude = coordenada.getLongitude();
		ll.Altitude = coordenada.getAltitude();
		// Stored divided by 1000, so 2500 becomes 2.5, the scale the distance helpers return.
		ll.Distancia = distancia / 1000d;
		
		return ll;
	}
	
	/**
	 * Returns null when Utils.isEmptyDB reports the text empty, when it has fewer than two fields,
	 * or when longitude or latitude fail to parse. For example "-8.6,41.1,120,2500" gives latitude
	 * 41.1, longitude -8.6, altitude 120 and Distancia 2.5.
	 */
	public static WMLatLng constroiCoordenada(String coordenada){
		WMLatLng ll =null;
		
		if(!Utils.isEmptyDB(coordenada)){
			
			final String[] sCoordenadas = coordenada.split(",");
			
			if(sCoordenadas.length >= 2) {
				
				final double lat,lng;
				
				try {					
					lat=Double.parseDouble(sCoordenadas[1]);
					lng=Double.parseDouble(sCoordenadas[0]);
				} catch (Exception e) {
					return null;
				}
				
				ll =new WMLatLng();
				ll.Latitude = lat;
				ll.Longitude = lng;
				ll.Altitude = 0;
				// A bad altitude or distance field is ignored and leaves 0.
				if (sCoordenadas.length > 2) {
					try {
						ll.Altitude = Double.parseDouble(sCoordenadas[2]);
					} catch (Exception e) {
					}
				}
				if (sCoordenadas.length > 3) {
					try {
						ll.Distancia = Double.parseDouble(sCoordenadas[3]) / 1000d;
					} catch (Exception e) {
					}
				}
			}	
		}	
		
		return ll;
	}	
	
	/**
	 * Never null; an empty text gives an empty list. Pieces that do not parse, such as the empty
	 * ones from two spaces in a row, are skipped.
	 */
	public static ArrayList<WMLatLng> constroiListaCoordenadas(String coordenadas){
		
		ArrayList<WMLatLng> arr = new ArrayList<>();
		
		if(!Utils.isEmptyDB(coordenadas)){
			final String[] sCoordenadas = coordenadas.split(" ");
			WMLatLng ll;
			for(String coordenada:sCoordenadas){
				ll = constroiCoordenada(coordenada);
				if(ll!=null){
					arr.add(ll);
				}	
			}
		}	
		
		return arr;
	}
	
	
	/**
	 * Parses only the text after the last space, or the whole text when there is none; a trailing
	 * space leaves an empty piece and so null.
	 */
	public static WMLatLng getUltimaCoordenada(String coordenadasStr){
		int index = coordenadasStr.lastIndexOf(" ");

		if (index != -1){
			return constroiCoordenada(coordenadasStr.substring(index + 1));
		}
		else{
			return constroiCoordenada(coordenadasStr);
		}
	}
	
	public static double getDistanciaFromCoordenadas(String coordenadas)	{
		return getDistanciaFromArray(constroiListaCoordenadas(coordenadas), 0d, 0)[0];
	}
	
	public static double[] getAltitudeMinMaxFromCoordenadas(String coordenadas)	{
		return getAltitudeMinMaxFromArray(constroiListaCoordenadas(coordenadas));
	}
	
	
	/**
	 * The end defaults to the list size; a null list gives an end of 0, so with a start of 0 or
	 * more the list is never read.
	 */
	public static double[] getDistanciaFromArray(ArrayList<WMLatLng> pontos, double distanciaAtual, int index)	{				
		int pontosSize = 0;
		if (pontos != null) {
			pontosSize = pontos.size(); 
		}		
		return getDistanciaFromArray(pontos, distanciaAtual, index, pontosSize);
	}
	
	
	public static double[] getDistanciaFromArray(ArrayList<WMLatLng> pontos, double distanciaAtual, int index, int indexFim)	{
		
		// The running total arrives divided by 1000 and is scaled up to add distanceBetween
		// results in metres, then scaled back.
		distanciaAtual = distanciaAtual * 1000d;
		
		while (index < indexFim && index < pontos.size() - 1)	{			
			final float r[] = new float[3];
			
			Location.distanceBetween(
					pontos.get(index).Latitude, pontos.get(index).Longitude,
					pontos.get(index + 1).Latitude, pontos.get(index + 1).Longitude, 
					r);
			
			distanciaAtual += r[0];			
			++index;
		}	
		
		
		distanciaAtual = distanciaAtual / 1000d;
		
		// Returns the total and the index reached, so a caller can resume. For points A, B, C from
		// index 0 with end 3 it sums A-B and B-C and returns index 2.
		return new double[]{distanciaAtual,index};
	}
	
	/**
	 * Sums segments from point 0 up to point index, each divided by 1000; an index of 0 or less
	 * gives 0, and a larger index stops at the last point.
	 */
	public static double getDistanciaFromArrayInvertido(ArrayList<WMLatLng> pontos, int index)	{
		double respos = 0;
		if (index > 0) {
			for (int i = 1; i <= index && i < pontos.size(); ++i) {
				final float r[] = new float[3];
				Location.distanceBetween(
						pontos.get(i).Latitude, pontos.get(i).Longitude,
						pontos.get(i - 1).Latitude, pontos.get(i - 1).Longitude, 
						r);			
				respos += r[0] / 1000d;
			}
		}		
		return respos;
	}
	
	public static double[] getAltitudeMinMaxFromArray(ArrayList<WMLatLng> pontos)	{
		
		double[] ret= new double[] { Double.NaN, 0 };
    
        for (WMLatLng latLngAlt : pontos){
        	// Double.compare treats NaN as equal to NaN, so this finds the unset minimum, which ==
        	// never would; an empty list ends as 0.
        	if (Double.compare(ret[0],Double.NaN)==0 || ret[0] > latLngAlt.Altitude){
        		ret[0] = latLngAlt.Altitude;
        	}
        	// The maximum starts at 0, so it stays 0 when all altitudes are below 0.
        	if (ret[1] < latLngAlt.Altitude){
        		ret[1] = latLngAlt.Altitude;
        	}
        }
    
        if (Double.compare(ret[0],Double.NaN)==0){
        	ret[0] = 0;
        }
        
        return ret;
	}
	
	/**
	 * Folds one new altitude into the current range; e.g. range 10..50 with 60 gives 10..60.
	 */
	public static double[] getAltitudeMinMaxFromDouble(double altMinAtual, double altMaxAtual, double altitudeNova)	{
        double[] ret = new double[] { altMinAtual, altMaxAtual };
        
        if (ret[0] > altitudeNova)
            ret[0] = altitudeNova;

        if (ret[1] < altitudeNova)
            ret[1] = altitudeNova;

        return ret;
    }
	
	/**
	 * Returns {minLat, minLng, maxLat, maxLng}. A null list gives the whole world, -90..90 and
	 * -180..180; an empty list gives all zeros. The first point seeds all four values.
	 */
	public static double[] getBoundingBox(ArrayList<WMLatLng> pontos){
		double minLat =0, minLng=0, maxLat=0, maxLng=0;
		int c = 0;

		if (pontos != null){
			for (WMLatLng ll : pontos)
            {
                if (c == 0)
                {
                	++c;
                    minLat = ll.Latitude;
                    minLng = ll.Longitude;
                    maxLat = ll.Latitude;
                    maxLng = ll.Longitude;
                }
                else
                {
                    if (minLat > ll.Latitude)
                        minLat = ll.Latitude;

                    if (maxLat < ll.Latitude)
                        maxLat = ll.Latitude;

                    if (minLng > ll.Longitude)
                        minLng = ll.Longitude;

                    if (maxLng < ll.Longitude)
                        maxLng = ll.Longitude;
                }
            }
        }
        else
        {
            minLat = -90;
            maxLat = 90;

            minLng = -180;
            maxLng = 180;
        }

        return new double[]{minLat,minLng,maxLat,maxLng};
	}
}
