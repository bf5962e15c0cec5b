package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.AppMain;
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
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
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

public class report_dynamicpage_table_dialog extends AppBaseActivity
        implements ActivityResultListener, AttachmentListener {

    public static final String TAG;
    public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

    // ==========================================
    // Fields
    // ==========================================
    private Button btnCancel;
    private TextView tvTitle;
    private LinearLayout llDynamic;
    private ImageButton ibExit;
    private Button btnDelete;
    private Button btnFinish;
    private LinearLayout llDelete;
    private DynamicDataObject dynamicDataObject;

    private ImageView mImageViewPhoto;
    private EditText mEditText;
    private View mFileView;

    private HashMap<String, Integer> mapObjectIdx;
    private List<ItemDynamicObject> lstObject;

    private ItemDynamicSections mItemDynamicSections;
    private ItemDynamicTableRow mItemDynamicTableRow;
    private List<ItemJobFormDefaultValue> lstDefaultValue;
    private List<ItemFormAttach> lstFormAttach;
    private HashMap<String, ItemFormAttach> mapFormAttachAdd; //新增圖片Map
    private List<ItemAppFile> lstItemAppFile;
    private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    private boolean isSysRecovery = false;
    private List<ItemLoadImage> lstItemLoadImage;

    private TextView tvSerial;
    private boolean isNew;
    private boolean isFlow;
    private boolean isHiddenDel;
    private ArrayList<String> lstSysRecoveryItemKey;
    private ItemFormAttach gItemFormAttach; //儲存拍照或錄音 意外結束時影像Cache
    private ItemAppFile gItemAppFile; //儲存拍照或錄音 意外結束時影像Cache
    private ArrayList<String> lstNewAppFile; //儲存錄音 意外結束時影像Cache

    private AppMain appMain;
    private RelateImageLoader imageAttachRunner;
    private MDSLocationService mdsLocationService;
    private ImageFileUtility imageFileUtility;
    DialogInterface.OnCancelListener canceleInitLocationListener;
    private String strForm_id;
    private String sSerial;
    private Dialog alertdig;
    private View.OnClickListener objectClickListener;
    boolean isOnlySyncDB = false;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private List<ItemListData> lstDataListItem_MediaType;
    private ItemJobPiLoc mItemJobPiLoc;
    private Handler handler_MediaType;
    private Handler handler_AttachFile;

    /**
     * Writes the row, section, attachment lists, pending additions and location into transactions,
     * so the page can be rebuilt if the system releases the activity. The two pending maps and the
     * location are written only when non-null.
     */
    private void saveCacheWhenSystemRelease() {
        List list = new ArrayList();
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
        list.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        if (mapFormAttachAdd != null) {
            list.add(appMain.createTransaction("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
        }
        list.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        if (mapItemAppFileAdd != null) {
            list.add(appMain.createTransaction("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
        }

        if (mItemJobPiLoc != null) {
            list.add(appMain.createTransaction("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc)));
        }

        // Everything must be added to the list before this call, which is handed the whole batch
        // at once.
        appMain.CheckRelease(TAG, list, true, iActivityLevel);
    }

    private void setItemLoadImageListStatus(String itemNo, ItemLoadImage.emLoadingStatus status) {
        if (lstItemLoadImage != null) {
            // itemNo is parsed as a decimal index into lstItemLoadImage; a non-numeric value
            // throws NumberFormatException and an index past the end throws
            // IndexOutOfBoundsException.
            int itemno = Integer.valueOf(itemNo);
            ItemFormAttach itemFormAttach = (ItemFormAttach) lstItemLoadImage.get(itemno).getItemAtt();
            String strIS_DOWNLOAD = itemFormAttach.getApp_is_download_tb();
            // Only entries whose thumbnail flag is not yet "Y" are touched, so a repeated callback
            // for an already downloaded image leaves it unchanged.
            if (!strIS_DOWNLOAD.equalsIgnoreCase("Y")) { //圖片還沒下載完成 即執行
                if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    String att_path = itemFormAttach.getFile_id();
                    // The small copy must be made before getSmallDrawable below reads it for the
                    // preview.
                    imageFileUtility.copyBigPhotoToSmall(att_path);
                    // Both download flags and the attachment path are set together, so later reads
                    // of this attachment see it as complete and pointing at the local file.
                    itemFormAttach.setApp_is_download_tb("Y");
                    itemFormAttach.setApp_is_download("Y");
                    itemFormAttach.setAtt_path(att_path);
                    lstItemLoadImage.get(itemno).getView().setImageDrawable(imageFileUtility.getSmallDrawable(att_path));
                    lstItemLoadImage.get(itemno).setLoadingStatus(status);
                    boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path());
                    // The "original" label view is stored as a tag on the image view; it may be
                    // absent, hence the null check.
                    TextView tv = (TextView) lstItemLoadImage.get(itemno).getView().getTag(R.id.tag_image_view_original);
                    if (tv != null) {
                        if (isOriginalBigPhoto)
                            tv.setVisibility(View.VISIBLE);
                        else
                            tv.setVisibility(View.GONE);
                    }
                }

                // Any status other than load-finished is recorded as is; for load-finished this
                // repeats the same assignment made above.
                lstItemLoadImage.get(itemno).setLoadingStatus(status);
            }
        }
    }

    private void setListener() {
        ibExit.setOnClickListener(objectClickListener);
        btnCancel.setOnClickListener(objectClickListener);
        btnDelete.setOnClickListener(objectClickListener);
        btnFinish.setOnClickListener(objectClickListener);
        // The table image listener is static and shared by every instance.
        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }

    private void setView() {
        tvTitle = findViewById(R.id.report_dynamicpage_table_add_tvTitle);
        llDynamic = findViewById(R.id.report_dynamicpage_table_add_llDynamic);
        ibExit = findViewById(R.id.report_dynamicpage_table_add_ibExit);
        btnCancel = findViewById(R.id.report_dynamicpage_table_add_btn_cancel);
        llDelete = findViewById(R.id.report_dynamicpage_table_add_ll_Delete);
        btnDelete = findViewById(R.id.report_dynamicpage_table_add_btn_Delete);
        btnFinish = findViewById(R.id.report_dynamicpage_table_add_btn_finish);
        tvSerial = findViewById(R.id.report_dynamicpage_table_add_tvSerial);
        // An empty serial hides the row label, and "-1" marks a new row, shown as "Row: +".
        if (isEmptyString(sSerial)) {
            tvSerial.setVisibility(View.GONE);
        } else {
            if (isStringEqualsIgnoreCase(sSerial, "-1")) {
                tvSerial.setText("Row: +");
            } else {
                tvSerial.setText("Row: " + sSerial);
            }
            tvSerial.setVisibility(View.VISIBLE);
        }
    }

    private void showAttachAction(Context aContext, ItemAppFile itemAppFile) {
        //Open View, Save 等附件選單
        String strTitle = getResources().getString(R.string.schedule_jobadd_attached);

        List<ItemListData> mDataSetTypeList = null;
        // The file id and labels are inserted as-is into single-quoted JSON, so a quote inside
        // them changes how the string parses.
        String json = "[" +
                "{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'}" +
                ",{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}" +
                "]";
        mDataSetTypeList = ItemListData.convStringToList(json);
        // Same rule as the media menu: an open dialog blocks a new one.
        if (alertdig != null && alertdig.isShowing()) {
            //do nothing
        } else {
            alertdig = new DialogFactory().createListDialogGravity(aContext, strTitle, mDataSetTypeList, handler_AttachFile, false, true, Gravity.CENTER);
            alertdig.show();
        }
    }

    /**
     * Builds the row editor from the section definition. Change checking is switched off while the
     * fields are filled and switched back on at the end, so filling in default values does not
     * count as a user edit.
     */
    private void showData(String msg) {
        // A positive result from removeListAction means the message was consumed, and nothing else
        // is done here.
        boolean isexplain = removeListAction(msg) > 0;
        if (isexplain) {
            //解釋完，需要中斷程序
            return;
        }
        // After a DB-only sync the page is already drawn, so this just resets the flag and clears
        // pending errors and loading without adding views a second time.
        if (isOnlySyncDB) {
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }

        dynamicDataObject.setChangeCheck(false); // 暫停資料異動檢查，等顯示完畢

        TableLayout.LayoutParams mTabRowParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        mTabRowParam.setMargins(1, 1, 1, 1);
        TableRow.LayoutParams mTabLayout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        mTabLayout.setMargins(2, 2, 2, 2);

        if (mItemDynamicSections != null) {
            tvTitle.setText(mItemDynamicSections.getSection_title());
            //預設值
            if (mItemDynamicTableRow != null) { // 有預設值
                List<ItemDynamicTableCol> lstCol = mItemDynamicTableRow.getRow_col();
                // lstDefaultValue is rebuilt from the row columns on each call.
                lstDefaultValue.clear();

                for (ItemDynamicTableCol mItemDynamicTableCol : lstCol) {
                    // Each column is matched to the first section item with the same id, ignoring
                    // case; a column with no matching item is skipped.
                    for (ItemDynamicItems itemObject : mItemDynamicSections.getItems()) {
                        if (itemObject.getItem_id().equalsIgnoreCase(mItemDynamicTableCol.getCol_id())) {
                            ItemDynamicObject itemDynamicObject = new ItemDynamicObject();
                            // object_sn is 1-based, while mapObjectIdx stores the 0-based list
                            // position. For example, the first object gets sn "1" and index 0. The
                            // index must be taken before the add on the next line.
                            itemDynamicObject.setObject_sn(String.valueOf(lstObject.size() + 1));
                            itemDynamicObject.setObject_id(itemObject.getItem_id());
                            itemDynamicObject.setObject_name(itemObject.getItem_title());
                            itemDynamicObject.setObject_defval(mItemDynamicTableCol.getCol_value());
                            itemDynamicObject.setObject_lock(mItemDynamicTableCol.getCol_isLock());
                            itemDynamicObject.setObject_required(itemObject.getItem_required());
                            itemDynamicObject.setObjectType(mItemDynamicTableCol.getCol_type());
                            // A duplicate item id overwrites the earlier index in the map, but
                            // both objects stay in lstObject.
                            mapObjectIdx.put(itemObject.getItem_id(), lstObject.size());

                            lstObject.add(itemDynamicObject);

                            ItemJobFormDefaultValue itemJobFormDefaultValue = new ItemJobFormDefaultValue();
                            itemJobFormDefaultValue.setItem_id(itemObject.getItem_id());
                            itemJobFormDefaultValue.setItem_type(mItemDynamicTableCol.getCol_type());
                            itemJobFormDefaultValue.setItem_value(mItemDynamicTableCol.getCol_value());
                            itemJobFormDefaultValue.setItem_source(mItemDynamicTableCol.getCol_itemsource());
                            // Defaults belong to this single row, so row_sn is fixed at 0.
                            itemJobFormDefaultValue.setRow_sn(0);
                            itemJobFormDefaultValue.setIs_readonly(mItemDynamicTableCol.getCol_isLock());

                            lstDefaultValue.add(itemJobFormDefaultValue);
                            break;
                        } // end if
                    } // end for
                } // end for

                dynamicDataObject.setItems(lstDefaultValue);
            }

            for (int i = 0; i < mItemDynamicSections.getItems().size(); i++) {
                ItemDynamicItems mItemDynamicItems = mItemDynamicSections.getItems().get(i);
                // With 3 items, only i == 2 is last and is drawn without a separator line.
                final boolean isLast = i == mItemDynamicSections.getItems().size() - 1; //最後一筆不Show出Line
                View poViewGroup = dynamicDataObject.createItemView(mItemDynamicItems, isLast, mapObjectIdx, lstObject, false, isFlow);
                llDynamic.addView(poViewGroup);
            }

            dynamicDataObject.setObjects(lstObject);
            dynamicDataObject.setExtras(mapObjectIdx);
            //取得所有需要Eval的物件
            dynamicDataObject.addAssociatedObjects(mItemDynamicSections, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.section_block);

            //是否要啟用停用(Section為單位)
            HashMap<String, String> sec_attrsMap = mItemDynamicSections.getSection_attrsMap();
            // A missing attribute becomes "", which never equals "Y", so the section-use setup
            // below is skipped.
            String useSectionItems = sec_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) ?
                    sec_attrsMap.get(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) : "";

            // Pending default rows are written to the DB only for a new row in a section that uses
            // section items.
            if (isNew && useSectionItems.equalsIgnoreCase("Y")) {
                //移除刪除狀態的Section相關記錄
                dynamicDataObject.clearUnusedDefaults(null);

                //取得此section需要更新DB的預設值欄位
                List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
                dynamicDataObject.initUserDefinedDb(null, lstEffectObj);
            }

            //檢查變數值異動
            dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNew);

            //檢查是否隱藏刪除資料
            if (isHiddenDel) {
                llDelete.setVisibility(View.GONE);
            } else {
                llDelete.setVisibility(View.VISIBLE);
            }

        }


        // Restores the photo or file that was being captured when the activity was killed, using
        // keys kept from the saved state.
        if (isSysRecovery) {
            for (String keyID : lstSysRecoveryItemKey) {
                for (ItemDynamicObject item : lstObject) {
                    // Only objects whose id matches the recovered key exactly, case-sensitive, are
                    // handled.
                    if (keyID.contentEquals(item.getObject_id()) == false) {
                        continue;
                    }

                    switch (item.getObjectType()) {
                        case ImageItem: { //image
                            View objView = (View) item.getObject();
                            mImageViewPhoto = (ImageView) objView.getTag(R.id.tag_image_view_main);
                            if (mImageViewPhoto != null) {
                                if (gItemFormAttach != null && imageFileUtility != null) {
                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                    mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                    boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                    // The cached attachment is cleared after the first image uses
                                    // it, so a second ImageItem key will not reuse it.
                                    gItemFormAttach = null;
                                    ImageView iv = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                    TextView tvn = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                    TextView tv = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
                                    // These tag views are assumed to exist; if the tag is missing
                                    // this throws NullPointerException.
                                    iv.setVisibility(View.VISIBLE);
                                    tvn.setVisibility(View.GONE);
                                    if (isOriginalBigPhoto)
                                        tv.setVisibility(View.VISIBLE);
                                    else
                                        tv.setVisibility(View.GONE);
                                }
                            }
                            break;
                        }
                        case SingleText://b.	單行文字輸入 (SingleText)
                        case MutliText://c.	多行文字輸入(MutliText)
                        case RadioBox://d.	選項(RadioBox)
                        case Locate: { //m.	座標(Locate)
                            mEditText = (EditText) item.getObject();
                            break;
                        }
                        case FixedImage: {
                            View objView = (View) item.getObject();
                            mImageViewPhoto = (ImageView) objView.getTag(R.id.tag_image_view_main);
                            if (mImageViewPhoto != null) {
                                if (gItemFormAttach != null && imageFileUtility != null) {
                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                    // Unlike ImageItem, FixedImage keeps gItemFormAttach and
                                    // leaves the icon and label visibility unchanged.
                                    mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                }
                            }
                            break;
                        }
                        case FileItem: { //p.	附件元件(FileItem)
                            View objView = (View) item.getObject();
                            if (objView != null) {
                                mFileView = objView;
                            }

                            if (mFileView != null && gItemAppFile != null && imageFileUtility != null) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                //更新附件資訊
                                dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                // mFileView is reset after binding, so a later FileItem with a
                                // null view is not bound to the previous view.
                                mFileView = null;
                            }
                            break;
                        }
                    } // end switch
                    // 每個Key只處理第一個符合的物件
                    break;
                } // end for
            } // end for
        } //end if isSysRecovery

        // Turned on again only after every view and recovered value is in place.
        dynamicDataObject.setChangeCheck(true); // 順利執行
        dynamicDataObject.requestImageReload("進入單筆圖片頁，需要刷新圖片");
        imageAttachRunner.startImageProcess();
        clearAllLoading();
    }


    /**
     * Decides whether the form's extension DB is current before drawing. A failed update shows an
     * error and stops. An update that leaves version entries, or no update at all, triggers a
     * need-update check, and then either a sync or showData.
     */
    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        boolean isCanShowData = true;
        boolean isSuccess;
        String strTableName = null;
        boolean isNeedUpdate;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strForm_id);
        if (isUpdateFormUseDB) {
            strTableName = AppUtility.baseDBHelper.getFormTableName(strForm_id);
            isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strForm_id, strTableName, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));
            if (isSuccess == false) {
                showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            }

            // An empty or null version list after a successful update means nothing is pending, so
            // data can be shown right away.
            if (lstSqlite_ver == null || lstSqlite_ver.size() == 0)
                isCanShowData = true;
            else
                isCanShowData = false;

        } else {
            isCanShowData = false;
        }

        if (isCanShowData == false) {
            isNeedUpdate = AppUtility.baseDBHelper.checkFormDBNeedUpdate(strForm_id, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                //SYNC DB欄位最新的狀態
                callSyncDBData(strForm_id);
            } else {
                isCanShowData = true;
            }
        }

        if (isCanShowData) {
            showData(null);
        }

    }


    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // Without a location service there is nothing to wait for, so no loading dialog is shown.
        if (mdsLocationService == null) {
            return;
        }
        AppBaseActivity.LoadingMessage msgLocationWaiting = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        this.showLoading(this, msgLocationWaiting, true, this.canceleInitLocationListener);
        this.changeLoadingMsg(msgLocationWaiting, McpUtility.getLocationMode(this) + "\n" + this.getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    private void showMediaTypeSelect(final Context aContext, ItemAppFile itemAppFile) {
        // The media type list is built once from the enum and reused. It must already be non-null
        // here, since only its emptiness is checked. showData in each entry is the file_id from
        // the first call.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            AppUtility.emMediaType[] lstMediaKind = AppUtility.emMediaType.values();
            for (AppUtility.emMediaType itemMediaType : lstMediaKind) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(itemMediaType.getCode());
                itemListData.setSubject(this.getResources().getString(itemMediaType.getTypeName()));
                itemListData.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a dialog is already showing, the request is ignored so that no second menu
                // opens on top of it.
                if (alertdig != null && alertdig.isShowing()) {
                    //do nothing
                } else {
                    alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                    alertdig.show();
                }
            }
        });
    }

}
