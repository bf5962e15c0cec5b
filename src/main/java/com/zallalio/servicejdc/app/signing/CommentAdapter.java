package com.zallalio.servicejdc.app.signing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_read;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter for the read/comment list. allItems holds the full set, while displayedItems holds the
 * filtered view that getCount, getItem and getView read.
 */
public class CommentAdapter extends BaseAdapter {
    public static final String TAG = "CommentAdapter";
    private Context context;
    private LayoutInflater inflater;
    private List allItems;
    private List displayedItems;

    public class ViewHolder {
        private LinearLayout listItemLayout;
        private Button typeButton;
        private TextView nodeNameView;
        private TextView signDttmView;
        private TextView senderCommentView;
        private TextView replyUserView;
        private TextView replyDttmView;
        private TextView commentView;
    }
    /**
     * Both fields start as the same list instance, so they stay one list until a filter publishes
     * results.
     */
    public CommentAdapter(Context context, List items) {
        this.context = context;
        this.allItems = items;
        this.displayedItems = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Builds a filter over allItems keyed on item type. Each call returns a new Filter, which is
     * not cached.
     */
    Filter createFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the filter output. This runs on the UI thread after performFiltering
                // has finished.
                displayedItems = (List) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else
                    notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "QQQQ constraint = " + constraint);

                FilterResults results = new FilterResults();
                // With no full list held, a copy of the displayed items becomes the source.
                if (allItems == null) {
                    synchronized (this) {
                        allItems = new ArrayList<>(displayedItems);
                    }
                }
                //没有过滤条件 直接返回
                if (constraint == null) {
                    results.count = allItems.size();
                    results.values = allItems;
                    return results;
                }


                List<ItemCc_list_for_read> selectedItems = new ArrayList<>();
                // Tokens are lowercased and split on single spaces, so "CC comment_unread" gives
                // ["cc", "comment_unread"]. An empty constraint gives [""], which matches only
                // items with an empty type.
                String[] splitString = constraint.toString().toLowerCase().split(" ");

                //保留类型与任一空格分隔关键字相同的项目
                for (ItemCc_list_for_read item : (List<ItemCc_list_for_read>) allItems) {
                    boolean isMatch = false;
                    for (int i = 0; i < splitString.length; i++) {
                        String query = splitString[i];
                        // Only a whole-token match counts: a type of "cc" does not match the token
                        // "c".
                        if (item.getType().toLowerCase().equals(query)) {
                            isMatch = true;
                        }
                    }

                    if (isMatch) {
                        selectedItems.add(item);
                    }

                }

                List<ItemCc_list_for_read> filterItems = new ArrayList<>();
                //只保留尚未回复的项目
                if(selectedItems.size() > 0 && constraint.toString().toLowerCase().contains("comment_unread")){
                    for (ItemCc_list_for_read item : selectedItems) {
                        // Unread means a reply date that is present but empty. Items with a null
                        // reply date are left out as well.
                        if (item.getReply_dttm() != null && item.getReply_dttm().isEmpty()) {
                            filterItems.add(item);
                        }
                    }
                }else {
                    filterItems.addAll(selectedItems);
                }

                results.count = filterItems.size();
                results.values = filterItems;
                return results;
            }
        };

    }

    /**
     * Refills allItems in place and refreshes without re-running the filter. The visible rows
     * change only while displayedItems is the same list.
     */
    public void setItems(List items) {
        allItems.clear();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads lock on the displayed list object itself.
        synchronized (displayedItems) {
            return displayedItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (displayedItems) {
            return displayedItems.get(position);
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Child views are looked up once per row view, and recycled rows reuse the holder kept in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.signing_read_comment_list_item,
                    parent, false);

            viewHolder = new ViewHolder();

            viewHolder.listItemLayout = (LinearLayout) convertView.findViewById(R.id.signing_read_comment_list_item_llListItem);

            viewHolder.typeButton = (Button) convertView.findViewById(R.id.signing_read_comment_list_item_btnTypeName);
            viewHolder.nodeNameView = (TextView) convertView.findViewById(R.id.signing_read_comment_list_item_tvNodeName);
            viewHolder.signDttmView = (TextView) convertView.findViewById(R.id.signing_read_comment_list_item_tvSignDttm);
            viewHolder.senderCommentView = (TextView) convertView.findViewById(R.id.signing_read_comment_list_item_tvSenderComment);
            viewHolder.replyUserView = (TextView) convertView.findViewById(R.id.signing_read_comment_list_item_tvReplyUser);
            viewHolder.replyDttmView = (TextView) convertView.findViewById(R.id.signing_read_comment_list_item_tvReplyDttm);
            viewHolder.commentView = (TextView) convertView.findViewById(R.id.signing_read_comment_list_item_tvComment);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        ItemCc_list_for_read item = (ItemCc_list_for_read) getItem(position);
        if (Objects.nonNull(item)) {

            // Any type other than "additional_sign", compared case-insensitively, shows the cc
            // label.
            if (item.getType().equalsIgnoreCase("additional_sign")) {
                viewHolder.typeButton.setText(R.string.add_sign);
            } else {
                viewHolder.typeButton.setText(R.string.cc);
            }
            viewHolder.nodeNameView.setText(item.getFrom_node_name());
            viewHolder.signDttmView.setText(item.getCc_dttm());
            viewHolder.senderCommentView.setText(item.getSender_comment());
            viewHolder.replyUserView.setText(item.getReply_user());
            viewHolder.replyDttmView.setText(item.getReply_dttm());
            viewHolder.commentView.setText(item.getReply_comment());

        }
        return convertView;
    }


}
