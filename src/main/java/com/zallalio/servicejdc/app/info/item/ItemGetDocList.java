/*
 * Converts document list entries between this bean and org.json form, in both directions. Each
 * instance holds a document's summary fields along with display flags for selection, group header
 * and data rows, plus a group name and count. These flags are written and read under their own
 * JsonKey entries, so they survive a round trip through a string. The writers read getters and
 * build JSON keyed by JsonKey names, and the readers feed setters, handing the two nested lists to
 * ItemDoc_node_descs and ItemFormDataListInfos. Every converter catches JSONException instead of
 * throwing it.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGetDocList implements Serializable {
	/**
	 * Log tag passed to TraceUtility when convStringToItem fails to parse.
	 */
	private static final String TAG = "ItemGetDocList";
	private static final long serialVersionUID = 1L;
	// Json Key
	public enum JsonKey {
		/**
		 * Each constant's name() is the literal JSON key used by every converter below, so
		 * renaming a constant changes the serialized format and breaks reading of strings written
		 * before the rename.
		 */
		id, doc_title, creator, creation_time, doc_status, last_time, delegate_user_name, doc_node_descs, list_infos, latest_version, can_batchsubmit, batch_id, batch_error_msg, isSelected, isShowGroup, isShowData, groupName, groupCount
	}
	/**
	 * Display state, not document data, yet it is serialized alongside the document fields; the
	 * three flags default to false and the count to 0, the same defaults the readers use.
	 */
	private boolean		blnIsSelected;
	private boolean		blnIsShowGroup;
	private boolean		blnIsShowData;
	private int			intGroupCount;
	// JSON
	private String						strId				= "";
	private String						strDoc_title		= "";
	private String						strCreator			= "";
	private String						strCreation_time	= "";
	private String						strDoc_status		= "";
	private String						strLast_time		= "";
	private String						strDelegate_user_name = "";
	/**
	 * Both nested lists start null and stay null unless a setter or reader assigns them; the
	 * writers pass them as-is to the nested classes' convListToJSONArray.
	 */
	private List<ItemDoc_node_descs>	lstDoc_node_descs;
	private List<ItemFormDataListInfos>	lstList_infos;
	/**
	 * -1 is the default here and also the reader's fallback when latest_version is missing or JSON
	 * null.
	 */
	private int                       	intLatest_version = -1;
	/**
	 * Holds a boolean despite its prefix; it is written with getCan_batchsubmit and read back with
	 * getBoolean.
	 */
	private boolean                     strCan_batchsubmit	= false;
	private String						strBatch_id			= "";
	private String						strBatch_error_msg  = "";
	/**
	 * Unlike the other string fields it has no "" initializer, so it is null until set; the
	 * readers set it to "" when the key is absent.
	 */
	private String 						strGroupName ;			// group name
	
	public enum DocListOrderBy {
		by_creation_time, by_doc_title, by_creator, by_doc_status, by_last_time
	}

	public ItemGetDocList() {
	}

	/**
	 * Builds one JSONObject from a bean; a null bean yields an empty object, not null, so callers
	 * can always call toString on the result.
	 */
	public static JSONObject convItemToJSONObject(ItemGetDocList obj) {
		JSONObject jsonobj = new JSONObject();

		if (obj != null) {
			// A JSONException from any put ends the filling early and is swallowed, so the
			// returned object may hold only the keys written before the failure.
			try {
				jsonobj.put(JsonKey.id.name(), obj.getId());
				jsonobj.put(JsonKey.doc_title.name(), obj.getDoc_title());
				jsonobj.put(JsonKey.creator.name(), obj.getCreator());
				jsonobj.put(JsonKey.creation_time.name(), obj.getCreation_time());
				jsonobj.put(JsonKey.doc_status.name(), obj.getDoc_status());
				jsonobj.put(JsonKey.last_time.name(), obj.getLast_time());
				jsonobj.put(JsonKey.delegate_user_name.name(), obj.getDelegate_user_name());
				// The nested lists are turned into JSONArray values, not strings, so they appear
				// as real arrays in the output.
				jsonobj.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(obj.getDoc_node_descs()));
				jsonobj.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(obj.getList_infos()));
                jsonobj.put(JsonKey.latest_version.name(), obj.getLatest_version());
                jsonobj.put(JsonKey.can_batchsubmit.name(), obj.getCan_batchsubmit());
                jsonobj.put(JsonKey.batch_id.name(), obj.getBatch_id());
                jsonobj.put(JsonKey.batch_error_msg.name(), obj.getBatch_error_msg());

				// The display flags and group fields are written too, which is what lets
				// convStringToItem restore them.
				jsonobj.put(JsonKey.isSelected.name(), obj.getIsSelected());
				jsonobj.put(JsonKey.isShowGroup.name(), obj.getIsShowGroup());
				jsonobj.put(JsonKey.isShowData.name(), obj.getIsShowData());
				jsonobj.put(JsonKey.groupName.name(), obj.getGroupName());
				jsonobj.put(JsonKey.groupCount.name(), obj.getGroupCount());
			} catch (JSONException e) {
			}
		}

		return jsonobj;
	}

	/**
	 * Shorthand for convItemToJSONObject(...).toString(); a null bean gives the text of an empty
	 * object.
	 */
	public static String convItemToString(ItemGetDocList obj) {
		return convItemToJSONObject(obj).toString();
	}

	/**
	 * Same key layout as convItemToJSONObject, repeated inline per element, so a key added there
	 * must also be added here or the two writers diverge.
	 */
	public static JSONArray convListToJSONArray(List<ItemGetDocList> objlist) {
		JSONArray jsonlst = new JSONArray();

		if (objlist != null) {
			// One try wraps the whole loop: an exception stops at the failing element, and the
			// array returned holds only the elements finished before it.
			try {
				for (int i = 0; i < objlist.size(); i++) {
					JSONObject jsonobj = new JSONObject();

					jsonobj.put(JsonKey.id.name(), objlist.get(i).getId());
					jsonobj.put(JsonKey.doc_title.name(), objlist.get(i).getDoc_title());
					jsonobj.put(JsonKey.creator.name(), objlist.get(i).getCreator());
					jsonobj.put(JsonKey.creation_time.name(), objlist.get(i).getCreation_time());
					jsonobj.put(JsonKey.doc_status.name(), objlist.get(i).getDoc_status());
					jsonobj.put(JsonKey.last_time.name(), objlist.get(i).getLast_time());
					jsonobj.put(JsonKey.delegate_user_name.name(), objlist.get(i).getDelegate_user_name());
					jsonobj.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(objlist.get(i).getDoc_node_descs()));
					jsonobj.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(objlist.get(i).getList_infos()));
                    jsonobj.put(JsonKey.latest_version.name(), objlist.get(i).getLatest_version());
                    jsonobj.put(JsonKey.can_batchsubmit.name(), objlist.get(i).getCan_batchsubmit());
                    jsonobj.put(JsonKey.batch_id.name(), objlist.get(i).getBatch_id());
                    jsonobj.put(JsonKey.batch_error_msg.name(), objlist.get(i).getBatch_error_msg());

					jsonobj.put(JsonKey.isSelected.name(), objlist.get(i).getIsSelected());
					jsonobj.put(JsonKey.isShowGroup.name(), objlist.get(i).getIsShowGroup());
					jsonobj.put(JsonKey.isShowData.name(), objlist.get(i).getIsShowData());
					jsonobj.put(JsonKey.groupName.name(), objlist.get(i).getGroupName());
					jsonobj.put(JsonKey.groupCount.name(), objlist.get(i).getGroupCount());
					
					// Appended only after all puts succeed, so a partly filled object is never
					// added.
					jsonlst.put(jsonobj);
				}
			} catch (JSONException e) {
			}
		}

		return jsonlst;
	}

	public static String convListToString(List<ItemGetDocList> objlist) {
		return convListToJSONArray(objlist).toString();
	}

	/**
	 * Returns null for null or empty input, and also when the text is not a JSON object, because
	 * item is still null when the JSONObject constructor throws.
	 */
	public static ItemGetDocList convStringToItem(String strItem) {
		ItemGetDocList item = null;
		
		if (strItem != null && !strItem.equalsIgnoreCase("")) {
			try {
				JSONObject jsonobj = new JSONObject(strItem);
				
				// Once item exists, a later failure (for example getInt on a non-numeric
				// latest_version) leaves a partly filled bean that is still returned, with
				// remaining fields at their initializer values.
				item = new ItemGetDocList();
				// Every field uses the same pattern: the value is read only if the key exists and
				// is not JSON null, otherwise a default is used ("" for strings, false for flags,
				// -1 for latest_version, 0 for groupCount).
				item.setId(jsonobj.has(JsonKey.id.name()) && !jsonobj.isNull(JsonKey.id.name()) ? jsonobj.getString(JsonKey.id.name())	: "");
				item.setDoc_title(jsonobj.has(JsonKey.doc_title.name()) && !jsonobj.isNull(JsonKey.doc_title.name()) ? jsonobj.getString(JsonKey.doc_title.name())	: "");
				item.setCreator(jsonobj.has(JsonKey.creator.name()) && !jsonobj.isNull(JsonKey.creator.name()) ? jsonobj.getString(JsonKey.creator.name())	: "");
				item.setCreation_time(jsonobj.has(JsonKey.creation_time.name()) && !jsonobj.isNull(JsonKey.creation_time.name()) ? jsonobj.getString(JsonKey.creation_time.name())	: "");
				item.setDoc_status(jsonobj.has(JsonKey.doc_status.name()) && !jsonobj.isNull(JsonKey.doc_status.name()) ? jsonobj.getString(JsonKey.doc_status.name())	: "");
				item.setLast_time(jsonobj.has(JsonKey.last_time.name()) && !jsonobj.isNull(JsonKey.last_time.name()) ? jsonobj.getString(JsonKey.last_time.name())	: "");
				item.setDelegate_user_name(jsonobj.has(JsonKey.delegate_user_name.name()) && !jsonobj.isNull(JsonKey.delegate_user_name.name()) ? jsonobj.getString(JsonKey.delegate_user_name.name())	: "");
				// The nested value is read as a string and reparsed by ItemDoc_node_descs; when
				// absent, "" is passed to that parser rather than skipping the call.
				item.setDoc_node_descs(ItemDoc_node_descs.convStringToList(jsonobj.has(JsonKey.doc_node_descs.name()) && !jsonobj.isNull(JsonKey.doc_node_descs.name()) ? jsonobj.getString(JsonKey.doc_node_descs.name()) : ""));
				// Unlike doc_node_descs, a missing list_infos sets the field to null without
				// calling the nested parser, so callers must handle a null list here.
				item.setList_infos(jsonobj.has(JsonKey.list_infos.name()) && !jsonobj.isNull(JsonKey.list_infos.name()) ? ItemFormDataListInfos.convStringToList(jsonobj.getString(JsonKey.list_infos.name())) : null);
                item.setLatest_version(jsonobj.has(JsonKey.latest_version.name()) && !jsonobj.isNull(JsonKey.latest_version.name()) ? jsonobj.getInt(JsonKey.latest_version.name()) : -1);
                item.setCan_batchsubmit(jsonobj.has(JsonKey.can_batchsubmit.name()) && !jsonobj.isNull(JsonKey.can_batchsubmit.name()) ? jsonobj.getBoolean(JsonKey.can_batchsubmit.name()) : false);
                item.setBatch_id(jsonobj.has(JsonKey.batch_id.name()) && !jsonobj.isNull(JsonKey.batch_id.name()) ? jsonobj.getString(JsonKey.batch_id.name()) : "");
                item.setBatch_error_msg(jsonobj.has(JsonKey.batch_error_msg.name()) && !jsonobj.isNull(JsonKey.batch_error_msg.name()) ? jsonobj.getString(JsonKey.batch_error_msg.name()) : "");
                item.setIsSelected(jsonobj.has(JsonKey.isSelected.name()) && !jsonobj.isNull(JsonKey.isSelected.name()) ? jsonobj.getBoolean(JsonKey.isSelected.name()) : false);
                item.setIsShowGroup(jsonobj.has(JsonKey.isShowGroup.name()) && !jsonobj.isNull(JsonKey.isShowGroup.name()) ? jsonobj.getBoolean(JsonKey.isShowGroup.name()) : false);
                item.setIsShowData(jsonobj.has(JsonKey.isShowData.name()) && !jsonobj.isNull(JsonKey.isShowData.name()) ? jsonobj.getBoolean(JsonKey.isShowData.name()) : false);
                item.setGroupName(jsonobj.has(JsonKey.groupName.name()) && !jsonobj.isNull(JsonKey.groupName.name()) ? jsonobj.getString(JsonKey.groupName.name()) : "");
                item.setGroupCount(jsonobj.has(JsonKey.groupCount.name()) && !jsonobj.isNull(JsonKey.groupCount.name()) ? jsonobj.getInt(JsonKey.groupCount.name()) : 0);
			} catch (JSONException e) {
				// Logs at verbose level and falls through to return whatever item holds, null or
				// partly filled.
				TraceUtility
						.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}

		return item;
	}

	/**
	 * Always returns a list, never null; null or empty input gives an empty list.
	 */
	public static List<ItemGetDocList> convStringToList(String strArray) {
		List<ItemGetDocList> lstItem = new ArrayList<ItemGetDocList>();
		
		if (strArray != null && !strArray.equalsIgnoreCase("")) {
			// Parse errors are swallowed without logging here, unlike convStringToItem; elements
			// read before the failure stay in the list, and the failing element is dropped.
			try {
				JSONArray jsonlst = new JSONArray(strArray);
				
				for (int i = 0; i < jsonlst.length(); i++) {
					JSONObject jsonobj = jsonlst.getJSONObject(i);
					ItemGetDocList itemDocList = new ItemGetDocList();
					
					// Field-by-field defaults match convStringToItem exactly, so a new field needs
					// adding in both readers.
					itemDocList.setId(jsonobj.has(JsonKey.id.name()) && !jsonobj.isNull(JsonKey.id.name()) ? jsonobj.getString(JsonKey.id.name())	: "");
					itemDocList.setDoc_title(jsonobj.has(JsonKey.doc_title.name()) && !jsonobj.isNull(JsonKey.doc_title.name()) ? jsonobj.getString(JsonKey.doc_title.name())	: "");
					itemDocList.setCreator(jsonobj.has(JsonKey.creator.name()) && !jsonobj.isNull(JsonKey.creator.name()) ? jsonobj.getString(JsonKey.creator.name())	: "");
					itemDocList.setCreation_time(jsonobj.has(JsonKey.creation_time.name()) && !jsonobj.isNull(JsonKey.creation_time.name()) ? jsonobj.getString(JsonKey.creation_time.name())	: "");
					itemDocList.setDoc_status(jsonobj.has(JsonKey.doc_status.name()) && !jsonobj.isNull(JsonKey.doc_status.name()) ? jsonobj.getString(JsonKey.doc_status.name())	: "");
					itemDocList.setLast_time(jsonobj.has(JsonKey.last_time.name()) && !jsonobj.isNull(JsonKey.last_time.name()) ? jsonobj.getString(JsonKey.last_time.name())	: "");
					itemDocList.setDelegate_user_name(jsonobj.has(JsonKey.delegate_user_name.name()) && !jsonobj.isNull(JsonKey.delegate_user_name.name()) ? jsonobj.getString(JsonKey.delegate_user_name.name())	: "");
					itemDocList.setDoc_node_descs(ItemDoc_node_descs.convStringToList(jsonobj.has(JsonKey.doc_node_descs.name()) && !jsonobj.isNull(JsonKey.doc_node_descs.name()) ? jsonobj.getString(JsonKey.doc_node_descs.name())	: ""));
					itemDocList.setList_infos(jsonobj.has(JsonKey.list_infos.name()) && !jsonobj.isNull(JsonKey.list_infos.name()) ? ItemFormDataListInfos.convStringToList(jsonobj.getString(JsonKey.list_infos.name())) : null);
					itemDocList.setLatest_version(jsonobj.has(JsonKey.latest_version.name()) && !jsonobj.isNull(JsonKey.latest_version.name()) ? jsonobj.getInt(JsonKey.latest_version.name()) : -1);
					itemDocList.setCan_batchsubmit(jsonobj.has(JsonKey.can_batchsubmit.name()) && !jsonobj.isNull(JsonKey.can_batchsubmit.name()) ? jsonobj.getBoolean(JsonKey.can_batchsubmit.name()) : false);
					itemDocList.setBatch_id(jsonobj.has(JsonKey.batch_id.name()) && !jsonobj.isNull(JsonKey.batch_id.name()) ? jsonobj.getString(JsonKey.batch_id.name()) : "");
					itemDocList.setBatch_error_msg(jsonobj.has(JsonKey.batch_error_msg.name()) && !jsonobj.isNull(JsonKey.batch_error_msg.name()) ? jsonobj.getString(JsonKey.batch_error_msg.name()) : "");
                    itemDocList.setIsSelected(jsonobj.has(JsonKey.isSelected.name()) && !jsonobj.isNull(JsonKey.isSelected.name()) ? jsonobj.getBoolean(JsonKey.isSelected.name()) : false);
                    itemDocList.setIsShowGroup(jsonobj.has(JsonKey.isShowGroup.name()) && !jsonobj.isNull(JsonKey.isShowGroup.name()) ? jsonobj.getBoolean(JsonKey.isShowGroup.name()) : false);
                    itemDocList.setIsShowData(jsonobj.has(JsonKey.isShowData.name()) && !jsonobj.isNull(JsonKey.isShowData.name()) ? jsonobj.getBoolean(JsonKey.isShowData.name()) : false);
                    itemDocList.setGroupName(jsonobj.has(JsonKey.groupName.name()) && !jsonobj.isNull(JsonKey.groupName.name()) ? jsonobj.getString(JsonKey.groupName.name()) : "");
                    itemDocList.setGroupCount(jsonobj.has(JsonKey.groupCount.name()) && !jsonobj.isNull(JsonKey.groupCount.name()) ? jsonobj.getInt(JsonKey.groupCount.name()) : 0);

					// Added only after every field is set, so an element whose parsing throws
					// never reaches the list.
					lstItem.add(itemDocList);
				}
			} catch (JSONException e) {
			}
		}

		return lstItem;
	}
	
	public String getBatch_error_msg() {
		return strBatch_error_msg;
	}

	public String getBatch_id() {
		return strBatch_id;
	}

	public boolean getCan_batchsubmit() {
		return strCan_batchsubmit;
	}

	public String getCreation_time() {
		return strCreation_time;
	}

	public String getCreator() {
		return strCreator;
	}

	public String getDelegate_user_name() {
		return strDelegate_user_name;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are visible through this
	 * bean.
	 */
	public List<ItemDoc_node_descs> getDoc_node_descs() {
		return lstDoc_node_descs;
	}

	public String getDoc_status() {
		return strDoc_status;
	}

	public String getDoc_title() {
		return strDoc_title;
	}

	public int getGroupCount() {
		return intGroupCount;
	}

	public String getGroupName() {
		return strGroupName;
	}

	public String getId() {
		return strId;
	}

	public boolean getIsSelected() {
		return blnIsSelected;
	}

	public boolean getIsShowData() {
		return blnIsShowData;
	}

	public boolean getIsShowGroup() {
		return blnIsShowGroup;
	}

	public String getLast_time() {
		return strLast_time;
	}

	public int getLatest_version() {
		return intLatest_version;
	}

	/**
	 * May be null, either because it was never set or because the reader found no list_infos key.
	 */
	public List<ItemFormDataListInfos> getList_infos() {
		return lstList_infos;
	}
	
	public void setBatch_error_msg(String strBatch_error_msg) {
		this.strBatch_error_msg = strBatch_error_msg;
	}

	public void setBatch_id(String strBatch_id) {
		this.strBatch_id = strBatch_id;
	}

	public void setCan_batchsubmit(boolean strCan_batchsubmit) {
		this.strCan_batchsubmit = strCan_batchsubmit;
	}

	public void setCreation_time(String strCreation_time) {
		this.strCreation_time = strCreation_time;
	}

	public void setCreator(String strCreator) {
		this.strCreator = strCreator;
	}
	
	public void setDelegate_user_name(String strDelegate_user_name) {
		this.strDelegate_user_name = strDelegate_user_name;
	}

	/**
	 * Stores the caller's list by reference, with no copy.
	 */
	public void setDoc_node_descs(List<ItemDoc_node_descs> lstDoc_node_descs) {
		this.lstDoc_node_descs = lstDoc_node_descs;
	}

	public void setDoc_status(String strDoc_status) {
		this.strDoc_status = strDoc_status;
	}

	public void setDoc_title(String strDoc_title) {
		this.strDoc_title = strDoc_title;
	}

	public void setGroupCount(int intGroupCount) {
		this.intGroupCount = intGroupCount;
	}

	public void setGroupName(String strGroupName) {
		this.strGroupName = strGroupName;
	}

	public void setId(String strId) {
		this.strId = strId;
	}

	public void setIsSelected(boolean blnIsSelected) {
		this.blnIsSelected = blnIsSelected;
	}

	public void setIsShowData(boolean blnIsShowData) {
		this.blnIsShowData = blnIsShowData;
	}

	public void setIsShowGroup(boolean blnIsShowGroup) {
		this.blnIsShowGroup = blnIsShowGroup;
	}

	public void setLast_time(String strLast_time) {
		this.strLast_time = strLast_time;
	}

	public void setLatest_version(int intLatest_version) {
		this.intLatest_version = intLatest_version;
	}

	public void setList_infos(List<ItemFormDataListInfos> lstList_infos) {
		this.lstList_infos = lstList_infos;
	}

}
