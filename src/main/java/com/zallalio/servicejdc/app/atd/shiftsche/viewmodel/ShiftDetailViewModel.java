/*
 * Keeps one page of statistics as observable values for the table pages. updateView publishes a
 * page as a whole. setPage moves only the page index, so the columns, rows and counts stay as they
 * were. setScroll stores the first visible row and its offset, which each table page reads back to
 * line up with the others. Nothing here fetches or computes data: callers push values in and
 * observers react.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zallalio.servicejdc.app.atd.shiftsche.atd_manage_shift_schedule_detail_stat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state of the statistics page and its table pages: the columns, rows and counts of the
 * page shown, the page size and index, the view type, and the scroll position that every page
 * keeps in step.
 */
public class ShiftDetailViewModel extends ViewModel {

    private final MutableLiveData<List> columnItems = new MutableLiveData<>();
    private final MutableLiveData<List> rowItems = new MutableLiveData<>();
    private final MutableLiveData<LinkedHashMap> countMap = new MutableLiveData<>();
    private final MutableLiveData<Integer> pageLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> pageSizeLiveData = new MutableLiveData<>();
    private final MutableLiveData<atd_manage_shift_schedule_detail_stat.emShowStatDataType> showTypeLiveData = new MutableLiveData<>();
    /**
     * Starts at 0, like the offset, so a page that reads the scroll position before any setScroll
     * opens at the top instead of getting null.
     */
    private final MutableLiveData<Integer> indexLiveData = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> offsetLiveData = new MutableLiveData<>(0);

    /**
     * Publishes the data of one page. The map is copied, so the activity may clear its own map
     * afterwards.
     */
    public void updateView(List columns, List rows, Map counts, int pageSize, int page,
                           atd_manage_shift_schedule_detail_stat.emShowStatDataType showType) {
        // The page index is set last. An observer of the page sees the columns, rows and counts of
        // that page already in place, because setValue notifies active observers right away on the
        // main thread.
        showTypeLiveData.setValue(showType);
        pageSizeLiveData.setValue(pageSize);
        columnItems.setValue(columns);
        rowItems.setValue(rows);
        // A null map becomes an empty map, so observers of the counts get a map from every
        // updateView call, never null.
        countMap.setValue(counts == null ? new LinkedHashMap() : new LinkedHashMap(counts));
        pageLiveData.setValue(page);
    }

    public void setPage(int page) {
        pageLiveData.setValue(page);
    }

    /** First visible row and its top offset in pixels. */
    public void setScroll(int index, int offset) {
        indexLiveData.setValue(index);
        offsetLiveData.setValue(offset);
    }

    public LiveData<List> getColumnItems() {
        return columnItems;
    }

    public LiveData<List> getRowItems() {
        return rowItems;
    }

    public LiveData<LinkedHashMap> getCountMap() {
        return countMap;
    }

    public LiveData<Integer> getPageLiveData() {
        return pageLiveData;
    }

    public LiveData<Integer> getPageSizeLiveData() {
        return pageSizeLiveData;
    }

    public LiveData<atd_manage_shift_schedule_detail_stat.emShowStatDataType> getShowTypeLiveData() {
        return showTypeLiveData;
    }

    /**
     * Unlike the other getters, this returns the mutable object. A caller may set the index
     * directly and bypass setScroll, which sets index and offset together.
     */
    public MutableLiveData<Integer> getIndexLiveData() {
        return indexLiveData;
    }

    public MutableLiveData<Integer> getOffsetLiveData() {
        return offsetLiveData;
    }
}
