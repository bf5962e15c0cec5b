/*
 * Maps a response envelope and two reply lists to and from JSON with Gson instead of hand-written
 * org.json code. @SerializedName fixes each JSON key independently of the Java field name. Both
 * converters build a Gson instance with StringAdapterFactory registered, so reading and writing
 * use the same adapter set.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.util.List;

public class InfoGetCcListForReply {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("errtrace")
    private String errtrace;

    /**
     * Filled from the "cc_list_for_reply" key; because the key is given explicitly, renaming the
     * Java field does not change the JSON.
     */
    @Expose
    @SerializedName("cc_list_for_reply")
    private List<ItemCc_list_for_reply> ccListForReply;

    @Expose
    @SerializedName("cc_list_for_reply_sign")
    private List<ItemCc_list_for_reply_sign> ccListForReplySign;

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

    public String getErrtrace() {
        return errtrace;
    }

    public void setErrtrace(String errtrace) {
        this.errtrace = errtrace;
    }

    public List<ItemCc_list_for_reply> getCcListForReply() {
        return ccListForReply;
    }

    public void setCcListForReply(List<ItemCc_list_for_reply> ccListForReply) {
        this.ccListForReply = ccListForReply;
    }

    public List<ItemCc_list_for_reply_sign> getCcListForReplySign() {
        return ccListForReplySign;
    }

    public void setCcListForReplySign(List<ItemCc_list_for_reply_sign> ccListForReplySign) {
        this.ccListForReplySign = ccListForReplySign;
    }

    /**
     * A new Gson is built on each call, so no converter state is shared between calls or threads.
     */
    public static String convItemToString(InfoGetCcListForReply object) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(object);
    }

    /**
     * Gson fills the fields by reflection through the implicit no-argument constructor; keys
     * absent from the text leave their fields null.
     */
    public static InfoGetCcListForReply convStringToItem(String json) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().fromJson(json, InfoGetCcListForReply.class);
    }
}
