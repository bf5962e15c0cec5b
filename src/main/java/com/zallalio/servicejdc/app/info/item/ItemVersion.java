/*
 * Holds one version entry, a key from the VersionKey enum paired with its value kept as text, and
 * converts between a flat JSON object string and maps or lists of such entries. Parsing walks the
 * enum constants rather than the JSON properties, so only properties named by a VersionKey ID are
 * read and any other property is ignored. Each value is read with the JSONObject getter that
 * matches the key's VersionType and is then stored as a string. Writing goes the other way: each
 * entry's key ID is emitted with its stored string. Conversion failures are caught silently, and
 * whatever was built before the failure is returned.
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

public class ItemVersion implements Serializable {

    //region variable
    /****************************************
     * 宣告
     ****************************************/
    private final static String TAG = ItemVersion.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * Which version key this entry belongs to. The writers call getVersionKey().getKeyID(), so
     * this must be set before an entry is passed to convMapToJSONObject or convListToString.
     */
    private VersionKey emVersionKey;
    /**
     * The value as text, whatever the key's VersionType. The parsers fill it with the typed JSON
     * value turned into a string, for example a JSON 7 read as tInteger becomes "7".
     */
    private String strVersionValue;
    //endregion


    //region Enum
    /****************************************
     * enum
     ****************************************/
    //VersionKey
    public enum VersionKey {

        /**
         * This is the only constant. Its ID is also the JSON property name, its type is tString,
         * and index 0 is what getKeyID(int) and getKeyName(int) match on.
         */
        proc_status("proc_status", "處理狀態版本", VersionType.tString, 0);

        private String sKeyID;
        private String sKeyName;
        private VersionType emKeyType;
        private int iIndex;

        private VersionKey(String sKeyID, String sKeyName, VersionType emKeyType, int iIndex) {
            this.sKeyID = sKeyID;
            this.sKeyName = sKeyName;
            this.emKeyType = emKeyType;
            this.iIndex = iIndex;
        }

        public String getKeyID() {
            return sKeyID;
        }

        public String getKeyName() {
            return sKeyName;
        }

        public int getIndex() {
            return iIndex;
        }

        public VersionType getKeyType() {
            return emKeyType;
        }

        /**
         * Enum constants are single shared instances, so these setters change the key for every
         * caller. That includes later lookups by ID or index, and the property names the
         * converters read and write.
         */
        public void setKeyID(String sKeyID) {
            this.sKeyID = sKeyID;
        }

        public void setKeyName(String sKeyName) {
            this.sKeyName = sKeyName;
        }

        public void setKeyType(VersionType emKeyType) {
            this.emKeyType = emKeyType;
        }

        public void setIndex(int iIndex) {
            this.iIndex = iIndex;
        }

        /**
         * Scans every constant and returns the ID of the first one whose index matches, or null
         * when none does. For example, getKeyID(0) gives "proc_status" and getKeyID(5) gives null.
         */
        public static String getKeyID(int iIndex) {

            String sKeyID = null;

            for (VersionKey versionkey : VersionKey.values()) {

                if (versionkey.getIndex() == iIndex) {

                    sKeyID = versionkey.sKeyID;
                    break;
                }
            }

            return sKeyID;
        }

        public static String getKeyName(int iIndex) {

            String sKeyName = null;

            for (VersionKey versionkey : VersionKey.values()) {

                if (versionkey.getIndex() == iIndex) {

                    sKeyName = versionkey.sKeyName;
                    break;
                }
            }

            return sKeyName;
        }

        /**
         * Matches the ID ignoring case, so "PROC_STATUS" finds index 0. Returns -1 when nothing
         * matches, including for a null argument, since equalsIgnoreCase(null) is false.
         */
        public static int getIndexbyKeyID(String sKeyID) {

            int iIndex = -1;

            for (VersionKey versionkey : VersionKey.values()) {

                if (versionkey.getKeyID().equalsIgnoreCase(sKeyID)) {

                    iIndex = versionkey.iIndex;
                    break;
                }
            }

            return iIndex;
        }

        public static String getKeyNamebyKeyID(String sKeyID) {

            String sKeyName = null;

            for (VersionKey versionkey : VersionKey.values()) {

                if (versionkey.getKeyID().equalsIgnoreCase(sKeyID)) {

                    sKeyName = versionkey.sKeyName;
                    break;
                }
            }

            return sKeyName;
        }

        /**
         * Returns null for an unknown ID, so callers must null-check the result before calling
         * getKeyID or getKeyType on it.
         */
        public static VersionKey getVersionKey(String sKeyID) {

            VersionKey emKey = null;

            for (VersionKey versionkey : VersionKey.values()) {

                if (versionkey.getKeyID().equalsIgnoreCase(sKeyID)) {

                    emKey = versionkey;
                    break;
                }
            }

            return emKey;
        }

    }

    //VersionType
    public enum VersionType {
        /**
         * Chooses which JSONObject getter the converters use for a key's value. The value is
         * always stored as a string afterwards.
         */
        tDate, tDateTime, tInteger, tString, tBoolean
    }
    //endregion


    //region Getter & Setter
    /****************************************
     * Getter & Setter
     ****************************************/
    public VersionKey getVersionKey() {
        return emVersionKey;
    }

    public String getVersionValue() {
        return strVersionValue;
    }

    public void setVersionKey(VersionKey emVersionKey) {
        this.emVersionKey = emVersionKey;
    }

    public void setVersionValue(String strVersionValue) {
        this.strVersionValue = strVersionValue;
    }
    //endregion


    //region Method
    /****************************************
     * Method
     ****************************************/

    /**
     * desc 將itemversion值放入map裡
     *
     * @return Map
     */
    public static HashMap<String, ItemVersion> convStringToMap(String sVersionJSON) {

        // The result is keyed by key ID. A null or empty input, or text that is not a JSON object,
        // yields an empty map rather than null.
        ItemVersion itemVersion;
        HashMap<String, ItemVersion> mapVersion = new HashMap<>();
        JSONObject jsonVersion;

        if (sVersionJSON != null && !sVersionJSON.equalsIgnoreCase("")) {

            try {

                jsonVersion = new JSONObject(sVersionJSON);

                //依各版本KEY個別取出
                for (VersionKey keyItem : VersionKey.values()) {

                    // has() matches property names case-sensitively, unlike the enum's own
                    // lookups, so a JSON property "PROC_STATUS" is not read here.
                    if (jsonVersion.has(keyItem.getKeyID())) {

                        itemVersion = new ItemVersion();
                        itemVersion.setVersionKey(keyItem);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "keyItem.emKeyType = " + keyItem.emKeyType.name());

                        //判斷key值內容後轉成字串
                        switch (keyItem.emKeyType) {

                            case tDate:
                            case tDateTime:
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.getString(keyItem.getKeyID())));
                                break;
                            // getInt reads the number and String.valueOf turns it back into text,
                            // so {"proc_status":7} under a tInteger key would store "7". tBoolean
                            // likewise stores "true" or "false".
                            case tInteger:
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.getInt(keyItem.getKeyID())));
                                break;
                            case tString:
                                itemVersion.setVersionValue(jsonVersion.getString(keyItem.getKeyID()));
                                break;
                            case tBoolean:
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.getBoolean(keyItem.getKeyID())));
                                break;
                            default:
                                // Not reached while every VersionType has a case above. It reads
                                // the raw value with get() and stores its String.valueOf form.
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.get(keyItem.getKeyID())));
                                break;
                        }

                        // Each key ID is visited once per call, so no earlier entry is overwritten
                        // here.
                        mapVersion.put(keyItem.getKeyID(), itemVersion);
                    }

                }

            } catch (JSONException e) {

            }
        }

        // If a getter throws partway through, the entries added before it stay in the map and the
        // remaining keys are dropped.
        return mapVersion;

    }

    /**
     * desc Map轉JSON字串
     *
     * @param mapVersion Map
     * @return JSONObject
     */
    public static JSONObject convMapToJSONObject(HashMap<String, ItemVersion> mapVersion) {

        // Returns null for a null map and otherwise a new JSONObject, so an empty map gives {}.
        JSONObject jsonMapVersion;
        Map.Entry<String, ItemVersion> entry;
        ItemVersion keyItem;
        Iterator iterator;
        String sKeyID;

        if (mapVersion != null) {

            iterator = mapVersion.entrySet().iterator();

            jsonMapVersion = new JSONObject();

            while (iterator.hasNext()) {

                entry = (Map.Entry) iterator.next();

                keyItem = entry.getValue();
                // The JSON name comes from the entry's own VersionKey, not from the map key. If
                // two entries share a key ID, whichever the HashMap iterates last wins.
                sKeyID = keyItem.getVersionKey().getKeyID();

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "keyItem.sKeyID = " + sKeyID);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "keyItem.oKeyValue = " + keyItem.getVersionValue());

                try {

                    // Values are put as the stored strings, so an integer-typed entry holding "7"
                    // is written as {"proc_status":"7"}, not as a JSON number.
                    jsonMapVersion.put(keyItem.getVersionKey().getKeyID(), keyItem.getVersionValue());

                } catch (JSONException e) {

                }

            }

        } else {

            jsonMapVersion = null;

        }

        return jsonMapVersion;

    }

    public static String convMapToString(HashMap<String, ItemVersion> mapVersion) {

        JSONObject jsonObject;

        // A null map becomes "" rather than a JSON text. convStringToMap and convStringToList both
        // treat "" as no data, so the round trip yields an empty result.
        jsonObject = convMapToJSONObject(mapVersion);

        if (jsonObject == null) {

            return "";
        } else {

            return jsonObject.toString();
        }

    }

    /**
     * versionList轉JSON字串
     *
     * @param lstVarsion List
     * @return String
     */
    public static String convListToString(List<ItemVersion> lstVarsion) {

        // Works like convMapToJSONObject but walks the list in order, so a later item with a key
        // ID already written replaces the earlier value. A null list yields "", while an empty
        // list yields "{}".
        JSONObject jsonVersion;
        ItemVersion itemVersion;

        if (lstVarsion != null) {

            jsonVersion = new JSONObject();

            for (int iCnt = 0; iCnt < lstVarsion.size(); iCnt++) {

                itemVersion = lstVarsion.get(iCnt);

                try {

                    jsonVersion.put(itemVersion.getVersionKey().getKeyID(), itemVersion.getVersionValue());

                } catch (JSONException e) {

                }

            }

        } else {

            jsonVersion = null;
        }

        if (jsonVersion == null) {

            return "";
        } else {

            return jsonVersion.toString();
        }

    }

    /**
     * json 字串轉 vesion list
     *
     * @param sJSONVersion 待轉換 JSON 字串
     * @return List值
     */
    public static List<ItemVersion> convStringToList(String sJSONVersion) {

        ItemVersion itemVersion;
        // Uses the same parsing as convStringToMap but returns the entries as a list in VersionKey
        // declaration order. The two switch blocks must be kept in step when a VersionType is
        // added.
        List<ItemVersion> lstVersion = new ArrayList<>();
        JSONObject jsonVersion;

        if (sJSONVersion != null && !sJSONVersion.equalsIgnoreCase("")) {

            try {

                jsonVersion = new JSONObject(sJSONVersion);

                //依各版本KEY個別取出
                for (VersionKey keyItem : VersionKey.values()) {

                    if (jsonVersion.has(keyItem.getKeyID())) {

                        itemVersion = new ItemVersion();
                        itemVersion.setVersionKey(keyItem);

                        //判斷key值內容後轉成字串
                        switch (keyItem.emKeyType) {

                            case tDate:
                            case tDateTime:
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.getString(keyItem.getKeyID())));
                                break;
                            case tInteger:
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.getInt(keyItem.getKeyID())));
                                break;
                            case tString:
                                itemVersion.setVersionValue(jsonVersion.getString(keyItem.getKeyID()));
                                break;
                            case tBoolean:
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.getBoolean(keyItem.getKeyID())));
                                break;
                            default:
                                itemVersion.setVersionValue(String.valueOf(jsonVersion.get(keyItem.getKeyID())));
                                break;
                        }

                        lstVersion.add(itemVersion);
                    }

                }

            } catch (JSONException e) {

            }
        }

        // The list is never null. It is empty for null, empty or unparsable input, and holds only
        // the entries read before any getter failure.
        return lstVersion;

    }
    //endregion

}
