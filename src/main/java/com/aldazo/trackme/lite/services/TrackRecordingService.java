package com.aldazo.trackme.lite.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.aldazo.trackme.lite.Manifest;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.locationservices.AbsoluteLocationListenerPolicy;
import com.aldazo.trackme.lite.locationservices.LocationListenerPolicy;
import com.aldazo.trackme.lite.objectos.Rota;
import com.aldazo.trackme.lite.objectos.WMLatLng;

/**
 * Records GPS fixes into the route in progress (RotaAGravar). Each stored fix carries the running
 * distance in metres and is broadcast to the route screen. Fixes taken while paused are neither
 * stored nor sent, but the next stored fix is measured from the last of them, so the way covered
 * during a pause is left out of the distance.
 */
public class TrackRecordingService extends Service {

    public static final String TM_PERCURSO_UPDATE = "com.aldazo.trackme.lite.TM_PERCURSO_UPDATE";
    public static final String TM_PERCURSO_UPDATE_DISTANCIA = "com.aldazo.trackme.lite.TM_PERCURSO_UPDATE_DISTANCIA";
    public static final String TM_PERCURSO_PAUSADO = "com.aldazo.trackme.lite.TM_PERCURSO_PAUSADO";
    public static final String TM_PERCURSO_TERMINADO = "com.aldazo.trackme.lite.TM_PERCURSO_TERMINADO";

    private final LocationListenerPolicy policy = new AbsoluteLocationListenerPolicy(1000, 5);
    private final IBinder binder = new ServiceBinder();
    private LocationManager locationManager;

    private boolean isGravar = false;
    private boolean isPausa = false;
    private Location ultimaLocalizacao = null;
    // Metres
    private double distanciaTotal = 0;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            novaLocalizacao(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    private void ligaGps() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                policy.getDesiredPollingInterval(), policy.getMinDistance(), locationListener, Looper.getMainLooper());
    }

    private void iniciaPercurso() {
        Rota rota = App.DB().getRotaEmProgresso();
        if (rota == null)
            return;
        // After a restart the recording goes on from the last stored point and its total.
        WMLatLng ultima = rota.getUltimaCoordenada();
        ultimaLocalizacao = ultima == null ? null : ultima.getLocation();
        distanciaTotal = ultima == null ? 0 : ultima.Distancia * 1000d;
        isPausa = rota.ModoAtual == Rota.MODO_PAUSADO;
        isGravar = true;
        ligaGps();
    }

    private void novaLocalizacao(Location loc) {
        if (!isGravar)
            return;
        if (ultimaLocalizacao != null && !isPausa)
            distanciaTotal += ultimaLocalizacao.distanceTo(loc);
        ultimaLocalizacao = loc;
        if (isPausa)
            return;

        App.DB().updateRotaCoordenada(loc, distanciaTotal);
        Intent i = new Intent(TM_PERCURSO_UPDATE);
        i.putExtra(TM_PERCURSO_UPDATE, loc);
        i.putExtra(TM_PERCURSO_UPDATE_DISTANCIA, distanciaTotal);
        sendBroadcast(i, Manifest.permission.TM_RECEBER_NOTIFICACOES);
    }

    private void envia(String action) {
        sendBroadcast(new Intent(action), Manifest.permission.TM_RECEBER_NOTIFICACOES);
    }

    private class ServiceBinder extends Binder implements ITrackRecordingService {

        @Override
        public void startNewTrack() {
            iniciaPercurso();
        }

        @Override
        public void startGps() {
            ligaGps();
        }

        @Override
        public void pauseCurrentTrack() {
            isPausa = true;
            envia(TM_PERCURSO_PAUSADO);
        }

        @Override
        public void resumeCurrentTrack() {
            isPausa = false;
        }

        @Override
        public void endCurrentTrack() {
            isGravar = false;
            isPausa = false;
            locationManager.removeUpdates(locationListener);
            envia(TM_PERCURSO_TERMINADO);
        }
    }
}
