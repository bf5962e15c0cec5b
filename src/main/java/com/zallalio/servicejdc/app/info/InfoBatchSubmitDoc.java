package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope for batch document submission. The data is sent as an array of {text, value} objects
 * and read back into a map keyed by text.
 */
public class InfoBatchSubmitDoc implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoBatchSubmitDoc.class.getSimpleName();
		
	/**
	 * mapData is a HashMap, so entry order in the emitted array is not stable between runs.
	 */
	private String strStatus, strMsg, strErrtrace, strCode;
	private HashMap<String, String> mapData; 
	
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		data
	}
	
	public enum JsonKeyData {
		text,
		value
	}
	
	/**
	 * Converts each map entry into a {text: key, value: value} object. A null or empty map gives
	 * "[]", never null.
	 */
	private static JSONArray convDataToJSONArray(HashMap<String, String> mapData) {
		
		// Create JSON array
		JSONArray jsData = new JSONArray();
		// Create JSON object
		JSONObject jsObject;
		
		// Check data
		if (mapData != null && mapData.size() > 0) {
			// Create loop to read from map
			for (String item : mapData.keySet()) {
				
				// Allocate in try/catch
				try {
					// Allocate
					jsObject = new JSONObject();
					
					// Add value
					jsObject.put(JsonKeyData.text.name(), item);
					// A null map value makes org.json drop the "value" key from that object.
					// getDataHashMap then skips such an entry, because it requires both keys.
					jsObject.put(JsonKeyData.value.name(), mapData.get(item));
					
					// Append to array
					jsData.put(jsObject);
					
				} catch (JSONException e) {}
			}
		}
		
		return jsData;
	}

	public static String convItemToString(InfoBatchSubmitDoc item) {
		
		// Create JSONObject
		JSONObject jsBody = new JSONObject();
		
		// Check item
		if (item != null) {
			// Has value
			try {
				// Put status 
				jsBody.put(JsonKey.status.name(), item.getStatus());
				// Put code
				jsBody.put(JsonKey.code.name(), item.getCode());
				// Put msg
				jsBody.put(JsonKey.msg.name(), item.getMsg());
				// Put trace
				jsBody.put(JsonKey.errtrace.name(), item.getErrtrace());
				// Put data
				jsBody.put(JsonKey.data.name(), convDataToJSONArray(item.getData()));
			} catch (JSONException e) {}
		}
		
		return jsBody.toString();
	}
	
	/**
	 * Returns null for null or empty input or a non-object root. A failure after construction
	 * returns the partly filled object and only logs the error.
	 */
	public static InfoBatchSubmitDoc convStringToItem(String strSrc) {
		
		// Default return value
		InfoBatchSubmitDoc objRet = null;
		
		// Check string
		if (strSrc != null && !strSrc.equalsIgnoreCase("")) {
			try {
				// Create JSON object
				JSONObject jsBody = new JSONObject(strSrc);
				
				// Create Item
				objRet = new InfoBatchSubmitDoc();
	
				// Get status
				objRet.setStatus((jsBody.has(JsonKey.status.name())) && !jsBody.isNull(JsonKey.status.name()) ? jsBody.getString(JsonKey.status.name()) : "-1");
				// Get code
				objRet.setCode((jsBody.has(JsonKey.code.name())) && !jsBody.isNull(JsonKey.code.name()) ? jsBody.getString(JsonKey.code.name()) : "");
				// Get msg
				objRet.setMsg((jsBody.has(JsonKey.msg.name())) && !jsBody.isNull(JsonKey.msg.name()) ? jsBody.getString(JsonKey.msg.name()) : "");
				// Get error trace
				objRet.setErrtrace((jsBody.has(JsonKey.errtrace.name())) && !jsBody.isNull(JsonKey.errtrace.name()) ? jsBody.getString(JsonKey.errtrace.name()) : "");
				// Get data
				objRet.setData(getDataHashMap((jsBody.has(JsonKey.data.name())) && !jsBody.isNull(JsonKey.data.name()) ? jsBody.getString(JsonKey.data.name()) : ""));
			} catch (JSONException e) {
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		
		return objRet;
	}
	
	/**
	 * Always returns a non-null map. Entries lacking text or value, or with a null text, are
	 * skipped. Duplicate texts keep the last value, for example
	 * [{text:a,value:1},{text:a,value:2}] gives {a=2}. An empty or invalid string gives an empty
	 * map, and any bad element abandons the remaining elements.
	 */
	private static HashMap<String, String> getDataHashMap(String strSrc) {
		
		// Create hash map
		HashMap<String, String> mapRet = new HashMap<String, String>();
		
		// Check string
		if (strSrc != null) {
			// Prepare in try/catch
			try {
				// Create array
				JSONArray jsArray = new JSONArray(strSrc);
				// Create JSON object
				JSONObject jsObject;
				
				// Check length
				if (jsArray.length() > 0) {
					// Read loop
					for (int i = 0; i < jsArray.length(); i++) {
						// Get JSON Object
						jsObject = jsArray.getJSONObject(i);
						
						// Check
						if (jsObject != null && jsObject.has(JsonKeyData.text.name()) && jsObject.has(JsonKeyData.value.name()) && !jsObject.isNull(JsonKeyData.text.name()))
							
							// Add to map
							mapRet.put(jsObject.getString(JsonKeyData.text.name()), jsObject.getString(JsonKeyData.value.name()));
					}
				}
			} catch (JSONException e) {}
		}
		
		return mapRet;
	}

	/**
	 * @return the strStatus
	 */
	public String getStatus() {
		return strStatus;
	}

	/**
	 * @param strStatus the strStatus to set
	 */
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	/**
	 * @return the strMsg
	 */
	public String getMsg() {
		return strMsg;
	}

	/**
	 * @param strMsg the strMsg to set
	 */
	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	/**
	 * @return the strErrtrace
	 */
	public String getErrtrace() {
		return strErrtrace;
	}

	/**
	 * @param strErrtrace the strErrtrace to set
	 */
	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	/**
	 * @return the strCode
	 */
	public String getCode() {
		return strCode;
	}

	/**
	 * @param strCode the strCode to set
	 */
	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	/**
	 * @return the mapData
	 */
	public HashMap<String, String> getData() {
		return mapData;
	}

	/**
	 * @param mapData the mapData to set
	 */
	public void setData(HashMap<String, String> mapData) {
		this.mapData = mapData;
	}
	
	/**
	 * The attribute name and index pair is changed through the setters. Because enum constants are
	 * shared, any change applies across the whole app.
	 */
	public enum emBatchSubmitDocAttr {
		
		batch_id("batch_id", 1),
		none("none", 0);
		
		/**********************************
		 * Private Value
		 **********************************/
		
		private String sParam;
		private int iIndex;
		
		/**********************************
		 * Constructer
		 **********************************/
		
		/**
		 * Khởi tạo các giá trị mặc định cho thuộc tính
		 * 
		 * @param sParam (String): Parameter
		 * @param iIndex (int): Index
		 */
		emBatchSubmitDocAttr(String sParam, int iIndex) {
			
			// Get parameter
			this.sParam = sParam;
			// Get index
			this.iIndex = iIndex;
		}
		
		/**********************************
		 * Get/Set Value
		 **********************************/
		
		/**
		 * Lấy giá trị thứ tự của thuộc tính
		 * 
		 * @return int: Giá trị thứ tự của thuộc tính
		 */
		public int getIndex() {
			 
			// Return index
			return iIndex;
		}
		
		/**
		 * Lấy tên của thuộc tính
		 * 
		 * @return String: Tên của thuộc tính
		 */
		public String getParam() {
			
			// Return parameter
			return sParam;
		}
		
		/**
		 * Thiết lập giá trị thứ tự của thuộc tính
		 * 
		 * @param iIndex (int): Giá trị thứ tự của thuộc tính
		 */
		public void setIndex(int iIndex) {
			
			// Set index
			this.iIndex = iIndex;
		}
		
		/**
		 * Thiết lập tên của thuộc tính
		 * 
		 * @param sParam (String): Tên của thuộc tính
		 */
		public void setParam(String sParam) {
			
			// Get parameter
			this.sParam = sParam;
		}
	}
}
