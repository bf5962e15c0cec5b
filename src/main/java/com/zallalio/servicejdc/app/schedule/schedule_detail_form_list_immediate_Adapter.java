/*
 * Flattens a list of immediate form items into rows for a ListView: group header rows, each
 * followed by the form rows of its group when it is expanded. A form row belongs to a group when
 * the header's group name equals the submitted or not-submitted label string, so items are grouped
 * by submission state. The source list is held in allItems and the visible rows in displayItems,
 * and displayItems must be rebuilt after any change to allItems or to an expansion flag. All rows
 * share one layout and ViewHolder; the view type chooses which sections are shown and how they are
 * filled.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemImmediateFormList;
import com.zallalio.servicejdc.app.utilities.FormListHelper;

import java.util.ArrayList;
import java.util.List;

public class schedule_detail_form_list_immediate_Adapter extends BaseAdapter {

    /**
     * The view type values must stay within 0 to VIEW_TYPE_COUNT - 1, because getViewTypeCount
     * reports VIEW_TYPE_COUNT to the list view.
     */
    private static final int VIEW_TYPE_GROUP_HEADER = 0;
    private static final int VIEW_TYPE_FORM_PENDING = 1;
    private static final int VIEW_TYPE_FORM_UPLOADED = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    private Context context;
    private List<ItemImmediateFormList> allItems;
    private List<ItemImmediateFormList> displayItems;

    /**
     * Holds the views looked up once per inflated row. Every row type uses the same layout, so
     * every field is filled whatever type the row first had.
     */
    private static class ViewHolder {
        RelativeLayout rlListItem;
        LinearLayout llListItemGroup;
        ImageView ivExpand;
        TextView tvGroupName;
        LinearLayout llListItemData;
        TextView tvReplyTime;
        TextView tvFormId;
        TextView tvFormName;
        TextView tvReplyUser;
        TextView tvDocStatus;
        TextView tvStatus;
        LinearLayout llUserDefList;
        LinearLayout llUserDefTableList;
        View vListItemDivider;
        FrameLayout flNode;
        LinearLayout llUserButton;
        HorizontalScrollView hsvNode;
    }

    public schedule_detail_form_list_immediate_Adapter(Context context, List<ItemImmediateFormList> items) {
        this.context = context;
        // A null list becomes an empty one so the other methods can iterate safely. A non-null
        // list is stored by reference, and later changes to it appear only after toggleGroup or
        // updateData rebuilds the rows.
        this.allItems = items != null ? items : new ArrayList<>();
        this.displayItems = buildDisplayList();
    }

    /**
     * Headers appear in allItems order, and each expanded header is followed by the non-header
     * items, in allItems order, whose state label equals its name. Example: [H "sent" expanded, F1
     * submitted, H "not sent" collapsed, F2 not submitted] gives [H sent, F1, H not sent]. A
     * collapsed header still shows, and an item matching no header never shows. An expanded header
     * needs a non-null group name. Cost grows as headers times items.
     */
    private List<ItemImmediateFormList> buildDisplayList() {
        List<ItemImmediateFormList> list = new ArrayList<>();
        for (ItemImmediateFormList item : allItems) {
            if (item.isGroupHeader()) {
                list.add(item);
                if (item.isGroupExpanded()) {
                    String groupName = item.getGroupName();
                    for (ItemImmediateFormList child : allItems) {
                        if (!child.isGroupHeader()) {
                            String group = child.isSubmitted()
                                    ? context.getString(R.string.schedule_detail_flow_list_send)
                                    : context.getString(R.string.schedule_detail_flow_list_notSend);
                            if (groupName.equals(group)) {
                                list.add(child);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position < 0 || position >= displayItems.size()) ? null : displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when a group above expands or collapses.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the pending type.
        if (position < 0 || position >= displayItems.size()) {
            return VIEW_TYPE_FORM_PENDING;
        }
        ItemImmediateFormList item = displayItems.get(position);
        if (item.isGroupHeader()) {
            return VIEW_TYPE_GROUP_HEADER;
        }
        return item.isSubmitted() ? VIEW_TYPE_FORM_UPLOADED : VIEW_TYPE_FORM_PENDING;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every in-range row is enabled, headers included, so header rows can receive clicks.
        return position >= 0 && position < displayItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with attachToRoot false, so the adapter returns the row and the list view
            // adds it.
            convertView = LayoutInflater.from(context).inflate(R.layout.schedule_detail_form_list_item, parent, false);

            holder.rlListItem = convertView.findViewById(R.id.schedule_detail_form_list_item_rlListItem);
            holder.llListItemGroup = convertView.findViewById(R.id.schedule_detail_form_list_item_llListItemGroup);
            holder.ivExpand = convertView.findViewById(R.id.schedule_detail_form_list_item_ivTag);
            holder.tvGroupName = convertView.findViewById(R.id.schedule_detail_form_list_item_tvListItemGroupTitle);

            holder.llListItemData = convertView.findViewById(R.id.schedule_detail_form_list_item_llListItemData);
            holder.tvReplyTime = convertView.findViewById(R.id.schedule_detail_form_list_item_tvCreationTime);
            holder.tvFormId = convertView.findViewById(R.id.schedule_detail_form_list_item_tvID);
            holder.tvFormName = convertView.findViewById(R.id.schedule_detail_form_list_item_tvDocTitle);
            holder.tvReplyUser = convertView.findViewById(R.id.schedule_detail_form_list_item_tvCreator);
            holder.tvDocStatus = convertView.findViewById(R.id.schedule_detail_form_list_item_tvDocStatus);
            holder.tvStatus = convertView.findViewById(R.id.schedule_detail_form_list_item_tvProcess);
            holder.llUserDefList = convertView.findViewById(R.id.schedule_detail_form_list_item_llUserDefList);
            holder.llUserDefTableList = convertView.findViewById(R.id.schedule_detail_form_list_item_llUserDefTableList);

            holder.vListItemDivider = convertView.findViewById(R.id.schedule_detail_form_list_item_vListItemDivider);

            holder.flNode = convertView.findViewById(R.id.schedule_detail_form_list_item_flNode);
            holder.llUserButton = convertView.findViewById(R.id.schedule_detail_form_list_item_llUserButton);
            holder.hsvNode = convertView.findViewById(R.id.schedule_detail_form_list_item_hsvNode);

            // The row click listener is set only once, when the view is inflated, and is kept when
            // the view is reused.
            FormListHelper.setRowClickListener(holder.llListItemData);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The same position was already range-checked only by getItemViewType, which does not stop
        // this get from throwing. A null item returns the view unbound.
        ItemImmediateFormList item = displayItems.get(position);
        if (item == null) return convertView;

        // Recycled views can keep the previous row's background, buttons and node visibility, so
        // these are reset before any type-specific binding.
        bindCommonState(holder);
        if (viewType == VIEW_TYPE_GROUP_HEADER) bindGroupRow(holder, item);
        else if (viewType == VIEW_TYPE_FORM_PENDING) bindPendingRow(holder, item);
        else bindUploadedRow(holder, item);

        // Form rows get the divider style flag true and header rows false.
        FormListHelper.setDividerStyle(context, holder.vListItemDivider, viewType != VIEW_TYPE_GROUP_HEADER);
        return convertView;
    }

    // 共通狀態還原
    private void bindCommonState(ViewHolder holder) {
        if (holder.rlListItem != null)
            holder.rlListItem.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
        if (holder.llUserButton != null)
            holder.llUserButton.removeAllViews();
        if (holder.hsvNode != null)
            holder.hsvNode.setVisibility(View.GONE);
    }

    // 群組標題列
    private void bindGroupRow(ViewHolder holder, ItemImmediateFormList item) {
        holder.llListItemGroup.setVisibility(View.VISIBLE);
        holder.llListItemData.setVisibility(View.GONE);
        // The count comes from the header item itself, not from its shown children; for example,
        // name "A" and count 3 give "A (3)".
        holder.tvGroupName.setText(item.getGroupName() + " (" + item.getGroupCount() + ")");
        // tree_2 marks an expanded group and tree_1 a collapsed one.
        holder.ivExpand.setImageResource(item.isGroupExpanded() ? R.drawable.tree_2 : R.drawable.tree_1);
    }

    // 未上傳表單 - UserData 留白
    private void bindPendingRow(ViewHolder holder, ItemImmediateFormList item) {
        holder.llListItemGroup.setVisibility(View.GONE);
        holder.llListItemData.setVisibility(View.VISIBLE);
        // Reply time and user are blanked because a recycled uploaded row may still hold its
        // values.
        holder.tvReplyTime.setText("");
        holder.tvFormId.setVisibility(View.GONE);
        holder.tvFormName.setText(item.getFormName());
        holder.tvReplyUser.setText("");
        holder.tvDocStatus.setVisibility(View.GONE);
        holder.flNode.setVisibility(View.GONE);
        holder.tvStatus.setVisibility(View.VISIBLE);

        // The status label, its color and its background change together depending on whether the
        // form is filled.
        if (item.isFilled()) {
            holder.tvStatus.setText(R.string.report_status_finish);
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.C9ABC32));
            holder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.item_radius_form_finish));
        } else {
            holder.tvStatus.setText(R.string.report_status_process);
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.CF79263));
            holder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.item_radius_form_process));
        }

        // Passes no list info and no request, so pending rows get no per-form data.
        FormListHelper.renderItems(context, holder.llUserDefList, holder.llUserDefTableList, null, null);
    }

    // 上傳表單 - 完整 build 所有 UserData
    private void bindUploadedRow(ViewHolder holder, ItemImmediateFormList item) {
        holder.llListItemGroup.setVisibility(View.GONE);
        holder.llListItemData.setVisibility(View.VISIBLE);

        // Null reply time and null reply id are treated as empty strings.
        String replyTime = item.getReplyTime() != null ? item.getReplyTime() : "";
        String docId = item.getFormReplyId() != null ? item.getFormReplyId() : "";
        if (!docId.isEmpty()) {
            // With time "T" and id "D" the text is "T " followed by the formatted id string. With
            // no time only the formatted id shows, and with neither the text is empty.
            replyTime += (replyTime.isEmpty() ? "" : " ") + String.format(context.getString(R.string.report_list_report_id), docId);
        }
        holder.tvReplyTime.setText(replyTime);
        // The time line is hidden when the combined text is empty.
        holder.tvReplyTime.setVisibility(replyTime.isEmpty() ? View.GONE : View.VISIBLE);
        holder.tvFormId.setVisibility(View.GONE);
        holder.tvFormName.setText(item.getFormName());
        holder.tvReplyUser.setText(item.getReplyUserName() != null ? item.getReplyUserName() : "");
        holder.tvDocStatus.setVisibility(View.GONE);
        // The status label is shown only for pending rows.
        holder.tvStatus.setVisibility(View.GONE);
        holder.flNode.setVisibility(View.GONE);

        // The request carries the form id, the reply id (possibly empty) and an empty third value.
        FormListHelper.renderItems(context, holder.llUserDefList, holder.llUserDefTableList,
                item.getLstListInfos(),
                new FormListHelper.FormRequest(item.getFormId(), docId, ""));
    }

    /**
     * Non-header positions and out-of-range positions are ignored. The expansion flag is flipped
     * on the item object itself, so the rebuild through allItems sees the new state.
     */
    public void toggleGroup(int position) {
        if (position < 0 || position >= displayItems.size()) return;
        ItemImmediateFormList item = displayItems.get(position);
        if (item.isGroupHeader()) {
            item.setGroupExpanded(!item.isGroupExpanded());
            displayItems = buildDisplayList();
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the source list; a null list gives an empty list. Expansion states are read from
     * the new items' own flags.
     */
    public void updateData(List<ItemImmediateFormList> items) {
        this.allItems = items != null ? items : new ArrayList<>();
        this.displayItems = buildDisplayList();
        notifyDataSetChanged();
    }
}
