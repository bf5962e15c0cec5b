/*
 * Describes one dynamic item (ids, type, name, value, flag strings, location, option ids, order
 * number, attributes, options, select entries and child items) and converts it to and from
 * org.json text. Writing runs through convItemToJSONObject, which recurses into the children via
 * convListToJSONArray. Reading parses the text once and hands it to the private
 * convStringToItem(JSONObject), which recurses through convStringToList. clone chains both
 * directions. Parse failures are logged or swallowed rather than thrown, so callers get null, a
 * partly filled item or a short list instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item_dynaobj;

import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynaObjItem implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private static final String	TAG					= "ItemDynaObjItem";

	private String				s_item_id, s_item_field_id;
	private ItemType			item_type;
	private String				s_item_name;
	private String				s_item_value;
	/**
	 * Flags are strings that start as "N". The reader also falls back to "N" for a missing key, so
	 * a flag set to null is dropped on write and reads back as "N".
	 */
	private String				s_is_unique			= "N";
	private String				s_is_require		= "N";
	private String				s_is_hide			= "N";
	private String				s_is_modifiable		= "N";
	private String				s_is_list			= "N";
	private String				s_is_filterable		= "N";
	private String				s_is_system			= "N";
	private String				s_item_loc;
	private String				s_option_type;
	private String				s_option_id;
	/**
	 * A new instance starts at 0, but the reader uses 9999 when the key is missing. Being an int
	 * it is always written, so a round trip keeps the stored number.
	 */
	private int					int_item_sn;
	private List<ItemDynamicItemAttrs>	lst_item_attrs;
	/**
	 * Maps attribute id to value. Only setItem_attrs builds it, from lst_item_attrs; it is not
	 * serialized and is null whenever that list is null.
	 */
	private HashMap<String, String>		map_item_attrs;
	private List<ItemDynamicItemOptions>	lst_option_list;
	private List<ItemSelectItem>			lst_select2_list;
	/**
	 * Children of the same class. Both writing and reading recurse into them, so the items must
	 * form a tree rather than refer back to an ancestor.
	 */
	private List<ItemDynaObjItem>		lst_app_sub_items_list;

	/**
	 * Each constant's name() is used as the JSON key, so renaming a constant changes the text
	 * format.
	 */
	public enum JsonKey {
		item_id, item_field_id, item_type, item_name, item_value,
		is_unique, is_require, is_hide, is_modifiable, is_list, is_filterable, is_system,
		item_loc,
		option_type, option_id,
		item_sn,
		item_attrs,
		option_list,
		select2_list,
		app_sub_items_list
	}
	
	// Constructor
	public ItemDynaObjItem() {}

	/**
	 * Copies by writing the source to JSON text and parsing it back, so nested lists and children
	 * are new objects and the attribute map is rebuilt by setItem_attrs. Null text fields come
	 * back as "" or "N", and the type is re-resolved from its code. Returns null if the text fails
	 * to parse.
	 */
	public static ItemDynaObjItem clone(ItemDynaObjItem item_sce) {

		ItemDynaObjItem item_tar = convStringToItem(convItemToString(item_sce));
		
		return item_tar;
	}
	
	// Class method conversion table to JSON data
	public static JSONObject convItemToJSONObject(ItemDynaObjItem item_ ) {

		// A null item yields an empty object. A JSONException silently stops the remaining puts,
		// so the result may hold only the keys written before the failure.
		JSONObject json = new JSONObject();

		if ( item_ != null ) {

			try {
				json.put ( JsonKey.item_id.name() , item_.getItem_id() ) ;
				json.put ( JsonKey.item_field_id.name() , item_.getItem_field_id() ) ;
				// When item_type is unset the key is left out, as putting null removes the key.
				json.put ( JsonKey.item_type.name() , item_.getItem_type() != null ? item_.getItem_type().getCode() : null ) ;
				json.put ( JsonKey.item_name.name() , item_.getItem_name() ) ;
				json.put ( JsonKey.item_value.name() , item_.getItem_value() ) ;
				json.put ( JsonKey.is_unique.name() , item_.getIs_unique() ) ;
				json.put ( JsonKey.is_require.name() , item_.getIs_require() ) ;
				json.put ( JsonKey.is_hide.name() , item_.getIs_hide() ) ;
				json.put ( JsonKey.is_modifiable.name() , item_.getIs_modifiable() ) ;
				json.put ( JsonKey.is_list.name() , item_.getIs_list() ) ;
				json.put ( JsonKey.is_filterable.name() , item_.getIs_filterable() ) ;
				json.put ( JsonKey.is_system.name() , item_.getIs_system() ) ;
				json.put ( JsonKey.item_loc.name() , item_.getItem_loc() ) ;
				json.put ( JsonKey.option_type.name() , item_.getOption_type() ) ;
				json.put ( JsonKey.option_id.name() , item_.getOption_id() ) ;
				json.put ( JsonKey.item_sn.name() , item_.getItem_sn() ) ;
				// Each nested list is written as an array by its own class. For the sub-items,
				// convListToJSONArray turns a null list into an empty array.
				json.put ( JsonKey.item_attrs.name(), ItemDynamicItemAttrs.convListToJSONArray(item_.getItem_attrs()));
				json.put ( JsonKey.option_list.name(), ItemDynamicItemOptions.convListToJSONArray(item_.getOption_list()));
				json.put ( JsonKey.select2_list.name(), ItemSelectItem.convListToJSONArray(item_.getSelect2_list()));
				json.put ( JsonKey.app_sub_items_list.name(), convListToJSONArray(item_.getApp_sub_items_list()));

			} catch (JSONException e) {}

		}

		return json;
	}

	public static String convItemToString ( ItemDynaObjItem item_ ) {

		JSONObject json = convItemToJSONObject ( item_ );

		return json.toString();

	}

	/**
	 * A null list gives an empty array. A null element gives an empty object in its slot, because
	 * convItemToJSONObject returns one for null.
	 */
	public static JSONArray convListToJSONArray(List<ItemDynaObjItem> list_) {

		JSONArray json_array = new JSONArray();
		JSONObject json_object = null;

		if ( list_ != null ) {
			for ( ItemDynaObjItem iteminfo_ : list_ ) {
				json_object = convItemToJSONObject ( iteminfo_ );
				json_array.put(json_object);
			}
		}

		return json_array;

	}

	public static String convListToString ( List<ItemDynaObjItem> list_ ) {

		JSONArray json_array = convListToJSONArray(list_);
		return json_array.toString();
	}


	/**
	 * Returns null both for text that AppUtility.isEmptyString rejects and for text that is not a
	 * JSON object; the error is only traced at verbose level.
	 */
	public static ItemDynaObjItem convStringToItem( String obj_ ) {

		ItemDynaObjItem item_ = null;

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
	 * Every key is optional. If AppUtility.hasFieldValue reports a key absent, its field gets a
	 * fixed default. The instance exists before the try, so a JSONException part way keeps the
	 * fields already set and leaves the rest at constructor values. For example, a non-numeric
	 * item_sn leaves item_sn at 0 and all four lists null, and that partial item is still
	 * returned.
	 */
	private static ItemDynaObjItem convStringToItem( JSONObject json_object_ ) {

		ItemDynaObjItem item_ = null;

		if ( json_object_ != null ) {

			try {

				item_ = new ItemDynaObjItem();

				item_.setItem_id(AppUtility.hasFieldValue(json_object_, JsonKey.item_id.name()) ? json_object_.getString(JsonKey.item_id.name()) : "");
				item_.setItem_field_id(AppUtility.hasFieldValue(json_object_, JsonKey.item_field_id.name()) ? json_object_.getString(JsonKey.item_field_id.name()) : "");
				item_.setItem_type(AppUtility.hasFieldValue(json_object_, JsonKey.item_type.name()) ? json_object_.getString(JsonKey.item_type.name()) : "");
				item_.setItem_name(AppUtility.hasFieldValue(json_object_, JsonKey.item_name.name()) ? json_object_.getString(JsonKey.item_name.name()) : "");
				item_.setItem_value(AppUtility.hasFieldValue(json_object_, JsonKey.item_value.name()) ? json_object_.getString(JsonKey.item_value.name()) : "");
				item_.setIs_unique(AppUtility.hasFieldValue(json_object_, JsonKey.is_unique.name()) ? json_object_.getString(JsonKey.is_unique.name()) : "N");
				item_.setIs_require(AppUtility.hasFieldValue(json_object_, JsonKey.is_require.name()) ? json_object_.getString(JsonKey.is_require.name()) : "N");
				item_.setIs_hide(AppUtility.hasFieldValue(json_object_, JsonKey.is_hide.name()) ? json_object_.getString(JsonKey.is_hide.name()) : "N");
				item_.setIs_modifiable(AppUtility.hasFieldValue(json_object_, JsonKey.is_modifiable.name()) ? json_object_.getString(JsonKey.is_modifiable.name()) : "N");
				item_.setIs_list(AppUtility.hasFieldValue(json_object_, JsonKey.is_list.name()) ? json_object_.getString(JsonKey.is_list.name()) : "N");
				item_.setIs_filterable(AppUtility.hasFieldValue(json_object_, JsonKey.is_filterable.name()) ? json_object_.getString(JsonKey.is_filterable.name()) : "N");
				item_.setIs_system(AppUtility.hasFieldValue(json_object_, JsonKey.is_system.name()) ? json_object_.getString(JsonKey.is_system.name()) : "N");
				item_.setItem_loc(AppUtility.hasFieldValue(json_object_, JsonKey.item_loc.name()) ? json_object_.getString(JsonKey.item_loc.name()) : "");
				item_.setOption_type(AppUtility.hasFieldValue(json_object_, JsonKey.option_type.name()) ? json_object_.getString(JsonKey.option_type.name()) : "");
				item_.setOption_id(AppUtility.hasFieldValue(json_object_, JsonKey.option_id.name()) ? json_object_.getString(JsonKey.option_id.name()) : "");
				item_.setItem_sn(AppUtility.hasFieldValue(json_object_, JsonKey.item_sn.name()) ? json_object_.getInt(JsonKey.item_sn.name()) : 9999);
				// Nested lists are read as text and reparsed by each element class. setItem_attrs
				// then rebuilds the id-to-value map from the list that comes back.
				item_.setItem_attrs(ItemDynamicItemAttrs.convStringToList(AppUtility.hasFieldValue(json_object_, JsonKey.item_attrs.name()) ? json_object_.getString(JsonKey.item_attrs.name()) : ""));
				item_.setOption_list(ItemDynamicItemOptions.convStringToList(AppUtility.hasFieldValue(json_object_, JsonKey.option_list.name()) ? json_object_.getString(JsonKey.option_list.name()) : ""));
				item_.setSelect2_list(ItemSelectItem.convStringToList(AppUtility.hasFieldValue(json_object_, JsonKey.select2_list.name()) ? json_object_.getString(JsonKey.select2_list.name()) : ""));
				// Goes through convStringToList, which calls back into this method for each child,
				// mirroring the recursion on the writing side.
				item_.setApp_sub_items_list(ItemDynaObjItem.convStringToList(AppUtility.hasFieldValue(json_object_, JsonKey.app_sub_items_list.name()) ? json_object_.getString(JsonKey.app_sub_items_list.name()) : ""));

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
			}

		}

		return item_;
	}

	/**
	 * Elements are parsed in order. If one is not an object, or the text is not an array, the
	 * exception is swallowed without a trace and the list keeps only the elements before it; for
	 * example, [{...},5,{...}] yields one item. The result is never null.
	 */
	public static List<ItemDynaObjItem> convStringToList(String list_) {

		List<ItemDynaObjItem> list_2 = new ArrayList<ItemDynaObjItem>();

		if ( !AppUtility.isEmptyString ( list_ ) ) {

			try {

				JSONArray json_array = new JSONArray (list_);
				JSONObject json_object = null;
				ItemDynaObjItem itemInfo = null;
				int i = 0;
				for ( i = 0; i < json_array.length(); i++ ) {
					json_object = json_array.getJSONObject(i);
					itemInfo = ItemDynaObjItem.convStringToItem(json_object);
					list_2.add(itemInfo);
				}

			} catch (JSONException e) {
				
			}

		}

		return list_2;
	}
	// Instance method getter/setter

	public List<ItemDynaObjItem> getApp_sub_items_list() {
		return lst_app_sub_items_list;
	}
	public String getIs_filterable() {
		return s_is_filterable;
	}
	public String getIs_hide() {
		return s_is_hide;
	}
	public String getIs_list() {
		return s_is_list;
	}
	public String getIs_modifiable() {
		return s_is_modifiable;
	}
	public String getIs_require() {
		return s_is_require;
	}
	public String getIs_system() {
		return s_is_system;
	}
	public String getIs_unique() {
		return s_is_unique;
	}
	public List<ItemDynamicItemAttrs> getItem_attrs() {
		return lst_item_attrs;
	}
	/**
	 * The map is derived. Changing the list from getItem_attrs does not update it; only another
	 * setItem_attrs call does.
	 */
	public HashMap<String, String> getItem_attrsMap() {
		return map_item_attrs;
	}
	public String getItem_field_id() {
		return s_item_field_id;
	}
	public String getItem_id() {
		return s_item_id;
	}
	public String getItem_loc() {
		return s_item_loc;
	}
	public String getItem_name() {
		return s_item_name;
	}
	public int getItem_sn() {
		return int_item_sn;
	}
	public ItemType getItem_type() {
		return item_type;
	}
	public String getItem_value() {
		return s_item_value;
	}
	public String getOption_id() {
		return s_option_id;
	}
	public List<ItemDynamicItemOptions> getOption_list() {
		return lst_option_list;
	}
	public String getOption_type() {
		return s_option_type;
	}
	public List<ItemSelectItem> getSelect2_list() {
		return lst_select2_list;
	}
	public void setApp_sub_items_list(List<ItemDynaObjItem> apps_item_list) {
		this.lst_app_sub_items_list = apps_item_list;
	}
	public void setIs_filterable(String is_filterable) {
		this.s_is_filterable = is_filterable;
	}
	public void setIs_hide(String is_hide) {
		this.s_is_hide = is_hide;
	}
	public void setIs_list(String is_list) {
		this.s_is_list = is_list;
	}
	public void setIs_modifiable(String is_modifiable) {
		this.s_is_modifiable = is_modifiable;
	}
	public void setIs_require(String is_require) {
		this.s_is_require = is_require;
	}
	public void setIs_system(String is_system) {
		this.s_is_system = is_system;
	}
	public void setIs_unique(String is_unique) {
		this.s_is_unique = is_unique;
	}
	/**
	 * Stores the list by reference and rebuilds the map from it. If two attributes share an id,
	 * the later value wins because HashMap.put replaces. A null list sets the map to null.
	 */
	public void setItem_attrs(List<ItemDynamicItemAttrs> item_attrs) {
		this.lst_item_attrs = item_attrs;
		if ( lst_item_attrs == null ) {
			map_item_attrs = null;
			return;
		} else {
			map_item_attrs = new HashMap<String, String>();
			for( ItemDynamicItemAttrs itemInfo_ : lst_item_attrs ) {
				map_item_attrs.put(itemInfo_.getAttr_id(), itemInfo_.getAttr_value());
			}
		}
	}
	public void setItem_field_id(String item_field_id) {
		this.s_item_field_id = item_field_id;
	}
	public void setItem_id(String item_id) {
		this.s_item_id = item_id;
	}
	public void setItem_loc(String item_loc) {
		this.s_item_loc = item_loc;
	}
	public void setItem_name(String item_name) {
		this.s_item_name = item_name;
	}
	public void setItem_sn(int item_sn) {
		this.int_item_sn = item_sn;
	}
	public void setItem_type(ItemType item_type) {
		this.item_type = item_type;
	}
	public void setItem_value(String item_value) {
		this.s_item_value = item_value;
	}
	public void setOption_id(String option_id) {
		this.s_option_id = option_id;
	}
	public void setOption_list(List<ItemDynamicItemOptions> option_list) {
		this.lst_option_list = option_list;
	}
	public void setOption_type(String option_type) {
		this.s_option_type = option_type;
	}
	public void setSelect2_list(List<ItemSelectItem> select2_list) {
		this.lst_select2_list = select2_list;
	}
	
	// Instance method for internal conversion
	public void setItem_type ( String code ) {

		// For a missing key the reader passes ""; resolving that or any unknown code is left to
		// ItemType.getItemType.
		ItemType itemtype = ItemType.getItemType(code);
		
		this.item_type = itemtype;
	}
}
