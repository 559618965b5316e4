/*
 * Static facade over one eagerly created instance that owns the connection to the track recording
 * service. init must be called first, since it creates the connection that every other call uses;
 * it also starts a recording when Definicoes reports one in progress. Starting a recording sets
 * flags, binds the service and runs bindChangedCallback, which acts only once the service is bound
 * and otherwise waits for the next bind change. Pause, resume and stop go through
 * TrackRecordingServiceConnectionUtils.
 */
package com.aldazo.trackme.lite.locationservices;

import android.os.RemoteException;
import android.util.Log;

import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.services.ITrackRecordingService;
import com.aldazo.trackme.lite.services.TrackRecordingServiceConnection;
import com.aldazo.trackme.lite.services.TrackRecordingServiceConnectionUtils;
import com.aldazo.trackme.lite.utils.Definicoes;

/**
 * Utilities for the TrackRecordingService that ensures we can bind and unbind it when needed.
 */
public class ServiceManager {

    private static ServiceManager instance = new ServiceManager();

    /**
     * Manages the connection to the TrackRecordingService.
     */
    public TrackRecordingServiceConnection trackRecordingServiceConnection;

    public boolean startGps = false;
    private boolean startNewRecording = false;
    private boolean clickIniciar = true;
    public boolean isEsperaFimServico = false;

    /**
     * Passed to the connection and also run directly. With no pending flag, or with no bound
     * service, it returns and leaves the flags set for the next run.
     */
    public final Runnable bindChangedCallback = new Runnable() {
        @Override
        public void run() {
            if (!startGps && !startNewRecording) {
                // No need to start gps or a new recording, so nothing to do.
                return;
            }

            ITrackRecordingService trackRecordingService = trackRecordingServiceConnection.getServiceIfBound();
            if (trackRecordingService == null) {
                // The service is not ready yet, wait for the next bind change.
                Log.d("BIND", "service not available to start gps or a new recording");
                return;
            }

            if (startNewRecording) {
                // clickIniciar allows one start attempt per iniciaGravar call. It is cleared even
                // if startNewTrack throws, so a failed start is not retried until startGPS is
                // called again. Starting a track also clears startGps, so the block below is
                // skipped.
                if (clickIniciar) {
                    clickIniciar = false;

                    startGps = false;
                    try {
                        trackRecordingService.startNewTrack();
                        startNewRecording = false;
                    } catch (RemoteException e) {
                        Log.e("BIND", "Unable to start a new recording.", e);
                    }
                }
            }

            if (startGps) {
                try {
                    trackRecordingService.startGps();
                    startGps = false;
                } catch (RemoteException e) {
                    Log.e("BIND", "Unable to start gps");
                }
            }
        }
    };

    public static void init() {

        instance.initService();

        if (Definicoes.IsGravando()) {
            // startGPS starts a new recording through iniciaGravar, not only the GPS.
            ServiceManager.startGPS();
        }

    }

    public static void stop() {
        instance.stopService();
    }

    public static void startGPS() {
        instance.iniciaGravar();
    }

    public static void pauseGPS() {
        instance.pausaGravar();
    }

    public static void resumeGPS() {
        instance.recomecaGravar();
    }

    public static void stopGPS() {
        instance.paraGravar();
    }

    private ServiceManager() {
    }

    private void initService() {
        trackRecordingServiceConnection = new TrackRecordingServiceConnection(App.getContext(), bindChangedCallback);
        TrackRecordingServiceConnectionUtils.startConnection(App.getContext(), trackRecordingServiceConnection);
    }

    private void stopService() {
        trackRecordingServiceConnection.unbind();
    }

    private void iniciaGravar() {
        // The flags are set before binding so that a bind change callback triggered by
        // startAndBind finds them; the direct run covers a service that is already bound.
        clickIniciar = true;
        startNewRecording = true;
        trackRecordingServiceConnection.startAndBind();
        bindChangedCallback.run();
    }

    private void pausaGravar() {
        TrackRecordingServiceConnectionUtils.pauseTrack(trackRecordingServiceConnection);
    }

    private void recomecaGravar() {
        TrackRecordingServiceConnectionUtils.resumeTrack(trackRecordingServiceConnection);
    }

    private void paraGravar() {
        TrackRecordingServiceConnectionUtils.stopRecording(App.getContext(), trackRecordingServiceConnection, true);
    }

}
