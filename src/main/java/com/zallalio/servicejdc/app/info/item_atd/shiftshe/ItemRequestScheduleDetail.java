/*
 * Carries one record whose JSON keys include loc_sn, user_sn, work_date, class_sn, workin_time,
 * workoff_time and shift_doc_id, with every value held as a String exactly as it appears in the
 * JSON. Four static helpers turn a single record or a list into JSON text and back. Each helper
 * builds its own Gson with StringAdapterFactory, so callers need no setup and no particular order
 * of calls. The list reader needs a TypeToken because List<ItemRequestScheduleDetail> loses its
 * element type at runtime.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Every field is a String, including the counts work_hours and worktime_minutes and the flag
 * is_offday. Callers must parse numbers and flags themselves, because no conversion or validation
 * happens here.
 */
public class ItemRequestScheduleDetail implements Serializable
{

    @SerializedName("loc_sn")
    @Expose
    private String locSn;
    @SerializedName("work_hours")
    @Expose
    private String workHours;
    @SerializedName("worktime_minutes")
    @Expose
    private String worktimeMinutes;
    @SerializedName("user_sn")
    @Expose
    private String userSn;
    @SerializedName("workin_time")
    @Expose
    private String workinTime;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("workoff_time")
    @Expose
    private String workoffTime;
    @SerializedName("is_offday")
    @Expose
    private String isOffday;
    @SerializedName("class_color")
    @Expose
    private String classColor;
    @SerializedName("class_name")
    @Expose
    private String className;
    @SerializedName("class_sn")
    @Expose
    private String classSn;
    @SerializedName("work_date")
    @Expose
    private String workDate;
    @SerializedName("holiday_type_sn")
    @Expose
    private String holidayTypeSn;
    @SerializedName("shift_doc_id")
    @Expose
    private String shiftDocId;

    public static String convItemToString(ItemRequestScheduleDetail item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    /**
     * Writes the list as a JSON array: an empty list gives [] and a null list gives the text null.
     */
    public static String convListToString(List<ItemRequestScheduleDetail> list)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(list);
    }

    public static ItemRequestScheduleDetail convStringToItem(String str)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Returns null for null or empty input, and a key missing from the JSON leaves the
        // matching field null.
        return gsonObj.fromJson(str, ItemRequestScheduleDetail.class);
    }

    public static List<ItemRequestScheduleDetail> convStringToList(String str)
    {
        // The anonymous TypeToken subclass captures List<ItemRequestScheduleDetail>, so Gson
        // builds elements of this class; with List.class alone it would produce maps instead.
        Type type = new TypeToken<List<ItemRequestScheduleDetail>>()
        {
        }.getType();
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Input that is a JSON object rather than an array fails with a JsonSyntaxException.
        return gsonObj.fromJson(str, type);
    }

    public String getLocSn()
    {
        return locSn;
    }

    public void setLocSn(String locSn)
    {
        this.locSn = locSn;
    }

    public String getWorkHours()
    {
        return workHours;
    }

    public void setWorkHours(String workHours)
    {
        this.workHours = workHours;
    }

    public String getWorktimeMinutes()
    {
        return worktimeMinutes;
    }

    public void setWorktimeMinutes(String worktimeMinutes)
    {
        this.worktimeMinutes = worktimeMinutes;
    }

    public String getUserSn()
    {
        return userSn;
    }

    public void setUserSn(String userSn)
    {
        this.userSn = userSn;
    }

    public String getWorkinTime()
    {
        return workinTime;
    }

    public void setWorkinTime(String workinTime)
    {
        this.workinTime = workinTime;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getWorkoffTime()
    {
        return workoffTime;
    }

    public void setWorkoffTime(String workoffTime)
    {
        this.workoffTime = workoffTime;
    }

    public String getIsOffday()
    {
        return isOffday;
    }

    public void setIsOffday(String isOffday)
    {
        this.isOffday = isOffday;
    }

    public String getClassColor()
    {
        return classColor;
    }

    public void setClassColor(String classColor)
    {
        this.classColor = classColor;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getClassSn()
    {
        return classSn;
    }

    public void setClassSn(String classSn)
    {
        this.classSn = classSn;
    }

    public String getWorkDate()
    {
        return workDate;
    }

    public void setWorkDate(String workDate)
    {
        this.workDate = workDate;
    }

    public String getHolidayTypeSn()
    {
        return holidayTypeSn;
    }

    public void setHolidayTypeSn(String holidayTypeSn)
    {
        this.holidayTypeSn = holidayTypeSn;
    }

    public String getShiftDocId()
    {
        return shiftDocId;
    }

    public void setShiftDocId(String shiftDocId)
    {
        this.shiftDocId = shiftDocId;
    }

}
