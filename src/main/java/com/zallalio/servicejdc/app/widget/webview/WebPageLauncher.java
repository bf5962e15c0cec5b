/*
 * Shared by the action handlers so every web page activity gets the same two extras: the action's
 * request code and the page parameter.
 */
package com.zallalio.servicejdc.app.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the web page activity of an action with the parameter the page asked for. From an
 * activity the page is started for a result, so the caller hears when a note was changed there
 * (result code 1700).
 */
final class WebPageLauncher {

    /**
     * The request code the opening activity sees in onActivityResult for pages started here.
     */
    static final int REQUEST_WEB_PAGE = 1701;

    private WebPageLauncher() {
    }

    static void open(Context context, Class<?> pageClass, NowActionStatus act, String param) {
        Intent intent = new Intent(context, pageClass);
        Bundle extras = new Bundle();
        extras.putString("BUNDLE_P_WEBVIEW_LOAD_REQUEST", act.getCode());
        // A null parameter is stored as an empty string, so the extra is always present.
        extras.putString("BUNDLE_P_SV_Param", (param == null) ? "" : param);
        intent.putExtras(extras);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_WEB_PAGE);
        } else {
            // A context that is not an activity needs a new task for the launch, and no result
            // comes back to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
