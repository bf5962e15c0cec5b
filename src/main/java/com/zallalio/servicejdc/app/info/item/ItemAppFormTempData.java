/*
 * Holds one cached form record (ids, reply code, job serial number, BPM numbers, draft and update
 * flags, cache position, name and form data) and turns single records or lists of them into JSON
 * text and back, using the JsonKey constant names as keys. The writers put every field as it is,
 * while the readers fill a missing or null key with a default: "" for text, -1 for the three BPM
 * numbers, "Y" for Is_new and "N" for Is_DataUpdate. getLocationData separately builds a localized
 * sentence saying where a form was cached, choosing the wording by emTempDataPosition and pulling
 * job details through convJobTimeString. No state is shared between instances.
 */
package com.zallalio.servicejdc.app.info.item;

import android.content.Context;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppFormTempData implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemAppFormTempData.class.getSimpleName();
    /**
     * Default that both readers give Bpm_flow_id, Bpm_doc_id and Bpm_latest_version when the key
     * is absent or null; a newly constructed object still holds 0 in these fields until a setter
     * runs.
     */
    private static final int BPM_INTEGER_DEF = -1;
    private String sForm_id;
    private String sReply_code;
    private String sJob_sn;
    private int iBpm_flow_id;
    private int iBpm_doc_id;
    private String sIs_new;
    private String sTemp_data_position;
    private String sForm_name;
    private String sForm_data;
    private String sIs_DataUpdate;
    private int iBpm_latest_version;

    
    /**
     * Each constant's name() is the JSON key used by the writers and readers below, so renaming a
     * constant changes the stored format and stops older strings from being read into that field.
     */
    public static enum JsonKey
    {
        Form_id,
        Reply_code, 
        Job_sn, 
        Bpm_flow_id,
        Bpm_doc_id,
        Is_new, 
        Temp_data_position, 
        Form_name,
        Form_data,
        Is_DataUpdate,
        Bpm_latest_version;
    }

    
    public int getBpm_doc_id()
    {
        return iBpm_doc_id;
    }
    public int getBpm_flow_id()
    {
        return iBpm_flow_id;
    }
    public int getBpm_latest_version()
    {
        return iBpm_latest_version;
    }
    public String getForm_data()
    {
        return sForm_data;
    }
    public String getForm_id()
    {
        return sForm_id;
    }
    public String getForm_name()
    {
        return sForm_name;
    }
    public String getIs_DataUpdate()
    {
        return sIs_DataUpdate;
    }
    public String getIs_new()
    {
        return sIs_new;
    }
    public String getJob_sn()
    {
        return sJob_sn;
    }
    public String getReply_code()
    {
        return sReply_code;
    }
    public String getTemp_data_position()
    {
        return sTemp_data_position;
    }
    
    
    public void setBpm_doc_id(int iBpm_doc_id)
    {
        this.iBpm_doc_id = iBpm_doc_id;
    }
    
    public void setBpm_flow_id(int iBpm_flow_id)
    {
        this.iBpm_flow_id = iBpm_flow_id;
    }
   
    public void setBpm_latest_version(int iBpm_latest_version)
    {
        this.iBpm_latest_version = iBpm_latest_version;
    }
    
    public void setForm_data(String sForm_data)
    {
        this.sForm_data = sForm_data;
    }
    
    public void setForm_id(String sForm_id)
    {
        this.sForm_id = sForm_id;
    }
    
    public void setForm_name(String sForm_name)
    {
        this.sForm_name = sForm_name;
    }
    
    public void setIs_DataUpdate(String sIs_DataUpdate)
    {
        this.sIs_DataUpdate = sIs_DataUpdate;
    }
   
    public void setIs_new(String sIs_new)
    {
        this.sIs_new = sIs_new;
    }
    
    public void setJob_sn(String sJob_sn)
    {
        this.sJob_sn = sJob_sn;
    }
    
    public void setReply_code(String sReply_code)
    {
        this.sReply_code = sReply_code;
    }
    
    public void setTemp_data_position(String sTemp_data_position)
    {
        this.sTemp_data_position = sTemp_data_position;
    }

    
    
    /**
     * A null item gives "{}". On Android, putting a null String value removes the key rather than
     * writing JSON null, so a record with a null Form_name is written without that key and reads
     * back as "". If a JSONException is thrown, it is swallowed and the keys written so far are
     * returned.
     */
    public static String convItemToString(ItemAppFormTempData item)
    {
        JSONObject jsonObj = new JSONObject();

        try
        {
            if (item != null)
            {
                jsonObj.put(JsonKey.Form_id.name(), item.getForm_id());
                jsonObj.put(JsonKey.Reply_code.name(), item.getReply_code());
                jsonObj.put(JsonKey.Job_sn.name(), item.getJob_sn());
                jsonObj.put(JsonKey.Bpm_flow_id.name(), item.getBpm_flow_id());
                jsonObj.put(JsonKey.Bpm_doc_id.name(), item.getBpm_doc_id());
                jsonObj.put(JsonKey.Is_new.name(), item.getIs_new());
                jsonObj.put(JsonKey.Temp_data_position.name(), item.getTemp_data_position());
                jsonObj.put(JsonKey.Form_name.name(), item.getForm_name());
                jsonObj.put(JsonKey.Form_data.name(), item.getForm_data());
                jsonObj.put(JsonKey.Is_DataUpdate.name(), item.getIs_DataUpdate());
                jsonObj.put(JsonKey.Bpm_latest_version.name(), item.getBpm_latest_version());
            }
        }
        catch (JSONException e)
        {}

        return jsonObj.toString();
    }
    
    /**
     * A null list gives an empty array. Each element must be non-null, because only JSONException
     * is caught. If that exception occurs, the loop stops and the array keeps the objects added
     * before it.
     */
    public static JSONArray convListToJSONArray(List<ItemAppFormTempData> lstItem)
    {
        JSONArray jsonArray = new JSONArray();

        try
        {
            if (lstItem != null)
            {
                for (int i = 0; i < lstItem.size(); i++)
                {
                    ItemAppFormTempData item = lstItem.get(i);
                    
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JsonKey.Form_id.name(), item.getForm_id());
                    jsonObj.put(JsonKey.Reply_code.name(), item.getReply_code());
                    jsonObj.put(JsonKey.Job_sn.name(), item.getJob_sn());
                    jsonObj.put(JsonKey.Bpm_flow_id.name(), item.getBpm_flow_id());
                    jsonObj.put(JsonKey.Bpm_doc_id.name(), item.getBpm_doc_id());
                    jsonObj.put(JsonKey.Is_new.name(), item.getIs_new());
                    jsonObj.put(JsonKey.Temp_data_position.name(), item.getTemp_data_position());
                    jsonObj.put(JsonKey.Form_name.name(), item.getForm_name());
                    jsonObj.put(JsonKey.Form_data.name(), item.getForm_data());
                    jsonObj.put(JsonKey.Is_DataUpdate.name(), item.getIs_DataUpdate());
                    jsonObj.put(JsonKey.Bpm_latest_version.name(), item.getBpm_latest_version());
                    
                    
                    jsonArray.put(jsonObj);
                }
            }
        }
        catch (JSONException e)
        {}

        return jsonArray;
    }
    
    /**
     * Returns "[]" for a null or empty list.
     */
    public static String convListToString(List<ItemAppFormTempData> lstItem)
    {
        return convListToJSONArray(lstItem).toString();
    }
    
    /**
     * Returns null for null or "" input, and also when the text is not a JSON object, which is
     * logged at verbose level. The object exists once parsing succeeds, so a failure in a later
     * getInt, for example Bpm_doc_id holding non-numeric text, returns a partly filled record.
     * Worked example: {"Form_id":"A1"} gives Form_id "A1", Is_new "Y", Is_DataUpdate "N", all
     * three BPM numbers -1 and every other text field "".
     */
    public static ItemAppFormTempData convStringToItem(String strVal)
    {
        ItemAppFormTempData item = null;
        if (strVal != null && !strVal.equalsIgnoreCase(""))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(strVal);
                item = new ItemAppFormTempData();
                // Both has() and isNull() are checked so that an absent key and an explicit JSON
                // null both fall back to the default instead of throwing or storing the text
                // "null".
                item.setForm_id(jsonObj.has(JsonKey.Form_id.name()) && !jsonObj.isNull(JsonKey.Form_id.name())?jsonObj.getString(JsonKey.Form_id.name()):"");
                item.setReply_code(jsonObj.has(JsonKey.Reply_code.name()) && !jsonObj.isNull(JsonKey.Reply_code.name())?jsonObj.getString(JsonKey.Reply_code.name()):"");
                item.setJob_sn(jsonObj.has(JsonKey.Job_sn.name()) && !jsonObj.isNull(JsonKey.Job_sn.name())?jsonObj.getString(JsonKey.Job_sn.name()):"");
                item.setBpm_flow_id(jsonObj.has(JsonKey.Bpm_flow_id.name()) && !jsonObj.isNull(JsonKey.Bpm_flow_id.name())?jsonObj.getInt(JsonKey.Bpm_flow_id.name()):BPM_INTEGER_DEF);
                item.setBpm_doc_id(jsonObj.has(JsonKey.Bpm_doc_id.name()) && !jsonObj.isNull(JsonKey.Bpm_doc_id.name())?jsonObj.getInt(JsonKey.Bpm_doc_id.name()):BPM_INTEGER_DEF);
                item.setIs_new(jsonObj.has(JsonKey.Is_new.name()) && !jsonObj.isNull(JsonKey.Is_new.name())?jsonObj.getString(JsonKey.Is_new.name()):"Y");
                item.setTemp_data_position(jsonObj.has(JsonKey.Temp_data_position.name()) && !jsonObj.isNull(JsonKey.Temp_data_position.name())?jsonObj.getString(JsonKey.Temp_data_position.name()):"");
                item.setForm_name(jsonObj.has(JsonKey.Form_name.name()) && !jsonObj.isNull(JsonKey.Form_name.name())?jsonObj.getString(JsonKey.Form_name.name()):"");
                item.setForm_data(jsonObj.has(JsonKey.Form_data.name()) && !jsonObj.isNull(JsonKey.Form_data.name())?jsonObj.getString(JsonKey.Form_data.name()):"");
                item.setIs_DataUpdate(jsonObj.has(JsonKey.Is_DataUpdate.name()) && !jsonObj.isNull(JsonKey.Is_DataUpdate.name())?jsonObj.getString(JsonKey.Is_DataUpdate.name()):"N");
                item.setBpm_latest_version(jsonObj.has(JsonKey.Bpm_latest_version.name()) && !jsonObj.isNull(JsonKey.Bpm_latest_version.name())?jsonObj.getInt(JsonKey.Bpm_latest_version.name()):BPM_INTEGER_DEF);
            }
            catch (JSONException e)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return item;
    }
    
    /**
     * Always returns a list and never null: the list is empty for null or "" input. Each array
     * element must be a JSON object. On any JSONException the records parsed before it are kept
     * and the rest are dropped, with nothing logged, unlike convStringToItem.
     */
    public static List<ItemAppFormTempData> convStringToList(String strVal)
    {
        List<ItemAppFormTempData> list = new ArrayList<ItemAppFormTempData>();
        if (strVal != null && !strVal.equalsIgnoreCase(""))
        {
            try
            {
                JSONArray jsonArr = new JSONArray(strVal);
                for (int i = 0; i < jsonArr.length(); i++)
                {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    ItemAppFormTempData item = new ItemAppFormTempData();
                    item.setForm_id(jsonObj.has(JsonKey.Form_id.name()) && !jsonObj.isNull(JsonKey.Form_id.name())?jsonObj.getString(JsonKey.Form_id.name()):"");
                    item.setReply_code(jsonObj.has(JsonKey.Reply_code.name()) && !jsonObj.isNull(JsonKey.Reply_code.name())?jsonObj.getString(JsonKey.Reply_code.name()):"");
                    item.setJob_sn(jsonObj.has(JsonKey.Job_sn.name()) && !jsonObj.isNull(JsonKey.Job_sn.name())?jsonObj.getString(JsonKey.Job_sn.name()):"");
                    item.setBpm_flow_id(jsonObj.has(JsonKey.Bpm_flow_id.name()) && !jsonObj.isNull(JsonKey.Bpm_flow_id.name())?jsonObj.getInt(JsonKey.Bpm_flow_id.name()):BPM_INTEGER_DEF);
                    item.setBpm_doc_id(jsonObj.has(JsonKey.Bpm_doc_id.name()) && !jsonObj.isNull(JsonKey.Bpm_doc_id.name())?jsonObj.getInt(JsonKey.Bpm_doc_id.name()):BPM_INTEGER_DEF);
                    item.setIs_new(jsonObj.has(JsonKey.Is_new.name()) && !jsonObj.isNull(JsonKey.Is_new.name())?jsonObj.getString(JsonKey.Is_new.name()):"Y");
                    item.setTemp_data_position(jsonObj.has(JsonKey.Temp_data_position.name()) && !jsonObj.isNull(JsonKey.Temp_data_position.name())?jsonObj.getString(JsonKey.Temp_data_position.name()):"");
                    item.setForm_name(jsonObj.has(JsonKey.Form_name.name()) && !jsonObj.isNull(JsonKey.Form_name.name())?jsonObj.getString(JsonKey.Form_name.name()):"");  
                    item.setForm_data(jsonObj.has(JsonKey.Form_data.name()) && !jsonObj.isNull(JsonKey.Form_data.name())?jsonObj.getString(JsonKey.Form_data.name()):"");
                    item.setIs_DataUpdate(jsonObj.has(JsonKey.Is_DataUpdate.name()) && !jsonObj.isNull(JsonKey.Is_DataUpdate.name())?jsonObj.getString(JsonKey.Is_DataUpdate.name()):"N");
                    item.setBpm_latest_version(jsonObj.has(JsonKey.Bpm_latest_version.name()) && !jsonObj.isNull(JsonKey.Bpm_latest_version.name())?jsonObj.getInt(JsonKey.Bpm_latest_version.name()):BPM_INTEGER_DEF);
                   
                    
                    list.add(item);
                }
            }
            catch (JSONException e)
            {}
        }

        return list;
    }
    
    
    //取得表單建立位置
    public static String getLocationData(Context context, emTempDataPosition emPos, boolean isNew, String strFormName, 
    		String strFormUUID, ItemJobsInfo item_info, String job_name, String check_Layer) {
    	
    	// Builds the cache-location message by first collecting job details, used only when the
    	// position is a job position and item_info is non-null, and then formatting one of three
    	// message resources chosen by emPos. Job details not collected stay "" and are still
    	// passed into the format.
    	String strLocationName = "";
    	String strLocationJobNo = "", strLocationJobTime = "", strLocationCusName = "", strLocationJobContent = "";
    	
    	//如果是工作報表排的工作才需要這些資訊
    	if(emPos.getIsJob() && item_info != null){
    		//排班編號
    		strLocationJobNo = item_info.getJob_sn();
    		//排班時間
    		strLocationJobTime = convJobTimeString(context, item_info);
    		//客戶名稱
    		strLocationCusName = item_info.getCust_name();
    		//排班內容前二十碼
    		strLocationJobContent = "";
    		// Trims the job content and cuts it to 20 characters plus "...". For example, 25
    		// trimmed characters become the first 20 followed by "...", 23 characters in all,
    		// while exactly 20 characters are left whole.
    		if(!AppUtility.isEmptyString(item_info.getJob_content())){
    			strLocationJobContent = item_info.getJob_content().trim();
    			if(strLocationJobContent.length() > 20){
    				strLocationJobContent = strLocationJobContent.substring(0, 20) + "...";
    			}
    		}
    	}
    	
    	// The nodef and batch_table positions match no case, so for them the method returns "".
    	switch(emPos){
    		case report://工作報表-自由報表
    			// A new form only gets the "new" label, while a draft also has its UUID appended
    			// to the form name shown in the message.
    			if(isNew){//新增
    				strLocationName = context.getResources().getString(R.string.cache_location_form_new);
    			}else {//草稿
    				strLocationName = context.getResources().getString(R.string.cache_location_form_draft);
            		// Changes only the local copy, for example the name "Daily" with UUID "u1"
            		// becomes "Daily(u1)"; the caller's string is untouched.
            		strFormName += "(" + strFormUUID + ")";
    			}
    			// The free-report message takes just two arguments, the location label and the
    			// form name, with no job details.
    			strLocationName = context.getResources().getString(R.string.msg_form_abnormal_cache_location1, strLocationName, strFormName);
        		break;
        	case report_job://工作報表-排班選填
        		if(isNew){//新增
        			strLocationName = context.getResources().getString(R.string.cache_location_form_optional_new);
        		}else {//草稿
        			strLocationName = context.getResources().getString(R.string.cache_location_form_optional_draft);
	        		strFormName += "(" + strFormUUID + ")";
    			}
        		// The job message takes six arguments: the label, the form name, then the job
        		// number, time, customer name and shortened content collected above.
        		strLocationName = context.getResources().getString(R.string.msg_form_abnormal_cache_location2, strLocationName, strFormName, 
        				strLocationJobNo, strLocationJobTime, strLocationCusName, strLocationJobContent);
	    		break;
        	case report_jobassign_normal://工作指派
        		strLocationName = context.getResources().getString(R.string.cache_location_form_assign);
        		strLocationName = context.getResources().getString(R.string.msg_form_abnormal_cache_location2, strLocationName, strFormName, 
        				strLocationJobNo, strLocationJobTime, strLocationCusName, strLocationJobContent);
        		break;
        	case report_jobassign_sign://工作需核可
        		strLocationName = context.getResources().getString(R.string.cache_location_form_required_approval);
        		strLocationName = context.getResources().getString(R.string.msg_form_abnormal_cache_location2, strLocationName, strFormName, 
        				strLocationJobNo, strLocationJobTime, strLocationCusName, strLocationJobContent);
        		break;
        	case report_signing://簽名檔
        		strLocationName = context.getResources().getString(R.string.cache_location_approval_management);
                // The signing message uses the job_name and check_Layer parameters instead of the
                // details from item_info.
                strLocationName = context.getResources().getString(R.string.msg_form_abnormal_cache_location3, strLocationName, strFormName, job_name, check_Layer);
        		break;
    	}
    	return strLocationName;
    }
 
    
	/**
	 * Chooses the wording from the two flags, compared without regard to case: Y/Y gives the
	 * all-day title with start~end; Y/N gives the deadline title with only the first 10 characters
	 * of the deadline; any other pair, including a non-Y all-day flag, gives the scheduled title
	 * with start~end. Both flags must be non-null and the deadline must be at least 10 characters
	 * long in the Y/N case.
	 */
	private static String convJobTimeString(Context context,ItemJobsInfo item) {
	    if (item.getIs_all_day_job().equalsIgnoreCase("Y") && item.getHas_schedule().equalsIgnoreCase("Y"))
	    {//全天班
	        return context.getText(R.string.schedule_Detail_Title_All) + "(" + item.getJob_dttm_start() + "~" + item.getJob_dttm_end() + ")";
	    }
	    else if (item.getIs_all_day_job().equalsIgnoreCase("Y") && item.getHas_schedule().equalsIgnoreCase("N"))
	    {//不排班_DL
	        return context.getText(R.string.schedule_Detail_Title_DL) + "(" + item.getJob_deadline().substring(0, 10) + ")";
	    }
	    else
	    {//排班_NOW
	        return context.getText(R.string.schedule_Detail_Title_Now) + "(" + item.getJob_dttm_start() + "~" + item.getJob_dttm_end() + ")";
	    }
	}
	
	
	/**
	 * Each position pairs a stored code string with a label resource and an isJob flag;
	 * getLocationData reads isJob to decide whether to collect job details.
	 */
	public enum emTempDataPosition {
		nodef("nodef", R.string.msg_List_Group_unknow, false),//未定義
		report("report", R.string.report_form_query_form_title, false),//工作報表-自由報表
		report_job("report_job", R.string.schedule_Detail_job_normal_form, true),//工作報表-排班選填
		report_jobassign_normal("report_jobassign_normal", R.string.schedule_jobadd_job_form_title, true),//工作指派
		report_jobassign_sign("report_jobassign_sign", R.string.schedule_jobadd_job_flow_title, true),//工作需核可
		report_signing("report_signing", R.string.sign_Title, false),//簽名檔
		batch_table("batch_table", R.string.table_batch_view_edit, false);//批次檢視編輯
		
		private String code;
		private int name_id;
		private boolean isJob;//是否為排班
		
		private emTempDataPosition(String code, int name_id, boolean isJob){
			this.code = code;
			this.name_id = name_id;
			this.isJob = isJob;
		}
		
		public String getCode(){
			return this.code;
		}
		
		public boolean getIsJob(){
			return this.isJob;
		}
		
		public int getName_id(){
			return this.name_id;
		}
		
		/**
		 * An instance method, so any constant can call it, for example
		 * nodef.getTempDataPosition("report_job") returns report_job. The match is exact and
		 * case-sensitive, and an unknown or null code returns nodef.
		 */
		public emTempDataPosition getTempDataPosition(String code){
			for(emTempDataPosition item : emTempDataPosition.values()){
				if(item.getCode().equals(code)){
					return item;
				}
			}
			return emTempDataPosition.nodef;
		}
	}
    
	
}
