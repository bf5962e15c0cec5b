/*
 * Holds one serializable note for a job as plain string fields, two attachment lists and a nested
 * punch-location object, and converts it to and from JSON. Writing builds org.json objects keyed
 * by the JsonKey constant names. Reading either parses whole JSON text with org.json or walks an
 * android.util.JsonReader token stream. Both reading paths give missing fields the constructor's
 * defaults and fall back to a caller-supplied job_sn. Attachments are parsed by their own item
 * classes and are tied back to the note through its trace_sn and job_sn, so the order of field
 * reads matters. getItemToSend narrows a note to the fields ItemJobReportNote carries, and
 * resetItemTraceNoteListJobSN rewrites job_sn across a list in place.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPunchPiLoc;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are plain mutable holders with no synchronization, and every conversion method is
 * static and takes the note or list as an argument. Java serialization of a note also writes its
 * attachment lists and punch-location object, so those referenced objects must themselves be
 * serializable when present.
 */
public class ItemTraceNote implements Serializable {

    /**
     * Fixed stream version; changing it makes previously serialized notes fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Log tag passed to TraceUtility when convStringToItem hits a JSON error.
     */
    private static final String TAG = "ItemTraceNote";

    public enum NoteType {
        JobReport,
        JobMsg,
        JobMaster,
        JobForm,
        JobPI
    }

    private String strTrace_sn;
    private String strJob_sn;
    private String strCreate_dttm;
    private String strCreate_user;
    private String strNote_type_code;
    private String strNote_type_desc;
    private String strNote_content;
    private String strJob_status;
    private String strPunch_location;
    private String strPunch_dttm;
    private String strPunch_lng;
    private String strPunch_lat;
    /**
     * Starts null and is set only through setAttachment, which the parsers call, so readers of
     * this list must handle null.
     */
    private List<ItemTraceNoteAtt> lstAttachment;
    /**
     * After readItemTraceNoteItem this holds the JSON text of a string array, for example
     * ["a","b"]; the org.json readers store whatever text the job_modify key held.
     */
    private String strJob_modify;
    /**
     * Defaults to "Y" rather than an empty string, both in the constructor and in every reader
     * when the key is absent.
     */
    private String strApp_is_send;
    private String strJob_proc_status_sn;
    private String strJob_proc_status_desc;
    private String strJob_status_code;
    private String strPunch_distance;
    /**
     * Second attachment list, of ItemAppFile entries that carry their own file job sn and file
     * trace sn; it also starts null.
     */
    private List<ItemAppFile> lstAttachment2;
    /**
     * Nested punch-location object, null until set by a reader or setPunch_pi_loc.
     */
    private ItemJobPunchPiLoc itemPunch_pi_loc ;
    private String device_info;

    public String getPunch_timezone() {
        return punch_timezone;
    }

    public void setPunch_timezone(String punch_timezone) {
        this.punch_timezone = punch_timezone;
    }

    /**
     * Declared after its accessors but initialized to an empty string in the constructor like the
     * other text fields.
     */
    private String punch_timezone;

    /**
     * Every String field starts empty except app_is_send, which starts as "Y"; the two attachment
     * lists and the punch-location object stay null.
     */
    public ItemTraceNote() {
        strTrace_sn = "";
        strJob_sn = "";
        strCreate_dttm = "";
        strCreate_user = "";
        strNote_type_code = "";
        strNote_type_desc = "";
        strNote_content = "";
        strJob_status = "";
        strPunch_location = "";
        strPunch_dttm = "";
        strPunch_lng = "";
        strPunch_lat = "";
        strJob_modify = "";
        strApp_is_send = "Y";

        strJob_proc_status_sn = "";
        strJob_proc_status_desc = "";
        strJob_status_code = "";
        strPunch_distance = "";
        device_info ="";
        punch_timezone="";
    }

    /**
     * Each constant's name() is the literal JSON key used by the writers and readers here, so
     * renaming a constant changes the wire format and stops previously stored JSON from being
     * read.
     */
    public enum JsonKey {
        trace_sn,
        job_sn,
        create_dttm,
        create_user,
        note_type_code,
        note_type_desc,
        note_content,
        job_status,
        punch_location,
        punch_dttm,
        /**
         * Spelled punch_long although it maps to the strPunch_lng field through getPunch_lng and
         * setPunch_lng.
         */
        punch_long,
        punch_lat,
        attachment,
        job_modify,
        attachment2,
        app_note_sn,
        app_is_send,
        job_proc_status_sn,
        job_proc_status_desc,
        job_status_code,
        punch_distance,
        punch_pi_loc,
        punch_timezone,
        device_info
    }

    /**
     * Builds one JSONObject from the note's getters and returns its text; a null note yields "{}".
     * A JSONException is caught and dropped, so the result then holds only the keys put before the
     * failure, and the caller gets no error signal.
     */
    public static String convItemToString(ItemTraceNote it) {
        JSONObject jo = new JSONObject();
        try {
            if (it != null) {
                jo.put(JsonKey.trace_sn.name(), it.getTrace_sn());
                jo.put(JsonKey.job_sn.name(), it.getJob_sn());
                jo.put(JsonKey.create_dttm.name(), it.getCreate_dttm());
                jo.put(JsonKey.create_user.name(), it.getCreate_user());
                jo.put(JsonKey.note_type_code.name(), it.getNote_type_code());
                jo.put(JsonKey.note_type_desc.name(), it.getNote_type_desc());
                jo.put(JsonKey.note_content.name(), it.getNote_content());
                jo.put(JsonKey.job_status.name(), it.getJob_status());
                jo.put(JsonKey.punch_location.name(), it.getPunch_location());
                jo.put(JsonKey.punch_dttm.name(), it.getPunch_dttm());
                jo.put(JsonKey.punch_long.name(), it.getPunch_lng());
                jo.put(JsonKey.punch_lat.name(), it.getPunch_lat());
                // Attachment lists go in as nested JSON arrays; the org.json readers fetch them
                // back with getString, which coerces a non-string value to its JSON text before
                // the list parsers see it.
                jo.put(JsonKey.attachment.name(), ItemTraceNoteAtt.convListToJSONArray(it.getAttachment()));
                jo.put(JsonKey.job_modify.name(), it.getJob_modify());
                jo.put(JsonKey.app_is_send.name(), it.getApp_is_send());
                jo.put(JsonKey.job_proc_status_sn.name(), it.getJob_proc_status_sn());
                jo.put(JsonKey.job_proc_status_desc.name(), it.getJob_proc_status_desc());
                jo.put(JsonKey.job_status_code.name(), it.getJob_status_code());
                jo.put(JsonKey.punch_distance.name(), it.getPunch_distance());

                jo.put(JsonKey.attachment2.name(), ItemAppFile.convListToJSONArray(it.getAttachment2()));
                // Stored as a string value rather than a nested object, so every reader has to
                // parse it again from text.
                jo.put(JsonKey.punch_pi_loc.name(), ItemJobPunchPiLoc.convItemToString(it.getPunch_pi_loc()));
                jo.put(JsonKey.device_info.name(), it.getDevice_info());
                jo.put(JsonKey.punch_timezone.name(), it.getPunch_timezone());
            }
        } catch (JSONException jex) {
        }
        return jo.toString();
    }

    /**
     * Serializes a list with the same keys and value shapes as convItemToString, one JSONObject
     * per element in list order, and a null list gives an empty array. Because the try wraps the
     * whole loop, a JSONException stops it and the array keeps only the notes finished before that
     * element. Elements must be non-null, since each key calls a getter on the element.
     */
    public static JSONArray convListToJSONArray(List<ItemTraceNote> its) {
        JSONArray ja = new JSONArray();
        try {
            if (its != null) {
                for (int ii = 0; ii < its.size(); ii++) {
                    JSONObject jo = new JSONObject();

                    jo.put(JsonKey.trace_sn.name(), its.get(ii).getTrace_sn());
                    jo.put(JsonKey.job_sn.name(), its.get(ii).getJob_sn());
                    jo.put(JsonKey.create_dttm.name(), its.get(ii).getCreate_dttm());
                    jo.put(JsonKey.create_user.name(), its.get(ii).getCreate_user());
                    jo.put(JsonKey.note_type_code.name(), its.get(ii).getNote_type_code());
                    jo.put(JsonKey.note_type_desc.name(), its.get(ii).getNote_type_desc());
                    jo.put(JsonKey.note_content.name(), its.get(ii).getNote_content());

                    jo.put(JsonKey.job_status.name(), its.get(ii).getJob_status());
                    jo.put(JsonKey.punch_location.name(), its.get(ii).getPunch_location());
                    jo.put(JsonKey.punch_dttm.name(), its.get(ii).getPunch_dttm());
                    jo.put(JsonKey.punch_long.name(), its.get(ii).getPunch_lng());
                    jo.put(JsonKey.punch_lat.name(), its.get(ii).getPunch_lat());
                    jo.put(JsonKey.attachment.name(), ItemTraceNoteAtt.convListToJSONArray(its.get(ii).getAttachment()));
                    jo.put(JsonKey.job_modify.name(), its.get(ii).getJob_modify());
                    jo.put(JsonKey.app_is_send.name(), its.get(ii).getApp_is_send());

                    jo.put(JsonKey.job_proc_status_sn.name(), its.get(ii).getJob_proc_status_sn());
                    jo.put(JsonKey.job_proc_status_desc.name(), its.get(ii).getJob_proc_status_desc());
                    jo.put(JsonKey.job_status_code.name(), its.get(ii).getJob_status_code());

                    jo.put(JsonKey.punch_distance.name(), its.get(ii).getPunch_distance());

                    jo.put(JsonKey.attachment2.name(), ItemAppFile.convListToJSONArray(its.get(ii).getAttachment2()));
                    jo.put(JsonKey.punch_pi_loc.name(), ItemJobPunchPiLoc.convItemToString(its.get(ii).getPunch_pi_loc()));
                    jo.put(JsonKey.device_info.name(), its.get(ii).getDevice_info());
                    jo.put(JsonKey.punch_timezone.name(), its.get(ii).getPunch_timezone());

                    // Appended only after every key is put, so no half-written note enters the
                    // array.
                    ja.put(jo);
                }
            }
        } catch (JSONException e) {
        }
        return ja;
    }

    /**
     * Text form of convListToJSONArray; a null list yields "[]".
     */
    public static String convListToString(List<ItemTraceNote> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Parses one note from JSON text. Null or empty input returns null, and so does text that is
     * not a JSON object, which is also logged. Each field takes the value when the key is present
     * and not JSON null, and otherwise the constructor's default, except job_sn, which falls back
     * to the strJob_sn argument. For example {"trace_sn":"12"} with strJob_sn "J1" gives trace_sn
     * "12", job_sn "J1", app_is_send "Y" and the other text fields empty.
     */
    public static ItemTraceNote convStringToItem(String json, String strJob_sn) {
        ItemTraceNote item = null;
        if (json == null || json.equalsIgnoreCase("")) {
        } else {
            try {
                JSONObject jo = new JSONObject(json);
                // Created only after the text parses, so if a later read throws, the partly filled
                // note is still returned.
                item = new ItemTraceNote();
                item.setTrace_sn(jo.has(JsonKey.trace_sn.name()) && !jo.isNull(JsonKey.trace_sn.name()) ? jo.getString(JsonKey.trace_sn.name()) : "");
                // Falls back to the caller's strJob_sn, not to an empty string, when the JSON
                // carries no usable job_sn.
                item.setJob_sn(jo.has(JsonKey.job_sn.name()) && !jo.isNull(JsonKey.job_sn.name()) ? jo.getString(JsonKey.job_sn.name()) : strJob_sn);
                item.setCreate_dttm(jo.has(JsonKey.create_dttm.name()) && !jo.isNull(JsonKey.create_dttm.name()) ? jo.getString(JsonKey.create_dttm.name()) : "");
                item.setCreate_user(jo.has(JsonKey.create_user.name()) && !jo.isNull(JsonKey.create_user.name()) ? jo.getString(JsonKey.create_user.name()) : "");
                item.setNote_type_code(jo.has(JsonKey.note_type_code.name()) && !jo.isNull(JsonKey.note_type_code.name()) ? jo.getString(JsonKey.note_type_code.name()) : "");
                item.setNote_type_desc(jo.has(JsonKey.note_type_desc.name()) && !jo.isNull(JsonKey.note_type_desc.name()) ? jo.getString(JsonKey.note_type_desc.name()) : "");
                item.setNote_content(jo.has(JsonKey.note_content.name()) && !jo.isNull(JsonKey.note_content.name()) ? jo.getString(JsonKey.note_content.name()) : "");
                item.setJob_status(jo.has(JsonKey.job_status.name()) && !jo.isNull(JsonKey.job_status.name()) ? jo.getString(JsonKey.job_status.name()) : "");
                item.setPunch_location(jo.has(JsonKey.punch_location.name()) && !jo.isNull(JsonKey.punch_location.name()) ? jo.getString(JsonKey.punch_location.name()) : "");
                item.setPunch_dttm(jo.has(JsonKey.punch_dttm.name()) && !jo.isNull(JsonKey.punch_dttm.name()) ? jo.getString(JsonKey.punch_dttm.name()) : "");
                item.setPunch_lng(jo.has(JsonKey.punch_long.name()) && !jo.isNull(JsonKey.punch_long.name()) ? jo.getString(JsonKey.punch_long.name()) : "");
                item.setPunch_lat(jo.has(JsonKey.punch_lat.name()) && !jo.isNull(JsonKey.punch_lat.name()) ? jo.getString(JsonKey.punch_lat.name()) : "");
                item.setJob_modify(jo.has(JsonKey.job_modify.name()) && !jo.isNull(JsonKey.job_modify.name()) ? jo.getString(JsonKey.job_modify.name()) : "");
                // Must run after setTrace_sn, because the attachment parser receives the note's
                // trace_sn; an absent attachment key passes an empty string to that parser.
                item.setAttachment(ItemTraceNoteAtt.convStringToList(jo.has(JsonKey.attachment.name()) && !jo.isNull(JsonKey.attachment.name()) ? jo.getString(JsonKey.attachment.name()) : "", item.getTrace_sn()));
                // The "Y" default matches the constructor, so a missing key and a fresh note
                // agree.
                item.setApp_is_send(jo.has(JsonKey.app_is_send.name()) && !jo.isNull(JsonKey.app_is_send.name()) ? jo.getString(JsonKey.app_is_send.name()) : "Y");
                item.setJob_proc_status_sn(jo.has(JsonKey.job_proc_status_sn.name()) && !jo.isNull(JsonKey.job_proc_status_sn.name()) ? jo.getString(JsonKey.job_proc_status_sn.name()) : "");

                item.setJob_proc_status_desc(jo.has(JsonKey.job_proc_status_desc.name()) && !jo.isNull(JsonKey.job_proc_status_desc.name()) ? jo.getString(JsonKey.job_proc_status_desc.name()) : "");
                item.setJob_status_code(jo.has(JsonKey.job_status_code.name()) && !jo.isNull(JsonKey.job_status_code.name()) ? jo.getString(JsonKey.job_status_code.name()) : "");

                item.setPunch_distance(jo.has(JsonKey.punch_distance.name()) && !jo.isNull(JsonKey.punch_distance.name()) ? jo.getString(JsonKey.punch_distance.name()) : "");
                // Must run after setJob_sn and setTrace_sn, whose values it passes to
                // ItemAppFile.convStringToList; the job_sn passed may already be the strJob_sn
                // fallback.
                item.setAttachment2(ItemAppFile.convStringToList(jo.has(JsonKey.attachment2.name()) && !jo.isNull(JsonKey.attachment2.name()) ? jo.getString(JsonKey.attachment2.name()) : "", item.getJob_sn(), item.getTrace_sn(), "", ""));
                // Read back as text because the writers store it as a string; an absent key passes
                // an empty string to ItemJobPunchPiLoc.convStringToItem.
                item.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(jo.has(JsonKey.punch_pi_loc.name()) && !jo.isNull(JsonKey.punch_pi_loc.name()) ? jo.getString(JsonKey.punch_pi_loc.name()) : ""));
                item.setDevice_info(jo.has(JsonKey.device_info.name()) && !jo.isNull(JsonKey.device_info.name()) ? jo.getString(JsonKey.device_info.name()) : "");
                item.setPunch_timezone(jo.has(JsonKey.punch_timezone.name()) && !jo.isNull(JsonKey.punch_timezone.name()) ? jo.getString(JsonKey.punch_timezone.name()) : "");
            } catch (JSONException e) {
                // Logged at verbose level only; the method still returns whatever item holds,
                // which is null if the text never parsed.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Array counterpart of convStringToItem with the same per-field defaults and job_sn fallback.
     * It never returns null: null, empty or unparsable text gives an empty list. A JSONException
     * partway through, such as from a non-object element, ends the loop, so the list holds only
     * the notes before it. Nothing is logged here.
     */
    public static List<ItemTraceNote> convStringToList(String json, String strJob_sn) {
        List<ItemTraceNote> lst = new ArrayList<>();
        JSONArray gjr;
        try {
            if (json == null || json.equalsIgnoreCase("")) {
            } else {
                gjr = new JSONArray(json);
                for (int ii = 0; ii < gjr.length(); ii++) {
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which ends the whole loop.
                    JSONObject jo = gjr.getJSONObject(ii);
                    ItemTraceNote item = new ItemTraceNote();

                    item.setTrace_sn(jo.has(JsonKey.trace_sn.name()) && !jo.isNull(JsonKey.trace_sn.name()) ? jo.getString(JsonKey.trace_sn.name()) : "");
                    item.setJob_sn(jo.has(JsonKey.job_sn.name()) && !jo.isNull(JsonKey.job_sn.name()) ? jo.getString(JsonKey.job_sn.name()) : strJob_sn);
                    item.setCreate_dttm(jo.has(JsonKey.create_dttm.name()) && !jo.isNull(JsonKey.create_dttm.name()) ? jo.getString(JsonKey.create_dttm.name()) : "");
                    item.setCreate_user(jo.has(JsonKey.create_user.name()) && !jo.isNull(JsonKey.create_user.name()) ? jo.getString(JsonKey.create_user.name()) : "");
                    item.setNote_type_code(jo.has(JsonKey.note_type_code.name()) && !jo.isNull(JsonKey.note_type_code.name()) ? jo.getString(JsonKey.note_type_code.name()) : "");
                    item.setNote_type_desc(jo.has(JsonKey.note_type_desc.name()) && !jo.isNull(JsonKey.note_type_desc.name()) ? jo.getString(JsonKey.note_type_desc.name()) : "");
                    item.setNote_content(jo.has(JsonKey.note_content.name()) && !jo.isNull(JsonKey.note_content.name()) ? jo.getString(JsonKey.note_content.name()) : "");
                    item.setJob_status(jo.has(JsonKey.job_status.name()) && !jo.isNull(JsonKey.job_status.name()) ? jo.getString(JsonKey.job_status.name()) : "");
                    item.setPunch_location(jo.has(JsonKey.punch_location.name()) && !jo.isNull(JsonKey.punch_location.name()) ? jo.getString(JsonKey.punch_location.name()) : "");
                    item.setPunch_dttm(jo.has(JsonKey.punch_dttm.name()) && !jo.isNull(JsonKey.punch_dttm.name()) ? jo.getString(JsonKey.punch_dttm.name()) : "");
                    item.setPunch_lng(jo.has(JsonKey.punch_long.name()) && !jo.isNull(JsonKey.punch_long.name()) ? jo.getString(JsonKey.punch_long.name()) : "");
                    item.setPunch_lat(jo.has(JsonKey.punch_lat.name()) && !jo.isNull(JsonKey.punch_lat.name()) ? jo.getString(JsonKey.punch_lat.name()) : "");
                    item.setJob_modify(jo.has(JsonKey.job_modify.name()) && !jo.isNull(JsonKey.job_modify.name()) ? jo.getString(JsonKey.job_modify.name()) : "");

                    item.setAttachment(ItemTraceNoteAtt.convStringToList(jo.has(JsonKey.attachment.name()) && !jo.isNull(JsonKey.attachment.name()) ? jo.getString(JsonKey.attachment.name()) : "", item.getTrace_sn()));
                    item.setApp_is_send(jo.has(JsonKey.app_is_send.name()) && !jo.isNull(JsonKey.app_is_send.name()) ? jo.getString(JsonKey.app_is_send.name()) : "Y");

                    item.setJob_proc_status_sn(jo.has(JsonKey.job_proc_status_sn.name()) && !jo.isNull(JsonKey.job_proc_status_sn.name()) ? jo.getString(JsonKey.job_proc_status_sn.name()) : "");
                    item.setJob_proc_status_desc(jo.has(JsonKey.job_proc_status_desc.name()) && !jo.isNull(JsonKey.job_proc_status_desc.name()) ? jo.getString(JsonKey.job_proc_status_desc.name()) : "");
                    item.setJob_status_code(jo.has(JsonKey.job_status_code.name()) && !jo.isNull(JsonKey.job_status_code.name()) ? jo.getString(JsonKey.job_status_code.name()) : "");
                    item.setPunch_distance(jo.has(JsonKey.punch_distance.name()) && !jo.isNull(JsonKey.punch_distance.name()) ? jo.getString(JsonKey.punch_distance.name()) : "");

                    item.setAttachment2(ItemAppFile.convStringToList(jo.has(JsonKey.attachment2.name()) && !jo.isNull(JsonKey.attachment2.name()) ? jo.getString(JsonKey.attachment2.name()) : "", item.getJob_sn(), item.getTrace_sn(), "", ""));
                    item.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(jo.has(JsonKey.punch_pi_loc.name()) && !jo.isNull(JsonKey.punch_pi_loc.name()) ? jo.getString(JsonKey.punch_pi_loc.name()) : ""));
                    item.setDevice_info(jo.has(JsonKey.device_info.name()) && !jo.isNull(JsonKey.device_info.name()) ? jo.getString(JsonKey.device_info.name()) : "");
                    item.setPunch_timezone(jo.has(JsonKey.punch_timezone.name()) && !jo.isNull(JsonKey.punch_timezone.name()) ? jo.getString(JsonKey.punch_timezone.name()) : "");
                    // Added only once fully populated, so a failing element contributes nothing to
                    // the list.
                    lst.add(item);
                }
            }
        } catch (JSONException e) {
        }
        return lst;
    }

    /**
     * Copies only the fields ItemJobReportNote carries, and note_content becomes its content.
     * job_sn, create_dttm, create_user, both note type fields, job_modify, app_is_send,
     * job_proc_status_desc, job_status_code and punch_distance are not carried over. Returns null
     * for a null note.
     */
    public static ItemJobReportNote getItemToSend(ItemTraceNote itemTraceNote) {
        if (itemTraceNote != null) {
            ItemJobReportNote itemJobReportNote = new ItemJobReportNote();
            itemJobReportNote.setTrace_sn(itemTraceNote.getTrace_sn());
            itemJobReportNote.setJob_status(itemTraceNote.getJob_status());
            itemJobReportNote.setJob_proc_status_sn(itemTraceNote.getJob_proc_status_sn());
            itemJobReportNote.setPunch_dttm(itemTraceNote.getPunch_dttm());
            itemJobReportNote.setPunch_location(itemTraceNote.getPunch_location());
            itemJobReportNote.setPunch_lng(itemTraceNote.getPunch_lng());
            itemJobReportNote.setPunch_lat(itemTraceNote.getPunch_lat());
            itemJobReportNote.setContent(itemTraceNote.getNote_content());
            itemJobReportNote.setAttachment(itemTraceNote.getAttachment());
            itemJobReportNote.setAttachment2(itemTraceNote.getAttachment2());
            itemJobReportNote.setPunch_pi_loc(itemTraceNote.getPunch_pi_loc());
            itemJobReportNote.setDevice_info(itemTraceNote.getDevice_info());
            itemJobReportNote.setPunch_timezone(itemTraceNote.getPunch_timezone());
            return itemJobReportNote;
        } else {
            return null;
        }
    }

    /**
     * Substitutes strDefVal only for a null string; an empty string is kept as it is.
     */
    private static String getStringData(String strData, String strDefVal) {
        if (strData == null)
            return strDefVal;
        else
            return strData;
    }

    /**
     * Consumes one JSON array of string values from a reader positioned at its opening bracket and
     * leaves the reader after its closing bracket. With isErrorToNull true, an empty array yields
     * null instead of an empty JSONArray. Android's JsonReader.nextString also accepts numbers and
     * returns their text, but a nested array or object makes it throw IllegalStateException.
     */
    private static JSONArray getStringJSONArray(JsonReader reader, boolean isErrorToNull) throws IOException {
        JSONArray ja = new JSONArray();
        reader.beginArray();
        while (reader.hasNext()) {
            ja.put(reader.nextString());
        }
        reader.endArray();

        if (isErrorToNull) {
            if (ja.length() <= 0)
                return null;
        }
        return ja;
    }

    /**
     * Streams one note object from a reader positioned at its opening brace; on return the reader
     * is past its closing brace. An object with no members, {}, returns null. Keys without a
     * branch below, including unknown ones, are skipped with skipValue. Each handled key expects a
     * specific value shape, so an array or object where a string is expected makes the reader
     * throw.
     */
    public static ItemTraceNote readItemTraceNoteItem(JsonReader reader, String strJob_sn) throws IOException {
        ItemTraceNote item = null;
        List<ItemTraceNoteAtt> lstTraceNote = null;
        List<ItemAppFile> lstAppFile = null;

        reader.beginObject();
        // The note is created only when the object has at least one member, which is what makes {}
        // return null; every branch below dereferences item and runs only in that case.
        if (reader.hasNext()) {
            item = new ItemTraceNote();
            // Pre-set so the note carries the caller's job_sn even when the JSON omits the key; a
            // job_sn key later in the object replaces it.
            item.setJob_sn(strJob_sn);
        }
        while (reader.hasNext()) {
            String name = reader.nextName();

            // Keys may arrive in any order. Simple fields are stored at once, while attachment and
            // attachment2 go into local lists whose trace_sn may still be empty at this point.
            // job_modify must be an array of strings and is stored as its JSON text, so ["x"]
            // becomes the string ["x"]. attachment2 entries receive strJob_sn, not a job_sn read
            // from this object.
            if (name.equals(JsonKey.trace_sn.name()))
                item.setTrace_sn(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.job_sn.name()))
                item.setJob_sn(getStringData(reader.nextString(), strJob_sn));
            else if (name.equals(JsonKey.create_dttm.name()))
                item.setCreate_dttm(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.create_user.name()))
                item.setCreate_user(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.note_type_code.name()))
                item.setNote_type_code(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.note_type_desc.name()))
                item.setNote_type_desc(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.note_content.name()))
                item.setNote_content(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.job_status.name()))
                item.setJob_status(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.punch_location.name()))
                item.setPunch_location(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.punch_dttm.name()))
                item.setPunch_dttm(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.punch_long.name()))
                item.setPunch_lng(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.punch_lat.name()))
                item.setPunch_lat(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.job_modify.name()))
                item.setJob_modify(getStringJSONArray(reader, false).toString());
            else if (name.equals(JsonKey.attachment.name()))
                lstTraceNote = ItemTraceNoteAtt.convStringToList(reader, item.getTrace_sn());
            else if (name.equals(JsonKey.app_is_send.name()))
                item.setApp_is_send(getStringData(reader.nextString(), "Y"));
            else if (name.equals(JsonKey.job_proc_status_sn.name()))
                item.setJob_proc_status_sn(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.job_proc_status_desc.name()))
                item.setJob_proc_status_desc(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.job_status_code.name()))
                item.setJob_status_code(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.punch_distance.name()))
                item.setPunch_distance(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.attachment2.name()))
                lstAppFile = ItemAppFile.convStringToList(reader, strJob_sn, item.getTrace_sn(), "", "");
            else if (name.equals(JsonKey.punch_pi_loc.name()))
                item.setPunch_pi_loc(ItemJobPunchPiLoc.readItemJobPunchPiLoc(reader));
            else if (name.equals(JsonKey.device_info.name()))
                item.setDevice_info(getStringData(reader.nextString(), ""));
            else if (name.equals(JsonKey.punch_timezone.name()))
                item.setPunch_timezone(getStringData(reader.nextString(), ""));
            else
                reader.skipValue();
        }

        // attachments may be read before trace_sn, so stamp them afterwards
        if (lstTraceNote != null) {
            for (ItemTraceNoteAtt att : lstTraceNote) {
                att.setTrace_sn(item.getTrace_sn());
            }
            // The note's list stays null unless an attachment key produced a list.
            item.setAttachment(lstTraceNote);
        }

        // Only the file trace sn is restamped; each file's job sn stays the strJob_sn given at
        // parse time, even when the object carried a different job_sn.
        if (lstAppFile != null) {
            for (ItemAppFile appFile : lstAppFile) {
                appFile.setFile_trace_sn(item.getTrace_sn());
            }
            item.setAttachment2(lstAppFile);
        }

        // Consumed only after all members are read, leaving the reader positioned for the next
        // array element or sibling key.
        reader.endObject();

        return item;
    }

    /**
     * Streams a JSON array of notes from a reader positioned at its opening bracket. Each element
     * goes through readItemTraceNoteItem with the same strJob_sn, so an empty-object element adds
     * a null entry. For example, [{}, {"trace_sn":"5"}] yields [null, a note with trace_sn "5"].
     * IOException and reader state errors propagate to the caller, unlike the org.json list
     * parser, which drops them.
     */
    public static List<ItemTraceNote> convStringToList(JsonReader reader, String strJob_sn) throws IOException {
        List<ItemTraceNote> lst = new ArrayList<ItemTraceNote>();

        reader.beginArray();
        while (reader.hasNext()) {
            lst.add(readItemTraceNoteItem(reader, strJob_sn));
        }
        reader.endArray();

        return lst;
    }

    /**
     * Sets job_sn on every note and the file job sn on every attachment2 entry to strJob_sn. It
     * changes the list in place and returns the same list, or null for a null list. Entries of the
     * first attachment list are left unchanged, and the list must not contain null notes.
     */
    public static List<ItemTraceNote> resetItemTraceNoteListJobSN(List<ItemTraceNote> list, String strJob_sn) {
        if (list != null) {
            for (ItemTraceNote tn : list) {
                tn.setJob_sn(strJob_sn);
                if (tn.getAttachment2() != null) {
                    for (ItemAppFile appFile : tn.getAttachment2()) {
                        appFile.setFile_job_sn(strJob_sn);
                    }
                }
            }
            return list;
        }
        return null;
    }

    public String getApp_is_send() {
        return strApp_is_send;
    }

    public List<ItemTraceNoteAtt> getAttachment() {
        return lstAttachment;
    }

    public List<ItemAppFile> getAttachment2() {
        return lstAttachment2;
    }

    public String getCreate_dttm() {
        return strCreate_dttm;
    }

    public String getCreate_user() {
        return strCreate_user;
    }

    public String getJob_modify() {
        return strJob_modify;
    }

    public String getJob_proc_status_desc() {
        return strJob_proc_status_desc;
    }

    public String getJob_proc_status_sn() {
        return strJob_proc_status_sn;
    }

    public String getJob_sn() {
        return strJob_sn;
    }

    public String getJob_status() {
        return strJob_status;
    }

    public String getJob_status_code() {
        return strJob_status_code;
    }

    public String getNote_content() {
        return strNote_content;
    }

    public String getNote_type_code() {
        return strNote_type_code;
    }

    public String getNote_type_desc() {
        return strNote_type_desc;
    }

    public String getPunch_distance() {
        return strPunch_distance;
    }

    public String getPunch_dttm() {
        return strPunch_dttm;
    }

    public String getPunch_lat() {
        return strPunch_lat;
    }

    public String getPunch_lng() {
        return strPunch_lng;
    }

    public String getPunch_location() {
        return strPunch_location;
    }

    public ItemJobPunchPiLoc getPunch_pi_loc() {
        return itemPunch_pi_loc;
    }

    /**
     * String form of the punch-location object, the same text the JSON writers store under
     * punch_pi_loc.
     */
    public String getPunch_pi_loc_Str(){
        return ItemJobPunchPiLoc.convItemToString(itemPunch_pi_loc);
    }

    public String getTrace_sn() {
        return strTrace_sn;
    }

    public void setApp_is_send(String strApp_is_send) {
        this.strApp_is_send = strApp_is_send;
    }

    public void setAttachment(List<ItemTraceNoteAtt> lstAttachment) {
        this.lstAttachment = lstAttachment;
    }

    public void setAttachment2(List<ItemAppFile> lstAttachment2) {
        this.lstAttachment2 = lstAttachment2;
    }

    public void setCreate_dttm(String strCreate_dttm) {
        this.strCreate_dttm = strCreate_dttm;
    }

    public void setCreate_user(String strCreate_user) {
        this.strCreate_user = strCreate_user;
    }

    public void setJob_modify(String strJob_modify) {
        this.strJob_modify = strJob_modify;
    }

    public void setJob_proc_status_desc(String strJob_proc_status_desc) {
        this.strJob_proc_status_desc = strJob_proc_status_desc;
    }

    public void setJob_proc_status_sn(String strJob_proc_status_sn) {
        this.strJob_proc_status_sn = strJob_proc_status_sn;
    }

    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }

    public void setJob_status(String strJob_status) {
        this.strJob_status = strJob_status;
    }

    public void setJob_status_code(String strJob_status_code) {
        this.strJob_status_code = strJob_status_code;
    }

    public void setNote_content(String strNote_content) {
        this.strNote_content = strNote_content;
    }

    public void setNote_type_code(String strNote_type_code) {
        this.strNote_type_code = strNote_type_code;
    }

    public void setNote_type_desc(String strNote_type_desc) {
        this.strNote_type_desc = strNote_type_desc;
    }

    public void setPunch_distance(String strPunch_distance) {
        this.strPunch_distance = strPunch_distance;
    }

    public void setPunch_dttm(String strPunch_dttm) {
        this.strPunch_dttm = strPunch_dttm;
    }

    public void setPunch_lat(String strPunch_lat) {
        this.strPunch_lat = strPunch_lat;
    }

    public void setPunch_lng(String strPunch_lng) {
        this.strPunch_lng = strPunch_lng;
    }

    public void setPunch_location(String strPunch_location) {
        this.strPunch_location = strPunch_location;
    }

    public void setPunch_pi_loc(ItemJobPunchPiLoc itemPunch_pi_loc) {
        this.itemPunch_pi_loc = itemPunch_pi_loc;
    }

    public void setTrace_sn(String strTrace_sn) {
        this.strTrace_sn = strTrace_sn;
    }

    /**
     * Defaults to an empty string; every converter here writes or reads it under the device_info
     * key, and getItemToSend passes it on.
     */
    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }
}
