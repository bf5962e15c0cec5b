package com.zallalio.servicejdc.app.schedule.ctform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_form_product_survey extends AppBaseActivity {

    public static final String TAG;

    private Button btnCountAll;
    private Button btnCounted;
    private Button btnNotCounted;
    private Context mContext;

    private ItemDynamicForm mItemDynamicForm = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<ItemJobFormDefaultValue>();
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private boolean isDataUpdate = false;
    private emFormEditType mEmFormEditType = emFormEditType.job_form;

    private AlertDialogHelper alertDialogHelper;

    private schedule_form_product_survey_Adapter mSchedule_form_product_survey_Adapter;
    private Intent intent;

    // object
    private ItemAppStatus mNumberFieldError;
    private ItemJobForm itemJobForm;
    private String strJobSN, sTableSectionSN;
    private DynamicDataObject dynamicDataObject;

    public enum NowApiJobStatus {
        get_forms, send_forms, getFormDataByReplyID, get_image, syncDB, syncDBPermission, fillPreImage, none
    }

    /**************************** <活動刷新廣播> START *****************************/
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
            if ("ExtendDataPermission".equals(intent.getAction())) {
                showData(NowApiJobStatus.syncDBPermission.name());
            } else if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_JobDataRefresh");
                if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
                    String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_sn()=" + strJobSN);
                    // The job serial is wrapped in the separator on both sides, so one serial
                    // cannot match as part of a longer one in the delimited list of deleted jobs.
                    if (sJobSn.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)) {
                        if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSN) && isSameContext(mContext)) {
                            ((Activity) mContext).setResult(6);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                        }
                        // Once this job is in the deleted list, the receiver stops here whether or
                        // not a dialog was shown, so the form-deleted check below never runs for
                        // the same broadcast.
                        return;
                    }
                }
                if (intent.hasExtra("EXTRA_JOBSN")) {
                    // Only a separator is added in front here. A match therefore needs the extra
                    // value to already carry a separator after this job's serial.
                    String sJobSn_EXTRA_JOBSN = (AppConfig.strDOT + intent.getExtras().getString("EXTRA_JOBSN"));
                    if (sJobSn_EXTRA_JOBSN.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT))
                        if (itemJobForm != null) {
                            // The refreshed job only matters if this particular form was removed
                            // from it. Other changes to the same job leave the open form as it is.
                            if (AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
                                if (isSameContext(mContext)) {
                                    // Cached form data is cleared before the result code is set
                                    // and the warning is shown, so nothing from the deleted form
                                    // stays behind after the screen closes.
                                    clearCacheFormData();
                                    ((Activity) mContext).setResult(131);
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);
                                }
                            }
                        }
                }
            }
        }
    };
    /**************************** </活動刷新廣播> END *******************************/

    /*********************************************** START 按鈕監聽 *****************************************************/

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        // 點擊事件監聽
        public void onClick(final View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener");
            // Clicks on the same view that come too close together are dropped here, so a double
            // tap cannot start two saves or two sends.
            if (isClickOverCheckTime(new Date().getTime(), v.getId())) {
                if (v.getId() == R.id.include_head_bar_rlLeft) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "include_head_bar_rlLeft");
                } else {
                    // Every button except the back bar first has to pass the pending-input and
                    // focus checks. A field whose input is still invalid, or a running formula
                    // calculation, blocks saving, sending and tab switching alike.
                    boolean isInputFail = dynamicDataObject.resetPendingFocus(v);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isInputFail=" + isInputFail);
                    if (isInputFail) {
                        return;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dynamicDataObject.chkCheckExtendFinish(v)=" + dynamicDataObject.claimButtonFocus(v));
                    // The result is logged once and then requested again for the test, so
                    // claimButtonFocus runs twice on each click.
                    if (!dynamicDataObject.claimButtonFocus(v)) {
                        return;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
                    if (dynamicDataObject.isLoading()) {
                        // 正在計算的話
                        showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                        return;
                    }
                }
                hideSoftInputWindow(mContext, v); // 隱藏鍵盤
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        if (isDataUpdate) {
                            showEixtConfirmMessage();
                        } else {
                            cancelForm();
                        }
                        break;
                    case R.id.include_head_bar_rlRight: {
                        boolean dataEnable = false;
                        // Change tracking is turned off during validation, so the check itself
                        // does not count as a user edit, and turned back on right after. Anything
                        // that returns between these two calls would leave it off.
                        dynamicDataObject.setChangeCheck(false);
                        emChkDynamicReportStatus idrsCheckResponse = checkFormData(false, false, true);
                        switch (idrsCheckResponse) {
                            case emTrue:
                            // A save accepts a form that is still incomplete. Only results other
                            // than emTrue or emFalse stop it.
                            case emFalse:
                                dataEnable = true;
                                break;
                            default:
                                break;
                        }
                        dynamicDataObject.setChangeCheck(true);
                        if (dataEnable) {
                            // Per-table attachments and app files are merged into the flat lists
                            // before saving, because the save calls only take the flat lists.
                            lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                            lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                            // by position of the edit type: the first saves the job form, the second the optional form
                            switch (mEmFormEditType.ordinal()) {
                                case 0: {
                                    // save old value
                                    ItemJobForm buf_itemJobForm = ItemJobForm.convStringToItem(ItemJobForm.convItemToString(itemJobForm));
                                    buf_itemJobForm.setDefault_value(lstDefaultValue_old);
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));
                                    // The copy is stamped with the form definition's modify time,
                                    // so the saved record refers to the definition version it was
                                    // filled against.
                                    buf_itemJobForm.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
                                    ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveJobForm(strJobSN, buf_itemJobForm, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
                                    // A status of "0" means success. Any other status goes to the
                                    // error dialog, and the screen is not refreshed.
                                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {//成功
                                        goRefresh(false);
                                    } else {
                                        showSendErrorMessage(itemAppStatus);
                                    }
                                    break;
                                }
                                case 1:
                                    saveJobOptionalForm(false);
                                    break;
                            }
                        } else {
                            if (itemJobForm != null) {
                                // An isFinish value of "E" is reported as missing primary data,
                                // and it takes priority over any number-field error message.
                                if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                                    showLostPrimaryData();
                                    break;
                                }
                            }
                            if (mNumberFieldError != null) {
                                String message = mNumberFieldError.getErrtrace();
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                        break;
                    }
                    case R.id.schedule_form_product_survey_btnGetServerFormData: {
                        dynamicDataObject.setChangeCheck(false);
                        boolean dataEnable = false;
                        // The third argument is false here and true for save and send, so fetching
                        // server data validates with different settings.
                        emChkDynamicReportStatus idrsCheckResponse = checkFormData(false, false, false);
                        switch (idrsCheckResponse) {
                            case emTrue:
                            case emFalse:
                                dataEnable = true;
                                break;
                            default:
                                break;
                        }
                        dynamicDataObject.setChangeCheck(true);
                        if (dataEnable) {
                            showGetServerDataConfirmMessage();
                        } else {
                            if (itemJobForm != null) {
                                if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                                    showLostPrimaryData();
                                    break;
                                }
                            }
                        }
                    }
                    break;
                    case R.id.schedule_form_product_survey_btnSend:
                        // Validation and the send run on a worker thread. Only the loading dialog
                        // is opened and closed through runOnUiThread, and it is closed on every
                        // path through run().
                        new Thread() {
                            @Override
                            public void run() {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //開啟對話盒(圈圈Loading)
                                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                    }
                                });
                                boolean dataEnable = false;
                                dynamicDataObject.setChangeCheck(false);
                                emChkDynamicReportStatus idrsCheckResponse = checkFormData(false, false, true);
                                switch (idrsCheckResponse) {
                                    case emTrue:
                                        // Unlike save, sending accepts only emTrue. A form that is
                                        // merely valid but incomplete (emFalse) is rejected.
                                        dataEnable = true;
                                        break;
                                    default:
                                        break;
                                }
                                dynamicDataObject.setChangeCheck(true);
                                List<ItemFormAttrs> lstItemFormAttrs = mItemDynamicForm.getItemFormAttrs();
                                Map<String, String> mapDynamicObjectOld = new HashMap<String, String>();
                                // This builds a map from attribute id to value for each form
                                // attribute. If two attributes share an id, the later one wins.
                                for (ItemFormAttrs itemFormAttrs : lstItemFormAttrs) {
                                    mapDynamicObjectOld.put(itemFormAttrs.getAttr_id(), itemFormAttrs.getAttr_value());
                                }
                                if (dataEnable) {
                                    // Besides passing validation, the form must also be marked "Y"
                                    // before it is sent. Any other value shows the not-finished
                                    // warning, with the number-field error added when there is
                                    // one.
                                    if (itemJobForm.getIsFinish().equalsIgnoreCase("Y")) {//處理完成
                                        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                                        // Sending uses the optional-form save with true, whatever
                                        // the edit type is. Save uses false for the optional form.
                                        saveJobOptionalForm(true);
                                    } else {
                                        String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                                        if (mNumberFieldError != null) {
                                            message += "\n" + mNumberFieldError.getErrtrace();
                                        }
                                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                                    }
                                } else {
                                    // The "E" state is checked for null here as well, so
                                    // validation failure on an unloaded form falls through to the
                                    // generic warning.
                                    if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                                        showLostPrimaryData();
                                    } else {
                                        String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                                        if (mNumberFieldError != null) {
                                            message += "\n" + mNumberFieldError.getErrtrace();
                                        }
                                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                                    }
                                }
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();//關閉對話盒
                                    }
                                });
                            }
                        }.start();
                        break;
                    case R.id.schedule_form_product_survey_ivScan:
                        // The scanner opens only if the current table section exists and has at
                        // least one row. A missing section or an empty or null row list both show
                        // the same no-data toast.
                        if (mapTableValue != null && mapTableValue.containsKey(sTableSectionSN)) {
                            if (mapTableValue.get(sTableSectionSN).getTb_row() != null
                                    && mapTableValue.get(sTableSectionSN).getTb_row().size() > 0) {
                                showQRcodeScan();
                            } else {
                                showToast(getResources().getString(R.string.msg_schedule_form_product_survey_no_data));
                            }
                        } else {
                            showToast(getResources().getString(R.string.msg_schedule_form_product_survey_no_data));
                        }
                        break;
                    case R.id.schedule_form_product_survey_btnCountAll:
                        // The three tab buttons act as a radio group. The selected tab's button is
                        // disabled and the other two are enabled.
                        btnCountAll.setEnabled(false);
                        btnCounted.setEnabled(true);
                        btnNotCounted.setEnabled(true);
                        if (mSchedule_form_product_survey_Adapter != null) {
                            // Tab indices are 0 for all items, 1 for counted and 2 for not
                            // counted. The adapter may still be null before the data loads, and
                            // then only the buttons change.
                            mSchedule_form_product_survey_Adapter.setTab(0);
                        }
                        break;
                    case R.id.schedule_form_product_survey_btnCounted:
                        btnCountAll.setEnabled(true);
                        btnCounted.setEnabled(false);
                        btnNotCounted.setEnabled(true);
                        if (mSchedule_form_product_survey_Adapter != null) {
                            mSchedule_form_product_survey_Adapter.setTab(1);
                        }
                        break;
                    case R.id.schedule_form_product_survey_btnNotCounted:
                        btnCountAll.setEnabled(true);
                        btnCounted.setEnabled(true);
                        btnNotCounted.setEnabled(false);
                        if (mSchedule_form_product_survey_Adapter != null) {
                            mSchedule_form_product_survey_Adapter.setTab(2);
                        }
                        break;
                }
            }
        }
    };

    /*********************************************** END 按鈕監聽 *****************************************************/
}
