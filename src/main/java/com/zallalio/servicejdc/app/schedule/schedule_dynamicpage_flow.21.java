package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.attach.AttachImageHost;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.dialog.LocationCallback2;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    public static final String TAG = schedule_dynamicpage_flow.class.getSimpleName();

    private Context mContext;

    private MDSLocationService mdsLocationService;

    public enum EmployeeDataTask {
        getEmployeeOtDetailsByYM,
        getEmployeeLeaveDetailsByYear,
        none
    }

    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    public enum ApiJobStatus {
        get_forms,
        send_forms,
        calcLeaveHours,
        calcOTHours,
        checkReplyCodes,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    private DynamicDataObject dynamicDataObject;

    private Bundle bundle;
    private Intent intent;

    private ItemJobForm itemJobForm_CrashRecover;
    private ItemJobForm itemJobForm;

    private boolean isHasLocation = false;

    private ItemPlace myItemPlace;

    private TextView tvOriginal_g;

    private EditText mEditText;

    private ArrayList<View> mPageViews;

    private ItemFormAttach  gItemFormAttach=null;

    private WebView webViewImage;

    private String strFormID;
    private int intFlowID;

    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    //可傳至att_url 的attach_set
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();

    //可傳至att_url 的attach_set
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    //在Server無資料的圖檔
    private HashMap<String, ItemFormAttach>  mapFormAttach_FromServer_PreFill=null;

    // 檢查是否為改單狀況
    private boolean isDataUpdate = false;
    private boolean isFlow = false; // 是否為簽核流程

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private boolean isImageShow = false;
    private boolean isFromCamera = true;   // 確認進入相機 or 外部存取(相片選取)
    private boolean noLocationPermisson = false;

    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;

    private String sGetPhotoItemPath = null;
    private ImageView mImageViewPhoto;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    private String gsImageFilePath="";
    private int iErrCount=0;

    boolean isOnlySyncDB = false;
    private AlertDialogHelper alertDialogHelper;

    private boolean isNewFlag = false;
    private boolean isCrashRecover = false;  //重建模式
    private boolean isCreshTableRecover = false;  //重建table cache模式
    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;
    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.Other;


    /**
     * Builds one page of the dynamic form from a group, adding a view per list item and one view
     * per table, crosstab or relevance section in section order, and returns the inflated root.
     * Section types not named in the switch add nothing.
     */
    public View setDynamicView(ItemDynamicGroup itemDynamicGroup) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDynamicView");
        ItemDynamicSections itemDynamicSections = null;
        boolean isLast = false;

        View v = LayoutInflater.from(this).inflate(R.layout.report_dynamicpage_data, null, false);
        LinearLayout llData = v.findViewById(R.id.report_dynamicpage_data_llData);
        llData.setBackgroundResource(R.color.White);
        llData.removeAllViews();//將所有的View清空

        // The data object stays busy with the isNewFlag value while views are created, and is
        // always reset to false before returning.
        dynamicDataObject.setBusy(isNewFlag);

        for (int i = 0; i < itemDynamicGroup.getSections().size(); i++) {
            switch (itemDynamicGroup.getSections().get(i).getSection_type()) {
                case list:  // 標頭(多個)

                    List<ItemDynamicItems> lstItems = itemDynamicGroup.getSections().get(i).getItems();

                    for (int ii = 0; ii < lstItems.size(); ii++) {
                        ItemDynamicItems item = lstItems.get(ii);
                        // For list sections only the last item of the last section counts as last;
                        // an earlier list section never marks any of its items last.
                        isLast = ii == (lstItems.size() - 1)
                                && i == (itemDynamicGroup.getSections().size() - 1);

                        //加入sectionView框
                        View itemView = dynamicDataObject.createItemView(item, isLast, mapObjectIdx, lstObject, false, isFlow);
                        // createItemView may return null for an item that has no view, so such
                        // items are skipped instead of being added.
                        if (itemView != null) {
                            llData.addView(itemView);
                        }
                    }

                    break;
                case table:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    // For table, crosstab and relevance sections the whole section is last when it
                    // is the final section of the group.
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    // 取得明細
                    View ll = dynamicDataObject.createSectionViewSimple(itemDynamicSections, isLast,
                            false, isFlow, isCrashRecover);
                    llData.addView(ll);

                    break;
                case Crosstabs:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    // 取得交叉分析表明細
                    View crosstabsView = dynamicDataObject.buildCrosstabView(itemDynamicSections,
                            isLast, mapObjectIdx, lstObject, false, isFlow);
                    llData.addView(crosstabsView);

                    break;
                case RelevanceObject:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    View llR = dynamicDataObject.createSectionView(itemDynamicSections,
                            isLast, mapObjectIdx, lstObject, false, isFlow);

                    //加入sectionView框
                    llData.addView(llR);

                    break;
                case RelevanceTable:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    // 取得明細
                    View llTable = dynamicDataObject.createReadOnlySectionView(itemDynamicSections,
                            isLast,
                            false, isFlow,
                            isCrashRecover);

                    //加入sectionView框
                    llData.addView(llTable);

                    break;
            }
        }

        dynamicDataObject.setBusy(false);
        return v;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach itemFormAttach) {
        gItemFormAttach=itemFormAttach;
    }


    @Override
    public void setGsImageFilePath(String w_strImageFilePath) {
        gsImageFilePath=w_strImageFilePath;
    }

    public void setImageErrorCount(int w_iErrCount) {
        iErrCount=w_iErrCount;
    }

    @Override
    public void setImageShow(boolean w_isShow) {
        isImageShow = w_isShow;
    }

    @Override
    public void setImageViewPhoto(ImageView imageImageShow) {
        mImageViewPhoto = imageImageShow;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginalG) {
        tvOriginal_g = tvOriginalG;
    }

    @Override
    public void setWebViewImage(WebView webImage) {
        webViewImage = webImage;
    }



    /**
     * 顯示新增單據ERROR對話視窗
     */
    public void showAddDocError(String btnCancelTitle, String errMessage) {

        // The loading view is closed first so the error dialog is not left behind it.
        closeLoading();

        new AlertDialog.Builder(this)
                .setTitle(btnCancelTitle)
                .setMessage(errMessage)
                .setPositiveButton(R.string.btnReSend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The status is set before the check so the reply of chkSignFormStatus is
                        // handled as a reply-code check.
                        nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                        chkSignFormStatus();      //從SIGN_FORM 傳遞處理結果狀態壓表單狀態
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show().setCanceledOnTouchOutside(false);
    }


    public void showCheckinTimeInvalid(String title, String errMessage) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(errMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens the map to set the road scope; no edit text is passed.
                        getMapLocation(null,
                                MapType.DynamicSetRoadScope);
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining drops the edit text reference so later location results are not
                // written into it.
                mEditText = null;//清空參考Icon的屬性

            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 批次表資料狀況
     */
    public void showComfirmRecoverBatchTable() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Yes keeps the unsaved batch-table cache: the flag makes showData
                                // rebuild tables from it.
                                isCreshTableRecover = true;
                                showData(null);
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No discards the batch-table cache before the form is shown.
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 重建表單資料狀況
     *
     * @param aIntFlowID
     * @param aIsDataUpdate
     */
    public void showComfirmRecoverData(int aIntFlowID, boolean aIsDataUpdate) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes adopts the form held for crash recovery and switches to rebuild
                        // mode, with the given flow and update state, and never as a new form.
                        itemJobForm = itemJobForm_CrashRecover;
                        intFlowID = aIntFlowID;
                        isNewFlag = false;
                        isDataUpdate = aIsDataUpdate;
                        isCrashRecover = true;                //重建模式
                        //加判斷 batch_table的狀態
                        if (isBatchHasCrashCache()) { //有沒儲存的暫存資料時
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No throws away the batch-table cache and shows the form without recovery.
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 顯示錯誤視窗
     *
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver,
                                final boolean isRunDownLoad,
                                final boolean isUpdateFormUseDB,
                                String errMessage) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(errMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry either downloads and syncs the extension DB again for this
                        // form or reruns the version check on the given list.
                        if (isRunDownLoad) {
                            callSyncDBData(strFormID);
                        } else {
                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel still shows the form, passing the syncDB status name to showData.
                showData(ApiJobStatus.syncDB.name());
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 顯示錯誤視窗 From Update DB(資料同步，只做資料庫)
     *
     */
    public void showExtendErrorFromDataChange(String errMessage) {
        // Marks that only the DB is synced, set before the dialog so the retry sees it.
        isOnlySyncDB = true;
        this.showExtendError(null,
                true, false, errMessage);
    }


    /**
     * 顯示錯誤視窗 From Download
     *
     */
    public void showExtendErrorFromDownLoad(String errMessage) {
        String msg=mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        if (!isEmptyString(errMessage)) {
            // A non-empty detail is put on a new line in brackets, e.g. "retry text\n(timeout)".
            msg = msg + "\n" + "(" + errMessage + ")";
        }
        this.showExtendError(null,
                true, false, msg);
    }

    /**
     * 顯示錯誤視窗 From Update DB
     *
     */
    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver,
                                            boolean isUpdateFormUseDB) {
        // Retry here reruns the check, not a download, so the version list and DB flag are passed
        // on.
        this.showExtendError(lstSqlite_ver,
                false, isUpdateFormUseDB,
                mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry));
    }

    public void showLostPrimaryData() {
        // Both a helper message and a dialog are shown; the dialog's confirm is what cancels the
        // form.
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption),
                getResources().getString(R.string.form_data_exption_form_renew), true,
                AlertDialogHelper.MessageType.alert);


        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // cancelForm runs on the UI thread from the click handler.
                                cancelForm();
                            }
                        });
                    }
                }).show().setCanceledOnTouchOutside(false);
    }


    @Override
    public void showOther(String btnCancelTitle, String other) {
        new AlertDialog.Builder(this)
                .setTitle(btnCancelTitle)
                .setMessage(other)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show().setCanceledOnTouchOutside(false);
    }


    @Override
    protected void showQRcodeScan() {

        try {

            List<String> lstPermission = new ArrayList<>();

            // 檢查是否有取得相機權限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lstPermission.add(Manifest.permission.CAMERA);
            }

            // 判斷是否已有權限，若無則發出請求
            if (!lstPermission.isEmpty()) {
                // Permission is requested with code 7003 and the method returns without scanning;
                // the scan does not start in this call.
                ActivityCompat.requestPermissions(this, lstPermission.toArray(new String[lstPermission.size()]),
                        7003);
                return;
            }


            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(qrcode_scan.class);
            // The scan result comes back with request code 170 from the custom capture screen.
            integrator.setRequestCode(170);

            integrator.initiateScan();

        } catch (ActivityNotFoundException anfe) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }


    /**
     * Puts a location string into every "[location]" watermark entry, then opens the camera or
     * gallery. An empty string means the location has to be resolved first.
     */
    private void bundleLocationLaunchCamera(String myLocation) {
        // Without location permission the watermark gets the no-permission text, updates stop, and
        // the flag is reset so the next call takes the normal path.
        if (noLocationPermisson) {
            myLocation = AppUtilityEnum.WaterMarkLocationErr.valueOf(
                    AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()
            ).getLocationReplaceStr(mContext);

            if (infoItemAppWaterMarkData != null &&
                    infoItemAppWaterMarkData.data != null &&
                    infoItemAppWaterMarkData.data.size() != 0) {

                // replace [location] to no location data
                for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                    // The match is exact; only entries whose whole content is "[location]" are
                    // replaced, and once replaced they no longer match.
                    if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        infoItemAppWaterMarkData.data.get(i).setContent(myLocation);
                    }
                }
            }

            noLocationPermisson = false;
            mdsLocationService.stopLocationUpdates2();
            if (isFromCamera) {
                launchCamera(sGetPhotoItemPath, isHasLocation);
            }else{
                launchGallery();
            }
        } else {
            if (myLocation.equalsIgnoreCase("")) {
                ItemPlace finalLocation = new ItemPlace();
                // The stored place is used only when a location service exists; otherwise an empty
                // place is checked.
                if (mdsLocationService != null) {
                    finalLocation = myItemPlace;
                }

                // A missing place or empty latitude gives the return-fail text; the recursive call
                // has a non-empty string, so it goes straight to the launch branch and does not
                // loop.
                if (finalLocation == null ||
                        finalLocation.getLat().equalsIgnoreCase("")) {

                    myLocation = AppUtilityEnum.WaterMarkLocationErr.valueOf(
                            AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);
                    bundleLocationLaunchCamera(myLocation);

                } else {

                    // With no address the lookup runs; doGetAddress handles checking the network.
                    if (finalLocation.getAddress() == null  || isEmptyString(finalLocation.getAddress())) {

                        // doGetAddress: get and check network connect
                        doGetAddress(finalLocation);

                    } else {

                        // Even with an address, the lookup runs again when mobile data or Wi-Fi is
                        // connected.
                        if (McpUtility.chk3G_WifiIsConnect(mContext)) {

                            // doGetAddress: get and check network connect
                            doGetAddress(finalLocation);

                        } else {

                            // Offline, the watermark falls back to coordinates, e.g. lat 25.03 and
                            // lng 121.56 give "25.03,121.56".
                            myLocation = finalLocation.getLat() +
                                    "," +
                                    finalLocation.getLng();
                            bundleLocationLaunchCamera(myLocation);
                        }

                    }
                }

            } else {

                if (infoItemAppWaterMarkData != null &&
                        infoItemAppWaterMarkData.data != null &&
                        infoItemAppWaterMarkData.data.size() != 0) {

                    // replace [location] with the given location
                    for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                        if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                            infoItemAppWaterMarkData.data.get(i).setContent(myLocation);
                        }
                    }
                }

                if (isFromCamera) {
                    launchCamera(sGetPhotoItemPath, isHasLocation);
                } else {
                    launchGallery();
                }

            }

        }
    }


    /**
     * Opens the batch editor for one table row: the row and tables are bundled off the UI thread,
     * then the editor is started for result 1200.
     */
    private void showEidtBatchView(final boolean isBatchRecovery,
                                   final ItemDynamicTableRow             aItemDynamicTableRow,
                                   final ItemDynamicSections             aItemDynamicSections,
                                   final boolean isHiddenDel,
                                   final boolean isFlow,final boolean isAddNew,
                                   final String sSerial,
                                   final HashMap<String, ItemDynamicTable> aMapTable,
                                   final Map<String, List<ItemFormAttach>> mapTableAttach,
                                   final Map<String, List<ItemAppFile>> mapTableItemAppFile) {
        // Opening the editor counts as changing the form data.
        isDataUpdate = true;

        showLocalLoading(emProcLoading.showEidtBatchView);

        new Thread() {
            @Override
            public void run() {

                //data xlate to bundle
                bundleDataByDb(isBatchRecovery, aItemDynamicTableRow, aItemDynamicSections,
                        isHiddenDel, isFlow, isAddNew, sSerial, aMapTable, mapTableAttach, mapTableItemAppFile);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        Bundle b = new Bundle();
                        // Count utilities go with the intent; the row data goes through
                        // bundleDataByDb.
                        b.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        i.putExtras(b);
                        i.setClass(mContext, report_dynamicpage_batch.class);
                        startActivityForResult(i, 1200);
                    }
                });
            }
        }.start();
    }

    /**
     * Downloads an attachment into the form's cache path and records that path on the item before
     * the task starts.
     */
    private void callDownloadAttach(ItemFormAttach itemFormAttach) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String att_url = itemFormAttach.getAtt_url();
        String fileId = itemFormAttach.getFile_id();

        //檔案路徑
        String filePath = AttachmentFileStore.getFilePathInCache(mContext, itemFormAttach.getForm_id(), itemFormAttach.getFile_id());
        itemFormAttach.setApp_sourcepath(filePath);

        // Only downloads with a trigger type other than Other are recorded for pre-fill, keyed by
        // file id, so a later item with the same id replaces the earlier one.
        if(downFileTrigerType!=DownFileTrigerType.Other) {
            mapFormAttach_FromServer_PreFill.put(itemFormAttach.getFile_id(), itemFormAttach);
        }

        // The task shows no progress dialog; arguments are url, file id, then target path.
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask
                .emProcessDialogType.none);
        getAttachFileTask.execute(att_url, fileId, filePath);

    }


    /**
     * Pages are fixed views kept in mPageViews, added and removed by position.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so identity is the right match.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }


        @Override
        public void finishUpdate(ViewGroup arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved; pages are rebuilt from mPageViews.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }

    }


}
