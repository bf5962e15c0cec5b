/*
 * Backs an Android list of scheduled jobs through a two-stage filter. The constructor copies the
 * input into three lists. filterStatus narrows the full list by job status code into dataStatus,
 * then calls filter, which narrows dataStatus by text into data. data is the list that getCount,
 * getItem, getView and the selection helpers read. Calling filter alone keeps the last status
 * narrowing, so filterStatus must run again whenever the status choice changes.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfoByDateAndUserAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class schedule_manage_list_Adapter extends BaseAdapter {
    private Context context;
    private String nowDate;
    /**
     * Full copy of the constructor input, read by filterStatus as its source and never reassigned.
     */
    private List<ItemJobsInfoByDateAndUserAuth> arraylist;
    /**
     * Items left after the status filter, which is the source list for the text filter.
     */
    private List<ItemJobsInfoByDateAndUserAuth> dataStatus = new ArrayList<>();
    /**
     * Items left after both filters, which are the rows actually shown.
     */
    private List<ItemJobsInfoByDateAndUserAuth> data = new ArrayList<>();

    /**
     * Indexed by position % 2 in getView to alternate row backgrounds; both entries are the same
     * colour, so every row looks alike.
     */
    private int[] aryBackgroundImg = new int[]{
            R.color.White,
            R.color.White
    };
    private int[] aryPriorityImg = new int[]{
            R.drawable.important,
            R.drawable.msgnormal,
            R.drawable.msgnormal
    };
    private int[] aryIsSelectImg = new int[]{
            R.drawable.icon_checked,
            R.drawable.icon_uncheck
    };
    private int[] aryIsReadImg = new int[]{
            R.drawable.letter,
            R.drawable.letter
    };
    /**
     * getView picks an entry by status code: U uses 0, C uses 4, F uses 3, P uses 2, and any other
     * code uses 1.
     */
    private int[] aryStatusColor = new int[]{
            R.color.CF7D05B,
            R.color.CF79263,
            R.color.C6FB3E0,
            R.color.C9ABC32,
            R.color.C999999
    };

    /**
     * Each list gets its own copy, so filtering never changes the caller's list. The item objects
     * themselves are shared, though, so selection flags set through this adapter show on the
     * caller's items.
     */
    public schedule_manage_list_Adapter(Context context, List<ItemJobsInfoByDateAndUserAuth> data_items, String nowDate) {
        this.context = context;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(data_items);

        this.dataStatus.clear();
        this.dataStatus.addAll(data_items);

        this.data.clear();
        this.data.addAll(data_items);

        this.nowDate = nowDate;
    }

    /**
     * Rebuilds data from dataStatus. An empty filter restores every status-filtered item;
     * otherwise an item is kept when its customer name, location, content or assigned users
     * contain the filter, ignoring case. For example, "north" keeps a job whose location is "North
     * Gate". Any of those four fields being null would throw.
     */
    public void filter(String filter) {
        this.data.clear();

        if (filter.length() == 0) {
            this.data.addAll(this.dataStatus);
        } else {
            for (ItemJobsInfoByDateAndUserAuth data_item : this.dataStatus) {
                if (data_item.getCust_name().toLowerCase().contains(filter.toLowerCase())
                        || data_item.getJob_location().toLowerCase().contains(filter.toLowerCase())
                        || data_item.getJob_content().toLowerCase().contains(filter.toLowerCase())
                        || data_item.getAssigned_user_str().toLowerCase().contains(filter.toLowerCase())) {
                    this.data.add(data_item);
                }
            }
        }
        // Invalidated rather than changed, so the list treats the old rows as no longer valid.
        this.notifyDataSetInvalidated();
    }

    /**
     * Narrows arraylist to items whose status code equals filter_status ignoring case, or keeps
     * all items when it is empty. It then reapplies the text filter so the two narrowings combine;
     * filterStatus("P", "") shows every P job.
     */
    public void filterStatus(String filter_status, String filter) {
        this.dataStatus.clear();

        if (filter_status.length() == 0) {
            this.dataStatus.addAll(this.arraylist);
        } else {
            for (ItemJobsInfoByDateAndUserAuth data_item : this.arraylist) {
                if (data_item.getJob_status_code().equalsIgnoreCase(filter_status)) {
                    this.dataStatus.add(data_item);
                }
            }
        }
        this.filter(filter);
    }

    @Override
    public int getCount() {
        synchronized (this.data) {
            return this.data.size();
        }
    }

    /**
     * Returns false for an empty list, and otherwise true only when every shown item is selected.
     */
    public boolean getIsSelectAll() {
        if (this.data.size() <= 0) {
            return false;
        }
        boolean rBool = true;
        for (int i = 0; i < this.data.size(); i++) {
            if (this.data.get(i).getIsSelected() == false) {
                rBool = false;
            }
        }
        return rBool;
    }

    @Override
    public Object getItem(int position) {
        synchronized (this.data) {
            return this.data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever a filter changes the shown rows.
        return position;
    }

    /**
     * Collects selected items from the shown rows only; selected items hidden by a filter are left
     * out.
     */
    public List<ItemJobsInfoByDateAndUserAuth> getSelected() {
        List<ItemJobsInfoByDateAndUserAuth> rArr = new ArrayList<>();
        for (int i = 0; i < this.data.size(); i++) {
            if (this.data.get(i).getIsSelected()) {
                rArr.add(this.data.get(i));
            }
        }
        return rArr;
    }

    /**
     * Count after the status filter but before the text filter, unlike getCount.
     */
    public int getStatusCount() {
        synchronized (this.dataStatus) {
            return this.dataStatus.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as is, so every visible field below must be reset on each bind.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.schedule_manage_list_item, parent, false);
        } else {
            view = convertView;
        }

        //set layout && init label
        final LinearLayout llListItem = view.findViewById(R.id.schedule_manage_list_item_llListItem);    //ListItem
        final TextView tvTime = view.findViewById(R.id.schedule_manage_list_item_tvTime);
        final LinearLayout llStatus = view.findViewById(R.id.schedule_manage_list_item_llStatus);    //Status
        TextView tvCustName = view.findViewById(R.id.schedule_manage_list_item_tvCustName);
        TextView tvJobLocation = view.findViewById(R.id.schedule_manage_list_item_tvJobLocation);
        TextView tvJobContent = view.findViewById(R.id.schedule_manage_list_item_tvJobContent);
        TextView tvUserAssign = view.findViewById(R.id.schedule_manage_list_item_tvUserAssign);
        TextView tvProcStatus = view.findViewById(R.id.schedule_manage_list_item_tvProcStatus);
        LinearLayout llReport = view.findViewById(R.id.schedule_manage_list_item_llReport);    //Report
        ImageView ivHaveForm = view.findViewById(R.id.schedule_manage_list_item_ivHaveForm);
        ImageView ivHaveFlow = view.findViewById(R.id.schedule_manage_list_item_ivHaveFlow);

        //set data
        ItemJobsInfoByDateAndUserAuth data_item = (ItemJobsInfoByDateAndUserAuth) this.getItem(position);
        // The item is stored as the row's tag so the click listener opens the job bound to this
        // row, even after recycling.
        if (Objects.nonNull(data_item)) {
            //計畫清單 background
            llListItem.setBackgroundResource(this.aryBackgroundImg[position % 2]);
            //計畫清單 tag
            llListItem.setTag(data_item);

            //計畫時間 Time
            if (data_item.getIs_all_day_job().equalsIgnoreCase("Y") && data_item.getHas_schedule().equalsIgnoreCase("Y")) {
                // Date-time strings are read as yyyy-MM-dd HH:mm: characters 5 to 10 give MM-dd,
                // index 11 onward gives the time. An all-day scheduled job shows the all-day title
                // over its end date.
                tvTime.setText(this.context.getText(R.string.schedule_List_Title_All) + "\n|\n" + data_item.getJob_dttm_end().substring(5, 10));
            } else if (data_item.getIs_all_day_job().equalsIgnoreCase("Y") && data_item.getHas_schedule().equalsIgnoreCase("N")) {
                // An all-day job with no schedule shows the deadline title over the deadline's
                // MM-dd.
                tvTime.setText(this.context.getText(R.string.schedule_List_Title_DL) + "\n|\n" + data_item.getJob_deadline().substring(5, 10));
            } else {
                // For timed jobs, the first ten characters of start and end are compared as dates,
                // and nowDate must use the same yyyy-MM-dd form.
                String job_start = data_item.getJob_dttm_start().substring(0, 10);
                String job_end = data_item.getJob_dttm_end().substring(0, 10);
                // Same-day jobs show start over end time. A job that starts on nowDate runs to
                // 23:59, and a job that ends on nowDate starts at 00:00. Anything else spans the
                // whole day.
                if (job_start.equalsIgnoreCase(job_end)) {
                    tvTime.setText(data_item.getJob_dttm_start().substring(11) + "\n|\n" + data_item.getJob_dttm_end().substring(11));
                } else if (job_start.equalsIgnoreCase(this.nowDate)) {
                    tvTime.setText(data_item.getJob_dttm_start().substring(11) + "\n|\n23:59");
                } else if (job_end.equalsIgnoreCase(this.nowDate)) {
                    tvTime.setText("00:00" + "\n|\n" + data_item.getJob_dttm_end().substring(11));
                } else {
                    tvTime.setText("00:00\n|\n23:59");
                }
            }
            //客戶 Cust
            tvCustName.setText(data_item.getCust_name());
            //位置 Location
            tvJobLocation.setText(data_item.getJob_location());
            //內容 Content
            tvJobContent.setText(data_item.getJob_content());
            //人員 User
            tvUserAssign.setText(data_item.getAssigned_user_str());
            //內容 ProcStatus
            String procStatusDesc = data_item.getJob_proc_status_desc();
            // An empty description hides the label; otherwise the text is wrapped in parentheses.
            if (procStatusDesc.equalsIgnoreCase("")) {
                tvProcStatus.setVisibility(View.GONE);
            } else {
                tvProcStatus.setVisibility(View.VISIBLE);
                procStatusDesc = "(" + data_item.getJob_proc_status_desc() + ")";
            }
            tvProcStatus.setText(procStatusDesc);
            //Form 與 Flow
            ivHaveForm.setVisibility(View.INVISIBLE);
            if (data_item.getHas_replyed_form().equalsIgnoreCase("Y")) {
                ivHaveForm.setVisibility(View.VISIBLE);
            }
            ivHaveFlow.setVisibility(View.INVISIBLE);
            if (data_item.getHas_job_flowforms().equalsIgnoreCase("Y")) {
                ivHaveFlow.setVisibility(View.VISIBLE);
            }

            //計畫狀態 Status
            if (data_item.getJob_status_code().equalsIgnoreCase("C")) {
                llStatus.setBackgroundResource(this.aryStatusColor[4]);
            } else if (data_item.getJob_status_code().equalsIgnoreCase("F")) {
                llStatus.setBackgroundResource(this.aryStatusColor[3]);
            } else if (data_item.getJob_status_code().equalsIgnoreCase("P")) {
                llStatus.setBackgroundResource(this.aryStatusColor[2]);
            } else if (data_item.getJob_status_code().equalsIgnoreCase("U")) {
                llStatus.setBackgroundResource(this.aryStatusColor[0]);
            } else {
                llStatus.setBackgroundResource(this.aryStatusColor[1]);
            }
        }

        //on click event
        llListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemJobsInfoByDateAndUserAuth data_item = (ItemJobsInfoByDateAndUserAuth) view.getTag();
                if (Objects.nonNull(data_item)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("BUNDLE_JOBSN", data_item.getJob_sn());
                    bundle.putString("BUNDLE_FUN_SET", schedule_manage_detail.emFunSet.Manager.getCode());

                    intent.putExtras(bundle);

                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail screen in the task instead
                    // of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(context, schedule_manage_detail.class);

                    ((Activity) context).startActivityForResult(intent, 211);
                }
            }
        });

        return view;
    }

    /**
     * Sets the flag only on the shown rows, then notifies the list so the rows redraw.
     */
    public void setSelectAll(boolean setBool) {
        for (int i = 0; i < this.data.size(); i++) {
            this.data.get(i).setIsSelected(setBool);
        }
        this.notifyDataSetChanged();
    }
}
