/*
 * Holds five string request values and converts them to and from a flat JSON object. JsonKey pairs
 * each key with a code string and a flag. The writer and reader look up token and sig through
 * name() and the other three keys through getCode(). convItemToString fills a new JSONObject from
 * the getters, and convStringToItem builds a fresh instance from parsed text, using "" for any key
 * that is absent or JSON null.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamCustomOvertimeReply implements Serializable {
    private static final String TAG = "ParamCustomOvertimeReply";
    private static final long serialVersionUID = 1L;

    //<editor-fold desc="Field">
    private String strToken;
    private String strWork_sn;
    private String strType;
    private String strOt_apply;
    private String strSig;
    //</editor-fold>

    //<editor-fold desc="Json Mapping">
    public enum JsonKey {
        /**
         * Every code currently equals its constant name, so name() and getCode() give the same key
         * until a code is changed.
         */
        token("token", true),
        work_sn("work_sn", true),
        type("type", true),
        ot_apply("ot_apply", true),
        sig("sig", true);

        /**
         * Enum constants are single shared instances, so this field is shared by every user of the
         * constant in the running program.
         */
        private String sCode;
        private boolean isMust;

        JsonKey(String code, boolean isMust) {
            this.sCode = code;
            this.isMust = isMust;
        }

        /**
         * Matches codes case-insensitively and returns the first hit, so "WORK_SN" finds work_sn.
         * A null or unknown code matches nothing and returns null, so callers must handle a null
         * result.
         */
        public static JsonKey getJsonKey(String code) {
            for (JsonKey jsonKey : values()) {
                if (jsonKey.getCode().equalsIgnoreCase(code)) {
                    return jsonKey;
                }
            }

            return null;
        }

        public String getCode() {
            return sCode;
        }

        /**
         * Changing a code at run time changes the key used for type, work_sn and ot_apply by every
         * later conversion. token and sig are looked up by name(), so they are not affected.
         */
        public void setCode(String code) {
            sCode = code;
        }

        public boolean getIsMust() {
            return isMust;
        }

        public void setIsMust(boolean isMust) {
            this.isMust = isMust;
        }
    }

    //Json Writer
    public static String convItemToString(ParamCustomOvertimeReply item) {
        JSONObject result = new JSONObject();
        try {
            if (item != null) {
                result.put(JsonKey.token.name(), item.getToken());
                result.put(JsonKey.type.getCode(), item.getType());
                result.put(JsonKey.work_sn.getCode(), item.getWork_sn());
                result.put(JsonKey.ot_apply.getCode(), item.getOt_apply());
                result.put(JsonKey.sig.name(), item.getSig());
            }
        } catch (JSONException e) {
        }
        return result.toString();
    }

    //Json Reader
    public static ParamCustomOvertimeReply convStringToItem(String jsonString) {
        ParamCustomOvertimeReply result = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(jsonString);
                result = new ParamCustomOvertimeReply();

                result.setToken((json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name())) ? json.getString(JsonKey.token.name()) : "");
                result.setType((json.has(JsonKey.type.getCode()) && !json.isNull(JsonKey.type.getCode())) ? json.getString(JsonKey.type.getCode()) : "");
                result.setWork_sn((json.has(JsonKey.work_sn.getCode()) && !json.isNull(JsonKey.work_sn.getCode())) ? json.getString(JsonKey.work_sn.getCode()) : "");
                result.setOt_apply((json.has(JsonKey.ot_apply.getCode()) && !json.isNull(JsonKey.ot_apply.getCode())) ? json.getString(JsonKey.ot_apply.getCode()) : "");
                result.setSig((json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name())) ? json.getString(JsonKey.sig.name()) : "");
            } catch (JSONException e) {
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">
    public String getOt_apply() {
        return strOt_apply;
    }

    public void setOt_apply(String strOt_apply) {
        this.strOt_apply = strOt_apply;
    }

    public String getSig() {
        return strSig;
    }

    public void setSig(String strSig) {
        this.strSig = strSig;
    }

    public String getToken() {
        return strToken;
    }

    public void setToken(String strToken) {
        this.strToken = strToken;
    }

    public String getType() {
        return strType;
    }

    public void setType(String strType) {
        this.strType = strType;
    }

    public String getWork_sn() {
        return strWork_sn;
    }

    public void setWork_sn(String strWork_sn) {
        this.strWork_sn = strWork_sn;
    }
    //</editor-fold>
}
