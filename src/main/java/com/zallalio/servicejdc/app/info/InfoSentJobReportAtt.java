/*
 * Models a reply for a job-report attachment: four status fields and four file attributes, all
 * text, converted to and from flat JSON text. It uses the same key names and defaults as
 * InfoSentFormDataAtt. convItemToString and convStringToItem both take every key from a JsonKey
 * constant, so a key renamed in one direction is renamed in the other.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSentJobReportAtt implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoSentJobReportAtt.class.getSimpleName();
    private String strStatus, strCode, strMsg, strErrtrace;
    /**
     * Each file attribute, size included, is kept as a string exactly as received; none is parsed
     * or checked here.
     */
    private String strFileID, strFileName, strFileType, strFileSize;

    /**
     * Keys are case-sensitive, so FileID and fileid would be different keys and only FileID is
     * read.
     */
    public enum JsonKey {
        status, code, msg, errtrace, FileID, FileName, FileType, FileSize
    }

    public InfoSentJobReportAtt() {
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
     * For a null item, {} is returned. Because org.json removes a key when put with null, an unset
     * field leaves no key behind. On JSONException the method stops adding keys and returns what
     * it has, without reporting the error.
     */
    public static String convItemToString(InfoSentJobReportAtt objItem) {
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
     * Returns null for null or empty input, or for text the JSONObject constructor rejects.
     * Otherwise each key is read in the enum's order with a default.
     */
    public static InfoSentJobReportAtt convStringToItem(String strJson) {
        InfoSentJobReportAtt objItem = null;
        try {
            if (strJson != null && !strJson.equalsIgnoreCase("")) {
                JSONObject objJson = new JSONObject(strJson);
                objItem = new InfoSentJobReportAtt();
                // An absent or null status defaults to "-1". The seven other keys default to "",
                // so {"FileName":"a.pdf"} yields status "-1", FileName "a.pdf" and "" elsewhere.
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
            // The error is only traced, at verbose level under TAG. Any item already constructed
            // is still returned with the fields set before the failure.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
        }
        return objItem;
    }

}
