package com.zallalio.servicejdc.app.schedule;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import app.dialog.LocationCallback2;
import app.attach.AttachImageHost;

/**
 * 介面-動態表單
 */
public class schedule_note_dynamicpage extends AppBaseActivity implements AttachImageHost, LocationCallback2 {
    public static final String TAG = schedule_note_dynamicpage.class.getSimpleName();
    private String strJobSN;
    private ArrayList<View> mPageViews;
    private String strFormID;

    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    private ItemFormAttach gItemFormAttach = null;
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
    private ItemJobForm itemJobForm;
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
    private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();

    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<ItemJobFormDefaultValue>();

    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    private ItemAppFile gItemAppFile = null;//附件用
    private View mFileView;

    private ImageView mImageViewPhoto;
    private EditText mEditText;
    private ImageView mImageViewSignature;//簽名檔圖片
    private DynamicDataObject dynamicDataObject;
    private AlertDialogHelper alertDialogHelper;
    private ImageFileUtility imageFileUtility;
    private ImageFileUtility imageFileUtility_formfix;
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
    boolean isNew = true;
    private ViewPager mViewPager;
    private int intCurrentPage = -1;
    private LinearLayout llDot;
    private RelativeLayout rlPage;
    private TextView tvDot;
    private String[] mTextDot;
    private boolean isSysRecovery = false;
    private int intSysRecoveryPage = -1;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    public enum NowApiJobStatus {
        get_forms,
        send_forms,
        getFormDataByReplyID,
        get_image,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    boolean isOnlySyncDB = false;
    private boolean isCrashRecoverCheck = true;
    private boolean isNewFlag = false;
    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;

    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqliteVer, boolean isUpdateFormUseDB) {
        boolean isGoNextPageReload = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strFormID);

        // syncDB is registered before get_forms is removed, so the pending-action list never
        // empties between the two and an early showData call cannot build the screen too soon.
        addListAction(NowApiJobStatus.syncDB.name());
        removeListAction(NowApiJobStatus.get_forms.name());
        if (isUpdateFormUseDB) {
            String strNowExtendDBKeyID = AppUtility.baseDBHelper.getExtendDBKeyId(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID, strNowExtendDBKeyID, lstSqliteVer);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqliteVer));
            // On failure this method returns without calling showData, so the syncDB action added
            // above stays pending until the error path resolves it.
            if (!isSuccess) {

                showExtendErrorFromUpdateDB(lstSqliteVer, isUpdateFormUseDB);
                return;
            } else {
                if (lstSqliteVer == null || lstSqliteVer.size() == 0) {
                    // An empty version list after a successful update means nothing changed, so
                    // checkNeedUpdate is skipped and the page goes straight to showData.
                    isGoNextPageReload = true;//true表示不用再往下問CheckNeedUpdate
                }
            }
        }

        if (!isGoNextPageReload) {
            boolean isNeedUpdate = AppUtility.baseDBHelper.checkNeedUpdate(strFormID, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                // The sync runs asynchronously; showData is not called here, and the callback is
                // expected to call it with syncDB to clear the pending action.
                callSyncDBData(strFormID);
            } else {
                isGoNextPageReload = true;
            }
        }

        if (isGoNextPageReload) {
            showData(NowApiJobStatus.syncDB.name());
        }
    }

    /**
     * 呈現資料畫面
     *
     * @param _strNowAPI
     */
    private void showData(String _strNowAPI) {
        // Each async step registers a token with addListAction; removeListAction returning a
        // positive count means other steps are still pending, so the screen is built only when the
        // last one arrives here.
        if (removeListAction(_strNowAPI) > 0) {
            return;
        }

        // A sync-only pass stops here without building pages; the flag is reset so the next call
        // goes on to render normally.
        if (isOnlySyncDB) {
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            this.clearAllLoading();
            return;
        }

        if (AppUtility.baseDBHelper.hasFormTable(strFormID, OfflineDBObject.syncTables)) {
            setExtendDBPermissionByForm_id(strFormID);
        }

        // During system recovery the form definition is kept from the restored state instead of
        // being reloaded from the database.
        if (!isSysRecovery) {
            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
        }

        if (mItemDynamicForm != null) {
            litItemDynamicGroup = mItemDynamicForm.getGroups();


            if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery = " + isSysRecovery);
                if (!isSysRecovery) {
                    // itemJobForm is read from the database only when it has not already been set,
                    // so a form object built or restored earlier is kept.
                    if (itemJobForm == null) {
                        itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID);//找DB
                    }

                    // A job form counts as new only when it has no saved app values; isNewFlag
                    // keeps this result for the default-row handling further down.
                    if (itemJobForm.getApp_value() != null && itemJobForm.getApp_value().size() > 0) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNew = " + isNew);
                        isNew = false;
                    }else{
                        isNew = true;
                    }
                    isNewFlag = isNew;

                    // On the first pass the cached crash data is checked and this method returns;
                    // that check is expected to clear isCrashRecoverCheck and call showData again.
                    if (isCrashRecoverCheck) {
                        chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_jobassign_normal);
                        return;
                    }
                }

                downFileTrigerType = DownFileTrigerType.ByPreFill;
                // The prefill map is built only once, because getPreFillByServer re-enters
                // showData and a second pass must not rebuild the map or request the images again.
                if (mapFormAttach_FromServer_PreFill == null) {
                    mapFormAttach_FromServer_PreFill = new HashMap<String, ItemFormAttach>();

                    boolean isNowShowPreFillImageUI = false;
                    for (ItemJobFormDefaultValue defaultvalue : itemJobForm.getDefault_value()) {
                        if (defaultvalue.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                            String sFileID = defaultvalue.getItem_value();
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.GetFormDataByReplyID.ImageItem.sFileID=" + sFileID);

                            String sFileName = sFileID;
                            // The file id is used directly as the file name under the big-photo
                            // folder, so an image already on the device is marked as downloaded.
                            boolean isFileExist = ImageFileUtility.fileExists(imageFileUtility.getBigPhotoPath() + "/" + sFileName);

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.isFileExist=" + isFileExist);

                            ItemFormAttach itemFormAttach = new ItemFormAttach();
                            itemFormAttach.setFile_id(sFileID);
                            itemFormAttach.setForm_sn(itemJobForm.getJob_sn());
                            itemFormAttach.setForm_id(itemJobForm.getForm_id());
                            itemFormAttach.setReply_user_id("");
                            itemFormAttach.setAtt_url(AppUtility.dataprocess.getFileUrl(defaultvalue.getItem_value()));//file_url
                            itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(defaultvalue.getItem_value()));
                            itemFormAttach.setAtt_desc("");//file_desc

                            if (isFileExist) {
                                itemFormAttach.setAtt_path(sFileID);
                                itemFormAttach.setApp_is_download("Y");
                                itemFormAttach.setApp_is_download_tb("Y");
                            } else {
                                itemFormAttach.setApp_is_download("N");
                                itemFormAttach.setApp_is_download_tb("N");
                                isNowShowPreFillImageUI = true;
                            }

                            itemFormAttach.setApp_is_upload("N");
                            itemFormAttach.setApp_sourcepath("");

                            mapFormAttach_FromServer_PreFill.put(sFileID, itemFormAttach);
                        }
                    }
                    // If any prefill image is missing locally, rendering waits for the server
                    // download; fillPreImage stays pending until that call returns through
                    // showData.
                    if (isNowShowPreFillImageUI) {
                        addListAction(NowApiJobStatus.fillPreImage.name());
                        getPreFillByServer();
                        return;
                    }
                }

                dynamicDataObject.setChangeCheck(false);
                dynamicDataObject.setInitLoadStatus(DynamicDataObject.emInitLoadData.initLoad);

                if (itemJobForm != null) {
                    lstDefaultValue.clear();
                    lstDefaultValue_old.clear();

                    List<ItemJobFormDefaultValue> lstSourceDefaults =  itemJobForm.getDefault_value();
                    for (ItemJobFormDefaultValue itemJobFormDefaultValue : lstSourceDefaults) {
                        lstDefaultValue.add(itemJobFormDefaultValue);
                    }

                    // A deep copy of the defaults is made by converting them to a string and back,
                    // so lstDefaultValue_old is not changed when lstDefaultValue entries are
                    // overwritten by app values below.
                    String strTmp = ItemJobFormDefaultValue.convListToString(itemJobForm.getDefault_value());

                    ItemJobFormDefaultValue.convStringToList(strTmp);
                    lstDefaultValue_old = ItemJobFormDefaultValue.convStringToList(strTmp);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old_New=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

                    lstPreValue.clear();

                    boolean isFindDef = false;
                    List<ItemJobFormValue> lstNeedCopyAppValues = itemJobForm.getApp_value();
                    if (lstNeedCopyAppValues != null) {
                        Map<String, List<ItemDynamicItemAttrs>> mapItemAttrs = new HashMap<>();
                        List<ItemJobFormDefaultValue> newDef = new ArrayList<>();

                        // A map from item id to item attributes is built across every group and
                        // section for the counter; if an item id repeats, the last one found wins.
                        for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                            ItemDynamicGroup nowGroup = litItemDynamicGroup.get(i);
                            for (int j = 0; j < nowGroup.getSections().size(); j++) {
                                ItemDynamicSections nowSections = (ItemDynamicSections) nowGroup.getSections().get(j);
                                for (ItemDynamicItems nowItems : nowSections.getItems()) {
                                    mapItemAttrs.put(nowItems.getItem_id(), nowItems.getItem_attrs());
                                }
                            }
                        }

                        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                            dynamicDataObject.countUtilities = new CountUtilities(lstNeedCopyAppValues, mapItemAttrs);
                        }

                        for (ItemJobFormValue nowValue : lstNeedCopyAppValues) {//如果有app_value就覆蓋lstDefaultValue資料
                            lstPreValue.add(nowValue);

                            isFindDef = false;
                            for (ItemJobFormDefaultValue defValue : lstDefaultValue) {
                                // Matching uses the item id without case plus the row number;
                                // every matching default is overwritten, not just the first.
                                if (nowValue.getItem_id().equalsIgnoreCase(defValue.getItem_id()) && nowValue.getRow_sn() == defValue.getRow_sn()) {
                                    defValue.setItem_value(nowValue.getItem_value());
                                    defValue.setIsAppValue(true);
                                    defValue.setItem_source(nowValue.getItem_source());
                                    defValue.setDefault_row(defValue.getRow_sn());
                                    isFindDef = true;
                                }
                            }
                            // An app value with no matching default becomes a new editable default
                            // row, so saved values for rows the server did not prefill are still
                            // shown.
                            if(!isFindDef){
                                ItemJobFormDefaultValue newDefValue = new ItemJobFormDefaultValue();
                                newDefValue.setItem_id(nowValue.getItem_id());
                                newDefValue.setItem_type(nowValue.getItem_type());
                                newDefValue.setItem_value(nowValue.getItem_value());
                                newDefValue.setRow_sn(nowValue.getRow_sn());
                                newDefValue.setIs_readonly("N");
                                newDefValue.setIsAppValue(true);
                                newDefValue.setItem_source(nowValue.getItem_source());
                                lstDefaultValue.add(newDefValue);
                            }
                        }
                        // When app values exist, only the entries they touched are kept, so
                        // defaults not backed by a saved value are dropped from what the page
                        // shows. With no app values, all server defaults are shown.
                        if (lstNeedCopyAppValues.size() > 0) {
                            for (ItemJobFormDefaultValue defvalue : lstDefaultValue) {
                                if (defvalue.getIsAppValue()) {
                                    newDef.add(defvalue);
                                }
                            }
                            lstDefaultValue = newDef;
                        }
                    }
                    // The form keeps the untouched server defaults; only lstDefaultValue carries
                    // the merged values into the page.
                    itemJobForm.setDefault_value(lstDefaultValue_old);//表單內容加入表單
                    // The counter built from the app values is released here, before a new one is
                    // built from the group definitions further down.
                    if (dynamicDataObject.countUtilities != null) {
                        dynamicDataObject.releaseCounter();
                    }
                } else {
                    // With no stored job form, an empty one is created with a fresh reply code, so
                    // a first-time form can still be saved.
                    itemJobForm = new ItemJobForm();
                    itemJobForm.setForm_id(strFormID);
                    itemJobForm.setRequired("N");

                    itemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
                    itemJobForm.setApp_value(ItemJobFormValue.convStringToList(""));
                    itemJobForm.setApp_status("F");
                    itemJobForm.setIsFinish("N");
                    itemJobForm.setApp_isSendFail("N");
                    itemJobForm.setReply_code(UUID.randomUUID().toString());
                }

                dynamicDataObject.setItems(lstDefaultValue);

                tvHeadTitle.setText(mItemDynamicForm.getForm_name());

                mPageViews = new ArrayList<View>();
                // The counter is built again from the group definitions only, for use while the
                // page views are created.
                if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                    dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
                }
                // One page view is made for each group. setDynamicView is expected to fill
                // lstObject and mapObjectIdx, which are passed to dynamicDataObject only after
                // every page has been built.
                for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                    mPageViews.add(setDynamicView(litItemDynamicGroup.get(i)));
                }


                this.dynamicDataObject.setObjects(lstObject);

                this.dynamicDataObject.setExtras(mapObjectIdx);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNewFlag = " + isNewFlag);
                // Unused defaults are cleared and the user-defined database rows are set up only
                // for a new form, so saved answers on an existing form are not replaced.
                if(isNewFlag){
                    dynamicDataObject.clearUnusedDefaults((itemJobForm.getDefault_value()));

                    List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
                    dynamicDataObject.initUserDefinedDb((itemJobForm.getDefault_value()), lstEffectObj);
                }

                this.dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx,isNewFlag);

                rlPage = (RelativeLayout) findViewById(R.id.schedule_note_dynamicpage_rlPage);
                // Page dots are shown only when there is more than one page. A restored page index
                // above 0 is kept; otherwise the first page is marked.
                if (mPageViews.size() > 1) {//多頁顯示小白帶
                    llDot = (LinearLayout) findViewById(R.id.schedule_note_dynamicpage_llDot);
                    tvDot = (TextView) findViewById(R.id.schedule_note_dynamicpage_tvDot);
                    mTextDot = new String[mPageViews.size()];

                    if (intCurrentPage > 0) {
                        setPageDot(intCurrentPage);
                    } else {
                        setPageDot(0);
                    }
                } else {
                    rlPage.setVisibility(View.GONE);
                }

                //		取得ViewPagers物件
                mViewPager = (ViewPager) findViewById(R.id.schedule_note_dynamicpage_vpViewpager);
                mViewPager.setAdapter(new MyPagerAdapter());

                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        setPageDot(arg0);
                    }
                });
                mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Editing is unlocked and the pager redrawn only after the data has
                        // finished loading, so input cannot happen while the first load is still
                        // running.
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

                if (isSysRecovery) {
                    // Page 0 is already the default, so only a later restored page needs to be
                    // set.
                    if (intSysRecoveryPage > 0) {
                        mViewPager.setCurrentItem(intSysRecoveryPage);
                    }

                    // 每個key只處理第一個對應的物件
                    nextKey:
                    for (String sysRecovery_item_Key : lstSysRecoveryItemKey) {
                        for (ItemDynamicObject ido : lstObject) {
                            // Recovery keys are matched to object ids exactly. Each case jumps to
                            // the next key, so only the first matching object is handled for each
                            // key.
                            if (sysRecovery_item_Key.contentEquals(ido.getObject_id())) {
                                switch (ido.getObjectType()) {
                                    case ImageItem:
                                        mImageViewPhoto = (ImageView) ((View) ido.getObject()).getTag(R.id.tag_image_view_main);
                                        if (mImageViewPhoto != null) {
                                            if (gItemFormAttach != null && imageFileUtility != null) {
                                                mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                                mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));

                                                boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());

                                                // The restored attachment is cleared after it is
                                                // used once, so another image item cannot pick up
                                                // the same photo.
                                                gItemFormAttach = null;

                                                ImageView image_delicon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                                TextView text_view_text = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                                TextView text_view_original = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);

                                                image_delicon.setVisibility(View.VISIBLE);
                                                text_view_text.setVisibility(View.GONE);

                                                if (isOriginalBigPhoto) {
                                                    text_view_original.setVisibility(View.VISIBLE);
                                                } else {
                                                    text_view_original.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        continue nextKey;
                                    case Signature:
                                        ImageView iv_signpreview = (ImageView) ((View) ido.getObject()).getTag(R.id.tag_image_view_main);
                                        if (iv_signpreview != null) {
                                            mImageViewSignature = iv_signpreview;
                                        }
                                        continue nextKey;
                                    case FileItem:
                                        View file_view = (View) ido.getObject();
                                        if (file_view != null) {
                                            mFileView = file_view;
                                        }
                                        if (mFileView != null && gItemAppFile != null && imageFileUtility != null) {
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                            dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                            // mFileView is cleared after binding, so the restored
                                            // file is attached to only one view.
                                            mFileView = null;
                                        }
                                        continue nextKey;
                                    case Locate:
                                        // Only the target field is remembered here; the location
                                        // callback is expected to write into it later.
                                        mEditText = (EditText) ido.getObject();
                                        continue nextKey;
                                    case FixedImage:
                                        mImageViewPhoto = (ImageView) ((View) ido.getObject()).getTag(R.id.tag_image_view_main);
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                        if (mImageViewPhoto != null) {
                                            if (gItemFormAttach != null && imageFileUtility_formfix != null) {
                                                mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                                mImageViewPhoto.setImageDrawable(imageFileUtility_formfix.getSmallDrawable(gItemFormAttach.getAtt_path()));

                                                gItemFormAttach = null;
                                            }
                                        }
                                        continue nextKey;
                                    default:
                                        continue nextKey;
                                }
                            }
                        }
                    }
                }

                // Every path that builds the page ends here and returns before the empty-form
                // error below is shown.
                procInitLoadFinish(false);
                return;
            }
        }

        // This is reached when there is no form definition or it has no groups.
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                getResources().getString(R.string.err_forms_empty_title), true, AlertDialogHelper.MessageType.alert);
    }


}
