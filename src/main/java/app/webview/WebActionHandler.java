/*
 * Contract for handling a web action's parameter string and building request parameters from a
 * query.
 */
package app.webview;

import android.content.Context;

import com.zallalio.servicejdc.app.widget.webview.NowActionStatus;

import java.util.List;

public interface WebActionHandler {

    void handleAction(Context context, String action_param, NowActionStatus act);

    List buildParams(String queryParam);
}
