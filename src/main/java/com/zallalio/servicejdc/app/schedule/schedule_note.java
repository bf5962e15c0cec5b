package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSendJobMsgByManager;
import com.zallalio.servicejdc.app.info.InfoSentJobReportAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class schedule_note extends AppBaseActivity {

    /**
     * Records which upload or send was cut short by a "-2" (re-login) reply, so the login result
     * in the handler can resume it; none means nothing is pending.
     */
    public enum NowActionStatus {
        sendImage,
        sendFile,
        sendNote,
        none
    }

    public static final String BUNDLE_ATTACHMENT_LIST = "BUNDLE_ATTACHMENT_LIST";
    public static final String BUNDLE_DT_GPS_TIME = "BUNDLE_DT_GPS_TIME";
    public static final String BUNDLE_HaveForm = "BUNDLE_HaveForm";
    public static final String BUNDLE_IMG_PATH = "BUNDLE_IMG_PATH";
    public static final String BUNDLE_IMG_PATH_ARRAY = "BUNDLE_IMG_PATH_ARRAY";
    public static final String BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE";
    public static final String BUNDLE_IS_FROM_MANAGER = "BUNDLE_IS_FROM_MANAGER";
    public static final String BUNDLE_IS_Original_g = "BUNDLE_IS_Original_g";
    public static final String BUNDLE_IS_SEND_ONLINE = "BUNDLE_IS_SEND_ONLINE";
    public static final String BUNDLE_IntCountAtt = "BUNDLE_IntCountAtt";
    public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
    public static final String BUNDLE_JobFormID = "BUNDLE_JobFormID";
    public static final String BUNDLE_MAIN_DATA = "BUNDLE_MAIN_DATA";
    public static final String BUNDLE_NOTE_TYPE = "BUNDLE_NOTE_TYPE";
    public static final String BUNDLE_PILOC = "BUNDLE_PILOC";
    public static final String BUNDLE_PI_STATUS_REPORT = "BUNDLE_PI_STATUS_REPORT";
    public static final String BUNDLE_Reply_Type = "BUNDLE_Reply_Type";
    public static final String BUNDLE_SEND_BACK_DATA = "BUNDLE_SEND_BACK_DATA";
    public static final String BUNDLE_TEMP_TIME = "BUNDLE_TEMP_TIME";
    /**
     * Built once when the class loads, from the external storage root plus the DCIM/Camera folder.
     */
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    private AlertDialogHelper alertDialogHelper;
    private Dialog alertdig;
    private AppAsyncTask appAsyncTask;
    private AppMain appMain;
    private boolean blnHaveForm;
    private Button btnSend;
    private Bundle bundle;
    private Dialog dialog;
    private EditText edtContent;
    private EditText edtProcStatus;
    private EditText edtRemark;
    private HorizontalScrollView hsvFavorite;
    private int iGetPhotoItemRequestCode;
    private ImageFileUtility imageFileUtility;
    private ImageFileUtility imageFileUtility_attachfile;
    private Intent intent;
    private ItemTraceNote itemTraceNote;
    private ItemTraceNoteAtt itemTraceNoteAtt;
    private ImageView ivAddImg;
    private ImageView ivAid;
    private ImageView ivContentMust;
    private ImageView ivFavorite;
    private ImageView ivImageView01;
    private ImageView ivLocation;
    private JSONArray jarJob_forms;
    private LinearLayout llAtt;
    private LinearLayout llAttList;
    private LinearLayout llAttach;
    private LinearLayout llFavorite;
    private LinearLayout llFavorite_container;
    private LinearLayout llLocation;
    private LinearLayout llLocation_container;
    private List<ItemTraceNoteAtt> lstAttInfo;
    private List<ItemAppFile> lstWaitSend_file;
    private List<ItemTraceNoteAtt> lstWaitSend_img;
    private Context mContext;
    private DeviceInfoUtility mDeviceInfoUtility;
    private FileViewContainer.FileTransferViewManager mFileViewObject;
    private ItemJobPiLoc mItemJobPiLoc;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private RelativeLayout rlPiLoc;
    private RelativeLayout rlProcStatus;
    private RelativeLayout rlStatus;
    private RelativeLayout rlStep;
    private String sDTGetPoint;
    private String sTempTime;
    private AppAsyncTask.SendJobMsgByManagerTask sendJobMsgByManagerTask;
    private AppAsyncTask.ProcSentAttFileTask sentJobReportAttTask;
    private String strFormID;
    private String strImageErrMsg;
    private String strJobSn;
    private String strReply_Type;
    private Thread thead_GetPhotoItem;
    private TextView tvAlertNotice;
    private TextView tvContentCount;
    private TextView tvContentTitle;
    private TextView tvFavoriteIsEmpty;
    private TextView tvLatLng;
    private TextView tvLocation;
    private TextView tvOriginal;
    private TextView tvPiLoc;
    private TextView tvStatus;
    private String TAG = schedule_note.class.getSimpleName();
    private ItemMap itemMap = null;
    private List<ItemAid> lstItemAidFavorite = null;
    private int intImageHeightPixel = 0;
    boolean isAutoLocation = true;
    boolean isCanAttachFile = true;
    private boolean isClear = false;
    private boolean isOriginal_g = false;
    private long lngLongClickTimeStart = 0;
    private String gsImageFilePath = "";
    private boolean isPhotoNoCompress = false;
    boolean isSysRecovery = false;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.MULTIPLE;
    private List<ItemAppFile> lstItemAppFile = new ArrayList();
    private int intCount = 0;
    boolean isProcStatusRequied = false;
    private boolean isPiReportBack = false;
    private boolean isPiStatusReport = false;
    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;
    /**
     * Character limit for the note content field; it starts at 500.
     */
    private int iMaxLen_edtContent = 500;
    private boolean isSendOnline = false;
    private boolean isFromManager = false;
    private int iMax_att_length = 0;
    /**
     * Every upload result resets this to none. Only a "-2" reply sets it back to an action, and
     * that also stops the automatic move to the next send step.
     */
    private NowActionStatus nowActionStatus = NowActionStatus.none;
    /**
     * Receives async task results by msg.what. 10002 is the re-login result, 10043 is an image
     * attachment upload, 10403 is the manager message send and 14501 is a file attachment upload.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint({"HandlerLeak"})
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            switch (msg.what) {
                // A login status of "0" is success. "-2" means another login took the session and
                // is passed on to startLogin as a flag. Any other status, or a reply that cannot
                // be parsed, leaves an error message and sends the user back to login instead of
                // resuming.
                case 10002: {
                    boolean asyncStatus = bd.getBoolean("AsyncStatus");
                    bd.getBoolean("AsyncNoNetwork");
                    String asyncErrMsg = bd.getString("AsyncErrMsg");
                    String strData = bd.getString("AsyncData");
                    if (asyncStatus) {
                        boolean blnIsOtherlogin = false;
                        InfoLoginApp info = InfoLoginApp.convStringToItem(strData);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {
                                schedule_note.this.setLogin_SuccParam(info);
                                schedule_note.this.setCanAttachFileFlag(info.getCan_attach_file());
                                schedule_note.this.setIsLoginSucc(true);
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherlogin = true;
                                asyncErrMsg = info.getMsg();
                            } else {
                                asyncErrMsg = info.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "strMsg=" + asyncErrMsg);
                            // An unparsable reply with an empty task message falls back to the
                            // default login error, so it still goes to startLogin rather than
                            // resuming.
                            if (asyncErrMsg.equalsIgnoreCase("")) {
                                asyncErrMsg = schedule_note.this.getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "blnIsOtherLogin=" + blnIsOtherlogin);
                        if (!schedule_note.this.isEmptyString(asyncErrMsg)) {
                            schedule_note.this.startLogin(schedule_note.this.mContext, asyncErrMsg, blnIsOtherlogin, strData);
                            return;
                        }
                        // The re-login flag is cleared before the send resumes, because the
                        // resumed send can itself hit "-2" and need to re-login again.
                        schedule_note.this.setIsRunReLogin(false);
                        // Resume the send that was interrupted by the re-login
                        switch (schedule_note.this.nowActionStatus) {
                            case sendImage:
                            case sendFile:
                            case sendNote:
                                schedule_note.this.sendJobMsg_online();
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                case 10043: {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "Timer=MSG_SET_SentJobReportAtt_BACK");
                    AppApiUtility.AppAsyncTaskCode emAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SentJobReportAttTask;
                    boolean asyncStatus = bd.getBoolean("AsyncStatus");
                    boolean asyncNoNetwork = bd.getBoolean("AsyncNoNetwork");
                    String asyncErrMsg = bd.getString("AsyncErrMsg");
                    String asyncFileID = bd.getString("AsyncFileID");
                    String strData = bd.getString("AsyncData");
                    // Reset before parsing, so only the "-2" branch below can leave a pending
                    // action.
                    schedule_note.this.nowActionStatus = NowActionStatus.none;
                    if (asyncStatus) {
                        InfoSentJobReportAtt info = InfoSentJobReportAtt.convStringToItem(strData);
                        if (info != null) {
                            if (schedule_note.this.isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                                // The task returns the local file id as AsyncFileID. Only the
                                // first attachment with that id is updated, and the loop stops
                                // there.
                                for (ItemTraceNoteAtt item : schedule_note.this.itemTraceNote.getAttachment()) {
                                    if (!schedule_note.this.isStringEqualsIgnoreCase(item.getFile_id(), asyncFileID)) {
                                        continue;
                                    }
                                    // The server may assign another file id; rename the local copies to match
                                    if (!schedule_note.this.isStringEqualsIgnoreCase(asyncFileID, info.getFileID())) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ImageID is not same!!");
                                        item.setFile_id(info.getFileID());
                                        String strFilePath = schedule_note.this.imageFileUtility.getBigPhotoPath() + "/" + item.getAtt_path();
                                        // The small copy's path comes from swapping the big-photo
                                        // folder for the small-photo folder. For example,
                                        // big/ab12.jpg becomes small/ab12.jpg.
                                        String strFilePath_Small = strFilePath.replace(schedule_note.this.imageFileUtility.getBigPhotoPath(), schedule_note.this.imageFileUtility.getSmallPhotoPath());
                                        // String.replace swaps every occurrence of the old id in
                                        // the full path, not only in the file name.
                                        String strFilePath_After = strFilePath.replace(asyncFileID, info.getFileID());
                                        String strFilePath_Small_After = strFilePath_Small.replace(asyncFileID, info.getFileID());
                                        // att_path changes only when the big file was renamed. The
                                        // result of renaming the small copy is not checked.
                                        if (schedule_note.this.imageFileUtility.renameFile(strFilePath, strFilePath_After)) {
                                            item.setAtt_path(strFilePath_After);
                                        }
                                        schedule_note.this.imageFileUtility.renameFile(strFilePath_Small, strFilePath_Small_After);
                                    }
                                    // The attachment is marked uploaded even if a rename failed;
                                    // only the id and the path stay as they were.
                                    item.setApp_is_upload("Y");
                                    break;
                                }
                                if (schedule_note.this.lstWaitSend_img != null && schedule_note.this.lstWaitSend_img.size() > 0) {
                                    // Drops the head of the wait queue, so image uploads are
                                    // expected to finish one at a time, head first.
                                    schedule_note.this.lstWaitSend_img.remove(0);
                                }
                            } else if (schedule_note.this.isStringEqualsIgnoreCase(info.getStatus(), "-2")) {
                                schedule_note.this.nowActionStatus = NowActionStatus.sendImage;
                                schedule_note.this.reLoginBack(schedule_note.this.mContext, schedule_note.this.handler);
                            } else {
                                // A failed status with an empty server message falls back to the
                                // task's default error text.
                                asyncErrMsg = schedule_note.this.isEmptyString(info.getMsg()) ? schedule_note.this.getResources().getString(emAppAsyncTaskCode.getErrMsg()) : info.getMsg();
                            }
                        } else {
                            asyncErrMsg = schedule_note.this.getResources().getString(emAppAsyncTaskCode.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ErrMsg=" + asyncErrMsg);
                        if (schedule_note.this.isEmptyString(asyncErrMsg)) {
                            asyncErrMsg = schedule_note.this.getResources().getString(emAppAsyncTaskCode.getErrMsg());
                        }
                    }
                    // With no network the error is shown and loading is cleared even when the
                    // message is empty, so the chain never continues offline.
                    if (!schedule_note.this.isEmptyString(asyncErrMsg) || asyncNoNetwork) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ErrMsg=" + asyncErrMsg);
                        schedule_note.this.showJobMsgErrorMessage(asyncErrMsg);
                        schedule_note.this.clearAllLoading();
                        return;
                    }
                    // Successful uploads call sendJobMsg_online again to carry on the send. After
                    // "-2" the re-login result resumes it instead.
                    if (schedule_note.this.nowActionStatus == NowActionStatus.none) {
                        schedule_note.this.sendJobMsg_online();
                    }
                    return;
                }
                case 10403: {
                    boolean asyncStatus = bd.getBoolean("AsyncStatus");
                    bd.getBoolean("AsyncNoNetwork");
                    String asyncErrMsg = bd.getString("AsyncErrMsg");
                    String strData = bd.getString("AsyncData");
                    InfoSendJobMsgByManager item = null;
                    // Reset before parsing, so only a "-2" reply skips the result handling below.
                    schedule_note.this.nowActionStatus = NowActionStatus.none;
                    if (asyncStatus) {
                        item = InfoSendJobMsgByManager.convStringToItem(strData);
                        if (item != null) {
                            if (item.getStatus().equalsIgnoreCase("0")) {
                                schedule_note.this.setCanAttachFileFlag(item.getCan_attach_file());
                            } else if (item.getStatus().equalsIgnoreCase("-2")) {
                                schedule_note.this.nowActionStatus = NowActionStatus.sendNote;
                                schedule_note.this.reLoginBack(schedule_note.this.mContext, schedule_note.this.handler);
                            } else {
                                // A failed status with an empty message shows the default
                                // manager-send error.
                                asyncErrMsg = item.getMsg().equalsIgnoreCase("") ? schedule_note.this.getResources().getString(R.string.err_SendJobMsgByManager_default) : item.getMsg();
                            }
                        } else {
                            asyncErrMsg = schedule_note.this.getResources().getString(R.string.err_SendJobMsgByManager_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ErrMsg=" + asyncErrMsg);
                        if (asyncErrMsg.equalsIgnoreCase("")) {
                            asyncErrMsg = schedule_note.this.getResources().getString(R.string.err_SendJobMsgByManager_default);
                        }
                    }
                    // Loading is closed and a result is shown only when no re-login is pending. On
                    // success, the parsed reply goes to goBackByMsg.
                    if (schedule_note.this.nowActionStatus == NowActionStatus.none) {
                        schedule_note.this.closeLoading();
                        if (!schedule_note.this.isEmptyString(asyncErrMsg)) {
                            schedule_note.this.showJobMsgErrorMessage(asyncErrMsg);
                            return;
                        } else {
                            schedule_note.this.showToast(schedule_note.this.getResources().getString(R.string.schedule_manage_Detail_msg_send_jobmsg_success), 80);
                            schedule_note.this.goBackByMsg(item);
                            return;
                        }
                    }
                    return;
                }
                case 14501: {
                    AppApiUtility.AppAsyncTaskCode emAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
                    // strErrMsg starts as the default upload error. A reply that cannot be parsed,
                    // or a failed status with no message, keeps it, so the error is shown. Success
                    // and "-2" replace it with the task's own message.
                    String strErrMsg = schedule_note.this.getResources().getString(emAppAsyncTaskCode.getErrMsg());
                    boolean asyncStatus = bd.getBoolean("AsyncStatus");
                    boolean asyncNoNetwork = bd.getBoolean("AsyncNoNetwork");
                    String asyncErrMsg = bd.getString("AsyncErrMsg");
                    String asyncFileKey = bd.getString("AsyncFileID");
                    String strData = bd.getString("AsyncData");
                    ItemAppFormKey.convStringToItem(bd.getString("AsyncFormKey "));
                    schedule_note.this.nowActionStatus = NowActionStatus.none;
                    if (asyncStatus) {
                        InfoUploadAttachment info = InfoUploadAttachment.convStringToItem(strData);
                        if (info != null) {
                            if (schedule_note.this.isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                                String strImageID = info.getFileID();
                                for (ItemAppFile file : schedule_note.this.itemTraceNote.getAttachment2()) {
                                    if (!schedule_note.this.isStringEqualsIgnoreCase(file.getFile_id(), asyncFileKey)) {
                                        continue;
                                    }
                                    // The server may assign another file id; rename the cached file to match
                                    if (!schedule_note.this.isStringEqualsIgnoreCase(asyncFileKey, strImageID)) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ImageID is not same!!");
                                        file.setFile_id(strImageID);
                                        if (!schedule_note.this.isEmptyString(file.getFile_cache_path())) {
                                            String strFilePath = file.getFile_cache_path();
                                            String strFilePath_After = strFilePath.replace(asyncFileKey, strImageID);
                                            if (schedule_note.this.imageFileUtility_attachfile.renameFile(strFilePath, strFilePath_After)) {
                                                file.setFile_cache_path(strFilePath_After);
                                            }
                                        }
                                    }
                                    file.setApp_is_upload("Y");
                                    break;
                                }
                                // Removes the head of the file wait queue, in the same head-first
                                // order as the image uploads.
                                if (schedule_note.this.lstWaitSend_file != null && schedule_note.this.lstWaitSend_file.size() > 0) {
                                    schedule_note.this.lstWaitSend_file.remove(0);
                                }
                                strErrMsg = asyncErrMsg;
                            } else if (schedule_note.this.isStringEqualsIgnoreCase(info.getStatus(), "-2")) {
                                schedule_note.this.nowActionStatus = NowActionStatus.sendFile;
                                schedule_note.this.reLoginBack(schedule_note.this.mContext, schedule_note.this.handler);
                                // On "-2" the task message usually is empty, so no error is shown
                                // and the flow waits for the re-login result.
                                strErrMsg = asyncErrMsg;
                            } else if (!info.getMsg().equalsIgnoreCase("")) {
                                strErrMsg = info.getMsg();
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ErrMsg=" + asyncErrMsg);
                        if (!schedule_note.this.isEmptyString(asyncErrMsg)) {
                            strErrMsg = asyncErrMsg;
                        }
                    }
                    // As with images, no network always ends the chain, whatever the message.
                    if (!schedule_note.this.isEmptyString(strErrMsg) || asyncNoNetwork) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ErrMsg=" + strErrMsg);
                        schedule_note.this.showJobMsgErrorMessage(strErrMsg);
                        schedule_note.this.clearAllLoading();
                        return;
                    }
                    if (schedule_note.this.nowActionStatus == NowActionStatus.none) {
                        schedule_note.this.sendJobMsg_online();
                    }
                    return;
                }
                default:
                    return;
            }
        }
    };
    /**
     * Handles the attachment action dialog. 2001 carries the chosen item as a string under "data",
     * and 2004 only dismisses the dialog. The soft keyboard is hidden first in both cases.
     */
    private Handler handler_Dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            schedule_note.this.hideSoftInputWindow();
            BaseBundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (schedule_note.this.alertdig != null) {
                        schedule_note.this.alertdig.dismiss();
                    }
                    String strData = data.getString("data");
                    ItemListData item = ItemListData.convStringToItem(strData);
                    // The "_o" camera and photo choices set the original-image flag. Any other
                    // choice clears it, so a later plain pick does not keep an earlier setting.
                    if (item.getKey().equalsIgnoreCase(emFileActionList.a_camera_o.getKey()) || item.getKey().equalsIgnoreCase(emFileActionList.a_photo_o.getKey())) {
                        schedule_note.this.isOriginal_g = true;
                    } else {
                        schedule_note.this.isOriginal_g = false;
                    }
                    if (item.getKey().equalsIgnoreCase(emFileActionList.a_camera.getKey()) || item.getKey().equalsIgnoreCase(emFileActionList.a_camera_o.getKey())) {
                        // The camera is opened only when external storage is mounted. Otherwise a
                        // message is shown and nothing else happens.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            schedule_note.this.doTakePhoto();
                            return;
                        } else {
                            schedule_note.this.showOther(schedule_note.this.mContext.getResources().getString(R.string.schedule_note_photo_msgtitle), schedule_note.this.mContext.getResources().getString(R.string.schedule_note_photo_err_without_sd));
                            return;
                        }
                    } else if (item.getKey().equalsIgnoreCase(emFileActionList.a_photo.getKey()) || item.getKey().equalsIgnoreCase(emFileActionList.a_photo_o.getKey())) {
                        schedule_note.this.doPickPhotoFromGallery();
                        return;
                    } else if (item.getKey().equalsIgnoreCase(emFileActionList.a_file.getKey())) {
                        // At most 10 attached files, counted from lstItemAppFile. The limit also
                        // fills in the toast text.
                        if (schedule_note.this.lstItemAppFile.size() >= 10) {
                            schedule_note.this.showToast(schedule_note.this.getResources().getString(R.string.schedule_note_attach_file_count_outlimit, String.valueOf(10)));
                            return;
                        }
                        List<String> permissionList = new ArrayList<>();
                        // Write storage permission is requested only on API 28 and below. A value
                        // of 0 is PERMISSION_GRANTED.
                        if (Build.VERSION.SDK_INT <= 28 && ContextCompat.checkSelfPermission(schedule_note.this.mContext, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                        if (!permissionList.isEmpty()) {
                            String[] permissions = (String[]) permissionList.toArray(new String[permissionList.size()]);
                            // Uses request code 7002. The file picker is not opened here when
                            // permission is missing.
                            ActivityCompat.requestPermissions(schedule_note.this, permissions, 7002);
                            return;
                        }
                        schedule_note.this.showFileSelect();
                        return;
                    } else if (item.getKey().equalsIgnoreCase(emFileActionList.a_video.getKey())) {
                        schedule_note.this.doTakeVideo();
                        return;
                    } else {
                        // Keys that match no known action are ignored.
                        return;
                    }
                case 2004:
                    if (schedule_note.this.alertdig != null) {
                        schedule_note.this.alertdig.dismiss();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
}
