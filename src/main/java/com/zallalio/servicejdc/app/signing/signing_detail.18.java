package com.zallalio.servicejdc.app.signing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class signing_detail extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    public static final String TAG = signing_detail.class.getSimpleName();

    //region 動態報表用參數

    private ItemFormData backupFormData;
    ItemFormData formData;
    //endregion
    private Intent resultIntent;
    private int pendingRequestCode;
    private int pendingResultCode;

    private RelativeLayout rl_signing_detail_main;

    private Context context;

    private RelateImageLoader dataLoader;
    private InfoItemAppWaterMarkData waterMarkInfo;

     boolean isDataUpdated = false;//使用參數DynamicIsDataUpdated

    //系統回收時的狀態
    private boolean isSaveInstance = false;
    private ArrayList itemKeys = new ArrayList();
    View clickedView;
    private EditText currentEditText;
    private ImageView imageViewSecond;
    private int imageRequestCode;
    private String photoFilePath = null;
    private String[] imagePathArray = null;
    private int currentPage = -1;
    private boolean cameraMode = true;
    private boolean galleryMode = false;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    boolean clearPending = false;
    private boolean isBusyBuilding = false;
    private boolean batchTableLoaded = false;
    private boolean batchRecoverPending = false;
    private boolean actionPending = false;

    //位置相關
    private MDSLocationService locationService;
    private ItemPlace currentItemPlace;
    private boolean locationOptional = false;
    private boolean launchFlag = false;

    //region extends activity method

    @Override
    //收到系統自動回收訊息
    public void onSaveInstanceState(Bundle outState) {
        //防止系統自動銷毀
        TraceUtility.TraceType myTraceType = TraceUtility.TraceType.verbose;
        String myTraceTag = TAG;
        //測試系統回收
        TraceUtility.traceData(myTraceType, myTraceTag + ".onSaveInstanceState", "onSaveInstanceState");

        // Marks that the activity is being torn down by the system, so later restore code can tell
        // a system recreation apart from a normal start.
        isSaveInstance = true;
        // Cleared on every save so item keys from an earlier save are not carried into this
        // bundle.
        itemKeys.clear();

        //先紀錄目前已輸入資料
        if (dynamicData != null) {
            // Change checking is switched off while the current input is read back into the form,
            // so the read itself is not recorded as a user edit, then switched on again.
            dynamicData.setChangeCheck(false);
            checkFormData(false);
            dynamicData.setChangeCheck(true);
        }
        // The form data is cached before the bundle is written, so the cache already holds the
        // latest input when the process is killed.
        saveCacheFormData();
        saveCacheWhenSystemRelease();
        // Restore code reads this flag to know the state came from a system recreation rather than
        // a fresh launch.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);

        outState.putStringArrayList("BUNDLE_DEL_FILE", delImgList);
        outState.putStringArrayList("BUNDLE_NEW_FILE", attachPaths);
        outState.putInt("BUNDLE_CURRENT_PAGE", currentPage);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdated);
        outState.putBoolean("BUNDLE_IS_Original_g", isOriginal);
        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", galleryMode);
        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", cameraMode);
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", imageRequestCode);

        // Bundle.putString accepts null, but the key is only written when a path exists, so a
        // missing key means no pending photo.
        if (photoFilePath != null)
            outState.putString("BUNDLE_IMG_PATH", photoFilePath);
        if (imagePathArray != null)
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", imagePathArray);

        TraceUtility.traceData(myTraceType, myTraceTag, "onSaveInstanceState.mItemFormAttach is null=" + (formAttach == null));
        TraceUtility.traceData(myTraceType, myTraceTag, "onSaveInstanceState.mImageItemData is null=" + (currentImage == null));
        //圖片儲存itemkey
        if (currentImage != null) {
            // Each view that started a pending action carries its item key as a tag; the keys are
            // saved so the action can be matched to the same form item after recreation.
            String strSysRecoveryItem = (String) currentImage.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(myTraceType, myTraceTag, "onSaveInstanceState.strSysRecoveryItem=" + strSysRecoveryItem);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }
        //控制項itemkey
        if (currentEditText != null) {
            String strSysRecoveryItem = (String) currentEditText.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }
        //第二圖片itemkey
        if (imageViewSecond != null) {
            String strSysRecoveryItem = (String) imageViewSecond.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }

        // Up to four keys can be collected here (image, edit text, second image, clicked view),
        // and the same key may appear more than once.
        if (clickedView != null) {
            String strSysRecoveryItem = (String) clickedView.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }


        // The key list is only written when it is not empty, so an absent key means nothing was
        // pending.
        if (itemKeys.size() > 0)
            outState.putStringArrayList("BUNDLE_ITEM_KEY", itemKeys);

        // Objects are saved as strings through their own converters because the bundle takes only
        // simple types here.
        if (formAttach != null)
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(formAttach));

        outState.putStringArrayList("BUNDLE_lstDelAppFile", delFileList);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", attachList);

        if (currentFile != null)
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(currentFile));

        if (waterMarkInfo != null)
            outState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(waterMarkInfo));


        // Called last, after all custom keys are in place.
        super.onSaveInstanceState(outState);
    }

    //endregion

    //region 動態報表程式碼
    //region 設定畫面沒有資料不允許離開  showFormTableHasDataHint
    //是否允許使用離開 timerWork 作業
    private boolean canCancelForm = false;

    //初始化完成時
    synchronized void procInitLoadFinish(boolean isInitLoad) {

            // Finishing happens in two cases. On the first load it needs the table to be idle and
            // the state to be waitTable. On later calls it needs only an idle table. In every
            // other case the work is deferred.
            if ((isInitLoad && !dynamicData.isTableLoading()
                    && dynamicData.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable)
                    || (!isInitLoad && !dynamicData.isTableLoading())) {
                // Images are processed only after the table data is ready, so the loader does not
                // run against a partly built form.
                dataLoader.startImageProcess();
                // Reset before the batch table is rebuilt; setUpBatchTable(true) runs only when a
                // recovery was confirmed in showComfirmRecoverBatchTable.
                batchTableLoaded = false;
                if (batchRecoverPending) {
                    setUpBatchTable(true);
                } else {
                    clearAllLoading();
                }
                // Cleared on both branches so that a confirmed recovery is applied once only.
                batchRecoverPending = false;

                //設定初始資料並拿掉loading畫面
                dynamicData.setChangeCheck(true);
                dynamicData.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
                //region 單子批次回來時用的
                if (resultIntent != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResultData(pendingRequestCode, pendingResultCode, resultIntent);
                        }
                    });
                }
                //endregion
            } else {
                // A later call that still finds the table busy records waitTable, so the next
                // first-load call can finish the form.
                if (!isInitLoad)
                    dynamicData.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
            }

    }
    //endregion

    //region 表單資料
    DynamicDataObject dynamicData;
    private ItemDynamicForm dynamicForm = null;
    private ItemFormAttach formAttach = null;//作為共用的FormAttach

    private HashMap formValueMap = new HashMap();
    private List dynamicObjects = new ArrayList();
    private Map formAttachMap = new HashMap();
    //endregion

    //region 刪除,新增附加檔案相關
    private ArrayList delImgList = new ArrayList();
    private ArrayList attachPaths = new ArrayList();
    //endregion

    //region App附加檔案
    private ArrayList delFileList = new ArrayList(); //儲存已刪除的附加檔
    ArrayList attachList = new ArrayList(); //儲存新增的附加檔
    ItemAppFile currentFile = null; //儲存暫存檔項目資料
    //endregion

    //region Dialog
    private Dialog dialog;

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
    //endregion

    //region 顯示資料(依據各個 Group 各個 Group 呼叫不同呼叫)
    public  View setDynamicView( ItemDynamicGroup itemDynamicGroup) {

        // Inflated with a null parent and not attached; the caller decides where the group view
        // goes.
        final View dynamicView = LayoutInflater.from(signing_detail.this) //有需要時可以改這邊的強制呼叫
                .inflate(R.layout.report_dynamicpage_data, null, false);
        final LinearLayout llData = dynamicView.findViewById(R.id.report_dynamicpage_data_llData);
        llData.setBackgroundResource(R.color.White);   //設成白色背景
        // Cleared so that calling this again for a group does not add its sections twice.
        llData.removeAllViews();


        // The busy flag is raised for the whole build and always set back to false at the end,
        // even when isBusyBuilding was false.
        dynamicData.setBusy(isBusyBuilding);
        //依據 section_type 執行不同的項目顯示
        for (int i = 0; i < itemDynamicGroup.getSections().size(); i++) {
            ItemDynamicSections.SectionType section_type = itemDynamicGroup.getSections().get(i).getSection_type();
            switch (section_type) {  //在這邊跑不同的方法, 有需要的話回傳 view 再填入 llData 內
                case list: //一般列表
                    List<ItemDynamicItems> items = itemDynamicGroup.getSections().get(i).getItems();
                    for (int j = 0; j < items.size(); j++) {
                        ItemDynamicItems item = items.get(j);
                        // Only the last item of the last section is flagged as last. For example,
                        // with 2 sections of 3 items, only i=1, j=2 is true.
                        boolean isLastItem = (j == items.size() - 1) && (i == itemDynamicGroup.getSections().size() - 1);   // 標註最後一項為 true
                        View OV_item = dynamicData.createItemView(item, isLastItem, formValueMap, dynamicObjects, canCancelForm, showSectionTitle);
                        // createItemView may return null for an item that has no view; such items
                        // are skipped, while the section builders below are added without a null
                        // check.
                        if (OV_item != null) {
                            llData.addView(OV_item);
                        }
                    }
                    break;
                case table: //表格
                    boolean isLastTable = i == itemDynamicGroup.getSections().size() - 1;
                    // batchTableLoaded is passed on so table sections can tell whether batch data
                    // was already loaded.
                    View OV_table = dynamicData.createSectionViewSimple(itemDynamicGroup.getSections().get(i), isLastTable, canCancelForm, showSectionTitle,batchTableLoaded);
                    llData.addView(OV_table);
                    break;
                case Crosstabs: //交叉表
                    boolean isLastCT = i == itemDynamicGroup.getSections().size() - 1;
                    View OV_CT = dynamicData.buildCrosstabView(itemDynamicGroup.getSections().get(i), isLastCT, formValueMap, dynamicObjects, canCancelForm, showSectionTitle);
                    llData.addView(OV_CT);
                    break;
                case RelevanceObject: //關聯物件
                    boolean isLastOV = i == itemDynamicGroup.getSections().size() - 1;
                    View OV_ROBJ = dynamicData.createSectionView(itemDynamicGroup.getSections().get(i), isLastOV, formValueMap, dynamicObjects, canCancelForm, showSectionTitle);
                    llData.addView(OV_ROBJ);
                    break;
                case RelevanceTable: //唯讀表格
                    boolean isLastRDT = i == itemDynamicGroup.getSections().size() - 1;
                    View OV_RDT = dynamicData.createReadOnlySectionView(itemDynamicGroup.getSections().get(i), isLastRDT, canCancelForm, showSectionTitle,batchTableLoaded);
                    llData.addView(OV_RDT);
                    break;
            }
        }

        // Section types that are not handled in the switch add nothing to the view.
        dynamicData.setBusy(false);
        return dynamicView;
    }

    //endregion

    //region 通知關聯更新完成或是呼叫更新時
    @Override
    public void setDataUpdate(boolean isUpdate) {
        isDataUpdated = isUpdate;
    }

    private WebView webViewImage;
    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }
    //endregion

    //region IsShowOrg
    private boolean isOriginal = false;
    private boolean imageShow = false;   //true:圖片大圖已顯示 false:圖片大圖未顯示
    private ImageView currentImage;
    private String currentHtmlPath = "";

    //endregion
    //region 判斷是否顯示分頁間的灰線
    private boolean showSectionTitle = true;
    //endregion

    //region 圖片
    @Override
    public void setImageShow(boolean isShow) {   //是否顯示圖片大圖
        imageShow = isShow;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal) {
    }
    @Override
    public void setImageViewPhoto(ImageView imageView) {
        currentImage = imageView;
    }
    @Override
    public void setGItemFormAttach(ItemFormAttach itemFormAttach) {
        formAttach = itemFormAttach;
    }



    @Override
    public void setGsImageFilePath(String filePath) {
        currentHtmlPath = filePath;
    }
    //endregion

    //region 排程提醒

    @Override
    public void showOther(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(
                R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    public void showCheckinTimeInvalid(String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentEditText = null;
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    //endregion
    //region 擴充資料庫相關, 1重新下載(更新) 2繼續

    public void showExtendError(final List errors, final boolean isDownLoad, final boolean hasCommitItem, String title) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle)
                .setMessage(title).setPositiveButton(
                R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK re-downloads the extension database when isDownLoad is true, or
                        // otherwise shows the data using the reported errors; Cancel shows the
                        // data with the syncDB status.
                        if (isDownLoad) {
                            callSyncDBData(dynamicForm.getForm_id());
                        } else {
                            showDataBeforeCheckExtendDB(errors, hasCommitItem);
                        }
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showData(NowApiJobStatus.syncDB.name());
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDownLoad(String title) {
        String msg = context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The detail text is appended in brackets only when it is not empty, for example "retry
        // message\n(detail)".
        if(!isEmptyString(title)){
            msg+= "\n("+title+")";
        }
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromUpdateDB(List errors, boolean hasCommitItem) {
        showExtendError(errors, false, hasCommitItem, context.getResources().getString(R.string.report_msg_extend_sqlite_retry));
    }

    public void showExtendErrorFromDataChange(String title) {
        // Flags a clear to run later; in showExtendError this path always takes the re-download
        // branch.
        clearPending = true;
        showExtendError(null, true, false, title);
    }
    @Override
    protected void showQRcodeScan() {
        try {
            List<String> permissionNeededList = new ArrayList<>();
            // The scanner starts only when the camera permission is already granted; otherwise the
            // permission is requested with code 7003, and the scan is not started in this call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 沒有相機權限
                permissionNeededList.add(Manifest.permission.CAMERA);
            }
            if (!permissionNeededList.isEmpty()) {
                String[] permissionNeededArray = permissionNeededList.toArray(new String[permissionNeededList.size()]);
                ActivityCompat.requestPermissions(this, permissionNeededArray, 7003);
            } else {
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(qrcode_scan.class);
                // Scan results come back through onActivityResult with request code 170.
                integrator.setRequestCode(170);
                integrator.initiateScan();
            }
        } catch(ActivityNotFoundException anfe) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    //endregion



    //region 位置判斷服務
    private void bundleLocationLaunchCamera(String location) {
        // Optional-location mode: every "[location]" watermark entry is replaced with the
        // no-permission text, location updates stop, and the capture starts without waiting for a
        // position.
        if (locationOptional) {
            String replaceStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(context);
            if (waterMarkInfo != null && waterMarkInfo.data != null && waterMarkInfo.data.size() != 0) {
                for (int i = 0; i < waterMarkInfo.data.size(); i++) {
                    if (waterMarkInfo.data.get(i).getContent().equals("[location]"))
                        waterMarkInfo.data.get(i).setContent(replaceStr);
                }
            }
            // Reset so the next call takes the normal location path.
            locationOptional = false;
            locationService.stopLocationUpdates();

            if (cameraMode)
                launchCamera(photoFilePath, launchFlag);
            else
                launchGallery();
            return;
        }
        // An empty string means a position must still be resolved. Any other value is used as the
        // watermark text directly.
        if (location.equalsIgnoreCase("")) { //非權限失敗才會進入此處
            ItemPlace myItemPlace = new ItemPlace();
            if (locationService != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=" + "(1)");
                // The last position from the location service replaces the empty placeholder.
                // currentItemPlace is read here without a null check.
                myItemPlace = currentItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=" + "(1)" + currentItemPlace.getAddress());


            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(緯度)=" + myItemPlace.getLat());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(經度)=" + myItemPlace.getLng());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + myItemPlace.getAddress());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(myItemPlace.getAddress()));

            // An empty latitude means no fix yet. The method calls itself again with the failure
            // text, which is not empty, so the capture path runs.
            if (myItemPlace.getLat().equalsIgnoreCase("")) {  //代表還沒取過位置資訊
                String replaceStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
                bundleLocationLaunchCamera(replaceStr);
                return;
            }

            //已有經度、緯度：有網路時重新取得地址，否則以經緯度作為位置
            if (myItemPlace.getAddress() != null && !isEmptyString(myItemPlace.getAddress())) {
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    doGetAddress(myItemPlace);
                } else
                    bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                return;
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + myItemPlace.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");

                // With no address yet, one is always requested. The result is expected to come
                // back through this method with a string that is not empty.
                doGetAddress(myItemPlace);
                return;
            }
        } else {
            // Every watermark entry that holds the "[location]" placeholder gets the resolved
            // text. Because the placeholder is replaced, a second call finds no placeholder left.
            if (waterMarkInfo != null && waterMarkInfo.data != null && waterMarkInfo.data.size() != 0) {
                for (int i = 0; i < waterMarkInfo.data.size(); i++) {
                    if (waterMarkInfo.data.get(i).getContent().equals("[location]"))
                        waterMarkInfo.data.get(i).setContent(location);
                }
            }
            // cameraMode chooses between the camera and the gallery once the watermark text is
            // set.
            if (cameraMode)
                launchCamera(photoFilePath, launchFlag);
            else
                launchGallery();
        }
    }
    //endregion

    //region 批次修改
    private Button btnAction3;



    private void showEidtBatchView(final boolean isMoreLimit, final ItemDynamicTableRow myOrgItemForRule,
                                   final ItemDynamicSections mysectionrow, final boolean isDynamicApply,
                                   final boolean isNewSortRule, final boolean isExplicitSort,
                                   final String mydataSource, final HashMap useForRuleEvent,
                                   final Map itemSortRule, final Map itemRowTitle) {
        // Marked as updated before the batch editor opens, because the batch edit may change table
        // data.
        isDataUpdated = true;
        // The database work runs on a background thread. The batch screen is started on the UI
        // thread only after bundleDataByDb returns, so it sees the prepared countUtilities.
        new Thread() {
            @Override
            public void run() {
                bundleDataByDb(isMoreLimit, myOrgItemForRule, mysectionrow, isDynamicApply, isNewSortRule, isExplicitSort, mydataSource, useForRuleEvent, itemSortRule, itemRowTitle);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent myIntent = new Intent();
                        Bundle myBundle = new Bundle();
                        myBundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicData.countUtilities);
                        myIntent.putExtras(myBundle);
                        myIntent.setClass(context, report_dynamicpage_batch.class);
                        // The batch screen result comes back with request code 1200.
                        startActivityForResult(myIntent, 1200);
                    }
                });
            }
        }.start();
    }

    //endregion
    //region 重新整理表單資料相關

    public void showComfirmRecoverBatchTable() {
        new AlertDialog.Builder(context).setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm).setPositiveButton(
                        R.string.btnYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set on the UI thread before showData, so the next
                                        // procInitLoadFinish rebuilds the batch table from its
                                        // cache.
                                        batchRecoverPending = true;
                                        showData(null);
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears the batch cache first, so showData does not find stale
                        // rows.
                        clearBatchTableCache();
                        showData(null);
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    public void showComfirmRecoverData(final int mode, final boolean isDataUpdated) {
        new AlertDialog.Builder(context).setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting restores the backup form data and the caller's updated flag.
                        // batchTableLoaded is set to true before the possible batch-table prompt.
                        formData = backupFormData;
                        isBusyBuilding = false;
                        // The parameter hides the field of the same name, so the field is set
                        // through the outer instance.
                        signing_detail.this.isDataUpdated = isDataUpdated;
                        batchTableLoaded = true;
                        if (isBatchHasCrashCache()) {
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                }).setNegativeButton(R.string.btnNo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining form recovery also drops any batch cache, so the two are never
                        // recovered separately.
                        clearBatchTableCache();
                        showData(null);
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    //endregion

    public enum NowApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        syncDB,
        syncDBPermission,
        none
    }

}
