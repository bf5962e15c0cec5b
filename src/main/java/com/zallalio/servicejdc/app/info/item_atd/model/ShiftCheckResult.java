/*
 * Reports the outcome of a shift check: whether the change went through, whether to show a toast
 * or an alert, the message and a start date. It is converted to and from JSON with Gson and
 * StringAdapterFactory, and RemindType maps each kind of reminder to the string kept in remindType
 * and to an index.
 */
package com.zallalio.servicejdc.app.info.item_atd.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description: 班別檢查提示結果
 */

public class ShiftCheckResult implements Serializable {
    private static final long serialVersionUID = 1;
    //--------------------------------------------欄位宣告 start--------------------------------------------------
    @Expose
    @SerializedName("is_update")
    public boolean isUpdate = false;                   //是否更改成功

    /**
     * Holds a RemindType code rather than the enum, so readers compare against getCode(), for
     * example "alert".
     */
    @Expose
    @SerializedName("remind_type")
    public String remindType = RemindType.toast.getCode();//提示類別

    /**
     * The JSON key is spelled "messge"; a value under any other spelling will not reach this
     * field.
     */
    @Expose
    @SerializedName("messge")
    public String message = "";                       //提示訊息

    /**
     * Defaults to the construction time; because Gson uses the no-arg constructor, a parsed object
     * without this key gets the parse time.
     */
    @Expose
    @SerializedName("start_date")
    public Date startDate = new Date();               //起始日期


    //=====================================方法定義 start=====================
    //=== Function: Conversion 字串相互轉換 ===
    public static String convItemToString(ShiftCheckResult item) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(item);
    }

    public static ShiftCheckResult convStringToItem(String jsonValue) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(jsonValue, ShiftCheckResult.class);
    }

    public enum RemindType {
        /**
         * The index follows declaration order, toast 0 and alert 1.
         */
        toast("toast", 0),
        alert("alert", 1);

        private final String code;
        private final int index;

        RemindType(String code, int index) {
            this.code = code;
            this.index = index;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }
    }
}
