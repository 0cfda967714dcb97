package com.quaritec.usqueez;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
