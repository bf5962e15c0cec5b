/*
 * Holds one attendance schedule response and converts it to and from a JSON string with org.json.
 * The response has status strings, a message array, the current time, and lists of date types,
 * schedules, punch and overtime rules, leaves, leaves under audit, attendance groups and extended
 * punch data. convItemToString reads each getter and writes the value under the key named by the
 * matching JsonKey constant, handing each list field to its item class's own converter.
 * convStringToItem rebuilds an instance from such text, reading a key only when it is present and
 * not JSON null and passing list text to the item classes' convStringToList. The two static
 * methods share no state, and the instance itself is a plain holder filled through setters.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAtdDateType;
import com.zallalio.servicejdc.app.info.item.ItemAtdEmpLeaveNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdExtendedPunchData;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupPunchRule;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters and setters only store and return references, with no copy or check, so a list passed to
 * a setter stays shared with the caller and later changes to it show through the getter.
 */
public class InfoAtdCurrentScheduleNew implements Serializable {
    /**
     * Returns the JSON text of iacsn, and a null argument yields "{}". If any put throws
     * JSONException, the exception is dropped and the keys written before it remain, so the caller
     * can get a partial object with no sign of failure.
     */
    public static String          convItemToString(InfoAtdCurrentScheduleNew iacsn) {
        JSONObject jsonReturn = new JSONObject() ;

        if (iacsn != null) {
            try {
                // org.json's put removes a key when given null, so null fields are left out. For
                // example, an instance with a null status is written with no status key and is
                // read back by convStringToItem with status "-1".
                jsonReturn.put(JsonKey.status.name()                , iacsn.getStatus())                ;
                jsonReturn.put(JsonKey.code.name()                  , iacsn.getCode())                  ;
                jsonReturn.put(JsonKey.msg.name()                   , iacsn.getMsg())                   ;
                jsonReturn.put(JsonKey.errtrace.name()              , iacsn.getErrtrace())              ;
                jsonReturn.put(JsonKey.messages.name()              , iacsn.getMessages())              ;
                jsonReturn.put(JsonKey.current_time.name()          , iacsn.getCurrent_time())          ;
                // Key names and field names differ in several places (date_type, punch_rule,
                // overtime_rule, atd_group), so match entries by JsonKey, not by field name.
                jsonReturn.put(JsonKey.date_type.name()             , ItemAtdDateType.convListToJSONArray(iacsn.getDate_types()))                           ;
                jsonReturn.put(JsonKey.current_schedule.name()      , ItemAtdGroupCurrentScheduleNew.convListToJSONArray(iacsn.getCurrent_schedule()))      ;
                // Punch rules, overtime rules and groups go through convListToString while the
                // other lists go through convListToJSONArray. The reader fetches every list value
                // with getString either way, so each item class's convStringToList has to accept
                // what its own writer produced.
                jsonReturn.put(JsonKey.punch_rule.name()            , ItemAtdGroupPunchRule.convListToString(iacsn.getPunchRules()))      ;
                jsonReturn.put(JsonKey.overtime_rule.name()         , ItemAtdGroupPunchRule.convListToString(iacsn.getOvertimeRules()))   ;
                jsonReturn.put(JsonKey.emp_leave.name()             , ItemAtdEmpLeaveNew.convListToJSONArray(iacsn.getEmp_leave()))                         ;
                jsonReturn.put(JsonKey.atd_group.name()             , ItemAtdGroupNew.convListToString(iacsn.getAtd_groups()))                  ;
                jsonReturn.put(JsonKey.emp_leave_auditing.name()    , ItemAtdEmpLeaveNew.convListToJSONArray(iacsn.getEmp_leave_auditing()))                ;
                jsonReturn.put(JsonKey.extended_punch_data.name()    , ItemAtdExtendedPunchData.convListToJSONArray(iacsn.getExtended_punch_data()))                ;
            } catch (JSONException e) {
            }
        }

        return jsonReturn.toString() ;
    }
    /**
     * Returns null for null or empty input, and also for text that is not valid JSON, because the
     * JSONObject constructor throws before any instance exists. If a later read throws, the
     * instance is already built and is returned partly filled: fields set before the failure hold
     * values and the rest stay null.
     */
    public static InfoAtdCurrentScheduleNew  convStringToItem(String strData) {
        InfoAtdCurrentScheduleNew iacsn = null ;

        // equalsIgnoreCase("") is only an emptiness test. A whitespace-only string passes it, then
        // fails in the JSONObject constructor, and the method returns null.
        if (strData != null && !strData.equalsIgnoreCase("")) {
            try {
                JSONObject jsonData = new JSONObject(strData) ;

                // The instance is created only after parsing succeeds, which is what makes
                // malformed text give null rather than an empty instance.
                iacsn = new InfoAtdCurrentScheduleNew() ;
                // A missing or JSON-null status becomes "-1", while code, msg, errtrace and
                // current_time fall back to "". For example, {"code":"200"} gives status "-1",
                // code "200", msg "", errtrace "" and current_time "".
                iacsn.setStatus(jsonData.has(JsonKey.status.name()) && !jsonData.isNull(JsonKey.status.name()) ? jsonData.getString(JsonKey.status.name()) : "-1") ;
                iacsn.setCode(jsonData.has(JsonKey.code.name()) && !jsonData.isNull(JsonKey.code.name()) ? jsonData.getString(JsonKey.code.name()) : "") ;
                iacsn.setMsg(jsonData.has(JsonKey.msg.name()) && !jsonData.isNull(JsonKey.msg.name()) ? jsonData.getString(JsonKey.msg.name()) : "") ;
                iacsn.setErrtrace(jsonData.has(JsonKey.errtrace.name()) && !jsonData.isNull(JsonKey.errtrace.name()) ? jsonData.getString(JsonKey.errtrace.name()) : "") ;
                iacsn.setCurrent_time(jsonData.has(JsonKey.current_time.name()) && !jsonData.isNull(JsonKey.current_time.name()) ? jsonData.getString(JsonKey.current_time.name()) : "") ;
                // For list keys, a missing or null value passes null to the item converter, so
                // what the list field then holds is decided by that convStringToList.
                iacsn.setDate_types(ItemAtdDateType.convStringToList(jsonData.has(JsonKey.date_type.name()) && !jsonData.isNull(JsonKey.date_type.name()) ? jsonData.getString(JsonKey.date_type.name()) : null));
                iacsn.setCurrent_schedule(ItemAtdGroupCurrentScheduleNew.convStringToList(jsonData.has(JsonKey.current_schedule.name()) && !jsonData.isNull(JsonKey.current_schedule.name()) ? jsonData.getString(JsonKey.current_schedule.name()) : null));
                iacsn.setPunchRules(ItemAtdGroupPunchRule.convStringToList(jsonData.has(JsonKey.punch_rule.name()) && !jsonData.isNull(JsonKey.punch_rule.name()) ? jsonData.getString(JsonKey.punch_rule.name()) : null));
                // overtime_rule is parsed with the same punch-rule converter and element type as
                // punch_rule.
                iacsn.setOvertime_rules(ItemAtdGroupPunchRule.convStringToList(jsonData.has(JsonKey.overtime_rule.name()) && !jsonData.isNull(JsonKey.overtime_rule.name()) ? jsonData.getString(JsonKey.overtime_rule.name()) : null));
                iacsn.setEmp_leave(ItemAtdEmpLeaveNew.convStringToList(jsonData.has(JsonKey.emp_leave.name()) && !jsonData.isNull(JsonKey.emp_leave.name()) ? jsonData.getString(JsonKey.emp_leave.name()) : null));
                iacsn.setAtd_groups(ItemAtdGroupNew.convStringToList(jsonData.has(JsonKey.atd_group.name()) && !jsonData.isNull(JsonKey.atd_group.name()) ? jsonData.getString(JsonKey.atd_group.name()) : null));
                iacsn.setEmp_leave_auditing(ItemAtdEmpLeaveNew.convStringToList(jsonData.has(JsonKey.emp_leave_auditing.name()) && !jsonData.isNull(JsonKey.emp_leave_auditing.name()) ? jsonData.getString(JsonKey.emp_leave_auditing.name()) : null));
                iacsn.setExtended_punch_data(ItemAtdExtendedPunchData.convStringToList(jsonData.has(JsonKey.extended_punch_data.name()) && !jsonData.isNull(JsonKey.extended_punch_data.name()) ? jsonData.getString(JsonKey.extended_punch_data.name()) : null));
            } catch (JSONException e) {
                // Parse errors are only logged at verbose level under TAG, and the method still
                // returns null or the partial instance.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage()) ;
            }
        }

        return iacsn ;
    }

    /**
     * Constant names are written verbatim as JSON keys through name(), so renaming a constant
     * changes both the output and what the parser looks for.
     */
    public enum JsonKey {
        status
        ,code
        ,msg
        ,errtrace
        ,messages
        ,current_time
        ,date_type
        ,current_schedule
        ,punch_rule
        ,overtime_rule
        ,emp_leave
        ,atd_group
        ,emp_leave_auditing
        ,extended_punch_data
    }

    // KEY TAGS
    private static final String         TAG                     = "InfoAtdCurrentScheduleNew" ;

    // KEY VARIABLES
    private static final long           serialVersionUID        = 1l ;

    // KEY OBJECTS
    private List<ItemAtdGroupNew>                   atd_groups                  ;
    /**
     * After a convStringToItem that completes, the status, code, msg, errtrace and current_time
     * strings are never null, because of the defaults there. An instance made with the constructor
     * starts with all fields null.
     */
    private String                      strCode                 ;
    private List<ItemAtdGroupCurrentScheduleNew>    current_schedule            ;
    private String                      current_time            ;
    private List<ItemAtdDateType>                   date_types                  ;
    private List<ItemAtdEmpLeaveNew>                emp_leave                   ;
    private List<ItemAtdEmpLeaveNew>                emp_leave_auditing          ;
    private List<ItemAtdExtendedPunchData>          extended_punch_data         ;
    private String                      strErrtrace             ;
    private JSONArray                   jsaMessages             ;
    private String                      strMsg                  ;
    /**
     * overtime_rules and punch_rules hold the same element type, and only the key they are stored
     * under tells them apart.
     */
    private List<ItemAtdGroupPunchRule>             overtime_rules              ;
    private List<ItemAtdGroupPunchRule>             punch_rules                 ;
    private String                      strStatus               ;

    public List<ItemAtdGroupNew>                    getAtd_groups()                                     {
        return atd_groups ;
    }
    public String                       getCode()                                                      {
        return strCode ;
    }
    public List<ItemAtdGroupCurrentScheduleNew>     getCurrent_schedule()                                    {
        return current_schedule ;
    }
    public String                       getCurrent_time()                                              {
        return current_time ;
    }
    public List<ItemAtdDateType>                    getDate_types()                                                {
        return date_types ;
    }
    public List<ItemAtdEmpLeaveNew>                 getEmp_leave()                                                    {
        return emp_leave ;
    }
    public List<ItemAtdEmpLeaveNew>                 getEmp_leave_auditing()                                              {
        return emp_leave_auditing ;
    }
    public String                       getErrtrace()                                                      {
        return strErrtrace ;
    }
    public List<ItemAtdExtendedPunchData>           getExtended_punch_data()                                     {
        return extended_punch_data;
    }
    public JSONArray                     getMessages()                                                       {
        return jsaMessages ;
    }
    public String                       getMsg()                                                       {
        return strMsg ;
    }
    /**
     * The getter is named getOvertimeRules while its setter is setOvertime_rules; both act on
     * overtime_rules.
     */
    public List<ItemAtdGroupPunchRule>              getOvertimeRules()                                            {
        return overtime_rules ;
    }
    public List<ItemAtdGroupPunchRule>              getPunchRules()                                               {
        return punch_rules ;
    }
    public String                       getStatus()                                                    {
        return strStatus ;
    }


    public void setAtd_groups(List<ItemAtdGroupNew> atd_groups) {
        this.atd_groups = atd_groups;
    }
    public void setCode(String code) {
        strCode = code;
    }
    public void setCurrent_schedule(List<ItemAtdGroupCurrentScheduleNew> current_schedule) {
        this.current_schedule = current_schedule;
    }
    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }
    public void setDate_types(List<ItemAtdDateType> date_types) {
        this.date_types = date_types;
    }
    public void setEmp_leave(List<ItemAtdEmpLeaveNew> emp_leave) {
        this.emp_leave = emp_leave;
    }
    public void setEmp_leave_auditing(List<ItemAtdEmpLeaveNew> emp_leave_auditing) {
        this.emp_leave_auditing = emp_leave_auditing;
    }
    public void setErrtrace(String errtrace) {
        strErrtrace = errtrace;
    }
    public void setExtended_punch_data(List<ItemAtdExtendedPunchData> extended_punch_data) {
        this.extended_punch_data = extended_punch_data;
    }
    public void setMessages(JSONArray messages) {
        jsaMessages = messages;
    }
    public void setMsg(String msg) {
        strMsg = msg;
    }
    public void setOvertime_rules(List<ItemAtdGroupPunchRule> overtime_rules) {
        this.overtime_rules = overtime_rules;
    }
    public void setPunchRules(List<ItemAtdGroupPunchRule> punch_rules) {
        this.punch_rules = punch_rules;
    }
    public void setStatus(String status) {
        strStatus = status;
    }
}
