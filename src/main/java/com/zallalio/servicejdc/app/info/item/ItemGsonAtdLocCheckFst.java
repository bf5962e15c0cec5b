/*
 * Carries a location type, a permission flag and a round count. It converts them to and from JSON
 * with a new Gson that registers StringAdapterFactory on each call.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemGsonAtdLocCheckFst implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemGsonAtdLocCheckFst";
	
	public String loc_type;
	public boolean permission;
	public int round;

	/**
	 * Gson calls this no-argument constructor when parsing, so a key missing from the JSON leaves
	 * its field at "", false or 0 instead of null.
	 */
	public ItemGsonAtdLocCheckFst(){
		loc_type		=	"";
		permission	=	false;
		round			=	0;
	}



    //==========================================================
    //===	JSON	===
    //==========================================================
    public static String convItemToString(ItemGsonAtdLocCheckFst item){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(item);
    }

    public static ItemGsonAtdLocCheckFst convStringToItem(String str){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .fromJson(str, ItemGsonAtdLocCheckFst.class);
    }
}
