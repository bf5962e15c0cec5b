/*
 * Describes one failure entry of an update reply, holding dates, message, rule id and warn type as
 * Strings that Gson fills from their JSON keys. Two static helpers turn a list of these into JSON
 * text and back, so a list can be stored or passed as one String.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemtwo;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;
import com.zallalio.servicejdc.app.utilities.GsonHelper;

import java.io.Serializable;
import java.util.List;

public class ItemResponseUpdAtdFail implements Serializable {

    @SerializedName("chk_end_date")
    @Expose
    private String chkEndDate;
    @SerializedName("chk_start_date")
    @Expose
    private String chkStartDate;
    @SerializedName("err_msg")
    @Expose
    private String errMsg;
    @SerializedName("rule_attr_id")
    @Expose
    private String ruleAttrId;
    @SerializedName("warn_type")
    @Expose
    private String warnType;


    // V ---------- 객체나 List를 String으로 변환하는 메서드 ---------- V
    // ---------- List 사용 부분 ---------- //

    // 1) List -> String
    public static String convListToString(List<ItemResponseUpdAtdFail> itemList) {
        // Builds a new Gson on each call with StringAdapterFactory registered, so that factory's
        // rules shape how each field is written. A null list serializes as the text null.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(itemList);
    }

    // 2) String -> List
    public static List<ItemResponseUpdAtdFail> convStringToList(String jsonString) {
        // The anonymous TypeToken subclass keeps the generic List<ItemResponseUpdAtdFail> type at
        // runtime, so items come back as this class rather than plain maps. Parsing goes through
        // GsonHelper.fromJson2, not the builder used for writing.
        return GsonHelper.fromJson2(jsonString, new TypeToken<List<ItemResponseUpdAtdFail>>() {
        }.getType());
    }


    // Getter ---------- //

    public String getChkEndDate() {
        return chkEndDate;
    }

    public String getChkStartDate() {
        return chkStartDate;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getRuleAttrId() {
        return ruleAttrId;
    }

    public String getWarnType() {
        return warnType;
    }


    // Setter ---------- //

    public void setChkEndDate(String chkEndDate) {
        this.chkEndDate = chkEndDate;
    }

    public void setChkStartDate(String chkStartDate) {
        this.chkStartDate = chkStartDate;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setRuleAttrId(String ruleAttrId) {
        this.ruleAttrId = ruleAttrId;
    }

    public void setWarnType(String warnType) {
        this.warnType = warnType;
    }
}
