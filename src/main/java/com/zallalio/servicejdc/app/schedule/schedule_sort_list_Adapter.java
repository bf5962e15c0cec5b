/*
 * Renders each job of one day as a schedule list row and holds the drag-mode state for the sort
 * screen. The constructor copies the given jobs into its own list, which getCount and getItem read
 * under that list's monitor. update reorders that list and marks the moved row, setMoveList shows
 * or hides move handles, and the selection helpers read or set each job's selected flag. getView
 * formats the time span against the shown day and queries the database per row for local
 * existence, unfinished forms and unsent notes. Tapping a row opens the job detail screen for a
 * result, but only while moving is off.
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
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class schedule_sort_list_Adapter extends BaseAdapter {
    /**
     * True while rows can be dragged. It shows each row's move handle and stops a tap from opening
     * the detail screen.
     */
    boolean isMoveable = false;
    /**
     * Position of the row last moved by update, which getView highlights. -1 means no highlight,
     * and clearMovePos restores it.
     */
    int intMovePos = -1;
    private List<ItemJobsInfo> data;
    public static final int FOCUS_MOVE_ITEM_COLOR = R.color.CA6E5FA;

    public schedule_sort_list_Adapter(Context context,
                                      List<ItemJobsInfo> list,
                                      String now_date,
                                      ItemJobsListShowData itemJobsListShowData,
                                      boolean isShowPriority) {

        // Jobs are shared, so flag changes on a job show in both lists. Adding, removing or
        // reordering in the caller's list does not change this one.
        this.data = new ArrayList<>();
        this.context = context;
        this.data.clear();
        this.data.addAll(list);

        this.nowDate = now_date;
        this.itemJobsListShowData = itemJobsListShowData;
        this.isShowPriority = isShowPriority;
    }

    private Context context;
    /**
     * Indexed by position % 2, so even and odd rows take alternate entries. Both entries are the
     * same colour.
     */
    private int[] aryBackgroundImg = {
            R.color.White,
            R.color.White
    };

    private int[] aryPriorityImg = {
            R.drawable.important,
            R.drawable.msgnormal,
            R.drawable.msgnormal
    };

    private int[] aryIsSelectImg = {
            R.drawable.icon_checked,
            R.drawable.icon_uncheck
    };

    /**
     * Index 0 is used for read jobs and index 1 for unread ones. getView hides the icon in the
     * read case.
     */
    private int[] aryIsReadImg = {
            R.drawable.letter,
            R.drawable.letter
    };

    /**
     * Indexed by getView's status mapping: U to 0, any unrecognised code to 1, P to 2, F to 3 and
     * C to 4.
     */
    private int[] aryStatusColor = {
            R.color.CF7D05B,    // 未讀
            R.color.CF79263,    // 待辦
            R.color.C6FB3E0,    // 處理中
            R.color.C9ABC32,    // 已結案
            R.color.C999999     // 已取消
    };

    private ItemJobsListShowData itemJobsListShowData;
    private boolean isShowPriority = false;
    /**
     * The shown day. It is compared with the first ten characters of start and end timestamps, so
     * it must use the same form for multi-day jobs to be clipped.
     */
    private String nowDate;

    public List<ItemJobsInfo> getListData() {
        // Returns the adapter's own copy, not the list given to the constructor.
        return this.data;
    }

    @Override
    public int getCount() {
        int iReturn;

        synchronized (data) {
            iReturn = data.size();
        }

        return iReturn;
    }

    @Override
    public Object getItem(int position) {
        Object objectReturn;

        synchronized (data) {
            objectReturn = data.get(position);
        }

        return objectReturn;
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids follow rows rather than jobs when the order
        // changes.
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ItemJobsInfo item;
        LinearLayout llListItem;
        LinearLayout llListItemGroup;
        ImageView ivTag;
        TextView tvListItemGroupTitle;
        LinearLayout llListItemData;
        TextView tvTime;
        LinearLayout llStatus;
        TextView tvCustName;
        TextView tvJobLocation;
        TextView tvJobContent;
        TextView tvProcStatus;
        ImageView ivIsRead;
        ImageView ivUpload;
        ImageView ivReport;
        ImageView ivMoveList;
        ImageView ivFlow;
        ImageView ivPriority;

        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.schedule_list_item, parent, false);
        } else {
            view = convertView;
        }

        llListItem = view.findViewById(R.id.schedule_list_item_llListItem);
        llListItemGroup = view.findViewById(R.id.schedule_list_item_llListItemGroup);
        ivTag = view.findViewById(R.id.schedule_list_item_ivTag);
        tvListItemGroupTitle = view.findViewById(R.id.schedule_list_item_tvListItemGroupTitle);
        llListItemData = view.findViewById(R.id.schedule_list_item_llListItemData);
        tvTime = view.findViewById(R.id.schedule_list_item_tvTime);
        llStatus = view.findViewById(R.id.schedule_list_item_llStatus);
        tvCustName = view.findViewById(R.id.schedule_list_item_tvCustName);
        tvJobLocation = view.findViewById(R.id.schedule_list_item_tvJobLocation);
        tvJobContent = view.findViewById(R.id.schedule_list_item_tvJobContent);
        tvProcStatus = view.findViewById(R.id.schedule_list_item_tvProcStatus);
        ivIsRead = view.findViewById(R.id.schedule_list_item_ivJobStatus);
        ivUpload = view.findViewById(R.id.schedule_list_item_ivUpload);
        ivReport = view.findViewById(R.id.schedule_list_item_ivReport);
        ivMoveList = view.findViewById(R.id.schedule_list_item_ivMoveList);
        ivFlow = view.findViewById(R.id.schedule_list_item_ivFlow);
        ivPriority = view.findViewById(R.id.schedule_list_item_ivPriority);

        // extend show information
        TextView tvExtendInfos = view.findViewById(R.id.schedule_list_item_tvExtendInfos);

        // Read through getItem, so the access happens under data's monitor.
        item = (ItemJobsInfo)getItem(position);

        if (Objects.nonNull(item)) {
            // 設定是否可以移動列表資訊可被看見
            if(isMoveable) {
                ivMoveList.setVisibility(View.VISIBLE);
            } else {
                ivMoveList.setVisibility(View.GONE);
            }

            // 若是選到可移動的 -> 設定為選擇項目的顏色，反之則是原先判斷的顏色
            if(intMovePos == position) {
                llListItem.setBackgroundResource(FOCUS_MOVE_ITEM_COLOR);
            } else {
                llListItem.setBackgroundResource(aryBackgroundImg[position % 2]);
            }

            llListItemData.setTag(item);
            llListItemGroup.setTag(item);

            // An all-day job with a schedule shows the all-day label over characters 5 to 9 of the
            // end timestamp.
            if (item.getIs_all_day_job().equalsIgnoreCase("Y") && item.getHas_schedule().equalsIgnoreCase("Y")){
                tvTime.setText(context.getText(R.string.schedule_List_Title_All) + "\n" + "|" + "\n" + item.getJob_dttm_end().substring(5,10));
            }else if (item.getIs_all_day_job().equalsIgnoreCase("Y") && item.getHas_schedule().equalsIgnoreCase("N")){
                tvTime.setText(context.getText(R.string.schedule_List_Title_DL) + "\n" + "|" + "\n" + item.getJob_deadline().substring(5,10));
            }else {

                // Otherwise the first ten characters of each timestamp are compared as the day
                // part, and the text from index 11 onward is shown as the time.
                String sStartDate = item.getJob_dttm_start().substring(0,10);
                String sEndDate = item.getJob_dttm_end().substring(0,10);

                //開始和結束同一天
                if(sStartDate.equalsIgnoreCase(sEndDate)){
                    tvTime.setText(item.getJob_dttm_start().substring(11) + "\n" + "|" + "\n" + item.getJob_dttm_end().substring(11));
                }else{
                    //不同天
                    if(sStartDate.equalsIgnoreCase(nowDate)) {
                        tvTime.setText(item.getJob_dttm_start().substring(11) + "\n" + "|" + "\n" + "23:59");
                    }else if(sEndDate.equalsIgnoreCase(nowDate)){
                        tvTime.setText("00:00" + "\n" + "|" + "\n" + item.getJob_dttm_end().substring(11));
                    }else{
                        //給00:00~23:59
                        tvTime.setText("00:00" + "\n" + "|" + "\n" + "23:59");
                    }
                }
            }

            tvCustName.setText(item.getCust_name());
            tvJobLocation.setText(item.getJob_location());
            tvJobContent.setText(item.getJob_content());

            //塞入job_proc_status_desc
            String sTempProcStatusDesc = "";
            // An empty description hides the status text, and any other description is shown in
            // parentheses.
            if(item.getJob_proc_status_desc().equalsIgnoreCase("")){
                tvProcStatus.setVisibility(View.GONE);
            }else{
                tvProcStatus.setVisibility(View.VISIBLE);
                sTempProcStatusDesc = "(" + item.getJob_proc_status_desc() + ")";
            }
            tvProcStatus.setText(sTempProcStatusDesc);

            // Reset to GONE first because the row may be recycled. It becomes visible only when
            // some attached form is unfinished.
            ivReport.setVisibility(View.GONE);
            // Forms are checked only for jobs stored locally. The first unfinished form name shows
            // the icon and stops the loop, and an entry that cannot be read as a string is passed
            // over.
            if (AppUtility.baseDBHelper.isJobExist(item.getJob_sn())) {
                if (item.getJob_forms() != null) {
                    for (int iReport = 0; iReport < item.getJob_forms().length(); iReport++) {
                        try {
                            // 若該表單還沒簽
                            if (!AppUtility.baseDBHelper.isFormFinished(item.getJob_sn(), item.getJob_forms().getString(iReport))) {
                                ivReport.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                ivReport.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            // Hidden first. NoSendAll shows the icon enabled, FormSendAll shows it disabled, and
            // any other status leaves it hidden.
            ivFlow.setVisibility(View.GONE);
            // ** 若有填單資訊，根據 浮水印 圖示顯示有無填單狀態
            ScheduleUtility.emFlowFormProcStatus emFlowFormProc = ScheduleUtility.isFlowFormAllSend(item);
            switch (emFlowFormProc) {
                case NoSendAll:
                    ivFlow.setEnabled(true);
                    ivFlow.setVisibility(View.VISIBLE);
                    break;
                case FormSendAll:
                    ivFlow.setEnabled(false);
                    ivFlow.setVisibility(View.VISIBLE);
                    break;
            }

            // Cleared first and shown only when the display options produce non-empty text.
            tvExtendInfos.setText("");
            tvExtendInfos.setVisibility(View.GONE);
            if (itemJobsListShowData != null) {
                String strExtendInfos = ScheduleUtility.getExpendInformation(context, itemJobsListShowData, item);
                if ((strExtendInfos != null) && !strExtendInfos.isEmpty()) {
                    tvExtendInfos.setVisibility(View.VISIBLE);
                    tvExtendInfos.setText(strExtendInfos);
                }
            }

            // The unread letter shows only when neither app_is_read nor has_read is Y. Either flag
            // alone marks the job as read.
            if (item.getApp_is_read().equalsIgnoreCase("Y")) {
                ivIsRead.setImageResource(aryIsReadImg[0]);
                ivIsRead.setVisibility(View.GONE);
            }else{
                // has_read=Y 表示已讀
                if(item.getHas_read().equalsIgnoreCase("Y")){
                    ivIsRead.setImageResource(aryIsReadImg[0]);
                    ivIsRead.setVisibility(View.GONE);
                }else {
                    ivIsRead.setImageResource(aryIsReadImg[1]);
                    ivIsRead.setVisibility(View.VISIBLE);
                }
            }

            // Priority values 2, 1 and -1 map to the top, high and low icons. Any other value, or
            // a user without the permission, hides the icon.
            if (isShowPriority) {
                if (item.getPriority() == 2) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.top_priority);
                } else if (item.getPriority() == 1) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.high_priority);
                } else if (item.getPriority() == -1) {
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.low_priority);
                } else {
                    ivPriority.setVisibility(View.GONE);
                }
            } else {
                ivPriority.setVisibility(View.GONE);
            }

            // 顯示有無離線的點檢資料
            if (AppUtility.baseDBHelper.countUnsentTraceNotes(item.getJob_sn()) > 0) {
                ivUpload.setVisibility(View.VISIBLE);
            } else {
                ivUpload.setVisibility(View.GONE);
            }

            // 工作狀態設定
            if (item.getJob_status_code().equalsIgnoreCase("C")) {    // 取消
                llStatus.setBackgroundResource(aryStatusColor[4]);
            } else if (item.getJob_status_code().equalsIgnoreCase("F")) {    // 結案
                llStatus.setBackgroundResource(aryStatusColor[3]);
            } else if (item.getJob_status_code().equalsIgnoreCase("P")) {    // 處理中
                llStatus.setBackgroundResource(aryStatusColor[2]);
            } else if (item.getJob_status_code().equalsIgnoreCase("U")) {    // 未讀
                llStatus.setBackgroundResource(aryStatusColor[0]);
            } else {    // 待辦
                llStatus.setBackgroundResource(aryStatusColor[1]);
            }

            // The group header is always hidden here, so each row shows only its job data.
            llListItemGroup.setVisibility(View.GONE);
            llListItem.setVisibility(View.VISIBLE);
        }

        // The listener reads the job from the view's tag set above, not from position, so it
        // follows whichever job the recycled row now shows.
        llListItemData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isMoveable) {
                    ItemJobsInfo itemJobsInfo = (ItemJobsInfo) view.getTag();

                    if (itemJobsInfo != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(context, schedule_detail.class);

                        ((Activity)context).startActivityForResult(intent, 130);
                    }
                }
            }
        });


        return view;
    }


    // 判斷勾選哪幾個項目
    public List<ItemJobsInfo> getSelected() {
        // Collects jobs whose selected flag is set, in list order. The result is empty when none
        // are selected.
        List<ItemJobsInfo> selection = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsSelected()) {
                selection.add(data.get(i));
            }
        }

        return selection;
    }

    public boolean getIsSelectAll() {
        boolean blnReturn;

        // True only when the list is non-empty and every job is selected, so an empty list gives
        // false.
        if (data.size() > 0) {
            blnReturn = true;

            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).getIsSelected()) {
                    blnReturn = false;
                }
            }

        } else {
            blnReturn = false;
        }

        return blnReturn;
    }

    public void setSelectAll(boolean isSelect) {
        // Sets the flag on every job, then redraws so the rows reflect it.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setIsSelected(isSelect);
        }

        notifyDataSetChanged();
    }

    //--拖曳後更新資料陣列---
    public void update(int from, int to) {
        // 移動指令
        ItemJobsInfo item = this.data.get(from);
        // Removing first shifts later items left, so to is an index in the shortened list. With A,
        // B, C, D, update(1,3) removes B to get A, C, D, then inserts at 3 to give A, C, D, B.
        this.data.remove(from);
        this.data.add(to, item);
        // The moved row stays highlighted until clearMovePos.
        this.intMovePos = to;
        notifyDataSetChanged();
    }

    //--設定是否可移動
    public void setMoveList(boolean isMove) {
        isMoveable = isMove;
        // Redraws so every visible row shows or hides its handle and follows the new tap rule.
        notifyDataSetChanged();
    }

    public void clearMovePos(){
        // -1 never equals a position, so no row keeps the highlight.
        intMovePos = -1;
        notifyDataSetChanged();
    }
}
