/*
 * Holds the twelve fields of one job entry and converts them to and from JSON text, either one at
 * a time or as lists, with each JSON key taken from the name of a JsonKey constant. The writers
 * build one JSONObject per item from the getters. The readers fill a new instance through the
 * setters, and an absent or JSON-null key becomes "" for text, null for the two arrays and 0 for
 * priority. Java serialization is supported too: the two JSONArray fields are left out of the
 * default field set and carried as their JSON text by writeObject and readObject, which must agree
 * on order.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobsListByCust implements Serializable
{
    /**
     * Streams written with a different value fail to deserialize, so keep it fixed while the
     * stored layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemJobsListByCust";
    /**
     * The constant names are used verbatim as JSON keys via name(), so renaming one changes both
     * the key written and the key looked up; job_flowforms is the key for the field
     * lstItemFlowforms.
     */
    public enum JsonKey
    {
        job_sn,
        job_id,
        job_content,
        job_status_code,  // 单据工单状态
        job_proc_status_desc,  // 流程状态
        job_tags,
        job_forms,
        job_dttm,
        assigned_user_str,
        job_flowforms,
        cust_name,
        priority
    }

    private String strJob_sn;  // 工单编号
    private String strJob_id;
    private String strJob_content;  // 工单内容
    private String strJob_status_code;  // 单据工单状态
    private String strJob_proc_status_desc;  // 流程状态
    private String strJob_tags;
    /**
     * Transient, so defaultWriteObject skips it; writeObject stores it separately as JSON text,
     * and null stays null after a round trip.
     */
    private transient JSONArray aryJob_forms = null;
    private String strJob_dttm;  // 工作日期
    private String strAssigned_user_str;  // 处理人
    /**
     * Also transient and carried as text, written second after the job forms array.
     */
    private transient JSONArray lstItemFlowforms = null;  // 工单流程
    private String strCust_name;  // 客户名称
    /**
     * Stays 0 when the parsed JSON has no priority key or has null there.
     */
    private int priority = 0;  // 优先级

    public ItemJobsListByCust()
    {
    }

    /**
     * Writes the default fields first, then the forms array text, then the flow-forms text, each
     * as a String or null; readObject reads in exactly this order, so the two methods must change
     * together.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(aryJob_forms != null ? aryJob_forms.toString() : null);
        out.writeObject(lstItemFlowforms != null ? lstItemFlowforms.toString() : null);
    }

    /**
     * Reverses writeObject: after the default fields, the two Strings are read back in the same
     * order and each non-null one is parsed into a new JSONArray.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String strForms = (String) in.readObject();
        String strFlowforms = (String) in.readObject();
        try
        {
            aryJob_forms = strForms != null ? new JSONArray(strForms) : null;
            lstItemFlowforms = strFlowforms != null ? new JSONArray(strFlowforms) : null;
        }
        catch (JSONException e)
        {
            // Text that does not parse as a JSON array makes the whole deserialization fail as an
            // IOException, with the JSONException as its cause.
            throw new IOException(e);
        }
    }

    public String getAssigned_user_str()
    {
        return strAssigned_user_str;
    }

    public String getCust_name()
    {
        return strCust_name;
    }

    public String getJob_content()
    {
        return strJob_content;
    }

    public String getJob_dttm()
    {
        return strJob_dttm;
    }

    public JSONArray getJob_forms()
    {
        return aryJob_forms;
    }

    public String getJob_id()
    {
        return strJob_id;
    }

    public String getJob_proc_status_desc()
    {
        return strJob_proc_status_desc;
    }

    public String getJob_sn()
    {
        return strJob_sn;
    }

    public String getJob_status_code()
    {
        return strJob_status_code;
    }

    public String getJob_tags()
    {
        return strJob_tags;
    }

    public JSONArray getLstItemFlowforms()
    {
        return lstItemFlowforms;
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * Builds one JSONObject from the getters under all twelve keys and returns its text; a null
     * item gives "{}". Priority is written as a number, and the keys must stay the same as the
     * ones convStringToItem reads.
     */
    public static String convItemToString(ItemJobsListByCust item) throws JSONException
    {
        JSONObject jsonData = new JSONObject();
        if (item != null)
        {
            jsonData.put (JsonKey.job_sn.name(), item.getJob_sn());
            jsonData.put (JsonKey.job_id.name(), item.getJob_id());
            jsonData.put(JsonKey.job_content.name(), item.getJob_content());
            jsonData.put (JsonKey.job_status_code.name(), item.getJob_status_code());
            jsonData.put (JsonKey.job_proc_status_desc.name(), item.getJob_proc_status_desc());
            jsonData.put (JsonKey.job_tags.name(), item.getJob_tags());
            jsonData.put (JsonKey.job_forms.name(), item.getJob_forms());
            jsonData.put (JsonKey.job_dttm.name(), item.getJob_dttm());
            jsonData.put (JsonKey.assigned_user_str.name(), item.getAssigned_user_str());
            jsonData.put (JsonKey.job_flowforms.name(), item.getLstItemFlowforms());
            jsonData.put (JsonKey.cust_name.name(), item.getCust_name());
            jsonData.put(JsonKey.priority.name(), item.getPriority());
        }
        return jsonData.toString();
    }

    /**
     * Repeats the per-item mapping of convItemToString for each element, keeping list order, and
     * returns an empty array for a null list; every element must be non-null because its getters
     * are called directly.
     */
    public static JSONArray convListToJSONArray(List<ItemJobsListByCust> lisItems) throws JSONException
    {
        JSONArray jsonAry = new JSONArray();
        if (lisItems != null)
        {
            for (int aa=0; aa<lisItems.size(); aa++)
            {
                JSONObject jsonData = new JSONObject();
                jsonData.put (JsonKey.job_sn.name(), lisItems.get(aa).getJob_sn());
                jsonData.put (JsonKey.job_id.name(), lisItems.get(aa).getJob_id());
                jsonData.put(JsonKey.job_content.name(), lisItems.get(aa).getJob_content());
                jsonData.put (JsonKey.job_status_code.name(), lisItems.get(aa).getJob_status_code());
                jsonData.put (JsonKey.job_proc_status_desc.name(), lisItems.get(aa).getJob_proc_status_desc());
                jsonData.put (JsonKey.job_tags.name(), lisItems.get(aa).getJob_tags());
                jsonData.put (JsonKey.job_forms.name(), lisItems.get(aa).getJob_forms());
                jsonData.put (JsonKey.job_dttm.name(), lisItems.get(aa).getJob_dttm());
                jsonData.put (JsonKey.assigned_user_str.name(), lisItems.get(aa).getAssigned_user_str());
                jsonData.put (JsonKey.job_flowforms.name(), lisItems.get(aa).getLstItemFlowforms());
                jsonData.put (JsonKey.cust_name.name(), lisItems.get(aa).getCust_name());
                jsonData.put(JsonKey.priority.name(), lisItems.get(aa).getPriority());
                jsonAry.put (jsonData);
            }
        }
        return jsonAry;
    }

    /**
     * Text form of convListToJSONArray, so a null or empty list gives "[]".
     */
    public static String convListToString(List<ItemJobsListByCust> lisItems) throws JSONException
    {
        JSONArray jsonAry = ItemJobsListByCust.convListToJSONArray (lisItems);
        return jsonAry.toString();
    }

    /**
     * Parses one JSON object such as convItemToString produces. Returns null for null or "" input,
     * and text that is not a JSON object throws JSONException.
     */
    public static ItemJobsListByCust convStringToItem(String strData) throws JSONException
    {
        if (strData == null || strData.equalsIgnoreCase("")) return null;
        JSONObject jsonData = new JSONObject (strData);
        ItemJobsListByCust item = new ItemJobsListByCust();
        // Each key is read only when it is present and not JSON null, so a text field that was
        // null when written comes back as ""; for example, job_tags null on write reads back as
        // "".
        item.setJob_sn(jsonData.has(JsonKey.job_sn.name()) && !jsonData.isNull(JsonKey.job_sn.name()) ? jsonData.getString(JsonKey.job_sn.name()) : "");
        item.setJob_id(jsonData.has(JsonKey.job_id.name()) && !jsonData.isNull(JsonKey.job_id.name()) ? jsonData.getString(JsonKey.job_id.name()) : "");
        item.setJob_content(jsonData.has(JsonKey.job_content.name()) && !jsonData.isNull(JsonKey.job_content.name()) ? jsonData.getString(JsonKey.job_content.name()) : "");
        item.setJob_status_code(jsonData.has(JsonKey.job_status_code.name()) && !jsonData.isNull(JsonKey.job_status_code.name()) ? jsonData.getString(JsonKey.job_status_code.name()) : "");
        item.setJob_proc_status_desc(jsonData.has(JsonKey.job_proc_status_desc.name()) && !jsonData.isNull(JsonKey.job_proc_status_desc.name()) ? jsonData.getString(JsonKey.job_proc_status_desc.name()) : "");
        item.setJob_tags(jsonData.has(JsonKey.job_tags.name()) && !jsonData.isNull(JsonKey.job_tags.name()) ? jsonData.getString(JsonKey.job_tags.name()) : "");
        // The array fields stay null when missing, but a value that is present and not an array
        // makes getJSONArray throw and aborts the whole parse.
        item.setJob_forms(jsonData.has(JsonKey.job_forms.name()) && !jsonData.isNull(JsonKey.job_forms.name()) ? jsonData.getJSONArray(JsonKey.job_forms.name()) : null);
        item.setJob_dttm(jsonData.has(JsonKey.job_dttm.name()) && !jsonData.isNull(JsonKey.job_dttm.name()) ? jsonData.getString(JsonKey.job_dttm.name()) : "");
        item.setAssigned_user_str(jsonData.has(JsonKey.assigned_user_str.name()) && !jsonData.isNull(JsonKey.assigned_user_str.name()) ? jsonData.getString(JsonKey.assigned_user_str.name()) : "");
        item.setLstItemFlowforms(jsonData.has(JsonKey.job_flowforms.name()) && !jsonData.isNull(JsonKey.job_flowforms.name()) ?  jsonData.getJSONArray(JsonKey.job_flowforms.name()) : null);
        item.setCust_name(jsonData.has(JsonKey.cust_name.name()) && !jsonData.isNull(JsonKey.cust_name.name()) ? jsonData.getString(JsonKey.cust_name.name()) : "");
        // A value that cannot be read as an int throws JSONException from getInt.
        item.setPriority (jsonData.has (JsonKey.priority.name()) && !jsonData.isNull(JsonKey.priority.name()) ? jsonData.getInt (JsonKey.priority.name()) : 0);
        return item;
    }

    /**
     * Parses a JSON array of objects into a new list in the same order, using the same per-key
     * defaults as convStringToItem; null or "" input returns an empty list, never null.
     */
    public static List<ItemJobsListByCust> convStringToList(String strData) throws JSONException
    {
        List<ItemJobsListByCust> lisItems = new ArrayList<>();
        if (strData == null || strData.equalsIgnoreCase("")) return lisItems;
        JSONArray jsonAry = new JSONArray (strData);
        for (int aa=0; aa<jsonAry.length(); aa++)
        {
            // Every element must be a JSON object; any other element makes getJSONObject throw,
            // and no partial list is returned.
            JSONObject jsonData = jsonAry.getJSONObject(aa);
            ItemJobsListByCust item = new ItemJobsListByCust();
            item.setJob_sn (jsonData.has (JsonKey.job_sn.name()) && !jsonData.isNull(JsonKey.job_sn.name()) ? jsonData.getString(JsonKey.job_sn.name()) : "");
            item.setJob_id (jsonData.has (JsonKey.job_id.name()) && !jsonData.isNull(JsonKey.job_id.name()) ? jsonData.getString(JsonKey.job_id.name()) : "");
            item.setJob_content (jsonData.has (JsonKey.job_content.name()) && !jsonData.isNull(JsonKey.job_content.name()) ? jsonData.getString(JsonKey.job_content.name()) : "");
            item.setJob_status_code (jsonData.has (JsonKey.job_status_code.name()) && !jsonData.isNull(JsonKey.job_status_code.name()) ? jsonData.getString(JsonKey.job_status_code.name()) : "");
            item.setJob_proc_status_desc (jsonData.has (JsonKey.job_proc_status_desc.name()) && !jsonData.isNull(JsonKey.job_proc_status_desc.name()) ? jsonData.getString(JsonKey.job_proc_status_desc.name()) : "");
            item.setJob_tags (jsonData.has (JsonKey.job_tags.name()) && !jsonData.isNull(JsonKey.job_tags.name()) ? jsonData.getString(JsonKey.job_tags.name()) : "");
            item.setJob_forms(jsonData.has (JsonKey.job_forms.name()) && !jsonData.isNull(JsonKey.job_forms.name()) ? jsonData.getJSONArray(JsonKey.job_forms.name()) : null);
            item.setJob_dttm (jsonData.has (JsonKey.job_dttm.name()) && !jsonData.isNull(JsonKey.job_dttm.name()) ? jsonData.getString(JsonKey.job_dttm.name()) : "");
            item.setAssigned_user_str(jsonData.has (JsonKey.assigned_user_str.name()) && !jsonData.isNull(JsonKey.assigned_user_str.name()) ? jsonData.getString(JsonKey.assigned_user_str.name()) : "");
            item.setLstItemFlowforms(jsonData.has (JsonKey.job_flowforms.name()) && !jsonData.isNull(JsonKey.job_flowforms.name()) ? jsonData.getJSONArray(JsonKey.job_flowforms.name()) : null);
            item.setCust_name (jsonData.has (JsonKey.cust_name.name()) && !jsonData.isNull(JsonKey.cust_name.name()) ? jsonData.getString(JsonKey.cust_name.name()) : "");
            item.setPriority (jsonData.has (JsonKey.priority.name()) && !jsonData.isNull(JsonKey.priority.name()) ? jsonData.getInt (JsonKey.priority.name()) : 0);
            lisItems.add (item);
        }
        return lisItems;
    }

    /**
     * Setters store the given value as is, including null, while the two parse methods never pass
     * null for a text field.
     */
    public void setAssigned_user_str(String strAssigned_user_str)
    {
        this.strAssigned_user_str = strAssigned_user_str;
    }

    public void setCust_name(String strCust_name)
    {
        this.strCust_name = strCust_name;
    }

    public void setJob_content(String strJob_content)
    {
        this.strJob_content = strJob_content;
    }

    public void setJob_dttm(String strJob_dttm)
    {
        this.strJob_dttm = strJob_dttm;
    }

    /**
     * The array is kept by reference, so later changes to the caller's JSONArray show up in this
     * item and in anything written from it.
     */
    public void setJob_forms(JSONArray aryJob_forms)
    {
        this.aryJob_forms = aryJob_forms;
    }

    public void setJob_id(String strJob_id)
    {
        this.strJob_id = strJob_id;
    }

    public void setJob_proc_status_desc(String strJob_proc_status_desc)
    {
        this.strJob_proc_status_desc = strJob_proc_status_desc;
    }

    public void setJob_sn(String strJob_sn)
    {
        this.strJob_sn = strJob_sn;
    }

    public void setJob_status_code(String strJob_status_code)
    {
        this.strJob_status_code = strJob_status_code;
    }

    public void setJob_tags(String strJob_tags)
    {
        this.strJob_tags = strJob_tags;
    }

    public void setLstItemFlowforms(JSONArray lstItemFlowforms)
    {
        this.lstItemFlowforms = lstItemFlowforms;
    }

    public void setPriority (int priority)
    {
        this.priority = priority;
    }
}
