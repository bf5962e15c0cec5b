package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.report.report_attend_datalist;
import com.zallalio.servicejdc.app.report.report_dynamicpage_pdf_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.dialog.LocationCallback2;

import attach.AttachItemHost;

public class schedule_dynamicpage_flow extends AppBaseActivity implements
        LocationCallback2, AttachItemHost {

    public static final String TAG;
    private Context mContext;
    private AppMain appMain;
    private Bundle bundle;
    private Intent intent;

    private String strFormID;

    private String strJobSN;

    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>() ;
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();

    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();

    private ItemJobForm itemJobForm;
    private DynamicDataObject dynamicDataObject;
    private HashMap<String, String>  mapAttrWMSrc = new HashMap<String, String>();


    private boolean isFromCamera= true;
    private boolean isGetInfoByEXIF = false; //是否要解EXIF浮水印資料
    private boolean noLocationPermisson=false; //是否沒有取得定位權限
    private boolean isHasLocation = false; //是否打開GPS


    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle =
            MDSLocationService.GPSInfoType.Coordinate;
    private boolean isBaiduMap			= false;
    private boolean isHasGooglePlayService 		= false;  //本機有安裝 GooglePlayService
    private boolean isLaunchCamera = false; //確認是否開啟相機
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD =
            MDSLocationService.GPSInfoType.Coordinate;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private AlertDialogHelper alertDialogHelper;
    private String sNowCalcDateTime = "";

    private LinearLayout llLeave;
    private TableRow trLeave;
    private TextView tvLeaveTitle;
    private TextView tvLeaveValue;
    private ImageView ivLeaveDetail;

    private Dialog alertdig; //防止雙擊出現兩個dialog

    private void showMediaTypeSelect(final Context aContext,
                                     ItemAppFile itemAppFile) {
        // The media type list is built once and reused, so each item's show data keeps the file id
        // of the first file it was built for.
        if ((lstDataListItem_MediaType == null || lstDataListItem_MediaType.size()==0)  ) {

            for (AppUtility.emMediaType item : AppUtility.emMediaType.values()) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(item.getCode());

                itemListData.setSubject( getResources().getString(item.getTypeName()));
                itemListData.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //防止雙點出現兩個Dialog
                if (alertdig != null &&alertdig.isShowing()) {
                    return;
                }
                String sTitle = "";
                alertdig = new DialogFactory()
                                .createListDialogGravity(aContext, sTitle,
                                        lstDataListItem_MediaType, handler_MediaType, false,
                                        true,Gravity.CENTER);
                alertdig.show();
            }
        });

    }

    private void showOTStatistics(final List<ItemDetailsOT> lstDetailsOT, final String sDefaultMessage) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showOTStatistics");

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isHasData = true;
                String sOTData = "";
                tvLeaveTitle.setText(getResources()
                        .getString( R.string.report_JDCAttendanceOT_Title,sNowCalcDateTime));

                // A non-empty default message takes precedence over the list and always disables
                // the detail row.
                if (isEmptyString(sDefaultMessage)) {
                    if (lstDetailsOT == null) {
                        isHasData = false;
                        sOTData = getResources()
                                .getString( R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                    } else {
                        sOTData = getOTStatistics(lstDetailsOT);
                        // A non-null list that yields empty text is treated the same as no data.
                        if (isEmptyString(sOTData) ) {
                            isHasData = false;
                            sOTData = getResources()
                                    .getString( R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                        }
                    }
                } else {
                    isHasData = false;
                    sOTData = sDefaultMessage;
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "showOTStatistics.sOTData=" + sOTData);

                tvLeaveValue.setText(sOTData);
                if (isHasData) {

                    // The row's tag carries the serialized list; the click handler only opens
                    // details when this tag is non-empty.
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsOT
                            .convListToString(lstDetailsOT));

                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                } else {
                    ivLeaveDetail.setVisibility(View.INVISIBLE);
                    trLeave.setEnabled(false);
                }
            }

        });

    }

    private void showPDFPreViewByPattern() {
        // A null attribute list is passed when the form is not loaded yet.
        ExportPatternDialog.showExportPatternDialog(mContext, mItemDynamicForm!=null ? mItemDynamicForm.getItemFormAttrs(): null, new ExportPatternDialog.SelectionListener() {
            @Override
            public void onSelected(String pattern) {
                showPDFPreView(pattern);
            }
        });
    }

    private void showPDFPreView(String sPattern) {
        // The PDF preview needs the network; the check runs before the form is checked so the
        // offline message shows first.
        if (chkNetStatus()) {
            if (itemJobForm != null) {
                // Cached data for the next level is cleared before new transaction data is saved
                // so the preview never reads stale values.
                appMain.removeCacheDataByType(
                        report_dynamicpage_pdf_preview.TAG, false, iActivityLevelNext);
                Intent intent = new Intent();
                List transactionDataList = new ArrayList<>();

                String sFormDataForSend = ItemJobFormValue
                        .convListToString(itemJobForm.getApp_value());
                transactionDataList.add(appMain.createTransaction(
                        "BUNDLE_FormDataForSend", sFormDataForSend));
                transactionDataList.add(appMain.createTransaction(
                        "BUNDLE_FormImageData", ItemFormAttach
                                .convListToString(lstFormAttach)));

                appMain.saveTransactionData(
                        report_dynamicpage_pdf_preview.TAG,
                        transactionDataList, false, iActivityLevelNext);

                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_PatternID", sPattern);
                bundle.putString("BUNDLE_FormID", itemJobForm.getForm_id());
                bundle.putString("BUNDLE_Image_Action", AppConfig.ImgActionType.img_dynamic_report.name());
                bundle.putString("BUNDLE_Image_Folder", strJobSN);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                intent.putExtras(bundle);

                intent.setClass(mContext, report_dynamicpage_pdf_preview.class);
                // Request code 126 identifies the PDF preview result; 170, 123 and 124 are used
                // for the app preview, signature and attendance details.
                startActivityForResult(intent, 126);

            } else {
                String sTitle = mContext.getResources().getString(
                        R.string.dlg_ErrorTitle);

                String sMessage = mContext.getResources().getString(
                        R.string.form_data_exption);
                alertDialogHelper.showMessageDialog(sTitle, sMessage, false, AlertDialogHelper.MessageType.alert);
            }
        } else {
            String sTitle = mContext.getResources().getString(
                    R.string.dlg_ErrorTitle);
            String sMessage = mContext
                    .getResources()
                    .getString(
                            R.string.http_netNotConnect_sign);
            alertDialogHelper.showMessageDialog(sTitle, sMessage, false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void showPreView() {

        Intent intent = new Intent();

        appMain.removeCacheDataByType(
                schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);

        List transactionDataList = new ArrayList<>();


        transactionDataList.add(appMain.createTransaction("BUNDLE_FORM",
                ItemDynamicForm.convItemToString(mItemDynamicForm)));
        transactionDataList.add(appMain.createTransaction("BUNDLE_JobForm",
                ItemJobForm.convItemToString(itemJobForm)));
        transactionDataList.add(appMain.createTransaction("BUNDLE_FormImageData",
                ItemFormAttach.convListToString(lstFormAttach)));
        transactionDataList.add(appMain.createTransaction("BUNDLE_ItemAppFile",
                ItemAppFile.convListToString(lstItemAppFile)));


        appMain.saveTransactionData(schedule_note_dynamicpage_preview.TAG,
                transactionDataList,false,iActivityLevelNext);


        Bundle bundle = new Bundle();

        bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);

        intent.putExtras(bundle);


        intent.setClass(schedule_dynamicpage_flow.this,
                schedule_note_dynamicpage_preview.class);

        // 切換頁面並傳遞參數
        startActivityForResult(intent, 170);
    }

    private void showPreViewDialog(){
        //判斷是否有試試預覽的功能
        if (!isUserPermissionEnable(ItemPermission.PermissionKey.form_allow_pdf_preview)
                || (mItemDynamicForm.getItemFormAttrs()) == null){
            showPreView();
        }else {

            boolean isFlagSetup = false;

            for (ItemFormAttrs itemFormAttrs : mItemDynamicForm.getItemFormAttrs()) {
                if (isStringEqualsIgnoreCase(itemFormAttrs.getAttr_id(), DynamicDataObject.FormAttrs.pdf_pattern.getCode())) {
                    if (isStringEqualsIgnoreCase(itemFormAttrs.getAttr_value(), "Y")) {
                        isFlagSetup = true;
                    }
                    // Only the first pdf_pattern attribute counts, whatever its value.
                    break;
                }
            }
            if (!isFlagSetup) {
                showPreView();
                return;
            }

            String sTitle = getResources().getString(
                    R.string.report_form_preview);

            String sMsg_preview =
                    getResources().getString(
                            R.string.report_form_preview_param_app);
            String sMsg_pdf = getResources().getString(
                    R.string.report_form_preview_param_pdf);

            // Key 0 selects the app preview and key 1 the PDF preview in handler_preview_Dialog.
            String sListData = "["
                    + "{'key':'0','subject':'" + sMsg_preview + "',"
                    + "'is_select':false},"
                    + "{'key':'1','subject':'" + sMsg_pdf + "',"
                    + "'is_select':false}]";

            List<ItemListData> lstDataListItem_jobForm = ItemListData
                    .convStringToList(sListData);
            //防止雙點出現兩個Dialog
            if (alertdig != null &&alertdig.isShowing()) {
                return;
            }
            alertdig = new DialogFactory()
                            .createListDialogGravity(mContext, sTitle, lstDataListItem_jobForm,
                                    handler_preview_Dialog, false,
                                    true,Gravity.CENTER);
            alertdig.show();


        }
    }

    private void showSendErrorMessage(ItemAppStatus appStatus) {

        // The OK button only closes the dialog; touching outside is disabled so the message must
        // be acknowledged.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(appStatus.getMsg())
                .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {}
                }).show();

        dialog.setCanceledOnTouchOutside(false);

    }

    private void showSignature(String sTitle, String signatureType) {

        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        bundle.putString("signature_type", signatureType);
        bundle.putString("signature_title", sTitle);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        intent.putExtras(bundle);

        intent.setClass(this, report_dynamicpage_signature.class);

        // 切換頁面並傳遞參數
        startActivityForResult(intent, 123);
    }

    private void swapDBFile(String sDBName) {
        callChangeExtendDB(sDBName);
    }

    private void updateRelationCustcode(ItemJobForm itemJobForm ){

        String relationCustcode = dynamicDataObject.getTableText();

        // A null table text leaves the existing relation customer code unchanged.
        if (relationCustcode != null)
            itemJobForm.setRelation_custcode(relationCustcode);
    }

    public View createLeaveStatisticsView() {

        TableLayout.LayoutParams lpLeaveTitle = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT, 1);
        tvLeaveTitle.setTextSize(16);
        // Form IDs compare case-insensitively; LV titles default to the current year, OT titles to
        // the current year and month, when no calculation date is set.
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV")){
            String date=sNowCalcDateTime.equalsIgnoreCase("")?DateTimeUtility.formatDate(new Date(),"Y"):sNowCalcDateTime;
            tvLeaveTitle.setText(
                    getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle,date ));
        }else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")){
            String date=sNowCalcDateTime.equalsIgnoreCase("")? DateTimeUtility.formatDate(new Date(),"YM"):sNowCalcDateTime ;
            tvLeaveTitle.setText(
                    getResources().getString(R.string.report_JDCAttendanceOT_Title,date ));
        }

        TableRow.LayoutParams lpLeaveValue = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1);

        TableRow.LayoutParams lpImg = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1);

        TableLayout.LayoutParams mLayoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, // Width of TableRow
                TableLayout.LayoutParams.WRAP_CONTENT, 1); // Height of TableRow

        mLayoutParams.setMargins(1, 1, 1, 1);

        trLeave = new TableRow(mContext);
        trLeave.setBackgroundResource(R.color.CCBE5F2);
        // The second background call wins; only CE8EDEF is shown.
        trLeave.setBackgroundResource(R.color.CE8EDEF);
        trLeave.setLayoutParams(mLayoutParams);
        trLeave.setDividerDrawable(ContextCompat.getDrawable(mContext,R.drawable.divider_row)); // 分隔線
        trLeave.setGravity(Gravity.CENTER_VERTICAL);

        tvLeaveValue = new TextView(mContext);
        TableRow.LayoutParams tblTextViewStyle = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        tvLeaveValue.setPadding(15, 15, 15, 15);

        tvLeaveValue.setTextColor(mContext.getResources().getColor(
                R.color.Black));
        tvLeaveValue.setLayoutParams(tblTextViewStyle);
        tvLeaveValue.setGravity(Gravity.CENTER_VERTICAL);
        tvLeaveValue.setText("");
        trLeave.addView(tvLeaveValue);

        // These params replace the ones set before addView, so the value text takes the weighted
        // width.
        tvLeaveValue.setLayoutParams(lpLeaveValue);

        ivLeaveDetail = new ImageView(mContext);
        ivLeaveDetail.setImageResource(R.drawable.arrow_right);
        ivLeaveDetail.setPadding(10, 10, 10, 10);
        trLeave.addView(ivLeaveDetail);

        trLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detailTag = (String) v
                        .getTag(R.id.tag_field_lvdata);
                if (!isEmptyString(detailTag)) {

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    if (strFormID.equalsIgnoreCase("JDCAttendanceLV"))
                        bundle.putInt("BUNDLE_DATA_TYPE",
                                AppUtility.AttendanceType.JDCAttendanceLV.getIndex());
                    else if (strFormID.equalsIgnoreCase("JDCAttendanceOT"))
                        bundle.putInt(
                                "BUNDLE_DATA_TYPE",
                                AppUtility.AttendanceType.JDCAttendanceOT
                                        .getIndex());

                    bundle.putString("BUNDLE_DATA", detailTag);
                    bundle.putInt("BUNDLE_LEVEL_INDEX",
                            iActivityLevelNext);
                    intent.putExtras(bundle);

                    // CLEAR_TOP reuses an existing details screen in the task instead of stacking
                    // another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.setClass(schedule_dynamicpage_flow.this,
                            report_attend_datalist.class);
                    startActivityForResult(intent, 124);
                }
            }
        });
        // The row starts disabled with the arrow hidden until showOTStatistics finds data.
        ivLeaveDetail.setVisibility(View.INVISIBLE);
        trLeave.setEnabled(false);
        // The method returns llLeave, not the row it builds; callers attach trLeave to that layout
        // separately.
        return llLeave;
    }

    @Override
    public void callbackgetCoordinate(ItemPlace itemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","callbackgetCoordinate()");
        this.myItemPlace = itemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","myItemPlace=(4)");
        // Coordinates can arrive repeatedly while updates run; this flag makes only the first one
        // launch the camera until the flag is reset.
        if (!isLaunchCamera) {
            isLaunchCamera = true;

            // After the first fix, later waits use a 20000 ms (20 s) timeout.
            mdsLocationService.setLocationTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        // Updates are stopped before launching so a late fix cannot trigger a second launch.
        mdsLocationService.stopLocationUpdates();

        // The placeholder is only applied when location services are on; with them off, nothing
        // launches here and the GPS-disabled dialog path handles it.
        if (mdsLocationService.isLocationEnabled()) {
            //取得定位失敗
            String sLocationInfo = AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.getLocationReplaceStr(mContext);
            bundleLocationLaunchCamera(sLocationInfo);
        }

    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".doPickPhotoFromGallery","Start");
        isGetInfoByEXIF = true;
        isFromCamera = false;

        // The album watermark attribute only clears watermark data when present and not "Y"; an
        // absent attribute keeps the existing watermark data.
        if(mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())){
            String sWaterMaskSrc=mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode());
            if(!sWaterMaskSrc.equalsIgnoreCase("Y"))
                infoItemAppWaterMarkData=null;
        }

        //GPS
        List<String> permissionList = new ArrayList<>();
        // isGetInfoByEXIF was set true just above, so this block never runs on the gallery path
        // and no location permission is requested here; location for album photos comes from the
        // picture's EXIF data.
        if(!isGetInfoByEXIF) {
            boolean hasPermissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED;
            boolean hasPermissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED;
            if (isHasLocation && !hasPermissionFineLocation && !noLocationPermisson)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

            if (isHasLocation && !hasPermissionCoarseLocation && !noLocationPermisson)
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if(!permissionList.isEmpty()){
            //未取得權限，向使用者要求允許權限
            ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]), 3021);
            return;
        }

        if(isHasLocation) //確認是否有開啟GPS
        {
            // Same flag as above: with isGetInfoByEXIF true this branch is skipped and the gallery
            // opens directly, whether or not GPS is on.
            if(!isGetInfoByEXIF) {
                if(mdsLocationService == null) {
                    // Baidu mode takes precedence over Google Play Services when choosing the
                    // location provider.
                    if (isBaiduMap)
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, schedule_dynamicpage_flow.this,true);
                    else if (isHasGooglePlayService)
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, schedule_dynamicpage_flow.this, true);
                    else
                        showGooglePlayMissingMessage(mContext, true);
                    // initLocationService is called even on the branch that only shows the Google
                    // Play message, where mdsLocationService is still null.
                    mdsLocationService.initLocationService();
                }

                if(mdsLocationService.isLocationEnabled()) {

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","myItemPlace= " + myItemPlace );

                    // With no cached place and permission not refused, the camera waits behind a
                    // loading dialog until callbackgetCoordinate or callbackgetLocationFail fires;
                    // isLaunchCamera is reset so the next coordinate callback launches it.
                    if (myItemPlace == null &&
                            !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    // Updates keep running after a cached place is used so later captures get a
                    // fresh position.
                    if(!mdsLocationService.isLocationUpdating()) {
                        mdsLocationService.startLocationUpdates();
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder =  new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mdsLocationService.stopLocationUpdates();

                                        }
                                    })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //沒有開啟GPS
                                            String sLocationInfo = AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(sLocationInfo);
                                        }
                                    });
                            AlertDialog aler = builder.create();
                            // Not cancelable, so the user must either stop the watermark location
                            // or continue with the GPS-disabled placeholder text.
                            aler.setCancelable(false);
                            aler.show();
                        }
                    });
                }
            }
            else {
                launchGallery();
            }
        }
        else {
            launchGallery();
        }
    }

    @Override
    public void callbackgetAddress(String sAddress) {

    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace itemPlace) {

    }
}
