package com.zallalio.servicejdc.app.schedule;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import app.dialog.LocationCallback2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_dynamicpage_flow extends AppBaseActivity
        implements LocationCallback2, AttachImageHost {
    public static final String TAG;

    private String strFormID;

    private ItemJobForm itemJobForm;

    private String strJobSN;
    private String strReplyCode;
    private int intFlowID;

    private DynamicDataObject dynamicDataObject;

    //** UI
    private ImageView mImageViewPhoto;
    private ImageView mImageViewSignature;
    private EditText mEditText;
    private View mFileView;
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private LinearLayout llDot;
    private TextView tvDot, tvNew;
    private String[] mTextDot;
    private ArrayList<View> mPageViews;
    private ViewPager mViewPager;

    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<>();
    private List<ItemJobFormValue> lstPreValue = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();

    //** File
    private ItemAppFile gItemAppFile = null;
    private AttachmentFileStore imageFileUtility;
    private AttachmentFileStore imageFileUtility_formfix;//** For Fixed Image

    private ItemFormAttach gItemFormAttach = null;
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill;

    private boolean isNew = false;
    private boolean isFlowIDChange = false;

    private RelativeLayout rlPage;
    private int intCurrentPage = -1;

    private boolean isSysRecovery = false;
    private int intSysRecoveryPage = -1;

    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

    //** 詳細資訊
    private String sCalc_info = "";
    //** 詳細資訊

    boolean isOnlySyncDB = false;
    private boolean isCrashRecoverCheck = true;
    private boolean isNewFlag = false;

    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.Other;

    public enum ApiJobStatus {
        get_forms,
        send_forms,
        calcLeaveHours,
        calcOTHours,
        checkReplyCodes,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none;
    }

    private void showData(String sLastApiAction) {

        if (isNew) {
            tvNew.setVisibility(View.VISIBLE);
        } else {
            tvNew.setVisibility(View.GONE);
        }

        // Each API call that finishes removes its action from the pending list; the page is built
        // only when the last one returns, so any earlier caller exits here with the remaining
        // count above zero.
        int intRemain = removeListAction(sLastApiAction);
        if (intRemain > 0) return;

        // A sync-only pass ends once the database is current, without rebuilding the pages; the
        // flag is reset so the next call builds them normally.
        if (isOnlySyncDB) {
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }

        //** 以 extend db permission 篩選可編輯欄位
        if (AppUtility.baseDBHelper.isExtendDBForm(strFormID, OfflineDBObject.extendDBType)) {
            setExtendDBPermissionByForm_id(strFormID);
        }

        // While the crash-recovery check is on, cached temp data is looked up first and this
        // method returns without building anything; later steps run only once the flag is off.
        if (isCrashRecoverCheck) {
            chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_jobassign_sign);
            return;
        }

        // Set before the prefill scan so that any file download started from here is tagged as
        // triggered by prefill.
        downFileTrigerType = DownFileTrigerType.ByPreFill;

        //** Prefill Image
        if (mapFormAttach_FromServer_PreFill == null) {
            mapFormAttach_FromServer_PreFill = new HashMap<>();
            boolean isNeedSync = false;
            // Every image default value is recorded, found or not; its item value is used as the
            // file ID, as the local file name under the big-photo path, and as the map key.
            for (ItemJobFormDefaultValue dbRow : itemJobForm.getDefault_value()) {
                if (dbRow.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                    String strPhotoJson = dbRow.getItem_value();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.GetFormDataByReplyID.ImageItem.sFileID=" + strPhotoJson);
                    boolean isFileExist = AttachmentFileStore.fileExists(imageFileUtility.getBigPhotoPath() + "/" + strPhotoJson);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.isFileExist=" + isFileExist);
                    ItemFormAttach item = new ItemFormAttach();
                    item.setFile_id(strPhotoJson);
                    item.setForm_sn(itemJobForm.getJob_sn());
                    item.setForm_id(itemJobForm.getForm_id());
                    item.setReply_user_id("");
                    item.setAtt_url(AppUtility.dataprocess.getAttachUrl(strPhotoJson));
                    item.setAtt_thumbnail(AppUtility.dataprocess.getAttachThumbnailUrl(strPhotoJson));
                    item.setAtt_desc("");
                    // A file already on disk is marked downloaded for both full size and
                    // thumbnail, so only missing files cause a server sync.
                    if (isFileExist) {
                        item.setAtt_path(strPhotoJson);//** File ID 對應到檔名
                        item.setApp_is_download("Y");
                        item.setApp_is_download_tb("Y");
                    } else {
                        item.setApp_is_download("N");
                        item.setApp_is_download_tb("N");
                        isNeedSync = true;
                    }
                    item.setApp_is_upload("N");
                    item.setApp_sourcepath("");
                    mapFormAttach_FromServer_PreFill.put(strPhotoJson, item);
                }
            }

            //** 沒有圖檔,或圖檔已存在,則不需重抓
            if (isNeedSync) {
                // The action is registered before the request, so the pending count is above zero
                // until the prefill response calls showData again.
                addListAction(schedule_note_dynamicpage.NowApiJobStatus.fillPreImage.name());
                getPreFillByServer();
                return;
            }
        }

        // Change tracking is turned off and initial-load mode is set before values are bound, so
        // filling the form is not counted as a user edit.
        dynamicDataObject.setChangeCheck(false);

        dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.intFlowID=" + intFlowID);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.mItemDynamicForm.getBpm_flow_id()=" + mItemDynamicForm.getBpm_flow_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.itemJobForm.getBpm_flow_id()=" + itemJobForm.getBpm_flow_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNew=" + isNew);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNewFlag=" + isNewFlag);

        // A flow ID of -1 means no saved flow to compare. When the form's current flow differs, an
        // existing record stops here with a message, while a new record takes the form's flow ID
        // and goes on.
        if (intFlowID != -1 && mItemDynamicForm.getBpm_flow_id() != intFlowID) {
            isFlowIDChange = true;
            if (!isNewFlag) {
                showFlowIDChangeMessage();
                clearAllLoading();
                return;
            } else {
                intFlowID = mItemDynamicForm.getBpm_flow_id();
            }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemFormData is null = " + (itemJobForm == null));

        if (itemJobForm != null) {

            // lstDefaultValue is rebuilt from the job form on every pass, so values merged on an
            // earlier call do not pile up.
            lstDefaultValue.clear();
            List<ItemJobFormDefaultValue> lstFormData = itemJobForm.getDefault_value();
            for (ItemJobFormDefaultValue dbRow : lstFormData) {
                lstDefaultValue.add(dbRow);
            }

            lstPreValue.clear();//** DB's AppValue To Pre Value
            List<ItemJobFormValue> lstValue = itemJobForm.getApp_value();
            if (lstValue != null) {
                // itemid,itemAttr
                Map<String, List<ItemDynamicItemAttrs>> itemsMap = new HashMap<>();

                // Maps item ID to its attributes across all groups and sections; when an ID occurs
                // twice, the later item's attributes are kept.
                for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                    ItemDynamicGroup lem = litItemDynamicGroup.get(i);

                    for (int j = 0; j < lem.getSections().size(); j++) {

                        ItemDynamicSections sec = (ItemDynamicSections) lem.getSections().get(j);
                        for (ItemDynamicItems item : sec.getItems()) {
                            itemsMap.put(item.getItem_id(), item.getItem_attrs());
                        }
                    }
                }
                if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                    dynamicDataObject.counter = new CountUtilities(lstValue, itemsMap);
                }

                // A saved app value overwrites every default with the same item ID, ignoring case,
                // and the same row number. A value with no match is added as a new editable
                // default, so rows added on the device are kept.
                for (ItemJobFormValue dbRow : lstValue) {
                    lstPreValue.add(dbRow);
                    boolean isInLst = false;
                    for (ItemJobFormDefaultValue defaultValue : lstDefaultValue) {
                        if (dbRow.getItem_id().equalsIgnoreCase(defaultValue.getItem_id())) {
                            if (dbRow.getRow_sn() == defaultValue.getRow_sn()) {
                                isInLst = true;
                                defaultValue.setItem_value(dbRow.getItem_value());
                                defaultValue.setIsAppValue(true);
                                defaultValue.setItem_source(dbRow.getItem_source());
                            }
                        }
                    }
                    if (!isInLst) {
                        ItemJobFormDefaultValue newDefault = new ItemJobFormDefaultValue();
                        newDefault.setItem_id(dbRow.getItem_id());
                        newDefault.setItem_type(dbRow.getItem_type());
                        newDefault.setItem_value(dbRow.getItem_value());
                        newDefault.setRow_sn(dbRow.getRow_sn());
                        newDefault.setIs_readonly("N");
                        newDefault.setIsAppValue(true);
                        newDefault.setItem_source(dbRow.getItem_source());
                        lstDefaultValue.add(newDefault);
                    }
                }

                //** 若有previous資料, 把server預設值清除, 使用DB 本機暫存的預設值
                if (lstValue.size() > 0) {
                    List<ItemJobFormDefaultValue> lstBindValue = new ArrayList<>();
                    for (ItemJobFormDefaultValue curValue : lstDefaultValue) {
                        if (curValue.getIsAppValue()) {
                            lstBindValue.add(curValue);
                        }
                    }
                    lstDefaultValue = lstBindValue;
                }
            }

            // The original server default list is put back on the job form, so later calls to
            // getDefault_value see server values and not the filtered list.
            itemJobForm.setDefault_value(lstFormData);
            // This counter was built from the saved values only for the merge above; it is
            // released before a new one is built from the groups further down.
            if (dynamicDataObject.counter != null) {
                dynamicDataObject.releaseCounter();
            }
        } else {
            // With no stored job form, an empty unfinished form is created for this job, reply
            // code and flow, with empty default and app value lists.
            itemJobForm = new ItemJobForm();
            itemJobForm.setForm_id(strFormID);
            itemJobForm.setRequired("N");
            itemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
            itemJobForm.setApp_value(ItemJobFormValue.convStringToList(""));
            itemJobForm.setApp_status("F");
            itemJobForm.setIsFinish("N");
            itemJobForm.setJob_sn(strJobSN);
            itemJobForm.setBpm_flow_id(intFlowID);

            itemJobForm.setApp_isSendFail("N");
            itemJobForm.setReply_code(strReplyCode);

            ItemCalcInfo calcInfo = ItemCalcInfo.convStringToItem(sCalc_info);
            itemJobForm.setCalc_info(calcInfo);
        }

        dynamicDataObject.setItems(lstDefaultValue);

        tvHeadTitle.setText(mItemDynamicForm.getForm_name());
        mPageViews = new ArrayList<>();

        // The counter is rebuilt from the group definitions before the page views are made,
        // presumably so the views being built can use it.
        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
            dynamicDataObject.counter = new CountUtilities(litItemDynamicGroup);
        }

        // One page view per group; lstObject and mapObjectIdx are filled while the views are
        // built, so they must be passed to dynamicDataObject only after this loop.
        for (int i = 0; i < litItemDynamicGroup.size(); i++) {
            View view = setDynamicView(litItemDynamicGroup.get(i));
            mPageViews.add(view);
        }

        dynamicDataObject.setObjects(lstObject);
        dynamicDataObject.setExtras(mapObjectIdx);

        // Only a new record clears unused defaults and sets up the user-defined database from the
        // pending rows.
        if (isNewFlag) {
            dynamicDataObject.clearUnusedDefaults(itemJobForm.getDefault_value());
            List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " +
                    ItemAppAssociatedObject.convListToString(lstEffectObj));
            dynamicDataObject.initUserDefinedDb(itemJobForm.getDefault_value(), lstEffectObj);
        }
        dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNewFlag);

        //** 頁數
        rlPage = (RelativeLayout) findViewById(R.id.report_dynamicpage_rlPage);
        // The page indicator shows only when there is more than one page. A saved current page
        // above zero is restored, and anything else starts at page 0.
        if (mPageViews.size() > 1) {
            llDot = (LinearLayout) findViewById(R.id.report_dynamicpage_llDot);
            tvDot = (TextView) findViewById(R.id.report_dynamicpage_tvDot);
            mTextDot = new String[mPageViews.size()];

            if (intCurrentPage > 0) {
                setPageDot(intCurrentPage);
            } else {
                setPageDot(0);
            }
        } else {
            rlPage.setVisibility(View.GONE);
        }

        mViewPager = (ViewPager) findViewById(R.id.report_dynamicpage_vpViewpager);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                setPageDot(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Locking is lifted, and drawing and layout are turned back on, only after the data has
        // finished loading, when the pager is attached to the window.
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

                if (dynamicDataObject.isLoaded()) {
                    dynamicDataObject.setLocked(false);
                    v.setWillNotDraw(false);
                    v.requestLayout();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // Recovery after the system killed the activity: the saved page is restored, and the
        // pending photo, file or view references are tied back to the rebuilt views.
        if (isSysRecovery) {
            if (intSysRecoveryPage > 0) {
                mViewPager.setCurrentItem(intSysRecoveryPage);
            }

            //** 每個 key 只處理第一個符合的物件
            nextKey:
            for (String strItemKey : lstSysRecoveryItemKey) {
                for (ItemDynamicObject itemObject : lstObject) {
                    if (strItemKey.contentEquals(itemObject.getObject_id())) {
                        switch (itemObject.getObjectType()) {
                            case ImageItem:
                                mImageViewPhoto = (ImageView) (((View) itemObject.getObject()).getTag(R.id.tag_image_view_main));
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if ((mImageViewPhoto != null) && (gItemFormAttach != null)) {
                                    if (imageFileUtility == null)
                                        continue nextKey;

                                    // A clone is stored on the view. gItemFormAttach is then
                                    // cleared, so the recovered photo is applied to one image item
                                    // only.
                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());

                                    Drawable smallImage = imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path());
                                    mImageViewPhoto.setImageDrawable(smallImage);

                                    boolean isBigImage = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                    gItemFormAttach = null;

                                    ImageView ivDelIcon = (ImageView) (mImageViewPhoto.getTag(R.id.tag_image_view_delicon));
                                    TextView tvText = (TextView) (mImageViewPhoto.getTag(R.id.tag_image_view_text));
                                    TextView tvOriginal = (TextView) (mImageViewPhoto.getTag(R.id.tag_image_view_original));

                                    ivDelIcon.setVisibility(View.VISIBLE);
                                    tvText.setVisibility(View.GONE);
                                    if (isBigImage) {
                                        tvOriginal.setVisibility(View.VISIBLE);
                                    } else {
                                        tvOriginal.setVisibility(View.GONE);
                                    }
                                }
                                continue nextKey;
                            case FixedImage:
                                mImageViewPhoto = (ImageView) (((View) itemObject.getObject()).getTag(R.id.tag_image_view_main));
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if ((mImageViewPhoto != null) && (gItemFormAttach != null)) {
                                    if (imageFileUtility_formfix == null)
                                        continue nextKey;

                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());

                                    Drawable smallImage = imageFileUtility_formfix.getSmallDrawable(gItemFormAttach.getAtt_path());
                                    mImageViewPhoto.setImageDrawable(smallImage);
                                }
                                continue nextKey;
                            case Signature:

                                ImageView iv = (ImageView) (((View) itemObject.getObject()).getTag(R.id.tag_image_view_main));
                                if (iv != null) {
                                    mImageViewSignature = iv;
                                }

                                continue nextKey;
                            case SingleText:
                            case MutliText:
                            case RadioBox:
                            case Locate:
                                mEditText = (EditText) itemObject.getObject();
                                continue nextKey;
                            case FileItem:
                                View v = (View) itemObject.getObject();
                                if (v != null) {
                                    mFileView = v;
                                }

                                // The recovered file is bound once and the view reference is
                                // cleared, so a second FileItem key does not bind it again.
                                if (mFileView != null && gItemAppFile != null && imageFileUtility != null) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                    dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                    mFileView = null;
                                }
                                continue nextKey;
                            default:
                                continue nextKey;
                        }
                    }
                }
            }
        }

        // Employee details are fetched only on a normal load and skipped when recovering.
        if (!isSysRecovery) {
            getEmployeeDetails();
        }

        // Runs on every path that reaches the end of the build, including after recovery.
        procInitLoadFinish(false);
    }

    /**
     * Registers the syncDB action and clears get_forms. It then either shows the data right away
     * or starts a database sync whose completion is expected to call showData with syncDB.
     */
    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strFormID);

        boolean isNeedShowData = false;
        addListAction(ApiJobStatus.syncDB.name());
        removeListAction(ApiJobStatus.get_forms.name());
        if (isUpdateFormUseDB) {
            //** Form_use.db's sqlite_ver 更新
            String sOldForm_sn = AppUtility.baseDBHelper.getFormUseDBSn(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID, sOldForm_sn, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));

            // On a failed update, an error is shown and the page is not built; the syncDB action
            // stays pending.
            if (!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            }

            // After a successful update with an empty or null version list, there is nothing to
            // sync, so the data is shown directly.
            if ((lstSqlite_ver == null) || (lstSqlite_ver.size() == 0)) {
                isNeedShowData = true;
            }
        }

        boolean isNeedUpdate;
        if (!isNeedShowData) {
            isNeedUpdate = AppUtility.baseDBHelper.isExtendDBNeedUpdate(strFormID, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                callSyncDBData(strFormID);
            } else {
                //** 若非更新, 則直接顯示資料
                isNeedShowData = true;
            }
        }
        if (isNeedShowData) {
            showData(ApiJobStatus.syncDB.name());
        }
    }

    /**
     * Convenience overload that passes null for the two trailing arguments.
     */
    private void showEidtBatchView(boolean isEdit, ItemDynamicTableRow row, ItemDynamicSections sections, boolean isFromTableGroup, boolean isFromTable, boolean isFromTableRow, String currentPageName, HashMap<String, ItemDynamicTable> itemsMap) {
        showEidtBatchView(isEdit, row, sections, isFromTableGroup, isFromTable, isFromTableRow, currentPageName, itemsMap, null, null);
    }
}
