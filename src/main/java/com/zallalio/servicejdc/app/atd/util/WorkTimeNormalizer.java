/*
 * Turns the bare HH:mm work-in and work-off times of a pre-schedule detail or a schedule item into
 * "date HH:mm" strings. The item's workDate is used as the date, and the off time moves to the
 * next day when it is not later than the in time. Both public methods change their argument in
 * place and follow the same steps, so a change to one must be copied to the other. Off days get
 * both times set to workDate plus " 00:00".
 */
package com.zallalio.servicejdc.app.atd.util;

import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;

import java.util.Calendar;

/**
 * 工作時間正規化工具類別
 * 做點什麼：把只有 HH:mm 的時間接上日期，並自動判斷是否跨日。
 */
public abstract class WorkTimeNormalizer {

    /**
     * Reads the first two characters as the hour and returns -1 for a null, short or non-numeric
     * string.
     */
    private static int parseHour(String hhmm) {
        try {
            return Integer.parseInt(hhmm.substring(0, 2));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads characters 3 and 4, after the colon of "HH:mm", as the minute, and returns -1 on any
     * failure.
     */
    private static int parseMinute(String hhmm) {
        try {
            return Integer.parseInt(hhmm.substring(3, 5));
        } catch (Exception e) {
            return -1;
        }
    }

    public static void normalizeDetailTimes(ItemGetAtdPreSchDetail detail) {
        if (detail == null) return;
        String workDate = detail.getWorkDate();
        // Without a workDate nothing is changed, since there is no date to attach.
        if (workDate == null || workDate.isEmpty()) return;

        if ("Y".equalsIgnoreCase(detail.getIsOffday())) {
            String zeroTime = workDate + " 00:00";
            detail.setWorkinTime(zeroTime);
            detail.setWorkoffTime(zeroTime);
            return;
        }

        // Only runs when both times are present; if either is null, both are left as they are.
        if (detail.getWorkinTime() != null && detail.getWorkoffTime() != null) {
            String iPart = detail.getWorkinTime();
            String oPart = detail.getWorkoffTime();

            int iH = parseHour(iPart);
            int iM = parseMinute(iPart);
            int oH = parseHour(oPart);
            int oM = parseMinute(oPart);

            // 判斷是否跨日
            boolean isNextDay = (oH < iH) || (oH == iH && oM < iM);
            // Equal times count as a full shift ending the next day. Two unparsable times both
            // yield -1 and also land here.
            boolean isSameTime = (oH == iH && oM == iM); // 時間完全一樣（例如 00:00 到 00:00）

            // 上班時間加上日期
            if (!detail.getWorkinTime().contains(" ")) {
                detail.setWorkinTime(workDate + " " + iPart);
            }

            // 下班時間加上日期 (如果 isSameTime 為 true，也要推進到明天)
            if (isNextDay || isSameTime) {
                Calendar cal = DateTimeUtility.parseCalendar(workDate, "yyyy-MM-dd");
                // If workDate does not parse as yyyy-MM-dd, the off time keeps the original date.
                if (cal != null) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    workDate = DateTimeUtility.formatCalendar(cal, "yyyy-MM-dd");
                }
            }

            if (!detail.getWorkoffTime().contains(" ")) {
                detail.setWorkoffTime(workDate + " " + oPart);
            }
        }
    }

    /**
     * Applies the same steps as normalizeDetailTimes to a schedule item; see that method for the
     * cross-midnight and equal-time rules.
     */
    public static void normalizeScheduleTimes(ItemZallaVo schedule) {
        if (schedule == null) return;
        String workDate = schedule.getWorkDate();
        if (workDate == null || workDate.isEmpty()) return;

        if ("Y".equalsIgnoreCase(schedule.getIsOffday())) {
            String zeroTime = workDate + " 00:00";
            schedule.setWorkinTime(zeroTime);
            schedule.setWorkoffTime(zeroTime);
            return;
        }

        if (schedule.getWorkinTime() != null && schedule.getWorkoffTime() != null) {
            String iPart = schedule.getWorkinTime();
            String oPart = schedule.getWorkoffTime();

            int iH = parseHour(iPart);
            int iM = parseMinute(iPart);
            int oH = parseHour(oPart);
            int oM = parseMinute(oPart);

            // 判斷是否跨日
            boolean isNextDay = (oH < iH) || (oH == iH && oM < iM);
            boolean isSameTime = (oH == iH && oM == iM); // 時間完全一樣（例如 00:00 到 00:00）

            // 上班時間加上日期
            if (!schedule.getWorkinTime().contains(" ")) {
                schedule.setWorkinTime(workDate + " " + iPart);
            }

            // 下班時間加上日期 (如果 isSameTime 為 true，也要推進到明天)
            if (isNextDay || isSameTime) {
                Calendar cal = DateTimeUtility.parseCalendar(workDate, "yyyy-MM-dd");
                if (cal != null) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    workDate = DateTimeUtility.formatCalendar(cal, "yyyy-MM-dd");
                }
            }

            if (!schedule.getWorkoffTime().contains(" ")) {
                schedule.setWorkoffTime(workDate + " " + oPart);
            }
        }
    }
}
