package com.selverel.eyecolor.pro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
