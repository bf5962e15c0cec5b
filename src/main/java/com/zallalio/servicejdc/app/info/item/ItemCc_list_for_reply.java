/*
 * Holds one record of eight fields (four integer ids and four strings) and converts it, or a list
 * of such records, to and from org.json text along the item → JSONObject → String path and its
 * reverse. Keys are the JsonKey constant names, and the Gson annotations on the fields carry the
 * same names, so Gson-based and org.json-based conversion share one key set. The constructor
 * presets every int to -1 and every string to "", the same defaults the parsers store for a
 * missing or JSON-null key, so an unset field looks the same whether the item was built or parsed.
 * Each converter catches org.json exceptions itself.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCc_list_for_reply implements Serializable {

	
	public enum JsonKey {
		
		bpm_doc_id, 
		bpm_cc_id, 
		from_user_id, 
		from_user_name, 
		sender_comment, 
		to_user_id, 
		to_user_name, 
		cc_dttm
	}	
	
	/*--------------------------------------------------------
	 * Constant
	 --------------------------------------------------------*/       
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag passed to TraceUtility when convStringToItem fails.
	 */
	private static final String TAG = ItemCc_list_for_reply.class.getSimpleName();
	
	/*--------------------------------------------------------
	 * Variables : Value
	 --------------------------------------------------------*/

    @Expose
    @SerializedName("bpm_doc_id")
	private int intBpm_doc_id;
	
    @Expose
    @SerializedName("bpm_cc_id")
	private int intBpm_cc_id;
	
    @Expose
    @SerializedName("from_user_id")
	private int intFrom_user_id;
	
    @Expose
    @SerializedName("from_user_name")
	private String strFrom_user_name;
	
    @Expose
    @SerializedName("sender_comment")
	private String strSender_comment;
	
    @Expose
    @SerializedName("to_user_id")
	private int intTo_user_id;
	
    @Expose
    @SerializedName("to_user_name")
	private String strTo_user_name;
	
    @Expose
    @SerializedName("cc_dttm")
	private String strCc_dttm;
	
	/*--------------------------------------------------------
	 * Variables : getter/setter
	 --------------------------------------------------------*/	
	public int getBpm_cc_id() {
		return intBpm_cc_id;
	}

	public void setBpm_cc_id(int intBpm_cc_id) {
		this.intBpm_cc_id = intBpm_cc_id;
	}

	public int getBpm_doc_id() {
		return intBpm_doc_id;
	}

	public void setBpm_doc_id(int intBpm_doc_id) {
		this.intBpm_doc_id = intBpm_doc_id;
	}

	public String getCc_dttm() {
		return strCc_dttm;
	}

	public void setCc_dttm(String strCc_dttm) {
		this.strCc_dttm = strCc_dttm;
	}

	public int getFrom_user_id() {
		return intFrom_user_id;
	}

	public void setFrom_user_id(int intFrom_user_id) {
		this.intFrom_user_id = intFrom_user_id;
	}

	public String getFrom_user_name() {
		return strFrom_user_name;
	}

	public void setFrom_user_name(String strFrom_user_name) {
		this.strFrom_user_name = strFrom_user_name;
	}

	public String getSender_comment() {
		return strSender_comment;
	}

	public void setSender_comment(String strSender_comment) {
		this.strSender_comment = strSender_comment;
	}

	public int getTo_user_id() {
		return intTo_user_id;
	}

	public void setTo_user_id(int intTo_user_id) {
		this.intTo_user_id = intTo_user_id;
	}

	public String getTo_user_name() {
		return strTo_user_name;
	}

	public void setTo_user_name(String strTo_user_name) {
		this.strTo_user_name = strTo_user_name;
	}
	
	/*--------------------------------------------------------
	 * Constructor
	 --------------------------------------------------------*/
	
	public ItemCc_list_for_reply() {
		super();
		
		// Strings start as "" rather than null, so convItemToJSONObject writes all eight keys for
		// a new item; ints start at -1, the same no-value marker the parsers use.
		intBpm_cc_id = -1;
		intBpm_doc_id = -1;
		intFrom_user_id = -1;
		strFrom_user_name = "";
		strSender_comment = "";
		intTo_user_id = -1;
		strTo_user_name = "";
		strCc_dttm = "";
	}

	//=====================================================
	// Object Functions
	//=====================================================	
	/* convert ObjectFormat */
	public static JSONObject convItemToJSONObject ( ItemCc_list_for_reply item ) {
		
		// Returned even when item is null, giving "{}".
		JSONObject jObject = new JSONObject();
		
		if ( item != null ) {
			try {
				jObject.put ( JsonKey.bpm_doc_id.name() 		 , item.getBpm_doc_id() );
				jObject.put ( JsonKey.bpm_cc_id.name() 			 , item.getBpm_cc_id() );
				jObject.put ( JsonKey.from_user_id.name()		 , item.getFrom_user_id() );
				// A string set to null through its setter is dropped from the output by org.json's
				// put instead of being written as JSON null.
				jObject.put ( JsonKey.from_user_name.name()		 , item.getFrom_user_name() );
				jObject.put ( JsonKey.sender_comment.name() 	 , item.getSender_comment() );
				jObject.put ( JsonKey.to_user_id.name()			 , item.getTo_user_id() );
				jObject.put ( JsonKey.to_user_name.name()		 , item.getTo_user_name() );
				jObject.put ( JsonKey.cc_dttm.name()			 , item.getCc_dttm() );
			} catch ( JSONException e ) {
			}
		}
		
		return jObject;
	}

	// JSONObject to String
	public static String convItemToString ( ItemCc_list_for_reply item ) { 	return ItemCc_list_for_reply.convItemToJSONObject(item).toString();	}

	// List to JSONArray
	public static JSONArray convListToJSONArray ( List<ItemCc_list_for_reply> aList ) {
		
		// A null list and an empty list both give "[]".
		JSONArray jArray = new JSONArray();
		
		if ( aList != null ) {
			try {
				for ( int i = 0; i < aList.size(); i++ ) {
					
					// Same eight keys as convItemToJSONObject, written inline, so adding a field
					// means editing both.
					JSONObject jObject = new JSONObject();

					jObject.put ( JsonKey.bpm_doc_id.name() 		 , aList.get(i).getBpm_doc_id() );
					jObject.put ( JsonKey.bpm_cc_id.name() 			 , aList.get(i).getBpm_cc_id() );
					jObject.put ( JsonKey.from_user_id.name()		 , aList.get(i).getFrom_user_id() );
					jObject.put ( JsonKey.from_user_name.name()		 , aList.get(i).getFrom_user_name() );
					jObject.put ( JsonKey.sender_comment.name() 	 , aList.get(i).getSender_comment() );
					jObject.put ( JsonKey.to_user_id.name()			 , aList.get(i).getTo_user_id());
					jObject.put ( JsonKey.to_user_name.name()		 , aList.get(i).getTo_user_name() );
					jObject.put ( JsonKey.cc_dttm.name()			 , aList.get(i).getCc_dttm() );					
					jArray.put ( jObject );
				}
			
			} catch ( JSONException e ) {
			}
		}
		// If a put fails, the objects appended before it remain in the returned array.
		return jArray;
	}


	// List to String
	public static String convListToString ( List<ItemCc_list_for_reply> aList ) {
		// Never null, since convListToJSONArray always returns an array.
		return ItemCc_list_for_reply.convListToJSONArray(aList).toString();
	}

	// String to Item 
	public static ItemCc_list_for_reply convStringToItem ( String sJson ) {
		
		ItemCc_list_for_reply item = null; 
		
		// Null or empty text returns null without calling the parser.
		if ( sJson != null && !sJson.equalsIgnoreCase("")) {
			try { 
				// Text that is not a JSON object throws here before item exists, so the result is
				// null.
				JSONObject jObject = new JSONObject(sJson); 
				item = new ItemCc_list_for_reply(); 
				
				// Missing or null keys fall back to -1 or ""; e.g.
				// {"bpm_cc_id":3,"to_user_name":"x"} yields cc id 3, to-user name "x", -1 for the
				// other three ids and "" for the other three strings.
				item.setBpm_doc_id ( jObject.has ( JsonKey.bpm_doc_id.name() ) && !jObject.isNull ( JsonKey.bpm_doc_id.name() ) ? jObject.getInt ( JsonKey.bpm_doc_id.name() ) 	: -1 );
				item.setBpm_cc_id ( jObject.has ( JsonKey.bpm_cc_id.name() ) && !jObject.isNull ( JsonKey.bpm_cc_id.name() ) ? jObject.getInt ( JsonKey.bpm_cc_id.name() ) 	: -1 );
				item.setFrom_user_id ( jObject.has ( JsonKey.from_user_id.name() ) && !jObject.isNull ( JsonKey.from_user_id.name() ) ? jObject.getInt ( JsonKey.from_user_id.name() ) 	: -1 );
				item.setFrom_user_name ( jObject.has ( JsonKey.from_user_name.name() ) && !jObject.isNull ( JsonKey.from_user_name.name() ) ? jObject.getString ( JsonKey.from_user_name.name() ) 	: "" );				
				item.setSender_comment ( jObject.has ( JsonKey.sender_comment.name() ) && !jObject.isNull ( JsonKey.sender_comment.name() ) ? jObject.getString ( JsonKey.sender_comment.name() ) 	: "" );				
				item.setTo_user_id ( jObject.has ( JsonKey.to_user_id.name() ) && !jObject.isNull ( JsonKey.to_user_id.name() ) ? jObject.getInt ( JsonKey.to_user_id.name() ) 	: -1 );
				item.setTo_user_name ( jObject.has ( JsonKey.to_user_name.name() ) && !jObject.isNull ( JsonKey.to_user_name.name() ) ? jObject.getString ( JsonKey.to_user_name.name() ) 	: "" );				
				item.setCc_dttm ( jObject.has ( JsonKey.cc_dttm.name() ) && !jObject.isNull ( JsonKey.cc_dttm.name() ) ? jObject.getString ( JsonKey.cc_dttm.name() ) 	: "" );				

			} catch ( JSONException e ) {
				// Also reached when a field read fails after item was created; the returned item
				// then holds the fields read so far and constructor defaults, which match the
				// parse defaults.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
			}
		}
		
		return item;
	}

	// String to List	
	public static List<ItemCc_list_for_reply> convStringToList ( String sJson ) {

		// Returned for null, empty or bad input alike, so callers never receive null.
		List<ItemCc_list_for_reply> aList = new ArrayList<ItemCc_list_for_reply>();
		
		if ( sJson != null && !sJson.equalsIgnoreCase("")) {
			try {			
				JSONArray jArray = new JSONArray ( sJson );  
				for ( int i = 0; i < jArray.length(); i++ ) {
					
					// Throws when an element is not an object, which ends the loop.
					JSONObject jObject = jArray.getJSONObject ( i ); 
					ItemCc_list_for_reply item = new ItemCc_list_for_reply();

					item.setBpm_doc_id ( jObject.has ( JsonKey.bpm_doc_id.name() ) && !jObject.isNull ( JsonKey.bpm_doc_id.name() ) ? jObject.getInt ( JsonKey.bpm_doc_id.name() ) 	: -1 );
					item.setBpm_cc_id ( jObject.has ( JsonKey.bpm_cc_id.name() ) && !jObject.isNull ( JsonKey.bpm_cc_id.name() ) ? jObject.getInt ( JsonKey.bpm_cc_id.name() ) 	: -1 );
					item.setFrom_user_id ( jObject.has ( JsonKey.from_user_id.name() ) && !jObject.isNull ( JsonKey.from_user_id.name() ) ? jObject.getInt ( JsonKey.from_user_id.name() ) 	: -1 );
					item.setFrom_user_name ( jObject.has ( JsonKey.from_user_name.name() ) && !jObject.isNull ( JsonKey.from_user_name.name() ) ? jObject.getString ( JsonKey.from_user_name.name() ) 	: "" );				
					item.setSender_comment ( jObject.has ( JsonKey.sender_comment.name() ) && !jObject.isNull ( JsonKey.sender_comment.name() ) ? jObject.getString ( JsonKey.sender_comment.name() ) 	: "" );				
					item.setTo_user_id ( jObject.has ( JsonKey.to_user_id.name() ) && !jObject.isNull ( JsonKey.to_user_id.name() ) ? jObject.getInt ( JsonKey.to_user_id.name() ) 	: -1 );
					item.setTo_user_name ( jObject.has ( JsonKey.to_user_name.name() ) && !jObject.isNull ( JsonKey.to_user_name.name() ) ? jObject.getString ( JsonKey.to_user_name.name() ) 	: "" );				
					item.setCc_dttm ( jObject.has ( JsonKey.cc_dttm.name() ) && !jObject.isNull ( JsonKey.cc_dttm.name() ) ? jObject.getString ( JsonKey.cc_dttm.name() ) 	: "" );		

					// An item is added only after all eight fields are read, so a failing element
					// and every element after it are missing; the exception is not traced, unlike
					// in convStringToItem.
					aList.add(item);
				}
			} catch ( JSONException e ) {
			}
		}		
		return aList;
	}
}
