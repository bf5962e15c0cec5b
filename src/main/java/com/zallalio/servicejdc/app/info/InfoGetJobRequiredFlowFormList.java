/*
 * Carries a server reply made of status, code, msg and errtrace strings plus two lists, and
 * converts it to and from JSON text. convItemToString writes each field under the name of its
 * JsonKey constant and hands the two lists to ItemGetDocList and ItemJobNotFilledOut for encoding.
 * convStringToItem reads the same names back and passes the text of each list key to those
 * classes' list parsers. The two methods must therefore stay in step whenever a key is added or
 * renamed.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemGetDocList;
import com.zallalio.servicejdc.app.info.item.ItemJobNotFilledOut;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobRequiredFlowFormList implements Serializable {

    private static final String TAG = InfoGetJobRequiredFlowFormList.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private List<ItemGetDocList> lstData;
    private List<ItemJobNotFilledOut> lstNotFill;

    /**
     * Each constant's name() is used as the JSON field name, so renaming a constant changes the
     * text format for both writing and reading.
     */
    public enum JsonKey{
        status,
        code,
        msg,
        errtrace,
        bpm_doc,//----group
        not_filled_out //----group
    }

    /**
     * A null item gives the empty object text "{}". org.json's put removes a key whose value is
     * null, so unset fields are left out rather than written as null. A JSONException is swallowed
     * and the text built up to that point is still returned.
     */
    public static String convItemToString(InfoGetJobRequiredFlowFormList item){
        JSONObject jsonobj = new JSONObject();
        if(item != null){
            try{
                jsonobj.put(JsonKey.status.name(),item.getStatus());
                jsonobj.put(JsonKey.code.name(),item.getCode());
                jsonobj.put(JsonKey.msg.name(),item.getMsg());
                jsonobj.put(JsonKey.errtrace.name(),item.getErrtrace());
                jsonobj.put(JsonKey.bpm_doc.name(),ItemGetDocList.convListToJSONArray(item.getData()));
                jsonobj.put(JsonKey.not_filled_out.name(),ItemJobNotFilledOut.convListToJSONArray(item.getLstNotFill()));
            }catch(JSONException e){
            }
        }
        return jsonobj.toString();
    }
    /**
     * Returns null for null or empty input and for text that does not parse as a JSON object.
     * Whitespace-only input passes the empty check but fails in the parser and is logged. If an
     * exception is thrown after the object is created, the partly filled object is returned.
     */
    public static InfoGetJobRequiredFlowFormList convStringToItem(String data){
        InfoGetJobRequiredFlowFormList result = null;
        if(data != null){
            if(!data.equalsIgnoreCase("")){
                try{
                    JSONObject jsonobj = new JSONObject(data);

                    result = new InfoGetJobRequiredFlowFormList();
                    // A missing or JSON-null status becomes "-1"; the other string fields fall
                    // back to an empty string.
                    result.setStatus(jsonobj.has(JsonKey.status.name()) && !jsonobj.isNull(JsonKey.status.name()) ? jsonobj.getString(JsonKey.status.name()) : "-1");
                    result.setCode(jsonobj.has(JsonKey.code.name()) && !jsonobj.isNull(JsonKey.code.name()) ? jsonobj.getString(JsonKey.code.name()) : "");
                    result.setMsg(jsonobj.has(JsonKey.msg.name()) && !jsonobj.isNull(JsonKey.msg.name()) ? jsonobj.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(jsonobj.has(JsonKey.errtrace.name()) && !jsonobj.isNull(JsonKey.errtrace.name()) ? jsonobj.getString(JsonKey.errtrace.name()) : "");
                    // Each list key is read as a string and handed to its item parser. When the
                    // key is absent or null, an empty string is passed and that parser decides
                    // what list comes back.
                    result.setData(ItemGetDocList.convStringToList(jsonobj.has(JsonKey.bpm_doc.name()) && !jsonobj.isNull(JsonKey.bpm_doc.name()) ? jsonobj.getString(JsonKey.bpm_doc.name()) : ""));
                    result.setLstNotFill(ItemJobNotFilledOut.convStringToList(jsonobj.has(JsonKey.not_filled_out.name()) && !jsonobj.isNull(JsonKey.not_filled_out.name()) ? jsonobj.getString(JsonKey.not_filled_out.name()) : ""));

                }catch(JSONException e){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
                }
            }
        }
        return result;
    }

    public String getCode() {
        return strCode;
    }

    public List<ItemGetDocList> getData() {
        return lstData;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public List<ItemJobNotFilledOut> getLstNotFill() {
        return lstNotFill;
    }

    public String getMsg() {
        return strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setData(List<ItemGetDocList> lstData) {
        this.lstData = lstData;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setLstNotFill(List<ItemJobNotFilledOut> lstNotFill) {
        this.lstNotFill = lstNotFill;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

}
