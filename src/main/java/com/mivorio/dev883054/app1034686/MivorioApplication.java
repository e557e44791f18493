package com.mivorio.dev883054.app1034686;

import android.app.Application;

/**
 * The app's application; getInstance() gives the running instance to code that has no context of
 * its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
