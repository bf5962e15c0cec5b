package com.zallalio.servicejdc.app.schedule;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import app.dialog.LocationCallback2;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that edits one dynamic job form across ViewPager pages and routes the head-bar and page
 * buttons (cancel, save, delete, page back and forward, preview, send) through one click listener.
 */
public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;

    private ViewPager mViewPager;

    private String strJobSN;
    private DynamicDataObject dynamicDataObject;

    private ItemJobForm itemJobForm;
    private AlertDialogHelper alertDialogHelper;

    private ItemDynamicForm mItemDynamicForm = null;


    boolean isCanAttachFile = true;

    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();

    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();


    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

    public enum ApiJobStatus {
        get_forms, // 取得報表內容
        send_forms,
        calcLeaveHours,
        calcOTHours,
        checkReplyCodes,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none,
    }

    private boolean isDataUpdate = false;
    private boolean isSaveData = false;


    private Context mContext;

    private ItemAppStatus mNumberFieldError;

    private String mTableMinRowsError;

    /**
     * Every button shares this listener, so the repeat-click time check, the focus handling and
     * the loading guard apply to all of them, except that the cancel button skips the focus and
     * loading checks.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener.onClick================== START");
            long currentTime = (new Date()).getTime();

            // A second click on the same view inside the check interval is dropped, so one tap
            // cannot run a save or send twice.
            if (!isClickOverCheckTime(currentTime, v.getId())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener.onClick================== 連續點擊 END");
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener.onClick================== START2");

            // Cancel skips the focus and loading checks so the user can always leave, even while
            // formulas are still calculating.
            if (v.getId() != R.id.include_head_bar_rlLeft) {
                // If this click only resolves a pending field focus, it is consumed and no action
                // runs.
                if (dynamicDataObject.resetPendingFocus(v)) {
                    return;
                }
                if (!dynamicDataObject.claimButtonFocus(v)) {
                    return;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
                // Saving, deleting or sending while formula fields are still recalculating would
                // act on stale values, so the click is refused with a toast.
                if (dynamicDataObject.isLoading()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            hideSoftInputWindow(mContext, v);

            boolean canProcess = false;

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft: // 取消
                    if (isDataUpdate) {
                        showEixtConfirmMessage();
                    } else {
                        cancelForm();
                    }
                    break;
                case R.id.include_head_bar_rlRight: // 儲存

                    // Change checking is switched off while checkFormData validates and turned
                    // back on afterwards, so validation alone does not count as a user edit. Each
                    // button below keeps this off/on pairing.
                    dynamicDataObject.setChangeCheck(false);

                    // Saving accepts incomplete (emFalse) and number-failed (emNumberFail) forms
                    // as well, so a draft can be kept; any other status blocks the save.
                    emChkDynamicReportStatus checkDynamicReportStatus = checkFormData(false, false, false);
                    switch (checkDynamicReportStatus) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            canProcess = true;
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {
                        String checkMessage = FormConditionChecker.getCheckMessage(mItemDynamicForm, itemJobForm.getApp_value(), getResources().getString(R.string.form_send_check_default_msg));

                        // A non-empty condition message only changes the flag passed on; the form
                        // is saved and the screen closed in both branches.
                        if (!isEmptyString(checkMessage)) {

                            // 儲存並離開前檢查是否需要進行簽核流程
                            saveAssignSignFormAndFinish(true);
                        } else {

                            // 儲存並離開前檢查是否需要進行簽核流程
                            saveAssignSignFormAndFinish(false);

                        }


                    } else {
                        // 不處理E Flag 的單子
                        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                            showLostPrimaryData();
                            break;
                        }
                    }
                    break;
                case R.id.report_dynamicpage_ivDelForm: // 刪除
                    dynamicDataObject.setChangeCheck(false);

                    emChkDynamicReportStatus checkDynamicReportStatus2 = checkFormData(false, false, false);
                    // Delete, unlike save and preview, does not accept emNumberFail, so a form
                    // with number-field errors cannot be deleted from here.
                    switch (checkDynamicReportStatus2) {
                        case emTrue:
                        case emFalse:
                            canProcess = true;
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {

                        alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void DialogConfrom() {
                                delSingleWriteForm(itemJobForm);
                            }

                            @Override
                            public void DialogClose(boolean isOk) {

                            }
                        });


                        String strErrorMessage;
                        if (mItemDynamicForm != null && !isEmptyString(mItemDynamicForm.getForm_name())) {
                            strErrorMessage = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, mItemDynamicForm.getForm_name());
                        } else {
                            strErrorMessage = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, "");
                        }
                        alertDialogHelper.showConfirmDialog(mContext.getString(R.string.dlg_DelTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert, "確定", "取消");
                    }

                    break;
                case R.id.report_dynamicpage_btnPrev: // 前頁

                    if (mViewPager != null) {

                        // ViewPager handles an index outside its page range itself, so this step
                        // needs no bounds check.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                    }
                    break;
                case R.id.report_dynamicpage_btnNext:
                    if (mViewPager != null) {

                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }
                    break;
                case R.id.report_dynamicpage_btnPreview:
                    dynamicDataObject.setChangeCheck(false);

                    emChkDynamicReportStatus checkDynamicReportStatus3 = checkFormData(false, false, false);
                    switch (checkDynamicReportStatus3) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            canProcess = true;
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {

                        // The attachments kept per table are merged into the flat lists before the
                        // preview, so the preview shows table attachments too.
                        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);

                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

                        showPreViewDialog();

                    } else {
                        // 不處理E Flag 的單子
                        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                            showLostPrimaryData();
                            break;
                        }
                    }

                    break;

                case R.id.report_dynamicpage_btnSend:

                    // 不允許新增附件時檢查是否有新增附件


                    if (!isCanAttachFile) {
                        if(shouldShowStorageLimitAlert(lstFormAttach, mapTableAttach)){
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                            return;
                        }

                    }

                    dynamicDataObject.setChangeCheck(false);

                    // Only send passes true as the third flag, and only emTrue lets it go on;
                    // incomplete and number-failed forms are both refused.
                    checkDynamicReportStatus3 = checkFormData(false, false, true);
                    switch (checkDynamicReportStatus3) {
                        case emTrue:
                            canProcess = true;
                            break;
                        case emFalse:
                            break;
                        case emNumberFail:
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {

                        // getIsFinish is read without a null check here, so itemJobForm and its
                        // finish flag must be set before send can pass validation.
                        if (itemJobForm.getIsFinish().equalsIgnoreCase("Y")) {

                            // 已完工單
                            String checkMessage = FormConditionChecker.getCheckMessage(mItemDynamicForm, itemJobForm.getApp_value(), getResources().getString(R.string.form_send_check_default_msg));
                            if (!isEmptyString(checkMessage)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), checkMessage, false, AlertDialogHelper.MessageType.alert);
                            } else {
                                // The merge happens just before sending, so table attachments
                                // added since the last preview are included.
                                lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                                lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

                                // The form's modify time is copied onto the job form before the
                                // send, so the record carries the form version it was filled
                                // against.
                                itemJobForm.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
                                ItemAppStatus itemAppStatus = AppUtility.dataprocess.sendJobForm(strJobSN, itemJobForm, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);

                                // A status of "0" means the send succeeded. The pending new-file
                                // lists are then cleared and the data is marked saved and
                                // unchanged, so cancelling afterwards does not ask to confirm.
                                if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                    isSaveData = true;
                                    isDataUpdate = false;
                                    lstNewFile.clear();
                                    lstNewAppFile.clear();
                                    if (mItemDynamicForm.getRequired_assign_agent()) {
                                        setAssignData();
                                    } else {
                                        // The status check starts only when no other API step is
                                        // running. The status is set before the call so a second
                                        // send cannot start it again.
                                        if (nowApiJobStatus == ApiJobStatus.none) {
                                            nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                                            chkSignFormStatus();
                                        }
                                    }
                                } else {
                                    showSendErrorMessage(itemAppStatus);
                                }
                            }
                        } else {

                            // The job is not marked Y (finished), so the send is refused. The
                            // message is chosen in this order: zero hours replaces it, then the
                            // number-field error trace, then the table minimum-rows error, and at
                            // most one detail is added.
                            String strErrorMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);

                            if (isHoursZero()) {
                                strErrorMessage = getHoursErrMessage();
                            } else if (mNumberFieldError != null) {
                                strErrorMessage += "\n" + mNumberFieldError.getErrtrace();
                            } else if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                                strErrorMessage += "\n" + mTableMinRowsError;
                            }

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert);
                        }
                    } else {
                        // 不處理E Flag 的單子
                        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                            showLostPrimaryData();
                            break;
                        }

                        // Same message order as the unfinished-job case above, used when
                        // validation did not return emTrue.
                        String strErrorMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);

                        if (isHoursZero()) {
                            strErrorMessage = getHoursErrMessage();
                        } else if (mNumberFieldError != null) {
                            strErrorMessage += "\n" + mNumberFieldError.getErrtrace();
                        } else if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                            strErrorMessage += "\n" + mTableMinRowsError;
                        }


                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
            }
        }
    };
}
