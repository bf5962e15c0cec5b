/*
 * Rebuilds a two-row table with one column per shift. The first row shows each shift's name in
 * smaller text in the CABABAB colour. The second row shows, in larger bold black text, either the
 * summed work hours or the summed holiday days, chosen by the bottom-sheet type. All rows and
 * cells are created in code on each call, so the table reflects only the list passed in.
 */
package app.shift;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftcreate.bottomsheet.ShiftCreateShiftAdapter;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 專門負責填充班別/出勤時數表格的 UI 渲染器。
 */
public abstract class ShiftTableRenderer {

    /**
     * 動態創建 TableRow 並填入表格資料
     */
    public static void fillShiftTable(
            @NonNull Context context,
            @NonNull TableLayout tlShiftManage,
            @NonNull List<ItemGetAtdPreSchDetail> shiftList,
            @NonNull ShiftCreateShiftAdapter.BottomShiftType bottomShiftType
    ) {

        // Clearing first keeps repeated calls from stacking new rows under the old ones.
        tlShiftManage.removeAllViews();

        List<TableRow> rows = new ArrayList<>();
        // Row order matters: index 0 becomes the name row and index 1 the value row in the loop
        // below.
        rows.add(new TableRow(context)); // 班別
        rows.add(new TableRow(context)); // 出勤時數（天）

        for (int i = 0; i < rows.size(); i++) {
            TableRow row = rows.get(i);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row gets a 1-pixel margin on every side, since LayoutParams margins are given
            // in pixels.
            layoutParams.setMargins(1, 1, 1, 1);
            row.setLayoutParams(layoutParams);

            // Columns follow shiftList order, so a given shift sits in the same column in both
            // rows; an empty list yields two empty rows.
            for (ItemGetAtdPreSchDetail shiftItem : shiftList) {

                TextView tv = new TextView(context);

                if (i == 0) { // 班別
                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(params);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(shiftItem.getShiftName());
                    tv.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
                    tv.setTextColor(ContextCompat.getColor(context, R.color.CABABAB));
                    // Size is applied in raw pixels because getDimension already returns a scaled
                    // pixel value, so it is not scaled again.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_14));
                } else if (i == 1) { // 出勤時數（天）
                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(params);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    // Any other bottomShiftType leaves the value cell without text, though it is
                    // still styled.
                    if (bottomShiftType == ShiftCreateShiftAdapter.BottomShiftType.work_shift) {
                        tv.setText(shiftItem.getAtdClassSumWorkHours());
                    } else if (bottomShiftType == ShiftCreateShiftAdapter.BottomShiftType.holiday_shift) {
                        tv.setText(shiftItem.getAtdHolidaySumDays());
                    }
                    tv.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
                    tv.setTextColor(ContextCompat.getColor(context, R.color.Black));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_16));
                    tv.setTypeface(null, Typeface.BOLD);
                }
                row.addView(tv);
            }

            tlShiftManage.addView(row);
            tlShiftManage.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            row.setShowDividers(2);
            row.setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
