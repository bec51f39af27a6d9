package com.syvitia.viewipcam.xiaoshan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
