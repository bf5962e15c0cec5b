/*
 * Holds a title, data text and four int colour values, and converts them to and from JSON in two
 * formats. The item and list methods use org.json with the JsonKey names and silently drop JSON
 * errors. The map methods use Gson, which names keys after the fields (strTitle, iTitleBGC and so
 * on), so map text and item or list text are not interchangeable. When reading item or list text,
 * absent or null strings become "" and absent colours take defaults from R.color.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.zallalio.servicejdc.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemShowData implements Serializable
{
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
  private static final String TAG = ItemShowData.class.getSimpleName();

	private String strTitle;
	private String strData;
	/**
	 * Colour values: all four keys are written on every org.json conversion, and unset ones are
	 * written as 0.
	 */
	private int iTitleBGC,iDataBGC,iTitleWC,iDataWC;

	/**
	 * A name-value pair for an item in the JSONObject
	 */
	public enum JsonKey {
		title, data, titlebgc, databgc, titlewc, datawc;
	}

	/**
	 * A null item gives "{}". A null title or data leaves its key out, because org.json removes a
	 * key put with null.
	 */
	public static String convItemToString(ItemShowData item)
	{
		JSONObject jsoObject = new JSONObject();

		try
		{
			if(item != null)
			{
				jsoObject.put(JsonKey.title.name(), item.getTitle());
				jsoObject.put(JsonKey.data.name(), item.getData());
				jsoObject.put(JsonKey.titlebgc.name(), item.getTitleBGC());
				jsoObject.put(JsonKey.databgc.name(), item.getDataBGC());
				jsoObject.put(JsonKey.titlewc.name(), item.getTitleWC());
				jsoObject.put(JsonKey.datawc.name(), item.getDataWC());
			}
		}
		catch(JSONException e) { }

		return jsoObject.toString();
	}

	public static String convListToString(List<ItemShowData> lstItem)
	{
		JSONArray jsaArray = new JSONArray();

		try
		{
			// A null list gives "[]". A null element throws NullPointerException, which is not
			// caught here.
			if(lstItem != null)
			{
				for(int i = 0; i < lstItem.size(); i++)
				{
					JSONObject jsoObject = new JSONObject();

					jsoObject.put(JsonKey.title.name(), lstItem.get(i).getTitle());
					jsoObject.put(JsonKey.data.name(), lstItem.get(i).getData());
					jsoObject.put(JsonKey.titlebgc.name(), lstItem.get(i).getTitleBGC());
					jsoObject.put(JsonKey.databgc.name(), lstItem.get(i).getDataBGC());
					jsoObject.put(JsonKey.titlewc.name(), lstItem.get(i).getTitleWC());
					jsoObject.put(JsonKey.datawc.name(), lstItem.get(i).getDataWC());

					jsaArray.put(jsoObject);
				}
			}
		}
		catch(JSONException e) { }

		return jsaArray.toString();
	}

	public static String convMapToString(HashMap<String,ItemShowData> map)
	{
		Gson gson = new Gson();

		// Uses Gson's default field naming, so the output looks like
		// {"k":{"strTitle":"...","iTitleBGC":0,...}} rather than using the JsonKey names.
		return gson.toJson(map);
	}

	public static ItemShowData convStringToItem(String strJsonArray)
	{
		ItemShowData item = null;

		if(strJsonArray != null && !strJsonArray.equalsIgnoreCase(""))
		{
			try
			{
				JSONObject jsoObject = new JSONObject(strJsonArray);

				item = new ItemShowData();

				item.setTitle(jsoObject.has(JsonKey.title.name()) && !jsoObject.isNull(JsonKey.title.name()) ? jsoObject.getString(JsonKey.title.name()) : "");
				item.setData(jsoObject.has(JsonKey.data.name()) && !jsoObject.isNull(JsonKey.data.name()) ? jsoObject.getString(JsonKey.data.name()) : "");
				// getInt throws when the value is not numeric, which ends parsing and returns the
				// item with only the fields set so far.
				item.setTitleBGC(jsoObject.has(JsonKey.titlebgc.name()) && !jsoObject.isNull(JsonKey.titlebgc.name()) ? jsoObject.getInt(JsonKey.titlebgc.name()) : R.color.Black_00);
				item.setDataBGC(jsoObject.has(JsonKey.databgc.name()) && !jsoObject.isNull(JsonKey.databgc.name()) ? jsoObject.getInt(JsonKey.databgc.name()) : R.color.Black_00);
				// In this single-item path, all four colours default to R.color.Black_00.
				item.setTitleWC(jsoObject.has(JsonKey.titlewc.name()) && !jsoObject.isNull(JsonKey.titlewc.name()) ? jsoObject.getInt(JsonKey.titlewc.name()) : R.color.Black_00);
				item.setDataWC(jsoObject.has(JsonKey.datawc.name()) && !jsoObject.isNull(JsonKey.datawc.name()) ? jsoObject.getInt(JsonKey.datawc.name()) : R.color.Black_00);
			}
			catch(JSONException e) { }
		}

		return item;
	}

	public static List<ItemShowData> convStringToList(String strJsonArray)
	{
		List<ItemShowData> lstItem = new ArrayList<ItemShowData>();
		ItemShowData item;

		if(strJsonArray != null && !strJsonArray.equalsIgnoreCase(""))
		{
			try
			{
				// A bad element stops the loop; elements before it remain in the returned list.
				JSONArray jsaArray = new JSONArray(strJsonArray);

				for(int i = 0; i < jsaArray.length(); i++)
				{
					JSONObject jsoObject = jsaArray.getJSONObject(i);
					item = new ItemShowData();

					item.setTitle(jsoObject.has(JsonKey.title.name()) && !jsoObject.isNull(JsonKey.title.name()) ? jsoObject.getString(JsonKey.title.name()) : "");
					item.setData(jsoObject.has(JsonKey.data.name()) && !jsoObject.isNull(JsonKey.data.name()) ? jsoObject.getString(JsonKey.data.name()) : "");
					item.setTitleBGC(jsoObject.has(JsonKey.titlebgc.name()) && !jsoObject.isNull(JsonKey.titlebgc.name()) ? jsoObject.getInt(JsonKey.titlebgc.name()) : R.color.Black_00);
					item.setDataBGC(jsoObject.has(JsonKey.databgc.name()) && !jsoObject.isNull(JsonKey.databgc.name()) ? jsoObject.getInt(JsonKey.databgc.name()) : R.color.Black_00);
					// In this list path the two WC colours default to R.color.Black, while the two
					// BGC colours use R.color.Black_00. A missing titlewc therefore yields
					// R.color.Black here but R.color.Black_00 in convStringToItem.
					item.setTitleWC(jsoObject.has(JsonKey.titlewc.name()) && !jsoObject.isNull(JsonKey.titlewc.name()) ? jsoObject.getInt(JsonKey.titlewc.name()) : R.color.Black);
					item.setDataWC(jsoObject.has(JsonKey.datawc.name()) && !jsoObject.isNull(JsonKey.datawc.name()) ? jsoObject.getInt(JsonKey.datawc.name()) : R.color.Black);

					lstItem.add(item);
				}
			}
			catch(JSONException e) { }
		}

		return lstItem;
	}

	public static HashMap<String,ItemShowData> convStringToMap(String strJsonHashMap)
	{
		Gson gson = new Gson();

		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds
		// ItemShowData values rather than plain maps. Null input returns null.
		return gson.fromJson(strJsonHashMap, new TypeToken<HashMap<String,ItemShowData>>(){}.getType());
	}

	public String getData()
	{
		return strData;
	}

	public int getDataBGC()
	{
		return iDataBGC;
	}

	public int getDataWC()
	{
		return iDataWC;
	}

	public String getTitle()
	{
		return strTitle;
	}

	public int getTitleBGC()
	{
		return iTitleBGC;
	}

	public int getTitleWC()
	{
		return iTitleWC;
	}

	public void setData(String data)
	{
		this.strData = data;
	}

	public void setDataBGC(int dataBGC)
	{
		this.iDataBGC = dataBGC;
	}

	public void setDataWC(int dataWC)
	{
		this.iDataWC = dataWC;
	}

	public void setTitle(String title)
	{
		this.strTitle = title;
	}

	public void setTitleBGC(int titleBGC)
	{
		this.iTitleBGC = titleBGC;
	}

	public void setTitleWC(int titleWC)
	{
		this.iTitleWC = titleWC;
	}
}
