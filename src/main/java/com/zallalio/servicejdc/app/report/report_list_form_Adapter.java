/*
 * Shows dynamic forms in an Android list, grouped by category, with group headers that collapse
 * and a keyword filter. The constructor copies the given forms into three lists. arraylist is the
 * unfiltered source for filter and getFormById. data holds the rows that getCount, getItem and
 * getView read. data_flter is the list that header clicks and closeAllGroup change. filter
 * rebuilds data from arraylist, refills data_flter and passes it to sortFormListData, which sets
 * each item's group name, header flag and group count. data and data_flter hold the same item
 * objects, so a show flag changed through data_flter also changes what getView draws.
 */
package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class report_list_form_Adapter extends BaseAdapter {
    public static final String TAG = report_list_form_Adapter.class.getSimpleName();
    /**
     * Rows currently displayed. getCount and getItem lock on this object. clearFormData clears it
     * in place, so the lock object stays the same when filter reassigns the field.
     */
    private List<ItemDynamicForm> data = new ArrayList<>();
    private List<ItemDynamicForm> arraylist;
    private List<ItemDynamicForm> data_flter = new ArrayList<>();
    /**
     * getView indexes this with position % 2. Both entries are the same color, so even and odd
     * rows look alike.
     */
    private int[] aryBackgroundImg = {R.color.White, R.color.White}; //0單號 1雙號
    private int[] aryIsSelectImg = {R.drawable.icon_checked, R.drawable.icon_uncheck};
    private Context context;

    private report_list.ReportTab nowReportTab;
    private report_list.ReportProcessStatus nowProcessStatus;
    private AppMain appMain;

    /**
     * Each clearFormData call empties the list it is given, which undoes the addAll just before
     * it. As a result, arraylist, data and data_flter each end with exactly one copy of
     * mlstItemDynamicForm, in the order given.
     */
    public report_list_form_Adapter(Context context, List<ItemDynamicForm> mlstItemDynamicForm, report_list.ReportTab nowReportTab) {
        this.context = context;
        this.arraylist = new ArrayList<ItemDynamicForm>();
        this.arraylist.addAll(mlstItemDynamicForm);
        this.data.clear();
        this.data.addAll(mlstItemDynamicForm);
        this.arraylist = clearFormData(this.arraylist) ;
        this.arraylist.addAll(mlstItemDynamicForm);
        this.data = clearFormData(this.data) ;
        this.data.addAll(mlstItemDynamicForm);
        this.data_flter = clearFormData(this.data_flter) ;
        this.data_flter.addAll(mlstItemDynamicForm);
        this.nowReportTab = nowReportTab;
        this.nowProcessStatus = report_list.ReportProcessStatus.normal;
        // The application context must be an AppMain, or this cast throws ClassCastException.
        this.appMain = (AppMain) context.getApplicationContext();
    }

    /** 列表清空
     * @param listdata List資料
     */
    private List<ItemDynamicForm> clearFormData(List<ItemDynamicForm> listdata) {
        // A null list is replaced by a new empty one. A non-null list is cleared and the same
        // instance is returned, so callers that assign the result back keep their object identity.
        if (listdata == null) {
            listdata = new ArrayList<ItemDynamicForm>();
        } else {
            listdata.clear();
        }
        return listdata;
    }

    /** 資料排序
     * @param context context
     * @param mlstItemDynamicForm List
     * @return 排序後結果
     */
    public static List<ItemDynamicForm> sortFormListData(Context context, List<ItemDynamicForm> mlstItemDynamicForm) {
        // A null list is returned as is. A non-null list is sorted in place and returned, and its
        // items are changed.
        if (mlstItemDynamicForm != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "mlstItemDynamicForm=" + mlstItemDynamicForm.size());
            //排序-以群組名稱及表單名稱
            Collections.sort(mlstItemDynamicForm, new Comparator<ItemDynamicForm>() {
                RuleBasedCollator collator = (RuleBasedCollator) Collator
                        .getInstance(java.util.Locale.getDefault());

                public int compare(ItemDynamicForm o1, ItemDynamicForm o2) {
                    String key1_group = o1.getForm_category_name();
                    String key2_group = o2.getForm_category_name();
                    String key1_name = o1.getForm_name();
                    String key2_name = o2.getForm_name();
                    // Categories that are equal ignoring case are ordered by form name. Otherwise
                    // the locale collator orders them by category name.
                    if (key1_group.equalsIgnoreCase(key2_group)) {
                        return collator.compare(key1_name, key2_name);
                    } else {
                        return collator.compare(key1_group, key2_group);
                    }
                }
            });//排序-以群組名稱及表單名稱

            //加入群組及群組隱藏判斷
            String sGroup = "";
            // -1 means no group has been opened yet, so nothing is closed when the first new group
            // starts.
            int intNGroup = -1;
            int intNGroupCount = 0;
            for (int intI = 0; intI < mlstItemDynamicForm.size(); intI++) {
                // Every item is reset to unselected and shown, so sorting also expands all groups
                // and clears selection.
                mlstItemDynamicForm.get(intI).setIsSelected(false);
                mlstItemDynamicForm.get(intI).setIsShowData(true);
                String sames_Group = mlstItemDynamicForm.get(intI).getForm_category_name();
                // Items with an empty category are grouped under the report_group_no_def resource
                // string.
                if (sames_Group.equalsIgnoreCase("")) {
                    sames_Group = context.getResources().getString(R.string.report_group_no_def);
                }
                // The first item of each run of equal category names (ignoring case) becomes the
                // header and records the run's length. For example, categories A, A, B give item 0
                // a header with count 2, item 1 no header, and item 2 a header with count 1.
                if (sGroup.equalsIgnoreCase(sames_Group)) {
                    intNGroupCount++;
                    mlstItemDynamicForm.get(intI).setIsShowGroup(false);
                } else {
                    if (intNGroup != -1) {
                        mlstItemDynamicForm.get(intNGroup).setGroupCount(intNGroupCount);
                    }
                    mlstItemDynamicForm.get(intI).setIsShowGroup(true);
                    sGroup = sames_Group;
                    intNGroup = intI;
                    intNGroupCount = 1;
                }
                mlstItemDynamicForm.get(intI).setGroupName(sGroup);
            }//加入群組及群組隱藏判斷
            // The last run is never closed inside the loop, because no later group change follows
            // it, so its count is written here.
            if (intNGroup != -1) {
                mlstItemDynamicForm.get(intNGroup).setGroupCount(intNGroupCount);
            }
        }
        return mlstItemDynamicForm;
    }

    /** 取消所有群組顯示
     */
    public void closeAllGroup() {
        // Hides the data part of every item in data_flter. The isShowGroup flags are not changed,
        // so group headers stay visible and the groups appear collapsed.
        for (int i = 0; i < data_flter.size(); i++) {
            data_flter.get(i).setIsShowData(false);
        }
        this.notifyDataSetInvalidated();
    }

    /** 關鍵字篩選
     * @param sFilter String
     */
    public void filter(String sFilter) {
        //filter data
        this.data = clearFormData(this.data);
        // A null or empty filter leaves charText empty. Any other filter is trimmed and
        // lowercased.
        String charText = "";
        if (AppUtility.isEmptyString(sFilter) == false) {
            charText = sFilter.trim().toLowerCase();
        }
        if (AppUtility.isEmptyString(charText)) {
            //處理群組Tag
            ItemDynamicForm itemTempNode = null;
            // With no keyword, every item in arraylist is shown again. A header is shown on the
            // first item and wherever the group name differs from the item before it.
            for (ItemDynamicForm itemDynamicForm : arraylist) {
                itemDynamicForm.setIsShowData(true);
                if (itemTempNode == null) {
                    itemDynamicForm.setIsShowGroup(true);
                } else {
                    if (itemDynamicForm.getGroupName().equalsIgnoreCase(itemTempNode.getGroupName())) {
                        itemDynamicForm.setIsShowGroup(false);
                    } else {
                        itemDynamicForm.setIsShowGroup(true);
                    }
                }
                itemTempNode = itemDynamicForm;
                this.data.add(itemDynamicForm);
            }
        } else {
            //處理模糊查詢
            String[] aryFilter = charText.split(" ");
            ItemDynamicForm itemTempNode = null;
            for (ItemDynamicForm itemDynamicForm : arraylist) {
                boolean isShowData = false;
                // An item is kept only if every non-empty token appears in its lowercased form
                // name. Category names are not searched. For example, "pay  rep" gives the tokens
                // "pay", "" and "rep", and "Payment Report" passes.
                for (int i = 0;
                     i < aryFilter.length; i++) {
                    if (aryFilter[i].equalsIgnoreCase("") == false) {
                        if (i == 0 && itemDynamicForm.getForm_name().toLowerCase().contains(aryFilter[i])) {
                            isShowData = true;
                        } else if (isShowData == true && itemDynamicForm.getForm_name().toLowerCase().contains(aryFilter[i])) {
                            isShowData = true;
                        } else {
                            isShowData = false;
                            break;
                        }
                    }
                }
                if (isShowData == true) {
                    this.data.add(itemDynamicForm);
                    this.data.get(this.data.size() - 1).setIsShowData(true);
                    //處理群組Tag
                    if (itemTempNode == null) {
                        this.data.get(this.data.size() - 1).setIsShowGroup(true);
                    } else {
                        // The item is compared with the previous item that was kept, so each
                        // group's header lands on its first matching form.
                        if (itemDynamicForm.getGroupName().equalsIgnoreCase(itemTempNode.getGroupName())) {
                            this.data.get(this.data.size() - 1).setIsShowGroup(false);
                        } else {
                            this.data.get(this.data.size() - 1).setIsShowGroup(true);
                        }
                    }
                    itemTempNode = itemDynamicForm;
                }
            }
        }//filter data
        this.data_flter = clearFormData(this.data_flter);
        this.data_flter.addAll(this.data);
        // Sorts data_flter in place and recomputes group flags and counts over the filtered items
        // only. This is why header counts reflect the filter. data keeps the order from arraylist.
        this.data_flter = sortFormListData(this.context, this.data_flter);
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        synchronized (data) {
            return data.size();
        }
    }

    /** 取得表單列表
     * @return List資料
     */
    public List<ItemDynamicForm> getData() {
        return this.data;
    }

    /** 根據 formId 取得對應 ItemDynamicForm，找不到則回傳 null
     * @param formId 要查詢的 formId
     * @return 找到的 ItemDynamicForm 或 null
     */
    public ItemDynamicForm getFormById(String formId) {
        // Searches the unfiltered arraylist, so a form hidden by the current filter can still be
        // found. A null formId throws NullPointerException at equals.
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, " getFormById 查詢: " + formId);

        for (ItemDynamicForm item : arraylist) {
            String itemId = item.getForm_id();
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "比對中: " + itemId);
            if (formId.equals(itemId)) {
                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, " 成功找到: " + itemId);
                return item;
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "查無此 formId: " + formId);
        return null;
    }


    @Override
    public Object getItem(int i) {
        synchronized (data) {
            return data.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id changes whenever filtering changes its
        // position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list has no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.report_list_form_item, parent, false);
        }
        LinearLayout llListItem = (LinearLayout) convertView.findViewById(R.id.report_list_form_item_llListItem);
        LinearLayout llListItemGroup = (LinearLayout) convertView.findViewById(R.id.report_list_form_item_llListItemGroup);
        ImageView ivTag = (ImageView) convertView.findViewById(R.id.report_list_form_item_ivTag);
        TextView tvListItemGroupTitle = (TextView) convertView.findViewById(R.id.report_list_form_item_tvListItemGroupTitle);
        LinearLayout llListItemData = (LinearLayout) convertView.findViewById(R.id.report_list_form_item_llListItemData);
        TextView tvReportName = (TextView) convertView.findViewById(R.id.report_list_form_item_tvReportName);
        LinearLayout llSigning = (LinearLayout) convertView.findViewById(R.id.report_list_form_item_llSigning);
        //變換內容
        ItemDynamicForm itemDynamicForm = (ItemDynamicForm) getItem(position);
        if (Objects.nonNull(itemDynamicForm)) {
            convertView.setTag(itemDynamicForm);
            // The header click listener below reads the item from this tag.
            llListItemGroup.setTag(itemDynamicForm);
            llListItem.setBackgroundResource(aryBackgroundImg[position % 2]);
            tvReportName.setText(itemDynamicForm.getForm_name());
            tvReportName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            //自定表單(無流程)不顯示簽核標示
            if (itemDynamicForm.getBpm_flow_id() == -1) {
                llSigning.setVisibility(View.GONE);
            } else {
                llSigning.setVisibility(View.VISIBLE);
                //流程表單
            }
            if (itemDynamicForm.getIsShowGroup()) {
                llListItemGroup.setVisibility(View.VISIBLE);
                // The header text uses the group count computed by sortFormListData. The tree_2
                // icon marks an expanded group and tree_1 a collapsed one.
                tvListItemGroupTitle.setText(itemDynamicForm.getGroupName() + " (" + itemDynamicForm.getGroupCount() + ")");
                if (itemDynamicForm.getIsShowData()) {
                    ivTag.setImageResource(R.drawable.tree_2);
                } else {
                    ivTag.setImageResource(R.drawable.tree_1);
                }
            } else {
                llListItemGroup.setVisibility(View.GONE);
            }
            if (itemDynamicForm.getIsShowData()) {
                llListItemData.setVisibility(View.VISIBLE);//顯示資料
            } else {
                llListItemData.setVisibility(View.GONE);//隱藏資料
            }
        }
        // A new listener is set on every bind, so a recycled view always acts on the item it
        // currently shows.
        llListItemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ItemDynamicForm item = (ItemDynamicForm) v.getTag();
                if (item != null) {
                    // Flips the flag of each item in the clicked group one by one. Items in a
                    // group whose flags differ swap states rather than all becoming equal.
                    for (int i = 0; i < data_flter.size(); i++) {
                        if (data_flter.get(i).getGroupName().equalsIgnoreCase(item.getGroupName())) {
                            data_flter.get(i).setIsShowData(!data_flter.get(i).getIsShowData());
                        }
                    }//顯示對應群組內容
                    report_list_form_Adapter.this.notifyDataSetInvalidated();
                }
            }
        });
        return convertView;
    }
}
