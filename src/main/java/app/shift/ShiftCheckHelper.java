/*
 * Decides whether a shift may be added to a schedule or a holiday adjusted, and formats shifts for
 * the resulting messages. Start and end times are parsed from "yyyy-MM-dd HH:mm" strings. Two
 * shifts conflict unless one lies wholly before or after the other, so shifts that only touch at
 * an endpoint do not conflict. checkAddShift runs that test through hasFreeSlot and, on a
 * conflict, builds a ShiftCheckResult from findIntersectingShifts and formatShiftRange;
 * checkAddShiftCopy feeds it a status-adjusted item. The class keeps no state and all its methods
 * are static.
 */
package app.shift;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.model.ShiftCheckResult;
import com.zallalio.servicejdc.app.utilities.DateObject;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 專門負責 Shift 檢核邏輯（時段交集、休假調整、顯示格式化）的純邏輯類別。
 */
public abstract class ShiftCheckHelper {

    /**
     * 取得含加班班別辨識的班別顯示名稱。
     * 一般班別回傳 shiftName；加班班別回傳預設加班字串。
     */
    public static String getShiftDisplayName(
            @NonNull Context context,
            @NonNull ItemGetAtdPreSchDetail item
    ) {
        String shiftName = item.getShiftName();
        // Checked for null first so the comparison with -2 never unboxes a missing class number.
        if (item.getClassSn() != null && item.getClassSn() == -2) {
            // 加班班別
            shiftName = context.getString(R.string.atd_manage_maintsche_class_overtime);
        }
        return shiftName;
    }

    /**
     * 檢核是否可加入班表。
     * 時段和現有班別重疊時無法疊加；清單第一筆為休假時不檢核重疊。
     */
    @Nullable
    public static ShiftCheckResult checkAddShift(
            @NonNull Context context,
            @NonNull ItemGetAtdPreSchDetail item,
            @Nullable ItemGetAtdPreSchDetail oldItem,
            @NonNull List<ItemGetAtdPreSchDetail> shiftGetList,
            boolean isUpdate,
            boolean showMsgDialog
    ) {

        // Only items with status "P" that are not marked as days off are checked; for any other
        // item the method returns null without building a result.
        if ("P".equals(item.getStatus()) && !"Y".equals(item.getIsOffday())) {
            ShiftCheckResult result = new ShiftCheckResult();
            List<ItemGetAtdPreSchDetail> intersect = new ArrayList<>();
            // Works on a new list so removing the old item below leaves the caller's list
            // untouched.
            List<ItemGetAtdPreSchDetail> checkShiftGetList = new ArrayList<>(shiftGetList);
            boolean rules2 = false;

            // Skipping the test leaves rules2 false, which sends control to the no-conflict return
            // below.
            boolean unpaidFirstOffday = isFirstOffday(shiftGetList);
            if (!unpaidFirstOffday) {
                if (isUpdate) {
                    // On update the shift being edited is dropped first, otherwise its earlier
                    // times could conflict with the item itself.
                    checkShiftGetList.remove(oldItem);
                }
                // hasFreeSlot returns true when some listed shift overlaps the item, so rules2
                // true means a conflict.
                rules2 = hasFreeSlot(item, checkShiftGetList);
            }

            // 是否有衝突到時間
            if (!rules2) {
                // No conflict: the result carries only isUpdate = true and no message.
                result.isUpdate = true;
                return result;
            }

            if (showMsgDialog) {
                // Collects the shifts overlapping the item; day-off entries in the list are always
                // kept in this result.
                intersect = findIntersectingShifts(item, checkShiftGetList);

                StringBuilder stringBuilder = new StringBuilder();
                for (ItemGetAtdPreSchDetail shiftItem : intersect) {
                    stringBuilder.append(formatShiftRange(context, shiftItem));

                    // Appends the separator after every entry except the last, so two conflicts
                    // render as "A、B".
                    if (intersect.indexOf(shiftItem) != (intersect.size() - 1)) {
                        stringBuilder.append("、");
                    }
                }

                // Three lines: the cannot-add notice, the wished shift's range, then the joined
                // conflicting shifts.
                result.message = context.getString(R.string.shift_intersect_cannot_add) + "\n"
                        + context.getString(R.string.wish_add_shift, formatShiftRange(context, item)) + "\n"
                        + context.getString(R.string.intersect_shift, stringBuilder);
            } else {
                // Without a dialog the message is only the item's formatted range, and startDate
                // is its work date parsed as "yyyy-MM-dd".
                result.message = formatShiftRange(context, item);
                result.startDate = DateTimeUtility.parseDate(item.getWorkDate(), "yyyy-MM-dd");
            }
            result.remindType = ShiftCheckResult.RemindType.alert.getCode();
            result.isUpdate = false;
            return result;
        }
        return null;
    }

    /**
     * 複製班別後進 checkAddShift 檢核；狀態為「N」時轉為新增狀態「P」。
     */
    @Nullable
    public static ShiftCheckResult checkAddShiftCopy(
            @NonNull Context context,
            @NonNull ItemGetAtdPreSchDetail item,
            @Nullable ItemGetAtdPreSchDetail oldItem,
            @NonNull List<ItemGetAtdPreSchDetail> shiftGetList,
            boolean isUpdate,
            boolean showMsgDialog
    ) {
        // Round-trips the item through its string form; the status change below is made on the
        // resulting item, which is what gets checked.
        ItemGetAtdPreSchDetail itemCopy = ItemGetAtdPreSchDetail.convStringToItem(ItemGetAtdPreSchDetail.convItemToString(item));
        // Status "N" becomes "P" so the item passes checkAddShift's status gate instead of
        // producing null.
        if ("N".equals(itemCopy.getStatus())) {
            itemCopy.setStatus("P");
        }
        return checkAddShift(context, itemCopy, oldItem, shiftGetList, isUpdate, showMsgDialog);
    }

    /**
     * 休假日調整檢核。
     * 清單中有狀態為 Y 或 N 的班別時不可調整。
     */
    @NonNull
    public static ShiftCheckResult checkHolidayAdjust(
            @NonNull Context context,
            @NonNull ItemGetAtdPreSchDetail newItem,
            @NonNull ItemGetAtdPreSchDetail oldItem,
            @Nullable ItemGetAtdPreSchDetail adjustItem,
            @Nullable List<ItemGetAtdPreSchDetail> tempGetList
    ) {

        ShiftCheckResult result = new ShiftCheckResult();
        // With no list given, only the new item itself is examined.
        if (tempGetList == null) {
            List<ItemGetAtdPreSchDetail> itemList = new ArrayList<>();
            itemList.add(newItem);
            tempGetList = new ArrayList<>(itemList);
        }

        boolean isUpdate = true;

        // The first entry with status Y or N, in any letter case, blocks the adjustment and ends
        // the loop; an empty list leaves isUpdate true and message null.
        for (ItemGetAtdPreSchDetail item: tempGetList) {
            if ("Y".equalsIgnoreCase(item.getStatus()) || "N".equalsIgnoreCase(item.getStatus())) {
                // Without an adjustItem the message names the old shift; otherwise it shows the
                // adjustItem's formatted range.
                if (adjustItem == null) {
                    result.message = context.getString(R.string.toast_exist_shift_cannot_adjust_when_adding_holiday, oldItem.getShiftName());
                } else {
                    result.message = context.getString(R.string.toast_holiday_shift_cannot_adjust, formatShiftRange(context, adjustItem));
                }
                result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                isUpdate = false;
                break;
            }
        }

        result.isUpdate = isUpdate;
        return result;
    }

    /**
     * Returns the shifts in shiftGetList that overlap item's working time; day-off entries are
     * never removed, and if the DateObject built from item reports a null start or end, the given
     * list itself is returned. Example: for a wished 09:00-12:00, a shift 08:00-09:00 is removed
     * because it ends at the start, while 11:00-13:00 is kept.
     */
    public static List<ItemGetAtdPreSchDetail> findIntersectingShifts(
            @NonNull ItemGetAtdPreSchDetail item,
            @NonNull List<ItemGetAtdPreSchDetail> shiftGetList
    ) {
        Date wishStartDate = DateTimeUtility.parseDate(item.getWorkinTime(), "yyyy-MM-dd HH:mm");
        Date wishEndDate = DateTimeUtility.parseDate(item.getWorkoffTime(), "yyyy-MM-dd HH:mm");
        DateObject dateObject = new DateObject(wishStartDate, wishEndDate, DateObject.type.schedule);

        if ((dateObject.getStartDate() == null) || (dateObject.getEndDate() == null)) {
            return shiftGetList;
        }

        // Starts from a copy of every shift and removes the non-overlapping ones, so the input
        // list is not modified.
        List<ItemGetAtdPreSchDetail> intersect = new ArrayList<>(shiftGetList);
        for (int i = 0; i < shiftGetList.size(); i++) {
            ItemGetAtdPreSchDetail tempShiftGetItem = shiftGetList.get(i);
            if (!"Y".equalsIgnoreCase(tempShiftGetItem.getIsOffday())) { // 非休假
                Date startDate = DateTimeUtility.parseDate(tempShiftGetItem.getWorkinTime(), "yyyy-MM-dd HH:mm");
                Date endDate = DateTimeUtility.parseDate(tempShiftGetItem.getWorkoffTime(), "yyyy-MM-dd HH:mm");

                boolean rules1 = startDate.getTime() <= dateObject.getStartDate().getTime() && endDate.getTime() <= dateObject.getStartDate().getTime();
                boolean rules2 = startDate.getTime() >= dateObject.getEndDate().getTime() && endDate.getTime() >= dateObject.getEndDate().getTime();

                // 完全在時段之前或之後者不算交集
                if (rules1 || rules2) {
                    intersect.remove(tempShiftGetItem);
                }
            }
        }

        return intersect;
    }

    /**
     * Builds the display name followed by " (start-end)", both times formatted by
     * DateTimeUtility.formatTime. The time part is omitted for days off or when either time is
     * null, and a null name is skipped, so a nameless day off yields an empty string.
     */
    public static String formatShiftRange(
            @NonNull Context context,
            @NonNull ItemGetAtdPreSchDetail item
    ) {
        StringBuilder msg = new StringBuilder();

        // 解析 "yyyy-MM-dd HH:mm" 格式的上下班時間
        String startTime = DateTimeUtility.formatTime(DateTimeUtility.parseDate(item.getWorkinTime(), "yyyy-MM-dd HH:mm"));
        String endTime = DateTimeUtility.formatTime(DateTimeUtility.parseDate(item.getWorkoffTime(), "yyyy-MM-dd HH:mm"));

        String shiftName = getShiftDisplayName(context, item);
        if (shiftName != null) {
            msg.append(shiftName);
        }

        if (!"Y".equals(item.getIsOffday())) {
            if (startTime != null && endTime != null) {
                msg.append(" (");
                msg.append(startTime);
                msg.append("-");
                msg.append(endTime);
                msg.append(")");
            }
        }
        return msg.toString();
    }

    /**
     * 檢查清單第一筆是否為休假：isOffday
     */
    private static boolean isFirstOffday(
            @NonNull List<ItemGetAtdPreSchDetail> shiftGetList
    ) {
        // Every loop pass tests only the first entry, so the result is true exactly when the list
        // is non-empty and its first entry's isOffday is "Y" in any case; an empty or null list
        // gives false.
        boolean rules = false;
        if (shiftGetList != null) {
            for (ItemGetAtdPreSchDetail item : shiftGetList) {
                if (shiftGetList.get(0).getIsOffday().equalsIgnoreCase("Y")) {
                    rules = true;
                    break;
                }
            }
        }

        return rules;
    }

    /**
     * Returns true when at least one listed shift overlaps item, stopping at the first found; an
     * empty list gives false, and day-off entries are tested too. With item 09:00-12:00, a shift
     * 12:00-14:00 satisfies rules2 and is no overlap, while 11:30-12:30 fails both rules and makes
     * the result true.
     */
    public static boolean hasFreeSlot(@NonNull ItemGetAtdPreSchDetail item,
                                      @NonNull List<ItemGetAtdPreSchDetail> shiftGetList) {
        Date wishStartDate = DateTimeUtility.parseDate(item.getWorkinTime(), "yyyy-MM-dd HH:mm");
        Date wishEndDate = DateTimeUtility.parseDate(item.getWorkoffTime(), "yyyy-MM-dd HH:mm");
        DateObject dateObject = new DateObject(wishStartDate, wishEndDate, DateObject.type.schedule);

        List<ItemGetAtdPreSchDetail> intersect = new ArrayList<>(); // 交集結果
        for (int i = 0; i < shiftGetList.size(); i++) {
            ItemGetAtdPreSchDetail tempShiftGetItem = shiftGetList.get(i);
            Date startDate = DateTimeUtility.parseDate(tempShiftGetItem.getWorkinTime(), "yyyy-MM-dd HH:mm");
            Date endDate = DateTimeUtility.parseDate(tempShiftGetItem.getWorkoffTime(), "yyyy-MM-dd HH:mm");

            // 交集判斷，要用including(含入)概念
            boolean rules1 = startDate.getTime() <= dateObject.getStartDate().getTime() && endDate.getTime() <= dateObject.getStartDate().getTime();
            boolean rules2 = startDate.getTime() >= dateObject.getEndDate().getTime() && endDate.getTime() >= dateObject.getEndDate().getTime();

            if (!rules1 && !rules2) {
                intersect.add(tempShiftGetItem);  // 交集
                break;
            }
        }

        return intersect.size() > 0;
    }
}
