package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

/**
 * The backend stand-in's APIs of a job's notes, forms and flow: the job report (trace note), a
 * manager's job message and their attachments; the forms sent for a job; its flow forms (sent as
 * documents of the signing flows, sign_docs, to the handlers chosen); its public link forms; and
 * the customer stock query. The notes sent are kept on the job (sche_jobs, seeded by
 * ScheduleApis) under "trace"; the files under note_files; the rest comes from seed-note.json
 * (note_jobs: what a job carries of forms; note_publinks; note_flow_forms and note_flows;
 * note_inventory) and from the forms (form_forms, form_replies) of seed-form.json. The forms'
 * extended offline databases (note_extend_dbs) are answered as their versions (GetSQLiteVersion,
 * and with a form's definition through extendDbVersions) and as SQLite files made here from their
 * rows (GetExtendSQLite). The product survey's form, the survey the server keeps for a job and the
 * job's form (note_survey_forms, note_survey_replies, note_survey_jobs) are seeded there too, for
 * the tests that use them to add.
 */
final class JobNoteApis {
    private JobNoteApis() {
    }

    static void register(Backend backend) {
        JsonObject data = backend.data();
        if (!data.has("note_files")) data.add("note_files", new JsonArray());
        // The job forms of seed-note.json (note_jobs: job serial -> the job's forms) go on the jobs.
        if (data.has("note_jobs") && data.has("sche_jobs")) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("note_jobs").entrySet()) {
                JsonObject job = ScheduleApis.job(backend, entry.getKey());
                if (job == null) continue;
                for (Map.Entry<String, JsonElement> member : entry.getValue().getAsJsonObject().entrySet()) {
                    job.add(member.getKey(), member.getValue().deepCopy());
                }
            }
        }
        // The job's flow forms (note_flow_forms) go with the company's other forms, which the app
        // downloads for those who may fill them (GetFormList, GetForms).
        if (data.has("note_flow_forms") && data.has("form_forms")) {
            for (JsonElement f : data.getAsJsonArray("note_flow_forms")) data.getAsJsonArray("form_forms").add(f.deepCopy());
        }
        // The flows of the job's flow forms (note_flows) go with the company's other flows.
        if (data.has("note_flows")) {
            if (!data.has("sign_flows")) data.add("sign_flows", new JsonArray());
            for (JsonElement flow : data.getAsJsonArray("note_flows")) data.getAsJsonArray("sign_flows").add(flow.deepCopy());
        }
        // The photos of the jobs' trace notes: each seeded attachment gets its image, made here from
        // the note and the attachment, kept under note_photos (apart from the uploads of note_files,
        // whose count numbers the next upload) and answered at its att_url.
        if (!data.has("note_photos")) data.add("note_photos", new JsonArray());
        if (data.has("sche_jobs")) {
            for (JsonElement j : data.getAsJsonArray("sche_jobs")) {
                JsonObject job = j.getAsJsonObject();
                if (!job.has("trace")) continue;
                for (JsonElement n : job.getAsJsonArray("trace")) {
                    if (!n.getAsJsonObject().has("attachment")) continue;
                    for (JsonElement a : n.getAsJsonObject().getAsJsonArray("attachment")) {
                        JsonObject att = a.getAsJsonObject();
                        if (text(att, "file_id").isEmpty() || !text(att, "att_url").isEmpty()) continue;
                        JsonObject file = new JsonObject();
                        file.addProperty("file_id", text(att, "file_id"));
                        file.addProperty("file_name", text(att, "file_id") + ".jpg");
                        file.addProperty("job_sn", text(job, "job_sn"));
                        file.addProperty("bytes", Base64.getEncoder().encodeToString(
                                photo(text(n.getAsJsonObject(), "note_content") + "/" + text(att, "att_desc"))));
                        data.getAsJsonArray("note_photos").add(file);
                        att.addProperty("att_url", "NoteFile?file_id=" + text(att, "file_id"));
                        att.addProperty("att_thumbnail", "NoteFile?file_id=" + text(att, "file_id"));
                    }
                }
            }
        }
        if (!data.has("sign_docs")) data.add("sign_docs", new JsonArray());
        if (data.has("sche_jobs")) {
            for (JsonElement j : data.getAsJsonArray("sche_jobs")) countPublinks(backend, j.getAsJsonObject());
        }
        backend.registerFile("NoteFile", JobNoteApis::noteFile);
        backend.register("SentJobReportTask", JobNoteApis::sentJobReport);
        backend.register("SentJobReportAttTask", JobNoteApis::uploadFile);
        backend.register("UploadAttachment", JobNoteApis::uploadFile);
        backend.register("SendJobMsgByManager", JobNoteApis::sendJobMsg);
        backend.register("GetFormDataListByJob", JobNoteApis::formDataListByJob);
        backend.register("GetJobRequiredFlowFormList", JobNoteApis::requiredFlowForms);
        backend.register("GetFlowForm", JobNoteApis::flowForm);
        backend.register("CheckReplyCodes", JobNoteApis::checkReplyCodes);
        backend.register("AddDoc", JobNoteApis::addDoc);
        backend.register("/APPAPI/CT/vedan/get_InventoryList.ashx", JobNoteApis::inventoryList);
        backend.register("/APPAPI/Form/get_JobFormPublinkList.ashx", JobNoteApis::publinkList);
        backend.register("/APPAPI/Form/get_JobFormPublicLinkDetail.ashx", JobNoteApis::publinkDetail);
        backend.register("/APPAPI/Form/upd_JobFormPublicLinkDetail.ashx", JobNoteApis::updPublink);
        backend.register("/APPAPI/Form/del_JobFormPublink.ashx", JobNoteApis::delPublink);
        backend.register("GetSQLiteVersion", JobNoteApis::sqliteVersion);
        backend.registerFile("GetExtendSQLite", JobNoteApis::extendSQLite);
    }

    /** The public link forms of a job (note_publinks of seed-note.json). */
    private static java.util.List<JsonObject> publinks(Backend backend, String jobSn) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        if (!backend.data().has("note_publinks")) return list;
        for (JsonElement e : backend.data().getAsJsonArray("note_publinks")) {
            if (text(e.getAsJsonObject(), "job_sn").equals(jobSn)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A job's public link counts as the job carries them: all, waiting to be filled, filled. */
    private static void countPublinks(Backend backend, JsonObject job) {
        int all = 0, unfilled = 0, filled = 0;
        for (JsonObject link : publinks(backend, text(job, "job_sn"))) {
            all++;
            if (!text(link, "reply_id").isEmpty()) filled++;
            else if (!text(link, "publink_code").isEmpty()) unfilled++;
        }
        if (all == 0) return;
        job.addProperty("publinkform_count", all);
        job.addProperty("publinkform_unfilled_count", unfilled);
        job.addProperty("publinkform_filled_count", filled);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * A time the app wrote in the device's zone (the zone the note carries, as its id) in the
     * server's zone (GMT+8), in which the app reads a sent note's create_dttm.
     */
    private static String serverTime(String dttm, String zone) {
        SimpleDateFormat device = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        device.setTimeZone(java.util.TimeZone.getTimeZone(zone));
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        server.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        try {
            return server.format(device.parse(dttm));
        } catch (java.text.ParseException e) {
            return dttm;
        }
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString() : "";
    }

    /** A value sent as JSON text, read as JSON of the empty one's kind; the empty one when empty or not of that kind. */
    private static JsonElement parsed(JsonElement sent, JsonElement empty) {
        JsonElement value = sent;
        try {
            if (sent != null && sent.isJsonPrimitive()) value = JsonParser.parseString(sent.getAsString());
        } catch (RuntimeException e) {
            value = null;
        }
        return value != null && value.getClass() == empty.getClass() ? value : empty;
    }

    /** The bytes of a photo or file kept (file_id), for a signed-in user; null when none. */
    private static byte[] noteFile(Backend backend, Map<String, String> form) {
        return backend.sessionOf(form) == null ? null : backend.keptFile(form.getOrDefault("file_id", ""), "note_photos", "note_files");
    }

    /** A small JPEG photo whose colours come from the text (a note and its attachment, a job's image attachment). */
    static byte[] photo(String text) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int seed = text.hashCode();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, (seed * (x + 1) + y * 0x010203) & 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A job's report: the note (data) is kept on the job with a new trace serial. */
    private static JsonObject sentJobReport(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return Backend.fail("T01", "The login has expired");
        JsonObject job = ScheduleApis.job(backend, form.get("job_sn"));
        if (job == null) return Backend.fail("J01", "The job does not exist");
        JsonElement sent;
        try {
            sent = JsonParser.parseString(form.getOrDefault("data", ""));
        } catch (RuntimeException e) {
            return Backend.fail("N01", "The note data cannot be read");
        }
        if (!sent.isJsonObject()) return Backend.fail("N01", "The note data cannot be read");
        JsonObject note = sent.getAsJsonObject().deepCopy();
        if (!job.has("trace")) job.add("trace", new JsonArray());
        JsonArray trace = job.getAsJsonArray("trace");
        String traceSn = text(job, "job_sn") + "-" + (trace.size() + 1);
        note.addProperty("trace_sn", traceSn);
        note.addProperty("create_dttm", serverTime(text(note, "create_dttm"), text(note, "punch_timezone")));
        note.addProperty("create_user_sn", ScheduleApis.userSn(session));
        note.addProperty("received_dttm", now());
        // Kept in the shape the jobs download serves it (trace_note): the job's changes and the
        // patrol point as JSON, not as the text the app sends, without the app's own send flag.
        note.add("job_modify", parsed(note.get("job_modify"), new JsonArray()));
        note.add("punch_pi_loc", parsed(note.get("punch_pi_loc"), new JsonObject()));
        note.remove("app_is_send");
        trace.add(note);
        String status = text(note, "job_status");
        if (!status.isEmpty() && backend.data().getAsJsonObject("sche_status_desc").has(status)) {
            job.addProperty("job_status_code", status);
        }
        if (!text(note, "job_proc_status_sn").isEmpty()) job.addProperty("job_proc_status_sn", text(note, "job_proc_status_sn"));
        job.addProperty("upd_dttm", now());
        JsonObject reply = Backend.ok();
        reply.addProperty("trace_sn", traceSn);
        return reply;
    }

    /** An uploaded file (the multipart part "file"): kept with a new file id that is answered. */
    private static JsonObject uploadFile(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return Backend.fail("T01", "The login has expired");
        String name = form.getOrDefault("file.filename", "");
        if (name.isEmpty()) return Backend.fail("N02", "No file was sent");
        JsonArray files = backend.data().getAsJsonArray("note_files");
        JsonObject file = new JsonObject();
        file.addProperty("file_id", "NF" + (1000 + files.size() + 1));
        file.addProperty("file_name", name);
        file.addProperty("file_size", form.getOrDefault("file.size", "0"));
        file.addProperty("job_sn", form.getOrDefault("job_sn", ""));
        file.addProperty("att_id", form.getOrDefault("att_id", form.getOrDefault("file_id", "")));
        byte[] bytes = backend.file(form, "file");
        if (bytes != null) file.addProperty("bytes", Base64.getEncoder().encodeToString(bytes));
        files.add(file);
        int dot = name.lastIndexOf('.');
        JsonObject reply = Backend.ok();
        reply.addProperty("FileID", text(file, "file_id"));
        reply.addProperty("FileName", name);
        reply.addProperty("FileType", dot < 0 ? "" : name.substring(dot + 1));
        reply.addProperty("FileSize", text(file, "file_size"));
        return reply;
    }

    /**
     * The forms sent for a job (form_replies of seed-form.json whose job_sn is the job's), newest
     * first, with the form's name and the sender's name.
     */
    private static JsonObject formDataListByJob(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) {
            JsonObject expired = Backend.fail("-2", "The login has expired");
            expired.addProperty("status", "-2");
            return expired;
        }
        String jobSn = form.getOrDefault("job_sn", "");
        if (ScheduleApis.job(backend, jobSn) == null) return Backend.fail("J01", "The job does not exist");
        // form_type 1: the job's forms; 2: its business documents (flow forms); 3: its public link forms.
        String type = form.getOrDefault("form_type", "1");
        JsonArray list = new JsonArray();
        java.util.List<JsonObject> newestFirst = new java.util.ArrayList<>();
        JsonArray replies = backend.data().has("form_replies") ? backend.data().getAsJsonArray("form_replies") : new JsonArray();
        for (JsonElement e : replies) {
            JsonObject r = e.getAsJsonObject();
            if (!jobSn.equals(text(r, "job_sn"))) continue;
            boolean flow = !text(r, "flow_doc_id").isEmpty();
            boolean publink = !text(r, "publink_code").isEmpty();
            if (!type.equals(publink ? "3" : flow ? "2" : "1")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("reply_id", text(r, "reply_id"));
            item.addProperty("reply_code", text(r, "reply_code"));
            item.addProperty("form_id", text(r, "form_id"));
            item.addProperty("form_name", formName(backend, text(r, "form_id")));
            item.addProperty("reply_user_id", text(r, "user_id"));
            item.addProperty("reply_user_name", userName(backend, text(r, "user_id")));
            item.addProperty("reply_dttm", text(r, "reply_dttm"));
            item.addProperty("is_flowform", flow ? "Y" : "N");
            item.addProperty("id", text(r, "flow_doc_id"));
            ReportApis.describe(backend, r, item);
            newestFirst.add(0, item);
        }
        for (JsonObject item : newestFirst) list.add(item);
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        return reply;
    }

    private static String formName(Backend backend, String formId) {
        if (!backend.data().has("form_forms")) return formId;
        for (JsonElement e : backend.data().getAsJsonArray("form_forms")) {
            if (text(e.getAsJsonObject(), "form_id").equalsIgnoreCase(formId)) return text(e.getAsJsonObject(), "form_name");
        }
        return formId;
    }

    private static String userName(Backend backend, String userId) {
        for (JsonElement c : backend.data().getAsJsonArray("companies")) {
            JsonObject user = Backend.user(c.getAsJsonObject(), userId);
            if (user != null) return text(user, "user_name");
        }
        return userId;
    }

    private static JsonObject expiredStatus() {
        JsonObject expired = Backend.fail("-2", "The login has expired");
        expired.addProperty("status", "-2");
        return expired;
    }

    /**
     * A job's public link forms: type "" (no link yet), "1" (a link waits to be filled) or "2"
     * (filled, with the reply).
     */
    private static JsonObject publinkList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        String jobSn = form.getOrDefault("job_sn", "");
        if (ScheduleApis.job(backend, jobSn) == null) return Backend.fail("J01", "The job does not exist");
        JsonArray list = new JsonArray();
        for (JsonObject link : publinks(backend, jobSn)) {
            JsonObject item = new JsonObject();
            String replyId = text(link, "reply_id");
            item.addProperty("type", !replyId.isEmpty() ? "2" : text(link, "publink_code").isEmpty() ? "" : "1");
            item.addProperty("publink_code", text(link, "publink_code"));
            item.addProperty("publink_url", text(link, "publink_url"));
            item.addProperty("form_id", text(link, "form_id"));
            item.addProperty("form_name", formName(backend, text(link, "form_id")));
            item.addProperty("is_flowform", "N");
            item.addProperty("reply_id", replyId);
            item.addProperty("reply_user_id", text(link, "reply_user_id"));
            item.addProperty("reply_user_name", text(link, "reply_user_name"));
            item.addProperty("reply_dttm", text(link, "reply_dttm"));
            item.addProperty("doc_id", "");
            item.addProperty("doc_status", "");
            item.add("list_infos", new JsonArray());
            item.add("doc_node_descs", new JsonArray());
            list.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        return reply;
    }

    private static JsonObject publink(Backend backend, String jobSn, String formId) {
        for (JsonObject link : publinks(backend, jobSn)) {
            if (text(link, "form_id").equalsIgnoreCase(formId)) return link;
        }
        return null;
    }

    /** A public link form's setting: who handles it, its deadline and link. */
    private static JsonObject publinkDetail(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        JsonObject link = publink(backend, form.getOrDefault("job_sn", ""), form.getOrDefault("form_id", ""));
        if (link == null) return Backend.fail("P01", "The public link form does not exist");
        JsonObject data = new JsonObject();
        JsonObject user = ScheduleApis.userBySn(backend, text(link, "user_sn"));
        data.addProperty("user_sn", text(link, "user_sn"));
        data.addProperty("user_name", user == null ? "" : text(user, "user_name"));
        data.addProperty("deadline_dttm", text(link, "deadline_dttm"));
        data.addProperty("publink_code", text(link, "publink_code"));
        data.addProperty("publink_url", text(link, "publink_url"));
        data.addProperty("form_id", text(link, "form_id"));
        data.addProperty("form_name", formName(backend, text(link, "form_id")));
        data.addProperty("is_flowform", "N");
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * Creates (action_type 1) or changes (2) a job's public link: its handler and deadline; a new
     * link gets a code and address. The job's counts follow.
     */
    private static JsonObject updPublink(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        String jobSn = form.getOrDefault("job_sn", "");
        JsonObject job = ScheduleApis.job(backend, jobSn);
        JsonObject link = publink(backend, jobSn, form.getOrDefault("form_id", ""));
        if (job == null || link == null) return Backend.fail("P01", "The public link form does not exist");
        JsonObject sent;
        try {
            sent = JsonParser.parseString(form.getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.fail("P02", "The link data cannot be read");
        }
        if (text(sent, "user_sn").isEmpty() || ScheduleApis.userBySn(backend, text(sent, "user_sn")) == null) {
            return Backend.fail("P03", "Choose who handles the form");
        }
        if (text(sent, "deadline_dttm").isEmpty()) return Backend.fail("P04", "Choose the deadline");
        String action = form.getOrDefault("action_type", "");
        if ("1".equals(action)) {
            if (!text(link, "publink_code").isEmpty()) return Backend.fail("P05", "The form already has a link");
            String code = "PL" + jobSn + "-" + text(link, "form_id");
            link.addProperty("publink_code", code);
            link.addProperty("publink_url", "https://forms.demo.example/p/" + code);
        } else if ("2".equals(action)) {
            if (!text(link, "publink_code").equals(text(sent, "publink_code"))) return Backend.fail("P06", "The link does not exist");
        } else {
            return Backend.fail("P07", "Unknown action");
        }
        link.addProperty("user_sn", text(sent, "user_sn"));
        link.addProperty("deadline_dttm", text(sent, "deadline_dttm"));
        countPublinks(backend, job);
        JsonObject data = new JsonObject();
        data.addProperty("publink_code", text(link, "publink_code"));
        data.addProperty("publink_url", text(link, "publink_url"));
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "The public link is saved");
        reply.add("data", data);
        return reply;
    }

    /** Deletes a job's public link (its code, address, handler and deadline); the job's counts follow. */
    private static JsonObject delPublink(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        String jobSn = form.getOrDefault("job_sn", "");
        JsonObject job = ScheduleApis.job(backend, jobSn);
        JsonObject link = publink(backend, jobSn, form.getOrDefault("form_id", ""));
        if (job == null || link == null) return Backend.fail("P01", "The public link form does not exist");
        if (text(link, "publink_code").isEmpty() || !text(link, "publink_code").equals(form.getOrDefault("publink_code", ""))) {
            return Backend.fail("P06", "The link does not exist");
        }
        for (String key : new String[]{"publink_code", "publink_url", "user_sn", "deadline_dttm"}) link.addProperty(key, "");
        countPublinks(backend, job);
        job.addProperty("upd_dttm", now());
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "The public link is deleted");
        return reply;
    }

    //region flow forms
    /** A flow form's definition: the forms the user may fill (form_forms) with a flow, then the job flow forms of seed-note.json. */
    private static JsonObject flowFormDefinition(Backend backend, String formId) {
        for (String key : new String[]{"form_forms", "note_flow_forms"}) {
            if (!backend.data().has(key)) continue;
            for (JsonElement e : backend.data().getAsJsonArray(key)) {
                JsonObject f = e.getAsJsonObject();
                if (text(f, "form_id").equalsIgnoreCase(formId) && f.has("bpm_flow_id") && f.get("bpm_flow_id").getAsInt() > 0) return f;
            }
        }
        return null;
    }

    private static JsonObject flow(Backend backend, int flowId) {
        for (JsonElement e : backend.data().getAsJsonArray("sign_flows")) {
            if (e.getAsJsonObject().get("bpm_flow_id").getAsInt() == flowId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The flow documents sent for a job (sign_docs whose job_sn is the job's). */
    private static java.util.List<JsonObject> jobDocs(Backend backend, String jobSn) {
        java.util.List<JsonObject> docs = new java.util.ArrayList<>();
        for (JsonElement e : backend.data().getAsJsonArray("sign_docs")) {
            if (jobSn.equals(text(e.getAsJsonObject(), "job_sn"))) docs.add(e.getAsJsonObject());
        }
        return docs;
    }

    private static String docStatusCode(JsonObject doc) {
        switch (text(doc, "status")) {
            case "completed": return "2";
            case "rejected": return "3";
            case "cancelled": return "4";
            case "revoked": return "5";
            default: return "1";
        }
    }

    /** The job's flow forms as the job carries them: each with the document sent for it, if any. */
    private static JsonArray jobFlowForms(Backend backend, JsonObject job) {
        JsonArray list = new JsonArray();
        if (!job.has("job_flowforms")) return list;
        for (JsonElement e : job.getAsJsonArray("job_flowforms")) {
            JsonObject item = new JsonObject();
            String formId = text(e.getAsJsonObject(), "form_id");
            JsonObject def = flowFormDefinition(backend, formId);
            item.addProperty("job_sn", text(job, "job_sn"));
            item.addProperty("form_id", formId);
            item.addProperty("form_name", def == null ? formId : text(def, "form_name"));
            item.addProperty("form_reply_id", "");
            item.addProperty("form_bpm_doc_id", "");
            item.addProperty("form_bpm_status", "");
            for (JsonObject doc : jobDocs(backend, text(job, "job_sn"))) {
                if (!text(doc, "form_id").equalsIgnoreCase(formId)) continue;
                item.addProperty("form_reply_id", text(doc, "reply_id"));
                item.addProperty("form_bpm_doc_id", text(doc, "id"));
                item.addProperty("form_bpm_status", docStatusCode(doc));
            }
            list.add(item);
        }
        return list;
    }

    /** The job's flow documents sent and its flow forms not sent yet. */
    private static JsonObject requiredFlowForms(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredStatus();
        JsonObject job = ScheduleApis.job(backend, form.getOrDefault("job_sn", ""));
        if (job == null) return Backend.fail("J01", "The job does not exist");
        JsonArray docs = new JsonArray();
        JsonArray notFilled = new JsonArray();
        for (JsonElement e : jobFlowForms(backend, job)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject def = flowFormDefinition(backend, text(item, "form_id"));
            if (text(item, "form_bpm_doc_id").isEmpty()) {
                JsonObject notSent = new JsonObject();
                notSent.addProperty("form_id", text(item, "form_id"));
                notSent.addProperty("form_name", text(item, "form_name"));
                notSent.addProperty("bpm_flow_id", def == null ? 0 : def.get("bpm_flow_id").getAsInt());
                notFilled.add(notSent);
                continue;
            }
            for (JsonObject doc : jobDocs(backend, text(job, "job_sn"))) {
                if (!text(doc, "id").equals(text(item, "form_bpm_doc_id"))) continue;
                JsonObject creator = ScheduleApis.userBySn(backend, text(doc, "creator_sn"));
                JsonObject sent = new JsonObject();
                sent.addProperty("id", text(doc, "id"));
                sent.addProperty("doc_title", text(doc, "doc_title"));
                sent.addProperty("creator", creator == null ? "" : text(creator, "user_name"));
                sent.addProperty("creation_time", text(doc, "creation_dttm"));
                sent.addProperty("doc_status", docStatusCode(doc));
                sent.addProperty("last_time", text(doc, "last_time"));
                sent.add("doc_node_descs", new JsonArray());
                sent.add("list_infos", new JsonArray());
                docs.add(sent);
            }
        }
        JsonObject reply = Backend.ok();
        reply.add("bpm_doc", docs);
        reply.add("not_filled_out", notFilled);
        return reply;
    }

    /** A flow form's definition, with the steps whose handler the sender chooses. */
    private static JsonObject flowForm(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        JsonObject def = flowFormDefinition(backend, form.getOrDefault("form_id", ""));
        if (def == null) return Backend.fail("F21", "The flow form does not exist");
        JsonObject copy = def.deepCopy();
        copy.remove("users");
        JsonObject flow = flow(backend, def.get("bpm_flow_id").getAsInt());
        JsonArray assignNodes = new JsonArray();
        if (flow != null) {
            for (JsonElement n : flow.getAsJsonArray("nodes")) {
                JsonObject node = n.getAsJsonObject();
                if (!"assign".equals(text(node, "approver"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("bpm_node_id", node.get("bpm_node_id").getAsInt());
                item.addProperty("node_title", text(node, "node_title"));
                item.addProperty("bpm_user_id", "");
                item.addProperty("user", "");
                item.addProperty("node_type", text(node, "node_type"));
                item.addProperty("target_id", node.has("target_id") ? node.get("target_id").getAsInt() : -1);
                assignNodes.add(item);
            }
        }
        copy.addProperty("required_assign_agent", assignNodes.size() > 0);
        copy.add("required_assign_nodes", assignNodes);
        JsonArray list = new JsonArray();
        list.add(copy);
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        reply.add("sqlite_ver", new JsonArray());
        return reply;
    }

    /** Which of the reply codes sent already made a document (existed) and which did not. */
    private static JsonObject checkReplyCodes(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        JsonArray codes;
        try {
            JsonElement sent = JsonParser.parseString(form.getOrDefault("replyCodes", "[]"));
            codes = sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray();
            if (sent.isJsonPrimitive()) codes.add(sent.getAsString());
        } catch (RuntimeException e) {
            return Backend.fail("F22", "The reply codes cannot be read");
        }
        JsonArray existed = new JsonArray();
        JsonArray notExisted = new JsonArray();
        for (JsonElement c : codes) {
            String code = c.isJsonPrimitive() ? c.getAsString() : text(c.getAsJsonObject(), "reply_code");
            boolean found = false;
            for (JsonElement d : backend.data().getAsJsonArray("sign_docs")) {
                if (code.equals(text(d.getAsJsonObject(), "reply_code"))) found = true;
            }
            (found ? existed : notExisted).add(code);
        }
        JsonObject data = new JsonObject();
        data.add("existedReplyCodes", existed);
        data.add("notExistedReplyCodes", notExisted);
        data.add("processedReplyCodes", new JsonArray());
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * A flow form sent for a job: a new document at the flow's first step after the sender, its
     * chosen handlers (assign_data) kept for the steps whose handler is chosen. A form sent again
     * with the same reply code keeps its document.
     */
    private static JsonObject addDoc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) {
            JsonObject expired = expiredStatus();
            expired.addProperty("is_app_err", false);
            return expired;
        }
        String jobSn = form.getOrDefault("job_sn", "");
        JsonObject job = jobSn.isEmpty() ? null : ScheduleApis.job(backend, jobSn);
        if (!jobSn.isEmpty() && job == null) return Backend.fail("J01", "The job does not exist");
        JsonObject def = flowFormDefinition(backend, form.getOrDefault("form_id", ""));
        if (def == null) return Backend.fail("F21", "The flow form does not exist");
        JsonObject flow = flow(backend, def.get("bpm_flow_id").getAsInt());
        if (flow == null) return Backend.fail("F23", "The form has no flow");
        JsonArray data;
        JsonArray assignData;
        try {
            data = JsonParser.parseString(form.getOrDefault("data", "[]")).getAsJsonArray();
            String assign = form.getOrDefault("assign_data", "");
            assignData = assign.isEmpty() ? new JsonArray() : JsonParser.parseString(assign).getAsJsonArray();
        } catch (RuntimeException e) {
            return Backend.fail("F12", "The form data can not be read");
        }
        JsonObject assigned = new JsonObject();
        for (JsonElement a : assignData) {
            JsonObject item = a.getAsJsonObject();
            assigned.addProperty(text(item, "bpm_node_id"), text(item, "bpm_agent_id"));
        }
        for (JsonElement n : flow.getAsJsonArray("nodes")) {
            JsonObject node = n.getAsJsonObject();
            if ("assign".equals(text(node, "approver")) && text(assigned, node.get("bpm_node_id").getAsString()).isEmpty()) {
                return Backend.fail("F24", "Choose who handles " + text(node, "node_title"));
            }
        }
        String replyCode = form.getOrDefault("reply_code", "");
        JsonObject doc = null;
        for (JsonElement d : backend.data().getAsJsonArray("sign_docs")) {
            if (!replyCode.isEmpty() && replyCode.equals(text(d.getAsJsonObject(), "reply_code"))) doc = d.getAsJsonObject();
        }
        String me = ScheduleApis.userSn(session);
        if (doc == null) {
            int serial = 2001 + backend.data().getAsJsonArray("sign_docs").size();
            String dttm = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
            doc = new JsonObject();
            doc.addProperty("id", "D" + serial);
            doc.addProperty("bpm_doc_id", serial);
            doc.addProperty("reply_id", "X" + serial);
            doc.addProperty("reply_code", replyCode);
            doc.addProperty("job_sn", jobSn);
            doc.addProperty("form_id", text(def, "form_id"));
            doc.addProperty("doc_title", text(def, "form_name") + (job == null ? "" : ": " + text(job, "job_id")));
            doc.addProperty("creator_sn", me);
            doc.addProperty("creation_dttm", dttm);
            doc.addProperty("last_time", dttm);
            doc.addProperty("latest_version", 1);
            doc.addProperty("node", 1);
            doc.addProperty("status", "running");
            doc.addProperty("can_batchsubmit", false);
            doc.addProperty("scope", "1");
            doc.add("form_data", data);
            JsonArray signatures = new JsonArray();
            JsonObject signature = new JsonObject();
            signature.addProperty("bpm_signature_id", 9500 + serial);
            signature.addProperty("user_sn", me);
            signature.addProperty("dttm", dttm);
            signature.addProperty("type", "submit");
            signature.addProperty("node", 0);
            signatures.add(signature);
            doc.add("signatures", signatures);
            doc.add("comments", new JsonArray());
            doc.add("assign", assigned);
            doc.add("cc", new JsonArray());
            backend.data().getAsJsonArray("sign_docs").add(doc);
        }
        JsonObject out = new JsonObject();
        out.addProperty("reply_id", text(doc, "reply_id"));
        out.addProperty("bpm_doc_id", doc.get("bpm_doc_id").getAsInt());
        out.add("job_flowforms", job == null ? new JsonArray() : jobFlowForms(backend, job));
        out.addProperty("my_opt_form_count", String.valueOf(jobDocs(backend, jobSn).size()));
        JsonObject reply = Backend.ok();
        reply.add("data", out);
        reply.addProperty("is_app_err", false);
        return reply;
    }
    //endregion

    /**
     * A customer's stock (note_inventory of seed-note.json): the items of the customer code whose
     * name holds item_name, or whose barcode is gtin.
     */
    private static JsonObject inventoryList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        String custCode = form.getOrDefault("cust_code", "");
        if (custCode.isEmpty()) return Backend.fail("S01", "The customer is required");
        String name = form.getOrDefault("item_name", "").trim().toLowerCase(java.util.Locale.ROOT);
        String gtin = form.getOrDefault("gtin", "").trim();
        JsonArray list = new JsonArray();
        if (backend.data().has("note_inventory")) {
            for (JsonElement e : backend.data().getAsJsonArray("note_inventory")) {
                JsonObject item = e.getAsJsonObject();
                if (!text(item, "cust_code").equalsIgnoreCase(custCode)) continue;
                if (!gtin.isEmpty() && !text(item, "gtin").equals(gtin)) continue;
                if (!name.isEmpty() && !text(item, "item_name").toLowerCase(java.util.Locale.ROOT).contains(name)) continue;
                JsonObject out = item.deepCopy();
                out.remove("cust_code");
                list.add(out);
            }
        }
        JsonObject reply = Backend.ok();
        reply.add("data", list);
        return reply;
    }

    /**
     * A job message (a manager's note on a job) with the photos (att_img) and files (att_file)
     * uploaded before it: kept on the job as a trace note of type JobMsg. Every attachment named
     * must have been received.
     */
    private static JsonObject sendJobMsg(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expiredStatus();
        JsonObject job = ScheduleApis.job(backend, form.get("job_sn"));
        if (job == null) return Backend.fail("J01", "The job does not exist");
        if (form.getOrDefault("job_msg", "").trim().isEmpty()) return Backend.fail("N03", "The message is empty");
        JsonArray images = new JsonArray();
        JsonArray files = new JsonArray();
        try {
            if (!form.getOrDefault("att_img", "").isEmpty()) images = JsonParser.parseString(form.get("att_img")).getAsJsonArray();
            if (!form.getOrDefault("att_file", "").isEmpty()) files = JsonParser.parseString(form.get("att_file")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Backend.fail("N01", "The note data cannot be read");
        }
        JsonArray received = backend.data().getAsJsonArray("note_files");
        JsonArray attachment = new JsonArray();
        for (JsonElement a : images) {
            String fileId = text(a.getAsJsonObject(), "file_id");
            JsonObject file = null;
            for (JsonElement f : received) {
                if (text(f.getAsJsonObject(), "file_id").equals(fileId)) file = f.getAsJsonObject();
            }
            if (file == null) return Backend.fail("N04", "The photo " + fileId + " was not received");
            file.addProperty("job_sn", text(job, "job_sn"));
            JsonObject att = new JsonObject();
            att.addProperty("file_id", fileId);
            att.addProperty("att_desc", text(a.getAsJsonObject(), "att_desc"));
            att.addProperty("att_name", text(file, "file_name"));
            attachment.add(att);
        }
        if (!job.has("trace")) job.add("trace", new JsonArray());
        JsonArray trace = job.getAsJsonArray("trace");
        JsonObject note = new JsonObject();
        String traceSn = text(job, "job_sn") + "-" + (trace.size() + 1);
        note.addProperty("trace_sn", traceSn);
        note.addProperty("app_trace_sn", form.getOrDefault("trace_sn", ""));
        note.addProperty("note_type_code", "JobMsg");
        note.addProperty("note_content", form.get("job_msg"));
        note.addProperty("create_dttm", serverTime(form.getOrDefault("msg_dttm", now()), form.getOrDefault("msg_timezone", "")));
        note.addProperty("punch_timezone", form.getOrDefault("msg_timezone", ""));
        note.addProperty("create_user_sn", ScheduleApis.userSn(session));
        note.add("attachment", attachment);
        note.add("attachment2", files);
        note.addProperty("received_dttm", now());
        trace.add(note);
        job.addProperty("upd_dttm", now());
        JsonObject reply = Backend.ok();
        reply.addProperty("can_attach_file", "Y");
        return reply;
    }

    //region The forms' extended offline databases
    /**
     * The extended databases the company keeps for its forms (note_extend_dbs of seed-note.json):
     * each an extend id (also the name of its table), a version, the time of its last change and
     * its table's columns and rows. A form names the databases it looks values up in with
     * extend_ids.
     */
    private static JsonObject extendDb(Backend backend, String extendId) {
        if (!backend.data().has("note_extend_dbs")) return null;
        for (JsonElement e : backend.data().getAsJsonArray("note_extend_dbs")) {
            if (text(e.getAsJsonObject(), "extend_id").equalsIgnoreCase(extendId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject versionOf(JsonObject db) {
        JsonObject ver = new JsonObject();
        ver.addProperty("extend_id", text(db, "extend_id"));
        ver.addProperty("version", text(db, "version"));
        ver.addProperty("last_sync_dttm", text(db, "last_sync_dttm"));
        return ver;
    }

    /** The versions of the databases a form (of form_forms) looks its values up in (its extend_ids). */
    static JsonArray extendDbVersions(Backend backend, JsonObject form) {
        JsonArray list = new JsonArray();
        if (form == null || !form.has("extend_ids")) return list;
        for (JsonElement id : form.getAsJsonArray("extend_ids")) {
            JsonObject db = extendDb(backend, id.getAsString());
            if (db != null) list.add(versionOf(db));
        }
        return list;
    }

    /** The versions of all the company's extended databases. */
    private static JsonObject sqliteVersion(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expiredStatus();
        JsonArray list = new JsonArray();
        if (backend.data().has("note_extend_dbs")) {
            for (JsonElement e : backend.data().getAsJsonArray("note_extend_dbs")) list.add(versionOf(e.getAsJsonObject()));
        }
        JsonObject reply = Backend.ok();
        reply.add("sqlite_ver", list);
        return reply;
    }

    /**
     * An extended database as the app downloads it: a zip holding &lt;extend_id&gt;.sqlite, an SQLite
     * file made here from the database's seeded rows, with its table and the DeployVersion table
     * (ExtendID, DBVersion) the app reads the version from. Null (a JSON failure) for an unknown
     * database or an expired login.
     */
    private static byte[] extendSQLite(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return null;
        JsonObject db = extendDb(backend, form.getOrDefault("extend_id", ""));
        if (db == null) return null;
        java.util.List<SqliteTable> tables = new java.util.ArrayList<>();
        SqliteTable deploy = new SqliteTable("DeployVersion", new String[]{"ExtendID", "DBVersion"});
        deploy.rows.add(new Object[]{text(db, "extend_id"), text(db, "version")});
        tables.add(deploy);
        JsonArray columns = db.getAsJsonArray("columns");
        String[] names = new String[columns.size()];
        for (int i = 0; i < names.length; i++) names[i] = columns.get(i).getAsString();
        SqliteTable table = new SqliteTable(text(db, "extend_id"), names);
        for (JsonElement r : db.getAsJsonArray("rows")) {
            JsonArray row = r.getAsJsonArray();
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = i >= row.size() || row.get(i).isJsonNull() ? null : row.get(i).getAsString();
            }
            table.rows.add(values);
        }
        tables.add(table);
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry(text(db, "extend_id") + ".sqlite"));
            out.write(sqliteFile(tables));
            out.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return zip.toByteArray();
    }

    /** A table of an SQLite file: its name, its text columns and its rows. */
    private static final class SqliteTable {
        final String name;
        final String[] columns;
        final java.util.List<Object[]> rows = new java.util.ArrayList<>();

        SqliteTable(String name, String[] columns) {
            this.name = name;
            this.columns = columns;
        }

        String sql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE [" + name + "] (");
            for (int i = 0; i < columns.length; i++) sql.append(i == 0 ? "" : ", ").append('[').append(columns[i]).append("] TEXT");
            return sql.append(')').toString();
        }
    }

    private static final int PAGE_SIZE = 4096;

    /**
     * An SQLite database file (the file format of sqlite.org/fileformat.html) holding the tables:
     * page 1 the schema (sqlite_master), then one leaf page a table; the tables here are small
     * enough that each fits its page.
     */
    private static byte[] sqliteFile(java.util.List<SqliteTable> tables) {
        // Lays the file out as one schema page plus one page per table, with no interior or
        // overflow pages. SQLite itself grows a table past one page into a b-tree of interior
        // pages. Here a table must fit one leaf page, or leafPage throws.
        int pages = 1 + tables.size();
        byte[] file = new byte[PAGE_SIZE * pages];
        java.util.List<byte[]> schema = new java.util.ArrayList<>();
        for (int t = 0; t < tables.size(); t++) {
            SqliteTable table = tables.get(t);
            schema.add(record(new Object[]{"table", table.name, table.name, (long) (t + 2), table.sql()}));
            java.util.List<byte[]> rows = new java.util.ArrayList<>();
            for (Object[] row : table.rows) rows.add(record(row));
            leafPage(file, (t + 1) * PAGE_SIZE, 0, rows);
        }
        leafPage(file, 0, 100, schema);
        byte[] header = "SQLite format 3\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, file, 0, header.length);
        file[16] = (byte) (PAGE_SIZE >> 8);
        file[17] = (byte) PAGE_SIZE;
        file[18] = 1; // legacy (rollback journal) write and read versions
        file[19] = 1;
        file[21] = 64; // payload fractions
        file[22] = 32;
        file[23] = 32;
        putInt(file, 24, 1); // change counter
        putInt(file, 28, pages);
        putInt(file, 40, 1); // schema cookie
        putInt(file, 44, 4); // schema format
        putInt(file, 56, 1); // UTF-8
        putInt(file, 92, 1); // the page count is valid for change 1
        putInt(file, 96, 3045000);
        return file;
    }

    /** A table leaf page at offset, its header at headerAt, the cells (rowids 1, 2, ...) at its end. */
    private static void leafPage(byte[] file, int offset, int headerAt, java.util.List<byte[]> records) {
        int content = PAGE_SIZE;
        int pointer = offset + headerAt + 8;
        for (int i = 0; i < records.size(); i++) {
            byte[] payload = records.get(i);
            java.io.ByteArrayOutputStream cell = new java.io.ByteArrayOutputStream();
            writeVarint(cell, payload.length);
            writeVarint(cell, i + 1);
            cell.write(payload, 0, payload.length);
            byte[] bytes = cell.toByteArray();
            content -= bytes.length;
            // A table leaf cell whose payload is over the usable size less 35 bytes (4061 with
            // 4096-byte pages) would spill to overflow pages in SQLite. This writer has no
            // overflow pages and throws instead. It also throws once the cell content would reach
            // the cell pointer array.
            if (payload.length > PAGE_SIZE - 35 || content < pointer - offset + 2) {
                throw new IllegalStateException("the table does not fit one page");
            }
            System.arraycopy(bytes, 0, file, offset + content, bytes.length);
            file[pointer] = (byte) (content >> 8);
            file[pointer + 1] = (byte) content;
            pointer += 2;
        }
        file[offset + headerAt] = 0x0D;
        file[offset + headerAt + 3] = (byte) (records.size() >> 8);
        file[offset + headerAt + 4] = (byte) records.size();
        file[offset + headerAt + 5] = (byte) (content >> 8);
        file[offset + headerAt + 6] = (byte) content;
    }

    /** A record: its header (the serial types) and its values: text, 64-bit integers and NULL. */
    private static byte[] record(Object[] values) {
        java.io.ByteArrayOutputStream types = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // Only three serial types are written: NULL (0), the 8-byte big-endian integer (6) and
        // text (13 + 2 × length). SQLite also has real and blob types, smaller integer types and
        // the constants 0 and 1. None of these are written here, so every integer (such as the
        // root page in the schema rows) takes eight bytes.
        for (Object value : values) {
            if (value == null) {
                writeVarint(types, 0);
            } else if (value instanceof Long) {
                writeVarint(types, 6);
                long v = (Long) value;
                for (int shift = 56; shift >= 0; shift -= 8) body.write((int) (v >> shift));
            } else {
                byte[] text = value.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                writeVarint(types, 13 + 2L * text.length);
                body.write(text, 0, text.length);
            }
        }
        int headerSize = types.size() + 1;
        if (headerSize > 127) headerSize++;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writeVarint(out, headerSize);
        out.write(types.toByteArray(), 0, types.size());
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    /** A varint of the SQLite file format (seven bits a byte, most significant first). */
    private static void writeVarint(java.io.ByteArrayOutputStream out, long value) {
        int n = 1;
        while (n < 8 && (value >>> (7 * n)) != 0) n++;
        for (int i = n - 1; i >= 0; i--) {
            int bits = (int) ((value >>> (7 * i)) & 0x7F);
            out.write(i > 0 ? bits | 0x80 : bits);
        }
    }

    private static void putInt(byte[] file, int at, int value) {
        file[at] = (byte) (value >> 24);
        file[at + 1] = (byte) (value >> 16);
        file[at + 2] = (byte) (value >> 8);
        file[at + 3] = (byte) value;
    }
    //endregion
}
