package com.bravano.vvportal;

import android.app.Application;

/**
 * The application object. {@link #instance} is set first in {@link #onCreate()}: the settings
 * classes
 * and ServerUrls read it in their static initialisers.
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
