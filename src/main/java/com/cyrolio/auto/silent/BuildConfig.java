package com.cyrolio.auto.silent;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
