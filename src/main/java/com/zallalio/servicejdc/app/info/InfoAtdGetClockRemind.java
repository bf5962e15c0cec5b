/*
 * Holds a clock-reminder response, made of status, code, message, error trace and a list of
 * reminder items, and converts it to and from a JSON string with org.json. convItemToString writes
 * each getter under its JsonKey name and hands the list to
 * ItemAtdClockRemindNew.convListToJSONArray. convStringToItem reads the same keys back, supplies
 * defaults for absent ones, and passes the list text to convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAtdGetClockRemind implements Serializable {
    /**
     * A null argument returns "{}". A JSONException during the puts is dropped, so keys written
     * before it stay and no error is reported. A null getter value is left out, because org.json's
     * put removes a key when given null.
     */
    public static String           convItemToString(InfoAtdGetClockRemind iagcr) {
        JSONObject jsonReturn = new JSONObject() ;

        if (iagcr != null) {
            try {
                jsonReturn.put(JsonKey.status.name()        , iagcr.getStatus())        ;
                jsonReturn.put(JsonKey.code.name()          , iagcr.getCode())          ;
                jsonReturn.put(JsonKey.msg.name()           , iagcr.getMsg())           ;
                jsonReturn.put(JsonKey.errtrace.name()      , iagcr.getErrtrace())      ;
                jsonReturn.put(JsonKey.clock_remind.name()  , ItemAtdClockRemindNew.convListToJSONArray(iagcr.getClock_reminds())) ;
            } catch (JSONException e) {
            }
        }

        return jsonReturn.toString() ;
    }
    /**
     * Returns null for null, empty or malformed input. If a read fails after the instance is
     * created, that partly filled instance is returned and the error is only logged at verbose
     * level.
     */
    public static InfoAtdGetClockRemind  convStringToItem(String strData) {
        InfoAtdGetClockRemind iagcr = null ;

        if (strData != null && !strData.equalsIgnoreCase("")) {
            try {
                JSONObject jsonData = new JSONObject(strData) ;

                iagcr = new InfoAtdGetClockRemind() ;
                // A missing or JSON-null status reads as "-1" and the other strings as "". For
                // example, {"msg":"ok"} gives status "-1", code "", msg "ok" and errtrace "".
                iagcr.setStatus(jsonData.has(JsonKey.status.name()) && !jsonData.isNull(JsonKey.status.name()) ? jsonData.getString(JsonKey.status.name()) : "-1") ;
                iagcr.setCode(jsonData.has(JsonKey.code.name()) && !jsonData.isNull(JsonKey.code.name()) ? jsonData.getString(JsonKey.code.name()) : "") ;
                iagcr.setMsg(jsonData.has(JsonKey.msg.name()) && !jsonData.isNull(JsonKey.msg.name()) ? jsonData.getString(JsonKey.msg.name()) : "") ;
                iagcr.setErrtrace(jsonData.has(JsonKey.errtrace.name()) && !jsonData.isNull(JsonKey.errtrace.name()) ? jsonData.getString(JsonKey.errtrace.name()) : "") ;
                // An absent or null clock_remind passes null to convStringToList, which decides
                // what the list then holds.
                iagcr.setClock_reminds(ItemAtdClockRemindNew.convStringToList(jsonData.has(JsonKey.clock_remind.name()) && !jsonData.isNull(JsonKey.clock_remind.name()) ? jsonData.getString(JsonKey.clock_remind.name()) : null)) ;
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage()) ;
            }
        }

        return iagcr ;
    }

    /**
     * Constant names are the JSON keys, so renaming one changes both the output and the parsing.
     */
    public enum JsonKey {
        status
        ,code
        ,msg
        ,errtrace
        ,clock_remind
    }

    // KEY TAGS
    private static final String             TAG                         = "InfoAtdGetClockRemind" ;

    // KEY VARIABLES
    private static final long               serialVersionUID            = 1l ;

    // KEY OBJECTS
    private List<ItemAtdClockRemindNew>     clock_reminds               ;
    /**
     * After a complete parse these four strings are never null; an instance built with the
     * constructor starts with them null.
     */
    private String                          strCode                     ;
    private String                          strErrtrace                 ;
    private String                          strMsg                      ;
    private String                          strStatus                   ;

    public List<ItemAtdClockRemindNew>      getClock_reminds()              {
        return clock_reminds ;
    }
    public String                           getCode()                       {
        return strCode ;
    }
    public String                           getErrtrace()                   {
        return strErrtrace ;
    }
    public String                           getMsg()                        {
        return strMsg ;
    }
    public String                           getStatus()                     {
        return strStatus ;
    }

    public void setClock_reminds(List<ItemAtdClockRemindNew> clock_reminds) {
        this.clock_reminds = clock_reminds;
    }
    public void setCode(String code) {
        strCode = code;
    }
    public void setErrtrace(String errtrace) {
        strErrtrace = errtrace;
    }
    public void setMsg(String msg) {
        strMsg = msg;
    }
    public void setStatus(String status) {
        strStatus = status;
    }
}
