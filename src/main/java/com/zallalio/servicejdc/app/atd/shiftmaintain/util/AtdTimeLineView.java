/*
 * Renders a paged day timeline of up to six users side by side. Each slot shows a name with a
 * check icon, an area for off-day entries, and a column where each shift is a block whose top
 * margin and height are scaled from its start time and duration within the displayed day. The host
 * passes the root view and a user list to the constructor, then calls setData or setProcDate to
 * draw. addSchedule, removeSchedule and replaceSchedule change a user's schedule list in place and
 * redraw only that user's slot through refreshData, the single drawing routine. Clicks are
 * resolved from the user and schedule stored as view tags and forwarded to the TimeLineCallback
 * with the current action mode and displayed date.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.atd.check.ShiftConflictChecker;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.atd.util.AtdUtility.emAtdCheckType;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Drives views that already exist under rootView. The layout must contain every id looked up in
 * findViews; a missing one leaves a null array entry, and bindClickListeners then throws a
 * NullPointerException.
 */
public class AtdTimeLineView {

    /**
     * Error kinds passed to TimeLineCallback.onError: setProcDate reports err_datefail and
     * addScheduleItem reports err_classfail. Nothing in this class raises err_fail.
     */
    public enum emErrList
    {
        err_datefail("err_datefail","date formt error"),
        err_classfail("err_classfail","班別資料轉換異常"),
        err_fail("err_fail","無法預期的錯誤")
        ;

        public String sErrCode;
        public String sErrMsg;

        emErrList(String sErrCode,String sErrMsg)
        {
            this.sErrCode = sErrCode;
            this.sErrMsg = sErrMsg;
        }

        public String getCode() {
            return sErrCode;
        }
        public String getErrMsg() {
            return sErrMsg;
        }

        /**
         * Enum constants are single shared instances, so these setters change the code or message
         * seen by every user of that constant for the rest of the process.
         */
        public void setCode(String sErrCode) {
            this.sErrCode = sErrCode;
        }
        public void setErrMsg(String sErrMsg) {
            this.sErrMsg = sErrMsg;
        }
    }

    /**
     * mode_edit is the only mode that shows the per-slot add buttons; mode_show and mode_none hide
     * them. The mode is also passed to onScheduleClick so the host can decide what a tap on a
     * schedule means.
     */
    public enum emActionMode {mode_none, mode_show, mode_edit}
    private String logTag = AtdTimeLineView.class.getSimpleName();

    private Context mContext = null;

    /**
     * Kept as a raw list, but every element is cast to ItemAtdSchUser, so any other element type
     * fails with ClassCastException. The reference is stored, not copied, so schedule edits here
     * change the caller's objects.
     */
    List userList;
    /**
     * Index in userList of the user drawn in slot 0. Prev moves it down by pageSize and stops at
     * 0; Next and refreshData stop it at size - 1.
     */
    private int pageStart = 0;
    /**
     * Number of on-screen slots. The arrays below are sized from it, which works only because
     * field initializers run in textual order. It must equal the six ids per kind wired in
     * findViews.
     */
    private int pageSize = 6;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private emActionMode actionMode;

    /**
     * Pixels per hour, truncated to int by dpToPx. minuteHeightPx keeps the fractional per-minute
     * share so that durations are scaled without a second rounding per minute.
     */
    private int hourHeightPx;
    private float minuteHeightPx;     // 一分鐘的高度 (px)
    private int columnWidthPx;

    private TimeLineCallback callback = null;
    // 可點擊元件引用
    private View rootView;
    /**
     * All slot arrays share one index, position 0 to pageSize - 1, and slot i shows
     * userList[pageStart + i].
     */
    private TextView[] userNameViews = new TextView[pageSize];
    private LinearLayout[] itemLayouts = new LinearLayout[pageSize];
    private ImageView[] infoTagViews = new ImageView[pageSize];
    private LinearLayout[] holidayLayouts = new LinearLayout[pageSize];

    private View[] mainColumnViews = new View[pageSize];
    private LinearLayout[] mainItemLayouts = new LinearLayout[pageSize];
    private ConstraintLayout[] timelineLayouts = new ConstraintLayout[pageSize];
    private ImageButton[] addButtons = new ImageButton[pageSize];

    private ImageView prevButton;
    private ImageView nextButton;
    private TextView bottomMessage;

    // 提供給外部使用
    String procDate = "";   // 目前被顯示的日期 yyyy-MM-dd
    /**
     * Created lazily by setCheckType. refreshData falls back to type_none for any user without an
     * entry.
     */
    HashMap checkTypes;       // map<userSn(Integer), emCheckType>

    /**
     * Callbacks run on the thread that delivered the click. onPrevPage and onNextPage fire after
     * the new page has already been drawn.
     */
    public interface TimeLineCallback {
        void onUserNameClick(ItemAtdSchUser user);
        void onAddClick(ItemAtdSchUser user, String date);
        void onScheduleClick(ItemAtdSchUser user, ItemZallaVo schedule, emActionMode mode, String date);
        void onNextPage();
        void onPrevPage();
        /**
         * itemclass is null for err_datefail and is the rejected schedule for err_classfail.
         */
        void onError(emErrList errType, ItemZallaVo itemclass);
    }

    /**
     * Calling with the current mode does nothing. Otherwise the mode is stored first, because the
     * switch reads the field rather than the argument, and all six add buttons are shown or
     * hidden, including those of empty slots, whose null user tag makes clicks no-ops.
     */
    public void setActionMode(emActionMode emMode) {
        if (actionMode != emMode) {
            setMode(emMode);
            for (ImageButton ibButton : addButtons) {
                switch (actionMode) {
                    case mode_show:
                        ibButton.setVisibility(View.GONE);
                        break;
                    case mode_edit:
                        ibButton.setVisibility(View.VISIBLE);
                        break;
                    case mode_none:
                    default:
                        ibButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setMode(emActionMode emMode)
    {
        actionMode = emMode;
    }

    public void setCallback(TimeLineCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the icon type per userSn and updates icons only on slots currently showing that user.
     * Other users pick it up on their next redraw.
     */
    public void setCheckType(ItemAtdSchUser user, AtdUtility.emAtdCheckType check) {
        if (checkTypes == null)
            checkTypes = new HashMap<Integer, AtdUtility.emAtdCheckType>();
        checkTypes.put(user.getUserSn(), check);
        refreshCheckIcons();
    }

    /**
     * Order matters: sizes need the context, listeners need the views found, and setActionMode
     * touches addButtons. Starting from mode_none guarantees that the switch to mode_show actually
     * runs and hides the add buttons. Nothing is drawn until setData or setProcDate.
     */
    public AtdTimeLineView(View rootView, List userList) {
        this.rootView = rootView;
        this.mContext = rootView.getContext();
        actionMode = emActionMode.mode_none;
        this.userList = userList;
        initSizes();
        findViews();
        bindClickListeners();

        setActionMode(emActionMode.mode_show);
    }

    /**
     * Example at density 2.0: 60.25dp gives (int)120.5 = 120 px per hour, so a minute is 2.0 px,
     * and the block width is 2000 px.
     */
    private void initSizes() {
        hourHeightPx = dpToPx(mContext,60.25f);
        minuteHeightPx = hourHeightPx / 60f;
        columnWidthPx = dpToPx(mContext, 1000f);
    }

    private void findViews() {

        itemLayouts[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem1);
        itemLayouts[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem2);
        itemLayouts[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem3);
        itemLayouts[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem4);
        itemLayouts[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem5);
        itemLayouts[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem6);


        userNameViews[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_tvItem1User);
        userNameViews[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_tvItem2User);
        userNameViews[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_tvItem3User);
        userNameViews[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_tvItem4User);
        userNameViews[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_tvItem5User);
        userNameViews[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_tvItem6User);

        infoTagViews[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivItem1InfoTag);
        infoTagViews[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivItem2InfoTag);
        infoTagViews[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivItem3InfoTag);
        infoTagViews[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivItem4InfoTag);
        infoTagViews[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivItem5InfoTag);
        infoTagViews[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivItem6InfoTag);

        holidayLayouts[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem1Holiday);
        holidayLayouts[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem2Holiday);
        holidayLayouts[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem3Holiday);
        holidayLayouts[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem4Holiday);
        holidayLayouts[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem5Holiday);
        holidayLayouts[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llItem6Holiday);


        mainColumnViews[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_viMainCol1);
        mainColumnViews[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_viMainCol2);
        mainColumnViews[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_viMainCol3);
        mainColumnViews[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_viMainCol4);
        mainColumnViews[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_viMainCol5);
        mainColumnViews[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_viMainCol6);

        mainItemLayouts[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llMainItem1);
        mainItemLayouts[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llMainItem2);
        mainItemLayouts[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llMainItem3);
        mainItemLayouts[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llMainItem4);
        mainItemLayouts[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llMainItem5);
        mainItemLayouts[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_llMainItem6);

        timelineLayouts[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_clMainItem1);
        timelineLayouts[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_clMainItem2);
        timelineLayouts[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_clMainItem3);
        timelineLayouts[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_clMainItem4);
        timelineLayouts[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_clMainItem5);
        timelineLayouts[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_clMainItem6);

        addButtons[0] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ibItem1Add);
        addButtons[1] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ibItem2Add);
        addButtons[2] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ibItem3Add);
        addButtons[3] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ibItem4Add);
        addButtons[4] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ibItem5Add);
        addButtons[5] = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ibItem6Add);

        prevButton = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivBottomActionPrev);
        nextButton = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_ivBottomActionNext);
        bottomMessage = rootView.findViewById(R.id.atd_manage_maintsche_day_mode_tvBottomMessage);
    }

    /**
     * clickListener is a field initializer, so it is already set when the constructor reaches this
     * call.
     */
    private void bindClickListeners() {
        for (int i = 0; i < pageSize; i++) {
            userNameViews[i].setOnClickListener(clickListener);
            holidayLayouts[i].setOnClickListener(clickListener);
            addButtons[i].setOnClickListener(clickListener);
        }
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    /**
     * One listener for all fixed views, dispatched by view id. Slot rows act only when the view
     * carries the tags that showUserName and showHolidayItem set, so cleared slots ignore taps.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int viewId = view.getId();
            if (viewId == R.id.atd_manage_maintsche_day_mode_tvItem1User || viewId == R.id.atd_manage_maintsche_day_mode_tvItem2User || viewId == R.id.atd_manage_maintsche_day_mode_tvItem3User || viewId == R.id.atd_manage_maintsche_day_mode_tvItem4User || viewId == R.id.atd_manage_maintsche_day_mode_tvItem5User || viewId == R.id.atd_manage_maintsche_day_mode_tvItem6User) {

                if (callback != null) {

                    // A cleared or empty slot has a null user tag, so the tap is dropped instead
                    // of sending a null user.
                    if (view.getTag(R.id.tag_timeline_class_ItemAtdSchUser) == null)
                        return;

                    ItemAtdSchUser user = (ItemAtdSchUser) view.getTag(R.id.tag_timeline_class_ItemAtdSchUser);
                    callback.onUserNameClick( user);
                }

            } else if (viewId == R.id.atd_manage_maintsche_day_mode_llItem1Holiday || viewId == R.id.atd_manage_maintsche_day_mode_llItem2Holiday || viewId == R.id.atd_manage_maintsche_day_mode_llItem3Holiday || viewId == R.id.atd_manage_maintsche_day_mode_llItem4Holiday || viewId == R.id.atd_manage_maintsche_day_mode_llItem5Holiday || viewId == R.id.atd_manage_maintsche_day_mode_llItem6Holiday) {

                if (callback != null) {

                    if (view.getTag(R.id.tag_timeline_class_ItemAtdSchUser) == null)
                        return;

                    if (view.getTag(R.id.tag_timeline_class_ItemZallaVo) == null)
                        return;

                    ItemAtdSchUser user = (ItemAtdSchUser) view.getTag(R.id.tag_timeline_class_ItemAtdSchUser);
                    ItemZallaVo itemclass = (ItemZallaVo) view.getTag(R.id.tag_timeline_class_ItemZallaVo);
                    callback.onScheduleClick( user, itemclass, actionMode, procDate);
                }

            } else if (viewId == R.id.atd_manage_maintsche_day_mode_ibItem1Add || viewId == R.id.atd_manage_maintsche_day_mode_ibItem2Add || viewId == R.id.atd_manage_maintsche_day_mode_ibItem3Add || viewId == R.id.atd_manage_maintsche_day_mode_ibItem4Add || viewId == R.id.atd_manage_maintsche_day_mode_ibItem5Add || viewId == R.id.atd_manage_maintsche_day_mode_ibItem6Add) {

                if (callback != null) {

                    if (view.getTag(R.id.tag_timeline_class_ItemAtdSchUser) == null)
                        return;

                    ItemAtdSchUser user = (ItemAtdSchUser) view.getTag(R.id.tag_timeline_class_ItemAtdSchUser);
                    callback.onAddClick( user, procDate);
                }

            } else if (viewId == R.id.atd_manage_maintsche_day_mode_ivBottomActionPrev) {

                // Example: from pageStart 6, Prev gives 0; from 3 it would give -3 and is clamped
                // to 0. The page is redrawn even when no callback is set.
                pageStart -= pageSize;
                if (pageStart <= 0) {
                    pageStart = 0;
                }

                refreshData(-1);  // 立即刷新螢幕

                if (callback != null) {
                    callback.onPrevPage();
                }

            } else if (viewId == R.id.atd_manage_maintsche_day_mode_ivBottomActionNext) {

                // Example with 14 users: from 6, Next gives 12; from 12 it would give 18 and is
                // clamped to 13. refreshData hides Next on the last page, so the clamp is a
                // backstop.
                pageStart += pageSize;
                if (userList != null && pageStart > userList.size() - 1) {
                    pageStart = userList.size() - 1;
                }
                refreshData(-1);  // 立即刷新螢幕

                if (callback != null) {
                    callback.onNextPage();
                }
            }
        }
    };

    /**
     * A positive iRefreshUserID limits redrawing to the slot showing that userSn, plus any slots
     * past the end of the list. Zero or a negative value, as with -1, redraws all slots. The
     * bottom message and navigation are updated either way.
     */
    private void refreshData(int iRefreshUserID) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showData start");
        // An empty or null list clears every slot, hides both arrows and shows the no-data text,
        // leaving pageStart unchanged.
        if (userList == null || userList.size() <= 0) {
            for (int i = 0; i < itemLayouts.length; i++) {
                clearColumn(i);
            }
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            bottomMessage.setText(mContext.getResources().getString(R.string.atd_manage_maintsche_timeline_msg_nodata));
            return;
        }

        // This keeps the offset inside a list that shrank. For example, pageStart 12 with a new
        // list of 5 users becomes 4, so only the fifth user is shown.
        if (pageStart >= userList.size()) {
            pageStart = userList.size() - 1;
        }
        if (pageStart <= 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        // Example with 14 users: pageStart 6 gives 12 < 14, so Next stays visible; pageStart 12
        // gives 18 >= 14, so it is hidden.
        if (pageStart + pageSize >= userList.size()) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        if (userList != null && pageStart < userList.size()) {
            for (int index = pageStart; index < pageStart + pageSize; index++) {
                int position = index - pageStart;
                // Slots whose user does not match are skipped untouched. Indexes past the list end
                // are not filtered, so empty tail slots are still cleared.
                if (iRefreshUserID > 0) {
                    if (index < userList.size() && ((ItemAtdSchUser) userList.get(index)).getUserSn() != iRefreshUserID )
                        continue;
                }

                // Clearing first removes the previous name, holiday entries and blocks before
                // re-adding, because the add methods only append views.
                clearColumn(position);
                if (index >= userList.size())
                    continue;

                // Used when no check type was set for this user. The value is read by userSn,
                // which the map stores as an Integer key.
                emAtdCheckType tempCheckType = emAtdCheckType.type_none;
                if (checkTypes != null && checkTypes.containsKey(((ItemAtdSchUser) userList.get(index)).getUserSn())) {
                    tempCheckType = (emAtdCheckType) checkTypes.get(((ItemAtdSchUser) userList.get(index)).getUserSn());
                }
                showUserName(position, (ItemAtdSchUser) userList.get(index), tempCheckType);

                // A user with no schedule list still gets a name and empty areas.
                if (((ItemAtdSchUser) userList.get(index)).getZallaVo() == null) {
                    continue;
                }

                for (ItemZallaVo itemclass : ((ItemAtdSchUser) userList.get(index)).getZallaVo()) {

                    // Without a displayed date nothing is placed. An entry is shown when either
                    // its start or its end string begins with procDate, so a shift crossing
                    // midnight appears on both days.
                    if (AppUtility.isEmptyString(procDate)) {
                        continue;
                    }

                    // 不在這一天時間內則不顯示
                    if (!(!AppUtility.isEmptyString(itemclass.getWorkinTime()) && itemclass.getWorkinTime().startsWith(procDate)) && !(!AppUtility.isEmptyString(itemclass.getWorkoffTime()) && itemclass.getWorkoffTime().startsWith(procDate)))
                        continue;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showData.sProcDate = " + procDate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showData.itemclass.getWorkinTime() = " + itemclass.getWorkinTime());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showData.itemclass.getWorkoffTime() = " + itemclass.getWorkoffTime());
                    // 如果是假日,顯示在假日區
                    if (AppUtility.isStringEqualsIgnoreCase(itemclass.getIsOffday(), "Y")) {
                        // Entries marked off-day "Y" go to the holiday area without time
                        // positioning; all others become timeline blocks.
                        showHolidayItem(position, (ItemAtdSchUser) userList.get(index), itemclass);

                        // 非假日正常顯示
                    } else {
                        addScheduleItem(position, (ItemAtdSchUser) userList.get(index), itemclass);
                    }
                }
            }
        }

        // Example with 14 users: pageStart 6 shows "7 ~ 12" and pageStart 12 shows "13 ~ 14".
        // pageStart 13 shows just "14", because the end is not greater than the start.
        int iDisplayPageStart = pageStart+1;
        int iDisplayPageEnd = pageStart+pageSize;
        if (iDisplayPageEnd > userList.size()) {
            iDisplayPageEnd = userList.size();
        }
        String sDisplayStart = String.valueOf(iDisplayPageStart);
        if (pageSize > 1 && iDisplayPageEnd > iDisplayPageStart)
        {
            sDisplayStart = sDisplayStart + " ~ " + String.valueOf(iDisplayPageEnd);
        }
        bottomMessage.setText(mContext.getResources().getString(R.string.atd_manage_maintsche_timeline_msg_user_scope, String.valueOf(userList.size()), sDisplayStart ));
    }

    public void setProcDate(String sProcDate) {
        // A date rejected by isValidDate leaves the current procDate and screen unchanged and reports
        // err_datefail with a null schedule.
        if (DateTimeUtility.isValidDate(sProcDate))
        {
            this.procDate = sProcDate;
            refreshData(-1);
        }
        else
        {
            if (callback != null) {
                callback.onError(emErrList.err_datefail, null);
            }
        }

    }

    /**
     * Matches the user by userSn, then the first schedule with the same work date
     * (case-insensitive), classSn and holidayTypeSn. Only that one entry is removed. Unboxing
     * those Integers throws if any of them is null.
     */
    public void removeSchedule(ItemAtdSchUser user, ItemZallaVo schedule) {
        if (userList != null) {
            for (ItemAtdSchUser userTemp : (List<ItemAtdSchUser>) userList) {
                if (userTemp.getUserSn().intValue() != user.getUserSn().intValue())
                    continue;
                List<ItemZallaVo> scheduleList = userTemp.getZallaVo();
                for (ItemZallaVo itemclassTemp : scheduleList) {
                    if (!AppUtility.isStringEqualsIgnoreCase(itemclassTemp.getWorkDate(), schedule.getWorkDate()))
                        continue;
                    if (itemclassTemp.getClassSn().intValue() != schedule.getClassSn().intValue())
                        continue;
                    if (itemclassTemp.getHolidayTypeSn().intValue() != schedule.getHolidayTypeSn().intValue())
                        continue;
                    // The break straight after remove ends the for-each before its iterator
                    // advances over the changed list.
                    scheduleList.remove(itemclassTemp);
                    break;
                }
                break;
            }
        }
        // Only the affected user's slot is redrawn, and only if that user is on the current page.
        refreshData(user.getUserSn());
    }

    /**
     * Uses the same matching rule as removeSchedule for oldSchedule.
     */
    public void replaceSchedule(ItemAtdSchUser user, ItemZallaVo oldSchedule, ItemZallaVo newSchedule) {
        if (userList != null) {
            for (ItemAtdSchUser userTemp : (List<ItemAtdSchUser>) userList) {
                if (userTemp.getUserSn().intValue() != user.getUserSn().intValue())
                    continue;
                List<ItemZallaVo> scheduleList = userTemp.getZallaVo();
                for (ItemZallaVo itemclassTemp : scheduleList) {
                    if (!AppUtility.isStringEqualsIgnoreCase(itemclassTemp.getWorkDate(), oldSchedule.getWorkDate()))
                        continue;
                    if (itemclassTemp.getClassSn().intValue() != oldSchedule.getClassSn().intValue())
                        continue;
                    if (itemclassTemp.getHolidayTypeSn().intValue() != oldSchedule.getHolidayTypeSn().intValue())
                        continue;
                    scheduleList.remove(itemclassTemp);
                    break;
                }
                // Runs whether or not a match was removed, so an unmatched oldSchedule turns this
                // into an append. The new entry goes at the end of the list.
                scheduleList.add(newSchedule);
                break;
            }
        }
        refreshData(user.getUserSn());
    }

    /**
     * pageStart is kept, so new data is shown from the same offset as before, unless that offset
     * is past the end of the new list, in which case it moves to the last user.
     */
    public void setData(List userList, String dt) {
        this.userList = userList;
        this.procDate = dt;
        refreshData(-1);
    }

    /**
     * Appends to the first user whose userSn equals iUserID. If none matches, the list is
     * unchanged but the slot redraw still runs.
     */
    public void addSchedule(int iUserID, ItemZallaVo item) {
        if (userList != null) {
            for (ItemAtdSchUser userItem : (List<ItemAtdSchUser>) userList) {
                if (userItem.getUserSn().intValue() != iUserID)
                    continue;
                List<ItemZallaVo> scheduleList = userItem.getZallaVo();
                scheduleList.add(item);
                break;
            }
        }
        refreshData(iUserID);
    }

    /**
     * The user is stored as a tag on both the name view and the add button; the click handler
     * reads it back from there.
     */
    private void showUserName(int iPosition, ItemAtdSchUser user, emAtdCheckType checkType) {
        if (iPosition < 0 || iPosition >= userNameViews.length) {
            return;
        }

        TextView userNameView = userNameViews[iPosition];
        ImageView infoTagView = infoTagViews[iPosition];
        View addButton = addButtons[iPosition];
        // Clearing path used by clearColumn. It blanks the text, hides the icon and drops the tags
        // so taps on the slot are ignored.
        if (user == null) {
            userNameView.setTag(R.id.tag_timeline_class_ItemAtdSchUser, null);
            userNameView.setTag(R.id.tag_timeline_class_ItemZallaVo, null);
            userNameView.setText("");
            infoTagView.setVisibility(View.INVISIBLE);
            addButton.setTag(R.id.tag_timeline_class_ItemAtdSchUser, null);
            return;
        }
        userNameView.setText(user.getUserName());
        infoTagView.setVisibility(View.VISIBLE);
        infoTagView.setImageResource(checkType.getIcon());

        userNameView.setTag(R.id.tag_timeline_class_ItemAtdSchUser, user);
        addButton.setTag(R.id.tag_timeline_class_ItemAtdSchUser, user);
    }

    /**
     * A null itemclass clears the slot's holiday area; otherwise one inflated entry is appended.
     */
    private void showHolidayItem(int iPosition, ItemAtdSchUser user, ItemZallaVo itemclass) {
        if (iPosition < 0 || iPosition >= holidayLayouts.length)
            return;
        LinearLayout layout = holidayLayouts[iPosition];
        if (itemclass == null) {
            layout.setTag(R.id.tag_timeline_class_ItemAtdSchUser, null);
            layout.setTag(R.id.tag_timeline_class_ItemZallaVo, null);
            // This is the only place holiday entries are removed, which is why refreshData clears
            // each slot before drawing.
            layout.removeAllViews();
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.atd_manage_maintsche_day_mode_classitem, null, false);
        TextView tvData = view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_tvItemData);
        ImageView ivInfoTag = view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_ivItemInfoTag);
        ImageView ivSiftIn = view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_ivShiftIn);
        ImageView ivShiftOut = view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_ivShiftOut);

        view.setId(View.generateViewId());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Several off-day entries on the same day are appended to the same LinearLayout one after
        // another.
        layout.addView(view);

        // The tags sit on the shared layout, so each new entry overwrites them; a tap reports the
        // last entry added for that slot.
        layout.setTag(R.id.tag_timeline_class_ItemAtdSchUser, user);
        layout.setTag(R.id.tag_timeline_class_ItemZallaVo, itemclass);
        tvData.setGravity(Gravity.CENTER);

        String title = ShiftConflictChecker.getShiftTitle(mContext, itemclass);
        tvData.setText(title);

        ivInfoTag.setVisibility(View.GONE);
        if (itemclass.getIsEdit()) {
            ivInfoTag.setVisibility(View.VISIBLE);
        }
        // An empty shift document id hides both markers. Otherwise status "S" (any case) shows the
        // shift-in marker and any other status shows the shift-out marker.
        if (itemclass.getShiftDocId().isEmpty()) {
            ivSiftIn.setVisibility(View.GONE);
            ivShiftOut.setVisibility(View.GONE);
        } else if("S".equalsIgnoreCase(itemclass.getStatus())) {
            ivSiftIn.setVisibility(View.VISIBLE);
        } else {
            ivShiftOut.setVisibility(View.VISIBLE);
        }

        // Text is black on an exactly opaque-white background and white on any other colour, so it
        // stays readable.
        int color = itemclass.getShiftColor();
        int colorWhite = parseColorOrDefault("#FFFFFF", "#FFFFFF");
        tvData.setTextColor(color == colorWhite ? mContext.getColor(R.color.Black) : colorWhite);
        tvData.setBackgroundColor(color);
    }

    /**
     * Resets one slot: the name and icon, the holiday area and every timeline block.
     */
    private void clearColumn(int iColumnIndex)  {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearCol start. iCol=" + iColumnIndex);

        showUserName(iColumnIndex, null, emAtdCheckType.type_none);
        showHolidayItem(iColumnIndex, null, null);
        addScheduleItem(iColumnIndex, null, null);
    }

    /**
     * Only the icon image is swapped. Slots whose user has no entry keep their current icon.
     */
    private void refreshCheckIcons() {
        if (checkTypes == null)
            return;
        for (int position = 0; position < userNameViews.length; position++) {
            if (userNameViews[position] == null || userNameViews[position].getTag(R.id.tag_timeline_class_ItemAtdSchUser) == null)
                continue;
            ItemAtdSchUser user = (ItemAtdSchUser) userNameViews[position].getTag(R.id.tag_timeline_class_ItemAtdSchUser);
            if (checkTypes.containsKey(user.getUserSn())) {
                infoTagViews[position].setImageResource(((emAtdCheckType) checkTypes.get(user.getUserSn())).getIcon());
            }
        }
        return;
    }

    /**
     * Returns the parsed colour, or the fallback if parsing throws. The fallback parse itself is
     * not guarded.
     */
    private static int parseColorOrDefault(String colorValue, String fallbackHex) {
        try {
            return Color.parseColor(colorValue);
        } catch (Exception e) {
            return Color.parseColor(fallbackHex);
        }
    }

    /**
     * A null itemclass removes all blocks from the slot. Otherwise a block is added whose position
     * and height come from the part of the shift that falls on procDate.
     */
    private void addScheduleItem(int iPosition, ItemAtdSchUser user, ItemZallaVo itemclass) {
        if (iPosition < 0 || iPosition >= timelineLayouts.length) {
            return;
        }

        ConstraintLayout timelineContainer = timelineLayouts[iPosition];
        // This is the only place blocks are removed; refreshData relies on it through clearColumn.
        if (itemclass == null) {
            timelineContainer.removeAllViews();
            return;
        }

        // 當開始/結束時間為空 不顯示 UI
        String sStart = itemclass.getWorkinTime();
        String sEnd = itemclass.getWorkoffTime();
        // A shift without both times cannot be sized, so it is skipped silently, with no error
        // callback.
        if (AppUtility.isEmptyString(sStart) || AppUtility.isEmptyString(sEnd)) {
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.atd_manage_maintsche_day_mode_classitem, null, false);
        TextView tvData = (TextView)view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_tvItemData);
        ImageView ivInfoTag = view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_ivItemInfoTag);
        ImageView ivSiftIn = view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_ivShiftIn);
        ImageView ivShiftOut = view.findViewById(R.id.atd_manage_maintsche_day_mode_classitem_ivShiftOut);

        ivInfoTag.setVisibility(View.GONE);
        if (itemclass.getIsEdit()) {
            ivInfoTag.setVisibility(View.VISIBLE);
        }
        if (itemclass.getShiftDocId().isEmpty()) {
            ivSiftIn.setVisibility(View.GONE);
            ivShiftOut.setVisibility(View.GONE);
        } else if("S".equalsIgnoreCase(itemclass.getStatus())) {
            ivSiftIn.setVisibility(View.VISIBLE);
        } else {
            ivShiftOut.setVisibility(View.VISIBLE);
        }


        view.setTag(R.id.tag_timeline_class_ItemAtdSchUser, user);
        view.setTag(R.id.tag_timeline_class_ItemZallaVo, itemclass);

        int color = itemclass.getShiftColor();

        int colorWhite = parseColorOrDefault("#FFFFFF", "#FFFFFF");
        tvData.setTextColor(color == colorWhite ? mContext.getColor(R.color.Black) : colorWhite);
        tvData.setBackgroundColor(color);

        tvData.setSingleLine(false);
        String title = ShiftConflictChecker.getShiftTitle(mContext, itemclass);
        if (AppUtility.isEmptyString(itemclass.getLocName())==false)
        {
            title = title +"\n"+itemclass.getLocName();    // 如果有地點，再加到UI上
        }
        tvData.setText(title);

        // ConstraintSet addresses views by id, so each block needs its own generated id before
        // constraints are set.
        view.setId(View.generateViewId());
        ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        Calendar sProcDate = Calendar.getInstance(Locale.ENGLISH);
        sProcDate = DateTimeUtility.parseCalendar(sEnd, "yyyy-MM-dd HH:mm");    // 取得結束時間的 日期部分

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.sProcDate = " + procDate);
        // 如果開始時間不是以 當日部分開始，將系統開始時間調整為當日指定的日期
        if (sStart.startsWith(procDate) == false)
        {

            // A shift that started the previous day is drawn from midnight of procDate. For
            // example, a 22:00 to 06:00 shift shown on its second day starts at 00:00.
            sStart =procDate+" 00:00";
        }
        Calendar sStartDate = DateTimeUtility.parseCalendar(sStart, "yyyy-MM-dd HH:mm");

        // 如果結束時間不在當日，將結束時間調整為隔日 00:00
        if (sEnd.startsWith(procDate) == false)
        {
            // A shift that ends after procDate is clipped to a time built by formatDateAddDays from procDate at
            // 00:00:00, with " 00:00" appended, and then parsed the same way as the start.
            sEnd=DateTimeUtility.formatDateAddDays(procDate+" 00:00:00",1)+" 00:00";
        }
        // Strings built above follow the same "yyyy-MM-dd HH:mm" pattern as the stored times, so
        // one format parses all of them.
        Calendar sPreDate = DateTimeUtility.parseCalendar(sEnd, "yyyy-MM-dd HH:mm");

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.sStart = " + sStart);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.sEnd = " + sEnd);



        // 開始日小於結束日且結束小時不為 0，或結束時間不大於開始時間，視為班別資料異常
        if (((sStartDate.get(Calendar.DAY_OF_MONTH) < sPreDate.get(Calendar.DAY_OF_MONTH)) && (sPreDate.get(Calendar.HOUR_OF_DAY)!= 0))
                || sStartDate.compareTo(sPreDate)>= 0)
        {
            // Reached when the clipped end is not after the clipped start, for example a shift of
            // 09:00 to 09:00. The inflated view was never added, so the column is left unchanged.
            if (callback != null) {
                callback.onError(emErrList.err_classfail, itemclass);
            }
            return ;
        }


        // 建立當前的小時/分區間
        long lDiffMinute = ((sPreDate.getTimeInMillis() - sStartDate.getTimeInMillis()) / 60 / 1000);

        // Example at density 2.0 (120 px per hour, 2.0 px per minute): a 22:00 shift clipped to
        // next-day 00:00 lasts 120 minutes, giving height 240 and top margin 22*120 = 2640. A
        // start of 08:30 gives a top margin of 8*120 + 30*2 = 1020.
        int height = (int)(lDiffMinute*minuteHeightPx);

        // 建立約束設定
        ConstraintSet constraintSet = new ConstraintSet();

        // The view is added before clone so the copied set includes it alongside earlier blocks;
        // applyTo then keeps those blocks where they were.
        timelineContainer.addView(view);
        // 設定上邊距
        int marginTop = sStartDate.get(Calendar.HOUR_OF_DAY) * hourHeightPx + (int)(sStartDate.get(Calendar.MINUTE) * minuteHeightPx);


        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.calendar1 = " + DateTimeUtility.calendarToString(sStartDate));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.calendar2 = " + DateTimeUtility.calendarToString(sPreDate));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.height = " + height);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.width = " + columnWidthPx);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.marginTop = " + marginTop);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.oneHourPx60 = " + hourHeightPx);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setNewTextView.foneMimutePx1 = " + minuteHeightPx);




        // 設定寬度
        constraintSet.constrainWidth(view.getId(), columnWidthPx);

        // 複製容器現有的約束
        constraintSet.clone(timelineContainer);
        // The height comes from the clipped duration computed above.
        constraintSet.constrainHeight(view.getId(), height);

        // 設定左右對齊
        constraintSet.connect(view.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        // 設定上邊對齊
        constraintSet.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginTop);

        // 套用修改
        constraintSet.applyTo(timelineContainer);

        // Each block gets its own listener because blocks are created dynamically and are not
        // covered by bindClickListeners.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (callback != null) {

                    if (view.getTag(R.id.tag_timeline_class_ItemAtdSchUser) == null)
                        return;
                    if (view.getTag(R.id.tag_timeline_class_ItemZallaVo) == null)
                        return;

                    ItemAtdSchUser user = (ItemAtdSchUser) view.getTag(R.id.tag_timeline_class_ItemAtdSchUser);
                    ItemZallaVo itemclass = (ItemZallaVo) view.getTag(R.id.tag_timeline_class_ItemZallaVo);
                    // actionMode and procDate are read when the tap happens, not when the block
                    // was drawn.
                    callback.onScheduleClick(user, itemclass, actionMode, procDate);
                }
            }
        });

        return ;
    }

    /**
     * Truncates rather than rounds: 60.25dp at density 1.5 is 90.375 and becomes 90.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

}
