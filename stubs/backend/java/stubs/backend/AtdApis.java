/*
 * Registers the attendance request names on Backend and answers them from the JSON held in
 * backend.data(). Each handler first looks up the caller's session and replies with status "-2"
 * when there is none. Schedule rows are made on first request by work(), which numbers them from
 * atd_next_work_sn; they are found again by work_sn and user, and punches, photos, abnormal
 * records, replies and audits all attach to these rows, to atd_punches or to atd_files. A
 * first-screen punch goes through SendAttendData, and its photos through SendAttendPicData. Only
 * CheckAttendData, once every photo the punch names has arrived, writes the punch time into the
 * row, whereas a second-screen punch writes its time at once. Today's date and the reminder times
 * use each group's own fixed hours from UTC, without daylight saving.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The backend stand-in's attendance APIs: the user's attendance groups with today's schedules
 * (both the first and the second attendance screens), the attendance notice, punching in and
 * out (sent, then confirmed), the photo of a punch, the clock reminders and the company's users
 * for the staff pickers (GetUserTask). The groups,
 * locations and classes are seeded in seed-atd.json, with the punch and overtime rules, holidays
 * and leaves the second screen's schedules carry; the punches the app sends are kept in
 * "atd_punches" and show as the check-in / check-out times of the day's schedules, their abnormal
 * situations as the schedules' abnormal records.
 */
final class AtdApis {
    private AtdApis() {
    }

    static void register(Backend backend) {
        // The first attendance screen (attend_main) and its punch screen (attend_add).
        backend.register("GetAttendanceGrou", AtdApis::attendanceGroup);
        backend.register("SendAttendData", AtdApis::sendAttendData);
        backend.register("SendAttendPicData", AtdApis::sendAttendPicData);
        backend.register("CheckAttendData", AtdApis::checkAttendData);
        backend.register("GetClockRemind", AtdApis::clockRemind);
        // The second attendance screen (atd_add_page).
        backend.register("tc_atd_GetAttendanceNotice", AtdApis::attendanceNotice);
        backend.register("tc_atd_GetCurrentSchedule", AtdApis::currentSchedule);
        backend.register("tc_atd_SendPunchData", AtdApis::sendPunchData);
        backend.register("tc_atd_GetClockRemind", AtdApis::clockRemind);
        // The user's reply to an abnormal punch (atd_punch_detail_sendmsg) and its photos (both screens' replies).
        backend.register("tc_atd_UpdAbnormalworkUser", AtdApis::replyAbnormal);
        backend.register("tc_atd_SentAbnormalReplyAtt", AtdApis::sendReplyPhoto);
        // A punch's detail and the user's note about it (attend_schedule_detail, attend_schedule_detail_sendmsg).
        backend.register("GetPunchDetail", AtdApis::punchDetail);
        backend.register("GetAbnormalworkUser", AtdApis::noteAbnormal);
        // A manager's audit of an abnormal punch (attend_schedule_detail_sendmsg opened to check).
        backend.register("GetAbnormalwork", AtdApis::auditAbnormal);
        // The same audit from the second screen's punch detail (atd_punch_detail_sendmsg).
        backend.register("tc_atd_UpdAbnormalwork", AtdApis::auditAbnormal);
        // The staff pickers of the atd2 record pages' queries and of the shift maintenance.
        backend.register("GetUserTask", AtdApis::userList);
    }

    //region data helpers
    private static String userSn(JsonObject session) {
        return session.getAsJsonObject("user").getAsJsonObject("user_info").get("user_sn").getAsString();
    }

    /** Today in a group's time zone (hours east of UTC). */
    private static String today(JsonObject group) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        int offset = (int) (group.get("group_timezone").getAsFloat() * 3600000f);
        format.setTimeZone(new TimeZone() {
            @Override
            public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
                return offset;
            }

            @Override
            public void setRawOffset(int offsetMillis) {
            }

            @Override
            public int getRawOffset() {
                return offset;
            }

            @Override
            public boolean useDaylightTime() {
                return false;
            }

            @Override
            public boolean inDaylightTime(Date date) {
                return false;
            }
        });
        return format.format(new Date());
    }

    private static JsonArray groupsOf(Backend backend, String userSn) {
        JsonArray groups = new JsonArray();
        for (JsonElement g : backend.data().getAsJsonArray("atd_groups")) {
            for (JsonElement member : g.getAsJsonObject().getAsJsonArray("members")) {
                if (member.getAsString().equals(userSn)) {
                    groups.add(g);
                    break;
                }
            }
        }
        return groups;
    }

    /**
     * The schedule row (work) of a user, group and class on a date; made the first time it is
     * asked for, with a serial number of its own.
     */
    private static JsonObject work(Backend backend, String userSn, int groupId, int classId, String date) {
        JsonObject data = backend.data();
        synchronized (data) {
            if (!data.has("atd_works")) data.add("atd_works", new JsonArray());
            for (JsonElement w : data.getAsJsonArray("atd_works")) {
                JsonObject work = w.getAsJsonObject();
                if (work.get("user_sn").getAsString().equals(userSn) && work.get("group_id").getAsInt() == groupId
                        && work.get("class_id").getAsInt() == classId && work.get("working_date").getAsString().equals(date)) {
                    return work;
                }
            }
            int workSn = data.get("atd_next_work_sn").getAsInt();
            data.addProperty("atd_next_work_sn", workSn + 1);
            JsonObject work = new JsonObject();
            work.addProperty("work_sn", workSn);
            work.addProperty("user_sn", userSn);
            work.addProperty("group_id", groupId);
            work.addProperty("class_id", classId);
            work.addProperty("working_date", date);
            work.addProperty("checkin_time", "");
            work.addProperty("checkout_time", "");
            data.getAsJsonArray("atd_works").add(work);
            return work;
        }
    }

    private static JsonObject workBySn(Backend backend, String userSn, int workSn) {
        JsonObject data = backend.data();
        synchronized (data) {
            if (!data.has("atd_works")) return null;
            for (JsonElement w : data.getAsJsonArray("atd_works")) {
                JsonObject work = w.getAsJsonObject();
                if (work.get("work_sn").getAsInt() == workSn && work.get("user_sn").getAsString().equals(userSn)) return work;
            }
        }
        return null;
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text == null ? "" : text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject expired() {
        JsonObject reply = Backend.fail("T01", "The login has expired");
        reply.addProperty("status", "-2");
        return reply;
    }
    //endregion

    //region first attendance screen
    /** The user's groups (locations, classes) and today's schedule of each class, with the punches so far. */
    private static JsonObject attendanceGroup(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String userSn = userSn(session);
        JsonArray groups = new JsonArray();
        JsonArray schedules = new JsonArray();
        for (JsonElement g : groupsOf(backend, userSn)) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            group.remove("members");
            groups.add(group);
            String date = today(group);
            for (JsonElement c : group.getAsJsonArray("group_class")) {
                JsonObject groupClass = c.getAsJsonObject();
                JsonObject work = work(backend, userSn, group.get("group_id").getAsInt(), groupClass.get("class_id").getAsInt(), date);
                JsonObject schedule = new JsonObject();
                schedule.addProperty("data_id", work.get("work_sn").getAsInt());
                schedule.addProperty("group_id", group.get("group_id").getAsInt());
                schedule.add("class_id", groupClass);
                schedule.addProperty("working_date", date);
                schedule.addProperty("app_punch_date", date);
                schedule.addProperty("workin_time", str(groupClass, "workin_time"));
                schedule.addProperty("workoff_time", str(groupClass, "workoff_time"));
                schedule.addProperty("checkin_time", str(work, "checkin_time"));
                schedule.addProperty("checkout_time", str(work, "checkout_time"));
                schedules.add(schedule);
            }
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("current_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        reply.add("attendance_group", groups);
        reply.add("current_schedule", schedules);
        reply.add("emp_leave", new JsonArray());
        return reply;
    }

    /**
     * A punch of the first screen: kept as sent, waiting for its photos and its check
     * (CheckAttendData); the reply code names it.
     */
    private static JsonObject sendAttendData(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String type = form.getOrDefault("type", "");
        if (!type.equals("in") && !type.equals("off") && !type.equals("out")) return Backend.fail("A01", "Unknown punch type");
        JsonObject punch = parse(form.get("data"));
        if (punch == null) return Backend.fail("A02", "The punch data cannot be read");
        JsonObject work = workBySn(backend, userSn(session), parseInt(str(punch, "data_id")));
        if (work == null) return Backend.fail("A03", "No such schedule");
        JsonObject kept = new JsonObject();
        JsonArray punches = backend.data().getAsJsonArray("atd_punches");
        synchronized (punches) {
            kept.addProperty("reply_code", "R" + (punches.size() + 1));
            kept.addProperty("user_sn", userSn(session));
            kept.addProperty("type", type);
            kept.addProperty("work_sn", work.get("work_sn").getAsInt());
            kept.add("data", punch);
            kept.add("photos", new JsonArray());
            kept.addProperty("checked", false);
            punches.add(kept);
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("reply_code", kept.get("reply_code").getAsString());
        return reply;
    }

    private static JsonObject punchByReply(Backend backend, JsonObject session, String replyCode) {
        JsonArray punches = backend.data().getAsJsonArray("atd_punches");
        synchronized (punches) {
            for (JsonElement p : punches) {
                JsonObject punch = p.getAsJsonObject();
                if (str(punch, "reply_code").equals(replyCode) && str(punch, "user_sn").equals(userSn(session))) return punch;
            }
        }
        return null;
    }

    private static JsonObject sendAttendPicData(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject punch = punchByReply(backend, session, form.getOrDefault("reply_code", ""));
        if (punch == null) return Backend.fail("A04", "No such punch");
        if (form.getOrDefault("file_id", "").isEmpty()) return Backend.fail("A05", "The photo has no id");
        if (!keepPhoto(backend, session, form)) return Backend.fail("A12", "No photo was sent");
        punch.getAsJsonArray("photos").add(form.get("file_id"));
        return Backend.ok();
    }

    /**
     * Keeps the photo sent with a request (the multipart part "file") under its file_id in
     * atd_files, which GetAttachFile answers; false when no photo came.
     */
    private static boolean keepPhoto(Backend backend, JsonObject session, Map<String, String> form) {
        byte[] bytes = backend.file(form, "file");
        if (bytes == null || bytes.length == 0) return false;
        JsonObject file = new JsonObject();
        file.addProperty("file_id", form.get("file_id"));
        file.addProperty("file_name", form.getOrDefault("file.filename", form.get("file_id")));
        file.addProperty("user_sn", userSn(session));
        file.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(bytes));
        JsonObject data = backend.data();
        synchronized (data) {
            if (!data.has("atd_files")) data.add("atd_files", new JsonArray());
            data.getAsJsonArray("atd_files").add(file);
        }
        return true;
    }

    /** A photo of the user's reply to an abnormal punch, sent before the reply that names it. */
    private static JsonObject sendReplyPhoto(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        if (form.getOrDefault("file_id", "").isEmpty()) return Backend.fail("A05", "The photo has no id");
        if (!keepPhoto(backend, session, form)) return Backend.fail("A12", "No photo was sent");
        JsonObject photo = new JsonObject();
        photo.addProperty("file_id", form.get("file_id"));
        JsonArray photos = new JsonArray();
        photos.add(photo);
        JsonObject reply = Backend.ok();
        reply.add("data", photos);
        return reply;
    }

    /**
     * Confirms a sent punch once the photos it names have arrived: its time becomes the
     * schedule's check-in or check-out time. "check" N with the photos still missing.
     */
    private static JsonObject checkAttendData(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject punch = punchByReply(backend, session, form.getOrDefault("reply_code", ""));
        if (punch == null) return Backend.fail("A04", "No such punch");
        JsonArray missing = new JsonArray();
        JsonObject data = punch.getAsJsonObject("data");
        if (data.has("photos") && data.get("photos").isJsonArray()) {
            for (JsonElement photo : data.getAsJsonArray("photos")) {
                String fileId = str(photo.getAsJsonObject(), "file_id");
                if (!punch.getAsJsonArray("photos").contains(new com.google.gson.JsonPrimitive(fileId))) {
                    JsonObject un = new JsonObject();
                    un.addProperty("file_id", fileId);
                    missing.add(un);
                }
            }
        }
        JsonObject reply = Backend.ok();
        if (missing.size() > 0) {
            reply.addProperty("check", "N");
            reply.add("un_photos", missing);
            return reply;
        }
        JsonObject work = workBySn(backend, userSn(session), punch.get("work_sn").getAsInt());
        String time = str(data, "work_dttm");
        work.addProperty("in".equals(str(punch, "type")) ? "checkin_time" : "checkout_time", time.length() >= 16 ? time.substring(11, 16) : time);
        keepAbnormal(work, punchType(str(punch, "type")), data);
        punch.addProperty("checked", true);
        reply.addProperty("check", "Y");
        return reply;
    }

    /** The reminders: today's schedules of the user's groups, as UTC times. */
    private static JsonObject clockRemind(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonArray reminds = new JsonArray();
        for (JsonElement g : groupsOf(backend, userSn(session))) {
            JsonObject group = g.getAsJsonObject();
            float zone = group.get("group_timezone").getAsFloat();
            for (JsonElement c : group.getAsJsonArray("group_class")) {
                JsonObject groupClass = c.getAsJsonObject();
                JsonObject remind = new JsonObject();
                remind.addProperty("group_timezone", zone);
                remind.addProperty("workin_time_utc", utc(today(group), str(groupClass, "workin_time"), zone));
                remind.addProperty("workoff_time_utc", utc(today(group), str(groupClass, "workoff_time"), zone));
                reminds.add(remind);
            }
        }
        JsonObject reply = Backend.ok();
        reply.add("clock_remind", reminds);
        reply.add("clock_reminds", reminds);
        return reply;
    }

    private static String utc(String date, String time, float zone) {
        try {
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            local.setTimeZone(TimeZone.getTimeZone("UTC"));
            long millis = local.parse(date + " " + time).getTime() - (long) (zone * 3600000f);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utc.format(new Date(millis));
        } catch (java.text.ParseException e) {
            return "";
        }
    }
    //endregion

    //region second attendance screen
    private static JsonObject attendanceNotice(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject notice = backend.data().getAsJsonObject("atd_notice");
        JsonObject reply = Backend.ok();
        for (Map.Entry<String, JsonElement> field : notice.entrySet()) reply.add(field.getKey(), field.getValue());
        reply.add("atd_forms", new JsonArray());
        return reply;
    }

    private static JsonObject currentSchedule(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String userSn = userSn(session);
        JsonArray groups = new JsonArray();
        JsonArray schedules = new JsonArray();
        JsonArray punchRules = new JsonArray(), overtimeRules = new JsonArray(), dateTypes = new JsonArray();
        JsonArray leaves = new JsonArray(), leavesAuditing = new JsonArray();
        for (JsonElement g : groupsOf(backend, userSn)) {
            JsonObject group = g.getAsJsonObject();
            JsonObject atdGroup = new JsonObject();
            atdGroup.addProperty("group_sn", group.get("group_id").getAsInt());
            atdGroup.addProperty("group_name", str(group, "group_name"));
            atdGroup.addProperty("group_type", str(group, "group_type"));
            atdGroup.addProperty("atd_group_timezone", group.get("group_timezone").getAsFloat());
            JsonArray locs = new JsonArray();
            for (JsonElement l : group.getAsJsonArray("group_loc")) {
                JsonObject loc = l.getAsJsonObject();
                JsonObject atdLoc = new JsonObject();
                atdLoc.addProperty("loc_sn", loc.get("loc_id").getAsInt());
                atdLoc.addProperty("loc_name", str(loc, "loc_name"));
                atdLoc.addProperty("loc_type", str(loc, "loc_type"));
                atdLoc.addProperty("loc_address", str(loc, "loc_address"));
                atdLoc.addProperty("loc_lat", str(loc, "loc_lat"));
                atdLoc.addProperty("loc_lng", str(loc, "loc_lng"));
                atdLoc.addProperty("loc_radius", loc.get("loc_range").getAsInt());
                atdLoc.addProperty("wifi_mac_addr", str(loc, "loc_bssid"));
                locs.add(atdLoc);
            }
            atdGroup.add("group_loc", locs);
            groups.add(atdGroup);
            String date = today(group);
            // Today's date type: a holiday of the group's is an off day.
            JsonObject holiday = null;
            for (JsonElement h : backend.data().getAsJsonArray("atd_holidays")) {
                JsonObject day = h.getAsJsonObject();
                if (day.get("group_id").getAsInt() == group.get("group_id").getAsInt() && str(day, "date").equals(date)) holiday = day;
            }
            JsonObject dateType = new JsonObject();
            dateType.addProperty("group_sn", group.get("group_id").getAsInt());
            dateType.addProperty("working_date", date);
            dateType.addProperty("is_offday", holiday == null ? "N" : "Y");
            dateType.addProperty("holiday_type_sn", holiday == null ? 0 : holiday.get("holiday_type_sn").getAsInt());
            dateType.addProperty("holiday_type_name", str(holiday, "holiday_type_name"));
            dateTypes.add(dateType);
            addRule(backend, "atd_overtime_rules", str(group, "overtime_rule_sn"), overtimeRules);
            for (JsonElement c : group.getAsJsonArray("group_class")) {
                JsonObject groupClass = c.getAsJsonObject();
                JsonObject work = work(backend, userSn, group.get("group_id").getAsInt(), groupClass.get("class_id").getAsInt(), date);
                addRule(backend, "atd_punch_rules", str(groupClass, "rule_sn"), punchRules);
                // The user's leaves that overlap the schedule (times as "yyyy-MM-dd HH:mm").
                for (JsonElement l : backend.data().getAsJsonArray("atd_leaves")) {
                    JsonObject leave = l.getAsJsonObject();
                    if (!str(leave, "user_sn").equals(userSn) || str(leave, "leave_start").compareTo(date + " " + str(groupClass, "workoff_time")) >= 0
                            || str(leave, "leave_end").compareTo(date + " " + str(groupClass, "workin_time")) <= 0) continue;
                    JsonObject empLeave = new JsonObject();
                    for (String field : new String[]{"bill_no", "leave_type_name", "leave_start", "leave_end"}) empLeave.addProperty(field, str(leave, field));
                    JsonArray into = "auditing".equals(str(leave, "status")) ? leavesAuditing : leaves;
                    if (!into.contains(empLeave)) into.add(empLeave);
                }
                JsonObject schedule = new JsonObject();
                schedule.addProperty("group_sn", group.get("group_id").getAsInt());
                schedule.addProperty("is_offday", holiday == null ? "N" : "Y");
                schedule.addProperty("rule_sn", str(groupClass, "rule_sn"));
                schedule.addProperty("working_date", date);
                schedule.addProperty("workin_time", date + " " + str(groupClass, "workin_time"));
                schedule.addProperty("workoff_time", date + " " + str(groupClass, "workoff_time"));
                schedule.addProperty("work_sn", work.get("work_sn").getAsInt());
                schedule.addProperty("checkin_time", str(work, "checkin_time"));
                schedule.addProperty("checkoff_time", str(work, "checkout_time"));
                schedule.addProperty("class_sn", groupClass.get("class_id").getAsInt());
                schedule.addProperty("class_id", String.valueOf(groupClass.get("class_id").getAsInt()));
                schedule.addProperty("class_type", str(groupClass, "class_type"));
                schedule.addProperty("class_name", str(groupClass, "class_name"));
                schedules.add(schedule);
            }
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("current_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
        reply.add("atd_group", groups);
        reply.add("current_schedule", schedules);
        reply.add("punch_rule", punchRules);
        reply.add("overtime_rule", overtimeRules);
        reply.add("emp_leave", leaves);
        reply.add("emp_leave_auditing", leavesAuditing);
        reply.add("date_type", dateTypes);
        return reply;
    }

    /** Adds the seeded rule (rule_sn, effect_dttm, detail) of a list named by a schedule once. */
    private static void addRule(Backend backend, String list, String ruleSn, JsonArray rules) {
        for (JsonElement r : backend.data().getAsJsonArray(list)) {
            if (!ruleSn.isEmpty() && str(r.getAsJsonObject(), "rule_sn").equals(ruleSn) && !rules.contains(r)) rules.add(r);
        }
    }

    /** A punch of the second screen: its time becomes the schedule's check-in or check-off time. */
    private static JsonObject sendPunchData(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String type = form.getOrDefault("type", "");
        if (!type.equals("clock_in") && !type.equals("clock_out")) return Backend.fail("A01", "Unknown punch type");
        JsonObject punch = parse(form.get("data"));
        if (punch == null) return Backend.fail("A02", "The punch data cannot be read");
        JsonObject work = workBySn(backend, userSn(session), parseInt(str(punch, "work_sn")));
        if (work == null) return Backend.fail("A03", "No such schedule");
        String time = str(punch, "work_dttm");
        String shown = time.length() >= 16 ? time.substring(0, 16) : time;
        work.addProperty(type.equals("clock_in") ? "checkin_time" : "checkout_time", shown);
        JsonObject kept = new JsonObject();
        kept.addProperty("user_sn", userSn(session));
        kept.addProperty("type", type);
        kept.addProperty("work_sn", work.get("work_sn").getAsInt());
        kept.add("data", punch);
        kept.addProperty("device_info", form.getOrDefault("device_info", ""));
        backend.data().getAsJsonArray("atd_punches").add(kept);
        JsonArray abnormal = keepAbnormal(work, type, punch);
        // The punch's photos come on their own after it: until then it is not complete.
        JsonArray missing = new JsonArray();
        if (punch.has("photos") && punch.get("photos").isJsonArray()) {
            for (JsonElement photo : punch.getAsJsonArray("photos")) {
                JsonObject un = new JsonObject();
                un.addProperty("file_id", str(photo.getAsJsonObject(), "file_id"));
                missing.add(un);
            }
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("work_sn", work.get("work_sn").getAsInt());
        reply.addProperty("check", missing.size() == 0 ? "Y" : "N");
        reply.add("un_photos", missing);
        reply.addProperty("alert_msg", alert(abnormal));
        return reply;
    }

    /**
     * The abnormal situations a punch was sent with (code and value) become the schedule row's
     * abnormal records of that punch type, which the user then explains and a manager audits.
     */
    private static JsonArray keepAbnormal(JsonObject work, String type, JsonObject punch) {
        JsonArray added = new JsonArray();
        if (punch == null || !punch.has("abnormal_situation") || !punch.get("abnormal_situation").isJsonArray()) return added;
        for (JsonElement a : punch.getAsJsonArray("abnormal_situation")) {
            if (!a.isJsonObject() || str(a.getAsJsonObject(), "code").isEmpty()) continue;
            JsonObject record = new JsonObject();
            record.addProperty("type", type);
            record.addProperty("code", str(a.getAsJsonObject(), "code"));
            record.addProperty("value", str(a.getAsJsonObject(), "value"));
            added.add(record);
        }
        synchronized (work) {
            if (!work.has("abnormal")) work.add("abnormal", new JsonArray());
            work.getAsJsonArray("abnormal").addAll(added);
        }
        return added;
    }

    /** The message telling the user which abnormal records a punch made, or "" for none. */
    private static String alert(JsonArray abnormal) {
        StringBuilder text = new StringBuilder();
        for (JsonElement a : abnormal) {
            String code = str(a.getAsJsonObject(), "code"), value = str(a.getAsJsonObject(), "value");
            String name = code.equals("T1") ? "late arrival" : code.equals("T2") ? "early leave" : code.equals("T3") ? "early arrival"
                    : code.equals("T4") ? "late leave" : code.startsWith("L") ? "away from the location" : code;
            text.append(text.length() == 0 ? "" : ", ").append(name).append(code.startsWith("T") && !value.isEmpty() ? " (" + value + " min)" : "");
        }
        return text.length() == 0 ? "" : "Recorded as abnormal: " + text + ". Please explain it in your abnormal punches.";
    }

    /**
     * The user's reply to an abnormal punch of one of their schedules: kept with the schedule's
     * abnormal record of that punch type.
     */
    private static JsonObject replyAbnormal(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject work = workBySn(backend, userSn(session), parseInt(form.getOrDefault("work_sn", "")));
        if (work == null) return Backend.fail("A03", "No such schedule");
        String type = form.getOrDefault("type", "");
        boolean abnormal = false;
        if (work.has("abnormal")) {
            for (JsonElement a : work.getAsJsonArray("abnormal")) {
                if (str(a.getAsJsonObject(), "type").equals(type)) abnormal = true;
            }
        }
        if (!abnormal) return Backend.fail("A06", "This punch has no abnormal record");
        JsonObject data = parse(form.get("data"));
        if (data == null || str(data, "desc").isEmpty()) return Backend.fail("A07", "The reply is empty");
        JsonObject reply = new JsonObject();
        reply.addProperty("type", type);
        reply.addProperty("desc", str(data, "desc"));
        reply.add("photos", data.has("photos") ? data.get("photos") : new JsonArray());
        synchronized (work) {
            if (!work.has("abnormal_replies")) work.add("abnormal_replies", new JsonArray());
            work.getAsJsonArray("abnormal_replies").add(reply);
        }
        return Backend.ok();
    }
    //endregion

    //region the staff pickers
    /**
     * The users for a staff picker, each with the first group holding them: type 2 (the atd2 record
     * pages' queries, app_fun naming the function) the company's users grouped by the attendance
     * groups (atd_groups), type 3 (the shift maintenance) the shift groups' members (shift_employees)
     * grouped by the shift groups (shift_groups).
     */
    private static JsonObject userList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String type = form.getOrDefault("type", "");
        if (!type.equals("2") && !type.equals("3")) return Backend.fail("A11", "Unknown user list type");
        boolean atd = type.equals("2");
        String groupKey = atd ? "atd_groups" : "shift_groups";
        String snKey = atd ? "group_id" : "group_sn";
        String nameKey = atd ? "name" : "user_name";
        String deptKey = atd ? "dept_name" : "user_dept_name";
        JsonArray people = atd ? session.getAsJsonObject("company").getAsJsonArray("users") : backend.data().getAsJsonArray("shift_employees");
        JsonArray users = new JsonArray();
        JsonArray usergroups = new JsonArray();
        for (JsonElement u : people) {
            JsonObject info = atd ? u.getAsJsonObject().getAsJsonObject("user_info") : u.getAsJsonObject();
            JsonObject user = new JsonObject();
            user.addProperty("user_sn", str(info, "user_sn"));
            user.addProperty("user_id", str(u.getAsJsonObject(), "user_id"));
            user.addProperty("user_name", str(info, nameKey));
            user.addProperty("dept_name", str(info, deptKey));
            user.addProperty("proj_sn", "");
            user.addProperty("proj_name", "");
            user.addProperty("usergroup_sn", "");
            user.addProperty("usergroup_name", "");
            if (backend.data().has(groupKey)) {
                for (JsonElement g : backend.data().getAsJsonArray(groupKey)) {
                    JsonObject group = g.getAsJsonObject();
                    if (!group.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(str(info, "user_sn")))) continue;
                    JsonObject usergroup = new JsonObject();
                    usergroup.addProperty("usergroup_sn", str(group, snKey));
                    usergroup.addProperty("usergroup_name", str(group, "group_name"));
                    if (!usergroups.contains(usergroup)) usergroups.add(usergroup);
                    if (str(user, "usergroup_sn").isEmpty()) {
                        user.addProperty("usergroup_sn", str(group, snKey));
                        user.addProperty("usergroup_name", str(group, "group_name"));
                    }
                }
            }
            users.add(user);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", users);
        reply.add("proj", new JsonArray());
        reply.add("usergroup", usergroups);
        return reply;
    }
    //endregion

    //region a punch's detail and the user's note about it (first attendance screen)
    /** The group and class a schedule row belongs to, or null. */
    private static JsonObject[] groupAndClass(Backend backend, JsonObject work) {
        for (JsonElement g : backend.data().getAsJsonArray("atd_groups")) {
            JsonObject group = g.getAsJsonObject();
            if (group.get("group_id").getAsInt() != work.get("group_id").getAsInt()) continue;
            for (JsonElement c : group.getAsJsonArray("group_class")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == work.get("class_id").getAsInt()) {
                    return new JsonObject[]{group, c.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The punch type of the second screen's abnormal records for a type of the first ("in", "off"). */
    private static String punchType(String type) {
        if ("in".equalsIgnoreCase(type)) return "clock_in";
        if ("off".equalsIgnoreCase(type) || "out".equalsIgnoreCase(type)) return "clock_out";
        return type;
    }

    private static boolean hasAbnormal(JsonObject work, String type) {
        if (work.has("abnormal")) {
            for (JsonElement a : work.getAsJsonArray("abnormal")) {
                if (str(a.getAsJsonObject(), "type").equals(type)) return true;
            }
        }
        return false;
    }

    /**
     * The photos of a punch of a schedule row: those sent with the punch (first screen), then
     * those the last reply about it names.
     */
    private static JsonArray photosOf(Backend backend, JsonObject work, String type) {
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
        JsonArray punches = backend.data().getAsJsonArray("atd_punches");
        synchronized (punches) {
            for (JsonElement p : punches) {
                JsonObject punch = p.getAsJsonObject();
                if (!punch.has("photos") || punch.get("work_sn").getAsInt() != work.get("work_sn").getAsInt()
                        || !punchType(str(punch, "type")).equals(type)) continue;
                for (JsonElement id : punch.getAsJsonArray("photos")) ids.add(id.getAsString());
            }
        }
        JsonObject last = null;
        if (work.has("abnormal_replies")) {
            for (JsonElement r : work.getAsJsonArray("abnormal_replies")) {
                if (str(r.getAsJsonObject(), "type").equals(type)) last = r.getAsJsonObject();
            }
        }
        if (last != null && last.get("photos").isJsonArray()) {
            for (JsonElement photo : last.getAsJsonArray("photos")) {
                if (photo.isJsonObject() && !str(photo.getAsJsonObject(), "file_id").isEmpty()) ids.add(str(photo.getAsJsonObject(), "file_id"));
            }
        }
        JsonArray photos = new JsonArray();
        for (String id : ids) {
            JsonObject photo = new JsonObject();
            photo.addProperty("file_id", id);
            photos.add(photo);
        }
        return photos;
    }

    /** The user's last note about a punch of a schedule row, or "". */
    private static String lastNote(JsonObject work, String type) {
        String desc = "";
        if (work.has("abnormal_replies")) {
            for (JsonElement r : work.getAsJsonArray("abnormal_replies")) {
                if (str(r.getAsJsonObject(), "type").equals(type)) desc = str(r.getAsJsonObject(), "desc");
            }
        }
        return desc;
    }

    private static boolean isManager(JsonObject session) {
        JsonObject permission = session.getAsJsonObject("user").getAsJsonObject("permission");
        return permission != null && "Y".equals(str(permission, "is_manager"));
    }

    /** A schedule row the user may see: their own, or any row for a manager. */
    private static JsonObject visibleWork(Backend backend, JsonObject session, int workSn) {
        JsonObject work = workBySn(backend, userSn(session), workSn);
        if (work != null || !isManager(session)) return work;
        JsonObject data = backend.data();
        synchronized (data) {
            if (!data.has("atd_works")) return null;
            for (JsonElement w : data.getAsJsonArray("atd_works")) {
                if (w.getAsJsonObject().get("work_sn").getAsInt() == workSn) return w.getAsJsonObject();
            }
        }
        return null;
    }

    /** The last audit of a punch of a schedule row, or null. */
    private static JsonObject lastAudit(JsonObject work, String type) {
        JsonObject audit = null;
        if (work.has("abnormal_audits")) {
            for (JsonElement a : work.getAsJsonArray("abnormal_audits")) {
                if (str(a.getAsJsonObject(), "type").equals(type)) audit = a.getAsJsonObject();
            }
        }
        return audit;
    }

    /**
     * A manager's audit of an abnormal punch (status 2 agreed, 1 sent back, with a comment): kept
     * with the schedule row and shown in its detail.
     */
    private static JsonObject auditAbnormal(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        if (!isManager(session)) return Backend.fail("A09", "Only a manager audits abnormal punches");
        // The first screen names the row work_id, the second work_sn.
        String workSn = form.containsKey("work_sn") ? form.get("work_sn") : form.getOrDefault("work_id", "");
        JsonObject work = visibleWork(backend, session, parseInt(workSn));
        if (work == null) return Backend.fail("A03", "No such schedule");
        String type = punchType(form.getOrDefault("type", ""));
        if (!hasAbnormal(work, type)) return Backend.fail("A06", "This punch has no abnormal record");
        JsonObject data = parse(form.get("data"));
        if (data == null || str(data, "audit_comment").isEmpty()) return Backend.fail("A07", "The comment is empty");
        String status = str(data, "audit_status");
        if (!status.equals("1") && !status.equals("2")) return Backend.fail("A10", "Unknown audit status");
        JsonObject audit = new JsonObject();
        audit.addProperty("type", type);
        audit.addProperty("status", status);
        audit.addProperty("comment", str(data, "audit_comment"));
        audit.addProperty("by", userSn(session));
        synchronized (work) {
            if (!work.has("abnormal_audits")) work.add("abnormal_audits", new JsonArray());
            work.getAsJsonArray("abnormal_audits").add(audit);
        }
        return Backend.ok();
    }

    /** The detail of one of the user's schedule rows: its class, its punches and the notes about them. */
    private static JsonObject punchDetail(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject work = visibleWork(backend, session, parseInt(form.getOrDefault("work_id", "")));
        if (work == null) return Backend.fail("A03", "No such schedule");
        JsonObject[] place = groupAndClass(backend, work);
        if (place == null) return Backend.fail("A08", "The schedule's class is gone");
        JsonObject detail = new JsonObject();
        detail.addProperty("work_id", work.get("work_sn").getAsInt());
        detail.addProperty("date", str(work, "working_date"));
        detail.addProperty("group_name", str(place[0], "group_name"));
        detail.addProperty("class_name", str(place[1], "class_name"));
        detail.addProperty("class_time_st", str(place[1], "workin_time"));
        detail.addProperty("class_time_ed", str(place[1], "workoff_time"));
        detail.addProperty("can_audit", isManager(session) ? "Y" : "N");
        JsonObject inAudit = lastAudit(work, "clock_in"), offAudit = lastAudit(work, "clock_out");
        detail.addProperty("working_audit_comment", str(inAudit, "comment"));
        detail.addProperty("working_audit_status", str(inAudit, "status"));
        detail.addProperty("off_audit_comment", str(offAudit, "comment"));
        detail.addProperty("off_audit_status", str(offAudit, "status"));
        detail.addProperty("working_time", str(work, "checkin_time"));
        detail.addProperty("checkin_desc", lastNote(work, "clock_in"));
        detail.add("checkin_att", photosOf(backend, work, "clock_in"));
        detail.addProperty("working_abnormal", hasAbnormal(work, "clock_in") ? "Y" : "N");
        detail.addProperty("off_time", str(work, "checkout_time"));
        detail.addProperty("checkoff_desc", lastNote(work, "clock_out"));
        detail.add("checkoff_att", photosOf(backend, work, "clock_out"));
        detail.addProperty("off_abnormal", hasAbnormal(work, "clock_out") ? "Y" : "N");
        JsonArray data = new JsonArray();
        data.add(detail);
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * The user's note about an abnormal punch of one of their schedule rows (first screen): kept
     * with the row's abnormal record of that punch type, as the second screen's replies are.
     */
    private static JsonObject noteAbnormal(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject work = workBySn(backend, userSn(session), parseInt(form.getOrDefault("work_id", "")));
        if (work == null) return Backend.fail("A03", "No such schedule");
        String type = punchType(form.getOrDefault("type", ""));
        if (!hasAbnormal(work, type)) return Backend.fail("A06", "This punch has no abnormal record");
        JsonObject data = parse(form.get("data"));
        if (data == null || str(data, "desc").isEmpty()) return Backend.fail("A07", "The note is empty");
        JsonObject note = new JsonObject();
        note.addProperty("type", type);
        note.addProperty("desc", str(data, "desc"));
        note.add("photos", data.has("photos") && !data.get("photos").isJsonNull() ? data.get("photos") : new JsonArray());
        synchronized (work) {
            if (!work.has("abnormal_replies")) work.add("abnormal_replies", new JsonArray());
            work.getAsJsonArray("abnormal_replies").add(note);
        }
        return Backend.ok();
    }
    //endregion
}
