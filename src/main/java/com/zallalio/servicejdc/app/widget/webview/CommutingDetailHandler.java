/*
 * Connects the commuting detail action of a web page to its activity. handleAction opens the page
 * with the decoded parameter, and buildParams later turns that same parameter back into request
 * fields.
 */
package com.zallalio.servicejdc.app.widget.webview;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.zallalio.servicejdc.app.commuting.CommutingDetail;
import com.zallalio.servicejdc.app.info.param.ParamAppCommutingDetail;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import app.webview.WebActionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The commuting detail page: the list page's CommutingDetail action opens it with the record's
 * parameter, a JSON ParamAppCommutingDetail, whose year is sent with the detail request.
 */
public class CommutingDetailHandler implements WebActionHandler {

    @Override
    public void handleAction(Context context, String action_param, NowActionStatus act) {
        // The parameter arrives percent-encoded and is decoded before it goes into the launch
        // extras.
        WebPageLauncher.open(context, CommutingDetail.class, act, Uri.decode(action_param));
    }

    @Override
    public List buildParams(String queryParam) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // When the parameter yields no item, or the item has no year, the list is returned empty.
        ParamAppCommutingDetail param = ParamAppCommutingDetail.convStringToItem(queryParam);
        if (param != null && !AppUtility.isEmptyString(param.getYear())) {
            params.add(new Pair<>("year", param.getYear()));
        }
        return params;
    }
}
