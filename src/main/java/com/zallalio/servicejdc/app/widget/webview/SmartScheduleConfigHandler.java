/*
 * Routes the smart schedule settings action to its activity and builds the settings request from
 * the same launch parameter. handleAction decodes the parameter and passes it to WebPageLauncher.
 * buildParams parses it again and adds only the fields that have a value.
 */
package com.zallalio.servicejdc.app.widget.webview;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.zallalio.servicejdc.app.atd.shiftsche.webview.SmartScheduleConfigPage;
import com.zallalio.servicejdc.app.info.param.ParamAtdSmartScheduleConfig;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import app.webview.WebActionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart schedule settings page. Its request carries the group and the settings-only flag of
 * the launch parameter (a JSON ParamAtdSmartScheduleConfig); the cover and merge JSON stay in the
 * app and are sent only when a schedule is generated.
 */
public class SmartScheduleConfigHandler implements WebActionHandler {

    @Override
    public void handleAction(Context context, String action_param, NowActionStatus act) {
        WebPageLauncher.open(context, SmartScheduleConfigPage.class, act, Uri.decode(action_param));
    }

    @Override
    public List buildParams(String queryParam) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        ParamAtdSmartScheduleConfig param = ParamAtdSmartScheduleConfig.convStringToItem(queryParam);
        // A parameter that yields no item gives an empty list. Each field is added only when it is
        // not empty, so a missing group or flag is left out of the request rather than sent blank.
        if (param != null) {
            if (!AppUtility.isEmptyString(param.getGroupSn())) {
                params.add(new Pair<>("group_sn", param.getGroupSn()));
            }
            if (!AppUtility.isEmptyString(param.getOnlySet())) {
                params.add(new Pair<>("only_set", param.getOnlySet()));
            }
        }
        return params;
    }
}
