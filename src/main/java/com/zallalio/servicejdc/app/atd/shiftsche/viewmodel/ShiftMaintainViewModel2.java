/*
 * Adapts the schedule view model to the batch page. batchApply carries the apply signal.
 * setEditable maps onto the inherited edit flag. getMapWholeData hands out the rows of the
 * template page, which the inherited rebuildPage clears and refills whenever the page is rebuilt.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.zallalio.servicejdc.app.atd.shiftsche.model.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * View model of the batch page (ShiftScheBatchActivity): one template week (setScheduleWeek)
 * that is edited and then handed back to the schedule screen, which copies it to the chosen
 * users.
 */
public class ShiftMaintainViewModel2 extends ShiftScheViewModel {

    /** Fires when the user applies the template week. */
    private final MutableLiveData<Boolean> batchApply = new MutableLiveData<>();

    public ShiftMaintainViewModel2(@NonNull Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
    }

    /**
     * Returned mutable, so the page both posts the apply and observes it through the same object.
     */
    public MutableLiveData<Boolean> getBatchApply() {
        return batchApply;
    }

    /** The template week is always edited, so the page opens in edit mode. */
    public void setEditable(boolean editable) {
        setModify(editable);
    }

    /** The rows of the template, one list of 7 cells per week. */
    public List<List<Cell>> getMapWholeData() {
        // Copies only the outer list. The returned list survives a later clear of cellItems, but
        // its inner row lists and Cell objects are the same ones the view model holds.
        return new ArrayList<>(getCellItems());
    }
}
