package com.lorririx.newsvideo;

import android.app.Application;
import android.content.Context;

import com.lorririx.newsvideo.jpush.JPushUtils;

/**
 * The application; keeps its context for code that has none at hand.
 */
public class App extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before JPushUtils.init runs; the field is null until onCreate.
        context = getApplicationContext();
        JPushUtils.init();// 启动推送, 推送时段取自 push_silent_time
    }
}
