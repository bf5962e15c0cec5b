/*
 * Maps one schedule class from JSON through Gson: a numeric serial number, a separate string id, a
 * name, work-in and work-off times, a color and a delete flag. Accessors only read and write the
 * fields, and the times, color and flag stay as raw strings for callers to interpret.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdSchClass implements Serializable  {

    /**
     * Two identifiers sit side by side, class_sn as an Integer and class_id as a String, and
     * neither is derived from the other.
     */
    @SerializedName("class_sn")
    @Expose
    private Integer classSn;
    @SerializedName("class_id")
    @Expose
    private String classId;
    @SerializedName("class_name")
    @Expose
    private String className;

    @SerializedName("workin_time")
    @Expose
    private String workinTime;

    @SerializedName("workoff_time")
    @Expose
    private String workoffTime;

    @SerializedName("color")
    @Expose
    private String color;


    /**
     * Delete flag kept as the raw is_delete string, not as a boolean.
     */
    @SerializedName("is_delete")
    @Expose
    private String isDelete;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public Integer getClassSn() {
        return classSn;
    }

    public String getColor() {
        return color;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public String getWorkinTime() {
        return workinTime;
    }

    public String getWorkoffTime() {
        return workoffTime;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassSn(Integer classSn) {
        this.classSn = classSn;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setWorkinTime(String workinTime) {
        this.workinTime = workinTime;
    }

    public void setWorkoffTime(String workoffTime) {
        this.workoffTime = workoffTime;
    }

}
