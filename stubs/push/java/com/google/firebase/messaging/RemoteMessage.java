// Stand-in for Firebase Cloud Messaging, a service that cannot be had here: it holds only the
// members the app calls. A message is the data payload a push carries.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    /**
     * The data payload: every string entry of the bundle the message was built from.
     */
    public Map<String, String> getData() {
        // Every string entry is kept here, unlike Firebase, which drops reserved keys such as from
        // and keys starting with google. or gcm.
        if (data == null) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + getData();
    }
}
