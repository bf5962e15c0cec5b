/*
 * Lets a user audit a punch record, sending a comment with audit status "2" or "1", or reply to it
 * with a description and photos. For a reply, continueSend walks attList by sendIndex and uploads
 * each photo not yet uploaded through sendAttachment, then submitReply posts the text. Every
 * result returns to actionHandler, which advances the walk, shows an error, or logs in again and
 * repeats the step saved in nowStatus. Camera or picker images are handled on a worker thread by
 * addImage, which checks them, compresses them and appends them to attList, and addShowAttList
 * lays them out three per row.
 */
package com.zallalio.servicejdc.app.atd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAtdUpdAbnormalwork;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.info.item.ItemAttendDetail;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchAuditData;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchReplyData;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore.PickMode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;

/**
 * Relies on AppBaseActivity for showLoading, closeLoading, showToast, reLoginBack, startLogin,
 * goBack, isClickOverCheckTime and saveImageToSDCard. Which mode runs is fixed in onCreate by
 * whether the intent carries BUNDLE_PARAM_Audit or BUNDLE_PARAM_Reply. isAuditMode then decides
 * the button labels, whether the photo area is shown and which submit path the finish button
 * takes.
 */
public class atd_punch_detail_sendmsg extends AppBaseActivity {
    /**
     * Tag for every TraceUtility line written here, and also the key clearSystemReleaseCache
     * passes to AppMain when it drops this screen's cached data.
     */
    public static final String logTag = atd_punch_detail_sendmsg.class.getSimpleName();
    /**
     * Public DCIM/Camera folder, used only below Android Q in doTakePhoto. There
     * FileUtility.getAlbumDir must return a directory, or an IOException ends the capture with a
     * toast. On Q and later the capture target comes from ScopedMediaProvider instead.
     */
    private static String cameraDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    private Context context;
    private AppMain appMain;
    /**
     * Created in onCreate with actionHandler, so every task it creates (audit, reply, single
     * attachment upload) reports its outcome to that handler rather than to asyncHandler.
     */
    private AppAsyncTask asyncTask;
    private AppAsyncTask.ProcAtdTask procAtdTask;
    /**
     * Created only in reply mode, by initData, and bound to asyncHandler, which receives both the
     * progress messages and the full-image download result of getImage.
     */
    private AppAsyncTask imageAsyncTask;
    private AppAsyncTask.GetImageTask getImageTask;
    private AlertDialogHelper alertDialogHelper;
    private Intent intent;
    private Bundle bundle;
    /**
     * Created on the main thread in onCreate, so runnables posted to it from executor threads in
     * runGetImageProcess change the thumbnail views on the main thread.
     */
    private Handler uiHandler;
    /**
     * Fixed pool of three threads, so at most three thumbnail downloads from runGetImageProcess
     * run at once; further jobs wait in the pool's queue until a thread is free.
     */
    private ExecutorService executor;
    private TextView countView;
    private EditText reasonEdit, remarkEdit;
    /**
     * Shared between a photo worker thread and the UI runnable that thread posts at its end. It is
     * reset to "" when each run starts, so an empty value when the runnable reads it means no
     * image failed.
     */
    private String errMsg;
    private ImageView imageView01;
    private LinearLayout showImageLayout, attLayout, attListLayout;
    private WebView webView;
    private Dialog pickDialog, imageDialog;
    private ImageView addImageView;
    private ProgressBar progressBar;
    private Button finishButton, cancelButton;
    private ImageFileUtility imageFileUtility;
    /**
     * Attachments in display order. A position in this list is also the tag of its thumbnail, the
     * index sendAttachment uploads and the index passed to getImage. The list stays null until
     * addImage or addRemoteAttachment creates it.
     */
    private List<ItemTraceNoteAtt> attList;
    /**
     * The attachment last added or the one open in the viewer. The 10080 case of asyncHandler
     * marks this object downloaded, so it relies on the viewer still showing the image whose
     * download was started.
     */
    private ItemTraceNoteAtt currentAtt;
    private String attendType;
    private String commentText;
    /**
     * Copied from imageView01's layout height in initData and used as the height of every
     * thumbnail cell, so the cells match the add-image button in height.
     */
    private int imageHeight = 0;
    /**
     * Loaded from getCanAttachFileFlag in initData and updated after a successful login. When
     * false, both a tap and a long press on the add button only show a toast.
     */
    boolean canAttachFile = true;
    /**
     * Points to the "original" label of the cell most recently built by addShowAttList, so after a
     * full rebuild it is the last cell's label. The viewer and asyncHandler change it only when it
     * is not null.
     */
    private TextView originalTag;
    /**
     * Set by pick-menu keys "2" and "3" and cleared by a plain tap on the add button or by keys
     * "0" and "1". addImage passes it to compressImage for the big copy, and it survives
     * recreation under BUNDLE_IS_Original_g.
     */
    private boolean isOriginal = false;
    /**
     * Time of the last ACTION_DOWN on the add button; the touch listener compares later events
     * against it to detect a press longer than 1000 ms.
     */
    private long lastClickTime = 0;

    /**
     * True when the activity is rebuilt from saved state carrying BUNDLE_IsSysDestroy. It makes
     * initItem replay the pending photo and initData redraw attList, and it is cleared at the end
     * of initData by clearSystemReleaseCache.
     */
    private boolean isSysRecovery = false;
    /**
     * Request code of the photo work in progress: 3023 selects the camera branches of putPhotoItem
     * and runGetPhotoItem, and any other value selects the gallery branches. It is saved so a
     * recreated activity can replay the work.
     */
    private int requestCode;

    private String bigPhotoPath = "";
    /**
     * Camera target set in doTakePhoto, either a file path or, on Q and later, a content URI
     * string. runGetPhotoItem may replace it with a cache file path, and it returns to null after
     * processing unless the activity is recovering.
     */
    private String photoPath = null;
    /**
     * Picked URIs as strings in multiple-pick mode, kept so onSaveInstanceState can store them and
     * putPhotoItem can replay them after recreation.
     */
    private String[] imgPaths = null;

    /**
     * Big-photo path the user last asked to save. It is kept in a field so the 7000 permission
     * result can call saveImageToSDCard again with the same file.
     */
    private String savePath = "";
    /**
     * Decides in runGetPhotoItem whether only the first picked URI is added or every one of them.
     */
    private PickMediaPickerCore.PickMode pickMode = PickMode.MULTIPLE;

    private Thread photoThread;
    private HashMap extraMap = new HashMap();
    private boolean pendingFlag = false;
    private String pendingText = "";
    private String pendingTitle = "";
    /**
     * One entry per thumbnail cell, appended by addShowAttList in call order. runGetImageProcess
     * downloads the entries that still have no local image, and setItemLoadImageListStatus looks
     * entries up by the index carried in a download result.
     */
    private List<ItemLoadImage> itemLoadImages = new ArrayList();
    private boolean loadFlag = false;
    /**
     * Reset to 0 at the start of runGetImageProcess and raised once for each thumbnail job that
     * failed.
     */
    private int loadFailCount = 0;

    /**
     * Only work_id is filled, in initItem; sendAttachment writes it into the log line for each
     * upload.
     */
    private ItemAttendDetail attendDetail = new ItemAttendDetail();
    /**
     * File ids parsed from the reply parameter's check_att. initData turns each into a remote
     * attachment, so a reply opened on an existing record shows the photos already on the server.
     */
    private List fileIdList = new ArrayList();
    private boolean isAuditMode = true;
    /**
     * Audit mode only; the finish and cancel buttons overwrite its status and comment right before
     * each submitAudit, so a resend after a login reuses the last values.
     */
    private ParamAppPunchAuditData auditParam;
    /**
     * Reply mode only; the finish button fills its description and photo list just before
     * continueSend, and submitReply serializes it as it stands.
     */
    private ParamAppPunchReplyData replyParam;
    /**
     * Parsed from the parameter's work_sn with Integer.valueOf, so a non-numeric value throws in
     * onCreate. It names the folder in which ImageFileUtility keeps the big and small copies.
     */
    private int workSn;
    /**
     * Position in attList of the next attachment to upload. The finish button sets it to 0, and it
     * rises only when an upload succeeds or is skipped, so a retry sends the same position again.
     */
    private int sendIndex;

    /**
     * Which server request is in flight, so that when a response reports status "-2" and the login
     * in case 10002 then succeeds, the same request can be sent again. none means there is nothing
     * to resume.
     */
    private NowAtdStatus nowStatus = NowAtdStatus.none;

    public enum NowAtdStatus {
        none,
        UpdAbnormalwork,
        UpdAbnormalworkUser,
        sendPic,
        login
    }


    ///
    ///接收登入及送出結果回復
    private Handler actionHandler = new Handler() {
        // Results of tasks created from asyncTask arrive here, each bundle holding AsyncStatus,
        // AsyncNoNetwork, AsyncErrMsg and AsyncData. Case 10002 is a login outcome, and cases
        // 15005, 15006 and 15007 handle the audit, reply and single-attachment outcomes, as their
        // parsing and fallback error texts show.
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            boolean blnIsOtherLogin = false;
            Bundle bundle = msg.getData();
            String strMsg = "";

            switch (msg.what) {
                // Login outcome requested by reLoginBack(context, actionHandler) in the other
                // cases. When AsyncStatus is false this case ends without showing anything.
                case 10002:
                    boolean blnLoginAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean blnLoginAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strLoginAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    String strLoginAsyncData = bundle.getString("AsyncData");

                    strMsg = strLoginAsyncErrMsg;
                    InfoLoginApp infologinapp = null;

                    if (blnLoginAsyncStatus) {
                        ///Async成功: 取得登入後資料，並儲存登入資訊
                        infologinapp = InfoLoginApp.convStringToItem(strLoginAsyncData);

                        if (infologinapp != null) {
                            // Status "0" stores the login data and the attach-file permission.
                            // "-2" marks a login made elsewhere, which startLogin receives as
                            // blnIsOtherLogin. Any other status uses the server text or
                            // err_LOGIN_default.
                            if (infologinapp.getStatus().equalsIgnoreCase("0")) {
                                ///成功
                                setLogin_SuccParam(infologinapp);
                                setCanAttachFileFlag(infologinapp.getCan_attach_file());

                                ///設定登入資訊成功(主程式參數會變動)
                                setIsLoginSucc(true);
                            } else if (infologinapp.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                strMsg = isEmptyString(infologinapp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infologinapp.getMsg();
                            } else {
                                strMsg = isEmptyString(infologinapp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infologinapp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // An empty message means the login worked, so the request recorded in
                        // nowStatus is repeated with the same parameters; otherwise the message
                        // and raw login data go to startLogin. Example: if attachment 2 got "-2",
                        // nowStatus is sendPic and sendIndex is still 2, so sendAttachment(2)
                        // uploads that same photo again.
                        if (isEmptyString(strMsg)) {
                            ///登入成功
                            setIsRunReLogin(false);

                            switch (nowStatus) {
                                case UpdAbnormalwork:
                                    submitAudit(auditParam);
                                    break;
                                case UpdAbnormalworkUser:
                                    submitReply(replyParam);
                                    break;
                                case sendPic:
                                    sendAttachment(sendIndex);
                                    break;
                            }
                        } else {
                            ///登入失敗
                            startLogin(context, strMsg, blnIsOtherLogin, strLoginAsyncData);
                        }
                    }
                    break;
                // Audit outcome. nowStatus is reset to none first, so only the "-2" branch arms a
                // resume, and that path leads back here once submitAudit runs again.
                case 15005:
                    blnLoginAsyncStatus = bundle.getBoolean("AsyncStatus");
                    blnLoginAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strLoginAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    strLoginAsyncData = bundle.getString("AsyncData");
                    nowStatus = atd_punch_detail_sendmsg.NowAtdStatus.none;

                    strMsg = strLoginAsyncErrMsg;
                    InfoAtdUpdAbnormalwork aitemlist = null;
                    if (blnLoginAsyncStatus) {
                        aitemlist = InfoAtdUpdAbnormalwork.convStringToItem(strLoginAsyncData);
                        if (aitemlist != null) {
                            // Success shows a toast and leaves through goBack(true), which returns
                            // result code -2 to the caller.
                            if (aitemlist.getStatus().equalsIgnoreCase("0")) {
                                showToast(getResources().getString(R.string.attend_schedule_detail_check_finish), Gravity.BOTTOM);
                                goBack(true);
                            } else if (aitemlist.getStatus().equalsIgnoreCase("-2")) {
                                // Status "-2" asks for a new login. Its outcome comes back as
                                // 10002, which sees UpdAbnormalwork and calls
                                // submitAudit(auditParam) again.
                                nowStatus = atd_punch_detail_sendmsg.NowAtdStatus.UpdAbnormalwork;
                                reLoginBack(context, actionHandler);
                            } else {
                                strMsg = aitemlist.getMsg();
                                if (isEmptyString(strMsg))
                                    strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_UpdAbnormalwork.getErrMsg());
                            }
                        } else {
                            strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_UpdAbnormalwork.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strLoginAsyncErrMsg);
                        strMsg = strLoginAsyncErrMsg;
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_UpdAbnormalwork.getErrMsg());
                    }
                    // Any remaining message is shown in an error dialog and the screen stays open,
                    // so the user can edit the comment and send it again.
                    if (!strMsg.equalsIgnoreCase(""))
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);

                    break;
                // Reply outcome, handled like the audit case but resuming with
                // UpdAbnormalworkUser, which makes case 10002 call submitReply(replyParam). On
                // success the toast uses reply_finish and the screen closes through goBack(true).
                case 15006:
                    blnLoginAsyncStatus = bundle.getBoolean("AsyncStatus");
                    blnLoginAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strLoginAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    strLoginAsyncData = bundle.getString("AsyncData");
                    nowStatus = atd_punch_detail_sendmsg.NowAtdStatus.none;

                    strMsg = strLoginAsyncErrMsg;
                    aitemlist = null;
                    if (blnLoginAsyncStatus) {
                        aitemlist = InfoAtdUpdAbnormalwork.convStringToItem(strLoginAsyncData);
                        if (aitemlist != null) {
                            if (aitemlist.getStatus().equalsIgnoreCase("0")) {
                                showToast(getResources().getString(R.string.attend_schedule_detail_reply_finish), Gravity.BOTTOM);
                                goBack(true);
                            } else if (aitemlist.getStatus().equalsIgnoreCase("-2")) {
                                nowStatus = atd_punch_detail_sendmsg.NowAtdStatus.UpdAbnormalworkUser;
                                reLoginBack(context, actionHandler);
                            } else {
                                strMsg = aitemlist.getMsg();
                                if (strMsg.equalsIgnoreCase(""))
                                    strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_UpdAbnormalworkUser.getErrMsg());
                            }
                        } else {
                            strMsg = getResources().getString(R.string.err_GetAbnormalworkUser_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strLoginAsyncErrMsg);
                        strMsg = strLoginAsyncErrMsg;
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_UpdAbnormalworkUser.getErrMsg());
                    }
                    if (!strMsg.equalsIgnoreCase(""))
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);

                    break;
                // Outcome of one attachment upload. Unlike the two cases above, strMsg starts as
                // "", so only a failure sets it, and a parsed status "0" moves sendIndex on to the
                // next attachment.
                case 15007:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_SendAttendPicData_BACK");
                    blnLoginAsyncStatus = bundle.getBoolean("AsyncStatus");
                    blnLoginAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strLoginAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    strLoginAsyncData = bundle.getString("AsyncData");
                    nowStatus = atd_punch_detail_sendmsg.NowAtdStatus.none;

                    strMsg = "";
                    aitemlist = null;
                    if (blnLoginAsyncStatus) {
                        aitemlist = InfoAtdUpdAbnormalwork.convStringToItem(strLoginAsyncData);
                        if (aitemlist != null) {
                            if (aitemlist.getStatus().equalsIgnoreCase("0")) {
                                sendIndex++;
                            } else if (aitemlist.getStatus().equalsIgnoreCase("-2")) {
                                // The login resumes with sendPic, so case 10002 calls
                                // sendAttachment with the unchanged sendIndex.
                                nowStatus = atd_punch_detail_sendmsg.NowAtdStatus.sendPic;
                                reLoginBack(context, actionHandler);
                            } else {
                                strMsg = aitemlist.getMsg();
                                if (strMsg.equalsIgnoreCase(""))
                                    strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_SentAbnormalReplyAtt.getErrMsg());
                            }
                        } else {
                            strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_SentAbnormalReplyAtt.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strLoginAsyncErrMsg);
                        strMsg = strLoginAsyncErrMsg;
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(AppAsyncTaskCode.tc_atd_SentAbnormalReplyAtt.getErrMsg());
                    }
                    // nowStatus is still none unless a login was requested; in that case this
                    // block is skipped and case 10002 carries on from the same attachment.
                    if (nowStatus == atd_punch_detail_sendmsg.NowAtdStatus.none) {
                        ///繼續寄送圖片或回復內容
                        if (!strMsg.equalsIgnoreCase("")) {
                            ///不能寄送圖片: 顯示錯誤訊息
                            closeLoading();
                            // The server text is replaced by send_msgPicErr. The dialog's confirm
                            // button calls continueSend(false), and since sendIndex was not raised
                            // that retries the same attachment. Cancel leaves the reply unsent.
                            strMsg = getResources().getString(R.string.send_msgPicErr);
                            showErrorDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, "");
                        } else
                            continueSend(false);
                    }

                    break;
            }
        }
    };


    ///
    ///接收選擇的圖片來源
    private Handler pickHandler = new Handler() {
        // Receives choices from the list dialog built in doPickPhotoAction or
        // doPickPhotoAction_Original. Message 2001 carries the chosen row as ItemListData text
        // under "data", and message 2004 only closes the dialog.
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (pickDialog != null) pickDialog.dismiss();
                    ItemListData item = ItemListData.convStringToItem(bundle.getString("data"));
                    ///第一層點選: 其他功能和存取權限狀態在此檢查和詢問
                    if (item.getKey().equalsIgnoreCase("2") || item.getKey().equalsIgnoreCase("3")) {
                        // Keys "2" and "3" are the rows offered only by the long-press menu. They
                        // set isOriginal, which addImage passes to compressImage as its last
                        // argument; keys "0" and "1" clear it.
                        isOriginal = true;
                    } else {
                        isOriginal = false;
                    }
                    // Keys "0" and "2" open the camera, which also needs mounted external storage,
                    // otherwise a message dialog appears. Keys "1" and "3" open the gallery
                    // picker.
                    if (item.getKey().equalsIgnoreCase("0") || item.getKey().equalsIgnoreCase("2")) {
                        ///點camera
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            String cError = context.getResources().getString(R.string.schedule_note_photo_err_without_sd);
                            String cTitle = context.getResources().getString(R.string.schedule_note_photo_msgtitle);
                            showOther(cTitle, cError);
                        }
                    } else if (item.getKey().equalsIgnoreCase("1") || item.getKey().equalsIgnoreCase("3")) {
                        ///點相簿
                        doPickPhotoFromGallery();
                    }
                    break;

                case 2004:
                    if (pickDialog != null) pickDialog.dismiss();
                    break;
            }

        }
    };


    ///
    ///處理按鈕事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Every click first goes through isClickOverCheckTime with the current time and the view
        // id; when that returns false the click is dropped and nothing below runs.
        public void onClick(View v) {
            if (isClickOverCheckTime(new Date().getTime(), v.getId())) {
                String strMsg = "";
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack(false);
                        break;

                    case R.id.attend_schedule_detail_sendmsg_btnFinish:
                        if (isAuditMode) {
                            // Audit mode sends status "2" with the typed comment. An empty comment
                            // only shows a toast in the center, and nothing is sent.
                            auditParam.setAudit_status("2");
                            auditParam.setAudit_comment(reasonEdit.getText().toString());

                            if (isEmptyString(auditParam.getAudit_comment()))
                                strMsg = getResources().getString(R.string.schedule_note_msg_content_nodata);

                            if (isEmptyString(strMsg)) {
                                submitAudit(auditParam);
                            } else {
                                showToast(strMsg, Gravity.CENTER);
                            }
                        } else {
                            // Reply mode copies the text, restarts uploading at position 0 and
                            // lists every attachment's file id in the reply. That list includes
                            // server attachments, which sendAttachment skips because their upload
                            // flag is "Y".
                            replyParam.setAbnormal_desc(reasonEdit.getText().toString());
                            sendIndex = 0;
                            List itemimages = new ArrayList();
                            if (attList != null) {
                                for (Object o : attList) {
                                    ItemAttendAddPhoto itempic = new ItemAttendAddPhoto();
                                    itempic.setFile_id(((ItemTraceNoteAtt) o).getFile_id());
                                    itemimages.add(itempic);
                                }
                            }
                            replyParam.setLstItemAttendAddPhotoList(itemimages);

                            if (isEmptyString(replyParam.getAbnormal_desc()))
                                strMsg = getResources().getString(R.string.schedule_note_msg_content_nodata);

                            // continueSend(true) shows the loading dialog once, then uploads the
                            // attachments one by one before the reply text is posted.
                            if (isEmptyString(strMsg)) {
                                ///寄送附件後回復
                                continueSend(true);
                            } else {
                                showToast(strMsg, Gravity.CENTER);
                            }
                        }
                        break;

                    case R.id.include_add_image_ivAddImg:
                        // A short tap opens the camera/gallery menu without original-size rows; a
                        // long press is caught by the touch listener in setListener instead.
                        if (canAttachFile) {   ///判斷是否可以上傳附檔
                            isOriginal = false;
                            doPickPhotoAction();
                        } else {
                            showToast(getResources().getString(
                                    R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                        break;


                    // Visible only in audit mode, since setListener hides it in reply mode. It
                    // sends status "1" under the same rule as the finish button: the comment must
                    // not be empty.
                    case R.id.attend_schedule_detail_sendmsg_btnCancel:
                        auditParam.setAudit_status("1");
                        auditParam.setAudit_comment(reasonEdit.getText().toString());

                        if (isEmptyString(auditParam.getAudit_comment()))
                            strMsg = getResources().getString(R.string.schedule_note_msg_content_nodata);

                        if (isEmptyString(strMsg)) {
                            submitAudit(auditParam);
                        } else {
                            showToast(strMsg, Gravity.CENTER);
                        }
                        break;
                }
            }
        }
    };


    /**
     * Serializes replyParam into the single task parameter and runs on the main thread; the
     * outcome reaches actionHandler through asyncTask. nowStatus is left to the caller, and
     * continueSend sets it to UpdAbnormalworkUser before this call.
     */
    private void submitReply(ParamAppPunchReplyData param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                procAtdTask = asyncTask.createProcAtdTask(AppAsyncTask.emProcessDialogType.self, AppAsyncTaskCode.tc_atd_UpdAbnormalworkUser);
                String[] params = new String[1];
                params[0] = ParamAppPunchReplyData.convItemToString(param);
                procAtdTask.execute(params);
            }
        });
    }


    /**
     * Uploads the attachment at index, which continueSend keeps below attList.size(). An
     * attachment whose upload flag is not "N", such as one added by addRemoteAttachment, is
     * skipped by raising sendIndex and calling continueSend again.
     */
    private void sendAttachment(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (attList.get(index).getApp_is_upload().equalsIgnoreCase("N") ) {
                    ///記錄log
                    String message = "";
                    message = "附圖發送: " + attendDetail.getWork_id() + " | "
                            + attList.get(index).getFile_id() + " | "
                            + attList.get(index).getApp_imagesize();
                    AppUtility.setItemAppLog(message, "");
                    ///

                    ImageFileUtility imageFileUtility = new ImageFileUtility(
                            context, AppConfig.ImgActionType.img_Attend.name(), String.valueOf(workSn));

                    String strAction = String.valueOf(index);
                    // The local copy sits in the big-photo folder for workSn under att_path, the
                    // UUID file name addImage gave it. The task receives the file id and that full
                    // path.
                    String strFilePath = imageFileUtility.getBigPhotoPath() + "/" + attList.get(index).getAtt_path();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strFilePath = " + strFilePath);

                    // A missing big copy closes the loading dialog and shows save_att_err. The
                    // chain stops there with sendIndex unchanged, and pressing finish again
                    // restarts from position 0.
                    if (ImageFileUtility.fileExists(strFilePath)) {
                        procAtdTask = asyncTask.createProcAtdTask(AppAsyncTask.emProcessDialogType.self, AppAsyncTaskCode.tc_atd_SentAbnormalReplyAtt);
                        String[] params = new String[2];
                        params[0] = attList.get(index).getFile_id();
                        params[1] = strFilePath;
                        procAtdTask.execute(params);
                    } else {
                        closeLoading();
                        String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
                        String strMsg = getResources().getString(R.string.schedule_note_msg_save_att_err);
                        alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    ///繼續寄送圖片或回復內容
                    sendIndex++;
                    continueSend(false);
                }
            }
        });
    }

    /**
     * Sets nowStatus itself, since the audit buttons call this directly and no continueSend step
     * runs before it to set it.
     */
    private void submitAudit(ParamAppPunchAuditData param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowStatus = atd_punch_detail_sendmsg.NowAtdStatus.UpdAbnormalwork;
                procAtdTask = asyncTask.createProcAtdTask(AppAsyncTask.emProcessDialogType.self, AppAsyncTaskCode.tc_atd_UpdAbnormalwork);
                String[] params = new String[1];
                params[0] = ParamAppPunchAuditData.convItemToString(param);
                procAtdTask.execute(params);
            }
        });
    }

    /**
     * Records an attachment that already exists on the server under attId. An empty att_path makes
     * addShowAttList show the loading image and leaves the cell for runGetImageProcess. Download
     * "N" makes the viewer fetch the full image, and upload "Y" makes sendAttachment skip it. Its
     * order is the list size before adding, so the first gets 0.
     */
    private void addRemoteAttachment(String attId ) {
        if (attList == null) attList = new ArrayList();
        currentAtt = null;

        currentAtt = new ItemTraceNoteAtt();
        currentAtt.setFile_id(attId);                                   ///編號:關聯ID，hisKey
        currentAtt.setAtt_path("");                                     ///附圖路徑
        String strAttPath = AppUtility.dataprocess.getAttUrl(attId);
        currentAtt.setAtt_url(strAttPath);                              ///Server端附圖路徑
        String strAttPathThumbnail = AppUtility.dataprocess.getAttThumbnailUrl(attId);
        currentAtt.setAtt_thumbnail(strAttPathThumbnail);               ///Server端附圖路徑(縮圖)
        currentAtt.setAtt_desc("");                                     ///敘述
        currentAtt.setApp_sourcepath(attId);                            ///來源路徑
        currentAtt.setApp_is_download("N");                             ///是否已下載檔案過(Y:無需下載/N:需要下載)
        currentAtt.setApp_is_upload("Y");                                ///是否已上傳檔案過
        currentAtt.setApp_orderby(attList.size());                      ///排序
        attList.add(currentAtt);

        // The size after adding is the 1-based position addShowAttList expects.
        addShowAttList(currentAtt, attList.size());
    }

    /**
     * Drives the reply: while sendIndex is inside attList it uploads that attachment, otherwise it
     * posts the reply. Example with 3 attachments: positions 0, 1 and 2 are uploaded as each
     * success raises sendIndex, and when it reaches 3 submitReply runs. A null or empty list goes
     * straight to the reply.
     */
    private void continueSend(boolean isNewFinish) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the finish button passes true; later steps reuse the dialog that is already
                // showing.
                if (isNewFinish)
                    showLoading(context, LoadingMessage.msgProcessWaiting, false, null);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "intSendAttIndex = " + sendIndex);
                if (attList == null || sendIndex >= attList.size()) {
                    ///回復打卡紀錄審核狀況
                    nowStatus = NowAtdStatus.UpdAbnormalworkUser;
                    submitReply(replyParam);
                } else {
                    ///附圖寄送
                    nowStatus = NowAtdStatus.sendPic;
                    sendAttachment(sendIndex);
                }
            }
        });
    }

    /**
     * Checks one picked or captured image and, if it passes, writes a big and a small compressed
     * copy under a new UUID name and appends an attachment to attList. It runs on a photo worker
     * thread and returns "" on success or the error text to show. The "(im)" and "(path)" suffixes
     * tell the two early failures apart.
     */
    private String addImage(String strImagePath) {
        String cErr = "";
        String strAttFileName = "";
        if (imageFileUtility == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.imageFileUtility==null");
            strAttFileName = context.getResources().getString(R.string.err_System_default);
            return strAttFileName + "(im)";
        }
        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.isEmptyString(strImagePath)");
            strAttFileName = context.getResources().getString(R.string.err_System_default);
            return strAttFileName + "(path)";
        }

        boolean isContentUri = MediaUtilsDependence.isNonNullContentUri(strImagePath);
        Uri scannerUri;
        if (isContentUri) {
            scannerUri = Uri.parse(strImagePath);
        } else {
            scannerUri = Uri.fromFile(new File(strImagePath));
        }
        // The media scanner is asked to index the source before any check, whether or not the
        // image is then accepted.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scannerUri);
        sendBroadcast(scanIntent);

        String strFileExt = "";

        if (!isEmptyString(cErr)) {
        } else {
            ///大圖
            strFileExt = "";

            // Content URIs are checked by MIME type, which is read only on Q and later; below Q
            // mimeType stays "" and isMimeTypeInWhiteList alone decides. strFileExt stays "" in
            // this branch, so the stored name becomes the UUID followed by a bare dot.
            if (isContentUri) {
                String mimeType = "";
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mimeType = new ScopedMediaProvider(this).getMimeType(scannerUri);
                }
                if (!MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    ///File Type不合法
                    String message = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                    cErr = message;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.mimeType", mimeType);
            } else {
                // File paths are checked by extension: the whole path is upper-cased and tested
                // against the whitelist, then the text after the last dot becomes the extension,
                // e.g. "/DCIM/a.jpg" gives "JPG". A path with no dot, or whose only dot is at
                // position 0, is rejected.
                strFileExt = strImagePath.toUpperCase();
                int intPoint = strFileExt.lastIndexOf(".");
                if (intPoint > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileExt)) {
                        strFileExt = strFileExt.substring(intPoint + 1);
                    } else {
                        ///File Type不合法
                        String message = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                        cErr = message;
                    }
                } else {
                    ///File Type不合法
                    String message = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                    cErr = message;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strFileExt", strFileExt);
            }
        }

        if (isEmptyString(cErr)) {
            ///檢查檔案是否重覆
            if (attList != null) {
                // Duplicates are found by comparing this source with each existing attachment's
                // source path, ignoring case, so picking the same gallery image twice gives
                // file_repeat. Server attachments use their file id as source path.
                for (int i = 0; i < attList.size(); i++) {
                    String FileSource = (attList.get(i).getApp_sourcepath() == null) ? "" : attList.get(i).getApp_sourcepath();
                    if (FileSource.equalsIgnoreCase(strImagePath)) {
                        ///檔案名稱重覆
                        String message = getResources().getString(R.string.schedule_note_photo_err_file_repeat);
                        cErr = message;
                        break;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strFileSize", String.valueOf(attList.get(i).getApp_imagesize()));
                    attList.get(i).getApp_imagesize();
                }
            } else {
                // The list is created only here or in addRemoteAttachment, and here only after the
                // format checks pass.
                attList = new ArrayList();
            }
        }

        // The UUID names both copies and later becomes the attachment's file id. The paths are
        // built even when cErr is set, but files are written only when it is empty.
        String imageUUID = UUID.randomUUID().toString();
        final String strDestinationBIGPath;
        final String strDestinationSMLPath;
        strAttFileName = imageUUID + "." + strFileExt;
        strDestinationBIGPath = imageFileUtility.getBigPhotoPath() + "/" + strAttFileName;
        strDestinationSMLPath = imageFileUtility.getSmallPhotoPath() + "/" + strAttFileName;
        float PhotoSize = 0;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strAttFileName", strAttFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strDestinationBIGPath", strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strDestinationSMLPath", strDestinationSMLPath);
        if (isEmptyString(cErr)) {
            ///產生大圖及小圖
            try {
                // The big copy is bounded by 1080 by 1080 at quality 70, with isOriginal passed
                // along. The small copy is made from the big file at 180 by 320 and quality 70,
                // with false. PhotoSize is the big file's byte length, which sendAttachment later
                // writes to its log.
                AppUtility.dataprocess.compressImage(context, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isOriginal);
                File file = new File(strDestinationBIGPath);
                PhotoSize = file.length();
                try {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.縮檔處理", String.valueOf(file.length()));
                    AppUtility.dataprocess.compressImage(context, file.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);
                } catch (OutOfMemoryError e) {
                    cErr = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                }
            } catch (OutOfMemoryError e) {
                cErr = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }

        }

        // The cap is checked after the copies are written, so when 50 attachments already exist
        // the 51st image is compressed, both copies are deleted, and the error text names 50.
        final int MaxAllImageCount = 50;
        if (isEmptyString(cErr)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.lstAttInfo1.size() = " + attList.size());

            ///判斷附件總數不能超過上限
            if (attList.size() >= MaxAllImageCount) {

                String strError = getResources().getString(R.string.schedule_note_photo_err_file_count_outlimit, String.valueOf(MaxAllImageCount));
                cErr = strError;
                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.lstAttInfo2.size() = " + attList.size());
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.MaxAllImageCount = " + MaxAllImageCount);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strAttFileName", strAttFileName);
        if (isEmptyString(cErr)) {
            ///檔案儲存完成後
            ///記錄附件資訊
            currentAtt = null;
            currentAtt = new ItemTraceNoteAtt();
            // Local attachments start with download "Y" and upload "N", so the viewer shows the
            // local file and sendAttachment uploads it. The order is the last item's order plus
            // one, e.g. 4 gives 5; an empty list gives 0.
            currentAtt.setFile_id(imageUUID);                          ///編號:關聯ID，hisKey
            currentAtt.setAtt_path(strAttFileName);                ///附圖路徑
            currentAtt.setApp_imagesize(PhotoSize);
            currentAtt.setAtt_desc("");                             ///敘述
            currentAtt.setAtt_url("");                              ///Server端附圖路徑
            currentAtt.setApp_sourcepath(strImagePath);            ///來源路徑
            currentAtt.setApp_is_download("Y");                     ///目前路徑是否已下載檔案過(Y:無需下載/N:需要下載)
            currentAtt.setApp_is_upload("N");
            int iOrderby = 0;
            if (attList.size() > 0) {
                iOrderby = attList.get(attList.size() - 1).getApp_orderby() + 1;
            }
            currentAtt.setApp_orderby(iOrderby);                    ///排序
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.iOrderby = " + iOrderby);
            attList.add(currentAtt);

            // Passing the new size as the 1-based position places the thumbnail in the next free
            // cell of the grid.
            addShowAttList(currentAtt, attList.size());

        }

        return cErr;
    }

    /**
     * Draws one thumbnail into a grid of rows with three cells each, where index is the 1-based
     * position. When (index-1)%3 is 0 (1, 4, 7, ...) a new row is built with the real cell plus
     * invisible placeholders; otherwise the placeholder at (index-1)%3 of the last row is reused.
     * Calls must come in ascending order onto the current last row, which showAttList keeps by
     * clearing the layout first.
     */
    private void addShowAttList(final ItemTraceNoteAtt currentAtt, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addShowAttList");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "intAllAttCount = " + index);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // getLength converts dp to pixels, e.g. 2 dp at density 3 gives 6 px.
                layoutParams.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));
                // Every cell gets weight 1, so the three cells of a row split its width evenly.
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight, (float) 1);
                ivParams.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));
                if ((index - 1) % 3 == 0) {
                    LinearLayout llFather = new LinearLayout(atd_punch_detail_sendmsg.this);
                    llFather.setGravity(Gravity.CENTER);
                    llFather.setLayoutParams(layoutParams);
                    llFather.setPadding(getLength(2), getLength(0), getLength(2), getLength(0));
                    attListLayout.addView(llFather);
                    View imageView = LayoutInflater.from(atd_punch_detail_sendmsg.this).inflate(R.layout.schedule_note_img_item, null, false);
                    imageView.setLayoutParams(ivParams);

                    llFather.addView(imageView);

                    ImageView queueImg = (ImageView) imageView.findViewById(R.id.schedule_note_img_item_imgQueue);
                    originalTag = (TextView) imageView.findViewById(R.id.schedule_note_img_item_tvOriginal);
                    queueImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    queueImg.setImageDrawable(imageFileUtility.getSmallDrawable(currentAtt.getAtt_path()));

                    ItemLoadImage itemLoadImage = new ItemLoadImage();
                    itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                    itemLoadImage.setItemAtt(currentAtt);
                    itemLoadImage.setView(queueImg);
                    // An empty att_path marks a server attachment with no local image yet, so the
                    // cell shows loadingimg with status none and is left for runGetImageProcess.
                    // Otherwise the small copy is shown and the entry counts as loaded.
                    if (currentAtt.getAtt_path().equalsIgnoreCase("")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.loadingimg);
                        queueImg.setImageDrawable(drawable);
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                    } else {
                        queueImg.setImageDrawable(imageFileUtility.getSmallDrawable(currentAtt.getAtt_path()));
                        //检查是否是原图
                        if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                            originalTag.setVisibility(View.VISIBLE);
                        } else {
                            originalTag.setVisibility(View.GONE);
                        }
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    }
                    // The tag is the attList position that ImageViewListener reads; placeholders
                    // carry -1 until they are filled.
                    queueImg.setTag(index - 1);
                    queueImg.setOnClickListener(new ImageViewListener());
                    ImageView ivMessage = (ImageView) imageView.findViewById(R.id.schedule_note_img_item_imgMessage);
                    if (!currentAtt.getAtt_desc().equalsIgnoreCase("")) {
                        ivMessage.setVisibility(View.VISIBLE);
                    } else {
                        ivMessage.setVisibility(View.INVISIBLE);
                    }

                    itemLoadImages.add(itemLoadImage);
                    // Fills the rest of the row: for index 1 leave is 1, so cells 1 and 2 are
                    // added invisible and the row holds three cells.
                    int leave = index % 3;
                    for (int i = leave; i < 3; i++) {
                        View view = LayoutInflater.from(atd_punch_detail_sendmsg.this).inflate(R.layout.schedule_note_img_item, null, false);
                        view.setLayoutParams(ivParams);
                        ImageView ivQ = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgQueue);
                        llFather.addView(view);
                        ivQ.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        view.setVisibility(View.INVISIBLE);
                        // Placeholders get their click listener now. The else branch below only
                        // makes them visible and replaces their tag with the real position.
                        ivQ.setOnClickListener(new ImageViewListener());
                        ivQ.setTag(-1);
                    }



                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "llAttList.getChildCount() = " + attListLayout.getChildCount());
                    // The last row is attListLayout's last child, and (index-1)%3 picks its cell,
                    // e.g. index 5 picks cell 1 of the second row.
                    View view = ((LinearLayout) attListLayout.getChildAt(attListLayout.getChildCount() - 1)).getChildAt((index - 1) % 3);
                    view.setVisibility(View.VISIBLE);
                    ImageView queueImg = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgQueue);
                    ImageView ivMessage = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgMessage);
                    queueImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    queueImg.setImageDrawable(imageFileUtility.getSmallDrawable(currentAtt.getAtt_path()));

                    originalTag = (TextView) view.findViewById(R.id.schedule_note_img_item_tvOriginal);

                    ItemLoadImage itemLoadImage = new ItemLoadImage();
                    itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                    itemLoadImage.setItemAtt(currentAtt);
                    itemLoadImage.setView(queueImg);
                    if (currentAtt.getAtt_path().equalsIgnoreCase("")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.loadingimg);
                        queueImg.setImageDrawable(drawable);
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                    } else {
                        queueImg.setImageDrawable(imageFileUtility.getSmallDrawable(currentAtt.getAtt_path()));
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                        //检查是否是原图
                        if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                            originalTag.setVisibility(View.VISIBLE);
                        } else {
                            originalTag.setVisibility(View.GONE);
                        }
                    }
                    queueImg.setTag(index - 1);
                    itemLoadImages.add(itemLoadImage);
                    if (!currentAtt.getAtt_desc().equalsIgnoreCase("")) {
                        ivMessage.setVisibility(View.VISIBLE);
                    } else {
                        ivMessage.setVisibility(View.INVISIBLE);
                    }

                }


            }
        });

    }



    /**
     * Downloads a full image from imageUrl to strFileName with a progress-style dialog. strIndex,
     * the attachment position taken from the viewer's tag, is passed with the task, and the
     * outcome reaches asyncHandler case 10080.
     */
    private void getImage(String imageUrl, String strFileName, String strIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = imageAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                String[] params = new String[3];
                params[0] = imageUrl;
                params[1] = strFileName;
                params[2] = strIndex;
                getImageTask.execute(params);
            }
        });
    }


    ///
    ///處理非同步執行所傳的資訊
    private Handler asyncHandler = new Handler() {
        // Handles messages from imageAsyncTask: 10101, 10103 and 10102 start, update and finish
        // the progress bar with the AsyncDialogRate value, and 10080 is the full-image download
        // outcome.
        public void handleMessage(Message msg) {
            String strMsg = "";
            String strAsyncTask = "";
            Bundle bundle = msg.getData();
            boolean blnAsyncStatus;
            String strAsyncErrMsg;
            String strAsyncData;
            boolean blnAsyncNoNetwork;
            AppAsyncTaskCode mAppAsyncTaskCode;
            int intRate;

            switch (msg.what) {
                // The task code is resolved only for the log line. The progress bar is shown only
                // when progressBar has been set.
                case 10101://啟動對話盒
                    mAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask")) {
                        strAsyncTask = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");
                    ///
                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);

                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(intRate);
                    }
                    break;
                case 10102://關閉對話盒
                    mAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    intRate = 0;
                    ///
                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppAsyncTaskCode.tc_None;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strAsyncTask);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);

                    if (progressBar != null) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10103://變更對話盒
                    intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");
                    ///
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (progressBar != null) progressBar.setProgress(intRate);
                    break;
                // On success currentAtt is marked downloaded, the grid entry at the index in
                // AsyncData is updated by setItemLoadImageListStatus, and the open viewer reloads
                // the big file through AppUtility.getHtml. A failure shows its message as a toast,
                // falling back to err_GetImage_default, and marks the entry isLoadFail.
                case 10080: //取得圖片
                    blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    strAsyncData = bundle.getString("AsyncData");
                    blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    strMsg = strAsyncErrMsg;
                    if (blnAsyncStatus) {
                        ///Async成功: 取得圖片
                        currentAtt.setApp_is_download("Y");                        ///是否已下載檔案過(Y:無需下載/N:需要下載)
                        setItemLoadImageListStatus(strAsyncData, ItemLoadImage.emLoadingStatus.isLoadfinish);

                        bigPhotoPath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                        if(webView != null){
                            webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(bigPhotoPath), "text/html", "UTF-8", "about:blank");
                        }

                        if(originalTag != null) {
                            // 检查是否是原图
                            if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                originalTag.setVisibility(View.VISIBLE);
                            } else {
                                originalTag.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        ///Async失敗
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            ///無法確認錯誤
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }

                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strAsyncData, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                    break;
            }
        }
    };


    /**
     * Ends recovery mode and drops this activity's cached data from AppMain at its iActivityLevel.
     * After this, photo workers clear requestCode and the paths when they finish.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        appMain.removeCacheDataByType(logTag, true, iActivityLevel);
    }

    /**
     * Replays photo work recorded before the activity was recreated, using the saved path or path
     * array instead of an activity result. The work runs on a new thread, and the loading dialog
     * and final message are posted to the main thread. With several paths each failure overwrites
     * errMsg, so with errors on the first and third only the third is shown.
     */
    private void putPhotoItem(final int code, final String path, final String[] paths) {

        photoThread = new Thread(new Runnable() {
            public void run() {
                requestCode = code;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                errMsg = "";

                if (imageFileUtility == null) {
                    if (code == 3023) {
                        errMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (code == 3023) {
                            if (path != null) {
                                errMsg = addImage(path);
                            } else {
                                errMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (path != null) {
                                errMsg = addImage(path);
                            } else if (paths != null) {
                                for (int i = 0; i < paths.length; i++) {
                                    String cTmp = addImage(paths[i]);
                                    if (!cTmp.equalsIgnoreCase("")) {
                                        errMsg = cTmp;
                                    }
                                }

                            } else {
                                errMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        errMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (code == 3023) {
                            errMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            errMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // An empty errMsg means every image was added, so only the loading dialog
                        // closes and no message appears.
                        if (errMsg.equalsIgnoreCase("")) return;
                        showOther(getResources().getString(R.string.schedule_note_attnew), errMsg);
                    }
                });

                // isSysRecovery is read on this worker thread. If initData has already cleared it,
                // the saved request state is reset here, so a later onSaveInstanceState does not
                // store the same photo for another replay.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                if (isSysRecovery == false) {
                    requestCode = 0;
                    photoPath = null;
                    imgPaths = null;
                }
            }
        });
        photoThread.start();
    }

    ///---- 從 onActivityResult 離開當前執行緒處理照片 -
    private void runGetPhotoItem(final int code, final Intent data) {

        // Handles an activity result off the main thread. For the camera (3023) the file at
        // photoPath is used if it exists; on Q and later a content URI is first copied into cache
        // with FileUtility.copyUriToCache, and photoPath then points to that copy. Otherwise the
        // result intent is tried: its data URI is copied the same way, or a "data" bitmap extra is
        // saved to photoPath. addImage's result then becomes errMsg.
        photoThread = new Thread(new Runnable() {
            public void run() {
                requestCode = code;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                errMsg = "";
                try {
                    if (code == 3023) {
                        // 拍照檔案已存在時，直接使用 photoPath；否則從 data 取得
                        boolean isPhotoReady = false;
                        if( photoPath != null ) {
                            // Below Q a content URI in photoPath is not copied, so isPhotoReady
                            // stays false and the result intent is used instead.
                            if (MediaUtilsDependence.isNonNullContentUri(photoPath)) {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Uri mediaUrl = Uri.parse(photoPath);
                                    File mediaFile = FileUtility.copyUriToCache(context, mediaUrl);
                                    if (mediaFile != null && mediaFile.isFile()) {
                                        photoPath = mediaFile.getAbsolutePath();
                                        isPhotoReady = true;
                                    }
                                }
                            } else if (new File(photoPath).isFile()) {
                                isPhotoReady = true;
                            }
                        }
                        if(!isPhotoReady) {
                            if (data == null) {
                                errMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (data.getData() != null) {
                                    Uri imageUrl = data.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.uri", imageUrl.toString());
                                    File mediaFile = FileUtility.copyUriToCache(context, imageUrl);
                                    if (mediaFile != null && mediaFile.isFile()) {
                                        photoPath = mediaFile.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.path", photoPath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.getExtras", "getExtras");
                                    Bitmap bm = null;
                                    Bundle ext = data.getExtras();
                                    bm = ext == null ? null : (Bitmap) data.getExtras().get("data");
                                    if (imageFileUtility.saveBitmapToFile(photoPath, bm) == false) {
                                        errMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    if (bm != null) {
                                        bm.recycle();
                                        bm = null;
                                    }
                                }
                                ///
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.path=", photoPath);
                            }
                        }

                        errMsg = addImage(photoPath);

                    } else {

                        // Gallery results are read with PickMediaPickerCore.getPickedUris, and
                        // each URI string goes to addImage, which reads content URIs itself. The
                        // last failing image's message wins, and an empty pick shows select_fail
                        // with "_s" appended.
                        List<Uri> imageUris = PickMediaPickerCore.getPickedUris(context, data);
                        if (imageUris != null && imageUris.size() > 0) {
                            if (pickMode == PickMode.SINGLE) {

                                photoPath = imageUris.get(0).toString();
                                String cTmp = addImage(photoPath);
                                if (!isEmptyString(cTmp)) {
                                    errMsg = cTmp;
                                }
                            } else {

                                imgPaths = new String[imageUris.size()];
                                for (int i = 0; i < imageUris.size(); i++) {
                                    imgPaths[i] = imageUris.get(i).toString();
                                    String cTmp = addImage(imgPaths[i]);
                                    if (!isEmptyString(cTmp)) {
                                        errMsg = cTmp;
                                    }
                                }

                            }
                        } else {

                            errMsg = context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }

                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is caught apart from Exception so that memory failures get
                    // their own message. Any other exception maps to the camera or selection
                    // failure text by request code.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.OutOfMemoryError", e.toString());
                    errMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
                    if (code == 3023) {
                        errMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (errMsg.equalsIgnoreCase("")) return;
                        showOther(getResources().getString(R.string.schedule_note_attnew), errMsg);
                    }
                });


                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
                if (isSysRecovery == false) {
                    requestCode = 0;
                    photoPath = null;
                    imgPaths = null;
                }
            }
        });
        photoThread.start();
    }


    ///
    ///取得資料暫存
    private void getCacheData(Bundle savedInstanceState) {
        // Reads back what onSaveInstanceState wrote. Each key is read only if present, so a
        // missing key leaves the field at its default.
        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(traceType, logTag, "getCacheData");

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(traceType, logTag, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }

        if (savedInstanceState.containsKey("BUNDLE_IS_Original_g")) {
            isOriginal = savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            requestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
            photoPath = savedInstanceState.getString("BUNDLE_IMG_PATH");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            imgPaths = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }

    }


    /**
     * Must run before initData and before any photo replay, since addImage and addShowAttList use
     * imageFileUtility. On recovery it replays a saved camera photo, when alreadyLaunchCamera is
     * set and photoPath exists, or a saved gallery selection.
     */
    private void initItem() {
        // 初始化Java物件
        attendDetail.setWork_id(workSn);
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Attend.name(), String.valueOf(workSn));

        if (isSysRecovery) {
            if ((alreadyLaunchCamera && photoPath != null) || imgPaths != null) {
                // The replay thread posts its view work with runOnUiThread. That work cannot run
                // before onCreate returns, and by then setView has found the views it uses.
                putPhotoItem(requestCode, photoPath, imgPaths);
            }
        }
    }


    ///
    ///初始化操作資料
    private void initData() {
        // Needs setView first, because imageHeight comes from the add-image view's layout params.
        // The counter reads length/max, e.g. a prefilled 12-character reply shows "12/" plus
        // atd_edtContent_MaxLen. Audit mode starts at "0/" and does not prefill the text.
        imageHeight = imageView01.getLayoutParams().height;
        canAttachFile = getCanAttachFileFlag();
        if (!isAuditMode) {
            reasonEdit.setText(commentText);
            countView.setText(commentText.length() + "/" + getResources().getInteger(R.integer.atd_edtContent_MaxLen));
        } else {
            countView.setText("0/" + getResources().getInteger(R.integer.atd_edtContent_MaxLen));
        }

        // The counter is rewritten after every edit from the Editable's current length, so pasted
        // or deleted text is counted too.
        reasonEdit.addTextChangedListener(new TextWatcher() {
            ///
            ///內容變更 後
            public void afterTextChanged(Editable s) {
                countView.setText(String.valueOf(s.length()) + "/" + getResources().getInteger(R.integer.atd_edtContent_MaxLen));
            }

            ///
            ///內容變更 前
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            ///
            ///內容變更 中
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // Reply mode only. After recovery an existing attList is redrawn; otherwise each file id
        // from the intent becomes a remote attachment. runGetImageProcess then fetches thumbnails
        // for every cell that still has no local image.
        if (!isAuditMode) {
            imageAsyncTask = new AppAsyncTask(this, asyncHandler);
            if (isSysRecovery && attList != null) {
                ///重新顯示附件圖片
                showAttList();
            } else {
                if (fileIdList != null) {
                    for (Object o : fileIdList) {
                        String tmp = (String) o;
                        addRemoteAttachment(tmp);
                    }
                }
            }

            runGetImageProcess();
        }

        // Clearing recovery here means a replay thread that finishes after this point resets the
        // saved request state.
        clearSystemReleaseCache();
    }


    ///
    ///設定Layout檔案
    private void setView() {
        // Looks up the views. It runs after initItem and before setListener and initData, which
        // both use these fields.
        finishButton = (Button) findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish);
        cancelButton = (Button) findViewById(R.id.attend_schedule_detail_sendmsg_btnCancel);
        addImageView = (ImageView) findViewById(R.id.include_add_image_ivAddImg);
        countView = (TextView) findViewById(R.id.attend_schedule_detail_sendmsg_tvReasonCount);
        reasonEdit = (EditText) findViewById(R.id.attend_schedule_detail_sendmsg_edtReason);
        showImageLayout = (LinearLayout) findViewById(R.id.attend_schedule_detail_sendmsg_ll_showImage);
        imageView01 = (ImageView) findViewById(R.id.include_add_image_ivImageView01);
        attLayout = (LinearLayout) findViewById(R.id.include_add_image_llAtt);
        attListLayout = (LinearLayout) findViewById(R.id.include_add_image_llAttList);


    }


    ///
    ///設定事件處理
    private void setListener() {
        finishButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        addImageView.setOnClickListener(clickListener);

        // Audit mode hides the photo area and uses the attend_schedule_detail_argee and
        // attend_schedule_detail_back labels. Reply mode shows the photo area, uses
        // attend_add_btn_ok on finish and hides cancel.
        if (isAuditMode) {
            showImageLayout.setVisibility(View.GONE);
            finishButton.setText(R.string.attend_schedule_detail_argee);
            cancelButton.setText(R.string.attend_schedule_detail_back);
        } else {
            showImageLayout.setVisibility(View.VISIBLE);
            finishButton.setText(R.string.attend_add_btn_ok);
            cancelButton.setVisibility(View.GONE);
        }

        // 長按超過1秒: 顯示含原圖選項的選單
        addImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // ACTION_DOWN records the time and returns false so the press goes on. Any later
                // event more than 1000 ms after it opens the long-press menu and returns true,
                // which consumes it so no click follows. Example: a release at 1200 ms opens the
                // original-size menu, while a release at 300 ms lets onClick run
                // doPickPhotoAction. Repeated events past 1000 ms meet the isShowing check in
                // doPickPhotoAction_Original.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastClickTime > 1000) {
                    if (canAttachFile) {
                        doPickPhotoAction_Original();
                    } else {
                        showToast(getResources().getString(
                                R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                    return true;
                }
                return false;

            }
        });
    }


    /**
     * Converts dp to pixels with the display density, truncating, e.g. 1 dp at density 2.75 gives
     * 2 px. The metrics are read again on every call.
     */
    private int getLength(int value) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        return (int) (value * density);
    }

    /**
     * Rebuilds the whole grid from attList with positions 1 to n, so addShowAttList's row
     * arithmetic starts fresh. It is used when the viewer closes or its last image is deleted.
     */
    private void showAttList() {
        attListLayout.removeAllViews();
        if (attList != null && attList.size() > 0) {
            for (int i = 0; i < attList.size(); i++) {
                addShowAttList(attList.get(i), i + 1);
            }
        }
    }

    /**
     * Used when an attachment upload fails. Confirm calls continueSend(false), retrying the
     * attachment at sendIndex, while cancel just closes; the caller has already closed the loading
     * dialog. An empty button text falls back to btnSure.
     */
    public void showErrorDialog(String strTitle, String strMsg, String strButton) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(strTitle);
                builder.setMessage(strMsg);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setPositiveButton(strButton.equalsIgnoreCase("")
                                ? getResources().getString(R.string.btnSure) : strButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ///繼續寄送圖片或回復內容
                                continueSend(false);
                            }
                        });
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.btnCancel), null);
                builder.show();
            }
        });
    }

    /**
     * Opens a full-screen viewer for the tapped thumbnail, whose tag is its attList position. From
     * it the user can page with previous and next, save the big photo and delete the attachment.
     * The shared webView, currentAtt and remarkEdit fields hold the viewer's state while it is
     * open.
     */
    public class ImageViewListener implements View.OnClickListener {
        public void onClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ImageViewListener.onClick");
            boolean ok = isClickOverCheckTime(new Date().getTime(), v.getId());
            if (ok == false) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ImageViewListener.onClick.doubleClick");
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ImageViewListener.onClick.show");
            // Without a WebView implementation on the device the viewer cannot render, so only an
            // error dialog is shown.
            boolean exist = isExistWebViewCore();
            if (exist == false) {
                alertDialogHelper.showMessageDialog(
                        getResources().getString(R.string.dlg_ErrorTitle),
                        getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                        false, AlertDialogHelper.MessageType.alert
                );
                return;
            }
            final Context hostContext = atd_punch_detail_sendmsg.this;
            LayoutInflater hostInflater = (LayoutInflater) hostContext.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
            final View layoutAlertDialog01 = hostInflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));

            layoutAlertDialog01.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            currentAtt = attList.get(Integer.valueOf(v.getTag().toString()));
            webView = (WebView) layoutAlertDialog01.findViewById(R.id.schedule_note_imageview_wvImage);
            webView.clearCache(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setAllowFileAccess(true);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "RWD--start");
            //setLoadWithOverviewMode，將圖片調整到適合WebView的大小
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "RWD--end");

            // The user agent is set to "token=" followed by the saved login token.
            webView.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

            webView.setTag(v.getTag().toString());
            // A downloaded attachment is rendered from its local big copy through
            // AppUtility.getHtml. Otherwise the view is blanked, att_path is set to the file id so
            // it matches the download target (big folder plus file id), and getImage fetches it
            // with the viewer position as index.
            if (currentAtt.getApp_is_download().equalsIgnoreCase("Y"))
            {
                bigPhotoPath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(bigPhotoPath), "text/html", "UTF-8", "about:blank");

                // 检查是否是原图
                if(originalTag != null) {
                    if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                        originalTag.setVisibility(View.VISIBLE);
                    } else {
                        originalTag.setVisibility(View.GONE);
                    }
                }

            } else {
                bigPhotoPath = "";
                webView.loadUrl("about:blank");
                final String strFilePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getFile_id();

                if(originalTag != null)
                    originalTag.setVisibility(View.GONE);

                currentAtt.setAtt_path(currentAtt.getFile_id());
                getImage(currentAtt.getAtt_url(), strFilePath, webView.getTag().toString());
            }
            // The remark field is hidden, yet its text, the attachment's description, is written
            // back on exit and when paging. A non-empty description shows the message icon on the
            // grid cell.
            remarkEdit = (EditText) layoutAlertDialog01.findViewById(R.id.schedule_note_imageview_edtRemark);
            remarkEdit.setText(currentAtt.getAtt_desc());
            remarkEdit.setVisibility(View.GONE);
            ImageButton ibExit = (ImageButton) layoutAlertDialog01.findViewById(R.id.schedule_note_imageview_ibExit);

            ibExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInputWindow(hostContext, v);
                    // Saves the description and rebuilds the grid so deletions and message icons
                    // show, then closes the viewer.
                    currentAtt.setAtt_desc(remarkEdit.getText().toString());

                    showAttList();

                    imageDialog.dismiss();
                }
            });

            final ImageButton ibDownLoad = (ImageButton) layoutAlertDialog01.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            ibDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInputWindow(hostContext, v);
                    // savePath is stored so that a storage permission result (7000) can retry
                    // saveImageToSDCard with the same file.
                    savePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                    saveImageToSDCard(context, savePath);
                }
            });

            final ImageView ivPre = (ImageView) layoutAlertDialog01.findViewById(R.id.schedule_note_imageview_ivPre);
            final ImageView ivNext = (ImageView) layoutAlertDialog01.findViewById(R.id.schedule_note_imageview_ivNext);
            // Arrows start hidden at the ends: position 0 hides previous, the last position hides
            // next, and a single attachment hides both.
            int intPost = Integer.valueOf(webView.getTag().toString());
            if (intPost <= 0) {
                ivPre.setVisibility(View.INVISIBLE);
            }
            if (intPost >= attList.size() - 1) {
                ivNext.setVisibility(View.INVISIBLE);
            }
            ivPre.setOnClickListener(new View.OnClickListener() {

                ///
                ///事件處理
                public void onClick(View v) {
                    // 执行切换
                    ivNext.setVisibility(View.VISIBLE);


                    // Saves the current description, moves the position tag down by one and shows
                    // that attachment the same way as when the viewer opened. Reaching 0 hides
                    // previous, and next is always shown again, since moving back leaves a later
                    // image.
                    currentAtt.setAtt_desc(remarkEdit.getText().toString());

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + "wvImage.pre", webView.getTag().toString());
                    int intPre = Integer.valueOf(webView.getTag().toString());
                    if (intPre > 0) {
                        intPre--;
                        if (intPre <= 0) {
                            ivPre.setVisibility(View.GONE);
                        }
                        currentAtt = attList.get(intPre);

                        webView.setTag(intPre);
                        if (currentAtt.getApp_is_download().equalsIgnoreCase("Y")) {

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path());
                                bigPhotoPath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                                webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(bigPhotoPath), "text/html", "UTF-8", "about:blank");

                                if( originalTag != null) {
                                    //检查是否是原图
                                    if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                        originalTag.setVisibility(View.VISIBLE);
                                    } else {
                                        originalTag.setVisibility(View.GONE);
                                    }
                                }

                        } else {
                            bigPhotoPath = "";
                            webView.loadUrl("about:blank");
                            final String strFilePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getFile_id();

                            if(originalTag != null)
                                originalTag.setVisibility(View.GONE);

                            currentAtt.setAtt_path(currentAtt.getFile_id());
                            getImage(currentAtt.getAtt_url(), strFilePath, webView.getTag().toString());
                        }
                    }
                }

            });

            ivNext.setOnClickListener(new View.OnClickListener() {

                ///
                ///事件處理
                public void onClick(View v) {
                    // 执行切换
                    ivPre.setVisibility(View.VISIBLE);

                    // Mirror of previous: saves the description, moves the tag up by one and hides
                    // next on reaching attList.size()-1.
                    currentAtt.setAtt_desc(remarkEdit.getText().toString());
                    int intPost = Integer.valueOf(webView.getTag().toString());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".ivNext.intPost", webView.getTag().toString());

                    if (intPost < (attList.size() - 1)) {
                        intPost++;
                        if (intPost >= (attList.size() - 1)) {
                            ivNext.setVisibility(View.GONE);
                        }
                        currentAtt = attList.get(intPost);

                        webView.setTag(intPost);
                        if (currentAtt.getApp_is_download().equalsIgnoreCase("Y")) {

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path());
                                bigPhotoPath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                                webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(bigPhotoPath), "text/html", "UTF-8", "about:blank");

                                if( originalTag != null) {
                                    // 检查是否是原图
                                    if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                        originalTag.setVisibility(View.VISIBLE);
                                    } else {
                                        originalTag.setVisibility(View.GONE);
                                    }
                                }

                        } else {
                            bigPhotoPath = "";
                            webView.loadUrl("about:blank");
                            final String strFilePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getFile_id();

                            if(originalTag != null)
                                originalTag.setVisibility(View.GONE);

                            currentAtt.setAtt_path(currentAtt.getFile_id());
                            getImage(currentAtt.getAtt_url(), strFilePath, webView.getTag().toString());
                        }
                    }
                }
            });

            final ImageView ivDelete = (ImageView) layoutAlertDialog01.findViewById(R.id.schedule_note_imageview_ivDelete);
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {

                ///
                ///事件處理: 刪除圖片
                public void onClick(View v) {
                    String strMsg = "";
                    // Deleting removes the attachment only from attList; its cell stays in the
                    // grid until the viewer closes and showAttList redraws. Example: with 3
                    // attachments, deleting position 2 leaves 2, so the view moves to position 1,
                    // now the last, and next is hidden.
                    int intPostion = Integer.valueOf(webView.getTag().toString());
                    boolean blnSuccess = attList.remove(attList.get(intPostion));
                    if (blnSuccess) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".ImageViewListener.remove.blnSuccess", String.valueOf(blnSuccess));
                        // Removing the only attachment clears the grid at once and closes the
                        // viewer.
                        if (attList.size() == 0) {
                                strMsg = hostContext.getResources().getString(R.string.schedule_note_imageview_msg_delimage_clear);
                                attList.clear();
                                showAttList();
                                imageDialog.dismiss();
                        } else{
                            strMsg = hostContext.getResources().getString(R.string.schedule_note_imageview_msg_delimage, String.valueOf(attList.size()));
                            ///目標index越界: 改顯示前一張
                            if (intPostion > (attList.size() - 1))
                                intPostion--;
                            currentAtt = attList.get(intPostion);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".ImageViewListener.getBIGPHOTO_PathName", imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path());
                            savePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                            webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(savePath), "text/html", "UTF-8", "about:blank");
                            webView.setTag(intPostion);
                            // remarkEdit now shows the new attachment's description. The arrows
                            // are reset when one image remains, or when the position is first or
                            // last. A middle position matches none of these branches and keeps its
                            // arrow states, e.g. deleting position 1 of 4 leaves position 1 of 3.
                            remarkEdit.setText(currentAtt.getAtt_desc());

                            if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                originalTag.setVisibility(View.VISIBLE);
                            } else {
                                originalTag.setVisibility(View.GONE);
                            }

                            //重設左右圖片按鈕的顯示狀態
                            if (attList.size() == 1) {
                                ///只有1張照片: 不可往左右滑動
                                ivPre.setVisibility(View.INVISIBLE);
                                ivNext.setVisibility(View.INVISIBLE);
                            } else if (intPostion == 0) {
                                ///第一張照片: 可以往右滑動
                                ivPre.setVisibility(View.INVISIBLE);
                                ivNext.setVisibility(View.VISIBLE);
                            } else if (intPostion == (attList.size() - 1)) {
                                ///最後一張照片: 可以往左滑動
                                ivPre.setVisibility(View.VISIBLE);
                                ivNext.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        strMsg = hostContext.getResources().getString(R.string.schedule_note_imageview_msg_delimage_fail);
                    }

                    showToast(strMsg, Gravity.BOTTOM);
                }
            });

            // Full-screen device theme and not cancelable, so only the exit button closes it. The
            // window attributes are copied, the dialog is shown, and then the content view is
            // attached through addDialogContentViewWithInsets.
            imageDialog = new AlertDialog.Builder(hostContext, android.R.style.Theme_DeviceDefault).create();
            WindowManager.LayoutParams layoutParams;
            layoutParams = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            layoutParams.copyFrom(imageDialog.getWindow().getAttributes());
            imageDialog.setCancelable(false);
            imageDialog.setCanceledOnTouchOutside(false);
            imageDialog.show();
            imageDialog.getWindow().setAttributes(layoutParams);
            // 设定内容視图
            ((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, layoutAlertDialog01, layoutParams);
        }
    }

    /**
     * Launches the media picker with MediaPickCallback, PickMode.MULTIPLE and 50, and shows a
     * toast about long press for multi-select. Non-camera activity results are read back in
     * runGetPhotoItem with getPickedUris. A missing picker app only shows select_fail.
     */
    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".doPickPhotoFromGallery.Start");

        try {

            new PickMediaPickerCore(new MediaPickCallback(this)
                    , PickMode.MULTIPLE
                    , 50).launchPicker();
            showToast(context.getResources().getString(R.string.msg_long_press_to_multiselect), Gravity.BOTTOM);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".doPickPhotoFromGallery.ActivityNotFoundException=" + e.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }
    /**
     * Handles camera picture intent
     */
    protected void doTakePhoto() {
        // Asks for CAMERA, plus WRITE_EXTERNAL_STORAGE up to Android P, and returns early if any
        // is missing; onRequestPermissionsResult calls this again once all are granted. It then
        // creates the target: a content URI from ScopedMediaProvider under CAMERA_DIR_PATH on Q
        // and later, otherwise a file in DCIM/Camera. This is stored in photoPath before
        // launchCamera, so onSaveInstanceState keeps it while the camera app is in front.
        File file = null;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto", "Start");

        try {
            List<String> lstPermissionRequest = new ArrayList<String>();

            String mPermissionsArray[] = {Manifest.permission.CAMERA};
            for (int i = 0; i < mPermissionsArray.length; i++) {
                if (ContextCompat.checkSelfPermission(this, mPermissionsArray[i]) != PackageManager.PERMISSION_GRANTED) {
                    lstPermissionRequest.add(mPermissionsArray[i]);
                }
            }
            // 针对 Android P 及之前的版本，需要获取对 WRITE_EXTERNAL_STORAGE 的权限
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                lstPermissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!lstPermissionRequest.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        lstPermissionRequest.toArray(new String[lstPermissionRequest.size()]),
                        3023);
                return;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoPath = new ScopedMediaProvider(this).getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
            } else {
                // 创建一个目录
                File appDir = FileUtility.getAlbumDir(cameraDir);
                if (appDir != null) {
                    file = new File(appDir, getPhotoFileName());
                } else {
                    throw new IOException(cameraDir+" Path fail!");
                }
                photoPath = file.getAbsolutePath();
            }

            launchCamera(photoPath);

        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        } catch (IOException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        }
    }

    /**
     * Names photos after the current local time with the pattern yyyy-MM-dd_HH-mm-ss plus ".jpg",
     * so names have one-second resolution.
     */
    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".getPhotoFileName", "Start");
        String fileName = "";

        Date dateTruck = new Date(System.currentTimeMillis());

        //聲明日期格式物件對照日期格式
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

        fileName += dateFormat.format(dateTruck) + ".jpg";
        return fileName;
    }

    /**
     * With album access allowed, shows a two-row menu, key "0" for camera and key "1" for gallery,
     * whose choice reaches pickHandler. Without album access the camera opens directly. The
     * isShowing check keeps a second tap from opening another dialog.
     */
    private void doPickPhotoAction() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doPickPhotoAction", "Start");

        boolean blnFromGalleryAllowed = isUserPermissionEnable( ItemPermission.PermissionKey.attendance_allow_from_album );

        if (blnFromGalleryAllowed) {
            String strTitle = getResources().getString(R.string.image_new_Title);
            List itemPermission;

            itemPermission = ItemListData.convStringToList("[{'key':'0','subject':'" +
                    getResources().getString(R.string.schedule_note_photo_action_camera) +
                    "','is_select':false},{'key':'1','subject':'" +
                    getResources().getString(R.string.schedule_note_photo_action_photo) +
                    "','is_select':false}]");


            if (pickDialog == null || !pickDialog.isShowing()) {
                pickDialog = new DialogFactory().createListDialogGravity(this,
                        strTitle,
                        itemPermission,
                        pickHandler,
                        false,
                        true,
                        Gravity.CENTER);
                pickDialog.show();
            }
        } else {
            ///無法從相簿取得照片: 直接開啟camera
            doTakePhoto();
        }
    }

    ///call by addImageView long press
    private void doPickPhotoAction_Original() {
        // Long-press variant: adds the key "2" and "3" rows, camera and gallery with isOriginal
        // set, or offers only keys "0" and "2" when album access is off. It uses the same
        // pickHandler and dialog check.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doPickPhotoAction_Original", "Start");

        boolean blnFromGalleryAllowed = isUserPermissionEnable( ItemPermission.PermissionKey.attendance_allow_from_album );

        String strTitle = getResources().getString(R.string.image_new_Title);
        List itemPermission;

        ///設定底表單選單資訊(顯示給使用者選擇照片來源)
        if (blnFromGalleryAllowed) {
            ///可以從相簿取得照片
            itemPermission = ItemListData.convStringToList("[{'key':'0','subject':'" +
                    getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false},{'key':'1','subject':'"
                    + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false},{'key':'2','subject':'"
                    + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false},{'key':'3','subject':'"
                    + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}]");

        } else {
            ///無法從相簿取得照片: 只提供camera選項
            itemPermission = ItemListData.convStringToList("[{'key':'0','subject':'"
                    + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false},{'key':'2','subject':'"
                    + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}]");
        }

        if (pickDialog == null || !pickDialog.isShowing()) {
            pickDialog = new DialogFactory().createListDialogGravity(this,
                    strTitle,
                    itemPermission,
                    pickHandler,
                    false,
                    true,
                    Gravity.CENTER);
            pickDialog.show();
        }
    }


    /**
     * Leaves with result code -2 after a successful audit or reply, and 99999 when the user backs
     * out. intent is the one this activity was started with.
     */
    public void goBack(boolean isSuccess) {
        if (isSuccess) {
            goBack(context, intent, sNowNodeCode, -2);
        } else {
            goBack(context, intent, sNowNodeCode, 99999);
        }
    }

    ///
    ///事件處理
    @Override
    public void showOther(String cTitle, String cMessage) {
        // Message dialog whose only button just closes it; touching outside does not dismiss it.
        new AlertDialog.Builder(context).setTitle(cTitle).setMessage(cMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Camera request: collects the denied permissions joined with AppConfig.strDOT, e.g.
        // CAMERA denied with storage granted gives "android.permission.CAMERA". isWarn is set when
        // any permission reports that no rationale should be shown.
        if (requestCode == 3023) {
            ///request permission for camera
            String strShowPermMsg = "";
            boolean isWarn = false;
            if(permissions != null && grantResults != null) {

                for (int i = 0; i < permissions.length; i++) {
                    String strPermission = permissions[i];
                    int result = grantResults[i];
                    switch (strPermission) {
                        case Manifest.permission.CAMERA:
                            if (result != PackageManager.PERMISSION_GRANTED) {

                                strShowPermMsg += (isEmptyString(strShowPermMsg)
                                        ? "" : AppConfig.strDOT) + permissions[i];
                            }
                            break;

                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if(result != PackageManager.PERMISSION_GRANTED) {
                                strShowPermMsg += (isEmptyString(strShowPermMsg)
                                        ? "" : AppConfig.strDOT) + permissions[i];
                            }
                            break;
                    }

                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, strPermission) == false) {
                        isWarn = true;
                    }
                }
            }

            // An empty permissions array, which Android sends when the request is interrupted, is
            // treated as denial of each permission doTakePhoto asks for on this Android version.
            if(permissions != null && permissions.length == 0) {
                strShowPermMsg = Manifest.permission.CAMERA;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    strShowPermMsg += AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
                isWarn = true;
            }

            // With nothing denied, doTakePhoto runs again and this time passes its permission
            // check.
            if (isEmptyString(strShowPermMsg) == false) {

                String strMsg = getResources().getString(R.string.permission_msg_action_Camera);
                alertDialogHelper.showPermissionMessageDialog(strMsg, strShowPermMsg, false, isWarn);
            } else {
                ///pick photo
                doTakePhoto();
            }

        } else if (requestCode == 7000) {
            ///request permission for write external storage
            String strShowPermMsg = "";
            // Storage request for saving a photo. It follows the same collection rule, and when
            // granted the photo at savePath is saved.
            boolean isWarn = false;
            if(permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String strPermission = permissions[i];
                    int result = grantResults[i];
                    if (strPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            strShowPermMsg += (isEmptyString(strShowPermMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                    }

                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, strPermission) == false) {
                        isWarn = true;
                    }
                }

            }
            if(permissions != null && permissions.length == 0) {
                strShowPermMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                isWarn = true;
            }
            if (isEmptyString(strShowPermMsg) == false) {
                String strMsg = getResources().getString(R.string.permission_msg_action_SavePhoto);
                alertDialogHelper.showPermissionMessageDialog(strMsg, strShowPermMsg, false, isWarn);
            } else {
                saveImageToSDCard(context, savePath);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Only RESULT_OK for 3023 or 3021 starts photo processing; runGetPhotoItem treats 3021, like
     * any code other than 3023, as a gallery result. Result 996 with BUNDLE_IS_USER_CHANGE true is
     * passed back up the chain with the same code and extra. super is called in every case.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        boolean isUserChange;
        if (resultCode == RESULT_OK) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.requestCode=" + Integer.toString( requestCode ) );
            if (requestCode == 3023 || requestCode == 3021)
            {
                runGetPhotoItem(requestCode, data);
            }

        } else if (resultCode == 996) {
            isUserChange = false;
            if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }
            if (isUserChange) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                intent.putExtras(bundle);
                goBack(context, intent, sNowNodeCode, 996);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    ///
    ///啟動建立
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attend_schedule_detail_sendmsg);

        // context, appMain, alertDialogHelper and asyncTask are set up before the extras are read,
        // since the handlers and later steps use them.
        context = this;
        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        asyncTask = new AppAsyncTask(this, actionHandler);

        // 取得傳遞參數
        intent = getIntent();
        int iResourceID = R.string.dlg_EmptyTitle;
        bundle = getIntent().getExtras();
        // BUNDLE_PARAM_Audit wins when both extras are present. The parameter is parsed from its
        // string form; workSn, attendType and the initial comment come from it, and the title
        // resource follows the mode.
        if (bundle.containsKey("BUNDLE_PARAM_Audit")) {
            isAuditMode = true;
            ///Audit: 打卡記錄審核
            auditParam = ParamAppPunchAuditData.convStringToItem(bundle.getString("BUNDLE_PARAM_Audit"));
            workSn = Integer.valueOf(auditParam.getWork_sn());
            attendType = auditParam.getType();
            commentText = auditParam.getAudit_comment();
            iResourceID = R.string.atd_punch_detail_check;
        } else if (bundle.containsKey("BUNDLE_PARAM_Reply")) {
            isAuditMode = false;
            ///Reply: 打卡記錄回復
            replyParam = ParamAppPunchReplyData.convStringToItem(bundle.getString("BUNDLE_PARAM_Reply"));
            workSn = Integer.valueOf(replyParam.getWork_sn());
            attendType = replyParam.getType();
            commentText = replyParam.getAbnormal_desc();
            // Reply mode also collects the existing server attachments from check_att, which
            // initData later shows.
            fileIdList = ParamAppPunchReplyData.getFileIDList(replyParam.getCheck_att());
            iResourceID = R.string.atd_punch_detail_reply;
        }
        ///設定標題
        initHeadBar(clickListener, iResourceID, true, false);

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Three threads, so at most three thumbnail downloads from runGetImageProcess run at the
        // same time.
        executor = Executors.newFixedThreadPool(3); //建立自定義執行緒，最大限制同時間開3條

        // Saved state is read before initItem, which needs isSysRecovery, requestCode and the
        // paths to decide on a replay.
        if (savedInstanceState != null) {
            ///取得在OnSaveInstanceState設定的資料
            getCacheData(savedInstanceState);
        }

        // Order matters: initItem creates imageFileUtility, setView finds the views, setListener
        // wires them for the mode, and initData reads view sizes and fills the grid.
        initItem();
        setView();
        setListener();

        ///初始化
        initData();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);

        // BUNDLE_IsSysDestroy marks the next onCreate as a recovery. The paths are written only
        // when set, so getCacheData leaves absent ones null.
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);

        savedInstanceState.putBoolean("BUNDLE_IS_Original_g", isOriginal);

        savedInstanceState.putInt("BUNDLE_IMG_REQUEST_CODE", requestCode);
        if (photoPath != null) savedInstanceState.putString("BUNDLE_IMG_PATH", photoPath);
        if (imgPaths != null) savedInstanceState.putStringArray("BUNDLE_IMG_PATH_ARRAY", imgPaths);

    }


    /**
     * Applies a full-image download result to the grid entry at the index parsed from
     * strIndexData, skipping entries whose thumbnail flag app_is_download_tb is already "Y". On
     * success the big file is copied to the small folder, att_path becomes the file id and the
     * cell shows the big drawable; the status is then set in either case.
     */
    private void setItemLoadImageListStatus(String strIndexData, ItemLoadImage.emLoadingStatus status) {
        if (itemLoadImages == null) {
            return;
        }
        if (itemLoadImages != null) {
            final int intIndex = Integer.valueOf(strIndexData);
            ItemTraceNoteAtt item = (ItemTraceNoteAtt) itemLoadImages.get(intIndex).getItemAtt();
            if (!item.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    String strFileName = item.getFile_id();
                    imageFileUtility.copyBigPhotoToSmall(strFileName);
                    item.setApp_is_download_tb("Y");
                    item.setAtt_path(strFileName);
                    itemLoadImages.get(intIndex).getView().setImageDrawable(imageFileUtility.getBigDrawable(strFileName));
                    itemLoadImages.get(intIndex).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                }
                itemLoadImages.get(intIndex).setLoadingStatus(status);
            }
        }
    }

    /**
     * Starts a thumbnail download for each grid entry that is neither loaded nor loading. Marking
     * it isLoading on the calling thread before submitting keeps a repeated call from queuing the
     * same entry twice. Each job shows loadingimg, downloads the thumbnail URL with the saved
     * login token into the big-photo folder under the file id, then copies it to the small folder.
     */
    public void runGetImageProcess() {
        loadFailCount = 0;

        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess", "start");
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess", "lstItemLoadImage.size() = " + itemLoadImages.size());
        for (int i = 0; i < itemLoadImages.size(); i++) {
            ///先將顯示loading圖片
            if (itemLoadImages.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish &&
                    itemLoadImages.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoading) {

                itemLoadImages.get(i).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
                final int position = i;
                executor.submit(new Runnable() {
                    int cout = 0;
                    @Override
                    public void run() {
                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + "當前線程：", "" + Thread.currentThread().getName());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Drawable drawable1 = context.getResources().getDrawable(R.drawable.loadingimg);
                                itemLoadImages.get(position).getView().setImageDrawable(drawable1);
                            }
                        });
                        try {
                            String strAttURL = ((ItemTraceNoteAtt) itemLoadImages.get(position).getItemAtt()).getAtt_thumbnail();
                            String strFileName = ((ItemTraceNoteAtt) itemLoadImages.get(position).getItemAtt()).getFile_id();
                            String strFilePath = imageFileUtility.getBigPhotoPath() + "/" + strFileName;
                            Drawable drawable = null;

                            TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".getImage", "url=" + strAttURL);
                            Map imageMap = AppUtility.dataprocess.downloadImage(strAttURL, null,
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true), AppAsyncTaskCode.tc_GetImage, null, strFilePath);
                            TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".Err", "ERRMSG=" + imageMap.get("ERRMSG"));
                            // An empty ERRMSG means the file was written. The cell is then loaded
                            // from the small copy made next, and the attachment's att_path becomes
                            // the file id on the main thread.
                            if (imageMap.get("ERRMSG").equals("")) {
                                drawable = (Drawable) imageMap.get("IMAGE");
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFileName=" + strFileName);
                                imageFileUtility.copyBigPhotoToSmall(strFileName);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ItemTraceNoteAtt) itemLoadImages.get(position).getItemAtt()).setAtt_path(strFileName);
                                        ImageView imageView = itemLoadImages.get(position).getView();
                                        imageView.setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));
                                        boolean isOriginal = imageFileUtility.isOriginalBigPhoto(strFileName);
                                        // The original label is looked up through the view tag
                                        // R.id.tag_image_view_original, and the check is skipped
                                        // when no label is stored there.
                                        TextView tvOriginal = (TextView) imageView.getTag(R.id.tag_image_view_original);
                                        if (tvOriginal != null) {
                                            if (isOriginal) {
                                                tvOriginal.setVisibility(View.VISIBLE);
                                            } else {
                                                tvOriginal.setVisibility(View.GONE);
                                            }
                                        }
                                        itemLoadImages.get(position).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                    }
                                });
                            } else {
                                cout++;
                            }
                        } catch (Exception e) {
                            cout++;
                            TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess：", "未知錯誤!");
                        }

                        // cout counts failures of this one job, whether from an error message or
                        // an exception. Any failure posts loadfail and isLoadFail for the cell and
                        // raises loadFailCount.
                        if (cout > 0) {
                            loadFailCount++;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable drawable = context.getResources().getDrawable(R.drawable.loadfail);
                                    itemLoadImages.get(position).getView().setImageDrawable(drawable);
                                    itemLoadImages.get(position).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                                }
                            });
                        }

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


}
