/*
 * Lets a user answer an attendance exception for one work id, in one of two modes chosen by the
 * isCheck extra. In review mode the user types a comment and sends an audit with status 2 (finish
 * button) or 1 (cancel button). Otherwise the user edits a description, attaches up to 50 photos
 * and submits a supplementary record. Photos come from the camera or a media picker. Background
 * threads pass each one through addImage, which writes a large and a small copy and adds an
 * ItemTraceNoteAtt to attList. addShowAttList then places that item in a three-per-row grid, whose
 * loadImageItems stay index-aligned with attList. On submit, sendNextAttachment, sendAttachment
 * and asyncHandler upload each pending item in order and then send the record. Pending camera
 * paths, picked paths and the attachment list survive recreation through onSaveInstanceState and
 * getCacheData.
 */
package com.zallalio.servicejdc.app.attend;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.item.ItemAbnormalworkMsg;
import com.zallalio.servicejdc.app.info.item.ItemAbnormalworkUserMsg;
import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.info.item.ItemAttendDetail;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.network.AppApiUtility;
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

import app.filecopy.ScopedMediaProvider;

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

/**
 * Reads its whole setup from the launching intent's extras, so that bundle must be present; every
 * result is reported back only through goBack.
 */
public class attend_schedule_detail_sendmsg extends AppBaseActivity {
    public static final String TAG = attend_schedule_detail_sendmsg.class.getSimpleName();

    /**
     * Local path of the large photo the viewer WebView last rendered; set back to empty while that
     * item's full image is still being fetched.
     */
    private String currentImageUrl = "";
    private String errorMsg;
    /**
     * Position in attList of the attachment being uploaded. The finish button resets it to 0 in
     * supplement mode. The 11202 case of asyncHandler advances it on a successful upload, and
     * sendAttachment advances it when an item is already on the server.
     */
    private int sendIndex = 0;
    private Handler uiHandler;
    private Context context;
    private ProgressBar progressBar;
    private AlertDialogHelper alertHelper;
    private AppMain appMain;
    /**
     * Records which request a -2 reply interrupted, before reLoginBack is called. Every
     * asyncHandler case resets it to none first, and the attachment chain only continues while it
     * is still none.
     */
    private NowAttendStatus nowStatus = NowAttendStatus.none;
    private Bundle extras;
    private Intent launchIntent;
    private ItemAttendDetail attendDetail = new ItemAttendDetail();
    /**
     * Raw list of ItemTraceNoteAtt in display order. Each item's index is the tag on its grid
     * image and on the viewer WebView. It stays null until the first photo is added, a saved copy
     * is restored, or addDownloadedImage creates it.
     */
    private List attList;
    /**
     * Replaced in onCreate by the serializable photos extra: a list of server file names to show
     * as already-uploaded attachments. It may be null when the extra is absent.
     */
    private List photos = new ArrayList<>();
    private Button finishButton;
    private Button cancelButton;
    private TextView originalText;
    private ImageView addImageButton;
    private EditText reasonEdit;
    private TextView countText;
    private LinearLayout imageLayout;
    private String desc;
    /**
     * True selects the audit screen (comment only, two buttons); false selects the supplement
     * screen with the photo area and a single finish button. It is read from extras with
     * getBoolean, so a missing key means false.
     */
    private boolean isCheck = true;
    /**
     * Attachment shared by addImage, addDownloadedImage, the viewer and imageHandler. imageHandler
     * marks whichever item is current as downloaded when a full-image result arrives, so the
     * viewer must set it before calling getImage.
     */
    private ItemTraceNoteAtt currentAtt;
    private LinearLayout attachLayout;
    private LinearLayout attachListLayout;
    private EditText remarkEdit;
    private WebView webView;
    private Dialog imageDialog;
    private String type;
    private Dialog pickDialog;
    private ImageView previewImage;
    /**
     * Computed once in initData from getCanAttachFileFlag. Both the tap and the long-press paths
     * of the add button check it before opening any picker.
     */
    boolean canAttachFile = true;
    /**
     * Time of the last ACTION_DOWN on the add-image button; later touch events measure the press
     * length against it.
     */
    private long lastClickTime = 0L;

    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask asyncTask;
    private AppAsyncTask.GetAbnormalworkTask abnormalMsgTask;
    private AppAsyncTask.GetAbnormalworkUserTask abnormalUserMsgTask;
    private ItemAbnormalworkMsg abnormalMsg;
    private ItemAbnormalworkUserMsg abnormalUserMsg;
    private AppAsyncTask.SendAbnormalReplyAttTask replyAttTask;

    /**
     * Only none, getAbnormalwork and sendPic are assigned in the code shown here.
     */
    public enum NowAttendStatus {
        none,
        getAbnormalwork,
        getAbnormalworkUser,
        sendPic,
        login
    }

    /**
     * Height of the preview ImageView in the layout. It is read in initData and reused as the
     * fixed height of every grid cell.
     */
    private int thumbnailHeight = 0;

    /**
     * One ItemLoadImage per grid cell that holds an attachment, in the same order as attList.
     * showAttList clears and rebuilds it, and runGetImageProcess and setItemLoadImageListStatus
     * index it by attachment position.
     */
    private List loadImageItems = new ArrayList<>();
    /**
     * A fixed pool of three threads, so at most three thumbnail downloads run at once in
     * runGetImageProcess.
     */
    private ExecutorService executor;
    private boolean launchedFlag = false;
    private boolean loadingFlag = false;
    /**
     * Counts failed thumbnail downloads. runGetImageProcess resets it at the start of each pass,
     * and the worker threads increment it.
     */
    private int failCount = 0;
    private ImageFileUtility imageFileUtility;
    private AppAsyncTask imageAsyncTask;

    private int workId;
    /**
     * The request code of the photo result being processed. It is saved in onSaveInstanceState so
     * that putPhotoItem can replay the result after recreation.
     */
    private int requestCode;
    /**
     * Target of the camera. On Android 10 and later it holds a content URI string; on older
     * releases it holds an absolute file path under cameraDirPath. It is replaced by a cache-file
     * path when runGetPhotoItem copies a URI locally, and cleared after processing unless the
     * activity is recovering.
     */
    private String cameraImagePath = null;
    /**
     * URI strings of the photos picked in multiple mode; kept until processing finishes so they
     * can be re-added after recreation.
     */
    private String[] imagePaths = null;
    /**
     * DCIM/Camera folder on external storage, used as the camera target only below Android 10.
     */
    private static String cameraDirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    private String pendingTitle = "";
    private String pendingSubtitle = "";
    /**
     * Decides whether runGetPhotoItem adds only the first picked URI (SINGLE) or all of them.
     */
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.MULTIPLE;
    /**
     * Passed to resizeImage as its last argument for the large copy. pickHandler sets it for keys
     * 2 and 3, the "original" entries, and it is saved across recreation.
     */
    private boolean isOriginal = false;
    private HashMap extraParams = new HashMap<>();
    private Thread photoThread;
    /**
     * Large-photo path chosen by the viewer's download button. It is kept in a field so that the
     * 7000 permission result can retry the save with the same file.
     */
    private String savePath = "";

    /**
     * Set from the saved bundle when the activity is recreated. It selects the restore path in
     * initItem and initData and stops the photo threads from clearing their pending paths;
     * clearSystemReleaseCache sets it back to false at the end of initData.
     */
    boolean isRecovering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attend_schedule_detail_sendmsg);
        context     = this;
        appMain          = (AppMain) this.getApplicationContext();
        alertHelper = new AlertDialogHelper(this);
        // Every server request from this screen reports to asyncHandler, except full-image
        // downloads, which use imageAsyncTask and imageHandler.
        asyncTask = new AppAsyncTask(this, asyncHandler);

        launchIntent = getIntent();
        extras = getIntent().getExtras();
        int title = extras.getInt("title");
        // work_id arrives as a string and must parse as an integer, otherwise Integer.valueOf
        // throws and onCreate fails.
        workId = Integer.valueOf(extras.getString("work_id"));
        type = extras.getString("type");
        isCheck = extras.getBoolean("isCheck");
        photos = (List) extras.getSerializable("photos");
        desc = extras.getString("desc");

        initHeadBar(clickListener, title, true, false);

        // Created on the main thread, so the thumbnail workers in runGetImageProcess can post view
        // updates through it.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        executor = Executors.newFixedThreadPool(3);
        // Restoring before initItem matters: initItem replays any pending camera or picker result
        // from requestCode, cameraImagePath and imagePaths, which getCacheData fills.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // The steps run in a fixed order. initItem sets up imageFileUtility, which setView and
        // initData depend on. setView binds the views before setListener and initData touch them.
        initItem();

        setView();
        setListener();

        initData();
    }

    /**
     * Each case reads the AsyncStatus, AsyncErrMsg and AsyncData keys from the message bundle. It
     * parses AsyncData with InfoAttendData.convStringToItem and treats status "0" as success.
     * strErrMsg ends up empty only on success, and a non-empty strErrMsg decides whether an error
     * is shown.
     */
    private Handler asyncHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle b = msg.getData();
            boolean blnstatus;
            boolean blnnoNetwork;
            String strErrMsg;
            String strData ;
            InfoAttendData item;

            switch (msg.what) {
                case 11202: //附圖發送結果
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendAttendPicData_BACK");
                    blnstatus = b.getBoolean("AsyncStatus");
                    blnnoNetwork = b.getBoolean("AsyncNoNetwork");
                    strErrMsg = b.getString("AsyncErrMsg");
                    strData = b.getString("AsyncData");
                    // The reset comes before parsing, so only a -2 reply leaves nowStatus set, and
                    // that blocks the continuation check further down.
                    nowStatus = NowAttendStatus.none;

                    if (blnstatus) {         //須判斷網路問題
                        item = InfoAttendData.convStringToItem(strData, 11202);

                        if (item != null) {
                            if (item.getStatus().equalsIgnoreCase("0")) {
                                // On success strErrMsg still holds AsyncErrMsg, which has to be
                                // empty for the next upload to start.
                                sendIndex++;
                            } else if (item.getStatus().equalsIgnoreCase("-2")) {
                                //token失效
                                nowStatus = NowAttendStatus.sendPic;
                                // nowStatus is set to sendPic before this call, so the block below
                                // neither shows an error nor sends the next attachment while
                                // re-login is pending.
                                reLoginBack(context, asyncHandler);
                            } else {
                                if (item.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_GetAbnormalworkUser_default);
                                } else {
                                    strErrMsg = item.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetAbnormalworkUser_default);
                        }

                    } else {      //網路有問題
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);

                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_GetAbnormalworkUser_default);
                        }

                    }
                    // Example: with three pending uploads, each successful reply raises sendIndex
                    // from 0 to 1, 2 and then 3. After the last one, sendNextAttachment sees that
                    // the index has reached the list size and submits the record.
                    if (nowStatus == NowAttendStatus.none) {
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            closeLoading();
                            String msgText = getResources().getString(R.string.send_msgPicErr);
                            // The dialog shows the fixed send_msgPicErr text rather than
                            // strErrMsg. Its OK button calls sendNextAttachment again with
                            // sendIndex unchanged, which retries the same attachment; Cancel
                            // leaves the upload stopped.
                            showConfirmDialog(getResources().getString(R.string.dlg_ErrorTitle), msgText, "");
                        } else {
                            //傳送下一個附圖
                            sendNextAttachment(false);
                        }
                    }
                    break;

                case 11212: //審核結果

                    blnstatus = b.getBoolean("AsyncStatus");
                    blnnoNetwork = b.getBoolean("AsyncNoNetwork");
                    strErrMsg = b.getString("AsyncErrMsg");
                    strData = b.getString("AsyncData");
                    nowStatus = NowAttendStatus.none;

                    if (blnstatus) {         //須判斷網路問題
                        item = InfoAttendData.convStringToItem(strData, 11213);

                        if (item != null) {
                            if (item.getStatus().equalsIgnoreCase("0")) {
                                showToast(getResources().getString(R.string.attend_schedule_detail_check_finish),Gravity.BOTTOM);
                                // Success finishes the screen with the -2 result code through
                                // goBack(true).
                                goBack(true);
                            } else if (item.getStatus().equalsIgnoreCase("-2")) {
                                //token失效
                                nowStatus = NowAttendStatus.getAbnormalwork;
                                // The expired-token path records getAbnormalwork and hands
                                // re-login to reLoginBack with this same handler.
                                reLoginBack(context, asyncHandler);
                            } else {
                                if (item.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_GetAbnormalwork_default);
                                } else {
                                    strErrMsg = item.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetAbnormalwork_default);
                        }

                    } else {      //網路有問題
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);

                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_GetAbnormalwork_default);
                        }

                    }

                    // Any leftover message, whether from the server, a default string or the async
                    // error, appears in a single alert, and the screen stays open for another try.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;

                case 11213: //補登結果
                        blnstatus = b.getBoolean("AsyncStatus");
                        blnnoNetwork = b.getBoolean("AsyncNoNetwork");
                        strErrMsg = b.getString("AsyncErrMsg");
                        strData = b.getString("AsyncData");
                        nowStatus = NowAttendStatus.none;

                        if (blnstatus) {         //須判斷網路問題
                            item = InfoAttendData.convStringToItem(strData, 11213);

                            if (item != null) {
                                if (item.getStatus().equalsIgnoreCase("0")) {
                                    showToast(getResources().getString(R.string.attend_schedule_detail_reply_finish),Gravity.BOTTOM);
                                    // A successful supplement submission closes the screen just
                                    // like a successful audit. The uploads that ran before it are
                                    // not undone on failure.
                                    goBack(true);
                                } else if (item.getStatus().equalsIgnoreCase("-2")) {
                                    //token失效
                                    nowStatus = NowAttendStatus.getAbnormalwork;
                                    reLoginBack(context, asyncHandler);
                                } else {
                                    if (item.getMsg().equalsIgnoreCase("")) {
                                        strErrMsg = getResources().getString(R.string.err_GetAbnormalworkUser_default);
                                    } else {
                                        strErrMsg = item.getMsg();
                                    }
                                }
                            } else {
                                strErrMsg = getResources().getString(R.string.err_GetAbnormalworkUser_default);
                            }

                        } else {      //網路有問題
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);

                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_GetAbnormalworkUser_default);
                            }

                        }

                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives choices from the list dialogs built in doPickPhotoAction and
     * doPickPhotoAction_Original. Case 2001 carries the chosen row as a JSON string under "data";
     * case 2004 only closes the dialog.
     */
    private Handler pickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle b = msg.getData();
            ItemListData item;
            String strKey;
            switch (msg.what) {
                case 2001: //清單選取
                    if (pickDialog != null) {
                        pickDialog.dismiss();
                    }
                    strKey = b.getString("data");
                    item = ItemListData.convStringToItem(strKey);
                    strKey = item.getKey();

                    // Keys 2 and 3 are the "original" variants of camera and album. Setting
                    // isOriginal here makes addImage pass it to resizeImage for the large copy.
                    if (strKey.equalsIgnoreCase("2") || strKey.equalsIgnoreCase("3")) {
                        isOriginal = true;
                    } else {
                        isOriginal = false;
                    }

                    // Keys 0 and 2 take a photo, but only when external storage is mounted; keys 1
                    // and 3 open the gallery picker.
                    if (strKey.equalsIgnoreCase("0") || strKey.equalsIgnoreCase("2")) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        //拍照
                        doTakePhoto();
                    } else {
                        showOther(context.getResources().getString(R.string.schedule_note_photo_msgtitle),
                                context.getResources().getString(R.string.schedule_note_photo_err_without_sd));
                    }
                } else if (strKey.equalsIgnoreCase("1") || strKey.equalsIgnoreCase("3")) {
                    //選取相片
                    doPickPhotoFromGallery();
                }
                break;
                case 2004: //清單關閉
                if (pickDialog != null) {
                    pickDialog.dismiss();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Creates the image folder helper keyed by the img_Attend type and the work id, so all
     * attachments of one work id share its large and small photo folders. Only the model object
     * for the current mode is created, which is why the other mode's submit path cannot run.
     */
    private void initItem() {
        attendDetail.setWork_id(workId);
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Attend.name(), String.valueOf(attendDetail.getWork_id()));

        if (isCheck) {
            abnormalMsg = new ItemAbnormalworkMsg();
        } else {
            abnormalUserMsg = new ItemAbnormalworkUserMsg();
        }
        // After recreation it replays a camera or picker result that was saved before the activity
        // was destroyed. alreadyLaunchCamera comes from the base class.
        if (isRecovering && alreadyLaunchCamera) {
            if (cameraImagePath != null || imagePaths != null) {
                putPhotoItem(requestCode, cameraImagePath, imagePaths);
            }
        }
    }

    /**
     * Re-adds photos from paths saved before recreation, on a background thread so that the
     * resizing in addImage stays off the UI thread. A non-null single path wins over the array.
     * With the array, the last non-empty error among the paths is the one reported.
     */
    private void putPhotoItem(final int code, final String path, final String[] paths) {
        photoThread = new Thread (new Runnable () {
            @Override
            public void run() {
                // Code 3023 is the branch that handles a single camera path. Any other code first
                // tries the single path and then the array.
                requestCode = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        showLoading(attend_schedule_detail_sendmsg.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                errorMsg = "";
                if (imageFileUtility == null) {
                    if (code == 3023) {
                        errorMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errorMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                        try {
                            if (code == 3023) {
                                String photoPath = path;
                                if (photoPath != null) {
                                    errorMsg = addImage(photoPath);
                                } else {
                                    errorMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                }
                            } else {
                                String photoPath = path;
                                if (photoPath != null) {
                                    errorMsg = addImage(photoPath);
                                } else {
                                    if (paths != null) {
                                        for (String item : paths) {
                                            String temp = addImage(item);
                                            if (!temp.equalsIgnoreCase("")) {
                                                errorMsg = temp;
                                            }
                                        }
                                    } else {
                                        errorMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                                    }
                                }
                            }

                        } catch (OutOfMemoryError e) {
                            errorMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                        } catch (Exception e) {
                            if (code == 3023) {
                                errorMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                errorMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                }
                // Loading is closed on the UI thread after every addImage call has finished. Each
                // added item has already queued its own grid cell through addShowAttList.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        closeLoading();
                        if (!errorMsg.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), errorMsg);
                        }
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isRecovering);
                // While recovering, the pending paths are kept, because onSaveInstanceState may
                // need to store them again before the result is fully handled.
                if (!isRecovering) {
                    requestCode = 0;
                    cameraImagePath = null;
                    imagePaths = null;
                }
            }
        });
        photoThread.start();
    }

    /**
     * Processes a fresh activity result on a background thread. Code 3023 works from
     * cameraImagePath, falling back to the result intent. Any other code reads the picked URIs
     * through PickMediaPickerCore and adds each through addImage, collecting the last non-empty
     * error.
     */
    private void runGetPhotoItem(final int code, final Intent data) {
        photoThread = new Thread (new Runnable () {
            @Override
            public void run() {
                Intent intent = data;
                requestCode = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        showLoading(attend_schedule_detail_sendmsg.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                errorMsg = "";
                try {
                    if (code == 3023) {
                        boolean isOk = false;
                        if (cameraImagePath != null) {
                            // On Android 10 and later a content URI is copied into a cache file so
                            // that addImage gets a plain file path. A plain path counts as ready
                            // once the file exists.
                            if (MediaUtilsDependence.isNonNullContentUri(cameraImagePath)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Uri fileUri = Uri.parse(cameraImagePath);
                                    File fileCopyToCache = FileUtility.copyUriToCache(attend_schedule_detail_sendmsg.this.context, fileUri);
                                    if (fileCopyToCache == null || !fileCopyToCache.isFile()) {
                                        isOk = false;
                                    } else {
                                        cameraImagePath = fileCopyToCache.getAbsolutePath();
                                        isOk = true;
                                    }
                                }
                            } else if (new File(cameraImagePath).isFile()) {
                                isOk = true;
                            }
                        }
                        // Fallbacks when the target is not usable: the intent's data URI is copied
                        // to cache, or else the "data" bitmap extra is written to cameraImagePath.
                        // A null intent means the capture failed.
                        if (!isOk) {
                            if (intent == null) {
                                errorMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (intent.getData() != null) {
                                    Uri fileUri = intent.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", fileUri.toString());
                                    File fileCopyToCache = FileUtility.copyUriToCache(attend_schedule_detail_sendmsg.this.context, fileUri);
                                    if (fileCopyToCache != null && fileCopyToCache.isFile()) {
                                        cameraImagePath = fileCopyToCache.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", cameraImagePath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                    Object saveBitmap = intent.getExtras() == null ? null : intent.getExtras().get("data");
                                    if (saveBitmap == null) {
                                        saveBitmap = null;
                                    }
                                    if (!imageFileUtility.saveBitmapToFile(cameraImagePath, (Bitmap) saveBitmap)) {
                                        errorMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    if (saveBitmap != null) {
                                        ((Bitmap) saveBitmap).recycle();
                                    }
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path=", cameraImagePath);
                            }
                        }
                        // The final addImage result is assigned to errorMsg, so it replaces any
                        // message set by the fallbacks above.
                        errorMsg = addImage(cameraImagePath);
                    } else {
                        List<Uri> uriList = PickMediaPickerCore.getPickedUris(attend_schedule_detail_sendmsg.this.context, intent);
                        if (uriList != null && uriList.size() > 0) {
                            Uri fileUri;
                            // In SINGLE mode only the first URI is kept, in cameraImagePath.
                            // Otherwise every URI goes into imagePaths so that it can be replayed
                            // after recreation.
                            if (attend_schedule_detail_sendmsg.this.pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                fileUri = uriList.get(0);
                                cameraImagePath = fileUri.toString();
                                String addImage = addImage(cameraImagePath);
                                if (!isEmptyString(addImage)) {
                                    errorMsg = addImage;
                                }
                            } else {
                                imagePaths = new String[uriList.size()];
                                for (int i = 0; i < uriList.size(); i++) {
                                    fileUri = uriList.get(i);
                                    imagePaths[i] = fileUri.toString();
                                    String addImage = addImage(imagePaths[i]);
                                    if (!isEmptyString(addImage)) {
                                        errorMsg = addImage;
                                    }
                                }
                            }
                        } else {
                            // The "_s" suffix tells this empty-selection case apart from the other
                            // select failures.
                            errorMsg = attend_schedule_detail_sendmsg.this.context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }
                } catch (OutOfMemoryError e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.OutOfMemoryError", e.toString());
                    errorMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
                    if (code == 3023) {
                        errorMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errorMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        closeLoading();
                        if (!errorMsg.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), errorMsg);
                        }
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSysRecovery=" + isRecovering);
                // This mirrors putPhotoItem: the pending state is cleared only when the activity
                // is not recovering.
                if (!isRecovering) {
                    requestCode = 0;
                    cameraImagePath = null;
                    imagePaths = null;
                }
            }
        });
        photoThread.start();
    }


    /**
     * Needs setView to have run, because it reads the preview's layout height and fills the text
     * counter. In supplement mode it also builds the attachment grid and starts the thumbnail
     * downloads.
     */
    private void initData() {

        thumbnailHeight = previewImage.getLayoutParams().height;

        // getCanAttachFileFlag is evaluated once, so a change while the screen is open has no
        // effect until it is recreated.
        canAttachFile = getCanAttachFileFlag();
        if (!isCheck) {
            reasonEdit.setText(desc);
            // The counter format is current length over the configured maximum. Example: a desc of
            // "late" with a maximum of 200 shows "4/200". A null desc in supplement mode would
            // throw here.
            countText.setText(desc.length() + "/" + getResources().getInteger(R.integer.atd_edtContent_MaxLen));
        } else {
            countText.setText("0/" + getResources().getInteger(R.integer.atd_edtContent_MaxLen));
        }

        reasonEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                countText.setText(s.length() + "/" + getResources().getInteger(R.integer.atd_edtContent_MaxLen));

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence str, int start, int before, int count) {
            }
        });

        // imageAsyncTask must exist before any viewer click, because getImage uses it for
        // full-size downloads.
        if (!isCheck) {
            imageAsyncTask = new AppAsyncTask(context, imageHandler);
            // After recreation the grid is rebuilt from the attList restored in getCacheData.
            // Otherwise it is built from the server photo names, which avoids adding those names
            // twice.
            if (isRecovering) {
                showAttList();
            } else {
                if (photos != null) {
                    for (String photo : (List<String>) photos) {
                        addDownloadedImage(photo);
                    }
                }
            }
            // This runs after the grid is built. Because initData is on the UI thread,
            // runOnUiThread in addShowAttList runs its block at once, so loadImageItems is already
            // filled here.
            runGetImageProcess();
        }
        // Clears the recovery flag and the application-level cache for this screen once the
        // restored state has been used.
        this.clearSystemReleaseCache();
    }

    /**
     * Wraps a server file name as an attachment with no local path yet. That empty path makes
     * addShowAttList show a loading image and marks the cell for runGetImageProcess.
     */
    private void addDownloadedImage(String fileName) {
        if (attList == null) {
            attList = new ArrayList();
        }

        currentAtt = null;
        currentAtt = new ItemTraceNoteAtt();
        String strServerFileName = fileName;
        currentAtt.setFile_id(strServerFileName);
        currentAtt.setAtt_path("");
        String strPostFix = AppUtility.dataprocess.getImageUrl(strServerFileName);
        currentAtt.setAtt_url(strPostFix);
        strPostFix = AppUtility.dataprocess.getThumbnailUrl(strServerFileName);
        currentAtt.setAtt_thumbnail(strPostFix);
        currentAtt.setAtt_desc("");
        currentAtt.setApp_sourcepath(strServerFileName);
        // The item is marked not downloaded, so the viewer fetches the full image, and already
        // uploaded, so sendAttachment skips it on submit.
        currentAtt.setApp_is_download("N");
        currentAtt.setApp_is_upload("Y");

        // The order value equals the item's index, starting at 0.
        currentAtt.setApp_orderby(attList.size());
        attList.add(currentAtt);
        // The position passed is 1-based (the new list size), which is what the grid arithmetic in
        // addShowAttList expects.
        addShowAttList(currentAtt, attList.size());
    }

    /**
     * Handles the full-image download started by getImage from the viewer. Cases 10101, 10103 and
     * 10102 drive the progress bar. Case 10080 marks currentAtt as downloaded and re-renders it,
     * or shows a toast on failure.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode;
            String strPath;
            boolean blnstatus;
            boolean blnnoNetwork;
            String strErrMsg;
            int intRate;
            String strData;
            switch (msg.what) {
                case 10080: //取得圖片結果
                    blnstatus = b.getBoolean("AsyncStatus");
                    strPath = b.getString("AsyncData");
                    blnnoNetwork = b.getBoolean("AsyncNoNetwork");
                    strErrMsg = b.getString("AsyncErrMsg");

                    if (blnstatus) {
                        // The result is applied to currentAtt, not to an item looked up from the
                        // message, so it relies on the viewer not moving to another item before
                        // the download finishes.
                        currentAtt.setApp_is_download("Y");

                        // AsyncData is parsed as a position in loadImageItems by
                        // setItemLoadImageListStatus, matching the index tag the viewer passes to
                        // getImage.
                        setItemLoadImageListStatus(strPath, ItemLoadImage.emLoadingStatus.isLoadfinish);
                        // att_path was set to the file id before the download, so this path points
                        // at the file the download just wrote.
                        currentImageUrl = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();

                        if (webView != null) {
                            webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentImageUrl), "text/html", "UTF-8", "about:blank");
                        }
                        //取得該筆附件資料並該筆，是否有還原原圖，有的話，在原圖提示訊息顯示。
                        if (originalText != null) {
                            if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                originalText.setVisibility(View.VISIBLE);
                            } else {
                                originalText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }
                    // On success strErrMsg is the async error text, normally empty, so this branch
                    // runs only for failures or default messages.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        showToast(strErrMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strPath, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                    break;
                case 10102: //進度結束
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    if (b.containsKey("AsyncTask")) {
                        strData = b.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strData);
                    }
                    intRate = 0;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK." + "mAppAsyncTaskCode=" + "");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK." + "intRate=" + intRate);

                    if (progressBar != null) {
                        // The bar is filled to 100 before it is hidden, so a later start message
                        // begins from the rate it carries.
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10103: //進度更新
                    intRate = 0;

                    // A missing rate key leaves the bar at 0.
                    if (b.containsKey("AsyncDialogRate")) {
                        intRate = b.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK." + "intRate=" + intRate);

                    if (progressBar != null) {
                        progressBar.setProgress(intRate);
                    }
                    break;
                case 10101: //進度開始
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    strData = "";

                    if (b.containsKey("AsyncTask")) {
                        strData = b.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strData);
                    }
                    intRate = 0;

                    if (b.containsKey("AsyncDialogRate")) {
                        intRate = b.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK." + "mAppAsyncTaskCode=" + strData);

                    // Only the rate is applied; the task code read above is used only for tracing.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(intRate);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads back the keys written by onSaveInstanceState, each only if present, so a partial
     * bundle leaves the field defaults in place.
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        // onSaveInstanceState always writes true for this key, so any restored bundle marks the
        // activity as recovering.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isRecovering = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isRecovering);
        }
        if (savedInstanceState.containsKey("BUNDLE_IS_Original_g")) {
            isOriginal = savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            requestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
            cameraImagePath = savedInstanceState.getString("BUNDLE_IMG_PATH");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            imagePaths = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }
        if (savedInstanceState.containsKey("BUNDLE_lstAttInfo")) {
            attList = ItemTraceNoteAtt.convStringToList(savedInstanceState.getString("BUNDLE_lstAttInfo"), "");
        }
    }

    /**
     * Updates the grid cell at the position given as text. strPath must parse as an integer within
     * loadImageItems, otherwise it throws. A cell whose thumbnail is already flagged "Y" is left
     * untouched.
     */
    private void setItemLoadImageListStatus(String strPath, ItemLoadImage.emLoadingStatus ems) {
        if (loadImageItems != null) {
            if (loadImageItems != null) {
                int index = Integer.valueOf(strPath);
                ItemTraceNoteAtt att = (ItemTraceNoteAtt) ((ItemLoadImage) loadImageItems.get(index)).getItemAtt();
                // On a finished download the large file is copied to the small folder, and the
                // item's path becomes its file id. The thumbnail view then shows the large
                // drawable.
                if (!att.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                    if (ems == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                        String strFileName = att.getFile_id();
                        imageFileUtility.copyBigPhotoToSmall(strFileName);
                        att.setApp_is_download_tb("Y");
                        att.setAtt_path(strFileName);
                        Drawable drawable = imageFileUtility.getBigDrawable(strFileName);
                        ((ItemLoadImage) loadImageItems.get(index)).getView().setImageDrawable(drawable);
                        ((ItemLoadImage) loadImageItems.get(index)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    }
                    ((ItemLoadImage) loadImageItems.get(index)).setLoadingStatus(ems);
                }
            }
        }
    }

    /**
     * Starts a download on the three-thread pool for each cell that is neither loading nor
     * finished. Each cell is marked loading first, so a second call skips cells already in flight.
     * Thumbnails are fetched from att_thumbnail with the saved login token.
     */
    public void runGetImageProcess() {
        failCount = 0;
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "start");

        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "lstItemLoadImage.size() = " + loadImageItems.size());
        for (int i = 0; i < loadImageItems.size(); i++) {
            if (((ItemLoadImage) loadImageItems.get(i)).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish) {
                if (((ItemLoadImage) loadImageItems.get(i)).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoading) {
                    ((ItemLoadImage) loadImageItems.get(i)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
                    int itemIndex = i;
                    // itemIndex is an effectively final copy of i, so each task captures its own
                    // position.
                    executor.submit(new Runnable() {
                        int failures = 0;
                        @Override
                        public void run() {
                            TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "當前線程：", Thread.currentThread().getName() + "");
                            // Every view change is posted to uiHandler, because the task runs on a
                            // pool thread.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Resources resources = context.getResources();
                                    Drawable drawable = resources.getDrawable(R.drawable.loadingimg);
                                    ((ItemLoadImage) loadImageItems.get(itemIndex)).getView().setImageDrawable(drawable);
                                }
                            });
                            try {
                                String strPostFix = ((ItemTraceNoteAtt) ((ItemLoadImage) loadImageItems.get(itemIndex)).getItemAtt()).getAtt_thumbnail();
                                String strFIleName = ((ItemTraceNoteAtt) ((ItemLoadImage) loadImageItems.get(itemIndex)).getItemAtt()).getFile_id();

                                // The thumbnail is written into the large-photo folder under the
                                // file id and then copied to the small folder. app_is_download
                                // stays "N", so opening the viewer still fetches att_url over this
                                // file.
                                String strFilePath = imageFileUtility.getBigPhotoPath() + "/" + strFIleName;
                                String strToken = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
                                TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".getImage", "url=" + strPostFix);
                                Map result = AppUtility.dataprocess.downloadImage(strPostFix, null, strToken, AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, strFilePath);
                                TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".Err", "ERRMSG=" + result.get("ERRMSG"));
                                // downloadImage reports success through an empty ERRMSG entry in
                                // its result map.
                                if (result.get("ERRMSG").equals("")) {
                                    Drawable drawable = (Drawable) result.get("IMAGE");
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + strFIleName);
                                    imageFileUtility.copyBigPhotoToSmall(strFIleName);

                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            ((ItemTraceNoteAtt) ((ItemLoadImage) loadImageItems.get(itemIndex)).getItemAtt()).setAtt_path(strFIleName);
                                            ImageView imageView = ((ItemLoadImage) loadImageItems.get(itemIndex)).getView();
                                            imageView.setImageDrawable(imageFileUtility.getSmallDrawable(strFIleName));
                                            boolean blnOriginal = imageFileUtility.isOriginalBigPhoto(strFIleName);
                                            TextView oText = (TextView) imageView.getTag(R.id.tag_image_view_original);
                                            if (oText != null) {
                                                if (blnOriginal) {
                                                    oText.setVisibility(View.VISIBLE);
                                                } else {
                                                    oText.setVisibility(View.GONE);
                                                }
                                            }

                                            ((ItemLoadImage) loadImageItems.get(itemIndex)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                        }
                                    });
                                } else {
                                    // failures belongs to this single task, so any value above
                                    // zero means this cell failed and gets the load-fail image and
                                    // status.
                                    failures = failures + 1;
                                }
                            } catch (Exception e) {
                                failures = failures + 1;
                                TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess：", "未知錯誤!");
                            }
                            if (failures > 0) {
                                failCount = failCount + 1;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Resources resources = context.getResources();
                                        Drawable drawable = resources.getDrawable(R.drawable.loadfail);
                                        ((ItemLoadImage) loadImageItems.get(itemIndex)).getView().setImageDrawable(drawable);
                                        ((ItemLoadImage) loadImageItems.get(itemIndex)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                                    }
                                });
                            }
                            if (failCount > 10) {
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

    /**
     * Looks up the views used by the rest of the screen. It must run before setListener and
     * initData, which dereference these fields.
     */
    private void setView() {
        finishButton = findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish);
        cancelButton = findViewById(R.id.attend_schedule_detail_sendmsg_btnCancel);
        addImageButton = findViewById(R.id.include_add_image_ivAddImg);
        countText = findViewById(R.id.attend_schedule_detail_sendmsg_tvReasonCount);
        reasonEdit = findViewById(R.id.attend_schedule_detail_sendmsg_edtReason);
        imageLayout = findViewById(R.id.attend_schedule_detail_sendmsg_ll_showImage);
        previewImage = findViewById(R.id.include_add_image_ivImageView01);
        attachLayout = findViewById(R.id.include_add_image_llAtt);
        attachListLayout = findViewById(R.id.include_add_image_llAttList);
    }

    private void setListener()
    {
        finishButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        addImageButton.setOnClickListener(clickListener);

        // The audit mode hides the photo area and uses two buttons; the supplement mode shows
        // photos and hides cancel.
        if (isCheck) {
            imageLayout.setVisibility(View.GONE);
            finishButton.setText(R.string.attend_schedule_detail_argee);
            cancelButton.setText(R.string.attend_schedule_detail_back);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            finishButton.setText(R.string.attend_add_btn_ok);
            cancelButton.setVisibility(View.GONE);
        }

        // Tells a long press apart from a tap. ACTION_DOWN stores the time, and any later event
        // (move, up, cancel) measures the elapsed time.
        addImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                         lastClickTime = System.currentTimeMillis();
                         break;
                    default:
                         long currentTime = System.currentTimeMillis();
                         long clickDuration = currentTime - lastClickTime;

                         // Example: a press released after 1,200 ms goes over the 1,000 ms limit,
                         // so the four-entry "original" menu opens. A 300 ms tap returns false,
                         // and the normal click listener then opens the plain menu. Move events
                         // after the limit try again, but the isShowing check in
                         // doPickPhotoAction_Original stops a second dialog.
                         if (clickDuration > 1000) {  //可以自定義長按的時長
                             if (canAttachFile) {
                                 doPickPhotoAction_Original();
                             } else {
                                 showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                             }
                             // Returning true consumes the event, so the click listener does not
                             // also fire for that release.
                             return true;
                         }
                         break;
                }
                return false;

            }
        });

    }

    /**
     * Offers camera (key 0) or album (key 1) when the album permission is enabled, and goes
     * straight to the camera otherwise. The answer comes back through pickHandler.
     */
    private void doPickPhotoAction() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction", "Start");

        if (isUserPermissionEnable(ItemPermission.PermissionKey.attendance_allow_from_album)) {
            String headerTitle = getResources().getString(R.string.image_new_Title);
            String jsonString = "[" +
                    "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}," +
                    "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}" +
                    "]";

            List<ItemListData> employeeList = ItemListData.convStringToList(jsonString);

            // A dialog is built only when none is showing, so repeated taps do not stack menus.
            if (pickDialog == null || !pickDialog.isShowing()) {
                DialogFactory factory = new DialogFactory();
                pickDialog = factory.createListDialogGravity(attend_schedule_detail_sendmsg.this, headerTitle, employeeList, pickHandler, false, true, Gravity.CENTER);
                pickDialog.show();
            }
        } else {
            doTakePhoto();
        }
    }

    /**
     * Builds the long-press menu, which adds the "original" variants (keys 2 and 3). Without album
     * permission only the camera keys 0 and 2 appear.
     */
    private void doPickPhotoAction_Original() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction_Original", "Start");

        String jsonString;
        boolean blnAllowAlbum = isUserPermissionEnable(ItemPermission.PermissionKey.attendance_allow_from_album);

        String headerTitle = getResources().getString(R.string.image_new_Title);
        if (blnAllowAlbum) {
            jsonString = "[" +
                    "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}," +
                    "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}," +
                    "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}," +
                    "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}" +
                    "]";
        } else {
            jsonString = "[" +
                    "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}," +
                    "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}" +
                    "]";
        }

        List<ItemListData> employeeList = ItemListData.convStringToList(jsonString);

        if (pickDialog == null || !pickDialog.isShowing()) {
            DialogFactory factory = new DialogFactory();
            pickDialog = factory.createListDialogGravity(attend_schedule_detail_sendmsg.this, headerTitle, employeeList, pickHandler, false, true, Gravity.CENTER);
            pickDialog.show();
        }
    }

    /**
     * Checks permissions before every capture. If any are missing it requests them with code 3023
     * and returns. onRequestPermissionsResult then calls this method again once everything is
     * granted. Otherwise it prepares cameraImagePath and calls launchCamera.
     */
    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        try {
            List<String> permissionsRequested = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsRequested.add(Manifest.permission.CAMERA);
            }

            // Write-storage permission is requested only on Android 9 and below. From Android 10
            // the photo goes through ScopedMediaProvider instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsRequested.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            if (!permissionsRequested.isEmpty()) {
                String[] permissionsRequestedArray = permissionsRequested.toArray(
                        new String[permissionsRequested.size()]);
                ActivityCompat.requestPermissions(this, permissionsRequestedArray, 3023);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later the camera writes to a media URI in CAMERA_DIR_PATH,
                // whose string form becomes cameraImagePath.
                cameraImagePath = new ScopedMediaProvider(this).getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
            } else {
                // Below Android 10 the folder must be obtainable, otherwise the IOException is
                // turned into the camera-fail toast.
                File destDir = FileUtility.getAlbumDir(cameraDirPath);
                if (destDir == null) {
                    throw new IOException(cameraDirPath + " Path fail!");
                }
                File file = new File(destDir, getPhotoFileName());
                cameraImagePath = file.getAbsolutePath();
            }

            // cameraImagePath is set before the launch, so onSaveInstanceState can keep it if the
            // activity is destroyed while the camera is open.
            launchCamera(cameraImagePath);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        } catch (IOException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        }
    }

    /**
     * The name comes from the current time to the second, plus ".jpg". Two captures within the
     * same second therefore get the same name.
     */
    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Places one attachment in the grid at 1-based position intAllAttCount, three cells per row.
     * It runs on the UI thread and adds the matching ItemLoadImage to loadImageItems, so callers
     * must add items in attList order.
     */
    private void addShowAttList(final ItemTraceNoteAtt Att, final int intAllAttCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addShowAttList");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intAllAttCount = " + intAllAttCount);
                LinearLayout.LayoutParams image_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // getLength converts these dp margins to pixels, 2 dp horizontally and 1 dp
                // vertically for the row.
                image_item.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));
                // Each cell has width MATCH_PARENT and weight 1 inside a horizontal row, so three
                // cells share the width equally, at the preview's height.
                LinearLayout.LayoutParams image_itemLLs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thumbnailHeight, 1);
                image_itemLLs.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));

                // Positions 1, 4, 7 and so on start a new row; the others fill a cell of the last
                // row. Example: count 5 gives (5 - 1) % 3 = 1, which is the second cell of the
                // second row.
                if ((intAllAttCount - 1) % 3 == 0) {
                    final LinearLayout ll = new LinearLayout(attend_schedule_detail_sendmsg.this);
                    ll.setGravity(Gravity.CENTER);
                    ll.setLayoutParams(image_item);
                    ll.setPadding(getLength(2), getLength(0), getLength(2), getLength(0));
                    attachListLayout.addView(ll);

                    View view = LayoutInflater.from(attend_schedule_detail_sendmsg.this).inflate(R.layout.schedule_note_img_item, null, false);
                    view.setLayoutParams(image_itemLLs);
                    ll.addView(view);
                    ImageView img = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgQueue);
                    originalText = (TextView) view.findViewById(R.id.schedule_note_img_item_tvOriginal);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    ItemLoadImage item = new ItemLoadImage();
                    item.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                    item.setItemAtt(Att);
                    item.setView(img);

                    // An empty path means the file is not local yet. The cell shows the loading
                    // image with status none, which runGetImageProcess picks up.
                    if (Att.getAtt_path().equalsIgnoreCase("")) {
                        img.setImageDrawable(getResources().getDrawable(R.drawable.loadingimg));
                        item.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                    } else {
                        //取得該筆附件資料並該筆，是否有還原原圖，有的話，在原圖提示訊息顯示。
                        img.setImageDrawable(imageFileUtility.getSmallDrawable(Att.getAtt_path()));
                        if (imageFileUtility.isOriginalBigPhoto(Att.getAtt_path())) {
                            originalText.setVisibility(View.VISIBLE);
                        } else {
                            originalText.setVisibility(View.GONE);
                        }
                        item.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    }

                    // The tag is the 0-based attList index that ImageViewListener uses to open the
                    // viewer on this item.
                    img.setTag(intAllAttCount - 1);
                    img.setOnClickListener(new ImageViewListener());

                    ImageView imgMessage = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgMessage);
                    if (!Att.getAtt_desc().equalsIgnoreCase("")) {
                        imgMessage.setVisibility(View.VISIBLE);
                    } else {
                        imgMessage.setVisibility(View.INVISIBLE);
                    }

                    loadImageItems.add(item);

                    // This pads the new row with hidden placeholder cells so later attachments can
                    // reuse them. For count 1, firstPadCell is 1, so cells 1 and 2 are added next to the
                    // real cell 0. For count 4, firstPadCell is also 1, giving the same three-cell row.
                    int firstPadCell = intAllAttCount % 3;
                    // The else branch below finds these cells with getChildAt((count - 1) % 3) on
                    // the last row and makes them visible. It does not set a click listener, so it
                    // relies on the ImageViewListener set here, and tag -1 stays until a real item
                    // fills the cell.
                    for (int i = firstPadCell; i < 3; i++) {
                        View v = LayoutInflater.from(attend_schedule_detail_sendmsg.this).inflate(R.layout.schedule_note_img_item, null, false);
                        v.setLayoutParams(image_itemLLs);
                        ImageView im = (ImageView) v.findViewById(R.id.schedule_note_img_item_imgQueue);
                        ll.addView(v);
                        im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        v.setVisibility(View.INVISIBLE);
                        im.setOnClickListener(new ImageViewListener());
                        im.setTag(-1);
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "llAttList.getChildCount() = " + attachListLayout.getChildCount());

                    // The last row is always the target, which holds only while cells are filled
                    // in order from position 1 upward.
                    final LinearLayout llInner = (LinearLayout) attachListLayout.getChildAt(attachListLayout.getChildCount() - 1);
                    final View view = llInner.getChildAt((intAllAttCount - 1) % 3);

                    view.setVisibility(View.VISIBLE);
                    ImageView img = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgQueue);
                    ImageView imgMessage = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgMessage);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    originalText = (TextView) view.findViewById(R.id.schedule_note_img_item_tvOriginal);
                    ItemLoadImage item = new ItemLoadImage();
                    item.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                    item.setItemAtt(Att);
                    item.setView(img);
                    if (Att.getAtt_path().equalsIgnoreCase("")) {
                        img.setImageDrawable(getResources().getDrawable(R.drawable.loadingimg));
                        item.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                    } else {
                        //取得該筆附件資料並該筆，是否有還原原圖，有的話，在原圖提示訊息顯示。
                        img.setImageDrawable(imageFileUtility.getSmallDrawable(Att.getAtt_path()));
                        item.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);

                        if (imageFileUtility.isOriginalBigPhoto(Att.getAtt_path())) {
                            originalText.setVisibility(View.VISIBLE);
                        } else {
                            originalText.setVisibility(View.GONE);
                        }
                    }
                    // The real index replaces the -1 placeholder tag, so clicks on this cell now
                    // open the right item.
                    img.setTag(intAllAttCount - 1);
                    loadImageItems.add(item);
                    if (!Att.getAtt_desc().equalsIgnoreCase("")) {
                        imgMessage.setVisibility(View.VISIBLE);
                    } else {
                        imgMessage.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

    }

    /**
     * Creates a new audit task for each submission and runs it on the UI thread; its result comes
     * back to asyncHandler.
     */
    private void submitAbnormalwork(final ItemAbnormalworkMsg item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                abnormalMsgTask = asyncTask.createGetAbnormalworkTask(true);
                abnormalMsgTask.execute(item);
            }
        });
    }

    /**
     * Sends the supplement record, whose photo list was filled from attList before the uploads
     * started.
     */
    private void submitAbnormalworkUser(final ItemAbnormalworkUserMsg item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                abnormalUserMsgTask = asyncTask.createGetAbnormalworkUserTask(true);
                abnormalUserMsgTask.execute(item);
            }
        });
    }

    /**
     * Starts a full-image download for the viewer with a rate progress dialog; imageHandler
     * receives the result. tag carries the attList index as text.
     */
    private void getImage(final String url, final String filePath, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = imageAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(url, filePath, tag);
            }
        });
    }

    /**
     * Uploads one pending attachment, or skips it. Items whose upload flag is "N" are sent from
     * their large-photo file with their file id and the screen's type. Any other flag advances
     * sendIndex and moves on at once.
     */
    private void sendAttachment(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (((ItemTraceNoteAtt) attList.get(index)).getApp_is_upload().equalsIgnoreCase("N")) {
                    AppUtility.setItemAppLog("附圖發送: "+attendDetail.getWork_id()+" | " + ((ItemTraceNoteAtt) attList.get(index)).getFile_id()+" | " + ((ItemTraceNoteAtt) attList.get(sendIndex)).getApp_imagesize(),"");
                    ImageFileUtility imageUtility = new ImageFileUtility(context, AppConfig.ImgActionType.img_Attend.name(), String.valueOf(attendDetail.getWork_id()));

                    String strFilePath = imageUtility.getBigPhotoPath() + "/" + ((ItemTraceNoteAtt) attList.get(index)).getAtt_path();

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFilePath = " + strFilePath);

                    // A missing large file stops the chain: loading closes and an error dialog
                    // appears, and sendIndex stays where it is.
                    if (ImageFileUtility.fileExists(strFilePath)) {
                        replyAttTask = asyncTask.createSendAbnormalReplyAttTask(false);
                        replyAttTask.execute(strFilePath, ((ItemTraceNoteAtt) attList.get(index)).getFile_id(), type);
                    } else {
                        closeLoading();
                        String dlgTitle = getResources().getString(R.string.dlg_ErrorTitle);
                        String dlgMsg = getResources().getString(R.string.schedule_note_msg_save_att_err);
                        alertHelper.showMessageDialog(dlgTitle, dlgMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    // Example: with server photos first, their flag is "Y", so this branch skips
                    // them, and the first "N" item is uploaded next.
                    sendIndex++;
                    sendNextAttachment(false);
                }
            }
        });
    }

    /**
     * Drives the upload chain on the UI thread. With isInit true it also shows the loading dialog,
     * which happens only on the first call from the finish button. Once sendIndex reaches the end,
     * or attList is null, it submits the record.
     */
    private void sendNextAttachment(boolean isInit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInit) {
                    showLoading(attend_schedule_detail_sendmsg.this, LoadingMessage.msgProcessWaiting, false, null);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intSendAttIndex = " + sendIndex);
                // Example: attList holds one "Y" item and two "N" items. Index 0 is skipped,
                // indexes 1 and 2 are uploaded, and index 3 then equals the size, so the record is
                // submitted.
                if (attList == null || sendIndex >= attList.size()) {

                    submitAbnormalworkUser(abnormalUserMsg);
                } else {
                    nowStatus = NowAttendStatus.sendPic;
                    sendAttachment(sendIndex);
                }
            }
        });
    }

    /**
     * Used for upload failures. The positive button retries through sendNextAttachment, the
     * negative one only closes the dialog. The dialog cannot be cancelled by back or outside
     * touch. An empty okMsg falls back to the standard confirm label.
     */
    public void showConfirmDialog(final String title, final String msg, final String okMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setPositiveButton(okMsg.equalsIgnoreCase("") ? getResources().getString(R.string.btnSure) : okMsg,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        dialog.cancel();
                        sendNextAttachment(false);
                    }
                });
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.btnCancel), null);
                builder.show();
            }
        });
    }

    /**
     * Opens a full-screen viewer for the tapped attachment. It supports previous and next
     * navigation, saving to storage and deletion. The WebView's tag holds the current attList
     * index as the state shared by these buttons.
     */
    public class ImageViewListener implements View.OnClickListener {
        public ImageViewListener() {
        }

        @Override
        public void onClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ImageViewListener.onClick");

            // Clicks rejected by isClickOverCheckTime only leave a trace, so rapid taps do not
            // open several viewers.
            if (isClickOverCheckTime(new Date().getTime(), v.getId())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ImageViewListener.onClick.show");

                if (!isExistWebViewCore()) {
                    alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
                    return;
                }

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // The view's tag must be a valid attList index. Placeholder cells carry -1 but are
                // invisible, so they do not receive taps.
                currentAtt = (ItemTraceNoteAtt) attList.get(Integer.valueOf(v.getTag().toString()));
                webView = (WebView) layout.findViewById(R.id.schedule_note_imageview_wvImage);
                webView.clearCache(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                // File access is enabled because the HTML from AppUtility.getHtml is built around
                // a local large-photo path.
                webView.getSettings().setAllowFileAccess(true);
                //RWD比例縮放
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");
                webView.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                webView.setTag(v.getTag().toString());

                // An item already downloaded renders its local file at once. Otherwise the viewer
                // shows a blank page, points att_path at the file id and starts getImage;
                // imageHandler then renders the image when it arrives.
                if (currentAtt.getApp_is_download().equalsIgnoreCase("Y")) {
                    currentImageUrl = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();

                    webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentImageUrl), "text/html", "UTF-8", "about:blank");
                    //取得該筆附件資料並該筆，是否有還原原圖，有的話，在原圖提示訊息顯示。
                    if (originalText != null) {
                        if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                            originalText.setVisibility(View.VISIBLE);
                        } else {
                            originalText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    currentImageUrl = "";
                    webView.loadUrl("about:blank");

                    String strFilePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getFile_id();

                    if (originalText != null) {
                        originalText.setVisibility(View.GONE);
                    }
                    // att_path is set before the download, because imageHandler builds the
                    // displayed path from it once the file is written.
                    currentAtt.setAtt_path(currentAtt.getFile_id());
                    getImage(currentAtt.getAtt_url(), strFilePath, webView.getTag().toString());
                }

                remarkEdit = (EditText) layout.findViewById(R.id.schedule_note_imageview_edtRemark);
                remarkEdit.setText(currentAtt.getAtt_desc());
                // The remark field is hidden, yet its text is still written back to att_desc on
                // exit and navigation. Since it starts with the current att_desc, that value is
                // kept.
                remarkEdit.setVisibility(View.GONE);

                ImageButton ibExit = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibExit);
                ibExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftInputWindow(context, v);
                        // The grid is rebuilt on exit so that deletions and remark indicators show
                        // up in the list.
                        currentAtt.setAtt_desc(remarkEdit.getText().toString());
                        showAttList();
                        imageDialog.dismiss();
                    }
                });

                ImageButton ibDownLoad = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
                ibDownLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftInputWindow(context, v);

                        savePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                        saveImageToSDCard(context, savePath);
                    }
                });

                ImageView ivPre = (ImageView) layout.findViewById(R.id.schedule_note_imageview_ivPre);
                ImageView ivNext = (ImageView) layout.findViewById(R.id.schedule_note_imageview_ivNext);

                // Arrows at either end are hidden at the start. Example: the first of three items
                // hides previous, the last hides next.
                int intPost = Integer.valueOf(webView.getTag().toString());

                if (intPost <= 0) {
                    ivPre.setVisibility(View.INVISIBLE);
                }

                if (intPost >= attList.size() - 1) {
                    ivNext.setVisibility(View.INVISIBLE);
                }

                ivPre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivNext.setVisibility(View.VISIBLE);
                        currentAtt.setAtt_desc(remarkEdit.getText().toString());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "wvImage.pre", webView.getTag().toString());
                        int intPost = Integer.valueOf(webView.getTag().toString());
                        String strPostFix;
                        // It moves back one item and loads it the same way as the initial open,
                        // fetching it through getImage if it is not downloaded yet. Reaching index
                        // 0 hides the previous arrow.
                        if (intPost > 0) {
                            intPost = intPost - 1;
                            if (intPost <= 0) {
                                ivPre.setVisibility(View.GONE);
                            }
                            currentAtt = (ItemTraceNoteAtt) attList.get(intPost);
                            webView.setTag(intPost);
                            if (currentAtt.getApp_is_download().equalsIgnoreCase("Y")) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path());

                                currentImageUrl = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();

                                webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentImageUrl), "text/html", "UTF-8", "about:blank");
                                //取得該筆附件資料並該筆，是否有還原原圖，有的話，在原圖提示訊息顯示。
                                if (originalText != null) {
                                    if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                        originalText.setVisibility(View.VISIBLE);
                                    } else {
                                        originalText.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                currentImageUrl = "";
                                webView.loadUrl("about:blank");

                                strPostFix = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getFile_id();

                                if (originalText != null) {
                                    originalText.setVisibility(View.GONE);
                                }
                                currentAtt.setAtt_path(currentAtt.getFile_id());
                                getImage(currentAtt.getAtt_url(), strPostFix, webView.getTag().toString());
                            }
                        }
                    }
                });

                ivNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivPre.setVisibility(View.VISIBLE);
                        currentAtt.setAtt_desc(remarkEdit.getText().toString());
                        int intPost = Integer.valueOf(webView.getTag().toString());

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ivNext.intPost", webView.getTag().toString());

                        // It moves forward one item, mirroring the previous button, and hides the
                        // next arrow on the last index.
                        if (intPost < attList.size() - 1) {
                            String strPostFix;
                            intPost = intPost + 1;

                            if (intPost >= attList.size() - 1) {
                                ivNext.setVisibility(View.GONE);
                            }
                            currentAtt = (ItemTraceNoteAtt) attList.get(intPost);
                            webView.setTag(intPost);

                            if (currentAtt.getApp_is_download().equalsIgnoreCase("Y")) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path());

                                currentImageUrl = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();

                                webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentImageUrl), "text/html", "UTF-8", "about:blank");
                                //取得該筆附件資料並該筆，是否有還原原圖，有的話，在原圖提示訊息顯示。
                                if (originalText != null) {
                                    if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                        originalText.setVisibility(View.VISIBLE);
                                    } else {
                                        originalText.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                currentImageUrl = "";
                                webView.loadUrl("about:blank");

                                strPostFix = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getFile_id();
                                if (originalText != null) {
                                    originalText.setVisibility(View.GONE);
                                }
                                currentAtt.setAtt_path(currentAtt.getFile_id());
                                getImage(currentAtt.getAtt_url(), strPostFix, webView.getTag().toString());
                            }
                        }
                    }
                });
                ImageView ivDelete = (ImageView) layout.findViewById(R.id.schedule_note_imageview_ivDelete);
                ivDelete.setVisibility(View.VISIBLE);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item from attList only. The grid and loadImageItems are
                        // rebuilt when the viewer is closed with exit, and no files are deleted
                        // here.
                        int intCurrent = Integer.valueOf(webView.getTag().toString());
                        String strMsg;
                        boolean blnSuccess = attList.remove(attList.get(intCurrent));
                        if (blnSuccess) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.remove.blnSuccess", String.valueOf(blnSuccess));
                            if (attList.size() == 0) {
                                strMsg = context.getResources().getString(R.string.schedule_note_imageview_msg_delimage_clear);
                                attList.clear();
                                showAttList();
                                imageDialog.dismiss();
                            } else {
                                strMsg = context.getResources().getString(R.string.schedule_note_imageview_msg_delimage, String.valueOf(attList.size()));
                                // Deleting the last item moves the view back one. Example: with
                                // three items, deleting index 2 leaves two, and index 1 is shown
                                // with next hidden. Deleting index 1 instead shows the former
                                // index 2 at index 1.
                                if (intCurrent > attList.size() - 1) {
                                    intCurrent = intCurrent - 1;
                                }
                                currentAtt = (ItemTraceNoteAtt) attList.get(intCurrent);

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.getBIGPHOTO_PathName", imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path());
                                savePath = imageFileUtility.getBigPhotoPath() + "/" + currentAtt.getAtt_path();
                                webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(savePath),"text/html", "UTF-8", "about:blank");

                                webView.setTag(intCurrent);
                                remarkEdit.setText(currentAtt.getAtt_desc());
                                //取得該筆附件資料並該筆，是否有還原原圖，有的話，在原圖提示訊息顯示。
                                if (imageFileUtility.isOriginalBigPhoto(currentAtt.getAtt_path())) {
                                    originalText.setVisibility(View.VISIBLE);
                                } else {
                                    originalText.setVisibility(View.GONE);
                                }
                                // A single remaining item hides both arrows. Otherwise the arrows
                                // are adjusted only at either end.
                                if (attList.size() == 1) {
                                    ivPre.setVisibility(View.INVISIBLE);
                                    ivNext.setVisibility(View.INVISIBLE);
                                } else {
                                    if (intCurrent == 0) {
                                        ivPre.setVisibility(View.INVISIBLE);
                                        ivNext.setVisibility(View.VISIBLE);
                                    } else if (intCurrent == attList.size() - 1) {
                                        ivPre.setVisibility(View.VISIBLE);
                                        ivNext.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } else {
                            strMsg = context.getResources().getString(R.string.schedule_note_imageview_msg_delimage_fail);
                        }
                        showToast(strMsg, Gravity.BOTTOM);
                    }
                });

                // A full-screen device theme is used, and the prepared layout is attached after
                // show() through the base class helper.
                imageDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault).create();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                getWindowManager().getDefaultDisplay();
                lp.copyFrom(imageDialog.getWindow().getAttributes());

                // Only the exit button closes the viewer, because neither back nor an outside
                // touch cancels it.
                imageDialog.setCancelable(false);
                imageDialog.setCanceledOnTouchOutside(false);
                imageDialog.show();
                imageDialog.getWindow().setAttributes(lp);

                ((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, layout, lp);

            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ImageViewListener.onClick.doubleClick");
            }
        }
    }


    /**
     * Rebuilds the whole grid from attList. It clears the views and loadImageItems first, so
     * positions restart at 1 and stay aligned with the list indexes.
     */
    private void showAttList() {

        attachListLayout.removeAllViews();
        loadImageItems.clear();
        int intAllAttCount = 0;
        if (attList != null && attList.size() > 0) {
            int intCount = 0;
            for (int i = 0; i < attList.size(); i++) {
                intAllAttCount = intAllAttCount + 1;
                ItemTraceNoteAtt Att = (ItemTraceNoteAtt) attList.get(i);
                intCount = intCount + 1;

                addShowAttList(Att, intAllAttCount);
            }
        }
    }

    /**
     * Converts dp to pixels with the display density, truncating the result. Example: at density
     * 2.75, 1 dp gives 2 px and 2 dp gives 5 px.
     */
    private int getLength(int in) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (in * metrics.density); // 將 dp 進行轉換
    }

    /**
     * On success it returns the -2 result code with the original launch intent; a plain back
     * finishes without setting a result.
     */
    public void goBack(boolean isFinish) {
        if (isFinish) {
            setResult(-2, launchIntent);
        }
        finish();
    }

    /**
     * Only RESULT_OK results with codes 3023 or 3021 start runGetPhotoItem; every result is still
     * passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.requestCode="
                    + Integer.toString(requestCode));
            if (requestCode == 3023 || requestCode == 3021) {
                runGetPhotoItem(requestCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Validates one image and stores it as a new pending attachment. It checks the format,
     * duplicates and the 50-item limit, then writes the large and small copies and appends the
     * item. It returns an empty string on success and an error text otherwise. It runs on the
     * photo background threads, and the grid update is posted by addShowAttList.
     */
    private String addImage(String strImagePath) {
        String strResultMsg;
        String strFileId;
        String strFileName;
        String strFileExt;
        String strDestinationBIGPath;
        String strDestinationSMLPath;
        float fltImgSize = 0;

        if (imageFileUtility == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            return context.getResources().getString(R.string.err_System_default) + "(im)";
        }

        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            return context.getResources().getString(R.string.err_System_default) + "(path)";
        }

        // Content URIs are kept as they are; plain paths become file URIs so the media-scan
        // broadcast can point at them.
        boolean blnIsContent = MediaUtilsDependence.isNonNullContentUri(strImagePath);

        Uri uri = blnIsContent ? Uri.parse(strImagePath) : Uri.fromFile(new File(strImagePath));

        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

        if (isEmptyString(strResultMsg = "")) {
            if (blnIsContent) {
                // For content URIs the type comes from the MIME type, read only on Android 10 and
                // later. On older releases the empty type goes to the whitelist check, and
                // strFileExt stays empty.
                String mimeType = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mimeType = new ScopedMediaProvider(this).getMimeType(uri);
                }
                strFileExt = "";
                if (MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    strResultMsg = "";
                } else {
                    strResultMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
            } else {
                // For plain paths the whole upper-cased path goes to isWhiteListedExtension, and
                // the text after the last dot becomes the extension. Example: "/x/photo.jpg" gives
                // "JPG", so the file is stored as "<uuid>.JPG". A path without a dot after the
                // first character is rejected.
                strFileExt = strImagePath.toUpperCase();
                int iIndexOf = strFileExt.lastIndexOf(".");
                if (iIndexOf > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileExt)) {
                        strFileExt = strFileExt.substring(iIndexOf + 1);
                        strResultMsg = "";
                    } else {
                        strResultMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    strResultMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
            }
        } else {
            strFileExt = "";
        }
        //檢核上傳的檔名是否有重覆
        if (isEmptyString(strResultMsg)) {
            // A picked path that matches an existing item's source path, ignoring case, is
            // rejected as a repeat. The running size total computed here is replaced later by the
            // new file's length.
            if (attList != null) {
                for (int i = 0; i < attList.size(); i++) {
                    String strCompareByName = ((ItemTraceNoteAtt) attList.get(i)).getApp_sourcepath() == null ? "" : ((ItemTraceNoteAtt) attList.get(i)).getApp_sourcepath();
                    if (strCompareByName.equalsIgnoreCase(strImagePath)) {
                        strResultMsg = getResources().getString(R.string.schedule_note_photo_err_file_repeat);
                        break;
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileSize", String.valueOf(((ItemTraceNoteAtt) attList.get(i)).getApp_imagesize()));
                        fltImgSize = fltImgSize + ((ItemTraceNoteAtt) attList.get(i)).getApp_imagesize();
                    }
                }
            } else {
                attList = new ArrayList();
            }
        }
        // A random UUID serves as both the file id and the base of the stored name, so the large
        // and small copies share the same name in different folders.
        strFileId = UUID.randomUUID().toString();
        strFileName = strFileId + "." + strFileExt;
        strDestinationBIGPath = imageFileUtility.getBigPhotoPath() + "/" + strFileName;
        strDestinationSMLPath = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strAttFileName", strFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strDestinationBIGPath", strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strDestinationSMLPath", strDestinationSMLPath);
        if (isEmptyString(strResultMsg)) {
            try {
                //製作出該附件的大圖（1080X1080）和小圖
                AppUtility.dataprocess.resizeImage(context, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isOriginal);
                File destFile = new File(strDestinationBIGPath);

                // The size recorded on the item is the byte length of the large copy. The small
                // copy is made from that large file, not from the source, at 180 by 320.
                fltImgSize = (float) (destFile.length());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.縮檔處理", String.valueOf(destFile.length()));
                AppUtility.dataprocess.resizeImage(context, destFile.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                strResultMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }
        if (isEmptyString(strResultMsg)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.lstAttInfo1.size() = " + attList.size());
            // The limit is checked after the files are written, so a rejected 51st photo has its
            // two new files deleted. Example: with 50 items already present, the next one returns
            // the count-limit message.
            if (attList.size() >= 50) {
                strResultMsg = getResources().getString(R.string.schedule_note_photo_err_file_count_outlimit, String.valueOf(50));
                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.lstAttInfo2.size() = " + attList.size());
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.MaxAllImageCount = " + 50);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strAttFileName", strFileName);

        if (isEmptyString(strResultMsg)) {
            currentAtt = null;
            currentAtt = new ItemTraceNoteAtt();
            currentAtt.setFile_id(strFileId);
            currentAtt.setAtt_path(strFileName);
            currentAtt.setApp_imagesize(fltImgSize);
            currentAtt.setAtt_desc("");
            currentAtt.setAtt_url("");
            currentAtt.setApp_sourcepath(strImagePath);
            currentAtt.setApp_is_download("Y");
            currentAtt.setApp_is_upload("N");    //待發送到Server端
            // The order value is the last item's value plus one, or 0 for the first. Example: if
            // the last item has 4, the new one gets 5.
            int currentAtt_app_orderby = 0;
            if (attList.size() > 0) {
                currentAtt_app_orderby = ((ItemTraceNoteAtt) attList.get(attList.size() - 1)).getApp_orderby();
                currentAtt_app_orderby = currentAtt_app_orderby + 1;
            }
            currentAtt.setApp_orderby(currentAtt_app_orderby);
            // The 1-based position passed to addShowAttList is the new list size, which keeps the
            // grid in step with attList.
            attList.add(currentAtt);
            addShowAttList(currentAtt, attList.size());
        }
        return strResultMsg;
    }

    /**
     * Called at the end of initData, so the recovery state only affects the setup that runs before
     * it.
     */
    private void clearSystemReleaseCache() {
        isRecovering = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Opens the multi-select picker with a limit of 50. Picked URIs come back through
     * onActivityResult and runGetPhotoItem; a missing picker activity shows the select-fail toast.
     */
    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.Start");
        try {
            PickMediaPickerCore pickMedia = new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.MULTIPLE, 50);
            pickMedia.launchPicker();

            showToast(context.getResources().getString(R.string.msg_long_press_to_multiselect), Gravity.BOTTOM);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.ActivityNotFoundException="
                    + e.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    /**
     * Saves what is needed to finish a camera or picker round trip after the process is killed.
     * attList is written as a string so the grid can be rebuilt without reading the photo extras
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");

        super.onSaveInstanceState(savedInstanceState);

        // Always written as true; getCacheData uses it to detect that this is a restored instance.
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
        savedInstanceState.putBoolean("BUNDLE_IS_Original_g", isOriginal);
        savedInstanceState.putInt("BUNDLE_IMG_REQUEST_CODE", requestCode);
        if (cameraImagePath != null) {
            savedInstanceState.putString("BUNDLE_IMG_PATH", cameraImagePath);
        }
        if (imagePaths != null) {
            savedInstanceState.putStringArray("BUNDLE_IMG_PATH_ARRAY", imagePaths);
        }
        if (attList != null) {
            savedInstanceState.putString("BUNDLE_lstAttInfo", ItemTraceNoteAtt.convListToString(attList));
        }
    }

    /**
     * Clicks pass through isClickOverCheckTime first. The finish and cancel buttons validate the
     * comment text before submitting, and an empty text only shows a toast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (isClickOverCheckTime(new Date().getTime(), v.getId())) {
                switch (v.getId()) {
                    case R.id.include_add_image_ivAddImg:
                        if (canAttachFile) {
                            // A plain tap always starts non-original, so the camera-only path of
                            // doPickPhotoAction does not inherit a previous long-press choice.
                            isOriginal = false;
                            doPickPhotoAction();
                        } else {

                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                        break;
                    case R.id.include_head_bar_rlLeft://左上返回鍵
                        goBack(false);
                        break;
                    case R.id.attend_schedule_detail_sendmsg_btnFinish:
                        if (isCheck) {
                            abnormalMsg.setWork_id(workId);
                            // Finish in audit mode sends status 2; the cancel button below sends
                            // status 1 with the same fields.
                            abnormalMsg.setAudit_status(2);
                            abnormalMsg.setType(type);
                            abnormalMsg.setAudit_comment(reasonEdit.getText().toString());
                            String strMsg = "";

                            if(abnormalMsg.getAudit_comment() == null || abnormalMsg.getAudit_comment().length() == 0) {
                                strMsg += getResources().getString(R.string.schedule_note_msg_content_nodata);
                            }

                            if("".equals(strMsg)) {
                                submitAbnormalwork(abnormalMsg);
                            }
                            else {
                                showToast(strMsg, Gravity.CENTER);
                            }
                        } else {
                            //補登
                            //1.先上傳照片
                            sendIndex = 0;
                            // The photo list sent with the record is built from every attList file
                            // id before any upload, covering server photos as well as new ones.
                            List<ItemAttendAddPhoto> lstItemAttendAddPhoto;
                            lstItemAttendAddPhoto = new ArrayList<>();
                            if (attList != null) {
                                ItemAttendAddPhoto itemAttendAddPhoto;
                                for (ItemTraceNoteAtt item:(List<ItemTraceNoteAtt>) attList) {
                                    itemAttendAddPhoto = new ItemAttendAddPhoto();
                                    itemAttendAddPhoto.setFile_id(item.getFile_id());
                                    lstItemAttendAddPhoto.add(itemAttendAddPhoto);
                                }
                            }
                            abnormalUserMsg.setWork_id(workId);
                            abnormalUserMsg.setType(type);
                            abnormalUserMsg.setDesc(reasonEdit.getText().toString());
                            abnormalUserMsg.setLstItemAttendAddPhotoList(lstItemAttendAddPhoto);

                            String strMsg = "";

                            if(abnormalUserMsg.getDesc() == null || abnormalUserMsg.getDesc().length() == 0) {
                                strMsg += getResources().getString(R.string.schedule_note_msg_content_nodata);
                            }

                            if("".equals(strMsg)) {
                                // With attachments, the upload chain runs first and submits the
                                // record at its end; without attachments, the record is sent at
                                // once.
                                if (attList != null && attList.size() > 0) {
                                    //傳送附圖
                                    sendNextAttachment(true);
                                } else {
                                   submitAbnormalworkUser(abnormalUserMsg);
                               }
                            }
                            else {
                                showToast(strMsg, Gravity.CENTER);
                            }
                        }
                        break;
                    case R.id.attend_schedule_detail_sendmsg_btnCancel:
                        abnormalMsg.setWork_id(workId);
                        abnormalMsg.setAudit_status(1);
                        abnormalMsg.setType(type);
                        abnormalMsg.setAudit_comment(reasonEdit.getText().toString());
                        String strMsg = "";

                        if(abnormalMsg.getAudit_comment() == null || abnormalMsg.getAudit_comment().length() == 0) {
                            strMsg += getResources().getString(R.string.schedule_note_msg_content_nodata);
                        }

                        if("".equals(strMsg)) {
                            submitAbnormalwork(abnormalMsg);
                        }
                        else {
                            showToast(strMsg, Gravity.CENTER);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Handles the results of the camera request (3023) and the save-photo request (7000). Denied
     * permissions are joined with AppConfig.strDOT for the explanation dialog, and a grant retries
     * the original action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3023: { //拍照權限
                String strDeniedPermission = "";
                boolean neverAsk = false;
                // The permissions and grantResults arrays are parallel. neverAsk becomes true when
                // the system would not show a rationale for any permission in the result.
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                strDeniedPermission += (strDeniedPermission.equalsIgnoreCase("") ?
                                        "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                strDeniedPermission += (strDeniedPermission.equalsIgnoreCase("") ?
                                        "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        }

                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))) {
                            neverAsk = true;
                        }
                    }
                }
                // An empty result array is treated as a full denial with neverAsk set. Example: on
                // Android 9 both camera and storage are listed; on later releases only camera is.
                if (permissions != null && permissions.length == 0) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        strDeniedPermission = Manifest.permission.CAMERA + AppConfig.strDOT
                                + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    } else {
                        strDeniedPermission = Manifest.permission.CAMERA;
                    }
                    neverAsk = true;
                }
                // Example: camera granted but storage denied on Android 9 leaves only the storage
                // permission in the list, so the dialog opens instead of the camera.
                if (strDeniedPermission.equalsIgnoreCase("")) {
                    //設置成功
                    doTakePhoto();
                } else {
                    alertHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), strDeniedPermission, false, neverAsk);
                }
                break;
            }
            // The save request checks only write-storage, and a grant retries the save with the
            // stored savePath.
            case 7000: { //儲存圖片權限
                String strDeniedPermission = "";
                boolean neverAsk = false;
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                strDeniedPermission += (strDeniedPermission.equalsIgnoreCase("") ? "" :
                                        AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))) {
                            neverAsk = true;
                        }
                    }
                }
                // As in the camera case, an empty array counts as a denial that should not be
                // asked again.
                if (permissions != null && permissions.length == 0) {
                    strDeniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    neverAsk = true;
                }
                if (strDeniedPermission.equalsIgnoreCase("")) {
                    //設置成功
                    saveImageToSDCard(context, savePath);
                } else {
                    alertHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strDeniedPermission, false, neverAsk);

                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Shows a one-button message dialog. The button handler is empty because the dialog closes on
     * its own, and an outside touch does not dismiss it.
     */
    @Override
    public void showOther(String strTitle,String strMsg)
    {
        new AlertDialog.Builder(context)//context
                .setTitle(strTitle)//“消息”
                .setMessage(strMsg)//内容
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

}
