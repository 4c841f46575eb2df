package com.ixtania.juniorbzone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
