package com.aldazo.trackme.lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
