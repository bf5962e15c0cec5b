/*
 * Holds a response's status, code, message, error trace, execute time, size and customer code as
 * strings, and turns them into and out of one flat JSON object. convItemToString writes each field
 * under the name of its JsonKey constant. convStringToItem parses text and reads the same keys
 * back, putting a default in any field whose key is absent. Because both directions use the same
 * enum, each key is spelled in one place.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUpdPersonalCustDetail2 implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static final String TAG = InfoUpdPersonalCustDetail2.class.getSimpleName();

  private String s_status;
  private String s_code;
  private String s_msg;
  private String s_errtrace;
  private String s_execute_time;
  private String s_size;
  private String s_cust_code;

  /**
   * Each constant's name is the literal JSON key in both conversions, so renaming a constant
   * changes the text that is written and read.
   */
  public enum JsonKey
  {
    status,
    code,
    msg,
    errtrace,
    execute_time,
    size,
    cust_code
  }

  /**
   * A null item gives "{}". A JSONException is swallowed, so the text holds only the keys put
   * before the failure. org.json's put drops a key whose value is null, so an unset field is left
   * out of the output rather than written as null.
   */
  public static String convItemToString(InfoUpdPersonalCustDetail2 item)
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
        i_info.put(JsonKey.execute_time.name(), item.getExecute_time());
        i_info.put(JsonKey.size.name(), item.getSize());
        i_info.put(JsonKey.cust_code.name(), item.getCust_code());
      }
    }
    catch (JSONException ex)
    {
    }

    return i_info.toString();
  }

  /**
   * Returns null for null input, for "" and for text that cannot be parsed. The item is created
   * before any field is read, so a failure partway through returns a partly filled item. A missing
   * or null status becomes "-1" and every other missing field becomes "". For example,
   * {"code":"7"} gives status "-1", code "7" and msg "".
   */
  public static InfoUpdPersonalCustDetail2 convStringToItem(String data)
  {
    InfoUpdPersonalCustDetail2 item = null;
    if ((data != null) && (!data.equalsIgnoreCase("")))
    {
      try
      {
        JSONObject i_info = new JSONObject(data);
        item = new InfoUpdPersonalCustDetail2();
        item.setStatus((hasFieldValue(i_info, JsonKey.status.name())) ? i_info.getString(JsonKey.status.name()) : "-1");
        item.setCode((hasFieldValue(i_info, JsonKey.code.name())) ? i_info.getString(JsonKey.code.name()) : "");
        item.setMsg((hasFieldValue(i_info, JsonKey.msg.name())) ? i_info.getString(JsonKey.msg.name()) : "");
        item.setErrtrace((hasFieldValue(i_info, JsonKey.errtrace.name())) ? i_info.getString(JsonKey.errtrace.name()) : "");
        item.setExecute_time((hasFieldValue(i_info, JsonKey.execute_time.name())) ? i_info.getString(JsonKey.execute_time.name()) : "");
        item.setSize((hasFieldValue(i_info, JsonKey.size.name())) ? i_info.getString(JsonKey.size.name()) : "");
        item.setCust_code((hasFieldValue(i_info, JsonKey.cust_code.name())) ? i_info.getString(JsonKey.cust_code.name()) : "");
      }
      catch (JSONException ex)
      {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ex.getMessage());
      }
    }

    return item;
  }

  /**
   * True only when the key exists and its value is not JSON null. So {"msg":null} counts as absent
   * and takes the default.
   */
  private static boolean hasFieldValue(JSONObject data, String key)
  {
    return ((data.has(key)) && (!data.isNull(key)));
  }

  public String getCode()
  {
    return s_code;
  }

  public String getCust_code()
  {
    return s_cust_code;
  }

  public String getErrtrace()
  {
    return s_errtrace;
  }

  public String getExecute_time()
  {
    return s_execute_time;
  }

  public String getMsg()
  {
    return s_msg;
  }

  public String getSize()
  {
    return s_size;
  }

  public String getStatus()
  {
    return s_status;
  }

  public void setCode(String s_code)
  {
    this.s_code = s_code;
  }

  public void setCust_code(String s_cust_code)
  {
    this.s_cust_code = s_cust_code;
  }

  public void setErrtrace(String s_errtrace)
  {
    this.s_errtrace = s_errtrace;
  }

  public void setExecute_time(String s_execute_time)
  {
    this.s_execute_time = s_execute_time;
  }

  public void setMsg(String s_msg)
  {
    this.s_msg = s_msg;
  }

  public void setSize(String s_size)
  {
    this.s_size = s_size;
  }

  public void setStatus(String s_status)
  {
    this.s_status = s_status;
  }
}
