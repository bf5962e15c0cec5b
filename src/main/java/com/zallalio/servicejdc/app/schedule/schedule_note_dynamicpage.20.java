package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.dialog.LocationCallback2;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2,AttachImageHost {
    private String strFormID;
    private int intFlowID;
    private ItemJobForm itemJobForm = null, itemJobForm_CrashRecover = null;
    private ItemFormAttach gItemFormAttach = null;

    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();


    private Context mContext = null;
    private Intent intent = null;
    private Bundle bundle = null;
    private boolean isDataUpdate = false, isImageShow = false, isFromCamera = true,noLocationPermisson = false,isHasLocation = false;
    private String sGetPhotoItemPath = null;
    private ImageView mImageViewPhoto;
    private WebView webViewImage;

    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private TextView tvOriginal_g;
    private String gsImageFilePath = "";
    private ItemPlace myItemPlace;
    private MDSLocationService mdsLocationService;

    private int iErrCount = 0;
    boolean isOnlySyncDB = false;
    private DynamicDataObject dynamicDataObject;
    private boolean isNewFlag = false,isCrashRecover = false,isCreshTableRecover=false;
    private AlertDialogHelper alertDialogHelper;
    private String mTableMinRowsError;

    @Override
    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView textView) {
        this.tvOriginal_g = textView;
    }

    @Override
    public void setImageErrorCount(int iErrCount) {
        this.iErrCount = iErrCount;
    }
    @Override
    public void setImageShow(boolean isImageShow) {
        this.isImageShow = isImageShow;
    }
    @Override
    public void setImageViewPhoto(ImageView imageViewPhoto) {
        this.mImageViewPhoto = imageViewPhoto;
    }
    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }
    @Override
    public void setGItemFormAttach(ItemFormAttach item) {
        this.gItemFormAttach = item;
    }
    @Override
    public void setGsImageFilePath(String gsImageFilePath) {
        this.gsImageFilePath = gsImageFilePath;
    }

    private ArrayList<View> mPageViews;
    private EditText mEditText = null;

    public static final String TAG = schedule_note_dynamicpage.class.getSimpleName();

    /*
     * Fills the "[location]" watermark placeholder with the given text (or looks the
     * location up first when none is given), then opens the camera or the gallery.
     */
    private void bundleLocationLaunchCamera(String aLocation) {

        // When location permission is missing, every "[location]" watermark entry gets the
        // no-permission text instead of a looked-up place, and the camera or gallery opens right
        // away.
        if(this.noLocationPermisson){

            if(this.infoItemAppWaterMarkData!=null&&this.infoItemAppWaterMarkData.data!=null&&this.infoItemAppWaterMarkData.data.size()!=0) {
                String sHasNoPermissionMsg = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(mContext);
                for(int i =0;i<infoItemAppWaterMarkData.data.size();i++) {
                                    if(this.infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                                        this.infoItemAppWaterMarkData.data.get(i).setContent(sHasNoPermissionMsg);
                                    }
                }
            }

            // The flag is reset so the next photo request goes through the normal lookup path
            // again. Location updates are stopped because no fix is going to be used for this
            // shot.
            this.noLocationPermisson = false ;
            mdsLocationService.stopLocationUpdates();
            if(isFromCamera)
                launchCamera(sGetPhotoItemPath, isHasLocation);
            else launchGallery();
        }else{
            // With no text given, the place comes from the last fix in myItemPlace, and only when
            // the location service exists. Otherwise an empty ItemPlace is used, which then falls
            // into the "no latitude" branch.
            if(isEmptyString(aLocation)) {
                ItemPlace location = new ItemPlace();
                if(mdsLocationService != null){
                    location = this.myItemPlace;
                    TraceUtility.TraceType _TraceType = TraceUtility.TraceType.verbose;
                    String _TraceTag = TAG + " Test";
                    TraceUtility.traceData(_TraceType, _TraceTag, "myItemPlace=(1)");
                    TraceUtility.traceData(_TraceType, _TraceTag, "myItemPlace=(1)" + location.getAddress());
                }

                TraceUtility.TraceType _TraceType = TraceUtility.TraceType.verbose;
                String _TraceTag = TAG + " Test";
                TraceUtility.traceData(_TraceType, _TraceTag, "Latitude(緯度)=" + location.getLat());
                TraceUtility.traceData(_TraceType, _TraceTag, "longitude(經度)=" + location.getLng());
                TraceUtility.traceData(_TraceType, _TraceTag, "Address=" + location.getAddress());
                TraceUtility.traceData(_TraceType, _TraceTag, "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));
                // No latitude means no usable fix. The method calls itself with the
                // location-failure text, so that text ends up in the watermark.
                if (isEmptyString(location.getLat())) {


                    String sLocationReturnFailMsg = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);

                    bundleLocationLaunchCamera(sLocationReturnFailMsg);

                } else {
                    // Even when an address is already present, it is fetched again while the
                    // device is online. Offline, the raw coordinates are used instead, e.g. lat
                    // 25.03 and lng 121.56 give "25.03,121.56".
                    if(location.getAddress()!=null&& isEmptyString(location.getAddress())==false){

                        if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                            doGetAddress(location);
                        }else{
                            bundleLocationLaunchCamera(location.getLat()+","+location.getLng());
                        }

                    }else{

                        TraceUtility.traceData(_TraceType, _TraceTag, "(1)location.getAddress" + location.getAddress());
                        TraceUtility.traceData(_TraceType, _TraceTag, "Get new address!!!");

                        // Without an address the lookup is always attempted. Its result is
                        // expected to come back through the location callback rather than here.
                        doGetAddress(location);
                    }

                }

            }else{
                // Only entries whose content is exactly "[location]" are replaced. Once replaced,
                // the placeholder is gone, so a later call in the same session cannot overwrite
                // that entry.
                if(this.infoItemAppWaterMarkData!=null&&this.infoItemAppWaterMarkData.data!=null&&this.infoItemAppWaterMarkData.data.size()!=0) {
                    for(int i =0;i<this.infoItemAppWaterMarkData.data.size();i++){
                        if(this.infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]"))
                            this.infoItemAppWaterMarkData.data.get(i).setContent(aLocation);
                    }
                }
                if(isFromCamera)
                    launchCamera(sGetPhotoItemPath, isHasLocation);
                else launchGallery();
            }
        }
    }

    public enum NowApiJobStatus {
        get_forms,
        send_forms,
        getFormDataByReplyID,
        get_image,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    /**
     * Loads the batch-table data on a worker thread and then opens the batch editor, whose result
     * comes back under request code 1200. isDataUpdate is set first, so the form counts as changed
     * even if the editor is left without edits.
     */
    private void showEidtBatchView(final boolean isCrashUsed, final ItemDynamicTableRow aRowBasic, final ItemDynamicSections aItemDynamicSectionsParameter, final boolean isSupportDel, final boolean isSupportOtherFunction, final boolean isAddNew,final String aFlowFormData, final HashMap<String, ItemDynamicTable> aHashMapTable, final Map<String, List<ItemFormAttach>> aMapTableAttach, final Map<String, List<ItemAppFile>> aMapTableItemAppFile) {
        isDataUpdate = true;

        showLocalLoading(emProcLoading.showEidtBatchView);
        new Thread() {
            @Override
            public void run() {
                // This must finish before dynamicDataObject.countUtilities is read on the UI
                // thread below.
                bundleDataByDb(isCrashUsed, aRowBasic, aItemDynamicSectionsParameter, isSupportDel, isSupportOtherFunction, isAddNew /* 表示顯示視窗為新增使用 */, aFlowFormData, aHashMapTable, aMapTableAttach, aMapTableItemAppFile);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        intent.setClass(mContext, report_dynamicpage_batch.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1200);
                        // The loading indicator is closed only after the editor has been started,
                        // so the user cannot trigger a second load in between.
                        closeLocalLoading(emProcLoading.showEidtBatchView);
                    }
                });
            }
        }.start();
    }

    /**
     * Adds the table minimum-rows error, when there is one, on its own line under the given
     * message.
     */
    private void showImmediateSendBlockedMessage(String aMessage) {
        String _MessageBody = aMessage;
        if (!AppUtility.isEmptyString(mTableMinRowsError)) {
            _MessageBody += "\n" + mTableMinRowsError;
        }
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                _MessageBody, false, AlertDialogHelper.MessageType.alert);
    }


    /**
     * Yes reopens the map for the road-scope check. No only drops the pending EditText reference.
     */
    public void showCheckinTimeInvalid(String aErrTitle, String aErrMsg) {

        new AlertDialog.Builder(mContext)
                .setTitle(aErrTitle)
                .setMessage(aErrMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        getMapLocation(null, MapType.DynamicSetRoadScope);

                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        mEditText = null;

                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    /**
     * Yes adopts the cached crash-recovery form along with the given flow ID and update flag. If a
     * batch table also has cached data, the user is asked separately about restoring it.
     */
    public void showComfirmRecoverData(final int aIntFlowID,final boolean aIsDataUpdate) {

        String _Title = getResources().getString(R.string.dlg_ConfirmTitle);
        String _Msg = getResources().getString(R.string.msg_comfirm_formdata_recover);

        new AlertDialog.Builder(mContext)
                .setTitle(_Title)
                .setMessage(_Msg)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        itemJobForm = itemJobForm_CrashRecover;


                        intFlowID = aIntFlowID;
                        isNewFlag = false;
                        isDataUpdate = aIsDataUpdate;
                        isCrashRecover = true;

                        if (isBatchHasCrashCache()) {
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Declining recovery also discards any cached batch table, so it cannot
                        // come back with a fresh form.
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    public void showComfirmRecoverBatchTable() {

        String _Title = getResources().getString(R.string.dlg_ConfirmTitle);
        String _Msg = getResources().getString(R.string.edit_batch_table_confirm);

        new AlertDialog.Builder(mContext)
                .setTitle(_Title)
                .setMessage(_Msg)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Sets the table-recovery flag before showData, because showData decides
                        // from it whether the cached batch table is restored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isCreshTableRecover = true;
                                showData(null);
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Declining table recovery discards only the table cache. The form-level
                        // recovery already chosen stays in place.
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    /**
     * Confirming cancels the form, because its primary data could not be loaded.
     */
    public void showLostPrimaryData() {
        this.alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption), getResources().getString(R.string.form_data_exption_form_renew),true, AlertDialogHelper.MessageType.alert);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelForm();
                            }
                        });
                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    /**
     * The update-DB error retries through the extension-DB check and does not run a download.
     */
    public void showExtendErrorFromUpdateDB(final List<ItemSqlite_ver> lstSqlite_ver, final boolean isUpdateFormUseDB) {
        String _Msg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(lstSqlite_ver, false, isUpdateFormUseDB, _Msg);
    }
    public void showExtendErrorFromDownLoad(String aErr) {
        String _Msg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);

        if (!isEmptyString(aErr)) {
            _Msg += "\n(" + aErr + ")";
        }

        showExtendError(null, true, false, _Msg);

    }

    public void showExtendErrorFromDataChange(String aErr) {
        // Marks that only the database sync should run before the error dialog is shown.
        isOnlySyncDB = true;
        showExtendError(null, true, false, aErr);
    }
    /**
     * Positive either re-runs the DB download for this form or repeats the extension-DB check,
     * depending on isRunDownLoad. Cancel shows the form anyway, tagged with the syncDB status.
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB, String aErr) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(aErr)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                        if (isRunDownLoad) {

                            callSyncDBData(strFormID);
                        } else {

                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }

                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                showData(NowApiJobStatus.syncDB.name());
            }
        }).show().setCanceledOnTouchOutside(false);

    }


    @Override
    public void showOther(String aTitle, String aMsg) {
        new AlertDialog.Builder(this)
                .setTitle(aTitle)
                .setMessage(aMsg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * If camera permission is missing, only the permission request is made, under request code
     * 7003, and scanning does not start in that call. Scan results arrive under request code 170.
     */
    @Override
    protected void showQRcodeScan() {
        try {
            List<String> permissionsList = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 7003);
            } else {
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setCaptureActivity(qrcode_scan.class);
                scanIntegrator.setRequestCode(170);
                scanIntegrator.initiateScan();
            }
        } catch (android.content.ActivityNotFoundException anfe) {

            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    /**
     * Pages are pre-built views held in mPageViews. getCount reads that list directly, so it must
     * not be null once the adapter is attached.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public void finishUpdate(ViewGroup arg0) {
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            // The page view itself is returned as the key, which is why isViewFromObject compares
            // by identity.
            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so after re-creation the pages come from mPageViews again.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }


        @Override
        public int getItemPosition(Object object) {
            // This returns the default position result, so notifyDataSetChanged does not rebuild
            // pages that are already created.
            return super.getItemPosition(object);
        }
    }

    /**
     * Identifies which operation opened the local loading indicator, so each one is closed by the
     * same key.
     */
    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }
}
