/*
 * Orders DateObject values by comparing their start dates with the start date's own compareTo;
 * compare only delegates to compareStartDates.
 */
package com.zallalio.servicejdc.app.utilities;

import java.util.Comparator;

public class DateObjectComparator implements Comparator<DateObject> {
    public int compareStartDates(DateObject obj1, DateObject obj2) {
        return obj1.getStartDate().compareTo(obj2.getStartDate());
    }

    @Override
    public int compare(DateObject dateObject, DateObject t1) {
        return compareStartDates(dateObject, t1);
    }
}
