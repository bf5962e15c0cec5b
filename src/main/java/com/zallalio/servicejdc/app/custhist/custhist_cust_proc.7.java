package com.zallalio.servicejdc.app.custhist;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zallalio.servicejdc.app.custhist.DialogCallback;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

public class custhist_cust_proc extends AppBaseActivity
        implements DialogCallback {
    private static final String logTag;
    private Context context;
    private AppMain appMain;
    private Dialog dialog;
    private AlertDialogHelper alertDialogHelper;
    private Dialog loadingDialog;
    private AttachmentFileStore fileHelper;
    private InfoItemAppWaterMarkData waterMarkData;

    private ImageView addImageView;

    private Button btnSave;
    private Button btnCancel;
    private LinearLayout companyLayout;
    private AppAsyncTask asyncTask;
    private AppAsyncTask.GetLocationTask locationTask;
    private AppAsyncTask.ProcSentAttFileTask sendAttachTask;
    private AppAsyncTask.ProcSentAttFileTask attFileTaskBackup;
    private AppAsyncTask.GetImageTask getImageTask;

    private ItemPersonalCustData personalCustData;
    private InfoGetPersonalCustDetail2 personalCustDetail;
    private ItemCusthistCompanyCustData companyCustData;
    private InfoGetCompanyCustDetail2 companyCustDetail;
    private List contactList;
    private List companyContactList;
    private List attachmentList;
    private int currentPosition;

    //已填欄位暫存	key=Position(Tab),value = ItemDynaObjValue(Json)
    private HashMap pageValues = new HashMap();
    //是否系統回收過
    private boolean isSysRecovery = false;
    private boolean dirty = false;
    private int selectedIndex = -1;
    //是否已設定預設值
    private boolean isSetDefault = false;

    private AppAsyncTask imageTaskFactory;
    private DynaObj dynaObj;
    private List selectedItems = new ArrayList();
    private boolean isFirstLoad = true;
    private List cachedValues = null;

    private boolean isConfirm = false;
    private JSONObject cacheJson = null;

    private String cameraFilePath = null;
    private String[] imagePathArray = null;
    private int imgRequestCode;

    //之前是否為自定義新增狀態
    private boolean isCompanyAddCustom = false;
    private Map contactDetailMap = new HashMap();
    private JSONObject fileJson = null;

    protected enum emEditType {
        personal_add, personal_add_custom, personal_edit, personal_edit_custom,
        company_add, company_add_custom, company_edit, company_edit_custom,
        none
    }

    private enum emCustPage {
        company, contact, none
    }

    private enum NowActionStatus {
        getPersonalCustDetail, updPersonalCustDetail, getPersonalCustDetail2, updPersonalCustDetail2,
        getCompanyCustDetail, updCompanyCustCompData, getCompanyCustDetail2, updCompanyCustDetail2,
        getCompanyCustContactData, updCompanyCustContactData, deleteCompanyCustContactData,
        getUser, get_Location, send_image, send_file, none
    }

    private emCustPage currentPage = emCustPage.none;
    private NowActionStatus nowAction = NowActionStatus.none;
    private emEditType editType = emEditType.none;
    private String cachedValue = "";
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface aDialog) {
            // Cancelling the dialog also cancels the pending location lookup.
            cancleGetLocation();
        }
    };

    private void doPickFileAction(AppUtilityEnum.FileActionType aType) {
        TraceUtility.traceData(verbose, logTag + ".doPickFileAction", "Start");
        String resTitle;
        resTitle = getResources().getString(R.string.add_file);
        List<ItemListData> items;
        // "both" lets the user pick between file and video from a list; the other types go
        // straight to their action.
        if (aType == AppUtilityEnum.FileActionType.both) {
            items = ItemListData.convStringToList(
                    "[{'key':'1','subject':'" + getResources().getString(R.string.pick_file)
                            + "','is_select':false},{'key':'2','subject':'"
                            + getResources().getString(R.string.video_upload) + "','is_select':false}]");
            // Reuses a dialog that is still showing so repeated taps do not stack choice lists.
            if (dialog == null || !dialog.isShowing()) {
                DialogFactory tmp = new DialogFactory();
                dialog = tmp.createListDialog(context, resTitle, items, videoChoiceHandler, false, true, Gravity.CENTER);
                dialog.show();
            }
        } else if (aType == AppUtilityEnum.FileActionType.file) {
            showFileSelect();
        } else if (aType == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

    // 上傳檔案
    private void uploadFile(ItemAppFile appFile) {
        // Runs on the UI thread because it touches dialogs and starts async tasks, so it can be
        // called from a background callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null item does nothing: no upload, no error, and the loading dialog stays
                // open.
                if (appFile != null) {
                    // A non-empty cache path on the item takes precedence over the path derived
                    // from file id and name.
                    String filePath = fileHelper.getFilePathInCache(context, appFile.getFile_id(), appFile.getFile_name());
                    if (!isEmptyString(appFile.getFile_cache_path())) {
                        filePath = appFile.getFile_cache_path();
                    }
                    TraceUtility.traceData(verbose, logTag, "sendFile.filePath = " + filePath);
                    // Upload runs only if the file exists locally; otherwise the loading dialog is
                    // closed and an error naming FILE is shown, so the two failure sources can be
                    // told apart.
                    if (fileHelper.fileExists(filePath)) {
                        // Set before the task starts so the completion callback can tell which
                        // request finished.
                        nowAction = NowActionStatus.send_file;
                        attFileTaskBackup = asyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
                        attFileTaskBackup.execute(String.valueOf(0),
                                ItemAppFile.convItemToString(appFile),
                                "",
                                AppUtility.emSendFileActionType.CustData.getCode(),
                                AppUtility.emUploadSrc.Customer.getCode());
                    } else {
                        //無此檔案,顯示失敗
                        closeLoading();
                        String sTitle = getResources().getString(R.string.dlg_ErrorTitle);
                        String sMsg = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (FILE)";
                        alertDialogHelper.showMessageDialog(sTitle, sMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        });
    }

    // 上傳圖片
    private void uploadImage(ItemFormAttach formAttach) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (formAttach != null) {
                    String strFilePath = fileHelper.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                    TraceUtility.traceData(verbose, logTag, "strFilePath = " + strFilePath);
                    // The image is looked up under the big-photo directory by its attachment path;
                    // if it is missing, the error is tagged IMG.
                    if (fileHelper.fileExists(strFilePath)) {
                        // 圖片已存 但剩上傳伺服器
                        nowAction = NowActionStatus.send_image;
                        sendAttachTask = asyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);
                        sendAttachTask.execute(String.valueOf(0),
                                strFilePath,
                                "",
                                formAttach.getFile_id(),
                                "",
                                AppUtility.emUploadSrc.Customer.getCode());
                    } else {
                        //無此圖檔,擷取值為空,顯示失敗
                        closeLoading();
                        String sTitle = getResources().getString(R.string.dlg_ErrorTitle);
                        String sMsg = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (IMG)";
                        alertDialogHelper.showMessageDialog(sTitle, sMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        });
    }

    private void setCustDefaultValue2() {

        TraceUtility.traceData(verbose, logTag, "setCustDefaultValue()");

        // Records add-custom mode on the first load only, before isFirstLoad is cleared below;
        // once set, the flag is never reset in this class.
        if (isFirstLoad && (editType == emEditType.company_add_custom)) {
            isCompanyAddCustom = true;
        }

        // 第一次載入時,以預設值填入尚未有值的欄位
        if (isFirstLoad && attachmentList != null && attachmentList.size() > 0) {

            isFirstLoad = false;

            switch (editType) {
                case personal_add:
                case personal_add_custom:
                case company_add:
                case company_add_custom:
                    // This trace calls dynaObj.getValues() before the null check on the next line,
                    // so a null dynaObj throws here.
                    TraceUtility.traceData(verbose, logTag, "setCustDefaultValue.dynaObj.getDynaObjValue() = " + ItemDynaObjValue.convListToString(dynaObj.getValues()));
                    if (dynaObj != null && dynaObj.getValues() != null) {
                        for (ItemDynaObjValue itemvalue : (List<ItemDynaObjValue>) dynaObj.getValues()) {
                            // Only empty fields take a default; a value already entered or
                            // restored is never replaced. The first default whose item id matches,
                            // ignoring case, wins and the inner loop stops.
                            if (isEmptyString(itemvalue.getItem_value())) {
                                for (ItemCustDefaultValue custDefaultValue : (List<ItemCustDefaultValue>) attachmentList) {
                                    if (isStringEqualsIgnoreCase(itemvalue.getItem_id(), custDefaultValue.getItem_id())) {
                                        JSONArray jsonArray = convertDefaultValue(custDefaultValue, itemvalue.getItem_type());
                                        TraceUtility.traceJson(verbose, logTag, "setCustDefaultValue.custDefaultValue = ", jsonArray);
                                        if (jsonArray != null)
                                            try {
                                                // The converted array holds the stored value at
                                                // index 0 and the display text at index 1; a shorter
                                                // array throws JSONException, which surfaces as a
                                                // RuntimeException.
                                                itemvalue.setItem_value(jsonArray.getString(0));
                                                itemvalue.setApp_show_value(jsonArray.getString(1));
                                                TraceUtility.traceData(verbose, logTag, "setCustDefaultValue.itemvalue.getItem_value = " + itemvalue.getItem_value());
                                                TraceUtility.traceData(verbose, logTag, "setCustDefaultValue.itemvalue.getApp_show_value = " + itemvalue.getApp_show_value());
                                            } catch (JSONException e) {
                                                throw new RuntimeException(e);
                                            }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(verbose, logTag, "getCacheData");
        // Each key is read only when present, so a missing entry leaves the field at its
        // initializer rather than resetting it.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");

            TraceUtility.traceData(verbose, logTag, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (savedInstanceState.containsKey("BUNDLE_IS_CUST_MDIFY")) {
            dirty = savedInstanceState.getBoolean("BUNDLE_IS_CUST_MDIFY");
            TraceUtility.traceData(verbose, logTag, "BUNDLE_IS_CUST_MDIFY = " + dirty);
        }
        if (savedInstanceState.containsKey("BUNDLE_CACHE_isConfirm")) {
            isConfirm = savedInstanceState.getBoolean("BUNDLE_CACHE_isConfirm");
            TraceUtility.traceData(verbose, logTag, "BUNDLE_CACHE_isConfirm = " + isConfirm);
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            imgRequestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
            cameraFilePath = savedInstanceState.getString("BUNDLE_IMG_PATH");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            imagePathArray = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }
        if (savedInstanceState.containsKey("BUNDLE_CACHE_PAGE")) {
            int currPageIndex = savedInstanceState.getInt("BUNDLE_CACHE_PAGE");
            // The page is stored as an ordinal, so an index at or past the enum size is ignored
            // and currentPage keeps its value. A negative index is not guarded here and would
            // throw.
            if (emCustPage.values().length > currPageIndex) {
                currentPage = emCustPage.values()[currPageIndex];
                TraceUtility.traceData(verbose, logTag, "getCacheData.nowPage = " + currentPage);
            }
        }

        if (savedInstanceState.containsKey("BUNDLE_iNowProcValueIdx")) {
            selectedIndex = savedInstanceState.getInt("BUNDLE_iNowProcValueIdx");
        }

        // Restores larger objects from the app cache keyed by this class's tag and activity level;
        // the Bundle carries only the small flags and indexes read above.
        List<ItemAppTransation> list = appMain.getCacheDataByType(logTag, true, iActivityLevel);

        for (ItemAppTransation item : list) {
            TraceUtility.traceData(verbose, logTag, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mItemPersonalCustData")) {
                personalCustData = ItemPersonalCustData.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mInfoGetPersonalCustDetail2")) {
                personalCustDetail = InfoGetPersonalCustDetail2.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mItemCusthistCompanyCustData")) {
                companyCustData = ItemCusthistCompanyCustData.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mInfoGetCompanyCustDetail2")) {
                companyCustDetail = InfoGetCompanyCustDetail2.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mlst_ItemCusthistContact")) {
                contactList = ItemCusthistContact.convStringToList((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_lstContactItemInfo")) {
                companyContactList = ItemDynaObjItem.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_VALUE")) {
                cachedValues = ItemDynaObjValue.convStringToList(item.getTdata());
                // An empty cached list is treated the same as no cache, so callers only need a
                // null check.
                if (cachedValues != null && cachedValues.size() == 0) {
                    cachedValues = null;
                }
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_PAGE_VALUE")) {
                String sPageValue = item.getTdata();
                TraceUtility.traceData(verbose, logTag, "getCacheData.sPageValue=" + sPageValue);
                if (!isEmptyString(sPageValue)) {
                    try {
                        JSONObject json = new JSONObject(sPageValue);
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String sKey = (String) keys.next();
                            TraceUtility.traceData(verbose, logTag, "getCacheData.sPageValue.sKey=" + sKey);
                            // Keys are tab ordinals written as JSON strings; Integer.valueOf turns
                            // them back into the Integer keys setTab looks up. A non-numeric key
                            // throws NumberFormatException.
                            pageValues.put(Integer.valueOf(sKey), json.getString(sKey));
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_image")) {
                String sImageValue = item.getTdata();
                TraceUtility.traceData(verbose, logTag, "getCacheData.sImageValue=" + sImageValue);
                if (!isEmptyString(sImageValue)) {
                    try {
                        cacheJson = new JSONObject(sImageValue);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_file")) {
                String sFileValue = item.getTdata();
                TraceUtility.traceData(verbose, logTag, "getCacheData.sFileValue=" + sFileValue);
                if (!isEmptyString(sFileValue)) {
                    try {
                        fileJson = new JSONObject(sFileValue);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private AppUtility.emFileType getFileType(String aFile_name) {
        AppUtility.emFileType rtn = AppUtility.emFileType.FT_application;
        int idx;
        if (!isEmptyString(aFile_name)) {
            idx = aFile_name.lastIndexOf(".");
            // idx > 0 treats a name that starts with its only dot, such as ".env", as having no
            // extension. Example: "Report.PDF" looks up ".pdf", the extension including the dot
            // and lowercased; a name with no dot stays FT_application.
            if (idx > 0) {
                rtn = AppUtility.emFileType.getFileTypeByCode(aFile_name.substring(idx).toLowerCase());
            }
        }
        return rtn;
    }

    private void getImage(final String aUrl, final String aAction) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getImageTask = imageTaskFactory.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(aUrl, aAction, "");
            }
        });
    }

    private boolean isImageLoading = false;

    /**
     * Test-and-set under the instance lock: the first caller gets false and claims the flag, every
     * later caller gets true until isImageLoading is reset elsewhere.
     */
    private synchronized boolean getIsLoadImage() {
        if (isImageLoading) {
            return true;
        }
        isImageLoading = true;
        return false;
    }

    private void getLocationData(final String dataStr) {

        TraceUtility.traceData(verbose, logTag, "getLocationData.aData=" + dataStr);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                nowAction = NowActionStatus.get_Location;
                locationTask = asyncTask.createGetLocationTask(AppAsyncTask.emProcessDialogType.global);
                locationTask.execute(dataStr);
            }
        });
    }

    //拍照-取得-檔案名稱(現在時間+.jpg)
    private String getPhotoFileName() {
        TraceUtility.traceData(verbose, logTag + ".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        // Second resolution: two photos taken in the same second get the same name, e.g.
        // 2024-03-05_14-07-09.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    private void setTab(emCustPage objCustPage) {
        TraceUtility.traceData(verbose, logTag, "setTab");

        // A null page falls back to the company tab.
        if (objCustPage == null)
            objCustPage = emCustPage.company;
        TraceUtility.traceData(verbose, logTag, "setTab.objCustPage=" + objCustPage.ordinal());

        if (pageValues == null)
            pageValues = new HashMap();

        //第一次進入時 currentPage 為 none
        if (currentPage != emCustPage.none && currentPage != objCustPage) {
            //記錄上個Tab的Value
            pageValues.put(currentPage.ordinal(), ItemDynaObjValue.convListToString(dynaObj.getValues()));
        }
        switch (objCustPage) {
            case company:
                addImageView.setVisibility(View.GONE);
                companyLayout.setVisibility(View.VISIBLE);

                // Save is enabled only on the contact tab and Cancel only on the company tab; the
                // two tabs toggle them in opposite ways.
                btnSave.setEnabled(false);
                btnCancel.setEnabled(true);
                if (dynaObj != null) {
                    TraceUtility.traceData(verbose, logTag, "setTab.isSetDefaule = " + isSetDefault);
                    TraceUtility.traceData(verbose, logTag, "setTab \u5207\u63db\u9801\u7c3d: nowPage=" + currentPage + ", \u65b0\u9801\u7c3d=" + objCustPage);
                    TraceUtility.traceJsonData(verbose, logTag, "setTab.mInfoGetCompanyCustDetail2 = " + companyCustDetail);

                    switch (editType) {
                        case company_add:
                        case company_edit:
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initDynaObjByFixedCompany(companyCustData,
                                        ItemDynaObjValue.convStringToList((String) pageValues.get(objCustPage.ordinal()))
                                );
                            } else {
                                dynaObj.initDynaObjByFixedCompany(companyCustData,
                                        null
                                );
                            }
                            break;
                        case company_add_custom:
                        case company_edit_custom:
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initDynaObjByDynamicCompany2(companyCustDetail,
                                        ItemDynaObjValue.convStringToList((String) pageValues.get(objCustPage.ordinal())),
                                        isSetDefault
                                );
                            } else {
                                dynaObj.initDynaObjByDynamicCompany2(companyCustDetail,
                                        null,
                                        isSetDefault
                                );
                            }
                            break;
                    }
                    TraceUtility.traceJsonData(verbose, logTag, "setTab.mInfoGetCompanyCustDetail2 = " + companyCustDetail);
                }
                break;
            case contact:
                addImageView.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.GONE);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(false);

                switch (editType) {
                    case company_add:
                        if (dynaObj != null) {
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initDynaObjByFixedCompanyContact(contactList,
                                        ItemDynaObjValue.convStringToList((String) pageValues.get(objCustPage.ordinal())));
                            } else {
                                dynaObj.initDynaObjByFixedCompanyContact(contactList,
                                        null);
                            }
                        }
                        break;
                    case company_edit:
                        // Unlike company_add, the edit modes skip the null check on dynaObj and
                        // never restore cached contact values; they always reload from
                        // contactList.
                        dynaObj.initDynaObjByFixedCompanyContact(contactList,
                                null);
                        break;
                    case company_add_custom:
                        if (dynaObj != null) {
                            // Both branches pass null, so a cached contact-page snapshot is not
                            // used in custom add mode.
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initContactList(contactList,
                                        companyContactList,
                                        null);
                            } else {
                                dynaObj.initContactList(contactList,
                                        companyContactList,
                                        null);
                            }
                        }
                        break;
                    case company_edit_custom:
                        dynaObj.initContactList(contactList,
                                companyContactList,
                                null);
                        break;
                }
                break;
        }

        // Updated only after the snapshot above, which depends on the previous page.
        currentPage = objCustPage;
        TraceUtility.traceData(verbose, logTag, "setTab.nowPage = " + currentPage);
        // dynaObj is used here without a null check, unlike inside the company branch.
        TraceUtility.traceJsonData(verbose, logTag, "setTab.dynaObj.getDynaObjValue() = " + dynaObj.getValues());
        showData();
    }
}
