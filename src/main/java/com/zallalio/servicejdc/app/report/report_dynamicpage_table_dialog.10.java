package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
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
import java.util.List;

/**
 * Activity that hosts a dynamic report form table dialog. It also receives dialog/attachment
 * callbacks and keeps photo, attachment and location state so that state can be rebuilt after the
 * system destroys the activity.
 */
public class report_dynamicpage_table_dialog extends AppBaseActivity implements
        DynamicDataCallbacks.ActivityResultListener, AttachmentCallbacks.AttachmentListener {
    private boolean isBaiduMap;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle;
    private ItemPlace myItemPlace;
    private boolean isHasLocation;
    private boolean noLocationPermisson;
    private boolean isGetInfoByEXIF;
    /**
     * 是否從相機起動
     */
    private boolean isFromCamera;
    private boolean isDataUpdate;
    boolean isOnlySyncDB;
    private boolean isImageShow;
    private String strForm_id;
    private DynamicDataObject dynamicDataObject;

    public static final String TAG;
    private AppUtilityEnum.FileActionType fileActionType;

    private Button btnCancel;
    private Context context;
    private Dialog dialog;
    private ArrayList<String> lstDelFile;
    private ArrayList<String> lstNewFile;
    private ArrayList<String> lstDelAppFile;
    private ArrayList<String> lstNewAppFile;
    private Context mContext;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private boolean isSaveInstance;
    private ArrayList<String> lstSysRecoveryItemKey;
    private String sGetPhotoItemPath;
    private String[] sGetPhotoItemPathArray;
    private int iGetPhotoItemRequestCode;
    private View mFileView;
    private ImageView mImageViewPhoto;
    private EditText mEditText;
    private TextView tvOriginal_g;
    private WebView webViewImage;
    private ItemFormAttach gItemFormAttach;
    private List<ItemLoadImage> lstItemLoadImage;
    private boolean isOriginal_g;
    private int iErrCount;
    private MDSLocationService mdsLocationService;
    private String gsImageFilePath;
    private ItemAppFile gItemAppFile;

    @Override // android.app.Activity
    public void onSaveInstanceState(Bundle outState) {
        // Setting the flag before checkFormData tells the rest of the activity that this pass is a
        // system save, not a user save.
        this.isSaveInstance = true;
        // The recovery key list is rebuilt on every save. Without the clear, keys from earlier
        // saves would pile up and be restored again.
        this.lstSysRecoveryItemKey.clear();
        // Change checking is off only while the form is read into memory, so that read does not
        // count as a user edit. It is switched back on right after.
        this.dynamicDataObject.setChangeCheck(false);
        checkFormData(true);
        this.dynamicDataObject.setChangeCheck(true);
        saveCacheWhenSystemRelease();
        // This marker tells the restore path that the activity was destroyed by the system.
        // Without it, a restart would look like a fresh launch.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putStringArrayList("BUNDLE_DEL_FILE", this.lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", this.lstNewFile);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", this.isDataUpdate);
        outState.putBoolean("BUNDLE_IS_Original_g", this.isOriginal_g);
        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", this.isGetInfoByEXIF);
        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", this.isFromCamera);
        // fileActionType is dereferenced with no null check, so it must be set before the first
        // save.
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", this.fileActionType.getCode());
        outState.putStringArrayList("BUNDLE_lstDelAppFile", this.lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", this.lstNewAppFile);
        if (this.gItemAppFile != null) {
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(this.gItemAppFile));
        }
        // Only the item key stored in R.id.tag_itemkey is saved, not the view. After recreation
        // each view is looked up again by that key.
        if (this.mFileView != null) {
            String tag_key = (String) this.mFileView.getTag(R.id.tag_itemkey);
            if (tag_key != null) {
                this.lstSysRecoveryItemKey.add(tag_key);
            }
        }
        // The request code is always written. The path and path-array entries are written only
        // when set, so the restore path must allow them to be missing.
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", this.iGetPhotoItemRequestCode);
        if (this.sGetPhotoItemPath != null) {
            outState.putString("BUNDLE_IMG_PATH", this.sGetPhotoItemPath);
        }
        if (this.sGetPhotoItemPathArray != null) {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", this.sGetPhotoItemPathArray);
        }
        if (this.mImageViewPhoto != null) {
            String tag_key2 = (String) this.mImageViewPhoto.getTag(R.id.tag_itemkey);
            if (tag_key2 != null) {
                this.lstSysRecoveryItemKey.add(tag_key2);
            }
        }
        if (this.mEditText != null) {
            String tag_key3 = (String) this.mEditText.getTag(R.id.tag_itemkey);
            if (tag_key3 != null) {
                this.lstSysRecoveryItemKey.add(tag_key3);
            }
        }
        if (this.gItemFormAttach != null) {
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(this.gItemFormAttach));
        }
        // BUNDLE_ITEM_KEY is written only when at least one key was found. When no view has a tag,
        // the key is absent from the bundle.
        if (this.lstSysRecoveryItemKey.size() > 0) {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", this.lstSysRecoveryItemKey);
        }
        if (this.infoItemAppWaterMarkData != null) {
            outState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(this.infoItemAppWaterMarkData));
        }
        // The superclass call comes last, after all form and file state has been put into
        // outState.
        super.onSaveInstanceState(outState);
    }



    @Override
    public void setDataUpdate(boolean isDataUpdate) {
        this.isDataUpdate = isDataUpdate;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach gItemFormAttach) {
        this.gItemFormAttach = gItemFormAttach;
    }

    @Override
    public void setGsImageFilePath(String gsImageFilePath) {
        this.gsImageFilePath = gsImageFilePath;
    }


    public void setImageErrorCount(int iErrCount) {
        this.iErrCount = iErrCount;
    }

    @Override
    public void setImageShow(boolean imageShow) {
        this.isImageShow = imageShow;
    }

    @Override
    public void setImageViewPhoto(ImageView mImageViewPhoto) {
        this.mImageViewPhoto = mImageViewPhoto;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal_g) {
        this.tvOriginal_g = tvOriginal_g;
    }

    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }

    /**
     * Asks the user whether to pick a location again when the check-in time is invalid. Yes opens
     * the map with MapType.DynamicSetRoadScope. No drops the EditText the pick would have filled.
     */
    public void showCheckinTimeInvalid(String sTitle, String sMsg) {
        // Uses mContext rather than this as the builder context, so mContext must already be set.
        new AlertDialog.Builder(mContext).setTitle(sTitle).setMessage(sMsg).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                report_dynamicpage_table_dialog.this.getMapLocation(null, MapType.DynamicSetRoadScope);
            }
        }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                report_dynamicpage_table_dialog.this.mEditText = null;
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Shared error dialog for the extended SQLite database. When isRunDownLoad is true, OK re-runs
     * the sync for strForm_id and the list l is ignored. When it is false, OK goes back to the
     * pre-display check with l and isUpdateDB. Cancel shows the data with no argument.
     */
    public void showExtendError(final List<ItemSqlite_ver> l, final boolean isRunDownLoad, final boolean isUpdateDB, String sMsg) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle).setMessage(sMsg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (isRunDownLoad) {
                    report_dynamicpage_table_dialog.this.callSyncDBData(report_dynamicpage_table_dialog.this.strForm_id);
                } else {
                    report_dynamicpage_table_dialog.this.showDataBeforeCheckExtendDB(l, isUpdateDB);
                }
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                report_dynamicpage_table_dialog.this.showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String _ex) {
        // Marks that only a database sync is wanted before the retry runs the sync path.
        this.isOnlySyncDB = true;
        showExtendError(null, true, false, _ex);
    }

    public void showExtendErrorFromDownLoad(String iErrCode) {
        String sMsg = this.context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        if (!isEmptyString(iErrCode)) {
            // A non-empty error code is added on a new line in parentheses. For example, code E12
            // turns "msg" into "msg\n(E12)".
            sMsg = (sMsg + "\n") + "(" + iErrCode + ")";
        }
        showExtendError(null, true, false, sMsg);
    }

    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> l, boolean isCheckMobileData) {
        String sMsg = this.context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(l, false, isCheckMobileData, sMsg);
    }

    @Override
    public void showOther(String sTitle, String sMsg) {
        new AlertDialog.Builder(this).setTitle(sTitle).setMessage(sMsg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Starts the QR scan with the app's own capture activity. Without camera permission it asks
     * for it with request code 7003 and returns. The permission result handler has to start the
     * scan again.
     */
    @Override
    protected void showQRcodeScan() {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 7003);
                return;
            }


            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(qrcode_scan.class);
            // Request code 170 is how the activity result is matched back to this scan.
            integrator.setRequestCode(170);
            integrator.initiateScan();

        } catch (ActivityNotFoundException localActivityNotFoundException) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    /**
     * Fills the [location] placeholder in the watermark, then opens the camera or the gallery.
     * There are three cases. With no permission, a fixed NoPermission text is used. With an empty
     * string, the last fix is looked up, which may recurse or start an address lookup. Any other
     * string is used as it is.
     */
    private void bundleLocationLaunchCamera(String mLocation) {
        if (this.noLocationPermisson) {
            // valueOf(NoPermission.name()) returns NoPermission itself.
            AppUtilityEnum.WaterMarkLocationErr noPermission = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name());
            String mLocation2 = noPermission.getLocationReplaceStr(this.mContext);
            if (this.infoItemAppWaterMarkData != null && this.infoItemAppWaterMarkData.data != null && this.infoItemAppWaterMarkData.data.size() != 0) {
                for (int i = 0; i < this.infoItemAppWaterMarkData.data.size(); i++) {
                    if (this.infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        this.infoItemAppWaterMarkData.data.get(i).setContent(mLocation2);
                    }
                }
            }
            // The flag is cleared and updates are stopped before launching, so the no-permission
            // branch runs only once per request.
            this.noLocationPermisson = false;
            this.mdsLocationService.stopLocationUpdates();
            if (this.isFromCamera) {
                launchCamera(this.sGetPhotoItemPath, this.isHasLocation);
            } else {
                launchGallery();
            }
        } else if (mLocation.equalsIgnoreCase("")) {
            ItemPlace location = new ItemPlace();
            if (this.mdsLocationService != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)");
                // The cached myItemPlace replaces the empty ItemPlace only when the service
                // exists. The next trace reads myItemPlace directly, so it must not be null at
                // this point.
                location = this.myItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)" + this.myItemPlace.getAddress());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(緯度)=" + location.getLat());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(經度)=" + location.getLng());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + location.getAddress());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));
            // With no latitude, the call recurses with the LocationReturnFail text. That text is
            // not empty, so the recursion ends in the last branch.
            if (location.getLat().equalsIgnoreCase("")) {
                String mLocation3 = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(this.mContext);
                String mLocation4 = mLocation3;
                bundleLocationLaunchCamera(mLocation4);
                return;
            }
            if (this.isBaiduMap) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + this.GPSInfoTypeTypeBD);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + this.GPSInfoTypeTypeGoogle);
            }
            // With no address, a lookup always runs. With an address but no network, raw
            // coordinates such as "25.03,121.56" are used. With an address and a network, the
            // address is looked up again.
            if (location.getAddress() == null || isEmptyString(location.getAddress())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + location.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");
                doGetAddress(location);
            } else if (!McpUtility.chk3G_WifiIsConnect(this.mContext)) {
                bundleLocationLaunchCamera(location.getLat() + "," + location.getLng());
            } else {
                doGetAddress(location);
            }
        } else {
            if (this.infoItemAppWaterMarkData != null && this.infoItemAppWaterMarkData.data != null && this.infoItemAppWaterMarkData.data.size() != 0) {
                for (int i2 = 0; i2 < this.infoItemAppWaterMarkData.data.size(); i2++) {
                    // Only entries whose whole content equals "[location]" are replaced. Once
                    // replaced they no longer match, so a later call leaves them unchanged.
                    if (this.infoItemAppWaterMarkData.data.get(i2).getContent().equals("[location]")) {
                        this.infoItemAppWaterMarkData.data.get(i2).setContent(mLocation);
                    }
                }
            }
            if (this.isFromCamera) {
                launchCamera(this.sGetPhotoItemPath, this.isHasLocation);
            } else {
                launchGallery();
            }
        }
    }
}
