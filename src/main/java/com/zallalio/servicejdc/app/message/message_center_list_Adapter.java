/*
 * Backs the message-center list: it binds each notify or message item to a card row and keeps the
 * row state in sync with the local favorite store. The rows shown come from data, and three code
 * paths replace it: setData with a new list, getDrawerFilter with a drawer sort or filter result,
 * and the search Filter with its matches. Each drawer result is copied into drawerFilterData, and
 * the no-argument search filter then searches only within that list. After each change the adapter
 * notifies the list view and, when the context is a message_list, passes the current rows to its
 * swipe list. Clicks on row icons write favorites to the local database or start the signing
 * comments screen.
 */
package com.zallalio.servicejdc.app.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemMsgCenterAll;
import com.zallalio.servicejdc.app.signing.signing_detail_comments;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class message_center_list_Adapter extends BaseAdapter {
    private static final String TAG = message_center_list_Adapter.class.getSimpleName();
    private Context context;
    /**
     * The rows currently shown; count, item lookup, selection and swipe refresh all read it.
     * Because it is reassigned, it may be the caller's own list or one the adapter built.
     */
    private List<ItemMsgCenterAll> data = new ArrayList<ItemMsgCenterAll>();
    /**
     * Copy of the last drawer result or freshly set list. It stays null until setData or
     * getDrawerFilter runs, and until then a search falls back to data.
     */
    private List<ItemMsgCenterAll> drawerFilterData = null;
    /**
     * Copy of the full list taken at construction and in setData; the search publish step resets
     * drawerFilterData from it when no base list was given.
     */
    private List<ItemMsgCenterAll> dataCopy = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Indexed by questionnaire state in getView: 1 for "P", 2 for "W", 3 for done. Index 0 is only
     * set on an icon that is then hidden.
     */
    private int[] aryMsgStatusImg = new int[]{
            R.drawable.yet,
            R.drawable.ic_msg_quest_survey_undone,
            R.drawable.ic_msg_quest_survey_undone,
            R.drawable.ic_msg_quest_survey_done,
    };

    /**
     * data keeps the passed list object itself, while dataCopy gets its own ArrayList, so later
     * changes to the caller's list reach the rows but not dataCopy.
     */
    public message_center_list_Adapter(Context context, List<ItemMsgCenterAll> data) {
        this.context = context;
        setDataCopy(data);
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setBpmHistory(ItemMsgCenterAll item, ImageView iv) {
        // Only sign-tab items with a positive doc_id get the clickable icon. The cast needs
        // context to be an Activity, which receives the result under ID_SIGNING_COMMENT. Other
        // rows hide the icon, and a GONE view takes no clicks, so a listener left from an earlier
        // binding cannot fire.
        if (item.getType().equals(message_list.MessageTab.sign.getType()) && item.getDoc_id() > 0) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_doc_id", item.getDoc_id());
                    bundle.putInt("BUNDLE_delegate_for_user_sn", item.getDelegate_for_user_sn());
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(context, signing_detail_comments.class);
                    ((Activity) context).startActivityForResult(intent, AppConfig.ID_SIGNING_COMMENT);
                }
            });
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    private void setDataCopy(List<ItemMsgCenterAll> data) {
        // A fresh list each time, so dataCopy never shares a list object with the caller.
        dataCopy = new ArrayList<>();
        dataCopy.addAll(data);
    }

    private void toggleMyFavorite(ItemMsgCenterAll item, ImageButton imgBtn) {
        // The state is read once per binding and captured, so the click handler writes its
        // inverse. Notify items ("N") are keyed by guid and message items by msg_id.
        final boolean isMyFavorite;
        if (item.getApp_flag_category().equals("N")) {
            isMyFavorite = AppUtility.baseDBHelper.isNotifyMyFavorite(item.getGuid());
            imgBtn.setSelected(AppUtility.baseDBHelper.isNotifyMyFavorite(item.getGuid()));
        } else {
            isMyFavorite = AppUtility.baseDBHelper.isMessageMyFavorite(item.getMsg_id());
            imgBtn.setSelected(AppUtility.baseDBHelper.isMessageMyFavorite(item.getMsg_id()));
        }

        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getApp_flag_category().equals("N")) {
                    AppUtility.baseDBHelper.setMyFavorite(item.getGuid(), !isMyFavorite);
                } else {
                    AppUtility.baseDBHelper.setAnnouncementFavorite(item.getMsg_id(), !isMyFavorite);
                }
                // The item flag is updated so filter_my_favorite sees the change.
                // notifyDataSetChanged rebinds the row, which reruns this method and rereads the
                // database, so a second click flips from the new state instead of writing the same
                // value again.
                item.setApp_flag_my_favorite(!isMyFavorite ? "Y" : "N");
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // This locks whichever list object data points to at the moment, since data is reassigned
        // elsewhere.
        synchronized (data) {
            return data.size();
        }
    }

    public List<ItemMsgCenterAll> getData() {
        return data;
    }

    public List<ItemMsgCenterAll> getDataCopy() {
        return dataCopy;
    }

    List<ItemMsgCenterAll> getDrawerFilter(message_list.MsgDrawerItem item, List<ItemMsgCenterAll> _data, String value) {
        // A null _data means the drawer acts on the rows currently shown.
        List<ItemMsgCenterAll> dataTmp = _data == null ? data : _data;
        List<ItemMsgCenterAll> data_ = new ArrayList<>();
        final List<ItemMsgCenterAll> temp = new ArrayList<>();
        // The comma tokens are used by byPriority and byFeedback. byTitle ignores value, and the
        // two filter cases compare the whole value.
        String[] aryStr = value.split(",");
        ItemMsgCenterAll item_;

        switch (item) {
            // The result is built token by token: for value "1,2" it holds every priority-1 item,
            // then every priority-2 item, each group in source order, and items matching no token
            // are left out.
            case byPriority:
                for (String s : aryStr) {
                    for (int i = 0; i < dataTmp.size(); i++) {
                        item_ = dataTmp.get(i);
                        if (item_.getPriority().equalsIgnoreCase(s)) {
                            data_.add(item_);
                        }
                    }
                }
                int size = data_.size();
                for (int i = 0; i < size; i++) {
                    ItemMsgCenterAll item1 = data_.get(i);
                    if (!dataTmp.contains(item1)) {
                        data_.add(item1);
                    }
                }
                break;
            case byTitle:
                // Items are grouped by msg_type_name, and each group keeps its source order. The
                // order of the groups follows HashMap iteration and is not defined.
                Map<String, List<ItemMsgCenterAll>> itemsMap = new HashMap<>();
                for (int i = 0; i < dataTmp.size(); i++) {
                    item_ = dataTmp.get(i);
                    String title = item_.getMsg_type_name();
                    if (itemsMap.containsKey(title)) {
                        itemsMap.get(title).add(item_);
                    } else {
                        List<ItemMsgCenterAll> items = new ArrayList<>();
                        items.add(item_);
                        itemsMap.put(title, items);
                    }
                    // The map is logged once, after the last item; an empty source logs nothing.
                    if (i == dataTmp.size() - 1) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "map: " + itemsMap);
                    }
                }
                for (Map.Entry<String, List<ItemMsgCenterAll>> entry : itemsMap.entrySet()) {
                    data_.addAll(entry.getValue());
                }
                break;
            case byFeedback:
                // This is a reorder, not a filter. For value "P,W", matching items (skipping
                // msg_kind_id "N") come first as all P items, then W items. Every item not yet
                // placed is then appended in source order, with equality decided by the item's
                // equals.
                for (String s : aryStr) {
                    for (int i = 0; i < dataTmp.size(); i++) {
                        item_ = dataTmp.get(i);
                        if (item_.getIsReturn().equalsIgnoreCase(s) && !item_.getMsg_kind_id().equals("N")) {
                            data_.add(item_);
                        }
                    }
                }
                for (ItemMsgCenterAll item1 : dataTmp)
                    if (!data_.contains(item1))
                        data_.add(item1);
                break;
            case filter_unread:
                // An item is kept only when both read flags differ from value. With value "Y", an
                // item passes only if neither msg_read nor app_is_read is "Y".
                for (int i = 0; i < dataTmp.size(); i++) {
                    item_ = dataTmp.get(i);
                    if (!item_.getMsg_read().equalsIgnoreCase(value) && !item_.getApp_is_read().equalsIgnoreCase(value)) {
                        temp.add(item_);
                    }
                }
                data_ = temp;
                break;
            case filter_my_favorite:
                // The item's favorite flag must equal value ignoring case, e.g. "Y" keeps items
                // marked favorite.
                for (ItemMsgCenterAll item1 : dataTmp) {
                    String app_flag_my_favorite = item1.getApp_flag_my_favorite();
                    if (app_flag_my_favorite.equalsIgnoreCase(value)) {
                        data_.add(item1);
                    }
                }
                break;
        }
        // The result becomes the shown rows, is sent to the swipe list, and is copied into
        // drawerFilterData so a following search stays within it.
        data = data_;
        notifyDataSetChanged();
        refreshSwipeButton();
        setDrawerFilterDate(data);
        return data_;
    }

    public boolean getIsSelectAll() {
        boolean _return = true;
        // An empty list never counts as all selected; otherwise every item must be selected.
        if (data.size() <= 0) {
            return false;
        }
        for (int i = 0; i < data.size(); i++)
            if (!data.get(i).getIsSelected())
                _return = false;
        return _return;
    }

    @Override
    public Object getItem(int position) {
        synchronized (data) {
            return data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as id, so ids are not stable when data is replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, paired with getViewTypeCount, so a recycled row is
        // only handed back for the same position.
        return position;
    }

    Filter getMessageCenterFilter() {
        // A search is based on the last drawer result or set list, or on data while that is still
        // null.
        return getMessageCenterFilter(drawerFilterData);
    }

    public List<ItemMsgCenterAll> getSelected() {
        List<ItemMsgCenterAll> _return = new ArrayList<ItemMsgCenterAll>();
        // This builds a new list of the selected items, in display order, from the rows currently
        // shown.
        for (int i = 0; i < data.size(); i++)
            if (data.get(i).getIsSelected())
                _return.add(data.get(i));
        return _return;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag; a reused row takes them
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_cardview, parent, false);
            holder = new ViewHolder();
            holder.btnTypeName = (Button) convertView.findViewById(R.id.message_list_cardview_btnTypeName);
            holder.tvTitle = convertView.findViewById(R.id.message_list_cardview_tvTitle);
            holder.tvSubTitle = convertView.findViewById(R.id.message_list_cardview_tvSubTitle);
            holder.tvDateTime = convertView.findViewById(R.id.message_list_cardview_tvDateTime);
            holder.tvAuthor = convertView.findViewById(R.id.message_list_cardview_tvAuthor);
            holder.imgBtnFav = convertView.findViewById(R.id.message_list_cardview_imgBtnFav);
            holder.ivBpmHistory = convertView.findViewById(R.id.message_list_cardview_ivBpmHistory);
            holder.sivQuestSurvey = convertView.findViewById(R.id.message_list_cardview_sivQuestSurvey);
            holder.sivPriority = convertView.findViewById(R.id.message_list_cardview_sivPriority);
            holder.sivUnRead = convertView.findViewById(R.id.message_list_cardview_svUnRead);
            holder.sivAttachment = convertView.findViewById(R.id.message_list_cardview_sivAttachment);
            holder.sivSticky = convertView.findViewById(R.id.message_list_cardview_sivSticky);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemMsgCenterAll item = (ItemMsgCenterAll) getItem(position);
        // Category "N" marks a notify item; every other value is treated as a message, which
        // decides which fields fill the card.
        MsgMainType msgMainType = item.getApp_flag_category().equals("N") ? MsgMainType.notify : MsgMainType.message;
        boolean isNotify = msgMainType == MsgMainType.notify;

        Button btnTypeName = holder.btnTypeName;
        btnTypeName.setText(MessageFunc.getTypeName(context, item));

        String title = isNotify ? item.getTitle() : item.getMsg_type_name();
        holder.tvTitle.setText(title);
        String subTitle = isNotify ? item.getContent() : item.getMsg_subject();
        holder.tvSubTitle.setText(subTitle);
        // setLines fixes the height at two lines on every binding, so a reused row does not keep
        // the unbounded maximum set below for sign items.
        holder.tvSubTitle.setMaxLines(2);
        holder.tvSubTitle.setLines(2);
        // Notify times are shown as stored; message times go through the item's timezone and are
        // printed as "yyyy-MM-dd HH:mm:ss".
        String dateTime = isNotify ? item.getNotify_dttm() : DateTimeUtility.formatWithTimezone(item.getPublish_dttm(), item.getMsg_timezone(), "yyyy-MM-dd HH:mm:ss");
        holder.tvDateTime.setText(dateTime);

        // Notify rows use app_is_read and message rows use msg_read. "Y" hides the unread dot and
        // draws the title in grey normal weight; anything else gives a bold black title.
        int visibility = (isNotify ? item.getApp_is_read().equalsIgnoreCase("Y")
                : item.getMsg_read().equalsIgnoreCase("Y"))
                ? View.GONE : View.VISIBLE;
        holder.sivUnRead.setVisibility(visibility);

        if (visibility == View.GONE) {
            holder.tvTitle.setTypeface(Typeface.DEFAULT);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.CABABAB, null));
            holder.tvSubTitle.setTextColor(context.getResources().getColor(R.color.CABABAB, null));
        } else {
            holder.tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.Black, null));
            holder.tvSubTitle.setTextColor(context.getResources().getColor(R.color.Black, null));
        }

        setBpmHistory(item, holder.ivBpmHistory);

        toggleMyFavorite(item, holder.imgBtnFav);

        // These icons are hidden first and turned visible below only when the item needs them.
        holder.sivPriority.setVisibility(View.GONE);
        holder.sivSticky.setVisibility(View.GONE);
        holder.sivAttachment.setVisibility(View.GONE);
        holder.sivQuestSurvey.setVisibility(View.GONE);
        if (!isNotify) {
            // Only priority "1" shows the priority icon.
            if (item.getPriority().equalsIgnoreCase("1")) holder.sivPriority.setVisibility(View.VISIBLE);
            if (item.getApp_flag_sticky_message().equals("Y")) holder.sivSticky.setVisibility(View.VISIBLE);
            if (item.getAttachment().size() > 0) holder.sivAttachment.setVisibility(View.VISIBLE);

            // Questionnaire kind "I" is checked in order: isReturn "P", "W", "Y", then
            // survey_reply "Y". An item with isReturn "P" and survey_reply "Y" therefore shows the
            // undone icon.
            if (item.getMsg_kind_id().equalsIgnoreCase("I")) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "item subject="+item.getMsg_subject()+" / item read="+item.getIsReturn());
                if (item.getIsReturn().equalsIgnoreCase("P")) {
                    holder.sivQuestSurvey.setImageResource(aryMsgStatusImg[1]);
                    holder.sivQuestSurvey.setVisibility(View.VISIBLE);
                } else if (item.getIsReturn().equalsIgnoreCase("W")) {
                    holder.sivQuestSurvey.setImageResource(aryMsgStatusImg[2]);
                    holder.sivQuestSurvey.setVisibility(View.VISIBLE);
                } else if (item.getIsReturn().equalsIgnoreCase("Y")) {
                    holder.sivQuestSurvey.setImageResource(aryMsgStatusImg[3]);
                    holder.sivQuestSurvey.setVisibility(View.VISIBLE);
                } else if (item.getSurvey_reply().equalsIgnoreCase("Y")) {
                    holder.sivQuestSurvey.setImageResource(aryMsgStatusImg[3]);
                    holder.sivQuestSurvey.setVisibility(View.VISIBLE);
                } else {
                    holder.sivQuestSurvey.setImageResource(aryMsgStatusImg[0]);
                    holder.sivQuestSurvey.setVisibility(View.GONE);
                }
            }
        } else {
            // Sign-tab notify rows show their full content. The minimum stays at two lines from
            // setLines.
            if (item.getType().equals(message_list.MessageTab.sign.getType()))
                holder.tvSubTitle.setMaxLines(Integer.MAX_VALUE);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // This returns one type per row to match getItemViewType; with no rows it falls back to
        // the BaseAdapter count.
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }

    public void refreshSwipeButton() {
        // The swipe list gets the current rows only when the context is a message_list; other
        // hosts get nothing.
        if (context instanceof message_list)
            ((message_list) context).setSwipeListView(data);
    }

    public void setData(List<ItemMsgCenterAll> data) {
        // This always notifies and refreshes the swipe list.
        setData(data, true);
    }

    public void setDrawerFilterDate(List<ItemMsgCenterAll> data) {
        // The copy is shallow: the list is new, but items are shared, so flag changes on an item
        // show in every list.
        drawerFilterData = new ArrayList<>();
        drawerFilterData.addAll(data);
    }

    public void setItemRead(int _position) {
        synchronized (data) {
            // Only app_is_read changes, and getView checks that flag for notify rows; message rows
            // read msg_read.
            data.get(_position).setApp_is_read("Y");
            notifyDataSetChanged();
        }
    }

    public void setItemSelect(int _position) {
        synchronized (data) {
            // This flips the selection of one row. The position indexes the rows shown now, not
            // the full list.
            data.get(_position).setIsSelected(!data.get(_position).getIsSelected());
            notifyDataSetChanged();
        }
    }

    public void setSelectAll(boolean _select_all) {
        // Every shown row gets the same value; rows hidden by a filter are untouched.
        for (int i = 0; i < data.size(); i++)
            data.get(i).setIsSelected(_select_all);
        notifyDataSetChanged();
    }

    Filter getMessageCenterFilter(List<ItemMsgCenterAll> _data) {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs off the main thread and reads the base list captured when
                // the Filter was made, or data if that was null.
                final List<ItemMsgCenterAll> dataTmp = _data == null ? data : _data;
                FilterResults result = new FilterResults();
                int prefix_has_keyword;
                // A null constraint returns data itself unfiltered; publishResults then leaves
                // data unchanged.
                if (constraint == null) {
                    // no filter
                    result.count = data.size();
                    result.values = data;
                } else {
                    // do filter
                    final List<ItemMsgCenterAll> temp = new ArrayList<>();
                    // The query is lower-cased and split on single spaces. Every non-empty token
                    // must match some field, and the first failing token rejects the item.
                    final String[] prefixes = constraint.toString().toLowerCase().split(" ");

                    for (ItemMsgCenterAll item : dataTmp) {
                        boolean prefix_has_keyword_bln = false;
                        for (int i = 0; i < prefixes.length; i++) {
                            String prefix = prefixes[i];
                            // Empty tokens from leading or doubled spaces are skipped without
                            // touching the flag. For " budget", at i = 1 the flag is still false,
                            // so the title is not searched; an all-space query matches nothing.
                            if (!prefix.equalsIgnoreCase("")) {
                                // the title counts for the first token, or once an earlier token has matched
                                if ((i == 0 && item.getTitle().toLowerCase().contains(prefix))
                                        || (item.getMsg_type_name().toLowerCase().contains(prefix))
                                        || (item.getContent().toLowerCase().contains(prefix))
                                        || (item.getMsg_subject().toLowerCase().contains(prefix))
                                        || (prefix_has_keyword_bln && item.getTitle().toLowerCase().contains(prefix))
                                        || (item.getMsg_type_name().toLowerCase().contains(prefix))
                                        || (item.getContent().toLowerCase().contains(prefix))
                                        || (item.getMsg_subject().toLowerCase().contains(prefix))
                                ) {
                                    prefix_has_keyword_bln = true;
                                } else {
                                    prefix_has_keyword_bln = false;
                                    break;
                                }
                            }
                        }
                        // An item is added only when its last non-empty token matched, which with
                        // the break means all of them did.
                        prefix_has_keyword = (prefix_has_keyword_bln) ? 1 : 0;
                        if (prefix_has_keyword == 1) temp.add(item);
                    }
                    result.count = temp.size();
                    result.values = temp;
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs before the results are applied. The drawer result that was searched
                // stays the drawer result, so the next search stays within it; with none given, it
                // is reset to the full list and the next filter call searches everything.
                setDrawerFilterDate(_data == null ? dataCopy : _data);
                // A non-empty query replaces data with its match list, even when that list is
                // empty, and refreshes the rows and the swipe list.
                if (constraint != null && constraint.length() != 0) {
                    if (results.count == 0) {
                        data = (ArrayList<ItemMsgCenterAll>) results.values;
                        notifyDataSetChanged();
                        refreshSwipeButton();
                    } else {
                        data = (ArrayList<ItemMsgCenterAll>) results.values;

                        notifyDataSetChanged();
                        refreshSwipeButton();
                    }
                } else {
                    // For a null or empty query, data is not reassigned, so the rows stay those of
                    // its last assignment; invalidation only makes the list view rebuild them.
                    notifyDataSetInvalidated();
                    refreshSwipeButton();
                }
            }
        };
    }

    /**
     * Both snapshots are rebuilt from the new list, while data keeps the list object itself. With
     * needRefresh false, neither the list view nor the swipe list is told, so the old rows stay
     * until a notify happens.
     */
    public void setData(List<ItemMsgCenterAll> data, boolean needRefresh) {
        setDataCopy(data);
        setDrawerFilterDate(data);
        this.data = data;
        if (needRefresh) {
            notifyDataSetChanged();
            if (context instanceof message_list)
                ((message_list) context).setSwipeListView(this.data);
        }
    }

    /**
     * Holds the views found once per inflated row, so rebinding needs no further lookups.
     */
    public class ViewHolder {
        private Button btnTypeName;
        private TextView tvTitle, tvSubTitle, tvDateTime, tvAuthor;
        private ImageButton imgBtnFav;
        private ImageView ivBpmHistory;
        private ShapeableImageView sivQuestSurvey, sivPriority, sivUnRead, sivAttachment, sivSticky;
    }

    /**
     * Whether an item is a notify or a message, decided in getView from category "N".
     */
    private enum MsgMainType {message, notify}
}
