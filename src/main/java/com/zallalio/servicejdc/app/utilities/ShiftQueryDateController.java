/*
 * Connects a start and an end date field to a date picker dialog and keeps an ItemQryShiftMaintain
 * query in step with them. Tapping a field opens the picker, which reports back through the
 * handler. The handler writes the chosen date into the field and the query, then stores the
 * serialized query through AppMain. Touching a field's trailing clear icon empties that field and
 * its query date, then rebuilds the tab row with no tab selected. The suppressClick flag is shared
 * by the touch and click listeners, so a clear tap does not also open the picker.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.tabs.TabLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.item_atd.model.ItemQryShiftMaintain;
import com.zallalio.servicejdc.app.schedule.viewmodel.ScheduleAdvancedQueryViewModel;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;

import java.util.Date;

public class ShiftQueryDateController {
    private static final String TAG = "ShiftQueryDateController";

    /**
     * Must be an AppBaseActivity, because hideSoftInput and the error toast cast it. For schedule
     * queries it is also cast to ViewModelStoreOwner.
     */
    private Context context;
    private AppMain appMain = null;
    private EditText startDateEdit;
    private EditText endDateEdit;

    private TabLayout tabLayout;
    private ScheduleAdvancedQueryViewModel viewModel;

    /**
     * Optional bounds: when both dates are valid yyyy-MM-dd, the picker becomes a roll dialog
     * limited to this range.
     */
    private ItemQryShiftMaintain initialQuery;
    /**
     * Edited in place and returned by getQuery; never null after construction.
     */
    private ItemQryShiftMaintain query;
    // set when the clear icon was touched, so the following click does not open the picker
    private boolean suppressClick = false;

    /**
     * The open picker, or null once the handler dismisses it; checked so a second picker is not
     * opened over a showing one.
     */
    private Dialog dialog;

    public ShiftQueryDateController(AppMain appMain, Context context, EditText startDate, EditText endDate, ItemQryShiftMaintain initQuery, ItemQryShiftMaintain query, TabLayout tabLayout, boolean isScheduleQuery) {
        this.appMain = appMain;
        this.context = context;
        this.startDateEdit = startDate;
        this.endDateEdit = endDate;
        this.tabLayout = tabLayout;

        // The view model exists only for schedule queries, and resetTabs checks it for null before
        // writing to it.
        if (isScheduleQuery) {
            viewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(ScheduleAdvancedQueryViewModel.class);
        }
        this.initialQuery = initQuery;
        this.query = query;
        // With no query given, an empty one is made with blank start and end dates, which the
        // clear and pick actions then set.
        if (this.query == null) {
            this.query = new ItemQryShiftMaintain();
            this.query.setQry_dttm_start("");
            this.query.setQry_dttm_end("");
        }
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The touch listener runs before this click and sets suppressClick when the clear
                // icon was hit. The flag is reset on every click, so only that one click is
                // skipped.
                if (!suppressClick) {
                    showDateTimePicker(v);
                }
                suppressClick = false;
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!suppressClick) {
                    showDateTimePicker(v);
                }
                suppressClick = false;
            }
        });
        initTouchAndTextListeners();
    }

    /**
     * Hides the keyboard only when the activity has a focused view whose window token can be
     * passed to the input manager.
     */
    private synchronized void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((AppBaseActivity) context).getCurrentFocus() != null) {
            boolean isOpen = imm.isActive();
            if (isOpen) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "hideSoftInputWindow");
                imm.hideSoftInputFromWindow(((AppBaseActivity) context).getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Rebuilds the tabs from QueryWindowTab, leaving out Last90. Each tab is added unselected, and
     * with reset the view model's tab position becomes -1, so cleared dates match no preset
     * window.
     */
    private void resetTabs(boolean reset) {
        if (tabLayout == null) {
            return;
        }
        if(reset && viewModel != null) {
            viewModel.getWindowTabPos().setValue(-1);
        }
        tabLayout.removeAllTabs();
        for (ScheduleAdvancedQueryViewModel.QueryWindowTab tab : ScheduleAdvancedQueryViewModel.QueryWindowTab.values()) {
            if (tab == ScheduleAdvancedQueryViewModel.QueryWindowTab.Last90) {
                continue;
            }
            TabLayout.Tab newTab = tabLayout.newTab()
                    .setText(tab.getTitleRes())
                    .setTag(tab);
            tabLayout.addTab(newTab, false);
        }
    }

    /**
     * Stores the whole query as one string under shift_maintain_query_window, after each date the
     * handler applies.
     */
    private void saveQuery() {
        if (query != null) {
            String value = ItemQryShiftMaintain.convItemToString(query);
            appMain.setParam(AppUtility.ParamKey.shift_maintain_query_window, value, false, false);
        }
    }

    private void initTouchAndTextListeners() {
        final EditText startDateEdit = this.startDateEdit;
        startDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;

                // The clear icon sits in the right padding. With a width of 400 and total right
                // padding of 60, only a release at x strictly between 340 and 400 counts.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(editText.getCompoundDrawables()[2] != null) {
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth()) {
                            suppressClick = true;
                            editText.setText("");
                            query.setQry_dttm_start("");
                            TraceUtility.traceShowToast(context, "(st)cancle tab!");
                            resetTabs(true);
                        }
                    }
                }
                // Returning false lets the EditText handle the touch as usual, which is why the
                // click that follows must be skipped through the flag.
                return false;
            }
        });

        startDateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Disabled fields keep their drawables. Enabled ones show the right icon only
                // while text is present, loading bi5_blue when none is set.
                if (startDateEdit.isEnabled()) {
                    Drawable x = startDateEdit.getCompoundDrawables()[2];
                    if (x == null) {
                        x = context.getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its intrinsic size first.
                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
                    startDateEdit.setCompoundDrawables(startDateEdit.getCompoundDrawables()[0],
                            startDateEdit.getCompoundDrawables()[1],
                            s.length() > 0 ? x : null,
                            startDateEdit.getCompoundDrawables()[3]);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }
        });

        final EditText endDateEdit = this.endDateEdit;
        endDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(editText.getCompoundDrawables()[2] != null) {
                        // Same clear-icon rule as the start field, but it empties the end date.
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth()) {
                            suppressClick = true;
                            editText.setText("");
                            query.setQry_dttm_end("");
                            TraceUtility.traceShowToast(context, "(ed)cancle tab!");
                            resetTabs(true);
                        }
                    }
                }
                return false;
            }
        });

        endDateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (endDateEdit.isEnabled()) {
                    Drawable x = endDateEdit.getCompoundDrawables()[2];
                    if(x == null) {
                        x = context.getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
                    endDateEdit.setCompoundDrawables(endDateEdit.getCompoundDrawables()[0],
                            endDateEdit.getCompoundDrawables()[1],
                            s.length() > 0 ? x : null,
                            endDateEdit.getCompoundDrawables()[3]);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }
        });
    }

    /**
     * Returns the live query object that the clear icon and the handler keep changing.
     */
    public ItemQryShiftMaintain getQuery() {
        return query;
    }

    /**
     * The clicked view's id is handed to the dialog and comes back in the handler's message, which
     * uses it to choose the field to fill.
     */
    public void showDateTimePicker(View v) {
        InfoDateTime d = new InfoDateTime();
        InfoDateTime date = d.getInfoDateTime(DateTimeUtility.getCurrentDateString());
        DateTimeDialogHelper.DTDShowType dtdShowType = DateTimeDialogHelper.DTDShowType.eDate;

        if ((dialog == null) || (!dialog.isShowing())) {
            String strTracerForShowToast = "";


            try
            {
                // Without bounds the picker starts at the date in the field. With valid bounds it
                // starts at the initial start date. Otherwise it starts at today's date.
                if (initialQuery == null) {
                    date = new InfoDateTime().getInfoDateTime(((EditText)v).getText().toString());
                    dialog = new DateTimeDialogHelper().createDialog(context, date, dtdShowType, handler, v.getId());
                } else if (DateTimeUtility.isDateFormatValid("yyyy-MM-dd", initialQuery.getQry_dttm_start()) && DateTimeUtility.isDateFormatValid("yyyy-MM-dd", initialQuery.getQry_dttm_end()))
                {
                    date = new InfoDateTime().getInfoDateTime((initialQuery.getQry_dttm_start()));
                    if (date == null) {
                        date = new InfoDateTime().getInfoDateTime((initialQuery.getQry_dttm_start()));
                    }

                    Date startDate = DateTimeUtility.parseDate(initialQuery.getQry_dttm_start(), "yyyy-MM-dd");
                    Date endDate = DateTimeUtility.parseDate(initialQuery.getQry_dttm_end(), "yyyy-MM-dd");
                    dialog = new DateTimeDialogHelper().createRollDialog(context, date, handler, v.getId(), startDate, endDate);
                } else {
                    dialog = new DateTimeDialogHelper().createDialog(context, date, dtdShowType, handler, v.getId());
                }

                if(AppUtility.isEmptyString(strTracerForShowToast)) {
                    dialog.show();
                }
            }
            catch(IllegalArgumentException e)
            {
                // Any failure while building or showing the dialog becomes a bottom toast with the
                // message and the date used.
                strTracerForShowToast = "IllegalArgumentException：" + e.getMessage() + " / " + date.toString();
            }
            catch (Exception e) {
                strTracerForShowToast = "Exception：" + e.getMessage() + " / " + date.toString();
            }
            finally {
                if(!AppUtility.isEmptyString(strTracerForShowToast)) {
                    ((AppBaseActivity) context).showToast(strTracerForShowToast, Gravity.BOTTOM);
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, the handler uses the Looper of the thread that
     * creates the controller, so construction must happen on a thread that has one, such as the
     * main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInput();

            Bundle dataAry = msg.getData();
            switch (msg.what) {
                // Message 3001 carries the source view id under BUNDLE_OBJECT and the picked date
                // under data. Ids other than the two batch date fields only close the dialog.
                case 3001: {
                    int resId = dataAry.getInt("BUNDLE_OBJECT");
                    String _date = dataAry.getString("data");
                    switch (resId) {
                        case R.id.activity_shift_create_batch_edtDateStart:
                            startDateEdit.setText(_date);
                            query.setQry_dttm_start(_date);
                            saveQuery();
                            break;
                        case R.id.activity_shift_create_batch_edtDateEnd:
                            endDateEdit.setText(_date);
                            query.setQry_dttm_end(_date);
                            saveQuery();
                            break;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                }
                // Message 3002 only dismisses and forgets the dialog.
                case 3002: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };
}
