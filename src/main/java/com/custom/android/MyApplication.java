/*
 * Keeps the application context in a static field, filled in onCreate, for code that has no
 * Context of its own.
 */
package com.custom.android;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static Context appContext;

    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
