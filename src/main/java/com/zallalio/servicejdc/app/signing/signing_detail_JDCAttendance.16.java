package com.zallalio.servicejdc.app.signing;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Attendance form detail screen.
 */
public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoActionHost.PhotoSelectListener {

    /**
     * 常數參數宣告
     */
    public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();
    private Button submitButton, deleteButton;
    private LinearLayout contentLayout;
    private List leaveDetails;
    private List otDetails;
    List dataList;
    private Dialog confirmDialog;
    private ArrayList                 pageViews;
    private InfoItemAppWaterMarkData  waterMarkData;
    private Intent                    intent;
    private HashMap                   dataMap  = new HashMap();
    private List                      objectList = new ArrayList();
    private List                      formGroups = null;
    private ItemDynamicForm           dynamicForm = null;
    private ItemFormData              formData, backupFormData;
    private AttachmentFileStore       attachFileCache;
    private DynamicDataObject         dynamicData;
    public  static DynamicDataObject.DynamicDataListener dynamicDataListener;
    private MDSLocationService        locationService;
    private MDSLocationService.GPSInfoType defaultGpsType    = MDSLocationService.GPSInfoType.Coordinate;
    private MDSLocationService.GPSInfoType currentGpsType    = defaultGpsType;
    private Handler uiHandler;
    private ExecutorService executor;
    private EditText activeInputView;
    private AppMain appMain ;
    private boolean hideAllOnClear = false;
    private Context context;
    private boolean dataChanged = false;
    private boolean allowEdit = true;
    private boolean isFromCamera = true;
    private boolean isGpsEnabled = false;
    private boolean cameraFront=false;
    private boolean isDateSet = false;
    private ItemPlace currentPlace;
    private String imagePath = null;
    private List imageLoadQueue = new ArrayList();
    private String otTypeKey ="ot_type",calcInfo = "",attendanceType = "";
    boolean pendingLoad = true,dataChanged2=false;
    private boolean autoReLogin=true,hasPendingUpload=false;
    private boolean forceReload = false;
    private int loadFailCount = 0;

    public enum EmployeeDataTask {
        getEmployeeOtDetailsByYM,
        getEmployeeLeaveDetailsByYear,
        none
    }

    public enum ApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        calcLeaveHours,
        calcOTHours,
        syncDB,
        syncDBPermission,
        none
    }

    /**
     * Entries of the more-actions menu; index is the position in the menu and the two resource ids
     * give the icon and the title.
     */
    public enum MoreActionType {
        FormPreview("FormPreview", 0 , R.drawable.app12 , R.string.schedule_Detail_form_preview)
        ,FormCopy("FormCopy", 1 , R.drawable.app10 , R.string.form_copy)
        ;
        private String code;
        private int index ;
        private int iconRes;
        private int titleRes;
        MoreActionType(String code , int index , int iconRes , int titleRes){
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Resolves the text for the "[location]" watermark placeholder, then opens the camera or
     * gallery. An empty strAddress means no address is known yet; a non-empty one is written into
     * the watermark as is. The method calls itself with a non-empty string, so each recursive call
     * ends in the else branch and launches exactly once.
     */
    private void bundleLocationLaunchCamera(String strAddress){
        TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(tt, logTag + " Test", "locationStr:" + strAddress);

        // When isGpsEnabled is set, location lookup is abandoned: the placeholder gets the
        // "NoPermission" text, the flag is cleared and the location service is released before
        // launching, so the next call starts from a reset state.
        if(isGpsEnabled == true){

            String locationStr = AppUtilityEnum.WaterMarkLocationErr.valueOf("NoPermission").getLocationReplaceStr(context);


            // 關閉定位模式
            if(waterMarkData != null) {
                if (waterMarkData.data != null && waterMarkData.data.size() != 0) {
                    for (int i = 0; i < waterMarkData.data.size(); i++) {
                        // Only items whose content is exactly "[location]" are replaced, so once
                        // replaced, later calls on the same watermark data find nothing to change.
                        if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                            waterMarkData.data.get(i).setContent(locationStr);
                        }
                    }
                }
            }
            isGpsEnabled =false;
            locationService.releaseService(); // 釋放GPSSevice
            if(isFromCamera == true){
                launchCamera(imagePath,cameraFront);
            }
            else{
                launchGallery();
            }
            return;
        }

        if (strAddress.equalsIgnoreCase("")) {// 判斷GPS是否有傳回來的經緯度

            // Starts as an empty ItemPlace and is swapped for currentPlace only while a location
            // service exists; the calls below expect currentPlace to be set whenever
            // locationService is not null.
            ItemPlace location = new ItemPlace();
            if (locationService != null) {
                TraceUtility.traceData(tt, logTag + " Test", "myItemPlace=(1)");
                location = currentPlace;
                TraceUtility.traceData(tt, logTag + " Test", "myItemPlace=(1)" + currentPlace.getAddress());
            }

            TraceUtility.traceData(tt, logTag + " Test", "Latitude(緯度)=" + location.getLat());
            TraceUtility.traceData(tt, logTag + " Test", "longitude(經度)=" + location.getLng());
            TraceUtility.traceData(tt, logTag + " Test", "Address=" + location.getAddress());
            TraceUtility.traceData(tt, logTag + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));

            // An empty latitude means GPS gave no fix, so the "LocationReturnFail" text is used as
            // the placeholder and the launch goes ahead without coordinates.
            if (location.getLat().equalsIgnoreCase("")) {

                String locationStr = AppUtilityEnum.WaterMarkLocationErr.valueOf("LocationReturnFail").getLocationReplaceStr(context);

                bundleLocationLaunchCamera(locationStr);
                return;
            }

            // 記錄目前使用的 GPSInfoType
            if (isDateSet) {
                TraceUtility.traceData(tt, logTag + " Test", "GPSInfoTypeType=" + currentGpsType);
            } else {
                TraceUtility.traceData(tt, logTag + " Test", "GPSInfoTypeType=" + defaultGpsType);
            }

            // With no address yet, one is always looked up through doGetAddress, even without a
            // network check.
            if (location.getAddress() == null || (isEmptyString(location.getAddress()))) {

                TraceUtility.traceData(tt, logTag + " Test", "(1)location.getAddress" + location.getAddress());
                TraceUtility.traceData(tt, logTag + " Test", "Get new address!!!");

                doGetAddress(location);
            } else {

                // A known address is refreshed only when mobile data or Wi-Fi is connected.
                if (McpUtility.chk3G_WifiIsConnect(context)) {

                    doGetAddress(location);
                } else {
                    // Offline fallback: the watermark shows raw coordinates, e.g. lat "25.03" and
                    // lng "121.56" give "25.03,121.56".
                    strAddress = location.getLat() + "," + location.getLng();
                    bundleLocationLaunchCamera(strAddress);
                }

            }
        } else {

            if (waterMarkData != null) {
                if (waterMarkData.data != null && waterMarkData.data.size() != 0) {
                    for (int i = 0; i < waterMarkData.data.size(); i++) {
                        if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                            waterMarkData.data.get(i).setContent(strAddress);
                        }
                    }
                }
            }

            if(isFromCamera == true){
                launchCamera(imagePath,cameraFront);
            }
            else{
                launchGallery();
            }
        }
    }

    /**
     * Starts a background download for every queued image that is neither finished nor in
     * progress. A failed image (isLoadFail) is retried on the next call. Does nothing while
     * getIsLoadImage() reports a load in progress.
     */
    public void runGetImageProcess() {

        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess");
        boolean un = getIsLoadImage();
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess.isLoading=" + un);

        /** 是否下載圖片中 */
        if (un == true) { // true為載入中
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess.isLoadImage");
            return;
        }
        else{

            // The failure counter counts only the downloads started by this run.
            loadFailCount=0;

            TraceUtility.traceData(TraceUtility.TraceType.info, logTag  + ".runGetImageProcess", "start");
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag  + ".runGetImageProcess", "lstItemLoadImage.size() = " + imageLoadQueue.size());

            for (int i = 0; i < imageLoadQueue.size(); i++) {

                // Finished and in-progress entries are skipped, so calling this again never
                // submits the same image twice.
                if (((ItemLoadImage) imageLoadQueue.get(i)).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish ||
                        ((ItemLoadImage) imageLoadQueue.get(i)).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoading) {
                    continue;
                }

                /** 單張圖開始下載 */
                ((ItemLoadImage) imageLoadQueue.get(i)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
                // A copy of the loop index for the anonymous Runnables, which can only capture
                // effectively final locals.
                int position = i;

                executor.submit(new Runnable() {
                    // Per-task failure flag: any value above zero means this image failed, whether
                    // the server returned an error or an exception was thrown.
                    int k = 0;

                    @Override
                    public void run() {

                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + "當前線程：", "" + Thread.currentThread().getName());

                        /** UI需在主線程執行 */
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                Drawable drawLoading = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                ((ItemLoadImage) imageLoadQueue.get(position)).getView().setImageDrawable(drawLoading);
                            }
                        });

                        try {

                            ItemFormAttach itemFormAttach = (ItemFormAttach) ((ItemLoadImage) imageLoadQueue.get(position)).getItemAtt();

                            String strURL = itemFormAttach.getAtt_url();
                            String strFileID = itemFormAttach.getFile_id();
                            // The full-size file is written under the cache's big-photo folder,
                            // named by file_id, and the small copy is made from it right after.
                            String strWriteImageNameBig = attachFileCache.getBigPhotoPath() + "/" + strFileID;

                            TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".getImage", "url=" + strURL);

                            Map resultImageState = AppUtility.dataprocess.sendRequest(
                                    strURL,
                                    null,
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true),
                                    AppApiUtility.AppAsyncTaskCode.tc_GetImage,
                                    null,
                                    strWriteImageNameBig
                            );

                            // An empty ERRMSG is the success signal; any other text counts as a
                            // failure.
                            if (resultImageState.get("ERRMSG").equals("")) {

                                Drawable loadImg = (Drawable) resultImageState.get("IMAGE");
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFileName=" + strFileID);
                                attachFileCache.copyBigPhotoToSmall(strFileID);

                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        /** 調整此筆資料回寫進去的資訊 */
                                        itemFormAttach.setApp_is_download_tb("Y");
                                        itemFormAttach.setApp_is_download("Y");
                                        itemFormAttach.setAtt_path(strFileID);

                                        ImageView image = ((ItemLoadImage) imageLoadQueue.get(position)).getView();
                                        image.setImageDrawable(attachFileCache.getSmallDrawable(strFileID));

                                        boolean isOriginal = attachFileCache.isOriginalBigPhoto(strFileID);
                                        Object tag = image.getTag(R.id.tag_image_view_original);

                                        // The "original" label is found through a view tag and is
                                        // shown only when the cached big photo is the original.
                                        if (tag != null) {
                                            TextView textViewOriginal = (TextView) tag;
                                            if (isOriginal) {
                                                textViewOriginal.setVisibility(View.VISIBLE);
                                            } else {
                                                textViewOriginal.setVisibility(View.GONE);
                                            }
                                        }

                                        ((ItemLoadImage) imageLoadQueue.get(position)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                    }
                                });
                            } else {
                                k++;
                            }

                        } catch (Exception e) {
                            k++;
                            TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess：", "未知錯誤!");
                        }

                        /** 圖片若有下載失敗*/
                        if (k > 0) {
                            // Each failed image adds one to the shared counter for this run.
                            loadFailCount++;
                            /** UI需在主線程執行 */
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable loadFail = ContextCompat.getDrawable(context, R.drawable.loadfail);
                                    ((ItemLoadImage) imageLoadQueue.get(position)).getView().setImageDrawable(loadFail);
                                    ((ItemLoadImage) imageLoadQueue.get(position)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                                }
                            });
                        }

                        /** 所有圖片是否下載失敗次數 */
                        if (loadFailCount > 10) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    /**
     * Builds one page of the form from a dynamic group: first the leave or overtime statistics
     * header, then one view per section in section order.
     */
    public View setDynamicView(ItemDynamicGroup iDyGroup) {

        View m1 = LayoutInflater.from(this)
                .inflate(R.layout.report_dynamicpage_data, null, false);

        LinearLayout llData = (LinearLayout) m1.findViewById(R.id.report_dynamicpage_data_llData);
        llData.setBackgroundResource(R.color.White);
        llData.removeAllViews();

        llData.addView(createLeaveStatisticsView());
        // The statistics header is filled only for the two attendance types named here; any other
        // type leaves it empty.
        if(attendanceType!=null){
            if(attendanceType.equalsIgnoreCase("JDCAttendanceLV")){
                if (leaveDetails != null) {
                    showLeaveStatistics(leaveDetails, "");// 假別時數顯示
                }
            }
            else if(attendanceType.equalsIgnoreCase("JDCAttendanceOT")){
                if (otDetails != null) {
                    showOTStatistics(otDetails, "");// 加班時數顯示
                }
            }
        }

        // The busy flag is held for the whole build and always cleared afterwards, so section
        // views built here see hasPendingUpload.
        dynamicData.setBusy(hasPendingUpload);
        for (int j = 0; j < iDyGroup.getSections().size(); j++) {
            ItemDynamicSections bb = (ItemDynamicSections) iDyGroup.getSections().get(j);

            /** 依區段類型建立視圖 */
            switch (bb.getSection_type()) {

                case table:

                    // Marks the final section so its view can be drawn as the last one on the
                    // page.
                    boolean lastSection = j == iDyGroup.getSections().size() - 1;
                    View myDelysis = dynamicData.createSectionViewSimple(
                            (ItemDynamicSections) iDyGroup.getSections().get(j),
                            lastSection,
                            hideAllOnClear,
                            allowEdit,
                            forceReload
                    );
                    llData.addView(myDelysis);

                    break;

                case list:

                    /** itemView 迴圈作用 */
                    List<ItemDynamicItems> lstItemDynamicItems = ((ItemDynamicSections) iDyGroup.getSections().get(j)).getItems();

                    for (int k = 0; k < lstItemDynamicItems.size(); k++) {

                        ItemDynamicItems dyItem = lstItemDynamicItems.get(k);

                        /** 是否為最後一項且是最後section */
                        boolean isLastItem = k == lstItemDynamicItems.size() - 1 && j == iDyGroup.getSections().size() - 1;

                        View dynamicItemView = dynamicData.createItemView(
                                dyItem,
                                isLastItem,
                                dataMap,
                                objectList,
                                hideAllOnClear,
                                allowEdit
                        );

                        /** 如果視圖欄位不存在或被刪除就不顯示 */
                        if (dynamicItemView == null) {
                            continue;
                        }

                        llData.addView(dynamicItemView);
                    }

                    break;

                case RelevanceTable:

                    boolean isLastSection = j == iDyGroup.getSections().size() - 1;
                    View view = dynamicData.createReadOnlySectionView(
                            (ItemDynamicSections) iDyGroup.getSections().get(j),
                            isLastSection,
                            hideAllOnClear,
                            allowEdit,
                            forceReload
                    );
                    llData.addView(view);
                    break;

                case RelevanceObject:

                    boolean lastSection2 = j == iDyGroup.getSections().size() - 1;
                    View viewObject = dynamicData.createSectionView(
                            (ItemDynamicSections) iDyGroup.getSections().get(j),
                            lastSection2,
                            dataMap,
                            objectList,
                            hideAllOnClear,
                            allowEdit
                    );
                    llData.addView(viewObject);
                    break;

                case Crosstabs:

                    boolean lastSection3 = j == iDyGroup.getSections().size() - 1;
                    View viewCrossTabs = dynamicData.buildCrosstabView(
                            (ItemDynamicSections) iDyGroup.getSections().get(j),
                            lastSection3,
                            dataMap,
                            objectList,
                            hideAllOnClear,
                            allowEdit
                    );
                    llData.addView(viewCrossTabs);
                    break;

                // Section types not listed here are skipped and add nothing to the page.
                default:
                    break;
            }
        }

        dynamicData.setBusy(false);

        return m1;
    }

    public void showCheckinTimeInvalid(String title , String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activeInputView = null;
                    }
                }).show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Asks whether to restore the backed-up form data. Yes puts backupFormData back, clears the
     * pending upload, restores the changed flag from isChanged and forces a full reload. No
     * redraws the current data unchanged. idx is not used here.
     */
    public void showComfirmRecoverData(final int idx,final boolean isChanged){

        new AlertDialog.Builder(this.context)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        formData = backupFormData;
                        hasPendingUpload = false;
                        dataChanged = isChanged;
                        forceReload = true;
                        showData(null);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showData(null);
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Error dialog after a local database step fails. Confirm retries: a full database sync of the
     * form when syncDDB is true, otherwise showing the data again with the extended-database check
     * on list aa. Cancel shows the data and passes the syncDB job name.
     */
    public void showExtendError(final List aa, final boolean syncDDB, final boolean doAll, String msg) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (syncDDB) {
                            callSyncDBData(dynamicForm.getForm_id());
                        } else {
                            showDataBeforeCheckExtendDB(aa, doAll);
                        }

                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showData(ApiJobStatus.syncDB.name());
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String msg) {
        // Set before the dialog so the retry knows it came from a data change.
        dataChanged2 = true;
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromDownLoad(String msg) {

        String result = context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The server message, when present, is added in parentheses on a new line after the retry
        // text; an empty message leaves only the retry text.
        msg = isEmptyString(msg) ? result : result + "\n(" + msg + ")";
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromUpdateDB(List aa, boolean doAll) {

        String result = context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(aa, false, doAll, result);
    }

    @Override
    public void showOther(String title , String msg){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the QR scanner, asking for camera permission first when it is missing. Request code
     * 7003 is for the permission result and 170 for the scan result; their handlers must use the
     * same codes.
     */
    @Override
    protected void showQRcodeScan(){

        try {
            List ryPermission = new ArrayList();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ryPermission.add(Manifest.permission.CAMERA);
            }

            if (!ryPermission.isEmpty()) {
                ActivityCompat.requestPermissions(this, (String[]) ryPermission.toArray(new String[ryPermission.size()]), 7003);
            } else {

                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(qrcode_scan.class);
                integrator.setRequestCode(170);
                integrator.initiateScan();
            }
        } catch (ActivityNotFoundException e) {
            String message = getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan);
            showToast(message, Gravity.BOTTOM);
        }
    }

    /*-----------------------------------------------------------------------------
     * ViewPager Adapter
     *-----------------------------------------------------------------------------*/
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) pageViews.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView((View) pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }
}
