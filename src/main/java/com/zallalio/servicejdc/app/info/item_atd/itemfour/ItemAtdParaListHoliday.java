/*
 * Carries one holiday type as Gson maps it from JSON: serial number, name, enable and default
 * flags, and a color. The flags are plain strings and the color is text, so any meaning or parsing
 * is left to callers, and the accessors only read and write fields.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemfour;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdParaListHoliday  implements Serializable {

    @SerializedName("holiday_type_sn")
    @Expose
    private Integer holidayTypeSn;
    @SerializedName("holiday_type_name")
    @Expose
    private String holidayTypeName;
    /**
     * Kept as the raw is_enable string; nothing here turns it into a boolean, so callers compare
     * it against the exact text the JSON carries.
     */
    @SerializedName("is_enable")
    @Expose
    private String isEnable;
    @SerializedName("is_default")
    @Expose
    private String isDefault;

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

    public String getIsDefault() {
        return isDefault;
    }

    public String getIsEnable() {
        return isEnable;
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

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }
}
