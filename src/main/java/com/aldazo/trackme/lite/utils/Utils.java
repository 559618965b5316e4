/*
 * Static helpers: empty checks for strings and database values, display strings for millisecond
 * durations and epoch times, hiding the soft keyboard, and checking whether a package is
 * installed.
 */
package com.aldazo.trackme.lite.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	// A DB value counts as empty when missing, blank or the text "null".
	public static boolean isEmptyDB(String s) {
		return isEmpty(s) || s.equals("null");
	}

	public static boolean isEmpty(String s) {
		// A string of only whitespace counts as empty, because the length is taken after trim.
		return s == null || s.trim().length() == 0;
	}

	// Milliseconds as HH:MM:SS.
	public static String constroiStringTempo(long ms) {
		long s = ms / 1000;
		// Only whole seconds are kept, and hours do not wrap at 24. For example, 3723500 ms gives
		// s = 3723 and then 01:02:03, while 90000000 ms gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	public static String constroiStringData(long ms) {
		// A new formatter is made on each call, and because no time zone is set it formats in the
		// device's default zone.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(ms));
	}

	public static String constroiStringHora(long ms) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ms));
	}

	public static void fechaTeclado(Context ctx, IBinder token) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token is the window token of a view in the window that owns the keyboard, and flag 0
		// adds no condition on hiding it.
		imm.hideSoftInputFromWindow(token, 0);
	}

	public static boolean isPackageInstalled(String pacote, Context ctx) {
		try {
			// This is only a lookup. An unknown package throws NameNotFoundException, which
			// becomes false.
			ctx.getPackageManager().getPackageInfo(pacote, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Decodes nothing: the value is handed back as it is.
	public static String desencriptaValor(String valor) {
		return valor;
	}
}
