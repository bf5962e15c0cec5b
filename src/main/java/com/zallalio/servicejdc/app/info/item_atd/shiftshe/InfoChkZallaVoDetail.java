/*
 * Reads a JSON reply whose data key holds one entry per user, and writes such a reply back out.
 * Each entry has user_sn, user_name and a fail list of ItemResponseUpdAtdFail. Input can come from
 * a file through convFileToItem or from a string, but output goes only to a string. Each converter
 * builds its own Gson with StringAdapterFactory, so the methods share no state and need no call
 * order.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class InfoChkZallaVoDetail implements Serializable {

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
    private List<DataItem> data;
    @SerializedName("errtrace")
    @Expose
    private Object errtrace;


    /**
     * Reads the file at file.getPath() in one pass. If the file cannot be opened, the stack trace
     * is printed and null is returned, so callers must check for null. An empty file also gives
     * null. Parse errors are unchecked and propagate. A null file throws at getPath.
     */
    public static InfoChkZallaVoDetail convFileToItem(File file) {

        InfoChkZallaVoDetail info;
        try {

            BufferedReader br = new BufferedReader(new FileReader(file.getPath()));
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

            // The anonymous TypeToken subclass captures InfoChkZallaVoDetail as a Type. Since the
            // class is not generic, this is the same as passing the class itself.
            Type typeItem = new TypeToken<InfoChkZallaVoDetail>() {
            }.getType();

            info = gson.fromJson(br, typeItem);
        } catch (FileNotFoundException e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }

    public static String convItemToString(InfoChkZallaVoDetail info) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(info);
    }

    public static InfoChkZallaVoDetail convStringToItem(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.fromJson(json, InfoChkZallaVoDetail.class);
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
     * Returns the stored list itself, not a copy. After parsing it is null when the data key was
     * absent.
     */
    public List<DataItem> getData() {
        return data;
    }

    public void setData(List<DataItem> data) {
        this.data = data;
    }

    public Object getErrtrace() {
        return errtrace;
    }

    public void setErrtrace(Object errtrace) {
        this.errtrace = errtrace;
    }

    /**
     * One user's entry inside data. It is static, so Gson can create it without an enclosing
     * InfoChkZallaVoDetail instance.
     */
    public static class DataItem implements Serializable {

        /**
         * Null when the key is missing, and an empty list when the JSON array is empty.
         */
        @SerializedName("fail")
        @Expose
        private List<ItemResponseUpdAtdFail> fail;
        @SerializedName("user_sn")
        @Expose
        private String userSn;
        @SerializedName("user_name")
        @Expose
        private String userName;

        public List<ItemResponseUpdAtdFail> getFail() {
            return fail;
        }

        public void setFail(List<ItemResponseUpdAtdFail> fail) {
            this.fail = fail;
        }

        public String getUserSn() {
            return userSn;
        }

        public void setUserSn(String userSn) {
            this.userSn = userSn;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
