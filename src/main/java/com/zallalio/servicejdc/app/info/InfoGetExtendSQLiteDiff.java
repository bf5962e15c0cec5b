/*
 * Holds a sync-diff reply (status strings, server and last-sync timestamps, and a list of
 * ItemGetExtendSQLiteDiffData) and maps it to and from JSON with Gson instead of org.json. Each
 * JSON key binds to a field through @SerializedName; for example, "last_sync_dttm" fills
 * lastSyncDttm. All three converters build their Gson with the same StringAdapterFactory, so a
 * file read, a string read and a string write all apply the same string handling.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item.ItemGetExtendSQLiteDiffData;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class InfoGetExtendSQLiteDiff implements Serializable{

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
     * Bound to the "server_dttm" key; kept as raw text with no date parsing here.
     */
    @Expose
    @SerializedName("server_dttm")
    private String serverDttm;
    @Expose
    @SerializedName("last_sync_dttm")
    private String lastSyncDttm;
    /**
     * Filled by Gson from the "data" array; left null when the key is absent.
     */
    @Expose
    @SerializedName("data")
    private List<ItemGetExtendSQLiteDiffData> data;

    public String getCode() {
        return code;
    }

    public List<ItemGetExtendSQLiteDiffData> getData() {
        return data;
    }

    public String getErrtrace() {
        return errtrace;
    }

    public String getLastSyncDttm() {
        return lastSyncDttm;
    }

    public String getMsg() {
        return msg;
    }

    public String getServerDttm() {
        return serverDttm;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<ItemGetExtendSQLiteDiffData> data) {
        this.data = data;
    }

    public void setErrtrace(String errtrace) {
        this.errtrace = errtrace;
    }

    public void setLastSyncDttm(String lastSyncDttm) {
        this.lastSyncDttm = lastSyncDttm;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerDttm(String serverDttm) {
        this.serverDttm = serverDttm;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns null only when the file cannot be opened or closed; a parse failure from Gson is not caught
     * here. The reader is closed before returning.
     */
    public static InfoGetExtendSQLiteDiff convFileToItem(File fileInfo){
        // Every branch below assigns this, so no initial value is needed.
        InfoGetExtendSQLiteDiff extendSQLiteDiff;
        try (BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getPath()))) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new StringAdapterFactory())
                    .create();
            // The anonymous TypeToken gives the same type as InfoGetExtendSQLiteDiff.class,
            // because the class has no type parameters.
            extendSQLiteDiff = gson.fromJson(reader, new TypeToken<InfoGetExtendSQLiteDiff>(){}.getType());
        } catch (FileNotFoundException e){
            e.printStackTrace();
            extendSQLiteDiff = null;
        } catch (IOException e){
            e.printStackTrace();
            extendSQLiteDiff = null;
        }
        return extendSQLiteDiff;
    }

    /**
     * Gson writes a null argument as the text "null".
     */
    public static String convItemToString(InfoGetExtendSQLiteDiff infoGetExtendSQLiteDiff){
        String result;
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        result = gson.toJson(infoGetExtendSQLiteDiff);
        return result;
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed text.
     * Nothing here catches that, unlike the org.json readers, which log and return.
     */
    public static InfoGetExtendSQLiteDiff convStringToItem(String jStr){
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(jStr, InfoGetExtendSQLiteDiff.class);

    }

}
