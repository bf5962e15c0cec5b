/*
 * Builds the screen where a user writes a report or message for one job: text, an optional
 * processing status, a location or PI point, thumbnail images and file or video attachments.
 * onCreate restores saved state, then initItem reads permissions and launch extras, setView and
 * setListener prepare the layout, and initData fills the note according to nowNoteType. Images
 * pass through addImage on a worker thread, which writes a resized big copy and a thumbnail into
 * the cache and appends to lstAttInfo; files are copied into an attachment cache and kept in
 * lstItemAppFile. Sending either saves the note locally through saveTraceNote or, for an online
 * JobMsg, uploads queued images and then files one at a time, each server reply in handler
 * advancing the queue until the message itself is posted. onSaveInstanceState and getCacheData
 * carry the draft and any pending photo result across activity recreation.
 */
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
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dialog.FileTransferViewManager;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import java.io.File;
import java.util.Date;
import java.util.UUID;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.text.SimpleDateFormat;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import java.util.Locale;
import org.json.JSONException;
import app.filecopy.FileCopy;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;
import android.graphics.Bitmap;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.zallalio.servicejdc.app.info.item.ItemAppJobMsg;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import java.io.IOException;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * Activity built on AppBaseActivity, whose inherited helpers (showLoading, closeLoading,
 * getMapLocation, isUserPermissionEnable, getUserPermissionValue, isClickOverCheckTime,
 * reLoginBack and others) it calls throughout; the fields below are shared by the UI thread, the
 * photo and file worker threads and the async-task handler.
 */
public class schedule_note extends AppBaseActivity {

    /**
     * 類別描述：目前的傳送動作狀態
     */
    public enum NowActionStatus {
        /**
         * Records which step of the online send is waiting on the server; the handler resets it to
         * none on every reply and reads it afterwards, so anything other than none means a
         * re-login was started and case 10002 will resume the step by calling sendJobMsg_online.
         */
        sendImage,
        sendFile,
        sendNote,
        none
    }

    /**
     * Public bundle key names; onSaveInstanceState and getCacheData write and read the same texts
     * as literals, while initItem reads some launch extras under other spellings such as
     * BUNDLE_JobSn.
     */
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
    //要儲存的相片路徑
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    //提示訊息用
    private AlertDialogHelper alertDialogHelper;
    /**Dialogs*/
    private Dialog alertdig;
    /**
     * Async-task factory built in onCreate with handler as its callback, so every upload and
     * message-post reply arrives in handler on the main looper.
     */
    private AppAsyncTask appAsyncTask;
    private AppMain appMain;
    /**
     * Copied from the BUNDLE_HaveForm extra; shows the step area in setView and is passed to
     * saveTraceNote with jarJob_forms.
     */
    private boolean blnHaveForm;
    private Button btnSend;
    private Bundle bundle;
    private Dialog dialog;
    private EditText edtContent;
    private EditText edtProcStatus;
    //檔案註記
    private EditText edtRemark;
    private HorizontalScrollView hsvFavorite;
    /**拾取檔案*/
    //照相請求代碼(判斷呼叫哪個程式)
    private int iGetPhotoItemRequestCode;
    //Utility
    // get photo item BEGIN //
    //圖片工具
    private ImageFileUtility imageFileUtility;
    /**
     * Second file helper rooted at the img_schedule action type; it holds non-image attachments
     * under their file id, while imageFileUtility (img_Cache) holds the big and small image
     * copies.
     */
    private ImageFileUtility imageFileUtility_attachfile;
    /**
     * Launch intent kept so goRefresh and goBackByMsg can hand it back with setResult.
     */
    private Intent intent;
    //工作單內容 物件
    private ItemTraceNote itemTraceNote;
    //工作單附加檔案 1筆
    private ItemTraceNoteAtt itemTraceNoteAtt;
    private ImageView ivAddImg;
    private ImageView ivAid;
    private ImageView ivContentMust;
    private ImageView ivFavorite;
    private ImageView ivImageView01;
    private ImageView ivLocation;
    /**
     * Form list parsed from BUNDLE_JobFormID in initItem; set to null when that extra is an empty
     * string and passed to saveTraceNote on a local save.
     */
    private JSONArray jarJob_forms;
    private LinearLayout llAtt;
    private LinearLayout llAttList;
    private LinearLayout llAttach;
    private LinearLayout llFavorite;
    // 常用字容器
    private LinearLayout llFavorite_container;
    //定位模組包裝
    private LinearLayout llLocation;
    // 位置
    private LinearLayout llLocation_container;
    //工作單附加檔案 多筆
    private List<ItemTraceNoteAtt> lstAttInfo;
    /**
     * Files still to upload during an online send; sendJobMsg_online always sends element 0 and
     * the 14501 reply removes it once the server confirms.
     */
    private List<ItemAppFile> lstWaitSend_file;
    /**
     * Images still to upload during an online send; handled like lstWaitSend_file, and drained
     * before any file is sent.
     */
    private List<ItemTraceNoteAtt> lstWaitSend_img;
    //this Activity
    private Context mContext;
    private DeviceInfoUtility mDeviceInfoUtility;
    /**
     * Builds and updates the per-file rows inside llAttach; its listener, set in setListener, adds
     * each created row to the layout.
     */
    private FileTransferViewManager mFileViewObject;
    /**
     * PI point parsed from BUNDLE_PILOC; when present the note is a PI report, the map block is
     * hidden and isLocationSetting checks this object instead of coordinates.
     */
    private ItemJobPiLoc mItemJobPiLoc;
    /**
     * Progress dialog keyed by the tag File_Save_to_SDCard that handler_SaveFile opens, advances
     * and closes while an attachment is copied; every use checks it for null first.
     */
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private RelativeLayout rlPiLoc;
    // 狀態區
    private RelativeLayout rlProcStatus;
    // 狀態區
    private RelativeLayout rlStatus;
    private RelativeLayout rlStep;
    /**
     * Time the current location was taken; onActivityResult copies sTempTime into it when the map
     * returns, and sendData_default compares it with the send time.
     */
    private String sDTGetPoint;
    //gps
    private String sTempTime;
    /**
     * Task that posts the final message in an online send; its reply arrives as message 10403.
     */
    private AppAsyncTask.SendJobMsgByManagerTask sendJobMsgByManagerTask;
    /**
     * Upload task reused for both images (reply 10043) and files (reply 14501); the
     * AppAsyncTaskCode passed at creation selects which.
     */
    private AppAsyncTask.ProcSentAttFileTask sentJobReportAttTask;
    private String strFormID;
    private String strImageErrMsg;
    /**
     * Job serial number from the BUNDLE_JobSn extra or the saved state; it scopes the cache
     * folders, the note cache cleanup and the job-existence checks.
     */
    private String strJobSn;
    /**
     * Reply type from the launch extras; the value F selects the finish title, status text and the
     * close-photo permission, and every other value, including the empty default, takes the
     * progress branch.
     */
    private String strReply_Type;
    /**
     * Thread to get a camera captured or album selected image.
     */
    private Thread thead_GetPhotoItem;
    private TextView tvAlertNotice;
    private TextView tvContentCount;
    private TextView tvContentTitle;
    private TextView tvFavoriteIsEmpty;
    //定位經緯度
    private TextView tvLatLng;
    //定位位置
    private TextView tvLocation;
    //原始圖之字樣
    private TextView tvOriginal;
    private TextView tvPiLoc;
    private TextView tvStatus;
    /**
     * Besides logging, this class name is the key under which appMain caches the draft, so
     * saveCacheWhenSystemRelease, getCacheData and clearSystemReleaseCache must use the same
     * value.
     */
    private String TAG = schedule_note.class.getSimpleName();
    //定位資訊
    private ItemMap itemMap = null;
    /**
     * Content phrases shown as quick-insert buttons; reloaded by setAidFavoriteData whenever the
     * aid screen reports a change.
     */
    private List<ItemAid> lstItemAidFavorite = null;
    /**
     * Thumbnail row height in pixels, copied from the layout height of ivImageView01 in initData
     * before the grid is drawn; 0 until then.
     */
    private int intImageHeightPixel = 0;
    /**
     * Whether a new report fetches the location automatically on open; read from the
     * setting_job_auto_location_save parameter, and always false for JobMsg.
     */
    boolean isAutoLocation = true;
    /**
     * Set from the attach-file flag at start and refreshed from login and message replies; when
     * false the add button only shows a toast.
     */
    boolean isCanAttachFile = true;
    /**
     * Set by the clear-icon runnable; objectClickListener skips its action while it is true and
     * then resets it, so tapping the clear icon on edtProcStatus does not also open the status
     * list.
     */
    private boolean isClear = false;
    //原圖
    //顯示大圖檔是否為原始圖
    private boolean isOriginal_g = false;
    /**
     * Time of the last ACTION_DOWN on the add button, used to tell a long press (over 1000 ms)
     * from a tap.
     */
    private long lngLongClickTimeStart = 0;
    //顯示大圖之檔案路徑
    private String gsImageFilePath = "";
    //不壓縮照片
    private boolean isPhotoNoCompress = false;
    /**
     * True after onCreate finds BUNDLE_IsSysDestroy; it makes initItem replay a saved photo result
     * instead of wiping caches, and keeps the photo request fields alive in the worker threads.
     */
    boolean isSysRecovery = false;
    //取得照片路徑
    //取得一個檔案路徑
    private String sGetPhotoItemPath = null;
    //選取圖庫會有數張圖片
    private String[] sGetPhotoItemPathArray = null;
    /**
     * Never reassigned in this class, so gallery results in runGetPhotoItem always take the
     * multi-item branch.
     */
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.MULTIPLE;
    //檔案
    private List<ItemAppFile> lstItemAppFile = new ArrayList();
    //照相或圖庫選取多照時，記錄圖片是第幾張
    private int intCount = 0;
    /**
     * From the proc-status-required permission; forces the status block visible and makes an empty
     * status fail the hard check.
     */
    boolean isProcStatusRequied = false;
    /**
     * True once a non-empty BUNDLE_PILOC was parsed; switches the note to the JobPI type and swaps
     * location checks for the PI point.
     */
    private boolean isPiReportBack = false;
    /**
     * From BUNDLE_PI_STATUS_REPORT; makes the content mandatory, changes the title and clears the
     * PI reply time on the note.
     */
    private boolean isPiStatusReport = false;
    /**
     * Chooses between the JobMsg flow and the report flow in initItem, setView, initData,
     * checkData, sendData and onResume; JobReport unless the launch extras say otherwise.
     */
    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;
    /**
     * Content length limit, replaced in initItem by an integer resource that depends on the note
     * type, and used by setView for the input filter and the counter.
     */
    private int iMaxLen_edtContent = 500;
    /**
     * From BUNDLE_IS_SEND_ONLINE; when true a JobMsg is uploaded step by step instead of saved
     * locally, and initItem keeps the image cache folder.
     */
    private boolean isSendOnline = false;
    //是否從主管發送
    private boolean isFromManager = false;
    /**
     * Total number of queued images and files at the start of an online send; sendJobMsg_online
     * uses it to print the done/total progress.
     */
    private int iMax_att_length = 0;
    /**
     * Current upload step; see NowActionStatus for how the handler uses it.
     */
    private NowActionStatus nowActionStatus = NowActionStatus.none;
    /**
     * Receives async-task replies on the main looper: 10002 re-login, 10043 image upload, 10403
     * message post and 14501 file upload.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint({"HandlerLeak"})
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            switch (msg.what) {
                // Result of a re-login started by reLoginBack. Status 0 stores the login and
                // resumes the interrupted upload step; status -2 and other failures leave a
                // message, which sends the user to startLogin instead.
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
                                // Status -2 is reported to startLogin with the flag set and the
                                // server text, or the default login error when the server sent
                                // none.
                                asyncErrMsg = isEmptyString(info.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : info.getMsg();
                            } else {
                                asyncErrMsg = isEmptyString(info.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : info.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "strMsg=" + asyncErrMsg);
                            // With no parsable reply, an empty transport message falls back to the
                            // default login error so startLogin is called below.
                            if (asyncErrMsg.equalsIgnoreCase("")) {
                                asyncErrMsg = schedule_note.this.getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "blnIsOtherLogin=" + blnIsOtherlogin);
                        // Any message left at this point means the login did not succeed; control
                        // goes to the login screen and the upload is not resumed.
                        if (!schedule_note.this.isEmptyString(asyncErrMsg)) {
                            schedule_note.this.startLogin(schedule_note.this.mContext, asyncErrMsg, blnIsOtherlogin, strData);
                            return;
                        }
                        // The re-login flag is cleared before resuming so the resumed upload can
                        // start another re-login if the server asks again.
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
                    } else {
                        // The re-login request itself failed; the pending send is dropped, loading
                        // is closed and an error dialog is shown.
                        schedule_note.this.setIsRunReLogin(false);
                        schedule_note.this.closeLoading();
                        schedule_note.this.alertDialogHelper.showMessageDialog(schedule_note.this.getResources().getString(R.string.dlg_ErrorTitle), schedule_note.this.isEmptyString(asyncErrMsg) ? schedule_note.this.getResources().getString(R.string.err_LOGIN_default) : asyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    return;
                }
                // Reply to an image upload. nowActionStatus is reset at once; only a success
                // leaves it at none, and only then is sendJobMsg_online called again for the next
                // queued item.
                case 10043: {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "Timer=MSG_SET_SentJobReportAtt_BACK");
                    AppApiUtility.AppAsyncTaskCode emAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SentJobReportAttTask;
                    boolean asyncStatus = bd.getBoolean("AsyncStatus");
                    boolean asyncNoNetwork = bd.getBoolean("AsyncNoNetwork");
                    String asyncErrMsg = bd.getString("AsyncErrMsg");
                    String asyncFileID = bd.getString("AsyncFileID");
                    String strData = bd.getString("AsyncData");
                    schedule_note.this.nowActionStatus = NowActionStatus.none;
                    if (asyncStatus) {
                        InfoSentJobReportAtt info = InfoSentJobReportAtt.convStringToItem(strData);
                        if (info != null) {
                            if (schedule_note.this.isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                                // Finds the attachment whose id was sent so its upload flag, and
                                // its id and file names when the server assigned another id, can
                                // be updated.
                                for (ItemTraceNoteAtt item : schedule_note.this.itemTraceNote.getAttachment()) {
                                    if (!schedule_note.this.isStringEqualsIgnoreCase(item.getFile_id(), asyncFileID)) {
                                        continue;
                                    }
                                    // The server may assign another file id; rename the local copies to match
                                    if (!schedule_note.this.isStringEqualsIgnoreCase(asyncFileID, info.getFileID())) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ImageID is not same!!");
                                        item.setFile_id(info.getFileID());
                                        String strFilePath = schedule_note.this.imageFileUtility.getBigPhotoPath() + "/" + item.getAtt_path();
                                        // Both names are derived from the big path. For example,
                                        // with att_path a1.JPG, sent id a1 and server id b2,
                                        // <big>/a1.JPG becomes <big>/b2.JPG and <small>/a1.JPG
                                        // becomes <small>/b2.JPG.
                                        String strFilePath_Small = strFilePath.replace(schedule_note.this.imageFileUtility.getBigPhotoPath(), schedule_note.this.imageFileUtility.getSmallPhotoPath());
                                        String strFilePath_After = strFilePath.replace(asyncFileID, info.getFileID());
                                        String strFilePath_Small_After = strFilePath_Small.replace(asyncFileID, info.getFileID());
                                        if (schedule_note.this.imageFileUtility.renameFile(strFilePath, strFilePath_After)) {
                                            // att_path is changed only when the big-file rename
                                            // succeeds; the thumbnail is renamed either way.
                                            item.setAtt_path(strFilePath_After);
                                        }
                                        schedule_note.this.imageFileUtility.renameFile(strFilePath_Small, strFilePath_Small_After);
                                    }
                                    item.setApp_is_upload("Y");
                                    break;
                                }
                                // The head of the queue is the item just sent, so dropping index 0
                                // advances to the next image.
                                if (schedule_note.this.lstWaitSend_img != null && schedule_note.this.lstWaitSend_img.size() > 0) {
                                    schedule_note.this.lstWaitSend_img.remove(0);
                                }
                            } else if (schedule_note.this.isStringEqualsIgnoreCase(info.getStatus(), "-2")) {
                                // Status -2 asks for a re-login; marking sendImage makes case
                                // 10002 resume the same upload, and because nowActionStatus is no
                                // longer none the resend at the end of this case is skipped.
                                schedule_note.this.nowActionStatus = NowActionStatus.sendImage;
                                schedule_note.this.reLoginBack(schedule_note.this.mContext, schedule_note.this.handler);
                            } else {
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
                    // An error or missing network opens the retry dialog and clears loading;
                    // because the head item was not removed, a retry resends the same image.
                    if (!schedule_note.this.isEmptyString(asyncErrMsg) || asyncNoNetwork) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_note.this.TAG, "ErrMsg=" + asyncErrMsg);
                        schedule_note.this.showJobMsgErrorMessage(asyncErrMsg);
                        schedule_note.this.clearAllLoading();
                        return;
                    }
                    if (schedule_note.this.nowActionStatus == NowActionStatus.none) {
                        schedule_note.this.sendJobMsg_online();
                    }
                    return;
                }
                // Reply to the final message post. Status 0 stores the attach-file flag, then a
                // toast is shown and the reply is returned through goBackByMsg; status -2 marks
                // sendNote and re-logs in so the post is repeated.
                case 10403: {
                    boolean asyncStatus = bd.getBoolean("AsyncStatus");
                    bd.getBoolean("AsyncNoNetwork");
                    String asyncErrMsg = bd.getString("AsyncErrMsg");
                    String strData = bd.getString("AsyncData");
                    InfoSendJobMsgByManager item = null;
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
                                // Any other status uses the server text or, when it is empty, the
                                // default send-message error.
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
                    // Only when no re-login is pending is loading closed and the outcome reported;
                    // otherwise case 10002 takes over.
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
                // Reply to a file upload. strErrMsg starts as the default upload error and is
                // replaced by the transport message on success or -2, so a success with an empty
                // transport message ends with no error and the queue moves on.
                case 14501: {
                    AppApiUtility.AppAsyncTaskCode emAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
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
                                // Matches the uploaded file by the id that was sent, as in the
                                // image case, but only the cached copy is renamed.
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
                                            // For example, a cache path ending in a1 with server
                                            // id b2 is renamed to end in b2; file_cache_path is
                                            // updated only when the rename succeeds.
                                            String strFilePath_After = strFilePath.replace(asyncFileKey, strImageID);
                                            if (schedule_note.this.imageFileUtility_attachfile.renameFile(strFilePath, strFilePath_After)) {
                                                file.setFile_cache_path(strFilePath_After);
                                            }
                                        }
                                    }
                                    file.setApp_is_upload("Y");
                                    break;
                                }
                                // Removes the confirmed file from the head of the file queue.
                                if (schedule_note.this.lstWaitSend_file != null && schedule_note.this.lstWaitSend_file.size() > 0) {
                                    schedule_note.this.lstWaitSend_file.remove(0);
                                }
                                strErrMsg = asyncErrMsg;
                            } else if (schedule_note.this.isStringEqualsIgnoreCase(info.getStatus(), "-2")) {
                                schedule_note.this.nowActionStatus = NowActionStatus.sendFile;
                                schedule_note.this.reLoginBack(schedule_note.this.mContext, schedule_note.this.handler);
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
                    // A failure opens the retry dialog with the same head file still queued.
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
     * Receives the choice from the attach-action dialog built by doPickPhotoAction or
     * doPickPhotoAction_Original. Message 2001 carries the chosen ItemListData as a string and
     * starts the matching action; 2004 only closes the dialog.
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
                    // The _o keys mean original size; isOriginal_g is read by addImage when
                    // resizing and is saved across recreation.
                    if (item.getKey().equalsIgnoreCase(emFileActionList.a_camera_o.getKey()) || item.getKey().equalsIgnoreCase(emFileActionList.a_photo_o.getKey())) {
                        schedule_note.this.isOriginal_g = true;
                    } else {
                        schedule_note.this.isOriginal_g = false;
                    }
                    if (item.getKey().equalsIgnoreCase(emFileActionList.a_camera.getKey()) || item.getKey().equalsIgnoreCase(emFileActionList.a_camera_o.getKey())) {
                        // The camera is started only when external storage is mounted, since the
                        // photo is written there.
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
                        // Attachments are capped at 10 entries in lstItemAppFile; doTakeVideo
                        // enforces the same cap.
                        if (schedule_note.this.lstItemAppFile.size() >= 10) {
                            schedule_note.this.showToast(schedule_note.this.getResources().getString(R.string.schedule_note_attach_file_count_outlimit, String.valueOf(10)));
                            return;
                        }
                        List<String> permissionList = new ArrayList<>();
                        // Write storage permission is requested only on API 28 and below.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(schedule_note.this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        // With a permission missing, the request goes out under code 7002 and
                        // onRequestPermissionsResult opens the file picker once it is granted.
                        if (!permissionList.isEmpty()) {
                            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                            ActivityCompat.requestPermissions(schedule_note.this, permissions, 7002);
                            return;
                        }
                        schedule_note.this.showFileSelect();
                        return;
                    } else if (item.getKey().equalsIgnoreCase(emFileActionList.a_video.getKey())) {
                        schedule_note.this.doTakeVideo();
                        return;
                    } else {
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

    /**
     * Launcher for the video capture screen, registered in the constructor so registration happens
     * before the activity starts.
     */
    ActivityResultLauncher<Intent> mGetResultVideo;

    /**
     * Receives the processing-status choice: the subject becomes the text of edtProcStatus and the
     * key goes into its tag_itemkey tag, which sendData_default and saveCacheWhenSystemRelease
     * read as the status serial.
     */
    private Handler handler_ProcStatusDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //--- Hide 軟鍵盤 ---
            hideSoftInputWindow();
            BaseBundle bundle;
            bundle = msg.getData();
            switch (msg.what) {
                case 2004: //--- For 公用 dialog 的完成訊息 ---

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    break;
                case 2001: //--- For 公用 dialog 的完成訊息回傳正向資料訊息 ---

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));

                    edtProcStatus.setText(itemListData.getSubject());
                    edtProcStatus.setTag(R.id.tag_itemkey, itemListData.getKey());

                    break;
            }
        }
    };

    /**
     * Receives edits from the file remark dialog: 2006 stores a new description on the matching
     * file, 2007 removes the file's row and list entry. Ids are matched case-insensitively and
     * only the first match is changed.
     */
    private Handler handler_FileEdit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //--- Hide 軟鍵盤 ---
            hideSoftInputWindow();
            BaseBundle bundle;
            bundle = msg.getData();
            switch (msg.what) {
                case 2006:

                    String sAttDesc = bundle.getString("BUNDLE_FILE_CONTENT");
                    String strTagFileID = bundle.getString("BUNDLE_FILE_ID");

                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(strTagFileID)) {
                            item.setAtt_desc(sAttDesc);
                            mFileViewObject.updateRemark(item);
                            break;
                        }
                    }

                    break;
                case 2007:

                    String strDelTagFileID = bundle.getString("BUNDLE_FILE_ID");
                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(strDelTagFileID)) {
                            mFileViewObject.removeUploadView(llAttach, strDelTagFileID);

                            // The loop breaks right after remove, so the for-each never advances
                            // over the changed list.
                            lstItemAppFile.remove(item);

                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_FileEdit.lstItemAppFile.size()=" + lstItemAppFile.size());

                    break;
            }
        }
    };

    /**
     * Drives the copy-progress dialog while putFileItem copies an attachment: 70101 opens it,
     * 70103 updates the rate, 70102 closes it and 70104 closes it and shows any error text.
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //--- Hide 軟鍵盤 ---
            hideSoftInputWindow();

            BaseBundle bundle;
            bundle = msg.getData();

            int intRate = 0;

            //--- 處理邏輯 --
            switch (msg.what) {
                case 70101:

                    // The rate stays 0 when the message carries no rate value.
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    }

                    break;
                case 70102:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }

                    break;
                case 70103:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    // The rate is applied only while the dialog reports that it is tracking
                    // progress.
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate("File_Save_to_SDCard", intRate);
                    }

                    break;
                case 70104:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }

                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }

                    break;
            }
        }
    };

    /**
     * Shared click handler for the header back button, send button, status field, add-image
     * button, aid buttons and location button.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce: taps that come too soon after the previous one are ignored.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // A tap that just cleared a field is swallowed here, and the flag is reset at the end
            // in every case.
            if (!isClear) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack();
                        break;
                    case R.id.schedule_note_btnSend:
                        // Sending is refused unless the device time zone is automatic and the last
                        // server time check is not suspicious.
                        if (!AppBaseActivity.isTimeZoneAuto(mContext)) {
                            showToast(getResources().getString(R.string.err_TimeZoneAutoErr), 80);
                            return;
                        }
                        DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome checkResult = checkServerTimeByLastResultOffline(mContext, null);
                        if (checkResult != null && checkResult.suspicious) {
                            showLoading(mContext, AppBaseActivity.LoadingMessage.msgCheckAttendWaiting, false, null);
                            String sCheckErrMsg = getLastCheckDecisionErrMsg(mContext, checkResult);
                            showToast(sCheckErrMsg, 80);
                            return;
                        }
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                        // checkData(true) shows its own toast or warning dialog on failure, so
                        // only the loading needs closing here.
                        if (checkData(true)) {
                            sendData();
                        } else {
                            closeLoading();
                        }
                        break;
                    case R.id.schedule_note_edtProcStatus:
                        showProcStatusList();
                        break;
                    case R.id.schedule_note_ivAddImg:
                        TraceUtility.traceShowToast(mContext, "short clicked!!");
                        if (isCanAttachFile) {
                            // With the no-compress permission the menu that offers original-size
                            // actions is used; otherwise isOriginal_g is cleared so images are
                            // resized.
                            if (isPhotoNoCompress) {
                                doPickPhotoAction_Original();
                            } else {
                                isOriginal_g = false;
                                doPickPhotoAction();
                            }
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                        }
                        break;
                    case R.id.schedule_note_ivAid:
                    case R.id.schedule_note_ivFavorite:
                        showAid();
                        break;
                    case R.id.schedule_note_ivLocation:
                        // Records when the map was opened; onActivityResult copies this time into
                        // sDTGetPoint when a location is returned.
                        sTempTime = DateTimeUtility.formatDateTime(new Date());
                        getMapLocation(null, AppBaseActivity.MapType.SetRoadScope, false, strJobSn);
                        break;
                }
            }
            isClear = false;
        }
    };

    /**
     * Listens for job refresh and server-data broadcasts while the activity is alive; registered
     * in onCreate and removed in onDestroy.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver");
            if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_JobDataRefresh");
                if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
                    String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_sn()=" + strJobSn);
                    // The extra holds serials joined by strDOT, so wrapping this job's serial in
                    // strDOT on both sides matches only a whole entry; the first and last entries
                    // match only if the list also starts and ends with strDOT.
                    if (sJobSn.contains(AppConfig.strDOT + strJobSn + AppConfig.strDOT)
                            && ScheduleFlowGuard.isJobRemoved(mContext, strJobSn)) {
                        if (isSameContext(mContext) && !isFromManager) {
                            ((Activity) context).setResult(6);
                            alertDialogHelper.showDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    getResources().getString(R.string.schedule_Detail_msg_assigned_del), true,
                                    AlertDialogHelper.MessageType.alert);
                        }
                    }
                }
            } else if ("LoadServerData".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_LoadServerData");
                // Handles the end of a processing-status data load, which does not apply to JobMsg
                // notes.
                if (intent.hasExtra("EXTRA_LSD_KEY") && nowNoteType != ItemTraceNote.NoteType.JobMsg
                        && (AppBaseActivity.emLoadServerData) intent.getExtras().get("EXTRA_LSD_KEY") == AppBaseActivity.emLoadServerData.emProcStatus) {
                    // 無處理狀態資料且非必填時隱藏處理狀態欄位
                    if (!AppUtility.baseDBHelper.hasBaseCode(ItemAppBaseCode.BaseCodeType.proc_status) && !isProcStatusRequied) {
                        rlProcStatus.setVisibility(View.GONE);
                    } else {
                        rlProcStatus.setVisibility(View.VISIBLE);
                    }
                    // Closes the loading that setView showed while the processing-status data was
                    // still loading.
                    closeLoading();
                }
            }
        }
    };

    /**
     * The video launcher must be registered while the activity is constructed; any returned intent
     * is treated like a picked file by putFileItem.
     */
    public schedule_note() {
        mGetResultVideo = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResultVideo.onActivityResult");
            result.getResultCode();
            Intent data = result.getData();
            if (data != null) {
                putFileItem(data);
            }
        });
    }

    /**
     * Checks one image path or content URI, writes a resized big copy and a thumbnail under a new
     * random name, appends an ItemTraceNoteAtt to lstAttInfo and draws it. Returns an error text
     * or an empty string; called on the photo worker thread, with drawing posted to the UI thread
     * by addShowAttList.
     */
    private String addImage(String strImagePath) {

        String sErrMsg = "";

        if (imageFileUtility == null) {
            sErrMsg = mContext.getResources().getString(R.string.err_System_default) + "(im)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            return sErrMsg;
        }
        if (isEmptyString(strImagePath)) {
            sErrMsg = mContext.getResources().getString(R.string.err_System_default) + "(path)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            return sErrMsg;
        }

        boolean bContentUri = MediaUtilsDependence.isNonNullContentUri(strImagePath);
        Uri fileUri;
        if (bContentUri) {
            fileUri = Uri.parse(strImagePath);
        } else {
            File file = new File(strImagePath);
            fileUri = Uri.fromFile(file);
        }
        // Asks the media scanner to index the source image before it is copied.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));

        String strFileExt = "";

        if (isEmptyString(sErrMsg)) {
            if (bContentUri) {
                String mimeType = "";
                // Content URIs are checked by MIME type, read only on API 29 and later; on older
                // versions the white-list check receives an empty type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mimeType = new ScopedMediaProvider(this).getMimeType(fileUri);
                } else {
                    mimeType = "";
                }
                if (!MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    sErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strImagePath=" + strImagePath);
                // A file path is uppercased, checked against the extension white list and cut to
                // the text after the last dot, so /x/IMG_1.jpg yields JPG; a path without a dot,
                // or with its only dot at index 0, is rejected.
                strFileExt = strImagePath.toUpperCase();
                int dotCount = strFileExt.lastIndexOf(".");
                if (dotCount > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileExt)) {
                        strFileExt = strFileExt.substring(dotCount + 1);
                    } else {
                        sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
            }
        }

        if (isEmptyString(sErrMsg)) {
            // The same source path, compared case-insensitively, cannot be added twice; lstAttInfo
            // is created here on first use.
            if (lstAttInfo != null) {
                String strSourchPath;
                for (int i = 0; i < lstAttInfo.size(); i++) {
                    strSourchPath = lstAttInfo.get(i).getApp_sourcepath() == null ? "" : lstAttInfo.get(i).getApp_sourcepath();
                    if (strSourchPath.equalsIgnoreCase(strImagePath)) {
                        sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_file_repeat);
                        break;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileSize", String.valueOf(lstAttInfo.get(i).getApp_imagesize()));
                    lstAttInfo.get(i).getApp_imagesize();
                }
            } else {
                lstAttInfo = new ArrayList<>();
            }
        }

        // Big copy and thumbnail share one name, a random UUID plus the extension, such as
        // <uuid>.JPG; content URIs get no extension because strFileExt stays empty.
        String strFileId = UUID.randomUUID().toString();
        String strAttFileName = strFileId;
        strAttFileName += (isEmptyString(strFileExt) ? "" : "." + strFileExt);
        String strDestinationBIGPath = imageFileUtility.getBigPhotoPath() + '/' + strAttFileName;
        String strDestinationSMLPath = imageFileUtility.getSmallPhotoPath() + '/' + strAttFileName;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".onActivityResult.strAttFileName=" + strAttFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".onActivityResult.strDestinationBIGPath=" + strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".onActivityResult.strDestinationSMLPath=" + strDestinationSMLPath);

        float flImageSize = 0;
        if (isEmptyString(sErrMsg)) {
            // The big copy is written with the arguments 1080, 1080, 70 and isOriginal_g, its byte
            // length becomes the stored image size, and the thumbnail is made from the big copy
            // with 180, 320, 70 and never original.
            try {
                //--- 原始圖片大小縮下來之後，縮圖
                AppUtility.dataprocess.resizeImage(mContext, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isOriginal_g);
                File fileBIG = new File(strDestinationBIGPath);
                flImageSize = fileBIG.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.縮檔處理", String.valueOf(fileBIG.length()));
                //--- 縮小處理 ---
                AppUtility.dataprocess.resizeImage(mContext, fileBIG.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);

            } catch (OutOfMemoryError op) {
                // Only running out of memory is caught here; other exceptions reach the caller's
                // catch.
                sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(sErrMsg)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.lstAttInfo1." + "size() = " + lstAttInfo.size());
            // The limit is checked after resizing, so when 50 images are already listed the new
            // copies are deleted again; a 50th image is accepted, a 51st is not.
            if (lstAttInfo.size() >= 50) {
                sErrMsg = getResources().getString(R.string.schedule_note_photo_err_file_count_outlimit, String.valueOf(50));
                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.lstAttInfo2." + "size() = " + lstAttInfo.size());
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.MaxAllImageCount = 50");

        if (isEmptyString(sErrMsg)) {
            // The new entry is marked as present locally and not yet uploaded; the source path is
            // kept for the duplicate check above.
            itemTraceNoteAtt = null;
            itemTraceNoteAtt = new ItemTraceNoteAtt();
            itemTraceNoteAtt.setFile_id(strFileId);
            itemTraceNoteAtt.setTrace_sn(itemTraceNote.getTrace_sn());
            itemTraceNoteAtt.setAtt_path(strAttFileName);
            itemTraceNoteAtt.setApp_imagesize(flImageSize);
            itemTraceNoteAtt.setAtt_desc("");
            itemTraceNoteAtt.setAtt_url("");
            itemTraceNoteAtt.setApp_sourcepath(strImagePath);
            itemTraceNoteAtt.setApp_is_download("Y");
            itemTraceNoteAtt.setApp_is_upload("N");

            // Order is one past the last item's order rather than the list size, so it keeps
            // rising after deletions; the first image gets 0.
            int iOrderby = 0;
            if (lstAttInfo.size() > 0) {
                iOrderby = lstAttInfo.get(lstAttInfo.size() - 1).getApp_orderby() + 1;
            }
            itemTraceNoteAtt.setApp_orderby(iOrderby);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.iOrderby = " + iOrderby);

            lstAttInfo.add(itemTraceNoteAtt);

            // Passes the 1-based position the thumbnail takes in the grid.
            addShowAttList(itemTraceNoteAtt, lstAttInfo.size());
        }

        return sErrMsg;
    }


    /**
     * Draws the thumbnail for 1-based position intAllAttCount into a grid of three per row inside
     * llAttList. Positions 1, 4, 7 and so on open a new row holding the real cell plus hidden
     * placeholders; the next two positions reveal and fill those placeholders. Always runs on the
     * UI thread.
     */
    private void addShowAttList(final ItemTraceNoteAtt attinfo, final int intAllAttCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String TAG_M = "addShowAttList";
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG_M);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intAllAttCount = " + intAllAttCount);

                ViewGroup.MarginLayoutParams layoutParamsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsRow.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));

                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, intImageHeightPixel, 1);
                layoutParams.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));

                // 每列三張，新的一列時建立列並補上隱藏的空位
                if ((intAllAttCount - 1) % 3 == 0) {
                    LinearLayout llRow = new LinearLayout(mContext);
                    llRow.setGravity(Gravity.CENTER);
                    llRow.setLayoutParams(layoutParamsRow);
                    llRow.setPadding(getLength(2), getLength(0), getLength(2), getLength(0));
                    llAttList.addView(llRow);
                    View convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_note_img_item, null,false);
                    convertView.setLayoutParams(layoutParams);
                    llRow.addView(convertView);
                    ImageView imgAtt = (ImageView) convertView.findViewById(R.id.schedule_note_img_item_imgQueue);
                    TextView tvOriginal = (TextView) convertView.findViewById(R.id.schedule_note_img_item_tvOriginal);
                    imgAtt.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if ((attinfo.getAtt_path()).equalsIgnoreCase(""))
                        imgAtt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loadingimg));
                    else{
                        imgAtt.setImageDrawable(imageFileUtility.getSmallDrawable(attinfo.getAtt_path()));
                        if (imageFileUtility.isOriginalBigPhoto(attinfo.getAtt_path())){
                            tvOriginal.setVisibility(View.VISIBLE);
                        }else{
                            tvOriginal.setVisibility(View.GONE);
                        }

                    }

                    // The tag is the 0-based index into lstAttInfo that ImageViewListener uses to
                    // open the viewer.
                    imgAtt.setTag(intAllAttCount - 1);
                    imgAtt.setOnClickListener(new ImageViewListener());
                    ImageView imgMessage = (ImageView) convertView.findViewById(R.id.schedule_note_img_item_imgMessage);
                    if (!attinfo.getAtt_desc().equalsIgnoreCase("")) {
                        imgMessage.setVisibility(View.VISIBLE);
                    } else {
                        imgMessage.setVisibility(View.INVISIBLE);
                    }

                    // Adds hidden placeholders from n % 3 up to 2, so for n = 1 or n = 4 the loop
                    // adds cells at i = 1 and 2 and the row holds three cells; placeholders carry
                    // tag -1.
                    for (int i = intAllAttCount % 3; i < 3; i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_note_img_item, null, false);
                        view.setLayoutParams(layoutParams);
                        ImageView imgAttEmpty = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgQueue);
                        llRow.addView(view);
                        imgAttEmpty.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        view.setVisibility(View.INVISIBLE);
                        imgAttEmpty.setOnClickListener(new ImageViewListener());
                        imgAttEmpty.setTag(-1);
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "llAttList.getChildCount() = " + llAttList.getChildCount());
                    // For n = 2 or 3 the last row's child at (n-1) % 3, index 1 or 2, is the
                    // placeholder made earlier; it is shown, filled, and its -1 tag replaced by
                    // the real index.
                    LinearLayout llRow = (LinearLayout) llAttList.getChildAt(llAttList.getChildCount() - 1);
                    View convertView = llRow.getChildAt((intAllAttCount - 1) % 3);
                    convertView.setVisibility(View.VISIBLE);
                    ImageView imgAtt = convertView.findViewById(R.id.schedule_note_img_item_imgQueue);
                    ImageView imgMessage = convertView.findViewById(R.id.schedule_note_img_item_imgMessage);
                    imgAtt.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    TextView tvOriginal = (TextView) convertView.findViewById(R.id.schedule_note_img_item_tvOriginal);
                    if ((attinfo.getAtt_path()).equalsIgnoreCase(""))
                        imgAtt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loadingimg));
                    else{
                        imgAtt.setImageDrawable(imageFileUtility.getSmallDrawable(attinfo.getAtt_path()));
                        if (imageFileUtility.isOriginalBigPhoto(attinfo.getAtt_path())){
                            tvOriginal.setVisibility(View.VISIBLE);
                        }else{
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }

                    imgAtt.setTag(intAllAttCount - 1);

                    if (!attinfo.getAtt_desc().equalsIgnoreCase("")) {
                        imgMessage.setVisibility(View.VISIBLE);
                    } else {
                        imgMessage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Runs the validation that matches the note type; isShowMsg false checks silently.
     */
    private boolean checkData(boolean isShowMsg){

        switch (nowNoteType) {
            case JobMsg:
                return checkData_JobMsg(isShowMsg);
            default:
                return checkData_default(isShowMsg);
        }
    }

    /**
     * Validates in two passes. Hard rules fail with a toast: required status, forced location,
     * content required by permission or by a PI status report, and required photos. Soft W rules
     * then fail with a warning dialog whose confirm button sends anyway.
     */
    private boolean checkData_default(boolean isShowMsg){
        String sValue = "";
        String sMsg = "";

        // The punch-check permission value: Y makes a location mandatory, W only warns.
        sValue = getUserPermissionValue(ItemPermission.PermissionKey.job_report_chk_punch);
        sMsg = "";

        String sContentValue = getUserPermissionValue(ItemPermission.PermissionKey.job_report_chk_content);

        if(isProcStatusRequied && isEmptyString(edtProcStatus.getText().toString().trim()))
        {
            sMsg = getResources().getString(R.string.schedule_note_msg_field_nodata,getResources().getString(R.string.schedule_note_proccess_title));
        }

        // For a PI report the location counts as set when the PI point has a list serial;
        // otherwise both coordinates must be present.
        if(sValue.equalsIgnoreCase("Y") && !isLocationSetting()){

            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }
            sMsg += getResources().getString(R.string.schedule_note_msg_latlng_nodata_force);
        }
        if ((sContentValue.equalsIgnoreCase("Y") || isPiStatusReport) && isEmptyString(edtContent.getText().toString().trim())) {

            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }

            sMsg += getResources().getString(R.string.schedule_note_msg_content_nodata);
        }

        //判斷是否需要照片
        if (!checkIsApprovePhoto()) {
            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }
            sMsg +=getResources().getString(R.string.photo_is_required);
        }

        if(!isEmptyString(sMsg)){
            if(isShowMsg){
                showToast(sMsg, Gravity.CENTER, true);
            }
            return false;
        }

        // Soft warning text names the PI point for PI reports and the punch location otherwise.
        if (sValue.equalsIgnoreCase("W") && !isLocationSetting()) {
            if (this.isPiReportBack)
                sMsg = getResources().getString(R.string.schedule_note_piloc_title);
            else
                sMsg = getResources().getString(R.string.schedule_note_punch_title);
        }

        // The soft content warning is skipped for PI status reports, which already required
        // content in the hard pass.
        if(!this.isPiStatusReport && sContentValue.equalsIgnoreCase("W") && isEmptyString(edtContent.getText().toString().trim())){
            if(!isEmptyString(sMsg)){
                sMsg += ", ";
            }
            sMsg += getResources().getString(R.string.schedule_note_content_title);
        }

        if(!isEmptyString(sMsg)){
            // Warnings are joined with a comma and wrapped in the must-confirm text before the
            // dialog is shown.
            sMsg = getResources().getString(R.string.schedule_note_Must_msg_with_alert, sMsg);

            if(isShowMsg){
                showSendWarnMessage(sMsg);
            }

            return false;
        }

        return true;
    }

    /**
     * A message needs non-blank content and nothing else; attachments are optional.
     */
    private boolean checkData_JobMsg(boolean isShowMsg)
    {
        String sMsg = "";

        if (isEmptyString(edtContent.getText().toString().trim())) {
            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }

            sMsg += getResources().getString(R.string.schedule_manage_msg_send_jobmsg_empty);
        }

        if(!isEmptyString(sMsg)){

            if(isShowMsg){
                showToast(sMsg, Gravity.CENTER, true);
            }

            return false;
        }

        return true;
    }

    /**
     * Photos are required only when the permission matching the reply type is on (close-need-photo
     * for F, proc-need-photo otherwise); then a null or empty lstAttInfo fails. Files in
     * lstItemAppFile do not count.
     */
    private boolean checkIsApprovePhoto() {
        boolean photoIsApprove = true;
        boolean isPhotoNeedShot = false;
        boolean isPhotoNeedShotProc = false;
        if (strReply_Type.equalsIgnoreCase("F"))
            isPhotoNeedShot = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_close_need_photo);
        else
            isPhotoNeedShotProc = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_proc_need_photo);

        if (isPhotoNeedShot || isPhotoNeedShotProc) {
            if (this.lstAttInfo == null) {
                photoIsApprove = false;
            } else {
                if (this.lstAttInfo.size() == 0) {
                    photoIsApprove = false;
                }
            }
        }

        return photoIsApprove;
    }

    /**
     * Drops the cached draft once initData has used it, so a later recreation starts from freshly
     * saved data.
     */
    private void clearSystemReleaseCache() {
        this.isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * 可選取區塊
     */
    private View createAidFavoriteButton(ItemAid itemAid){
        // The phrase is kept in the button's tag and inserted at the cursor of edtContent by
        // setContentText when tapped.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_aid_favorite_button, null,false);

        Button btnMain = (Button)convertView.findViewById(R.id.fragment_aid_favorite_button_btnMain);
        btnMain.setText(itemAid.getAidDesc());
        btnMain.setTag(R.id.tag_aid_item, itemAid.getAidDesc());
        // 設置監聽器
        btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "v.id=" + v.getId());
                String sContentText = (String) v.getTag(R.id.tag_aid_item);

                if(sContentText!=null){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sContentText=" + sContentText);
                    setContentText(sContentText);
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the attach menu from emFileActionList in declaration order: camera always, gallery
     * only with album permission (or always for a manager's JobMsg), file and video only with
     * their permissions. Original-size items are never offered here.
     */
    private void doPickPhotoAction() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction", "Start");
        String title = "";
        boolean isPhotoAlbum = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_from_album);
        if(nowNoteType== ItemTraceNote.NoteType.JobMsg && isFromManager){
            isPhotoAlbum = true;
        }
        boolean isUpLoadFiles = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_files);
        boolean isJobReportAllowUploadVideo = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_video);
        List<ItemListData> lstData = new ArrayList<>();
        // The dialog title is whatever the header currently shows.
        title = tvHeadTitle.getText().toString();
        if(isPhotoAlbum){
            for(emFileActionList val : emFileActionList.values()){
                if (
                        val == emFileActionList.a_camera ||
                        val == emFileActionList.a_photo ||
                        (val== emFileActionList.a_file && isUpLoadFiles)
                        || val == emFileActionList.a_video && isJobReportAllowUploadVideo
                ){
                    ItemListData itemListData = new ItemListData();
                    itemListData.setKey(val.getKey());
                    itemListData.setSubject(getResources().getString(val.getString()));
                    itemListData.setShowData(getResources().getString(val.getString()));

                    lstData.add(itemListData);
                }

            }
        }else{
                for(emFileActionList val : emFileActionList.values()){
                    if (
                            val == emFileActionList.a_camera ||
                            (val== emFileActionList.a_file && isUpLoadFiles) ||
                            ( val == emFileActionList.a_video && isJobReportAllowUploadVideo)
                    ){
                        ItemListData itemListData = new ItemListData();
                        itemListData.setKey(val.getKey());
                        itemListData.setSubject(getResources().getString(val.getString()));
                        itemListData.setShowData(getResources().getString(val.getString()));

                        lstData.add(itemListData);
                    }
                }
        }

        // A dialog that is already showing blocks opening another.
        if(alertdig!=null){
            if(alertdig.isShowing()){
                return;
            }
        }

        DialogFactory dialogFactory = new DialogFactory();
        alertdig = dialogFactory.createListDialogGravity(mContext, title, lstData, handler_Dialog, false, true, Gravity.CENTER);
        alertdig.show();
    }

    /**
     * 需要原圖功能圖片
     */
    private void doPickPhotoAction_Original() {
        // Menu that can include original-size items. With album permission every action passes
        // except file or video without their permissions, and plain camera and photo are dropped
        // when isPhotoNoCompress; without it only plain camera (when compression is allowed),
        // original camera and the permitted file and video items appear.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction_Original", "Start");
        String title = "";
        boolean accessPermission = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_from_album);
        boolean isUpLoadFiles = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_files);
        boolean isJobReportAllowUploadVideo = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_video);
        List<ItemListData> lstData = new ArrayList<>();
        title = getResources().getString(R.string.image_new_Title);
        if(accessPermission){
            boolean noShowCameraUpload = false;
            if(isPhotoNoCompress){
                noShowCameraUpload = true;
            }

            for(emFileActionList val : emFileActionList.values()){
                //不壓縮照片時，取消一般拍照與相簿功能
                if (
                    (val != emFileActionList.a_file || isUpLoadFiles) &&
                            (val != emFileActionList.a_video || isJobReportAllowUploadVideo) &&
                            (val != emFileActionList.a_camera || !noShowCameraUpload) &&
                            (val != emFileActionList.a_photo || !noShowCameraUpload)
                ){
                    ItemListData itemListData = new ItemListData();
                    itemListData.setKey(val.getKey());
                    itemListData.setSubject(getResources().getString(val.getString()));
                    itemListData.setShowData(getResources().getString(val.getString()));

                    lstData.add(itemListData);

                }

            }
        }else{
            for(emFileActionList val : emFileActionList.values()){
                if (
                        (val == emFileActionList.a_camera && !isPhotoNoCompress) ||
                                (val == emFileActionList.a_camera_o) ||
                                (val== emFileActionList.a_file && isUpLoadFiles) ||
                                ( val == emFileActionList.a_video && isJobReportAllowUploadVideo)
                ){
                    ItemListData itemListData = new ItemListData();
                    itemListData.setKey(val.getKey());
                    itemListData.setSubject(getResources().getString(val.getString()));
                    itemListData.setShowData(getResources().getString(val.getString()));

                    lstData.add(itemListData);
                }
            }
        }

        if(alertdig!=null){
            if(alertdig.isShowing()){
                return;
            }
        }

        DialogFactory dialogFactory = new DialogFactory();
        alertdig = dialogFactory.createListDialogGravity(mContext, title, lstData, handler_Dialog, false, true, Gravity.CENTER);
        alertdig.show();
    }

    /**
     * Restores the fields written in onSaveInstanceState, then reloads itemTraceNote from the app
     * cache entry BUNDLE_MAIN_DATA; strJobSn is read first because the note is parsed with it.
     */
    private void getCacheData(Bundle bundle) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        if (bundle.containsKey("BUNDLE_IsSysDestroy")) {
            this.isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + this.isSysRecovery);
        }
        if (bundle.containsKey("BUNDLE_IS_Original_g")) {
            this.isOriginal_g = bundle.getBoolean("BUNDLE_IS_Original_g");
        }
        if (bundle.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            this.iGetPhotoItemRequestCode = bundle.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (bundle.containsKey("BUNDLE_IMG_PATH")) {
            this.sGetPhotoItemPath = bundle.getString("BUNDLE_IMG_PATH");
        }
        if (bundle.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            this.sGetPhotoItemPathArray = bundle.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }
        if (bundle.containsKey("BUNDLE_IntCountAtt")) {
            this.intCount = bundle.getInt("BUNDLE_IntCountAtt");
        }
        if (bundle.containsKey("BUNDLE_DT_GPS_TIME")) {
            this.sDTGetPoint = bundle.getString("BUNDLE_DT_GPS_TIME");
        }
        if (bundle.containsKey("BUNDLE_TEMP_TIME")) {
            this.sTempTime = bundle.getString("BUNDLE_TEMP_TIME");
        }
        if (bundle.containsKey("BUNDLE_ATTACHMENT_LIST")) {
            String sAttList = bundle.getString("BUNDLE_ATTACHMENT_LIST");
            this.lstAttInfo = ItemTraceNoteAtt.convStringToList(sAttList, "");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " getCacheData()", "lstAttInfo(str): " + sAttList);
        }
        if (bundle.containsKey("BUNDLE_JOBSN")) {
            this.strJobSn = bundle.getString("BUNDLE_JOBSN");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " getCacheData()", "strJobSn: " + this.strJobSn);
        }
        // Looks through this activity's cached transactions for the draft saved by
        // saveCacheWhenSystemRelease.
        for (ItemAppTransation item : appMain.getCacheDataByType(TAG, true, iActivityLevel)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_MAIN_DATA")) {
                this.itemTraceNote = ItemTraceNote.convStringToItem(item.getTdata(), this.strJobSn);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemTraceNote is null= " + (this.itemTraceNote == null));
            }
        }
    }

    /**
     * Converts dp to pixels with the display density, truncating; for example 2 dp at density 3.0
     * gives 6 px and 1 dp at density 1.5 gives 1 px.
     */
    private int getLength(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (dp * metrics.density);
    }

    /**
     * Names a camera photo after the current second plus .jpg, so two captures in the same second
     * get the same name.
     */
    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * clearSystemReleaseCache runs after either branch so the restored draft is consumed only
     * once.
     */
    private void initData(){
        switch (nowNoteType){
            case JobMsg:
                initData_JobMsg();
                break;
            default:
                initData_default();
                break;
        }

        clearSystemReleaseCache();
    }

    /**
     * A new message note is made only when no draft was restored; location is switched off for
     * messages.
     */
    private void initData_JobMsg(){
        isAutoLocation = false;
        if (this.itemTraceNote==null){
            this.itemTraceNote = new ItemTraceNote();
            String sTrace = UUID.randomUUID().toString();
            itemTraceNote.setTrace_sn(sTrace);
            itemTraceNote.setJob_sn(this.strJobSn);
            itemTraceNote.setCreate_user(appMain.systemSettings.getUserAccount());
            itemTraceNote.setNote_type_desc(getResources().getString(R.string.schedule_note_type_JobMsg));
            itemTraceNote.setNote_type_code(ItemTraceNote.NoteType.JobMsg.name());
            itemTraceNote.setPunch_location("");
            itemTraceNote.setPunch_lat("");
            itemTraceNote.setPunch_lng("");
            itemTraceNote.setJob_modify("");
            itemTraceNote.setApp_is_send("N");
            itemTraceNote.setJob_proc_status_sn("");
            itemTraceNote.setJob_proc_status_desc("");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemTraceNote.getTrace_sn()=" + itemTraceNote.getTrace_sn());
        }

        this.itemTraceNote.setJob_status("");
        this.itemTraceNote.setJob_status_code("");
        tvHeadTitle.setText(getResources().getString(R.string.schedule_manage_Detail_send_jobmsg_title));
        edtContent.setText(itemTraceNote.getNote_content());

        // The row height must be read before showAttList draws the thumbnails.
        intImageHeightPixel = ivImageView01.getLayoutParams().height;

        //顯示圖片清單
        showAttList();

        showAttachList();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化 畫面
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void initData_default() {
        // Stops before filling the form when the time zone is not automatic or the last time check
        // is suspicious; onResume shows the matching error for this note type.
        if (!isTimeZoneAuto(this)) {
            return;
        }

        // 檢查server與目前時間差
        DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome timeCheckResult = checkServerTimeByLastResultOffline(mContext, null);
        if (timeCheckResult != null) {
            if (timeCheckResult.suspicious) {
                return;
            }
        }

        setAidFavoriteData();

        //定位訊息存下
        isAutoLocation = appMain.getParam(AppUtility.ParamKey.setting_job_auto_location_save, false)
                .equalsIgnoreCase("Y");

        // A new note is created only when no draft was restored: PI reports copy the PI point and
        // clear coordinates, ordinary reports either fetch the location now or leave coordinates
        // empty.
        if (itemTraceNote == null) {
            itemTraceNote = new ItemTraceNote();

            String strTraceSn = UUID.randomUUID().toString();
            itemTraceNote.setTrace_sn(strTraceSn);
            itemTraceNote.setJob_sn(strJobSn);
            itemTraceNote.setCreate_user(appMain.systemSettings.getUserId());
            itemTraceNote.setNote_type_desc(getResources().getString(R.string.schedule_note_type_desc));

            if(isPiReportBack) {
                //塔狀態回報
                itemTraceNote.setNote_type_code(ItemTraceNote.NoteType.JobPI.name());
                itemTraceNote.setPunch_pi_loc(ItemJobPiLoc.getItemJobPunchPiLoc(mItemJobPiLoc));
                itemTraceNote.setPunch_location("");
                itemTraceNote.setPunch_lat("");
                itemTraceNote.setPunch_lng("");
            } else {
                //工單回報
                itemTraceNote.setNote_type_code(ItemTraceNote.NoteType.JobReport.name());

                // sTempTime is captured before getMapLocation so the location's time can later be
                // moved into sDTGetPoint.
                if (isAutoLocation) {
                    //抓目前時間存下
                    sTempTime = DateTimeUtility.formatDateTime(new Date());

                    getMapLocation(itemMap, MapType.SetRoadScope, true,strJobSn);
                } else {
                    //無定位
                    itemTraceNote.setPunch_location("");
                    itemTraceNote.setPunch_lat("");
                    itemTraceNote.setPunch_lng("");
                }
            }

            itemTraceNote.setJob_modify("");
            itemTraceNote.setApp_is_send("N");
            itemTraceNote.setJob_proc_status_sn("");
            itemTraceNote.setJob_proc_status_desc("");

            traceData(verbose, TAG, "itemTraceNote.getTrace_sn()=" + itemTraceNote.getTrace_sn());
        }

        // The job status is taken from the reply type on every start, including after a restore.
        itemTraceNote.setJob_status(strReply_Type);
        itemTraceNote.setJob_status_code(strReply_Type);

        // A PI status report clears the PI reply time on the note's PI point.
        if(isPiStatusReport && itemTraceNote.getPunch_pi_loc() != null) {
            //塔狀態回報
            itemTraceNote.getPunch_pi_loc().setPi_loc_reply_dttm("");
        }

        traceData(verbose, TAG, "getPunch_location = " + itemTraceNote.getPunch_location());
        traceData(verbose, TAG, "getPunch_lat = " + itemTraceNote.getPunch_lat());
        traceData(verbose, TAG, "getPunch_lng = " + itemTraceNote.getPunch_lng());

        // Rebuilds itemMap from stored coordinates so a reopened map starts at the saved place.
        if (!itemTraceNote.getPunch_lng().equalsIgnoreCase("") &&
                !itemTraceNote.getPunch_lat().equalsIgnoreCase("")) {
            itemMap = new ItemMap();
            itemMap.setLat(itemTraceNote.getPunch_lat());
            itemMap.setLng(itemTraceNote.getPunch_lng());
            itemMap.setTitle(itemTraceNote.getPunch_location());
        }

        // 顯示工單狀態
        if (strReply_Type.equalsIgnoreCase("F")) {
            // 設定標題
            tvHeadTitle.setText(getResources().getString(R.string.schedule_finish_Title));
            tvStatus.setText(getResources().getString(R.string.schedule_note_status_F));
        } else {
            // 設定標題
            tvHeadTitle.setText(getResources().getString(isPiStatusReport ? R.string.schedule_note_type_JobPI_status_report : R.string.schedule_report_Title));
            tvStatus.setText(getResources().getString(R.string.schedule_note_status_P));
        }

        // A restored status serial brings back both the text and the key tag of the status field.
        if(!itemTraceNote.getJob_proc_status_sn().equalsIgnoreCase("")){
            //處置狀態
            edtProcStatus.setText(itemTraceNote.getJob_proc_status_desc());
            edtProcStatus.setTag(R.id.tag_itemkey, itemTraceNote.getJob_proc_status_sn());
        }

        if(isPiReportBack) {
            tvPiLoc.setText(mItemJobPiLoc.getPi_loc_name());
        } else {
            traceData(verbose, TAG, "getPunch_location = " + itemTraceNote.getPunch_location());
            traceData(verbose, TAG, "getPunch_lat = " + itemTraceNote.getPunch_lat());
            traceData(verbose, TAG, "getPunch_lng = " + itemTraceNote.getPunch_lng());

            tvLocation.setText(itemTraceNote.getPunch_location());
            traceData(verbose, TAG, "tvLocation = " + tvLocation.getText());
            if (!itemTraceNote.getPunch_lat().equalsIgnoreCase("") &&
                    !itemTraceNote.getPunch_lng().equalsIgnoreCase("")) {
                tvLocation.setHint("");

                // Coordinates are shown with six decimals in English formatting, so a stored
                // latitude of 25.5 appears as 25.500000.
                tvLatLng.setText("(" + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lat())) + "," + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lng())) + ")");
                tvLatLng.setVisibility(View.VISIBLE);
            } else {
                tvLocation.setHint(R.string.map_Not_punch);
                tvLatLng.setVisibility(View.GONE);
            }

            llLocation.setVisibility(View.VISIBLE);
        }

        //回報內容
        edtContent.setText(itemTraceNote.getNote_content());

        //取得原始圖片高度
        intImageHeightPixel = ivImageView01.getLayoutParams().height;

        //整理目前狀態圖片
        showAttList();

        //整理目前附加檔
        showAttachList();
    }

    /**
     * Reads permissions and launch extras that everything later depends on, so it must run before
     * setView, which uses nowNoteType, iMaxLen_edtContent, blnHaveForm and isPiReportBack; it also
     * prepares the cache folders and handles a pending photo after recreation.
     */
    private void initItem() {
        isCanAttachFile = getCanAttachFileFlag();
        isProcStatusRequied = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_proc_status_requied);
        isPhotoNoCompress = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_photo_no_compress);

        intent = getIntent();

        // Expects the activity to have been started with extras; every key is checked with
        // containsKey before use.
        bundle = getIntent().getExtras();
        if (bundle.containsKey("BUNDLE_JobSn")) {
            strJobSn = bundle.getString("BUNDLE_JobSn");
        }

        if (bundle.containsKey("BUNDLE_Reply_Type")) {
            strReply_Type = bundle.getString("BUNDLE_Reply_Type");
        } else {
            strReply_Type = "";
        }

        if (bundle.containsKey("BUNDLE_HaveForm")) {
            blnHaveForm = bundle.getBoolean("BUNDLE_HaveForm");
        }

        if (bundle.containsKey("BUNDLE_JobFormID")) {
            strFormID = bundle.getString("BUNDLE_JobFormID");
            if (strFormID.equalsIgnoreCase("")) {
                jarJob_forms = null;
            } else {
                // A value that is not a JSON array leaves jarJob_forms unchanged.
                try {
                    jarJob_forms = new JSONArray(strFormID);
                } catch (JSONException e) {
                }
            }
        }

        if(bundle.containsKey("BUNDLE_PILOC")) {
            String piLoc = bundle.getString("BUNDLE_PILOC");
            if(isEmptyString(piLoc)) {
                mItemJobPiLoc = null;
            } else {
                // Any non-empty PI point turns this into a PI report.
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(piLoc, "", "");
                isPiReportBack = true;
            }
        }

        if(bundle.containsKey("BUNDLE_PI_STATUS_REPORT")) {
            isPiStatusReport = bundle.getBoolean("BUNDLE_PI_STATUS_REPORT", false);
        }

        if(bundle.containsKey("BUNDLE_NOTE_TYPE")) {
            nowNoteType = (ItemTraceNote.NoteType)bundle.getSerializable("BUNDLE_NOTE_TYPE");
        }

        if(bundle.containsKey("BUNDLE_IS_SEND_ONLINE")) {
            isSendOnline = bundle.getBoolean("BUNDLE_IS_SEND_ONLINE", false);
        }

        if(bundle.containsKey("BUNDLE_IS_FROM_MANAGER")) {
            isFromManager = bundle.getBoolean("BUNDLE_IS_FROM_MANAGER", false);
        }

        // The content limit comes from a different integer resource for messages and for reports.
        switch (nowNoteType) {
            case JobMsg:
                iMaxLen_edtContent =  getResources().getInteger(R.integer.fragment_dialog_send_jobmsg_edtContent_MaxLen);
                break;
            default:
                iMaxLen_edtContent =  getResources().getInteger(R.integer.schedule_note_edtContent_MaxLen);
                break;
        }

        // After recreation, a photo result whose path was saved is processed again through
        // putPhotoItem; on a fresh start the image cache folder is wiped (unless sending online)
        // and the note cache for this job is deleted.
        if (isSysRecovery) {
            if (alreadyLaunchCamera) {
                if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null) {
                    putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                }
            }
        } else {
            if (!isSendOnline) {
                //清空cache暫存
                imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), strJobSn);
                imageFileUtility.clearFolder(imageFileUtility.getUserDir());
            }

            //清圖片暫存
            AppUtility.baseDBHelper.deleteNoteCacheByJobSn(strJobSn);
        }

        // A restored note supplies the file list, so files added before recreation stay attached.
        if (itemTraceNote != null) {
            traceData(verbose, TAG + " itemTraceNote.getAttachment()", "lstAttInfo(str): " + ItemTraceNoteAtt.convListToString(itemTraceNote.getAttachment()));

            lstItemAppFile = itemTraceNote.getAttachment2();
            if (lstAttInfo != null)
                traceData(verbose, TAG, "itemTraceNote.lstAttInfo.size=" + lstAttInfo.size());

            if (lstItemAppFile != null)
                traceData(verbose, TAG, "itemTraceNote.lstItemAppFile.size=" + lstItemAppFile.size());

        }

        // Both helpers are rebuilt here, after any wipe above, and are used for every later image
        // and file path.
        imageFileUtility = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_Cache.name(), strJobSn);
        imageFileUtility_attachfile = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_schedule.name(), strJobSn);

        traceData(verbose, TAG, "strJobSn = " + strJobSn);

        syncServerUTCTime(true, mDeviceInfoUtility);

        startSensorTraceRecordIfNeeded(true);

    }

    /**
     * Decides whether a location counts as set: a PI report needs a PI point with a list serial,
     * any other report needs both latitude and longitude.
     */
    private boolean isLocationSetting() {
        boolean isSetting = false;
        if (isPiReportBack) {
            isSetting = (mItemJobPiLoc != null && !isEmptyString(mItemJobPiLoc.getJob_pi_list_sn()));
        } else {
            isSetting = (!isEmptyString(itemTraceNote.getPunch_lat())) && (!isEmptyString(itemTraceNote.getPunch_lng()));
        }
        return isSetting;
    }

    /**
     * Clears at once when the field carries tag_noConfirmClear; otherwise asks first and runs the
     * clear only when the user confirms.
     */
    private void confirmClearMaybe(View v, EditText editText, final Runnable runnable) {
        Object noConfirm = editText.getTag(R.id.tag_noConfirmClear);
        if (noConfirm instanceof Boolean && (Boolean) noConfirm) {
            runnable.run();
            return;
        }
        // The confirm dialog cannot be dismissed by tapping outside or pressing back; the cancel
        // button does nothing.
        Dialog dlg = new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_isClearData)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnable.run();
                    }
                })
                .setNeutralButton(R.string.btnCancel, null)
                .show();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
    }

    /**
     * Clearing the status field also removes its key tag, so the status serial is sent empty, and
     * marks it to clear without asking next time.
     */
    private void performClear(View v, EditText editText) {
        editText.setText("");
        switch (v.getId()) {
            case R.id.schedule_note_edtProcStatus:
                editText.setTag(R.id.tag_noConfirmClear, true);
                editText.setTag(R.id.tag_itemkey, null);
                break;
        }
    }

    /**
     * On a worker thread, reads the picked file's name and size, rejects an unknown size or 25 MiB
     * and above (26214400 = 25 × 1024 × 1024), resolves a path or copies the content to cache,
     * checks that the source exists, appends it to lstItemAppFile, copies it into the attachment
     * cache under its file id with progress sent to handler_SaveFile, and posts the upload row to
     * the UI thread.
     */
    private void putFileItem(Intent data) {
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (data != null) {
                    Uri uri = data.getData();

                    try {
                        traceData(verbose, TAG, "Uri: " + uri.toString());

                        ItemAppFile itemAppFile = FileUtility.getItemAppFile(mContext, uri);

                        // An empty size means the file could not be read, so the pick is refused.
                        if (isEmptyString(itemAppFile.getFile_size())) {
                            showToast(getResources().getString(R.string.err_System_default));
                        } else if (Long.valueOf(itemAppFile.getFile_size()) >= 26214400L) {
                            showToast(getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                        } else {
                            ItemAppFile itemAppFileResult = null;

                            String sFilePath = FileUtility.getFilePathByUri(mContext, uri);

                            boolean isUriPath = MediaUtilsDependence.isNonNullContentUri(sFilePath);

                            // Without a usable path the content is copied to cache by
                            // copyFileDataToCache; a path result is kept as either a content URI
                            // string or an absolute file path.
                            if (isEmptyString(sFilePath)) {
                                itemAppFileResult = copyFileDataToCache(mContext, uri, itemAppFile.getFile_name());
                            } else {
                                itemAppFileResult = new ItemAppFile();
                                itemAppFileResult.setFile_id(UUID.randomUUID().toString());

                                if (isUriPath) {
                                    itemAppFileResult.setFile_source_path(sFilePath);
                                } else {
                                    File file = new File(sFilePath);
                                    itemAppFileResult.setFile_source_path(file.getAbsolutePath());
                                }
                            }

                            if (itemAppFileResult == null) {
                                showToast(getResources().getString(R.string.err_System_default));
                            } else{

                                traceData(verbose, TAG, "isUriPath: " + isUriPath);

                                boolean checkExists = false;
                                // Existence is checked through the MIME lookup for URIs and
                                // through the file system for paths.
                                if(isUriPath) {
                                    checkExists = MediaUtilsDependence.hasMimeType(mContext, uri);
                                } else {
                                    checkExists = FileUtility.fileExists(itemAppFileResult.getFile_source_path());
                                }

                                if (checkExists) {
                                    // intCount is the running order number for files; it keeps
                                    // rising and is saved across recreation.
                                    intCount += 1;

                                    itemAppFileResult.setFile_name(itemAppFile.getFile_name());
                                    itemAppFileResult.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile.getFile_size())));
                                    itemAppFileResult.setAtt_url("");
                                    itemAppFileResult.setAtt_desc("");
                                    itemAppFileResult.setFile_cache_path("");
                                    itemAppFileResult.setFile_job_sn(itemTraceNote.getJob_sn());
                                    itemAppFileResult.setFile_trace_sn(itemTraceNote.getTrace_sn());
                                    itemAppFileResult.setFile_form_id("");
                                    itemAppFileResult.setFile_form_sn("");
                                    itemAppFileResult.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                    itemAppFileResult.setApp_orderby(intCount);
                                    itemAppFileResult.setFile_time(DateTimeUtility.formatDateTime(new Date()));

                                    // The entry is added to the list before the cache copy is
                                    // made.
                                    lstItemAppFile.add(itemAppFileResult);

                                    String cacheAttachFile = imageFileUtility_attachfile.getJobAttachFilePath(itemAppFileResult.getFile_id());

                                    boolean isSuccess = false;
                                    if(isUriPath) {
                                        // The content URI copy is made only on API 29 and later;
                                        // success sets the cache path and shows the row.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            MediaUtilsDependence mediaUtils = new MediaUtilsDependence(mContext);

                                            Uri dstUri = mediaUtils.getPathContentUri2(cacheAttachFile);

                                            isSuccess = FileCopy.copyFileWithHandler(mContext, Uri.parse(itemAppFileResult.getFile_source_path()), dstUri, handler_SaveFile);
                                            if (isSuccess) {
                                                itemAppFileResult.setFile_cache_path(cacheAttachFile);
                                                final ItemAppFile finalMItemAppFile = itemAppFileResult;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mFileViewObject.createUploadView(finalMItemAppFile);
                                                    }
                                                });
                                            } else {
                                                showToast(getResources().getString(R.string.err_System_default) + ".");
                                            }
                                        }
                                    } else {
                                        // Path sources are copied with progress reported through
                                        // handler_SaveFile, then verified by checkCacheFile before
                                        // the row is shown.
                                        isSuccess = ImageFileUtility.copyFileWithProgress(itemAppFileResult.getFile_source_path(), cacheAttachFile, handler_SaveFile);
                                        if (isSuccess) {
                                            itemAppFileResult.setFile_cache_path(cacheAttachFile);

                                            if (checkCacheFile(imageFileUtility, itemAppFileResult)) {
                                                final ItemAppFile finalMItemAppFile = itemAppFileResult;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mFileViewObject.createUploadView(finalMItemAppFile);
                                                    }
                                                });

                                            } else {
                                                showToast(getResources().getString(R.string.err_System_default));
                                            }
                                        } else {
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                } else {
                                    showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                }
                            }

                        }

                    } catch (Exception e) {
                        showToast(getResources().getString(R.string.err_System_default));
                    }
                } else {
                    //無資料，請選檔案匯入
                    showToast(getResources().getString(R.string.err_System_default));
                }

                // Loading is closed on every path, including errors and exceptions.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });

            }
        };

        thread.start();
    }


    // get photo item END //

    /**
     * Start a thread that adds the given photo path(s).
     * If isSysRecovery is false, clear the photo request state afterwards.
     */
    private void putPhotoItem(final int requestCode, final String path, final String[] array) {
        // Replays a saved photo result after recreation: requestCode chooses the camera or gallery
        // error texts, and a gallery result may hold one path or an array.
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                if (imageFileUtility == null) {
                    // camera capture request
                    if (requestCode == REQUEST_CAMERA) {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == REQUEST_CAMERA) {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else if (array != null) {
                                // Each image is added in turn; only the last failure message is
                                // kept.
                                for (String i : array) {
                                    String s = addImage(i);
                                    if (!isEmptyString(s)) strImageErrMsg = s;
                                }
                            } else {
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    } catch (OutOfMemoryError error) {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == REQUEST_CAMERA) {
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "putPhotoItem.isSysRecovery=" + isSysRecovery);
                // The pending request stays saved during recovery, so a further recreation can
                // replay it again.
                if (!isSysRecovery) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }

    /**
     * Start a thread that handles the result of taking or picking a photo.
     * If isSysRecovery is false, clear the photo request state afterwards.
     */
    private void runGetPhotoItem(final int requestCode, final Intent returnData) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                try {
                    // Camera path: the path handed to the camera is used when it exists, after
                    // copying a content URI to cache on API 29 and later; otherwise the intent's
                    // data URI is copied to cache, or its bitmap in the data extra is saved to
                    // sGetPhotoItemPath.
                    if (requestCode == REQUEST_CAMERA) {
                        // resolve the captured photo to a local file path
                        resolvePath:
                        {
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        File file = FileUtility.copyUriToCache(mContext, Uri.parse(sGetPhotoItemPath));
                                        if (file != null && file.isFile()) {
                                            sGetPhotoItemPath = file.getAbsolutePath();
                                            break resolvePath;
                                        }
                                    }
                                } else if (new File(sGetPhotoItemPath).isFile()) {
                                    // The labelled break skips the fallbacks once a usable file is
                                    // confirmed.
                                    break resolvePath;
                                }
                            }
                            if (returnData == null) {
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (returnData.getData() != null) {
                                    Uri imageUri = returnData.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", imageUri.toString());
                                    File file = FileUtility.copyUriToCache(mContext, imageUri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", sGetPhotoItemPath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                    Bitmap bitmap = (returnData.getExtras() == null ? null : (Bitmap) returnData.getExtras().get("data"));
                                    if (bitmap == null) bitmap = null;
                                    if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, bitmap)) {
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    if (bitmap != null) bitmap.recycle();
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose,
                                        TAG + ".onActivityResult.path=", sGetPhotoItemPath);
                            }
                        }

                        strImageErrMsg = addImage(sGetPhotoItemPath);
                    } else {
                        // Gallery path: the picked URIs are read from the returned intent; an
                        // empty result is reported with a _s suffix.
                        List<Uri> listUri = PickMediaPickerCore.getPickedUris(mContext, returnData);

                        if (listUri == null || listUri.size() <= 0) {
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        } else if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                            sGetPhotoItemPath = listUri.get(0).toString();
                            String s = addImage(sGetPhotoItemPath);
                            if (!isEmptyString(s)) strImageErrMsg = s;
                        } else {
                            // The URIs are kept in the array field as well, so onSaveInstanceState
                            // can save them while they are processed.
                            sGetPhotoItemPathArray = new String[listUri.size()];
                            // add every picked item
                            for (int i = 0; i < listUri.size(); i++) {
                                sGetPhotoItemPathArray[i] = listUri.get(i).toString();
                                String s = addImage(sGetPhotoItemPathArray[i]);
                                if (!isEmptyString(s)) strImageErrMsg = s;
                            }
                        }
                    }
                } catch (OutOfMemoryError err) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.OutOfMemoryError", err.toString());
                    strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
                    if (requestCode == REQUEST_CAMERA) {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
                // The request fields are cleared only when not recovering, matching putPhotoItem.
                if (!isSysRecovery) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }

    /**
     * Save the current data to the app cache in case the system releases the activity.
     */
    private void saveCacheWhenSystemRelease() {
        // Copies the current inputs into itemTraceNote and stores it as BUNDLE_MAIN_DATA in the
        // app cache under TAG and iActivityLevel; called only from onSaveInstanceState, and only
        // when a note exists.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "saveCacheWhenSystemRelease");

        String sJobPIC = (String) edtProcStatus.getTag(R.id.tag_itemkey);
        if (sJobPIC == null) {
            itemTraceNote.setJob_proc_status_sn("");
        } else {
            itemTraceNote.setJob_proc_status_sn(sJobPIC);
        }
        itemTraceNote.setJob_proc_status_desc(edtProcStatus.getText().toString());
        itemTraceNote.setNote_content(edtContent.getText().toString());
        itemTraceNote.setAttachment(lstAttInfo);
        itemTraceNote.setAttachment2(lstItemAppFile);

        List transactions = new ArrayList<>();
        transactions.add(appMain.createTransaction("BUNDLE_MAIN_DATA",
                ItemTraceNote.convItemToString(itemTraceNote)));
        appMain
                .saveCacheData(TAG, transactions, true, iActivityLevel);
    }

    /**
     * Send the data according to the note type.
     */
    private void sendData() {
        switch (nowNoteType) {
            case JobMsg:
                sendData_JobMsg();
                break;
            default:
                sendData_default();
                break;
        }
    }

    /**
     * Fills the note from the inputs on a worker thread, stamps the send time and time zone, and
     * then either starts the online upload queue or saves the note locally.
     */
    private void sendData_JobMsg() {
        new Thread() {
            @Override
            public void run() {
                if (lstAttInfo != null) {
                    for (int i = 0; i < lstAttInfo.size(); i++) {
                        // Every image is marked present locally before the note is saved or
                        // uploaded.
                        lstAttInfo.get(i).setApp_is_download("Y");
                        lstAttInfo.get(i).setApp_is_download_tb("Y");
                    }
                }
                itemTraceNote.setJob_proc_status_sn("");
                itemTraceNote.setJob_proc_status_desc("");

                itemTraceNote.setNote_content(edtContent.getText().toString());
                itemTraceNote.setAttachment(lstAttInfo);

                String sSendTime = DateTimeUtility.getDateTimeString(new Date());
                itemTraceNote.setCreate_dttm(sSendTime);
                itemTraceNote.setPunch_dttm(sSendTime);
                itemTraceNote.setApp_is_send("N");
                itemTraceNote.setPunch_timezone(DateTimeUtility.getTimeZoneString(false, null));
                itemTraceNote.setAttachment2(lstItemAppFile);

                if (isSendOnline) {
                    // Queues are refilled from the current lists and iMax_att_length set to their
                    // combined size for the progress text.
                    iMax_att_length = 0;
                    if (lstWaitSend_img != null) lstWaitSend_img.clear();
                    else lstWaitSend_img = new ArrayList<>();
                    if (lstAttInfo != null) {
                        lstWaitSend_img.addAll(lstAttInfo);
                        iMax_att_length += lstWaitSend_img.size();
                    }
                    if (lstWaitSend_file != null) lstWaitSend_file.clear();
                    else lstWaitSend_file = new ArrayList<>();
                    if (lstItemAppFile != null) {
                        lstWaitSend_file.addAll(lstItemAppFile);
                        iMax_att_length += lstWaitSend_file.size();
                    }
                    sendJobMsg_online();
                    return;
                }

                // Local save without a job status code; status 0 closes the screen with result
                // 102.
                final ItemAppStatus mItemAppStatus =
                        AppUtility.dataprocess.saveTraceNote(itemTraceNote, blnHaveForm,
                                jarJob_forms, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "0")) {
                            goRefresh();
                        } else {
                            showSendErrorMessage(mItemAppStatus);
                            closeLoading();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Checks the location age, then fills and saves the note on a worker thread. When
     * job_report_chk_punch_time is on and a location time exists, the send time must not pass that
     * time plus the permitted value as added by addTimeToDateTime; the two times are compared as
     * text.
     */
    private void sendData_default() {
        if (!isPiReportBack) {
            // check the send time against the time the location was taken
            String sSendTime = DateTimeUtility.getDateTimeString(new Date());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sSendTime=" + sSendTime);
            if (isUserPermissionEnable(ItemPermission.PermissionKey.job_report_chk_punch_time) && sDTGetPoint != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sDTGetPoint=" + sDTGetPoint);
                int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.job_report_chk_punch_time)
                        , AppUtility.intDefalutCheckinValidTime);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                // A permitted value of 0 or less turns the age check off.
                if (iTime > 0) {
                    String sGpsTimeAddSet = DateTimeUtility.addTimeToDateTime(sDTGetPoint, iTime);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sGpsTimeAddSet=" + sGpsTimeAddSet);
                    if (sSendTime.compareTo(sGpsTimeAddSet) > 0) {
                        showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                                getResources().getString(R.string.schedule_note_checkin_time_invalid_msg));
                        closeLoading();
                        return;
                    }
                }
            }
        }

        new Thread() {
            @Override
            public void run() {
                if (lstAttInfo != null) {
                    for (int i = 0; i < lstAttInfo.size(); i++) {
                        lstAttInfo.get(i).setApp_is_download("Y");
                        lstAttInfo.get(i).setApp_is_download_tb("Y");
                    }
                }

                // The status serial comes from the status field's key tag, empty when nothing was
                // chosen.
                String sJobPIC = (String) edtProcStatus.getTag(R.id.tag_itemkey);
                if (sJobPIC == null) {
                    itemTraceNote.setJob_proc_status_sn("");
                } else {
                    itemTraceNote.setJob_proc_status_sn(sJobPIC);
                }
                itemTraceNote.setJob_proc_status_desc(edtProcStatus.getText().toString());
                itemTraceNote.setNote_content(edtContent.getText().toString());
                itemTraceNote.setAttachment(lstAttInfo);

                String sSendTime = DateTimeUtility.getDateTimeString(new Date());
                itemTraceNote.setCreate_dttm(sSendTime);
                itemTraceNote.setPunch_dttm(sSendTime);
                itemTraceNote.setApp_is_send("N");
                itemTraceNote.setPunch_timezone(DateTimeUtility.getTimeZoneString(false, null));
                itemTraceNote.setAttachment2(lstItemAppFile);

                ItemJobsInfo.JobStatusCode jobStatusCode;
                // The job status code comes from the reply type, or from the note's stored status
                // when the reply type gives none.
                jobStatusCode =
                        ItemJobsInfo.JobStatusCode.getJobStatusCode(strReply_Type);
                if (jobStatusCode == null) {
                    jobStatusCode =
                            ItemJobsInfo.JobStatusCode.getJobStatusCode(itemTraceNote.getJob_status());
                }

                final ItemAppStatus mItemAppStatus =
                        AppUtility.dataprocess.saveTraceNote(itemTraceNote, blnHaveForm,
                                jarJob_forms, jobStatusCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mItemAppStatus.getStatus().equalsIgnoreCase("0")) {
                            goRefresh();
                        } else {
                            showSendErrorMessage(mItemAppStatus);
                            closeLoading();
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * One step of the online send, re-entered from handler after each reply: upload the head
     * image, else the head file, else post the message with the attachment lists. The handler
     * removes the head on success and calls back here.
     */
    private void sendJobMsg_online() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShowLoading()) {
                    showLoading(mContext, AppBaseActivity.LoadingMessage.msgUploadWaiting,false,null);
                }
                if(iMax_att_length > 0) {
                    String sMsg_pro = "";
                    int iAtt = (lstWaitSend_img!=null ? lstWaitSend_img.size():0)  + (lstWaitSend_file!=null? lstWaitSend_file.size():0) ;
                    // Progress is done/total with the current item counted; with 3 queued in total
                    // and 2 still waiting the text is (2/3).
                    sMsg_pro = "  (" + (iMax_att_length-iAtt+1) +"/"+ iMax_att_length + ")" ;
                    if(iAtt >0) changeLoadingMsg(LoadingMessage.msgUploadWaiting, sMsg_pro);
                    else       changeLoadingMsg(LoadingMessage.msgUploadWaiting , "") ;
                }
            }
        });
        if (lstWaitSend_img != null  && lstWaitSend_img.size() > 0) {
            nowActionStatus = NowActionStatus.sendImage;
            ItemTraceNoteAtt itemTraceNoteAtt = lstWaitSend_img.get(0);
            String sPath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
            // A missing cached image ends the whole send with an error dialog.
            if (ImageFileUtility.fileExists(sPath)) {
                sentJobReportAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentJobReportAttTask);
                sentJobReportAttTask.execute("0", sPath, itemTraceNote.getTrace_sn(), itemTraceNote.getJob_sn(), itemTraceNoteAtt.getFile_id());
            } else {
                clearAllLoading();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getString(R.string.err_msg_FileAttachNotExist) + "..", false, AlertDialogHelper.MessageType.alert);
            }
        } else if (lstWaitSend_file != null  && lstWaitSend_file.size() > 0) {
            nowActionStatus = NowActionStatus.sendFile;
            ItemAppFile itemAppFile = lstWaitSend_file.get(0);
            String sFilePath = imageFileUtility_attachfile.getJobAttachFilePath(itemAppFile.getFile_id());

            if (ImageFileUtility.fileExists(sFilePath)) {
                sentJobReportAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
                // The file is sent as its serialized ItemAppFile, with the JobMsg action type and
                // the Job upload source.
                sentJobReportAttTask.execute("0",
                        ItemAppFile.convItemToString(itemAppFile),
                        "",
                        AppUtility.emSendFileActionType.JobMsg.getCode(),
                        AppUtility.emUploadSrc.Job.getCode());
            } else {
                clearAllLoading();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getString(R.string.err_msg_FileAttachNotExist) + "..", false, AlertDialogHelper.MessageType.alert);
            }
        } else {
            nowActionStatus = NowActionStatus.sendNote;
            // 送出最後一步，送出訊息內容
            ItemAppJobMsg itemAppJobMsg = new ItemAppJobMsg();
            itemAppJobMsg.setJob_sn(itemTraceNote.getJob_sn());
            itemAppJobMsg.setJob_msg(itemTraceNote.getNote_content());
            // Uploaded images and files are attached as JSON arrays, or as empty strings when
            // there are none.
            if (itemTraceNote.getAttachment() != null && itemTraceNote.getAttachment().size() > 0)
                itemAppJobMsg.setAtt_img(ItemTraceNoteAtt.convListToSendJSONArray(itemTraceNote.getAttachment()).toString());
            else itemAppJobMsg.setAtt_img("");
            if (itemTraceNote.getAttachment2() != null && itemTraceNote.getAttachment2().size() > 0)
                itemAppJobMsg.setAtt_file(ItemAppFile.convListToSendJSONArray_ForAddJob(itemTraceNote.getAttachment2()).toString());
            else itemAppJobMsg.setAtt_file("");
            itemAppJobMsg.setMsg_dttm(itemTraceNote.getPunch_dttm());
            itemAppJobMsg.setTrace_sn(itemTraceNote.getTrace_sn());
            itemAppJobMsg.setMsg_timezone(itemTraceNote.getPunch_timezone());
            sendJobMsgByManagerTask = appAsyncTask.createSendJobMsgByManagerTask(AppAsyncTask.emProcessDialogType.none);
            sendJobMsgByManagerTask.execute(itemAppJobMsg);
        }
    }


    /**
     * Rebuilds the quick-phrase bar from the content aids in the database, showing the empty
     * notice when there are none.
     */
    private void setAidFavoriteData() {
        lstItemAidFavorite = AppUtility.baseDBHelper.getAidListByType(ItemAid.eAidType.content);
        llFavorite.removeAllViews();
        if (lstItemAidFavorite != null && lstItemAidFavorite.size() > 0) {
            hsvFavorite.setVisibility(View.VISIBLE);
            tvFavoriteIsEmpty.setVisibility(View.GONE);
            for (int i = 0; i < lstItemAidFavorite.size(); i++) {
                llFavorite.addView(createAidFavoriteButton(lstItemAidFavorite.get(i)));
            }
        }
        else {
            hsvFavorite.setVisibility(View.GONE);
            tvFavoriteIsEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives an edit field a clear icon at its end: a tap inside the icon area clears the text,
     * after confirmation unless the field is tagged otherwise, and the icon is shown only while
     * the field has text.
     */
    private void setClearButton(final EditText mEditView) {
        mEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText edtView = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (edtView.getCompoundDrawables()[2] != null) {
                        // The hit area is the right padding strip, from width minus total right
                        // padding up to the width.
                        if (event.getX() > edtView.getWidth() - edtView.getTotalPaddingRight()
                                && (event.getX() < edtView.getWidth())) {

                            if (v.getId() == R.id.schedule_note_edtProcStatus)  // 狀態說明不用再詢問
                                edtView.setTag(R.id.tag_noConfirmClear, true);   // 表示不確認可直接清除文字
                            final Runnable runnable = new Runnable() {                        // 呼叫有提示訊息
                                @Override
                                public void run() {
                                    // user click confirm
                                    isClear = true;
                                    performClear(v, edtView);
                                }
                            };
                            confirmClearMaybe(v, edtView, runnable);
                            // Returning true consumes the touch, so the field's click action does
                            // not also run.
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disabled fields keep their drawables unchanged.
                if (mEditView.isEnabled()) {
                    Drawable imgEnd = mEditView.getCompoundDrawables()[2];// 取得對應的 EditText 右邊圖示的圖片
                    if (imgEnd == null)
                        imgEnd = getResources().getDrawable(R.drawable.bi5_blue);
                    imgEnd.setBounds(0, 0, imgEnd.getIntrinsicWidth(), imgEnd.getIntrinsicHeight());
                    Drawable x = s.length() <= 0 ? null : imgEnd; // 當 EditText 輸入框有值時,才顯示右圖示
                    mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0],
                            mEditView.getCompoundDrawables()[1],
                            x,
                            mEditView.getCompoundDrawables()[3]);
                }
                // 依內容更新 count
                if (mEditView.equals(edtContent)) {
                    switch (nowNoteType) {
                        case JobMsg:
                            tvContentCount.setText(s.length() + "/" + iMaxLen_edtContent);
                            break;
                        default:
                            tvContentCount.setText(s.length() + "/" + iMaxLen_edtContent);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Inserts text at the cursor; a cursor at the end or no cursor (-1) appends instead.
     */
    private void setContentText(String sText) {
        String text = sText;
        int cursor = edtContent.getSelectionStart();
        Editable etext = edtContent.getEditableText();
        if (cursor >= 0 && cursor < etext.length())
            etext.insert(cursor, text);
        else
            etext.append(text);
    }

    /**
     * Wires every click target to objectClickListener, adds clear icons to the two edit fields and
     * sets the file row callbacks.
     */
    private void setListener() {

        setClearButton(edtContent);
        setClearButton(edtProcStatus);
        ivLocation.setOnClickListener(objectClickListener);
        ivAddImg.setOnClickListener(objectClickListener);
        btnSend.setOnClickListener(objectClickListener);
        ivFavorite.setOnClickListener(objectClickListener);
        ivAid.setOnClickListener(objectClickListener);
        edtProcStatus.setOnClickListener(objectClickListener);

        // ACTION_DOWN records the time; any later event more than 1000 ms after it opens the
        // original-size menu and consumes the event so the tap does not fire. Shorter presses
        // return false and reach objectClickListener.
        ivAddImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    lngLongClickTimeStart = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lngLongClickTimeStart > 1000) {
                    TraceUtility.traceShowToast(mContext, "long clicked!!");

                    if (isCanAttachFile) doPickPhotoAction_Original();
                    else
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    return true;
                }
                return false;
            }
        });

        mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {

            @Override
            public void onProgressBarError(String uid, String msg) {
            }

            @Override
            public void onProgressBarFinish(String uid, int progress) {
            }

            @Override
            public void onFileClick(String uid) {
            }

            @Override
            public void onImageThumbClick(ItemAppFile file) {
            }

            @Override
            public void onCreateFileViewFinish(View prntView) {
            }

            @Override
            public void onCreateUploadViewFinish(View prntView) {
                // Rows are shown without their progress bar and status text, since files are only
                // uploaded on send.
                llAttach.addView(prntView);
                FrameLayout frameLayout = (FrameLayout) prntView.getTag(R.id.tag_file_flprogressbar);      // 不要uploadbar 等內容
                if (frameLayout != null)
                    frameLayout.setVisibility(View.GONE);

                TextView tvStatus = (TextView) prntView.getTag(R.id.tag_file_status);
                if (tvStatus != null)
                    tvStatus.setVisibility(View.GONE);

            }

            @Override
            public void onFileDataEditClick(View view, String uid) {
                if (lstItemAppFile != null) {
                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(uid)) {
                            mFileViewObject.showRemarkDialog(handler_FileEdit, item);
                            break;
                        }
                    }
                }
            }

            // Tapping a failed file's progress bar sets it back to waiting and resets its bar to
            // 0.
            @Override
            public void onProgressBarClick(String uid) {
                if (lstItemAppFile != null) {
                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(uid)) // 上傳錯誤的，要重新發
                        {
                            if (item.getApp_is_upload().equalsIgnoreCase(ItemAppFile.emUploadStatus.error.getCode())) {
                                item.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                mFileViewObject.updateProgress(uid, 0, false);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds views and shows the blocks that fit the note type; needs iMaxLen_edtContent from
     * initItem.
     */
    private void setView() {
        rlStatus = (RelativeLayout) findViewById(R.id.schedule_note_rlStatus);
        tvStatus = (TextView) findViewById(R.id.schedule_note_tvStatus);
        rlProcStatus = (RelativeLayout) findViewById(R.id.schedule_note_rlProcStatus);
        edtProcStatus = (EditText) findViewById(R.id.schedule_note_edtProcStatus);
        rlStep = (RelativeLayout) findViewById(R.id.schedule_note_rlStep);
        llLocation_container = (LinearLayout) findViewById(R.id.schedule_note_llLocation_container);
        llLocation = (LinearLayout) findViewById(R.id.schedule_note_llLocation);
        ivLocation = (ImageView) findViewById(R.id.schedule_note_ivLocation);

        tvLocation = (TextView) findViewById(R.id.schedule_note_tvLocation);
        tvAlertNotice = (TextView) findViewById(R.id.schedule_note_tvAlertNotice);
        tvLatLng = (TextView) findViewById(R.id.schedule_note_tvLatLng);


        ivAid = (ImageView) findViewById(R.id.schedule_note_ivAid);
        tvContentTitle = (TextView) findViewById(R.id.schedule_note_tvContentTitle);
        edtContent = (EditText) findViewById(R.id.schedule_note_edtContent);

        tvContentCount = (TextView) findViewById(R.id.schedule_note_tvContentCount);

        llFavorite_container = (LinearLayout) findViewById(R.id.schedule_note_llFavorite_container);
        hsvFavorite = (HorizontalScrollView) findViewById(R.id.schedule_note_hsvFavorite);
        llFavorite = (LinearLayout) findViewById(R.id.schedule_note_llFavorite);
        ivFavorite = (ImageView) findViewById(R.id.schedule_note_ivFavorite);
        tvFavoriteIsEmpty = (TextView) findViewById(R.id.schedule_note_tvFavoriteIsEmpty);

        ivImageView01 = (ImageView) findViewById(R.id.schedule_note_ivImageView01);
        ivAddImg = (ImageView) findViewById(R.id.schedule_note_ivAddImg);


        llAtt = (LinearLayout) findViewById(R.id.schedule_note_llAtt);
        llAttList = (LinearLayout) findViewById(R.id.schedule_note_llAttList);
        llAttach = (LinearLayout) findViewById(R.id.schedule_note_llAttach);
        btnSend = (Button) findViewById(R.id.schedule_note_btnSend);

        rlPiLoc = (RelativeLayout) findViewById(R.id.schedule_note_rlPiLoc);
        tvPiLoc = (TextView) findViewById(R.id.schedule_note_tvPiLoc);
        ivContentMust = (ImageView) findViewById(R.id.schedule_note_ivContentMust);

        // The input filter enforces the same limit the counter shows.
        InputFilter[] filters = {new InputFilter.LengthFilter(iMaxLen_edtContent)};
        edtContent.setFilters(filters);
        tvContentCount.setText("0/" + iMaxLen_edtContent);

        switch (nowNoteType) {
            case JobMsg: {
                rlStatus.setVisibility(View.GONE);
                rlStep.setVisibility(View.GONE);
                rlProcStatus.setVisibility(View.GONE);
                llLocation_container.setVisibility(View.GONE);
                rlPiLoc.setVisibility(View.GONE);
                ivAid.setVisibility(View.GONE);
                llFavorite_container.setVisibility(View.GONE);

                ivContentMust.setVisibility(View.VISIBLE);
                tvContentTitle.setText(R.string.schedule_manage_Detail_jobmsg_title);
                edtContent.setHint(R.string.dynamicpage_field_msut_keyin);
            }
            break;
            default: {
                rlStatus.setVisibility(View.VISIBLE);
                ivContentMust.setVisibility(isPiStatusReport? View.VISIBLE:View.GONE);
                tvContentTitle.setText(R.string.schedule_note_content);
                edtContent.setHint(R.string.schedule_note_content_hint);

                if (blnHaveForm) {
                    rlStep.setVisibility(View.VISIBLE);
                } else {
                    rlStep.setVisibility(View.GONE);
                }

                if (AppUtility.baseDBHelper.hasBaseCode(ItemAppBaseCode.BaseCodeType.proc_status) || isProcStatusRequied)
                    rlProcStatus.setVisibility(View.VISIBLE);
                else rlProcStatus.setVisibility(View.GONE);


                // If processing-status data is still loading, loading stays on until the receiver
                // hears LoadServerData.
                if (haveLoadServerData_Flag(emLoadServerData.emProcStatus))
                    showLoading(this, LoadingMessage.msgLoadWaiting,false,null);

                if (isPiReportBack) { //有gobackpi 就不需要地圖位置
                    llLocation_container.setVisibility(View.GONE);
                    rlPiLoc.setVisibility(View.VISIBLE);
                } else {
                    llLocation_container.setVisibility(View.VISIBLE);
                    rlPiLoc.setVisibility(View.GONE);
                }
            }
            break;
        }
    }


    /**
     * Opens the aid list with request code 133; onActivityResult handles its result codes 103 and
     * 109.
     */
    private void showAid() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("aid_type", ItemAid.eAidType.content.name());
        intent.putExtras(b);
        intent.setClass(mContext, schedule_note_aidlist.class);
        startActivityForResult(intent, 133);
    }

    /**
     * Rebuilds the whole grid from lstAttInfo with positions 1 to n, which also renumbers
     * thumbnail tags after a deletion.
     */
    private void showAttList() {
        llAttList.removeAllViews();
        if (lstAttInfo != null && lstAttInfo.size() > 0) {
            for (int i = 0; i < lstAttInfo.size(); i++) {
                addShowAttList(lstAttInfo.get(i), i+1);
            }
        }
    }

    /**
     * Recreates a row for every listed file; mFileViewObject's listener adds each row to llAttach.
     */
    private void showAttachList() {
        llAttach.removeAllViews();
        if (lstItemAppFile != null && lstItemAppFile.size() > 0) {
            for (int i = 0; i < lstItemAppFile.size(); i++) {
                mFileViewObject.createUploadView(lstItemAppFile.get(i));
            }
        }
    }

    /**
     * Retry dialog for a failed online step: retry calls sendJobMsg_online, which resends the same
     * head item, and closing leaves through goBack.
     */
    private void showJobMsgErrorMessage(final String sErrMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper alertDialog = new AlertDialogHelper(mContext);
                alertDialog.setDialogListener(new AlertDialogHelper.DialogCallback() {
                    @Override
                    public void DialogClose(boolean blnCancel) {
                        // cancel
                        goBack();
                    }

                    @Override
                    public void DialogConfrom() {
                        sendJobMsg_online();
                    }
                });

                alertDialog.showConfirmDialog(mContext.getResources().getString(R.string.schedule_manage_Detail_send_jobmsg_title) + mContext.getResources().getString(R.string.dlg_ErrorTitle),
                        sErrMsg,
                        false,
                        AlertDialogHelper.MessageType.alert,
                        mContext.getResources().getString(R.string.btn_retry),
                        ""
                );
            }
        });
    }


    //region 共用參數宣告區

    //endregion
    //region GPS物件宣告區

    //endregion
    //region 拍照、錄影、檔案物件宣告區

    //endregion
    //region 功能顯示狀態宣告區

    //endregion
    //region 回報單設定宣告區

    //endregion
    //region 錄影物件宣告區
    //endregion

    /**
     * 狀態選單設定
     */
    private void showProcStatusList() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showProcStatusList", "Start");
        // Lists processing statuses from the base codes; with none available a toast is shown
        // instead of the dialog.
        List<ItemAppBaseCode> lstItemStatus = AppUtility.baseDBHelper.getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);
        String sDialogTitle = getResources().getString(R.string.schedule_note_proccess_hint);
        if (lstItemStatus != null && lstItemStatus.size() != 0) {
            List<ItemListData> lstItemDialogItem = new ArrayList<>();
            for (int i = 0; i < lstItemStatus.size(); i++) {
                ItemListData mItemListData = new ItemListData();
                mItemListData.setKey(lstItemStatus.get(i).getCode_key());
                mItemListData.setSubject(lstItemStatus.get(i).getCode_name());
                mItemListData.setShowData(lstItemStatus.get(i).getCode_name());
                mItemListData.setIsSelect(false);
                lstItemDialogItem.add(mItemListData);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Key", lstItemStatus.get(i).getCode_key());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Subject", lstItemStatus.get(i).getCode_name());
            }
            if (alertdig != null && alertdig.isShowing()) {
                return;
            }
            alertdig = new DialogFactory().createListDialog(mContext, sDialogTitle, lstItemDialogItem, handler_ProcStatusDialog, false, true, Gravity.CENTER);
            alertdig.show();
        } else {
            showToast(getResources().getString(R.string.schedule_note_proccess_empty), Gravity.BOTTOM);
        }
    }//end private void showProcStatusList()

    /**
     * 送出失敗的訊息對話視窗
     *
     * @param mItemAppStatus 傳入資料
     */
    private void showSendErrorMessage(ItemAppStatus mItemAppStatus) {
        // Shows the save failure text from saveTraceNote with a single OK button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(mItemAppStatus.getMsg())
                .setNeutralButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show().setCanceledOnTouchOutside(false);
    }//end private void showSendErrorMessage(ItemAppStatus mItemAppStatus)

    /**
     * 送出警告的訊息對話視窗
     *
     * @param sMsg 傳入資料
     */
    private void showSendWarnMessage(String sMsg) {
        // Confirming the warning calls sendData directly, skipping the checks that raised it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(sMsg)
                .setNeutralButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sendData();
                            }
                        }).show().setCanceledOnTouchOutside(false);
    }//end private void showSendWarnMessage(String sMsg)

    /**
     * 手動選取圖片檔路徑 [Pick Media| Gallery]
     */
    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.Start");
        try {
            // The limit argument of 50 matches the image cap in addImage.
            PickMediaPickerCore pickMedia = new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.MULTIPLE, 50);
            pickMedia.launchPicker();
            showToast(mContext.getResources().getString(R.string.msg_long_press_to_multiselect), Gravity.BOTTOM);
        } catch (ActivityNotFoundException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.ActivityNotFoundException=" + ex.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }//end protected void doPickPhotoFromGallery()

    /**
     * 呼叫系統相機拍照
     */
    protected void doTakePhoto() {
        // Checks camera permission, plus storage on API 28 and below (request 3023 retries here
        // once granted), then creates the output location, a MediaStore URI on API 29 and later or
        // a file under PHOTO_DIR before, and keeps it in sGetPhotoItemPath for runGetPhotoItem and
        // for saving across recreation.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        try {
            //Camera
            List<String> lstPermission = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lstPermission.add(Manifest.permission.CAMERA);
            }
            //Android 9 (API 28) 以下需要 存取SD的權限
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lstPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            //判斷是否有取得權限，如果有則
            //開啟照相
            if (!lstPermission.isEmpty()) {
                String[] requirePermission = new String[lstPermission.size()];
                requirePermission = lstPermission.toArray(requirePermission);
                ActivityCompat.requestPermissions(this, requirePermission, 3023);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);

                    Uri uri = mediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    sGetPhotoItemPath = uri.toString();
                } else {
                    File fa = FileUtility.getAlbumDir(PHOTO_DIR);
                    if (fa == null) {
                        // A photo folder that cannot be created ends in the camera error toast
                        // below.
                        throw new IOException(PHOTO_DIR + " Path fail!");
                    }
                    File f = new File(fa, getPhotoFileName());
                    sGetPhotoItemPath = f.getAbsolutePath();
                }
                launchCamera(sGetPhotoItemPath);
            }
        } catch (ActivityNotFoundException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto" + ".ActivityNotFoundException", ex.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        } catch (IOException ioe) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto" + ".ActivityNotFoundException", ioe.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        }
    }//end protected void doTakePhoto()

    /**
     * 取得影片
     */
    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        // Videos share the 10-entry cap with picked files.
        if (lstItemAppFile.size() < 10) {
            try {
                final Intent captureIntent = new Intent();
                captureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                captureIntent.setClass(mContext, VideoCapture.class);
                mGetResultVideo.launch(captureIntent);
            } catch (ActivityNotFoundException ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + ex.toString());
                showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
            }
        } else {
            showToast(getResources().getString(R.string.schedule_note_attach_file_count_outlimit, String.valueOf(10)));
        }
    }//end protected void doTakeVideo()

    /**
     * 返回事件
     */
    public void goBack() {
        // Leaving deletes the cached copies of all attached files before finishing.
        hideSoftInputWindow();
        if (lstItemAppFile != null) {
            for (ItemAppFile mItemAppFile : lstItemAppFile) {
                imageFileUtility_attachfile.deleteJobAttachFile(mItemAppFile.getFile_id());
            }
        }
        finish();
    }//end public void goBack()

    /**
     * 即時訊息使用
     */
    public void goBackByMsg(InfoSendJobMsgByManager mInfoSendJobMsgByManager) {
        // Replaces the cached JobMsg reply with this send's result so the caller can read it, then
        // closes with result 102.
        hideSoftInputWindow();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "goBackByMsg");
        appMain.removeCacheDataByType(ItemTraceNote.NoteType.JobMsg.name(), false, 0);
        List lsNoteTransactionItem = new ArrayList<>();
        lsNoteTransactionItem.add(appMain.createTransaction("BUNDLE_SEND_BACK_DATA", InfoSendJobMsgByManager.convItemToString(mInfoSendJobMsgByManager)));
        appMain.addCacheDataByType(ItemTraceNote.NoteType.JobMsg.name(), lsNoteTransactionItem, false, 0);
        setResult(102, intent);
        finish();
    }//end public void goBackByMsg()

    /**
     * 資料重整
     */
    public void goRefresh() {
        // Closes the screen with result 102 and the launch intent after a successful local save.
        Bundle CacheData = new Bundle();
        setResult(102, intent);
        finish();
    }//end public void goRefresh()

    //region Overide
    @Override
    protected boolean handleBackPressed() {
        // Back uses the same exit as the header button.
        goBack();
        return true;
    }//end protected boolean handleBackPressed()

    /**
     * Dispatches returned results: the file picker by request code, then map location (100), aid
     * value (103), aid favorite change (109), and camera or gallery photos on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //檔案相關
        if (requestCode == REQUEST_FILE_SELECT) {
            if (resultCode == RESULT_OK) {
                putFileItem(intent);
            }
        } else if (resultCode == 100) {//地圖定位更新
            if (intent.hasExtra("BUNDLE_LOCATION")) {
                String strData = intent.getStringExtra("BUNDLE_LOCATION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_SETMAP.strData: " + strData);
                itemMap = ItemMap.convStringToItem(strData);
                if (itemTraceNote != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_SETMAP.itemMap.getTitle(): " + itemMap.getTitle());
                    itemTraceNote.setPunch_location(itemMap.getTitle());
                    itemTraceNote.setPunch_lat(itemMap.getLat());
                    itemTraceNote.setPunch_lng(itemMap.getLng());
                    if (itemTraceNote.getPunch_lat().equalsIgnoreCase("") || itemTraceNote.getPunch_lng().equalsIgnoreCase("")) {
                        tvLocation.setHint(R.string.map_Not_punch);
                        tvLatLng.setVisibility(View.GONE);
                    } else {
                        tvLocation.setHint("");
                        tvLatLng.setText("(" + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lat())) + ","
                                + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lng())) + ")");
                        tvLatLng.setVisibility(View.VISIBLE);
                    }
                    tvLocation.setText(itemTraceNote.getPunch_location());
                    llLocation.setVisibility(View.VISIBLE);
                }
                // The location time becomes the moment the map was opened, kept in sTempTime.
                sDTGetPoint = sTempTime;
            }
        } else if (resultCode == 103) {
            if (intent.hasExtra("aid_value")) {
                String sValue = intent.getStringExtra("aid_value");
                setContentText(sValue);
            }

            if (intent.hasExtra("aid_favorite_change")) {
                boolean isFavoriteChange = intent.getBooleanExtra("aid_favorite_change", false);
                if (isFavoriteChange) {
                    setAidFavoriteData();
                }
            }
        } else if (resultCode == 109) {
            if (intent.hasExtra("aid_favorite_change")) {
                boolean isFavoriteChange = intent.getBooleanExtra("aid_favorite_change", false);
                if (isFavoriteChange) {
                    setAidFavoriteData();
                }
            }
        } else if (resultCode == RESULT_OK) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.requestCode=" + Integer.toString(requestCode));
            // Request 3021 is handled as a gallery result alongside the camera code.
            if (requestCode == REQUEST_CAMERA || requestCode == 3021) {
                runGetPhotoItem(requestCode, intent);
            }
        }
        // The superclass still gets every result after the branches above.
        super.onActivityResult(requestCode, resultCode, intent);
    }//end protected void onActivityResult(int requestCode, int resultCode, Intent data)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_note);
        mContext = this;
        //region 主功能類別
        //取得APP主程式物件
        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        //檔案上傳畫面管理流程物件(檔案上傳後加上的那列及刪除檔案)
        mFileViewObject = new FileTransferViewManager(this);
        mDeviceInfoUtility = new DeviceInfoUtility(this, null);
        // Upload and post replies from appAsyncTask arrive in handler.
        appAsyncTask = new AppAsyncTask(this, handler);
        //endregion

        if (savedInstanceState != null) {
            // Saved state is read before initItem so isSysRecovery and pending photo paths are
            // known when it runs.
            getCacheData(savedInstanceState);
        }

        //初始化Header設置
        initHeadBar(objectClickListener, R.string.schedule_report_Title, true, false);

        //註冊receiver, onDestroy則解註冊
        IntentFilter filter = new IntentFilter();
        filter.addAction("JobDataRefresh");
        filter.addAction("LoadServerData");
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, filter);
        }

        //初始化設置
        initItem();
        //版面設置
        setView();
        //設置監聽事件
        setListener();
        //設置資料
        initData();
    }//end protected void onCreate(Bundle savedInstanceState)

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // Matches the registration in onCreate.
        unregisterReceiver(mReflushReceiver);
        // Interrupts a photo worker that is still running.
        if (thead_GetPhotoItem != null && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }
        clearAllLoading();
        super.onDestroy();
    }//end public void onDestroy()

    @Override
    public void onPause() {
        // Hides the keyboard for the focused view before the activity pauses.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        super.onPause();
    }//end public void onPause()

    /**
     * Handles results for the camera (3023), file pick (7002) and image save (7000) requests; each
     * collects denied permissions joined by strDOT and retries the action only when none was
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        StringBuilder permissionResultString;
        boolean isNeverAsk;

        if (requestCode == 3023) {//相機拍照
            permissionResultString = new StringBuilder();
            isNeverAsk = false;

            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    //判斷如果使用者有拒絕授權，則將拒絕的"權限"秀在dialog上
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            // Only denied camera or storage permissions are collected, each
                            // separated by strDOT.
                            permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                        }
                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                    }

                    //判斷是否勾選了下次不再顯示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isNeverAsk = true;
                    }
                }
            }//end if (permissions != null && grantResults != null)

            //App權限要求被取消時，因會取不到permission和grantResult的關係
            //這時permission會為空，全部一併跳出提示
            if (permissions != null && permissions.length == 0) {
                //需要 相機的權限
                //Android 9 (API 28)以下 另需 存取SD的權限
                permissionResultString.append(Manifest.permission.CAMERA);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    permissionResultString.append(AppConfig.strDOT).append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                isNeverAsk = true;
            }

            //如果沒有權限需要再次要求權限則呼叫相機
            if (permissionResultString.toString().equalsIgnoreCase("")) {
                // All granted: the camera flow restarts from the permission check.
                doTakePhoto();
            } else {
                alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera),
                        permissionResultString.toString(), false, isNeverAsk);
            }
        } else if (requestCode == 7002) {//檔案挑選
            permissionResultString = new StringBuilder();
            isNeverAsk = false;

            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                    }

                    //判斷是否勾選了下次不再顯示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isNeverAsk = true;
                    }
                }//end for (int i = 0; i < permissions.length; i++)
            }//end if (permissions != null && grantResults != null)

            //App權限要求被取消時，因會取不到permission和grantResult的關係
            //這時permission會為空，全部一併跳出提示
            if (permissions != null && permissions.length == 0) {
                permissionResultString.append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isNeverAsk = true;
            }

            //如果沒有權限需要再次要求權限則開啟檔案挑選
            if (permissionResultString.toString().equalsIgnoreCase("")) {
                // All granted: the file picker opens.
                showFileSelect();
            } else {
                alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile),
                        permissionResultString.toString(), false, isNeverAsk);
            }
        } else if (requestCode == 7000) {//儲存圖片
            permissionResultString = new StringBuilder();
            isNeverAsk = false;

            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                    }

                    //判斷是否勾選了下次不再顯示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isNeverAsk = true;
                    }
                }//end for (int i = 0; i < permissions.length; i++)
            }//end if (permissions != null && grantResults != null)

            //App權限要求被取消時，因會取不到permission和grantResult的關係
            //這時permission會為空，全部一併跳出提示
            if (permissions != null && permissions.length == 0) {
                permissionResultString.append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isNeverAsk = true;
            }

            //如果沒有權限需要再次要求權限則儲存圖片
            if (permissionResultString.toString().equalsIgnoreCase("")) {
                // All granted: the image open in the viewer is saved.
                saveImageToSDCard(mContext, gsImageFilePath);
            } else {
                alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),
                        permissionResultString.toString(), false, isNeverAsk);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }//end public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        super.onResume();
        switch (nowNoteType) {
            default:
                //未開啟自動同步
                if (!isTimeZoneAuto(this)) {
                    showLoading(mContext, LoadingMessage.msgCheckAttendWaiting, false, null);
                    String strErrorMessage = getResources().getString(R.string.err_TimeZoneAutoErr);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            strErrorMessage, true, AlertDialogHelper.MessageType.alert);
                    return;
                }

                //仰賴最後一次調時檢查結果來檢查是否使用者有更改系統時間：無網路時做防呆
                DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome timeCheckResult = checkServerTimeByLastResultOffline(mContext, null);
                if (timeCheckResult != null && timeCheckResult.suspicious) {
                    showLoading(mContext, LoadingMessage.msgCheckAttendWaiting, false, null);
                    String strErrorMessage = getLastCheckDecisionErrMsg(mContext, timeCheckResult);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            strErrorMessage, true, AlertDialogHelper.MessageType.alert);
                    return;
                }

                //任務存在性判定
                if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSn)) {
                    if (!isEmptyString(strJobSn)) {
                        if (!AppUtility.baseDBHelper.isJobExist(strJobSn)) {
                            if (!isFromManager) {
                                setResult(6);
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    }
                }
                // The device check result is stored on the note; a normal result becomes 1 when
                // sensor motion looks suspicious, and results 1 to 4 show the notice.
                if (mDeviceInfoUtility != null && !isPiReportBack) {
                    syncServerUTCTime(true, mDeviceInfoUtility);

                    String strResult = mDeviceInfoUtility.checkDevice(isUserPermissionEnable(ItemPermission.PermissionKey.atd_emulator_check),
                            tvAlertNotice);
                    //裝置正常但感測器動作可疑時，視為不安全
                    if (isStringEqualsIgnoreCase(strResult, "0") && isSensorMotionSuspicious()) {
                        strResult = "1";
                    }
                    itemTraceNote.setDevice_info(strResult);
                    tvAlertNotice.setVisibility(View.GONE);
                    //結果為1~4時顯示裝置不安全提示
                    if (isStringEqualsIgnoreCase(strResult, "1")
                            || isStringEqualsIgnoreCase(strResult, "2")
                            || isStringEqualsIgnoreCase(strResult, "3")
                            || isStringEqualsIgnoreCase(strResult, "4")) {
                        tvAlertNotice.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case JobMsg:
                // Messages only check that the job still exists.
                if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSn)) {
                    if (!isEmptyString(strJobSn)) {
                        if (!AppUtility.baseDBHelper.isJobExist(strJobSn)) {
                            if (!isFromManager) {
                                setResult(6);
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    }
                }
                break;
        }
    }//end public void onResume()
    //endregion

	/**
	 * <p>拍照、附檔選單內容<br>
	 * a_camera(開啟照相機)、a_camera_o(原始照相)、a_photo(選取圖片)、a_photo_o(原始選取)、
	 * a_file(上傳附檔)、a_video(上傳影片)。</p>
	 */
	public enum emFileActionList {
		/**
		 * Each action has a key compared by the dialogs, a string resource for the label and an
		 * index for getKey(int).
		 */
		a_camera("a_camera",R.string.schedule_note_photo_action_camera,0),//開啟拍照
		a_camera_o("a_camera_o",R.string.schedule_note_photo_action_camera_original,1),//原始照相
		a_photo("a_photo",R.string.schedule_note_photo_action_photo,2),//選取圖片
		a_photo_o("a_photo_o",R.string.schedule_note_photo_action_photo_original,3),//原始選取
		a_file("a_file",R.string.schedule_note_photo_action_attachfile,4),//開啟檔案總管
		a_video("a_video",R.string.video_upload,5);//上傳影片

		private String skey;
		private int iString;
		private int index;
		emFileActionList(String skey,int iString,int iIndex){
			this.skey = skey;
			this.iString = iString;
			this.index = iIndex;
		}
		public String getKey() {
			return skey;
		}
		public void setKey(String skey) {
			this.skey = skey;
		}
		public int getString() {
			return iString;
		}
		public void setString(int iString) {
			this.iString = iString;
		}
		public int getIndex(){ return index;}
		public void setIndex(int index){this.index = index;}

		/**
		 * Returns the key whose index matches, or null when none does.
		 */
		public static String getKey(int iIndex) {
			for (emFileActionList sm : values()) {
				if (sm.getIndex() == iIndex) {
					return sm.getKey();
				}
			}
			return null;
		}

		/**
		 * 依傳入之key值取得相對應之值眙<br/>
		 * @param sFileActionKey 列舉之key
		 * @return 回傳符合之列舉之值眙,沒有就傳回null;
		 */
		public static emFileActionList getFileActionList(String sFileActionKey){
			// Key match ignores case and returns null when nothing matches.
			for (emFileActionList sm : values()) {
				if(sm.getKey().equalsIgnoreCase(sFileActionKey)){
					return sm;
				}
			}
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		// Saves only when a note exists: the note goes to the app cache and the smaller fields to
		// the bundle; BUNDLE_IsSysDestroy makes the next onCreate take the recovery path.
		if (itemTraceNote != null){
			//=============暫存系統回收時重要資訊 start ===============
			saveCacheWhenSystemRelease();

			//=============暫存系統回收時重要資訊 end ===============

			outState.putBoolean("BUNDLE_IsSysDestroy", true);
			outState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);
			outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
			if (sGetPhotoItemPath!=null) {
				outState.putString("BUNDLE_IMG_PATH",sGetPhotoItemPath);
			}
			if (sGetPhotoItemPathArray!=null) {
				outState.putStringArray("BUNDLE_IMG_PATH_ARRAY",sGetPhotoItemPathArray);
			}
			outState.putInt("BUNDLE_IntCountAtt",intCount);
			if (sDTGetPoint!=null) {
				outState.putString("BUNDLE_DT_GPS_TIME",sDTGetPoint);
			}
			if (sTempTime!=null) {
				outState.putString("BUNDLE_TEMP_TIME",sTempTime);
			}
			if (strJobSn!=null) {
				outState.putString("BUNDLE_JOBSN",strJobSn);
			}
			if(lstAttInfo != null){
				// Images are stored in the bundle as one string that getCacheData parses back.
				String sXml= ItemTraceNoteAtt.convListToString(lstAttInfo);//將附加檔案清單轉為字串
				outState.putString("BUNDLE_ATTACHMENT_LIST", sXml);  //多筆附加檔案內容直接存
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " onSaveInstanceState()", "lstAttInfo(str): " + sXml);
			}
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Confirming opens the map again with the current time recorded, so a fresh location resets
	 * the age check.
	 */
	public void showCheckinTimeInvalid(String strTitle,String strMSG){
		new AlertDialog.Builder(mContext)
				.setTitle(strTitle)
				.setMessage(strMSG)
				.setPositiveButton(R.string.btnSure, new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sTempTime = DateTimeUtility.formatDateTime(new Date());//自動補上時間

						getMapLocation(itemMap, MapType.SetRoadScope, false, strJobSn);
					}
	            }).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public void showOther(String strTitle,String strMSG){
		new AlertDialog.Builder(mContext)
				.setTitle(strTitle)
				.setMessage(strMSG)
				.setPositiveButton(R.string.btnSure, new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
	            }).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * 類別描述：<br>
	 * 1.點工作單附加檔案(縮圖或附檔名)。<br>
	 * 2.在大圖顯示中刪除某一附加檔案。
	 */
	public class ImageViewListener implements View.OnClickListener {

		/**
		 * Opens a full-screen viewer for the tapped thumbnail, with remark editing, previous and
		 * next, download and delete; the view's tag is the index into lstAttInfo.
		 */
		@Override
		public void onClick(View v) {
			//判斷一次性之防呆時間尚未通過,則不執行點擊事件.
			if(!isClickOverCheckTime(new Date().getTime()))return;

			// The viewer needs a WebView, so a missing WebView core stops here with an error
			// dialog.
			if (!isExistWebViewCore()) {//檢查資訊UI程式檔案是否存在
				alertDialogHelper.showMessageDialog(
						getResources().getString(R.string.dlg_ErrorTitle),
						getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
				return;
			}

			//開啟顯示大圖檔
			final Context contextMAM = mContext;
			LayoutInflater inflater = (LayoutInflater) contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View alertDialogView =  inflater.inflate(R.layout.schedule_note_imageview
					, (ViewGroup)findViewById(R.id.schedule_note_imageview_llImageViewAll));
			alertDialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			// 取得附加檔案內容
			itemTraceNoteAtt = lstAttInfo.get(Integer.valueOf(v.getTag().toString()));

			// The WebView shows the big image through HTML built by AppUtility.getHtml, with zoom
			// and file access on.
			final WebView wvImage = (WebView) alertDialogView.findViewById(R.id.schedule_note_imageview_wvImage);
			wvImage.clearCache(true);
			wvImage.getSettings().setSupportZoom(true);
			wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wvImage.getSettings().setJavaScriptEnabled(true);
			wvImage.getSettings().setBuiltInZoomControls(true);//顯示放大縮小 controler
			wvImage.getSettings().setAllowFileAccess(true);//是否支援開啟 File URL
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
			wvImage.getSettings().setLoadWithOverviewMode(true);//超過螢幕,縮放至最大(RWD)
			wvImage.getSettings().setUseWideViewPort(true);//同上段
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");

			gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
			wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
			// The tag holds the current index, first as text and later as an int; every reader
			// parses its toString value.
			wvImage.setTag(v.getTag().toString());//顯示大圖時儲存位置

			edtRemark =	(EditText) alertDialogView.findViewById(R.id.schedule_note_imageview_edtRemark);
			edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記

			boolean isOriginal = imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path());
			tvOriginal = (TextView)alertDialogView.findViewById(R.id.schedule_note_imageview_tvOriginal);
			if(isOriginal){
				tvOriginal.setVisibility(View.VISIBLE);
			}else{
				tvOriginal.setVisibility(View.GONE);
			}

			ImageButton ibExit = (ImageButton) alertDialogView.findViewById(R.id.schedule_note_imageview_ibExit);
			ibExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					// 關閉軟鍵盤
					hideSoftInputWindow(contextMAM, v1);
					// Closing saves the remark to the current image and redraws the grid so its
					// note icon updates.
					itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
					showAttList();
					dialog.dismiss();
				}
			});
			//下載圖
			ImageButton ibImageDownLoad = (ImageButton) alertDialogView.findViewById(R.id.schedule_note_imageview_ibDownLoad);
			ibImageDownLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					// 關閉軟鍵盤
					hideSoftInputWindow(contextMAM, v1);
					saveImageToSDCard(mContext, gsImageFilePath);
				}
			});

			final ImageView ivPre = (ImageView) alertDialogView.findViewById(R.id.schedule_note_imageview_ivPre);
			final ImageView ivNext = (ImageView) alertDialogView.findViewById(R.id.schedule_note_imageview_ivNext);

			// Arrows are hidden at the ends; with one image both are hidden.
			int intPos = Integer.valueOf(wvImage.getTag().toString());
			if(intPos <= 0)	ivPre.setVisibility(View.INVISIBLE);//如果沒有更前張圖則不顯示向前
			if(intPos >= lstAttInfo.size()-1)	ivNext.setVisibility(View.INVISIBLE);//如果沒有更下張圖則不顯示向後

			ivPre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					ivNext.setVisibility(View.VISIBLE);
					// 取得附加檔案內容
					itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "wvImage.pre", wvImage.getTag().toString());
					int intPos = Integer.valueOf(wvImage.getTag().toString());
					// Stepping back saves the remark of the image being left before loading the
					// previous one.
					if(intPos > 0 ) {
						intPos = intPos - 1;
						if(intPos <=0)	ivPre.setVisibility(View.GONE);//如果沒有更前張圖則不顯示向前

						itemTraceNoteAtt = lstAttInfo.get(intPos);
						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG + ".ImageViewListener.getBIGPHOTO_PathName",imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path());

						gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
						wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
						wvImage.setTag(intPos);//顯示大圖時儲存位置

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記

						if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
							tvOriginal.setVisibility(View.VISIBLE);
						}else{
							tvOriginal.setVisibility(View.GONE);
						}
					}
				}
			});

			ivNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivPre.setVisibility(View.VISIBLE);
					// 取得附加檔案內容
					itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());

					int intPos = Integer.valueOf(wvImage.getTag().toString());
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ivNext.intPost", wvImage.getTag().toString());
					// Stepping forward works like the previous button in the other direction.
					if(intPos < lstAttInfo.size()-1) {
						intPos = intPos + 1;//附加檔案值位移

						if(intPos >=lstAttInfo.size()-1)	ivNext.setVisibility(View.GONE);//如果沒有更下張圖則不顯示下張鈕

						itemTraceNoteAtt = lstAttInfo.get(intPos);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.getBIGPHOTO_PathName", imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path());

						gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
						wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
						wvImage.setTag(intPos);//顯示大圖時儲存位置

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記
						if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
							tvOriginal.setVisibility(View.VISIBLE);
						}else{
							tvOriginal.setVisibility(View.GONE);
						}
					}
				}
			});

			ImageView ivDelete = (ImageView) alertDialogView.findViewById(R.id.schedule_note_imageview_ivDelete);
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sMessage;
					// Removes the shown image from the list; the grid is redrawn when the list
					// becomes empty or when the viewer is closed.
					int intPos = Integer.valueOf(wvImage.getTag().toString()); //取得附加檔案值
					//刪除本筆
					boolean blnSuccess = lstAttInfo.remove(lstAttInfo.get(intPos));

					if(blnSuccess){
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.remove.blnSuccess", String.valueOf(blnSuccess));

						if(lstAttInfo.size() == 0){
							sMessage = contextMAM.getResources().getString(R.string.schedule_note_imageview_msg_delimage_clear);
							lstAttInfo.clear();
							showAttList();//附加檔案表示讀取
							dialog.dismiss();
						}else{
							//--更新畫面--
							sMessage = contextMAM.getResources().getString(R.string.schedule_note_imageview_msg_delimage, String.valueOf(lstAttInfo.size()));

							//如果刪除到底就往上層靠
							if(intPos > lstAttInfo.size() - 1){
								intPos = intPos - 1;
							}

							// 取得附加檔案內容
							itemTraceNoteAtt = lstAttInfo.get(intPos);
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.getBIGPHOTO_PathName", imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path());

							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
							wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

							wvImage.setTag(intPos);//顯示大圖時儲存位置
							edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記
							if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
								tvOriginal.setVisibility(View.VISIBLE);
							}else{
								tvOriginal.setVisibility(View.GONE);
							}

							// Arrow visibility is reset for the new position, hiding both when one
							// image remains.
							if(lstAttInfo.size() == 1){
								ivPre.setVisibility(View.INVISIBLE);//只剩一張則不顯示前後鈕
								ivNext.setVisibility(View.INVISIBLE);
							}else{
								if(intPos == 0){
									ivPre.setVisibility(View.INVISIBLE);
									ivNext.setVisibility(View.VISIBLE);
								}else if(intPos == lstAttInfo.size()-1){
									ivPre.setVisibility(View.VISIBLE);
									ivNext.setVisibility(View.INVISIBLE);
								}
							}
						}
					}else{
						sMessage = contextMAM.getResources().getString(R.string.schedule_note_imageview_msg_delimage_fail);
					}

					showToast(sMessage, Gravity.BOTTOM);
				}
			});

			// The viewer dialog uses the full-screen device theme and cannot be dismissed by back
			// or outside taps, only by the exit button or deleting the last image.
			dialog = new AlertDialog.Builder(contextMAM,android.R.style.Theme_DeviceDefault).create();//建立對話盒
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			getWindowManager().getDefaultDisplay();
			lp.copyFrom(dialog.getWindow().getAttributes());
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false); //非dialog 範圍內點擊無回應
			dialog.show();
			dialog.getWindow().setAttributes(lp);

			((AppBaseActivity) mContext).addDialogContentViewWithInsets(
					dialog, alertDialogView, lp);
		}//end of onClick()

	}//end of class ImageViewListener()
}
