/*
 * Holds a user list response: the usual status, code, message and error trace, plus three lists of
 * user, project and user group entries. convItemToString writes the strings itself and passes each
 * list to its item class's convListToJSONArray. convStringToItem does the reverse, passing each
 * list's JSON text to that class's convStringToList. Changes to the nested list format therefore
 * belong in ItemUserList, ItemProj and ItemUsergroup, not here.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUserList implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static final String TAG = InfoUserList.class.getSimpleName();
  private String strStatus;
  private String strCode;
  private String strMsg;
  private String strErrtrace;
  /**
   * The setters store the list reference they receive. The getters hand back that same reference,
   * so changes a caller makes to it show up in this object.
   */
  private List<ItemUserList> lstData;
  private List<ItemProj> lstProj;
  private List<ItemUsergroup> lstUsergroup;

  public enum JsonKey
  {
    status,
    code,
    msg,
    errtrace,
    data,
    proj,
    usergroup
  }

  /**
   * Each list goes through its item class's converter before being put. Whatever that converter
   * returns is stored under data, proj or usergroup. A null item gives "{}", and a JSONException
   * is swallowed, leaving the keys written so far.
   */
  public static String convItemToString(InfoUserList item)
  {
    JSONObject i_info = new JSONObject();
    try
    {
      if (item != null)
      {
        i_info.put(JsonKey.status.name(), item.getStatus());
        i_info.put(JsonKey.code.name(), item.getCode());
        i_info.put(JsonKey.msg.name(), item.getMsg());
        i_info.put(JsonKey.errtrace.name(), item.getErrtrace());
        i_info.put(JsonKey.data.name(), ItemUserList.convListToJSONArray(item.getData()));
        i_info.put(JsonKey.proj.name(), ItemProj.convListToJSONArray(item.getProj()));
        i_info.put(JsonKey.usergroup.name(), ItemUsergroup.convListToJSONArray(item.getUsergroup()));
      }
    }
    catch (JSONException ex)
    {
    }

    return i_info.toString();
  }

  /**
   * The three list keys are read with getString, so the nested array reaches convStringToList as
   * JSON text. A missing or null list key passes "" instead, and that converter decides what ""
   * becomes. Null or empty input, or text that cannot be parsed, returns null.
   */
  public static InfoUserList convStringToItem(String data)
  {
    InfoUserList item = null;
    if ((data != null) && (!data.equalsIgnoreCase("")))
    {
      try
      {
        JSONObject i_info = new JSONObject(data);
        item = new InfoUserList();
        // status defaults to "-1" while code, msg and errtrace default to "". A reply that carries
        // only lists therefore comes back with status "-1".
        item.setStatus((i_info.has(JsonKey.status.name())) && (!i_info.isNull(JsonKey.status.name())) ? i_info.getString(JsonKey.status.name()) : "-1");
        item.setCode((i_info.has(JsonKey.code.name())) && (!i_info.isNull(JsonKey.code.name())) ? i_info.getString(JsonKey.code.name()) : "");
        item.setMsg((i_info.has(JsonKey.msg.name())) && (!i_info.isNull(JsonKey.msg.name())) ? i_info.getString(JsonKey.msg.name()) : "");
        item.setErrtrace((i_info.has(JsonKey.errtrace.name())) && (!i_info.isNull(JsonKey.errtrace.name())) ? i_info.getString(JsonKey.errtrace.name()) : "");
        item.setData(ItemUserList.convStringToList((i_info.has(JsonKey.data.name())) && (!i_info.isNull(JsonKey.data.name())) ? i_info.getString(JsonKey.data.name()) : ""));
        item.setProj(ItemProj.convStringToList((i_info.has(JsonKey.proj.name())) && (!i_info.isNull(JsonKey.proj.name())) ? i_info.getString(JsonKey.proj.name()) : ""));
        item.setUsergroup(ItemUsergroup.convStringToList((i_info.has(JsonKey.usergroup.name())) && (!i_info.isNull(JsonKey.usergroup.name())) ? i_info.getString(JsonKey.usergroup.name()) : ""));
      }
      catch (JSONException ex)
      {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ex.getMessage());
      }
    }

    return item;
  }
  public String getCode()
  {
    return strCode;
  }

  public List<ItemUserList> getData()
  {
    return lstData;
  }

  public String getErrtrace()
  {
    return strErrtrace;
  }

  public String getMsg()
  {
    return strMsg;
  }

  public List<ItemProj> getProj()
  {
    return lstProj;
  }

  public String getStatus()
  {
    return strStatus;
  }

  public List<ItemUsergroup> getUsergroup()
  {
    return lstUsergroup;
  }
  public void setCode(String strCode)
  {
    this.strCode = strCode;
  }

  public void setData(List<ItemUserList> lstData)
  {
    this.lstData = lstData;
  }

  public void setErrtrace(String strErrtrace)
  {
    this.strErrtrace = strErrtrace;
  }

  public void setMsg(String strMsg)
  {
    this.strMsg = strMsg;
  }

  public void setProj(List<ItemProj> lstProj)
  {
    this.lstProj = lstProj;
  }

  public void setStatus(String strStatus)
  {
    this.strStatus = strStatus;
  }

  public void setUsergroup(List<ItemUsergroup> lstUsergroup)
  {
    this.lstUsergroup = lstUsergroup;
  }
}
