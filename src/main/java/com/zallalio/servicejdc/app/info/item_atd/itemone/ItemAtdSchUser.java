/*
 * Gson builds one user row from JSON. The user keys and atd_group_sn fill the scalar fields, and
 * the atd_sub_schedule array becomes a list of ItemZallaVo. The getters hand every value back
 * unchanged, and an absent key leaves its field null.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One user row of the schedule view: who the user is, the attendance group the user belongs to,
 * and the user's schedules (one ItemZallaVo per shift). The schedule list stays null when the key
 * is absent from the JSON.
 */
public class ItemAtdSchUser implements Serializable {

    @SerializedName("user_sn")
    @Expose
    private Integer userSn;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("user_name")
    @Expose
    private String userName;

    @SerializedName("user_dept_name")
    @Expose
    private String deptName;

    @SerializedName("atd_group_sn")
    @Expose
    private Integer atdGroupSn;

    /**
     * The field stays null until Gson assigns a list; an empty JSON array gives an empty list, not
     * null.
     */
    @SerializedName("atd_sub_schedule")
    @Expose
    private List<ItemZallaVo> zallaVo = null;

    public Integer getAtdGroupSn() {
        return atdGroupSn;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getUserSn() {
        return userSn;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this object.
     */
    public List<ItemZallaVo> getZallaVo() {
        return zallaVo;
    }

}
