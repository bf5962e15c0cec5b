/*
 * Holds one personal customer's detail record, eight string fields plus lists of phones,
 * e-accounts and addresses, and converts it to and from JSON text. Writing goes field by field
 * into a JSONObject, and each nested list is turned into a JSONArray by its element class's own
 * convListToJSONArray. Reading reverses this: every string key falls back to "" when it is absent
 * or JSON null, and each nested value is read as a string and handed to the element class's
 * convStringToList. The same key-to-field mapping is written out in four places: convItemToString,
 * convListToJSONArray, convStringToItem and convStringToList. Adding or renaming a field means
 * editing all four.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemPersonalCustDetail implements Serializable
{
    /**
     * The constant names are the JSON keys themselves, read through name(), so renaming a constant
     * changes the key written and expected on the wire; declaration order plays no part.
     */
    public enum JsonKey
    {
        cust_code,
        cust_id,
        cust_name,
        cust_title,
        type_names,
        sales_names,
        enabled,
        memo,
        phones,
        e_accounts,
        addresses
    }



    private final static String TAG = ItemPersonalCustDetail.class.getSimpleName();
    /**
     * A fixed version ID for Java serialization, so a stored instance can still be read as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The string fields start as "", so serializing a freshly built item still writes every string
     * key with an empty value instead of dropping it.
     */
    private String strCust_code = "";
    private String strCust_id = "";
    private String strCust_name = "";
    private String strCust_title = "";
    private String strType_names = "";
    private String strSales_names = "";
    private String strEnabled = "";
    private String strMemo = "";
    /**
     * The list fields start null and are only ever filled by the parsers or by their setters.
     */
    private List<ItemCustsInfoPhone> lstPhones;
    private List<ItemCustsInfoEAcct> lstE_accounts;
    private List<ItemCustsInfoAddr> lstAddresses;



    /**
     * A null item yields "{}", because the empty JSONObject is still turned into text.
     */
    public static String convItemToString ( ItemPersonalCustDetail itemPersonalCustDetail )
    {
        JSONObject jsonObject = new JSONObject();


        if ( itemPersonalCustDetail != null )
        {
            // A JSONException is swallowed, and any keys already put stay in the returned text.
            try
            {
                jsonObject.put ( JsonKey.cust_code.name(), itemPersonalCustDetail.getStrCust_code() );
                jsonObject.put ( JsonKey.cust_id.name(), itemPersonalCustDetail.getStrCust_id() );
                jsonObject.put ( JsonKey.cust_name.name(), itemPersonalCustDetail.getStrCust_name() );
                jsonObject.put ( JsonKey.cust_title.name(), itemPersonalCustDetail.getStrCust_title() );
                jsonObject.put ( JsonKey.type_names.name(), itemPersonalCustDetail.getStrType_names() );
                jsonObject.put ( JsonKey.sales_names.name(), itemPersonalCustDetail.getStrSales_names() );
                jsonObject.put ( JsonKey.enabled.name(), itemPersonalCustDetail.getStrEnabled() );
                jsonObject.put ( JsonKey.memo.name(), itemPersonalCustDetail.getStrMemo() );
                // The nested lists are written as real JSON arrays, not as strings, so each
                // element class controls its own sub-object keys.
                jsonObject.put ( JsonKey.phones.name(), ItemCustsInfoPhone.convListToJSONArray ( itemPersonalCustDetail.getLstPhones() ) );
                jsonObject.put ( JsonKey.e_accounts.name(), ItemCustsInfoEAcct.convListToJSONArray ( itemPersonalCustDetail.getLstE_accounts() ) );
                jsonObject.put ( JsonKey.addresses.name(), ItemCustsInfoAddr.convListToJSONArray ( itemPersonalCustDetail.getLstAddresses() ) );
            }
            catch ( JSONException e ) {}
        }


        return jsonObject.toString();
    }


    /**
     * Each element is mapped with the same keys as convItemToString. A null list gives an empty
     * array. A null element throws NullPointerException on its getter call, and that exception is
     * not caught here.
     */
    public static JSONArray convListToJSONArray ( List<ItemPersonalCustDetail> lstItemPersonalCustDetail )
    {
        JSONArray jsonArray = new JSONArray();


        if ( lstItemPersonalCustDetail != null )
        {
            // The try surrounds the whole loop, so a JSONException stops it and the array keeps
            // only the elements appended before the failure.
            try
            {
                for ( int i = 0; i < lstItemPersonalCustDetail.size(); i ++ )
                {
                    JSONObject jsonObject = new JSONObject();


                    jsonObject.put ( JsonKey.cust_code.name(), lstItemPersonalCustDetail.get ( i ).getStrCust_code() );
                    jsonObject.put ( JsonKey.cust_id.name(), lstItemPersonalCustDetail.get ( i ).getStrCust_id() );
                    jsonObject.put ( JsonKey.cust_name.name(), lstItemPersonalCustDetail.get ( i ).getStrCust_name() );
                    jsonObject.put ( JsonKey.cust_title.name(), lstItemPersonalCustDetail.get ( i ).getStrCust_title() );
                    jsonObject.put ( JsonKey.type_names.name(), lstItemPersonalCustDetail.get ( i ).getStrType_names() );
                    jsonObject.put ( JsonKey.sales_names.name(), lstItemPersonalCustDetail.get ( i ).getStrSales_names() );
                    jsonObject.put ( JsonKey.enabled.name(), lstItemPersonalCustDetail.get ( i ).getStrEnabled() );
                    jsonObject.put ( JsonKey.memo.name(), lstItemPersonalCustDetail.get ( i ).getStrMemo() );
                    jsonObject.put ( JsonKey.phones.name(), ItemCustsInfoPhone.convListToJSONArray ( lstItemPersonalCustDetail.get ( i ).getLstPhones() ) );
                    jsonObject.put ( JsonKey.e_accounts.name(), ItemCustsInfoEAcct.convListToJSONArray ( lstItemPersonalCustDetail.get ( i ).getLstE_accounts() ) );
                    jsonObject.put ( JsonKey.addresses.name(), ItemCustsInfoAddr.convListToJSONArray ( lstItemPersonalCustDetail.get ( i ).getLstAddresses() ) );


                    jsonArray.put ( jsonObject );
                }
            }
            catch ( JSONException e ) {}
        }


        return jsonArray;

    }


    /**
     * Wraps convListToJSONArray and returns its text. For example, a null or empty list gives
     * "[]".
     */
    public static String convListToString ( List<ItemPersonalCustDetail> lstItemPersonalCustDetail )
    {
        String strJSONRet = "";
        JSONArray jsonArray;


        jsonArray = ItemPersonalCustDetail.convListToJSONArray ( lstItemPersonalCustDetail );


        strJSONRet = jsonArray.toString();


        return strJSONRet;
    }


    @SuppressWarnings("unused")
    public static ItemPersonalCustDetail convStringToItem ( String strJSONData )
    {
        ItemPersonalCustDetail itemPersonalCustDetail = null;


        // A null or "" input returns null without parsing. Whitespace or malformed text reaches
        // the parser, fails there, is logged, and also returns null.
        if ( strJSONData != null && ! strJSONData.equalsIgnoreCase ( "" ) )
        {
            try
            {
                JSONObject jsonObject = new JSONObject ( strJSONData );


                // The item is created before any key is read. A failure while reading a later key
                // therefore returns a partly filled item, while a failure in the JSONObject
                // constructor above returns null.
                itemPersonalCustDetail = new ItemPersonalCustDetail();


                // Each key follows the same rule: a missing key or a JSON null becomes "". For
                // example, {"cust_code":null} sets cust_code to "" and leaves the other strings as
                // "" as well.
                itemPersonalCustDetail.setStrCust_code ( jsonObject.has ( JsonKey.cust_code.name() ) && ! jsonObject.isNull ( JsonKey.cust_code.name() ) ? jsonObject.getString ( JsonKey.cust_code.name() ) : "" );
                itemPersonalCustDetail.setStrCust_id ( jsonObject.has ( JsonKey.cust_id.name() ) && ! jsonObject.isNull ( JsonKey.cust_id.name() ) ? jsonObject.getString ( JsonKey.cust_id.name() ) : "" );
                itemPersonalCustDetail.setStrCust_name ( jsonObject.has ( JsonKey.cust_name.name() ) && ! jsonObject.isNull ( JsonKey.cust_name.name() ) ? jsonObject.getString ( JsonKey.cust_name.name() ) : "" );
                itemPersonalCustDetail.setStrCust_title ( jsonObject.has ( JsonKey.cust_title.name() ) && ! jsonObject.isNull ( JsonKey.cust_title.name() ) ? jsonObject.getString ( JsonKey.cust_title.name() ) : "" );
                itemPersonalCustDetail.setStrType_names ( jsonObject.has ( JsonKey.type_names.name() ) && ! jsonObject.isNull ( JsonKey.type_names.name() ) ? jsonObject.getString ( JsonKey.type_names.name() ) : "" );
                itemPersonalCustDetail.setStrSales_names ( jsonObject.has ( JsonKey.sales_names.name() ) && ! jsonObject.isNull ( JsonKey.sales_names.name() ) ? jsonObject.getString ( JsonKey.sales_names.name() ) : "" );
                itemPersonalCustDetail.setStrEnabled ( jsonObject.has ( JsonKey.enabled.name() ) && ! jsonObject.isNull ( JsonKey.enabled.name() ) ? jsonObject.getString ( JsonKey.enabled.name() ) : "" );
                itemPersonalCustDetail.setStrMemo ( jsonObject.has ( JsonKey.memo.name() ) && ! jsonObject.isNull ( JsonKey.memo.name() ) ? jsonObject.getString ( JsonKey.memo.name() ) : "" );
                // Each nested array is fetched with getString and re-parsed by the element class's
                // convStringToList. When the key is missing or null, "" is passed instead.
                itemPersonalCustDetail.setLstPhones ( ItemCustsInfoPhone.convStringToList ( jsonObject.has ( JsonKey.phones.name() ) && ! jsonObject.isNull ( JsonKey.phones.name() ) ? jsonObject.getString ( JsonKey.phones.name() ) : "" ) );
                itemPersonalCustDetail.setLstE_accounts ( ItemCustsInfoEAcct.convStringToList ( jsonObject.has ( JsonKey.e_accounts.name() ) && ! jsonObject.isNull ( JsonKey.e_accounts.name() ) ? jsonObject.getString ( JsonKey.e_accounts.name() ) : "" ) );
                itemPersonalCustDetail.setLstAddresses ( ItemCustsInfoAddr.convStringToList ( jsonObject.has ( JsonKey.addresses.name() ) && ! jsonObject.isNull ( JsonKey.addresses.name() ) ? jsonObject.getString ( JsonKey.addresses.name() ) : "" ) );
            }
            catch ( JSONException e )
            {
                // Parse failures are logged at verbose level under this class's simple name.
                // convStringToList, by contrast, drops its failures without logging.
                TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }


        return itemPersonalCustDetail;
    }


    /**
     * Never returns null. A null or "" input gives an empty list, and a parse failure gives
     * whatever elements were completed before it.
     */
    public static List<ItemPersonalCustDetail> convStringToList(String strJSONData)
    {
        List<ItemPersonalCustDetail> lstPersonalCustDetail = new ArrayList<>();


        if ( strJSONData != null && ! strJSONData.equalsIgnoreCase ( "" ) )
        {
            try
            {
                JSONArray jsonArray;


                jsonArray = new JSONArray ( strJSONData );


                for ( int i = 0; i < jsonArray.length(); i ++ )
                {
                    // getJSONObject throws for an element that is not an object, which ends the
                    // loop. For example, [{"cust_id":"A"},5] yields a list holding one item.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemPersonalCustDetail itemPersonalCustDetail;


                    itemPersonalCustDetail = new ItemPersonalCustDetail();

                    itemPersonalCustDetail.setStrCust_code ( jsonObject.has ( JsonKey.cust_code.name() ) && ! jsonObject.isNull ( JsonKey.cust_code.name() ) ? jsonObject.getString ( JsonKey.cust_code.name() ) : "" );
                    itemPersonalCustDetail.setStrCust_id ( jsonObject.has ( JsonKey.cust_id.name() ) && ! jsonObject.isNull ( JsonKey.cust_id.name() ) ? jsonObject.getString ( JsonKey.cust_id.name() ) : "" );
                    itemPersonalCustDetail.setStrCust_name ( jsonObject.has ( JsonKey.cust_name.name() ) && ! jsonObject.isNull ( JsonKey.cust_name.name() ) ? jsonObject.getString ( JsonKey.cust_name.name() ) : "" );
                    itemPersonalCustDetail.setStrCust_title ( jsonObject.has ( JsonKey.cust_title.name() ) && ! jsonObject.isNull ( JsonKey.cust_title.name() ) ? jsonObject.getString ( JsonKey.cust_title.name() ) : "" );
                    itemPersonalCustDetail.setStrType_names ( jsonObject.has ( JsonKey.type_names.name() ) && ! jsonObject.isNull ( JsonKey.type_names.name() ) ? jsonObject.getString ( JsonKey.type_names.name() ) : "" );
                    itemPersonalCustDetail.setStrSales_names ( jsonObject.has ( JsonKey.sales_names.name() ) && ! jsonObject.isNull ( JsonKey.sales_names.name() ) ? jsonObject.getString ( JsonKey.sales_names.name() ) : "" );
                    itemPersonalCustDetail.setStrEnabled ( jsonObject.has ( JsonKey.enabled.name() ) && ! jsonObject.isNull ( JsonKey.enabled.name() ) ? jsonObject.getString ( JsonKey.enabled.name() ) : "" );
                    itemPersonalCustDetail.setStrMemo ( jsonObject.has ( JsonKey.memo.name() ) && ! jsonObject.isNull ( JsonKey.memo.name() ) ? jsonObject.getString ( JsonKey.memo.name() ) : "" );
                    itemPersonalCustDetail.setLstPhones ( ItemCustsInfoPhone.convStringToList ( jsonObject.has ( JsonKey.phones.name() ) && ! jsonObject.isNull ( JsonKey.phones.name() ) ? jsonObject.getString ( JsonKey.phones.name() ) : "" ) );
                    itemPersonalCustDetail.setLstE_accounts ( ItemCustsInfoEAcct.convStringToList ( jsonObject.has ( JsonKey.e_accounts.name() ) && ! jsonObject.isNull ( JsonKey.e_accounts.name() ) ? jsonObject.getString ( JsonKey.e_accounts.name() ) : "" ) );
                    itemPersonalCustDetail.setLstAddresses ( ItemCustsInfoAddr.convStringToList ( jsonObject.has ( JsonKey.addresses.name() ) && ! jsonObject.isNull ( JsonKey.addresses.name() ) ? jsonObject.getString ( JsonKey.addresses.name() ) : "" ) );


                    // The item is added only after all its keys are read, so an element whose
                    // reading fails is left out of the list.
                    lstPersonalCustDetail.add ( itemPersonalCustDetail );
                }

            }
            catch ( JSONException e ) {}
        }

        return lstPersonalCustDetail;
    }



    /**
     * The getters return the stored references as they are, so a list can be null if it was never
     * set or parsed.
     */
    public List<ItemCustsInfoAddr> getLstAddresses() {
        return lstAddresses;
    }

    public List<ItemCustsInfoEAcct> getLstE_accounts() {
        return lstE_accounts;
    }

    public List<ItemCustsInfoPhone> getLstPhones() {
        return lstPhones;
    }

    public String getStrCust_code() {
        return strCust_code;
    }

    public String getStrCust_id() {
        return strCust_id;
    }

    public String getStrCust_name() {
        return strCust_name;
    }

    public String getStrCust_title() {
        return strCust_title;
    }

    public String getStrEnabled() {
        return strEnabled;
    }

    public String getStrMemo() {
        return strMemo;
    }

    public String getStrSales_names() {
        return strSales_names;
    }

    public String getStrType_names() {
        return strType_names;
    }




    /**
     * The setters keep the caller's list object itself, so later changes made through that
     * reference show up in this item.
     */
    public void setLstAddresses ( List<ItemCustsInfoAddr> lstAddresses ) {
        this.lstAddresses = lstAddresses;
    }

    public void setLstE_accounts ( List<ItemCustsInfoEAcct> lstE_accounts ) {
        this.lstE_accounts = lstE_accounts;
    }

    public void setLstPhones ( List<ItemCustsInfoPhone> lstPhones ) {
        this.lstPhones = lstPhones;
    }

    public void setStrCust_code ( String strCust_code ) {
        this.strCust_code = strCust_code;
    }

    public void setStrCust_id ( String strCust_id ) {
        this.strCust_id = strCust_id;
    }

    public void setStrCust_name ( String strCust_name ) {
        this.strCust_name = strCust_name;
    }

    public void setStrCust_title ( String strCust_title ) {
        this.strCust_title = strCust_title;
    }

    public void setStrEnabled ( String strEnabled ) {
        this.strEnabled = strEnabled;
    }

    public void setStrMemo ( String strMemo ) {
        this.strMemo = strMemo;
    }

    public void setStrSales_names ( String strSales_names ) {
        this.strSales_names = strSales_names;
    }

    public void setStrType_names ( String strType_names ) {
        this.strType_names = strType_names;
    }

}
