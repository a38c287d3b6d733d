package com.dallemex.android.knx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
