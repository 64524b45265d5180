package com.elberen.ydmmplugins;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
