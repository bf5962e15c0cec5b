/*
 * Models one update reply entry. Gson fills user_name, user_sn and a fail array of
 * ItemResponseUpdAtdFail items, and the array is exposed through getFail and setFail.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemtwo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemResponseUpdAtdData implements Serializable {

    /**
     * Starts null and stays null when the reply has no fail key, so callers must check for null
     * before iterating.
     */
    @SerializedName("fail")
    @Expose
    private List<ItemResponseUpdAtdFail> itemResponseUpdAtdFail = null;
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * An absent user_sn leaves null, and unboxing that null throws NullPointerException.
     */
    @SerializedName("user_sn")
    @Expose
    private Integer userSn;

    public List<ItemResponseUpdAtdFail> getFail() {
        return itemResponseUpdAtdFail;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getUserSn() {
        return userSn;
    }

    public void setFail(List<ItemResponseUpdAtdFail> itemResponseUpdAtdFail) {
        this.itemResponseUpdAtdFail = itemResponseUpdAtdFail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSn(Integer userSn) {
        this.userSn = userSn;
    }
}
