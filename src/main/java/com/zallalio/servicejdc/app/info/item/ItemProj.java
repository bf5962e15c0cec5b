/*
 * Holds one project's serial, ID and name as strings and converts single items and lists to and
 * from JSON text with the keys proj_sn, proj_id and proj_name. convListToString goes through
 * convListToJSONArray, and the two parsers share the same per-key fallback to "". The key mapping
 * is repeated in convItemToString, convListToJSONArray, convStringToItem and convStringToList, so
 * a field change touches all four.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemProj implements Serializable
{
    /**
     * The constant names double as the JSON keys through name(), so they must match the keys the
     * exchanged JSON uses.
     */
    public enum JsonKey
    {
        proj_sn,
        proj_id,
        proj_name
    }



    private final static String TAG = ItemProj.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * The three fields start null. A null field is left out when writing, because JSONObject.put
     * with null removes the key instead of storing a JSON null.
     */
    private String strProj_sn;
    private String strProj_id;
    private String strProj_name;



    /**
     * A null project gives "{}". A project with only proj_id set to "P1" gives {"proj_id":"P1"}.
     */
    public static String convItemToString ( ItemProj itemProj )
    {
        JSONObject jsonObject = new JSONObject();


        if ( itemProj != null )
        {
            try
            {
                jsonObject.put ( JsonKey.proj_sn.name(), itemProj.getProj_sn() );
                jsonObject.put ( JsonKey.proj_id.name(), itemProj.getProj_id() );
                jsonObject.put ( JsonKey.proj_name.name(), itemProj.getProj_name() );
            }
            catch ( JSONException e ) {}
        }


        return jsonObject.toString();
    }


    /**
     * Uses the same key mapping as convItemToString. A null list gives an empty array. A
     * JSONException stops the loop and keeps what was appended. A null element throws
     * NullPointerException, which is not caught here.
     */
    public static JSONArray convListToJSONArray ( List<ItemProj> lstItemProj )
    {
        JSONArray jsonArray = new JSONArray();


        if ( lstItemProj != null )
        {
            try
            {
                for ( int i = 0; i < lstItemProj.size(); i ++ )
                {
                    JSONObject jsonObject = new JSONObject();


                    jsonObject.put ( JsonKey.proj_sn.name(), lstItemProj.get ( i ).getProj_sn() );
                    jsonObject.put ( JsonKey.proj_id.name(), lstItemProj.get ( i ).getProj_id() );
                    jsonObject.put ( JsonKey.proj_name.name(), lstItemProj.get ( i ).getProj_name() );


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
    public static String convListToString ( List<ItemProj> lstItemProj )
    {
        String strJSONRet = "";
        JSONArray jsonArray;


        jsonArray = ItemProj.convListToJSONArray ( lstItemProj );


        strJSONRet = jsonArray.toString();


        return strJSONRet;
    }


    /**
     * Returns null for a null or "" input, or for text that does not parse as a JSON object, and
     * logs parse failures. Because the item is created before its keys are read, a failure on a
     * later key returns it partly filled.
     */
    @SuppressWarnings("unused")
    public static ItemProj convStringToItem ( String strJSONData )
    {
        ItemProj itemProj = null;


        if ( strJSONData != null && ! strJSONData.equalsIgnoreCase ( "" ) )
        {
            try
            {
                JSONObject jsonObject = new JSONObject ( strJSONData );


                itemProj = new ItemProj();

                // A missing or JSON-null key becomes "". For example,
                // {"proj_sn":null,"proj_name":"A"} gives sn "", id "" and name "A".
                itemProj.setProj_sn ( jsonObject.has ( JsonKey.proj_sn.name() ) && ! jsonObject.isNull ( JsonKey.proj_sn.name() ) ? jsonObject.getString ( JsonKey.proj_sn.name() ) : "" );
                itemProj.setProj_id ( jsonObject.has ( JsonKey.proj_id.name() ) && ! jsonObject.isNull ( JsonKey.proj_id.name() ) ? jsonObject.getString ( JsonKey.proj_id.name() ) : "" );
                itemProj.setProj_name ( jsonObject.has ( JsonKey.proj_name.name() ) && ! jsonObject.isNull ( JsonKey.proj_name.name() ) ? jsonObject.getString ( JsonKey.proj_name.name() ) : "" );
            }
            catch ( JSONException e )
            {
                TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }


        return itemProj;
    }


    /**
     * Never returns null. A null or "" input gives an empty list. A parse failure is dropped
     * without logging and leaves only the projects completed before it.
     */
    public static List<ItemProj> convStringToList(String strJSONData)
    {
        List<ItemProj> lstProj = new ArrayList<>();


        if ( strJSONData != null && ! strJSONData.equalsIgnoreCase ( "" ) )
        {
            try
            {
                JSONArray jsonArray;


                jsonArray = new JSONArray ( strJSONData );


                for ( int i = 0; i < jsonArray.length(); i ++ )
                {
                    // getJSONObject throws when the element is not an object, which ends the loop
                    // at that index. For example, [{"proj_id":"1"},[]] yields one project.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemProj itemProj;


                    itemProj = new ItemProj();

                    itemProj.setProj_sn ( jsonObject.has ( JsonKey.proj_sn.name() ) && ! jsonObject.isNull ( JsonKey.proj_sn.name() ) ? jsonObject.getString ( JsonKey.proj_sn.name() ) : "" );
                    itemProj.setProj_id ( jsonObject.has ( JsonKey.proj_id.name() ) && ! jsonObject.isNull ( JsonKey.proj_id.name() ) ? jsonObject.getString ( JsonKey.proj_id.name() ) : "" );
                    itemProj.setProj_name ( jsonObject.has ( JsonKey.proj_name.name() ) && ! jsonObject.isNull ( JsonKey.proj_name.name() ) ? jsonObject.getString ( JsonKey.proj_name.name() ) : "" );


                    // The project is added only after all three keys are read, so a failing
                    // element is never half-added.
                    lstProj.add ( itemProj );
                }

            }
            catch ( JSONException e ) {}
        }


        return lstProj;
    }



    /**
     * Returns null until set, or "" when parsing found the key missing or null.
     */
    public String getProj_id() {
        return strProj_id;
    }

    public String getProj_name() {
        return strProj_name;
    }

    public String getProj_sn() {
        return strProj_sn;
    }



    public void setProj_id ( String strProj_id ) {
        this.strProj_id = strProj_id;
    }

    public void setProj_name ( String strProj_name ) {
        this.strProj_name = strProj_name;
    }

    public void setProj_sn ( String strProj_sn ) {
        this.strProj_sn = strProj_sn;
    }

}
