/*
 * Draws each user's week as one RecyclerView row: a header with the user text and a check-type
 * icon, then one column per day holding that day's schedule entries. clearCache copies the row
 * headers and built cell rows out of the view model, and every bind reads only those copies, so
 * clearCache must run again whenever the view model's data or week changes. Taps on a header, an
 * add button or an entry are passed back to the view model together with the selected row, column
 * and cell. Edit mode is read from the modify LiveData at each bind.
 */
package app.atd.weekmode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.atd.check.ShiftConflictChecker;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftmaintain.viewmodel.ShiftMaintainViewModel;
import com.zallalio.servicejdc.app.atd.shiftsche.adapter.WeekModeAdapter.RowViewHolder;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.info.InfoAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.model.Cell;
import com.zallalio.servicejdc.app.info.item_atd.model.RowHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the week page of the shift maintenance screen: one row per user with the user's
 * entries for the days of the week shown (the view model's column headers). In edit mode each
 * day has an add button. Taps select the cell in the view model; the row header opens the user
 * dialog. The rows use the same row layout as the schedule screen's week page.
 */
public class WeekModeAdapter extends RecyclerView.Adapter<RowViewHolder> {

    private final ShiftMaintainViewModel viewModel;
    /**
     * Taken from the item view inflated last and used in bindCell for colours and entry views.
     */
    private Context context;
    private List<RowHeader> rowHeaders = new ArrayList<>();
    private List<List<Cell>> cellRows = new ArrayList<>();

    public WeekModeAdapter(ShiftMaintainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Drops the rows kept for drawing and takes them again from the view model, for the week
     * whose column headers were built last.
     */
    public void clearCache() {
        rowHeaders = new ArrayList<>(viewModel.getRowHeaders());
        InfoAttendanceScheduleList info = viewModel.getInfoAttendanceScheduleListLiveData().getValue();
        if (info != null) {
            // Without loaded schedule data the cell rows are empty, so getItemCount gives 0.
            cellRows = new ArrayList<>(viewModel.buildCellItems(info));
        } else {
            cellRows = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shift_sche_rv_cell, parent, false);
        context = itemView.getContext();
        return new RowViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The smaller of the two lists bounds the count, so a bound row always has both its header
        // and its cells.
        return Math.min(rowHeaders.size(), cellRows.size());
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        // Falls back to the bind position when the holder reports no adapter position.
        int row = holder.getAbsoluteAdapterPosition();
        if (row == RecyclerView.NO_POSITION) {
            row = position;
        }
        RowHeader header = rowHeaders.get(row);
        TextView rowHeaderText = holder.itemView.findViewById(R.id.shift_sche_rv_cell_tvRowHeader);
        ImageView rowHeaderIcon = holder.itemView.findViewById(R.id.shift_sche_rv_cell_ivRowHeaderStat);
        rowHeaderText.setText(header.getData() != null ? header.getData().toString() : "");
        AtdUtility.emAtdCheckType type = AtdUtility.emAtdCheckType.getAtdCheckTypeByCode(header.getShiftCheckType());
        // type_none hides the icon; every other type shows its own icon.
        if (type == AtdUtility.emAtdCheckType.type_none) {
            rowHeaderIcon.setVisibility(View.GONE);
        } else {
            rowHeaderIcon.setImageResource(type.getIcon());
            rowHeaderIcon.setVisibility(View.VISIBLE);
        }
        holder.itemView.findViewById(R.id.shift_sche_rv_cell_llRowHeader).setOnClickListener(v -> viewModel.setRowHeader(header));

        Boolean modify = viewModel.getModifyLiveData().getValue();
        // A null modify value counts as not editing.
        boolean isModify = modify != null && modify;
        List<Cell> cells = cellRows.get(row);
        LinearLayout container = holder.itemView.findViewById(R.id.shift_sche_rv_cell_llContainer);
        // The row layout has a fixed number of columns; any beyond the cell count are made
        // INVISIBLE, so they still keep their width.
        for (int col = 0; col < container.getChildCount(); col++) {
            LinearLayout column = (LinearLayout) container.getChildAt(col);
            if (col < cells.size()) {
                column.setVisibility(View.VISIBLE);
                bindCell(column, cells.get(col), row, col, isModify);
            } else {
                // 週的最後一頁可能少於 7 天
                column.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindCell(LinearLayout column, Cell cell, int row, int col, boolean isModify) {
        // Relies on the column's child order: date text, add button, entry container.
        TextView dateView = (TextView) column.getChildAt(0);
        TextView addView = (TextView) column.getChildAt(1);
        LinearLayout entries = (LinearLayout) column.getChildAt(2);
        // Entries are cleared first because a recycled view still holds those of its last bind.
        entries.removeAllViews();
        dateView.setVisibility(View.GONE);
        // Modified cells get the highlight colour.
        column.setBackgroundColor(ContextCompat.getColor(context, cell.getIsModify() ? R.color.CCBE5F2 : R.color.White));
        addView.setVisibility(isModify ? View.VISIBLE : View.GONE);
        addView.setOnClickListener(v -> {
            // The cell is selected before the add request so the view model already knows its
            // target.
            selectCell(cell, row, col);
            viewModel.setAddTvButton(true);
        });
        // A null list leaves the day empty but keeps the add button.
        if (cell.getList() == null) {
            return;
        }
        for (ItemZallaVo schedule : cell.getList()) {
            // Entries are built by the schedule screen's adapter helper, with the shift text taken
            // from getScheduleDescription.
            View entry = com.zallalio.servicejdc.app.atd.shiftsche.adapter.WeekModeAdapter.createEntry(context,
                    ShiftConflictChecker.getScheduleDescription(context, schedule), schedule.getLocName(),
                    schedule.getShiftColor(), schedule.getIsEdit());
            entry.setOnClickListener(v -> {
                selectCell(cell, row, col);
                viewModel.setEachShiftView(schedule);
            });
            entries.addView(entry);
        }
    }

    private void selectCell(Cell cell, int row, int col) {
        viewModel.setSelectedRowPosition(row);
        viewModel.setSelectedColumnPosition(col);
        viewModel.setCurrentCellWeek(cell);
    }
}
