/*
 * Application subclass that stores itself in a static instance and, in onCreate, sets a default
 * font, opens one shared DBAdapter, configures the universal image loader and then initialises map
 * settings, the service manager and in-app billing. The static helpers for resources, strings,
 * drawables, context and the database all read that instance, so they only work once onCreate has
 * run.
 */
package com.aldazo.trackme.lite.classes;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;

import com.aldazo.trackme.lite.billing.InApp;
import com.aldazo.trackme.lite.locationservices.ServiceManager;
import com.aldazo.trackme.lite.utils.DBAdapter;
import com.aldazo.trackme.lite.utils.DefinicoesMapa;
import com.aldazo.trackme.lite.utils.FontsOverride;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class App extends Application {
	protected static DBAdapter db;

	protected static App instance;
	public static final boolean isDebug=true;

	protected static int versao=-1;

	/**
	 * SuperActivity sets this to false in the first onCreate of any of its subclasses.
	 */
	public static boolean primeiraVez=true;
	@Override
	public synchronized void onCreate() {
		super.onCreate();
		instance = this;
		FontsOverride.setDefaultFont(getContext(), "MONOSPACE", "century_gothic.ttf");
		// The adapter opened here stays open and is the one that DB() hands out afterwards.
		db = new DBAdapter(this);
		db.open();

		// Memory cache is 10 MiB (10 * 1048576 bytes) and disk cache 100 MiB; images kept in
		// memory are capped at 480x800, with 10 loader threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(480, 800)
		.memoryCacheSize(10 * 1048576)
		.diskCacheSize(100 * 1048576)
		.threadPoolSize(10)
		.build(); 

		ImageLoader.getInstance().init(config);

		DefinicoesMapa.init();
		ServiceManager.init();
		InApp.init();
	}
	/**
	 * Creates and opens the adapter only if none exists yet; being synchronized, concurrent first
	 * callers still end up sharing one instance.
	 */
	public static synchronized DBAdapter DB()
	{
		if(db==null)
		{
			db = new DBAdapter(getContext());
			db.open();
		}
		return db;
	}	

	/**
	 * Looks only at the most recent task: returns true when its top activity belongs to another
	 * package, and false when it is this app or the task list is empty.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static Resources getMyResources() {
		return instance.getResources();
	}
	public static Context getContext() {
		return instance.getBaseContext();
	}
	public static String getMyString(int i) {
		return instance.getResources().getString(i);
	}
	public static String getMyString(int i, String... args) {
		return instance.getResources().getString(i,args);
	}

	/**
	 * getIdentifier returns 0 when no drawable has the given name, so callers get 0 rather than an
	 * exception.
	 */
	public static int getMyDrawable(final String value) {
		return App.getMyResources().getIdentifier(value, "drawable", App.getContext().getPackageName());
	}
}
