/*
 * Shows shift-schedule statistics as a paged table: this activity builds the data, and a ViewPager
 * of fragments draws it with up to 6 or 7 columns per page. onCreate restores or reads its inputs:
 * the display mode, the selected user SNs, the week bounds and an InfoGetZallaVoDetail taken from
 * the AppMain cache. initData then builds the users, the columns (dateItems), the rows and the
 * count maps, and renderPage pushes them into the activity-scoped ShiftDetailViewModel. Each
 * TablePageFragment observes that view model, draws its slice of header cells and hands the rows
 * to a TableBodyAdapter, which looks up each cell in the chosen count map. The vertical scroll
 * position is kept in the same view model, so every page restores the same first row and offset.
 * Picking users in a separate filter activity replaces the selection and reruns initData.
 */
package com.zallalio.servicejdc.app.atd.shiftsche;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.atd_manage_maintsche_filter;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAtdListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dialog.ListDialogFactory;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftDetailViewModel;

/**
 * Hosts the statistics screen. Its fields hold the inputs, the derived lists and the count maps.
 * The nested fragment and adapters only read what renderPage publishes through viewModel, so any
 * change made here must be followed by renderPage before it appears.
 */
public class atd_manage_shift_schedule_detail_stat extends AppBaseActivity {
    public static final String TAG = "atd_manage_shift_schedule_detail_stat";
    private AppMain appMain;
    private Context context;
    private Intent intent;
    private Bundle arguments;

    private LinearLayout barLayout;
    private TextView groupText;
    private TextView scheduleDateText;
    private TextView shiftUserText;
    private Button classButton;
    private Button locationButton;

    private RelativeLayout pageLayout;
    private ViewPager vpViewpager;
    private Button prevButton;
    private TextView dotText;
    private Button nextButton;

    /**
     * Set to true when onCreate finds a saved-instance bundle carrying BUNDLE_IsSysDestroy. While
     * it is true, initItem skips reading the intent and the launch cache, because getCacheData has
     * already restored those values. initData resets it through clearSystemReleaseCache.
     */
    private boolean sysRecovery = false;
    /**
     * Schedule detail decoded from the AppMain cache entry BUNDLE_DATA. isDataError stops initData
     * while it is null, and every builder below reads its users, details, classes, holidays,
     * locations and date range.
     */
    private InfoGetZallaVoDetail detailInfo = null;
    /**
     * User SNs that filter the statistics. computeStatData skips detail records whose SN is not in
     * this list, and per-user mode counts only its first entry. initItem fills it with every user
     * SN when the caller passes none.
     */
    private ArrayList selectedUserSns = null;
    /**
     * Inclusive week bounds held as strings and compared lexically by isWeekContainDate.
     * stat_schedul_week_mutil needs both bounds non-empty, otherwise isDataError fails.
     */
    private String weekStart = "";
    private String weekEnd = "";


    /**
     * Columns per page. buildRowItems sets 6 for the week and per-user modes and 7 for the class
     * and location modes, which matches how many header cells updateUI leaves visible.
     */
    public int pageSize;
    /**
     * Last page index reported by onPageSelected. It is stored in the saved-instance bundle and
     * read back by getCacheData.
     */
    public int currentPage;

    /**
     * Maps each user SN to its InfoGetZallaVoDetail.User, in the order of detailInfo.getUsers().
     * buildUserItems rebuilds it, and it turns SNs into user objects for the counts, the title and
     * the selection.
     */
    private LinkedHashMap userMap =  new LinkedHashMap();
    /**
     * Selected users keyed by SN, in insertion order, read by buildSelectedUserNames and by the
     * week-mode rows. buildUserItems only adds to it; the picker callback clears it and fills it
     * again.
     */
    private LinkedHashMap selectedUserMap =  new LinkedHashMap();
    /**
     * Table columns, which are the part that is paged. They are dates in class/location modes, and
     * the count_week column followed by the enabled holiday types in the week and per-user modes.
     * Their count sets the pager's page count.
     */
    public List dateItems = new ArrayList<>();
    /**
     * Table rows for the current mode. In class/location modes this holds the class and holiday
     * rows while locationItems holds the location rows, so the two buttons can switch views
     * without a rebuild.
     */
    public List rowItems = new ArrayList<>();
    public List locationItems = new ArrayList<>();
    /**
     * Float totals for the week and per-user modes, keyed as column key, comma, row key. For
     * example, count_week,<user SN> holds summed hours and H|<holiday type>,<user SN> holds a day
     * count.
     */
    public LinkedHashMap fieldCountMap = new LinkedHashMap();

    /**
     * Cell data for class mode. The key is the work date, a comma, then C|class SN or H|holiday
     * type, and the value is a List of the users scheduled there. The table shows the list's size
     * and lists the users when the cell is tapped.
     */
    public LinkedHashMap classCountMap = new LinkedHashMap();
    /**
     * Integer count of working detail records per work date and location SN, keyed as date, comma,
     * location SN. Off-days and records without a location are not counted.
     */
    public LinkedHashMap locationCountMap = new LinkedHashMap();
    /**
     * Display mode. none means the mode is not yet set, and it makes isDataError fail.
     */
    public emShowStatDataType showType = emShowStatDataType.none;
    /**
     * One ItemAppAtdListData per user, keyed by SN and carrying a selection flag. openUserSelect
     * serializes this list to the user picker.
     */
    public List userItems = new ArrayList<>();

    /**
     * One detail dialog shared by all page fragments, because the field is static.
     * showDetailDialog will not open a second dialog while this one is showing.
     */
    private static Dialog messageDialog;
    /**
     * Handler passed to the dialog factory in showDetailDialog. Message codes 2001 and 2004
     * dismiss the shared messageDialog; any other code is ignored.
     */
    private static Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message input) {
            input.getData();
            switch (input.what) {
                case 2001:
                case 2004:
                    if (messageDialog != null) messageDialog.dismiss();
                    break;
                default:
            }
        }
    };

    /**
     * Activity-scoped view model. The page fragments fetch the same instance through
     * requireActivity(), and that is how renderPage's data and the shared scroll position reach
     * them.
     */
    ShiftDetailViewModel viewModel;
    private ImageView expandImage;

    /**
     * Builds the first column of the week and per-user modes. Its key count_week is matched by
     * computeStatData's keys and by onBindViewHolder, which formats this column with two decimals
     * and shows 0.00 when a row has no entry.
     */
    private ItemListData createWeekHoursItem(final int pos){
        ItemListData item = new ItemListData();

        item.setKey("count_week");
        item.setShowData("count_week");
        item.setSubject(context.getResources().getString(R.string.atd_manage_shift_title_shift_week_hours));

        return item;
    }

    /**
     * Joins the selected user names with commas for the header bar. The counter reaches 6 on the
     * sixth key, so at most five names are listed. With eight users, the result is five names
     * followed by sche_shift_user_more formatted with 8.
     */
    private String buildSelectedUserNames() {
        String strUserNames = "";

        Set<String> keys = selectedUserMap.keySet();
        int intCount = 0;
        for (String key : keys) {
            intCount++;
            if (intCount > 5) {
                return strUserNames + getString(R.string.sche_shift_user_more, keys.size());
            }
            strUserNames += (isEmptyString(strUserNames) ? "" : ",") + ((InfoGetZallaVoDetail.User)selectedUserMap.get(key)).getUserName();
        }

        return strUserNames;
    }

    /**
     * Rebuilds the columns, rows and counts for showType, in that order. computeStatData's
     * per-user branch walks rowItems, so the rows must exist before counting starts.
     */
    private void refreshRowItems(){
        buildDateRowItems();
        switch (showType){
            case stat_info_class:
            case stat_info_location:
                // Both the class rows and the location rows are built, so the class/location
                // buttons only need to change showType and re-render. The second call leaves
                // pageSize at 7, the same value either call sets.
                rowItems = buildRowItems(emShowStatDataType.stat_info_class);
                locationItems = buildRowItems(emShowStatDataType.stat_info_location);
                break;
            default:
                rowItems = buildRowItems(showType);
        }

        computeStatData();
    }

    /**
     * Fills the count maps from detailInfo.getDetail(). All three maps are cleared first, so
     * repeated calls from initData never add to old totals. Each detail record first passes the
     * user filter and, in week mode, the week-range filter; the mode then decides which map and
     * key receive it. fieldCountMap stores boxed Float values, classCountMap stores lists of users
     * and locationCountMap stores Integer values, and onBindViewHolder picks its formatting from
     * that runtime type.
     */
    private void computeStatData(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData()");

        if (fieldCountMap != null){
            fieldCountMap.clear();
        }
        else{
            fieldCountMap = new LinkedHashMap();
        }
        if (classCountMap != null){
            classCountMap.clear();
        }
        else{
            classCountMap = new LinkedHashMap();
        }
        if (locationCountMap != null){
            locationCountMap.clear();
        }
        else{
            locationCountMap = new LinkedHashMap();
        }
        // Week filtering applies only in stat_schedul_week_mutil with both bounds set. In every
        // other mode, every work date passes.
        boolean isShowWeek = showType == emShowStatDataType.stat_schedul_week_mutil
                && !isEmptyString(weekStart)
                && !isEmptyString(weekEnd);

        if (detailInfo.getDetail() != null){
            String sCountKey = "";
            for (InfoGetZallaVoDetail.Detail item: detailInfo.getDetail()){
                // A null selectedUserSns counts every user, while a non-null empty list skips
                // every record.
                if (selectedUserSns != null && !selectedUserSns.contains(item.getUserSn()))
                    continue;
                if (isShowWeek && !isWeekContainDate(item.getWorkDate(), weekStart, weekEnd))
                    continue;
                switch (showType){
                    case stat_schedul_week_mutil:
                        //계산 합계
                        if (isStringEqualsIgnoreCase(item.getIsOffday(),"Y")){
                            // An off-day adds one to that user's count for the holiday type. For
                            // example, two off-days of the same type give H|<type>,<user SN> =
                            // 2.0.
                            sCountKey = "H|" + item.getHolidayTypeSn() + "," + item.getUserSn();
                            if (fieldCountMap.containsKey(sCountKey)){
                                float flCount = ((float) fieldCountMap.get(sCountKey)) + 1;
                                fieldCountMap.put(sCountKey, flCount);
                            }
                            else{
                                fieldCountMap.put(sCountKey, 1.0F);
                            }
                        }
                        else{
                            // A working day adds the record's hours to the user's count_week
                            // total.
                            sCountKey = "count_week" + "," + item.getUserSn();
                            // getWorkHours is parsed as a float and rounded half-up to two
                            // decimals before it is added, so 8.125 adds 8.13. A string that does
                            // not parse throws NumberFormatException from Float.valueOf.
                            float flWorkHours = BigDecimal.valueOf(Float.valueOf(item.getWorkHours())).
                                    setScale(2, RoundingMode.HALF_UP).floatValue();

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData().sCountKey=" + sCountKey);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData().flWorkHours=" + flWorkHours);
                            if (fieldCountMap.containsKey(sCountKey)){
                                flWorkHours += (float) fieldCountMap.get(sCountKey);
                                fieldCountMap.put(sCountKey, flWorkHours);
                            }else{
                                fieldCountMap.put(sCountKey, flWorkHours);
                            }
                        }
                        break;
                    // Per-user mode counts only the first selected user. Each of that user's
                    // records is filed under the weekly date-range row that contains its work
                    // date.
                    case stat_schedul_user:
                        if (selectedUserSns != null && selectedUserSns.size() > 0
                                && isStringEqualsIgnoreCase(item.getUserSn(), (String) selectedUserSns.get(0))){
                            for (ItemListData count: (List<ItemListData>) rowItems){
                                // Row keys here are start|end, as built by buildRowItems.
                                // Splitting on the escaped pipe with limit -1 gives the start
                                // bound at [0] and the end bound at [1].
                                String[] sDate_st_end = count.getKey().split("\\|",-1);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.sDate_st_end=" + count.getKey());
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.item.getWorkDate()=" + item.getWorkDate());
                                // The first range that contains the date takes the record, and the
                                // break below stops the search, so a date is never counted in two
                                // rows.
                                if (isWeekContainDate(item.getWorkDate(), sDate_st_end[0], sDate_st_end[1])){
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.isWeekContainDate");
                                    //계산 합계
                                    if (isStringEqualsIgnoreCase(item.getIsOffday(),"Y")){
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.getIsOffday");
                                        // Uses the same key shapes as week mode, but with the
                                        // date-range row key in place of the user SN, for example
                                        // count_week,<start>|<end>.
                                        sCountKey = "H|" + item.getHolidayTypeSn() + "," + count.getKey();
                                        if (fieldCountMap.containsKey(sCountKey)){
                                            float flCount = ((float) fieldCountMap.get(sCountKey)) + 1;
                                            fieldCountMap.put(sCountKey, flCount);
                                        }
                                        else{
                                            fieldCountMap.put(sCountKey, 1.0F);
                                        }
                                    }
                                    else{
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.isWeekContainDate");
                                        sCountKey = "count_week" + "," + count.getKey();
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.sCountKey=" + sCountKey);
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.item.getWorktimeMinutes()=" + item.getWorktimeMinutes());
                                        float flWorkHours = BigDecimal.valueOf(Float.valueOf(item.getWorkHours())).
                                                setScale(2, RoundingMode.HALF_UP).floatValue();

                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.flWorkHours=" + flWorkHours);
                                        if (fieldCountMap.containsKey(sCountKey)){
                                            flWorkHours += (float) fieldCountMap.get(sCountKey);
                                            fieldCountMap.put(sCountKey, flWorkHours);
                                        }else{
                                            fieldCountMap.put(sCountKey, flWorkHours);
                                        }
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.stat_schedul_user.mapCountInfo.get(sCountKey)=" + fieldCountMap.get(sCountKey));
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    // Class and location modes. Every record is added to classCountMap under its
                    // date and its class or holiday type, and working records with a location also
                    // count toward locationCountMap. Both maps fill in this one pass, which lets
                    // the buttons switch views without recounting.
                    default:
                        if (isStringEqualsIgnoreCase(item.getIsOffday(),"Y")){
                            sCountKey = item.getWorkDate() + "," + "H|" + item.getHolidayTypeSn();
                        }
                        else{
                            sCountKey = item.getWorkDate() + "," + "C|" + item.getClassSn();
                        }
                        // The first user for a key creates the list and later users append to it,
                        // so the list length is the headcount shown in the cell.
                        if (classCountMap.containsKey(sCountKey)){
                            ((List)classCountMap.get(sCountKey)).add(userMap.get(item.getUserSn()));
                        }else{
                            List items = new ArrayList<>();
                            items.add(userMap.get(item.getUserSn()));
                            classCountMap.put(sCountKey, items);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.sCountKey=" + sCountKey);

                        // Off-days and records with an empty location SN are left out of the
                        // location counts.
                        if (!isStringEqualsIgnoreCase(item.getIsOffday(),"Y") && !isEmptyString(item.getLocSn())){
                            sCountKey = item.getWorkDate() + "," + item.getLocSn();
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initFieldStatData.mapCountInfo_location.sCountKey=" + sCountKey);
                            if (locationCountMap.containsKey(sCountKey)){
                                int iLocCount = (int) locationCountMap.get(sCountKey);
                                iLocCount++;
                                locationCountMap.put(sCountKey, iLocCount);
                            }else{
                                locationCountMap.put(sCountKey, 1);
                            }
                        }
                }
            }
        }
    }

    /**
     * Rebuilds dateItems, the paged columns, for showType. The week and per-user modes get
     * count_week plus each enabled holiday type; the other modes get one column per day from
     * getChkScheduleDateSt to getChkScheduleDateEnd, both included.
     */
    private void buildDateRowItems(){
        if (dateItems != null){
            dateItems.clear();
        }
        else{
            dateItems = new ArrayList<>();
        }

        //이번주근무시간, 휴일 추가
        switch (showType){
            case stat_schedul_week_mutil:
            case stat_schedul_user:
                // In these two modes, getAtdHoliday is iterated directly, so it must not be null.
                List<InfoGetZallaVoDetail.Holiday> items = detailInfo.getAtdHoliday();
                ItemListData item = createWeekHoursItem(dateItems.size());
                if (item != null){
                    dateItems.add(item);
                }

                // Holiday columns use the key H|<type SN>, the same prefix computeStatData writes,
                // so the cell lookups line up. Types whose isEnabled is not Y are skipped.
                for (InfoGetZallaVoDetail.Holiday holiday: items){
                    if (!isStringEqualsIgnoreCase(holiday.getIsEnabled(),"Y"))
                        continue;

                    ItemListData item2 = new ItemListData();
                    item2.setKey("H|" + holiday.getHolidayTypeSn());
                    item2.setShowData(holiday.getHolidayTypeSn());
                    item2.setSubject(holiday.getHolidayTypeName());
                    dateItems.add(item2);
                }
                break;
            // Walks the range one day at a time, with both ends included. A start date later than
            // the end date yields no columns, and updatePageIndicator then hides the bar.
            default:
                String sStartDate = detailInfo.getChkScheduleDateSt();
                String sEndDate = detailInfo.getChkScheduleDateEnd();
                Date dEndDate = DateTimeUtility.parseDate(sEndDate, "yyyy-MM-dd");
                Date dStartDate = DateTimeUtility.parseDate(sStartDate, "yyyy-MM-dd");
                while (dStartDate.compareTo(dEndDate) <= 0){
                    ItemListData item2 = new ItemListData();
                    item2.setKey(DateTimeUtility.formatDate(dStartDate));
                    item2.setShowData(DateTimeUtility.formatDate(dStartDate));
                    // The subject drops the first five characters, which for a yyyy-MM-dd string
                    // leaves MM-dd for the header. The full date stays in the key so that updateUI
                    // can derive the weekday from it.
                    item2.setSubject(DateTimeUtility.formatDate(dStartDate).substring(5));
                    dateItems.add(item2);
                    dStartDate = DateTimeUtility.addDays(DateTimeUtility.formatDate(dStartDate), 1);
                }
        }
    }

    /**
     * Rebuilds userMap and the picker list from detailInfo.getUsers(), which must not be null
     * here. Users whose SN is in selectedUserSns are marked selected and added to selectedUserMap.
     * Each label comes from schedule_jobadd_user_data_byUser_short, filled with name(id) and the
     * department name.
     */
    private void buildUserItems(){
        if (userMap != null){
            userMap.clear();
        }
        else{
            userMap = new LinkedHashMap();
        }
        userItems.clear();
        for (InfoGetZallaVoDetail.User user: detailInfo.getUsers()){
            userMap.put(user.getUserSn(), user);

            ItemAppAtdListData item = new ItemAppAtdListData();
            item.setKey(user.getUserSn());
            item.setSubject(getResources().getString(R.string.schedule_jobadd_user_data_byUser_short,
                            user.getUserName() + "(" + user.getUserId() + ")",
                            user.getDeptName()                                                   //부서
                    ));
            if (selectedUserSns != null && selectedUserSns.contains(user.getUserSn())){
                selectedUserMap.put(user.getUserSn(), user);
                item.setIsSelect(true);
            }

            userItems.add(item);
        }
    }

    /**
     * Returns a fresh row list for the given mode and, as a side effect, sets pageSize. Callers
     * assign the result, which lets rowItems and locationItems both come from this one method.
     */
    private List buildRowItems(emShowStatDataType type){
        List rowItems = new ArrayList<>();
        switch (type){
            // One row per selected user, in selectedUserMap order; null users are skipped.
            case stat_schedul_week_mutil:
                pageSize = 6;
                if (selectedUserMap != null){
                    Set<String> keys = selectedUserMap.keySet();
                    for (String key : keys) {
                        InfoGetZallaVoDetail.User user = (InfoGetZallaVoDetail.User)selectedUserMap.get(key);
                        if (user != null){
                            ItemListData item = new ItemListData();
                            item.setKey(user.getUserSn());
                            item.setShowData(user.getUserSn());
                            item.setSubject(user.getUserName() + "(" + user.getUserId() + ")");
                            rowItems.add(item);
                        }
                    }
                }
                break;
            // Splits the schedule range into seven-day rows keyed start|end.
            case stat_schedul_user:
                pageSize = 6;
                String sStartDate = detailInfo.getChkScheduleDateSt();
                String sEndDate = detailInfo.getChkScheduleDateEnd();
                Date dEndDate = DateTimeUtility.parseDate(sEndDate, "yyyy-MM-dd");
                Date dStartDate = DateTimeUtility.parseDate(sStartDate, "yyyy-MM-dd");
                int iBetweenDate = DateTimeUtility.getDateDiff(sStartDate, sEndDate, "yyyy-MM-dd", DateTimeUtility.DateType.days);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initVFieldInfo.iBetweenDate=" + iBetweenDate);

                // Each row ends six days after its start, unless the remaining day difference is
                // under six, in which case it ends at the range end. With a range nine days long,
                // the first row covers days 1 to 7 and the second covers days 8 to 10. The next
                // start then falls after the end date, so the loop stops.
                Date dNextDate = (iBetweenDate < 6) ? DateTimeUtility.parseDate(sEndDate, "yyyy-MM-dd") : DateTimeUtility.addDays(sStartDate, 6);
                String sDateRage = "";
                while (dStartDate.compareTo(dEndDate) <= 0){
                    ItemListData item = new ItemListData();

                    sStartDate = DateTimeUtility.formatDate(dStartDate);
                    String sNextDate = DateTimeUtility.formatDate(dNextDate);

                    sDateRage = sStartDate + "|" + sNextDate;
                    item.setKey(sDateRage);
                    item.setShowData(sDateRage);
                    item.setSubject(sStartDate + "\n|\n" + sNextDate);
                    rowItems.add(item);

                    // The next row starts seven days after this one, so consecutive rows never
                    // overlap.
                    dStartDate = DateTimeUtility.addDays(sStartDate, 7);
                    iBetweenDate = DateTimeUtility.getDateDiff(DateTimeUtility.formatDate(dStartDate), sEndDate, "yyyy-MM-dd", DateTimeUtility.DateType.days);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initVFieldInfo.iBetweenDate=" + iBetweenDate);

                    dNextDate = (iBetweenDate < 6) ? DateTimeUtility.parseDate(sEndDate, "yyyy-MM-dd") : DateTimeUtility.addDays(DateTimeUtility.formatDate(dStartDate), 6);
                }
                break;
            // Class mode, and any mode not matched above. It lists the classes in this group with
            // the key C|<class SN>, then the enabled holiday types with H|<type SN>, matching the
            // keys of classCountMap.
            case stat_info_class:
            default:
                pageSize = 7;
                for (InfoGetZallaVoDetail.SchClass item: detailInfo.getAtdClass()){
                    if (isStringEqualsIgnoreCase(item.getInThisGroup(),"Y")){
                        ItemListData item2 = new ItemListData();
                        //"C" 工班
                        item2.setKey("C|" + item.getClassSn());
                        item2.setShowData(item.getClassSn());
                        item2.setSubject(item.getClassName());
                        rowItems.add(item2);
                    }
                }
                for (InfoGetZallaVoDetail.Holiday holiday: detailInfo.getAtdHoliday()){
                    if (!isStringEqualsIgnoreCase(holiday.getIsEnabled(),"Y"))
                    {continue;}
                    ItemListData item2 = new ItemListData();
                    //"H|"  휴일
                    item2.setKey("H|" + holiday.getHolidayTypeSn());
                    item2.setShowData(holiday.getHolidayTypeSn());
                    item2.setSubject(holiday.getHolidayTypeName());
                    rowItems.add(item2);
                }
                break;
            // Locations in this group, keyed by the bare location SN to match the keys of
            // locationCountMap.
            case stat_info_location:
                pageSize = 7;
                for (InfoGetZallaVoDetail.Location item: detailInfo.getAtdLocation()){
                    if (isStringEqualsIgnoreCase(item.getInThisGroup(),"Y")){
                        ItemListData item2 = new ItemListData();
                        //班地
                        item2.setKey(item.getLocSn());
                        item2.setShowData(item.getLocSn());
                        item2.setSubject(item.getLocName());
                        rowItems.add(item2);
                    }
                }
                break;
        }

        return rowItems;
    }

    /**
     * Checks the inputs initData needs: the detail data, a chosen mode, selected users in per-user
     * mode and both week bounds in week mode. A true result makes initData show the error dialog,
     * which closes the activity.
     */
    private boolean isDataError() {
        if (detailInfo == null){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isDataError().mInfoGetZallaVoDetail == null");

            return true;
        }

        if (showType == null || showType == emShowStatDataType.none){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isDataError().nowShowStatDataType == null");

            return true;
        }
        switch (showType){
            case stat_schedul_user:
                if (selectedUserSns == null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isDataError().lstUSER_SN==null");
                    return true;
                }
                break;
            case stat_schedul_week_mutil:
                if (isEmptyString(weekStart)|| isEmptyString(weekEnd)){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isDataError().(sWeek_Start || sWeek_End)==null");
                    return true;
                }
                break;
            default:
        }



        return false;
    }

    //DetailDate.compareTo(WeekEnd) <= 0 开始和结束日期之间（包含起始日）
    private boolean isWeekContainDate(String sDate, String sWeek_Start, String sWeek_End) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isWeekContainDate().sDate=" + sDate);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isWeekContainDate().sWeek_Start=" + sWeek_Start);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isWeekContainDate().sWeek_End=" + sWeek_End);

        // Inclusive range test on the raw strings. Lexical order matches date order only for a
        // fixed-width format such as yyyy-MM-dd. Any empty argument returns false, so a record
        // without a date is never counted.
        if (isEmptyString(sDate) || isEmptyString(sWeek_Start) || isEmptyString(sWeek_End)
            ){
            return false;
        }
        if (sDate.compareToIgnoreCase(sWeek_Start) < 0){
            return false;
        }
        if (sDate.compareToIgnoreCase(sWeek_End) > 0){
            return false;
        }
        return true;
    }

    /**
     * Pushes the current mode's columns, rows, counts, pageSize and page to the view model, then
     * rebuilds the pager so that new fragments observe that data. Class mode pairs rowItems with
     * classCountMap, location mode pairs locationItems with locationCountMap, and the other modes
     * pair rowItems with fieldCountMap.
     */
    private void renderPage(int iPage) {
        // The group, date-range and selected-user bar is refreshed only when initData has made it
        // visible, which happens only in class/location modes.
        if(barLayout.getVisibility() == View.VISIBLE){
            groupText.setText(detailInfo.getGroupName());
            scheduleDateText.setText(detailInfo.getScheduleDateSt() + " ~ " + detailInfo.getScheduleDateEnd());
            shiftUserText.setText(buildSelectedUserNames());
        }
        switch (showType){
            case stat_info_class:
                classButton.setEnabled(false);
                locationButton.setEnabled(true);
                viewModel.updateView(dateItems, rowItems, classCountMap, pageSize, iPage, showType);
                break;
            case stat_info_location:
                locationButton.setEnabled(false);
                classButton.setEnabled(true);
                viewModel.updateView(dateItems, locationItems, locationCountMap, pageSize, iPage, showType);
                break;
            default:
                viewModel.updateView(dateItems, rowItems, fieldCountMap, pageSize, iPage, showType);
        }

        // The old views and adapter are dropped before the new adapter is set, so the pager starts
        // over with pages from the new adapter. The new page count follows dateItems and pageSize.
        vpViewpager.removeAllViews();

        vpViewpager.setAdapter(null);
        vpViewpager.setAdapter(new TablePagerAdapter(getSupportFragmentManager(), dateItems, pageSize));

        updatePageIndicator(iPage);
    }

    /**
     * Shows an error alert on the UI thread, so it can be called from any thread. When isLoaded is
     * true, closing the alert calls goBack and finishes the activity; otherwise the alert just
     * closes.
     */
    private void showErrorDialog(String sMessage, boolean isLoaded) {
        final boolean isExit = isLoaded;
        final String errorMsg = sMessage;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper dialogHelper = new AlertDialogHelper(context);
                if (isExit) {
                    dialogHelper.setDialogListener(new AlertDialogHelper.DialogListener() {
                        @Override
                        public void DialogConfrom() { }

                        @Override
                        public void DialogClose(boolean isItemSelect) {
                            goBack();
                        }
                    });
                }

                dialogHelper.showDialog(context.getResources().getString(R.string.dlg_ErrorTitle), errorMsg, false,
                        AlertDialogHelper.MessageType.alert);

            }
        });
    }

    /**
     * Shows the page dots and the prev/next buttons, or hides the whole bar when all columns fit
     * on one page. The page count is a ceiling division: 31 dates at 7 per page give (31 + 6) / 7
     * = 5 pages. On page index 1 of 3 pages, the dots read ○ ● ○ and both buttons show.
     */
    private void updatePageIndicator(int iPage) {
        if (dateItems == null || dateItems.size() <= pageSize) {
            pageLayout.setVisibility(View.GONE);
            return;
        }

        // A negative page leaves the dots and buttons as they were and only makes the bar visible.
        if (iPage >= 0){
            int iPageCount = (dateItems.size() + pageSize - 1) / pageSize;
            String cellString = "";
            for (int pageIndex = 0; pageIndex < iPageCount; pageIndex++) {
                cellString += (pageIndex == iPage) ? "\u25CF" : "\u25CB";
                cellString += " ";
            }
            dotText.setText(cellString);

            // The first page hides prev, the last page hides next, and the pages in between show
            // both.
            if (iPage == 0){
                prevButton.setVisibility(View.INVISIBLE);
                if (iPageCount > 1){
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
            else if (iPage == iPageCount - 1) {
                if (iPageCount > 1){
                    prevButton.setVisibility(View.VISIBLE);
                }
                nextButton.setVisibility(View.INVISIBLE);
            }
            else{
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        pageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the user picker. It first syncs each picker item's flag with selectedUserMap, then
     * stores the serialized list in the AppMain cache under the picker's TAG at the next activity
     * level. Finally it starts the picker through resultLauncher, whose callback receives the
     * reply. With no users, it only shows a toast.
     */
    private void openUserSelect(){
        if (userItems == null || userItems.size() <= 0){
            showToast(getString(R.string.report_msg_list_extend_data_not_found));
            return;
        }

        for (ItemAppAtdListData item: (List<ItemAppAtdListData>)userItems){
            if (selectedUserMap != null && selectedUserMap.containsKey(item.getKey())){
                item.setIsSelect(true);
            }else{
                item.setIsSelect(false);
            }
        }
        String sTitle = getResources().getString(R.string.atd2_user_select_title);
        String sFromCode = atd_manage_maintsche_filter.TAG;

        // Any entries left at that cache level from an earlier pick are removed before the new
        // list is stored.
        appMain.removeCacheDataByType(sFromCode, false, iActivityLevelNext);

        final Intent intent = new Intent();
        List<ItemAppTransation> items = new ArrayList<>();
        // The picker receives the list as a single string made by
        // ItemAppAtdListData.convListToString, stored as the transaction
        // BUNDLE_ItemAppAtdListData.
        items.add(appMain.createTransaction("BUNDLE_ItemAppAtdListData", ItemAppAtdListData.convListToString(userItems)));

        appMain.setCacheList(sFromCode, items, false, iActivityLevelNext);

        final Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        bundle.putString("BUNDLE_ActivityTitle", sTitle);
        bundle.putInt("BUNDLE_PAGE_ALL_NAME_ID", R.string.atd2_manage_presche_user_all);
        bundle.putInt("BUNDLE_PAGE_SELECT_NAME_ID", R.string.schedule_jobadd_assing_selected);
        bundle.putBoolean("BUNDLE_IsSingle", false);
        intent.putExtras(bundle);

        intent.setClass(context, atd_manage_maintsche_filter.class);

        resultLauncher.launch(intent);
    }

    /**
     * Closes the activity without setting a result.
     */
    public void goBack() {
        this.finish();
    }

    /**
     * Handles result code 996 from a screen started through the older result API. When the extra
     * BUNDLE_IS_USER_CHANGE is true, that flag is forwarded back with code 996 through the base
     * class's goBack overload. Any other result only reaches the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 996) {
            boolean isUserChged = false;
            if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                isUserChged = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }

            if (isUserChged){
                final Intent returnIntent = new Intent();
                final Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChged);
                returnIntent.putExtras(bundle);

                goBack(context, returnIntent, sNowNodeCode, 996);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Receives the user picker's reply. Result code 121 with BUNDLE_SELECT_RETURN replaces the
     * selection: the string is decompressed when BUNDLE_IS_COMPRESS is set, then decoded, and
     * every item flagged selected goes into selectedUserSns and selectedUserMap. The picker flags
     * are then synced, and initData recomputes everything. Any other result code changes nothing.
     */
    ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int iResultCode = result.getResultCode();
                    Intent data = result.getData();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + iResultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery=" + sysRecovery);
                    if ( iResultCode == 121 ) {
                        boolean isCompress = false;
                        if (data != null && data.hasExtra("BUNDLE_IS_COMPRESS"))
                        {isCompress = data.getBooleanExtra("BUNDLE_IS_COMPRESS", false);}

                        if (data != null && data.hasExtra("BUNDLE_SELECT_RETURN")) {
                            String sData = data.getStringExtra("BUNDLE_SELECT_RETURN");
                            // If decompression throws IOException, the exception is swallowed and
                            // decoding continues with the string as it was received.
                            if (isCompress){
                                try {
                                    sData = CompressionUtility.decompress(sData);
                                } catch (IOException e) {}
                            }

                            List<ItemAppAtdListData> items = ItemAppAtdListData.convStringToList(sData) ;
                            // Both selections are cleared before the results are applied. A null
                            // decoded list therefore leaves no user selected, and initData counts
                            // with an empty filter.
                            selectedUserSns.clear();
                            selectedUserMap.clear();
                            if (items != null){
                                for (int i = 0; i < items.size(); i++){
                                    if (items.get(i).getIsSelect()){
                                        selectedUserSns.add(items.get(i).getKey());
                                        selectedUserMap.put(items.get(i).getKey(), userMap.get(items.get(i).getKey()));
                                    }
                                }

                                for(ItemAppAtdListData item: (List<ItemAppAtdListData>)userItems){
                                    if (selectedUserMap.containsKey(item.getKey())){
                                        item.setIsSelect(true);
                                    }else{
                                        item.setIsSelect(false);
                                    }
                                }
                            }

                            initData();
                        }
                    }
                }
            });

    /**
     * The setup order matters. The view model must exist before getCacheData restores the scroll
     * position into it, initItem must read the inputs before the views are set up, and initData
     * needs the views that setView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atd_manage_shift_schedule_detail_stat);

        context = this;
        appMain = (AppMain) getApplicationContext();
        super.initHeadBar( clickListener, R.string.dlg_EmptyTitle, true, false);

        intent = getIntent();
        arguments = getIntent().getExtras();

        viewModel = new ViewModelProvider(this).get(ShiftDetailViewModel.class);

        // Only a recreated activity receives a bundle here. getCacheData then restores the mode,
        // users, week bounds, scroll position and detail data, and sets sysRecovery so that
        // initItem leaves them alone.
        if (savedInstanceState != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onCreate.getCacheData");
            getCacheData(savedInstanceState);
        }

        initItem();

        setView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onDestroy");

        super.onDestroy();
    }


    /**
     * Saves everything initData needs to rebuild the screen after recreation. The small values go
     * into the bundle, and detailInfo is serialized into the AppMain cache under TAG with the
     * recovery flag true, which is the entry getCacheData reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onSaveInstanceState");

        // getCacheData turns this flag into sysRecovery.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putInt("BUNDLE_CURRENT_PAGE", currentPage);
        outState.putSerializable("BUNDLE_ShowStatDataType", showType);
        outState.putStringArrayList("BUNDLE_USER_SN", selectedUserSns);
        if (!isEmptyString(weekStart)){
            outState.putString("BUNDLE_WEEK_ST", weekStart);
        }
        if (!isEmptyString(weekEnd)){
            outState.putString("BUNDLE_WEEK_END", weekEnd);
        }

        // Saves the shared first-row index and pixel offset, so that the restored pages scroll
        // back to the same place.
        if (viewModel != null && viewModel.getIndexLiveData() != null) {
            outState.putInt("BUNDLE_CURRENT_ROW_INDEX", viewModel.getIndexLiveData().getValue());
        }
        if (viewModel != null && viewModel.getIndexLiveData() != null) {
            outState.putInt("BUNDLE_CURRENT_ROW_OFFSET", viewModel.getOffsetLiveData().getValue());
        }

        super.onSaveInstanceState(outState);

        List<ItemAppTransation> items = new ArrayList<>();
        items.add(appMain.createTransaction("BUNDLE_DATA",
                InfoGetZallaVoDetail.convItemToString(detailInfo)));
        appMain.setCacheList(TAG, items, true, iActivityLevel);
    }

    /**
     * Runs at the end of initData. Once the screen has been built from restored state, the
     * saved-state cache copy of detailInfo is removed and the activity behaves as if freshly
     * loaded.
     */
    private void clearSystemReleaseCache(){
        sysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Reverses onSaveInstanceState. Each bundle value is read only if its key is present;
     * otherwise the field keeps its default. The scroll index and offset go into the view model,
     * with 0 for a missing value. Finally the recovery-cache entry BUNDLE_DATA is decoded into
     * detailInfo, and a later BUNDLE_DATA entry in the list overwrites an earlier one.
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".getCacheData");

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")){
            sysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
        if (savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE")){
            currentPage = savedInstanceState.getInt("BUNDLE_CURRENT_PAGE");
        }
        if (savedInstanceState.containsKey("BUNDLE_ShowStatDataType")){
            showType = (emShowStatDataType) savedInstanceState.getSerializable("BUNDLE_ShowStatDataType");
        }
        if (savedInstanceState.containsKey("BUNDLE_USER_SN")){
            selectedUserSns = savedInstanceState.getStringArrayList("BUNDLE_USER_SN");
        }
        if (savedInstanceState.containsKey("BUNDLE_WEEK_ST")){
            weekStart = savedInstanceState.getString("BUNDLE_WEEK_ST");
        }
        if (savedInstanceState.containsKey("BUNDLE_WEEK_END")){
            weekEnd = savedInstanceState.getString("BUNDLE_WEEK_END");
        }

        int index = 0, offset = 0;
        if (savedInstanceState.containsKey("BUNDLE_CURRENT_ROW_INDEX")){
            index = savedInstanceState.getInt("BUNDLE_CURRENT_ROW_INDEX");
        }
        if (savedInstanceState.containsKey("BUNDLE_CURRENT_ROW_OFFSET")){
            offset = savedInstanceState.getInt("BUNDLE_CURRENT_ROW_OFFSET");
        }
        if (viewModel != null){
            viewModel.setScroll(index, offset);
        }


        List<ItemAppTransation> items = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : items){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initItem.item.getTid() = " + item.getTid());

            if (item.getTid().equalsIgnoreCase("BUNDLE_DATA")){
                String sData = item.getTdata();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initItem.sData= " + sData);
                detailInfo = InfoGetZallaVoDetail.convStringToItem(sData);
            }
        }
    }

    /**
     * Builds and shows the screen from the current fields, and also runs after each user pick.
     * When isDataError fails, it stops with the closing error dialog. Otherwise it rebuilds the
     * users, sets the title and bar for the mode, recomputes the rows and counts, renders page 0
     * and drops the recovery cache.
     */
    private void initData(){
        if (isDataError()){
            showErrorDialog(context.getResources().getString(R.string.form_data_exption), true);
            return;
        }

        // Users come first, because the title below and the row builders read userMap and
        // selectedUserMap.
        buildUserItems();
        switch (showType){
            case stat_schedul_user:
                String sUser = "";
                // Per-user mode titles the screen with the first selected user's name; with no
                // selected user, the title is blank.
                if (selectedUserSns != null && selectedUserSns.size() > 0){
                    sUser = context.getString(R.string.atd_manage_shift_title_shift_info,
                            ((InfoGetZallaVoDetail.User)userMap.get(selectedUserSns.get(0))).getUserName());
                }
                tvHeadTitle.setText(sUser);

                // The group/date/user bar shows only in class/location modes, and renderPage
                // checks this visibility before filling the bar.
                barLayout.setVisibility(View.GONE);
                break;
            case stat_schedul_week_mutil:
                tvHeadTitle.setText(context.getString(R.string.atd_manage_shift_title_shift_week_info));

                barLayout.setVisibility(View.GONE);
                break;
            default:
                barLayout.setVisibility(View.VISIBLE);
                tvHeadTitle.setText(context.getString(R.string.atd_manage_shift_title_shift_stat_info));
        }

        // The rows and counts are rebuilt and page 0 is drawn before the recovery cache is
        // cleared.
        refreshRowItems();
        renderPage(0);
        clearSystemReleaseCache();
    }

    /**
     * Reads the inputs for a fresh start: the mode, user SNs and week bounds from the intent
     * extras, and detailInfo from the AppMain cache entry BUNDLE_DATA under TAG with the recovery
     * flag false. It is skipped entirely after recreation, when getCacheData has already filled
     * these fields.
     */
    private void initItem() {
        if (!sysRecovery) {
            if (arguments != null) {
                if (arguments.containsKey("BUNDLE_ShowStatDataType"))
                    showType = (emShowStatDataType) arguments.getSerializable("BUNDLE_ShowStatDataType");

                // Extras without a mode default to class mode. With no extras at all, showType
                // stays none and isDataError fails.
                if (showType == null){
                    showType = emShowStatDataType.stat_info_class;
                }
                if (arguments.containsKey("BUNDLE_USER_SN"))
                    selectedUserSns = arguments.getStringArrayList("BUNDLE_USER_SN");
                if (arguments.containsKey("BUNDLE_WEEK_ST"))
                    weekStart = arguments.getString("BUNDLE_WEEK_ST");
                if (arguments.containsKey("BUNDLE_WEEK_END"))
                    weekEnd = arguments.getString("BUNDLE_WEEK_END");
            }

            // A later BUNDLE_DATA entry overwrites an earlier one. With no such entry, detailInfo
            // stays null and isDataError stops initData.
            List<ItemAppTransation> items = appMain.getCacheDataByType(TAG, false, iActivityLevel);
            for (ItemAppTransation item : items){
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initItem.item.getTid() = " + item.getTid());

                if (item.getTid().equalsIgnoreCase("BUNDLE_DATA")){
                    String sData = item.getTdata();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".initItem.sData= " + sData);
                    detailInfo = InfoGetZallaVoDetail.convStringToItem(sData);
                }
            }

            // If the caller passed no SN list, every user in detailInfo is selected.
            if (selectedUserSns == null){
                selectedUserSns = new ArrayList<>();

                if(detailInfo != null && detailInfo.getUsers() != null){
                    for (InfoGetZallaVoDetail.User user: detailInfo.getUsers()) {
                        selectedUserSns.add(user.getUserSn());
                    }
                }
            }
        }
    }

    /**
     * Wires every clickable view to clickListener and tracks page changes. Each page change
     * updates currentPage, the dots and the view model's page.
     */
    private void setListener() {
        shiftUserText.setOnClickListener(clickListener);
        expandImage.setOnClickListener(clickListener);
        classButton.setOnClickListener(clickListener);
        locationButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        vpViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)  {}

            @Override
            public void onPageSelected(int position) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".addOnPageChangeListener.position=" + position);

                // currentPage is kept only for saving state. The page fragments observe the view
                // model's page value to decide whether to redraw.
                currentPage = position;

                updatePageIndicator(position);
                viewModel.setPage(position);
            }
        });
    }


    /**
     * Looks up the views from the layout. It must run before setListener and initData, both of
     * which use these fields.
     */
    private void setView() {
        barLayout = (LinearLayout) findViewById(R.id.atd_manage_shift_schedule_detail_stat_llBar);
        groupText = (TextView) findViewById(R.id.atd_manage_shift_schedule_detail_stat_tvGroup);
        scheduleDateText = (TextView) findViewById(R.id.atd_manage_shift_schedule_detail_stat_tvSchedule_date);
        shiftUserText = (TextView) findViewById(R.id.atd_manage_shift_schedule_detail_stat_tvShift_user);
        expandImage = (ImageView) findViewById(R.id.atd_manage_shift_schedule_detail_stat_ivExpanded);
        classButton = (Button) findViewById(R.id.atd_manage_shift_schedule_detail_stat_btnClass);
        locationButton = (Button) findViewById(R.id.atd_manage_shift_schedule_detail_stat_btnLocation);
        vpViewpager = (ViewPager) findViewById(R.id.atd_manage_shift_schedule_detail_stat_vpViewpager);
        pageLayout = (RelativeLayout) findViewById(R.id.atd_manage_shift_schedule_detail_stat_rlPage);
        dotText = (TextView) findViewById(R.id.atd_manage_shift_schedule_detail_stat_tvDot);
        prevButton = (Button) findViewById(R.id.atd_manage_shift_schedule_detail_stat_btnPrev);
        nextButton = (Button) findViewById(R.id.atd_manage_shift_schedule_detail_stat_btnNext);
    }

    /**
     * Single click handler for the screen. A click is dropped when isClickOverCheckTime, called
     * with the current time, this view id and MAX_CLICK_INTERVALS_SHORT, returns false.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isClickOverCheckTime(new Date().getTime(), v.getId(), AppBaseActivity.MAX_CLICK_INTERVALS_SHORT)) {
                return;
            }

            final int viewId = v.getId();
            switch (viewId) {
                // The user line and its expand icon both open the user picker.
                case R.id.atd_manage_shift_schedule_detail_stat_ivExpanded:
                case R.id.atd_manage_shift_schedule_detail_stat_tvShift_user:
                    openUserSelect();
                    break;
                // Switching between class and location views only changes showType and re-renders
                // page 0. refreshRowItems and computeStatData have already built both row lists
                // and both count maps.
                case R.id.atd_manage_shift_schedule_detail_stat_btnClass:
                    classButton.setEnabled(false);
                    locationButton.setEnabled(true);
                    showType = emShowStatDataType.stat_info_class;
                    renderPage(0);

                    break;
                case R.id.atd_manage_shift_schedule_detail_stat_btnLocation:
                    locationButton.setEnabled(false);
                    classButton.setEnabled(true);
                    showType = emShowStatDataType.stat_info_location;
                    renderPage(0);
                    break;
                // The head bar's left control closes the screen; clickListener was handed to
                // initHeadBar in onCreate.
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                // Prev and next move the pager by one page with animation, and onPageSelected then
                // refreshes the indicator.
                case R.id.atd_manage_shift_schedule_detail_stat_btnPrev:
                    if ((vpViewpager != null)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".objectClickListener.btnPrev.getChildCount=" + vpViewpager.getChildCount());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".objectClickListener.btnPrev.getCurrentItem=" + vpViewpager.getCurrentItem());
                        vpViewpager.setCurrentItem(vpViewpager.getCurrentItem() - 1, true);
                    }
                    break;

                case R.id.atd_manage_shift_schedule_detail_stat_btnNext:
                    if ((vpViewpager != null)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".objectClickListener.btnNext.getChildCount=" + vpViewpager.getChildCount());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".objectClickListener.btnNext.getCurrentItem=" + vpViewpager.getCurrentItem());
                        vpViewpager.setCurrentItem(vpViewpager.getCurrentItem() + 1, true);
                    }
                    break;
            }
        }
    };

    /**
     * One pager page: a header row for its slice of columns above a RecyclerView of table rows. It
     * holds no data of its own. It observes the activity's ShiftDetailViewModel and redraws once
     * every input has arrived and a redraw has been armed.
     */
    public static class TablePageFragment<T> extends Fragment {
        private static final String TAG = atd_manage_shift_schedule_detail_stat.TAG + "$g";

        /**
         * Page index taken from the fragment arguments. Together with pageSize, it selects the
         * columns from pageIndex * pageSize up to the next multiple.
         */
        private Integer pageIndex;
        private Integer pageSize;

        private emShowStatDataType showType;
        private List columnItems;
        private List rowItems;
        private LinkedHashMap countMap;
        /**
         * Arms a redraw. It is set when the view is created, and when the observed page differs
         * from this fragment's index. updateUI clears it, so a burst of LiveData updates rebuilds
         * the page once unless it is armed again in between.
         */
        private boolean isInit = false;
        // 添加静态的 RecycledViewPool
        private static RecyclerView.RecycledViewPool recycledViewPool;

        private LinearLayout headerRow;
        private RecyclerView recyclerView;
        private ShiftDetailViewModel viewModel;

        /**
         * Creates a page with its index stored in the arguments under BUNDLE_CURRENT_PAGE; the
         * pager adapter calls this for each position.
         */
        public static TablePageFragment newInstance(int page) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".newInstance()");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".newInstance().iNowPage=" + page);

            TablePageFragment fragment = new TablePageFragment();
            Bundle args = new Bundle();
            args.putInt("BUNDLE_CURRENT_PAGE", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onCreate()");

            // The row pool is static, so all page fragments share recycled row views, up to 50 of
            // view type 0.
            if (recycledViewPool == null) {
                recycledViewPool = new RecyclerView.RecycledViewPool();
                recycledViewPool.setMaxRecycledViews(0, 50); // 设置最大缓存数量
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onCreateView()");

            View view = inflater.inflate(R.layout.fragment_table_page, container, false);
            headerRow = view.findViewById(R.id.fragment_table_page_llHeaderRow);
            recyclerView = view.findViewById(R.id.fragment_table_page_rvRecyclerView);
            // Without arguments, pageIndex stays null and updateUI never draws.
            if (getArguments() != null) {
                pageIndex = getArguments().getInt("BUNDLE_CURRENT_PAGE");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onCreateView().BUNDLE_CURRENT_PAGE=" + pageIndex);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onCreateView().iNowPage=" + pageIndex);

            // A fresh view must be drawn even when the LiveData values have not changed, so the
            // redraw is armed here.
            isInit = true;

            return view;
        }

        /**
         * Detaches the scroll listener, so a page whose view is gone no longer writes positions
         * into the shared view model.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // 确保移除滚动监听器
            recyclerView.removeOnScrollListener(scrollListener);
        }

        /**
         * The pager resumes only the current page. The page that becomes visible therefore scrolls
         * to the shared saved position, which keeps the rows aligned across pages.
         */
        @Override
        public void onResume() {
            super.onResume();
            restoreScrollPosition();
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onViewCreated()");

            // 使用 Activity 的 ViewModel，而不是 Fragment 的
            viewModel = new ViewModelProvider(requireActivity()).get(ShiftDetailViewModel.class);

            // Each observer stores its value and calls updateUI. The build happens on the first
            // call where all six values are present.
            viewModel.getColumnItems().observe(getViewLifecycleOwner(), data -> {
                columnItems = data;
                updateUI();
            });
            viewModel.getRowItems().observe(getViewLifecycleOwner(), data -> {
                rowItems = data;
                updateUI();
            });
            viewModel.getCountMap().observe(getViewLifecycleOwner(), data -> {
                countMap = data;
                updateUI();
            });
            // A page change to any page other than this fragment's own re-arms a redraw; the
            // page's own index does not.
            viewModel.getPageLiveData().observe(getViewLifecycleOwner(), iPage -> {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onViewCreated().iPage=" + iPage);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onViewCreated().iNowPage=" + this.pageIndex);

                if (pageIndex.intValue() != (int) iPage){
                    isInit = true;
                }
                updateUI();
            });
            viewModel.getPageSizeLiveData().observe(getViewLifecycleOwner(), data -> {
                pageSize = data;
                updateUI();
            });
            viewModel.getShowTypeLiveData().observe(getViewLifecycleOwner(), data -> {
                showType = data;
                updateUI();
            });

            // Tries once more after all observers are registered. updateUI still returns early
            // until every input is set.
            updateUI();
        }

        /**
         * Rebuilds the header row and the row adapter for this page. In class/location modes, each
         * header cell shows a weekday above the column subject; in the other modes it shows the
         * column subject alone, and cells past the last column are blanked. It ends by restoring
         * the shared scroll position. isLoading is set meanwhile, so the scroll listener does not
         * save the positions the rebuild produces.
         */
        private synchronized void updateUI() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".updateUI()");

            // A null input means a LiveData value has not been delivered yet, and a later observer
            // call will try again.
            if (showType == null || columnItems == null || rowItems == null || pageSize == null
                    || pageIndex == null
                    || countMap == null) return;

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".updateUI().isInit=" + isInit);

            if (!isInit){
                return;
            }

            // Cleared before building, so the remaining observer callbacks from the same update
            // return at the isInit check.
            isInit = false;
            isLoading = true;
            headerRow.removeAllViews();

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".updateUI().nowShowStatDataType=" + showType.name());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".updateUI().iNowPage=" + pageIndex);

            // The header uses the same item layout as the body rows, so the header and body
            // columns get the same widths.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.atd_manage_shift_schedule_detail_stat_item, null, false);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // columnViews holds 7 cells (tvField2 to tvField8) and columnViews_week holds the 7
            // matching cells (tvWeek2 to tvWeek8), so index i refers to the same column in both
            // lists.
            List<TextView> columnViews = new ArrayList<>(); //分類
            List<TextView> columnViews_week = new ArrayList<>(); //分類

            LinearLayout llField1 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_llField1);
            LinearLayout llField2 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_llField2);
            LinearLayout llField8 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_llField8);
            TextView tvField1 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField1);
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField2));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField3));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField4));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField5));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField6));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField7));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField8));

            TextView tvWeek1 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek1);
            TextView tvWeek2 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek2);
            columnViews_week.add(tvWeek2);

            TextView tvWeek3 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek3);
            columnViews_week.add(tvWeek3);

            TextView tvWeek4 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek4);
            columnViews_week.add(tvWeek4);

            TextView tvWeek5 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek5);
            columnViews_week.add(tvWeek5);

            TextView tvWeek6 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek6);
            columnViews_week.add(tvWeek6);

            TextView tvWeek7 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek7);
            columnViews_week.add(tvWeek7);

            TextView tvWeek8 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek8);
            columnViews_week.add(tvWeek8);

            String sHTitle = "";
            // Week and per-user modes hide llField8 and every tvWeek cell, leaving the 6 columns
            // that match pageSize 6. Class and location modes show llField8 and tvWeek2 to
            // tvWeek8, giving 7 columns. tvWeek1 is hidden in all four named modes. The switch
            // also picks the heading of the row-title column.
            switch (showType){
                case stat_schedul_user:
                    llField8.setVisibility(View.GONE);
                    tvWeek1.setVisibility(View.GONE);
                    tvWeek2.setVisibility(View.GONE);
                    tvWeek3.setVisibility(View.GONE);
                    tvWeek4.setVisibility(View.GONE);
                    tvWeek5.setVisibility(View.GONE);
                    tvWeek6.setVisibility(View.GONE);
                    tvWeek7.setVisibility(View.GONE);
                    tvWeek8.setVisibility(View.GONE);

                    sHTitle = getString(R.string.atd_manage_shift_title_date_scope);
                    break;
                case stat_schedul_week_mutil:
                    llField8.setVisibility(View.GONE);
                    tvWeek1.setVisibility(View.GONE);
                    tvWeek2.setVisibility(View.GONE);
                    tvWeek3.setVisibility(View.GONE);
                    tvWeek4.setVisibility(View.GONE);
                    tvWeek5.setVisibility(View.GONE);
                    tvWeek6.setVisibility(View.GONE);
                    tvWeek7.setVisibility(View.GONE);
                    tvWeek8.setVisibility(View.GONE);

                    sHTitle = getString(R.string.atd_manage_maintsche_timeline_title_user);
                    break;
                case stat_info_class:
                    llField8.setVisibility(View.VISIBLE);
                    tvWeek1.setVisibility(View.GONE);
                    tvWeek2.setVisibility(View.VISIBLE);
                    tvWeek3.setVisibility(View.VISIBLE);
                    tvWeek4.setVisibility(View.VISIBLE);
                    tvWeek5.setVisibility(View.VISIBLE);
                    tvWeek6.setVisibility(View.VISIBLE);
                    tvWeek7.setVisibility(View.VISIBLE);
                    tvWeek8.setVisibility(View.VISIBLE);

                    sHTitle = getString(R.string.atd_manage_shift_title_class_name);
                    break;
                case stat_info_location:
                    llField8.setVisibility(View.VISIBLE);
                    tvWeek1.setVisibility(View.GONE);
                    tvWeek2.setVisibility(View.VISIBLE);
                    tvWeek3.setVisibility(View.VISIBLE);
                    tvWeek4.setVisibility(View.VISIBLE);
                    tvWeek5.setVisibility(View.VISIBLE);
                    tvWeek6.setVisibility(View.VISIBLE);
                    tvWeek7.setVisibility(View.VISIBLE);
                    tvWeek8.setVisibility(View.VISIBLE);

                    sHTitle = getString(R.string.location_shift);
                    break;
                default:
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".updateUI().sHTitle=" + sHTitle);
            tvField1.setText(sHTitle);

            // Column slice for this page. Page index 2 with pageSize 7 and 17 columns gives
            // startIndex 14 and endIndex min(21, 17) = 17, so three cells are filled and four are
            // left blank.
            int startIndex = (int) pageIndex * pageSize;
            int endIndex = startIndex + pageSize;
            endIndex = endIndex <= columnItems.size() ? endIndex : columnItems.size();

            TextView textView, textView2;
            // In class/location modes, the upper cell gets the weekday parsed from the column key,
            // or stays blank if the key does not parse, and the lower cell gets the subject. The
            // default label sits with those cases, so any other mode not listed is drawn the same
            // way. Week and per-user modes use only the upper cell, which shows the column
            // subject.
            for (int i = 0; i < columnViews.size(); i++) {
                switch (showType){
                    case stat_info_class:
                    case stat_info_location:
                    default:
                        textView2 = columnViews_week.get(i);

                        textView2.setBackgroundColor(getResources().getColor(R.color.CE9F4FA));

                        //工班地表頭
                        textView = columnViews.get(i);
                        textView.setBackgroundColor(getResources().getColor(R.color.CCBE5F2));
                        textView.setTextColor(getResources().getColor(R.color.C808080));
                        if (startIndex + i >= endIndex) {
                            textView2.setText("");
                        } else {
                            try {
                                textView.setText(DateTimeUtility.getWeekDay(DateTimeUtility.toDate(((ItemListData) columnItems.get(startIndex + i)).getKey())));
                            } catch (Exception e) {
                                textView.setText("");
                            }
                            textView2.setText(((ItemListData) columnItems.get(startIndex + i)).getSubject());
                        }
                        break;
                    case stat_schedul_week_mutil:
                    case stat_schedul_user:
                        textView = columnViews.get(i);
                        textView.setBackgroundColor(getResources().getColor(R.color.CCBE5F2));

                        if (startIndex + i >= endIndex) {
                            textView.setText("");
                        } else {
                            textView.setText(((ItemListData) columnItems.get(startIndex + i)).getSubject());
                        }
                        break;
                }
            }
            headerRow.addView(itemView);
            // When the column block measures taller than the title block, the title block and its
            // text are stretched to fill their parent.
            if (llField2.getHeight() > llField1.getHeight()){
                llField1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tvField1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // A new adapter is built with this page's index, so the body shows the same column
            // slice as the header.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter( new TableBodyAdapter( this, columnItems, rowItems, countMap,
                    pageSize, pageIndex, showType));
            recyclerView.setRecycledViewPool(recycledViewPool); // 使用共享的池，提高重用效率

            // The shared position is applied before the listener is reattached. Removing the
            // listener first keeps exactly one listener registered, however many times updateUI
            // runs.
            restoreScrollPosition();

            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }

        /**
         * True while updateUI rebuilds the page. The scroll listener ignores events until
         * restoreScrollPosition clears it.
         */
        private boolean isLoading = false;
        /**
         * Opens the shared text dialog, whose dismissal goes through dialogHandler. Nothing
         * happens when the fragment is detached, when its activity is finishing or destroyed, or
         * when a detail dialog is already showing.
         */
        public void showDetailDialog(String sTitle, String message) {
            if (!isFragmentActive() || !(messageDialog == null || !messageDialog.isShowing()))
            {return;}

            messageDialog = new ListDialogFactory().buildTextDialog(requireContext(),
                    sTitle,
                    message,
                    "", dialogHandler, false,
                    "", "",
                    null, R.color.Black);
            messageDialog.show();
        }

        /**
         * Scrolls the row list to the view model's saved first-row index and pixel offset, using 0
         * for either when it is unset. It then clears isLoading, so later user scrolls are saved
         * again.
         */
        private void restoreScrollPosition() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".restoreScrollPosition()");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".restoreScrollPosition.setIsViewLoading=" + isLoading);

            final Integer index = viewModel.getIndexLiveData().getValue(), offset = viewModel.getOffsetLiveData().getValue();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".restoreScrollPosition().index=" + (index != null ? index : 0));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".restoreScrollPosition().offset=" + (offset != null ? offset : 0));

            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(
                    (index != null ? index : 0),
                    (offset != null ? offset : 0));

            isLoading = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".restoreScrollPosition.isLoading=" + isLoading);
        }

        /**
         * Gates showDetailDialog so that a dialog is only built while the fragment is attached to
         * a live activity.
         */
        private boolean isFragmentActive() {
            return isAdded() && getActivity() != null &&
                    !getActivity().isFinishing() &&
                    !getActivity().isDestroyed();
        }

        /**
         * Saves the first visible row's position and its top pixel offset into the view model on
         * each scroll, giving all pages one shared position. It does nothing while isLoading is
         * set, or when no view exists at the first visible position, as happens with an empty
         * list.
         */
        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".addOnScrollListener");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".addOnScrollListener.isLoading=" + isLoading);

                if (isLoading){
                    return;
                }

                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int i = layoutManager.findFirstVisibleItemPosition();
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    int j = view.getTop();
                    // 保存滚动状态到ViewModel
                    viewModel.setScroll(i, j);
                }
            }
        };


    }

    /**
     * Pager adapter with one TablePageFragment per page. It keeps only the column list and
     * pageSize, to compute the page count; every page reads its content from the view model.
     */
    public static class TablePagerAdapter extends FragmentStatePagerAdapter {
        private List items;
        private int pageSize;

        public TablePagerAdapter(FragmentManager fm, List items, int pageSize) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page reaches onResume,
            // which is where each page restores the shared scroll position.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.items = items;
            this.pageSize = pageSize;
        }

        /**
         * Pages are created on demand by position, and their data comes from the view model rather
         * than from this adapter.
         */
        @Override
        public Fragment getItem(int position) {
            return TablePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Ceiling of columns over pageSize: 12 columns at 6 per page give (12 + 5) / 6 = 2
            // pages. A null list gives no pages.
            return items != null ? (items.size() + pageSize - 1) / pageSize : 0;
        }
    }

    /**
     * Body of one page, with one row per rowItems entry. Each cell shows the count-map value for
     * this page's column and that row, formatted by the value's type. In class mode, tapping a
     * cell lists the users behind it.
     */
    public static class TableBodyAdapter extends RecyclerView.Adapter<TableBodyAdapter.TableRowHolder> {
        /**
         * Holds the bare horizontal LinearLayout; onBindViewHolder inflates fresh cell content
         * into it on every bind.
         */
        static class TableRowHolder extends RecyclerView.ViewHolder {
            LinearLayout rowLayout;

            public TableRowHolder(LinearLayout itemView) {
                super(itemView);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + "RowHolder.RowHolder()");
                rowLayout = itemView;
            }
        }

        private Fragment fragment;
        private static final String TAG = atd_manage_shift_schedule_detail_stat.TAG + "$f";
        private List columnItems;
        private List rowItems;
        private LinkedHashMap countMap;
        private int pageSize;
        private int pageIndex;
        private emShowStatDataType showType;

        /**
         * Keeps the lists and map exactly as passed in. The fragment builds a new adapter on each
         * updateUI instead of updating this one.
         */
        public TableBodyAdapter(Fragment fragment, List columnItems, List rowItems,
                                LinkedHashMap countMap, int pageSize, int pageIndex,
                                emShowStatDataType showType) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".TableBodyAdapter()");

            this.fragment = fragment;
            this.columnItems = columnItems;
            this.rowItems = rowItems;
            this.countMap = countMap;
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
            this.showType = showType;
        }

        @NonNull
        @Override
        public TableRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onCreateViewHolder()");

            // Rows are created empty and all content is added at bind time, so a recycled holder
            // never shows old cells.
            LinearLayout rowLayout = new LinearLayout(parent.getContext());
            rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            return new TableRowHolder(rowLayout);
        }

        /**
         * Binds one table row. The row title is the row's subject, and each of the seven cells is
         * reset and then filled from countMap when its column falls inside this page's slice.
         */
        @Override
        public void onBindViewHolder(@NonNull TableRowHolder holder, int position) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder()");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().position=" + position);

            ItemListData rowItem = (ItemListData) rowItems.get(position);
            LinearLayout rowLayout = holder.rowLayout;
            rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.removeAllViews();
            // A new item view is inflated for each bind and replaces the one removed above.
            View itemView = LayoutInflater.from(rowLayout.getContext()).inflate(R.layout.atd_manage_shift_schedule_detail_stat_item, null, false);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            List<TextView> columnViews = new ArrayList<>(); //分類
            LinearLayout llField8 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_llField8);

            TextView tvField1 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField1);
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField2));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField3));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField4));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField5));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField6));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField7));
            columnViews.add(itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvField8));

            TextView tvWeek1 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek1);
            TextView tvWeek2 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek2);
            TextView tvWeek3 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek3);
            TextView tvWeek4 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek4);
            TextView tvWeek5 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek5);
            TextView tvWeek6 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek6);
            TextView tvWeek7 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek7);
            TextView tvWeek8 = itemView.findViewById(R.id.atd_manage_shift_schedule_detail_stat_item_tvWeek8);
            // Body rows never show the tvWeek header cells.
            tvWeek1.setVisibility(View.GONE);
            tvWeek2.setVisibility(View.GONE);
            tvWeek3.setVisibility(View.GONE);
            tvWeek4.setVisibility(View.GONE);
            tvWeek5.setVisibility(View.GONE);
            tvWeek6.setVisibility(View.GONE);
            tvWeek7.setVisibility(View.GONE);
            tvWeek8.setVisibility(View.GONE);

            tvField1.setText(rowItem.getSubject());
            tvField1.setBackgroundColor(rowLayout.getContext().getColor(R.color.White));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().tvField1=" + tvField1.getText());

            // Same slice as the header: the columns from pageIndex * pageSize up to the smaller of
            // the next multiple and the column count.
            int startIndex = pageIndex * pageSize;
            int endIndex = startIndex + pageSize;
            endIndex = endIndex  < columnItems.size() ? endIndex : columnItems.size();
            //加入內容
            TextView mTextView;
            for (int i = 0; i < columnViews.size(); i++) {
                mTextView = columnViews.get(i);
                // Every cell is reset, tags included, so blank cells past the last column carry no
                // key left from an earlier bind.
                mTextView.setText("");
                mTextView.setBackgroundColor(rowLayout.getContext().getColor(R.color.White));
                mTextView.setTag(R.id.tag_itemkey, "");
                mTextView.setTag(R.id.tag_Row_index, "");
                mTextView.setTag(R.id.tag_obj_idx, "");

                // Only class mode gets a tap handler, and tapping a cell lists the users counted
                // in it.
                if (showType == emShowStatDataType.stat_info_class) {
                    if (!mTextView.hasOnClickListeners()) {
                        mTextView.setOnClickListener(new View.OnClickListener() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onClick(View v) {
                                // The key tag is set below only for filled cells. A tap on a blank
                                // cell, or on a cell whose value is not a user list, returns
                                // without doing anything.
                                String sKey = (String) v.getTag(R.id.tag_itemkey);
                                if (AppUtility.isEmptyString(sKey) ||
                                        !countMap.containsKey(sKey) ||
                                        !(countMap.get(sKey) instanceof List)) {
                                    return;
                                }
                                List<InfoGetZallaVoDetail.User> values = (List<InfoGetZallaVoDetail.User>) countMap.get(sKey);
                                String sTitle = rowLayout.getResources().getString(R.string.atd_manage_shift_title_detail_info);
                                // The column and row indexes were stored as tags at bind time, so
                                // the dialog can name both the column and the row.
                                final int colIndex = (int) v.getTag(R.id.tag_obj_idx);
                                final int rowIndex = (int) v.getTag(R.id.tag_Row_index);
                                // The message starts with the column's showData (the date in class
                                // mode), then the row subject in parentheses, then one line per
                                // user with department, name and id.
                                String classInfo = (showType == emShowStatDataType.stat_info_class || showType == emShowStatDataType.stat_info_location) ?
                                        ((ItemListData) columnItems.get(colIndex)).getShowData() :
                                        ((ItemListData) columnItems.get(colIndex)).getSubject();
                                classInfo = classInfo + " (" + ((ItemListData) rowItems.get(rowIndex)).getSubject() + ")\n\n";
                                for (InfoGetZallaVoDetail.User item: values){
                                    classInfo += "●" + item.getDeptName() + ": " + item.getUserName() + " (" + item.getUserId() + ")\n";
                                }

                                // Exceptions raised while opening the dialog are caught and traced
                                // instead of being thrown from the tap.
                                try {
                                    if (fragment instanceof TablePageFragment) {
                                        ((TablePageFragment<?>) fragment).showDetailDialog(sTitle, classInfo);
                                    }
                                } catch (RuntimeException e) {
                                    TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, TAG + ".mTextView.setOnClickListener.RuntimeException=" + e.getMessage());
                                } catch (Exception e) {
                                    TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, TAG + ".mTextView.setOnClickListener.Exception=" + e.getMessage());
                                }
                            }
                        });
                    }
                }

                if (startIndex + i >= endIndex) {
                    mTextView.setText("");
                } else {
                    ItemListData item = (ItemListData) columnItems.get(startIndex + i);
                    // For example, a date column key and the row key C|<class SN> give
                    // <date>,C|<class SN> when strDOT is a comma, which is the key shape
                    // classCountMap uses.
                    String sKey = item.getKey() + AppConfig.strDOT + rowItem.getKey();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().sKey=" + sKey);
                    mTextView.setTextColor(rowLayout.getContext().getColor(R.color.Black));
                    // A cell whose key is missing shows 0, except in the count_week column, which
                    // shows 0.00.
                    String sValue = "0";
                    if(countMap.containsKey(sKey)){
                        // Formatting follows the stored type. Float totals show two decimals in
                        // the count_week column and a rounded whole number elsewhere, in blue when
                        // positive. Integer location counts show as they are, in blue when
                        // positive. User lists show their size, in red when non-empty. Any other
                        // type leaves 0.
                        if(countMap.get(sKey) instanceof Float){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().instanceof Float");
                            Float flValue = (Float) countMap.get(sKey);
                            if(flValue != null){
                                // For example, 15.63 hours shows as 15.63 and a holiday count of
                                // 2.0 shows as 2. Locale.ENGLISH keeps the dot as the decimal
                                // separator.
                                sValue = (!AppUtility.isStringEqualsIgnoreCase(item.getKey(), "count_week")) ?
                                        String.valueOf(Math.round(flValue)) :
                                        String.format(Locale.ENGLISH,"%.2f", flValue);
                                if(flValue > 0){
                                    mTextView.setTextColor(rowLayout.getContext().getColor(R.color.Blue));
                                }
                            }
                        }else if(countMap.get(sKey) instanceof Integer){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().instanceof Integer");
                            Integer iValue = (Integer) countMap.get(sKey);
                            if(iValue != null){
                                sValue = String.valueOf(iValue);
                                if(iValue > 0){
                                    mTextView.setTextColor(rowLayout.getContext().getColor(R.color.Blue));
                                }
                            }
                        }else if(countMap.get(sKey) instanceof List){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().instanceof List");
                            List<InfoGetZallaVoDetail.User> lstUSER = (List<InfoGetZallaVoDetail.User>) countMap.get(sKey);
                            if(lstUSER != null){
                                sValue = String.valueOf(lstUSER.size());
                                if(lstUSER.size() > 0){
                                    mTextView.setTextColor(rowLayout.getContext().getColor(R.color.Red));
                                }
                            }
                        }else{
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().instanceof NONE");
                        }
                    }else{
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().no Key");
                        if (AppUtility.isStringEqualsIgnoreCase(item.getKey(), "count_week")){
                            sValue = String.format(Locale.ENGLISH,"%.2f", 0.0F);
                        }
                    }
                    mTextView.setText(sValue);
                    // The tags let the class-mode tap handler find the cell's key, its row
                    // position and its absolute column index.
                    mTextView.setTag(R.id.tag_itemkey, sKey);
                    mTextView.setTag(R.id.tag_Row_index, position);
                    mTextView.setTag(R.id.tag_obj_idx, startIndex + i);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".onBindViewHolder().mTextView=" + mTextView.getText());
                }
            }

            // The row-title cell gets weight 3 when six columns show and weight 2 when seven show,
            // and llField8 is hidden or shown to match the header.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3f);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f);

            switch (showType){
                case stat_schedul_week_mutil:
                case stat_schedul_user:
                    tvField1.setLayoutParams(layoutParams);
                    llField8.setVisibility(View.GONE);
                    break;

                case stat_info_class:
                case stat_info_location:
                    tvField1.setLayoutParams(layoutParams2);
                    llField8.setVisibility(View.VISIBLE);
                    break;
            }

            rowLayout.addView(itemView);
        }

        @Override
        public int getItemCount() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".getItemCount()");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".getItemCount().lstVFieldInfo.size()=" + rowItems.size());

            // The row count is rowItems.size(); the columns are not part of the count.
            return rowItems.size();
        }
    }

    /**
     * Display modes. none marks a mode not yet chosen. stat_schedul_week_mutil and
     * stat_schedul_user read fieldCountMap, stat_info_class reads classCountMap, and
     * stat_info_location reads locationCountMap.
     */
    public enum emShowStatDataType {
        none,
        stat_schedul_week_mutil,
        stat_schedul_user,
        stat_info_class,
        stat_info_location
    }
}
