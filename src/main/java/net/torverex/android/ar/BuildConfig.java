package net.torverex.android.ar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
