package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attach.AttachImageHost;
import attach.ImageAttachRunner;
import app.dialog.LocationCallback2;

public class report_dynamicpage_batch extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;

    private String strForm_id;
    private String strTable_SN;// TABLE_INDEX
    boolean isOnlySyncDB;
    private boolean isFlow;

    private LinearLayout llDynamic;
    private TextView tvNotFountRemind;
    private TextView tvSerial;
    private ScrollView svDynamic;
    private EditText mEditText;
    private ImageView mImageViewPhoto;//記錄正在使用的攝影機影像
    private View mFileView;//記錄正在使用的檔案View

    private ImageFileUtility imageFileUtility;
    private ImageAttachRunner imageAttachRunner;
    private DynamicDataObject dynamicDataObject;

    private int intCurrentPage;// 紀錄目前在幾頁

    private HashMap<String, Integer> mapObjectIdx;
    private List<ItemDynamicObject> lstObject;
    private List<ItemJobFormDefaultValue> lstDefaultValue;
    private ItemDynamicSections mItemDynamicSections;
    private ItemDynamicTableRow mItemDynamicTableRow;

    private List<ItemFormAttach> lstFormAttach;
    private List<ItemDynamicTableRow> mLstItemDynamicTableRow;
    private Map<String, List<ItemFormAttach>> mapTableAttach;
    private Map<String, List<ItemAppFile>> mapTableItemAppFile;

    private HashMap<String, ItemFormAttach> mapFormAttachAdd;
    private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    private ArrayList<String> lstDelFile;
    private ArrayList<String> lstNewFile;
    private ArrayList<String> lstDelAppFile;
    private ArrayList<String> lstNewAppFile;

    private ItemFormAttach gItemFormAttach;//for照相
    private ItemAppFile gItemAppFile;//for附件選選擇回傳後創建

    private boolean isSysRecovery;//是否為系統回復資料
    private ArrayList<String> lstSysRecoveryItemKey;
    private boolean isNew; //新增或編輯

    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    //Service
    private MDSLocationService mdsLocationService;

    // 檔案類型選單
    private Handler handler_MediaType;
    private List<ItemListData> lstDataListItem_MediaType;
    private Dialog alertdig;

    private void showData(String sErrID) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData");
        // A positive return from removeListAction means this call has been handled elsewhere, so
        // nothing below runs.
        if(removeListAction(sErrID)>0){return;}
        // After a database sync only the loading state is reset. The form is rebuilt on a later
        // call, once isOnlySyncDB has been cleared.
        if (isOnlySyncDB) { //同步過程
            isOnlySyncDB = false;
            //---------------
            lstErrorItemNotFound.clear();
            clearAllLoading();
        } else {//更新基本資料過程
            // The views, lstObject and mapObjectIdx are rebuilt together. mapObjectIdx stores
            // positions in lstObject, so clearing one without the others would leave stale
            // indexes.
            llDynamic.removeAllViews();

            lstObject.clear();
            mapObjectIdx.clear();

            // 依據是否批次表單設定欄位值
            if (intCurrentPage < 0 || intCurrentPage >= getTabRowSum()) {
                initPageParam();
            }
            setPageData(intCurrentPage);

            // 造JSON&表單
            if (getTabRowSum() <= 0) {
                tvNotFountRemind.setVisibility(View.VISIBLE);
                tvSerial.setVisibility(View.GONE);
            } else {
                tvNotFountRemind.setVisibility(View.GONE);
                // Change checking stays off while fields are filled in programmatically. It is
                // turned back on after recovery is applied, so this setup does not count as a user
                // edit.
                dynamicDataObject.setChangeCheck(false); //初始化不允許跳轉

                TableLayout.LayoutParams mLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                mLayoutParams.setMargins(1, 1, 1, 1);// lay往右往下長
                TableRow.LayoutParams trdLayoutParams =  (TableRow.LayoutParams) new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                trdLayoutParams.setMargins(2, 2, 2, 2); // 改造欄位時間隔短一點
                //------
                if (mItemDynamicSections != null) {
                    if (mItemDynamicTableRow != null) {
                        List<ItemDynamicTableCol> row_col = mItemDynamicTableRow.getRow_col();
                        //起初欄位預設值
                        lstDefaultValue.clear();
                        // Only columns whose id matches a section item (case-insensitive) become
                        // objects. Columns with no match are skipped, and the break keeps only the
                        // first matching item.
                        for (ItemDynamicTableCol itemDynamicTableCol : row_col) {
                            List<ItemDynamicItems> items = mItemDynamicSections.getItems();
                            for (ItemDynamicItems item : items) {
                                if (item.getItem_id().equalsIgnoreCase(itemDynamicTableCol.getCol_id())) {
                                    //需要顯示的project
                                    ItemDynamicObject object = new ItemDynamicObject();
                                    // Serial numbers are 1-based while the index stored in
                                    // mapObjectIdx is 0-based. For the third matched column, sn is
                                    // "3" and the index is 2.
                                    object.setObject_sn(String.valueOf(lstObject.size() + 1));
                                    object.setObject_id(item.getItem_id());
                                    object.setObject_name(item.getItem_title());
                                    object.setObject_defval(itemDynamicTableCol.getCol_value());
                                    object.setObject_lock(itemDynamicTableCol.getCol_isLock());
                                    object.setObject_required(item.getItem_required());
                                    object.setObjectType(itemDynamicTableCol.getCol_type());
                                    //---------------------------------
                                    mapObjectIdx.put(item.getItem_id(), lstObject.size());//給他位子
                                    lstObject.add(object);
                                    //預設值
                                    ItemJobFormDefaultValue itemJobFormDefaultValue = new ItemJobFormDefaultValue();
                                    itemJobFormDefaultValue.setItem_id(item.getItem_id());
                                    itemJobFormDefaultValue.setItem_type(itemDynamicTableCol.getCol_type());
                                    itemJobFormDefaultValue.setItem_value(itemDynamicTableCol.getCol_value());
                                    itemJobFormDefaultValue.setItem_source(itemDynamicTableCol.getCol_itemsource());
                                    // Every default value is tied to row 0, whichever batch page
                                    // is shown.
                                    itemJobFormDefaultValue.setRow_sn(0);
                                    itemJobFormDefaultValue.setIs_readonly(itemDynamicTableCol.getCol_isLock());
                                    lstDefaultValue.add(itemJobFormDefaultValue);
                                    break;
                                }
                            }
                        }
                        // Defaults must be handed over before createItemView runs, so the views
                        // can pick them up when they are built.
                        dynamicDataObject.setItems(lstDefaultValue);
                    }

                    for (int i = 0; i < mItemDynamicSections.getItems().size(); i++) {
                        ItemDynamicItems items = mItemDynamicSections.getItems().get(i);
                        // The last-item flag is computed on the full section item list, not on the
                        // matched columns.
                        boolean blnIsLastIdx = (i == mItemDynamicSections.getItems().size() - 1);
                        View item = dynamicDataObject.createItemView(items, blnIsLastIdx, mapObjectIdx, lstObject, false, isFlow);
                        llDynamic.addView(item);
                    }

                    dynamicDataObject.setObjects(lstObject);
                    dynamicDataObject.setExtras(mapObjectIdx);
                    dynamicDataObject.addAssociatedObjects(mItemDynamicSections, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.section_block);
                    HashMap<String, String> mapSecAttrs = mItemDynamicSections.getSection_attrsMap();
                    String sCond_use_section_items = (mapSecAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) ? mapSecAttrs.get(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) : "");
                    // The unused defaults are cleared and the pending rows are pushed to the
                    // user-defined database only for new entries whose section attribute
                    // cond_use_section_items is "Y". The comparison ignores case, and a missing
                    // attribute counts as "".
                    if (isNew && sCond_use_section_items.equalsIgnoreCase("Y")) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initExtendDBData.isNew=" + isNew);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initExtendDBData.sCond_use_section_items=" + sCond_use_section_items);
                        dynamicDataObject.clearUnusedDefaults(null);
                        List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
                        dynamicDataObject.initUserDefinedDb(null, lstEffectObj);
                    }
                    // This records the initial field state for later comparison. It must run after
                    // all values are applied, or the initial fill would look like a change.
                    dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNew); //初始化只紀錄欄位完成，比對用
                }

                //系統操作回復
                if (isSysRecovery) {
                    String sSysRecoveryKey;
                    View viewmain;
                    ImageView imageViewDelIcon;
                    TextView textViewhint;
                    TextView textViewoldimgSign;

                    // Each recovery key is applied to the first object with the same id. Keys with
                    // no matching object are ignored.
                    for (String lstSysRecoveryItemKey : this.lstSysRecoveryItemKey) {
                        sSysRecoveryKey = lstSysRecoveryItemKey;//暫存筆數
                        boolean isFind = false;
                        for (ItemDynamicObject lstObject : lstObject) {
                            if (sSysRecoveryKey.contentEquals(lstObject.getObject_id())) {
                                // 找到第一個相符的欄位後即處理下一個回復鍵值
                                isFind = true;
                                switch (lstObject.getObjectType()) {
                                    case MutliText:
                                    case SingleText:
                                    case RadioBox:
                                    case Locate:
                                        mEditText = (EditText) lstObject.getObject();
                                        break;
                                    case FileItem:
                                        View vFileView = (View) lstObject.getObject();
                                        if (vFileView != null) {
                                            mFileView = vFileView;
                                        }
                                        // A stored file result is bound only when a file view, a
                                        // pending gItemAppFile and an imageFileUtility all exist.
                                        // mFileView is then cleared so the same view is not bound
                                        // a second time.
                                        if ((mFileView != null && gItemAppFile != null && imageFileUtility != null)) {
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                            dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                            mFileView = null;
                                        }
                                        break;
                                    case ImageItem:
                                        viewmain = (View) lstObject.getObject();
                                        // The main image view is kept as a tag on the item view.
                                        // The delete icon, hint and original-photo label are in
                                        // turn tags on that image view.
                                        mImageViewPhoto = (ImageView) viewmain.getTag(R.id.tag_image_view_main);
                                        if (mImageViewPhoto != null && gItemFormAttach != null && imageFileUtility != null) {
                                            //資料儲存
                                            mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                            mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                            final boolean isOldImg = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                            // The pending attachment is cleared once used, so a
                                            // later recovery key does not apply it again.
                                            gItemFormAttach = null;//用完附件清空

                                            imageViewDelIcon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                            textViewhint = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                            textViewoldimgSign = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
                                            imageViewDelIcon.setVisibility(View.VISIBLE);
                                            textViewhint.setVisibility(View.GONE);
                                            // The original-photo label is shown only when the path
                                            // still points to the original large photo.
                                            if (isOldImg) {
                                                //沒有進行拍下才有原圖
                                                textViewoldimgSign.setVisibility(View.VISIBLE);
                                            } else {
                                                textViewoldimgSign.setVisibility(View.GONE);
                                            }
                                        }
                                        break;
                                    case FixedImage:
                                        viewmain = (View) lstObject.getObject();
                                        mImageViewPhoto = (ImageView) viewmain.getTag(R.id.tag_image_view_main);
                                        // A fixed image only gets its data and thumbnail. Unlike
                                        // ImageItem, it leaves gItemFormAttach set and does not
                                        // touch the icons.
                                        if (mImageViewPhoto != null && gItemFormAttach != null && imageFileUtility != null) {
                                            //資料儲存
                                            mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                            mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                        }
                                        break;
                                }
                            }
                            if (isFind) {
                                break;
                            }
                        }
                    }
                }
                dynamicDataObject.setChangeCheck(true);
                // Any exception from scrolling is swallowed, so a scroll failure does not stop the
                // rest of the page setup.
                try {
                    svDynamic.scrollTo(0, 0);
                } catch (Exception e) {
                }

                dynamicDataObject.requestImageReload("\u9032\u5165\u6279\u6b21\u5716\u7247\u9801\uff0c\u9700\u8981\u5237\u65b0\u5716\u7247");
                imageAttachRunner.startImageProcess();
                clearAllLoading(); //更新資料過程關閉
            }
        }
    }

    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        boolean blnIsDoShowData = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strForm_id);
        if (isUpdateFormUseDB) {
            String strDBpath = AppUtility.baseDBHelper.getFormDBPath(strForm_id);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strForm_id, strDBpath, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));
            if (!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            } else {
                // A successful update with a null or empty version list lets the form show at
                // once. A non-empty list falls through to the need-update check.
                blnIsDoShowData = (lstSqlite_ver == null ? true : (lstSqlite_ver.size() == 0 ? true : false));
            }
        }
        //檢查是否需要下載基本參數檔，需要才下載，反之填報
        if (!blnIsDoShowData) {
            // When a download is needed, showData is not called here. The sync path is left to
            // bring the form up.
            boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateFormDB(strForm_id, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                callSyncDBData(strForm_id);
            } else {
                blnIsDoShowData = true; //不需要，直接動態造表
            }
        }
        if (blnIsDoShowData) {
            showData(null);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    //**************************
    // 取得單次定位資訊
    //**************************
    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // Without a location service no loading dialog is shown at all.
        if (mdsLocationService == null) {return;}
        //---------------
        AppBaseActivity.LoadingMessage msgType = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        showLoading(this, msgType, true, canceleInitLocationListener);
        changeLoadingMsg(msgType, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    /*
        * 定位資訊取得中斷
        * */
    DialogInterface.OnCancelListener canceleInitLocationListener;

    @Override
    public void callbackgetAddress(String str) {
    }

    private void showMediaTypeSelect(Context aContext, final ItemAppFile itemAppFile) {
        //轉成清單
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType itemEnum : AppUtility.emMediaType.values()) {
                ItemListData listData = new ItemListData();
                listData.setKey(itemEnum.getCode());
                listData.setSubject(getResources().getString(itemEnum.getTypeName()));
                listData.setShowData(itemAppFile.getFile_id());
                //---------------
                lstDataListItem_MediaType.add(listData);
            }
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second dialog is not opened while one is already showing.
                if (alertdig != null && alertdig.isShowing()){return;}
                //---------------
                alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    private void swapDBFile(String fileDir) {
        callChangeExtendDB(fileDir);
    }

    private boolean updateRowData() {
        //進行表格資料更新
        if (mLstItemDynamicTableRow != null && mLstItemDynamicTableRow.size() > 0 ) {
            // Failed validation aborts before any attachment state is changed.
            if (!checkFormData(false)){
                return false;
            }

            List<ItemFormAttach> lstTableAttach = new ArrayList<>();
            //依照目前編輯的表格索引暫存內容
            if (lstFormAttach != null && lstFormAttach.size() > 0) {
                //表格附件暫存
                lstTableAttach = (mapTableAttach.containsKey(strTable_SN) ? mapTableAttach.get(strTable_SN) : new ArrayList<ItemFormAttach>());
                //--------
                boolean isExit=false;
                for (ItemFormAttach obj : lstFormAttach) {
                    isExit=false;
                    for (int i = 0; i < lstTableAttach.size(); i++) {
                        if (lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                            isExit=true;
                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                    if(!isExit){
                        //加入到資料總表
                        lstTableAttach.add(obj);
                    }

                    if(lstTableAttach.contains(obj)){TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));}
                }
                //----------
                mapTableAttach.put(strTable_SN, lstTableAttach);

                if(lstDelFile!=null&&lstDelFile.size()>0){
                    //將刪除的附件從已存檔結果移除
                    if(lstDelFile!=null){
                        List<ItemFormAttach> lstDelTableAttach = (mapTableAttach.containsKey(strTable_SN) ? mapTableAttach.get(strTable_SN) : new ArrayList<ItemFormAttach>());//依照目前編輯的表格索引暫存內容
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstDelTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + lstDelFile.size());
                        for (String objString : lstDelFile) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemFormAttach objAttach : lstDelTableAttach) {
                                // Deleted attachments are matched by path, not by file id. Only
                                // the first match is removed, and the break also keeps the loop
                                // from iterating a list it has just changed.
                                if (objAttach.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstDelTableAttach.remove(objAttach);
                                    break;
                                }
                            }
                            if (!lstDelFile.contains(objString)) {
                                lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstDelTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + lstDelFile.size());
                        mapTableAttach.put(strTable_SN, lstDelTableAttach);

                        if(mapFormAttachAdd!=null){
                            //比對資料總表
                            for (String objString : lstDelFile) {
                                // Attachments deleted from the table are also removed from the
                                // master map of added attachments, which is keyed by path.
                                if (mapFormAttachAdd.containsKey(objString)) {
                                    mapFormAttachAdd.remove(objString);
                                }
                            }
                        }
                    }
                }
            }

            //紀錄新加入的檔名
            if(lstNewFile!=null){
                for (String objString : lstNewFile) {
                    if (!lstNewFile.contains(objString)) {
                        lstNewFile.add(objString);
                    }
                }
            }


            //表格檔案附件暫存
            if(lstDelAppFile!=null){
                List<ItemAppFile> lstTableAppFile = (mapTableItemAppFile.containsKey(strTable_SN) ? mapTableItemAppFile.get(strTable_SN) : new ArrayList<ItemAppFile>());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelAppFile.size());
                for (String objString : lstDelAppFile) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                    for (ItemAppFile objAppFile : lstTableAppFile) {
                        // App files are matched by file id when deleted. Only the first match is
                        // removed, then the loop breaks out.
                        if (objAppFile.getFile_id().equalsIgnoreCase(objString)) {
                            lstTableAppFile.remove(objAppFile);
                            break;
                        }
                    }
                    if (!lstDelAppFile.contains(objString)) {
                        lstDelAppFile.add(objString);
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());
                mapTableItemAppFile.put(strTable_SN, lstTableAppFile);

                //跟總表比較
                if(mapItemAppFileAdd!=null){
                    for (String objString : lstDelAppFile) {
                        // App files that were deleted are removed from the master map of added app
                        // files.
                        if (mapItemAppFileAdd.containsKey(objString)) {
                            mapItemAppFileAdd.remove(objString);
                        }
                    }
                }
            }

            //更新暫存
            changeMapTableRowData();
        } else {
            mItemDynamicTableRow = null;
        }
        return true;
    }
}
