package com.zallalio.servicejdc.app.signing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import app.attach.AttachImageHost;
import app.dialog.AddressCallback;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.schedule.schedule_manage_detail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for a signing document. It shows the dynamic form, recovers crash-cache data,
 * handles attachments and photo picking, and runs the menu actions.
 */
public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost {
    public static final String TAG;
    private String docId;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    private Dialog progressDialog;
    private String[] dotStrings;
    private MDSLocationService locationService;
    ImageFileUtility imageFileUtility;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask asyncTask;
    private ItemPlace currentPlace;
    private Context context;
    private AppMain appMain;
    private RelativeLayout rootLayout;
    private Button actionButton;
    DynamicDataObject dynamicData;
    private InfoGetDocDetail docDetail;
    ItemFormData formData;
    private ItemFormData backupFormData;
    private ItemDynamicForm dynamicForm = null;
    private ItemFormAttach formAttach = null;
    private String jobSn = "";
    private boolean isOriginal = false;
    private boolean isCacheSaveSkipped = false;
    private boolean hasRestoreState = false;
    private int currentPageValue = -1;
    private ArrayList itemKeys = new ArrayList<>();
    private boolean isEditable = true;
    private boolean isDataLoaded = false;
    private boolean isNew = false;
    private boolean isFormSent = false;
    private boolean canCopy = false;
    private boolean copyAllowed = false;
    /**
     * Records which background job is running, so that shared callbacks can tell which request a
     * result belongs to. It starts as none.
     */
    private NowApiJobStatus apiJobStatus = NowApiJobStatus.none;
    private List loadingList = new ArrayList<>();
    private String dbFileName = "";

    public enum NowApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        syncDB,
        syncDBPermission,
        none
    }

    /**
     * The entries of the "more" menu. The index is fixed by the constructor and does not follow
     * ordinal order. FormCopy is listed only when canCopy is set.
     */
    public enum MoreActionType {
        FormPreview("FormPreview", 0, R.drawable.app12, R.string.schedule_Detail_form_preview),
        FormCopy("FormCopy", 1, R.drawable.app10, R.string.form_copy);
        
        private String code;
        private int index;
        private int iconRes;
        private int titleRes;

        private MoreActionType(String code, int index, int iconRes, int titleRes) {
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getTitleRes() {
            return this.titleRes;
        }
    }

    /**
     * Downloads the attachment in the background with a rate-style progress dialog. The parameters
     * go in the order URL, file id, target cache path. callFileProcess returns right after this
     * call, so the result is handled by the task and not here.
     */
    private void callDownloadAttach(ItemAppFile itemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String[] params = {itemAppFile.getAtt_url(), itemAppFile.getFile_id(), ImageFileUtility.getAttachFilePath(this, itemAppFile.getFile_id(), itemAppFile.getFile_name())};
        this.attachFileTask = this.asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        this.attachFileTask.execute(params);
    }

    /**
     * Tries the sources in a fixed order: existing cache, then the source path, then the cache
     * path, and only then a remote download. The first one that works is used. A null file shows
     * the "not exist" message. A file with no local copy and no URL shows the processing error.
     */
    private void callFileProcess(ItemAppFile itemAppFile) {
        String errMsg;
        if (itemAppFile != null) {
            boolean isFileReady;
            if (ImageFileUtility.isAttachFileCached(this, itemAppFile.getFile_id(), itemAppFile.getFile_name())) {
                isFileReady = true;
            } else if (!isEmptyString(itemAppFile.getFile_source_path()) && ImageFileUtility.isFileExist(itemAppFile.getFile_source_path())) {
                isFileReady = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_source_path());
            } else if (!isEmptyString(itemAppFile.getFile_cache_path()) && ImageFileUtility.isFileExist(itemAppFile.getFile_cache_path())) {
                isFileReady = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_cache_path());
            } else {
                if (!isEmptyString(itemAppFile.getAtt_url())) {
                    callDownloadAttach(itemAppFile);
                    return;
                }
                isFileReady = false;
            }
            if (isFileReady) {
                showAttachAction(this, itemAppFile);
                errMsg = "";
            } else {
                errMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            errMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }
        if (!isEmptyString(errMsg)) {
            showToast(errMsg);
        }
    }

    /**
     * Returns an error message only when the save status is "-1". Status "0" shows an info alert
     * and still returns "". A null status, or any other status, also returns "".
     */
    private String callSaveFileToSDCardDownload(ItemAppFile itemAppFile) {
        ItemAppStatus saveFileToSDCardDownload = saveFileToSDCardDownload(this, ImageFileUtility.getAttachFilePath(this, itemAppFile.getFile_id(), itemAppFile.getFile_name()), itemAppFile.getFile_name(), this.fileDialogHandler);
        if (saveFileToSDCardDownload == null) {
            return "";
        }
        if (saveFileToSDCardDownload.getStatus().equalsIgnoreCase("-1")) {
            return saveFileToSDCardDownload.getMsg();
        }
        if (saveFileToSDCardDownload.getStatus().equalsIgnoreCase("0")) {
            this.alertDialogHelper.showAlert(getResources().getString(R.string.msg_AttachFileAction_Save), saveFileToSDCardDownload.getMsg(), false, AlertDialogHelper.MessageType.info);
        }
        return "";
    }

    /**
     * Runs on a worker thread. apiJobStatus and dbFileName are set before the download is queued,
     * so that offlineDbListener can tell this sync apart from other jobs. The loading dialog is
     * posted to the UI thread because the thread cannot show it itself.
     */
    private void callSyncDBData(String formId) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid" + formId);
        final String str = formId;
        new Thread() {
            public void run() {
                signing_detail.this.apiJobStatus = NowApiJobStatus.syncDB;
                signing_detail.this.runOnUiThread(new Runnable() {
                    public void run() {
                        signing_detail.this.showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                // dbFileName has to hold the form id before the listener fires, or the listener
                // has no way to match the downloaded file.
                signing_detail.this.dbFileName = str;
                signing_detail.this.setActionActivityOfflineDBObjectListener(signing_detail.this.offlineDbListener);
                signing_detail.this.addHighPriorityDownloadDBFile(str);
            }
        }.start();
    }

    /**
     * Result code 2 tells the caller the form was cancelled. The image folder and the crash cache
     * are left alone when isCacheSaveSkipped is set.
     */
    private void cancelForm() {
        if (this.imageFileUtility != null && !this.isCacheSaveSkipped) {
            this.imageFileUtility.clearFolder(this.imageFileUtility.getAppDir());
        }
        setResult(2);
        // The counter is released only when both dynamicData and its countUtilities exist, which
        // avoids a null dereference when the form never loaded.
        if (!(this.dynamicData == null || this.dynamicData.countUtilities == null)) {
            this.dynamicData.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    /**
     * Used when the user cancels the location request. A known latitude with no address falls back
     * to "lat,lng" as the watermark text. Any other case uses the user-cancel placeholder string.
     * Nothing happens when there is no location service.
     */
    private void cancleGetLocation() {
        if (this.locationService != null) {
            closeLoading();
            this.locationService.stopLocationUpdates2();
            if (this.currentPlace != null) {
                if (this.currentPlace.getLat() != null && !isEmptyString(this.currentPlace.getLat())
                        && (this.currentPlace.getAddress() == null || isEmptyString(this.currentPlace.getAddress()))) {
                    bundleLocationLaunchCamera(this.currentPlace.getLat() + "," + this.currentPlace.getLng());
                    return;
                }
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(this.context));
                return;
            }
            bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(this.context));
        }
    }

    /**
     * Copy is allowed only when all of these hold: the copy function exists, the result data has
     * can_copy equal to "Y" (any case), and the database permits copying this doc id and form id.
     * copyAllowed is only ever set to true here and is never cleared.
     */
    private boolean chkFormCopyPermission(Map resultData, boolean hasCopyFormFunction) {
        if (hasCopyFormFunction && resultData != null && resultData.containsKey(DynamicDataObject.FormAttrs.can_copy.getCode()) && isStringEqualsIgnoreCase((String) resultData.get(DynamicDataObject.FormAttrs.can_copy.getCode()), "Y") && AppUtility.baseDBHelper.canCopyForm(this.docId, this.dynamicForm.getForm_id())) {
            this.copyAllowed = true;
            return true;
        }
        return false;
    }

    /**
     * Decides whether cached form data from an earlier crash can be offered for recovery. The
     * cache has to match the current form id and job serial number. Report positions also need the
     * same is_new state, and for existing forms the same reply code. The signing position needs
     * the same flow id and doc id on an existing form. Recovery is offered only when the signing
     * position's latest version also matches.
     */
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition mEmTempDataPosition) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData");
        ItemAppFormTempData mItemAppFormTempData = getCacheFormData();
        boolean isDataUpdate;
        boolean isNewFormData;
        boolean mCrashEnable;
        if (mItemAppFormTempData != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.mItemAppFormTempData!=null");
            isDataUpdate = isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_DataUpdate(), "Y");
            // A cache entry whose form data cannot be parsed counts as no match, so the form loads
            // fresh.
            this.backupFormData = ItemFormData.convStringToItem(mItemAppFormTempData.getForm_data());
            if (this.backupFormData != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.itemFormData_CrashRecover!=null");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Form_id.tmp=" + mItemAppFormTempData.getForm_id());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Job_sn.tmp=" + mItemAppFormTempData.getJob_sn());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Form_id=" + this.dynamicForm.getForm_id());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Job_sn=" + this.jobSn);
                if (mItemAppFormTempData.getForm_id().equalsIgnoreCase(this.dynamicForm.getForm_id()) && mItemAppFormTempData.getJob_sn().equalsIgnoreCase(this.jobSn)) {
                    isNewFormData = true;
                    switch (mEmTempDataPosition) {
                        case report:
                        case report_job:
                        case report_jobassign_normal:
                        case report_jobassign_sign:
                            // a new form only matches a new cache entry; an existing one also needs the same reply code
                            if (this.isNew ? !isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_new(), "Y")
                                    : isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_new(), "Y")
                                    || !this.formData.getReply_code().equalsIgnoreCase(this.backupFormData.getReply_code())) {
                                mCrashEnable = false;
                                isNewFormData = false;
                                break;
                            }
                            mCrashEnable = false;
                            break;
                        case report_signing:
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.isNew = " + this.isNew);
                            // Compares the ids with != as they are declared. This is a value
                            // comparison only if the getters return primitives.
                            if (this.isNew || isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_new(), "Y")
                                    || this.formData.getBpm_flow_id() != mItemAppFormTempData.getBpm_flow_id()
                                    || this.docDetail.getBpm_doc_id() != mItemAppFormTempData.getBpm_doc_id()) {
                                isNewFormData = false;
                            } else {
                                isNewFormData = true;
                            }
                            if (this.docDetail.getLatest_version() == mItemAppFormTempData.getBpm_latest_version()) {
                                mCrashEnable = true;
                                break;
                            }
                            mCrashEnable = false;
                            break;
                        default:
                            mCrashEnable = false;
                            isNewFormData = false;
                            break;
                    }
                } else {
                    mCrashEnable = false;
                    isNewFormData = false;
                }
            } else {
                mCrashEnable = false;
                isNewFormData = false;
            }
        } else {
            mCrashEnable = false;
            isDataUpdate = false;
            isNewFormData = false;
        }
        // The form stays read-only until a recovery decision or showData runs.
        this.isEditable = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.isSameForm = " + isNewFormData);
        if (isNewFormData) {
            // The recovery prompt appears only when there is also an action the user can take.
            // Otherwise confirmFlowChange is called with the crash flag.
            if (mCrashEnable && hasAvailableAction()) {
                showComfirmRecoverData(mItemAppFormTempData.getBpm_flow_id(), isDataUpdate);
                return;
            }
            confirmFlowChange(mCrashEnable);
            return;
        }
        // When nothing matches, the leftover batch cache is cleared before the fresh data is
        // shown, so that stale rows do not appear.
        clearBatchTableCache();
        showData(null);
    }

    private void clearBatchTableCache() {
        if (!this.isCacheSaveSkipped) {
            this.appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
            AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
        }
    }

    private void clearBundleData() {
        this.appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
    }

    private void clearCacheFormData() {
        if (!this.isCacheSaveSkipped) {
            this.appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
            AppUtility.dataprocess.clearCrashAttachCache();
        }
    }

    /**
     * Resets the state restored after the system released the activity. The page value -1 means no
     * saved page.
     */
    private void clearSystemReleaseCache() {
        this.hasRestoreState = false;
        this.currentPageValue = -1;
        this.itemKeys.clear();
        this.appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
    }

    private void closeLoadingdialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                signing_detail.this.closeLoading();
            }
        });
    }

    /**
     * A loading dialog is closed only for a process that is still in the list. Once the list is
     * empty, every remaining loading dialog is cleared so that no stray spinner is left.
     */
    private void closeLocalLoading(report_dynamicpage.emProcLoading mProc) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + mProc.name());
        if (this.loadingList.contains(mProc.name())) {
            this.loadingList.remove(mProc.name());
            closeLoading();
        }
        if (this.loadingList.size() <= 0) {
            clearAllLoading();
        }
    }

    /**
     * Builds the page indicator, with a filled dot at index and hollow dots elsewhere. For
     * example, with 3 dots and index 1 the result is "○ ● ○ ". An index out of range gives all
     * hollow dots.
     */
    private String creatDotString(int index) {
        String rtnstr = "";
        int i = 0;
        while (i < this.dotStrings.length) {
            if (i == index) {
                this.dotStrings[i] = "● ";
            } else {
                this.dotStrings[i] = "○ ";
            }
            rtnstr = rtnstr + this.dotStrings[i];
            i++;
        }
        return rtnstr;
    }

    private void createMenuDialog() {
        String json = "";
        int i = 0;
        MoreActionType[] moreActions = MoreActionType.values();
        String title = getResources().getString(R.string.atd_punch_action);
        String json2 = json + "[";
        int length = moreActions.length;
        while (i < length) {
            MoreActionType moreAction = moreActions[i];
            // Skips FormCopy when copying is not allowed and adds every other action. The trailing
            // comma left after the last entry is passed to the list parser as it is.
            if (((moreAction == MoreActionType.FormCopy && !this.canCopy) ? 1 : null) == null) {
                json2 = new StringBuilder().append(json2).append("{'key':'").append(moreAction.name()).append("','subject':'").append(getResources().getString(moreAction.getTitleRes())).append("','is_select':false,'imageID':").append(moreAction.getIconRes()).append("},").toString();
            }
            i++;
        }
        json2 = new StringBuilder().append(json2).append("]").toString();
        List<ItemListData> list = ItemListData.convStringToList(json2);
        // A new menu is opened only when no dialog is showing, so repeated taps do not stack
        // dialogs.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new DialogFactory().createListDialogGravity(this.context, title, list, this.moreMenuHandler, false, true, 3);
            this.progressDialog.show();
        }
    }

    private void doGetAddress(final ItemPlace myItemPlace) {
        this.locationService.setAddressCallback(new AddressCallback() {
            public void sentAddressCallback(String addressStr) {
                signing_detail.this.closeLoadingdialog();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, signing_detail.TAG + " Test", "callback address: " + addressStr);
                myItemPlace.setAddress(addressStr);
                signing_detail.this.currentPlace = myItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, signing_detail.TAG + " Test", "myItemPlace=(2)");
                if (signing_detail.this.currentPlace.getAddress() == null || signing_detail.this.isEmptyString(signing_detail.this.currentPlace.getAddress())) {
                    signing_detail.this.bundleLocationLaunchCamera(signing_detail.this.currentPlace.getLat() + "," + signing_detail.this.currentPlace.getLng());
                } else {
                    signing_detail.this.bundleLocationLaunchCamera(signing_detail.this.currentPlace.getAddress());
                }
            }
        });
        this.locationService.requestAddress(myItemPlace);
    }

    private void doPickFileAction(AppUtilityEnum.FileActionType mEmFileActionType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");
        if (mEmFileActionType == AppUtilityEnum.FileActionType.both) {
            String title = getResources().getString(R.string.add_file);
            // Key 1 picks a file and key 2 uploads a video. videoHandler depends on these keys.
            String json = "[{'key':'1','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':false},{'key':'2','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':false}]";
            List<ItemListData> list = ItemListData.convStringToList(json);
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = new DialogFactory().createListDialogGravity(this.context, title, list, this.videoHandler, false, true, 17);
                this.progressDialog.show();
            }
        } else if (mEmFileActionType == AppUtilityEnum.FileActionType.file) {
            showFileSelect();
        } else if (mEmFileActionType == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

    /**
     * Long click or no-compress turns on original-size mode. The list keys are: 0 camera, 1
     * gallery, 2 camera original, 3 gallery original. A plain click in camera-only mode opens the
     * camera straight away and shows no list. For example, a long click that is not camera-only
     * and not no-compress lists all four keys.
     */
    private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);
        if (isPhotoNoCompress) {
            this.isOriginal = true;
        } else {
            this.isOriginal = isLongClick;
        }
        List<String> jsonTemp = new ArrayList();
        String itemCamera = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
        String itemPhoto = "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
        String itemCamaeraOriginal = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
        String itemPhotoOriginal = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
        if (isLongClick) {
            if (isCameraOnly) {
                if (isPhotoNoCompress) {
                    jsonTemp.add(itemCamaeraOriginal);
                } else {
                    jsonTemp.add(itemCamera);
                    jsonTemp.add(itemCamaeraOriginal);
                }
            } else if (isPhotoNoCompress) {
                jsonTemp.add(itemCamaeraOriginal);
                jsonTemp.add(itemPhotoOriginal);
            } else {
                jsonTemp.add(itemCamera);
                jsonTemp.add(itemPhoto);
                jsonTemp.add(itemCamaeraOriginal);
                jsonTemp.add(itemPhotoOriginal);
            }
        } else if (isCameraOnly) {
            doTakePhoto();
        } else if (isPhotoNoCompress) {
            jsonTemp.add(itemCamaeraOriginal);
            jsonTemp.add(itemPhotoOriginal);
        } else {
            jsonTemp.add(itemCamera);
            jsonTemp.add(itemPhoto);
        }
        if (jsonTemp.size() > 0) {
            String title = getResources().getString(R.string.image_new_Title);
            String json = "[";
            int i = 0;
            // Joins the entries with commas and leaves no trailing comma.
            while (i < jsonTemp.size()) {
                json = json + ((String) jsonTemp.get(i));
                if (i < jsonTemp.size() - 1) {
                    json = json + ",";
                }
                i++;
            }
            json = json + "]";
            List<ItemListData> list = ItemListData.convStringToList(json);
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = new DialogFactory().createListDialogGravity(this.context, title, list, this.pickerHandler, false, true, 17);
                this.progressDialog.show();
            }
        }
    }

    /**
     * The flag 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP. The result comes back with request code
     * 130.
     */
    private void openScheduleManageDetail(String jobsn) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("BUNDLE_JOBSN", jobsn);
        mBundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", true);
        mBundle.putString("BUNDLE_FUN_SET", schedule_manage_detail.emFunSet.NoFun.getCode());
        mBundle.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
        mIntent.putExtras(mBundle);
        mIntent.setFlags(67108864);
        mIntent.setClass(this.context, schedule_manage_detail.class);
        ((Activity) this.context).startActivityForResult(mIntent, 130);
    }
}
