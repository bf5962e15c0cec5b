/*
 * A background thread that marks the DynamicDataObject as changed and empties its
 * associatedObjectList, then posts ReloadRunnable to the UI thread, where the reload and the flag
 * reset happen.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;

import java.util.List;

class ReloadThread extends Thread {
    final DynamicDataObject dynamicDataObject;
    final List items;

    ReloadThread(DynamicDataObject dynamicDataObject,List items){
        this.dynamicDataObject = dynamicDataObject;
        this.items=items;
    }
    @Override
    public void run() {
        // changed stays true until ReloadRunnable resets it on the UI thread.
        dynamicDataObject.changed = true;
        dynamicDataObject.associatedObjectList.clear();

        ((Activity) dynamicDataObject.context).runOnUiThread(new ReloadRunnable(this));
    }
}
