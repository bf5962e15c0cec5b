/*
 * Holds one map point as strings: title, subtitle, latitude, longitude, time, time source,
 * location type and app time zone, plus an int icon. convItemToString and convStringToItem move it
 * to and from a flat JSON object keyed by the JsonKey names. getReturnString builds a
 * pipe-separated form of a subset of the fields. The string fields start as empty strings, so the
 * emptiness checks in getReturnString work on a freshly built item.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemMap implements Serializable{
    private static final long serialVersionUID = 1L;
    private final static String TAG = "ItemMap";

    private String  strTitle        = "";
    private String  strSubtitle     = "";

    private String  strLat          = "";
    private String  strLng          = "";

    /**
     * Starts at 0 on a new object, but convStringToItem sets -1 when the Icon key is absent or
     * JSON null, so the two paths give different no-icon values.
     */
    private int     resIcon;

    private String  strTime         = "";

    private String  strTSource      = "";

    private String  strLocationType = "";
    private String  strAppTimeZone  = "";

    /**
     * A null item gives "{}" because the empty JSONObject is still turned into a string. Otherwise
     * all nine JsonKey fields are written, with Icon as a number.
     */
    public static String convItemToString(ItemMap itemMap) {
        JSONObject jsonItem = new JSONObject();

        try {
            if (itemMap != null) {
                jsonItem.put(JsonKey.Title.name(),      itemMap.getTitle());
                jsonItem.put(JsonKey.Subtitle.name(),   itemMap.getSubtitle());
                jsonItem.put(JsonKey.Lat.name(),        itemMap.getLat());
                jsonItem.put(JsonKey.Lng.name(),        itemMap.getLng());
                jsonItem.put(JsonKey.Icon.name(),       itemMap.getIcon());
                jsonItem.put(JsonKey.LocationType.name(),itemMap.getLocationType());
                jsonItem.put(JsonKey.AppTimeZone.name(),itemMap.getAppTimeZone());
                jsonItem.put(JsonKey.Time.name(),       itemMap.getTime());
                jsonItem.put(JsonKey.TSource.name(),    itemMap.getTSource());
            }
        }
        catch (JSONException e) {}

        return jsonItem.toString();
    }

    /**
     * Returns null for null or empty input and for text that does not parse as a JSON object. A
     * missing or JSON-null key falls back to "" for string fields and to -1 for Icon.
     */
    public static ItemMap convStringToItem(String strItem) {
        ItemMap     itemMap = null;

        if ((strItem != null) && (!strItem.equalsIgnoreCase(""))) {
            try {
                JSONObject jsonItem     = new JSONObject(strItem);

                itemMap = new ItemMap();

                // The setters run in this fixed order. A JSONException part way through, such as
                // Icon holding "abc" for getInt, returns the item with Title through Lng already
                // filled and the later fields left at their defaults.
                itemMap.setTitle(jsonItem.has(JsonKey.Title.name())? (jsonItem.isNull(JsonKey.Title.name())? "" : jsonItem.getString(JsonKey.Title.name())) : "");
                itemMap.setSubtitle(jsonItem.has(JsonKey.Subtitle.name())? (jsonItem.isNull(JsonKey.Subtitle.name())? "" : jsonItem.getString(JsonKey.Subtitle.name())) : "");
                itemMap.setLat(jsonItem.has(JsonKey.Lat.name())? (jsonItem.isNull(JsonKey.Lat.name())? "" : jsonItem.getString(JsonKey.Lat.name())) : "");
                itemMap.setLng(jsonItem.has(JsonKey.Lng.name())? (jsonItem.isNull(JsonKey.Lng.name())? "" : jsonItem.getString(JsonKey.Lng.name())) : "");
                itemMap.setIcon(jsonItem.has(JsonKey.Icon.name())? (jsonItem.isNull(JsonKey.Icon.name())? -1 : jsonItem.getInt(JsonKey.Icon.name())) : -1);
                itemMap.setLocationType(jsonItem.has(JsonKey.LocationType.name())? (jsonItem.isNull(JsonKey.LocationType.name())? "" : jsonItem.getString(JsonKey.LocationType.name())) : "");
                itemMap.setAppTimeZone(jsonItem.has(JsonKey.AppTimeZone.name())? (jsonItem.isNull(JsonKey.AppTimeZone.name())? "" : jsonItem.getString(JsonKey.AppTimeZone.name())) : "");
                itemMap.setTime(jsonItem.has(JsonKey.Time.name())? (jsonItem.isNull(JsonKey.Time.name())? "" : jsonItem.getString(JsonKey.Time.name())) : "");
                itemMap.setTSource(jsonItem.has(JsonKey.TSource.name())? (jsonItem.isNull(JsonKey.TSource.name())? "" : jsonItem.getString(JsonKey.TSource.name())) : "");
            }
            catch (JSONException e) {
                // Parse errors are only traced at verbose level, so the caller sees either null or
                // a partly filled item.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemMap;
    }

    public String getAppTimeZone() {
        return strAppTimeZone;
    }

    public int getIcon() {
        return resIcon;
    }

    public String getLat() {
        return strLat;
    }

    public String getLng() {
        return strLng;
    }

    public String getLocationType() {
        return strLocationType;
    }

    public String getReturnString() {
        // Returns "" when lat, lng and time are all empty. Otherwise it joins six fields with "|"
        // and leaves out subtitle, icon and location type. E.g. title "A", lat "25.0", lng
        // "121.5", time "10:00" and empty source and zone give "A|25.0|121.5|10:00||".
        return (strLat.equalsIgnoreCase("") && strLng.equalsIgnoreCase("") && strTime.equalsIgnoreCase(""))? "" :
            strTitle + "|" + strLat + "|" + strLng + "|" + strTime + "|" + strTSource + "|" + strAppTimeZone;
    }

    public String getSubtitle() {
        return strSubtitle;
    }

    public String getTSource() {
        return strTSource;
    }

    public String getTime() {
        return strTime;
    }

    public String getTitle() {
        return strTitle;
    }

    public void setAppTimeZone(String strAppTimeZone) {
        this.strAppTimeZone = strAppTimeZone;
    }

    public void setIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public void setLat(String strLat) {
        this.strLat = strLat;
    }

    public void setLng(String strLng) {
        this.strLng = strLng;
    }

    public void setLocationType(String strLocationType) {
        this.strLocationType = strLocationType;
    }

    public void setSubtitle(String strSubtitle) {
        this.strSubtitle = strSubtitle;
    }

    public void setTSource(String strTSource) {
        this.strTSource = strTSource;
    }

    public void setTime(String strTime) {
        this.strTime = strTime;
    }

    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    /**
     * The constant names are the literal JSON keys. Renaming one changes the stored format, and
     * strings written under the old name then fall back to defaults when read.
     */
    public enum JsonKey {
        Title,
        Subtitle,
        Lat,
        Lng,
        Time,
        TSource,
        Icon,
        LocationType,
        AppTimeZone
    }
}
