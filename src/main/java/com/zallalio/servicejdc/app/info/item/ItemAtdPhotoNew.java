/*
 * Converts photo records holding one file_id to and from JSON text, singly or as lists, using
 * org.json. Writing builds one JSONObject per record and, for lists, a JSONArray. Reading parses
 * the text and rebuilds records field by field. JSON errors are handled inside each method, so
 * callers get an empty, partial or null result rather than an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdPhotoNew implements Serializable {
	private static final String TAG = ItemAtdPhotoNew.class.getSimpleName();
	private static final long serialVersionUID = 1L;

    /**
     * Each constant's name() is the JSON key, so renaming a constant changes the key written and
     * read.
     */
    public enum JsonKey {
        file_id
    }

    private String file_id;

    public static String convItemToString(ItemAtdPhotoNew _item) {

        JSONObject _obj = new JSONObject();

        try {
            if (null != _item) {

                // A null file_id is left out, since org.json removes a key put with null; the text
                // is then "{}", as it is for a null item.
                _obj.put(JsonKey.file_id.name(), _item.getFile_id());
            }
        } catch (JSONException _ex) {
        }

        return _obj.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemAtdPhotoNew> _items) {

        JSONArray _array = new JSONArray();

        try {
            if (null != _items) {

                // Each element must be non-null: a null element throws NullPointerException, which
                // this catch does not handle.
                for (int iIndex = 0; iIndex < _items.size(); iIndex++) {
                    JSONObject _obj = new JSONObject();
                    _obj.put(JsonKey.file_id.name(), _items.get(iIndex).getFile_id());
                    _array.put(_obj);
                }
            }
        } catch (JSONException _ex) {
        }

        return _array;
    }

    public static String convListToString(List<ItemAtdPhotoNew> _items) {

        JSONArray _array = convListToJSONArray(_items);
        return  _array.toString();
    }

    public static ItemAtdPhotoNew convStringToItem(String _value) {
        ItemAtdPhotoNew _item = null;

        // Null or empty text returns null without parsing; text that is not a JSON object also
        // returns null, because the exception comes before the item is created.
        if ((null != _value) && (false == _value.equalsIgnoreCase(""))) {
            try {
                JSONObject _obj = new JSONObject(_value);
                _item = new ItemAtdPhotoNew();

                _item.setFile_id((_obj.has(JsonKey.file_id.name()) && !_obj.isNull(JsonKey.file_id.name())) ? _obj.getString(JsonKey.file_id.name()) : "");

            } catch (JSONException _ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + _ex.getMessage());
            }

        }

        return _item;
    }

    public static List<ItemAtdPhotoNew> convStringToList(String _values) {
        List<ItemAtdPhotoNew> _items = new ArrayList<ItemAtdPhotoNew>();

        // The result is never null; if an element is not an object, the catch keeps the records
        // read before it.
        if ((null != _values) && (false == _values.equalsIgnoreCase(""))) {
            try {
                JSONArray _array = new JSONArray(_values);

                for (int iIndex = 0; iIndex < _array.length(); iIndex++) {
                    JSONObject _jsonObject = _array.getJSONObject(iIndex);
                    ItemAtdPhotoNew item = new ItemAtdPhotoNew();

                    item.setFile_id((_jsonObject.has(JsonKey.file_id.name()) && !_jsonObject.isNull(JsonKey.file_id.name())) ? _jsonObject.getString(JsonKey.file_id.name()) : "");

                    _items.add(item);
                }
            } catch (JSONException _ex) {
            }

        }

        return _items;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

}
