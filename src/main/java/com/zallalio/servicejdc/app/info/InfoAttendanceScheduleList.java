/*
 * Gson data model for an attendance schedule response: status fields plus user, class, holiday,
 * group and location lists. It can be built from a JSON string or a JSON file and written back to
 * a string. Each of the three conversions builds its own Gson with StringAdapterFactory
 * registered, so any change to that adapter affects all of them.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchGroup;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchLocation;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.util.List;

public class InfoAttendanceScheduleList implements Serializable {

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
     * Kept as Object so a string, object or array under errtrace all deserialize.
     */
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;
    /**
     * List fields default to null and keep that value when their key is missing.
     */
    @Expose
    @SerializedName("users")
    private List<ItemAtdSchUser> lstItemAtdSchUser = null;
    @Expose
    @SerializedName("atd_class")
    private List<ItemAtdSchClass> lstAtdclass = null;
    @Expose
    @SerializedName("atd_holiday")
    private List<ItemAtdSchHoliday> lstAtdHoliday = null;
    @Expose
    @SerializedName("atd_group")
    private List<ItemAtdSchGroup> lstAtdGroup = null;
    @Expose
    @SerializedName("atd_location")
    private List<ItemAtdSchLocation> lstAtdLoc= null;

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

    public List<ItemAtdSchUser> getUsers() {
        return lstItemAtdSchUser;
    }

    public void setUsers(List<ItemAtdSchUser> lstItemAtdSchUser) {
        this.lstItemAtdSchUser = lstItemAtdSchUser;
    }

    public List<ItemAtdSchClass> getLstAtdclass() {
        return lstAtdclass;
    }

    public void setLstAtdclass(List<ItemAtdSchClass> lstAtdclass) {
        this.lstAtdclass = lstAtdclass;
    }

    public List<ItemAtdSchHoliday> getLstAtdHoliday() {
        return lstAtdHoliday;
    }

    public void setLstAtdHoliday(List<ItemAtdSchHoliday> lstAtdHoliday) {
        this.lstAtdHoliday = lstAtdHoliday;
    }

    public List<ItemAtdSchGroup> getLstAtdGroup() {
        return lstAtdGroup;
    }

    public void setLstAtdGroup(List<ItemAtdSchGroup> lstAtdGroup) {
        this.lstAtdGroup = lstAtdGroup;
    }

    public List<ItemAtdSchLocation> getLstAtdLoc() {
        return lstAtdLoc;
    }

    public void setLstAtdLoc(List<ItemAtdSchLocation> lstAtdLoc) {
        this.lstAtdLoc = lstAtdLoc;
    }

    /**
     * Serializes with a fresh Gson; null list fields are left out of the output, and a null item
     * gives the text null.
     */
    public static String convItemToString(InfoAttendanceScheduleList item) {

        // Get string
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .toJson(item);
    }

    /**
     * @param strIn (String): Dữ liệu đầu vào dạng chuỗi
     * @return InfoAttendanceScheduleList: Dữ liệu trả về dạng danh sách
     */
    public static InfoAttendanceScheduleList convStringToItem(String strIn) {

        // Get value
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .fromJson(strIn, InfoAttendanceScheduleList.class);
    }
    
    /**
	 * @param src (File): Tệp dữ liệu đầu vào dạng JSON
	 * @return InfoAttendanceScheduleList: Dữ liệu trả về dạng danh sách
	 */
	public static InfoAttendanceScheduleList convFileToItem(File src) {

		// Reads the whole file through a FileReader on src's path and maps it with a TypeToken,
		// which for this non-generic class gives the same type as
		// InfoAttendanceScheduleList.class.
		try {
			// Read JSON from file
			BufferedReader jsonReader = new BufferedReader(new FileReader(src.getPath()));
			
			// Get value
			return new GsonBuilder()
					.registerTypeAdapterFactory(new StringAdapterFactory()).create()
					.fromJson(jsonReader, new TypeToken<InfoAttendanceScheduleList>(){}.getType());
		} catch (FileNotFoundException e) {
			// Only a missing or unopenable file is caught here; malformed JSON propagates as
			// Gson's unchecked exception.
			e.printStackTrace();
		}
		    
		// Reached only when the file could not be opened; an empty file instead makes fromJson
		// return null above.
		return null;
	}
	
	
}
