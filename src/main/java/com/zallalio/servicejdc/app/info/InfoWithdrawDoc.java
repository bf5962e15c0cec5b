/*
 * Holds the result of a withdraw request as four strings, status, code, message and error trace,
 * and turns it into and out of a flat JSON object. Writing uses the names of the JsonKey constants
 * as keys. Reading checks each key through AppUtility.hasFieldValue and puts a default in place
 * when that check fails.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoWithdrawDoc implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static final String TAG = InfoWithdrawDoc.class.getSimpleName();
  private String strStatus;
  private String strCode;
  private String strMsg;
  private String strErrtrace;

  public enum JsonKey
  {
    status,
    code,
    msg,
    errtrace
  }

  /**
   * A null item yields "{}". A JSONException is ignored, and null field values are dropped from
   * the object by org.json's put.
   */
  public static String convItemToString(InfoWithdrawDoc item)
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
      }
    }
    catch (JSONException ex)
    {
    }

    return i_info.toString();
  }

  /**
   * Returns null when the input is null or "", or when it cannot be parsed. If reading a field
   * throws after the item is created, the partly filled item is returned.
   */
  public static InfoWithdrawDoc convStringToItem(String data)
  {
    InfoWithdrawDoc item = null;
    if ((data != null) && (!data.equalsIgnoreCase("")))
    {
      try
      {
        JSONObject i_info = new JSONObject(data);
        item = new InfoWithdrawDoc();
        // When the check fails, status falls back to "-1" and the other three to "". So
        // {"msg":"done"} gives status "-1", code "", msg "done" and errtrace "".
        item.setStatus((AppUtility.hasFieldValue(i_info, JsonKey.status.name())) ? i_info.getString(JsonKey.status.name()) : "-1");
        item.setCode((AppUtility.hasFieldValue(i_info, JsonKey.code.name())) ? i_info.getString(JsonKey.code.name()) : "");
        item.setMsg((AppUtility.hasFieldValue(i_info, JsonKey.msg.name())) ? i_info.getString(JsonKey.msg.name()) : "");
        item.setErrtrace((AppUtility.hasFieldValue(i_info, JsonKey.errtrace.name())) ? i_info.getString(JsonKey.errtrace.name()) : "");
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

  public String getErrtrace()
  {
    return strErrtrace;
  }

  public String getMsg()
  {
    return strMsg;
  }

  public String getStatus()
  {
    return strStatus;
  }

  public void setCode(String strCode)
  {
    this.strCode = strCode;
  }

  public void setErrtrace(String strErrtrace)
  {
    this.strErrtrace = strErrtrace;
  }

  public void setMsg(String strMsg)
  {
    this.strMsg = strMsg;
  }

  public void setStatus(String strStatus)
  {
    this.strStatus = strStatus;
  }
}
