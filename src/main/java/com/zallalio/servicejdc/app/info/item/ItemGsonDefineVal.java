/*
 * Holds one definition pair, an id and a value, and converts lists and maps of such pairs to and
 * from JSON. Lists are written with a Gson that registers StringAdapterFactory and read through
 * GsonHelper.fromJson2. convStringToMap reads the same list form and then indexes the entries by
 * id.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemGsonDefineVal implements Serializable {

	private static final long serialVersionUID = -7570614406446995087L;
	public static final String TAG = "ItemGsonDefineVal";
	
	@Expose
	@SerializedName("def_id")
	private String defId;
	@Expose
	@SerializedName("def_value")
	private String defValue;


    //==========================================================
    //=== GSON ===
    //==========================================================
    public static String convListToString(List<ItemGsonDefineVal> list){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(list);
    }
    public static String convMapToString(LinkedHashMap<String, ItemGsonDefineVal>map){
        // Writes a JSON object keyed by the map's keys, using a plain Gson without
        // StringAdapterFactory.
        return new Gson().toJson(map);
    }

    //----------------------
    // 給確定內容字串型態用
    public static List<ItemGsonDefineVal> convStringToList(String str){
        return GsonHelper.fromJson2(str, new TypeToken<List<ItemGsonDefineVal>>(){}.getType());
    }

    public static Map<String, ItemGsonDefineVal> convStringToMap(String str){
        // Unlike the object form written by convMapToString, this input is a JSON array of pairs.
        // For example, [{"def_id":"a","def_value":"1"},{"def_id":"a","def_value":"2"}] yields one
        // entry "a" with value "2", because a later duplicate id replaces the earlier one.
        List<ItemGsonDefineVal> list = GsonHelper.fromJson2(str, new TypeToken<List<ItemGsonDefineVal>>(){}.getType());
        // This is a HashMap, so entry order does not follow the array, and a null def_id becomes
        // the null key.
        Map<String, ItemGsonDefineVal> map = new HashMap<String, ItemGsonDefineVal>();
        if(list != null){
            try{
                for(ItemGsonDefineVal data : list){
                    map.put(data.getDefId(), data);
                }
            } catch (Exception e){
                // A failure, such as a null element in the list, is only logged, and the map keeps
                // the entries added before it.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, e.getMessage());
            }
        }
        return map;
    }
	
	//++++++++++++++++++++++++++++++++++++++++++++++++	
	public String getDefId() {
		return defId;
	}



	public String getDefValue() {
		return defValue;
	}



	public void setDefId(String defId) {
		this.defId = defId;
	}



	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}	
	
}
