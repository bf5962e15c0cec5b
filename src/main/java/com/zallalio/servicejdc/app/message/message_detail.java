/*
 * Shows one message read from the app's transaction cache, marks it read in the local database and
 * on the server, and lets the user pin it, favorite it, open its place on a map, add its time
 * range to a calendar, mail or call its contact, and open or save its attachments. onCreate runs
 * initItem, setView, setListener and initData in that order: the first parses itemMsgList, the
 * next two bind views and listeners, and the last fills the views and renders the HTML body in a
 * WebView. Background work reports back through Handler messages whose codes choose between result
 * handling and progress dialogs. Every attachment click, menu choice and save looks its file up by
 * id in mapAttachFile. Four flags collect changes made on this screen, and goBack reads them to
 * decide whether the caller gets a result code asking it to refresh.
 */
package com.zallalio.servicejdc.app.message;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoMsgRead;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemMsgCenterAll;
import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.info.item.ItemSchedule;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_detail_attach_file_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.FileTransferViewManager;
import app.dialog.UnderlineStyler;

/**
 * Relies on AppBaseActivity for the head bar, loading overlay, toasts, map, calendar and
 * save-to-storage helpers that it calls below.
 */
public class message_detail extends AppBaseActivity {

    public static final String TAG = message_detail.class.getSimpleName();

    /**
     * Transaction id that initItem matches, ignoring case, against the cached transactions for
     * this TAG and activity level to find the serialized message.
     */
    public static final String BUNDLE_Data = "BUNDLE_Data";
    /**
     * Its value is compared with the name of message_list.MessageTab.official; a missing extra or
     * any other value leaves isOfficialType false.
     */
    public static final String BUNDLE_MSG_TYPE = "BUNDLE_MSG_TYPE";

    private Context mContext;
    private AppMain appMain;
    private Intent intent;
    private Bundle bundle;
    /**
     * Built around the Handler `handler`, so the tasks it creates post their results and dialog
     * messages there; onDestroy releases it.
     */
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask.MessageIsReadTask messageIsReadTask;
    /**
     * One helper serves two dialogs: the attachment download dialog, keyed by task code, and the
     * save-to-storage dialog, keyed by sKey_FileSave.
     */
    private ProgressDialogHelper rateDialog;
    /**
     * handler_AttachFile stops mThread_AttachFile before it starts a new one; mThread_Action
     * builds and launches the multi-attachment list screen.
     */
    private Thread mThread_AttachFile, mThread_Action;
    private ProgressDialog progressdialog;

    /**
     * Number dialed when the permission result for ID_MESSGE_DETAIL_SET_PHONE arrives; the phone
     * icon click resets it to empty and passes its own number straight to callPhone.
     */
    private String gsPhoneNumber = "";
    /**
     * Shared by the attachment action menu and the media-type menu; both check isShowing before
     * creating a dialog, so only one of them is open at a time.
     */
    private Dialog alertdig;
    /**
     * Set when the survey screen returns ACT_SURVEY_SYNC. This flag and the three below are only
     * ever set to true, and any one of them makes goBack return ACT_MSG_DETAIL_BACK.
     */
    private boolean isEditSurvey = false;
    private boolean isFavoriteUpdate = false;
    private boolean isStickyMsgUpdate = false;
    private boolean isReadStatusUpdate = false;
    /**
     * True when the screen was opened from the official tab; it suppresses the server read-status
     * call in initItem but not the local database update.
     */
    private boolean isOfficialType = false;
    private FileTransferViewManager mFileViewObject;
    /**
     * Rebuilt by showMediaTypeSelect for every file, with one entry per emMediaType value, each
     * carrying that file's id in showData.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();
    /**
     * Prefix of the download progress text; callDownloadAttach sets it before the task starts, so
     * the first progress message already has the right name.
     */
    private String gstrDownLoad_FileName = "";

    /**
     * Created in initItem only when message data was found, and scoped to the message id;
     * callCopyAttachToCache uses it to copy files into the cache.
     */
    private ImageFileUtility imageFileUtility;
    /**
     * Key that tells rateDialog which dialog the save messages in handler_SaveFile refer to, kept
     * apart from the download dialog keyed by task code.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + TAG;

    /**
     * Looked up by onCreateFileViewFinish for any attachment whose trace serial number is
     * non-empty; the value is cast to LinearLayout before a file view is added to it.
     */
    private HashMap<String, View> mapNoteAttach = new HashMap<>();
    /**
     * Filled by putFileKey from the message's attachments and keyed by file id; a later item with
     * the same id replaces the earlier one.
     */
    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();

    /**
     * File id the user chose to save. It is kept so that the storage permission result, request
     * 7001, can retry the same save; showAttachAction clears it each time the menu opens.
     */
    private String gsAttachFileID = "";

    /**
     * Both objects are parsed from the same cached string: itemMsgList supplies the displayed
     * fields, and itemMsgCenterAll supplies the type name and the id used for favorites.
     */
    private ItemMsgList itemMsgList;
    private ItemMsgCenterAll itemMsgCenterAll;

    private Button btnReport;
    private ImageButton imgBtn_close, imgBtnFav;
    private CheckBox btnToggle_stickyMsg;
    private ConstraintLayout clFirst_row;
    private LinearLayout llSubject, llPlace, llDttm, llContact, llFileAttachSingle, llFileAttachMulti;
    private RelativeLayout rlFileAttach;
    private Button btnTypeName;
    private ImageView ivHide, ivPriority, ivSchedule, ivMail, ivPhone;
    /**
     * Index 0 is the icon for priority "1". The zero entries belong to priorities "2" and "3", and
     * initData hides the icon for those anyway.
     */
    private int[] aryPriorityImg = new int[]{R.drawable.important, 0, 0};
    private TextView tvDateTime, tvMsgType, tvSubject, tvPlace, tvDttm, tvContact, tvFileAttach;
    private WebView wvContent;

    private ListView lvListData;

    // results of the async tasks (read status, attachment download) and their progress dialogs
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case reads keys from the message's data bundle; a key that is absent leaves
            // the local defaults, null task code and rate 0.
            Bundle b = msg.getData();
            AppApiUtility.AppAsyncTaskCode taskCode = null;
            int iRate = 0;

            // Codes 10022 and 14502 carry task results; 10101, 10102 and 10103 open, close and
            // update a progress dialog.
            switch (msg.what) {
                // Read-status result: the local announcement is marked read only when the call
                // succeeded and the parsed status equals "0"; any other outcome leaves the
                // database unchanged.
                case 10022: {
                    boolean isStatus = b.getBoolean("AsyncStatus");
                    String sData = b.getString("AsyncData");
                    // Because && short-circuits, the response string is parsed only after a
                    // successful call.
                    if (isStatus && InfoMsgRead.convStringToItem(sData).getStatus().equalsIgnoreCase("0")) {
                        AppUtility.baseDBHelper.markAnnouncementRead(itemMsgList.getMsg_id());
                    }
                }
                break;

                // Download result. A failure with no message falls back to the default error text
                // of tc_GetAttachFile. A download with no message at all opens the action menu for
                // that file id.
                case 14502: {
                    boolean isStatus = b.getBoolean("AsyncStatus");
                    String sErrMsg = b.getString("AsyncErrMsg");
                    String sFileID = b.getString("AsyncFileID");
                    if (!isStatus) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + sErrMsg);
                        // Example: AsyncStatus false and AsyncErrMsg empty gives the
                        // tc_GetAttachFile error text, which the alert below then shows.
                        if (isEmptyString(sErrMsg)) {
                            sErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    // The message alone decides the branch, so a call that reports success but
                    // carries a message still ends in the error alert.
                    if (!isEmptyString(sErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                sErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        showAttachAction(mContext, getItemAppFile(sFileID));
                    }
                }
                break;

                // Opens a dialog. A task name that does not map to a code falls back to tc_None,
                // so the plain waiting dialog is shown.
                case 10101:
                    if (b.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (b.containsKey("AsyncDialogRate")) {
                        iRate = b.getInt("AsyncDialogRate");
                    }
                    if (rateDialog != null) {
                        // A download gets a rate dialog whose text starts with the file name, for
                        // example "a.pdf" followed by the task's load message. Other tasks get a
                        // plain waiting dialog that starts at 0.
                        if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            // The null guard keeps the literal "null" out of the dialog text when
                            // no download name was set.
                            String sFileName = gstrDownLoad_FileName != null ? gstrDownLoad_FileName : "";
                            rateDialog.showTaskRateDialog("", taskCode,
                                    sFileName + getResources().getString(taskCode.getLoadMsg()), 0, iRate);
                        } else {
                            rateDialog.showTaskDialog("", taskCode,
                                    getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }
                    }
                    break;

                // Closes the dialog the same way it was opened: the rate dialog for downloads and
                // the plain task dialog for every other task code.
                case 10102:
                    if (b.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (rateDialog != null) {
                        if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            rateDialog.closeTaskRateDialog(taskCode);
                        } else if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
                            rateDialog.closeTaskDialog(taskCode);
                        } else {
                            rateDialog.closeTaskDialog(taskCode);
                        }
                    }
                    break;

                // A progress update is applied only to downloads, and only while rateDialog is
                // tracking a rate; updates for any other task are traced and dropped.
                case 10103:
                    if (b.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (b.containsKey("AsyncDialogRate")) {
                        iRate = b.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + iRate);

                    if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile
                            && rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setTaskRate(taskCode, iRate);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Launcher for the in-app PDF viewer. Its result is only traced, so nothing on this screen
     * changes when the viewer closes.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext is the activity itself; the file-click and attachment-action paths pass it on
        // as a context.
        mContext = this;
        appMain = (AppMain) getApplicationContext();
        intent = getIntent();
        bundle = getIntent().getExtras();
        // Passes `handler`, which a field initializer has already created, so results from tasks
        // made through appAsyncTask reach handleMessage above.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);
        // Builds the attachment file views and calls back through the listener that setListener
        // installs.
        mFileViewObject = new FileTransferViewManager(this);

        // 顯示畫面
        if (!isExistWebViewCore()) {
            //0.show view
            setContentView(R.layout.fragment_no_webview_main);
            //1.header buttons
            int tvTitle = R.string.msg_normal;
            // Without a WebView implementation, a fallback layout shows only the head bar and an
            // alert, and none of the init steps run, so the message views and fields stay unset.
            initHeadBar(objectClickListener, tvTitle, false, false);
            //2.show alert
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
        } else {
            // The order below is required: initItem sets itemMsgList, setView binds the views,
            // setListener reads both of them, and initData fills the views last.
            setContentView(R.layout.message_detail);

            //1.header buttons
            int tvTitle = R.string.msg_normal;
            // initData later replaces this title with the report or normal title, depending on the
            // message kind.
            initHeadBar(objectClickListener, tvTitle, true, false);

            // initial
            initItem();
            setView();
            setListener();
            initData();
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // Back presses go through goBack, so the result code is set the same way as by the close
        // button and the head bar; returning true marks the event handled.
        goBack();
        return true;
    }

    public void goBack() {
        hideSoftInputWindow();

        // The caller's own launch intent is returned as data, and it is returned only when
        // something changed here: a survey, the favorite, the sticky flag or the read status.
        if (isEditSurvey || isFavoriteUpdate || isStickyMsgUpdate || isReadStatusUpdate) {
            setResult(AppConfig.ACT_MSG_DETAIL_BACK, intent);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only traces the request and result codes; the survey result is the only one that changes
        // state.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // from message_detail_survey
        // 問卷已送出, set true
        if (resultCode == AppConfig.ACT_SURVEY_SYNC) {
            // Records that a survey was submitted, then reloads the message from the database so
            // the next survey launch serializes its current status.
            isEditSurvey = true;

            // reset survey status
            itemMsgList = AppUtility.baseDBHelper.queryMsgById(itemMsgList.getMsg_id());
        }

        // Runs after the survey handling so that the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // Only the read-status task is cancelled here; the rest of the helper is then released
        // through setRelease.
        if (messageIsReadTask != null) {
            messageIsReadTask.cancel(true);
        }
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // isShowNeverAsk becomes true as soon as the system would not show a rationale for any
        // permission in the result.
        boolean isShowNeverAsk = false;
        String sPermissionName = "";

        switch (requestCode) {
            // The write-storage result for saving an attachment. When nothing was denied, the
            // pending save of gsAttachFileID is retried.
            case 7001: {
                if ((permissions != null) && (grantResults != null)) {
                    for (int intStep = 0; intStep < permissions.length; intStep++) {
                        String sPermission = permissions[intStep];
                        int iGrantResult = grantResults[intStep];
                        // Only a denied WRITE_EXTERNAL_STORAGE adds to the list; names are joined
                        // with AppConfig.strDOT when more than one is present.
                        if ((sPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (iGrantResult != PackageManager.PERMISSION_GRANTED))) {
                            sPermissionName += (sPermissionName.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                            sPermissionName += permissions[intStep];
                        }

                        // User按下 "Never asked me again" 後, Return False
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission)) {
                            isShowNeverAsk = true;
                        }
                    }
                }

                // an empty result means the request was interrupted, treat it as denied
                if (permissions != null && permissions.length == 0) {
                    // An empty result is reported as WRITE_EXTERNAL_STORAGE denied with no
                    // rationale available, which sends it to the permission dialog below.
                    sPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isShowNeverAsk = true;
                }

                // An empty name list means nothing was denied. The save runs again, and only an
                // error string comes back for this alert; success dialogs are shown inside
                // callSaveFileToSDCardDownload.
                if (sPermissionName.equalsIgnoreCase("")) {
                    String sErrMsg = callSaveFileToSDCardDownload(gsAttachFileID);
                    if (!isEmptyString(sErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                sErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    // Passes the denied permission names and the rationale flag to the helper's
                    // permission dialog.
                    alertDialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),
                            sPermissionName, false, isShowNeverAsk);
                }
            }
            break;

            // Calls callPhone with gsPhoneNumber without reading grantResults; the confirmation
            // dialog in callPhone decides whether the dialer opens.
            case AppConfig.ID_MESSGE_DETAIL_SET_PHONE: {
                callPhone(gsPhoneNumber);
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * setListener and initData use every view bound here, so each id must exist in the
     * message_detail layout with the type it is cast to.
     */
    private void setView() {
        btnReport = (Button) findViewById(R.id.message_detail_btnReport);
        clFirst_row = (ConstraintLayout) findViewById(R.id.message_detail_clFirst_row);
        llSubject = (LinearLayout) findViewById(R.id.message_detail_llSubject);
        tvMsgType = (TextView) findViewById(R.id.message_detail_tvMsgType);
        tvSubject = (TextView) findViewById(R.id.message_detail_tvSubject);
        llPlace = (LinearLayout) findViewById(R.id.message_detail_llPlace);
        tvPlace = (TextView) findViewById(R.id.message_detail_tvPlace);
        ivPriority = (ImageView) findViewById(R.id.message_detail_ivPriority);
        llDttm = (LinearLayout) findViewById(R.id.message_detail_llDttm);
        tvDttm = (TextView) findViewById(R.id.message_detail_tvDttm);
        ivSchedule = (ImageView) findViewById(R.id.message_detail_ivSchedule);
        llContact = (LinearLayout) findViewById(R.id.message_detail_llContact);
        tvContact = (TextView) findViewById(R.id.message_detail_tvContact);
        ivMail = (ImageView) findViewById(R.id.message_detail_ivMail);
        ivPhone = (ImageView) findViewById(R.id.message_detail_ivPhone);
        ivHide = (ImageView) findViewById(R.id.message_detail_ivHide);
        wvContent = (WebView) findViewById(R.id.message_detail_wvContent);
        btnToggle_stickyMsg = (CheckBox) findViewById(R.id.message_detail_btnToggle_stickyMsg);
        imgBtn_close = (ImageButton) findViewById(R.id.message_detail_imgBtn_close);
        imgBtnFav = (ImageButton) findViewById(R.id.message_detail_imgBtnFav);
        btnTypeName = (Button) findViewById(R.id.message_detail_btnTypeName);
        tvDateTime = (TextView) findViewById(R.id.message_detail_tvDateTime);
        rlFileAttach = (RelativeLayout) findViewById(R.id.message_detail_rlFileAttach);
        llFileAttachSingle = (LinearLayout) findViewById(R.id.message_detail_llFileAttachSingle);
        llFileAttachMulti = (LinearLayout) findViewById(R.id.message_detail_llFileAttachMulti);
        tvFileAttach = (TextView) findViewById(R.id.message_detail_tvFileAttach);

    }

    /**
     * Takes the message kind from the extras and the message body from appMain's cache, then
     * records the read status.
     */
    private void initItem() {
        // the message type decides whether the view was launched from the official tab
        String strData = "";
        if (bundle.containsKey(BUNDLE_MSG_TYPE)) {
            // Only an exact, case-sensitive match with the official tab's name sets the flag.
            if (message_list.MessageTab.official.name().equals(bundle.getString(BUNDLE_MSG_TYPE))) {
                isOfficialType = true;
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isOfficialType: " + isOfficialType);

        // restore data
        List<ItemAppTransation> transactions = appMain.getCacheDataByType(TAG, false, iActivityLevel);
        // Transactions are read from appMain's cache for this TAG and the current iActivityLevel.
        // The first one whose id matches BUNDLE_Data wins, and a null list leaves strData empty.
        if (transactions != null) {
            for (ItemAppTransation transaction : transactions) {
                if (BUNDLE_Data.equalsIgnoreCase(transaction.getTid())) {
                    strData = transaction.getTdata();
                    break;
                }
            }
        }

        // set data
        if (!isEmptyString(strData)) {
            // With no cached data, itemMsgList stays null and initData fills nothing.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strData=" + strData);

            // The same JSON string is parsed twice, into two item types that are read for
            // different fields.
            itemMsgList = ItemMsgList.convStringToItem(strData);
            itemMsgCenterAll = ItemMsgCenterAll.convStringToItem(strData);

            // update msg status to read
            if (!itemMsgList.getMsg_read().equalsIgnoreCase(AppUtility.emIsReadStatus.Y.name())
                    || (itemMsgList.getMsg_read().equalsIgnoreCase(AppUtility.emIsReadStatus.Y.name())
                    && itemMsgList.getReadReturn().equalsIgnoreCase(AppUtility.emIsReadStatus.N.name()))) {
                //update status to server
                if (!isOfficialType) {
                    // Runs for an unread message, or for one read locally whose readReturn is
                    // still "N". Example: read "Y" with readReturn "N" only sends the server
                    // update; read "N" also updates the database below.
                    messageIsReadTask = appAsyncTask.createMessageIsReadTask(false);
                    String strMsgIds[] = new String[]{itemMsgList.getMsg_id()};
                    messageIsReadTask.execute(strMsgIds);
                    // Set as soon as the request is sent, before its result arrives, so the caller
                    // refreshes either way; case 10022 marks the announcement read only on a
                    // success status.
                    isReadStatusUpdate = true;
                } else {
                    // Official-tab messages skip the server call but still reach the local update
                    // below.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Is launch from official type!");
                }

                //update read status to DB
                if (!itemMsgList.getMsg_read().equalsIgnoreCase(AppUtility.emIsReadStatus.Y.name())) {
                    // Only messages not yet read locally are written here; read-but-unreported
                    // messages are already "Y" in the database.
                    AppUtility.baseDBHelper.setMsgRead(itemMsgList.getMsg_id(), true);
                    isReadStatusUpdate = true;
                }
            }

            // Scoped to the message id, so attachments of different messages are copied apart.
            imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Attach_file.name(), itemMsgList.getMsg_id());

        }
    }

    private void initData() {
        if (itemMsgList != null) {
            // add msg type name
            btnTypeName.setText(MessageFunc.getTypeName(getNowContext(), itemMsgCenterAll));

            //notice date
            tvDateTime.setText(DateTimeUtility.convertToLocalTime(itemMsgList.getPublish_dttm(),
                    itemMsgList.getMsg_timezone(),
                    "yyyy-MM-dd HH:mm:ss"));

            //document title
            if (itemMsgList.getMsg_kind_id().equalsIgnoreCase(AppUtility.emMsgType.I.name())) {
                // Kind "I" gets the report title and a visible survey button; every other kind
                // gets the normal title and a hidden button.
                tvHeadTitle.setText(getResources().getString(R.string.msg_report));

                //show report button
                btnReport.setVisibility(View.VISIBLE);
            } else {
                tvHeadTitle.setText(getResources().getString(R.string.msg_normal));

                //hide report button
                btnReport.setVisibility(View.GONE);
            }

            //handle msg data
            tvMsgType.setText(itemMsgList.getMsg_type_name());

            // handle msg subject
            tvSubject.setText(itemMsgList.getMsg_subject());

            //handle toggle button
            if (itemMsgList.getMsg_kind_id().equals("S")) {
                // The sticky toggle is shown only for kind "S", and this comparison is
                // case-sensitive unlike the others; for other kinds the layout's default
                // visibility is kept.
                btnToggle_stickyMsg.setVisibility(View.VISIBLE);
            }

            //handle priority
            if (itemMsgList.getPriority().equalsIgnoreCase("1")) {
                ivPriority.setImageResource(aryPriorityImg[0]);
            } else if (itemMsgList.getPriority().equalsIgnoreCase("2")) {
                ivPriority.setImageResource(aryPriorityImg[1]);
                ivPriority.setVisibility(View.GONE);
            } else if (itemMsgList.getPriority().equalsIgnoreCase("3")) {
                ivPriority.setImageResource(aryPriorityImg[2]);
                ivPriority.setVisibility(View.GONE);
            } else {
                ivPriority.setVisibility(View.GONE);
            }

            // The place row is hidden only when title and address are both empty and at least one
            // coordinate is missing; coordinates alone keep the row visible with empty text.
            if (itemMsgList.getPlace().getTitle().equalsIgnoreCase("")
                    && itemMsgList.getPlace().getAddress().equalsIgnoreCase("")
                    && (itemMsgList.getPlace().getLat().equalsIgnoreCase("")
                    || itemMsgList.getPlace().getLng().equalsIgnoreCase(""))
            ) {
                llPlace.setVisibility(View.GONE);
            } else {
                // Example: title "Hall" and address "1 Main St" give "Hall (1 Main St)"; an
                // address alone gives " (1 Main St)" with a leading space.
                String sPlace = "";
                if (!itemMsgList.getPlace().getTitle().equalsIgnoreCase("")) {
                    sPlace += itemMsgList.getPlace().getTitle();
                }
                if (!itemMsgList.getPlace().getAddress().equalsIgnoreCase("")) {
                    sPlace += " (" + itemMsgList.getPlace().getAddress() + ")";
                }
                tvPlace.setText(sPlace);

                // map action, lat & long exist
                if (!itemMsgList.getPlace().getLat().equalsIgnoreCase("")
                        && !itemMsgList.getPlace().getLng().equalsIgnoreCase("")
                        ) {
                    // With both coordinates the text is underlined as a link. Otherwise the click
                    // listener that setListener attached earlier is removed, which is why
                    // setListener must run first.
                    UnderlineStyler.applyUnderlineStyle(getNowContext(), tvPlace, R.color.blue13629C);
                } else {
                    tvPlace.setOnClickListener(null);
                }
            }

            //handle show start_dttm & end_dttm
            if (isEmptyString(itemMsgList.getStart_dttm())
                    && isEmptyString(itemMsgList.getEnd_dttm())) {
                // Both times empty hides the row. Start only shows "start~", end only shows
                // "~end", and both show "start~" and then end on a new line, each converted to
                // local time.
                llDttm.setVisibility(View.GONE);
            } else if (isEmptyString(itemMsgList.getEnd_dttm())) {
                tvDttm.setText(DateTimeUtility.convertToLocalTime(itemMsgList.getStart_dttm(),
                        itemMsgList.getMsg_timezone(),
                        "yyyy-MM-dd HH:mm:ss")
                        + "~");
            } else if (isEmptyString(itemMsgList.getStart_dttm())) {
                tvDttm.setText("~"
                        + DateTimeUtility.convertToLocalTime(itemMsgList.getEnd_dttm(),
                        itemMsgList.getMsg_timezone(),
                        "yyyy-MM-dd HH:mm:ss"));
            } else {
                tvDttm.setText(DateTimeUtility.convertToLocalTime(itemMsgList.getStart_dttm(),
                        itemMsgList.getMsg_timezone(),
                        "yyyy-MM-dd HH:mm:ss")
                        + "~\n"
                        + DateTimeUtility.convertToLocalTime(itemMsgList.getEnd_dttm(),
                        itemMsgList.getMsg_timezone(),
                        "yyyy-MM-dd HH:mm:ss"));
            }

            //handle show contact info
            if (itemMsgList.getContact().getName().equalsIgnoreCase("")
                    && itemMsgList.getContact().getPhone().equalsIgnoreCase("")
                    && itemMsgList.getContact().getEmail().equalsIgnoreCase("")) {
                // The contact row is hidden only when name, phone and email are all empty.
                llContact.setVisibility(View.GONE);

            } else {
                // The name is shown first. The phone fills in when the name is blank, and the
                // email fills in only when both are blank.
                tvContact.setText(itemMsgList.getContact().getName());

                //phone action
                if (itemMsgList.getContact().getPhone().equalsIgnoreCase("")) {
                    // An empty phone hides the call icon, and an empty email below hides the mail
                    // icon, independently of what text is shown.
                    ivPhone.setVisibility(View.GONE);
                } else {
                    // Example: an empty name, phone "123" and email "a@b" show "123"; the email
                    // check then finds text already present and leaves it.
                    if (tvContact.getText().toString().trim().equalsIgnoreCase("")) {
                        tvContact.setText(itemMsgList.getContact().getPhone());
                    }
                }

                //mail action
                if (itemMsgList.getContact().getEmail().equalsIgnoreCase("")) {
                    ivMail.setVisibility(View.GONE);
                } else {
                    if (tvContact.getText().toString().trim().equalsIgnoreCase("")) {
                        tvContact.setText(itemMsgList.getContact().getEmail());
                    }
                }
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemMsgList.getAttachment()");
            // A null or an empty attachment list both hide the attachment area.
            if (itemMsgList.getAttachment() != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_attach().size()=" + itemMsgList.getAttachment().size());

                //附件
                if (itemMsgList.getAttachment().size() == 0) {
                    rlFileAttach.setVisibility(View.GONE);
                } else {
                    // Attachments are indexed by id before any file view is built, so clicks on
                    // those views can find their items.
                    putFileKey(itemMsgList.getAttachment());

                    if (itemMsgList.getAttachment().size() == 1) {
                        llFileAttachSingle.setVisibility(View.VISIBLE);
                        llFileAttachMulti.setVisibility(View.GONE);

                        // One attachment: the container is cleared, then the manager builds the
                        // file view and hands it back through onCreateFileViewFinish, which adds
                        // it to llFileAttachSingle.
                        llFileAttachSingle.removeAllViews();
                        mFileViewObject.createFileView(itemMsgList.getAttachment().get(0));
                    } else {
                        llFileAttachSingle.setVisibility(View.GONE);
                        llFileAttachMulti.setVisibility(View.VISIBLE);

                        // Two or more attachments: only a count label is shown, for example 3
                        // filled into the format string, and tapping it opens the attachment list
                        // screen.
                        tvFileAttach.setText(String.format(getResources().getString(R.string.schedule_Detail_Job_attached_msg), itemMsgList.getAttachment().size()));
                        tvFileAttach.setVisibility(View.VISIBLE);
                        UnderlineStyler.applyUnderlineStyle(getNowContext(), tvFileAttach, R.color.blue13629C);
                    }
                    rlFileAttach.setVisibility(View.VISIBLE);
                }
            } else {
                rlFileAttach.setVisibility(View.GONE);
            }

            //handle html
            final WebSettings settings = wvContent.getSettings();
            // Zoom controls and JavaScript are enabled for the message body.
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptEnabled(true);
            // The user agent is replaced outright by "token=" followed by the saved login token,
            // so every request the page makes sends that value in its User-Agent header.
            settings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

            // The wide viewport and overview mode fit the page width to the screen; LOAD_NO_CACHE
            // loads resources from the network instead of the cache.
            wvContent.getSettings().setUseWideViewPort(true);
            wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvContent.getSettings().setLoadWithOverviewMode(true);
            wvContent.requestFocus();

            // The message content goes into the body unescaped, so its markup renders as HTML.
            StringBuffer sbHTML = new StringBuffer();
            sbHTML.append("<html>");
            sbHTML.append("<head>");
            sbHTML.append("<meta name=\"HandheldFriendly\" content=\"true\"/>");
            sbHTML.append("<meta name=\"viewport\" content=\"width=device-width,height=device-height,user-scalable=yes\"/>");
            // Relative links and images in the content resolve against this base, built from the
            // app key and the server host, the same URL passed to loadDataWithBaseURL below.
            sbHTML.append("<base href=\"" + AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(this)) + "\" target=\"_self\">");
            sbHTML.append("</head>");
            sbHTML.append("<body>");
            sbHTML.append(itemMsgList.getContent());
            sbHTML.append("</body>");
            sbHTML.append("</html>");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sbHTML=" + sbHTML.toString());

            // The last argument is the history URL, given as an empty string.
            wvContent.loadDataWithBaseURL(AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(this)), sbHTML.toString(), "text/html", "utf-8", "");
        }
    }

    private void setListener() {
        // Set before initData runs; initData removes the tvPlace listener again when coordinates
        // are missing.
        tvPlace.setOnClickListener(objectClickListener);
        ivSchedule.setOnClickListener(objectClickListener);
        ivMail.setOnClickListener(objectClickListener);
        ivPhone.setOnClickListener(objectClickListener);
        ivHide.setOnClickListener(objectClickListener);
        btnReport.setOnClickListener(objectClickListener);
        llFileAttachMulti.setOnClickListener(objectClickListener);

        //Btn deal with favorite
        toggleMyFavorite(itemMsgCenterAll, imgBtnFav);
        //Btn close view
        imgBtn_close.setOnClickListener(new View.OnClickListener() {
            // The close button goes through goBack, so it returns the same result as a back press.
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Sticky msg deal
        boolean isSticky = AppUtility.baseDBHelper.isStickyAnnouncement(itemMsgList.getMsg_id());
        // The initial state is set before the listener is attached, so loading it neither writes
        // to the database nor marks an update.
        btnToggle_stickyMsg.setChecked(isSticky);
        btnToggle_stickyMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the database at once; the flag only tells the caller to
                // refresh.
                AppUtility.baseDBHelper.updateAnnouncementSticky(itemMsgList.getMsg_id(), isChecked);
                isStickyMsgUpdate = true;
            }
        });

        // Only the file-click and view-created callbacks do anything; this screen shows files and
        // never uploads.
        mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {
            @Override
            public void onFileClick(String strFileID) {
                // Resolution order: the in-app viewer when open_inside is "Y", then a cached copy,
                // then a local copy when there is no URL, and otherwise a download.
                String sErrMsg = "";
                ItemAppFile itemAppFile = getItemAppFile(strFileID);
                if (itemAppFile != null) {
                    // Guards against an entry stored under an id that differs from its own file
                    // id.
                    if (itemAppFile.getFile_id().equalsIgnoreCase(strFileID)) {
                        if (itemAppFile.getOpen_inside().equalsIgnoreCase("Y")) {
                            Intent intent = new Intent();
                            intent.putExtra("BUNDLEP_P_FILE_ID", itemAppFile.getFile_id());
                            // The PDF viewer gets only the file id and is launched with
                            // FLAG_ACTIVITY_CLEAR_TOP through mGetResult.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(mContext, WebPDFViewer.class);
                            mGetResult.launch(intent);
                        } else {
                            // A file already in the cache opens the action menu at once, with no
                            // copy or download.
                            if (ImageFileUtility.checkFileInCache(message_detail.this, strFileID, itemAppFile.getFile_name())) { //check cache status
                                showAttachAction(message_detail.this, itemAppFile);
                            } else {
                                // With no URL, the cache path is tried before the source path.
                                // Example: cache path missing and source path present, so the
                                // source file is copied into the cache and then the menu opens.
                                if (isEmptyString(itemAppFile.getAtt_url())) {
                                    if (!isEmptyString(itemAppFile.getFile_cache_path()) && ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())) {
                                        if (callCopyAttachToCache(message_detail.this, itemAppFile, itemAppFile.getFile_cache_path())) {
                                            showAttachAction(message_detail.this, itemAppFile);
                                        } else {
                                            sErrMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                        }
                                    } else if (!isEmptyString(itemAppFile.getFile_source_path())) {
                                        if (ImageFileUtility.fileExists(itemAppFile.getFile_source_path())) {
                                            if (callCopyAttachToCache(message_detail.this, itemAppFile, itemAppFile.getFile_source_path())) {
                                                showAttachAction(message_detail.this, itemAppFile);
                                            } else {
                                                sErrMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                            }
                                        } else {
                                            sErrMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                                        }
                                    } else {
                                        sErrMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                                    }
                                } else {
                                    // With a URL the file is downloaded; case 14502 in `handler`
                                    // opens the action menu when it finishes.
                                    callDownloadAttach(itemAppFile);
                                }
                            }
                        }
                    }
                } else {
                    // An id that is not in mapAttachFile is reported as a missing file.
                    sErrMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                }

                // Errors on this path appear as a toast, while errors coming back through the
                // handlers appear in alert dialogs.
                if (!isEmptyString(sErrMsg)) {
                    showToast(sErrMsg);
                }
            }

            @Override
            public void onCreateFileViewFinish(View layout) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreateFileViewFinish");

                // Each built view carries its ItemAppFile under the tag R.id.tag_item.
                ItemAppFile item = (ItemAppFile) layout.getTag(R.id.tag_item);
                // An empty trace serial number puts the view in the single-attachment container;
                // any other value puts it in the container mapped in mapNoteAttach.
                if (item.getFile_trace_sn().equalsIgnoreCase("")) {
                    // create normal attach file layout
                    llFileAttachSingle.addView(layout);
                } else {
                    // create  attach file layout
                    LinearLayout llNote = (LinearLayout) mapNoteAttach.get(item.getFile_trace_sn());
                    llNote.addView(layout);
                }
            }

            // The remaining callbacks are empty because this screen only displays and opens files.
            @Override
            public void onCreateUploadViewFinish(View layout) {
            }

            @Override
            public void onImageThumbClick(ItemAppFile item) {
            }

            @Override
            public void onProgressBarFinish(String strFileID, int iStatus) {
            }

            @Override
            public void onProgressBarError(String strFileID, String strStatus) {

            }

            @Override
            public void onProgressBarClick(String strFileID) {
            }

            @Override
            public void onFileDataEditClick(View layout, String strFileID) {
            }

        });
    }

    /**
     * Maps a file name to a file type by its extension.
     */
    private AppUtility.emFileType getFileType(String fileName) {
        // FT_application is the fallback for an empty name, a name without a dot, or a dot at
        // position 0.
        AppUtility.emFileType fileType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(fileName)) {
            int fileExt = fileName.lastIndexOf(".");
            if (fileExt > 0) {
                // The extension keeps its dot and is lowercased. Example: "Report.PDF" looks up
                // ".pdf", while ".env" keeps the fallback because its dot is at index 0.
                fileType = AppUtility.emFileType.getFileTypeByCode(fileName.substring(fileExt).toLowerCase());
            }
        }
        return fileType;
    }

    /**
     * Returns false without copying when the source path does not exist; otherwise returns the
     * result of copying into the cache slot for this file id and name.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile attachmentData, String strFilePath) {
        boolean isSuccess = false;
        if (ImageFileUtility.fileExists(strFilePath)) {
            isSuccess = imageFileUtility.copyFileToCache(context, attachmentData.getFile_id(), attachmentData.getFile_name(), strFilePath);
        }
        return isSuccess;
    }

    private void callDownloadAttach(ItemAppFile attachmentData) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");

        // The download target is the cache path that checkFileInCache and openAttachFile also use
        // for this id and name.
        String strPathName = ImageFileUtility.getFilePathInCache(this, attachmentData.getFile_id(), attachmentData.getFile_name());
        // Parameter order: the URL, the file id, then the destination path.
        String[] oParams = new String[]{attachmentData.getAtt_url(), attachmentData.getFile_id(), strPathName};

        // download attach, rate tracking
        gstrDownLoad_FileName = attachmentData.getFile_name();
        // The rate dialog type makes the task's progress messages, 10101 to 10103, carry rates for
        // the download dialog.
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(oParams);
    }

    private void initListView() {
        // Builds a centered placeholder that starts hidden.
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.src_uti_msgLvEmpty);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lvListData.getParent()).addView(emptyView);

        // The ListView shows the placeholder when its adapter is empty and its own rows otherwise.
        lvListData.setEmptyView(emptyView);
    }

    private void putFileKey(List<ItemAppFile> attachments) {
        if (attachments != null) {
            for (ItemAppFile item : attachments) {
                // Keyed by file id; the attachment handlers and the save path all look items up
                // here.
                mapAttachFile.put(item.getFile_id(), item);
            }
        }
    }

    private void toggleMyFavorite(final ItemMsgCenterAll item, final ImageButton imgBtnFav) {
        // The initial button state comes from the database's favorite flag for this message id.
        boolean isFavDB = AppUtility.baseDBHelper.isFavoriteMsg(item.getMsg_id());
        boolean isListRead = AppUtility.baseDBHelper.isFavoriteMsg(item.getMsg_id());

        imgBtnFav.setSelected(isFavDB);

        // click action
        imgBtnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the stored flag again, so the database value, not the button,
                // decides the new state. Example: stored false leads to storing true and selecting
                // the button.
                boolean isFavDB = AppUtility.baseDBHelper.isFavoriteMsg(item.getMsg_id());

                AppUtility.baseDBHelper.setAnnouncementFavorite(item.getMsg_id(), !isFavDB);
                imgBtnFav.setSelected(!isFavDB);

                // Tells goBack to return a result so the caller can refresh its list.
                isFavoriteUpdate = true;
            }
        });
    }

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it;
            // One shared listener dispatches on the id of the clicked view.
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;

                // Report button: clears any earlier survey data at the next level, stores the
                // serialized message under "BUNDLE_DATA" for message_detail_survey, and passes
                // that level in the intent.
                case R.id.message_detail_btnReport:
                    //---存下BUNDLE_DATA-and-put BUNDLE_DATA Keys------------
                    int iActivityLevelNext = message_detail.this.iActivityLevelNext;
                    List<ItemAppTransation> trans = new ArrayList<>();
                    appMain.removeCacheDataByType(message_detail_survey.TAG, false, iActivityLevelNext);

                    // set data
                    trans.add(appMain.createTransaction("BUNDLE_DATA", ItemMsgList.convItemToString(itemMsgList)));
                    appMain.saveCacheDataByType(message_detail_survey.TAG, trans, false, iActivityLevelNext);

                    //--跳轉至下一個Activity------
                    Intent intent = new Intent(message_detail.this, message_detail_survey.class);
                    intent.putExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    // The survey's ACT_SURVEY_SYNC result is handled in onActivityResult, which
                    // reloads the message.
                    startActivityForResult(intent, 0);
                    break;

                case R.id.message_detail_ivHide:
                    // Subject block and first row are shown or hidden together.
                    if (llSubject.getVisibility() == View.GONE) {
                        llSubject.setVisibility(View.VISIBLE);
                        clFirst_row.setVisibility(View.VISIBLE);
                        ivHide.setImageResource(R.drawable.ic_detail_enlarge);
                    } else {
                        llSubject.setVisibility(View.GONE);
                        clFirst_row.setVisibility(View.GONE);
                        ivHide.setImageResource(R.drawable.ic_detail_enlarge);
                    }
                    break;

                case R.id.message_detail_ivMail:
                    // ACTION_SEND with type message/rfc822 filters the chooser to mail apps; the
                    // recipient is the contact email and the subject is the message subject.
                    it = new Intent(Intent.ACTION_SEND);
                    String strMail = itemMsgList.getContact().getEmail().toString();
                    it.putExtra(Intent.EXTRA_EMAIL, new String[]{strMail});
                    it.putExtra(Intent.EXTRA_SUBJECT, itemMsgList.getMsg_subject());

                    // set the type to 'rfc822' which is for email
                    it.setType("message/rfc822");
                    startActivityForResult(Intent.createChooser(it, "Send Email"), 0);
                    break;

                case R.id.message_detail_ivPhone:
                    // The number is passed straight to callPhone, which asks for confirmation
                    // before opening the dialer.
                    gsPhoneNumber = "";
                    String sPhone = "";
                    if (!itemMsgList.getContact().getPhone().equalsIgnoreCase("")) {
                        sPhone = itemMsgList.getContact().getPhone();
                        callPhone(sPhone);
                    }
                    break;

                case R.id.message_detail_ivSchedule:
                    // A calendar entry is offered only when both start and end times exist.
                    if (!isEmptyString(itemMsgList.getStart_dttm())
                            && !isEmptyString(itemMsgList.getEnd_dttm())) {
                        ItemSchedule item = new ItemSchedule();
                        item.setTitle(itemMsgList.getMsg_subject());
                        // Html.fromHtml turns the HTML content into plain text for the event
                        // description.
                        item.setDescription(Html.fromHtml(itemMsgList.getContent()).toString());
                        item.setEventLocation(itemMsgList.getPlace().getTitle());
                        // Times are converted to local strings in the message's timezone, then
                        // parsed back into dates for the event.
                        item.setBeginTime(DateTimeUtility.parseDateTime(
                                DateTimeUtility.convertToLocalTime(itemMsgList.getStart_dttm(),
                                        itemMsgList.getMsg_timezone(),
                                        "yyyy-MM-dd HH:mm:ss")
                        ));
                        item.setEndTime(DateTimeUtility.parseDateTime(
                                DateTimeUtility.convertToLocalTime(itemMsgList.getEnd_dttm(),
                                        itemMsgList.getMsg_timezone(),
                                        "yyyy-MM-dd HH:mm:ss")
                        ));
                        item.setAllDay(false);

                        // A ParseException from setSchedule is ignored, so a failed entry leaves
                        // no message.
                        try {
                            setSchedule(item, true);
                        } catch (ParseException e) {
                            // ignored
                        }
                    }
                    break;

                case R.id.message_detail_tvPlace:
                    // Opening the map needs both coordinates; title and address become the pin's
                    // title and subtitle.
                    if (!itemMsgList.getPlace().getLat().equalsIgnoreCase("")
                            && !itemMsgList.getPlace().getLng().equalsIgnoreCase("")
                    ) {
                        ItemMap item = new ItemMap();
                        item.setTitle(itemMsgList.getPlace().getTitle());
                        item.setSubtitle(itemMsgList.getPlace().getAddress());
                        item.setLat(itemMsgList.getPlace().getLat());
                        item.setLng(itemMsgList.getPlace().getLng());

                        // Any exception from showMap is ignored.
                        try {
                            showMap(item, R.string.map_Title);
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                    break;

                case R.id.message_detail_llFileAttachMulti:
                    final Intent attachIntent = new Intent();
                    final Bundle attachBundle = new Bundle();

                    // The loading overlay stays up while a worker thread serializes the attachment
                    // list and launches the list screen with request code 111.
                    showLoading(message_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    mThread_Action = new Thread() {
                        public void run() {
                            attachBundle.putString("BUNDLE_ATTACH_FILE_DATA", ItemAppFile.convListToString(itemMsgList.getAttachment()));
                            attachIntent.putExtras(attachBundle);
                            attachIntent.setClass(message_detail.this, schedule_detail_attach_file_list.class);
                            // closeLoading is posted back to the UI thread because this code runs
                            // on the worker thread.
                            startActivityForResult(attachIntent, 111);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    };
                    mThread_Action.start();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds a two-item menu for one file; the chosen item is delivered to handler_AttachFile.
     */
    private void showAttachAction(Context context, final ItemAppFile itemAppFile) {
        // Cleared on every menu open, so a later permission retry can only use an id chosen from
        // this menu.
        gsAttachFileID = "";

        String title = getResources().getString(R.string.schedule_jobadd_attached);
        // Key "0" opens the file and key "1" saves it; both items carry the file id in showData
        // for the handler to read back.
        String strData = "[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'},{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}]";
        List<ItemListData> data = ItemListData.convStringToList(strData);
        //避免多重開啟
        if (alertdig != null && alertdig.isShowing()) {
            // When a list dialog is already open, this request is dropped.
            return;
        }
        alertdig = new DialogFactory().createListDialogGravity(context,
                title,
                data,
                handler_AttachFile,
                false,
                true,
                Gravity.CENTER);

        alertdig.show();
    }

    private Handler handler_AttachFile = new Handler() {
        // Code 2001 carries the chosen menu item; code 2004 only dismisses the dialog.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle args = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null)
                        alertdig.dismiss();
                    // Any earlier attachment worker is stopped before the new one starts.
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        public void run() {
                            // The chosen item comes back serialized under "data", with its key and
                            // file id.
                            String sParamsKey = args.getString("data");
                            ItemListData listData = ItemListData.convStringToItem(sParamsKey);
                            String sFileID = listData.getShowData();
                            ItemAppFile item;
                            String sErrMsg = "";

                            // Opening a file: an unrecognized extension (FT_application) asks the
                            // user for a media type; any other type opens with its mapped MIME
                            // type.
                            if (listData.getKey().equalsIgnoreCase("0")) {//Open Attach
                                item = getItemAppFile(sFileID);

                                AppUtility.emFileType emFilseType = getFileType(item.getFile_name().toLowerCase());
                                if (emFilseType == AppUtility.emFileType.FT_application) {//show mediatype list
                                    // Runs on the worker thread, so showMediaTypeSelect posts its
                                    // dialog to the UI thread itself.
                                    showMediaTypeSelect(message_detail.this, item);

                                } else {//read and open file
                                    sErrMsg = openAttachFile(message_detail.this, item, emFilseType.getType());
                                }
                            } else if (listData.getKey().equalsIgnoreCase("1")) {//Save Attach
                                // The id is stored before saving so that the storage permission
                                // result can retry with the same file.
                                gsAttachFileID = sFileID;
                                sErrMsg = callSaveFileToSDCardDownload(gsAttachFileID);
                            }
                            //顯示錯誤訊息
                            if (!isEmptyString(sErrMsg)) {
                                // Open and save errors end in this alert, while the success
                                // message of a save comes from callSaveFileToSDCardDownload.
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        sErrMsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();
                    break;
                // Only dismisses the dialog.
                case 2004:
                    if (alertdig != null)
                        alertdig.dismiss();
            }
        }
    };

    private Handler handler_MediaType = new Handler() {
        // The chosen entry's key is a media-type code; its emMediaType's type code becomes the
        // intent's MIME type.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle b = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (alertdig != null)
                        alertdig.dismiss();

                    // find mediaType to open file
                    ItemListData listData = ItemListData.convStringToItem(b.getString("data"));
                    String strFileID = listData.getShowData();
                    AppUtility.emMediaType mediaTypeItem = AppUtility.emMediaType.getMediaTypeByCode(listData.getKey());
                    // The file id is read back from showData, so the same entry list works for any
                    // file.
                    String sErrMsg = openAttachFile(message_detail.this, getItemAppFile(strFileID), mediaTypeItem.getTypeCode());
                    //顯示錯誤訊息
                    if (!isEmptyString(sErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                sErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (alertdig != null)
                        alertdig.dismiss();
            }
        }
    };

    /**
     * The entries are rebuilt for each file, and the dialog is then shown on the UI thread of
     * aContext.
     */
    private void showMediaTypeSelect(Context aContext, ItemAppFile itemAppFile) {
        lstDataListItem_MediaType.clear();
        if(lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType type : AppUtility.emMediaType.values()) {
                ItemListData item = new ItemListData();
                item.setKey(type.getCode());
                item.setSubject(getResources().getString(type.getTypeName()));
                item.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(item);
            }
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            public void run() {
                // When another list dialog is still showing, the media-type menu is not opened.
                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }
                alertdig = new DialogFactory().createListDialogGravity(aContext,
                        "",
                        lstDataListItem_MediaType,
                        handler_MediaType,
                        false,
                        true,
                        Gravity.CENTER);

                alertdig.show();
            }
        });
    }

    /**
     * Opens the cached copy with ACTION_VIEW. An empty return value means success; anything else
     * is an error text for the caller to display.
     */
    private String openAttachFile(Context context, ItemAppFile itemAppFile, String strMediaType) {
        String sErrMsg = "";
        try {
            // Only the cache path is used, so every caller copies or downloads into the cache
            // before opening.
            String strPathName = ImageFileUtility.getFilePathInCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String strFileName = strPathName.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strPathName);
            if (file.exists()) {
                Uri photoUri = null;
                // From API 24 on, a content URI from the app's FileProvider authority plus a read
                // grant lets the receiving app read the file; older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // sets the data and type
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //賦予緩存權限,否則看不到檔案
                    photoUri = FileProvider.getUriForFile(this,
                            "com.zallalio.servicejdc.app.fileprovider",
                            file);
                } else {
                    // sets the data and type
                    photoUri = Uri.fromFile(file);
                }
                // With no media type given, the MIME type comes from the file name's extension.
                if(isEmptyString(strMediaType)) {
                    AppUtility.emFileType emFilseType = getFileType(strFileName);
                    intent.setDataAndType(photoUri, emFilseType.getType());
                } else {
                    intent.setDataAndType(photoUri, strMediaType);
                }
                startActivity(intent);
            } else {
                // A missing cache file returns the not-exist text and starts no activity.
                sErrMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }

        } catch (ActivityNotFoundException e) {
            // No app can handle this type; any other exception returns the open-error text
            // followed by the exception message.
            sErrMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            sErrMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return sErrMsg;
    }

    /**
     * Returns null for an unknown id; onFileClick reports that case as a missing file.
     */
    private ItemAppFile getItemAppFile(String strFileID) {
        ItemAppFile item = null;
        if (mapAttachFile != null) {
            item = mapAttachFile.get(strFileID);
        }

        return item;
    }

    private Handler handler_SaveFile = new Handler() {
        // Messages for the save-to-storage progress, all using the dialog keyed by sKey_FileSave.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle b = msg.getData();
            int iRate = 0;
            String sErrMsg = "";

            switch (msg.what) {
                // Start: the dialog is created only while no dialog is showing, so repeated start
                // messages do not stack dialogs.
                case 70101:
                    // set rate
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        iRate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    // Check the ProgressDialog is single or not
                    if (rateDialog != null && !rateDialog.isDialogShowing()) {

                        // create ProgressDialog only once, using rate tracking
                        rateDialog.showProgressDialog("",
                                sKey_FileSave,
                                getResources().getString(R.string.src_uti_msgXSLLoadWaiting),
                                0,
                                iRate);
                    }
                    break;
                // Finish: closes the save dialog.
                case 70102:
                    // set rate
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        iRate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;
                // Progress: the rate is applied only while the dialog tracks a rate.
                case 70103:
                    // set rate
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        iRate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + iRate);

                    // update ProgressDialog rate
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate(sKey_FileSave, iRate);
                    }
                    break;
                // Failure: the dialog is closed first, then any error text appears as a toast.
                case 70104:
                    // set rate
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        iRate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    // set error message
                    if (b.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = b.getString("BUNDLE_File_Error_Msg");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + iRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }

                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };

    /**
     * Saves the cached copy of the file through the base class and reports progress to
     * handler_SaveFile.
     */
    private String callSaveFileToSDCardDownload(String fileID) {
        String sErrMsg = "";
        ItemAppFile itemAppFile = getItemAppFile(fileID);
        // The source is the cache path for this id and name, so a file must already be cached
        // before it can be saved.
        ItemAppStatus status = saveFileToSDCardDownload(message_detail.this,
                ImageFileUtility.getFilePathInCache(message_detail.this, fileID, itemAppFile.getFile_name()),
                itemAppFile.getFile_name(),
                handler_SaveFile);
        if (status != null) {
            // Status "-1" returns its message to the caller as an error; status "0" shows the
            // message here as an info dialog. A null or any other status returns an empty string
            // and shows nothing.
            if (status.getStatus().equalsIgnoreCase("-1")) {
                sErrMsg = status.getMsg();
            } else if (status.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
                        status.getMsg(),
                        false,
                        AlertDialogHelper.MessageType.info);
            }
        }
        return sErrMsg;
    }

    private void showPhonePermissionMessage(final String sTitle, final String sMessage) {
        // Posted to the UI thread so that it can be called from worker threads; the single button
        // only closes the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(message_detail.this)
                        .setTitle(sTitle)
                        .setMessage(sMessage)
                        .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Asks for confirmation before dialing, and only when the SIM reports it is ready.
     */
    private void callPhone(String sPhone) {
        // Check call status before dialing call
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Any SIM state other than SIM_STATE_READY shows the cannot-call alert instead.
        if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            new AlertDialog.Builder(message_detail.this)
                    .setTitle(R.string.dlg_Tel_Title)
                    .setMessage(getResources().getString(R.string.dlg_Tel_SureCall) + " (" + sPhone + ")")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The number is filtered first, and ACTION_DIAL only opens the dialer
                            // with it filled in; the user still places the call.
                            String strPhone = AppUtility.dataprocess.filterPhoneNumber(sPhone);
                            Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhone));
                            startActivity(it);
                        }
                    })
                    .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
        } else {
            // Neither dialog can be cancelled by a back press or an outside touch, so a button
            // must close it.
            new AlertDialog.Builder(message_detail.this)
                    .setTitle(R.string.dlg_Tel_Title)
                    .setMessage(R.string.dlg_Tel_CanNotTel)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
        }
    }
}
