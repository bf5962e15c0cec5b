/*
 * Holds the reply to a job report attachment upload: the status, code, message and error fields
 * plus the file's ID, name, type and size, all kept as strings. convItemToString writes it as a
 * JSON string and convStringToItem reads one back, using the same defaults as the other info
 * classes (status "-1", everything else "").
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSentJobReportAtt2 implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoSentJobReportAtt2.class.getSimpleName();

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private String strFileID;
	private String strFileName;
	private String strFileType;
	private String strFileSize;
	
	/**
	 * Constant names are the JSON keys, and JSONObject keys are case-sensitive, so FileID and
	 * fileid are different keys.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, FileID, FileName, FileType, FileSize
	};

	/**
	 * A null item gives "{}". Null fields are dropped by put rather than written as JSON null, so
	 * convStringToItem reads them back as "", or "-1" for status.
	 */
	public static String convItemToString(InfoSentJobReportAtt2 item) {
		JSONObject jsonResult = new JSONObject();

		if (item != null) {
			try {
				jsonResult.put(JsonKey.status.name(), item.getStatus());
				jsonResult.put(JsonKey.code.name(), item.getCode());
				jsonResult.put(JsonKey.msg.name(), item.getMsg());
				jsonResult.put(JsonKey.errtrace.name(), item.getErrtrace());
				jsonResult.put(JsonKey.FileID.name(), item.getFileID());
				jsonResult.put(JsonKey.FileName.name(), item.getFileName());
				jsonResult.put(JsonKey.FileType.name(), item.getFileType());
				jsonResult.put(JsonKey.FileSize.name(), item.getFileSize());
			} catch (JSONException je) {
				
			}
		}
		
		return jsonResult.toString();
	}
	
	/**
	 * Null or empty text, or text that is not a JSON object, gives null. Otherwise each missing or
	 * null key gets its default.
	 */
	public static InfoSentJobReportAtt2 convStringToItem(String jsonString) {
		InfoSentJobReportAtt2 itemData = null;
		JSONObject jsonResult = null;

		if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
			try {
				jsonResult = new JSONObject(jsonString);
				itemData = new InfoSentJobReportAtt2();
				
				// Only status defaults to "-1". FileSize is kept as text, so a numeric 2048 in the
				// reply comes back as "2048" and callers parse it themselves.
				itemData.setStatus(jsonResult.has(JsonKey.status.name()) && !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status.name()) : "-1");
				itemData.setCode(jsonResult.has(JsonKey.code.name()) && !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code.name()) : "");
				itemData.setMsg(jsonResult.has(JsonKey.msg.name()) && !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name()) : "");
				itemData.setErrtrace(jsonResult.has(JsonKey.errtrace.name()) && !jsonResult.isNull(JsonKey.errtrace.name()) ? jsonResult.getString(JsonKey.errtrace.name()) : "");
				itemData.setFileID(jsonResult.has(JsonKey.FileID.name()) && !jsonResult.isNull(JsonKey.FileID.name()) ? jsonResult.getString(JsonKey.FileID.name()) : "");
				itemData.setFileName(jsonResult.has(JsonKey.FileName.name()) && !jsonResult.isNull(JsonKey.FileName.name()) ? jsonResult.getString(JsonKey.FileName.name()) : "");
				itemData.setFileType(jsonResult.has(JsonKey.FileType.name()) && !jsonResult.isNull(JsonKey.FileType.name()) ? jsonResult.getString(JsonKey.FileType.name()) : "");
				itemData.setFileSize(jsonResult.has(JsonKey.FileSize.name()) && !jsonResult.isNull(JsonKey.FileSize.name()) ? jsonResult.getString(JsonKey.FileSize.name()) : "");
			} catch (JSONException je) {
				// Only the JSONObject constructor can throw here, because every getString is
				// guarded by has and isNull, so a caught error always means itemData is still
				// null.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
			}
		}
		
		return itemData;
	}

	public String getCode() {
		return strCode;
	}
	
	public String getErrtrace() {
		return strErrtrace;
	}
	
	public String getFileID() {
		return strFileID;
	}
	
	public String getFileName() {
		return strFileName;
	}
	
	public String getFileSize() {
		return strFileSize;
	}
	
	public String getFileType() {
		return strFileType;
	}
	
	public String getMsg() {
		return strMsg;
	}
	
	public String getStatus() {
		return strStatus;
	}
	
	public void setCode(String code) {
		this.strCode = code;
	}
	
	public void setErrtrace(String errtrace) {
		this.strErrtrace = errtrace;
	}
	
	public void setFileID(String fileID) {
		this.strFileID = fileID;
	}
	
	public void setFileName(String fileName) {
		this.strFileName = fileName;
	}
	
	public void setFileSize(String fileSize) {
		this.strFileSize = fileSize;
	}
	
	public void setFileType(String fileType) {
		this.strFileType = fileType;
	}
	
	public void setMsg(String msg) {
		this.strMsg = msg;
	}
	
	public void setStatus(String status) {
		this.strStatus = status;
	}
	
}
