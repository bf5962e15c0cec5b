package com.zallalio.servicejdc.app.signing;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.CacheDataHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

/**
 * 簽核文件流程
 */
public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost {
    public static final String TAG = signing_detail.class.getSimpleName();

    /**
     * 程序跳出此功能回主頁面
     */
    private boolean backToRoot = false;

    private boolean isEditable = true;

    View clickedView;

    List pendingItems;

    /**
     * 表單資料
     */
    ItemFormData formData;

    public static DynamicDataObject.DynamicDataListener sharedCallback;

    private RelativeLayout rootLayout;

    /**
     * 頁面之間的小圓點容器
     */
    private LinearLayout containerLayout;

    /**
     * 動態生成的頁面集合
     */
    private ArrayList pageViews;

    /**
     * 存放頁面之間的小圓點
     */
    private TextView dotText;

    private String[] dotStrings;


    private LinearLayout contentLayout;

    private Button actionButton;


    private ViewPager pager;

    private EditText currentEditText;
    private ImageView currentImage;
    private ImageView imageViewSecond;
    ImageFileUtility imageFileUtility;

    private AppMain appMain;
    private Dialog dialog;

    private ParamCancelDoc cancelParam;

    private ExecutorService executor;
    private RelateImageLoader dataLoader;
    DynamicDataObject dynamicData;

    private ItemDynamicForm dynamicForm = null;

    private List formGroups = null;
    private ItemFormAttach pendingAttach = null;
    private String jobSn = "";

    private String custCode = "";

    private String contractCode = "";

    private HashMap dynamicTables = new HashMap();

    private HashMap formValueMap = new HashMap();

    private List dynamicObjects = new ArrayList();

    private List defaultValues = new ArrayList();

    private List appValues = new ArrayList();

    private Map formAttachMap = new HashMap();

    private Map appFileMap = new HashMap();

    ArrayList attachList = new ArrayList();

    ItemAppFile currentFile = null;

    private boolean initialized = false;

    //region 恢復狀態
    private int currentPage = -1;
    private boolean hasRestoreState = false;
    private int currentPageValue = -1;
    private ArrayList itemKeys = new ArrayList();
    //endregion 恢復狀態

    boolean clearPending = false;

    private boolean auxFlag = false;
    private boolean batchTableLoaded = false;
    private boolean editMode = false;

    /**
     * Names of the API actions kept in the pending action list; showData builds the page only
     * after they are all removed.
     */
    public enum NowApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        syncDB,
        syncDBPermission,
        none,
    }

    /**
     * 動態生成頁面的適配器
     */
    class SignPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) pageViews.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default position result means pages are never reordered or removed after the
            // adapter is set; a changed page list needs a new adapter.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) pageViews.get(position));
            // 要返回和第一個參數是匹配的，因為要和isViewFromObject()方法進行匹配
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so page restore relies on currentPageValue instead.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

    }

    /**
     * 顯示表單資料並動態生成頁面
     */
    private void showData(String strAction) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isBackToRoot= " + backToRoot);
        if (backToRoot)
            return;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.itemFormData is null = " + (formData == null));

        if (formData == null || dynamicData == null)
            return;

        dataLoader = new RelateImageLoader(TAG, new ImageHostDelegate(this), executor, dynamicData);

        // Returns while other API actions are still pending, so the page is built only once, by
        // the last action that finishes.
        if (removeListAction(strAction) > 0) {
            return;
        }

        // A pending clear request drops all queued actions and loading indicators and skips
        // building the page for this call.
        if (clearPending) {
            clearPending = false;
            pendingItems.clear();
            clearAllLoading();
            return;
        }

        if (AppUtility.baseDBHelper.checkFormUseDB(dynamicForm.getForm_id(), OfflineDBObject.extendDbType)) {
            setExtendDBPermissionByForm_id(dynamicForm.getForm_id());
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isCrashRecoverCheck = " + isEditable);

        // Editable forms go through the cached-data check and build their pages there; only the
        // read-only path builds pages directly below.
        if (isEditable) {
            chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_signing);
            return;
        } else {
            dynamicData.setChangeCheck(false);
            dynamicData.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);

            defaultValues.clear();
            List dvalues = formData.getDefault_value();
            for (Object dv : dvalues) {
                defaultValues.add(dv);
            }
            appValues.clear();
            List avalues = formData.getApp_value();

            // Maps each item id to its attribute list across all groups and sections; a duplicate
            // item id keeps the attributes of the last section visited.
            Map<String, List<ItemDynamicItemAttrs>> tmpRules = new HashMap<>();
            for (int i = 0; i < formGroups.size(); i++) {
                ItemDynamicGroup grp = (ItemDynamicGroup) formGroups.get(i);
                for (int j = 0; j < grp.getSections().size(); j++) {
                    ItemDynamicSections s2 = (ItemDynamicSections) grp.getSections().get(j);
                    for (ItemDynamicItems item : s2.getItems()) {
                        tmpRules.put(item.getItem_id(), item.getItem_attrs());
                    }
                }
            }
            // init CountUtilities
            if (CountUtilities.checkIsCount(formGroups)) {
                // The counter is first built from the app values and item rules, then released
                // before setItems and rebuilt from formGroups alone further down.
                dynamicData.countUtilities = new CountUtilities(avalues, tmpRules);
            }

            // Each app value is copied into appValues and merged into defaultValues in one pass,
            // so a default matched by several app values ends with the last one's value and
            // source.
            for (ItemJobFormValue av : (List<ItemJobFormValue>) avalues) {
                appValues.add(av);
                boolean with_default_value = false;
                for (ItemJobFormDefaultValue dv : (List<ItemJobFormDefaultValue>) defaultValues) {
                    // An app value overrides a default only when both the item id
                    // (case-insensitive) and the row_sn match; the same item id on a different
                    // table row stays separate.
                    if (av.getItem_id().equalsIgnoreCase(dv.getItem_id()) && av.getRow_sn() == dv.getRow_sn()) {
                        dv.setItem_value(av.getItem_value());
                        dv.setIsAppValue(true);
                        dv.setItem_source(av.getItem_source());
                        with_default_value = true;
                    }
                }

                // An app value with no matching default is added as a new editable entry ("N"
                // read-only), so values the form template does not predefine are still shown.
                if (!with_default_value) {
                    ItemJobFormDefaultValue vals = new ItemJobFormDefaultValue();
                    vals.setItem_id(av.getItem_id());
                    vals.setItem_type(av.getItem_type());
                    vals.setItem_value(av.getItem_value());
                    vals.setRow_sn(av.getRow_sn());
                    vals.setIs_readonly("N");
                    vals.setIsAppValue(true);
                    vals.setItem_source(av.getItem_source());
                    defaultValues.add(vals);
                }
            }

            // 只保留有 app_value 的預設值
            if (avalues.size() > 0) {
                // When the server sent any app values, only entries marked as app values survive,
                // so a default with no matching app value is dropped. With no app values at all,
                // every default value is kept unchanged.
                List oldDV = defaultValues;
                defaultValues = new ArrayList();
                for (ItemJobFormDefaultValue dv : (List<ItemJobFormDefaultValue>) oldDV) {
                    if (dv.getIsAppValue()) {
                        defaultValues.add(dv);
                    }
                }
            }
            // Restores the form data's default-value list to the untouched list read at the start;
            // the merged and filtered entries go only to dynamicData, not back into formData.
            formData.setDefault_value(dvalues);

            if (dynamicData.countUtilities != null) {
                dynamicData.releaseCounter();
            }
            dynamicData.setItems(defaultValues);

            tvHeadTitle.setText(dynamicForm.getForm_name());

            // ----------動態生成介面---------------------
            pageViews = new ArrayList();

            if (CountUtilities.checkIsCount(formGroups)) {
                // init CountUtilities
                dynamicData.countUtilities = new CountUtilities(formGroups);
            }

            for (int i = 0; i < formGroups.size(); i++) {
                ItemDynamicGroup grp = (ItemDynamicGroup) formGroups.get(i);
                pageViews.add(setDynamicView(grp));
            }


            dynamicData.setObjects(dynamicObjects);

            dynamicData.setExtras(formValueMap);


            // 因為表格特性,有需計算的要算出來
            dynamicData.doShowCalculate(dynamicObjects, formValueMap, false);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showData.mTextViews.length", "增加頁簽顯示圖示");
            rootLayout = (RelativeLayout) findViewById(R.id.signing_detail_rlPage);

            // Page dots are shown only when there are at least two pages; a single page hides the
            // whole dot bar.
            if (pageViews.size() > 1) {
                containerLayout = (LinearLayout) findViewById(R.id.signing_detail_llDot);
                dotText = (TextView) findViewById(R.id.signing_detail_tvDot);
                dotStrings = new String[pageViews.size()];
                //初始化頁碼
                if (currentPage > 0) {
                    setPageDot(currentPage);
                } else {
                    setPageDot(0);
                }

            } else {
                rootLayout.setVisibility(View.GONE);
            }

            pager = (ViewPager) findViewById(R.id.signing_detail_vpViewpager);

            // 設置填寫頁面卡的適配器並開始動態生成填寫介面
            pager.setAdapter(new SignPagerAdapter());
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    setPageDot(position);
                }
            });

            pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onViewAttachedToWindow");
                    // The relayout flag is cleared before requesting layout so the next attach
                    // does not relayout again unless the flag is set anew.
                    if (dynamicData.isNeedRelayout()) {
                        dynamicData.setNeedRelayout(false);//做完要釋放

                        view.setWillNotDraw(false);
                        view.requestLayout();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Crosstabs", "LayoutChange");
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {

                }
            });


            //region 恢復狀態操作

            if (hasRestoreState) {
                //viewPage 還原走到那一頁
                if (currentPageValue > 0) {
                    pager.setCurrentItem(currentPageValue);
                }

                // 從子Activity回來時，把暫存的項目值重新設定回去
                for (String paramObject : (ArrayList<String>) itemKeys) {

                    for (ItemDynamicObject dynamicObject : (List<ItemDynamicObject>) dynamicObjects) {

                        //找到之前暫存到dynamicItem，再做重現回復
                        if (paramObject.contentEquals(dynamicObject.getObject_id())) {

                            switch (dynamicObject.getObjectType()) {

                                case ImageItem: {

                                    View imageViewTag =
                                            (View) dynamicObject.getObject();

                                    currentImage =
                                            (ImageView) imageViewTag.getTag(R.id.tag_image_view_main);

                                    if (currentImage != null) {
                                        // The pending attachment is applied once and then cleared,
                                        // so a later restore pass does not attach the same photo
                                        // again.
                                        if (pendingAttach != null && imageFileUtility != null) {

                                            // The image view gets a clone, so later edits to the
                                            // view's data do not change the pending attachment
                                            // object.
                                            currentImage.setTag(R.id.tag_image_data, pendingAttach.buildClone());

                                            currentImage.setImageDrawable(imageFileUtility.getSmallDrawable(pendingAttach.getAtt_path()));
                                            boolean uplOriginal = imageFileUtility.isOriginalBigPhoto(pendingAttach.getAtt_path());
                                            pendingAttach = null;

                                            ImageView imageViewTagDel = (ImageView) currentImage.getTag(R.id.tag_image_view_delicon);
                                            TextView imageViewTagTxt = (TextView) currentImage.getTag(R.id.tag_image_view_text);
                                            TextView imageViewTagOri = (TextView) currentImage.getTag(R.id.tag_image_view_original);
                                            imageViewTagDel.setVisibility(View.VISIBLE);
                                            imageViewTagTxt.setVisibility(View.GONE);

                                            // The "original" label shows only when the file is the
                                            // original large photo rather than a reduced copy.
                                            if (uplOriginal) {
                                                imageViewTagOri.setVisibility(View.VISIBLE);
                                            } else {
                                                imageViewTagOri.setVisibility(View.GONE);
                                            }

                                        }
                                    }
                                    // Runs even when no image view was found; currentImage is then
                                    // null here.
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + currentImage.getId());
                                }
                                break;

                                case SingleText:
                                case MutliText:
                                case RadioBox:
                                case Locate: {

                                    currentEditText = (EditText) dynamicObject.getObject();
                                }
                                break;
                                case Signature: {

                                    View v = (View) dynamicObject.getObject();
                                    ImageView iv = (ImageView) v.getTag(R.id.tag_image_view_main);
                                    if (iv != null) {
                                        imageViewSecond = iv;
                                    }
                                }
                                break;
                                case FileItem: {
                                    View v = (View) dynamicObject.getObject();
                                    if (v != null) {
                                        clickedView = v;
                                    }

                                    // A file view is bound only when a file was picked before
                                    // leaving; the stored view is then cleared so it is bound
                                    // once.
                                    if (clickedView != null && currentFile != null && imageFileUtility != null) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + currentFile.getFile_source_path());
                                        dynamicData.bindFileView(clickedView, currentFile, attachList);
                                        clickedView = null;
                                    }
                                }
                                break;
                            }
                            // 找到第一個相符的項目後換下一個暫存鍵
                            break;
                        }
                    }
                }
            }
            //endregion 恢復狀態操作

            procInitLoadFinish(false);
        }
    }

    /**
     * 從服務更新來的表單 要檢查
     */
    private void showDataBeforeCheckExtendDB(List lstSqlite_ver, boolean isUpdateFormUseDB) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + formData.getForm_id());
        String strAction = NowApiJobStatus.syncDB.name();

        // Registers syncDB as pending before removing get_doc_detail, so the pending list never
        // empties between the two steps.
        addListAction(strAction);
        removeListAction(NowApiJobStatus.get_doc_detail.name());

        boolean isSuccess = true;
        boolean isLstSqlite_verEmpty = false;
        //底下為更新表單資料(如果有更新)
        if (isUpdateFormUseDB) {
            final String strFormName = dynamicForm.getForm_name();
            isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(dynamicForm.getForm_id(), strFormName, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));

            if (!isSuccess) {
                //更新表單版本檔有問題
                this.showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
            } else {
                // After a successful version update, an empty or null version list means the form
                // uses no extended DB, so the need-update check is skipped.
                isLstSqlite_verEmpty = (lstSqlite_ver == null || lstSqlite_ver.size() == 0);
            }
        }
        // On failure an error is shown and the page is not built here.
        if (isSuccess) {
            boolean isNeedUpdate = false;
            if (!isLstSqlite_verEmpty) {
                isNeedUpdate = AppUtility.baseDBHelper.checkFormDBNeedUpdate(dynamicForm.getForm_id(), true);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
                if (isNeedUpdate) {
                    callSyncDBData(dynamicForm.getForm_id());
                }
            }
            // The page is built now only if no DB sync started; otherwise building is left to the
            // sync's completion.
            if (!isNeedUpdate) {
                //表單資料不需要更新時 直接呼叫顯示
                this.showData(strAction);
            }
        }
    }

    /**
     * Passes null for the two trailing arguments of the full overload.
     */
    private void showEidtBatchView(boolean canDeleteRow, ItemDynamicTableRow row, ItemDynamicSections section, boolean appFormIsFlow, boolean isAdd, boolean isReadOnly, String strFormShowSerial, HashMap mapTableExtendParam) {
        showEidtBatchView(canDeleteRow, row, section, appFormIsFlow, isAdd, isReadOnly, strFormShowSerial, mapTableExtendParam, null, null);
    }

    private void showEidtTableRowView(ItemDynamicTableRow row, ItemDynamicSections section, boolean isHiddenDel, boolean appFormIsFlow, boolean isAdd, String strFormShowSerial) {
        Intent intentObject = new Intent();
        Bundle bundleObject = new Bundle();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Cache data of the row dialog at the next activity level is cleared first, so data from
        // an earlier row does not leak into this one.
        CacheDataHelper.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
        List transactions = new ArrayList();

        if (formData != null) {
            transactions.add(CacheDataHelper.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(formData)));
            bundleObject.putString("BUNDLE_FORM_SN", formData.getForm_sn());
            bundleObject.putString("BUNDLE_FORM_ID", formData.getForm_id());
            bundleObject.putString("BUNDLE_REPLY_USER_ID", formData.getReply_user_id());
        }
        // These entries read formData even when it is null, unlike the guarded block above.
        bundleObject.putString("BUNDLE_FORM_TYPE", formData.getForm_type());
        bundleObject.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_Signing.name());
        bundleObject.putString("BUNDLE_IMG_FORDER", dynamicForm.getForm_id());

        transactions.add(CacheDataHelper.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(row)));
        transactions.add(CacheDataHelper.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));

        bundleObject.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", isHiddenDel);//表格可否列減
        bundleObject.putBoolean("BUNDLE_ISFLOW", appFormIsFlow);
        bundleObject.putString("BUNDLE_F_SHOW_SERIAL", strFormShowSerial);
        // Only attachments whose file id matches an image column of this row are sent, taking the
        // first match per column; a row with no image values gets an empty list.
        if (formAttachMap.containsKey(section.getSection_sn()) && row != null) {
            List imgAttachs = (List) formAttachMap.get(section.getSection_sn());
            List tmpImgAttachs = new ArrayList();
            if (row.getRow_col() != null && imgAttachs != null) {
                for (ItemDynamicTableCol col : row.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        for (ItemFormAttach a : (List<ItemFormAttach>) imgAttachs) {
                            if (col.getCol_value().equalsIgnoreCase(a.getFile_id())) {
                                tmpImgAttachs.add(a);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(CacheDataHelper.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(tmpImgAttachs)));

        }
        if (appFileMap.containsKey(section.getSection_sn()) && row != null) {
            List appAttachs = (List) appFileMap.get(section.getSection_sn());

            List tmpAppAttachs = new ArrayList();
            if (row.getRow_col() != null && appAttachs != null) {
                for (ItemDynamicTableCol col : row.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem && col.getCol_value() != null) {
                        for (ItemAppFile a : (List<ItemAppFile>) appAttachs) {
                            // File columns are matched with isFirstValueEqual rather than an
                            // equality test on the whole column value.
                            if (dynamicData.isFirstValueEqual(col.getCol_value(), a.getFile_id())) {
                                tmpAppAttachs.add(a);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(CacheDataHelper.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(tmpAppAttachs)));
        }

        //儲存Attr
        dynamicData.storeItemValues(dynamicObjects);

        int showRowIndex = 0;
        // For a new row the index is the current row count: a table with 3 rows gives index 3, the
        // position the new row takes.
        if (isAdd) {
            bundleObject.putString("BUNDLE_ACTION", "ADD");
            if (dynamicTables.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) dynamicTables.get(section.getSection_sn());

                if (table != null && table.getTb_row() != null) {
                    showRowIndex = table.getTb_row().size();
                }
            }
        } else {
            bundleObject.putString("BUNDLE_ACTION", "UPD");
            if (dynamicTables.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) dynamicTables.get(section.getSection_sn());

                if (table != null && table.getTb_row() != null) {
                    // For an update the index is the position of the row with the same id,
                    // case-insensitive; if no row matches it ends equal to the row count.
                    for (ItemDynamicTableRow r : table.getTb_row()) {
                        if (r.getRow_id().equalsIgnoreCase(row.getRow_id())) {
                            break;
                        }
                        showRowIndex++;
                    }
                }
            }
        }
        bundleObject.putInt("BUNDLE_ROW_INDEX", showRowIndex);

        bundleObject.putSerializable("BUNDLE_COUNTUTILITIES", dynamicData.countUtilities);
        bundleObject.putString("BUNDLE_JOBSN", jobSn);
        bundleObject.putString("BUNDLE_CustCode", custCode);
        bundleObject.putString("BUNDLE_ContractCode", contractCode);

        bundleObject.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicData.collectSectionData(section));

        // Large payloads go through the cache at the next activity level rather than the Intent
        // bundle; the dialog gets that level in BUNDLE_LEVEL_INDEX to find them.
        CacheDataHelper.setCacheData(report_dynamicpage_table_dialog.TAG, transactions, false, iActivityLevelNext);
        bundleObject.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        intentObject.putExtras(bundleObject);

        intentObject.setClass(this, report_dynamicpage_table_dialog.class);
        // Request code 171 identifies this dialog's result when it comes back.
        startActivityForResult(intentObject, 171);
    }
}
