/*
 * Holds one process-status option as a value/text pair and converts single items and lists to and
 * from JSON text. The JSON key value is read through getID and written through setValue, and the
 * key text is read through getName and written through setText. Parsing turns missing or null keys
 * into "". The list parser returns an empty or shortened list on bad input, while the single-item
 * parser returns null or a partly filled item.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemProcStatus implements Serializable
{
    /**
     * The constant names are the JSON keys. Renaming one changes the key both written and
     * expected.
     */
    public enum JsonKey
    {
        value,
        text
    }



    private final static String TAG = ItemProcStatus.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Both fields start null. A null field is omitted from the JSON on writing, because put with a
     * null value removes the key.
     */
    private String strValue;
    private String strText;



    /**
     * A null item gives "{}". For example, an item with value "1" and text null gives
     * {"value":"1"}.
     */
    public static String convItemToString ( ItemProcStatus itemProcStatus )
    {
        JSONObject jsonObject = new JSONObject();


        if ( itemProcStatus != null )
        {
            try
            {
                jsonObject.put ( JsonKey.value.name(), itemProcStatus.getID() );
                jsonObject.put ( JsonKey.text.name(), itemProcStatus.getName() );
            }
            catch ( JSONException e ) {}
        }


        return jsonObject.toString();
    }


    /**
     * Uses the same two-key mapping as convItemToString. A null list gives an empty array. A
     * JSONException ends the loop, keeping the items already appended. A null element throws
     * NullPointerException, which is not caught.
     */
    public static JSONArray convListToJSONArray ( List<ItemProcStatus> lstItemProcStatus )
    {
        JSONArray jsonArray = new JSONArray();


        if ( lstItemProcStatus != null )
        {
            try
            {
                for ( int i = 0; i < lstItemProcStatus.size(); i ++ )
                {
                    JSONObject jsonObject = new JSONObject();


                    jsonObject.put ( JsonKey.value.name(), lstItemProcStatus.get ( i ).getID() );
                    jsonObject.put ( JsonKey.text.name(), lstItemProcStatus.get ( i ).getName() );

                    jsonArray.put ( jsonObject );
                }
            }
            catch ( JSONException e ) {}
        }


        return jsonArray;

    }


    /**
     * Text form of convListToJSONArray. For example, a null or empty list gives "[]".
     */
    public static String convListToString ( List<ItemProcStatus> lstItemProcStatus )
    {
        String strJSONRet = "";
        JSONArray jsonArray;


        jsonArray = ItemProcStatus.convListToJSONArray ( lstItemProcStatus );


        strJSONRet = jsonArray.toString();


        return strJSONRet;
    }


    /**
     * Returns null for null, "" or text that is not a JSON object. The item is created before its
     * keys are read, so a later failure returns it partly filled; the failure is logged.
     */
    @SuppressWarnings("unused")
    public static ItemProcStatus convStringToItem ( String strJSONData ) {
        ItemProcStatus itemProcStatus = null;


        if ( strJSONData != null && ! strJSONData.equalsIgnoreCase ( "" ) )
        {
            try
            {
                JSONObject jsonObject = new JSONObject ( strJSONData );


                itemProcStatus = new ItemProcStatus();

                itemProcStatus.setValue ( jsonObject.has ( JsonKey.value.name() ) && ! jsonObject.isNull ( JsonKey.value.name() ) ? jsonObject.getString ( JsonKey.value.name() ) : "" );
                itemProcStatus.setText ( jsonObject.has ( JsonKey.text.name() ) && ! jsonObject.isNull ( JsonKey.text.name() ) ? jsonObject.getString ( JsonKey.text.name() ) : "" );
            }
            catch ( JSONException e )
            {
                TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }


        return itemProcStatus;
    }


    /**
     * Never returns null. Parsing stops at the first element that fails, without logging, and
     * returns the items already completed. For example, [{"value":"1"},"x"] gives one item, with
     * text "".
     */
    public static List<ItemProcStatus> convStringToList(String strJSONData)
    {
        List<ItemProcStatus> lstProcStatus = new ArrayList<>();


        if ( strJSONData != null && ! strJSONData.equalsIgnoreCase ( "" ) )
        {
            try
            {
                JSONArray jsonArray;


                jsonArray = new JSONArray ( strJSONData );


                for ( int i = 0; i < jsonArray.length(); i ++ )
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemProcStatus itemProcStatus;


                    itemProcStatus = new ItemProcStatus();

                    itemProcStatus.setValue ( jsonObject.has ( JsonKey.value.name() ) && ! jsonObject.isNull ( JsonKey.value.name() ) ? jsonObject.getString ( JsonKey.value.name() ) : "" );
                    itemProcStatus.setText ( jsonObject.has ( JsonKey.text.name() ) && ! jsonObject.isNull ( JsonKey.text.name() ) ? jsonObject.getString ( JsonKey.text.name() ) : "" );


                    lstProcStatus.add(itemProcStatus);
                }

            }
            catch ( JSONException e ) {}
        }


        return lstProcStatus;
    }



    /**
     * Returns the field filled from the value key, and getName returns the field filled from the
     * text key.
     */
    public String getID() {
        return strValue;
    }

    public String getName() {
        return strText;
    }



    /**
     * Both setters are called by the parsers with "" in place of a missing or null key, so a
     * parsed item never holds null.
     */
    public void setText ( String strText )
    {
        this.strText = strText;
    }

    public void setValue ( String strValue )
    {
        this.strValue = strValue;
    }

}
