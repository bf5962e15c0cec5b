/*
 * Describes a downloaded form (UUID, name, update time, status) together with its list of
 * ItemAppExtendDB entries, and turns entries and lists into JSON text and back. The extend list is
 * nested as a string made by ItemAppExtendDB.convListToString and read back through
 * ItemAppExtendDB.convStringToList. Setting that list through setDb_extend_id also recomputes the
 * isUpdate flag, which is never written to JSON and so is rebuilt from the nested list on every
 * read. emStatus maps status codes to constants.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppFormUseDB implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemAppFormUseDB.class.getSimpleName();
	private String strForm_id = "";			//表單UUID
	private List<ItemAppExtendDB> lstItemAppExtendDB = null;	//下載檔案ID
	private String strForm_name = "";		//表單名稱
	private String strUpdate_time = "";		//表單更新日期
	private String strStatus = "";			//表單狀態 F:已完成 U:表單更新新檔案下載中
	/**
	 * Kept consistent only when the extend list is set through setDb_extend_id; the boolean setter
	 * can override it.
	 */
	private boolean isUpdate = false;		//檔案是否有更新 false-檔案為沒更新 true-檔案已更新
	
	public boolean getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	
	/**
	 * Becomes true at the first entry whose update status is non-null and not "F" in any case.
	 * Null statuses are skipped, and a null or empty list gives false. For example, statuses F,
	 * null, U give true on reaching U, while F, null give false.
	 */
	public void setIsUpdate(List<ItemAppExtendDB> lstItemAppExtendDB) {
		if(lstItemAppExtendDB != null){
			for(ItemAppExtendDB item : lstItemAppExtendDB){
				if(item.getUpdate_status() != null && !item.getUpdate_status().equalsIgnoreCase("F")){
					this.isUpdate = true;
					return;
				}
			}
			this.isUpdate = false;
		}else{
			this.isUpdate = false;
		}
	}
	
	public String getForm_id() {
		return strForm_id;
	}
	public void setForm_id(String strForm_id) {
		this.strForm_id = strForm_id;
	}
	public List<ItemAppExtendDB> getDb_extend_id() {
		return lstItemAppExtendDB;
	}
	/**
	 * Stores the caller's list itself and derives isUpdate from its current contents; changes made
	 * to the list later do not update the flag until this setter is called again.
	 */
	public void setDb_extend_id(List<ItemAppExtendDB> lstItemAppExtendDB) {
		this.lstItemAppExtendDB = lstItemAppExtendDB;
		setIsUpdate(lstItemAppExtendDB);
	}
	public String getForm_name() {
		return strForm_name;
	}
	public void setForm_name(String strForm_name) {
		this.strForm_name = strForm_name;
	}
	public String getUpdate_time() {
		return strUpdate_time;
	}
	public void setUpdate_time(String strUpdate_time) {
		this.strUpdate_time = strUpdate_time;
	}
	public String getStatus() {
		return strStatus;
	}
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}
	
	public static enum JsonKey {
		form_id,
		db_extend_id,
		form_name, 
		update_time, 
		status;
	}
	
	/**
	 * Each constant pairs a status code with an index; noset (999) is the fallback for any
	 * unmatched code.
	 */
	public static enum emStatus {
		finish("F",0),
		update("U",1),
		noset("noset",999);
		
		private String code;
		private int index;
		
		private emStatus(String code, int index){
			this.code = code;
			this.index = index;
		}
		
		/**
		 * Matching is exact and case-sensitive, so "f" or null returns noset.
		 */
		public static emStatus getStatusCode(String status_code){
			for(emStatus item : emStatus.values()){
				if(item.getCode().equals(status_code)){
					return item;
				}
			}
			return emStatus.noset;
		}
		
		public String getCode() {
			return code;
		}
		/**
		 * The constants are shared across the whole program, so this changes the code for every
		 * user, and getStatusCode then matches against the new code.
		 */
		public void setCode(String code) {
			this.code = code;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
	} 
	
	/**
	 * The extend list is stored as escaped JSON text inside a string value, not as a nested array,
	 * and isUpdate is left out. A null item gives "{}".
	 */
	public static String convItemToString(ItemAppFormUseDB item)
    {
        JSONObject jsonObj = new JSONObject();

        try
        {
            if (item != null)
            {
                jsonObj.put(JsonKey.form_id.name(), item.getForm_id());
                jsonObj.put(JsonKey.db_extend_id.name(), ItemAppExtendDB.convListToString(item.getDb_extend_id()));
                jsonObj.put(JsonKey.form_name.name(), item.getForm_name());
                jsonObj.put(JsonKey.update_time.name(), item.getUpdate_time());
                jsonObj.put(JsonKey.status.name(), item.getStatus());
            }
        }
        catch (JSONException e)
        {}

        return jsonObj.toString();
    }
    
    /**
     * Each element must be non-null, since only JSONException is caught; if that exception occurs,
     * the loop stops and the array keeps the entries built before it.
     */
    public static JSONArray convListToJSONArray(List<ItemAppFormUseDB> lstItem)
    {
        JSONArray jsonArray = new JSONArray();

        try
        {
            if (lstItem != null)
            {
                for (int i = 0; i < lstItem.size(); i++)
                {
                	JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JsonKey.form_id.name(), lstItem.get(i).getForm_id());
                    jsonObj.put(JsonKey.db_extend_id.name(), ItemAppExtendDB.convListToString(lstItem.get(i).getDb_extend_id()));
                    jsonObj.put(JsonKey.form_name.name(), lstItem.get(i).getForm_name());
                    jsonObj.put(JsonKey.update_time.name(), lstItem.get(i).getUpdate_time());
                    jsonObj.put(JsonKey.status.name(), lstItem.get(i).getStatus());

                    jsonArray.put(jsonObj);
                }
            }
        }
        catch (JSONException e)
        {}

        return jsonArray;
    }
    
    public static String convListToString(List<ItemAppFormUseDB> lstItem)
    {
        return convListToJSONArray(lstItem).toString();
    }
    
    /**
     * Returns null for null or "" input, or when the text is not a JSON object, which is logged. A
     * missing or null db_extend_id hands "" to ItemAppExtendDB.convStringToList. setDb_extend_id
     * then sets isUpdate from whatever that call returns.
     */
    public static ItemAppFormUseDB convStringToItem(String strVal)
    {
    	ItemAppFormUseDB item = null;
        if (strVal != null && !strVal.equalsIgnoreCase(""))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(strVal);
                item = new ItemAppFormUseDB();
                item.setForm_id(jsonObj.has(JsonKey.form_id.name()) && !jsonObj.isNull(JsonKey.form_id.name())?jsonObj.getString(JsonKey.form_id.name()):"");
                item.setDb_extend_id(ItemAppExtendDB.convStringToList(jsonObj.has(JsonKey.db_extend_id.name()) && !jsonObj.isNull(JsonKey.db_extend_id.name())?jsonObj.getString(JsonKey.db_extend_id.name()):""));
                item.setForm_name(jsonObj.has(JsonKey.form_name.name()) && !jsonObj.isNull(JsonKey.form_name.name())?jsonObj.getString(JsonKey.form_name.name()):"");
                item.setUpdate_time(jsonObj.has(JsonKey.update_time.name()) && !jsonObj.isNull(JsonKey.update_time.name())?jsonObj.getString(JsonKey.update_time.name()):"");
                item.setStatus(jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name())?jsonObj.getString(JsonKey.status.name()):"");
            }
            catch (JSONException e)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }
    
    /**
     * Delegates to the five-argument form with "" for every extra argument.
     */
    public static List<ItemAppFormUseDB> convStringToList(String strVal)
    {
    	return convStringToList(strVal, "","","","");
    }
    
    public static List<ItemAppFormUseDB> convStringToList(String strVal, String form_id)
    {
    	return convStringToList(strVal, form_id,"","","");
    }
    
    /**
     * Always returns a list: empty for null or "" input. On any JSONException the entries parsed
     * so far are kept and nothing is logged.
     */
    public static List<ItemAppFormUseDB> convStringToList(String strVal,String form_id, String form_name, String status, String update_time)
    {
    	List<ItemAppFormUseDB> list = new ArrayList<ItemAppFormUseDB>();
        if (strVal != null && !strVal.equalsIgnoreCase(""))
        {
            try
            {
                JSONArray jsonArr = new JSONArray(strVal);
                for (int i = 0; i < jsonArr.length(); i++)
                {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    ItemAppFormUseDB item = new ItemAppFormUseDB();
                    
                    item.setForm_id(jsonObj.has(JsonKey.form_id.name()) && !jsonObj.isNull(JsonKey.form_id.name())?jsonObj.getString(JsonKey.form_id.name()):"");
                    item.setDb_extend_id(ItemAppExtendDB.convStringToList(jsonObj.has(JsonKey.db_extend_id.name()) && !jsonObj.isNull(JsonKey.db_extend_id.name())?jsonObj.getString(JsonKey.db_extend_id.name()):""));
                    item.setForm_name(jsonObj.has(JsonKey.form_name.name()) && !jsonObj.isNull(JsonKey.form_name.name())?jsonObj.getString(JsonKey.form_name.name()):"");
                    item.setUpdate_time(jsonObj.has(JsonKey.update_time.name()) && !jsonObj.isNull(JsonKey.update_time.name())?jsonObj.getString(JsonKey.update_time.name()):"");
                    item.setStatus(jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name())?jsonObj.getString(JsonKey.status.name()):"");
                    list.add(item);
                }
            }
            catch (JSONException e)
            {}
        }

        return list;
    }
	

}
