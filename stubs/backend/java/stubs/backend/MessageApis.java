package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's message APIs: the user's messages (announcements and surveys), their
 * read marks and survey answers, and the job notifications. Seeded from seed-message.json
 * (message_messages, message_files, message_job_notifications); a notification names jobs of
 * the schedule area's data (sche_jobs), whose JobsInfoTask loads them into the app;
 * read marks and answers are kept per user (user_sn) in the messages themselves.
 */
final class MessageApis {
    private MessageApis() {
    }

    static void register(Backend backend) {
        backend.register("MessageListTask", MessageApis::messageList);
        backend.register("MessageIsReadTask", MessageApis::messageIsRead);
        backend.register("MsgSurveyAnswerTask", MessageApis::surveyAnswer);
        backend.register("JobNotifyListTask", MessageApis::jobNotifyList);
        // A notification seeded with notify_minutes_ago was sent that long before the stand-in started.
        for (JsonElement e : backend.data().getAsJsonArray("message_job_notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.has("notify_minutes_ago")) {
                long sent = System.currentTimeMillis() - n.get("notify_minutes_ago").getAsLong() * 60000L;
                n.addProperty("notify_dttm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sent)));
            }
        }
    }

    /** The server's time, in the form the app sends and compares (yyyy-MM-dd HH:mm:ss). */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String userSn(JsonObject session) {
        return session.getAsJsonObject("user").getAsJsonObject("user_info").get("user_sn").getAsString();
    }

    private static boolean contains(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** True when the time is after the sync point; everything is after an empty one. */
    private static boolean after(String time, String since) {
        return since == null || since.isEmpty() || time.compareTo(since) > 0;
    }

    private static JsonObject message(Backend backend, String msgId, String userSn) {
        for (JsonElement e : backend.data().getAsJsonArray("message_messages")) {
            JsonObject m = e.getAsJsonObject();
            if (text(m, "msg_id").equals(msgId) && contains(m.getAsJsonArray("to_user_sn"), userSn)) return m;
        }
        return null;
    }

    //region messages
    /**
     * The user's messages changed since syn_dttm (all of them when it is empty), as the user sees
     * them: read mark, own survey answers and whether they were returned; "messages" lists the
     * ids of the user's messages taken off the shelf.
     */
    private static JsonObject messageList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        String userSn = userSn(session);
        String since = form.get("syn_dttm");
        String now = now();
        JsonArray data = new JsonArray();
        JsonArray removed = new JsonArray();
        for (JsonElement e : backend.data().getAsJsonArray("message_messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!contains(m.getAsJsonArray("to_user_sn"), userSn)) continue;
            if (text(m, "offshelf_dttm").compareTo(now) <= 0) {
                removed.add(text(m, "msg_id"));
                continue;
            }
            String updated = m.has("update_dttm") ? text(m, "update_dttm") : text(m, "publish_dttm");
            if (text(m, "publish_dttm").compareTo(now) > 0 || !after(updated, since)) continue;
            data.add(asSeenBy(backend, m, userSn));
        }
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        reply.add("messages", removed);
        reply.addProperty("syn_dttm", now);
        return reply;
    }

    private static JsonObject asSeenBy(Backend backend, JsonObject m, String userSn) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"msg_id", "type", "priority", "msg_subject", "msg_kind_id", "msg_type_name",
                "publish_dttm", "offshelf_dttm", "msg_timezone", "content"}) {
            item.addProperty(key, text(m, key));
        }
        boolean read = contains(m.getAsJsonArray("read_by"), userSn);
        item.addProperty("msg_read", read ? "Y" : "N");
        item.addProperty("isReadReturn", read ? "Y" : "N");
        JsonObject answers = m.has("answers") ? m.getAsJsonObject("answers") : new JsonObject();
        JsonArray own = answers.has(userSn) ? answers.getAsJsonArray(userSn) : null;
        item.addProperty("isReturn", own != null ? "Y" : "N");
        item.addProperty("survey_reply", own != null ? "Y" : "N");
        JsonArray survey = new JsonArray();
        for (JsonElement t : m.getAsJsonArray("survey")) {
            JsonObject topic = t.getAsJsonObject().deepCopy();
            topic.addProperty("answers", own == null ? "" : answerOf(own, text(topic, "s_id")));
            survey.add(topic);
        }
        item.add("survey", survey);
        JsonArray attachment = new JsonArray();
        for (JsonElement fileId : m.getAsJsonArray("attachment")) {
            JsonObject file = file(backend, fileId.getAsString());
            if (file != null) attachment.add(file.deepCopy());
        }
        item.add("attachment", attachment);
        return item;
    }

    /** A file kept by the stand-in (message_files), by id. */
    private static JsonObject file(Backend backend, String fileId) {
        for (JsonElement e : backend.data().getAsJsonArray("message_files")) {
            if (text(e.getAsJsonObject(), "file_id").equals(fileId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String answerOf(JsonArray answers, String sId) {
        for (JsonElement a : answers) {
            if (text(a.getAsJsonObject(), "s_id").equals(sId)) return text(a.getAsJsonObject(), "options");
        }
        return "";
    }

    /** Marks one of the user's messages read by the user. */
    private static JsonObject messageIsRead(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        String userSn = userSn(session);
        JsonObject m = message(backend, form.get("msg_id"), userSn);
        if (m == null) return Backend.fail("R01", "The message does not exist");
        if (!contains(m.getAsJsonArray("read_by"), userSn)) {
            m.getAsJsonArray("read_by").add(userSn);
            m.addProperty("update_dttm", now());
        }
        return Backend.ok();
    }

    /**
     * Keeps the user's answers to a survey message ("data": {"msg_id", "answers": [{"s_id",
     * "options"}]}). Every topic of the survey must be answered, and every required one not blank.
     */
    private static JsonObject surveyAnswer(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        String userSn = userSn(session);
        JsonObject sent;
        try {
            sent = JsonParser.parseString(form.get("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.fail("Q01", "The answers cannot be read");
        }
        JsonObject m = message(backend, text(sent, "msg_id"), userSn);
        if (m == null || m.getAsJsonArray("survey").size() == 0) return Backend.fail("Q02", "The survey does not exist");
        JsonArray answers = sent.has("answers") && sent.get("answers").isJsonArray() ? sent.getAsJsonArray("answers") : new JsonArray();
        List<String> missing = new ArrayList<>();
        for (JsonElement t : m.getAsJsonArray("survey")) {
            JsonObject topic = t.getAsJsonObject();
            if (text(topic, "required").equals("Y") && answerOf(answers, text(topic, "s_id")).trim().isEmpty()) {
                missing.add(text(topic, "s_id"));
            }
        }
        if (!missing.isEmpty()) return Backend.fail("Q03", "Required questions are not answered: " + String.join(", ", missing));
        if (!m.has("answers")) m.add("answers", new JsonObject());
        m.getAsJsonObject("answers").add(userSn, answers.deepCopy());
        m.addProperty("update_dttm", now());
        return Backend.ok();
    }
    //endregion

    //region job notifications and jobs
    /** The user's job notifications since start_dttm (all when it is empty), each with the jobs it names. */
    private static JsonObject jobNotifyList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        String userSn = userSn(session);
        String type = form.get("type");
        JsonArray data = new JsonArray();
        for (JsonElement e : backend.data().getAsJsonArray("message_job_notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (!contains(n.getAsJsonArray("to_user_sn"), userSn)) continue;
            if (!after(text(n, "notify_dttm"), form.get("start_dttm"))) continue;
            if (type != null && !type.isEmpty() && !type.equals(text(n, "type"))) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"guid", "notify_dttm", "type", "event_trigger", "title", "content", "target_id"}) {
                item.addProperty(key, text(n, key));
            }
            JsonArray jobsInfo = new JsonArray();
            for (JsonElement sn : n.getAsJsonArray("job_sns")) {
                JsonObject job = job(backend, sn.getAsString());
                if (job == null) continue;
                JsonObject j = new JsonObject();
                j.addProperty("job_sn", text(job, "job_sn"));
                j.addProperty("job_id", text(job, "job_id"));
                j.addProperty("cust_name", text(job, "cust_name"));
                j.addProperty("job_location", text(job, "job_location"));
                j.addProperty("job_content", text(job, "job_content"));
                j.addProperty("job_time", text(job, "job_dttm_start") + " ~ " + text(job, "job_dttm_end"));
                jobsInfo.add(j);
            }
            item.add("jobs_info", jobsInfo);
            data.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        reply.addProperty("server_dttm", now());
        return reply;
    }

    /** A job the stand-in keeps (the schedule area's sche_jobs, which JobsInfoTask answers from). */
    private static JsonObject job(Backend backend, String jobSn) {
        if (!backend.data().has("sche_jobs")) return null;
        for (JsonElement e : backend.data().getAsJsonArray("sche_jobs")) {
            if (text(e.getAsJsonObject(), "job_sn").equals(jobSn)) return e.getAsJsonObject();
        }
        return null;
    }

    //endregion
}
