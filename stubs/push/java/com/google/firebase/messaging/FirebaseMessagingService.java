// Stand-in for Firebase Cloud Messaging, a service that cannot be had here: it holds only the
// members the app calls, and the static deliver methods hand a message or a new token to the
// app's own service the way the messaging host does (the service is created on the application
// context, called, and destroyed).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null in this stub, unlike Firebase, whose service returns a binder.
        return null;
    }

    /**
     * Delivers a data message to the service: its payload is the given key/value pairs.
     */
    public static void deliverMessage(Context context, Class<? extends FirebaseMessagingService> serviceClass, Map<String, String> data) throws ReflectiveOperationException {
        Bundle bundle = new Bundle();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        FirebaseMessagingService service = start(context, serviceClass);
        try {
            // The callback runs on the caller's thread here, unlike Firebase, which calls
            // onMessageReceived on a background thread.
            service.onMessageReceived(new RemoteMessage(bundle));
        } finally {
            service.onDestroy();
        }
    }

    /**
     * Delivers a new registration token to the service.
     */
    public static void deliverNewToken(Context context, Class<? extends FirebaseMessagingService> serviceClass, String token) throws ReflectiveOperationException {
        FirebaseMessagingService service = start(context, serviceClass);
        try {
            service.onNewToken(token);
        } finally {
            service.onDestroy();
        }
    }

    private static FirebaseMessagingService start(Context context, Class<? extends FirebaseMessagingService> serviceClass) throws ReflectiveOperationException {
        FirebaseMessagingService service = serviceClass.getDeclaredConstructor().newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        return service;
    }
}
