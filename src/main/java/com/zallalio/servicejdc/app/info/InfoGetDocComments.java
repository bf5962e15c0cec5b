/*
 * Holds a document-comments reply (status, code, msg, errtrace and a list of ItemDoc_comments) and
 * converts it to and from JSON by hand with org.json, keyed by the JsonKey names. The Gson
 * @SerializedName annotations give each field the same key as its JsonKey constant. A Gson mapping
 * and the hand-written methods therefore agree on wire names only while both are kept in step.
 * ItemDoc_comments produces and parses the nested list's JSON form in both directions.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetDocComments implements Serializable {

	public enum JsonKey {
		status, code, msg, errtrace, doc_comments
	}

	private static final String TAG = InfoGetDocComments.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	/**
	 * Returns "{}" on null; null fields are omitted.
	 */
	public static String convItemToString(InfoGetDocComments infoGetDocComments) {

		JSONObject joInfoGetDocComments = new JSONObject();

		try {

			if (infoGetDocComments != null) {

				joInfoGetDocComments.put(JsonKey.status.name(), infoGetDocComments.getStatus());
				joInfoGetDocComments.put(JsonKey.code.name(), infoGetDocComments.getCode());
				joInfoGetDocComments.put(JsonKey.msg.name(), infoGetDocComments.getMsg());
				joInfoGetDocComments.put(JsonKey.errtrace.name(), infoGetDocComments.getErrtrace());
				joInfoGetDocComments.put(JsonKey.doc_comments.name(), ItemDoc_comments.convListToJSONArray(infoGetDocComments.getDoc_comments()));

			}

		} catch (JSONException e) {

		}

		return joInfoGetDocComments.toString();
	}

	/**
	 * Null, empty or non-object text yields null. Otherwise an instance is returned even if a step
	 * throws partway, with the later fields left null.
	 */
	public static InfoGetDocComments convStringToItem(String strInfoGetDocComments) {

		InfoGetDocComments infoGetDocComments = null;

		if (strInfoGetDocComments == null || strInfoGetDocComments.equalsIgnoreCase(""))
			return null;

		try {

			JSONObject joInfoGetDocComments = new JSONObject(strInfoGetDocComments);

			infoGetDocComments = new InfoGetDocComments();

			// A missing or JSON-null status becomes "-1"; the other strings become "".
			infoGetDocComments
					.setStatus(joInfoGetDocComments.has(JsonKey.status.name()) && !joInfoGetDocComments.isNull(JsonKey.status.name()) ? joInfoGetDocComments
							.getString(JsonKey.status.name()) : "-1");

			infoGetDocComments
					.setCode(joInfoGetDocComments.has(JsonKey.code.name()) && !joInfoGetDocComments.isNull(JsonKey.code.name()) ? joInfoGetDocComments
							.getString(JsonKey.code.name()) : "");

			infoGetDocComments.setMsg(joInfoGetDocComments.has(JsonKey.msg.name()) && !joInfoGetDocComments.isNull(JsonKey.msg.name()) ? joInfoGetDocComments
					.getString(JsonKey.msg.name()) : "");

			infoGetDocComments
					.setErrtrace(joInfoGetDocComments.has(JsonKey.errtrace.name()) && !joInfoGetDocComments.isNull(JsonKey.errtrace.name()) ? joInfoGetDocComments
							.getString(JsonKey.errtrace.name()) : "");

			// doc_comments is read as text, or as "" when absent or null, and in either case goes
			// through convStringToList.
			infoGetDocComments
					.setDoc_comments(ItemDoc_comments
							.convStringToList(joInfoGetDocComments.has(JsonKey.doc_comments.name()) && !joInfoGetDocComments.isNull(JsonKey.doc_comments.name()) ? joInfoGetDocComments
									.getString(JsonKey.doc_comments.name()) : ""));

		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}

		return infoGetDocComments;
	}

	/**
	 * Gson reads and writes this field under "status" instead of its Java name; the same holds for
	 * each annotated field below.
	 */
	@SerializedName("status")
	private String strStatus;

	public String getStatus() {
		return strStatus;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	@SerializedName("code")
	private String strCode;

	public String getCode() {
		return strCode;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	@SerializedName("msg")
	private String strMsg;

	public String getMsg() {
		return strMsg;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	@SerializedName("errtrace")
	private String strErrtrace;

	public String getErrtrace() {
		return strErrtrace;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	/**
	 * Under Gson this list is mapped element by element to ItemDoc_comments, whereas the
	 * hand-written path uses ItemDoc_comments' own converters.
	 */
	@SerializedName("doc_comments")
	private List<ItemDoc_comments> lstDoc_comments;

	public List<ItemDoc_comments> getDoc_comments() {
		return lstDoc_comments;
	}

	public void setDoc_comments(List<ItemDoc_comments> lstDoc_comments) {
		this.lstDoc_comments = lstDoc_comments;
	}

}
