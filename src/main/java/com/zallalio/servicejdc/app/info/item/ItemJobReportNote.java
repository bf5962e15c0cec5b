/*
 * Holds one job report note (status, punch time and place, text content, two attachment lists, a
 * nested punch location, device info and time zone) and converts it to and from JSON text with
 * org.json. Static methods go field by field through the JsonKey names, so the write and read
 * sides must use the same key strings. There are two write forms. The send form leaves out
 * device_info and uses the send encoders of the attachment and location classes. The full form
 * keeps device_info and stores punch_pi_loc as text. The read methods fill a new instance through
 * its setters, using a caller-supplied trace serial number and empty strings for missing keys. No
 * method passes a JSONException to its caller; a failure ends the conversion and whatever was
 * built so far is returned.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPunchPiLoc;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobReportNote implements Serializable
{
	/**
	 * Fixed at 1, so Java serialization still accepts stored instances after fields are added or
	 * removed; the version check cannot tell the layouts apart.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Label attached to the trace messages this class writes through TraceUtility.
	 */
	private static final String TAG = "ItemJobReportNote";
    
    /**
     * Each constant's name() is the literal JSON key, so renaming a constant changes the stored
     * and sent format, and text written under the old name is then read back as a missing key.
     */
    public enum JsonKey
    {
        trace_sn, job_status, job_proc_status_sn, punch_dttm, punch_location, punch_lat, punch_lng, 
        content, attachment, attachment2, punch_pi_loc, device_info, punch_timezone
    }
    
    public static enum NoteJobStatus
    {
    	P, F, C
    }
    
    /**
     * All these fields are kept as text, latitude and longitude included, and are copied into JSON
     * unchanged, with no parsing or range check.
     */
    private String strTrace_sn;
    private String strJob_status;
    private String strJob_proc_status_sn;
    private String strPunch_dttm;
    private String strPunch_location;
    private String strPunch_lng;
    private String strPunch_lat;
    
    /**
     * Written as whatever ItemJobPunchPiLoc.getJSONObjectToSend returns in the send form, but as a
     * JSON text string in the full form and the list form.
     */
    private ItemJobPunchPiLoc itemJobPunchPiLoc;
    
    private String strContent;
    /**
     * The setters store the caller's list reference as it is, so later changes to that list show
     * up in this note and in its JSON output.
     */
    private List<ItemTraceNoteAtt> lstAttachment;
    private List<ItemAppFile> lstAttachment2;
    
    private String device_info;
    private String punch_timezone;
    
    // device_info is not part of the sent form
    public static String convItemToSendString(ItemJobReportNote item)
    {
        // A null item gives "{}". If a JSONException is thrown, the partly filled object is still
        // returned, holding only the keys put before the failure. device_info is never written in
        // this form.
        JSONObject reJson = new JSONObject();
        
        if(item != null)
        {
            try
            {
            	reJson.put(JsonKey.trace_sn.name(), item.getTrace_sn());
            	reJson.put(JsonKey.job_status.name(), item.getJob_status());
            	reJson.put(JsonKey.job_proc_status_sn.name(), item.getJob_proc_status_sn());
            	
            	reJson.put(JsonKey.punch_dttm.name(), item.getPunch_dttm());
            	reJson.put(JsonKey.punch_location.name(), item.getPunch_location());
            	reJson.put(JsonKey.punch_lng.name(), item.getPunch_lng());
            	reJson.put(JsonKey.punch_lat.name(), item.getPunch_lat());
            	
            	// Both attachment lists go through the send-form list encoders, not the
            	// convListToJSONArray ones that convItemToString uses, so the two outputs can
            	// differ for the same note.
            	reJson.put(JsonKey.attachment.name(), ItemTraceNoteAtt.convListToSendJSONArray(item.getAttachment()));
            	reJson.put(JsonKey.content.name(), item.getContent());
            	reJson.put(JsonKey.attachment2.name(), ItemAppFile.convListToSendJSONArray(item.getAttachment2()));
            	
            	reJson.put(JsonKey.punch_pi_loc.name(), ItemJobPunchPiLoc.getJSONObjectToSend(item.getPunch_pi_loc()));
            	
            	reJson.put(JsonKey.punch_timezone.name(), item.getPunch_timezone());
            }
            catch (JSONException e)
            {
            }
        }

        return reJson.toString();
    }
    
    public static String convItemToString(ItemJobReportNote item)
    {
        // Full form, with the same keys as the send form plus device_info. punch_pi_loc is nested
        // as a JSON string, so a reader must parse it a second time; convStringToItem does this
        // through getString followed by ItemJobPunchPiLoc.convItemToString's counterpart,
        // convStringToItem.
        JSONObject reJson = new JSONObject();
        
        if(item != null)
        {
            try
            {
            	reJson.put(JsonKey.trace_sn.name(), item.getTrace_sn());
            	reJson.put(JsonKey.job_status.name(), item.getJob_status());
            	reJson.put(JsonKey.job_proc_status_sn.name(), item.getJob_proc_status_sn());
            	
            	reJson.put(JsonKey.punch_dttm.name(), item.getPunch_dttm());
            	reJson.put(JsonKey.punch_location.name(), item.getPunch_location());
            	reJson.put(JsonKey.punch_lng.name(), item.getPunch_lng());
            	reJson.put(JsonKey.punch_lat.name(), item.getPunch_lat());
            	
            	reJson.put(JsonKey.attachment.name(), ItemTraceNoteAtt.convListToJSONArray(item.getAttachment()));
            	reJson.put(JsonKey.content.name(), item.getContent());
            	reJson.put(JsonKey.attachment2.name(), ItemAppFile.convListToJSONArray(item.getAttachment2()));
            	
            	reJson.put(JsonKey.punch_pi_loc.name(), ItemJobPunchPiLoc.convItemToString(item.getPunch_pi_loc()));
            	
            	// With org.json, putting a null value removes the key. For example, a null
            	// device_info leaves no device_info key, and convStringToItem then reads it back
            	// as "" rather than null. The same holds for every string field here.
            	reJson.put(JsonKey.device_info.name(), item.getDevice_info());
            	reJson.put(JsonKey.punch_timezone.name(), item.getPunch_timezone());
            }
            catch (JSONException e)
            {
            }
        }

        return reJson.toString();
    }
    
    public static JSONArray convListToJSONArray(List<ItemJobReportNote> list)
    {
        // A null list yields an empty array. A JSONException stops the loop: notes already
        // appended stay in the array, while the failing note and every note after it are dropped,
        // with nothing logged.
        JSONArray jsonArr = new JSONArray();
        
        if(list != null)
        {
            try
            {
                // Elements must be non-null. A null entry throws NullPointerException, which the
                // JSONException handler does not catch.
                for(int i = 0; i < list.size() ;i++)
                {                    
                    JSONObject jsonObj = new JSONObject();
                    
                    jsonObj.put(JsonKey.trace_sn.name(), list.get(i).getTrace_sn());
                    jsonObj.put(JsonKey.job_status.name(), list.get(i).getJob_status());
                    jsonObj.put(JsonKey.job_proc_status_sn.name(), list.get(i).getJob_proc_status_sn());
                	
                	jsonObj.put(JsonKey.punch_dttm.name(), list.get(i).getPunch_dttm());
                	jsonObj.put(JsonKey.punch_location.name(), list.get(i).getPunch_location());
                	jsonObj.put(JsonKey.punch_lng.name(), list.get(i).getPunch_lng());
                	jsonObj.put(JsonKey.punch_lat.name(), list.get(i).getPunch_lat());
                	
                	jsonObj.put(JsonKey.attachment.name(), ItemTraceNoteAtt.convListToJSONArray(list.get(i).getAttachment()));
                	jsonObj.put(JsonKey.content.name(), list.get(i).getContent());
                	jsonObj.put(JsonKey.attachment2.name(), ItemAppFile.convListToJSONArray(list.get(i).getAttachment2()));
                	
                	jsonObj.put(JsonKey.punch_pi_loc.name(), ItemJobPunchPiLoc.convItemToString(list.get(i).getPunch_pi_loc()));
                	
                	jsonObj.put(JsonKey.device_info.name(), list.get(i).getDevice_info());
                	jsonObj.put(JsonKey.punch_timezone.name(), list.get(i).getPunch_timezone());
                    jsonArr.put(jsonObj);
                }
            }
            catch (JSONException e)
            {
            }
        }

        return jsonArr;
    }
    
    public static String convListToString(List<ItemJobReportNote> list)
    {            
        // Same content as convListToJSONArray; a null list gives "[]".
        return convListToJSONArray(list).toString();
    }
    
    //convert string to single object
    public static ItemJobReportNote convStringToItem(String strJson, String strAttachPath, String strNewTrace_sn)
    {
		// Stays null when strJson is null or empty, or when the text does not parse as a JSON
		// object. Once parsing succeeds, the item is created before any field is read, so a later
		// JSONException returns a partly filled note instead of null.
		ItemJobReportNote item = null;
        
        if(strJson != null && !strJson.equalsIgnoreCase(""))
        {
            try
            {
            	JSONObject jsonObj = new JSONObject(strJson);
            	
                item = new ItemJobReportNote();
                
                // Only trace_sn falls back to strNewTrace_sn; every other missing or JSON-null
                // string key becomes "". Example: {"content":"ok"} with strNewTrace_sn "T1" gives
                // trace_sn "T1", content "ok" and job_status "".
                item.setTrace_sn(jsonObj.has(JsonKey.trace_sn.name()) && !jsonObj.isNull(JsonKey.trace_sn.name()) ? jsonObj.getString(JsonKey.trace_sn.name()) : strNewTrace_sn);
                item.setJob_status(jsonObj.has(JsonKey.job_status.name()) && !jsonObj.isNull(JsonKey.job_status.name()) ? jsonObj.getString(JsonKey.job_status.name()) : "");
                item.setJob_proc_status_sn(jsonObj.has(JsonKey.job_proc_status_sn.name()) && !jsonObj.isNull(JsonKey.job_proc_status_sn.name()) ? jsonObj.getString(JsonKey.job_proc_status_sn.name()) : "");
                
                item.setPunch_dttm(jsonObj.has(JsonKey.punch_dttm.name()) && !jsonObj.isNull(JsonKey.punch_dttm.name()) ? jsonObj.getString(JsonKey.punch_dttm.name()) : "");
                item.setPunch_location(jsonObj.has(JsonKey.punch_location.name()) && !jsonObj.isNull(JsonKey.punch_location.name()) ? jsonObj.getString(JsonKey.punch_location.name()) : "");
                item.setPunch_lng(jsonObj.has(JsonKey.punch_lng.name()) && !jsonObj.isNull(JsonKey.punch_lng.name()) ? jsonObj.getString(JsonKey.punch_lng.name()) : "");
                item.setPunch_lat(jsonObj.has(JsonKey.punch_lat.name()) && !jsonObj.isNull(JsonKey.punch_lat.name()) ? jsonObj.getString(JsonKey.punch_lat.name()) : "");
                
                item.setContent(jsonObj.has(JsonKey.content.name()) && !jsonObj.isNull(JsonKey.content.name()) ? jsonObj.getString(JsonKey.content.name()) : "");
                
                // The attachment value is fetched with getString and parsed again by
                // ItemTraceNoteAtt, which also receives strNewTrace_sn. An absent key hands it "".
                item.setAttachment(ItemTraceNoteAtt.convStringToList(jsonObj.has(JsonKey.attachment.name()) && !jsonObj.isNull(JsonKey.attachment.name()) ? jsonObj.getString(JsonKey.attachment.name()) : "", strNewTrace_sn));
                
                // attachment2 parsing also receives strAttachPath and two empty trailing
                // arguments, whose meaning is defined by ItemAppFile.convStringToList.
                item.setAttachment2(ItemAppFile.convStringToList(jsonObj.has(JsonKey.attachment2.name()) && !jsonObj.isNull(JsonKey.attachment2.name()) ? jsonObj.getString(JsonKey.attachment2.name()) : "", strAttachPath, strNewTrace_sn, "", ""));
                
                // punch_pi_loc is expected as text here, which matches convItemToString. The send
                // form writes an object under this key instead.
                item.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(jsonObj.has(JsonKey.punch_pi_loc.name()) && !jsonObj.isNull(JsonKey.punch_pi_loc.name()) ? jsonObj.getString(JsonKey.punch_pi_loc.name()) : ""));
                
                item.setDevice_info(jsonObj.has(JsonKey.device_info.name()) && !jsonObj.isNull(JsonKey.device_info.name()) ? jsonObj.getString(JsonKey.device_info.name()) : "");
                item.setPunch_timezone(jsonObj.has(JsonKey.punch_timezone.name()) && !jsonObj.isNull(JsonKey.punch_timezone.name()) ? jsonObj.getString(JsonKey.punch_timezone.name()) : "");
            }
            catch (JSONException e)
            {
            	// Only this read method logs the failure. Afterwards the method still returns the
            	// item built so far, or null if the text itself did not parse.
            	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return item;
    }
    
    //convert string to object list
    public static List<ItemJobReportNote> convStringToList(String jsonStr, String strAttachPath, String strNewTrace_sn)
    {
		// Never returns null. The list is empty for null or empty input, or when the text does not
		// parse as a JSON array.
		List<ItemJobReportNote> list = new ArrayList<ItemJobReportNote>();
        
        if(jsonStr != null && !jsonStr.equalsIgnoreCase(""))
        {
            try
            {
            	JSONArray mainJson = new JSONArray(jsonStr);

            	ItemJobReportNote item;
            	JSONObject jsonObj;
                for(int i=0; i < mainJson.length(); i++)
                {
                	// getJSONObject throws if an element is not an object. The loop then stops,
                	// keeps the notes already added and logs nothing.
                	jsonObj = mainJson.getJSONObject(i);
                	
                    item = new ItemJobReportNote();
                    
                    // Same field rules as convStringToItem: trace_sn falls back to strNewTrace_sn,
                    // and other missing or null keys become "". Every element shares the same
                    // fallback serial number and attachment path.
                    item.setTrace_sn(jsonObj.has(JsonKey.trace_sn.name()) && !jsonObj.isNull(JsonKey.trace_sn.name()) ? jsonObj.getString(JsonKey.trace_sn.name()) : strNewTrace_sn);
                    item.setJob_status(jsonObj.has(JsonKey.job_status.name()) && !jsonObj.isNull(JsonKey.job_status.name()) ? jsonObj.getString(JsonKey.job_status.name()) : "");
                    item.setJob_proc_status_sn(jsonObj.has(JsonKey.job_proc_status_sn.name()) && !jsonObj.isNull(JsonKey.job_proc_status_sn.name()) ? jsonObj.getString(JsonKey.job_proc_status_sn.name()) : "");
                    
                    item.setPunch_dttm(jsonObj.has(JsonKey.punch_dttm.name()) && !jsonObj.isNull(JsonKey.punch_dttm.name()) ? jsonObj.getString(JsonKey.punch_dttm.name()) : "");
                    item.setPunch_location(jsonObj.has(JsonKey.punch_location.name()) && !jsonObj.isNull(JsonKey.punch_location.name()) ? jsonObj.getString(JsonKey.punch_location.name()) : "");
                    item.setPunch_lng(jsonObj.has(JsonKey.punch_lng.name()) && !jsonObj.isNull(JsonKey.punch_lng.name()) ? jsonObj.getString(JsonKey.punch_lng.name()) : "");
                    item.setPunch_lat(jsonObj.has(JsonKey.punch_lat.name()) && !jsonObj.isNull(JsonKey.punch_lat.name()) ? jsonObj.getString(JsonKey.punch_lat.name()) : "");
                    
                    item.setContent(jsonObj.has(JsonKey.content.name()) && !jsonObj.isNull(JsonKey.content.name()) ? jsonObj.getString(JsonKey.content.name()) : "");
                    
                    item.setAttachment(ItemTraceNoteAtt.convStringToList(jsonObj.has(JsonKey.attachment.name()) && !jsonObj.isNull(JsonKey.attachment.name()) ? jsonObj.getString(JsonKey.attachment.name()) : "", strNewTrace_sn));
                    
                    item.setAttachment2(ItemAppFile.convStringToList(jsonObj.has(JsonKey.attachment2.name()) && !jsonObj.isNull(JsonKey.attachment2.name()) ? jsonObj.getString(JsonKey.attachment2.name()) : "", strAttachPath, strNewTrace_sn, "", ""));
                    
                    item.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(jsonObj.has(JsonKey.punch_pi_loc.name()) && !jsonObj.isNull(JsonKey.punch_pi_loc.name()) ? jsonObj.getString(JsonKey.punch_pi_loc.name()) : ""));
                    
                    // The note is added before its last two fields are set. Because the list holds
                    // the reference, those setters still reach the listed note. If either throws,
                    // that partly filled note stays in the result.
                    list.add(item);
                    
                    item.setDevice_info(jsonObj.has(JsonKey.device_info.name()) && !jsonObj.isNull(JsonKey.device_info.name()) ? jsonObj.getString(JsonKey.device_info.name()) : "");
                    item.setPunch_timezone(jsonObj.has(JsonKey.punch_timezone.name()) && !jsonObj.isNull(JsonKey.punch_timezone.name()) ? jsonObj.getString(JsonKey.punch_timezone.name()) : "");
                }
            }
            catch (JSONException e)
            {
            }
        }

        return list;
    }
    
    /**
     * The getters return the stored references directly, so a caller that edits a returned list
     * edits this note.
     */
    public List<ItemTraceNoteAtt> getAttachment()
	{
		return lstAttachment;
	}

	public List<ItemAppFile> getAttachment2()
	{
		return lstAttachment2;
	}

	public String getContent()
	{
		return strContent;
	}

	public String getDevice_info()
	{
		return device_info;
	}
	
	public String getJob_proc_status_sn()
	{
		return strJob_proc_status_sn;
	}

	public String getJob_status()
	{
		return strJob_status;
	}

	public String getPunch_dttm()
	{
		return strPunch_dttm;
	}

	public String getPunch_lat()
	{
		return strPunch_lat;
	}

	public String getPunch_lng()
	{
		return strPunch_lng;
	}

	public String getPunch_location()
	{
		return strPunch_location;
	}

	public ItemJobPunchPiLoc getPunch_pi_loc()
	{
		return itemJobPunchPiLoc;
	}

	/**
	 * Converts the nested location again on each call, into the same text form that the full JSON
	 * stores under punch_pi_loc.
	 */
	public String getPunch_pi_loc_Str()
	{
		return ItemJobPunchPiLoc.convItemToString(itemJobPunchPiLoc);
	}
	
	public String getPunch_timezone()
	{
		return punch_timezone;
	}

	public String getTrace_sn()
	{
		return strTrace_sn;
	}

	public void setAttachment(List<ItemTraceNoteAtt> lstAttachment)
	{
		this.lstAttachment = lstAttachment;
	}

	public void setAttachment2(List<ItemAppFile> lstAttachment2)
	{
		this.lstAttachment2 = lstAttachment2;
	}

	public void setContent(String strContent)
	{
		this.strContent = strContent;
	}

	public void setDevice_info(String device_info)
	{
		// A null value is only logged with a fixed message and is still stored. On output the key
		// is then left out and reads back as "".
		if(device_info == null)
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "device_info");
		}
		this.device_info = device_info;
	}
	
	public void setJob_proc_status_sn(String strJob_proc_status_sn)
	{
		this.strJob_proc_status_sn = strJob_proc_status_sn;
	}

	public void setJob_status(String strJob_status)
	{
		this.strJob_status = strJob_status;
	}

	public void setPunch_dttm(String strPunch_dttm)
	{
		this.strPunch_dttm = strPunch_dttm;
	}

	public void setPunch_lat(String strPunch_lat)
	{
		this.strPunch_lat = strPunch_lat;
	}

	public void setPunch_lng(String strPunch_lng)
	{
		this.strPunch_lng = strPunch_lng;
	}

	public void setPunch_location(String strPunch_location)
	{
		this.strPunch_location = strPunch_location;
	}

	public void setPunch_pi_loc(ItemJobPunchPiLoc itemJobPunchPiLoc)
	{
		this.itemJobPunchPiLoc = itemJobPunchPiLoc;
	}

	public void setPunch_timezone(String punch_timezone)
	{
		this.punch_timezone = punch_timezone;
	}
	
	/**
	 * No setter validates or copies its argument. Values become JSON exactly as stored, with null
	 * fields omitted.
	 */
	public void setTrace_sn(String strTrace_sn)
	{
		this.strTrace_sn = strTrace_sn;
	}
}
