package com.ElbeRen.CoinParty;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
