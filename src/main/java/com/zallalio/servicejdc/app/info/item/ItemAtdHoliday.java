/*
 * Holds one holiday record as plain strings plus two flags, read and written through getters and
 * setters, with no parsing or checking of its own. Whatever fills it decides the values; the two
 * booleans start false and the strings start empty.
 */
package com.zallalio.servicejdc.app.info.item;

public class ItemAtdHoliday {

    private static final String TAG = ItemAtdHoliday.class.getSimpleName();

    /**
     * Both flags change only through their setters; nothing here derives them from the strings.
     */
    private boolean isValidFormat = false;
    private boolean isSatisfyCondition = false;

    private String strHoliday = "";
    /**
     * Kept as text and turned into a boolean only when getIsAgreeHolidayWork reads it.
     */
    private String strAgreeHolidayWork = "";
    private String strHolidayClock_start = "";
    private String strHolidayClock_end = "";

    public String getHoliday(){
        return this.strHoliday;
    }

    public String getHolidayClock_end(){
        return this.strHolidayClock_end;
    }

    public String getHolidayClock_start(){
        return this.strHolidayClock_start;
    }

    public boolean getIsAgreeHolidayWork(){

        // True only for exactly "Y"; "y", "N" or the initial empty string all give false.
        return (this.strAgreeHolidayWork.equals("Y"))? true: false;
    }

    public boolean getIsSatisfyCondition() {
        return isSatisfyCondition;
    }

    public boolean getIsValidFormat(){
        return this.isValidFormat;
    }

    public void setHoliday(String strHoliday){
        this.strHoliday = strHoliday;
    }

    public void setHolidayClock_end(String strHolidayClock_end){
        this.strHolidayClock_end = strHolidayClock_end;
    }

    public void setHolidayClock_start(String strHolidayClock_start){
        this.strHolidayClock_start = strHolidayClock_start;
    }

    public void setIsAgreeHolidayWork(String strAgreeHolidayWork){
        this.strAgreeHolidayWork = strAgreeHolidayWork;
    }

    public void setIsSatisfyCondition(boolean isSatisfyCondition) {
        this.isSatisfyCondition = isSatisfyCondition;
    }

    public void setIsValidFormat(boolean isValidFormat){
        this.isValidFormat = isValidFormat;
    }

}
