package com.pelvivia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
