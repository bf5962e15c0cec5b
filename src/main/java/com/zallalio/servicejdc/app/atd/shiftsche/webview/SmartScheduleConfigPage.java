/*
 * Hosts a web page that asks for a smart schedule to be generated and returns the result to the
 * calling screen. onCreate reads the group serial and the cover and merge config JSON from the
 * launch extras. A web action chooses one of the two configs, and requestGenSchedule runs the
 * generation task, whose reply reaches pageHandler. On success the page sets result 1800 and
 * finishes. On status "-2" it logs in again and, if that succeeds, resends the request from the
 * pendingJson and isCover fields it saved earlier.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoGenScheduleData;
import com.zallalio.servicejdc.app.info.param.ParamAtdSmartScheduleBridge;
import com.zallalio.servicejdc.app.info.param.ParamAtdSmartScheduleConfig;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.webview.NowActionStatus;

import app.webview.CommonWebPageActivity;

public class SmartScheduleConfigPage extends CommonWebPageActivity {
    /**
     * Empty by default; readLaunchParams fills these three, and while groupSn stays empty any
     * group serial from the page is accepted.
     */
    private String groupSn = "";
    private String coverJson = "";
    private String mergeJson = "";

    private AppAsyncTask pageAsyncTask;
    private AppAsyncTask.GenScheduleDataTask genScheduleTask;
    private AlertDialogHelper errorDialog;

    /**
     * Saved by requestGenSchedule so a re-login can resend the same request and the result intent
     * can report which mode was used.
     */
    private String pendingJson = "";
    private boolean isCover = false;

    @Override
    protected NowActionStatus createActionStatus() {
        return NowActionStatus.SmartScheduleConfig;
    }

    @Override
    protected boolean handleProcStatusAction(String funcKey, String paramStr) {
        // The base class gets the first chance, so an action key it handles never reaches the
        // smart-schedule branch.
        if (super.handleProcStatusAction(funcKey, paramStr)) return true;
        if (AppUtility.HtmlApiAction.AtdSmartSchedule.getFunc_key().equalsIgnoreCase(funcKey)) {
            String jsonRaw = extractJsonParam(paramStr);
            ParamAtdSmartScheduleBridge param = ParamAtdSmartScheduleBridge.convStringToItem(jsonRaw);

            if (param != null && !AppUtility.isEmptyString(param.getGroupSn())) {
                // Rejects a request for a different group only when the launch extras named one;
                // for example, launched with "A", a page request for "B" is refused, while an
                // empty groupSn accepts "B".
                if (!AppUtility.isEmptyString(groupSn) && !groupSn.equalsIgnoreCase(param.getGroupSn())) {
                    showToast(getString(R.string.err_msg_param_error));
                    return true;
                }

                // Only "Y", in any letter case, picks the cover config; null, "N" or any other
                // value picks the merge config.
                boolean isCover = "Y".equalsIgnoreCase(param.getIsCover());
                String configJson;
                if (isCover) {
                    configJson = coverJson;
                }else{
                    configJson = mergeJson;
                }
                requestGenSchedule(configJson, isCover, jsonRaw);
            } else {
                showToast(getString(R.string.err_msg_param_error));
            }
            // Returns true even after an error toast, so the action counts as handled either way.
            return true;
        }
        return false;
    }

    private void requestGenSchedule(String scheduleParam, boolean isCover, String originalJson) {
        // An empty config, for example when the launch extras lacked it, shows an error dialog and
        // starts no task.
        if (AppUtility.isEmptyString(scheduleParam)) {
            errorDialog.showMessageDialog(getString(R.string.dlg_ErrorTitle), getString(R.string.err_msg_param_error), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        // Stored before the task starts so handleLoginResult can repeat this exact request after a
        // re-login.
        pendingJson = scheduleParam;
        this.isCover = isCover;

        // Makes a new task on each call, with the task's own process dialog type.
        genScheduleTask = pageAsyncTask.createGenScheduleDataTask(AppAsyncTask.emProcessDialogType.self);
        genScheduleTask.execute(scheduleParam);
    }

    /**
     * URL-decodes the action parameter and keeps the text from the first "{" to the last "}"; for
     * example, "x=%7B%22a%22%3A1%7D" decodes to "x={"a":1}" and yields "{"a":1}". Without a brace
     * pair, the whole decoded string is returned.
     */
    private String extractJsonParam(String paramStr) {
        if (AppUtility.isEmptyString(paramStr)) {
            return "";
        }
        paramStr = Uri.decode(paramStr);
        int begin = paramStr.indexOf("{");
        int end = paramStr.lastIndexOf("}");
        if (begin >= 0 && end > begin) {
            paramStr = paramStr.substring(begin, end + 1);
        }
        return paramStr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorDialog = new AlertDialogHelper(this);
        // The task reports back through pageHandler, so the handler must exist before any request is
        // sent.
        pageAsyncTask = new AppAsyncTask(this, pageHandler);

        // 讀取 WebPage 帶入參數
        readLaunchParams();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageAsyncTask != null) {
            // Releases the task helper so late replies are not delivered to a destroyed page.
            pageAsyncTask.setRelease();
        }
    }

    /**
     * A missing extra, missing key or unparsable value leaves all three fields empty, and
     * requestGenSchedule then fails with the parameter error.
     */
    private void readLaunchParams() {
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            if (bundle.containsKey("BUNDLE_P_SV_Param")) {
                ParamAtdSmartScheduleConfig param = ParamAtdSmartScheduleConfig.convStringToItem(bundle.getString("BUNDLE_P_SV_Param"));
                if (param != null) {
                    groupSn = param.getGroupSn();
                    coverJson = param.getSmartScheduleJsonCover();
                    mergeJson = param.getSmartScheduleJsonMerge();
                }
            }
        }
    }

    /**
     * Routes async replies by msg.what: 10002 to the login handler and 16850 to the schedule
     * result. Messages with no data bundle, and any other code, go to the default Handler.
     */
    private final Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case 10002:
                    handleLoginResult(bundle);
                    break;
                case 16850:
                    handleGenScheduleResult(bundle);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void handleGenScheduleResult(Bundle bundle) {
        boolean retSTATUS = bundle.getBoolean("AsyncStatus");
        InfoGenScheduleData retData = (InfoGenScheduleData) bundle.getSerializable("AsyncData");
        String retMSG = bundle.getString("AsyncErrMsg");

        // Success needs all three: the task succeeded, data came back, and the server status is
        // "0".
        if (retSTATUS && retData != null && "0".equals(retData.getStatus())) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("EXTRA_SMART_SCHEDULE_RESULT", retData);
            resultIntent.putExtra("EXTRA_SMART_SCHEDULE_IS_COVER", isCover);


            // Returns the generated data and the cover flag to the caller under result code 1800,
            // then closes the page.
            setResult(1800, resultIntent);
            finish();

        } else {
            if (retData != null && "-2".equals(retData.getStatus())) {
                // Status "-2" starts a re-login that reports back through pageHandler, and no
                // error dialog is shown.
                reLoginBack(this, pageHandler);
                return;
            }

            // Message precedence is the server's msg, then the task's error text, then the default
            // text for this task code.
            if (retData != null && !AppUtility.isEmptyString(retData.getMsg())) {
                retMSG = retData.getMsg();
            }
            if (AppUtility.isEmptyString(retMSG)) {
                retMSG = getString(AppApiUtility.AppAsyncTaskCode.tc_GenScheduleData.getErrMsg());
            }
            errorDialog.showMessageDialog(getString(R.string.dlg_ErrorTitle), retMSG, false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void handleLoginResult(Bundle bundle) {
        boolean retSTATUS = bundle.getBoolean("AsyncStatus");
        String retMSG = bundle.getString("AsyncErrMsg");

        // If the login call itself failed, the login page opens with its error.
        if (!retSTATUS) {
            // The login page opens with the task error, or with the default login error when that
            // text is empty.
            startLogin(this, AppUtility.isEmptyString(retMSG) ? getString(R.string.err_LOGIN_default) : retMSG, false, bundle.getString("AsyncData"));
            return;
        }

        // 成功取得API資料
        InfoLoginApp Data = InfoLoginApp.convStringToItem(bundle.getString("AsyncData"));
        // 取得資料有成功，再確認獲得資料的狀態情況
        boolean is_ToSettingPage = false;
        if (Data != null) {
            if ("0".equalsIgnoreCase(Data.getStatus())) {
                setLogin_SuccParam(Data);
                setCanAttachFileFlag(Data.getCan_attach_file());
                setIsLoginSucc(true);
            } else {
                // Status "-2" tells the login page to open its setting page.
                is_ToSettingPage = "-2".equalsIgnoreCase(Data.getStatus());
                retMSG = Data.getMsg();
            }
        } else {
            if (AppUtility.isEmptyString(retMSG))
                retMSG = this.getResources().getString(R.string.err_LOGIN_default);
        }
        // The pending request is resent only when retMSG ends up empty. A non-empty task error
        // text still opens the login page, even when the status was "0".
        if (AppUtility.isEmptyString(retMSG)) {
            setIsRunReLogin(false);
            // Resends the saved JSON and mode; an empty pendingJson makes requestGenSchedule show
            // the parameter error instead.
            requestGenSchedule(pendingJson, isCover, "");
        } else {
            startLogin(this, retMSG, is_ToSettingPage, bundle.getString("AsyncData"));
        }
    }
}
