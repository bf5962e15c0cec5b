/*
 * Sends a broadcast that only this app's own package can receive.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;
import android.content.Intent;

/**
 * Sends broadcasts meant only for this app. The app's receivers are registered as not exported,
 * so the intent is limited to this package, which also lets it reach them on Android 14 and later.
 */
public abstract class AppBroadcast {

    public static void sendAppBroadcast(Context context, Intent intent) {
        // Sets the package on the caller's intent itself, so the intent passed in keeps that
        // target afterwards.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
