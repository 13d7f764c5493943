package com.eltavo.trigems;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
