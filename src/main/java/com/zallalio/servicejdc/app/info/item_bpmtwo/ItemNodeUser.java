/*
 * Holds one node user's name, id and user_sn and maps it to and from an org.json JSONObject under
 * the keys user_name, user_id and user_sn. ItemCurrent_nodes uses these same keys when it reads
 * and writes node_users.
 */
package com.zallalio.servicejdc.app.info.item_bpmtwo;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemNodeUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String user_name = "";
    private String user_id = "";
    private int user_sn = 0;

    public static ItemNodeUser fromJson(JSONObject o) {
        ItemNodeUser u = new ItemNodeUser();
        // A null object yields a user holding "", "" and 0 instead of null, so callers never get
        // null back.
        if (o == null) return u;
        u.setUser_name(o.optString("user_name", ""));
        u.setUser_id(o.optString("user_id", ""));
        u.setUser_sn(o.optInt("user_sn", 0));
        return u;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("user_name", user_name);
            o.put("user_id", user_id);
            o.put("user_sn", user_sn);
        } catch (Exception ignore) {}
        return o;
    }

    public String getUser_id() { return user_id; }
    public String getUser_name() { return user_name; }
    public int getUser_sn() { return user_sn; }

    /**
     * Null becomes "" here, so together with the field initializers the string getters never
     * return null.
     */
    public void setUser_id(String user_id) { this.user_id = (user_id==null? "": user_id); }
    public void setUser_name(String user_name) { this.user_name = (user_name==null? "": user_name); }
    public void setUser_sn(int user_sn) { this.user_sn = user_sn; }
}
