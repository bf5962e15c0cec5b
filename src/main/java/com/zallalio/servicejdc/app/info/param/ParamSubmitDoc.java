/*
 * Carries the fields of a document submission and converts them to and from a flat JSON string
 * with org.json. convItemToString writes each field under its JsonKey name, and convStringToItem
 * reads the same names back, so the enum is the one list of wire keys that both directions must
 * agree on. The two lists are nested as strings produced and consumed by ItemJobFormValue and
 * ItemAssign_data, not as JSON arrays. Both converters swallow JSONException, so callers get an
 * empty or partial result instead of an exception.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamSubmitDoc implements Serializable{
    private static final String TAG = "ParamSubmitDoc";
    private static final long serialVersionUID = 1L;
    
    private String strToken, strComment, strId;
    /**
     * Starts at -1, and convStringToItem also stores -1 when latest_version is absent or JSON
     * null, so a new object and one parsed from "{}" agree on this field.
     */
    private int intLatest_version = -1;
    /**
     * Starts as "", unlike the other strings, which start as null.
     */
    private String task_sn = "";
    private List<ItemJobFormValue> lstForm_data;
    private List<ItemAssign_data> lstAssign_data;
    
    private String strDelegate_for_user_sn, strCalc_info, strCustom_chk1, strRelation_custcode, strSig;
    
    /**
     * Constant names are used verbatim as JSON keys through name(), so renaming a constant changes
     * the key that both converters write and read.
     */
    public enum JsonKey {
        token, comment, id, latest_version, form_data, assign_data, delegate_for_user_sn, calc_info, custom_chk1,
        relation_custcode, task_sn, sig
    }
    
    /**
     * A null item yields "{}". org.json removes a key that is put with a null value, so unset
     * strings are left out rather than written as null; an item with only id "5" set writes id,
     * latest_version -1 and task_sn "", but no token or comment key.
     */
    public static String convItemToString(ParamSubmitDoc item) {
        
        JSONObject jsonObject = new JSONObject();
        try {
            if( item != null ) {
                jsonObject.put( JsonKey.token.name(), item.getToken() );
                jsonObject.put( JsonKey.comment.name(), item.getComment() );
                jsonObject.put( JsonKey.id.name(), item.getId() );
                jsonObject.put( JsonKey.latest_version.name(), item.getLatest_version() );
                jsonObject.put( JsonKey.form_data.name(), ItemJobFormValue.convListToString( item.getForm_data() ) );
                jsonObject.put( JsonKey.assign_data.name(), ItemAssign_data.convListToString( item.getAssign_data() ) );
                jsonObject.put( JsonKey.delegate_for_user_sn.name(), item.getDelegate_for_user_sn() );
                jsonObject.put( JsonKey.calc_info.name(), item.getCalc_info() );
                jsonObject.put( JsonKey.custom_chk1.name(), item.getCustom_chk1() );
                jsonObject.put( JsonKey.relation_custcode.name(), item.getRelation_custcode() );
                jsonObject.put( JsonKey.task_sn.name(), item.getTask_sn() );
                jsonObject.put( JsonKey.sig.name(), item.getSig() );
            }
        } catch (JSONException e) { }
        
        return jsonObject.toString();
    }
    
    /**
     * Returns null for null or "" input and for text that is not a JSON object. Each field falls
     * back to "", or -1 for latest_version, when its key is absent or JSON null, so a string that
     * was null before convItemToString comes back as "".
     */
    public static ParamSubmitDoc convStringToItem(String jsonStr){
        
        ParamSubmitDoc item = null;
        if( jsonStr != null && !jsonStr.equalsIgnoreCase( "" ) ) {
            try {
                // Throws on malformed text before item is created, which is why such input returns
                // null rather than an empty object.
                JSONObject jsonObject = new JSONObject( jsonStr );
                item = new ParamSubmitDoc();
                
                item.setToken( (jsonObject.has( JsonKey.token.name() ) && !jsonObject.isNull( JsonKey.token.name() ) ? jsonObject.getString( JsonKey.token.name() ) : "") );
                item.setComment( (jsonObject.has( JsonKey.comment.name() ) && !jsonObject.isNull( JsonKey.comment.name() ) ? jsonObject.getString( JsonKey.comment.name() ) : "") );
                item.setId( (jsonObject.has( JsonKey.id.name() ) && !jsonObject.isNull( JsonKey.id.name() ) ? jsonObject.getString( JsonKey.id.name() ) : "") );
                // If getInt cannot read the value as a number, the exception is swallowed after
                // item exists, so the caller gets an item whose fields from form_data onward were
                // never set.
                item.setLatest_version( (jsonObject.has( JsonKey.latest_version.name() ) && !jsonObject.isNull( JsonKey.latest_version.name() ) ? jsonObject.getInt( JsonKey.latest_version.name() ) : -1) );
                // Read with getString because convItemToString stored the list as a string; an
                // absent key passes "" to ItemJobFormValue.convStringToList.
                item.setForm_data( ItemJobFormValue.convStringToList( (jsonObject.has( JsonKey.form_data.name() ) && !jsonObject.isNull( JsonKey.form_data.name() ) ? jsonObject.getString( JsonKey.form_data.name() ) : "") ) );
                item.setAssign_data( ItemAssign_data.convStringToList( (jsonObject.has( JsonKey.assign_data.name() ) && !jsonObject.isNull( JsonKey.assign_data.name() ) ? jsonObject.getString( JsonKey.assign_data.name() ) : "") ) );
                item.setDelegate_for_user_sn( (jsonObject.has( JsonKey.delegate_for_user_sn.name() ) && !jsonObject.isNull( JsonKey.delegate_for_user_sn.name() ) ? jsonObject.getString( JsonKey.delegate_for_user_sn.name() ) : "") );
                item.setCalc_info( (jsonObject.has( JsonKey.calc_info.name() ) && !jsonObject.isNull( JsonKey.calc_info.name() ) ? jsonObject.getString( JsonKey.calc_info.name() ) : "") );
                item.setCustom_chk1( (jsonObject.has( JsonKey.custom_chk1.name() ) && !jsonObject.isNull( JsonKey.custom_chk1.name() ) ? jsonObject.getString( JsonKey.custom_chk1.name() ) : "") );
                item.setRelation_custcode( (jsonObject.has( JsonKey.relation_custcode.name() ) && !jsonObject.isNull( JsonKey.relation_custcode.name() ) ? jsonObject.getString( JsonKey.relation_custcode.name() ) : "") );
                item.setTask_sn( (jsonObject.has( JsonKey.task_sn.name() ) && !jsonObject.isNull( JsonKey.task_sn.name() ) ? jsonObject.getString( JsonKey.task_sn.name() ) : "") );
                item.setSig( (jsonObject.has( JsonKey.sig.name() ) && !jsonObject.isNull( JsonKey.sig.name() ) ? jsonObject.getString( JsonKey.sig.name() ) : "") );
            
            } catch (JSONException e) {}
        
        }
        return item;
    }


    /**
     * Getters and setters pass references straight through and copy no list, so a caller that
     * changes a returned list changes this object too.
     */
    public List<ItemAssign_data> getAssign_data() {
        return lstAssign_data;
    }


    public String getCalc_info() {
        return strCalc_info;
    }


    public String getComment() {
        return strComment;
    }


    public String getCustom_chk1() {
        return strCustom_chk1;
    }


    public String getDelegate_for_user_sn() {
        return strDelegate_for_user_sn;
    }


    public List<ItemJobFormValue> getForm_data() {
        return lstForm_data;
    }


    public String getId() {
        return strId;
    }


    public int getLatest_version() {
        return intLatest_version;
    }


    public String getRelation_custcode() {
        return strRelation_custcode;
    }


    public String getSig() {
        return strSig;
    }


    public String getTask_sn() {
        return task_sn;
    }


    public String getToken() {
        return strToken;
    }


    public void setAssign_data(List<ItemAssign_data> lstAssign_data) {
        this.lstAssign_data = lstAssign_data;
    }


    public void setCalc_info(String strCalc_info) {
        this.strCalc_info = strCalc_info;
    }


    public void setComment(String strComment) {
        this.strComment = strComment;
    }


    public void setCustom_chk1(String strCustom_chk1) {
        this.strCustom_chk1 = strCustom_chk1;
    }


    public void setDelegate_for_user_sn(String strDelegate_for_user_sn) {
        this.strDelegate_for_user_sn = strDelegate_for_user_sn;
    }


    public void setForm_data(List<ItemJobFormValue> lstForm_data) {
        this.lstForm_data = lstForm_data;
    }


    public void setId(String strId) {
        this.strId = strId;
    }


    public void setLatest_version(int intLatest_version) {
        this.intLatest_version = intLatest_version;
    }


    public void setRelation_custcode(String strRelation_custcode) {
        this.strRelation_custcode = strRelation_custcode;
    }


    public void setSig(String strSig) {
        this.strSig = strSig;
    }


    public void setTask_sn(String task_sn) {
        this.task_sn = task_sn;
    }


    public void setToken(String strToken) {
        this.strToken = strToken;
    }



}
