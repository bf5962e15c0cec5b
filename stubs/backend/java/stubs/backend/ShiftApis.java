package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's shift scheduling APIs for managers (the atd2_manage nodes): the
 * schedulable attendance groups, a group's schedules of a year, the next period to schedule,
 * adding a period (refused when it overlaps one of the group's schedules), changing its
 * pre-schedule period, deleting an unreleased schedule, a schedule's detail (its users, classes,
 * holidays and each day's shift), changing days of it, and releasing / cancelling the release.
 * Groups, employees, classes, holidays, locations and schedules are seeded in seed-shift.json
 * ("YYYY" in a seeded date stands for the current year, "THISMONTH" / "NEXTMONTH" for the
 * current / next month);
 * what the app sends changes them. The shift maintenance reads the released schedules' days.
 */
final class ShiftApis {
    private ShiftApis() {
    }

    static void register(Backend backend) {
        prepare(backend);
        backend.register("/APPAPI/atd/get_AtdGroupList.ashx", ShiftApis::groupList);
        backend.register("/APPAPI/atd/get_ZallaVoList.ashx", ShiftApis::scheduleList);
        backend.register("/APPAPI/atd/get_ZallaVoPeriod.ashx", ShiftApis::nextPeriod);
        backend.register("/APPAPI/atd/add_ZallaVoPeriod.ashx", ShiftApis::addPeriod);
        backend.register("/APPAPI/atd/upd_AtdPreSchedulePeriod.ashx", ShiftApis::updPrePeriod);
        backend.register("/APPAPI/atd/del_ZallaVo.ashx", ShiftApis::delSchedule);
        backend.register("tc_GetZallaVoDetailTask", ShiftApis::scheduleDetail);
        backend.register("tc_ReleaseZallaVo", ShiftApis::release);
        backend.register("tc_CancelReleaseZallaVo", ShiftApis::cancelRelease);
        backend.register("GetAttendanceScheduleListTask", ShiftApis::releasedDays);
        backend.register("GetAtdEmpOneScheduleInfosTask", ShiftApis::employeeDay);
        backend.register("GetAttendanceParamListTask", ShiftApis::paramList);
        backend.register("GetAtdPreScheduleDetailTask", ShiftApis::preScheduleDetail);
        backend.register("UpdAttendanceScheduleListTask", ShiftApis::updReleasedDays);
        backend.register("tc_UpdZallaVoDetail", ShiftApis::updScheduleDetail);
        backend.register("tc_ChkZallaVoDetailByRule", ShiftApis::ruleCheck);
        backend.register("tc_GenScheduleData", ShiftApis::generate);
        backend.register("UpdAtdPreScheduleDetailTask", ShiftApis::updPreScheduleDetail);
    }

    //region data helpers
    /** The seeded dates name the current year as "YYYY", the current month as "THISMONTH" and the next as "NEXTMONTH". */
    private static void prepare(Backend backend) {
        JsonObject data = backend.data();
        if (!data.has("shift_schedules")) return;
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        String month = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(new Date());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String nextMonth = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(next.getTime());
        String text = data.get("shift_schedules").toString().replace("YYYY-", year + "-").replace("THISMONTH-", month + "-")
                .replace("NEXTMONTH-", nextMonth + "-");
        data.add("shift_schedules", JsonParser.parseString(text));
    }

    private static JsonArray list(Backend backend, String key) {
        JsonObject data = backend.data();
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    private static JsonObject find(Backend backend, String key, String field, String value) {
        for (JsonElement e : list(backend, key)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsString() : "";
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static String userName(JsonObject session) {
        return session.getAsJsonObject("user").get("user_name").getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    /** Groups whose shifts are scheduled (types 2 and 3). */
    private static boolean schedulable(JsonObject group) {
        String type = text(group, "group_type");
        return type.equals("2") || type.equals("3");
    }

    private static JsonObject listItem(Backend backend, JsonObject schedule) {
        JsonObject group = find(backend, "shift_groups", "group_sn", text(schedule, "group_sn"));
        JsonObject item = new JsonObject();
        for (String field : new String[]{"group_sn", "schedule_sn", "schedule_date_st", "schedule_date_end", "is_preschedule",
                "preschedule_date_st", "preschedule_date_end", "status", "modify_user", "modify_dttm", "release_user", "release_dttm"}) {
            item.addProperty(field, text(schedule, field));
        }
        item.addProperty("group_name", group == null ? "" : text(group, "group_name"));
        return item;
    }
    //endregion

    private static JsonObject groupList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        JsonArray groups = new JsonArray();
        for (JsonElement e : list(backend, "shift_groups")) {
            JsonObject group = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String field : new String[]{"group_sn", "group_name", "group_type", "atd_rule", "create_dttm", "modify_dttm"}) {
                item.addProperty(field, text(group, field));
            }
            groups.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", groups);
        return reply;
    }

    /** The schedules of the chosen groups (all groups when none is chosen) starting in the year. */
    private static JsonObject scheduleList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        String year = form.getOrDefault("year", "");
        String groups = form.getOrDefault("group_sn", "");
        JsonArray items = new JsonArray();
        for (JsonElement e : list(backend, "shift_schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            if (!year.isEmpty() && !text(schedule, "schedule_date_st").startsWith(year + "-")) continue;
            if (!groups.isEmpty() && !("," + groups + ",").contains("," + text(schedule, "group_sn") + ",")) continue;
            items.add(listItem(backend, schedule));
        }
        JsonObject reply = Backend.ok();
        reply.add("data", items);
        return reply;
    }

    /** The next period of a group: from the day after its last schedule to the end of that month. */
    private static JsonObject nextPeriod(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        JsonObject group = find(backend, "shift_groups", "group_sn", form.getOrDefault("group_sn", ""));
        if (group == null || !schedulable(group)) return Backend.fail("Z01", "The group does not schedule shifts");
        Date last = null;
        for (JsonElement e : list(backend, "shift_schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            if (!text(schedule, "group_sn").equals(text(group, "group_sn"))) continue;
            Date end = date(text(schedule, "schedule_date_end"));
            if (end != null && (last == null || end.after(last))) last = end;
        }
        Calendar start = Calendar.getInstance();
        if (last != null) {
            start.setTime(last);
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        JsonObject period = new JsonObject();
        period.addProperty("date_start", format(start));
        period.addProperty("date_end", format(end));
        JsonArray data = new JsonArray();
        data.add(period);
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /** A new (unreleased) schedule of a group; refused when the period overlaps one of the group's schedules. */
    private static JsonObject addPeriod(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        JsonObject group = find(backend, "shift_groups", "group_sn", form.getOrDefault("group_sn", ""));
        if (group == null || !schedulable(group)) return Backend.fail("Z01", "The group does not schedule shifts");
        Date start = date(form.getOrDefault("schedule_date_st", ""));
        Date end = date(form.getOrDefault("schedule_date_end", ""));
        if (start == null || end == null || start.after(end)) return Backend.fail("Z02", "The schedule period is not valid");
        boolean pre = "Y".equals(form.get("is_preschedule"));
        if (pre) {
            Date preStart = date(form.getOrDefault("preschedule_date_st", ""));
            Date preEnd = date(form.getOrDefault("preschedule_date_end", ""));
            if (preStart == null || preEnd == null || preStart.after(preEnd)) {
                return Backend.fail("Z03", "The pre-schedule period is not valid");
            }
        }
        for (JsonElement e : list(backend, "shift_schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            if (!text(schedule, "group_sn").equals(text(group, "group_sn"))) continue;
            Date st = date(text(schedule, "schedule_date_st"));
            Date en = date(text(schedule, "schedule_date_end"));
            if (!start.after(en) && !end.before(st)) {
                return Backend.fail("Z04", "The period overlaps the schedule " + text(schedule, "schedule_date_st")
                        + " ~ " + text(schedule, "schedule_date_end") + " of " + text(group, "group_name"));
            }
        }
        JsonObject data = backend.data();
        String sn;
        synchronized (data) {
            sn = data.get("shift_next_schedule_sn").getAsString();
            data.addProperty("shift_next_schedule_sn", Integer.parseInt(sn) + 1);
        }
        JsonObject schedule = new JsonObject();
        schedule.addProperty("schedule_sn", sn);
        schedule.addProperty("group_sn", text(group, "group_sn"));
        schedule.addProperty("schedule_date_st", form.get("schedule_date_st"));
        schedule.addProperty("schedule_date_end", form.get("schedule_date_end"));
        schedule.addProperty("is_preschedule", pre ? "Y" : "N");
        schedule.addProperty("preschedule_date_st", pre ? form.get("preschedule_date_st") : "");
        schedule.addProperty("preschedule_date_end", pre ? form.get("preschedule_date_end") : "");
        schedule.addProperty("status", "N");
        schedule.addProperty("modify_user", userName(session));
        schedule.addProperty("modify_dttm", now());
        schedule.addProperty("release_user", "");
        schedule.addProperty("release_dttm", "");
        schedule.add("detail", new JsonArray());
        list(backend, "shift_schedules").add(schedule);
        JsonObject reply = Backend.ok();
        reply.addProperty("schedule_sn", sn);
        return reply;
    }

    private static JsonObject updPrePeriod(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        JsonObject schedule = find(backend, "shift_schedules", "schedule_sn", form.getOrDefault("schedule_sn", ""));
        if (schedule == null) return Backend.fail("Z05", "The schedule does not exist");
        boolean pre = "Y".equals(form.get("is_preschedule"));
        if (pre && (date(form.getOrDefault("preschedule_date_st", "")) == null || date(form.getOrDefault("preschedule_date_end", "")) == null)) {
            return Backend.fail("Z03", "The pre-schedule period is not valid");
        }
        schedule.addProperty("is_preschedule", pre ? "Y" : "N");
        schedule.addProperty("preschedule_date_st", pre ? form.get("preschedule_date_st") : "");
        schedule.addProperty("preschedule_date_end", pre ? form.get("preschedule_date_end") : "");
        schedule.addProperty("modify_user", userName(session));
        schedule.addProperty("modify_dttm", now());
        return Backend.ok();
    }

    private static JsonObject delSchedule(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        JsonObject schedule = find(backend, "shift_schedules", "schedule_sn", form.getOrDefault("schedule_sn", ""));
        if (schedule == null) return Backend.fail("Z05", "The schedule does not exist");
        if ("Y".equals(text(schedule, "status"))) return Backend.fail("Z06", "A released schedule cannot be deleted");
        list(backend, "shift_schedules").remove(schedule);
        return Backend.ok();
    }

    /** A schedule with its group's users, classes, holidays, locations and each day's shift. */
    private static JsonObject scheduleDetail(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        JsonObject schedule = find(backend, "shift_schedules", "schedule_sn", form.getOrDefault("schedule_sn", ""));
        if (schedule == null) return Backend.fail("Z05", "The schedule does not exist");
        JsonObject group = find(backend, "shift_groups", "group_sn", text(schedule, "group_sn"));
        JsonObject reply = Backend.ok();
        JsonObject item = listItem(backend, schedule);
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (!e.getKey().equals("status")) reply.add(e.getKey(), e.getValue());
        }
        reply.addProperty("atdstatus", text(schedule, "status"));
        reply.addProperty("chk_schedule_date_st", text(schedule, "schedule_date_st"));
        reply.addProperty("chk_schedule_date_end", text(schedule, "schedule_date_end"));
        reply.addProperty("switch_enable", "Y");
        JsonArray classes = new JsonArray();
        for (JsonElement e : list(backend, "shift_classes")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("in_this_group", contains(group.getAsJsonArray("classes"), text(c, "class_sn")) ? "Y" : "N");
            classes.add(c);
        }
        reply.add("atdclass", classes);
        reply.add("holiday", list(backend, "shift_holidays").deepCopy());
        JsonArray locations = new JsonArray();
        for (JsonElement e : list(backend, "shift_locations")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("in_this_group", contains(group.getAsJsonArray("locations"), text(l, "loc_sn")) ? "Y" : "N");
            locations.add(l);
        }
        reply.add("location", locations);
        JsonArray users = new JsonArray();
        for (JsonElement m : group.getAsJsonArray("members")) {
            JsonObject employee = find(backend, "shift_employees", "user_sn", m.getAsString());
            if (employee != null) users.add(employee.deepCopy());
        }
        reply.add("users", users);
        JsonArray detail = new JsonArray();
        for (JsonElement e : schedule.getAsJsonArray("detail")) {
            JsonObject day = e.getAsJsonObject().deepCopy();
            JsonObject c = find(backend, "shift_classes", "class_sn", text(day, "class_sn"));
            for (String field : new String[]{"class_name", "class_color", "workin_time", "workoff_time", "worktime_minutes"}) {
                day.addProperty(field, c == null ? "" : text(c, field));
            }
            if (!day.has("status")) day.addProperty("status", "");
            detail.add(day);
        }
        reply.add("detail", detail);
        return reply;
    }

    private static JsonObject release(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        JsonObject schedule = find(backend, "shift_schedules", "schedule_sn", form.getOrDefault("schedule_sn", ""));
        if (schedule == null) return Backend.fail("Z05", "The schedule does not exist");
        if ("Y".equals(text(schedule, "status"))) return Backend.fail("Z07", "The schedule is already released");
        schedule.addProperty("status", "Y");
        schedule.addProperty("release_user", userName(session));
        schedule.addProperty("release_dttm", now());
        return Backend.ok();
    }

    private static JsonObject cancelRelease(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        JsonObject schedule = find(backend, "shift_schedules", "schedule_sn", form.getOrDefault("schedule_sn", ""));
        if (schedule == null) return Backend.fail("Z05", "The schedule does not exist");
        if (!"Y".equals(text(schedule, "status"))) return Backend.fail("Z08", "The schedule is not released");
        schedule.addProperty("status", "N");
        schedule.addProperty("release_user", "");
        schedule.addProperty("release_dttm", "");
        return Backend.ok();
    }

    /** The start and end time of a day's class, as "yyyy-MM-dd HH:mm" (a class ending before it starts ends the next day). */
    private static String[] times(String date, JsonObject shiftClass) {
        String in = text(shiftClass, "workin_time");
        String out = text(shiftClass, "workoff_time");
        String outDate = date;
        if (out.compareTo(in) <= 0) {
            Calendar next = Calendar.getInstance();
            next.setTime(date(date));
            next.add(Calendar.DAY_OF_MONTH, 1);
            outDate = format(next);
        }
        return new String[]{date + " " + in, outDate + " " + out};
    }

    /**
     * The days of the released schedules between two dates, by user (the users asked for, or
     * everyone in a schedulable group), with the classes, groups, holidays and locations.
     */
    private static JsonObject releasedDays(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        Date start = date(form.getOrDefault("start_date", ""));
        Date end = date(form.getOrDefault("end_date", ""));
        if (start == null || end == null || start.after(end)) return Backend.fail("Z02", "The query period is not valid");
        String asked = form.getOrDefault("user_sn", "");
        JsonArray users = new JsonArray();
        JsonArray groups = new JsonArray();
        // A user's group is the first one with a released schedule in the period.
        java.util.List<JsonObject> ordered = new java.util.ArrayList<>();
        int releasedGroups = 0;
        for (JsonElement g : list(backend, "shift_groups")) {
            JsonObject group = g.getAsJsonObject();
            boolean released = false;
            for (JsonElement e : list(backend, "shift_schedules")) {
                JsonObject schedule = e.getAsJsonObject();
                released |= "Y".equals(text(schedule, "status")) && text(schedule, "group_sn").equals(text(group, "group_sn"))
                        && !date(text(schedule, "schedule_date_st")).after(end) && !date(text(schedule, "schedule_date_end")).before(start);
            }
            ordered.add(released ? releasedGroups++ : ordered.size(), group);
        }
        for (JsonObject group : ordered) {
            if (!schedulable(group)) continue;
            JsonObject groupItem = new JsonObject();
            groupItem.addProperty("group_sn", text(group, "group_sn"));
            groupItem.addProperty("group_name", text(group, "group_name"));
            groups.add(groupItem);
            for (JsonElement m : group.getAsJsonArray("members")) {
                String userSn = m.getAsString();
                if (!asked.isEmpty() && !("," + asked + ",").contains("," + userSn + ",")) continue;
                JsonObject employee = find(backend, "shift_employees", "user_sn", userSn);
                if (employee == null) continue;
                JsonObject user = null;
                for (JsonElement u : users) {
                    if (text(u.getAsJsonObject(), "user_sn").equals(userSn)) user = u.getAsJsonObject();
                }
                if (user == null) {
                    user = employee.deepCopy();
                    user.addProperty("atd_group_sn", text(group, "group_sn"));
                    user.add("atd_sub_schedule", new JsonArray());
                    users.add(user);
                }
                for (JsonElement e : list(backend, "shift_schedules")) {
                    JsonObject schedule = e.getAsJsonObject();
                    if (!"Y".equals(text(schedule, "status")) || !text(schedule, "group_sn").equals(text(group, "group_sn"))) continue;
                    for (JsonElement d : schedule.getAsJsonArray("detail")) {
                        JsonObject day = d.getAsJsonObject();
                        Date workDate = date(text(day, "work_date"));
                        if (!text(day, "user_sn").equals(userSn) || workDate == null || workDate.before(start) || workDate.after(end)) continue;
                        user.getAsJsonArray("atd_sub_schedule").add(releasedDay(backend, schedule, day, text(employee, "user_name")));
                    }
                }
            }
        }
        JsonArray classes = new JsonArray();
        for (JsonElement e : list(backend, "shift_classes")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("class_sn", text(c, "class_sn"));
            item.addProperty("class_id", "C" + text(c, "class_sn"));
            item.addProperty("class_name", text(c, "class_name"));
            item.addProperty("workin_time", text(c, "workin_time"));
            item.addProperty("workoff_time", text(c, "workoff_time"));
            item.addProperty("color", text(c, "class_color"));
            item.addProperty("is_delete", "N");
            classes.add(item);
        }
        JsonArray holidays = new JsonArray();
        for (JsonElement e : list(backend, "shift_holidays")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String field : new String[]{"holiday_type_sn", "holiday_type_name", "color"}) item.addProperty(field, text(h, field));
            holidays.add(item);
        }
        JsonArray locations = new JsonArray();
        for (JsonElement e : list(backend, "shift_locations")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("loc_sn", text(l, "loc_sn"));
            item.addProperty("loc_name", text(l, "loc_name"));
            locations.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("users", users);
        reply.add("atd_class", classes);
        reply.add("atd_group", groups);
        reply.add("atd_holiday", holidays);
        reply.add("atd_location", locations);
        return reply;
    }

    /** One released day as the maintenance reads it. */
    private static JsonObject releasedDay(Backend backend, JsonObject schedule, JsonObject day, String userName) {
        JsonObject item = new JsonObject();
        item.addProperty("group_sn", text(schedule, "group_sn"));
        item.addProperty("user_name", userName);
        item.addProperty("work_date", text(day, "work_date"));
        boolean off = "Y".equals(text(day, "is_offday"));
        JsonObject c = off ? null : find(backend, "shift_classes", "class_sn", text(day, "class_sn"));
        // An off day spans its date (the day view places it by the date its times start with).
        String[] times = c == null ? new String[]{text(day, "work_date") + " 00:00", text(day, "work_date") + " 00:00"}
                : times(text(day, "work_date"), c);
        item.addProperty("workin_time", times[0]);
        item.addProperty("workoff_time", times[1]);
        item.addProperty("is_offday", off ? "Y" : "N");
        item.addProperty("status", "Y");
        // A shift-swap document would be named here; none is kept.
        item.addProperty("shift_doc_id", "");
        // Numbers the day does not have are left out.
        if (!off) item.addProperty("class_sn", text(day, "class_sn"));
        if (!text(day, "loc_sn").isEmpty()) item.addProperty("loc_sn", text(day, "loc_sn"));
        JsonObject loc = find(backend, "shift_locations", "loc_sn", text(day, "loc_sn"));
        item.addProperty("loc_name", loc == null ? "" : text(loc, "loc_name"));
        item.addProperty("shift_type", off ? "2" : "1");
        item.addProperty("worktime_minutes", c == null ? "0" : text(c, "worktime_minutes"));
        if (!text(day, "holiday_type_sn").isEmpty()) item.addProperty("holiday_type_sn", text(day, "holiday_type_sn"));
        return item;
    }

    /** The released schedule of a user's group that holds a date, or null. */
    private static JsonObject releasedScheduleOf(Backend backend, String userSn, String groupSn, Date workDate) {
        for (JsonElement e : list(backend, "shift_schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            if (!"Y".equals(text(schedule, "status"))) continue;
            if (!groupSn.isEmpty() && !text(schedule, "group_sn").equals(groupSn)) continue;
            JsonObject group = find(backend, "shift_groups", "group_sn", text(schedule, "group_sn"));
            if (group == null || !contains(group.getAsJsonArray("members"), userSn)) continue;
            Date st = date(text(schedule, "schedule_date_st"));
            Date en = date(text(schedule, "schedule_date_end"));
            if (st != null && en != null && !workDate.before(st) && !workDate.after(en)) return schedule;
        }
        return null;
    }

    /** The classes and locations one employee may work on a day (those of the employee's groups). */
    private static JsonObject employeeDay(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        String userSn = form.getOrDefault("emp_user_sn", "");
        if (find(backend, "shift_employees", "user_sn", userSn) == null) return Backend.fail("Z09", "The employee does not exist");
        JsonArray inClasses = new JsonArray();
        JsonArray inLocations = new JsonArray();
        for (JsonElement g : list(backend, "shift_groups")) {
            JsonObject group = g.getAsJsonObject();
            if (!contains(group.getAsJsonArray("members"), userSn)) continue;
            inClasses.addAll(group.getAsJsonArray("classes"));
            inLocations.addAll(group.getAsJsonArray("locations"));
        }
        JsonArray classes = new JsonArray();
        for (JsonElement e : list(backend, "shift_classes")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("in_this_group", contains(inClasses, text(c, "class_sn")) ? "Y" : "N");
            classes.add(c);
        }
        JsonArray locations = new JsonArray();
        for (JsonElement e : list(backend, "shift_locations")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("in_this_group", contains(inLocations, text(l, "loc_sn")) ? "Y" : "N");
            locations.add(l);
        }
        JsonObject reply = Backend.ok();
        reply.add("atd_class", classes);
        reply.add("atd_location", locations);
        reply.add("leave_data", new JsonArray());
        reply.add("ot_data", new JsonArray());
        reply.add("ot_rule", new JsonArray());
        return reply;
    }

    /**
     * Replaces the days the app sends (all entries of each changed user and day) in the released
     * schedules that hold them; a day outside every released schedule of the user is refused.
     */
    private static JsonObject updReleasedDays(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        JsonArray sent;
        try {
            sent = JsonParser.parseString(form.getOrDefault("data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Backend.fail("Z10", "The shift data cannot be read");
        }
        Map<String, JsonObject> scheduleOfDay = new java.util.LinkedHashMap<>();
        for (JsonElement e : sent) {
            JsonObject day = e.getAsJsonObject();
            Date workDate = date(text(day, "work_date"));
            JsonObject schedule = workDate == null ? null : releasedScheduleOf(backend, text(day, "user_sn"), text(day, "group_sn"), workDate);
            if (schedule == null) {
                return Backend.fail("Z11", "No released schedule holds " + text(day, "work_date") + " of this employee");
            }
            scheduleOfDay.put(text(day, "user_sn") + "|" + text(day, "work_date"), schedule);
        }
        // The sent days replace every entry the schedule kept for the same user and date.
        for (Map.Entry<String, JsonObject> entry : scheduleOfDay.entrySet()) {
            String[] key = entry.getKey().split("\\|");
            JsonArray detail = entry.getValue().getAsJsonArray("detail");
            for (int i = detail.size() - 1; i >= 0; i--) {
                JsonObject day = detail.get(i).getAsJsonObject();
                if (text(day, "user_sn").equals(key[0]) && text(day, "work_date").equals(key[1])) detail.remove(i);
            }
        }
        for (JsonElement e : sent) {
            JsonObject day = e.getAsJsonObject();
            JsonObject kept = new JsonObject();
            boolean off = "Y".equals(text(day, "is_offday"));
            kept.addProperty("user_sn", text(day, "user_sn"));
            kept.addProperty("work_date", text(day, "work_date"));
            kept.addProperty("class_sn", off ? "" : text(day, "class_sn"));
            kept.addProperty("is_offday", off ? "Y" : "N");
            kept.addProperty("holiday_type_sn", off ? text(day, "holiday_type_sn") : "");
            kept.addProperty("loc_sn", "0".equals(text(day, "loc_sn")) ? "" : text(day, "loc_sn"));
            scheduleOfDay.get(text(day, "user_sn") + "|" + text(day, "work_date")).getAsJsonArray("detail").add(kept);
        }
        for (JsonObject schedule : new java.util.HashSet<>(scheduleOfDay.values())) {
            schedule.addProperty("modify_user", userName(session));
            schedule.addProperty("modify_dttm", now());
        }
        JsonObject reply = Backend.ok();
        reply.add("data", new JsonArray());
        return reply;
    }

    /** The company's classes, holiday types and locations, the kinds asked for (param_type: class, holiday, location, comma-joined). */
    private static JsonObject paramList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        String types = "," + form.getOrDefault("param_type", "") + ",";
        JsonObject reply = Backend.ok();
        if (types.contains(",class,")) {
            JsonArray classes = new JsonArray();
            for (JsonElement e : list(backend, "shift_classes")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("atclass_sn", text(c, "class_sn"));
                item.addProperty("atclass_name", text(c, "class_name"));
                item.addProperty("atclass_startwork", text(c, "workin_time"));
                item.addProperty("atclass_endwork", text(c, "workoff_time"));
                item.addProperty("atclass_color", text(c, "class_color"));
                item.add("atclass_rest_time", new JsonArray());
                classes.add(item);
            }
            reply.add("atd_class", classes);
        }
        if (types.contains(",holiday,")) {
            JsonArray holidays = new JsonArray();
            boolean first = true;
            for (JsonElement e : list(backend, "shift_holidays")) {
                JsonObject h = e.getAsJsonObject();
                if ("Y".equals(form.get("only_enable")) && !"Y".equals(text(h, "is_enabled"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("holiday_type_sn", text(h, "holiday_type_sn"));
                item.addProperty("holiday_type_name", text(h, "holiday_type_name"));
                item.addProperty("is_enable", text(h, "is_enabled"));
                item.addProperty("is_default", first ? "Y" : "N");
                item.addProperty("color", text(h, "color"));
                holidays.add(item);
                first = false;
            }
            reply.add("atd_holiday", holidays);
        }
        if (types.contains(",location,")) {
            JsonArray locations = new JsonArray();
            for (JsonElement e : list(backend, "shift_locations")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("loc_sn", text(l, "loc_sn"));
                item.addProperty("loc_name", text(l, "loc_name"));
                item.addProperty("loc_type", text(l, "loc_type"));
                locations.add(item);
            }
            reply.add("atd_location", locations);
        }
        return reply;
    }

    /**
     * The user's own pre-schedule: the schedule of one of the user's groups whose pre-schedule
     * period holds today (or the one asked for), with the user's wishes.
     */
    private static JsonObject preScheduleDetail(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        String userSn = session.getAsJsonObject("user").getAsJsonObject("user_info").get("user_sn").getAsString();
        String asked = form.getOrDefault("schedule_sn", "");
        Date today = date(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        JsonObject schedule = null;
        for (JsonElement e : list(backend, "shift_schedules")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject group = find(backend, "shift_groups", "group_sn", text(s, "group_sn"));
            if (group == null || !contains(group.getAsJsonArray("members"), userSn) || !"Y".equals(text(s, "is_preschedule"))) continue;
            if (!asked.isEmpty()) {
                if (text(s, "schedule_sn").equals(asked)) schedule = s;
                continue;
            }
            Date st = date(text(s, "preschedule_date_st"));
            Date en = date(text(s, "preschedule_date_end"));
            if (st != null && en != null && !today.before(st) && !today.after(en)) schedule = s;
        }
        if (schedule == null) return Backend.fail("Z12", "No pre-schedule is open for you");
        JsonObject group = find(backend, "shift_groups", "group_sn", text(schedule, "group_sn"));
        JsonObject reply = Backend.ok();
        for (String field : new String[]{"schedule_date_st", "schedule_date_end", "is_preschedule", "preschedule_date_st",
                "preschedule_date_end", "modify_user", "modify_dttm", "release_user", "release_dttm"}) {
            reply.addProperty(field, text(schedule, field));
        }
        reply.addProperty("schedule_sn", Integer.parseInt(text(schedule, "schedule_sn")));
        reply.addProperty("group_sn", Integer.parseInt(text(group, "group_sn")));
        reply.addProperty("group_name", text(group, "group_name"));
        reply.addProperty("atdstatus", text(schedule, "status"));
        reply.addProperty("chk_schedule_date_st", text(schedule, "schedule_date_st"));
        reply.addProperty("chk_schedule_date_end", text(schedule, "schedule_date_end"));
        reply.addProperty("modify_dttm_presche", text(schedule, "modify_dttm"));
        reply.addProperty("switch_enable", "N");
        JsonArray classes = new JsonArray();
        for (JsonElement e : list(backend, "shift_classes")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("in_this_group", contains(group.getAsJsonArray("classes"), text(c, "class_sn")) ? "Y" : "N");
            classes.add(c);
        }
        reply.add("atd_class", classes);
        JsonArray holidays = new JsonArray();
        boolean first = true;
        for (JsonElement e : list(backend, "shift_holidays")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("holiday_type_sn", text(h, "holiday_type_sn"));
            item.addProperty("holiday_type_name", text(h, "holiday_type_name"));
            item.addProperty("is_enable", text(h, "is_enabled"));
            item.addProperty("is_default", first ? "Y" : "N");
            item.addProperty("color", text(h, "color"));
            holidays.add(item);
            first = false;
        }
        reply.add("atd_holiday", holidays);
        JsonArray locations = new JsonArray();
        for (JsonElement e : list(backend, "shift_locations")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("in_this_group", contains(group.getAsJsonArray("locations"), text(l, "loc_sn")) ? "Y" : "N");
            locations.add(l);
        }
        reply.add("atd_location", locations);
        JsonObject employee = find(backend, "shift_employees", "user_sn", userSn);
        JsonObject user = new JsonObject();
        user.addProperty("user_sn", userSn);
        user.addProperty("user_name", text(employee, "user_name"));
        user.addProperty("user_detp_name", text(employee, "user_dept_name"));
        JsonArray users = new JsonArray();
        users.add(user);
        reply.add("users", users);
        JsonArray detail = new JsonArray();
        if (schedule.has("wishes")) {
            for (JsonElement e : schedule.getAsJsonArray("wishes")) {
                JsonObject wish = e.getAsJsonObject();
                if (!text(wish, "user_sn").equals(userSn)) continue;
                JsonObject item = new JsonObject();
                boolean off = "Y".equals(text(wish, "is_offday"));
                item.addProperty("user_sn", Integer.parseInt(userSn));
                item.addProperty("user_name", text(employee, "user_name"));
                item.addProperty("work_date", text(wish, "work_date"));
                item.addProperty("is_offday", off ? "Y" : "N");
                item.addProperty("status", "P");
                if (off) {
                    JsonObject h = find(backend, "shift_holidays", "holiday_type_sn", text(wish, "holiday_type_sn"));
                    item.addProperty("holiday_type_sn", Integer.parseInt(text(wish, "holiday_type_sn")));
                    item.addProperty("shift_name", h == null ? "" : text(h, "holiday_type_name"));
                } else {
                    JsonObject c = find(backend, "shift_classes", "class_sn", text(wish, "class_sn"));
                    String[] times = times(text(wish, "work_date"), c);
                    item.addProperty("class_sn", Integer.parseInt(text(wish, "class_sn")));
                    item.addProperty("shift_name", text(c, "class_name"));
                    item.addProperty("workin_time", times[0]);
                    item.addProperty("workoff_time", times[1]);
                    item.addProperty("worktime_minutes", text(c, "worktime_minutes"));
                }
                if (!text(wish, "loc_sn").isEmpty()) {
                    item.addProperty("loc_sn", Integer.parseInt(text(wish, "loc_sn")));
                    JsonObject loc = find(backend, "shift_locations", "loc_sn", text(wish, "loc_sn"));
                    item.addProperty("loc_name", loc == null ? "" : text(loc, "loc_name"));
                }
                detail.add(item);
            }
        }
        reply.add("detail", detail);
        return reply;
    }

    //region editing a schedule: its days, the rule check, smart scheduling and the pre-schedule wishes
    private static JsonObject parse(Map<String, String> form, String field) {
        try {
            return JsonParser.parseString(form.getOrDefault(field, "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A number the app sends ("0" or empty for none) as the seed keeps it (empty for none). */
    private static String sn(JsonObject item, String field) {
        String value = text(item, field);
        return value.equals("0") ? "" : value;
    }

    /** A schedule day as the schedule keeps it, from what the app sent. */
    private static JsonObject keptDay(JsonObject day) {
        boolean off = "Y".equals(text(day, "is_offday"));
        JsonObject kept = new JsonObject();
        kept.addProperty("user_sn", text(day, "user_sn"));
        kept.addProperty("work_date", text(day, "work_date"));
        kept.addProperty("class_sn", off ? "" : sn(day, "class_sn"));
        kept.addProperty("is_offday", off ? "Y" : "N");
        kept.addProperty("holiday_type_sn", off ? sn(day, "holiday_type_sn") : "");
        kept.addProperty("loc_sn", sn(day, "loc_sn"));
        return kept;
    }

    /** Why a sent day cannot stand in the schedule of a group, or null when it can. */
    private static String dayFault(Backend backend, JsonObject group, Date st, Date en, JsonObject day) {
        Date workDate = date(text(day, "work_date"));
        if (workDate == null || workDate.before(st) || workDate.after(en)) {
            return text(day, "work_date") + " is outside the schedule period";
        }
        if (!contains(group.getAsJsonArray("members"), text(day, "user_sn"))) {
            return "The employee " + text(day, "user_sn") + " is not in " + text(group, "group_name");
        }
        if (!"Y".equals(text(day, "is_offday")) && find(backend, "shift_classes", "class_sn", sn(day, "class_sn")) == null) {
            return "The class of " + text(day, "work_date") + " does not exist";
        }
        return null;
    }

    /** The schedule's days become the ones sent (data: the schedule head and every entry). */
    private static JsonObject updScheduleDetail(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        JsonObject sent = parse(form, "data");
        if (sent == null || !sent.has("detail")) return Backend.fail("Z10", "The shift data cannot be read");
        JsonObject schedule = find(backend, "shift_schedules", "schedule_sn", text(sent, "schedule_sn"));
        if (schedule == null) return Backend.fail("Z05", "The schedule does not exist");
        JsonObject group = find(backend, "shift_groups", "group_sn", text(schedule, "group_sn"));
        Date st = date(text(schedule, "schedule_date_st"));
        Date en = date(text(schedule, "schedule_date_end"));
        JsonArray detail = new JsonArray();
        for (JsonElement e : sent.getAsJsonArray("detail")) {
            String fault = dayFault(backend, group, st, en, e.getAsJsonObject());
            if (fault != null) return Backend.fail("Z13", fault);
            detail.add(keptDay(e.getAsJsonObject()));
        }
        schedule.add("detail", detail);
        schedule.addProperty("modify_user", userName(session));
        schedule.addProperty("modify_dttm", now());
        JsonObject reply = Backend.ok();
        reply.add("data", new JsonArray());
        return reply;
    }

    /**
     * The rules of shift_rules applied to the days sent: a run of working days longer than a
     * rule's max_consecutive_days (within the check period) fails it. Each user with failures is
     * answered with them; an empty data means every rule holds.
     */
    private static JsonObject ruleCheck(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        JsonObject sent = parse(form, "data");
        if (sent == null || !sent.has("data")) return Backend.fail("Z10", "The shift data cannot be read");
        Date st = date(text(sent, "chk_schedule_date_st"));
        Date en = date(text(sent, "chk_schedule_date_end"));
        Map<String, java.util.TreeSet<String>> workDays = new java.util.LinkedHashMap<>();
        for (JsonElement e : sent.getAsJsonArray("data")) {
            JsonObject day = e.getAsJsonObject();
            Date workDate = date(text(day, "work_date"));
            if (workDate == null || (st != null && workDate.before(st)) || (en != null && workDate.after(en))) continue;
            workDays.computeIfAbsent(text(day, "user_sn"), k -> new java.util.TreeSet<>());
            if (!"Y".equals(text(day, "is_offday")) && !sn(day, "class_sn").isEmpty()) {
                workDays.get(text(day, "user_sn")).add(text(day, "work_date"));
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, java.util.TreeSet<String>> user : workDays.entrySet()) {
            JsonArray fails = new JsonArray();
            for (JsonElement r : list(backend, "shift_rules")) {
                JsonObject rule = r.getAsJsonObject();
                int max = rule.get("max_consecutive_days").getAsInt();
                String runStart = null;
                String previous = null;
                int length = 0;
                for (String day : user.getValue()) {
                    Calendar next = Calendar.getInstance();
                    if (previous != null) {
                        next.setTime(date(previous));
                        next.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    if (previous != null && format(next).equals(day)) {
                        length++;
                    } else {
                        if (length > max) fails.add(failure(rule, runStart, previous));
                        runStart = day;
                        length = 1;
                    }
                    previous = day;
                }
                if (length > max) fails.add(failure(rule, runStart, previous));
            }
            if (fails.size() == 0) continue;
            JsonObject employee = find(backend, "shift_employees", "user_sn", user.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("user_sn", user.getKey());
            item.addProperty("user_name", employee == null ? "" : text(employee, "user_name"));
            item.add("fail", fails);
            data.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    private static JsonObject failure(JsonObject rule, String start, String end) {
        JsonObject fail = new JsonObject();
        fail.addProperty("chk_start_date", start);
        fail.addProperty("chk_end_date", end);
        fail.addProperty("err_msg", text(rule, "rule_name"));
        fail.addProperty("rule_attr_id", text(rule, "rule_attr_id"));
        fail.addProperty("warn_type", text(rule, "warn_type"));
        return fail;
    }

    /**
     * Smart scheduling: each member of the group (in the group's order) works the group's classes
     * in turn, the n-th member starting n classes on, with a rest day once a run of working days
     * would pass the group's class count or a rule's max_consecutive_days (the limit ruleCheck
     * holds the days to, counting the days already scheduled); the days named in scheduled_info
     * (merge) are left to what is already scheduled.
     */
    private static JsonObject generate(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        JsonObject group = find(backend, "shift_groups", "group_sn", form.getOrDefault("group_sn", ""));
        if (group == null || !schedulable(group)) return Backend.fail("Z01", "The group does not schedule shifts");
        Date st = date(form.getOrDefault("schedule_date_st", ""));
        Date en = date(form.getOrDefault("schedule_date_end", ""));
        if (st == null || en == null || st.after(en)) return Backend.fail("Z02", "The schedule period is not valid");
        // The days already scheduled, each a working day or not.
        Map<String, Boolean> scheduled = new java.util.HashMap<>();
        if (!form.getOrDefault("scheduled_info", "").isEmpty()) {
            for (JsonElement e : JsonParser.parseString(form.get("scheduled_info")).getAsJsonArray()) {
                JsonObject day = e.getAsJsonObject();
                scheduled.put(text(day, "user_sn") + "|" + text(day, "work_date"), !"Y".equals(text(day, "is_offday")) && !sn(day, "class_sn").isEmpty());
            }
        }
        JsonObject rest = null;
        for (JsonElement e : list(backend, "shift_holidays")) {
            if (rest == null && "Y".equals(text(e.getAsJsonObject(), "is_enabled"))) rest = e.getAsJsonObject();
        }
        JsonArray classes = group.getAsJsonArray("classes");
        JsonArray locations = group.getAsJsonArray("locations");
        JsonArray members = group.getAsJsonArray("members");
        int limit = classes.size();
        for (JsonElement r : list(backend, "shift_rules")) limit = Math.min(limit, r.getAsJsonObject().get("max_consecutive_days").getAsInt());
        JsonArray data = new JsonArray();
        for (int m = 0; m < members.size(); m++) {
            String userSn = members.get(m).getAsString();
            Calendar day = Calendar.getInstance();
            day.setTime(st);
            int run = 0, next = m;
            for (; !day.getTime().after(en); day.add(Calendar.DAY_OF_MONTH, 1)) {
                String workDate = format(day);
                Boolean kept = scheduled.get(userSn + "|" + workDate);
                if (kept != null) {
                    run = kept ? run + 1 : 0;
                    continue;
                }
                // The working days already scheduled right after this one join its run.
                int ahead = 0;
                Calendar after = (Calendar) day.clone();
                for (after.add(Calendar.DAY_OF_MONTH, 1); Boolean.TRUE.equals(scheduled.get(userSn + "|" + format(after))); after.add(Calendar.DAY_OF_MONTH, 1)) ahead++;
                int place = run + 1 + ahead > limit ? classes.size() : next++ % classes.size();
                run = place == classes.size() ? 0 : run + 1;
                JsonObject item = new JsonObject();
                item.addProperty("user_sn", userSn);
                item.addProperty("work_date", workDate);
                item.addProperty("status", "N");
                if (place == classes.size()) {
                    item.addProperty("is_offday", "Y");
                    item.addProperty("holiday_type_sn", rest == null ? "" : text(rest, "holiday_type_sn"));
                    item.addProperty("class_sn", "");
                    item.addProperty("loc_sn", "");
                } else {
                    JsonObject c = find(backend, "shift_classes", "class_sn", classes.get(place).getAsString());
                    item.addProperty("is_offday", "N");
                    item.addProperty("holiday_type_sn", "");
                    item.addProperty("class_sn", text(c, "class_sn"));
                    for (String field : new String[]{"class_name", "class_color", "workin_time", "workoff_time", "worktime_minutes"}) {
                        item.addProperty(field, text(c, field));
                    }
                    item.addProperty("loc_sn", locations.size() == 0 ? "" : locations.get(0).getAsString());
                }
                data.add(item);
            }
        }
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * The user's wishes of the days sent (edit_work_date) become the ones sent; refused when the
     * pre-schedule period is over or someone saved it since the user read it (modify_dttm_presche).
     */
    private static JsonObject updPreScheduleDetail(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        String userSn = session.getAsJsonObject("user").getAsJsonObject("user_info").get("user_sn").getAsString();
        JsonObject sent = parse(form, "data");
        if (sent == null || !sent.has("detail")) return Backend.fail("Z10", "The shift data cannot be read");
        JsonObject schedule = find(backend, "shift_schedules", "schedule_sn", text(sent, "schedule_sn"));
        if (schedule == null || !"Y".equals(text(schedule, "is_preschedule"))) return Backend.fail("Z05", "The pre-schedule does not exist");
        Date today = date(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        Date preSt = date(text(schedule, "preschedule_date_st"));
        Date preEn = date(text(schedule, "preschedule_date_end"));
        if (preSt == null || preEn == null || today.before(preSt) || today.after(preEn)) {
            return Backend.fail("Z14", "The pre-schedule period is over");
        }
        if (!text(schedule, "modify_dttm").equals(form.getOrDefault("modify_dttm_presche", ""))) {
            return Backend.fail("Z15", "The pre-schedule was changed since you read it");
        }
        JsonObject group = find(backend, "shift_groups", "group_sn", text(schedule, "group_sn"));
        Date st = date(text(schedule, "schedule_date_st"));
        Date en = date(text(schedule, "schedule_date_end"));
        java.util.Set<String> edited = new java.util.HashSet<>();
        if (sent.has("edit_work_date")) {
            for (JsonElement e : sent.getAsJsonArray("edit_work_date")) edited.add(e.getAsString());
        }
        JsonArray added = new JsonArray();
        for (JsonElement e : sent.getAsJsonArray("detail")) {
            JsonObject day = e.getAsJsonObject();
            if (!text(day, "user_sn").equals(userSn)) return Backend.fail("Z16", "Only your own wishes can be saved");
            String fault = dayFault(backend, group, st, en, day);
            if (fault != null) return Backend.fail("Z13", fault);
            edited.add(text(day, "work_date"));
            added.add(keptDay(day));
        }
        if (!schedule.has("wishes")) schedule.add("wishes", new JsonArray());
        JsonArray wishes = schedule.getAsJsonArray("wishes");
        for (int i = wishes.size() - 1; i >= 0; i--) {
            JsonObject wish = wishes.get(i).getAsJsonObject();
            if (text(wish, "user_sn").equals(userSn) && edited.contains(text(wish, "work_date"))) wishes.remove(i);
        }
        wishes.addAll(added);
        schedule.addProperty("modify_dttm", now());
        return Backend.ok();
    }
    //endregion
}
