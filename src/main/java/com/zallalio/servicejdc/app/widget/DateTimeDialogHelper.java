/*
 * Builds modal date and time picker dialogs and reports the picked value either through a Handler
 * message or straight into an EditText. Each create method inflates the dialog layout, reads the
 * saved scroll-picker preference, stores the starting InfoDateTime in a field and calls
 * setShowLayout. setShowLayout builds fresh DatePicker and TimePicker views and wires listeners
 * that write each change back into that field and into the title text, and the OK button then
 * formats the field by show mode. Pickers, value, mode flag and bounds all live in instance
 * fields, so a new dialog from the same instance overwrites the state of an earlier one.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogHelper {

	private static final String TAG = "DateTimeDialogHelper";

	/**
	 * Show modes: both date and time, date only, time only, year and month, or year alone; the
	 * mode picks which pickers and spinners are visible and which format the title and the
	 * returned string use.
	 */
	public enum DTDShowType {
		eDateTime,
		eDate,
		eTime,
		eDateYM,
		eDateY
	}
	/**
	 * Replaced by setShowLayout on every layout pass; click listeners read these fields rather
	 * than captured locals, so after a rebuild they act on the new pickers.
	 */
	private DatePicker datePicker  = null;
	private TimePicker timePicker   = null;
	/**
	 * The value being edited, mutated in place by the picker listeners and formatted by the OK
	 * handlers.
	 */
	private InfoDateTime dateTime   = null;
	/**
	 * True when the combined layout is in use (both pickers visible at once, single title); false
	 * for the split layout where the two titles act as tabs.
	 */
	private boolean fullDateTime    = false;
	/**
	 * Bounds used only in range mode; only createRollDialog assigns them, so they keep whatever
	 * that call last set.
	 */
	private Date minDate;
	private Date maxDate;
	
	/**
	 * Hides the platform day spinner by looking up the framework id "day" inside the picker; any
	 * exception is swallowed, so a picker without that spinner is left as it is.
	 */
	private void hideDayField(DatePicker datePicker) {
		try {
			int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
			if (daySpinnerId == 0)
				return;//版本變動的時候，可以做 防止 crash
			View daySpinner = datePicker.findViewById(daySpinnerId);
			if (daySpinner != null) {
				daySpinner.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * Same lookup as hideDayField for the day spinner, then hides the month spinner, leaving only
	 * the year; each id is checked separately so a missing day id still lets the month be hidden.
	 */
	private void hideDayAndMonthFields(DatePicker datePicker) {
		try {
			int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
			if (daySpinnerId != 0) {
				View daySpinner = datePicker.findViewById(daySpinnerId);
				if (daySpinner != null) {
					daySpinner.setVisibility(View.GONE);
				}
			}
			int monthSpinnerId = Resources.getSystem().getIdentifier("month", "id", "android");
			if (monthSpinnerId == 0) {
				return;//版本變動的時候，可以做 防止 crash
			} else {
				View monthSpinner = datePicker.findViewById(monthSpinnerId);
				if (monthSpinner != null) {
					monthSpinner.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Layout pass without range bounds: the picker's limits are only widened to fit the current
	 * value.
	 */
	private void setShowLayoutCompact (
			Context context
			, final TextView textview
			, final TextView textview2
			, boolean isUseRollV
			, final DTDShowType showType
			, LinearLayout ll_out) {
		setShowLayout(context, textview, textview2, isUseRollV, showType, ll_out, false);
	}
	/**
	 * Rebuilds the picker area for the given mode: recreates both pickers, decides combined versus
	 * split layout, fills the titles, applies or widens date bounds, loads the current value into
	 * the pickers and wires change listeners. It is called once at creation and again whenever the
	 * checkbox toggles, so all state must be derivable from the fields and arguments.
	 */
	private void setShowLayout (
			Context context
			, final TextView textview
			, final TextView textview2
			, boolean isUseRollV
			, final DTDShowType showType
			, LinearLayout ll_out
			, boolean isSetRange) {
		String strTextview = "";
		String strTextview2 = "";
		// Combined layout is forced for year-only and year-month modes, and chosen for the rest
		// when the saved preference is on.
		fullDateTime = false;
		if (isUseRollV) {
			fullDateTime = true;
		} else {
			switch (showType) {
				case eDateY:
				case eDateYM:
					fullDateTime = true;
					break;
				default:
					break;
			}
		}
		// Old pickers are removed before new ones are added so repeated calls do not stack views.
		ll_out.removeAllViews();
		if (fullDateTime) {
			// The theme passed to the picker constructor decides its look, so combined and split
			// layouts get different styles.
			datePicker = new DatePicker(new ContextThemeWrapper(context, R.style.mydialog));
			timePicker = new TimePicker(new ContextThemeWrapper(context, R.style.mydialog));
		} else {
			datePicker = new DatePicker(new ContextThemeWrapper(context, R.style.mydialog_appcompat));
			timePicker = new TimePicker(new ContextThemeWrapper(context, R.style.mydialog_appcompat));
		}
		ll_out.addView(datePicker);
		ll_out.addView(timePicker);
		// Pickers start hidden and the switch below reveals only what the mode needs; textview2
		// stays hidden except in split date-time mode.
		datePicker.setCalendarViewShown(false);
		datePicker.setVisibility(View.GONE);
		timePicker.setVisibility(View.GONE);
		textview2.setVisibility(View.GONE);
		// In split date-time mode the first title is drawn as a selectable tab; otherwise it is a
		// plain white label.
		if (!fullDateTime && showType == DTDShowType.eDateTime) {
			textview.setBackgroundResource(R.drawable.aid_button_selector);
			ColorStateList viewpager_text_color = context.getResources().getColorStateList(R.color.viewpager_text_color, null);
			textview.setTextColor(viewpager_text_color);
		} else {
			textview.setBackground(null);
			textview.setTextColor(context.getResources().getColor(R.color.White, null));
		}
		// The disabled title marks the active tab: the date tab starts active, so tapping the
		// enabled time title switches to the time picker.
		textview.setEnabled(false);
		textview2.setEnabled(true);
		switch (showType) {
			case eDateTime:
				if (fullDateTime) {
					strTextview = dateTime.formatYMDHM(dateTime);
					datePicker.setVisibility(View.VISIBLE);
					timePicker.setVisibility(View.VISIBLE);
				} else {
					strTextview = dateTime.formatYMD(dateTime);
					strTextview2 = dateTime.formatHM(dateTime);
					datePicker.setVisibility(View.VISIBLE);
					textview2.setVisibility(View.VISIBLE);
				}
				break;
			case eDate:
				strTextview = dateTime.formatYMD(dateTime);
				datePicker.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
				break;
			case eTime:
				strTextview = dateTime.formatHM(dateTime);
				timePicker.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
				break;
			case eDateYM:
				strTextview = dateTime.formatYM(dateTime);
				hideDayField(datePicker);
				datePicker.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
				break;
			case eDateY:
				// Year-only mode shows the bare year number as the title.
				strTextview = String.valueOf(dateTime.getYear());
				hideDayAndMonthFields(datePicker);
				datePicker.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		textview.setText(strTextview);
		textview2.setText(strTextview2);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setShowLayout.isSetRange=" + isSetRange);
		if (isSetRange) {
			if (minDate != null) {
				// The bound is turned into millis through its string form via DateTimeUtility
				// rather than taken from getTime directly.
				String strMin = DateTimeUtility.dateToString(minDate);
				long lngMin = DateTimeUtility.stringToMillis(strMin);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setShowLayout.lngMin=" + lngMin);
				datePicker.setMinDate(lngMin);

				// Without a usable maximum (missing, or not after the minimum) the window is one
				// month: the maximum becomes addMonths of the minimum's year-month by one, so a
				// minimum in March gives a maximum in April.
				if (maxDate != null && maxDate.after(minDate)) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setShowLayout.maxDate.after(minDate)=true");
					String strMax = DateTimeUtility.dateToString(maxDate);
					long lngMax = DateTimeUtility.stringToMillis(strMax);
					datePicker.setMaxDate(lngMax);
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setShowLayout.maxDate.after(minDate)=false");
					String ym = DateTimeUtility.dateToYearMonth(minDate);
					Date calx = DateTimeUtility.addMonths(ym, 1);
					long lngMax = calx.getTime();
					datePicker.setMaxDate(lngMax);
				}
			}
		} else {
			// Outside range mode the limits are widened, never narrowed, so the current value
			// always fits; e.g. a value before the picker's minimum lowers the minimum to that
			// value, and one after the maximum raises the maximum.
			String strDate = dateTime.formatYMD(dateTime);
			long lngDate = DateTimeUtility.stringToMillis(strDate);
			long lngMin  = datePicker.getMinDate();
			long lngMax  = datePicker.getMaxDate();
			if (lngDate < lngMin ) {
				datePicker.setMinDate(lngDate);
			} else {
				if (lngDate > lngMax) {
					datePicker.setMaxDate(lngDate);
				}
			}
		}
		// InfoDateTime months run 1 to 12 and DatePicker months 0 to 11, hence minus one here and
		// plus one in the listener; March is stored as 3 and passed as 2.
		datePicker.init(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String strTextView = "";
				// Each change is written into the shared value first, so the OK handler reads the
				// latest pick without asking the picker.
				dateTime.setYear(year);
				dateTime.setMonth(monthOfYear + 1);
				dateTime.setDay(dayOfMonth);
				// In split date-time mode only the date part goes to the first title, because the
				// time sits in the second title.
				switch (showType) {
					case eDateTime:
						if (fullDateTime) {
							strTextView = dateTime.formatYMDHM(dateTime);
						} else {
							strTextView = dateTime.formatYMD(dateTime);
						}
						break;
					case eDate:
						strTextView = dateTime.formatYMD(dateTime);
						break;
					case eTime:
						strTextView = dateTime.formatHM(dateTime);
						break;
					case eDateY:
						strTextView = dateTime.formatY(dateTime);
						break;
					case eDateYM:
						strTextView = dateTime.formatYM(dateTime);
						break;
				}
				textview.setText(strTextView);
			}
		});
		// In range mode the picker clamps the initial date into its bounds, so the stored value
		// and the title are taken back from the picker to match what is shown.
		if (isSetRange) {
			// Reads year, month and day back from the picker after init, so the stored value and
			// the title match the date the picker shows within its bounds.
			dateTime.setYear(datePicker.getYear());
			dateTime.setMonth(datePicker.getMonth() + 1);
			dateTime.setDay(datePicker.getDayOfMonth());
			textview.setText(dateTime.formatYMD(dateTime));
		}
		// Spinners are hidden again for year-month and year-only modes after init, in addition to
		// the earlier call made when the mode was first laid out.
		switch (showType) {
			case eDateYM:
				hideDayField(datePicker);
				break;
			case eDateY:
				hideDayAndMonthFields(datePicker);
				break;
		}
		// Hour and minute are loaded after the 24-hour switch, using hours 0 to 23 as stored in
		// the value.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(dateTime.getHour());
		timePicker.setCurrentMinute(dateTime.getMinute());
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String strTextView = "";
				dateTime.setHour(hourOfDay);
				dateTime.setMinute(minute);
				switch (showType) {
					case eDateTime:
						if (fullDateTime) {
							strTextView = dateTime.formatYMDHM(dateTime);
						} else {
							strTextView = dateTime.formatHM(dateTime);
						}
						break;
					case eDate:
						strTextView = dateTime.formatYMD(dateTime);
						break;
					case eTime:
						strTextView = dateTime.formatHM(dateTime);
						break;
					case eDateYM:
						strTextView = dateTime.formatYM(dateTime);
						break;
					case eDateY:
						strTextView = dateTime.formatY(dateTime);
						break;
				}
				// In split date-time mode the time text belongs in the second title; all other
				// layouts share the first title.
				if (fullDateTime) {
					textview.setText(strTextView);
				} else {
					if (showType == DTDShowType.eDateTime) {
						textview2.setText(strTextView);
					} else {
						textview.setText(strTextView);
					}
				}
			}
		});
	}
	/**
	 * Range-limited date dialog: the mode is fixed to date only, bounds come from the arguments,
	 * and the result goes to the Handler as a year-month-day string together with the caller's
	 * position.
	 */
	public Dialog createRollDialog(final Context context
			, InfoDateTime dateTime
			, final Handler hand
			, final int position
			, final Date minDate
			, final Date maxDate) {
		final DTDShowType showType = DTDShowType.eDate;
		this.minDate = minDate;
		this.maxDate = maxDate;
		
		// The pickers are reset to null here and reassigned below; setShowLayout replaces them
		// again with freshly built views.
		Dialog dialog = new Dialog(context, R.style.mydialog_appcompat);
		this.datePicker = null;
		this.timePicker = null;
		fullDateTime    = false;
		AppMain main = (AppMain)context.getApplicationContext();
		// The preference is stored as a string; only "Y", in any case, turns the combined layout
		// on.
		String param_IsUseRoll = main.getParam(AppUtility.ParamKey.flag_isDateTimeUseRoll_save, false);
		boolean isUseRollV = false;
		if (param_IsUseRoll.equalsIgnoreCase("Y")) {
			isUseRollV = true;
		}
		View dialogView = LayoutInflater
				.from(context)
				.inflate(R.layout.fragment_dialog_datetime
						, new FrameLayout(context)
						, false);
		final TextView tv_title = (TextView) dialogView.findViewById(R.id.fragment_dialog_datetime_tv_title);
		final TextView tv_title2 = (TextView) dialogView.findViewById(R.id.fragment_dialog_datetime_tv_title2);
		LinearLayout llOldOn = (LinearLayout) dialogView.findViewById(R.id.fragment_dialog_datetime_llOldOn);
		CheckBox cbOldOn = (CheckBox) dialogView.findViewById(R.id.fragment_dialog_datetime_cbOldOn);
		Button btn_ok = (Button) dialogView.findViewById(R.id.fragment_dialog_datetime_btn_finish);
		Button btn_cancle = (Button) dialogView.findViewById(R.id.fragment_dialog_datetime_btn_cancel);
		final LinearLayout ll_out = (LinearLayout) dialogView.findViewById(R.id.fragment_dialog_datetime_ll_show);
		datePicker = (DatePicker) dialogView.findViewById(R.id.fragment_dialog_datetime_datePicker);
		timePicker = (TimePicker) dialogView.findViewById(R.id.fragment_dialog_datetime_timePicker);
		if (showType == DTDShowType.eDateYM || showType == DTDShowType.eDateY) {
			llOldOn.setVisibility(View.INVISIBLE);
		}
		cbOldOn.setChecked(isUseRollV);
		this.dateTime = dateTime;
		// A null starting value falls back to InfoDateTime built from an empty string.
		if (dateTime == null) {
			this.dateTime = InfoDateTime.getInfoDateTime("");
		}
		final TextView textview  = tv_title;
		final TextView textview2 = tv_title2;
		// Range mode is on here, so bounds from minDate and maxDate apply and the start date is
		// read back from the picker.
		setShowLayout(context, textview, textview2, isUseRollV, showType, ll_out, true);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(context, v);
				// Cancel and OK post distinct what codes so the receiving Handler can tell them
				// apart; cancel carries no data.
				Message msg = new Message();
				msg.what = 3002;
				hand.sendMessage(msg);
				
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(context, v);
				// The result is always year-month-day, matching the fixed date-only mode.
				String strReturn = DateTimeDialogHelper.this.dateTime.formatYMD(DateTimeDialogHelper.this.dateTime);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", strReturn);
				// The position is echoed back so the receiver knows which caller this result
				// belongs to.
				data.putSerializable("BUNDLE_OBJECT", position);
				msg.setData(data);
				msg.what = 3001;
				hand.sendMessage(msg);
			}
		});
		
		// Toggling the checkbox saves "Y" or "N" as the new preference and rebuilds the layout at
		// once, keeping range mode; the current value survives because it lives in the dateTime
		// field.
		cbOldOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbOldOn.isChecked=" + isChecked);
				boolean useRollV = isChecked;
				main.setParam(AppUtility.ParamKey.flag_isDateTimeUseRoll_save
								, (isChecked ? "Y" : "N" )
								, true
								, false);
				setShowLayout(context, textview, textview2, useRollV, showType, ll_out, true);
			}
		});
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}
	/**
	 * General dialog for any show mode without range bounds; results go to the Handler the same
	 * way as in createRollDialog, with the string formatted to match the mode.
	 */
	public Dialog createDialog(final Context context
			, InfoDateTime dateTime
			, final DTDShowType showType
			, final Handler hand
			, final int position) {
		Dialog dialog = new Dialog(context, R.style.mydialog_appcompat);
		this.datePicker = null;
		this.timePicker = null;
		fullDateTime    = false;
		AppMain main = (AppMain)context.getApplicationContext();
		String param_IsUseRoll = main.getParam(AppUtility.ParamKey.flag_isDateTimeUseRoll_save, false);
		boolean isUseRollV = false;
		if (param_IsUseRoll.equalsIgnoreCase("Y")) {
			isUseRollV = true;
		}
		View dialogView = LayoutInflater
				.from(context)
				.inflate(R.layout.fragment_dialog_datetime
						, new FrameLayout(context)
						, false);
		final TextView tv_title = (TextView) dialogView.findViewById(R.id.fragment_dialog_datetime_tv_title);
		final TextView tv_title2 = (TextView) dialogView.findViewById(R.id.fragment_dialog_datetime_tv_title2);
		LinearLayout llOldOn = (LinearLayout) dialogView.findViewById(R.id.fragment_dialog_datetime_llOldOn);
		CheckBox cbOldOn = (CheckBox) dialogView.findViewById(R.id.fragment_dialog_datetime_cbOldOn);
		Button btn_ok = (Button) dialogView.findViewById(R.id.fragment_dialog_datetime_btn_finish);
		Button btn_cancle = (Button) dialogView.findViewById(R.id.fragment_dialog_datetime_btn_cancel);
		final LinearLayout ll_out = (LinearLayout) dialogView.findViewById(R.id.fragment_dialog_datetime_ll_show);
		datePicker = (DatePicker) dialogView.findViewById(R.id.fragment_dialog_datetime_datePicker);
		timePicker = (TimePicker) dialogView.findViewById(R.id.fragment_dialog_datetime_timePicker);
		// The layout toggle is hidden for year-month and year-only modes, since setShowLayout
		// forces the combined layout for them anyway.
		if (showType == DTDShowType.eDateYM || showType == DTDShowType.eDateY) {
			llOldOn.setVisibility(View.INVISIBLE);
		}
		cbOldOn.setChecked(isUseRollV);
		this.dateTime = dateTime;
		if (dateTime == null) {
			this.dateTime = InfoDateTime.getInfoDateTime("");
		}
		final TextView textview  = tv_title;
		final TextView textview2 = tv_title2;
		setShowLayoutCompact(context, textview, textview2, isUseRollV, showType, ll_out);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(context, v);
				Message msg = new Message();
				msg.what = 3002;
				hand.sendMessage(msg);
				
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(context, v);
				// The value is read through the outer instance at click time, so a rebuild by the
				// checkbox does not leave the handler with a stale object.
				InfoDateTime current = DateTimeDialogHelper.this.dateTime;
				String strReturn = "";
				switch (showType) {
					case eDateTime:
						strReturn = current.formatYMDHM(current);
						break;
					case eDate:
						strReturn = current.formatYMD(current);
						break;
					case eTime:
						strReturn = current.formatHM(current);
						break;
					case eDateYM:
						strReturn = current.formatYM(current);
						break;
					case eDateY:
						strReturn = current.formatY(current);
						break;
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", strReturn);
				data.putSerializable("BUNDLE_OBJECT", position);
				msg.setData(data);
				msg.what = 3001;
				hand.sendMessage(msg);
			}
		});
		// Tapping the date title in split date-time mode shows the date picker and hides the time
		// picker; it does nothing in other modes or in the combined layout.
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (showType) {
					case eDateTime:
						if (!fullDateTime) {
							textview.setEnabled(false);
							textview2.setEnabled(true);
							datePicker.setVisibility(View.VISIBLE);
							timePicker.setVisibility(View.GONE);
						}
						break;
					case eDate:
						break;
					case eTime:
						break;
					case eDateY:
						break;
					case eDateYM:
						break;
				}
			}
		});
		// Tapping the time title switches to the time picker; that title is only visible in split
		// date-time mode, so this is where it takes effect.
		textview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (showType) {
					case eDateTime:
						textview.setEnabled(true);
						textview2.setEnabled(false);
						datePicker.setVisibility(View.GONE);
						timePicker.setVisibility(View.VISIBLE);
						break;
					case eDate:
						break;
					case eTime:
						break;
					case eDateY:
						break;
					case eDateYM:
						break;
				}
			}
		});
		// Same preference toggle as in createRollDialog, but the rebuild here keeps limits widened
		// rather than bounded.
		cbOldOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbOldOn.isChecked=" + isChecked);
				boolean isUseRollV = isChecked;
				main.setParam(AppUtility.ParamKey.flag_isDateTimeUseRoll_save
								, (isChecked ? "Y" : "N" )
								, true
								, false);
				setShowLayoutCompact(context, textview, textview2, isUseRollV, showType, ll_out);
			}
		});
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}
	/**
	 * Turns a date string into its display form with an optional weekday name in Chinese or
	 * English; null or empty input gives an empty string, and input that normalizeDate cannot
	 * handle comes back unchanged.
	 */
	public static String formatDateWithWeek(String sDate, AppUtility.DateFormatType fmtType) {
		if ( sDate == null || sDate.equalsIgnoreCase("")) {
			sDate = "";
		} else {
			String strDateFormat = "";
			try {
				strDateFormat = DateTimeUtility.normalizeDate(sDate);
			} catch (Exception ex) {
			}
			if (strDateFormat.equalsIgnoreCase("")) {
				return sDate;
			}
			// If the weekday lookup fails the -1 default is passed to getDateWeekShow, and the
			// display conversion is skipped, leaving the normalized date text.
			int intWeek = -1;
			try {
				intWeek = DateTimeUtility.getDayOfWeek(strDateFormat);
				strDateFormat = DateTimeUtility.toDisplayDate(strDateFormat);
			} catch (Exception ex) {
			}
			DateTimeUtility.DateWeekShow daweek = DateTimeUtility.DateWeekShow.getDateWeekShow(intWeek);
			// Any format type other than the two weekday types returns the display date without a
			// weekday suffix.
			switch(fmtType) {
				case date_week_zh: {
					strDateFormat = String.format("%s (%s)", strDateFormat, daweek.getName_zh());
				} break;
				case date_week_en: {
					strDateFormat = String.format("%s (%s)", strDateFormat, daweek.getName_en());
				} break;
				default:
					break;
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sDate=" + sDate);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intWeek=" + intWeek);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intWeek=" + intWeek);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strDateFormat=" + strDateFormat);
			return strDateFormat;
		}
		return "";
	}
	/**
	 * Dialog bound to an EditText: it starts from the given value or the field's text, and on OK
	 * writes the formatted result back into the field and closes itself instead of messaging a
	 * Handler.
	 */
	public Dialog createEditDialog(
			final Context context
			, InfoDateTime dateTime
			, final DTDShowType showType
			, final EditText edit) {
		Dialog dialog = new Dialog(context, R.style.mydialog_appcompat);
		this.datePicker = null;
		this.timePicker = null;
		fullDateTime    = false;
		AppMain main = (AppMain)context.getApplicationContext();
		String param_IsUseRoll = main.getParam(AppUtility.ParamKey.flag_isDateTimeUseRoll_save, false);
		boolean isUseRollV = false;
		if (param_IsUseRoll.equalsIgnoreCase("Y")) {
			isUseRollV = true;
		}
		View dialogView = LayoutInflater
				.from(context)
				.inflate(R.layout.fragment_dialog_datetime
						, new FrameLayout(context)
						, false);
		final TextView tv_title = (TextView) dialogView.findViewById(R.id.fragment_dialog_datetime_tv_title);
		final TextView tv_title2 = (TextView) dialogView.findViewById(R.id.fragment_dialog_datetime_tv_title2);
		LinearLayout llOldOn = (LinearLayout) dialogView.findViewById(R.id.fragment_dialog_datetime_llOldOn);
		CheckBox cbOldOn = (CheckBox) dialogView.findViewById(R.id.fragment_dialog_datetime_cbOldOn);
		Button btn_ok = (Button) dialogView.findViewById(R.id.fragment_dialog_datetime_btn_finish);
		Button btn_cancle = (Button) dialogView.findViewById(R.id.fragment_dialog_datetime_btn_cancel);
		// The dialog is captured in a final local so the button listeners can dismiss it.
		final Dialog selo = dialog;
		final LinearLayout ll_out = (LinearLayout) dialogView.findViewById(R.id.fragment_dialog_datetime_ll_show);
		datePicker = (DatePicker) dialogView.findViewById(R.id.fragment_dialog_datetime_datePicker);
		timePicker = (TimePicker) dialogView.findViewById(R.id.fragment_dialog_datetime_timePicker);
		if (showType == DTDShowType.eDateYM || showType == DTDShowType.eDateY) {
			llOldOn.setVisibility(View.INVISIBLE);
		}
		cbOldOn.setChecked(isUseRollV);
		String strEditText = edit.getText().toString();
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "edit.getText().toString()=" + strEditText);
		this.dateTime = dateTime;
		// Fallback order: the passed value, then the field's current text parsed by InfoDateTime,
		// then InfoDateTime built from an empty string when parsing yields null.
		if (dateTime == null) {
			this.dateTime = InfoDateTime.getInfoDateTime(strEditText);
			if (this.dateTime == null) {
				this.dateTime = InfoDateTime.getInfoDateTime("");
			}
		}
		final TextView textview  = tv_title;
		final TextView textview2 = tv_title2;
		setShowLayoutCompact(context, textview, textview2, isUseRollV, showType, ll_out);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(context, v);
				// Cancel only closes the dialog; the field text and tags stay as they were.
				selo.dismiss();
				
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(context, v);
				InfoDateTime current = DateTimeDialogHelper.this.dateTime;
				String strReturn = "";
				String strTemp   = "";
				switch (showType) {
					case eDateTime:
						strReturn = current.formatYMDHM(current);
						break;
					case eDate:
						strReturn = current.formatYMD(current);
						strTemp   = strReturn;
						// The plain year-month-day string is kept in a tag so code reading the
						// field can get the raw date even when the visible text carries a weekday.
						edit.setTag(R.id.tag_dynamic_return_value, strTemp);
						// an optional format tag on the field adds the weekday to the shown date
						String strFormat = (String) edit.getTag(R.id.tag_dynamic_date_format);
						if (strFormat != null) {
							AppUtility.DateFormatType fmtType = AppUtility.DateFormatType.getDateFormatType(strFormat);
							strReturn = formatDateWithWeek(strTemp, fmtType);
						}
						break;
					case eTime:
						strReturn = current.formatHM(current);
						break;
					case eDateY:
						strReturn = current.formatY(current);
						break;
					case eDateYM:
						strReturn = current.formatYM(current);
						break;
				}
				// The field receives the possibly decorated string; in date mode the raw value is
				// only in the tag.
				edit.setText(strReturn);
				selo.dismiss();
			}
		});
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (showType) {
					case eDateTime:
						if (!fullDateTime) {
							textview.setEnabled(false);
							textview2.setEnabled(true);
							datePicker.setVisibility(View.VISIBLE);
							timePicker.setVisibility(View.GONE);
						} 
						break;
					case eDate:
						break;
					case eTime:
						break;
					case eDateY:
						break;
					case eDateYM:
						break;
					default:
						break;
				}
			}
		});
		textview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (showType) {
					case eDateTime:
						textview.setEnabled(true);
						textview2.setEnabled(false);
						datePicker.setVisibility(View.GONE);
						timePicker.setVisibility(View.VISIBLE);
						break;
					case eDate:
						break;
					case eTime:
						break;
					case eDateY:
						break;
					case eDateYM:
						break;
					default:
						break;
				}
			}
		});
		cbOldOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbOldOn.isChecked=" + isChecked);
				boolean isUseRollV = isChecked;
				main.setParam(AppUtility.ParamKey.flag_isDateTimeUseRoll_save
								, (isChecked ? "Y" : "N" )
								, true
								, false);
				setShowLayoutCompact(context, textview, textview2, isUseRollV, showType, ll_out);
				
			}
		});
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view, only when the view exists
	 * and the input method reports itself active.
	 */
	protected synchronized void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Delegates to createDialog with the caller's mode; the same holds for the five-argument
	 * createDateTimeDialog below.
	 */
	public Dialog createDateDialog(final Context context, InfoDateTime dateTime, final DTDShowType showType, final Handler hand, final int position) {
		return createDialog(context, dateTime, showType, hand, position);
	}

	public Dialog createDateTimeDialog(final Context context, InfoDateTime dateTime, final DTDShowType showType, final Handler hand, final int position) {
		return createDialog(context, dateTime, showType, hand, position);
	}

	/**
	 * Delegates to createRollDialog, so the result is a date only, bounded by minDate and maxDate,
	 * whatever the name suggests; the six-argument createDateTimeDialog below does the same.
	 */
	public Dialog createDateRangeDialog(final Context context, InfoDateTime dateTime, final Handler hand, final int position, final Date minDate, final Date maxDate) {
		return createRollDialog(context, dateTime, hand, position, minDate, maxDate);
	}

	public Dialog createDateTimeDialog(final Context context, InfoDateTime dateTime, final Handler hand, final int position, final Date minDate, final Date maxDate) {
		return createRollDialog(context, dateTime, hand, position, minDate, maxDate);
	}
}
