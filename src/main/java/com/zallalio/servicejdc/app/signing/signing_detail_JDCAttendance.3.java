package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

public class signing_detail_JDCAttendance extends AppBaseActivity
        implements PhotoSelectListener {
    public final static String TAG = signing_detail_JDCAttendance.class.getSimpleName();
    private AlertDialogHelper alertDialogHelper;
    private InfoGetDocDetail docDetail;
    private Dialog alertDialog;
    private Context context;
    private LinearLayout contentLayout2;
    private ViewPager viewPager;
    private Dialog confirmDialog;

    private ItemFormData          formData;
    private ItemDynamicForm       dynamicForm = null;
    private String               formType;
    private String               docType;
    boolean              isFirstLoad     = true;
    List                 itemList;

    private boolean dataChanged     = false;
    private ParamGetDocDetail  docDetailParam;
    private ParamCancelDoc     cancelDocParam;
    private DynamicDataObject  dynamicData;

    private    List   appValues      = new ArrayList();
    private       List    attachList     = new ArrayList();
    private    Map formAttachMap = new HashMap<>();
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;

    private String otTypeKey        = "ot_type";
    private boolean isCalculating   = false;

    private EmployeeDataTask employeeDataTask = EmployeeDataTask.none;

    /**
     * Actions offered in the more menu. index orders the entries, and iconRes and titleRes are the
     * drawable and string shown for each.
     */
    public enum MoreActionType {
        FormPreview("FormPreview", 0, R.drawable.app12, R.string.schedule_Detail_form_preview),
        FormCopy("FormCopy", 1, R.drawable.app10, R.string.form_copy);

        private String code = "";
        private int iconRes = 0;
        private int titleRes = 0;
        private int index = 0;

        MoreActionType(String code, int index, int iconRes, int titleRes) {
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getTitleRes() {
            return this.titleRes;
        }
    }

    /**
     * Handles the result of the cc reply picker. what 2001 carries the chosen item in the "data"
     * bundle entry, and 2004 only closes the dialog. Both paths dismiss and null alertDialog
     * first, so a later picker starts from a fresh dialog.
     */
    private Handler ccReplyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            //取回讀取回來的資料
            BaseBundle b   = msg.getData();
            int    cmd = msg.what;
            switch (cmd) {
                case 2001:
                    // The dialog is cleared before acting, so a second 2001 message finds it
                    // already null and does not dismiss twice.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    ItemListData replyItem = ItemListData.convStringToItem(b.getString("data"));

                    List<ItemCc_list_for_reply> cc_for_reply = docDetail.getCc_list_for_reply();
                    // The chosen item's key is the position in the cc reply list as a string.
                    // Integer.valueOf throws NumberFormatException if the key is not numeric;
                    // nothing here catches it.
                    int replyIndex = Integer.valueOf(replyItem.getKey());

                    // Guards against a key that is negative or past the end of the cc reply list,
                    // so a stale or out-of-range choice shows an index error toast and never
                    // reaches get().
                    if (replyIndex >= 0 && cc_for_reply.size() > replyIndex) {
                        openCcReply(cc_for_reply.get(replyIndex));
                    } else {
                        showToast(getResources().getString(R.string.sign_list_msg_replycc_index_err), Gravity.BOTTOM);
                    }

                    break;
                case 2004:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Handles the result of the more-actions menu. The item key is compared, ignoring case, with
     * the enum constant names of signing_detail.MoreActionType, not with this class's own enum.
     */
    private Handler moreMenuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            //取回讀取回來的資料
            BaseBundle b   = msg.getData();
            int    cmd = msg.what;
            switch (cmd) {
                case 2001:
                    if (confirmDialog!=null) { confirmDialog.dismiss(); }

                    ItemListData item = ItemListData.convStringToItem(
                            b.getString("data"));
                    if (item.getKey().equalsIgnoreCase(signing_detail.MoreActionType.FormPreview.name())) { // 預覽表單
                        showPreView();
                    } else if (item.getKey().equalsIgnoreCase(signing_detail.MoreActionType.FormCopy.name())) { // 複製表單
                        // A value of -1 means no flow id is known for this form type and form id.
                        // In that case the copy request is silently dropped.
                        int iFormBpmFLowID = AppUtility.baseDBHelper.getFormBpmFlowId(formType, formData.getForm_id());

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.mItemDynamicForm.getBpm_flow_id()=" + dynamicForm.getBpm_flow_id());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.iFormBpmFlowID=" + iFormBpmFLowID);

                        // The form is copied directly only when the stored flow id matches the one
                        // on the loaded dynamic form. Any other id goes through the add-sign
                        // dialog first.
                        if (iFormBpmFLowID != -1) {
                            if (dynamicForm.getBpm_flow_id() == iFormBpmFLowID) {
                                procFormCopy2(true);
                            } else {
                                showAddSignDialog();
                            }
                        }
                    }
                    break;

                case 2004:
                    if (confirmDialog!=null) { confirmDialog.dismiss(); }
                    break;
            }
        }
    };


    // 接收到 Service 傳遞資料後執行工作事項
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ExtendDataPermission".equals(intent.getAction())) {
                // The permission data is only redrawn when the list already has actions, so a
                // broadcast that arrives before anything has loaded does nothing.
                if (getListActionSize() > 0) {
                    showData(signing_detail.NowApiJobStatus.syncDBPermission.name());
                }
            }
        }
    };

    /**
     * Shared click handler for the header bar and the signing buttons. Repeat taps inside the
     * check window are dropped by isClickOverCheckTime.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = new Date().getTime();
            if (!isClickOverCheckTime(now, v.getId())) return;

            // The back button skips the linked-field and calculation checks, so the user can
            // always leave even while a formula is still running.
            if (v.getId()!=R.id.include_head_bar_rlLeft) {
                //判斷是否有啟動欄位連動功能
                if (dynamicData.handleLinkedClick(v) || !dynamicData.isClickAllowed(v)) return;

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicData.isRunObjectCount());
                // Actions are blocked while field formulas are still counting, so nothing is
                // submitted with values that are only partly calculated.
                if (dynamicData.isRunObjectCount()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            hideSoftInputWindow(context, v);

            AppBaseActivity.emChkDynamicReportStatus status;
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft: //返回鍵
                    if (dataChanged) {
                        showEixtConfirmMessage();
                    } else {
                        cancelForm();
                    }
                    break;

                case R.id.include_head_bar_rlRight: //確認鍵
                    // Validation runs with check messages turned off, so no per-field popups
                    // appear, and then the flag is restored. Keep the re-enable call on every path
                    // that turns it off.
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    // Only emTrue and emFalse go on. Any other status, such as a check that could
                    // not finish, ends the action with no message.
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;

                    if (isCalculating) {
                        createMenuDialog();
                    } else {
                        showPreView();
                    }
                    break;

                case R.id.signing_detail_btnCancel: //取消案件鍵
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;

                    // 將表單欄位物件值合併回表單屬性陣列
                    attachList = joinFormAttach(attachList, formAttachMap);
                    cancelDocParam = new ParamCancelDoc();
                    // The cancel request reuses the document id from the loaded detail request and
                    // sends the latest version, likely so the server can detect a stale document.
                    cancelDocParam.setId(docDetailParam.getId());
                    cancelDocParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
                    cancelDocParam.setLatest_version(docDetail.getLatest_version());
                    confirmCancelDoc(cancelDocParam);
                    break;

                case R.id.signing_detail_btnDelete: //刪除案件鍵
                    confirmDeleteDoc(docDetailParam.getId());
                    break;

                case R.id.signing_detail_btnPrev: //前頁鍵
                    // The pager is asked for the page before or after the current one and is not
                    // range-checked here.
                    if (viewPager != null)
                        viewPager.setCurrentItem((viewPager.getCurrentItem() - 1), true);
                    break;

                case R.id.signing_detail_btnNext: //下頁鍵
                    if (viewPager != null)
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
                    break;

                case R.id.signing_detail_btnSignComments: //開啟[簽核備註]
                    // openComments runs off the UI thread. The loading overlay is shown and closed
                    // through runOnUiThread because views may only be touched on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                                }
                            });

                            openComments();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnReject: //退回鍵
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });

                            // 將表單欄位物件值合併回表單屬性陣列
                            attachList = joinFormAttach(attachList, formAttachMap);

                            openReject();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnReply_cc:
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;

                    // 將表單欄位物件值合併回表單屬性陣列
                    attachList = joinFormAttach(attachList, formAttachMap);
                    chooseReplyCc();
                    break;

                case R.id.signing_detail_btnSumitSend: //送出鍵
                case R.id.signing_detail_btnResend:    //重新送出鍵
                case R.id.signing_detail_btnSumitAgree: //送出(同意)
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    // Submitting needs the stricter emTrue status and a form marked finished with
                    // "Y", compared ignoring case. An emFalse status that other actions accept is
                    // rejected here.
                    if (status == AppBaseActivity.emChkDynamicReportStatus.emTrue) {
                        // getIsFinish() is dereferenced directly, so a null finish flag throws
                        // instead of counting as not finished.
                        if (formData.getIsFinish().equalsIgnoreCase("Y")) {
                            new Thread() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                        }
                                    });
                                    // 將表單欄位物件值合併回表單屬性陣列
                                    attachList = joinFormAttach(attachList, formAttachMap);

                                    openSubmitScreen();

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeLoading();
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            String msgString = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                            // A zero-hours result replaces the generic not-finished message.
                            // Otherwise the document type, if any, is added on a new line.
                            if(isHoursZero()) {
                                msgString = getHoursErrMessage();
                            } else if(!AppUtility.isEmptyString(docType)) {
                                msgString += "\n"+docType;
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), msgString, false, AlertDialogHelper.MessageType.alert);

                        }
                    } else {
                        // This branch builds the same message as the unfinished-form branch above,
                        // so change both together.
                        String msgString = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                        if(isHoursZero()) {
                            msgString = getHoursErrMessage();
                        } else if(!AppUtility.isEmptyString(docType)) {
                            msgString += "\n"+docType;
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                msgString,
                                false, AlertDialogHelper.MessageType.alert);
                    }
                    break;

                case R.id.signing_detail_btnWithdraw:
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });

                            // 將表單欄位物件值合併回表單屬性陣列
                            attachList = joinFormAttach(attachList, formAttachMap);

                            openWithdrawScreen();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnRevoke:
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });

                            // 將表單欄位物件值合併回表單屬性陣列
                            attachList = joinFormAttach(attachList, formAttachMap);

                            openRevokeScreen();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;
            }
        }
    };

}
