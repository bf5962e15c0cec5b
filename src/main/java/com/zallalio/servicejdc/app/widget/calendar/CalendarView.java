/*
 * Connects a calendar grid and its toolbar buttons, looked up in the hosting Activity's layout, to
 * a CalendarAdapter and to a CalendarListener. The constructor runs init, which finds the views,
 * attaches the listeners, creates the gesture detector and adapter, and sets the today icon.
 * Touches on the grid go to a GestureDetector whose fling handler switches between month and week
 * mode or pages through months. setCallback supplies the listener that the button, item and expand
 * handlers notify, and passes it on to the adapter. The expanded flag records the current mode and
 * drives the bar icon.
 */
package com.zallalio.servicejdc.app.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

public class CalendarView implements GestureDetector.OnGestureListener {
	private String					tag					= CalendarView.class
																.getSimpleName();
	private Context					context;
	private GestureDetector			gestureDetector		= null;
	private CalendarAdapter			adapter				= null;
	private GridView				gridView			= null;
	private RelativeLayout			manageButton		= null;
	private RelativeLayout			schSearchButton		= null;
	private RelativeLayout			todayButton			= null;
	private TextView				todayText			= null;
	private ImageView				todayIcon			= null;
	private RelativeLayout			sortButton			= null;
	private TextView				sortText			= null;
	private ImageView				sortIcon			= null;
	private TextView				monthText			= null;
	private LinearLayout			barLayout			= null;
	private ImageView				barIcon				= null;
	private CalendarAdapter.CalendarListener callback;
	/**
	 * True for month mode and false for week mode; the bar click and vertical flings change it
	 * through setExpanded.
	 */
	private boolean					expanded			= true;

	public CalendarView(Context context) {
		this.context = context;
		init();
	}
	
	/**
	 * The handlers read gestureDetector, adapter and callback only when an event fires, so they
	 * can be attached before init creates the detector and adapter.
	 */
	private void bindClickListeners() {
		schSearchButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "btnSchSearch");
				callback.onClickSchSearch(getSelectedDayInfo());
			}
		});	
		//今日
		todayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "btn_today=setToday");
				selectToday();
				callback.onSelectItemClick();
			}
		});
		sortButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "btn_sort");
				callback.onClickSortButton(getSelectedDayInfo());
			}
		});
		manageButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "btn_manage");
				callback.onClickManageButton(getSelectedDayInfo());
			}
		});		
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If the detector reports the event as handled, the grid does not process it
				// further; other touches still reach the grid, and that is how item clicks arrive.
				return gestureDetector.onTouchEvent(event);
			}
		});	
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {	
				// The adapter marks the tapped cell first, so getSelectedDayInfo already returns
				// the new day when the listener is told.
				adapter.selectDay(v, position);
				callback.onSelectItemClick();
			}
		});
		barLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "isExpand=" + expanded);
				setExpanded(!expanded);
			}
		});
	}
	
	private void findViews(Context context) {
		// The context must be the Activity whose layout holds these ids, because any other Context
		// makes this cast throw ClassCastException.
		Activity owner = ((Activity) context);	
		gridView = (GridView) owner.findViewById(R.id.calendarm_gridview);
		manageButton = (RelativeLayout) owner.findViewById(R.id.btn_manage);
		schSearchButton = (RelativeLayout) owner.findViewById(R.id.calendarm_btnSchSearch);
		todayButton = (RelativeLayout) owner.findViewById(R.id.btn_today);
		todayText = (TextView) owner.findViewById(R.id.tv_today);
		todayIcon = (ImageView) owner.findViewById(R.id.iv_today);
		sortButton = (RelativeLayout) owner.findViewById(R.id.btn_sort);
		sortText = (TextView) owner.findViewById(R.id.tv_sort);
		sortIcon = (ImageView) owner.findViewById(R.id.iv_sort);
		monthText = (TextView) owner.findViewById(R.id.tv_month);
		barLayout = (LinearLayout) owner.findViewById(R.id.calendarm_llBar);
		barIcon = (ImageView) owner.findViewById(R.id.calendarm_ivBarIcon);
	}
	
	public void showMonthText(TextView year_month) {
		StringBuffer sb = new StringBuffer();
		// The month is appended to "0" and parsed back to an int before %02d formatting, so a
		// month of 3 prints as 03 and 12 stays 12; a tab follows the month.
		sb.append(adapter.getDisplayYear()).append("/").
		   append(String.format("%02d", Integer.valueOf("0" + adapter.getDisplayMonth()))).append("\t");
		year_month.setText(sb);
	}
	
	public boolean isExpanded() {
		return expanded;
	}

	public CalendarDayInfo getSelectedDayInfo() {
		return adapter.getSelectedDay();
	}
	
	/**
	 * The order matters: the adapter must exist before setAdapter, and before updateTodayIcon
	 * reads today's day from it.
	 */
	public void init() {
		findViews(context);
		bindClickListeners();
		
		// This constructor takes this object as the gesture listener, so flings on the grid reach
		// onFling below.
		gestureDetector = new GestureDetector(this);
		adapter = new CalendarAdapter(context);
		TraceUtility.traceData(TraceUtility.TraceType.debug, "calV", "calV");
		gridView.setAdapter(adapter);
		// init today icon
		updateTodayIcon();
	}
	
	public void refresh() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "calV.notifyDataSetChanged");
		// Invalidating makes the grid rebuild its cells; the header is then set from the adapter's
		// current display year and month.
		adapter.notifyDataSetInvalidated();
		showMonthText(monthText);
	}
	
	public void resetSelection() {
		adapter.notifyCountChanged();
	}
	
	public void setCallback(CalendarAdapter.CalendarListener callback) {
		this.callback = callback;
		adapter.setCalendarListener(callback);
	}
	
	/**
	 * Tells the callback first, if one is set, then swaps the bar icon and moves the adapter
	 * between its month and week layouts.
	 */
	public void setExpanded(boolean isExpand) {
		expanded = isExpand;
		if (callback != null)
			callback.onCalendarExpand(isExpand);
		if (isExpand) {
			barIcon.setImageResource(R.drawable.up);
			adapter.switchToMonth();
		} else {
			barIcon.setImageResource(R.drawable.expand);
			adapter.switchToWeek();
		}		
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// This is the minimum travel, in MotionEvent coordinates, before a fling counts; the
		// larger velocity component decides whether the fling is vertical or horizontal.
		int movingDistance = 50;
		
		// An upward swipe collapses to week mode, a downward swipe expands to month mode, a
		// leftward swipe pages forward and a rightward swipe pages back. For example, y going from
		// 300 to 200 with the larger vertical speed collapses the view.
		if (e1.getY() - e2.getY() > movingDistance
				&& Math.abs(velocityY) > Math.abs(velocityX)) {
			setExpanded(false);
			return true;
		} else if (e2.getY() - e1.getY() > movingDistance
				&& Math.abs(velocityY) > Math.abs(velocityX)) {
			setExpanded(true);
			return true;
		} else if (e1.getX() - e2.getX() > movingDistance
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			showNextMonth();
			return true;
		} else if (e2.getX() - e1.getX() > movingDistance
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			showPreviousMonth();
			return true;
		}

		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setManageVisibility(int visibility) {
		manageButton.setVisibility(visibility);
	}
	
	protected void showNextMonth() {
		adapter.nextPage(true);	
	}
	
	protected void showPreviousMonth() {
		adapter.previousPage(true);
	}
	
	/** 选择今日 **/
	protected void selectToday() {
		adapter.resetToToday();
	}
	
	/** 更新今日图标 **/
	protected void updateTodayIcon() {
		// Today's day of the month is 1-based and becomes a 0-based index into dayIcons, so "15"
		// selects index 14; an empty string falls back to index 0.
		int date = 0;
		if (!adapter.getTodayDay().equalsIgnoreCase(""))
			date = Integer.valueOf(adapter.getTodayDay()) - 1;
		todayIcon.setImageResource(CalendarIconTable.dayIcons[date]);
	}

	/** 重新計算日期圈數 **/
	public void refreshCount() {
		// Asks the adapter to recompute the per-day counts, as resetSelection also does.
		adapter.notifyCountChanged();
	}
}
