/*
 * Shows ItemListData choices as a list with check icons for a filter screen. The constructor
 * copies the caller's entries into its own list, but the entries stay the same objects, so flags
 * set here are visible to the caller. toggleItem and applySelectAll change flags and then redraw.
 * countSelected and getSelectionState summarise the flags into the 0/1/2 state that the caller
 * shows on a select-all icon. The caller passes that state back into applySelectAll, which decides
 * whether a tap on select-all clears or fills every row.
 */
package com.zallalio.servicejdc.app.custhist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of custhist_cust_list_item_filter: one ItemListData per row with a check icon. The rows
 * are the given items themselves, so toggling a row changes the caller's object.
 */
public class CustHistFilterAdapter extends BaseAdapter {

    private Context context;
    private List items;
    private boolean singleSelect;

    /**
     * Indexed by the row state: 0 unchecked, 1 checked.
     */
    private int[] checkIcons = new int[]{R.drawable.icon_uncheck, R.drawable.icon_checked};

    /**
     * A null items list gives an empty adapter. In single select mode the check icons are hidden.
     */
    public CustHistFilterAdapter(Context context, List items, boolean singleSelect) {
        this.context = context;
        // A fresh list, so entries the caller later adds to or removes from its own list do not
        // change the rows here. The entries themselves are shared.
        this.items = new ArrayList();
        if (items != null) {
            this.items.addAll(items);
        }
        this.singleSelect = singleSelect;
    }

    /**
     * The shown rows.
     */
    public List getItems() {
        // Returns the adapter's own list, not a copy. Changes to it appear only after
        // notifyDataSetChanged.
        return items;
    }

    /**
     * Returns 0 when no row is checked or there are no rows, 1 when every row is checked, and 2
     * when checked and unchecked rows are mixed.
     */
    public int getSelectionState() {
        // Example: 3 rows with 2 checked gives count 2, so the state is 2; with all 3 checked it
        // is 1. With no rows the count is 0, and 0 is returned before the size is compared.
        int count = countSelected();
        if (count == 0) {
            return 0;
        } else if (count == items.size()) {
            return 1;
        }
        return 2;
    }

    public int countSelected() {
        int count = 0;
        for (ItemListData item : (List<ItemListData>) items) {
            if (item.getIsSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Select-all acts on the state shown by the select-all icon: when every row is checked (1)
     * all rows are unchecked, otherwise all rows are checked.
     */
    public void applySelectAll(int selectState) {
        // Example: state 2 (mixed) or 0 (none) sets every row to checked; state 1 (all) clears
        // every row. Any other number also checks all rows.
        boolean isSelect = (selectState != 1);
        for (ItemListData item : (List<ItemListData>) items) {
            item.setIsSelect(isSelect);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the check state of the row; an out-of-range position is ignored.
     */
    public void toggleItem(int position) {
        // Guards against a stale position, for example a click that arrives after the list has
        // shrunk.
        if (position >= 0 && position < items.size()) {
            ItemListData item = (ItemListData) items.get(position);
            item.setIsSelect(!item.getIsSelect());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemListData getItem(int position) {
        return (ItemListData) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled view keeps whatever icon visibility it had before, so the branches below
            // set it in both directions on every bind.
            view = LayoutInflater.from(context).inflate(R.layout.custhist_cust_list_item_filter_item, viewGroup, false);
        }

        ImageView ivSelect = view.findViewById(R.id.custhist_cust_list_item_filter_item_ivSelect);
        TextView tvSubject = view.findViewById(R.id.custhist_cust_list_item_filter_item_tvSubject);

        ItemListData item = getItem(position);

        // Single select only hides the icon. The item's flag is still kept and still counted by
        // countSelected.
        if (singleSelect) {
            ivSelect.setVisibility(View.GONE);
        } else {
            ivSelect.setVisibility(View.VISIBLE);
            ivSelect.setImageResource(item.getIsSelect() ? checkIcons[1] : checkIcons[0]);
        }
        tvSubject.setText(item.getSubject());

        return view;
    }
}
