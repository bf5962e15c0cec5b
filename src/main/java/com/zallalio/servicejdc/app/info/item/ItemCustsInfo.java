/*
 * Holds one customer record, made of string fields plus three nested lists (phones, electronic
 * accounts and addresses), and converts it to and from JSON. Writing builds one JSONObject per
 * record, using the JsonKey constant names as keys, and hands each nested list to the matching
 * ItemCustsInfoPhone, ItemCustsInfoEAcct or ItemCustsInfoAddr converter. Reading works two ways:
 * by tree-parsing a String with org.json, or by streaming from an android.util.JsonReader that the
 * caller positions. The String-based methods swallow JSONException and return partial, empty or
 * null results. The streaming methods let IOException reach the caller.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so an instance can be passed whole between Java components. The nested list
 * element types must also serialize for that to work.
 */
public class ItemCustsInfo implements Serializable {

	/**
	 * Fixed serialization id. Changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Log tag, used only by the trace call in convStringToItem.
     */
    private static final String TAG = "ItemCustsInfo";
    
	/**
	 * Each constant's name() is the literal JSON key, read and written verbatim. Renaming a
	 * constant changes the wire format, and every read and write path picks up the change at once.
	 */
	public enum JsonKey {
		cust_code, cust_name, cust_type, cust_memo, id, name, contact, cust_type_ids, group_id, group_name, phones, 
		e_accounts, addresses, cust_sales_name, cust_taxid, cust_tel, cust_fax, cust_address, cust_bill_address, 
		cust_phones, cust_email, cust_mobilephone
	}
	
	/**
	 * Strings start as "" so that a fresh instance, or one read through JsonReader with some keys
	 * absent, returns "" from its getters. The setters still accept null.
	 */
	private String strCust_code = "", strCust_name = "", strCust_type = "", strCust_memo = "", strId = "", strName = "", strContact = "", strCust_type_ids = "";
    private String strGroup_id = "", strGroup_name = "", strCust_sales_name = "", strCust_taxid = "", strCust_tel = "", strCust_fax = "", strCust_address = "";
    private String strCust_bill_address = "", strCust_phones = "", strCust_email = "", strCust_mobilephone = "";
    /**
     * The three lists have no initializer and stay null until a setter or reader assigns them. The
     * writers pass whatever is stored straight to the nested converters.
     */
    private List<ItemCustsInfoPhone> lstPhones;
    private List<ItemCustsInfoEAcct> lstE_accounts;
    private List<ItemCustsInfoAddr> lstAddresses;

	///////////////////////////////////////////////////////////////////////////////////////////////////
	//		static functions																		 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static String convItemToString(ItemCustsInfo objCustInfo) {
		// A null argument skips every put, so the result is "{}". org.json's put with a null value
		// adds no key, so any string field set to null is left out of the output.
		JSONObject jsonObj = new JSONObject();
		
		try {
			if (objCustInfo != null) {
				jsonObj.put(JsonKey.cust_code.name(), objCustInfo.getCust_code());
				jsonObj.put(JsonKey.cust_name.name(), objCustInfo.getCust_name());
				jsonObj.put(JsonKey.cust_type.name(), objCustInfo.getCust_type());
				jsonObj.put(JsonKey.cust_memo.name(), objCustInfo.getCust_memo());
				jsonObj.put(JsonKey.id.name(), objCustInfo.getId());
				jsonObj.put(JsonKey.name.name(), objCustInfo.getName());
				jsonObj.put(JsonKey.contact.name(), objCustInfo.getContact());
				jsonObj.put(JsonKey.cust_type_ids.name(), objCustInfo.getCust_type_ids());
				jsonObj.put(JsonKey.group_id.name(), objCustInfo.getGroup_id());
				jsonObj.put(JsonKey.group_name.name(), objCustInfo.getGroup_name());
				// The nested lists are written as real JSON arrays, not as quoted strings. The
				// tree readers get them back through getString, which on Android turns the array
				// into its JSON text; the nested converter then parses that text again.
				jsonObj.put(JsonKey.phones.name(), ItemCustsInfoPhone.convListToJSONArray(objCustInfo.getPhones()));
				jsonObj.put(JsonKey.e_accounts.name(), ItemCustsInfoEAcct.convListToJSONArray(objCustInfo.getE_accounts()));
				jsonObj.put(JsonKey.addresses.name(), ItemCustsInfoAddr.convListToJSONArray(objCustInfo.getAddresses()));
				jsonObj.put(JsonKey.cust_sales_name.name(), objCustInfo.getCust_sales_name());
				jsonObj.put(JsonKey.cust_taxid.name(), objCustInfo.getCust_taxid());
				jsonObj.put(JsonKey.cust_tel.name(), objCustInfo.getCust_tel());
				jsonObj.put(JsonKey.cust_fax.name(), objCustInfo.getCust_fax());
				jsonObj.put(JsonKey.cust_address.name(), objCustInfo.getCust_address());
				jsonObj.put(JsonKey.cust_bill_address.name(), objCustInfo.getCust_bill_address());
				jsonObj.put(JsonKey.cust_phones.name(), objCustInfo.getCust_phones());
				jsonObj.put(JsonKey.cust_email.name(), objCustInfo.getCust_email());
				jsonObj.put(JsonKey.cust_mobilephone.name(), objCustInfo.getCust_mobilephone());
			}
		} catch (JSONException jsonErr) {
		}
		
		// If a put throws part way, the fields already added are still serialized and returned.
		// The caller gets no signal that the object is incomplete.
		return jsonObj.toString();
	}
	
	/**
	 * Keys the map by cust_code. Duplicate codes keep the last element: codes A, B, A give a map
	 * of size 2, with A mapped to the third item. A null list gives an empty map, while a null
	 * element throws NullPointerException.
	 */
	public static Map<String, ItemCustsInfo> convListToHashMap(List<ItemCustsInfo> lstCustInfo) {
		Map<String, ItemCustsInfo> retMap = new HashMap<String, ItemCustsInfo>();
		
		if (lstCustInfo != null)
			for (int i = 0; i < lstCustInfo.size(); i++)
				retMap.put(lstCustInfo.get(i).strCust_code, lstCustInfo.get(i));
		
		return retMap;
	}
	
	/**
	 * Produces one object per element, in list order, with the same key set as convItemToString.
	 * Keys added to one writer must be added to the other. A null element throws
	 * NullPointerException, which is not caught here.
	 */
	public static JSONArray convListToJSONArray(List<ItemCustsInfo> lstCustInfo) {
		JSONArray jsonArray = new JSONArray();
		
		try {
			if (lstCustInfo != null) {
				for (int i = 0; i < lstCustInfo.size(); i++) {
					JSONObject jsonObj = new JSONObject();
					
					jsonObj.put(JsonKey.cust_code.name(), lstCustInfo.get(i).getCust_code());
					jsonObj.put(JsonKey.cust_name.name(), lstCustInfo.get(i).getCust_name());
					jsonObj.put(JsonKey.cust_type.name(), lstCustInfo.get(i).getCust_type());
					jsonObj.put(JsonKey.cust_memo.name(), lstCustInfo.get(i).getCust_memo());
					jsonObj.put(JsonKey.id.name(), lstCustInfo.get(i).getId());
					jsonObj.put(JsonKey.name.name(), lstCustInfo.get(i).getName());
					jsonObj.put(JsonKey.contact.name(), lstCustInfo.get(i).getContact());
					jsonObj.put(JsonKey.cust_type_ids.name(), lstCustInfo.get(i).getCust_type_ids());
					jsonObj.put(JsonKey.group_id.name(), lstCustInfo.get(i).getGroup_id());
					jsonObj.put(JsonKey.group_name.name(), lstCustInfo.get(i).getGroup_name());
					jsonObj.put(JsonKey.phones.name(), ItemCustsInfoPhone.convListToJSONArray(lstCustInfo.get(i).getPhones()));
					jsonObj.put(JsonKey.e_accounts.name(), ItemCustsInfoEAcct.convListToJSONArray(lstCustInfo.get(i).getE_accounts()));
					jsonObj.put(JsonKey.addresses.name(), ItemCustsInfoAddr.convListToJSONArray(lstCustInfo.get(i).getAddresses()));
					jsonObj.put(JsonKey.cust_sales_name.name(), lstCustInfo.get(i).getCust_sales_name());
					jsonObj.put(JsonKey.cust_taxid.name(), lstCustInfo.get(i).getCust_taxid());
					jsonObj.put(JsonKey.cust_tel.name(), lstCustInfo.get(i).getCust_tel());
					jsonObj.put(JsonKey.cust_fax.name(), lstCustInfo.get(i).getCust_fax());
					jsonObj.put(JsonKey.cust_address.name(), lstCustInfo.get(i).getCust_address());
					jsonObj.put(JsonKey.cust_bill_address.name(), lstCustInfo.get(i).getCust_bill_address());
					jsonObj.put(JsonKey.cust_phones.name(), lstCustInfo.get(i).getCust_phones());
					jsonObj.put(JsonKey.cust_email.name(), lstCustInfo.get(i).getCust_email());
					jsonObj.put(JsonKey.cust_mobilephone.name(), lstCustInfo.get(i).getCust_mobilephone());
					
					// Appended only after all puts succeed. A JSONException drops the current
					// element and ends the loop, and the elements appended before it are returned.
					jsonArray.put(jsonObj);
				}
			}
		} catch (JSONException jsonErr) {
		}
		
		return jsonArray;
	}
	
	/**
	 * A null or empty list yields "[]", because convListToJSONArray always returns a non-null
	 * array.
	 */
	public static String convListToString(List<ItemCustsInfo> lstCustInfo) {
		JSONArray jsonArray = convListToJSONArray(lstCustInfo);
		return jsonArray.toString();
	}
	
	/**
	 * Returns null for a null or empty string, since equalsIgnoreCase("") matches only the empty
	 * string. Malformed text fails in the JSONObject constructor before the item exists, so the
	 * result is null. A failure after construction returns the partly filled item.
	 */
	public static ItemCustsInfo convStringToItem(String strJSONCustInfo) {
		ItemCustsInfo objCustInfo = null;
		JSONObject jsonObj = null;
		
		try {
			if (strJSONCustInfo != null) {
				if (!strJSONCustInfo.equalsIgnoreCase("")) {
					jsonObj = new JSONObject(strJSONCustInfo);
					objCustInfo = new ItemCustsInfo();

					// Each scalar field takes the stored text when AppUtility.hasFieldValue
					// accepts the key, and "" otherwise. No field is left at a value from a
					// previous record.
					objCustInfo.setCust_code(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_code.name()) ? 
									jsonObj.getString(JsonKey.cust_code.name()) :
									"");
					objCustInfo.setCust_name(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_name.name()) ?
									jsonObj.getString(JsonKey.cust_name.name()) :
									"");
					objCustInfo.setCust_type(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_type.name()) ?
									jsonObj.getString(JsonKey.cust_type.name()) :
									"");
					objCustInfo.setCust_memo(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_memo.name()) ?
									jsonObj.getString(JsonKey.cust_memo.name()) :
									"");
					objCustInfo.setId(
							AppUtility.hasFieldValue(jsonObj, JsonKey.id.name()) ?
									jsonObj.getString(JsonKey.id.name()) :
									"");
					objCustInfo.setName(
							AppUtility.hasFieldValue(jsonObj, JsonKey.name.name()) ?
									jsonObj.getString(JsonKey.name.name()) :
									"");
					objCustInfo.setContact(
							AppUtility.hasFieldValue(jsonObj, JsonKey.contact.name()) ?
									jsonObj.getString(JsonKey.contact.name()) :
									"");
					objCustInfo.setCust_type_ids(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_type_ids.name()) ?
									jsonObj.getString(JsonKey.cust_type_ids.name()) :
									"");
					objCustInfo.setGroup_id(
							AppUtility.hasFieldValue(jsonObj, JsonKey.group_id.name()) ?
									jsonObj.getString(JsonKey.group_id.name()) :
									"");
					objCustInfo.setGroup_name(
							AppUtility.hasFieldValue(jsonObj, JsonKey.group_name.name()) ?
									jsonObj.getString(JsonKey.group_name.name()) :
									"");
					// When phones is absent, the nested converter receives "" rather than null.
					// Its result for "" decides whether the list ends up empty or null.
					objCustInfo.setPhones(
							ItemCustsInfoPhone.convStringToList(
									AppUtility.hasFieldValue(jsonObj, JsonKey.phones.name()) ? 
										jsonObj.getString(JsonKey.phones.name()) :
										""));
					objCustInfo.setE_accounts(
							ItemCustsInfoEAcct.convStringToList(
									AppUtility.hasFieldValue(jsonObj, JsonKey.e_accounts.name()) ?
										jsonObj.getString(JsonKey.e_accounts.name()) :
										""));
					objCustInfo.setAddresses(
							ItemCustsInfoAddr.convStringToList(
									AppUtility.hasFieldValue(jsonObj, JsonKey.addresses.name()) ?
										jsonObj.getString(JsonKey.addresses.name()) :
										""));
					objCustInfo.setCust_sales_name(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_sales_name.name()) ?
									jsonObj.getString(JsonKey.cust_sales_name.name()) :
									"");
					// This field checks only that the key exists and is not JSON null, without
					// AppUtility.hasFieldValue. So {"cust_taxid":null} yields "", and any other
					// present value is coerced to text by getString.
					objCustInfo.setCust_taxid(
							(jsonObj.has(JsonKey.cust_taxid.name()) && !jsonObj.isNull(JsonKey.cust_taxid.name())) ?
									jsonObj.getString(JsonKey.cust_taxid.name()) :
									"");
					objCustInfo.setCust_tel(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_tel.name()) ?
									jsonObj.getString(JsonKey.cust_tel.name()) :
									"");
					objCustInfo.setCust_fax(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_fax.name()) ?
									jsonObj.getString(JsonKey.cust_fax.name()) :
									"");
					objCustInfo.setCust_address(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_address.name()) ?
									jsonObj.getString(JsonKey.cust_address.name()) :
									"");
					objCustInfo.setCust_bill_address(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_bill_address.name()) ?
									jsonObj.getString(JsonKey.cust_bill_address.name()) :
									"");
					objCustInfo.setCust_phones(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_phones.name()) ?
									jsonObj.getString(JsonKey.cust_phones.name()) :
									"");
					objCustInfo.setCust_email(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_email.name()) ?
									jsonObj.getString(JsonKey.cust_email.name()) :
									"");
					objCustInfo.setCust_mobilephone(
							AppUtility.hasFieldValue(jsonObj, JsonKey.cust_mobilephone.name()) ?
									jsonObj.getString(JsonKey.cust_mobilephone.name()) :
									"");
				}
			}
		} catch (JSONException jsonErr) {
			// Only this tree reader logs its parse failure, at verbose level. The caller still
			// sees only null or a partial item.
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonErr.getMessage());
		}
		
		return objCustInfo;
	}
	
	/**
	 * Always returns a list, never null. It is empty for null or "" input, or when the text is not
	 * a JSON array. getJSONObject throws on a non-object element and ends parsing with the earlier
	 * items kept: "[{...},5,{...}]" yields a list of one.
	 */
	public static List<ItemCustsInfo> convStringToList(String strJSONCustList) {
		List<ItemCustsInfo> lstCustInfo = new ArrayList<ItemCustsInfo>();
		JSONArray jsonArray = null;
		JSONObject jsonObj = null;
		
		try {
			if (strJSONCustList != null) {
				if (!strJSONCustList.equalsIgnoreCase("")) {
					jsonArray = new JSONArray(strJSONCustList);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObj = jsonArray.getJSONObject(i);
						
						ItemCustsInfo objCustInfo = new ItemCustsInfo();

						objCustInfo.setCust_code(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_code.name()) ? 
										jsonObj.getString(JsonKey.cust_code.name()) :
										"");
						objCustInfo.setCust_name(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_name.name()) ?
										jsonObj.getString(JsonKey.cust_name.name()) :
										"");
						objCustInfo.setCust_type(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_type.name()) ?
										jsonObj.getString(JsonKey.cust_type.name()) :
										"");
						objCustInfo.setCust_memo(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_memo.name()) ?
										jsonObj.getString(JsonKey.cust_memo.name()) :
										"");
						objCustInfo.setId(
								AppUtility.hasFieldValue(jsonObj, JsonKey.id.name()) ?
										jsonObj.getString(JsonKey.id.name()) :
										"");
						objCustInfo.setName(
								AppUtility.hasFieldValue(jsonObj, JsonKey.name.name()) ?
										jsonObj.getString(JsonKey.name.name()) :
										"");
						objCustInfo.setContact(
								AppUtility.hasFieldValue(jsonObj, JsonKey.contact.name()) ?
										jsonObj.getString(JsonKey.contact.name()) :
										"");
						objCustInfo.setCust_type_ids(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_type_ids.name()) ?
										jsonObj.getString(JsonKey.cust_type_ids.name()) :
										"");
						objCustInfo.setGroup_id(
								AppUtility.hasFieldValue(jsonObj, JsonKey.group_id.name()) ?
										jsonObj.getString(JsonKey.group_id.name()) :
										"");
						objCustInfo.setGroup_name(
								AppUtility.hasFieldValue(jsonObj, JsonKey.group_name.name()) ?
										jsonObj.getString(JsonKey.group_name.name()) :
										"");
						objCustInfo.setPhones(
								ItemCustsInfoPhone.convStringToList(
										AppUtility.hasFieldValue(jsonObj, JsonKey.phones.name()) ? 
											jsonObj.getString(JsonKey.phones.name()) :
											""));
						objCustInfo.setE_accounts(
								ItemCustsInfoEAcct.convStringToList(
										AppUtility.hasFieldValue(jsonObj, JsonKey.e_accounts.name()) ?
											jsonObj.getString(JsonKey.e_accounts.name()) :
											""));
						objCustInfo.setAddresses(
								ItemCustsInfoAddr.convStringToList(
										AppUtility.hasFieldValue(jsonObj, JsonKey.addresses.name()) ?
											jsonObj.getString(JsonKey.addresses.name()) :
											""));
						objCustInfo.setCust_sales_name(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_sales_name.name()) ?
										jsonObj.getString(JsonKey.cust_sales_name.name()) :
										"");
						// Unlike convStringToItem, this path tests cust_taxid with
						// AppUtility.hasFieldValue like every other field. The two readers can
						// therefore disagree on this key for the same input.
						objCustInfo.setCust_taxid(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_taxid.name()) ?
										jsonObj.getString(JsonKey.cust_taxid.name()) :
										"");
						objCustInfo.setCust_tel(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_tel.name()) ?
										jsonObj.getString(JsonKey.cust_tel.name()) :
										"");
						objCustInfo.setCust_fax(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_fax.name()) ?
										jsonObj.getString(JsonKey.cust_fax.name()) :
										"");
						objCustInfo.setCust_address(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_address.name()) ?
										jsonObj.getString(JsonKey.cust_address.name()) :
										"");
						objCustInfo.setCust_bill_address(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_bill_address.name()) ?
										jsonObj.getString(JsonKey.cust_bill_address.name()) :
										"");
						objCustInfo.setCust_phones(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_phones.name()) ?
										jsonObj.getString(JsonKey.cust_phones.name()) :
										"");
						objCustInfo.setCust_email(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_email.name()) ?
										jsonObj.getString(JsonKey.cust_email.name()) :
										"");
						objCustInfo.setCust_mobilephone(
								AppUtility.hasFieldValue(jsonObj, JsonKey.cust_mobilephone.name()) ?
										jsonObj.getString(JsonKey.cust_mobilephone.name()) :
										"");
						
						lstCustInfo.add(objCustInfo);
					}
				}
			}
		} catch (JSONException jsonErr) {
		}
		
		return lstCustInfo;
	} 
	/**
	 * Maps a null read from JsonReader to the given default. The streaming reader uses it so that
	 * JSON null becomes "" instead of storing null.
	 */
	private static String getStringData(String strData, String strDefaultData) {
		return (strData == null) ? strDefaultData : strData;
	}
	
	/**
	 * Reads the next string value, consuming a JSON null and returning null for it.
	 */
	private static String nextStringOrNull(JsonReader jsonObj) throws IOException {
		// Peeking first keeps a JSON null from reaching nextString, which throws on a null token.
		// The null is consumed, so the reader moves on to the next name.
		if (jsonObj.peek() == JsonToken.NULL) {
			jsonObj.nextNull();
			return null;
		}
		return jsonObj.nextString();
	}
	
	/**
	 * Collects a JSON array of strings into a JSONArray. With isCheckSize true, an empty array
	 * gives null: [] returns null with true, and an empty JSONArray with false. Elements must be
	 * string or number tokens, because nextString throws on null, objects and nested arrays.
	 */
	private static JSONArray getStringJSONArray(JsonReader jsonObj, boolean isCheckSize) throws IOException {
		JSONArray jsonObjStrArray = new JSONArray();
		jsonObj.beginArray();
		while (jsonObj.hasNext())
			jsonObjStrArray.put(jsonObj.nextString());
		jsonObj.endArray();
		if (isCheckSize && jsonObjStrArray.length() <= 0)
			jsonObjStrArray = null;
		return jsonObjStrArray;
	}
	
	/**
	 * Consumes exactly one JSON object, braces included, leaving the reader just after it, so
	 * callers can keep reading siblings. An empty object {} returns null rather than an empty
	 * item. Keys absent from the object keep the "" defaults, and the lists stay null.
	 */
	public static ItemCustsInfo readItemCustsInfoItem(JsonReader jsonObj) throws IOException {
		ItemCustsInfo objCustInfo = null;
		String strName;
		
		jsonObj.beginObject();
		// The item is created only if the object has at least one member. This is why {} yields
		// null.
		objCustInfo = (jsonObj.hasNext()) ? new ItemCustsInfo() : null;
		
		while (jsonObj.hasNext()) {
			strName = jsonObj.nextName();
			
			// Dispatches on each name to fill the matching field. Nested arrays are handed to the
			// nested classes' JsonReader converters, which must consume the whole array value.
			// Unknown names go to skipValue, so the reader stays aligned on the next name.
			if (strName.equals(ItemCustsInfo.JsonKey.cust_code.name()))
				objCustInfo.setCust_code(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_name.name()))
				objCustInfo.setCust_name(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_type.name()))
				objCustInfo.setCust_type(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_memo.name()))
				objCustInfo.setCust_memo(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.id.name()))
				objCustInfo.setId(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.name.name()))
				objCustInfo.setName(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.contact.name()))
				objCustInfo.setContact(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_type_ids.name()))
				objCustInfo.setCust_type_ids(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.group_id.name()))
				objCustInfo.setGroup_id(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.group_name.name()))
				objCustInfo.setGroup_name(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.phones.name()))
				objCustInfo.setPhones(ItemCustsInfoPhone.convStringToList(jsonObj));
			else if (strName.equals(ItemCustsInfo.JsonKey.e_accounts.name()))
				objCustInfo.setE_accounts(ItemCustsInfoEAcct.convStringToList(jsonObj));
			else if (strName.equals(ItemCustsInfo.JsonKey.addresses.name()))
				objCustInfo.setAddresses(ItemCustsInfoAddr.convStringToList(jsonObj));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_sales_name.name()))
				objCustInfo.setCust_sales_name(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_taxid.name()))
				objCustInfo.setCust_taxid(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_tel.name()))
				objCustInfo.setCust_tel(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_fax.name()))
				objCustInfo.setCust_fax(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_address.name()))
				objCustInfo.setCust_address(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_bill_address.name()))
				objCustInfo.setCust_bill_address(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_phones.name()))
				objCustInfo.setCust_phones(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_email.name()))
				objCustInfo.setCust_email(getStringData(nextStringOrNull(jsonObj), ""));
			else if (strName.equals(ItemCustsInfo.JsonKey.cust_mobilephone.name()))
				objCustInfo.setCust_mobilephone(getStringData(nextStringOrNull(jsonObj), ""));
			else
				jsonObj.skipValue();
		}
		
		// Must follow the loop to consume the closing brace. Without it, the next read in
		// convStringToList would land on the wrong token and throw.
		jsonObj.endObject();
		
		return objCustInfo;
	}

	/**
	 * Expects the reader to sit at the start of an array whose elements are all objects. Elements
	 * that are {} add null entries, so the list size always equals the array length. IOException
	 * and IllegalStateException from malformed input propagate to the caller.
	 */
	public static List<ItemCustsInfo> convStringToList(JsonReader jsonObjList) throws IOException {
		List<ItemCustsInfo> lstCustInfo = new ArrayList<ItemCustsInfo>();
		
		jsonObjList.beginArray();
		
		while (jsonObjList.hasNext()) {
			ItemCustsInfo objCustInfo = readItemCustsInfoItem(jsonObjList);
			
			lstCustInfo.add(objCustInfo);
		}

		jsonObjList.endArray();
		
		return lstCustInfo;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//		properties																				 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public List<ItemCustsInfoAddr> getAddresses() {
		// Returns the stored list itself, so changes a caller makes to it change this record. It
		// is null until set or read.
		return lstAddresses;
	}

	public String getContact() {
		return strContact;
	}

	public String getCust_address() {
		return strCust_address;
	}

	public String getCust_bill_address() {
		return strCust_bill_address;
	}

	public String getCust_code() {
		return strCust_code;
	}

	public String getCust_email() {
		return strCust_email;
	}

	public String getCust_fax() {
		return strCust_fax;
	}

	public String getCust_memo() {
		return strCust_memo;
	}

	public String getCust_mobilephone() {
		return strCust_mobilephone;
	}

	public String getCust_name() {
		return strCust_name;
	}

	public String getCust_phones() {
		return strCust_phones;
	}

	public String getCust_sales_name() {
		return strCust_sales_name;
	}

	public String getCust_taxid() {
		return strCust_taxid;
	}

	public String getCust_tel() {
		return strCust_tel;
	}

	public String getCust_type() {
		return strCust_type;
	}

	public String getCust_type_ids() {
		return strCust_type_ids;
	}

	public List<ItemCustsInfoEAcct> getE_accounts() {
		return lstE_accounts;
	}

	public String getGroup_id() {
		return strGroup_id;
	}

	public String getGroup_name() {
		return strGroup_name;
	}

	public String getId() {
		return strId;
	}

	public String getName() {
		return strName;
	}

	public List<ItemCustsInfoPhone> getPhones() {
		return lstPhones;
	}

	/**
	 * Stores the caller's reference as is, so later changes to that list show up here and in any
	 * later serialization.
	 */
	public void setAddresses(List<ItemCustsInfoAddr> lstAddresses) {
		this.lstAddresses = lstAddresses;
	}

	public void setContact(String strContact) {
		this.strContact = strContact;
	}

	public void setCust_address(String strCust_address) {
		this.strCust_address = strCust_address;
	}

	public void setCust_bill_address(String strCust_bill_address) {
		this.strCust_bill_address = strCust_bill_address;
	}

	/**
	 * Changing the code does not re-key a map built earlier by convListToHashMap.
	 */
	public void setCust_code(String strCust_code) {
		this.strCust_code = strCust_code;
	}

	public void setCust_email(String strCust_email) {
		this.strCust_email = strCust_email;
	}

	public void setCust_fax(String strCust_fax) {
		this.strCust_fax = strCust_fax;
	}

	public void setCust_memo(String strCust_memo) {
		this.strCust_memo = strCust_memo;
	}

	public void setCust_mobilephone(String strCust_mobilephone) {
		this.strCust_mobilephone = strCust_mobilephone;
	}

	public void setCust_name(String strCust_name) {
		this.strCust_name = strCust_name;
	}

	public void setCust_phones(String strCust_phones) {
		this.strCust_phones = strCust_phones;
	}

	public void setCust_sales_name(String strCust_sales_name) {
		this.strCust_sales_name = strCust_sales_name;
	}

	/**
	 * Both tree readers pass "" here when the key is absent. The streaming reader calls this only
	 * when the key is present, and otherwise leaves the "" default.
	 */
	public void setCust_taxid(String strCust_taxid) {
		this.strCust_taxid = strCust_taxid;
	}

	public void setCust_tel(String strCust_tel) {
		this.strCust_tel = strCust_tel;
	}

	public void setCust_type(String strCust_type) {
		this.strCust_type = strCust_type;
	}

	public void setCust_type_ids(String strCust_type_ids) {
		this.strCust_type_ids = strCust_type_ids;
	}

	public void setE_accounts(List<ItemCustsInfoEAcct> lstE_accounts) {
		this.lstE_accounts = lstE_accounts;
	}

	public void setGroup_id(String strGroup_id) {
		this.strGroup_id = strGroup_id;
	}

	public void setGroup_name(String strGroup_name) {
		this.strGroup_name = strGroup_name;
	}

	public void setId(String strId) {
		this.strId = strId;
	}

	public void setName(String strName) {
		this.strName = strName;
	}

	/**
	 * Accepts null. The writers then pass null to ItemCustsInfoPhone.convListToJSONArray, whose
	 * handling of null decides what is written for phones.
	 */
	public void setPhones(List<ItemCustsInfoPhone> lstPhones) {
		this.lstPhones = lstPhones;
	}

}
