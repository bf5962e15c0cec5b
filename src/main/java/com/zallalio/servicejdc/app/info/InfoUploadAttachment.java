/*
 * Carries the result of an attachment upload as strings: status, code, message, error trace, and
 * the file's ID, name, type and size. It also converts that result to and from a flat JSON object.
 * Writing and reading both name their keys through the JsonKey enum. Parsing fills any absent or
 * null key with a default.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUploadAttachment implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static final String TAG = InfoUploadAttachment.class.getSimpleName();
  /**
   * Every value is kept as a string, FileSize included; nothing in this class parses or checks
   * numbers.
   */
  private String strStatus;
  private String strCode;
  private String strMsg;
  private String strErrtrace;
  private String strFileID;
  private String strFileName;
  private String strFileType;
  private String strFileSize;

  /**
   * The mixed-case names FileID, FileName, FileType and FileSize are the exact JSON keys. Key
   * lookup is case-sensitive, so "fileid" in the input would be treated as missing.
   */
  public enum JsonKey
  {
    status,
    code,
    msg,
    errtrace,
    FileID,
    FileName,
    FileType,
    FileSize
  }

  /**
   * A null item yields "{}", and a JSONException is ignored. Fields whose getter returns null are
   * left out, because org.json's put removes the key instead of storing null.
   */
  public static String convItemToString(InfoUploadAttachment item)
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
        i_info.put(JsonKey.FileID.name(), item.getFileID());
        i_info.put(JsonKey.FileName.name(), item.getFileName());
        i_info.put(JsonKey.FileType.name(), item.getFileType());
        i_info.put(JsonKey.FileSize.name(), item.getFileSize());
      }
    }
    catch (JSONException ex)
    {
    }

    return i_info.toString();
  }

  /**
   * Null, empty or unparsable input returns null. Once parsing succeeds, the item exists, so an
   * exception while reading a field returns it partly filled. Each key is tested with has and
   * isNull before getString, so {"status":"0","FileSize":null} gives status "0" and FileSize "".
   */
  public static InfoUploadAttachment convStringToItem(String data)
  {
    InfoUploadAttachment item = null;
    if ((data != null) && (!data.equalsIgnoreCase("")))
    {
      try
      {
        JSONObject i_info = new JSONObject(data);
        item = new InfoUploadAttachment();
        // Only status falls back to "-1"; the other fields fall back to "". So a reply that has no
        // status can be told apart from one whose status is empty.
        item.setStatus((i_info.has(JsonKey.status.name())) && (!i_info.isNull(JsonKey.status.name())) ? i_info.getString(JsonKey.status.name()) : "-1");
        item.setCode((i_info.has(JsonKey.code.name())) && (!i_info.isNull(JsonKey.code.name())) ? i_info.getString(JsonKey.code.name()) : "");
        item.setMsg((i_info.has(JsonKey.msg.name())) && (!i_info.isNull(JsonKey.msg.name())) ? i_info.getString(JsonKey.msg.name()) : "");
        item.setErrtrace((i_info.has(JsonKey.errtrace.name())) && (!i_info.isNull(JsonKey.errtrace.name())) ? i_info.getString(JsonKey.errtrace.name()) : "");
        item.setFileID((i_info.has(JsonKey.FileID.name())) && (!i_info.isNull(JsonKey.FileID.name())) ? i_info.getString(JsonKey.FileID.name()) : "");
        item.setFileName((i_info.has(JsonKey.FileName.name())) && (!i_info.isNull(JsonKey.FileName.name())) ? i_info.getString(JsonKey.FileName.name()) : "");
        item.setFileType((i_info.has(JsonKey.FileType.name())) && (!i_info.isNull(JsonKey.FileType.name())) ? i_info.getString(JsonKey.FileType.name()) : "");
        item.setFileSize((i_info.has(JsonKey.FileSize.name())) && (!i_info.isNull(JsonKey.FileSize.name())) ? i_info.getString(JsonKey.FileSize.name()) : "");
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

  public String getFileID()
  {
    return strFileID;
  }

  public String getFileName()
  {
    return strFileName;
  }

  public String getFileSize()
  {
    return strFileSize;
  }

  public String getFileType()
  {
    return strFileType;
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

  public void setFileID(String strFileID)
  {
    this.strFileID = strFileID;
  }

  public void setFileName(String strFileName)
  {
    this.strFileName = strFileName;
  }

  public void setFileSize(String strFileSize)
  {
    this.strFileSize = strFileSize;
  }

  public void setFileType(String strFileType)
  {
    this.strFileType = strFileType;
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
