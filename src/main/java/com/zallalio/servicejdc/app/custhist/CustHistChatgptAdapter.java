/*
 * Turns the ChatGPT query result into checkable rows, filtered by customer type. The constructor
 * keeps the caller's list and builds shownItems from it. notifyDataSetChanged runs that filter
 * again before every redraw, so getCount, getItem and getView always work on the filtered rows. A
 * row click flips the flag on the shared ItemListData object. getSelectedItems then collects the
 * checks from the same shown rows, so what the user sees is exactly what is returned.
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
import com.zallalio.servicejdc.app.info.item_custhist.ItemChatgpt;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of custhist_cust_chatgpt: one field returned by the ChatGPT query per row (title, value and
 * a check icon). Tapping a row flips its check. The adapter keeps the caller's list object, so a
 * list refilled in place shows after notifyDataSetChanged. A company customer ("C") gets every
 * field; any other type gets the personal ones only, without company name, fax and tax id.
 */
public class CustHistChatgptAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list of ItemListData owned by the caller. shownItems holds the same objects, not copies,
     * so a check set through a row is also set on the caller's item.
     */
    private List items;
    private String custType;
    private List shownItems = new ArrayList();

    /**
     * Indexed by the row's check flag: 0 for unchecked, 1 for checked.
     */
    private int[] checkIcons = new int[]{R.drawable.icon_uncheck, R.drawable.icon_checked};

    public CustHistChatgptAdapter(Context context, List items, String custType) {
        this.context = context;
        this.items = items;
        this.custType = custType;
        refreshShownItems();
    }

    /**
     * The key is compared to the JsonKey constant names with case ignored, so "TAXID" counts as
     * company-only. A null key matches none of them, so that row stays shown.
     */
    private boolean isCompanyOnlyKey(String key) {
        return ItemChatgpt.JsonKey.company_name.name().equalsIgnoreCase(key)
                || ItemChatgpt.JsonKey.fax.name().equalsIgnoreCase(key)
                || ItemChatgpt.JsonKey.taxid.name().equalsIgnoreCase(key);
    }

    private void refreshShownItems() {
        shownItems.clear();
        if (items != null) {
            // A null custType is not equal to "C", so that customer gets only the personal fields.
            // A lower-case "c" counts as a company.
            boolean isCompany = "C".equalsIgnoreCase(custType);
            for (ItemListData item : (List<ItemListData>) items) {
                if (isCompany || !isCompanyOnlyKey(item.getKey())) {
                    shownItems.add(item);
                }
            }
        }
    }

    /**
     * The checked rows among the shown ones, in list order.
     */
    public List getSelectedItems() {
        List selected = new ArrayList();
        // Only shown rows are scanned. A company-only field that is still flagged on a non-company
        // customer's list is therefore never returned.
        for (ItemListData item : (List<ItemListData>) shownItems) {
            if (item.getIsSelect()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public void notifyDataSetChanged() {
        // The filter must be rebuilt before super notifies the list view, or getCount would report
        // the old number of rows while the view redraws.
        refreshShownItems();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public ItemListData getItem(int position) {
        return (ItemListData) shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.custhist_cust_chatgpt_item, viewGroup, false);
        }

        ImageView ivSelect = view.findViewById(R.id.custhist_cust_chatgpt_item_ivSelect);
        TextView tvSubject = view.findViewById(R.id.custhist_cust_chatgpt_item_tvSubject);
        TextView tvData = view.findViewById(R.id.custhist_cust_chatgpt_item_tvData);

        // Final so the click listener below refers to this row's item.
        final ItemListData item = getItem(position);
        ivSelect.setImageResource(item.getIsSelect() ? checkIcons[1] : checkIcons[0]);
        tvSubject.setText(item.getSubject());
        tvData.setText(item.getShowData());

        // Recycled views keep their old listener, so a new one is set on every bind to tie the
        // click to the item now shown in this position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setIsSelect(!item.getIsSelect());
                // Calls BaseAdapter's own notifyDataSetChanged and skips this class's override, so
                // the filter is not rebuilt. A toggle changes no key, so the same rows remain and
                // only the icon is redrawn.
                CustHistChatgptAdapter.super.notifyDataSetChanged();
            }
        });

        return view;
    }
}
