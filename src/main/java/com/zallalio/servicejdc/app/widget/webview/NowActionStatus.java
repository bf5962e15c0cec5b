/*
 * Lists the web pages the app opens in a WebView, each with a code, a title string, a URL path
 * suffix, an action handler and a flag for refreshing after a note edit. A status is looked up by
 * its code. Its handler then supplies extra request parameters and receives the page's callback
 * result.
 */
package com.zallalio.servicejdc.app.widget.webview;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.StringRes;

import com.zallalio.servicejdc.app.R;

import app.webview.WebActionHandler;

import java.util.ArrayList;
import java.util.List;

public enum NowActionStatus {
    // 通勤清單
    CommutingList(
            "CommutingList",
            R.string.commuting_title,
            "/APPAPI/Carbon/EmpCommutingList.aspx",
            new CommutingListHandler(),
            true
    ),
    // 通勤詳細
    CommutingDetail(
            "CommutingDetail",
            R.string.commuting_title,
            "/APPAPI/Carbon/EmpCommutingDetail.aspx",
            new CommutingDetailHandler(),
            false
    ),
    // 智慧排班設定
    SmartScheduleConfig(
            "SmartScheduleConfig",
            R.string.shift_smart_schedule_title,
            "/APPAPI/atd/get_SmartScheduleConfig.aspx",
            new SmartScheduleConfigHandler(),
            false
    );

    /**
     * Each handler is created once per constant and shared by every use of that status.
     */
    private final String code;
    private final int titleRes;
    private final String urlAppend;
    private final WebActionHandler handler;
    private final boolean refreshOnNoteEdit;

    NowActionStatus(
            String code,
            @StringRes int titleRes,
            String urlAppend,
            WebActionHandler handler,
            boolean refreshOnNoteEdit
    ) {
        this.code = code;
        this.titleRes = titleRes;
        this.urlAppend = urlAppend;
        this.handler = handler;
        this.refreshOnNoteEdit = refreshOnNoteEdit;
    }

    /**
     * Matches codes ignoring case, so "commutinglist" finds CommutingList; an unknown or null code
     * returns null, so callers must check the result.
     */
    public static NowActionStatus getNowActionStatus(String codeName) {
        for (NowActionStatus status : values()) {
            if (status.code.equalsIgnoreCase(codeName)) {
                return status;
            }
        }
        return null;
    }

    // 由 handler 產生額外參數
    public List<Pair<String, String>> buildExtraParams(String requestCode) {
        // Falls back to an empty list when the status has no handler.
        return (handler != null)
                ? handler.buildParams(requestCode)
                : new ArrayList<>();
    }

    // WebView callback
    public void handleWebViewAction(Context context, String webResult, NowActionStatus requestCode) {
        // Without a handler the callback result is dropped silently.
        if (handler != null) {
            handler.handleAction(context, webResult, requestCode);
        }
    }

    public String getCode() {
        return code;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    public String getUrlAppend() {
        return urlAppend;
    }

    // 表示是否在筆記編輯後又需要刷新資訊
    public boolean shouldRefreshOnNoteEdit() {
        // Among the defined statuses, only CommutingList returns true.
        return refreshOnNoteEdit;
    }
}
