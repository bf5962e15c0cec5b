/*
 * Reuses all of WeekModeAdapter's row building and tap handling and changes only the two texts it
 * leaves to subclasses, so rows and columns come from the same view model lists.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.adapter;

import com.zallalio.servicejdc.app.atd.shiftsche.model.Cell;
import com.zallalio.servicejdc.app.atd.shiftsche.model.RowHeader;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheViewModel;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;

/**
 * Rows of the month page of the schedule screen: one row per week of the user shown, with the
 * week's hours as row header and the day of the month in each day column. Taps behave as on the
 * week page.
 */
public class ShiftCreateAdapter extends WeekModeAdapter {

    public ShiftCreateAdapter(ShiftScheViewModel viewModel) {
        super(viewModel);
    }

    /** An updated view model is read again before the next drawing. */
    public void setStatusUpdated(boolean isUpdated) {
        if (isUpdated) {
            refreshData();
        }
    }

    @Override
    protected String getRowHeaderText(RowHeader header) {
        return header.getWorktimeDisplay();
    }

    @Override
    protected String getDateText(Cell cell) {
        // The "d" pattern gives the day of the month without a leading zero, so the fifth shows as
        // 5 and the twentieth as 20.
        return DateTimeUtility.formatDate(cell.getDate(), "d");
    }
}
