package com.belmelia.mplayer.neon.noad;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
