/*
 * Wraps each server endpoint behind a blocking method that returns a parsed result object, plus
 * one enum that catalogs task codes and their message resources. Each api_ method takes the same
 * path: it checks connectivity, builds an ordered list of name/value pairs that starts with the
 * login token, signs that list with ParamSigner and appends the "sig" pair last, and validates
 * required slots with chkPrimaryKey. It then posts through AppUtility.mcpUtility and parses the
 * reply with the matching Info class. Any failure is turned into an Info object whose status and
 * code are "-1" and whose message comes from the task code's error resource. The two Rel*Detail
 * methods instead return a JSONArray that is left empty on any failure. The methods log the
 * calling thread and post synchronously, so they are written to run off the UI thread.
 */
package com.zallalio.servicejdc.app.network;

import android.content.Context;
import android.util.Pair;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAddZallaVoPeriod;
import com.zallalio.servicejdc.app.info.InfoAskChatgpt;
import com.zallalio.servicejdc.app.info.InfoChkFormPdfImage;
import com.zallalio.servicejdc.app.info.InfoDelZallaVo;
import com.zallalio.servicejdc.app.info.InfoDelJobFormPublink;
import com.zallalio.servicejdc.app.info.InfoDeleteCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoGetAtdGroupList;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoList;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoPeriod;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoGetDocComments;
import com.zallalio.servicejdc.app.info.InfoGetFormPublinkItems;
import com.zallalio.servicejdc.app.info.InfoGetInventoryList;
import com.zallalio.servicejdc.app.info.InfoGetItemData;
import com.zallalio.servicejdc.app.info.InfoGetItemList;
import com.zallalio.servicejdc.app.info.InfoGetJobFormPublicLinkDetail;
import com.zallalio.servicejdc.app.info.InfoGetJobFormPublinkList;
import com.zallalio.servicejdc.app.info.InfoGetMaintainCustAuth;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.InfoSendFormPdfPreviewAtt;
import com.zallalio.servicejdc.app.info.InfoUpdAtdPreSchedulePeriod;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustCompData;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoUpdJobFormPublicLinkDetail;
import com.zallalio.servicejdc.app.info.InfoUpdPersonalCustDetail;
import com.zallalio.servicejdc.app.info.InfoUpdPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.param.ParamAddZallaVoPeriod;
import com.zallalio.servicejdc.app.info.param.ParamGetZallaVoList;
import com.zallalio.servicejdc.app.info.param.ParamGetItemList;
import com.zallalio.servicejdc.app.info.param.ParamUpdAtdPreSchedulePeriod;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobFormPublicLinkDetail;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobFormPublicLinkDetailData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ParamSigner;

/**
 * Holds no request state between calls. Each api_ method builds its own parameter list, so one
 * instance can serve many calls in turn, and every method reads the token and key from the
 * application at call time.
 */
public class AppApiUtility {

    /**
     * Used to reach resources for error strings, the application object and the connectivity
     * check. Its application context also supplies the API base path in getApi_ServerUrl.
     */
    private Context context;
    /**
     * Cached at construction and read only by getUserToken to fetch the saved login token.
     */
    private AppMain appMain;

    /**
     * Tag passed to every TraceUtility.traceData call in this class, so verbose traces from these
     * API calls can be filtered together.
     */
    private static final String TAG = "AppApiUtility";

    /**
     * The context must be non-null and its application context must be an AppMain, otherwise the
     * cast here throws ClassCastException at construction.
     */
    public AppApiUtility (Context context) {
        this.context = context;
        appMain = ((AppMain)this.context.getApplicationContext());
    }

    /**
     * 檢查參數必填欄位有沒有值
     * @param taskCode API任務名稱
     * @param params request的參數清單
     * @param isRequired 參數清單對應的欄位是否必填。(每個欄位一個Index對應，因此長度要一樣)
     * @return 回傳錯誤訊息，如果沒有錯誤則回傳 空白
     */

    private String chkPrimaryKey(final AppAsyncTaskCode taskCode, final List<Pair> params, boolean[] isRequired) {
        // Collects the names of required slots that are empty, joined with AppConfig.strDOT. Only
        // whether this string ends up empty matters to the result: the returned text does not
        // include the names.
        String sErrorCol = "";
        if (params != null) {
            // The loop stops at the shorter of the list and the flag array. Flags line up with
            // params by position, token first and "sig" last, so a list longer than its flags
            // leaves the extra tail unchecked. For example, three params with flags {true,true}
            // check only token and the next slot.
            for (int iIdx = 0 ; iIdx < params.size() && iIdx < isRequired.length ; iIdx++) {
                // A slot counts as missing when its value is null or its toString() is empty, and
                // only when its flag is true. An optional slot holding "" passes.
                if ((params.get(iIdx).second == null ||
                        AppUtility.isEmptyString(params.get(iIdx).second.toString())) &&
                        isRequired[iIdx]) {
                    // Builds a dot-joined list of names without a leading separator. For example,
                    // cust_code and gtin both missing give "cust_code" + strDOT + "gtin".
                    sErrorCol += (AppUtility.isEmptyString(sErrorCol) ? "" : AppConfig.strDOT)
                            + params.get(iIdx).first.toString();
                }
            }
        }
        // When nothing is missing, returns "" and callers go on to post. Otherwise it returns the
        // task's error string with "_(param)" appended, which callers treat as the failure message
        // and which makes them skip the request.
        return (AppUtility.isEmptyString(sErrorCol) ? "" :
                context.getResources().getString(taskCode.getErrMsg()) + "_(param)");
    }

    /**
     * Maps user rows into assignment rows one by one, in order. Every result has required set to
     * "N", and user_sn goes through Integer.valueOf. A null input yields an empty list, not null,
     * so callers can iterate the result directly.
     */
    public static List<ItemAssignList> convertToAssignList(List<ItemUserList> itemUserLists) {
        List<ItemAssignList> itemAssignList = new ArrayList<>();
        if (null != itemUserLists) {
            for (ItemUserList itemUserList : itemUserLists) {
                ItemAssignList item = new ItemAssignList();
                item.setUser_sn(Integer.valueOf(itemUserList.getUser_sn()));
                item.setUser_id(itemUserList.getUser_id());
                item.setUser_name(itemUserList.getUser_name());
                item.setOrg_name(itemUserList.getOrg_name());
                item.setProj_name(itemUserList.getProj_name());
                // Every converted entry starts out not required, whatever the source row held.
                // Callers that need a required assignee must change the flag afterwards.
                item.setRequired("N");
                item.setProj_sn(itemUserList.getProj_sn());
                item.setUsergroup_sn(itemUserList.getUsergroup_sn());
                item.setUsergroup_name(itemUserList.getUsergroup_name());
                itemAssignList.add(item);
            }
        }
        return itemAssignList;
    }

    /**
     * Builds the endpoint by plain concatenation of the settings' API path and the given path,
     * with no separator added or trimmed. Every path passed in this class starts with "/", so the
     * configured base is expected without a trailing slash.
     */
    String getApi_ServerUrl(String apiFullName) {
        String apiPath = ((AppMain) context.getApplicationContext()).systemSettings.getApiPath();
        return apiPath + apiFullName;
    }

    /**
     * Encodes params as application/x-www-form-urlencoded text in list order, with a trailing "&"
     * after each pair. For example, [("a","x y"),("b",null)] gives "a=x+y&b=&". A null list gives
     * "".
     */
    String getRequestData(List<Pair> params) {
        StringBuffer stringBuffer = new StringBuffer();
        if (null != params) {
            for (Pair pair : params) {
                try {
                    String sValue = "";
                    // A null or empty-string value is sent as an empty value, not as the literal
                    // "null". Any other object is sent through its toString(), which is how
                    // Integer params such as id reach the wire.
                    if(pair.second != null && !"".equals(pair.second)) {
                        sValue = pair.second.toString();
                    }

                    // Both key and value are encoded as UTF-8 with URLEncoder, so spaces become
                    // "+" and reserved characters such as "&" or "=" inside values cannot break
                    // the pair structure.
                    stringBuffer.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
                    stringBuffer.append("=");
                    stringBuffer.append(URLEncoder.encode(sValue, "UTF-8"));
                    stringBuffer.append("&");
                } catch (UnsupportedEncodingException e) {

                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Reads the saved login token through AppMain.getParam with the setting_login_token_savep key.
     */
    private String getUserToken(){
        String token = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true);
        // A missing or empty token is replaced with the fixed text "token_empty". As a result, the
        // token slot never looks empty to chkPrimaryKey, and an unauthenticated call still reaches
        // the server, which decides how to reject it.
        if (token == null || token.equalsIgnoreCase("")) return "token_empty";
        return token;
    }

    /**
     * Fetches the form public-link item list with only the token and signature. The same request
     * pattern repeats in most methods below: check connectivity, build the params, sign, validate,
     * post, parse, then normalise failures into an Info with status "-1". The result is non-null
     * once the fallback block runs.
     */
    public InfoGetFormPublinkItems api_getFormPublinkItems() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getFormPublinkItems.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getFormPublinkItems.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetFormPublinkItems;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/get_FormPublinkItems.ashx");

        InfoGetFormPublinkItems itemInfo = null;
        String message = "";
        // With no 3G/Wi-Fi connection no request is attempted, and the network-not-connected
        // string becomes the message.
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                // The token always sits in slot 0, which is why every flag array here begins with
                // true.
                params.add(new Pair("token", getUserToken()));

                // The signer is fed the list as built so far, and the signature is computed from
                // it with a key that AppConfig derives from the appkey resource. The "sig" pair is
                // appended only after signing, so it is always the last slot.
                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Two flags cover token and sig, the only params of this endpoint. Both are
                // normally non-empty, so the check passes unless signing produced an empty value.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true});
                if (AppUtility.isEmptyString(message)) {
                    // Runs only when validation produced no message. The raw response text goes
                    // straight to convStringToItem, whose result may be null.
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetFormPublinkItems.convStringToItem(response);
                }
            } catch (Exception ex) {
                // Any exception while building, signing, posting or parsing is reduced to the
                // task's generic error text. The exception itself is not logged or passed on.
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            // The network-not-connected string is kept separate from the task error so the caller
            // can show a connectivity-specific message.
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        // Taken when there is any message or when parsing gave no object. This guarantees the
        // caller a non-null Info and never an exception.
        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            // Covers the case where the request ran but convStringToItem returned null. With no
            // message yet, the task's error text is used so the result never carries an empty msg.
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            // The replacement object discards any partly parsed data. Callers recognise failure by
            // status "-1" and read the reason from msg, while errtrace is set to "".
            itemInfo = new InfoGetFormPublinkItems();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Queries the inventory for a customer. cust_code is required, while item_name and gtin are
     * optional filters. Params go out in the order token, cust_code, item_name, gtin, sig, and the
     * flag array mirrors that order.
     */
    public InfoGetInventoryList api_getInventoryList(
        String pi_cust_key,
        String pi_item_cname,
        String pi_item_ean
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getInventoryList.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getInventoryList.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetInventoryList;
        String serverUrl = getApi_ServerUrl("/APPAPI/CT/vedan/get_InventoryList.ashx");

        InfoGetInventoryList itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_key));
                params.add(new Pair("item_name", pi_item_cname));
                params.add(new Pair("gtin", pi_item_ean));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The flags map to token, cust_code, item_name, gtin and sig. Only the two middle
                // filters may be empty, so a call with pi_cust_key "" fails locally with the
                // "_(param)" message and nothing is posted.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,false,false,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetInventoryList.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetInventoryList();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Asks the customer endpoint for the caller's maintenance authority. Only token and sig are
     * sent, so the answer depends solely on the logged-in user behind the token.
     */
    public InfoGetMaintainCustAuth api_getMaintainCustAuth(
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getMaintainCustAuth.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getMaintainCustAuth.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetMaintainCustAuth;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/getMaintainCustAuth.ashx");

        InfoGetMaintainCustAuth itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The two flags match the two slots, token and sig. Neither is an input of this
                // method, so this check effectively only guards against an empty signature.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetMaintainCustAuth.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetMaintainCustAuth();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Lists attendance groups for the logged-in user. Like api_getMaintainCustAuth, it sends only
     * token and sig and follows the same failure normalisation.
     */
    public InfoGetAtdGroupList api_get_AtdGroupList(
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_AtdGroupList");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_AtdGroupList.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_AtdGroupList.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetAtdGroupList;
        String serverUrl = getApi_ServerUrl("/APPAPI/atd/get_AtdGroupList.ashx");

        InfoGetAtdGroupList itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Token and sig are the only slots here, so the flags {true,true} cover the whole
                // list.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetAtdGroupList.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetAtdGroupList();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Lists ZallaVo entries for a year within an optional group. The param object's getters fill
     * the year and group_sn slots. A null param is caught by the try block and reported as the
     * task's error, not thrown to the caller.
     */
    public InfoGetZallaVoList api_get_ZallaVoList(
            ParamGetZallaVoList param
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_ZallaVoList");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_ZallaVoList.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_ZallaVoList.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetZallaVoList;
        String serverUrl = getApi_ServerUrl("/APPAPI/atd/get_ZallaVoList.ashx");

        InfoGetZallaVoList itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("year", param.getYear()));
                params.add(new Pair("group_sn", param.getGroup_sn()));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The flags map to token, year, group_sn and sig. group_sn may be empty, but year
                // must be present. The following trace line then records the validation outcome
                // for this call.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,false,true});
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "api_getZallaVoList.sMessage="+message);
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetZallaVoList.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetZallaVoList();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Fetches the period settings for one group. group_sn is required, and the params are token,
     * group_sn, sig.
     */
    public InfoGetZallaVoPeriod api_get_ZallaVoPeriod (
            String group_sn
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_ZallaVoPeriod");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_ZallaVoPeriod.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_ZallaVoPeriod.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetZallaVoPeriod;
        String serverUrl = getApi_ServerUrl("/APPAPI/atd/get_ZallaVoPeriod.ashx");

        InfoGetZallaVoPeriod itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("group_sn", group_sn));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Three flags for token, group_sn and sig, so an empty or null group_sn stops the
                // call before posting.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetZallaVoPeriod.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetZallaVoPeriod();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Deletes one ZallaVo schedule identified by schedule_sn. The request is only sent when
     * schedule_sn is non-empty.
     */
    public InfoDelZallaVo api_del_ZallaVo (
            String schedule_sn
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_del_ZallaVo");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_del_ZallaVo.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_del_ZallaVo.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_DelZallaVo;
        String serverUrl = getApi_ServerUrl("/APPAPI/atd/del_ZallaVo.ashx");

        InfoDelZallaVo itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("schedule_sn", schedule_sn));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // All three slots, token, schedule_sn and sig, are mandatory, so a blank
                // schedule_sn fails locally with the "_(param)" message.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoDelZallaVo.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoDelZallaVo();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Adds a ZallaVo period for a group. It sends the schedule start and end, the is_preschedule
     * flag and an optional pre-schedule window, in that fixed order, between token and sig.
     */
    public InfoAddZallaVoPeriod api_add_ZallaVoPeriod (
            ParamAddZallaVoPeriod in_param
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_add_ZallaVoPeriod");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_add_ZallaVoPeriod.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_add_ZallaVoPeriod.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_AddZallaVoPeriod;
        String serverUrl = getApi_ServerUrl("/APPAPI/atd/add_ZallaVoPeriod.ashx");

        InfoAddZallaVoPeriod itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("group_sn", in_param.getGroup_sn()));
                params.add(new Pair("schedule_date_st", in_param.getSchedule_date_st()));
                params.add(new Pair("schedule_date_end", in_param.getSchedule_date_end()));
                params.add(new Pair("is_preschedule", in_param.getIs_preschedule()));
                params.add(new Pair("preschedule_date_st", in_param.getPreschedule_date_st()));
                params.add(new Pair("preschedule_date_end", in_param.getPreschedule_date_end()));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The eight flags follow token, group_sn, schedule_date_st, schedule_date_end,
                // is_preschedule, preschedule_date_st, preschedule_date_end and sig. Only the two
                // pre-schedule dates may be empty. Inserting a param anywhere in the list requires
                // shifting this array to match.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true,true,true,false,false,true});
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "api_getZallaVoList.sMessage="+message);
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoAddZallaVoPeriod.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoAddZallaVoPeriod();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Updates the pre-schedule window of an existing schedule. The slots are token, schedule_sn,
     * is_preschedule, preschedule_date_st, preschedule_date_end and sig.
     */
    public InfoUpdAtdPreSchedulePeriod api_upd_AtdPreSchedulePeriod (
            ParamUpdAtdPreSchedulePeriod in_param
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_AtdPreSchedulePeriod");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_AtdPreSchedulePeriod.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_AtdPreSchedulePeriod.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UpdAtdPreSchedulePeriod;
        String serverUrl = getApi_ServerUrl("/APPAPI/atd/upd_AtdPreSchedulePeriod.ashx");

        InfoUpdAtdPreSchedulePeriod itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("schedule_sn", in_param.getSchedule_sn()));
                params.add(new Pair("is_preschedule", in_param.getIs_preschedule()));
                params.add(new Pair("preschedule_date_st", in_param.getPreschedule_date_st()));
                params.add(new Pair("preschedule_date_end", in_param.getPreschedule_date_end()));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The pre-schedule start and end (slots 3 and 4) are optional. The schedule id,
                // the is_preschedule value and the signature must be present.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true,false,false,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoUpdAtdPreSchedulePeriod.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUpdAtdPreSchedulePeriod();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Reads the contact data of a company customer by cust_code. The trace before the request logs
     * the code, and the raw response is traced after posting.
     */
    public InfoGetCompanyCustContactData api_get_CompanyCustContactData(
            String pi_cust_code
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_CompanyCustContactData.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_CompanyCustContactData.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_CompanyCustContactData.sData=" + pi_cust_code);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetCompanyCustContactData;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/get_CompanyCustContactData.ashx");

        InfoGetCompanyCustContactData itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Requires token, cust_code and sig, so an empty customer code never reaches the
                // server.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    // Logs the whole response at verbose level before parsing, so a parse failure
                    // that falls back to the task error can still be traced to the server text.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "api_get_CompanyCustContactData.response = " + response);
                    itemInfo = InfoGetCompanyCustContactData.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetCompanyCustContactData();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Fetches reference item data of a given datatype. This method never calls chkPrimaryKey, so
     * an empty datatype is still posted.
     */
    public InfoGetItemData api_get_ItemData(String pi_datatype) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_ItemData.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_ItemData.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_ItemData.sDataType=" + pi_datatype);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetItemData;
        String serverUrl = getApi_ServerUrl("/APPAPI/Pub/get_ItemData.ashx");

        InfoGetItemData itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("datatype", pi_datatype));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // With no validation step, message stays empty unless an exception occurs. A null
                // parse result is then caught by the fallback's inner branch.
                String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                itemInfo = InfoGetItemData.convStringToItem(response);
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetItemData();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Fetches a page of items by type and query. The page, size and un_classify values come from
     * the param object, and none are validated locally.
     */
    public InfoGetItemList api_get_ItemList(ParamGetItemList in_param) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_ItemList.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_ItemList.currentThread.getId=" + Thread.currentThread().getId());
        // Serialises the whole param object for the trace before the try block. A failure here is
        // not handled by the catch below.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_ItemList.mParamGetItemList=" + ParamGetItemList.convItemToString(in_param));

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetItemList;
        String serverUrl = getApi_ServerUrl("/APPAPI/Pub/get_ItemList.ashx");

        InfoGetItemList itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("type", in_param.getType()));
                params.add(new Pair("query", in_param.getQuery()));
                params.add(new Pair("page", in_param.getPage()));
                params.add(new Pair("size", in_param.getSize()));
                params.add(new Pair("un_classify", in_param.getUn_classify()));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Posts without chkPrimaryKey, so empty query, page or size values go to the
                // server unchanged and are sent as empty values by the form encoding.
                String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                itemInfo = InfoGetItemList.convStringToItem(response);
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetItemList();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }


    /**
     * Sends free text in the content slot to the askChatgpt endpoint and parses the reply into
     * InfoAskChatgpt. The content is also written to the verbose trace.
     */
    public InfoAskChatgpt api_askChatgpt( String content ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_askChatgpt.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_askChatgpt.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_askChatgpt.sData=" + content);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_AskChatgpt;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/askChatgpt.ashx");

        InfoAskChatgpt itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("content", content));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The flags cover token, content and sig, so an empty question is rejected before
                // any request is made.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoAskChatgpt.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoAskChatgpt();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Loads the detail of a personal customer by cust_code through the get_PersonalCustDetail
     * endpoint, with token, cust_code and sig all required.
     */
    public InfoGetPersonalCustDetail api_get_PersonalCustDetail(String pi_cust_code) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_PersonalCustDetail.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_PersonalCustDetail.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_PersonalCustDetail.sData=" + pi_cust_code);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_Get_PersonalCustDetail;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/get_PersonalCustDetail.ashx");

        InfoGetPersonalCustDetail itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetPersonalCustDetail.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetPersonalCustDetail();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Same shape as api_get_PersonalCustDetail but targets get_PersonalCustDetail2 and parses into
     * InfoGetPersonalCustDetail2. Its task code differs, so failures report the error text of
     * tc_GetPersonalCustDetail2.
     */
    public InfoGetPersonalCustDetail2 api_get_PersonalCustDetail2(String pi_cust_code) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_PersonalCustDetail2.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_PersonalCustDetail2.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_PersonalCustDetail2.sCustCode=" + pi_cust_code);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetPersonalCustDetail2;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/get_PersonalCustDetail2.ashx");

        InfoGetPersonalCustDetail2 itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetPersonalCustDetail2.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetPersonalCustDetail2();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Loads a company customer's detail by cust_code. The three required slots are token,
     * cust_code and sig, and failures use tc_GetCompanyCustDetail's error text.
     */
    public InfoGetCompanyCustDetail api_get_CompanyCustDetail(String pi_cust_code) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_getGetCompanyCustDetail.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_getGetCompanyCustDetail.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_getGetCompanyCustDetail.sData=" + pi_cust_code);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetCompanyCustDetail;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/get_CompanyCustDetail.ashx");

        InfoGetCompanyCustDetail itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetCompanyCustDetail.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetCompanyCustDetail();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Second company-detail endpoint, with the same three required slots as
     * api_get_CompanyCustDetail. The result type, URL and task code are its own.
     */
    public InfoGetCompanyCustDetail2 api_get_CompanyCustDetail2(
            String pi_cust_code) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_CompanyCustDetail2.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_CompanyCustDetail2.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_get_CompanyCustDetail2.sData=" + pi_cust_code);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetCompanyCustDetail2;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/get_CompanyCustDetail2.ashx");

        InfoGetCompanyCustDetail2 itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetCompanyCustDetail2.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetCompanyCustDetail2();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Looks up related-item values for a form field and returns them as [{form_show_item: value},
     * ...]. Errors are never reported: offline, bad input and parse failures all yield an empty
     * JSONArray, so callers cannot tell "no rows" from "failed".
     */
    public JSONArray api_get_RelItemDetail(String src_table,
                                                      String form_cond_items, String[] form_cond_items_val,
                                                      String form_show_item, String cond_operator) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "queryOnlineDBRadio1.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "queryOnlineDBRadio1.currentThread.getId=" + Thread.currentThread().getId());

        final AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetRelItemDetail;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/get_RelItemDetail.ashx");
        // Starts empty so that every path that skips or aborts the request, including the
        // no-network branch that has no else, still returns a usable array.
        JSONArray rJSONArray = new JSONArray();
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                String[] arrCondItems;
                int iIdx = 0;

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("src_table", src_table));
                params.add(new Pair("src_cond_cols", form_cond_items));
                // Without condition columns, one empty form_cond_items_val pair is sent instead of
                // the per-column keys.
                if (AppUtility.isEmptyString(form_cond_items)) {
                    params.add(new Pair("form_cond_items_val", ""));
                } else {
                    // one value parameter per condition column
                    arrCondItems = form_cond_items.split(",",-1);
                    for (iIdx = 0 ; iIdx < arrCondItems.length ; iIdx++) {
                        // Values are taken by position from form_cond_items_val. The split uses
                        // limit -1, so "a,b," yields three columns, and the array then needs at
                        // least three entries. Fewer entries throw inside the try and the empty
                        // array is returned. Each value is keyed as form_cond_items_val[column].
                        params.add(new Pair("form_cond_items_val[" + arrCondItems[iIdx] + "]", form_cond_items_val[iIdx]));
                    }
                }

                params.add(new Pair("src_show_col", form_show_item));
                params.add(new Pair("cond_operator", cond_operator));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // An empty response leaves the array empty. A non-empty one must be a JSON object
                // with a "data" array, otherwise the JSON exception is swallowed and the array
                // built so far is returned.
                String sResponse = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                if (!AppUtility.isEmptyString(sResponse)) {
                    JSONObject rJSONObject = new JSONObject(sResponse);
                    JSONArray mJSONArray = rJSONObject.getJSONArray("data");

                    rJSONArray = new JSONArray();
                    for (iIdx = 0; iIdx < mJSONArray.length(); iIdx++) {

                        JSONObject rJSONObjectTmp = new JSONObject();
                        JSONObject mJSONObject = mJSONArray.getJSONObject(iIdx);
                        // Each data row must carry a "value" field. That value is stored under the
                        // caller's form_show_item name, so {"data":[{"value":"A"}]} with
                        // form_show_item "name" gives [{"name":"A"}].
                        String sShowValue = mJSONObject.getString("value");

                        rJSONObjectTmp.put(form_show_item, (sShowValue == null ? "" : sShowValue));
                        rJSONArray.put(rJSONObjectTmp);
                    }
                }
            } catch (Exception e) {
            }
        }
        return rJSONArray;
    }

    /**
     * Fetches the rows of a form section and reshapes them from one record per cell into one JSON
     * object per row, keeping only the requested columns. Offline or on any error it returns an
     * empty or partly filled JSONArray and never a message.
     */
    public JSONArray api_get_RelSectionDetail(
            String src_table,
            String src_cond_cols,
            String[] arrCondValue,
            String src_show_cols,
            String cond_operator,
            String section_id
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.src_table=" + src_table);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.src_cond_cols=" + src_cond_cols);
        // arrCondValue must be non-null even when src_cond_cols is empty, because reading its
        // length here happens outside the try block.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.form_cond_items_val=" + arrCondValue.length);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.src_show_col=" + src_show_cols);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.cond_operator=" + cond_operator);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_RelSectionDetail.section_id=" + section_id);

        final AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetRelSectionDetail;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/get_RelSectionDetail.ashx");
        JSONArray rJSONArray = new JSONArray();
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                String[] arrCondItems = null;
                int i = 0;

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("src_table", src_table));
                params.add(new Pair("src_cond_cols", src_cond_cols));
                // An empty src_cond_cols sends a single empty form_cond_items_val. It also leaves
                // arrCondItems null, which later makes the method skip building rows entirely and
                // return an empty array.
                if (AppUtility.isEmptyString(src_cond_cols)) {
                    params.add(new Pair("form_cond_items_val", ""));
                } else {
                    // The split keeps trailing empty columns, and each column takes arrCondValue
                    // at the same index. A value array shorter than the column list aborts inside
                    // the try.
                    arrCondItems = src_cond_cols.split(",", -1);
                    for (int iIdx = 0; iIdx < arrCondItems.length; iIdx++) {
                        params.add(new Pair("form_cond_items_val[" + arrCondItems[iIdx] + "]", arrCondValue[iIdx]));
                    }
                }
                params.add(new Pair("src_show_cols", src_show_cols));
                params.add(new Pair("cond_operator", cond_operator));
                params.add(new Pair("section_id", section_id));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                String sResponse = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                if (!AppUtility.isEmptyString(sResponse)) {
                    String[] showColumn = src_show_cols.split(",", -1);//拆分屬性名稱
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "queryOnlineDB1.response=" + sResponse);
                    JSONObject rJSONObject = new JSONObject(sResponse);
                    JSONArray mJSONArray = rJSONObject.getJSONArray("data");

                    rJSONArray = new JSONArray();
                    int iIdx = 0;
                    // Rows are only assembled when condition columns were supplied. Without them,
                    // even a non-empty "data" response produces an empty result.
                    if ((arrCondItems) != null) {
                        JSONObject mJSONObject;
                        HashMap<String, HashMap<String, String>> rowHashmap = new HashMap<>();
                        HashMap<String, String> colHashmap = new HashMap<>();
                        String sRow_sn, sColumnName, sColumnValue;
                        for (iIdx = 0; iIdx < mJSONArray.length(); iIdx++) {
                            mJSONObject = mJSONArray.getJSONObject(iIdx);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "queryOnlineDB1.mJSONObject=" + mJSONObject.toString());
                            sRow_sn = mJSONObject.getString("row_sn");
                            // The server's item_id carries the section id and "@" as a prefix, and
                            // removing it leaves the bare column name. replace removes every
                            // occurrence, so for section "S1", "S1@qty" becomes "qty".
                            sColumnName = mJSONObject.getString("item_id").replace(section_id + "@", "");
                            sColumnValue = mJSONObject.getString("item_value");

                            if (rowHashmap.containsKey(sRow_sn)) {//判斷此筆sn是否已存在map中
                                //如已存在，將其抓出後新增欄位與屬性值，覆蓋掉原map中的
                                colHashmap = rowHashmap.get(sRow_sn);
                                colHashmap.put(sColumnName, sColumnValue);
                                rowHashmap.put(sRow_sn, colHashmap);
                            } else {
                                //如果不存在，重開一個新的HashMap後再放入
                                colHashmap = new HashMap<>();
                                colHashmap.put(sColumnName, sColumnValue);
                                rowHashmap.put(sRow_sn, colHashmap);
                            }

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "queryOnlineDB1.sRow_sn=" + sRow_sn);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "queryOnlineDB1.sColumnName=" + sColumnName);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "queryOnlineDB1.sColumnValue=" + sColumnValue);
                        }

                        //將資料一筆一筆加入，但是要照順序，所以從1開始依次放進去
                        for (i = 0; i < rowHashmap.size(); i++) {
                            // Rows are read back by the keys "1" to "n", where n is the number of
                            // distinct row_sn values, so row_sn must be exactly 1..n. For example,
                            // cells (1,qty,3), (1,name,Bolt) and (2,qty,5) with src_show_cols
                            // "name,qty" give [{"name":"Bolt","qty":"3"},{"name":"","qty":"5"}].
                            colHashmap = rowHashmap.get(String.valueOf(i + 1));
                            JSONObject rJSONObjectTmp = new JSONObject();
                            for (int j = 0; j < showColumn.length; j++) {
                                // A column the server did not send for a row is written as "", so
                                // every output object has every requested column.
                                String sShowValue = colHashmap.get(showColumn[j]);
                                rJSONObjectTmp.put(showColumn[j], (sShowValue == null ? "" : sShowValue));
                            }
                            rJSONArray.put(rJSONObjectTmp);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return rJSONArray;
    }

    /**
     * Checks a PDF image for a form. Params are token, form_id, img_file_id and sig, all four
     * required.
     */
    public InfoChkFormPdfImage api_chk_FormPdfImage(
            String form_id,
            String img_file_id
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_chk_FormPdfImage.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_chk_FormPdfImage.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_ChkFormPdfImage;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/chk_FormPdfImage.ashx");

        InfoChkFormPdfImage itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("form_id", form_id));
                params.add(new Pair("img_file_id", img_file_id));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Four flags for four slots, so both identifiers must be non-empty before the
                // check request is made.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true,true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoChkFormPdfImage.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoChkFormPdfImage();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Uploads a PDF preview attachment. It validates the signed params, then sends the file
     * through sendMcpFile rather than doPost. Transport errors are turned into a JSON error string
     * and parsed like a normal reply, so they arrive in the parsed Info, not through the outer
     * message.
     */
    public InfoSendFormPdfPreviewAtt api_send_FormPdfPreviewAtt(
            String file,
            String fileid
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_send_FormPdfPreviewAtt.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_send_FormPdfPreviewAtt.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_SendFormPdfPreviewAtt;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/send_FormPdfPreviewAtt.ashx");

        InfoSendFormPdfPreviewAtt itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("file", file));
                params.add(new Pair("fileid", fileid));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // A separate list naming the file part is passed to sendMcpFile next to the signed
                // form params, so "file" appears in both lists.
                List<Pair> fileParams = new ArrayList<>();
                fileParams.add(new Pair("file", file));

                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true,true});
                if (AppUtility.isEmptyString(message)) {

                    Map result;
                    String sResponse = "";
                    try {
                        // sendMcpFile returns a map. An empty ERRMSG means success, and DATA then
                        // holds the response body to parse.
                        result = AppUtility.mcpUtility.sendMcpFile(serverUrl, fileParams, params);
                        if (AppUtility.isEmptyString((String) result.get("ERRMSG"))) {
                            sResponse = (String) result.get("DATA");
                        } else {
                            // On a reported error, the JSON_netError template is filled with this
                            // task's error id and the ERRMSG text. The result is meant to be
                            // parsed by convStringToItem like a server reply.
                            sResponse = String.format(context.getResources().getString(R.string.JSON_netError),
                                    taskCode.getErrID(), result.get("ERRMSG"));
                        }
                    } catch (Exception ex) {
                        sResponse = String.format(context.getResources().getString(R.string.JSON_netError),
                                taskCode.getErrID(), "Exception");
                    }

                    // Parses whichever string was produced, real body or formatted error. itemInfo
                    // is therefore usually non-null even on upload failure, and the status comes
                    // from that string.
                    itemInfo = InfoSendFormPdfPreviewAtt.convStringToItem(sResponse);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoSendFormPdfPreviewAtt();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Loads the comments of a workflow document by numeric id, optionally on behalf of another
     * user. The two ints are boxed into the pairs, and they are sent through their toString()
     * form.
     */
    public InfoGetDocComments api_getDocComments(
            int pi_id,
            int pi_delegate_for_user_sn

    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getDocComments.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getDocComments.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetDocComments;
        String serverUrl = getApi_ServerUrl("/APPAPI/WorkFlow/getDocComments.ashx");

        InfoGetDocComments itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                // Ints are never null, and their text is never empty, so chkPrimaryKey cannot
                // reject id. Zero or negative ids pass locally and are left for the server to
                // judge.
                params.add(new Pair("id", pi_id));
                params.add(new Pair("delegate_for_user_sn", pi_delegate_for_user_sn));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The flags map to token, id, delegate_for_user_sn and sig. The delegate slot is
                // marked optional, though as an int it is never empty.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, false, true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetDocComments.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetDocComments();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Lists the public links of a job's forms by job_sn. Token, job_sn and sig are required.
     */
    public InfoGetJobFormPublinkList api_getJobFormPublinkList(
            String job_sn
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getJobFormPublinkList.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getJobFormPublinkList.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetJobFormPublinkList;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/get_JobFormPublinkList.ashx");

        InfoGetJobFormPublinkList itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("job_sn", job_sn));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetJobFormPublinkList.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetJobFormPublinkList();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Loads the detail of one form public link, identified by form_id and job_sn. All four slots,
     * including sig, are required.
     */
    public InfoGetJobFormPublicLinkDetail api_getJobFormPublicLinkDetail(
            String form_id,
            String job_sn
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getJobFormPublicLinkDetail.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_getJobFormPublicLinkDetail.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetJobFormPublicLinkDetail;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/get_JobFormPublicLinkDetail.ashx");

        InfoGetJobFormPublicLinkDetail itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("form_id", form_id));
                params.add(new Pair("job_sn", job_sn));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, true, true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoGetJobFormPublicLinkDetail.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoGetJobFormPublicLinkDetail();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Updates a job form public link. The nested data object is serialised to text before signing,
     * so the signature and the post carry the same string.
     */
    public InfoUpdJobFormPublicLinkDetail api_updJobFormPublicLinkDetail (
            ParamUpdJobFormPublicLinkDetail in_param
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_updJobFormPublicLinkDetail.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_updJobFormPublicLinkDetail.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UpdJobFormPublicLinkDetail;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/upd_JobFormPublicLinkDetail.ashx");

        InfoUpdJobFormPublicLinkDetail itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("form_id", in_param.getForm_id()));
                params.add(new Pair("action_type", in_param.getAction_type()));
                params.add(new Pair("job_sn", in_param.getJob_sn()));
                // The data slot holds the text that
                // ParamUpdJobFormPublicLinkDetailData.convItemToString produced. The required-flag
                // check therefore tests that string, not the object.
                params.add(new Pair("data", ParamUpdJobFormPublicLinkDetailData.convItemToString(in_param.getData())));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Six flags for token, form_id, action_type, job_sn, data and sig. Any blank value
                // among these blocks the update locally.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true,true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoUpdJobFormPublicLinkDetail.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUpdJobFormPublicLinkDetail();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Deletes a job form public link. Params are token, form_id, publink_code, job_sn and sig, and
     * every one of them is required.
     */
    public InfoDelJobFormPublink api_delJobFormPublink (
            String form_id,
            String publink_code,
            String job_sn
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_delJobFormPublink.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_delJobFormPublink.currentThread.getId=" + Thread.currentThread().getId());

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_DelJobFormPublink;
        String serverUrl = getApi_ServerUrl("/APPAPI/Form/del_JobFormPublink.ashx");

        InfoDelJobFormPublink itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("form_id", form_id));
                params.add(new Pair("publink_code", publink_code));
                params.add(new Pair("job_sn", job_sn));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Five flags for five slots, so a missing publink_code or job_sn stops the delete
                // before any request is sent.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoDelJobFormPublink.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoDelJobFormPublink();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Convenience overload that sends an empty app_fun, which getRequestData encodes as
     * "app_fun=".
     */
    public InfoUserList api_get_UserList(final String in_type) {
        return api_get_UserList(in_type,"");
    }

    /**
     * Fetches a user list of the given type. Unlike the other Info methods, it hands the signed
     * params to AppUtility.dataprocess.getUserList instead of posting here, and it skips
     * chkPrimaryKey. The result goes through the same "-1" fallback when that call returns null or
     * throws.
     */
    public InfoUserList api_get_UserList(final String in_type,final String in_app_fun) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_UserList.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_UserList.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_get_UserList.sDataType=" + in_type);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetUserListTask;
        getApi_ServerUrl("/APPAPI/Cust/get_PersonalCustDetail.ashx");

        InfoUserList itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();

                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("type", in_type));
                params.add(new Pair("app_fun", in_app_fun));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The signed list, with token, type, app_fun and sig in that order, is passed
                // as-is. What endpoint it reaches depends on dataprocess.getUserList.
                itemInfo = AppUtility.dataprocess.getUserList(params);
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUserList();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Saves a company customer's contact data. The contact payload is sent unchanged in the data
     * slot, and both it and cust_code are traced before the request.
     */
    public InfoUpdCompanyCustContactData api_upd_CompanyCustContactData(
            String pi_cust_code,
            String pi_contact_data
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustContactData.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustContactData.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustContactData.sData=" + pi_contact_data);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustContactData.sCust_code=" + pi_cust_code);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UpdCompanyCustContactData;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/upd_CompanyCustContactData.ashx");

        InfoUpdCompanyCustContactData itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));
                params.add(new Pair("data", pi_contact_data));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Four required slots: token, cust_code, data and sig. An empty contact payload
                // fails locally.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, true, true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoUpdCompanyCustContactData.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUpdCompanyCustContactData();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Deletes one contact of a company customer, identified by the customer's code and the
     * contact's code.
     */
    public InfoDeleteCompanyCustContactData api_delete_CompanyCustContactData(
            String pi_cust_code,
            String pi_contact_code
    ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_delete_CompanyCustContactData.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_delete_CompanyCustContactData.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_delete_CompanyCustContactData.sCust_code=" + pi_cust_code);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_delete_CompanyCustContactData.sContact_code=" + pi_contact_code);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_DeleteCompanyCustContactData;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/delete_CompanyCustContactData.ashx");

        InfoDeleteCompanyCustContactData itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));
                params.add(new Pair("contact_code", pi_contact_code));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Both codes are mandatory along with token and sig, so a delete is never sent
                // with a blank contact_code.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, true ,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoDeleteCompanyCustContactData.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoDeleteCompanyCustContactData();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }



    /**
     * Updates a company customer's detail and contact data in one request. The slots are token,
     * cust_code, data, contact_data and sig, in that order.
     */
    public InfoUpdCompanyCustDetail2 api_upd_CompanyCustDetail2(String pi_cust_code,String pi_data,String pi_contact_data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustDetail2.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustDetail2.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustDetail2.sCust_code=" + pi_cust_code);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustDetail2.sData=" + pi_data);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_CompanyCustDetail2.sContact_data=" + pi_contact_data);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UpdCompanyCustDetail2;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/upd_CompanyCustDetail2.ashx");

        InfoUpdCompanyCustDetail2 itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));
                params.add(new Pair("data", pi_data));
                params.add(new Pair("contact_data", pi_contact_data));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig", ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Only three flags are given, so only token, cust_code and data are checked.
                // contact_data and sig fall beyond the array and may be empty without stopping the
                // request.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoUpdCompanyCustDetail2.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUpdCompanyCustDetail2();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }



    /**
     * Posts a prepared company data string in the data slot. Its task code
     * tc_UpdCompanyCustCompData supplies the error text on failure.
     */
    public InfoUpdCompanyCustCompData api_upd_CompanyCustCompData(String strPostData) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_upd_CompanyCustCompData.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_upd_CompanyCustCompData.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "api_upd_CompanyCustCompData.sData=" + strPostData);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UpdCompanyCustCompData;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/upd_CompanyCustCompData.ashx");

        InfoUpdCompanyCustCompData itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("data", strPostData));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Requires token, data and sig, so an empty strPostData is rejected before
                // posting.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoUpdCompanyCustCompData.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUpdCompanyCustCompData();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;

    }

    /**
     * Updates a personal customer from a single data payload. No cust_code is sent, so the payload
     * text alone must identify the customer to the server.
     */
    public InfoUpdPersonalCustDetail api_upd_PersonalCustDetail(String pi_data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_PersonalCustDetail.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_PersonalCustDetail.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_PersonalCustDetail.sData=" + pi_data);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UpdPersonalCustDetail;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/upd_PersonalCustDetail.ashx");

        InfoUpdPersonalCustDetail itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("data", pi_data));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // Three required slots, token, data and sig, matching the three params of this
                // call.
                message = chkPrimaryKey(taskCode,params,new boolean[] {true,true,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoUpdPersonalCustDetail.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }
        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUpdPersonalCustDetail();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    /**
     * Second personal-customer update endpoint. It sends cust_code separately from the data
     * payload, and all four slots are required.
     */
    public InfoUpdPersonalCustDetail2 api_upd_PersonalCustDetail2(String pi_cust_code,String pi_data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_PersonalCustDetail2.currentThread.getName=" + Thread.currentThread().getName());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_PersonalCustDetail2.currentThread.getId=" + Thread.currentThread().getId());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_PersonalCustDetail2.sCustCode=" + pi_cust_code);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "api_upd_PersonalCustDetail2.sData=" + pi_data);

        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UpdPersonalCustDetail2;
        String serverUrl = getApi_ServerUrl("/APPAPI/Cust/upd_PersonalCustDetail2.ashx");

        InfoUpdPersonalCustDetail2 itemInfo = null;
        String message = "";
        if (McpUtility.chk3G_WifiIsConnect(context)) {
            try {
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("token", getUserToken()));
                params.add(new Pair("cust_code", pi_cust_code));
                params.add(new Pair("data", pi_data));

                ParamSigner sig = new ParamSigner();
                sig.addParams(params);
                params.add(new Pair("sig",ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                // The flags map to token, cust_code, data and sig, so both the code and the
                // payload must be non-empty.
                message = chkPrimaryKey(taskCode, params, new boolean[]{true, true, true ,true});
                if (AppUtility.isEmptyString(message)) {
                    String response = AppUtility.mcpUtility.doPost(serverUrl, params, taskCode);
                    itemInfo = InfoUpdPersonalCustDetail2.convStringToItem(response);
                }
            } catch (Exception ex) {
                message = context.getResources().getString(taskCode.getErrMsg());
            }
        } else {
            message = context.getResources().getString(R.string.http_netNotConnect);
        }

        if ((false == AppUtility.isEmptyString(message)) || null == itemInfo) {
            if (AppUtility.isEmptyString(message) && null == itemInfo) {
                message = context.getString(taskCode.getErrMsg());
            }
            itemInfo = new InfoUpdPersonalCustDetail2();
            itemInfo.setStatus("-1");
            itemInfo.setCode("-1");
            itemInfo.setMsg(message);
            itemInfo.setErrtrace("");
        }
        return itemInfo;
    }

    //region inner class AppAsyncTaskCode
    public enum AppAsyncTaskCode {
        /**
         * Each constant holds a code name, an error-id prefix, a numeric index, a loading-message
         * resource, an error-message resource and a message-back code. The api_ methods use
         * getErrMsg for failure text, and api_send_FormPdfPreviewAtt uses getErrID to fill
         * JSON_netError. Constants with an empty error id format that template with "".
         */
        tc_None("None", "", 0 , R.string.src_uti_msgLoadWaiting, R.string.err_System_default, 10000),
        tc_LoginTask("LoginTask", "NE001-", 1, R.string.src_uti_msgLoginWaiting, R.string.err_LOGIN_default, 10001),
        tc_LogoutTask("LogoutTask", "NE002-", 2, R.string.src_uti_msgLogoutWaiting, R.string.err_LOGOUT_default, 10002),
        tc_ChangePwTask("ChangePwTask", "NE003-", 3, R.string.src_uti_msgProcessWaiting, R.string.err_CHANGE_PW_default, 10003),
        tc_VersionCheckTask("VersionCheckTask", "NE004-", 4, R.string.src_uti_msgVersionWaiting, R.string.err_VER_default, 10004),
        tc_JobNotifyListTask("JobNotifyListTask", "NE005-", 5, R.string.src_uti_msgLoadWaiting, R.string.err_JobNotifyList_default, 10005),
        tc_MessageListTask("MessageListTask", "NE006-", 6, R.string.src_uti_msgLoadWaiting, R.string.err_MsgList_default, 10006),
        tc_MessageIsReadTask("MessageIsReadTask", "NE007-", 7, R.string.src_uti_msgLoadWaiting, R.string.err_MsgRead_default, 10007),
        tc_MsgSurveyAnswerTask("MsgSurveyAnswerTask", "NE008-", 8, R.string.src_uti_msgUploadWaiting, R.string.err_MsgSurveyAnswer_default, 10008),
        tc_JobsInfoTask("JobsInfoTask", "NE009-", 9, R.string.src_uti_msgLoadWaiting, R.string.err_JobsInfo_default, 10009),
        tc_JobsIsReadTask("JobsIsReadTask", "NE010-", 10, R.string.src_uti_msgLoadWaiting, R.string.err_JobsRead_default, 10010),
        tc_SentJobReportTask("SentJobReportTask", "NE011-", 11, R.string.src_uti_msgUploadWaiting, R.string.err_SentJobReport_default, 10011),
        tc_SentJobReportAttTask("SentJobReportAttTask", "NE012-", 12, R.string.src_uti_msgUploadWaiting, R.string.err_SentJobReportAtt_default, 10012),
        tc_JobProcDescListTask("JobProcDescListTask", "NE013-", 13, R.string.src_uti_msgLoadWaiting, R.string.err_JobProcDescList_default, 10013),
        tc_AppClearDataTask("AppClearDataTask", "NE014-", 14, R.string.src_uti_msgClearByTimeWaiting, R.string.err_AppClearDataTask_default, 10014),
        tc_GetJobCanDelAssignListTask("GetJobCanDelAssignListTask", "NE016-", 16, R.string.src_uti_msgQueryWaiting, R.string.err_GetJobCanDelAssignList_default, 10016),
        tc_AddJobAssignTask("AddJobAssignTask", "NE017-", 17, R.string.src_uti_msgUploadWaiting, R.string.err_AddJobAssign_default, 10017),
        tc_DelJobAssignTask("DelJobAssignTask", "NE018-", 18, R.string.src_uti_msgUploadWaiting, R.string.err_DelJobAssign_default, 10018),
        tc_GetInfoForAddJob("GetInfoForAddJob", "NE019-", 19, R.string.src_uti_msgLoadWaiting, R.string.err_GetInfoForAddJob_default, 10019),
        tc_GetOneCustInfoForAddJob("GetOneCustInfoForAddJob", "NE020-", 20, R.string.src_uti_msgLoadWaiting, R.string.err_GetOneCustInfoForAddJob_default, 10020),
        tc_AddJob("AddJob", "NE021-", 21, R.string.src_uti_msgUploadWaiting, R.string.err_AddJob_default, 10021),
        tc_GetLocation("GetLocation", "NE022-", 22, R.string.src_uti_msgQueryWaiting, R.string.err_GetLocation_default, 10022),
        tc_GetForms("GetForms", "NE023-", 23, R.string.src_uti_msgQueryWaiting, R.string.err_GetForms_default, 10023),
        tc_GetFormList("GetFormList", "NE024-", 24, R.string.src_uti_msgQueryWaiting, R.string.err_GetFormList_default, 10024),
        tc_GetOneForm("GetOneForm", "NE025-", 25, R.string.src_uti_msgQueryWaiting, R.string.err_GetOneForm_default, 10025),
        tc_SendFormResult("SendFormResult", "NE026-", 26, R.string.src_uti_msgQueryWaiting, R.string.err_SendFormResult_default, 10026),
        tc_GetFormDataListByJob("GetFormDataListByJob", "NE027-", 27, R.string.src_uti_msgQueryWaiting, R.string.err_GetFormDataListByJob_default, 10027),
        tc_GetFormDataByReplyID("GetFormDataByReplyID", "NE028-", 28, R.string.src_uti_msgQueryWaiting, R.string.err_GetFormDataByReplyID_default, 10028),
        tc_GetImage("GetImage", "NE029-", 29, R.string.src_uti_msgImageLoadWaiting, R.string.err_GetImage_default, 10029),
        tc_GetTrialAccountTask("GetTrialAccountTask", "NE030-", 30, R.string.src_uti_msgRequestTest, R.string.err_GetTrialAccount_default, 10030),
        tc_CancelJob("CancelJob", "NE031-", 31, R.string.src_uti_msgProcessWaiting, R.string.err_CancelJob_default, 10031),
        tc_UpdJobDTTM("UpdJobDTTM", "NE032-", 32, R.string.src_uti_msgProcessWaiting, R.string.err_UpdJobDTTM_default, 10032),
        tc_QryJobsListByCust("QryJobsListByCust", "NE033-", 33, R.string.src_uti_msgQueryWaiting, R.string.err_QryJobsListByCust_default, 10033),
        tc_GetJobDetail("GetJobDetail", "NE034-", 34, R.string.src_uti_msgLoadWaiting, R.string.err_GetJobDetail_default, 10034),
        tc_SentFormDataAtt("SentFormDataAtt", "NE041-", 41, R.string.src_uti_msgUploadWaiting, R.string.err_SentFormDataAtt_default, 10041),
        tc_GetCustTypeList("GetCustTypeList", "NE042-", 42, R.string.src_uti_msgLoadWaiting, R.string.err_GetCustTypeList_default, 10042),
        tc_GetCustGroupList("GetCustGroupList", "NE043-", 43, R.string.src_uti_msgLoadWaiting, R.string.err_GetCustGroupList_default, 10043),
        tc_GetCustList("GetCustList", "NE044-", 44, R.string.src_uti_msgLoadWaiting, R.string.err_GetCustList_default, 10044),
        tc_GetPersonalCustDetail("GetPersonalCustDetail", "NE045-", 45, R.string.src_uti_msgLoadWaiting, R.string.err_GetPersonalCustDetail_default, 10045),
        tc_GetCompCustDetail("GetCompCustDetail", "NE046-", 46, R.string.src_uti_msgLoadWaiting, R.string.err_GetCompCustDetail_default, 10046),
        tc_GetJobByDateAndUserAuth("GetJobByDateAndUserAuth", "NE047-", 47, R.string.src_uti_msgLoadWaiting, R.string.err_GetJobByDateAndUserAuth_default, 10047),
        tc_GetJobDetailForManager("GetJobDetailForManager", "NE048-", 48, R.string.src_uti_msgLoadWaiting, R.string.err_GetJobDetailForManager_default, 10048),
        tc_SendJobMsgByManager("SendJobMsgByManager", "NE049-", 49, R.string.src_uti_msgUploadWaiting, R.string.err_SendJobMsgByManager_default, 10049),
        tc_UpdJobContent("UpdJobContent", "NE050-", 50, R.string.src_uti_msgProcessWaiting, R.string.err_UpdJobContent_default, 10050),
        tc_GetPDFLink("GetPDFLink", "NE051-", 51, R.string.src_uti_msgLoadWaiting, R.string.err_GetPDFLink_default, 10051),
        tc_QryMyFormDataListForNormal("QryMyFormDataListForNormal", "NE052-", 52, R.string.src_uti_msgQueryWaiting, R.string.err_QryMyFormDataListForNormal_default, 10052),
        tc_QryMyFormDataListForJob("QryMyFormDataListForJob", "NE053-", 53, R.string.src_uti_msgQueryWaiting, R.string.err_QryMyFormDataListForJob_default, 10053),
        tc_GetAddressByCoordinate("GetAddressByCoordinate", "NE054-", 54, R.string.src_uti_msgLocTranWaiting, R.string.err_GetAddressByCoordinate_default, 10054),
        tc_GetProcStatus("GetProcStatus", "NE055-", 55, R.string.src_uti_msgLoadWaiting, R.string.err_GetProcStatus_default, 10055),

        tc_GetJobContentVocabList("GetJobContentVocabList", "NE056-", 56, R.string.src_uti_msgLoadWaiting, R.string.err_GetJobContentVocabList_default, 10056),

        tc_GetFlowForm("GetFlowForm", "NE057-", 57, R.string.src_uti_msgLoadWaiting, R.string.err_GetFlowForm_default, 10057),
        tc_AddDoc("AddDoc", "NE058-", 58, R.string.src_uti_msgProcessWaiting, R.string.err_AddDoc_default, 10058),
        tc_GetDocList("GetDocList", "NE059-", 59, R.string.src_uti_msgLoadWaiting, R.string.err_GetDocList_default, 10059),
        tc_GetDocDetail("GetDocDetail", "NE060-", 60, R.string.src_uti_msgLoadWaiting, R.string.err_GetDocDetail_default, 10060),
        tc_SubmitDoc("SubmitDoc", "NE061-", 61, R.string.src_uti_msgProcessWaiting, R.string.err_SubmitDoc_default, 10061),
        tc_RejectDoc("RejectDoc", "NE062-", 62, R.string.src_uti_msgProcessWaiting, R.string.err_RejectDoc_default, 10062),
        tc_CcDoc("CcDoc", "NE063-", 63, R.string.src_uti_msgProcessWaiting, R.string.err_CcDoc_default, 10063),
        tc_ReplyCC("ReplyCC", "NE064-", 64, R.string.src_uti_msgProcessWaiting, R.string.err_ReplyCC_default, 10064),
        tc_GetBPMUserList("GetBPMUserList", "NE065-", 65, R.string.src_uti_msgLoadWaiting, R.string.err_GetBPMUserList_default, 10065),
        tc_CheckReplyCodes("CheckReplyCodes", "NE066-", 66, R.string.src_uti_msgCheckWaiting, R.string.err_CheckReplyCodes_default, 10066),

        tc_GetJobsInfoOnlyCusts("GetJobsInfoOnlyCusts", "NE067-", 67, R.string.src_uti_msgLoadWaiting, R.string.err_GetJobsInfoOnlyCusts_default, 10067),

        tc_CancelDoc("CancelDoc", "NE068-", 68, R.string.src_uti_msgProcessWaiting, R.string.err_CancelDoc_default, 10068),
        tc_SetDelegate("SetDelegate", "NE069-", 69, R.string.src_uti_msgProcessWaiting, R.string.err_SetDelegate_default, 10069),
        tc_GetDelegate("GetDelegate", "NE070-", 70, R.string.src_uti_msgQueryWaiting, R.string.err_GetDelegate_default, 10070),
        tc_GetDelegaterList("GetDelegaterList", "NE071-", 71, R.string.src_uti_msgQueryWaiting, R.string.err_GetDelegaterList_default, 10071),
        tc_getDocChangedLogs("GetDocChangedLogs", "NE072-", 72, R.string.src_uti_msgQueryWaiting, R.string.err_GetDocChangedLogs_default, 10072),
        tc_DeleteDoc("DeleteDoc", "NE073-", 73, R.string.src_uti_msgProcessWaiting, R.string.err_CancelDoc_default, 10073),
        tc_AppPushIDTask("AppPushIDTask", "NE0074-",74, R.string.src_uti_msgLoginWaiting, R.string.err_AppPushID_default, 10074),
        tc_GetServer("GetServer", "NE075-",75, R.string.src_uti_msgQueryWaiting, R.string.err_GetServer_default, 10075),

        tc_CalcLeaveHours("CalcLeaveHours", "NE076-", 76, R.string.src_uti_msgQueryWaiting, R.string.err_CalcLeaveHours_default, 10076),
        tc_CalcOTHours("tc_CalcOTHours", "NE077-", 77, R.string.src_uti_msgQueryWaiting, R.string.err_CalcOTHours_default, 10077),

        tc_GetEmployeeLeaveDetailsByYear("tc_GetEmployeeLeaveDetailsByYear", "NE078-", 78, R.string.src_uti_msgQueryWaiting, R.string.err_GetEmployeeLeaveDetailsByYear_default, 10078),
        tc_GetEmployeeOtDetailsByYM("tc_GetEmployeeOtDetailsByYM", "NE079-", 79, R.string.src_uti_msgQueryWaiting, R.string.err_GetEmployeeOtDetailsByYM_default, 10079),

        tc_GetTagsList("GetTagsList", "NE080-", 80, R.string.src_uti_msgQueryWaiting, R.string.err_GetTagsList_default, 10080),

        /**
         * Shares the code "Login" with lg_Login at the end of the enum.
         * getAppAsyncTaskCode("Login") always returns this constant because it is declared first.
         */
        sc_Login("Login", "", 100, R.string.src_uti_msgLoginWaiting, R.string.err_LOGIN_default, 10100),
        sc_LoadJob("LoadJob", "", 101, R.string.src_uti_msgLoadWaiting, R.string.err_JobsInfo_default, 10101),
        sc_LoadList("LoadList", "", 102, R.string.src_uti_msgLoadWaiting, R.string.err_System_default, 10102),
        sc_LoadCalendar("LoadCalendar", "", 103, R.string.src_uti_msgLoadWaiting, R.string.err_System_default, 10103),
        sc_LoadMap("LoadMap", "", 104, R.string.src_uti_msgLoadWaiting, R.string.err_System_default, 10104),

        /**
         * Reuses index 101 from sc_LoadJob, so getCode(101) returns "LoadJob" and never
         * "LoadJob_refresh". Only its message-back code tells the two apart.
         */
        sc_LoadJob_refresh("LoadJob_refresh", "", 101, R.string.src_uti_msgLoadWaiting, R.string.err_System_default, 10105),

        sc_LoadMyLocation("sc_LoadMyLocation", "", 105, R.string.src_uti_msgLoadWaiting, R.string.err_System_default, 10106),

        tc_GetAttendanceGroup("GetAttendanceGrou", "NE150-", 150, R.string.src_uti_msgLoadWaiting, R.string.err_GetAttendanceGroup_default, 10150),
        tc_SendAttendData("SendAttendData", "NE151-", 151, R.string.src_uti_msgUploadWaiting, R.string.err_SendAttendData_default, 10151),
        tc_GetClockRemind("GetClockRemind", "NE152-", 152, R.string.src_uti_msgLoadWaiting, R.string.err_GetClockRemind_default, 10152),
        tc_GetPunchDetail("GetPunchDetail", "NE158-", 158, R.string.src_uti_msgLoadWaiting, R.string.err_GetPunchDetail_default, 10158),

        tc_GetAbnormalwork("GetAbnormalwork", "NE159-", 159, R.string.src_uti_msgLoadWaiting, R.string.err_GetAbnormalwork_default, 10159),
        tc_GetAbnormalworkUser("GetAbnormalworkUser", "NE160-", 160, R.string.src_uti_msgLoadWaiting, R.string.err_GetAbnormalworkUser_default, 10160),

        tc_GetUserListTask("GetUserTask", "NE0161-",161, R.string.src_uti_msgQueryWaiting, R.string.err_GetUserList_default, 10161),

        tc_GetJobRequiredFlowFormList("GetJobRequiredFlowFormList", "NE210-", 210, R.string.src_uti_msgQueryWaiting, R.string.err_GetJobRequiredFlowFormList_default, 10210),
        tc_QryMyFormDataListNonJob("QryMyFormDataListNonJob", "NE211-", 211, R.string.src_uti_msgQueryWaiting, R.string.err_QryMyFormDataListForNormal_default, 10211),
        tc_DelJobAtt2("DelJobAtt2", "NE212-", 212, R.string.src_uti_msgDeleteWaiting, R.string.err_DelJobAtt2_default, 10212),
        tc_UploadAttachment("UploadAttachment", "NE213-", 213, R.string.src_uti_msgUploadWaiting, R.string.err_UploadAttachment_default, 10213),
        tc_GetAttachFile("GetAttachFile", "NE214-", 214, R.string.src_uti_msgLoadWaiting, R.string.err_GetAttachFile_default, 10214),
        tc_UpdJobStatus("UpdJobStatus", "NE215-", 215, R.string.src_uti_msgLoadWaiting, R.string.err_UpdJobStatus_default, 10215),
        tc_BatchSubmitDoc("tc_BatchSubmitDoc", "NE216-", 216, R.string.src_uti_msgProcessWaiting, R.string.err_BatchSubmitDoc_default, 10216),
        tc_GetCustAuthByUser("GetCustAuthByUser", "NE217-", 217, R.string.src_uti_msgLoadWaiting, R.string.err_GetCustAuthByUser_default, 10217),
        tc_GetSQLiteVersion("GetSQLiteVersion", "NE218-", 218, R.string.src_uti_msgLoadWaiting, R.string.err_GetSQLiteVersion_default, 10218),
        tc_GetExtendSQLite("GetExtendSQLite", "NE219-", 219, R.string.src_uti_msgLoadWaiting, R.string.err_GetExtendSQLite_default, 10219),
        tc_GetEquipmentCustDetail("GetEquipmentCustDetail", "NE220-", 220, R.string.src_uti_msgLoadWaiting, R.string.err_GetEquipmentCustDetail_default, 10220),
        tc_RevokeDoc("RevokeDoc", "NE221-", 221, R.string.src_uti_msgProcessWaiting, R.string.err_RevokeDoc_default, 10221),
        tc_PwRulesTask("PwRulesTask", "NE222-", 222, R.string.src_uti_msgProcessWaiting, R.string.err_PwRules_default, 10222),
        tc_UpdJobProcessStatus("UpdJobProcessStatus", "NE223-", 223, R.string.src_uti_msgLoadWaiting, R.string.err_UpdJobStatus_default, 10223),

        tc_atd_GetAttendanceNotice("tc_atd_GetAttendanceNotice", "NE224-", 224, R.string.src_uti_msgLoadWaiting, R.string.err_AtdGetAttendanceNotice_default, 10224),
        tc_atd_GetCurrentSchedule("tc_atd_GetCurrentSchedule", "NE225-", 225, R.string.src_uti_msgLoadWaiting, R.string.err_GetAttendanceGroup_default, 10225),
        tc_atd_GetLocationCustEqu("tc_atd_GetLocationCustEqu", "NE226-", 226, R.string.src_uti_msgLoadWaiting, R.string.err_AtdGetLocationCustEqu_default, 10226),
        tc_atd_SendPunchData("tc_atd_SendPunchData", "NE227-", 227, R.string.src_uti_msgUploadWaiting, R.string.err_SendAttendData_default, 10227),
        tc_atd_SentAttendanceAtt("tc_atd_SentAttendanceAtt", "NE228-", 228, R.string.src_uti_msgUploadWaiting, R.string.err_SendAttendData_default, 10228),
        tc_atd_CheckAttendanceAtt("tc_atd_CheckAttendanceAtt", "NE229-", 229, R.string.src_uti_msgUploadWaiting, R.string.err_SendAttendData_default, 10229),
        tc_atd_UpdAbnormalwork("tc_atd_UpdAbnormalwork", "NE230-", 230, R.string.src_uti_msgUploadWaiting, R.string.err_AtdUpdAbnormalwork_default, 30102),
        tc_atd_SentAbnormalReplyAtt("tc_atd_SentAbnormalReplyAtt", "NE231-", 231, R.string.src_uti_msgUploadWaiting, R.string.err_AtdSentAbnormalReplyAtt_default, 10231),
        tc_atd_UpdAbnormalworkUser("tc_atd_UpdAbnormalworkUser", "NE232-", 232, R.string.src_uti_msgUploadWaiting, R.string.err_AtdUpdAbnormalworkUser_default, 10232),
        tc_atd_GetClockRemind("tc_atd_GetClockRemind", "NE233-", 233, R.string.src_uti_msgLoadWaiting, R.string.err_GetClockRemind_default, 10233),

        tc_GetJobRenewRelation("tc_GetJobRenewRelation", "NE234-", 234, R.string.src_uti_msgQueryWaiting, R.string.err_GetJobRenewRelation_default, 10234),
        tc_GetJobTemplate("tc_GetJobTemplate", "NE235-", 235, R.string.src_uti_msgLoadWaiting, R.string.err_GetJobTemplate_default, 10235),
        tc_GetContractList("tc_GetContractList", "NE236-", 236, R.string.src_uti_msgLoadWaiting, R.string.err_GetContractList_default, 10236),
        tc_GetServer2("tc_GetServer2", "NE237-", 237, R.string.src_uti_msgCheckWaiting, R.string.err_GetServer_default, 10237),
        tc_Forget("tc_Forget", "NE238-", 238, R.string.src_uti_msgProcessWaiting, R.string.err_forget_default, 10238),

        tc_GetFormChangeDetail("GetFormChangeDetail","NE239-", 239, R.string.src_uti_msgQueryWaiting, R.string.err_GetFormDataByReplyID_default, 10239),
        tc_UpdJobInfo("UpdJobInfo","NE241-", 241, R.string.src_uti_msgProcessWaiting, R.string.err_UpdJobInfo_default, 10241),

        tc_GetJobAssignChangeListTask("GetJobAssignChangeListTask", "NE242-", 242, R.string.src_uti_msgQueryWaiting, R.string.err_GetJobAssignList_default, 10242),
        tc_UpdJobAssign("UpdJobAssign", "NE243-", 243, R.string.src_uti_msgProcessWaiting, R.string.err_UpdJobAssign_default, 10243),
        tc_GetDataAuthByUser("GetDataAuthByUser", "NE244-", 244, R.string.src_uti_msgProcessWaiting, R.string.err_GetDataAuthByUser_default, 10244),
        tc_GetJobAskToInfoByUserTask("GetJobAskToInfoByUserTask", "NE245-", 245, R.string.src_uti_msgQueryWaiting, R.string.err_GetJobAskToInfoByUserTask_default, 10245),
        tc_UpdJobAskToReplyTask("UpdJobAskToReplyTask", "NE246-", 246, R.string.src_uti_msgUploadWaiting, R.string.err_UpdJobAskToReplyTask_default, 10246),
        tc_GetAttendanceScheduleListTask("GetAttendanceScheduleListTask","NE247-", 247, R.string.src_uti_msgQueryWaiting, R.string.err_GetAttendanceScheduleListTask_default, 10247),
        tc_GetAtdEmpOneScheduleInfosTask("GetAtdEmpOneScheduleInfosTask","NE248-", 248, R.string.src_uti_msgQueryWaiting, R.string.err_GetAtdEmpOneScheduleInfosTask_default, 10248),
        tc_GetAttendanceParamListTask("GetAttendanceParamListTask","NE249-", 249, R.string.src_uti_msgQueryWaiting, R.string.err_GetAttendanceParamListTask_default, 10249),
        tc_UpdAttendanceScheduleListTask("UpdAttendanceScheduleListTask","NE250-", 250, R.string.src_uti_msgUploadWaiting, R.string.err_UpdAttendanceScheduleListTask_default, 10250),
        tc_CustomOvertimeReplyTask("tc_CustomOvertimeReplyTask","NE251-",251,R.string.src_uti_msgLoadWaiting, R.string.err_CustomOvertimeReplyTask_default, 10251),

        tc_AddSignTask("tc_AddSignTask","NE252-",252,R.string.src_uti_msgProcessWaiting, R.string.err_AddSign_default, 10252),
        tc_ReplySignTask("tc_ReplySignTask","NE253-",253,R.string.src_uti_msgProcessWaiting, R.string.err_ReplySign_default, 10253),
        tc_GetCcListForReplyTask("tc_GetCcListForReplyTask","NE254-",254,R.string.src_uti_msgProcessWaiting, R.string.err_GetCcListForReply_default, 10254),

        tc_GetExtendSQLiteDiff("tc_GetExtendSQLiteDiff", "NE255-", 255, R.string.src_uti_msgProcessWaiting, R.string.err_GetExtendSQLiteDiff_default, 10255),

        tc_GetPiRouteList("tc_GetPiRouteList", "NE256-", 256, R.string.src_uti_msgQueryWaiting, R.string.err_GetPiRouteList_default, 10256),
        tc_GetPiRoutePointList("tc_GetPiRoutePointList", "NE257-", 257, R.string.src_uti_msgQueryWaiting, R.string.err_GetPiRoutePointList_default, 10257),

        tc_GetAtdPreScheduleDetailTask("GetAtdPreScheduleDetailTask","NE258-", 258, R.string.src_uti_msgQueryWaiting, R.string.err_GetZallaVoDetailTask_default, 10258),
        tc_UpdAtdPreScheduleDetailTask("UpdAtdPreScheduleDetailTask","NE259-", 259, R.string.src_uti_msgUploadWaiting, R.string.err_UpdAtdPreScheduleDetailTask_default, 10259),
        tc_GetLineAccountList("GetLineAccountList","NE260-", 260, R.string.src_uti_msgUploadWaiting, R.string.err_GetLineAccountList_default, 10260),

        tc_Get_PersonalCustDetail("Get_PersonalCustDetail", "NE261-", 261, R.string.src_uti_msgQueryWaiting, R.string.err_Get_PersonalCustDetail_default, 10261),
        tc_GetCompanyCustDetail("GetCompanyCustDetail", "NE262-", 262, R.string.src_uti_msgQueryWaiting, R.string.err_GetCompanyCustDetail_default, 10262),
        tc_GetCompanyCustDetail2("GetCompanyCustDetail2", "NE263-", 263, R.string.src_uti_msgQueryWaiting, R.string.err_GetCompanyCustDetail2_default, 10263),
        tc_UpdPersonalCustDetail("UpdPersonalCustDetail", "NE264-", 264, R.string.src_uti_msgUploadWaiting, R.string.err_UpdPersonalCustDetail_default, 10264),
        tc_UpdCompanyCustCompData("UpdCompanyCustCompData", "NE265-", 265, R.string.src_uti_msgUploadWaiting, R.string.err_UpdCompanyCustCompData_default, 10265),
        tc_UpdCompanyCustDetail2("UpdCompanyCustDetail2", "NE266-", 266, R.string.src_uti_msgUploadWaiting, R.string.err_UpdCompanyCustDetail2_default, 10266),
        tc_GetCompanyCustContactData("GetCompanyCustContactData", "NE267-", 267, R.string.src_uti_msgQueryWaiting, R.string.err_GetCompanyCustContactData_default, 10267),
        tc_UpdCompanyCustContactData("UpdCompanyCustContactData", "NE268-", 268, R.string.src_uti_msgUploadWaiting, R.string.err_UpdCompanyCustContactData_default, 10268),
        tc_DeleteCompanyCustContactData("DeleteCompanyCustContactData", "NE269-", 269, R.string.src_uti_msgProcessWaiting, R.string.err_DeleteCompanyCustContactData_default, 10269),
        tc_GetItemData("GetItemData", "NE270-", 270, R.string.src_uti_msgQueryWaiting, R.string.err_GetItemData_default, 10270),
        tc_GetItemList("GetItemList", "NE271-", 271, R.string.src_uti_msgQueryWaiting, R.string.err_GetItemList_default, 10271),
        tc_AskChatgpt("AskChatgpt", "NE272-", 272, R.string.src_uti_msgProcessWaiting, R.string.err_AskChatgpt_default, 10272),

        tc_GetPersonalCustDetail2("GetPersonalCustDetail2", "NE273-", 273, R.string.src_uti_msgQueryWaiting, R.string.err_GetPersonalCustDetail2_default, 10273),
        tc_UpdPersonalCustDetail2("UpdPersonalCustDetail2", "NE274-", 274, R.string.src_uti_msgUploadWaiting, R.string.err_UpdPersonalCustDetail2_default, 10274),
        tc_GetMaintainCustAuth("tc_GetMaintainCustAuth", "NE275-", 275, R.string.src_uti_msgQueryWaiting, R.string.err_GetMaintainCustAut_default, 10275),
        tc_GetRelItemDetail("GetRelItemDetail","NE276-",276,R.string.src_uti_msgQueryWaiting, R.string.err_msg_param_error, 10276),
        tc_GetRelSectionDetail("GetRelSectionDetail","NE277-", 277, R.string.src_uti_msgQueryWaiting, R.string.err_msg_param_error, 10277),
        tc_ChkFormPdfImage("ChkFormPdfImage", "NE278-", 278, R.string.src_uti_msgUploadWaiting, R.string.err_ChkFormPdfImage_default, 10278),
        tc_SendFormPdfPreviewAtt("SendFormPdfPreviewAtt", "NE279-", 279, R.string.src_uti_msgUploadWaiting, R.string.err_SendFormPdfPreviewAtt_default, 10279),
        tc_GetDocComments("GetDocComments", "NE280-", 280, R.string.src_uti_msgQueryWaiting, R.string.err_GetDocComments_default, 10280),

        tc_GetJobFormPublinkList("GetJobFormPublinkList", "NE281-", 281, R.string.src_uti_msgQueryWaiting, R.string.err_GetJobFormPublinkList_default, 10281),
        tc_GetJobFormPublicLinkDetail("GetJobFormPublicLinkDetail", "NE282-", 282, R.string.src_uti_msgQueryWaiting, R.string.err_GetJobFormPublicLinkDetail_default, 10282),
        tc_UpdJobFormPublicLinkDetail("UpdJobFormPublicLinkDetail", "NE283-", 283, R.string.src_uti_msgProcessWaiting, R.string.err_UpdJobFormPublicLinkDetail_default, 10283),
        tc_DelJobFormPublink("DelJobFormPublink", "NE284-", 284, R.string.src_uti_msgDeleteWaiting, R.string.err_DelJobFormPublink_default, 10284),
        tc_GetFormPublinkItems("GetFormPublinkItems", "NE285-", 285, R.string.src_uti_msgQueryWaiting, R.string.err_GetFormPublinkItems_default, 10285),
        tc_WithdrawDoc("WithdrawDoc", "NE286-", 286, R.string.src_uti_msgQueryWaiting, R.string.err_WithdrawDoc_default, 10286),
        tc_GetMilFormList("GetMilFormList", "NE287-", 287, R.string.src_uti_msgQueryWaiting, R.string.err_GetMilFormList_default, 10287),
        tc_GetInventoryList("tc_GetInventoryList", "NE288-", 288, R.string.src_uti_msgQueryWaiting, R.string.err_GetInventoryList_default, 10288),
        tc_GetAtdGroupList("tc_GetAtdGroupList", "NE289-", 289, R.string.src_uti_msgQueryWaiting, R.string.err_GetAtdGroupList_default, 10289),
        tc_GetZallaVoList("tc_GetZallaVoList", "NE290-", 290, R.string.src_uti_msgQueryWaiting, R.string.err_GetZallaVoList_default, 10290),
        tc_AddZallaVoPeriod("tc_AddZallaVoPeriod", "NE291-", 291, R.string.src_uti_msgUploadWaiting, R.string.err_AddZallaVoPeriod_default, 10291),
        tc_DelZallaVo("tc_DelZallaVo", "NE292-", 292, R.string.src_uti_msgUploadWaiting, R.string.err_DelZallaVo_default, 10292),
        tc_GetZallaVoPeriod("tc_GetZallaVoPeriod", "NE293-", 293, R.string.src_uti_msgQueryWaiting, R.string.err_GetZallaVoPeriod_default, 10293),
        tc_UpdAtdPreSchedulePeriod("tc_UpdAtdPreSchedulePeriod", "NE294-", 294, R.string.src_uti_msgProcessWaiting, R.string.err_UpdAtdPreSchedulePeriod_default, 10294),
        tc_GetZallaVoDetailTask("tc_GetZallaVoDetailTask","NE295-", 295, R.string.src_uti_msgQueryWaiting, R.string.err_GetZallaVoDetail_default, 10295),
        tc_UpdZallaVoDetail("tc_UpdZallaVoDetail","NE296-", 296, R.string.src_uti_msgUploadWaiting, R.string.err_UpdZallaVoDetail_default, 10296),
        tc_ChkZallaVoDetailByRule("tc_ChkZallaVoDetailByRule","NE297-", 297, R.string.src_uti_msgProcessWaiting, R.string.err_ChkZallaVoDetailByRule_default, 10297),
        tc_ReleaseZallaVo("tc_ReleaseZallaVo","NE298-", 298, R.string.src_uti_msgProcessWaiting, R.string.err_ReleaseZallaVo_default, 10298),
        tc_CancelReleaseZallaVo("tc_CancelReleaseZallaVo","NE299-", 299, R.string.src_uti_msgProcessWaiting, R.string.err_CancelReleaseZallaVo_default, 10299),
        tc_AllowReturnSignature("tc_AllowReturnSignature","NE300-", 300, R.string.src_uti_msgQueryWaiting, R.string.err_AllowReturnSignature_default, 10300),
        tc_BatchReplyAddSignCC("tc_BatchReplyAddSignCC","NE301-", 301, R.string.src_uti_msgProcessWaiting, R.string.err_BatchReplyAddSignCC_default, 10301),

        tc_GetMyDelegateSetList("tc_GetMyDelegateSetList","NE302-", 302, R.string.src_uti_msgQueryWaiting, R.string.err_GetDelegateSetList_default, 10302),
        tc_GetInfoForAddDelegate("tc_GetInfoForAddDelegate","NE303-", 303, R.string.src_uti_msgQueryWaiting, R.string.err_GetInfoForAddDelegate_default, 10303),
        tc_AddDelegateSet("tc_AddDelegateSet","NE304-", 304, R.string.src_uti_msgProcessWaiting, R.string.err_AddDelegateSet_default, 10304),
        tc_DelDelegateSet("tc_DelDelegateSet", "NE305-", 305, R.string.src_uti_msgDeleteWaiting, R.string.err_DelDelegateSet_default, 10305),

        tc_GetAllFlowFormList("tc_GetAllFlowFormList", "NE306-", 306, R.string.src_uti_msgQueryWaiting, R.string.err_GetFlowFormList_default, 10306),
        tc_GenScheduleData("tc_GenScheduleData", "NE307-", 307, R.string.src_uti_msgProcessWaiting, R.string.err_GenScheduleData_default, 10307),
        tc_GetFormTableDetail("tc_GetFormTableDetail", "NE308-", 308, R.string.src_uti_msgQueryWaiting, R.string.err_GetFormTableDetail_default, 10308),

        /**
         * Closes the constant list. As a duplicate of the "Login" code, this constant is
         * unreachable through getAppAsyncTaskCode and can only be used by direct reference.
         */
        lg_Login("Login", "", 200, R.string.src_uti_msgLoginWaiting, R.string.err_LOGIN_default, 10200);

        /**
         * The fields are not final, and the setters below change them. Because enum constants are
         * single shared instances, any such change applies to every user of the constant for the
         * rest of the process.
         */
        private String code;
        private String errid;

        private int index;
        private int iLoadMsg;
        private int iErrMsg;
        private int iMsgBackCode;

        /**
         * The arguments follow the order used in every constant above: code, errid, index, load
         * message, error message, message-back code.
         */
        private AppAsyncTaskCode(String code, String errid, int index, int loadMsg, int errMsg, int iMsgBackCode) {
            this.code = code;
            this.errid = errid;
            this.index = index;
            this.iLoadMsg = loadMsg;
            this.iErrMsg = errMsg;
            this.iMsgBackCode = iMsgBackCode;
        }

        /**
         * Case-insensitive linear search over values() in declaration order. It returns the first
         * match, or null when nothing matches, so callers must handle null. A null argument simply
         * finds no match, since equalsIgnoreCase(null) is false.
         */
        public static AppAsyncTaskCode getAppAsyncTaskCode(String code) {
            for (AppAsyncTaskCode e : AppAsyncTaskCode.values())
                if (e.getCode().equalsIgnoreCase(code))
                    return e;
            return null;
        }

        /**
         * Returns the code of the first constant whose index matches, or null. Duplicate indexes
         * resolve to the earlier declaration, for example 101 gives "LoadJob".
         */
        public static String getCode(int index) {
            for (AppAsyncTaskCode e : AppAsyncTaskCode.values())
                if (e.getIndex() == index)
                    return e.code;
            return null;
        }

        public String getCode() {
            return code;
        }

        /**
         * Changes the code name of a shared enum constant. Lookups by getAppAsyncTaskCode then
         * match the new text and no longer the declared one.
         */
        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Returns the error-id prefix, which is "" for tc_None and for the sc_ and lg_ constants.
         * It is formatted into JSON_netError when a file upload fails.
         */
        public String getErrID() {
            return errid;
        }

        public void setErrID(String errID) {
            this.errid = errID;
        }


        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }


        public int getLoadMsg() {
            return iLoadMsg;
        }

        public void setLoadMsg(int loadMsg) {
            this.iLoadMsg = loadMsg;
        }


        /**
         * Returns the resource id of the error string that every api_ method shows when a request
         * fails or returns nothing parseable.
         */
        public int getErrMsg() {
            return iErrMsg;
        }

        public void setErrMsg(int errMsg) {
            this.iErrMsg = errMsg;
        }

        /**
         * Returns the message-back code given in the constant's declaration. Most constants follow
         * 10000 plus the index, but each value is set per constant and not computed.
         */
        public int getMsgBackCode() {
            return iMsgBackCode;
        }

        public void setMsgBackCode(int msgBackCode) {
            this.iMsgBackCode = msgBackCode;
        }
    }
    //endregion
}
