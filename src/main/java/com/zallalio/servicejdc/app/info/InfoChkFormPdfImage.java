/*
 * Holds a reply with status, code, msg and errtrace strings plus a list of ItemAttendAddPhoto
 * entries, and converts it to and from JSON text. convItemToString and convStringToItem are meant
 * as a round trip. On the way out the photo list goes through ItemAttendAddPhoto.convListToString,
 * and on the way in it comes back through ItemAttendAddPhoto.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoChkFormPdfImage implements Serializable {
	// =======================================================================
	// == Field
	// =======================================================================
	private static final long serialVersionUID = 1L;

	private static final String TAG = InfoChkFormPdfImage.class.getSimpleName();

	/*
	 * { "status": "0", "code": "", "msg": "", "errtrace": "", "un_photos": "" }
	 */
	private String					s_status;
	private String					s_code;
	private String					s_msg;
	private String					s_errtrace;
	private List<ItemAttendAddPhoto>	lst_un_photos;

	/**
	 * Each constant's name() is used as the JSON key, so renaming a constant changes the keys
	 * written and expected.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, un_photos;
	}

	/**
	 * A null info gives "{}". A JSONException from any put is swallowed, so the text holds only
	 * the keys written before the failure. Getters that return null add nothing, because
	 * org.json's put with a null value stores no key.
	 */
	public static String convItemToString(InfoChkFormPdfImage info) {
		JSONObject jobj = new JSONObject();

		if(null != info) {
			try{
				jobj.put(JsonKey.status.name(), info.getStatus());
				jobj.put(JsonKey.code.name(), info.getCode());
				jobj.put(JsonKey.msg.name(), info.getMsg());
				jobj.put(JsonKey.errtrace.name(), info.getErrtrace());
				jobj.put(JsonKey.un_photos.name(), ItemAttendAddPhoto.convListToString(info.getUn_photos()));
			}catch (JSONException e) {
			}
		}
		return jobj.toString();
	}
	
	/**
	 * Returns null for null or empty input, and also when the text is not a JSON object. If
	 * parsing succeeds but a later read throws, the partly filled object created here is still
	 * returned. A missing or JSON-null status becomes "-1" and the other strings become "", so a
	 * reply without a status is kept apart from one with status "0".
	 */
	public static InfoChkFormPdfImage convStringToItem(String jobj) {
		InfoChkFormPdfImage info = null;

		if (null != jobj && !jobj.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(jobj);
				info = new InfoChkFormPdfImage();

				info.setStatus(obj.has(JsonKey.status.name()) && !obj.isNull(JsonKey.status.name()) ? obj.getString(JsonKey.status.name()) : "-1");
				info.setCode(obj.has(JsonKey.code.name()) && !obj.isNull(JsonKey.code.name()) ? obj.getString(JsonKey.code.name()) : "");
				info.setMsg(obj.has(JsonKey.msg.name()) && !obj.isNull(JsonKey.msg.name()) ? obj.getString(JsonKey.msg.name()) : "");
				info.setErrtrace(obj.has(JsonKey.errtrace.name()) && !obj.isNull(JsonKey.errtrace.name()) ? obj.getString(JsonKey.errtrace.name()) : "");
				// When un_photos is absent or JSON null, an empty string is handed to
				// convStringToList.
				info.setUn_photos(ItemAttendAddPhoto.convStringToList(obj.has(JsonKey.un_photos.name()) && !obj.isNull(JsonKey.un_photos.name()) ? obj.getString(JsonKey.un_photos.name()) : ""));

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return info;
	}

	// =======================================================================
	// == Setter / Getter
	// =======================================================================
	public String getCode() {
		return s_code;
	}

	public String getErrtrace() {
		return s_errtrace;
	}

	public String getMsg() {
		return s_msg;
	}

	public String getStatus() {
		return s_status;
	}

	public List<ItemAttendAddPhoto> getUn_photos() {
		return lst_un_photos;
	}

	public void setCode(String s_code) {
		this.s_code = s_code;
	}

	public void setErrtrace(String s_errtrace) {
		this.s_errtrace = s_errtrace;
	}

	public void setMsg(String s_msg) {
		this.s_msg = s_msg;
	}

	public void setStatus(String s_status) {
		this.s_status = s_status;
	}

	public void setUn_photos(List<ItemAttendAddPhoto> lst_un_photos) {
		this.lst_un_photos = lst_un_photos;
	}


}
