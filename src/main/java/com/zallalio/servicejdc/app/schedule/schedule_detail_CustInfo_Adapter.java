/*
 * Lists a customer's jobs, keeps a text filter over them and opens the detail screen for a tapped
 * job. The constructor copies the given jobs into both an unfiltered list and the displayed list,
 * and filter rebuilds the displayed list from the unfiltered one. getView binds each row from the
 * displayed list and tags the row with its job so the click listener can read it back. The click
 * passes the job's serial number and the two query flags set by setEquEnable and setCustEnable to
 * schedule_detail_CustInfo_detail.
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
import com.zallalio.servicejdc.app.info.item.ItemJobsListByCust;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class schedule_detail_CustInfo_Adapter  extends BaseAdapter {
    private static final String TAG = schedule_detail_CustInfo_Adapter.class.getSimpleName();

    private Context context;
    /**
     * Rows currently shown; getCount and getItem read it while synchronized on the list, and
     * filter replaces its contents.
     */
    private List<ItemJobsListByCust> data = new ArrayList<>();
    /**
     * Unfiltered copy of the constructor's list and the source for every filter pass, so a narrow
     * filter can later be widened again.
     */
    private List<ItemJobsListByCust> arraylist;
    /**
     * Row backgrounds chosen by position % 2; for example, position 3 gives index 1.
     */
    private int[] aryBackgroundImg = {R.color.White, R.color.White};
    /**
     * Status colours read by getView through fixed indexes: 0 for "U", 2 for "P", 3 for "F", 4 for
     * "C", and 1 for any other code.
     */
    private int[] aryStatusColor = { R.color.CF7D05B,//U
                                     R.color.CF79263,//other
                                     R.color.C6FB3E0,//P
                                     R.color.C9ABC32,//F
                                     R.color.C999999};//C

    /**
     * Fixed at construction; when false, every row hides its priority icon.
     */
    private boolean isShowPriority = false;

    /**
     * Read by isEnabled; false makes every row report disabled whatever the base adapter says.
     */
    private boolean isItemEnable = true;

    /**
     * This flag and the next are copied into the bundle of each row click, so set them before rows
     * are tapped.
     */
    private boolean isEquQuery = false;
    private boolean isCustQuery = false;

    public schedule_detail_CustInfo_Adapter(Context context, List<ItemJobsListByCust> alData, boolean isShowPriority) {
        this.context = context;
        this.arraylist = new ArrayList<>();
        // Both lists get their own ArrayList, so adding or removing jobs in the caller's list
        // later does not change this adapter.
        this.arraylist.addAll(alData);
        this.data.clear();
        this.data.addAll(alData);
        this.isShowPriority = isShowPriority;
    }

    /**
     * Matches when the lower-cased text appears in any of date, content, tags or assigned user;
     * for example, "ab" matches content "Cable". An empty string restores every job.
     */
    public void filter(String charText) {
        this.data.clear();
        if (charText.length() == 0) {
            this.data.addAll(arraylist);
        }
        else
        {
            for (ItemJobsListByCust wp : arraylist)
            {
                if (wp.getJob_dttm().toLowerCase().contains(charText.toLowerCase())
                        || wp.getJob_content().toLowerCase().contains(charText.toLowerCase())
                        || wp.getJob_tags().toLowerCase().contains(charText.toLowerCase())
                        || wp.getAssigned_user_str().toLowerCase().contains(charText.toLowerCase())) {
                    this.data.add(wp);

                }
            }
        }
        // Makes the ListView drop its current rows and read getCount and getView again.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        synchronized (this.data) {
            return this.data.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this.data) {
            return this.data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView");
        View row = convertView;

        // A recycled row is reused without inflating, so every view below must be reset for the
        // new item.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.schedule_detail_info_history_item, parent, false);
        }
        LinearLayout llListItem = (LinearLayout) row.findViewById(R.id.schedule_detail_info_history_item_llListItem);
        LinearLayout llStatus = (LinearLayout) row.findViewById(R.id.schedule_detail_info_history_item_llStatus);
        TextView tvJobDttm = (TextView) row.findViewById(R.id.schedule_detail_info_history_item_tvJobDttm);
        TextView tvJobTags = (TextView) row.findViewById(R.id.schedule_detail_info_history_item_tvJobTags);
        TextView tvJobContent = (TextView) row.findViewById(R.id.schedule_detail_info_history_item_tvJobContent);
        TextView tvAssignedUserStr = (TextView) row.findViewById(R.id.schedule_detail_info_history_item_tvAssignedUserStr);
        TextView tvProcStatus = (TextView) row.findViewById(R.id.schedule_detail_info_history_item_tvProcStatus);
        ImageView ivReport = (ImageView) row.findViewById(R.id.schedule_detail_info_history_item_ivReport);
        ImageView ivFlow = (ImageView) row.findViewById(R.id.schedule_detail_info_history_item_ivFlow);
        ImageView ivPriority = (ImageView) row.findViewById(R.id.schedule_detail_info_history_item_ivPriority);
        ItemJobsListByCust item = (ItemJobsListByCust) getItem(position);

        if (Objects.nonNull(item)) {
            llListItem.setBackgroundResource(aryBackgroundImg[position % 2]);
            // The click listener gets the job from this tag, not from position, so a recycled row
            // opens the job it now shows.
            llListItem.setTag(item);

            // The status code is compared without case, so "c" and "C" both pick index 4.
            if(item.getJob_status_code().equalsIgnoreCase("C"))
                llStatus.setBackgroundResource(aryStatusColor[4]);
            else if(item.getJob_status_code().equalsIgnoreCase("F"))
                llStatus.setBackgroundResource(aryStatusColor[3]);
            else if(item.getJob_status_code().equalsIgnoreCase("P"))
                llStatus.setBackgroundResource(aryStatusColor[2]);
            else if(item.getJob_status_code().equalsIgnoreCase("U"))
                llStatus.setBackgroundResource(aryStatusColor[0]);
            else
                llStatus.setBackgroundResource(aryStatusColor[1]);

            tvJobDttm.setText(item.getJob_dttm());
            tvJobTags.setText(item.getJob_tags());
            tvJobContent.setText(item.getJob_content());
            tvAssignedUserStr.setText(item.getAssigned_user_str());
            String strJobProcStatusDesc = item.getJob_proc_status_desc();
            // An empty description hides the text view; any other value is shown in parentheses,
            // for example "Done" becomes "(Done)".
            if(strJobProcStatusDesc.equalsIgnoreCase("") == true) {
                tvProcStatus.setVisibility(View.GONE);
                strJobProcStatusDesc = "";
            }
            else {
                tvProcStatus.setVisibility(View.VISIBLE);
                strJobProcStatusDesc = "(" +item.getJob_proc_status_desc()+ ")";
            }
            tvProcStatus.setText(strJobProcStatusDesc);

            // Hidden first and shown only when there is form data, so a recycled row does not keep
            // the previous job's icon.
            ivReport.setVisibility(View.GONE);
            if(item.getJob_forms() != null && item.getJob_forms().length() > 0)
                ivReport.setVisibility(View.VISIBLE);
            ivFlow.setVisibility(View.GONE);
            if(item.getLstItemFlowforms() != null && item.getLstItemFlowforms().length() > 0)
                ivFlow.setVisibility(View.VISIBLE);

            // A priority of 2 shows the top icon, 1 the high icon and -1 the low icon. Any other
            // value, or isShowPriority false, hides the icon.
            if(isShowPriority) {
                if (item.getPriority() == 2) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.top_priority);
                }
                else if (item.getPriority() == 1) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.high_priority);
                }
                else if (item.getPriority() == -1) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.low_priority);
                }
                else {
                    ivPriority.setVisibility(View.GONE);
                }
            } else {
                ivPriority.setVisibility(View.GONE);
            }

        }
        llListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemJobsListByCust itemJobsListByCust = (ItemJobsListByCust) v.getTag();

                // Rows whose tag was never set carry no job, and tapping them does nothing.
                if (itemJobsListByCust != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("BUNDLE_JOBSN", itemJobsListByCust.getJob_sn());
                    bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
                    bundle.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
                    intent.putExtras(bundle);
                    // The context is cast to Activity to start the result-returning screen, so
                    // this adapter must be built with an Activity context.
                    intent.setClass(context, schedule_detail_CustInfo_detail.class);
                    ((Activity) context).startActivityForResult(intent, 139);
                }
            }
        });
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only narrows the base result; it never enables a row that BaseAdapter would disable.
        if (isItemEnable == true) {
            return super.isEnabled(position);
        }
        else
            return false;
    }

    public boolean getItemEnable() {
        return isItemEnable;
    }

    public void setItemEnable(boolean enable) {
        this.isItemEnable = enable;
    }

    public void setEquEnable(boolean enable) {
        isEquQuery = enable;
    }

    public void setCustEnable(boolean enable) {
        isCustQuery = enable;
    }
}
