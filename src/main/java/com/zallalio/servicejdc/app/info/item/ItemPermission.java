/*
 * Models permission flags as key/value pairs and converts them between JSON text, lists and maps
 * keyed by key ID. PermissionKey is the fixed catalogue of recognised keys, each with a JSON key
 * ID, a declared FieldType and an integer index. Parsing walks this catalogue, so keys in the JSON
 * that it does not list are dropped. Values are held as strings whatever the declared type.
 * Writing uses each item's key ID as the JSON name, so convMapToString output fed to
 * convStringToMap rebuilds the entries for recognised keys.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPermission implements Serializable {
    private static final long serialVersionUID = 1L;
    private final static String TAG = "ItemPermission";

    /**
     * Picks which JSON getter the parsers use for a key; the value read is turned into a string
     * either way.
     */
    public enum FieldType {

        tString,
        tInteger,
        tBoolean

    }

    /**
     * Each constant's key ID equals its own name, and every constant is declared tString. The
     * indices are not contiguous: 43 to 46 and 61 to 62 are unused, and none sits at 999. The
     * index therefore cannot serve as an array position or stand in for ordinal().
     */
    public enum PermissionKey {

        job_qry_others                                  ("job_qry_others"                                   , FieldType.tString, 0 ),
        job_report_allow_from_album                     ("job_report_allow_from_album"                      , FieldType.tString, 1 ),
        bpm_active                                      ("bpm_active"                                       , FieldType.tString, 2 ),
        can_qry_others_attend_schedule                  ("can_qry_others_attend_schedule"                   , FieldType.tString, 3 ),
        can_qry_others_attend_work                      ("can_qry_others_attend_work"                       , FieldType.tString, 4 ),
        attendance_active                               ("attendance_active"                                , FieldType.tString, 5 ),
        external_dataquery                              ("external_dataquery"                               , FieldType.tString, 6 ),
        attendance_allow_from_album                     ("attendance_allow_from_album"                      , FieldType.tString, 7 ),
        is_manager                                      ("is_manager"                                       , FieldType.tString, 8 ),
        job_report_allow_upload_files                   ("job_report_allow_upload_files"                    , FieldType.tString, 9 ),
        job_report_proc_status_requied                  ("job_report_proc_status_requied"                   , FieldType.tString, 10),
        attendance_chk_timezone                         ("attendance_chk_timezone"                          , FieldType.tString, 11),
        cust_auth_all                                   ("cust_auth_all"                                    , FieldType.tString, 12),
        equ_active                                      ("equ_active"                                       , FieldType.tString, 13),
        export_db                                       ("export_db"                                        , FieldType.tString, 14),
        job_report_chk_punch_time                       ("job_report_chk_punch_time"                        , FieldType.tString, 15),
        upw_expiry_days                                 ("upw_expiry_days"                                  , FieldType.tString, 16),
        attendance_loc_fail_cannot_checkin              ("attendance_loc_fail_cannot_checkin"               , FieldType.tString, 17),
        attendance_loc_fail_cannot_checkout             ("attendance_loc_fail_cannot_checkout"              , FieldType.tString, 18),
        attendance_hidden_checkout                      ("attendance_hidden_checkout"                       , FieldType.tString, 19),
        attendance_desc_required_when_abnormal          ("attendance_desc_required_when_abnormal"           , FieldType.tString, 20),
        atd_schedule_can_qry_others                     ("atd_schedule_can_qry_others"                      , FieldType.tString, 21),
        atd_work_can_qry_others                         ("atd_work_can_qry_others"                          , FieldType.tString, 22),
        atd_ot_can_qry_others                           ("atd_ot_can_qry_others"                            , FieldType.tString, 23),
        atd_lv_can_qry_others                           ("atd_lv_can_qry_others"                            , FieldType.tString, 24),
        job_report_proc_need_photo                      ("job_report_proc_need_photo"                       , FieldType.tString, 25),
        job_report_close_need_photo                     ("job_report_close_need_photo"                      , FieldType.tString, 26),
        job_user_transfer                               ("job_user_transfer"                                , FieldType.tString, 27),
        job_modify_dttm                                 ("job_modify_dttm"                                  , FieldType.tString, 28),
        job_modify_content                              ("job_modify_content"                               , FieldType.tString, 29),
        job_modify_tag                                  ("job_modify_tag"                                   , FieldType.tString, 30),
        job_user_add                                    ("job_user_add"                                     , FieldType.tString, 31),
        job_user_del                                    ("job_user_del"                                     , FieldType.tString, 32),
        job_cancel                                      ("job_cancel"                                       , FieldType.tString, 33),
        job_back                                        ("job_back"                                         , FieldType.tString, 34),
        job_copy                                        ("job_copy"                                         , FieldType.tString, 35),
        job_renew                                       ("job_renew"                                        , FieldType.tString, 36),
        job_modify_proc_status                          ("job_modify_proc_status"                           , FieldType.tString, 37),
        equ_job_add_self                                ("equ_job_add_self"                                 , FieldType.tString, 38),
        job_punch_check_distance                        ("job_punch_check_distance"                         , FieldType.tString, 39),
        job_report_chk_punch                            ("job_report_chk_punch"                             , FieldType.tString, 40),
        job_report_allow_upload_video                   ("job_report_allow_upload_video"                    , FieldType.tString, 41),
        job_report_chk_content                          ("job_report_chk_content"                           , FieldType.tString, 42),
        job_add                                         ("job_add"                                          , FieldType.tString, 47),
        job_ask                                         ("job_ask"                                          , FieldType.tString, 48),
        job_show_priority                               ("job_show_priority"                                , FieldType.tString, 49),
        atd_assign_loc_check_first                      ("atd_assign_loc_check_first"                       , FieldType.tString, 50),
        atd_emulator_check                              ("atd_emulator_check"                               , FieldType.tString, 51),
        job_list_group_show_undone                      ("job_list_group_show_undone"                       , FieldType.tString, 52),
        job_add_loc_disable                             ("job_add_loc_disable"                              , FieldType.tString, 53),
        job_add_loc_need                                ("job_add_loc_need"                                 , FieldType.tString, 54),
        job_add_loc_gps_disable                         ("job_add_loc_gps_disable"                          , FieldType.tString, 55),
        job_add_loc_gps_need                            ("job_add_loc_gps_need"                             , FieldType.tString, 56),
        set_show_stop_bg_upload                         ("set_show_stop_bg_upload"                          , FieldType.tString, 57),
        job_add_patrol_inspection                       ("job_add_patrol_inspection"                        , FieldType.tString, 58),
        set_mock_location_check                         ("set_mock_location_check"                          , FieldType.tString, 59),
        job_report_customize01                          ("job_report_customize01"                           , FieldType.tString, 60),
        cust_can_modify                                 ("cust_can_modify"                                  , FieldType.tString, 63),
        job_add_auto_provide_contract_list              ("job_add_auto_provide_contract_list"               , FieldType.tString, 64),
        form_allow_pdf_preview                          ("form_allow_pdf_preview"                           , FieldType.tString, 65),
        job_modify_location                             ("job_modify_location"                              , FieldType.tString, 66),
        job_allowJobMsg_byStaff                         ("job_allowJobMsg_byStaff"                          , FieldType.tString, 67),
        form_chk_punch_time                             ("form_chk_punch_time"                              , FieldType.tString, 68),
        atd_punch_need_gps                              ("atd_punch_need_gps"                               , FieldType.tString, 69),
        job_add_from_qrcode                             ("job_add_from_qrcode"                              , FieldType.tString, 70),
        customized_rule                                 ("customized_rule"                                  , FieldType.tString, 71),
        form_add_from_qrcode                            ("form_add_from_qrcode"                             , FieldType.tString, 72),
        job_add_hotkey_default_show                     ("job_add_hotkey_default_show"                      , FieldType.tString, 73),
        job_show_cust_mobilephone                       ("job_show_cust_mobilephone"                        , FieldType.tString, 74),
        job_tracenote_image_batch_download              ("job_tracenote_image_batch_download"               , FieldType.tString, 75),
        job_tracenote_image_batch_download_limit        ("job_tracenote_image_batch_download_limit"         , FieldType.tString, 76),
        job_flowform_enable_offline_fill                ("job_flowform_enable_offline_fill"                 , FieldType.tString, 77),
        job_report_photo_no_compress                    ("job_report_photo_no_compress"                     , FieldType.tString, 78),
        photo_compress_type                             ("photo_compress_type"                              , FieldType.tString, 79),
        atd_enable_smart_scheduling                     ("atd_enable_smart_scheduling"                      , FieldType.tString, 80),
        form_show_in_list_table_limit                   ("form_show_in_list_table_limit"                    , FieldType.tString, 81),
        job_PiAllowStatusReport                         ("job_PiAllowStatusReport"                          , FieldType.tString, 82),
        job_TaskClosedWithSpecifiedForm                 ("job_TaskClosedWithSpecifiedForm"                  , FieldType.tString, 83),
        job_TaskClosedWithCheckSpecifiedForm            ("job_TaskClosedWithCheckSpecifiedForm"             , FieldType.tString, 84),

        atd_punch_need_precise_gps                      ("atd_punch_need_precise_gps"                       , FieldType.tString, 85),

        /**
         * The lookups below never return this for unknown input; they return -1 or null instead.
         * So none is found only when asked for by its own ID "none" or by index 999.
         */
        none                                            ("none"                                             , FieldType.tString, 999);

        /**
         * These fields are not final and the setters below change them, so they are mutable state
         * shared by every user of the constant.
         */
        private     String        sKeyID;
        private     FieldType     emKeyType;
        private     int           iIndex;

        /**
         * Called once per constant when the enum class is initialised.
         */
        PermissionKey(String sKeyID, FieldType emKeyType, int iIndex) {
            this.sKeyID     = sKeyID;
            this.emKeyType  = emKeyType;
            this.iIndex     = iIndex;
        }

        /**
         * A linear, case-insensitive match on key ID. E.g. "IS_MANAGER" gives 8, while an unknown
         * ID or null matches nothing and gives -1.
         */
        public static int getIndexbyKeyID(String sKeyID) {
            for (PermissionKey item: values()) {
                if (item.getKeyID().equalsIgnoreCase(sKeyID))
                    return item.iIndex;
            }

            return -1;
        }

        /**
         * Returns the key ID of the first constant, in declaration order, that has this index, or
         * null when none matches; e.g. 43 returns null.
         */
        public static String getKeyID(int iIndex) {
            for (PermissionKey item: values()) {
                if (item.getIndex() == iIndex)
                    return item.sKeyID;
            }

            return null;
        }

        /**
         * Uses the same case-insensitive match as getIndexbyKeyID but returns the constant itself;
         * unknown IDs give null, not none.
         */
        public static PermissionKey getPermissionKey(String sKeyID) {
            for (PermissionKey item: values()) {
                if (item.getKeyID().equalsIgnoreCase(sKeyID))
                    return item;
            }

            return null;
        }

        public int getIndex() {
            return iIndex;
        }

        public String getKeyID() {
            return sKeyID;
        }

        public FieldType getKeyType() {
            return emKeyType;
        }

        /**
         * Enum constants are process-wide singletons. A change made here is seen by every caller
         * and by the lookups above for the rest of the process.
         */
        public void setIndex(int iIndex) {
            this.iIndex = iIndex;
        }

        public void setKeyID(String sKeyID) {
            this.sKeyID = sKeyID;
        }

        /**
         * Changing a key's type changes which branch convStringToList and convStringToMap take for
         * it; e.g. tInteger makes them read the value with getInt.
         */
        public void setKeyType(FieldType emKeyType) {
            this.emKeyType = emKeyType;
        }
    }

    /**
     * Must be set before the item reaches the conversion methods, which call getKeyID on it
     * directly.
     */
    private     PermissionKey       emPermissionKey;
    /**
     * Held as text; the parsers turn boolean and integer reads into strings with String.valueOf
     * before storing them.
     */
    private     String              strPermissionValue;

    /**
     * A null list gives "" and an empty list gives "{}". Items are written in list order under
     * their key ID, so when two items share a key the later value wins.
     */
    public static String convListToString(List<ItemPermission> arrlistItem) {
        JSONObject jsonObject = null;

        if (arrlistItem != null) {
            jsonObject = new JSONObject();

            for (int i = 0; i < arrlistItem.size(); i++) {
                ItemPermission item = arrlistItem.get(i);

                try {
                    // The try sits inside the loop, so a JSONException skips only this item and
                    // the loop goes on with the next one.
                    jsonObject.put(item.getPermissionKey().getKeyID(), item.getPermissionValue());
                }
                catch (JSONException e) {}
            }
        }

        return (jsonObject == null)? "" : jsonObject.toString();
    }

    /**
     * Returns null, not an empty object, for a null map. The JSON name comes from each value's own
     * key, not from the map key, so an entry stored under a different string is still written
     * under its key ID.
     */
    public static JSONObject convMapToJSONObject(HashMap<String, ItemPermission> hmPermission) {
        Iterator        itPermission    = null;
        JSONObject      jsonObject      = null;

        if (hmPermission != null) {
            Map.Entry       itFlag;

            itPermission = hmPermission.entrySet().iterator();
            jsonObject   = new JSONObject();

            while (itPermission.hasNext()) {
                itFlag = (Map.Entry)itPermission.next();

                ItemPermission  keyItem     = (ItemPermission)itFlag.getValue();
                String          sKeyID      = keyItem.getPermissionKey().getKeyID();
                String          oKeyValue  = keyItem.getPermissionValue();

                // Each entry's key ID and value are traced at verbose level before being written.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "keyItem.sKeyID = " + sKeyID);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "keyItem.oKeyValue = " + oKeyValue);

                try {
                    jsonObject.put(sKeyID, oKeyValue);
                }
                catch (JSONException e) {}
            }
        }

        return jsonObject;
    }

    /**
     * Turns the null result for a null map into "", matching what convListToString gives for a
     * null list.
     */
    public static String convMapToString(HashMap<String, ItemPermission> hmPermission) {
        JSONObject jsonObject = convMapToJSONObject(hmPermission);

        return (jsonObject == null)? "" : jsonObject.toString();
    }

    /**
     * Returns an empty list, never null, for null, empty or unparsable input. Items come out in
     * PermissionKey declaration order, not in the order of the JSON text. E.g.
     * {"job_add":"1","is_manager":"0"} yields is_manager (index 8) before job_add (index 47).
     */
    public static List<ItemPermission> convStringToList(String strPermission) {
        List<ItemPermission> listPermission = new ArrayList<>();

        if ((strPermission != null) && (!strPermission.equalsIgnoreCase(""))) {
            try {
                JSONObject jsonPermission = new JSONObject(strPermission);

                // Walking the catalogue rather than the JSON keys means names not in PermissionKey
                // are ignored. The has() check uses the exact key ID, so a differently cased name
                // in the JSON is not picked up.
                for (PermissionKey permissionKey: PermissionKey.values()) {
                    if (jsonPermission.has(permissionKey.getKeyID())) {
                        ItemPermission item = new ItemPermission();

                        item.setPermissionKey(permissionKey);

                        // Since every constant is declared tString, only that branch runs for the
                        // declared keys. The other branches apply only to a key whose type has
                        // been changed through setKeyType.
                        switch (permissionKey.getKeyType()) {
                            case tBoolean: {
                                // String.valueOf turns the boolean that was read into "true" or
                                // "false" before storing it.
                                item.setPermissionValue(String.valueOf(jsonPermission.getBoolean(permissionKey.getKeyID())));

                                break;
                            }
                            case tString: {
                                item.setPermissionValue(jsonPermission.getString(permissionKey.getKeyID()));

                                break;
                            }
                            case tInteger: {
                                // getInt throws when the value cannot be read as an int, and that
                                // exception ends the whole parse.
                                item.setPermissionValue(String.valueOf(jsonPermission.getInt(permissionKey.getKeyID())));

                                break;
                            }
                            default: {
                                item.setPermissionValue(String.valueOf(jsonPermission.get(permissionKey.getKeyID())));
                            }
                        }

                        listPermission.add(item);
                    }
                }
            }
            catch (JSONException e) {}
        }

        // On a JSONException the list keeps the items added before the failing key, in declaration
        // order, and drops the rest.
        return listPermission;
    }

    /**
     * Uses the same walk and type handling as convStringToList, but keys the result by key ID for
     * direct lookup. An empty map, never null, is returned for null, empty or unparsable input.
     */
    public static HashMap<String, ItemPermission> convStringToMap(String strPermission) {
        HashMap<String, ItemPermission> hmPermission = new HashMap<>();

        if ((strPermission != null) && (!strPermission.equalsIgnoreCase(""))) {
            JSONObject jsonPermission;

            try {
                jsonPermission = new JSONObject(strPermission);

                for (PermissionKey permissionKey: PermissionKey.values()) {
                    // As in the list version, only an exact key ID match is taken from the JSON.
                    if (jsonPermission.has(permissionKey.getKeyID())) {
                        ItemPermission item = new ItemPermission();

                        item.setPermissionKey(permissionKey);

                        switch (permissionKey.getKeyType()) {
                            case tBoolean: {
                                item.setPermissionValue(String.valueOf(jsonPermission.getBoolean(permissionKey.getKeyID())));

                                break;
                            }
                            case tString: {
                                item.setPermissionValue(jsonPermission.getString(permissionKey.getKeyID()));

                                break;
                            }
                            case tInteger: {
                                item.setPermissionValue(String.valueOf(jsonPermission.getInt(permissionKey.getKeyID())));

                                break;
                            }
                            default: {
                                item.setPermissionValue(String.valueOf(jsonPermission.get(permissionKey.getKeyID())));
                            }
                        }

                        // Entries are stored under the exact key ID casing, so callers must look
                        // them up with getKeyID() or the same literal text. A case-insensitive
                        // lookup such as getPermissionKey's does not apply here.
                        hmPermission.put(permissionKey.getKeyID(), item);
                    }
                }
            }
            catch (JSONException e) {}
        }

        // As with the list version, a failure part way through keeps the entries added before it.
        return hmPermission;
    }

    public PermissionKey getPermissionKey() {
        return emPermissionKey;
    }

    public String getPermissionValue() {
        return strPermissionValue;
    }

    public void setPermissionKey(PermissionKey emPermissionKey) {
        this.emPermissionKey = emPermissionKey;
    }

    public void setPermissionValue(String strPermissionValue) {
        this.strPermissionValue = strPermissionValue;
    }
}
