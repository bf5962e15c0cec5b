/*
 * Models a file-upload reply: four status fields plus four file attributes, all kept as text. It
 * converts to and from flat JSON text, with each key taken from a JsonKey constant name. Fields
 * are written in the enum's order and read back with a default for each absent or null key, so one
 * place, JsonKey, controls the key names for both directions.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSentFormDataAtt implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoSentFormDataAtt.class.getSimpleName();
    private String strStatus, strCode, strMsg, strErrtrace;
    /**
     * File size is kept as text, not a number, so any arithmetic on it needs the caller to parse
     * it first.
     */
    private String strFileID, strFileName, strFileType, strFileSize;

    public enum JsonKey {
        /**
         * The file keys use capitalized names such as FileID, while the status keys are lower
         * case; both are matched case-sensitively.
         */
        status, code, msg, errtrace, FileID, FileName, FileType, FileSize
    }

    public InfoSentFormDataAtt() {
    }

    public String getStatus() {
        return strStatus;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getCode() {
        return strCode;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public String getMsg() {
        return strMsg;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public String getFileID() {
        return strFileID;
    }

    public void setFileID(String strFileID) {
        this.strFileID = strFileID;
    }

    public String getFileName() {
        return strFileName;
    }

    public void setFileName(String strFileName) {
        this.strFileName = strFileName;
    }

    public String getFileType() {
        return strFileType;
    }

    public void setFileType(String strFileType) {
        this.strFileType = strFileType;
    }

    public String getFileSize() {
        return strFileSize;
    }

    public void setFileSize(String strFileSize) {
        this.strFileSize = strFileSize;
    }

    /**
     * For a null item the result is {}. A null field produces no key, because org.json's put
     * removes a key when given null. A JSONException is swallowed, and the keys already added are
     * kept in the returned text.
     */
    public static String convItemToString(InfoSentFormDataAtt objItem) {
        JSONObject objJson = new JSONObject();
        try {
            if (objItem != null) {
                objJson.put(JsonKey.status.name(), objItem.getStatus());
                objJson.put(JsonKey.code.name(), objItem.getCode());
                objJson.put(JsonKey.msg.name(), objItem.getMsg());
                objJson.put(JsonKey.errtrace.name(), objItem.getErrtrace());
                objJson.put(JsonKey.FileID.name(), objItem.getFileID());
                objJson.put(JsonKey.FileName.name(), objItem.getFileName());
                objJson.put(JsonKey.FileType.name(), objItem.getFileType());
                objJson.put(JsonKey.FileSize.name(), objItem.getFileSize());
            }
        } catch (JSONException je) {
        }
        return objJson.toString();
    }

    /**
     * Returns null for null or empty text, or when the JSONObject constructor rejects it. If a
     * later read throws, the exception is traced and the item built so far is returned.
     */
    public static InfoSentFormDataAtt convStringToItem(String strJson) {
        InfoSentFormDataAtt objItem = null;
        try {
            if (strJson != null && !strJson.equalsIgnoreCase("")) {
                JSONObject objJson = new JSONObject(strJson);
                objItem = new InfoSentFormDataAtt();
                // Status falls back to "-1" rather than "", so an absent or null status is
                // distinguishable from an empty one; every other key falls back to "".
                objItem.setStatus(objJson.has(JsonKey.status.name()) &&
                        !objJson.isNull(JsonKey.status.name()) ?
                        objJson.getString(JsonKey.status.name()) : "-1");
                objItem.setCode(objJson.has(JsonKey.code.name()) &&
                        !objJson.isNull(JsonKey.code.name()) ?
                        objJson.getString(JsonKey.code.name()) : "");
                objItem.setMsg(objJson.has(JsonKey.msg.name()) &&
                        !objJson.isNull(JsonKey.msg.name()) ?
                        objJson.getString(JsonKey.msg.name()) : "");
                objItem.setErrtrace(objJson.has(JsonKey.errtrace.name()) &&
                        !objJson.isNull(JsonKey.errtrace.name()) ?
                        objJson.getString(JsonKey.errtrace.name()) : "");

                // Given {"status":"1","FileID":"7"}, the item ends with FileID "7" and FileName,
                // FileType and FileSize all "".
                objItem.setFileID(objJson.has(JsonKey.FileID.name()) &&
                        !objJson.isNull(JsonKey.FileID.name()) ?
                        objJson.getString(JsonKey.FileID.name()) : "");
                objItem.setFileName(objJson.has(JsonKey.FileName.name()) &&
                        !objJson.isNull(JsonKey.FileName.name()) ?
                        objJson.getString(JsonKey.FileName.name()) : "");
                objItem.setFileType(objJson.has(JsonKey.FileType.name()) &&
                        !objJson.isNull(JsonKey.FileType.name()) ?
                        objJson.getString(JsonKey.FileType.name()) : "");
                objItem.setFileSize(objJson.has(JsonKey.FileSize.name()) &&
                        !objJson.isNull(JsonKey.FileSize.name()) ?
                        objJson.getString(JsonKey.FileSize.name()) : "");
            }
        } catch (JSONException je) {
            // Traced at verbose level under TAG; no exception leaves this method.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
        }
        return objItem;
    }

}
