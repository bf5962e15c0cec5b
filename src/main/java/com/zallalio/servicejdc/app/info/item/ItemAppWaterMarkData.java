/*
 * Models one watermark entry of three strings (location, type, content) and resolves them to
 * WaterMarkType values. getLocation maps the location to a corner through WaterMarkPosition names,
 * and getSystemParamType maps a "sys" entry's bracketed placeholder content to the matching type.
 * Static helpers convert entry lists to and from JSON with Gson, and getJobPiData extracts a
 * name-tagged value from a "|"-separated string. After construction only setContent changes an
 * entry.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ItemAppWaterMarkData implements Serializable {
    private static final String TAG = ItemAppWaterMarkData.class.getSimpleName();

    /**
     * These are placeholder tokens a "sys" entry's content can hold. With brackets stripped, each
     * of them and CUSTNAME_PARAMETER matches a WaterMarkPosition constant name, which is what
     * getSystemParamType relies on.
     */
    public static final String DATETIME_PARAMETER = "[datetime]",LOCATION_PARAMETER = "[location]",JOB_PI_ROUTE_NAME_PARAMETER = "[JobPiRouteName]"
            ,JOB_PI_LOC_ID_PARAMETER = "[JobPiLocId]",JOB_PI_LOC_NAME_PARAMETER = "[JobPiLocName]",USER_PARAMETER = "[user]",PHOTO_SRC_PARAMETER = "[PhotoSrc]";
    private static final String CUSTNAME_PARAMETER = "[CustName]";
    private static final String PARAMETER_TYPE_DEF = "def", PARAMETER_TYPE_BUNDLE = "bundle";
    public static final String PARAMETER_TYPE_SYS = "sys";
    public enum WaterMarkType{leftTop,rightTop,leftBottom,rightBottom,
        datetime,location,user,CustName,PhotoSrc,JobPiRouteName,JobPiLocId,JobPiLocName,noresult
    }
    /**
     * Each constant carries a fixed string returned by getDef: "Y" for watermark_camera and "N"
     * for watermark_album.
     */
    public enum WaterMarkSettings{
        watermark_camera("Y"),watermark_album("N");

        private String def;

        WaterMarkSettings(String def)
        {
            this.def = def;
        }

        public String getDef(){
            return this.def;
        }
    }
    /**
     * getLocation and getSystemParamType look constants up with valueOf by their Java names, not
     * by code, so "RB" resolves to rightBottom and "datetime" to datetime. The match is
     * case-sensitive.
     */
    public enum WaterMarkPosition
    {
        LT("LT","leftTop", WaterMarkType.leftTop, 0),
        RT("RT", "rightTop", WaterMarkType.rightTop, 1),
        LB("LB","leftBottom", WaterMarkType.leftBottom,2),
        RB("RB", "rightBottom", WaterMarkType.rightBottom,4),
        datetime(DATETIME_PARAMETER, DATETIME_PARAMETER, WaterMarkType.datetime ,5),
        location(LOCATION_PARAMETER,LOCATION_PARAMETER, WaterMarkType.location,6),
        user(USER_PARAMETER,USER_PARAMETER, WaterMarkType.user , 7),
        CustName(CUSTNAME_PARAMETER,CUSTNAME_PARAMETER, WaterMarkType.CustName,8),
        PhotoSrc(PHOTO_SRC_PARAMETER,PHOTO_SRC_PARAMETER, WaterMarkType.PhotoSrc,9),
        JobPiRouteName(JOB_PI_ROUTE_NAME_PARAMETER,JOB_PI_ROUTE_NAME_PARAMETER, WaterMarkType.JobPiRouteName,10),
        JobPiLocId(JOB_PI_LOC_ID_PARAMETER,JOB_PI_LOC_ID_PARAMETER, WaterMarkType.JobPiLocId,11),
        JobPiLocName(JOB_PI_LOC_NAME_PARAMETER,JOB_PI_LOC_NAME_PARAMETER,WaterMarkType.JobPiLocName,12),
        noResult("no result","no result", WaterMarkType.noresult,99);

        private String code;
        private String name;
        private WaterMarkType type;
        private int index;

        WaterMarkPosition(String code,String name,WaterMarkType type,int index)
        {
            this.code = code;
            this.name = name;
            this.type = type;
            this.index = index;
        }

        public WaterMarkType getWaterMapType(){
            return this.type;
        }
    }


    private String location, content, type;

    public ItemAppWaterMarkData(String location, String type, String content){
        this.location = location;
        this.type = type;
        this.content = content;
    }

    /**
     * Gson reflection writes each entry's location, content and type instance fields, and by
     * default leaves out static fields such as TAG.
     */
    public static String convListToString(List<ItemAppWaterMarkData> items) {
        String data = new GsonBuilder().
                registerTypeAdapterFactory(new StringAdapterFactory()).
                create().
                toJson(items);
        return data;
    }

    /**
     * Passes the generic list type captured by a TypeToken to GsonHelper.fromJson2 and casts the
     * result to that list type.
     */
    public static List<ItemAppWaterMarkData> convStringToList(String jsonStr){
        List<ItemAppWaterMarkData> result = null;
        Type type = new TypeToken<List<ItemAppWaterMarkData>>(){}.getType();
        result = (List<ItemAppWaterMarkData>) GsonHelper.fromJson2(jsonStr,type);
        return result;
    }

    /**
     * Returns the first "|"-separated piece that contains the type's name, with every occurrence
     * of that name removed, or "" when no piece has it. For example,
     * "JobPiLocId123|JobPiLocNameLobby" with JobPiLocName gives "Lobby". Null data throws
     * NullPointerException.
     */
    public static String getJobPiData(String data, ItemAppWaterMarkData.WaterMarkType type) {
        String [] strSplitData;
        String result = "";
        if(data.contains(type.name())) {
            strSplitData = data.split("\\|");
            for (String str : strSplitData)
                if(str.contains(type.name())) {
                    result = str.replace(type.name(), "");
                    break;
                }
        }
        return result;
    }

    public String getContent(){
        return this.content;
    }

    /**
     * valueOf throws for a null or unknown name, and the catch turns that into noresult. So "LT"
     * gives leftTop, while "lt" or "" gives noresult.
     */
    public WaterMarkType getLocation(){
        WaterMarkType type = WaterMarkType.noresult;
        try {
            type = ItemAppWaterMarkData.WaterMarkPosition.valueOf(this.location).getWaterMapType();
        }catch (Exception ex)
        {
            type = WaterMarkType.noresult;
        }
        return type;
    }

    /**
     * type must be non-null, and for "sys" so must content. Only a "sys" entry whose content is
     * one of the eight placeholders resolves: "[JobPiLocId]" strips to "JobPiLocId" and returns
     * WaterMarkType.JobPiLocId. "def" entries and any other content return noresult.
     */
    public WaterMarkType getSystemParamType(){
        String content = this.content, className = "";
        if((type.equals(PARAMETER_TYPE_SYS) && ((content.equals(DATETIME_PARAMETER) || content.equals(LOCATION_PARAMETER) || content.equals(CUSTNAME_PARAMETER) || content.equals(PHOTO_SRC_PARAMETER) || content.equals(JOB_PI_ROUTE_NAME_PARAMETER) || content.equals(JOB_PI_LOC_ID_PARAMETER) || content.equals(JOB_PI_LOC_NAME_PARAMETER) || content.equals(USER_PARAMETER))))){
            className = content.replaceAll("^[\\[]","").replaceAll("[\\]]$","");
        }else if(type.equals(PARAMETER_TYPE_BUNDLE)) {
            // No WaterMarkPosition constant is named "address", so a "bundle" item maps to none.
            return WaterMarkType.noresult;
        }
        else {
            return WaterMarkType.noresult;
        }
        return ItemAppWaterMarkData.WaterMarkPosition.valueOf(className).getWaterMapType();
    }

    public String getType(){
        return this.type;
    }

    public void setContent(String value){
        this.content = value;
    }
}
