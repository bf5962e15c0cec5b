/*
 * Creates a framework Notification.Builder tied to the given channel id; this constructor needs
 * Android 8 or later.
 */
package com.zallalio.servicejdc.app;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilderFactory {
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
