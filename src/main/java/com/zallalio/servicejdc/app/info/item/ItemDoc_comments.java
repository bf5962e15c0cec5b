/*
 * Holds one comment entry on a document flow as seven strings, and converts one entry or a list of
 * them to and from JSON text through org.json. Both writers and both readers use the JsonKey
 * constant names as the JSON keys, so renaming a constant changes the key on both sides. The two
 * string writers go through the JSONObject or JSONArray forms, and convStringToItem and
 * convStringToList reverse them, turning missing or JSON-null keys into empty strings. None of the
 * methods lets a JSONException escape; a failure is swallowed or logged and gives a null, empty or
 * partly filled result.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDoc_comments implements Serializable {
    /**
     * Tag passed to TraceUtility when convStringToItem logs a parse error.
     */
    private static final String TAG = "ItemDoc_comments" ;

    private static final long serialVersionUID = 1L;

    // Json Key;
    public enum JsonKey {
        dttm ,                  // 最後更新日
        user_id ,               // 最後更新人的工號
        user_name ,             // 最後更新人的姓名
        comment ,               // 內容
        type ,                  // 留言類別
        changed_log_view ,      // 留言的區間
        node_name ,             // 留言所在的流程節點
    }

    // 資料結構；
    private String strDttm = "" ;                  // 最後更新日
    private String strUser_id = "" ;               // 最後更新人的工號
    private String strUser_name = "" ;             // 最後更新人的姓名
    private String strComment = "" ;               // 內容
    private String strType = "" ;                  // 留言類別
    private String strChanged_log_view = "" ;      // 留言的區間
    private String strNode_name = "" ;             // 留言所在的流程節點

    /**
     * Writes each getter's value under the name of the matching JsonKey constant. A null argument
     * gives an empty object rather than null, so callers never need a null check on the result.
     */
    public static JSONObject convItemToJSONObject(ItemDoc_comments pItemDoc_comments) {
        JSONObject jItemDoc_comments = new JSONObject();
        if ( pItemDoc_comments == null ) return jItemDoc_comments ;

        try{
            if ( pItemDoc_comments != null ) {
                jItemDoc_comments.put(JsonKey.dttm.name(), pItemDoc_comments.getDttm());
                jItemDoc_comments.put(JsonKey.user_id.name(), pItemDoc_comments.getUser_id());
                jItemDoc_comments.put(JsonKey.user_name.name(), pItemDoc_comments.getUser_name());
                jItemDoc_comments.put(JsonKey.comment.name(), pItemDoc_comments.getComment());
                jItemDoc_comments.put(JsonKey.type.name(), pItemDoc_comments.getType());
                jItemDoc_comments.put(JsonKey.changed_log_view.name(), pItemDoc_comments.getChanged_log_view());
                jItemDoc_comments.put(JsonKey.node_name.name(), pItemDoc_comments.getNode_name());
            }
        }catch(JSONException e) {}

        return jItemDoc_comments ;
    }

    /**
     * A null argument gives "{}", never null.
     */
    public static String convItemToString(ItemDoc_comments pItemDoc_comments) {
        JSONObject jItemDoc_comments = convItemToJSONObject(pItemDoc_comments) ;
        return jItemDoc_comments.toString();
    }

    /**
     * Builds one object per element, in list order, with the same seven keys as
     * convItemToJSONObject; the mapping is written out again here rather than calling that method,
     * so a new field must be added in both places. Elements must be non-null because each one is
     * dereferenced directly. A null list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemDoc_comments> pItemDoc_commentsList) {
        JSONArray jListItemDoc_comments = new JSONArray();
        if ( pItemDoc_commentsList == null ) return jListItemDoc_comments ;

        try{
            if ( pItemDoc_commentsList != null ) {
                for( int i = 0 ; i < pItemDoc_commentsList.size() ; i++ ) {
                    JSONObject jItemDoc_comments = new JSONObject();
                    jItemDoc_comments.put(JsonKey.dttm.name(), pItemDoc_commentsList.get(i).getDttm());
                    jItemDoc_comments.put(JsonKey.user_id.name(), pItemDoc_commentsList.get(i).getUser_id());
                    jItemDoc_comments.put(JsonKey.user_name.name(), pItemDoc_commentsList.get(i).getUser_name());
                    jItemDoc_comments.put(JsonKey.comment.name(), pItemDoc_commentsList.get(i).getComment());
                    jItemDoc_comments.put(JsonKey.type.name(), pItemDoc_commentsList.get(i).getType());
                    jItemDoc_comments.put(JsonKey.changed_log_view.name(), pItemDoc_commentsList.get(i).getChanged_log_view());
                    jItemDoc_comments.put(JsonKey.node_name.name(), pItemDoc_commentsList.get(i).getNode_name());
                    jListItemDoc_comments.put(jItemDoc_comments);
                }
            }
        }catch(JSONException e) {}

        return jListItemDoc_comments ;
    }

    /**
     * A null or empty list gives "[]".
     */
    public static String convListToString(List<ItemDoc_comments> pItemDoc_commentsList) {
        JSONArray jListItemDoc_comments = convListToJSONArray(pItemDoc_commentsList) ;
        return jListItemDoc_comments.toString();
    }

    /**
     * Parses one JSON object text; null or "" returns null. Each key that is absent or JSON null
     * becomes "", so '{"comment":"ok","type":null}' yields comment "ok" and "" for the other six
     * fields. Text that isn't a valid object also returns null, because the instance is created
     * only after parsing succeeds; the error is logged at verbose level.
     */
    public static ItemDoc_comments convStringToItem(String sItemDoc_comments) {

        if ( sItemDoc_comments == null ) return null ;
        if ( sItemDoc_comments.equalsIgnoreCase("") ) return null ;

        ItemDoc_comments lItemDoc_comments = null ;

        try {
            JSONObject jItemDoc_comments = new JSONObject( sItemDoc_comments ) ;

            // From here on, if a getString call fails, the method returns this instance with the
            // fields set before the failure and "" for the rest.
            lItemDoc_comments = new ItemDoc_comments() ;
            lItemDoc_comments.setDttm(          jItemDoc_comments.has(JsonKey.dttm.name()) && !jItemDoc_comments.isNull(JsonKey.dttm.name()) ? jItemDoc_comments.getString(JsonKey.dttm.name()) : "" );
            lItemDoc_comments.setUser_id(       jItemDoc_comments.has(JsonKey.user_id.name()) && !jItemDoc_comments.isNull(JsonKey.user_id.name()) ? jItemDoc_comments.getString(JsonKey.user_id.name()) : "" );
            lItemDoc_comments.setUser_name(     jItemDoc_comments.has(JsonKey.user_name.name()) && !jItemDoc_comments.isNull(JsonKey.user_name.name()) ? jItemDoc_comments.getString(JsonKey.user_name.name()) : "" );
            lItemDoc_comments.setComment(       jItemDoc_comments.has(JsonKey.comment.name()) && !jItemDoc_comments.isNull(JsonKey.comment.name()) ? jItemDoc_comments.getString(JsonKey.comment.name()) : "" );
            lItemDoc_comments.setType(          jItemDoc_comments.has(JsonKey.type.name()) && !jItemDoc_comments.isNull(JsonKey.type.name()) ? jItemDoc_comments.getString(JsonKey.type.name()) : "" );
            lItemDoc_comments.setChanged_log_view(jItemDoc_comments.has(JsonKey.changed_log_view.name()) && !jItemDoc_comments.isNull(JsonKey.changed_log_view.name()) ? jItemDoc_comments.getString(JsonKey.changed_log_view.name()) : "" );
            lItemDoc_comments.setNode_name(      jItemDoc_comments.has(JsonKey.node_name.name()) && !jItemDoc_comments.isNull(JsonKey.node_name.name()) ? jItemDoc_comments.getString(JsonKey.node_name.name()) : "" );
        } catch (JSONException e) {
            TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG, "JSON ERROR = "+e.getMessage());
        }

        return lItemDoc_comments ;
    }

    /**
     * Parses a JSON array of objects into a list in array order. Null, "" or text that isn't a
     * valid array gives an empty list, never null, and nothing is logged. An element that isn't an
     * object stops the loop but keeps the entries already added, so '[{"comment":"a"},5]' yields
     * one entry.
     */
    public static List<ItemDoc_comments> convStringToList(String sItemDoc_commentsList) {
        List<ItemDoc_comments> lListItemDoc_comments = new ArrayList<ItemDoc_comments>() ;

        if ( sItemDoc_commentsList == null ) return lListItemDoc_comments ;
        if ( sItemDoc_commentsList.equalsIgnoreCase("") ) return lListItemDoc_comments ;

        try {
            ItemDoc_comments lItemDoc_comments = null ;
            JSONArray jListItemDoc_comments = new JSONArray( sItemDoc_commentsList ) ;

            for( int i = 0 ; i < jListItemDoc_comments.length() ; i++ ) {
                JSONObject jItemDoc_comments = jListItemDoc_comments.getJSONObject(i);

                // A fresh instance per element, so no field values carry over between entries.
                lItemDoc_comments = new ItemDoc_comments();
                lItemDoc_comments.setDttm(          jItemDoc_comments.has(JsonKey.dttm.name()) && !jItemDoc_comments.isNull(JsonKey.dttm.name()) ? jItemDoc_comments.getString(JsonKey.dttm.name()) : "" );
                lItemDoc_comments.setUser_id(       jItemDoc_comments.has(JsonKey.user_id.name()) && !jItemDoc_comments.isNull(JsonKey.user_id.name()) ? jItemDoc_comments.getString(JsonKey.user_id.name()) : "" );
                lItemDoc_comments.setUser_name(     jItemDoc_comments.has(JsonKey.user_name.name()) && !jItemDoc_comments.isNull(JsonKey.user_name.name()) ? jItemDoc_comments.getString(JsonKey.user_name.name()) : "" );
                lItemDoc_comments.setComment(       jItemDoc_comments.has(JsonKey.comment.name()) && !jItemDoc_comments.isNull(JsonKey.comment.name()) ? jItemDoc_comments.getString(JsonKey.comment.name()) : "" );
                lItemDoc_comments.setType(          jItemDoc_comments.has(JsonKey.type.name()) && !jItemDoc_comments.isNull(JsonKey.type.name()) ? jItemDoc_comments.getString(JsonKey.type.name()) : "" );
                lItemDoc_comments.setChanged_log_view(jItemDoc_comments.has(JsonKey.changed_log_view.name()) && !jItemDoc_comments.isNull(JsonKey.changed_log_view.name()) ? jItemDoc_comments.getString(JsonKey.changed_log_view.name()) : "" );
                lItemDoc_comments.setNode_name(      jItemDoc_comments.has(JsonKey.node_name.name()) && !jItemDoc_comments.isNull(JsonKey.node_name.name()) ? jItemDoc_comments.getString(JsonKey.node_name.name()) : "" );

                lListItemDoc_comments.add(lItemDoc_comments) ;
            }
        } catch (JSONException e) {
        }

        return lListItemDoc_comments ;
    }

    public String getChanged_log_view() {
        return strChanged_log_view;
    }

    /**
     * Setters store the value as given, with no null check, so a getter can return null after a
     * direct call.
     */
    public void setChanged_log_view(String strChanged_log_view) {
        this.strChanged_log_view = strChanged_log_view;
    }

    public String getComment() {
        return strComment;
    }

    public void setComment(String strComment) {
        this.strComment = strComment;
    }

    public String getDttm() {
        return strDttm;
    }

    public void setDttm(String strDttm) {
        this.strDttm = strDttm;
    }

    public String getNode_name() {
        return strNode_name;
    }

    public void setNode_name(String strNode_name) {
        this.strNode_name = strNode_name;
    }

    public String getType() {
        return strType;
    }

    public void setType(String strType) {
        this.strType = strType;
    }

    public String getUser_id() {
        return strUser_id;
    }

    public void setUser_id(String strUser_id) {
        this.strUser_id = strUser_id;
    }

    public String getUser_name() {
        return strUser_name;
    }

    public void setUser_name(String strUser_name) {
        this.strUser_name = strUser_name;
    }
}
