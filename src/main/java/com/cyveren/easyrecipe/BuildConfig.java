package com.cyveren.easyrecipe;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
