/*
 * Holds one dated range (start date, end date and a start kind from the nested enum) and copies
 * single items or lists of them. Copying goes through JSON: the item or list is written with a
 * Gson that registers StringAdapterFactory and then parsed back. A single item is read by a Gson
 * with the same setup, while lists are read through GsonHelper.fromJson2. Because Gson builds new
 * objects from the JSON text, a copy shares no Date or DateObject instances with its source.
 */
package com.zallalio.servicejdc.app.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DateObject implements Serializable {
    /**
     * Kind tags for a range; the constructor and the start accessors read and write only the start
     * kind, held in satrtType.
     */
    public enum type {
        emp,
        rest,
        flexable_clockin,
        flexable_clockoff,
        schedule,
        is_change,
        overtime
    }

    private type endType;
    private Date startDate;
    private Date endDate;
    private type satrtType;

    public DateObject(Date startDate,Date endDate,type satrtType) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.satrtType = satrtType;
    }

    /*===================================static=====================================*/
    public static List<DateObject> buildCloneList(List<DateObject> list){
        // Copies by writing the list to JSON and reading it back, so this only works while
        // convStringToList accepts the format convListToString produces.
        return convStringToList(convListToString(list));
    }

    public static String convItemToString(DateObject object){
        // Each call builds a fresh Gson with StringAdapterFactory; convStringToItem uses the same
        // setup so a string from here reads back into an equal object.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory( new StringAdapterFactory())
                .create();
        return gson.toJson(object);
    }

    public static String convListToString(List<DateObject> list){
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory( new StringAdapterFactory())
                .create();
        return gson.toJson(list);
    }

    public static DateObject convStringToItem(String data){
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory( new StringAdapterFactory())
                .create();
        return gson.fromJson(data, DateObject.class);
    }

    public static List<DateObject> convStringToList(String data){
        // The anonymous TypeToken subclass keeps the List<DateObject> element type at runtime,
        // which List.class alone would lose.
        return GsonHelper.fromJson2(data, new TypeToken<List<DateObject>>(){}.getType());
    }

    /*===================================method=====================================*/
    public  DateObject buildClone(){
        // Copies this item with the same JSON round trip used for lists, covering both dates and
        // the start kind.
        return convStringToItem(convItemToString(this));
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public type getStartType() {
        return satrtType;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStartType(type satrtType) {
        this.satrtType = satrtType;
    }
}
