package com.aldazo.trackme.lite.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

/**
 * Calls to the {@link TrackRecordingService} through a {@link TrackRecordingServiceConnection}.
 */
public class TrackRecordingServiceConnectionUtils {

    private static final String TAG = "BIND";

    private TrackRecordingServiceConnectionUtils() {
    }

    /**
     * Binds to the service if it is already running.
     */
    public static void startConnection(Context context, TrackRecordingServiceConnection connection) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (TrackRecordingService.class.getName().equals(info.service.getClassName())) {
                connection.bindIfStarted();
                return;
            }
        }
    }

    public static void pauseTrack(TrackRecordingServiceConnection connection) {
        ITrackRecordingService service = connection.getServiceIfBound();
        if (service != null) {
            try {
                service.pauseCurrentTrack();
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to pause the recording.", e);
            }
        }
    }

    public static void resumeTrack(TrackRecordingServiceConnection connection) {
        ITrackRecordingService service = connection.getServiceIfBound();
        if (service != null) {
            try {
                service.resumeCurrentTrack();
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to resume the recording.", e);
            }
        }
    }

    /**
     * Ends the recording; with pararServico the connection is unbound and the service stopped.
     */
    public static void stopRecording(Context context, TrackRecordingServiceConnection connection, boolean pararServico) {
        ITrackRecordingService service = connection.getServiceIfBound();
        if (service != null) {
            try {
                service.endCurrentTrack();
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to end the recording.", e);
            }
        }
        if (pararServico) {
            connection.unbind();
            context.stopService(new Intent(context, TrackRecordingService.class));
        }
    }
}
