/*
 * Holds one assignment node record (int ids plus title, user and type strings) and converts it to
 * and from org.json text, singly or as arrays. convItemToString goes through convItemToJSONObject,
 * but convListToJSONArray repeats the eight puts itself. A key added to JsonKey therefore has to
 * be added in both writers and both readers. Readers start from the constructor defaults and
 * overwrite each field from its key: -1 for a missing or JSON-null int, "" for a missing or
 * JSON-null string. Unlike the other item classes here, an empty string parses to a default item,
 * not null.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRequired_assign_nodes implements Serializable {
    /**
     * Each constant's name() is the JSON key, so these names form the serialized format. The
     * trailing comma is legal Java and adds nothing.
     */
    public enum JsonKey {
        bpm_node_id,
        node_title,
        bpm_user_id,
        user,
        node_type,
        target_id,
        responsible_node_id,
        responsible_task_sn,
    }

    private final static long serialVersionUID = 1L;

    private final static String TAG = ItemRequired_assign_nodes.class.getSimpleName();

    /**
     * The int ids use -1 for "not set", both here and in the parsers' fallbacks.
     */
    private int intBpm_node_id;
    private String strNode_title;
    private String bpm_user_id;
    private String user;
    /**
     * The constructor does not set node_type, so it stays null until a setter or parser assigns
     * it.
     */
    private String node_type;
    private int target_id;
    private int intResponsible_node_id;
    private int intResponsible_task_sn ;

    /**
     * These defaults match the parsers' fallbacks. A parsed object with no keys equals a freshly
     * built item, except that parsing sets node_type to "" where the constructor leaves it null.
     */
    public ItemRequired_assign_nodes(){
        intBpm_node_id = -1;
        strNode_title = "";
        bpm_user_id = "";
        user = "";
        target_id = -1;
        intResponsible_node_id = -1;
        intResponsible_task_sn = -1;
    }

    /**
     * Returns an empty object for a null item. org.json removes a key when its value is null, so a
     * default item, whose node_type is null, serializes without node_type and reads back with "".
     */
    public static JSONObject convItemToJSONObject(ItemRequired_assign_nodes item) {

        JSONObject json = new JSONObject();
        try {
            if (item != null) {
                json.put(JsonKey.bpm_node_id.name(), item.getBpm_node_id());
                json.put(JsonKey.node_title.name(), item.getNode_title());
                json.put(JsonKey.bpm_user_id.name(), item.getBpm_user_id());
                json.put(JsonKey.user.name(), item.getUser());
                json.put(JsonKey.node_type.name(), item.getNode_type());
                json.put(JsonKey.target_id.name(), item.getTarget_id());
                json.put(JsonKey.responsible_node_id.name(), item.getResponsible_node_id());
                json.put(JsonKey.responsible_task_sn.name(), item.getResponsible_task_sn());
            }
        } catch (JSONException je) {
        }

        return json;
    }

    /**
     * Wraps convItemToJSONObject, so a null item gives "{}".
     */
    public static String convItemToString(ItemRequired_assign_nodes item) {

        JSONObject json = convItemToJSONObject(item);
        return json.toString();
    }

    /**
     * A null list gives an empty array. Each element is mapped with the same keys as
     * convItemToJSONObject, so the two blocks must change together.
     */
    public static JSONArray convListToJSONArray(List<ItemRequired_assign_nodes> itemList) {

        JSONArray jDataList = new JSONArray();
        try {
            if (itemList != null) {

                for (int i = 0; i < itemList.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.bpm_node_id.name(), itemList.get(i).getBpm_node_id());
                    json.put(JsonKey.node_title.name(), itemList.get(i).getNode_title());
                    json.put(JsonKey.bpm_user_id.name(), itemList.get(i).getBpm_user_id());
                    json.put(JsonKey.user.name(), itemList.get(i).getUser());
                    json.put(JsonKey.node_type.name(), itemList.get(i).getNode_type());
                    json.put(JsonKey.target_id.name(), itemList.get(i).getTarget_id());
                    json.put(JsonKey.responsible_node_id.name(), itemList.get(i).getResponsible_node_id());
                    json.put(JsonKey.responsible_task_sn.name(), itemList.get(i).getResponsible_task_sn());

                    jDataList.put(json);
                }
            }
        } catch (JSONException je) {
        }

        return jDataList;
    }

    public static String convListToString(List<ItemRequired_assign_nodes> itemList) {
        JSONArray jsonArr = convListToJSONArray(itemList);
        return jsonArr.toString();
    }

    /**
     * There are three outcomes. Null input returns null, empty input returns a default item, and
     * any other text is parsed. If the outer object fails to parse, item stays null and the error
     * is traced. A failure on a later field returns the item with the fields set so far and the
     * rest at defaults. Example: {"bpm_node_id":7,"user":null} gives bpm_node_id 7, user "", and
     * every other int -1 and string "".
     */
    public static ItemRequired_assign_nodes convStringToItem(String strItem) {

        if ((strItem != null) && (!strItem.equalsIgnoreCase(""))) {

            ItemRequired_assign_nodes item = null;
            try {
                JSONObject json = new JSONObject(strItem);
                item = new ItemRequired_assign_nodes();

                // Testing has and isNull before each read lets an absent key and a JSON null both
                // fall back to the default instead of throwing.
                item.setBpm_node_id(
                        json.has(JsonKey.bpm_node_id.name()) && !json.isNull(JsonKey.bpm_node_id.name())
                                ? json.getInt(JsonKey.bpm_node_id.name()) : -1);
                item.setNode_title(
                        json.has(JsonKey.node_title.name()) && !json.isNull(JsonKey.node_title.name())
                                ? json.getString(JsonKey.node_title.name()) : "");
                item.setBpm_user_id(
                        json.has(JsonKey.bpm_user_id.name()) && !json.isNull(JsonKey.bpm_user_id.name())
                                ? json.getString(JsonKey.bpm_user_id.name()) : "");
                item.setUser(
                        json.has(JsonKey.user.name()) && !json.isNull(JsonKey.user.name())
                                ? json.getString(JsonKey.user.name()) : "");
                item.setNode_type(
                        json.has(JsonKey.node_type.name()) && !json.isNull(JsonKey.node_type.name())
                                ? json.getString(JsonKey.node_type.name()) : "");
                item.setTarget_id(
                        json.has(JsonKey.target_id.name()) && !json.isNull(JsonKey.target_id.name())
                                ? json.getInt(JsonKey.target_id.name()) : -1);
                item.setResponsible_node_id(
                        json.has(JsonKey.responsible_node_id.name()) && !json.isNull(JsonKey.responsible_node_id.name())
                                ? json.getInt(JsonKey.responsible_node_id.name()) : -1);
                item.setResponsible_task_sn(
                        json.has(JsonKey.responsible_task_sn.name()) && !json.isNull(JsonKey.responsible_task_sn.name())
                                ? json.getInt(JsonKey.responsible_task_sn.name()) : -1);

            } catch (JSONException je) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
            }
            return item;
        } else if((strItem != null) && (strItem.equalsIgnoreCase(""))){
            return new ItemRequired_assign_nodes();
        }
        return null;
    }

    /**
     * Always returns a non-null list, empty for null or empty text. A parse error stops the loop
     * and keeps the items already added, without tracing. For example, an array whose second
     * element is not an object yields only the first item.
     */
    public static List<ItemRequired_assign_nodes> convStringToList(String strList) {
        List<ItemRequired_assign_nodes> itemList = new ArrayList<ItemRequired_assign_nodes>();

        if ((strList != null) && (!strList.equalsIgnoreCase(""))) {
            try {
                JSONArray jsonArr = new JSONArray(strList);
                ItemRequired_assign_nodes item;
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    item = new ItemRequired_assign_nodes();

                    item.setBpm_node_id(
                            json.has(JsonKey.bpm_node_id.name()) && !json.isNull(JsonKey.bpm_node_id.name())
                                    ? json.getInt(JsonKey.bpm_node_id.name()) : -1);
                    item.setNode_title(
                            json.has(JsonKey.node_title.name()) && !json.isNull(JsonKey.node_title.name())
                                    ? json.getString(JsonKey.node_title.name()) : "");
                    item.setBpm_user_id(
                            json.has(JsonKey.bpm_user_id.name()) && !json.isNull(JsonKey.bpm_user_id.name())
                                    ? json.getString(JsonKey.bpm_user_id.name()) : "");
                    item.setUser(
                            json.has(JsonKey.user.name()) && !json.isNull(JsonKey.user.name())
                                    ? json.getString(JsonKey.user.name()) : "");
                    item.setNode_type(
                            json.has(JsonKey.node_type.name()) && !json.isNull(JsonKey.node_type.name())
                                    ? json.getString(JsonKey.node_type.name()) : "");
                    item.setTarget_id(
                            json.has(JsonKey.target_id.name()) && !json.isNull(JsonKey.target_id.name())
                                    ? json.getInt(JsonKey.target_id.name()) : -1);
                    item.setResponsible_node_id(
                            json.has(JsonKey.responsible_node_id.name()) && !json.isNull(JsonKey.responsible_node_id.name())
                                    ? json.getInt(JsonKey.responsible_node_id.name()) : -1);
                    item.setResponsible_task_sn(
                            json.has(JsonKey.responsible_task_sn.name()) && !json.isNull(JsonKey.responsible_task_sn.name())
                                    ? json.getInt(JsonKey.responsible_task_sn.name()) : -1);


                    itemList.add(item);
                    item = null;
                }

            } catch (JSONException je) {
            }
        }

        return itemList;
    }

    public int getBpm_node_id() {
        return intBpm_node_id;
    }

    public String getBpm_user_id() { return bpm_user_id; }

    public String getNode_title() {
        return strNode_title;
    }

    public String getNode_type() {
        return node_type;
    }

    public int getResponsible_node_id() {
        return intResponsible_node_id;
    }

    public int getResponsible_task_sn() {
        return intResponsible_task_sn;
    }

    public int getTarget_id() {
        return target_id;
    }

    public String getUser() {
        return user;
    }

    public void setBpm_node_id(int bpm_node_id) {
        intBpm_node_id = bpm_node_id;
    }

    public void setBpm_user_id(String bpm_user_id) {
        this.bpm_user_id = bpm_user_id;
    }

    public void setNode_title(String node_title) {
        strNode_title = node_title;
    }

    public void setNode_type(String node_type) {
        this.node_type = node_type;
    }

    public void setResponsible_node_id(int responsible_node_id) {
        intResponsible_node_id = responsible_node_id;
    }

    public void setResponsible_task_sn(int responsible_task_sn) {
        intResponsible_task_sn = responsible_task_sn;
    }

    public void setTarget_id(int target_id) { this.target_id = target_id;}

    public void setUser(String user) {
        this.user = user;
    }
}
