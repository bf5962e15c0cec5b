/*
 * Holds one attachment record as a serializable bean and converts it to and from JSON text,
 * org.json arrays and objects, and input streamed through android JsonReader. Data comes in
 * through the parsers, which fill each field from its JsonKey entry or else from a default or a
 * caller-supplied job, trace, form or attachment serial. Data goes out through the serializers,
 * which write the same keys back, either in full or as smaller send payloads. Lists can also be
 * grouped into maps keyed by a table serial or by file id. The org.json parsers absorb
 * JSONException and return what they had built so far, while the JsonReader paths throw
 * IOException to the caller.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every String field starts as an empty string except cache_type and open_inside, which have no
 * initializer and stay null until something sets them.
 */
public class ItemAppFile implements Serializable
{
	/**
	 * Fixes the serialization stream version, so Java serialization does not reject stored
	 * instances just because the class was recompiled.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Pairs each upload state with a text code and a numeric index; noset, with index 999, is what
	 * a lookup returns when no code matches.
	 */
	public enum emUploadStatus
	{
		finish ("Y", 0)
		,wait ("N", 1)
		,error ("E", 2)
		,upload ("U", 3)
		,noset("noset", 999);

		private String code;
		private int index;

		private emUploadStatus(String code, int index)
		{
			this.code = code;
			this.index = index;
		}

		/**
		 * Scans values() in declaration order and compares case-sensitively, so "y" gives noset
		 * rather than finish. A null pCode never matches, so null, an empty string or an unknown
		 * code all return noset.
		 */
		public static emUploadStatus getUploadStatusCode(String pCode)
		{
			for(emUploadStatus item : emUploadStatus.values())
			{
				if(pCode != null && pCode.equals(item.getCode()))
				{
					return item;
				}
			}
			return emUploadStatus.noset;
		}

		public String getCode()
		{
			return code;
		}

		public int getIndex()
		{
			return index;
		}

		/**
		 * Enum constants are single shared instances, so changing a code here changes it for every
		 * user of that constant and for later getUploadStatusCode lookups.
		 */
		public void setCode(String code)
		{
			this.code = code;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

	}

	/**
	 * The constant names double as the JSON keys through name(), so renaming a constant changes
	 * the key written and read everywhere in this class.
	 */
	public enum JsonKey
	{
		file_id
		,file_name
		,file_size
		,att_url
		,att_desc
		,file_source_path
		,file_cache_path	//app private path
		,file_job_sn
		,file_trace_sn
		,app_is_upload		//is upload app
		,app_orderby		//app orderby
		,file_time
		,file_form_sn
		,file_form_id		//show on modle form
		,cache_type
		,open_inside
	}
	private String strFile_id = "";
	private String strFile_name = "";
	private String strFile_size = "";
	private String strAtt_url = "";
	private String strAtt_desc = "";
	private String strFile_source_path = "";
	private String strFile_cache_path = "";
	private String strFile_job_sn = "";
	private String strFile_trace_sn = "";
	private String strApp_is_upload = "";		//is upload app
	private int intApp_orderby = 0;				//app orderby
	private String strFile_time = "";
	private String strFile_form_sn = "";
	private String strFile_form_id = "";		//show on modle form
	private String cache_type;					//cache file type
	/**
	 * Used only by convStringToItem when open_inside is missing or null; the list and map parsers
	 * fall back to an empty string instead.
	 */
	private static final String DEF_OPEN_INSIDE = "N";
	private String open_inside;

	//标签
	private static final String TAG = ItemAppFile.class.getSimpleName();

	/**
	 * Passes no fallback serials, so a missing job, trace, form or attachment value becomes an
	 * empty string.
	 */
	public static List<ItemAppFile> convStringToList(String pData)
	{
		return convStringToList(pData, "", "", "", "");
	}

	public static List<ItemAppFile> convStringToList(String pData, String pJobSN)
	{
		return convStringToList(pData, pJobSN, "", "", "");
	}

	/**
	 * Streaming parser: the reader must sit on the start of an array, and it is left just past the
	 * array's end.
	 */
	public static List<ItemAppFile> convStringToList(JsonReader pAttachList, String pJobSN, String pTraceSN, String pFormSN, String pAtt_SN) throws IOException
	{
		//数据容器
		List<ItemAppFile> mList = new ArrayList<ItemAppFile>();

		//读取数组
		pAttachList.beginArray();
		// The index i becomes each item's app_orderby and counts every element, including empty
		// objects that yield null and are dropped. For example, [{}, {"file_id":"a"}] produces one
		// item whose order is 1.
		for( int i = 0; pAttachList.hasNext(); i++)
		{
			ItemAppFile mItem = readItemAppFileItem(pAttachList, pJobSN, pTraceSN, i, pFormSN, pAtt_SN);
			if (mItem != null)
			{
				mList.add(mItem);
			}
		}

		//读取数组结束
		pAttachList.endArray();

		return mList;
	}

	public static ItemAppFile convStringToItem(String pData)
	{
		return convStringToItem(pData, "", "", "", "");
	}

	public static ItemAppFile convStringToItem(String pData, String pJobSN)
	{
		return convStringToItem(pData, pJobSN, "", "", "");
	}

	/**
	 * Null or empty text gives an empty list. Each field is taken from its key only when the key
	 * is present and not JSON null. Otherwise it falls back to the job, trace, form or attachment
	 * serial parameter for those four keys, 0 for app_orderby, and an empty string for the rest.
	 */
	public static List<ItemAppFile> convStringToList(String pData, String pJobSN, String pTraceSN, String pFormSN, String pAtt_SN)
	{
		List<ItemAppFile> mList = new ArrayList<ItemAppFile>();

		if (pData == null)
		{
			return mList;
		}

		if (pData.equalsIgnoreCase("")) {
			return mList;
		}

		try
		{
			// new JSONArray throws for text that is not an array, such as a single object; the
			// catch then returns the still-empty list.
			JSONArray mArray = new JSONArray(pData);
			for (int i = 0; i < mArray.length(); i++)
			{
				// getJSONObject throws when an element is not an object. The catch then returns
				// only the items already added, so a bad third element yields a two-item list.
				JSONObject mSysData = mArray.getJSONObject(i);
				ItemAppFile mItemAppFile = new ItemAppFile();

				mItemAppFile.setFile_id((mSysData.has(JsonKey.file_id.name()) && !mSysData.isNull(JsonKey.file_id.name())) ? mSysData.getString(JsonKey.file_id.name()) : "");//附件SEQ
				mItemAppFile.setFile_name((mSysData.has(JsonKey.file_name.name()) && !mSysData.isNull(JsonKey.file_name.name())) ? mSysData.getString(JsonKey.file_name.name()) : "");//名称
				mItemAppFile.setFile_size((mSysData.has(JsonKey.file_size.name()) && !mSysData.isNull(JsonKey.file_size.name())) ? mSysData.getString(JsonKey.file_size.name()) : "");//大小
				mItemAppFile.setAtt_url((mSysData.has(JsonKey.att_url.name()) && !mSysData.isNull(JsonKey.att_url.name())) ? mSysData.getString(JsonKey.att_url.name()) : "");//url
				mItemAppFile.setAtt_desc((mSysData.has(JsonKey.att_desc.name()) && !mSysData.isNull(JsonKey.att_desc.name())) ? mSysData.getString(JsonKey.att_desc.name()) : "");//备注
				mItemAppFile.setFile_source_path((mSysData.has(JsonKey.file_source_path.name()) && !mSysData.isNull(JsonKey.file_source_path.name())) ? mSysData.getString(JsonKey.file_source_path.name()) : "");//单据上传附件路径
				mItemAppFile.setFile_cache_path((mSysData.has(JsonKey.file_cache_path.name()) && !mSysData.isNull(JsonKey.file_cache_path.name())) ? mSysData.getString(JsonKey.file_cache_path.name()) : "");//APP缓存路径
				// A value in the JSON wins over pJobSN, which only fills a missing or null key.
				// With no file_job_sn key and pJobSN "J1", the item gets "J1".
				mItemAppFile.setFile_job_sn((mSysData.has(JsonKey.file_job_sn.name()) && !mSysData.isNull(JsonKey.file_job_sn.name())) ? mSysData.getString(JsonKey.file_job_sn.name()) : pJobSN);//工单流水号
				mItemAppFile.setFile_trace_sn((mSysData.has(JsonKey.file_trace_sn.name()) && !mSysData.isNull(JsonKey.file_trace_sn.name())) ? mSysData.getString(JsonKey.file_trace_sn.name()) : pTraceSN);//服务单据流水号
				mItemAppFile.setApp_is_upload((mSysData.has(JsonKey.app_is_upload.name()) && !mSysData.isNull(JsonKey.app_is_upload.name())) ? mSysData.getString(JsonKey.app_is_upload.name()) : "");//是否已上传
				// getInt throws if the value cannot be read as a number, and that ends the whole
				// parse at this element.
				mItemAppFile.setApp_orderby((mSysData.has(JsonKey.app_orderby.name()) && !mSysData.isNull(JsonKey.app_orderby.name())) ? mSysData.getInt(JsonKey.app_orderby.name()) : 0);//排序
				mItemAppFile.setFile_time((mSysData.has(JsonKey.file_time.name()) && !mSysData.isNull(JsonKey.file_time.name())) ? mSysData.getString(JsonKey.file_time.name()) : "");//最后更改时间
				mItemAppFile.setFile_form_sn((mSysData.has(JsonKey.file_form_sn.name()) && !mSysData.isNull(JsonKey.file_form_sn.name())) ? mSysData.getString(JsonKey.file_form_sn.name()) : pFormSN);//表单SN
				mItemAppFile.setFile_form_id((mSysData.has(JsonKey.file_form_id.name()) && !mSysData.isNull(JsonKey.file_form_id.name())) ? mSysData.getString(JsonKey.file_form_id.name()) : pAtt_SN);//表单ID
				mItemAppFile.setCacheType((mSysData.has(JsonKey.cache_type.name()) && !mSysData.isNull(JsonKey.cache_type.name())) ? mSysData.getString(JsonKey.cache_type.name()) : "");//缓存类型
				mItemAppFile.setOpen_inside((mSysData.has(JsonKey.open_inside.name()) && !mSysData.isNull(JsonKey.open_inside.name())) ? mSysData.getString(JsonKey.open_inside.name()) : "");//是否内部打开

				mList.add(mItemAppFile);
			}
		}
		catch(JSONException e)
		{
			return mList;
		}

		return mList;
	}

	/**
	 * Returns null for null or empty text. It also returns null when the text is not a JSON
	 * object, because the item is created only after parsing succeeds; that error is logged at
	 * verbose level.
	 */
	public static ItemAppFile convStringToItem(String pData, String pJobSN, String pTraceSN, String pFormSN, String pAtt_SN)
	{
		ItemAppFile mItemAppFile = null;

		if ((pData == null) || (pData.equalsIgnoreCase("")))
		{
			return mItemAppFile;
		}

		try
		{
			JSONObject mSysData = new JSONObject(pData);
			// If a later getter throws, such as getInt on a non-numeric app_orderby, the partly
			// filled item is still returned.
			mItemAppFile = new ItemAppFile();

			mItemAppFile.setFile_id((mSysData.has(JsonKey.file_id.name()) && !mSysData.isNull(JsonKey.file_id.name())) ? mSysData.getString(JsonKey.file_id.name()) : "");//附件SEQ
			mItemAppFile.setFile_name((mSysData.has(JsonKey.file_name.name()) && !mSysData.isNull(JsonKey.file_name.name())) ? mSysData.getString(JsonKey.file_name.name()) : "");//名称
			mItemAppFile.setFile_size((mSysData.has(JsonKey.file_size.name()) && !mSysData.isNull(JsonKey.file_size.name())) ? mSysData.getString(JsonKey.file_size.name()) : "");//大小
			mItemAppFile.setAtt_url((mSysData.has(JsonKey.att_url.name()) && !mSysData.isNull(JsonKey.att_url.name())) ? mSysData.getString(JsonKey.att_url.name()) : "");//url
			mItemAppFile.setAtt_desc((mSysData.has(JsonKey.att_desc.name()) && !mSysData.isNull(JsonKey.att_desc.name())) ? mSysData.getString(JsonKey.att_desc.name()) : "");//备注
			mItemAppFile.setFile_source_path((mSysData.has(JsonKey.file_source_path.name()) && !mSysData.isNull(JsonKey.file_source_path.name())) ? mSysData.getString(JsonKey.file_source_path.name()) : "");//单据上传附件路径
			mItemAppFile.setFile_cache_path((mSysData.has(JsonKey.file_cache_path.name()) && !mSysData.isNull(JsonKey.file_cache_path.name())) ? mSysData.getString(JsonKey.file_cache_path.name()) : "");//APP缓存路径
			mItemAppFile.setFile_job_sn((mSysData.has(JsonKey.file_job_sn.name()) && !mSysData.isNull(JsonKey.file_job_sn.name())) ? mSysData.getString(JsonKey.file_job_sn.name()) : pJobSN);//工单流水号
			mItemAppFile.setFile_trace_sn((mSysData.has(JsonKey.file_trace_sn.name()) && !mSysData.isNull(JsonKey.file_trace_sn.name())) ? mSysData.getString(JsonKey.file_trace_sn.name()) : pTraceSN);//服务单据流水号
			mItemAppFile.setApp_is_upload((mSysData.has(JsonKey.app_is_upload.name()) && !mSysData.isNull(JsonKey.app_is_upload.name())) ? mSysData.getString(JsonKey.app_is_upload.name()) : "");//是否已上传
			mItemAppFile.setApp_orderby((mSysData.has(JsonKey.app_orderby.name()) && !mSysData.isNull(JsonKey.app_orderby.name())) ? mSysData.getInt(JsonKey.app_orderby.name()) : 0);//排序
			mItemAppFile.setFile_time((mSysData.has(JsonKey.file_time.name()) && !mSysData.isNull(JsonKey.file_time.name())) ? mSysData.getString(JsonKey.file_time.name()) : "");//最后更改时间
			mItemAppFile.setFile_form_sn((mSysData.has(JsonKey.file_form_sn.name()) && !mSysData.isNull(JsonKey.file_form_sn.name())) ? mSysData.getString(JsonKey.file_form_sn.name()) : pFormSN);//表单SN
			mItemAppFile.setFile_form_id((mSysData.has(JsonKey.file_form_id.name()) && !mSysData.isNull(JsonKey.file_form_id.name())) ? mSysData.getString(JsonKey.file_form_id.name()) : pAtt_SN);//表单ID
			mItemAppFile.setCacheType((mSysData.has(JsonKey.cache_type.name()) && !mSysData.isNull(JsonKey.cache_type.name())) ? mSysData.getString(JsonKey.cache_type.name()) : "");//缓存类型
			// Falls back to DEF_OPEN_INSIDE here, unlike the list and map parsers, which use an
			// empty string.
			mItemAppFile.setOpen_inside((mSysData.has(JsonKey.open_inside.name()) && !mSysData.isNull(JsonKey.open_inside.name())) ? mSysData.getString(JsonKey.open_inside.name()) : DEF_OPEN_INSIDE);//是否内部打开

		}
		catch (JSONException e)
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}

		return mItemAppFile;
	}

	/**
	 * Never returns null: a null list gives "[]".
	 */
	public static String convListToString(List<ItemAppFile> pList)
	{
		JSONArray rtObj = convListToJSONArray(pList);

		return rtObj.toString();
	}

	/**
	 * Writes all sixteen JsonKey fields for each item. org.json's put removes a key when its value
	 * is null, so a fresh item's null cache_type and open_inside are left out, and the parsers
	 * read them back as empty strings.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppFile> pList)
	{
		//返回的json数组
		JSONArray result = new JSONArray();

		if(pList == null)
		{
			return result;
		}

		// A JSONException stops the loop, and the array built so far is still returned.
		try
		{
			for (int i = 0; i < pList.size(); i++)
			{
				JSONObject mSysData = new JSONObject();
				mSysData.put(JsonKey.file_id.name(), pList.get(i).getFile_id());
				mSysData.put(JsonKey.file_name.name(), pList.get(i).getFile_name());
				mSysData.put(JsonKey.file_size.name(), pList.get(i).getFile_size());
				mSysData.put(JsonKey.att_url.name(), pList.get(i).getAtt_url());
				mSysData.put(JsonKey.att_desc.name(), pList.get(i).getAtt_desc());
				mSysData.put(JsonKey.file_source_path.name(), pList.get(i).getFile_source_path());
				mSysData.put(JsonKey.file_cache_path.name(), pList.get(i).getFile_cache_path());
				mSysData.put(JsonKey.file_job_sn.name(), pList.get(i).getFile_job_sn());
				mSysData.put(JsonKey.file_trace_sn.name(), pList.get(i).getFile_trace_sn());
				mSysData.put(JsonKey.app_is_upload.name(), pList.get(i).getApp_is_upload());
				mSysData.put(JsonKey.app_orderby.name(), pList.get(i).getApp_orderby());
				mSysData.put(JsonKey.file_time.name(), pList.get(i).getFile_time());
				mSysData.put(JsonKey.file_form_sn.name(), pList.get(i).getFile_form_sn());
				mSysData.put(JsonKey.file_form_id.name(), pList.get(i).getFile_form_id());
				mSysData.put(JsonKey.cache_type.name(), pList.get(i).getCacheType());
				mSysData.put(JsonKey.open_inside.name(), pList.get(i).getOpen_inside());

				result.put(mSysData);
			}
		}
		catch (JSONException e)
		{

		}

		return result;
	}

	/**
	 * Send payload with only six keys: id, name, size, url, description and open_inside. Local
	 * paths, serials, the upload flag, order, time and cache type are not included.
	 */
	public static JSONArray convListToSendJSONArray(List<ItemAppFile> pList)
	{
		//返回的json数组
		JSONArray result = new JSONArray();

		if(pList == null)
		{
			return result;
		}

		try
		{
			for (int i = 0; i < pList.size(); i++)
			{
				JSONObject mSysData = new JSONObject();
				mSysData.put(JsonKey.file_id.name(), pList.get(i).getFile_id());
				mSysData.put(JsonKey.file_name.name(), pList.get(i).getFile_name());
				mSysData.put(JsonKey.file_size.name(), pList.get(i).getFile_size());
				mSysData.put(JsonKey.att_url.name(), pList.get(i).getAtt_url());
				mSysData.put(JsonKey.att_desc.name(), pList.get(i).getAtt_desc());
				mSysData.put(JsonKey.open_inside.name(), pList.get(i).getOpen_inside());

				result.put(mSysData);
			}
		}
		catch (JSONException e)
		{

		}

		return result;
	}

	/**新增工单时发送的附件数组（仅ID与备注）**/
	public static JSONArray convListToSendJSONArray_ForAddJob(List<ItemAppFile> pList)
	{
		//返回的json数组
		JSONArray result = new JSONArray();

		// A null list yields an empty array rather than null, matching the other array builders.
		if(pList == null)
		{
			return result;
		}

		try
		{
			for (int i = 0; i < pList.size(); i++)
			{
				JSONObject mSysData = new JSONObject();
				mSysData.put(JsonKey.file_id.name(), pList.get(i).getFile_id());
				mSysData.put(JsonKey.att_desc.name(), pList.get(i).getAtt_desc());

				result.put(mSysData);
			}
		}
		catch (JSONException e)
		{

		}

		return result;
	}

	/**
	 * String 形式MAP对象
	 * @param pList
	 * @return
	 */
	public static String convMapListToString(Map<String, List<ItemAppFile>> pList)
	{
		// Stays null for a null map, so the method returns an empty string; an empty map gives
		// "[]" instead.
		JSONArray rtObj = null;

		if(pList != null)
		{
			rtObj = new JSONArray();
			// Each entry becomes {"table_sn": key, "table_att": array} in the map's iteration
			// order. A null list value becomes an empty table_att array through
			// convListToJSONArray.
			Iterator<Map.Entry<String, List<ItemAppFile>>> itlist = pList.entrySet().iterator();
			while(itlist.hasNext())
			{
				//数据
				JSONObject mTmpItem = new JSONObject();
				//数据详情
				JSONArray mTmpList = null;

				//获取当前数据项
				Map.Entry<String, List<ItemAppFile>> item = itlist.next();
				String key = item.getKey();
				List<ItemAppFile> tmpValue = item.getValue();

				mTmpList = convListToJSONArray(tmpValue);

				//体的键值
				try
				{
					// These two key names must match the ones convStringToMapList reads, or
					// grouped data cannot be read back.
					mTmpItem.put("table_sn", key);
					mTmpItem.put("table_att", mTmpList);
				}
				catch (JSONException e)
				{

				}
				rtObj.put(mTmpItem);
			}
		}

		if (rtObj == null)
		{
			return "";
		}

		return rtObj.toString();
	}

	/**
	 * 获取Map的文件明细附件
	 * @param pFile
	 * @return
	 */
	public static HashMap<String, List<ItemAppFile>> convStringToMapList(String pFile)
	{
		// Reverses convMapListToString. Null, empty or unparsable text gives an empty map, and a
		// parse error partway keeps the entries already added.
		HashMap<String, List<ItemAppFile>> mList = new HashMap<String, List<ItemAppFile>>();

		//如果传入的参数无效
		if ((pFile == null) || (pFile.equalsIgnoreCase("")))
		{
			return mList;
		}

		try
		{
			//原始数据
			JSONArray mArray = new JSONArray(pFile);

			//循环生成数据
			for (int i = 0; i < mArray.length(); i++)
			{
				JSONObject mTmp = mArray.getJSONObject(i);
				List<ItemAppFile> mAtt;

				// A missing or null table_sn becomes an empty string, and that entry is skipped
				// below.
				String mKey = (mTmp.has("table_sn") && !mTmp.isNull("table_sn")) ? mTmp.getString("table_sn") : "";

				// getString turns the nested table_att array back into JSON text, which
				// convStringToList then parses again. This runs before the key check, so entries
				// that are later skipped are still parsed.
				mAtt = ItemAppFile.convStringToList((mTmp.has("table_att") && !mTmp.isNull("table_att")) ? mTmp.getString("table_att") : "");

				//检查是否有效
				if ((mKey == null) || (mKey.equalsIgnoreCase("")))
				{
					continue;
				}

				// A repeated table_sn replaces the list stored for the earlier entry.
				mList.put(mKey, mAtt);
			}
		}
		catch(JSONException e)
		{
			return mList;
		}

		return mList;
	}

	/**
	 * Maps a null read to the caller's default, which lets a JSON null fall back to a serial
	 * parameter in readItemAppFileItem.
	 */
	private static String getStringData(String data, String defStr) {
		if(data == null){
			return defStr;
		}
		return data;
	}

	/**
	 * Consumes a JSON null token so the reader moves past it. For a number, nextString returns its
	 * text form; a boolean, object or array makes JsonReader throw.
	 */
	private static String nextStringOrNull(JsonReader pReader) throws IOException {
		if (pReader.peek() == JsonToken.NULL) {
			pReader.nextNull();
			return null;
		}
		return pReader.nextString();
	}

	/**读取字符串数组，pNullIfEmpty为真且数组为空时返回null**/
	private static JSONArray getStringJSONArray(JsonReader pReader, boolean pNullIfEmpty) throws IOException
	{
		// Consumes the whole array, so every element must be a string or a number for nextString
		// to accept it.
		JSONArray result = new JSONArray();

		pReader.beginArray();
		while (pReader.hasNext())
		{
			result.put(pReader.nextString());
		}
		pReader.endArray();

		if (pNullIfEmpty && result.length() <= 0)
		{
			return null;
		}

		return result;
	}

	/**
	 * 返回文件标识名
	 * @param pFile 附件对象
	 * @return
	 */
	public static String getFormAppFileReturnValue(ItemAppFile pFile)
	{
		// Joins id, name and size with "|": id 12, name a.jpg and size 2048 give "12|a.jpg|2048".
		// A null file gives an empty string.
		if(pFile != null)
		{
			return pFile.getFile_id() + "|" + pFile.getFile_name() + "|" + pFile.getFile_size();
		}

		return "";
	}



	/**附件明细类转字符串**/
	public static String convItemToString(ItemAppFile pItem)
	{
		// Uses the same sixteen keys as convListToJSONArray. A null item gives "{}", and fields
		// that are null are omitted by put.
		JSONObject rtObj = new JSONObject();

		if (pItem != null)
		{
			try
			{
				rtObj.put(JsonKey.file_id.name(), pItem.getFile_id());
				rtObj.put(JsonKey.file_name.name(), pItem.getFile_name());
				rtObj.put(JsonKey.file_size.name(), pItem.getFile_size());
				rtObj.put(JsonKey.att_url.name(), pItem.getAtt_url());
				rtObj.put(JsonKey.att_desc.name(), pItem.getAtt_desc());
				rtObj.put(JsonKey.file_source_path.name(), pItem.getFile_source_path());
				rtObj.put(JsonKey.file_cache_path.name(), pItem.getFile_cache_path());
				rtObj.put(JsonKey.file_job_sn.name(), pItem.getFile_job_sn());
				rtObj.put(JsonKey.file_trace_sn.name(), pItem.getFile_trace_sn());
				rtObj.put(JsonKey.app_is_upload.name(), pItem.getApp_is_upload());
				rtObj.put(JsonKey.app_orderby.name(), pItem.getApp_orderby());
				rtObj.put(JsonKey.file_time.name(), pItem.getFile_time());
				rtObj.put(JsonKey.file_form_sn.name(), pItem.getFile_form_sn());
				rtObj.put(JsonKey.file_form_id.name(), pItem.getFile_form_id());
				rtObj.put(JsonKey.cache_type.name(), pItem.getCacheType());
				rtObj.put(JsonKey.open_inside.name(), pItem.getOpen_inside());
			}
			catch (JSONException e)
			{

			}
		}

		return rtObj.toString();
	}

	/**
	 * 读取成字符串MAP对象
	 * @param pFile
	 * @return Map<String, ItemAppFile>
	 */
	public static HashMap<String, ItemAppFile> convStringToMap(String pFile)
	{
		// Keys each parsed item by file_id, so items sharing an id keep only the last one, and
		// items without an id share the key "". No serial fallbacks exist here: every missing
		// string becomes empty, including open_inside.
		HashMap<String, ItemAppFile> mList = new HashMap<String, ItemAppFile>();

		//如果传入的参数无效
		if ((pFile == null) || (pFile.equalsIgnoreCase("")))
		{
			return mList;
		}

		try
		{
			//原始数据
			JSONArray mArray = new JSONArray(pFile);

			//循环生成数据
			for (int i = 0; i < mArray.length(); i++)
			{
				JSONObject mSysData = mArray.getJSONObject(i);
				ItemAppFile mItemAppFile = new ItemAppFile();

				mItemAppFile.setFile_id((mSysData.has(JsonKey.file_id.name()) && !mSysData.isNull(JsonKey.file_id.name())) ? mSysData.getString(JsonKey.file_id.name()) : "");//附件SEQ
				mItemAppFile.setFile_name((mSysData.has(JsonKey.file_name.name()) && !mSysData.isNull(JsonKey.file_name.name())) ? mSysData.getString(JsonKey.file_name.name()) : "");//名称
				mItemAppFile.setFile_size((mSysData.has(JsonKey.file_size.name()) && !mSysData.isNull(JsonKey.file_size.name())) ? mSysData.getString(JsonKey.file_size.name()) : "");//大小
				mItemAppFile.setAtt_url((mSysData.has(JsonKey.att_url.name()) && !mSysData.isNull(JsonKey.att_url.name())) ? mSysData.getString(JsonKey.att_url.name()) : "");//url
				mItemAppFile.setAtt_desc((mSysData.has(JsonKey.att_desc.name()) && !mSysData.isNull(JsonKey.att_desc.name())) ? mSysData.getString(JsonKey.att_desc.name()) : "");//备注
				mItemAppFile.setFile_source_path((mSysData.has(JsonKey.file_source_path.name()) && !mSysData.isNull(JsonKey.file_source_path.name())) ? mSysData.getString(JsonKey.file_source_path.name()) : "");//单据上传附件路径
				mItemAppFile.setFile_cache_path((mSysData.has(JsonKey.file_cache_path.name()) && !mSysData.isNull(JsonKey.file_cache_path.name())) ? mSysData.getString(JsonKey.file_cache_path.name()) : "");//APP缓存路径
				mItemAppFile.setFile_job_sn((mSysData.has(JsonKey.file_job_sn.name()) && !mSysData.isNull(JsonKey.file_job_sn.name())) ? mSysData.getString(JsonKey.file_job_sn.name()) : "");//工单流水号
				mItemAppFile.setFile_trace_sn((mSysData.has(JsonKey.file_trace_sn.name()) && !mSysData.isNull(JsonKey.file_trace_sn.name())) ? mSysData.getString(JsonKey.file_trace_sn.name()) : "");//服务单据流水号
				mItemAppFile.setApp_is_upload((mSysData.has(JsonKey.app_is_upload.name()) && !mSysData.isNull(JsonKey.app_is_upload.name())) ? mSysData.getString(JsonKey.app_is_upload.name()) : "");//是否已上传
				mItemAppFile.setApp_orderby((mSysData.has(JsonKey.app_orderby.name()) && !mSysData.isNull(JsonKey.app_orderby.name())) ? mSysData.getInt(JsonKey.app_orderby.name()) : 0);//排序
				mItemAppFile.setFile_time((mSysData.has(JsonKey.file_time.name()) && !mSysData.isNull(JsonKey.file_time.name())) ? mSysData.getString(JsonKey.file_time.name()) : "");//最后更改时间
				mItemAppFile.setFile_form_sn((mSysData.has(JsonKey.file_form_sn.name()) && !mSysData.isNull(JsonKey.file_form_sn.name())) ? mSysData.getString(JsonKey.file_form_sn.name()) : "");//表单SN
				mItemAppFile.setFile_form_id((mSysData.has(JsonKey.file_form_id.name()) && !mSysData.isNull(JsonKey.file_form_id.name())) ? mSysData.getString(JsonKey.file_form_id.name()) : "");//表单ID
				mItemAppFile.setCacheType((mSysData.has(JsonKey.cache_type.name()) && !mSysData.isNull(JsonKey.cache_type.name())) ? mSysData.getString(JsonKey.cache_type.name()) : "");//缓存类型
				mItemAppFile.setOpen_inside((mSysData.has(JsonKey.open_inside.name()) && !mSysData.isNull(JsonKey.open_inside.name())) ? mSysData.getString(JsonKey.open_inside.name()) : "");//是否内部打开

				mList.put(mItemAppFile.getFile_id(), mItemAppFile);
			}
		}
		catch(JSONException e)
		{
			return mList;
		}

		return mList;
	}

	/**map转字符串**/
	public static String convMapToString(HashMap<String, ItemAppFile> pMap)
	{
		// convMapToJSONArray returns null only for a null map, which becomes an empty string here.
		JSONArray rtObj = convMapToJSONArray(pMap);

		if (rtObj == null)
		{
			return "";
		}

		return rtObj.toString();
	}

	public static JSONArray convMapToJSONArray(HashMap<String, ItemAppFile> pMap)
	{
		JSONArray rtObj = null;

		if (pMap != null)
		{
			rtObj = new JSONArray();
			// Only the values are written and the map keys are ignored, so an item stored under a
			// key other than its file_id is written with its own file_id. A JSONException drops
			// just that entry, and the loop moves on to the next.
			Iterator<Map.Entry<String, ItemAppFile>> it = pMap.entrySet().iterator();
			while (it.hasNext())
			{
				//数据
				JSONObject mTmpItem = new JSONObject();

				//获取当前数据项
				Map.Entry<String, ItemAppFile> item = it.next();

				ItemAppFile mData = item.getValue();

				try
				{
					mTmpItem.put(JsonKey.file_id.name(), mData.getFile_id());
					mTmpItem.put(JsonKey.file_name.name(), mData.getFile_name());
					mTmpItem.put(JsonKey.file_size.name(), mData.getFile_size());

					mTmpItem.put(JsonKey.att_url.name(), mData.getAtt_url());
					mTmpItem.put(JsonKey.att_desc.name(), mData.getAtt_desc());
					mTmpItem.put(JsonKey.file_source_path.name(), mData.getFile_source_path());
					mTmpItem.put(JsonKey.file_cache_path.name(), mData.getFile_cache_path());
					mTmpItem.put(JsonKey.file_job_sn.name(), mData.getFile_job_sn());

					mTmpItem.put(JsonKey.file_trace_sn.name(), mData.getFile_trace_sn());
					mTmpItem.put(JsonKey.app_is_upload.name(), mData.getApp_is_upload());
					mTmpItem.put(JsonKey.app_orderby.name(), mData.getApp_orderby());
					mTmpItem.put(JsonKey.file_time.name(), mData.getFile_time());
					mTmpItem.put(JsonKey.file_form_sn.name(), mData.getFile_form_sn());

					mTmpItem.put(JsonKey.file_form_id.name(), mData.getFile_form_id());
					mTmpItem.put(JsonKey.cache_type.name(), mData.getCacheType());
					mTmpItem.put(JsonKey.open_inside.name(), mData.getOpen_inside());


					rtObj.put(mTmpItem);
				}
				catch (JSONException e)
				{

				}
			}
		}

		return rtObj;
	}

	/**
	 * Reads one object; the reader must be positioned at its opening brace and is left after the
	 * closing brace. An empty object {} returns null, because the item is created only when a
	 * first name exists.
	 */
	public static ItemAppFile readItemAppFileItem(JsonReader pAttachList, String pJobSN, String pTraceSN, int pOrderBy, String pFormSN, String pAtt_SN) throws IOException
	{
		//数据对象
		ItemAppFile rtData = null;

		//读取明细数据对象开始
		pAttachList.beginObject();
		if(pAttachList.hasNext())
		{
			rtData = new ItemAppFile();
			// Job and trace serials are preset so they survive when their keys are absent. Form
			// serial and form id are not preset, so an absent key leaves them empty, and pFormSN
			// or pAtt_SN apply only when the key holds JSON null.
			rtData.setFile_job_sn(pJobSN);
			rtData.setFile_trace_sn(pTraceSN);
		}

		// rtData is non-null inside this loop, because the loop runs only when the first hasNext
		// check above already created it.
		while(pAttachList.hasNext()){
			//取得字段名
			String nodeTag = pAttachList.nextName();

			//根据字段指定存入的位置
			if(nodeTag.equals(JsonKey.file_id.name()))
			{
				rtData.setFile_id(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.file_name.name()))
			{
				rtData.setFile_name(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.file_size.name()))
			{
				rtData.setFile_size(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.att_url.name()))
			{
				rtData.setAtt_url(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.att_desc.name()))
			{
				rtData.setAtt_desc(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.file_source_path.name()))
			{
				rtData.setFile_source_path(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.file_cache_path.name()))
			{
				rtData.setFile_cache_path(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.file_job_sn.name()))
			{
				rtData.setFile_job_sn(getStringData(nextStringOrNull(pAttachList), pJobSN));
			}
			else if(nodeTag.equals(JsonKey.file_trace_sn.name()))
			{
				rtData.setFile_trace_sn(getStringData(nextStringOrNull(pAttachList), pTraceSN));
			}
			else if(nodeTag.equals(JsonKey.app_is_upload.name()))
			{
				rtData.setApp_is_upload(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.file_time.name()))
			{
				rtData.setFile_time(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.file_form_sn.name()))
			{
				rtData.setFile_form_sn(getStringData(nextStringOrNull(pAttachList), pFormSN));
			}
			else if(nodeTag.equals(JsonKey.file_form_id.name()))
			{
				rtData.setFile_form_id(getStringData(nextStringOrNull(pAttachList), pAtt_SN));
			}
			else if(nodeTag.equals(JsonKey.cache_type.name()))
			{
				rtData.setCacheType(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else if(nodeTag.equals(JsonKey.open_inside.name()))
			{
				rtData.setOpen_inside(getStringData(nextStringOrNull(pAttachList), ""));
			}
			else
			{
				// Unknown keys, including app_orderby, are skipped whole, so nested values do not
				// leave the reader out of step.
				pAttachList.skipValue();
			}

		}
		//附件排序号
		if (rtData != null)
		{
			// The position index always sets the order, since app_orderby is never taken from the
			// stream.
			rtData.setApp_orderby(pOrderBy);
		}

		//数据读取完毕
		pAttachList.endObject();

		return rtData;
	}

	/**
	 * Changes the given items in place and returns the same list, or null when the input is null.
	 */
	public static List<ItemAppFile> resetItemAppFileListJobSN(List<ItemAppFile> pListAtt, String pJobSN)
	{
		//重置工单流水号
		if(pListAtt != null)
		{
			for(ItemAppFile searchResultItem:pListAtt)
			{
				searchResultItem.setFile_job_sn(pJobSN);
			}
		}
		return pListAtt;
	}

	/**
	 * 取得表单返回值与数据库ID
	 * @param pFile
	 * @param pFieldName
	 * @return
	 */
	public static String replyFormAppFileReturnValueID(ItemAppFile pFile, String pFieldName)
	{
		// Works like getFormAppFileReturnValue but puts pFieldName where the file id would go:
		// field "photo", name a.jpg and size 2048 give "photo|a.jpg|2048".
		if(pFile != null)
		{
			return pFieldName + "|" + pFile.getFile_name() + "|" + pFile.getFile_size();
		}

		return "";
	}

	/**
	 * Copies all sixteen fields into a new instance. The fields are Strings and an int, all
	 * immutable, so the copy shares nothing that can change with the original.
	 */
	public ItemAppFile buildClone(){
		ItemAppFile appFile = new ItemAppFile();
		appFile.setFile_id(this.strFile_id);
		appFile.setFile_name(this.strFile_name);
		appFile.setFile_size(this.strFile_size);

		appFile.setAtt_url(this.strAtt_url);
		appFile.setAtt_desc(this.strAtt_desc);
		appFile.setFile_source_path(this.strFile_source_path);
		appFile.setFile_cache_path(this.strFile_cache_path);
		appFile.setFile_job_sn(this.strFile_job_sn);

		appFile.setFile_trace_sn(this.strFile_trace_sn);
		appFile.setApp_is_upload(this.strApp_is_upload);
		appFile.setApp_orderby(this.intApp_orderby);
		appFile.setFile_time(this.strFile_time);
		appFile.setFile_form_sn(this.strFile_form_sn);

		appFile.setFile_form_id(this.strFile_form_id);
		appFile.setCacheType(this.cache_type);
		appFile.setOpen_inside(this.open_inside);

		return appFile;
	}

	public String getApp_is_upload() {
		return strApp_is_upload;
	}

	public int getApp_orderby() {
		return intApp_orderby;
	}

	public String getAtt_desc() {
		return strAtt_desc;
	}

	public String getAtt_url() {
		return strAtt_url;
	}

	/**
	 * Can return null on an instance whose cache type was never set, since the field has no
	 * initializer.
	 */
	public String getCacheType() {
		return cache_type;
	}

	public String getFile_cache_path() {
		return strFile_cache_path;
	}

	public String getFile_form_id() {
		return strFile_form_id;
	}

	public String getFile_form_sn() {
		return strFile_form_sn;
	}

	public String getFile_id() {
		return strFile_id;
	}

	public String getFile_job_sn() {
		return strFile_job_sn;
	}

	public String getFile_name() {
		return strFile_name;
	}

	public String getFile_size() {
		return strFile_size;
	}

	public String getFile_source_path() {
		return strFile_source_path;
	}

	public String getFile_time() {
		return strFile_time;
	}

	public String getFile_trace_sn() {
		return strFile_trace_sn;
	}

	/**
	 * Can return null on an instance that was never parsed or set. Only convStringToItem supplies
	 * "N" as a default.
	 */
	public String getOpen_inside() {
		return open_inside;
	}

	public void setApp_is_upload(String app_is_upload) {
		strApp_is_upload = app_is_upload;
	}

	/**
	 * readItemAppFileItem overwrites any value set here with the element's position in the array.
	 */
	public void setApp_orderby(int app_orderby) {
		intApp_orderby = app_orderby;
	}

	public void setAtt_desc(String att_desc) {
		strAtt_desc = att_desc;
	}

	public void setAtt_url(String att_url) {
		strAtt_url = att_url;
	}

	public void setCacheType(String cache_type) {
		this.cache_type = cache_type;
	}

	public void setFile_cache_path(String file_cache_path) {
		strFile_cache_path = file_cache_path;
	}

	public void setFile_form_id(String file_form_id) {
		strFile_form_id = file_form_id;
	}

	public void setFile_form_sn(String file_form_sn) {
		strFile_form_sn = file_form_sn;
	}

	public void setFile_id(String file_id) {
		strFile_id = file_id;
	}

	public void setFile_job_sn(String file_job_sn) {
		strFile_job_sn = file_job_sn;
	}

	public void setFile_name(String file_name) {
		strFile_name = file_name;
	}

	public void setFile_size(String file_size) {
		strFile_size = file_size;
	}

	public void setFile_source_path(String file_source_path) {
		strFile_source_path = file_source_path;
	}

	public void setFile_time(String file_time) {
		strFile_time = file_time;
	}

	public void setFile_trace_sn(String file_trace_sn) {
		strFile_trace_sn = file_trace_sn;
	}

	public void setOpen_inside(String open_inside) {
		this.open_inside = open_inside;
	}

}
