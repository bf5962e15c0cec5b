package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

// Batch editing page for dynamic report tables.
public class report_dynamicpage_batch extends AppBaseActivity implements ActivityResultListener, AttachmentListener
{
    private Context mContext;
    private Bundle bundle;

    public static final String TAG = report_dynamicpage_batch.class.getSimpleName();

    private AppAsyncTask appAsyncTask;

    private String strForm_id;// form id
    private AppMain appMain;
    private Handler mainHandler;
    private int iGetPhotoItemRequestCode;
    private ImageView mImageViewPhoto;
    private EditText mEditText;
    private WebView webViewImage;
    private TextView tvOriginal_g;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private MDSLocationService mdsLocationService;
    private DynamicDataObject dynamicDataObject;

    private Dialog dialog;
    private String gsImageFilePath;
    private ItemFormAttach gItemFormAttach;

    private Handler handler;
    // ------------------------------------------------
    private boolean isDataUpdate = false;
    private boolean isOriginal_g;

    private AlertDialogHelper alertDialogHelper;
    private ProgressDialogHelper rateDialog;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();
    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private boolean isSaveInstance = false;
    private boolean isFromCamera = false;

    private boolean isBaiduMap = false;
    private boolean isHasGooglePlayService = false;
    private boolean isHasLocation = false;
    private boolean isImageShow = false;
    private boolean noLocationPermisson = false;
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    private ItemAppFile gItemAppFile;
    private View mFileView;
    // -----------------------------------------------------------
    private RelateImageLoader imageAttachRunner;
    private int iErrCount;
    // --Multi_Camera----------------------------------------------------
    private String sGetPhotoItemPath;
    private String[] sGetPhotoItemPathArray;
    private ExecutorService service;
    private Thread thead_GetPhotoItem;
    // --ImageWaterMark-------------------------------------------------
    private boolean isGetInfoByEXIF = false;
    // --File_Upload------------------------------------------------------
    private Thread mThread_AttachFile;
    private AppUtilityEnum$FileActionType fileActionType;
    // --Batch------------------------------------------------------
    private HashMap<String, Integer> mapRowIdx;//for batch
    private Intent intent;
    private List<ItemLoadImage> lstItemLoadImage;
    boolean isOnlySyncDB = false;
    private View.OnClickListener objectClickListener;
    // --------------------------------------------------------------------------------------///

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The application object is cast to AppMain, so this activity assumes the manifest's
        // application class is AppMain; the cast throws otherwise.
        super.onCreate(savedInstanceState);

        appMain = (AppMain) getApplicationContext();
        setContentView(R.layout.report_dynamicpage_batch);
        initHeadBar(objectClickListener, R.string.table_batch_view_edit, true, true);
        mContext = this;
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);
        // ---------------------------------------------------------------------------------------------------
        if (savedInstanceState != null)
        {
            getCacheData(savedInstanceState);
        }

        // The stored parameter is parsed as an integer. A value of 1 selects the Baidu map, and
        // any other number leaves isBaiduMap false. A non-numeric value makes Integer.valueOf
        // throw here.
        int setting_map_location_save = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false));
        if (setting_map_location_save == 1)
        {
            isBaiduMap = true;
        }
        // Google Play services are only probed when Baidu is not selected, so
        // isHasGooglePlayService stays false whenever isBaiduMap is true.
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServicesAvailable(mContext))
        {
            isHasGooglePlayService = true;
        }

        mainHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
            }
        };
        // ---------------------------------------------------------------------------------------------------
        service = Executors.newFixedThreadPool(3);
        intent = getIntent();
        bundle = getIntent().getExtras();
        initItem();
        setView();
        setListener();
        // ---------------------------------------------------------------------
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), service, dynamicDataObject);
        // ---------------------------------------------------------------------
        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        // The thread does no work itself. It posts initData back to the UI thread, so initData
        // runs on the main thread after onCreate returns rather than inside it.
        new Thread()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        initData();

                        closeLoading();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy()
    {
        // This flag is set first so work still running against dynamicDataObject can see that the
        // page is gone before the teardown below.
        dynamicDataObject.isDestroyed = true;
        if (mdsLocationService != null)
        {
            mdsLocationService.stopLocationUpdates2();
        }
        // Cached recovery data is kept when onSaveInstanceState ran, because a system-driven
        // destroy must be able to restore it in the next onCreate. A normal close clears it.
        if (!isSaveInstance)
        {
            clearSystemReleaseCache();
        }
        // The photo thread is only interrupted, so it must check its interrupt state to actually
        // stop.
        if (thead_GetPhotoItem != null && thead_GetPhotoItem.isAlive())
        {
            thead_GetPhotoItem.interrupt();
        }
        stopThread(mThread_AttachFile);
        if (rateDialog != null)
        {
            rateDialog.closeAllRateDialog();
        }
        if (service != null)
        {
            // shutdownNow interrupts running tasks and drops queued ones. The pool and handler are
            // nulled so later callbacks cannot post to them.
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }

        // ---------------------------------------------
        setActionActivityOfflineDBObjectListener(null);
        // ---------------------------------------------
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Coming back to the foreground means any earlier save no longer applies, so a later
        // destroy will clear the release cache again.
        isSaveInstance = false;
        if (mdsLocationService != null)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Updates resume only when tracking was running but location is currently reported as
            // not enabled.
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationEnabled())
            {
                mdsLocationService.resumeUpdates();
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        String message = "";
        boolean isUninstall = false;
        // Every case below has the same shape. Denied required permissions are joined into
        // message, separated by AppConfig.strDOT. An empty message runs the action, and a
        // non-empty one shows the permission dialog. grantResults is indexed alongside
        // permissions, so both arrays are assumed to be the same length.
        switch (requestCode)
        {
            case 3023: // take photo
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                // Example: if CAMERA and WRITE_EXTERNAL_STORAGE are both denied,
                                // message becomes the two permission names joined by strDOT.
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        // This is checked for every permission, granted ones included. A false
                        // rationale result marks the dialog as the variant that sends the user to
                        // settings.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {// an empty result is treated as all required permissions denied
                    String requiredPermissions = Manifest.permission.CAMERA;
                    // Storage is listed as required only up to Android 9 (P). On later versions,
                    // camera alone is reported.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                    {
                        requiredPermissions = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }

                    if (noLocationPermisson)
                    {
                        // This is overwritten rather than appended, because an empty permissions
                        // array means nothing was collected in the loop above.
                        message = requiredPermissions + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    else
                    {
                        message = requiredPermissions;
                    }
                    isUninstall = true;
                }
                // If location alone was denied, message stays empty and the photo is taken, while
                // noLocationPermisson stays true.
                if (isEmptyString(message))
                {
                    doTakePhoto();
                }
                else
                {
                    String permissionMessage = message;
                    if (noLocationPermisson)
                    {
                        // The coarse location name is added to the dialog text only when a
                        // location denial was recorded. The separator is added only when message
                        // is not empty.
                        permissionMessage = message + (!message.equalsIgnoreCase("") ? AppConfig.strDOT : "") + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    // The flag is reset once it has been reported, so the next request starts
                    // clean.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), permissionMessage, false, isUninstall);
                }
                break;

            case 3021: // pick photo from gallery
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // In the gallery case nothing is ever added to message, so the gallery
                        // action always runs. Location results only set the flag here.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    doPickPhotoFromGallery();
                }
                else
                {
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), message, false, isUninstall);
                }
                break;

            case 7003: // QR code scan
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                // An empty result is treated as a camera denial.
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.CAMERA;
                    isUninstall = true;
                }

                if (isEmptyString(message))
                {
                    showQRcodeScan();
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), message, false, isUninstall);
                }
                break;

            case 7000: // save photo
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                // An empty result is treated as a storage denial, as in the two cases that follow.
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    saveImageToSDCard(this, gsImageFilePath);
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), message, false, isUninstall);
                }
                break;

            case 7001: // save file to download folder
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    // A non-empty return value is an error text, and it is shown to the user. An
                    // empty value means the save went through.
                    String strReturn = callSaveFileToSDCardDownload(gItemAppFile);

                    if (!isEmptyString(strReturn))
                    {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strReturn, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), message, false, isUninstall);
                }
                break;

            case 7002: // add file
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    doPickFileAction(fileActionType);
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), message, false, isUninstall);
                }
                break;

            default:
                // Codes not handled here go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // This is set first so onDestroy keeps the release cache for the restore that follows.
        isSaveInstance = true;

        // The list is reused across saves, so it is cleared before the item keys below are
        // collected again.
        lstSysRecoveryItemKey.clear();
        // Change tracking is switched off while checkFormData(true) collects the form, so that
        // pass is not recorded as a user edit. It is switched back on right after.
        dynamicDataObject.setChangeCheck(false);
        checkFormData(true);
        dynamicDataObject.setChangeCheck(true);

        // The batch data and the release cache are written before the bundle is filled. The bundle
        // then carries only flags, file lists and keys.
        saveBatchTableData(true);
        saveCacheWhenSystemRelease();
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);
        outState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);
        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);
        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);
        // fileActionType must be non-null at this point, since getCode is called on it directly.
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());

        // The row index map goes in as a Serializable, so it is restored as a HashMap.
        outState.putSerializable("BUNDLE_SERIAL_MAP", mapRowIdx);
        // -------------------------------------------------------------------------
        outState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
        if (null != gItemAppFile)
        {
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (null != mFileView)
        {
            // Item keys are collected in a fixed order: file view, then photo view, then edit
            // text. Views without a key tag are skipped.
            String itemkey = (String) mFileView.getTag(R.id.tag_itemkey);

            if (null != itemkey)
            {
                lstSysRecoveryItemKey.add(itemkey);
            }
        }
        // -----------------------------------------------------------------------multi_camera
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        if (null != sGetPhotoItemPath)
        {
            outState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }
        if (null != sGetPhotoItemPathArray)
        {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }
        if (null != mImageViewPhoto)
        {
            String itemkey = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            if (null != itemkey)
            {
                lstSysRecoveryItemKey.add(itemkey);
            }
        }
        if (null != mEditText)
        {
            String itemkey = (String) mEditText.getTag(R.id.tag_itemkey);
            if (null != itemkey)
            {
                lstSysRecoveryItemKey.add(itemkey);
            }
        }

        if (null != gItemFormAttach)
        {
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }
        // The key list is only stored when at least one key was found, so the restore must handle
        // a missing BUNDLE_ITEM_KEY.
        if (lstSysRecoveryItemKey.size() > 0)
        {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }
        if (null != infoItemAppWaterMarkData)
        {
            outState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }

        // -------------------------------------------------------------------------------------------------------------
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setDataUpdate(boolean value)
    {
        isDataUpdate = value;
    }

    @Override
    public void setDialog(Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach gItemFormAttach)
    {
        this.gItemFormAttach = gItemFormAttach;
    }

    @Override
    public void setGsImageFilePath(String gsImageFilePath)
    {
        this.gsImageFilePath = gsImageFilePath;
    }

    /**
     * This method is not an override, unlike the neighbouring setters.
     */
    public void setImageErrorCount(int iErrCount)
    {
        this.iErrCount = iErrCount;
    }

    @Override
    public void setImageShow(boolean isImageShow)
    {
        this.isImageShow = isImageShow;
    }

    @Override
    public void setImageViewPhoto(ImageView mImage)
    {
        this.mImageViewPhoto = mImage;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage)
    {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal_g)
    {
        this.tvOriginal_g = tvOriginal_g;
    }

    @Override
    public void setWebViewImage(WebView webview)
    {
        this.webViewImage = webview;
    }

    public void showCheckinTimeInvalid(String strCaption, String strMessage)
    {
        // Touching outside does not dismiss the dialog, so the user must pick one of the two
        // buttons.
        new AlertDialog.Builder(mContext).setTitle(strCaption).setMessage(strMessage).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Yes opens the map to set the road scope.
                getMapLocation(null, MapType.DynamicSetRoadScope);
            }
        }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // No drops the pending edit target, so a later location result has no field to
                // fill.
                mEditText = null;
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendError(final List<ItemSqlite_ver> listSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB, String errorMsg) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle).setMessage(errorMsg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isRunDownLoad chooses between a fresh DB sync for strForm_id and showing data
                // after an extension DB check with the given list.
                if (isRunDownLoad) {
                    callSyncDBData(strForm_id);
                } else {
                    showDataBeforeCheckExtendDB(listSqlite_ver, isUpdateFormUseDB);
                }
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel shows the page with null data instead of retrying.
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String errorMsg)
    {
        // This flag is set before the dialog so a later sync sees that only the DB sync is wanted.
        // It always takes the download path with a null list.
        isOnlySyncDB = true;
        showExtendError(null, true, false, errorMsg);
    }
}
