/*
 * Lists the fixed date-range choices, from a single day up to a year, and pairs each with the
 * string resource id of its display title.
 */
package com.zallalio.servicejdc.app.utilities.daterange;

import com.zallalio.servicejdc.app.R;

public enum DateRangePreset {
    Today(R.string.during_today), Week(R.string.during_week), Month(R.string.during_month), Season(R.string.during_season), Year(R.string.during_year);

    /**
     * String resource id that getTitleRes returns; resolve it through a Context to get the text.
     */
    private final int titleRes;

    DateRangePreset(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
