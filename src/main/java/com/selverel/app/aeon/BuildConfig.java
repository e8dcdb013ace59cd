package com.selverel.app.aeon;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
