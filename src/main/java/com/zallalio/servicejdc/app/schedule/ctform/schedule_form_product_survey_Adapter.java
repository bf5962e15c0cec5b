/*
 * Backs a list of product-survey rows, showing each row's item name, price, memo and on-shelf
 * state, and narrows the list by a tab choice and a space-separated search text. Two lists are
 * kept: dataOrigin holds every row set through the constructor or setData, while data holds what
 * the list currently displays. The Filter from getFilter rebuilds data from dataOrigin; when any
 * narrowing applies, it records in mapFilterAndSourceIdx which original index each displayed
 * position came from. Columns are found through getTableCol, which turns a survey field into a
 * column ID via the supplied map and then into the row's column. Tapping a row opens the detail
 * screen with the row, the field map and the row's index in the unfiltered list.
 */
package com.zallalio.servicejdc.app.schedule.ctform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility.emCTForm_z_ProductSurveyField;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 問卷-產品 - 清單<br>
 * 資料檔:<br>
 *  - z_ProductSurvey
 *
 * 程式呼叫 notifyDataSetChanged() 可以更新
 */
public class schedule_form_product_survey_Adapter extends BaseAdapter implements Filterable {

    private static final String TAG = "schedule_form_product_survey_Adapter";

    /**
     * Full unfiltered rows; every filter pass reads from this list, and the row index sent to the
     * detail screen points into it.
     */
    private List<ItemDynamicTableRow> dataOrigin = new ArrayList<>();
    /**
     * Rows currently shown; getCount, getItem and getView read only this list, which
     * publishResults replaces after each filter pass.
     */
    private List<ItemDynamicTableRow> data = new ArrayList<>();

    private Context context;
    /**
     * Status strip colors: index 0 marks an on-shelf row and index 1 any other row; getView
     * applies index 1 by default.
     */
    private int[] aryStatusColor = new int[]{
            R.color.C009824,  // 0
            R.color.CFF8000   // 1
    };

    /**
     * When false, isEnabled reports every row as disabled.
     */
    private boolean isItemEnable = true;
    /**
     * Tab selection: 0 shows all rows, 1 only rows whose on-shelf value is Y in any case, and 2
     * only rows whose value is not Y.
     */
    private int iTab = 0;

    /**
     * Last filter text, kept so setTab can rerun the filter with the same search.
     */
    private String sFilterText = "";
    /**
     * Maps each displayed position to its index in dataOrigin; null means no narrowing applied and
     * positions equal original indexes. Example: if rows 0, 2 and 5 match, it holds 0→0, 1→2, 2→5.
     */
    private HashMap<Integer, Integer> mapFilterAndSourceIdx;

    /**
     * Maps each survey field to the column ID it is stored under; getTableCol uses it, and it is
     * passed on to the detail screen.
     */
    private HashMap<emCTForm_z_ProductSurveyField, String> mapProductSurveyField;

    public schedule_form_product_survey_Adapter(Context _context, List<ItemDynamicTableRow> _data, HashMap<emCTForm_z_ProductSurveyField, String> _mapProductSurveyField) {
        // Both lists get copies of the rows, so the display starts unfiltered with no index map.
        context = _context;
        dataOrigin.clear();
        dataOrigin.addAll(_data);
        data.clear();
        data.addAll(_data);
        mapProductSurveyField = _mapProductSurveyField;
        mapFilterAndSourceIdx = null;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, but all of them read and write the adapter's shared
        // filter text, tab and index map.
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                if (charSequence != null){
                    sFilterText = charSequence.toString();
                } else {
                    sFilterText = "";
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                // Cleared first so that a pass with no narrowing leaves positions mapped
                // one-to-one.
                mapFilterAndSourceIdx = null;
                // 如果沒字串，直接全部返回
                if (AppUtility.isEmptyString(sFilterText) && iTab == 0){
                    filterResults.count = dataOrigin.size();
                    filterResults.values = dataOrigin;
                } else {
                    filterResults.count = dataOrigin.size();
                    filterResults.values = dataOrigin;

                    List<ItemDynamicTableRow> listData = new ArrayList<>();
                    mapFilterAndSourceIdx = new HashMap<>();
                    // Search words are lowercased and split on single spaces; every non-empty word
                    // must occur in the item name, price or memo for the row to stay. Example:
                    // "tea 25" keeps a row named "Green Tea" priced "25" but drops one priced
                    // "30".
                    String str[] = sFilterText.toLowerCase().split(" ");
                    for (int i = 0; i < dataOrigin.size(); i++) {
                        boolean isOK = false;
                        ItemDynamicTableRow row = dataOrigin.get(i);
                        ItemDynamicTableCol z_ProductSurveyCol = getTableCol(row, emCTForm_z_ProductSurveyField.on_shelf);
                        ItemDynamicTableCol z_ProductSurveyItem_name = getTableCol(row, emCTForm_z_ProductSurveyField.item_name);
                        ItemDynamicTableCol z_ProductSurveyPrice = getTableCol(row, emCTForm_z_ProductSurveyField.price);
                        ItemDynamicTableCol z_ProductSurveyMemo = getTableCol(row, emCTForm_z_ProductSurveyField.memo);

                        // The tab test runs first: a row on the wrong side of the tab is skipped,
                        // and one on the right side is kept unless a search word fails later. A
                        // row without an on-shelf column gets no tab check and stays only if the
                        // search words match.
                        if (z_ProductSurveyCol != null) {
                            if (iTab == 1) {
                                // 上架
                                if (!AppUtility.isStringEqualsIgnoreCase(z_ProductSurveyCol.getCol_value(), "Y")) {
                                    continue;
                                }
                                isOK = true;
                            } else if (iTab == 2) {
                                // 未上架
                                if (AppUtility.isStringEqualsIgnoreCase(z_ProductSurveyCol.getCol_value(), "Y")) {
                                    continue;
                                }
                                isOK = true;
                            }
                        }

                        for (int s = 0; s < str.length; s++) {
                            if (str[s].equalsIgnoreCase("")) {
                                continue;
                            }
                            // The first word decides isOK outright, replacing the tab result;
                            // later words are checked only while isOK is still true, and any miss
                            // drops the row.
                            if (s == 0) {
                                if (z_ProductSurveyItem_name.getCol_value().toLowerCase().contains(str[s]) ||
                                        z_ProductSurveyPrice.getCol_value().toLowerCase().contains(str[s]) ||
                                        z_ProductSurveyMemo.getCol_value().toLowerCase().contains(str[s])
                                ) {
                                    isOK = true;
                                } else {
                                    isOK = false;
                                    break;
                                }
                            } else if (isOK) {
                                if (z_ProductSurveyItem_name.getCol_value().toLowerCase().contains(str[s]) ||
                                        z_ProductSurveyPrice.getCol_value().toLowerCase().contains(str[s]) ||
                                        z_ProductSurveyMemo.getCol_value().toLowerCase().contains(str[s])
                                ) {
                                    isOK = true;
                                } else {
                                    isOK = false;
                                    break;
                                }
                            }
                        }

                        if (isOK) {
                            // The key is the row's position in the filtered list, read before the
                            // add, and the value is its index in dataOrigin.
                            mapFilterAndSourceIdx.put(listData.size(), i);
                            listData.add(row);
                        }
                    }

                    filterResults.count = listData.size();
                    filterResults.values = listData;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {

                if (filterResults != null && filterResults.values != null) {
                    // The result list becomes the displayed data as is, with no copy.
                    data = (ArrayList) filterResults.values;
                } else {
                    data.clear();
                    mapFilterAndSourceIdx = null;
                }
                notifyDataSetChanged();
                //Set元件文字
                ((schedule_form_product_survey)context).setListHeadView();
            }
        };
    }

    @Override
    public int getCount() {
        int iRetCount = 0;
        synchronized (data) {
            if (data == null) {
                return 0;
            }
            iRetCount = data.size();
        }
        return iRetCount;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        synchronized (data) {
            // Positions at or past the end return null, which getView shows as a blank row.
            if (data == null || data.size() <= position) {
                return null;
            }
            obj = data.get(position);
        }
        return obj;
    }

    /**
     * Counts every row regardless of tab or search, unlike getCount.
     */
    public int getOriginCount(){
        int iRetCount = 0;
        synchronized (dataOrigin) {
            if (dataOrigin == null) {
                return 0;
            }
            iRetCount = dataOrigin.size();
        }
        return iRetCount;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the displayed position, so the same row gets a different ID when the filter
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // 產生畫面 View
        if (convertView == null) {
            // 藉由 LayoutInflater 將 XML 定義的檔案給應用進來，這是作為客製化介面的常用方式
            convertView = LayoutInflater.from(context).inflate(R.layout.schedule_form_product_survey_item, viewGroup, false);
        }

        // header Head----------------------------------------------------------
        ConstraintLayout clListItem = (ConstraintLayout)convertView.findViewById(R.id.schedule_form_product_survey_item_clListItem);
        LinearLayout llListItemData = (LinearLayout) convertView.findViewById(R.id.schedule_form_product_survey_item_llListItemData);

        TextView tvItem_name = (TextView) convertView.findViewById(R.id.schedule_form_product_survey_item_tvItem_name);
        LinearLayout llStatus = (LinearLayout) convertView.findViewById(R.id.schedule_form_product_survey_item_llStatus);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.schedule_form_product_survey_item_tvPrice);
        TextView tvMemo = (TextView) convertView.findViewById(R.id.schedule_form_product_survey_item_tvMemo);
        ImageView ivOn_shelf = (ImageView) convertView.findViewById(R.id.schedule_form_product_survey_item_ivOn_shelf);

        ItemDynamicTableRow itemDataSU = (ItemDynamicTableRow) getItem(position);

        // Recycled views are reused, so text, icon and status color are reset to the not-on-shelf
        // state before the row's values are applied.
        tvItem_name.setText("");
        tvPrice.setText("");
        tvMemo.setText("");
        ivOn_shelf.setVisibility(View.INVISIBLE);

        // 未上架
        llStatus.setBackgroundResource(aryStatusColor[1]);


        if (Objects.nonNull(itemDataSU)) {
            // The row is stored as the tag so that the click listener reads the row bound at click
            // time.
            clListItem.setTag(itemDataSU);

            ItemDynamicTableCol z_ProductSurveyCol = getTableCol(itemDataSU, emCTForm_z_ProductSurveyField.item_name);
            if (z_ProductSurveyCol != null) {
                tvItem_name.setText(z_ProductSurveyCol.getCol_value());
            }
            z_ProductSurveyCol = getTableCol(itemDataSU, emCTForm_z_ProductSurveyField.price);
            if (z_ProductSurveyCol != null) {
                tvPrice.setText(z_ProductSurveyCol.getCol_value());
            }
            z_ProductSurveyCol = getTableCol(itemDataSU, emCTForm_z_ProductSurveyField.memo);
            if (z_ProductSurveyCol != null) {
                tvMemo.setText(z_ProductSurveyCol.getCol_value());
            }

            z_ProductSurveyCol = getTableCol(itemDataSU, emCTForm_z_ProductSurveyField.on_shelf);
            if (z_ProductSurveyCol != null) {
                // Only Y in any case counts as on shelf; anything else keeps the default color and
                // the hidden icon.
                if (z_ProductSurveyCol.getCol_value().equalsIgnoreCase("Y")){
                    // ####----- 上架 -----####
                    llStatus.setBackgroundResource(aryStatusColor[0]);
                    ivOn_shelf.setVisibility(View.VISIBLE);
                }
            }

            clListItem.setVisibility(View.VISIBLE);
        }
        // ----------------------------------------------------------------------

        clListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDynamicTableRow item = (ItemDynamicTableRow) v.getTag();
                if (item != null) {
                    // 直接進入詳細
                    Intent it = new Intent();
                    Bundle b = new Bundle();
                    /*產品問卷*/
                    b.putString("BUNDLE_MAIN_DATA", ItemDynamicTableRow.convItemToString(item));
                    b.putSerializable("BUNDLE_CONVERT_ID", mapProductSurveyField);
                    // The index sent always points into dataOrigin: the raw position when no
                    // narrowing applied, otherwise the original index looked up from the map.
                    if (mapFilterAndSourceIdx == null){
                        b.putInt("BUNDLE_ROW_INDEX", position);
                    } else {
                        b.putSerializable("BUNDLE_ROW_INDEX", mapFilterAndSourceIdx.get(position));
                    }
                    it.putExtras(b);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The screen is started through the context with request code 11001, so the
                    // context must be an Activity.
                    it.setClass(context, schedule_form_product_survey_detail.class);
                    ((Activity) context).startActivityForResult(it, 11001);
                }
            }
        });
        return convertView;
    }

    /**
     * 覆寫用來控制ListView物件是否屬於 enable 狀態的方法
     * (乃是讓此listview不因為item有clickable的設定就變成enable與disabled)
     * @param position 該listview物件的位置
     * @return true就會listview就不會變成disabled
     */
    @Override
    public boolean isEnabled(int position) {
        // When item enabling is off, every row reports disabled, whatever the default would be.
        if (isItemEnable == true) {
            return super.isEnabled(position);
        }else{
            return false;
        }
    }

    public void setData(List<ItemDynamicTableRow> _data) {
        // Both lists are replaced with the new rows and the index map is dropped, so all rows
        // show; the stored tab and filter text are not applied until the filter runs again.
        dataOrigin.clear();
        dataOrigin.addAll(_data);
        data.clear();
        data.addAll(_data);
        mapFilterAndSourceIdx = null;
        notifyDataSetChanged();
    }


    public void setItemEnable(boolean _ItemEnable) {
        this.isItemEnable = _ItemEnable;
    }

    /**
     * 找取 ItemDynamicTableCol, 使用mapProductSurveyField
     * @param _row
     * @param emField
     * @return
     */
    private ItemDynamicTableCol getTableCol(ItemDynamicTableRow _row, emCTForm_z_ProductSurveyField emField) {
        ItemDynamicTableCol tableCol = null;

        // The lookup has two steps: field to column ID through mapProductSurveyField, then column
        // ID to list position through the row's column index. It returns null if the field is
        // unmapped, the row has no columns or the ID is absent.
        if (mapProductSurveyField != null && mapProductSurveyField.containsKey(emField)) {
            String sColID = mapProductSurveyField.get(emField);
            if (_row.getRow_col() != null && _row.getRowColIndex().containsKey(sColID)) {

                tableCol = _row.getRow_col().get(_row.getRowColIndex().get(sColID));
            }
        }
        return tableCol;
    }

    /**
     * 設定TAB, 自動做filter
     * @param _index
     */
    public void setTab(int _index){
        // Stores the tab, then reruns the filter with the last search text; the list updates when
        // publishResults runs.
        iTab = _index;
        getFilter().filter(sFilterText);
    }

}
