package com.tencent.wns;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
