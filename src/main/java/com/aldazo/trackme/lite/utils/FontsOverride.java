/*
 * Replaces one of Typeface's static default faces, picked by field name, with a font loaded from
 * the app's assets, so every later use of that default draws the asset font.
 */
package com.aldazo.trackme.lite.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsOverride {

	// The named static Typeface default (e.g. "MONOSPACE") becomes the asset's font.
	public static void setDefaultFont(Context ctx, String campo, String ficheiroAsset) {
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(), ficheiroAsset);
		try {
			// Reflection reaches the static field; if the name is missing or access is denied, the
			// stack trace prints and the default is left as it was.
			Field f = Typeface.class.getDeclaredField(campo);
			f.setAccessible(true);
			f.set(null, tf);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
