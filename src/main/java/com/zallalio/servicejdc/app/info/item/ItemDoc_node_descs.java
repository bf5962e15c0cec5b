/*
 * Holds one flow-node description (node name, responsibility code and signers) and converts one
 * description or a list of them to and from JSON text through org.json. The fields also carry Gson
 * annotations whose names match the JsonKey constants, so Gson and the org.json methods here use
 * the same keys. The responsibility is kept as a plain int code, which emResponsible pairs with a
 * color resource and a label. The readers fill missing or JSON-null keys with defaults: "" for
 * strings and emNone's code (0) for the responsibility.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDoc_node_descs implements Serializable {
    private static final String TAG = "ItemDoc_node_descs" ;

    private static final long serialVersionUID = 1L;

    // Json Key;
    public enum JsonKey {
        node_name ,         // 流程節點
        responsible  ,      // 負責者   0:沒設定   1:藍色   2:紅色   3:銀色
        sign_users ,        // 簽核人員

    }

    /**
     * Pairs each responsibility code from 0 to 3 with a color resource and a display label.
     */
    public enum emResponsible {
        emNone      (0 , R.color.Black_00 , "未設定")           ,
        emType1     (1 , R.color.Blue , "目前屬於使用者負責的節點(藍色)")       ,
        emType2     (2 , R.color.Red , "目前屬於使用者”獨立”負責的節點(紅色)")     ,
        emType3     (3 , R.color.Silver , "目前不屬於使用者負責的節點(灰色)")     ;

        private int iKeyID ;
        private int iColor ;
        private String sKeyName ;

        emResponsible(int keyID , int iColor ,  String keyName) {
            this.iKeyID = keyID;
            this.iColor = iColor;
            this.sKeyName = keyName;
        }

        public int getColor() {
            return iColor;
        }

        public int getKeyID() {
            return iKeyID;
        }

        public String getKeyName() {
            return sKeyName;
        }

        /**
         * Enum constants are single shared instances, so these setters change the color, code or
         * label for every user in the process. Changing emNone's code also changes the default
         * that new instances and both readers fall back to.
         */
        public void setColor(int iColor) {
            this.iColor = iColor;
        }

        public void setKeyID(int keyID) {
            this.iKeyID = keyID;
        }

        public void setKeyName(String keyName) {
            this.sKeyName = keyName;
        }
    }


    // 資料結構；
    @Expose
    @SerializedName("node_name")
    private String strNode_name = "" ;

    /**
     * Starts at emNone's code, so a new instance counts as not set until setResponsible is called.
     */
    @Expose
    @SerializedName("responsible")
    private int intResponsible = emResponsible.emNone.getKeyID() ;

    @Expose
    @SerializedName("sign_users")
    private String sign_users = "" ;


    /**
     * Builds the text directly, with no JSONObject variant. A null argument yields "{}".
     */
    public static String convItemToString(ItemDoc_node_descs pItemDoc_node_descs) {
        JSONObject jItemDoc_node_descs = new JSONObject();
        if ( pItemDoc_node_descs == null ) return jItemDoc_node_descs.toString() ;
        try{
            jItemDoc_node_descs.put(JsonKey.node_name.name(), pItemDoc_node_descs.getNode_name());
            jItemDoc_node_descs.put(JsonKey.responsible.name(), pItemDoc_node_descs.getResponsible());
            jItemDoc_node_descs.put(JsonKey.sign_users.name(), pItemDoc_node_descs.getSign_users());
        }catch(JSONException e) {}

        return jItemDoc_node_descs.toString() ;
    }

    /**
     * Writes the three keys for each element in list order. Elements must be non-null, and a null
     * list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemDoc_node_descs> pItemDoc_node_descsList) {
        JSONArray jListItemDoc_node_descs = new JSONArray();
        if ( pItemDoc_node_descsList == null ) return jListItemDoc_node_descs ;

        try{
            if ( pItemDoc_node_descsList != null ) {
                for( int i = 0 ; i < pItemDoc_node_descsList.size() ; i++ ) {
                    JSONObject jItemDoc_node_descs = new JSONObject();
                    jItemDoc_node_descs.put(JsonKey.node_name.name(), pItemDoc_node_descsList.get(i).getNode_name());
                    jItemDoc_node_descs.put(JsonKey.responsible.name(), pItemDoc_node_descsList.get(i).getResponsible());
                    jItemDoc_node_descs.put(JsonKey.sign_users.name(), pItemDoc_node_descsList.get(i).getSign_users());
                    jListItemDoc_node_descs.put(jItemDoc_node_descs);
                }
            }
        }catch(JSONException e) {}

        return jListItemDoc_node_descs ;
    }

    public static String convListToString(List<ItemDoc_node_descs> pItemDoc_node_descsList) {
        JSONArray jListItemDoc_node_descs = convListToJSONArray(pItemDoc_node_descsList) ;
        return jListItemDoc_node_descs.toString();
    }

    /**
     * Parses one JSON object text; null, "" or invalid JSON returns null, and invalid JSON is also
     * logged at verbose level. The code is read with getInt and isn't range-checked, so 7 stays 7.
     * If a value can't be read, as in '{"node_name":"A","responsible":"x"}', getInt throws, the
     * error is logged, and the instance comes back with node_name "A" and the other fields at
     * their defaults.
     */
    public static ItemDoc_node_descs convStringToItem(String sItemDoc_node_descs) {

        if ( sItemDoc_node_descs == null ) return null ;
        if ( sItemDoc_node_descs.equalsIgnoreCase("") ) return null ;

        ItemDoc_node_descs lItemDoc_node_descs = null ;

        try {
            JSONObject jItemDoc_node_descs = new JSONObject( sItemDoc_node_descs ) ;

            lItemDoc_node_descs = new ItemDoc_node_descs() ;
            lItemDoc_node_descs.setNode_name(           jItemDoc_node_descs.has(JsonKey.node_name.name()) && !jItemDoc_node_descs.isNull(JsonKey.node_name.name()) ? jItemDoc_node_descs.getString(JsonKey.node_name.name()) : "" );
            lItemDoc_node_descs.setResponsible(         jItemDoc_node_descs.has(JsonKey.responsible.name()) && !jItemDoc_node_descs.isNull(JsonKey.responsible.name()) ? jItemDoc_node_descs.getInt(JsonKey.responsible.name()) : emResponsible.emNone.getKeyID() );
            lItemDoc_node_descs.setSign_users(          jItemDoc_node_descs.has(JsonKey.sign_users.name()) && !jItemDoc_node_descs.isNull(JsonKey.sign_users.name()) ? jItemDoc_node_descs.getString(JsonKey.sign_users.name()) : "" );

        } catch (JSONException e) {
            TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG, "JSON ERROR = "+e.getMessage());
        }

        return lItemDoc_node_descs ;
    }

    /**
     * Applies the same per-element rules as convStringToItem. Null, "" or invalid text gives an
     * empty list without logging, and a failing element ends the loop while keeping the items
     * already added.
     */
    public static List<ItemDoc_node_descs> convStringToList(String sItemDoc_node_descsList) {
        List<ItemDoc_node_descs> lListItemDoc_node_descs = new ArrayList<ItemDoc_node_descs>() ;

        if ( sItemDoc_node_descsList == null ) return lListItemDoc_node_descs ;
        if ( sItemDoc_node_descsList.equalsIgnoreCase("") ) return lListItemDoc_node_descs ;

        try {
            ItemDoc_node_descs lItemDoc_node_descs = null ;
            JSONArray jListItemDoc_node_descs = new JSONArray( sItemDoc_node_descsList ) ;

            for( int i = 0 ; i < jListItemDoc_node_descs.length() ; i++ ) {
                JSONObject jItemDoc_node_descs = jListItemDoc_node_descs.getJSONObject(i);

                lItemDoc_node_descs = new ItemDoc_node_descs();
                lItemDoc_node_descs.setNode_name(           jItemDoc_node_descs.has(JsonKey.node_name.name()) && !jItemDoc_node_descs.isNull(JsonKey.node_name.name()) ? jItemDoc_node_descs.getString(JsonKey.node_name.name()) : "" );
                lItemDoc_node_descs.setResponsible(         jItemDoc_node_descs.has(JsonKey.responsible.name()) && !jItemDoc_node_descs.isNull(JsonKey.responsible.name()) ? jItemDoc_node_descs.getInt(JsonKey.responsible.name()) : emResponsible.emNone.getKeyID() );
                lItemDoc_node_descs.setSign_users(          jItemDoc_node_descs.has(JsonKey.sign_users.name()) && !jItemDoc_node_descs.isNull(JsonKey.sign_users.name()) ? jItemDoc_node_descs.getString(JsonKey.sign_users.name()) : "" );

                lListItemDoc_node_descs.add(lItemDoc_node_descs) ;
            }
        } catch (JSONException e) {
        }

        return lListItemDoc_node_descs ;
    }

    public String getNode_name() {
        return strNode_name;
    }

    public void setNode_name(String strNode_name) {
        this.strNode_name = strNode_name;
    }

    public int getResponsible() {
        return intResponsible;
    }

    /**
     * Accepts any int; nothing here checks it against the emResponsible codes.
     */
    public void setResponsible(int intResponsible) {
        this.intResponsible = intResponsible;
    }

    public String getSign_users() {
        return sign_users;
    }

    public void setSign_users(String sign_users) {
        this.sign_users = sign_users;
    }
}
