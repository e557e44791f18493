package com.mivorio.dev883054.app1034686;

/**
 * Stand-in for the ad service's settings, which are not rebuilt here: only the placement that the
 * screens name.
 */
public final class AdSettings {

    private AdSettings() {
    }

    public enum AdPlacement {
        CONTENT
    }
}
