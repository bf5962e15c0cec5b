package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The backend stand-in's APIs of a job's notes, forms and flow: the job report (trace note) and
 * its attachments. The notes sent are kept on the job (sche_jobs, seeded by ScheduleApis) under
 * "trace"; the files under note_files of seed-note.json.
 */
final class JobNoteApis {
    private JobNoteApis() {
    }

    static void register(Backend backend) {
        JsonObject data = backend.data();
        if (!data.has("note_files")) data.add("note_files", new JsonArray());
        backend.register("SentJobReportTask", JobNoteApis::sentJobReport);
        backend.register("SentJobReportAttTask", JobNoteApis::uploadFile);
        backend.register("UploadAttachment", JobNoteApis::uploadFile);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString() : "";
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
        note.addProperty("create_user_sn", ScheduleApis.userSn(session));
        note.addProperty("received_dttm", now());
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
        files.add(file);
        int dot = name.lastIndexOf('.');
        JsonObject reply = Backend.ok();
        reply.addProperty("FileID", text(file, "file_id"));
        reply.addProperty("FileName", name);
        reply.addProperty("FileType", dot < 0 ? "" : name.substring(dot + 1));
        reply.addProperty("FileSize", text(file, "file_size"));
        return reply;
    }
}
