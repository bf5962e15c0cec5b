/*
 * Holds a count, a force flag string and a nested ItemForceTemplate, and converts one instance to
 * and from JSON text. The nested template is stored as its own JSON text under force_template.
 * That text is produced by ItemForceTemplate.convItemToString on write and handed to
 * ItemForceTemplate.convStringToItem on read.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemTemplateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemTemplateInfo.class.getSimpleName();

    public enum JsonKey {
        count, is_force, force_template
    }

    private int count;
    private String is_force;
    private ItemForceTemplate forceTemplate;

    /**
     * force_template is put as a string value, so the output holds escaped JSON text inside the
     * outer object rather than a nested object, and readers take it back with getString as
     * convStringToItem does. A null item yields "{}".
     */
    public static String convItemToString(ItemTemplateInfo item) {
        JSONObject jItem = new JSONObject();
        if (item != null) {
            try {
                jItem.put(JsonKey.count.name(), item.getCount());
                jItem.put(JsonKey.is_force.name(), item.getIsForce());
                jItem.put(
                        JsonKey.force_template.name(),
                        ItemForceTemplate
                                .convItemToString(item.getForceTemplate()));
            } catch (JSONException e) {
            }
        }
        return jItem.toString();
    }

    /**
     * Returns null for null, empty or unparsable text. A missing or null count becomes 0 and a
     * missing or null is_force becomes "", while a missing or null force_template passes "" on to
     * ItemForceTemplate.convStringToItem.
     */
    public static ItemTemplateInfo convStringToItem(String jsonString) {
        ItemTemplateInfo item = null;
        JSONObject jItem;
        if (jsonString != null && (!jsonString.equalsIgnoreCase(""))) {
            try {
                jItem = new JSONObject(jsonString);
                item = new ItemTemplateInfo();
				item.setCount((jItem.has(JsonKey.count.name()) && !jItem
						.isNull(JsonKey.count.name()) ? jItem
						.getInt(JsonKey.count.name()) : 0));
				item.setIsForce((jItem.has(JsonKey.is_force.name())
						&& !jItem.isNull(JsonKey.is_force.name()) ? jItem
						.getString(JsonKey.is_force.name()) : ""));
				item.setForceTemplate(ItemForceTemplate
						.convStringToItem(jItem.has(JsonKey.force_template
								.name())
								&& !jItem.isNull(JsonKey.force_template.name()) ? jItem
								.getString(JsonKey.force_template.name())
								: ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    public int getCount() {
        return count;
    }

    public ItemForceTemplate getForceTemplate() {
        return forceTemplate;
    }

    public String getIsForce() {
        return is_force;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setForceTemplate(ItemForceTemplate forceTemplate) {
        this.forceTemplate = forceTemplate;
    }

    public void setIsForce(String is_force) {
        this.is_force = is_force;
    }
}
