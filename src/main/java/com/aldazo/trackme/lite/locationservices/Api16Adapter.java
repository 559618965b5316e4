/*
 * Replaces the inherited global layout listener removal with removeOnGlobalLayoutListener, the
 * ViewTreeObserver method that API level 16 added.
 */
package com.aldazo.trackme.lite.locationservices;

import android.annotation.TargetApi;
import android.view.ViewTreeObserver;

/**
 * API 16 implementation of the {@link ApiAdapter}
 */
@TargetApi(16)
public class Api16Adapter extends Api14Adapter {
    @Override
    public void removeGlobalLayoutListener(ViewTreeObserver viewTreeObserver,
                                           ViewTreeObserver.OnGlobalLayoutListener victim) { viewTreeObserver.removeOnGlobalLayoutListener(victim); }

}
