/*
 * Shows a list of job requests, one row each, with the job id, date, customer name followed by the
 * customer id in parentheses, location, content, and a reject and an agree button. Both buttons
 * send the clicked button and the row's item to the same ListListener, so the listener tells the
 * two actions apart by the view it receives. The reject button's visibility follows
 * canRejectAllowed. setData swaps the list and the flag together, then refreshes the rows. Reads
 * of the list's size and items lock on the list object.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemJobAskToInfoByUser;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.List;
import java.util.Objects;

public class ScheduleJobAskInfoAdapter extends BaseAdapter {

    public static final String TAG = "ScheduleJobAskInfoAdapter";

    private Context context;
    private LayoutInflater inflater;
    private List<ItemJobAskToInfoByUser> lstItemJobAskToInfoByUser;
    private ListListener listListener;
    /**
     * When false the reject button is made INVISIBLE, so it keeps its space in the row instead of
     * collapsing as GONE would.
     */
    private boolean canRejectAllowed;

    /**
     * Keeps the caller's list reference as given; notifyDataSetChanged makes the list view call
     * getCount again and rebind visible rows with the new flag.
     */
    public void setData(List<ItemJobAskToInfoByUser> lstItemJobAskToInfoByUser, boolean canRejectAllowed) {
        this.lstItemJobAskToInfoByUser = lstItemJobAskToInfoByUser;
        this.canRejectAllowed = canRejectAllowed;
        notifyDataSetChanged();
    }

    public ScheduleJobAskInfoAdapter(Context context, List<ItemJobAskToInfoByUser> lstItemJobAskToInfoByUser, ListListener listListener, boolean canRejectAllowed) {

        this.context = context;
        this.lstItemJobAskToInfoByUser = lstItemJobAskToInfoByUser;
        // The inflater is fetched once here and reused for every new row in getView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listListener = listListener;
        this.canRejectAllowed = canRejectAllowed;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Locks on whichever list object is held now, so after setData the lock follows the new
        // list; a null list makes the synchronized block throw NullPointerException.
        synchronized (lstItemJobAskToInfoByUser) {
            count = lstItemJobAskToInfoByUser.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        synchronized (lstItemJobAskToInfoByUser) {
            item = lstItemJobAskToInfoByUser.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 檢查 convertView 是否為空，如果為空，則創建一個新的 ViewHolder
        final ScheduleJobAskInfoAdapter.ViewHolder holder;
        // A null convertView means there is no recycled row; inflating with attachToRoot false
        // applies the parent's layout params but leaves adding the row to the list view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_job_ask_info_item, parent, false);

            // 創建 ViewHolder 實例，並初始化其控件引用
            holder = new ScheduleJobAskInfoAdapter.ViewHolder();

            // 獲取控件引用並存儲在 ViewHolder 中
            holder.llRootView = convertView.findViewById(R.id.schedule_job_ask_info_item_llListItem);
            holder.tvJobId = convertView.findViewById(R.id.schedule_job_ask_info_item_tvJobId);
            holder.tvJobDate = convertView.findViewById(R.id.schedule_job_ask_info_item_tvJobDate);
            holder.tvCust = convertView.findViewById(R.id.schedule_job_ask_info_item_tvCust);
            holder.tvJobLoc = convertView.findViewById(R.id.schedule_job_ask_info_item_tvJobLoc);
            holder.tvJobContent = convertView.findViewById(R.id.schedule_job_ask_info_item_tvJobContent);
            holder.btn_reject = convertView.findViewById(R.id.schedule_job_ask_info_item_btn_reject);
            holder.btn_agree = convertView.findViewById(R.id.schedule_job_ask_info_item_btn_agree);

            // 將 ViewHolder 附加到 convertView
            convertView.setTag(holder);
        } else {
            // 使用 convertView 的 ViewHolder 引用已存在的控件
            holder = (ScheduleJobAskInfoAdapter.ViewHolder) convertView.getTag();
        }

        ItemJobAskToInfoByUser rowData = (ItemJobAskToInfoByUser) getItem(position);
        if (Objects.nonNull(rowData)) {
            holder.tvJobId.setText(rowData.getJobId());
            holder.tvJobDate.setText(rowData.getJobDttm());
            // For a name "Alpha" and an id "A01" the text is "Alpha(A01)"; a null part is printed
            // as "null" by string concatenation.
            String showName = rowData.getCustName() + "(" + rowData.getCustId() + ")";
            holder.tvCust.setText(showName);
            holder.tvJobLoc.setText(rowData.getJobLoc());
            holder.tvJobContent.setText(rowData.getJobContent());
            // Set on every bind because a recycled row keeps the visibility from its previous use.
            holder.btn_reject.setVisibility(!canRejectAllowed ? View.INVISIBLE : View.VISIBLE );
            // The row item travels on the button's tag, and the tag is reset on each bind, so a
            // recycled button always reports the item it now shows.
            holder.btn_reject.setTag(rowData);
            holder.btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.llRootView.setOnClickListener");
                    ItemJobAskToInfoByUser rowData = (ItemJobAskToInfoByUser) v.getTag();
                    // The button itself is passed on, so the receiver can read its id to know
                    // whether reject or agree was pressed.
                    listListener.onDataItemClick(v, rowData);
                }
            });
            holder.btn_agree.setTag(rowData);
            holder.btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.llRootView.setOnClickListener");
                    ItemJobAskToInfoByUser rowData = (ItemJobAskToInfoByUser) v.getTag();
                    listListener.onDataItemClick(v, rowData);
                }
            });

        }

        return convertView;
    }


    /**
     * Caches the row's child views on the row tag, so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        private LinearLayout llRootView;
        private TextView tvJobId;
        private TextView tvJobDate;
        private TextView tvCust;
        private TextView tvJobLoc;
        private TextView tvJobContent;
        private Button btn_reject;
        private Button btn_agree;
    }

    public interface ListListener {
        void onDataItemClick(View v, ItemJobAskToInfoByUser item);
    }
}
