/*
 * Web page screen whose only behavior beyond its base activity is reporting
 * NowActionStatus.CommutingDetail as its action status.
 */
package com.zallalio.servicejdc.app.commuting;

import com.zallalio.servicejdc.app.widget.webview.NowActionStatus;

import app.webview.CommonWebPageActivity;

public class CommutingDetail extends CommonWebPageActivity {
    @Override
    protected NowActionStatus createActionStatus(){

        return NowActionStatus.CommutingDetail;
    }
}
