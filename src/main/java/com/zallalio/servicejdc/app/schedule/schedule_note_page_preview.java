/*
 * Shows a read-only preview of one job form and lets the user switch between the job's linked
 * forms, open or save attachments, view images, and go on to edit the form or the job note.
 * Startup reads cached state on a worker thread, builds the image stores and a RelateImageLoader,
 * then on the UI thread binds views and calls initData, which merges saved app values into the
 * defaults and hands them to DynamicFormBuilder to lay out each group. Switching forms goes
 * through showFormPreview, which reloads the job form, structure and attachments from the local
 * database. When that structure is empty, it fetches it from the server through handler cases
 * 10057 and 10002 before rebuilding. Loading overlays are paired through showLocalLoading and
 * closeLocalLoading, keyed by emProcLoading names, and procInitLoadFinish starts image loading
 * only after tables finish. The activity is also the AttachImageHost the image loader calls back
 * into.
 */
package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.DynamicFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements AttachImageHost so ImageHostDelegate and RelateImageLoader can read and change this
 * page's image state (error count, viewer WebView, pending load list, both image stores, selected
 * attach record) through the accessor methods near the end of the class.
 */
public class schedule_note_page_preview extends AppBaseActivity implements AttachImageHost {
    public static final String TAG = "schedule_note_page_preview";
    /**
     * Reported to the image loader by getImageErrorCountMax; the shown code only exposes it, and
     * iErrCount grows through increaseImageErrorCount, so any comparison between the two happens
     * in the loader.
     */
    private static final int iErrCountMax = 10;
    /**
     * Transaction ids for the AppMain cache; saveCacheWhenSystemRelease writes them and
     * getCacheData and initItem match entries by them, ignoring case, so renaming one on only one
     * side silently loses that value on restore. BUNDLE_Now_FormID is read only by getCacheData,
     * not by initItem.
     */
    public static final String BUNDLE_FORM = "BUNDLE_FORM";
    public static final String BUNDLE_Job_forms = "BUNDLE_Job_forms";
    public static final String BUNDLE_Job_forms_Uploaded = "BUNDLE_Job_forms_Uploaded";
    public static final String BUNDLE_JobForm = "BUNDLE_JobForm";
    public static final String BUNDLE_FormImageData = "BUNDLE_FormImageData";
    public static final String BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData";
    public static final String BUNDLE_Reply_Type = "BUNDLE_Reply_Type";
    public static final String BUNDLE_SERVER_REPLY_ID = "BUNDLE_SERVER_REPLY_ID";
    public static final String BUNDLE_Now_FormID = "BUNDLE_Now_FormID";
    static final int RESULT_DIALOG_ID = 1;
    private Context mContext;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    private LinearLayout llData;
    private Button btnNext;
    private LinearLayout llFormsList;
    private HorizontalScrollView hsvFormsList;
    private LinearLayout llFormButton;
    private ItemJobForm itemJobForm;
    /**
     * Form structure; its group list decides isHaveFormStructure and supplies the groups that
     * showData lays out, and showData also reads its form name for the title.
     */
    private ItemDynamicForm mItemDynamicForm = null;//表單/工作
    private ItemFormAttach gItemFormAttach;
    /**
     * showData loops over this list without a null check, so every caller first checks
     * isHaveFormStructure or bIsFormHaveStruct, which are only true when this list is non-null and
     * has at least one group.
     */
    private List<ItemDynamicGroup> litItemDynamicGroup = null;//表單/工作,大群組清單
    private HashMap<String, ItemDynamicTable> mapTable = new HashMap<String, ItemDynamicTable>();//表單/報告中的表格元件,使用MAP，是為了可以前後關連
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();//表單頁面中的元件物件所在的索引值
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();//表單頁面中的元件物件
    /**
     * initData and showFormPreview may replace this reference with a filtered list that holds only
     * entries flagged as app values, and the DynamicFormBuilder is always built on whichever list
     * is current at that moment.
     */
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();//表單/工作中的預設值(含讀取既有資料)
    private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();//表單/工作，既有資料值
    /**
     * Reply id passed to the edit pages; when the user taps another form tab it is reset and
     * looked up again in lstItemJobFormsUploaded, and it is kept across a system kill through the
     * cache.
     */
    private String sReplyID_g = "";
    /**
     * Form id of the tab currently shown. An empty value means no tab has been chosen yet, and
     * then createJobFormButton makes the first button it builds the current one.
     */
    private String sNowsFormID = "";
    /**
     * Button of the current form, kept disabled so the shown form cannot be reopened; tapping
     * another tab re-enables it and swaps in the tapped button.
     */
    private Button nowButton;
    private Intent intent;
    private Bundle bundle;
    /**
     * Also read by the permission 7000 branch, which saves exactly the image last written here
     * once storage permission is granted.
     */
    private String gsImageFilePath = "";//儲存圖檔檔名
    private DynamicFormBuilder dynamicPreviewObject;
    private boolean isImageShow = false;
    /**
     * Ids of all forms linked to the job, held as a JSON array of strings. They drive the tab
     * strip (built only when there are more than one), the all-finished check before the next page
     * and the deleted-assignment check in RemindRMAssignForm.
     */
    private JSONArray jarJob_forms;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    /**
     * Shared by the attachment action list and the media-type list; both show methods return early
     * while it is showing, so at most one of these lists is open at a time.
     */
    private Dialog alertdig;//選附件時的對話框
    private View mFileView;
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();//附件處理
    private HashMap<String, ItemAppFile> mapItemAppFile = new HashMap<String, ItemAppFile>();//附件來源清單
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();//刪除附件處理清單
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();//可選取附件處理清單
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();//附件媒體類型選擇
    /**
     * Attachment last tapped. handler_AttachFile and handler_MediaType act on it only when its
     * file id matches the id carried in the chosen list item, otherwise they report an open error.
     */
    private ItemAppFile gItemAppFile = null;
    /**
     * Two image stores built in initItem: one keyed by the job sn for attached images and one
     * keyed by the form id for fixed images in the form definition. Handler case 10080 and
     * setItemLoadImageListStatus pick between them by each ItemLoadImage's function type.
     */
    private ImageFileUtility imageFileUtility, imageFileUtility_formfix;
    /**
     * Used when switching tabs to map a form id to its form reply id; restored from either cache.
     */
    private List<ItemJobFormsUploaded> lstItemJobFormsUploaded = new ArrayList<ItemJobFormsUploaded>();//目前工作單，
    /**
     * True once the loaded form has at least one group; initData only lays out the form when it is
     * set, and onActivityResult result 115 only reloads when it is false.
     */
    boolean isHaveFormStructure = false;
    /**
     * A handler with no custom behavior, created in onCreate on the main thread and handed to the
     * image loader through getMainHandler so the loader can post work to that thread.
     */
    private Handler mainHandler;
    /**
     * Pool of three threads shared with RelateImageLoader for image work; setMapTableImageChange
     * calls shutdownNow on it.
     */
    private ExecutorService service;
    /**
     * Created on the startup worker thread before the UI runnable that first lays out the form is
     * posted, so layout callbacks that use it run after it exists.
     */
    private RelateImageLoader imageAttachRunner;
    private WebView webViewImage;
    private TextView tvOriginal_g = null;
    /**
     * Attachments of the current form keyed by string; showFormPreview reloads it from the
     * database, the cache saves and restores it, and getAttachList copies its values into
     * lstFormAttach.
     */
    private HashMap<String, ItemFormAttach> mapFormAttach = new HashMap<String, ItemFormAttach>();
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    /**
     * Pending image loads. Each entry's position, stored as a string tag on its view, is the key
     * sent through the image task and back into handler case 10080, so entries are only ever
     * appended and earlier positions stay valid.
     */
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
    private int iErrCount = 0;
    /**
     * Set from the saved-instance flag in getCacheData. While true, initItem skips the normal
     * cache and initData does not auto-forward to the edit page; clearSystemReleaseCache resets it
     * after the first build.
     */
    private boolean isSysRecovery = false;
    /**
     * Remembers which API call led to a re-login so handler case 10002 knows what to retry; it is
     * set to get_forms before the form download and again when that download reports status -2.
     */
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    //load local data process
    public enum emProcLoading {
        /**
         * Step names for loading overlays: showLocalLoading records the name and closeLocalLoading
         * closes one overlay only when that name is pending. showData has no case in
         * showLocalLoading's switch, so it is recorded without opening an overlay.
         */
        get_forms, initLoad, JOB_FORM_BACK, showFormPreview, FORM_SAVE_BCAK, showData;
    }

    //API Job Status
    public enum NowApiJobStatus {
        /**
         * get_forms means a form-structure download is in flight; none sends a successful re-login
         * straight to closeLoading.
         */
        get_forms, none;
    }

    private AppAsyncTask.GetOneFormTask getOneFormTask;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    /**
     * Key of the form whose structure is being downloaded. getFormsDataFromServer does nothing
     * while it is null, handler case 10002 reads it to retry, and case 10057 clears it after any
     * result other than -2.
     */
    private ItemAppFormKey itemAppFormKey_for_server = null;
    /**
     * Set just before the retry that follows a successful re-login, passed to reLoginBack if that
     * retry reports -2 again, and cleared after every 10057 result.
     */
    private boolean isReLoginCall = false;
    /**
     * Stops RemindRMAssignForm from stacking warnings: set when its warning is shown and cleared
     * when the user confirms or closes it.
     */
    private boolean isAlreadyRemineAssignDel = false;
    /**
     * Collects the linked form ids and, on the first one the database reports as deleted for this
     * job, sets result 131 and shows one warning whose confirm or close finishes the activity.
     * Example: forms [A, B, C] with only B deleted stop at B and warn once; with none deleted
     * nothing happens. Works on jarJob_forms and itemJobForm as they stand when the broadcast
     * arrives.
     */
    private void RemindRMAssignForm()
    {
        List<String> lsAssignFormSn = new ArrayList<String>();
        if (jarJob_forms != null) {
            for (int j = 0; j < jarJob_forms.length(); j++) {
                try {
                    // An entry that cannot be read as a string is dropped, so a bad element only
                    // narrows the set of forms checked.
                    lsAssignFormSn.add(jarJob_forms.getString(j));
                } catch (JSONException e) {
                }
            }
        }

        if (!lsAssignFormSn.isEmpty()) {
            for (String sForm_id : lsAssignFormSn) {
                if (AppUtility.baseDBHelper.isAssignFormDeleted(itemJobForm.getJob_sn(), sForm_id)) {
                    if(isSameContext(mContext)) {
                        ((Activity) mContext).setResult(131);
                        alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void DialogConfrom() {
                                isAlreadyRemineAssignDel = false;
                                finish();
                            }

                            @Override
                            public void DialogClose(boolean isReport) {
                                isAlreadyRemineAssignDel = false;
                                finish();
                            }
                        });
                        // Skips while the helper already shows a dialog or while this warning has
                        // been raised and not yet dismissed.
                        if (!alertDialogHelper.dialogShowing) {
                            if (!isAlreadyRemineAssignDel) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.a_part_of_assign_form_already_delete), false, AlertDialogHelper.MessageType.alert);
                                isAlreadyRemineAssignDel = true;
                            }
                        }
                    }
                    // Stops after the first deleted form, so at most one warning comes from a
                    // single broadcast.
                    break;
                }
            }
        }
    }
    /**
     * Listens for the in-app JobDataRefresh broadcast. EXTRA_DEL_JOBSN carries deleted job sns and
     * EXTRA_JOBSN changed ones; both are matched by wrapping this job's sn in AppConfig.strDOT on
     * both sides. Nothing happens until itemJobForm has been loaded.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.TraceType tType = TraceUtility.TraceType.debug;
            TraceUtility.traceData(tType, TAG, "mReflushReceiver.getAction = " + intent.getAction());
            if (itemJobForm != null) {
                if ("JobDataRefresh".equals(intent.getAction())) {
                    tType = TraceUtility.TraceType.verbose;
                    TraceUtility.traceData(tType, TAG, "BC_JobDataRefresh");
                    //check assigned delete or not
                    if(intent.hasExtra("EXTRA_DEL_JOBSN"))
                    {//目前工作單被刪除
                        String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
                        TraceUtility.traceData(tType, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                        TraceUtility.traceData(tType, TAG, "itemJobsInfo.getJob_sn()=" + itemJobForm.getJob_sn());
                        // Matching with the delimiter on both sides avoids hitting a longer sn:
                        // with D as the delimiter, the list D12D123D contains D12D for job 12 but
                        // not D1D for job 1.
                        if (sJobSn.contains(AppConfig.strDOT + itemJobForm.getJob_sn() + AppConfig.strDOT)) {
                            //保留被體被指派而被刪除訊息
                            if (ScheduleFlowGuard.shouldCheckContext(mContext,itemJobForm.getJob_sn())) {
                                if (isSameContext(mContext)) {
                                    ((Activity) mContext).setResult(6);
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                                }
                            }
                            // Returns whether or not the guard and context checks let the dialog
                            // show, so a deleted job never goes on to the assigned-form check
                            // below.
                            return;
                        }
                    }
                    if(intent.hasExtra("EXTRA_JOBSN"))
                    {
                        // A delimiter is put in front so a single sn can fit the delimited pattern
                        // below; the match still needs the extra's value to have a delimiter after
                        // this job's sn.
                        String sJobSn = AppConfig.strDOT + intent.getExtras().getString("EXTRA_JOBSN");
                        TraceUtility.traceData(tType, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                        TraceUtility.traceData(tType, TAG, "itemJobForm.getJob_sn()=" + itemJobForm.getJob_sn());
                        if (sJobSn.contains(AppConfig.strDOT + itemJobForm.getJob_sn() + AppConfig.strDOT)) {
                            RemindRMAssignForm();
                        }
                    }
                }
            }
        }
    };
    /**
     * Receives AppAsyncTask results on the main thread, keyed by message code; result bundles
     * carry AsyncStatus, AsyncNoNetwork, AsyncErrMsg and AsyncData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Result of a re-login. Status 0 stores the login parameters and the attach-file
                // permission; any other status turns the response message, or the default login
                // error, into strLoginMsg, and -2 also asks startLogin for a full re-login. A
                // non-empty message at the end means failure.
                case 10002:
                    boolean isLoginAPIStatus = bundle.getBoolean("AsyncStatus");//執行API是否成功
                    boolean isLoginAPINoNetWork = bundle.getBoolean("AsyncNoNetwork");//是否無網路狀態
                    String strLoginMsg = bundle.getString("AsyncErrMsg");//API錯誤訊息
                    String strLoginJsonData = bundle.getString("AsyncData");//API 回傳
                    boolean isReLogin = false;//是否要重新登入(補登入)
                    setIsRunReLogin(false);
                    if (isLoginAPIStatus) {
                        InfoLoginApp infoLogin = InfoLoginApp.convStringToItem(strLoginJsonData);
                        if (infoLogin!=null) {
                            if (infoLogin.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLogin);
                                setCanAttachFileFlag(infoLogin.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                isReLogin = infoLogin.getStatus().equalsIgnoreCase("-2");
                                strLoginMsg = isEmptyString(infoLogin.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLogin.getMsg();
                            }
                        } else {
                            // A response that does not parse falls back to the default login error
                            // unless the task already reported a message.
                            if (strLoginMsg.equalsIgnoreCase(""))
                                strLoginMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }
                    if (!isEmptyString(strLoginMsg)) {
                        //登入失敗
                        startLogin(mContext, strLoginMsg, isReLogin, strLoginJsonData);
                    } else {
                        //登入成功
                        switch (nowApiJobStatus)
                        {
                            // Retries the structure download that hit -2: closes the get_forms
                            // overlay from the first attempt, marks the call as the retry, and
                            // reopens the preview with syncing on, so a still-empty structure
                            // triggers one more download.
                            case get_forms:
                                closeLocalLoading(emProcLoading.get_forms);
                                isReLoginCall = true;
                                showFormPreview(itemAppFormKey_for_server.getJob_sn(), itemAppFormKey_for_server.getForm_id(),true);
                                break;
                            default:
                                closeLoading();
                                break;
                        }
                    }
                    break;
                // Result of downloading one form's structure. Status 0 saves it to the database,
                // -2 starts a re-login and leaves the retry to case 10002, and any other status or
                // a failure keeps an error message. Outside -2 the preview is rebuilt with syncing
                // off, so a structure that is still missing shows the empty-form error instead of
                // looping.
                case 10057:
                    boolean isResultSuc = bundle.getBoolean("AsyncStatus");//執行API是否成功
                    boolean isNoNetwork = bundle.getBoolean("AsyncNoNetwork");//是否無網路狀態
                    String strMsg = bundle.getString("AsyncErrMsg");//API錯誤訊息
                    String strData = bundle.getString("AsyncData");//API 回傳
                    String strStatus = "";
                    String strShowMsg = "";//顯示於對話框的錯誤訊息
                    if (isResultSuc) {
                        try {
                            InfoGetForms infoForms = InfoGetForms.convStringToItem(strData);
                            if (infoForms==null) {
                                strMsg = getResources().getString(R.string.err_GetForms_default);
                                } else {
                                strStatus = infoForms.getStatus();//狀態
                                strMsg = "";
                                if (strStatus.equalsIgnoreCase("0")) {
                                    AppUtility.baseDBHelper.saveForms(infoForms.getData());
                                } else if (strStatus.equalsIgnoreCase("-2")){
                                    nowApiJobStatus = NowApiJobStatus.get_forms;
                                    // Passes whether this -2 came from the retry after a re-login,
                                    // so the base class can tell a first failure from a repeated
                                    // one.
                                    reLoginBack(mContext, handler,false,isReLoginCall);
                                } else {
                                    if (infoForms.getMsg().equalsIgnoreCase("")) {
                                        strMsg = getResources().getString(R.string.err_GetForms_default);
                                    } else {
                                        // Statuses equal to AppConfig.JSON_netError keep the
                                        // server message in strMsg but raise no dialog.
                                        if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError))
                                            strShowMsg = String.format(getResources().getString(R.string.err_forms_sync_title), infoForms.getMsg());
                                        strMsg = infoForms.getMsg();
                                    }
                                }
                            }
                        } catch (OutOfMemoryError er) {
                            // Running out of memory while parsing is reported in a dialog with an
                            // OOM suffix, whereas other exceptions only set strMsg and show
                            // nothing.
                            strShowMsg = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
                        } catch (Exception e) {
                            strMsg = getResources().getString(R.string.err_GetForms_default);
                        }
                    } else {
                        if (isEmptyString(strMsg))
                            strMsg = getResources().getString(R.string.err_GetForms_default);
                    }

                    //strStatus is Error(is not -2)
                    if (!strStatus.equalsIgnoreCase("-2")){
                        // Any status other than -2 ends this attempt: the first-attempt overlay is
                        // closed, an optional error dialog is shown, and the preview reloads from
                        // the database with syncing off.
                        closeLocalLoading(emProcLoading.get_forms);
                        if (!isEmptyString(strShowMsg)){
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strShowMsg, false, AlertDialogHelper.MessageType.alert);
                        }
                        showFormPreview(itemAppFormKey_for_server.getJob_sn(),itemAppFormKey_for_server.getForm_id(),false);
                        // Kept on -2 so the retry in case 10002 after a re-login still has the key.
                        itemAppFormKey_for_server = null;
                    }
                    isReLoginCall = false;
                    break;
                // Opens the shared rate dialog for the task named in the bundle; a missing or
                // unknown name falls back to tc_None. Case 10102 closes by the same lookup, so
                // open and close must carry the same task name to pair up.
                case 10101:
                    AppApiUtility.AppAsyncTaskCode tc = null;
                    if (bundle.containsKey("AsyncTask"))
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    if (tc == null) tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (rateDialog != null) {
                        rateDialog.showDialog("", tc, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                    }
                    break;
                case 10102:
                    AppApiUtility.AppAsyncTaskCode tcFinish = null;
                    if (bundle.containsKey("AsyncTask")) {
                        tcFinish = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (tcFinish == null) tcFinish = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (rateDialog != null) {
                        rateDialog.closeDialogForTask(tcFinish);
                    }
                    break;

                // Result of an image download. AsyncData holds the decimal position in
                // lstItemLoadImage that was tagged on the view when the load was queued, e.g. "3"
                // points at the fourth queued image.
                case 10080:
                    final boolean blnImgStatus = bundle.getBoolean("AsyncStatus");//執行API是否成功
                    final String strIndex = bundle.getString("AsyncData");
                    final boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");//無網路時顯示True
                    String strImgMsg = bundle.getString("AsyncErrMsg");//API錯誤訊息
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strImgMsg);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strIndex);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnImgStatus=" + blnImgStatus);

                    if (blnImgStatus) {
                        ItemFormAttach itemFormAttach = (ItemFormAttach) lstItemLoadImage.get(Integer.valueOf(strIndex)).getItemAtt();
                        // Marks the entry finished first; for an entry not yet marked downloaded,
                        // that processes the file and sets its att_path to the file id, so the
                        // path built below points at the stored file.
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);
                        ImageFileUtility imgUti;
                        if (lstItemLoadImage.get(Integer.valueOf(strIndex)).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage) {
                            imgUti = imageFileUtility_formfix;
                        } else {
                            imgUti = imageFileUtility;
                        }

                        // The viewer path is the chosen store's folder plus the attach path, and
                        // it is kept in the field so the save-image permission flow can reuse it.
                        gsImageFilePath = imgUti.getFolderPath() + "/" + itemFormAttach.getAtt_path();

                        // Loads AppUtility.getHtml output for the file into the viewer WebView
                        // that the image loader registered through setWebViewImage, so that call
                        // must have happened before a download completes.
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                        if (tvOriginal_g != null) {
                            if (imgUti.isOriginalExists(itemFormAttach.getAtt_path())) {
                                tvOriginal_g.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strImgMsg);
                        if (strImgMsg.equalsIgnoreCase("")) {
                            strImgMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }

                    // Any non-empty message shows a toast at the bottom and marks the entry
                    // failed; the failure branch above fills in the default text when the task
                    // sent none.
                    if (!strImgMsg.equalsIgnoreCase("")) {
                        showToast(strImgMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 附件處理
     */
    private Handler handler_AttachFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle msgData = msg.getData();
            switch (msg.what) {
                // An item was picked from the list built by showAttachAction: key 0 opens the
                // file, key 1 saves it to storage, and showData carries the file id that must
                // still match gItemAppFile.
                case 2001:
                    if (alertdig != null) alertdig.dismiss();
                    // Any earlier attachment worker is stopped before a new one replaces it, so
                    // only one attachment action runs at a time.
                    stopThread(mThread_AttachFile);
                    //進行選定了類別需要進行的處理
                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {
                            ItemListData itemListData = ItemListData.convStringToItem(msgData.getString("data"));
                            String sFile_ID = itemListData.getShowData();
                            String sRetMsg = "";//錯誤訊息
                            if (itemListData.getKey().equalsIgnoreCase("0")) {//開啟
                                if (gItemAppFile != null) {
                                    if (isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sFile_ID)) {
                                        // Files whose extension maps to no specific type
                                        // (FT_application, also the result for names without a
                                        // dot) go to the media-type picker so the user chooses how
                                        // to open them; others open at once with the MIME type
                                        // mapped from the extension.
                                        AppUtility.emFileType fileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                        if (fileType == AppUtility.emFileType.FT_application) {
                                            showMediaTypeSelect(mContext, gItemAppFile);
                                        } else {
                                            sRetMsg = openAttachFile(mContext, gItemAppFile, fileType.getType());
                                        }
                                    } else {//需要重新再取得一次
                                        sRetMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                    }
                                } else {
                                    sRetMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                }
                            } else if (itemListData.getKey().equalsIgnoreCase("1")) {//儲存
                                sRetMsg = callSaveFileToSDCardDownload(gItemAppFile);
                            }

                            if (!isEmptyString(sRetMsg)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sRetMsg, false, AlertDialogHelper.MessageType.alert);
                            }

                        }
                    };
                    mThread_AttachFile.start();
                    break;
                case 2004:
                    if (alertdig != null) alertdig.dismiss();
                    break;
            }
        }
    };
    /**
     * 媒體類型選擇後的處理A
     */
    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle msgData = msg.getData();
            switch (msg.what) {
                // The code of the picked media type becomes the MIME type passed to
                // openAttachFile, replacing the one the extension would give.
                case 2001:
                    if (alertdig != null) alertdig.dismiss();
                    ItemListData itemListData = ItemListData.convStringToItem(msgData.getString("data"));
                    String sFile_ID = itemListData.getShowData();
                    AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
                    String sRetMsg = "";//錯誤訊息
                    if(gItemAppFile !=null) {
                        if (isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sFile_ID)) {
                            sRetMsg = openAttachFile(mContext, gItemAppFile, mediaType.getTypeCode());
                        }
                        else {//需要重新再取得一次
                        sRetMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                    }
                }else {
                    sRetMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                }
                    if (!isEmptyString(sRetMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sRetMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    // Cancelling the media picker also forgets the tapped attachment, unlike
                    // cancelling the action list, which only dismisses.
                    gItemAppFile = null;
                    if (alertdig != null) alertdig.dismiss();
                    break;
            }
        }
    };
    /**
     * Progress messages for saving an attachment to storage, all under one dialog tag: 70101 opens
     * the rate dialog, 70103 updates its percent, 70102 closes it, and 70104 closes it and toasts
     * any error message.
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle msgData = msg.getData();
            int intRate;
            String sDiagTag = "File_Save_to_SDCard";
            switch (msg.what) {
                case 70101:
                    intRate = 0;//目前進度
                    if (msgData.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = msgData.getInt("BUNDLE_File_Dialog_Rate");
                    if (rateDialog != null) {
                        rateDialog.showProgressDialog("", sDiagTag, getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    }
                    break;
                case 70102:
                    intRate = 0;//目前進度
                    if (msgData.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = msgData.getInt("BUNDLE_File_Dialog_Rate");
                    if (rateDialog != null) rateDialog.closeRateDialog(sDiagTag);
                    break;
                case 70103:
                    intRate = 0;//目前進度
                    if (msgData.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = msgData.getInt("BUNDLE_File_Dialog_Rate");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (rateDialog != null) {
                        // The percent is applied only while isRateTracking reports true, so
                        // updates that arrive when no progress dialog is tracking are dropped.
                        if (rateDialog.isRateTracking()) {
                            rateDialog.setRate(sDiagTag, intRate);
                        }
                    }
                    break;
                case 70104:
                    intRate = 0;
                    String sErrMsg = "";
                    if (msgData.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = msgData.getInt("BUNDLE_File_Dialog_Rate");
                    if (msgData.containsKey("BUNDLE_File_Error_Msg"))
                        sErrMsg = msgData.getString("BUNDLE_File_Error_Msg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    if (rateDialog != null) rateDialog.closeRateDialog(sDiagTag);
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };
    /**
     * Handles the head bar buttons and the next button. Clicks rejected by isClickOverCheckTime
     * are ignored; initData clears that check before its own programmatic click so it is not
     * rejected.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isClickOverCheckTime(new Date().getTime())) {
                switch (view.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack();
                        break;
                    // Opens the edit page for the current form with request 137: the
                    // product-survey page, with a fresh UUID as form sn, when the customized rule
                    // contains custom_vedan and the form id is z_ProductSurvey, otherwise the
                    // dynamic page. Every branch passes the job sn, form id, reply id and the next
                    // activity level.
                    case R.id.include_head_bar_rlRight:
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        /*
                        業務訪問單 z_ProductSurvey
                         */
                        String customized_rule = "";
                        customized_rule = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
                        if(customized_rule.contains("custom_vedan")){
                            if(itemJobForm.getForm_id().equalsIgnoreCase("z_ProductSurvey")){
                                bundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
                                bundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
                                bundle.putString("BUNDLE_JOBSN",itemJobForm.getJob_sn());
                                bundle.putString("BUNDLE_FORMID", itemJobForm.getForm_id());
                                bundle.putString("BUNDLE_SERVER_REPLY_ID", sReplyID_g);
                                bundle.putSerializable("BUNDLE_FORM_EDIT_TYPE", schedule_form_product_survey.emFormEditType.job_form);
                                bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                                intent.putExtras(bundle);
                                intent.setClass(mContext,schedule_form_product_survey.class);
                            } else {
                                bundle.putString("BUNDLE_JOBSN", itemJobForm.getJob_sn());
                                bundle.putString("BUNDLE_FORMID", itemJobForm.getForm_id());
                                bundle.putString("BUNDLE_SERVER_REPLY_ID", sReplyID_g);
                                bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                                intent.putExtras(bundle);
                                intent.setClass(mContext, schedule_note_dynamicpage.class);
                            }
                        } else {
                            bundle.putString("BUNDLE_JOBSN", itemJobForm.getJob_sn());
                            bundle.putString("BUNDLE_FORMID", itemJobForm.getForm_id());
                            bundle.putString("BUNDLE_SERVER_REPLY_ID", sReplyID_g);
                            bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                            intent.putExtras(bundle);
                            intent.setClass(mContext, schedule_note_dynamicpage.class);
                        }
                        startActivityForResult(intent, 137);
                        break;
                    // Blocked with a toast when attaching files is not allowed and the
                    // storage-limit check applies. Otherwise it proceeds only when every linked
                    // form is finished, then opens the job note with reply type F and the linked
                    // form ids as a JSON string, or an empty string when there are none.
                    case R.id.schedule_note_page_preview_btnNext://修改表單
                        if (!getCanAttachFileFlag()) {
                            if (shouldAlertStorageLimitForForms(jarJob_forms, itemJobForm)) {
                                showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                                return;
                            }
                        }
                        if (chkAllFormFinish()) {
                            // Replaces the activity's intent and bundle fields, which onCreate had
                            // filled from getIntent().
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putString("BUNDLE_Reply_Type", "F");
                            bundle.putBoolean("BUNDLE_HaveForm", true);
                            bundle.putString("BUNDLE_JobSn", itemJobForm.getJob_sn());
                            if (jarJob_forms != null)
                                bundle.putString("BUNDLE_JobFormID", jarJob_forms.toString());
                            else
                                bundle.putString("BUNDLE_JobFormID", "");
                            bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                            intent.putExtras(bundle);
                            intent.setClass(mContext, schedule_note.class);
                            startActivityForResult(intent, 137);
                        } else {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.dynamicpage_msg_form_not_finish_Job), false, AlertDialogHelper.MessageType.alert);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Callbacks from DynamicFormBuilder while it lays out the read-only preview; editing hooks are
     * left empty and only the image, file and table-finished callbacks do work.
     */
    private DynamicDataObject.DynamicDataListener dynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void setTableEdit(ItemDynamicTableRow itemItemRow, ItemDynamicSections itemSection, TableLayout tblMain, TableRow trForm, HashMap<String, ItemDynamicTable> mapTableEdit, boolean isInit, String strGroupID, int iRowIndex) {
        }
        @Override
        public void setTableImageOnClick(View view) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (view != null));
            ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                imageAttachRunner.triggerShowImage(iv, false);
            }
        }

        @Override
        public void setRadioDataNotFind(String itemid) {
        }

        @Override
        public void setMapTableImageChange(String itemid) {
            // Interrupts running work in the shared image pool, then drops the queued table images
            // for this item from the loader.
            service.shutdownNow();
            imageAttachRunner.clearTableImageQueue(itemid);
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> mapTableChange, HashMap<String, TableLayout> mapDL_T, HashMap<String, String> mapTableUUID) {
        }

        @Override
        public void onTableLoadDataFinish(String strGroupID) {
            // A table finished loading; procInitLoadFinish decides whether it was the last one the
            // initial load was waiting for.
            procInitLoadFinish(true);
        }

        @Override
        public void calcHours(View view, boolean isTable) {
        }

        @Override
        public void onExendDBTextChangeStart() {
        }

        @Override
        public void onExendDBFileNotFound(String msg, ArrayList<ItemAppAssociatedObject> aryItemAppAssociationObject) {
        }

        @Override
        public void onDataChage(boolean isEdit) {
        }

        // Binds a fixed image from the form definition by file id. A file already in the
        // form-fixed store is drawn at once and marked downloaded; otherwise an ItemLoadImage is
        // appended and its position tagged on the view for the loader. Either way the built
        // ItemFormAttach is tagged on the view as its image data.
        @Override
        public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (imageView == null));

            if (imageView != null) {
                String file_id = (String) imageView.getTag(R.id.tag_fixed_img_file_id);
                if (file_id != null && !file_id.equalsIgnoreCase("")) {
                    String fullFileName = imageFileUtility_formfix.getFolderPath() + "/" + file_id;
                    ItemFormAttach itemFormAttach = new ItemFormAttach();
                    itemFormAttach.setFile_id(file_id);
                    itemFormAttach.setForm_sn(itemJobForm.getJob_sn());//始終是 itemJobForm 的物件
                    itemFormAttach.setForm_id(itemJobForm.getForm_id());//始終是 itemJobForm 的物件
                    itemFormAttach.setReply_user_id("");//始終是 itemJobForm 的物件
                    itemFormAttach.setAtt_path(file_id);
                    itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(file_id));
                    itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(file_id));
                    itemFormAttach.setAtt_desc("");
                    itemFormAttach.setApp_is_download("N");
                    itemFormAttach.setApp_is_download_tb("N");
                    itemFormAttach.setApp_is_upload("Y");
                    itemFormAttach.setApp_sourcepath("");

                    if (ImageFileUtility.isFileExists(fullFileName)) {
                        imageView.setImageDrawable(imageFileUtility_formfix.loadImageDrawable(file_id));
                        itemFormAttach.setApp_is_download("Y");
                        itemFormAttach.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        itemLoadImage.setItemAtt(itemFormAttach);
                        itemLoadImage.setView(imageView);

                        try {
                            // The drawable is loaded only to probe memory: if this throws
                            // OutOfMemoryError the entry starts as failed instead of waiting; the
                            // drawable is never set on the view here.
                            mContext.getResources().getDrawable(R.drawable.loadingimg);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError er) {
                            mContext.getResources().getDrawable(R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        // The position equals the list size before the add, so it is the new
                        // entry's index, e.g. the third queued image gets "2".
                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        lstItemLoadImage.add(itemLoadImage);
                    }
                    imageView.setTag(R.id.tag_image_data, itemFormAttach);
                }

            }
        }

        @Override
        public void showImageItem(View view, String showUrl) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem");
            ImageView img = (ImageView) view.getTag(R.id.tag_image_view_main);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (img == null));
            if (img != null) {
                imageAttachRunner.showImageDefault(img, view, showUrl, false);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "showImageItem.imageView is null，無法顯示圖片");
            }
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems item, boolean isTable) {
            ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                if (iv.getTag(R.id.tag_item_isReadonly) != null) {
                    // A read-only image with no attach data is ignored; otherwise the viewer opens
                    // only when the image view has a drawable.
                    if (((boolean) iv.getTag(R.id.tag_item_isReadonly)) && ((ItemFormAttach) iv.getTag(R.id.tag_image_data)) == null) {
                        return;
                    }
                }
                if (iv.getDrawable() != null) {
                    imageAttachRunner.triggerShowImage(iv, false);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View view) {
            // Clears the previous attach selection before the loader opens the fixed-image viewer
            // for this view.
            gItemFormAttach = null;
            if (view != null) imageAttachRunner.triggerShowImage(view, true);
        }

        @Override
        public void setQRCodeScanOnClick(EditText editText) {

        }

        @Override
        public void setQueryExendDBFail(String item_id) {

        }

        @Override
        public void setLocateOnClick(EditText editText) {

        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems item) {

        }

        // A read-only file field with no file data is ignored; otherwise the view is remembered
        // and, when it carries file data, that item becomes gItemAppFile and callFileProcess opens
        // or downloads it.
        @Override
        public void setFileItemOnClick(View view) {
            if (view != null) {
                ItemAppFile itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);

                if (!(view.getTag(R.id.tag_item_isReadonly) != null && (boolean) view.getTag(R.id.tag_item_isReadonly) && itemAppFile == null)) {
                    mFileView = view;
                    if (itemAppFile != null) {
                        gItemAppFile = itemAppFile;
                        callFileProcess(itemAppFile);
                    }
                }

            }
        }

        @Override
        public void setFileItemDetete(View view) {
        }

        // Resolves a value split by splitPipeValues into (file id, name, size) to an ItemAppFile:
        // first the view's tag, then mapItemAppFile, then the database, and last a new item built
        // from the parts, e.g. [f1, a.pdf, 12KB] gives id f1, name a.pdf and size 12KB. Building
        // one reads parts 1 and 2, so the value then needs at least three parts.
        @Override
        public void setFileItemObject(View view, String value) {
            LinearLayout ll = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (ll != null) {
                ItemAppFile itemAppFile = null;

                if (value != null && !value.equalsIgnoreCase("")) {
                    String[] aryPV = dynamicPreviewObject.splitPipeValues(value);
                    String sFileID = "";
                    if (aryPV != null) sFileID = aryPV[0];
                    if (!isEmptyString(sFileID)) {

                        itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                        if (itemAppFile == null && mapItemAppFile != null)
                            itemAppFile = mapItemAppFile.get(sFileID);

                        if (itemAppFile == null) {//從DB取得
                            itemAppFile = AppUtility.baseDBHelper.getAttachFile(sFileID);
                        }
                        if (itemAppFile == null) {
                            itemAppFile = new ItemAppFile();
                            itemAppFile.setFile_id(aryPV[0]);
                            itemAppFile.setFile_name(aryPV[1]);
                            itemAppFile.setFile_size(aryPV[2]);
                            itemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(aryPV[0]));
                            itemAppFile.setAtt_desc("");
                            itemAppFile.setFile_cache_path("");
                            itemAppFile.setFile_job_sn(itemJobForm.getJob_sn());
                            itemAppFile.setFile_trace_sn("");
                            itemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
                            itemAppFile.setFile_form_id(itemJobForm.getForm_id());
                            itemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            itemAppFile.setApp_orderby(0);
                            itemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                TextView tvDesc = (TextView) ll.getTag(R.id.tag_file_view_hint_obj);
                ImageView ivDele = (ImageView) ll.getTag(R.id.tag_file_view_delicon_obj);//刪除圖示
                TextView tvName = (TextView) ll.getTag(R.id.tag_file_view_filename_obj);//檔名
                TextView tvSize = (TextView) ll.getTag(R.id.tag_file_view_filesize_obj);//檔案大小

                // With no file, or before the image stores exist, the tag is cleared, the hint is
                // shown and the row is hidden while keeping its space.
                if (itemAppFile == null || imageFileUtility == null) {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    if (ivDele != null) ivDele.setVisibility(View.GONE);//刪除標記
                    if (tvDesc != null) tvDesc.setVisibility(View.VISIBLE);//提示
                    if (tvName != null) tvName.setText("");//檔名
                    if (tvSize != null) tvSize.setText("");//檔案大小
                    ll.setVisibility(View.INVISIBLE);
                } else {
                    view.setTag(R.id.tag_file_view_filedata, itemAppFile.buildClone());
                    if (tvName != null) {
                        tvName.setText(itemAppFile.getFile_name());
                        tvName.setVisibility(View.VISIBLE);
                    }
                    if (tvSize != null) {
                        tvSize.setText(itemAppFile.getFile_size());
                        tvSize.setVisibility(View.VISIBLE);
                    }
                    if (ivDele != null) ivDele.setVisibility(View.VISIBLE);//刪除標記
                    if (tvDesc != null) tvDesc.setVisibility(View.GONE);//提示
                    ll.setVisibility(View.VISIBLE);
                }

                //檔案名稱
                if (view.getTag(R.id.tag_item_isReadonly) != null && (boolean) view.getTag(R.id.tag_item_isReadonly)) {
                    // Read-only rows never show the delete icon or hint, and the view stays
                    // clickable only when a file is present.
                    if (ivDele != null) ivDele.setVisibility(View.GONE);//刪除
                    if (tvDesc != null) tvDesc.setVisibility(View.GONE);
                    if (itemAppFile != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        // Table-row counterpart of setFileItemObject with the same lookup chain and parts; an
        // empty row is disabled with its hint hidden, and a filled row is enabled and shows the
        // file name.
        @Override
        public void showTableFileItem(View view, String strGroupID, String strFileID, boolean isNoNetWork) {
            LinearLayout llMain = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (llMain != null) {
                TraceUtility.TraceType tType = TraceUtility.TraceType.verbose;

                ItemAppFile mItemAppFile = null;
                if (strFileID != null && !strFileID.equalsIgnoreCase("")) {
                    String[] aryPV = dynamicPreviewObject.splitPipeValues(strFileID);
                    String sFileID = "";//strItemID;
                    if (aryPV != null) sFileID = aryPV[0];

                    TraceUtility.traceData(tType, TAG, "showTableFileItem.mItemAppFile is null=" + (mItemAppFile == null));
                    mItemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                    if (mapItemAppFile != null)
                        mItemAppFile = mapItemAppFile.get(sFileID);
                    if (mItemAppFile == null) {
                        TraceUtility.traceData(tType, TAG, "get mItemAppFile from DB");
                        mItemAppFile = AppUtility.baseDBHelper.getAttachFile(sFileID);
                    }

                    if (mItemAppFile == null) {
                        mItemAppFile = new ItemAppFile();
                        mItemAppFile.setFile_id(aryPV[0]);
                        mItemAppFile.setFile_name(aryPV[1]);
                        mItemAppFile.setFile_size(aryPV[2]);
                        mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(aryPV[0]));
                        mItemAppFile.setAtt_desc("");
                        mItemAppFile.setFile_cache_path("");
                        mItemAppFile.setFile_job_sn(itemJobForm.getJob_sn());
                        mItemAppFile.setFile_trace_sn("");
                        mItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
                        mItemAppFile.setFile_form_id(itemJobForm.getForm_id());
                        mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                        mItemAppFile.setApp_orderby(0);
                        mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                    }
                } else {
                    mItemAppFile = null;
                }

                ImageView ivDele = (ImageView) llMain.getTag(R.id.tag_file_view_delicon_obj);//刪除圖示
                TextView tvDesc = (TextView) llMain.getTag(R.id.tag_file_view_hint_obj);//提示
                TextView tvName = (TextView) llMain.getTag(R.id.tag_file_view_filename_obj);//檔名
                TextView tvSize = (TextView) llMain.getTag(R.id.tag_file_view_filesize_obj);//大小

                if (mItemAppFile == null || imageFileUtility == null) {
                    //沒有資料
                    view.setTag(R.id.tag_file_view_filedata, null);
                    view.setEnabled(false);
                    if (ivDele != null) ivDele.setVisibility(View.GONE);//刪除圖示
                    if (tvDesc != null) tvDesc.setVisibility(View.GONE);//提示
                    if (tvName != null) tvName.setText("");//檔名
                    if (tvSize != null) tvSize.setText("");//大小
                    llMain.setVisibility(View.INVISIBLE);
                } else {
                    view.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                    view.setEnabled(true);
                    if (tvName != null) {
                        tvName.setText(mItemAppFile.getFile_name());
                        tvName.setVisibility(View.VISIBLE);
                    }
                    if (tvDesc != null) tvDesc.setVisibility(View.GONE);
                    llMain.setVisibility(View.VISIBLE);
                }

                if (view.getTag(R.id.tag_item_isReadonly) != null && (boolean) view.getTag(R.id.tag_item_isReadonly)) {
                    if (ivDele != null) ivDele.setVisibility(View.GONE);//刪除圖示
                    if (tvDesc != null) tvDesc.setVisibility(View.GONE);
                    if (mItemAppFile != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void showTableImageItem(View view, String itemID, String imagePath, boolean bReadOnly) {
            ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                imageAttachRunner.showTableImageDefault(view, itemID, imagePath, bReadOnly);
            }
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable s, boolean isTableEdit) {
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
        }

        @Override
        public void onImageItemClear(ImageView imageView) {
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isLoad) {
        }

    };

    /**
     * Only the next button is wired here; the head bar buttons received the same listener through
     * initHeadBar in onCreate.
     */
    private void setListener() {
        btnNext.setOnClickListener(objectClickListener);
    }

    /**
     * Finds the page views and sets up the head bar: the left icon is shown and the right side
     * shows the update text, which opens the edit page. The form tab strip starts hidden; initData
     * reveals it when the job has more than one form.
     */
    private void setView() {
        llData = (LinearLayout) findViewById(R.id.schedule_note_page_preview_llData);
        btnNext = (Button) findViewById(R.id.schedule_note_page_preview_btnNext);
        llFormsList = (LinearLayout) findViewById(R.id.schedule_note_page_preview_llFormsList);
        hsvFormsList = (HorizontalScrollView) findViewById(R.id.schedule_note_page_preview_hsvFormsList);
        llFormButton = (LinearLayout) findViewById(R.id.schedule_note_page_preview_llFormButton);

        llFormsList.setVisibility(View.GONE);
        ivHeadLeft.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.INVISIBLE);

        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setText(R.string.schedule_note_update);//更新
        tvRight.setVisibility(View.VISIBLE);
    }

    //附件處理

    /**
     * 發動下載附件的動作
     */
    private void callDownloadAttach(ItemAppFile itemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        // The target comes from the same getAttachFilePath used by openAttachFile and the
        // save-to-storage call, so a finished download is found there on the next tap.
        String sSaveFilePathName = ImageFileUtility.getAttachFilePath(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        String[] aryPV = new String[]{
                itemAppFile.getAtt_url()//完整網址
                , itemAppFile.getFile_id()//file id，當rate dialog 的tag 旗標使用
                , sSaveFilePathName//存放路徑 + 檔名
        };
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(aryPV);
    }

    /**
     * Copies a local file into the attachment cache; returns false when the source is missing,
     * otherwise whatever copyToAttachCache reports.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile itemAppFile, String strOriginPathName) {
        if (ImageFileUtility.isFileExists(strOriginPathName)) {
            return imageFileUtility.copyToAttachCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name(), strOriginPathName);
        } else {
            return false;
        }
    }

    /**
     * 附件開啟(含下載動作)
     */
    private void callFileProcess(ItemAppFile itemAppFile) {
        String sRetMsg = "";//錯誤訊息
        // Looks for the file in order: attachment cache, new source path, then old cache path
        // (both copied into the attachment cache), and last a server download. A download returns
        // at once without a message; the action list opens only when a local copy was found or
        // copied, else a processing error is toasted.
        if (itemAppFile != null) {
            boolean bIsHaveFile = false;
            String file_id = itemAppFile.getFile_id();
            //帶入完整檔名,以取得副檔名

            if (ImageFileUtility.isAttachFileExists(mContext, file_id, itemAppFile.getFile_name())) {
                bIsHaveFile = true;
            } else if (!isEmptyString(itemAppFile.getFile_source_path()) && ImageFileUtility.isFileExists(itemAppFile.getFile_source_path())) {//表示為新檔案
                bIsHaveFile = callCopyAttachToCache(mContext, itemAppFile, itemAppFile.getFile_source_path());
            } else if (!isEmptyString(itemAppFile.getFile_cache_path()) && ImageFileUtility.isFileExists(itemAppFile.getFile_cache_path())) {//可能為修改前的老檔案(或刪除檔案後存檔)
                bIsHaveFile = callCopyAttachToCache(mContext, itemAppFile, itemAppFile.getFile_cache_path());
            } else if (!isEmptyString(itemAppFile.getAtt_url())) {//可能為修改前的老檔案(或刪除檔案後存檔)
                //从服务器上取得
                callDownloadAttach(itemAppFile);
                return;
            }

            if (bIsHaveFile) {
                showAttachAction(mContext, itemAppFile);
            } else {
                sRetMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            sRetMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }
        if (!isEmptyString(sRetMsg)) {
            showToast(sRetMsg);
        }
    }


    /**
     * Saves the cached attachment to device storage, reporting progress through handler_SaveFile.
     * Status -1 returns its message for the caller to show, 0 shows a success dialog here, and any
     * other status or a null result returns an empty string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile itemAppFile)
    {
        String sLocalFilePathName = ImageFileUtility.getAttachFilePath(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        ItemAppStatus itemAppStatus = saveFileToSDCardDownload(mContext, sLocalFilePathName, itemAppFile.getFile_name(), handler_SaveFile);
        if (itemAppStatus != null) {
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                return itemAppStatus.getMsg();
            } else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }

        return "";
    }

    /**
     * Builds the two-item action list as a JSON string, key 0 to open and key 1 to save, each
     * carrying the file id in showData, which handler_AttachFile reads back to confirm the target.
     */
    private void showAttachAction(Context context, ItemAppFile mItemAppFile) {
        String subject = getResources().getString(R.string.schedule_jobadd_attached);
        //開啟
        String strJson = "[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + mItemAppFile.getFile_id() + "'}";
        //儲存至SD Card
        strJson += ",{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + mItemAppFile.getFile_id() + "'}]";
        List<ItemListData> mDataListItem = ItemListData.convStringToList(strJson);

        // Does nothing while the shared dialog is open, so repeated taps do not stack lists.
        if (alertdig != null) {
            if (alertdig.isShowing()) {
                return;
            }
        }
        DialogFactory dialogFactory = new DialogFactory();
        alertdig = dialogFactory.createListDialogGravity(context, subject, mDataListItem, handler_AttachFile, false, true, Gravity.CENTER);
        alertdig.show();
    }

    /**
     * Builds the media-type list once from emMediaType, then rewrites every item's showData with
     * the current file id on each call so handler_MediaType can match it against gItemAppFile. The
     * dialog is posted to the UI thread because this is called from the attachment worker thread.
     */
    private void showMediaTypeSelect(final Context aContext, ItemAppFile itemAppFile) {
        //選單內容設定
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0)//設定選單
        {
            for (AppUtility.emMediaType mediaType : AppUtility.emMediaType.values()) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(mediaType.getCode());//ID
                itemListData.setSubject(getResources().getString(mediaType.getTypeName()));//String value
                itemListData.setShowData(itemAppFile.getFile_id());//String value
                lstDataListItem_MediaType.add(itemListData);
            }
        }
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(itemAppFile.getFile_id());
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertdig != null) {
                    if (alertdig.isShowing()) {
                        return;
                    }
                }
                DialogFactory dialogFactory = new DialogFactory();
                alertdig = dialogFactory.createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    /**
     * Opens the cached attachment with ACTION_VIEW and returns an error text, or an empty string
     * once the viewer is started. A missing file, no app for the type, and any other exception
     * each map to their own message.
     */
    private String openAttachFile(Context context, ItemAppFile itemAppFile, String strMime) {
        String strMsg = "";
        try {
            String sSaveFilePathName = ImageFileUtility.getAttachFilePath(context, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String sLowerFilePathName = sSaveFilePathName.toLowerCase();
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(sSaveFilePathName);
            if (file.exists()) {
                Uri apkURI = null;
                // From Android N a file URI passed to another app raises an exception, so a
                // content URI from the app's FileProvider is used with read permission granted;
                // older versions use the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    apkURI = FileProvider.getUriForFile(
                            this,
                            "com.zallalio.servicejdc.app.fileprovider",
                            file);
                } else {
                    apkURI = Uri.fromFile(file);

                }
                if (isEmptyString(strMime))
                    strMime = getFileType(sLowerFilePathName).getType();

                intent.setDataAndType(apkURI, strMime);
                startActivity(intent);
            } else {
                strMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException anf) {
            strMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            strMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return strMsg;
    }

    /**
     * Maps the lowercased extension including its dot, e.g. "report.PDF" gives ".pdf". A name with
     * no dot, or whose only dot is the first character such as ".env", stays FT_application.
     */
    private AppUtility.emFileType getFileType(String sFile) {
        AppUtility.emFileType fileType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(sFile)) {
            int idx = sFile.lastIndexOf(".");
            if (idx > 0) {
                String extType = sFile.substring(idx).toLowerCase();
                fileType = AppUtility.emFileType.getFileTypeByCode(extType);
            }
        }
        return fileType;
    }

    /**
     * 檢查使用者是否填完（所有關聯作業表單）
     */
    private boolean chkAllFormFinish() {
        // Every linked form must be finished for true. An unreadable id counts as unfinished, and
        // a null form list counts as finished; the loop checks all forms without stopping early.
        boolean formFinish = true;
        if (jarJob_forms != null) {
            for (int j = 0; j < jarJob_forms.length(); j++) {
                try {
                    if (!AppUtility.baseDBHelper.isFormFinished(itemJobForm.getJob_sn(), jarJob_forms.get(j).toString())) {
                        formFinish = false;
                    }
                } catch (JSONException e) {
                    formFinish = false;
                }
            }
        }
        return formFinish;
    }

    //Cache Handle Start From==============================================================
    private void saveCacheWhenSystemRelease() {
        // Writes seven entries keyed by the BUNDLE_ ids for this class and activity level into the
        // recovery cache. jarJob_forms is serialized directly, so it must be non-null whenever the
        // system saves state.
        List<ItemAppTransation> aryTrans = new ArrayList<ItemAppTransation>();
        ItemAppTransation aTrans = null;
        aTrans = appMain.createTransaction(BUNDLE_FORM, ItemDynamicForm.convItemToString(mItemDynamicForm));
        aryTrans.add(aTrans);
        aTrans = appMain.createTransaction(BUNDLE_JobForm, ItemJobForm.convItemToString(itemJobForm));
        aryTrans.add(aTrans);
        aTrans = appMain.createTransaction(BUNDLE_FormImageData, ItemFormAttach.convMapToString(mapFormAttach));
        aryTrans.add(aTrans);
        aTrans = appMain.createTransaction(BUNDLE_Job_forms, jarJob_forms.toString());
        aryTrans.add(aTrans);
        aTrans = appMain.createTransaction(BUNDLE_Job_forms_Uploaded, ItemJobFormsUploaded.convListToString(lstItemJobFormsUploaded));
        aryTrans.add(aTrans);
        aTrans = appMain.createTransaction(BUNDLE_SERVER_REPLY_ID, sReplyID_g);
        aryTrans.add(aTrans);
        aTrans = appMain.createTransaction(BUNDLE_Now_FormID, sNowsFormID);
        aryTrans.add(aTrans);
        appMain.saveCacheDataByType(TAG, aryTrans, true, iActivityLevel);
    }

    /**
     * Restores state after the system killed the activity: reads the destroy flag from the saved
     * bundle, then the recovery cache for this class and level, matching each entry by id. A form
     * list that fails to parse is ignored and leaves jarJob_forms unchanged.
     */
    private void getCacheData(Bundle savedInstanceState) {
        String sID = "";
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        List<ItemAppTransation> aryTrans = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        if (aryTrans != null) {
            for (ItemAppTransation aTrans : aryTrans) {
                sID = aTrans.getTid();
                if (sID.equalsIgnoreCase(BUNDLE_FORM)) {
                    mItemDynamicForm = ItemDynamicForm.convStringToItem(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_JobForm)) {
                    itemJobForm = ItemJobForm.convStringToItem(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_FormImageData)) {
                    mapFormAttach = ItemFormAttach.convStringToMap(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_Job_forms)) {
                    try {
                        jarJob_forms = new JSONArray(aTrans.getTdata());
                    } catch (JSONException e) {
                    }
                } else if (sID.equalsIgnoreCase(BUNDLE_Job_forms_Uploaded)) {
                    lstItemJobFormsUploaded = ItemJobFormsUploaded.convStringToList(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_SERVER_REPLY_ID)) {
                    sReplyID_g = aTrans.getTdata();
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_Now_FormID)) {
                    sNowsFormID = aTrans.getTdata();
                    continue;
                }
            }
        }
    }
    //Cache Handle End From==============================================================

    private void getFormsDataFromServer()
    {
        // Starts the one-form download for itemAppFormKey_for_server on the UI thread, passing the
        // form id and its valid name; the result arrives in handler case 10057. nowApiJobStatus is
        // set first so a -2 re-login knows what to retry.
        if(itemAppFormKey_for_server !=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nowApiJobStatus = NowApiJobStatus.get_forms;
                    showLocalLoading(emProcLoading.get_forms);
                    getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
                    String sTitle = AppUtility.baseDBHelper.getValidFormName(itemAppFormKey_for_server.getForm_id());
                    String[] aryPV = new String[]{itemAppFormKey_for_server.getForm_id(), sTitle};
                    getOneFormTask.execute(aryPV);
                }
            });
        }
    }

    /**
     * Rebuilds the page from itemJobForm: clears layout state, builds form tabs when the job has
     * several forms, merges app values into the defaults and creates a new DynamicFormBuilder.
     * With isLoadWhenEnter outside recovery, a form with no saved values jumps straight to the
     * edit page.
     */
    private void initData(boolean isLoadWhenEnter){
        mapTable.clear();//表單/報告中的表格元件,使用MAP，是為了可以前後關連
        mapObjectIdx.clear();//表單頁面中的元件物件所在的索引值
        lstObject.clear();//表單頁面中的元件物件
        lstDefaultValue.clear();
        lstPreValue.clear();
        if(jarJob_forms !=null) {
            // A job with a single form gets no tab strip, which then stays hidden.
            if (jarJob_forms.length() > 1) {
                llFormsList.setVisibility(View.VISIBLE);
                llFormButton.removeAllViews();
                for (int j = 0; j < jarJob_forms.length(); j++) {
                    try {
                        View view = createJobFormButton(itemJobForm.getJob_sn(),jarJob_forms.get(j).toString());
                        llFormButton.addView(view);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        if(itemJobForm !=null) {
            lstDefaultValue.clear();
            List<ItemJobFormDefaultValue> lstJobFormDefaultValue = itemJobForm.getDefault_value();//工作表單中的預設值
            for (ItemJobFormDefaultValue aValue : lstJobFormDefaultValue) {
                lstDefaultValue.add(aValue);
            }
            lstPreValue.clear();
            List<ItemJobFormValue> lstCheckValue = itemJobForm.getApp_value();//工作表單中的既有值
            for (ItemJobFormValue chValue : lstCheckValue) {
                lstPreValue.add(chValue);
                boolean isFind = false;
                for (ItemJobFormDefaultValue aValue : lstDefaultValue) {
                    // Matches on item id, ignoring case, and on row number; each match takes the
                    // app value and source and is flagged, e.g. app value (qty, row 2, "5")
                    // overwrites default (QTY, row 2, "0").
                    if (chValue.getItem_id().equalsIgnoreCase(aValue.getItem_id())
                            && chValue.getRow_sn() == aValue.getRow_sn()) {
                        aValue.setItem_value(chValue.getItem_value());
                        aValue.setItem_source(chValue.getItem_source());
                        aValue.setIsAppValue(true);
                        isFind = true;
                    }
                }
                //Add A Fake New One
                //需將app_value新增一筆預設資料，否則在TABLE比對時會漏掉
                if (!isFind) {
                    ItemJobFormDefaultValue itemDummy = new ItemJobFormDefaultValue();
                    itemDummy.setItem_id(chValue.getItem_id());
                    itemDummy.setItem_type(chValue.getItem_type());
                    itemDummy.setItem_value(chValue.getItem_value());
                    itemDummy.setItem_source(chValue.getItem_source());
                    itemDummy.setRow_sn(chValue.getRow_sn());
                    itemDummy.setIs_readonly("N");
                    itemDummy.setIsAppValue(true);
                    lstDefaultValue.add(itemDummy);
                }
            }
            //如有既有值同時存在就顯示既有值
            if(lstCheckValue.size() >0) {
                // Once any app value exists, only flagged entries remain, so defaults the user
                // never saved are not shown. Example: defaults A and B plus an app value for A
                // leave only A.
                List<ItemJobFormDefaultValue> lstJobFormDefaultValue_Chk = new ArrayList<ItemJobFormDefaultValue>();
                for (ItemJobFormDefaultValue aValue_check: lstDefaultValue){
                    if(aValue_check.getIsAppValue()){
                        lstJobFormDefaultValue_Chk.add(aValue_check);
                    }
                }
                lstDefaultValue=lstJobFormDefaultValue_Chk;
            }
            // Puts the original, unfiltered list back on the job form; it already holds the merged
            // values, since matched entries were changed in place, but not the added entries.
            itemJobForm.setDefault_value(lstJobFormDefaultValue);
            dynamicPreviewObject = new DynamicFormBuilder(mContext, lstDefaultValue, mapTable);
            dynamicPreviewObject.setCallback(dynamicDataObjectListener);

            // Lays out the form only when its structure has groups; otherwise the empty-form error
            // below may appear.
            if (isHaveFormStructure)
                showData();
        }
        //如果是系統復原或者是表單完成等芳式回到本頁，就不會再切到後續頁面
        if(isLoadWhenEnter) {
            //自動跳到下一關
            if (!isSysRecovery) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobForm.getApp_value().size() = " + itemJobForm.getApp_value().size());
                // No saved values means nothing to preview, so the edit page opens by itself;
                // clearing the click check first keeps the programmatic click from being rejected,
                // and resetting the flag skips the error below.
                if (itemJobForm.getApp_value().size() == 0) {
                    clearClickOverCheckTime();
                    rlRight.performClick();
                    isLoadWhenEnter = false;
                }
                // The error shows only when the form has saved values but its structure has no
                // groups.
                if (!isHaveFormStructure && isLoadWhenEnter)
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
            }
        }
        // Recovery state is dropped after every build, so a later rebuild runs as a normal entry.
        clearSystemReleaseCache();
    }

    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Updates the load entry at the given position. For an entry not yet marked as
     * thumbnail-downloaded, a finish processes the downloaded file, marks its attach record
     * downloaded with att_path set to the file id, draws it, and shows the original link only if
     * the original exists; then the new status is stored. Entries already marked are left
     * untouched.
     */
    private void setItemLoadImageListStatus(String strImgKey, ItemLoadImage.emLoadingStatus itemLoadingStatus) {
        if (lstItemLoadImage != null) {
            ItemFormAttach itemAtt = (ItemFormAttach) lstItemLoadImage.get(Integer.valueOf(strImgKey)).getItemAtt();
            if (!itemAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                if (itemLoadingStatus == ItemLoadImage.emLoadingStatus.isLoadfinish) {

                    ImageFileUtility imageFile;
                    if (lstItemLoadImage.get(Integer.valueOf(strImgKey)).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage) {
                        imageFile = imageFileUtility_formfix;
                    } else {
                        imageFile = imageFileUtility;
                    }

                    String file_id = itemAtt.getFile_id();
                    imageFile.processDownloadedImage(file_id);
                    itemAtt.setApp_is_download_tb("Y");
                    itemAtt.setApp_is_download("Y");
                    itemAtt.setAtt_path(file_id);
                    lstItemLoadImage.get(Integer.valueOf(strImgKey)).getView().setImageDrawable(imageFile.loadImageDrawable(file_id));

                    lstItemLoadImage.get(Integer.valueOf(strImgKey)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    boolean bIsOriginalExits = imageFile.isOriginalExists(itemAtt.getAtt_path());
                    TextView tvOriginal = (TextView) lstItemLoadImage.get(Integer.valueOf(strImgKey)).getView().getTag(R.id.tag_image_view_original);
                    if (tvOriginal != null) {
                        if (bIsOriginalExits) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        } else {
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                }
                lstItemLoadImage.get(Integer.valueOf(strImgKey)).setLoadingStatus(itemLoadingStatus);
            }
        }
    }

    //Load local===========================================================================
    private List<String> lstProcLoading = new ArrayList<String>();
    /**
     * Records the step name even when the switch opens no overlay, as for showData, so
     * closeLocalLoading can pair with it; get_forms shows the query message and the other steps
     * show the load message.
     */
    private void showLocalLoading(emProcLoading procloading){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + procloading.name());
        lstProcLoading.add(procloading.name());
        switch (procloading) {
            case get_forms:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);
                break;
            case initLoad:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                break;
            case JOB_FORM_BACK:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                break;
            case showFormPreview:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                break;
            case FORM_SAVE_BCAK:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                break;
        }
    }
    /**
     * Removes one pending occurrence of the step and closes one overlay only when that step is
     * pending, so a repeated close is ignored; when nothing is left pending, all loading is
     * cleared as a safeguard.
     */
    private void closeLocalLoading(emProcLoading procloading){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + procloading.name());
        if(lstProcLoading.contains(procloading.name())) {
            lstProcLoading.remove(procloading.name());
            closeLoading();
        }
        //for protection
        if(lstProcLoading.size() <=0){
            clearAllLoading();
        }
    }

    /**
     * Unless recovering, loads the normal cache for this class and level, then builds the two
     * image stores and sets isHaveFormStructure. Runs on the startup worker thread and needs
     * itemJobForm set by one of the caches, since the stores are keyed by its job sn and form id.
     */
    private void initItem() {
        if(!isSysRecovery) {
            String sID = "";
            // The false flag selects the normal cache, as opposed to the recovery cache that
            // getCacheData reads with true.
            List<ItemAppTransation> aryTrans = appMain.getCacheDataByType(TAG, false, iActivityLevel);
            for (ItemAppTransation aTrans : aryTrans) {
                sID = aTrans.getTid();
                if (sID.equalsIgnoreCase(BUNDLE_FORM)) {
                    mItemDynamicForm = ItemDynamicForm.convStringToItem(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_JobForm)) {
                    itemJobForm = ItemJobForm.convStringToItem(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_FormImageData)) {
                    mapFormAttach = ItemFormAttach.convStringToMap(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_Job_forms)) {
                    try {
                        jarJob_forms = new JSONArray(aTrans.getTdata());
                    } catch (JSONException e) {
                    }
                } else if (sID.equalsIgnoreCase(BUNDLE_Job_forms_Uploaded)) {
                    lstItemJobFormsUploaded = ItemJobFormsUploaded.convStringToList(aTrans.getTdata());
                    continue;
                } else if (sID.equalsIgnoreCase(BUNDLE_SERVER_REPLY_ID)) {
                    sReplyID_g = aTrans.getTdata();
                    continue;
                }
            }
        }
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), itemJobForm.getJob_sn());
        imageFileUtility_formfix = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), itemJobForm.getForm_id());
        //整理表單結構
        if(mItemDynamicForm !=null) {
            litItemDynamicGroup = mItemDynamicForm.getGroups();
            //表單/工作,大群組清單
            if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                isHaveFormStructure = true;
            }
        }
    }

    /**
     * Sets up the helpers, restores recovery state when a saved bundle exists, registers the
     * refresh receiver and creates the image pool. Heavy initialization runs on a worker thread;
     * view binding and initData(true) then run on the UI thread, and the initLoad overlay opened
     * here is closed there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain) this
                .getApplicationContext();
        setContentView(R.layout.schedule_note_page_preview);
        mContext = this;

        initHeadBar(objectClickListener, R.string.schedule_Detail_form_title, true, true);
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);
        intent = getIntent();
        bundle = getIntent().getExtras();
        if(savedInstanceState!=null) {
            getCacheData(savedInstanceState);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("JobDataRefresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 runtime receivers must declare whether they are exported; not
            // exported limits this receiver to broadcasts from the app itself.
            registerReceiver(mReflushReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, intentFilter);
        }

        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msgCall) {
                super.handleMessage(msgCall);
            }
        };

        service = Executors.newFixedThreadPool(3);
        showLocalLoading(emProcLoading.initLoad);

        new Thread() {
            @Override
            public void run() {
                //initial data process
                initItem();
                imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(schedule_note_page_preview.this), service, null);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setView();
                        setListener();

                        initData(true);//表單物件初始
                        closeLocalLoading(emProcLoading.initLoad);
                    }
                });
            }
        }.start();
    }

    /**
     * Unregisters the receiver registered in onCreate and releases the async task helper before
     * the base class tears down.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, "Mds-" + this.getLocalClassName() + "-onDestroy", "onDestroy");
        unregisterReceiver(mReflushReceiver);
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle orgState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        //當APP被終止時
        //忽略螢幕方向是否開啟，只要是系統要Destroy ，就保存資料
        saveCacheWhenSystemRelease();
        // getCacheData reads this flag to know the recovery cache should be used on the next
        // create.
        orgState.putBoolean("BUNDLE_IsSysDestroy", true);
        //最後呼叫以保存新值
        super.onSaveInstanceState(orgState);
    }

    /**
     * On each return, checks whether the job still exists (when ScheduleFlowGuard asks for it) and
     * whether this form's assignment was deleted. Each case sets its own result and shows a
     * dialog, and both can fire together.
     */
    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        if(itemJobForm!=null) {
            if (ScheduleFlowGuard.shouldCheckContext(mContext, itemJobForm.getJob_sn())
                    && !isEmptyString(itemJobForm.getJob_sn())
                    && !AppUtility.baseDBHelper.existsJob(itemJobForm.getJob_sn())) {
                setResult(6);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
            }

            if (AppUtility.baseDBHelper.isAssignFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
                setResult(131);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);
            }
        }
        super.onResume();
    }

    /**
     * Always hands result 2 back to the caller; the back key takes the same path.
     */
    public void goBack() {
        hideSoftInputWindow();
        setResult(2);
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    /**
     * Reacts to the result code rather than the request code. 102 is passed straight to the
     * caller; 115 reloads only when the structure was missing; 107 always reloads from the
     * database; 131 finishes. A reload queries the job form and structure again, then rebuilds on
     * the UI thread with initData(false), so no auto-forwarding happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, "Mds-" + this.getLocalClassName() + "-onActivityResult", "onActivityResult");
        switch (resultCode) {
            case 102:
                setResult(102, data);
                finish();
                break;
            case 115://Job Form Change Back
                if (!isHaveFormStructure) {
                    itemJobForm = AppUtility.baseDBHelper.findJobForm(itemJobForm.getJob_sn(), itemJobForm.getForm_id());
                    ItemDynamicForm mCheckDynamicForm = AppUtility.baseDBHelper.loadDynamicForm(itemJobForm.getForm_id(), true);
                    mItemDynamicForm = mCheckDynamicForm;
                    isHaveFormStructure = false;
                    if (mItemDynamicForm != null) {
                        litItemDynamicGroup = mItemDynamicForm.getGroups();
                        //表單/工作,大群組清單
                        if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                            isHaveFormStructure = true;
                        }
                    }
                    if (!isHaveFormStructure) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle)+"A", getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
                    } else {
                        showLocalLoading(emProcLoading.JOB_FORM_BACK);
                        // The worker only posts back to the UI thread, so initData runs after this
                        // callback returns, with the overlay already shown.
                        new Thread(){
                            @Override
                            public void run() {
                                ((Activity)mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initData(false);
                                        closeLocalLoading(emProcLoading.JOB_FORM_BACK);
                                    }
                                });
                            }
                        }.start();
                    }
                }
                break;
            case 107://Save
                itemJobForm = AppUtility.baseDBHelper.findJobForm(itemJobForm.getJob_sn(), itemJobForm.getForm_id());
                ItemDynamicForm mCheckDynamicForm = AppUtility.baseDBHelper.loadDynamicForm(itemJobForm.getForm_id(), true);
                mItemDynamicForm = mCheckDynamicForm;
                isHaveFormStructure = false;
                if (mItemDynamicForm != null) {
                    litItemDynamicGroup = mItemDynamicForm.getGroups();
                    //表單/工作,大群組清單
                    if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                        isHaveFormStructure = true;
                    }
                }
                if (!isHaveFormStructure) {
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
                } else {
                    showLocalLoading(emProcLoading.FORM_SAVE_BCAK);
                    new Thread(){
                        @Override
                        public void run() {
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initData(false);
                                    closeLocalLoading(emProcLoading.FORM_SAVE_BCAK);
                                }
                            });
                        }
                    }.start();
                }
                break;
            case 131://Assign Delete
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 7000 saves the viewed image once write permission is granted, and 7001 saves the tapped
     * attachment. Denied write permissions are joined with strDOT into the list shown in the
     * permission dialog, and isNotifyPermission tells that dialog whether asking again is still
     * possible.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String strMsg = "";
        String strDeportList = "";
        boolean isNotifyPermission = false;
        switch (requestCode) {
            case 7000://儲存圖檔
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                            strDeportList += (strDeportList.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                            strDeportList += permissions[i];
                        }

                        // shouldShowRequestPermissionRationale also returns false for a granted
                        // permission, so any permission in the result can set the flag; it only
                        // matters when the denied list is non-empty.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            //不要再詢問被點選封鎖
                            isNotifyPermission = true;
                        }
                    }
                }

                //沒有任何授權結果時視為寫入權限未開啟
                if (permissions != null && permissions.length == 0) {
                    // An empty result, which Android returns when the request is interrupted, is
                    // treated as a denial of write access.
                    strDeportList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNotifyPermission = true;
                }

                if (strDeportList.equalsIgnoreCase("")) {
                    saveImageToSDCard(mContext, gsImageFilePath);
                } else {
                    //權限未開啟
                    String strNotifyMsg = getResources().getString(R.string.permission_msg_action_SavePhoto);
                    alertDialogHelper.showPermissionMessageDialog(strNotifyMsg, strDeportList, false, isNotifyPermission);
                }
                break;
            case 7001://附件儲存權限
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                            strDeportList += (strDeportList.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                            strDeportList += permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            //不要再詢問被點選封鎖
                            isNotifyPermission = true;
                        }
                    }
                }

                //沒有任何授權結果時視為寫入權限未開啟
                if (permissions != null && permissions.length == 0) {
                    strDeportList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNotifyPermission = true;
                }

                if (strDeportList.equalsIgnoreCase("")) {
                    strMsg = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(strMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    //權限未開啟
                    String strNotifyMsg = getResources().getString(R.string.permission_msg_action_SavePhoto);
                    alertDialogHelper.showPermissionMessageDialog(strNotifyMsg, strDeportList, false, isNotifyPermission);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    //Image support from AttachImageHost
    public Context getUiContext() {
        return this;
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) this.getApplicationContext();
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal_g) {
        this.tvOriginal_g = tvOriginal_g;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View v) {
        hideSoftInputWindow(mContext, v);
    }

    /**
     * Lets the loader start a download through this page's async task; the result returns to
     * handler case 10080 with imgID as the position key.
     */
    @Override
    public void getImageRunner(String url, String strFilePathName, String imgID) {
        getImage(url, strFilePathName, imgID);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility_formfix;
    }

    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach gItemFormAttach) {
        this.gItemFormAttach = gItemFormAttach;
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    @Override
    public void setImageShow(boolean imageShow) {
        isImageShow = imageShow;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public int getImageErrorCountMax() {
        return iErrCountMax;
    }

    @Override
    public WebView getWebViewImage() {
        return webViewImage;
    }

    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }

    public void setImageErrorCount(int iErrCount) {
        this.iErrCount = iErrCount;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void setDataUpdate(boolean isUpdate) {

    }

    @Override
    public void setImageViewPhoto(ImageView view) {

    }

    @Override
    public void setGsImageFilePath(String gsImageFilePath) {
        this.gsImageFilePath = gsImageFilePath;
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount +=1;
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return itemJobForm;
    }

    /**
     * Rebuilds lstFormAttach from the map on every call, so each caller gets a new list in the
     * map's iteration order.
     */
    @Override
    public List<ItemFormAttach> getAttachList() {
        lstFormAttach = new ArrayList<ItemFormAttach>(mapFormAttach.values());
        return lstFormAttach;
    }

    /**
     * Both return null: this page keeps no table attachment map and no deleted-file list.
     */
    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return null;
    }

    @Override
    public List<String> getLstDelFile() {
        return null;
    }

    private Dialog dialog;

    private Thread mThread_AttachFile;//多執行緒

    /**
     * Inflates one tab for a linked form, labelled with its form name and colored by whether that
     * job form is finished. The first tab built while no form is current becomes current, and the
     * current tab is disabled. Tapping another tab re-enables the old one, looks up that form's
     * reply id in the uploaded list and calls showFormPreview with syncing on.
     */
    private View createJobFormButton(String aJobSn, String sFormID)
    {
        Context context = mContext;
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_schedule_note_form_button, null, false);
        Button aButton = (Button) view.findViewById(R.id.fragment_schedule_note_form_button_btnForm);
        String activityName = AppUtility.baseDBHelper.getFormName(sFormID);
        ItemJobForm aJobForm = AppUtility.baseDBHelper.findJobForm(aJobSn, sFormID);

        aButton.setText(activityName);
        aButton.setTag(R.id.tag_itemkey,sFormID);
        if(isStringEqualsIgnoreCase(aJobForm.getIsFinish(),"Y")){
            aButton.setTextColor(context.getResources().getColor(R.color.C9ABC32));
        }else{
            aButton.setTextColor(context.getResources().getColor(R.color.CF79263));
        }

        if(sNowsFormID.equalsIgnoreCase("")){
            sNowsFormID = sFormID;
            aButton.setEnabled(false);

            nowButton = aButton;
        }else{
            if(sNowsFormID.equalsIgnoreCase(sFormID)){
                aButton.setEnabled(false);

                nowButton = aButton;
            }else {
                aButton.setEnabled(true);
            }
        }

        //form button
        aButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.id=" + v.getId());
                Button cButton = (Button) v;
                String sFormID = (String) v.getTag(R.id.tag_itemkey);
                if (sFormID != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sFormID=" + sFormID);
                    nowButton.setEnabled(true);
                    sNowsFormID = sFormID;
                    if(lstItemJobFormsUploaded !=null) {
                        if (lstItemJobFormsUploaded.size() > 0) {
                            // The reply id is reset first, so a form with no uploaded entry opens
                            // without one; when the uploaded list is empty the previous id is
                            // kept.
                            sReplyID_g = "";
                            for (ItemJobFormsUploaded itemUsed : lstItemJobFormsUploaded) {
                                if (itemUsed.getForm_id().equalsIgnoreCase(sFormID)) {
                                    sReplyID_g = itemUsed.getForm_reply_id();
                                    break;
                                }
                            }
                        }
                    }
                    v.setEnabled(false);
                    nowButton = cButton;
                    showFormPreview(aJobSn,sFormID,true);
                }
            }
        });
        return view;
    }

    /**
     * Loads the job form, structure and attachments for the chosen form on a worker thread, then
     * builds on the UI thread. With no groups it clears the page and either fetches the structure
     * from the server, when isSyncFormData is set, or shows the empty-form error. This step's
     * overlay is closed either way; a fetch opens its own get_forms overlay.
     */
    private void showFormPreview(String sJobSn,String sFormID,boolean isSyncFormData){
        showLocalLoading(emProcLoading.showFormPreview);
        new Thread() {
            @Override
            public void run() {
                mapTable.clear();//表單/報告中的表格元件,使用MAP，是為了可以前後關連
                mapObjectIdx.clear();//表單頁面中的元件物件所在的索引值
                lstObject.clear();//表單頁面中的元件物件
                lstDefaultValue.clear();
                lstPreValue.clear();
                itemJobForm = AppUtility.baseDBHelper.findJobForm(sJobSn, sFormID);
                mItemDynamicForm = AppUtility.baseDBHelper.loadDynamicForm(itemJobForm.getForm_id(), true);
                //附件讀取
                ItemAppFormKey mItemAppFormKey = new ItemAppFormKey();
                mItemAppFormKey.setForm_id(itemJobForm.getForm_id());
                mItemAppFormKey.setForm_sn(itemJobForm.getJob_sn());
                mItemAppFormKey.setReply_user_id("");
                mItemAppFormKey.setJob_sn(itemJobForm.getJob_sn());
                mapFormAttach = AppUtility.baseDBHelper.getFormAttachMap(mItemAppFormKey);
                boolean bIsFormHaveStruct = false;
                if(mItemDynamicForm !=null) {
                    litItemDynamicGroup = mItemDynamicForm.getGroups();
                    //表單/工作,大群組清單
                    if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                        bIsFormHaveStruct = true;
                    } else {
                        bIsFormHaveStruct = false;
                    }
                } else {
                    bIsFormHaveStruct=false;
                }

                final boolean finalIsHaveFormStructure = bIsFormHaveStruct;
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!finalIsHaveFormStructure) {
                            llData.removeAllViews();
                            if(isSyncFormData) {
                                // The key is stored in the field so handler cases 10057 and 10002
                                // can rebuild or retry the same form after the download.
                                itemAppFormKey_for_server = mItemAppFormKey;
                                getFormsDataFromServer();
                            } else {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
                            }
                        } else {
                            if(itemJobForm !=null) {
                                // Same merge and filter of saved values as in initData, repeated
                                // here for the newly chosen form before a fresh DynamicFormBuilder
                                // is made.
                                lstDefaultValue.clear();
                                List<ItemJobFormDefaultValue> lstJobFormDefaultValue = itemJobForm.getDefault_value();//工作表單中的預設值
                                for (ItemJobFormDefaultValue aValue : lstJobFormDefaultValue) {
                                    lstDefaultValue.add(aValue);
                                }
                                lstPreValue.clear();
                                List<ItemJobFormValue> lstCheckValue = itemJobForm.getApp_value();//工作表單中的既有值
                                for (ItemJobFormValue chValue : lstCheckValue) {
                                    lstPreValue.add(chValue);
                                    boolean isFind = false;
                                    for (ItemJobFormDefaultValue aValue : lstDefaultValue) {
                                        if (chValue.getItem_id().equalsIgnoreCase(aValue.getItem_id())
                                                && chValue.getRow_sn() == aValue.getRow_sn()) {
                                            aValue.setItem_value(chValue.getItem_value());
                                            aValue.setItem_source(chValue.getItem_source());
                                            aValue.setIsAppValue(true);
                                            isFind = true;
                                        }
                                    }
                                    //Add A Fake New One
                                    //需將app_value新增一筆預設資料，否則在TABLE比對時會漏掉
                                    if (!isFind) {
                                        ItemJobFormDefaultValue itemDummy = new ItemJobFormDefaultValue();
                                        itemDummy.setItem_id(chValue.getItem_id());
                                        itemDummy.setItem_type(chValue.getItem_type());
                                        itemDummy.setItem_value(chValue.getItem_value());
                                        itemDummy.setItem_source(chValue.getItem_source());
                                        itemDummy.setRow_sn(chValue.getRow_sn());
                                        itemDummy.setIs_readonly("N");
                                        itemDummy.setIsAppValue(true);
                                        lstDefaultValue.add(itemDummy);
                                    }
                                }
                                //如有既有值同時存在就顯示既有值
                                if(lstCheckValue.size() >0) {
                                    List<ItemJobFormDefaultValue> lstJobFormDefaultValue_Chk = new ArrayList<ItemJobFormDefaultValue>();
                                    for (ItemJobFormDefaultValue aValue_check: lstDefaultValue){
                                        if(aValue_check.getIsAppValue()){
                                            lstJobFormDefaultValue_Chk.add(aValue_check);
                                        }
                                    }
                                    lstDefaultValue=lstJobFormDefaultValue_Chk;
                                }
                                itemJobForm.setDefault_value(lstJobFormDefaultValue);
                                dynamicPreviewObject = new DynamicFormBuilder(mContext, lstDefaultValue, mapTable);
                                dynamicPreviewObject.setCallback(dynamicDataObjectListener);
                                showData();
                            }
                        }
                        closeLocalLoading(emProcLoading.showFormPreview);
                    }
                });
            }
        }.start();
    }

    /**
     * Sets the title to the form name plus the preview suffix, marks the builder as loading,
     * clears the page and builds each group into llData. The showData step stays pending until
     * procInitLoadFinish sees no tables loading.
     */
    private void showData() {
        tvHeadTitle.setText(mItemDynamicForm.getForm_name()+getResources().getString(R.string.schedule_Detail_form_preview_title));//表單預覽
        dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.initLoad);
        llData.removeAllViews();
        showLocalLoading(emProcLoading.showData);
        for (int i = 0; i < litItemDynamicGroup.size(); i++) {
            dynamicPreviewObject.buildGroupView(litItemDynamicGroup.get(i), llData, mapObjectIdx, lstObject);
        }
        procInitLoadFinish(false);
    }

    /**
     * 取得圖片資料
     */
    private void getImage(final String strUrl, final String strPathName, final String strKey) {
        // Task creation is posted to the UI thread, so it runs there whatever thread calls
        // getImageRunner.
        runOnUiThread(new Runnable() {
            public void run() {
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                String[] aryPV = new String[]{strUrl, strPathName, strKey};
                getImageTask.execute(aryPV);
            }
        });
    }

    /**
     * Ends the initial load once tables are done. showData calls it with false: if tables are
     * still loading, the state becomes waitTable. Each table callback calls it with true and
     * finishes only in waitTable with nothing left loading. Example with two tables: first done,
     * second still loading, nothing happens; second done, it finishes. Finishing starts image
     * processing, sets initfinish and closes the showData step; synchronized keeps calls from
     * running at once.
     */
    synchronized void procInitLoadFinish(boolean isFromTableLoadFinish){
        if((isFromTableLoadFinish && !dynamicPreviewObject.isLoadingTables() && (dynamicPreviewObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable))||
               ( !isFromTableLoadFinish && !dynamicPreviewObject.isLoadingTables())) {

            //查找是否有未有影像的項目
            imageAttachRunner.startImageProcess();

            dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            closeLocalLoading(emProcLoading.showData);
        } else if(!isFromTableLoadFinish){
            dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }
}
