package com.zallalio.servicejdc.app.report;

import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import app.dialog.LocationCallback2;
import app.attach.AttachImageHost;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFormModify extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;

    public enum NowApiJobStatus {
        send_form_img, send_form_file, get_forms, send_forms, syncDB, syncDBPermission, none
    }

    private String strFormID;
    private String strJobSN;
    private String strFormtype;
    private int intFlowID;
    private DynamicDataObject dynamicDataObject;
    private ViewPager mViewPager;
    private ArrayList<View> mPageViews;
    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    private ImageView mImageViewPhoto = null;
    private ImageView mImageViewSignature;
    private EditText mEditText;
    private View mFileView;
    private ItemFormAttach gItemFormAttach = null;
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
    private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
    private AttachmentFileStore imageFileUtility;
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    private ItemAppFile gItemAppFile = null;
    private String strReplyID = "";
    private String strReplyCode;
    private String savedRelationCustcode = "";
    private ItemFormData itemFormData;
    private AppMain appMain;
    private RelativeLayout rlPage;
    private TextView tvDot;
    private String[] mTextDot;
    private int intCurrentPage = -1;
    private boolean isSysRecovery = false;
    private int intSysRecoveryPage = -1;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
    boolean isOnlySyncDB = false;
    private boolean isNew = false;
    private boolean isFlowIDChange = false;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    private void showData(String strStatus) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData");

        int count = removeListAction(strStatus);
        if (count > 0) {
            return;
        }
        if (isOnlySyncDB) {
            // 只同步DB時不再載入表單
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }
        if (AppUtility.baseDBHelper.isFormSyncDone(strFormID, OfflineDBObject.syncTables)) {
            // 檢查DB的權限資料結束
            setExtendDBPermissionByForm_id(strFormID);
        }

        dynamicDataObject.setChangeCheck(false);
        dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNew=" + isNew);
        if ((intFlowID != (-1)) && (mItemDynamicForm.getBpm_flow_id() != intFlowID)) {
            // is flow_id change
            isFlowIDChange = true;// 表單版本變更流程
            if (isNew) {
                intFlowID = mItemDynamicForm.getBpm_flow_id();
            } else {
                clearAllLoading();
                showFlowIDChangeMessage();
                return;
            }
        }
        String tag = TAG;
        List<ItemAppTransation> lstItemAppTransation = (List<ItemAppTransation>) appMain.getCacheData(tag, ItemAppCacheData.TypeForCDData.transfer, iActivityLevel);
        for (ItemAppTransation itemAppTransation : lstItemAppTransation) {
            if (itemAppTransation.getTid().equalsIgnoreCase("BUNLE_lstDefaultValue")) {
                lstDefaultValue = ItemJobFormDefaultValue.convStringToList(itemAppTransation.getTdata());
            }
        }
        if (itemFormData != null) {// saved
            if (!isEmptyString(savedRelationCustcode)) {
                itemFormData.setRelation_custcode(savedRelationCustcode);
            }
            lstDefaultValue.clear();
            List<ItemJobFormDefaultValue> lstDefaultValue2 = itemFormData.getDefault_value();
            for (ItemJobFormDefaultValue itemJobFormDefaultValue : lstDefaultValue2) {
                lstDefaultValue.add(itemJobFormDefaultValue);
            }// 先用預設值及app值
            List<ItemJobFormValue> lstAppValue = itemFormData.getApp_value();
            lstPreValue.clear();
            if (lstAppValue != null) {
                // 如果之後onSever欄位有更動，需要將onSever的資料更新
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // 確保有值才比較
                    if (!isEmptyString(itemFormData.getReply_dttm())) {
                        Date svValue_dttm = df.parse(itemFormData.getReply_dttm());
                        Date onSvModifyDttm = df.parse(mItemDynamicForm.getModify_dttm());
                        if (onSvModifyDttm.after(svValue_dttm)) {
                            //重新計算countUtilities欄位
                            Map<String, List<ItemDynamicItemAttrs>> map = new HashMap<String, List<ItemDynamicItemAttrs>>();
                            for (int groupindex = 0; groupindex < litItemDynamicGroup.size(); groupindex++) {
                                ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(groupindex);
                                for (int sectionsindex = 0; sectionsindex < itemDynamicGroup.getSections().size(); sectionsindex++) {
                                    ItemDynamicSections itemDynamicSections = (ItemDynamicSections) itemDynamicGroup.getSections().get(sectionsindex);
                                    for (ItemDynamicItems itemDynamicItems : itemDynamicSections.getItems()) {
                                        //複雜但其實只是放需要計算attr附在map內
                                        map.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
                                    }
                                }
                            }
                            if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                                dynamicDataObject.countUtilities = new CountUtilities(lstAppValue, map);
                            }
                        }
                    }
                } catch (ParseException e) {
                    // 日期格式不符時不重新計算
                }

                for (ItemJobFormValue appValue : lstAppValue) {
                    lstPreValue.add(appValue);
                    // 同item_id,同row_sn以app值覆蓋
                    boolean isFound = false;
                    for (ItemJobFormDefaultValue defaultValue : lstDefaultValue) {
                        if (appValue.getItem_id().equalsIgnoreCase(defaultValue.getItem_id()) && (appValue.getRow_sn() == defaultValue.getRow_sn())) {
                            defaultValue.setItem_value(appValue.getItem_value());
                            defaultValue.setIsAppValue(true);
                            defaultValue.setItem_source(appValue.getItem_source());
                            isFound = true;
                        }
                    }
                    if (!isFound) {
                        ItemJobFormDefaultValue defaultValue = new ItemJobFormDefaultValue();
                        defaultValue.setItem_id(appValue.getItem_id());
                        defaultValue.setItem_type(appValue.getItem_type());
                        defaultValue.setItem_value(appValue.getItem_value());
                        defaultValue.setRow_sn(appValue.getRow_sn());
                        defaultValue.setIs_readonly("N");
                        defaultValue.setIsAppValue(true);
                        defaultValue.setItem_source(appValue.getItem_source());
                        lstDefaultValue.add(defaultValue);
                    }
                }

                if (lstAppValue.size() > 0) {
                    // 修改表單 有app值 改以AppValue的資料為主
                    List<ItemJobFormDefaultValue> lstDefaultValue3 = new ArrayList<ItemJobFormDefaultValue>();
                    for (ItemJobFormDefaultValue defaultValue : lstDefaultValue) {
                        if (defaultValue.getIsAppValue()) {
                            lstDefaultValue3.add(defaultValue);
                        }
                    }
                    lstDefaultValue = lstDefaultValue3;
                }

            }
            itemFormData.setDefault_value(lstDefaultValue2);

            // 計算欄位看過後就釋放counter
            if (dynamicDataObject.countUtilities != null) {
                dynamicDataObject.releaseCounter();
            }
        } else {
            itemFormData = new ItemFormData();
            itemFormData.setForm_sn(strReplyCode);
            itemFormData.setForm_id(strFormID);
            itemFormData.setRequired("N");
            List<ItemJobFormDefaultValue> lstJobFormDataValue = ItemJobFormDefaultValue.convStringToList("");
            itemFormData.setDefault_value(lstJobFormDataValue);
            List<ItemJobFormValue> lstJobFormValue = ItemJobFormValue.convStringToList("");
            itemFormData.setApp_value(lstJobFormValue);
            itemFormData.setApp_status("U");
            itemFormData.setIsFinish("N");
            itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
            itemFormData.setReply_id(strReplyID);
            itemFormData.setReply_user_name("");
            itemFormData.setReply_dttm("");
            itemFormData.setForm_type(strFormtype);
            itemFormData.setJob_sn(strJobSN);
            itemFormData.setBpm_flow_id(intFlowID);
            itemFormData.setApp_isSendFail("N");
            itemFormData.setReply_code(strReplyCode);
            itemFormData.setRelation_custcode(savedRelationCustcode);
        }
        dynamicDataObject.setItems(lstDefaultValue);
        tvHeadTitle.setText(mItemDynamicForm.getForm_name());

        // Dynamic Form Render
        mPageViews = new ArrayList<View>();

        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
            dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
        }
        for (int groupindex = 0; groupindex < litItemDynamicGroup.size(); groupindex++) {
            ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(groupindex);
            mPageViews.add(setDynamicView(itemDynamicGroup));
        }

        dynamicDataObject.setObjects(lstObject);
        dynamicDataObject.setExtras(mapObjectIdx);
        if (isNew) {
            dynamicDataObject.clearUnusedDefaults(itemFormData.getDefault_value());
            List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
            dynamicDataObject.initUserDefinedDb(lstDefaultValue, lstEffectObj);
        }
        rlPage = (RelativeLayout) findViewById(R.id.report_dynamicpage_rlPage);
        if (mPageViews.size() > 1) {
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
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setPageDot(position);
            }
        });
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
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
            if (intSysRecoveryPage > 0) {
                mViewPager.setCurrentItem(intSysRecoveryPage);
            }
            // 控制元件復原的行為，每個key只還原第一個相符的元件
            recovery:
            for (String key : lstSysRecoveryItemKey) {
                for (ItemDynamicObject idObj : lstObject) {
                    if (key.contentEquals(idObj.getObject_id())) {
                        switch (idObj.getObjectType()) {
                            case ImageItem:
                                mImageViewPhoto = (ImageView) ((View) idObj.getObject()).getTag(R.id.tag_image_view_main);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if (mImageViewPhoto != null) {
                                    if ((gItemFormAttach != null) && (imageFileUtility != null)) {
                                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                        boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                        gItemFormAttach = null;
                                        ImageView imvPhotoDel = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                        TextView tvTip = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                        TextView tvOriginal = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
                                        imvPhotoDel.setVisibility(View.VISIBLE);
                                        tvTip.setVisibility(View.GONE);
                                        if (isOriginalBigPhoto) {
                                            tvOriginal.setVisibility(View.VISIBLE);
                                        } else {
                                            tvOriginal.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                continue recovery;
                            case SingleText:
                            case MutliText:
                            case RadioBox:
                            case Locate:
                                mEditText = (EditText) idObj.getObject();
                                continue recovery;
                            case Signature:
                                ImageView signatureView = (ImageView) ((View) idObj.getObject()).getTag(R.id.tag_image_view_main);
                                if (signatureView != null) {
                                    mImageViewSignature = signatureView;
                                }
                                continue recovery;
                            case FileItem:
                                View tmpView = (View) idObj.getObject();
                                if (tmpView != null) {
                                    mFileView = tmpView;
                                }
                                if ((mFileView != null) && (gItemAppFile != null) && (imageFileUtility != null)) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                    dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                    mFileView = null;
                                }
                                continue recovery;
                            case FixedImage:
                                mImageViewPhoto = (ImageView) ((View) idObj.getObject()).getTag(R.id.tag_image_view_main);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if (mImageViewPhoto != null) {
                                    if ((gItemFormAttach != null) && (imageFileUtility != null)) {
                                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                    }
                                }
                                continue recovery;
                            default:
                                continue recovery;
                        }
                    }
                }
            }
        }
        procInitLoadFinish(false);
    }

    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver2, boolean isUpdateFormUseDB) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strFormID);
        boolean isEnd = false;
        NowApiJobStatus apiStatus = NowApiJobStatus.syncDB;
        addListAction(apiStatus.name());
        removeListAction(NowApiJobStatus.get_forms.name());

        if (isUpdateFormUseDB) {
            String stExtendDBName = AppUtility.baseDBHelper.getExtendDBName(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID, stExtendDBName, lstSqlite_ver2);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver2));
            if (!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver2, isUpdateFormUseDB);
                return;
            } else {
                if ((lstSqlite_ver2 == null) || (lstSqlite_ver2.size() == 0)) {
                    isEnd = true;
                }
            }
        }
        if (!isEnd) {
            boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateExtendDB(strFormID, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                callSyncDBData(strFormID);
            } else {
                isEnd = true;
            }
        }
        if (isEnd) {
            showData(apiStatus.name());
        }
    }

    private void showEidtBatchView(boolean isEditMode, ItemDynamicTableRow itemDynamicTableRow, ItemDynamicSections itemDynamicSections, boolean isShowHeader, boolean needHideDelete, boolean isReadonly, String strTitleText, HashMap<String, ItemDynamicTable> hmpTableItem) {
        showEidtBatchView(isEditMode, itemDynamicTableRow, itemDynamicSections, isShowHeader, needHideDelete, isReadonly, strTitleText, hmpTableItem, null,null);
    }
}
