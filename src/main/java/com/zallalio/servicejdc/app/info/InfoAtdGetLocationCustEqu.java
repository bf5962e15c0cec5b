/*
 * Holds a response made of a status block and two nested ItemAtdSubGetLocationCustEqu values, cust
 * and equ, and converts it to and from a JSON string with org.json. Writing turns each nested
 * value into text with that class's convItemToString and stores it under its key. Reading takes
 * each key's value with getString and rebuilds the nested value with convStringToItem. The static
 * methods share no state.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAtdSubGetLocationCustEqu;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAtdGetLocationCustEqu implements Serializable {
    /**
     * A null info returns "{}". A JSONException here is traced as a stack trace rather than a
     * verbose message, and the keys put before the failure stay in the returned text.
     */
    public static String              convItemToString(InfoAtdGetLocationCustEqu info) {
        JSONObject jsoReturn = new JSONObject() ;

        if (info != null) {
            try {
                jsoReturn.put(JsonKey.status.name()     , info.getStatus())     ;
                jsoReturn.put(JsonKey.code.name()       , info.getCode())       ;
                jsoReturn.put(JsonKey.msg.name()        , info.getMsg())        ;
                jsoReturn.put(JsonKey.errtrace.name()   , info.getErrtrace())   ;
                jsoReturn.put(JsonKey.cust.name()       , ItemAtdSubGetLocationCustEqu.convItemToString(info.getCust())) ;
                jsoReturn.put(JsonKey.equ.name()        , ItemAtdSubGetLocationCustEqu.convItemToString(info.getEqu()))  ;
            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e) ;
            }
        }

        return jsoReturn.toString() ;
    }
    /**
     * Returns null for null, empty or malformed input. Otherwise it returns a new instance whose
     * strings are never null once every read succeeds, with status defaulting to "-1" and the rest
     * to "". A failure after construction returns the partial instance and is only logged.
     */
    public static InfoAtdGetLocationCustEqu  convStringToItem(String data) {
        InfoAtdGetLocationCustEqu info = null ;

        if (data != null && !data.equalsIgnoreCase("")) {
            try {
                JSONObject jsoData = new JSONObject(data) ;

                info = new InfoAtdGetLocationCustEqu() ;
                info.setStatus(jsoData.has(JsonKey.status.name()) && !jsoData.isNull(JsonKey.status.name()) ? jsoData.getString(JsonKey.status.name()) : "-1")   ;
                info.setCode(jsoData.has(JsonKey.code.name()) && !jsoData.isNull(JsonKey.code.name()) ? jsoData.getString(JsonKey.code.name()) : "") ;
                info.setMsg(jsoData.has(JsonKey.msg.name()) && !jsoData.isNull(JsonKey.msg.name()) ? jsoData.getString(JsonKey.msg.name()) : "") ;
                info.setErrtrace(jsoData.has(JsonKey.errtrace.name()) && !jsoData.isNull(JsonKey.errtrace.name()) ? jsoData.getString(JsonKey.errtrace.name()) : "") ;
                // A missing or null nested key passes "" rather than null to convStringToItem,
                // unlike the list keys in InfoAtdGetClockRemind. What cust or equ then holds is
                // decided by that method.
                info.setCust(ItemAtdSubGetLocationCustEqu.convStringToItem(jsoData.has(JsonKey.cust.name()) && !jsoData.isNull(JsonKey.cust.name()) ? jsoData.getString(JsonKey.cust.name()) : "")) ;
                info.setEqu(ItemAtdSubGetLocationCustEqu.convStringToItem(jsoData.has(JsonKey.equ.name()) && !jsoData.isNull(JsonKey.equ.name()) ? jsoData.getString(JsonKey.equ.name()) : ""))   ;
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage()) ;
            }
        }

        return info ;
    }

    /**
     * Constant names are used verbatim as JSON keys, and cust and equ name the two nested values.
     */
    public enum JsonKey {
        status
        ,code
        ,msg
        ,errtrace
        ,cust
        ,equ
    }

    // KEY TAGS
    private static final String               TAG               = "InfoAtdGetLocationCustEqu" ;

    // KEY VARIABLES
    private static final long                 serialVersionUID  = 1 ;

    // KEY OBJECTS
    private ItemAtdSubGetLocationCustEqu      cust              ;
    private String                            strCode           ;
    private ItemAtdSubGetLocationCustEqu      equ               ;
    private String                            strErrtrace       ;
    private String                            strMsg            ;
    private String                            strStatus         ;

    public ItemAtdSubGetLocationCustEqu    getCust()                {
        return cust ;
    }
    public String                          getCode()                {
        return strCode ;
    }
    public ItemAtdSubGetLocationCustEqu    getEqu()                 {
        return equ ;
    }
    public String                          getErrtrace()            {
        return strErrtrace ;
    }
    public String                          getMsg()                 {
        return strMsg ;
    }
    public String                          getStatus()              {
        return strStatus ;
    }

    /**
     * Setters store the given reference, null included, with no copy.
     */
    public void setCust(ItemAtdSubGetLocationCustEqu cust) {
        this.cust = cust;
    }
    public void setCode(String code) {
        strCode = code;
    }
    public void setEqu(ItemAtdSubGetLocationCustEqu equ) {
        this.equ = equ;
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
