package com.aldazo.trackme.lite.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the {@link TrackRecordingService}. The callback runs on every bind change.
 */
public class TrackRecordingServiceConnection {

    private final Context context;
    private final Runnable bindChangedCallback;
    private ITrackRecordingService trackRecordingService;
    private boolean isBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            trackRecordingService = (ITrackRecordingService) service;
            bindChangedCallback.run();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            trackRecordingService = null;
            bindChangedCallback.run();
        }
    };

    public TrackRecordingServiceConnection(Context context, Runnable bindChangedCallback) {
        this.context = context;
        this.bindChangedCallback = bindChangedCallback;
    }

    /**
     * Starts the service and binds to it.
     */
    public void startAndBind() {
        context.startService(new Intent(context, TrackRecordingService.class));
        bind(Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds to the service only if it is running.
     */
    void bindIfStarted() {
        bind(0);
    }

    private void bind(int flags) {
        if (!isBound)
            isBound = context.bindService(new Intent(context, TrackRecordingService.class), serviceConnection, flags);
    }

    public void unbind() {
        if (!isBound)
            return;
        context.unbindService(serviceConnection);
        isBound = false;
        trackRecordingService = null;
        bindChangedCallback.run();
    }

    /**
     * @return the bound service, or null when it is not bound yet
     */
    public ITrackRecordingService getServiceIfBound() {
        return trackRecordingService;
    }
}
