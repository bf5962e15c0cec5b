/*
 * List adapter for picking a location. Items are split into a personal group and an other group,
 * and each group is headed by a row that can be tapped to collapse or expand it. The constructor
 * puts types "1", cust_owner and equ_owner first and the rest after them. regroup then marks the
 * first row of each group as its header and stores the group's size on it. Three lists share the
 * same item objects: allItems keeps the full order, groupedItems holds the current search result
 * that header taps walk, and visibleItems is what the ListView draws. A tap on a data row hands
 * the matching entry of the separate originalItems list to the listener.
 */
package com.zallalio.servicejdc.app.atd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupLocNew;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocNameListAdapter extends BaseAdapter {
    public static final String TAG = "LocNameListAdapter";
    private int[] bgColors = {R.color.White, R.color.White};
    private int[] checkIcons = {R.drawable.icon_checked, R.drawable.icon_uncheck};
    /**
     * When true, tapping a data row toggles that item's selection instead of reporting a click.
     */
    private boolean selectMode = false;
    /**
     * When false, isEnabled reports every row as disabled and the listener gets no callbacks.
     */
    private boolean enabled = true;
    /**
     * Every item in personal-then-other order; filter always starts from this list.
     */
    private List<ItemAtdGroupLocNew> allItems = new ArrayList<>();
    /**
     * Rows the ListView draws. It holds groupedItems minus the data rows of collapsed groups, and
     * header rows stay even when their group is collapsed.
     */
    private List<ItemAtdGroupLocNew> visibleItems = new ArrayList<>();
    /**
     * Items as passed in locList. A data-row tap looks up the entry with the same app flag marker
     * key here, and the listener receives that entry rather than the item from data.
     */
    private List<ItemAtdGroupLocNew> originalItems = new ArrayList<>();
    /**
     * Current search result in grouped order; header taps toggle groups by walking this list.
     */
    private List<ItemAtdGroupLocNew> groupedItems = new ArrayList<>();
    private LocNameListAdapter.ItemActionListener listener;
    private Context context;

    /**
     * The items of data go into the adapter's own lists but remain the same objects, and regroup
     * changes their flags. locList is kept by reference, not copied.
     */
    public LocNameListAdapter(final Context context, final List<ItemAtdGroupLocNew> data, List<ItemAtdGroupLocNew> locList, LocNameListAdapter.ItemActionListener listener) {
        this.context = context;
        this.originalItems = locList;
        List<ItemAtdGroupLocNew> lstItemAtdGroupLoc_Show = new ArrayList<>();
        List<ItemAtdGroupLocNew> lstItemAtdGroupLoc_other = new ArrayList<>();
        for (ItemAtdGroupLocNew itemAtdGroupLocNew:data) {
            String loc_type = itemAtdGroupLocNew.getLoc_type();
            // Personal types go first so each group forms one unbroken run. regroup needs this,
            // because it starts a new header whenever the group name changes from the previous
            // row.
            if("1".equals(loc_type)
                    ||ItemAtdGroupLocNew.loc_type.cust_owner.name().equals(loc_type)
                    || ItemAtdGroupLocNew.loc_type.equ_owner.name().equals(loc_type) ){
                lstItemAtdGroupLoc_Show.add(itemAtdGroupLocNew);
            }else {
                lstItemAtdGroupLoc_other.add(itemAtdGroupLocNew);
            }
        }
        List<ItemAtdGroupLocNew> merged = new ArrayList<ItemAtdGroupLocNew>();
        merged.addAll(lstItemAtdGroupLoc_Show);
        merged.addAll(lstItemAtdGroupLoc_other);

        this.allItems.clear();
        this.allItems.addAll(merged);

        this.visibleItems.clear();
        this.visibleItems.addAll(merged);

        this.groupedItems.clear();
        this.groupedItems.addAll(merged);

        this.listener = listener;
        // regroup runs on visibleItems, but all three lists hold the same objects, so allItems and
        // groupedItems get the same header flags and counts.
        regroup(visibleItems);
    }

    /**
     * Makes one pass over the list. It clears each item's selection, expands it, and marks a
     * header wherever the group name differs from the previous row. A group's count is written to
     * its header when the next group starts and once more after the loop. For example, [personal,
     * personal, other] gives header 0 with count 2 and header 2 with count 1. An empty list
     * changes nothing.
     */
    private void regroup(List<ItemAtdGroupLocNew> data) {
        String lastGroupName = "";
        int data_count = 0;
        int showGroupIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            String _loc_name = data.get(i).getLoc_name();
            String loc_type = data.get(i).getLoc_type();
            data.get(i).setLoc_name(_loc_name);
            //重新設定isSelect
            data.get(i).setIsSelected(false);
            data.get(i).setIsShowData(true);

            String groupName = "";
            if(
                    "1".equals(loc_type)
                    ||ItemAtdGroupLocNew.loc_type.cust_owner.name().equals(loc_type)
                            || ItemAtdGroupLocNew.loc_type.equ_owner.name().equals(loc_type)
            ){
                groupName = context.getString(R.string.attend_loc_list_group_personal);
            }else{
                groupName = context.getString(R.string.attend_loc_list_group_other);
            }

            if (lastGroupName.equalsIgnoreCase(groupName)) {
                data_count++;
                data.get(i).setIsShowGroup(false);
            } else {
                if (showGroupIndex != -1)
                    data.get(showGroupIndex).setGroupCount(data_count);

                data_count = 1;
                lastGroupName = groupName;
                showGroupIndex = i;
                data.get(i).setIsShowGroup(true);
            }
            data.get(i).setGroupName(lastGroupName);
        }

        if (showGroupIndex != -1)
            data.get(showGroupIndex).setGroupCount(data_count);
    }

    private void onItemSelectChanged(ItemAtdGroupLocNew item) {
        if (visibleItems.contains(item)) {
            final int vindex = visibleItems.indexOf(item);
            visibleItems.get(vindex).setIsSelected(item.getIsSelected());
        }

        // The selected count goes to the listener only while the adapter is enabled; the rows are
        // redrawn either way.
        if (listener != null && enabled)
            listener.onSelectCountChanged(getSelectedCount());

        notifyDataSetChanged();
    }

    private List<ItemAtdGroupLocNew> toDisplayList(List<ItemAtdGroupLocNew> raw) {
        // Returns the same list unchanged, so filter keeps using the same visibleItems instance.
        return raw;
    }

    @Override
    public int getCount() {
        synchronized (visibleItems) {
            return visibleItems.size();
        }
    }

    @Override
    public Object getItem(int index) {
        synchronized (visibleItems) {
            return visibleItems.get(index);
        }
    }

    @Override
    public long getItemId(int index) {
        // The id is just the position, so ids shift whenever filtering or collapsing moves rows.
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelativeLayout rlItem;
        View llListItemGroup;
        ImageView ivTag;
        TextView tvListItemGroupTitle;
        View llListItemData;
        TextView tvID;

        // Recycled rows are reused. Every child view is looked up again and both click listeners
        // are replaced on each call, so no handler from a previous item stays attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.atd_add_loc_name_list_item, parent, false);
        }

        rlItem = (RelativeLayout) convertView.findViewById(R.id.loc_name_list_item_rlListItem);
        llListItemGroup = (LinearLayout) convertView.findViewById(R.id.loc_name_list_item_llListItemGroup);
        ivTag = (ImageView) convertView.findViewById(R.id.loc_name_list_item_ivTag);
        tvListItemGroupTitle = (TextView) convertView.findViewById(R.id.loc_name_list_item_tvListItemGroupTitle);
        llListItemData = (LinearLayout) convertView.findViewById(R.id.loc_name_list_item_llListItemData);
        tvID = (TextView) convertView.findViewById(R.id.loc_name_list_item_tvID);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "position=" + position);
        final ItemAtdGroupLocNew loc = (ItemAtdGroupLocNew) getItem(position);

        if (Objects.nonNull(loc)) {

            // Both rows carry the item as their tag. The header handler and the normal data-row
            // tap read the item back from the tag.
            llListItemData.setTag(loc);
            llListItemGroup.setTag(loc);

            tvID.setText(loc.getLoc_name());

            if (loc.getIsShowGroup()) {
                llListItemGroup.setVisibility(View.VISIBLE);
                // The header shows the group name followed by its size in brackets, for example "
                // (3)" for a group of three.
                tvListItemGroupTitle.setText(loc.getGroupName() + " (" + loc.getGroupCount() + ")");

                // tree_2 marks an expanded group and tree_1 a collapsed one. The choice follows
                // the header item's own show-data flag.
                if (loc.getIsShowData()) {
                    ivTag.setImageResource(R.drawable.tree_2);
                } else {
                    ivTag.setImageResource(R.drawable.tree_1);
                }

            } else {
                llListItemGroup.setVisibility(View.GONE);
            }

            if (loc.getIsShowData()) {
                llListItemData.setVisibility(View.VISIBLE);
            } else {
                llListItemData.setVisibility(View.GONE);
            }

        }

        /*群組-展開/收合*/
        llListItemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ItemAtdGroupLocNew loc = (ItemAtdGroupLocNew) v.getTag();
                if (loc == null)
                    return;

                // Rebuilds visibleItems from groupedItems. Every item of the tapped group flips
                // its show-data flag, the header item included, and a row is kept if it is shown
                // or heads a group. Collapsing a group of three keeps only its header row, and
                // that row's data part hides as well.
                visibleItems.clear();

                for (ItemAtdGroupLocNew _loc : groupedItems) {
                    if (_loc.getGroupName().equalsIgnoreCase(loc.getGroupName()))
                        _loc.setIsShowData(!_loc.getIsShowData());

                    if (_loc.getIsShowData() || _loc.getIsShowGroup())
                        visibleItems.add(_loc);
                }
                notifyDataSetInvalidated();
            }
        });
        /*單選*/
        llListItemData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "llListItemData.setOnClickListener");
                if (selectMode) {
                    // In select mode the tap toggles the item at the position this row was bound
                    // with.
                    visibleItems.get(position).setIsSelected(!visibleItems.get(position).getIsSelected());
                    onItemSelectChanged(visibleItems.get(position));
                }
                else if (listener != null && enabled) {
                    // Outside select mode the tapped item is matched to originalItems by app flag
                    // marker key. The first match is reported; when nothing matches, the listener
                    // is not called.
                    final ItemAtdGroupLocNew item = (ItemAtdGroupLocNew) v.getTag();

                    for (ItemAtdGroupLocNew originalItem : originalItems) {
                        if (item.getApp_flag_marker_key().equals(originalItem.getApp_flag_marker_key())) {
                            listener.onDataItemClick(v, originalItem);

                            break;
                        }
                    }

                }
            }
        });

        return convertView;
    }

    /**
     * Counts only visible rows, so selected items hidden by a search or a collapsed group are not
     * counted.
     */
    public int getSelectedCount() {
        int count = 0;

        for (int i = 0; i < visibleItems.size(); i++) {
            if (visibleItems.get(i).getIsSelected())
                count++;
        }

        return count;
    }

    /*搜尋*/
    public void filter(String charText) {

        // Empty text shows every item expanded. Otherwise the adapter keeps items whose name
        // contains the text ignoring case, so "ab" matches "Lab 2". Either way the first kept item
        // and each change of group name become headers.
        visibleItems.clear();  //目前資料

        ItemAtdGroupLocNew lastItem = null;
        if (charText.length() == 0) {

            /*如果沒有帶文字*/
            for (ItemAtdGroupLocNew item : allItems) {
                item.setIsShowData(true);

                if (lastItem == null) {
                    item.setIsShowGroup(true);
                } else {
                    if (item.getGroupName().equalsIgnoreCase(lastItem.getGroupName())) {
                        item.setIsShowGroup(false);
                    } else {
                        item.setIsShowGroup(true);
                    }
                }

                lastItem = item;
            }

            visibleItems.addAll(allItems);
            visibleItems = toDisplayList(visibleItems);
        } else {
            for (ItemAtdGroupLocNew item : allItems) {
                if (item.getLoc_name().toLowerCase().contains(charText.toLowerCase())) {  // 裡面有包含
                    visibleItems.add(item);
                    visibleItems.get(visibleItems.size() - 1).setIsShowData(true);

                    if (lastItem == null) {
                        visibleItems.get(visibleItems.size() - 1).setIsShowGroup(true);
                    } else {
                        if (item.getGroupName().equalsIgnoreCase(lastItem.getGroupName())) {
                            visibleItems.get(visibleItems.size() - 1).setIsShowGroup(false);
                        } else {
                            visibleItems.get(visibleItems.size() - 1).setIsShowGroup(true);
                        }
                    }

                    lastItem = item;
                }
            }

            visibleItems = toDisplayList(visibleItems);
        }

        // groupedItems is refilled from the result and regrouped. This resets selection and
        // expansion and recounts each group, so a header shows how many rows of its group matched.
        groupedItems.clear();
        groupedItems.addAll(visibleItems);
        regroup(groupedItems);

        notifyDataSetInvalidated();
    }

    @Override
    public boolean isEnabled(int position) {

        return enabled ? super.isEnabled(position) : false;
    }

    /**
     * Callbacks to the screen: the selected count after a select-mode toggle, and a data-row tap
     * together with the matching original item.
     */
    public interface ItemActionListener {
        void onSelectCountChanged(int selected);

        void onDataItemClick(View v, ItemAtdGroupLocNew item);
    }
}
