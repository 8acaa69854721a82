package com.zalderex.track;

import android.content.Context;

/**
 * Gives classes without a context of their own (tasks, adapters, helpers) the running application.
 * It is set before any activity is built, since some read it in field initialisers.
 */
public class Application extends android.app.Application {
    private static Application app;

    public static Context getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
