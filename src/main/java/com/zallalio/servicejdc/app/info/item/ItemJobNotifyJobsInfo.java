/*
 * Carries a job notice (serial number, id, customer name, location, content, time) plus an
 * optional JSON array of display entries, and converts single items and lists to and from JSON
 * text. The array is kept as an org.json JSONArray, which is not Serializable. For that reason the
 * field is transient, and custom writeObject and readObject store it as JSON text after the
 * default fields. The readers map a missing or null string key to an empty string, and a missing
 * show_infos to null.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobNotifyJobsInfo implements Serializable {
	
    private static final String TAG = ItemJobNotifyJobsInfo.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	private String		strJob_sn;
	private String		strJob_id;
	private String		strCust_name;
	private String		strJob_location;
	private String		strJob_content;
	private String		jobTime;
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it instead.
	 */
	private transient JSONArray 	showInfos			= null;
	
	/**
	 * These constant names are the exact JSON keys, so renaming one changes the stored format.
	 */
	public enum JsonKey {job_sn, job_id, cust_name, job_location, job_content, job_time, show_infos}
	
	/**
	 * Null string fields and a null showInfos are left out, because JSONObject.put removes the key
	 * for a null value, so a fresh instance serializes to "{}". The array is nested as JSON, not
	 * as quoted text.
	 */
	public static String convItemToString(ItemJobNotifyJobsInfo item) {
		JSONObject jsonObj = new JSONObject();
		try {
			if(item!=null) {
				jsonObj.put(JsonKey.job_sn.name(), item.getJob_sn());
				jsonObj.put(JsonKey.job_id.name(), item.getJob_id());
				jsonObj.put(JsonKey.cust_name.name(), item.getCust_name());
				jsonObj.put(JsonKey.job_location.name(), item.getJob_location());
				jsonObj.put(JsonKey.job_content.name(), item.getJob_content());
				jsonObj.put(JsonKey.job_time.name(), item.getJobTime());
				jsonObj.put(JsonKey.show_infos.name(), item.getShowInfos());
			}
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}

	/**
	 * Builds the same per-item objects as convItemToString. A null list gives "[]", never null.
	 */
	public static String convListToString(List<ItemJobNotifyJobsInfo> items) {
		JSONArray jsonArray = new JSONArray();
		if(items!=null) {
			try {
				for(int i=0; i<items.size(); i++) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put(JsonKey.job_sn.name(), items.get(i).getJob_sn());
					jsonObj.put(JsonKey.job_id.name(), items.get(i).getJob_id());
					jsonObj.put(JsonKey.cust_name.name(), items.get(i).getCust_name());
					jsonObj.put(JsonKey.job_location.name(), items.get(i).getJob_location());
					jsonObj.put(JsonKey.job_content.name(), items.get(i).getJob_content());
					jsonObj.put(JsonKey.job_time.name(), items.get(i).getJobTime());
					jsonObj.put(JsonKey.show_infos.name(), items.get(i).getShowInfos());
					jsonArray.put(jsonObj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray.toString();
	}
	
	/**
	 * Null input is treated as empty, and both return null, as does unparseable text. show_infos
	 * is read last, so a value there that is not an array still returns an item with every string
	 * field set and showInfos left null.
	 */
	public static ItemJobNotifyJobsInfo convStringToItem(String jsonData) {
		ItemJobNotifyJobsInfo data = null;
		if(jsonData==null) jsonData = "";
		if(!jsonData.equalsIgnoreCase("")) {
			JSONObject dataJson = null;
			try {
				dataJson = new JSONObject(jsonData);
				data = new ItemJobNotifyJobsInfo();
				data.setJob_sn((dataJson.has(JsonKey.job_sn.name())&&!dataJson.isNull(JsonKey.job_sn.name())?dataJson.getString(JsonKey.job_sn.name()):""));
				data.setJob_id((dataJson.has(JsonKey.job_id.name())&&!dataJson.isNull(JsonKey.job_id.name())?dataJson.getString(JsonKey.job_id.name()):""));
				data.setCust_name((dataJson.has(JsonKey.cust_name.name())&&!dataJson.isNull(JsonKey.cust_name.name())?dataJson.getString(JsonKey.cust_name.name()):""));
				data.setJob_location((dataJson.has(JsonKey.job_location.name())&&!dataJson.isNull(JsonKey.job_location.name())?dataJson.getString(JsonKey.job_location.name()):""));
				data.setJob_content((dataJson.has(JsonKey.job_content.name())&&!dataJson.isNull(JsonKey.job_content.name())?dataJson.getString(JsonKey.job_content.name()):""));
				data.setJobTime((dataJson.has(JsonKey.job_time.name())&&!dataJson.isNull(JsonKey.job_time.name())?dataJson.getString(JsonKey.job_time.name()):""));
				data.setShowInfos((dataJson.has(JsonKey.show_infos.name())&&!dataJson.isNull(JsonKey.show_infos.name())?dataJson.getJSONArray(JsonKey.show_infos.name()):null));
			} catch(JSONException ex) {
			    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ex.getMessage());
			}
		}
		return data;
	}

	/**
	 * Never returns null. On a JSONException the elements already added are kept and the rest are
	 * dropped; for example, a non-array show_infos in the third of four elements returns the first
	 * two.
	 */
	public static List<ItemJobNotifyJobsInfo> convStringToList(String jsonData) {
		List<ItemJobNotifyJobsInfo> items = new ArrayList<ItemJobNotifyJobsInfo>();
		if(jsonData==null) jsonData = "";
		if(!jsonData.equalsIgnoreCase("")) {
			JSONArray itemsJson = null;
			ItemJobNotifyJobsInfo data = null;
			JSONObject itemJson = null;
			try {
				itemsJson = new JSONArray(jsonData);
				for(int i=0; i<itemsJson.length(); i++) {
					itemJson = itemsJson.getJSONObject(i);
					data = new ItemJobNotifyJobsInfo();
					data.setJob_sn((itemJson.has(JsonKey.job_sn.name())&&!itemJson.isNull(JsonKey.job_sn.name())?itemJson.getString(JsonKey.job_sn.name()):""));
					data.setJob_id((itemJson.has(JsonKey.job_id.name())&&!itemJson.isNull(JsonKey.job_id.name())?itemJson.getString(JsonKey.job_id.name()):""));
					data.setCust_name((itemJson.has(JsonKey.cust_name.name())&&!itemJson.isNull(JsonKey.cust_name.name())?itemJson.getString(JsonKey.cust_name.name()):""));
					data.setJob_location((itemJson.has(JsonKey.job_location.name())&&!itemJson.isNull(JsonKey.job_location.name())?itemJson.getString(JsonKey.job_location.name()):""));
					data.setJob_content((itemJson.has(JsonKey.job_content.name())&&!itemJson.isNull(JsonKey.job_content.name())?itemJson.getString(JsonKey.job_content.name()):""));
					data.setJobTime((itemJson.has(JsonKey.job_time.name())&&!itemJson.isNull(JsonKey.job_time.name())?itemJson.getString(JsonKey.job_time.name()):""));
					data.setShowInfos((itemJson.has(JsonKey.show_infos.name())&&!itemJson.isNull(JsonKey.show_infos.name())?itemJson.getJSONArray(JsonKey.show_infos.name()):null));
					items.add(data);
				}
			} catch(JSONException ex) {
			}
		}
		return items;
	}
	
	/**
	 * Writes the default fields first, then the array as a String or null, and readObject must
	 * read them in that same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(showInfos!=null?showInfos.toString():null);
	}

	/**
	 * Restores the default fields, then rebuilds the array from the trailing String. A null or
	 * absent trailing value leaves showInfos null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String raw = null;
		try {
			raw = (String) in.readObject();
		} catch (OptionalDataException e) {
			// older streams carry no value after the default fields
		}
		try {
			// Text that is not a valid JSON array fails deserialization with
			// InvalidObjectException instead of yielding an item that lacks its array.
			showInfos = raw!=null?new JSONArray(raw):null;
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

	public String getCust_name() {
		return strCust_name;
	}

	public String getJobTime() {
		return jobTime;
	}

	public String getJob_content() {
		return strJob_content;
	}

	public String getJob_id() {
		return strJob_id;
	}

	public String getJob_location() {
		return strJob_location;
	}

	public String getJob_sn() {
		return strJob_sn;
	}

	/**
	 * Returns the held array itself, so changes made through it also change this item and what
	 * convItemToString writes.
	 */
	public JSONArray getShowInfos() {
		return showInfos;
	}

	public void setCust_name(String strCust_name) {
		this.strCust_name = strCust_name;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}

	public void setJob_content(String strJob_content) {
		this.strJob_content = strJob_content;
	}

	public void setJob_id(String strJob_id) {
		this.strJob_id = strJob_id;
	}

	public void setJob_location(String strJob_location) {
		this.strJob_location = strJob_location;
	}

	public void setJob_sn(String strJob_sn) {
		this.strJob_sn = strJob_sn;
	}

	public void setShowInfos(JSONArray showInfos) {
		this.showInfos = showInfos;
	}
}
