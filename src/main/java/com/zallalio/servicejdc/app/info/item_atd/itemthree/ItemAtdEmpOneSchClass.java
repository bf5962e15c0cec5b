/*
 * Holds one class entry of a schedule as parsed from JSON by Gson. Each @SerializedName key fills
 * a private String field, and callers read or change it through plain getters and setters with no
 * checking or conversion. Serializable lets instances travel through Java serialization.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemthree;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdEmpOneSchClass implements Serializable {

    @SerializedName("class_color")
    @Expose
    private String classColor;
    @SerializedName("class_name")
    @Expose
    private String className;
    @SerializedName("class_sn")
    @Expose
    private String classSn;
    @SerializedName("in_this_group")
    @Expose
    private String inThisGroup;
    /**
     * Start and end times stay as raw Strings in whatever format the JSON carries; nothing here
     * parses them or checks their order.
     */
    @SerializedName("workin_time")
    @Expose
    private String workinTime;
    @SerializedName("workoff_time")
    @Expose
    private String workoffTime;
    /**
     * Kept as a String even though named in minutes, so any arithmetic needs the caller to parse
     * it and to handle null when the key is absent.
     */
    @SerializedName("worktime_minutes")
    @Expose
    private String worktimeMinutes;

    public String getClassColor() {
        return classColor;
    }

    public String getClassName() {
        return className;
    }

    public String getClassSn() {
        return classSn;
    }

    public String getInThisGroup() {
        return inThisGroup;
    }

    public String getWorkinTime() {
        return workinTime;
    }

    public String getWorkoffTime() {
        return workoffTime;
    }

    public String getWorktimeMinutes() {
        return worktimeMinutes;
    }

    public void setClassColor(String classColor) {
        this.classColor = classColor;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassSn(String classSn) {
        this.classSn = classSn;
    }

    public void setInThisGroup(String inThisGroup) {
        this.inThisGroup = inThisGroup;
    }

    public void setWorkinTime(String workinTime) {
        this.workinTime = workinTime;
    }

    public void setWorkoffTime(String workoffTime) {
        this.workoffTime = workoffTime;
    }

    public void setWorktimeMinutes(String worktimeMinutes) {
        this.worktimeMinutes = worktimeMinutes;
    }
}
