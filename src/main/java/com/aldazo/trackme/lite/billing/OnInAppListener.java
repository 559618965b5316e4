/*
 * Callback contract through which InApp reports purchase results and obtains its Activity and
 * Context.
 */
package com.aldazo.trackme.lite.billing;

import android.app.Activity;
import android.content.Context;

public interface OnInAppListener {
    void onInAppComplete(boolean comprouPro);

    public Activity getActivity();

    public Context getContext();
}
