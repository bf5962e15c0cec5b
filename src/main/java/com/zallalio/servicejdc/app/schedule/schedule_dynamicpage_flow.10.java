package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.EditText;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.RelationCustUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 動態表單
 */
public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;



    public enum ApiJobStatus {get_forms, send_forms, calcLeaveHours, calcOTHours, checkReplyCodes, syncDB, syncDBPermission, fillPreImage, none}


    private DynamicDataObject dynamicDataObject; //動態控制項物件

    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();

    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;

    private int iRequestCode, iResultCode;
    private Intent intentResult;


    private AppMain appMain;

    private Context mContext;

    private int iGetPhotoItemRequestCode;


    //RelationCust --------------------------------
    private ItemJobForm itemJobForm;

    //取單據流程/發送
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;

    //執行API
    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;


    private String strFormID;

    //取出圖檔
    private AppAsyncTask.GetImageTask getImageTask;

    private AppAsyncTask appAsyncTask;


    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;


    private boolean isSysRecovery = false;


    private HashMap<String, Integer> mapCalcObject = new HashMap<>();

    /**
     * These ids name form fields that are looked up in mapCalcObject.
     */
    private String sItemLVFieldID_User = "user_id", sItemLVFieldID_S = "st_dttm";
    private String sItemOTFieldID_User = "user_id", sItemOTFieldID_Date = "ot_date";


    //計算時效用
    private String sNowCalcDateTime = "";

    //取員工請/加班數
    private List<ItemDetailsLV> lstLVDetails;
    private List<ItemDetailsOT> lstOTDetails;
    private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;

    public enum EmployeeDataTask {getEmployeeOtDetailsByYM, getEmployeeLeaveDetailsByYear, none}


    private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;



    /**
     * Reads the crash-cache entries saved under TAG. Besides returning the form data, it replaces
     * lstDelFile and lstDelAppFile as a side effect. It returns null when no
     * BUNDLE_FORM_CRASH_CACHE_DATA entry exists, and if an id repeats, the last matching entry
     * wins.
     */
    private ItemAppFormTempData getCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheFormData");
        ItemAppFormTempData item = null;
        List<ItemAppTransation> lst = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);
        for (ItemAppTransation v : lst) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + v.getTid());
            if (v.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) {
                item = ItemAppFormTempData.convStringToItem(v.getTdata());
            } else if (v.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) {
                lstDelFile = AppUtility.convJsonToArrayList(v.getTdata());
            } else if (v.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")) {
                lstDelAppFile = AppUtility.convJsonToArrayList(v.getTdata());
            }
        }
        return item;
    }

    /*
     * 依表單取下請假/加班統計資料
     * */

    private void getEmployeeDetails() {
        // Only one employee-statistics request may run at a time, so this returns unless the state
        // is none. Form ids other than the two attendance forms start nothing and leave the state
        // at none.
        if (nowEmployeeDataTask != EmployeeDataTask.none) {
            return;
        }
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
            nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
            getEmployeeLeaveDetailsByYearTask();
        } else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")) {
            nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
            getGetEmployeeOtDetailsByYMTask();
        }
    }

    //取下請假統計
    private void getEmployeeLeaveDetailsByYearTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sItemID = "", sDateTime = "";
                // Both fields must be on the form to read the user and date from it. Otherwise the
                // logged-in user is used with the current period.
                if (mapCalcObject.containsKey(sItemLVFieldID_User) && mapCalcObject.containsKey(sItemLVFieldID_S)) {
                    // mapCalcObject maps a field id to its index in lstObject, and these fields
                    // are expected to be EditText controls.
                    EditText myEditText_USER_ID = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                    EditText myEditText_St_Dttm = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                    sItemID = myEditText_USER_ID.getText().toString();

                    if (!myEditText_St_Dttm.getText().toString().equalsIgnoreCase("")) {
                        sDateTime = myEditText_St_Dttm.getText().toString();
                    }
                } else {
                    sItemID = appMain.systemSettings.getUserId();
                }
                if (sDateTime.equalsIgnoreCase("")) {
                    sDateTime = DateTimeUtility.getFormatDateTime(new Date(), "Y");
                } else {
                    // Keeps the first four characters of the start date text as the year, so
                    // "YYYY/MM/DD hh:mm" becomes "YYYY". The text must be at least four characters
                    // long or substring throws.
                    sDateTime = sDateTime.substring(0, 4);
                }

                // sNowCalcDateTime holds the period last queried, which is the year for leave or
                // the year-month for overtime. The same period reuses the cached list instead of
                // calling the API again. The LV and OT paths share this one field.
                if (!sNowCalcDateTime.equalsIgnoreCase(sDateTime)) {
                    sNowCalcDateTime = sDateTime;
                    // No request is sent when the user id is empty, but sNowCalcDateTime has
                    // already moved to the new period.
                    if (!sNowCalcDateTime.equalsIgnoreCase("") && !sItemID.equalsIgnoreCase("")) {
                        ParamGetEmployeeLeaveDetailsByYear itemParam = new ParamGetEmployeeLeaveDetailsByYear();
                        itemParam.setEmployee_id(sItemID);
                        itemParam.setData_year(sNowCalcDateTime);

                        //清除舊資料
                        showLeaveStatistics(null, getResources().getString(R.string.src_uti_msgQueryWaiting));
                        // The cached list is dropped before the request is sent, so the branch
                        // below cannot redisplay stale figures for the old period.
                        lstLVDetails = null;
                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeLeaveDetailsByYear);
                        procAttendFormDataTask.execute(ParamGetEmployeeLeaveDetailsByYear.convItemToString(itemParam));
                    }
                } else {
                    if (lstLVDetails != null) {
                        showLeaveStatistics(lstLVDetails, "");
                    }
                }
            }
        });

    }

    private AppUtility.emFileType getFileType(String sServerPath) {
        AppUtility.emFileType mE_FILE_TYPE = AppUtility.emFileType.FT_application;
        if (!isEmptyString(sServerPath)) {
            int iStartIndex = sServerPath.lastIndexOf(".");
            // The extension is taken from the last dot and includes the dot, lowercased, so ".JPG"
            // looks up ".jpg". A dot at index 0, or no dot at all, leaves the type as
            // FT_application.
            if (iStartIndex > 0) {
                mE_FILE_TYPE = AppUtility.emFileType.getFileTypeByCode(sServerPath.substring(iStartIndex).toLowerCase());
            }
        }
        return mE_FILE_TYPE;
    }



    private void getFormsData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The job state is set and recorded before the task starts, so the result handler
                // can tell which API replied.
                nowApiJobStatus = ApiJobStatus.get_forms;
                addListAction(nowApiJobStatus.name());
                procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetFlowForm);

                // Sends the locally stored modify time for this form along with the request.
                String sSyncDttm = AppUtility.baseDBHelper.getFlowFormModifyDttm(strFormID);


                ParamGetFlowForm itemParam = new ParamGetFlowForm();
                itemParam.setForm_id(strFormID);
                itemParam.setModify_dttm(sSyncDttm);
                procFlowFormDataTask.execute(ParamGetFlowForm.convItemToString(itemParam));

            }
        });

    }

    //取下加班統計
    private void getGetEmployeeOtDetailsByYMTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sUserId = "", sDateTime = "";
                if (mapCalcObject.containsKey(sItemOTFieldID_User) && mapCalcObject.containsKey(sItemOTFieldID_Date)) {
                    EditText myEditText_USER_ID = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                    EditText myEditText_OT_Date = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                    sUserId = myEditText_USER_ID.getText().toString();
                    if (!myEditText_OT_Date.getText().toString().equalsIgnoreCase("")) {
                        sDateTime = myEditText_OT_Date.getText().toString();
                    }
                } else {
                    sUserId = appMain.systemSettings.getUserId();
                }
                if (sDateTime.equalsIgnoreCase("")) {
                    sDateTime = DateTimeUtility.getFormatDateTime(new Date(), "YM");
                } else {
                    // Keeps the first seven characters of the overtime date as the year-month, so
                    // "YYYY/MM/DD" becomes "YYYY/MM". The text must be at least seven characters
                    // long.
                    sDateTime = sDateTime.substring(0, 7);
                }
                if (!sNowCalcDateTime.equalsIgnoreCase(sDateTime)) {
                    sNowCalcDateTime = sDateTime;
                    if (!sNowCalcDateTime.equalsIgnoreCase("") && !sUserId.equalsIgnoreCase("")) {
                        ParamGetEmployeeOtDetailsByYM itemParam = new ParamGetEmployeeOtDetailsByYM();
                        itemParam.setEmployee_id(sUserId);
                        itemParam.setData_ym(sNowCalcDateTime);

                        //清除舊資料
                        showOTStatistics(null, getResources().getString(R.string.src_uti_msgQueryWaiting));
                        lstOTDetails = null;

                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeOtDetailsByYM);
                        procAttendFormDataTask.execute(ParamGetEmployeeOtDetailsByYM.convItemToString(itemParam));
                    }
                } else {
                    if (lstOTDetails != null) {
                        showOTStatistics(lstOTDetails, "");
                    }
                }
            }
        });

    }

    //取錯誤訊息
    private String getHoursErrMessage() {
        // Defaults to the overtime message, and only the leave form switches to the leave message.
        String sHoursErrMessage = getResources().getString(R.string.report_JDCAttendanceOT_Hours_zero);
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
            sHoursErrMessage = getResources().getString(R.string.report_JDCAttendanceLV_Hours_zero);
        }
        return sHoursErrMessage;
    }

    private void getImage(final String sImgUrl, final String sFilePathName, final String sFileIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces getImageTask, so only the latest download task is kept.
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(sImgUrl, sFilePathName, sFileIndex);
            }
        });
    }

    private String getLeaveStatistics(List<ItemDetailsLV> lst) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics");
        String sData = "";
        Map<String, Integer> lstFormData = new HashMap<>();

        for (int a = 0; a < lst.size(); a++) {
            String sLeaveType = lst.get(a).getLeave_type();
            if (sLeaveType != null) {
                // Sums hours per leave type and skips entries with a null type. For example, two
                // "annual" entries of 4 and 8 hours give "annual-12" followed by the hour unit.
                int sCountData = lst.get(a).getLeave_hours() + (lstFormData.containsKey(sLeaveType) ? lstFormData.get(sLeaveType) : 0);
                lstFormData.put(sLeaveType, sCountData);
            }
        }
        // Entries are joined with a full-width semicolon. HashMap gives no fixed order, so the
        // order of types can vary between calls.
        for (String key : lstFormData.keySet()) {
            sData += (sData.equalsIgnoreCase("") ? "" : "；") + key + "-" + String.valueOf(lstFormData.get(key)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);
        return sData;
    }

    /**
     * Converts dp to pixels by screen density. For example, 10 dp at density 2.0 gives 20 px,
     * truncated to an int. mContext must be an Activity.
     */
    private int getLength(int i) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // convert the dp to physical pixel
        int length = (int) (i * dm.density);
        return length;
    }

    private String getOTStatistics(List<ItemDetailsOT> lst) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getOTStatistics");
        String sData = "";
        Map<String, Integer> lstFormData = new HashMap<>();

        for (int a = 0; a < lst.size(); a++) {
            String sCodeType = lst.get(a).getOt_type();
            if (sCodeType != null) {
                // Same per-type summing as the leave statistics, keyed by overtime type.
                int sCountData = lst.get(a).getOt_hours() + (lstFormData.containsKey(sCodeType) ? lstFormData.get(sCodeType) : 0);
                lstFormData.put(sCodeType, sCountData);
            }
        }
        for (String key : lstFormData.keySet()) {
            sData += (sData.equalsIgnoreCase("") ? "" : "；") + key + "-" + String.valueOf(lstFormData.get(key)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);
        return sData;
    }

    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        // Names have one-second resolution, so two photos taken within the same second get the
        // same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    private void getPreFillByServer() {
        boolean isAttachDownloadFinish = true;
        int iAttachDownload = 0;
        //判斷附件是否還有尚未下載
        ItemFormAttach mItemFormAttach = null;
        // Counts attachments until the first one not marked "Y". iAttachDownload is the number
        // seen before that point in map iteration order, and mItemFormAttach is left on the
        // pending attachment. An empty map counts as finished.
        for (HashMap.Entry<String, ItemFormAttach> entry : mapFormAttach_FromServer_PreFill.entrySet()) {
            mItemFormAttach = entry.getValue();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getApp_is_download() = " + mItemFormAttach.getApp_is_download());
            if (!mItemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
                isAttachDownloadFinish = false;
                //尚有附件未下載
                break;
            }
            iAttachDownload++;
        }

        // Filling starts only when every server attachment is downloaded. Otherwise the pending
        // attachment is passed on for handling.
        if (isAttachDownloadFinish) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.mapFormAttach_FromServer_PreFill.size = " + mapFormAttach_FromServer_PreFill.size());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isAttachDownloadFinish = " + isAttachDownloadFinish);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isImageDownloadFinish = " + isAttachDownloadFinish);
            //成功
            showData(schedule_note_dynamicpage.NowApiJobStatus.fillPreImage.name());
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.notReadyAttachProcessForPreFillImage()");
            notReadyAttachProcessForPreFillImage(isAttachDownloadFinish, iAttachDownload, mItemFormAttach);
        }
    }

    //------------------------- private ------------------------------------

    private String getRelationCustcodeForFlowSend() {
        // With no job form there is no related customer, so an empty code is returned.
        if (itemJobForm == null) {
            return "";
        }
        ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(itemJobForm.getForm_id(), false);
        String sCustCode = "";
        // The customer code from the job record is used only when the form has a job serial
        // number. The same condition is passed on as the last argument.
        if (!isEmptyString(itemJobForm.getJob_sn())) {

            ItemJobsInfo mItemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());
            if (mItemJobsInfo != null) {
                sCustCode = RelationCustUtility.convCustCode(mItemJobsInfo.getCust_code());
            }
        }
        return RelationCustUtility.getRelationCustcode(itemDynamicForm
                , itemJobForm.getApp_value()
                , itemJobForm.getDefault_value()
                , itemJobForm.getRelation_custcode()
                , sCustCode, !isEmptyString(itemJobForm.getJob_sn()));


    }

    private int getWidthbyScreen(float i, int j) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Takes the screen width minus a margin given in dp, then scales it by the fraction i. For
        // example, 1080 px minus 10 dp at density 2.0 gives 1060, and 0.5 of that is 530 px.
        int length = (int) ((dm.widthPixels - getLength(j)) * i);
        return length;
    }

    private void initData() {
        // After a system recovery, a photo taken before the restart is applied first. The form is
        // then redrawn from restored state. A pending activity result is delivered only once the
        // table has finished loading. A fresh start fetches the form definition instead.
        if (isSysRecovery) {
            if (alreadyLaunchCamera) {
                if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null) {
                    putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                }
            }
            showData(null);
            if (!dynamicDataObject.isTableLoading()) {
                setResultData(iRequestCode, iResultCode, intentResult);
            }
        } else {
            getFormsData();
        }


        // Runs on both paths, after the recovery or fetch has been started.
        clearSystemReleaseCache();
    }


}
