package com.aldazo.trackme.lite.services;

import android.os.RemoteException;

/**
 * What the app asks of the {@link TrackRecordingService} through its binder.
 */
public interface ITrackRecordingService {

    /**
     * Starts recording into the route in progress (RotaAGravar), going on from its last stored
     * point when it has one.
     */
    void startNewTrack() throws RemoteException;

    /**
     * Starts taking GPS fixes without recording them.
     */
    void startGps() throws RemoteException;

    /**
     * Stops storing and sending fixes until {@link #resumeCurrentTrack()}.
     */
    void pauseCurrentTrack() throws RemoteException;

    void resumeCurrentTrack() throws RemoteException;

    /**
     * Ends the recording and stops the GPS fixes.
     */
    void endCurrentTrack() throws RemoteException;
}
