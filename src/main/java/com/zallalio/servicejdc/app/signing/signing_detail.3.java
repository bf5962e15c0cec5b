package com.zallalio.servicejdc.app.signing;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_read;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

//單據簽核
public class signing_detail extends AppBaseActivity implements AttachImageHost, PhotoSelectListener {
    public static final String TAG;
    private ViewPager pager;
    private ParamCancelDoc cancelParam;
    private String errorMessage;
    private InfoGetDocDetail docDetail;
    private ParamGetDocDetail docDetailParam;
    //表單資料
    private ItemDynamicForm dynamicForm = null;
    ItemFormData formData;

    private ItemFormAttach formAttach = null;
    DynamicDataObject dynamicData;
    private String jobSn = "";
    private HashMap formFieldMap = new HashMap();
    private HashMap formValueMap = new HashMap();
    private List attachList2 = new ArrayList();
    private Map formAttachMap = new HashMap();
    List appFileList = new ArrayList();

    private Map appFileMap = new HashMap();
    /** 抬頭物件*/
    private RelativeLayout rootLayout;
    /** 可否取消表單。*/
    private boolean canCancelForm = false;
    /** 資料是否被更新過 */
    boolean isDataUpdated = false;
    /** 是否為可編輯的表單 */
    private boolean isEditable = true;
    private boolean batchTableLoaded = false;
    private boolean copyAllowed = false;
    private Context context;
    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private View.OnClickListener clickListener = new View.OnClickListener() {// 設定監聽
        @Override
        public void onClick(View view) {
            // The click time in milliseconds is compared per view id, so fast repeated taps on one
            // button run only once.
            long time = new Date().getTime();
            //防止連點，時間不到則跳出不執行
            if (!isClickOverCheckTime(time, view.getId())) return;
            // The left head-bar button skips the sync and loading checks below, so leaving the
            // page is never blocked by a pending value link or calculation.
            boolean isExecuteClick = (view.getId() == R.id.include_head_bar_rlLeft);
            //不是點左鈕都需執行值同步
            if (!isExecuteClick) {
                //值是否連動(或驗證)中判斷
                if (dynamicData.resetPendingFocus(view)) return;
                if (!dynamicData.claimButtonFocus(view)) return;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicData.isLoading());
                //知否有進行值連動
                if (dynamicData.isLoading()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            //隱藏鍵盤
            hideSoftInputWindow(context, view);

            switch (view.getId()) {
                case R.id.include_head_bar_rlLeft:
                    // When the form can be cancelled the page closes at once, even with unsaved
                    // changes; the exit confirmation only shows for updated forms that cannot be
                    // cancelled.
                    if (canCancelForm) {
                        cancelForm();
                        return;
                    }
                    if (isDataUpdated) {
                        showEixtConfirmMessage();
                        return;
                    }
                    cancelForm();
                    break;
                case R.id.signing_detail_tvJob_id:
                    openScheduleManageDetail(jobSn);
                    break;
                case R.id.include_head_bar_rlRight:
                    // Change tracking is switched off around checkFormData and back on afterwards,
                    // so the check itself does not mark the form as edited.
                    dynamicData.setChangeCheck(false);
                    // isCheckForm is false, so this call checks the form the same way as the other
                    // buttons; only emTrue and emFalse let the preview or copy menu open.
                    boolean isExecuteR = false; boolean isCheckForm = false;
                    switch (checkFormData(isCheckForm)){
                        case emTrue:
                            isExecuteR = true; break;
                        case emFalse:
                            isExecuteR = true; break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (!isExecuteR) return;
                    if (copyAllowed) {
                        createMenuDialog();
                    } else {
                        showPreView();
                    }
                    break;
                case R.id.signing_detail_btnDelete://刪除草稿
                    confirmDeleteDoc(docDetailParam.getId());
                    break;

                case R.id.signing_detail_btnReject://退回
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                    }
                                });
                                // The attachment and app file maps are merged into their lists
                                // before openReject, so the reject step sees the current files;
                                // the loading dialog is shown first and closed only after
                                // openReject returns.
                                attachList2 = joinFormAttach(attachList2,formAttachMap);
                                appFileList = joinFormAppFile(appFileList,appFileMap);
                                openReject();
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        }.start();
                    }
                    break;
                case R.id.signing_detail_btnRevoke://撤銷

                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                    }
                                });
                                // Same order as reject: show loading, merge attachments and app
                                // files, revoke, then close loading.
                                attachList2 = joinFormAttach(attachList2,formAttachMap);
                                appFileList = joinFormAppFile(appFileList,appFileMap);
                                openRevoke();
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        }.start();
                    }
                    break;
                case R.id.signing_detail_btnAddCc://更多
                    showMoreActions();
                    break;
                case R.id.signing_detail_btnSignComments://簽核歷程
                    // Sign history loads on a worker thread; only showing and closing the loading
                    // dialog are posted back to the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {// 更新UI
                                public void run() {
                                    showLoading(signing_detail.this,LoadingMessage.msgLoadWaiting,false,null);
                                }
                            });
                            openComments();
                            runOnUiThread(new Runnable() {// 更新UI
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnReply_cc://會簽回覆
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        // Cc reply merges the lists on the UI thread and without a loading dialog,
                        // unlike reject, revoke and withdraw.
                        attachList2 = joinFormAttach(attachList2,formAttachMap);
                        appFileList = joinFormAppFile(appFileList,appFileMap);
                        openCcReply();
                    }
                    break;
                case R.id.signing_detail_btnSumitSend://傳送（送出）
                case R.id.signing_detail_btnSumitAgree://同意（送出）
                case R.id.signing_detail_btnResend://重新送出
                    dynamicData.setChangeCheck(false);
                    String errMsg = "";
                    // Only emTrue allows sending; emEmpty falls through to default on purpose, so
                    // it both appends "(E)" to the message and blocks the send like every other
                    // result.
                    switch (checkFormData(false)){
                        case emTrue:
                            isExecuteR = true;
                            break;

                        case emEmpty:
                            errMsg = "(E)";
                        default:
                            isExecuteR = false;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        // A form that passes the check but whose finish flag is not "Y" still
                        // cannot be sent and shows the same not-finished warning as a failed
                        // check.
                        if(formData.getIsFinish().equalsIgnoreCase("Y")) {//表單是否填寫完成
                            // The extra condition check runs only when the document can be both
                            // cancelled and submitted; a non-empty message stops the send before
                            // any thread starts.
                            if(docDetail != null && docDetail.getCan_cancel() && docDetail.getCan_submit()){
                                String message = FormConditionChecker.getCheckMessage(dynamicForm, formData.getApp_value(), getResources().getString(R.string.form_send_check_default_msg));
                                if(!isEmptyString(message)){
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                                    return;
                                }
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {// 更新UI
                                        public void run() {
                                            showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                        }
                                    });
                                    // The form attachments and app files are merged into the send
                                    // lists on the worker thread, after the loading dialog is
                                    // requested and before the submit dialog.
                                    attachList2 = joinFormAttach(attachList2,formAttachMap);
                                    appFileList = joinFormAppFile(appFileList,appFileMap);
                                    showSubmitDialog(null);
                                    runOnUiThread(new Runnable() {// 更新UI
                                        public void run() {
                                            closeLoading();
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish) + errMsg;
                            if(!AppUtility.isEmptyString(errorMessage)){
                                message = message + "\n"+errorMessage;
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message,false, AlertDialogHelper.MessageType.alert);
                        }
                    } else {
                        String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish) + errMsg;
                        if(!AppUtility.isEmptyString(errorMessage)){
                            message = message + "\n"+errorMessage;
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
                case R.id.signing_detail_btnCancel://取消
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        // The cancel request carries the document id, the delegate user and the
                        // latest version taken from the loaded detail, so docDetail must be loaded
                        // before this button is usable.
                        attachList2 = joinFormAttach(attachList2,formAttachMap);
                        appFileList = joinFormAppFile(appFileList,appFileMap);
                        cancelParam = new ParamCancelDoc();
                        cancelParam.setId(docDetailParam.getId());
                        cancelParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
                        cancelParam.setLatest_version(docDetail.getLatest_version());
                        confirmCancelDoc(cancelParam);
                    }
                    break;

                case R.id.signing_detail_btnWithdraw://抽單
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                    }
                                });
                                // Same order as reject and revoke: the lists are merged before
                                // goWithdraw and loading is closed after it returns.
                                attachList2 = joinFormAttach(attachList2,formAttachMap);
                                appFileList = joinFormAppFile(appFileList,appFileMap);
                                goWithdraw();
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        }.start();
                    }
                    break;
                case R.id.signing_detail_btnPrev:
                    // Moves one page back with animation; no bound check is done here, so staying
                    // inside the pager range depends on the ViewPager.
                    if(pager != null) pager.setCurrentItem((pager.getCurrentItem()-1),true);
                    break;
                case R.id.signing_detail_btnNext:
                    // Moves one page forward with animation; the pager is null-checked because it
                    // may not be created yet.
                    if(pager != null) pager.setCurrentItem((pager.getCurrentItem()+1),true);
                    break;
                case R.id.signing_detail_btnRead_reply_cc:
                    Intent intent7 = new Intent();
                    Bundle bundle7 = new Bundle();
                    // The read cc list is passed as a string and the next activity level index is
                    // sent along; the result comes back under request code 10501.
                    bundle7.putString("BUNDLE_P_GetCcListForRead", ItemCc_list_for_read.convListToString(docDetail.getCc_list_for_read()));
                    bundle7.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                    intent7.putExtras(bundle7);
                    intent7.setClass(context, SigningReadCommentList.class);
                    startActivityForResult(intent7,10501);
                    break;
            }
        }
    };
}
