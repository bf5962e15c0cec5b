/*
 * Holds six string request values and converts them to and from a flat JSON object keyed by the
 * JsonKey constant names. convItemToString writes every getter into a new JSONObject, and
 * convStringToItem rebuilds a fresh instance from parsed text, using "" for keys that are absent
 * or JSON null. The nested emBPMUserNodeType enum maps code strings to constants, each with a
 * numeric index.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetBPMUserList implements Serializable {
    private static final String TAG = "ParamGetBPMUserList";
    private static final long serialVersionUID = 1L;

    //<editor-fold desc="Field">
    private String strToken;
    private String strNode_type;
    /**
     * These three default to "" while token, node_type and sig default to null, so a new item
     * already carries empty strings for these keys.
     */
    private String strTarget_id = "";
    private String strBpm_flow_id = "";
    private String strDelegate_for_user_sn = "";
    private String strSig;
    //</editor-fold>

    //<editor-fold desc="Json Mapping">
    public enum JsonKey {
        token,
        node_type,
        target_id,
        bpm_flow_id,
        delegate_for_user_sn,
        sig
    }

    /**
     * A null item yields "{}". Otherwise all six keys are written from the getters.
     */
    public static String convItemToString(ParamGetBPMUserList item) {
        JSONObject rootWriter = new JSONObject();
        try {
            if (item != null) {
                rootWriter.put(JsonKey.token.name(), item.getToken());
                rootWriter.put(JsonKey.node_type.name(), item.getNode_type());
                rootWriter.put(JsonKey.target_id.name(), item.getTarget_id());
                rootWriter.put(JsonKey.bpm_flow_id.name(), item.getBpm_flow_id());
                rootWriter.put(JsonKey.delegate_for_user_sn.name(), item.getDelegate_for_user_sn());
                rootWriter.put(JsonKey.sig.name(), item.getSig());
            }
        } catch (JSONException e) {
        }
        return rootWriter.toString();
    }

    /**
     * Returns null for null, empty or unparsable input. Otherwise each field gets its JSON string,
     * or "" when the key is missing or JSON null, so {"node_type":"group"} gives node_type "group"
     * and "" for the other five fields.
     */
    public static ParamGetBPMUserList convStringToItem(String jsonString) {
        ParamGetBPMUserList result = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(jsonString);
                result = new ParamGetBPMUserList();

                result.setToken((json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name())) ? json.getString(JsonKey.token.name()) : "");
                result.setNode_type((json.has(JsonKey.node_type.name()) && !json.isNull(JsonKey.node_type.name())) ? json.getString(JsonKey.node_type.name()) : "");
                result.setTarget_id((json.has(JsonKey.target_id.name()) && !json.isNull(JsonKey.target_id.name())) ? json.getString(JsonKey.target_id.name()) : "");
                result.setBpm_flow_id((json.has(JsonKey.bpm_flow_id.name()) && !json.isNull(JsonKey.bpm_flow_id.name())) ? json.getString(JsonKey.bpm_flow_id.name()) : "");
                result.setDelegate_for_user_sn((json.has(JsonKey.delegate_for_user_sn.name()) && !json.isNull(JsonKey.delegate_for_user_sn.name())) ? json.getString(JsonKey.delegate_for_user_sn.name()) : "");
                result.setSig((json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name())) ? json.getString(JsonKey.sig.name()) : "");
            } catch (JSONException e) {
            }
        }
        return result;
    }
    //</editor-fold>

    public static enum emBPMUserNodeType {
        user("user", 0),
        department("department", 1),
        group("group", 2),
        additional_sign("additional_sign", 3),
        none("", 99);

        private String code;
        private int index;

        emBPMUserNodeType(String code, int index) {
            this.code = code;
            this.index = index;
        }

        /**
         * Starts from none and scans the constants case-insensitively, so "Department" returns
         * department (index 1). A null code skips the scan and returns none, and an unknown code
         * also returns none, so this lookup does not return null. An empty code matches none
         * directly, because none's code is "".
         */
        public static emBPMUserNodeType getNodeTypeByCode(String code) {
            emBPMUserNodeType result = none;
            if (code != null) {
                for (emBPMUserNodeType nodeType : values()) {
                    if (nodeType.getCode().equalsIgnoreCase(code)) {
                        return nodeType;
                    }
                }
            }
            return result;
        }

        public String getCode() {
            return code;
        }

        /**
         * The indexes run 0 to 3 for the named types and 99 for none, so they are not contiguous
         * and cannot be used as array positions for every constant.
         */
        public int getIndex() {
            return index;
        }
    }

    //<editor-fold desc="getter/setter">
    public String getBpm_flow_id() {
        return strBpm_flow_id;
    }

    public void setBpm_flow_id(String strBpm_flow_id) {
        this.strBpm_flow_id = strBpm_flow_id;
    }

    public String getDelegate_for_user_sn() {
        return strDelegate_for_user_sn;
    }

    public void setDelegate_for_user_sn(String strDelegate_for_user_sn) {
        this.strDelegate_for_user_sn = strDelegate_for_user_sn;
    }

    public String getNode_type() {
        return strNode_type;
    }

    public void setNode_type(String strNode_type) {
        this.strNode_type = strNode_type;
    }

    public String getSig() {
        return strSig;
    }

    public void setSig(String strSig) {
        this.strSig = strSig;
    }

    public String getTarget_id() {
        return strTarget_id;
    }

    public void setTarget_id(String strTarget_id) {
        this.strTarget_id = strTarget_id;
    }

    public String getToken() {
        return strToken;
    }

    public void setToken(String strToken) {
        this.strToken = strToken;
    }
    //</editor-fold>
}
