package se.talviren.application;

import android.content.Context;

/**
 * Keeps the application context where LiveModule can reach it when RoboGuice builds the injector.
 */
public class Application extends android.app.Application {

    private static Context context;

    @Override
    public void onCreate() {
        // Set before anything else runs, so the first injector build already sees it.
        context = getApplicationContext();
        super.onCreate();
    }

    public static Context getAppContext() {
        return context;
    }
}
