/*
 * Holds one styled piece of subject text: the text, a colour, a size, a bold flag and an image id.
 * It turns these into JSON text and back with org.json, under the key names of the nested JsonKey
 * enum. ItemListData stores a list of these objects as the string from convListToString and reads
 * it back through convStringToList. The readers replace absent or JSON-null keys with defaults.
 * For the numbers and the flag these match the fields' initial values, and for the text the
 * default is "".
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListDataSubject implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemListDataSubject";

    private String strSubject;

    private int intTextColor = -1;
    /**
     * -1 is both the initial value and the reader's default for textColor, textSize and imageID,
     * so an unset number comes back unchanged after a write and a read.
     */
    private int intTextSize = -1;
    private boolean isBold = false;
    private int intImageID = -1;


    /**
     * Each constant's name() is the literal JSON key, so renaming one changes the stored format.
     */
    public enum JsonKey {
        subject, textColor, textSize, isBold, imageID,
    }

    /**
     * A null item gives "{}". A JSONException leaves in the output only the keys put before it.
     */
    public static String convItemToString(ItemListDataSubject lstData) {
        JSONObject jObj = new JSONObject();
        try {
            if (lstData != null) {
                jObj.put(JsonKey.subject.name(), lstData.getSubject());
                jObj.put(JsonKey.textColor.name(), lstData.getTextColor());
                jObj.put(JsonKey.textSize.name(), lstData.getTextSize());
                jObj.put(JsonKey.isBold.name(), lstData.getIsBold());
                jObj.put(JsonKey.imageID.name(), lstData.getImageID());
            }
        } catch (JSONException e) {
        }

        return jObj.toString();
    }

    /**
     * A null list gives "[]". A failure on one element drops that element and every later one,
     * since the catch is outside the loop.
     */
    public static String convListToString(List<ItemListDataSubject> lstData) {
        JSONArray jAry = new JSONArray();
        try {
            if (lstData != null) {
                for (int i = 0; i < lstData.size(); i++) {
                    JSONObject jObj = new JSONObject();
                    jObj.put(JsonKey.subject.name(), lstData.get(i).getSubject());
                    jObj.put(JsonKey.textColor.name(), lstData.get(i).getTextColor());
                    jObj.put(JsonKey.textSize.name(), lstData.get(i).getTextSize());
                    jObj.put(JsonKey.isBold.name(), lstData.get(i).getIsBold());
                    jObj.put(JsonKey.imageID.name(), lstData.get(i).getImageID());
                    jAry.put(jObj);
                }
            }
        } catch (JSONException e) {
        }

        return jAry.toString();
    }

    /**
     * Null, empty or non-object input returns null. A value of the wrong type returns the object
     * with only the fields set before it.
     */
    public static ItemListDataSubject convStringToItem(String jStr) {
        ItemListDataSubject lstData = null;

        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {

                JSONObject jData = new JSONObject(jStr);
                lstData = new ItemListDataSubject();

                // subject defaults to "" when absent or null, while a new object's field starts as
                // null.
                lstData.setSubject(jData.has(JsonKey.subject.name()) && !jData.isNull(JsonKey.subject.name()) ?
                        jData.getString(JsonKey.subject.name()) : "");
                lstData.setTextColor(jData.has(JsonKey.textColor.name()) && !jData.isNull(JsonKey.textColor.name()) ?
                        jData.getInt(JsonKey.textColor.name()) : -1);
                lstData.setTextSize(jData.has(JsonKey.textSize.name()) && !jData.isNull(JsonKey.textSize.name()) ?
                        jData.getInt(JsonKey.textSize.name()) : -1);
                lstData.setIsBold(jData.has(JsonKey.isBold.name()) && !jData.isNull(JsonKey.isBold.name()) ?
                        jData.getBoolean(JsonKey.isBold.name()) : false);
                lstData.setImageID(jData.has(JsonKey.imageID.name()) && !jData.isNull(JsonKey.imageID.name()) ?
                        jData.getInt(JsonKey.imageID.name()) : -1);

            } catch (JSONException e) {
            }
        }

        return lstData;
    }

    /**
     * Never returns null. Null, empty or unparsable input gives an empty list, and an element that
     * fails stops the loop, keeping only the items finished before it.
     */
    public static List<ItemListDataSubject> convStringToList(String jStr) {
        List<ItemListDataSubject> lstData = new ArrayList<ItemListDataSubject>();

        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {

                JSONArray jAry = new JSONArray(jStr);
                for (int i = 0; i < jAry.length(); i++) {
                    JSONObject jData = jAry.getJSONObject(i);
                    ItemListDataSubject lstItem = new ItemListDataSubject();

                    lstItem.setSubject(jData.has(JsonKey.subject.name()) && !jData.isNull(JsonKey.subject.name()) ?
                            jData.getString(JsonKey.subject.name()) : "");
                    lstItem.setTextColor(jData.has(JsonKey.textColor.name()) && !jData.isNull(JsonKey.textColor.name()) ?
                            jData.getInt(JsonKey.textColor.name()) : -1);
                    lstItem.setTextSize(jData.has(JsonKey.textSize.name()) && !jData.isNull(JsonKey.textSize.name()) ?
                            jData.getInt(JsonKey.textSize.name()) : -1);
                    lstItem.setIsBold(jData.has(JsonKey.isBold.name()) && !jData.isNull(JsonKey.isBold.name()) ?
                            jData.getBoolean(JsonKey.isBold.name()) : false);
                    lstItem.setImageID(jData.has(JsonKey.imageID.name()) && !jData.isNull(JsonKey.imageID.name()) ?
                            jData.getInt(JsonKey.imageID.name()) : -1);

                    // Added only after all five fields are read, so a failing element is never
                    // half-included.
                    lstData.add(lstItem);
                }
            } catch (JSONException e) {
            }
        }

        return lstData;
    }

    public String getSubject() {
        return strSubject;
    }

    public void setSubject(String strSubject) {
        this.strSubject = strSubject;
    }

    public int getTextColor() {
        return intTextColor;
    }

    public void setTextColor(int intTextColor) {
        this.intTextColor = intTextColor;
    }

    public int getTextSize() {
        return intTextSize;
    }

    public void setTextSize(int intTextSize) {
        this.intTextSize = intTextSize;
    }

    public boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(boolean isBold) {
        this.isBold = isBold;
    }

    public int getImageID() {
        return intImageID;
    }

    public void setImageID(int intImageID) {
        this.intImageID = intImageID;
    }

}
