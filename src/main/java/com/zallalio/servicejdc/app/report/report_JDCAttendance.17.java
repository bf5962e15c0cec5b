package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import callback.LocationServiceCallback;

public class report_JDCAttendance extends AppBaseActivity implements LocationServiceCallback {
    public static final String TAG;

    private AppMain appMain;
    private MDSLocationService mdsLocationService;

    private Context mContext;
    private Intent intent;
    private Bundle bundle;

    private DynamicDataObject dynamicDataObject;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private ItemFormData itemFormData;
    private ItemPlace myItemPlace;

    //現在日期
    private String sNowCalcDateTime = "";
    //表單ID
    private String strFormID;

    //layout-scrollExpandDate View ID
    private TableRow trLeave;
    private LinearLayout llLeave;
    //顯示時間 - date
    private TextView tvLeaveTitle;
    //顯示時間 - value
    private TextView tvLeaveValue;
    //detailbtn
    private ImageView ivLeaveDetail;

    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
    private boolean isFromCamera = true;
    private boolean isGetInfoByEXIF = false;
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    private boolean isBaiduMap = false;
    private boolean isHasGooglePlayService = false;
    private boolean isLaunchCamera = false;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetAddress(String address) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetAddress()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "address:" + address);
    }

    @Override
    public void callbackgetCoordinate(ItemPlace place) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetCoordinate()");

        myItemPlace = place;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(4)");

        // The first coordinate to arrive launches the camera; later callbacks only refresh
        // myItemPlace, so the camera is never opened twice for one request.
        if (!isLaunchCamera) {
            isLaunchCamera = true;

            // 延遲20秒 若無取得定位 停止定位
            mdsLocationService.stopLocationUpdatesDelayed(20000L);

            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);

        closeLoading();

        mdsLocationService.stopLocationUpdates();

        // The camera is opened with a replacement location text only when location is switched on;
        // if it is off, loading closes and nothing is launched from here.
        if (mdsLocationService.isLocationEnabled()) {
            // valueOf(name()) gives back the same constant, LocationReturnFail.
            AppUtilityEnum.WaterMarkLocationErr waterMarkLocationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name());
            bundleLocationLaunchCamera(waterMarkLocationErr.getLocationReplaceStr(mContext));
        }

    }

    @Override
    public void callbackgetLocationInfo(ItemPlace place) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationInfo()");

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo lat:" + place.getLat());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo lng:" + place.getLng());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo address:" + place.getAddress());
    }

    /**
     * 顯示加班統計
     */
    private void showOTStatistics(final List<ItemDetailsOT> lstDetails, final String sDefaultMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showOTStatistics");
        // Views are touched only on the UI thread, so this may be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sOTData = "";
                boolean bShowDetail;

                tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title,sNowCalcDateTime));

                // A non-empty sDefaultMessage (an error text) wins over lstDetails: the message is
                // shown as is and the detail arrow stays hidden.
                if (isEmptyString(sDefaultMessage))	{
                    //沒代入預設值(錯誤訊息）
                    if (lstDetails != null)	{
                        //有值
                        sOTData = getOTStatistics(lstDetails);
                        // A list that yields an empty summary is treated like a null list: the
                        // "data is empty" text is shown and no detail is offered.
                        bShowDetail = !isEmptyString(sOTData);

                        if (!bShowDetail ) {
                            sOTData = getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                        }
                    } else	{
                        //無值
                        sOTData = getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                        bShowDetail = false;
                    }
                } else	{
                    //代入預設值(錯誤訊息)
                    sOTData = sDefaultMessage;
                    bShowDetail = false;
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showOTStatistics.sOTData=" + sOTData);

                tvLeaveValue.setText(sOTData);
                if (bShowDetail)	{
                    //有值，可觀看加班明細
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsOT.convListToString(lstDetails));
                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                } else	{
                    //無值，不可觀看加班明細
                    ivLeaveDetail.setVisibility(View.INVISIBLE);
                    trLeave.setEnabled(false);
                }

            };
        });
    }

    /**
     * 顯示預覽資訊
     */
    private void showPreView() {
        // Clears any old preview cache at the next activity level before saving, so the preview
        // never reads a mix of old and new entries.
        appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
        //bundle資料
        Intent intent = new Intent();
        List rptTransactionList = new ArrayList<>();
        //紀錄表單詳細資料 進入下個畫面
        rptTransactionList.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        //紀錄表單內容 進入下個畫面
        rptTransactionList.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(itemFormData)));
        //紀錄表單附件 進入下個畫面
        rptTransactionList.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        //註記無從ＵＲＬ抓Data
        rptTransactionList.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
        //紀錄本地圖檔add
        rptTransactionList.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        //存入暫存檔add
        appMain.saveCacheDataByType(report_dynamicpage_preview.TAG, rptTransactionList, false, iActivityLevelNext);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        //記錄從哪個畫面層級開啟
        intent.putExtras(bundle);

        intent.setClass(mContext, report_dynamicpage_preview.class);
        // Request codes used here: 122 preview, 123 signature, 124 attendance detail list.
        // onActivityResult must tell them apart.
        startActivityForResult(intent, 122);
    }

    /**
     * 顯示送出錯誤訊息
     */
    private void showSendErrorMessage(ItemAppStatus itemAppStatus) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(itemAppStatus.getMsg())
                .setNeutralButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }

                        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * 顯示簽名畫面
     *
     * @param sTitle 簽名標題
     * @param sField 簽名欄位
     */
    private void showSignature(String sTitle , String sField) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", sField);
        bundle.putString("signature_title", sTitle);
        intent.putExtras(bundle);
        intent.setClass(mContext,report_dynamicpage_signature.class);
        startActivityForResult(intent, 123);
    }

    /**
     * 切換資料庫檔案
     *
     * @param strFilePath 檔案相關路徑
     */
    private void swapDBFile(String strFilePath){

        callChangeExtendDB(strFilePath);
    }

    /**
     * 更新選取歷程Releationcustcode
     */
    private void updateRelationCustcode(ItemFormData itemFormData){
        String sObject_text = dynamicDataObject.getTableText();
        // A null table text leaves the existing relation custcode as it was.
        if (sObject_text != null) {
            itemFormData.setRelation_custcode(sObject_text);
        }
    }

    /**
     * 建立請假/加班統計畫面
     */
    public View createLeaveStatisticsView() {
        //表格型態
        TableLayout.LayoutParams tlParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT,1.0f);

        View v;

        // llLeave is built once and reused; on later calls its children are removed and a new
        // content view is inflated, so the text and row fields always point at the views now on
        // screen.
        if (llLeave == null)	{
            //layout-scrollExpandDate
            llLeave = new LinearLayout(mContext);
            llLeave.setLayoutParams(tlParams);
            //區域佈局外寬度
            llLeave.setPadding(10, 10, 10, 10);
            llLeave.setOrientation(LinearLayout.VERTICAL);
            llLeave.setBackgroundResource(R.color.White);
        } else	{
            llLeave.removeAllViews();
        }

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        v = mInflater.inflate(R.layout.report_dynamicpage_showdata,null,false);

        //顯示時間 - date
        tvLeaveTitle = (TextView) v.findViewById(R.id.report_dynamicpage_showdata_tvTitle);
        LinearLayout llTable = (LinearLayout) v.findViewById(R.id.report_dynamicpage_showdata_llTable);
        v.setLayoutParams(tlParams);
        //區域佈局外寬度
        v.setPadding(35, 2, 35, 10);
        //颜色
        v.setBackgroundResource(R.color.CCBE5F2);
        llLeave.addView(v);

        //顯示表格按鈕-顯示文字型的按鈕
        tvLeaveTitle.setTextSize(16);

        // Only the "JDCAttendanceLV" and "JDCAttendanceOT" form IDs set a title; any other ID
        // leaves the title from the layout. strFormID must not be null here.
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV"))	{
            //顯示時間燈號
            String sNowdatestr = sNowCalcDateTime;
            // With no calculated date, the leave title falls back to today's date in "Y" format,
            // and the overtime title below to "YM".
            if (sNowCalcDateTime.equalsIgnoreCase(""))
                sNowdatestr = DateTimeUtility.formatDate(new Date(),"Y");
            tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, sNowdatestr));
        }	else if (strFormID.equalsIgnoreCase("JDCAttendanceOT"))	{
            //顯示時間燈號
            String sNowdatestr = sNowCalcDateTime;
            if (sNowCalcDateTime.equalsIgnoreCase(""))
                sNowdatestr = DateTimeUtility.formatDate(new Date(),"YM");
            tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title,sNowdatestr));
        }

        LinearLayout llTableData = (LinearLayout) v.findViewById(R.id.report_dynamicpage_showdata_llTableData);
        TableLayout tlTableData = (TableLayout) v.findViewById(R.id.report_dynamicpage_showdata_tlTable);
        TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,1.0f);
        TableRow.LayoutParams trParams_left = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT,1.0f);

        tlTableData.removeAllViews();
        tlTableData.setBackgroundResource(R.color.CCBE5F2);
        tlTableData.setBackgroundResource(R.color.CB0B0B0);

        //layout-scrollExpandDate外寬度
        tlParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT,1.0f);

        tlTableData.setPadding(1, 1, 1, 1);
        tlTableData.setLayoutParams(tlParams);

        //區域佈局外寬度
        tlParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,1.0f);

        tlParams.setMargins(1, 1, 1, 1);

        //區域佈局
        trLeave = new TableRow(mContext);
        tlTableData.addView(trLeave);
        trLeave.setBackgroundResource(R.color.CCBE5F2);
        trLeave.setBackgroundResource(R.color.CE8EDEF);
        trLeave.setLayoutParams(tlParams);
        trLeave.setDividerDrawable(ContextCompat.getDrawable(mContext,R.drawable.divider_row));
        trLeave.setGravity(Gravity.CENTER_VERTICAL);

        //顯示時間-Value
        tvLeaveValue = new TextView(mContext);
        TableRow.LayoutParams trParams_input = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        tvLeaveValue.setPadding(15, 15, 15, 15);
        tvLeaveValue.setTextColor(mContext.getResources().getColor(R.color.Black));
        tvLeaveValue.setLayoutParams(trParams_input);
        tvLeaveValue.setGravity(Gravity.CENTER_VERTICAL);
        tvLeaveValue.setText("");
        trLeave.addView(tvLeaveValue);
        // These params replace the WRAP_CONTENT ones set above, so the value text takes the
        // weighted width of the row.
        tvLeaveValue.setLayoutParams(trParams);

        //建立明細按鈕
        ivLeaveDetail = new ImageView(mContext);
        ivLeaveDetail.setImageResource(R.drawable.arrow_right);
        ivLeaveDetail.setPadding(10, 10, 10, 10);
        trLeave.addView(ivLeaveDetail);
        trLeave.setOnClickListener(new View.OnClickListener()	{
            @Override
            public void onClick(View v) {
                //開啟明細清單
                String strData = (String)v.getTag(R.id.tag_field_lvdata);
                if (!isEmptyString(strData))	{
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Any form ID other than the two checked here sends no BUNDLE_DATA_TYPE to the
                    // list screen.
                    if (strFormID.equalsIgnoreCase("JDCAttendanceLV"))	{
                        //若為請假資料
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceLV.getIndex());
                    } else if (strFormID.equalsIgnoreCase("JDCAttendanceOT"))	{
                        //若為加班資料
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceOT.getIndex());
                    }
                    bundle.putString("BUNDLE_DATA", strData);
                    intent.putExtras(bundle);
                    // CLEAR_TOP closes any screens above an existing detail list, so repeated
                    // clicks don't pile up copies.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(mContext, report_attend_datalist.class);
                    startActivityForResult(intent, 124);
                }
            };
        });

        // The row starts hidden and unclickable; showOTStatistics turns it on only when there is
        // detail data.
        ivLeaveDetail.setVisibility(View.INVISIBLE);
        trLeave.setEnabled(false);

        return llLeave;
    }

    /**
     * 選取本機相簿
     */
    protected void doPickPhotoFromGallery()	{
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoFromGallery", "Start");

        // Album photos take their place and time from EXIF, so the live-location path below is for
        // camera use.
        isGetInfoByEXIF = true;
        isFromCamera = false;

        // The album watermark is dropped only when watermark_album is present and not "Y"; a
        // missing key keeps the watermark.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) &&
                !mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y"))	{
            //拿掉水印資訊
            infoItemAppWaterMarkData = null;
        }


        List<String> requestPermission = new ArrayList<String>();
        boolean hasFineLocationPermission = false;
        boolean hasCoarseLocationPermission = false;

        if (!isGetInfoByEXIF)	{
            hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Permissions are requested only when the form wants location and the user has not
            // already refused it (noLocationPermisson).
            if (isHasLocation &&
                    !hasFineLocationPermission &&
                    !noLocationPermisson)    {
                requestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (isHasLocation &&
                    !hasCoarseLocationPermission &&
                    !noLocationPermisson)    {
                requestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        if (!requestPermission.isEmpty()) {
            // 3021 is the request code onRequestPermissionsResult must match before going on.
            ActivityCompat.requestPermissions(this, requestPermission.toArray(new String[requestPermission.size()]), 3021);
        } else {

            if (isHasLocation && !isGetInfoByEXIF) {
                // The location service is made once and reused; Baidu maps use the OSM service,
                // and everyone else needs Google Play services for the fused one.
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {

                        if(isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        }
                        else { // 沒有Google Play Service
                            showGooglePlayMissingMessage(mContext,true);
                            // Without Google Play services no service is made, so this returns
                            // before any use of mdsLocationService.
                            return;
                        }
                    }
                    mdsLocationService.init();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);

                    // With no fix yet, a loading dialog waits and the first coordinate callback
                    // opens the camera; isLaunchCamera is reset so that callback is allowed to
                    // fire.
                    if (myItemPlace == null && !noLocationPermisson) {

                        isLaunchCamera = false;

                        showLocationLoadingDialog();

                    } else {
                        bundleLocationLaunchCamera();
                    }

                    // Updates are started only if not already running, so a second call doesn't
                    // register twice.
                    if (!mdsLocationService.isRequestingLocationUpdates()) {
                        mdsLocationService.startLocationUpdates();
                    }
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog dlgAlert = new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Choosing to stop leaves the screen without opening
                                                    // the camera.
                                                    mdsLocationService.stopLocationUpdates();

                                                }
                                            }
                                    ).setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {

                                                    // Continuing with GPS off opens the camera with the
                                                    // GPSDisabled replacement text in place of a
                                                    // location.
                                                    AppUtilityEnum.WaterMarkLocationErr waterMarkLocationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name());
                                                    bundleLocationLaunchCamera(waterMarkLocationErr.getLocationReplaceStr(mContext));
                                                }
                                            }

                                    ).setCancelable(false).show();
                        }
                    });

                }


            } else {
                launchGallery();
            }
        }
    }
}
