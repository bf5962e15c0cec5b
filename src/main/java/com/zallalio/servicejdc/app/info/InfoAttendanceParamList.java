/*
 * Gson data model for an attendance parameter response: status fields plus location, class and
 * holiday lists. Two static helpers convert it to and from JSON, and each builds a fresh Gson with
 * StringAdapterFactory registered.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListClass;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListLocation;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoAttendanceParamList implements Serializable {


    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("msg")
    private String msg;
    /**
     * Declared as Object so a string, object or array under errtrace is accepted; Gson fills it
     * with its default representation of the value found.
     */
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;
    /**
     * Each list stays null, not empty, when its key is absent from the input.
     */
    @Expose
    @SerializedName("atd_location")
    private List<ItemAtdParaListLocation> itemAtdParaListLocation = null;
    @Expose
    @SerializedName("atd_class")
    private List<ItemAtdParaListClass> _classes = null;
    @Expose
    @SerializedName("atd_holiday")
    private List<ItemAtdParaListHoliday> itemAtdParaListHoliday = null;

    /**
     * Accessor names follow the JSON key atd_class rather than the field name _classes.
     */
    public List<ItemAtdParaListClass> getAtdClass() {
        return _classes;
    }

    public void setAtdClass(List<ItemAtdParaListClass> _classes) {
        this._classes = _classes;
    }

    public List<ItemAtdParaListHoliday> getAtdHoliday() {
        return itemAtdParaListHoliday;
    }

    public void setAtdHoliday(List<ItemAtdParaListHoliday> itemAtdParaListHoliday) {
        this.itemAtdParaListHoliday = itemAtdParaListHoliday;
    }

    public List<ItemAtdParaListLocation> getAtdLocation() {
        return itemAtdParaListLocation;
    }

    public void setAtdLocation(List<ItemAtdParaListLocation> itemAtdParaListLocation) {
        this.itemAtdParaListLocation = itemAtdParaListLocation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getErrtrace() {
        return errtrace;
    }

    public void setErrtrace(Object errtrace) {
        this.errtrace = errtrace;
    }

    /**
     * A null item gives the text null, and null fields are left out because serializeNulls is not
     * enabled. convStringToItem reverses this; it returns null for empty input and throws Gson's
     * unchecked exception on malformed JSON.
     */
    public static String convItemToString(InfoAttendanceParamList item) {

        // Get string
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .toJson(item);
    }

    /**
     * @param strIn (String): Dữ liệu đầu vào dạng chuỗi
     * @return InfoAttendanceParamList: Dữ liệu trả về dạng danh sách
     */
    public static InfoAttendanceParamList convStringToItem(String strIn) {

        // Get value

        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .fromJson(strIn, InfoAttendanceParamList.class);
    }


}
