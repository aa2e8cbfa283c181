package com.tencent.qpik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
