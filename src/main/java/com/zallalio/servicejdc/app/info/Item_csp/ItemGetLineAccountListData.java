/*
 * Holds one account entry of a JSON payload, mapping snake_case keys to prefixed private fields
 * through Gson's SerializedName, with plain getters and setters and a nested list of ItemLiffs
 * entries. The nested emBindType enum pairs each bind-type code with a fixed index and Android
 * string and color resource ids for display. No field has an initializer, so each stays null until
 * a setter or a deserializer fills it.
 */
package com.zallalio.servicejdc.app.info.Item_csp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.R;

import java.io.Serializable;
import java.util.List;

public class ItemGetLineAccountListData implements Serializable {
    @Expose
    @SerializedName("account_sn")
    private String sAccount_sn;
    @Expose
    @SerializedName("account_name")
    private String sAccount_name;
    @Expose
    @SerializedName("account_type")
    private String sAccount_type;
    @Expose
    @SerializedName("channel_id")
    private String sChannel_id;
    @Expose
    @SerializedName("join_url")
    private String sJoin_url;
    /**
     * When read by Gson this holds ItemLiffs objects built from the "liffs" JSON array; a missing
     * key leaves it null.
     */
    @Expose
    @SerializedName("liffs")
    private List<ItemLiffs> lstItemLiffs;
    @Expose
    @SerializedName("status")
    private String sStatus;
    @Expose
    @SerializedName("bind_type")
    private String sBind_type;

    public String getAccount_name() {
        return this.sAccount_name;
    }

    public String getAccount_sn() {
        return this.sAccount_sn;
    }

    public String getAccount_type() {
        return this.sAccount_type;
    }

    public String getBind_type() {
        return this.sBind_type;
    }

    public String getChannel_id() {
        return this.sChannel_id;
    }

    public String getJoin_url() {
        return this.sJoin_url;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<ItemLiffs> getLiffs() {
        return this.lstItemLiffs;
    }

    public String getStatus() {
        return this.sStatus;
    }

    public void setAccount_name(String str) {
        this.sAccount_name = str;
    }

    public void setAccount_sn(String str) {
        this.sAccount_sn = str;
    }

    public void setAccount_type(String str) {
        this.sAccount_type = str;
    }

    public void setBind_type(String str) {
        this.sBind_type = str;
    }

    public void setChannel_id(String str) {
        this.sChannel_id = str;
    }

    public void setJoin_url(String str) {
        this.sJoin_url = str;
    }

    public void setLiffs(List<ItemLiffs> list) {
        this.lstItemLiffs = list;
    }

    public void setStatus(String str) {
        this.sStatus = str;
    }

    /**
     * Each constant's code string equals its own name, and its index equals its declaration
     * position 0, 1, 2, so getIndex matches ordinal() for all three.
     */
    public enum emBindType {
        employee("employee", 0, R.string.csp_bind_type_employee, R.color.C438EB9),
        cust("cust", 1, R.string.csp_bind_type_cust, R.color.CF25F1B),
        none("none", 2, R.string.csp_bind_type_none, R.color.colorGray78);

        private final String code;
        private final int index;
        private final int titleRes;
        private final int textColor;

        /**
         * textRes and color are stored as given; both are Android resource ids from the generated
         * R class, so they have to be resolved through Resources before they can be shown.
         */
        emBindType(String code, int index, int textRes, int color) {
            this.code = code;
            this.index = index;
            this.titleRes = textRes;
            this.textColor = color;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
