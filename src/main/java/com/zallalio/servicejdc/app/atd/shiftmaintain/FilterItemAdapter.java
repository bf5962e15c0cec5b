/*
 * Backs a checkable, searchable list of ItemAppAtdListData rows. The constructor copies the
 * display rows into allItems and visibleItems and indexes a separate source list by key.
 * applyFilter rebuilds visibleItems from allItems. toggleSelect and setAllSelected change
 * selection flags, then refreshSelectTypes copies each visible row's select type from the source
 * row with the same key. getSelectState folds those types into one summary value, and getView
 * draws a row's check icon, color bar, image and subject. Filtering and selection changes end with
 * notifyDataSetChanged so the list redraws.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAtdListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FilterItemAdapter extends BaseAdapter {

    private Context                 context;
    /**
     * Full set of display rows, filled only in the constructor; applyFilter always rebuilds
     * visibleItems from it.
     */
    private List                    allItems;
    /**
     * Rows currently shown; getCount, getItem, getView and toggleSelect positions all index into
     * this list.
     */
    private List                    visibleItems;
    /**
     * Kept by reference rather than copied, so countSelected and getSelectedItems see every source
     * row, including ones hidden by the filter.
     */
    private List                    sourceItems;
    /**
     * Built once from the source rows; if two rows share a key, the later one wins.
     */
    private Map                     itemsByKey = new HashMap();

    int[] rowColors = {
            R.color.White,
            R.color.White,
            R.color.White };

    /**
     * Indexed by selection: 0 is the unchecked icon and 1 the checked icon.
     */
    int[] selectIcons = { R.drawable.icon_uncheck, R.drawable.icon_checked, R.drawable.icon_select_same };

    private boolean hideSelectIcon = false;

    /**
     * A null items list gives an empty adapter. Every element of datas must be an
     * ItemAppAtdListData, or the cast in the loop throws.
     */
    public FilterItemAdapter(Context context, List items, List datas, boolean foldSelIcon) {
        this.context = context;
        allItems = new ArrayList();
        visibleItems = new ArrayList();

        if (items != null) {
            visibleItems.addAll(items);
            allItems.addAll(items);
        }
        this.hideSelectIcon = foldSelIcon;
        sourceItems = datas;
        if (datas != null) {
            for (Object item : datas) {
                itemsByKey.put(((ItemAppAtdListData) item).getKey(), (ItemAppAtdListData) item);
            }
        }

        refreshSelectTypes();
    }

    /**
     * Loops over an array copy of visibleItems. Each row gets type 1 if its keyed source row is
     * selected, and 0 otherwise, including when no source row has that key.
     */
    private void refreshSelectTypes() {
        if (visibleItems != null) {
            for (ItemAppAtdListData item : (ItemAppAtdListData[]) visibleItems.toArray(new ItemAppAtdListData[0])) {
                item.setSelectType(selectTypeOf(item.getKey()));
            }
        }
    }

    /**
     * Both a null key and an unknown key fall through to the -1 marker, which is reported as 0. So
     * callers only ever see 0 or 1.
     */
    public int selectTypeOf(String key) {
        int type = -1; // 找不到對應項目
        if (key != null) {
            ItemAppAtdListData item = (ItemAppAtdListData) itemsByKey.get(key);
            if (item != null) {
                type = item.getIsSelect() ? 1 : 0;
            }
        }

        return type != -1 ? type : 0;
    }

    /**
     * Counts over all source rows, not only the visible ones.
     */
    public int countSelected() {
        int count = 0;
        if (sourceItems != null) {
            for (Object item : sourceItems) {
                if (((ItemAppAtdListData) item).getIsSelect()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A null searchText throws. An empty searchText restores every row. Otherwise the text is split on single
     * spaces and a row stays only if its subject contains every non-empty word, ignoring case. For
     * example, "ab  cd" keeps only subjects containing both "ab" and "cd".
     */
    public void applyFilter(String searchText) {
        visibleItems.clear();
        if (searchText.length() == 0) {
            visibleItems.addAll(allItems);
        } else {
            // 將不分大小寫的搜尋模式設定並套用到文字中
            String lowerCaseSearchTxt = searchText.toLowerCase();
            String[] strSearchArray = lowerCaseSearchTxt.split(" ");
            for (ItemAppAtdListData item : (ItemAppAtdListData[]) allItems.toArray(new ItemAppAtdListData[0])) {
                // isMatch carries across the words. The first word must match, and each later word
                // must keep it true. Any miss clears it and breaks. For example, "ab cd" against
                // subject "Abc" matches "ab", then misses "cd", so the row is dropped.
                boolean isMatch = false;
                for (int i = 0, j = strSearchArray.length; i < j; i++) {
                    // Empty words come from consecutive spaces in the search text and are skipped.
                    if (strSearchArray[i].equalsIgnoreCase("")) {
                        continue;
                    }

                    if (i == 0 && item.getSubject().toLowerCase().contains(strSearchArray[i])) {
                        isMatch = true;
                    } else if (isMatch == true && item.getSubject().toLowerCase().contains(strSearchArray[i])) {
                        isMatch = true;
                    } else {
                        isMatch = false;
                        break;
                    }
                }
                if (isMatch) {
                    visibleItems.add(item);
                }
            }
        }

        super.notifyDataSetChanged();
    }

    public List getSelectedItems() {
        // 只回傳選取的項目
        return ItemAppAtdListData.getSelectItem(sourceItems);
    }

    @Override
    public ItemAppAtdListData getItem(int position) {
        // Locks on the list object itself while reading it.
        synchronized (visibleItems) {
            return (ItemAppAtdListData) visibleItems.get(position);
        }
    }

    /**
     * Returns 0 when nothing is selected or the list is empty, 1 when every row has type 1, and 2
     * for a mix or any row of type 2. Trace [1,1,0]: 1, 1, then a 0 with selState > 0 gives 2.
     * Trace [0,1]: 0, then a 1 while selState is 0 gives 2.
     */
    public int getSelectState() {
        int selState = -1;
        if (visibleItems != null) {
            for (ItemAppAtdListData item : (ItemAppAtdListData[]) visibleItems.toArray(new ItemAppAtdListData[0])) {
                if (item.getSelectType() == 2) {
                    selState = 2;
                    break;
                } else if (item.getSelectType() == 1) {
                    if (selState == 0) {
                        selState = 2;
                        break;
                    } else {
                        selState = 1;
                    }
                } else {
                    if (selState > 0) {
                        selState = 2;
                        break;
                    } else {
                        selState = 0;
                    }
                }
            }
        }

        return selState != -1 ? selState : 0;
    }

    public void toggleSelect(int position) {
        // Positions at or beyond the visible size are ignored.
        if (visibleItems != null && visibleItems.size() > position) {
            // Rows marked must can only be set to selected; clicking them never unchecks them.
            if (((ItemAppAtdListData) visibleItems.get(position)).getIsMust()){
                ((ItemAppAtdListData) visibleItems.get(position)).setIsSelect(true);
            }else{
                ((ItemAppAtdListData) visibleItems.get(position)).setIsSelect(!((ItemAppAtdListData) visibleItems.get(position)).getIsSelect());
            }

            if (((ItemAppAtdListData) visibleItems.get(position)).getIsSelect()) {
                ((ItemAppAtdListData) visibleItems.get(position)).setSelectType(1);
            } else {
                ((ItemAppAtdListData) visibleItems.get(position)).setSelectType(0);
            }

            // Recomputes every visible row's type from the keyed source rows, so the type set just
            // above is overwritten by that lookup.
            refreshSelectTypes();
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        synchronized (visibleItems) {
            return visibleItems.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        // Recycled row views are reused, so every branch below must set each view's state
        // explicitly.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.atd_manage_maintsche_filter_item, viewgroup, false);
        }

        RelativeLayout rlItem = view.findViewById(R.id.atd_manage_maintsche_filter_item_rlItem);
        ImageView ivSelect = view.findViewById(R.id.atd_manage_maintsche_filter_item_ivSelect);
        LinearLayout llSubject = view.findViewById(R.id.atd_manage_maintsche_filter_item_llSubject);
        ImageView ivSubject = view.findViewById(R.id.atd_manage_maintsche_filter_item_ivSubject);
        TextView tvSubject = view.findViewById(R.id.atd_manage_maintsche_filter_item_tvSubject);
        View vwColor = view.findViewById(R.id.atd_manage_maintsche_filter_item_vwColor);

        ItemAppAtdListData item = getItem(position);
        if (Objects.nonNull(item)) {

            // getView itself forces must rows to selected and shows a lock icon instead of the
            // check icons.
            if (item.getIsMust())
            {
                item.setIsSelect(true);
                ivSelect.setImageResource(R.drawable.icon_checked_lock);
            }
            else
            {
                ivSelect.setImageResource(item.getIsSelect() ? selectIcons[1] : selectIcons[0]);

            }

            if (this.hideSelectIcon) {
                ivSelect.setVisibility(View.GONE);
            }
            else {
                ivSelect.setVisibility(View.VISIBLE);
            }

            // A line color of -1 means no color bar.
            if (item.getLineColor() != -1) {
                vwColor.setVisibility(View.VISIBLE);
                vwColor.setBackgroundColor(item.getLineColor());
            } else {
                vwColor.setVisibility(View.GONE);
            }

            if (item.getImageID() > 0) {
                ivSubject.setVisibility(View.VISIBLE);
                ivSubject.setImageResource(item.getImageID());
            } else {
                ivSubject.setVisibility(View.GONE);
            }

            tvSubject.setText(item.getSubject());
            if (item.getIsBold())
                tvSubject.setTypeface(tvSubject.getTypeface(), Typeface.BOLD);
            else
                tvSubject.setTypeface(tvSubject.getTypeface(), Typeface.NORMAL);
            // Every entry of rowColors is White, so the row background is white whether the row is
            // selected or not.
            rlItem.setBackgroundColor(context.getResources().getColor(item.getIsSelect() ? rowColors[2] : rowColors[position % 2]));
        }

        return view;
    }

    /**
     * A selectType of 1 clears the visible rows and any other value selects them, with must rows
     * always kept selected. Passing getSelectState's result works as a toggle: 1 (all selected)
     * clears them, while 0 or 2 selects them all. Rows hidden by the filter are untouched.
     */
    public void setAllSelected(int selectType) {
        boolean isSelected = (selectType != 1);
        if (visibleItems != null) {
            for (ItemAppAtdListData item : (ItemAppAtdListData[]) visibleItems.toArray(new ItemAppAtdListData[0])) {
                if (item.getIsMust())
                {
                    item.setIsSelect(true);
                }
                else
                {
                    item.setIsSelect(isSelected);

                }
            }
            refreshSelectTypes();
            super.notifyDataSetChanged();
        }
    }

}
