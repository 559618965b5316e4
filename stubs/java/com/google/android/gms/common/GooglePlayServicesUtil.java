// Stand-in for Google Play services GooglePlayServicesUtil: the services this app uses are the
// stand-ins beside this file, so they are always available and no error needs a dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() { }

	/**
	 * The context is ignored in this stub; the real check inspects the installed services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** Null: no error of these stand-ins can be resolved by the user. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		return null;
	}
}
