/*
 * Maps a holiday type from JSON through Gson with only its serial number, name and color string.
 * Unlike ItemAtdParaListHoliday it has no enable or default flags, and the accessors only read and
 * write fields.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdSchHoliday  implements Serializable {

    @SerializedName("holiday_type_sn")
    @Expose
    private Integer holidayTypeSn;
    @SerializedName("holiday_type_name")
    @Expose
    private String holidayTypeName;

    /**
     * Color text is stored as received and never parsed here.
     */
    @SerializedName("color")
    @Expose
    private String color;

    public String getColor() {
        return color;
    }

    public String getHolidayTypeName() {
        return holidayTypeName;
    }

    public Integer getHolidayTypeSn() {
        return holidayTypeSn;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHolidayTypeName(String holidayTypeName) {
        this.holidayTypeName = holidayTypeName;
    }

    public void setHolidayTypeSn(Integer holidayTypeSn) {
        this.holidayTypeSn = holidayTypeSn;
    }
}
