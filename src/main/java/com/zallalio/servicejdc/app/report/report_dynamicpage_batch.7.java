package com.zallalio.servicejdc.app.report;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class report_dynamicpage_batch extends AppBaseActivity implements
                DynamicDataCallbacks.ActivityResultListener, AttachmentCallbacks.AttachmentListener {
        public static final String TAG;
        private Dialog alertdig;
        private AppMain appMain;
        private Button btnNext;
        private Button btnPrev;
        private DynamicDataObject dynamicDataObject;
        private EditText edtFilter_colume;
        private EditText edtFilter_search;
        private ImageButton ibtnScan;
        private ImageButton ibtnSearch;
        private ImageFileUtility imageFileUtility;
        private LinearLayout llDynamic;
        private Context mContext;
        private ItemAppFormKey mItemAppFormKey;
        private ItemDynamicSections mItemDynamicSections;
        private ItemDynamicTableRow mItemDynamicTableRow;
        private ScrollView svDynamic;
        private TextView tvCurrentPos;
        private TextView tvNotFountRemind;
        private TextView tvSerial;
        private TextView tvSumOfData;
        private String sAllCol;
        private HashMap<String, ItemDynamicTable> mapTable;
        private Map<String, List<ItemFormAttach>> mapTableAttach;
        private Map<String, List<ItemAppFile>> mapTableItemAppFile;
        private List<ItemDynamicTableRow> mLstItemDynamicTableRow;
        private int position;
        private int intCurrentPage;
        private boolean isSearch;
        private List<ItemFormAttach> lstFormAttach;
        private HashMap<String, ItemFormAttach> mapFormAttachAdd;
        private ArrayList<String> lstDelFile;
        private ArrayList<String> lstNewFile;
        private List<ItemAppFile> lstItemAppFile;
        private HashMap<String, ItemAppFile> mapItemAppFileAdd;
        private ArrayList<String> lstDelAppFile;
        private ArrayList<String> lstNewAppFile;
        private List<ItemLoadImage> lstItemLoadImage;
        List<ItemListData> lstDataListItem_SearchCol;
        private ItemJobPiLoc mItemJobPiLoc;
        private Handler handler_AttachFile;
        private boolean isClear;
        private HashMap<String, Integer> mapRowIdx;
        private int iSerial;
        private View.OnClickListener objectClickListener;
        private Handler handler_SelCol_Dialog;

        // Caches the whole batch page state so it can be restored later
        private void saveBatchTableData(boolean hasCrashCache) {
                List list = new ArrayList<>();
                // The flag is written first and always, so a restore can tell whether this cache
                // came from a crash save.
                list.add(appMain.newCacheData("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(hasCrashCache)));
                // Null maps are left out rather than written as empty, so a restore must treat a
                // missing key as "not set".
                if (mapTable != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_DATA_ADD", ItemDynamicTable.convMapToString(mapTable)));
                }
                list.add(appMain.newCacheData("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
                list.add(appMain.newCacheData("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
                if (mapFormAttachAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
                }
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
                list.add(appMain.newCacheData("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                list.add(appMain.newCacheData("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
                list.add(appMain.newCacheData("BUNDLE_DEL_FILE", new Gson().toJson(lstDelFile)));
                list.add(appMain.newCacheData("BUNDLE_NEW_FILE", new Gson().toJson(lstNewFile)));
                list.add(appMain.newCacheData("BUNDLE_lstDelAppFile", new Gson().toJson(lstDelAppFile)));
                list.add(appMain.newCacheData("BUNDLE_lstNewAppFile", new Gson().toJson(lstNewAppFile)));
                if (mapItemAppFileAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
                }
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_ROW_DATA", ItemDynamicTableRow.convListToString(mLstItemDynamicTableRow)));
                // position, page and search state are saved so the restore can reopen the same row
                // and filter.
                list.add(appMain.newCacheData("BUNDLE_CURRENT_POSITION", String.valueOf(position)));
                list.add(appMain.newCacheData("BUNDLE_CURRENT_PAGE", String.valueOf(intCurrentPage)));
                list.add(appMain.newCacheData("BUNDLE_IS_SEARCH", String.valueOf(isSearch)));
                list.add(appMain.newCacheData("BUNDLE_SEARCH_STR_COLUME", edtFilter_colume.getText().toString()));
                list.add(appMain.newCacheData("BUNDLE_SEARCH_STR_VALUE", edtFilter_search.getText().toString()));
                list.add(appMain.newCacheData("BUNDLE_SEARCH_STR_ALL_COLUME", sAllCol));
                if (mItemJobPiLoc != null) {
                        list.add(appMain.newCacheData("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc)));
                }
                appMain.saveCacheData(TAG, list, ItemAppCacheData.TypeForCDData.batch, 0, false, true);
                AppUtility.dataprocess.saveAttachCache(mItemAppFormKey, lstFormAttach, lstItemAppFile,
                                ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
        }

        /**
         * This is a smaller save than saveBatchTableData: it keeps only the current row, section,
         * attachments and location, and no paging, search or file add/delete lists. It is keyed by
         * iActivityLevel.
         */
        private void saveCacheWhenSystemRelease() {
                List list = new ArrayList<>();
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
                list.add(appMain.newCacheData("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                if (mapFormAttachAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
                }
                list.add(appMain.newCacheData("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
                if (mapItemAppFileAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
                }
                if (mItemJobPiLoc != null) {
                        list.add(appMain.newCacheData("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc)));
                }
                appMain.saveReleaseCacheData(TAG, list, true, iActivityLevel);
        }

        private void setClearButton(final EditText mEditView, final TextView view) {
                mEditView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                EditText edittext = (EditText) v;
                                // Fires only on ACTION_UP (1). The touch counts as a tap on the
                                // clear icon when the end drawable (index 2) is present and X
                                // falls between the right padding edge and the view width. It only
                                // raises isClear; returning false lets the EditText still take the
                                // touch normally.
                                if(event.getAction() == 1) {
                                        if(edittext.getCompoundDrawables()[2] != null
                                                        && event.getX() > edittext.getWidth()
                                                        - edittext.getTotalPaddingRight()
                                                        && event.getX() < edittext.getWidth()) {
                                                isClear = true;

                                        }
                                }
                                return false;
                        }
                });
                mEditView.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence mText, int arg1, int arg2,
                                        int arg3) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable mEditText) {
                                // Disabled fields keep their drawables untouched, so no clear icon
                                // appears on a field that cannot be edited.
                                if(mEditView.isEnabled()) {

                                        // Reuses the end drawable already shown, and falls back to
                                        // bi5_blue only when none is set, so a custom clear icon
                                        // is kept.
                                        Drawable mDrawable_Clear = mEditView
                                                        .getCompoundDrawables()[2];
                                        if(mDrawable_Clear == null) {
                                                mDrawable_Clear = ContextCompat.getDrawable(mContext,
                                                                R.drawable.bi5_blue);
                                        }
                                        // setCompoundDrawables draws nothing without bounds, so
                                        // the intrinsic size is set before the drawable is
                                        // attached.
                                        mDrawable_Clear.setBounds(0, 0,
                                                        mDrawable_Clear.getIntrinsicWidth(),
                                                        mDrawable_Clear.getIntrinsicHeight());
                                        // The clear icon shows only while there is text; with an
                                        // empty field the end slot is set to null, and the touch
                                        // listener then ignores taps there.
                                        Drawable drawable = mEditText.length() > 0 ? mDrawable_Clear
                                                        : null;
                                        // Start, top and bottom drawables (indices 0, 1, 3) are
                                        // passed back unchanged so that only the end slot is
                                        // replaced.
                                        mEditView.setCompoundDrawables(
                                                        mEditView.getCompoundDrawables()[0],
                                                        mEditView.getCompoundDrawables()[1], drawable,
                                                        mEditView.getCompoundDrawables()[3]);

                                }
                        }
                });
        }
        public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

        private void setCurrenRowCount() {
                String text = "";
                ItemDynamicTableRow mItemRow = getCurrentRowData();
                if (mItemRow!=null) {
                        // The label is 1-based: an iSerial of 0 shows "Row: 1".
                        text = String.valueOf(iSerial + 1);
                }

                // text stays empty only when there is no current row, and the label is then
                // hidden.
                if (isEmptyString(text)) {
                        tvSerial.setVisibility(View.GONE);
                } else {
                        // This matches only when iSerial is -2, since iSerial + 1 then gives "-1";
                        // that row is shown as "Row: +".
                        if (isStringEqualsIgnoreCase(text,"-1")) {
                                tvSerial.setText("Row: +");
                        }else {
                                tvSerial.setText("Row: " + text);
                        }
                        tvSerial.setVisibility(View.VISIBLE);
                }
        }

        private void setItemLoadImageListStatus(String index, ItemLoadImage.emLoadingStatus isLoadfinish) {
                if(lstItemLoadImage != null) {
                        // index is parsed as a list position, so a non-numeric string throws and
                        // an index outside lstItemLoadImage throws on get.
                        int Idx = Integer.valueOf(index);
                        ItemFormAttach mFormAttach = (ItemFormAttach) lstItemLoadImage.get(Idx).getItemAtt();
                        // Attachments already marked "Y" are skipped entirely, so a repeated
                        // callback for the same image does no second copy or redraw.
                        if(!isStringEqualsIgnoreCase(mFormAttach.getApp_is_download_tb(), "Y")) {
                                if(isLoadfinish == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                                        String fileId = mFormAttach.getFile_id();

                                        // The small copy must exist before getSmallDrawable reads
                                        // it below.
                                        imageFileUtility.copyBigPhotoToSmall(fileId);

                                        mFormAttach.setApp_is_download_tb("Y");
                                        mFormAttach.setApp_is_download("Y");
                                        // att_path is set to fileId before isOriginalBigPhoto is
                                        // called, so the original-photo check runs on the newly
                                        // downloaded file.
                                        mFormAttach.setAtt_path(fileId);
                                        lstItemLoadImage.get(Idx).getView().setImageDrawable(
                                                        imageFileUtility.getSmallDrawable(fileId));
                                        lstItemLoadImage.get(Idx).setLoadingStatus(isLoadfinish);

                                        // 有大图时显示原图标记
                                        boolean hasBig = imageFileUtility.isOriginalBigPhoto(mFormAttach.getAtt_path());
                                        TextView textView = (TextView) lstItemLoadImage.get(Idx)
                                                        .getView().getTag(R.id.tag_image_view_original);
                                        if(textView != null) {
                                                if(hasBig) {
                                                        textView.setVisibility(View.VISIBLE);
                                                } else {
                                                        textView.setVisibility(View.GONE);
                                                }
                                        }

                                }
                                // The status is stored for any result, not only a finished load,
                                // so a failure is recorded while download_tb stays unset and a
                                // later callback can still finish it.
                                lstItemLoadImage.get(Idx).setLoadingStatus(isLoadfinish);
                        }
                }
        }

        private void setListener() {
                ibtnScan.setOnClickListener(objectClickListener);
                ibtnSearch.setOnClickListener(objectClickListener);
                edtFilter_colume.setOnClickListener(objectClickListener);
                edtFilter_search.setOnClickListener(objectClickListener);

                btnPrev.setOnClickListener(objectClickListener);
                btnNext.setOnClickListener(objectClickListener);

                dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
        }


        private void setPageData(int iCurrentPage) {
                btnPrev.setVisibility(View.INVISIBLE);
                btnNext.setVisibility(View.INVISIBLE);
                int totalPage = getTabRowSum();
                // Navigation applies only when there are rows and the page is non-negative;
                // otherwise the counters show "0/0" with the unfiltered row total. For example,
                // with 3 rows, page 0 shows Next only, page 2 shows Prev only, and page 1 shows
                // both.
                if(totalPage > 0 && iCurrentPage >= 0) { // 有資料
                        // With exactly one row, page 0 is also the last page, and both buttons
                        // stay hidden because Next needs totalPage > 1.
                        if(iCurrentPage == 0) {
                                btnPrev.setVisibility(View.INVISIBLE);
                                if(totalPage > 1) {
                                        btnNext.setVisibility(View.VISIBLE);
                                }
                        } else if(iCurrentPage == (totalPage - 1)) {
                                if(totalPage > 1) {
                                        btnPrev.setVisibility(View.VISIBLE);
                                }
                                btnNext.setVisibility(View.INVISIBLE);
                        } else {
                                btnPrev.setVisibility(View.VISIBLE);
                                btnNext.setVisibility(View.VISIBLE);
                        }
                        // intCurrentPage is updated only on this valid branch, so an out-of-range
                        // request leaves the previous page index in place.
                        intCurrentPage = iCurrentPage;
                        assignCurrentRowData(iCurrentPage);
                } else {
                        int iSumOfData = 0;
                        iSumOfData = getOriginRowData().size();
                        tvCurrentPos.setText("0/0");
                        tvSumOfData.setText(getString(R.string.summary_of_data,
                                        String.valueOf(iSumOfData)));
                }
                // Runs on both branches so the serial label is hidden whenever there is no current
                // row.
                setCurrenRowCount();
        }

        private void setView() {
                svDynamic = (ScrollView) findViewById(R.id.report_dynamicpage_batch_svDynamic);
                llDynamic = (LinearLayout) findViewById(R.id.report_dynamicpage_batch_add_llDynamic);
                tvSerial = (TextView) findViewById(R.id.report_dynamicpage_batch_add_tvSerial);
                tvNotFountRemind = (TextView) findViewById(R.id.report_dynamicpage_batch_tvNotFountRemind);
                edtFilter_colume = (EditText) findViewById(R.id.report_dynamicpage_batch_edtFilter_colume);
                edtFilter_search = (EditText) findViewById(R.id.report_dynamicpage_batch_edtFilter_search);
                setClearButton(edtFilter_colume, null);
                setClearButton(edtFilter_search, null);
                ibtnScan = (ImageButton) findViewById(R.id.report_dynamicpage_batch_ibtnScan);
                ibtnSearch = (ImageButton) findViewById(R.id.report_dynamicpage_batch_ibtnSearch);

                btnPrev = (Button) findViewById(R.id.report_dynamicpage_batch_btnPrev);
                btnNext = (Button) findViewById(R.id.report_dynamicpage_batch_btnNext);
                tvCurrentPos = (TextView) findViewById(R.id.report_dynamicpage_batch_tvCurrentPos);
                tvSumOfData = (TextView) findViewById(R.id.report_dynamicpage_batch_tvSumOfData);

                tvHeadTitle.setText(mItemDynamicSections.getSection_title());

                tvLeft.setText(R.string.btnCancel);
                ivHeadLeft.setVisibility(View.INVISIBLE);
                tvLeft.setVisibility(View.VISIBLE);

                tvRight.setText(R.string.schedule_note_content_aid_save);
                ivHeadRight.setVisibility(View.INVISIBLE);
                tvRight.setVisibility(View.VISIBLE);
        }

        private void showAllData() {
                isSearch = false;
                // Clearing the row-index map drops the mapping left by a filtered search before
                // the unfiltered rows are shown again.
                mapRowIdx.clear();
                mLstItemDynamicTableRow = getOriginRowData();
                showData(null);
        }

        private void showAttachAction(final Context context, final ItemAppFile mItemAppFile) {
                String sTitle = getResources().getString(R.string.schedule_jobadd_attached);
                // The file id is put unescaped inside single-quoted JSON, so an id or label
                // containing a quote would break the parse. Keys are 0 for open and 1 for save, as
                // handler_AttachFile expects.
                String paramsJson = "["
                                + "{'key':'0','subject':'"
                                + getResources().getString(R.string.msg_AttachFileAction_Open)
                                + "','showData':'" + mItemAppFile.getFile_id() + "'}"
                                + ",{'key':'1','subject':'"
                                + getResources().getString(R.string.msg_AttachFileAction_Save)
                                + "','showData':'" + mItemAppFile.getFile_id() + "'}"
                                + "]";
                List<ItemListData> mListData = ItemListData.convStringToList(paramsJson);
                // This check comes after the option list is built but before a new dialog is made,
                // so only one dialog shows at a time; a second tap while one is open does nothing.
                if (alertdig!=null && alertdig.isShowing()) {
                        return;
                }
                alertdig = (new DialogFactory()).createListDialogGravity(context, sTitle, mListData,
                                handler_AttachFile, false, true, Gravity.CENTER);
                alertdig.show();
        }

        private void showColumnsDialog() {
                // The column list is built once and cached, so later calls reuse it even if the
                // section items change.
                if(lstDataListItem_SearchCol== null){
                        lstDataListItem_SearchCol = new ArrayList<>();
                        List<ItemDynamicItems> lstDynamicItems = mItemDynamicSections.getItems();
                        if (lstDynamicItems!=null && lstDynamicItems.size()>0) {
                                String allKey = "";
                                ItemDynamicItems.ItemType mItemType;
                                for (ItemDynamicItems mItem : lstDynamicItems) {
                                        mItemType = mItem.getItem_type();
                                        // Only these value-bearing item types can be searched; any
                                        // other type is left out of the column list.
                                        if(mItemType == ItemDynamicItems.ItemType.date
                                                        || mItemType == ItemDynamicItems.ItemType.SingleText
                                                        || mItemType == ItemDynamicItems.ItemType.MutliText
                                                        || mItemType == ItemDynamicItems.ItemType.RadioBox
                                                        || mItemType == ItemDynamicItems.ItemType.CheckBox
                                                        || mItemType == ItemDynamicItems.ItemType.Number
                                                        || mItemType == ItemDynamicItems.ItemType.DateTime
                                                        || mItemType == ItemDynamicItems.ItemType.CountDate
                                                        || mItemType == ItemDynamicItems.ItemType.CountTime
                                                        || mItemType == ItemDynamicItems.ItemType.CountFormula
                                                        || mItemType == ItemDynamicItems.ItemType.DateFormula) {
                                                ItemListData mListData = new ItemListData();
                                                mListData.setKey(mItem.getItem_id());
                                                mListData.setSubject(mItem.getItem_title());
                                                lstDataListItem_SearchCol.add(mListData);

                                                // Every searchable title is gathered, each followed
                                                // by ", ", for the "all" entry. For example, titles
                                                // A and B give "A, B, ".
                                                allKey += mListData.getSubject() + ", ";
                                        }
                                }

                                ItemListData itemAll = new ItemListData();
                                // The key "-999, " plus the joined titles marks the all-columns
                                // choice. With titles A and B it becomes "-999, A, B, ".
                                itemAll.setKey("-999, "+allKey);
                                itemAll.setSubject (getString(R.string.message_center_all));
                                // When items exist but none is searchable, the list still holds
                                // just the "all" entry, so the dialog opens with that single
                                // choice.
                                lstDataListItem_SearchCol.add(itemAll);
                        } else {
                                showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.BOTTOM);
                        }
                }

                // An empty or missing list is reported with the no-data toast and no dialog is
                // opened.
                if (lstDataListItem_SearchCol ==null || lstDataListItem_SearchCol.size()<=0) {
                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata),Gravity.BOTTOM);
                        return;
                }

                // When another dialog is already showing, the no-data toast is shown here too
                // instead of opening a second dialog.
                if (alertdig!=null && alertdig.isShowing()) {
                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata),Gravity.BOTTOM);
                        return;
                }
                String title = getString(R.string.title_of_filter_colume);
                alertdig = (new DialogFactory()).createListDialogAligned(mContext, title, lstDataListItem_SearchCol,
                                handler_SelCol_Dialog, true, true);
                alertdig.show();
        }
}
