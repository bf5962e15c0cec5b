/*
 * Maps a list of nodes, each with a name, an id, a task_sn and a list of ItemNodeUser entries, to
 * and from JSON using org.json rather than Gson. Writing runs from convListToJSONArray to
 * convItemToJSONObject to ItemNodeUser.toJson, and reading parses the whole array in
 * convStringToList and builds each user with ItemNodeUser.fromJson. Both directions use the same
 * keys, so a written list reads back with its values. The exceptions are null users, which are
 * dropped, and null strings or a null user list, which come back as "" or an empty list.
 */
package com.zallalio.servicejdc.app.info.item_bpmtwo;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCurrent_nodes implements Serializable {

    private static final long serialVersionUID = 1L;
    private String node_name;
    private int task_sn;
    private String node_id;

    private List<ItemNodeUser> node_users; // ← ใช้ JSON array อ่าน/เขียน

    // ---- JSON (org.json) ----
    public static JSONObject convItemToJSONObject(ItemCurrent_nodes item) {
        // item must be non-null, since its getters are called directly. A null node_name or
        // node_id is not written at all, because org.json put with a null value removes the key.
        JSONObject obj = new JSONObject();
        try {
            obj.put("node_name", item.getNode_name());
            obj.put("task_sn", item.getTask_sn());
            obj.put("node_id", item.getNode_id());

            JSONArray jaUsers = new JSONArray();
            if (item.getNode_users() != null) {
                for (ItemNodeUser u : item.getNode_users()) {
                    if (u == null) continue;
                    jaUsers.put(u.toJson()); // {user_name, user_id(รหัส), user_sn}
                }
            }
            // node_users is always written, as [] when the list is null or contains only nulls.
            obj.put("node_users", jaUsers);

        } catch (JSONException ignore) { }
        return obj;
    }

    public static JSONArray convListToJSONArray(List<ItemCurrent_nodes> list) {
        JSONArray ja = new JSONArray();
        if (list != null) {
            for (ItemCurrent_nodes it : list) {
                ja.put(convItemToJSONObject(it));
            }
        }
        return ja;
    }

    public static List<ItemCurrent_nodes> convStringToList(String json) {
        List<ItemCurrent_nodes> out = new ArrayList<>();
        if (AppUtility.isEmptyString(json)) return out;

        try {
            // Text that is not a JSON array throws here, and the method returns the empty list. An
            // element that is not an object stops the loop at getJSONObject, so only the nodes
            // read before it are returned.
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject o = ja.getJSONObject(i);

                ItemCurrent_nodes it = new ItemCurrent_nodes();
                it.setNode_name(o.optString("node_name", ""));
                it.setTask_sn(o.optInt("task_sn", 0));
                it.setNode_id(o.optString("node_id", ""));

                // node_users: JSONArray → List<ItemNodeUser>
                List<ItemNodeUser> users = new ArrayList<>();
                JSONArray jaUsers = o.optJSONArray("node_users");
                if (jaUsers != null) {
                    for (int k = 0; k < jaUsers.length(); k++) {
                        JSONObject uo = jaUsers.optJSONObject(k);
                        if (uo != null) users.add(ItemNodeUser.fromJson(uo));
                    }
                }
                it.setNode_users(users);

                out.add(it);
            }
        } catch (JSONException ignore) { }

        return out;
    }

    // ---- getters/setters ----
    public String getNode_id() { return node_id; }
    public String getNode_name() { return node_name; }
    public List<ItemNodeUser> getNode_users() { return node_users; }
    public int getTask_sn() { return task_sn; }

    public void setNode_id(String node_id) { this.node_id = node_id; }
    public void setNode_name(String node_name) { this.node_name = node_name; }
    public void setNode_users(List<ItemNodeUser> node_users) { this.node_users = node_users; }
    public void setTask_sn(int task_sn) { this.task_sn = task_sn; }

}
