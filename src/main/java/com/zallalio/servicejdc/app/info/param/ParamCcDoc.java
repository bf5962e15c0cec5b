/*
 * Holds six string request values and converts them to and from a flat JSON object keyed by the
 * JsonKey constant names. convItemToString copies each getter into a new JSONObject and returns
 * its text. convStringToItem parses text into a fresh instance, turning missing or JSON-null keys
 * into "". Neither method keeps state between calls.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamCcDoc implements Serializable {
    private static final String TAG = "ParamCcDoc";
    private static final long serialVersionUID = 1L;

    //<editor-fold desc="Field">
    private String strToken;
    private String strId;
    private String strCc_to_user;
    /**
     * Kept as a string, so whatever flag form the caller sets is written out unchanged rather than
     * as a JSON boolean.
     */
    private String strCc_reply_required;
    private String strComment;
    private String strSig;
    //</editor-fold>

    //<editor-fold desc="Json Mapping">
    public enum JsonKey {
        token,
        id,
        cc_to_user,
        cc_reply_required,
        comment,
        sig
    }

    /**
     * A null item yields "{}". Otherwise all six keys are written, and the comment text is sent
     * under the key "comment" exactly as set.
     */
    public static String convItemToString(ParamCcDoc item) {
        JSONObject rootWriter = new JSONObject();
        try {
            if (item != null) {
                rootWriter.put(JsonKey.token.name(), item.getToken());
                rootWriter.put(JsonKey.id.name(), item.getId());
                rootWriter.put(JsonKey.cc_to_user.name(), item.getCc_to_user());
                rootWriter.put(JsonKey.cc_reply_required.name(), item.getCc_reply_required());
                rootWriter.put(JsonKey.comment.name(), item.getComment());
                rootWriter.put(JsonKey.sig.name(), item.getSig());
            }
        } catch (JSONException e) {
        }
        return rootWriter.toString();
    }

    /**
     * Returns null for null or empty input, or when the JSONObject constructor rejects the text. A
     * key that is absent or JSON null becomes "", so {"id":"5"} gives id "5" and "" for the other
     * five fields.
     */
    public static ParamCcDoc convStringToItem(String jsonString) {
        ParamCcDoc result = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // Created only after the text parses, so malformed input returns null instead of a
                // blank item.
                result = new ParamCcDoc();

                result.setToken((json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name())) ? json.getString(JsonKey.token.name()) : "");
                result.setId((json.has(JsonKey.id.name()) && !json.isNull(JsonKey.id.name())) ? json.getString(JsonKey.id.name()) : "");
                result.setCc_to_user((json.has(JsonKey.cc_to_user.name()) && !json.isNull(JsonKey.cc_to_user.name())) ? json.getString(JsonKey.cc_to_user.name()) : "");
                result.setCc_reply_required((json.has(JsonKey.cc_reply_required.name()) && !json.isNull(JsonKey.cc_reply_required.name())) ? json.getString(JsonKey.cc_reply_required.name()) : "");
                result.setComment((json.has(JsonKey.comment.name()) && !json.isNull(JsonKey.comment.name())) ? json.getString(JsonKey.comment.name()) : "");
                result.setSig((json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name())) ? json.getString(JsonKey.sig.name()) : "");
            } catch (JSONException e) {
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">
    public String getCc_reply_required() {
        return strCc_reply_required;
    }

    public void setCc_reply_required(String strCc_reply_required) {
        this.strCc_reply_required = strCc_reply_required;
    }

    public String getCc_to_user() {
        return strCc_to_user;
    }

    public void setCc_to_user(String strCc_to_user) {
        this.strCc_to_user = strCc_to_user;
    }

    public String getComment() {
        return strComment;
    }

    public void setComment(String strComment) {
        this.strComment = strComment;
    }

    public String getId() {
        return strId;
    }

    public void setId(String strId) {
        this.strId = strId;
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
    //</editor-fold>
}
