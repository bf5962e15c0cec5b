package com.zallalio.servicejdc.app.custhist;

import static com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode.*;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

public class custhist_cust_proc extends AppBaseActivity implements FileViewContainer.DialogCallback {
    private static final String logTag = custhist_cust_proc.class.getSimpleName();
    private Context context;
    private AlertDialogHelper alertDialogHelper;
    private Intent intent;
    private Bundle bundle;
    private boolean isFirstLoad = true;
    private boolean isSysRecovery = false;
    private boolean isCancelled = false;
    private boolean isConfirm = false;
    private boolean isImageShow = false;
    private int selectedIndex = -1;
    private String cachedValue = "";
    private String currentImageHtml = "";
    private String custType = "P";
    private String custCode = "";
    private CountDownLatch loadLatch;
    private AtomicBoolean completionFired = new AtomicBoolean(false);
    private JSONObject cacheJson = null, fileJson = null;
    private List pendingItems = new ArrayList<>();
    private List dynaList = new ArrayList<>();
    private List cachedValues = null;
    private List<ItemUserList> assignUsers;
    private List assignItems;
    private List attachadFiles = new ArrayList<>();
    private Dialog loadingDialog;
    private DynaObj dynaObj;
    private ImageFileUtility fileHelper;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    private int savedResultCode;
    private emCustPage currentPage = emCustPage.none;
    private emEditType editType = emEditType.none;
    private ItemCusthistPermission permission;
    private ItemPersonalCustData personalCustData;
    private ItemCusthistCompanyCustData companyCustData;
    private InfoGetPersonalCustDetail2 personalCustDetail;
    private InfoGetCompanyCustDetail2 companyCustDetail;
    private AppMain appMain;
    private List<ItemCustDefaultValue> attachmentList;
    
    /**
     * Sets up the screen data for the current editType. On a first start it builds empty data or
     * requests it from the server; on restore after the process was killed it reloads the kept
     * data into dynaObj and rebuilds the attachment maps. The release cache is cleared in both
     * paths, so restore data is used only once.
     */
    private void initData() {
        if (!isSysRecovery) {
            TraceUtility.traceData(verbose, logTag, "initData");
            switch (editType) {
                case personal_add:
                    personalCustData = new ItemPersonalCustData();
                    if (dynaObj != null) {
                        dynaObj.loadPersonalCustData(personalCustData, cachedValues);
                    }
                    break;
                case personal_add_custom:
                    callServerAPI(tc_GetPersonalCustDetail2, true);
                    break;
                case personal_edit:
                    callServerAPI(tc_Get_PersonalCustDetail, true);
                    break;
                case personal_edit_custom:
                    callServerAPI(tc_GetPersonalCustDetail2, true);
                    break;
                case company_add:
                    companyCustData = new ItemCusthistCompanyCustData();
                    TraceUtility.traceData(verbose, logTag, "initData.company_add(!isSysRecovery).setTab");
                    setTab(emCustPage.company);
                    break;
                case company_add_custom:
                    // The latch is sized 2 for the two requests sent below,
                    // tc_GetCompanyCustDetail2 and tc_GetCompanyCustContactData; each response
                    // handler has to count down once, or the waiting thread started below stays
                    // blocked.
                    loadLatch = new CountDownLatch (2);

                    isCancelled = true;
                    // Resetting this flag lets a completion step guarded by compareAndSet run once
                    // per load, even when this case is entered again on a later init.
                    completionFired.set(false);
                    TraceUtility.traceData(verbose, logTag, "initData.company_add_custom.callServerAPI.two");
                    callServerAPI(tc_GetCompanyCustDetail2, true);

                    callServerAPI(tc_GetCompanyCustContactData, true);

                    // The wait runs on a separate thread so the UI thread is never blocked while
                    // both responses are still pending; the thread does nothing after await
                    // returns.
                    new Thread(() -> {
                        try {
                            loadLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();

                    break;
                case company_edit:
                    callServerAPI(tc_GetCompanyCustDetail, true);
                    break;
                case company_edit_custom:
                    callServerAPI(tc_GetCompanyCustDetail2, true);
                    break;
                case none :
                    break;
            }
        } else {
            // Restore path: the server is not called again, and the data already held is reloaded
            // into dynaObj; company types only reselect the page that was showing.
            switch (editType) {
                case personal_add:
                case personal_edit:
                    if (dynaObj != null) {
                        dynaObj.loadPersonalCustData(personalCustData, cachedValues);
                    }
                    break;
                case personal_add_custom:
                    if (dynaObj != null) {
                        // The boolean is true for the add variant and false for the edit variant
                        // of the custom personal form.
                        dynaObj.loadPersonalCustDetail(personalCustDetail, true, cachedValues);
                    }
                    break;
                case personal_edit_custom:
                    if (dynaObj != null) {
                        dynaObj.loadPersonalCustDetail(personalCustDetail, false, cachedValues);
                    }
                    break;
                case company_add:
                case company_add_custom:
                case company_edit:
                case company_edit_custom:
                    TraceUtility.traceData(verbose, logTag, "initData." + editType.name() + "(isSysRecovery).setTab");
                    setTab(currentPage);
                    break;
                case none:
                    break;
            }
            // 以下為應用程式已掛上背景的 app 資料還原程序
            if (cacheJson != null) {
                HashMap<String, ItemLoadImage> lst = new HashMap<>();
                Iterator<String> iter = cacheJson.keys();
                while (iter.hasNext()) {
                    String myKey = iter.next();
                    String sItemFormAttach = cacheJson.optString(myKey);
                    TraceUtility.traceData(verbose, logTag, "jsonSysCacheFileValue.sItemFormAttach" + "=" + sItemFormAttach);
                    ItemFormAttach mItemFormAttach = ItemFormAttach.convStringToItem(sItemFormAttach);
                    ItemLoadImage item;

                    // An attachment marked "Y" (any case) for app upload gets a placeholder
                    // created with true, every other value with false.
                    if (isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_upload(), "Y")) {
                        item = DynaObjUtility.createEmptyLoadItem(mItemFormAttach.getFile_id(), true);
                    } else {
                        item = DynaObjUtility.createEmptyLoadItem(mItemFormAttach.getFile_id(), false);
                    }
                    item.setItemAtt(mItemFormAttach);
                    lst.put(mItemFormAttach.getFile_id(), item);
                }
                dynaObj.resetMap(lst);
            }
            // Each fileJson value is a serialized ItemAppFile; the map keyed by file_id replaces
            // the files held by dynaObj.
            if (fileJson != null) {
                HashMap<String, ItemAppFile> lst = new HashMap<>();
                Iterator<String> iter = fileJson.keys();
                while (iter.hasNext()) {
                    String myKey = iter.next();
                    TraceUtility.traceData(verbose, logTag, "jsonSysCacheFileValue.optString(myKey)" + "=" + fileJson.optString(myKey));
                    ItemAppFile item = ItemAppFile.convStringToItem(fileJson.optString(myKey));
                    lst.put(item.getFile_id(), item);
                }
                dynaObj.replaceFiles(lst);
            }
            // On restore the editable state follows isConfirm as it was kept.
            dynaObj.setEditable(isConfirm);
        }
        clearSystemReleaseCache();
    }

    /**
     * Reads the launch bundle and picks editType from two inputs: custType "C" (any case) means
     * company and anything else means personal; an empty custCode means add and a non-empty one
     * means edit. The permission flag chooses the custom variant, and a missing permission counts
     * as not custom.
     */
    private void initItem() {
        if (bundle != null) {
            if (bundle.containsKey("BUNDLE_CUST_CODE")) {
                custCode = bundle.getString("BUNDLE_CUST_CODE");
            }
            if (bundle.containsKey("BUNDLE_CUST_TYPE")) {
                custType = bundle.getString("BUNDLE_CUST_TYPE");
            }
            if (bundle.containsKey("BUNDLE_CUST_AUTH")) {
                permission = ItemCusthistPermission.convStringToItem(bundle.getString("BUNDLE_CUST_AUTH"));
            }
            if (bundle.containsKey("BUNDLE_CUST_DEFAULT_VALUE")) {
                attachmentList = ItemCustDefaultValue.convStringToList(bundle.getString("BUNDLE_CUST_DEFAULT_VALUE"));
                TraceUtility.traceData(verbose, logTag, "initItem.mlstItemCustDefaultValue = " + ItemCustDefaultValue.convListToString(attachmentList));
            } else {
                TraceUtility.traceData(verbose, logTag, "initItem.BUNDLE_CUST_DEFAULT_VALUE 不存在！");
            }
        }

        if (isStringEqualsIgnoreCase(custType, "C")) {
            final boolean isCust = (permission == null) ? false : permission.canCust_company_is_custom();
            if (isEmptyString(custCode)) {
                if (isCust) {
                    editType = emEditType.company_add_custom;
                    // tc_GetCompanyCustDetail2
                } else {
                    editType = emEditType.company_add;
                    // 初始新增不呼叫 server api
                }
            } else {
                if (isCust) {
                    editType = emEditType.company_edit_custom;
                    // tc_GetCompanyCustDetail2
                } else {
                    editType = emEditType.company_edit;
                    // tc_GetCompanyCustDetail
                }
            }
        } else {
            final boolean isCust = (permission == null) ? false : permission.canCust_personal_is_custom();
            if (isEmptyString(custCode)) {
                if (isCust) {
                    editType = emEditType.personal_add_custom;
                } else {
                    editType = emEditType.personal_add;
                }
            } else {
                if (isCust) {
                    editType = emEditType.personal_edit_custom;
                } else {
                    editType = emEditType.personal_edit;
                }
            }
        }

        // The helper name has the activity level appended, so screens opened at different levels
        // use separate image folders.
        fileHelper = new ImageFileUtility(this, AppConfig.ImgActionType.img_cust.name(), logTag + iActivityLevel);
        dynaObj = new DynaObj(context, dynaObjListener);

        // Cached photos and thumbnails are cleared only on a fresh start; on restore they still
        // belong to attachments that are being restored.
        if (!isSysRecovery) {
            String imageFolderPath;
            // 清除目錄中圖片
            imageFolderPath = fileHelper.getBigPhotoPath();
            fileHelper.clearFolderContents(imageFolderPath, false);
            // 清除目錄中縮圖
            imageFolderPath = fileHelper.getSmallPhotoPath();
            fileHelper.clearFolderContents(imageFolderPath, false);

            requestChatGptData();
        } else {
            isFirstLoad = false;
        }
    }


    /**
     * Builds the assignee picker list from assignUsers only once. It is skipped if assignItems
     * already exists, and it stays null when there are no users.
     */
    private void loadUserListItems() {
        if (assignItems == null) {
            if (assignUsers != null) {
                assignItems = new ArrayList<ItemListData>();
                for (ItemUserList item : assignUsers) {
                    ItemListData data = new ItemListData();
                    data.setKey(String.valueOf(item.getUser_sn()));
                    String mUser_data = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser), item.getUser_name(), item.getUser_id(), item.getOrg_name(), item.getProj_name(), item.getUsergroup_name());
                    data.setSubject(mUser_data);
                    if (!isEmptyString(mUser_data)) {
                        // The formatted user text is split on newlines into one subject row per
                        // line; the limit -1 keeps empty trailing lines, so "a\n" gives two rows.
                        String[] keyAttrs = mUser_data.split("\n", -1);
                        List<ItemListDataSubject> subjectList = new ArrayList<ItemListDataSubject>();
                        for (int iIndex = 0; iIndex < keyAttrs.length; iIndex++) {
                            ItemListDataSubject subject = new ItemListDataSubject();
                            subject.setSubject(keyAttrs[iIndex]);
                            subject.setImageID(-1);
                            subject.setIsBold(false);
                            subject.setTextColor(-1);
                            subject.setTextSize(-1);
                            subjectList.add(subject);
                        }
                        data.setSubjectList(subjectList);
                    }
                    data.setShowData(item.getUser_name());
                    data.setOrderbykey1(item.getUser_name());
                    data.setOrderbykey2(item.getOrg_name());
                    data.setIsMust(false);
                    data.setIsSelect(false);
                    assignItems.add(data);
                }
            }
        }
    }


    /**
     * Posts to the UI thread, so it can be called from a network callback. When popPage is true,
     * closing the dialog also leaves the screen.
     */
    private void showErrorDialog(final String message, final boolean popPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialogHelper mdialogHelper = new AlertDialogHelper(context);
                if (popPage) {
                    mdialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void DialogClose(boolean isSave) {
                            // 關閉視窗
                            goBack();
                        }

                        @Override
                        public void DialogConfrom() {

                        }
                    });
                }
                mdialogHelper.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle), message, false, AlertDialogHelper.MessageType.alert);
            }
        });
    }

    /**
     * Opens a full-screen viewer for one image attachment. isImageShow makes sure only one viewer
     * is open at a time, and every early return after it is set clears it again.
     */
    private synchronized void showImageView(ItemLoadImage image, boolean isDownloadNewImg) {
        // 檢查是否支援 WebView 功能
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        if (isImageShow) {
            TraceUtility.traceData(verbose, logTag, "showImageView.isImageShow = " + isImageShow);
            return;
        }
        isImageShow = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) this.findViewById(R.id.schedule_note_imageview_llImageViewAll));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ItemFormAttach attach = null;
        String folderPath;
        if (image != null) {
            attach = (ItemFormAttach) image.getItemAtt();
        }
        // With no attachment the viewer is not shown, and the flag is cleared so a later tap can
        // open it.
        if (attach == null) {
            isImageShow = false;
            return;
        }

        WebView imageView = layout.findViewById(R.id.schedule_note_imageview_wvImage);
            imageView.clearCache(true);
            imageView.getSettings().setSupportZoom(true);
            imageView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            imageView.getSettings().setJavaScriptEnabled(true);
            imageView.getSettings().setUseWideViewPort(true);
            imageView.getSettings().setBuiltInZoomControls(true);
            imageView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            imageView.getSettings().setLoadWithOverviewMode(true);//將圖片調整到適合WebView大小
            imageView.getSettings().setAllowFileAccess(true);
            imageView.setTag(R.id.tag_img_load_id, attach.getFile_id());
            // A downloaded file is shown from local storage through an HTML wrapper, and its path
            // is kept for saving. Otherwise the file is fetched by file_id only when
            // isDownloadNewImg is true; if not, a blank page is shown and the saved path is
            // cleared.
            if (attach.getApp_is_download().equalsIgnoreCase("Y")) {
                // 檔案目錄
                folderPath = fileHelper.getBigPhotoPath() + "/" + attach.getAtt_path();
                // 處理圖片
                imageView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(folderPath), "text/html", "UTF-8", "about:blank");
                currentImageHtml = folderPath;
            } else {
                // 如果允許重新下載才真的做下載
                if (isDownloadNewImg) {
                    imageView.loadUrl("about:blank");
                    // 檔案目錄
                    folderPath = fileHelper.getBigPhotoPath() + "/" + attach.getFile_id();
                    // 取得圖片
                    getImage(attach.getAtt_url(), folderPath);
                } else {
                    currentImageHtml = "";
                    imageView.loadUrl("about:blank");
                }
            }
            //將 LinearLayout 與 RelativeLayout 都隱藏
            ((LinearLayout) layout.findViewById(R.id.schedule_note_imageview_llRemark)).setVisibility(View.GONE);
            ((RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlPre)).setVisibility(View.GONE);
            ((RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlNext)).setVisibility(View.GONE);
            TextView mTextView = (TextView) layout.findViewById(R.id.schedule_note_imageview_tvOriginal);
            if (mTextView != null) {
                if (fileHelper.isOriginalBigPhoto(attach.getAtt_path())) {
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mTextView.setVisibility(View.GONE);
                }
            }

            final ImageButton btnBack = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibExit);

            TraceUtility.traceData(verbose, logTag, "ibExit.isEnabled = " + btnBack.isEnabled());
            TraceUtility.traceData(verbose, logTag, "ibExit.isActivated = " + btnBack.isActivated());
            TraceUtility.traceData(verbose, logTag, "ibExit.isClickable = " + btnBack.isClickable());
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TraceUtility.traceData(verbose, logTag, "ibExit.onClick");
                    hideSoftInputWindow(context, v);
                    // 關閉影像檢視
                    TraceUtility.traceData(verbose, logTag, "dialog.dismiss");
                    isImageShow = false;
                    // Clearing isImageShow before dismiss allows another viewer to open
                    // afterwards.
                    loadingDialog.dismiss();
                }
            });

            ImageButton mImageButton = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInputWindow(context, v);
                    // 將圖片儲存到 SDCard
                    saveImageToSDCard(context, currentImageHtml);
                }
            });
            // Uses a full-screen device theme. The dialog must be shown before its window
            // attributes are applied and before the content is added with insets.
            loadingDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault).create();
            final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            mParams.copyFrom(loadingDialog.getWindow().getAttributes());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            loadingDialog.getWindow().setAttributes(mParams);

            final AppBaseActivity mActivity = (AppBaseActivity)context;
            mActivity.addDialogContentViewWithInsets(loadingDialog,layout,mParams);
    }

    private void launchGallery() {
        TraceUtility.traceData(verbose, logTag, ".launchGallery.Start");
        try {
            // 說明：呼叫 系統圖庫.進行檔案選取
            new PickMediaPickerCore(new MediaPickCallbacks.MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(verbose, logTag, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), 80);
        }
    }
    /**
     * Opens the option filter screen for a dynamic field. The item type is read at
     * this.selectedIndex, but the preselected values are read at the selectedIndex parameter.
     * Radio boxes are single-select, so nothing is preselected for them.
     */
    private void openItemFilter(int selectedIndex) {
        String option_id;
        boolean isSingle;
        ItemDynaObjValue itemValue = dynaObj.getShownValue(this.selectedIndex);
        isSingle = false;
        if (itemValue != null) {
            if (itemValue.getItem_type() == ItemDynamicItems.ItemType.RadioBox) {
                isSingle = true;
            }
            ItemDynaObjItem item = dynaObj.getItem(itemValue.getItem_id());
            String activityTitle = null;
            if (item != null) {
                option_id = item.getOption_id();
                activityTitle = item.getItem_name();
                List<ItemListData> dataList = new ArrayList<>();
                if (!isSingle) {
                    ItemDynaObjValue mItemDynaObjValue = dynaObj.getShownValue(selectedIndex);
                    if (mItemDynaObjValue != null) {
                        if (!isEmptyString(mItemDynaObjValue.getItem_value())) {
                            // Stored keys and display values are split on the same separator.
                            // Display text is used only when both lists have the same count, so
                            // "a,b" with "A" shows the keys a and b.
                            String[] key = mItemDynaObjValue.getItem_value().split(AppConfig.strDOT, -1);
                            String[] showdata = mItemDynaObjValue.getApp_show_value().split(AppConfig.strDOT, -1);
                            for (int iIndex = 0; iIndex < key.length; iIndex++) {
                                ItemListData data = new ItemListData();
                                data.setKey(key[iIndex]);
                                data.setIsSelect(true);
                                if (showdata.length == key.length) {
                                    data.setSubject(showdata[iIndex]);
                                    data.setShowData(showdata[iIndex]);
                                } else {
                                    data.setSubject(key[iIndex]);
                                    data.setShowData(key[iIndex]);
                                }
                                dataList.add(data);
                            }
                        }
                    }
                }
                final String tag = custhist_cust_list_item_filter.TAG;
                // Old cache data for the next level is removed before the preselected list is
                // stored, so the filter screen never reads data left from an earlier open.
                appMain.removeCacheDataByType(tag, false, iActivityLevelNext);
                Intent intent = new Intent();
                List saveList = new ArrayList<>();
                saveList.add(appMain.createTransaction("BUNDLE_ItemListData_Pre", ItemListData.convListToString(dataList)));
                appMain.setCacheDataWithoutAlarm(tag, saveList, false, iActivityLevelNext);
                Bundle args = new Bundle();
                args.putString("BUNDLE_OptionalID", option_id);
                args.putString("BUNDLE_ActivityTitle", activityTitle);
                args.putBoolean("BUNDLE_IsSingle", isSingle);
                args.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                intent.putExtras(args);
                intent.setClass(context, custhist_cust_list_item_filter.class);
                getResultLauncher.launch(intent);
            }
        }
    }


    /**
     * The tcCode argument does not change this dialog; only the message is shown, with a single
     * confirm button.
     */
    private void showWarningDialog(final AppApiUtility.AppAsyncTaskCode tcCode, final int message) {
        new AlertDialog.Builder(context).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    private enum emCustPage{
        company,contact,none
    }

    /**
     * The trailing comments name the server request that initData sends for each type. Types
     * without a comment send no request on a first start.
     */
    protected enum emEditType {
        personal_add,
        personal_add_custom, // tc_GetPersonalCustDetail2
        personal_edit, // tc_Get_PersonalCustDetail
        personal_edit_custom, // tc_GetPersonalCustDetail2
        company_add,
        company_add_custom, // tc_GetCompanyCustDetail2
        company_edit, // tc_GetCompanyCustDetail
        company_edit_custom, // tc_GetCompanyCustDetail2
        none
    }
}
