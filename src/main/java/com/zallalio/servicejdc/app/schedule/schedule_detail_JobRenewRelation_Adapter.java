/*
 * Shows a customer's related jobs in a list, one row per job, with a colour bar for the job's
 * status code and icons for attached forms and flow forms. The constructor copies the given jobs
 * into two private lists: arraylist keeps the full set and data holds the rows on screen. filter
 * rebuilds data from arraylist by a case-insensitive substring match and then notifies the view,
 * and getCount, getItem and getView all read data. Tapping a row opens
 * schedule_detail_CustInfo_detail for that job through startActivityForResult, so the context must
 * be an Activity.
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
import java.util.Locale;
import java.util.Objects;

public class schedule_detail_JobRenewRelation_Adapter extends BaseAdapter {
    private static final String TAG = schedule_detail_JobRenewRelation_Adapter.class.getSimpleName();
    private Context context;
    private List<ItemJobsListByCust> data = new ArrayList<ItemJobsListByCust>();
    /**
     * Full unfiltered copy of the jobs; filter always starts again from this list, so an earlier
     * filter never narrows a later one.
     */
    private List<ItemJobsListByCust> arraylist;
    /**
     * Row background colours picked by position parity; both entries are White, so every row gets
     * the same background.
     */
    private int[] aryBackgroundImg = new int[]{R.color.White, R.color.White};
    /**
     * Status bar colours; getView uses index 4 for C, 3 for F, 2 for P, 0 for U and 1 for any
     * other code.
     */
    private int[] aryStatusColor = new int[]{R.color.CF7D05B, R.color.CF79263, R.color.C6FB3E0, R.color.C9ABC32, R.color.C999999};
    private boolean isItemEnable = true;

    public schedule_detail_JobRenewRelation_Adapter(Context context, List<ItemJobsListByCust> data) {
        this.context = context;
        // Both lists are new copies of the caller's list, so later changes to the caller's list do
        // not reach the adapter.
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(data);
        this.data.clear();
        this.data.addAll(data);
    }

    public void filter(String charText) {
        // The query and each searched field are lowered with the default locale, so matching
        // ignores case: the query "abc" keeps a job whose content is "xABCy".
        charText = charText.toLowerCase(Locale.getDefault());
        data.clear();
        // An empty query restores every job in its original order.
        if (charText.length() == 0) {
            data.addAll(arraylist);
        } else {
            for (ItemJobsListByCust item : arraylist) {
                // A job is kept when its date-time, content, tags or assigned users contain the
                // query; the checks share one if, so a job is added at most once.
                if (item.getJob_dttm().toLowerCase().contains(charText) ||
                        item.getJob_content().toLowerCase().contains(charText) ||
                        item.getJob_tags().toLowerCase().contains(charText) ||
                        item.getAssigned_user_str().toLowerCase().contains(charText)) {
                    data.add(item);
                }
            }
        }
        // Changed rather than invalidated, so the list view shows the filtered rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // data is never reassigned, so every caller that locks here locks the same list object.
        synchronized (data) {
            return data.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (data) {
            return data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so a job's id changes when filtering moves it.
        return position;
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView");

        // A recycled row is reused as it is; when the item is non-null every text and visibility
        // below is rewritten, so values from the previous job do not carry over.
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.schedule_detail_jobrenewrelation_item, parent, false);
        }

        final LinearLayout llListItem = v.findViewById(R.id.schedule_detail_jobrenewrelation_item_llListItem);
        LinearLayout llStatus = (LinearLayout) v.findViewById(R.id.schedule_detail_jobrenewrelation_item_llStatus);
        TextView tvJobId = (TextView) v.findViewById(R.id.schedule_detail_jobrenewrelation_item_tvJobId);
        TextView tvJobDttm = (TextView) v.findViewById(R.id.schedule_detail_jobrenewrelation_item_tvJobDttm);
        TextView tvJobTags = (TextView) v.findViewById(R.id.schedule_detail_jobrenewrelation_item_tvJobTags);
        TextView tvJobContent = (TextView) v.findViewById(R.id.schedule_detail_jobrenewrelation_item_tvJobContent);
        TextView tvAssignedUserStr = (TextView) v.findViewById(R.id.schedule_detail_jobrenewrelation_item_tvAssignedUserStr);
        TextView tvProcStatus = (TextView) v.findViewById(R.id.schedule_detail_jobrenewrelation_item_tvProcStatus);
        ImageView ivReport = v.findViewById(R.id.schedule_detail_jobrenewrelation_item_ivReport);
        ImageView ivFlow = v.findViewById(R.id.schedule_detail_jobrenewrelation_item_ivFlow);

        ItemJobsListByCust item = (ItemJobsListByCust) getItem(position);

        if (Objects.nonNull(item)) {
            // position % 2 picks the background, e.g. row 3 uses index 1.
            llListItem.setBackgroundResource(aryBackgroundImg[position % 2]);
            // The job is stored as the row's tag so the click listener reads the job the row shows
            // at the moment of the tap.
            llListItem.setTag(item);

            if (item.getJob_status_code().equalsIgnoreCase("C"))            //作業完成
                llStatus.setBackgroundResource(aryStatusColor[4]);
            else if (item.getJob_status_code().equalsIgnoreCase("F"))       //作業失敗
                llStatus.setBackgroundResource(aryStatusColor[3]);
            else if (item.getJob_status_code().equalsIgnoreCase("P"))       //作業完成, 處理中
                llStatus.setBackgroundResource(aryStatusColor[2]);
            else if (item.getJob_status_code().equalsIgnoreCase("U"))       //作業未開始
                llStatus.setBackgroundResource(aryStatusColor[0]);
            else                                                            //作業進行中
                llStatus.setBackgroundResource(aryStatusColor[1]);

            tvJobId.setText(item.getJob_id());
            tvJobDttm.setText(item.getJob_dttm());
            tvJobTags.setText(item.getJob_tags());
            tvJobContent.setText(item.getJob_content());
            tvAssignedUserStr.setText(item.getAssigned_user_str());

            // An empty description hides the label; otherwise it is shown in parentheses, e.g.
            // "late" becomes "(late)".
            String procstatus = "";
            if (item.getJob_proc_status_desc().equalsIgnoreCase("")) {       //沒有異常
                tvProcStatus.setVisibility(View.GONE);
            } else {
                tvProcStatus.setVisibility(View.VISIBLE);
                procstatus = "(" + item.getJob_proc_status_desc() + ")";
            }
            tvProcStatus.setText(procstatus);

            // Each icon is hidden first and shown only for a non-empty value, since a recycled row
            // may still show it from another job.
            ivReport.setVisibility(View.GONE);
            if (item.getJob_forms() != null && item.getJob_forms().length() > 0)
                ivReport.setVisibility(View.VISIBLE);

            ivFlow.setVisibility(View.GONE);
            if (item.getLstItemFlowforms() != null && item.getLstItemFlowforms().length() > 0)
                ivFlow.setVisibility(View.VISIBLE);
        }

        llListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemJobsListByCust item_list = (ItemJobsListByCust) v.getTag();
                // Rows whose item was null get no tag in getView, so a tap on them does nothing.
                if (item_list == null) return;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The detail screen receives the job serial number plus three query flags, all set
                // to true for this list.
                bundle.putString("BUNDLE_JOBSN", item_list.getJob_sn());
                bundle.putBoolean("BUNDLE_IS_EQU_QUERY", true);
                bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
                bundle.putBoolean("BUNDLE_IS_RENEW_QUERY", true);
                intent.putExtras(bundle);
                // Request code 139 identifies this launch when the result comes back to the
                // hosting Activity.
                intent.setClass(context, schedule_detail_CustInfo_detail.class);
                ((Activity) context).startActivityForResult(intent, 139);
            }
        });

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // When isItemEnable is false every row reports itself disabled; otherwise BaseAdapter
        // decides.
        if (this.isItemEnable) {
            return super.isEnabled(position);
        } else {
            return false;
        }
    }
}
