/*
 * Converts code/value string pairs to and from JSON text with org.json, singly or as lists, in the
 * same shape as the other item converters. Writers build a JSONObject per record. Readers fill
 * each field from its key and use an empty string when the key is missing or null. JSON errors
 * never reach the caller: the single-record reader logs them at verbose level, and the other
 * methods discard them.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendAbnormal implements Serializable {
	private static final String TAG = ItemAttendAbnormal.class.getSimpleName();
	private static final long serialVersionUID = 1L;

    /**
     * Each constant's name() is the key string, so the JSON uses "code" and "value".
     */
    public enum JsonKey {
        code, value
    }

    private String code;
    private String value;

    public static String convItemToString(ItemAttendAbnormal _item) {

        JSONObject _obj = new JSONObject();

        try {
            if (null != _item) {

                // A null code or value is left out of the object, because org.json removes a key
                // put with null; a record with both null gives "{}".
                _obj.put(JsonKey.code.name(), _item.getCode());
                _obj.put(JsonKey.value.name(), _item.getValue());
            }
        } catch (JSONException _ex) {
        }

        return _obj.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemAttendAbnormal> _items) {

        JSONArray _array = new JSONArray();

        try {
            if (null != _items) {

                // Each element must be non-null, since get(iIndex) is dereferenced directly and a
                // NullPointerException is not caught.
                for (int iIndex = 0; iIndex < _items.size(); iIndex++) {
                    JSONObject _obj = new JSONObject();
                    _obj.put(JsonKey.code.name(), _items.get(iIndex).getCode());
                    _obj.put(JsonKey.value.name(), _items.get(iIndex).getValue());

                    _array.put(_obj);
                }
            }
        } catch (JSONException _ex) {
        }

        return _array;
    }

    public static String convListToString(List<ItemAttendAbnormal> _items) {

        JSONArray _array = convListToJSONArray(_items);
        return  _array.toString();
    }

    public static ItemAttendAbnormal convStringToItem(String _value) {
        ItemAttendAbnormal _item = null;

        // Null or empty input returns null; unparsable input also returns null because the
        // exception comes before the item is created.
        if ((null != _value) && (false == _value.equalsIgnoreCase(""))) {
            try {
                JSONObject _obj = new JSONObject(_value);
                _item = new ItemAttendAbnormal();

                _item.setCode((_obj.has(JsonKey.code.name()) && !_obj.isNull(JsonKey.code.name())) ? _obj.getString(JsonKey.code.name()) : "");
                _item.setValue((_obj.has(JsonKey.value.name()) && !_obj.isNull(JsonKey.value.name())) ? _obj.getString(JsonKey.value.name()) : "");

            } catch (JSONException _ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + _ex.getMessage());
            }

        }

        return _item;
    }

    public static List<ItemAttendAbnormal> convStringToList(String _values) {
        List<ItemAttendAbnormal> _items = new ArrayList<ItemAttendAbnormal>();

        // The result is never null: null or empty input gives an empty list, and for [{..},{..},5]
        // the element at index 2 is not an object, so the list holds the first two records.
        if ((null != _values) && (false == _values.equalsIgnoreCase(""))) {
            try {
                JSONArray _array = new JSONArray(_values);

                for (int iIndex = 0; iIndex < _array.length(); iIndex++) {
                    JSONObject _jsonObject = _array.getJSONObject(iIndex);
                    ItemAttendAbnormal item = new ItemAttendAbnormal();

                    item.setCode((_jsonObject.has(JsonKey.code.name()) && !_jsonObject.isNull(JsonKey.code.name())) ? _jsonObject.getString(JsonKey.code.name()) : "");
                    item.setValue((_jsonObject.has(JsonKey.value.name()) && !_jsonObject.isNull(JsonKey.value.name())) ? _jsonObject.getString(JsonKey.value.name()) : "");

                    _items.add(item);
                }
            } catch (JSONException _ex) {
            }

        }

        return _items;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
