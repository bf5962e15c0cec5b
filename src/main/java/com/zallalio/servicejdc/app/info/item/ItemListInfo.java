/*
 * Converts item lists of title/value string pairs between objects and JSON. Gson handles single
 * items, lists and their string forms. org.json builds a JSONArray field by field. Both routes
 * write the keys "title" and "val", so the Gson readers can read back a string from either one.
 * Each Gson call builds a new Gson with StringAdapterFactory registered, so calls share no Gson
 * instance.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ItemListInfo {

    public enum JsonKey {
        title,
        val
    }

    @Expose
    @SerializedName("title")
    private     String  title;
    @Expose
    @SerializedName("val")
    private     String  val;

    public static String convItemToString(ItemListInfo itemListInfo) {
        Gson        gson        = new GsonBuilder()
                                    .registerTypeAdapterFactory(new StringAdapterFactory())
                                    .create();
        String      returnString= gson.toJson(itemListInfo);

        return returnString;
    }

    /**
     * A null list gives an empty array. Otherwise each element becomes one object with title and
     * val, in list order; e.g. one item gives [{"title":"A","val":"1"}].
     */
    public static JSONArray convListToJSONArray(List<ItemListInfo> arrListItem) {
        JSONArray jsonArray = new JSONArray();

        try {
            if (arrListItem != null) {
                for (int i = 0; i < arrListItem.size(); i++) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put(JsonKey.title.name(),    arrListItem.get(i).getTitle());
                    jsonObject.put(JsonKey.val.name(),      arrListItem.get(i).getVal());

                    jsonArray.put(jsonObject);
                }
            }
        }
        catch (JSONException e) {}

        // The try wraps the whole loop, so if put throws, the loop stops and the array holds only
        // the objects added before the failing element.
        return jsonArray;
    }

    public static String convListToString(List<ItemListInfo> arrListItem) {
        Gson        gson        = new GsonBuilder()
                                    .registerTypeAdapterFactory(new StringAdapterFactory())
                                    .create();
        String      returnString= gson.toJson(arrListItem);

        return returnString;
    }

    public static ItemListInfo convStringToItem(String strItemJSON) {
        Gson        gson        = new GsonBuilder()
                                    .registerTypeAdapterFactory(new StringAdapterFactory())
                                    .create();
        ItemListInfo itemListInfo= gson.fromJson(strItemJSON, ItemListInfo.class);

        return itemListInfo;
    }

    public static List<ItemListInfo> convStringToList(String strListJSON) {
        List<ItemListInfo> listItem;
        // The TypeToken keeps the generic List<ItemListInfo> type at run time, which a plain class
        // literal cannot carry because of type erasure.
        Type               type     = new TypeToken<List<ItemListInfo>>(){}.getType();

        listItem = (List<ItemListInfo>) GsonHelper.fromJson2(strListJSON, type);

        return listItem;
    }

    public String getTitle() {
        return title;
    }

    public String getVal() {
        return val;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
