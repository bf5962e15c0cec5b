/*
 * Carries a schedule reply: the four status strings, a messages JSON array, a current time string,
 * and lists of attendance groups, current schedules and employee leave items. The lists are
 * written through each item class's own converters and parsed back through each class's
 * convStringToList. Missing or null keys give "-1" for status, "" for the other strings, and "" as
 * input to the list converters.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAttendanceEmpLeave;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroup;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupCurrentSchedule;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回傳出勤資訊，更新App本機打卡班表
 *
 */

public class InfoAttendCurrentSchedule implements Serializable {
    private static final String TAG = "InfoAttendCurrentSchedule";
    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;

    /**
     * Kept as a JSONArray and written under the messages key by convItemToString.
     */
    private JSONArray jsaMessages;
    /**
     * Kept as text exactly as received. It is "" when the key is absent or null in parsed input.
     */
    private String current_time;
    private List<ItemAttendanceGroup> attendance_group;
    private List<ItemAttendanceGroupCurrentSchedule> current_schedule;
    private List<ItemAttendanceEmpLeave> emp_leave;

    /**
     * Constant names are the JSON keys used by both conversion methods.
     */
    public static enum JsonKey {
        status,code,msg,errtrace, messages, current_time, attendance_group, group_class, current_schedule, emp_leave
    }

    /**
     * Returns "{}" for a null item. Any null value, including a converter's result, is omitted,
     * because put removes a key given null.
     */
    public static String convItemToString(InfoAttendCurrentSchedule item) {
        JSONObject jBody = new JSONObject();

        try {
            if(null != item) {
                jBody.put(JsonKey.status.name(), item.getStatus());
                jBody.put(JsonKey.code.name(), item.getCode());
                jBody.put(JsonKey.msg.name(), item.getMsg());
                jBody.put(JsonKey.errtrace.name(), item.getErrtrace());

                jBody.put(JsonKey.messages.name(), item.getMessages());
                jBody.put(JsonKey.current_time.name(), item.getCurrent_time());
                // Attendance groups are stored as convListToString's result, while the next two
                // lists are stored as convListToJSONArray's result.
                jBody.put(JsonKey.attendance_group.name(), ItemAttendanceGroup.convListToString(item.getAttendance_group()));
                jBody.put(JsonKey.current_schedule.name(), ItemAttendanceGroupCurrentSchedule.convListToJSONArray(item.getCurrent_schedule()));
                jBody.put(JsonKey.emp_leave.name(), ItemAttendanceEmpLeave.convListToJSONArray(item.getEmp_leave()));
            }
        } catch (JSONException e) {
        }

        return jBody.toString();
    }

    public static InfoAttendCurrentSchedule convStringToItem(String strInput) {
        JSONObject job = null;
        InfoAttendCurrentSchedule item = null;

        // Null or empty input returns null.
        if(null != strInput && !strInput.equalsIgnoreCase("")) {

            try {
                // A parse failure here happens before item is created, so the method returns null.
                job = new JSONObject(strInput);

                item = new InfoAttendCurrentSchedule();

                // Status defaults to "-1"; for example, {"current_time":"t"} gives status "-1",
                // code "" and current_time "t".
                item.setStatus( job.has(JsonKey.status.name()) && !job.isNull(JsonKey.status.name()) ?
                        job.getString(JsonKey.status.name()) : "-1");

                item.setCode( job.has(JsonKey.code.name()) && !job.isNull(JsonKey.code.name()) ?
                        job.getString(JsonKey.code.name()) : "");

                item.setMsg( job.has(JsonKey.msg.name()) && !job.isNull(JsonKey.msg.name()) ?
                        job.getString(JsonKey.msg.name()) : "");

                item.setErrtrace( job.has(JsonKey.errtrace.name()) && !job.isNull(JsonKey.errtrace.name()) ?
                        job.getString(JsonKey.errtrace.name()) : "");

                item.setCurrent_time( job.has(JsonKey.current_time.name()) && !job.isNull(JsonKey.current_time.name()) ?
                        job.getString(JsonKey.current_time.name()) : "");

                // Each list key is read with getString and handed to its list converter. The
                // ternary supplies "" for absent or null keys, so the converter never receives
                // null from here.
                item.setAttendance_group( ItemAttendanceGroup.convStringToList(job.has(JsonKey.attendance_group.name()) && !job.isNull(JsonKey.attendance_group.name()) ?
                        job.getString(JsonKey.attendance_group.name()) : ""));

                item.setCurrent_schedule( ItemAttendanceGroupCurrentSchedule.convStringToList(job.has(JsonKey.current_schedule.name()) && !job.isNull(JsonKey.current_schedule.name()) ?
                        job.getString(JsonKey.current_schedule.name()) : ""));

                item.setEmp_leave( ItemAttendanceEmpLeave.convStringToList(job.has(JsonKey.emp_leave.name()) && !job.isNull(JsonKey.emp_leave.name()) ?
                        job.getString(JsonKey.emp_leave.name()) : ""));

            } catch (JSONException e) {
            }
        }
        // Returns null, or an item in which any field after a step that threw stays unset, because
        // the catch keeps the item built so far.
        return item;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getCode() {
        return strCode;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public String getMsg() {
        return strMsg;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public JSONArray getMessages() {
        return jsaMessages;
    }

    public void setMessages(JSONArray jsaMessages) {
        this.jsaMessages = jsaMessages;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public List<ItemAttendanceGroup> getAttendance_group() {
        return attendance_group;
    }

    public void setAttendance_group(List<ItemAttendanceGroup> attendance_group) {
        this.attendance_group = attendance_group;
    }

    public List<ItemAttendanceGroupCurrentSchedule> getCurrent_schedule() {
        return current_schedule;
    }

    public void setCurrent_schedule(List<ItemAttendanceGroupCurrentSchedule> current_schedule) {
        this.current_schedule = current_schedule;
    }

    public List<ItemAttendanceEmpLeave> getEmp_leave() {
        return emp_leave;
    }

    /**
     * Stores the caller's list reference directly, with no copy.
     */
    public void setEmp_leave(List<ItemAttendanceEmpLeave> emp_leave) {
        this.emp_leave = emp_leave;
    }
}
