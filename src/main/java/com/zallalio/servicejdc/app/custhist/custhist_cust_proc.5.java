package com.zallalio.servicejdc.app.custhist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class custhist_cust_proc extends AppBaseActivity implements DialogCallback {
    private static final String logTag = "custhist_cust_proc";
    private Context context;
    private AppMain appMain;

    private TextView hintTextView;
    private LinearLayout contentLayout;
    private WebView webView;
    private ProgressBar progressBar;

    private AttachmentFileStore fileHelper;
    private AlertDialogHelper alertDialogHelper;

    private Dialog dialog;

    private Intent launchIntent;

    private DynaObjAdapter adapter;
    private DynaObj dynaObj;

    private HashMap pageValues = new HashMap();
    private boolean isSysRecovery = false;
    private boolean dirty = false;
    private static String cachedSessionKey = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    private int savedResultCode;
    private int savedRequestCode;

    private List contactList;
    private List companyContactList;
    private String custType = "P";
    private String custCode = "";
    private List assignedUsers = new ArrayList<>();
    private Map contactDetailMap = new HashMap();
    private JSONObject fileJson = null;
    private emCustPage currentPage = emCustPage.none;
    private emEditType editType = emEditType.none;

    /**
     * The ordinals of these pages are the keys of pageValues, so reordering the constants would
     * make saved page data load under the wrong page.
     */
    private enum emCustPage {
        company,
        contact,
        none
    }

    /**
     * The name of the current value is sent to the contact editor as BUNDLE_NOW_EDIT_TYPE, so
     * renaming a constant changes what that screen receives.
     */
    protected enum emEditType {
        personal_add,
        personal_add_custom,
        personal_edit,
        personal_edit_custom,
        company_add,
        company_add_custom,
        company_edit,
        company_edit_custom,
        none
    }

    // handles the head bar, tab, add-contact and send buttons
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            // Clicks that come too soon after the last click on the same view, within
            // MAX_CLICK_INTERVALS_SHORT, are dropped so a double tap cannot start two editors or
            // two uploads.
            if (!isClickOverCheckTime(new Date().getTime(), v.getId(), MAX_CLICK_INTERVALS_SHORT))
                return;
            // every button except the back button first checks the input
            if (v.getId() != R.id.include_head_bar_rlLeft && dynaObj.checkInputFail(null))
                return;
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    // Leaving with unsaved changes asks for confirmation first; an unmodified form
                    // closes at once.
                    if (dynaObj != null && dynaObj.isModified()) {
                        showEixtConfirmMessage();
                    } else {
                        goBack();
                    }
                    break;
                case R.id.include_head_bar_rlRight:
                    openGptDataEdit();
                    break;
                case R.id.custhist_cust_proc_btnCustData:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, String.format("%s.%s.setTab", "objectClickListener.custhist_cust_proc_btnCustData", v.getId() == R.id.custhist_cust_proc_btnCustData ? "custhist_cust_proc_btnCustData" : "custhist_cust_proc_btnContact"));
                    setTab(emCustPage.company);
                    break;
                case R.id.custhist_cust_proc_btnContact:
                    // In company edit modes the contacts are fetched from the server before the
                    // tab changes; in the other modes the contact tab opens straight away.
                    switch (editType) {
                        case company_edit:
                        case company_edit_custom:
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                            break;
                        default:
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, String.format("%s.%s.setTab", "objectClickListener.custhist_cust_proc_btnCustData", v.getId() == R.id.custhist_cust_proc_btnCustData ? "custhist_cust_proc_btnCustData" : "custhist_cust_proc_btnContact"));
                            setTab(emCustPage.contact);
                            break;
                    }
                    break;
                case R.id.custhist_cust_proc_ivAdd:
                    // A row number of -1 with an empty value opens the editor to add a new contact
                    // rather than change an existing row.
                    openSpDataEdit(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), "", -1);
                    break;
                case R.id.custhist_cust_proc_btnSend:
                    List<ItemDynaObjItem> listNoFilled = dynaObj.getUnfilledRequired();
                    // A null list means the form could not be checked at all and gets a general
                    // warning. A non-empty list gets a warning naming each field, for example
                    // "Name" and "Phone" joined with AppConfig.strDOT.
                    if (listNoFilled == null || (listNoFilled != null && listNoFilled.size() > 0)) {
                        if (listNoFilled == null) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.cust_msg_custdata_not_finish), false, AlertDialogHelper.MessageType.alert);
                        } else {
                            String msg = "";
                            for (ItemDynaObjItem item : listNoFilled) {
                                msg += (isEmptyString(msg) ? "" : AppConfig.strDOT) + item.getItem_name();
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.cust_msg_custdata_not_finish_showField, msg), false, AlertDialogHelper.MessageType.alert);
                        }
                        return;
                    }
                    // Plain add and edit send the data directly. The custom modes go through the
                    // upload queue first, so that attachments are sent before the record.
                    switch (editType) {
                        case personal_add:
                        case personal_edit:
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail, true);
                            break;
                        case personal_add_custom:
                        case personal_edit_custom:
                            processUploadQueue(true, false);
                            break;
                        case company_add: {
                            // The contact rows are read from pageValues under the contact page's
                            // ordinal. With no rows the user is asked to confirm, and the warning
                            // dialog receives the task code to run if they go ahead.
                            List<ItemDynaObjValue> listContact = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                            if (listContact == null || (listContact != null && listContact.size() <= 0)) {
                                showWarningDialog(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, R.string.cust_msg_add_confirm_no_contact);
                                return;
                            }
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, true);
                            break;
                        }
                        case company_edit:
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, true);
                            break;
                        case company_add_custom: {
                            List<ItemDynaObjValue> listContact = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                            // Custom company adds also stop when any contact row is still marked
                            // with an error icon, so a record with bad contacts is never queued.
                            if (listContact == null || (listContact != null && listContact.size() <= 0)) {
                                showWarningDialog(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustDetail2, R.string.cust_msg_add_confirm_no_contact);
                                return;
                            } else {
                                for (ItemDynaObjValue itemDynaObjValue : listContact) {
                                    if (itemDynaObjValue.getIs_app_show_err_icon()) {
                                        showErrorDialog(getString(R.string.err_901), false);
                                        return;
                                    }
                                }
                            }
                            processUploadQueue(true, false);
                            break;
                        }
                        case company_edit_custom:
                            processUploadQueue(true, false);
                            break;
                        default:
                            showToast(getString(R.string.msg_List_Group_unknow));
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // receives the results of the started editors; while recovering from a system restart they are only stored
    ActivityResultLauncher<Intent> getResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.onActivityResult");
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.resultCode=" + resultCode);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.isSysRecovery=" + isSysRecovery);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.dynaObjAdapter=" + (adapter == null));
            // Both editors are started through this one launcher, so every result is given the
            // same fixed request code and setResultData cannot tell them apart by code.
            savedRequestCode = 99999;
            // While the activity is being restored after a system restart, the views may not be
            // rebuilt yet. The result code and data are kept here and applied later instead of
            // now.
            if (isSysRecovery) {
                savedResultCode = resultCode;
                launchIntent = data;
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.setResultData");
            setResultData(savedRequestCode, resultCode, data);
        }
    });

    //调用GPT资料引导
    private void openGptDataEdit() {
        String METHOD_NAME = "callGptDataEdit";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CUST_TYPE", custType);
        // The editor opens one level deeper, so its own cache entries do not collide with this
        // screen's.
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(context, custhist_cust_chatgpt.class);
        getResultLauncher.launch(intent);
    }

    private void openSpDataEdit(String sItem_id, String sValue, int iRowSn) {
        String METHOD_NAME = "callSPDataEdit";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME + ".sItem_id=" + sItem_id);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME + ".sValue=" + sValue);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME + ".iRowSn=" + iRowSn);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_ITEM_ID", sItem_id);
        // The row number is only passed with existing data. A new contact carries just the item
        // id.
        if (!isEmptyString(sValue)) {
            bundle.putString("BUNDLE_DATA", sValue);
            bundle.putInt("BUNDLE_ROW_SN", iRowSn);
        }
        // The customer code is only sent when the contact page is active.
        if (currentPage == emCustPage.contact) {
            bundle.putString("BUNDLE_CUST_CODE", custCode);
        }
        if (editType != null) {
            bundle.putString("BUNDLE_NOW_EDIT_TYPE", editType.name());
        }
        if (companyContactList != null) {
            bundle.putString("BUNDLE_DETAIL_LST_CONTACT_ITEM_INFO", ItemDynaObjItem.convListToString(companyContactList));
        }

        List lstTransaction = new ArrayList();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ mapGetImageItemAllMap_AddContactDetail.size=" + contactDetailMap.size());
        // This screen's cached transactions are cleared before the new ones are saved, so data
        // from a previous row is never handed to the editor.
        appMain.removeCacheDataByType(logTag, false, 0);
        // The stored contact detail is passed only when one exists for this row number; new rows
        // get none.
        if (contactDetailMap.containsKey(iRowSn)) {
            for (Object sImageValue : contactDetailMap.values()) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ mapGetImageItemAllMap_AddContactDetail.sImageValue=" + sImageValue);
            }
            lstTransaction.add(appMain.createTransaction("BUNDLE_ADD_CONTACT_DETAIL", (String) contactDetailMap.get(iRowSn)));
        }
        if (contactList != null && !contactList.isEmpty()) {
            String chatgptCacheData = ItemCusthistContact.convListToString(contactList);
            lstTransaction.add(appMain.createTransaction("BUNDLE_M_ItemCusthistContact_List", chatgptCacheData));
        }
        appMain.saveCacheTransactions(logTag, lstTransaction, false, 0);
        // The editor reads the cache under this key, which is the log tag plus the current level,
        // for example "custhist_cust_proc" followed by 2.
        bundle.putString("BUNDLE_SP_ADD_CONTACT_DETAIL_CACHE_image_PATH", logTag + iActivityLevel);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ BUNDLE_SP_ADD_CONTACT_DETAIL_CACHE_image_PATH = " + logTag + iActivityLevel);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(context, custhist_cust_special_proc.class);
        getResultLauncher.launch(intent);
    }

    private void requestChatGptData() {
        // Removes the ChatGPT cache stored at the next level, where the GPT screen started from
        // here keeps its data.
        appMain.removeCacheData(custhist_cust_chatgpt.cacheTag, ItemAppCacheData.TypeForCDData.ChatGPT, iActivityLevelNext);
    }

    // builds the [value, name] JSON array for a field's default value, resolving the current user and department
    private JSONArray convertDefaultValue(ItemCustDefaultValue defaultValue, ItemDynamicItems.ItemType itemType) {
        // For example, a User default on a CheckBox gives [user_sn, name], while on a SingleText
        // it gives [name, name].
        if (defaultValue != null) {
            String shownValue = "";
            String keyValue = "";
            DynaObjUtility.SystemCustDefaultValue systemCustDefaultValue = DynaObjUtility.SystemCustDefaultValue.getSystemCustDefaultValue(defaultValue.getItem_value());
            String sJsonUserInfo = appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true);
            ItemUserInfo currentUserInfo = ItemUserInfo.convStringToItem(sJsonUserInfo);

            // User and UserDept are resolved from the logged-in user's saved info. If that info is
            // missing, both values stay empty and the method returns null.
            switch (systemCustDefaultValue) {
                case User:
                    if (currentUserInfo != null) {
                        switch (itemType) {
                            case CheckBox:
                            case RadioBox:
                                shownValue = currentUserInfo.getUser_sn();
                                break;
                            default:
                                shownValue = currentUserInfo.getName();
                                break;
                        }
                        keyValue = currentUserInfo.getName();
                    }
                    break;
                case UserDept:
                    if (currentUserInfo != null) {
                        switch (itemType) {
                            case CheckBox:
                            case RadioBox:
                                shownValue = currentUserInfo.getDept_sn();
                                break;
                            default:
                                shownValue = currentUserInfo.getDept_name();
                                break;
                        }
                        keyValue = currentUserInfo.getDept_name();
                    }
                    break;
                default:
                    shownValue = defaultValue.getItem_value();
                    keyValue = defaultValue.getItem_desc();
                    break;
            }
            switch (itemType) {
                case CheckBox:
                case RadioBox:
                case SingleText:
                case MutliText:
                    if (!isEmptyString(shownValue)) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(shownValue);
                        // When there is no separate display text, the value is repeated so the
                        // array always has two entries.
                        if (isEmptyString(keyValue)) {
                            jsonArray.put(shownValue);
                        } else {
                            jsonArray.put(keyValue);
                        }
                        return jsonArray;
                    }
                    break;
            }
        }
        return null;
    }

    private void showPhotoPickDialog(boolean isVerify) {
        String METHOD_NAME = "doPickPhotoAction";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + "." + METHOD_NAME, "Start");

        // In verify mode the camera opens directly and the choice dialog is skipped.
        if (isVerify) {
            doTakePhoto();
            return;
        }

        String sDlgTitle = getResources().getString(R.string.image_new_Title);
        // The two list entries use keys "0" for the camera and "1" for the gallery.
        // photoChoiceHandler acts on these keys.
        List<ItemListData> lstGroupTask = ItemListData.convStringToList("[{\'key\':\'0\','subject':\'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "\',\'is_select\':false},{\'key\':\'1\','subject':\'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "\',\'is_select\':false}]");
        // Returns instead of opening a second dialog when one is already on screen.
        if (dialog != null && dialog.isShowing())
            return;
        dialog = new DialogFactory().createListDialogGravity(context, sDlgTitle, lstGroupTask, photoChoiceHandler, false, true, Gravity.CENTER);
        dialog.show();
    }

    private String currentImageHtml = "";
    private String cachedValue = "";

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int intRate;
            boolean isAsyncStatus;
            boolean isAsyncNoNetwork;
            String strMsg = "";
            String strApiRtn;
            String strAsyncTask = "";
            Bundle bundle = msg.getData();
            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;

            // 10101 starts the progress bar, 10103 updates it, and 10102 fills it to 100 and hides
            // it. 10080 reports that an image fetch has finished.
            switch (msg.what) {
                //設定b.
                case 10101:
                    if (bundle.containsKey("AsyncTask")) {
                        strAsyncTask = bundle.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    // A missing rate is treated as 0 percent.
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    } else {
                        intRate = 0;
                    }
                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(intRate);
                    }
                    break;
                //執行中b.
                case 10103:
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    } else {
                        intRate = 0;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        progressBar.setProgress(intRate);
                    }
                    break;
                //結束、取消b.
                case 10102:
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    intRate = 0;
                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strAsyncTask);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                // image fetch finished
                case 10080:
                    isAsyncStatus = bundle.getBoolean("AsyncStatus");
                    strApiRtn = bundle.getString("AsyncData");
                    isAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");
                    if (isAsyncStatus) {
                        currentImageHtml = fileHelper.getFilePathInCache(context, AppConfig.ImgActionType.img_Cache.name(), cachedValue);
                        // The image is shown through generated HTML. The base URL only gives the
                        // page an origin, and about:blank is used as the history entry.
                        webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentImageHtml), "text/html", "UTF-8", "about:blank");
                        if (hintTextView != null) {
                            // The hint is shown only when the cached file is the original file.
                            if (fileHelper.isOriginalFile(currentImageHtml)) {
                                hintTextView.setVisibility(View.VISIBLE);
                            } else {
                                hintTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
                        // A failed fetch without a message of its own shows the default image
                        // error instead, so every failure produces a toast.
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                    }
                    // A message that came with a successful fetch is also shown.
                    if (!strMsg.equalsIgnoreCase(""))
                        showToast(strMsg, Gravity.BOTTOM);
                    break;
                default:
                    break;
            }
        }
    };

    // 監聽取消Dialog的事件
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    private int failCount = 0;
    private boolean isImageLoading = false;
}
