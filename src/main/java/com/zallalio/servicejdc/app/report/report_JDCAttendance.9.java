package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import launcher.PickLauncher;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {
    public static final String TAG;

    private AppMain appMain;

    private Intent intentResult;
    private int iResultCode, iRequestCode;
    private int intFlowID;
    private TextView tvNew;

    private boolean isFormCopy;
    private List<ItemJobFormValue> lstCopySource;

    // visit WS
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.ProcFlowFormDataTask   procFlowFormDataTask;

    private AppAsyncTask.GetOneFormTask getOneFormTask;

    private Bundle bundle;
    private DynamicDataObject dynamicDataObject;
    public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;
    private Context mContext;
    // 照片
    private ImageFileUtility imageFileUtility;
    boolean isCanAttachFile = true;

    private int iGetPhotoItemRequestCode;

    // 參數
    private String strJobSN;
    private String strFormID,strFormSN,strFormtype;
    private String strReplyCode;
    private boolean isFlow = false;

    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;

    private AppAsyncTask.GetImageTask getImageTask;


    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;

    // System Recovery物件
    private boolean isSysRecovery = false;

    private boolean isNew = false;

    public enum ApiJobStatus {
        get_forms,
        send_forms,
        calcLeaveHours,         //計算請假時數
        calcOTHours,            //計算加班時數
        checkReplyCodes,
        syncDB,
        syncDBPermission,
        none
    }

    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

    private HashMap<String,Integer> mapCalcObject = new HashMap<>();
    private String sItemLVFieldID_User = "user_id";
    private String sItemLVFieldID_S = "st_dttm";
    private String sItemLVFieldID_Hours = "leave_hours";
    private String sItemOTFieldID_User = "user_id";
    private String sItemOTFieldID_Date = "ot_date";
    private String sItemOTFieldID_Hours = "ot_hours";

    private List<ItemDetailsLV> lstLVDetails;
    private List<ItemDetailsOT> lstOTDetails;

    private boolean isNewFlag = false;

    /**
     * Returns the type for the extension, lower-cased and including the dot, e.g. "IMG.JPG" is
     * looked up as ".jpg". Names with no dot, or whose only dot is the first character, stay
     * FT_application.
     */
    private AppUtility.emFileType getFileType(String filePathName) {
        AppUtility.emFileType emFileType = AppUtility.emFileType.FT_application;

        //取得檔案副檔名
        if (!isEmptyString(filePathName)) {
            int iPos = filePathName.lastIndexOf(".");
            if (iPos > 0) {
                String sSuffix = filePathName.substring(iPos);
                sSuffix = sSuffix.toLowerCase();
                emFileType = AppUtility.emFileType.getFileTypeByCode(sSuffix);
            }
        }

        return emFileType;
    }

    private void getFormsData(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status is set before the task starts, so the response handler can tell which
                // request is being answered.
                nowApiJobStatus = ApiJobStatus.get_forms;
                addListAction(nowApiJobStatus.name());

                // Both branches send the locally stored modify time with the form id, for the
                // server to compare.
                if (intFlowID == -1) {
                    getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
                    String sModifyDateTime = AppUtility.baseDBHelper.getFormModifyDateTime(strFormID);
                    getOneFormTask.execute(strFormID, sModifyDateTime);
                }else{
                    procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetFlowForm);
                    String sModifyDateTime = AppUtility.baseDBHelper.getFormModifyDateTime(strFormID);
                    ParamGetFlowForm paramGetFlowForm = new ParamGetFlowForm();
                    paramGetFlowForm.setForm_id(strFormID);
                    paramGetFlowForm.setModify_dttm(sModifyDateTime);
                    procFlowFormDataTask.execute(ParamGetFlowForm.convItemToString(paramGetFlowForm));
                }
            }
        });
    }

    private String sNowCalcDateTime = "";

    private void getEmployeeLeaveDetailsByYearTask(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leave and overtime lookups share sNowCalcDateTime, so the key stored here is a
                // year and the one stored by the overtime lookup is a year-month. Switching
                // between them always counts as a new period.
                String sUser = "";
                String sS_dttm = "";
                if(mapCalcObject.containsKey(sItemLVFieldID_User) && mapCalcObject.containsKey(sItemLVFieldID_S)){
                    EditText etUser = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                    EditText etS_dttm = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();

                    sUser = etUser.getText().toString();
                    if(!etS_dttm.getText().toString().equalsIgnoreCase("")){
                        sS_dttm = etS_dttm.getText().toString();
                    }
                }else{
                    sUser = appMain.systemSettings.getUserId();
                }

                String sTempdate_year = sS_dttm;
                if(sTempdate_year.equalsIgnoreCase("")){
                    sTempdate_year = DateTimeUtility.formatDate(new Date(), "Y");
                }else{
                    // A non-empty start date must have at least four characters, or substring
                    // throws. The first four are taken as the year, e.g. "2023-05-10 09:00" gives
                    // "2023".
                    sTempdate_year = sTempdate_year.substring(0,4);
                }
                // If the period matches the last request, no new request is sent. Cached details
                // are shown only when they have arrived; while lstLVDetails is still null (request
                // in flight), nothing happens.
                if(sNowCalcDateTime.equalsIgnoreCase(sTempdate_year)) {
                    if(lstLVDetails != null) {
                        showLeaveStatistics(lstLVDetails,"");
                        return;
                    }
                }else{
                    sNowCalcDateTime = sTempdate_year;

                    // No request is made without both a year and a user id, but the period is
                    // already recorded above. A later call with the same period will then do
                    // nothing until the key changes.
                    if(!sTempdate_year.equalsIgnoreCase("") && !sUser.equalsIgnoreCase("")) {
                        ParamGetEmployeeLeaveDetailsByYear paramGetEmployeeLeaveDetailsByYear = new ParamGetEmployeeLeaveDetailsByYear();
                        paramGetEmployeeLeaveDetailsByYear.setEmployee_id(sUser);
                        paramGetEmployeeLeaveDetailsByYear.setData_year(sTempdate_year);

                        showLeaveStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
                        // The old list is cleared so that a repeat call before the response comes
                        // back does not show the previous period's figures.
                        lstLVDetails = null;

                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeLeaveDetailsByYear);
                        procAttendFormDataTask.execute(ParamGetEmployeeLeaveDetailsByYear.convItemToString(paramGetEmployeeLeaveDetailsByYear));
                    }
                }
            }
        });
    }

    private void getGetEmployeeOtDetailsByYMTask(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sUser = "";
                String sS_dttm = "";
                if(mapCalcObject.containsKey(sItemOTFieldID_User) && mapCalcObject.containsKey(sItemOTFieldID_Date)){
                    EditText etUser = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                    EditText etS_dttm = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();

                    sUser = etUser.getText().toString();
                    if(!etS_dttm.getText().toString().equalsIgnoreCase("")){
                        sS_dttm = etS_dttm.getText().toString();
                    }
                }else{
                    sUser = appMain.systemSettings.getUserId();
                }

                String sTempdate_year = sS_dttm;
                if(sTempdate_year.equalsIgnoreCase("")){
                    sTempdate_year = DateTimeUtility.formatDate(new Date(), "YM");
                }else{
                    // A non-empty overtime date must have at least seven characters. The first
                    // seven are taken as year-month, e.g. "2023-05-10" gives "2023-05".
                    sTempdate_year = sTempdate_year.substring(0,7);
                }
                // Same caching rule as the leave lookup: a matching year-month sends no new
                // request, and shows data only once lstOTDetails is filled.
                if(sNowCalcDateTime.equalsIgnoreCase(sTempdate_year)) {
                    if(lstOTDetails != null) {
                        showOTStatistics(lstOTDetails, "");
                        return;
                    }
                }else{
                    sNowCalcDateTime = sTempdate_year;

                    if(!sTempdate_year.equalsIgnoreCase("") && !sUser.equalsIgnoreCase("")) {
                        ParamGetEmployeeOtDetailsByYM paramGetEmployeeOtDetailsByYM = new ParamGetEmployeeOtDetailsByYM();
                        paramGetEmployeeOtDetailsByYM.setEmployee_id(sUser);
                        paramGetEmployeeOtDetailsByYM.setData_ym(sTempdate_year);

                        showOTStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
                        // Cleared so a response for this year-month is the only data shown after
                        // it arrives.
                        lstOTDetails = null;

                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeOtDetailsByYM);
                        procAttendFormDataTask.execute(ParamGetEmployeeOtDetailsByYM.convItemToString(paramGetEmployeeOtDetailsByYM));
                    }
                }
            }
        });
    }

    private String getHoursErrMessage(){
        // Every form id other than the leave form gets the overtime message.
        if(strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
            return getResources().getString(R.string.report_JDCAttendanceLV_Hours_zero);
        }else{
            return getResources().getString(R.string.report_JDCAttendanceOT_Hours_zero);
        }
    }

    private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(strUrlImage, strFilePathName, strIndex);
            }
        });
    }

    /**
     * Sums hours per leave type and skips entries whose type is null. For example, A 4, A 4 and B
     * 8 give A-8 and B-8, each followed by the hour label. Parts are joined with a full-width
     * semicolon. The order follows HashMap keys, not the input list.
     */
    private String getLeaveStatistics(List<ItemDetailsLV> itemList){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics");

        Map<String , Integer> mapStatistics = new HashMap<>();

        for(int i=0;i<itemList.size();i++){
            String sType = itemList.get(i).getLeave_type();
            if(sType != null) {
                int iValue = 0;
                if(mapStatistics.containsKey(sType)){
                    iValue = mapStatistics.get(sType);
                }
                iValue += (itemList.get(i).getLeave_hours());
                mapStatistics.put(sType,iValue);
            }
        }

        String sData = "";
        for(String item:mapStatistics.keySet()){
            sData += (sData.equalsIgnoreCase("")?"":"；") + item + "-" + String.valueOf(mapStatistics.get(item)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);

        return sData;
    }

    // dp 轉 px
    private int getLength(int iDp){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Truncates toward zero, e.g. 16dp at density 2.0 is 32px; at density 1.5, 3dp is 4px.
        return (int) (iDp * metrics.density);
    }

    /**
     * Same summing and joining as the leave statistics, keyed by overtime type.
     */
    private String getOTStatistics(List<ItemDetailsOT> itemList){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getOTStatistics");

        Map<String , Integer> mapStatistics = new HashMap<>();

        for(int i=0;i<itemList.size();i++){
            String sType = itemList.get(i).getOt_type();
            if(sType != null) {
                int iValue = 0;
                if(mapStatistics.containsKey(sType)){
                    iValue = mapStatistics.get(sType);
                }
                iValue += (itemList.get(i).getOt_hours());
                mapStatistics.put(sType,iValue);
            }
        }

        String sData = "";
        for(String item:mapStatistics.keySet()){
            sData += (sData.equalsIgnoreCase("")?"":"；") + item + "-" + String.valueOf(mapStatistics.get(item)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }

        // The trace label reads getLeaveStatistics even though this is the overtime summary.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);

        return sData;
    }

    private String getPhotoFileName(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        // Names have one-second resolution, so two photos taken within the same second get the
        // same file name.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date) + ".jpg";
    }

    private void getTransferData(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData");

        // Every entry is scanned; if several carry copy data, the last one wins and sets
        // isFormCopy.
        for(ItemAppTransation item : (List<ItemAppTransation>) appMain.getTransationList(TAG, false, iActivityLevel)){
            if(item.getTid().equalsIgnoreCase("BUNDLE_CopyFormData")){
                lstCopySource = ItemJobFormValue.convStringToList(item.getTdata());
                isFormCopy = true;
            }
        }

        // lstCopySource is still null here when no copy entry was passed.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData().lstCopySource=" + ItemJobFormValue.convListToString(lstCopySource));
    }

    // 依螢幕寬度扣除邊距後按比例計算寬度
    private int getWidthbyScreen(float fRate, int iMarginDp){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080px-wide screen, a 16dp margin at density 2.0 and rate 0.5 give (1080 -
        // 32) * 0.5 = 524px.
        return (int) ((metrics.widthPixels - getLength(iMarginDp)) * fRate);
    }

    private void initData(){
        if(isNew){
            tvNew.setVisibility(View.VISIBLE);
        }else{
            tvNew.setVisibility(View.GONE);
        }

        if(isSysRecovery){
            // 系統回收後重建：補回拍照結果與畫面資料
            if(alreadyLaunchCamera){
                if(sGetPhotoItemPath != null || sGetPhotoItemPathArray != null){
                    putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                }
            }
            showData(null);
            // A pending activity result is replayed only if the dynamic data object has not
            // handled it already, so it is not applied twice.
            if(!dynamicDataObject.isResultHandled()){
                setResultData(iRequestCode, iResultCode, intentResult);
            }
        }else{
            // Only a fresh start fetches the form from the server; a rebuilt screen reuses its
            // restored data.
            getFormsData();
        }

        // The recovery cache is cleared after either path, so a second rebuild cannot replay the
        // same data.
        clearSystemReleaseCache();
    }

    private void initItem(){
        // After a rebuild, the ids and flags come from restored state, and the bundle is not read
        // again.
        if(!isSysRecovery){
            if(bundle != null){
                if(bundle.containsKey("BUNDLE_FORMID")){
                    strFormID = bundle.getString("BUNDLE_FORMID");
                }else{
                    strFormID = "";
                }
                if(bundle.containsKey("BUNDLE_INT_FLOWID")){
                    intFlowID = bundle.getInt("BUNDLE_INT_FLOWID");
                }else{
                    intFlowID = -1;
                }
                // -1 is the marker for no flow; any other id, including 0, selects the flow form
                // request in getFormsData.
                if(intFlowID != -1){
                    isFlow = true;
                }
                if(bundle.containsKey("BUNDLE_FORM_TYPE")){
                    strFormtype = bundle.getString("BUNDLE_FORM_TYPE");
                }else{
                    strFormtype = report_list.FormType.normal.getCode();
                }
                if(bundle.containsKey("BUNDLE_JOBSN")){
                    strJobSN = bundle.getString("BUNDLE_JOBSN");
                }else{
                    strJobSN = "";
                }
                if(bundle.containsKey("BUNDLE_FORMSN")){
                    strFormSN = bundle.getString("BUNDLE_FORMSN");
                }else{
                    // A new form with no serial number given gets a random UUID, which is also
                    // used as the reply code below.
                    strFormSN = UUID.randomUUID().toString();
                }
                if(bundle.containsKey("BUNDLE_IS_NEW")){
                    isNew = bundle.getBoolean("BUNDLE_IS_NEW");
                }else{
                    isNew = false;
                }
                // isNewFlag keeps the value passed in, separate from isNew.
                isNewFlag = isNew;
            }else{
                strFormID = "";
                strFormSN = UUID.randomUUID().toString();
                strJobSN = "";
                strFormtype = report_list.FormType.normal.getCode();
            }
        }

        getTransferData();

        strReplyCode = strFormSN;

        dynamicDataObject = new DynamicDataObject(this, strJobSN);
        dynamicDataObject.setCustAuthAll(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setFormID(strFormID);
        // The listener is kept in a static field, so it points at the most recently created
        // instance.
        dynamicDataObjectListener = mDynamicDataObjectListener;
        dynamicDataObject.setOfflineDBObject(AppUtility.offlineDBObject);

        isCanAttachFile = getCanAttachFileFlag();
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFormID = " + strFormID);
    }

    private boolean isBatchHasCrashCache(){
        // The first matching entry decides the result; with no cache or no such entry the answer
        // is false.
        List lstCache = appMain.getCacheDataList(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
        if(lstCache != null && lstCache.size() > 0){
            for(ItemAppTransation item : (List<ItemAppTransation>) lstCache){
                if(item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")){
                    return Boolean.parseBoolean(item.getTdata());
                }
            }
        }
        return false;
    }

    // 時數欄位為空、無法解析或不大於0時視為0
    private boolean isHoursZero(){
        try {
            String sHours;
            if(strFormID.equalsIgnoreCase("JDCAttendanceLV")){
                sHours = ((EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours).intValue()).getObject()).getText().toString();
            }else{
                sHours = ((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours).intValue()).getObject()).getText().toString();
            }
            // Only a strictly positive number counts as filled; "0" and "-1" both return true.
            if(!isEmptyString(sHours) && Float.valueOf(sHours) > 0.0F){
                return false;
            }
        }catch (Exception e){
        }
        return true;
    }

    // 暫時關閉簽名檢查來檢核表單是否已填寫完成
    private boolean isWriteFinishWithoutSign(){
        boolean isFinish = false;
        // Signature checking is turned off only for this check. Afterwards it is always set back
        // to true, not to any earlier value.
        dynamicDataObject.setCheckSign(false);
        AppBaseActivity.emChkDynamicReportStatus status = checkFormData(false, true, true);
        switch (status) {
            case emTrue:
                isFinish = true;
                break;
            default:
                break;
        }
        dynamicDataObject.setCheckSign(true);
        return isFinish;
    }

    private void launchGallery(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
        try {
            // Opens the media picker for a single item.
            new PickMediaPickerCore(new PickLauncher(this), PickMediaPickerCore.PickMode.SINGLE, 1).launch();
        }catch (ActivityNotFoundException e){
            // When no app can handle the picker, the user gets a toast instead of a crash.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), 80);
        }
    }
}
