/*
 * Holds the attendance schedule update reply and moves it to and from JSON text with Gson. The
 * reply's keys map to the s_ and lst_ fields through @SerializedName, and both directions register
 * StringAdapterFactory.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdData;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the attendance schedule update: the usual status, code, msg and errtrace, and in data
 * one entry per user whose schedule failed a rule check, with that user's failures.
 */
public class InfoUpdAttendanceScheduleList implements Serializable {

    public static String convItemToString(InfoUpdAttendanceScheduleList item) {
        // Both directions use StringAdapterFactory, so string handling is the same when writing
        // and reading.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Without excludeFieldsWithoutExposeAnnotation on the builder, Gson writes every
        // non-static, non-transient field, whether or not it has @Expose.
        return gson.toJson(item);
    }

    public static InfoUpdAttendanceScheduleList convStringToItem(String str) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Gson returns null for null or empty input.
        return gson.fromJson(str, InfoUpdAttendanceScheduleList.class);
    }

    /**
     * The JSON key "code" is stored in s_code. No getter exposes code or errtrace; callers read
     * status, msg and data.
     */
    @Expose
    @SerializedName("code")
    private String s_code;

    @Expose
    @SerializedName("data")
    private List<ItemResponseUpdAtdData> lst_data;

    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;

    @Expose
    @SerializedName("msg")
    private String s_msg;

    @Expose
    @SerializedName("status")
    private String s_status;

    /**
     * Returns the held list itself, not a copy. It is null when the reply had no "data" key, so
     * callers must check before iterating.
     */
    public List<ItemResponseUpdAtdData> getData() {
        return this.lst_data;
    }

    public String getMsg() {
        return this.s_msg;
    }

    public String getStatus() {
        return this.s_status;
    }

}
