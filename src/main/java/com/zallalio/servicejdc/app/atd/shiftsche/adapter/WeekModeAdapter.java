/*
 * Draws each row from two parallel lists copied from ShiftScheViewModel, rowHeaders and cellRows,
 * where index i of both belongs to the same row. Each row view is built once with seven day
 * columns from createColumn. Binding fills those columns in place and clears and re-adds the entry
 * views every time. Taps never change the lists but call back into the view model, and subclasses
 * change only the header and date texts through getRowHeaderText and getDateText.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftsche.model.Cell;
import com.zallalio.servicejdc.app.atd.shiftsche.model.RowHeader;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheViewModel;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;

import app.atd.shiftcheck.ShiftCheckHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the week page of the schedule screen: one row per user shown, a row header with the
 * user's name, week hours and rule check mark, and seven day columns with the user's entries.
 * In edit mode each day has an add button. Taps select the cell in the view model, which opens
 * the shift panel; a locked cell only reports the lock.
 */
public class WeekModeAdapter extends RecyclerView.Adapter<WeekModeAdapter.RowViewHolder> {

    /** Days in a row. */
    public static final int DAY_COUNT = 7;

    /**
     * The source of the rows and the target of every tap.
     */
    protected final ShiftScheViewModel viewModel;
    /**
     * Taken from the first inflated row and null until onCreateViewHolder runs; bindCell needs it
     * for colours and entry views.
     */
    protected Context context;
    /**
     * A snapshot of the view model's lists, so changes there are not seen until refreshData runs
     * again.
     */
    protected List<RowHeader> rowHeaders = new ArrayList<>();
    protected List<List<Cell>> cellRows = new ArrayList<>();

    /**
     * Each holder builds its seven day columns once, so the column count never changes for a
     * recycled row.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        final View rowHeaderLayout;
        final TextView rowHeaderText;
        final ImageView rowHeaderIcon;
        final List<LinearLayout> columns = new ArrayList<>();

        public RowViewHolder(@NonNull View itemView) {
            super(itemView);
            rowHeaderLayout = itemView.findViewById(R.id.shift_sche_rv_cell_llRowHeader);
            rowHeaderText = itemView.findViewById(R.id.shift_sche_rv_cell_tvRowHeader);
            rowHeaderIcon = itemView.findViewById(R.id.shift_sche_rv_cell_ivRowHeaderStat);
            LinearLayout container = itemView.findViewById(R.id.shift_sche_rv_cell_llContainer);
            for (int i = 0; i < DAY_COUNT; i++) {
                LinearLayout column = createColumn(itemView.getContext());
                container.addView(column);
                columns.add(column);
            }
        }
    }

    public WeekModeAdapter(ShiftScheViewModel viewModel) {
        this.viewModel = viewModel;
        // Takes the first snapshot here, so getItemCount is right before the first bind.
        refreshData();
    }

    /** Takes the rows of the page from the view model again. */
    public void refreshData() {
        // Only the outer lists are copied; the headers, the inner cell lists and the cells are
        // shared with the view model. The method does not notify the RecyclerView itself.
        rowHeaders = new ArrayList<>(viewModel.getRowHeaders());
        cellRows = new ArrayList<>(viewModel.getCellItems());
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shift_sche_rv_cell, parent, false);
        // Kept for bindCell, which builds entry views and reads colours with it.
        context = itemView.getContext();
        return new RowViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The shorter list sets the count, so 5 headers with 4 cell rows give 4 rows and the fifth
        // header is never bound.
        return Math.min(rowHeaders.size(), cellRows.size());
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        // Falls back to the bind position when the holder reports NO_POSITION.
        int row = holder.getAbsoluteAdapterPosition();
        if (row == RecyclerView.NO_POSITION) {
            row = position;
        }
        RowHeader header = rowHeaders.get(row);
        holder.rowHeaderText.setText(getRowHeaderText(header));
        // type_none hides the mark, and every other check type shows the icon its enum value
        // gives.
        AtdUtility.emAtdCheckType type = AtdUtility.emAtdCheckType.getAtdCheckTypeByCode(header.getShiftCheckType());
        if (type == AtdUtility.emAtdCheckType.type_none) {
            holder.rowHeaderIcon.setVisibility(View.GONE);
        } else {
            holder.rowHeaderIcon.setImageResource(type.getIcon());
            holder.rowHeaderIcon.setVisibility(View.VISIBLE);
        }
        // The lambda captures this row's header, and setting it replaces the listener a recycled
        // holder had for its earlier row.
        holder.rowHeaderLayout.setOnClickListener(v -> viewModel.setSelectedRowHeader(header));

        Boolean modify = viewModel.getModifyLiveData().getValue();
        // A null LiveData value counts as not in edit mode.
        boolean isModify = modify != null && modify;
        List<Cell> cells = cellRows.get(row);
        for (int col = 0; col < DAY_COUNT; col++) {
            // A row with fewer than seven cells gets null for the remaining days, so with 5 cells
            // the columns at index 5 and 6 are drawn as out of range.
            Cell cell = col < cells.size() ? cells.get(col) : null;
            bindCell(holder.columns.get(col), cell, row, isModify);
        }
    }

    /** Week rows show the user's name and the hours of the week. */
    protected String getRowHeaderText(RowHeader header) {
        Object name = header.getData();
        return (name != null ? name.toString() : "") + "\n" + header.getWorktimeDisplay();
    }

    /** The week page has the dates in its column headers, so the day columns show none. */
    protected String getDateText(Cell cell) {
        return "";
    }

    private void bindCell(LinearLayout column, Cell cell, int row, boolean isModify) {
        // The child order must match createColumn: date at 0, add button at 1, entry list at 2.
        TextView dateView = (TextView) column.getChildAt(0);
        TextView addView = (TextView) column.getChildAt(1);
        LinearLayout entries = (LinearLayout) column.getChildAt(2);
        // Holders are reused, so entries from the row bound before are removed first.
        entries.removeAllViews();
        // With a null cell the column is tinted and the date and add views hidden. The entries
        // were cleared above, so the day shows empty.
        if (cell == null) {
            // 排班範圍外的日期
            column.setBackgroundColor(ContextCompat.getColor(context, R.color.CE9F4FA));
            dateView.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
            return;
        }
        // Cells flagged as modified get the highlight colour, and all others are white.
        column.setBackgroundColor(ContextCompat.getColor(context, cell.getIsModify() ? R.color.CCBE5F2 : R.color.White));
        String dateText = getDateText(cell);
        dateView.setText(dateText);
        // An empty date text hides the date view, so on the week page it never shows.
        dateView.setVisibility(dateText.isEmpty() ? View.GONE : View.VISIBLE);
        addView.setVisibility(isModify ? View.VISIBLE : View.GONE);
        addView.setOnClickListener(v -> {
            // The current cell is set before the lock check, so both checkLock and the add panel
            // refer to the tapped day.
            viewModel.setCurrentCell(cell, row);
            if (viewModel.checkLock(cell, null, ShiftScheViewModel.LockAction.ADD)) {
                return;
            }
            viewModel.setAddButtonVisible(true);
        });
        // One entry per detail; a null isEdit counts as not edited through Boolean.TRUE.equals.
        for (InfoGetZallaVoDetail.Detail detail : cell.getList()) {
            View entry = createEntry(context, ShiftCheckHelper.formatShiftText(context, detail), detail.getLocName(),
                    detail.getShiftColor(), Boolean.TRUE.equals(detail.getIsEdit()));
            entry.setOnClickListener(v -> {
                viewModel.setCurrentCell(cell, row);
                // The lock is checked only in edit mode, so outside it a tap on an entry always
                // opens the shift view.
                if (isModify && viewModel.checkLock(cell, detail, ShiftScheViewModel.LockAction.MODIFY)) {
                    return;
                }
                viewModel.setEachShiftView(detail);
            });
            entries.addView(entry);
        }
    }

    /**
     * One day column: the date, the add button and the list of entries, in that order.
     */
    public static LinearLayout createColumn(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 splits the row into seven equal columns. Margins and padding here
        // are raw pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(1, 1, 1, 1);
        column.setLayoutParams(params);
        column.setPadding(2, 2, 2, 2);

        TextView dateView = new TextView(context);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(dateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView addView = new TextView(context);
        addView.setBackgroundResource(R.drawable.square_icon_add_white);
        // 20 dp in pixels: at a display density of 2.0 this gives 40 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(size, size);
        addParams.gravity = Gravity.CENTER_HORIZONTAL;
        column.addView(addView, addParams);

        LinearLayout entries = new LinearLayout(context);
        entries.setOrientation(LinearLayout.VERTICAL);
        column.addView(entries, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return column;
    }

    /**
     * One entry of a day: the shift text over the location, on the shift's colour. Edited
     * entries are shown in bold.
     */
    public static View createEntry(Context context, String text, String subText, int color, boolean isEdited) {
        TextView entry = new TextView(context);
        // Null text becomes empty, and the location is added on a new line only when it is
        // non-empty.
        StringBuilder builder = new StringBuilder(text != null ? text : "");
        if (subText != null && !subText.isEmpty()) {
            builder.append("\n").append(subText);
        }
        entry.setText(builder.toString());
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        entry.setTextColor(ContextCompat.getColor(context, R.color.Black));
        // The colour is used as an ARGB value directly, not as a resource id.
        entry.setBackgroundColor(color);
        entry.setPadding(2, 2, 2, 2);
        if (isEdited) {
            // Bold is added to the current typeface rather than replacing it.
            entry.setTypeface(entry.getTypeface(), Typeface.BOLD);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 1, 0, 1);
        entry.setLayoutParams(params);
        return entry;
    }
}
