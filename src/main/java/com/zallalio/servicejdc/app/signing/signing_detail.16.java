package com.zallalio.servicejdc.app.signing;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.signing.bpmtwo.agree.ApprovalNode;
import com.zallalio.servicejdc.app.signing.bpmtwo.agree.SigningAgreeSubmitActivity;
import com.zallalio.servicejdc.app.signing.bpmtwo.agree.SignGroup;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;

import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Document detail screen for signing. It takes photos, gallery images and videos as attachments,
 * can stamp photos with a location watermark, and hands the document on to the submit,
 * agree/assign or withdraw screens.
 */
public class signing_detail extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG = signing_detail.class.getSimpleName();
    private static String cameraDirPath;
    private TextView jobIdText;
    private Button submitButton;
    private Button actionButton, actionButton2, actionButton3 , btnAction1, btnAction3;
    private WebView webViewImage;
    private InfoItemAppWaterMarkData waterMarkInfo;
    private Dialog dialog , actionDialog ;
    private AlertDialogHelper alertDialogHelper;
    private Context context;
    private AppMain appMain;
    private LinearLayout containerLayout;
    private LinearLayout contentLayout2;
    private Bundle arguments;
    private InfoGetDocDetail docDetail;
    private ParamGetDocDetail docDetailParam;
    private ItemFormAttach currentAttach = null;
    ImageFileUtility imageFileUtility;
    ItemFormData formData;
    boolean canAttachFile = true;
    private HashMap formValueMap = new HashMap();
    private List attachList2 = new ArrayList();
    private Map formAttachMap = new HashMap();
    private HashMap attachAddMap = new HashMap();
    private ArrayList delImgList = new ArrayList();
    HashMap appFileAddMap = new HashMap();
    private boolean cameraMode = true;
    private boolean galleryMode = false;
    private String photoFilePath = null;
    private boolean imageShow = false;
    private RelateImageLoader dataLoader;
    private Handler uiHandler;
    private HashMap watermarkSettings = new HashMap();
    private boolean locationOptional = false;
    private boolean useAltLocation = false;
    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;
    private MDSLocationService.GPSInfoType gpsInfoType = defaultGpsType;
    private boolean locationSaveEnabled = false;
    private boolean launchFlag = false;
    private MDSLocationService locationService;
    private ItemPlace currentPlace;
    private boolean initialized = false;
    private boolean isEditable = true;
    private boolean batchTableLoaded = false;
    private boolean editMode = false;
    private List imageItems = new ArrayList();
    private String currentHtmlPath = "";
    private int currentIndex = 0;
    private boolean isFlowForm2 = false ;
    ActivityResultLauncher activityLauncher;

    /**
     * Extra actions from the "more" menu. The code is sent to the next screen as the action code,
     * and the index is the position used for lookup.
     */
    public enum AddCcActionType {
        Add_forward("forward", 0, R.string.sign_detail_btn_more_forward),
        Add_inplace("inplace", 1, R.string.sign_detail_btn_more_inplace),
        Add_cc("cc", 2, R.string.sign_detail_btn_more_cc);

        private String code;
        private int index;
        private int titleRes;

        AddCcActionType(String code, int index, int titleRes) {
            this.code = code;
            this.index = index;
            this.titleRes = titleRes;
        }

        /**
         * Returns null when no type has the given index, and callers must handle that. A null type
         * is treated as a plain submit.
         */
        public static AddCcActionType getAddCcActionTypeByIndex(int dbIndex) {
            for (AddCcActionType type : values()) {
                if (type.getIndex() == dbIndex) {
                    return type;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return this.titleRes;
        }
    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoFromGallery", "Start");
        galleryMode = true;
        cameraMode = false;

        // A watermark album setting other than "Y" drops the watermark for gallery picks. When the
        // key is absent, the current watermark info is kept. A key mapped to null throws a
        // NullPointerException.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            String watermarkAlbum = (String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode());
            Objects.requireNonNull(watermarkAlbum);
            if (!watermarkAlbum.equalsIgnoreCase("Y")) {
                waterMarkInfo = null;
            }
        }

        List<String> permissionLacks = new ArrayList();

        if (!galleryMode) {
            boolean isFineAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isCoarseAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (this.launchFlag && !isFineAccessLocationPermission && !this.locationOptional) {
                permissionLacks.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (this.launchFlag && !isCoarseAccessLocationPermission && !this.locationOptional) {
                permissionLacks.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        if (!permissionLacks.isEmpty()) {
            // Request code 3021 marks this as the gallery permission request, so the permission
            // result can resume the gallery flow.
            ActivityCompat.requestPermissions(this, permissionLacks.toArray(new String[permissionLacks.size()]), 3021);
        } else {
            if (this.launchFlag && !galleryMode) {
                if (this.locationService == null) {
                    if (this.locationSaveEnabled)
                        this.locationService = new OsmLocationService(this, this.gpsInfoType, this, true);
                    else if (this.useAltLocation)
                        this.locationService = new FusedLocationService(this, this.defaultGpsType, this, true);
                    else
                        showGooglePlayMissingMessage(this.context, true);
                    this.locationService.i();
                }

                if (this.locationService.d()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + this.currentPlace);
                    // The same rule as in the camera flow: launch now when a place is known or
                    // location is optional, otherwise show the loading dialog.
                    if (this.currentPlace != null || this.locationOptional)
                        bundleLocationLaunchCamera();
                    else {
                        this.initialized = false;
                        showLocationLoadingDialog();
                    }

                    if (!this.locationService.e())
                        this.locationService.j();
                } else {
                    // Built on the UI thread. The dialog cannot be cancelled, so the user must
                    // either stop or continue. Continuing stamps a GPS-disabled placeholder text
                    // in place of the location.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            signing_detail.this.locationService.k();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The placeholder text is localized through the context.
                                    String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(locationErr);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            } else
                launchGallery();
        }
    }

    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        galleryMode = false;
        cameraMode = true;

        // The same rule holds for the camera: only "Y" keeps the watermark.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            String watermarkCamera = (String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode());
            Objects.requireNonNull(watermarkCamera);
            if (!watermarkCamera.equalsIgnoreCase("Y")) {
                waterMarkInfo = null;
            }
        }

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                List<String> permissionLacks = new ArrayList();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionLacks.add(Manifest.permission.CAMERA);
                }
                // Write access to shared storage is requested only up to API 28. From API 29 the
                // photo goes through scoped media instead.
                if (android.os.Build.VERSION.SDK_INT <= 28 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLacks.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (!this.galleryMode) {
                    boolean isFineAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isCoarseAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (this.launchFlag && !isFineAccessLocationPermission && !this.locationOptional) {
                        permissionLacks.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (this.launchFlag && !isCoarseAccessLocationPermission && !this.locationOptional)
                        permissionLacks.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                if (!permissionLacks.isEmpty()) {
                    // Request code 3023 marks the camera permission request. The method returns
                    // here and nothing is launched until permissions are granted.
                    ActivityCompat.requestPermissions(this, permissionLacks.toArray(new String[permissionLacks.size()]), 3023);
                    return;
                }

                // On API 29 and later photoFilePath holds a content URI string. Below that it
                // holds an absolute file path, so readers of this field must handle both forms.
                if (Build.VERSION.SDK_INT >= 29) {
                    photoFilePath = new ScopedMediaProvider(this)
                            .getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
                } else {
                    File fileOnly = FileUtility.getAlbumDir(cameraDirPath);
                    if (fileOnly == null) {
                        // The IOException is caught below and shown as a camera failure toast. No
                        // file path is set in that case.
                        throw new IOException(cameraDirPath + " Path fail!");
                    } else {
                        photoFilePath = new File(fileOnly, getPhotoFileName()).getAbsolutePath();
                    }
                }
                // With a location watermark the camera is launched once the location is resolved below
                if (!this.launchFlag || this.galleryMode)
                    launchCamera(photoFilePath, this.launchFlag);
            } catch (ActivityNotFoundException | IOException aex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", aex.toString());// 失敗
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            // The location branch runs after the try block, even when preparing the photo path
            // failed.
            if (this.launchFlag && !this.galleryMode) {
                if (this.locationService == null) {
                    if (this.locationSaveEnabled) {
                        this.locationService = new OsmLocationService(this, this.gpsInfoType, this, true);
                    } else if (this.useAltLocation) {
                        this.locationService = new FusedLocationService(this, this.defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(this.context, true);
                    }
                    this.locationService.i();
                }
                if (this.locationService.d()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + this.currentPlace);
                    // The camera waits for a resolved place unless location is optional. While
                    // waiting, initialized is reset and a loading dialog is shown.
                    if (this.currentPlace == null && !this.locationOptional) {
                        this.initialized = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    if (!this.locationService.e()) {
                        this.locationService.j();
                    }
                } else {
                    // Same choice as in the gallery flow. Continuing without GPS uses the
                    // GPS-disabled replacement text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(signing_detail.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            signing_detail.this.locationService.k();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(locationErr);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            }
        } else
            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
    }

    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");

        try {
            Intent theIntent = new Intent();
            // CLEAR_TOP is set so that an existing VideoCapture instance above this screen is
            // reused rather than stacked.
            theIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            theIntent.setClass(this.context, VideoCapture.class);
            // The result comes back through activityLauncher, which must be registered before this
            // runs.
            activityLauncher.launch(theIntent);
        } catch (ActivityNotFoundException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + ex.toString());// 失敗
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }

    public void showSubmitDialog(AddCcActionType addCcActionType) {
        List mergeAttachList = AppBaseActivity.mergeAllAttach(this.attachList2, this.attachAddMap);
        // The check runs on the existing attachments merged with the newly added ones. Submitting
        // is blocked only when attaching is turned off and the storage limit alert applies.
        if (!this.canAttachFile && shouldShowStorageLimitAlert(mergeAttachList, null)) {
            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
            return;
        }
        String stActionCode = "";
        boolean isSendData = true;
        if (addCcActionType != null) {
            // Only a forward action sends the form data, added images and added files. In-place
            // and cc actions send the document detail alone. With no action type, everything is
            // sent.
            isSendData = addCcActionType == AddCcActionType.Add_forward;
            stActionCode = String.valueOf(addCcActionType.getCode());
        }
        String actionCode = stActionCode;
        // Re-read from the document on every call, so the routing always follows the loaded
        // detail.
        this.isFlowForm2 = "Y".equalsIgnoreCase(this.docDetail.getIs_flowform2());
        final boolean hasFormAction = this.actionButton2.getVisibility() == View.VISIBLE
                || this.actionButton3.getVisibility() == View.VISIBLE
                || this.actionButton.getVisibility() == View.VISIBLE;
        // Flow form 2 documents without a special action go to the agree/assign screen
        final boolean useAgree = isFlowForm2 && isEmptyString(actionCode) && hasFormAction;

        String cacheKey = signing_detail_submit.CACHE_KEY;
        String docDetailBundleKey = "BUNDLE_DOC_DETAIL";
        String formDataBundleKey = "BUNDLE_FORM_DATA";
        // The agree screen reads its data under its own cache key and bundle keys. These names
        // must match what SigningAgreeSubmitActivity reads, or it opens with no document or form
        // data.
        if (useAgree) {
            cacheKey = SigningAgreeSubmitActivity.TAG;
            docDetailBundleKey = "bundle_p_doc_detail";
            formDataBundleKey = "BUNDLE_P_FORM_DATA";
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showSubmitDialog.isSendData = " + isSendData);
        // Cached data for this key at the next activity level is cleared first, so a new submit
        // cannot pick up data left by an earlier one.
        this.appMain.removeCacheDataByType(cacheKey, false, this.iActivityLevelNext);

        List dataList = new ArrayList();
        dataList.add(this.appMain.createTransaction(docDetailBundleKey, InfoGetDocDetail.convItemToString(this.docDetail)));

        if (isSendData) {
            dataList.add(this.appMain.createTransaction(formDataBundleKey, ItemFormData.convItemToString(this.formData)));
            dataList.add(this.appMain.createTransaction("BUNDLE_P_IMG_DATA", ItemFormAttach.convMapToString(this.attachAddMap)));
            dataList.add(this.appMain.createTransaction("BUNDLE_P_FILE_DATA", ItemAppFile.convMapToString(this.appFileAddMap)));
        }

        this.appMain.setCacheDataByType(cacheKey, dataList, false, this.iActivityLevelNext);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", signing_detail.this.docDetailParam.getId());
                bundle.putString("BUNDLE_P_ACTION_CODE", actionCode);
                bundle.putInt("BUNDLE_LEVEL_INDEX", signing_detail.this.iActivityLevelNext);
                intent.putExtras(bundle);
                if (useAgree) {
                    intent.setClass(signing_detail.this.context, SigningAgreeSubmitActivity.class);
                    // A missing document detail gives -1 as the flow id and an empty delegate.
                    intent.putExtra("extra_bpm_flow_id", signing_detail.this.docDetail == null ? -1 : signing_detail.this.docDetail.getBpm_flow_id());
                    intent.putExtra("extra_delegate_for_user_sn", signing_detail.this.docDetail == null ? "" : signing_detail.this.docDetail.getDelegate_for_user_sn());
                    // When the document has no delegate, the logged-in user stands in as the
                    // approver used to build the approval nodes.
                    String delegateForUserSn = !TextUtils.isEmpty(signing_detail.this.docDetail.getDelegate_for_user_sn())
                            ? signing_detail.this.docDetail.getDelegate_for_user_sn()
                            : signing_detail.this.getLoginUserSn();
                    ArrayList approvalNodes = ApprovalNode.buildApprovalNodes(
                            signing_detail.this.docDetail == null ? null : signing_detail.this.docDetail.getCurrent_nodes(),
                            signing_detail.this.docDetail == null ? null : signing_detail.this.docDetail.getRequired_assign_nodes(),
                            delegateForUserSn);
                    // Groups are built with the localized assign title, the login user and the
                    // delegate (empty when there is none). The result goes to the agree screen as
                    // a parcelable list.
                    ArrayList initialGroups = SignGroup.buildGroups(
                            approvalNodes,
                            signing_detail.this.getString(R.string.sign_assign_title),
                            signing_detail.this.getLoginUserSn(),
                            !TextUtils.isEmpty(signing_detail.this.docDetail.getDelegate_for_user_sn())
                                    ? signing_detail.this.docDetail.getDelegate_for_user_sn()
                                    : "");
                    intent.putParcelableArrayListExtra("extra_assign_nodes", initialGroups);
                } else {
                    intent.setClass(signing_detail.this.context, signing_detail_submit.class);
                }
                // Request code 312 tells the result handler that this came back from a submit
                // screen.
                signing_detail.this.startActivityForResult(intent, 312);
            }
        });
    }

    public void goWithdraw() {
        // The withdraw screen reads the document detail from the cache under its own tag, at the
        // next level.
        String cacheKey = signing_detail_withdraw.TAG;
        this.appMain.removeCacheDataByType(cacheKey, false, this.iActivityLevelNext);

        List dataList = new ArrayList();
        dataList.add(this.appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(this.docDetail)));

        this.appMain.setCacheDataByType(cacheKey, dataList, false, this.iActivityLevelNext);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", signing_detail.this.docDetailParam.getId());
                bundle.putInt("BUNDLE_LEVEL_INDEX", signing_detail.this.iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(signing_detail.this, signing_detail_withdraw.class);
                // Request code 319 marks a return from the withdraw screen.
                signing_detail.this.startActivityForResult(intent, 319);
            }
        });
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return this.alertDialogHelper;
    }

    @Override
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    @Override
    public AppMain getAppMain() {
        // The application object is an AppMain, so the cast holds.
        return (AppMain) this.getApplicationContext();
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return this.formData;
    }

    @Override
    public List getAttachList() {
        return this.attachList2;
    }

    @Override
    public Dialog getDialog() {
        return this.dialog;
    }

    @Override
    public String getGsImageFilePath() {
        return this.currentHtmlPath;
    }

    /**
     * currentIndex serves as the image error counter here. It only grows, through
     * increaseImageErrorCount.
     */
    @Override
    public int getImageErrorCount() {
        return this.currentIndex;
    }

    /**
     * Image loading gives up after 10 errors, counted in currentIndex.
     */
    @Override
    public int getImageErrorCountMax() {
        return 10;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return this.imageFileUtility;
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        // The same utility instance serves both the normal and the form-fix paths.
        return this.imageFileUtility;
    }

    @Override
    public void getImageRunner(String postFileUrl, String localFileName, String saveFileImagePath) {
        this.getImage(postFileUrl, localFileName, saveFileImagePath);
    }

    @Override
    public List getLstDelFile() {
        return this.delImgList;
    }

    @Override
    public List getLstItemLoadImage() {
        return this.imageItems;
    }

    @Override
    public Handler getMainHandler() {
        return this.uiHandler;
    }

    @Override
    public Map getMapTableAttach() {
        return this.formAttachMap;
    }

    /**
     * There is no original text view on this screen, so callers get null.
     */
    @Override
    public TextView getTvOriginalG() {
        return null;
    }

    @Override
    public WebView getWebViewImage() {
        return this.webViewImage;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is routed through the left title button so both exits share one path. Returning
        // true marks the event as handled.
        rlLeft.performClick();
        return true;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View editText) {
        // The stored activity context is used rather than the one passed in.
        this.hideSoftInputWindow(this.context, editText);
    }

    @Override
    public void increaseImageErrorCount() {
        this.currentIndex++;
    }

    @Override
    public boolean isImageShow() {
        return this.imageShow;
    }

}
