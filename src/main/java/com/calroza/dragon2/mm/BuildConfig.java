package com.calroza.dragon2.mm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
