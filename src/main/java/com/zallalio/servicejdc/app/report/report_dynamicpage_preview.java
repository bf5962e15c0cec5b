/*
 * Shows a saved dynamic form as a read-only preview and offers PDF export, editing, change history
 * and copying from the header menu. On create, a background thread reads the form definition,
 * answer data, attachment maps and flags from the AppMain cache, and the UI thread then merges the
 * answers into the default-value list and lets DynamicFormBuilder draw each group into llData. The
 * builder calls back into dynamicDataObjectListener to fill image and file views, which queues
 * image downloads for RelateImageLoader; procInitLoadFinish starts that loader once every table
 * has loaded. Async network tasks report to the Handler fields on the main thread, and a fetched
 * version replaces the form through updatePreView, which runs initData again. This activity is
 * also the AttachImageHost, so its getters and setters are the shared state the image loader reads
 * and writes.
 */
package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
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
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemFormReplyLog;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey;
import com.zallalio.servicejdc.app.schedule.schedule_note_dynamicpage_preview;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.DynamicFormBuilder;

import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The AttachImageHost getters and setters near the end of the class expose the image state (paths,
 * views, error counters, load queue) to RelateImageLoader, which is built with an
 * ImageHostDelegate wrapping this activity.
 */
public class report_dynamicpage_preview extends AppBaseActivity
        implements AttachImageHost {
    /**
     * Used both as the log tag and as the AppMain cache key: initItem reads transactions stored
     * under it, and showPreView stores the next level's data under it because the nested page is
     * this same class.
     */
    public static final String TAG = report_dynamicpage_preview.class.getSimpleName();
    //////////////////
    //固定參數
    //////////////////
    public final static String BUNDLE_FORM = "BUNDLE_FORM";
    public final static String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
    public final static String BUNDLE_FormData = "BUNDLE_FormData";
    public final static String BUNDLE_FormImageData = "BUNDLE_FormImageData";
    public final static String BUNDLE_IsGetFromServer = "BUNDLE_IsGetFromServer";
    public final static String BUNDLE_Reply_ID = "BUNDLE_Reply_ID";
    public final static String BUNDLE_Reply_Type = "BUNDLE_Reply_Type";
    public final static String BUNDLE_IS_Completed = "BUNDLE_IS_Completed";
    public final static String BUNDLE_IS_Can_export_pdf = "BUNDLE_IS_Can_export_pdf";
    public final static String BUNDLE_Image_Folder = "BUNDLE_Image_Folder";
    public final static String BUNDLE_isEditRefresh = "BUNDLE_isEditRefresh";
    public final static String BUNDLE_isRefreshList = "BUNDLE_isRefreshList";
    public final static String BUNDLE_PREV_MANAGE_PAGE_NAME = "BUNDLE_PREV_MANAGE_PAGE_NAME";
    public final static String BUNDLE_PREV2_PAGE_NAME = "BUNDLE_PREV2_PAGE_NAME";
    public final static String BUNDLE_PREV1_PAGE_NAME = "BUNDLE_PREV1_PAGE_NAME";
    public final static String BUNDLE_PREV_PAGE_TAB_NAME = "BUNDLE_PREV_PAGE_TAB_NAME";
    public final static String BUNDLE_IS_HIDE_MENU_ICON = "BUNDLE_IS_HIDE_MENU_ICON";
    public final static String BUNDLE_LST_ITEM_FORM_REPLY_LOGS = "BUNDLE_LST_ITEM_FORM_REPLY_LOGS";
    public final static String BUNDLE_ItemAppFile = "BUNDLE_ItemAppFile";
    public final static String BUNDLE_CHK_FORM_COPY = "BUNDLE_CHK_FORM_COPY";
    static final int RESULT_DIALOG_ID = 1;
    //////////////////
    //固定參數
    //////////////////

    ///////////////////
    //全域變數
    ///////////////////
    private int iRequestCode, iResultCode;
    /**
     * Defaults to report_list.FormType.normal when the extra is absent, and is forwarded to the
     * copy and modify pages and to hasUsableForm.
     */
    private String strFormtypeCode;
    private AppMain appMain;
    private Intent intent, intentResult;
    private Bundle bundle;
    /**
     * Set from the cache in initItem and replaced by updatePreView when another version is
     * fetched; initData, menus and PDF export all read it.
     */
    private ItemDynamicForm mItemDynamicForm = null;
    /**
     * Group list that showData walks in order; each group becomes one block of views in llData.
     */
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    /**
     * Table definitions that DynamicFormBuilder fills while it builds; updatePreView clears it
     * before a rebuild.
     */
    private HashMap<String, ItemDynamicTable> mapTable = new HashMap<String, ItemDynamicTable>();
    /**
     * Filled by buildGroupView together with lstObject; updatePreView clears this map before a
     * rebuild.
     */
    private HashMap<String, Integer> mapObject = new HashMap<String, Integer>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    /**
     * Value list handed to DynamicFormBuilder. initData rebuilds it from default values merged
     * with app values, may swap it for a filtered list, and launchModifyPage serializes it for the
     * edit page.
     */
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
    /**
     * Plain copy of the app values, refilled on each initData pass.
     */
    private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
    private DynamicFormBuilder dynamicPreviewObject;

    /**
     * Answer data of the form. initItem calls getForm_id on it with no null check, so the cache
     * must hold a BUNDLE_FormData transaction before this page opens.
     */
    private ItemFormData itemFormData;

    /**
     * Attachment records keyed by file id; the image callbacks look one up by the field's value
     * before they fall back to the local database.
     */
    private HashMap<String, ItemFormAttach> mapFormAttach = new HashMap<String, ItemFormAttach>();
    /**
     * Rebuilt from mapFormAttach values on every getAttachList call, so its order follows the
     * HashMap and not insertion.
     */
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    /**
     * True only when the cached BUNDLE_IsGetFromServer value is "Y". It picks the image folder in
     * initItem and decides whether image fields queue server downloads.
     */
    private boolean isGetImageFromServer = false;
    /**
     * Empty when no reply id was cached; setView then hides the right header button, and PDF links
     * and version requests send this value to the server.
     */
    private String strReplyID = "";

    // 檔案讀取使用
    private Thread mThread_AttachFile;
    private Context mContext;
    /**
     * Fixed pool of three threads given to RelateImageLoader. setMapTableImageChange and onDestroy
     * shut it down.
     */
    private ExecutorService service;
    /**
     * Handed to the image loader through getMainHandler; onDestroy sets it to null, so the getter
     * returns null afterwards.
     */
    private Handler mainHandler;

    /**
     * Folder name for ImageFileUtility. When no folder was cached, initItem fills it with
     * img_Cache for server images or img_dynamic_report otherwise.
     */
    private String strImageFolder = "";

    /**
     * Big-image WebView and its "original" label are set through the host setters; the 10080
     * result loads the downloaded picture into this view.
     */
    private WebView webViewImage;
    private TextView tvOriginal_g;
    private ProgressBar pbImage;

    // 圖片取得使用
    private String gsImageFilePath = "";
    /**
     * isCompleted and isCan_export_pdf decide PDF export, isShowMore decides whether the right
     * button opens the menu, and isAllowModifies shows the FormModify entry.
     */
    private boolean isLoadImage = false, isImageShow = false, isCompleted = false, isCan_export_pdf = false, isShowMore = false, isAllowModifies = false;
    /**
     * Created on the background thread in onCreate before the UI part runs, so it exists by the
     * time builder callbacks and procInitLoadFinish call it.
     */
    private RelateImageLoader imageAttachRunner;
    /**
     * Attachment whose big image is being fetched; the loader sets it through setGItemFormAttach,
     * and the 10080 result marks it downloaded and builds the path from it.
     */
    private ItemFormAttach gItemFormAttach;

    /**
     * appAsyncTask posts form requests to handler; appAsyncTask_img posts image and attachment
     * downloads and their progress to handler_img.
     */
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask appAsyncTask_img;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.GetFormChangeDetailTask getFormChangeDetailTask;

    private ImageFileUtility imageFileUtility;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Progress dialog keyed either by an AppAsyncTaskCode (attachment download) or by the name
     * "File_Save_to_SDCard" (copy to the download folder).
     */
    private ProgressDialogHelper rateDialog;
    /**
     * Download queue for image views. Each queued view gets its list index as the string tag
     * tag_img_load_id, and the download result returns that index as AsyncData; for example the
     * third queued image is tagged "2".
     */
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();//圖片序列

    /**
     * Names of the calling pages. initData compares them with EnableEditingPrevPage names to
     * decide whether editing is offered.
     */
    private String sPrevManagePage = "", sPrev2PageName = "", sPrev1PageName = "", launchTabName = "";
    /**
     * Set by showPreView for the nested history page so its right header button stays invisible.
     */
    private boolean isHideMenuIcon = false;
    /**
     * Reply versions passed from the caller. When it is not null, initData first fetches version 0
     * and the version selector is shown if the list has entries.
     */
    private List<ItemFormReplyLog> lstItemFormReplyLogs = null;
    ///////////////////
    //全域變數
    ///////////////////

    ///////////////////
    //layout物件
    ///////////////////
    private LinearLayout llData, llFormVersion;
    /**
     * Its text doubles as state: initData writes the first version's label only when the text is
     * still empty.
     */
    private Button btnVersionChoose;
    ///////////////////
    //layout物件
    ///////////////////

    private ItemAppFile gItemAppFile = null;// 暫存按下的附件檔案資訊

    ///////////////////
    //附件使用
    ///////////////////
    private boolean isInitGetVersionPage = false;
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    /**
     * Attachment file records keyed by file id, read from the BUNDLE_ItemAppFile transaction.
     */
    private HashMap<String, ItemAppFile> mapItemAppFile = new HashMap<String, ItemAppFile>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    /**
     * Rows for the media-type chooser, rebuilt each time showMediaTypeSelect runs so every row
     * carries the current file id.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
    /**
     * Single slot shared by every list dialog on this page. Each creator returns early while one
     * is showing, and the handlers dismiss it before acting.
     */
    private Dialog alertdig;
    private View mFileView;
    ///////////////////
    //附件使用
    ///////////////////

    private int iErrCount = 0;
    private static final int iErrCountMax = 10;
    /**
     * Set from saved state. While true, onActivityResult stores its result so initData can replay
     * it after the page is rebuilt.
     */
    private boolean isSysRecovery = false;//目前是否被系統回收
    /**
     * Set by an ACT_FORM_SEND_FOREGROUND result and saved across recreation. Together with
     * isSysRecovery it makes onCreate fetch the latest reply instead of drawing cached data.
     */
    private boolean isEditRefresh = false;//找最新的單號編號
    private boolean isCheckFormCopy = false;//查詢其他單是否能夠複製   isCheckFormCopy && isAllowCopy
    private boolean isAllowCopy = false;//目前單是否能夠複製
    /**
     * Decides the result code in goBack: ACT_FORM_CHANGE asks the caller to refresh, ACT_GOBACK
     * does not.
     */
    private boolean isRefreshList = false;//是否要刷新上一頁
    /**
     * Set while a form request is running and reset when its result arrives. The result handler
     * sets it again before relogin, which suppresses the error dialog for that round.
     */
    private NowActionStatus nowActionStatus = NowActionStatus.none;
    private Dialog dialog;

    public enum NowActionStatus {
        getFormChangeDetailTask, none
    }

    /**
     * Receives appAsyncTask results on the main thread. Only message 10059 is handled; other codes
     * fall through the switch and do nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //取出回傳資料
            Bundle data = msg.getData();

            //依不同 callback 做不同資料處理
            switch (msg.what) {

                // Result of the form-by-reply request (traced as
                // MSG_SET_GetFormDataByReplyID_BACK). The form is replaced only when the transport
                // succeeded, the server status is "0", the value list is not null and the returned
                // form has at least one group.
                case 10059:
                    //呼叫完後續動作可依回傳資料繼續呈現
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetFormDataByReplyID_BACK");
                    boolean blnGStatus = data.getBoolean("AsyncStatus");
                    data.getBoolean("AsyncNoNetwork");
                    String strMsg = data.getString("AsyncErrMsg");
                    String strIndex = data.getString("AsyncData");
                    data.getString("AsyncFormID");

                    // Cleared first so the error dialog at the end shows, unless the "-2" branch
                    // below sets the status again.
                    nowActionStatus = NowActionStatus.none;

                    if (blnGStatus) {
                        try {
                            InfoGetFormDataByReplyID iGetFormDataByReplyID = InfoGetFormDataByReplyID.convStringToItem(strIndex);
                            if (iGetFormDataByReplyID != null) {
                                if (iGetFormDataByReplyID.getStatus().equalsIgnoreCase("0")) {
                                    List<ItemJobFormValue> lstAppValue = iGetFormDataByReplyID.getData();
                                    if (lstAppValue != null) {
                                        ItemDynamicForm itemDynamicForm = iGetFormDataByReplyID.getForm_info();
                                        //表單內容 :無資料即不呈現
                                        List<ItemDynamicGroup> mGroups;
                                        // The assignment inside the condition captures the group
                                        // list. A missing form or zero groups shows the empty-form
                                        // error and keeps the current form on screen.
                                        if (itemDynamicForm != null && (mGroups = itemDynamicForm.getGroups()) != null && mGroups.size() > 0) {
                                            // Only the values and the relation customer code are
                                            // copied into the existing itemFormData; its form id
                                            // and serial numbers stay, and updatePreView then
                                            // redraws with the returned definition.
                                            itemFormData.setApp_value(lstAppValue);
                                            itemFormData.setRelation_custcode(iGetFormDataByReplyID.getRelation_custcode());
                                            updatePreView(itemDynamicForm, itemFormData, strReplyID, itemDynamicForm.getGroups());
                                        } else {
                                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
                                        }
                                    } else {
                                        // A null value list only shows a toast; strMsg keeps
                                        // whatever error text came with the message.
                                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                                    }
                                } else if (iGetFormDataByReplyID.getStatus().equalsIgnoreCase("-2")) {
                                    nowActionStatus = NowActionStatus.getFormChangeDetailTask;
                                    reLoginBack(mContext, handler);
                                } else {
                                    // An empty server message is replaced by the default text, so
                                    // every non-zero status other than "-2" ends with a non-empty
                                    // error.
                                    if (iGetFormDataByReplyID.getMsg().equalsIgnoreCase("")) {
                                        strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                                    } else {
                                        strMsg = iGetFormDataByReplyID.getMsg();
                                    }
                                }
                            } else {
                                strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                            }
                        } catch (OutOfMemoryError ooe) {
                            strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default) + "(OOM)";
                        } catch (Exception ex) {
                            strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    } else {
                        // Transport failure: the task's own message is kept, or the default text
                        // is used when it is empty.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    }
                    // An error dialog appears only when no relogin is pending and a message
                    // exists; a successful parse leaves strMsg as received.
                    if (nowActionStatus == NowActionStatus.none) {
                        if (!isEmptyString(strMsg)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    // Runs on every path through this case and closes the loading view opened by
                    // runGetFormChangeDetailTask.
                    closeLoading();
                    break;

            }//switch (msg.what) ---End
        }
    };

    /**
     * initData checks caller page names with String.contains against Arrays.toString of these
     * values, that is "[report_list, Send, schedule_detail, signing_detail,
     * schedule_detail_form_publink_list]". The test is on substrings, so a name such as "detail"
     * also matches.
     */
    public enum EnableEditingPrevPage {
        report_list, Send, schedule_detail, signing_detail, schedule_detail_form_publink_list
    }

    /**
     * Actions of the header menu. createMenuDialog walks values() in declaration order and uses
     * name() as the row key, which handler_Dialog_More matches again by name().
     */
    public enum MoreActionType {

        PDFExport("PDFExport", 0, R.drawable.app_pdf_link, R.string.pdf_export), FormModify("FormModify", 1, R.drawable.change_task_content, R.string.form_modify), QueryDiff("QueryDiff", 2, R.drawable.app18, R.string.query_diff_history), FormCopy("FormCopy", 3, R.drawable.app10, R.string.form_copy);

        private String code;
        private int index;
        private int titleRes;
        private int iconRes;

        /**
         * The parameter order is icon before title, matching the drawable-then-string order of
         * each constant above.
         */
        MoreActionType(String code, int index, int iconRes, int titleRes) {
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * 圖片 ThreadHandler
     */
    private Handler handler_img = new Handler() {
        public void handleMessage(Message msg) {
            //取出回傳資料
            Bundle data = msg.getData();

            //依不同 callback 做不同資料處理
            switch (msg.what) {

                // Progress update (traced as MSG_SET_DIALOG_C_BACK). The rate is 0 when absent,
                // and the attachment dialog is updated only while rateDialog is tracking a rate.
                case 10103: {
                    int IntRate = 0;
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode_isdiseaseRate = null;
                    if (data.containsKey("AsyncDialogRate")) {
                        IntRate = data.getInt("AsyncDialogRate");
                    }
                    if (data.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode_isdiseaseRate = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + IntRate);
                    if (mAppAsyncTaskCode_isdiseaseRate == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null && rateDialog.isRateTracking())
                            rateDialog.setRateForCode(mAppAsyncTaskCode_isdiseaseRate, IntRate);
                    } else {
                        if (pbImage != null) {
                            pbImage.setProgress(IntRate);
                        }
                    }
                    break;
                }

                // Start of a download. For an attachment the dialog text is the tapped file's name
                // followed by the task's loading message, for example "report.pdf" plus that text;
                // for images the bar is shown at the given rate.
                case 10101:

                    String strAsyncTask_isdiseaseFile = "";
                    int intRate_isdiseaseFile;
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode_isdiseaseFile = null;
                    if (data.containsKey("AsyncTask")) {
                        strAsyncTask_isdiseaseFile = data.getString("AsyncTask");
                        mAppAsyncTaskCode_isdiseaseFile = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask_isdiseaseFile);
                    }
                    if (data.containsKey("AsyncDialogRate"))
                        intRate_isdiseaseFile = data.getInt("AsyncDialogRate");
                    else
                        intRate_isdiseaseFile = 0;
                    // A missing task code becomes tc_None, so the code below takes the image-bar
                    // branch.
                    if (mAppAsyncTaskCode_isdiseaseFile == null)
                        mAppAsyncTaskCode_isdiseaseFile = AppApiUtility.AppAsyncTaskCode.tc_None;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask_isdiseaseFile);
                    if (mAppAsyncTaskCode_isdiseaseFile == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        String file_name_isdiseaseFile = "";
                        if (gItemAppFile != null) {
                            file_name_isdiseaseFile = gItemAppFile.getFile_name();
                        }
                        if (rateDialog != null)
                            rateDialog.showProgressDialogForCode("", mAppAsyncTaskCode_isdiseaseFile, file_name_isdiseaseFile + getResources().getString(mAppAsyncTaskCode_isdiseaseFile.getLoadMsg()), 0, intRate_isdiseaseFile);
                    } else {
                        if (pbImage != null) {
                            pbImage.setVisibility(View.VISIBLE);
                            pbImage.setProgress(intRate_isdiseaseFile);
                        }
                    }

                    break;

                // End of a download: closes the attachment dialog for that task, or fills the
                // image bar to 100 and hides it.
                case 10102:

                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode_isdiseaseError = null;
                    if (data.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode_isdiseaseError = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    if (mAppAsyncTaskCode_isdiseaseError == null)
                        mAppAsyncTaskCode_isdiseaseError = AppApiUtility.AppAsyncTaskCode.tc_None;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + 0);
                    if (mAppAsyncTaskCode_isdiseaseError == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null)
                            rateDialog.closeRateDialogForTask(mAppAsyncTaskCode_isdiseaseError);
                    } else {
                        if (pbImage != null) {
                            pbImage.setProgress(100);
                            pbImage.setVisibility(View.GONE);
                        }
                    }

                    break;

                // Result of a big-image download. AsyncData is the queue index stored in
                // tag_img_load_id; on success the attachment is marked downloaded, the queue entry
                // and its thumbnail are updated, and the image is loaded into webViewImage as
                // HTML.
                case 10080:

                    boolean blnGStatus = data.getBoolean("AsyncStatus");
                    String strReplyImageID = data.getString("AsyncData");
                    boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
                    String strMsg = data.getString("AsyncErrMsg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strReplyImageID);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnLStatus=" + blnGStatus);
                    if (blnGStatus && gItemFormAttach != null) {
                        gItemFormAttach.setApp_is_download("Y");
                        setItemLoadImageListStatus(strReplyImageID, ItemLoadImage.emLoadingStatus.isLoadfinish);

                        // Big-photo folder plus "/" plus the attachment path; the value is kept so
                        // request 7000 can later save this file.
                        gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + gItemFormAttach.getAtt_path();
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                        // Shows the "original" label only when the big photo is an original; it is
                        // never hidden here.
                        if (tvOriginal_g != null) {
                            Boolean blnOriginal = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                            if (blnOriginal) {
                                tvOriginal_g.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        // A failure with an empty message gets the default image error text.
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }
                    // Any non-empty message, even after the success branch, shows a toast and
                    // marks the queue entry as failed.
                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strReplyImageID, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }

                    break;

                // Attachment download finished. Failure with an empty message gets the task's
                // default error; an empty message opens the open/save dialog for the tapped file.
                case 14502:

                    boolean blnLStatus_isdiseaseFile = data.getBoolean("AsyncStatus");
                    data.getBoolean("AsyncNoNetwork");
                    String strMsg_isdiseaseFile = data.getString("AsyncErrMsg");
                    data.getString("AsyncFileID");

                    if (!blnLStatus_isdiseaseFile) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg_isdiseaseFile);
                        if (strMsg_isdiseaseFile.equalsIgnoreCase("")) {
                            strMsg_isdiseaseFile = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }

                    if (!strMsg_isdiseaseFile.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg_isdiseaseFile, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        showAttachAction(report_dynamicpage_preview.this, gItemAppFile);
                    }
                    break;
            }//switch (msg.what) ---End
        }
    };

    /**
     * 附件動作選擇後的處理
     */
    private Handler handler_AttachFile = new Handler() {
        public void handleMessage(Message msg) {

            //자판 숨기
            hideSoftInputWindow();

            final Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    // 宣告執行序
                    if (alertdig != null)
                        alertdig.dismiss();
                    // Any earlier file-action thread is stopped before it is replaced, so one
                    // action runs at a time.
                    stopThread(mThread_AttachFile);

                    // File opening and saving run on this worker thread; showMediaTypeSelect moves
                    // its own dialog back to the UI thread.
                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {
                            String strMsg = "";
                            ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                            String strFileID = itemListData.getShowData();
                            // Key "0" is open and "1" is save, the keys written by
                            // showAttachAction.
                            if (itemListData.getKey().equalsIgnoreCase("0")) {
                                // The row's showData must equal the tapped file's id; a pick left
                                // over from another file gives the open error instead.
                                if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), strFileID)) {
                                    // 附件檔點下的選項
                                    AppUtility.emFileType emFileType = getFileType(gItemAppFile.getFile_name().toLowerCase());

                                    // FT_application, which getFileType also returns for names
                                    // without a usable extension, asks the user for a media type
                                    // instead of opening at once.
                                    if (emFileType == AppUtility.emFileType.FT_application) {
                                        showMediaTypeSelect(report_dynamicpage_preview.this, gItemAppFile);
                                    } else {
                                        //開啟一般檔案
                                        strMsg = openAttachFile(report_dynamicpage_preview.this, gItemAppFile, emFileType.getType());
                                    }
                                } else {
                                    strMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                }
                            } else if (itemListData.getKey().equalsIgnoreCase("1")) {
                                // 另存檔案至SD卡下載資料夾
                                strMsg = callSaveFileToSDCardDownload(gItemAppFile);
                            }
                            if (!isEmptyString(strMsg)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();
                    break;
                case 2004:
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
            }
        }
    };

    /**
     * Handles the media-type chooser. The row key is an emMediaType code whose type code becomes
     * the MIME type for opening; cancelling clears gItemAppFile.
     */
    private Handler handler_MediaType = new Handler() {
        public void handleMessage(Message msg) {

            //자판 숨기
            hideSoftInputWindow();

            final Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null)
                        alertdig.dismiss();
                    ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                    String strFileID = itemListData.getShowData();
                    String strMsg = "";
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), strFileID)) {
                        AppUtility.emMediaType emMediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
                        strMsg = openAttachFile(report_dynamicpage_preview.this, gItemAppFile, emMediaType.getTypeCode());
                    } else {
                        strMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                    }
                    if (!isEmptyString(strMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    gItemAppFile = null;
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
            }
        }
    };

    /**
     * 檔案另存至SD卡的進度處理
     */
    private Handler handler_SaveFile = new Handler() {
        public void handleMessage(Message msg) {

            //자판 숨기
            hideSoftInputWindow();

            String strMsg = "";
            Bundle data = msg.getData();
            switch (msg.what) {
                case 70101://寫檔將檔案保存到SDCard
                    int intRate;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    } else {
                        intRate = 0;
                    }
                    if (rateDialog != null)
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    break;
                case 70102://寫檔將檔案保存到 SDCard
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null)
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    break;
                case 70103:
                    //依傳入的值設定目前讀取百分比
                    int IntRate = 0;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        IntRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + IntRate);
                    if (rateDialog != null && rateDialog.isRateTracking())
                        rateDialog.setRate("File_Save_to_SDCard", IntRate);
                    break;
                case 70104:
                    //依傳入的值設定
                    IntRate = 0;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        IntRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (data.containsKey("BUNDLE_File_Error_Msg")) {
                        strMsg = data.getString("BUNDLE_File_Error_Msg");
                    } else {
                        strMsg = "";
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + IntRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + strMsg);
                    if (rateDialog != null)
                        rateDialog.closeRateDialog("File_Save_to_SDCard");

                    if (!isEmptyString(strMsg)) {
                        showToast(strMsg);
                    }
                    break;
            }
        }
    };

    /**
     * Dispatches the header menu pick by comparing the row key with each MoreActionType name.
     */
    private Handler handler_Dialog_More = new Handler() {
        public void handleMessage(Message msg) {

            //자판 숨기
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:

                    if (alertdig != null)
                        alertdig.dismiss();

                    ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                    if (itemListData.getKey().equalsIgnoreCase(MoreActionType.PDFExport.name())) {
                        PDFLinkConfirm();
                    } else if (itemListData.getKey().equalsIgnoreCase(MoreActionType.FormModify.name())) {
                        // Opens the edit page for the current form as an existing record (isNew
                        // false).
                        launchModifyPage(mItemDynamicForm, false);
                    } else if (itemListData.getKey().equalsIgnoreCase(MoreActionType.QueryDiff.name())) {
                        // History opens another instance of this activity at the next level; see
                        // showPreView.
                        showPreView();
                    } else if (itemListData.getKey().equalsIgnoreCase(MoreActionType.FormCopy.name())) {
                        procFormCopy();
                    }
                    break;
                case 2004:
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
            }
        }
    };

    /**
     * Version picker result: the row key is the list index that createDiffVersionDialog wrote, so
     * key "2" loads the third reply version.
     */
    private Handler handler_Dialog_DiffVer = new Handler() {
        public void handleMessage(Message msg) {

            //자판 숨기
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:

                    if (alertdig != null)
                        alertdig.dismiss();

                    ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                    int versionPosition = Integer.parseInt(itemListData.getKey());
                    runGetVersionData(versionPosition);
                    break;
                case 2004:
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
            }
        }
    };

    /*
     *  button listener
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View vView) {

            switch (vView.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                case R.id.include_head_bar_rlRight:
                    // When initData found no menu action, the right button shows the PDF icon and
                    // goes straight to PDF export.
                    if (!isShowMore) {
                        PDFLinkConfirm();
                    } else {
                        createMenuDialog();
                    }
                    break;
                case R.id.report_dynamicpage_preview_btnVersionChoose:
                    createDiffVersionDialog();
                    break;
            }
        }
    };

    /**
     * Returns ACT_FORM_CHANGE when an edit or copy result was received, so the caller can reload
     * its list; otherwise ACT_GOBACK.
     */
    public void goBack() {
        hideSoftInputWindow();

        if (isRefreshList) {
            setResult(AppConfig.ACT_FORM_CHANGE);
        } else {
            setResult(AppConfig.ACT_GOBACK);
        }
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;    // true:結束此Activity false:不處理此事件,留給下一個event listener使用
    }

    @Override
    public void hideSoftInputWindowRunner(Context aContext, View aToken) {
        this.hideSoftInputWindow(mContext, aToken);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, "Mds-" + getLocalClassName() + "-onActivityResult", "onActivityResult");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        if (resultCode == AppConfig.ACT_FORM_SAVE || resultCode == AppConfig.ACT_FORM_SEND || resultCode == AppConfig.ACT_FORM_CHANGE || resultCode == AppConfig.ACT_FORM_SEND_FOREGROUND) {
            Intent resultData = data;
            if (resultData == null) {
                resultData = new Intent();
            }
            if (isSysRecovery) {
                //本身被回收
                iRequestCode = requestCode;
                iResultCode = resultCode;
                intentResult = resultData;
            } else {
                setResultData(requestCode, resultCode, resultData);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain) getApplicationContext();
        setContentView(R.layout.report_dynamicpage_preview);

        mContext = this;

        //取得 Layout畫面元件
        initHeadBar(objectClickListener, R.string.schedule_Detail_form_title, true, true);

        intent = getIntent();
        bundle = getIntent().getExtras();
        appAsyncTask = new AppAsyncTask(this, handler);

        // Saved state is read before the extras so isSysRecovery and isEditRefresh are known when
        // the UI step chooses how to load.
        if (savedInstanceState != null)
            getCacheData(savedInstanceState);
        if (bundle != null) {

            if (bundle.containsKey(BUNDLE_PREV_MANAGE_PAGE_NAME)) {
                sPrevManagePage = bundle.getString(BUNDLE_PREV_MANAGE_PAGE_NAME);
            }
            if (bundle.containsKey(BUNDLE_PREV2_PAGE_NAME)) {
                sPrev2PageName = bundle.getString(BUNDLE_PREV2_PAGE_NAME);
            }
            if (bundle.containsKey(BUNDLE_PREV1_PAGE_NAME)) {
                sPrev1PageName = bundle.getString(BUNDLE_PREV1_PAGE_NAME);
            }
            if (bundle.containsKey(BUNDLE_PREV_PAGE_TAB_NAME)) {
                launchTabName = bundle.getString(BUNDLE_PREV_PAGE_TAB_NAME);
            }
            if (bundle.containsKey(BUNDLE_IS_HIDE_MENU_ICON)) {
                isHideMenuIcon = bundle.getBoolean(BUNDLE_IS_HIDE_MENU_ICON);
            }
            if (bundle.containsKey(BUNDLE_LST_ITEM_FORM_REPLY_LOGS)) {
                lstItemFormReplyLogs = ItemFormReplyLog.convStringToList(bundle.getString(BUNDLE_LST_ITEM_FORM_REPLY_LOGS));
            }
            if (bundle.containsKey(BUNDLE_FORM_TYPE)) {
                strFormtypeCode = bundle.getString(BUNDLE_FORM_TYPE);
            } else {
                // Without a form type extra the normal form type is used.
                strFormtypeCode = report_list.FormType.normal.getCode();
            }
            if (bundle.containsKey(BUNDLE_CHK_FORM_COPY)) {
                isCheckFormCopy = bundle.getBoolean(BUNDLE_CHK_FORM_COPY);
            } else {
                isCheckFormCopy = false;
            }
        }
        appAsyncTask_img = new AppAsyncTask(mContext, handler_img);

        alertDialogHelper = new AlertDialogHelper(this);

        rateDialog = new ProgressDialogHelper(this);

        // Only runs the default handling; it exists so the image loader has a main-thread Handler
        // through getMainHandler.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        service = Executors.newFixedThreadPool(3);

        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        // initItem reads and parses the cached transactions off the UI thread, and the loader is
        // created here so it exists before showData triggers image callbacks.
        new Thread() {
            @Override
            public void run() {
                initItem();

                imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(
                        report_dynamicpage_preview.this), service, null);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setView();
                        setListener();
                        // After recreation following a foreground send, the latest reply is
                        // fetched from the server (empty date) and drawn through updatePreView
                        // instead of the cached data.
                        if (isSysRecovery && isEditRefresh) {
                            runGetFormChangeDetailTask("");
                        } else {
                            initData();
                        }
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, "Mds-" + getLocalClassName() + "-onDestroy", "onDestroy");

        if (service != null) {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }

        appAsyncTask_img.setRelease();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        String DeniedPermission = "";
        boolean never_ask_again = false;
        String strMsg = "";
        switch (requestCode) {
            case 7001:
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                DeniedPermission += (DeniedPermission.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        // shouldShowRequestPermissionRationale also returns false for granted
                        // permissions, so this flag can be set with nothing denied; it is only
                        // used when DeniedPermission is non-empty.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            never_ask_again = true;
                        }
                    }
                }

                //若沒有回傳允許與否的資料則會直接帶入 deniedPermission,neverAsk_again
                if (permissions != null && permissions.length == 0) {
                    never_ask_again = true;
                    DeniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }

                // With nothing denied, the save runs at once and any error text it returns is
                // shown in a dialog.
                if (DeniedPermission.equalsIgnoreCase("")) {
                    strMsg = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(strMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), DeniedPermission, false, never_ask_again);
                }
                break;
            case 7000:
                //永遠不再詢問
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                DeniedPermission += (DeniedPermission.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            never_ask_again = true;
                        }
                    }
                }

                //若沒有回傳允許與否的資料則會直接帶入 deniedPermission,neverAsk_again
                if (permissions != null && permissions.length == 0) {
                    never_ask_again = true;
                    DeniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }

                if (DeniedPermission.equalsIgnoreCase("")) {
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), DeniedPermission, false, never_ask_again);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 取得系統回收前保存的狀態
     *
     * @param aBundle
     */
    private void getCacheData(Bundle aBundle) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        if (aBundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = aBundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (aBundle.containsKey(BUNDLE_isEditRefresh)) {
            isEditRefresh = aBundle.getBoolean(BUNDLE_isEditRefresh);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_isEditRefresh = " + isEditRefresh);
        }
        if (aBundle.containsKey(BUNDLE_isRefreshList)) {
            isRefreshList = aBundle.getBoolean(BUNDLE_isRefreshList);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_isRefreshList = " + isRefreshList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        b.putBoolean("BUNDLE_IsSysDestroy", true);
        b.putBoolean(BUNDLE_isEditRefresh, isEditRefresh);
        b.putBoolean(BUNDLE_isRefreshList, isRefreshList);
        super.onSaveInstanceState(b);
    }

    //assign view from layout
    private void setView() {
        llData = (LinearLayout) findViewById(R.id.report_dynamicpage_preview_llData);
        llFormVersion = (LinearLayout) findViewById(R.id.report_dynamicpage_preview_llFormVersion);
        btnVersionChoose = (Button) findViewById(R.id.report_dynamicpage_preview_btnVersionChoose);

        if (strReplyID.equalsIgnoreCase("")) {
            tvRight.setVisibility(View.GONE);
            rlRight.setVisibility(View.INVISIBLE);
        } else {
            tvRight.setVisibility(View.GONE);
            rlRight.setVisibility(View.VISIBLE);
        }
        ivHeadLeft.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.INVISIBLE);
        if (isHideMenuIcon) {
            rlRight.setVisibility(View.INVISIBLE);
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormReplyLogs = " + ItemFormReplyLog.convListToString(this.lstItemFormReplyLogs));
        if (this.lstItemFormReplyLogs != null) {
            if (this.lstItemFormReplyLogs.size() > 0) {
                llFormVersion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * set values to views
     */
    private void showData() {
        tvHeadTitle.setText(mItemDynamicForm.getForm_name() + getResources().getString(R.string.schedule_Detail_form_preview_title));

        dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.initLoad);
        for (int i = 0; i < litItemDynamicGroup.size(); i++) {
            dynamicPreviewObject.buildGroupView(litItemDynamicGroup.get(i), llData, mapObject, lstObject);
        }
        llData.invalidate();
        llData.requestLayout();

        procInitLoadFinish(false);
    }

    /**
     * Small state machine that starts the image loader once. After the build (isFromTable false):
     * no tables loading means start and initfinish, tables still loading means waitTable. Each
     * table callback then starts and finishes only when no table is loading and the state is
     * waitTable. Example: two tables, the first callback leaves one loading and does nothing, the
     * second starts images.
     */
    synchronized void procInitLoadFinish(boolean isFromTable) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isFromTable = " + isFromTable);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.dynamicPreviewObject.isTableLoading() = " + dynamicPreviewObject.hasLoadingTables());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.dynamicPreviewObject.getInitDataStatus() = " + dynamicPreviewObject.getInitLoadState().name());
        if (isFromTable && !dynamicPreviewObject.hasLoadingTables() && dynamicPreviewObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable) {//是來自表格資料更新 且表格尚未載入完成 即還有等待表格載入 則 table載入完成後 啟動下載圖片
            imageAttachRunner.startImageProcess();
            dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
        } else if (!isFromTable && !dynamicPreviewObject.hasLoadingTables()) {
            imageAttachRunner.startImageProcess();
            dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
        } else if (!isFromTable) {
            dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }

    /**
     * initial data for list, spinner, edit text and checkbox
     */
    private void initData() {
        if (lstItemFormReplyLogs != null && !isInitGetVersionPage) {
            isInitGetVersionPage = true;
            runGetVersionData(0);
        } else {
            if (mItemDynamicForm != null) {
                if (llFormVersion.getVisibility() == View.VISIBLE) {
                    // Labels the button with the first version as "date (user)" only if
                    // runGetVersionData has not already written one.
                    if (isEmptyString(btnVersionChoose.getText().toString())) {
                        ItemFormReplyLog itemFormReplyLog = this.lstItemFormReplyLogs.get(0);
                        String strDate = itemFormReplyLog.getReply_dttm() + " (" + itemFormReplyLog.getReply_user() + ")";
                        btnVersionChoose.setText(strDate);
                    }
                }

                // Form attributes by attribute id; a repeated id keeps the last value.
                List<ItemFormAttrs> iFormAttrsList = mItemDynamicForm.getItemFormAttrs();
                Map<String, String> mMapAttrs = new HashMap<>();
                for (ItemFormAttrs mItemFormAttrs : iFormAttrsList) {
                    mMapAttrs.put(mItemFormAttrs.getAttr_id(), mItemFormAttrs.getAttr_value());
                }
                // Copy is allowed only when the caller asked for the check, the form's can_copy
                // attribute is "Y" and the database reports a usable form.
                isAllowCopy = chkFormCopyPermission(mMapAttrs, isCheckFormCopy);
                boolean isFormExist = AppUtility.baseDBHelper.isFormExist(null, mItemDynamicForm.getForm_id());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemDynamicForm.getForm_id(): " + mItemDynamicForm.getForm_id());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistForm: " + isFormExist);
                String sEnablePages = Arrays.toString(EnableEditingPrevPage.values());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sEnablePages: " + sEnablePages);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sPrev2PageName: " + sPrev2PageName);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sPrev1PageName: " + sPrev1PageName);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchTabName:" + launchTabName);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sPrevManagePage: " + sPrevManagePage);
                // True when both previous page names are in the enable list, or when the launch
                // tab is in it and the manage page is empty or not in it. Example: Prev1 "Send"
                // and Prev2 "report_list" give true; tab "schedule_detail" with manage page
                // "report_list" gives false.
                boolean isEnablePage = (!isEmptyString(sPrev1PageName) && sEnablePages.contains(sPrev1PageName) && !isEmptyString(sPrev2PageName) && sEnablePages.contains(sPrev2PageName)) || (!isEmptyString(launchTabName) && sEnablePages.contains(launchTabName) && (isEmptyString(sPrevManagePage) || !isEmptyString(sPrevManagePage) && !sEnablePages.contains(sPrevManagePage)));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isMeetEnablePages: " + isEnablePage);

                // Editing is offered only for a form that exists locally, has app_editable equal
                // to "Y", and was opened from an enabled page; this also turns on the menu.
                if (isFormExist && mMapAttrs.containsKey(DynamicDataObject.FormAttrs.app_editable.getCode()) && Objects.equals(mMapAttrs.get(DynamicDataObject.FormAttrs.app_editable.getCode()), "Y") && isEnablePage) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "app_editable: " + "Y");
                    isShowMore = true;
                    isAllowModifies = true;
                } else if (isFormExist && (mItemDynamicForm.getItemFormReplyLog().size() > 0) & isEnablePage) {
                    isShowMore = true;
                } else if (isAllowCopy) {
                    isShowMore = true;
                } else {
                    // No menu action applies, so the right button shows the PDF icon and a tap
                    // goes to PDFLinkConfirm.
                    ivHeadRight.setImageResource(R.drawable.pdf_link);
                }

            }
            // Merge of default and app values. A default with the same item id and row number
            // takes the app value and is flagged; each app value is also appended as its own
            // flagged entry. When any app value exists only flagged entries remain. Example:
            // defaults A and B and app value A="x" end as the updated A and the appended A.
            if (itemFormData != null) {
                lstDefaultValue.clear();
                List<ItemJobFormDefaultValue> formDefaultValue = itemFormData.getDefault_value();
                for (ItemJobFormDefaultValue itemJobFormDefaultValue : formDefaultValue) {
                    lstDefaultValue.add(itemJobFormDefaultValue);
                }

                lstPreValue.clear();
                List<ItemJobFormValue> appValue = itemFormData.getApp_value();
                for (ItemJobFormValue itemJobFormValue : appValue) {
                    lstPreValue.add(itemJobFormValue);
                    for (ItemJobFormDefaultValue itemJobFormDefaultValue : lstDefaultValue) {
                        if (itemJobFormValue.getItem_id().equalsIgnoreCase(itemJobFormDefaultValue.getItem_id()) && itemJobFormValue.getRow_sn() == itemJobFormDefaultValue.getRow_sn()) {
                            itemJobFormDefaultValue.setItem_value(itemJobFormValue.getItem_value());
                            itemJobFormDefaultValue.setItem_source(itemJobFormValue.getItem_source());
                            itemJobFormDefaultValue.setIsAppValue(true);
                        }
                    }
                    ItemJobFormDefaultValue aFormValue = new ItemJobFormDefaultValue();
                    aFormValue.setItem_id(itemJobFormValue.getItem_id());
                    aFormValue.setItem_type(itemJobFormValue.getItem_type());
                    aFormValue.setItem_value(itemJobFormValue.getItem_value());
                    aFormValue.setItem_source(itemJobFormValue.getItem_source());
                    aFormValue.setRow_sn(itemJobFormValue.getRow_sn());
                    aFormValue.setIs_readonly("N");
                    aFormValue.setIsAppValue(true);
                    lstDefaultValue.add(aFormValue);
                }
                if (appValue.size() > 0) {
                    List<ItemJobFormDefaultValue> lstFormValue = new ArrayList<ItemJobFormDefaultValue>();
                    for (ItemJobFormDefaultValue itemJobFormValue : lstDefaultValue) {
                        if (itemJobFormValue.getIsAppValue()) {
                            lstFormValue.add(itemJobFormValue);
                        }
                    }

                    // The filtered list replaces the field, so the builder below gets only
                    // answered items whenever app values exist.
                    lstDefaultValue = lstFormValue;
                }


                // The original default-value list, not the filtered one, is written back to the
                // form data.
                itemFormData.setDefault_value(formDefaultValue);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue: " + ItemJobFormDefaultValue.convListToString(lstDefaultValue));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTable: " + ItemDynamicTable.convMapToString(mapTable));

                // A new builder is made on each pass with the merged values and the shared table
                // map, and its callbacks go to dynamicDataObjectListener.
                dynamicPreviewObject = new DynamicFormBuilder(mContext, lstDefaultValue, mapTable);
                dynamicPreviewObject.setCallback(dynamicDataObjectListener);

                showData();
            }
        }

        // Replays a result stored during recovery; with no stored intent setResultData returns at
        // once.
        setResultData(iRequestCode, iResultCode, intentResult);
        clearSystemReleaseCache();
    }

    /**
     * Runs on the background thread in onCreate. It reads the transactions the previous page saved
     * under TAG at this activity level; unknown ids are skipped and a repeated id keeps the later
     * value.
     */
    private void initItem() {

        List<ItemAppTransation> lstTransActions = appMain.getCacheDataByType(TAG, false, iActivityLevel);
        for (ItemAppTransation appTransation : lstTransActions) {
            if (appTransation.getTid().equalsIgnoreCase(BUNDLE_FORM)) {
                mItemDynamicForm = ItemDynamicForm.convStringToItem(appTransation.getTdata());
                ExportPatternDialog.loadItemFormAttrs(mItemDynamicForm);
                litItemDynamicGroup = mItemDynamicForm.getGroups();

            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_FormData)) {
                itemFormData = ItemFormData.convStringToItem(appTransation.getTdata());

            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_FormImageData)) {
                mapFormAttach = ItemFormAttach.convStringToMap(appTransation.getTdata());

            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_IsGetFromServer)) {
                String strTmp = appTransation.getTdata();
                // Only "Y", in any case, counts as true for the flag transactions here.
                isGetImageFromServer = strTmp.equalsIgnoreCase("Y") ? true : false;

            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_Reply_ID)) {
                strReplyID = appTransation.getTdata();

            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_IS_Completed)) {
                String strTmp = appTransation.getTdata();
                isCompleted = strTmp.equalsIgnoreCase("Y") ? true : false;

            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_IS_Can_export_pdf)) {
                String strTmp = appTransation.getTdata();
                isCan_export_pdf = strTmp.equalsIgnoreCase("Y") ? true : false;

            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_Image_Folder)) {
                strImageFolder = appTransation.getTdata();
            } else if (appTransation.getTid().equalsIgnoreCase(BUNDLE_ItemAppFile)) {
                mapItemAppFile = ItemAppFile.convStringToMap(appTransation.getTdata());
            }

        }

        // Without a cached folder, server images go to img_Cache and local report images to
        // img_dynamic_report.
        if (strImageFolder.equalsIgnoreCase("")) {
            if (isGetImageFromServer)
                strImageFolder = AppConfig.ImgActionType.img_Cache.name();
            else
                strImageFolder = AppConfig.ImgActionType.img_dynamic_report.name();
        }
        // ImageFileUtility is bound to the folder and the form id, so thumbnails and big photos of
        // this form share one location.
        imageFileUtility = new ImageFileUtility(this, strImageFolder, itemFormData.getForm_id());
    }

    private void setListener() {
        btnVersionChoose.setOnClickListener(objectClickListener);
    }

    /**
     * 按下附件檔後所要做的動作
     *
     * @param context
     * @param aItemAppFile 檔案資訊
     */
    private void showAttachAction(Context context, ItemAppFile aItemAppFile) {
        String dialogTitle = getResources().getString(R.string.schedule_jobadd_attached);
        String str_Open = getResources().getString(R.string.msg_AttachFileAction_Open);
        String str_Save = getResources().getString(R.string.msg_AttachFileAction_Save);
        String strJson = "[" +
                "{" + "'key':" + "'0'" + "," + "'subject':" + "'" + str_Open + "'" + "," + "'showData':" + "'" + aItemAppFile.getFile_id() + "'" + "}" + "," +
                "{" + "'key':" + "'1'" + "," + "'subject':" + "'" + str_Save + "'" + "," + "'showData':" + "'" + aItemAppFile.getFile_id() + "'" + "}" +
                "]";
        List<ItemListData> listData = ItemListData.convStringToList(strJson);
        // Keeps one list dialog on screen at a time; a second request while one is showing is
        // ignored.
        if (alertdig != null && alertdig.isShowing())
            return;
        alertdig = new DialogFactory().createListDialogGravity(context, dialogTitle, listData, handler_AttachFile, false, true, Gravity.CENTER);
        alertdig.show();
    }

    /**
     * One row per emMediaType with its code as key and the file id as showData. It is called from
     * the file-action worker thread, so the dialog is created on the UI thread.
     */
    private void showMediaTypeSelect(Context aContext, ItemAppFile aItemAppFile) {
        // The media type list is rebuilt on each call, so its items carry the current file id.
        lstDataListItem_MediaType.clear();
        if ((lstDataListItem_MediaType == null) || (lstDataListItem_MediaType.size() == 0)) {
            for (AppUtility.emMediaType iAppUtility_emMediaType : AppUtility.emMediaType.values()) {
                ItemListData li_AppUtility_emMediaType = new ItemListData();
                li_AppUtility_emMediaType.setKey(iAppUtility_emMediaType.getCode());
                li_AppUtility_emMediaType.setSubject(getResources().getString(iAppUtility_emMediaType.getTypeName()));
                li_AppUtility_emMediaType.setShowData(aItemAppFile.getFile_id());
                lstDataListItem_MediaType.add(li_AppUtility_emMediaType);
            }
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertdig != null && alertdig.isShowing())
                    return;
                alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    /**
     * Cases fall through on purpose in this order: a foreground send marks the page for refresh
     * and refetches the latest reply, then also runs the send step setTimerJob(false), then sets
     * isRefreshList like save and change. A "BUNDLE_IS_FORM_COPY" extra leaves the page at once.
     * Example: ACT_FORM_SEND runs setTimerJob(false) and sets isRefreshList.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        if (data == null) {
            return;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData.resultCode=" + resultCode);
        switch (resultCode) {
            case AppConfig.ACT_FORM_SEND_FOREGROUND:
                isEditRefresh = true;
                runGetFormChangeDetailTask("");
            case AppConfig.ACT_FORM_SEND:
                setTimerJob(false);
            case AppConfig.ACT_FORM_SAVE:
            case AppConfig.ACT_FORM_CHANGE:
                isRefreshList = true;
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false)) {
                    goBack();
                }
                break;
        }
        // Clears any stored result so it is replayed only once.
        intentResult = null;
    }

    /**
     * Clears the recovery flag and removes this level's cached transactions, so a later recreation
     * cannot restore the same data twice.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);//清除cache 確保後續還原流程不會重複執行
    }

    /**
     * Test-and-set under the activity lock: the first caller gets false and sets the flag, every
     * later caller gets true.
     */
    private boolean getIsLoadImage() {
        synchronized (report_dynamicpage_preview.this) {
            if (isLoadImage)
                return true;
            else {
                isLoadImage = true;
                return false;
            }
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {

        super.addContentView(view, params);
    }

    @Override
    public void setDataUpdate(boolean b) {

    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public AppMain getAppMain() {
        return ((AppMain) getApplicationContext());
    }

    /**
     * Form data is the attachment context for the loader, returned as the IAttachFormInfo type the
     * host interface requires.
     */
    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return itemFormData;
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        // Makes a new list from the map values on every call and keeps it in lstFormAttach.
        return lstFormAttach = new ArrayList<>(mapFormAttach.values());
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public Context getUiContext() {
        return this;
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
    }

    @Override
    public void setGsImageFilePath(String gsImageFilePath) {
        this.gsImageFilePath = gsImageFilePath;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public int getImageErrorCountMax() {
        return iErrCountMax;
    }

    public void setImageErrorCount(int iErrCount) {
        this.iErrCount = iErrCount;
    }

    @Override
    public void increaseImageErrorCount() {
        // Each image failure reported by the loader raises this count toward the limit of 10.
        iErrCount++;
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    @Override
    public void setImageShow(boolean isImageShow) {
        this.isImageShow = isImageShow;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    /**
     * Returns the same instance as getImageFileUtility, so fixed images use this form's folder.
     */
    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility;
    }

    @Override
    public void setImageViewPhoto(ImageView img) {

    }

    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach gItemFormAttach) {
        this.gItemFormAttach = gItemFormAttach;
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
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
    public WebView getWebViewImage() {
        return webViewImage;
    }

    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    /**
     * The arguments are copied into finals for the Runnable, and the task is made and run on the
     * UI thread because the loader may call from its pool threads. Its third string is the queue
     * index that comes back as AsyncData in the 10080 result.
     */
    private void getImage(String aURL_Path, String strImageFolder, String aLstIndex) {
        final String aURL = aURL_Path;
        final String aFolder = strImageFolder;
        final String aIndex = aLstIndex;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(new String[]{aURL, aFolder, aIndex});
            }
        });
    }

    @Override
    public void getImageRunner(String strURL_Path, String strUrlFileID, String strObjIndex) {
        // Forwards the file id argument into the folder slot of getImage, keeping the URL and
        // index as given.
        getImage(strURL_Path, strUrlFileID, strObjIndex);
    }

    @Override
    public List<String> getLstDelFile() {
        return null;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return null;
    }

    /**
     * Parses the index string back to a queue position, so it must be a number within
     * lstItemLoadImage. Entries whose thumbnail is already marked "Y" are left alone, so a
     * repeated result changes nothing. On finish the big photo is copied to a thumbnail, the path
     * becomes the file id, and the "original" label follows the photo.
     */
    private void setItemLoadImageListStatus(String strReplyImageID, ItemLoadImage.emLoadingStatus aLoadingStatus) {
        if (lstItemLoadImage != null) {
            int iIndex = Integer.valueOf(strReplyImageID);
            ItemFormAttach aAttach = (ItemFormAttach) lstItemLoadImage.get(iIndex).getItemAtt();
            if (!aAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                if (aLoadingStatus == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    String sFileName = aAttach.getFile_id();
                    imageFileUtility.copyBigPhotoToSmall(sFileName);

                    aAttach.setApp_is_download_tb("Y");
                    aAttach.setAtt_path(sFileName);
                    lstItemLoadImage.get(iIndex).getView().setImageDrawable(imageFileUtility.getSmallDrawable(sFileName));
                    lstItemLoadImage.get(iIndex).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);

                    boolean blnOriginal = imageFileUtility.isOriginalBigPhoto(aAttach.getAtt_path());
                    TextView tvOriginal = (TextView) lstItemLoadImage.get(iIndex).getView().getTag(R.id.tag_image_view_original);
                    if (tvOriginal != null) {
                        if (blnOriginal) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        } else {
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                }
                // The final status is written for both finished and failed loads.
                lstItemLoadImage.get(iIndex).setLoadingStatus(aLoadingStatus);
            }
        }
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Builder callbacks. Editing, formula, scanning and location callbacks are empty; only
     * rendering, taps, table-load and table-image callbacks have bodies.
     */
    private DynamicDataObject.OnDynamicDataListener dynamicDataObjectListener = new DynamicDataObject.OnDynamicDataListener() {

        @Override
        public void calcHours(View view, boolean b) {
        }

        @Override
        public void onDataChage(boolean b) {
        }

        @Override
        public void onExendDBFileNotFound(String s, ArrayList<ItemAppAssociatedObject> list) {
        }

        @Override
        public void onExendDBTextChangeFinish(boolean b) {
        }

        @Override
        public void onExendDBTextChangeStart() {
        }

        @Override
        public void onImageItemClear(ImageView view) {
        }

        // Each finished table re-checks the load state so images start after the last table.
        @Override
        public void onTableLoadDataFinish(String s) {
            procInitLoadFinish(true);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable editable, boolean b) {
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean b) {
        }

        // Fills a file field. The value is split into parts: the first is the file id, the second
        // the name, the third the size. The record is looked up from the view tag, then
        // mapItemAppFile, then the local database, and is built from the parts only when all three
        // miss, which needs at least three parts.
        @Override
        public void setFileItemObject(View aView, String aFile_Data) {
            // 渲染物件
            LinearLayout ll_FileViewBox = (LinearLayout) aView.getTag(R.id.tag_file_view_main_obj);
            if (ll_FileViewBox != null) {
                ItemAppFile aItemAppFile = null;
                String sFileID = "";

                if (aFile_Data != null && !aFile_Data.equalsIgnoreCase("")) {
                    String[] sList = dynamicPreviewObject.splitPipeValues(aFile_Data);
                    if (sList != null) {
                        sFileID = sList[0];
                    }

                    if (!isEmptyString(sFileID)) {
                        aItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);
                        if (aItemAppFile == null && mapItemAppFile != null)
                            aItemAppFile = mapItemAppFile.get(sFileID);
                        if (aItemAppFile == null)
                            aItemAppFile = AppUtility.baseDBHelper.getAppFile(sFileID);
                        if (aItemAppFile == null) {
                            aItemAppFile = new ItemAppFile();
                            aItemAppFile.setFile_id(sList[0]);
                            aItemAppFile.setFile_name(sList[1]);
                            aItemAppFile.setFile_size(sList[2]);
                            aItemAppFile.setAtt_url(AppUtility.dataprocess.getFileUrl(sList[0]));
                            aItemAppFile.setAtt_desc("");
                            aItemAppFile.setFile_cache_path("");
                            aItemAppFile.setFile_job_sn(itemFormData.getJob_sn());
                            aItemAppFile.setFile_trace_sn("");
                            aItemAppFile.setFile_form_sn(itemFormData.getForm_sn());
                            aItemAppFile.setFile_form_id(itemFormData.getForm_id());
                            aItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            aItemAppFile.setApp_orderby(0);
                            aItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                TextView tvHint = (TextView) ll_FileViewBox.getTag(R.id.tag_file_view_hint_obj);
                ImageView ivDelete = (ImageView) ll_FileViewBox.getTag(R.id.tag_file_view_delicon_obj);
                TextView tvFileName = (TextView) ll_FileViewBox.getTag(R.id.tag_file_view_filename_obj);
                TextView tvFileSize = (TextView) ll_FileViewBox.getTag(R.id.tag_file_view_filesize_obj);

                // A clone is stored on the view, so later edits to the tag do not change the map
                // or database record.
                if (aItemAppFile != null && imageFileUtility != null) {
                    aView.setTag(R.id.tag_file_view_filedata, aItemAppFile.buildClone());
                    if (tvFileName != null) {
                        tvFileName.setText(aItemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText(aItemAppFile.getFile_size());
                        tvFileSize.setVisibility(View.VISIBLE);
                    }
                    if (ivDelete != null) {
                        ivDelete.setVisibility(View.VISIBLE);
                    }
                    if (tvHint != null) {
                        tvHint.setVisibility(View.GONE);
                    }
                    ll_FileViewBox.setVisibility(View.VISIBLE);
                } else {
                    aView.setTag(R.id.tag_file_view_filedata, null);
                    if (ivDelete != null) {
                        ivDelete.setVisibility(View.GONE);
                    }
                    if (tvHint != null) {
                        tvHint.setVisibility(View.VISIBLE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    ll_FileViewBox.setVisibility(View.INVISIBLE);
                }

                // For a read-only field the delete icon and hint are hidden, and the field stays
                // tappable only when a file was found.
                if (aView.getTag(R.id.tag_item_isReadonly) != null && ((Boolean) aView.getTag(R.id.tag_item_isReadonly))) {
                    if (ivDelete != null) {
                        ivDelete.setVisibility(View.GONE);
                    }
                    if (tvHint != null) {
                        tvHint.setVisibility(View.GONE);
                    }
                    if (aItemAppFile != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setFileItemOnClick(View aView) {
            if (aView != null) {
                ItemAppFile aItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                if (aView.getTag(R.id.tag_item_isReadonly) == null || !((Boolean) aView.getTag(R.id.tag_item_isReadonly)) || aItemAppFile != null) {
                    mFileView = aView;
                    if (aItemAppFile != null) {
                        gItemAppFile = aItemAppFile;
                        callFileProcess(aItemAppFile);
                    }
                }
            }
        }

        @Override
        public void setFileItemDetete(View aView) {
        }

        @Override
        public void setRadioDataNotFind(String aQueryStr) {
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow iRow,
                                 ItemDynamicSections iSectionData,
                                 TableLayout tl,
                                 TableRow tRow,
                                 HashMap<String, ItemDynamicTable> iTableData,
                                 boolean isAddRow,
                                 String item_id,
                                 int iCurrentRow) {
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> iTableData,
                                        HashMap<String, TableLayout> tl,
                                        HashMap<String, String> tableItemData) {

        }

        @Override
        public void setMapTableImageChange(String aTableSn) {
            service.shutdownNow();
            imageAttachRunner.reloadTableImage(aTableSn);
        }

        @Override
        public void setLocateOnClick(EditText e) {
        }

        @Override
        public void setQRCodeScanOnClick(EditText e) {
        }

        @Override
        public void setQueryExendDBFail(String s) {
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems findItem) {
        }

        // Server mode always opens the image. Local mode opens it only when the view already shows
        // a drawable, so empty local fields do nothing.
        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems findItem, boolean isTable) {
            ImageView aImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (aImageView != null && ((aImageView.getTag(R.id.tag_item_isReadonly) == null) || (!((Boolean) aImageView.getTag(R.id.tag_item_isReadonly))) || (ItemFormAttach) aImageView.getTag(R.id.tag_image_data) != null)) {

                if (isGetImageFromServer) {
                    imageAttachRunner.triggerShowImage(aImageView, isGetImageFromServer);
                } else {
                    if (aImageView.getDrawable() != null) {
                        imageAttachRunner.triggerShowImage(aImageView, isGetImageFromServer);// 顯示圖片方式
                    }
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View view) {
            // Fixed images are always opened in server mode.
            if (view != null) {
                imageAttachRunner.triggerShowImage(view, true);
            }
        }

        @Override
        public void showTableImageItem(View view,
                                       String mTableSn,
                                       String aFile_Data,
                                       boolean needScrollView) {

            ImageView iImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            //圖形欄位使用到
            String strItemSource = "";
            if (iImageView == null) {
                strItemSource = "";
            } else {
                strItemSource = (String) iImageView.getTag(R.id.tag_item_source);
            }
            if (!AppUtility.isEmptyString(strItemSource)) {
                imageAttachRunner.showTableImageDefault(view, mTableSn, aFile_Data, needScrollView);
                return;
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.aFileID=" + aFile_Data);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.imageView is null=" + (iImageView == null));
            if (iImageView != null) {
                String receivePath = aFile_Data;
                ImageView iDelImageView = (ImageView) iImageView.getTag(R.id.tag_image_view_delicon);
                TextView ivHintText = (TextView) iImageView.getTag(R.id.tag_image_view_text);
                TextView tvOriginal = (TextView) iImageView.getTag(R.id.tag_image_view_original);
                if (tvOriginal != null) {
                    tvOriginal.setVisibility(View.GONE);
                }
                ItemFormAttach itemFormAttach = (ItemFormAttach) iImageView.getTag(R.id.tag_image_data);
                if (!isEmptyString(receivePath)) {

                    if (itemFormAttach == null) {
                        if (mapFormAttach != null)
                            itemFormAttach = mapFormAttach.get(receivePath);
                        if (itemFormAttach == null)
                            itemFormAttach = AppUtility.baseDBHelper.getFormAttach(receivePath);
                    }

                    ItemLoadImage iLoadImage;

                    //實際取單會用到
                    if (isGetImageFromServer) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isGetImageFromServer=" + isGetImageFromServer);
                        // A missing record, or one already marked uploaded "Y", is replaced by a
                        // fresh server record with an empty path and both download flags "N", so
                        // its thumbnail is downloaded again.
                        if (itemFormAttach == null || isStringEqualsIgnoreCase(itemFormAttach.getApp_is_upload(), "Y")) {
                            itemFormAttach = new ItemFormAttach();
                            itemFormAttach.setFile_id(receivePath);
                            itemFormAttach.setForm_sn(itemFormData.getForm_sn());
                            itemFormAttach.setForm_id(itemFormData.getForm_id());
                            itemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
                            itemFormAttach.setAtt_path("");//圖檔存在的路徑(暫時不實際下載大圖)
                            itemFormAttach.setAtt_url(AppUtility.dataprocess.getFileUrl(receivePath));
                            itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(receivePath));
                            itemFormAttach.setAtt_desc("");
                            itemFormAttach.setApp_is_download("N");//該圖檔遞否已經實際要求下載大圖
                            itemFormAttach.setApp_is_download_tb("N");//該圖檔是否已經下載顯示小圖
                            itemFormAttach.setApp_is_upload("Y");//調閱單號圖檔
                            itemFormAttach.setApp_sourcepath("");//該圖檔來源檔案路徑

                        }

                        iLoadImage = new ItemLoadImage();
                        iLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        iLoadImage.setItemAtt(itemFormAttach);
                        iLoadImage.setView(iImageView);
                        iLoadImage.setTable_sn(mTableSn);

                        try {
                            // Status none lets the loader fetch it; a known path or a thumbnail
                            // already marked "Y" counts as finished.
                            if (isEmptyString(itemFormAttach.getAtt_path()) && !isStringEqualsIgnoreCase(itemFormAttach.getApp_is_download_tb(), "Y")) {//是否已經下載顯示圖
                                iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            } else {
                                iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }

                        } catch (OutOfMemoryError e) {
                            iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        // The index tag is the list size before the add, so the first queued image
                        // gets "0".
                        iImageView.setTag(R.id.tag_img_load_id, "" + lstItemLoadImage.size());
                        lstItemLoadImage.add(iLoadImage);
                        imageAttachRunner.startImageProcess();
                    }

                    // The view shows the local thumbnail when a path is known, and the loading
                    // placeholder otherwise.
                    iImageView.setTag(R.id.tag_image_data, itemFormAttach);
                    if (itemFormAttach != null &&
                            !isEmptyString(itemFormAttach.getAtt_path())) {
                        iImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                        Boolean blnOriginal = imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path());
                        if (blnOriginal && tvOriginal != null) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loadingimg));
                    }
                } else {
                    if (iDelImageView != null) {
                        iDelImageView.setVisibility(View.GONE);
                    }
                    if (ivHintText != null) {
                        ivHintText.setVisibility(View.VISIBLE);
                    }
                }
                // A hidden tag wins over the read-only tag: when the hidden tag exists, even set
                // to false, the read-only branch is skipped; a hidden field is disabled with its
                // hint shown.
                if (iImageView.getTag(R.id.tag_item_isHidden) != null) {
                    if (((Boolean) iImageView.getTag(R.id.tag_item_isHidden))) {
                        if (iDelImageView != null)
                            iDelImageView.setVisibility(View.GONE);
                        if (ivHintText != null)
                            ivHintText.setVisibility(View.VISIBLE);
                        view.setEnabled(false);
                    }
                } else {
                    if (iImageView.getTag(R.id.tag_item_isReadonly) != null && ((Boolean) iImageView.getTag(R.id.tag_item_isReadonly))) {
                        if (iDelImageView != null)
                            iDelImageView.setVisibility(View.GONE);
                        if (ivHintText != null)
                            ivHintText.setVisibility(View.GONE);
                        if (itemFormAttach != null) {
                            view.setEnabled(true);
                        } else {
                            view.setEnabled(false);
                        }
                    }
                }

            }
        }


        // Same flow as showTableImageItem without a table serial number and without starting the
        // loader. It also falls back to item_value as the thumbnail name when the path is empty.
        @Override
        public void showImageItem(View view, String aFile_Data) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem");
            ImageView iImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            //圖形欄位使用到
            String strItemSource = "";
            if (iImageView == null) {
                strItemSource = "";
            } else {
                strItemSource = (String) iImageView.getTag(R.id.tag_item_source);
            }
            if (!AppUtility.isEmptyString(strItemSource)) {
                imageAttachRunner.showImageDefault(iImageView, view, aFile_Data, false);
                return;
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (iImageView == null));
            if (iImageView != null) {
                String receivePath = aFile_Data;
                ImageView iDelImageView = (ImageView) iImageView.getTag(R.id.tag_image_view_delicon);
                TextView ivHintText = (TextView) iImageView.getTag(R.id.tag_image_view_text);
                TextView tvOriginal = (TextView) iImageView.getTag(R.id.tag_image_view_original);
                if (tvOriginal != null) {
                    tvOriginal.setVisibility(View.GONE);
                }
                ItemFormAttach itemFormAttach = (ItemFormAttach) iImageView.getTag(R.id.tag_image_data);
                if (!isEmptyString(receivePath)) {

                    if (itemFormAttach == null) {
                        if (mapFormAttach != null)
                            itemFormAttach = mapFormAttach.get(receivePath);
                        if (itemFormAttach == null)
                            itemFormAttach = AppUtility.baseDBHelper.getFormAttach(receivePath);
                    }

                    ItemLoadImage iLoadImage;

                    //實際取單會用到
                    if (isGetImageFromServer) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isGetImageFromServer");
                        if (itemFormAttach == null || isStringEqualsIgnoreCase(itemFormAttach.getApp_is_upload(), "Y")) {
                            itemFormAttach = new ItemFormAttach();
                            itemFormAttach.setFile_id(receivePath);
                            itemFormAttach.setForm_sn(itemFormData.getForm_sn());
                            itemFormAttach.setForm_id(itemFormData.getForm_id());
                            itemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
                            itemFormAttach.setAtt_path("");//圖檔存在的路徑(暫時不實際下載大圖)
                            itemFormAttach.setAtt_url(AppUtility.dataprocess.getFileUrl(receivePath));
                            itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(receivePath));
                            itemFormAttach.setAtt_desc("");
                            itemFormAttach.setApp_is_download("N");//該圖檔遞否已經實際要求下載大圖
                            itemFormAttach.setApp_is_download_tb("N");//該圖檔是否已經下載顯示小圖
                            itemFormAttach.setApp_is_upload("Y");
                            itemFormAttach.setApp_sourcepath("");//該圖檔來源檔案路徑

                        }

                        iLoadImage = new ItemLoadImage();
                        iLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        iLoadImage.setItemAtt(itemFormAttach);
                        iLoadImage.setView(iImageView);

                        try {
                            if (itemFormAttach.getAtt_path().equalsIgnoreCase("") && !itemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {//是否已經下載顯示圖
                                iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            } else {
                                iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }

                        } catch (OutOfMemoryError e) {
                            iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        iImageView.setTag(R.id.tag_img_load_id, "" + lstItemLoadImage.size());
                        lstItemLoadImage.add(iLoadImage);
                    }

                    iImageView.setTag(R.id.tag_image_data, itemFormAttach);
                    if (itemFormAttach != null &&
                            !isEmptyString(itemFormAttach.getAtt_path())) {
                        iImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                        Boolean blnOriginal = imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path());
                        if (blnOriginal && tvOriginal != null) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        }
                    } else if (itemFormAttach != null &&
                            !isEmptyString(itemFormAttach.getItem_value())) {
                        iImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getItem_value()));
                        Boolean blnOriginal = imageFileUtility.isOriginalBigPhoto(itemFormAttach.getItem_value());
                        if (blnOriginal && tvOriginal != null) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loadingimg));
                    }
                } else {
                    if (iDelImageView != null) {
                        iDelImageView.setVisibility(View.GONE);
                    }
                    if (ivHintText != null) {
                        ivHintText.setVisibility(View.VISIBLE);
                    }
                }
                if (iImageView.getTag(R.id.tag_item_isHidden) != null) {
                    if (((Boolean) iImageView.getTag(R.id.tag_item_isHidden))) {
                        if (iDelImageView != null)
                            iDelImageView.setVisibility(View.GONE);
                        if (ivHintText != null)
                            ivHintText.setVisibility(View.VISIBLE);
                        view.setEnabled(false);
                    }
                } else {
                    if (iImageView.getTag(R.id.tag_item_isReadonly) != null && ((Boolean) iImageView.getTag(R.id.tag_item_isReadonly))) {
                        if (iDelImageView != null)
                            iDelImageView.setVisibility(View.GONE);
                        if (ivHintText != null)
                            ivHintText.setVisibility(View.GONE);
                        if (itemFormAttach != null) {
                            view.setEnabled(true);
                        } else {
                            view.setEnabled(false);
                        }
                    }
                }
            }


        }


        @Override
        public void setTableImageOnClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            ImageView imageView = (ImageView) v.getTag(R.id.tag_image_view_main);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView!=null" + (imageView != null));
            if (imageView != null) {
                imageAttachRunner.triggerShowImage(imageView, isGetImageFromServer);
            }
        }

        @Override
        public void showFixedImage(ImageView view) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (view == null));
            if (view != null) {
                String fileID = (String) view.getTag(R.id.tag_fixed_img_file_id);
                if (!isEmptyString(fileID)) {
                    String imageFilePath = imageFileUtility.getBigPhotoPath() + "/" + fileID;
                    ItemFormAttach itemFormAttach = new ItemFormAttach();
                    itemFormAttach.setFile_id(fileID);
                    itemFormAttach.setForm_sn(itemFormData.getForm_sn());
                    itemFormAttach.setForm_id(itemFormData.getForm_id());
                    itemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
                    itemFormAttach.setAtt_path(fileID);
                    itemFormAttach.setAtt_url(AppUtility.dataprocess.getFileUrl(fileID));
                    itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(fileID));
                    itemFormAttach.setAtt_desc("");
                    itemFormAttach.setApp_is_download("N");//該圖檔遞否已經實際要求下載大圖
                    itemFormAttach.setApp_is_download_tb("N");//該圖檔是否已經下載顯示小圖
                    itemFormAttach.setApp_is_upload("Y");//調閱單號圖檔
                    itemFormAttach.setApp_sourcepath("");//該圖檔來源檔案路徑
                    if (ImageFileUtility.fileExists(imageFilePath)) {
                        view.setImageDrawable(imageFileUtility.getSmallDrawable(fileID));
                        itemFormAttach.setApp_is_download("Y");//該圖檔遞否已經實際要求下載大圖
                        itemFormAttach.setApp_is_download_tb("Y");//該圖檔是否已經下載顯示小圖
                    } else {
                        ItemLoadImage iLoadImage = new ItemLoadImage();
                        iLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        iLoadImage.setItemAtt(itemFormAttach);
                        iLoadImage.setView(view);
                        try {
                            mContext.getResources().getDrawable(R.drawable.loadingimg);
                            iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError e) {
                            mContext.getResources().getDrawable(R.drawable.loadfail);
                            iLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        view.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        lstItemLoadImage.add(iLoadImage);
                    }
                    view.setTag(R.id.tag_image_data, itemFormAttach);
                }
            }
        }

        @Override
        public void showTableFileItem(View aView, String aTableSn, String aFile_Data, boolean needScrollView) {

            // 渲染物件
            LinearLayout ll_FileViewBox = (LinearLayout) aView.getTag(R.id.tag_file_view_main_obj);
            if (ll_FileViewBox != null) {
                TextView tvHint = (TextView) ll_FileViewBox.getTag(R.id.tag_file_view_hint_obj);
                ImageView ivDelete = (ImageView) ll_FileViewBox.getTag(R.id.tag_file_view_delicon_obj);
                TextView tvFileName = (TextView) ll_FileViewBox.getTag(R.id.tag_file_view_filename_obj);
                TextView tvFileSize = (TextView) ll_FileViewBox.getTag(R.id.tag_file_view_filesize_obj);
                String sFileID = "";
                ItemAppFile aItemAppFile = null;
                if (aFile_Data != null && !aFile_Data.equalsIgnoreCase("")) {
                    String[] sList = dynamicPreviewObject.splitPipeValues(aFile_Data);
                    if (sList != null) {
                        sFileID = sList[0];
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (aItemAppFile == null));
                    aItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                    if (mapItemAppFile != null)
                        aItemAppFile = mapItemAppFile.get(sFileID);
                    if (aItemAppFile == null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                        aItemAppFile = AppUtility.baseDBHelper.getAppFile(sFileID);
                    }
                    if (aItemAppFile == null) {
                        aItemAppFile = new ItemAppFile();
                        aItemAppFile.setFile_id(sList[0]);
                        aItemAppFile.setFile_name(sList[1]);
                        aItemAppFile.setFile_size(sList[2]);
                        aItemAppFile.setAtt_url(AppUtility.dataprocess.getFileUrl(sList[0]));
                        aItemAppFile.setAtt_desc("");
                        aItemAppFile.setFile_cache_path("");
                        aItemAppFile.setFile_job_sn(itemFormData.getJob_sn());
                        aItemAppFile.setFile_trace_sn("");
                        aItemAppFile.setFile_form_sn(itemFormData.getForm_sn());
                        aItemAppFile.setFile_form_id(itemFormData.getForm_id());
                        aItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                        aItemAppFile.setApp_orderby(0);
                        aItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                    }
                } else {
                    aItemAppFile = null;
                }

                if (aItemAppFile != null && imageFileUtility != null) {
                    aView.setTag(R.id.tag_file_view_filedata, aItemAppFile.buildClone());
                    aView.setEnabled(true);
                    if (tvFileName != null) {
                        tvFileName.setText(aItemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvHint != null) {
                        tvHint.setVisibility(View.GONE);
                    }
                    ll_FileViewBox.setVisibility(View.VISIBLE);
                } else {
                    aView.setTag(R.id.tag_file_view_filedata, null);
                    aView.setEnabled(false);
                    if (ivDelete != null) {
                        ivDelete.setVisibility(View.GONE);
                    }
                    if (tvHint != null) {
                        tvHint.setVisibility(View.GONE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    ll_FileViewBox.setVisibility(View.INVISIBLE);
                }

                if (aView.getTag(R.id.tag_item_isReadonly) != null && ((Boolean) aView.getTag(R.id.tag_item_isReadonly))) {
                    if (ivDelete != null) {
                        ivDelete.setVisibility(View.GONE);
                    }
                    if (tvHint != null) {
                        tvHint.setVisibility(View.GONE);
                    }
                    if (aItemAppFile != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }
            }
        }
    };

    /**
     * Uses the text from the last dot, in lower case, as the type code; for example "Report.PDF"
     * gives ".pdf". Empty names, names without a dot and names whose only dot is the first
     * character stay FT_application.
     */
    private AppUtility.emFileType getFileType(String fileName) {
        AppUtility.emFileType emFileType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(fileName)) {
            // 取得檔名
            int extIndex = fileName.lastIndexOf(".");
            if (extIndex > 0) {
                String strType = (fileName.substring(extIndex)).toLowerCase();
                emFileType = AppUtility.emFileType.getFileTypeByCode(strType);
            }
        }

        return emFileType;
    }

    /**
     * Looks for the file in the cache, then copies it from its source path, then from its cache
     * path; a copy that works opens the open/save dialog at once. With only a URL it starts a
     * download and returns, and the dialog opens from the 14502 result. A null record or a failed
     * copy ends in a toast.
     */
    private void callFileProcess(ItemAppFile aItemAppFile) {
        String strMsg = "";
        if (aItemAppFile != null) {
            boolean blnStatus = false;
            // 檢查檔案是否存在快取中
            boolean isFileExist = ImageFileUtility.checkFileInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
            if (isFileExist) {
                blnStatus = true;
            } else {
                if (!isEmptyString(aItemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(aItemAppFile.getFile_source_path())) {
                    blnStatus = callCopyAttachToCache(this, aItemAppFile, aItemAppFile.getFile_source_path());
                } else if (!isEmptyString(aItemAppFile.getFile_cache_path()) && ImageFileUtility.fileExists(aItemAppFile.getFile_cache_path())) {
                    blnStatus = callCopyAttachToCache(this, aItemAppFile, aItemAppFile.getFile_cache_path());
                } else if (!isEmptyString(aItemAppFile.getAtt_url())) {
                    callDownloadAttach(aItemAppFile);
                    return;
                }
            }

            if (blnStatus) {
                showAttachAction(this, aItemAppFile);
            } else {
                strMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            strMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }

        if (!isEmptyString(strMsg)) {
            showToast(strMsg);
        }
    }

    /**
     * Opens the cached copy with ACTION_VIEW and returns "" on success or an error text. From
     * Android N a FileProvider content URI with read permission is used instead of a file URI, and
     * the MIME type is the given one or, when empty, the one from the file extension.
     */
    private String openAttachFile(Context context, ItemAppFile aItemAppFile, String type) {
        String strMsg = "";
        try {
            String strImageName = ImageFileUtility.getFilePathInCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
            String strLowerName = strImageName.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            File file = new File(strImageName);
            if (file.exists()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                if (isEmptyString(type)) {
                    // 取得副檔名,以便轉換檔案類型參數
                    AppUtility.emFileType emFileType = getFileType(strLowerName);
                    intent.setDataAndType(uri, emFileType.getType());
                } else {
                    intent.setDataAndType(uri, type);
                }
                startActivity(intent);
            } else {
                strMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException e) {
            strMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            strMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return strMsg;
    }

    /**
     * 另存檔案在SD卡下載資料夾
     *
     * @param aItemAppFile
     * @return
     */
    private String callSaveFileToSDCardDownload(ItemAppFile aItemAppFile) {
        String strMsg = "";
        String srcFIlePath = ImageFileUtility.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        ItemAppStatus iGStatus = saveFileToSDCardDownload(this, srcFIlePath, aItemAppFile.getFile_name(), handler_SaveFile);
        if (iGStatus != null) {
            if (iGStatus.getStatus().equalsIgnoreCase("-1")) {
                strMsg = iGStatus.getMsg();
            } else if (iGStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), iGStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }
        return strMsg;
    }


    /**
     * 來源檔案存在時複製至快取
     *
     * @return
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile aItemAppFile, String sSrcFilePath) {
        boolean blnStatus = false;
        if (ImageFileUtility.fileExists(sSrcFilePath)) {
            blnStatus = imageFileUtility.copyFileToCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name(), sSrcFilePath);
        }

        return blnStatus;
    }

    /**
     * 檔案下載
     */
    private void callDownloadAttach(ItemAppFile aItemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String[] aParmeter = new String[3];
        aParmeter[0] = aItemAppFile.getAtt_url();
        aParmeter[1] = aItemAppFile.getFile_id();
        String strFileName = ImageFileUtility.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        aParmeter[2] = strFileName;

        getAttachFileTask = appAsyncTask_img.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(aParmeter);
    }

    /**
     * Needs lstItemFormReplyLogs with an entry at this index. The button shows "date (user)" and
     * the reply date is the version key sent to the server.
     */
    private void runGetVersionData(int versionPosition) {
        ItemFormReplyLog itemFormReplyLog = this.lstItemFormReplyLogs.get(versionPosition);
        String strDate = itemFormReplyLog.getReply_dttm() + " (" + itemFormReplyLog.getReply_user() + ")";
        btnVersionChoose.setText(strDate);

        String strResponseDate = itemFormReplyLog.getReply_dttm();
        runGetFormChangeDetailTask(strResponseDate);
    }


    /**
     * One row per reply version, keyed by its list index, with the same "date (user)" label the
     * button uses.
     */
    private void createDiffVersionDialog() {

        String dialogTitle = getResources().getString(R.string.form_diff_version_dialog);


        String jsonString = "[";
        for (int i = 0; i < lstItemFormReplyLogs.size(); i++) {
            ItemFormReplyLog itemFormReplyLog = lstItemFormReplyLogs.get(i);
            String strDate = itemFormReplyLog.getReply_dttm() + " (" + itemFormReplyLog.getReply_user() + ")";

            jsonString += "{" + "'key':" + "'" + i + "'" + "," + "'subject':" + "'" + strDate + "'" + "," + "'is_select':" + "" + false + "" + "},";
        }
        jsonString += "]";
        List<ItemListData> listData = ItemListData.convStringToList(jsonString);

        if (alertdig != null && alertdig.isShowing())
            return;
        alertdig = new DialogFactory().createListDialogGravity(mContext, dialogTitle, listData, handler_Dialog_DiffVer, false, true, Gravity.LEFT);
        alertdig.show();
    }

    /**
     * Rows are built only for allowed actions: PDF when the form is completed or exportable, edit
     * when isAllowModifies, history when the form has reply logs, copy when isAllowCopy. Example:
     * not completed but exportable still shows PDF.
     */
    private void createMenuDialog() {
        MoreActionType[] type = MoreActionType.values();
        String dialogTitle = getResources().getString(R.string.atd_punch_action);
        String jsonString = "[";

        boolean isHide = false;
        for (MoreActionType mType : type) {
            isHide = false;
            if (mType == MoreActionType.PDFExport) {
                isHide = !(isCompleted || (isCan_export_pdf && !isCompleted));
            } else if (mType == MoreActionType.FormModify) {
                isHide = !isAllowModifies;
            } else if (mType == MoreActionType.QueryDiff) {
                isHide = !(mItemDynamicForm.getItemFormReplyLog().size() > 0);
            } else if (mType == MoreActionType.FormCopy) {
                isHide = !(isAllowCopy);
            }
            if (!isHide) {
                // The icon id goes in as a bare number for the list row; the title is the action's
                // string resource.
                jsonString += "{" + "'key':" + "'" + mType.name() + "'" + "," + "'subject':" + "'" + getResources().getString(mType.getTitleRes()) + "'" + "," + "'is_select':" + "" + false + "" + "," + "'imageID':" + mType.getIconRes() + "},";
            }
        }

        jsonString += "]";
        List<ItemListData> listData = ItemListData.convStringToList(jsonString);

        if (alertdig != null && alertdig.isShowing())
            return;
        alertdig = new DialogFactory().createListDialogGravity(mContext, dialogTitle, listData, handler_Dialog_More, false, true, Gravity.LEFT);
        alertdig.show();
    }

    /**
     * A completed form goes straight to the pattern dialog, an exportable unfinished one asks for
     * confirmation first, and any other form does nothing.
     */
    private void PDFLinkConfirm() {
        if (isCompleted) {
            showPdfLinkByPattern();
        } else if (isCan_export_pdf && !isCompleted) {
            showNotFinishToPDFExportMessage(this);
        }
    }

    /**
     * Form attributes supply the export choices, or null when no form is loaded; the chosen
     * pattern is sent with the form id and reply id to build the PDF link.
     */
    private void showPdfLinkByPattern() {
        ExportPatternDialog.showExportPatternDialog(mContext, mItemDynamicForm != null ? mItemDynamicForm.getItemFormAttrs() : null, new ExportPatternDialog.SelectionListener() {
            @Override
            public void onSelected(String pattern) {
                showPdfLink(report_dynamicpage_preview.this, mItemDynamicForm.getForm_id(), strReplyID, pattern);
            }
        });
    }

    /**
     * Confirmation for exporting an unfinished flow form. OK continues to the pattern dialog,
     * cancel closes it, and touches outside do not dismiss it.
     */
    protected void showNotFinishToPDFExportMessage(Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(R.string.report_pdf_link_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.msg_flow_form_not_finish_export)
                        .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showPdfLinkByPattern();
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        }).show().setCanceledOnTouchOutside(false);
            }
        });
    }

    /**
     * Opens change history as another instance of this activity one level deeper. Form, data,
     * reply id, a completed flag ("Y" when a reply id exists) and server image mode go into the
     * next level's cache under TAG; the reply logs travel as an extra, so the new page starts in
     * version mode with its menu icon hidden.
     */
    private void showPreView() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showPreView()");
        appMain.removeCacheDataByType(TAG, false, iActivityLevelNext);
        Intent gotoPreviewActivity = new Intent();
        List<ItemAppTransation> lstTransAction = new ArrayList<ItemAppTransation>();
        lstTransAction.add(this.appMain.createTransaction(BUNDLE_FORM, ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstTransAction.add(this.appMain.createTransaction(BUNDLE_FormData, ItemFormData.convItemToString(itemFormData)));
        lstTransAction.add(this.appMain.createTransaction(BUNDLE_Reply_ID, strReplyID));
        if (!isEmptyString(strReplyID)) {
            lstTransAction.add(this.appMain.createTransaction(BUNDLE_IS_Completed, "Y"));
        } else {
            lstTransAction.add(this.appMain.createTransaction(BUNDLE_IS_Completed, "N"));
        }
        lstTransAction.add(this.appMain.createTransaction(BUNDLE_IsGetFromServer, "Y"));
        this.appMain.saveCacheData(TAG, lstTransAction, false, iActivityLevelNext);
        Bundle bundleS = new Bundle();
        bundleS.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        String sLstItemFormReplyLogs = ItemFormReplyLog.convListToString(mItemDynamicForm.getItemFormReplyLog());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sLstItemFormReplyLogs: " + sLstItemFormReplyLogs);
        bundleS.putString(BUNDLE_LST_ITEM_FORM_REPLY_LOGS, sLstItemFormReplyLogs);
        bundleS.putBoolean(BUNDLE_IS_HIDE_MENU_ICON, true);
        gotoPreviewActivity.putExtras(bundleS);
        gotoPreviewActivity.setClass(mContext, report_dynamicpage_preview.class);
        startActivityForResult(gotoPreviewActivity, 122);
    }

    /**
     * An empty date fetches the latest reply together with the form definition through
     * GetFormDataByReplyID; a date fetches the change detail of that version. The loading view is
     * closed by the result handler, and with no form data only a toast is shown.
     */
    private void runGetFormChangeDetailTask(String strResponseDate) {
        showLoading(this, AppBaseActivity.LoadingMessage.msgUploadWaiting, false, null);
        if (itemFormData != null) {
            nowActionStatus = NowActionStatus.getFormChangeDetailTask;
            if (isEmptyString(strResponseDate)) {
                ItemGetFormDataByReplyID iGetFormDataByReplyID = new ItemGetFormDataByReplyID();
                iGetFormDataByReplyID.setForm_id(this.itemFormData.getForm_id());
                iGetFormDataByReplyID.setReply_id(strReplyID);
                iGetFormDataByReplyID.setWithform("Y");
                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(iGetFormDataByReplyID);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFormChangeDetailTask()");
                ItemGetFormDataByReplyID iGetFormDataByReplyID = new ItemGetFormDataByReplyID();
                iGetFormDataByReplyID.setForm_id(this.itemFormData.getForm_id());
                iGetFormDataByReplyID.setReply_id(strReplyID);
                iGetFormDataByReplyID.setReply_dttm(strResponseDate);
                getFormChangeDetailTask = appAsyncTask.createGetFormChangeDetailTask(AppAsyncTask.emProcessDialogType.self);
                getFormChangeDetailTask.execute(iGetFormDataByReplyID);
            }
        } else {
            showToast(getResources().getString(R.string.err_msg_param_error));
        }
    }

    /**
     * Swaps in the fetched form, data and groups, empties the table and object maps and the drawn
     * views, then runs initData to draw again; in version mode isInitGetVersionPage is already
     * true, so that pass draws.
     */
    private void updatePreView(ItemDynamicForm aItemDynamicForm,
                               ItemFormData aItemFormData,
                               String aStrReplyID,
                               List<ItemDynamicGroup> aListItemDynamicGroup) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "updatePreView()");
        this.mItemDynamicForm = aItemDynamicForm;
        this.itemFormData = aItemFormData;
        this.litItemDynamicGroup = aListItemDynamicGroup;

        this.mapTable.clear();
        this.mapObject.clear();
        this.llData.removeAllViews();

        this.initData();
    }

    /**
     * Starts a new form copied from this one, but only after a builder exists. The definition
     * comes from the local database, the new form gets a random serial number, and the current app
     * values are cached at the next level for the target page. Two form ids open
     * report_JDCAttendance; others open report_dynamicpage together with the relation customer
     * code.
     */
    private void procFormCopy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procFormCopy()");
        List<ItemJobFormValue> preValue = this.itemFormData.getApp_value();
        if (dynamicPreviewObject != null) {
            ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(this.itemFormData.getForm_id(), false);
            String jobSn = this.itemFormData.getJob_sn();

            Intent gotoForm3Activity = new Intent();
            Bundle bundleS = new Bundle();
            bundleS.putBoolean("BUNDLE_IS_NEW", true);
            bundleS.putString("BUNDLE_FORM_TYPE", strFormtypeCode);
            bundleS.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
            bundleS.putString("BUNDLE_JOBSN", jobSn);
            bundleS.putString("BUNDLE_FORMID", itemDynamicForm.getForm_id());
            bundleS.putInt("BUNDLE_INT_FLOWID", itemDynamicForm.getBpm_flow_id());
            bundleS.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            gotoForm3Activity.putExtras(bundleS);
            gotoForm3Activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            List<ItemAppTransation> lstTransAction = new ArrayList<ItemAppTransation>();
            if (itemDynamicForm.getForm_id().equalsIgnoreCase("JDCAttendanceLV")) {
                appMain.removeCacheDataByType(report_JDCAttendance.TAG, false, iActivityLevelNext);
                lstTransAction.add(this.appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(preValue)));
                this.appMain.saveCacheData(report_JDCAttendance.TAG, lstTransAction, false, iActivityLevelNext);

                gotoForm3Activity.setClass(mContext, report_JDCAttendance.class);
            } else if (itemDynamicForm.getForm_id().equalsIgnoreCase("JDCAttendanceOT")) {
                appMain.removeCacheDataByType(report_JDCAttendance.TAG, false, iActivityLevelNext);
                lstTransAction.add(this.appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(preValue)));
                this.appMain.saveCacheData(report_JDCAttendance.TAG, lstTransAction, false, iActivityLevelNext);

                gotoForm3Activity.setClass(mContext, report_JDCAttendance.class);
            } else {
                appMain.removeCacheDataByType(report_dynamicpage.TAG, false, iActivityLevelNext);
                lstTransAction.add(this.appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(preValue)));
                lstTransAction.add(this.appMain.createTransaction("BUNDLE_CopyRelationCustcode", this.itemFormData.getRelation_custcode()));
                this.appMain.saveCacheData(report_dynamicpage.TAG, lstTransAction, false, iActivityLevelNext);

                gotoForm3Activity.setClass(mContext, report_dynamicpage.class);
            }
            startActivityForResult(gotoForm3Activity, 120);
        }
    }

    /**
     * Chooses the product survey page when the user's customized rule contains the marker text and
     * the form id matches; otherwise ReportFormModify. Both get a new form serial number, the job
     * and reply ids and the merged lstDefaultValue in the ReportFormModify cache at the next
     * level, and results come back under request code 122.
     */
    private void launchModifyPage(ItemDynamicForm atemDynamicForm, boolean aBooleanIsNew) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchModifyPage()");

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchModifyPage().atemDynamicForm= " + ItemDynamicForm.convItemToString(atemDynamicForm));
        Intent gotoFormAddActivity = new Intent();
        Bundle bundleS = new Bundle();
        List<ItemAppTransation> lstTransAction = new ArrayList<ItemAppTransation>();
        String userPermission = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
        if (userPermission.contains("custom_vedan") && (atemDynamicForm.getForm_id()).equalsIgnoreCase("z_ProductSurvey")) {
            bundleS.putBoolean("BUNDLE_IS_NEW", aBooleanIsNew);
            bundleS.putString("BUNDLE_FORM_TYPE", strFormtypeCode);
            bundleS.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
            bundleS.putString("BUNDLE_JOBSN", this.itemFormData.getJob_sn());
            bundleS.putString("BUNDLE_FORMID", atemDynamicForm.getForm_id());
            bundleS.putString("BUNDLE_SERVER_REPLY_ID", strReplyID);
            bundleS.putString("BUNDLE_RELATION_CUSTCODE", this.itemFormData.getRelation_custcode());
            bundleS.putSerializable("BUNDLE_FORM_EDIT_TYPE", schedule_form_product_survey.emFormEditType.job_optional_edit);
            appMain.removeCacheDataByType(schedule_form_product_survey.TAG, false, iActivityLevelNext);
            lstTransAction.add(this.appMain.createTransaction("BUNLE_lstDefaultValue", ItemJobFormDefaultValue.convListToString(lstDefaultValue)));
            this.appMain.saveCacheData(ReportFormModify.TAG, lstTransAction, false, iActivityLevelNext);
            bundleS.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

            gotoFormAddActivity.putExtras(bundleS);
            gotoFormAddActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gotoFormAddActivity.setClass(mContext, schedule_form_product_survey.class);
            startActivityForResult(gotoFormAddActivity, 122);
        } else {
            bundleS.putBoolean("BUNDLE_IS_NEW", aBooleanIsNew);
            bundleS.putString("BUNDLE_FORM_TYPE", strFormtypeCode);
            bundleS.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
            bundleS.putString("BUNDLE_JOBSN", this.itemFormData.getJob_sn());
            bundleS.putString("BUNDLE_FORMID", atemDynamicForm.getForm_id());
            bundleS.putInt("BUNDLE_INT_FLOWID", atemDynamicForm.getBpm_flow_id());
            bundleS.putString("BUNDLE_Reply_ID", strReplyID);
            bundleS.putString("BUNDLE_RELATION_CUSTCODE", this.itemFormData.getRelation_custcode());
            appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
            lstTransAction.add(this.appMain.createTransaction("BUNLE_lstDefaultValue", ItemJobFormDefaultValue.convListToString(lstDefaultValue)));
            this.appMain.saveCacheData(ReportFormModify.TAG, lstTransAction, false, iActivityLevelNext);
            bundleS.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

            gotoFormAddActivity.putExtras(bundleS);
            gotoFormAddActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gotoFormAddActivity.setClass(mContext, ReportFormModify.class);
            startActivityForResult(gotoFormAddActivity, 122);
        }
    }

    /**
     * Returns true only when the check was requested, the attributes say can_copy "Y", and the
     * database has a usable form of this type; without the check no database query is made.
     */
    private boolean chkFormCopyPermission(Map<String, String> formAttrsMap, boolean isCheckFormCopy) {
        boolean isAllowCopyR = false;
        if (isCheckFormCopy) {
            if (formAttrsMap != null) {
                if (formAttrsMap.containsKey(DynamicDataObject.FormAttrs.can_copy.getCode()) &&
                        isStringEqualsIgnoreCase(formAttrsMap.get(DynamicDataObject.FormAttrs.can_copy.getCode()), "Y")) {
                    isAllowCopyR = AppUtility.baseDBHelper.hasUsableForm(this.strFormtypeCode, mItemDynamicForm.getForm_id());
                }
            }
        }
        return isAllowCopyR;
    }
}
