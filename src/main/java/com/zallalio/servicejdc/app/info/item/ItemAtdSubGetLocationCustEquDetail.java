/*
 * Holds two name strings and the doubles cuse_lat and cuse_lng for one record, and converts single
 * records and lists to and from JSON text with org.json. The list writer returns a JSONArray so
 * other converters can nest it in their own objects, and the string writer wraps it. Reading fills
 * each field from its key, with empty strings and 0.0 as defaults. Errors are logged with a stack
 * trace, and whatever was built so far is returned.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdSubGetLocationCustEquDetail implements Serializable {
	private static final String TAG = ItemAtdSubGetLocationCustEquDetail.class.getSimpleName();
	private static final long serialVersionUID = 1L;

    /**
     * Constant names are used as the JSON keys, so they must match the wire names exactly,
     * including cuse_lat and cuse_lng.
     */
    public enum JsonKey {
        equ_name, cust_name, cuse_lat, cuse_lng
    }

	private String equ_name;
	private String cust_name;
	private double cuse_lat;
	private double cuse_lng;


	public static String convItemToString(ItemAtdSubGetLocationCustEquDetail _item) {

		JSONObject _obj = new JSONObject();

		try {
			if (null != _item) {

				_obj.put(JsonKey.equ_name.name(), _item.getEqu_name());
				_obj.put(JsonKey.cust_name.name(), _item.getCust_name());
				// put with a double throws JSONException for NaN or infinity; the catch then
				// returns only the keys already written, e.g. both names but no coordinates if
				// cuse_lat is NaN.
				_obj.put(JsonKey.cuse_lat.name(), _item.getCuse_lat());
				_obj.put(JsonKey.cuse_lng.name(), _item.getCuse_lng());
			}
		} catch (JSONException _ex) {
			TraceUtility.traceStackTrace(_ex);
		}


		return _obj.toString();
	}

    public static JSONArray convListToJSONArray(List<ItemAtdSubGetLocationCustEquDetail> _items) {

        JSONArray _array = new JSONArray();

		try {
			if (null != _items) {

				// A JSONException on any element stops the loop, so the array keeps only the
				// earlier elements; a null element throws an uncaught NullPointerException.
				for (int iIndex = 0; iIndex < _items.size(); iIndex++) {
					JSONObject _obj = new JSONObject();
					_obj.put(JsonKey.equ_name.name(),  _items.get(iIndex).getEqu_name());
					_obj.put(JsonKey.cust_name.name(), _items.get(iIndex).getCust_name());
					_obj.put(JsonKey.cuse_lat.name(),  _items.get(iIndex).getCuse_lat());
					_obj.put(JsonKey.cuse_lng.name(),  _items.get(iIndex).getCuse_lng());

					_array.put(_obj);
				}
			}

		} catch (JSONException _ex) {
			TraceUtility.traceStackTrace(_ex);
		}


		return _array;
	}

	public static String convListToString(List<ItemAtdSubGetLocationCustEquDetail> _items) {

		JSONArray _array = convListToJSONArray(_items);

		return _array.toString();
	}

	public static ItemAtdSubGetLocationCustEquDetail convStringToItem(String _value) {
		ItemAtdSubGetLocationCustEquDetail _item = null;

		// Null or empty text gives null; invalid JSON also gives null because parsing fails before
		// the item exists.
		if ((null != _value) && (false == _value.equalsIgnoreCase(""))) {
			try {
				JSONObject _obj = new JSONObject(_value);
				_item = new ItemAtdSubGetLocationCustEquDetail();

				_item.setEqu_name((_obj.has(JsonKey.equ_name.name()) && !_obj.isNull(JsonKey.equ_name.name())) ? _obj.getString(JsonKey.equ_name.name()) : "");
				_item.setCust_name((_obj.has(JsonKey.cust_name.name()) && !_obj.isNull(JsonKey.cust_name.name())) ? _obj.getString(JsonKey.cust_name.name()) : "");
				// getDouble also accepts a numeric string such as "1.5"; a missing or null key
				// gives 0.0, so an absent coordinate cannot be told apart from a real 0.0.
				_item.setCuse_lat((_obj.has(JsonKey.cuse_lat.name()) && !_obj.isNull(JsonKey.cuse_lat.name())) ? _obj.getDouble(JsonKey.cuse_lat.name()) : 0.0d);
				_item.setCuse_lng((_obj.has(JsonKey.cuse_lng.name()) && !_obj.isNull(JsonKey.cuse_lng.name())) ? _obj.getDouble(JsonKey.cuse_lng.name()) : 0.0d);

			} catch (JSONException _ex) {
				TraceUtility.traceStackTrace(_ex);
			}

		}

		return _item;
	}

	public static List<ItemAtdSubGetLocationCustEquDetail> convStringToList(String _values) {
		List<ItemAtdSubGetLocationCustEquDetail> _items = new ArrayList<ItemAtdSubGetLocationCustEquDetail>();

		if ((null != _values) && (false == _values.equalsIgnoreCase(""))) {
			try {
				JSONArray _array = new JSONArray(_values);

				// This loop repeats the per-field reading of convStringToItem instead of calling
				// it, so a field change must be made in both readers and both writers.
				for (int iIndex = 0; iIndex < _array.length(); iIndex++) {
					JSONObject _jsonObject = _array.getJSONObject(iIndex);
					ItemAtdSubGetLocationCustEquDetail item = new ItemAtdSubGetLocationCustEquDetail();

					item.setEqu_name((_jsonObject.has(JsonKey.equ_name.name()) && !_jsonObject.isNull(JsonKey.equ_name.name())) ? _jsonObject.getString(JsonKey.equ_name.name()) : "");
					item.setCust_name((_jsonObject.has(JsonKey.cust_name.name()) && !_jsonObject.isNull(JsonKey.cust_name.name())) ? _jsonObject.getString(JsonKey.cust_name.name()) : "");
					item.setCuse_lat((_jsonObject.has(JsonKey.cuse_lat.name()) && !_jsonObject.isNull(JsonKey.cuse_lat.name())) ? _jsonObject.getDouble(JsonKey.cuse_lat.name()) : 0.0d);
					item.setCuse_lng((_jsonObject.has(JsonKey.cuse_lng.name()) && !_jsonObject.isNull(JsonKey.cuse_lng.name())) ? _jsonObject.getDouble(JsonKey.cuse_lng.name()) : 0.0d);

					_items.add(item);
				}
			} catch (JSONException _ex) {
				TraceUtility.traceStackTrace(_ex);;
			}

		}

		return _items;
	}

	public double getCuse_lat() {
		return cuse_lat;
	}

	public double getCuse_lng() {
		return cuse_lng;
	}

	public String getCust_name() {
		return cust_name;
	}

	public String getEqu_name() {
		return equ_name;
	}

	public void setCuse_lat(double cuse_lat) {
		this.cuse_lat = cuse_lat;
	}

	public void setCuse_lng(double cuse_lng) {
		this.cuse_lng = cuse_lng;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public void setEqu_name(String equ_name) {
		this.equ_name = equ_name;
	}

}
