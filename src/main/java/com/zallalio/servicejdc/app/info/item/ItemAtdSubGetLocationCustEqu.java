/*
 * Groups detail records into an owner list and an other list, and converts the pair to and from a
 * JSON object with one key per list. The detail class does all per-record work. Its list-to-array
 * method builds each value, and its string-to-list method rebuilds each list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdSubGetLocationCustEqu implements Serializable {
	private static final String TAG = ItemAtdSubGetLocationCustEqu.class.getSimpleName();
	private static final long serialVersionUID = 1L;

    public enum JsonKey {
        owner, other
    }

	private List<ItemAtdSubGetLocationCustEquDetail> ownerList;
	private List<ItemAtdSubGetLocationCustEquDetail> otherList;


	public static String convItemToString(ItemAtdSubGetLocationCustEqu _item) {

		JSONObject _obj = new JSONObject();

		try {
			if (null != _item) {
				// A null list is written as an empty array, because the detail converter returns
				// an empty JSONArray for null.
				_obj.put(JsonKey.owner.name(), ItemAtdSubGetLocationCustEquDetail.convListToJSONArray(_item.getOwnerList()));
				_obj.put(JsonKey.other.name(), ItemAtdSubGetLocationCustEquDetail.convListToJSONArray(_item.getOtherList()));

			}
		} catch (JSONException _ex) {
			TraceUtility.traceStackTrace(_ex);
		}

		return _obj.toString();
	}

	public static ItemAtdSubGetLocationCustEqu convStringToItem(String _value) {
		ItemAtdSubGetLocationCustEqu _item = null;

		// Null, empty or unparsable text returns null.
		if ((null != _value) && (false == _value.equalsIgnoreCase(""))) {
			try {
				JSONObject _obj = new JSONObject(_value);
				_item = new ItemAtdSubGetLocationCustEqu();

				// A missing or JSON null key passes an empty string, which the detail parser turns
				// into an empty list, so after a successful parse both lists are non-null.
				_item.setOwnerList(ItemAtdSubGetLocationCustEquDetail.convStringToList((_obj.has(JsonKey.owner.name()) && !_obj.isNull(JsonKey.owner.name())) ? _obj.getString(JsonKey.owner.name()) : ""));
				_item.setOtherList(ItemAtdSubGetLocationCustEquDetail.convStringToList((_obj.has(JsonKey.other.name()) && !_obj.isNull(JsonKey.other.name())) ? _obj.getString(JsonKey.other.name()) : ""));

			} catch (JSONException _ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + _ex.getMessage());
			}

		}

		return _item;
	}

	public List<ItemAtdSubGetLocationCustEquDetail> getOtherList() {
		return otherList;
	}

	public List<ItemAtdSubGetLocationCustEquDetail> getOwnerList() {
		return ownerList;
	}

	public void setOtherList(List<ItemAtdSubGetLocationCustEquDetail> otherList) {
		this.otherList = otherList;
	}

	public void setOwnerList(List<ItemAtdSubGetLocationCustEquDetail> ownerList) {
		this.ownerList = ownerList;
	}


}
