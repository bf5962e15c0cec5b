/*
 * Binds the patrol points of one job to list rows and offers a status-report button on each row.
 * The job-level values given to the constructor stay fixed for the adapter's life. Through
 * canStatusReport they decide, the same for every row, whether the button shows. Each ItemJobPiLoc
 * alone decides its row's name, description, reply and status lines. setData swaps in a copy of a
 * new list and redraws. Rows are recycled through ViewHolder, so every view's text, visibility and
 * listener is set again on each bind.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the patrol route points shown by SchedulePiLocStatus: the point's name and description,
 * who handled it and when, and a status-report button that hands the point back through
 * ItemClickListener.
 */
public class SchedulePicLocStatusAdapter extends BaseAdapter {
    private static final String TAG = SchedulePicLocStatusAdapter.class.getSimpleName();

    public interface ItemClickListener {
        void onStatusReportClick(ItemJobPiLoc jobPiLoc);
    }

    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Always a private copy, so later changes to the caller's list show only after setData.
     */
    private List<ItemJobPiLoc> data = new ArrayList<>();
    private final String piFormId;
    private final String jobSn;
    private final String jobStatusCode;
    private final String jobCanReportback;
    private final String piJobCanReportback;
    private final boolean enableStatusReportEntry;
    private final ItemClickListener itemClickListener;

    public SchedulePicLocStatusAdapter(Context context, List<ItemJobPiLoc> data, String piFormId, String jobSn,
                                       String jobStatusCode, String jobCanReportback, String piJobCanReportback,
                                       boolean enableStatusReportEntry, ItemClickListener itemClickListener) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.piFormId = piFormId;
        this.jobSn = jobSn;
        this.jobStatusCode = jobStatusCode;
        this.jobCanReportback = jobCanReportback;
        this.piJobCanReportback = piJobCanReportback;
        this.enableStatusReportEntry = enableStatusReportEntry;
        this.itemClickListener = itemClickListener;
        setList(data);
    }

    public void setData(List<ItemJobPiLoc> data) {
        setList(data);
        notifyDataSetChanged();
    }

    private void setList(List<ItemJobPiLoc> data) {
        // A null list leaves the adapter empty, with getCount returning 0.
        this.data = new ArrayList<>();
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * A status report can be made when the screen allows it, the user may report on this job, the
     * job is not finished and the patrol quota is not used up ("N").
     */
    private boolean canStatusReport() {
        // Example: jobCanReportback "y", an unfinished status and piJobCanReportback null gives
        // true, since only "N" blocks; a null jobCanReportback gives false, since it must be "Y".
        // Both tests ignore case.
        return enableStatusReportEntry
                && AppUtility.isStringEqualsIgnoreCase(jobCanReportback, "Y")
                && !ItemJobsInfo.isFinishJob(jobStatusCode)
                && !AppUtility.isStringEqualsIgnoreCase(piJobCanReportback, "N");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it is not stable across setData.
        return position;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvDesc;
        TextView tvReply;
        TextView tvStatus;
        Button btnStatusReport;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_pi_loc_status_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.schedule_pi_loc_status_item_tvName);
            holder.tvDesc = convertView.findViewById(R.id.schedule_pi_loc_status_item_tvDesc);
            holder.tvReply = convertView.findViewById(R.id.schedule_pi_loc_status_item_tvReply);
            holder.tvStatus = convertView.findViewById(R.id.schedule_pi_loc_status_item_tvStatus);
            holder.btnStatusReport = convertView.findViewById(R.id.schedule_pi_loc_status_item_btnStatusReport);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemJobPiLoc item = data.get(position);
        holder.tvName.setText(item.getPi_loc_name());
        // Each branch sets visibility both ways because a recycled row may still show the previous
        // point's state.
        if (AppUtility.isEmptyString(item.getPi_loc_desc())) {
            holder.tvDesc.setVisibility(View.GONE);
        } else {
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(item.getPi_loc_desc());
        }

        // Who handled the point: the reply time is empty when only a status report was made.
        if (ScheduleUtility.isPiLocHandled(item)) {
            // With an empty name, trim drops the leading space: an empty name with time "10:00"
            // gives "10:00".
            String reply = AppUtility.isEmptyString(item.getPi_loc_reply_user_name()) ? "" : item.getPi_loc_reply_user_name();
            if (!AppUtility.isEmptyString(item.getPi_loc_reply_dttm())) {
                reply += " " + item.getPi_loc_reply_dttm();
            }
            holder.tvReply.setText(reply.trim());
            holder.tvReply.setVisibility(View.VISIBLE);
        } else {
            holder.tvReply.setVisibility(View.GONE);
        }

        String status = "";
        if (ScheduleUtility.isPiLocStatusReported(item)) {
            status = mContext.getResources().getString(R.string.pi_status_report);
            if (!AppUtility.isEmptyString(item.getApp_status_report_desc())) {
                status += ": " + item.getApp_status_report_desc();
            }
        }
        if (item.getApp_is_sending()) {
            // The newline is added only when the status report text is already there.
            status = status.length() > 0 ? status + "\n" : status;
            status += mContext.getResources().getString(R.string.schedule_Detail_errmsg_pi_note_is_sending);
        }
        holder.tvStatus.setText(status);
        // Hidden when neither a status report nor a pending send gave any text.
        holder.tvStatus.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);

        if (canStatusReport()) {
            holder.btnStatusReport.setVisibility(View.VISIBLE);
            // A new listener on each bind captures this row's item, so a recycled button never
            // reports the point it showed before.
            holder.btnStatusReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onStatusReportClick(item);
                    }
                }
            });
        } else {
            holder.btnStatusReport.setVisibility(View.GONE);
            // Clearing the listener keeps a hidden recycled button from still holding an older
            // row's point.
            holder.btnStatusReport.setOnClickListener(null);
        }
        return convertView;
    }
}
