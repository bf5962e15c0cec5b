package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zallalio.servicejdc.app.report.AttachmentListener;
import attach.ImageAttachRunner;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

/**
 * ReportFormModify
 * Uses DynamicDataObject to build dynamic content from ItemDynamicGroup
 */
public class ReportFormModify extends AppBaseActivity
        implements ActivityResultListener, AttachmentListener
{

    public static final String TAG;

    /**
     * Synchronized because both load paths can finish on different threads and call this
     * concurrently. Without it, both could pass the state check and start image processing twice.
     */
    synchronized void procInitLoadFinish(boolean IsInitDynamic)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish");
        // Finishes the initial load only once table loading is idle. For the dynamic-init caller,
        // the state must also already be waitTable, which means the other caller got here first.
        // Whichever of the two arrives first while tables are still loading only records waitTable
        // (non-dynamic path) or returns, so the later call completes the sequence.
        if (((IsInitDynamic && !dynamicDataObject.isTableLoading() && dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable) || (!IsInitDynamic && !dynamicDataObject.isTableLoading())))
        {
            // Start image process
            imageAttachRunner.startImageProcess();
            clearAllLoading();
            // Change tracking is switched on only after loading, so values filled in during the
            // load are not counted as user edits.
            dynamicDataObject.setChangeCheck(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // Deliver a pending activity result once loading is done
            if (intentResult != null)
            {
                ((Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.setResultData");
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!IsInitDynamic)
        {
            // Only the non-dynamic caller sets waitTable. This lets a later dynamic-init call see
            // that the non-dynamic side has already arrived.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }

    private Dialog dialog;

    @Override
    public void setDialog(Dialog oDialog)
    {
        dialog = oDialog;
    }

    private boolean isDataUpdate = false;

    @Override
    public void setDataUpdate(boolean isDataUpdate)
    {
        this.isDataUpdate = isDataUpdate;
    }

    private boolean isNew = false;

    /**
     * Build the page view of one dynamic group from its sections
     */
    public View setDynamicView(ItemDynamicGroup group)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.report_dynamicpage_data, null, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.report_dynamicpage_data_llData);
        layout.setBackgroundResource(R.color.White);
        layout.removeAllViews();
        // New mode is on only while this group's views are built and is reset afterwards. Any
        // early exit (for example an exception) would leave it on for later callers.
        dynamicDataObject.setNewMode(isNew);
        for (int i = 0; i < group.getSections().size(); i++)
        {
            ItemDynamicSections.SectionType sectionType = ((ItemDynamicSections) group.getSections().get(i)).getSection_type();
            switch (sectionType)
            {
                case list:
                {
                    List<ItemDynamicItems> items = ((ItemDynamicSections) group.getSections().get(i)).getItems();
                    for (int j = 0; j < items.size(); j++)
                    {
                        ItemDynamicItems item = items.get(j);
                        // Only the very last item of the last section is marked last. For example,
                        // with 2 sections of 3 items, only i=1, j=2 gets isLast=true.
                        boolean isLast = j == items.size() - 1 && i == group.getSections().size() - 1;
                        View itemView = dynamicDataObject.createItemView(item, isLast, mapObjectIdx, lstObject, false, isFlow);
                        // A list item may produce no view; such items are skipped. Table-type
                        // sections are added without a null check.
                        if (itemView != null)
                        {
                            layout.addView(itemView);
                        }
                    }
                    break;
                }
                case table:
                {
                    // Non-list sections count as last when they are the final section of the
                    // group.
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createTableView((ItemDynamicSections) group.getSections().get(i), isLast, false, isFlow, false));
                    break;
                }
                case Crosstabs:
                {
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createCrosstabsView((ItemDynamicSections) group.getSections().get(i), isLast, mapObjectIdx, lstObject, false, isFlow));
                    break;
                }
                case RelevanceObject:
                {
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createRelevanceObjectView((ItemDynamicSections) group.getSections().get(i), isLast, mapObjectIdx, lstObject, false, isFlow));
                    break;
                }
                case RelevanceTable:
                {
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createRelevanceTableView((ItemDynamicSections) group.getSections().get(i), isLast, false, isFlow, false));
                    break;
                }
                default:
                    break;
            }
        }
        dynamicDataObject.setNewMode(false);
        return view;
    }

    public enum emProcLoading
    {
        setUpBatchTable,
        showEidtBatchView
    }

    public enum NowApiJobStatus
    {
        send_form_img,
        send_form_file,
        get_forms,
        send_forms,
        syncDB,
        syncDBPermission,
        none
    }

    /**
     * Open the batch edit screen after bundling the row data in the background
     *
     * @param aItemDynamicTableRow
     */
    private void showEidtBatchView(final boolean isBatchRecovery, final ItemDynamicTableRow aItemDynamicTableRow, final ItemDynamicSections aItemDynamicSections
            , final boolean isHiddenDel, final boolean isFlow, final boolean isAddNew, final String sSerial, final HashMap<String, ItemDynamicTable> aMapTable
            , final Map<String, List<ItemFormAttach>> mapTableAttach, final Map<String, List<ItemAppFile>> mapTableItemAppFile)
    {
        // The form is flagged as changed before the batch screen opens, whether or not the user
        // edits anything there.
        isDataUpdate = true;
        showLocalLoading(emProcLoading.showEidtBatchView);
        // Bundling reads from the database, so it runs off the UI thread. The intent is launched
        // back on the UI thread once bundling completes, and the loading indicator is closed
        // there.
        new Thread()
        {

            @Override
            public void run()
            {
                bundleDataByDb(isBatchRecovery, aItemDynamicTableRow, aItemDynamicSections, isHiddenDel, isFlow, isAddNew, sSerial, aMapTable, mapTableAttach, mapTableItemAppFile);
                ((Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The batch screen receives dynamicDataObject.countUtilities as its only
                        // extra. Everything else it needs must have been prepared by
                        // bundleDataByDb.
                        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, report_dynamicpage_batch.class);
                        mGetResult.launch(intent);
                        closeLocalLoading(emProcLoading.showEidtBatchView);
                    }
                });
            }
        }.start();
    }

    /**
     * Pages come from mPageViews by position. isViewFromObject compares by identity, so each
     * page's key object is its own View.
     */
    class MyPagerAdapter extends PagerAdapter
    {
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public int getCount()
        {
            return mPageViews.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No pager state is saved, so pages are rebuilt rather than restored.
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }
    }

    private DynamicDataObject dynamicDataObject;
    private ImageAttachRunner imageAttachRunner;
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private ItemPlace myItemPlace;
    private Bundle bundle;
    private int iRequestCode, iResultCode;
    private ArrayList<View> mPageViews;


    boolean isOnlySyncDB = false;
    private Context mContext;

    private Intent intent, intentResult;

    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    // Map for object index
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();

    private boolean isFlow = false;

    private boolean isFromCamera = true;

    private String strFormID;

    private MDSLocationService mdsLocationService;

    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;

    private boolean isBaiduMap = false;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;

    @Override
    public void setTvOriginalG(TextView tvOriginal_g) {
        this.tvOriginal_g = tvOriginal_g;
    }

    private TextView tvOriginal_g;

    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }

    private WebView webViewImage;

    private boolean isHasLocation = false;

    @Override
    public void setImageViewPhoto(ImageView imageViewPhoto) {
        this.mImageViewPhoto = imageViewPhoto;
    }

    private ImageView mImageViewPhoto;

    @Override
    public void setImageShow(boolean imageShow) {
        isImageShow = imageShow;
    }

    private boolean isImageShow = false;

    private ItemFormAttach gItemFormAttach = null;

    @Override
    public void setGItemFormAttach(ItemFormAttach gItemFormAttach) {
        this.gItemFormAttach = gItemFormAttach;
    }

    @Override
    public void setGsImageFilePath(String gsImageFilePath) {
        this.gsImageFilePath = gsImageFilePath;
    }

    private String gsImageFilePath = "";

    private int iErrCount = 0;

    public void setImageErrorCount(int iErrCount) {
        this.iErrCount = iErrCount;
    }


    private String sGetPhotoItemPath = null;

    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }


    private boolean noLocationPermisson = false;

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;



    /**
     * Ask whether to search the location on the map
     *
     * @param ErrMsg
     */
    public void showCheckinTimeInvalid(String title, String ErrMsg) {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(ErrMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes opens the map with a null EditText; No clears mEditText.
                        getMapLocation(null, MapType.DynamicSetRoadScope);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEditText = null;
                    }
                });

        // Touching outside does not close the dialog, so the user must choose one of the buttons.
        AlertDialog adInputItem = builderAlert.show();
        adInputItem.setCanceledOnTouchOutside(false);
    }

    private EditText mEditText;

    /**
     * Show error after check extend db error
     *
     * @param lstSqlite_ver
     * @param isRunDownLoad
     * @param ErrMsg
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB
            , final String ErrMsg) {
        AlertDialog.Builder builderAlert =
                new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle)
                        .setMessage(ErrMsg)
                        .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Download errors retry the DB sync for the current form.
                                // Update-check errors rerun the extend-DB check with the same
                                // list, which is null only on the download paths.
                                if (isRunDownLoad)
                                {
                                    callSyncDBData(strFormID);
                                } else {
                                    showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                                }

                            }
                        })
                        .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel shows the data as if the sync job had ended.
                                showData(NowApiJobStatus.syncDB.name());
                            }
                        });

        AlertDialog adInputItem = builderAlert.show();
        adInputItem.setCanceledOnTouchOutside(false);
    }


    /**
     * show alertdialog when extend check has err
     *
     * @param lstSqlite_ver
     * @param isUpdateFormUseDB
     */
    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        showExtendError(lstSqlite_ver, false, isUpdateFormUseDB, mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry));
    }


    /**
     * show err when download extend db
     *
     * @param ErrMsg
     */
    public void showExtendErrorFromDownLoad(String ErrMsg) {
        String retryMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The server message is appended in parentheses only when present, for example "retry
        // text\n(timeout)".
        if (!isEmptyString(ErrMsg)) {
            retryMsg = retryMsg + "\n(" + ErrMsg + ")";
        }
        showExtendError(null, true, false, retryMsg);
    }

    /**
     * show err after dataChange check extend db err
     */
    public void showExtendErrorFromDataChange(String ErrMsg) {
        // Marks that only the DB sync is being rerun, as opposed to a full reload.
        isOnlySyncDB = true;
        showExtendError(null, true, false, ErrMsg);
    }

    /**
     * for call the other message
     * @param title
     * @param Msg
     */
    @Override
    public void showOther(String title, String Msg) {
        AlertDialog.Builder builderAlert =
                new AlertDialog.Builder(this).setTitle(title)
                        .setMessage(Msg)
                        .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
        AlertDialog adInputItem = builderAlert.show();
        adInputItem.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void showQRcodeScan()
    {
        try
        {
            List<String> permissionList = new ArrayList<String>();
            // Camera permission
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0)
            {
                permissionList.add("android.permission.CAMERA");
            }
            if (!permissionList.isEmpty())
            {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 7003);
                return;
            }
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setOrientationLocked(false);

            intentIntegrator.setCaptureActivity(qrcode_scan.class);

            // Passes the next activity level to the scan activity. The result comes back with
            // request code 170.
            intentIntegrator.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            intentIntegrator.setRequestCode(170);
            intentIntegrator.initiateScan();
        } catch (ActivityNotFoundException ex)
        {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), 80);
        }
    }


    /**
     * Fills every "[location]" watermark entry and then opens the camera or the gallery. It
     * recurses with a text string once a location or a failure text is known, so a non-empty
     * locationStr always ends the recursion.
     */
    private void bundleLocationLaunchCamera(String locationStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locationStr:" + locationStr);


        // Without location permission, the placeholder becomes the no-permission text. The flag is
        // cleared and location updates stop before launching.
        if (noLocationPermisson == true) {
            String locaton = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(mContext);
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                    // Replacing the content consumes the placeholder, so a later call finds no
                    // "[location]" entry to overwrite.
                    if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        infoItemAppWaterMarkData.data.get(i).setContent(locaton);
                    }
                }
            }
            noLocationPermisson = false;
            mdsLocationService.stopLocation();
            if (isFromCamera) {
                launchCamera(sGetPhotoItemPath,isHasLocation);
            } else {
                launchGallery();
            }
            return;
        }
        if (isEmptyString(locationStr)) {

            ItemPlace location = new ItemPlace();
            // Uses the last known place only while the location service exists. myItemPlace must
            // be non-null then, or the address trace throws.
            if (mdsLocationService != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)");
                location = myItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)" + myItemPlace.getAddress());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(\u7def\u5ea6)=" + location.getLat());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(\u7d93\u5ea6)=" + location.getLng());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + location.getAddress());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));
            // An empty latitude is treated as a failed fix, and the failure text is used as the
            // watermark location.
            if (isEmptyString(location.getLat())) {
                String faillocaton = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);
                bundleLocationLaunchCamera(faillocaton);
                return;
            }
            if (isBaiduMap) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeBD);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeGoogle);
            }
            // Without an address, a lookup is started; its result is expected to re-enter this
            // method.
            if (location.getAddress() == null || isEmptyString(location.getAddress())) {
                // No address yet: look it up
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + location.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");
                doGetAddress(location);
            } else {
                // Offline: use the coordinates as the location text
                if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                    doGetAddress(location);
                } else {
                    bundleLocationLaunchCamera(location.getLat() + "," + location.getLng());
                }

            }

        } else {
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                    if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        infoItemAppWaterMarkData.data.get(i).setContent(locationStr);
                    }
                }
            }
            if (isFromCamera) {
                launchCamera(sGetPhotoItemPath,isHasLocation);
            } else {
                launchGallery();
            }
        }
    }

}
