/*
 * ViewModel for the advanced-query date window. The chosen tab position is kept in the
 * SavedStateHandle under SV_TAB_POS. setDuringDate stores that position, fills the caller's query
 * object with the start and end dates for the tab, and publishes that same object through the
 * duringDate LiveData.
 */
package com.zallalio.servicejdc.app.schedule.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.google.android.material.tabs.TabLayout;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemGsonDuringDay;
import com.zallalio.servicejdc.app.info.item.ItemQryDuringDate;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;

public class ScheduleAdvancedQueryViewModel extends AndroidViewModel {
    public static final String SV_TAB_POS = "SV_TAB_POS";

    /**
     * Each constant's index equals its declaration order, which setDuringDate relies on to map tab
     * positions.
     */
    public enum QueryWindowTab {
        Today("Today", 0, "0", R.string.during_today),
        Week("Week", 1, "1", R.string.during_week),
        Month("Month", 2, "2", R.string.during_month),
        Last90("Last90", 3, "L90", R.string.during_last_90);

        private final String code;
        private final int index;
        private final String type;
        private final int titleRes;

        QueryWindowTab(String code, int index, String type, int titleRes) {
            this.code = code;
            this.index = index;
            this.type = type;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Written only by setDuringDate; observers receive it read-only through getDuringDate.
     */
    private final MutableLiveData<ItemQryDuringDate> duringDateMutableLiveData;
    private final SavedStateHandle savedStateHandle;

    public ScheduleAdvancedQueryViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application);
        savedStateHandle = handle;
        duringDateMutableLiveData = new MutableLiveData<>();
    }

    public LiveData<ItemQryDuringDate> getDuringDate() {
        return duringDateMutableLiveData;
    }

    public MutableLiveData<Integer> getWindowTabPos() {
        // Seeds -1, which matches no tab index, so the returned LiveData always holds a value
        // before any tab is chosen.
        if (!savedStateHandle.contains(SV_TAB_POS))
            savedStateHandle.set(SV_TAB_POS, -1);
        return savedStateHandle.getLiveData(SV_TAB_POS);
    }

    public void setDuringDate(ItemQryDuringDate itemQryDuringDate, TabLayout.Tab tab) {
        String strQryDateS = "";
        String strQryDateE = "";
        // The position indexes QueryWindowTab.values(), so the TabLayout tabs must follow the enum
        // order. A position of 4 or more throws ArrayIndexOutOfBoundsException.
        int pos = tab.getPosition();
        // The position is saved before the dates are computed. MutableLiveData.setValue must be
        // called on the main thread.
        getWindowTabPos().setValue(pos);

        if (QueryWindowTab.values()[pos] == QueryWindowTab.Today) { 	//Today
            // Today uses the current date as both the start and the end.
            strQryDateS = DateTimeUtility.getNowDate();
            strQryDateE = DateTimeUtility.getNowDate();

            itemQryDuringDate.setQry_dttm_start(strQryDateS);
            itemQryDuringDate.setQry_dttm_end(strQryDateE);
            duringDateMutableLiveData.setValue(itemQryDuringDate);
        } else if (QueryWindowTab.values()[pos] == QueryWindowTab.Week) { 	//Week
            strQryDateS = DateTimeUtility.getNowDate();

            // Week and Month take their bounds from the period that contains today, as computed by
            // DateTimeUtility.
            ItemGsonDuringDay itemDuringDay = DateTimeUtility.getWeekDuring(strQryDateS);
            itemQryDuringDate.setQry_dttm_start(itemDuringDay.first_day_of_during);
            itemQryDuringDate.setQry_dttm_end(itemDuringDay.last_day_of_during);
            duringDateMutableLiveData.setValue(itemQryDuringDate);
        } else if (QueryWindowTab.values()[pos] == QueryWindowTab.Month) {    //Month
            strQryDateS = DateTimeUtility.getNowDate();

            ItemGsonDuringDay itemDuringDay = DateTimeUtility.getMonthDuring(strQryDateS);
            itemQryDuringDate.setQry_dttm_start(itemDuringDay.first_day_of_during);
            itemQryDuringDate.setQry_dttm_end(itemDuringDay.last_day_of_during);
            duringDateMutableLiveData.setValue(itemQryDuringDate);
        } else if (QueryWindowTab.values()[pos] == QueryWindowTab.Last90) { 	//Last90
            // Last90 starts ninety days before today, and its end is set to an empty string rather
            // than a date.
            itemQryDuringDate.setQry_dttm_start(DateTimeUtility.getNowDate(-90));
            itemQryDuringDate.setQry_dttm_end("");
            duringDateMutableLiveData.setValue(itemQryDuringDate);
        }
    }
}
