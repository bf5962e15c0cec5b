/*
 * Carries one shift change for a day: whose schedule it is, the target user, the kind of edit, the
 * shift entry being edited and the date string. Fields map to JSON keys through SerializedName,
 * and the two static helpers convert with Gson in both directions using the same builder setup.
 */
package com.zallalio.servicejdc.app.info.item_atd.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class DayModeUpd implements Serializable {
    private static final long serialVersionUID = 1;
    private static final String TAG = "DayModeUpd";
    //--------------------------------------------欄位宣告 start--------------------------------------------------
    @Expose
    @SerializedName("user_sn")
    public ItemAtdSchUser currentAtdSchUser;       //目前人員排班物件

    @Expose
    @SerializedName("i_user_sn")
    public int iUser_sn;                                              //對象使用者sn

    /**
     * Starts at the none code so an object never given an edit type still writes a defined value;
     * Gson uses the implicit no-arg constructor, so a key missing on parsing also leaves this
     * default.
     */
    @Expose
    @SerializedName("shift_edit_type")
    public String shiftEditType = ItemZallaVo.ShiftEditType.none.getCode();//操作類型

    @Expose
    @SerializedName("atd_sub_schedule")
    public ItemZallaVo targetItem;            //目前操作物件

    @Expose
    @SerializedName("date")
    public String sDate;                              //日期

    //=====================================方法定義 start=====================

    //=== Function: Conversion 字串相互轉換 ===
    public static String convItemToString(DayModeUpd item) {

        // Neither builder calls excludeFieldsWithoutExposeAnnotation, so Expose has no effect
        // here; every instance field is written, while the static TAG and serialVersionUID are
        // skipped.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(item);
    }

    public static DayModeUpd convStringToItem(String jsonValue) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(jsonValue, DayModeUpd.class);
    }
}
