/*
 * Lets the picker start a screen for a result without depending on what kind of screen hosts it.
 */
package com.zallalio.servicejdc.app.widget.pick;

import android.content.Intent;

/**
 * Something that can start an activity for a result, so the picker can be launched from any
 * screen; the result comes back to that screen's onActivityResult.
 */
public interface ActivityLauncher {

    void startActivityForResult(Intent intent, int requestCode);
}
