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
 * sent (kept with what the app sent), a sent reply's data, its PDF link and the files sent with
 * a form. Data: seed-form.json's form_forms (each with the users who may fill it) and
 * form_replies (the replies sent, each with its form, user, time and data).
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
    }

    /** The seeded replies are dated a number of days before today (reply_days_ago). */
    private static void datePastReplies(Backend backend) {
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
            item.add("sqlite_list", new JsonArray());
            list.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        reply.add("sqlite_ver", new JsonArray());
        return reply;
    }

    /** The definitions of the forms named (form_id, joined with ","), those the user may fill. */
    private static JsonObject getForms(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        JsonArray list = new JsonArray();
        for (String formId : form.getOrDefault("form_id", "").split(",")) {
            JsonObject f = form(backend, formId.trim());
            if (f != null && mayFill(f, userId(session))) list.add(definition(f));
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        reply.add("sqlite_ver", new JsonArray());
        return reply;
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
        reply.add("sqlite_ver", new JsonArray());
        return reply;
    }

    /** Keeps a sent form (a new reply, or the change of the user's reply named by reply_id). */
    private static JsonObject sendFormResult(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredReply();
        JsonObject f = form(backend, form.get("form_id"));
        if (f == null) return Backend.fail("F11", "The form does not exist");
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
            item.add("list_infos", new JsonArray());
            item.addProperty("is_flowform", "N");
            item.addProperty("is_required_form", "N");
            list.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        return reply;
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
}
