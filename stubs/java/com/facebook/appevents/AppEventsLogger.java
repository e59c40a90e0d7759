/*
 * Stand-in for Facebook's app events logger (an ad service, not rebuilt here): it only logs each call.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Only writes each call to the Android log, whereas the SDK's logger records app activation events
 * and sends them off.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp " + context.getPackageName());
    }
}
