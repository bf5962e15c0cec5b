/*
 * Models one contact and converts it to and from org.json structures. A contact has a code, a
 * name, a mobile number, an enabled flag, phone and account lists, extension data and an
 * error-icon flag. JsonKey gives each field its JSON key and display metadata: a label resource,
 * an item type, required and hidden flags, a maximum length and a system flag. Reading goes from
 * convStringToList or the public convStringToItem into the private JSONObject parser, which fills
 * defaults for absent fields. Writing goes through the three-argument convItemToJSONObject, whose
 * two flags decide what is emitted beyond the six core fields.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ItemCusthistContact implements Serializable { // 聯絡人檔
	private static final long serialVersionUID = 1L; // Serial Version UID

	// region ＜Instance Variables＞
	private static final String TAG = ItemCusthistContact.class.getSimpleName(); // TAG

	/**
	 * Used both as the initial value of is901Error and as the parser's fallback when is_901_error
	 * is missing, so new and parsed contacts start alike.
	 */
	private static final String DEF_is_app_show_err_icon = "N"; // [預設值] 系統欄位: 是否由App顯示錯誤圖示 (Y-是, N-否)

	private List<ItemCusthistEAccount> lst_e_accounts; // 聯絡人-帳號檔
	/**
	 * Starts as "0", the same value the parser substitutes when contact_code is missing.
	 */
	private String s_contact_code = "0"; // 聯絡人-社內編號
	private String s_name; // 聯絡人-姓名
	private String s_mobile_phone; // 聯絡人-行動電話
	/**
	 * Starts as "Y", matching the parser's fallback when enabled is missing.
	 */
	private String s_enabled = "Y"; // 聯絡人-是否啟用 (Y-是, N-否)
	private List<ItemCusthistPhone> lst_phones; // 聯絡人-電話檔
	/**
	 * Extension entries, looked up by getItemId in convItemToMap and in the send path of
	 * convItemToJSONObject; there, an entry with the same id as an earlier one replaces it.
	 */
	private List<ItemExtDatum> lstExtData;

	private String is901Error = DEF_is_app_show_err_icon; // 系統欄位: 是否由App顯示錯誤圖示 (Y-是, N-否)
	// endregion

	// region ＜Inner Classes＞
	public enum JsonKey { // <JSON> Key
		/**
		 * Arguments in order: JSON key, label string resource, item type, is_require, is_hide,
		 * max_length and isSystem. contact_code, ext_data and is_901_error are marked hidden, and
		 * only the last two have isSystem false.
		 */
		contact_code ("contact_code", R.string.cust_contact_field_contact_code, ItemDynamicItems.ItemType.SingleText, "Y", "Y", "", true), // 聯絡人-社內編號
		name ("name", R.string.cust_contact_field_contact_name, ItemDynamicItems.ItemType.SingleText, "Y", "N", "100", true), // 聯絡人-姓名
		mobile_phone ("mobile_phone", R.string.cust_personal_field_mobile_phone, ItemDynamicItems.ItemType.asd_field_mobile_phone, "N", "N", "100", true), // 聯絡人-行動電話
		enabled ("enabled", R.string.cust_personal_field_enabled, ItemDynamicItems.ItemType.RadioBox, "Y", "N", "", true), // 聯絡人-是否啟用
		phones ("phones", R.string.cust_personal_field_phones, ItemDynamicItems.ItemType.asd_field_m, "N", "N", "", true), // 聯絡人-電話檔
		e_accounts ("e_accounts", R.string.cust_personal_field_e_accounts, ItemDynamicItems.ItemType.asd_field_m, "N", "N", "", true), // 聯絡人-帳號檔
		/**
		 * Its field code equals the constant name. That matters because the converters read and
		 * write this key through name() rather than getField_code().
		 */
		ext_data ("ext_data", R.string.type_media_other, ItemDynamicItems.ItemType.asd_field_extend, "N", "Y", "", false), // 擴充欄位
		is_901_error ("is_901_error", R.string.err_msg_param_error, ItemDynamicItems.ItemType.asd_is_901_error, "N", "Y", "", false); // 系統欄位: 是否由App顯示錯誤圖示 (Y-是, N-否)

		// region Private Members
		private final String field_code;
		private final int field_name_id;
		private final ItemDynamicItems.ItemType field_item_type;
		private final String is_require;
		private final String is_hide;
		private final String max_length;
		private final boolean isSystem;
		// endregion

		// region Enum Constructor
		JsonKey (String _field_code, int _field_name_id, ItemDynamicItems.ItemType _field_item_type, String _is_require, String _is_hide, String _max_length, boolean _isSystem) {
			this.field_code = _field_code;
			this.field_name_id = _field_name_id;
			this.field_item_type = _field_item_type;
			this.is_require = _is_require;
			this.is_hide = _is_hide;
			this.max_length = _max_length;
			this.isSystem = _isSystem;
		}
		// endregion

		// region Getter/Setter
		public String getField_code () {
			return this.field_code;
		}

		public int getField_name_id () {
			return this.field_name_id;
		}

		/**
		 * Returns the field's item type, not a name.
		 */
		public ItemDynamicItems.ItemType getField_name_type () {
			return this.field_item_type;
		}

		public boolean getIsSystem () {
			return this.isSystem;
		}

		public String getIs_hide () {
			return this.is_hide;
		}

		public String getIs_require () {
			return this.is_require;
		}

		/**
		 * Kept as text rather than a number; several constants leave it as an empty string.
		 */
		public String getMax_length () {
			return this.max_length;
		}
		// endregion
	}
	// endregion

	// region ＜Methods＞

	// region Getter/Setter
	public String get901Error () {
		return this.is901Error;
	}

	public String getContact_code () {
		return this.s_contact_code;
	}

	public List<ItemCusthistEAccount> getE_accounts () {
		return this.lst_e_accounts;
	}

	public String getEnabled () {
		return this.s_enabled;
	}

	public List<ItemExtDatum> getLstExtData () {
		return this.lstExtData;
	}

	public String getMobile_phone () {
		return this.s_mobile_phone;
	}

	public String getName () {
		return this.s_name;
	}

	public List<ItemCusthistPhone> getPhones () {
		return this.lst_phones;
	}

	public void set901Error (String _is901Error) {
		this.is901Error = _is901Error;
	}

	public void setContact_code (String _contact_code) {
		this.s_contact_code = _contact_code;
	}

	public void setE_accounts (List<ItemCusthistEAccount> _e_accounts) {
		this.lst_e_accounts = _e_accounts;
	}

	public void setEnabled (String _enabled) {
		this.s_enabled = _enabled;
	}

	public void setLstExtData (List<ItemExtDatum> _lstExtData) {
		this.lstExtData = _lstExtData;
	}

	public void setMobile_phone (String _mobile_phone) {
		this.s_mobile_phone = _mobile_phone;
	}

	public void setName (String _name) {
		this.s_name = _name;
	}

	public void setPhones (List<ItemCusthistPhone> _phones) {
		this.lst_phones = _phones;
	}
	// endregion

	// region ＜JSON Methods＞
	public static JSONObject convItemToJSONObject (ItemCusthistContact _item) {
		return convItemToJSONObject(_item, false, false);
	}

	/**
	 * Indexes extension data by item id. A null or empty list yields an empty map, a repeated id
	 * keeps the last entry, and _item itself must not be null.
	 */
	public static Map<String, ItemExtDatum> convItemToMap (ItemCusthistContact _item) {
		Map<String, ItemExtDatum> mapExtData = new HashMap<>();
		if (_item.getLstExtData() != null && _item.getLstExtData().size() > 0) {
			for (ItemExtDatum item : _item.getLstExtData()) {
				mapExtData.put(item.getItemId(), item);
			}
		}
		return mapExtData;
	}

	public static String convItemToString (ItemCusthistContact _item) {
		return convItemToString(_item, false, false);
	}

	/**
	 * Unlike convListToJSONArray, writes only the six core fields and never ext_data or
	 * is_901_error. A null list gives [], and each element must be non-null.
	 */
	public static JSONArray convListToFixedJSONArray (List<ItemCusthistContact> _lstItem) {
		JSONArray jsonArray = new JSONArray();
		if (_lstItem != null) {
			for (int i = 0; i < _lstItem.size(); i++) {
				ItemCusthistContact item = _lstItem.get(i);
				JSONObject json = new JSONObject();

				// If a put throws, the object built so far is still appended below, so the contact
				// appears with fewer keys rather than being dropped.
				try {
					json.put(JsonKey.contact_code.getField_code(), item.getContact_code()); // 聯絡人-社內編號
					json.put(JsonKey.name.getField_code(), item.getName()); // 聯絡人-姓名
					json.put(JsonKey.enabled.getField_code(), item.getEnabled()); // 聯絡人-是否啟用
					json.put(JsonKey.mobile_phone.getField_code(), item.getMobile_phone()); // 聯絡人-行動電話
					json.put(JsonKey.phones.getField_code(), ItemCusthistPhone.convListToJSONArray(item.getPhones())); // 聯絡人-電話檔
					json.put(JsonKey.e_accounts.getField_code(), ItemCusthistEAccount.convListToJSONArray(item.getE_accounts())); // 聯絡人-帳號檔
				} catch (JSONException ex) {
					// Nothing to do
				}

				jsonArray.put(json);
			}
		}
		return jsonArray;
	}

	/**
	 * Both flags are false, so each element includes extension data and the error flag.
	 */
	public static JSONArray convListToJSONArray (List<ItemCusthistContact> _lstItem) {
		return convListToJSONArray(_lstItem, false, false);
	}

	public static String convListToString (List<ItemCusthistContact> _lstItem) {
		return convListToString(_lstItem, false, false);
	}

	/**
	 * Returns null only for a null input. Otherwise absent fields take defaults: contact_code "0",
	 * name "", enabled "Y", mobile_phone "" and is_901_error "N". Phones and accounts are read as
	 * raw strings and parsed again by their own classes, with "" when absent. A JSONException is
	 * logged, and the partly filled contact is still returned.
	 */
	private static ItemCusthistContact convStringToItem (JSONObject json) {
		ItemCusthistContact item = null;
		if (json != null) {
			try {
				item = new ItemCusthistContact();

				JsonKey contactCodeKey = JsonKey.contact_code; // 聯絡人-社內編號
				item.setContact_code(AppUtility.hasFieldValue(json, contactCodeKey.getField_code()) ? json.getString(contactCodeKey.getField_code()) : "0");
				JsonKey nameKey = JsonKey.name; // 聯絡人-姓名
				item.setName(AppUtility.hasFieldValue(json, nameKey.getField_code()) ? json.getString(nameKey.getField_code()) : "");
				JsonKey enabledKey = JsonKey.enabled; // 聯絡人-是否啟用
				item.setEnabled(AppUtility.hasFieldValue(json, enabledKey.getField_code()) ? json.getString(enabledKey.getField_code()) : "Y");
				JsonKey mobilePhoneKey = JsonKey.mobile_phone; // 聯絡人-行動電話
				item.setMobile_phone(AppUtility.hasFieldValue(json, mobilePhoneKey.getField_code()) ? json.getString(mobilePhoneKey.getField_code()) : "");
				JsonKey phonesKey = JsonKey.phones; // 聯絡人-電話檔
				item.setPhones(ItemCusthistPhone.convStringToList(AppUtility.hasFieldValue(json, phonesKey.getField_code()) ? json.getString(phonesKey.getField_code()) : ""));
				JsonKey eAccountsKey = JsonKey.e_accounts; // 聯絡人-帳號檔
				item.setE_accounts(ItemCusthistEAccount.convStringToList(AppUtility.hasFieldValue(json, eAccountsKey.getField_code()) ? json.getString(eAccountsKey.getField_code()) : ""));

				JsonKey extDataKey = JsonKey.ext_data; // 擴充欄位
				// ext_data is tested with has and isNull directly instead of
				// AppUtility.hasFieldValue, keyed by name().
				item.setLstExtData(ItemExtDatum.convStringToList(json.has(extDataKey.name()) && !json.isNull(extDataKey.name()) ? json.getString(extDataKey.name()) : ""));

				JsonKey idKey = JsonKey.is_901_error; // 系統欄位: 是否由App顯示錯誤圖示 (Y-是, N-否)
				item.set901Error(AppUtility.hasFieldValue(json, idKey.getField_code()) ? json.getString(idKey.getField_code()) : DEF_is_app_show_err_icon);
			} catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}

		return item;
	}

	/**
	 * Empty or unparsable input gives an empty list, never null. If an element is not an object,
	 * getJSONObject throws and the loop stops; contacts parsed before it are kept.
	 */
	public static List<ItemCusthistContact> convStringToList (String strJson) {
		List<ItemCusthistContact> lstItem = new ArrayList<>();

		if (!AppUtility.isEmptyString(strJson)) {
			try {
				JSONArray jsonArray = new JSONArray(strJson);

				for (int i = 0; i < jsonArray.length(); i++) {
					ItemCusthistContact item = convStringToItem(jsonArray.getJSONObject(i));
					lstItem.add(item);
				}
			} catch (JSONException ex) {
				// Nothing to do
			}
		}

		return lstItem;
	}

	/**
	 * With _isForSend false, full extension data and is_901_error follow the core fields. With
	 * _isForSend true and _isAsSystem false, only the six core fields are written. With both true,
	 * ext_data is sent minus entries whose id equals a core field code: ids "name" and "color"
	 * send only "color". A null item gives an empty object.
	 */
	public static JSONObject convItemToJSONObject (ItemCusthistContact _item, boolean _isForSend, boolean _isAsSystem) {
		JSONObject jsonItem = new JSONObject();

		if (_item != null) {
			try {
				// put with a null value removes the key instead of writing null. An unset name or
				// mobile_phone is therefore absent from the output and parses back as "".
				jsonItem.put(JsonKey.contact_code.getField_code(), _item.getContact_code()); // 聯絡人-社內編號
				jsonItem.put(JsonKey.name.getField_code(), _item.getName()); // 聯絡人-姓名
				jsonItem.put(JsonKey.enabled.getField_code(), _item.getEnabled()); // 聯絡人-是否啟用
				jsonItem.put(JsonKey.mobile_phone.getField_code(), _item.getMobile_phone()); // 聯絡人-行動電話
				jsonItem.put(JsonKey.phones.getField_code(), ItemCusthistPhone.convListToJSONArray(_item.getPhones())); // 聯絡人-電話檔
				jsonItem.put(JsonKey.e_accounts.getField_code(), ItemCusthistEAccount.convListToJSONArray(_item.getE_accounts())); // 聯絡人-帳號檔

				if (_isForSend) { // 是否作為傳送使用
					if (_isAsSystem) { // 是否與系統并行
						// A null or empty list goes straight to the send converter, so ext_data is
						// still written in this case.
						if (_item.getLstExtData() == null || _item.getLstExtData().size() <= 0) { // 若無數據,則新增Key至擴充欄位
							jsonItem.put(JsonKey.ext_data.name(), ItemExtDatumSend.convListToJSONArraySend(_item.getLstExtData()));
						} else { // 修改Key
							// HashMap keeps no insertion order, so entries may be sent in a
							// different order from getLstExtData.
							Map<String, ItemExtDatum> mapExtData = new HashMap<>();
							for (ItemExtDatum item : _item.getLstExtData()) {
								mapExtData.put(item.getItemId(), item);
							}

							// region 與系統并行
							JsonKey keyContactCode = JsonKey.contact_code; // 聯絡人-社內編號
							// These six checks drop extension entries that share a key with a core
							// field already written above.
							if (mapExtData.containsKey(keyContactCode.getField_code())) {
								mapExtData.remove(keyContactCode.getField_code());
							}

							JsonKey keyName = JsonKey.name; // 聯絡人-姓名
							if (mapExtData.containsKey(keyName.getField_code())) {
								mapExtData.remove(keyName.getField_code());
							}

							JsonKey keyEnabled = JsonKey.enabled; // 聯絡人-是否啟用
							if (mapExtData.containsKey(keyEnabled.getField_code())) {
								mapExtData.remove(keyEnabled.getField_code());
							}

							JsonKey keyMobilePhone = JsonKey.mobile_phone; // 聯絡人-行動電話
							if (mapExtData.containsKey(keyMobilePhone.getField_code())) {
								mapExtData.remove(keyMobilePhone.getField_code());
							}

							JsonKey keyPhones = JsonKey.phones; // 聯絡人-電話檔
							if (mapExtData.containsKey(keyPhones.getField_code())) {
								mapExtData.remove(keyPhones.getField_code());
							}

							JsonKey keyEAccounts = JsonKey.e_accounts; // 聯絡人-帳號檔
							if (mapExtData.containsKey(keyEAccounts.getField_code())) {
								mapExtData.remove(keyEAccounts.getField_code());
							}
							// endregion

							jsonItem.put(JsonKey.ext_data.name(), ItemExtDatumSend.convListToJSONArraySend(new ArrayList<>(mapExtData.values())));
						}
					}
				} else { // 非作為傳送使用
					// Keeps every extension entry, including any that share a core field's id, and
					// adds the error flag, which the send paths never write.
					jsonItem.put(JsonKey.ext_data.name(), ItemExtDatum.convListToJSONArray(_item.getLstExtData()));
					jsonItem.put(JsonKey.is_901_error.getField_code(), _item.get901Error()); // 系統欄位: 是否由App顯示錯誤圖示 (Y-是, N-否)
				}
			} catch (JSONException ex) {
				// Nothing to do
			}
		}

		return jsonItem;
	}

	/**
	 * A null item gives "{}".
	 */
	public static String convItemToString (ItemCusthistContact _item, boolean _isForSend, boolean _isAsSystem) {
		JSONObject jsonItem = convItemToJSONObject(_item, _isForSend, _isAsSystem);
		return jsonItem.toString();
	}

	/**
	 * A null list gives []; a null element becomes {}, since convItemToJSONObject returns an empty
	 * object for null.
	 */
	public static JSONArray convListToJSONArray (List<ItemCusthistContact> _lstItem, boolean _isForSend, boolean _isAsSystem) {
		JSONArray jsonArray = new JSONArray();
		if (_lstItem != null) {
			for (int i = 0; i < _lstItem.size(); i++) {
				JSONObject json = convItemToJSONObject(_lstItem.get(i), _isForSend, _isAsSystem);

				jsonArray.put(json);
			}
		}

		return jsonArray;
	}

	public static String convListToString (List<ItemCusthistContact> _lstItem, boolean _isForSend, boolean _isAsSystem) {
		JSONArray jsonArray = convListToJSONArray(_lstItem, _isForSend, _isAsSystem);
		return jsonArray.toString();
	}

	/**
	 * Returns null for an empty string or for text that is not a JSON object, and logs the parse
	 * error at verbose level.
	 */
	public static ItemCusthistContact convStringToItem (String strJson) {
		ItemCusthistContact item = null;

		if (!AppUtility.isEmptyString(strJson)) {
			try {
				JSONObject jsonDetail = new JSONObject(strJson);

				item = convStringToItem(jsonDetail);
			} catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}

		return item;
	}
	// endregion
	// endregion
}
