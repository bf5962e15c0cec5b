/*
 * Bundles the settings for one asynchronous API call: a cancellation flag, a processDialogType
 * value, an Android Handler and an AppAsyncTaskCode, all exposed as plain fields with getters and
 * setters. A new instance is not cancelled and has all three references null, so the caller must
 * set them.
 */
package com.zallalio.servicejdc.app.info.item_app;

import android.os.Handler;

import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;

import java.io.Serializable;

public class ItemAppApiCallDefParam implements Serializable {
    private static final String TAG = ItemAppApiCallDefParam.class.getSimpleName();

    private static final long serialVersionUID = 1; //시리얼라이징 버전

    /**
     * Starts false and changes only through setIsCancelled.
     */
    private boolean isCancelled; // 취소가 됐는지
    private AppAsyncTask.emProcessDialogType processDialogType; //종류
    /**
     * Holds the Handler passed to setHandler, by reference.
     */
    private Handler handler;
    private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;

    public ItemAppApiCallDefParam() {
        isCancelled = false;
        processDialogType = null;
        handler = null;
        appAsyncTaskCode = null;
    }

    public AppApiUtility.AppAsyncTaskCode getAppAsyncTaskCode() {
        return appAsyncTaskCode;
    }

    public Handler getHandler() {
        return handler;
    }

    public  boolean getIsCancelled() {
        return isCancelled;
    }

    public AppAsyncTask.emProcessDialogType getProcessDialogType() {
        return processDialogType;
    }

    public void setAppAsyncTaskCode(AppApiUtility.AppAsyncTaskCode a_appAsyncTaskCode) {
        appAsyncTaskCode = a_appAsyncTaskCode;
    }

    public void setHandler(Handler a_handler) {
        handler = a_handler;
    }

    public void setIsCancelled(boolean a_IsCancelled) {
        isCancelled = a_IsCancelled;
    }

    public void setProcessDialogType(AppAsyncTask.emProcessDialogType a_emProcessDialogType) {
        processDialogType = a_emProcessDialogType;
    }
}
