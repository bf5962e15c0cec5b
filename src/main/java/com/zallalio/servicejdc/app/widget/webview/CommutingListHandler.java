/*
 * Routes the commuting list action to the list activity, decoding the action's parameter before
 * the launch. buildParams always returns an empty list.
 */
package com.zallalio.servicejdc.app.widget.webview;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.zallalio.servicejdc.app.commuting.CommutingList;

import app.webview.WebActionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The commuting list page: the page's CommutingList action opens the list again with the given
 * parameter. The list query itself needs no extra request parameter.
 */
public class CommutingListHandler implements WebActionHandler {

    @Override
    public void handleAction(Context context, String action_param, NowActionStatus act) {
        WebPageLauncher.open(context, CommutingList.class, act, Uri.decode(action_param));
    }

    @Override
    public List buildParams(String queryParam) {
        // A new list on each call, so a caller that adds to it affects no other request.
        return new ArrayList<Pair<String, String>>();
    }
}
