package com.lorririx.newsvideo;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none at hand.
 */
public class App extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
