/*
 * List adapter for scheduled jobs that keeps three lists. arraylist holds every job given at
 * construction, data_flter holds the last filter result, and data holds the rows shown. filter
 * rebuilds data from arraylist by space-separated keywords, marks which rows carry a group header,
 * sorts the result through ScheduleUtility and copies it into data_flter. Tapping a group header
 * flips the visibility of that group's jobs within data_flter and rebuilds data from it. Tapping a
 * job row opens its detail screen. getView draws each row's time span, status colour and badges
 * for unread, priority, unfinished forms, unsent trace notes and flow forms.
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

public class schedule_list_Adapter extends BaseAdapter {

	/**
	 * The full job list; every filter call starts again from it.
	 */
	private List<ItemJobsInfo> arraylist;
	/**
	 * The rows the ListView shows, read by getCount, getItem and getView. filter and group-header
	 * taps both replace its contents.
	 */
	private List<ItemJobsInfo> data = new ArrayList<ItemJobsInfo>();
	/**
	 * The last filter result; group-header taps rebuild data from it, so collapsing a group keeps
	 * the current filter.
	 */
	private List<ItemJobsInfo> data_flter = new ArrayList<ItemJobsInfo>();
	private Context context;
	/**
	 * Indexed by position%2 for alternating row backgrounds; both entries are the same colour.
	 */
	private int[] aryBackgroundImg = new int[] { R.color.White, R.color.White };
	private int[] aryPriorityImg = new int[] {R.drawable.important, R.drawable.msgnormal, R.drawable.msgnormal};
	private int[] aryIsSelectImg = new int[] { R.drawable.icon_checked,
			R.drawable.icon_uncheck };
	/**
	 * Index 0 is used for read jobs and 1 for unread; getView shows the icon only for unread jobs.
	 */
	private int[] aryIsReadImg = new int[] { R.drawable.letter, R.drawable.letter };
	private String nowDate;
	/**
	 * getView indexes this by job status code: U uses 0, P uses 2, F uses 3, C uses 4 and any
	 * other code uses 1.
	 */
	private int[] aryStatusColor = new int [] { R.color.CF7D05B, R.color.CF79263,
			R.color.C6FB3E0, R.color.C9ABC32, R.color.C999999 };
	
	private ItemJobsListShowData itemJobsListShowData;
	
	private boolean isShowPriority = false;
	private boolean isShowGroupUndoneMsg = false;
	
	/**
	 * Empties the given list and returns that same list, or returns a new empty list when given
	 * null.
	 */
	private List<ItemJobsInfo> clearJobData(List<ItemJobsInfo> data)
	{
		if (null == data)
		{
			return new ArrayList<ItemJobsInfo>();
		}
		data.clear();

		return data;
	}

	public schedule_list_Adapter(Context context,
			List<ItemJobsInfo> arraylist,String nowDate,ItemJobsListShowData itemJobsListShowData,
								 boolean isShowPriority, boolean isShowGroupUndoneMsg) {
		this.context = context;		
		
		// arraylist is still null here, so it gets a new list. All three fields hold their own
		// lists filled from the caller's, so clearing them never empties the caller's list. The
		// job objects themselves are shared, though, so flag changes show in the caller's items.
		this.arraylist = clearJobData(this.arraylist);
		this.arraylist.addAll(arraylist);

		this.data = clearJobData(this.data);
		this.data.addAll(arraylist);
		
		this.data_flter=clearJobData(this.data_flter);
		this.data_flter.addAll(arraylist);
		
		this.nowDate=nowDate;
		
		this.itemJobsListShowData = itemJobsListShowData;
		this.isShowPriority = isShowPriority;
		this.isShowGroupUndoneMsg = isShowGroupUndoneMsg;
	}
	
	public void filter(String filterText) {
		 
		this.data = clearJobData(this.data);		
					
		// Null or empty text becomes "", which takes the show-all branch below.
		filterText = !AppUtility.isEmptyString(filterText)? filterText.trim().toLowerCase():"";
		
		if(!AppUtility.isEmptyString(filterText)){
			
			// Every word must match. Double spaces yield empty words, which are skipped; "pump
			// acme" splits into "pump", "" and "acme".
			String filterArray[] = filterText.split(" ");
			
			String groupName = null;
			
			for (ItemJobsInfo job : arraylist) {
				
				// Ends true only if each non-empty word matched; the first miss sets it false and
				// stops checking words.
				boolean isFlterLength = false;
				
				for(int i = 0;i<filterArray.length;i++)
				{
					if(filterArray[i].equalsIgnoreCase(""))
					{
						continue;
					}
					
					// Extra information text from ScheduleUtility, treated as empty when
					// itemJobsListShowData is null or the call returns null.
					String expendInfo = null;
					if(null != this.itemJobsListShowData)
					{
						expendInfo = ScheduleUtility.getExpendInformation(context, itemJobsListShowData, job);
					}
					
					if(null == expendInfo)
					{
						expendInfo = "";
					}
																								
					// A word matches if it occurs in the lower-cased customer name, location,
					// content, process status description or extra information. The customer name
					// counts for the first word, and for later words whenever the earlier ones
					// matched. The search is case-insensitive because filterText was lower-cased.
					// Example: with "acme pump", "acme" found in the customer name and "pump" in
					// the content keeps the job.
					if ((i == 0 && job.getCust_name().toLowerCase().contains(filterArray[i])) 
						|| (job.getJob_location().toLowerCase().contains(filterArray[i]))
						|| (job.getJob_content().toLowerCase().contains(filterArray[i]))
						|| (job.getJob_proc_status_desc().toLowerCase().contains(filterArray[i]))
						|| (expendInfo.toLowerCase().contains(filterArray[i]))
						|| (isFlterLength && job.getCust_name().toLowerCase().contains(filterArray[i]))
						|| (job.getJob_location().toLowerCase().contains(filterArray[i]))
						|| (job.getJob_content().toLowerCase().contains(filterArray[i]))
						|| (job.getJob_proc_status_desc().toLowerCase().contains(filterArray[i]))
						|| (expendInfo.toLowerCase().contains(filterArray[i])))
					{
						isFlterLength = true;
					}
					else
					{
						isFlterLength = false;
						break;
					}										
				}
				
				// A matching job gets a group header if it is the first match or its group name
				// differs, ignoring case, from the previous match's. This gives one header per run
				// of same-group jobs in arraylist order.
				if(isFlterLength)
				{
					this.data.add(job);
					this.data.get(this.data.size()-1).setIsShowData(true);
					
					if(null == groupName)
					{
						this.data.get(this.data.size()-1).setIsShowGroup(true);
					}
					else
					{
						if(job.getGroupName().equalsIgnoreCase(groupName))
						{
							this.data.get(this.data.size()-1).setIsShowGroup(false);
						}
						else
						{
							this.data.get(this.data.size()-1).setIsShowGroup(true);
						}
					}			
					
					groupName = job.getGroupName();
				}				
			}
			
			// Sorting happens after the header flags are set from arraylist order.
			this.data = ScheduleUtility.sortMsgListData(context, this.data);
		}
		else{
			
			String groupName = null;
			
			// With no filter, every job is shown and its flags are set in place, using the same
			// header rule as above.
			for (ItemJobsInfo job : arraylist) {
				
				job.setIsShowData(true);
										
				if(null == groupName)
				{
					job.setIsShowGroup(true);
				}
				else
				{
					if(job.getGroupName().equalsIgnoreCase(groupName))
					{
						job.setIsShowGroup(false);
					}
					else
					{
						job.setIsShowGroup(true);
					}
				}
				
				groupName = job.getGroupName();										
			}	
			
			this.data.addAll(arraylist);
			this.data = ScheduleUtility.sortMsgListData(context,this.data);
		}
		
		// The new result becomes the base for later group-header taps. notifyDataSetInvalidated
		// makes the ListView rebuild its rows.
		this.data_flter = clearJobData(this.data_flter);
		this.data_flter.addAll(data);
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		if (data != null) {
			synchronized (this.data) {
				return this.data.size();
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns false for an empty list, and true only when every shown row is selected. It also
	 * returns true when data is null.
	 */
	public boolean getIsSelectAll()
	{
		
		if (data != null) {
			if (data.size() <= 0) {
				return false;
			}

			boolean isSelectAll = true;
			
			for(int i=0;i<data.size();i++)
			{
				if(!data.get(i).getIsSelected())
				{
					isSelectAll = false;
				}					
			}
			
			return isSelectAll;
		}
		
		return true;

	}

	@Override
	public Object getItem(int position) {
		if (data != null) {
			synchronized (this.data) {
				return this.data.get(position);
			}
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Only rows currently in data are checked, in display order.
	 */
	public List<ItemJobsInfo> getSelected()
	{
		List<ItemJobsInfo> result = new ArrayList<ItemJobsInfo>();
		
		if (data != null) {
			for (int i=0;i<data.size();i++) {
				
				if(data.get(i).getIsSelected())
				{
					result.add(data.get(i));
				}				
			}
		} 
		
		return result;
	}
	
	/**
	 * Sets the flag only on rows in data; jobs filtered out keep their previous selection.
	 */
	public void setSelectAll(boolean isSelectAll)
	{
		if (data != null) {
			for (int i=0;i<data.size();i++) {
				
				data.get(i).setIsSelected(isSelectAll);			
			}
			
			notifyDataSetChanged();
		} 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// Rows are recycled, so every visibility and text below is set again on each call.
		if (null == rowView) {
			// Get a new instance of the row layout view
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.schedule_list_item, parent, false);
		}

		//Group header
        LinearLayout llListItem = (LinearLayout) rowView.findViewById(R.id.schedule_list_item_llListItem);
        LinearLayout llListItemGroup = (LinearLayout) rowView.findViewById(R.id.schedule_list_item_llListItemGroup);

		ImageView ivTag = (ImageView)rowView.findViewById(R.id.schedule_list_item_ivTag);
		TextView tvListItemGroupTitle = (TextView) rowView.findViewById(R.id.schedule_list_item_tvListItemGroupTitle);
		TextView tvListItemGroupUndoneMsg = (TextView) rowView.findViewById(R.id.schedule_list_item_tvListItemGroupUndoneMsg);

		//Data
        LinearLayout llListItemData = (LinearLayout) rowView.findViewById(R.id.schedule_list_item_llListItemData);

        TextView tvTime = (TextView) rowView.findViewById(R.id.schedule_list_item_tvTime);
		LinearLayout llStatus = (LinearLayout) rowView.findViewById(R.id.schedule_list_item_llStatus);
		TextView tvCustName = (TextView) rowView.findViewById(R.id.schedule_list_item_tvCustName);
		TextView tvJobLocation = (TextView) rowView.findViewById(R.id.schedule_list_item_tvJobLocation);
		TextView tvJobContent = (TextView) rowView.findViewById(R.id.schedule_list_item_tvJobContent);

		TextView tvProcStatus = (TextView) rowView.findViewById(R.id.schedule_list_item_tvProcStatus);

		ImageView ivJobStatus = (ImageView)rowView.findViewById(R.id.schedule_list_item_ivJobStatus);
		ImageView ivUpload = (ImageView)rowView.findViewById(R.id.schedule_list_item_ivUpload);
		ImageView ivReport = (ImageView)rowView.findViewById(R.id.schedule_list_item_ivReport);
		ImageView ivFlow = (ImageView)rowView.findViewById(R.id.schedule_list_item_ivFlow);

        ImageView ivPriority = (ImageView)rowView.findViewById(R.id.schedule_list_item_ivPriority);

		TextView tvExtendInfos = (TextView) rowView.findViewById(R.id.schedule_list_item_tvExtendInfos);

		if(isShowGroupUndoneMsg)
		{
            tvListItemGroupUndoneMsg.setVisibility(View.VISIBLE);
		}
		else
		{
            tvListItemGroupUndoneMsg.setVisibility(View.INVISIBLE);
		}

		ItemJobsInfo item = (ItemJobsInfo) getItem(position);
		if (Objects.nonNull(item)) {
			
			// position%2 alternates between 0 and 1 to pick the background.
			llListItem.setBackgroundResource(this.aryBackgroundImg[position%2]);
			
			// Both click listeners read the job back from these tags.
			llListItemData.setTag(item);
			llListItemGroup.setTag(item);

			// The time column has three lines, start, "|" and end. substring(5,10) takes
			// characters 5 to 9 of the date-time text and substring(11) everything after character
			// 10; in a "yyyy-MM-dd HH:mm" layout these are month-day and time. All-day jobs show a
			// label and the end date, or the deadline date when the job is unscheduled.
			if (item.getIs_all_day_job().equalsIgnoreCase("Y") && item.getHas_schedule().equalsIgnoreCase("Y"))
			{
				tvTime.setText(context.getText(R.string.schedule_List_Title_All) 
						+ "\n" + "|" + "\n" + item.getJob_dttm_end().substring(5,10));
			}
			else if (item.getIs_all_day_job().equalsIgnoreCase("Y") && item.getHas_schedule().equalsIgnoreCase("N"))
			{
				tvTime.setText(context.getText(R.string.schedule_List_Title_DL)
						+ "\n" + "|" + "\n" + item.getJob_deadline().substring(5,10));
			}
			else
			{
				// The first 10 characters are taken as the date. A job within one day shows its
				// start and end times. A multi-day job is clipped to nowDate: starting that day
				// gives start to 23:59, ending that day gives 00:00 to end, and any other day
				// gives 00:00 to 23:59. Example: a job from 22:00 running into the next day shows
				// "22:00 | 23:59" on its first day.
				String dateS = item.getJob_dttm_start().substring(0,10);
				String dateE = item.getJob_dttm_end().substring(0,10);
				
				if(dateS.equalsIgnoreCase(dateE))
				{
					tvTime.setText(item.getJob_dttm_start().substring(11)
							+ "\n" + "|" + "\n" + item.getJob_dttm_end().substring(11));
				}
				else
				{
					if(dateS.equalsIgnoreCase(nowDate))
					{
						tvTime.setText(item.getJob_dttm_start().substring(11)
								+ "\n" + "|" +"\n" +"23:59");
					}
					else if(dateE.equalsIgnoreCase(nowDate))
					{
						tvTime.setText("00:00" 
								+ "\n" + "|" + "\n" + item.getJob_dttm_end().substring(11) );
					}
					else
					{
						tvTime.setText("00:00"
								+ "\n" +"|" +"\n" +"23:59");
					}
				}
				
			}
			tvCustName.setText(item.getCust_name());
			tvJobLocation.setText(item.getJob_location());
			tvJobContent.setText(item.getJob_content());
				
			if(item.getJob_proc_status_desc().equalsIgnoreCase(""))
			{
				tvProcStatus.setVisibility(View.GONE);
				tvProcStatus.setText("");
			}else{
				tvProcStatus.setVisibility(View.VISIBLE);
				tvProcStatus.setText("(" + item.getJob_proc_status_desc() + ")");
			}				
			
			// Hidden by default. It is shown when the job has forms and any form code in job_forms
			// is unfinished, and the loop stops at the first such code. An entry that throws
			// JSONException is skipped.
			ivReport.setVisibility(View.GONE);
			if(AppUtility.baseDBHelper.hasJobForms(item.getJob_sn()))
			{
				if(null != item.getJob_forms())
				{
					for(int i=0;i<item.getJob_forms().length();i++)
					{
						
						String form_code;
						try {
							form_code = item.getJob_forms().getString(i);
							
							if(!AppUtility.baseDBHelper.isFormFinished(item.getJob_sn(), form_code))
							{
								ivReport.setVisibility(View.VISIBLE);
								break;
							}
							else
							{
								ivReport.setVisibility(View.GONE);
							}
						} catch (JSONException e) {

						}
					}
				}
			}
			
			// The unread icon appears only when neither app_is_read nor has_read is "Y".
			if (item.getApp_is_read().equalsIgnoreCase("Y"))
			{
				ivJobStatus.setImageResource(aryIsReadImg[0]);
				ivJobStatus.setVisibility(View.GONE);
			} 
			else
			{
				if(item.getHas_read().equalsIgnoreCase("Y"))
				{
					ivJobStatus.setImageResource(aryIsReadImg[0]);
					ivJobStatus.setVisibility(View.GONE);
				}
				else
				{
					ivJobStatus.setImageResource(aryIsReadImg[1]);
					ivJobStatus.setVisibility(View.VISIBLE);
				}				
			}

            // Priority 2 shows the top icon, 1 shows high and -1 shows low. Any other value, or
            // isShowPriority false, hides the icon.
            if (isShowPriority) {
                if (item.getPriority()==2){
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.top_priority);
                }else if(item.getPriority()==1){
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.high_priority);
                }else if(item.getPriority()==-1){
                    ivPriority.setVisibility(View.VISIBLE);
                    ivPriority.setImageResource(R.drawable.low_priority);
                } else {
                    ivPriority.setVisibility(View.GONE);
                }
            } else {
                ivPriority.setVisibility(View.GONE);
            }
			
			// The upload icon marks jobs that still have unsent trace notes.
			if(AppUtility.baseDBHelper.countUnsentTraceNotes(item.getJob_sn()) > 0)
			{
				ivUpload.setVisibility(View.VISIBLE);
			}
			else
			{
				ivUpload.setVisibility(View.GONE);
			}		
			
			ivFlow.setVisibility(View.GONE);
			// FormSendAll shows the flow icon disabled and NoSendAll shows it enabled; any other
			// value leaves it hidden.
			ScheduleUtility.emFlowFormProcStatus emFlowFormAllSend = ScheduleUtility.isFlowFormAllSend(item);
			
			switch (emFlowFormAllSend)
			{	
				case FormSendAll:
					ivFlow.setEnabled(false);
					ivFlow.setVisibility(View.VISIBLE);
					break;
				case NoSendAll:
					ivFlow.setEnabled(true);
					ivFlow.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			
			// Cleared first so a recycled row drops the previous job's text.
			tvExtendInfos.setText("");
			tvExtendInfos.setVisibility(View.GONE);
			
			if(null != this.itemJobsListShowData)
			{
				String expendInformation = ScheduleUtility.getExpendInformation(context, this.itemJobsListShowData, item);
				
				if(null != expendInformation && !expendInformation.isEmpty())
				{
					tvExtendInfos.setVisibility(View.VISIBLE);
					tvExtendInfos.setText(expendInformation);	
				}
			}
			
			// Status color by job status code
			if (item.getJob_status_code().equalsIgnoreCase("C")) {
				llStatus.setBackgroundResource(
						this.aryStatusColor[4]);
			} else if (item.getJob_status_code().equalsIgnoreCase("F")) {
				llStatus.setBackgroundResource(
						this.aryStatusColor[3]);
			}else if(item.getJob_status_code().equalsIgnoreCase("P")) {
				llStatus.setBackgroundResource(
						this.aryStatusColor[2]);
			} else if(item.getJob_status_code().equalsIgnoreCase("U")) {
				llStatus.setBackgroundResource(
						this.aryStatusColor[0]);
			} else{
				llStatus.setBackgroundResource(
						this.aryStatusColor[1]);
			}	
						
			// Header rows show the group name and undone message, with tree_2 when the group's
			// data is shown and tree_1 when it is collapsed.
			if(item.getIsShowGroup())
			{
				llListItemGroup.setVisibility(View.VISIBLE);
				tvListItemGroupTitle.setText(item.getGroupName());	
				
				if(item.getIsShowData())
				{
					ivTag.setImageResource(R.drawable.tree_2);
				}
				else
				{
					ivTag.setImageResource(R.drawable.tree_1);
				}
                tvListItemGroupUndoneMsg.setText(item.getGroupUndoneMsg());
			}
			else
			{
				llListItemGroup.setVisibility(View.GONE);
			}
			
			// Collapsed jobs hide this layout, so only a header, if any, stays visible.
			if(item.getIsShowData())
			{
                llListItem.setVisibility(View.VISIBLE);
			}
			else
			{
                llListItem.setVisibility(View.GONE);
			}			
		}

        // Both listeners are set again on each call, replacing those of the recycled row.
        llListItemGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemJobsInfo itemJobInfo =  (ItemJobsInfo) v.getTag();

                if (itemJobInfo != null) {
                    // Flips isShowData for every job in data_flter whose group name matches the
                    // tapped one, ignoring case. It then refills data with jobs that are visible
                    // or carry a header. Example: collapsing a group of three jobs keeps only the
                    // first job, the one with the header, with its body hidden.
                    data = clearJobData(data);

                    for(ItemJobsInfo j:data_flter)
                    {
                        if(j.getGroupName().equalsIgnoreCase(itemJobInfo.getGroupName()))
                        {
                            j.setIsShowData(!j.getIsShowData());
                        }

                        if(j.getIsShowData() || j.getIsShowGroup())
                        {
                            data.add(j);
                        }
                    }

                    notifyDataSetInvalidated();
                }
            }
        });

        llListItemData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ItemJobsInfo itemJobInfo = (ItemJobsInfo) v.getTag();

                if (itemJobInfo != null) {

                    // Opens schedule_detail with the job's sn under "BUNDLE_JOBSN". context is
                    // cast to Activity, so the adapter must be built with an Activity, which then
                    // receives request code 130 in its onActivityResult. FLAG_ACTIVITY_CLEAR_TOP
                    // clears any activities above an existing detail screen in the task.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("BUNDLE_JOBSN", itemJobInfo.getJob_sn());

                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(context, schedule_detail.class);

                    ((Activity) context).startActivityForResult(intent, 130);
                }
            }
        });

		return rowView;
	}
}
