/*
 * Converts a reply of code, status, msg, a list of rows and errtrace to and from JSON, using a
 * fresh Gson built around StringAdapterFactory on each call.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Response for schedule generation; data reuses the Detail type from InfoGetZallaVoDetail.
 */
public class InfoGenScheduleData implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private List<InfoGetZallaVoDetail.Detail> data;
    /**
     * Typed String here, while InfoCancelReleaseZallaVo, InfoChkZallaVoDetail and
     * InfoReleaseZallaVo use Object, so a value under errtrace is read through this Gson's String
     * handling rather than as a free-form value.
     */
    @SerializedName("errtrace")
    @Expose
    private String errtrace;

    public static String convItemToString(InfoGenScheduleData info) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(info);
    }

    /**
     * Null or empty input returns null. Each element of data is built as a Detail, so its keys
     * must match that class.
     */
    public static InfoGenScheduleData convStringToItem(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.fromJson(json, InfoGenScheduleData.class);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the parsed list directly. Its rows are the type that
     * InfoReqGenScheduleDataScheduledInfo.fromScheduleDetail takes as input.
     */
    public List<InfoGetZallaVoDetail.Detail> getData() {
        return data;
    }

    public void setData(List<InfoGetZallaVoDetail.Detail> data) {
        this.data = data;
    }

    public String getErrtrace() {
        return errtrace;
    }

    public void setErrtrace(String errtrace) {
        this.errtrace = errtrace;
    }
}
