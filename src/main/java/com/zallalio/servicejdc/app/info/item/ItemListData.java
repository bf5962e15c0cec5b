/*
 * Holds the display and state values of one list row and turns them into JSON text and back with
 * org.json, field by field, under the key names of the nested JsonKey enum. The subject can be
 * plain text or a JSONArray. getSubject prefers the array's text, and the converters write both
 * forms so that reading restores both. The nested subject list is stored as the JSON text made by
 * ItemListDataSubject.convListToString and is parsed back by its convStringToList. Reading fills
 * absent or null keys with fixed defaults, and Java serialization carries the transient array as
 * text through writeObject and readObject.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable and serializable. Every setter stores its argument as given, except setCust_code, which
 * turns null into an empty string.
 */
public class ItemListData implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemListData";

    private String strKey;
    private String strSubject;
    /**
     * Kept out of default serialization; writeObject and readObject carry it as its JSON text
     * instead. When it is non-null it overrides strSubject in getSubject.
     */
    private transient JSONArray jsaSubject;
    /**
     * Written to JSON as a string that holds a JSON array, not as a nested array. After
     * convStringToItem or convStringToList it is an empty list rather than null when the key was
     * absent.
     */
    private List<ItemListDataSubject> lstSubject;
    private boolean isSelect;
    private boolean isMust = false;
    private String strShowData = "";
    private String strCust_code = "";
    /**
     * -1 here and in intTextColor is also the default the JSON readers use for a missing key, so
     * an unset value comes back unchanged after a write and a read.
     */
    private int intImageID = -1;
    private String strOrderbykey1 = "";
    private String strOrderbykey2 = "";
    private int intTextColor = -1;
    private boolean isBold = false;
    private String strForm_status = "";
    private boolean isFlowFormIcon = false;
    private int iSelectType = 0;
    private String can_reportback = "";
    private String can_close = "";
    /**
     * Not listed in JsonKey, so the JSON converters neither write nor read it; only Java
     * serialization carries it.
     */
    private String shiftCheckType;
    private String is_lock;
    private boolean isExpand = false;

    /**
     * Each constant's name() is the literal JSON key, case included. Renaming a constant changes
     * the key that is written, and JSON stored under the old key would then read as the default.
     */
    public enum JsonKey {
        key, subject, jsasubject, lstsubject, is_select, is_Must, showData, cust_code,
        imageID, orderbykey1, orderbykey2, textColor, isBold, form_status, isFlowFormIcon, selectType,
        can_reportback, can_close, is_lock, isExpand,
    }

    /**
     * Returns the JSON object text for one item, and a null item gives "{}". Values come through
     * the getters, so subject holds the array's text whenever an array is set.
     */
    public static String convItemToString(ItemListData lstData) {
        JSONObject jObj = new JSONObject();
        try {
            if (lstData != null) {
                jObj.put(JsonKey.key.name(), lstData.getKey());
                jObj.put(JsonKey.subject.name(), lstData.getSubject());
                // Written alongside subject so that convStringToItem can restore the array itself
                // and not only its text.
                jObj.put(JsonKey.jsasubject.name(), lstData.getJSONSubject());
                // The subject list goes in as a string, so in the output it appears quoted and
                // escaped. It has to be read back with getString and then parsed.
                jObj.put(JsonKey.lstsubject.name(), ItemListDataSubject.convListToString(lstData.getSubjectList()));
                jObj.put(JsonKey.is_select.name(), lstData.getIsSelect());
                jObj.put(JsonKey.is_Must.name(), lstData.getIsMust());
                jObj.put(JsonKey.showData.name(), lstData.getShowData());
                jObj.put(JsonKey.cust_code.name(), lstData.getCust_code());
                jObj.put(JsonKey.imageID.name(), lstData.getImageID());
                jObj.put(JsonKey.orderbykey1.name(), lstData.getOrderbykey1());
                jObj.put(JsonKey.orderbykey2.name(), lstData.getOrderbykey2());
                jObj.put(JsonKey.textColor.name(), lstData.getTextColor());
                jObj.put(JsonKey.isBold.name(), lstData.getIsBold());
                jObj.put(JsonKey.form_status.name(), lstData.getForm_status());
                jObj.put(JsonKey.isFlowFormIcon.name(), lstData.getIsFlowFormIcon());
                jObj.put(JsonKey.selectType.name(), lstData.getSelectType());
                jObj.put(JsonKey.can_reportback.name(), lstData.getCan_reportback());
                jObj.put(JsonKey.can_close.name(), lstData.getCan_close());
                jObj.put(JsonKey.is_lock.name(), lstData.getIslock());
                jObj.put(JsonKey.isExpand.name(), lstData.getIsExpand());
            }
        } catch (JSONException e) {
        }

        // If a put threw, the keys added before it are still in the returned text.
        return jObj.toString();
    }

    /**
     * Uses the same key set as convItemToString, one object per element in list order, and a null
     * list gives "[]". An exception ends the loop, so the failing element and every element after
     * it are left out of the returned array.
     */
    public static String convListToString(List<ItemListData> lstData) {
        JSONArray jAry = new JSONArray();
        try {
            if (lstData != null) {
                for (int i = 0; i < lstData.size(); i++) {
                    JSONObject jObj = new JSONObject();
                    jObj.put(JsonKey.key.name(), lstData.get(i).getKey());
                    jObj.put(JsonKey.subject.name(), lstData.get(i).getSubject());
                    jObj.put(JsonKey.jsasubject.name(), lstData.get(i).getJSONSubject());
                    jObj.put(JsonKey.lstsubject.name(), ItemListDataSubject.convListToString(lstData.get(i).getSubjectList()));
                    jObj.put(JsonKey.is_select.name(), lstData.get(i).getIsSelect());
                    jObj.put(JsonKey.is_Must.name(), lstData.get(i).getIsMust());
                    jObj.put(JsonKey.showData.name(), lstData.get(i).getShowData());
                    jObj.put(JsonKey.cust_code.name(), lstData.get(i).getCust_code());
                    jObj.put(JsonKey.imageID.name(), lstData.get(i).getImageID());
                    jObj.put(JsonKey.orderbykey1.name(), lstData.get(i).getOrderbykey1());
                    jObj.put(JsonKey.orderbykey2.name(), lstData.get(i).getOrderbykey2());
                    jObj.put(JsonKey.textColor.name(), lstData.get(i).getTextColor());
                    jObj.put(JsonKey.isBold.name(), lstData.get(i).getIsBold());
                    jObj.put(JsonKey.form_status.name(), lstData.get(i).getForm_status());
                    jObj.put(JsonKey.isFlowFormIcon.name(), lstData.get(i).getIsFlowFormIcon());
                    jObj.put(JsonKey.selectType.name(), lstData.get(i).getSelectType());
                    jObj.put(JsonKey.can_reportback.name(), lstData.get(i).getCan_reportback());
                    jObj.put(JsonKey.can_close.name(), lstData.get(i).getCan_close());
                    jObj.put(JsonKey.is_lock.name(), lstData.get(i).getIslock());
                    jObj.put(JsonKey.isExpand.name(), lstData.get(i).getIsExpand());
                    jAry.put(jObj);
                }
            }
        } catch (JSONException e) {
        }

        return jAry.toString();
    }

    /**
     * Parses one object made by convItemToString. Null or empty input returns null, and so does
     * text that is not a JSON object. If a key exists with the wrong type, a getter throws after
     * the object was created, and the object is returned with only the fields set before that key.
     */
    public static ItemListData convStringToItem(String jStr) {
        ItemListData lstData = null;

        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {

                JSONObject jData = new JSONObject(jStr);
                lstData = new ItemListData();

                // Every field follows the same pattern: the value is taken only if the key exists
                // and is not JSON null, otherwise a fixed default is used. So {"key":null} and {}
                // both give "".
                lstData.setKey(jData.has(JsonKey.key.name()) && !jData.isNull(JsonKey.key.name()) ?
                        jData.getString(JsonKey.key.name()) : "");
                lstData.setSubject(jData.has(JsonKey.subject.name()) && !jData.isNull(JsonKey.subject.name()) ?
                        jData.getString(JsonKey.subject.name()) : "");
                // Runs after the String setter. The conditional has type JSONArray, so even its
                // null branch calls the JSONArray overload. Example: a jsasubject of ["a","b"]
                // sets the array, and getSubject then returns ["a","b"] whatever subject held.
                lstData.setSubject(jData.has(JsonKey.jsasubject.name()) && !jData.isNull(JsonKey.jsasubject.name()) ?
                        jData.getJSONArray(JsonKey.jsasubject.name()) : null);
                // A missing lstsubject passes "" on, and for that
                // ItemListDataSubject.convStringToList returns an empty list.
                lstData.setSubjectList(ItemListDataSubject.convStringToList(jData.has(JsonKey.lstsubject.name())
                        && !jData.isNull(JsonKey.lstsubject.name()) ? jData.getString(JsonKey.lstsubject.name()) : ""));
                lstData.setIsSelect(jData.has(JsonKey.is_select.name()) && !jData.isNull(JsonKey.is_select.name()) ?
                        jData.getBoolean(JsonKey.is_select.name()) : false);
                lstData.setIsMust(jData.has(JsonKey.is_Must.name()) && !jData.isNull(JsonKey.is_Must.name()) ?
                        jData.getBoolean(JsonKey.is_Must.name()) : false);
                lstData.setShowData(jData.has(JsonKey.showData.name()) && !jData.isNull(JsonKey.showData.name()) ?
                        jData.getString(JsonKey.showData.name()) : "");
                lstData.setCust_code(jData.has(JsonKey.cust_code.name()) && !jData.isNull(JsonKey.cust_code.name()) ?
                        jData.getString(JsonKey.cust_code.name()) : "");
                lstData.setImageID(jData.has(JsonKey.imageID.name()) && !jData.isNull(JsonKey.imageID.name()) ?
                        jData.getInt(JsonKey.imageID.name()) : -1);
                lstData.setOrderbykey1(jData.has(JsonKey.orderbykey1.name()) && !jData.isNull(JsonKey.orderbykey1.name()) ?
                        jData.getString(JsonKey.orderbykey1.name()) : "");
                lstData.setOrderbykey2(jData.has(JsonKey.orderbykey2.name()) && !jData.isNull(JsonKey.orderbykey2.name()) ?
                        jData.getString(JsonKey.orderbykey2.name()) : "");
                lstData.setTextColor(jData.has(JsonKey.textColor.name()) && !jData.isNull(JsonKey.textColor.name()) ?
                        jData.getInt(JsonKey.textColor.name()) : -1);
                lstData.setIsBold(jData.has(JsonKey.isBold.name()) && !jData.isNull(JsonKey.isBold.name()) ?
                        jData.getBoolean(JsonKey.isBold.name()) : false);
                lstData.setForm_status(jData.has(JsonKey.form_status.name()) && !jData.isNull(JsonKey.form_status.name()) ?
                        jData.getString(JsonKey.form_status.name()) : "");
                lstData.setIsFlowFormIcon(jData.has(JsonKey.isFlowFormIcon.name()) && !jData.isNull(JsonKey.isFlowFormIcon.name()) ?
                        jData.getBoolean(JsonKey.isFlowFormIcon.name()) : false);
                // selectType defaults to 0, unlike imageID and textColor, which default to -1.
                lstData.setSelectType(jData.has(JsonKey.selectType.name()) && !jData.isNull(JsonKey.selectType.name()) ?
                        jData.getInt(JsonKey.selectType.name()) : 0);
                lstData.setCan_reportback(jData.has(JsonKey.can_reportback.name()) && !jData.isNull(JsonKey.can_reportback.name()) ?
                        jData.getString(JsonKey.can_reportback.name()) : "");
                lstData.setCan_close(jData.has(JsonKey.can_close.name()) && !jData.isNull(JsonKey.can_close.name()) ?
                        jData.getString(JsonKey.can_close.name()) : "");
                // is_lock defaults to "" here, while a newly built object holds null in that
                // field.
                lstData.setIslock(jData.has(JsonKey.is_lock.name()) && !jData.isNull(JsonKey.is_lock.name()) ?
                        jData.getString(JsonKey.is_lock.name()) : "");
                lstData.setIsExpand(jData.has(JsonKey.isExpand.name()) && !jData.isNull(JsonKey.isExpand.name()) ?
                        jData.getBoolean(JsonKey.isExpand.name()) : false);

            } catch (JSONException e) {
            }
        }

        // Null only when the input was null or empty or failed to parse as an object.
        return lstData;
    }

    /**
     * Parses an array made by convListToString into items in the same order. Null or empty input,
     * or text that is not a JSON array, gives an empty list, never null. An element that is not an
     * object, or a field of the wrong type, stops the loop, and only the items finished before it
     * are returned.
     */
    public static List<ItemListData> convStringToList(String jStr) {
        List<ItemListData> lstData = new ArrayList<ItemListData>();

        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {

                JSONArray jAry = new JSONArray(jStr);
                for (int i = 0; i < jAry.length(); i++) {
                    JSONObject jData = jAry.getJSONObject(i);
                    ItemListData lstItem = new ItemListData();

                    // Field handling matches convStringToItem, including the two setSubject calls
                    // in the same order.
                    lstItem.setKey(jData.has(JsonKey.key.name()) && !jData.isNull(JsonKey.key.name()) ?
                            jData.getString(JsonKey.key.name()) : "");
                    lstItem.setSubject(jData.has(JsonKey.subject.name()) && !jData.isNull(JsonKey.subject.name()) ?
                            jData.getString(JsonKey.subject.name()) : "");
                    lstItem.setSubject(jData.has(JsonKey.jsasubject.name()) && !jData.isNull(JsonKey.jsasubject.name()) ?
                            jData.getJSONArray(JsonKey.jsasubject.name()) : null);
                    lstItem.setSubjectList(ItemListDataSubject.convStringToList(jData.has(JsonKey.lstsubject.name())
                            && !jData.isNull(JsonKey.lstsubject.name()) ? jData.getString(JsonKey.lstsubject.name()) : ""));
                    lstItem.setIsSelect(jData.has(JsonKey.is_select.name()) && !jData.isNull(JsonKey.is_select.name()) ?
                            jData.getBoolean(JsonKey.is_select.name()) : false);
                    lstItem.setIsMust(jData.has(JsonKey.is_Must.name()) && !jData.isNull(JsonKey.is_Must.name()) ?
                            jData.getBoolean(JsonKey.is_Must.name()) : false);
                    lstItem.setShowData(jData.has(JsonKey.showData.name()) && !jData.isNull(JsonKey.showData.name()) ?
                            jData.getString(JsonKey.showData.name()) : "");
                    lstItem.setCust_code(jData.has(JsonKey.cust_code.name()) && !jData.isNull(JsonKey.cust_code.name()) ?
                            jData.getString(JsonKey.cust_code.name()) : "");
                    lstItem.setImageID(jData.has(JsonKey.imageID.name()) && !jData.isNull(JsonKey.imageID.name()) ?
                            jData.getInt(JsonKey.imageID.name()) : -1);
                    lstItem.setOrderbykey1(jData.has(JsonKey.orderbykey1.name()) && !jData.isNull(JsonKey.orderbykey1.name()) ?
                            jData.getString(JsonKey.orderbykey1.name()) : "");
                    lstItem.setOrderbykey2(jData.has(JsonKey.orderbykey2.name()) && !jData.isNull(JsonKey.orderbykey2.name()) ?
                            jData.getString(JsonKey.orderbykey2.name()) : "");
                    lstItem.setTextColor(jData.has(JsonKey.textColor.name()) && !jData.isNull(JsonKey.textColor.name()) ?
                            jData.getInt(JsonKey.textColor.name()) : -1);
                    lstItem.setIsBold(jData.has(JsonKey.isBold.name()) && !jData.isNull(JsonKey.isBold.name()) ?
                            jData.getBoolean(JsonKey.isBold.name()) : false);
                    lstItem.setForm_status(jData.has(JsonKey.form_status.name()) && !jData.isNull(JsonKey.form_status.name()) ?
                            jData.getString(JsonKey.form_status.name()) : "");
                    lstItem.setIsFlowFormIcon(jData.has(JsonKey.isFlowFormIcon.name()) && !jData.isNull(JsonKey.isFlowFormIcon.name()) ?
                            jData.getBoolean(JsonKey.isFlowFormIcon.name()) : false);
                    lstItem.setSelectType(jData.has(JsonKey.selectType.name()) && !jData.isNull(JsonKey.selectType.name()) ?
                            jData.getInt(JsonKey.selectType.name()) : 0);
                    lstItem.setCan_reportback(jData.has(JsonKey.can_reportback.name()) && !jData.isNull(JsonKey.can_reportback.name()) ?
                            jData.getString(JsonKey.can_reportback.name()) : "");
                    lstItem.setCan_close(jData.has(JsonKey.can_close.name()) && !jData.isNull(JsonKey.can_close.name()) ?
                            jData.getString(JsonKey.can_close.name()) : "");
                    lstItem.setIslock(jData.has(JsonKey.is_lock.name()) && !jData.isNull(JsonKey.is_lock.name()) ?
                            jData.getString(JsonKey.is_lock.name()) : "");
                    lstItem.setIsExpand(jData.has(JsonKey.isExpand.name()) && !jData.isNull(JsonKey.isExpand.name()) ?
                            jData.getBoolean(JsonKey.isExpand.name()) : false);
                    // Added only after all its fields are read, so an element that fails partway
                    // is never included.
                    lstData.add(lstItem);
                }
            } catch (JSONException e) {
            }
        }

        // The list may be shorter than the JSON array if parsing stopped early.
        return lstData;
    }

    /**
     * Returns a new list holding the same item objects whose isSelect is true, in their original
     * order, and a null list gives an empty one. Changing a returned item also changes the item in
     * the input list.
     */
    public static List<ItemListData> getSelectItem(List<ItemListData> lstItem) {
        List<ItemListData> lstData = new ArrayList<ItemListData>();

        if (lstItem != null) {
            for (int i = 0; i < lstItem.size(); i++) {
                if (lstItem.get(i).getIsSelect()) {
                    lstData.add(lstItem.get(i));
                }
            }
        }

        return lstData;
    }

    public String getKey() {
        return strKey;
    }

    public void setKey(String strKey) {
        this.strKey = strKey;
    }

    /**
     * If jsaSubject is set, returns its JSON text, for example ["x"], and ignores strSubject.
     * Otherwise returns strSubject, which may be null.
     */
    public String getSubject() {
        return jsaSubject != null ? jsaSubject.toString() : strSubject;
    }

    public void setSubject(String str) {
        strSubject = str;
    }

    /**
     * Null unless an array was given to the JSONArray overload of setSubject or restored by
     * readObject.
     */
    public JSONArray getJSONSubject() {
        return jsaSubject;
    }

    /**
     * This overload is chosen by the argument's static type. Passing a null JSONArray clears the
     * array, so getSubject falls back to strSubject.
     */
    public void setSubject(JSONArray jsa) {
        jsaSubject = jsa;
    }

    /**
     * Writes the non-transient fields first, then the array as one extra object. readObject must
     * read them back in that same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Null is written when no array is set, so readObject can tell that case apart from an
        // empty array.
        out.writeObject(jsaSubject != null ? jsaSubject.toString() : null);
    }

    /**
     * Mirrors writeObject: it reads the default fields, then turns the extra string back into a
     * JSONArray, or null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String str = (String) in.readObject();
        try {
            jsaSubject = str != null ? new JSONArray(str) : null;
        } catch (JSONException e) {
            // Text that cannot be parsed as a JSON array fails the whole read with
            // InvalidObjectException, which carries the parser's message.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    public List<ItemListDataSubject> getSubjectList() {
        return lstSubject;
    }

    public void setSubjectList(List<ItemListDataSubject> list) {
        lstSubject = list;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean getIsMust() {
        return isMust;
    }

    public void setIsMust(boolean isMust) {
        this.isMust = isMust;
    }

    public String getShowData() {
        return strShowData;
    }

    public void setShowData(String strShowData) {
        this.strShowData = strShowData;
    }

    public String getCust_code() {
        return strCust_code;
    }

    /**
     * Stores "" in place of null, and the field also starts as "", so getCust_code never returns
     * null.
     */
    public void setCust_code(String strCust_code) {
        this.strCust_code = strCust_code != null ? strCust_code : "";
    }

    public int getImageID() {
        return intImageID;
    }

    public void setImageID(int intImageID) {
        this.intImageID = intImageID;
    }

    public String getOrderbykey1() {
        return strOrderbykey1;
    }

    public void setOrderbykey1(String strOrderbykey1) {
        this.strOrderbykey1 = strOrderbykey1;
    }

    public String getOrderbykey2() {
        return strOrderbykey2;
    }

    public void setOrderbykey2(String strOrderbykey2) {
        this.strOrderbykey2 = strOrderbykey2;
    }

    public int getTextColor() {
        return intTextColor;
    }

    public void setTextColor(int intTextColor) {
        this.intTextColor = intTextColor;
    }

    public boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(boolean isBold) {
        this.isBold = isBold;
    }

    public String getForm_status() {
        return strForm_status;
    }

    public void setForm_status(String strForm_status) {
        this.strForm_status = strForm_status;
    }

    public boolean getIsFlowFormIcon() {
        return isFlowFormIcon;
    }

    public void setIsFlowFormIcon(boolean isFlowFormIcon) {
        this.isFlowFormIcon = isFlowFormIcon;
    }

    public int getSelectType() {
        return iSelectType;
    }

    public void setSelectType(int iSelectType) {
        this.iSelectType = iSelectType;
    }

    public String getCan_reportback() {
        return can_reportback;
    }

    public void setCan_reportback(String can_reportback) {
        this.can_reportback = can_reportback;
    }

    public String getCan_close() {
        return can_close;
    }

    public void setCan_close(String can_close) {
        this.can_close = can_close;
    }

    public String getShiftCheckType() {
        return shiftCheckType;
    }

    public void setShiftCheckType(String shiftCheckType) {
        this.shiftCheckType = shiftCheckType;
    }

    public String getIslock() {
        return is_lock;
    }

    public void setIslock(String is_lock) {
        this.is_lock = is_lock;
    }

    public boolean getIsExpand() {
        return isExpand;
    }

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

}
