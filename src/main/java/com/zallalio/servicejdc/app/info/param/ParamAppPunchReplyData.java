/*
 * Holds five fields, work_sn, type, abnormal_desc, check_att and a list of ItemAttendAddPhoto.
 * convItemToString and convStringToItem round-trip the whole item, delegating the photo list to
 * ItemAttendAddPhoto under the attendAddPhotoList key. getParamAppPunchReplyData builds a smaller
 * object that renames abnormal_desc to desc and reduces each photo to its file_id through the
 * local convListToJSONArray. getFileIDList separately parses JSON array text into a raw list.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamAppPunchReplyData implements Serializable {
    private final static String TAG = ParamAppPunchReplyData.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Two sets of keys: the first five serve the full round trip, while desc, photos and file_id
     * are used only by getParamAppPunchReplyData and convListToJSONArray.
     */
    public enum JsonKey {
        work_sn,
        type,
        abnormal_desc,
        check_att,
        attendAddPhotoList,
        desc,
        photos,
        file_id,
    }

    /**
     * The photo list is converted by ItemAttendAddPhoto.convListToJSONArray, not by this class's
     * convListToJSONArray, so its shape is set by that class rather than by the file_id-only form
     * below.
     */
    public static String convItemToString(ParamAppPunchReplyData pItem) {
        JSONObject params = new JSONObject();
        try {
            if (pItem != null) {
                params.put(JsonKey.work_sn.name(), pItem.getWork_sn());
                params.put(JsonKey.type.name(), pItem.getType());
                params.put(JsonKey.abnormal_desc.name(), pItem.getAbnormal_desc());
                params.put(JsonKey.check_att.name(), pItem.getCheck_att());
                params.put(JsonKey.attendAddPhotoList.name(), ItemAttendAddPhoto.convListToJSONArray(pItem.getLstItemAttendAddPhotoList()));
            }
        } catch (JSONException e) {
        }

        return params.toString();
    }

    /**
     * Maps each photo to an object holding only its file_id, e.g. photos with ids "a" and "b" give
     * [{"file_id":"a"},{"file_id":"b"}]; a null file_id yields {}. A null list gives an empty
     * array, and if a put throws, the entries added before it are kept.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendAddPhoto> pPhotoList) {
        JSONArray params = new JSONArray();

        if (pPhotoList != null) {
            try {
                for (int i = 0; i < pPhotoList.size(); i++) {
                    JSONObject objJsonParam = new JSONObject();
                    objJsonParam.put(JsonKey.file_id.name(), pPhotoList.get(i).getFile_id());
                    params.put(objJsonParam);
                }
            } catch (JSONException pException) {
            }
        }

        return params;
    }

    /**
     * Null, empty or non-object text returns null. The photo entry is read as text, "" when absent
     * or JSON null, and handed to ItemAttendAddPhoto.convStringToList to rebuild the list.
     */
    public static ParamAppPunchReplyData convStringToItem(String pItem) {
        ParamAppPunchReplyData item = null;
        if ((pItem != null) && !pItem.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(pItem);
                if (jsonObject != null) {
                    item = new ParamAppPunchReplyData();
                    item.setWork_sn(jsonObject.has(JsonKey.work_sn.name()) && !jsonObject.isNull(JsonKey.work_sn.name()) ? jsonObject.getString(JsonKey.work_sn.name()) : "");
                    item.setType(jsonObject.has(JsonKey.type.name()) && !jsonObject.isNull(JsonKey.type.name()) ? jsonObject.getString(JsonKey.type.name()) : "");
                    item.setAbnormal_desc(jsonObject.has(JsonKey.abnormal_desc.name()) && !jsonObject.isNull(JsonKey.abnormal_desc.name()) ? jsonObject.getString(JsonKey.abnormal_desc.name()) : "");
                    item.setCheck_att(jsonObject.has(JsonKey.check_att.name()) && !jsonObject.isNull(JsonKey.check_att.name()) ? jsonObject.getString(JsonKey.check_att.name()) : "");
                    item.setLstItemAttendAddPhotoList(ItemAttendAddPhoto.convStringToList(jsonObject.has(JsonKey.attendAddPhotoList.name()) && !jsonObject.isNull(JsonKey.attendAddPhotoList.name()) ? jsonObject.getString(JsonKey.attendAddPhotoList.name()) : ""));
                }
            } catch (JSONException e) {
            }
        }

        return item;
    }

    /**
     * Copies each element of the parsed array as it is, so the list may mix strings, numbers or
     * nested JSON values. Input for which AppUtility.isEmptyString is true returns an empty list,
     * as does text that fails to parse, after the exception is traced.
     */
    public static ArrayList getFileIDList(String pFileIDString){
        ArrayList lstRegIDList = new ArrayList();
        try{
            if(!AppUtility.isEmptyString(pFileIDString)){
                JSONArray jsonArray = new JSONArray(pFileIDString);
                for(int i = 0; i < jsonArray.length(); i++){
                    lstRegIDList.add(jsonArray.get(i));
                }
            }
        }catch (JSONException pException){
            TraceUtility.traceStackTrace(pException);
        }

        return lstRegIDList;
    }

    /**
     * abnormal_desc goes out under desc, and photos holds only file_ids from convListToJSONArray,
     * so a null list still writes "photos":[]. work_sn, type and check_att are not included.
     */
    public static String getParamAppPunchReplyData(ParamAppPunchReplyData pItem) {
        JSONObject params = new JSONObject();
        try {
            if (pItem != null) {
                params.put(JsonKey.desc.name(), pItem.getAbnormal_desc());
                params.put(JsonKey.photos.name(), convListToJSONArray(pItem.getLstItemAttendAddPhotoList()));
            }
        } catch (JSONException pException) {

        }

        return params.toString();
    }

    private String work_sn;
    private String type;
    private String abnormal_desc;
    private String check_att;
    /**
     * May be null; convListToJSONArray turns null into an empty array, while convItemToString
     * passes it unchanged to ItemAttendAddPhoto.
     */
    private List<ItemAttendAddPhoto> lstItemAttendAddPhotoList;

    public String getAbnormal_desc() {
        return abnormal_desc;
    }

    public String getCheck_att() {
        return check_att;
    }

    public List<ItemAttendAddPhoto> getLstItemAttendAddPhotoList() {
        return lstItemAttendAddPhotoList;
    }

    public String getType() {
        return type;
    }

    public String getWork_sn() {
        return work_sn;
    }

    public void setAbnormal_desc(String abnormal_desc) {
        this.abnormal_desc = abnormal_desc;
    }

    public void setCheck_att(String check_att) {
        this.check_att = check_att;
    }

    public void setLstItemAttendAddPhotoList(List<ItemAttendAddPhoto> lstItemAttendAddPhotoList) {
        this.lstItemAttendAddPhotoList = lstItemAttendAddPhotoList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWork_sn(String work_sn) {
        this.work_sn = work_sn;
    }
}
