/*
 * Value object pairing a holiday serial number and name with a count; all three are set only in
 * the constructor and have no setters.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.model;

import java.io.Serializable;

public class WeekHolidaySummary implements Serializable {
    /**
     * Fixed serialization version id, checked when instances are deserialized.
     */
    private static final long serialVersionUID = 1L;

    private int count;
    private String holidaySn;
    private String holidayName;

    public WeekHolidaySummary(String holidaySn, String holidayName, int count) {
        this.holidaySn = holidaySn;
        this.holidayName = holidayName;
        this.count = count;

    }

    public int getCount() {
        return count;
    }

    public String getHolidayName() {
        return holidayName;
    }

    public String getHolidaySn() {
        return holidaySn;
    }

}
