/*
 * Feeds a list of jobs to an Android list view and narrows it by a space-separated search text.
 * Two lists are kept: dataOrigin holds every job from the constructor or setData, and data holds
 * the rows now shown; getCount, getItem and getView read only data. The filter searches dataOrigin
 * and swaps the result into data, then tells the hosting ScheduleAdvancedQuery screen to refresh
 * its list header. Each row shows dates, status colour, read, report, flow, upload and priority
 * icons, and tapping a row marks it read and opens the job detail screen.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class ScheduleAdvancedQueryAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Both lists receive the same job objects, so a change to a job made through one list also
     * shows in the other.
     */
    private List<ItemJobsInfo> dataOrigin = new ArrayList<>();
    private List<ItemJobsInfo> data = new ArrayList<>();

    private ItemJobsListShowData itemJobsListShowData;

    /**
     * Both entries are the same drawable, so getView shows read state through the icon's
     * visibility alone.
     */
    private int[] aryIsReadImg = new int[]{R.drawable.letter, R.drawable.letter};
    /**
     * Indexed by job status code in getView: U uses 0, C uses 4, F uses 3, P uses 2, and any other
     * code uses 1.
     */
    private int[] aryStatusColor = new int[]{R.color.CF7D05B, R.color.CF79263, R.color.C6FB3E0, R.color.C9ABC32, R.color.C999999};

    private boolean isItemEnable = true;

    private boolean isShowPriority = false;

    private static final String TAG = ScheduleAdvancedQueryAdapter.class.getSimpleName();

    /**
     * The context is used to inflate rows and read strings, and is cast to Activity and to
     * ScheduleAdvancedQuery, so it must be an instance of that screen. The given list is copied
     * into both internal lists, so filtering never alters the caller's list.
     */
    public ScheduleAdvancedQueryAdapter(Context context, List<ItemJobsInfo> data, ItemJobsListShowData itemJobsListShowData, boolean isShowPriority) {
        super();
        this.context = context;
        this.dataOrigin.clear();
        this.dataOrigin.addAll(data);
        this.data.clear();
        this.data.addAll(data);
        this.itemJobsListShowData = itemJobsListShowData;
        this.isShowPriority=isShowPriority;
    }

    /**
     * Replaces both lists with the new jobs, which drops any filtered view until the filter is run
     * again.
     */
    public void setData(List<ItemJobsInfo> data) {
        dataOrigin.clear();
        dataOrigin.addAll(data);
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public List<ItemJobsInfo> getListData() {
        return data;
    }

    /**
     * Size of the unfiltered list, unlike getCount, which counts only the rows that passed the
     * last filter.
     */
    public int getOriginCount() {
        synchronized (dataOrigin) {
            return dataOrigin != null ? dataOrigin.size() : 0;
        }
    }

    @Override
    public int getCount() {
        synchronized (data) {
            return data == null ? 0 : data.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (data) {
            // A position past the end of data yields null instead of throwing, and getView then
            // leaves the row's contents as they were.
            return data != null && data.size() > position ? data.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the previous job's icons and texts, which is why each section below
        // resets its views before deciding what to show.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.schedule_advanced_query_item, parent, false);
        }

        ConstraintLayout clListItem = (ConstraintLayout) convertView.findViewById(R.id.schedule_advanced_query_item_clListItem);
        LinearLayout llListItemData = (LinearLayout) convertView.findViewById(R.id.schedule_advanced_query_item_llListItemData);
        TextView tvTime = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvTime);
        LinearLayout llStatus = (LinearLayout) convertView.findViewById(R.id.schedule_advanced_query_item_llStatus);
        TextView tvJobID = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvJobID);
        TextView tvCustomerName = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvCustName);
        TextView tvJobLocation = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvJobLocation);
        TextView tvJobContent = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvJobContent);
        TextView tvJobCategory = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvJobCategory);
        TextView tvProcStatus = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvProcStatus);
        ImageView ivJobStatus = (ImageView) convertView.findViewById(R.id.schedule_advanced_query_item_ivJobStatus);
        ImageView ivReport = (ImageView) convertView.findViewById(R.id.schedule_advanced_query_item_ivReport);
        ImageView ivFlow = (ImageView) convertView.findViewById(R.id.schedule_advanced_query_item_ivFlow);
        ImageView ivUpload = (ImageView) convertView.findViewById(R.id.schedule_advanced_query_item_ivUpload);
        ImageView ivPriority = (ImageView) convertView.findViewById(R.id.schedule_advanced_query_item_ivPriority);
        TextView tvExtendInfos = (TextView) convertView.findViewById(R.id.schedule_advanced_query_item_tvExtendInfos);
        LinearLayout llExtendInfos = (LinearLayout) convertView.findViewById(R.id.schedule_advanced_query_item_llExtendInfos);

        ItemJobsInfo jobInfo = (ItemJobsInfo) getItem(position);
        if (Objects.nonNull(jobInfo)) {

            // The job is kept on the row so the click listener can read it back without looking up
            // the position again.
            llListItemData.setTag(jobInfo);
            tvTime.setText(getFormatDatePeriod(jobInfo));
            tvJobID.setText(jobInfo.getJob_id());
            tvCustomerName.setText(jobInfo.getCust_name());
            tvJobLocation.setText(jobInfo.getJob_location());
            tvJobContent.setText(jobInfo.getJob_content());
            tvJobCategory.setText(jobInfo.getJob_tags());

            String strProcStatus = "";
            // An empty status description hides the label; any other value is shown in brackets.
            if(jobInfo.getJob_proc_status_desc().equalsIgnoreCase("")){
                tvProcStatus.setVisibility(View.GONE);
            }else{
                tvProcStatus.setVisibility(View.VISIBLE);
                strProcStatus = "(" + jobInfo.getJob_proc_status_desc() + ")";
            }
            tvProcStatus.setText(strProcStatus);

            // Show the report icon when any of the job's forms is not yet done
            ivReport.setVisibility(View.GONE);
            // The icon appears as soon as one listed form is not finished in the local database. A
            // form entry that cannot be read as a string is skipped, and a job with no forms or no
            // form array keeps the icon hidden.
            if (AppUtility.baseDBHelper.hasJobForms(jobInfo.getJob_sn()) && jobInfo.getJob_forms() != null) {
                for (int i = 0; i < jobInfo.getJob_forms().length(); i++) {
                    try {
                        if (!AppUtility.baseDBHelper.isFormFinished(jobInfo.getJob_sn(), jobInfo.getJob_forms().getString(i))) {
                            ivReport.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            ivReport.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            // Hidden by default; only the two status values below show the icon, and FormSendAll
            // shows it disabled.
            ivFlow.setVisibility(View.GONE);
            ScheduleUtility.emFlowFormProcStatus emFlowFormProcStatus = ScheduleUtility.isFlowFormAllSend(jobInfo);
            switch (emFlowFormProcStatus) {
                case NoSendAll:
                    ivFlow.setEnabled(true);
                    ivFlow.setVisibility(View.VISIBLE);
                    break;
                case FormSendAll:
                    ivFlow.setEnabled(false);
                    ivFlow.setVisibility(View.VISIBLE);
                    break;
            }

            // Shown while the local database holds at least one unsent trace note for this job.
            if (AppUtility.baseDBHelper.countUnsentTraceNotes(jobInfo.getJob_sn()) > 0) {
                ivUpload.setVisibility(View.VISIBLE);
            } else {
                ivUpload.setVisibility(View.GONE);
            }

            // The job counts as read when the server flag or the local record says so; the icon
            // shows only when both the has-read flag and the local task record say unread.
            if (jobInfo.getApp_is_read().equalsIgnoreCase("Y") || AppUtility.baseDBHelper.isJobRead(jobInfo.getJob_sn())) {
                ivJobStatus.setImageResource(aryIsReadImg[0]);
                ivJobStatus.setVisibility(View.GONE);
            } else if (!jobInfo.getHas_read().equalsIgnoreCase("Y") && !AppUtility.baseDBHelper.isTaskRead(jobInfo.getJob_sn())) {
                ivJobStatus.setImageResource(aryIsReadImg[1]);
                ivJobStatus.setVisibility(View.VISIBLE);
            } else {
                ivJobStatus.setImageResource(aryIsReadImg[0]);
                ivJobStatus.setVisibility(View.GONE);
            }

            if (isShowPriority) {
                // Priority 2 shows the top icon, 1 the high icon, -1 the low icon; any other
                // value, or isShowPriority being false, hides it.
                if (jobInfo.getPriority() == 2) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.top_priority);
                } else if (jobInfo.getPriority() == 1) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.high_priority);
                } else if (jobInfo.getPriority() == -1) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.low_priority);
                } else {
                    ivPriority.setVisibility(View.GONE);
                }
            } else {
                ivPriority.setVisibility(View.GONE);
            }

            // Cleared first so a recycled row never shows the previous job's extra information
            // when this job has none.
            tvExtendInfos.setText("");
            llExtendInfos.setVisibility(View.GONE);
            if (itemJobsListShowData != null) {
                String strExtendInfos = ScheduleUtility.getExpendInformation(context, itemJobsListShowData, jobInfo);
                if (strExtendInfos != null && !strExtendInfos.isEmpty()) {
                    llExtendInfos.setVisibility(View.VISIBLE);
                    tvExtendInfos.setVisibility(View.VISIBLE);
                    tvExtendInfos.setText(strExtendInfos);
                }

            }

            // The code is compared without regard to case, so c and C pick the same colour.
            if (jobInfo.getJob_status_code().equalsIgnoreCase("C"))
                llStatus.setBackgroundResource(aryStatusColor[4]);
            else if (jobInfo.getJob_status_code().equalsIgnoreCase("F"))
                llStatus.setBackgroundResource(aryStatusColor[3]);//C9ABC32
            else if (jobInfo.getJob_status_code().equalsIgnoreCase("P"))
                llStatus.setBackgroundResource(aryStatusColor[2]);//6FB3E0
            else if (jobInfo.getJob_status_code().equalsIgnoreCase("U"))
                llStatus.setBackgroundResource(aryStatusColor[0]);//F7D05B
            else
                llStatus.setBackgroundResource(aryStatusColor[1]);//CF79263

            clListItem.setVisibility(View.VISIBLE);
        }

        llListItemData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemJobsInfo item = (ItemJobsInfo) v.getTag();
                if (item != null) {
                    // The read flags are written only when at least one is not yet Y, which avoids
                    // a needless refresh of the list.
                    if (!(item.getApp_is_read().equalsIgnoreCase("Y") && item.getHas_read().equalsIgnoreCase("Y"))) {
                        // Uses the position captured when this row was bound, so it marks whatever
                        // job sits at that position in data when the tap happens.
                        setItemRead(position);
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_JOBSN", item.getJob_sn());
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The job is passed by its serial number under BUNDLE_JOBSN, and the result
                    // comes back to the hosting activity with request code 130.
                    intent.setClass(context, schedule_detail.class);
                    ((Activity) context).startActivityForResult(intent, 130);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // When disabled through setItemEnable, every row reports itself disabled to the list view
        // whatever the position.
        if (isItemEnable)
            return super.isEnabled(position);
        else
            return false;
    }

    public boolean getItemEnable() {
        return isItemEnable;
    }

    /**
     * Sets both read flags to Y on the job object, which dataOrigin also holds, so the change
     * survives the next filter run.
     */
    private void setItemRead(int position) {
        synchronized (data) {
            if (data != null && data.size() > position) {
                this.data.get(position).setHas_read("Y");
                this.data.get(position).setApp_is_read("Y");
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. On Android, performFiltering runs off the UI thread
        // and publishResults runs on it, so only publishResults touches data and the views.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                // An empty or null search returns the whole unfiltered list.
                if (constraint == null || constraint.length() == 0) {
                    oReturn.count = dataOrigin.size();
                    oReturn.values = dataOrigin;
                } else {
                    List<ItemJobsInfo> listResult = new ArrayList<>();
                    // Keys are lowercased once and each field is lowercased before its contains
                    // check, so matching ignores case. Repeated spaces give empty keys that are
                    // skipped; a search of only spaces gives no keys, so no job is added.
                    String[] aryKey = constraint.toString().toLowerCase().split(" ");
                    for (ItemJobsInfo jobsInfo : dataOrigin) {
                        boolean isAdd;
                        isAdd = false;
                        for (int i = 0; i < aryKey.length; i++) {
                            if (aryKey[i].equalsIgnoreCase("")) {
                                continue;
                            }

                            // The date text and extra information are rebuilt for every key, so
                            // searching covers exactly the text the row displays.
                            String sDatePeriod = getFormatDatePeriod(jobsInfo);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sDatePeriod: " + sDatePeriod);

                            String sExtendInfos = "";
                            if (itemJobsListShowData != null) {
                                sExtendInfos = ScheduleUtility.getExpendInformation(context, itemJobsListShowData, jobsInfo);
                                if (sExtendInfos == null) {
                                    sExtendInfos = "";
                                }
                            }

                            // A job stays in only while each non-empty key is found in at least
                            // one field, and one miss breaks out and drops it. The job id is
                            // checked here only for the first key; for later keys it is checked in
                            // the next branch, and only after an earlier key matched. Example:
                            // search "abc taipei" keeps a job with id ABC1 and location Taipei,
                            // but drops one with id ABC1 and no Taipei anywhere.
                            if (i == 0 && jobsInfo.getJob_id().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getCust_name().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_location().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_content().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_tags().toLowerCase().contains(aryKey[i]) ||
                                    sDatePeriod.toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_proc_status_desc().toLowerCase().contains(aryKey[i]) ||
                                    sExtendInfos.toLowerCase().contains(aryKey[i])) {
                                isAdd = true;
                            } else if (isAdd && jobsInfo.getJob_id().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getCust_name().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_location().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_content().toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_tags().toLowerCase().contains(aryKey[i]) ||
                                    sDatePeriod.toLowerCase().contains(aryKey[i]) ||
                                    jobsInfo.getJob_proc_status_desc().toLowerCase().contains(aryKey[i]) ||
                                    sExtendInfos.toLowerCase().contains(aryKey[i])) {

                            } else {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd) {
                            listResult.add(jobsInfo);
                        }
                    }

                    oReturn.count = listResult.size();
                    oReturn.values = listResult;
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces data by reference; null results empty the shown list
                // instead.
                if (results != null && results.values != null)
                    data = (ArrayList<ItemJobsInfo>) results.values;
                else
                    data.clear();
                // Refreshes the rows first, then calls the host screen, which relies on the
                // context being a ScheduleAdvancedQuery.
                notifyDataSetChanged();
                ((ScheduleAdvancedQuery) context).setListHeadView();
            }
        };
    }


    /**
     * 顯示時間格式
     */
    private String getFormatDatePeriod(ItemJobsInfo infoJob) {
        // The first 10 characters are taken as the date and the text from index 11 as the time, so
        // each date string must be at least that long or substring throws. An all-day job with a
        // schedule shows its start and end dates; an all-day job whose schedule flag is N shows
        // its deadline date.
        if (infoJob.getIs_all_day_job().equalsIgnoreCase("Y") && infoJob.getHas_schedule().equalsIgnoreCase("Y")) {
            return infoJob.getJob_dttm_start().substring(0, 10) + " ~ " + infoJob.getJob_dttm_end().substring(0, 10) + " (" + context.getText(R.string.schedule_List_Title_All) + ")";
        } else if (infoJob.getIs_all_day_job().equalsIgnoreCase("Y") && infoJob.getHas_schedule().equalsIgnoreCase("N")) {
            return infoJob.getJob_deadline().substring(0, 10) + " (" + context.getText(R.string.schedule_List_Title_DL) + ")";
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "jobInfo.getJob_dttm_start():" + infoJob.getJob_dttm_start());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "jobInfo.getJob_dttm_end():" + infoJob.getJob_dttm_end());
            // Same-day jobs print the end time only. Example: start "yyyy-MM-dd 09:00" and end
            // "yyyy-MM-dd 17:30" give "yyyy-MM-dd 09:00 ~ 17:30"; different dates give both full
            // values. Non-all-day jobs, and all-day jobs whose schedule flag is neither Y nor N,
            // land here.
            if (infoJob.getJob_dttm_start().substring(0, 10).equalsIgnoreCase(infoJob.getJob_dttm_end().substring(0, 10))) {
                return infoJob.getJob_dttm_start() + " ~ " + infoJob.getJob_dttm_end().substring(11);
            } else {
                return infoJob.getJob_dttm_start() + " ~ " + infoJob.getJob_dttm_end();
            }
        }
    }

    /**
     * Only stores the flag; the list view reads it through isEnabled the next time it asks.
     */
    public void setItemEnable(boolean isItemEnable) {
        this.isItemEnable = isItemEnable;
    }
}
