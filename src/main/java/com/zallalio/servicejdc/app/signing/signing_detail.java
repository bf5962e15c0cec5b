package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoCancelDoc;
import com.zallalio.servicejdc.app.info.InfoDeleteDoc;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.signing.PhotoActionHost;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

/**
 * Activity showing one signing document's detail; results of its server calls come back as
 * messages to responseHandler, which updates the screen and dialogs.
 */
public class signing_detail extends AppBaseActivity implements AttachImageHost, PhotoSelectListener {
    public static final String TAG;
    public static DynamicDataObject.FieldItem currentFieldItem;
    private static String cameraDirPath;
    private LinearLayout revokeLayout;
    private LinearLayout footerLayout;
    View clickedView;
    private String photoFilePath;
    private LinearLayout primaryButtonsLayout;
    private LinearLayout containerLayout;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    private LinearLayout contentLayout2;
    private TextView delegateText;
    private Thread fileThread;
    private AppBaseActivity.ProgressDialogHelper loadingCallback;
    private Dialog progressDialog;
    private Dialog optionDialog;
    private Dialog imageDialog;
    private ViewPager pager;
    private ArrayList pageViews;
    private String[] dotStrings;
    private TextView dotText;
    private EditText txtOptional;
    private InfoItemAppWaterMarkData waterMarkData;
    private ImageView pageImgView;
    private ImageView currentImage;
    private MDSLocationService locationService;
    ImageFileUtility imageFileUtility;
    private WebView webViewImage;
    private Handler uiHandler;
    private AlertDialogHelper alertDialogHelper;
    private ExecutorService executor;
    private AppAsyncTask asyncTask;
    private ItemPlace currentPlace;
    private Context context;
    private PhotoActionHost photoActionHost;
    private Thread pendingThread;
    private ProgressBar progressBar;
    private Intent intentData;
    private int pendingRequestCode;
    private AppAsyncTask asyncTask2;
    private Bundle arguments;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppMain appMain;
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private String errorMessage;
    private Button buttonH;
    private Button actionButton;
    private Button cancelButton;
    private Button submitButton;
    private Button centerButton;
    private ParamCancelDoc cancelParam;
    private Button attachButton;
    private Button btnAction1;
    DynamicDataObject dynamicData;
    private Button btnAction2;
    private InfoGetDocDetail docDetail;
    List formItemList;
    private Button buttonP;
    ItemFormData formData;
    private int pendingResultCode;
    private Button signButtonQ;
    private ParamGetDocDetail docDetailParam;
    private int selectedPosition;
    private Button btnAction3;
    private Intent resultIntent;
    private Button actionButton2;
    private Button actionButton3;
    private ItemFormData backupFormData;
    private Button signButtonU;
    private TextView creatorText;
    private TextView creationTimeText;
    private TextView jobIdText;
    private ItemDynamicForm dynamicForm = null;
    private List formGroups = null;
    private ItemFormAttach selectedAttach = null;
    boolean showSectionTitle = true;
    private String docId = "";
    private String jobSn = "";
    private String custCode = "";
    private String contractCode = "";
    private HashMap dynamicTables = new HashMap<>();
    private HashMap mapTableLabels = new HashMap<>();
    private HashMap formFieldMap = new HashMap<>();
    private HashMap formValueMap = new HashMap<>();
    private List mpageImgType = new ArrayList<>();
    private List attachList2 = new ArrayList<>();
    private List mediaTypeItems = new ArrayList<>();
    private List attachListItems = new ArrayList<>();
    private Map formAttachMap = new HashMap<>();
    private HashMap attachAddMap = new HashMap<>();
    private ArrayList delImgList = new ArrayList<>();
    private ArrayList attachPaths = new ArrayList<>();
    HashMap appFileAddMap = new HashMap<>();
    List appFileList = new ArrayList<>();
    private Map appFileMap = new HashMap<>();
    private ArrayList delFileList = new ArrayList<>();
    ArrayList uploadFileList = new ArrayList<>();
    ItemAppFile currentFile = null;
    private List taskList = new ArrayList<>();
    private boolean batchTableLoaded = false;
    boolean clearPending = false;
    private boolean canAttachFile = true;
    private boolean isNew = false;
    private boolean batchRecoverPending = false;
    private boolean editMode = false;
    private boolean imageShow = false;
    private int signTab = -1;
    private HashMap watermarkSettings = new HashMap<>();
    private boolean cameraMode = true;
    private boolean galleryMode = false;
    private boolean locationOptional = false;
    private boolean launchFlag = false;
    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;
    private boolean locationSaveEnabled = false;
    private boolean useAltLocation = false;
    private boolean initialized = false;
    private MDSLocationService.GPSInfoType gpsInfoType = defaultGpsType;
    private String photoFilePath2 = null;
    private String[] imagePathArray = null;
    private int currentPage = -1;
    private boolean isSaveInstance = false;
    private boolean hasRestoreState = false;
    private int currentPageValue = -1;
    private ArrayList itemKeys = new ArrayList<>();
    private boolean isButtonLocked = false;
    private boolean isCacheSaveSkipped = false;
    boolean isDataUpdated = false;
    private boolean isEditable = true;
    private boolean backToRoot = false;
    private boolean reloginFlag = false;
    private boolean isOriginal = false;
    private boolean canCancelForm = false;
    private FileActionType fileActionType = FileActionType.file;
    private boolean copyAllowed = false;
    private boolean isFlowForm = false;
    private boolean attachUpdated = false;
    private boolean isSubmitting = false;
    /**
     * The call to replay after a re-login. It stays none unless a response reports status "-2", so
     * a non-none value means a re-login is in progress.
     */
    private NowApiJobStatus apiJobStatus = NowApiJobStatus.none;

    /**
     * Names the server call waiting for a re-login. Only get_doc_detail, cancel_doc and delete_doc
     * are set and replayed in this class; any other value falls to the default branch, which just
     * closes the loading dialog.
     */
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
     * Receives async task results by message code. Each server-call branch parses AsyncStatus,
     * AsyncErrMsg and AsyncData from the bundle; an empty error message after parsing means
     * success.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message oMsg) {

            Bundle oData = oMsg.getData();
            int intMsg = oMsg.what;
            AppApiUtility.AppAsyncTaskCode oAppAsyncTaskCode = null;

            switch (intMsg) {

                // Re-login result. A non-empty error message sends the user to the login screen;
                // otherwise the call recorded in apiJobStatus runs again.
                case 10002: { //重新登入成功回傳的訊息代碼

                    // 1.取得傳回的物件
                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strLoginData = oData.getString("AsyncData");

                    boolean blnIsOtherLogin = false;

                    // 2.取得分析後的資料
                    setIsRunReLogin(false);
                    if (blnStatus) {
                        InfoLoginApp oLoginParam = InfoLoginApp.convStringToItem(strLoginData);
                        if (oLoginParam != null) {

                            // Status "0" means the login succeeded. "-2" marks a login from
                            // another session, which is passed to startLogin so it can treat that
                            // case apart.
                            if (oLoginParam.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(oLoginParam);
                                setCanAttachFileFlag(oLoginParam.getCan_attach_file());
                                setIsLoginSucc(true);

                            } else {
                                blnIsOtherLogin = oLoginParam.getStatus().equalsIgnoreCase("-2");
                                strErrMsg = oLoginParam.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);

                            // The parsed login is null here. A default message is used so the
                            // empty-message check below cannot count this as success.
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    if (isEmptyString(strErrMsg) == false) {
                        // Cleared before leaving for the login screen so a later re-login result
                        // does not replay this call.
                        apiJobStatus = NowApiJobStatus.none;
                        startLogin(signing_detail.this, strErrMsg, blnIsOtherLogin, strLoginData);
                    } else {
                        //重新執行重登入前的動作
                        switch (apiJobStatus) {
                            case get_doc_detail:
                                apiJobStatus = NowApiJobStatus.none;
                                callDataDetailTask(docDetailParam);
                                break;
                            case cancel_doc:
                                apiJobStatus = NowApiJobStatus.none;
                                cancelDoc(cancelParam, false);
                                break;
                            case delete_doc:
                                apiJobStatus = NowApiJobStatus.none;
                                // The delete replay takes its id from docDetailParam, so that
                                // field must still hold the current document when the re-login
                                // returns.
                                deleteDoc(docDetailParam.getId(), false);
                                break;
                            default:
                                closeLoading();
                        }

                    }
                    break;
                }

                // Document detail result.
                case 11003: {

                    oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail;
                    // 1.取得傳回的物件
                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strDetailData = oData.getString("AsyncData");

                    // 2.取得分析後的資料
                    apiJobStatus = NowApiJobStatus.none;
                    if (blnStatus == true) {
                        try {
                            InfoGetDocDetail docDetail = InfoGetDocDetail.convStringToItem(strDetailData);
                            if (docDetail != null) {
                                if (docDetail.getStatus().equalsIgnoreCase("0")) {
                                    // Only a status "0" response replaces the stored detail, so a
                                    // failed reload keeps the previous one.
                                    signing_detail.this.docDetail = docDetail;
                                } else if (docDetail.getStatus().equalsIgnoreCase("-2")) {
                                    apiJobStatus = NowApiJobStatus.get_doc_detail;
                                    reLoginBack(signing_detail.this, responseHandler);

                                } else {
                                    strErrMsg = docDetail.getMsg().equalsIgnoreCase("") ? getResources().getString(oAppAsyncTaskCode.getErrMsg()) : docDetail.getMsg();
                                }
                            } else {
                                strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                            }

                        } catch (OutOfMemoryError oom) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg()) + "(OOM)";
                        } catch (Exception e) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    }

                    // 4.若不是ReLogin則需要檢驗資料並繼續動作
                    if (apiJobStatus == NowApiJobStatus.none) {
                        if (isEmptyString(strErrMsg)) {
                            initData();
                        } else {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, true, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    // Runs on every path, including re-login, so the pending-task list never keeps
                    // a finished detail request.
                    removeListAction(NowApiJobStatus.get_doc_detail.name());
                    break;
                }

                // Opens the loading overlay. AsyncTask and AsyncDialogRate are optional keys;
                // defaults are tc_None and 0.
                case 10101: { //啟動遮罩層

                    String strTaskCode = "";
                    if (oData.containsKey("AsyncTask")) {
                        strTaskCode = oData.getString("AsyncTask");
                        oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);

                    }

                    // An unknown or missing task code falls back to tc_None, so the comparisons
                    // below never see null.
                    oAppAsyncTaskCode = oAppAsyncTaskCode == null ? AppApiUtility.AppAsyncTaskCode.tc_None : oAppAsyncTaskCode;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strTaskCode);

                    int intRate = 0;
                    if (oData.containsKey("AsyncDialogRate")) {
                        intRate = oData.getInt("AsyncDialogRate");

                    }

                    if (loadingCallback != null) {
                        // Attachment downloads get a progress dialog that tracks a rate, titled
                        // with the file name in front of the task's loading text. With no
                        // currentFile the name part is empty. Every other task gets a plain
                        // waiting dialog.
                        if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            String fileName = currentFile != null ? currentFile.getFile_name() : "";
                            loadingCallback.showProgressDialogForCode("", oAppAsyncTaskCode, fileName + getResources().getString(oAppAsyncTaskCode.getLoadMsg()), 0, intRate);

                        } else {
                            loadingCallback.showDialog("", oAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }

                    }

                    break;
                }

                // Closes the overlay. Attachment downloads close the rate dialog; every other task
                // closes its plain dialog by task code.
                case 10102: { //關閉遮罩層

                    if (oData.containsKey("AsyncTask")) {
                        String strTaskCode = oData.getString("AsyncTask");
                        oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);

                    }

                    oAppAsyncTaskCode = oAppAsyncTaskCode == null ? AppApiUtility.AppAsyncTaskCode.tc_None : oAppAsyncTaskCode;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                    if (loadingCallback != null) {

                        if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            loadingCallback.closeRateDialogForTask(oAppAsyncTaskCode);
                        } else if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {

                            loadingCallback.closeDialogForTask(oAppAsyncTaskCode);

                        } else {
                            loadingCallback.closeDialogForTask(oAppAsyncTaskCode);

                        }
                    }
                    break;
                }

                // Progress update for the overlay. Only attachment downloads use it, and only
                // while the dialog is tracking a rate. Updates for other tasks are ignored.
                case 10103: { //指定遮罩層(進度)

                    if (oData.containsKey("AsyncTask")) {
                        String strTaskCode = oData.getString("AsyncTask");
                        oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);

                    }

                    oAppAsyncTaskCode = oAppAsyncTaskCode == null ? AppApiUtility.AppAsyncTaskCode.tc_None : oAppAsyncTaskCode;

                    int intRate2 = 0;
                    if (oData.containsKey("AsyncDialogRate")) {
                        intRate2 = oData.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate2);
                    if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (loadingCallback != null) {
                            if (loadingCallback.isRateTracking() == true) {
                                loadingCallback.setRateForTask(oAppAsyncTaskCode, intRate2);
                            }
                        }
                    }
                    break;
                }

                // Attachment download result. On success the error message is expected to be
                // empty; on failure an empty message is replaced by the default download error.
                case 14502: { //附件下載

                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    oData.getString("AsyncFileID");

                    if (blnStatus == true) {
                        isEmptyString(strErrMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }

                    // Returns right after the error dialog, so showAttachAction never runs for a
                    // failed download.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        return;
                    }

                    // Acts on currentFile, so that field must still point at the file that was
                    // downloaded.
                    showAttachAction(signing_detail.this, currentFile);
                    break;
                }

                // Cancel-document result.
                case 11010: { //取消申請單
                    oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CancelDoc;

                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strCancelData = oData.getString("AsyncData");
                    String strStatusValue = "";
                    // Reset before parsing, as in the detail branch; "-2" sets it to cancel_doc so
                    // the cancel is sent again after re-login.
                    apiJobStatus = NowApiJobStatus.none;

                    if (blnStatus == true) {
                        InfoCancelDoc cancelDoc = InfoCancelDoc.convStringToItem(strCancelData);
                        if (cancelDoc != null) {
                            if (cancelDoc.getStatus().equalsIgnoreCase("0")) {
                                // The server message, if any, is the success toast text; an empty
                                // one falls back to the default success string.
                                strStatusValue = cancelDoc.getMsg();
                                //更新本機申請單狀態
                                if (!AppUtility.isEmptyString(jobSn)) {
                                    AppUtility.baseDBHelper.updateFlowformList(cancelDoc.getLstItemFlowform(), jobSn);
                                    AppUtility.baseDBHelper.updateMyOptFormCount(jobSn, cancelDoc.getMy_opt_form_count());
                                }
                            } else if (cancelDoc.getStatus().equalsIgnoreCase("-2")) {
                                //重登入
                                apiJobStatus = NowApiJobStatus.cancel_doc;
                                reLoginBack(signing_detail.this, responseHandler);
                            } else {
                                strErrMsg = cancelDoc.getMsg().equalsIgnoreCase("") ? getResources().getString(oAppAsyncTaskCode.getErrMsg()) : cancelDoc.getMsg();
                            }
                        } else {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    }
                    // 4.若不是ReLogin則需要檢驗資料並繼續動作
                    if (apiJobStatus == NowApiJobStatus.none) {
                        // The loading dialog is closed only when no re-login is pending; during a
                        // re-login it stays open until the replayed call ends.
                        closeLoading();
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);

                        } else {
                            String strMsg = strStatusValue.equalsIgnoreCase("") ? getResources().getString(R.string.sign_detail_cancel_msg_success) : strStatusValue;
                            showToast(strMsg, Gravity.BOTTOM);
                            // Cleared only after a successful cancel. On failure or re-login it is
                            // kept so the cancel can be sent again with the same parameters.
                            cancelParam = null;
                            // Leaves the form after success, since the document has been
                            // cancelled.
                            exitForm();

                        }

                    }

                    break;
                }

                // Delete-document result. It is handled the same way as cancel, but no local
                // database update is made.
                case 11013: { //刪除申請單

                    oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_DeleteDoc;

                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strDeleteData = oData.getString("AsyncData");
                    String strStatusValue = "";
                    // Reset before parsing; "-2" sets it to delete_doc for a replay after
                    // re-login.
                    apiJobStatus = NowApiJobStatus.none;

                    if (blnStatus == true) {
                        InfoDeleteDoc deleteDoc = InfoDeleteDoc.convStringToItem(strDeleteData);
                        if (deleteDoc != null) {
                            if (deleteDoc.getStatus().equalsIgnoreCase("0")) {
                                strStatusValue = deleteDoc.getMsg();
                            } else if (deleteDoc.getStatus().equalsIgnoreCase("-2")) {
                                //重登入
                                apiJobStatus = NowApiJobStatus.delete_doc;
                                reLoginBack(signing_detail.this, responseHandler);
                            } else {
                                strErrMsg = deleteDoc.getMsg().equalsIgnoreCase("") ? getResources().getString(oAppAsyncTaskCode.getErrMsg()) : deleteDoc.getMsg();

                            }
                        } else {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    }
                    // 4.若不是ReLogin則需要檢驗資料並繼續動作
                    if (apiJobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);

                        } else {
                            String strMsg = strStatusValue.equalsIgnoreCase("") ? getResources().getString(R.string.sign_detail_delete_msg_success) : strStatusValue;
                            showToast(strMsg, Gravity.BOTTOM);
                            // Leaves the form after success, since the document no longer exists.
                            exitForm();
                        }

                    }

                    break;
                }

                // Other message codes are ignored.
                default:
                    break;
            }
        }
    };

}
