/*
 * Works out a day's attendance window and manages the check-in and check-out reminder alarms.
 * buildAttendanceTimes takes a schedule's work window and trims it by the leave and rest periods
 * that overlap its edges, first passing the rests through mergeRestTimes. It returns a map with
 * the adjusted on/off times, a whole-window flag and a sorted list of the excluded periods.
 * rollPunchDateToEnd and isScheduleHidden handle shifts that run past midnight and the punch
 * window around them. The schedule/refresh methods read stored reminders through
 * AppUtility.baseDBHelper, then set or cancel alarms and rewrite each reminder's stored status;
 * the two "All" methods first read the saved warn-time settings.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallalio.servicejdc.app.AlarmReceiver;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppAttendanceTime;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceEmpLeave;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupClass;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupCurrentSchedule;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceRestTime;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds only static members and is declared abstract, so it cannot be instantiated directly and is
 * used as a namespace of helpers.
 */
public abstract class AttendAlarmHelper {

    /**
     * Tag passed to every TraceUtility log call in this class.
     */
    final private static String TAG = "AttendAlarmHelper";
    /**
     * Every alarm this class sets or cancels uses this one alarm type, so alarms are told apart
     * only by their id strings ("in_…" / "off_…").
     */
    private static ItemAppAlarmDetail.emAlarmType alarmType = ItemAppAlarmDetail.emAlarmType.attend_alarm;

    /**
     * Moves the schedule's punch date to the day the shift ends. Parse failures are swallowed and
     * leave the date unchanged.
     */
    public static void rollPunchDateToEnd(ItemAttendanceGroupCurrentSchedule data, String off_time){
        //UTC 時間無使用日光節約時間
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Both times are joined to the same punch date with ":00" appended, because the
            // pattern requires seconds and the stored times are hours and minutes.
            Calendar st = DateTimeUtility.toCalendar(sdf.parse(data.getApp_punch_date() + " " + data.getWorking_time() + ":00"), timeZone);
            Calendar ed = DateTimeUtility.toCalendar(sdf.parse(data.getApp_punch_date() + " " + off_time + ":00"), timeZone);
            // An off time earlier than the start means an overnight shift, e.g. 22:00–06:00: the
            // 06:00 end is moved to the next day, so the punch date becomes the following day. For
            // 09:00–18:00 the date is written back unchanged.
            if(st.after(ed)) {
                ed.add(Calendar.DATE,1);
            }
            data.setApp_punch_date(DateTimeUtility.formatDate(ed.getTime()));
        } catch (ParseException ex) {
        }
    }

    /**
     * Map key for the new start time ("HH:mm") when a leave or rest covers the start of the work
     * window.
     */
    private static final String KEY_ON = "on";
    /**
     * Map key for the new end time ("HH:mm") when a leave or rest covers the end of the work
     * window.
     */
    private static final String KEY_OFF = "off";
    /**
     * Map key set to true when a leave or rest covers the whole work window.
     */
    private static final String KEY_ISEMP = "isEmp";
    /**
     * Returns a raw map that always holds "ProcDttm", a list of the trimmed leave/rest periods
     * sorted by start. It holds "on", "off" and "isEmp" only when those cases arise, and a later
     * overlap overwrites an earlier value. wkST/wkEND begin as the work window and shrink as each
     * overlapping edge is cut away. Each later leave or rest is therefore tested against the
     * already-narrowed window.
     */
    public static Map buildAttendanceTimes(ItemAttendanceGroupCurrentSchedule data, List<ItemAttendanceEmpLeave> leaves, List<ItemAttendanceRestTime> rests){
        Map maps = new HashMap();
        // These calendars are reused for every leave and rest entry. Only wkST/wkEND carry state
        // from one entry to the next.
        Calendar wkST = Calendar.getInstance(Locale.ENGLISH);
        Calendar wkEND = Calendar.getInstance(Locale.ENGLISH);
        Calendar lvST = Calendar.getInstance(Locale.ENGLISH);
        Calendar lvEND = Calendar.getInstance(Locale.ENGLISH);
        Calendar rtST = Calendar.getInstance(Locale.ENGLISH);
        Calendar rtEND = Calendar.getInstance(Locale.ENGLISH);
        // Leave and rest st/ed strings must start with "yyyy-MM-dd HH:mm". An entry that fails to
        // parse is skipped by the ParseException catch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm");
        try {
            wkST.setTime(sdf.parse(data.getApp_punch_date() + " " + data.getWorking_time()));
            wkEND.setTime(sdf.parse(data.getApp_punch_date() + " " + data.getOff_time()));

            // Overnight shift: an end earlier than the start is pushed to the next day, so a
            // 22:00–06:00 window ends at 06:00 the following morning.
            if(wkST.after(wkEND)){
                wkEND.add(Calendar.DATE,1);
            }
        } catch (Exception ex) {}

        //檢查leaves時間
        boolean mIsLeave = false;
        // Collects the leave/rest periods that touch an edge of the window, clipped to the window,
        // for the "ProcDttm" entry.
        List<ItemAppAttendanceTime> lsTimes = new ArrayList<>();
        //合併休息時間
        List<ItemAttendanceRestTime> mxRests = mergeRestTimes(rests);
        if(leaves != null && leaves.size() > 0) {
            for (ItemAttendanceEmpLeave data2 : leaves) {
                try {
                    lvST.setTime(sdf.parse(data2.getSt_dttm()));
                    lvEND.setTime(sdf.parse(data2.getEd_dttm()));

                    // The first test catches a leave that covers the whole window, which sets
                    // isEmp and still records the leave below. The second test skips leaves
                    // entirely before or after the window, or strictly inside it. This continue
                    // also skips the rest check and the mIsLeave flag for that leave.
                    if((lvST.equals(wkST) && lvEND.equals(wkEND)) || (lvST.before(wkST) && lvEND.after(wkEND))
                            || (lvST.equals(wkST) && lvEND.after(wkEND)) || (lvST.before(wkST) && lvEND.equals(wkEND))){
                        //整個時間全部為請假
                        maps.put(KEY_ISEMP, true);
                    }else if(lvEND.before(wkST) || lvEND.equals(wkST) ||
                            lvST.after(wkEND) || lvST.equals(wkEND) ||
                            lvST.after(wkST) && lvEND.before(wkEND)){
                        //不用修改exception time
                        continue;
                    }

                    // The item starts with the leave's own times and is clipped to the window by
                    // whichever edge case below applies.
                    ItemAppAttendanceTime item = new ItemAppAttendanceTime();
                    item.setDttm_type(ItemAppAttendanceTime.emDttm_type.leave.getCode());
                    item.setSt_dttm(sdf.format(lvST.getTime()));
                    item.setEd_dttm(sdf.format(lvEND.getTime()));
                    // Leave starts exactly at work start and ends early: with work 09:00–18:00 and
                    // leave 09:00–12:00, "on" becomes "12:00", the item is 09:00–12:00 and the
                    // window now starts at 12:00.
                    if(wkST.equals(lvST) && lvEND.before(wkEND)){
                        maps.put(KEY_ON, timeSDF.format(lvEND.getTime()));
                        //表示exception時間的start time 要以 leave time start time為主
                        item.setSt_dttm(sdf.format(wkST.getTime()));
                        //重新設定上班時間的開始時間 >> 必須以leave time end time
                        wkST.setTime(lvEND.getTime());
                    }else if(wkEND.equals(lvEND) && lvST.after(wkST)){
                        // Leave ends exactly at work end and starts later: with work 09:00–18:00
                        // and leave 14:00–18:00, "off" becomes "14:00" and the window now ends at
                        // 14:00.
                        maps.put(KEY_OFF, timeSDF.format(lvST.getTime()));
                        //表示exception時間的end time 要以 下班時間為主
                        item.setEd_dttm(sdf.format(wkEND.getTime()));
                        //重新設定下班時間的開始時間 必須以leave time start time
                        wkEND.setTime(lvST.getTime());
                    }else if(lvST.before(wkEND) && lvEND.after(wkEND)){
                        // Leave starts inside the window and runs past its end: leave 16:00–20:00
                        // against 09:00–18:00 gives "off" = "16:00" and an item clipped to
                        // 16:00–18:00.
                        maps.put(KEY_OFF, timeSDF.format(lvST.getTime()));
                        //表示exception時間的end time 要以 下班時間為主
                        item.setEd_dttm(sdf.format(wkEND.getTime()));
                        //重新設定下班時間的開始時間 必須以leave time start time
                        wkEND.setTime(lvST.getTime());
                    }else if(lvEND.after(wkST) && lvST.before(wkST)){
                        // Leave begins before the window and ends inside it: leave 07:00–10:00
                        // against 09:00–18:00 gives "on" = "10:00" and an item clipped to
                        // 09:00–10:00.
                        maps.put(KEY_ON, timeSDF.format(lvEND.getTime()));
                        //表示exception時間的開始時間 要以 上班時間為主
                        item.setSt_dttm(sdf.format(wkST.getTime()));
                        //重新設定上班時間的開始時間 必須以leave time end time
                        wkST.setTime(lvEND.getTime());
                    }
                    lsTimes.add(item);
                } catch (ParseException ex) {
                }

                // Rests are checked here against the window as already trimmed by the leaves so
                // far. This check runs once for each leave that reaches this point.
                if(mxRests != null && mxRests.size() > 0) {
                    //檢查是否有重疊部分
                    for (ItemAttendanceRestTime data3 : rests) {
                        try {
                            rtST.setTime(sdf.parse(data3.getSt_dttm()));
                            rtEND.setTime(sdf.parse(data3.getEd_dttm()));

                            // Same classification as for leaves: a whole-window rest sets isEmp
                            // and is still recorded. Rests outside or strictly inside the window
                            // are skipped.
                            if((rtST.equals(wkST) && rtEND.equals(wkEND)) || (rtST.before(wkST) && rtEND.after(wkEND))
                                    || (rtST.equals(wkST) && rtEND.after(wkEND)) || (rtST.before(wkST) && rtEND.equals(wkEND))){
                                //整個時間全部為休息
                                maps.put(KEY_ISEMP, true);
                            }else if(rtEND.before(wkST) || rtEND.equals(wkST) ||
                                    rtST.after(wkEND) || rtST.equals(wkEND) ||
                                    rtST.after(wkST) && rtEND.before(wkEND)){
                                //不用修改exception time
                                continue;
                            }
                            ItemAppAttendanceTime item2 = new ItemAppAttendanceTime();
                            item2.setDttm_type(ItemAppAttendanceTime.emDttm_type.rest.getCode());
                            item2.setSt_dttm(sdf.format(rtST.getTime()));
                            item2.setEd_dttm(sdf.format(rtEND.getTime()));
                            // Rest starts at work start: with work 12:00–18:00 and rest
                            // 12:00–13:00, "on" becomes "13:00" and the window now starts at
                            // 13:00.
                            if(wkST.equals(rtST) && rtEND.before(wkEND)){
                                maps.put(KEY_ON, timeSDF.format(rtEND.getTime()));
                                //表示exception時間的start time 要以 rest time start time為主
                                item2.setSt_dttm(sdf.format(wkST.getTime()));
                                //重新設定上班時間的開始時間 >> 必須以rest time end time
                                wkST.setTime(rtEND.getTime());
                            }else if(wkEND.equals(rtEND) && rtST.after(wkST)){
                                // Rest ends at work end: the window's end is pulled back to the
                                // rest's start, which becomes "off".
                                maps.put(KEY_OFF, timeSDF.format(rtST.getTime()));
                                //表示exception時間的end time 要以 下班時間為主
                                item2.setEd_dttm(sdf.format(wkEND.getTime()));
                                //重新設定下班時間的開始時間 必須以rest time start time
                                wkEND.setTime(rtST.getTime());
                            }else if(rtST.before(wkEND) && rtEND.after(wkEND)){
                                // Rest straddles the work end: it is clipped to end at wkEND, and
                                // the window ends where the rest starts.
                                maps.put(KEY_OFF, timeSDF.format(rtST.getTime()));
                                //表示exception時間的end time 要以 下班時間為主
                                item2.setEd_dttm(sdf.format(wkEND.getTime()));
                                //重新設定下班時間的開始時間 必須以rest time start time
                                wkEND.setTime(rtST.getTime());
                            }else if(rtEND.after(wkST) && rtST.before(wkST)){
                                // Rest straddles the work start: it is clipped to begin at wkST,
                                // and the window restarts at the rest's end.
                                maps.put(KEY_ON, timeSDF.format(rtEND.getTime()));
                                //表示exception時間的開始時間 要以 上班時間為主
                                item2.setSt_dttm(sdf.format(wkST.getTime()));
                                //重新設定上班時間的開始時間 必須以rest time end time
                                wkST.setTime(rtEND.getTime());
                            }
                            lsTimes.add(item2);
                        }catch (ParseException ex) {
                        }
                    }
                }

                // Reached by every leave not skipped by the continue, including one whose times
                // failed to parse. It makes the rest-only pass below be skipped.
                mIsLeave = true;
            }
        }

        // Rest-only pass, used when no leave reached the nested rest check, so rests are not
        // handled a second time. The classification and trimming are the same as above.
        if(!mIsLeave && mxRests != null && mxRests.size() > 0){
            //檢查是否有重疊部分
            for(ItemAttendanceRestTime data3 : rests) {
                try {
                    rtST.setTime(sdf.parse(data3.getSt_dttm()));
                    rtEND.setTime(sdf.parse(data3.getEd_dttm()));

                    if((rtST.equals(wkST) && rtEND.equals(wkEND)) || (rtST.before(wkST) && rtEND.after(wkEND))
                            || (rtST.equals(wkST) && rtEND.after(wkEND)) || (rtST.before(wkST) && rtEND.equals(wkEND))){
                        //整個時間全部為休息
                        maps.put(KEY_ISEMP, true);
                    }else if(rtEND.before(wkST) || rtEND.equals(wkST) ||
                            rtST.after(wkEND) || rtST.equals(wkEND) ||
                            rtST.after(wkST) && rtEND.before(wkEND)){
                        //不用修改exception time
                        continue;
                    }
                    ItemAppAttendanceTime item2 = new ItemAppAttendanceTime();
                    item2.setDttm_type(ItemAppAttendanceTime.emDttm_type.rest.getCode());
                    item2.setSt_dttm(sdf.format(rtST.getTime()));
                    item2.setEd_dttm(sdf.format(rtEND.getTime()));
                    // Rest starts at work start: with work 12:00–18:00 and rest 12:00–13:00, "on"
                    // becomes "13:00".
                    if(wkST.equals(rtST) && rtEND.before(wkEND)){
                        maps.put(KEY_ON, timeSDF.format(rtEND.getTime()));
                        //表示exception時間的start time 要以 rest time start time為主
                        item2.setSt_dttm(sdf.format(wkST.getTime()));
                        //重新設定上班時間的開始時間 >> 必須以rest time end time
                        wkST.setTime(rtEND.getTime());
                    }else if(wkEND.equals(rtEND) && rtST.after(wkST)){
                        // Rest ends at work end: "off" becomes the rest start and the window end
                        // moves back to it.
                        maps.put(KEY_OFF, timeSDF.format(rtST.getTime()));
                        //表示exception時間的end time 要以 下班時間為主
                        item2.setEd_dttm(sdf.format(wkEND.getTime()));
                        //重新設定下班時間的開始時間 必須以rest time start time
                        wkEND.setTime(rtST.getTime());
                    }else if(rtST.before(wkEND) && rtEND.after(wkEND)){
                        // Rest starts inside and runs past the end: it is clipped to wkEND, and
                        // "off" becomes the rest start.
                        maps.put(KEY_OFF, timeSDF.format(rtST.getTime()));
                        //表示exception時間的end time 要以 下班時間為主
                        item2.setEd_dttm(sdf.format(wkEND.getTime()));
                        //重新設定下班時間的開始時間 必須以rest time start time
                        wkEND.setTime(rtST.getTime());
                    }else if(rtEND.after(wkST) && rtST.before(wkST)){
                        // Rest starts before the window and ends inside it: it is clipped to wkST,
                        // and "on" becomes the rest end.
                        maps.put(KEY_ON, timeSDF.format(rtEND.getTime()));
                        //表示exception時間的開始時間 要以 上班時間為主
                        item2.setSt_dttm(sdf.format(wkST.getTime()));
                        //重新設定上班時間的開始時間 必須以rest time end time
                        wkST.setTime(rtEND.getTime());
                    }
                    lsTimes.add(item2);
                }catch (ParseException ex) {
                }
            }
        }

        // Every item's start was written with the same "yyyy-MM-dd HH:mm" pattern, so comparing
        // the strings gives chronological order.
        if(lsTimes.size() > 0){
            //排序
            Collections.sort(lsTimes, new Comparator<ItemAppAttendanceTime>() {
                @Override
                public int compare(ItemAppAttendanceTime lhs, ItemAppAttendanceTime rhs) {
                    return lhs.getSt_dttm().compareTo(rhs.getSt_dttm());
                }
            });
        }
        // Always present, possibly empty, so callers can read the list without a null check on the
        // key.
        maps.put("ProcDttm", lsTimes);

        return  maps;
    }

    /**
     * Returns true when today's date is outside the schedule's punch window. The window is the
     * work date's shift, widened by the early check-in and late check-out minutes. A schedule
     * dated today is never hidden, and a parse failure also leaves it visible.
     */
    public static boolean isScheduleHidden(List list, int pos){
        boolean isHidden  = false;
        // The list must hold ItemAttendanceGroupCurrentSchedule at pos, or this cast throws.
        ItemAttendanceGroupCurrentSchedule item = (ItemAttendanceGroupCurrentSchedule)list.get(pos);
        Calendar cur_calendar = Calendar.getInstance(Locale.ENGLISH);
        final String workDate = item.getWorking_date();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in the device's default time zone, as "yyyy-MM-dd", for a plain string
        // comparison with dates.
        final String str_OUTDATE = sdf.format(cur_calendar.getTime());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "nowDate=" + str_OUTDATE);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "workDate=" + workDate);
        if(!str_OUTDATE.equals(workDate)){ //員工非當日
            try
            {
                SimpleDateFormat startSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String start_time = item.getWorking_date() + " " + item.getWorking_time() + ":00";
                String end_time = item.getWorking_date() + " " + item.getOff_time() + ":00";
                Date date_start = startSDF.parse(start_time);
                Date date_end = startSDF.parse(end_time);
                Calendar cal_start = Calendar.getInstance(Locale.ENGLISH);
                cal_start.setTime(date_start);
                Calendar cal_end = Calendar.getInstance(Locale.ENGLISH);
                cal_end.setTime(date_end);

                // An off time earlier than the start is an overnight shift, so the end moves to
                // the next day.
                if(cal_start.after(cal_end)) {
                    cal_end.add(Calendar.DATE,1);
                }
                ItemAttendanceGroupClass data = item.getGroup_class();
                if(data != null){
                    // Both margins default to 60 minutes, and a negative setting keeps that
                    // default. With no group class, the window is not widened at all.
                    int end_min_advance = 60;
                    int start_min_delay = 60;
                    if(data.getCheckin_early_min() >= 0 ) end_min_advance = data.getCheckin_early_min();
                    if(data.getCheckout_late_min() >= 0 ) start_min_delay = data.getCheckout_late_min();
                    // Widening can cross midnight: a 00:30 start with a 60-minute early margin
                    // becomes 23:30 on the previous day. The start date then precedes the work
                    // date.
                    cal_start.add(Calendar.MINUTE, - end_min_advance);
                    cal_end.add(Calendar.MINUTE, start_min_delay);
                }

                // Only the dates are compared. "yyyy-MM-dd" strings sort in calendar order, so a
                // string comparison is enough.
                String s_start = sdf.format(cal_start.getTime());
                String s_end = sdf.format(cal_end.getTime());
                //今日不在打卡日期範圍內則隱藏
                if((str_OUTDATE.compareToIgnoreCase(s_start) < 0) || str_OUTDATE.compareToIgnoreCase(s_end) > 0){
                    isHidden = true;
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isHidden=" + isHidden);

            }catch (ParseException e1) {

            }
        }
        return isHidden;
    }

    /**
     * Sorts the given list in place by start string. It then joins runs where one rest's end
     * string equals the next rest's start string: 12:00–12:30, 12:30–13:00 and 15:00–15:30 become
     * 12:00–13:00 and 15:00–15:30. Returns new objects carrying only start and end. A null or
     * empty input gives an empty list.
     */
    private static List mergeRestTimes(List<ItemAttendanceRestTime> list){
        List<ItemAttendanceRestTime> lstData = new ArrayList<>();
        if(list != null && list.size() > 0) {
            //排序
            Collections.sort(list, new Comparator<ItemAttendanceRestTime>() {
                @Override
                public int compare(ItemAttendanceRestTime lhs, ItemAttendanceRestTime rhs) {
                    return lhs.getSt_dttm().compareTo(rhs.getSt_dttm());
                }
            });

            // The outer index is advanced inside the loop when entries are merged, so merged
            // entries are not emitted again.
            for (int xx = 0; xx < list.size(); xx++) {
                String itemEDTime = list.get(xx).getEd_dttm();
                ItemAttendanceRestTime itemData = null;
                boolean isMix = false;  //是否有要合併

                for(int yy=xx+1; yy < list.size(); yy++){
                    // Adjacency needs exact string equality, so "12:30" and "12:30:00" do not
                    // join.
                    if(itemEDTime.equals(list.get(yy).getSt_dttm())){
                        if(itemData == null){
                            //表示要合併時間
                            itemData = new ItemAttendanceRestTime();
                            itemData.setSt_dttm(list.get(xx).getSt_dttm());
                            itemData.setEd_dttm(list.get(yy).getEd_dttm());
                            isMix = true;
                        }else{
                            itemData.setEd_dttm(list.get(yy).getEd_dttm());
                        }
                        //結束時間轉換
                        itemEDTime = list.get(yy).getEd_dttm();

                        // Moves the outer index to the last merged entry; the loop's increment
                        // then resumes after it.
                        xx = yy;    //將xx拉至將要合併的最後一筆時間
                    }else if(isMix){
                        break;
                    }
                }

                if(isMix) {
                    lstData.add(itemData);
                }else{
                    //不用再檢查
                    itemData = new ItemAttendanceRestTime();
                    itemData.setSt_dttm(list.get(xx).getSt_dttm());
                    itemData.setEd_dttm(list.get(xx).getEd_dttm());

                    lstData.add(itemData);
                }
            }
        }
        return lstData;
    }

    /**
     * With a non-zero converted warn time and isAlarm true, rebuilds the alarm for each stored
     * reminder of the kind picked by mWarnID. Otherwise it cancels that kind of alarm by passing
     * the "in" or "off" prefix. Any other id does nothing.
     */
    public static void scheduleWarnAlarms(final Context context, int warnTime, int mWarnID, boolean isAlarm){
        int iWarnTime = AppUtility.alarmUtility.convertWarnTime(warnTime);

        if(iWarnTime != 0 && isAlarm){
            List<ItemAttendClockRemind> dataItems = AppUtility.baseDBHelper.getAttendClockReminds(null);
            // Every reminder is compared against this single "now" taken before the loop.
            Calendar mCal = Calendar.getInstance(Locale.ENGLISH);
            if(dataItems != null) {
                for (ItemAttendClockRemind data : dataItems) {
                    float timeZone = data.getGroup_timezone();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - timeZone: " + timeZone);
                    switch (mWarnID) {
                        case R.id.attend_setting_llCheckinWarnTime:
                            // Turns a "…T08:30:00Z" style UTC string into "… 08:30:00" so it
                            // matches the pattern passed to convToZoneCalendar. The string is then
                            // shifted into the group's time zone.
                            final String strWorkTime = data.getWorking_time_utc().replace("T", " ").replace("Z", "");
                            Calendar calendarTime = DateTimeUtility.convToZoneCalendar(strWorkTime, timeZone,"yyyy-MM-dd HH:mm:ss");
                            //提醒時間
                            calendarTime.add(Calendar.MINUTE, iWarnTime);
                            // The id is built from the UTC work-time string, so rescheduling the
                            // same reminder cancels or replaces the same alarm.
                            final String mnage1_id = "in_" + strWorkTime;
                            final String mMsgTitle = context.getResources().getString(R.string.include_attend_title_attend);
                            // The message shows the offset's absolute value, so the text has no
                            // minus sign.
                            final String mMsgSubject = context.getResources().getString(R.string.attend_setting_checkin, "" + Math.abs(iWarnTime));
                            // A reminder already marked closed is cancelled. One whose alarm time
                            // has passed is marked Close in the database and cancelled. Only
                            // future times get an alarm.
                            if (ItemAlarm.isAlarmClose(data.getWorking_status())) {
                                AppUtility.alarmUtility.cancelAlarm(alarmType, mnage1_id);
                            } else if (mCal.after(calendarTime)) {
                                AppUtility.baseDBHelper.setWorkingAlarmStatus(strWorkTime, ItemAlarm.AlarmStatus.Close);
                                AppUtility.alarmUtility.cancelAlarm(alarmType, mnage1_id);
                            } else {
                                AppUtility.alarmUtility.setAlarm(calendarTime, alarmType, mnage1_id, mMsgSubject, mMsgTitle);
                            }
                            break;
                        case R.id.attend_setting_llCheckoutWarnTime:
                            // Same path as check-in, but uses the off time, an "off_" id, and
                            // updateAttendWarnOffStatus to mark reminders that have passed.
                            final String strOffTime = data.getOff_time_utc().replace("T", " ").replace("Z", "");
                            Calendar calendarTimeOff = DateTimeUtility.convToZoneCalendar(strOffTime, timeZone,"yyyy-MM-dd HH:mm:ss");
                            //提醒時間
                            calendarTimeOff.add(Calendar.MINUTE, -iWarnTime);
                            final String mnage2_id = "off_" + strOffTime;
                            final String mOffMsgTitle = context.getResources().getString(R.string.include_attend_title_attend);
                            final String mOffMsgSubject = context.getResources().getString(R.string.attend_setting_checkout);
                            if (ItemAlarm.isAlarmClose(data.getOff_status())) {
                                AppUtility.alarmUtility.cancelAlarm(alarmType, mnage2_id);
                            } else if (mCal.after(calendarTimeOff)) {
                                AppUtility.baseDBHelper.updateAttendWarnOffStatus(strOffTime, ItemAlarm.AlarmStatus.Close);
                                AppUtility.alarmUtility.cancelAlarm(alarmType, mnage2_id);
                            } else {
                                AppUtility.alarmUtility.setAlarm(calendarTimeOff, alarmType, mnage2_id, mOffMsgSubject, mOffMsgTitle);
                            }
                            break;
                    }
                }
            }
        }else{
            // Cancelling by prefix clears every alarm of that kind at once, which
            // scheduleAllWarnAlarms relies on before it recreates them.
            switch (mWarnID) {
                case R.id.attend_setting_llCheckinWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "in");
                    break;
                case R.id.attend_setting_llCheckoutWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "off");
                    break;
            }
        }
    }

    /**
     * For check-in, then check-out, cancels all alarms of that kind (isAlarm false) before
     * recreating them from the database (isAlarm true). Doing it in this order removes alarms for
     * reminders that no longer exist before the current ones are set.
     */
    public static void scheduleAllWarnAlarms(final Context context){
        AppMain appMain = (AppMain)context.getApplicationContext();
        int warnTime = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkin_warn_time_save, false));
        scheduleWarnAlarms(context, warnTime, R.id.attend_setting_llCheckinWarnTime, false);
        scheduleWarnAlarms(context, warnTime, R.id.attend_setting_llCheckinWarnTime, true);

        int warnTimeOff = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkout_warn_time_save, false));
        scheduleWarnAlarms(context, warnTimeOff, R.id.attend_setting_llCheckoutWarnTime, false);
        scheduleWarnAlarms(context, warnTimeOff, R.id.attend_setting_llCheckoutWarnTime, true);
    }

    /**
     * Rewrites each stored reminder's status for the kind chosen by mRefreshID, without setting
     * alarms. Delete or Remove (case-insensitive) becomes Delete, a passed alarm time becomes
     * Close, and anything else becomes Wait. If any Delete/Remove entry was found, it then cancels
     * the pending broadcasts.
     */
    public static void refreshWarnAlarmStatus(final Context context, int warnTime, int mRefreshID){
        int mWarnTime = AppUtility.alarmUtility.convertWarnTime(warnTime);

        //修改alarm狀態，取消已到期的提醒
        List<ItemAttendClockRemind> dataItems = AppUtility.baseDBHelper.getAttendClockReminds(null);
        Calendar mCal = Calendar.getInstance(Locale.ENGLISH);
        if(dataItems != null){
            // Set only when a Delete/Remove entry is found; it gates the cancel pass below.
            boolean mWriteFlag = false;
            for(ItemAttendClockRemind data : dataItems){
                float timeZone = data.getGroup_timezone();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - timeZone: " + timeZone);
                switch (mRefreshID) {
                    case R.id.attend_setting_llCheckinWarnTime:

                        final String strWorkTime = data.getWorking_time_utc().replace("T", " ").replace("Z", "");
                        Calendar calendarTime = DateTimeUtility.convToZoneCalendar(strWorkTime, timeZone,"yyyy-MM-dd HH:mm:ss");
                        //提醒時間
                        calendarTime.add(Calendar.MINUTE, mWarnTime);

                        //清理到期的Alarm
                        if((AppUtility.isStringEqualsIgnoreCase(data.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) ||
                            AppUtility.isStringEqualsIgnoreCase(data.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))) {
                            AppUtility.baseDBHelper.setWorkingAlarmStatus(strWorkTime, ItemAlarm.AlarmStatus.Delete);
                            mWriteFlag = true;
                        }else if(mCal.after(calendarTime)){
                            AppUtility.baseDBHelper.setWorkingAlarmStatus(strWorkTime, ItemAlarm.AlarmStatus.Close);
                        }else{
                            AppUtility.baseDBHelper.setWorkingAlarmStatus(strWorkTime, ItemAlarm.AlarmStatus.Wait);
                        }
                        break;
                    case R.id.attend_setting_llCheckoutWarnTime:
                        final String strOffTime = data.getOff_time_utc().replace("T", " ").replace("Z", "");
                        Calendar calendarTimeOff = DateTimeUtility.convToZoneCalendar(strOffTime, timeZone,"yyyy-MM-dd HH:mm:ss");
                        //提醒時間
                        calendarTimeOff.add(Calendar.MINUTE, -mWarnTime);

                        //清理到期的Alarm
                        if((AppUtility.isStringEqualsIgnoreCase(data.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) ||
                                AppUtility.isStringEqualsIgnoreCase(data.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))) {
                            AppUtility.baseDBHelper.setOffAlarmStatus(strOffTime, ItemAlarm.AlarmStatus.Delete);
                            mWriteFlag = true;
                        }else if(mCal.after(calendarTimeOff)){
                            AppUtility.baseDBHelper.setOffAlarmStatus(strOffTime, ItemAlarm.AlarmStatus.Close);
                        }else{
                            AppUtility.baseDBHelper.setOffAlarmStatus(strOffTime, ItemAlarm.AlarmStatus.Wait);
                        }
                        break;
                }
            }

            // The cancel pass reads the reminder objects loaded before the status rewrites, so it
            // tests the statuses as they were on entry.
            if(mWriteFlag){
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-7");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                for(ItemAttendClockRemind data : dataItems){
                    // Cancelling matches a pending broadcast on the request code and on the
                    // intent's action and target receiver; the extras are not part of that match.
                    Intent intent = new Intent(context,AlarmReceiver.class); //Call Alarm

                    switch (mRefreshID) {
                        case R.id.attend_setting_llCheckinWarnTime:
                            if(AppUtility.isStringEqualsIgnoreCase(data.getWorking_status(), ItemAlarm.AlarmStatus.Set.name()) ||
                                AppUtility.isStringEqualsIgnoreCase(data.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name())) {
                                intent.setAction(context.getResources().getString(R.string.attend_alarm));                             //設定 action
                                intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_id.name(), String.valueOf(data.getAttendID()));
                                intent.putExtra("attend_type", "in");
                                intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_title.name(), context.getResources().getString(R.string.include_attend_title_attend));
                                intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_subject.name(), context.getResources().getString(R.string.attend_setting_checkin, "" + Math.abs(mWarnTime)));
                                // Check-in broadcasts use the request code attendID + 5000, and
                                // check-out ones use attendID + 6000. The flags include
                                // FLAG_IMMUTABLE, which Android 12 and later require for a
                                // PendingIntent.
                                alarmManager.cancel(PendingIntent.getBroadcast(context,data.getAttendID()+5000, intent, (PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)));
                            }
                            break;
                        case R.id.attend_setting_llCheckoutWarnTime:
                            if(AppUtility.isStringEqualsIgnoreCase(data.getOff_status(), ItemAlarm.AlarmStatus.Set.name()) ||
                                    AppUtility.isStringEqualsIgnoreCase(data.getOff_status(), ItemAlarm.AlarmStatus.Remove.name())) {
                                intent.setAction(context.getResources().getString(R.string.attend_alarm));                             //設定 action
                                intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_id.name(), String.valueOf(data.getAttendID()));
                                intent.putExtra("attend_type", "off");
                                intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_title.name(), context.getResources().getString(R.string.include_attend_title_attend));
                                intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_subject.name(), context.getResources().getString(R.string.attend_setting_checkout));
                                alarmManager.cancel(PendingIntent.getBroadcast(context,data.getAttendID()+6000, intent, (PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads both saved warn-time settings and refreshes the stored check-in statuses, then the
     * check-out statuses. It creates no alarms; that is done by scheduleAllWarnAlarms.
     */
    public static void refreshAllWarnAlarms(final Context context){
        AppMain appMain = (AppMain)context.getApplicationContext();
        int warnTime = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkin_warn_time_save, false));
        refreshWarnAlarmStatus(context, warnTime, R.id.attend_setting_llCheckinWarnTime);

        int warnTimeOff = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkout_warn_time_save, false));
        refreshWarnAlarmStatus(context, warnTimeOff, R.id.attend_setting_llCheckoutWarnTime);
    }
}
