package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's form APIs: the forms a user may fill (list and definitions), the replies
 * sent (kept with what the app sent), a sent reply's data, its PDF link and the photos sent with
 * a form (form_files). Data: seed-form.json's form_forms (each with the users who may fill it) and
 * form_replies (the replies sent, each with its form, user, time and data). Leave hours are worked
 * out from form_work_schedule (the working day and its rest); the leave taken comes from the leave
 * documents seeded in form_leave_docs and those sent since (sign_docs, which the flow APIs keep).
 * The forms' list and definitions carry the versions of the extended databases the forms name
 * (extend_ids; kept by JobNoteApis); a sent reply's list row, the items marked show_in_list.
 */
final class ReportApis {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private ReportApis() {
    }

    static void register(Backend backend) {
        datePastReplies(backend);
        backend.register("GetFormList", ReportApis::getFormList);
        backend.register("GetForms", ReportApis::getForms);
        backend.register("GetOneForm", ReportApis::getOneForm);
        backend.register("SendFormResult", ReportApis::sendFormResult);
        backend.register("QryMyFormDataListNonJob", ReportApis::qryMyFormDataListNonJob);
        backend.register("GetFormDataByReplyID", ReportApis::getFormDataByReplyID);
        backend.register("GetPDFLink", ReportApis::getPdfLink);
        backend.register("CalcLeaveHours", ReportApis::calcLeaveHours);
        backend.register("tc_GetEmployeeLeaveDetailsByYear", ReportApis::leaveDetailsByYear);
        backend.register("SentFormDataAtt", ReportApis::sentFormDataAtt);
        backend.register("tc_CalcOTHours", ReportApis::calcOTHours);
        backend.register("tc_GetEmployeeOtDetailsByYM", ReportApis::otDetailsByYM);
    }

    /** The seeded replies are dated a number of days before today (reply_days_ago); the seeded leave documents in this year ({year}). */
    private static void datePastReplies(Backend backend) {
        if (backend.data().has("form_leave_docs")) {
            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            JsonArray dated = JsonParser.parseString(backend.data().getAsJsonArray("form_leave_docs").toString().replace("{year}", year)).getAsJsonArray();
            backend.data().add("form_leave_docs", dated);
        }
        if (!backend.data().has("form_replies")) return;
        for (JsonElement e : backend.data().getAsJsonArray("form_replies")) {
            JsonObject reply = e.getAsJsonObject();
            if (reply.has("reply_days_ago")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, -reply.get("reply_days_ago").getAsInt());
                reply.addProperty("reply_dttm", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())
                        + " " + reply.get("reply_time").getAsString());
            }
        }
    }

    private static JsonArray forms(Backend backend) {
        return backend.data().getAsJsonArray("form_forms");
    }

    private static JsonArray replies(Backend backend) {
        return backend.data().getAsJsonArray("form_replies");
    }

    private static String userId(JsonObject session) {
        return session.getAsJsonObject("user").get("user_id").getAsString();
    }

    private static boolean mayFill(JsonObject form, String userId) {
        for (JsonElement u : form.getAsJsonArray("users")) {
            if (u.getAsString().equalsIgnoreCase(userId)) return true;
        }
        return false;
    }

    private static JsonObject form(Backend backend, String formId) {
        for (JsonElement e : forms(backend)) {
            if (e.getAsJsonObject().get("form_id").getAsString().equalsIgnoreCase(formId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A form's definition as the app reads it (without the stand-in's user list). */
    private static JsonObject definition(JsonObject form) {
        JsonObject copy = form.deepCopy();
        copy.remove("users");
        return copy;
    }

    private static JsonObject expired() {
        return Backend.fail("-2", "The login has expired");
    }

    private static JsonObject expiredReply() {
        JsonObject reply = expired();
        reply.addProperty("status", "-2");
        return reply;
    }

    /** The forms the user may fill, with their state and last change (the app syncs changed ones). */
    private static JsonObject getFormList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        String type = form.getOrDefault("form_type", "");
        JsonArray list = new JsonArray();
        List<JsonObject> forms = new ArrayList<>();
        for (JsonElement e : forms(backend)) {
            JsonObject f = e.getAsJsonObject();
            if (!mayFill(f, userId(session))) continue;
            if (!type.isEmpty() && !f.get("form_type").getAsString().equalsIgnoreCase(type)) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"form_id", "form_name", "form_type", "form_status", "order_num", "fillable",
                    "readable", "bpm_flow_id", "form_category_name"}) {
                item.add(key, f.get(key));
            }
            item.add("form_create_dttm", f.get("create_dttm"));
            item.add("form_modify_dttm", f.get("modify_dttm"));
            item.add("sqlite_list", f.has("extend_ids") ? f.get("extend_ids").deepCopy() : new JsonArray());
            list.add(item);
            forms.add(f);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        reply.add("sqlite_ver", extendDbVersions(backend, forms));
        return reply;
    }

    /** The definitions of the forms named (form_id, joined with ","), those the user may fill. */
    private static JsonObject getForms(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        JsonArray list = new JsonArray();
        List<JsonObject> forms = new ArrayList<>();
        for (String formId : form.getOrDefault("form_id", "").split(",")) {
            JsonObject f = form(backend, formId.trim());
            if (f != null && mayFill(f, userId(session))) {
                list.add(definition(f));
                forms.add(f);
            }
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        reply.add("sqlite_ver", extendDbVersions(backend, forms));
        return reply;
    }

    /** The versions of the extended databases the forms look values up in (as GetOneForm gives a form's), each once. */
    private static JsonArray extendDbVersions(Backend backend, List<JsonObject> forms) {
        JsonArray versions = new JsonArray();
        for (JsonObject f : forms) {
            for (JsonElement v : JobNoteApis.extendDbVersions(backend, f)) {
                if (!versions.contains(v)) versions.add(v);
            }
        }
        return versions;
    }

    /** One form's definition. */
    private static JsonObject getOneForm(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        JsonObject f = form(backend, form.get("form_id"));
        if (f == null || !mayFill(f, userId(session))) return Backend.fail("F11", "The form does not exist");
        JsonArray list = new JsonArray();
        list.add(definition(f));
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        reply.add("sqlite_ver", JobNoteApis.extendDbVersions(backend, f));
        return reply;
    }

    /** Keeps a sent form (a new reply, or the change of the user's reply named by reply_id). */
    private static JsonObject sendFormResult(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        JsonObject f = form(backend, form.get("form_id"));
        if (f == null) {
            // A form the company removed: kept as emptied, under a reply id that starts with "X".
            JsonObject removed = Backend.ok();
            removed.addProperty("reply_id", "X" + form.getOrDefault("form_id", ""));
            return removed;
        }
        JsonArray data;
        try {
            data = JsonParser.parseString(form.getOrDefault("data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Backend.fail("F12", "The form data can not be read");
        }
        String userId = userId(session);
        String replyId = form.getOrDefault("reply_id", "");
        JsonObject reply;
        if (!replyId.isEmpty()) {
            reply = reply(backend, replyId);
            if (reply == null || !reply.get("user_id").getAsString().equalsIgnoreCase(userId)) {
                return Backend.fail("F13", "The sent form does not exist");
            }
            reply.addProperty("modify_dttm", new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date()));
        } else {
            // A form sent again with the same reply code (the app retrying) keeps one reply.
            reply = null;
            for (JsonElement e : replies(backend)) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("reply_code").getAsString().equals(form.getOrDefault("reply_code", ""))
                        && r.get("user_id").getAsString().equalsIgnoreCase(userId)) reply = r;
            }
            if (reply == null) {
                reply = new JsonObject();
                reply.addProperty("reply_id", "R" + (2001 + replies(backend).size()));
                reply.addProperty("form_id", f.get("form_id").getAsString());
                reply.addProperty("user_id", userId);
                reply.addProperty("reply_code", form.getOrDefault("reply_code", ""));
                reply.addProperty("reply_dttm", new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date()));
                replies(backend).add(reply);
            }
        }
        reply.addProperty("job_sn", form.getOrDefault("job_sn", ""));
        reply.add("data", data);
        JsonObject answer = Backend.ok();
        answer.addProperty("reply_id", reply.get("reply_id").getAsString());
        int count = 0;
        for (JsonElement e : replies(backend)) {
            if (e.getAsJsonObject().get("user_id").getAsString().equalsIgnoreCase(userId)) count++;
        }
        answer.addProperty("my_opt_form_count", String.valueOf(count));
        return answer;
    }

    private static JsonObject reply(Backend backend, String replyId) {
        for (JsonElement e : replies(backend)) {
            if (e.getAsJsonObject().get("reply_id").getAsString().equals(replyId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The date part ("yyyy-MM-dd") of a date or date-time, with "/" read as "-". */
    private static String day(String value) {
        String v = value == null ? "" : value.trim().replace('/', '-');
        return v.length() >= 10 ? v.substring(0, 10) : v;
    }

    /** The user's sent forms between dt_start and dt_end (days), of the forms named (all when empty). */
    private static JsonObject qryMyFormDataListNonJob(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        String start = day(form.get("dt_start"));
        String end = day(form.get("dt_end"));
        List<String> formIds = new ArrayList<>();
        for (String id : form.getOrDefault("form_id", "").split(",")) {
            if (!id.trim().isEmpty()) formIds.add(id.trim().toUpperCase(Locale.US));
        }
        JsonArray list = new JsonArray();
        JsonObject user = session.getAsJsonObject("user");
        for (JsonElement e : replies(backend)) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("user_id").getAsString().equalsIgnoreCase(userId(session))) continue;
            String day = day(r.get("reply_dttm").getAsString());
            if (!start.isEmpty() && day.compareTo(start) < 0) continue;
            if (!end.isEmpty() && day.compareTo(end) > 0) continue;
            if (!formIds.isEmpty() && !formIds.contains(r.get("form_id").getAsString().toUpperCase(Locale.US))) continue;
            JsonObject f = form(backend, r.get("form_id").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("form_id", r.get("form_id").getAsString());
            item.addProperty("form_name", f == null ? "" : f.get("form_name").getAsString());
            item.addProperty("reply_id", r.get("reply_id").getAsString());
            item.addProperty("reply_user_id", userId(session));
            item.addProperty("reply_user_name", user.get("user_name").getAsString());
            item.addProperty("reply_dttm", r.get("reply_dttm").getAsString());
            item.addProperty("is_flowform", "N");
            describe(backend, r, item);
            list.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        return reply;
    }

    /**
     * What a list row of a sent reply shows (list_infos): the value sent for each item of the
     * form's plain sections whose show_in_list attribute is "Y", in the form's order, with its
     * title; and whether the form is one its job must have (is_required_form: one of the job's
     * job_forms).
     */
    static void describe(Backend backend, JsonObject reply, JsonObject item) {
        JsonArray infos = new JsonArray();
        JsonObject f = form(backend, reply.get("form_id").getAsString());
        JsonArray data = reply.has("data") && reply.get("data").isJsonArray() ? reply.getAsJsonArray("data") : new JsonArray();
        for (JsonElement g : f == null ? new JsonArray() : f.getAsJsonArray("groups")) {
            for (JsonElement sec : g.getAsJsonObject().getAsJsonArray("sections")) {
                JsonObject section = sec.getAsJsonObject();
                if (!"0".equals(section.get("section_type").getAsString())) continue;
                for (JsonElement i : section.getAsJsonArray("items")) {
                    JsonObject def = i.getAsJsonObject();
                    boolean shown = false;
                    for (JsonElement a : def.has("item_attrs") ? def.getAsJsonArray("item_attrs") : new JsonArray()) {
                        shown |= "show_in_list".equalsIgnoreCase(a.getAsJsonObject().get("attr_id").getAsString())
                                && "Y".equalsIgnoreCase(a.getAsJsonObject().get("attr_value").getAsString());
                    }
                    if (!shown) continue;
                    String val = "";
                    for (JsonElement d : data) {
                        JsonObject value = d.getAsJsonObject();
                        if (def.get("item_id").getAsString().equals(value.get("item_id").getAsString())
                                && value.has("item_value") && !value.get("item_value").isJsonNull()) val = value.get("item_value").getAsString();
                    }
                    JsonObject info = new JsonObject();
                    info.addProperty("order_num", infos.size());
                    info.addProperty("title", def.get("item_title").getAsString());
                    info.addProperty("val", val);
                    info.addProperty("section_type", "0");
                    info.addProperty("section_id", section.get("section_id").getAsString());
                    infos.add(info);
                }
            }
        }
        item.add("list_infos", infos);
        JsonObject job = reply.has("job_sn") ? ScheduleApis.job(backend, reply.get("job_sn").getAsString()) : null;
        boolean required = job != null && job.has("job_forms")
                && job.getAsJsonArray("job_forms").contains(reply.get("form_id"));
        item.addProperty("is_required_form", required ? "Y" : "N");
    }

    /** A sent reply's data, with the form's definition when withform is "Y". */
    private static JsonObject getFormDataByReplyID(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        JsonObject r = reply(backend, form.getOrDefault("reply_id", ""));
        if (r == null || !r.get("form_id").getAsString().equalsIgnoreCase(form.getOrDefault("form_id", ""))) {
            return Backend.fail("F13", "The sent form does not exist");
        }
        JsonObject reply = Backend.ok();
        reply.add("data", r.get("data").deepCopy());
        if ("Y".equalsIgnoreCase(form.get("withform"))) {
            JsonObject f = form(backend, r.get("form_id").getAsString());
            if (f != null) reply.add("form_info", definition(f));
        }
        reply.addProperty("relation_custcode", "");
        return reply;
    }

    /** The link of a sent reply's PDF, valid for seven days. */
    private static JsonObject getPdfLink(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        JsonObject r = reply(backend, form.getOrDefault("reply_id", ""));
        if (r == null) return Backend.fail("F13", "The sent form does not exist");
        Calendar deadline = Calendar.getInstance();
        deadline.add(Calendar.DATE, 7);
        JsonObject reply = Backend.ok();
        reply.addProperty("pdf_link", "https://forms.demo.example/pdf/" + r.get("form_id").getAsString() + "/"
                + r.get("reply_id").getAsString() + "?ptn=" + form.getOrDefault("ptn_id", ""));
        reply.addProperty("deadline", new SimpleDateFormat(DATE_TIME, Locale.US).format(deadline.getTime()));
        return reply;
    }

    /** The leave documents: those seeded (form_leave_docs) and those sent since (sign_docs, kept by the flow APIs). */
    private static List<JsonObject> leaveDocs(Backend backend) {
        return docsOf(backend, "JDCAttendanceLV");
    }

    /** The documents of the form: those seeded (form_leave_docs) and those sent since (sign_docs). */
    private static List<JsonObject> docsOf(Backend backend, String formId) {
        List<JsonObject> list = new ArrayList<>();
        for (String key : new String[]{"form_leave_docs", "sign_docs"}) {
            if (!backend.data().has(key)) continue;
            for (JsonElement e : backend.data().getAsJsonArray(key)) {
                JsonObject doc = e.getAsJsonObject();
                if (doc.has("form_id") && formId.equalsIgnoreCase(doc.get("form_id").getAsString())) list.add(doc);
            }
        }
        return list;
    }

    /** A date-time "yyyy-MM-dd HH:mm[:ss]" ("/" read as "-") as minutes since the epoch day, or -1. */
    private static long minutes(String value) {
        String v = value == null ? "" : value.trim().replace('/', '-');
        if (v.length() < 16) return -1;
        try {
            java.time.LocalDateTime t = java.time.LocalDateTime.parse(v.substring(0, 16).replace(' ', 'T'));
            return t.toLocalDate().toEpochDay() * 24 * 60 + t.getHour() * 60 + t.getMinute();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int clock(JsonObject schedule, String key) {
        String[] hm = schedule.get(key).getAsString().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /**
     * The leave hours between st_dttm and ed_dttm: on each day, the part that falls within the
     * working day, less its rest.
     */
    private static JsonObject calcLeaveHours(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        long start = minutes(form.get("st_dttm"));
        long end = minutes(form.get("ed_dttm"));
        if (start < 0 || end < 0 || end <= start) return Backend.fail("F21", "The leave period is not valid");
        JsonObject schedule = backend.data().getAsJsonObject("form_work_schedule");
        int workStart = clock(schedule, "work_start"), workEnd = clock(schedule, "work_end");
        int restStart = clock(schedule, "rest_start"), restEnd = clock(schedule, "rest_end");
        long total = 0;
        JsonArray calcData = new JsonArray();
        JsonArray workSchedule = new JsonArray();
        for (long day = start / (24 * 60); day <= end / (24 * 60); day++) {
            long dayStart = day * 24 * 60;
            long from = Math.max(start, dayStart + workStart), to = Math.min(end, dayStart + workEnd);
            if (to <= from) continue;
            long rest = Math.max(0, Math.min(to, dayStart + restEnd) - Math.max(from, dayStart + restStart));
            total += to - from - rest;
            String date = java.time.LocalDate.ofEpochDay(day).toString();
            JsonObject work = new JsonObject();
            work.addProperty("st_dttm", date + " " + schedule.get("work_start").getAsString());
            work.addProperty("ed_dttm", date + " " + schedule.get("work_end").getAsString());
            workSchedule.add(work);
            JsonObject part = new JsonObject();
            part.addProperty("st_dttm", date + " " + hhmm(from - dayStart));
            part.addProperty("ed_dttm", date + " " + hhmm(to - dayStart));
            part.addProperty("diff_minutes", String.valueOf(to - from - rest));
            calcData.add(part);
        }
        JsonObject calcInfo = new JsonObject();
        calcInfo.add("work_schedule", workSchedule);
        calcInfo.add("calc_data", calcData);
        JsonObject reply = Backend.ok();
        reply.add("calc_info", calcInfo);
        reply.addProperty("total_hours", String.valueOf(total / 60.0));
        return reply;
    }

    private static String hhmm(long minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The value sent for the item with the field id, from a document's data. */
    private static String value(JsonObject doc, JsonObject form, String fieldId) {
        String itemId = null;
        for (JsonElement g : form.getAsJsonArray("groups")) {
            for (JsonElement sec : g.getAsJsonObject().getAsJsonArray("sections")) {
                for (JsonElement it : sec.getAsJsonObject().getAsJsonArray("items")) {
                    if (it.getAsJsonObject().get("item_field_id").getAsString().equals(fieldId)) {
                        itemId = it.getAsJsonObject().get("item_id").getAsString();
                    }
                }
            }
        }
        for (JsonElement e : doc.getAsJsonArray(doc.has("form_data") ? "form_data" : "data")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("item_id").getAsString().equals(itemId)) return v.get("item_value").getAsString();
        }
        return "";
    }

    /** The employee's leave documents of the year (data_year), each with its period, type and hours. */
    private static JsonObject leaveDetailsByYear(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        String employee = form.getOrDefault("employee_id", "");
        String year = form.getOrDefault("data_year", "");
        JsonArray details = new JsonArray();
        for (JsonObject doc : leaveDocs(backend)) {
            JsonObject f = form(backend, doc.get("form_id").getAsString());
            if (f == null) continue;
            if (!value(doc, f, "user_id").equalsIgnoreCase(employee)) continue;
            String start = value(doc, f, "st_dttm");
            if (!start.startsWith(year)) continue;
            JsonObject detail = new JsonObject();
            detail.addProperty("st_dttm", start);
            detail.addProperty("ed_dttm", value(doc, f, "ed_dttm"));
            detail.addProperty("leave_type", value(doc, f, "leave_type"));
            detail.addProperty("leave_hours", value(doc, f, "leave_hours"));
            details.add(detail);
        }
        JsonObject reply = Backend.ok();
        reply.add("details", details);
        return reply;
    }

    /**
     * The overtime hours on ot_date from st_time to ed_time ("HH:mm"), less the rest when it falls
     * within; the type is "holiday" on Saturdays and Sundays, else "weekday".
     */
    private static JsonObject calcOTHours(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        String date = day(form.get("ot_date"));
        long start = minutes(date + " " + form.getOrDefault("st_time", "").trim());
        long end = minutes(date + " " + form.getOrDefault("ed_time", "").trim());
        if (start < 0 || end < 0 || end <= start) return Backend.fail("F22", "The overtime period is not valid");
        JsonObject schedule = backend.data().getAsJsonObject("form_work_schedule");
        long dayStart = start / (24 * 60) * 24 * 60;
        long rest = Math.max(0, Math.min(end, dayStart + clock(schedule, "rest_end")) - Math.max(start, dayStart + clock(schedule, "rest_start")));
        java.time.DayOfWeek weekday = java.time.LocalDate.ofEpochDay(start / (24 * 60)).getDayOfWeek();
        JsonObject reply = Backend.ok();
        reply.addProperty("ot_type", weekday == java.time.DayOfWeek.SATURDAY || weekday == java.time.DayOfWeek.SUNDAY ? "holiday" : "weekday");
        reply.addProperty("total_hours", String.valueOf((end - start - rest) / 60.0));
        return reply;
    }

    /** The employee's overtime documents of the month (data_ym, "yyyy-MM"). */
    private static JsonObject otDetailsByYM(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        String employee = form.getOrDefault("employee_id", "");
        String month = form.getOrDefault("data_ym", "").replace('/', '-');
        JsonArray details = new JsonArray();
        for (JsonObject doc : docsOf(backend, "JDCAttendanceOT")) {
            JsonObject f = form(backend, doc.get("form_id").getAsString());
            if (f == null || !value(doc, f, "user_id").equalsIgnoreCase(employee)) continue;
            String date = day(value(doc, f, "ot_date"));
            if (!date.startsWith(month)) continue;
            JsonObject detail = new JsonObject();
            detail.addProperty("ot_date", date);
            detail.addProperty("st_dttm", value(doc, f, "st_time"));
            detail.addProperty("ed_dttm", value(doc, f, "ed_time"));
            detail.addProperty("ot_type", value(doc, f, "ot_type"));
            detail.addProperty("ot_hours", value(doc, f, "ot_hours"));
            details.add(detail);
        }
        JsonObject reply = Backend.ok();
        reply.add("details", details);
        return reply;
    }

    /** Keeps a photo sent with a form (form_files: its id, user, name, size and bytes' length). */
    private static JsonObject sentFormDataAtt(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        byte[] bytes = backend.file(form, "file");
        String fileId = form.getOrDefault("fileid", "");
        if (bytes == null || bytes.length == 0 || fileId.isEmpty()) return Backend.fail("F31", "No file was sent");
        if (!backend.data().has("form_files")) backend.data().add("form_files", new JsonArray());
        JsonObject file = new JsonObject();
        file.addProperty("file_id", fileId);
        file.addProperty("user_id", userId(session));
        file.addProperty("file_name", form.getOrDefault("file.filename", fileId));
        file.addProperty("file_size", bytes.length);
        backend.data().getAsJsonArray("form_files").add(file);
        JsonObject reply = Backend.ok();
        reply.addProperty("FileID", fileId);
        reply.addProperty("FileName", file.get("file_name").getAsString());
        reply.addProperty("FileType", "image/jpeg");
        reply.addProperty("FileSize", String.valueOf(bytes.length));
        return reply;
    }
}
