/*
 * Holds one item's value, keyed by item and field id, together with a row number, a source index
 * and app display fields, and converts it to and from org.json text. convItemToJSONObject and
 * convListToJSONArray write; convStringToItem(String) and convStringToList parse into the private
 * convStringToItem(JSONObject), which sets each field or its default. There are no nested lists,
 * so neither direction recurses. Failures come back as null, a partly filled value or a short list
 * instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item_dynaobj;

import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynaObjValue implements Serializable {

	private static final long		serialVersionUID				= 1L;
	private static final String		TAG								= "ItemDynaObjValue";
	
	/**
	 * Text fields start as "" rather than null, so a fresh instance writes every text key; only
	 * setting one to null later drops it from the output.
	 */
	private String					s_item_id						= "";
	private String					s_item_field_id					= "";
	private ItemType				item_type;
	private String					s_item_value					= "";

	/**
	 * Both ints start at 0, which is also the reader's fallback, so a missing key and a stored 0
	 * read back the same.
	 */
	private int						int_row_sn						= 0;			// for List Detail UI, make ITEM List  
	private int						int_app_source_idx				= 0;			// for Phone App to select POJO from List   
	private String					s_app_show_value				= "";
	private String					s_app_phone_contry				= "";
	/**
	 * Starts false through DEF_is_app_show_err_icon, matching the reader's fallback for a missing
	 * key.
	 */
	private boolean					is_app_show_err_icon			= DEF_is_app_show_err_icon;
		private static final boolean	DEF_is_app_show_err_icon		= false;
		
	/**
	 * Each constant's name() is the JSON key; row_sn and app_source_idx carry int_row_sn and
	 * int_app_source_idx.
	 */
	public enum JsonKey {
		item_type, item_id, item_field_id, 
		item_value,
		row_sn, app_source_idx
		,app_show_value
		,app_phone_contry
		,is_app_show_err_icon
	}
	
	// Constructor
	public ItemDynaObjValue() {}
	
	// Class method conversion table to JSON data
	public static JSONObject convItemToJSONObject(ItemDynaObjValue item_ ) {

		// A null value yields an empty object. A JSONException ends writing silently, keeping only
		// the keys already put.
		JSONObject json = new JSONObject();

		if ( item_ != null ) {

			try {
				// The type key is left out when item_type is null. A new instance has no type
				// until it is set.
				if ( item_.getItem_type() != null ) {
					json.put ( JsonKey.item_type.name() , item_.getItem_type().getCode() ) ;
				}
				json.put ( JsonKey.item_id.name() , item_.getItem_id() ) ;

				json.put ( JsonKey.item_field_id.name() , item_.getItem_field_id() ) ;

				json.put ( JsonKey.item_value.name() , item_.getItem_value() ) ;
				json.put ( JsonKey.row_sn.name() , item_.getRow_sn() ) ;
				
				json.put ( JsonKey.app_source_idx.name() , item_.getApp_source_idx() ) ;
				json.put ( JsonKey.app_show_value.name() , item_.getApp_show_value() ) ;
				json.put ( JsonKey.app_phone_contry.name() , item_.getApp_phone_contry() ) ;
				json.put ( JsonKey.is_app_show_err_icon.name() , item_.getIs_app_show_err_icon() ) ;

			} catch (JSONException e) {}

		}

		return json;
	}

	public static String convItemToString ( ItemDynaObjValue item_ ) {

		JSONObject json = convItemToJSONObject ( item_ );

		return json.toString();

	}

	/**
	 * A null list gives an empty array, and each null element becomes an empty object.
	 */
	public static JSONArray convListToJSONArray(List<ItemDynaObjValue> list_) {

		JSONArray json_array = new JSONArray();
		JSONObject json_object = null;

		if ( list_ != null ) {
			for ( ItemDynaObjValue iteminfo_ : list_ ) {
				json_object = convItemToJSONObject ( iteminfo_ );
				json_array.put(json_object);
			}
		}

		return json_array;

	}

	public static String convListToString ( List<ItemDynaObjValue> list_ ) {

		JSONArray json_array = convListToJSONArray(list_);
		return json_array.toString();
	}


	/**
	 * Returns null both for text that isEmptyString rejects and for text that does not parse as a
	 * JSON object; the latter is traced at verbose level.
	 */
	public static ItemDynaObjValue convStringToItem( String obj_ ) {

		ItemDynaObjValue item_ = null;

		if ( !AppUtility.isEmptyString( obj_ )) {

			try {
				JSONObject json_ = new JSONObject( obj_ );
				item_ = convStringToItem(json_);

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
			}

		}

		return item_;
	}

	/**
	 * Missing keys fall back to "" for text, 0 for the ints and false for the icon flag. Fields
	 * are set in key order, so if row_sn holds "abc" the result keeps its type, ids and value,
	 * while row_sn and later fields stay at constructor defaults.
	 */
	private static ItemDynaObjValue convStringToItem( JSONObject json_object_ ) {

		ItemDynaObjValue item_ = null;

		if ( json_object_ != null ) {

			try {

				item_ = new ItemDynaObjValue();

				item_.setItem_type(AppUtility.hasFieldValue(json_object_, JsonKey.item_type.name()) ? json_object_.getString(JsonKey.item_type.name()) : "");
				item_.setItem_id(AppUtility.hasFieldValue(json_object_, JsonKey.item_id.name()) ? json_object_.getString(JsonKey.item_id.name()) : "");
				item_.setItem_field_id(AppUtility.hasFieldValue(json_object_, JsonKey.item_field_id.name()) ? json_object_.getString(JsonKey.item_field_id.name()) : "");
				item_.setItem_value(AppUtility.hasFieldValue(json_object_, JsonKey.item_value.name()) ? json_object_.getString(JsonKey.item_value.name()) : "");
				item_.setRow_sn(AppUtility.hasFieldValue(json_object_, JsonKey.row_sn.name()) ? json_object_.getInt(JsonKey.row_sn.name()) : 0);
				item_.setApp_source_idx(AppUtility.hasFieldValue(json_object_, JsonKey.app_source_idx.name()) ? json_object_.getInt(JsonKey.app_source_idx.name()) : 0);
				item_.setApp_show_value(AppUtility.hasFieldValue(json_object_, JsonKey.app_show_value.name()) ? json_object_.getString(JsonKey.app_show_value.name()) : "");
				item_.setApp_phone_contry(AppUtility.hasFieldValue(json_object_, JsonKey.app_phone_contry.name()) ? json_object_.getString(JsonKey.app_phone_contry.name()) : "");
				// getBoolean accepts a JSON boolean or the strings "true"/"false" in any case;
				// anything else throws and is caught below.
				item_.setIs_app_show_err_icon(AppUtility.hasFieldValue(json_object_, JsonKey.is_app_show_err_icon.name()) ? json_object_.getBoolean(JsonKey.is_app_show_err_icon.name()) : false);

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
			}

		}

		return item_;
	}

	/**
	 * A non-object element, or text that is not an array, ends parsing silently; the result keeps
	 * the elements read so far and is never null.
	 */
	public static List<ItemDynaObjValue> convStringToList(String list_) {

		List<ItemDynaObjValue> list_2 = new ArrayList<ItemDynaObjValue>();

		if ( !AppUtility.isEmptyString ( list_ ) ) {

			try {

				JSONArray json_array = new JSONArray (list_);
				JSONObject json_object = null;
				ItemDynaObjValue itemInfo = null;
				int i = 0;
				for ( i = 0; i < json_array.length(); i++ ) {
					json_object = json_array.getJSONObject(i);
					itemInfo = ItemDynaObjValue.convStringToItem(json_object);
					list_2.add(itemInfo);
				}

			} catch (JSONException e) {
				
			}

		}

		return list_2;
	}
	
	// Instance method getter/setter
	public String getApp_phone_contry() {
		return s_app_phone_contry;
	}
	public String getApp_show_value() {
		return s_app_show_value;
	}
	public int getApp_source_idx() {
		return int_app_source_idx;
	}
	public boolean getIs_app_show_err_icon() {
		return is_app_show_err_icon;
	}
	public String getItem_field_id() {
		return s_item_field_id;
	}
	public String getItem_id() {
		return s_item_id;
	}
	public ItemType getItem_type() {
		return item_type;
	}
	public String getItem_value() {
		return s_item_value;
	}
	public int getRow_sn() {
		return int_row_sn;
	}
	public void setApp_phone_contry(String app_phone_contry) {
		this.s_app_phone_contry = app_phone_contry;
	}
	public void setApp_show_value(String app_show_value) {
		this.s_app_show_value = app_show_value;
	}
	public void setApp_source_idx(int app_source_idx) {
		this.int_app_source_idx = app_source_idx;
	}
	public void setIs_app_show_err_icon(boolean is_app_show_err_icon) {
		this.is_app_show_err_icon = is_app_show_err_icon;
	}
	public void setItem_field_id(String item_field_id) {
		this.s_item_field_id = item_field_id;
	}
	public void setItem_id(String item_id) {
		this.s_item_id = item_id;
	}
	public void setItem_type(ItemType item_type) {
		this.item_type = item_type;
	}
	public void setItem_value(String item_value) {
		this.s_item_value = item_value;
	}
	public void setRow_sn(int row_sn) {
		this.int_row_sn = row_sn;
	}
	/**
	 * Resolves the code through ItemType.getItemType; for a missing key the reader passes "", and
	 * whatever that resolves to becomes the type.
	 */
	public void setItem_type(String code ) {
		ItemType item_type = ItemType.getItemType(code) ;
		
		this.item_type = item_type;
	}
	
}
