/*
 * Parses a watermark setting string into ItemAppWaterMarkData entries. "^^" separates entries, and
 * "|" separates each entry's location, type and content, in that order.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemAppWaterMark implements Serializable {
    private static final String TAG = ItemAppWaterMark.class.getSimpleName();

    private static final String REGX_ITEMS_SYMBOL = "\\^\\^";
    private static final String REGX_SPLIT_SYMBOL = "\\|";
    private ArrayList<ItemAppWaterMarkData> lstItemAppWaterMarkData = new ArrayList<>();
    private static final long serialVersionUID = 1L;

    /**
     * The -1 limit keeps empty fields. Missing fields become "" and fields past the third are
     * ignored, so "LT|sys|[datetime]^^RB|def" yields (LT, sys, [datetime]) and (RB, def, ""). A
     * null string throws NullPointerException.
     */
    public ItemAppWaterMark(String strMainData){
        String [] strItemsAry = strMainData.split(REGX_ITEMS_SYMBOL,-1);
        for (int i = 0; i < strItemsAry.length; i++){
            String [] strItemSplit = strItemsAry[i].split(REGX_SPLIT_SYMBOL,-1);
            if(strItemSplit.length >= 3)
                lstItemAppWaterMarkData.add(new ItemAppWaterMarkData(strItemSplit[0],strItemSplit[1],strItemSplit[2]));
            else if(strItemSplit.length == 2)
                lstItemAppWaterMarkData.add(new ItemAppWaterMarkData(strItemSplit[0],strItemSplit[1],""));
            else if(strItemSplit.length == 1)
                lstItemAppWaterMarkData.add(new ItemAppWaterMarkData(strItemSplit[0],"",""));
            else
                lstItemAppWaterMarkData = null;
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this object.
     */
    public ArrayList<ItemAppWaterMarkData> getItemAppWaterMarkData(){
        return lstItemAppWaterMarkData;
    }
}
