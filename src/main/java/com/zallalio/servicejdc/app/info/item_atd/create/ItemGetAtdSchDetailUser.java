/*
 * Maps one user entry of a schedule response to Gson, giving the serial number, name and
 * department name with getters and setters.
 */
package com.zallalio.servicejdc.app.info.item_atd.create;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemGetAtdSchDetailUser implements Serializable {
    /**
     * The key is spelled "user_detp_name" and must match the JSON exactly to be filled.
     */
    @SerializedName("user_detp_name")
    @Expose
    private String userDetpName;
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * Boxed Integer that stays null when the key is absent.
     */
    @SerializedName("user_sn")
    @Expose
    private Integer userSn;
    public String getUserDetpName() {
        return userDetpName;
    }
    public String getUserName() {
        return userName;
    }
    public Integer getUserSn() {
        return userSn;
    }
    public void setUserDetpName(String userDetpName) {
        this.userDetpName = userDetpName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setUserSn(Integer userSn) {
        this.userSn = userSn;
    }

}
