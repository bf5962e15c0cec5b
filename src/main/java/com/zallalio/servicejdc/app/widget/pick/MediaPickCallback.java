/*
 * Adapts an Activity to ActivityLauncher by passing each launch straight through to it, unchanged.
 */
package com.zallalio.servicejdc.app.widget.pick;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches the picker from an activity, so the picked media come back to that activity's
 * onActivityResult with the request code PickMediaPickerCore used.
 */
public class MediaPickCallback implements ActivityLauncher {

    private final Activity activity;

    public MediaPickCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
