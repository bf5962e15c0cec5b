/*
 * Holds one record of nine fields (two integer ids and seven strings) and converts it, or a list
 * of such records, to and from org.json text. Serializing goes item → JSONObject → String, and
 * lists go through a JSONArray of the same per-item objects. Parsing runs the reverse path and
 * fills any absent or JSON-null field with -1 or the empty string. Every key comes from a JsonKey
 * constant name, so the writers and readers agree on keys only while they share that enum. Each
 * converter catches org.json exceptions itself, so a caller gets an empty or partial result
 * instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCc_list_for_read implements Serializable {
	
	/**
	 * Each constant's name() is the literal JSON key used by every converter here; renaming a
	 * constant changes the wire format and stops text written under the old name from being read
	 * back.
	 */
	public enum JsonKey {

		bpm_doc_id,
		bpm_cc_id,
		type,
		from_node_name,
		cc_dttm,
		sender_comment,
		reply_user,
		reply_dttm,
		reply_comment
	}	
		
	private static final long serialVersionUID 	= 1L;
	/**
	 * Log tag passed to TraceUtility when convStringToItem fails.
	 */
	private static final String TAG 				= ItemCc_list_for_read.class.getSimpleName();
	
	/**
	 * The constructor leaves the string fields null, so a new instance differs from a parsed one:
	 * parsing stores "" for a missing key.
	 */
	private String 	sCc_dttm;
	private String 	sFrom_node_name;
	private String 	sReply_comment;
	private String 	sReply_dttm;
	private String 	sReply_user;
	private String 	sSender_comment;
	private String 	sType;
	private int 	intBpm_cc_id;
	private int 	intBpm_doc_id;

	/**
	 *
	 * 기본생성자
	 *
	 */
	public ItemCc_list_for_read () {
		
		super();
		
		// -1 marks an id that was never set; the parsers store the same value for a missing or
		// null key, so both paths agree on "no id".
		intBpm_doc_id 			= -1;
		intBpm_cc_id 		    = -1;
	}	
	
	//============================================================================================
	// Getter & Setter
	//============================================================================================		

	public int getBpm_cc_id () {
		return intBpm_cc_id;
	}
	public void setBpm_cc_id ( int intBpm_cc_id ) {
		this.intBpm_cc_id = intBpm_cc_id;
	}
	
	public int getBpm_doc_id () {
		return intBpm_doc_id;
	}
	public void setBpm_doc_id ( int intBpm_doc_id ) {
		this.intBpm_doc_id = intBpm_doc_id;
	}
	
	public String getCc_dttm () {
		return sCc_dttm;
	}
	public void setCc_dttm ( String sCc_dttm ) {
		this.sCc_dttm = sCc_dttm;
	}
	
	public String getFrom_node_name () {
		return sFrom_node_name;
	}
	public void setFrom_node_name ( String sFrom_node_name ) {
		this.sFrom_node_name = sFrom_node_name;
	}
	
	public String getReply_comment () {
		return sReply_comment;
	}
	public void setReply_comment ( String sReply_comment ) {
		this.sReply_comment = sReply_comment;
	}
	
	public String getReply_dttm () {
		return sReply_dttm;
	}
	public void setReply_dttm ( String sReply_dttm ) {
		this.sReply_dttm = sReply_dttm;
	}
	
	public String getReply_user () {
		return sReply_user;
	}
	public void setReply_user ( String sReply_user ) {
		this.sReply_user = sReply_user;
	}
	
	public String getSender_comment () {
		return sSender_comment;
	}
	public void setSender_comment ( String sSender_comment ) {
		this.sSender_comment = sSender_comment;
	}
	
	public String getType () {
		return sType;
	}
	public void setType ( String sType ) {
		this.sType = sType;
	}
	
	
	//============================================================================================
	// convert [ Item → JSONObject → String ]
	//============================================================================================		

	public static JSONObject convItemToJSONObject ( ItemCc_list_for_read item ) {
		
		// Returned even when item is null, giving an empty object whose text is "{}".
		JSONObject jObject = new JSONObject();
		
		if ( item != null ) {
			try {
				jObject.put ( JsonKey.bpm_doc_id.name() 		 , item.getBpm_doc_id() );
				jObject.put ( JsonKey.bpm_cc_id.name() 			 , item.getBpm_cc_id() );
				// org.json's put drops the key when the value is null, so any string field still
				// null (as after the default constructor) is left out of the output rather than
				// written as JSON null.
				jObject.put ( JsonKey.type.name() 	 			 , item.getType() );
				jObject.put ( JsonKey.from_node_name.name() 	 , item.getFrom_node_name() );
				jObject.put ( JsonKey.cc_dttm.name()			 , item.getCc_dttm() );
				jObject.put ( JsonKey.sender_comment.name()		 , item.getSender_comment() );
				jObject.put ( JsonKey.reply_user.name()			 , item.getReply_user() );
				jObject.put ( JsonKey.reply_dttm.name()			 , item.getReply_dttm() );
				jObject.put ( JsonKey.reply_comment.name()		 , item.getReply_comment() );

			// fail to put JSON Object
			} catch ( JSONException e ) {
			
			}
		}
		
		return jObject;
	}

	public static String convItemToString ( ItemCc_list_for_read item ) {
		
		// A null item yields "{}" because convItemToJSONObject never returns null.
		return ItemCc_list_for_read.convItemToJSONObject(item).toString();
	}



	/**
	 *
	 * [ List를 JSONArray로 변환 ]
	 *
	 */
	public static JSONArray convListToJSONArray ( List<ItemCc_list_for_read> aList ) {

		// A null list and an empty list both give "[]".
		JSONArray jArray = new JSONArray();
		
		if ( aList != null ) {

			try {
				for ( int i = 0; i < aList.size(); i++ ) {
					
					// Same key set as convItemToJSONObject, written out inline rather than
					// delegated, so a new field must be added in both places to keep single and
					// list output alike.
					JSONObject jObject = new JSONObject();

					jObject.put ( JsonKey.bpm_doc_id.name() 		 , aList.get(i).getBpm_doc_id() );
					jObject.put ( JsonKey.bpm_cc_id.name() 			 , aList.get(i).getBpm_cc_id() );
					jObject.put ( JsonKey.type.name() 	 			 , aList.get(i).getType() );
					jObject.put ( JsonKey.from_node_name.name() 	 , aList.get(i).getFrom_node_name() );
					jObject.put ( JsonKey.cc_dttm.name()			 , aList.get(i).getCc_dttm() );
					jObject.put ( JsonKey.sender_comment.name()		 , aList.get(i).getSender_comment() );
					jObject.put ( JsonKey.reply_user.name()			 , aList.get(i).getReply_user() );
					jObject.put ( JsonKey.reply_dttm.name()			 , aList.get(i).getReply_dttm() );
					jObject.put ( JsonKey.reply_comment.name()		 , aList.get(i).getReply_comment() );

					jArray.put ( jObject );
				}
			
			// fail to put JSON Object
			} catch ( JSONException e ) {
			
			}
		}
		
		// After a failure the array keeps the objects already appended, so it can be shorter than
		// the list.
		return jArray;
	}

	/**
	 *
	 * [ List → String 변환처리 ]
	 *
	 */
	public static String convListToString ( List<ItemCc_list_for_read> aList ) {

		return ItemCc_list_for_read.convListToJSONArray(aList).toString();
	}
	

	
	//============================================================================================
	// convert [ String → JSONObject → Item ]
	//============================================================================================		

	/**
	 *
	 * [ String를 Item으로 변환 ]
	 *
	 */
	public static ItemCc_list_for_read convStringToItem ( String sJson ) {
		
		ItemCc_list_for_read item = null; 
		
		// Null or empty text returns null without calling the parser; equalsIgnoreCase("") matches
		// only the empty string.
		if ( sJson != null && !sJson.equalsIgnoreCase("")) {
			
			try { 
				// Text that is not a JSON object throws here, before item is created, so the
				// method returns null.
				JSONObject jObject = new JSONObject(sJson); 
				item = new ItemCc_list_for_read(); 
				
				// Each field is read only when its key is present and not JSON null, else a
				// default is stored; e.g. {"bpm_doc_id":7,"type":null} gives doc id 7, cc id -1,
				// type "" and "" for the other six strings.
				item.setBpm_doc_id ( jObject.has ( JsonKey.bpm_doc_id.name() ) && !jObject.isNull ( JsonKey.bpm_doc_id.name() ) ? jObject.getInt ( JsonKey.bpm_doc_id.name() ) 	: -1 );
				item.setBpm_cc_id ( jObject.has ( JsonKey.bpm_cc_id.name() ) && !jObject.isNull ( JsonKey.bpm_cc_id.name() ) ? jObject.getInt ( JsonKey.bpm_cc_id.name() ) 	: -1 );
				item.setType (jObject.has ( JsonKey.type.name() ) && !jObject.isNull ( JsonKey.type.name() ) ? jObject.getString ( JsonKey.type.name() ) : "" );
				item.setFrom_node_name (jObject.has ( JsonKey.from_node_name.name() ) && !jObject.isNull ( JsonKey.from_node_name.name() ) ? jObject.getString ( JsonKey.from_node_name.name() ) : "" );
				item.setCc_dttm (jObject.has ( JsonKey.cc_dttm.name() ) && !jObject.isNull ( JsonKey.cc_dttm.name() ) ? jObject.getString ( JsonKey.cc_dttm.name() ) : "" );
				item.setSender_comment (jObject.has ( JsonKey.sender_comment.name() ) && !jObject.isNull ( JsonKey.sender_comment.name() ) ? jObject.getString ( JsonKey.sender_comment.name() ) : "" );
				item.setReply_user (jObject.has ( JsonKey.reply_user.name() ) && !jObject.isNull ( JsonKey.reply_user.name() ) ? jObject.getString ( JsonKey.reply_user.name() ) : "" );
				item.setReply_dttm (jObject.has ( JsonKey.reply_dttm.name() ) && !jObject.isNull ( JsonKey.reply_dttm.name() ) ? jObject.getString ( JsonKey.reply_dttm.name() ) : "" );
				item.setReply_comment (jObject.has ( JsonKey.reply_comment.name() ) && !jObject.isNull ( JsonKey.reply_comment.name() ) ? jObject.getString ( JsonKey.reply_comment.name() ) : "" );
			
			// Parsing Fail
			} catch ( JSONException e ) {
				// Also reached when a later read fails after item was assigned; the returned item
				// then holds the fields set so far and null strings or -1 ids for the rest.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
			}
		}
		
		return item;
	}

	/**
	 *
	 * [ String를 List로 변환 ]
	 *
	 */
	public static List<ItemCc_list_for_read> convStringToList ( String sJson ) {

		// Returned for null, empty or bad input alike, so callers never receive null.
		List<ItemCc_list_for_read> aList = new ArrayList<ItemCc_list_for_read>();
		
		if ( sJson != null && !sJson.equalsIgnoreCase("")) {
			
			try {			
				JSONArray jArray = new JSONArray ( sJson );  
				
				for ( int i = 0; i < jArray.length(); i++ ) {
					
					// Throws when an element is not an object, which ends the loop.
					JSONObject jObject = jArray.getJSONObject ( i ); 
					ItemCc_list_for_read item = new ItemCc_list_for_read();	
									
					item.setBpm_doc_id ( jObject.has ( JsonKey.bpm_doc_id.name() ) && !jObject.isNull ( JsonKey.bpm_doc_id.name() ) ? jObject.getInt ( JsonKey.bpm_doc_id.name() ) 	: -1 );
					item.setBpm_cc_id ( jObject.has ( JsonKey.bpm_cc_id.name() ) && !jObject.isNull ( JsonKey.bpm_cc_id.name() ) ? jObject.getInt ( JsonKey.bpm_cc_id.name() ) 	: -1 );
					item.setType (jObject.has ( JsonKey.type.name() ) && !jObject.isNull ( JsonKey.type.name() ) ? jObject.getString ( JsonKey.type.name() ) : "" );
					item.setFrom_node_name (jObject.has ( JsonKey.from_node_name.name() ) && !jObject.isNull ( JsonKey.from_node_name.name() ) ? jObject.getString ( JsonKey.from_node_name.name() ) : "" );
					item.setCc_dttm (jObject.has ( JsonKey.cc_dttm.name() ) && !jObject.isNull ( JsonKey.cc_dttm.name() ) ? jObject.getString ( JsonKey.cc_dttm.name() ) : "" );
					item.setSender_comment (jObject.has ( JsonKey.sender_comment.name() ) && !jObject.isNull ( JsonKey.sender_comment.name() ) ? jObject.getString ( JsonKey.sender_comment.name() ) : "" );
					item.setReply_user (jObject.has ( JsonKey.reply_user.name() ) && !jObject.isNull ( JsonKey.reply_user.name() ) ? jObject.getString ( JsonKey.reply_user.name() ) : "" );
					item.setReply_dttm (jObject.has ( JsonKey.reply_dttm.name() ) && !jObject.isNull ( JsonKey.reply_dttm.name() ) ? jObject.getString ( JsonKey.reply_dttm.name() ) : "" );
					item.setReply_comment (jObject.has ( JsonKey.reply_comment.name() ) && !jObject.isNull ( JsonKey.reply_comment.name() ) ? jObject.getString ( JsonKey.reply_comment.name() ) : "" );
					
					// An item is appended only after all nine fields are read, so a failing
					// element is left out along with every element after it.
					aList.add(item);
				}
			
			// Parsing Fail
			} catch ( JSONException e ) {
			
			}
		}
		
		// Unlike convStringToItem, a failure here is not traced; the caller sees only the items
		// collected before it.
		return aList;
	}
}
