/*
 * Plays Android's part for the tests. It creates the recording service and routes every bind to
 * it, starts the launcher, then starts each activity the app asks for and keeps its controller for
 * lifecycle calls. It also runs the main looper, polls conditions against real background threads
 * and injects GPS fixes dated far enough apart to be delivered. Tests call start first, and the
 * other methods rely on the application and service it set up.
 */
package com.aldazo.trackme.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.aldazo.trackme.lite.billing.IabHelper;
import com.aldazo.trackme.lite.billing.InApp;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.services.TrackRecordingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Android's part, as the host does it under Robolectric: the recording service is created and its
 * binder handed to every bindService call for it, then the launcher activity is started. Nothing of
 * the app is called here but through the framework, save the owned-products query in pro().
 */
public final class Host {

	/**
	 * Replaced on every start, so it holds the service for the current test's application.
	 */
	public static TrackRecordingService service;

	/** How far (ns) the next fix is dated after the clock. */
	private static long salto;

	/** The controller of each activity next() started. */
	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

	private Host() { }

	public static ActivityController<EcraInicialActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = new ComponentName(app, TrackRecordingService.class);
		Intent intent = new Intent().setComponent(cn);
		// The service is created but never started; only its binder is used.
		service = Robolectric.buildService(TrackRecordingService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		// From here on, every bindService call for this component receives this binder at once.
		shadowOf(app).setComponentNameAndServiceForBindService(cn, binder);
		// Connections the app opened in App.onCreate, before the service existed, get its binder now.
		for (ServiceConnection c : new ArrayList<>(shadowOf(app).getBoundServiceConnections()))
			c.onServiceConnected(cn, binder);
		ActivityController<EcraInicialActivity> start = Robolectric.buildActivity(EcraInicialActivity.class).setup();
		// Idling runs whatever the launcher posted while starting, before the tests look at its
		// views.
		idle();
		return start;
	}

	/** Billing's stand-in owns Go Pro, then the app's start query runs again. */
	public static void pro() {
		IabHelper.setOwnedForTest(RuntimeEnvironment.getApplication(), App.getMyString(R.string.in_app_go_pro));
		// The owned product is recorded first, so the query that InApp.init runs finds it.
		InApp.init();
	}

	/** Starts the activity that the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Activities started from a context that is not an activity are recorded on the
		// application, so that queue is checked second.
		if (i == null)
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<T> cls;
		try {
			// A class that cannot be loaded fails the test as an assertion.
			cls = (Class<T>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		// Because the map is a WeakHashMap, a controller drops out once its activity is no longer
		// referenced.
		controllers.put(c.get(), c);
		idle();
		return c.get();
	}

	/** The lifecycle controller of an activity that next() started, to pause, stop or resume it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T activity) {
		// Returns null for the launcher and for any activity not started through next.
		return (ActivityController<T>) controllers.get(activity);
	}

	public static void idle() {
		// Runs every task that is due now on the main looper; tasks delayed into the future need
		// idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits up to 10 s for the condition. Background tasks run on real threads; their results reach
	 * the UI at a main-looper idle, so the looper is idled between tries.
	 */
	public static void espera(BooleanSupplier condicao) {
		long fim = System.currentTimeMillis() + 10_000;
		// The condition is checked before the first sleep, so one that is already true returns at
		// once without idling.
		while (!condicao.getAsBoolean()) {
			if (System.currentTimeMillis() >= fim)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/**
	 * A GPS fix as the device's receiver reports it. The shadow LocationManager drops a fix dated
	 * sooner than the request's interval after the last one it delivered, and the test clock
	 * stands still, so each fix is dated a minute after the previous one.
	 */
	public static void fix(double lat, double lon, double alt) {
		Location l = ponto(lat, lon, alt);
		// Adds 60 s in nanoseconds for each fix, so the first fix is dated clock plus 60 s and the
		// second clock plus 120 s.
		salto += 60_000_000_000L;
		// Wall time gets the same offset in milliseconds: 60_000_000_000 / 1_000_000 = 60000 ms
		// per step.
		l.setTime(System.currentTimeMillis() + salto / 1_000_000);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + salto);
		l.setAccuracy(5);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		// Idling delivers the fix to its listeners before the method returns.
		idle();
	}

	/** A fix as the app stores it. */
	public static Location ponto(double lat, double lon, double alt) {
		// Unlike fix, this sets no time or accuracy, only position and altitude.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		return l;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
